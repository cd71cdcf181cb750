/*
 * Stand-in for the ad service's SDK, which cannot run here: a full-screen ad that never has an
 * ad to show. Every request ends in the listener's a(Ad, ErrorCode).
 */
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void a(AdListener listener) {
		this.listener = listener;
	}

	public void a(AdRequest adRequest) {
		if (listener != null) {
			listener.a(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	/**
	 * Whether an ad is ready: never.
	 */
	public boolean a() {
		return false;
	}

	/**
	 * Shows the ad: there is none.
	 */
	public void b() {
	}
}
