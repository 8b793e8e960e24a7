/*
 * Stand-in for the payment gateway (PG) server, which can't be had here. It listens on a loopback
 * port and speaks the library's socket protocol: a 150-character header (body and tail lengths,
 * flags, serial numbers, command at [76,80), mid at [80,90), price at [90,110), tid at [110,150)),
 * an XML body and a tail holding the Base64 SHA1withRSA signature of the body.
 *
 * For each request it checks the signature with the merchant's key/<mid>/mcert.pem, decrypts any
 * SessionKey/Encrypted block with the PG's private key, and answers one frame: a body with
 * ResultCode, ResultMsg and a SessionKey/Encrypted block made for the merchant, holding values taken
 * from the request (tid, mid, price, an approval number made from the tid, date and time), signed
 * with the PG's key. A request that fails the check gets a failure code. The header-only ack frame
 * (command 0800) is answered with a header-only 0810 frame. Reply commands are the request's plus
 * 10, or plus 1 for the escrow commands (3xxx). A request whose MReserved1 is
 * "reaction=623" is first answered 400623, which asks the library to send it once more to the other
 * host, and approved when it comes again. One whose MReserved1 is "pgcert=renew" also gets the PG's
 * certificate (key/pgcert.pem as it was at start) in PGcertKey.
 *
 * Run: java stubs.PGServer <port> <pg private key (PKCS#8 PEM)> <key folder with <mid>/mcert.pem>
 */
package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PGServer implements Runnable {
	static final String CHARSET = "KSC5601";

	private final ServerSocket server;
	private final PrivateKey pgKey;
	private final File keyDir;
	private final String pgCert;
	private final Set<String> reacted = Collections.synchronizedSet(new HashSet<String>());

	/** "command tid" of every frame received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public PGServer(int port, File pgKeyFile, File keyDir) throws Exception {
		String pem = new String(Files.readAllBytes(pgKeyFile.toPath()), "US-ASCII");
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		this.pgKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		this.keyDir = keyDir;
		this.pgCert = new String(Files.readAllBytes(new File(keyDir, "pgcert.pem").toPath()), "US-ASCII");
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public PGServer start() {
		Thread t = new Thread(this, "pg-stand-in");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void close() throws Exception {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "pg-stand-in-conn");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[150];
				try {
					in.readFully(head);
				} catch (EOFException e) {
					return;
				}
				String header = new String(head, CHARSET);
				int bodyLen = Integer.parseInt(header.substring(0, 5));
				int tailLen = Integer.parseInt(header.substring(5, 10));
				byte[] rest = new byte[bodyLen + tailLen];
				in.readFully(rest);
				String body = new String(rest, 0, bodyLen, CHARSET);
				String tail = new String(rest, bodyLen, tailLen, CHARSET);
				String cmd = header.substring(76, 80);
				received.add(cmd + " " + header.substring(110).trim());
				if ("0800".equals(cmd)) {
					out.write(frame(header, "0810", "", ""));
				} else {
					out.write(reply(header, cmd, body, tail));
				}
				out.flush();
			}
		} catch (Exception e) {
			// connection ends
		}
	}

	private byte[] reply(String header, String cmd, String body, String tail) throws Exception {
		String mid = header.substring(80, 90).trim();
		String price = header.substring(90, 110).trim();
		String tid = header.substring(110).trim();
		Map<String, String> request = new LinkedHashMap<String, String>();
		String code = "000000", msg = "approved";
		PublicKey merchantKey = null;
		try {
			merchantKey = certificateKey(new File(keyDir, mid + "/mcert.pem"));
			Signature sign = Signature.getInstance("SHA1withRSA");
			sign.initVerify(merchantKey);
			sign.update(body.getBytes());
			if (!sign.verify(Base64.getMimeDecoder().decode(tail.trim()))) {
				throw new Exception("signature");
			}
			Document doc = parse(body);
			leaves(doc, request);
			if (request.containsKey("SessionKey") && request.containsKey("Encrypted")) {
				leaves(parse(decrypt(request.get("SessionKey"), request.get("Encrypted"))), request);
			}
			if ("reaction=623".equals(request.get("MReserved1")) && reacted.add(tid)) {
				code = "400623";
				msg = "try the other host";
			}
		} catch (Exception e) {
			code = "500001";
			msg = "request check failed: " + e.getMessage();
		}

		StringBuilder xml = new StringBuilder("<INIpay>");
		xml.append(element("ResultCode", code)).append(element("ResultMsg", msg));
		if ("pgcert=renew".equals(request.get("MReserved1"))) {
			xml.append(element("PGcertKey", pgCert));
		}
		if (code.endsWith("0000")) {
			Date now = new Date();
			StringBuilder inner = new StringBuilder("<INIpay>");
			inner.append(element("TID", tid)).append(element("MID", mid)).append(element("TotPrice", price));
			inner.append(element("ApplNum", approvalNumber(tid)));
			inner.append(element("ApplDate", new SimpleDateFormat("yyyyMMdd").format(now)));
			inner.append(element("ApplTime", new SimpleDateFormat("HHmmss").format(now)));
			inner.append("</INIpay>");
			String[] enc = encrypt(inner.toString(), merchantKey);
			xml.append(element("SessionKey", enc[1])).append(element("Encrypted", enc[0]));
		}
		xml.append("</INIpay>");

		Signature sign = Signature.getInstance("SHA1withRSA");
		sign.initSign(pgKey);
		sign.update(xml.toString().getBytes());
		String signTail = Base64.getEncoder().encodeToString(sign.sign()) + "\r\n";
		String respCmd = String.format("%04d", Integer.parseInt(cmd) + (cmd.startsWith("3") ? 1 : 10));
		return frame(header, respCmd, xml.toString(), signTail);
	}

	/** The approval number the stand-ins give a transaction: eight digits made from its tid. */
	public static String approvalNumber(String tid) {
		return String.format("%08d", Math.abs(tid.hashCode()) % 100000000);
	}

	private static byte[] frame(String header, String cmd, String body, String tail) throws Exception {
		String head = String.format("%05d%05d", body.length(), tail.length()) + header.substring(10, 76) + cmd
				+ header.substring(80);
		return (head + body + tail).getBytes(CHARSET);
	}

	private static String element(String name, String value) {
		String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	static PublicKey certificateKey(File cert) throws Exception {
		try (InputStream in = new FileInputStream(cert)) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
	}

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** Adds the text of every leaf element, URL-decoded where it is marked urlencode="1". */
	static void leaves(Document doc, Map<String, String> values) throws Exception {
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.getElementsByTagName("*").getLength() == 0) {
				String text = e.getTextContent();
				values.put(e.getTagName(), "1".equals(e.getAttribute("urlencode")) ? URLDecoder.decode(text, "EUC-KR") : text);
			}
		}
	}

	/** The 3DES key wrapped with the PG's RSA key, followed by the 8-byte IV; DESede/CBC data. */
	private String decrypt(String sessionKey, String encrypted) throws Exception {
		byte[] keyIv = Base64.getMimeDecoder().decode(sessionKey);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pgKey);
		byte[] key = rsa.doFinal(keyIv, 0, keyIv.length - 8);
		Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(keyIv, keyIv.length - 8, 8));
		return new String(des.doFinal(Base64.getMimeDecoder().decode(encrypted)));
	}

	/** Returns { Encrypted, SessionKey } made for the holder of the given public key. */
	static String[] encrypt(String plain, PublicKey key) throws Exception {
		SecureRandom random = new SecureRandom();
		byte[] desKey = new byte[24];
		byte[] iv = new byte[8];
		random.nextBytes(desKey);
		random.nextBytes(iv);
		Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey, "DESede"), new IvParameterSpec(iv));
		byte[] data = des.doFinal(plain.getBytes());
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, key);
		byte[] wrapped = rsa.doFinal(desKey);
		byte[] keyIv = new byte[wrapped.length + 8];
		System.arraycopy(wrapped, 0, keyIv, 0, wrapped.length);
		System.arraycopy(iv, 0, keyIv, wrapped.length, 8);
		Base64.Encoder b64 = Base64.getEncoder();
		return new String[] { b64.encodeToString(data), b64.encodeToString(keyIv) };
	}

	/** A copy of stubs/inipayhome in a new temporary folder, with its log folder. */
	public static File tempInipayhome() throws Exception {
		final Path source = Paths.get("stubs/inipayhome");
		final Path home = Files.createTempDirectory("inipayhome");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = home.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		Files.createDirectories(home.resolve("log"));
		return home.toFile();
	}

	/** A stand-in on a free loopback port, with stubs/pg's key and the merchants of inipayhome. */
	public static PGServer startLocal(File inipayhome) throws Exception {
		return new PGServer(0, new File("stubs/pg/pgpriv.pem"), new File(inipayhome, "key")).start();
	}

	public static void main(String[] args) throws Exception {
		PGServer pg = new PGServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("PG stand-in listening on 127.0.0.1:" + pg.getPort());
		pg.run();
	}
}
