/*
 * Runs one card payment and then cancels it against a PGServer on a loopback port, printing chosen
 * result fields of each. main builds both requests through merchant, which sets the fields every
 * request needs to reach that server in test mode. The cancel takes the TID from the payment's
 * result, so it can only run after the payment's startAction.
 */
import java.io.File;

import com.lorreno.inipay.INIpay50;

import stubs.PGServer;

/**
 * The README's example: starts the PG stand-in on a free loopback port, then pays by form
 * (formpay) and cancels that payment through INIpay50 as a merchant would, printing the results.
 */
public class PayExample {

	public static void main(String[] args) throws Exception {
		// The same directory is given to the server and to both requests, so server and client
		// work from one inipayhome.
		File home = PGServer.tempInipayhome();
		PGServer pg = PGServer.startLocal(home);
		System.out.println("inipayhome " + home + ", PG stand-in on 127.0.0.1:" + pg.getPort());

		INIpay50 pay = merchant(home, pg, "formpay");
		pay.SetField("paymethod", "Card");
		pay.SetField("price", "15000");
		pay.SetField("currency", "WON");
		pay.SetField("goodname", "Book");
		pay.SetField("buyername", "Kim");
		pay.SetField("url", "http://shop.example");
		pay.SetField("cardnumber", "9410000000000000");
		pay.SetField("cardexpy", "30");
		pay.SetField("cardexpm", "12");
		pay.SetField("cardquota", "00");
		pay.startAction();
		print(pay, "ResultCode", "ResultMsg", "TID", "TotPrice", "ApplNum", "ApplDate", "ApplTime");

		INIpay50 cancel = merchant(home, pg, "cancel");
		// The cancel names its target by the TID read back from the payment's result.
		cancel.SetField("tid", pay.GetResult("TID"));
		cancel.SetField("cancelmsg", "customer request");
		cancel.startAction();
		print(cancel, "ResultCode", "ResultMsg", "TID", "ApplDate", "ApplTime");
		pg.close();
	}

	static INIpay50 merchant(File home, PGServer pg, String type) {
		INIpay50 inipay = new INIpay50();
		inipay.SetField("type", type);
		inipay.SetField("inipayhome", home.getAbsolutePath());
		inipay.SetField("mid", "INIpayTest");
		inipay.SetField("admin", "1111");
		// test, testip and testport send the request to the loopback server started in main.
		inipay.SetField("test", "true");
		inipay.SetField("testip", "127.0.0.1");
		inipay.SetField("testport", String.valueOf(pg.getPort()));
		return inipay;
	}

	static void print(INIpay50 inipay, String... names) {
		// The heading is the request's type as read back through GetResult.
		System.out.println(inipay.GetResult("type") + ":");
		for (String name : names)
			System.out.println("  " + name + " = " + inipay.GetResult(name));
	}
}
