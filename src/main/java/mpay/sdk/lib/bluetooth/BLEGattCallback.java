/*
 * Receives GATT events for a BLE link owned by a BLEdevice and turns them into state changes on
 * the owner and messages to the owner's handler. A connect event starts service discovery.
 * Discovery then picks the first listed service UUID the peer offers and passes its index to
 * initBLE, or disconnects and reports a failed connect. Descriptor-write completions drive the
 * owner's notification setup one step at a time. Characteristic notifications are forwarded to the
 * handler as MESSAGE_READ.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.util.Log;

final class BLEGattCallback extends BluetoothGattCallback {

	private BLEdevice	mOwner;
	
	BLEGattCallback(BLEdevice device) {
		mOwner = device;
	}
	
	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		String strUUIDForNotifyChar = characteristic.getUuid().toString();
		if(BLEdevice.sDebug){
			Log.i("BLEdevice", " strUUIDForNotifyChar " + strUUIDForNotifyChar);
		}

		// The raw value goes to the handler unchanged, and arg2 carries its length so the receiver
		// knows how many bytes to turn into hex.
		byte[] buffer = characteristic.getValue();
        int buffer_len = buffer.length;
        if(BLEdevice.sDebug){
        	Log.i("BLEdevice", "----------character read buffer_len="+buffer_len+"-----------");
        }
        Message msg = mOwner.mHandler.obtainMessage();
        msg.arg1 = device.MESSAGE_READ;
        msg.obj = buffer;
        msg.arg2 = buffer_len;
        mOwner.mHandler.sendMessage(msg);
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Only logs. BLEWriteTask never waits for this callback, so a failed chunk does not stop
		// the chunks after it.
		if(status != BluetoothGatt.GATT_SUCCESS){
			if(BLEdevice.sDebug){
				Log.e("BLEdevice", "Send failed!!!!");
			}
		}
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
            mOwner.mConnected = true;
            if(BLEdevice.sDebug){
    			Log.d("BLEdevice", "Connected from GATT server.");
            }
            // 连上装置后，接着去搜寻服务
            gatt.discoverServices();
            
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        	// MESSAGE_DISCONNECTED is posted only if the link had reached STATE_CONNECTED. A
        	// disconnect that arrives before that clears state and closes the GATT object but
        	// sends nothing.
        	boolean oldState = mOwner.mConnected;
        	mOwner.mConnected = false;
        	if(mOwner.mGatt != null){
    			gatt.close();
    		}
        	if(BLEdevice.sDebug){
    			Log.d("BLEdevice", "Disconnected from GATT server.");
        	}
        	
        	if(oldState){
        		Message msg = mOwner.mHandler.obtainMessage();
                msg.arg1 = device.MESSAGE_DISCONNECTED;
                mOwner.mHandler.sendMessage(msg);
        	}
        }
	}
	
	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// The counter is advanced and handed to enableNextNotification, so each finished
		// descriptor write starts the next one and they go out one after another. Status is not
		// checked, so the chain moves on even after a failed write.
		mOwner.mDescriptorCount++;
		mOwner.enableNextNotification(mOwner.mDescriptorCount);
	}
	
	@Override
	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if(BLEdevice.sDebug){
				Log.d("BLEdevice", "Discovered from GATT server.");
			}
			
			// The UUIDs in mServiceUuids are tried in order and the first one the peer offers is
			// kept. For example, if only the second matches, mService holds that service and
			// initBLE(1) is called.
			boolean isFound = false;
			for (int i=0;i<mOwner.mServiceUuids.length;i++) {
				mOwner.mService = gatt.getService(mOwner.mServiceUuids[i]);
				if(mOwner.mService != null){
					isFound = true;
					mOwner.initBLE(i);
					break;
				}
	        }

			// With no match the link is dropped and a connect failure is reported, the same
			// message that a failed discovery status produces below.
			if(!isFound){
				if(BLEdevice.sDebug){
					Log.d("BLEdevice", "Can't find valid service uuid-----");
				}
				
				mOwner.disconnect();
				
				Log.d("BLEdevice", "onServicesDiscovered received: " + status);
                Message msg = mOwner.mHandler.obtainMessage();
                msg.arg1 = device.MESSAGE_CONNECT_FAIL;
                mOwner.mHandler.sendMessage(msg);
			}
		} else {
			if(BLEdevice.sDebug){
				Log.d("BLEdevice", "onServicesDiscovered received: " + status);
			}
			
			Message msg = mOwner.mHandler.obtainMessage();
            msg.arg1 = device.MESSAGE_CONNECT_FAIL;
            mOwner.mHandler.sendMessage(msg);
		}
	}
	
}
