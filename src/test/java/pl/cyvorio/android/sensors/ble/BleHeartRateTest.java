/*
 * Tests the heart-rate measurement parsing and the path from a strap's GATT notification to a
 * BleService broadcast and to the heart-rate screen. heartRateService builds the strap's service
 * for all three tests. parse runs a measurement through the sensor that HeartRateSensorFactory
 * picks from the service UUID. The broadcast and screen tests drive Robolectric's Bluetooth
 * shadows through connection, discovery and characteristic changes. They idle the main looper
 * after each step so that posted work and broadcasts are delivered before anything is asserted.
 */
package pl.cyvorio.android.sensors.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.cyvorio.android.AppHost;
import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.BleHeartRateActivity;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.sensors.ble.adapter.GattServiceAdapter;
import pl.cyvorio.android.sensors.ble.sensor.BleSensorType;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensor;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensorFactory;

/** Heart-rate measurement parsing and the BLE service's way from a strap to a heart-rate broadcast. */
@RunWith(AppTestRunner.class)
public class BleHeartRateTest {

	/**
	 * Shadow remote devices are looked up by this string, so gatt(ADDRESS) finds the connection
	 * that the code under test opened for the same address.
	 */
	private static final String ADDRESS = "00:11:22:33:AA:BB";

	/** A heart-rate strap's GATT service whose measurement characteristic holds the given value. */
	public static BluetoothGattService heartRateService(byte[] measurement) {
		BluetoothGattService service = new BluetoothGattService(HeartRateSensorFactory.HEART_RATE_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(HeartRateSensorFactory.HEART_RATE_MEASUREMENT,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// Gives the code that turns notifications on a descriptor to write; the screen test's last
		// assertion reads this descriptor back at index 0.
		characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		// The measurement bytes live on the characteristic itself, which is where the sensor's
		// parse and the notification callback read them.
		characteristic.setValue(measurement);
		service.addCharacteristic(characteristic);
		return service;
	}

	/**
	 * Goes through the factory the way the app does: the characteristic's own service UUID string
	 * selects the sensor, so lookup and parsing are tested together. The result is an Object, so
	 * assertEquals compares it as a boxed Integer; a Long of equal value would fail.
	 */
	@SuppressWarnings("unchecked")
	private static Object parse(byte[] measurement) {
		BluetoothGattCharacteristic characteristic = heartRateService(measurement).getCharacteristics().get(0);
		HeartRateSensor<?> sensor = HeartRateSensorFactory.forServiceUuid(characteristic.getService().getUuid().toString());
		return sensor.parse(characteristic);
	}

	@Test
	public void heartRateMeasurementFlagsChooseEightOrSixteenBits() {
		// Flags 0x00 has bit 0 clear, so the next single byte is the value, 72. Later in this
		// test, (byte) 190 is -66 as a signed byte, so getting 190 shows the byte is read
		// unsigned, and the trailing 0x10, 0x00 are not part of it.
		assertEquals(72, parse(new byte[] {0x00, 72}));
		// bit 0 set: 16-bit little endian, 0x012C = 300
		assertEquals(300, parse(new byte[] {0x01, 0x2C, 0x01}));
		// other flag bits (contact, energy) leave the 8-bit value
		assertEquals(190, parse(new byte[] {0x16, (byte) 190, 0x10, 0x00}));
		// Bit 0 asks for two value bytes but only one follows: parse returns null instead of
		// throwing.
		assertNull(parse(new byte[] {0x01, 0x2C}));
		// A service UUID other than the heart-rate one yields no sensor.
		assertNull(HeartRateSensorFactory.forServiceUuid("0000180f-0000-1000-8000-00805f9b34fb"));
		// Lookup ignores the UUID's case and hands back one shared instance; assertSame fails on
		// two equal objects.
		assertSame(HeartRateSensorFactory.forServiceUuid(HeartRateSensorFactory.HEART_RATE_SERVICE.toString()),
				HeartRateSensorFactory.forServiceUuid(HeartRateSensorFactory.HEART_RATE_SERVICE.toString().toUpperCase()));
	}

	@Test
	public void strapNotificationReachesBroadcastAsHeartRate() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<Intent> received = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BleService.ACTION_GATT_CONNECTED);
		filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BleService.ACTION_DATA_AVAILABLE);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, filter);

		// Builds and creates the service without binding to it.
		BleService service = Robolectric.buildService(BleService.class).create().get();
		// connect opens a GATT on the shadow device; the next line fetches it as the first (index
		// 0) connection of that device.
		assertEquals(true, service.connect(ADDRESS));
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
		BluetoothGattService strap = heartRateService(new byte[] {0x00, 75});
		// The service and the notification permission must be on the shadow before
		// notifyConnection, because the connection leads to service discovery.
		shadowOf(gatt).addDiscoverableService(strap);
		shadowOf(gatt).allowCharacteristicNotification(strap.getCharacteristics().get(0));

		shadowOf(gatt).notifyConnection(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		// Connected arrives first, then services discovered; a third broadcast at this point would
		// shift the data intent off index 2.
		assertEquals(BleService.ACTION_GATT_CONNECTED, received.get(0).getAction());
		assertEquals(BleService.ACTION_GATT_SERVICES_DISCOVERED, received.get(1).getAction());

		// GattServiceAdapter chooses a characteristic from the discovered services; the strap is
		// the only one here.
		BluetoothGattCharacteristic characteristic = new GattServiceAdapter(service.getSupportedGattServices()).getCharacteristic();
		// The sensor is enabled before the change is delivered, so the service has a sensor to
		// parse the value with.
		service.enableSensor(HeartRateSensorFactory.forServiceUuid(characteristic.getService().getUuid().toString()), true);
		// Calls the callback directly, as a notification would; the characteristic still holds
		// {0x00, 75}.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
		shadowOf(Looper.getMainLooper()).idle();

		Intent data = received.get(2);
		assertEquals(BleService.ACTION_DATA_AVAILABLE, data.getAction());
		assertEquals(BleSensorType.getHeartRateSensorId(), data.getStringExtra(BleService.EXTRA_SENSOR));
		// The value travels as text, so 75 arrives as "75".
		assertEquals("75", data.getStringExtra(BleService.EXTRA_VALUE));
	}

	/**
	 * Only valid after something has connected to the address; otherwise get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static BluetoothGatt gatt(String address) {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts().get(0);
	}

	/**
	 * J16, the heart-rate screen: a dropped sensor is shown at once and connected again 4 s later; after a
	 * reset, the strap picked from a scan gets notifications from its own services.
	 */
	@Test
	public void screenReconnectsWithoutHoldingAndUsesThePickedSensorsOwnServices() throws Exception {
		AppHost.install();
		Application app = RuntimeEnvironment.getApplication();
		// Without the LE feature and an enabled adapter the screen would not reach its connecting
		// code.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		String other = "00:11:22:33:AA:CC"; // a device without a heart-rate service: its battery level is read
		// The stored address makes the screen connect to the other device as soon as it is set up.
		AppPreferences.setSensorBleHeartrateAddress(app, other);
		BleHeartRateActivity screen = Robolectric.buildActivity(BleHeartRateActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothGattService battery = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// A read-only characteristic with no descriptor, so no notification can be enabled on this
		// device.
		battery.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		shadowOf(gatt(other)).addDiscoverableService(battery);
		shadowOf(gatt(other)).notifyConnection(other);
		shadowOf(Looper.getMainLooper()).idle();

		TextView state = screen.findViewById(R.id.connection_state);
		// Wall-clock time: handling the disconnection must come back within 2 s of real time, so
		// the 4 s reconnect has to be posted on the looper rather than waited out on this thread.
		long start = System.nanoTime();
		shadowOf(gatt(other)).notifyDisconnection(other);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the screen was held", System.nanoTime() - start < 2_000_000_000L);
		assertEquals(screen.getString(R.string.disconnected), state.getText().toString());
		// Advancing the looper clock by 4 s runs the delayed reconnect, which the next line sees
		// on the shadow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(shadowOf(gatt(other)).isConnected());

		screen.findViewById(R.id.resetButton).performClick();
		screen.findViewById(R.id.scanButton).performClick();
		// Waits until the scan has registered a LE callback, since onLeScan below needs exactly
		// one.
		AppHost.await("scan", 5000, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// Reports the strap with RSSI -60 and an empty scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(ADDRESS), -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) screen.findViewById(R.id.main_sensors_listview)).performItemClick(null, 0, 0);
		BluetoothGattService strap = heartRateService(new byte[] {0x00, 75});
		// The strap's service goes onto the GATT that the list click opened for ADDRESS, before
		// its connection is announced.
		shadowOf(gatt(ADDRESS)).addDiscoverableService(strap);
		shadowOf(gatt(ADDRESS)).allowCharacteristicNotification(strap.getCharacteristics().get(0));
		shadowOf(gatt(ADDRESS)).notifyConnection(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		// Holds only if notifications were switched on for the picked strap's own characteristic,
		// not one left over from the earlier device.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				strap.getCharacteristics().get(0).getDescriptors().get(0).getValue());
	}
}
