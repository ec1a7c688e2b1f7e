package mpay.sdk.lib.interfaces;

import mpay.sdk.lib.model.DevItem;

/**
 *	 File   		:  BluetoothListener.java
 *   Description 	:  Interface for Bluetooth discovery/connect status and Bluetooth device.
 */
public interface BluetoothListener {
	
	
	/**
	 * Report bluetooth status.
	 * @param BTStatus true means bluetooth is supported and turned on, false means opposition.
	 */
	public void		onBluetoothState(boolean BTStatus);
	
	/**
	 * Report bluetooth device scanning status.
	 */
	public void 	onBluetoothDeviceScaning();
	
	/**
	 * Discovered bluetooth device.
	 * @param item Which is implemented by model 'DevItem'.
	 */
	public void		onBluetoothDeviceFound(DevItem item);
	
	/**
	 * Bluetooth device scanning over.
	 */
	public void		onBluetoothDeviceScanOver();
	
	public void		onBluetoothDeviceBounding();
	
	/**
	 * Bonding callbacks follow onBluetoothDeviceBounding with either a success or a failure
	 * report; none of them carries the device.
	 */
	public void		onBluetoothDeviceBoundSuccess();
	
	public void		onBluetoothDeviceBoundFailed();
	
	/**
	 * Connection callbacks report progress only; the connected device is the one chosen earlier.
	 */
	public void		onBluetoothDeviceConnecting();
	
	public void		onBluetoothDeviceConnected();
	
	public void 	onBluetoothDeviceConnectFailed();

	public void		onBluetoothDeviceDisconnected();
}
