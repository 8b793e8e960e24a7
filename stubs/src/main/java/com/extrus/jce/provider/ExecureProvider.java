/*
 * Stand-in for the third-party "ExecureCrypto" JCE provider, which can't be had here: a provider
 * named "ExecureCrypto" that hands the work (RSA, SHA1withRSA, DESede, RC4, SEED, MD5, SHA1,
 * X.509) to Bouncy Castle's algorithms.
 */
package com.extrus.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ExecureProvider extends Provider {

	public ExecureProvider() {
		super("ExecureCrypto", 1.0, "ExecureCrypto stand-in backed by Bouncy Castle");
		putAll(new BouncyCastleProvider());
	}
}
