/*
 * Covers the INIpay50 types not in INIpay50Test, each built from PGTestBase's merchant or payment
 * fields plus a helper, and checked by run, which calls startAction and assertApproved. onTid
 * names an existing TID, onOldTid names an old TID with price 5000 and confirm_price 10000,
 * refundAccount adds refund bank fields and discard adds discard bank fields. Each test then
 * matches pg.received against the command codes it expects, in order.
 */
package com.lorreno.inipay;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The types of INIpay beside those in INIpay50Test, each as a merchant calls it. */
public class INIpayTypesTest extends PGTestBase {

	INIpay50 run(INIpay50 inipay) {
		inipay.startAction();
		assertApproved(inipay);
		return inipay;
	}

	INIpay50 onTid(String type) {
		INIpay50 inipay = merchant(type);
		inipay.SetField("tid", TID);
		return inipay;
	}

	INIpay50 onOldTid(String type) {
		INIpay50 inipay = merchant(type);
		inipay.SetField("oldtid", TID);
		inipay.SetField("price", "5000");
		inipay.SetField("confirm_price", "10000");
		return inipay;
	}

	INIpay50 refundAccount(INIpay50 inipay) {
		inipay.SetField("refundacctnum", "110234567890");
		inipay.SetField("refundbankcode", "04");
		inipay.SetField("refundacctname", "Kim");
		return inipay;
	}

	INIpay50 discard(String type) {
		INIpay50 inipay = onTid(type);
		inipay.SetField("discardbankcode", "04");
		inipay.SetField("discardacctnum", "56211234567890");
		return inipay;
	}

	@Test
	public void oidcancel() {
		INIpay50 inipay = onTid("oidcancel");
		inipay.SetField("oid", "ORDER-1");
		run(inipay);
		assertEquals(Arrays.asList("0720 " + TID), pg.received);
	}

	@Test
	public void inquiry() {
		run(onTid("inquiry"));
		assertEquals(Arrays.asList("0900 " + TID), pg.received);
	}

	INIpay50 receiptOf() {
		INIpay50 inipay = payment("receipt");
		inipay.SetField("paymethod", "CASH");
		inipay.SetField("sup_price", "13636");
		// 13636 + 1364 + 0 = 15000, the price set by payment and checked as TotPrice.
		inipay.SetField("tax", "1364");
		inipay.SetField("srvc_price", "0");
		inipay.SetField("reg_num", "0101234567");
		inipay.SetField("useopt", "0");
		return inipay;
	}

	@Test
	public void receipt() {
		INIpay50 inipay = run(receiptOf());
		assertEquals("15000", inipay.GetResult("TotPrice"));
		assertEquals(Arrays.asList("0200 " + inipay.GetResult("tid"), "0800 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void capture() {
		run(onTid("capture"));
		assertEquals(Arrays.asList("0300 " + TID), pg.received);
	}

	@Test
	public void repay() {
		INIpay50 inipay = run(onOldTid("repay"));
		assertEquals("5000", inipay.GetResult("TotPrice"));
		// The command is matched against the tid returned in the result, not the TID that was sent
		// as oldtid.
		assertEquals(Arrays.asList("0620 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void repaycnf() {
		INIpay50 inipay = run(onOldTid("repaycnf"));
		assertEquals(Arrays.asList("0721 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void subreg() {
		INIpay50 inipay = onOldTid("subreg");
		inipay.SetField("subcnt", "1");
		run(inipay);
		assertEquals(Arrays.asList("1040 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void basketreg() {
		INIpay50 inipay = onOldTid("basketreg");
		inipay.SetField("goodscnt", "1");
		run(inipay);
		assertEquals(Arrays.asList("1030 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void refundvacct() {
		run(refundAccount(onTid("refundvacct")));
		assertEquals(Arrays.asList("0421 " + TID), pg.received);
	}

	@Test
	public void repayvacct() {
		INIpay50 inipay = run(refundAccount(onOldTid("repayvacct")));
		assertEquals(Arrays.asList("0620 " + inipay.GetResult("tid")), pg.received);
	}

	@Test
	public void discardvacctSendsTheCallersTid() {
		run(discard("discardvacct"));
		// The command carries TID itself, the tid the caller set.
		assertEquals(Arrays.asList("0422 " + TID), pg.received);
	}

	@Test
	public void recovervacct() {
		run(discard("recovervacct"));
		assertEquals(Arrays.asList("0423 " + TID), pg.received);
	}

	@Test
	public void moreActionRetriesOnce() {
		INIpay50 inipay = onTid("cancel");
		// reaction=623 in mreserved1 makes the client send the request a second time: cancel shows
		// 0420 twice, and the receipt repeats only 0200 before its single 0800.
		inipay.SetField("mreserved1", "reaction=623");
		run(inipay);
		assertEquals(Arrays.asList("0420 " + TID, "0420 " + TID), pg.received);

		// Cleared so the second half checks only its own commands on the same server.
		pg.received.clear();
		inipay = receiptOf();
		inipay.SetField("mreserved1", "reaction=623");
		String tid = run(inipay).GetResult("tid");
		assertEquals(Arrays.asList("0200 " + tid, "0200 " + tid, "0800 " + tid), pg.received);
	}

	@Test
	public void virtualAccountWithoutRefundAccount() {
		// refundvacct without the refund account fields is refused with TX9245 before any
		// connection.
		assertRefused(onTid("refundvacct"), "TX9245");
	}
}
