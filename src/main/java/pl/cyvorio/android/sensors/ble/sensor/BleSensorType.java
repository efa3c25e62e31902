/*
 * Holds sensor type id strings behind getters; the private constructor keeps the class from being
 * instantiated.
 */
package pl.cyvorio.android.sensors.ble.sensor;

/**
 * Sensor type ids carried in BleService.EXTRA_SENSOR of the data broadcasts.
 */
public final class BleSensorType {

	private static final String HEART_RATE = "heartrate";

	private BleSensorType() {
	}

	public static String getHeartRateSensorId() {
		return HEART_RATE;
	}
}
