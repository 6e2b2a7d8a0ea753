package device;

import android.app.Activity;
import android.content.pm.PackageManager;

import config.Edition;

public class DeviceUtils {
	/** Large screens keep their status bar instead of going full screen. */
	public static boolean keepsStatusBar(Activity activity) {
		return Edition.isLargeScreen();
	}

	/** The movie's play control is driven by taps, so it needs a touch screen. */
	public static boolean isPlayEnabled(Activity activity) {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}
}
