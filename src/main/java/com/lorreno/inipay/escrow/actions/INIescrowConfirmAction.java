/*
 * Builds an escrow purchase confirm or deny request and reads the PG server's reply. The
 * constructor fixes the flags and version, setParameter picks the command and confirm_type,
 * parameterCheck checks the required fields, and makeMessage writes the XML request from the
 * shared actionDatas. parseMessage splits the fixed-length header, body and tail, checks the tail
 * signature, decrypts the body and merges every parsed value into one INIdata. confirm_type is set
 * in setParameter and read back in parseMessage, so setParameter must run first.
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
 * <p>
 * Description: 에스크로서비스 구매확정 처리를 위한 클래스. <br>
 * 		이클래스에서는 요청파라미터의 처리 및 송신을 위한 데이터 셋팅 작업을수행함.
 * <br>
 * 		setParameter(): 데이터셋팅 <br>
 * 		makeMessage() : 요청파라메터 스트링 구성 <br>
 * 		parseMessage(): 결과파라메터 처리  
 * </p>
 */
public class INIescrowConfirmAction extends INIAction {

	/**
	 * Starts as the request's escrowtype and becomes "cnf" or "dny" when the encrypted payload
	 * names the type; parseMessage returns it as "confirmtype".
	 */
	protected String confirm_type;

	/**
	 * 상수 및 결제정보 초기화.
	 * @param plog 로거
	 * @param ppid 로그 식별자
	 * @param pdata 결제정보
	 */
	public INIescrowConfirmAction(Logger plog, String ppid, INIdata pdata) {

		super(plog, ppid);
		// The reply body is decrypted in parseMessage, no tid is made here, and with useAck false
		// parseMessage never waits for an ack and makeMessage leaves the ack field as supplied.
		this.useDecrypt = true;
		this.useEncrypt = false;
		this.useMakeTid = false;
		this.useAck     = false;

		// This version string is what makeMessage writes into the TXVersion tag.
		this.version	= CommonUtil.makeVersion(version, pdata.getResult("escrowtype"), "pureJAVA", "INIescrow");

		log.info(pid+"START escrow ("+version+")");
	}

	/**
	 * 요청데이터 처리.
	 * @throws Exception
	 */
	public void setParameter(INIdata pDatas) throws Exception {

		// Base handling runs first, so the command field written at the end of this method is the
		// last write.
		super.setParameter(pDatas);

		this.confirm_type = pDatas.getResult("escrowtype");

		// The command is only chosen when an encrypted payload is present; otherwise the header
		// command is left as the base set it.
		if (pDatas.getResult("encrypted").trim().length() > 0) {

			String tmp_param  = getDefinePlugin(pDatas.getResult("encrypted"), "iniescr_type=");

			// Value "1" gives the confirm command and "cnf", "2" gives the deny command and "dny";
			// anything else, null included, still sends confirm but keeps confirm_type as
			// escrowtype.
			if (tmp_param != null && "1".equals(tmp_param.trim())) {
				tmp_param  = INIescrowDefine.CMD_ESCROW_REQ_CNF;
				this.confirm_type = "cnf";
			} else if (tmp_param != null && "2".equals(tmp_param.trim())) {
				tmp_param  = INIescrowDefine.CMD_ESCROW_REQ_DNY;
				this.confirm_type = "dny";
			} else {
				tmp_param  = INIescrowDefine.CMD_ESCROW_REQ_CNF;
			}

			pDatas.setField(INIDefine.HEAD_NM_CMD, tmp_param);
		}
	}

	/**
	 * PG서버와 송수신이완료된후 수신정보를 맴버변수에 저장하는 함수. 확정/거절요청(remote 에스크로)
	 * 
	 * @param receivedText 수신 메시지
	 * @return temp
	 * @throws Exception  error_code, error_message.
	 */
	public INIdata parseMessage(String receivedText) throws Exception {

		// temp gathers every result field; excutedpg is recorded before any parsing can throw.
		MessageUtil  msgModule = new MessageUtil();
		INIdata      temp      = new INIdata();
		temp.setField("excutedpg", getExcutedPG());

		/* Header 부 길이: 0 ~ HEAD_LENGTH */
		String MsgHead  = receivedText.substring(0, INIescrowDefine.HEAD_LENGTH);

		// The header's trailing fields are read from its end backwards: the last HEAD_TID_LEN
		// characters are the tid, the totprice just before it (trimmed), then the mid. For a
		// 100-character header with a 40-character tid, the tid spans 60 to 100.
		int strIdx = MsgHead.length() - INIescrowDefine.HEAD_TID_LEN;
		temp.setField( INIescrowDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()) );

		strIdx -= INIescrowDefine.HEAD_TOTPRICE_LEN;
		temp.setField( INIescrowDefine.HEAD_NM_TOTPRICE,  MsgHead.substring(strIdx, strIdx + INIescrowDefine.HEAD_TOTPRICE_LEN).trim() );

		strIdx -= INIescrowDefine.HEAD_MID_LEN;
		temp.setField( INIescrowDefine.HEAD_NM_MID,       MsgHead.substring(strIdx, strIdx + INIescrowDefine.HEAD_MID_LEN) );

		// The header starts with the body length and then the tail length as decimal digits;
		// non-digits throw NumberFormatException.
		int bodyLen  = Integer.parseInt(MsgHead.substring(0, INIescrowDefine.HEAD_BODY_LEN));
		int tailLen  = Integer.parseInt(MsgHead.substring(INIescrowDefine.HEAD_BODY_LEN, INIescrowDefine.HEAD_BODY_LEN + INIescrowDefine.HEAD_TAIL_LEN));

		// Body follows the header and the tail follows the body. With bodyLen 300 and tailLen 50,
		// the body is HEAD_LENGTH to +300 and the tail +300 to +350. A shorter reply makes
		// substring throw.
		String MsgBody  = receivedText.substring(INIescrowDefine.HEAD_LENGTH,                              INIescrowDefine.HEAD_LENGTH + bodyLen);  // 본문
		String MsgTail  = receivedText.substring(INIescrowDefine.HEAD_LENGTH + bodyLen,INIescrowDefine.HEAD_LENGTH + bodyLen + tailLen);	// 테일

		/* 1. Body XML Parsing */
		XMLUtil pdoc = new XMLUtil(false, log, pid);
		// The plain body XML supplies the sessionkey and encrypted values used for decryption
		// below.
		pdoc.domParse(MsgBody);
		temp.addData( pdoc.getAllValues("/", log, pid) );

		// The message is rebuilt from the raw result code before the next line replaces that code,
		// so this order matters.
		temp.setField(INIescrowDefine.NM_RESULTMSG,   makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIescrowDefine.NM_RESULTMSG)) );
		temp.setField(INIescrowDefine.NM_RESULTCODE,    checkResultCode(temp.getResult(INIescrowDefine.NM_RESULTCODE)));

		/* 2. 부인방지 체크 */
		boolean signChecked = false;

		// An exception while checking and a false result (handled below) both end in
		// FAIL_CHK_SIGN, so no unsigned reply is ever returned.
		try {
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			log.debug(pid+"signChecked="+signChecked);

		} catch(Exception e) {
			log.error(pid+"SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if (signChecked) {
			log.info(pid+"SIGN CHECK OK");
			String receivedStr = null;
			/* 3. body 부 복호화 */
			try {
				// useDecrypt is set true in the constructor, so the encrypted body is decrypted
				// with the session key; the else branch would use the whole received text.
				if (this.useDecrypt) {
					receivedStr = crypt.decrypt(temp.getResult(INIescrowDefine.NM_SESSIONKEY), temp.getResult(INIescrowDefine.NM_ENCRYPTED));
					log.info(pid+"DECRYPT OK");
				} else {
					receivedStr = receivedText;
				}
			} catch(Exception e) {
				log.error(pid+"DECRYPT FAIL : "+ErrorUtil.FAIL_DECRYPT_5);

				// On a decrypt failure the partial result is returned. The decrypt error field is
				// added only when the code says success, since otherwise the code already shows a
				// failure.
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}
				return temp;
			}

			/* 4. body 부 파싱 */
			log.debug(pid+receivedStr);
			// The decrypted XML is merged into temp; a parse failure throws FAIL_PARSE_RCVDATA_1.
			temp.addData(parsingReceivedData(receivedStr));

			/* 5. 옵션필드 파싱 */
			temp.addData(msgModule.parseMessage( temp.getResult(INIDefine.NM_MRESERVED1),    "&", "=") );
			temp.addData(msgModule.parseMessage( temp.getResult(INIDefine.NM_MRESERVED2),    "&", "=") );
			temp.addData(msgModule.parseMessage( temp.getResult(INIDefine.NM_MRESERVED3),    "&", "=") );
			temp.addData(msgModule.parseMessage( temp.getResult(INIDefine.NM_PGRESERVED1),   "&", "=") );
			temp.addData(msgModule.parseMessage( temp.getResult(INIDefine.NM_PGRESERVED2),   "&", "=") );
			temp.addData(msgModule.parseMessage( temp.getResult(INIDefine.NM_PGRESERVED3),   "&", "=") );

			/* 6. Ack 사용 시, 성공일경우에 Ack 전송. */
			if (this.useAck && INIescrowDefine.SUCCESS_PAY.equals(temp.getResult(INIescrowDefine.NM_RESULTCODE))) {
				log.info(pid+"WAIT ACK...");
				this.ackConnection();
			}
			
			temp.setField("confirmtype", this.confirm_type);
		} else {
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		return temp;
	}


	/**
	 * 거래결과 데이타를 파싱(XMLParsing)
	 * @param pxml xml data
	 * @throws Exception
	 */
	protected INIdata parsingReceivedData(String pxml) throws Exception {

		INIdata result = new INIdata();
		XMLUtil xmldoc = null;

		// Any parse error is mapped to FAIL_PARSE_RCVDATA_1 without the original exception being
		// logged.
		try {
			xmldoc = new XMLUtil(false);
			xmldoc.domParse(pxml);
			result.addData(xmldoc.getAllValues("/", log, pid));

		} catch(Exception ex2) {
			log.error(pid+"FAIL XMLParse.");
			throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
		}

		return result;
	}


	/**
	 * 거래요청 메시지 생성
	 * @return String xml vertion 메시지 string
	 * @throws Exception
	 */
	public String makeMessage() throws Exception{

		/* 새 스트링 버퍼를 만든다. */
		this.plainText = new StringBuffer();

		/* XML 문서를 만든다 */
		Document document=XMLUtil.getDocumentInstance();

		/* 루트 요소를 만든다. */
		Element inipay = document.createElement(INIescrowDefine.NM_ROOT_TAG);
		// Layout: root, then iniescrowinfo with sessionkey and encrypted, then manageinfo with
		// language, url, txversion and ack, then any extra XPath tags.
		document.appendChild(inipay);

		/* iniescrowinfo 섹션 생성 */
		Element escrowinfo = document.createElement(INIescrowDefine.NM_ESCROWINFO);
		inipay.appendChild(escrowinfo);

		/* sessionkey 생성 */
		Element tmp_tag = document.createElement(INIescrowDefine.NM_SESSIONKEY);
		// The sessionkey and encrypted values go into the request unchanged.
		tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("sessionkey")));
		escrowinfo.appendChild(tmp_tag);

		/* encrypted 생성*/
		tmp_tag = document.createElement(INIescrowDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("encrypted")));
		escrowinfo.appendChild(tmp_tag);

		/* ManageInfo Tag */
		Element manageinfo = document.createElement(INIDefine.NM_MANAGEINFO);
		inipay.appendChild(manageinfo);

		tmp_tag = document.createElement(INIDefine.NM_LANGUAGE);
		// Language and url are converted with the "encode" setting and then URL-encoded;
		// urlencode="1" marks this for the receiver.
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("language"), this.actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		manageinfo.appendChild(tmp_tag);

		tmp_tag = document.createElement(INIDefine.NM_URL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("url"), this.actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		manageinfo.appendChild(tmp_tag);

		tmp_tag = document.createElement(INIDefine.NM_TXVERSION);
		tmp_tag.appendChild(document.createTextNode(this.version));
		manageinfo.appendChild(tmp_tag);

		// Ack is forced to "1" only when useAck is set; otherwise the supplied value is sent.
		if (useAck) this.actionDatas.setField(INIDefine.NM_ACK, "1");
		tmp_tag = document.createElement(INIDefine.NM_ACK);
		tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult(INIDefine.NM_ACK)));
		manageinfo.appendChild(tmp_tag);

		/* Tag 를 추가한다 */
		if (this.actionDatas.getXPathData() != null) {
			// Caller-supplied XPath data is appended, and the returned document replaces the built
			// one.
			document = XMLUtil.domAppendElement(this.actionDatas.getXPathData(), document, this.log, this.pid);
		}

		String plainStr = XMLUtil.getXMLPlain(document);

		log.info(pid+"MID        : "+this.actionDatas.getResult("mid"));
		log.info(pid+"TID        : "+this.actionDatas.getResult("tid"));
		// The session key and encrypted payload are logged only at debug level.
		log.debug(pid+"SESSIONKEY : "+this.actionDatas.getResult("sessionkey"));
		log.debug(pid+"ENCRYPTED  : "+this.actionDatas.getResult("encrypted"));

		return plainStr;
	}

	/**
	 *  1. 필수 필드가 set 되었는지 check
	 *  2. tid 길이 비교
	 * @throws Exception error_code, ERROR_MSG.
	 */
	protected void parameterCheck() throws Exception
	{
		// Checks run in a fixed order (admin, mid, tid, tid length, sessionkey, encrypted), and
		// the first failure throws its own error code.
		log.debug(pid+"TID        :"+this.actionDatas.getResult("tid"));
		log.debug(pid+"SESSIONKEY :"+this.actionDatas.getResult("sessionkey"));
		log.debug(pid+"ENCRYPTED  :"+this.actionDatas.getResult("encrypted"));

		// admin keypassword 값 null 또는 nullString 체크
		if (CommonUtil.checkNull(this.actionDatas.getResult("admin"))) {
			log.error(pid+"KEYPASSWORD(ADMIN) is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}

		// mid 값 null 또는 nullString 체크
		if (CommonUtil.checkNull(this.actionDatas.getResult("mid"))) {
			log.error(pid + "MID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}

		// tid 값 null 또는 nullString 체크
		if (CommonUtil.checkNull(this.actionDatas.getResult("tid"))) {
			log.error(pid + "TID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
		}

		// tid 값 길이 비교
		if (this.actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN) {
			log.error(pid + "CHECK LENGTH OF TID");
			throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}

		// sessionkey 값 null 또는 nullString 체크
		if (CommonUtil.checkNull(this.actionDatas.getResult("sessionkey"))) {
			log.error(pid + "SESSIONKEY is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_SESSIONKEY);
		}

		// encrypted 값 null 또는 nullString 체크
		if (CommonUtil.checkNull(this.actionDatas.getResult("encrypted"))) {
			log.error(pid + "ENCRYPTED is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ENCRYPTED);
		}
	}
}
