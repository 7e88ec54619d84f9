package br.gov.sp.barueri.AppBarueri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorCidade;

/** What the tests do as the user does: tap a home button or a row, answer a dialog, wait. */
final class Apoio {

    static final String TEMA = "br.gov.sp.barueri.SUBCATEGORIA_MESSAGE";
    static final String CHAVE = "br.gov.sp.barueri.CHAVE_MESSAGE";

    /** Runs the main looper until valor gives something, as the app's HTTP answers come there. */
    static <T> T esperar(Supplier<T> valor) {
        long limite = System.currentTimeMillis() + 20000;
        T v;
        while ((v = valor.get()) == null || Boolean.FALSE.equals(v)) {
            if (System.currentTimeMillis() > limite) {
                fail("nada chegou");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return v;
    }

    /** Starts the activity that de asked for, checking that it is of that class. */
    static <T extends Activity> T proxima(Activity de, Class<T> classe) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Taps a home button and opens what it starts; an area waits for its popup check. */
    static <T extends Activity> T home(int botao, Class<T> classe) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.deleteFile("popups.json");
        home.findViewById(botao).performClick();
        T tela = proxima(home, classe);
        if (tela.getIntent().getStringExtra("br.gov.sp.barueri.TIPO_POPUP") != null) {
            esperar(() -> tela.getFileStreamPath("popups.json").exists());
        }
        return tela;
    }

    static List<String> titulos(ListActivity lista) {
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < lista.getListAdapter().getCount(); i++) {
            titulos.add(texto(lista.getListAdapter().getView(i, null, lista.getListView()), R.id.txtTitle));
        }
        return titulos;
    }

    static View linha(ListActivity lista, String titulo) {
        return lista.getListAdapter().getView(titulos(lista).indexOf(titulo), null, lista.getListView());
    }

    static void tocar(ListActivity lista, String titulo) {
        int posicao = titulos(lista).indexOf(titulo);
        lista.getListView().performItemClick(linha(lista, titulo), posicao, posicao);
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last; then taps its OK. */
    static String aviso() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        String mensagem = shadowOf(dialogo).getMessage().toString();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return mensagem;
    }

    /** Starts the stand-in server; FileProvider forgets the folders of the test before (each test has its own). */
    static void preparar() throws Exception {
        ServidorCidade.iniciar();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Apoio() {
    }
}
