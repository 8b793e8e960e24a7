/*
 * Builds the request for registering sub-mall goods against an earlier transaction and parses the
 * reply. The constructor sets the inherited flags that parseMessage reads. makeMessage encrypts
 * the original transaction id and merchant id as a separate block, then wraps that block with one
 * price block per sub-mall. parseMessage splits the reply into a fixed-length header, a body and a
 * tail, checks the signature of the body against the tail, decrypts the payload, and merges all
 * parsed values into one INIdata. The methods share state through the inherited actionDatas,
 * crypt, log, pid and plainText_str.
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

public class INIOpenSubRegistAction extends INIAction {

	/**
	 * 생성자 - 오픈서브몰 상품 등록을 위한 DATA 생성
	 * @param li ini log interface  
	 * @param ppid 프로세서 PID
	 * @param pdata 요청에 필요한 data
	 */
	public INIOpenSubRegistAction(Logger li, String ppid, INIdata pdata) {
		super(li, ppid);
		
		// 복호화 여부 설정
		useDecrypt = true;
		useEncrypt = false;
		useMakeTid = true;
		// With ACK off, parseMessage never calls ackConnection, even when the result code is a
		// success.
		useAck = false;
		
		// The version string is rebuilt from the caller's "type" value, so the START log line
		// shows the combined version.
		version = CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "");
		
		log.info(pid + "START OPEN SUBMALL REGIST ("+version+")");
	}
	
	/**
	 * 요청 전문 생성 
	 */
	public String makeMessage() throws Exception {
		
		Document document = XMLUtil.getDocumentInstance();
		Element tmp_tag;

		// 암호화를 위한 데이터 생성
		Element encInfo = document.createElement(INIDefine.NM_OPENSUBINFO);
		// This first document holds only the fields to be encrypted; after it is serialized, the
		// variable is reused for the outgoing message.
		document.appendChild(encInfo);

		// 원거래 TID
		tmp_tag = document.createElement(INIDefine.NM_ORGTID);
		// oldtid is trimmed here to match parameterCheck, which checks the length of the trimmed
		// value.
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("oldtid").trim()));
		encInfo.appendChild(tmp_tag);

		// 상점아이디
		tmp_tag = document.createElement(INIDefine.HEAD_NM_MID);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("mid")));
		encInfo.appendChild(tmp_tag);
		
		// 암호화데이터 생성 및 서버로 전송할 데이터 생성
		String plainStr = XMLUtil.getXMLPlain(document);		
		log.debug(pid + "ENCCRYPTED BEFORE DATA : " + plainStr);

		// 생성된 데이터를 통한 암호화
		String[] encryptedData = crypt.encrypt(plainStr);
		// Index 0 of the encrypt result is stored as the encrypted data and index 1 as the session
		// key; the second document reads both back from actionDatas.
		actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
		actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);

		// 최종적으로 서버로 전송할 문서 생성
		document = XMLUtil.getDocumentInstance();

		// Root node 생성
		Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);
		document.appendChild(root_tag);
		
		// 오픈 서브몰 등록을 위한 DATA 생성
		Element openSubInfo = document.createElement(INIDefine.NM_OPENSUBINFO);
		root_tag.appendChild(openSubInfo);

		// 암호화 KEY
		tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
		openSubInfo.appendChild(tmp_tag);
		// 암호화 된 데이터
		tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
		openSubInfo.appendChild(tmp_tag);
		// 하위 몰 갯수
		tmp_tag = document.createElement(INIDefine.NM_SUBCNT);
		// subcnt is copied unchanged, even when the loop below falls back to one block.
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("subcnt")));
		openSubInfo.appendChild(tmp_tag);
		
		// 가맹점 encoding type
		String encodeType = actionDatas.getResult("encode");

		// 하위 몰 별로 loop를 도는 횟수 (최소 1)
		int tGoodsCnt;
		
		// A value of "3" gives three SUBGOODS blocks numbered 1 to 3; null, empty, "0" or a
		// negative value gives one block; a non-numeric value throws NumberFormatException.
		if(actionDatas.getResult("subcnt") != null && actionDatas.getResult("subcnt").length() > 0 && (Integer.parseInt(actionDatas.getResult("subcnt")) > 0)) tGoodsCnt = Integer.parseInt(actionDatas.getResult("subcnt")); else tGoodsCnt = 1;
		int iGoodsCnt = 1;
		Element subGoods = null;
		// The do-while always emits at least one block, and block n reads its fields from keys
		// ending in "_n", such as subcompno_1 or subprice_1.
		do {
			subGoods = document.createElement(INIDefine.NM_SUBGOODS);
			subGoods.setAttribute("no",String.valueOf(iGoodsCnt));

			tmp_tag = document.createElement(INIDefine.NM_SUBCOMPNO);
			tmp_tag = makeElement(document, tmp_tag, actionDatas.getResult("subcompno_" + iGoodsCnt), encodeType, false);
			subGoods.appendChild(tmp_tag);
			tmp_tag = document.createElement(INIDefine.NM_SUBCOMPNM);
			// The company name is the only field passed true as the last argument of makeElement.
			tmp_tag = makeElement(document, tmp_tag, actionDatas.getResult("subcompnm_" + iGoodsCnt), encodeType, true);
			subGoods.appendChild(tmp_tag);
			tmp_tag = document.createElement(INIDefine.NM_SUBPRSUPPLY);
			tmp_tag = makeElement(document, tmp_tag, actionDatas.getResult("subprsupply_" + iGoodsCnt), encodeType, false);
			subGoods.appendChild(tmp_tag);
			tmp_tag = document.createElement(INIDefine.NM_SUBPRFREE);
			tmp_tag = makeElement(document, tmp_tag, actionDatas.getResult("subprfree_" + iGoodsCnt), encodeType, false);
			subGoods.appendChild(tmp_tag);
			tmp_tag = document.createElement(INIDefine.NM_SUBPRTAX);
			tmp_tag = makeElement(document, tmp_tag, actionDatas.getResult("subprtax_" + iGoodsCnt), encodeType, false);
			subGoods.appendChild(tmp_tag);
			tmp_tag = document.createElement(INIDefine.NM_SUBPRSERVICE);
			tmp_tag = makeElement(document, tmp_tag, actionDatas.getResult("subprservice_" + iGoodsCnt), encodeType, false);
			subGoods.appendChild(tmp_tag);
			tmp_tag = document.createElement(INIDefine.NM_SUBPRICE);
			tmp_tag = makeElement(document, tmp_tag, actionDatas.getResult("subprice_" + iGoodsCnt), encodeType, false);
			subGoods.appendChild(tmp_tag);

			openSubInfo.appendChild(subGoods);
		} while(++iGoodsCnt <= tGoodsCnt);
		
		// Extra XPath data supplied by the caller is grafted onto the finished document before it
		// is serialized.
		if (actionDatas.getXPathData() != null)
			document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log, pid);
		
		// The serialized message is also kept in the inherited plainText_str field.
		plainText_str = XMLUtil.getXMLPlain(document);
		log.debug(pid + "MSG TO PG : " + plainText_str.toString());

		return plainText_str;
	}
	
	/**
	 * PG에 전송전 필드 값체크
	 * @throws INIpayException
	 */
	protected void parameterCheck() throws Exception {
		
		// These values are logged before any check runs, so null or short values still appear in
		// the log.
		log.info(pid + "OLDTID     : "+actionDatas.getResult("oldtid"));
		log.info(pid + "SUBCNT     : "+actionDatas.getResult("subcnt"));

	    // ADMIN 체크
	    if (CommonUtil.checkNull(actionDatas.getResult("admin"))) {
			log.error(pid + "KEYPASSWORD(ADMIN) is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
	    }
		
		// MID 체크
	    if (CommonUtil.checkNull(actionDatas.getResult("mid"))) {
			log.error(pid + "MID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}

    // oldtid 체크
    if (CommonUtil.checkNull(actionDatas.getResult("oldtid"))) {
      log.error(pid + "OLDTID is NULL");
      throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
    }

    // The trimmed oldtid must be exactly HEAD_TID_LEN characters long, the same width the reply
    // header uses for its TID.
    if (actionDatas.getResult("oldtid").trim().length() != INIDefine.HEAD_TID_LEN) {
      log.error(pid + "CHECK LENGTH OF oldtid");
      throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
    }
	}
	
	/**
	 * 수신전문 파싱처리
	 * @param receivedText 수신된 전문 (String)
	 */
	public INIdata parseMessage(String receivedText) throws Exception {
		
		MessageUtil msgModule = new MessageUtil();
		INIdata temp = new INIdata();
		String MsgHead, MsgBody, MsgTail;
		int bodyLen, tailLen, strIdx;

		// message parsing
		MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);
		
		// The header is read from its end backwards: the last HEAD_TID_LEN characters are the TID,
		// the HEAD_TOTPRICE_LEN characters before them are the total price (trimmed), and the
		// HEAD_MID_LEN characters before those are the MID.
		strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
		temp.setField(INIDefine.HEAD_NM_TID,MsgHead.substring(strIdx, MsgHead.length()));
		strIdx -= INIDefine.HEAD_TOTPRICE_LEN; 
		temp.setField(INIDefine.HEAD_NM_TOTPRICE,MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim());
		strIdx -= INIDefine.HEAD_MID_LEN; 
		temp.setField(INIDefine.HEAD_NM_MID,MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));
		
		// The header starts with the body length and then the tail length as decimal digits; the
		// body follows the header and the tail follows the body, so a shorter reply throws
		// StringIndexOutOfBoundsException.
		bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));
		tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

		MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH + bodyLen);
		MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);

		XMLUtil pdoc = new XMLUtil(false);
		pdoc.domParse(MsgBody);
		temp.addData(pdoc.getAllValues("/", log, pid));

		// The message is built from the raw result code before the next line replaces that code
		// with the output of checkResultCode, so these two steps must stay in this order.
		temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

		boolean signChecked = false;
		
		// An exception from chkSign is reported as FAIL_CHK_SIGN, the same error as a false
		// result.
		try {
			// SIGN CHECK
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			log.debug(pid + "signChecked=" + String.valueOf(signChecked));
		} catch (Exception e) {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		if (signChecked) {
			log.info(pid + "SIGN CHECK OK");
			
			String receivedStr = "";
			
			// 가맹점 DATA 복호화
			try {
				// useDecrypt is set true in the constructor, so this path decrypts the session key
				// and encrypted fields that the body parse placed in temp.
				if (useDecrypt) {
					receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
					log.info(pid + "DECRYPT OK");
					log.debug(pid + receivedStr);
				} else {
					receivedStr = receivedText;
				}
			} catch (Exception e) {
				log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);
				// When decryption fails, the partly filled result is returned without throwing;
				// the decrypt error field is added only when the result code is a success.
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {	//성공한 경우만 실패처리
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}
				return temp;
			}

			log.debug(pid + receivedStr);
			
			// 수신문서 파싱
			temp.addData(parsingReceivedData(receivedStr));

			// 예약 필드 파싱
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.RESERVED), "&", "="));
			
			// 결제의 경우 ACK전송여부 설정 (true일 경우에만)
			if (useAck) {
				// 성공인 경우만 ACK 처리
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {					
					log.info(pid + "WAIT ACK...");
					ackConnection();
				}				
			}
			
			// The returned data combines the header fields, the body values, the decrypted payload
			// and the key=value pairs from the RESERVED field.
			return temp;
			
		} else {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}		
	}
}
