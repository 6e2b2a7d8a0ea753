// Stand-in for the ad SDK's listener; o() is its ad-loaded callback, which this build never calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void o() {
	}
}
