/*
 * Classic Bluetooth transport. connect creates a serial-port RFCOMM socket and hands it to
 * CBSocketThread, and close ends both the socket and that thread. Writes are queued on a
 * HandlerThread created by start() and ended by stop(). Scanning uses system discovery with a
 * broadcast receiver that is registered only while a scan is running.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.UUID;

import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.model.DevItem;

/**
 * 傳統藍芽(RFCOMM/SPP)
 */
final class CBdevice extends device {

	// 序列埠服務(SPP)
	static final UUID			SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	CBSocketThread				mSocketThread = null;
	private HandlerThread		mWriteThread = null;	//寫資料用的執行緒，整個連線期間都在
	private Handler				mWriter = null;
	private BroadcastReceiver	mFoundReceiver = null;

	CBdevice(Context context, DataListener listener) {
		super(context, listener);
	}

	void start() {
		if (mWriteThread == null) {
			mWriteThread = new HandlerThread("CBWrite");
			mWriteThread.start();
			mWriter = new Handler(mWriteThread.getLooper());
		}
	}

	void stop() {
		if (mWriteThread != null) {
			mWriteThread.quit();
			mWriteThread = null;
		}
	}

	/**
	 * 建立socket後由CBSocketThread去連線，結果經mHandler回報
	 */
	boolean connect(BluetoothDevice dev) {
		// Replaces any existing socket thread, so at most one connection runs at a time.
		close();
		try {
			// This call only creates the socket; if it throws, connect returns false and no thread
			// is started.
			mSocketThread = new CBSocketThread(this, dev.createRfcommSocketToServiceRecord(SPP_UUID));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		mSocketThread.start();
		return true;
	}

	/**
	 * 關閉socket並中斷讀取的執行緒；讀取因此出錯時會回報斷線
	 */
	void close() {
		if (mSocketThread != null) {
			mSocketThread.close();
			mSocketThread.interrupt();
			// The field is cleared so the next connect starts a new thread.
			mSocketThread = null;
		}
	}

	@Override
	public void send(byte[] data) {
		// Has no effect until start() has created the writer.
		if (mWriter != null) mWriter.post(new CBWriteTask(this, data));
	}

	/**
	 * 傳統藍芽掃描：找到的裝置經ACTION_FOUND廣播回來
	 */
	void scan(boolean on) {
		if (on) {
			clear();
			// One receiver is registered per scan session; a second scan(true) reuses it and only
			// restarts discovery.
			if (mFoundReceiver == null) {
				mFoundReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						DevItem item = new DevItem(dev.getName(), dev.getAddress(), dev.getBondState() == BluetoothDevice.BOND_BONDED,
								intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
						// An item is reported only when addDevice returns true for it.
						if (mScanListener != null && addDevice(item)) {
							mScanListener.onBluetoothDeviceFound(item);
						}
					}
				};
				mContext.registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			}
			mAdapter.startDiscovery();
		} else if (mFoundReceiver != null) {
			mAdapter.cancelDiscovery();
			mContext.unregisterReceiver(mFoundReceiver);
			mFoundReceiver = null;
		}
	}
}
