/*
 * Turns each BLE scan result into a DevItem and reports it to the owner's scan listener the first
 * time it is seen, using the owner's device list to drop repeats.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import mpay.sdk.lib.model.DevItem;

final class BLEScanCallback implements BluetoothAdapter.LeScanCallback {

	private BLEdevice	mOwner;
	
	BLEScanCallback(BLEdevice device) {
		mOwner = device;
	}
	
	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		DevItem item = new DevItem(device.getName(), device.getAddress(), device.getBondState() == BluetoothDevice.BOND_BONDED, rssi);
		// Without a listener the result is not even recorded. With one, only items that addDevice
		// accepts as new are reported.
		if (mOwner.mScanListener != null) {
			if (mOwner.addDevice(item)) {
				mOwner.mScanListener.onBluetoothDeviceFound(item);
			}
		}
	}

}
