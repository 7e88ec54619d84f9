/*
 * Loads the city's job-vacancy page into a full-screen WebView with JavaScript switched on.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Casa do Trabalhador: the city's page of job vacancies.
 */
public class EmpregosActivity extends Activity {

    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empregos);
        web = findViewById(R.id.webView);
        web.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient, even myWebClient with no overrides, makes followed links load
        // inside this WebView rather than in an outside browser.
        web.setWebViewClient(new myWebClient());
        web.loadUrl("https://servicos.barueri.sp.gov.br/casadotrabalhador/");
    }
}
