/*
 * Stand-in for the third-party Lordara Base64 helper: the JDK's Base64 does the work. Decoding
 * skips line breaks; encode(data, true) breaks the output into MIME lines.
 */
package com.lordara.util;

import java.util.Base64;

public class Base64Util {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] encode(byte[] data, boolean lineBreak) {
		return lineBreak ? Base64.getMimeEncoder().encode(data) : encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
