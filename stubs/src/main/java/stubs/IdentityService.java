/*
 * Stand-in for the identity-check service that IPIN2Client talks to, which can't be had here. It
 * takes the Base64 packet IPIN2Client.fnRequest made, decrypts it the way the request was made
 * (the secret key under SHA-256 of the password, the data under that secret), and answers a reply
 * packet laid out as fnDecode reads it (the secret key under SHA-256 of SHA-256 of the password).
 * The reply's plain text is the date, this host's address and the tags RESULT_CODE (0, or 9 when the
 * request does not check out), CPREQUESTNO (the caller's CP request key), VNUMBER (made from the
 * request number), followed by the request's plain data, whose tags ("<len>:<name><len>:<value>")
 * are passed on as they came.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IdentityService {
	static final String CHARSET = "EUC-KR";

	private final String password;

	public IdentityService(String password) {
		this.password = password;
	}

	public String reply(String requestPacket) throws Exception {
		byte[] packet = Base64.getDecoder().decode(requestPacket);
		int len = packet[2];
		String requestNO = new String(packet, 3, len);
		int pos = 3 + len;
		byte[] dataHash = Arrays.copyOfRange(packet, pos, pos + 32);
		byte[] passwordHash = Arrays.copyOfRange(packet, pos + 32, pos + 64);
		byte[] secret = aes(Cipher.DECRYPT_MODE, sha256(password.getBytes()), Arrays.copyOfRange(packet, pos + 64, pos + 112));
		byte[] data = aes(Cipher.DECRYPT_MODE, secret, Arrays.copyOfRange(packet, pos + 112, packet.length));

		String tags = tag("RESULT_CODE", "9");
		if (Arrays.equals(passwordHash, sha256((requestNO + password).getBytes())) && Arrays.equals(dataHash, sha256(data))) {
			// date ^ address ^ CP request key ^ plain data
			String[] parts = new String(data, CHARSET).split("\\^", 4);
			tags = tag("RESULT_CODE", "0") + tag("CPREQUESTNO", parts[2]) + tag("VNUMBER", PGServer.approvalNumber(requestNO)) + parts[3];
		}
		return packet(requestNO, tags);
	}

	private String packet(String requestNO, String tags) throws Exception {
		String address = String.format("%-15.15s", "127.0.0.1");
		byte[] plain = (new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + "^" + address + "^" + tags).getBytes(CHARSET);
		byte[] secret = new byte[32];
		new SecureRandom().nextBytes(secret);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 2, 1, (byte) requestNO.length() });
		out.write(requestNO.getBytes());
		out.write(sha256(plain));
		out.write(sha256((requestNO + password).getBytes()));
		out.write(aes(Cipher.ENCRYPT_MODE, sha256(sha256(password.getBytes())), secret));
		out.write(aes(Cipher.ENCRYPT_MODE, secret, plain));
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** A tag as IPIN2Client reads it: name length, ':', name, value length (EUC-KR bytes), ':', value. */
	static String tag(String name, String value) throws Exception {
		return name.length() + ":" + name + value.getBytes(CHARSET).length + ":" + value;
	}

	/** AES-128/CBC with the first 16 bytes of keyIv as key and the next 16 as IV. */
	private static byte[] aes(int mode, byte[] keyIv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyIv, 0, 16, "AES"), new IvParameterSpec(keyIv, 16, 16));
		return cipher.doFinal(data);
	}

	private static byte[] sha256(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}
}
