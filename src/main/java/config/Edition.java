package config;

import android.content.res.Resources;

import license.LicenseCheck;

/**
 * Which edition runs, and on what screen.
 */
public class Edition {
	/** How long the brush unlock window lasts: one day. */
	public static long unlockDuration = 24L * 3600000L;

	public static boolean isPro() {
		return LicenseCheck.isPaid();
	}

	public static boolean isLargeScreen() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
