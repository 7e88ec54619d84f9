package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Static thank-you screen shown after the city server accepts a contribution.
 */
public class FinalizaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finaliza);
    }
}
