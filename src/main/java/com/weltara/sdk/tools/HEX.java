package com.weltara.sdk.tools;

public class HEX {

	/**
	 * 将字节码转换为16进制
	 * 
	 * @param bytes
	 *            字节码
	 * @return 16进制
	 */
	public static String byte2Hex(byte[] bytes) {
		StringBuffer oStringBuffer = new StringBuffer();
		String strTemp = "";
		try {
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
				// "ffffffff".
				strTemp = Integer.toHexString(bytes[i] & 0XFF);
				// Single digits are padded so each byte is always two characters; for example, 10
				// gives "0a".
				if (strTemp.length() == 1) {
					strTemp = "0" + strTemp;
				}
				oStringBuffer.append(strTemp.toLowerCase());
			}
		} catch (Throwable e) {
		}
		return oStringBuffer.toString();
	}

	/**
	 * 将java的16进制转换为字节码
	 * 
	 * @param strHex
	 *            16进制数据
	 * @return 字节数据
	 */
	public static byte[] hex2Byte(String strHex) {
		byte[] ret = null;
		int len = 0;
		String strHighByte = "";
		String strLowByte = "";
		try {
			// An odd trailing character is dropped, so "abc" yields one byte. A null string
			// returns null.
			len = strHex.length() / 2;
			ret = new byte[len];
		} catch (Throwable e) {
			return null;
		}
		for (int i = 0; i < len; i++) {
			try {
				strHighByte = strHex.substring(i * 2, i * 2 + 1);
				strLowByte = strHex.substring(i * 2 + 1, i * 2 + 2);
				ret[i] = Integer.decode(
						"0x" + strHighByte + strLowByte).byteValue();
			} catch (Throwable e) {
				// stop at the first invalid pair and keep what was decoded so far
				break;
			}
		}
		return ret;
	}
}
