/*
 * Wraps the raw SSSS cipher in OFBWrapper, fetched as ECB with no padding; unlike the cbc and ecb
 * classes, it sets no padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public
class SSSSofb extends OFBWrapper
{
	public SSSSofb()
		
            throws NoSuchAlgorithmException, NoSuchPaddingException

	{
            super(Cipher.getInstance("SSSS/ECB/NoPadding"));
	}
}
