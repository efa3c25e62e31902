// Stand-in for the Sony LiveView SDK's display adapter: the watch is not rebuilt; the images a plug-in sends are
// kept per plug-in id for the host to read back.
package com.sonyericsson.extras.liveview.plugins;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class LiveViewAdapter {

	private final Map<Integer, Bitmap> screens = new HashMap<Integer, Bitmap>();
	private int imagesSent;

	/** Sends an image to the watch screen, at its top left corner (the watch screen is 128 x 128). */
	public synchronized void sendImageAsBitmap(int pluginId, Bitmap bitmap) {
		// Unlike the SDK's call, this takes no x and y and sends nothing to a watch; only the last
		// image per plug-in is kept.
		screens.put(pluginId, bitmap);
		imagesSent++;
	}

	/** Clears the plug-in's watch screen. */
	public synchronized void clearDisplay(int pluginId) {
		screens.remove(pluginId);
	}

	/** What the plug-in's watch screen shows: the last image sent, or null when cleared or never sent. */
	public synchronized Bitmap getScreen(int pluginId) {
		return screens.get(pluginId);
	}

	public synchronized int getImagesSent() {
		return imagesSent;
	}
}
