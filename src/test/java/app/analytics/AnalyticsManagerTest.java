/*
 * Checks that AnalyticsManager keeps a single instance, builds one measurement service from the
 * first options it gets, and subscribes once to EventSubscriber events. A stub EventBus records
 * each subscribed type and delivers nothing. The static instance field is cleared by reflection
 * after the test so that later tests start fresh.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.AppOptions;
import config.EventSubscriber;
import events.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private final List<Class<?>> subscribed = new ArrayList<>();
    /**
     * Only subscribe is overridden; it records the type so the test can count subscriptions.
     */
    private final EventBus bus = new EventBus() {
        @Override
        public <T> void subscribe(Class<T> type, Executor executor, Consumer<? super T> handler) {
            subscribed.add(type);
        }
    };

    @After
    public void forgetInstance() throws Exception {
        Field instance = AnalyticsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void oneInstanceAndOptionsHonoured() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Analytics first = AnalyticsManager.getInstance(new AppOptions(true, false), context, bus);
        MeasurementFactory service = MeasurementFactory.latest();
        // A second call with other options returns the same object and creates no new service.
        assertSame(first, AnalyticsManager.getInstance(new AppOptions(false, true), context, bus));
        assertSame(service, MeasurementFactory.latest());
        assertSame(service.getWrapper(), ((AnalyticsManager) first).service);
        Bundle options = service.getOptions();
        // Options (true, false) put dataCollectionDefaultEnabled into the service options with the
        // value false, whereas the options (false, true) used further down give none.
        assertTrue(options.containsKey("dataCollectionDefaultEnabled"));
        assertFalse(options.getBoolean("dataCollectionDefaultEnabled"));
        assertEquals(List.of(EventSubscriber.class), subscribed);

        // Once the static instance is cleared, the next call builds a new service, yet subscribed
        // still holds a single type.
        forgetInstance();
        AnalyticsManager.getInstance(new AppOptions(false, true), context, bus);
        assertTrue(MeasurementFactory.latest().getOptions().isEmpty());
        assertEquals(1, subscribed.size());
    }
}
