// Stand-in for the ads SDK's signal request, which carries its timing bundle.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public class de0 {
    public Bundle y = new Bundle();
}
