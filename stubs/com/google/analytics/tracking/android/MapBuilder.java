/*
 * Stand-in for the analytics service's MapBuilder, which is not rebuilt here: it builds the event
 * map that EasyTracker.send takes, and nothing is sent.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		b.map.put("&ec", category);
		b.map.put("&ea", action);
		b.map.put("&el", label);
		if (value != null)
			b.map.put("&ev", value.toString());
		return b;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
