/*
 * Static helpers convert between hex strings, byte arrays, binary strings, integers and decimal
 * amounts, and build or check framed command strings. Most of them read hex as two characters per
 * byte and return upper-case hex. hexStringToByteArray feeds both Triple DES methods: they decode
 * the key and data, run DESede in ECB mode with no padding, and turn the result back into hex with
 * byte2hex. The checksum helpers append or verify a one-byte additive sum or XOR. The split
 * helpers cut a payload into chunks, place each chunk in a template and fill its length and
 * packet-index placeholders using the intToHex family.
 */
package mpay.sdk.lib.util;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	public static final String			Util_TAG							= "Util";

	public static final String			MANCHESTER_SYNC						= "01010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101";

	public static final String			MANCHESTER_BIT_END					= "01";

	public static final String			MANCHESTER_BIT_START				= "10";

	public static final String			MANCHESTER_1						= "10";

	public static final String			MANCHESTER_0						= "01";

	public static final byte			MANCHESTER_HIGH						= 0x7F;

	public static final byte			MANCHESTER_LOW						= -0x80;

	private static boolean				initialized							= false;

	/**
	 * The last two characters become the fractional part: "12345" parses as 123.45 and returns
	 * "123.45", while "100" returns "1.0" because the double drops trailing zeros. Input shorter
	 * than two characters makes substring throw.
	 */
	public static String HexStringToAmount(String arg) {
		int length = arg.length();
		String firstSubs = arg.substring(0, length - 2);
		String secondSubs = arg.substring(length - 2);
		double f = Double.parseDouble(firstSubs + "." + secondSubs);
		return String.valueOf(f);
	}

	/**
	 * Swaps the two bytes of a four-character hex value, so "1234" becomes "3412"; any other
	 * length returns null.
	 */
	public static String ReverseShorthex(String hexNum) {
		if (hexNum.length() != 4) {
			return null;
		}
		String retVal = hexNum.substring(2, 4);
		retVal += hexNum.substring(0, 2);
		return retVal;
	}

	/**
	 * Gives the byte count of a hex string (two characters per byte) as upper-case hex, padded to
	 * an even width of at least four characters. A 10-character string gives "5", then "005", then
	 * "0005"; a 600-character string gives "12C", then "012C".
	 */
	public static String StringForLen(String arg) {
		String resultLen = "";
		try {
			resultLen = Integer.toHexString(arg.length() / 2).toUpperCase();
		} catch (Exception e) {
		}
		if (resultLen.length() < 3) {
			resultLen = "00" + resultLen;
			if (resultLen.length() % 2 != 0) {
				resultLen = "0" + resultLen;
			}
		} else if (resultLen.length() % 2 != 0) {
			resultLen = "0" + resultLen;
		}
		return resultLen;
	}

	/**
	 * NoPadding requires the cipher text to be a multiple of 8 bytes. Any exception is printed and
	 * null is returned. The plain text is cut at its first 0xFF byte by trimPadding before it is
	 * turned back into hex.
	 */
	public static String TriDesDecryption(String key_data, String clear_data) {
		String str = null;
		byte[] b_3DesKeyData;
		byte[] key_apdu = hexStringToByteArray(key_data);
		// A 16-byte key is widened to 24 bytes in K1,K2,K1 order by copying its first 8 bytes to
		// the end; other lengths go to SecretKeySpec unchanged.
		if (key_apdu.length == 16) {
			b_3DesKeyData = new byte[24];
			System.arraycopy(key_apdu, 0, b_3DesKeyData, 0, 16);
			System.arraycopy(key_apdu, 0, b_3DesKeyData, 16, 8);
		} else {
			b_3DesKeyData = key_apdu;
		}
		try {
			SecretKeySpec myKey = new SecretKeySpec(b_3DesKeyData, "DESede");
			Cipher dc = Cipher.getInstance("DESede/ECB/NoPadding");
			dc.init(Cipher.DECRYPT_MODE, myKey);
			key_apdu = dc.doFinal(hexStringToByteArray(clear_data));
			str = byte2hex(trimPadding(key_apdu));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Uses the same key widening as TriDesDecryption. Nothing is padded, so clear_data must
	 * already decode to a multiple of 8 bytes; the result is upper-case hex cipher text, or null
	 * after any exception.
	 */
	public static String TriDesEncryption(String key_data, String clear_data) {
		String str = null;
		byte[] b_3DesKeyData;
		byte[] key_apdu = hexStringToByteArray(key_data);
		if (key_apdu.length == 16) {
			b_3DesKeyData = new byte[24];
			System.arraycopy(key_apdu, 0, b_3DesKeyData, 0, 16);
			System.arraycopy(key_apdu, 0, b_3DesKeyData, 16, 8);
		} else {
			b_3DesKeyData = key_apdu;
		}
		try {
			SecretKeySpec myKey = new SecretKeySpec(b_3DesKeyData, "DESede");
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, myKey);
			key_apdu = c.doFinal(hexStringToByteArray(clear_data));
			str = byte2hex(key_apdu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	// cuts the array at the first 0xFF byte, if any
	private static byte[] trimPadding(byte[] a) {
		byte[] b = a;
		int sz = 0;
		// -1 is 0xFF as a signed byte, so for {41, FF, 00} the scan stops at index 1 and {41} is
		// returned.
		for (; sz < a.length && a[sz] != -1; ++sz) {
		}
		// With no 0xFF present the input array itself is returned, not a copy.
		if (sz != a.length) {
			b = new byte[sz];
			System.arraycopy(a, 0, b, 0, sz);
		}
		return b;
	}

	/**
	 * Each char code is written in lower-case hex with no padding: "A" gives "41", while a tab
	 * gives just "9".
	 */
	public static String asciiToHex(String asciiValue) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < asciiValue.length(); i++) {
			hex.append(Integer.toHexString((int) asciiValue.charAt(i)));
		}
		return hex.toString();
	}

	public static String binaryToHex(String bin) {
		if (bin.equals("")) {
			return "";
		} else {
			// Parses the bits as a long; only a one-digit result is padded, so "101" gives "05"
			// and larger values keep their natural lower-case width.
			long i = Long.parseLong(bin, 2);
			String s = Long.toHexString(i);

			if (s.length() == 1)
				s = "0" + s;
			return s;
		}
	}

	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps negative bytes to 128–255, so -1 becomes "ff"; the whole
			// string is upper-cased at the end.
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));

			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs.toUpperCase();
	}

	public static String bytes2HexString(byte[] b, int length) {

		String ret = "";

		// Converts only the first length bytes; a length beyond the array throws.
		for (int i = 0; i < length; i++) {

			String hex = Integer.toHexString(b[i] & 0xFF);

			if (hex.length() == 1) {

				hex = '0' + hex;

			}

			ret += hex.toUpperCase();

		}

		return ret;

	}

	public static String bytesToHexString(byte[] src) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			String hv = Integer.toHexString(src[i] & 0xFF);
			if (hv.length() == 1) {
				hv = '0' + hv;
			}
			stringBuffer.append(hv.toUpperCase());
		}
		return stringBuffer.toString();
	}

	public static long bytesToLong(byte[] bytes) {
		long l = 0x0;
		// Reads the first 8 bytes big-endian, reversing longToBytes; shorter arrays throw and
		// extra bytes are ignored.
		for (int i = 0; i < 8; i++) {
			l <<= 8;
			l |= (bytes[i] & 0xFF);
		}
		return l;
	}

	public static String changeHexString2CharString(String str) {

		String returnChar = "";

		int hexCharCount = 0;

		// Each hex pair becomes one char, so "4142" gives "AB"; an odd length throws on the last
		// substring.
		for (int i = 0; i < str.length(); i = i + 2) {

			hexCharCount = Integer.parseInt(str.substring(i, i + 2), 16);

			returnChar += (char) hexCharCount;

		}

		return returnChar;

	}

	public static int convertHexStringToInt(String hexString) {

		return Integer.parseInt(hexString, 16);

	}

	public static String convertStringToHex(String str) {

		char[] chars = str.toCharArray();

		StringBuffer hex = new StringBuffer();

		for (int i = 0; i < chars.length; i++) {

			// Like asciiToHex, codes are lower-case and unpadded.
			hex.append(Integer.toHexString((int) chars[i]));

		}

		return hex.toString();

	}

	/**
	 * 从字符串中取出金额元,分
	 * 
	 * @param appendString
	 *            含金额的字符串,eg:0.01元,3.50元
	 * @return 0.01,3.50
	 */
	public static String findAount(String appendString) {
		// Strips everything except digits and dots, so "3.50元" gives "3.50"; several dots are all
		// kept.
		String regEx = "[^0-9.]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(appendString);
		return m.replaceAll("").trim();
	}

	/**
	 * Returns a 12-digit amount in minor units. "3.5" becomes "3.50", then "350", then
	 * "000000000350"; "12" becomes "12.00", then "000000001200". Digits beyond two decimals are
	 * kept, so "1.234" gives "000000001234".
	 */
	public static String formatAmount(String payAmount) {

		String tmp = "";

		int indexOfDot = payAmount.indexOf(".");
		// With no dot and 12 or more characters, indexOfDot stays -1, lengthAfter becomes the
		// whole length and no zeros are appended.
		if (indexOfDot == -1 && payAmount.length() < 12) {

			tmp = payAmount + ".00";

			indexOfDot = tmp.indexOf(".");

		} else {
			tmp = payAmount;
		}

		String endAmount = tmp;

		int dignum = 2;

		int lengthAfter = tmp.substring(indexOfDot + 1).length();

		int appendZeroDigts = dignum - lengthAfter;

		for (int i = 0; i < appendZeroDigts; i++) {
			endAmount = endAmount + "0";
		}

		String trimDotUnit = endAmount.replace(".", "");

		String appendZero = "";

		for (int i = 0; i < 12 - trimDotUnit.length(); i++) {

			appendZero += "0";

		}

		return appendZero + trimDotUnit;

	}

	/** Appends the low byte of the sum of all bytes after the first 3 bytes */
	public static String getCommandBCC(String command) {

		// Example: with data bytes 80 and 90 the sum is 0x110, so "10" is appended.
		String data = command.substring(6);

		long bcc = 0;

		for (int i = 0; i < data.length(); i = i + 2) {

			bcc += Long.parseLong(data.substring(i, i + 2), 16);

		}

		String t = Long.toHexString(bcc).toUpperCase();

		if (t.length() == 1) {

			t = "0" + t;

		} else if (t.length() > 2) {

			t = t.substring(t.length() - 2, t.length());

		}

		return command + t;

	}

	/*
	 * 
	 * returns the hex string with the XOR of its bytes appended
	 */

	public static String getCommandCRC(String hexValue) {

		long CRC = 0;

		for (int i = 0; i < hexValue.length(); i = i + 2) {

			// Example: "0102" gives 01 XOR 02 = 03, returning "010203"; the result never exceeds
			// one byte, so it is at most two characters.
			CRC ^= Long.parseLong(hexValue.substring(i, i + 2), 16);

		}

		String temp = Long.toHexString(CRC).toUpperCase();

		return hexValue + (temp.length() == 1 ? "0" + temp : temp);

	}

	/**
	 * @param binSendRoger
	 *            二进制的字符串
	 */
	public static byte[] getRoger(String binSendRoger) {

		byte[] roger = new byte[2];

		BigInteger temp = new BigInteger(binSendRoger, 2);

		// toByteArray is big-endian two's complement and can start with a zero sign byte. The last
		// two bytes are stored in reverse, so roger[0] holds the low byte. For example,
		// "100000000" (256) gives {01,00} and then roger {00,01}, while "11111111" gives {00,FF}
		// and then {FF,00}.
		byte[] rogers = temp.toByteArray();

		if (rogers.length == 1) {

			roger[0] = rogers[0];

		} else if (rogers.length > 1) {

			roger[1] = rogers[rogers.length - 2];
			roger[0] = rogers[rogers.length - 1];
		}

		return roger;

	}

	/**
	 * 字符串取右侧几位
	 */
	public static String getStringRightPart(String targetStr, int size) {

		String tmp = targetStr;

		// Null, empty, or strings no longer than size are returned unchanged.
		if (targetStr == null || "".equals(targetStr) || tmp.length() <= size) {
			return tmp;
		}

		tmp = tmp.substring(tmp.length() - size, tmp.length());

		return tmp;
	}

	public static boolean haveNextPackageToSend(String data) {

		try {

			// True when the fourth byte (characters 6 and 7) is "0A". Null or shorter input throws
			// inside the try, and the method returns false.
			return "0A".equals(data.substring(6, 8).toUpperCase().trim());

		} catch (Exception e) {

		}

		return false;
	}

	public static String hexStringToBinary(String hexS) {

		int i = Integer.parseInt(hexS, 16);

		String binS = Integer.toBinaryString(i);

		// Pads to at least 8 bits, so "5" gives "00000101"; values above 0xFF keep their longer
		// width.
		while (binS.length() < 8) {

			binS = "0" + binS;

		}

		return binS;

	}

	// 把hexstring变成byte数组
	public static byte[] hexStringToByteArray(String s) {
		final int len = s.length();
		final byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// An odd length throws at charAt(i + 1).
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}

		// Every decoded array, including keys and data from the cipher methods, is passed to
		// Commands.LogCommand.
		Commands.LogCommand(data);

		return data;
	}

	public static String hexToASCII(String hexValue) {

		// An odd length returns an empty string instead of decoding.
		if (hexValue.length() % 2 != 0) {

			return "";

		}

		StringBuilder output = new StringBuilder();

		for (int i = 0; i < hexValue.length() - 1; i += 2) {
			int decimal = Integer.parseInt(hexValue.substring(i, i + 2), 16);
			output.append((char) decimal);
		}

		return output.toString();

	}

	public static String hexToBinary(String hex) {

		Long i = Long.parseLong(hex, 16);

		// The output is unpadded, so "0F" gives "1111".
		return Long.toBinaryString(i);

	}

	public static int hexToInt(String hex) {

		int ret = -1;

		try {

			// Input that is not hex leaves the result at -1.
			ret = Integer.parseInt(hex, 16);

		} catch (NumberFormatException e) {

		}

		return ret;

	}

	public static String intToHex(int i) {

		String s = "";

		try {

			s = Integer.toHexString(i).toUpperCase();

		} catch (Exception e) {

		}

		// Pads to an even width: 5 gives "05" and 300 gives "012C".
		if (s.length() % 2 != 0) {

			s = "0" + s;

		}

		return s;

	}

	public static String intToHexForLen(String data) {

		// Like StringForLen but adds 2 to the byte count, so a 10-character string gives 7, which
		// becomes "0007".
		int r = data.length() / 2 + 2;

		String len = "";

		try {
			len = Integer.toHexString(r).toUpperCase();
		} catch (Exception e) {
		}

		if (len.length() < 3) {

			len = "00" + len;

			if (len.length() % 2 != 0) {
				len = "0" + len;
			}
		} else if (len.length() % 2 != 0) {

			len = "0" + len;
		}

		return len;

	}

	public static String intToHexForReversalLen(int i) {

		String s = "";

		try {

			s = Integer.toHexString(i).toUpperCase();

		} catch (Exception e) {

		}

		if (s.length() % 2 != 0) {

			// Matches intToHex except that 256 ("100") becomes "00" rather than "0100".
			if (i == 256) {

				s = "00";

			} else {
				s = "0" + s;

			}
		}

		return s;

	}

	public static String intToHexNoFormat(int i) {

		String s = "";

		try {

			s = Integer.toHexString(i).toUpperCase();

		} catch (Exception e) {

		}

		return s;

	}

	public static boolean isBCCCorrect(String info) {

		String bcc = info.substring(info.length() - 2, info.length());

		// The first 8 hex characters (4 bytes) and the trailing checksum are left out of the sum,
		// whereas getCommandBCC skips 6. The expected value must be upper case to match.
		info = info.substring(8, info.length() - 2);

		long bCal = 0;

		for (int i = 0; i < info.length(); i = i + 2) {

			bCal += Long.parseLong(info.substring(i, i + 2), 16);

		}

		String tmp = Long.toHexString(bCal).toUpperCase();

		if (tmp.length() == 1) {

			tmp = "0" + tmp;

		}

		if (tmp.length() > 2) {

			tmp = tmp.substring(tmp.length() - 2, tmp.length());

		}

		return bcc.equals(tmp);

	}

	public static boolean isCRCCorrect(String info) {

		String bcc = info.substring(info.length() - 2, info.length());

		// XORs every byte except the last, so output from getCommandCRC such as "010203" passes;
		// the stored byte must be upper-case hex.
		info = info.substring(0, info.length() - 2);

		long bCal = 0;

		for (int i = 0; i < info.length(); i = i + 2) {

			bCal ^= Long.parseLong(info.substring(i, i + 2), 16);

		}

		String tmp = Long.toHexString(bCal).toUpperCase();

		return bcc.equals(tmp.length() == 1 ? "0" + tmp : tmp);

	}

	public static boolean isPackageFinished(String data) {

		try {

			// True when the third and fourth characters match, for example "xx22"; input too short
			// for the substrings also yields true.
			return data.substring(2, 3).toUpperCase().trim().equals(data.substring(3, 4).toUpperCase().trim());

		} catch (Exception e) {

		}

		return true;

	}

	public static boolean isStringEmpty(String org) {
		// Null, blank, and the literal text "null" all count as empty.
		return (org == null || "".equals(org.trim()) || "null".equals(org.trim()));
	}

	public static byte[] longToBytes(long x) {
		byte[] buffer = new byte[8];

		// Fills from the last index down, giving big-endian order: 0x0102 ends as
		// {0,0,0,0,0,0,1,2}.
		for (int i = 7; i >= 0; i--) {
			buffer[i] = (byte) (x & 0XFF);
			x >>= 8;

		}

		return buffer;
	}

	public static String longToHex(long value, int hexLen) {

		String hex = "";

		try {

			hex = Long.toHexString(value).toUpperCase();

		} catch (Exception e) {

		}

		// -1 means no padding; a longer hex value is never cut, so (255, 4) gives "00FF" and
		// (0x12345, 4) gives "12345".
		if (hexLen != -1) {

			int addLen = hexLen - hex.length();

			String addStr = "";

			if (addLen > 0) {

				for (int i = 0; i < addLen; i++) {

					addStr += "0";

				}

			}

			hex = addStr + hex;

		}

		return hex;

	}

	/**
	 * 拆分数据包，自动补齐长度(NN)和包索引(ND)
	 * 
	 * @param xmlSplitStr
	 *            模板
	 * @param contentStr
	 *            要替换的数据
	 * @param allowedPackageSize
	 *            允许的包的长度
	 */
	public static String[] splitCommandInLength(String xmlSplitStr, String contentStr, int allowedPackageSize) {

		// ".{1,n}" takes chunks of up to n characters from the start, with a shorter last chunk;
		// "." does not match line terminators. Each chunk replaces <DATA> in the template.
		String regex = ".{1," + String.valueOf(allowedPackageSize) + "}";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(contentStr);
		LinkedList<String> arrayStrs = new LinkedList<String>();
		int m_count = 0;
		while (m.find()) {

			String tmp = xmlSplitStr;

			String data = contentStr.substring(m.start(), m.end());

			String resultStr = tmp.replaceAll("<DATA>", data);

			arrayStrs.add(resultStr);

			m_count++;

		}

		String[] split = arrayStrs.toArray(new String[arrayStrs.size()]);

		String mCountStr = intToHexNoFormat(m_count);

		// With one chunk, ND becomes "00" before the loop, so the loop finds no ND left to
		// replace.
		if (split.length == 1) {

			split[0] = split[0].replaceAll("ND", "00");

		}

		for (int k = 0; k < split.length; k++) {

			String n_countStr = intToHexNoFormat(k + 1);

			// Index and count are unpadded hex, so the second of three packets gets "23" and the
			// tenth gets "A" plus the count.
			String nd = n_countStr + mCountStr;

			split[k] = split[k].replaceAll("ND", nd);

			int len = split[k].length();

			// The first 6 hex characters (3 bytes) are excluded. The two-character NN is still
			// present, so for a length below 256 the count matches the finished packet: 46
			// characters give 20, written as "14".
			int realLen = (len - 6) / 2;

			String realLenStr = intToHex(realLen);

			split[k] = split[k].replaceAll("NN", realLenStr);

		}

		return split;

	}

	public static String[] splitReversalCommandInLength(String xmlSplitStr, String version, String contentStr, int allowedPackageSize) {

		String regex = ".{1," + String.valueOf(allowedPackageSize) + "}";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(contentStr);
		LinkedList<String> arrayStrs = new LinkedList<String>();
		int m_count = 0;
		while (m.find()) {

			String tmp = xmlSplitStr;

			// The version is placed before the data of the first chunk only.
			if (m_count == 0) {

				arrayStrs.add(tmp.replaceAll("<DATA>", version + contentStr.substring(m.start(), m.end())));

			} else {

				arrayStrs.add(tmp.replaceAll("<DATA>", contentStr.substring(m.start(), m.end())));

			}

			m_count++;

		}

		String[] split = arrayStrs.toArray(new String[arrayStrs.size()]);

		String mCountStr = intToHexNoFormat(m_count);

		for (int k = 0; k < split.length; k++) {

			String n_countStr = intToHexNoFormat(k + 1);

			// Here the placeholder is DN and it gets the count before the index, so the second of
			// three packets gets "32"; a single packet has no special case.
			String nd = mCountStr + n_countStr;

			split[k] = split[k].replaceAll("DN", nd);

			int len = split[k].length();

			int realLen = 0;

			String realLenStr = "";

			if (k == 0) {

				// The first packet subtracts 12 characters and later ones subtract 10, and the
				// value is formatted with intToHexForReversalLen.
				realLen = (len - 12) / 2;

				realLenStr = intToHexForReversalLen(realLen);

			} else {

				realLen = (len - 10) / 2;

				realLenStr = intToHexForReversalLen(realLen);

			}

			split[k] = split[k].replaceAll("NN", realLenStr);

		}

		return split;

	}

	public static LinkedList<String> splitStringInLength(String content, int length) {

		LinkedList<String> list = new LinkedList<String>();

		// Content exactly length long becomes one element; otherwise it is chunked, so empty
		// content with a nonzero length gives an empty list.
		if (content.length() == length) {

			list.add(content);

		} else {

			Pattern p = Pattern.compile(".{1," + String.valueOf(length) + "}");

			Matcher m = p.matcher(content);

			while (m.find()) {

				list.add(content.substring(m.start(), m.end()));

			}

		}

		return list;

	}

	public static String toBinary(byte[] bytes) {

		StringBuilder sb = new StringBuilder(bytes.length * Byte.SIZE);

		// Shifting left by i % 8 and masking 0x80 reads bits most-significant first, so {0x05}
		// gives "00000101".
		for (int i = 0; i < Byte.SIZE * bytes.length; i++)

			sb.append((bytes[i / Byte.SIZE] << i % Byte.SIZE & 0x80) == 0 ? '0' : '1');

		return sb.toString();

	}

}
