/*
 * Checks IPIN2Client's request and response round trip against IdentityService. A request is
 * encrypted with a password, the service answers it, fnResponse decodes that reply and the person
 * fields are checked. Field initializers give each test its own client and request number.
 */
package Alvanix.Check;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.IdentityService;
import stubs.PGServer;

public class IPIN2ClientTest {
	static final String PASSWORD = "cp-secret";
	static final String PLAIN = "4:NAME6:한지민9:BIRTHDATE8:1999090910:GENDERCODE1:1";

	IPIN2Client client = new IPIN2Client();
	String requestNO = client.getRequestNO("SITE01");

	String serviceReply() throws Exception {
		// fnRequest must return 0 before getCipherData holds the request the service answers.
		assertEquals(0, client.fnRequest(requestNO, PASSWORD, "CP-REQ-42", PLAIN));
		return new IdentityService(PASSWORD).reply(client.getCipherData());
	}

	@Test
	public void roundTrip() throws Exception {
		String reply = serviceReply();

		assertEquals(0, client.fnResponse(requestNO, PASSWORD, reply, "CP-REQ-42"));
		assertEquals("CP-REQ-42", client.getCPRequestNO());
		assertEquals(PGServer.approvalNumber(requestNO), client.getVNumber());
		assertEquals("한지민", client.getName());
		assertEquals("19990909", client.getBirthDate());
		assertEquals("1", client.getGenderCode());
		assertEquals("127.0.0.1", client.getCipherIPAddress());
		assertEquals(12, client.getCipherDateTime().length());
	}

	@Test
	public void wrongPassword() throws Exception {
		// A reply opened with a different password gives -12.
		assertEquals(-12, client.fnResponse(requestNO, "other", serviceReply(), "CP-REQ-42"));
	}

	@Test
	public void mismatchedRequestNumberKeepsNoEarlierPerson() throws Exception {
		assertEquals(0, client.fnResponse(requestNO, PASSWORD, serviceReply(), "CP-REQ-42"));
		// A reply checked against another CP request number gives -13 and clears what the earlier
		// success left, so the getters return empty strings.
		assertEquals(-13, client.fnResponse(requestNO, PASSWORD, serviceReply(), "CP-REQ-43"));
		assertEquals("", client.getCPRequestNO());
		assertEquals("", client.getName2());
	}
}
