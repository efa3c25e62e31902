/*
 * Holds the process's single binding to BleService. init must run once before getInstance returns
 * anything, and start both starts and binds the service. Until onServiceConnected stores the
 * service, connect only remembers the address; the connection callback then connects to it before
 * sending the BLE_SERVICE_INITED broadcast. stop closes, unbinds and stops the service.
 */
package pl.cyvorio.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Process-wide holder of the binding to BleService, like GpsServiceConnector for the GPS service.
 * A connect asked for before the service is bound is made once it is bound; then the
 * BLE_SERVICE_INITED broadcast goes out.
 */
public class BleServiceManager {

	protected final String tag = BleServiceManager.class.getSimpleName();

	private static BleServiceManager instance = null;

	BleService bleService;
	Context context;
	String pendingAddress;

	public static void init(Context context) {
		// Later calls keep the first instance and ignore their context.
		if (instance == null) {
			instance = new BleServiceManager(context);
		}
	}

	public static BleServiceManager getInstance() {
		return instance;
	}

	private BleServiceManager(Context context) {
		this.context = context;
	}

	public final void start() {
		AppLogger.debug(tag, "start()");
		if (bleService == null) {
			// Starting as well as binding keeps the service running while no client is bound;
			// binding alone would end it with the last unbind.
			Intent intent = new Intent(context, BleService.class);
			context.startService(intent);
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public final void stop() {
		if (bleService != null) {
			AppLogger.debug(tag, "unbindService(): " + bleService);
			// The field itself is left set here; only clear() and onServiceDisconnected reset it.
			bleService.close();
			context.unbindService(serviceConnection);
			context.stopService(new Intent(context, BleService.class));
		}
	}

	/**
	 * @return the service, which then connects to that address, or null while it is not bound yet
	 */
	public final BleService connect(String address) {
		if (bleService != null) {
			if (address != null) {
				bleService.connect(address);
			}
		} else {
			// Only the latest address waits: a second call before binding replaces the first, and
			// a call with null clears it.
			pendingAddress = address;
		}
		return bleService;
	}

	public final BleService getBleService() {
		return bleService;
	}

	public final void clear() {
		bleService = null;
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			bleService = ((BleService.LocalBinder) service).getService();
			AppLogger.debug(tag, "BleService connected, pending address: " + pendingAddress);
			if (pendingAddress != null) {
				bleService.connect(pendingAddress);
				pendingAddress = null;
			}
			// Sent on every connection, whether or not an address was pending.
			context.sendBroadcast(new Intent("pl.cyvorio.android.BleHeartRateActivity.BLE_SERVICE_INITED"));
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			AppLogger.debug(tag, "BleService disconnected.");
			bleService = null;
		}
	};
}
