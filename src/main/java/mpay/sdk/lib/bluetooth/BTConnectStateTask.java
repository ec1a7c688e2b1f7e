/*
 * Decides whether a BTdevice's connection is kept. Only a dual-mode device whose isReady() is true
 * keeps it; in every other case the connection is closed, the connecting and connect state are
 * reset, and a connect failure is reported.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

final class BTConnectStateTask implements Runnable {

	private BTdevice mOwner;

	BTConnectStateTask(BTdevice device) {
		mOwner = device;
	}
	

	@Override
	public final void run() {
		// getType() exists only from API 18. Below that the type counts as unknown, so older
		// systems always take the teardown path.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? mOwner.mBluetoothDevice.getType() : BluetoothDevice.DEVICE_TYPE_UNKNOWN;
		//若為雙模藍芽且已連接ok，繼續維持連線
		if (type != BluetoothDevice.DEVICE_TYPE_DUAL || !mOwner.isReady()) {
			mOwner.close(false);
			mOwner.setConnecting(false);
			mOwner.resetConnectState();

			if(mOwner.mListener != null){
				mOwner.mListener.onBluetoothDeviceConnectFailed();
			}
		}
	}
}
