/*
 * Wraps a raw Rijndael cipher in CBCWrapper, fetched as ECB with no padding, and selects
 * PKCS5Padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public class Rijndaelcbc extends CBCWrapper
{
	public Rijndaelcbc()
		
		throws NoSuchAlgorithmException, NoSuchPaddingException

	{
		super(Cipher.getInstance("Rijndael/ECB/NoPadding"));
		engineSetPadding("PKCS5Padding");
	}
}
