/*
 * Stand-in for the HTTP servers the library posts to, which can't be had here: the mobile approval
 * server (INIpayMobile, at any path but /relay/) and the ARS relay (INIars, INIHPPars, at
 * /relay/ARSCardrelay.jsp, /relay/ARSCardCancel.jsp and /relay/ARSHpprelay.jsp). It listens on a
 * loopback port and answers "k=v&k=v" replies built from what was posted:
 * - mobile: P_MID, P_TID and P_NEXT_TID are required; the reply holds P_STATUS, P_RMESG1, P_TID
 *   (the next tid), P_MID and an approval number made from P_TID.
 * - ARS: MsgEncrypt is the body RC4-encrypted with the Base64 key this stand-in is started with; a
 *   payment needs price and oid in it, a cancel needs tid. The reply holds ResultCode, ResultMsg,
 *   tid and, for a payment, oid, price and an approval number made from the tid. A body that can't
 *   be decrypted, or lacks a required value, gets ResultCode 01.
 *
 * Run: java stubs.HttpStandIn <port> <Base64 RC4 key>
 */
package stubs;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpStandIn {
	static final String CHARSET = "EUC-KR";

	private final HttpServer server;
	private final byte[] rc4Key;

	public HttpStandIn(int port, String rc4KeyBase64) throws Exception {
		this.rc4Key = Base64.getDecoder().decode(rc4KeyBase64);
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String reply;
		try {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), CHARSET), true);
			String path = exchange.getRequestURI().getPath();
			reply = path.startsWith("/relay/") ? ars(path, form) : mobile(form);
		} catch (Exception e) {
			reply = "ResultCode=01&ResultMsg=" + e;
		}
		byte[] body = reply.getBytes(CHARSET);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String mobile(Map<String, String> form) {
		for (String name : new String[] { "P_MID", "P_TID", "P_NEXT_TID" }) {
			if (form.getOrDefault(name, "").isEmpty())
				return "P_STATUS=01&P_RMESG1=missing " + name;
		}
		return "P_STATUS=00&P_RMESG1=approved&P_TID=" + form.get("P_NEXT_TID") + "&P_MID=" + form.get("P_MID")
				+ "&P_AUTH_NO=" + PGServer.approvalNumber(form.get("P_TID"));
	}

	private String ars(String path, Map<String, String> form) throws Exception {
		Cipher rc4 = Cipher.getInstance("RC4");
		rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rc4Key, "RC4"));
		byte[] plain = rc4.doFinal(Base64.getDecoder().decode(form.getOrDefault("MsgEncrypt", "")));
		Map<String, String> body = parse(new String(plain, CHARSET), false);
		boolean cancel = path.endsWith("Cancel.jsp");
		for (String name : cancel ? new String[] { "tid" } : new String[] { "price", "oid" }) {
			if (body.getOrDefault(name, "").isEmpty())
				return "ResultCode=01&ResultMsg=missing " + name;
		}
		if (cancel)
			return "ResultCode=00&ResultMsg=cancelled&tid=" + body.get("tid");
		String tid = form.get("MsgReqTID");
		return "ResultCode=00&ResultMsg=approved&tid=" + tid + "&oid=" + body.get("oid") + "&price=" + body.get("price")
				+ "&applnum=" + PGServer.approvalNumber(tid);
	}

	private static Map<String, String> parse(String text, boolean urlEncoded) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(pair.substring(eq + 1), CHARSET) : pair.substring(eq + 1));
		}
		return values;
	}

	public static void main(String[] args) throws Exception {
		HttpStandIn stub = new HttpStandIn(Integer.parseInt(args[0]), args[1]);
		System.out.println("HTTP stand-in at " + stub.url());
	}
}
