/*
 * Shows a page of the municipal services site in a full-screen WebView with JavaScript on, and
 * lets that page upload an image from the gallery or the camera. onCreate builds the WebView and a
 * spinner dialog that closes once loading reaches 100. The chrome client's onShowFileChooser
 * stores the page's callback in mFilePathCallback and launches a chooser. onActivityResult later
 * hands the chosen Uri back through that callback and clears it, while mCameraPhotoUri carries the
 * camera's target file between those two steps.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BeneficioSocialActivity extends Activity {

    WebView web;
    private ProgressDialog pdiag;
    private Activity activity = this;
    /**
     * Pending upload callback from the page; set by onShowFileChooser and nulled once
     * onActivityResult answers it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Content Uri of the file the camera app was asked to write; used when the result carries no
     * data Uri.
     */
    private Uri mCameraPhotoUri;

    public static final int INPUT_FILE_REQUEST_CODE = 1;

    private final Context context = this;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            // A cancelled or failed result leaves results null, which tells the WebView that no
            // file was chosen.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if(intent == null) {
                    // If there is not data, then we may have taken a photo
                    if(mCameraPhotoUri != null) {
                        results = new Uri[]{mCameraPhotoUri};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else {
                        if(mCameraPhotoUri != null) {
                            results = new Uri[]{mCameraPhotoUri};
                        }
                    }
                }
            }

            // Nulling the field after delivery means the next onShowFileChooser finds no pending
            // callback to cancel.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout is replaced by the WebView at the end of onCreate.
        setContentView(R.layout.activity_empregos);

        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);

        // After a recreation the saved WebView history is restored instead of loading the start
        // URL again.
        if (savedInstanceState != null)web.restoreState(savedInstanceState);
        else web.loadUrl("https://servicos.barueri.sp.gov.br/atendimentoesasc/");

        web.setWebViewClient(new myWebClient());

        pdiag = new ProgressDialog(this);
        pdiag.setTitle("Carregando...");
        pdiag.setCancelable(true);
        pdiag.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdiag.show();

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null, so that
                // page request ends before the new callback replaces it.
                if(mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = valueCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When some app handles image capture, a target file is made and passed as
                // EXTRA_OUTPUT. If the file can't be made, the camera intent is dropped.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("tag","Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if(photoFile != null) {
                        // The authority must match a FileProvider registered for the app, or
                        // getUriForFile throws IllegalArgumentException.
                        mCameraPhotoUri = FileProvider.getUriForFile(context, "br.gov.sp.barueri.AppBarueri.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri);
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if(takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The gallery picker is the main intent, and the camera intent, if any, is added
                // as an extra choice in the same chooser.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView that this activity will answer
                // mFilePathCallback.
                return true;
            }

            // The dialog is shown once in onCreate; later loads that reach 100 just dismiss it
            // again.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    pdiag.dismiss();
                }
            }
        });

        setContentView(web);
    }

    @Override
    protected void onDestroy() {
        // A page still loading must not keep its dialog on the closed screen.
        pdiag.dismiss();
        super.onDestroy();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // WebView history goes into the same bundle that onCreate and onRestoreInstanceState read
        // back.
        web.saveState(bundle);
    }

    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        web.restoreState(bundle);
    }

    /**
     * Returns only a path; the camera app writes the file itself. The name uses a yyyyMMdd_HHmmss
     * timestamp, so two calls within one second give the same path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        try {
            storageDir.mkdirs();
        } catch (Exception e) {
            // No such directory, e.g. external storage unavailable: no file, so no camera option.
            return null;
        }

        return new File(storageDir +File.separator + imageFileName + ".jpg");
    }
}
