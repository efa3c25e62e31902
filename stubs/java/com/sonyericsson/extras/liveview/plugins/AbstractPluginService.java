// Stand-in for the Sony LiveView SDK's plug-in service base: the LiveView host is not rebuilt. Whoever plays the
// host (in the same process) binds to the service, takes it from the LocalBinder and calls the on* methods, which
// run the plug-in's callbacks: displayCaps and startPlugin, button, screenMode. The plug-in's other callbacks,
// startWork, stopWork, stopPlugin, onUnregistered and openInPhone, are declared for it; no host here calls them.
package com.sonyericsson.extras.liveview.plugins;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class AbstractPluginService extends Service {

	/** The host's display adapter; null while no host is connected. */
	public LiveViewAdapter liveViewAdapter;

	/** The plug-in id the host gave at registration. */
	public int pluginId;

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public AbstractPluginService getService() {
			return AbstractPluginService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The host registered the plug-in: it starts with the watch's display size. */
	public final void onHostConnected(LiveViewAdapter display, int pluginId, int width, int height) {
		// The LiveView SDK's service has no such entry point, since it registers with the LiveView
		// app itself. Here displayCaps runs before startPlugin, so the size is known when the
		// plug-in starts.
		liveViewAdapter = display;
		this.pluginId = pluginId;
		displayCaps(width, height);
		startPlugin();
	}

	/** type is "left", "right", "up", "down" or "select". */
	public final void onButton(String type, boolean doublePress, boolean longPress) {
		button(type, doublePress, longPress);
	}

	/** mode 1: the watch screen is on, 0: off. */
	public final void onScreenMode(int mode) {
		screenMode(mode);
	}

	protected abstract void startWork();

	protected abstract void stopWork();

	protected abstract void startPlugin();

	protected abstract void stopPlugin();

	protected abstract void onUnregistered();

	protected abstract void button(String buttonType, boolean doublePress, boolean longPress);

	protected abstract void displayCaps(int width, int height);

	protected abstract void openInPhone(String action);

	protected abstract void screenMode(int mode);
}
