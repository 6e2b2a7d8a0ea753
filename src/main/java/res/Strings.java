/*
 * Gathers string resource ids for buttons, the exit, save and new painting dialogs, a load failure
 * and sharing, each field named after its resource.
 */
package res;

import com.daltalor.studio.kaleidoo.R;

public class Strings {
	/**
	 * Each value is a resource id, not text; resolve it with getString or pass it to an API that
	 * takes a string resource.
	 */
	public static final int cancel_button = R.string.cancel_button;
	public static final int confirm_button = R.string.confirm_button;
	public static final int deny_button = R.string.deny_button;
	public static final int discard_button = R.string.discard_button;
	public static final int error_dialog_button = R.string.error_dialog_button;
	public static final int exit_button = R.string.exit_button;
	public static final int exit_cancel_button = R.string.exit_cancel_button;
	/**
	 * The exit dialog has two message ids here, one named for a saved painting and one for unsaved
	 * changes.
	 */
	public static final int exit_saved_message = R.string.exit_saved_message;
	public static final int exit_title = R.string.exit_title;
	public static final int exit_unsaved_message = R.string.exit_unsaved_message;
	public static final int exit_without_saving_button = R.string.exit_without_saving_button;
	public static final int load_failed = R.string.load_failed;
	public static final int new_painting_message = R.string.new_painting_message;
	public static final int new_painting_title = R.string.new_painting_title;
	public static final int save_and_exit_button = R.string.save_and_exit_button;
	public static final int save_button = R.string.save_button;
	public static final int save_message = R.string.save_message;
	public static final int share_menu = R.string.share_menu;
	public static final int share_message = R.string.share_message;
}
