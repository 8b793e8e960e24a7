package com.lorreno.inipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

import stubs.PGServer;

/** INIpay41 against the javaexec stand-in in a temporary inipayhome. */
public class INIpay41Test {
	static final String TID = "INIpayCARDINIpayTest20261212140000000123";

	File home;

	@Before
	public void setUp() throws Exception {
		home = PGServer.tempInipayhome();
	}

	INIpay41 inipay(String type) {
		INIpay41 inipay = new INIpay41();
		inipay.setType(type);
		inipay.setInipayHome(home.getAbsolutePath());
		inipay.setMid("INIpayTest");
		inipay.setKeyPw("1111");
		return inipay;
	}

	@Test
	public void paymentsGetANewTid() {
		for (String type : new String[] { "securepay", "formpay", "repay", "ocbquery", "auth", "auth_bill", "formauth", "reqrealbill", "receipt" }) {
			INIpay41 inipay = inipay(type);
			String price = type.equals("receipt") ? "27500" : "15000";
			if (type.equals("receipt"))
				inipay.setPrice1(price);
			else
				inipay.setPrice(price);
			inipay.setPayMethod("Card");
			inipay.setOid("ORDER-" + type);
			inipay.startAction();
			assertEquals(type + " " + inipay.getResultMsg(), "00", inipay.getResultCode());
			assertEquals(40, inipay.getTid().length());
			assertTrue(inipay.getTid(), inipay.getTid().contains("INIpayTest"));
			assertTrue(inipay.getAuthCode().matches("[0-9]{8}"));
			assertEquals(type, type.matches("securepay|formpay|repay|reqrealbill|receipt") ? price : "", inipay.getresultprice());
			assertEquals(type, type.matches("securepay|formpay") ? "ORDER-" + type : "", inipay.getmoid());
		}
	}

	@Test
	public void cancelsKeepTheTid() {
		for (String type : new String[] { "cancel", "confirm", "capture" }) {
			INIpay41 inipay = inipay(type);
			inipay.setTid(TID);
			inipay.startAction();
			assertEquals(type, "00", inipay.getResultCode());
			assertEquals(TID, inipay.getTid());
			assertEquals(8, inipay.getPgCancelDate().length());
		}
	}

	@Test
	public void escrow() {
		for (String escrowType : new String[] { "dr", "du", "dd", "rr", "ru" }) {
			INIpay41 inipay = inipay("escrow");
			inipay.setEscrowType(escrowType);
			inipay.setsendMsg("invoice=123");
			inipay.startAction();
			assertEquals(escrowType, "00", inipay.getResultCode());
			assertEquals(escrowType, inipay.getResultString("EscrowType"));
		}
	}

	@Test
	public void checkData() {
		INIpay41 inipay = inipay("securepay");
		Hashtable<String, String> fields = new Hashtable<String, String>();
		fields.put("mid", "INIpayTest");
		fields.put("price", "15000");
		fields.put("goodname", "Book\u000bSet");
		String[] result = inipay.checkData(fields);
		String encfield = new String(java.util.Base64.getMimeDecoder().decode(result[0]));
		assertTrue(encfield, encfield.contains("price=15000"));
		assertTrue(encfield, encfield.contains("goodname=BookSet"));
		assertTrue(result[0].contains("\r\n"));
		assertTrue(result[1].matches("[0-9]{8}"));
	}

	@Test
	public void unknownTypeRunsNoExecutable() {
		INIpay41 inipay = inipay("refund");
		inipay.startAction();
		assertEquals("01", inipay.getResultCode());
		assertEquals("처리할 수 없는 거래유형입니다 : refund", inipay.getResultMsg());
	}

	@Test
	public void missingExecutable() {
		INIpay41 inipay = inipay("cancel");
		inipay.setInipayHome(new File(home, "nowhere").getAbsolutePath());
		inipay.startAction();
		assertEquals("01", inipay.getResultCode());
		assertTrue(inipay.getResultMsg(), inipay.getResultMsg().startsWith("[9199] INVOKE ERR"));
	}

	@Test
	public void executableThatPrintsNothing() throws Exception {
		File capture = new File(home, "javaexec/INIcapture.javaexec");
		Files.delete(capture.toPath());
		Files.write(capture.toPath(), "#!/bin/sh\nexit 0\n".getBytes());
		capture.setExecutable(true);
		INIpay41 inipay = inipay("capture");
		inipay.setTid(TID);
		inipay.startAction();
		assertEquals("", inipay.getResultCode());
		assertEquals("", inipay.getTid());
	}
}
