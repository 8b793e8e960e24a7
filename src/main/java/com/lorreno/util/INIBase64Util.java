package com.lorreno.util;

import java.util.Base64;

/**
 * Base64 인코딩/디코딩 (디코딩 시 줄바꿈은 무시, encode(data, true) 는 MIME 줄 단위로 나눔)
 */
public class INIBase64Util {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/**
	 * With lineBreak the MIME encoder inserts CRLF after every 76 output characters.
	 */
	public static byte[] encode(byte[] data, boolean lineBreak) {
		return lineBreak ? Base64.getMimeEncoder().encode(data) : encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
