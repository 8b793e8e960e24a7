/*
 * Wraps a raw SEED cipher in CBCWrapper, fetched as ECB with no padding, and selects PKCS5Padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public
class Seedcbc extends CBCWrapper
{
	public Seedcbc()
		
		throws NoSuchAlgorithmException, NoSuchPaddingException

	{
		super(Cipher.getInstance("SEED/ECB/NoPadding"));
		engineSetPadding("PKCS5Padding");
	}
}
