/*
 * Holds raw resource ids as static constants named by group and number, so other code refers to
 * them through one class grouped by kind. Four groups carry numbers (spark, firework, tile
 * texture, tile overlay), and two ids stand alone.
 */
package app.res;

import com.daltalor.studio.kaleidoo.R;

public class ImageResIds {
	/**
	 * Spark ids numbered 512 to 784; by BrushAdapter.tierOf each of these numbers falls in tier 3
	 * (512 to 1023).
	 */
	public static final int spark512 = R.raw.spark_512;
	public static final int spark528 = R.raw.spark_528;
	public static final int spark560 = R.raw.spark_560;
	public static final int spark576 = R.raw.spark_576;
	public static final int spark592 = R.raw.spark_592;
	public static final int spark608 = R.raw.spark_608;
	public static final int spark624 = R.raw.spark_624;
	public static final int spark640 = R.raw.spark_640;
	public static final int spark642 = R.raw.spark_642;
	public static final int spark656 = R.raw.spark_656;
	public static final int spark768 = R.raw.spark_768;
	public static final int spark784 = R.raw.spark_784;
	/**
	 * Firework ids numbered 1109 to 1122 without gaps, fourteen in all; tierOf puts these numbers
	 * in tier 4.
	 */
	public static final int firework1109 = R.raw.firework_1109;
	public static final int firework1110 = R.raw.firework_1110;
	public static final int firework1111 = R.raw.firework_1111;
	public static final int firework1112 = R.raw.firework_1112;
	public static final int firework1113 = R.raw.firework_1113;
	public static final int firework1114 = R.raw.firework_1114;
	public static final int firework1115 = R.raw.firework_1115;
	public static final int firework1116 = R.raw.firework_1116;
	public static final int firework1117 = R.raw.firework_1117;
	public static final int firework1118 = R.raw.firework_1118;
	public static final int firework1119 = R.raw.firework_1119;
	public static final int firework1120 = R.raw.firework_1120;
	public static final int firework1121 = R.raw.firework_1121;
	public static final int firework1122 = R.raw.firework_1122;
	/**
	 * Tile resources come in pairs, one texture and one overlay for each number from 1025 to 1030.
	 */
	public static final int tileTexture1025 = R.raw.tile_texture_1025;
	public static final int tileOverlay1025 = R.raw.tile_overlay_1025;
	public static final int tileTexture1026 = R.raw.tile_texture_1026;
	public static final int tileOverlay1026 = R.raw.tile_overlay_1026;
	public static final int tileTexture1027 = R.raw.tile_texture_1027;
	public static final int tileOverlay1027 = R.raw.tile_overlay_1027;
	public static final int tileTexture1028 = R.raw.tile_texture_1028;
	public static final int tileOverlay1028 = R.raw.tile_overlay_1028;
	public static final int tileTexture1029 = R.raw.tile_texture_1029;
	public static final int tileOverlay1029 = R.raw.tile_overlay_1029;
	public static final int tileTexture1030 = R.raw.tile_texture_1030;
	public static final int tileOverlay1030 = R.raw.tile_overlay_1030;
	/**
	 * Two ungrouped ids whose names carry no number, unlike every constant above.
	 */
	public static final int spark = R.raw.spark;
	public static final int glow = R.raw.glow;
}
