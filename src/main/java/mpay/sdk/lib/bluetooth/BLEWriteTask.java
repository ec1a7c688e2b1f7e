/*
 * Sends a byte array to the connected BLE peer by writing it in pieces to the last characteristic
 * UUID listed for the selected service, pausing between pieces.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

final class BLEWriteTask implements Runnable {

	private BLEdevice	mOwner;

	private byte[]		mData = null;
	
	BLEWriteTask(BLEdevice device, byte[] data) {
		mOwner = device;
		mData = data;
	}

	@Override
	public final void run() {
		writeData();
	}
	
	private boolean writeData() {
		if (mData != null) {
			byte[] sendData = null;
			int len = mData.length;
			
			int count = 0;
			while (len - count > 0) {
				int length = 0;
				// Pieces are at most 20 bytes. For example, 45 bytes go out as 20, 20 and 5, with
				// an 80 ms pause after the first two and none after the last.
				if (len - count < 20) {
					length = len - count;
				} else {
					length = 20;
				}
				sendData = new byte[length];
				System.arraycopy(mData, count, sendData, 0, length);
				
				StringBuilder result = new StringBuilder(sendData.length);
			    for (byte sendByte : sendData) {
			        result.append(String.format("%02X ", sendByte));
			    }
			    if (BLEdevice.sDebug) {
					Log.i("BLEdevice", " :" + result.toString());
				}
			    
				try {
			        // With no GATT object the piece is skipped but still counted, so the loop
			        // finishes and returns true. Any exception stops the remaining pieces and
			        // returns false.
			        if (mOwner.mGatt != null) {
			        	BluetoothGattCharacteristic characteristic = null;
			        	//取得WRITE
			        	characteristic =  mOwner.mService.getCharacteristic(mOwner.mCharUuids[mOwner.mServiceIndex][mOwner.mCharUuids[mOwner.mServiceIndex].length-1]);
		        		
		        		characteristic.setValue(sendData);
		        		mOwner.mGatt.writeCharacteristic(characteristic);
		        	}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				
				count += length;
				// writeCharacteristic returns before the peer acknowledges, and nothing here waits
				// for onCharacteristicWrite, so this fixed pause is the only spacing between
				// writes.
				if (count < len) {
					try {
						Thread.sleep(80);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
				} else {
					break;
				}
			}
		} else {
			if(BLEdevice.sDebug){
				Log.e("BLEdevice", "data is empty");
			}
			return false;
		}
		return true;
	}
	
}
