/*
 * Runs CBSocketThread.write for one byte array on whatever thread executes this task, so the
 * per-piece sleeps do not block the caller. Without a socket thread it does nothing, and any
 * exception is only printed.
 */
package mpay.sdk.lib.bluetooth;

final class CBWriteTask implements Runnable {

	private CBdevice	mOwner;
	private byte[]		mData = null;
	
	CBWriteTask(CBdevice device, byte[] data) {
		mOwner = device;
		mData = data;
	}
	
	@Override
	public final void run() {
		try {
			if (mOwner.mSocketThread != null) {
				mOwner.mSocketThread.write(mData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
