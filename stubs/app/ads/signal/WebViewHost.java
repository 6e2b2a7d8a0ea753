// Stand-in for the ads SDK's web view client, which knows its web view holder.
package app.ads.signal;

public class WebViewHost {
    public final WebViewScripts parent;

    public WebViewHost(WebViewScripts parent) {
        this.parent = parent;
    }
}
