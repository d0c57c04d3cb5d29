/*
 * Null-tolerant string helpers: numeric parsing that returns -1 instead of throwing, left padding,
 * and hex conversions between text, bytes and byte-swapped groups.
 */
package cc.talletro.ihome.wan.util;

import java.nio.charset.StandardCharsets;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean equals(String a, String b) {
		// Two nulls count as equal; null and any string do not.
		return a == null ? b == null : a.equals(b);
	}

	/** The value as a decimal int, or -1 when it is null or not a number. */
	public static int toInteger(Object value) {
		return value == null ? -1 : toInteger(value.toString(), 10);
	}

	public static int toInteger(String value, int radix) {
		try {
			// A null value throws NullPointerException at trim(), caught like a bad number, so
			// both give -1; a real "-1" reads the same.
			return Integer.parseInt(value.trim(), radix);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static Double toDouble(Object value) {
		try {
			// Null and non-numbers both give -1; "NaN" and "Infinity" parse as doubles.
			return Double.valueOf(value.toString().trim());
		} catch (RuntimeException e) {
			return -1d;
		}
	}

	/** Pads the text on the left with the given character up to len characters. */
	public static String appendLeft(String str, int len, char pad) {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		while (sb.length() < len) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hex) {
		// An odd length drops the last character: "0A1" gives one byte, 0x0A; a non-hex pair
		// throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** Hex text of UTF-8 bytes back to the text. */
	public static String hexStringToString(String hex) {
		// trim() also strips trailing NUL bytes, so "414200" gives "AB".
		return new String(hexStringToBytes(hex), StandardCharsets.UTF_8).trim();
	}

	/** Swaps the two bytes of each four-character group (little-endian UTF-16 hex to big-endian). */
	public static String transposeHighLow(String hex) {
		StringBuilder sb = new StringBuilder();
		// A trailing group shorter than four characters is dropped; "41004200" becomes "00410042".
		for (int i = 0; i + 4 <= hex.length(); i += 4) {
			sb.append(hex, i + 2, i + 4).append(hex, i, i + 2);
		}
		return sb.toString();
	}
}
