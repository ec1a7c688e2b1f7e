/*
 * Bluetooth helpers that convert between hex text and byte arrays and call pairing methods of
 * BluetoothDevice by reflection. Each pairing helper looks up a public method by name on the given
 * class with Class.getMethod and invokes it on the device. It then unboxes the Boolean result. Any
 * lookup or invocation failure reaches the caller as a checked exception.
 */
package mpay.sdk.lib.util;

import android.bluetooth.BluetoothDevice;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *	   File   		:  BTUtil.java
 *   Description 	:  Some help utilities for Bluetooth.
 */
public class BTUtil {
	
	/**
	 * Data structure transform. Transform String to bytes stream.
	 * @param hexStr Data need to be transformed.
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {  
	    // Null or empty input yields null, not an empty array.
	    if (hexStr == null || hexStr.length()<=0)  
	        return null;  
	    // The length is halved by integer division, so an odd-length string loses its last digit;
	    // "ABC" gives one byte.
	    byte[] result = new byte[hexStr.length() / 2];  
	    for (int i = 0; i < hexStr.length() / 2; ++i) {  
	        // A non-hex character makes Integer.parseInt throw NumberFormatException.
	        int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);  
	        int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);  
	        // Example: "1B" gives high 1 and low 11, so the byte is 0x1B, which is 27.
	        result[i] = (byte) (high << 4 | low);        
	    }  
	    return result;  
	}
	
	/**
	 * Data structure transform. Transform bytes stream to String.
	 * @param data Data need to be transformed.
	 */
    public static String GetResultDataAsHexString(byte[] data) {
        String stringData = null;
        // Null input gives null, while an empty array gives an empty string.
        if (data == null)
            stringData = null;
        else {
            stringData = "";
            // Append each byte as two hex digits
            for (int i = 0; i < data.length; i++) {
                // OR-ing with 0xffffff00 sets the high bits, so toHexString always returns eight
                // digits and substring(6) keeps the last two. Byte 0x0A becomes "ffffff0a", which
                // yields "0a", and byte -1 yields "ff". The output is lower case.
                stringData += Integer.toHexString(0xffffff00 | data[i])
                        .substring(6);
            }
        }
        return stringData;
    }
    
    public static boolean createBond(Class btClass, BluetoothDevice btDevice) 
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {		
        Method createBondMethod = btClass.getMethod("createBond");
        
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        
        return returnValue.booleanValue();
    }

    public static boolean cancelPairingUserInput(Class btClass, BluetoothDevice btDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {		
        Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
        
        Boolean returnValue = (Boolean) cancelPairingUserInputMethod.invoke(btDevice);
        
        return returnValue.booleanValue();
    }

    public static boolean cancelBondProcess(Class btClass, BluetoothDevice device) 
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {		
        Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
        
        Boolean returnValue = (Boolean) cancelBondProcessMethod.invoke(device);
        
        return returnValue.booleanValue();
    }
    
    public static boolean autoBond(Class btClass, BluetoothDevice btDevice, String strPin) 
            throws UnsupportedEncodingException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {	        
        // setPin takes the PIN as a byte array, so the string is encoded as UTF-8 first.
        Method   autoBondMethod = btClass.getMethod("setPin",new Class[]{byte[].class});
        
        Boolean  returnValue = (Boolean) autoBondMethod.invoke(btDevice, new Object[]{strPin.getBytes("UTF-8")});
        
        return returnValue.booleanValue();
    }
}
