/*
 * Builds the request message for a cash receipt approval and parses the reply, as a subclass of
 * INIAction that uses the fields and methods it inherits (log, pid, actionDatas, crypt, version
 * and others). makeMessage first serializes the receipt details into an inner XML document,
 * encrypts it with crypt, and stores the ciphertext and session key in actionDatas. It then wraps
 * them with goods, buyer, management and reserved sections in an outer XML string. parseMessage
 * splits a received message into header, body and tail, reads the header fields, and verifies the
 * body's signature against the tail; it then decrypts the payload, merges its fields, and calls
 * ackConnection only for a successful payment code. parsingReceivedData and the two
 * replaceStandardName overloads copy the approval keys of each payment method to the common names
 * ApplNum, ApplDate and ApplTime, while parameterCheck logs the request fields and rejects a
 * request that lacks a required one.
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

/* *****************************************
 * NAME		: INIreceiptAction
 * FUNCTION	: 현금영수증 거래 승인 요청
 * COMMENT	: Receipt
 **************************************** */
public class INIreceiptAction extends INIAction {
	// 거래에 사용할 처리 옵션(복호화, TID 생성, ACK 전송)과 버전 정보를 설정한다.
	public INIreceiptAction(Logger plog, String ppid, INIdata 	pdata) 
	{
		super(plog, ppid);
		
		// These flags are inherited; parseMessage reads useDecrypt to choose between decrypting
		// the payload and using the raw received text, and reads useAck to decide whether
		// ackConnection may run.
		useDecrypt = true;		// true 로 설정하면, 복호화를 수행한다.
		useEncrypt = false;		// true 로 설정하면, 암호화를 수행한다.
		useMakeTid = true;		// true 로 설정하면, MakeTidAction 를 수행한다.
		useAck = true;			// true 로 설정하면, 결제 성공 시 ACK 메시지를 전송한다.
		// The version string folds in the request's "type" value from pdata, and makeMessage later
		// writes it into the NM_TXVERSION element, so it must be set before makeMessage runs.
		version = CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "formpay");
		
		log.info(pid + "START receipt ("+ version +")");
	}
	
	// 현금영수증 정보를 암호화한 뒤 승인 요청 전문(XML)을 생성한다.
	public String makeMessage() throws Exception {
		// Any failure while building or encrypting the inner document, including a
		// NumberFormatException from a non-numeric CSHR_SubCnt, is logged and rethrown as
		// INIpayException with FAIL_CREATE_XML_1, so nothing after this block runs and
		// NM_ENCRYPTED and NM_SESSIONKEY are not written by this call.
		try {
			//1. 승인요청에 대한 전문 설정 및 Apply 정보 암호화 생성.
			//2. Receipt 거래를 위한 XML DATA set & Make	
			plainText_str = ""; 
			// xml Data를 set하고 make한다.
			Document xmlDoc   = XMLUtil.getDocumentInstance();
			// The inner document nests NM_PAYMENTINFO, then NM_PAYMENT, then NM_CASH, and every
			// receipt field below becomes a child of the NM_CASH element in the order it is
			// appended.
			Element inipay = xmlDoc.createElement(INIDefine.NM_PAYMENTINFO);           // 루트 엘리먼트 생성
			xmlDoc.appendChild(inipay); // 다큐먼트에 루트 엘리먼트 추가
			
			Element tag = xmlDoc.createElement(INIDefine.NM_PAYMENT);       // 부모 엘리먼트 생성
			inipay.appendChild(tag); // 루트 엘리먼트에 부모 엘리먼트 추가

			Element sub_tag = xmlDoc.createElement(INIDefine.NM_CASH);
			// 현금영수증 발급 XML Set.
			tag.appendChild(sub_tag);

			Element tmp_tag = xmlDoc.createElement(INIDefine.CSHR_APPLPRICE);
			// The amount, tax, registration number and usage fields are copied as raw text nodes
			// without any encoding, unlike the company and sub-company fields further down, which
			// go through makeElement with the request's "encode" value.
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("price")));
			sub_tag.appendChild(tmp_tag);
			
			// 공급가격
			tmp_tag = xmlDoc.createElement(INIDefine.CSHR_SUPPLYPRICE);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("sup_price")));
			sub_tag.appendChild(tmp_tag);
			
			tmp_tag = xmlDoc.createElement(INIDefine.CSHR_TAX);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("tax")));
			sub_tag.appendChild(tmp_tag);

			tmp_tag = xmlDoc.createElement(INIDefine.CSHR_SERVICEPRICE);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("srvc_price")));
			sub_tag.appendChild(tmp_tag);
			
			tmp_tag = xmlDoc.createElement(INIDefine.CSHR_REGNUM);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("reg_num")));
			sub_tag.appendChild(tmp_tag);

			// 발행용도
			tmp_tag = xmlDoc.createElement(INIDefine.CSHR_TYPE);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("useopt")));
			sub_tag.appendChild(tmp_tag);

			// 사업자번호 , 추가 항목 (CSHR_CompanyNum)
			String encodeType = actionDatas.getResult("encode");
			tmp_tag = xmlDoc.createElement("CSHR_CompanyNum");
			// The CSHR_ fields from here on use literal element names rather than INIDefine
			// constants and are built by the inherited makeElement, which receives the element,
			// its value and encodeType and returns the element to append.
			tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_CompanyNum"), encodeType, false);	
			sub_tag.appendChild(tmp_tag);
				
			// 오픈마켓 판매자 구분값
			tmp_tag = xmlDoc.createElement("CSHR_OpenMarket");
			tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_OpenMarket"), encodeType, false);	
			sub_tag.appendChild(tmp_tag);

			// 정산기관 판매자 수
			tmp_tag = xmlDoc.createElement("CSHR_SubCnt");
			tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_SubCnt"), encodeType, false);	
			sub_tag.appendChild(tmp_tag);

			// tSubCnt is the number of per-settlement-company groups: CSHR_SubCnt "3" gives 3,
			// while null, empty, "0" or "-2" give 1; a non-numeric value such as "x" throws inside
			// the try and ends in FAIL_CREATE_XML_1.
			int tSubCnt = (actionDatas.getResult("CSHR_SubCnt") != null 
							&& actionDatas.getResult("CSHR_SubCnt").length() > 0 
							&& Integer.parseInt(actionDatas.getResult("CSHR_SubCnt")) > 0 )? Integer.parseInt(actionDatas.getResult("CSHR_SubCnt")) : 1;
			
			// 오픈마켓 구분값이 "2"일 때만 정산기관별 항목을 추가
			for(int g=1; g<=tSubCnt && "2".equals(actionDatas.getResult("CSHR_OpenMarket").trim()); g++){
			
				// 정산 기관명
				tmp_tag = xmlDoc.createElement("CSHR_SubCompanyName" + g);
				// Groups are written only when the trimmed CSHR_OpenMarket value is "2"; otherwise
				// the loop condition fails at g=1 and no group is added. With tSubCnt 2 the names
				// run CSHR_SubCompanyName1 through CSHR_SubServicePrice1, then the same six with
				// suffix 2, each read from the request key of the same name. Only the company name
				// passes true as makeElement's last argument.
				tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_SubCompanyName" + g), encodeType, true);	
				sub_tag.appendChild(tmp_tag);

				// 정산 기관 사업자 번호
				tmp_tag = xmlDoc.createElement("CSHR_SubCompanyNum" + g);
				tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_SubCompanyNum" + g), encodeType, false);	
				sub_tag.appendChild(tmp_tag);

				// 정산 기관 사업자 주민번호
				tmp_tag = xmlDoc.createElement("CSHR_SubRegNum" + g);
				tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_SubRegNum" + g), encodeType, false);	
				sub_tag.appendChild(tmp_tag);

				// 정산 기관 계약 MID
				tmp_tag = xmlDoc.createElement("CSHR_SubMID" + g);
				tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_SubMID" + g), encodeType, false);	
				sub_tag.appendChild(tmp_tag);

				// 해당 정산기관 거래 금액 
				tmp_tag = xmlDoc.createElement("CSHR_SubApplPrice" + g);
				tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_SubApplPrice" + g), encodeType, false);	
				sub_tag.appendChild(tmp_tag);

				// 해당 정산기관 수수료 
				tmp_tag = xmlDoc.createElement("CSHR_SubServicePrice" + g);
				tmp_tag = makeElement(xmlDoc, tmp_tag, actionDatas.getResult("CSHR_SubServicePrice" + g), encodeType, false);	
				sub_tag.appendChild(tmp_tag);
			}

			// make plainText
			String plainStr = XMLUtil.getXMLPlain(xmlDoc);
			// crypt.encrypt returns an array; index 0 is stored as NM_ENCRYPTED and index 1 as
			// NM_SESSIONKEY, and the outer envelope below reads both back from actionDatas into
			// its payment section.
			String[] encryptedData = crypt.encrypt(plainStr);
			actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
			actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);
		} catch (Exception e) {
			log.error("FAIL_CREATE_XML", e);
			e.printStackTrace();
			throw new INIpayException(ErrorUtil.FAIL_CREATE_XML_1);
		} 
		
		// The goods count and ACK flag are fixed at "1" and written to actionDatas before being
		// read back into the NM_GOODSCNT and NM_ACK elements of the envelope.
		actionDatas.setField(INIDefine.NM_GOODSCNT, "1");
		actionDatas.setField(INIDefine.NM_ACK, "1");
		
		// plainText is reset to an empty buffer on each call; the envelope is a fresh document,
		// separate from the inner one that was encrypted.
		plainText = new StringBuffer();
		Document xmlDoc   = XMLUtil.getDocumentInstance();
		
		Element inipay = xmlDoc.createElement(INIDefine.NM_ROOT_TAG);           // 루트 엘리먼트 생성
		xmlDoc.appendChild(inipay); // 다큐먼트에 루트 엘리먼트 추가
		
		// The five section elements are created detached and filled first; they are attached to
		// the root only near the end, and that append order (goods, buyer, payment, manage,
		// reserved) fixes their order in the output.
		Element tag = xmlDoc.createElement(INIDefine.NM_GOODINFO);       // 부모 엘리먼트 생성
		Element sub_tag = xmlDoc.createElement(INIDefine.NM_BUYERINFO);
		Element sub_tag2 = xmlDoc.createElement(INIDefine.NM_PAYMENTINFO);
		Element sub_tag3 = xmlDoc.createElement(INIDefine.NM_MANAGEINFO);
		Element sub_tag4 = xmlDoc.createElement(INIDefine.NM_RESERVEDINFO);
				
		Element tmp_tag = xmlDoc.createElement(INIDefine.NM_GOODSCNT);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult(INIDefine.NM_GOODSCNT)));
		tag.appendChild(tmp_tag);

		tmp_tag = xmlDoc.createElement(INIDefine.MOID);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("oid")));
		tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.CURRENCY);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("currency")));
		tag.appendChild(tmp_tag);
		
		// Goods 부 엘리먼트 항목
		Element sub_tag5 = xmlDoc.createElement(INIDefine.GOODS);
		{
			tmp_tag = xmlDoc.createElement(INIDefine.SMID);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("mid")));
			sub_tag5.appendChild(tmp_tag);
			
			tmp_tag = xmlDoc.createElement(INIDefine.GOODSNAME);
			// Free-text fields are converted with CommonUtil.encode using the request's "encode"
			// value, then URL-encoded, and each such element carries the attribute urlencode="1";
			// the same pattern repeats for the buyer, URL and reserved fields below.
			tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("goodname"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			sub_tag5.appendChild(tmp_tag);
			
			tmp_tag = xmlDoc.createElement(INIDefine.GOODSPRICE);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("price")));
			sub_tag5.appendChild(tmp_tag);
		}
		tag.appendChild(sub_tag5);
		
		// Buyer 부 엘리먼트 항목
		tmp_tag = xmlDoc.createElement(INIDefine.NM_BUYERNAME);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("buyername"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_BUYERTEL);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("buyertel"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_BUYEREMAIL);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("buyeremail"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_PARENTEMAIL);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("parentemail"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_RECVNAME);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvname"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_RECVTEL);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvtel"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_RECVMSG);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvmsg"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_RECVADDR);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvaddr"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_RECVPOSTNUM);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("recvpostnum"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag.appendChild(tmp_tag);
		
		//Payment 부 엘리먼트 항목
		Element sub_sub_tag2 = xmlDoc.createElement(INIDefine.NM_PAYMENT);

		// The payment section carries the payment method and card join fields in clear text next
		// to the session key and ciphertext produced by the first phase.
		tmp_tag = xmlDoc.createElement(INIDefine.NM_PAYMETHOD);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("paymethod")));
		sub_sub_tag2.appendChild(tmp_tag);
		{
			tmp_tag = xmlDoc.createElement(INIDefine.NM_JOINCARD);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("joincard")));
			sub_sub_tag2.appendChild(tmp_tag);
			
			tmp_tag = xmlDoc.createElement(INIDefine.NM_JOINEXPIRE);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("joinexpire")));
			sub_sub_tag2.appendChild(tmp_tag);
			
			tmp_tag = xmlDoc.createElement(INIDefine.NM_MAILORDER);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("mailorder")));
			sub_sub_tag2.appendChild(tmp_tag);
		}	
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_SESSIONKEY);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
		sub_sub_tag2.appendChild(tmp_tag);
			
		tmp_tag = xmlDoc.createElement(INIDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
		sub_sub_tag2.appendChild(tmp_tag);
		
		sub_tag2.appendChild(sub_sub_tag2);
		
		// mangage 부 엘리먼트 항목
	 	tmp_tag = xmlDoc.createElement(INIDefine.NM_LANGUAGE);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("language")));
		sub_tag3.appendChild(tmp_tag);
				
	 	tmp_tag = xmlDoc.createElement(INIDefine.NM_URL);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("url"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag3.appendChild(tmp_tag);
	
	 	tmp_tag = xmlDoc.createElement(INIDefine.NM_TXVERSION);
		// version is the value built in the constructor from the request type.
		tmp_tag.appendChild(xmlDoc.createTextNode(version));
		sub_tag3.appendChild(tmp_tag);
		
	 	tmp_tag = xmlDoc.createElement(INIDefine.NM_TXUSERID);
		// id_customer goes into NM_TXUSERID as plain text, without the encode and URL-encode steps
		// used for the free-text fields.
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("id_customer")));
		sub_tag3.appendChild(tmp_tag);
	 	
	 	tmp_tag = xmlDoc.createElement(INIDefine.NM_ACK);
		tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult(INIDefine.NM_ACK)));
		sub_tag3.appendChild(tmp_tag);
		
		// NM_TXRN is added only when both rn and enctype are non-blank after trimming; if either
		// is missing the element is left out entirely rather than written empty.
		if(actionDatas.getResult("rn") != null && actionDatas.getResult("rn").trim().length() > 0 
		   && actionDatas.getResult("enctype") != null && actionDatas.getResult("enctype").trim().length() > 0 ) {
	 		tmp_tag = xmlDoc.createElement(INIDefine.NM_TXRN);
			tmp_tag.appendChild(xmlDoc.createTextNode(actionDatas.getResult("rn")));
			sub_tag3.appendChild(tmp_tag);
	 	}

		// reserved 부 엘리먼트 항목
		tmp_tag = xmlDoc.createElement(INIDefine.NM_MRESERVED1);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag4.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_MRESERVED2);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag4.appendChild(tmp_tag);
		
		tmp_tag = xmlDoc.createElement(INIDefine.NM_MRESERVED3);
		tmp_tag.appendChild(xmlDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		sub_tag4.appendChild(tmp_tag);
		
		// 각 부 엘리먼트를 메인 엘리먼트에 추가
		inipay.appendChild(tag);
		inipay.appendChild(sub_tag);
		inipay.appendChild(sub_tag2);
		inipay.appendChild(sub_tag3);
		inipay.appendChild(sub_tag4);
		
		// When extra XPath data is present, xmlDoc is replaced by the document domAppendElement
		// returns, and that returned document is what gets serialized.
		if(actionDatas.getXPathData() != null){
			xmlDoc = XMLUtil.domAppendElement(actionDatas.getXPathData(), xmlDoc, log, pid);
		}
		
		// make plainText
		String plainStr = XMLUtil.getXMLPlain(xmlDoc);
		// The returned string is plain XML; only the receipt details carried inside NM_ENCRYPTED
		// are encrypted.
		return plainStr;
	}
	
	// 거래 필수 필드 체크
	protected void parameterCheck() throws Exception {
		// 1. Field별 Log Write
		log.info(pid + "PAYMETHOD   : "	+ actionDatas.getResult("paymethod"));
		// Field values are logged at debug level, except the payment method, which is logged at
		// info.
		log.debug(pid + "PRICE       : " + actionDatas.getResult("price"));
		log.debug(pid + "SUP_PRICE   : " + actionDatas.getResult("sup_price"));
		log.debug(pid + "TAX         : " + actionDatas.getResult("tax"));
		log.debug(pid + "SRVC_PRICE  : " + actionDatas.getResult("srvc_price"));
		log.debug(pid + "USEOPT      : " + actionDatas.getResult("useopt"));
		
		// The registration number is masked before logging: if it is longer than 7 characters, all
		// but the last 7 are kept and seven asterisks are appended, so "1234567890123" logs as
		// "123456*******"; otherwise every digit becomes "*", so "12-345" logs as "**-***".
		if(actionDatas.getResult("reg_num").length() > 7) { //7자리 이하일 경우 SubString 불가
			log.debug(pid + "REGNUM      : " + actionDatas.getResult("reg_num").substring(0, actionDatas.getResult("reg_num").length() - 7)+ "*******");
		}else{
			log.debug(pid + "REGNUM      : " + actionDatas.getResult("reg_num").replaceAll("\\d","*"));
		}
		// Text fields are logged after CommonUtil.encode with the request's encode value, the same
		// conversion used when building the message.
		log.debug(pid + "GOODNAME    : " + CommonUtil.encode(actionDatas.getResult("goodname"), actionDatas.getResult("encode")));
		log.debug(pid + "BUYERNAME   : " + CommonUtil.encode(actionDatas.getResult("buyername"), actionDatas.getResult("encode")));
		log.debug(pid + "BUYERTEL    : " + CommonUtil.encode(actionDatas.getResult("buyertel"), actionDatas.getResult("encode")));
		log.debug(pid + "BUYEREMAIL  : " + CommonUtil.encode(actionDatas.getResult("buyeremail"), actionDatas.getResult("encode")));
		
		// 2. 필수 Field 체크
		if(CommonUtil.checkNull(actionDatas.getResult("admin"))) {		
				// Required fields are checked in this order and the first one that
				// CommonUtil.checkNull flags throws its own ErrorUtil code, so a request missing
				// both mid and price reports only the mid error.
				log.error(pid + "KEYPASSWORD(ADMIN) is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}
		
		if(CommonUtil.checkNull(actionDatas.getResult("mid"))) {
				log.error(pid + "MID is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_MID);	
		}
		
		if(CommonUtil.checkNull(actionDatas.getResult("paymethod"))) {
				log.error(pid + "PAYMETHOD is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_PAYMETHOD);	
		}
		
		if(CommonUtil.checkNull(actionDatas.getResult("price"))) {
				log.error(pid + "PRICE is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_PRICE);	
		}
	
		if(CommonUtil.checkNull(actionDatas.getResult("currency"))) {
				log.error(pid + "CURRENCY is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_CURRENCY);	
		}
		
		if(CommonUtil.checkNull(actionDatas.getResult("goodname"))) {
				log.error(pid + "GOODNAME is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_GOODNAME);	
		}
	
		if(CommonUtil.checkNull(actionDatas.getResult("buyername"))) {
				log.error(pid + "BUYERNAME is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_BUYERNAME);	
		}
	
		if(CommonUtil.checkNull(actionDatas.getResult("buyertel"))) {
				log.error(pid + "BUYERTEL is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_BUYERTEL);	
		}
	
		if(CommonUtil.checkNull(actionDatas.getResult("buyeremail"))) {
				log.error(pid + "BUYEREMAIL is NULL");
				throw new INIpayException(ErrorUtil.NULL_FIELD_BUYERMAIL);	
		}
	}
	
	//  수신부분 파싱
	public INIdata parseMessage(String receivedText) throws Exception {
		// The reply is read in a fixed layout: a header of INIDefine.HEAD_LENGTH characters, then
		// the XML body, then a signature tail, with the body and tail lengths given inside the
		// header.
		MessageUtil msgModule = new MessageUtil();
		
		INIdata temp = new INIdata();
		
		// init twoWay parse
		String MsgHead, MsgBody, MsgTail; // Message Header Body Tail
		int bodyLen = 0, tailLen = 0;
		int strIdx;
		boolean signChecked;
		
		// Header fields are read from both ends: the TID is the last HEAD_TID_LEN characters, the
		// total price sits just before it and the MID just before that, while the first
		// HEAD_BODY_LEN characters give the body length and the next HEAD_TAIL_LEN give the tail
		// length.
		MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);
		strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
		temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));
		
		// Only the price is trimmed, which removes any surrounding spaces in its fixed-width slot;
		// the TID and MID are stored exactly as sliced.
		strIdx = strIdx - INIDefine.HEAD_TOTPRICE_LEN;
		temp.setField(INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim());
		
		strIdx = strIdx - INIDefine.HEAD_MID_LEN;
		temp.setField(INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));
		
		// Both lengths must be plain decimal digits with no spaces; anything else makes
		// Integer.parseInt throw NumberFormatException out of this method.
		bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));
		tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));
		
		// With a 100-character header, bodyLen 250 and tailLen 40, the body is characters 100 to
		// 349 and the tail 350 to 389; a received text shorter than the header plus both lengths
		// makes substring throw StringIndexOutOfBoundsException.
		MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH + bodyLen);
		MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);
		
		// xml Data를 set하고 make한다.
		XMLUtil pdoc  = new XMLUtil(false, log, pid);
		pdoc.domParse(MsgBody);
		// The body XML is flattened by getAllValues into temp first, so the result code and the
		// NM_SESSIONKEY, NM_ENCRYPTED and NM_PGCERTKEY values used below all come from the body.
		temp.addData(pdoc.getAllValues("/", log, pid));
		
		// 결과코드 처리
		temp.setField(INIDefine.RECEIPT_MOREACTION, checkMoreAction(temp.getResult(INIDefine.NM_RESULTCODE)));
		
		log.debug("#RECEIPT_RESULT = " + temp.getResult(INIDefine.NM_RESULTCODE));
		// checkMoreAction above and makeResultMsg here both receive the result code as received;
		// checkResultCode replaces it only afterwards, so moving that line up would feed the
		// replaced code to the other two.
		temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));
		
		// An exception from chkSign and a false result both end in INIpayException with
		// FAIL_CHK_SIGN, so an unverified message is neither decrypted nor returned.
		try {
			// 전문에 대한 사인 체크
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			log.debug(pid + "signChecked="+signChecked);						
		} catch (Exception e) {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		
		// 사인이 맞는지 확인하고 맞지 않다면 에러를 발생한다.
		if (signChecked) {
			log.info(pid + "SIGN CHECK OK");
			// A non-blank NM_PGCERTKEY in a verified reply is passed to
			// CryptoUtilMerge.replacePGPubKey with the request's inipayhome value; its boolean
			// result is only logged, and processing continues either way.
			if ( temp.getResult(INIDefine.NM_PGCERTKEY) != null && temp.getResult(INIDefine.NM_PGCERTKEY).trim().length() > 0 ){
				boolean result = CryptoUtilMerge.replacePGPubKey(temp.getResult(INIDefine.NM_PGCERTKEY), actionDatas.getResult("inipayhome"));
				log.debug(pid+ "PG PUBKEY OVERWrite, RESULT = " + result);
				log.debug(pid+ "SUCCESS replace PG Public key.");
			}
			
			// 사인 확인 후 복호화를 수행
			// 복호화에 실패한다면 성공결제일 경우 실패처리 이므로 관리자 에러를 발생한다.
			String receivedStr;
			// When decryption throws, the method returns temp at once with only the body fields,
			// skipping the decrypted data, the reserved-field parsing and the ACK; TX_FAIL_DECRYPT
			// is set only when the already rewritten result code equals SUCCESS_PAY.
			try {
				if (useDecrypt) {
					receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
					log.info(pid + "DECRYPT OK");
				} else {
					// With useDecrypt off, the whole received text, header and tail included, is
					// what parsingReceivedData parses below.
					receivedStr = receivedText;
				}
			} catch (Exception e) {
				log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);
				// 성공결제일 경우에만 복호화 실패 표시
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}
				return temp;
			}
			
			log.debug(pid + receivedStr);
			
			// DATA를 파싱
			temp.addData(parsingReceivedData(receivedStr));	
						
			// 예약 항목 값들을 파싱
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "=")); // GTML reserved1 필드 value set
			// Each reserved field is split on "&" and "=" and its pairs are merged into temp, so
			// an mreserved1 of "a=1&b=2" adds keys a and b; this happens after the decrypted data
			// has been merged.
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "=")); // GTML reserved2 필드 value set
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "=")); // GTML reserved3 필드 value set
				
			// The three PG reserved fields go through the same split, using whatever values the
			// body or the decrypted payload supplied.
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "=")); // PG reserved1 필드 value set
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "=")); // PG reserved2 필드 value set 
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "=")); // PG reserved3 필드 value set 
		} else {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		
		// The ACK is sent only after all parsing has finished, and only when useAck is set and the
		// result code, as rewritten by checkResultCode, equals SUCCESS_PAY; failed payments return
		// without calling ackConnection.
		if (useAck) {
			String tmpResultCode = temp.getResult(INIDefine.NM_RESULTCODE);
			// 결제 성공인 경우에만 ACK 전송
			if ( (INIDefine.SUCCESS_PAY).equals(tmpResultCode) ) {
				log.info(pid + "WAIT ACK...");
				ackConnection();	
			}
		}
		return temp;
	}
	
	// XML을 Data Parsing하여 값을 얻어옴.
	protected INIdata parsingReceivedData(String pxml) throws Exception {
		INIdata result = new INIdata();	
		XMLUtil xmldoc = null;
		
		// Any exception during parsing or renaming is logged and rethrown as INIpayException with
		// FAIL_PARSE_RCVDATA_1, which hides the original cause from the caller.
		try {
			// pxml XML구조에 대한 DATA를 Parse
			xmldoc = new XMLUtil(false);
			xmldoc.domParse(pxml);
			Hashtable parseData = xmldoc.getAllValues("/", log, pid);
			String tmp_paymethod = actionDatas.getResult("paymethod");
			// The payment method is trimmed and upper-cased once, and null or blank becomes "", so
			// "card " selects the CARD branch; the repeated toUpperCase calls below do not change
			// it further.
			tmp_paymethod = ((tmp_paymethod != null) && (tmp_paymethod.trim().length() > 0))? tmp_paymethod.trim().toUpperCase() : "";

			// Each known method maps to the key prefix its reply fields use, for example
			// DIRECTBANK to ACCT and VBANK to VACT, and replaceStandardName copies that prefix's
			// approval number, date and time to the common keys.
			if (tmp_paymethod.toUpperCase().equals("CARD")) { // Payment Method가 CARD인 경우
				parseData = replaceStandardName(parseData, "CARD"); 
			} else if (tmp_paymethod.toUpperCase().equals("VCARD")) { // Payment Method가 VCARD인 경우
				// VCARD replies carry ISP_ keys, so they are first copied under the CARD prefix
				// (ISP_ApplNum also becomes CARD_ApplNum) before the common names are filled.
				parseData = replaceStandardName(parseData, "CARD", true, "ISP");
				
				// 가상카드일 경우 CARD_CardNum, CARD_CardCode 값을
				// 기존 이름인 CARD_Num, CARD_Code 로도 넣어 준다.
				String temp_cardnum = (String)parseData.get("CARD_CardNum");
				// The old key names are written only for non-empty values, so a missing or empty
				// CARD_CardNum leaves CARD_Num absent.
				if (temp_cardnum != null && temp_cardnum.length() > 0) {
					parseData.put("CARD_Num", temp_cardnum);
					log.debug(pid + "VCard, Card_Num : " + temp_cardnum);
				}
				String temp_cardcode = (String)parseData.get("CARD_CardCode");
				if (temp_cardcode != null && temp_cardcode.length() > 0) {
					parseData.put("CARD_Code", temp_cardcode);
					log.debug(pid + "VCard, Card_Code : " + temp_cardcode);
				}
			} else if (tmp_paymethod.toUpperCase().equals("OCBPOINT")) { // Payment Method가 OCBPOINT인 경우
				parseData = replaceStandardName(parseData, "OCB");
			} else if (tmp_paymethod.toUpperCase().equals("DIRECTBANK")) { // Payment Method가 DIRECTBANK인 경우
				parseData = replaceStandardName(parseData, "ACCT");
			} else if (tmp_paymethod.toUpperCase().equals("CASH")) { // Payment Method가 CASH인 경우
				parseData = replaceStandardName(parseData, "CSHR");
			} else if (tmp_paymethod.toUpperCase().equals("VBANK")) { // Payment Method가 VBANK인 경우
				parseData = replaceStandardName(parseData, "VACT");
			} else if (tmp_paymethod.toUpperCase().equals("HPP")) { // Payment Method가 HPP인 경우
				parseData = replaceStandardName(parseData, "HPP");
			} else if (tmp_paymethod.toUpperCase().equals("ARS1588BILL")) { // Payment Method가 ARS1588BILL인 경우 
				parseData = replaceStandardName(parseData, "ARSB");
			} else if (tmp_paymethod.toUpperCase().equals("PHONEBILL")) { // Payment Method가 PHONEBILL인 경우
				parseData = replaceStandardName(parseData, "PHNB");
			} else if (tmp_paymethod.toUpperCase().equals("CULTURE")) { // Payment Method가 CULTURE인 경우
				parseData = replaceStandardName(parseData, "CULT");
			} else if (tmp_paymethod.toUpperCase().equals("DGCL")) { // Payment Method가 DGCL 경우
				parseData = replaceStandardName(parseData, "GAMG");
			} else if (tmp_paymethod.toUpperCase().equals("EDCL")) { // Payment Method가 EDCL인 경우
				parseData = replaceStandardName(parseData, "EDCG");
			} else if (tmp_paymethod.toUpperCase().equals("TEEN")) { // Payment Method가 TEEN인 경우
				parseData = replaceStandardName(parseData, "TEEN");
			} else if (tmp_paymethod.toUpperCase().equals("BCSH")) { // Payment Method가 액면권(BCSH)인 경우
				parseData = replaceStandardName(parseData, "BCSH");
			} else { // Payment Method가 위의 Type이 아닌 경우 대문자 접두어로 처리
				// An unlisted method uses its own upper-cased name as the prefix, so "ABC" maps
				// ABC_ApplNum; a blank method gives the prefix "", which matches keys such as
				// "_ApplNum".
				parseData = replaceStandardName(parseData, tmp_paymethod.toUpperCase());
			}
			result.addData(parseData);
		} catch (Exception ex) {
			log.error(pid + "FAIL XMLParse.");
			throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
		}
		return result;
	}
	
	// M-Option의 Standard가 아닌것들에 대해 Standard가 되도록 함
	private Hashtable replaceStandardName(Hashtable pData, String pPrefix) {
		// This overload renames the approval keys without changing any prefix.
		return replaceStandardName(pData, pPrefix, false, null);
	}
	
	// M-Option의 Standard가 아닌것들에 대해 Standard가 되도록 함.
	// changePrefix의 경우 접두어까지 바꾸기 위한 기능으로, 가상카드에서 사용
	@SuppressWarnings("unchecked")
	private Hashtable replaceStandardName(Hashtable pData, String pPrefix, boolean changePrefix, String srcPrefix) {
		// result is the same table as pData, so the copies are added to the caller's table and
		// that same object is returned.
		Hashtable result = pData;
		String key = "";
		Enumeration keys = pData.keys();

		// Prefix copying runs only when changePrefix is set and srcPrefix is non-empty; the part
		// from the first underscore is kept, so with srcPrefix ISP and pPrefix CARD, ISP_CardNum
		// is also stored as CARD_CardNum while the original key stays.
		if(changePrefix && (srcPrefix != null) && (srcPrefix.length() > 0)) {
			log.debug(pid + "Replace PriFix : " + srcPrefix + " > " + pPrefix);
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				if (key.startsWith(srcPrefix)) {
					result.put(pPrefix + key.substring(key.indexOf("_"), key.length()), pData.get(key));
				}
			}
			// The enumeration is taken again from the table so that the renaming loop below also
			// sees the keys added by the copy.
			keys = result.keys();
		}
		
		// Only exact matches of pPrefix followed by _ApplNum, _ApplDate or _ApplTime are copied;
		// with prefix CSHR, a CSHR_ApplNum of "12345" is also stored under ApplNum, overwriting
		// any earlier ApplNum, and all other keys are left as they are.
		while(keys.hasMoreElements()) {
			key = (String)keys.nextElement();
			if (key.equals(pPrefix + "_ApplNum")) { // 승인번호
				result.put("ApplNum", pData.get(key));
				log.debug(pid + "ApplNum : " + pData.get(key));
			} else if(key.equals(pPrefix + "_ApplDate")) { // 승인일자
				result.put("ApplDate", pData.get(key));
				log.debug(pid + "ApplDate : " + pData.get(key));
			} else if(key.equals(pPrefix + "_ApplTime")) { // 승인시간
				result.put("ApplTime", pData.get(key));
				log.debug(pid + "ApplTime : " + pData.get(key));
			}
		}
		
		return result;
	} 
}
