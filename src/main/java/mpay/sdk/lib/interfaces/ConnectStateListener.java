/*
 * Callbacks reporting only whether a Bluetooth link connected, failed or dropped.
 */
package mpay.sdk.lib.interfaces;

public interface ConnectStateListener {
	
	public void 	onBluetoothConnectSuccess();
	
	public void 	onBluetoothConnectFailed();
	
	public void 	onBluetoothDisconnected();

}
