package pl.cyvorio.android.tracking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds whether intents can be properly resolved in the system
 */
public final class IntentUtils {

	/**
	 * Static method used to determine whether intents can
	 * be resolved in the system
	 * @param activity activity whose package manager is asked
	 * @param intent intent to resolve
	 * @return true if an activity handles the intent
	 */
	public static boolean canResolveIntent(final Activity activity,
	final Intent intent) {

		// MATCH_DEFAULT_ONLY counts only activities in the DEFAULT category, which is the set
		// startActivity resolves against.
		return activity.getPackageManager()
		.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}
}
