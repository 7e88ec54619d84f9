/*
 * Searches medicines as the user types. A text watcher calls buscar once the query is longer than
 * four characters and the last edit added text. buscar posts the term to a municipal services
 * endpoint, and the response handler parses the JSON into nested TreeMaps and fills the ListView
 * through MedicamentosAdapter. A spinner dialog kept in pdiag covers each request and is dismissed
 * on success, on failure or when the activity is destroyed.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.TreeMap;

public class BuscaMedicamentosActivity extends Activity {

    private final Gson gson = new Gson();
    private final Context context = this;

    /**
     * Holds only the dialog from the latest search. Response handlers read this field when they
     * run, not when their request started.
     */
    private ProgressDialog pdiag;

    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_medicamentos);

        lv = findViewById(R.id.list);
        EditText inputSearch = findViewById(R.id.inputSearch);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated view is added as a header above the results, before any adapter is set.
        View view = inflater.inflate(R.layout.footer_layout, null, false);

        lv.addHeaderView(view);

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // count > before means the edit added characters. Typing a fifth letter gives
                // length 5, before 0 and count 1, so it searches. Deleting from six characters
                // back to five gives count 0 and before 1, so the list is cleared instead.
                if (cs.length() > 4 && count > before){
                    buscar(cs.toString());
                }
                else {
                    lv.setAdapter(null);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A search still running must not keep its dialog on the closed screen.
        if (pdiag != null) {
            pdiag.dismiss();
        }
        super.onDestroy();
    }

    private void buscar(String termo) {
        // Repeats the watcher's length check, so any caller needs at least five characters.
        if (termo.length() > 4) {
            pdiag = new ProgressDialog(context);
            pdiag.setTitle("Carregando...");
            pdiag.setButton(ProgressDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // Back presses and outside taps can't close the dialog, but its OK button cancels it.
            pdiag.setCancelable(false);
            pdiag.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdiag.show();

            RequestParams params = new RequestParams();
            params.put("uuid", "YOUR_APP_UUID");
            params.put("termo", termo);

            AsyncHttpClient client = new AsyncHttpClient();
            // Each qualifying keystroke sends its own POST, and the list shows whichever reply
            // arrives last.
            client.post("https://servicos.barueri.sp.gov.br/appbarueri/MedicamentosApp.aspx", params ,new AsyncHttpResponseHandler() {

                // The body is decoded with the platform default charset before parsing.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // Obtendo o JSON da resposta
                    String json = new String(responseBody);

                    // Converte o JSON para variável
                    Type treeMapType = new TypeToken<TreeMap<String, TreeMap<String, String>>>() {}.getType();
                    // Expects a JSON object whose values are string-to-string objects. Results are
                    // shown in TreeMap key order. An empty body yields null, which clears the
                    // list; so does any other body, such as an error page or an array.
                    TreeMap<String, TreeMap<String, String>> resultado = null;
                    try {
                        resultado = gson.fromJson(json, treeMapType);
                    } catch (JsonSyntaxException e) {
                        Log.i("erro", e.toString());
                    }


                    if (resultado != null) {
                        MedicamentosAdapter adapter = new MedicamentosAdapter(context, R.layout.listview_item_row_medicamentos, resultado);
                        lv.setAdapter(adapter);
                    } else {
                        lv.setAdapter(null);
                    }

                    pdiag.dismiss();

                }

                // On failure the list keeps whatever it showed before.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    pdiag.dismiss();
                }

            });

        }
    }
}
