/*
 * Paint screen of a kaleidoscope drawing app, built on PaintorActivity. It loads a pro or lite
 * layout, sizes the ad bar, and offers a brush picker that is a horizontal scroll row on large
 * screens and a grid panel otherwise. A separate grid sets the kaleidoscope mode, which is written
 * to paintEngine.brushStyle. Toolbar taps and menu items route to base-class actions, while the
 * eraser and kaleido panel are handled here, and the brush and kaleido panels are shown one at a
 * time. Brush settings live in inherited fields that are saved to preferences and pushed back into
 * paintEngine on restore. A ShakeDetector clears the canvas when shake-to-clear is enabled.
 */
package com.daltalor.studio.paintor;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import app.photo.GridMetrics;
import app.photo.ImageUtils;
import app.photo.ShakeDetector;

import settings.Settings;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintorcore.paintor.PaintorActivity;

import ads.AdManager;

import config.Edition;

import kaleido.KaleidoAdapter;

import adapters.BrushAdapter;
import adapters.MenuAdapter;

public class KaleidooPaintor extends PaintorActivity {
	
  private TableRow brushRow;
  private BrushAdapter brushAdapter;
  private GridView brushGrid;
  private FrameLayout kaleidoPanel;
  protected FrameLayout bottomToolbar;
  protected FrameLayout topToolbar;
  private FrameLayout brushGridPanel;
  private KaleidoAdapter kaleidoAdapter;
  private GridView kaleidoGrid;
  private HorizontalScrollView brushScrollPanel;
  private boolean shakeToClear = false;
  private ShakeDetector shakeDetector = new ShakeDetector();
  /**
   * Holds the brush style in use before the eraser is picked in selectBrush.
   */
  private int savedBrushStyle = 642;
  private float panelDp = 70;
  /**
   * Must stay equal to the case 136 in onOptionsItemSelected, or the toggle stops working.
   */
  private final int shakeToClearItemId;
  private long minuteMillis;
  private long hourMillis;
  private long dayMillis;
  protected boolean firstRun;
  /**
   * The default of 37 matches the restorePreferences default and the kaleido_9 icon's mode.
   */
  private int kaleidoMode;
  
  public KaleidooPaintor() {
    shakeToClearItemId = 136;
    minuteMillis = 60000L;
    hourMillis = 3600000L;
    dayMillis = 3600000L * 24L;
    firstRun = true;
    kaleidoMode = 37;
  }

  @Override
  public void initLayout() {
	  // Whichever layout is loaded must contain every view id looked up later in this class.
	  if(Edition.isPro())
		  setContentView(R.layout.main_pro);	
	  else
		  setContentView(R.layout.kidoo_main_lite);

	  bottomToolbar = findViewById(R.id.paint_toolbar_bottom);
	  topToolbar = findViewById(R.id.paint_toolbar_top);
	  // Runs after setContentView because it looks up ad_bar in the loaded layout.
	  setupAdBar();
  }

  @Override
  public void initSettings() {
    this.settings = new Settings();
    
  }

  @Override
  public void initTools() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The detector is only initialised here; it starts in onResume, and only when shakeToClear is
    // on.
    this.shakeDetector.init(this);    
    ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {
      @Override
      public void onShake() {
    	  onShakeDetected();    	
      }
    };
    this.shakeDetector.setShakeListener(shakeListener);
    
    // Looked up for both screen sizes, since hideBrushScroll and handleOtherMessage use it
    // whatever the branch.
    brushScrollPanel = findViewById(R.id.brush_panel);
    
    if(Edition.isLargeScreen())
    	setupBrushRow();	
    else 
    	setupBrushGridPanel();    
  	// hideBrushGridPanel looks the container up again, so this works on large screens where
  	// setupBrushGridPanel never ran.
  	hideBrushGridPanel();
  	hideBrushScroll();  	
    setupKaleidoPanel();
    
    GridMetrics.useFixedSize = true;
  }

  private void clearTemporaryBrushState() {
  }

  private void checkBrushEducation() {
      isBrushEducated();
  }

  private boolean isBrushEducated() {
    SharedPreferences sp = getPreferences(MODE_PRIVATE);
    return sp.getBoolean("brush_panel_scrollable_educated", false);
  }

  private void markBrushPanelEducated() {
    SharedPreferences sp = getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("brush_panel_scrollable_educated", true);
    editor.apply();
  }

  /**
   * The eraser paints in the background color and keeps the previous style in savedBrushStyle; a
   * locked brush changes nothing, but the panel still closes.
   */
  private void selectBrush(int brushType, boolean locked) {
    // 112 is the eraser brush
    if (brushType == 112) {
      savedBrushStyle = this.brushStyle;
      this.paintEngine.setBrushType(brushType);
      this.paintEngine.setBrushColor(this.backgroundColor);
    } else {
    	// The tier check runs before the lock check, so picking a locked brush of tier 4 or higher
    	// still sets the educated flag.
    	if (brushAdapter.tierOf(brushType) >= 4) {
          markBrushPanelEducated();
        }
      if (!locked) {
        this.brushStyle = brushType;
        // Normal brushes always get spacing 6 and the stored color and size, so the eraser's
        // settings are replaced.
        this.paintEngine.setBrushSpacing(6);
        this.paintEngine.setBrushType(this.brushStyle);
        this.paintEngine.setBrushColor(this.brushColor);
        this.paintEngine.setBrushSize(this.brushSize);
      }
    }
    hideBrushPanel();
  }

  private void showBrushScroll() {
    brushScrollPanel.setVisibility(View.VISIBLE);
  }

  private void hideBrushScroll() {
    brushScrollPanel.setVisibility(View.GONE);
  }
  
  @Override
  public void onDestroy() {
    // Views and the adapter are dropped, and the detector is released once and nulled.
    this.adContainer = null;
    this.toolsLayout = null;
    this.movieLayout = null;
    this.paintLayout = null;
    this.brushGridPanel = null;
    this.brushGrid = null;
    this.brushAdapter = null;
    this.bottomToolbar = null;
    this.topToolbar = null;
    if (this.shakeDetector != null) {
      this.shakeDetector.release();
      this.shakeDetector = null;
    }
    System.gc();
    
    super.onDestroy();
  }
  
  @Override
  protected void initViews() {
    this.toolsLayout = findViewById(R.id.scroll_paint_menu_bar_container);
    this.menuRow = findViewById(R.id.menu_icon_grid);
    this.menuAdapter =  new MenuAdapter(this);
    int itemCount = this.menuAdapter.getCount();
    for (int i = 0; i < itemCount; i++) {
        	View thumb = getView(i, null, null);
        	// Each thumb carries its adapter item as tag, which onClickToolbar later parses as the
        	// tool id.
        	thumb.setTag(menuAdapter.getItem(i));
        	menuRow.addView(thumb);
      }
  }

  @Override
  public void confirmClear() {
    hideKaleidoPanel();
    showBrushPanel();
  }

  public void onClickToolbar(View view) {
    // Taps are ignored while a save is running.
    if (this.isSaving()) {
      return;
    }
    // The tag must be a numeric String; otherwise the cast or parseInt throws.
    int id = Integer.parseInt((String) view.getTag());
    
    // Eraser and kaleido toggle return early and leave the kaleido panel as it is; every other id
    // closes it first, even ids the switch does not handle.
    if(id == 218) {
    	applyEraser();
    	return;
    }
    else if (id == 213) {
    	toggleKaleidoPanel();    	
    	return;
    }
    else{
    	hideKaleidoPanel();
    }  
    
    switch (id) {
      case 208:
        confirmNewPainting();
        break;
      case 211:
        onBrushMenu();	
        break;
      case 212:
        setBrushMode();
        break;
      case 214:
        openMovie();
        break;
      case 216:
        onUndoMenu();
        break;
      case 215:
        redo();
        break;
      case 217:
        setPreviewMode(true);
        break;
      case 209:
        onSaveMenu();
        break;
      case 210:
        saveRecovery();
        break;
      } 
  }

  @Override
  protected void onToolbarIcon(int iconId) {
    // Same split as onClickToolbar, keyed by drawable id: only the eraser and kaleido icons skip
    // the base handler.
    if (iconId == R.drawable.btn_eraser) {
      applyEraser();
      return;
    }
    if (iconId == R.drawable.btn_kaleido) {
      toggleKaleidoPanel();
    } else {
      hideKaleidoPanel();
      super.onToolbarIcon(iconId);
    }
  }
  
  public void onClickCloseButton(View view){
    super.showExitDialog();
  }
  
  protected void toggleKaleidoPanel() {
      if (kaleidoPanel.getVisibility() == View.VISIBLE)
        hideKaleidoPanel();
      else
          showKaleidoPanel();
  }
  
  protected void showKaleidoPanel() {
      // The brush panel is hidden first so the two panels never show together.
      hideBrushPanel();
      kaleidoPanel.setVisibility(View.VISIBLE);
  }
  
  private void setKaleidoMode(int iconId) { 	
      // An icon id not in the switch keeps the current mode.
      int mode = this.kaleidoMode;
      switch (iconId) {    	
      	case R.drawable.kaleido_horiz:
      		mode = 2;
      		break;
      	case R.drawable.kaleido_verti:
      		mode = 3;
      		break;
      	case R.drawable.kaleido_4:
      		mode = 32;
      		break;
      	case R.drawable.kaleido_5:
      		mode = 33;
      		break;
      	case R.drawable.kaleido_6:
      		mode = 34;
      		break;
      	case R.drawable.kaleido_fan_5:
      		mode = 17;
      		break;
      	case R.drawable.kaleido_fan_6:
      		mode = 18;
      		break;
      	case R.drawable.kaleido_fan_8:
      		mode = 19;
      		break;
      	case R.drawable.kaleido_8:
      		mode = 36;
      		break;
      	case R.drawable.kaleido_9:
      		mode = 37;
      		break;
      }      	
      this.kaleidoMode = mode;
      // The mode goes to the engine's brushStyle field, which is separate from this activity's
      // brushStyle brush type; the panel then closes.
      this.paintEngine.brushStyle = this.kaleidoMode;
      kaleidoPanel.setVisibility(View.GONE);
      
  }
  
  private void onShakeDetected() {
	  // A shake that arrives before the engine exists is ignored.
	  if (this.paintEngine == null) {
      return;
    }
	  // A new painting reloads the saved background before clearing, while an existing one keeps
	  // its background and is only cleared.
	  if (this.isNewPainting) {
      this.backgroundColor = this.settings.getSavedBackground();
      this.paintView.reset();
      this.mode = MODE_PAINT;
      this.paintEngine.setBackgroundColor(this.backgroundColor);
      isFreeVersion();
      this.paintEngine.clear();
    } else {
    	this.paintEngine.clear();
      isFreeVersion();
      this.paintView.reset();
      this.mode = MODE_PAINT;
    }
    // Redraws once after either branch so the cleared canvas shows.
    this.paintView.redraw(null, false);
  }
  
  @Override
  public void onClick(View view) {
    // Only brush row thumbs use this id; their Integer tag is the brush type set in setupBrushRow
    // or refreshBrushGrid.
    if (view.getId() == R.id.brush_icon_frame) {
      int brushType = ((Integer) view.getTag()).intValue();
      selectBrush(brushType, this.brushAdapter.isLockedBrush(brushType));
      return;
    }
    super.onClick(view);
  }


  private void setupBrushGridPanel() {	  
      brushGridPanel = findViewById(R.id.brush_grid_panel_container);
	  brushGrid = findViewById(R.id.brush_grid_panel);
	  brushAdapter = new BrushAdapter(this);
	  // Unlocks are applied before the adapter is attached, so the grid first shows the current
	  // unlock state.
	  updateBrushesIfUnlocked();
	  brushGrid.setAdapter(brushAdapter);
	
	  brushGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView parent, View view, int position, long id) {
	      int brushType = ((Integer) brushAdapter.getItem(position)).intValue();
	      selectBrush(brushType, brushAdapter.isLockedAt(position));
	    }
	   });
	
	  brushGridPanel.setVisibility(View.GONE);
  }
  
  private void setupBrushRow() {	
      brushScrollPanel = findViewById(R.id.brush_panel);
	  brushRow = findViewById(R.id.brush_grid);
	  brushAdapter = new BrushAdapter(this);
	  int brushCount = brushAdapter.getCount();
	  updateBrushesIfUnlocked();
	  for (int i = 0; i < brushCount; i++) {
	    	View thumb = brushAdapter.getView(i, null, null);
	    	thumb.setTag(brushAdapter.getItem(i));
	    	// Row clicks go to onClick, which checks for brush_icon_frame.
	    	thumb.setOnClickListener(this);
	    	brushRow.addView(thumb);
	    }
	}
	
  private void setupKaleidoPanel() {
      kaleidoPanel = findViewById(R.id.kaleido_grid_panel);
      kaleidoGrid = findViewById(R.id.kaleido_grid);
      kaleidoAdapter = new KaleidoAdapter(this);
	
      kaleidoGrid.setAdapter(kaleidoAdapter);
	
      kaleidoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView parent, View view, int position, long id) {
	      int iconId = ((Integer) kaleidoAdapter.getItem(position)).intValue();
	      setKaleidoMode(iconId);
	    }
	   });
	
      kaleidoPanel.setVisibility(View.GONE);
  }
  
  private void showBrushPanel() {
    // Brushes are refreshed before showing, so the unlock state is current.
    refreshBrushes();
    if (Edition.isLargeScreen()) {
      showBrushScroll();
      // The education check runs only for the large-screen scroll row.
      if (!isBrushEducated()) {
        checkBrushEducation();
      }
    } else {
      showBrushGridPanel();
    }
  }

  private void hideBrushPanel() {
    if (Edition.isLargeScreen()) {
      hideBrushScroll();
    } else {
      hideBrushGridPanel();
    }
  }

  private void showBrushGridPanel() {	  
      refreshBrushes();
	  brushGridPanel = findViewById(R.id.brush_grid_panel_container);
      brushGridPanel.setVisibility(View.VISIBLE);
  }
  
  private void hideBrushGridPanel() {
      brushGridPanel = findViewById(R.id.brush_grid_panel_container);
      brushGridPanel.setVisibility(View.GONE);
  }

  protected void hideKaleidoPanel() {
      kaleidoPanel.setVisibility(View.GONE);
  }
  
  public void refreshBrushes() {
	    boolean isReady = isBrushesUnlocked();
	    boolean justUnlocked = brushAdapter.needsRefresh();
	    clearTemporaryBrushState();
	    // The grid is rebuilt only when the unlock window is not active and the adapter does not
	    // report needsRefresh.
	    if ((!isReady) && (!justUnlocked)) {
	        refreshBrushGrid();
	    }
  }
  
  public void refreshBrushGrid() {
    System.currentTimeMillis();
    this.brushAdapter.refresh();
    // The grid only needs its views invalidated, but the row is not adapter-backed, so it is
    // cleared and rebuilt thumb by thumb.
    if (!Edition.isLargeScreen()) {
      this.brushGrid.invalidateViews();
    } else {
      this.brushRow.removeAllViews();
      int brushCount = this.brushAdapter.getCount();
      for (int i = 0; i < brushCount; i++) {
        View iconFrame = this.brushAdapter.getView(i, null, null);
        iconFrame.setTag(this.brushAdapter.getItem(i));
        iconFrame.setOnClickListener(this);
        this.brushRow.addView(iconFrame);
      }
    }
  }
  
  public void updateBrushesIfUnlocked() {
      if (isBrushesUnlocked()) {
          brushAdapter.applyUnlock();
        }
  }

  public boolean isBrushesUnlocked() {	  
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	  // With no stored time the default 0 is used, so delta is the whole epoch time and brushes
	  // count as unlocked only if unlockDuration is larger.
	  long time = preferences.getLong("time_unlock_brushes", 0);
	  long delta = System.currentTimeMillis() - time;
	  // A timestamp t keeps brushes unlocked until just before t plus unlockDuration.
	  if (delta < Edition.unlockDuration) {
	      return true;
	    }
	    return false;
  }

  protected void applyEraser() {	  
      // Unlike selectBrush, this does not save the current style; size is 30dp, so 60 px at
      // density 2.
      paintEngine.setBrushType(112);
      paintEngine.setBrushSize((int) (density * 30));
      paintEngine.setBrushColor(backgroundColor);      
  }

  @Override
  protected void showPanels() {
	  // panelHidden makes showPanels and hidePanels each act only once per switch.
	  if (!panelHidden)
    return;
	  panelHidden = false;

	  mainLayout.setVisibility(View.VISIBLE);
}

  @Override
  protected void hidePanels() {
	  if (panelHidden)
		  return;
	  panelHidden = true;
	
	  // panelHidden is true here, so both ternaries give GONE, and the views hide at once as the
	  // slide animation starts.
	  mainLayout.startAnimation(slideOut);
	  mainLayout.setVisibility(panelHidden? View.GONE : View.VISIBLE);
	  brushGridPanel.setVisibility(panelHidden? View.GONE : View.VISIBLE);
	  kaleidoPanel.setVisibility(View.GONE);
  }
  
  @Override
  protected void startMovie() {
	  // resetViews brings back the tools and toolbars but not the brush grid panel.
	  toolsLayout.setVisibility(View.GONE);
	  brushGridPanel.setVisibility(View.GONE);
	  bottomToolbar.setVisibility(View.GONE);
	  topToolbar.setVisibility(View.GONE);
  }
  
  @Override
  protected void resetViews() {
	  // toolsLayout is null-checked because onDestroy sets it to null.
	  if (toolsLayout != null) {
	      toolsLayout.setVisibility(View.VISIBLE);
	    }
	  bottomToolbar.setVisibility(View.VISIBLE);
	  topToolbar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onPaintingReady() {	  
      // Colors are packed ARGB ints. 65 matches the 0x41 defaults in restorePreferences.
      backgroundColor =Color.WHITE;
      brushStyle = 256;
      brushSize = 1;
      brushColor = -15070453;
      brushMode = 1;
      brushPressure = 65;
      brushFlow = 65;
  }

  @Override
  protected void onColorPicked(int color, boolean mixMode) {
      brushColor = color;
      // The mix flag chooses spacing 6 or 4, and brushPressure is used as the brush alpha.
      brushMode = mixMode ? 6 : 4;
      paintEngine.setBrushColor(color);
      paintEngine.setBrushSpacing(brushMode);
      paintEngine.setBrushAlpha(brushPressure);
      logDebug(logTag, "get color from picker " + brushColor);
  }

  @Override
  protected void showCanvas(boolean isPickColor) {
	  if (isPickColor) {
	      // With no saved background, the canvas is reset and cleared and the method returns
	      // before the color picker opens.
	      if (!settings.hasSavedBackground())
	    	{
		  		  backgroundColor = settings.getSavedBackground();
		  		  paintView.reset();
		  		  mode = MODE_PAINT;
		  		  paintEngine.setBackgroundColor(backgroundColor);
		  		  isFreeVersion();
		  		  paintEngine.clear();
		  		  
		  		  paintView.redraw(null, false);
		  		  
		  		  return;
	    	  	  
	    	}
	      openColorPicker();	      
	    } else {
	      // The image picker uses request code 400, which the result handler must match.
	      ImageUtils.pickImage(this, 400);
	    }
	    isFreeVersion();
	    paintView.reset();
	    mode = MODE_PAINT;
  }
  
  @Override
  protected void savePreferences() {
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("pref-saved", "yes");
      editor.putInt("background-color", backgroundColor);
      editor.putInt("brush-style", brushStyle);
      editor.putFloat("brush-size", brushSize);
      editor.putInt("brush-color", brushColor);
      editor.putInt("brush-mode", brushMode);
      editor.putInt("brush-alpha", brushPressure);
      // brushPressure is written under both keys; on restore "brush-pressure" is read last, so its
      // value wins.
      editor.putInt("brush-pressure", brushPressure);
      editor.putInt("brush-flow", brushFlow);
      editor.putBoolean("shake-to-clear", shakeToClear);
      editor.putInt("brush-kaleido", kaleidoMode);

      // commit writes synchronously, so the values are stored when this returns.
      editor.commit();
  }
  
  @Override
  protected void restorePreferences() {
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      preferences.getString("pref-saved", null);
      // These defaults apply only when no preferences have been saved yet.
      this.backgroundColor = preferences.getInt("background-color", Color.BLACK);
      this.brushStyle = preferences.getInt("brush-style", 133);
      this.brushColor = preferences.getInt("brush-color", Color.RED);
      this.brushSize = preferences.getFloat("brush-size", 8);
      this.brushMode = preferences.getInt("brush-mode", 6);
      this.brushPressure = preferences.getInt("brush-alpha", 0xFF);
      this.brushPressure = preferences.getInt("brush-pressure", 0x41);
      this.brushFlow = preferences.getInt("brush-flow", 0x41);
      this.kaleidoMode  = preferences.getInt("brush-kaleido", 37);
      this.shakeToClear = preferences.getBoolean("shake-to-clear", false);
      
      this.paintEngine.setBackgroundColor(this.backgroundColor);
      this.paintEngine.setBrushType(this.brushStyle);
      // A restored eraser style of 112 gets the background color, as in selectBrush.
      this.paintEngine.setBrushColor(this.brushStyle == 112 ? backgroundColor : brushColor);
      this.paintEngine.setBrushSize(this.brushSize);
      this.paintEngine.setBrushSpacing(this.brushMode);
      this.paintEngine.setBrushAlpha(this.brushPressure);
      this.paintEngine.brushFlow = this.brushFlow;
      // The kaleido mode is pushed into the engine's brushStyle after the brush type is set.
      this.paintEngine.brushStyle = this.kaleidoMode;
  }

  	public void setupAdBar() {
  		RelativeLayout adContainer = findViewById(R.id.ad_bar);
  		ViewGroup.LayoutParams params = adContainer.getLayoutParams();
  		AdManager ad = AdManager.create(this, 0);
  		ad.load();
  		ad.attach(this);
  		int height = AdManager.adSize.heightFor(this);
  		// Bar height is the ad height plus 12 px.
  		params.height = height+12;
  		adContainer.setLayoutParams(params);
  	}
  	
    @Override
    public void handleOtherMessage(Message message) {
      try {
        // Message 210 scrolls the brush row 1500 px left and 209 scrolls it right; any exception
        // is swallowed.
        if (message.what == 210) {
          if (brushScrollPanel == null) {
            return;
          }
          brushScrollPanel.smoothScrollBy(-1500, 0);
        } else if (message.what == 209) {
          if (brushScrollPanel == null) {
            return;
          }
          brushScrollPanel.smoothScrollBy(1500, 0);
        }
      }
      catch(Exception e){}
    }

  @Override
  public String getPaintingName() {
    return getString(R.string.share_text);      
  }

  @Override
  public void onStrokeStart() {
    // Starting a stroke closes both the brush panel and the kaleido panel.
    hideBrushPanel();
    kaleidoPanel.setVisibility(View.GONE);    
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Start and stop follow the stored flag, while the menu toggle starts or stops the detector
    // directly.
    if (this.shakeToClear) {
      this.shakeDetector.stop();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (this.shakeToClear) {
      this.shakeDetector.start();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    logDebug(logTag, "onOptionsItemSelected");
    switch (item.getItemId()) {
      case MENU_SAVE:
       	saveThenContinue();
        break;
      case MENU_REFRESH:
        refreshCanvas();
        break;
      case MENU_PRO:
        if (!Edition.isPro()) {
          showFreeVersionDialog();
          break;
        }
        showPaidThanks();
        break;
      case MENU_BACKGROUND:
        pickBackgroundColor();
        break;
      case MENU_SHARE:
        // fileType is set before sharePainting so the share uses type 2.
        this.fileType = 2;
        sharePainting();
        break;
      case MENU_CLEAR:
        confirmClear();
        break;
      case MENU_ZOOM:
        // Zoom and drag only set the raw mode values 3 and 4.
        this.mode = 3;
        break;
      case MENU_RESET:
        resetToPaint();
        break;
      case MENU_DRAG:
        this.mode = 4;
        break;
      case 136:
        this.shakeToClear = !this.shakeToClear;
        if (!this.shakeToClear) {
          this.shakeDetector.stop();
          break;
        }
        this.shakeDetector.start();
        break;
    }
    // Every item, handled or not, is also passed to the base class.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Clearing on each prepare leaves Share, id 50, which sets fileType 2 above, and the
    // shake-to-clear toggle.
    menu.clear();
    menu.add(0, MENU_SHARE, 0, "Share").setIcon(R.drawable.ic_btn_share);
    // Checked state is taken from shakeToClear each time the menu is prepared, so it follows the
    // toggle.
    menu.add(0, shakeToClearItemId, 0, "Shake to Clear").setCheckable(true).setChecked(shakeToClear);
    return true;
  }
  
}
