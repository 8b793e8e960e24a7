/*
 * Sends a partial cancel request and reads back the signed reply. makeMessage encrypts a small XML
 * document holding the original transaction id. It stores the ciphertext and session key in
 * actionDatas, then builds the outer XML from them plus three URL-encoded merchant reserved
 * fields. parseMessage cuts the reply into a fixed-length header, a body and a tail, parses the
 * body XML and checks the body's signature against the tail. After a good check it decrypts the
 * encrypted part and merges the decrypted fields and the split reserved fields into one result.
 */
package com.lorreno.inipay.actions;

import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.MessageUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * 부분취소 요청
 */
public class INIconfirmRepayAction extends INIAction {

	public INIconfirmRepayAction(Logger log, String pid, INIdata pdata) {
		super(log, pid);

		// parseMessage reads useDecrypt and useAck; with these values the reply body is decrypted
		// and the ack wait is skipped.
		useDecrypt = true;
		useEncrypt = false;
		useMakeTid = true;
		useAck = false;

		version = CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "");
		log.info(new StringBuffer(String.valueOf(pid)).append("START repay(partcancel)").append(" (" + version + ")").toString());
	}

	public String makeMessage() throws Exception {
		try {

			plainText_str="";

			Document document = XMLUtil.getDocumentInstance();
			Element partcancelinfo = document.createElement(INIDefine.NM_PARTCANCELINFO);

			// Append root an its children
			document.appendChild(partcancelinfo);

			// Append tid tags
			Element tmp_tag = document.createElement(INIDefine.NM_PRTCCHECK_TID);

			// Trimmed here, matching parameterCheck, which requires the trimmed oldtid to be
			// exactly HEAD_TID_LEN characters.
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("oldtid").trim()));
			partcancelinfo.appendChild(tmp_tag);
			String plainStr = XMLUtil.getXMLPlain(document);

			String[] encryptedData;

			// Index 0 is the ciphertext and index 1 the session key; they are parked in
			// actionDatas so the outer document below can read them back.
			encryptedData = crypt.encrypt(plainStr);

			actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
			actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);

		} catch (Exception e) {
			log.error(new StringBuffer("PRIVATE KEY LOADING FAIL : ").append(e.getMessage()).toString());
			// Any failure while building or encrypting the inner document is reported as this
			// private-key error; the underlying message is only logged.
			throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
		}

		Document document = XMLUtil.getDocumentInstance();
		Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);

		document.appendChild(root_tag);

		Element partcancelinfo = document.createElement(INIDefine.NM_PARTCANCELINFO);
		Element reservedinfo = document.createElement(INIDefine.NM_RESERVEDINFO);

		// Append root an its children
		root_tag.appendChild(partcancelinfo);
		root_tag.appendChild(reservedinfo);

		Element tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);

		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
		partcancelinfo.appendChild(tmp_tag);

		tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
		partcancelinfo.appendChild(tmp_tag);

		// mReserved[0]
		tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
		// The value is first converted with the "encode" charset, then URL-encoded, so separators
		// inside it survive as XML text.
		tmp_tag.appendChild(document.createTextNode((String) CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1"); // url encode를 했다는 뜻
		reservedinfo.appendChild(tmp_tag);

		// mReserved[1]
		tmp_tag = document.createElement(INIDefine.NM_MRESERVED2);
		tmp_tag.appendChild(document.createTextNode((String) CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1"); // url encode를 했다는 뜻
		reservedinfo.appendChild(tmp_tag);

		// mReserved[2]
		tmp_tag = document.createElement(INIDefine.NM_MRESERVED3);
		tmp_tag.appendChild(document.createTextNode((String) CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1"); // url encode를 했다는 뜻
		reservedinfo.appendChild(tmp_tag);

		// When extra XPath data is present it is merged in and the returned document replaces the
		// one built above.
		if (actionDatas.getXPathData() != null) {
			document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log, pid);
		}

		plainText_str = XMLUtil.getXMLPlain(document);

		return plainText_str;
	}

	@Override
	protected void parameterCheck() throws Exception {
		log.info(new StringBuffer(String.valueOf(pid)).append("OLDTID        : ").append(actionDatas.getResult("oldtid")).toString());

		if (CommonUtil.checkNull(actionDatas.getResult("admin"))) {
			log.error(new StringBuffer(String.valueOf(pid)).append("KEYPASSWORD(ADMIN) is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}

		if (CommonUtil.checkNull(actionDatas.getResult("mid"))) {
			log.error(new StringBuffer(String.valueOf(pid)).append("MID is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}

		if (CommonUtil.checkNull(actionDatas.getResult("oldtid"))) {
			log.error(new StringBuffer(String.valueOf(pid)).append("TID is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
		}

		// Runs after the null check, so trim() is never called on a missing oldtid.
		if (actionDatas.getResult("oldtid").trim().length() != INIDefine.HEAD_TID_LEN) {
			log.error(new StringBuffer(String.valueOf(pid)).append("CHECK LENGTH OF OLDTID").toString());
			throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}
	}

	@Override
	public INIdata parseMessage(String MsgStr) throws Exception {

		MessageUtil msgModule = new MessageUtil();
		int strIdx;

		INIdata temp = new INIdata();

		//data 분리
		String MsgHead = MsgStr.substring(0, INIDefine.HEAD_LENGTH);

		strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
		temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

		strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
		temp.setField(INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim());

		strIdx -= INIDefine.HEAD_MID_LEN;
		temp.setField(INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));

		int bodyLen, tailLen;
		bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));
		tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

		String MsgBody, MsgTail;
		// Body and tail follow the header back to back; a reply shorter than the header's lengths
		// makes substring throw.
		MsgBody = MsgStr.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH + bodyLen);
		MsgTail = MsgStr.substring(INIDefine.HEAD_LENGTH + bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);

		XMLUtil pdoc = new XMLUtil(false);
		pdoc.domParse(new String(MsgBody));
		temp.addData(pdoc.getAllValues("/", log, pid));

		// The message is built from the raw result code before the next line rewrites the code, so
		// the order of these two lines matters.
		temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

		boolean signChecked;

		try {
			// The signature covers the body only, with the tail as the signature; an exception
			// here and a false result both end with FAIL_CHK_SIGN.
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			log.debug(new StringBuffer(String.valueOf(pid)).append("signChecked=").append(signChecked).toString());
		} catch (Exception e1) {
			log.error(new StringBuffer(String.valueOf(pid)).append("SIGN CHECK FAIL").toString());
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if (signChecked) {
			log.info(new StringBuffer(String.valueOf(pid)).append("SIGN CHECK OK").toString());

			String receivedStr;
			try {
				if (useDecrypt) {
					// Session key and ciphertext come from the reply's parsed body XML.
					receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
                    log.info(new StringBuffer(String.valueOf(pid)).append("DECRYPT OK").toString());
					log.debug(new StringBuffer(String.valueOf(pid)).append(receivedStr).toString());
				} else {
					receivedStr = MsgStr;
				}
			} catch (Exception e) {
			log.error(new StringBuffer(String.valueOf(pid)).append("DECRYPT FAIL : ").append(ErrorUtil.FAIL_DECRYPT_5).toString());
				// A decrypt failure does not throw: the partly filled result is returned, flagged
				// with TX_FAIL_DECRYPT only when the reply itself reported success.
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}
				return temp;
			}

			temp.addData(parsingReceivedData(receivedStr));

			// set field(mreserved_)
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));

			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));

			if (useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
				log.info(new StringBuffer(String.valueOf(pid)).append("WAIT ACK...").toString());
				ackConnection();
			}
		} else {
			// An unverified reply is rejected outright, before any decryption or field merging.
			log.error(new StringBuffer(String.valueOf(pid)).append("SIGN CHECK FAIL").toString());
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		return temp;
	}
}
