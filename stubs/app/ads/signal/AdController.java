// Stand-in for the ads SDK's ad controller: fetches and shows nothing.
package app.ads.signal;

import android.net.Uri;

public class AdController {
    /** The uri with the key added as a query parameter with an empty value. */
    public static Uri withQueryParameter(Uri uri, String key) {
        return uri.buildUpon().appendQueryParameter(key, "").build();
    }
}
