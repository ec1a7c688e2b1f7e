/*
 * Sends each reader command through a BTLib connected in classic mode to a CardReader. Each test
 * checks the listener text Rig logs and, through sent, the raw frames the reader received. Most
 * tests issue several commands before the first await, so BTLib has to queue them and answer each
 * in turn. Each await takes one callback by its prefix. The last test covers a timeout, a reader
 * error, a CRC error, cancelling a running command, and giving up with a command still queued.
 */
package mpay.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CardReader;

/** Each command goes through BTLib and the classic link to the reader, its answer back to the listener. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCommandsTest {

	private Rig rig;
	private BTLib lib;

	@Before
	public void setUp() throws Exception {
		rig = new Rig(BTLib.BT_MODE_CB).connect();
		lib = rig.lib;
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private void sent(String frame) {
		// The failure message lists every frame the reader received, to make a mismatch easy to
		// read.
		assertTrue(frame + " not in " + rig.reader.requests, rig.reader.requests.contains(frame));
	}

	@Test
	public void readerInfo() {
		// A battery level of 2 is reported as 2/3 in onDetectBattery.
		rig.reader.battery = 2;
		lib.cmdGetVersion(5000);
		lib.cmdGetReaderSN(5000);
		lib.cmdDetectBattery(5000);
		lib.cmdPINPadTest(5000);
		assertEquals("onGetVersion true V1.6", rig.await("onGetVersion"));
		assertEquals("onGetReaderSN true 3132333435", rig.await("onGetReaderSN"));
		assertEquals("onDetectBattery true 2/3", rig.await("onDetectBattery"));
		assertEquals("onPINPadTest true 50502D322E31", rig.await("onPINPadTest"));
	}

	@Test
	public void readerSettings() {
		lib.cmdSetBluetoothDeviceName("MPOS01", 5000);
		lib.cmdSetReaderSN("A1B2C3", 5000);
		lib.cmdSetSleepTimer(60, 5000);
		lib.cmdGetReaderSN(5000);
		assertEquals("onSetBluetoothDeviceName true", rig.await("onSetBluetoothDeviceName"));
		assertEquals("onSetReaderSN true", rig.await("onSetReaderSN"));
		assertEquals("onSetSleepTimer true", rig.await("onSetSleepTimer"));
		// The serial number read back is the one set above.
		assertEquals("onGetReaderSN true A1B2C3", rig.await("onGetReaderSN"));
		// The rename reaches the reader's own device name.
		assertEquals("MPOS01", rig.reader.device.getName());
		sent("1B000825224D504F53303114");	// name as ASCII, LEN 8, XOR
		sent("1B0003252C3C2D");
	}

	@Test
	public void magneticCardReadAndMissingSwipe() {
		rig.reader.swipe("414243", CardReader.PAN, "2010");
		lib.cmdMagneticCardRead(5000);
		assertEquals("onMagCardData true 414243 6225880012345678 2010", rig.await("onMagCardData"));
		lib.cmdMagneticCardRead(5000);
		// A second read with no swipe fails with reader code 5 instead of calling onMagCardData.
		assertEquals("onReaderResponse 5 Mag card not swipe MagneticCardRead", rig.await("onReaderResponse"));
	}

	@Test
	public void icCardStatusPowerApduWithSendNextAndPowerOff() {
		lib.cmdICCStatus(5000);
		assertEquals("onICCStatus true Card not insert", rig.await("onICCStatus"));
		rig.reader.insertCard();
		lib.cmdICCStatus(5000);
		lib.cmdICCPowerOn(5000);
		lib.cmdICCAccess("00A4040008" + CardReader.AID, 5000);
		lib.cmdICCAccess("00B2010C00", 5000);	// a 50-byte record: "next package", then sent on request
		lib.cmdICCPowerOff(5000);
		assertEquals("onICCStatus true Card inserted", rig.await("onICCStatus"));
		assertEquals("onICCPowerOn true " + CardReader.ATR, rig.await("onICCPowerOn"));
		assertEquals("onICCAccess true 6F168408A000000333010101A50A5008556E696F6E5061799000", rig.await("onICCAccess"));
		assertEquals("onICCAccess true 702E57106225880012345678D25122010000000F5A0862258800123456785F24032512315F20095A48414E472F53414E9000",
				rig.await("onICCAccess"));
		assertEquals("onICCPowerOff true", rig.await("onICCPowerOff"));
		sent("1B00032526001B");
	}

	@Test
	public void keysParametersAndTransaction() {
		lib.cmdUpdateMasterKey("0123456789ABCDEF", "FEDCBA98765432100123456789ABCDEF", 5000);
		lib.cmdUpdateTerminalParameters(1, 2, "9F1A020156", 5000);
		lib.cmdSignIn("000001", "000123", "01", "00", "000000001000", "000000000000", 5000);
		assertEquals("onUpdateMasterKey true", rig.await("onUpdateMasterKey"));
		assertEquals("onUpdateTerminalParameters true", rig.await("onUpdateTerminalParameters"));
		assertEquals("onSignIn true", rig.await("onSignIn"));
		sent("2B000933F001029F1A02015632");
		rig.reader.insertCard();
		lib.cmdTransactionStart(0, 1, "11223344", 5000);
		lib.cmdTransactionStart2("", 0, 1, "", "", 5000);
		lib.cmdTransactionEncryptData(1, "4E6F7720697320744E6F772069732074", 1, 5000);
		lib.cmdCalculateX99MAC(1, "4E6F772069732074", 1, 5000);	// FIPS 81 DES vector: MAC = one block
		lib.cmdIssuerAuthStatus(true, 5000);
		lib.cmdIssuerAuthStatus2("1122334455667788", "3030", 5000);
		lib.cmdIssuerAuthStatus2("", "", 5000);
		assertEquals("onTransactionStart true 01 " + CardReader.ISSUER_PK
				+ " 03 5A0862258800123456785F24032512319C01009F1A020156 6225880012345678 2512 ", rig.await("onTransactionStart "));
		assertEquals("onTransactionStart2 true 6225880012345678", rig.await("onTransactionStart2"));
		// The two identical input blocks give two identical output blocks, each equal to the MAC
		// below.
		assertEquals("onTransactionEncryptData true 3FA40E8A984D48153FA40E8A984D4815", rig.await("onTransactionEncryptData"));
		assertEquals("onCalculateX99MAC true 3FA40E8A984D4815", rig.await("onCalculateX99MAC"));
		assertEquals("onIssuerAuthStatus true", rig.await("onIssuerAuthStatus "));
		assertEquals("onIssuerAuthStatus2 true 11223344556677883030", rig.await("onIssuerAuthStatus2"));
		assertEquals("onReaderResponse 0 PASS IssuerAuthStatus2", rig.await("onReaderResponse"));
		sent("1B000650278A023030E2");
	}

	@Test
	public void timeoutReaderErrorCrcErrorCancelAndGiveUp() throws Exception {
		lib.cancelCurrentCommand();	// idle, nothing queued: nothing to cancel
		rig.reader.mute("2535");
		// With ICCStatus muted, its 1000 ms timeout fires and the queued GetVersion still goes out
		// and is answered.
		lib.cmdICCStatus(1000);
		lib.cmdGetVersion(5000);
		assertEquals("onCommandTimeout ICCStatus", rig.await("onCommandTimeout"));
		assertEquals("onGetVersion true V1.6", rig.await("onGetVersion"));

		lib.cmdIssuerAuthStatus(true, 5000);	// no card in the reader
		assertEquals("onReaderResponse 18 Smart card removed IssuerAuthStatus", rig.await("onReaderResponse"));
		// A corrupted reply is reported through onSDKResponse code 3 instead of onGetVersion.
		rig.reader.corruptNextReply();
		lib.cmdGetVersion(5000);
		assertEquals("onSDKResponse 3 CRC error GetVersion", rig.await("onSDKResponse"));

		rig.reader.mute("1011");	// waits for a swipe that never comes
		// A timeout of 0 leaves the read waiting until it is cancelled.
		lib.cmdMagneticCardRead(0);
		lib.cmdGetReaderSN(5000);
		// The wait ensures the read has reached the reader, so the cancel hits a running command
		// and the queued GetReaderSN can then run.
		rig.until(() -> rig.reader.requests.contains("1B0002101118"));
		lib.cancelCurrentCommand();
		assertEquals("onGetReaderSN true 3132333435", rig.await("onGetReaderSN"));
		lib.cmdMagneticCardRead(0);
		lib.cmdGetReaderSN(5000);
		// Giving up ends the pending read, and the GetReaderSN queued behind it is dropped.
		lib.cmdGiveUpAction(5000);
		assertEquals("onGiveUpAction true", rig.await("onGiveUpAction"));
		// The clock is run past 1000 ms with a real pause, so any late send would show up in
		// requests.
		Rig.idle(1000);
		Thread.sleep(200);
		Rig.idle(10);
		assertEquals(1, Collections.frequency(rig.reader.requests, "1B0002252418"));	// the queued one never went out
		assertFalse(rig.log.toString().contains("onGetReaderSN"));
	}
}
