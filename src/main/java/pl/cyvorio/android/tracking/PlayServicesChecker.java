package pl.cyvorio.android.tracking;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * checks Google Play Services availability
 * 
 * 
 */
public final class PlayServicesChecker {

	/** checks if the play services are available on the platform */
	public static void checkPlayServices(final AppCompatActivity activity) {
		Integer status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		if (status.intValue() != ConnectionResult.SUCCESS) {
			Dialog errorDialog= GooglePlayServicesUtil.getErrorDialog(status.intValue(), activity, 0);

			if (errorDialog != null) {
				// The user cannot dismiss the dialog. If getErrorDialog returns null for this
				// status, nothing is shown.
				errorDialog.setCancelable(false);

				//Show error dialog to inform the user
				errorDialog.show();
			}
		}
	}

}
