/*
 * Describes one sensor kind by its immutable service UUID, characteristic UUID and type id.
 * GattServiceAdapter looks up the characteristic through getCharacteristicUuid, and each subclass
 * supplies parse to turn that characteristic's current bytes into a value.
 */
package pl.cyvorio.android.sensors.ble.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * A sensor that a GATT service offers: the service, the characteristic whose notifications carry
 * its values, and how to read a value of type T out of that characteristic.
 */
public abstract class HeartRateSensor<T> {

	private final UUID serviceUuid;
	private final UUID characteristicUuid;
	private final String type;

	/**
	 * Protected, so instances come only from subclasses such as the shared one in
	 * HeartRateSensorFactory.
	 */
	protected HeartRateSensor(UUID serviceUuid, UUID characteristicUuid, String type) {
		this.serviceUuid = serviceUuid;
		this.characteristicUuid = characteristicUuid;
		this.type = type;
	}

	public final UUID getServiceUuid() {
		return serviceUuid;
	}

	public final UUID getCharacteristicUuid() {
		return characteristicUuid;
	}

	/** the id sent as BleService.EXTRA_SENSOR */
	public final String getType() {
		return type;
	}

	/** the value the characteristic holds now, null when it holds none */
	public abstract T parse(BluetoothGattCharacteristic characteristic);
}
