/*
 * Shows a full-screen popup chosen by an id passed in the launching intent, and closes it on its
 * own after five seconds. The id selects an entry in a JSON map kept in the app-private file
 * popups.json, where each entry holds an "image" file name and a "color" string. A copy of the
 * image saved by an earlier run is shown at once if it exists, and the background is painted from
 * the colour. A fresh copy is then downloaded, written over that saved file and displayed, so the
 * next popup starts from the newer image. With no map or no entry for the id, the activity
 * finishes without showing anything.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.TreeMap;

public class PopupActivity extends Activity {

    /**
     * Intent extra key holding the id of the popup to show; the sender must use the same string.
     */
    private static final String EXTRA_TIPO_POPUP = "br.gov.sp.barueri.TIPO_POPUP";

    /**
     * Image file name from the popup entry, kept as a field so the download callback writes and
     * shows the same file.
     */
    private String image;
    private final Handler myHandler = new Handler();
    private final Gson gson = new Gson();
    private TreeMap<String, TreeMap<String,String>> popups = new TreeMap<>();

    /**
     * Closes the activity; posted with a delay on myHandler from onCreate.
     */
    private final Runnable fecharPopup = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);

        // Scheduled before anything is loaded, so the popup closes after 5000 ms whether or not
        // the download has finished.
        myHandler.postDelayed(fecharPopup, 5000);

        Intent intent = getIntent();
        String id = intent.getStringExtra(EXTRA_TIPO_POPUP);

        // A missing file or malformed JSON is only logged; popups then stays the empty map it
        // started as, and the check below finishes the activity.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openFileInput("popups.json"))))
        {
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                stringBuilder.append(line).append("\n");
            }

            // The TypeToken keeps the nested generic types, so Gson builds TreeMaps of strings
            // instead of untyped maps.
            Type treeMapType = new TypeToken<TreeMap<String, TreeMap<String,String>>>(){}.getType();
            popups = gson.fromJson(stringBuilder.toString(), treeMapType);
        }
        catch (Exception e)
        {
            Log.i("erro", e.toString());
        }

        // Without the list, or without an entry for this id, there is nothing to show.
        if (popups == null || popups.get(id) == null) {
            finish();
            return;
        }

        // The colour is expected as "r,g,b" in decimal, split and parsed below.
        String color = popups.get(id).get("color");
        image = popups.get(id).get("image");
        File filePath = getFileStreamPath(image);

        // The file exists only if a previous download saved it in app-private storage.
        if(filePath.exists()){
            Bitmap bitmap = decodeFile(filePath);
            ImageView popup = findViewById(R.id.popup);
            popup.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        // For example "255,128,0" gives red 255, green 128 and blue 0, passed to Color.rgb.
        String[] cores = color.split(",");

        Integer red = Integer.parseInt(cores[0]);
        Integer green = Integer.parseInt(cores[1]);
        Integer blue = Integer.parseInt(cores[2]);

        RelativeLayout layout = findViewById(R.id.background);
        layout.setBackgroundColor(Color.rgb(red, green, blue));


        AsyncHttpClient client = new AsyncHttpClient();
        // The image name from the entry is appended to the server path, so it names both the
        // remote file and the local copy.
        String url = "https://servicos.barueri.sp.gov.br/appbarueri/popups/" + image;

        // Only image/png responses are accepted by the handler; other content types do not reach
        // onSuccess.
        String[] allowedTypes = new String[] { "image/png" };

        client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // MODE_PRIVATE replaces any earlier copy with the new bytes; the file is what the
                // exists check above finds next time.
                try (OutputStream outputStream = openFileOutput(image, Context.MODE_PRIVATE)) {
                    outputStream.write(binaryData, 0, binaryData.length);
                    outputStream.flush();

                    Bitmap bitmap = decodeBytes(binaryData);
                    ImageView popup = findViewById(R.id.popup);
                    popup.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                }
                catch (Exception e){
                    Log.i("erro", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Log.i("erro http", error.toString());
            }
        });

    }

    /**
     * Returns null when the file cannot be read, or when BitmapFactory cannot decode it.
     */
    private Bitmap decodeFile(File f){
        try (FileInputStream in = new FileInputStream(f)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * Decodes the downloaded bytes directly instead of reading back the file just written; returns
     * null if decoding fails.
     */
    private Bitmap decodeBytes(byte[] data){
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception ignored) {
        }
        return null;
    }

}
