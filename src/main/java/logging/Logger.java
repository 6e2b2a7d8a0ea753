/*
 * Logs errors, each with its throwable, to the Android log under the tag Ads.
 */
package logging;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Ads";

    private Logger() {}

    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
