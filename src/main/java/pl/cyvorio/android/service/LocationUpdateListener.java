/*
 * Handles each GPS fix for the service by writing straight into its package-visible fields. Every
 * fix updates the status text, the current location and the speed samples. A latitude within 2° of
 * the equator triggers a listening restart instead of further processing. Other fixes pass through
 * the location filter and, while recording and not paused, either count as standing still under
 * autopause or join the display path, and then update the statistics and add a stored point. A
 * NEW_LOCATION broadcast follows, and a non-null filtered fix becomes previousLocation.
 */
package pl.cyvorio.android.service;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.Date;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.GeoDistance;

final class LocationUpdateListener implements LocationListener {

	final GpsLoggingService service;

	LocationUpdateListener(GpsLoggingService service) {
		this.service = service;
	}

	/**
	 * Provider status and enable/disable changes are ignored; only fixes are handled.
	 */
	@Override
	public final void onStatusChanged(String s, int status, Bundle bundle) {
	}

	@Override
	public final void onProviderEnabled(String s) {
	}

	@Override
	public final void onProviderDisabled(String s) {
	}

	/**
	 * Runs on the thread that requested updates, once per fix, at roughly the interval minTime set
	 * in the service.
	 */
	@Override
	public final void onLocationChanged(Location location) {
		AppLogger.debug(service.tag,
				"===================== onLocationChanged ========================");
		// Status text is refreshed before any check, so rejected fixes still update it.
		if (this.service.statusView != null) {
			this.service.statusView.setText(service.getSatelliteInfo());
		}
		// The raw fix and its wall-clock time are kept even when the filter or the latitude check
		// rejects the fix later.
		this.service.currentLocation = location;
		this.service.currentLocationTime = new Date().getTime();

		// Speed in m/s is converted to km/h and given to the statistics before filtering, whether
		// or not a track is recording.
		if (location.hasSpeed()) {
			Double spd = Double.valueOf(location.getSpeed()).doubleValue();
			spd = Double.valueOf(GeoDistance.toKmh(spd.doubleValue()));
			this.service.trackRecorder.addSpeedSample(spd);
		}

		if (!this.service.gpsFixFound) {
			Toast.makeText(this.service.context, "Znaleziona lokalizacja",
					Toast.LENGTH_SHORT).show();
			this.service.gpsFixFound = true;
			AppLogger.debug(service.tag, "isGpsFixFound: "
					+ this.service.gpsFixFound);
		}

		AppLogger.debug(service.tag, "points: " + service.points.size()
						+ ", currentLocation accuracy: "
						+ this.service.currentLocation.getAccuracy()
						+ ", currentLocationTime: "
						+ this.service.currentLocationTime + ", autopause: "
						+ AppPreferences.isAutopause(this.service.context));

		// Fixes with latitude strictly between -2 and 2, such as 1.5, are dropped without
		// filtering. previousLocation stays unchanged.
		if ((this.service.currentLocation.getLatitude() > -2.0D)
				&& (this.service.currentLocation.getLatitude() < 2.0D)) {
			AppLogger
					.debug(service.tag,
							"bledna lokalizacja: "
									+ this.service.currentLocation.getLatitude()
									+ " - "
									+ this.service.currentLocation
											.getLongitude());
			this.service.restartListening();
		} else {
			Location filteredLocation = this.service.currentLocation;
			try {
				// May return null to reject the fix; minTime is passed along with the two fixes.
				filteredLocation = this.service.locationFilter
						.filter(this.service.currentLocation,
								this.service.previousLocation,
								this.service.minTime);

				// With recording off, paused, or the fix rejected, nothing is stored. The pause
				// detector is still fed only while pauseRequested is set.
				if ((!this.service.isRecording()) || (this.service.isPaused())
						|| (filteredLocation == null)) {
					if (this.service.pauseRequested) {
						this.service.gpxWriter.detectPause(filteredLocation,
								this.service.previousLocation);
					}
				} else {
					double distanceDiff;
					// With no previous fix, 99 is used so the first fix counts as a move under the
					// distance rule.
					if ((filteredLocation == null)
							|| (this.service.previousLocation == null)) {
						distanceDiff = 99.0D;
						AppLogger.debug(service.tag, "<<<>>> kuuupa -> distanceDiff: " + distanceDiff);
					} else {
						// The multiply and divide cancel, so distanceDiff ends up as
						// distanceBetween's result, and an exact zero gives 0.0.
						Double scaledDistance = GeoDistance.distanceBetween(this.service.previousLocation, filteredLocation) * 1000.0D;
						if (scaledDistance == null || scaledDistance.doubleValue() == 0.0D) {
							distanceDiff = 0.0D;
						} else {
							distanceDiff = scaledDistance.doubleValue() / 1000.0D;
						}
					}

					// When the fix has a speed, a speed below the threshold in km/h counts as
					// standing still, once a previous fix exists to stand on. Without a speed, a distanceDiff at or under
					// distanceThreshold / 1000 does; for 8.33 that is 0.00833.
					if (AppPreferences.isAutopause(this.service.context)) {
						if (filteredLocation != null && filteredLocation.hasSpeed()) {
							int sensitivityLevel = AppPreferences.getAutopauseThreshold(this.service.context);
							double speedKmh = GeoDistance.toKmh(filteredLocation.getSpeed());
							if (speedKmh < sensitivityLevel && this.service.previousLocation != null) {
								this.service.sameLocationCounter += 1;
								AppLogger.debug(service.tag,
										"ta sama lokalizacja (filteredLocation.getSpeed() = " + speedKmh + " < " + sensitivityLevel + ")"
												+ " -> sameLocationCounter: " + this.service.sameLocationCounter);
							} else {
								// Converts degrees to truncated microdegrees, for example 52.2297
								// → 52229700.
								this.service.points.add(
										new GeoPoint((int) (filteredLocation.getLatitude() * 1000000),
												(int) (filteredLocation.getLongitude() * 1000000)));
								this.service.sameLocationCounter = 0;
								AppLogger.debug(service.tag,
										"zmiana lokalizacji (filteredLocation.getSpeed() = " + speedKmh
												+ " >= " + sensitivityLevel + ")"
												+ " -> sameLocationCounter: " + this.service.sameLocationCounter
												+ " (points.add: " + this.service.points.size() + ")");
							}
						} else if ((filteredLocation != null)
								&& (distanceDiff <= this.service.distanceThreshold / 1000.0F)) {
							this.service.sameLocationCounter += 1;
							AppLogger.debug(service.tag,
									"ta sama lokalizacja"
											+ " -> sameLocationCounter: "
											+ this.service.sameLocationCounter);
						} else {
							this.service.points.add(new GeoPoint(
											(int) (filteredLocation.getLatitude() * 1000000),
											(int) (filteredLocation.getLongitude() * 1000000)));
							this.service.sameLocationCounter = 0;
							AppLogger.debug(service.tag,
									"zmiana lokalizacji"
											+ " -> sameLocationCounter: "
											+ this.service.sameLocationCounter
											+ " (points.add: " + this.service.points.size() + ")");
						}
					} else {
						// Without autopause, every filtered fix joins the path and
						// sameLocationCounter stays as it was.
						this.service.points.add(
								new GeoPoint(
										(int) (filteredLocation.getLatitude() * 1000000),
										(int) (filteredLocation.getLongitude() * 1000000)));
					}

					// Wall-clock time since the last accepted fix; it is 0 when there is none.
					long timeDiff = 0L;
					if (this.service.previousLocation != null) {
						timeDiff = this.service.currentLocationTime - this.service.previousLocationTime;
					}
					AppLogger.debug(service.tag,
							">>> slc: " + this.service.sameLocationCounter
							+ " (distanceDiff: " + distanceDiff
							+ ", timeDiff: " + timeDiff
							+ ")");
					// At 0, the new fix is used for the statistics, the stored point and the pause
					// detector. Otherwise previousLocation is re-stamped to now and its speed
					// removed, then used for all three, so standing still still adds rows at the
					// same position.
					if (this.service.sameLocationCounter == 0) {
						AppLogger.debug(service.tag, "sameLocationCounter == 0, points: " + this.service.points.size());
						this.service.trackRecorder.updateStats(
								AppPreferences.isAutopause(this.service.context),
								filteredLocation, this.service.previousLocation, Long.valueOf(timeDiff), Double.valueOf(distanceDiff),
								this.service.activityType.getName(), Integer.valueOf(this.service.points.size()),
								Integer.valueOf(this.service.stepCount));
						this.service.trackPointDao.insertPoint(this.service.trackId, filteredLocation,
								this.service.currentLocationTime,
								timeDiff, this.service.trackRecorder.getTotalDuration(),
								this.service.trackRecorder.getSegmentDistance(),
								this.service.trackRecorder.getTotalDistance(),
								this.service.trackRecorder.getCurrentSpeed(),
								this.service.trackRecorder.getHeartRate());
						this.service.gpxWriter.detectPause(filteredLocation, this.service.previousLocation);
					} else {
						AppLogger.debug(service.tag,
								"sameLocationCounter >= 1, currentLocationTime: "
										+ this.service.currentLocationTime + ", timeDiff: " + timeDiff
										+ ", points: " + this.service.points.size());
						// Changes the shared previousLocation object in place, which also changes
						// the fix the filter sees next time.
						this.service.previousLocation.setTime(this.service.currentLocationTime);
						this.service.previousLocation.removeSpeed();
						this.service.trackRecorder.updateStats(AppPreferences.isAutopause(this.service.context),
								this.service.previousLocation, this.service.previousLocation, Long.valueOf(timeDiff),
								Double.valueOf(distanceDiff), this.service.activityType.getName(),
								Integer.valueOf(this.service.points.size()), Integer.valueOf(this.service.stepCount));
						this.service.trackPointDao.insertPoint(this.service.trackId, this.service.previousLocation,
								this.service.currentLocationTime, timeDiff,
								this.service.trackRecorder.getTotalDuration(),
								this.service.trackRecorder.getSegmentDistance(),
								this.service.trackRecorder.getTotalDistance(),
								this.service.trackRecorder.getCurrentSpeed(),
								this.service.trackRecorder.getHeartRate());
						this.service.gpxWriter.detectPause(this.service.previousLocation, this.service.previousLocation);
					}
				}

				// Sent for every fix that passes the latitude check and raises no exception,
				// whether or not a track is recording.
				Intent intent = new Intent("pl.cyvorio.android.WorkoutActivity.NEW_LOCATION");
				intent.putExtra("ReceiverData", "NEW_LOCATION");
				this.service.sendBroadcast(intent);

				// Stores the raw current position, not the filtered one, and only once after each
				// onStartCommand.
				if (this.service.saveStartPosition) {
					AppPreferences.setRecentLatitude(
							this.service.context,
							String.valueOf(this.service.currentLocation.getLatitude()));
					AppPreferences.setRecentLongitude(
							this.service.context,
							String.valueOf(this.service.currentLocation.getLongitude()));
					this.service.saveStartPosition = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only a fix accepted by the filter moves the comparison base forward; rejected fixes
			// leave it where it was.
			if (filteredLocation != null) {
				this.service.previousLocation = filteredLocation;
				this.service.previousLocationTime = Long.valueOf(this.service.currentLocationTime).longValue();
			}
		}
	}
}
