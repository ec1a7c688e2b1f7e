/*
 * Drives both transports through one connection attempt. begin resets the state and splits the
 * timeout, and reconnect takes the next untried transport from the bit mask mScanMode. It then
 * scans, for a scan or name connect, or connects to a known device on a worker thread. The two
 * devices report back through the listener interfaces implemented here, and those callbacks move
 * the attempt on. A matching name found starts a connect; a failure tries the remaining transport
 * or posts BTConnectStateTask; success cancels the timeout check. Sending, command-buffer access
 * and readiness checks go to the device chosen by mCurrentMode.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import mpay.sdk.lib.interfaces.ConnectStateListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.NextListener;
import mpay.sdk.lib.interfaces.ScanStateListener;
import mpay.sdk.lib.model.DevItem;
import mpay.sdk.lib.util.Commands;

/**
 * 讀卡器：依模式使用傳統藍芽(CBdevice)或BLE(BLEdevice)，把兩者的資料、連線與掃描狀態轉給上層
 */
public class BTdevice extends CommonBTdevice implements NextListener, DataListener, ConnectStateListener, ScanStateListener {

	/**
	 * Bit flags: mScanMode and mCurrentMode hold these values, so a mask of 3 means both
	 * transports remain.
	 */
	private static final int	MODE_CB = 1;
	private static final int	MODE_BLE = 2;

	private final CBdevice		mCBdevice;
	private final BLEdevice		mBLEdevice;
	private final Handler		mHandler;		//主執行緒，放連線檢查工作
	/**
	 * Posted with the per-transport timeout; each path that ends or restarts an attempt removes it
	 * first so a stale check cannot fire.
	 */
	private final Runnable		mCheckTask = new BTConnectCheckTask(this);
	private boolean				mBLEFirst;		//兩種都可用時先試BLE
	private boolean				mConnecting = false;
	private String				mName = null;	//依名稱連線時要找的裝置名稱
	private long				mTimeout = 0;	//每種傳輸方式分到的時間

	/**
	 * True from scanBtDevice(true) until the next stop, so a second stop does nothing.
	 */
	boolean						mScanning = false;
	/**
	 * Non-null while a connect attempt is running; cleared on success, on reset and by
	 * disconnectBTdevice.
	 */
	Thread						mConnectThread = null;
	/**
	 * Null means a scan must find the device first; it is set directly when connecting by address
	 * or when the named device is found.
	 */
	BluetoothDevice				mBluetoothDevice = null;

	public BTdevice(Context context, boolean bleFirst) {
		super(context);
		mBLEFirst = bleFirst;
		mCBdevice = new CBdevice(context, this);
		mBLEdevice = new BLEdevice(context, this);
		// Both devices report data, connection state and scan results to this object, so all their
		// events land in the callbacks below.
		mCBdevice.setConnectStateListener(this);
		mBLEdevice.setConnectStateListener(this);
		mCBdevice.mScanListener = this;
		mBLEdevice.mScanListener = this;
		// Bound to the main looper, so the check task and the state task run on the UI thread.
		mHandler = new Handler(context.getMainLooper());
	}

	public void setBLEFirst(boolean bleFirst) {
		mBLEFirst = bleFirst;
	}

	public void start() {
		mCBdevice.start();
		mBLEdevice.start();
	}

	public boolean connectBTdeviceByScan(long timeout) {
		return begin(null, null, timeout);
	}

	public boolean connectBTdeviceByName(String name, long timeout) {
		return begin(name, null, timeout);
	}

	public boolean connectBTdeviceByAddress(String address, long timeout) {
		// A malformed address returns false before any state is reset.
		if (!BluetoothAdapter.checkBluetoothAddress(address)) return false;
		return begin(null, mBluetoothAdapter.getRemoteDevice(address), timeout);
	}

	public void disconnectBTdevice() {
		// The pending timeout check is cancelled first so it cannot fire after the caller has
		// stopped.
		mHandler.removeCallbacks(mCheckTask);
		scanBtDevice(false);
		mConnecting = false;
		mConnectThread = null;
		close(false);
	}

	/**
	 * 依模式把每種傳輸方式輪流試一次，每種分到相同的時間
	 */
	private boolean begin(String name, BluetoothDevice dev, long timeout) {
		// With no mode or with Bluetooth turned off, returns false without touching the current
		// attempt.
		if (mMode == 0 || !mBluetoothAdapter.isEnabled()) return false;
		mHandler.removeCallbacks(mCheckTask);
		scanBtDevice(false);
		stopConnectThread();
		// Must come before the division below, because resetConnectState refills mScanMode from
		// mConnectMode.
		resetConnectState();
		mName = name;
		mBluetoothDevice = dev;
		// The timeout is split evenly across the allowed transports: with mask 3 and 10000 ms each
		// gets 5000 ms; with a single bit the one transport gets all 10000 ms.
		mTimeout = timeout / Integer.bitCount(mScanMode);
		reconnect();
		return true;
	}

	/**
	 * 換下一個還沒試過的傳輸方式重新掃描或連線，時間到由BTConnectCheckTask檢查
	 */
	void reconnect() {
		int first = mBLEFirst ? MODE_BLE : MODE_CB;
		// Takes the preferred transport if it is still in the mask, otherwise whatever remains.
		// With BLE first and mask 3 this picks BLE and leaves 1, and the next call picks classic
		// and leaves 0.
		mCurrentMode = (mScanMode & first) != 0 ? first : (mScanMode & ~first);
		mScanMode &= ~mCurrentMode;
		// The check is scheduled before the work starts, so a scan or connect that never reports
		// back still ends when the timeout expires.
		mHandler.postDelayed(mCheckTask, mTimeout);
		if (mBluetoothDevice == null) scanBtDevice(true);
		else connect();
	}

	/**
	 * 連線放在另一個執行緒；傳統藍芽未配對時先配對(PIN 0000)，配對好再連
	 */
	private void connect() {
		// Set before the thread starts because onBluetoothConnectFailed returns early unless an
		// attempt is marked as running.
		mConnecting = true;
		if (mListener != null) mListener.onBluetoothDeviceConnecting();
		// Mode and device are copied into finals so the thread uses the values from this moment
		// even if the fields change later.
		final boolean classic = mCurrentMode == MODE_CB;
		final BluetoothDevice dev = mBluetoothDevice;
		mConnectThread = new Thread() {
			@Override
			public void run() {
				// Discovery is cancelled before connecting because a running discovery slows
				// Bluetooth connections.
				mBluetoothAdapter.cancelDiscovery();
				if (!classic) mBLEdevice.connect(dev);
				else if (dev.getBondState() == BluetoothDevice.BOND_BONDED) mCBdevice.connect(dev);
				else boundBtdevice(dev);
			}
		};
		mConnectThread.start();
	}

	/**
	 * 停止尚未完成的連線；mConnectThread留給BTConnectCheckTask判斷是否在連線中
	 */
	void stopConnectThread() {
		if (mConnectThread != null) {
			try {
				// join waits for the connect call on that thread to return; it does not interrupt
				// it.
				mConnectThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mConnecting = false;
			// A half-made connection is closed, while one that has already completed is kept.
			if (!isReady()) close(false);
		}
	}

	void scanBtDevice(boolean on) {
		if (on) {
			mScanning = true;
			if (mCurrentMode == MODE_BLE) mBLEdevice.scan(true);
			else mCBdevice.scan(true);
			if (mListener != null) mListener.onBluetoothDeviceScaning();
		} else if (mScanning) {
			mScanning = false;
			mCBdevice.scan(false);
			mBLEdevice.scan(false);
		}
	}

	boolean isReady() {
		// Follows the current mode's device; before a mode is chosen (0) it reports the classic
		// device.
		return active().mConnected;
	}

	void setConnecting(boolean connecting) {
		mConnecting = connecting;
	}

	void resetConnectState() {
		mScanMode = mConnectMode;
		mCurrentMode = 0;
		mConnectThread = null;
	}

	/**
	 * all為false時只關閉連線；為true時也停止配對與寫資料的執行緒
	 */
	void close(boolean all) {
		// Both transports are closed regardless of which one is active.
		mCBdevice.close();
		mBLEdevice.close();
		if (all) {
			super.close();
			mCBdevice.stop();
			mBLEdevice.stop();
		}
	}

	@Override
	public void close() {
		// Cancels the check and any scan before tearing everything down, including the writer
		// threads.
		mHandler.removeCallbacks(mCheckTask);
		scanBtDevice(false);
		close(true);
	}

	private device active() {
		// Any mode other than BLE, including 0, maps to the classic device.
		return mCurrentMode == MODE_BLE ? mBLEdevice : mCBdevice;
	}

	@Override
	public void clearCommand() {
		active().clearCommand();
	}

	@Override
	public String getCommand() {
		return active().getCommand();
	}

	@Override
	public void send(byte[] bytes) {
		active().send(bytes);
	}

	/**
	 * 讀卡器回"下一包"(0A)：請它送下一包
	 */
	@Override
	public void onBoardReadyReceiveNext() {
		// The request goes to whichever transport is currently active.
		send(Commands.COMMAND_PLEASE_SEND_NEXT, true);
	}

	@Override
	public void onBoundStateChange(int bondState) {
		switch (bondState) {
			case BluetoothDevice.BOND_BONDING:
				if (mListener != null) mListener.onBluetoothDeviceBounding();
				break;
			case BluetoothDevice.BOND_BONDED:
				if (mListener != null) mListener.onBluetoothDeviceBoundSuccess();
				// Finishing a bond continues to a classic connect only while an attempt is running
				// in classic mode for that same device, so bond events for other devices are
				// ignored.
				if (mConnecting && mCurrentMode == MODE_CB && mBondDevice.equals(mBluetoothDevice)) mCBdevice.connect(mBondDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				if (mListener != null) mListener.onBluetoothDeviceBoundFailed();
				// A failed or removed bond ends the classic attempt through the normal failure
				// path.
				if (mCurrentMode == MODE_CB) onBluetoothConnectFailed();
				break;
		}
	}

	@Override
	public void onDataReceived() {
		if (mDataListener != null) mDataListener.onDataReceived();
	}

	@Override
	public void onBluetoothConnectSuccess() {
		// The timeout check is removed so it does not run after the connection has succeeded.
		mHandler.removeCallbacks(mCheckTask);
		mConnecting = false;
		mConnectThread = null;
		if (mListener != null) mListener.onBluetoothDeviceConnected();
	}

	/**
	 * 這種傳輸方式連不上：還有別的就換，沒有就由BTConnectStateTask收尾
	 */
	@Override
	public void onBluetoothConnectFailed() {
		// Does nothing when no attempt is running, for example after disconnectBTdevice has
		// cleared mConnecting.
		if (!mConnecting) return;
		mHandler.removeCallbacks(mCheckTask);
		stopConnectThread();
		// With BLE first and both transports allowed, a BLE failure leaves mask 1 and classic is
		// tried next; a second failure leaves 0 and the final state task is posted.
		if (mScanMode != 0) reconnect();
		else mHandler.post(new BTConnectStateTask(this));
	}

	@Override
	public void onBluetoothDisconnected() {
		if (mListener != null) mListener.onBluetoothDeviceDisconnected();
	}

	@Override
	public void onBluetoothDeviceFound(DevItem item) {
		if (mListener != null) mListener.onBluetoothDeviceFound(item);
		// 依名稱連線：找到就停止掃描，用同一種方式連線
		if (mName != null && mName.equals(item.dev_name) && mBluetoothDevice == null) {
			scanBtDevice(false);
			// The current mode stays unchanged, so a name found in a BLE scan is connected over
			// BLE.
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(item.dev_address);
			connect();
		}
	}
}
