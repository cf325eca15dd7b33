/*
 * Drives one BLE GATT link through scanning, connecting, service discovery and notification setup,
 * and reports each step to one Handler as message 21761 with a code in arg1. The GATT and scan
 * callbacks re-post their work onto that handler before they touch state, gatt or deviceStore. The
 * write characteristic found during discovery is the one send() uses.
 */
package connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The BLE link to the charger. state: 1 no usable adapter, 2 idle, 3 scanning, 4 connecting,
 * 5 connected and discovering, 6 ready (set by the decoder after the 0x10 handshake).
 * Posts what 21761 to the handler: 20 state changed, 51 device found, 52 scan done,
 * 71 adapter usable, 72 link ready, 90 link lost, 100 received bytes (obj = byte[]).
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class ConnectionState {

	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Scan length in milliseconds; scanTimeout ends the scan when it runs out.
	 */
	public static final int SCAN_TIME = 10000;

	/**
	 * Found devices in discovery order, with no repeats; startScan empties the list.
	 */
	public static class DeviceStore {
		public ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	}

	public int state = 1;
	public DeviceStore deviceStore = new DeviceStore();
	public BluetoothDevice device = null;
	public String address = "";
	public boolean autoConnect = false;

	Context context;
	Handler handler;
	BluetoothAdapter adapter;
	BluetoothGatt gatt = null;
	BluetoothGattCharacteristic writeChar = null;

	public ConnectionState(Context context, Handler handler, String pinnedAddress) {
		this.context = context;
		this.handler = handler;
		// A null pin is stored as "", which connect() treats as no device pinned, so it scans.
		address = pinnedAddress == null ? "" : pinnedAddress;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
		// With Bluetooth off or missing, state stays 1 and no 71 is posted; setActive can move it
		// to 2 later.
		if (usable()) {
			setState(2);
			post(71, null);
		}
	}

	boolean usable() {
		return adapter != null && adapter.isEnabled();
	}

	void post(int arg, Object obj) {
		// Every report uses the same what, 21761, with the code in arg1 and arg2 always 0.
		handler.obtainMessage(21761, arg, 0, obj).sendToTarget();
	}

	public void setState(int newState) {
		state = newState;
		post(20, null);
	}

	public void setAutoConnect(boolean on) {
		autoConnect = on;
	}

	/** On: connect to the pinned device, or scan when none is pinned. Off: drop the link. */
	public void setActive(boolean on) {
		if (!on) {
			disconnect();
			return;
		}
		// Only an idle link starts connecting; in states 3 to 6 a call with on does nothing more.
		if (state == 1 && usable())
			setState(2);
		if (state == 2)
			connect();
	}

	/** Connects to the pinned address, or scans for devices when no address is pinned. */
	public void connect() {
		if (!usable())
			return;
		if (address.equals(""))
			startScan();
		else
			connect(adapter.getRemoteDevice(address));
	}

	public void connect(BluetoothDevice target) {
		// Any scan and any earlier connection are stopped first, so only one GATT client exists;
		// address is then pinned to this device.
		stopScan();
		closeGatt();
		device = target;
		address = target.getAddress();
		setState(4);
		// The false argument asks for a direct connection; results come back through gattCallback.
		gatt = target.connectGatt(context, false, gattCallback);
	}

	public void startScan() {
		BluetoothLeScanner scanner = usable() ? adapter.getBluetoothLeScanner() : null;
		if (scanner == null)
			return;
		// Runs before setState(3), so a scan that is already running is stopped while state still
		// reads 3.
		stopScan();
		deviceStore.devices.clear();
		setState(3);
		handler.postDelayed(scanTimeout, SCAN_TIME);
		scanner.startScan(scanCallback);
	}

	void stopScan() {
		handler.removeCallbacks(scanTimeout);
		// The scanner is told to stop only while state is 3; the pending timeout is cancelled in
		// every state.
		if (state == 3) {
			BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
			if (scanner != null)
				scanner.stopScan(scanCallback);
		}
	}

	Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan();
			setState(2);
			post(52, null);
		}
	};

	public void disconnect() {
		disconnect(false);
	}

	/** Drops the link; forget also unpins the device. */
	public void disconnect(boolean forget) {
		// Cleared first, so the link is not reopened on its own afterwards.
		autoConnect = false;
		stopScan();
		// Read before closeGatt clears gatt, because 90 is posted only when a link existed.
		boolean linked = gatt != null;
		closeGatt();
		if (forget) {
			address = "";
			device = null;
		}
		if (usable())
			setState(2);
		if (linked)
			post(90, null);
	}

	void closeGatt() {
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		writeChar = null;
	}

	/** Writes one frame to the charger's write characteristic. */
	public void send(byte[] data) {
		// Before discovery finds the write characteristic, or after the link drops, the data is
		// not sent.
		if (gatt == null || writeChar == null)
			return;
		writeChar.setValue(data);
		gatt.writeCharacteristic(writeChar);
	}

	/** Called before a resend; each write stands alone, so there is nothing to clear. */
	public void reset() {
	}

	ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothDevice found = result.getDevice();
					// Results that arrive after the scan has ended, and devices already listed,
					// are ignored; each new device posts 51.
					if (state != 3 || deviceStore.devices.contains(found))
						return;
					deviceStore.devices.add(found);
					post(51, null);
					// When the pinned address shows up, connect stops the scan and opens the link
					// at once.
					if (found.getAddress().equals(address))
						connect(found);
				}
			});
		}
	};

	BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A callback from a GATT client that has since been closed or replaced no
					// longer equals gatt and is dropped.
					if (g != gatt)
						return;
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						setState(5);
						g.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						closeGatt();
						setState(2);
						post(90, null);
						// After a drop, autoConnect reconnects to the pinned address, or scans
						// when none is pinned.
						if (autoConnect)
							connect();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothGattService service = g == gatt ? g.getService(SERVICE_UUID) : null;
					if (service == null)
						return;
					writeChar = service.getCharacteristic(WRITE_UUID);
					BluetoothGattCharacteristic notifyChar = service.getCharacteristic(NOTIFY_UUID);
					// Both characteristics must be present before notifications are enabled and 72
					// is posted.
					if (writeChar == null || notifyChar == null)
						return;
					g.setCharacteristicNotification(notifyChar, true);
					BluetoothGattDescriptor cccd = notifyChar.getDescriptor(CCCD_UUID);
					if (cccd != null) {
						cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						g.writeDescriptor(cccd);
					}
					// Posted as soon as the descriptor write is issued, without waiting for its
					// callback.
					post(72, null);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			post(100, value.clone());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			post(100, c.getValue().clone());
		}
	};
}
