/*
 * Wraps the raw SSSS cipher in CBCWrapper, fetched as ECB with no padding, and selects
 * PKCS5Padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public
class SSSScbc extends CBCWrapper
{
	public SSSScbc()
		
		throws NoSuchAlgorithmException, NoSuchPaddingException

	{
		super(Cipher.getInstance("SSSS/ECB/NoPadding"));
		engineSetPadding("PKCS5Padding");
	}
}
