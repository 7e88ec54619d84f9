/*
 * Robolectric tests that start from the home screen buttons and check what each following screen
 * shows and starts. Apoio.preparar() runs before every test, and each test reads the intents a
 * screen started from that activity's Robolectric shadow. The tests cover the topic list of one
 * area and of all areas together, and the screen each topic opens with its key and topic JSON.
 * They also cover the area popup with its colour, image and timed close, and the phone list with
 * its confirmation step and its error when the device has no telephony. The last test covers the
 * file chooser of the social benefit page.
 */
package br.gov.sp.barueri.AppBarueri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs under Robolectric, so real Android classes, shadows and a main looper are available on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application, used below to change package manager features, grant
     * permissions and touch files in the app's private storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servidor() throws Exception {
        Apoio.preparar();
    }

    @Test
    public void areaListaSeusTemasEOsQueATelaAcrescenta() {
        SubCategoriasActivity temas = Apoio.home(R.id.saude, SubCategoriasActivity.class);
        // The comparison is ordered, so the screen must list exactly these five titles in this
        // sequence, which here is alphabetical.
        assertEquals(Arrays.asList("Agendamento de Consulta", "Atendimento de Saúde", "Consulta Medicamentos",
                "Dengue", "Tempo de Espera"), Apoio.titulos(temas));
        // Looks up the Dengue row and reads its txtSubTitle view, so the subtitle must be bound to
        // the right row.
        assertEquals("Denuncie focos do mosquito da dengue",
                Apoio.texto(Apoio.linha(temas, "Dengue"), R.id.txtSubTitle));
    }

    @Test
    public void cadaBotaoDeAreaAchaSuaArea() {
        // The eight area buttons; each must open SubCategoriasActivity with a list adapter already
        // set.
        for (int botao : new int[]{R.id.saude, R.id.educacao, R.id.mobilidade, R.id.meioambiente,
                R.id.socgoverno, R.id.esportes, R.id.habitacao, R.id.seguranca}) {
            assertNotNull(Apoio.home(botao, SubCategoriasActivity.class).getListAdapter());
        }
    }

    @Test
    public void todasAsAreasListaOsTemasDeCadaUmaEAUltimaAreaVence() {
        SubCategoriasActivity temas = Apoio.home(R.id.todas, SubCategoriasActivity.class);
        List<String> titulos = Apoio.titulos(temas);
        // 14 temas (rondaEscolar está em educacao e em seguranca) e os 7 que a tela acrescenta
        assertEquals(21, titulos.size());
        assertTrue(titulos.containsAll(Arrays.asList("Dengue", "Buraco na Rua", "Poda de Árvore", "Ganha Tempo",
                "Quadras e Ginásios", "Imóvel Abandonado", "Iluminação Pública", "Escolas", "Casa do Trabalhador")));
        // Ronda Escolar is in both educacao and seguranca, and this subtitle is the one the test
        // name says the later area gives.
        assertEquals("Segurança no entorno das escolas",
                Apoio.texto(Apoio.linha(temas, "Ronda Escolar"), R.id.txtSubTitle));
        // The combined list carries no popup type, unlike a single area such as esportes below.
        assertNull(temas.getIntent().getStringExtra("br.gov.sp.barueri.TIPO_POPUP"));
    }

    @Test
    public void toqueNoTemaAbreATelaDaSuaChave() {
        SubCategoriasActivity temas = Apoio.home(R.id.mobilidade, SubCategoriasActivity.class);
        Apoio.tocar(temas, "Buraco na Rua");
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call sees
        // only later starts.
        Intent form = shadowOf(temas).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        // The topic's key and its title and subtitle as a JSON string both travel as extras on the
        // form intent.
        assertEquals("buracoNaRua", form.getStringExtra(Apoio.CHAVE));
        assertEquals("{\"titulo\":\"Buraco na Rua\",\"subtitulo\":\"Informe buracos no asfalto\"}",
                form.getStringExtra(Apoio.TEMA));

        Apoio.tocar(temas, "Estacionamento Irregular");
        // This topic first shows a notice with the emergency number, and the form is checked only
        // after that.
        assertEquals("Em caso de emergência ligue para 4199-1414", Apoio.aviso());
        assertEquals("estacionamentoIrregular", Apoio.proxima(temas, FormActivity.class).getIntent()
                .getStringExtra(Apoio.CHAVE));

        SubCategoriasActivity saude = Apoio.home(R.id.saude, SubCategoriasActivity.class);
        Apoio.tocar(saude, "Consulta Medicamentos");
        // Consulta Medicamentos opens the medicine search, not the generic form.
        Apoio.proxima(saude, BuscaMedicamentosActivity.class);

        SubCategoriasActivity social = Apoio.home(R.id.socgoverno, SubCategoriasActivity.class);
        Apoio.tocar(social, "Casa do Trabalhador");
        EmpregosActivity empregos = Apoio.proxima(social, EmpregosActivity.class);
        // The jobs topic opens a web screen whose WebView must have loaded the service page.
        assertEquals("https://servicos.barueri.sp.gov.br/casadotrabalhador/",
                shadowOf(empregos.web).getLastLoadedUrl());
    }

    @Test
    public void areaComPopupNoServidorAbreOPopupComSuaCorEImagem() {
        SubCategoriasActivity temas = Apoio.home(R.id.esportes, SubCategoriasActivity.class);
        // peekNextStartedActivity leaves the intent queued, so Apoio.proxima can still take it on
        // the next line.
        assertEquals("esportes", shadowOf(temas).peekNextStartedActivity().getStringExtra("br.gov.sp.barueri.TIPO_POPUP"));
        PopupActivity popup = Apoio.proxima(temas, PopupActivity.class);
        // The esportes popup background must be exactly rgb(0, 122, 94).
        assertEquals(Color.rgb(0, 122, 94),
                ((ColorDrawable) popup.findViewById(R.id.background).getBackground()).getColor());
        ImageView imagem = popup.findViewById(R.id.popup);
        // The image is only present some time after setup, so the test waits for a drawable before
        // it checks the stored file.
        Apoio.esperar(() -> imagem.getDrawable());
        // The downloaded image must also have been written to the app's files directory under the
        // popup's name.
        assertTrue(popup.getFileStreamPath("esportes.png").exists());
        // Advancing the paused main looper by five seconds must be enough for the popup to close
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupSemListaOuSemSuaEntradaSoFecha() throws Exception {
        // Both cases start the popup screen directly with the esportes type and expect it to
        // finish at once.
        Intent intent = new Intent(app, PopupActivity.class).putExtra("br.gov.sp.barueri.TIPO_POPUP", "esportes");
        // On first run no popups.json is there yet
        app.deleteFile("popups.json");
        assertTrue(Robolectric.buildActivity(PopupActivity.class, intent).setup().get().isFinishing());
        // An empty list parses to nothing
        app.openFileOutput("popups.json", 0).close();
        assertTrue(Robolectric.buildActivity(PopupActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void areaSemPopupNaoAbreNada() {
        SubCategoriasActivity temas = Apoio.home(R.id.educacao, SubCategoriasActivity.class);
        // educacao has no popup, so nothing at all may have been started.
        assertNull(shadowOf(temas).getNextStartedActivity());
    }

    @Test
    public void telefoneConfirmaELigaParaOsDigitos() {
        // Telephony and the CALL_PHONE permission are both enabled, so the call branch is the one
        // taken.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TelefonesUteisActivity telefones = Apoio.home(R.id.telefones, TelefonesUteisActivity.class);
        Apoio.tocar(telefones, "Disque Dengue");
        // Tapping alone must not dial; the call is started only after the notice from
        // Apoio.aviso().
        assertNull(shadowOf(telefones).getNextStartedActivity());
        Apoio.aviso();
        Intent chamada = shadowOf(telefones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, chamada.getAction());
        // The intent must dial only the digits of the Disque Dengue number.
        assertEquals(Uri.parse("tel:08007717207"), chamada.getData());
    }

    @Test
    public void telefoneSemTelefoniaMostraOErro() {
        // The package manager reports no telephony feature here, so the tap must show the error
        // and start nothing.
        TelefonesUteisActivity telefones = Apoio.home(R.id.telefones, TelefonesUteisActivity.class);
        Apoio.tocar(telefones, "Polícia Militar");
        assertEquals("Seu aparelho nao permite ligações", Apoio.aviso());
        assertNull(shadowOf(telefones).getNextStartedActivity());
    }

    @Test
    public void informacoesAbreDaHome() {
        // Passes when the informacoes button opens InformacoesActivity.
        Apoio.home(R.id.informacoes, InformacoesActivity.class);
    }

    @Test
    public void beneficioSocialCarregaAPaginaEEntregaOArquivoEscolhido() {
        SubCategoriasActivity social = Apoio.home(R.id.socgoverno, SubCategoriasActivity.class);
        Apoio.tocar(social, "Solicitação de Benefício Social");
        BeneficioSocialActivity beneficio = Apoio.proxima(social, BeneficioSocialActivity.class);
        assertEquals("https://servicos.barueri.sp.gov.br/atendimentoesasc/",
                shadowOf(beneficio.web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(beneficio.web).getWebChromeClient();
        // A lambda cannot assign a local variable, so the one-slot array holds whatever the
        // chooser callback receives.
        Uri[][] escolhido = new Uri[1][];

        // The chooser is called with null params, and each call below records its result in
        // escolhido[0].
        chrome.onShowFileChooser(beneficio.web, uris -> escolhido[0] = uris, null);
        Uri galeria = Uri.parse("content://media/external/images/media/7");
        ShadowActivity.IntentForResult seletor = shadowOf(beneficio).getNextStartedActivityForResult();
        // A gallery pick comes back as the result's data URI, and the callback must get it as a
        // one-element array.
        shadowOf(beneficio).receiveResult(seletor.intent, Activity.RESULT_OK, new Intent().setData(galeria));
        assertArrayEquals(new Uri[]{galeria}, escolhido[0]);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registering a camera activity for ACTION_IMAGE_CAPTURE makes the capture option
        // available, so the chooser intent carries it as an initial intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chrome.onShowFileChooser(beneficio.web, uris -> escolhido[0] = uris, null);
        seletor = shadowOf(beneficio).getNextStartedActivityForResult();
        Intent foto = (Intent) seletor.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // A result with no data stands for a photo taken with the camera, so the callback must get
        // the EXTRA_OUTPUT URI the capture intent was given.
        shadowOf(beneficio).receiveResult(seletor.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{foto.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, escolhido[0]);
        // That photo URI must be a content URI under the app's own provider authority.
        assertTrue(escolhido[0][0].toString().startsWith("content://br.gov.sp.barueri.AppBarueri.provider/"));
    }
}
