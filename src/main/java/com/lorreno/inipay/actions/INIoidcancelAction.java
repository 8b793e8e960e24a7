/*
 * Builds the cancel request message for one order-based cancellation and reads the gateway's
 * reply. makeMessage first serialises the cancel fields into an inner XML document and encrypts
 * it, stores the ciphertext and session key in actionDatas, and then reads them back into the
 * outer document it returns. parseMessage splits the reply into head, body and tail, maps the
 * result code and checks the signature before decrypting. After decrypting, it re-splits the
 * reserved fields. parameterCheck rejects a missing admin value or a tid of the wrong length.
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

public class INIoidcancelAction extends INIAction {

	public INIoidcancelAction(Logger ilog, String log_pid, INIdata pdata) {		
		super(ilog, log_pid);

		// Of these flags, parseMessage only reads useDecrypt and useAck, so with these settings
		// the reply is always decrypted and the ack branch is skipped.
		useDecrypt = true;
		useEncrypt = false; 
		useMakeTid = false;
		useAck = false;
		
		// The version string is built from the "type" value of the constructor's pdata, not from
		// actionDatas.
		version = CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "");
		log.info(pid+"START oidcancel ("+version+")");
	}

	@Override
	public String makeMessage() throws Exception{
		String plainStr = null;
		
		try {
			plainText = new StringBuffer();
			plainText_str = "";
						
			Document document = XMLUtil.getDocumentInstance();
			Element cancelinfo = document.createElement(INIDefine.NM_CANCELINFO);
			document.appendChild(cancelinfo);
			Element tmp_tag = document.createElement(INIDefine.NM_OIDC_TID);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("tid")));
			cancelinfo.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIDefine.NM_OIDC_MOID);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("oid")));
			cancelinfo.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIDefine.NM_OIDC_PRICE);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("price")));
			cancelinfo.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIDefine.NM_OIDC_GID);
			tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("gid")));
			cancelinfo.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIDefine.NM_OIDC_MSG);
			cancelinfo.appendChild(tmp_tag);
			// The element was already appended above; appending it again at the next step moves a
			// DOM node rather than copying it, so it stays as a single child in the same place.
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("cancelmsg"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			
			cancelinfo.appendChild(tmp_tag);
			
			tmp_tag = document.createElement(INIDefine.NM_CANCELNAME);
			cancelinfo.appendChild(tmp_tag);
			tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("cancelname"), actionDatas.getResult("encode")))));
			tmp_tag.setAttribute("urlencode", "1");
			
			cancelinfo.appendChild(tmp_tag);
			
			// 암호화시작
			plainStr = XMLUtil.getXMLPlain(document);
			
			// Index 0 of the returned array is stored as the encrypted payload and index 1 as the
			// session key; the second half of this method reads both back from actionDatas by
			// these names.
			String[] encryptedData = crypt.encrypt(plainStr);
			
			actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
			actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);
			
		} catch (Exception e) {
			// Any exception raised in the block above, whether from building the XML or from
			// encryption, is rethrown as this same error code.
			log.error("PRIVATE KEY LOADING FAIL");
			throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
		}
		
		Document document = XMLUtil.getDocumentInstance();
		Element tmp_tag;
		
		//루트테그
		Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);
		document.appendChild(root_tag);
		
		Element cancelinfo	= document.createElement(INIDefine.NM_CANCELINFO);
		Element reservedinfo	= document.createElement(INIDefine.NM_RESERVEDINFO);
		Element manageinfo	= document.createElement(INIDefine.NM_MANAGEINFO);
		
		root_tag.appendChild(cancelinfo);
		root_tag.appendChild(reservedinfo);
		root_tag.appendChild(manageinfo);
		
		//키교환용
		tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
		// This must run after the try block has succeeded, since the session key and ciphertext
		// only exist in actionDatas once encryption has stored them.
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
		cancelinfo.appendChild(tmp_tag);
		
		//암호화부분
		tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
		cancelinfo.appendChild(tmp_tag);
		
		
		//설정부분
		tmp_tag = document.createElement(INIDefine.NM_LANGUAGE);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("language"))); 	//언어설정
		manageinfo.appendChild(tmp_tag);
		

		tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		reservedinfo.appendChild(tmp_tag);
		
		tmp_tag = document.createElement(INIDefine.NM_MRESERVED2);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		reservedinfo.appendChild(tmp_tag);
		
		tmp_tag = document.createElement(INIDefine.NM_MRESERVED3);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"), actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode", "1");
		reservedinfo.appendChild(tmp_tag);
		
		// domAppendElement returns the document that is sent from here on, so extra
		// XPath-addressed data can change the serialised message.
		if (actionDatas.getXPathData() != null) {
			document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log, pid);
		}
		
		plainText_str = XMLUtil.getXMLPlain(document);
		log.debug(pid+"MSG TO PG : "+plainText_str);
		
		return plainText_str;
	}

	@Override
	public INIdata parseMessage(String receivedText) throws Exception {
		
		MessageUtil msgModule = new MessageUtil();
		
		INIdata temp = new INIdata();
		
		String MsgBody = "";
		String MsgTail = "";
		
		// The head has a fixed length; a reply shorter than HEAD_LENGTH throws here, and a
		// non-numeric length field throws at the parseInt calls below.
		String MsgHead = receivedText.substring(0,INIDefine.HEAD_LENGTH);
		
		// The tid, total price and mid are read backwards from the end of the head. The tid is the
		// last HEAD_TID_LEN characters, and the price and mid fields each sit just before the
		// field read before them. Only the price is trimmed.
		int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
		temp.setField(INIDefine.HEAD_NM_TID,        MsgHead.substring(strIdx,MsgHead.length()));
			
		strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
		temp.setField(INIDefine.HEAD_NM_TOTPRICE,   MsgHead.substring(strIdx,strIdx+INIDefine.HEAD_TOTPRICE_LEN).trim());
		
		strIdx -= INIDefine.HEAD_MID_LEN;
		temp.setField(INIDefine.HEAD_NM_MID,        MsgHead.substring(strIdx,strIdx+INIDefine.HEAD_MID_LEN));
		
		int bodyLen = Integer.parseInt(MsgHead.substring(0,INIDefine.HEAD_BODY_LEN));
		int tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN,INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

		// For example, if the body-length field parses to 120 and the tail-length field parses to
		// 64, the body is the 120 characters after the head and the tail is the next 64.
		MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH,INIDefine.HEAD_LENGTH + bodyLen);
		
		MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);
		
		
		
		XMLUtil pdoc = new XMLUtil(false);
		pdoc.domParse(MsgBody);

		temp.addData(pdoc.getAllValues("/", log, pid));
		
		// Order matters here. checkMoreAction and makeResultMsg both see the raw result code, and
		// only afterwards does checkResultCode replace it in temp.
		temp.setField(INIDefine.CANCEL_MOREACTION, checkMoreAction(temp.getResult(INIDefine.NM_RESULTCODE)));

		log.debug("#CANCEL_RESULT = " + temp.getResult(INIDefine.NM_RESULTCODE));
		
		temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

		boolean signChecked;
		
		try
		{
			// A thrown exception and a false result both end in the same FAIL_CHK_SIGN error, so
			// no reply fields are returned when the signature fails.
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			log.debug(pid+"signChecked="+signChecked);
		} 
		catch (Exception e)
		{
			log.error(pid+"SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if(signChecked)
		{
			log.info(pid+"SIGN CHECK OK");
			//복호화
			String receivedStr;
			try
			{
				if (useDecrypt) {
					receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
					log.info(pid+"DECRYPT OK");
					log.debug(pid+receivedStr);
				}
				else {
					// This would only apply if useDecrypt were false; in that case the whole
					// received text, head and tail included, is passed on to parsingReceivedData.
					receivedStr = receivedText;
				}
				
			} catch (Exception e) {
			
				log.error(pid+"DECRYPT FAIL : "+ErrorUtil.FAIL_DECRYPT_5);
				
				// The result code compared here has already been passed through checkResultCode.
				// The decrypt-failure field is only set when that mapped code equals SUCCESS_PAY,
				// and temp is returned with just the head and body values.
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) { // 전체 및 부분취소 성공
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}			
				
				return temp;
			}
			
			// The decrypted fields are merged on top of the values taken from the plain body.
			temp.addData( parsingReceivedData( receivedStr ) );
			
			// mreserved 파라미터 재파싱
			 temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "=") );
			 // The reserved values are split using & and = as the separators passed in. They are
			 // read from temp after the decrypted data has been added, so they come from the
			 // decrypted reply when it carries them.
			 temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "=") );
			 temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "=") );
			// pgreserved 파라미터 재파싱
			 temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "=") );
			 temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "=") );
			 temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "=") );
			
			// Waiting for an ack happens only on a successful result and only after all fields
			// have been merged into temp.
			if (useAck) {
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) { // 전체 및 부분취소 성공
					log.info(pid+"WAIT ACK...");
					ackConnection();
				}
			}
			return temp;
		}
		else
		{
			log.error(pid+"SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

	}

	@Override
	protected void parameterCheck() throws Exception {
		
		log.info(pid+"OID        : " + actionDatas.getResult("oid"));
		log.info(pid+"CANCELMSG  : " + actionDatas.getResult("cancelmsg"));
		
		// The admin value is required and is checked before the tid.
		if (CommonUtil.checkNull(actionDatas.getResult("admin"))) {
			log.error(pid+"KEYPASSWORD(ADMIN) is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}
		
		// An empty tid is accepted. A non-empty tid must, once trimmed, be exactly as long as the
		// head's tid field, so a tid with surrounding spaces passes if its core length matches.
		if (!CommonUtil.checkNull(actionDatas.getResult("tid")) && actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN) {
			log.error(pid+"CHECK LENGTH OF TID");
			throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}
	}
	
}
