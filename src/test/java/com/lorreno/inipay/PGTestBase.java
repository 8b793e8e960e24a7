/*
 * Gives each test a fresh temporary inipayhome and a PGServer on a loopback port; setUp starts
 * them before each test and tearDown closes the server after it. merchant fills the fields every
 * request needs to reach that server in test mode, and payment adds the order and buyer fields of
 * a card payment on top. assertApproved and assertRefused check the results after startAction.
 */
package com.lorreno.inipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import stubs.PGServer;

/** A temporary inipayhome and a PG stand-in on a free loopback port for each test. */
public abstract class PGTestBase {
	static final String MID = "INIpayTest";
	static final String TID = "INIjspCARDINIpayTest20261212140000000123";

	File home;
	PGServer pg;

	@Before
	public void setUp() throws Exception {
		home = PGServer.tempInipayhome();
		pg = PGServer.startLocal(home);
	}

	@After
	public void tearDown() throws Exception {
		// Each test starts its own server, so each one is closed after its test.
		pg.close();
	}

	INIpay50 merchant(String type) {
		INIpay50 inipay = new INIpay50();
		inipay.SetField("type", type);
		inipay.SetField("inipayhome", home.getAbsolutePath());
		inipay.SetField("mid", MID);
		inipay.SetField("admin", "1111");
		inipay.SetField("test", "true");
		inipay.SetField("testip", "127.0.0.1");
		inipay.SetField("testport", String.valueOf(pg.getPort()));
		return inipay;
	}

	INIpay50 payment(String type) {
		INIpay50 inipay = merchant(type);
		inipay.SetField("paymethod", "Card");
		inipay.SetField("price", "15000");
		inipay.SetField("currency", "WON");
		inipay.SetField("goodname", "Book");
		inipay.SetField("buyername", "Kim");
		inipay.SetField("buyertel", "010-1234-5678");
		inipay.SetField("buyeremail", "kim@example.com");
		inipay.SetField("url", "http://shop.example");
		return inipay;
	}

	static void assertApproved(INIpay50 inipay) {
		// ResultMsg is the assertion text, so a failure shows the reason given.
		assertEquals(inipay.GetResult("ResultMsg"), "00", inipay.GetResult("ResultCode"));
		assertEquals(inipay.GetResult("tid"), inipay.GetResult("TID"));
		// ApplNum must equal what PGServer.approvalNumber computes from the tid, which ties the
		// reply to this transaction.
		assertEquals(PGServer.approvalNumber(inipay.GetResult("tid")), inipay.GetResult("ApplNum"));
	}

	/** The call fails with the given error code before anything reaches the PG. */
	void assertRefused(INIpay50 inipay, String errorCode) {
		inipay.startAction();
		assertEquals("01", inipay.GetResult("ResultCode"));
		assertTrue(inipay.GetResult("ResultMsg"), inipay.GetResult("ResultMsg").startsWith("[" + errorCode + "|"));
		assertTrue(pg.received.isEmpty());
	}
}
