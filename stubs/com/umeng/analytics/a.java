/*
 * Stand-in for the analytics service's SDK, which cannot run here: each call only logs.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class a {

	public static void a(Context context) {
		Log.i("analytics", "stand-in: pause " + context);
	}

	public static void b(Context context) {
		Log.i("analytics", "stand-in: resume " + context);
	}

	public static void c(Context context) {
		Log.i("analytics", "stand-in: start " + context);
	}
}
