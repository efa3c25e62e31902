/*
 * Runs a Bluetooth LE scan on its own thread in repeated 500 ms bursts, controlled by a static
 * flag that any caller can clear. The caller sets scanning to true and starts the thread; stopScan
 * clears the flag and halts the current burst, and run exits at its next flag check.
 */
package pl.cyvorio.android.activity;

import android.bluetooth.BluetoothAdapter;

final class BleScanThread extends Thread {
    /**
     * Static, so it is shared by every instance; it must already be true when run starts, or the
     * loop exits at once without scanning.
     */
    public static volatile boolean scanning = false;
    private final BluetoothAdapter adapter;
    private final BluetoothAdapter.LeScanCallback callback;

    BleScanThread(final BluetoothAdapter adapter, final BluetoothAdapter.LeScanCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public final void stopScan() {
        synchronized (this) {
            BleScanThread.scanning = false;
            // The adapter is stopped right away, so the caller does not wait for the end of the
            // current 500 ms burst.
            this.adapter.stopLeScan(this.callback);
        }
    }

    // Restarts the LE scan every 500 ms until scanning is cleared; the scan is always stopped on exit.
    @Override
    public final void run() {
        try {
            while (true) {
                // The flag check and startLeScan share stopScan's lock, so a new scan cannot start
                // after stopScan has cleared the flag.
                synchronized (this) {
                    if (!BleScanThread.scanning) {
                        break;
                    }
                    this.adapter.startLeScan(this.callback);
                }
                // The sleep is outside the lock, so stopScan is never blocked for the length of a
                // burst.
                sleep(500L);
                synchronized (this) {
                    this.adapter.stopLeScan(this.callback);
                }
            }
        } catch (InterruptedException e) {
            return;
        } finally {
            this.adapter.stopLeScan(this.callback);
        }
    }
}
