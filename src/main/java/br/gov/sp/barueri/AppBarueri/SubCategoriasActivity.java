/*
 * Lists the subcategories of a category, received as JSON mapping keys to Tema title and subtitle
 * pairs. Depending on which keys are present, extra entries are added before the sorted map goes
 * to the list adapter. A tap is routed by the row's key: opening an external app or its store
 * page, opening a web page, starting one of the app's own screens, or opening FormActivity with
 * the chosen Tema serialized as JSON. A popup id in the intent is handed to Popup before the list
 * is built.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

public class SubCategoriasActivity extends ListActivity {

    /**
     * Extras read here and written for FormActivity; the keys must match the other activities.
     */
    private static final String EXTRA_MESSAGE = "br.gov.sp.barueri.HOME_MESSAGE";
    private static final String EXTRA_SUBCATEGORIA = "br.gov.sp.barueri.SUBCATEGORIA_MESSAGE";
    private static final String EXTRA_CHAVE = "br.gov.sp.barueri.CHAVE_MESSAGE";
    private static final String EXTRA_TIPO_POPUP = "br.gov.sp.barueri.TIPO_POPUP";
    private final Gson gson = new Gson();

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sub_categorias);

        Intent intent = getIntent();
        String message = intent.getStringExtra(EXTRA_MESSAGE);

        Type treeMapType = new TypeToken<TreeMap<String, Tema>>(){}.getType();
        // Gson returns null for a null message, which the check below turns into an empty screen.
        TreeMap<String, Tema> categoria = gson.fromJson(message, treeMapType);

        String popup = intent.getStringExtra(EXTRA_TIPO_POPUP);

        // A popup id is present only when the sender put one in the intent.
        if(popup != null){
            Popup p = new Popup(this);
            p.verificarPopup(popup);
        }

        if(categoria != null) {

            // A "buracoNaRua" key marks the category that also gets the bus-times and live-camera
            // entries; the "aaa" prefix sorts a key ahead of lowercase keys starting with later
            // letters in the TreeMap.
            if(categoria.get("buracoNaRua") != null) {
                final Tema citta = new Tema("Horários dos Ônibus", "Os horários dos ônibus na ponta dos seus dedos");
                categoria.put("cittamobi", citta);

                final Tema monitoramento = new Tema("Monitoramento Ao Vivo", "Acesso as câmeras da cidade em tempo real pela internet");
                categoria.put("aaamonitoramentoaovivo", monitoramento);

            }

            // A "dengue" key marks the category that gets the three health entries added below.
            if(categoria.get("dengue") != null) {
                final Tema tempoEspera = new Tema("Tempo de Espera", "Consulte o tempo de espera estimado para atendimento nos Prontos Socorros");
                final Tema consultaMedicamento = new Tema("Consulta Medicamentos", "Busca de medicamentos padronizados");
                final Tema agendamentoConsulta = new Tema("Agendamento de Consulta", "Agendamento online de consultas médicas");

                categoria.put("tempoDeEspera", tempoEspera);
                categoria.put("buscaMedicamentos", consultaMedicamento);
                categoria.put("agendamentoConsulta", agendamentoConsulta);
            }

            // A "ganhaTempo" key marks the category that gets the jobs and social-benefit entries.
            if(categoria.get("ganhaTempo") != null) {
                final Tema casaTrabalhador = new Tema("Casa do Trabalhador", "Consulte vagas disponíveis");
                categoria.put("empregos", casaTrabalhador);

                final Tema beneficioSocial= new Tema("Solicitação de Benefício Social", "Atendimento ao cidadão carente de benefício social (Ex: cesta básica, enxoval, fralda)");
                categoria.put("aaabeneficiosocial", beneficioSocial);
            }

            // Create our list adapter.
            TreeMapAdapter adapter = new TreeMapAdapter(this, R.layout.listview_item_row, categoria);

            setListAdapter(adapter);

        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row's holder carries the key of the chosen item.

        TreeMapAdapter.TemaHolder holder = (TreeMapAdapter.TemaHolder) v.getTag();
        // Rebuilds the Tema from the row's visible text, so the form gets exactly what was shown.
        final Tema tema = new Tema(holder.txtTitle.getText().toString(), holder.txtSubTitle.getText().toString());

        // chave holds the row's map key, which decides the action; any key not listed here falls
        // through to the form.
        if(holder.chave.contentEquals("cittamobi")){

            // Returns null when that package is not installed, in which case its store page is
            // opened instead.
            Intent i = getPackageManager().getLaunchIntentForPackage("br.com.cittabus");

            if (i != null) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else{

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=br.com.cittabus"));

                // Without an app to handle the market: scheme, startActivity throws and the same
                // intent is retried with a web URL.
                try {
                    startActivity(intent);

                } catch (Exception e) {
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=br.com.cittabus"));
                    startActivity(intent);
                }
            }
        }
        else if(holder.chave.contentEquals("agendamentoConsulta")){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://saudeportalcidadao.barueri.sp.gov.br/"));

            startActivity(intent);
        }
        else if(holder.chave.contentEquals("aaamonitoramentoaovivo")){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://servicos.barueri.sp.gov.br/cameras/"));

            startActivity(intent);
        }
        else if(holder.chave.contentEquals("tempoDeEspera")){
            Intent intent = new Intent(this, TempoDeEsperaActivity.class);
            startActivity(intent);
        }
        else if(holder.chave.contentEquals("buscaMedicamentos")){
            Intent intent = new Intent(this, BuscaMedicamentosActivity.class);
            startActivity(intent);
        }
        else if(holder.chave.contentEquals("empregos")){
            Intent intent = new Intent(this, EmpregosActivity.class);
            startActivity(intent);
        }
        else if(holder.chave.contentEquals("aaabeneficiosocial")){
            Intent intent = new Intent(this, BeneficioSocialActivity.class);
            startActivity(intent);
        }
        else if(holder.chave.contentEquals("estacionamentoIrregular")){

            String gsonEnvio = gson.toJson(tema, Tema.class);

            final Intent intent = new Intent(this, FormActivity.class);
            intent.putExtra(EXTRA_SUBCATEGORIA, gsonEnvio);
            intent.putExtra(EXTRA_CHAVE, holder.chave);

            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Aviso");
            alert.setMessage("Em caso de emergência ligue para 4199-1414");

            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    startActivity(intent);
                }
            });

            alert.show();



        }
        else {
            // Every other key opens the generic form with the serialized Tema and its key.
            String gsonEnvio = gson.toJson(tema, Tema.class);

            Intent intent = new Intent(this, FormActivity.class);
            intent.putExtra(EXTRA_SUBCATEGORIA, gsonEnvio);
            intent.putExtra(EXTRA_CHAVE, holder.chave);
            startActivity(intent);
        }
    }

}
