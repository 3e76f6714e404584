/*
 * Stand-in for the analytics service's EasyTracker, which is not rebuilt here. It keeps the
 * members the app calls and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;

	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void set(String key, String value) {
	}

	/**
	 * The body is empty here, unlike the real EasyTracker, which hands the hit on to be sent.
	 */
	public void send(Map<String, String> params) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
