package br.gov.sp.barueri.AppBarueri;

import android.webkit.WebViewClient;

/**
 * Keeps the links that a page opens inside the app's WebView instead of handing them to a
 * browser.
 */
class myWebClient extends WebViewClient {
}
