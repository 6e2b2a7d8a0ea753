/*
 * Maps a JSONObject to its "nas" value via optString, which returns a default instead of throwing
 * when the key is missing.
 */
package app.ads.signal;

import com.google.android.gms.internal.ads.sd3;

import org.json.JSONObject;

public final class NasJsonMapper implements sd3 {
	@Override
	public final Object a(Object jsonObject) {
        return ((JSONObject) jsonObject).optString("nas");
    }
}
