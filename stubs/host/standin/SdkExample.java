/* The card-reader SDK's example for the README, run against the stand-in reader (see the class comment). */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mpay.sdk.lib.BTLib;
import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.interfaces.CommandListener;
import mpay.sdk.lib.interfaces.TimeoutListener;

/**
 * The card-reader SDK as a caller uses it, run under Robolectric against the stand-in reader
 * (CardReader): make a BTLib, set the listeners, connect to the reader by address, ask its version,
 * read a magnetic card, printing each callback. Run: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	private final Set<String> seen = ConcurrentHashMap.newKeySet();

	@Test
	public void versionAndMagneticCard() throws Exception {
		// the phone has Bluetooth on; the reader is in range and a card is swiped in it
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CardReader reader = CardReader.start("00:11:22:33:44:55", "MPOS-R1");
		reader.swipe("414243", CardReader.PAN, "2010");

		// the caller: one object answers all three listener interfaces by printing the callback
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BluetoothListener.class, CommandListener.class, TimeoutListener.class }, (p, m, args) -> {
					System.out.println(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
					seen.add(m.getName());
					return null;
				});
		BTLib lib = new BTLib(context, true);
		lib.setBTListener((BluetoothListener) listener);
		lib.setCommandListener((CommandListener) listener);
		lib.setCommandTimeoutListener((TimeoutListener) listener);
		lib.setBTMode(BTLib.BT_MODE_CB);
		lib.btStart();
		lib.connectBTDeviceByAddress("00:11:22:33:44:55");
		until("onBluetoothDeviceConnected");
		lib.cmdGetVersion(5000);
		lib.cmdMagneticCardRead(5000);
		until("onMagCardData");
		reader.stop();
		lib.btStop();
	}

	/** Runs the main looper and the clock, as the app's main thread would, until that callback came. */
	private void until(String callback) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10_000; !seen.contains(callback); Thread.sleep(2)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no " + callback);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
