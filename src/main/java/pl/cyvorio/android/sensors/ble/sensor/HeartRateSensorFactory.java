/*
 * Maps a GATT service UUID string to its sensor. Only the heart rate service is known, and its
 * single sensor decodes measurement notifications with parseHeartRate; GattServiceAdapter calls
 * forServiceUuid to decide which characteristic to pick.
 */
package pl.cyvorio.android.sensors.ble.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Gives the sensor for a GATT service UUID. Each sensor is one shared instance, so callers may
 * compare sensors by reference.
 */
public final class HeartRateSensorFactory {

	/** Heart Rate service (0x180D) */
	public static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	/** Heart Rate Measurement characteristic (0x2A37) */
	public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

	private static final HeartRateSensor<Integer> HEART_RATE = new HeartRateSensor<Integer>(
			HEART_RATE_SERVICE, HEART_RATE_MEASUREMENT, BleSensorType.getHeartRateSensorId()) {
		@Override
		public Integer parse(BluetoothGattCharacteristic characteristic) {
			return parseHeartRate(characteristic);
		}
	};

	private HeartRateSensorFactory() {
	}

	/**
	 * @return the sensor of that service, or null for a service this app does not know
	 */
	public static HeartRateSensor<?> forServiceUuid(String uuid) {
		// UUID.toString gives lowercase hex, so the case-insensitive compare also accepts an
		// uppercase string; null or any other service gives null.
		if (uuid != null && HEART_RATE_SERVICE.toString().equalsIgnoreCase(uuid)) {
			return HEART_RATE;
		}
		return null;
	}

	/**
	 * Reads beats per minute from a Heart Rate Measurement value: bit 0 of the flags byte set means
	 * the value is a 16-bit little-endian integer after the flags, else an 8-bit one.
	 */
	static Integer parseHeartRate(BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		// At least the flags byte and one value byte are needed, so a shorter or missing value
		// gives null.
		if (value == null || value.length < 2) {
			return null;
		}
		int flags = value[0] & 0xff;
		if ((flags & 0x01) != 0) {
			if (value.length < 3) {
				return null;
			}
			// With bit 0 set, the two bytes at offsets 1 and 2 are read: {0x01, 0x2C, 0x01} gives
			// 0x012C = 300.
			return characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
		}
		// With bit 0 clear, one byte is read: {0x00, 0x48} gives 72.
		return characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
	}
}
