/*
 * Builds the outgoing form-payment request as an XML message and parses the signed, encrypted
 * reply, using the inherited INIAction state (actionDatas, crypt, log, pid, version and the use*
 * flags). makeMessage must be called first: it validates input through parameterCheck, builds the
 * payment-method document in makeEncrypted, and encrypts it with crypt. The ciphertext and session
 * key are stored into actionDatas and then read back into the main document. parseMessage splits
 * the reply into header, body and tail, checks the signature, and decrypts the payload.
 * parsingReceivedData and the replace* helpers then add generic key aliases, and an ack is sent on
 * success.
 */
package com.lorreno.inipay.actions;

import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.CryptoUtilMerge;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.MessageUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Form-payment action; the constructor fixes which inherited steps run (decrypting the reply,
 * making a TID, sending an ack), and the two message methods do the per-request work against
 * actionDatas.
 */
public class INIformpayAction extends INIAction{
// Constructor(s)-------------------------------------------------------------------------
	public INIformpayAction(Logger log,String pid,INIdata pdata) {
		// The parent constructor runs first so log, pid and the inherited fields exist before the
		// flags and version below are set.
		super(log,pid);
		
		// The request is encrypted by explicit calls in makeMessage regardless of useEncrypt;
		// useDecrypt is what parseMessage checks to decide whether to decrypt the reply payload.
		useDecrypt	= true;
		useEncrypt	= false;
		
		// useAck is read in parseMessage: an ack is sent only when this is true and the result
		// code equals SUCCESS_PAY.
		useMakeTid	= true;
		useAck		= true;
		// The version string is built from the inherited version plus the request's type, the
		// literal "pureJAVA" and its paymethod, and is later written into the NM_TXVERSION element
		// of the request.
		version	= CommonUtil.makeVersion(version,pdata.getResult("type"),"pureJAVA",pdata.getResult("paymethod"));
		
		log.info((new StringBuffer(String.valueOf(pid))).append("START formpay (").append(version).append(")").toString());
	}

// Methods--------------------------------------------------------------------------------
	/**
	* @return String
	* @exception Exception
	* @see 암호화 meassage type 
	*/
	private String makeEncrypted() throws Exception{
		// Only called from makeMessage after parameterCheck, so paymethod is already known to pass
		// CommonUtil.checkNull before the toUpperCase calls below; plainText_str is reset here,
		// but the XML is returned rather than stored.
		plainText_str	= "";
		
		// A separate document holds only paymentinfo/payment; its serialized text is what gets
		// encrypted, and it never appears in clear inside the main request.
		Document document	= XMLUtil.getDocumentInstance();
		
		Element paymentinfo = document.createElement(INIDefine.NM_PAYMENTINFO);
		document.appendChild(paymentinfo);
		Element payment	= document.createElement(INIDefine.NM_PAYMENT);
		paymentinfo.appendChild(payment);
		// encodeType is only used for the two name fields in the VBANK branch, which go through
		// makeElement instead of a plain text node.
		String encodeType	= actionDatas.getResult("encode");
		
		// paymethod is matched case-insensitively against three methods; for any other method the
		// payment element stays empty and an XML string with no method details is still returned
		// and encrypted.
		if("CARD".equals(actionDatas.getResult("paymethod").toUpperCase())){
			Element payment_card = document.createElement(INIDefine.NM_CARD);
			payment.appendChild(payment_card);
			
			Element	tmp_tag	= document.createElement(INIDefine.NM_CARD_NUM);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("cardnumber")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_EXPIRE);
			// Expiry is the year field followed directly by the month field, with no separator,
			// taken as stored in cardexpy and cardexpm.
			tmp_tag.appendChild(document.createTextNode((new StringBuffer().append(actionDatas.getResult("cardexpy"))).append(actionDatas.getResult("cardexpm")).toString()));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_CODE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("cardcode")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_QUOTA);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("cardquota")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_INTEREST);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("quotainterest")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_PWD);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("authfield2")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_XID);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("xid")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_ECI);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("eci")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_CAVV);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("cavv")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_AUTHTYPE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("authentification")));
			payment_card.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.NM_CARD_REGNUM);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("authfield1")));
			payment_card.appendChild(tmp_tag);
		}else if("OCBPOINT".equals(actionDatas.getResult("paymethod").toUpperCase())){
			Element payment_ocb = document.createElement(INIDefine.NM_OCB);
			payment.appendChild(payment_ocb);
			
			Element	tmp_tag	= document.createElement(INIDefine.OCB_PAYOPTION);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("payoption")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.OCB_NUM);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("ocbnumber")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.OCB_PWD);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("ocbpasswd")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.OCB_APPLPRICE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("price")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.OCB_SAVEPRICE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("price1")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.OCB_PAYPRICE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("price2")));
			payment_ocb.appendChild(tmp_tag);
		}else if("VBANK".equals(actionDatas.getResult("paymethod").toUpperCase())){
			//Virtual Account Informatin 
			Element payment_ocb = document.createElement(INIDefine.NM_VACT);
			// The VBANK branch reuses the variable name payment_ocb, but the element created is
			// NM_VACT.
			payment.appendChild(payment_ocb);
			
			Element	tmp_tag	= document.createElement(INIDefine.VACT_NUM);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("vacct")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_APPLPRICE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("price")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_BANKCODE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("vcdbank")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_DATE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dtinput")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_TIME);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("tminput")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_INPUTNAME);
			// Depositor and refund names use makeElement with the flag true and the request
			// encoding, unlike the other VBANK fields, which are inserted as raw text.
			tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult("nminput"),encodeType,true);
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_REGNUM);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("perno")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_REFUNDNUM);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("rvacct")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_REFUNDBANKCODE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("rvcdbank")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_REFUNDNAME);
			tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult("rnminput"),encodeType,true);
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_TYPEUSE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("vacct_type")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_REQOPTION);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("reqoption")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_CASHRECEIPT);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("flg_cash")));
			payment_ocb.appendChild(tmp_tag);
			
			tmp_tag	= document.createElement(INIDefine.VACT_CSHRREGNUM);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("cash_reg_num")));
			payment_ocb.appendChild(tmp_tag);
			
		}
		
		// The serialized XML is returned to makeMessage, which passes it straight to
		// crypt.encrypt.
		String plainStr	= XMLUtil.getXMLPlain(document);
		
		return plainStr;
	}

	/**
	 * Returns the full request XML. Side effects on actionDatas are NM_ENCRYPTED, NM_SESSIONKEY,
	 * NM_GOODSCNT="1" and NM_ACK="1", and these must be set before the elements that read them
	 * back are built further down.
	 */
	public String makeMessage() throws Exception{
		// Validation runs before any encryption, so a missing required field fails with its own
		// NULL_FIELD_* error instead of a crypto error.
		parameterCheck();
		
		

		// 전문(XML)을 encrypt - 데이터 가공 및 개인키 암호화(base64) (Encrypted, sessionKey)
		// Encrypted 와 SessionKey 를 actionDatas 셋팅
				
		try{
			// Encryption must happen before the payment element is built, because that element
			// copies NM_SESSIONKEY and NM_ENCRYPTED back out of actionDatas.
			String plainStr	= this.makeEncrypted();		//전문(XML) 생성
			// crypt.encrypt returns two strings: index 0 is stored as the encrypted payload and
			// index 1 as the session key.
			String[] encryptedData	= crypt.encrypt(plainStr);
			actionDatas.setField(INIDefine.NM_ENCRYPTED,encryptedData[0]);
			actionDatas.setField(INIDefine.NM_SESSIONKEY,encryptedData[1]);
		}catch(Exception e){
			log.error("PRIVATE KEY LOADING FAIL");
			// Any exception from building the XML or encrypting it is reported as
			// FAIL_LOAD_PRIVATE_KEY_2, so a DOM error surfaces with the same code as a key-loading
			// failure.
			throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
		}
		
		// Forces NM_GOODSCNT to "1"; the per-goods fallback below writes this value as the
		// GOODSCNTS of each goods element when no smid_n entry exists.
		actionDatas.setField(INIDefine.NM_GOODSCNT,"1");
		// Ack Option is On
		actionDatas.setField(INIDefine.NM_ACK,"1");
		
		
		// plainText is reset to an empty buffer here; the returned string below is produced from
		// the DOM, not from this buffer.
		plainText	= new StringBuffer();

		// XML 시작
		Document                      document                = XMLUtil.getDocumentInstance();
		Element                       inipay                 = document.createElement(INIDefine.NM_ROOT_TAG);
		
		Element	goodsinfo		= document.createElement(INIDefine.NM_GOODINFO);		// goodinfo
		Element buyerinfo		= document.createElement(INIDefine.NM_BUYERINFO);		// buyer info
		Element	paymentinfo	= document.createElement(INIDefine.NM_PAYMENTINFO);	// payment info
		Element	manageinfo	= document.createElement(INIDefine.NM_MANAGEINFO);	// manage info
		Element	reservedinfo	= document.createElement(INIDefine.NM_RESERVEDINFO);	// reserved info

		// encodeType is passed to makeElement for goods fields; buyer, receiver, manager and
		// reserved fields instead read "encode" directly for CommonUtil.encode.
		String encodeType	= actionDatas.getResult("encode");
		
		document.appendChild(inipay);
		
		// Goods Info  must be the first element
		Element tmp_tag	= document.createElement(INIDefine.NM_GOODSCNT);
		// A "goodscnt" key takes precedence over NM_GOODSCNT for the summary count element; the
		// two paths call makeElement with different flag values (false and true).
		if(actionDatas.containsKey("goodscnt")){	// goodscnt(신)
			tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult("goodscnt"),encodeType,false);	
		}else{	// goodscnt(구)
			// Reached only without "goodscnt", in which case the count comes from NM_GOODSCNT,
			// which was just set to "1".
			tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult(INIDefine.NM_GOODSCNT),encodeType,true);
		}
		goodsinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.MOID);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("oid")));
		goodsinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.CURRENCY); 
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("currency")));
		goodsinfo.appendChild(tmp_tag);
		
		/* Goods Information */
		int tGoodsCnt = (actionDatas.getResult("goodscnt")!=null && actionDatas.getResult("goodscnt").length()>0 && (Integer.parseInt(actionDatas.getResult("goodscnt"))>0))?Integer.parseInt(actionDatas.getResult("goodscnt")):1;
		Element goods = document.createElement(INIDefine.GOODS);
		// Each iteration creates a fresh goods element carrying attribute no set to the 1-based
		// index; the element created just above the loop is replaced before use.
		for (int iGoodsCnt = 1; iGoodsCnt <= tGoodsCnt; iGoodsCnt++)
		{
			goods = document.createElement(INIDefine.GOODS);
			goods.setAttribute("no", String.valueOf(iGoodsCnt));
			
			// mid(old version)	-> smid(new version)
			tmp_tag = document.createElement(INIDefine.SMID);
			
			// Per-item mode is used only when smid_n exists and is non-empty. Then smid_n,
			// goodsname_n, goodscnts_n and goodsprice_n fill the element, so with goodscnt "2" the
			// keys smid_1 and smid_2 are looked up.
			if (actionDatas.containsKey("smid_"+iGoodsCnt) && actionDatas.getResult("smid_"+iGoodsCnt).length() > 0) {
				
				tmp_tag = this.makeElement(document,tmp_tag,actionDatas.getResult("smid_"+iGoodsCnt),encodeType, false);
				goods.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIDefine.GOODSNAME);
				tmp_tag = this.makeElement(document,tmp_tag,actionDatas.getResult("goodsname_"+iGoodsCnt),encodeType,true);
				goods.appendChild(tmp_tag);
				
				tmp_tag	= document.createElement(INIDefine.GOODSCNTS);
				tmp_tag = this.makeElement(document, tmp_tag,actionDatas.getResult("goodscnts_"+iGoodsCnt), encodeType, false);
				goods.appendChild(tmp_tag);
				
				tmp_tag	= document.createElement(INIDefine.GOODSPRICE);
				tmp_tag = this.makeElement(document, tmp_tag, actionDatas.getResult("goodsprice_"+iGoodsCnt), encodeType, false);
				goods.appendChild(tmp_tag);	
				
			} else {
				// Fallback mode repeats the single-item request data (mid, goodname, the forced
				// count "1", price) in every goods element, so several items without smid_n are
				// all identical.
				tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult("mid"),encodeType,false);
				goods.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIDefine.GOODSNAME);
				tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult("goodname"),encodeType,true);
				goods.appendChild(tmp_tag);
				
				tmp_tag	= document.createElement(INIDefine.GOODSCNTS);
				tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult(INIDefine.NM_GOODSCNT),encodeType,false);
				goods.appendChild(tmp_tag);
				
				tmp_tag	= document.createElement(INIDefine.GOODSPRICE);
				tmp_tag	= this.makeElement(document,tmp_tag,actionDatas.getResult("price"),encodeType,false);
				goods.appendChild(tmp_tag);
			}
			
			goodsinfo.appendChild(goods);
		}
		
		// Purchaser Info
		tmp_tag	= document.createElement(INIDefine.NM_BUYERNAME);
		// Each buyer and receiver value is passed through CommonUtil.encode with the request
		// encoding, then URL-encoded. The urlencode="1" attribute marks that step for the reader
		// of the message.
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("buyername"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);

		tmp_tag	= document.createElement(INIDefine.NM_BUYERTEL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("buyertel"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_BUYEREMAIL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("buyeremail"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_PARENTEMAIL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("parentemail"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);
		
		// Receiver Info
		tmp_tag	= document.createElement(INIDefine.NM_RECVNAME);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvname"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_RECVTEL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvtel"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_RECVMSG);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvmsg"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_RECVADDR);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvaddr"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_RECVPOSTNUM);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvpostnum"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		buyerinfo.appendChild(tmp_tag);

		// Payment Info
		Element	payment	= document.createElement(INIDefine.NM_PAYMENT);
		
		tmp_tag	= document.createElement(INIDefine.NM_PAYMETHOD);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("paymethod")));
		payment.appendChild(tmp_tag);

		tmp_tag	= document.createElement(INIDefine.NM_JOINCARD);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("joincard")));
		payment.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_JOINEXPIRE);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("joinexpire")));
		payment.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_MAILORDER);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("mailorder")));
		payment.appendChild(tmp_tag);
		
		// Session key and ciphertext are read back from actionDatas, so these two elements depend
		// on the encryption step at the top of the method having succeeded.
		tmp_tag	= document.createElement(INIDefine.NM_SESSIONKEY);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
		payment.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
		payment.appendChild(tmp_tag);
		
		paymentinfo.appendChild(payment);

		// Manager Info
		tmp_tag	= document.createElement(INIDefine.NM_LANGUAGE);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("language"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		manageinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_URL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("url"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		manageinfo.appendChild(tmp_tag);

		tmp_tag	= document.createElement(INIDefine.NM_TXVERSION);
		tmp_tag.appendChild(document.createTextNode(version));
		manageinfo.appendChild(tmp_tag);
		
		
		tmp_tag	= document.createElement(INIDefine.NM_ACK);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ACK)));
		manageinfo.appendChild(tmp_tag);
		
		// NM_TXRN is added only when both rn and enctype are non-blank after trimming; enctype
		// only gates the element, and its value is not written into the request.
		if(actionDatas.getResult("rn")!=null && actionDatas.getResult("rn").trim().length()>0 &&
			actionDatas.getResult("enctype")!=null && actionDatas.getResult("enctype").trim().length()>0){
			tmp_tag	= document.createElement(INIDefine.NM_TXRN);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("rn")));
			manageinfo.appendChild(tmp_tag);
		}
		
		// 가맹점 임시 예비필드
		tmp_tag	= document.createElement(INIDefine.NM_MRESERVED1);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		reservedinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_MRESERVED2);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		reservedinfo.appendChild(tmp_tag);
		
		tmp_tag	= document.createElement(INIDefine.NM_MRESERVED3);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		reservedinfo.appendChild(tmp_tag);
		
		
		// The five sections are attached to the root only after they are filled, and in this
		// order, so goodsinfo is the first child, as the earlier comment requires.
		inipay.appendChild(goodsinfo);
		inipay.appendChild(buyerinfo);
		inipay.appendChild(paymentinfo);
		inipay.appendChild(manageinfo);
		inipay.appendChild(reservedinfo);
		
		// When actionDatas carries XPath data, XMLUtil.domAppendElement merges it and its returned
		// document replaces the one built here, so the merged document is what gets serialized.
		if(actionDatas.getXPathData()!=null){
			document	= XMLUtil.domAppendElement(actionDatas.getXPathData(),document,log,pid);
		}
		
		// The serialized text is logged at debug level in full, including the encrypted payload
		// and session key, before selected fields are logged one by one.
		String plainStr             = XMLUtil.getXMLPlain(document);
		log.debug((new StringBuffer(String.valueOf(pid))).append("GOODSINFO : ").append(plainStr).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("MID         : ").append(actionDatas.getResult("mid")).toString());
		log.info((new StringBuffer(String.valueOf(pid))).append("TID         : ").append(actionDatas.getResult("tid")).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("PAYMETHOD   : ").append(actionDatas.getResult("paymethod")).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("OID         : ").append(actionDatas.getResult("oid")).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("PRICE       : ").append(actionDatas.getResult("price")).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("GOODNAME    : ").append(CommonUtil.encode(actionDatas.getResult("goodname"),actionDatas.getResult("encode"))).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("BUYERNAME   : ").append(CommonUtil.encode(actionDatas.getResult("buyername"),actionDatas.getResult("encode"))).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("BUYERTEL    : ").append(CommonUtil.encode(actionDatas.getResult("buyertel"),actionDatas.getResult("encode"))).toString());
		log.debug((new StringBuffer(String.valueOf(pid))).append("BUYEREMAIL  : ").append(CommonUtil.encode(actionDatas.getResult("buyeremail"),actionDatas.getResult("encode"))).toString());
		
		return plainStr;
	}
	
	
	/**
	 * Checks eight required fields in a fixed order (admin, mid, paymethod, price, currency,
	 * goodname, buyername, url); the first one that CommonUtil.checkNull rejects is logged and
	 * thrown as its matching NULL_FIELD_* code, and the remaining ones are not checked.
	 */
	protected void parameterCheck() throws Exception{
		if(CommonUtil.checkNull(actionDatas.getResult("admin"))){
			log.error((new StringBuffer()).append(pid).append("KEYPASSWORD(ADMIN) is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}
		if(CommonUtil.checkNull(actionDatas.getResult("mid"))){
			log.error((new StringBuffer()).append(pid).append("MID is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}
		if(CommonUtil.checkNull(actionDatas.getResult("paymethod"))){
			log.error((new StringBuffer()).append(pid).append("PAYMETHOD is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_PAYMETHOD);
		}
		if(CommonUtil.checkNull(actionDatas.getResult("price"))){
			log.error((new StringBuffer()).append(pid).append("PRICE is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_PRICE);
		}
		if(CommonUtil.checkNull(actionDatas.getResult("currency"))){
			log.error((new StringBuffer()).append(pid).append("CURRENCY is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_CURRENCY);
		}
		if(CommonUtil.checkNull(actionDatas.getResult("goodname"))){
			log.error((new StringBuffer()).append(pid).append("GOODNAME is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_GOODNAME);
		}
		if(CommonUtil.checkNull(actionDatas.getResult("buyername"))){
			log.error((new StringBuffer()).append(pid).append("BUYERNAME is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_BUYERNAME);
		}
		if(CommonUtil.checkNull(actionDatas.getResult("url"))){
			log.error((new StringBuffer()).append(pid).append("URL is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_URL);
		}
	}
		
	/**
	 * Returns an INIdata holding header fields, normalized result code and message, decrypted
	 * payload fields and key=value pairs from the reserved fields. An exception is thrown if the
	 * signature fails, and temp is returned early if decryption fails.
	 */
	public INIdata parseMessage(String receivedText) throws Exception{
		MessageUtil msgModule	= new MessageUtil();	
		INIdata temp					= new INIdata();
		
		// 통신전문 분석
		// Header Parsing
		String MsgHead = receivedText.substring(0,INIDefine.HEAD_LENGTH);
		
		// Header fields are read from the end backwards: TID occupies the last HEAD_TID_LEN
		// characters, TOTPRICE (trimmed) the HEAD_TOTPRICE_LEN before it, and MID the HEAD_MID_LEN
		// before that.
		int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
		temp.setField(INIDefine.HEAD_NM_TID,MsgHead.substring(strIdx,MsgHead.length()));
		strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
		temp.setField(INIDefine.HEAD_NM_TOTPRICE,MsgHead.substring(strIdx,strIdx+INIDefine.HEAD_TOTPRICE_LEN).trim());
		strIdx -= INIDefine.HEAD_MID_LEN;
		temp.setField(INIDefine.HEAD_NM_MID,MsgHead.substring(strIdx,strIdx+INIDefine.HEAD_MID_LEN));
		
		// Header 첫 5Byte 데이터부 길이, 다음 5Byte 꼬리부 길이
		int bodyLen = Integer.parseInt(MsgHead.substring(0,INIDefine.HEAD_BODY_LEN));
		// Both lengths are parsed with Integer.parseInt, so a non-numeric header throws
		// NumberFormatException instead of an INIpayException.
		int tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN,INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));
	
		// 이후 데이터부, 꼬리부
		String MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH+bodyLen);
		// The tail follows the body directly. For example, with bodyLen 300 and tailLen 128, the
		// body is [HEAD_LENGTH, HEAD_LENGTH+300) and the tail is the next 128 characters; a
		// shorter receivedText throws StringIndexOutOfBoundsException.
		String MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH+bodyLen,INIDefine.HEAD_LENGTH+bodyLen+tailLen);
		
		// DOMParse
		XMLUtil pdoc		= new XMLUtil(false,log,pid);
		
		// The body is parsed before the signature is checked, so result code and message are
		// available in temp even though the signature decides whether parsing continues.
		pdoc.domParse(MsgBody);
		
		temp.addData(pdoc.getAllValues("/",log,pid));
		
		// The message is rebuilt first because makeResultMsg needs the code as received; the next
		// line then replaces the code with checkResultCode's value.
		temp.setField(INIDefine.NM_RESULTMSG,this.makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE),temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE,this.checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

		boolean signChecked	= false;

		try{
			// Signature is checked over the body text against the tail; an exception and a false
			// result both end in FAIL_CHK_SIGN.
			signChecked	= crypt.chkSign(MsgBody,MsgTail);
			log.debug((new StringBuffer()).append(pid).append("signChecked=").append(signChecked).toString());
		}catch(Exception e){
			log.error((new StringBuffer()).append(pid).append("SIGN CHECK FAIL").toString());
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if(signChecked){
			log.info((new StringBuffer()).append(pid).append("SIGN CHECK OK").toString());
			if((temp.getResult(INIDefine.NM_PGCERTKEY)!=null)&&
			   (temp.getResult(INIDefine.NM_PGCERTKEY).trim().length()>0)){
				boolean result	= false;
				// When the reply carries a non-blank PG certificate key, it is passed to
				// CryptoUtilMerge.replacePGPubKey with the inipayhome directory. The boolean
				// result is only logged, and processing continues either way.
				result	= CryptoUtilMerge.replacePGPubKey(temp.getResult(INIDefine.NM_PGCERTKEY),actionDatas.getResult("inipayhome"));
				log.debug((new StringBuffer(String.valueOf(pid))).append("PG PUBKEY OVERWrite, RESULT = ").append(result).toString());
				log.debug((new StringBuffer(String.valueOf(pid))).append("SUCCESS replace PG Public key.").toString());
			}
			
			String receivedStr	= null;
			
			try{
				// With useDecrypt true, which the constructor sets, the payload is decrypted from
				// the reply's own session key and encrypted fields rather than the request's.
				if(useDecrypt){
					receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY),temp.getResult(INIDefine.NM_ENCRYPTED));
					log.info((new StringBuffer()).append(pid).append("DECRYPT OK").toString());
				}else{
					receivedStr = receivedText; // Encrypt 가 false 일 경우에는 xml plain data 가 전송되어 온다. 
				}
			}catch(Exception e){
				log.error((new StringBuffer()).append(pid).append("DECRYPT FAIL : ").append(ErrorUtil.FAIL_DECRYPT_5).toString());
				// On decrypt failure a TX_FAIL_DECRYPT marker is added only if the PG reported
				// SUCCESS_PAY, so callers can tell an approved payment whose details could not be
				// read.
				if(INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))){
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT,ErrorUtil.FAIL_DECRYPT_5);
				}
				// The early return skips payload parsing, reserved-field parsing and the ack.
				return temp;
			}
			
			
			log.debug(new StringBuffer(String.valueOf(pid)).append(receivedStr).toString());
			temp.addData(parsingReceivedData(receivedStr));		// 암호화된 DATA 부분 parsing
			
			// Each merchant and PG reserved field is split as "&"-separated key=value pairs and
			// merged into temp, e.g. "a=1&b=2" adds keys a and b.
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1),"&","="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2),"&","="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3),"&","="));
			
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1),"&","="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2),"&","="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3),"&","="));
			
			// The ack goes out last, after all parsing, and only for SUCCESS_PAY; any other code
			// returns without contacting the PG again.
			if(useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))){
				// send Message ACK to PG
				log.info((new StringBuffer()).append(pid).append("WAIT ACK...").toString());
				ackConnection();
			}
		}else{
			log.error((new StringBuffer()).append(pid).append("SIGN CHECK FAIL").toString());
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		return temp;
	}
	
	/**
	 * Parses the decrypted XML and adds generic aliases through replaceStandardName, using a
	 * prefix chosen from the request's paymethod. An empty parse gives an empty INIdata, and any
	 * failure, including from the renaming, becomes FAIL_PARSE_RCVDATA_1.
	 */
	protected INIdata parsingReceivedData(String pxml) throws Exception {
		INIdata result	= new INIdata();
		
		XMLUtil			xmldoc			= null;	
		 
		try {
			xmldoc	= new XMLUtil(false);
	
			xmldoc.domParse(pxml);
	
			Hashtable	parseData	= xmldoc.getAllValues("/",log,pid);
			if(parseData!=null&&parseData.size()>0){
				String	tmp_paymethod	= actionDatas.getResult("paymethod");
				// A null or blank paymethod becomes "" so the comparisons below cannot throw; it
				// then falls to the final branch with an empty prefix.
				tmp_paymethod	= (tmp_paymethod!=null&&tmp_paymethod.trim().length()>0)?tmp_paymethod.trim().toUpperCase():"";
				
				// Maps request paymethod to response key prefix, e.g. VCARD to ISP, DIRECTBANK to
				// ACCT, VBANK to VACT. CARD, HPP, TEEN and BCSH keep their own names, and unlisted
				// methods use their upper-cased name.
				if (tmp_paymethod.toUpperCase().equals("CARD")) {
					parseData	= this.replaceStandardName(parseData,"CARD");
				} else if (tmp_paymethod.toUpperCase().equals("VCARD")) {
					parseData	= this.replaceStandardName(parseData,"ISP");
				} else if (tmp_paymethod.toUpperCase().equals("OCBPOINT")) {
					parseData	= this.replaceStandardName(parseData,"OCB");
				} else if (tmp_paymethod.toUpperCase().equals("DIRECTBANK")) {
					parseData	= this.replaceStandardName(parseData,"ACCT");
				} else if (tmp_paymethod.toUpperCase().equals("CASH")) {
					parseData	= this.replaceStandardName(parseData,"CASH");
				} else if (tmp_paymethod.toUpperCase().equals("VBANK")) {
					parseData	= this.replaceStandardName(parseData,"VACT");
				} else if (tmp_paymethod.toUpperCase().equals("HPP")) {
					parseData	= this.replaceStandardName(parseData,"HPP");
				} else if (tmp_paymethod.toUpperCase().equals("ARS1588BILL")) {
					parseData	= this.replaceStandardName(parseData,"ARSB");
				} else if (tmp_paymethod.toUpperCase().equals("PHONEBILL")) {
					parseData	= this.replaceStandardName(parseData,"PHNB");
				}else if (tmp_paymethod.toUpperCase().equals("CULTURE")) {
					parseData	= this.replaceStandardName(parseData,"CULT");
				}else if (tmp_paymethod.toUpperCase().equals("DGCL")) {
					parseData	= this.replaceStandardName(parseData,"GAMG");
				}else if (tmp_paymethod.toUpperCase().equals("EDCL")) {
					parseData	= this.replaceStandardName(parseData,"EDCG");
				}else if (tmp_paymethod.toUpperCase().equals("TEEN")) {
					parseData	= this.replaceStandardName(parseData,"TEEN");
				} else if (tmp_paymethod.toUpperCase().equals("BCSH")) {
					parseData	= this.replaceStandardName(parseData,"BCSH");
				} else {
					// 기준표준 일반화
					parseData	= this.replaceStandardName(parseData,tmp_paymethod.toUpperCase());
				}
				// The renamed table still contains every original key, so callers can read either
				// the prefixed name or the generic alias.
				result.addData(parseData);
			}
		}catch (Exception ex2){
			log.error((new StringBuffer(String.valueOf(pid))).append("FAIL XMLParse.").toString());
			// The original exception is not logged or chained; only the generic parse error code
			// reaches the caller.
			throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
		}
		
		return result;
	}
	
//결제 기준표준 일반화
	
	private Hashtable replaceStandardName(Hashtable pData, String pPrefix) throws Exception{
		// replaceName adds ApplNum, ApplDate and ApplTime from the prefixed keys for every prefix;
		// only the ISP prefix gets the extra card renaming below.
		Hashtable result	= null;		
		result	= replaceName(pData, pPrefix);
		
    	// ISP results are copied under CARD_ names so VCARD callers can read the same keys as CARD
    	// payments, e.g. ISP_ApplNum also becomes CARD_ApplNum.
    	if("ISP".equals(pPrefix)){
    		result	= this.replaceCardName(result,"ISP","CARD");
    		
    		// After the copy, ISP_CardNum has become CARD_CardNum; it is repeated as CARD_Num, and
    		// CARD_CardCode as CARD_Code, only when non-empty.
    		String	temp_cardnum	= (String)result.get("CARD_CardNum");
    		
    		if(temp_cardnum!=null&&temp_cardnum.length()>0){
    			result.put("CARD_Num",temp_cardnum);
    			log.debug((new StringBuffer(String.valueOf(pid))).append("VCard, Card_Num : ").append(temp_cardnum).toString());
    		}
    		
    		String	temp_cardcode	= (String)result.get("CARD_CardCode");
    		
    		if(temp_cardcode!=null&&temp_cardcode.length()>0){
    			result.put("CARD_Code",temp_cardcode);
    			log.debug((new StringBuffer(String.valueOf(pid))).append("VCard, Card_Code : ").append(temp_cardcode).toString());
    		}
    		
    		
    	}
		
		return result;
	}
	
	/**
	 * Returns a new table containing every entry of pData plus, for each key starting with
	 * pSrcPrefix, a copy whose name is pDstPrefix followed by the key from its first underscore
	 * on. A null or empty prefix returns an empty table, not the input.
	 */
	private Hashtable replaceCardName(Hashtable pData, String pSrcPrefix, String pDstPrefix) throws Exception{
		Hashtable	result	= new Hashtable();
		
		String key="";
		Enumeration keys=pData.keys();
		if(pSrcPrefix==null||pSrcPrefix.length()<=0||pDstPrefix==null||pDstPrefix.length()<=0){
			return result;
		}else{
			log.debug((new StringBuffer(String.valueOf(pid))).append("Replace PriFix : ").append(pSrcPrefix).append(" > ").append(pDstPrefix).toString());
		}
		
		StringBuffer	tempLog	= null;
		while(keys.hasMoreElements()){
			tempLog	= new StringBuffer();
			
			// Keys are trimmed before both the lookup in pData and the put into result.
			key=((String)keys.nextElement()).trim();
			result.put(key,pData.get(key));
			
			if(key.startsWith(pSrcPrefix)){
				// The new name keeps the underscore: "ISP_CardNum" becomes "CARD" + "_CardNum" =
				// "CARD_CardNum".
				result.put((new StringBuffer(pDstPrefix)).append(key.substring(key.indexOf("_"),key.length())).toString(),pData.get(key));
				tempLog.append(pid).append("Replace: ").append(key).append(" > ").append(pDstPrefix).append(key.substring(key.indexOf("_"),key.length())).append(" : ").append(pData.get(key));
				
				log.debug(tempLog.toString());
				tempLog	= null;
			}
		}
		
		log.debug((new StringBuffer(String.valueOf(pid))).append("DATA SIZE : ").append(result.size()).toString());
		
		return result;
	}
	
	/**
	 * Modifies pData in place and returns the same table: for prefix CARD, the key "CARD_ApplNum"
	 * also yields "ApplNum" with the same value, and likewise for _ApplDate and _ApplTime.
	 */
	private Hashtable replaceName(Hashtable pData, String pPrefix) throws Exception{
		Hashtable	result	= pData;
		String key = "";
		Enumeration keys=pData.keys();
		
    	while(keys.hasMoreElements()){ 
    		key=(String)keys.nextElement();
			// Re-puts each key with its own value, so existing entries are unchanged; only the
			// three alias keys are new.
			result.put(key,pData.get(key));
			
    		// Matching is exact and case-sensitive on prefix + suffix, so the prefix from
    		// parsingReceivedData must match the reply's key names exactly.
    		if(key.equals((new StringBuffer(String.valueOf(pPrefix))).append("_ApplNum").toString())){
    			result.put("ApplNum",pData.get(key));	
    			log.debug((new StringBuffer(String.valueOf(pid))).append("ApplNum : ").append(pData.get(key)).toString());
    		}else if(key.equals((new StringBuffer(String.valueOf(pPrefix))).append("_ApplDate").toString())){
    			result.put("ApplDate",pData.get(key));	
    			log.debug((new StringBuffer(String.valueOf(pid))).append("ApplDate : ").append(pData.get(key)).toString());
    		}else if(key.equals((new StringBuffer(String.valueOf(pPrefix))).append("_ApplTime").toString())){
    			result.put("ApplTime",pData.get(key));	
    			log.debug((new StringBuffer(String.valueOf(pid))).append("ApplTime : ").append(pData.get(key)).toString());
    		}
    	}
		
		return result;
	}
}
