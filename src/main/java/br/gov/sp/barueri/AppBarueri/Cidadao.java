/*
 * Holds the user's five registration fields as immutable strings. They are either passed in
 * directly or read from the default SharedPreferences, and saveCidadao writes them back under the
 * same keys.
 */
package br.gov.sp.barueri.AppBarueri;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Cidadao {

    public final String nome;
    public final String email;
    public final String cpf;
    public final String rm;
    public final String tel;

    public Cidadao(String nome, String email, String cpf, String rm, String tel) {
        this.nome = nome;
        this.email = email;
        this.cpf = cpf;
        this.rm = rm;
        this.tel = tel;
    }

    /**
     * Only the "nome" key decides whether saved data exists. Once it does, any other missing key
     * reads as "", and without it every field is "".
     */
    public Cidadao(Context context) {
        // Verifica se existe dados cadastrados
        if (PreferenceManager.getDefaultSharedPreferences(context).contains("nome")) {
            // Carrega os dados pelo SharedPreferences
            this.nome = PreferenceManager.getDefaultSharedPreferences(context).getString("nome", "");
            this.email = PreferenceManager.getDefaultSharedPreferences(context).getString("email", "");
            this.cpf = PreferenceManager.getDefaultSharedPreferences(context).getString("cpf", "");
            this.rm = PreferenceManager.getDefaultSharedPreferences(context).getString("rm", "");
            this.tel = PreferenceManager.getDefaultSharedPreferences(context).getString("tel", "");
        }
        else {
            this.nome = "";
            this.email = "";
            this.cpf = "";
            this.rm = "";
            this.tel = "";
        }
    }

    public void saveCidadao(Context context) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Grava os dados para uso posterior
        ed.putString("nome", this.nome);
        ed.putString("email", this.email);
        ed.putString("cpf", this.cpf);
        ed.putString("rm", this.rm);
        ed.putString("tel", this.tel);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a Cidadao(context) made right after sees the new values.
        ed.apply();
    }

}
