/*
 * Builds the escrow deny-confirm request and reads its reply. makeMessage puts the dcnf_name field
 * into an inner XML document and encrypts it. It then wraps the session key, the ciphertext and
 * management fields into an outer XML string. parameterCheck rejects requests with no admin, mid
 * or tid, or with a tid of the wrong length. parseMessage splits the reply into header, body and
 * tail, checks the tail signature over the body, decrypts the payload and merges everything into
 * one INIdata. All steps share actionDatas, crypt, version and the use flags inherited from
 * INIAction.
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

public class INIescrowDenyConfirmAction extends INIAction {

	public INIescrowDenyConfirmAction(Logger log, String pid, INIdata pdata) {
		super(log, pid);

		this.useDecrypt = true;
		this.useEncrypt = false;
		this.useMakeTid = false;
		this.useAck     = false;

		// The version is built from the escrowtype of the input data. makeMessage sends it as the
		// txversion element.
		version = CommonUtil.makeVersion(version, pdata.getResult("escrowtype"), "pureJAVA", "INIescrow");
		log.info(pid + "START escrow (" + version + ")");
	}

	/**
	 * The result is a single XML string. It reads sessionkey and encrypted back from actionDatas,
	 * so the encryption block must run before the envelope is built.
	 */
	public String makeMessage() throws Exception {
		// XML생성
		try {
			// 1. XML 작성
			Document document = XMLUtil.getDocumentInstance();

			Element escrowinfo = document.createElement(INIescrowDefine.NM_ESCROWINFO);
			document.appendChild(escrowinfo);

			Element denyconfirm = document.createElement(INIescrowDefine.NM_DENYCONFIRM);
			escrowinfo.appendChild(denyconfirm);

			Element tmp_tag;

			// dcnf_name : URLEncode
			tmp_tag = document.createElement(INIescrowDefine.NM_DCNF_NAME);
			// dcnf_name is first re-encoded with the charset in the encode field, then
			// URL-encoded. The urlencode="1" attribute marks the value as encoded.
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("dcnf_name"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			denyconfirm.appendChild(tmp_tag);

			String plainStr = XMLUtil.getXMLPlain(document);

			// 2. 암호화
			String[] encryptedData = crypt.encrypt(plainStr);

			actionDatas.setField("encrypted", encryptedData[0]);
			actionDatas.setField("sessionkey", encryptedData[1]);
			log.info(pid + "SESSIONKEY : " + actionDatas.getResult("sessionkey"));
			log.info(pid + "ENCRYPTED  : " + actionDatas.getResult("encrypted"));

		} catch (Exception e) {
			log.error("FAIL MAKE XML", e);
			// Any failure while building or encrypting the inner XML becomes FAIL_CREATE_XML_1.
			// The original cause goes only to the log.
			throw new INIpayException(ErrorUtil.FAIL_CREATE_XML_1);
		}

		plainText = new StringBuffer();

		// This second document is the plain envelope. It holds escrowinfo with the session key and
		// ciphertext, and manageinfo with language, url, version, ack and, when present, rn.
		Document document = XMLUtil.getDocumentInstance();

		Element inipay = document.createElement(INIescrowDefine.NM_ROOT_TAG);
		document.appendChild(inipay);

		Element escrowinfo = document.createElement(INIescrowDefine.NM_ESCROWINFO);
		inipay.appendChild(escrowinfo);

		Element tmp_tag;

		// sessionkey 입력
		tmp_tag = document.createElement(INIescrowDefine.NM_SESSIONKEY);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("sessionkey")));
		escrowinfo.appendChild(tmp_tag);

		// encrypted 입력
		tmp_tag = document.createElement(INIescrowDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("encrypted")));
		escrowinfo.appendChild(tmp_tag);

		Element manageinfo = document.createElement(INIDefine.NM_MANAGEINFO);
		inipay.appendChild(manageinfo);

		// language 입력
		tmp_tag = document.createElement(INIDefine.NM_LANGUAGE);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("language"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		manageinfo.appendChild(tmp_tag);

		// url 입력
		tmp_tag = document.createElement(INIDefine.NM_URL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("url"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		manageinfo.appendChild(tmp_tag);

		// version 입력
		tmp_tag = document.createElement(INIDefine.NM_TXVERSION);
		tmp_tag.appendChild(document.createTextNode(version));
		manageinfo.appendChild(tmp_tag);

		// ack 입력
		if (useAck) {
			actionDatas.setField(INIDefine.NM_ACK, "1");
		}
		// The ack element is always written. Its text is "1" only when useAck is set, which the
		// constructor turns off; otherwise it is whatever actionDatas already holds.
		tmp_tag = document.createElement(INIDefine.NM_ACK);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ACK)));
		manageinfo.appendChild(tmp_tag);

		// rn / enctype
		if (actionDatas.getResult("rn") != null && actionDatas.getResult("rn").trim().length() > 0
				&& actionDatas.getResult("enctype") != null && actionDatas.getResult("enctype").trim().length() > 0) {

			// rn is written only when both rn and enctype are non-blank. enctype itself is not put
			// in the envelope.
			tmp_tag = document.createElement(INIDefine.NM_TXRN);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("rn")));
			manageinfo.appendChild(tmp_tag);
		}

		if(actionDatas.getXPathData() != null) {
			// Extra XPath data is merged into the envelope, and the returned document replaces the
			// current one.
			document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log, pid);
		}
		String plainStr = XMLUtil.getXMLPlain(document);

		return plainStr;

	}

	@Override
	protected void parameterCheck() throws Exception {
		// parameter Check
		log.info(pid + "TID        : " + actionDatas.getResult("tid"));
		log.debug(pid + "DCNF_NAME  : " + actionDatas.getResult("dcnf_name"));

		// The null checks run before the length check. Without them, trim() on a missing tid would
		// throw before a clear error code could be raised.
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

		// The trimmed tid must be exactly HEAD_TID_LEN characters long.
		if (actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN) {
			log.error(pid + "CHECK LENGTH OF TID");
			throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}
	}
	
	public INIdata parseMessage(String receivedText) throws Exception {

		MessageUtil msgModule = new MessageUtil();

		INIdata temp = new INIdata();

		temp.setField("excutedpg", getExcutedPG());

		// 메세지 파싱 :
		String MsgHead = receivedText.substring(0, INIescrowDefine.HEAD_LENGTH);

		// Header fields are read from the right end. For header length L, the tid is [L−TID, L),
		// totprice is the trimmed span just before it, and mid is the span before that.
		int strIdx = MsgHead.length() - INIescrowDefine.HEAD_TID_LEN;

		temp.setField(INIescrowDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

		strIdx -= INIescrowDefine.HEAD_TOTPRICE_LEN;
		temp.setField(INIescrowDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx + INIescrowDefine.HEAD_TOTPRICE_LEN).trim());

		strIdx -= INIescrowDefine.HEAD_MID_LEN;
		temp.setField(INIescrowDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx + INIescrowDefine.HEAD_MID_LEN));

		// The header starts with the body length and then the tail length as digits.
		// Integer.parseInt throws on any non-digit, including padding spaces.
		int bodyLen = Integer.parseInt(MsgHead.substring(0, INIescrowDefine.HEAD_BODY_LEN));
		int tailLen = Integer.parseInt(MsgHead.substring(INIescrowDefine.HEAD_BODY_LEN, INIescrowDefine.HEAD_BODY_LEN + INIescrowDefine.HEAD_TAIL_LEN));

		// The body follows the header and the tail follows the body. A reply shorter than the
		// declared lengths throws StringIndexOutOfBoundsException.
		String MsgBody = receivedText.substring(INIescrowDefine.HEAD_LENGTH, INIescrowDefine.HEAD_LENGTH + bodyLen);
		String MsgTail = receivedText.substring(INIescrowDefine.HEAD_LENGTH + bodyLen, INIescrowDefine.HEAD_LENGTH + bodyLen + tailLen);

		XMLUtil pdoc = new XMLUtil(false, log, pid);
		pdoc.domParse(MsgBody);
		temp.addData(pdoc.getAllValues("/", log, pid));

		// The result message is built from the raw result code, before checkResultCode replaces
		// that code on the next line.
		temp.setField(INIescrowDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIescrowDefine.NM_RESULTMSG)));

		temp.setField(INIescrowDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIescrowDefine.NM_RESULTCODE)));

		/**************************  Verify Sign **************************************/
		boolean signChecked = false;
		try {
			// The signature is checked over the raw body using the tail. A thrown error and a
			// false result both end in FAIL_CHK_SIGN, so decryption only runs after a good
			// signature.
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			log.debug(pid + "signChecked=" + signChecked);
		} catch (Exception e) {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if (signChecked) {
			log.info(pid + "SIGN CHECK OK");
		} else {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		/**************************  Parsing Data **************************************/
		String receivedStr = null;
		try {
			if (useDecrypt) {
				// The session key and ciphertext come from the body XML just parsed, not from the
				// request.
				receivedStr = crypt.decrypt(temp.getResult(INIescrowDefine.NM_SESSIONKEY), temp.getResult(INIescrowDefine.NM_ENCRYPTED));
				log.info(pid + "DECRYPT OK");
			} else {
				receivedStr = receivedText;
			}
		} catch (Exception e) {
			log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);

			// Decryption failure is flagged with TX_FAIL_DECRYPT only when the server reported
			// success. Either way, the partial data is returned instead of throwing.
			if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {// 복호화에 실패하였을경우
				// 예외 대신 오류코드를 세팅하여 외부에서 오류값을 확인하도록 한다.
				temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
			}

			return temp;
		}
		log.debug(pid + receivedStr);

		temp.addData(parsingReceivedData(receivedStr));

		// Each reserved field is an "&"-separated list of key=value pairs, and each pair becomes
		// its own field.
		temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
		temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
		temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));

		temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
		temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
		temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));

		/*****************************  Ack Connect  *********************************/
		if (useAck && INIescrowDefine.SUCCESS_PAY.equals(temp.getResult(INIescrowDefine.NM_RESULTCODE))) {
			log.info(pid + "WAIT ACK...");
			ackConnection();
		}

		return temp;
	}
	
	/**
	 * Flattens the decrypted XML into INIdata. Any parse error becomes FAIL_PARSE_RCVDATA_1.
	 */
	protected INIdata parsingReceivedData(String pxml) throws Exception {

		INIdata result = new INIdata();
		XMLUtil xmldoc = null;

		try {
			xmldoc = new XMLUtil(false);
		    xmldoc.domParse(pxml);
		    result.addData(xmldoc.getAllValues("/", log, pid));
		}catch(Exception ex2){
			log.error(pid + "FAIL XMLParse.");
			throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
		}

		return result;
	}
}
