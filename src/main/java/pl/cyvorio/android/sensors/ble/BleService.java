/*
 * Bound service: clients bind through LocalBinder, call connect with a device address and then
 * listen for the broadcasts sent from the GATT callback. A connected state starts service
 * discovery; after the discovered broadcast a client can call enableSensor or readCharacteristic,
 * and the values they produce reach broadcastData, which decodes known heart rate characteristics
 * through HeartRateSensorFactory. The GATT handle and its address are the only connection state;
 * close clears both, and onDestroy calls it so the connection ends with the service.
 */
package pl.cyvorio.android.sensors.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

import pl.cyvorio.android.sensors.ble.sensor.BleException;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensor;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensorFactory;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Keeps the connection to one Bluetooth LE sensor (a GATT server) and reports what happens on it
 * as broadcasts: connected, disconnected, services discovered, and data (EXTRA_SENSOR = sensor
 * type, EXTRA_VALUE = the value as a decimal string).
 */
public class BleService extends Service {

	private final static String tag = BleService.class.getSimpleName();

	public final static String ACTION_GATT_CONNECTED = "pl.cyvorio.android.sensors.ble.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "pl.cyvorio.android.sensors.ble.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "pl.cyvorio.android.sensors.ble.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "pl.cyvorio.android.sensors.ble.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_SENSOR = "pl.cyvorio.android.sensors.ble.EXTRA_SENSOR";
	public final static String EXTRA_VALUE = "pl.cyvorio.android.sensors.ble.EXTRA_VALUE";

	/** Client Characteristic Configuration descriptor, which switches notifications on and off */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	/**
	 * One binder for the service's life; every client gets this same instance.
	 */
	private final IBinder binder = new LocalBinder();

	/**
	 * Stays null when the system has no Bluetooth manager; connect then returns false.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Address of the current GATT, compared in connect to choose between reconnecting it and
	 * opening a new one.
	 */
	private String deviceAddress;
	private BluetoothGatt bluetoothGatt;

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			AppLogger.debug(tag, "onConnectionStateChange: status " + status + ", state " + newState);
			// Other states, such as connecting, are only logged.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery runs again on every connection, so the services are read afresh after
				// each reconnect.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			AppLogger.debug(tag, "onServicesDiscovered: " + status);
			// A failed discovery sends no broadcast, so a client waiting for it gets nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed read sends no broadcast, so a client gets no reply to that read.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications switched on by enableSensor arrive here with no status, so every
			// change is broadcast.
			broadcastData(characteristic);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
		}
		AppLogger.debug(tag, "onCreate, adapter: " + bluetoothAdapter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The GATT is closed before the service ends, so no connection outlives it.
		close();
		super.onDestroy();
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastData(BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		// The sensor is chosen by the UUID of the characteristic's service; the characteristic's
		// own UUID must also match before parse is used.
		HeartRateSensor<?> sensor = HeartRateSensorFactory.forServiceUuid(characteristic.getService().getUuid().toString());
		if (sensor != null && sensor.getCharacteristicUuid().equals(characteristic.getUuid())) {
			Object value = sensor.parse(characteristic);
			intent.putExtra(EXTRA_SENSOR, sensor.getType());
			// A null parse result is sent as a null value extra.
			intent.putExtra(EXTRA_VALUE, value != null ? value.toString() : null);
		} else {
			// Unknown characteristics are sent with their UUID as the sensor type and their bytes
			// read as a string from offset 0.
			intent.putExtra(EXTRA_SENSOR, characteristic.getUuid().toString());
			intent.putExtra(EXTRA_VALUE, characteristic.getStringValue(0));
		}
		sendBroadcast(intent);
	}

	/**
	 * Connects to the device with that address; a repeated call for the device already known
	 * reconnects its GATT. The result comes as a connected or disconnected broadcast.
	 *
	 * @return true when the connection was started
	 */
	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null) {
			AppLogger.debug(tag, "connect: no adapter or address " + address);
			return false;
		}
		// Same address with a live GATT: it is reused, and connect() reports whether the reconnect
		// started.
		if (address.equals(deviceAddress) && bluetoothGatt != null) {
			return bluetoothGatt.connect();
		}
		BluetoothDevice device;
		try {
			// getRemoteDevice throws IllegalArgumentException for an address not in the
			// XX:XX:XX:XX:XX:XX form, which is reported as false.
			device = bluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			AppLogger.debug(tag, "connect: wrong address " + address);
			return false;
		}
		// A GATT held for another address is closed first, so only one connection exists at a
		// time.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		// With autoConnect false the device is contacted directly now; connectGatt may return
		// null, giving false.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		// Set even when connectGatt returned null; the next call for this address still opens a
		// new connection, since reuse also needs a GATT.
		deviceAddress = address;
		return bluetoothGatt != null;
	}

	public void disconnect() {
		// The GATT and address are kept, so a later connect with the same address reconnects; the
		// disconnected broadcast comes through the callback.
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	/** Releases the connection; a later connect starts a new one. */
	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		// Cleared so the next connect for any address opens a new GATT.
		deviceAddress = null;
	}

	/** Closes the connection and ends the service once nothing is bound to it. */
	public void stop() {
		close();
		stopSelf();
	}

	/** services of the connected device, null before a connection */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (bluetoothGatt == null) {
			return null;
		}
		// The list holds what discovery found, so before the discovered broadcast it can be empty.
		return bluetoothGatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) throws BleException {
		if (bluetoothGatt == null) {
			throw new BleException("not connected");
		}
		// This only starts the read; the value arrives later in onCharacteristicRead as a data
		// broadcast.
		if (!bluetoothGatt.readCharacteristic(characteristic)) {
			throw new BleException("read of " + characteristic.getUuid() + " refused");
		}
	}

	/**
	 * Switches the notifications of the sensor's characteristic on or off, on the device too
	 * (through its configuration descriptor).
	 */
	public void enableSensor(HeartRateSensor<?> sensor, boolean enable) throws BleException {
		if (bluetoothGatt == null) {
			throw new BleException("not connected");
		}
		BluetoothGattService service = bluetoothGatt.getService(sensor.getServiceUuid());
		if (service == null) {
			throw new BleException("no service " + sensor.getServiceUuid());
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(sensor.getCharacteristicUuid());
		if (characteristic == null) {
			throw new BleException("no characteristic " + sensor.getCharacteristicUuid());
		}
		// This switches local delivery to onCharacteristicChanged; the descriptor write below is
		// what tells the device to send or stop notifications.
		if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
			throw new BleException("notification of " + characteristic.getUuid() + " refused");
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Without the configuration descriptor only the local switch is set, and no exception is
		// thrown.
		if (descriptor != null) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}
}
