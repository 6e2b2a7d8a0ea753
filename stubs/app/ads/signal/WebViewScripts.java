// Stand-in for the ads SDK's web view holder.
package app.ads.signal;

import android.webkit.WebView;

public class WebViewScripts {
    private final WebView webView;

    public WebViewScripts(WebView webView) {
        this.webView = webView;
    }

    public static WebView getWebView(WebViewScripts scripts) {
        return scripts.webView;
    }
}
