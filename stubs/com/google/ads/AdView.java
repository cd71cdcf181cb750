/*
 * Stand-in for the ad service's SDK, which cannot run here: an empty banner view that loads no ad
 * and so takes no room.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void a(AdRequest adRequest) {
		Log.i("ads", "stand-in: no banner ad");
	}

	public void loadAd(AdRequest adRequest) {
		a(adRequest);
	}

	public void a() {
		Log.i("ads", "stand-in: banner destroyed");
	}
}
