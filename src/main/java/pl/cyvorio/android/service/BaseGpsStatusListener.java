/*
 * Base for GPS status listeners that keeps the GpsLoggingService they report to in a
 * package-visible field; subclasses only implement onGpsStatusChanged.
 */
package pl.cyvorio.android.service;

import android.location.GpsStatus;

/**
 * GPS status listener bound to one GpsLoggingService.
 */
abstract class BaseGpsStatusListener implements GpsStatus.Listener {

	final GpsLoggingService gpsLoggingService;

	BaseGpsStatusListener(GpsLoggingService service) {
		this.gpsLoggingService = service;
	}

	@Override
	public abstract void onGpsStatusChanged(int event);
}
