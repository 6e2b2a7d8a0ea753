/*
 * Checks that AnalyticsWrapper passes each call on to the measurement service and reads state back
 * through it: identifiers given at creation, events with their parameters, user properties,
 * conditional properties, default event parameters and the current screen. One test runs these
 * steps in order on one wrapper, so each later step sees the state left by the earlier ones.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementFactory;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsWrapperTest {
    @Test
    public void forwardsToTheMeasurementService() {
        AnalyticsWrapper wrapper = AnalyticsWrapper.create(RuntimeEnvironment.getApplication(), "pkg", "app-1", "Paint", null);
        // latest() is read right after create, so it should be the service that building this
        // wrapper produced.
        MeasurementFactory service = MeasurementFactory.latest();
        assertEquals("app-1", wrapper.getGmpAppId());
        assertEquals("Paint", wrapper.getAppName());

        Bundle params = new Bundle();
        params.putInt("strokes", 3);
        wrapper.logEvent("app", "save", params);
        // The first recorded event carries the event name under the key name, next to the caller's
        // own parameters.
        Bundle event = service.getEvents().get(0);
        assertEquals("save", event.getString("name"));
        assertEquals(3, event.getInt("strokes"));

        wrapper.setUserProperty("app", "brush", "ink");
        // A query with br still finds the property that was stored as brush.
        assertEquals(Map.of("brush", "ink"), wrapper.getUserProperties("app", "br", false));
        Bundle promo = new Bundle();
        wrapper.setConditionalUserProperty("app", "promo", promo);
        assertEquals(List.of(promo), wrapper.getConditionalUserProperties("app", "pro"));

        Bundle defaults = new Bundle();
        defaults.putString("mode", "kaleido");
        wrapper.setDefaultEventParameters(defaults);
        assertEquals("kaleido", wrapper.retrieveDefaultEventParameters(new Bundle()).getString("mode"));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Before any setCurrentScreen call, no screen name is known.
        assertNull(wrapper.getCurrentScreenName());
        wrapper.setCurrentScreen(activity, "Canvas", "PaintScreen");
        assertEquals("Canvas", wrapper.getCurrentScreenName());
        assertEquals("PaintScreen", wrapper.getCurrentScreenClass());
    }
}
