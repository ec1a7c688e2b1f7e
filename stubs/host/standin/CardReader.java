/* Stand-in for the Bluetooth card reader, a device that can't be had here (see the class comment). */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Bluetooth card reader (a device) that the mpay.sdk.lib SDK drives. It is a
 * dual-mode reader on Robolectric's Bluetooth shadows: classic RFCOMM through the shadow socket's
 * streams, BLE through a GATT service (notify FFF1, write FFF2 under FFF0) that the connection
 * interceptor sets up. It pairs with PIN {@link #pin}, shows itself to discovery and LE scans, and
 * answers each request frame (1B|2B, LEN, CMD, DATA, XOR) with a frame (1C|2C, LEN, SW, DATA, XOR)
 * computed from the request and its own state: version, serial number, battery, a swiped magnetic
 * card (read once), an IC card answering APDUs, stored keys and terminal parameters (type 01 goes
 * into the IC data of TransactionStart), DES and X9.9 MAC with its keys, error statuses (03 bad
 * XOR, 05 no swipe, 12 no card, 02 bad fields, A0 no card for a transaction, 01 unknown command).
 * Answers over 32 bytes to ICCAccess/TransactionStart go as "next package" (0A) first and follow on
 * the SDK's "send next" request. Tests may mute a command or corrupt the next reply.
 */
public final class CardReader {

	public static final String PAN = "6225880012345678", EXPIRY = "2512", AID = "A000000333010101";
	public static final String ATR = "3B6800000073C84013009000", VERSION = "V1.6", PINPAD = "PP-2.1";
	public static final String ISSUER_PK = "B3D2A5F1C4E6978812AB34CD56EF7890";
	static final String HOLDER = "ZHANG/SAN", LABEL = "UnionPay";
	static final UUID SERVICE = uuid("FFF0"), NOTIFY = uuid("FFF1"), WRITE = uuid("FFF2"), CCCD = uuid("2902");
	static final HexFormat HEX = HexFormat.of().withUpperCase();

	public final BluetoothDevice device;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	public volatile String pin = "0000";
	public volatile int battery = 3;
	public volatile boolean ble = true;	// answers GATT connections
	private final Set<String> muted = Collections.synchronizedSet(new HashSet<>());
	private volatile boolean corrupt, running = true;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final BluetoothSocket socket;
	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	private String sn = "3132333435", masterKey, workKey;
	private final Map<String, String> params = new HashMap<>();
	private String[] swiped;
	private boolean card, powered;
	private byte[] pending;

	private CardReader(String address, String name) throws Exception {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice sd = shadowOf(device);
		sd.setName(name);
		sd.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
		sd.setGattConnectionInterceptor(this::onGatt);
		socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());	// the one shadow socket
		Thread t = new Thread(this::pump, "CardReader");
		t.setDaemon(true);
		t.start();
	}

	/** A reader in range with this address and Bluetooth name. */
	public static CardReader start(String address, String name) throws Exception {
		return new CardReader(address, name);
	}

	/** Stops answering; the link stays up and silent. */
	public void stop() {
		running = false;
	}

	public synchronized void swipe(String holderHex, String pan, String serviceCode) {
		swiped = new String[] { holderHex, pan, serviceCode };
	}

	public synchronized void insertCard() {
		card = true;
	}

	/** Commands (CMD hex, e.g. "2521") the reader reads but never answers. */
	public void mute(String cmd) {
		muted.add(cmd);
	}

	/** The next reply goes out with a wrong XOR byte. */
	public void corruptNextReply() {
		corrupt = true;
	}

	// classic link, pairing and discovery, on the reader's own thread
	private void pump() {
		ShadowBluetoothSocket ss = Shadow.extract(socket);
		InputStream in = ss.getOutputStreamSink();
		OutputStream out = ss.getInputStreamFeeder();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean paired = false, discovered = false, leSeen = false;
		byte[] b = new byte[512];
		try {
			while (true) {
				if (!running) Thread.sleep(Long.MAX_VALUE);
				if (in.available() > 0) {
					int n = in.read(b, 0, Math.min(b.length, in.available()));
					feed(Arrays.copyOf(b, n), f -> {
						try {
							out.write(f);
							out.flush();
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					});
					continue;
				}
				byte[] p = shadowOf(device).getPin();
				if (!paired && p != null) {
					paired = true;
					boolean ok = pin.equals(new String(p, StandardCharsets.US_ASCII));
					main.post(() -> bond(BluetoothDevice.BOND_BONDING));
					main.postDelayed(() -> bond(ok ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE), 100);
				}
				if (adapter.isDiscovering() != discovered && (discovered = !discovered)) {
					main.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
							.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60)));
				}
				if (shadowOf(adapter).getLeScanCallbacks().isEmpty() == leSeen && (leSeen = !leSeen)) {
					main.post(() -> {
						for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
							cb.onLeScan(device, -55, new byte[0]);
						}
					});
				}
				Thread.sleep(2);
			}
		} catch (Exception e) {
			// link gone or thread ended
		}
	}

	private void bond(int state) {
		shadowOf(device).setBondState(state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
	}

	// BLE: a GATT service whose write characteristic feeds the reader and whose notify characteristic answers
	private void onGatt(BluetoothGatt gatt) {
		if (!ble) return;
		ShadowBluetoothGatt sg = Shadow.extract(gatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		sg.addDiscoverableService(service);
		sg.allowCharacteristicNotification(notify);
		BluetoothGattCallback sdk = sg.getGattCallback();
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				sdk.onConnectionStateChange(g, status, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				sdk.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				sdk.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				sdk.onCharacteristicWrite(g, c, status);
				feed(c.getValue(), f -> {
					for (int i = 0; i < f.length; i += 20) {	// one notification carries 20 bytes at most
						notify.setValue(Arrays.copyOfRange(f, i, Math.min(f.length, i + 20)));
						sdk.onCharacteristicChanged(g, notify);
					}
				});
			}
		});
		// the link comes up once the phone's connect call has returned
		Thread caller = Thread.currentThread();
		new Thread(() -> {
			try {
				if (caller != Looper.getMainLooper().getThread()) caller.join();
			} catch (InterruptedException e) {
				return;
			}
			main.post(() -> sg.notifyConnection(device.getAddress()));
		}).start();
	}

	// frames: gather bytes, answer each whole frame
	private synchronized void feed(byte[] chunk, Consumer<byte[]> out) {
		if (!running) return;
		rx.write(chunk, 0, chunk.length);
		byte[] b = rx.toByteArray();
		int at = 0;
		while (b.length - at >= 3) {
			int total = 4 + ((b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF));
			if (b.length - at < total) break;
			handle(Arrays.copyOfRange(b, at, at + total), out);
			at += total;
		}
		rx.reset();
		rx.write(b, at, b.length - at);
	}

	private void handle(byte[] f, Consumer<byte[]> out) {
		String req = HEX.formatHex(f);
		requests.add(req);
		int hdr = f[0] == 0x2B ? 0x2C : 0x1C;
		byte x = 0;
		for (int i = 0; i < f.length - 1; i++) x ^= f[i];
		String cmd = f.length >= 6 ? req.substring(6, 10) : "";
		if (x != f[f.length - 1]) {
			send(frame(hdr, "03"), out);
			return;
		}
		if (muted.contains(cmd)) return;
		if (cmd.equals("2526") && pending != null) {
			send(pending, out);
			pending = null;
			return;
		}
		String ans = answer(cmd, req.substring(Math.min(10, req.length() - 2), req.length() - 2));
		if ((cmd.equals("2538") || cmd.equals("5026")) && ans.length() > 66) {
			pending = frame(hdr, ans);
			ans = "0A";
		}
		send(frame(hdr, ans), out);
	}

	private void send(byte[] f, Consumer<byte[]> out) {
		if (corrupt) {
			f[f.length - 1] ^= 0x5A;
			corrupt = false;
		}
		out.accept(f);
	}

	/** SW and data of the answer, in hex. */
	private String answer(String cmd, String d) {
		List<String> v = lv(d);
		switch (cmd) {
			case "1011": {
				if (swiped == null) return "05";
				String track = lvs(swiped);
				swiped = null;
				return "00" + track;
			}
			case "2521": return "00" + ascii(VERSION);
			case "2522": shadowOf(device).setName(new String(HEX.parseHex(d), StandardCharsets.US_ASCII)); return "00";
			case "2524": return "00" + sn;
			case "2525": sn = d; return "00";
			case "2527": swiped = null; pending = null; return "00";
			case "2528":
				if (v == null || v.size() != 2) return "02";
				masterKey = v.get(0);
				workKey = v.get(1);
				return "00";
			case "252B": return String.format("00%02X", battery);
			case "252C":
				return d.length() == 2 ? "00" : "02";
			case "2535": return card ? "0001" : "0000";
			case "2536":
				if (!card) return "12";
				powered = true;
				return "00" + ATR;
			case "2537":
				if (!card) return "12";
				powered = false;
				return "00";
			case "2538": return !card ? "12" : !powered ? "14" : "00" + apdu(d);
			case "33F0":
				if (d.length() < 4) return "02";
				params.put(d.substring(0, 2), d.substring(4));
				return "00";
			case "5011":
				return v != null && v.size() == 6 ? "00" : "02";
			case "5026":
				if (v == null || v.size() != 3) return "02";
				if (card) {
					String type = String.format("%02X", Integer.parseInt(new String(HEX.parseHex(v.get(0)), StandardCharsets.US_ASCII)));
					return "00" + lvs("01", ISSUER_PK, "03", tlv("5A", PAN) + tlv("5F24", EXPIRY + "31") + tlv("9C", type) + params.getOrDefault("01", ""), PAN, EXPIRY, "");
				}
				return swiped == null ? "A0" : "00" + lvs("", "", "", "", swiped[1], "", swiped[2]);
			case "5027":
				return !card ? "12" : d.matches("8A02303[01]") ? "00" : "02";
			case "4520": return "00" + ascii(PINPAD);
			case "5028": return card ? "00" + PAN : swiped != null ? "00" + swiped[1] : "A0";
			case "5029": {
				String key = v == null || v.size() != 3 ? null : v.get(0).equals("01") ? masterKey : workKey;
				if (key == null || v.get(1).length() % 16 != 0) return "02";
				return "00" + des(key, v.get(1), "ECB");
			}
			case "502A": {	// ANSI X9.9: DES-CBC over the zero-padded data, last block
				if (v == null || v.size() != 3 || masterKey == null) return "02";
				String data = v.get(1) + "0".repeat((16 - v.get(1).length() % 16) % 16);
				String c = des(masterKey.substring(0, 16), data, "CBC");
				return "00" + c.substring(c.length() - 16);
			}
			case "502B": return v == null || v.size() != 2 ? "02" : "00" + v.get(0) + v.get(1);
			default: return "01";
		}
	}

	private String apdu(String a) {
		if (a.startsWith("00A40400") && a.length() >= 10) {
			String aid = a.substring(10, Math.min(a.length(), 10 + 2 * Integer.parseInt(a.substring(8, 10), 16)));
			return aid.equals(AID) ? tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", ascii(LABEL)))) + "9000" : "6A82";
		}
		if (a.startsWith("00B2")) {
			String track2 = PAN + "D" + EXPIRY + "2010000000F";
			return tlv("70", tlv("57", track2) + tlv("5A", PAN) + tlv("5F24", EXPIRY + "31") + tlv("5F20", ascii(HOLDER))) + "9000";
		}
		return "6D00";
	}

	private static byte[] frame(int hdr, String swData) {
		byte[] f = HEX.parseHex(String.format("%02X%04X", hdr, swData.length() / 2) + swData + "00");
		for (int i = 0; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
		return f;
	}

	/** The (length, value) fields of a request's data, or null when they don't add up. */
	private static List<String> lv(String d) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < d.length(); ) {
			int n = i + 2 <= d.length() ? 2 * Integer.parseInt(d.substring(i, i + 2), 16) : d.length();
			if (i + 2 + n > d.length()) return null;
			out.add(d.substring(i + 2, i + 2 + n));
			i += 2 + n;
		}
		return out;
	}

	private static String lvs(String... values) {
		StringBuilder s = new StringBuilder();
		for (String value : values) s.append(String.format("%02X", value.length() / 2)).append(value);
		return s.toString();
	}

	private static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	static String ascii(String s) {
		return HEX.formatHex(s.getBytes(StandardCharsets.US_ASCII));
	}

	/** DES (8-byte key) or two-key triple DES (16-byte key), no padding, zero IV for CBC. */
	static String des(String keyHex, String dataHex, String mode) {
		try {
			byte[] key = HEX.parseHex(keyHex);
			boolean triple = key.length > 8;
			if (triple) key = HEX.parseHex(keyHex + keyHex.substring(0, 16));
			String alg = triple ? "DESede" : "DES";
			Cipher c = Cipher.getInstance(alg + "/" + mode + "/NoPadding");
			if (mode.equals("CBC")) c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(new byte[8]));
			else c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
			return HEX.formatHex(c.doFinal(HEX.parseHex(dataHex)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static UUID uuid(String id) {
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805F9B34FB");
	}
}
