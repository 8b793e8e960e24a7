/*
 * Drives INIescrow against the loopback PGServer from PGTestBase, one escrow type per test. Each
 * test checks the result fields and the list of commands the server received, each written as a
 * code and the TID. escrow sets the common fields, confirm adds encrypted plugin data, and
 * assertApproved runs the call and compares pg.received with the expected commands in order.
 * Failure tests check result code 01, a bracketed TX error prefix and which commands, if any,
 * reached the server.
 */
package com.lorreno.inipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;

import com.lorreno.inipay.escrow.INIescrow;
import com.lorreno.util.CryptoUtil;

import stubs.PGServer;

public class INIescrowTest extends PGTestBase {

	INIescrow escrow(String escrowtype) {
		INIescrow escrow = new INIescrow();
		escrow.SetField("escrowtype", escrowtype);
		escrow.SetField("inipayhome", home.getAbsolutePath());
		escrow.SetField("mid", MID);
		escrow.SetField("admin", "1111");
		escrow.SetField("tid", TID);
		escrow.SetField("test", "true");
		escrow.SetField("testip", "127.0.0.1");
		escrow.SetField("testport", String.valueOf(pg.getPort()));
		return escrow;
	}

	/** The buyer's confirm, forwarded as the plugin made it: encrypted for the PG. */
	INIescrow confirm() throws Exception {
		INIescrow escrow = escrow("confirm");
		// The encryption uses the keys in the temporary home; element 0 goes in as encrypted and
		// element 1 as sessionkey.
		String[] plugin = new CryptoUtil(home.getAbsolutePath(), MID, "1111", false).encrypt("<Confirm>1</Confirm>");
		escrow.SetField("encrypted", plugin[0]);
		escrow.SetField("sessionkey", plugin[1]);
		return escrow;
	}

	void assertApproved(INIescrow escrow, String... commands) {
		escrow.startAction();
		// ResultMsg is the assertion text, so a failed check shows the server's message.
		assertEquals(escrow.GetResult("ResultMsg"), "00", escrow.GetResult("ResultCode"));
		assertEquals(TID, escrow.GetResult("TID"));
		assertEquals(PGServer.approvalNumber(TID), escrow.GetResult("ApplNum"));
		assertEquals(Arrays.asList(commands), pg.received);
	}

	@Test
	public void delivery() {
		INIescrow escrow = escrow("dlv");
		escrow.SetField("oid", "ORDER-1");
		escrow.SetField("price", "15000");
		escrow.SetField("dlv_invoice", "123456789");
		escrow.SetField("dlv_name", "Lee");
		assertApproved(escrow, "3020 " + TID);
		assertEquals("15000", escrow.GetResult("TotPrice"));
	}

	@Test
	public void deliveryStatus() {
		assertApproved(escrow("dlvs"), "3010 " + TID);
	}

	@Test
	public void confirmForwardsThePluginData() throws Exception {
		assertApproved(confirm(), "3030 " + TID);
	}

	/**
	 * With no confirm type set, formpay_confirm still sends 3030, the same command as the plugin
	 * confirm.
	 */
	@Test
	public void formpayConfirmWithoutConfirmTypeConfirms() {
		INIescrow escrow = escrow("formpay_confirm");
		escrow.SetField("confirm_name", "Kim");
		assertApproved(escrow, "3030 " + TID);
	}

	@Test
	public void denyConfirm() {
		INIescrow escrow = escrow("dcnf");
		escrow.SetField("dcnf_name", "Kim");
		assertApproved(escrow, "3080 " + TID);
	}

	@Test
	public void requiredFieldLeftEmpty() {
		INIescrow escrow = escrow("dlvs");
		// An empty tid is refused locally with TX9204, so the server's list stays empty.
		escrow.SetField("tid", "");
		escrow.startAction();
		assertEquals("01", escrow.GetResult("ResultCode"));
		assertTrue(escrow.GetResult("ResultMsg"), escrow.GetResult("ResultMsg").startsWith("[TX9204|"));
		assertTrue(pg.received.isEmpty());
	}

	@Test
	public void replyWithBadSignatureSendsTheNetCancel() throws Exception {
		INIescrow escrow = confirm();
		// Overwriting pgcert.pem with the merchant's own certificate makes the reply's signature
		// fail to verify, which gives TX9121 and a 3530 command sent after the 3030.
		Files.copy(new File(home, "key/" + MID + "/mcert.pem").toPath(), new File(home, "key/pgcert.pem").toPath(), StandardCopyOption.REPLACE_EXISTING);
		escrow.startAction();
		assertEquals("01", escrow.GetResult("ResultCode"));
		assertTrue(escrow.GetResult("ResultMsg"), escrow.GetResult("ResultMsg").startsWith("[TX9121|"));
		assertEquals(Arrays.asList("3030 " + TID, "3530 " + TID), pg.received);
	}
}
