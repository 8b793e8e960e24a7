/*
 * Builds the escrow delivery-registration request and reads its reply. makeMessage copies delivery
 * fields from actionDatas into an inner XML document and encrypts it with crypt. It then wraps the
 * ciphertext and session key, with language, URL, version and ack data, in an outer document and
 * returns that serialized text. parameterCheck logs key fields and rejects a missing admin, mid or
 * tid, or a tid of the wrong length. parseMessage splits a reply into header, body and tail,
 * verifies the signature over body and tail, then decrypts and merges the payload. The flags set
 * in the constructor decide which branches these methods take.
 */
package com.lorreno.inipay.escrow.actions;

import com.lorreno.inipay.actions.INIAction;
import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.MessageUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIescrowDefine;
import com.lorreno.util.etc.INIpayException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @description	에스크로 배송 등록 거래
 */
public class INIescrowDeliveryAction extends INIAction {

	/**
	 * Sets the inherited flags this class reads later: useDecrypt true sends parseMessage down its
	 * decrypt path, and useAck false skips the ack field override in makeMessage and the ack wait
	 * in parseMessage. The other two flags are not read in this class.
	 */
	public INIescrowDeliveryAction(Logger log, String pid, INIdata pdata) {
		super(log, pid);
		useDecrypt = true;
		useEncrypt = false;
		useMakeTid = false;
		useAck = false;
		
		// Folds the escrowtype from the supplied pdata into the inherited version string. The
		// result is logged here and written into the txversion element of every outgoing message.
		version = CommonUtil.makeVersion(version, pdata.getResult("escrowtype"), "pureJAVA", "INIescrow");
		
		log.info( pid + "START escrow (" + version + ")" );    
	}

	/**
	 * @description xml 메시지를 생성/암호화하여 최종 전송 메시지를 생성한다.
	 */
	public String makeMessage() throws Exception {

		/////////////////////////////////////////
		/// 1. 전문(ESCROWINFO) 생성 부분 시작 ///
		////////////////////////////////////////
		try {
			// xmlroot 엘리멘트를 생성
			Document document = XMLUtil.getDocumentInstance();
			// The inner document is the plaintext that gets encrypted. None of it travels in the
			// clear; only its ciphertext and session key are placed in the outer document below.
			Element escrowinfo = document.createElement(INIescrowDefine.NM_ESCROWINFO);
			document.appendChild(escrowinfo);

			// 배송 정보
			Element delivery = document.createElement(INIescrowDefine.NM_DELIVERY);
			escrowinfo.appendChild(delivery);
			
			// Numeric and date/time style fields such as count, ip, mac, day, time, report,
			// charge, confirm day, invoice day, goods count and price go in as raw text. Free-text
			// fields are encoded with the charset in the "encode" field, URL-encoded, and marked
			// with urlencode="1".
			Element tmp_tag = document.createElement(INIescrowDefine.NM_DLV_CNT);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_cnt")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_OID);
			// Each marked field is built the same way: the raw value is converted with
			// CommonUtil.encode using actionDatas' "encode" value, and the result is passed
			// through getURLEncode. The attribute records that the receiver must URL-decode this
			// element and no other.
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("oid"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_SOID);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("soid"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_NAME);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_name"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_IP);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_ip")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_MAC);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_mac")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_DAY);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_date")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_TIME);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_time")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_REPROT);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_report")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_SENDNAME);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_sendname"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_SENDPOST);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_sendpost"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_SENDADDR1);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_sendaddr1"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_SENDADDR2);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_sendaddr2"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_SENDTEL);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_sendtel"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_RECVNAME);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_recvname"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_RECVPOST);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_recvpost"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_RECVADDR);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_recvaddr"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_RECVTEL);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_recvtel"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_EXCODE);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_excode"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_EXNAME);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_exname"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_INVOICE);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_invoice"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_CHARGE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_charge")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_CONFIRMDAY);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_confirmday")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_INVOICEDAY);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_invoiceday")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_GOODSCODE);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_goodscode"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_GOODS);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_goods"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
				
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_GOODSCNT);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlv_goodscnt")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_PRICE);
			// The price element reads the plain "price" key, not a dlv_-prefixed one. It is the
			// same key that parameterCheck logs.
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("price")));
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_RESERVED1);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_reserved1"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_RESERVED2);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_reserved2"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIescrowDefine.NM_DLV_RESERVED3);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dlv_reserved3"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			delivery.appendChild(tmp_tag);
			

			///////// 1-1. 세션키 생성 및 전문 암호화 ////////
			////////////////////////////////////////////////
			String plainStr = XMLUtil.getXMLPlain(document);

			// encrypt returns a two-element array: index 0 is the ciphertext and index 1 is the
			// session key. Both are stored in actionDatas so the outer document can read them back
			// and the debug lines can log them.
			String[] encryptedData = crypt.encrypt(plainStr);

			actionDatas.setField("encrypted", encryptedData[0]);
			actionDatas.setField("sessionkey", encryptedData[1]);
			log.debug(pid + "SESSIONKEY : " + actionDatas.getResult("sessionkey"));
			log.debug(pid + "ENCRYPTED  : " + actionDatas.getResult("encrypted"));

		} catch (Exception e) {
			log.error("FAIL MAKE XML", e);
			throw new INIpayException(ErrorUtil.FAIL_CREATE_XML_1);
		}
		/// 1. 전문(ESCROWINFO) 생성 부분 종료 ///

		/////////////////////////////////////////
		///////// 2. 통신규격 생성 부분 시작 ///////
		////////////////////////////////////////
		plainText = new StringBuffer();

		// This outer document is what is actually returned. It carries escrowinfo with the session
		// key and ciphertext, plus manageinfo with the system fields.
		Document document = XMLUtil.getDocumentInstance();

		// 루트 엘리멘트 생성
		Element inipay = document.createElement(INIescrowDefine.NM_ROOT_TAG);
		document.appendChild(inipay);

		// 거래 관련 정보
		Element escrowinfo = document.createElement(INIescrowDefine.NM_ESCROWINFO);
		inipay.appendChild(escrowinfo);

		Element tmp_tag = document.createElement(INIescrowDefine.NM_SESSIONKEY);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("sessionkey")));
		escrowinfo.appendChild(tmp_tag);

		tmp_tag = document.createElement(INIescrowDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("encrypted")));
		escrowinfo.appendChild(tmp_tag);

		// 시스템 관련 정보
		Element manageinfo = document.createElement(INIDefine.NM_MANAGEINFO);
		inipay.appendChild(manageinfo);

		tmp_tag = document.createElement(INIDefine.NM_LANGUAGE);
		// Language and URL get the same charset-then-URL encoding and urlencode marker as the
		// free-text delivery fields.
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("language"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		manageinfo.appendChild(tmp_tag);

		tmp_tag = document.createElement(INIDefine.NM_URL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("url"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		manageinfo.appendChild(tmp_tag);

		tmp_tag = document.createElement(INIDefine.NM_TXVERSION);
		tmp_tag.appendChild(document.createTextNode(version));
		manageinfo.appendChild(tmp_tag);	
		
		// With useAck false from the constructor, this branch is skipped. The ack element then
		// carries whatever ack value actionDatas already holds, so it may be empty if none was
		// set.
		if (useAck) {
			actionDatas.setField(INIDefine.NM_ACK, "1");
		}

		tmp_tag = document.createElement(INIDefine.NM_ACK);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ACK)));
		manageinfo.appendChild(tmp_tag);
		
		
		// rn 과 enctype 값이 모두 있는 경우에만 txrn 을 포함.
		if ( ( actionDatas.getResult("rn") != null && actionDatas.getResult( "rn" ).trim().length() > 0 )
			&& ( actionDatas.getResult("enctype") != null && actionDatas.getResult( "enctype" ).trim().length() > 0 ) ) {
			// Only the rn value is written into txrn; enctype only gates whether the element
			// exists. For example, rn "abc" with enctype "  " adds no txrn because the trimmed
			// enctype is empty.
			tmp_tag = document.createElement(INIDefine.NM_TXRN);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("rn")));
			manageinfo.appendChild(tmp_tag);
		}
		
		///////// 상세전문 관련 추가 정보 (dom strings) ////////
		//////////////////	DOM Attach  ///////////////
		if( actionDatas.getXPathData() != null )
			document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log, pid);

		// 2-1. 전문 최종전송 형태 생성
		String plainStr = XMLUtil.getXMLPlain(document);

		return plainStr;
	}

	/**
	 * @description 파라메터 체크
	 */
	protected void parameterCheck() throws Exception {
		// 입력데이터가 제대로 입력되었는지 체크

		log.debug(pid + "TID         : " + actionDatas.getResult("tid"));
		// These debug lines run before any validation, so they log values even for a request that
		// is about to be rejected.
		log.debug(pid + "PRICE       : " + actionDatas.getResult("price"));
		log.debug(pid + "OID         : " + actionDatas.getResult("oid"));
		log.debug(pid + "DLV_REPORT  : " + actionDatas.getResult("dlv_report"));
		log.debug(pid + "DLV_INVOICE : " + actionDatas.getResult("dlv_invoice"));
		log.debug(pid + "DLV_NAME    : " + actionDatas.getResult("dlv_name"));
		log.debug(pid + "DLV_EXCODE  : " + actionDatas.getResult("dlv_excode"));
		log.debug(pid + "DLV_EXNAME  : " + actionDatas.getResult("dlv_exname"));
		log.debug(pid + "DLV_CHARGE  : " + actionDatas.getResult("dlv_charge"));
		log.debug(pid + "DLV_GOODS   : " + actionDatas.getResult("dlv_goods"));
		
		// The checks run in a fixed order (admin, mid, tid, then tid length), and the first one
		// that fails throws its own error code. For example, a request missing both mid and tid
		// reports NULL_FIELD_MID.
		if (CommonUtil.checkNull(actionDatas.getResult("admin"))) {
			log.error(pid + "KEYPASSWORD(ADMIN) is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}

		if (CommonUtil.checkNull(actionDatas.getResult("mid"))) {
			log.error(pid + "MID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}

		if (CommonUtil.checkNull(actionDatas.getResult("tid"))) {
			log.error(pid + "TID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
		}

		// This runs after the tid null check, so the trim is only reached for a tid that passed
		// it. Surrounding spaces are ignored, but the trimmed length must equal HEAD_TID_LEN
		// exactly.
		if (actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN) {
			log.error(pid + "CHECK LENGTH OF TID");
			throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}
	
	}

	/**
	 * @description 응답메시지 parsing
	 */
	public INIdata parseMessage(String receivedText) throws Exception {

		MessageUtil msgModule = new MessageUtil();
		INIdata temp = new INIdata();

		// The executed-PG marker is placed in the result before any parsing. It is therefore
		// present even when decryption fails and temp is returned early.
		temp.setField("excutedpg", getExcutedPG());

		// The header is the first HEAD_LENGTH characters. A reply shorter than that, or one whose
		// declared body and tail lengths run past its end, throws StringIndexOutOfBoundsException
		// from substring rather than an INIpayException.
		String MsgHead = receivedText.substring(0, INIescrowDefine.HEAD_LENGTH);

		// Header fields are read backwards from the header's end: the last HEAD_TID_LEN characters
		// are the tid, the total price sits just before it and is trimmed, and the mid comes
		// before that. The tid and mid are kept untrimmed.
		int strIdx = MsgHead.length() - INIescrowDefine.HEAD_TID_LEN;
		temp.setField(INIescrowDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

		strIdx -= INIescrowDefine.HEAD_TOTPRICE_LEN;
		temp.setField(INIescrowDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx + INIescrowDefine.HEAD_TOTPRICE_LEN).trim());

		strIdx -= INIescrowDefine.HEAD_MID_LEN;
		temp.setField(INIescrowDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx + INIescrowDefine.HEAD_MID_LEN));

		// The header's front holds two decimal lengths: the body length in the first HEAD_BODY_LEN
		// characters and the tail length right after it. Non-digit text here throws
		// NumberFormatException.
		int bodyLen = Integer.parseInt(MsgHead.substring(0, INIescrowDefine.HEAD_BODY_LEN));

		int tailLen = Integer.parseInt(MsgHead.substring(INIescrowDefine.HEAD_BODY_LEN, INIescrowDefine.HEAD_BODY_LEN + INIescrowDefine.HEAD_TAIL_LEN));

		// Worked example: if the header declares a body of 120 and a tail of 40, the body is
		// characters HEAD_LENGTH to HEAD_LENGTH+120 and the tail is the next 40. Anything after
		// that is ignored.
		String MsgBody = receivedText.substring(INIescrowDefine.HEAD_LENGTH, INIescrowDefine.HEAD_LENGTH + bodyLen);

		String MsgTail = receivedText.substring(INIescrowDefine.HEAD_LENGTH + bodyLen, INIescrowDefine.HEAD_LENGTH + bodyLen + tailLen);

		XMLUtil pdoc = new XMLUtil(false, log, pid);
		pdoc.domParse(MsgBody);
		// The values from the body XML, including the session key and ciphertext read later, are
		// merged into temp. The result message and code are then rewritten through makeResultMsg
		// and checkResultCode before the signature is checked.
		temp.addData(pdoc.getAllValues("/",log, pid));

		temp.setField(INIescrowDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIescrowDefine.NM_RESULTMSG)));
		temp.setField(INIescrowDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIescrowDefine.NM_RESULTCODE)));

		////// 서명확인(xmldsig) /////
		////////////////////////////

		boolean signChecked;
		try {
			// The signature is checked over the raw body text and the tail. A thrown exception and
			// a false result both end in the same FAIL_CHK_SIGN error, so callers cannot tell them
			// apart.
			signChecked = crypt.chkSign(MsgBody, MsgTail);

			log.debug(pid + "signChecked=" + signChecked);
		} catch (Exception e) {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if (signChecked) {
			
			log.info(pid + "SIGN CHECK OK");

			////// 전문 복호화 및 parsing /////
			//////////////////////////////
			String receivedStr;
			try {
				if (useDecrypt) {
					// Decryption uses the session key and ciphertext taken from the body XML.
					// Because the constructor set useDecrypt true, this is the path this action
					// takes.
					receivedStr = crypt.decrypt(temp.getResult(INIescrowDefine.NM_SESSIONKEY), temp.getResult(INIescrowDefine.NM_ENCRYPTED));
					log.info(pid + "DECRYPT OK");
				} else {
					receivedStr = receivedText;
				}
			} catch (Exception e) {
				log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);

				// A decrypt failure does not throw. temp is returned with the header and body
				// values, and the TX_FAIL_DECRYPT marker is added only when the result code equals
				// SUCCESS_PAY, so a caller can see a success code alongside a decrypt failure.
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}
				return temp;
			}
			log.debug(pid + receivedStr);
			// This call sits outside the decrypt try block. A payload that decrypts but will not
			// parse therefore throws FAIL_PARSE_RCVDATA_1 instead of returning temp.
			temp.addData(parsingReceivedData(receivedStr));

			// Each reserved field is split on "&" into pairs and on "=" into name and value, and
			// the pairs are merged into temp as fields of their own. For example, "a=1&b=2" adds
			// fields a and b.
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));

			// The ack wait needs both useAck and a success result code. With useAck false from the
			// constructor, ackConnection is not reached for this action.
			if ((useAck) && (INIescrowDefine.SUCCESS_PAY.equals(temp.getResult(INIescrowDefine.NM_RESULTCODE)))) {
				log.info(pid + "WAIT ACK...");
				ackConnection();
			}

			return temp;

		} else {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
	}

	/**
	 * @description xml 메세지 파싱하는 메소드
	 * @param pxml 파싱할 xml
	 * @return xml 데이터
	 * @throws Exception
	 */
	protected INIdata parsingReceivedData(String pxml) throws Exception {

		// Parses decrypted payload XML into a fresh INIdata containing every value found from the
		// root. Any failure, including malformed XML, is logged and replaced by
		// FAIL_PARSE_RCVDATA_1, and the original exception is not kept.
		INIdata result = new INIdata();
		XMLUtil xmldoc = null;

		try {

			xmldoc = new XMLUtil(false);
			xmldoc.domParse(pxml);
			result.addData(xmldoc.getAllValues("/",log, pid));

			return result;
		} catch (Exception ex2) {
			log.error(pid + "FAIL XMLParse.");
			throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
		}
	}

}
