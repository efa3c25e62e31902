/*
 * Binder for GpsLoggingService; clients in the same process cast the IBinder to it and read
 * service.
 */
package pl.cyvorio.android.service;

import android.os.Binder;

/**
 * Gives clients that bind the GpsLoggingService instance through the service field.
 */
public final class GpsLoggingBinder extends Binder {

	final GpsLoggingService service;

	public GpsLoggingBinder(GpsLoggingService service) {
		super();
		this.service = service;
	}
}
