/*
 * Wraps a raw RC2 cipher in ECBWrapper, fetched as ECB with no padding, and selects PKCS5Padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public class RC2ecb extends ECBWrapper
{
	public RC2ecb()
	
		throws NoSuchAlgorithmException, NoSuchPaddingException

	{
		super(Cipher.getInstance("RC2/ECB/NoPadding"));
		engineSetPadding("PKCS5Padding");
	}
}
