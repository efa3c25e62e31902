/*
 * Refreshes the service's status text view with getSatelliteInfo's satellite and accuracy message
 * on every GPS status event, whatever its type, and does nothing while no view is set.
 */
package pl.cyvorio.android.service;

import pl.cyvorio.android.tracking.AppLogger;

final class SatelliteStatusListener extends BaseGpsStatusListener {

	final GpsLoggingService service;

	SatelliteStatusListener(GpsLoggingService service) {
		super(service);
		this.service = service;
	}

	@Override
	public final void onGpsStatusChanged(int event) {
		AppLogger.debug(service.tag,
				">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onGpsStatusChanged satelliteSignalInfo: " + String.valueOf(this.service.statusView));

		if (this.service.statusView != null) {
			this.service.statusView.setText(service.getSatelliteInfo());
		}
	}
}
