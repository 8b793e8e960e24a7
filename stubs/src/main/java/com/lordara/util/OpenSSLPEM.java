/*
 * Stand-in for the third-party Lordara OpenSSL PEM helper: Bouncy Castle's PEM reader, using the
 * "Lordara" provider, decrypts an OpenSSL-encrypted private key with the password in the spec.
 */
package com.lordara.util;

import java.io.StringReader;
import java.security.KeyPair;
import java.security.PrivateKey;

import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.openssl.PEMReader;

public class OpenSSLPEM {

	public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec spec) throws Exception {
		PEMReader reader = new PEMReader(new StringReader(pem), spec::getPassword, "Lordara");
		try {
			return ((KeyPair) reader.readObject()).getPrivate();
		} finally {
			reader.close();
		}
	}
}
