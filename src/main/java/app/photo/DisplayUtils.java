/*
 * Reads display measurements: the scaled density comes from the activity's default display, and
 * the screen size in pixels comes from the application context's resources.
 */
package app.photo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public abstract class DisplayUtils {
	 
	
	/**
	 * Scaled density combines screen density with the user's font scale; GridMetrics multiplies it
	 * into its grid spacing.
	 */
	public static float getScaledDensity(Activity activity) {
		 DisplayMetrics metrics = new DisplayMetrics();
		 Display display = activity.getWindowManager().getDefaultDisplay();
		 display.getMetrics(metrics);
		 return metrics.scaledDensity;
	}
	
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	}
	public static int getScreenWidth(Context context) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}
}
