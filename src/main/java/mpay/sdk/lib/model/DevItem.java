package mpay.sdk.lib.model;

/**
 *	 File   		:  DevItem.java
 *   Description 	:  Model for Bluetooth device.
 */
public class DevItem {
	

	public String dev_name;
	public String dev_address;
	public boolean dev_isBond;
	public int dev_rssi;
	
	/**
	 * Constructor of DevItem.
	 * @param name Device name.
	 * @param address Device address.
	 * @param isBond Is it bonded.
	 * @param rssi RSSI value of device.
	 */
	public DevItem(String name, String address, boolean isBond, int rssi) {
		dev_name = name;
		dev_address = address;
		dev_isBond = isBond;
		dev_rssi = rssi;
	}
	  
    /**
     * Equality uses name, address and bond state; rssi is ignored so a rescan with a new signal
     * value still matches.
     */
    @Override  
    public boolean equals(Object o) {  
        if(o == this)  
            return true;  
        if(!(o instanceof DevItem))  
            return false;  
         
        // A null name on this side skips the name check, so equality may not be symmetric when
        // only one name is null.
        if (this.dev_name != null) {
		    if (!this.dev_name.equals(((DevItem) o).dev_name)) {
		        return false; 
		    }
        }
 
        // The address must not be null on this side.
        if (!this.dev_address.equals(((DevItem) o).dev_address)) {
            return false;
        }
 
        if (this.dev_isBond != ((DevItem) o).dev_isBond) {
            return false;
        }  
        return true;  
    }

}
