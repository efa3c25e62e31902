/*
 * Backs the scan results list: addDevice adds a device on its first report and afterwards only
 * refreshes its strength, the list widget reads rows through getCount and getView, and getDevice
 * maps a tapped position back to its device.
 */
package pl.cyvorio.android.sensors.ble.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices found by a Bluetooth LE scan, each once, with the signal strength of its last report.
 */
public class DeviceListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * devices and rssis are parallel lists: the strength at index i belongs to the device at index
	 * i, so both must always grow together.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private final List<Integer> rssis = new ArrayList<Integer>();

	public DeviceListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public final void addDevice(BluetoothDevice device, int rssi) {
		// indexOf relies on BluetoothDevice.equals, which compares addresses, so a repeat report
		// of the same device replaces its strength and keeps its row position.
		int index = devices.indexOf(device);
		if (index < 0) {
			devices.add(device);
			rssis.add(rssi);
		} else {
			rssis.set(index, rssi);
		}
	}

	public final BluetoothDevice getDevice(int position) {
		if (position < 0 || position >= devices.size()) {
			return null;
		}
		return devices.get(position);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused when the list offers one, so inflation happens only for new
			// rows and both texts are always overwritten.
			view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BluetoothDevice device = devices.get(position);
		String name = device.getName();
		((TextView) view.findViewById(android.R.id.text1)).setText(
				name != null && name.length() > 0 ? name : "nieznane urządzenie");
		((TextView) view.findViewById(android.R.id.text2)).setText(
				device.getAddress() + "  (" + rssis.get(position) + " dBm)");
		return view;
	}
}
