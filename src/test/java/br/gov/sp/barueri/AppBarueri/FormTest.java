/*
 * Robolectric tests that drive the contribution form, the map screen, the citizen's settings
 * screen and Validador. Each test first starts the local ServidorCidade through Apoio.preparar. A
 * full send is checked against the last line that the server appends to CONTRIBUICOES.
 * Looper-driven waits come from Apoio.esperar.
 */
package br.gov.sp.barueri.AppBarueri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorCidade;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so every test gets a running server and a fresh FileProvider cache.
     */
    @Before
    public void servidor() throws Exception {
        Apoio.preparar();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Saves a citizen with a fixed name, email and phone; the cases pass an empty cpf or rm where
     * that check isn't under test, and those blanks are let through.
     */
    private static void cidadao(String cpf, String rm) {
        new Cidadao("Maria da Silva", "maria@exemplo.com", cpf, rm, "11 4199-0000")
                .saveCidadao(RuntimeEnvironment.getApplication());
    }

    /** Home, Mobilidade, Buraco na Rua: the form, with a description typed. */
    private static FormActivity form(String descricao) {
        // home taps Mobilidade and waits until the popup check has written popups.json.
        SubCategoriasActivity temas = Apoio.home(R.id.mobilidade, SubCategoriasActivity.class);
        Apoio.tocar(temas, "Buraco na Rua");
        FormActivity form = Apoio.proxima(temas, FormActivity.class);
        ((EditText) form.findViewById(R.id.textView1)).setText(descricao);
        return form;
    }

    /**
     * Each contribution is one line of tab-separated key=value fields; splitting with a limit of 2
     * keeps any later "=" in the value, so "descricao=a=b" gives "a=b".
     */
    private static Map<String, String> ultimaContribuicao() throws Exception {
        List<String> linhas = Files.readAllLines(ServidorCidade.CONTRIBUICOES.toPath());
        Map<String, String> campos = new HashMap<>();
        for (String campo : linhas.get(linhas.size() - 1).split("\t")) {
            campos.put(campo.split("=", 2)[0], campo.split("=", 2)[1]);
        }
        return campos;
    }

    @Test
    public void contribuicaoComFotoChegaAoServidorEAbreOFim() throws Exception {
        // Both documents pass Validador: the CPF's check digits work out to 2 and 5, and the RM is
        // digits once the dots and dash are removed.
        cidadao("529.982.247-25", "12.345-6");
        // With the camera feature on, the first item of the photo dialog starts
        // ACTION_IMAGE_CAPTURE, as the assertions below show.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        FormActivity form = form("Buraco grande na frente da escola");
        assertEquals("Informe buracos no asfalto", ((TextView) form.findViewById(R.id.textView2)).getText());

        // Google Play is absent under Robolectric, so the location tap only shows this error.
        form.findViewById(R.id.localizacao).performClick();
        assertEquals("Erro ao acessar localização. Faltando Google Play.", Apoio.aviso());

        form.findViewById(R.id.foto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The last path segment of the EXTRA_OUTPUT URI names the file in the app's external
        // Pictures folder, and a 400x300 JPEG is written there as the camera would.
        File arquivo = new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saida.getLastPathSegment());
        try (OutputStream foto = new FileOutputStream(arquivo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
        }
        // The result carries no data, so the photo has to come from that file.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        form.findViewById(R.id.enviar).performClick();
        // esperar keeps running the main looper until the HTTP answer starts the next screen.
        Intent fim = Apoio.esperar(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(FinalizaActivity.class.getName(), fim.getComponent().getClassName());

        Map<String, String> recebida = ultimaContribuicao();
        assertEquals("buracoNaRua", recebida.get("tema"));
        assertEquals("Buraco grande na frente da escola", recebida.get("descricao"));
        // These equal MyMapActivity's BARUERI centre, even though no map was opened.
        assertEquals("-23.511361", recebida.get("lat"));
        assertEquals("-46.87355", recebida.get("lon"));
        assertEquals("Maria da Silva", recebida.get("nome"));
        assertEquals("maria@exemplo.com", recebida.get("email"));
        assertEquals("529.982.247-25", recebida.get("cpf"));
        assertEquals("12.345-6", recebida.get("rm"));
        assertEquals("11 4199-0000", recebida.get("tel"));
        // The server records the photo as its byte count, and the pattern requires a nonzero
        // number without a leading zero.
        assertTrue(recebida.get("foto").matches("[1-9]\\d* bytes"));
    }

    @Test
    public void fotoQueNaoFicouNoArquivoNaoDerrubaOForm() {
        FormActivity form = form("Buraco grande na frente da escola");
        android.graphics.drawable.Drawable fundo = form.findViewById(R.id.foto).getBackground();
        // 1888: the request of the camera; it came back with no photo file
        shadowOf(form).callOnActivityResult(1888, Activity.RESULT_OK, null);
        // An unchanged background shows that the form neither crashed nor showed a photo.
        assertEquals(fundo, form.findViewById(R.id.foto).getBackground());
    }

    @Test
    public void servidorQueNaoRespondeUmMostraOErro() throws Exception {
        // Blank documents let validation pass, so the send itself is what fails.
        cidadao("", "");
        // A theme without its key: the server misses tema and answers 0
        Intent intent = new Intent(app, FormActivity.class).putExtra(Apoio.TEMA, "{\"titulo\":\"Ouvidoria\",\"subtitulo\":\"Sugestões\"}");
        // The form is built straight from an intent that has no CHAVE extra, without going through
        // the home screen.
        FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.textView1)).setText("Sugestão para a praça central");
        form.findViewById(R.id.localizacao).performClick();
        Apoio.aviso();
        form.findViewById(R.id.enviar).performClick();
        // Waits until the progress dialog is no longer the latest one, which means the send has
        // ended.
        Apoio.esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Erro ao enviar. Tente novamente.", Apoio.aviso());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void semNomeVaiParaOsDados() {
        // No citizen is saved here, so the missing name stops the send and the dialog's OK starts
        // ConfigActivity.
        FormActivity form = form("Buraco grande na frente da escola");
        form.findViewById(R.id.enviar).performClick();
        assertEquals("Preencha seus dados para continuar", Apoio.aviso());
        Apoio.proxima(form, ConfigActivity.class);
    }

    @Test
    public void cadaVerificacaoMostraSeuAvisoENaoEnvia() {
        // Each row gives cpf, rm, description and the expected message.
        String[][] casos = {
                {"529.982.247-24", "", "Buraco grande na rua", "CPF Inválido"},
                {"", "12A45", "Buraco grande na rua", "RM Inválido"},
                {"", "", "Buraco", "Digite sua contribuição com pelo menos 10 caracteres"},
                {"", "", "Buraco grande na rua", "Encontre sua Localização"}};
        for (String[] caso : casos) {
            cidadao(caso[0], caso[1]);
            FormActivity form = form(caso[2]);
            // Every case except the last dismisses the location error first, so the location check
            // passes and its own check is the one reported.
            if (!caso[3].startsWith("Encontre")) {
                form.findViewById(R.id.localizacao).performClick();
                Apoio.aviso();
            }
            form.findViewById(R.id.enviar).performClick();
            // The progress dialog of a send would be the latest one
            assertEquals(caso[3], Apoio.aviso());
        }
    }

    @Test
    public void dadosDoCidadaoFicamGuardados() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        String[] valores = {"José Souza", "jose@exemplo.com", "111.444.777-35", "9876", "11 5555-1234"};
        int[] campos = {R.id.nome, R.id.email, R.id.cpf, R.id.rm, R.id.tel};
        for (int i = 0; i < campos.length; i++) {
            ((EditText) config.findViewById(campos[i])).setText(valores[i]);
        }
        // isFinishing confirms that salvar called finish.
        config.salvar(null);
        assertTrue(config.isFinishing());

        // A new ConfigActivity has to show back the values that were saved.
        ConfigActivity denovo = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        for (int i = 0; i < campos.length; i++) {
            assertEquals(valores[i], ((EditText) denovo.findViewById(campos[i])).getText().toString());
        }
    }

    /** Taps the map at lat, lon with the Geocoder giving enderecos, confirms, and gives the answer. */
    private static Intent marcarNoMapa(double lat, double lon, List<Address> enderecos) {
        MyMapActivity mapa = Robolectric.buildActivity(MyMapActivity.class).setup().get();
        // The shadow Geocoder returns enderecos from getFromLocation.
        shadowOf(mapa.geocoder).setFromLocation(enderecos);
        // Called directly because no map is ready under Robolectric; mapa stays null, so the
        // marker is skipped but ponto is still set.
        mapa.onMapClick(new LatLng(lat, lon));
        mapa.findViewById(R.id.confirmar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
        return shadowOf(mapa).getResultIntent();
    }

    @Test
    public void mapaDevolveOLocalTocadoESeuEnderecoQueOFormMostra() {
        Address endereco = new Address(new Locale("pt", "BR"));
        endereco.setAddressLine(0, "Rua Campos Sales, 100 - Centro, Barueri - SP");
        Intent resposta = marcarNoMapa(-23.5105, -46.8761, Collections.singletonList(endereco));
        Location local = resposta.getParcelableExtra("location");
        assertEquals(-23.5105, local.getLatitude(), 0);
        assertEquals(-46.8761, local.getLongitude(), 0);

        FormActivity form = form("Buraco grande na frente da escola");
        // 1999: the request with which getLocation opens the map when Google Play services are there
        shadowOf(form).callOnActivityResult(1999, Activity.RESULT_OK, resposta);
        // The form shows the address from the "endereco" extra of the map's answer.
        assertEquals("Rua Campos Sales, 100 - Centro, Barueri - SP",
                ((TextView) form.findViewById(R.id.enderecoTextView)).getText().toString());
    }

    @Test
    public void mapaSemEnderecoDevolveAsCoordenadas() {
        // With no address, the coordinates are joined with ", ", and Java prints -23.5 and -46.9.
        assertEquals("-23.5, -46.9", marcarNoMapa(-23.5, -46.9, Collections.emptyList()).getStringExtra("endereco"));
    }

    @Test
    public void cpfPelosDigitosVerificadores() {
        // For 529982247 the weights 10..2 sum to 295, and 2950 % 11 = 2; for 5299822472 the
        // weights 11..2 sum to 347, and 3470 % 11 = 5, so 25 passes while 35 and 24 fail.
        assertTrue(Validador.isCPF("529.982.247-25"));
        assertTrue(Validador.isCPF("11144477735"));
        assertFalse(Validador.isCPF("529.982.247-35"));
        assertFalse(Validador.isCPF("529.982.247-24"));
        // A CPF of all the same digit is rejected before any check digit is computed.
        assertFalse(Validador.isCPF("111.111.111-11"));
        // 10 digits and 12 digits both fail the \d{11} match.
        assertFalse(Validador.isCPF("5299822472"));
        assertFalse(Validador.isCPF("529982247250"));
    }

    @Test
    public void rmSoDigitos() {
        assertTrue(Validador.isRM("12.345-6"));
        assertTrue(Validador.isRM("123 456"));
        assertFalse(Validador.isRM("12A45"));
        // Stripping ".-" leaves an empty string, and \d+ needs at least one digit.
        assertFalse(Validador.isRM(".-"));
    }
}
