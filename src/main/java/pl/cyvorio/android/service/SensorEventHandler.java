/*
 * Accelerometer listener. Each event updates a smoothed magnitude and a two-state detector, and
 * each completed rise-and-fall adds one to GpsLoggingService.stepCount unless it comes within
 * MIN_STEP_INTERVAL_MS of the last one.
 */
package pl.cyvorio.android.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;

/**
 * Step counter on the accelerometer. A step is a rise of the smoothed acceleration above gravity
 * by more than the threshold, followed by a fall back below gravity. The threshold comes from the
 * pedometer sensitivity preference: a higher sensitivity gives a lower threshold (10 gives 2 m/s2).
 * Steps are counted into the service's stepCount while a track records and is not paused.
 */
final class SensorEventHandler implements SensorEventListener {

	/**
	 * Falls closer than this to the last counted one are dropped, which allows at most four steps
	 * a second.
	 */
	private static final long MIN_STEP_INTERVAL_MS = 250;

	final GpsLoggingService service;
	private final float threshold;
	private float smoothed = SensorManager.GRAVITY_EARTH;
	private boolean aboveThreshold = false;
	private long lastStepTime = 0;

	SensorEventHandler(GpsLoggingService service) {
		this.service = service;
		float sensitivity = 10f;
		try {
			sensitivity = PreferencesApplicationActivity.getPedometerSensitivity(service).floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The default sensitivity of 10 gives 2 m/s2 and 5 gives 4; a sensitivity of 0 or below
		// falls back to 2.
		this.threshold = sensitivity > 0 ? 20f / sensitivity : 2f;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// low-pass filter against sensor noise
		smoothed = smoothed + 0.5f * (magnitude - smoothed);

		// With threshold 2 and smoothed at 9.81, a reading of 14 moves smoothed to about 11.9,
		// above 11.81, so the rise starts; the step completes when smoothed drops under 9.81.
		if (!aboveThreshold && smoothed > SensorManager.GRAVITY_EARTH + threshold) {
			aboveThreshold = true;
		} else if (aboveThreshold && smoothed < SensorManager.GRAVITY_EARTH) {
			aboveThreshold = false;
			// Event timestamps are in nanoseconds, so dividing by 1000000 gives ms for the
			// interval check.
			long time = event.timestamp / 1000000L;
			if (time - lastStepTime >= MIN_STEP_INTERVAL_MS) {
				// lastStepTime moves even while not recording, so steps during a pause still space
				// out the ones after it.
				lastStepTime = time;
				if (service.isRecording() && !service.isPaused()) {
					service.stepCount++;
				}
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
