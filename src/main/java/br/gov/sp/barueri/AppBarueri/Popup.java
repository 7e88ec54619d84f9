/*
 * Requests the popup list over HTTPS in the background, writes the raw response to the app-private
 * popups.json, then parses it as popup type mapped to string fields. PopupActivity opens only when
 * the type passed to verificarPopup has an entry. Nothing is returned to the caller.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;

import cz.msebera.android.httpclient.Header;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * Fetches the popup list from the city server and keeps it in popups.json, which PopupActivity
 * reads. When the list holds an entry for the area, PopupActivity opens with it.
 */
class Popup {

    /**
     * This is the same key that MainActivity uses for the popup type, so the type travels under
     * one name.
     */
    private static final String EXTRA_TIPO_POPUP = "br.gov.sp.barueri.TIPO_POPUP";
    private final Activity activity;
    private final Gson gson = new Gson();

    public Popup(Activity activity) {
        this.activity = activity;
    }

    public void verificarPopup(final String tipo) {
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // If installing the socket factory fails, the error is only logged and the request
            // still goes ahead on the client's default.
            client.setSSLSocketFactory(new TLSSocketFactory(MySSLSocketFactory.getKeystore()));
        } catch (Exception e) {
            Log.i("erro", e.toString());
        }

        // A failed request opens nothing.
        client.get("https://servicos.barueri.sp.gov.br/appbarueri/popups/popups.json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // The file is written before any parsing, so it is stored even when the type has
                // no entry or the JSON is bad; Apoio.home waits for this file.
                try (OutputStream outputStream = activity.openFileOutput("popups.json", Context.MODE_PRIVATE)) {
                    outputStream.write(binaryData, 0, binaryData.length);

                    Type treeMapType = new TypeToken<TreeMap<String, TreeMap<String, String>>>(){}.getType();
                    // new String(binaryData) decodes with the platform default charset, and Gson
                    // gives null for an empty body, which the next check treats as no popup.
                    TreeMap<String, TreeMap<String, String>> popups = gson.fromJson(new String(binaryData), treeMapType);

                    if (popups != null && popups.get(tipo) != null) {
                        Intent intent = new Intent(activity, PopupActivity.class);
                        intent.putExtra(EXTRA_TIPO_POPUP, tipo);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Errors from writing or parsing are only logged, so no popup opens.
                    Log.i("erro", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            }
        });
    }
}
