/*
 * Shows the static information screen from activity_informacoes with no title bar; the window
 * feature is requested before setContentView, as Android requires.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class InformacoesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_informacoes);
    }
}
