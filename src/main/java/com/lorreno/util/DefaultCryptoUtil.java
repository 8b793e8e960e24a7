/*
 * Common contract for the crypto helpers, so CryptoUtilMerge.getCrypto can hand back either the
 * Lordara-based CryptoUtil or the Execure-based class under one type.
 */
package com.lorreno.util;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public interface DefaultCryptoUtil {

	public abstract String getPGPubSN();
	public abstract String getSign(String msg) throws Exception;
	public abstract String decrypt(String sessionKey, String enc) throws Exception;
	/**
	 * In CryptoUtil the result is {Base64 ciphertext, Base64 RSA-wrapped session key with the
	 * 8-byte IV appended}; decrypt takes these back in the reverse argument order.
	 */
	public abstract String[] encrypt(String plainText) throws Exception;
	public abstract String encryptRSA_privKey(String plainText) throws Exception;
	public abstract String[] getMerchantEncfield(String plainText,String mid) throws Exception;
	public abstract String hashwithSHA1(String plainText) throws Exception;
	public abstract String getMPubSN(String mid) throws Exception;
	public abstract String getKeyPass(String encFullPath, String encPw) throws Exception;
	public abstract boolean chkSign(String messageFromPG, String messageSign) throws Exception;
	public abstract RSAPrivateKey loadPrivKey(String mid, String merchantKeypw) throws Exception;
	public abstract RSAPublicKey loadPgPubKey() throws Exception;
	public abstract X509Certificate getCertificate(String pKeyPath) throws Exception;
	/**
	 * CryptoUtil's version always returns true.
	 */
	public abstract boolean returnResource(Object pObj) throws Exception;
}
