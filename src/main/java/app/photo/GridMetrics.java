/*
 * Computes grid item sizes and keeps them in mutable static fields shared by every caller.
 * computeSizeFromScreen and computeSizeWithSpacing write itemSize, which computeSize then reads
 * and copies into cachedSize.
 */
package app.photo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class GridMetrics {
	
    public static int computeSize(Activity context){
		int checkSize = (int) ((useFixedSize) ? itemSize :  itemSize*sizeScale);
		cachedSize = checkSize;
		return checkSize;
    }

	public static int computeSizeFromScreen(Activity context){
		int indent =  (int) (DisplayUtils.getScaledDensity(context) * 4);
		
		// With a 1080 px screen, scaled density 3 and four columns, indent = 12 and (1080 - 5 *
		// 12) / 4 = 255, leaving a gap before, between and after the columns.
		int checkSize = (DisplayUtils.getScreenWidth(context) - (columnCount + 1)* indent)/ columnCount;
		return itemSize = checkSize;
	}
	
	public static int computeSizeWithSpacing(Activity context, int columns, int gridSpacing){
		itemSize = (DisplayUtils.getScreenWidth(context) - (columns + 1)* gridSpacing)/ columns;
		return itemSize;
	}
	
	/**
	 * Reads the FOLDER_NAME entry of the application's manifest meta-data; null comes back when
	 * the package lookup fails or the entry is absent.
	 */
	public static String getFolderName(Context context){
		try {
			return context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString("FOLDER_NAME");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static void setColumnCount(int n) {
		columnCount = n;
		
	}

	public static boolean LOG = false;

	public static int itemSize = 20;

	/**
	 * Copied from itemSize once at class load; it changes only when computeSize runs.
	 */
	public static int cachedSize = itemSize;

	public static int columnCount = 4;

	public static boolean useFixedSize = true;

	public static float sizeScale = 1.0f;

}
