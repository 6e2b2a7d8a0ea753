/*
 * Casts the input to Exception, passes it to Logger.e with an empty string, and returns null.
 */
package app.ads.signal;

import com.google.android.gms.internal.ads.sd3;

import logging.Logger;

public final class ErrorLogMapper implements sd3 {
	@Override
	public final Object a(Object exception) {
		Logger.e("", (Exception) exception);
        return null;
    }
}
