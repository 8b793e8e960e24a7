/*
 * Password-based RC2 cipher that takes a PBEKey with salt and iteration parameters and derives a
 * 5-byte RC2 key and an 8-byte IV through the PKCS#12 derivation over SHA1. It then hands both to
 * the inherited RC2cbc setup with PKCS5Padding. Only initialisation with a parameter spec is
 * accepted.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.pkcs12.PBKDFForPKCS12;
import com.lordara.provider.crypto.pkcs5.PBEKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

public
class PBEWithSHAAnd40BitRC2 extends RC2cbc
{
    public PBEWithSHAAnd40BitRC2()
	throws NoSuchAlgorithmException, NoSuchPaddingException
    {
	super();
    }
	
	/**
	 * Returns 40 bits for any key, which matches the 5 derived key bytes.
	 */
	protected final int engineGetKeySize(Key key) throws InvalidKeyException {
		return 40;
	}

    public void engineInit
	(int opmode,
	 Key key,
	 AlgorithmParameterSpec params,
	 SecureRandom random)
	throws InvalidKeyException,
	       InvalidAlgorithmParameterException
    {
	if (params instanceof PBEParameterSpec) {

	    // The casts below need the library's own spec type, so a javax PBEParameterSpec is
	    // converted here; the key must also be a PBEKey, otherwise the casts throw
	    // ClassCastException.
	    params = (AlgorithmParameterSpec)AutoJCE.toJCEX(params);
	}

	byte[] rc2key;
	byte[] iv;
	try {
	    PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();
	    // ID byte 1 asks the PKCS#12 derivation for key material: 5 bytes, which is 40 bits.
	    rc2key = pbkdf.process
		((PBEKey)key,
		 (com.lordara.cryptox.spec.PBEParameterSpec)params,
		 MessageDigest.getInstance("SHA1"),
		 5,
		 (byte)1);
	    // ID byte 2 asks for IV material: 8 bytes, one RC2 block.
	    iv = pbkdf.process
		((PBEKey)key,
		 (com.lordara.cryptox.spec.PBEParameterSpec)params,
		 MessageDigest.getInstance("SHA1"),
		 8,
		 (byte)2);
		}
	catch (NoSuchAlgorithmException e) {
	    throw new InvalidAlgorithmParameterException("No SHA1");
	}

	try {
	    // Sets PKCS5Padding again, so any padding chosen after construction is reset before the
	    // cipher starts.
	    engineSetPadding("PKCS5Padding");
		}
	catch (NoSuchPaddingException pe) {
	    throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
	}
		super.engineInit(opmode, new RC2Key(rc2key),
				   new RC2ParameterSpec(40, iv), random);
    }

    public void engineInit
	(int opmode,
	 Key key,
	 SecureRandom random)
	throws InvalidKeyException
    {
	// Refused because no key can be derived without a salt and an iteration count.
	throw new InvalidKeyException("PBEParameterSpec is needed");
    }

    public void engineInit
	(int opmode,
	 Key key,
	 AlgorithmParameters params,
	 SecureRandom random)
	throws InvalidKeyException,
	       InvalidAlgorithmParameterException
    {
	throw new InvalidAlgorithmParameterException
	    ("PBEParameterSpec is needed");
    }
}
