/*
 * Wraps RSA, Triple-DES, SHA-1, MD5 and RC4 operations through the ExecureCrypto JCE provider,
 * using a gateway certificate and merchant key files kept under an inipay home directory. The
 * constructor loads the gateway public key from key/pgcert.pem and the merchant private key from
 * key/<mid>/mpriv.pem, whose password is itself decrypted from key/<mid>/keypass.enc. In static
 * mode both keys are cached in class-wide fields and reused across instances. getSign, decrypt and
 * encryptRSA_privKey use the private key, while chkSign and encrypt use the gateway public key.
 * replacePGPubKey overwrites the certificate and clears the cached public key.
 */
package com.lorreno.util;

import com.extrus.jce.provider.ExecureProvider;
import com.extrus.openssl.PEMReader;
import com.extrus.openssl.PasswordFinder;
import com.lorreno.util.etc.INIDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ExecureCryptoUtil implements DefaultCryptoUtil
{
	/**
	 * Gateway RSA public key used by chkSign and encrypt; set by the constructor or as a side
	 * effect of loadPgPubKey.
	 */
	private RSAPublicKey pgPubKey;

	/**
	 * Serial number of the gateway certificate, written by loadPgPubKey and read by getPGPubSN.
	 */
	private BigInteger pgPubSN;

	/**
	 * Merchant private key used by getSign, decrypt and encryptRSA_privKey; it stays null after
	 * the no-argument constructor.
	 */
	private RSAPrivateKey privKey;

	private BigInteger privSN;

	/**
	 * When true, the constructor and getMPubSN read and fill the static caches below.
	 */
	private boolean isStatic;

	/**
	 * Gateway public key shared by every static-mode instance; it is loaded once and reset to null
	 * by replacePGPubKey so that the next static-mode constructor reloads it.
	 */
	static RSAPublicKey staticPGPubKey = null;

	private static BigInteger staticPGPubSN = null;

	/**
	 * Cache from merchant id to RSAPrivateKey for static mode; a cached entry is reused without
	 * re-reading the key files or checking the password.
	 */
	private static Hashtable staticPrivKey = new Hashtable();

	/**
	 * Cache from merchant id to certificate serial string, filled by getMPubSN in static mode.
	 */
	private static Hashtable staticPrivSN = new Hashtable();

	/**
	 * Fixed 8-byte CBC IV, used only by getKeyPass when decrypting keypass.enc.
	 */
	private static final String IV = "Initiati";

	private String inipayHome;

	/**
	 * Registers the provider once per JVM when no provider named ExecureCrypto exists; every
	 * getInstance call below names that provider and fails with NoSuchProviderException without
	 * it.
	 */
	static
	{
		if (Security.getProvider("ExecureCrypto") == null)
		{
			Security.addProvider(new ExecureProvider());
			if (INIDefine.SYSLOGMODE)
			{
				System.out.println("Execure Provider Added...");
			}
		}
	}

	public String getPGPubSN()
	{
		String result = "";
		// Returns an empty string rather than null when no gateway certificate has been loaded,
		// e.g. after the no-argument constructor.
		if (this.pgPubSN != null)
		{
			result = this.pgPubSN.toString();
		}
		return result;
	}

	/**
	 * @method ExecureCryptoUtil
	 * @param inipayHome
	 *            - inipay home
	 * @param mid
	 *            - Merchant id
	 * @param encpw
	 *            - Merchant key password
	 * @param mode
	 *            - true : enable static key loading / false : not
	 */
	public ExecureCryptoUtil(String inipayHome, String mid, String encpw, boolean mode) throws Exception
	{
		isStatic = mode;
		this.inipayHome = inipayHome;

		if (mode)
		{
			if (staticPGPubKey == null)
			{
				// loadPgPubKey stores the serial in this.pgPubSN as a side effect, and the next
				// line copies it into the static field; both statics are set only on this first
				// load.
				staticPGPubKey = loadPgPubKey();
				staticPGPubSN = this.pgPubSN;
			}
			this.pgPubKey = staticPGPubKey;
			this.pgPubSN = staticPGPubSN;

			// A cached key is returned for a known mid even if encpw differs from the one used
			// when it was first loaded.
			if (staticPrivKey.containsKey(mid))
			{
				this.privKey = (RSAPrivateKey) staticPrivKey.get(mid);
			}
			else
			{
				this.privKey = loadPrivKey(mid, encpw);
				staticPrivKey.put(mid, this.privKey);
			}
		}
		else
		{
			// loadPgPubKey also sets pgPubSN here, so getPGPubSN works in both modes.
			this.pgPubKey = loadPgPubKey();
			this.privKey = loadPrivKey(mid, encpw);
		}
	}

	/**********************************************
	 * @method ExecureCryptoUtil Constructor
	 **********************************************/
	public ExecureCryptoUtil()
	{
	}

	/**
	 * @method getSign
	 * @param msg
	 *            - plain text
	 * @return signed String
	 * @throws Exception 
	 */
	public String getSign(String msg) throws Exception
	{
		Signature sn = java.security.Signature.getInstance("SHA1withRSA", "ExecureCrypto");
		sn.initSign(this.privKey);
		// getBytes uses the platform default charset, so the signing side and the verifying side
		// must agree on it.
		sn.update(msg.getBytes());
		byte[] sign = sn.sign();
		return new String(INIBase64Util.encode(sign, true));
	}

	/**
	 * @method chkSign
	 * @param messageFromPG
	 *            - PG plain data
	 * @param messageSign
	 *            - PG sign data include
	 * @return true or false
	 */
	public boolean chkSign(String messageFromPG, String messageSign) throws Exception
	{
		Signature sn = java.security.Signature.getInstance("SHA1withRSA", "ExecureCrypto");
		boolean verified = false;
		// Any failure during verification, including malformed Base64 or a mismatched key, is
		// printed and reported as false; only a missing algorithm or provider from getInstance
		// propagates.
		try
		{
			sn.initVerify(this.pgPubKey);
			sn.update(messageFromPG.getBytes());
			verified = sn.verify(INIBase64Util.decode(messageSign.getBytes()));

		}
		catch (Exception ignored)
		{
			ignored.printStackTrace();
		}
		return verified;
	}

	/**
	 * @method decrypt
	 * @param sessionKey
	 *            - Rand Key and Initial Vector Key
	 * @param enc
	 *            - encrypted data
	 * @return String - decrypted String
	 * @throws Exception 
	 */
	public String decrypt(String sessionKey, String enc) throws Exception
	{
		// The decoded session key is the RSA-encrypted Triple-DES key followed by an 8-byte IV,
		// the layout that encrypt produces. E.g. with a 2048-bit RSA key, 264 decoded bytes split
		// into 256 key bytes and 8 IV bytes. Fewer than 8 bytes makes rand_key_len negative, and
		// the array allocation throws.
		byte[] iv = new byte[8];
		byte[] randkey_plus_iv = INIBase64Util.decode(sessionKey.getBytes());
		int rand_key_len = randkey_plus_iv.length - 8;

		byte[] rand_key = new byte[rand_key_len];

		System.arraycopy(randkey_plus_iv, 0, rand_key, 0, rand_key_len);
		System.arraycopy(randkey_plus_iv, rand_key_len, iv, 0, 8);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "ExecureCrypto");

		cipher.init(Cipher.DECRYPT_MODE, this.privKey);

		// The RSA-decrypted key must be at least 24 bytes long, or DESedeKeySpec throws.
		byte[] randKey = cipher.doFinal(rand_key);

		DESedeKeySpec ks = new DESedeKeySpec(randKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "ExecureCrypto");
		SecretKey key = kf.generateSecret(ks);

		cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");

		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

		return new String(cipher.doFinal(INIBase64Util.decode(enc.getBytes())));
	}

	/**
	 * @method encrypt
	 * @param plainText - Plain text
	 * @return String[] - Encrypted plain and RandKey
	 * @throws Exception 
	 */
	public String[] encrypt(String plainText) throws Exception
	{
		String[] rtv = new String[2];
		rtv[0] = "";
		rtv[1] = "";

		// A fresh 24-byte Triple-DES key and 8-byte IV are drawn on every call, so the same text
		// encrypts differently each time.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

		byte[] randKey = new byte[24];
		random.nextBytes(randKey);
		byte[] iv = new byte[8];
		random.nextBytes(iv);

		DESedeKeySpec ks = new DESedeKeySpec(randKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "ExecureCrypto");
		SecretKey key = kf.generateSecret(ks);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");

		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

		byte[] encrypted = cipher.doFinal(plainText.getBytes());

		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "ExecureCrypto");

		// Public Key

		cipher.init(Cipher.ENCRYPT_MODE, this.pgPubKey);

		// Only the symmetric key is RSA-wrapped; the IV is appended in clear so that decrypt can
		// split off the last 8 bytes.
		byte[] sKey = cipher.doFinal(randKey);

		byte[] sKey_plus_iv = new byte[sKey.length + 8];

		System.arraycopy(sKey, 0, sKey_plus_iv, 0, sKey.length);
		System.arraycopy(iv, 0, sKey_plus_iv, sKey.length, 8);

		// rtv[0] is the Base64 ciphertext and rtv[1] is the Base64 wrapped key plus IV, matching
		// the enc and sessionKey arguments of decrypt.
		rtv[0] = new String(INIBase64Util.encode(encrypted));
		rtv[1] = new String(INIBase64Util.encode(sKey_plus_iv));

		return rtv;
	}

	/**
	 * @method encryptRSA_privKey
	 * @param plainText - plain data
	 * @return Merchant encrypted plain text by private key
	 * @throws Exception 
	 */
	public String encryptRSA_privKey(String plainText) throws Exception
	{
		// PKCS#1 v1.5 padding limits input to the modulus length minus 11 bytes, e.g. 245 bytes
		// for a 2048-bit key; longer text makes doFinal throw.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "ExecureCrypto");
		cipher.init(Cipher.ENCRYPT_MODE, this.privKey);
		byte[] rtv = cipher.doFinal(plainText.getBytes());
		return new String(INIBase64Util.encode(rtv));
	}

	/**
	 * @method getMerchantEncfield
	 * @param plainText
	 *            - plain data
	 * @param mid
	 *            - Merchant id
	 * @return Merchant
	 */
	public String[] getMerchantEncfield(String plainText, String mid) throws Exception
	{
		String[] returnValue = new String[3];
		// Returns three Base64 fields: the plain text itself, its SHA-1 hash, and the SHA-1 hash
		// of mid with its last character dropped and the merchant certificate serial from
		// getMPubSN appended.
		returnValue[0] = new String(INIBase64Util.encode(plainText.getBytes()));
		returnValue[1] = hashwithSHA1(plainText);

		String hashVal = hashwithSHA1(mid);
		returnValue[2] = new StringBuffer().append(hashVal.substring(0, hashVal.length() - 1)).append(getMPubSN(mid)).toString();

		return returnValue;
	}

	/**
	 * @method hashwithSHA1
	 * @param plainText - plain text
	 * @return String Hash string.
	 * @throws Exception 
	 */
	public String hashwithSHA1(String plainText) throws Exception
	{
		java.security.MessageDigest md = MessageDigest.getInstance("SHA1", "ExecureCrypto");
		md.update(plainText.getBytes());

		// The digest is taken from a clone, so md itself keeps the updated state.
		MessageDigest ret = (MessageDigest) md.clone();
		byte[] retByte = ret.digest();
		return new String(INIBase64Util.encode(retByte));
	}

	/**
	 * @method loadPrivKey
	 * @param mid
	 *            - Merchant id
	 * @param merchantKeypw
	 *            - Encoding Password
	 * @return
	 */
	public RSAPrivateKey loadPrivKey(String mid, final String merchantKeypw) throws Exception
	{
		// Both files come from inipayHome/key/<mid>/: keypass.enc holds the encrypted password for
		// the PEM key in mpriv.pem.
		String encFullPath = new StringBuffer().append(this.inipayHome).append(File.separator).append("key").append(File.separator).append(mid).append(File.separator).append("keypass.enc").toString();

		String keyPw = getKeyPass(encFullPath, merchantKeypw);

		String mprivPath = new StringBuffer().append(this.inipayHome).append(File.separator).append("key").append(File.separator).append(mid).append(File.separator).append("mpriv.pem").toString();

		// keyPw is captured by the anonymous PasswordFinder, so it must stay effectively final.
		PEMReader reader = new PEMReader(new FileReader(mprivPath), new PasswordFinder()
		{
			public char[] getPassword()
			{
				return keyPw.toCharArray();
			}
		});

		KeyPair pair;
		try
		{
			// The PEM must decode to a KeyPair, or the cast fails with ClassCastException; the
			// reader is closed even if reading throws.
			pair = (KeyPair) reader.readObject();
		}
		finally
		{
			reader.close();
		}
		RSAPrivateKey privKey = (RSAPrivateKey) pair.getPrivate();
		return privKey;
	}

	/**
	 * @method getCertificate
	 * @param pKeyPath
	 *            - Certification file path
	 * @return
	 */
	public X509Certificate getCertificate(String pKeyPath) throws Exception
	{
		X509Certificate cert = null;
		InputStream is_pgPub = null;
		try
		{
			// Every failure, such as a missing file or an unparsable certificate, is swallowed and
			// yields null, so callers must handle a null return.
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "ExecureCrypto");
			is_pgPub = FileUtil.getFileByteArrayInputStream(pKeyPath);
			cert = (X509Certificate) cf.generateCertificate(is_pgPub);
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (is_pgPub != null)
			{
				try
				{
					is_pgPub.close();
				}
				catch (Exception ex_c)
				{
					is_pgPub = null;
				}
			}
		}
		return cert;
	}

	/**
	 * @method loadPgPubKey
	 * @return RSAPublicKey
	 * @throws Exception 
	 */
	public RSAPublicKey loadPgPubKey() throws Exception
	{
		String pgCertFile = new StringBuffer().append(this.inipayHome).append(File.separator).append("key").append(File.separator).append("pgcert.pem").toString();

		X509Certificate cert = getCertificate(pgCertFile);

		// getCertificate returns null on failure, so getSerialNumber throws here and the error is
		// rewrapped with the ErrorUtil code; this call also records the serial on the instance.
		try
		{
			this.pgPubSN = cert.getSerialNumber();
		}
		catch (Exception ex_sam)
		{
			throw new Exception(ErrorUtil.FAIL_LOAD_PG_PUBLIC_KEY_1, ex_sam);
		}
		this.pgPubKey = (RSAPublicKey) cert.getPublicKey();

		return this.pgPubKey;
	}

	/**
	 * @method getMPubSN
	 * @param mid
	 *            - Merchant id
	 * @return
	 */
	public String getMPubSN(String mid) throws Exception
	{
		// In static mode a cached serial, including a fallback "0", is returned without re-reading
		// mcert.pem.
		if (isStatic && staticPrivSN.containsKey(mid))
		{
			return (String) staticPrivSN.get(mid);
		}
		String mCertFile = new StringBuffer().append(this.inipayHome).append(File.separator).append("key").append(File.separator).append(mid).append(File.separator).append("mcert.pem").toString();

		X509Certificate cert = getCertificate(mCertFile);

		// "0" is returned when mcert.pem is missing or unreadable, because the null certificate
		// makes getSerialNumber throw into the empty catch.
		String mPubSN = "0";
		try
		{
			mPubSN = String.valueOf(cert.getSerialNumber());
		}
		catch (Exception ignored)
		{
		}
		if (isStatic)
		{
			staticPrivSN.put(mid, mPubSN);
		}
		return mPubSN;
	}

	/**
	 * @method getKeyPass
	 * @param encFullPath
	 *            - pass encoded file path
	 * @param encPw
	 *            - pass phrase
	 * @return
	 */
	public String getKeyPass(String encFullPath, String encPw) throws Exception
	{
		MessageDigest md = null;
		try
		{
			md = java.security.MessageDigest.getInstance("MD5", "ExecureCrypto");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new Exception("No such algorithm(MD5)");
		}

		// Derives a 24-byte Triple-DES key from the pass phrase: out1 = MD5(pw), out2 = MD5(out1
		// || pw), and the key is all 16 bytes of out1 plus the first 8 bytes of out2. digest(in)
		// resets md, so the second hash starts fresh.
		byte[] in = encPw.getBytes();
		byte[] out1 = md.digest(in);
		md.update(out1, 0, 16);
		md.update(in, 0, in.length);
		byte[] out2 = md.digest();

		byte[] bKey = new byte[24];
		System.arraycopy(out1, 0, bKey, 0, 16);
		System.arraycopy(out2, 0, bKey, 16, 8);

		String rtv = "";

		DESedeKeySpec ks = new DESedeKeySpec(bKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "ExecureCrypto");
		SecretKey key = kf.generateSecret(ks);

		Cipher cp = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");
		cp.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes()));

		// keypass.enc holds Base64 text, and its decrypted bytes become the mpriv.pem password; a
		// wrong pass phrase usually surfaces as a padding failure in doFinal.
		rtv = new String(cp.doFinal(INIBase64Util.decode(FileUtil.getFileByteArray(encFullPath))));

		return rtv;
	}

	/**
	 * Always returns true; nothing is released.
	 */
	public boolean returnResource(Object pObj) throws Exception
	{
		boolean result = true;
		return result;
	}

	/**
	 * RC4 암호화 메소드
	 * @param plainText
	 * @param merchant_rc4key
	 * @param merchant_iv
	 * @return
	 * @throws Exception 
	 */
	public String encrypt_RC4(String plainText, String merchant_rc4key, String merchant_iv) throws Exception
	{
		// The key is the Base64-decoded merchant_rc4key; RC4 is a stream cipher, so the ciphertext
		// has the same byte length as the input before Base64 encoding.
		byte[] merchantKey = INIBase64Util.decode(merchant_rc4key.getBytes());

		SecretKeySpec keyspec = new SecretKeySpec(merchantKey, "RC4");

		Cipher cipher = Cipher.getInstance("RC4", "ExecureCrypto");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec);

		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
	}

	/**
	 * Overwrites inipayhome/key/pgcert.pem with param and, only on success, clears staticPGPubKey
	 * so the next static-mode constructor reloads it; instances that already exist keep their
	 * loaded key. Failures are printed and reported as false rather than thrown.
	 */
	public static boolean replacePGPubKey(String param, String inipayhome) throws Exception
	{
		boolean result = false;
		FileOutputStream fos = null;
		try
		{
			String path = new StringBuffer().append(inipayhome).append(File.separator).append("key").append(File.separator).toString();
			fos = new java.io.FileOutputStream(new StringBuffer().append(path).append("pgcert.pem").toString());
			fos.write(param.getBytes());
			fos.flush();
			fos.close();
			result = true;
			staticPGPubKey = null;
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuffer().append("FAIL over write pg public key.").append(ex).toString());
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
					fos = null;
				}
				catch (Exception ex_c)
				{
					fos = null;
				}
			}
		}
		return result;
	}
}
