/*
 * Shared base for BLE and other devices. It keeps the listeners, a connected flag, a handler on
 * the main looper, a growing hex command buffer and a list of found devices. Worker threads post
 * to mHandler, which fills the buffer through putCommand; callers read it with getCommand and
 * empty it with clearCommand.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;

import mpay.sdk.lib.interfaces.ConnectStateListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.ScanStateListener;
import mpay.sdk.lib.model.DevItem;

/**
 * BLE, BT共用
 */
public abstract class device {

	// Debug碼
	static boolean				sDebug = false;
	
	public static boolean		mIsConnect = false;
	
	// 連線狀態
	public static final int		MESSAGE_CONNECTED = 0x01;	//連線成功
	/**
	 * These codes go in Message.arg1 and are matched by DeviceHandler.
	 */
	public static final int		MESSAGE_READ = 0x02;		//資料接收
	public static final int		MESSAGE_CONNECT_FAIL = 0x03;//連線失敗
	public static final int		MESSAGE_DISCONNECTED = 0x04;//斷線

	Context						mContext;
	DataListener				mDataListener = null;
	ConnectStateListener		mConnectListener = null;
	ScanStateListener			mScanListener = null;
	boolean						mConnected;		//是否有連線
	DeviceHandler				mHandler;
	BluetoothAdapter			mAdapter;
	
	private StringBuilder		mCommandBuffer = null;
	private ArrayList			mDevices;

	device(Context context, DataListener listener) {
		mContext = context;
		mDataListener = listener;
		mConnected = false;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mCommandBuffer = new StringBuilder();
		mDevices = new ArrayList();
		// The handler uses the context's main looper, so every listener callback it makes runs on
		// the main thread.
		mHandler = new DeviceHandler(this, context.getMainLooper());
	}

	final void setConnectStateListener(ConnectStateListener listener) {
		mConnectListener = listener;
	}
	
	public void clearCommand() {
		mCommandBuffer.delete(0, mCommandBuffer.length());
	}
	
	/**
	 * Returns everything appended since the last clearCommand, in upper case. Reading does not
	 * clear it.
	 */
	public String getCommand() {
		return mCommandBuffer.toString().toUpperCase();
	}
	
	public int getCount() {
		return mDevices.size();
	}
	
	public void putCommand(String command) {
		mCommandBuffer.append(command);
	}
	
	public abstract void send(byte[] data);
	
	/**
	 * Duplicates are found with contains, that is, with DevItem.equals. It returns true only for a
	 * new item, which BLEScanCallback uses to report each device once until clear().
	 */
	public boolean addDevice(DevItem item) {
		if (!mDevices.contains(item)) {
			return mDevices.add(item);
		}
		return false;
	}
	
	public void clear() {
		mDevices.clear();
	}
	
}
