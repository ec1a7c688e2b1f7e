/*
 * Base class for the SDK's Bluetooth device objects, holding the adapter, context, listeners, mode
 * flags and a pairing helper. Bonding runs through RequestBondThread, whose constructor registers
 * a BondStateReceiver and whose run() starts pairing; both share mBondDevice and mBondReceiver
 * with this object. Outgoing commands are hex strings that are turned into bytes and passed to the
 * subclass's send(byte[]). A command list is sent one entry per call, advanced by sendNextCommand
 * or onBoardReadyReceiveNext.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.util.BTUtil;
import mpay.sdk.lib.util.Util;

public abstract class CommonBTdevice {
	public static final String		ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	
	public BluetoothAdapter			mBluetoothAdapter;
	public Context					mContext = null;
	public int						mMode = 0;
	public int						mScanMode = 0;
	public int						mConnectMode = 0;
	public int						mCurrentMode = 0;
	public DataListener				mDataListener = null;
	public BluetoothListener		mListener;
	
	BluetoothDevice					mBondDevice = null;
	
	private int						mSendIndex = 0;
	private String[]				mCommands = null;
	private RequestBondThread		mBondThread = null;
	
	BondStateReceiver 			mBondReceiver = null;

	//設定是否要顯示Debug訊息
	static boolean			sDebug = false;
	
	public CommonBTdevice(Context context) {
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public int getBTMode() {
		return mMode;
	}

	public abstract void clearCommand();
	
	public abstract String getCommand();
	
	public abstract void send(byte[] bytes);
	
	public abstract void onBoundStateChange(int bondState);
	
	public void setBTListener(BluetoothListener listener) {
		mListener = listener;
	}
	
	/**
	 * All three mode fields get the same value, and mCurrentMode restarts at 0.
	 */
	public void setBTMode(int mode) {
		mCurrentMode = 0;
		mConnectMode = mScanMode = mMode = mode;
	}
	
	public void setDataListener(DataListener listener) {
		mDataListener = listener;
	}

	/**
	 * Any previous bond thread is cancelled first, which unregisters its receiver and cancels that
	 * bond, so only one pairing attempt is tracked at a time.
	 */
	public void boundBtdevice(BluetoothDevice device){
		mBondDevice = device;
		if (mBondThread != null) {
			mBondThread.cancel();
			mBondThread = null;
		}
		mBondThread = new RequestBondThread(mBondDevice);
		mBondThread.start();
	}
	
	/**
	 * Only the bonding helper is released here.
	 */
	public void close() {
		if (mBondThread != null) {
			mBondThread.cancel();
			mBondThread = null;
		}
	}
	
	/**
	 * The value-1 bit of mMode means CB support and the value-2 bit means BLE, so mode 3 reports
	 * both.
	 */
	public boolean isSupportCB() {
		return (mMode & 1) != 0;
	}
	
	public boolean isSupportBLE() {
		return (mMode & 2) != 0;
	}
	
	/**
	 * Sleeps 250 ms on the calling thread before sending the next entry of the list.
	 */
	public void onBoardReadyReceiveNext() {
		SystemClock.sleep(250);
		sendNextCommand();
	}
	
	/**
	 * With addCodeFlag set, the command first goes through Util.getCommandCRC. Either way, the
	 * resulting hex string is converted to bytes.
	 */
	public void send(String command, boolean addCodeFlag) {
		if (addCodeFlag) {
			send(Util.hexStringToByteArray(Util.getCommandCRC(command)));
		} else {
			send(Util.hexStringToByteArray(command));
		}
	}
	
	/**
	 * Replaces any earlier list and sends its first entry at once. This must run before
	 * sendNextCommand, which reads mCommands.
	 */
	public void send(String[] commands) {
		mCommands = commands;
		mSendIndex = 0;
		sendNextCommand();
	}
	
	/**
	 * Each entry is sent with the CRC step, and the index wraps. With three commands, successive
	 * calls send entries 0, 1, 2, then 0 again.
	 */
	public void sendNextCommand() {
		send(mCommands[mSendIndex], true);
		mSendIndex++;
		if (mSendIndex >= mCommands.length) {
			mSendIndex = 0;
		}
	}
	
	/**
	 * The constructor runs on the caller's thread and only prepares the receiver. Only run(), on
	 * the new thread, makes the pairing calls.
	 */
	public class RequestBondThread extends Thread {
        private BluetoothDevice mDevice = null;

        public RequestBondThread(BluetoothDevice device) {
        	mDevice = device;

 			if (mBluetoothAdapter.isDiscovering()) {
 				mBluetoothAdapter.cancelDiscovery();
 			}
        	// Any existing receiver is unregistered before a new one is registered, so only one
        	// listens at a time. Priority 100 puts it ahead of default-priority receivers of the
        	// ordered pairing request, which it may abort.
        	if (mBondReceiver != null) {
        		mContext.unregisterReceiver(mBondReceiver);
    			mBondReceiver = null;
        	}
        	mBondReceiver = new BondStateReceiver(CommonBTdevice.this);
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(ACTION_PAIRING_REQUEST);
			filter.setPriority(100);
			mContext.registerReceiver(mBondReceiver, filter);
			
			if (sDebug) {
				Log.d("CommonBTdevice", "開始配對...");
        	}
		}
		
		/**
		 * Acts only while a receiver is still registered. Once the receiver has removed itself on
		 * BONDED or NONE, cancel() leaves the bond alone.
		 */
		public void cancel() {
			if (mBondReceiver != null) {
				mContext.unregisterReceiver(mBondReceiver);
				mBondReceiver = null;
				
				try {
					if (sDebug) {
						Log.d("CommonBTdevice", "手工取消配對...");
		        	}
					BTUtil.cancelBondProcess(mDevice.getClass(), mDevice);
				} catch (Exception e) {
					e.printStackTrace();
					if (sDebug) {
						Log.e("CommonBTdevice", "取消配對出錯！");
		        	}
				}
			}
		}
		
		@Override
		public void run() {
			super.run();
			
			if (sDebug) {
				Log.d("CommonBTdevice", "開始配對...");
        	}
			// Sets a fixed PIN and starts bonding through BTUtil. Failures are only logged, and
			// the outcome arrives later through BondStateReceiver.
			try {
				BTUtil.autoBond(mDevice.getClass(), mDevice, "0000");
				BTUtil.createBond(mDevice.getClass(), mDevice);
			} catch (Exception e) {
				e.printStackTrace();
				if (sDebug) {
					Log.e("CommonBTdevice", "配對出錯！");
	        	}
			}
		}
		
	}
}
