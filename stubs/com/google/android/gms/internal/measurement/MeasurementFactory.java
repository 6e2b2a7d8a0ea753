// Stand-in for the measurement SDK's service: sends nothing, keeps in memory what it is given.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import analytics.AnalyticsWrapper;

public class MeasurementFactory {
    private static volatile MeasurementFactory latest;

    private final String appId;
    private final String appName;
    private final Bundle options;
    private final String appInstanceId = UUID.randomUUID().toString();
    private final AnalyticsWrapper wrapper = new AnalyticsWrapper(this);
    private final List<Bundle> events = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private final Map<String, Bundle> conditionalUserProperties = new HashMap<>();
    private Bundle defaultEventParameters = new Bundle();
    private String screenName;
    private String screenClass;

    private MeasurementFactory(String appId, String appName, Bundle options) {
        this.appId = appId;
        this.appName = appName;
        this.options = options;
    }

    public static MeasurementFactory getInstance(Context context, String packageName, String appId, String appName, Bundle options) {
        return latest = new MeasurementFactory(appId, appName, options);
    }

    /** The service made last, with the options it was given. */
    public static MeasurementFactory latest() {
        return latest;
    }

    public Bundle getOptions() {
        return options;
    }

    /** Logged events: the parameters plus "origin" and "name". */
    public synchronized List<Bundle> getEvents() {
        return new ArrayList<>(events);
    }

    public AnalyticsWrapper getWrapper() {
        return wrapper;
    }

    public void beginSession(String packageName) {}

    public void endSession(String packageName) {}

    public synchronized void logEvent(String origin, String name, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("origin", origin);
        event.putString("name", name);
        events.add(event);
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public String getGmpAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getMaxUserProperties(String origin) {
        return 25;
    }

    public synchronized void setConditionalUserProperty(String origin, String name, Bundle property) {
        conditionalUserProperties.put(name, property);
    }

    /** The conditional properties whose name starts with the prefix (all when it is null). */
    public synchronized List getConditionalUserProperties(String origin, String prefix) {
        List<Bundle> found = new ArrayList<>();
        for (Map.Entry<String, Bundle> e : conditionalUserProperties.entrySet()) {
            if (prefix == null || e.getKey().startsWith(prefix)) found.add(e.getValue());
        }
        return found;
    }

    public synchronized void setUserProperty(String origin, String name, Object value, boolean internal) {
        userProperties.put(name, value);
    }

    /** The user properties whose name starts with the prefix (all when it is null). */
    public synchronized Map getUserProperties(String origin, String prefix, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> e : userProperties.entrySet()) {
            if (prefix == null || e.getKey().startsWith(prefix)) found.put(e.getKey(), e.getValue());
        }
        return found;
    }

    /** Sets the defaults to the bundle, or with retrieve adds the defaults to it and returns it. */
    public synchronized Bundle applyDefaultEventParameters(Bundle bundle, boolean retrieve) {
        if (!retrieve) {
            defaultEventParameters = bundle == null ? new Bundle() : new Bundle(bundle);
            return null;
        }
        Bundle out = bundle == null ? new Bundle() : bundle;
        out.putAll(defaultEventParameters);
        return out;
    }

    public synchronized void setCurrentScreen(Activity activity, String name, String screenClass) {
        this.screenName = name;
        this.screenClass = screenClass != null ? screenClass : activity.getClass().getSimpleName();
    }

    public synchronized String getCurrentScreenName() {
        return screenName;
    }

    public synchronized String getCurrentScreenClass() {
        return screenClass;
    }

    public void onActivityCreated(Bundle savedState) {}

    public void onActivitySaveInstanceState(Bundle outState) {}
}
