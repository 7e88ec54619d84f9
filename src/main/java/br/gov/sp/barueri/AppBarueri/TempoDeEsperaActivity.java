/*
 * Downloads wait times from the server asynchronously and shows them through TempoAtendAdapter.
 * The response body is JSON mapping each place to a map of details, parsed into nested TreeMaps so
 * the rows come out sorted by place name. The list stays empty until the download succeeds, and
 * stays empty on failure or an empty body.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.TreeMap;

public class TempoDeEsperaActivity extends ListActivity {

    private final Gson gson = new Gson();

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sub_categorias);

        // Kept for the callback, where this refers to the response handler.
        final Context context = this;

        AsyncHttpClient client = new AsyncHttpClient();

        client.get("https://servicos.barueri.sp.gov.br/appbarueri/tempatendapp.aspx", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // Decodes the body with the platform default charset, UTF-8 on Android.
                String response = new String(binaryData);

                Type treeMapType = new TypeToken<TreeMap<String, TreeMap<String, String>>>(){}.getType();
                // An empty body parses to null, so no adapter is set.
                TreeMap<String, TreeMap<String, String>> categoria = gson.fromJson(response, treeMapType);

                if(categoria != null) {

                    TempoAtendAdapter tempoAtendimento = new TempoAtendAdapter(context, R.layout.listview_item_row_tempo, categoria);

                    setListAdapter(tempoAtendimento);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            }

        });

    }

}
