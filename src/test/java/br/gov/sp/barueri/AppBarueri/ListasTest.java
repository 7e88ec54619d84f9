/*
 * Robolectric tests of the screens filled from the city server: the waiting-time list and the
 * medicine search. A search term of five or more letters sends a request while a progress dialog
 * is shown. A shorter term or a deletion clears the results and sends nothing, and an answer that
 * is not a list, or leaving the screen, must close the dialog. Apoio.preparar() runs before every
 * test, and one test swaps the server's medicine handler and puts the normal one back in a finally
 * block.
 */
package br.gov.sp.barueri.AppBarueri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.OutputStream;
import java.util.Arrays;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorCidade;

/**
 * Runs under Robolectric so the activities, dialogs and list views work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {

    @Before
    public void servidor() throws Exception {
        Apoio.preparar();
    }

    /**
     * Reaches the medicine search the way a user does, through the health area's Consulta
     * Medicamentos topic.
     */
    private static BuscaMedicamentosActivity busca() {
        SubCategoriasActivity saude = Apoio.home(R.id.saude, SubCategoriasActivity.class);
        Apoio.tocar(saude, "Consulta Medicamentos");
        return Apoio.proxima(saude, BuscaMedicamentosActivity.class);
    }

    private static ListAdapter achados(BuscaMedicamentosActivity busca) {
        // Once set, the list's adapter wraps the results under the header
        ListAdapter lista = ((ListView) busca.findViewById(R.id.list)).getAdapter();
        // A null adapter means no result list has been set on the view yet.
        return lista == null ? null : ((HeaderViewListAdapter) lista).getWrappedAdapter();
    }

    @Test
    public void tempoDeEsperaListaCadaLocalDoServidor() {
        SubCategoriasActivity saude = Apoio.home(R.id.saude, SubCategoriasActivity.class);
        Apoio.tocar(saude, "Tempo de Espera");
        TempoDeEsperaActivity tempos = Apoio.proxima(saude, TempoDeEsperaActivity.class);
        // The list is filled only after the server answers, so the test waits for an adapter.
        Apoio.esperar(tempos::getListAdapter);
        assertEquals(Arrays.asList("Pronto Socorro Central", "Pronto Socorro Infantil",
                "Pronto Socorro do Jardim Silveira"), Apoio.titulos(tempos));
        android.view.View linha = Apoio.linha(tempos, "Pronto Socorro Infantil");
        assertEquals("Tempo Estimado: 30 minutos", Apoio.texto(linha, R.id.txtSubTitle));
        // The timestamp is the server's current time, so only its dd/MM/yyyy HH:mm shape is
        // checked.
        assertTrue(Apoio.texto(linha, R.id.txtSubTitle2).matches("Atualizado Em: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    public void cincoLetrasListamOsMedicamentosDoServidor() {
        BuscaMedicamentosActivity busca = busca();
        ((EditText) busca.findViewById(R.id.inputSearch)).setText("dipir");
        ListAdapter achados = Apoio.esperar(() -> achados(busca));
        // The five letters of dipir are enough to send the search, and two medicines match.
        assertEquals(2, achados.getCount());
        android.view.View linha = achados.getView(0, null, null);
        assertEquals("Dipirona Sódica 500 mg", Apoio.texto(linha, R.id.txtTitle));
        // The subtitle joins the presentation and where the medicine is available on two lines.
        assertEquals("Apresentação: Comprimido\nDisponível em: UBS e Farmácia Central", Apoio.texto(linha, R.id.txtSubTitle));
    }

    @Test
    public void quatroLetrasOuApagarLimpaANaoEnvia() {
        BuscaMedicamentosActivity busca = busca();
        EditText termo = busca.findViewById(R.id.inputSearch);
        termo.setText("dipi");
        // Four letters give no result list and no dialog, which shows no request was sent.
        assertNull(achados(busca));
        assertNull(ShadowDialog.getLatestDialog());

        termo.setText("losartana");
        Apoio.esperar(() -> achados(busca));
        // Clears the dialog recorded by the losartana search, so the check below sees only dialogs
        // from the deletion.
        ShadowDialog.reset();
        // Removing the last letter leaves losartan, still eight letters, yet a deletion must clear
        // the list and send nothing.
        termo.getText().delete(8, 9);
        assertNull(achados(busca));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void respostaQueNaoEhAListaLimpaEFechaOAviso() throws Exception {
        String caminho = "/appbarueri/MedicamentosApp.aspx";
        // The server is started once and shared, so the handler swapped here must be restored for
        // later tests.
        HttpsServer servidor = ServidorCidade.iniciar();
        servidor.removeContext(caminho);
        servidor.createContext(caminho, troca -> {
            byte[] pagina = "<html><body>Erro no servidor</body></html>".getBytes();
            // A 200 answer with an HTML body, so the screen gets a success status whose body is
            // not a medicine list.
            troca.sendResponseHeaders(200, pagina.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(pagina);
            }
        });
        try {
            BuscaMedicamentosActivity busca = busca();
            ((EditText) busca.findViewById(R.id.inputSearch)).setText("dipir");
            // The dialog shown when the search was sent must close by itself once this answer
            // arrives, leaving no list.
            Dialog aviso = ShadowDialog.getLatestDialog();
            Apoio.esperar(() -> !aviso.isShowing());
            assertNull(achados(busca));
        } finally {
            servidor.removeContext(caminho);
            // Puts back the normal medicine handler even when an assertion above fails.
            servidor.createContext(caminho, ServidorCidade::medicamentos);
        }
    }

    @Test
    public void sairDuranteABuscaFechaOAviso() {
        // The screen is built directly so the test can drive its lifecycle while the search is
        // still running.
        ActivityController<BuscaMedicamentosActivity> tela = Robolectric.buildActivity(BuscaMedicamentosActivity.class).setup();
        ((EditText) tela.get().findViewById(R.id.inputSearch)).setText("dipir");
        Dialog aviso = ShadowDialog.getLatestDialog();
        tela.pause().stop().destroy();
        // Destroying the screen mid-search must dismiss the dialog it showed.
        assertFalse(aviso.isShowing());
    }
}
