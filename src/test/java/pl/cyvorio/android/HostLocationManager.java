/*
 * A Robolectric shadow of LocationManager that accepts GpsStatus listeners without ever calling
 * them back.
 */
package pl.cyvorio.android;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's location manager as an app targeting SDK 23 sees it: the GpsStatus listener calls
 * are accepted (Robolectric refuses them above API 30, as the platform does only for apps that
 * target S or later). No satellite status is reported.
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// Every registration is reported as accepted; the listener is kept nowhere, so removing it
		// has nothing to undo.
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
