/*
 * Runnable that, when run, gets the WebView for the host's parent through
 * WebViewScripts.getWebView and evaluates the stored script there, discarding any result.
 */
package app.ads.signal;

public final class JsEvalTask implements Runnable {
    public final WebViewHost owner;
    public final String script;

    public JsEvalTask(WebViewHost host, String script) {
        this.owner = host;
        this.script = script;
    }

    @Override
    public final void run() {
        WebViewScripts.getWebView(this.owner.parent).evaluateJavascript(this.script, null);
    }
}
