/*
 * Wraps a raw SEED cipher in CFBWrapper, fetched as ECB with no padding; unlike the cbc and ecb
 * classes, it sets no padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public
class Seedcfb extends CFBWrapper
{
	public Seedcfb()
		
            throws NoSuchAlgorithmException, NoSuchPaddingException

	{
            super(Cipher	.getInstance("SEED/ECB/NoPadding"));
	}
}
