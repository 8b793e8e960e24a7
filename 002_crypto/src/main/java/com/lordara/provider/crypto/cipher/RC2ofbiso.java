/*
 * Wraps a raw RC2 cipher in OFBISOWrapper, fetched as ECB with no padding; unlike the cbc and ecb
 * classes, it sets no padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public
class RC2ofbiso extends OFBISOWrapper
{
	public RC2ofbiso()
		
            throws NoSuchAlgorithmException, NoSuchPaddingException

	{
            super(Cipher.getInstance("RC2/ECB/NoPadding"));
	}
}
