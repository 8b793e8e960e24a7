/*
 * Stand-in for the third-party "Lordara" JCE provider, which can't be had here: a provider named
 * "Lordara" that hands the work to Bouncy Castle's algorithms, plus the "X9.17" SecureRandom that
 * CryptoUtil asks for, drawn from the JDK's default SecureRandom.
 */
package com.lordara.provider.crypto;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LordaraProvider extends Provider {

	public LordaraProvider() {
		super("Lordara", 1.0, "Lordara stand-in backed by Bouncy Castle");
		putAll(new BouncyCastleProvider());
		put("SecureRandom.X9.17", X917.class.getName());
	}

	public static void addAsProvider() {
		Security.addProvider(new LordaraProvider());
	}

	public static class X917 extends SecureRandomSpi {
		private final SecureRandom random = new SecureRandom();

		protected void engineSetSeed(byte[] seed) {
			random.setSeed(seed);
		}

		protected void engineNextBytes(byte[] bytes) {
			random.nextBytes(bytes);
		}

		protected byte[] engineGenerateSeed(int numBytes) {
			return random.generateSeed(numBytes);
		}
	}
}
