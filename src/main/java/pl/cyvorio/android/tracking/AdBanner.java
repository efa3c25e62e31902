/*
 * Adds a banner ad to a screen's container view and starts loading it. Nothing is added when the
 * app is the donated version, when there is no network, or when Play Services report anything but
 * success. The view must be a ViewGroup, and the screen name picks the ad unit id from a fixed
 * set, falling back to a default.
 */
package pl.cyvorio.android.tracking;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import pl.cyvorio.android.activity.preferences.AppPreferences;

/**
 * Advertisement banner
 */
public class AdBanner {

	private static final String TAG = AdBanner.class.getSimpleName();

	private static final String[] COLUMNS = { "_id",
	"temperature",
	"pressure",
	"weather_symbol" };

	public static void loadAd(final Activity activity, final View view,
	String screenName) {
		AppLogger.debug(TAG, "loadAd: " + activity + ", view: "
				+ view);
		// Queries Play Services once just for the log; the condition below asks again.
		AppLogger.debug(TAG, "GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity): "
				+ GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity));
		AppLogger.debug(TAG, "donated version: " + AppPreferences.isDonatedVersion(activity));

		// The donated check comes first, so in that case no network or Play Services check follows
		// and no view is touched.
		if (AppPreferences.isDonatedVersion(activity)) {

			AppLogger.debug(TAG, "donated version");

		} else

		if (ServerClient.isNetworkAvailable(activity) && GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {

			// The branches below only cast. LinearLayout, ViewFlipper, FrameLayout and
			// RelativeLayout are all ViewGroups, so any ViewGroup ends up here and any other view
			// leaves this null.
			ViewGroup viewGroup = null;

			// deklarowany jako LinearLayout
			if (view instanceof LinearLayout) {

				viewGroup = (LinearLayout) view;

			} else

			// deklarowany jako ViewFlipper
			if (view instanceof ViewFlipper) {

				viewGroup = (ViewFlipper) view;

			} else

			// deklarowany jako FrameLayout
			if (view instanceof FrameLayout) {

				viewGroup = (FrameLayout) view;

			} else

			// deklarowany jako RelativeLayout
			if (view instanceof RelativeLayout) {

				viewGroup = (RelativeLayout) view;

			} else

			// deklarowany jako ViewGroup
			if (view instanceof ViewGroup) {

				viewGroup = (ViewGroup) view;

			}

			// wybierz unitId w zależności od name

			AppLogger.debug(TAG, "getAdUnitIdByAdUnitName: " + screenName);
			final String unitId;
			// screenName must be non-null, since equals is called on it; an unknown name such as
			// "MapActivity" gets the default unit id.
			if (screenName.equals("ExploreActivity")) unitId = "YOUR_EXPLORE_ACTIVITY_AD_UNIT_ID";
				else
			if (screenName.equals("TrackDetailsActivity")) unitId = "YOUR_TRACK_DETAILS_ACTIVITY_AD_UNIT_ID";
				else
			if (screenName.equals("WorkoutActivity")) unitId = "YOUR_WORKOUT_ACTIVITY_AD_UNIT_ID";
				else
			if (screenName.equals("FragmentActivities")) unitId = "YOUR_FRAGMENT_ACTIVITIES_AD_UNIT_ID";
				else
			if (screenName.equals("FragmentInfo")) unitId = "YOUR_FRAGMENT_INFO_AD_UNIT_ID";
				else
			if (screenName.equals("FragmentTrackLog")) unitId = "YOUR_FRAGMENT_TRACK_LOG_AD_UNIT_ID";
				else
			if (screenName.equals("FragmentStats")) unitId = "YOUR_FRAGMENT_STATS_AD_UNIT_ID";
				else
			if (screenName.equals("FragmentWeather")) unitId = "YOUR_FRAGMENT_WEATHER_AD_UNIT_ID";
				else unitId = "YOUR_DEFAULT_AD_UNIT_ID";

			// A view that is not a ViewGroup skips the ad without any log or error, and the unit
			// id chosen above goes unused.
			if (viewGroup != null) {

				final AdView adView = new AdView(activity);
				adView.setAdSize(AdSize.BANNER);

				adView.setAdUnitId(unitId);
				// The AdView is appended as the container's last child, so each call adds another
				// banner to the same view.
				viewGroup.addView(adView);

				// Create an ad request. Check logcat output for the hashed device ID to
				// get test ads on a physical device.
				final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

				// Start loading the ad in the background.
				adView.loadAd(adRequest);
			}
		}
	}
}
