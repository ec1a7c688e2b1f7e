/*
 * BLE transport for the card reader. connect opens a GATT connection; after a service is found,
 * initBLE and enableNextNotification turn on notifications one characteristic at a time, and only
 * then is a connected message sent to mHandler. mServiceIndex ties the service found to the row of
 * mCharUuids that is used. Outgoing data is queued on a dedicated HandlerThread that start()
 * creates and stop() ends. scan starts and stops an LE scan with one long-lived callback.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.UUID;

import mpay.sdk.lib.interfaces.DataListener;

/**
 * 低功耗藍芽(BLE, GATT)
 */
final class BLEdevice extends device {

	// 通知用的描述符(CCCD)
	static final UUID			CCCD_UUID = uuid16("2902");

	// 讀卡器可能使用的透傳服務，依序尋找
	final UUID[]				mServiceUuids = {
			uuid16("FFF0"),
			uuid16("FFE0"),
			UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"),
			UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455"),
			uuid16("FF00")
	};
	// 各服務的特徵值：最後一個用來寫入，其餘用來接收通知（只有一個時兩者共用）
	final UUID[][]				mCharUuids = {
			{ uuid16("FFF1"), uuid16("FFF2") },
			{ uuid16("FFE1") },
			{ UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"), UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E") },
			{ UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616"), UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3") },
			{ uuid16("FF01"), uuid16("FF02") }
	};

	BluetoothGatt				mGatt = null;
	/**
	 * Must hold the discovered service before initBLE, because enableNextNotification reads the
	 * characteristics from it.
	 */
	BluetoothGattService		mService = null;
	/**
	 * Indexes both mServiceUuids and mCharUuids, so the two arrays must stay in the same order and
	 * have the same length.
	 */
	int							mServiceIndex = 0;
	int							mDescriptorCount = 0;

	private final BLEScanCallback mScanCallback = new BLEScanCallback(this);
	private HandlerThread		mWriteThread = null;
	private Handler				mWriter = null;

	BLEdevice(Context context, DataListener listener) {
		super(context, listener);
	}

	static UUID uuid16(String id) {
		// Expands a 16-bit id into the Bluetooth base UUID, so "FFF0" becomes
		// 0000FFF0-0000-1000-8000-00805F9B34FB.
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805F9B34FB");
	}

	void start() {
		// The null check makes repeated start calls reuse the one writer thread.
		if (mWriteThread == null) {
			mWriteThread = new HandlerThread("BLEWrite");
			mWriteThread.start();
			mWriter = new Handler(mWriteThread.getLooper());
		}
	}

	void stop() {
		if (mWriteThread != null) {
			// quit discards writes still queued; a later start() creates a new thread.
			mWriteThread.quit();
			mWriteThread = null;
		}
	}

	/**
	 * 連上後BLEGattCallback會搜尋服務、打開通知，完成後才回報連線成功
	 */
	boolean connect(BluetoothDevice dev) {
		// Any previous connection is released first, so one BLEdevice holds at most one GATT
		// connection.
		close();
		// autoConnect false asks for a direct connection attempt now rather than waiting for the
		// device to come into range.
		mGatt = dev.connectGatt(mContext, false, new BLEGattCallback(this));
		return mGatt != null;
	}

	void disconnect() {
		if (mGatt != null) mGatt.disconnect();
	}

	void close() {
		if (mGatt != null) {
			mGatt.disconnect();
			// A closed BluetoothGatt cannot be reused, so the field is cleared and the next
			// connect creates a new one.
			mGatt.close();
			mGatt = null;
		}
	}

	/**
	 * 找到服務後，從第一個通知特徵值開始打開通知
	 */
	void initBLE(int serviceIndex) {
		mServiceIndex = serviceIndex;
		mDescriptorCount = 0;
		enableNextNotification(0);
	}

	/**
	 * GATT一次只能做一個操作：每寫完一個描述符再打開下一個通知，都打開了才算連線成功
	 */
	void enableNextNotification(int count) {
		UUID[] chars = mCharUuids[mServiceIndex];
		// For a two-UUID row only the first UUID is enabled, and for a single-UUID row that UUID
		// serves both roles. With {FFF1, FFF2}, count 0 enables FFF1; at count 1, which equals
		// notifyCount, the connection is reported.
		int notifyCount = chars.length == 1 ? 1 : chars.length - 1;
		if (count < notifyCount) {
			BluetoothGattCharacteristic characteristic = mService.getCharacteristic(chars[count]);
			mGatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mGatt.writeDescriptor(descriptor);
		} else {
			// Connection success is reported as a message with arg1 set, not by a direct call, so
			// it is handled on mHandler's thread.
			Message msg = mHandler.obtainMessage();
			msg.arg1 = MESSAGE_CONNECTED;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void send(byte[] data) {
		// Writes run one at a time on the writer thread, in the order they were posted; before
		// start() there is no writer and send has no effect.
		if (mWriter != null) mWriter.post(new BLEWriteTask(this, data));
	}

	void scan(boolean on) {
		if (on) {
			clear();
			mAdapter.startLeScan(mScanCallback);
		} else {
			// Stopping uses the same callback instance that started the scan, as stopLeScan
			// requires.
			mAdapter.stopLeScan(mScanCallback);
		}
	}
}
