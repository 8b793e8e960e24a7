/*
 * Stand-in for the third-party Execure OpenSSL PEM reader: Bouncy Castle's reader, using the
 * "ExecureCrypto" provider, reads the (encrypted) PEM objects.
 */
package com.extrus.openssl;

import java.io.Reader;

public class PEMReader extends org.bouncycastle.openssl.PEMReader {

	public PEMReader(Reader reader, PasswordFinder finder) {
		super(reader, finder, "ExecureCrypto");
	}
}
