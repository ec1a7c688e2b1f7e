/*
 * Ends a pending scan or connect attempt on a BTdevice and reports the outcome. It first records
 * whether a scan was running, then stops scanning and the connect thread. With scan mode 0, it
 * reports a connect failure if mConnectThread is still set, or else a finished scan if one had
 * been running. With any other scan mode it calls reconnect instead.
 */
package mpay.sdk.lib.bluetooth;

final class BTConnectCheckTask implements Runnable {

	private BTdevice	mOwner;

	BTConnectCheckTask(BTdevice device) {
		mOwner = device;
	}
	
	@Override
	public final void run() {
		boolean oldState = mOwner.mScanning;
    	
		//停止掃描
		mOwner.scanBtDevice(false);

    	//停止連接
    	mOwner.stopConnectThread();

    	if(mOwner.mConnectThread != null && mOwner.mScanMode == 0){
			mOwner.mConnectThread = null;
			//回传错误讯息~
			try {
				if (mOwner.mListener != null) {
					mOwner.mListener.onBluetoothDeviceConnectFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(oldState && mOwner.mScanMode == 0){
			mOwner.mConnectThread = null;
			try {
				if (mOwner.mListener != null) {
					mOwner.mListener.onBluetoothDeviceScanOver();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(mOwner.mScanMode != 0){
			mOwner.reconnect();
		}
	}

}
