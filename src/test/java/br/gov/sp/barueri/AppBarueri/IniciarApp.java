package br.gov.sp.barueri.AppBarueri;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as the phone, and prints what the home screen
 * shows. Not a test: run it with the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        mostrar(home.getWindow().getDecorView());
    }

    private static void mostrar(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            System.out.println("[" + ((TextView) v).getText() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                mostrar(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
