/*
 * Checks BTLib's Bluetooth handling through Rig, which puts a CardReader in range and logs every
 * listener call as text. await waits for a logged call and consumes it. Adapter changes are
 * simulated by broadcasting ACTION_STATE_CHANGED. The tests cover classic mode, BLE mode and mode
 * 3, which tries BLE and then classic. They also cover the timing of a scan and a bond refused
 * over its pin.
 */
package mpay.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start/stop and adapter state, transport modes, scan, connect/bond/disconnect. */
@RunWith(RobolectricTestRunner.class)
public class BTLibTest {

	/**
	 * The text Rig logs when the reader is reported, since Rig writes a DevItem as name@address.
	 */
	private static final String FOUND = "onBluetoothDeviceFound " + Rig.NAME + "@" + Rig.ADDR;
	private Rig rig;

	@After
	public void tearDown() {
		// rig stays null in the classic-only test, which builds its own BTLib.
		if (rig != null) rig.stop();
	}

	private static void adapterState(int state) {
		// The broadcast reaches BTLib the way the system's own broadcast would.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	@Test
	public void startReportsTheAdapterAndTheReceiverFollowsItUntilStop() throws Exception {
		rig = new Rig(BTLib.BT_MODE_CB);
		assertEquals("onBluetoothState true", rig.await("onBluetoothState"));
		adapterState(BluetoothAdapter.STATE_OFF);
		assertEquals("onBluetoothState false", rig.await("onBluetoothState"));
		adapterState(BluetoothAdapter.STATE_ON);
		assertEquals("onBluetoothState true", rig.await("onBluetoothState"));
		// After btStop, a later adapter change must produce no callback.
		rig.lib.btStop();
		adapterState(BluetoothAdapter.STATE_OFF);
		// Idling lets any pending broadcast be delivered before the log is checked.
		Rig.idle(100);
		assertFalse(rig.log.toString().contains("onBluetoothState"));
	}

	@Test
	public void aClassicOnlyPhoneGetsClassicModeAndStateChangesNeedNoListenerYet() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		BTLib lib = new BTLib(ctx, true);
		assertEquals(BTLib.BT_MODE_CB, lib.getBTMode());
		adapterState(BluetoothAdapter.STATE_OFF);	// before setBTListener
		// The test passes as long as delivering the broadcast without a listener throws nothing.
		Rig.idle(10);
	}

	@Test
	public void bleModeLinksOverGattAndReassemblesNotifications() throws Exception {
		rig = new Rig(BTLib.BT_MODE_BLE).connect();
		assertEquals(BTLib.BT_MODE_BLE, rig.lib.getBTMode());
		// Exactly one GATT connection is open and BTLib reports a link.
		assertTrue(shadowOf(rig.reader.device).getBluetoothGatts().size() == 1 && rig.lib.isConnectBTDevice());
		String sn = "0102030405060708090A0B0C0D0E0F101112131415161718";	// 29-byte reply: two notifications
		rig.lib.cmdSetReaderSN(sn, 5000);
		rig.lib.cmdGetReaderSN(5000);
		assertEquals("onSetReaderSN true", rig.await("onSetReaderSN"));
		// The serial number read back must equal the one set, rebuilt from both notifications.
		assertEquals("onGetReaderSN true " + sn, rig.await("onGetReaderSN"));
		rig.lib.disconnectBTDevice();
		rig.await("onBluetoothDeviceDisconnected");
		assertFalse(rig.lib.isConnectBTDevice());
	}

	@Test
	public void bothModesTryBleFirstThenClassic() throws Exception {
		rig = new Rig(3);
		rig.reader.ble = false;
		rig.lib.connectBTDeviceByAddress(Rig.ADDR);
		Rig.idle(5_000);	// BLE's half of the 10 s gets no link
		rig.await("onBluetoothDeviceBoundSuccess");
		rig.await("onBluetoothDeviceConnected");
		// One GATT attempt was made for BLE before the classic link succeeded.
		assertEquals(1, shadowOf(rig.reader.device).getBluetoothGatts().size());
		rig.lib.cmdGetVersion(5000);
		assertEquals("onGetVersion true V1.6", rig.await("onGetVersion"));
	}

	@Test
	public void scanInBothModesReportsTheReaderOnEachAndEndsAfterFortySeconds() throws Exception {
		rig = new Rig(3);
		assertTrue(rig.lib.scanBTDevice());
		rig.await("onBluetoothDeviceScaning");
		assertEquals(FOUND, rig.await("onBluetoothDeviceFound"));	// LE scan
		Rig.idle(20_000);
		// Halfway through the scan, classic discovery is running and the reader is reported a
		// second time.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals(FOUND, rig.await("onBluetoothDeviceFound"));	// classic discovery
		assertFalse(rig.log.toString().contains("ScanOver"));
		Rig.idle(20_000);
		// After another 20 s the scan ends and discovery is stopped.
		rig.await("onBluetoothDeviceScanOver");
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	@Test
	public void connectByNameFindsBondsConnectsAndDisconnects() throws Exception {
		rig = new Rig(BTLib.BT_MODE_CB);
		assertTrue(rig.lib.connectBTDeviceByName(Rig.NAME));
		assertEquals(FOUND, rig.await("onBluetoothDeviceFound"));
		rig.await("onBluetoothDeviceBounding");
		rig.await("onBluetoothDeviceBoundSuccess");
		rig.await("onBluetoothDeviceConnected");
		assertTrue(rig.lib.isConnectBTDevice());
		rig.lib.disconnectBTDevice();
		rig.await("onBluetoothDeviceDisconnected");
		assertFalse(rig.lib.isConnectBTDevice());
	}

	@Test
	public void aRefusedPinFailsTheConnection() throws Exception {
		rig = new Rig(BTLib.BT_MODE_CB);
		// With the reader's pin set to 1234, bonding fails and no connection follows.
		rig.reader.pin = "1234";
		rig.lib.connectBTDeviceByAddress(Rig.ADDR);
		rig.await("onBluetoothDeviceBoundFailed");
		rig.await("onBluetoothDeviceConnectFailed");
		assertFalse(rig.log.toString().contains("Connected"));
	}
}
