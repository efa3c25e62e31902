/*
 * Scans for Bluetooth LE devices, lists them and connects the application's shared BLE service to
 * the one the user taps, saving its address in preferences so later sessions reconnect on their
 * own. Broadcasts from the service drive the rest through gattUpdateReceiver: connect and
 * disconnect update the status text, a disconnect schedules a reconnect unless a scan is running,
 * service discovery calls enableHeartRateSensor, and data broadcasts show the heart rate value.
 * onResume registers the receiver and starts the connection, and onPause stops any scan and
 * unregisters. When the service is not yet available, a second receiver waits for the
 * BLE_SERVICE_INITED broadcast and then connects.
 */
package pl.cyvorio.android.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.MyActionBarActivity;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.sensors.ble.adapter.DeviceListAdapter;
import pl.cyvorio.android.sensors.ble.adapter.GattServiceAdapter;
import pl.cyvorio.android.sensors.ble.sensor.BleException;
import pl.cyvorio.android.sensors.ble.sensor.BleSensorType;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensor;
import pl.cyvorio.android.sensors.ble.sensor.HeartRateSensorFactory;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Lets the user scan for a Bluetooth LE heart rate sensor, connect to it and display
 * its heart rate. The Activity communicates with {@link BleService}, which in turn
 * interacts with the Bluetooth LE API.
 */
public class BleHeartRateActivity extends MyActionBarActivity {
	
    final static String tag = "BleHeartRateActivity";
    
    Context context;
    
    MyApplication application;
    
	BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	
	DeviceListAdapter deviceListAdapter;

	//only last connected device
	String deviceName, deviceAddress;
	
	/**
	 * Obtained from the application and treated as not ready while null; the receivers fetch it
	 * again from the application before using it.
	 */
	BleService bleService;
	
	/**
	 * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
	 * dialog.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
    
    TextView deviceAddressView;
    TextView connectionStateView;
    TextView heartRateView;
    
    ListView deviceListView;
    TextView scanStatusView;
    
    LinearLayout scanButtonsLayout;
    private Button scanButton;
    
    /**
     * Non-null only while a scan started by the scan button runs; each place that stops the scan
     * also sets it back to null, so a later tap can start a new one.
     */
    BleScanThread scanner;
    
    /**
     * The scan callback posts to the UI thread because the adapter and its list view are only
     * changed there.
     */
    LeScanCallback leScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deviceListAdapter.addDevice(device, rssi);
					deviceListAdapter.notifyDataSetChanged();
				}
			});
		}
		
	};

    /**
     * Built lazily by enableHeartRateSensor and reset to null on every services-discovered
     * broadcast, so it always reflects the latest discovery.
     */
    private GattServiceAdapter gattServiceAdapter;

    /** Whether gattUpdateReceiver is registered; onPause unregisters it. */
    private boolean gattReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	AppLogger.debug(tag, "onCreate");
        setContentView(R.layout.ble_gatt_services_characteristics);

        context = this;
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Czujnik tętna Bluetooth LE");
        
        // The address saved by a previous selection, or null if none was saved or the reset button
        // cleared it.
        deviceAddress = AppPreferences.getSensorBleHeartrateAddress(context);

        application = (MyApplication)context.getApplicationContext();
        // The service is initialised before the connect request; a null result is treated as a
        // service that is not ready, which registerReceiverAndConnect handles later.
        application.initBleService();
        bleService = application.connectBleService(deviceAddress);
        
        //get elements
        deviceAddressView = (TextView) findViewById(R.id.device_address);
        if (deviceAddress != null)
        	deviceAddressView.setText(deviceAddress);
        else 
        	deviceAddressView.setText("brak danych");
       
        connectionStateView = (TextView) findViewById(R.id.connection_state);
        connectionStateView.setText("odłączony");
        
        heartRateView = (TextView) findViewById(R.id.heartrate_value);
        scanStatusView = (TextView) findViewById(R.id.main_sensors_listview_label);
        
        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {

	        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
	        // BluetoothAdapter through BluetoothManager.
	        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	        bluetoothAdapter = bluetoothManager.getAdapter();
	        
	        // Checks if Bluetooth is supported on the device.
	        if (bluetoothAdapter == null) {
	            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
	            finish();
	        } else {
		        
	        	scanButtonsLayout = (LinearLayout) findViewById(R.id.ble_scanner_buttons);
	        	
				scanButton = (Button) findViewById(R.id.scanButton);
		        
		        // A tap first drops the current connection, then starts a scan only when none is
		        // running, so repeated taps while scanning do nothing.
		        scanButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						//disconnect from current service
						if(bleService != null)
							bleService.disconnect();
	
						//start scanning
						if(scanner == null) {
							scanStatusView.setVisibility(View.VISIBLE);
							scanner = new BleScanThread(bluetoothAdapter, leScanCallback);
							AppLogger.debug(tag, "scanner.startScanning(): " + scanner);
							
							synchronized (scanner) {
					            // The static flag is also read by the disconnect handler, which
					            // skips its reconnect while a scan is marked as running.
					            if (!BleScanThread.scanning) {
					            	BleScanThread.scanning = true;
					            	scanner.start();
					            }
					        }
					        
				            // deviceListView is assigned further down in onCreate, but a click can
				            // only arrive after onCreate has returned, so it is set by then.
				            deviceListView.setVisibility(View.VISIBLE);
				            scanButtonsLayout.setVisibility(View.GONE);
						}
					}
				});
	
		        final Button resetButton = (Button) findViewById(R.id.resetButton);
				// Resetting stops the scan, disconnects and clears the address both in memory and
				// in preferences; the preference matters because gattUpdateReceiver reloads the
				// address from it on every broadcast.
				resetButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						//stop scanning
						if(scanner != null) {
							scanner.stopScan();
							scanner = null;
						}
						
						//disconnect from current service
						if(bleService != null)
							bleService.disconnect();
						
						connectionStateView.setText("odłączony");
						deviceAddressView.setText("brak danych");
			        	
			        	deviceAddress = null;
			        	deviceName = null;
						AppPreferences.setSensorBleHeartrateAddress(context, null);
					}
				});
	
		        //listview
		        scanButtonsLayout.setVisibility(View.VISIBLE);
		        
		        deviceListView = (ListView) findViewById(R.id.main_sensors_listview);
		        
				// Choosing a device ends the scan, restores the buttons, stores the address and
				// starts the connection.
				deviceListView.setOnItemClickListener(new OnItemClickListener() {
			        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        	AppLogger.debug(tag, "position: " + position + ", id: " + id);
			        	
			        	BluetoothDevice device = deviceListAdapter.getDevice(position);
			        	
			        	//connect with the selected device
			        	if(device != null) {
				        	if(scanner != null) {
				    			scanner.stopScan();
				    			scanner = null;
				        	}
			
				    		deviceListView.setVisibility(View.GONE);
				        	scanButtonsLayout.setVisibility(View.VISIBLE);
				        	scanStatusView.setVisibility(View.GONE);
				        	
				        	deviceAddress = device.getAddress();
				        	deviceName = device.getName();
				        	
			    			// Saved before connecting because gattUpdateReceiver reads the address
			    			// back from preferences for every event, including the reconnect after
			    			// a disconnect.
			    			AppPreferences.setSensorBleHeartrateAddress(context, deviceAddress);
				        	
							AppLogger.debug(tag, "Connecting to: " + deviceName + " - " + deviceAddress);
	
			        		deviceAddressView.setText(deviceAddress);
			        		connectionStateView.setText("trwa łączenie");
			    			registerReceiverAndConnect();
			        	}
			        }
			    });
	        }
        }
    }
    
    /**
     * Registers gattUpdateReceiver at most once and connects when both the service and an address
     * are known. Otherwise it initialises the service again; if it is still unavailable, it
     * registers a single HeartRateReceiver that completes the connection once the
     * BLE_SERVICE_INITED broadcast arrives.
     */
    final void registerReceiverAndConnect() {
    	AppLogger.debug(tag, "registerReceiverAndConnect");
    	
    	//register (once: a second registration would hand every event over twice)
    	if (!gattReceiverRegistered) {
    		registerReceiver(gattUpdateReceiver, buildBleIntentFilter());
    		gattReceiverRegistered = true;
    	}
    	
    	//connect
        if (bleService != null && deviceAddress != null) {
            final boolean result = bleService.connect(deviceAddress);
        	AppLogger.debug(tag, "Connect request result = " + result);
        } else {
        	
        	AppLogger.debug(tag, "Unable to connect, bleService: " + bleService);
        	
        	AppLogger.debug(tag, "registerBleServiceInitedReceiver");
        	
        	application.initBleService();
        	bleService = application.connectBleService(deviceAddress);
        	
        	if(bleService == null) {
        		// wait until the BLE service has been initialized
        		if(serviceInitedReceiver == null) {
        			AppLogger.debug(tag, "register gpsServiceInitedReceiver");
        			serviceInitedReceiver = new HeartRateReceiver();
        			IntentFilter filter = new IntentFilter(BleHeartRateActivity.BLE_SERVICE_INITED);
        			// context is this activity, so onPause can unregister the receiver from it.
        			context.registerReceiver(serviceInitedReceiver, filter);
        		} else
        			AppLogger.debug(tag, "bleServiceInitedReceiver: " + serviceInitedReceiver);
        	} else {
    			final boolean result = bleService.connect(deviceAddress);
            	AppLogger.debug(tag, "Connect request result = " + result);
        	}
        }
    }
    
    /**
     * Action that HeartRateReceiver is registered for while it waits for the BLE service.
     */
    public static final String BLE_SERVICE_INITED = "pl.cyvorio.android.BleHeartRateActivity.BLE_SERVICE_INITED";
    
    private HeartRateReceiver serviceInitedReceiver;
    
    /**
     * Repeats the steps of registerReceiverAndConnect once the service announces it is ready:
     * fetch the service, register the GATT receiver if needed, connect when an address is known.
     */
    private class HeartRateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			AppLogger.debug(tag, "gpsInitedReceiver.onReceive: " + intent.getAction());

			bleService = application.getBleService();
        	//register
        	if (!gattReceiverRegistered) {
        		registerReceiver(gattUpdateReceiver, buildBleIntentFilter());
        		gattReceiverRegistered = true;
        	}

			//connect
	        if (bleService != null && deviceAddress != null) {
	            final boolean result = bleService.connect(deviceAddress);
	        	AppLogger.debug(tag, "Connect request result = " + result);
	        }
		}
    }
    
    /**
     * When Bluetooth is off, only the enable dialog is shown; after the user answers, Android
     * calls onResume again, and that pass finds the adapter enabled and connects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug(tag, "onResume");
        
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
        	
        	setupDeviceListAdapter();
        	
        	registerReceiverAndConnect();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog closes the activity. Otherwise the list adapter is prepared here and
        // the connection follows in the onResume that Android runs after this result.
        if (requestCode == REQUEST_ENABLE_BT) {
            // User chose not to enable Bluetooth.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else {
            	setupDeviceListAdapter();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    	AppLogger.debug(tag, "onPause");
        
        if(scanner != null) {
            scanner.stopScan();
            scanner = null;
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught here; if the first call throws, the second is skipped.
        try {
        	AppLogger.debug(tag, "Unregistering gattUpdateReceiver");
        	unregisterReceiver(gattUpdateReceiver);
        	gattReceiverRegistered = false;
        	unregisterReceiver(serviceInitedReceiver);
        } catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
        
        // Cleared so that the next discovery sees a different sensor and enables notifications
        // again.
        activeSensor = null;
    }

    /**
     * onResume and onActivityResult can both call this, so the adapter is created and bound to the
     * list only once.
     */
    private void setupDeviceListAdapter() {
		if(deviceListAdapter == null) {
			deviceListAdapter = new DeviceListAdapter(getBaseContext());
			deviceListView.setAdapter(deviceListAdapter);
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.debug(tag, "onDestroy");
        // Only the reference is dropped; the service held by the application is not disconnected
        // here.
        bleService = null;
    }

    /**
     * The sensor whose notifications are currently enabled, or null when none is; it is cleared on
     * pause and on disconnect.
     */
    HeartRateSensor<?> activeSensor;
    
    /**
     * Builds the GATT service adapter on first use after each discovery, from the service's
     * discovered services. A characteristic of a known heart rate service gets notifications; any
     * other characteristic is read once. The previous sensor is disabled before the switch. Always
     * returns true.
     */
    final boolean enableHeartRateSensor() throws BleException {
    		
	AppLogger.debug(tag, "enableHeartRateSensor: " + activeSensor + ", gattServiceAdapter: " + gattServiceAdapter);
    	
    	// If building the adapter throws, the exception is only printed and the field stays null.
    	if (gattServiceAdapter == null) {
			try {
				gattServiceAdapter = new GattServiceAdapter(bleService.getSupportedGattServices());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    	final BluetoothGattCharacteristic characteristic = gattServiceAdapter.getCharacteristic();
    	
		AppLogger.debug(tag, "characteristic: " + characteristic);
    	
        // A null result means the characteristic's service UUID is not a known heart rate service,
        // which selects the read-once branch below.
        final HeartRateSensor<?> sensor =
                HeartRateSensorFactory.forServiceUuid(characteristic.getService().getUuid().toString());

        if (activeSensor != null) {
        	bleService.enableSensor(activeSensor, false);
        }

        if (sensor == null) {
        	//other data - read the characteristic
        	bleService.readCharacteristic(characteristic);
        } else {
            // Compared by identity, so notifications are enabled only when the factory returns an
            // object other than the current sensor.
            if (sensor != activeSensor) {
            	//heart rate data - enable notification
                activeSensor = sensor;
                bleService.enableSensor(sensor, true);
            }
        }
        
        return true;
    }

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server; reconnects unless scanning.
    // ACTION_GATT_SERVICES_DISCOVERED: the service is ready; enables the heart rate sensor.
    // ACTION_DATA_AVAILABLE: received data from the device.
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
        	
        	// Reloaded from preferences on each event, so a selection or reset made meanwhile is
        	// what the reconnect below uses.
        	deviceAddress = AppPreferences.getSensorBleHeartrateAddress(BleHeartRateActivity.this.context);
        	
            final String action = intent.getAction();
            
			AppLogger.debug(tag, "onReceive gattUpdateReceiver: " + action);

            if (BleService.ACTION_GATT_CONNECTED.equals(action)) { //everything is ok
            	
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if (connectionStateView != null)
                    		connectionStateView.setText(R.string.connected);
                    }
                });
                
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
            	
                // Cleared so that the discovery after reconnecting enables notifications again.
                activeSensor = null;
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if (connectionStateView != null)
                    		connectionStateView.setText(R.string.disconnected);
                    }
                });
                
				heartRateView.setText(R.string.no_data);
				
                //reconnect
				if(!BleScanThread.scanning) {
					if(bleService != null) {
						// The waits of 2 s before the disconnect and before the new connect are
						// posted to the main looper, which goes on meanwhile.
						final BleService service = bleService;
						// The Handler is bound to the thread running onReceive. For example, with
						// the disconnect broadcast at time 0, disconnect runs at 2 s and connect
						// at 4 s, using the address held at that moment.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								AppLogger.error(tag, "disconnecting: " + deviceAddress);
								service.disconnect();

								handler.postDelayed(new Runnable() {
									public void run() {
										connectionStateView.setText("trwa łączenie");
										AppLogger.error(tag, "connecting to: " + deviceAddress);
										final boolean result = service.connect(deviceAddress);
										AppLogger.debug(tag, "Connect request result = " + result);
									}
								}, 2000);
							}
						}, 2000);
					} else {
						AppLogger.error(tag, "bleService: " + bleService);
					}
				}

            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            	
            	// The service is fetched again because the field may still be null if the
            	// connection was started by another path.
            	bleService = application.getBleService();
            	// Services found anew (another sensor, or the same one reconnected): the adapter is
            	// built again from them.
            	gattServiceAdapter = null;
            	
            	if(bleService != null) {
					AppLogger.debug(tag, "bleService: " + bleService);
					try {
						enableHeartRateSensor();
					} catch (BleException e) {
						e.printStackTrace();
						// When the sensor cannot be enabled, the connection is dropped rather than
						// left connected without data.
						bleService.disconnect();
					}
				} else {
					AppLogger.error(tag, "bleService: " + bleService);
				}
            	
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
            	
            	String sensortype = intent.getStringExtra(BleService.EXTRA_SENSOR);
            	String data = intent.getStringExtra(BleService.EXTRA_VALUE);
                // Only heart rate readings are shown; data from other sensor types is ignored.
                // Each reading also sets the status text back to connected.
                if (data != null && sensortype.equals(BleSensorType.getHeartRateSensorId())) {
                    heartRateView.setText(data);
                    connectionStateView.setText("połączony");
                }
            }
        }
    };

	/**
	 * Used by both registration points, so gattUpdateReceiver always listens for the same four
	 * actions.
	 */
	public static IntentFilter buildBleIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}    
}
