/*
 * Wraps a raw SEED cipher in OFBWrapper, fetched as ECB with no padding; unlike the cbc and ecb
 * classes, it sets no padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public
class Seedofb extends OFBWrapper
{
	public Seedofb()
		
            throws NoSuchAlgorithmException, NoSuchPaddingException

	{
            super(Cipher.getInstance("SEED/ECB/NoPadding"));
	}
}
