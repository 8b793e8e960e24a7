package com.lorreno.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Base64Util;
import com.lordara.util.OpenSSLPEM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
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

/***********************************************************************************
 * 
 * 해싱(Hash), 암복호화 클라스
 * 
 * 1. 공개키 읽기 2. 개인키 읽기 3. 전자서명(Digital Sign) 생성 및 검증 4. 세션키 기반 암호화 및 복호화
 * 5. 해시함수 6. 공개키 인증서의 시리얼번호 읽기 7. PEM 포맷으로 기록된 공개키 인증서 읽기
 * 8. PEM 포맷으로 기록된 개인키 읽기 9. 개인키패스워드 획득
 * 
 ************************************************************************************/
public class CryptoUtil implements DefaultCryptoUtil {
	/** Property **/
	private static final String IV = "Initiati"; // 꼭!!! 8글자 지켜주세요
	private String inipayHome;
	private RSAPublicKey pgPubKey;
	private BigInteger pgPubSN;
	private RSAPrivateKey privKey;
	private BigInteger privSN;
	private boolean isStatic;

	static RSAPublicKey staticPGPubKey = null;
	private static BigInteger staticPGPubSN = null;
	private static Hashtable staticPrivKey = new Hashtable();
	private static Hashtable staticPrivSN = new Hashtable();

	static {
		// The provider is registered once per class load, and every algorithm below is requested
		// from it by name.
		if (Security.getProvider("Lordara") == null) {
			LordaraProvider.addAsProvider();
			System.out.println("Lordara Provider Added...");
		}
	}

	public String getPGPubSN() {
		String result = "";
		// Returns "" until a PG certificate has been loaded.
		if (this.pgPubSN != null)
			result = this.pgPubSN.toString();
		return result;
	}

	/***********************************************************************************
	 * 
	 * 생성자
	 * 
	 ***********************************************************************************/

	/**
	 * @param mid
	 *            상점아이디
	 * @param encpw
	 *            개인키파일 비밀번호
	 */
	public CryptoUtil(String inipayHome, String mid, String encpw, boolean mode) throws Exception {
		this.isStatic = mode;
		this.inipayHome = inipayHome;
		if (mode) {
			// In static mode the PG key and each mid's private key are cached in static tables
			// shared by all instances. A cached mid reuses its key without reading encpw again.
			if (staticPGPubKey == null) {
				staticPGPubKey = this.loadPgPubKey();
				// loadPgPubKey sets this.pgPubSN as a side effect, which is what gets copied to
				// the static serial.
				staticPGPubSN = this.pgPubSN;
			}
			this.pgPubKey = staticPGPubKey;
			this.pgPubSN = staticPGPubSN;
			if (staticPrivKey.containsKey(mid)) {
				this.privKey = (RSAPrivateKey) staticPrivKey.get(mid);
			} else {
				this.privKey = this.loadPrivKey(mid, encpw);
				staticPrivKey.put(mid, this.privKey);
			}
		} else {
			// Non-static mode reads the key files again on every construction.
			this.pgPubKey = this.loadPgPubKey();
			this.privKey = this.loadPrivKey(mid, encpw);
		}
	}

	/***********************************************************************************
	 * 
	 * 전자 서명(Digital Sign) 생성 메쏘드 입니다.
	 * 
	 * @param msg
	 *            서명대상데이터(특정 필드의 Value(Plain))
	 * 
	 ***********************************************************************************/

	public String getSign(String msg) throws Exception {

		Signature sn = Signature.getInstance("SHA1withRSA", "Lordara");
		// 전자서명 (초기설정)

		sn.initSign(privKey);
		// 개인키로 서명초기화

		sn.update(msg.getBytes());
		// 서명대상데이터 본문을 전자서명 생성객체(sn)에 피드스루 입력

		byte[] sign = sn.sign();
		// 서명수행 후 서명값 반환

		return new String(Base64Util.encode(sign, true));
		// 반환값 전송용포맷으로 인코딩
	}

	/***********************************************************************************
	 * 
	 * 전자 서명(Digital Sign) 검증 메쏘드 입니다.
	 * 
	 * @param messageFromPG
	 *            서명대상데이터
	 * @param messageSign
	 *            PG 서명데이터
	 * 
	 ***********************************************************************************/

	public boolean chkSign(String messageFromPG, String messageSign) throws Exception { // 서명 검증 메서드

		Signature sn = Signature.getInstance("SHA1withRSA", "Lordara");

		boolean verified = false;

		// Any failure inside this block returns false instead of throwing, including malformed
		// Base64.
		try {

			sn.initVerify(pgPubKey); // 검증용 PG 공개키로 검증객체 초기화

			sn.update(messageFromPG.getBytes()); // 서명대상데이터를 검증객체에 전달

			verified = sn.verify(Base64Util.decode(messageSign.getBytes())); // 검증

		} catch (Exception e) {
			e.printStackTrace();
		}

		return verified;

	}

	/**
	 * @param sessionKey
	 *            인코딩된 세션키
	 * @param enc
	 *            인코딩된 암호화데이터
	 */
	public String decrypt(String sessionKey, String enc) throws Exception {

		byte[] iv = new byte[8];
		// The layout is RSA-encrypted 3DES key followed by an 8-byte IV, as built by encrypt. With
		// a 2048-bit key that is 256 + 8 = 264 bytes.
		byte[] randkey_plus_iv = Base64Util.decode(sessionKey.getBytes());
		int rand_key_len = randkey_plus_iv.length - 8; // 전체길이 - iv길이

		byte[] rand_key = new byte[rand_key_len];
		System.arraycopy(randkey_plus_iv, 0, rand_key, 0, rand_key_len);
		System.arraycopy(randkey_plus_iv, rand_key_len, iv, 0, 8);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");
		cipher.init(Cipher.DECRYPT_MODE, privKey);
		byte[] randKey = cipher.doFinal(rand_key);

		// The RSA-decrypted key must be at least 24 bytes, or DESedeKeySpec throws
		// InvalidKeyException.
		DESedeKeySpec ks = new DESedeKeySpec(randKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "Lordara");
		SecretKey key = kf.generateSecret(ks);

		cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Lordara");

		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

		return new String(cipher.doFinal(Base64Util.decode(enc.getBytes())));
	}

	/**
	 * @param plainText
	 *            평문
	 * @return rtv[0] <br>
	 *         인코딩된 암호화데이터<br>
	 *         rtv[1] <br>
	 *         세션키
	 */
	public String[] encrypt(String plainText) throws Exception {
		String rtv[] = { "", "" };

		SecureRandom random = SecureRandom.getInstance("X9.17", "Lordara"); // 난수함수

		// Uses a fresh 24-byte 3DES key and 8-byte IV for each call. Both are sent only inside
		// rtv[1].
		byte[] randKey = new byte[24];
		random.nextBytes(randKey);

		byte[] iv = new byte[8];
		random.nextBytes(iv);

		DESedeKeySpec ks = new DESedeKeySpec(randKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "Lordara");
		SecretKey key = kf.generateSecret(ks);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Lordara");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

		byte[] encrypted = cipher.doFinal(plainText.getBytes());

		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");
		cipher.init(Cipher.ENCRYPT_MODE, pgPubKey);

		byte[] sKey = cipher.doFinal(randKey);

		// The IV is appended after the RSA block. decrypt relies on this order and the 8-byte
		// size.
		byte[] sKey_plus_iv = new byte[sKey.length + 8];
		System.arraycopy(sKey, 0, sKey_plus_iv, 0, sKey.length);
		System.arraycopy(iv, 0, sKey_plus_iv, sKey.length, 8);

		rtv[0] = new String(Base64Util.encode(encrypted)); // 인코딩된 암호화메시지
		rtv[1] = new String(Base64Util.encode(sKey_plus_iv)); // 인코딩된 세션키(암호화된 세션키 + iv)

		return rtv;
	}

	/**
	 * 상점측 개인키로 인코딩데이터를 반환하는 메쏘드입니다.
	 * 
	 * @param plainText
	 *            평문
	 * @return 인코딩된 데이터
	 */
	public String encryptRSA_privKey(String plainText) throws Exception {

		// PKCS#1 padding limits the input to the modulus size minus 11 bytes, for example 245
		// bytes for a 2048-bit key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");

		cipher.init(Cipher.ENCRYPT_MODE, privKey);

		byte[] rtv = cipher.doFinal(plainText.getBytes());

		return new String(Base64Util.encode(rtv));
	}

	/**
	 * @param plainText
	 *            인코딩에 사용될 평문
	 * @param mid
	 *            상점아이디
	 * @return returnValue[0] <br>
	 *         Base64 인코딩된 평문<br>
	 *         returnValue[1] <br>
	 *         평문의 SHA1 해시값<br>
	 *         returnValue[2] <br>
	 *         mid 해시값(마지막 글자 제외) + 상점 인증서 시리얼번호
	 */
	public String[] getMerchantEncfield(String plainText, String mid) throws Exception {

		String[] returnValue = new String[3];

		returnValue[0] = new String(Base64Util.encode(plainText.getBytes()));
		returnValue[1] = this.hashwithSHA1(plainText); // 해싱처리된 값

		String hashVal = this.hashwithSHA1(mid); // Hashing Step
		// A 20-byte SHA-1 digest in standard Base64 is 28 chars ending in one '=' pad. The last
		// char is dropped before the serial is appended.
		returnValue[2] = new StringBuffer(hashVal.substring(0, hashVal.length() - 1)).append(this.getMPubSN(mid))
				.toString();

		return returnValue;
	}

	/**
	 * <h2>SHA1 으로 데이터를 해싱하는 메쏘드</h2>
	 * 
	 * @param plainText
	 *            평문
	 * @return 인코딩된 데이터String
	 */
	public String hashwithSHA1(String plainText) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA1", "Lordara");

		md.update(plainText.getBytes());

		MessageDigest ret = (MessageDigest) md.clone();
		byte retByte[] = ret.digest();

		return new String(Base64Util.encode(retByte));
	}

	/***********************************************************************************
	 * 
	 * 함수명 : loadPrivKey 설 명 : 개인키 읽어오기
	 * 
	 * @param mid
	 *            상점아이디
	 * @param merchantKeypw
	 *            Set Field Key[admin]
	 * 
	 **********************************************************************************/

	public RSAPrivateKey loadPrivKey(String mid, String merchantKeypw) throws Exception {// 개인키 불러오기

		// The files are <inipayHome>/key/<mid>/keypass.enc and mpriv.pem. A null home becomes the
		// text "null".
		String encFullPath = new StringBuffer(String.valueOf(inipayHome)).append(File.separator).append("key")
				.append(File.separator).append(mid).append(File.separator).append("keypass.enc").toString();

		String keyPw = "";
		// The PEM password is itself decrypted from keypass.enc using merchantKeypw, so both files
		// must match.
		keyPw = this.getKeyPass(encFullPath, merchantKeypw);

		String mprivPath = new StringBuffer(String.valueOf(inipayHome)).append(File.separator).append("key")
				.append(File.separator).append(mid).append(File.separator).append("mpriv.pem").toString();

		RSAPrivateKey privKey = (RSAPrivateKey) OpenSSLPEM.getDecryptedPrivateKey(new String(FileUtil
				.getFileByteArray(mprivPath)), new PBEKeySpec(keyPw.toCharArray()));

		return privKey;

	}

	public X509Certificate getCertificate(String pKeyPath) throws Exception {// 인증서 객체 생성 메서드
		X509Certificate cert = null;
		CertificateFactory cf;
		InputStream is_pgPub = null;
		try {
			cf = CertificateFactory.getInstance("X.509", "Lordara");
			// X.509 인증서 생성 객체

			is_pgPub = FileUtil.getFileByteArrayInputStream(pKeyPath);

			// Any read or parse failure yields null, and callers must handle it.
			cert = (X509Certificate) cf.generateCertificate(is_pgPub); // 공개키 인증서 내부로드
		} catch (Exception e) {
			// 읽기 실패 시 null 반환
		} finally {
			if (is_pgPub != null) {
				try {
					is_pgPub.close();
				} catch (Exception ex_c) {
					is_pgPub = null;
				}
			}
		}
		return cert;
	}

	/***********************************************************************************
	 * 
	 * 함수명 : loadPgPubKey 설 명 : 공개키 읽어오기(인증서에서 추출)
	 * 
	 ***********************************************************************************/

	public RSAPublicKey loadPgPubKey() throws Exception {// PG 공개키 불러오기 메서드

		String pgCertFile = new StringBuffer(String.valueOf(inipayHome)).append(File.separator).append("key")
				.append(File.separator).append("pgcert.pem").toString();

		X509Certificate cert = this.getCertificate(pgCertFile); // PG공개키 인증서 읽기
		// A null certificate surfaces here as an exception wrapped into FAIL_LOAD_PG_PUBLIC_KEY_1.
		try {
			pgPubSN = cert.getSerialNumber(); // PG 공개키 인증서 S/N추출
		} catch (Exception ex_sam) {
			throw new Exception(ErrorUtil.FAIL_LOAD_PG_PUBLIC_KEY_1, ex_sam);
		}
		pgPubKey = (RSAPublicKey) cert.getPublicKey(); // Key Setting Step

		return pgPubKey;

	}

	/***********************************************************************************
	 * 
	 * 함수명 : getMPubSN 설 명 : 공개키 인증서의 시리얼번호 획득
	 * 
	 * @param mid
	 *            상점아이디
	 * 
	 **********************************************************************************/
	public String getMPubSN(String mid) throws Exception {// 공개키 인증서 일련번호 return

		// In static mode serials are cached per mid, including the fallback "0".
		if (this.isStatic && staticPrivSN.containsKey(mid)) {
			return (String) staticPrivSN.get(mid);
		}

		String mCertFile = new StringBuffer(String.valueOf(inipayHome)).append(File.separator).append("key")
				.append(File.separator).append(mid).append(File.separator).append("mcert.pem").toString();
		X509Certificate cert = this.getCertificate(mCertFile); // 인증서값 획득
		// Stays "0" when mcert.pem is missing or unreadable.
		String mPubSN = "0";

		try {
			mPubSN = String.valueOf(cert.getSerialNumber()); // 상점 공개키 인증서 S/N 추출
		} catch (Exception e) {
		}

		if (this.isStatic)
			staticPrivSN.put(mid, mPubSN);

		return mPubSN;

	}

	/***********************************************************************************
	 * 
	 * 함수명 : getKeyPass 설 명 : 개인키 암호 구하기
	 * 
	 * @param encFullPath
	 *            경로
	 * 
	 * @param encPw
	 *            Set Field Key[admin]
	 * 
	 **********************************************************************************/
	public String getKeyPass(String encFullPath, String encPw) throws Exception {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5", "Lordara");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("No such algorithm(MD5)");
		}

		byte[] in = encPw.getBytes();
		// digest(in) resets md, so the next updates compute MD5(out1 || pw) from a fresh state.
		byte[] out1 = md.digest(in);

		md.update(out1, 0, 16);
		md.update(in, 0, in.length);

		byte[] out2 = md.digest();

		// The 24-byte key is all 16 bytes of out1 followed by the first 8 bytes of out2.
		byte[] bKey = new byte[24];
		System.arraycopy(out1, 0, bKey, 0, 16);
		System.arraycopy(out2, 0, bKey, 16, 8);

		String rtv = "";

		DESedeKeySpec ks = new DESedeKeySpec(bKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "Lordara");
		SecretKey key = kf.generateSecret(ks);

		Cipher cp = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Lordara");
		cp.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes()));

		// The file holds Base64 text, decrypted with the fixed class IV.
		rtv = new String(cp.doFinal(Base64Util.decode(FileUtil.getFileByteArray(encFullPath))));

		return rtv;

	}

	public boolean returnResource(Object pObj) throws Exception {
		// Always returns true and ignores pObj.
		boolean result = true;
		return result;
	}

	/**
	 * 파라미터로 입력받은 공개키 (인증서)를 over write 처리 합니다.
	 * 
	 * @return boolean <br>
	 *         true : over write success <br>
	 *         false : over write fail
	 */
	public static boolean replacePGPubKey(String param, String inipayhome) throws Exception {
		boolean result = false;
		FileOutputStream fos = null;
		try {
			String path = new StringBuffer(String.valueOf(inipayhome)).append(File.separator).append("key")
					.append(File.separator).toString();
			// This overwrites <inipayhome>/key/pgcert.pem in place.
			fos = new FileOutputStream(new StringBuffer(path).append("pgcert.pem").toString());
			fos.write(param.getBytes());

			fos.flush();
			fos.close();

			result = true;
			// Clearing the cache makes the next static-mode constructor reload the file. Existing
			// instances keep their old key, and staticPGPubSN is replaced only on that reload.
			staticPGPubKey = null;
		} catch (Exception ex) {
			// A failure is only printed, and the method returns false.
			System.out.println(new StringBuffer("FAIL over write pg public key.").append(ex).toString());
		} finally {
			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (Exception ex_c) {
					fos = null;
				}
			}
		}
		return result;
	}
}
