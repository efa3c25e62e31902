// Stand-in for the Sony LiveView SDK's plug-in service base: the LiveView host is not rebuilt. Whoever plays the
// host (in the same process) binds to the service, takes it from the LocalBinder and calls the on* methods, which
// run the plug-in's callbacks: a(int,int) display size and c() start plug-in, a(String,boolean,boolean) button,
// a(int) screen mode. The plug-in's other callbacks, a() start work, b() stop work, d() stop plug-in,
// e() unregistered and a(String) open in phone, are declared for it; no host here calls them.
package com.sonyericsson.extras.liveview.plugins;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class AbstractPluginService extends Service {

	/** The host's display adapter; null while no host is connected. */
	public b_2 d;

	/** The plug-in id the host gave at registration. */
	public int c_3;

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
	public final void onHostConnected(b_2 display, int pluginId, int width, int height) {
		d = display;
		c_3 = pluginId;
		a(width, height);
		c();
	}

	/** type is "left", "right", "up", "down" or "select". */
	public final void onButton(String type, boolean doublePress, boolean longPress) {
		a(type, doublePress, longPress);
	}

	/** mode 1: the watch screen is on, 0: off. */
	public final void onScreenMode(int mode) {
		a(mode);
	}

	protected abstract void a();

	protected abstract void b();

	protected abstract void c();

	protected abstract void d();

	protected abstract void e();

	protected abstract void a(String buttonType, boolean doublePress, boolean longPress);

	protected abstract void a(int width, int height);

	protected abstract void a(String action);

	protected abstract void a(int mode);
}
