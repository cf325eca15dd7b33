package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ble.Packet;
import app.util.ByteArrays;
import connection.ConnectionState;

/**
 * Stand-in for the battery charger/balancer that the app drives over Bluetooth LE (the real device
 * can't be had), built on Robolectric's Bluetooth shadows. It advertises, accepts the app's
 * connection, and answers every request frame the app writes with the frame of the same id that
 * the app's decoder reads, built from the state below. A write request (mode byte 1, or 2 for the
 * protection flags) changes that state, so a later read returns it. Answers arrive through the
 * main looper, one frame a notification, and only once the app has enabled notifications.
 */
@SuppressWarnings("deprecation")
public class Charger {

	/** One log in the device's memory: blocks of one interval each from start, the first block the
	 * log's header, then one block a sample. */
	public static class Log {
		public int number;
		public long time; // unix seconds of the log's start
		public long start; // memory position of its first block
		public int interval; // seconds (positions) a block
		public final List<Sample> samples = new ArrayList<Sample>();

		public Log(int number, long time, long start, int interval) {
			this.number = number;
			this.time = time;
			this.start = start;
			this.interval = interval;
		}

		public long end() {
			return start + (samples.size() + 1L) * interval;
		}
	}

	/** One logged sample: pack current in A (positive discharging, negative charging) and the cell
	 * voltages in V. */
	public static class Sample {
		public float current;
		public float[] cells;

		public Sample(float current, float... cells) {
			this.current = current;
			this.cells = cells;
		}
	}

	// Channels that carry the cells of a 9..15 cell pack (bit n = channel n); the frames put cell i
	// on the i-th channel of the mask.
	static final int[] MASKS = {20083, 20087, 20215, 24311, 24319, 24575, 32767};
	// Offsets in the 0x21 frame of the 13 register bytes and the 7 two-byte readings (the 8th
	// reading is the byte at 33).
	static final int[] REGISTER_AT = {3, 4, 16, 17, 18, 19, 20, 21, 22, 23, 24, 31, 32};
	static final int[] READING_AT = {6, 8, 10, 12, 14, 27, 29};
	// The 0x10 firmware value above which the 0x17 frame carries bytes 35 to 41.
	static final long LONG_PROTECTION = 3456172296L;

	public final BluetoothAdapter adapter;
	public final BluetoothDevice device;
	public final String address;
	public final BluetoothGattService service;
	public final BluetoothGattCharacteristic writeChar, notifyChar;
	public final BluetoothGattDescriptor cccd;
	/** The app's latest connection to this device. */
	public BluetoothGatt gatt = null;
	/** Every frame the app wrote, in order. */
	public final List<byte[]> writes = new ArrayList<byte[]>();
	/** False: frames are taken in (and written state kept) but nothing is answered. */
	public boolean answer = true;
	boolean linked = false, away = false, advertised = false;
	final Handler handler = new Handler(Looper.getMainLooper());

	// identity (0x10, 0x11, 0x14)
	public String name;
	public long serial = 20230042L;
	/** Packed version a.b.c.d; high byte 17, 81 or 205 is what the app takes for the bootloader. */
	public long firmware = 0xCE010200L;
	public long upgradeDate = 0; // 0x10 "last upgrade", set by 0x83
	/** A new device is unregistered; only the app's own 0x11 write (after a successful activation)
	 * registers it, so this is not for tests to set. */
	boolean registered = false;
	public boolean locked = false;
	public long activated = 0; // unix seconds
	public int passCode = 1234; // 0x10: unlocks the BLE lock setting

	// cells and pack (0x20): volts, amps
	public float base = 2.50f; // every cell byte is (V - base) * 100, 0 = no cell
	public int cellCount = 12;
	public float[] cells = new float[15]; // the first cellCount are the pack's
	public float[] cellMax = new float[15], cellMin = new float[15]; // kept by the device from cells
	public float packMax = 0, packMin = 0; // kept from the pack voltage (sum of the cells)
	public float current = 0, currentPeak = 0; // discharge
	public float chargeCurrent = 0, chargeCurrentPeak = 0;
	public int balancing = 0; // bit i = cell i flagged
	public int alert = 0; // 1..7, sent once then cleared
	public int temperature = 25, boardTemperature = 30; // °C; the device keeps their peaks
	int temperatureMax = 0, boardTemperatureMax = 0;

	// charge (0x20, 0x30, 0x31, 0x32)
	public int chargeStatus = 0; // 0 stopped, 1 balance, 2 charge, 3 done; the 0x31 command sets it
	public int chargeStep = 0; // 20 charger, 21 balance
	public int chargeElapsed = 0;
	public int endReason = 0;
	public int chargeType = 0;
	public int chargeTimer = 600; // as the app counts it (0x18 carries tenths)
	public int balanceDelta = 10;
	public boolean topping = true;
	public float targetCellVoltage = 4.20f;
	public int balanceLimit = 0;
	public float cvCurrent = 0.50f;

	// switch chip (0x21, 0x30)
	public int mosfet = 0x43; // 0x40 + bit 0 charge FET on + bit 1 discharge FET on
	public int[] registers = new int[13];
	public int[] readings = new int[8];
	public int resetRequest = 0;

	// device settings (0x12)
	public long odometer = 0, ahf = 0, ahr = 0; // as counted by the device; 0x12 status bits 1/2/4 clear them
	public int tireLength = 2000;
	public int batteryType = 0;
	public float lowVoltage = 3.00f, midVoltage = 3.70f, highVoltage = 4.20f;
	public int ovMargin = 5;
	public int steadyCurrent = 100; // as the app counts it (the frame carries tenths)

	// protection (0x17): options at 3..6 (+35 on the long layout); two sets of seven limits in frame
	// order, the 1st, 2nd and 7th of each carried x100; the long layout's bytes 36..41
	public boolean[] options = new boolean[5];
	public int[] road = {20, 10, 1300, 800, 100, 100, 25};
	public int[] offRoad = {30, 10, 1900, 800, 100, 100, 45};
	public int[] extra = {80, 0, 140, 1, 0, 0};

	// LED levels (0x19), volts
	public float ledTop = 4.10f, ledMid = 3.80f, ledBottom = 3.50f;

	// device info (0x90; sleep time and display also in 0x10); info15..info32 have no known meaning
	public long deviceVersion = 0x01020300L, deviceCode = 1001, factoryDate = 0;
	public long info15 = 0, info19 = 0, info24 = 0, info32 = 0;
	public int info23 = 0;
	public int modelCode = 1, partnerCode = 1, bleCode = 1234;
	public int sleepTime = 300, displayMode = 0, displayLevel = 5;

	// log memory (0x23, 0x70, 0x72..0x75); positions as in the logs
	public boolean recording = false;
	public long memoryStart = 0, memoryEnd = 100000;
	public int recordSize = 1;
	public final List<Log> logs = new ArrayList<Log>();
	long next = 0; // block after the last one sent, for 0x75

	// firmware transfer (0x80..0x85)
	/** Each block the device took (0x81): its 3 header bytes and its payload. */
	public final List<byte[]> blocks = new ArrayList<byte[]>();
	/** Blocks still to be refused with status 2 (resend). */
	public int refuse = 0;

	public Charger(Application app, String name, String address) {
		this.name = name;
		this.address = address;
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
		adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		for (int i = 0; i < 15; i++)
			cells[i] = 3.90f + i / 100f;
		service = new BluetoothGattService(ConnectionState.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyChar = new BluetoothGattCharacteristic(ConnectionState.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		cccd = new BluetoothGattDescriptor(ConnectionState.CCCD_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		notifyChar.addDescriptor(cccd);
		// Both ways of writing a characteristic end in setValue, so this sees every frame.
		writeChar = new BluetoothGattCharacteristic(ConnectionState.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				take(value);
				return super.setValue(value);
			}
		};
		service.addCharacteristic(notifyChar);
		service.addCharacteristic(writeChar);
		shadowOf(device).setGattConnectionInterceptor(g -> {
			ShadowBluetoothGatt sg = shadowOf(g);
			sg.addDiscoverableService(service);
			sg.allowCharacteristicNotification(notifyChar);
			gatt = g;
			linked = false;
			if (!away)
				accept();
		});
	}

	/** Makes scans find the device: those started later and those running now. Brings it back
	 * after goAway, taking up a connection the app has asked for meanwhile. */
	public void advertise() {
		// Each result has a fixed signal strength of -50 and no scan record, so only the shadow
		// device's name reaches the app; a real scan result carries the advertised data and a
		// measured signal strength.
		ScanResult r = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		if (!advertised)
			scanner.addScanResult(r);
		advertised = true;
		for (ScanCallback cb : new ArrayList<ScanCallback>(scanner.getScanCallbacks()))
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
		away = false;
		if (gatt != null && !linked && !shadowOf(gatt).isClosed())
			accept();
	}

	/** Drops the link as a device going out of range, and takes no connection until advertise. */
	public void goAway() {
		away = true;
		if (gatt != null && linked) {
			linked = false;
			shadowOf(gatt).notifyDisconnection(address);
		}
	}

	void accept() {
		linked = true;
		shadowOf(gatt).notifyConnection(address);
	}

	void take(byte[] value) {
		if (value == null)
			return;
		final byte[] d = value.clone();
		writes.add(d);
		if (answer && d.length > 3 && d[0] == 0x55 && d.length > (d[1] & 0xff))
			handler.post(() -> answer(d));
	}

	void send(byte[] f) {
		if (gatt == null || !linked || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
			return;
		notifyChar.setValue(f);
		// The app's callback is called directly here, on the main looper; on a device, Android
		// delivers onCharacteristicChanged on a binder thread unless connectGatt was given a
		// handler.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar, f);
	}

	/** Sends the frames in turn, each one a connection interval (10 ms) after the one before was
	 * notified, as a device does. */
	void sendSpaced(final List<byte[]> frames) {
		send(frames.remove(0));
		if (!frames.isEmpty())
			handler.postDelayed(() -> sendSpaced(frames), 10);
	}

	/** Takes one request frame d and answers it. */
	void answer(byte[] d) {
		int id = d[2] & 0xff;
		byte[] f = null;
		switch (id) {
		case 0x10: // summary
			f = frame(id, 30);
			put32(f, serial, 3);
			put32(f, firmware, 7);
			put32(f, upgradeDate, 11);
			f[17] = (byte) cellCount;
			f[18] = (byte) Math.round(base * 100);
			bool(f, options[0], 22);
			put16(f, passCode, 20);
			bool(f, options[2], 23);
			put16(f, chargeTimer / 10, 24);
			put16(f, sleepTime, 26);
			f[28] = (byte) displayMode;
			f[29] = (byte) displayLevel;
			break;
		case 0x11: // registration: the app writes its flags after an activation
			registered = d[7] == 1;
			locked = d[8] == 1;
			if (registered)
				activated = get32(d, 3);
			f = frame(id, 16);
			bool(f, registered, 7);
			bool(f, locked, 8);
			put32(f, serial, 9);
			put32(f, activated, 13);
			break;
		case 0x12: // device settings; request and answer place them differently
			if (d[14] == 1) {
				tireLength = get16(d, 3);
				batteryType = get8(d, 5);
				lowVoltage = volts(d, 6);
				midVoltage = volts(d, 7);
				highVoltage = volts(d, 8);
				if ((d[9] & 1) != 0)
					odometer = 0;
				if ((d[9] & 2) != 0)
					ahf = 0;
				if ((d[9] & 4) != 0)
					ahr = 0;
				cellCount = get8(d, 10);
				ovMargin = get8(d, 11);
				steadyCurrent = get8(d, 12) * 10;
			}
			f = frame(id, 23);
			put32(f, odometer, 3);
			put32(f, ahf, 7);
			put32(f, ahr, 11);
			put16(f, tireLength, 15);
			f[17] = (byte) batteryType;
			f[18] = cell(lowVoltage);
			f[19] = cell(midVoltage);
			f[20] = cell(highVoltage);
			f[21] = (byte) cellCount;
			f[22] = (byte) ovMargin;
			f[23] = (byte) (steadyCurrent / 10);
			break;
		case 0x14: // name
			if (d[19] == 1) {
				name = ByteArrays.readString(d, 3, 16).trim();
				shadowOf(device).setName(name);
			}
			f = frame(id, 18);
			ByteArrays.writeStringFixed(f, name, 3, 16);
			break;
		case 0x17: { // protection
			boolean longLayout = firmware > LONG_PROTECTION;
			int mode = d[longLayout ? 40 : 35];
			if (mode == 1 || mode == 2) {
				for (int i = 0; i < 4; i++)
					options[i] = d[3 + i] == 1;
				if (longLayout)
					options[4] = d[35] == 1;
			}
			if (mode == 1) {
				for (int i = 0; i < 7; i++) {
					road[i] = get16(d, 7 + 2 * i) / scale(i);
					offRoad[i] = get16(d, 21 + 2 * i) / scale(i);
				}
				for (int i = 0; longLayout && i < 4; i++)
					extra[i] = get8(d, 36 + i);
			}
			f = frame(id, longLayout ? 41 : 34);
			for (int i = 0; i < 4; i++)
				bool(f, options[i], 3 + i);
			for (int i = 0; i < 7; i++) {
				put16(f, road[i] * scale(i), 7 + 2 * i);
				put16(f, offRoad[i] * scale(i), 21 + 2 * i);
			}
			if (longLayout) {
				bool(f, options[4], 35);
				for (int i = 0; i < 6; i++)
					f[36 + i] = (byte) extra[i];
			}
			break;
		}
		case 0x18: // charger
			if (d[9] == 1) {
				chargeTimer = get16(d, 3) * 10;
				balanceDelta = get8(d, 5);
			}
			f = frame(id, 5);
			put16(f, chargeTimer / 10, 3);
			f[5] = (byte) balanceDelta;
			break;
		case 0x19: // LED levels
			if (d[9] == 1) {
				ledTop = get16(d, 3) / 100f;
				ledMid = get16(d, 5) / 100f;
				ledBottom = get16(d, 7) / 100f;
			}
			f = frame(id, 8);
			put16(f, Math.round(ledTop * 100), 3);
			put16(f, Math.round(ledMid * 100), 5);
			put16(f, Math.round(ledBottom * 100), 7);
			break;
		case 0x20:
			f = live();
			break;
		case 0x21: // switch chip registers
			resetRequest = get8(d, 3);
			f = frame(id, 33);
			for (int i = 0; i < 13; i++)
				f[REGISTER_AT[i]] = (byte) registers[i];
			f[5] = (byte) mosfet;
			for (int i = 0; i < 7; i++)
				put16(f, readings[i], READING_AT[i]);
			f[33] = (byte) readings[7];
			break;
		case 0x23: // memory status
			if (d[9] == 1)
				recording = d[3] == 1;
			f = frame(id, 16);
			bool(f, recording, 3);
			put32(f, memoryStart, 4);
			put32(f, position(), 8);
			put32(f, memoryEnd, 12);
			f[16] = (byte) recordSize;
			break;
		case 0x30:
			if (d[5] == 1) {
				registers[0] = get8(d, 3);
				mosfet = get8(d, 4);
			}
			f = frame(id, 4);
			f[3] = (byte) registers[0];
			f[4] = (byte) mosfet;
			break;
		case 0x31: // charge command: 0 stop, 1 balance, 2 charge and balance
			if (d[5] == 1) {
				chargeStatus = get8(d, 3);
				if (chargeStatus == 2)
					chargeStep = 20;
			}
			f = frame(id, 3);
			f[3] = (byte) chargeStatus;
			break;
		case 0x32: { // charge settings; request and answer share the layout
			if (d[3] == 1) {
				chargeType = get8(d, 4);
				chargeTimer = get16(d, 5);
				topping = d[8] == 1;
				balanceDelta = get8(d, 10);
				balanceLimit = get8(d, 11);
				cvCurrent = d[12] / 100f;
			}
			float hi = 0, lo = 0;
			for (int i = 0; i < cellCount && i < 15; i++) {
				hi = i == 0 || cells[i] > hi ? cells[i] : hi;
				lo = i == 0 || cells[i] < lo ? cells[i] : lo;
			}
			f = frame(id, 21);
			f[4] = (byte) chargeType;
			put16(f, chargeTimer, 5);
			f[7] = cell(targetCellVoltage);
			bool(f, topping, 8);
			f[10] = (byte) balanceDelta;
			f[11] = (byte) balanceLimit;
			f[12] = (byte) Math.round(cvCurrent * 100);
			f[16] = (byte) chargeStep;
			put16(f, chargeElapsed, 17);
			f[19] = (byte) endReason;
			f[20] = cell(hi);
			f[21] = cell(lo);
			break;
		}
		case 0x70: { // erase the log memory, one progress frame a log as each is erased
			int total = Math.max(1, logs.size());
			logs.clear();
			for (int i = 1; i <= total; i++) {
				final byte[] p = frame(id, 4);
				p[3] = (byte) i;
				p[4] = (byte) total;
				handler.postDelayed(() -> send(p), 100L * (i - 1));
			}
			return;
		}
		case 0x72: { // log index entry; past the last one all bytes read 0xFF
			int i = get16(d, 3);
			f = frame(id, 17);
			if (i < logs.size()) {
				Log l = logs.get(i);
				put16(f, l.number, 3);
				put32(f, l.time, 5);
				put32(f, l.start, 9);
				put32(f, l.end(), 13);
				f[17] = (byte) l.interval;
			} else
				Arrays.fill(f, 3, 18, (byte) 0xFF);
			break;
		}
		case 0x73: // the block at one position
			f = blockFrame(id, get32(d, 3));
			break;
		case 0x74: { // a window: its blocks as 0x75 frames, then the 0x74 ack, one a connection interval
			long p = get32(d, 3), end = get32(d, 7);
			int step = get8(d, 11), count = get16(d, 12);
			List<byte[]> window = new ArrayList<byte[]>();
			for (int n = 0; n < count && p < end; n++, p += step)
				window.add(blockFrame(0x75, p));
			window.add(frame(id, 3));
			sendSpaced(window);
			return;
		}
		case 0x75: // the block after the last one sent
			f = blockFrame(id, next);
			break;
		case 0x80: // firmware transfer start
			blocks.clear();
			f = frame(id, 3);
			break;
		case 0x81: { // one firmware block: index at 3, header 4..6, payload up to L-3
			int status = 0;
			if (refuse > 0) {
				refuse--;
				status = 2;
			} else
				blocks.add(ByteArrays.copyRange(d, 4, (d[1] & 0xff) - 6));
			f = frame(id, 7);
			System.arraycopy(d, 3, f, 3, 4);
			f[7] = (byte) status;
			break;
		}
		case 0x83: // end of transfer, with the upgrade date
			upgradeDate = get32(d, 3);
			f = frame(id, 3);
			break;
		// The reboot is answered, but the link and all state stay as they were, whereas a device
		// that restarts drops its connection.
		case 0x84: // reboot
			f = frame(id, 3);
			break;
		case 0x85: { // read back: count bytes of the received firmware from an address
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			for (byte[] b : blocks)
				image.write(b, 3, b.length - 3);
			byte[] all = image.toByteArray();
			int at = get16(d, 7);
			int count = Math.max(0, Math.min(get8(d, 9), all.length - at));
			f = frame(id, 6 + count);
			put16(f, at, 3);
			f[5] = (byte) count;
			if (count > 0)
				System.arraycopy(all, at, f, 7, count);
			break;
		}
		case 0x90: // device info
			if (d[40] == 1) {
				deviceVersion = get32(d, 3);
				deviceCode = get32(d, 7);
				factoryDate = get32(d, 11);
				info15 = get32(d, 15);
				info19 = get32(d, 19);
				info23 = get8(d, 23);
				info24 = get32(d, 24);
				modelCode = get8(d, 28);
				partnerCode = get8(d, 29);
				bleCode = get16(d, 30);
				info32 = get32(d, 32);
				sleepTime = get16(d, 36);
				displayMode = get8(d, 38);
				displayLevel = get8(d, 39);
			}
			f = frame(id, 39);
			put32(f, deviceVersion, 3);
			put32(f, deviceCode, 7);
			put32(f, factoryDate, 11);
			put32(f, info15, 15);
			put32(f, info19, 19);
			f[23] = (byte) info23;
			put32(f, info24, 24);
			f[28] = (byte) modelCode;
			f[29] = (byte) partnerCode;
			put16(f, bleCode, 30);
			put32(f, info32, 32);
			put16(f, sleepTime, 36);
			f[38] = (byte) displayMode;
			f[39] = (byte) displayLevel;
			break;
		default:
			return;
		}
		send(f);
		// A sleep request (0x12 write) is answered, then the device sleeps.
		if (id == 0x12 && d[14] == 1 && d[13] == 1)
			goAway();
	}

	/** The live frame (0x20): cells, pack, charge and alerts. */
	byte[] live() {
		byte[] f = frame(0x20, 116);
		int[] ch = channels();
		float pack = 0;
		int flags = 0;
		for (int i = 0; i < ch.length; i++) {
			float v = cells[i];
			pack += v;
			cellMax[i] = Math.max(cellMax[i], v);
			cellMin[i] = cellMin[i] == 0 ? v : Math.min(cellMin[i], v);
			f[3 + ch[i]] = cell(v);
			f[18 + ch[i]] = cell(cellMax[i]);
			f[33 + ch[i]] = cell(cellMin[i]);
			if ((balancing >> i & 1) != 0)
				flags |= 1 << ch[i];
		}
		packMax = Math.max(packMax, pack);
		packMin = packMin == 0 ? pack : Math.min(packMin, pack);
		currentPeak = Math.max(currentPeak, current);
		chargeCurrentPeak = Math.max(chargeCurrentPeak, chargeCurrent);
		temperatureMax = Math.max(temperatureMax, temperature);
		boardTemperatureMax = Math.max(boardTemperatureMax, boardTemperature);
		put16(f, Math.round(pack * 100), 51);
		put16(f, Math.round(packMax * 100), 53);
		put16(f, Math.round(packMin * 100), 55);
		put16(f, Math.round(pack * 100), 57); // the pack voltage measured at its terminals
		put16(f, Math.round(current * 100), 59);
		put16(f, Math.round(currentPeak * 100), 61);
		put16(f, Math.round(chargeCurrent * 100), 71);
		put16(f, Math.round(chargeCurrentPeak * 100), 73);
		f[103] = (byte) temperature;
		f[104] = (byte) temperatureMax;
		f[105] = (byte) mosfet;
		f[107] = (byte) chargeStep;
		f[108] = (byte) chargeStatus;
		put16(f, chargeElapsed, 109);
		put16(f, flags, 111);
		f[113] = (byte) endReason;
		f[114] = (byte) boardTemperature;
		f[115] = (byte) boardTemperatureMax;
		f[116] = (byte) alert;
		alert = 0;
		return f;
	}

	/** The channel of each cell, by the pack's cell count. */
	int[] channels() {
		int n = Math.max(0, Math.min(cellCount, 15));
		int mask = n >= 9 ? MASKS[n - 9] : (1 << n) - 1;
		int[] ch = new int[n];
		for (int c = 0, i = 0; i < n; c++)
			if ((mask >> c & 1) != 0)
				ch[i++] = c;
		return ch;
	}

	/** A log data frame holding the 55-byte block at memory position p. */
	byte[] blockFrame(int id, long p) {
		byte[] f = frame(id, 57);
		Arrays.fill(f, 3, 58, (byte) 0xFF); // erased memory
		for (Log l : logs) {
			if (l.interval <= 0 || p < l.start || p >= l.end())
				continue;
			int k = (int) ((p - l.start) / l.interval);
			Arrays.fill(f, 3, 58, (byte) 0);
			if (k == 0) { // header: marker, cell base and count, interval, low cell voltage, battery type
				put32(f, 0x2BEF030CL, 3);
				f[3 + 13] = (byte) Math.round(base * 100);
				f[3 + 14] = (byte) cellCount;
				le16(f, l.interval, 3 + 15);
				le16(f, Math.round(lowVoltage * 1000), 3 + 17);
				f[3 + 23] = (byte) batteryType;
			} else { // sample: pack V, current out or in, cells, sequence number
				Sample s = l.samples.get(k - 1);
				int[] ch = channels();
				float pack = 0;
				for (int i = 0; i < ch.length && i < s.cells.length; i++) {
					pack += s.cells[i];
					f[3 + 31 + ch[i]] = cell(s.cells[i]);
				}
				le16(f, Math.round(pack * 100), 3 + 4);
				le16(f, Math.round(Math.abs(s.current) * 100), 3 + (s.current < 0 ? 8 : 6));
				le16(f, k - 1, 3 + 50);
			}
			break;
		}
		next = p + step(p);
		return f;
	}

	int step(long p) {
		for (Log l : logs)
			if (p >= l.start && p < l.end())
				return l.interval;
		return 1;
	}

	/** The memory position after the last log. */
	long position() {
		long p = memoryStart;
		for (Log l : logs)
			p = Math.max(p, l.end());
		return p;
	}

	static int scale(int i) {
		return i == 0 || i == 1 || i == 6 ? 100 : 1;
	}

	/** A cell voltage as its frame byte. */
	byte cell(float v) {
		return (byte) (v <= 0 ? 0 : Math.max(1, Math.min(255, Math.round((v - base) * 100))));
	}

	float volts(byte[] d, int at) {
		return get8(d, at) / 100f + base;
	}

	/** An answer frame whose payload ends at offset last. */
	static byte[] frame(int id, int last) {
		return new Packet(id, Math.max(last + 2, 5)).data;
	}

	static void bool(byte[] f, boolean v, int at) {
		ByteArrays.writeBoolean(f, v, at);
	}

	static void put16(byte[] f, long v, int at) {
		ByteArrays.writeShortBigEndian(f, (int) v, at);
	}

	static void put32(byte[] f, long v, int at) {
		ByteArrays.writeLongBigEndian(f, v, at);
	}

	static void le16(byte[] f, int v, int at) {
		f[at] = (byte) v;
		f[at + 1] = (byte) (v >> 8);
	}

	static int get8(byte[] d, int at) {
		return ByteArrays.readUnsignedByte(d, at);
	}

	static int get16(byte[] d, int at) {
		return ByteArrays.readShortBigEndian(d, at);
	}

	static long get32(byte[] d, int at) {
		return ByteArrays.readLongBigEndian(d, at);
	}
}
