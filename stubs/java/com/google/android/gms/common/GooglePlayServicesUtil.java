// Stand-in for Google Play services: the availability check. The stand-ins are always there, so it answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS; the real check inspects the Play services installed on the device.
		return ConnectionResult.SUCCESS;
	}

	/** A dialog telling of the error; null for SUCCESS. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services: " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
