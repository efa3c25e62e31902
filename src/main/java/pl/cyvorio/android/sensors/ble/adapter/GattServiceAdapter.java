/*
 * Chooses which characteristic of a connected device to use. A first pass over all services takes
 * the characteristic named by a sensor that HeartRateSensorFactory knows. Only when none matches
 * does a second pass take the first characteristic that allows reads, and with neither a
 * BleException is thrown.
 */
package pl.cyvorio.android.sensors.ble.adapter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

import pl.cyvorio.android.sensors.ble.sensor.BleException;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensor;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensorFactory;

/**
 * Picks the characteristic to use from the services a device offers: the measurement
 * characteristic of a known sensor service, else the first readable characteristic.
 */
public class GattServiceAdapter {

	private final List<BluetoothGattService> services;

	public GattServiceAdapter(List<BluetoothGattService> services) {
		// A null list is treated as empty, so getCharacteristic then throws with a count of 0
		// services.
		this.services = services != null ? services : new ArrayList<BluetoothGattService>();
	}

	public final BluetoothGattCharacteristic getCharacteristic() throws BleException {
		// Two separate passes give a known sensor priority: a heart rate service listed after a
		// readable one still wins.
		for (BluetoothGattService service : services) {
			HeartRateSensor<?> sensor = HeartRateSensorFactory.forServiceUuid(service.getUuid().toString());
			if (sensor != null) {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(sensor.getCharacteristicUuid());
				if (characteristic != null) {
					return characteristic;
				}
			}
		}
		for (BluetoothGattService service : services) {
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
					return characteristic;
				}
			}
		}
		throw new BleException("no usable characteristic among " + services.size() + " services");
	}
}
