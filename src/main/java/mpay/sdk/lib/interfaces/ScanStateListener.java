package mpay.sdk.lib.interfaces;

import mpay.sdk.lib.model.DevItem;

/**
 * Reduced listener for discovery only: each device found once per scan.
 */
public interface ScanStateListener {

	/**
	 * The only callback here: no end-of-scan or failure notice arrives through this interface.
	 */
	public void		onBluetoothDeviceFound(DevItem item);

}
