/*
 * Exposes the slide in and slide out animation resource ids.
 */
package res;

import com.daltalor.studio.kaleidoo.R;

public class AnimationIds {
	public static final int slide_in = R.anim.slide_in;
	public static final int slide_out = R.anim.slide_out;
}
