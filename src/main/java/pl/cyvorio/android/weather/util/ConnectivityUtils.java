/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package pl.cyvorio.android.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;

public final class ConnectivityUtils {
	
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // No active network at all counts as offline.
	    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}

}
