/*
 * Delivers connection and data events from worker threads to a device on the looper the handler
 * was built with, choosing the action by the code in msg.arg1. Connection codes update the static
 * device.mIsConnect and call the connect listener if one is set. MESSAGE_READ appends the received
 * bytes as hex to the owner's command buffer and then notifies the data listener.
 */
package mpay.sdk.lib.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import mpay.sdk.lib.util.Util;

final class DeviceHandler extends Handler {

	private device mOwner;
	
	public DeviceHandler(device btdevice, Looper looper) {
		super(looper);
		mOwner = btdevice;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The code is read from arg1, not what, so senders must set arg1. Unknown codes are
		// ignored.
		switch (msg.arg1) {
			case device.MESSAGE_CONNECTED: {
				// mIsConnect is static, so every device instance sees the same flag. It is updated
				// even when no connect listener is set.
				device.mIsConnect = true;
				if (mOwner.mConnectListener != null) {
					mOwner.mConnectListener.onBluetoothConnectSuccess();
					
					if (device.sDebug) {
						Log.i("device", " :" + device.mIsConnect);
					}
				}
				break;
			}
			case device.MESSAGE_CONNECT_FAIL: {
				device.mIsConnect = false;
				if (mOwner.mConnectListener != null) {
					mOwner.mConnectListener.onBluetoothConnectFailed();
					
					if (device.sDebug) {
						Log.d("device", "Connecting Fail!!!");
						Log.i("device", " :" + device.mIsConnect);
					}
				}
				break;
			}
			case device.MESSAGE_DISCONNECTED: {
				device.mIsConnect = false;
				if (mOwner.mConnectListener != null) {
					mOwner.mConnectListener.onBluetoothDisconnected();
					
					if (device.sDebug) {
						Log.i("device", " :" + device.mIsConnect);
						Log.d("device", "Disconnected!!!");
					}
				}
				break;
			}
			/**
			 * 接收一筆資料
			 */
			case device.MESSAGE_READ: {
				byte[] tmp = ((byte[]) msg.obj);
				// arg2 tells the converter how many bytes of the buffer were actually read, since
				// socket buffers are larger than the data.
				String str = Util.bytes2HexString(tmp, msg.arg2);
				if (device.sDebug) {
					Log.i("device", " :" + str);
				}
				
				// The data is appended before the listener is called, so onDataReceived can read
				// it through getCommand().
				mOwner.putCommand(str);
				
				if (mOwner.mDataListener != null) {
					mOwner.mDataListener.onDataReceived();
				}
				break;
			}
		}
	}

}
