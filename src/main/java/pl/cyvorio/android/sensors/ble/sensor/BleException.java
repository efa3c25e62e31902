/*
 * Checked exception carrying only a message, so callers like GattServiceAdapter.getCharacteristic
 * must catch or declare it.
 */
package pl.cyvorio.android.sensors.ble.sensor;

/**
 * A Bluetooth LE operation on a sensor could not be done (no connection, characteristic missing,
 * request refused by the stack).
 */
public class BleException extends Exception {

	private static final long serialVersionUID = 1L;

	public BleException(String message) {
		super(message);
	}
}
