/*
 * Adapts a MeasurementFactory to a smaller analytics API. Apart from the static create method,
 * every method forwards to the one instance held in a final field, mostly with the same arguments.
 * setDefaultEventParameters and retrieveDefaultEventParameters share one delegate method and
 * differ only by the boolean they pass, and setUserProperty adds a fixed true flag. Instances come
 * either from the public constructor or from create, which obtains a factory from getInstance and
 * returns the wrapper that factory hands back.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementFactory;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to a measurement SDK instance.
 */
public class AnalyticsWrapper {
    /**
     * Set once in the constructor; a null passed there makes every later instance call throw
     * NullPointerException.
     */
    private final MeasurementFactory delegate;

    public AnalyticsWrapper(MeasurementFactory measurement) {
        delegate = measurement;
    }

    public static AnalyticsWrapper create(Context context,
                                          String packageName,
                                          String appId,
                                          String appName,
                                          Bundle bundle) {
        // All five arguments go to getInstance unchanged, and the result is whatever getWrapper
        // returns on that factory.
        return MeasurementFactory.getInstance(context, packageName, appId, appName, bundle).getWrapper();
    }

    public void beginSession(String packageName) {
        delegate.beginSession(packageName);
    }

    public void logEvent(String packageName, String eventName, Bundle bundle) {
        delegate.logEvent(packageName, eventName, bundle);
    }

    public void endSession(String packageName) {
        delegate.endSession(packageName);
    }

    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    public String getAppInstanceId() {
        return delegate.getAppInstanceId();
    }

    public String getGmpAppId() {
        return delegate.getGmpAppId();
    }

    public List getConditionalUserProperties(String packageName, String filter) {
        return delegate.getConditionalUserProperties(packageName, filter);
    }

    public String getCurrentScreenName() {
        return delegate.getCurrentScreenName();
    }

    public String getCurrentScreenClass() {
        return delegate.getCurrentScreenClass();
    }

    public String getAppName() {
        return delegate.getAppName();
    }

    public int getMaxUserProperties(String packageName) {
        return delegate.getMaxUserProperties(packageName);
    }

    public Map getUserProperties(String packageName, String filter, boolean includeInternal) {
        return delegate.getUserProperties(packageName, filter, includeInternal);
    }

    public void setConditionalUserProperty(String packageName, String filter, Bundle bundle) {
        delegate.setConditionalUserProperty(packageName, filter, bundle);
    }

    public void setDefaultEventParameters(Bundle bundle) {
        // Calls the same delegate method as retrieveDefaultEventParameters, told apart only by the
        // false flag; any bundle it returns is dropped here.
        delegate.applyDefaultEventParameters(bundle, false);
    }

    public Bundle retrieveDefaultEventParameters(Bundle bundle) {
        // Passes true and hands the delegate's bundle back as it is.
        return delegate.applyDefaultEventParameters(bundle, true);
    }

    public void onActivityCreated(Bundle bundle) {
        delegate.onActivityCreated(bundle);
    }

    public void onActivitySaveInstanceState(Bundle bundle) {
        delegate.onActivitySaveInstanceState(bundle);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        delegate.setCurrentScreen(activity, screenName, screenClass);
    }

    public void setUserProperty(String packageName, String filter, Object value) {
        // The fourth argument is fixed to true, so callers of this wrapper cannot choose another
        // value.
        delegate.setUserProperty(packageName, filter, value, true);
    }
}
