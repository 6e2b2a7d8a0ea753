// Stand-in for the ads SDK's timing keys.
package com.google.android.gms.internal.ads;

import java.util.Locale;

public enum vs1 {
    GET_SIGNALS_SDKCORE_START,
    GET_SIGNALS_SDKCORE_END;

    /** The bundle key. */
    public String a() {
        return name().toLowerCase(Locale.ROOT);
    }
}
