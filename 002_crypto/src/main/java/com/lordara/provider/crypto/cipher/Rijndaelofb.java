/*
 * Wraps a raw Rijndael cipher in OFBWrapper, fetched as ECB with no padding; unlike the cbc and
 * ecb classes, it sets no padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.NoSuchAlgorithmException;

public class Rijndaelofb extends OFBWrapper
{
	public Rijndaelofb()
		
	    throws NoSuchAlgorithmException, NoSuchPaddingException

	{
            super(Cipher.getInstance("Rijndael/ECB/NoPadding"));
	}
}
