/*
 * Turns each spark mask raw resource into a static int constant, so code outside the generated R
 * class can refer to it.
 */
package app.res;

import com.daltalor.studio.kaleidoo.R;

public class MaskResIds {
	/**
	 * Each value is the raw resource id that R fixes at build time, and the number in a field's
	 * name matches the one in its resource's name.
	 */
	public static final int spark512 = R.raw.spark_mask_512;
	public static final int spark528 = R.raw.spark_mask_528;
	public static final int spark560 = R.raw.spark_mask_560;
	public static final int spark576 = R.raw.spark_mask_576;
	public static final int spark592 = R.raw.spark_mask_592;
	public static final int spark608 = R.raw.spark_mask_608;
	public static final int spark624 = R.raw.spark_mask_624;
	public static final int spark640 = R.raw.spark_mask_640;
	public static final int spark642 = R.raw.spark_mask_642;
	public static final int spark656 = R.raw.spark_mask_656;
	public static final int spark768 = R.raw.spark_mask_768;
	public static final int spark784 = R.raw.spark_mask_784;
}
