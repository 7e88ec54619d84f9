/*
 * Collects a citizen's report for one theme and posts it as a multipart form to a server: a
 * description of at least 10 characters, a location, and an optional photo and/or video. onCreate
 * reads the theme from the launching intent, onStart reloads the citizen profile and picks the
 * target URL, and enviar checks the profile, description and location before building the request.
 * Photo, video and location come back from other activities through onActivityResult, which fills
 * the imageTaken, videoPath/videoCapturado and location fields that enviar later reads. Photo and
 * video are written to fixed file names in the app's external folders, so a new capture overwrites
 * the previous one.
 */
package br.gov.sp.barueri.AppBarueri;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FormActivity extends Activity {
    /**
     * Intent extra keys: the caller puts the theme as Gson JSON of Tema under the first key and
     * the theme key string under the second.
     */
    private static final String EXTRA_SUBCATEGORIA = "br.gov.sp.barueri.SUBCATEGORIA_MESSAGE";
    private static final String EXTRA_CHAVE = "br.gov.sp.barueri.CHAVE_MESSAGE";
    private final Context context = this;
    private final Gson gson = new Gson();
    /**
     * Citizen profile, rebuilt in every onStart so that edits made in ConfigActivity are seen when
     * the user comes back here.
     */
    private Cidadao c;
    /**
     * Stays null until a location result or the fallback in getLocation sets it; enviar refuses to
     * send while it is null.
     */
    private Location location;
    private ProgressDialog progress;
    /**
     * Downscaled, rotation-corrected photo; when it is non-null, enviar attaches it as JPEG.
     */
    private Bitmap imageTaken;
    /**
     * Set together with videoCapturado in onActivityResult; enviar only reads the path when that
     * flag is true.
     */
    private String videoPath = "";
    /**
     * Request codes that let onActivityResult tell the video, photo and map results apart.
     */
    private static final int CAMERA_REQUEST_VIDEO = 1889;
    private static final int CAMERA_REQUEST = 1888;
    private static final int LOCATION_REQUEST = 1999;
    private boolean videoCapturado;
    /**
     * Chosen in onStart, so it is set before any send button press.
     */
    private String url;
    private String chave;
    /**
     * Fallback coordinates used by getLocation when Google Play services is unavailable.
     */
    private static final LatLng BARUERI = new LatLng(-23.511361, -46.87355);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the window feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String message = intent.getStringExtra(EXTRA_SUBCATEGORIA);
        // Only subtitulo of the parsed theme is used, as the screen heading; the theme itself is
        // sent as the separate key string.
        Tema t = this.gson.fromJson(message, Tema.class);
        this.chave = intent.getStringExtra(EXTRA_CHAVE);
        this.setContentView(R.layout.activity_form);
        TextView textView2 = this.findViewById(R.id.textView2);
        textView2.setText(t.subtitulo);
        // Read permission is requested up front because enviar attaches media, and setImage and
        // setImageVideo build thumbnails, only when it is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        this.c = new Cidadao(this.context);
        // One specific account email switches uploads to a local network endpoint and shows a
        // warning dialog; every other account uses the public HTTPS endpoint.
        if (this.c.email.equalsIgnoreCase("debug.usuario@cidade.example")) {
            this.url = "http://192.168.2.12/PortalCidadao/formApp.aspx";
            android.app.AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
            alertDialog.setTitle("Aviso");
            alertDialog.setMessage("URL de Debug");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else {
            this.url = "https://servicos.cidade.example/AppBarueri/formApp.aspx";
        }
    }

    /**
     * Handler of the send button, checking in order. A blank name sends the user to
     * ConfigActivity. A non-empty CPF or RM must pass Validador, or the user is sent to
     * ConfigActivity. The description needs at least 10 characters, and a location must be set.
     * Only when every check passes is the request built and posted.
     */
    public void enviar(View v) {
        TextView descricao = findViewById(R.id.textView1);
        if (this.c.nome.equalsIgnoreCase("")) {
            android.app.AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
            alertDialog.setTitle("Aviso");
            alertDialog.setMessage("Preencha seus dados para continuar");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(FormActivity.this, ConfigActivity.class);
                    FormActivity.this.startActivity(intent);
                }
            });
            alertDialog.show();
        } else if (this.c.cpf.contentEquals("") || Validador.isCPF(this.c.cpf)) {
            if (this.c.rm.contentEquals("") || Validador.isRM(this.c.rm)) {
                // Example: "buraco" (6 characters) shows the error, while "buraco na rua" (13)
                // passes.
                if (descricao.getEditableText().length() < 10) {
                    android.app.AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
                    alertDialog.setTitle("Erro");
                    alertDialog.setMessage("Digite sua contribuição com pelo menos 10 caracteres");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();

                } else if (this.location == null) {

                    android.app.AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
                    alertDialog.setTitle("Erro");
                    alertDialog.setMessage("Encontre sua Localização");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    alertDialog.show();
                } else {

                    // Not cancelable, so the user cannot leave or resend while the upload runs;
                    // both response callbacks dismiss it.
                    this.progress = new ProgressDialog(this);
                    this.progress.setTitle("Aguarde o Envio das Informações");
                    this.progress
                            .setMessage("Enviando...");
                    this.progress.setCancelable(false);
                    this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    this.progress.show();

                    AsyncHttpClient httpclient = new AsyncHttpClient();
                    // Timeout of 360000 ms, that is 6 minutes.
                    httpclient.setTimeout(360000);
                    RequestParams params = new RequestParams();
                    params.put("uuid", "YOUR_APP_UUID");
                    params.put("tema", this.chave);
                    params.put("descricao", descricao.getEditableText().toString());
                    // Coordinates go as decimal strings from Double.toString, for example
                    // "-23.511361".
                    params.put("lat", Double.toString(this.location.getLatitude()));
                    params.put("lon", Double.toString(this.location.getLongitude()));

                    params.put("nome", this.c.nome);
                    params.put("email", this.c.email);
                    params.put("rm", this.c.rm);
                    params.put("cpf", this.c.cpf);
                    params.put("tel", this.c.tel);

                    // Media is attached only when read permission is granted; without it the
                    // report goes out as text only. A photo and a video can both be attached to
                    // the same report.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (this.imageTaken != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // JPEG at quality 60, compressed in memory and sent as the part
                            // "foto.jpg".
                            this.imageTaken.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                            byte[] b = stream.toByteArray();
                            ByteArrayInputStream streamFoto = new ByteArrayInputStream(b);
                            params.put("foto", streamFoto, "foto.jpg");
                        }
                        if (this.videoCapturado) {
                            File video = new File(this.videoPath);
                            try {
                                // RequestParams throws when the file cannot be found; the
                                // exception is swallowed, so the report is then sent without the
                                // video.
                                params.put("video", video, "video.mp4");
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The callbacks run after the request finishes. Success needs both a
                    // successful HTTP status and a body that, trimmed, equals "1" (ignoring case);
                    // any other body gets the same error dialog as a network failure.
                    httpclient.post(this.url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String resp = new String(responseBody);
                            resp = resp.trim();
                            if (resp.equalsIgnoreCase("1")) {
                                FormActivity.this.progress.dismiss();
                                // FinalizaActivity is started without finishing this activity.
                                Intent intent = new Intent(FormActivity.this, FinalizaActivity.class);
                                FormActivity.this.startActivity(intent);
                            } else {
                                FormActivity.this.progress.dismiss();
                                android.app.AlertDialog alertDialog = new AlertDialog.Builder(FormActivity.this.context).create();
                                alertDialog.setTitle("Erro");
                                alertDialog.setMessage("Erro ao enviar. Tente novamente.");
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.show();
                            }
                        }

                        @Override
                        public void onFailure(int
                                                      statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            FormActivity.this.progress.dismiss();
                            android.app.AlertDialog alertDialog = new AlertDialog.Builder(FormActivity.this.context).create();
                            alertDialog.setTitle("Erro");
                            alertDialog.setMessage("Erro ao enviar. Tente novamente");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.show();
                        }
                    });
                }
            } else {
                // An invalid RM sends the user to ConfigActivity to correct it, just as an invalid
                // CPF does below.
                android.app.AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
                alertDialog.setTitle("Erro");
                alertDialog.setMessage("RM Inválido");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FormActivity.this, ConfigActivity.class);
                        FormActivity.this.startActivity(intent);
                    }
                });
                alertDialog.show();

            }
        } else {
            android.app.AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
            alertDialog.setTitle("Erro");
            alertDialog.setMessage("CPF Inválido");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(FormActivity.this, ConfigActivity.class);
                    FormActivity.this.startActivity(intent);
                }
            });
            alertDialog.show();

        }

    }


    /**
     * Two-item chooser: index 0 starts photo capture and index 1 starts video capture.
     */
    public void getFotoVideoDialog(View v) {


        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setTitle("Aviso");

        CharSequence[] items = {"Tirar uma Foto", "Filmar"};
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        FormActivity.this.getFoto();
                        break;
                    case 1:
                        FormActivity.this.getVideo();
                        break;
                }

            }
        });
        dialog.create().show();
    }


    /**
     * Asks the camera app to write to a fixed file in the app's external pictures folder, passed
     * through a FileProvider URI. The authority string must match the provider the app declares.
     * The result arrives in onActivityResult with CAMERA_REQUEST, and setImage then reads the same
     * path.
     */
    private void getFoto() {
        PackageManager pm = this.context.getPackageManager();
        String imagePath = "IMG_AppBarueri.jpg";
        File photo = null;
        File storageDir = null;
        // A rear or a front camera is enough.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            try {
                // mkdirs returns false when the folder already exists, so the existence check
                // below decides instead.
                storageDir.mkdirs();
            } catch (Exception es) {
            }
            if (storageDir.exists()) {
                photo = new File(storageDir + File.separator + imagePath);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoURI = FileProvider.getUriForFile(
                        FormActivity.this,
                        "br.gov.sp.barueri.AppBarueri.provider", photo);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, FormActivity.CAMERA_REQUEST);
            } else {
                android.app.AlertDialog alertDialog = new AlertDialog.Builder(FormActivity.this.context).create();
                alertDialog.setTitle("Erro");
                alertDialog.setMessage("Erro ao gravar foto. Verifique o cartão de memória.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();

            }


        } else {
            android.app.AlertDialog alertDialog = new AlertDialog.Builder(FormActivity.this.context).create();
            alertDialog.setTitle("Erro");
            alertDialog.setMessage("Erro. Verifique se a camera está disponivel.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();

        }
    }

    /**
     * Works like getFoto but records to a fixed file in the movies folder, with a limit of 30
     * seconds. The result returns under CAMERA_REQUEST_VIDEO.
     */
    private void getVideo() {
        PackageManager pm = this.context.getPackageManager();
        String videoName = "VID_AppBarueri.mp4";
        File video = null;
        File storageDir = null;
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            storageDir = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            try {
                storageDir.mkdirs();
            } catch (Exception es) {
            }
            if (storageDir.exists()) {
                video = new File(storageDir + File.separator + videoName);
                Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                Uri videoURI = FileProvider.getUriForFile(
                        FormActivity.this,
                        "br.gov.sp.barueri.AppBarueri.provider", video);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
                cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                startActivityForResult(cameraIntent, FormActivity.CAMERA_REQUEST_VIDEO);
            } else {
                android.app.AlertDialog alertDialog = new AlertDialog.Builder(FormActivity.this.context).create();
                alertDialog.setTitle("Erro");
                alertDialog.setMessage("Erro ao gravar foto. Verifique o cartão de memória.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();

            }


        } else {
            android.app.AlertDialog alertDialog = new AlertDialog.Builder(FormActivity.this.context).create();
            alertDialog.setTitle("Erro");
            alertDialog.setMessage("Erro. Verifique se a camera está disponivel.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });
            alertDialog.show();

        }
    }


    /**
     * Results of other activities are handled only when RESULT_OK; cancelled captures or picks
     * leave the current state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case CAMERA_REQUEST:

                if (resultCode == Activity.RESULT_OK) {

                    setImage();
                }
                break;
            case CAMERA_REQUEST_VIDEO:
                if (resultCode == Activity.RESULT_OK) {

                    // Rebuilds the same folder and file name that getVideo used. If the camera app
                    // wrote there, that path is used; otherwise the path is looked up from the
                    // content URI the camera returned.
                    String videopath = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + "VID_AppBarueri.mp4";
                    File myVideo = new File(videopath);
                    if (myVideo.exists()) {
                        this.videoPath = videopath;
                        this.videoCapturado = true;
                    } else {
                        Uri videoURI = data.getData();
                        this.videoPath = this.getRealPathFromURI(videoURI);
                        this.videoCapturado = true;
                    }

                    // The video thumbnail replaces any photo thumbnail on the button, but
                    // imageTaken is kept and still attached.
                    this.setImageVideo(this.videoPath);
                }
                break;
            case LOCATION_REQUEST:
                if (resultCode == Activity.RESULT_OK) {

                    // MyMapActivity returns a Location under "location" and an address string
                    // under "endereco".
                    this.location = (Location) data.getExtras().get("location");
                    TextView t = this.findViewById(R.id.enderecoTextView);
                    t.setText(data.getExtras().get("endereco").toString());
                }
                break;
        }


    }

    /**
     * With Play services available, opens the map picker. Without them it shows a warning and sets
     * the location to the fixed city coordinates, so enviar's location check passes. The address
     * text is not changed in that case.
     */
    public void getLocation(View v) {
        if (this.servicesConnected()) {
            Intent intent = new Intent(this, MyMapActivity.class);
            startActivityForResult(intent, LOCATION_REQUEST);
        } else {
            android.app.AlertDialog alertDialog = new AlertDialog.Builder(FormActivity.this.context).create();
            alertDialog.setTitle("Erro");
            alertDialog.setMessage("Erro ao acessar localização. Faltando Google Play.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            this.location = new Location("dummy");
            this.location.setLatitude(FormActivity.BARUERI.latitude);
            this.location.setLongitude(FormActivity.BARUERI.longitude);

        }
    }

    /**
     * Scales the bitmap so its longer side equals dstWidth while keeping the aspect ratio, then
     * rotates it. Integer division truncates the shorter side. Example: 4000x3000 with 1000 gives
     * 1000x750, and a square image gives 1000x1000. A rotation of 90 or 270 swaps the output's
     * width and height. Smaller images are scaled up.
     */
    private Bitmap resizeRotateImage(Bitmap bitmap, int dstWidth, int rotacao) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        int dstHeight = 0;
        if (bmpWidth > bmpHeight) {
            // Landscape: 4000x3000 gives 1000*3000/4000 = 750.
            dstHeight = dstWidth * bmpHeight / bmpWidth;

        } else if (bmpWidth < bmpHeight) {
            dstHeight = dstWidth;
            // Portrait: dstWidth becomes the height and the width is recomputed, so 3000x4000
            // gives 750x1000.
            dstWidth = dstHeight * bmpWidth / bmpHeight;
        } else if (bmpWidth == bmpHeight) {
            dstHeight = dstWidth;
        }

        // Determine how much to scale down the image
        float scaleWidth = ((float) dstWidth) / bmpWidth;
        float scaleHeight = ((float) dstHeight) / bmpHeight;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        if (rotacao != 0) {
            // The rotation is applied after the scale; createBitmap shifts the result back to
            // positive coordinates.
            matrix.postRotate(rotacao);
        }
        // Create the scaled and rotated bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        return scaledBitmap;

    }


    /**
     * Decodes in two passes. The first pass reads only the dimensions. The second decodes with a
     * power-of-two inSampleSize, kept small enough that both sides stay at or above 1000 px.
     * Returns null if the file cannot be opened.
     */
    private Bitmap decodeFile(File f) {

        Bitmap b = null;

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(f);
            // With inJustDecodeBounds, only outWidth and outHeight are filled; no pixels are
            // loaded.
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
        } catch (IOException e) {
            return b;
        }

        // Find the correct scale value. It should be the power of 2.
        int IMAGE_MAX_SIZE = 1000;
        int scale = 1;
        // Example: for 4000x3000, scale 1 gives 2000 and 1500, both at least 1000, so scale
        // becomes 2. Then 1000 and 750 fail the test, so the decode uses 2 and yields 2000x1500.
        while ((o.outWidth / scale / 2 >= IMAGE_MAX_SIZE) &&
                (o.outHeight / scale / 2 >= IMAGE_MAX_SIZE)) {
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        try {
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
            return null;
        }
        return b;
    }

    /**
     * Without permission it only requests it and returns, so the photo is shown only on a later
     * call. With permission it reads the fixed photo file, corrects its orientation, stores the
     * result in imageTaken and shows a thumbnail on the photo button.
     */
    private void setImage() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        } else {
            String imagePath = "IMG_AppBarueri.jpg";
            File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File f = new File(storageDir + File.separator + imagePath);
            try {
                ExifInterface exif = new ExifInterface(f.getPath());
                // The EXIF orientation is mapped to degrees; normal, flipped or missing values
                // give 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotate = 0;

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }

                // After downsampling, resizeRotateImage brings the longer side to 1000 px and
                // applies the rotation, so 2000x1500 becomes 1000x750.
                this.imageTaken = this.decodeFile(f);

                this.imageTaken = this.resizeRotateImage(this.imageTaken, 1000, rotate);
            } catch (IOException e2) {
                // No readable photo file: the thumbnail stays as it was.
                return;
            }
            Button botaoFoto = this.findViewById(R.id.foto);
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dps = 97;
            float scale = metrics.density;
            // Converts 97 dp to pixels with rounding: at density 2.625, 97*2.625+0.5 = 255.125,
            // which gives 255 px.
            dps = (int) ((dps * scale) + 0.5);

            // The rotation is already applied to imageTaken, so the thumbnail uses 0.
            Bitmap thumbnail = this.resizeRotateImage(imageTaken, dps, 0);
            botaoFoto.setBackgroundDrawable(new BitmapDrawable(getResources(), thumbnail));
        }
    }


    /**
     * Builds a MINI_KIND frame thumbnail of the video and shows it on the same button, scaled to
     * 97 dp like the photo thumbnail.
     */
    private void setImageVideo(String path) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        } else {
            File myVideo = new File(path);
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(myVideo.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            Button botaoFoto = this.findViewById(R.id.foto);
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dps = 97;
            float scale = metrics.density;
            dps = (int) ((dps * scale) + 0.5);

            Bitmap thumbnail = this.resizeRotateImage(bitmap, dps, 0);

            botaoFoto.setBackgroundDrawable(new BitmapDrawable(getResources(), thumbnail));
        }
    }

    /**
     * True only when Play services reports SUCCESS; any other status counts as unavailable.
     */
    private boolean servicesConnected() {
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this.context);
        return ConnectionResult.SUCCESS == resultCode;
    }

    /**
     * Only a marker is saved, not the bitmap. On restore, setImage rereads the photo from its
     * fixed file on disk. Video and location state are not saved by this method.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (this.imageTaken != null) {
            savedInstanceState.putString("imageTaken", "1");
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("imageTaken")) {
            if (savedInstanceState.getString("imageTaken").contentEquals("1")) {
                this.setImage();
            }
        }

    }

    /**
     * Queries the content URI for its DATA column and returns the file path in the first row.
     * managedQuery ties the cursor's lifecycle to this activity.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


}
