// Stand-in for the ad network's banner and interstitial manager: it fetches nothing and shows nothing.
package ads;

import android.app.Activity;

public class AdManager {
	public static final AdSize adSize = new AdSize();

	public static AdManager create(Activity activity, int slot) {
		return new AdManager();
	}

	public void load() {
	}

	public void attach(Activity activity) {
	}

	public void showInterstitial(Activity activity) {
	}

	public static class AdSize {
		/** No banner is shown, so it takes no height. */
		public int heightFor(Activity activity) {
			return 0;
		}
	}
}
