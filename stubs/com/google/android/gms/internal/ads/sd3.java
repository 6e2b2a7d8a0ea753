// Stand-in for the ads SDK's one-argument function interface.
package com.google.android.gms.internal.ads;

public interface sd3 {
    Object a(Object input);
}
