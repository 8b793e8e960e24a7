/*
 * Encrypts and decrypts text with RC4, SEED-CBC and Triple-DES-CBC through the JCE provider named
 * "ExecureCrypto", and Base64-encodes message digests. Ciphertext travels as Base64 text: the
 * encrypt methods Base64-encode the cipher output, and the decrypt methods Base64-decode their
 * input before doFinal. Most methods take the key as Base64 and decode it first. The _nodec and
 * byte[] variants use the key bytes as given. Each call rebuilds its key spec and cipher into the
 * instance fields, so no call relies on state left by an earlier one.
 */
package com.lorreno.inipay.ars.util;

import com.extrus.jce.provider.ExecureProvider;
import com.lorreno.util.INIBase64Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ExecureCryptUtil {

	/**
	 * Holds the key bytes of the latest call; every method overwrites it before building its key
	 * spec.
	 */
	private byte[]			merchantKey;
	
	private SecretKeySpec	keyspec;
	private DESedeKeySpec	tdesKeyspec;
	private KeySpec			seedKeyspec;
	private SecretKeyFactory keyfactory;

	private SecretKey		key;
	/**
	 * Replaced by a fresh Cipher on every call, so a cipher is never reused across operations.
	 */
	private Cipher			cipher;
	
	public ExecureCryptUtil() {
		
		// Runs once per instance. Security.addProvider returns -1 and adds nothing if a provider
		// of the same name is already installed, so creating many instances does not stack
		// duplicates.
		Security.addProvider(new ExecureProvider());
		
	}
	
	/*
	 * RC4 Algorithm
	 */
	public String decrypt_RC4( String encryptedText, String merchant_rc4key, String merchant_iv ) throws Exception  {
		
	      // The key string is Base64, so a 24-character encoded key decodes to 16 key bytes for
	      // RC4.
	      this.merchantKey = INIBase64Util.decode(merchant_rc4key.getBytes());
	      this.keyspec = new SecretKeySpec(merchantKey, "RC4");
	      
	      // Asking for the provider by name makes getInstance throw NoSuchProviderException if no
	      // provider called "ExecureCrypto" is registered. It does not fall back to another
	      // provider.
	      this.cipher = Cipher.getInstance( "RC4", "ExecureCrypto" );
	      this.cipher.init( Cipher.DECRYPT_MODE, keyspec );
	      // Plaintext is rebuilt with the platform default charset, so a round trip keeps
	      // non-ASCII text intact only if both sides share that charset.
	      return new String( this.cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())) );
 
	}
	
	public String encrypt_RC4( byte[] plainText, String merchant_rc4key, String merchant_iv ) throws Exception  {
		
	      this.merchantKey = INIBase64Util.decode(merchant_rc4key.getBytes());
	      this.keyspec = new SecretKeySpec( merchantKey, "RC4" );
	      
	      this.cipher = Cipher.getInstance( "RC4", "ExecureCrypto" );
	      this.cipher.init( Cipher.ENCRYPT_MODE, keyspec );
	      return new String( INIBase64Util.encode(this.cipher.doFinal(plainText)));

	}
	
	/*
	 * RC4 Algorithm without base64 decoding of the key
	 */
	public String decrypt_RC4_nodec( String encryptedText, String merchant_rc4key, String merchant_iv ) throws Exception  {
		
	      // The key is the string's own bytes in the default charset, so a 16-character ASCII key
	      // gives a 128-bit RC4 key.
	      this.merchantKey = merchant_rc4key.getBytes();
	      this.keyspec = new SecretKeySpec(merchantKey, "RC4");
	      
	      this.cipher = Cipher.getInstance( "RC4", "ExecureCrypto" );
	      this.cipher.init( Cipher.DECRYPT_MODE, keyspec );
	      return new String( this.cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())) );

	}

	/*
	 * RC4 Algorithm without base64 decoding of the key
	 */
	public String encrypt_RC4_nodec( String plainText, String merchant_rc4key, String merchant_iv ) throws Exception  {
		
	      this.merchantKey = merchant_rc4key.getBytes();
	      this.keyspec = new SecretKeySpec( merchantKey, "RC4" );
	      
	      this.cipher = Cipher.getInstance( "RC4", "ExecureCrypto" );
	      this.cipher.init( Cipher.ENCRYPT_MODE, keyspec );
	      return new String( INIBase64Util.encode(this.cipher.doFinal(plainText.getBytes())) );

	}
	
	/*
	 *  SEED Algorithm, 16bytes IV
	 */
	public String decrypt_SEED( String encryptedText, String merchant_seedkey, String merchant_iv ) throws Exception {
		
	      this.merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
	      this.keyspec = new SecretKeySpec(merchantKey, "SEED");
	      
	      this.cipher = Cipher.getInstance( "SEED/CBC/PKCS5Padding", "ExecureCrypto" );
	      // SEED in CBC mode needs a 16-byte IV, so the IV string must encode to exactly 16 bytes.
	      // Any other length makes init throw InvalidAlgorithmParameterException.
	      this.cipher.init( Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv.getBytes()));
	      return new String( this.cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())) );

	}

	/*
	 *  SEED Algorithm, 16bytes IV, raw key and IV bytes
	 */
	public String decrypt_SEED( String encryptedText, byte[] merchant_seedkey, byte[] merchant_iv ) throws Exception {
		
	      this.merchantKey = merchant_seedkey;
	      this.keyspec = new SecretKeySpec(merchantKey, "SEED");
	      
	      this.cipher = Cipher.getInstance( "SEED/CBC/PKCS5Padding", "ExecureCrypto" );
	      this.cipher.init( Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv));
	      return new String( this.cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())) );
	}

	public String encrypt_SEED( String plainText, String merchant_seedkey, String merchant_iv ) throws Exception {
		
		  this.merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
	      this.keyspec = new SecretKeySpec(merchantKey, "SEED");
	      
		  this.cipher = Cipher.getInstance( "SEED/CBC/PKCS5Padding", "ExecureCrypto" );
	      this.cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv.getBytes()));

	      return new String( INIBase64Util.encode(this.cipher.doFinal(plainText.getBytes())) );
	}
	
	public String encrypt_SEED( String plainText, byte[] merchant_seedkey, byte[] merchant_iv ) throws Exception {
		
	      this.merchantKey = merchant_seedkey;
	      this.keyspec = new SecretKeySpec(merchantKey, "SEED");
	      
		 
	      this.cipher = Cipher.getInstance( "SEED/CBC/PKCS5Padding", "ExecureCrypto" );
	      this.cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv));

	      return new String( INIBase64Util.encode(this.cipher.doFinal(plainText.getBytes())) );
	}
	
	/*
	 *  TripleDES Algorithm, 8bytes IV
	 */
	public String encrypt_tDES( String plainText, String merchant_deskey, String merchant_iv ) throws Exception  {
		
	      this.merchantKey = INIBase64Util.decode(merchant_deskey.getBytes());
	      // DESedeKeySpec throws InvalidKeyException if the decoded key is shorter than 24 bytes
	      // and uses only the first 24. A 32-character Base64 key decodes to exactly 24.
	      this.tdesKeyspec = new DESedeKeySpec(merchantKey);
	      // The key factory comes from the default provider list, while the cipher below is taken
	      // from ExecureCrypto.
	      this.keyfactory  = SecretKeyFactory.getInstance("DESede");
	      this.key = keyfactory.generateSecret(this.tdesKeyspec);
		 
	      this.cipher = Cipher.getInstance( "DESede/CBC/PKCS5Padding", "ExecureCrypto" );
	      // DESede CBC takes an 8-byte IV, so here the IV string must encode to 8 bytes, not 16 as
	      // in SEED.
	      this.cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));

	      return new String( INIBase64Util.encode(this.cipher.doFinal(plainText.getBytes())) );
	}
	
	public String decrypt_tDES( String encryptedText, String merchant_deskey, String merchant_iv ) throws Exception  {
		
	      this.merchantKey = INIBase64Util.decode(merchant_deskey.getBytes());
	      this.tdesKeyspec = new DESedeKeySpec(merchantKey);
	      this.keyfactory  = SecretKeyFactory.getInstance("DESede");
	      this.key = keyfactory.generateSecret(tdesKeyspec);
		 
	      this.cipher = Cipher.getInstance( "DESede/CBC/PKCS5Padding", "ExecureCrypto" );
	      this.cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));

	      return new String( this.cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())) );
	}
	
	/*
	 *  SEED Algorithm, base64 encoded IV(16bytes)
	 */
	public String decrypt_SEED_encIV( String encryptedText, String merchant_seedkey, String merchant_iv ) throws Exception {
	      this.merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
	      // Unlike the other SEED methods, the IV arrives Base64-encoded. A 24-character encoded
	      // IV decodes to the 16 bytes CBC requires.
	      byte[] enciv = INIBase64Util.decode(merchant_iv.getBytes());
	      this.keyspec = new SecretKeySpec(merchantKey, "SEED");
	      
	      this.cipher = Cipher.getInstance( "SEED/CBC/PKCS5Padding", "ExecureCrypto" );
	      this.cipher.init( Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(enciv));
	      return new String( this.cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())) );
	}

	public String encryptHash( String pstrAlg, String plaintext ) throws Exception  {
		MessageDigest md = null;	
		try {
			md = MessageDigest.getInstance(pstrAlg);		
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name surfaces as a plain Exception that carries only the
			// original message.
			throw new Exception(e.getMessage()) ;
		}
		try{
			// UTF-8 is fixed here, unlike the cipher methods, so the same text hashes the same on
			// every platform.
			md.update(plaintext.getBytes("UTF-8")); // 입력한 문자열 변환
		}
		catch (Exception e) {
			throw new Exception(e.getMessage()) ;	
		}
		byte[] raw = md.digest(); // 해쉬 계산
		// The result is the Base64 form of the raw digest. For example, "SHA-256" yields 32 digest
		// bytes before encoding.
		return new String( INIBase64Util.encode(raw)) ; // 해쉬 값 넘김
	}

}
