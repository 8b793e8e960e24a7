/*
 * Encrypts and decrypts strings with RC4, SEED-CBC and triple-DES-CBC, taking the key and IV as
 * strings and carrying ciphertext as Base64 text. Every method follows the same path: it turns the
 * key string into bytes (Base64-decoded, except in the _nodec variants), builds a key through a
 * SecretKeyFactory, and sets up a Cipher with the IV string's bytes. It then runs doFinal and
 * Base64-encodes the result when encrypting, or Base64-decodes the input first when decrypting.
 * The instance fields are rewritten by every call, so no result depends on an earlier call. The
 * constructor must run first, because it registers the provider that most methods ask for by name.
 */
package com.lorreno.inipay.ars.util;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.SeedKeySpec;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <xmp>
 * 모듈 설명 :
 *       암호화, 복호화
 * </xmp>
 */

public class CryptUtil {

	/**
	 * Holds the raw key bytes of the latest call, after Base64 decoding where the method applies
	 * it.
	 */
	private byte[] merchantKey;
	private SecretKeySpec keyspec;
	private DESedeKeySpec tdesKeyspec;
	private SeedKeySpec seedKeyspec;
	private SecretKeyFactory keyfactory;
	private SecretKey key;
	private Cipher cipher;
	
	/**
	 * Registers the provider named "Lordara" in getInstance calls; without it those lookups throw
	 * NoSuchProviderException. Security.addProvider returns -1 and adds nothing if a provider of
	 * that name is already installed, so repeated construction does not stack copies.
	 */
	public CryptUtil()
	{
		Security.addProvider(new LordaraProvider());
	}

    /**
     * Expects Base64 key and ciphertext and returns the decrypted text built with the platform
     * default charset. The cipher here is looked up without naming a provider, so the first
     * installed provider supporting RC4 is used.
     */
    public String decrypt_RC4(String encryptedText, String merchant_rc4key,  String merchant_iv) throws Exception
    {
        merchantKey = merchant_rc4key.getBytes();
        merchantKey = INIBase64Util.decode(merchantKey);

        keyspec = new SecretKeySpec(merchantKey, "RC4");
        keyfactory = SecretKeyFactory.getInstance("RC4", "Lordara");
        key = keyfactory.generateSecret(keyspec);

        cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }

    /**
     * Base64-encodes the RC4 output; RC4 is a stream cipher, so 10 plaintext bytes yield 10 cipher
     * bytes, shown as 16 Base64 characters.
     */
    public String encrypt_RC4(String plainText, String merchant_rc4key,  String merchant_iv) throws Exception
    {
        merchantKey = merchant_rc4key.getBytes();
        merchantKey = INIBase64Util.decode(merchantKey);

        keyspec = new SecretKeySpec(merchantKey, "RC4");
        keyfactory = SecretKeyFactory.getInstance("RC4", "Lordara");
        key = keyfactory.generateSecret(keyspec);

        cipher = Cipher.getInstance("RC4", "Lordara");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }

    /**
     * Same as the String overload but encrypts the given bytes directly, skipping the
     * default-charset conversion of the plaintext.
     */
    public String encrypt_RC4(byte[] plainText, String merchant_rc4key, String merchant_iv) throws Exception
    {
        merchantKey = merchant_rc4key.getBytes();
        merchantKey = INIBase64Util.decode(merchantKey);
 
        keyspec = new SecretKeySpec(merchantKey, "RC4");
        keyfactory = SecretKeyFactory.getInstance("RC4", "Lordara");
        key = keyfactory.generateSecret(keyspec);

        cipher = Cipher.getInstance("RC4", "Lordara");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(INIBase64Util.encode(cipher.doFinal(plainText)));
    }

    /**
     * Uses the key string's own bytes as the RC4 key without Base64 decoding; the ciphertext is
     * still Base64-decoded.
     */
    public String decrypt_RC4_nodec(String encryptedText, String merchant_rc4key,  String merchant_iv) throws Exception
    {
        merchantKey = merchant_rc4key.getBytes();

        keyspec = new SecretKeySpec(merchantKey, "RC4");
        keyfactory = SecretKeyFactory.getInstance("RC4", "Lordara");
        key = keyfactory.generateSecret(keyspec);

        cipher = Cipher.getInstance("RC4", "Lordara");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }

    /**
     * Counterpart of decrypt_RC4_nodec: raw key-string bytes as the key, Base64 output.
     */
    public String encrypt_RC4_nodec(String plainText, String merchant_rc4key,  String merchant_iv) throws Exception
    {
        merchantKey = merchant_rc4key.getBytes();

        keyspec = new SecretKeySpec(merchantKey, "RC4");
        keyfactory = SecretKeyFactory.getInstance("RC4", "Lordara");
        key = keyfactory.generateSecret(keyspec);

        cipher = Cipher.getInstance("RC4", "Lordara");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }

    /**
     * The SEED key comes from Base64, where 16 key bytes are 24 characters. CBC requires the IV
     * string to give exactly 16 bytes, the SEED block size, or init throws.
     */
    public String decrypt_SEED(String encryptedText, String mrechant_seedkey, String merchant_iv) throws Exception
    {
        merchantKey = mrechant_seedkey.getBytes();
        merchantKey = INIBase64Util.decode(merchantKey);

        seedKeyspec = new SeedKeySpec(merchantKey);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Lordara");
        key = skf.generateSecret(seedKeyspec);

        cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }

    /**
     * PKCS5 padding rounds up to whole 16-byte blocks, so a 20-byte plaintext becomes 32 cipher
     * bytes and 44 Base64 characters.
     */
    public String encrypt_SEED(String plainText, String mrechant_seedkey, String merchant_iv) throws Exception
    {
        merchantKey = mrechant_seedkey.getBytes();
        merchantKey = INIBase64Util.decode(merchantKey);

        seedKeyspec = new SeedKeySpec(merchantKey);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Lordara");
        key = skf.generateSecret(seedKeyspec);

        cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }
    
    /**
     * Uses the default providers. DESedeKeySpec needs at least 24 decoded key bytes, which is 32
     * Base64 characters, and the IV must be 8 bytes. A 5-byte plaintext pads to 8 bytes, giving 12
     * Base64 characters.
     */
    public String encrypt_tDES(String plainText,String merchant_deskey,String merchant_iv) throws Exception
    {
        merchantKey = merchant_deskey.getBytes();
        merchantKey = INIBase64Util.decode(merchantKey);

        tdesKeyspec = new DESedeKeySpec(merchantKey);
        keyfactory = SecretKeyFactory.getInstance("DESede");
        key = keyfactory.generateSecret(tdesKeyspec);

        cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }

   /**
    * Reverses encrypt_tDES; a wrong key or IV usually surfaces as a BadPaddingException from
    * doFinal instead of garbled text.
    */
   public String decrypt_tDES(String encryptedText,String merchant_deskey,String merchant_iv) throws Exception
   {
        merchantKey = merchant_deskey.getBytes();
        merchantKey = INIBase64Util.decode(merchantKey);

        tdesKeyspec = new DESedeKeySpec(merchantKey);
        keyfactory = SecretKeyFactory.getInstance("DESede");
        key = keyfactory.generateSecret(tdesKeyspec);

        cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
        return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }
}
