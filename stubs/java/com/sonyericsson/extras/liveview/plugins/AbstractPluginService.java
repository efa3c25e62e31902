// Stand-in for the Sony LiveView SDK's plug-in service base: the LiveView host is not rebuilt. Whoever plays the
// host (in the same process) binds to the service, takes it from the LocalBinder and calls the on* methods, which
// run the plug-in's callbacks: a() start work, b() stop work, c() start plug-in, d() stop plug-in, e() unregistered,
// a(String,boolean,boolean) button, a(int,int) display size, a(String) open in phone, a(int) screen mode.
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

	public final void onHostDisconnected() {
		d();
		e();
		d = null;
	}

	public final void onStartWork() {
		a();
	}

	public final void onStopWork() {
		b();
	}

	/** type is "left", "right", "up", "down" or "select". */
	public final void onButton(String type, boolean doublePress, boolean longPress) {
		a(type, doublePress, longPress);
	}

	/** mode 1: the watch screen is on, 0: off. */
	public final void onScreenMode(int mode) {
		a(mode);
	}

	public final void onOpenInPhone(String action) {
		a(action);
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
