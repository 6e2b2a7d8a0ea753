/*
 * Maps a query key to AdController.withQueryParameter applied to the Uri fixed at construction.
 */
package app.ads.signal;

import android.net.Uri;

import com.google.android.gms.internal.ads.sd3;

public final class UriAppender implements sd3 {
	public final Uri uri;

	public UriAppender(AdController adCompanion, final Uri uri) {
		this.uri = uri;
	}

    @Override
    public final Object a(Object queryKey) {
        return AdController.withQueryParameter(uri, (String) queryKey);
    }
}
