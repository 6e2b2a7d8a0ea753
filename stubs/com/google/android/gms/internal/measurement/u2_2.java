// Stand-in for the measurement SDK's entry point: the same service as MeasurementFactory.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import analytics.AnalyticsWrapper;

public final class u2_2 {
    private final MeasurementFactory service;

    private u2_2(MeasurementFactory service) {
        this.service = service;
    }

    public static u2_2 s(Context context, String packageName, String appId, String appName, Bundle options) {
        return new u2_2(MeasurementFactory.getInstance(context, packageName, appId, appName, options));
    }

    public AnalyticsWrapper p() {
        return service.getWrapper();
    }
}
