/*
 * Runs INIpay50 request types against the loopback server from PGTestBase: chkfake, securepay,
 * formpay with the default and the execure crypto, and cancel. It also checks refusals made before
 * any connection, MakeIMStr, and that an ErrorUtil message built on another thread leaves the
 * plain message unchanged. Approvals are checked with assertApproved and the exact command list in
 * pg.received; refusals with assertRefused, which also requires that nothing reached the server.
 */
package com.lorreno.inipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lorreno.inipay.ars.util.ExecureCryptUtil;
import com.lorreno.util.CryptoUtil;
import com.lorreno.util.etc.INIDefine;

public class INIpay50Test extends PGTestBase {

	INIpay50 formpay() {
		INIpay50 inipay = payment("formpay");
		inipay.SetField("cardnumber", "9410000000000000");
		inipay.SetField("cardexpy", "30");
		inipay.SetField("cardexpm", "12");
		inipay.SetField("cardquota", "00");
		return inipay;
	}

	/** Made as the payment plugin makes them: encrypted for the PG with its public key. */
	INIpay50 securepay() throws Exception {
		INIpay50 inipay = payment("securepay");
		// The payment data is encrypted as the plugin would do it, so securepay forwards only
		// encrypted and sessionkey.
		String[] plugin = new CryptoUtil(home.getAbsolutePath(), MID, "1111", false).encrypt("<CardNum>9410000000000000</CardNum>");
		inipay.SetField("encrypted", plugin[0]);
		inipay.SetField("sessionkey", plugin[1]);
		return inipay;
	}

	@Test
	public void chkfakeSignsTheListedFieldsLocally() throws Exception {
		INIpay50 inipay = merchant("chkfake");
		inipay.SetField("price", "15000");
		inipay.SetField("goodname", "Book");
		// parameters is a String array naming the fields to sign, in order.
		inipay.SetField("parameters", new String[] { "price", "goodname" });
		inipay.startAction();

		assertEquals("00", inipay.GetResult("ResultCode"));
		assertEquals(10, inipay.GetResult("rn").length());
		// src must be the plain Base64 of the name=value pairs joined with & in the listed order;
		// enc varies, so only its alphabet is checked.
		String src = new String(java.util.Base64.getEncoder().encode("price=15000&goodname=Book".getBytes()));
		assertTrue(inipay.GetResult("encfield"), inipay.GetResult("encfield").matches("enc=[A-Za-z0-9+/=]+&src=" + java.util.regex.Pattern.quote(src)));
		assertTrue(inipay.GetResult("certid").endsWith("2001"));
		assertTrue(pg.received.isEmpty());
	}

	@Test
	public void securepayForwardsThePluginDataAndAcks() throws Exception {
		INIpay50 inipay = securepay();
		inipay.startAction();

		assertApproved(inipay);
		assertEquals("15000", inipay.GetResult("TotPrice"));
		assertEquals(40, inipay.GetResult("tid").length());
		// A securepay sends exactly two commands, in this order, both carrying the tid returned in
		// the result.
		assertEquals(java.util.Arrays.asList("0200 " + inipay.GetResult("tid"), "0800 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void formpayIsApproved() throws Exception {
		INIpay50 inipay = formpay();
		inipay.startAction();

		assertApproved(inipay);
		assertEquals("15000", inipay.GetResult("TotPrice"));
		assertEquals(MID, inipay.GetResult("MID"));
	}

	@Test
	public void formpayWithTheExecureCrypto() throws Exception {
		INIpay50 inipay = formpay();
		inipay.SetField("crypto", "execure");
		inipay.startAction();

		assertApproved(inipay);
	}

	@Test
	public void cancelIsApproved() throws Exception {
		INIpay50 inipay = merchant("cancel");
		inipay.SetField("tid", TID);
		inipay.SetField("cancelmsg", "out of stock");
		inipay.startAction();

		assertApproved(inipay);
		assertEquals(java.util.Arrays.asList("0420 " + TID), pg.received);
	}

	@Test
	public void makeIMStrEncryptsOnlyForJ() throws Exception {
		INIpay50 inipay = new INIpay50();
		// The flag is accepted with its spaces around it and encrypts with RC4 under
		// INIDefine.IMJK and IMJV; "N" returns the input unchanged.
		String secret = inipay.MakeIMStr("8801011234567", " j ");

		assertNotEquals("8801011234567", secret);
		assertEquals("8801011234567", new ExecureCryptUtil().decrypt_RC4(secret, INIDefine.IMJK, INIDefine.IMJV));
		assertEquals("8801011234567", inipay.MakeIMStr("8801011234567", "N"));
	}

	@Test
	public void requiredFieldLeftEmpty() throws Exception {
		assertRefused(merchant("cancel"), "TX9204");
	}

	@Test
	public void noInipayhomeGivesTheFailureResult() throws Exception {
		INIpay50 inipay = merchant("cancel");
		inipay.SetField("tid", TID);
		// An empty inipayhome is refused with TX9001 before any connection.
		inipay.SetField("inipayhome", "");
		assertRefused(inipay, "TX9001");
	}

	@Test
	public void replyWithBadSignatureSendsTheNetCancel() throws Exception {
		INIpay50 inipay = securepay();
		File pgcert = new File(home, "key/pgcert.pem");
		// With the merchant's certificate in place of pgcert.pem the reply fails verification; the
		// bytes kept here show that the pgcert=renew request in mreserved1 left the file as it
		// was.
		Files.copy(new File(home, "key/" + MID + "/mcert.pem").toPath(), pgcert.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		byte[] kept = Files.readAllBytes(pgcert.toPath());
		inipay.SetField("mreserved1", "pgcert=renew");
		inipay.startAction();

		assertTrue("an unverified reply must not replace the PG certificate", java.util.Arrays.equals(kept, Files.readAllBytes(pgcert.toPath())));

		assertEquals("01", inipay.GetResult("ResultCode"));
		assertTrue(inipay.GetResult("ResultMsg"), inipay.GetResult("ResultMsg").startsWith("[TX9121|"));
		// After the failed check a 0520 command follows the 0200 for the same tid.
		assertEquals(java.util.Arrays.asList("0200 " + inipay.GetResult("tid"), "0520 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void errorMessageCarriesNoOtherThreadsPGName() throws Exception {
		com.lorreno.util.etc.INIdata other = new com.lorreno.util.etc.INIdata();
		other.setField("excutepgidc_nm", "[netis]");
		// getMessage runs on another thread with an INIdata holding a PG name; after join, this
		// thread must still get the bare message.
		Thread t = new Thread(() -> com.lorreno.util.ErrorUtil.getMessage(com.lorreno.util.ErrorUtil.FAIL_CONN_SOCKET_2, other, null, ""));
		t.start();
		t.join();
		assertEquals("소켓 연결 오류", com.lorreno.util.ErrorUtil.getErrorMessage(com.lorreno.util.ErrorUtil.FAIL_CONN_SOCKET_2));
	}

	@Test
	public void unknownTypeFails() throws Exception {
		// An unsupported type is refused as TX9000.
		assertRefused(merchant("refund"), "TX9000");
	}
}
