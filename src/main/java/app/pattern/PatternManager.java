/*
 * Loads, scales, tints and caches the bitmaps a drawing brush needs: spark patterns, firework
 * brushes, tile textures, a glow image and tile assets read from the asset folder. Tables of
 * SparkStyle, FireworkStyle and BrushSettings map numeric ids to resources and drawing parameters,
 * and the find methods scan them linearly. Each builder or setter compares its arguments with the
 * current id, size or color fields and returns early on a match. Otherwise it recycles the
 * previous bitmap and makes a new one, so a bitmap handed out earlier can be recycled by a later
 * call. The constructor indexes the tile assets once, and release() recycles cached spark sources
 * and drops the context.
 */
package app.pattern;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;

import app.photo.BitmapTinter;
import app.res.ImageResIds;
import app.res.MaskResIds;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class PatternManager {
	
	/**
	 * Parameters of one spark pattern: the image resource decoded by loadTileBitmap, plus the
	 * density, count, radius and scale values returned by the getStyle methods.
	 */
	private class SparkStyle{
		public int id;
		public int imageResId,maskResId;
		public int density,count,radius;
		public float scale;
		public SparkStyle(int id, int imageResId, int maskResId, int density, int count, int radius, float scale) {
			super();
			this.id = id;
			this.imageResId = imageResId;
			this.maskResId = maskResId;
			this.density = density;
			this.count = count;
			this.radius = radius;
			this.scale = scale;
		}
	}
	
	/**
	 * One decoded source image per spark style id, kept so buildPattern can rescale it without
	 * decoding the resource again.
	 */
	private class CachedBitmap{
		public Bitmap bitmap;
		public int bitmapId;
		
		public CachedBitmap(Bitmap b,int id){
			this.bitmap=b;
			this.bitmapId=id;
		}
	}
	
	/**
	 * Ids are computed as 16*n+m, e.g. 16*40+2 = 642, and lookups match these values exactly. The
	 * last entry, id 785, reuses the spark592 resources with a different scale.
	 */
	SparkStyle[] sparkStyles=new SparkStyle[]{
			new SparkStyle(16*40+2,ImageResIds.spark642, MaskResIds.spark642,100,10,5,2.0f),
			new SparkStyle(16*40+0,ImageResIds.spark640, MaskResIds.spark640,100,10,5,1.2f),
			new SparkStyle(16*49+0,ImageResIds.spark784, MaskResIds.spark784,100,10,5,1.2f),
			new SparkStyle(16*38+0,ImageResIds.spark608, MaskResIds.spark608,100,10,5,2.5f),
			new SparkStyle(16*39+0,ImageResIds.spark624, MaskResIds.spark624,100,10,5,1.2f),
			new SparkStyle(16*41+0,ImageResIds.spark656, MaskResIds.spark656,100,10,4,1.2f),
			
			new SparkStyle(16*48+0,ImageResIds.spark768, MaskResIds.spark768,100,10,5,1.4f),
			new SparkStyle(16*32+0,ImageResIds.spark512, MaskResIds.spark512,100,10,5,1.5f),
			new SparkStyle(16*36+0,ImageResIds.spark576, MaskResIds.spark576,100,10,5,2.5f),
			new SparkStyle(16*33+0,ImageResIds.spark528, MaskResIds.spark528,100,10,5,1.8f),
			new SparkStyle(16*37+0,ImageResIds.spark592, MaskResIds.spark592,100,10,5,1.3f),
			new SparkStyle(16*35+0,ImageResIds.spark560, MaskResIds.spark560,100,10,5,2.5f),
			
			new SparkStyle(16*49+1,ImageResIds.spark592, MaskResIds.spark592,100,10,5,2.5f),
	};
	
	/**
	 * Gains one entry for each distinct style id first passed to loadTileBitmap; entries stay
	 * until release() clears the list.
	 */
	private ArrayList patternCache=new ArrayList(); //of CachedBitmap
	/**
	 * Together with patternSize and patternColor this is the key of the current pattern, which
	 * buildPattern compares to reuse or re-tint it.
	 */
	public int patternId;
	public int patternSize;
	public int patternColor;
	public Bitmap pattern;
	/**
	 * Size of the pattern whose tinted pixels are still in pixels; the color-only path of
	 * buildPattern reuses these.
	 */
	public int patternWidth,patternHeight;
	private String logTag="PatternManager";
	/**
	 * sparkStyle
	 */
	public Bitmap scaledSpark;
	public int sparkSize;
	
	public Bitmap fireworkBrush;
	public Bitmap fireworkPattern;
	
	public int fireworkStyleId=0;
	public int fireworkPatternColor=0; //current firework pattern color
	public FireworkStyle fireworkStyle=null;
	public boolean useFireworkPattern=false;
	
	public FireworkStyle[] fireworkStyles=new FireworkStyle[]{
			new FireworkStyle(1109,ImageResIds.firework1109, 0,180,100,0.5f,0.8f,90,1,true,false),
			new FireworkStyle(1110,ImageResIds.firework1110, 0,150,100,0.5f,0.8f,90,1,true,false),
			new FireworkStyle(1111,ImageResIds.firework1111, 0,200,100,0.5f,0.8f,20,1,true,false),
			new FireworkStyle(1112,ImageResIds.firework1112, 0,150,100,0.8f,0.8f,90,1,true,false),
			new FireworkStyle(1113,ImageResIds.firework1113, 0,150,100,0.5f,0.8f,40,1,true,false),
			new FireworkStyle(1114,ImageResIds.firework1114, 0,200,100,0.5f,0.8f,40,1,true,false),
			new FireworkStyle(1115,ImageResIds.firework1115, 0,200,130,0.8f,0.3f,30,1,true,false),
			new FireworkStyle(1116,ImageResIds.firework1116, 0,150,100,0.5f,0.8f,90,1,true,false),
			new FireworkStyle(1117,ImageResIds.firework1117, 0,200,100,0.5f,0.5f,20,1,true,false),
			new FireworkStyle(1118,ImageResIds.firework1118, 0,200,100,0.5f,0.8f,40,1,true,false),
			new FireworkStyle(1119,ImageResIds.firework1119, 0,200,100,0.8f,0.8f,30,1,true,false),
			new FireworkStyle(1120,ImageResIds.firework1120, 0,200,130,0.6f,0.3f,30,1,true,false),
			new FireworkStyle(1121,ImageResIds.firework1121, 0,180,130,1.0f,0.3f,20,1,true,false),
			new FireworkStyle(1122,ImageResIds.firework1122, 0,180,130,0.8f,0.3f,30,1,true,false),
	};
	
	public int tileStyleId=0;
	public BrushSettings tileStyle=null;
	public Bitmap tileTexture=null;
	public Bitmap tileOverlay=null;
	
	/**
	 * Tile styles; setTileStyle loads the textureResId and overlayResId of the matching entry as
	 * alpha masks.
	 */
	public BrushSettings[] tileStyles=new BrushSettings[]{
			new BrushSettings(1030,ImageResIds.tileTexture1030, ImageResIds.tileOverlay1030,0,110,30,0.5f,0.8f,0,1,true,false),
			new BrushSettings(1029,ImageResIds.tileTexture1029, ImageResIds.tileOverlay1029,0,100,30,0.5f,0.5f,0,2,true,false),

			new BrushSettings(1025,ImageResIds.tileTexture1025, ImageResIds.tileOverlay1025,0,100,50,0.5f,0.8f,40,1,true,false),
			new BrushSettings(1026,ImageResIds.tileTexture1026, ImageResIds.tileOverlay1026,0,100,40,0.4f,0.8f,180,1,true,false),
			new BrushSettings(1027,ImageResIds.tileTexture1027, ImageResIds.tileOverlay1027,0,100,40,0.5f,0.2f,360,1,true,false),
			new BrushSettings(1028,ImageResIds.tileTexture1028, ImageResIds.tileOverlay1028,0,120,60,0.5f,0.8f,0,1,true,false),
			
	};
	
	/**
	 * Scratch ARGB buffer shared by buildPattern and tintPixels. After a build it holds the
	 * current pattern's pixels, which a later color change re-tints in place.
	 */
	public int[] pixels=new int[100*100];
	
	/**
	 * Filled once by loadTileList; each entry pairs a tile id with an asset path without
	 * extension, e.g. 2007 with "tile/tile_0007".
	 */
	private ArrayList tileEntries=new ArrayList();
	private class TileEntry{
		public int tileId;
		public String tilePath;
		public TileEntry(int id, String name){
			this.tileId=id;
			this.tilePath=name;
		}
	}
	/**
	 * Single-entry cache for loadTileAsset, keyed by cachedTileId.
	 */
	private Bitmap cachedTile=null;
	private int cachedTileId=0;
	
	public Bitmap glowBase=null;
	public Bitmap glowBitmap=null;
	public int glowColor=0;
	
	private Context context;
	private static String tileDir="tile";
	private static String tilePrefix="tile_";
	private static String fileExtension=".djs";
	
	public PatternManager(Context c){
		this.context=c;
		loadTileList();
	}
	
	/**
	 * Replaces the RGB of every non-transparent pixel with the target color while keeping its
	 * alpha, so soft edges keep their coverage and fully transparent pixels stay as they are. Only
	 * alpha is read, so re-tinting an already tinted buffer gives the same result as tinting the
	 * original pixels.
	 */
	private void tintPixels(int targetColor, int width, int height){
		int offset=0;
		int tr=Color.red(targetColor);
		int tg=Color.green(targetColor);
		int tb=Color.blue(targetColor);
		
		for(int y=0;y<height;y++){
			for(int x=0;x<width;x++){
				int a=Color.alpha(pixels[offset]);
				if(a!=0)
					pixels[offset]=Color.argb(a, tr, tg, tb);
				offset++;
			}
		}
	}
	
	/**
	 * Linear search that logs and returns null for an unknown id. The getStyle methods read fields
	 * from the result, so callers must pass an id present in sparkStyles.
	 */
	private SparkStyle findSparkStyle(int id){
		for(int i=0;i<sparkStyles.length;i++){
			SparkStyle s=sparkStyles[i];
			if(s.id==id) return s;
		}
		Log.e(logTag,"style not found "+id);
		return null;
	}
	
	/**
	 * get the radius of style
	 */
	public int getStyleRadius(int styleId, int size){
		SparkStyle s=findSparkStyle(styleId);
		return s.radius;
	}
	
	
	public float getStyleScale(int styleId){
		SparkStyle s=findSparkStyle(styleId);
		return s.scale;
	}
	
	/**
	 * Linear search; returns null for an unknown id, which setFireworkBrush checks before using
	 * the result.
	 */
	public FireworkStyle findFireworkStyle(int id){
		for(int i=0;i<fireworkStyles.length;i++){
			FireworkStyle s=fireworkStyles[i];
			if(s.id==id) return s;
		}
		return null;
	}
	
	/**
	 * Linear search; returns null for an unknown id, in which case setTileStyle changes nothing.
	 */
	public BrushSettings findTileStyle(int id){
		for(int i=0;i<tileStyles.length;i++){
			BrushSettings s=tileStyles[i];
			if(s.id==id) return s;
		}
		return null;
	}
	
	public int getStyleDensity(int styleId){
		SparkStyle s=findSparkStyle(styleId);
		return s.density;
	}
	
	/**
	 * get the count value of a spark style
	 */
	public int getStyleCount(int styleId){
		SparkStyle s=findSparkStyle(styleId);
		return s.count;
	}
	
	/**
	 * Returns the source image of a spark style. It decodes imageResId on the first request for an
	 * id, and decodes it again if the cached bitmap is null or has been recycled.
	 */
	private Bitmap loadTileBitmap(int styleId){
		int count=patternCache.size();
		int i=0;
		CachedBitmap cb=null;
		boolean found=false;
		for(i=0;i<count;i++){
			cb=(CachedBitmap)patternCache.get(i);
			if(cb.bitmapId==styleId){
				found=true;
				break;
			}
		}
		if(!found){
			Bitmap bitmap=BitmapTinter.loadResourceBitmap(context.getResources(),
					findSparkStyle(styleId).imageResId);
			CachedBitmap c=new CachedBitmap(bitmap,styleId);
			patternCache.add(c);
			return bitmap;
		}
		else{
			if(cb.bitmap==null ||(cb.bitmap!=null && cb.bitmap.isRecycled())){
				cb.bitmap=BitmapTinter.loadResourceBitmap(context.getResources(),
						findSparkStyle(styleId).imageResId);
			}
		}
		return cb.bitmap;
	}
	
	/**
	 * An exact match of style, size and color returns the cached pattern. The same style and size
	 * with a new color re-tints the pixels buffer. Anything else rescales the source image to
	 * targetSize wide, copies its pixels into the buffer and tints them.
	 */
	public Bitmap buildPattern(int styleId, int targetSize, int targetColor){
		if (styleId==patternId && targetSize==patternSize && targetColor==patternColor) {
			return pattern;
		}
		// The old pattern is recycled before rebuilding, so callers must not keep drawing with a
		// bitmap returned by an earlier call.
		if(pattern!=null && !pattern.isRecycled()){
			pattern.recycle();
			pattern=null;
		}
		if (styleId==patternId && targetSize==patternSize) {
			tintPixels(targetColor,patternWidth,patternHeight);
			Bitmap target=Bitmap.createBitmap(pixels, patternWidth, patternHeight, Bitmap.Config.ARGB_8888);
			patternColor=targetColor;
			pattern=target;
			return target;
		}
		
		if (styleId==patternId && targetSize==patternSize) {
			Log.e(logTag,"unknow pattern");
			return null;
		}
		Bitmap srcBitmap=loadTileBitmap(styleId);
		patternWidth=targetSize;
		// Integer arithmetic keeps the aspect ratio: a 100x200 source at targetSize 50 gives
		// 50*200/100 = 100, so 5000 pixels fit the initial 10000-entry buffer.
		patternHeight=(targetSize * srcBitmap.getHeight()/ srcBitmap.getWidth());

		Bitmap tmpBitmap = Bitmap.createScaledBitmap(srcBitmap,
				patternWidth,patternHeight, true);

		// The shared pixels buffer starts at 100*100 entries and grows for a larger pattern.
		if(pixels.length<patternWidth*patternHeight){
			pixels=new int[patternWidth*patternHeight];
		}
		tmpBitmap.getPixels(pixels, 0, patternWidth, 0, 0, patternWidth,patternHeight);
		tintPixels(targetColor,patternWidth,patternHeight);
		Bitmap target=Bitmap.createBitmap(pixels, patternWidth, patternHeight, Bitmap.Config.ARGB_8888);
		patternColor=targetColor;
		pattern=target;
		patternId=styleId;
		patternSize=targetSize;
		// createScaledBitmap may return the source itself when the size already matches; recycling
		// it then would destroy the cached source in patternCache.
		if(tmpBitmap!=srcBitmap){
			tmpBitmap.recycle();
		}
		// A size wider than the source only logs; the upscaled pattern is still returned.
		if(targetSize>srcBitmap.getWidth()){ 
			Log.e(logTag,"too big size");
		}
		return pattern;
	}

	
	/**
	 * release cached bitmaps and references
	 */
	public void release(){
		// Cached spark sources are recycled, but pattern and the other public bitmaps are only
		// dereferenced here, so a caller may still hold and draw them.
		context=null;
		pixels=null;
		Iterator i=patternCache.iterator();
		while(i.hasNext()){
			CachedBitmap cb=(CachedBitmap)i.next();
			if(cb.bitmap!=null && !cb.bitmap.isRecycled()){
				cb.bitmap.recycle();
				cb.bitmap=null;
			}
		}
		patternCache.clear();
		patternCache=null;
		sparkStyles=null;
		pattern=null;
		tileStyle=null;
		tileTexture=null;
		tileOverlay=null;
		fireworkPattern=null;
		fireworkStyle=null;
		glowBase=null;
		glowBitmap=null;
		context=null;
		tileEntries=null;
		cachedTile=null;
		scaledSpark=null;
	}
	
	/**
	 * Caches one scaled square copy, keyed by size; a different size decodes the resource again.
	 * It returns null if decoding or scaling throws, including an Error such as OutOfMemoryError.
	 */
	public Bitmap getScaledSpark(int size){
		if(scaledSpark!=null && !scaledSpark.isRecycled() && size==sparkSize) return scaledSpark;
		try{
			TypedValue value=new TypedValue();
			try (InputStream inputStream = context.getResources().openRawResource(
					ImageResIds.spark, value)) {
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				scaledSpark=Bitmap.createScaledBitmap(bitmap, size, size, true);
				sparkSize=size;
				return scaledSpark;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		catch(Error e){
			e.printStackTrace();	
		}
		return null;
	}
	
	public void setGlow(int color){
		// The base glow image is loaded once and reused for every glow color. glowColor starts at
		// 0, so setGlow(0) on a fresh manager returns before any glowBitmap is made.
		if(glowBase==null){
			glowBase=loadFireworkPattern(ImageResIds.glow);
		}
		if(glowColor==color) return;
		if(glowBitmap!=null && !glowBitmap.isRecycled()){
			glowBitmap.recycle();
			glowBitmap=null;
		}
		
		// glowColor is updated even when the tint returns null, so a repeated call with the same
		// color returns early and leaves glowBitmap null.
		Bitmap b=BitmapTinter.applyRedTint(glowBase, color);
		glowColor=color;
		glowBitmap=b;
		if(b==null){
			Log.e(logTag,"null yingguang pattern");
		}
	}
	
	/**
	 * Decodes a raw resource at full color. Exceptions and Errors are caught and null is returned,
	 * so callers see a failure only as a null result.
	 */
	public Bitmap loadFireworkPattern(int resId){
		try{
			TypedValue value=new TypedValue();
			try (InputStream inputStream = context.getResources().openRawResource(
					resId, value)) {
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				Log.i(logTag, "fw pattern:"+bitmap.getWidth()+" x "+bitmap.getHeight());
				return bitmap;
			}
		}
		catch(Exception e){
			System.gc();
			e.printStackTrace();
		}
		catch(Error e){
			e.printStackTrace();	
		}
		return null;
	}
	
	/**
	 * extractAlpha keeps only the alpha channel, so the caller supplies the color when it draws
	 * with this mask.
	 */
	public Bitmap loadAlphaMask(int resId){
		try{
			TypedValue value=new TypedValue();
			try (InputStream inputStream = context.getResources().openRawResource(
					resId, value)) {
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				bitmap = bitmap.extractAlpha();
				return bitmap;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		catch(Error e){
			e.printStackTrace();
		}
		return null;
	}
	
	public void setFireworkBrush(int styleId, int tintColor, boolean useFWPat){
		// With the pattern in use, the brush is kept only if style, mode and pattern color all
		// match. Without it, the pattern color is ignored.
		if(useFWPat==true && fireworkStyleId==styleId && 
				useFWPat==useFireworkPattern &&
				fireworkPatternColor==tintColor){
			return;
		}
		
		if(useFWPat==false && fireworkStyleId==styleId && 
				useFWPat==useFireworkPattern){
			return;
		}
		
		// Both bitmaps are recycled before the style lookup. An unknown styleId therefore leaves
		// both null and clears fireworkStyleId, so the next valid style loads again.
		if(fireworkPattern!=null && !fireworkPattern.isRecycled()){
			fireworkPattern.recycle();
			fireworkPattern=null;
		}
		if(fireworkBrush!=null && !fireworkBrush.isRecycled()){
			fireworkBrush.recycle();
			fireworkBrush=null;
		}
		FireworkStyle style;
		style=findFireworkStyle(styleId);
		//style can be null
		if(style!=null){
			fireworkStyleId=styleId;
			fireworkStyle=style;
			useFireworkPattern=useFWPat;
			int resId=style.resId;
			// In pattern mode the brush is the full-color image that setFireworkPattern hue-tints,
			// and that call must come after fireworkBrush is assigned. Otherwise the brush is an
			// alpha-only mask.
			if(useFWPat==true){
				fireworkBrush=loadFireworkPattern(resId);
				setFireworkPattern(tintColor);
			}
			else
				fireworkBrush=loadAlphaMask(resId);
		}
		else{
			fireworkStyleId=0;
			Log.e(logTag, "invalid firework brush style");
		}
	}
	
	/**
	 * An unknown id leaves the current tile style, texture and overlay unchanged; a known one
	 * replaces both bitmaps by decoding alpha masks.
	 */
	public void setTileStyle(int styleId){
		if(tileStyleId==styleId) return;
		BrushSettings s=findTileStyle(styleId);
		if(s!=null) {
			tileStyleId=styleId;
			tileStyle=s;
			
			tileTexture=loadAlphaMask(s.textureResId);
			tileOverlay=loadAlphaMask(s.overlayResId);
		}
	}
	
	/**
	 * Re-tints the current fireworkBrush, so setFireworkBrush must have loaded it first.
	 * fireworkPatternColor ends as color even when the tint returns null.
	 */
	public void setFireworkPattern(int color){
		if(fireworkPattern!=null && !fireworkPattern.isRecycled()){
			fireworkPattern.recycle();
			fireworkPattern=null;
			fireworkPatternColor=0;
		}
		Bitmap pattern=BitmapTinter.applyHueTint(fireworkBrush,color);
		fireworkPatternColor=color;
		fireworkPattern=pattern;
		if(pattern==null){
			Log.e(logTag,"null firework patter");
		}
	}
	
	/**
	 * Example: "tile_0007.djs" becomes "0007", then 7, then 2007. A remainder that isn't an
	 * integer throws NumberFormatException, which ends the scan in loadTileList.
	 */
	private int parseTileId(String fullName){
		fullName=fullName.replace(tilePrefix, "");
		fullName=fullName.replace(fileExtension, "");
		int id=Integer.parseInt(fullName);
		id+=2000;
		return id;
	}
	
	/**
	 * Inverse of parseTileId for ids 2000 to 3000 inclusive: 2007 gives "tile_0007" and 3000 gives
	 * "tile_1000". Ids outside that range log and return null.
	 */
	private String tileFileName(int tileId){
		if(tileId<2000 || tileId >3000){
			Log.e(logTag,"invalid tile texture style"+tileId);
			return null;
		}
		tileId-=2000;
		String name=tilePrefix+String.format("%04d", tileId);
		return name;
	}
	
	/**
	 * Returns null when the id is out of range, no entry matches, the tile list is empty or
	 * decoding fails. Only a successful decode replaces the cached tile.
	 */
	public Bitmap loadTileAsset(int tileStyleId){
		String name=null;
		if(tileStyleId==cachedTileId && cachedTile!=null &&!cachedTile.isRecycled())
			return cachedTile;
		boolean found=false;
		Iterator i=tileEntries.iterator();
		while(i.hasNext()){
			TileEntry e=(TileEntry)i.next();
			name=tileFileName(tileStyleId);
			if(name==null) return null;
			// A substring match, so "tile_0007" finds the stored path "tile/tile_0007", which then
			// becomes the asset name.
			if(e.tilePath.contains(name)){
				name=e.tilePath;
				found=true;
				break;
			}
		}
		if(!found) return null;
		
		name+=fileExtension;
		
		Bitmap bitmap=null;
		AssetManager manager = context.getAssets();
		try {
			// The name now has its extension back, e.g. "tile/tile_0007.djs".
			InputStream in = manager.open(name);
			Bitmap decoded = BitmapFactory.decodeStream(in);
			in.close();
			cachedTile=decoded;
			cachedTileId=tileStyleId;
			bitmap=decoded;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap; 
	}
	
	/**
	 * Each file in the tile directory whose name contains the extension is stored under a path
	 * rebuilt from its parsed id. A name such as "tile_7.djs" is therefore stored as
	 * "tile/tile_0007", the padded form tileFileName produces.
	 */
	protected void loadTileList(){
		AssetManager manager = context.getAssets();
		try{
			String[] files=manager.list(tileDir);
			if(files.length==0){
				return;
			}
			for(int i=0;i<files.length;i++){
				String name=files[i];
				if(name.contains(fileExtension)){
					int tileId=parseTileId(name);
					name=tileDir+"/"+tileFileName(tileId);
					TileEntry entry=new TileEntry(tileId,name);
					tileEntries.add(entry);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
