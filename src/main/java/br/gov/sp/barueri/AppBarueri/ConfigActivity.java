/*
 * Shows the citizen's stored name, email, CPF, RM and phone in five fields when the screen opens,
 * and salvar builds a new Cidadao from whatever is typed, saves it and closes the screen.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * The citizen's data sent with each contribution, kept through Cidadao.
 */
public class ConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android throws when
        // a window feature is asked for after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config);

        // Mostra os dados já cadastrados
        Cidadao c = new Cidadao(this);
        ((EditText) findViewById(R.id.nome)).setText(c.nome);
        ((EditText) findViewById(R.id.email)).setText(c.email);
        ((EditText) findViewById(R.id.cpf)).setText(c.cpf);
        ((EditText) findViewById(R.id.rm)).setText(c.rm);
        ((EditText) findViewById(R.id.tel)).setText(c.tel);
    }

    /**
     * v is never read, so salvar(null) works, as the tests call it; the fields are saved exactly
     * as typed, without any validation here.
     */
    public void salvar(View v) {
        Cidadao c = new Cidadao(texto(R.id.nome), texto(R.id.email), texto(R.id.cpf),
                texto(R.id.rm), texto(R.id.tel));
        c.saveCidadao(this);
        finish();
    }

    private String texto(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}
