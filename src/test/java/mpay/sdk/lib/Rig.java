/*
 * Builds the shared setting for the SDK tests. It enables the Bluetooth and BLE features and the
 * default adapter in Robolectric, then starts a CardReader at ADDR named NAME. It creates a BTLib,
 * sets one dynamic proxy as all three of its listeners, sets the mode and calls btStart. Each
 * listener call is logged as its method name followed by its arguments. await and until advance
 * the main looper with short real sleeps, so BTLib's and the reader's threads make progress. They
 * fail after 10 s of real time.
 */
package mpay.sdk.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.interfaces.CommandListener;
import mpay.sdk.lib.interfaces.TimeoutListener;
import mpay.sdk.lib.model.DevItem;
import standin.CardReader;

/** The SDK tests' setting: a BTLib in a mode, the stand-in reader in range, every callback logged. */
final class Rig {

	static final String ADDR = "00:11:22:33:44:55", NAME = "MPOS-R1";

	/**
	 * The list is synchronized because callbacks arrive from other threads. Iterating over it
	 * still needs the lock, as await holds it.
	 */
	final List<String> log = Collections.synchronizedList(new ArrayList<>());
	final CardReader reader;
	final BTLib lib;

	Rig(int mode) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		reader = CardReader.start(ADDR, NAME);
		lib = new BTLib(ctx, true);
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BluetoothListener.class, CommandListener.class, TimeoutListener.class }, (p, m, args) -> {
					StringBuilder s = new StringBuilder(m.getName());
					for (Object a : args == null ? new Object[0] : args) {
						// A DevItem is written as name@address, matching FOUND in BTLibTest. Other
						// arguments use their string form.
						s.append(' ').append(a instanceof DevItem ? ((DevItem) a).dev_name + "@" + ((DevItem) a).dev_address : a);
					}
					log.add(s.toString());
					return null;
				});
		lib.setBTListener((BluetoothListener) listener);
		lib.setCommandListener((CommandListener) listener);
		lib.setCommandTimeoutListener((TimeoutListener) listener);
		// The mode is set before btStart.
		lib.setBTMode(mode);
		lib.btStart();
	}

	Rig connect() {
		lib.connectBTDeviceByAddress(ADDR);
		await("onBluetoothDeviceConnected");
		return this;
	}

	/** Runs the clock until a callback starting with this text is logged; takes it off the log. */
	String await(String prefix) {
		String[] hit = new String[1];
		until(() -> {
			synchronized (log) {
				for (Iterator<String> i = log.iterator(); i.hasNext(); ) {
					// The first matching entry in arrival order is removed, so a callback that
					// repeats is matched once per await.
					if ((hit[0] = i.next()).startsWith(prefix)) {
						i.remove();
						return true;
					}
				}
			}
			return false;
		});
		return hit[0];
	}

	/** Runs the main looper and the clock, with short real pauses for the SDK's and the reader's threads. */
	void until(BooleanSupplier done) {
		// The deadline is in real time, because each round advances the looper's clock by only 10
		// ms.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; callbacks: " + log, System.currentTimeMillis() < end);
			idle(10);
			try {
				// The short real sleep lets the SDK's and the reader's threads run.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void stop() {
		// The reader stops before the library does.
		reader.stop();
		lib.btStop();
	}
}
