// Stand-in for the ads SDK's flag definitions.
package com.google.android.gms.internal.ads;

public final class mv {
    /** Whether signal start/end times are recorded. */
    public static final mv S1 = new mv(Boolean.FALSE);

    public final Object defaultValue;

    private mv(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
