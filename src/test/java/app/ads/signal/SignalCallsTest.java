/*
 * Runs each ads signal helper once: a Uri appender, a JSON mapper, an error mapper that logs, and
 * two tasks that run script in a WebView. Results are read through Robolectric shadows, namely the
 * log store and the WebView's last evaluated script.
 */
package app.ads.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignalCallsTest {
    @Test
    public void mappersDoTheirCall() throws Exception {
        Uri uri = (Uri) new UriAppender(new AdController(), Uri.parse("https://ads.test/a?x=1")).a("ms");
        assertEquals(List.of("x", "ms"), List.copyOf(uri.getQueryParameterNames()));

        assertEquals("n1", new NasJsonMapper().a(new JSONObject("{\"nas\":\"n1\"}")));
        // A missing nas key must give the empty string, not null or an exception.
        assertEquals("", new NasJsonMapper().a(new JSONObject("{}")));

        Exception error = new IllegalStateException("boom");
        // The error mapper returns null and leaves the exception in the log under the Ads tag;
        // only the last entry is checked because earlier ones may exist.
        assertNull(new ErrorLogMapper().a(error));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        assertSame(error, logs.get(logs.size() - 1).throwable);
    }

    @Test
    public void evalTasksRunTheirScript() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewHost host = new WebViewHost(new WebViewScripts(webView));
        // run() is called directly on this thread, and the shadow then reports the task's script
        // as the last evaluated one.
        new JsEvalTask(host, "a()").run();
        assertEquals("a()", shadowOf(webView).getLastEvaluatedJavascript());
        new JsEvalTaskAlt(host, "b()").run();
        assertEquals("b()", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
