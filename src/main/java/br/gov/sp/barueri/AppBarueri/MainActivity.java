package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * Home screen. Each area button opens that area's themes; the themes of every area ship in
 * res/raw/areas.json.
 */
public class MainActivity extends Activity {

    private static final String EXTRA_MESSAGE = "br.gov.sp.barueri.HOME_MESSAGE";
    private static final String EXTRA_TIPO_POPUP = "br.gov.sp.barueri.TIPO_POPUP";
    private final Gson gson = new Gson();
    private Areas areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Carrega os temas de todas as áreas
        areas = gson.fromJson(new InputStreamReader(getResources().openRawResource(R.raw.areas),
                StandardCharsets.UTF_8), Areas.class);
    }

    // Abre os temas da área do botão; o nome do id do botão é o tipo do popup
    public void abrirArea(View v) {
        abrirTemas(areas.getArea(v.getId()), getResources().getResourceEntryName(v.getId()));
    }

    // Abre os temas de todas as áreas, sem popup
    public void abrirTodas(View v) {
        abrirTemas(areas.getArea(), null);
    }

    private void abrirTemas(TreeMap<String, Tema> temas, String tipoPopup) {
        Intent intent = new Intent(this, SubCategoriasActivity.class);
        intent.putExtra(EXTRA_MESSAGE, gson.toJson(temas));
        intent.putExtra(EXTRA_TIPO_POPUP, tipoPopup);
        startActivity(intent);
    }

    public void abrirTelefones(View v) {
        startActivity(new Intent(this, TelefonesUteisActivity.class));
    }

    public void abrirInformacoes(View v) {
        startActivity(new Intent(this, InformacoesActivity.class));
    }
}
