/*
 * Watches bonding broadcasts for the device a CommonBTdevice is pairing with. Bond-state changes
 * for that device are logged and passed to onBoundStateChange. On BONDED or NONE the receiver also
 * unregisters itself and clears the owner's reference to it. A pairing request for that device is
 * answered in code with a fixed PIN, and the broadcast is aborted. It is registered by
 * CommonBTdevice.RequestBondThread and removed either here or by that thread's cancel().
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mpay.sdk.lib.util.BTUtil;

final class BondStateReceiver extends BroadcastReceiver {
	
	private CommonBTdevice mOwner;
	
	BondStateReceiver(CommonBTdevice btdevice) {
		mOwner = btdevice;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	    if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
	        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        // Events for other devices are ignored. Every state of the tracked device,
	        // BOND_BONDING included, reaches onBoundStateChange after the switch.
	        if (mOwner.mBondDevice.equals(device)) {
	        	final int bondState = device.getBondState();
	        	switch (bondState) {
		            case BluetoothDevice.BOND_BONDED: {
		            	if (CommonBTdevice.sDebug) {
		            		Log.d("CommonBTdevice", "完成配對");
		            	}
		            	// Clearing mBondReceiver after unregistering keeps cancel() and the next
		            	// bond request from unregistering this receiver a second time, which
		            	// Android rejects.
		            	if (mOwner.mBondReceiver != null) {
			            	mOwner.mContext.unregisterReceiver(this);
		    				mOwner.mBondReceiver = null;
		            	}
		                break;
		            }
		            case BluetoothDevice.BOND_BONDING: {
		            	if (CommonBTdevice.sDebug) {
		            		Log.d("CommonBTdevice", "正在配對......");
		            	}
		                break;
		            }
		            case BluetoothDevice.BOND_NONE: {
		            	if (CommonBTdevice.sDebug) {
		            		Log.d("CommonBTdevice", "取消配對");
		            	}
		            	if (mOwner.mBondReceiver != null) {
		            		mOwner.mContext.unregisterReceiver(this);
		    				mOwner.mBondReceiver = null;
		            	}
		                break;
		            }
	            }
	        	mOwner.onBoundStateChange(bondState);
	        }
	    } else if(CommonBTdevice.ACTION_PAIRING_REQUEST.equals(action)) {
	    	if (CommonBTdevice.sDebug) {
        		Log.d("CommonBTdevice", "輸入配對Pin......");
        	}
	        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			try {
				// The PIN is supplied, the bond confirmed and the user prompt suppressed through
				// BTUtil. The ordered broadcast is then aborted so receivers below this one's
				// priority never see it. Any exception is only logged, and in that case the
				// broadcast is not aborted.
				if (mOwner.mBondDevice != null && device.equals(mOwner.mBondDevice)) {
					BTUtil.autoBond(mOwner.mBondDevice.getClass(), mOwner.mBondDevice, "0000");
					BTUtil.createBond(mOwner.mBondDevice.getClass(), mOwner.mBondDevice);
					BTUtil.cancelPairingUserInput(mOwner.mBondDevice.getClass(), mOwner.mBondDevice);
					Log.d("CommonBTdevice", "取消broadcast");
					this.abortBroadcast();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (CommonBTdevice.sDebug) {
	        		Log.e("CommonBTdevice", "輸入配對Pin出錯！");
	        	}
			}
	    }
	}

}
