/*
 * Drives a card reader over Bluetooth, classic or BLE, by attaching a BTdevice transport to the
 * command queue inherited from CommonLib. The constructor checks platform features, picks a
 * transport mode and registers this object as the device's data listener, so received data comes
 * back through onDataReceived into the base class. Each cmd method sets a timeout, fills a
 * template from Commands.COMMANDS with length-prefixed hex fields and queues it with
 * enqueueCommand, and the sendCommand overrides hand frames to the device. Callers run btStart,
 * connect by scan, name or address, and finish with btStop, while an optional broadcast receiver
 * reports adapter on/off changes to the BluetoothListener.
 */
package mpay.sdk.lib;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import mpay.sdk.lib.bluetooth.BTdevice;
import mpay.sdk.lib.bluetooth.device;
import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.util.Commands;
import mpay.sdk.lib.util.Util;

/**
 * Uses the Bluetooth link in stream mode and forwards every send, read and clear of command data
 * to the shared BTdevice.
 */
public class BTLib extends CommonLib implements DataListener {
	public static final String BTLIB_TAG="BTLib";
	public static final String FEATURE_BLUETOOTH_LE="android.hardware.bluetooth_le";
	public static final int BT_MODE_CB = 1;
	public static final int BT_MODE_BLE = 2;
	/**
	 * Static, so the receivers of all instances share and update the same adapter-state tracking.
	 */
	private static boolean sWasOn = false;
	private static boolean sEnabled = false;
	/**
	 * Static, and each constructor replaces it, so every instance works through the device built
	 * most recently.
	 */
	private static BTdevice btDevice=null;
	private int btMode=BT_MODE_BLE;
	BluetoothListener btListener=null;
	private boolean bleSupported = true;
	private boolean classicSupported = true;
	/**
	 * Set only by resumeListenBluetooth; stays null when listening was never requested.
	 */
	private BluetoothStateReceiver stateReceiver = null;
	/**
	 * Fixed at construction; it decides whether btStart reports the adapter state and whether
	 * btStop unregisters the receiver.
	 */
	private boolean listenStateChanges = false;

	/**
	 * Throws when the platform reports neither Bluetooth feature, and setBTMode can also throw
	 * from here.
	 */
	public BTLib(Context ctxt, boolean listenOnStateChanges) throws Exception {
		super(ctxt);
		btDevice = new BTdevice(ctxt, true);
		setNextListener(btDevice);
		SetCommandDelayTime(200);
		// Collects the supported transports as bits: both features give 3, BLE only gives 2 and
		// classic only gives 1.
		int mode = 0;
		if(!ctxt.getPackageManager().hasSystemFeature(FEATURE_BLUETOOTH_LE)){
			bleSupported = false;
		} else mode |= BT_MODE_BLE;
		if(!ctxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)){
			classicSupported = false;
		} else mode |= BT_MODE_CB;
		if(!bleSupported && !classicSupported) throw new Exception("no support BlueTooth!");
		//only classic Bluetooth is available, so don't try BLE first when connecting
		if(mode == BT_MODE_CB) btDevice.setBLEFirst(false);
		// btMode starts at BT_MODE_BLE, so here the else branch runs and pushes that mode to the
		// device, or BT_MODE_CB on a device without BLE.
		if(btMode==0){
			btMode=getBTMode();
		} else setBTMode(bleSupported ? btMode : BT_MODE_CB);
   		// Makes this object the device's data listener, so device data reaches onDataReceived
   		// here.
   		btDevice.setDataListener(this);

		listenStateChanges = listenOnStateChanges;
		//listen to state changes of Bluetooth
		if (listenOnStateChanges) resumeListenBluetooth();
	}

	@Override
	public void onDataReceived() {
		// Reads the pending command data from the device before the base class handles the event.
		getCommand();
		super.onDataReceived();
	}
	
	@Override
	public void sendCommand(String cmd, boolean clear) {
		btDevice.send(cmd, clear);
	}

	@Override
	protected boolean isStreamMode() {
		// Always true for this transport, telling the base class that replies arrive as a stream.
		return true;
	}

	@Override
	protected void clearCommand() {
		btDevice.clearCommand();
	}

	@Override
	protected String getCommand() {
		return btDevice.getCommand();
	}

	@Override
	public void sendCommand(String[] out) {
		btDevice.send(out);
	}

	/**
	 * Runs the base Start first, then starts the device; returns false if the device start throws.
	 */
	public boolean btStart() {
		boolean result = true;
		Start();
		if(btDevice!=null) {
			try {
				// Reports Bluetooth as on right away when the adapter is already enabled, because
				// the receiver only hears later state changes.
				if (BluetoothAdapter.getDefaultAdapter().isEnabled() && btListener!=null && listenStateChanges)  {
					btListener.onBluetoothState(true);
				}
				btDevice.start();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}else return false;
	}

	public void btStop() {
		// Stops the base queue before closing the device link.
		Stop();
		if(btDevice!=null) btDevice.close();
		if (listenStateChanges) {
			try {
				// Throws if the receiver was already unregistered by pauseListenBluetooth; that
				// exception is caught and printed.
				context.unregisterReceiver(stateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean scanBTDevice() {
		long scanTimeout=20000;
		// Scanning both transports gets twice the time: 40000 ms in mode 3 against 20000 ms
		// otherwise.
		if(btMode==3) scanTimeout=40000;
		return btDevice.connectBTdeviceByScan(scanTimeout);
	}
	
	public boolean connectBTDeviceByName(String deviceName) {
		// Name and address lookups share a fixed 10000 ms timeout.
		return btDevice.connectBTdeviceByName(deviceName, 10000);
	}

	public boolean connectBTDeviceByAddress(String deviceAddress) {
		return btDevice.connectBTdeviceByAddress(deviceAddress, 10000);
	}


	public void setBTListener(BluetoothListener btl) {
		// Stored here as well as on the device, because btStart and the state receiver call it
		// directly.
		btListener = btl;
		btDevice.setBTListener(btl);
	}
	
	public void disconnectBTDevice() {
		// Drops queued commands first so none is sent to a link that is being closed.
		cancelAllCommands();
		btDevice.disconnectBTdevice();
	}
	
	public boolean isConnectBTDevice() {
		// Reads a static connection flag on the device class instead of asking btDevice.
		return device.mIsConnect;
	}
	
	public int getBTMode() {
		return btDevice.getBTMode();
	}
	
	public void setBTMode(int mode) throws Exception {
		// Modes are bit sets, and 3 means both transports. Requesting a single unsupported
		// transport throws. A combined request instead has the unsupported bit cleared. For
		// example, 3 on a device without BLE gives 3 & ~2 = 1. The mode applied is kept in btMode,
		// which scanBTDevice and the state receiver read.
		int tempMode = mode;
		if(!context.getPackageManager().hasSystemFeature(FEATURE_BLUETOOTH_LE)) {
			if(mode==BT_MODE_BLE) throw new Exception("no support BLE!");			
		}
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			if(mode==BT_MODE_CB) throw new Exception("no support Class BT!");
		}
		if(mode==0) throw new Exception("Invalid mode!!!");

		if(!context.getPackageManager().hasSystemFeature(FEATURE_BLUETOOTH_LE)){
			tempMode = mode &= (~BT_MODE_BLE);
		}
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			tempMode = mode &= (~BT_MODE_CB);
		}

		btDevice.setBTMode(tempMode);
		btMode = tempMode;
	}
	
	@Override
	public void cmdDetectBattery(long timeout) {
		super.SetCommandTimeout(timeout);
		// Each COMMANDS entry is split on semicolons: field 2 is passed as the first
		// enqueueCommand argument and field 0, the frame template, as the second.
		String command=Commands.COMMANDS[7].split(";")[2];
		String temp=Commands.COMMANDS[7].split(";")[0];
		enqueueCommand(command, temp, true, false);
	}

	@Override
	public void cmdGetReaderSN(long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[3].split(";")[2];
		String temp=Commands.COMMANDS[3].split(";")[0];
		enqueueCommand(command, temp, true, false);
	}

	@Override
	public void cmdGetVersion(long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[1].split(";")[2];
		String temp=Commands.COMMANDS[1].split(";")[0];
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdGiveUpAction(long timeout) {
		super.SetCommandTimeout(timeout);
		// Pending commands are cancelled before this one is queued.
		cancelAllCommands();
		String command=Commands.COMMANDS[5].split(";")[2];
		String temp=Commands.COMMANDS[5].split(";")[0];
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdICCPowerOff(long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[11].split(";")[2];
		String temp=Commands.COMMANDS[11].split(";")[0];
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdICCPowerOn(long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[10].split(";")[2];
		String temp=Commands.COMMANDS[10].split(";")[0];
		enqueueCommand(command, temp, true, false);				
	}

	@Override
	public void cmdICCStatus(long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[9].split(";")[2];
		String temp=Commands.COMMANDS[9].split(";")[0];
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdMagneticCardRead(long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[0].split(";")[2];
		String temp=Commands.COMMANDS[0].split(";")[0];
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdPINPadTest(long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[17].split(";")[2];
		String temp=Commands.COMMANDS[17].split(";")[0];
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdIssuerAuthStatus(boolean issuerAuthStatus, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[16].split(";")[2];
		String temp=Commands.COMMANDS[16].split(";")[0];
		String tempData="8A023031";
		// One of two fixed values is chosen by the flag; NDNN then gets the length of that value.
		if(issuerAuthStatus) {
			tempData="8A023030";
		}
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<STATUS>", tempData);
		enqueueCommand(command, temp, true, false);				
	}

	@Override
	public void cmdIssuerAuthStatus2(String data1, String data2, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[21].split(";")[2];
		String temp=Commands.COMMANDS[21].split(";")[0];
		// An empty field still gets the length byte "00"; otherwise the length is the byte count,
		// so a 4-character hex string counts as 2 bytes.
		String l1=data1.equals("") ? "00" : Util.intToHex(data1.length()/2);
		String l2=data2.equals("") ? "00" : Util.intToHex(data2.length()/2);
		String tempData=l1+data1+l2+data2;
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);				
	}

	@Override
	public void cmdSetBluetoothDeviceName(String deviceName, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[2].split(";")[2];
		String temp=Commands.COMMANDS[2].split(";")[0];
		// The name is sent as ASCII converted to hex, and NDNN gets the length of that converted
		// string.
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(Util.asciiToHex(deviceName)));
		temp=temp.replaceAll("<DATA>", Util.asciiToHex(deviceName));
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdSetReaderSN(String readerSerialNumber, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[4].split(";")[2];
		String temp=Commands.COMMANDS[4].split(";")[0];
		// The serial number goes into the frame unchanged, so it must already be hex text.
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(readerSerialNumber));
		temp=temp.replaceAll("<DATA>", readerSerialNumber);
		enqueueCommand(command, temp, true, false);				
	}

	@Override
	public void cmdSetSleepTimer(int timeToSleep, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[8].split(";")[2];
		String temp=Commands.COMMANDS[8].split(";")[0];
		// This template has only the TT placeholder and no length field.
		temp=temp.replaceAll("TT", Util.intToHex(timeToSleep));
		enqueueCommand(command, temp, true, false);				
	}

	@Override
	public void cmdUpdateMasterKey(String mainKey, String subKey, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[6].split(";")[2];
		String temp=Commands.COMMANDS[6].split(";")[0];
		// Each key is preceded by its byte count, so a 32-character hex key is prefixed with the
		// hex of 16.
		String tempData=Util.intToHex(mainKey.length()/2)+mainKey+Util.intToHex(subKey.length()/2)+subKey;
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);						
	}

	@Override
	public void cmdICCAccess(String dataIn, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[12].split(";")[2];
		String temp=Commands.COMMANDS[12].split(";")[0];
		// dataIn is inserted unchanged after its length in NDNN.
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(dataIn));
		temp=temp.replaceAll("<DATA>", dataIn);
		enqueueCommand(command, temp, true, false);							
	}

	@Override
	public void cmdSignIn(String batchNumber, String invoiceNumber, String sequenceNumberSign, String sequenceNumberFallBack, String saleAmount, String tipAmount, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[14].split(";")[2];
		String temp=Commands.COMMANDS[14].split(";")[0];
		// Every field gets its own length prefix, half its hex length, and the six are joined in
		// parameter order.
		String l1=Util.intToHex(batchNumber.length()/2);
		String l2=Util.intToHex(invoiceNumber.length()/2);
		String l3=Util.intToHex(sequenceNumberSign.length()/2);
		String l4=Util.intToHex(sequenceNumberFallBack.length()/2);
		String l5=Util.intToHex(saleAmount.length()/2);
		String l6=Util.intToHex(tipAmount.length()/2);
		String tempData=l1+batchNumber+l2+invoiceNumber+l3+sequenceNumberSign+l4+sequenceNumberFallBack+l5+saleAmount+l6+tipAmount;
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);							
	}

	@Override
	public void cmdTransactionEncryptData(int typeKey, String mainKey, int encryptType, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[19].split(";")[2];
		String temp=Commands.COMMANDS[19].split(";")[0];
		Log.d(BTLIB_TAG, "encryptionData"+mainKey.length());
		String l1=Util.intToHex(mainKey.length()/2);
		Log.d(BTLIB_TAG, "encryptionData"+mainKey.length()/2);
		// Builds three fields: key type, length-prefixed key, encryption type, each single-byte
		// field led by "01".
		String tempData="01"+Util.intToHex(typeKey)+l1+mainKey+"01"+Util.intToHex(encryptType);
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);
	}

	@Override
	public void cmdTransactionStart(int typeKey, int dukptType, String mainKey, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[15].split(";")[2];
		String temp=Commands.COMMANDS[15].split(";")[0];
		// The key type goes out as its decimal text converted to hex, and its length prefix is
		// half the converted length.
		String l1=Util.convertStringToHex(String.valueOf(typeKey));
		l1=Util.intToHex(l1.length()/2);
		String l=Util.intToHex(mainKey.length()/2);
		String tempData=l1+Util.convertStringToHex(String.valueOf(typeKey))+"01"+Util.intToHex(dukptType)+l+mainKey;
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdTransactionStart2(String data1, int typeKey, int dukptType, String data2, String data3, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[18].split(";")[2];
		String temp=Commands.COMMANDS[18].split(";")[0];
		String tempData="";
		// An empty data1 is sent as only the length "00"; data2 and data3 always get a computed
		// length, even when empty.
		String l0=data1.equals("") ? "00" : Util.intToHex(data1.length()/2);
		tempData+=(l0+data1);
		String l1=Util.convertStringToHex(String.valueOf(typeKey));
		l1=Util.intToHex(l1.length()/2);
		tempData+=(l1+Util.convertStringToHex(String.valueOf(typeKey)));
		tempData+="01";
		tempData+=Util.intToHex(dukptType);
		tempData+=Util.intToHex(data2.length()/2);
		tempData+=data2;
		tempData+=Util.intToHex(data3.length()/2);
		tempData+=data3;
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);		
	}

	@Override
	public void cmdUpdateTerminalParameters(int typeParameter,int numberOfParameter, String terminalParameters, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[13].split(";")[2];
		String temp=Commands.COMMANDS[13].split(";")[0];
		// Type and count are single values with no length prefix, and the parameters are appended
		// unchanged.
		String tempData=Util.intToHex(typeParameter)+Util.intToHex(numberOfParameter)+terminalParameters;		
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);								
	}

	@Override
	public void cmdCalculateX99MAC(int encryptType, String dataIn, int macType, long timeout) {
		super.SetCommandTimeout(timeout);
		String command=Commands.COMMANDS[20].split(";")[2];
		String temp=Commands.COMMANDS[20].split(";")[0];
		// Layout is "01" plus encryption type, length-prefixed data, then "01" plus MAC type.
		String tempData="01"+Util.intToHex(encryptType)+Util.intToHex(dataIn.length()/2)+dataIn+"01"+Util.intToHex(macType);
		temp=temp.replaceAll("NDNN", Util.intToHexForLen(tempData));
		temp=temp.replaceAll("<DATA>", tempData);
		enqueueCommand(command, temp, true, false);								
	}		
	/**
	 * The receiver to listen the state change of Bluetooth.
	 * */
	private class BluetoothStateReceiver extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			//track the adapter state and report whether Bluetooth is enabled
			final String action = intent.getAction();
			// Only adapter state broadcasts are handled; any other action is ignored.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			    // When sWasOn is set, flag becomes 0. STATE_TURNING_OFF is then ignored, so
			    // after STATE_ON the flags are cleared only by STATE_OFF.
			    int flag = 0x03;
			    if(sWasOn) flag &= 0x0;
			    switch(state)
			    {
			    	case BluetoothAdapter.STATE_OFF: 
			    		sWasOn = false;
			    		sEnabled = false;
			    		break;
			            case BluetoothAdapter.STATE_TURNING_OFF: 
			            	if (flag == 0) break;
			                sWasOn = false;
			                sEnabled = false;
			                break;
			            case BluetoothAdapter.STATE_ON: 
			            	// sEnabled holds the value reported as enabled. It is true only from
			            	// STATE_ON until the next STATE_TURNING_ON, or until STATE_OFF or an
			            	// honoured STATE_TURNING_OFF.
			            	sWasOn = true;
			            	sEnabled = true;
			            	break;
			            case BluetoothAdapter.STATE_TURNING_ON:
			            	if(sEnabled) sEnabled = false;
			        }
			        boolean bIsBtEnabled = sEnabled;
			        // In mode 3 the adapter's current state is ORed in, so an enabled adapter
			        // reports true even when tracking says off.
			        if (btMode == 3) {//only combination mode
			        	bIsBtEnabled |= BluetoothAdapter.getDefaultAdapter().isEnabled();
			        }
			        if (btListener!=null) btListener.onBluetoothState(bIsBtEnabled);
			    }
		}
	}
	
	/**
	 * Safe to call when not registered: the unregister exception is caught and printed.
	 */
	public void pauseListenBluetooth() {
		try {
			if(stateReceiver != null) context.unregisterReceiver(stateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resumeListenBluetooth() {
		// An earlier receiver is unregistered first, so only the new one kept in stateReceiver is
		// registered.
		pauseListenBluetooth();
		stateReceiver = new BluetoothStateReceiver();
		//register a receiver for Bluetooth adapter state changes
		final IntentFilter BLUETOOTH_INTENTS = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered on the context given to the constructor; btStop or pauseListenBluetooth must
		// unregister it.
		context.registerReceiver(stateReceiver, BLUETOOTH_INTENTS);
	}
}
