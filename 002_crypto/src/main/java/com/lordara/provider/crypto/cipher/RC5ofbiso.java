/*
 * Wraps a raw RC5 cipher in OFBISOWrapper, fetched as ECB with no padding; unlike the cbc and ecb
 * classes, it sets no padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public
class RC5ofbiso extends OFBISOWrapper
{
	public RC5ofbiso()
		
            throws NoSuchAlgorithmException, NoSuchPaddingException

	{
            super(Cipher.getInstance("RC5/ECB/NoPadding"));
	}
}
