/*
 * Exercises INIpayMobile, INIars and INIHPPars over HTTP against the local HttpStandIn server.
 * setUp makes a temporary inipayhome and creates the server with port argument 0 and KEY; tearDown
 * closes it. mobile and ars fill the fields each client needs to reach that server. Tests check
 * status and result codes, returned tids and approval numbers, and that an empty inipayhome gives
 * the failure result for each client.
 */
package com.lorreno.inipay.ars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lorreno.inipay.ars.util.etc.INIDefine;
import com.lorreno.inipay.mobile.INIpayMobile;

import stubs.HttpStandIn;
import stubs.PGServer;

/** INIpayMobile, INIars and INIHPPars against the HTTP stand-in. */
public class HttpJobsTest {
	/**
	 * Given both to HttpStandIn and to the ARS clients' key field, so both sides use one value.
	 */
	static final String KEY = "dGVzdC1hcnMtcmM0LWtleQ==";
	static final String AUTH_TID = "INIMX_CARDINIpayTest20261212140000000123";

	File home;
	HttpStandIn http;

	@Before
	public void setUp() throws Exception {
		home = PGServer.tempInipayhome();
		http = new HttpStandIn(0, KEY);
	}

	@After
	public void tearDown() {
		http.close();
	}

	INIpayMobile mobile() {
		INIpayMobile mobile = new INIpayMobile();
		mobile.SetField("type", "mobilepay");
		mobile.SetField("inipayhome", home.getAbsolutePath());
		mobile.SetField("P_MID", "INIpayTest");
		mobile.SetField("P_TID", AUTH_TID);
		mobile.SetField("P_TYPE", "CARD");
		// P_REQ_URL is a full request URL built on the server's base url.
		mobile.SetField("P_REQ_URL", http.url() + "/smart/payReq.ini");
		return mobile;
	}

	INIars ars(String type) {
		INIars ars = new INIars();
		ars.setField("type", type);
		ars.setField("inipayhome", home.getAbsolutePath());
		ars.setField("mid", "INIpayTest");
		ars.setField("key", KEY);
		ars.setField("test", "true");
		// With test set to true, testurl points the ARS call at the local server.
		ars.setField("testurl", http.url());
		return ars;
	}

	@Test
	public void mobilepay() {
		INIpayMobile mobile = mobile();
		mobile.startAction();
		assertEquals(mobile.GetResult("P_RMESG1"), "00", mobile.GetResult("P_STATUS"));
		// The returned tid keeps the INIMX_CARD prefix and merchant id and is echoed as P_TID.
		assertTrue(mobile.GetResult("tid").startsWith("INIMX_CARDINIpayTest"));
		assertEquals(mobile.GetResult("tid"), mobile.GetResult("P_TID"));
		// Compared with the approval number of AUTH_TID, the TID sent in the request.
		assertEquals(PGServer.approvalNumber(AUTH_TID), mobile.GetResult("P_AUTH_NO"));
	}

	@Test
	public void mobilepayWithoutTid() {
		INIpayMobile mobile = mobile();
		// An empty P_TID gives P_STATUS 01.
		mobile.SetField("P_TID", "");
		mobile.startAction();
		assertEquals("01", mobile.GetResult("P_STATUS"));
	}

	@Test
	public void mobilepayWithoutInipayhomeGivesTheFailureResult() {
		INIpayMobile mobile = mobile();
		mobile.SetField("inipayhome", "");
		mobile.startAction();
		assertEquals("01", mobile.GetResult("P_STATUS"));
		// The failure text starts with the bracketed TX9001 code, as for the other clients.
		assertTrue(mobile.GetResult("P_RMESG1"), mobile.GetResult("P_RMESG1").startsWith("[TX9001|"));
	}

	@Test
	public void arscard() {
		INIars ars = ars("arscard");
		ars.setField("oid", "ORDER-1");
		ars.setField("price", "15000");
		ars.setField("goodsname", "Book");
		ars.setField("buyername", "Kim");
		ars.setField("buyerhpp", "010-1234-5678");
		ars.setField("arstel", "02-123-4567");
		ars.setField("reqtype", "ARS");
		ars.setField("mername", "Shop");
		ars.startAction();
		assertEquals(ars.getResult("ResultMsg"), "00", ars.getResult("ResultCode"));
		// arscard gets a tid with the INIjspARSC prefix and merchant id, and applnum must match
		// approvalNumber of that tid.
		assertTrue(ars.getResult("tid").startsWith("INIjspARSCINIpayTest"));
		assertEquals("ORDER-1", ars.getResult("oid"));
		assertEquals(PGServer.approvalNumber(ars.getResult("tid")), ars.getResult("applnum"));
	}

	@Test
	public void arsCancel() {
		INIars ars = ars("cancel");
		ars.setField("tid", "INIjspARSCINIpayTest20261212140000000123");
		ars.startAction();
		assertEquals(ars.getResult("ResultMsg"), "00", ars.getResult("ResultCode"));
		assertEquals("INIjspARSCINIpayTest20261212140000000123", ars.getResult("tid"));
	}

	@Test
	public void arsWithoutInipayhomeGivesTheFailureResult() {
		INIars ars = ars("cancel");
		ars.setField("inipayhome", "");
		ars.startAction();
		// INIars reports the TX code on its own in TXResultCode next to ResultCode.
		assertEquals("TX9001", ars.getResult("TXResultCode"));
		assertEquals("01", ars.getResult("ResultCode"));
		INIHPPars hpp = new INIHPPars();
		hpp.setField("inipayhome", "");
		// An INIHPPars whose only field is an empty inipayhome still returns 01.
		hpp.startAction();
		assertEquals("01", hpp.getResult("ResultCode"));
	}

	@Test
	public void hppars() {
		INIHPPars hpp = new INIHPPars();
		hpp.setField("inipayhome", home.getAbsolutePath());
		hpp.setField("mid", "INIpayTest");
		hpp.setField("key", KEY);
		hpp.setField("test", "true");
		hpp.setField("testurl", http.url());
		hpp.setField("oid", "ORDER-2");
		hpp.setField("price", "3000");
		hpp.setField("goodsname", "Song");
		hpp.setField("buyername", "Kim");
		hpp.setField("buyerhpp", "010-1234-5678");
		hpp.setField("arstel", "02-123-4567");
		hpp.setField("reqtype", "SMS");
		hpp.setField("mername", "Shop");
		hpp.startAction();
		assertEquals(hpp.getResult("ResultMsg"), "00", hpp.getResult("ResultCode"));
		// The price comes back as it was sent.
		assertEquals("3000", hpp.getResult("price"));
		assertEquals(PGServer.approvalNumber(hpp.getResult("tid")), hpp.getResult("applnum"));
		// The version is the HPP constant from the ARS INIDefine imported here.
		assertEquals(INIDefine.TX_VERSION_HPP, hpp.getResult("tx_version"));
	}
}
