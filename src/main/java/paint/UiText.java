package paint;

import com.daltalor.studio.kaleidoo.R;

/**
 * String resources of the engine's toasts and the save error dialog.
 */
public class UiText {
	public static final int nothingToUndo = R.string.nothing_to_undo;
	public static final int nothingToRedo = R.string.nothing_to_redo;
	public static final int errorMessage = R.string.save_error;
}
