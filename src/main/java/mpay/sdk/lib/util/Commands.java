/*
 * Protocol tables kept as text, plus helpers that read fields from a reply held as a hex string.
 * Table entries pack their fields with semicolons. A COMMANDS entry holds a request template, a
 * reply template, a name and a two-digit index. RESPONSE, ICC_STATE_RESPONSE and
 * BATTERY_STATE_RESPONSE map a two-character hex code to a message. The lookup helpers cut the
 * code from a fixed position in the reply and upper-case it. They then scan the matching table in
 * order and return an empty string when no entry matches.
 */
package mpay.sdk.lib.util;

import android.util.Log;

/**
 *	   File   		:  Commands.java
 *   Description 	:  Command and response constants with response helpers.
 */
public class Commands {
	
	public static final String Commands_TAG = "Commands";
	private static boolean enabled = false;

	/****************************** send COMMAND*********************************/

	public static final String COMMAND_PLEASE_SEND_NEXT = "1B0003252600";

	public static final String RESPONSE_CAN_SEND_NEXT = "1C00010A17";

	/**
	 * The last field of each entry equals its position in the array, from 00 through 21, so
	 * entries must not be reordered.
	 */
	public static final String[] COMMANDS = {
	"1B00021011"
			+ ";1CNDNNSW;MagneticCardRead;00",
	"1B00022521"
			+ ";1C00NNSW;GetVersion;01",
	"1BNDNN2522<DATA>"
			+ ";1C00NNSW;SetBluetoothDeviceName;02",
	"1B00022524"
			+ ";1C00NNSW;GetReaderSN;03",
	"1BNDNN2525<DATA>"
			+ ";1C00NNSW;SetReaderSN;04",
	"1B00022527"
			+ ";1C00NNSW;GiveUpAction;05",
	"1BNDNN2528<DATA>"
			+ ";1C00NNSW;UpdateMasterKey;06",
	"1B0002252B"
			+ ";1C00NNSW;DetectBattery;07",
	"1B0003252CTT"
			+ ";1C00NNSW;SetSleepTimer;08",
	"1B00022535"
			+ ";1C00NNSW;ICCStatus;09",
	"1B00022536"
			+ ";1C00NNSW;ICCPowerOn;10",
	"1B00022537"
			+ ";1C00NNSW;ICCPowerOff;11",
	"1BNDNN2538<DATA>"
			+ ";1CNDNNSW;ICCAccess;12",
	"2BNDNN33F0<DATA>"
			+ ";2C00NNSW;UpdateTerminalParameters;13",
	"1BNDNN5011<DATA>"
			+ ";1C00NNSW;SignIn;14",
	"1BNDNN5026<DATA>"
	    	+ ";1CNDNNSW;TransactionStart;15",
	"1BNDNN5027<STATUS>"
			+ ";1C00NNSW;IssuerAuthStatus;16",
	"1B00024520"
			+ ";1C00NNSW;PINPadTest;17",
	"1BNDNN5028<DATA>"
			+ ";1CNDNNSW;TransactionStart2;18",
	"1BNDNN5029<DATA>"
			+ ";1CNDNNSW;TransactionEncryptData;19",
	"1BNDNN502A<DATA>"
			+ ";1C00NNSW;CalculateX9.9MAC;20",
	"1BNDNN502B<DATA>"
			+ ";1CNDNNSW;IssuerAuthStatus2;21"
	};

	/*************************** SDK RESPONSE*****************************/
	
	public static final String[] RESPONSE= {
		"00;PASS",
		"01;Command error",
		"02;Parameter error",
		"03;CRC error",
		"04;Time out",
		"05;Mag card not swipe",
		"06;Passwords not pressed",
		"0A;Next package",
		"0B;Re-send package",
		"0C;Entry sleep mode",
			    
		"10;Magnetic data error",
	    "11;Can't found RSA key",
	    "12;Smart card removed",
	    "13;Smart card power on error",
	    "14;Smart card APDU error",
				    
	    "15;Smart card power off error",	
	    "16;Smart card type not support",
	    "17;Card reader lock",
	    "18;Non encrypt",
	    "19;Encrypt mode error",
			    
	    "20;PSAM power on error",
	    "21;PSAM operation error",
	    "22;Cancel the transaction",
	    "23;Data length error",
	    "24;Data error",

		"A0;Please insert card or swipe",
		"A1;Swipe error ,please try again",
		"A2;Please entry pin",
		"A3;Please Use IC Card",
		"A4;Demote IC Card Transaction",
		"A5;Read IC Card"
	};
	public static final String[]  ICC_STATE_RESPONSE = {
		"00;Card not insert",
        "01;Card inserted"
	};
	public static final String[]  BATTERY_STATE_RESPONSE = {
		"00;Empty",
        "01;1/3",
        "02;2/3",
        "03;Full",
        "04;Clear ",
        "05;Charging"
	};

	/************* LOG METHOD *******************/

	public static void LogCommand(byte[] receiveData) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < receiveData.length; i++) {
			buffer.append(String.format("%02x", receiveData[i]));
			// Each byte becomes two lower-case hex digits, followed by a comma after every fourth
			// byte and a space otherwise.
			if ((i + 1) % 4 == 0) {
				buffer.append(",");
			} else {
				buffer.append(" ");
			}
		}

	}

	/*******************************COMMAND TOOl*****************/

	public static String getReceiveLengthErrorMessage() {
		
		return "Receiver length error";
	}

	public static String getCRCErrorMessage() {
		Log.e(Commands_TAG, "CRC Error!!!!");
		// RESPONSE[3] is the "03" entry, so this returns the text after its semicolon.
		return RESPONSE[3].split(";")[1];
	}

	public static String getResponseIndex(String commandTag) {

		// Characters 6 and 7 hold the reply's status code. A tag shorter than eight characters
		// throws StringIndexOutOfBoundsException.
		return commandTag.substring(6, 8).toUpperCase().trim();
		
	}

	public static String getResponseMessage(String command) {
		 // An unmatched code leaves msg as the empty string.
		 String msg ="";
		try {
			// Example: the reply "1C00010A17" gives code "0A", which matches "0A;Next package".
			String responseIndex = command.substring(6, 8).toUpperCase().trim();
			for (int i = 0; i < RESPONSE.length; i++) {
				String[] response = RESPONSE[i].split(";"); // split string in array with ;
				// get message
	            if (response[0].equals(responseIndex)) {
		            msg =  response[1];
	               break;
	            }
	        }
		} catch (IndexOutOfBoundsException e) {
			// A reply too short to hold the code gets the message of entry 01, "Command error".
			msg = RESPONSE[1].split(";")[1];
		}
		 return  msg;

	}
	public static String getICCStatusResponseMessage(String command) {
		String msg = "";
		try {
			// The state code sits one byte after the status code, at characters 8 and 9, e.g. "01"
			// reports "Card inserted".
			String responseIndex = command.substring(8, 10).toUpperCase().trim();

			for (int i = 0; i < ICC_STATE_RESPONSE.length; i++) {
				String[] response = ICC_STATE_RESPONSE[i].split(";");
				// get message
				if (response[0].equals(responseIndex)) {

					msg = response[1];
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// A short reply has no state byte and is reported as a length error.
			msg = getReceiveLengthErrorMessage();
		}
		return msg;

	}

	public static String getBatteryStatusResponseMessage(String command) {
		String msg = "";
		try {
			// Same position as the ICC state, e.g. code "05" maps to "Charging".
			String responseIndex = command.substring(8, 10).toUpperCase()
					.trim();
			for (int i = 0; i < BATTERY_STATE_RESPONSE.length; i++) {
				String[] response = BATTERY_STATE_RESPONSE[i].split(";");
				// get message
				if (response[0].equals(responseIndex)) {
					
					msg = response[1];
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// A short reply has no state byte and is reported as a length error.
			msg = getReceiveLengthErrorMessage();
		}
		return  msg;

	}

	public static String getDataParameters(String dataResponse) {
		
		// Drops the first eight characters and the last two: "1C00010A1234AB" gives "1234". A
		// ten-character reply gives an empty string, and a shorter one throws.
		return dataResponse.substring(8, dataResponse.length() - 2);
	}

	

	
}
