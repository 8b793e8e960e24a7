/*
 * Runs the escrow buyer's purchase confirm-or-deny request on top of INIAction, from the outgoing
 * message to the parsed reply. setParameter turns confirm_type into the header command, and
 * parameterCheck requires admin, mid and a tid of fixed length. makeMessage builds an inner
 * confirm or deny XML, encrypts it with crypt, and wraps the ciphertext and session key in an
 * outer document with manage info. parseMessage splits the reply into header, body and tail,
 * verifies the tail signature over the body, and decrypts the body's payload. It then flattens
 * everything into one INIdata. The flags set in the constructor steer parseMessage (useDecrypt,
 * useAck) and makeMessage (useAck).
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

public class INIescrowFormpayComfirmAction extends INIAction{
	
	/**
	 * pdata is read only for its escrowtype value, which goes into the version string; it is not
	 * kept. With useDecrypt true, parseMessage decrypts the body's encrypted field. With useAck
	 * false, parseMessage never waits for an ack and makeMessage sends whatever ack value
	 * actionDatas already holds.
	 */
	public INIescrowFormpayComfirmAction(Logger log,String pid,INIdata pdata ) {
		super(log,pid);
		//#0-2. INI_version & pid 셋팅.
		this.useDecrypt = true;	//복호화 여부
		this.useEncrypt = false;//암호화 여부
		this.useMakeTid = false;
		this.useAck = false;
		// The combined version string is later written into the TXVERSION element of the outer
		// message by makeMessage.
		version	=CommonUtil.makeVersion(version, pdata.getResult("escrowtype"), "pureJAVA","INIescrow");
		log.info(pid +"START escrow (" + version + ")");
	}
	
	public void setParameter(INIdata pDatas) throws Exception {
		super.setParameter(pDatas);		
		// Only "2" selects the deny command; "1" and any other value, a missing confirm_type
		// (getResult gives "") included, select confirm.
		if(pDatas.getResult("confirm_type") != null){
			String tmp_param = pDatas.getResult("confirm_type");
			
			// Both tests trim the value, so a padded value such as " 2 " still selects deny.
			if("1".equals(tmp_param.trim())){
				tmp_param = INIescrowDefine.CMD_ESCROW_REQ_CNF;
			}else if("2".equals(tmp_param.trim())){
				tmp_param = INIescrowDefine.CMD_ESCROW_REQ_DNY;
			}else{
				tmp_param = INIescrowDefine.CMD_ESCROW_REQ_CNF;
			}
			
			pDatas.setField(INIDefine.HEAD_NM_CMD, tmp_param);
		}
	}
	
	/**
	 * Returns one INIdata holding the header fields, the body's XML values, the decrypted
	 * payload's values and the split reserved fields. A bad signature throws, while a failed
	 * decryption returns the partial data instead.
	 */
	public INIdata parseMessage(String receivedText) throws Exception {
		
		MessageUtil msgModule	= new MessageUtil();
		INIdata     temp	= new INIdata();
		temp.setField("excutedpg", getExcutedPG());
		
		//#1-1. Message HEADER
		String MsgHead	= receivedText.substring(0, INIescrowDefine.HEAD_LENGTH);

		// Header fields are read backwards from the header's end: TID is the last HEAD_TID_LEN
		// characters, TOTPRICE sits just before it and MID just before that. With a 100-character
		// header and a 40-character TID, the TID is characters 60 to 99.
		int strIdx	= MsgHead.length() - INIescrowDefine.HEAD_TID_LEN;
		temp.setField(INIescrowDefine.HEAD_NM_TID		, MsgHead.substring(strIdx, MsgHead.length()));		// TID 거래번호
		strIdx 	-= INIescrowDefine.HEAD_TOTPRICE_LEN;
		// Only TOTPRICE is trimmed; TID and MID keep any padding they carry in the header.
		temp.setField(INIescrowDefine.HEAD_NM_TOTPRICE	, MsgHead.substring(strIdx, strIdx+INIescrowDefine.HEAD_TOTPRICE_LEN).trim());	// TOTPRICE
		strIdx	-= INIescrowDefine.HEAD_MID_LEN;
		temp.setField(INIescrowDefine.HEAD_NM_MID		, MsgHead.substring(strIdx, strIdx+INIescrowDefine.HEAD_MID_LEN));	// MID

		//#1-2.  parse receivedText
		int bodyLen = Integer.parseInt(MsgHead.substring(0, INIescrowDefine.HEAD_BODY_LEN));
		// The header starts with the body length and then the tail length as decimal digits;
		// parseInt throws on any non-digit, including a space. The body follows the header and the
		// tail follows the body. With a body length of 350 and a tail length of 64, the tail is
		// the 64 characters after the 350 body characters. A reply shorter than these sums makes
		// substring throw.
		int tailLen = Integer.parseInt(MsgHead.substring(INIescrowDefine.HEAD_BODY_LEN, INIescrowDefine.HEAD_BODY_LEN + INIescrowDefine.HEAD_TAIL_LEN));
		String MsgBody = receivedText.substring(INIescrowDefine.HEAD_LENGTH, INIescrowDefine.HEAD_LENGTH+bodyLen);
		String MsgTail = receivedText.substring(INIescrowDefine.HEAD_LENGTH+bodyLen, INIescrowDefine.HEAD_LENGTH+bodyLen+tailLen);
		
		// - MsgBody 분석 -
		XMLUtil pdoc = new XMLUtil(false,log,pid);
		pdoc.domParse(MsgBody);
		// Every value in the body XML, from the root down, is added to the result; this is where
		// the session key and encrypted fields used below come from.
		temp.addData(pdoc.getAllValues("/",log,pid));
		
		//#1-3.  결과 메시지, 결과 코드 정리
		temp.setField(
				INIescrowDefine.NM_RESULTMSG,
				makeResultMsg(
						temp.getResult(INIDefine.NM_RESULTCODE),
						temp.getResult(INIescrowDefine.NM_RESULTMSG)
						) 
				);
		// The result message is built first from the code as received, and only then does
		// checkResultCode rewrite the code field.
		temp.setField(
				INIescrowDefine.NM_RESULTCODE,
				checkResultCode(temp.getResult(INIescrowDefine.NM_RESULTCODE))
				);

		//#2. 서명 검증 보안 서버에서 건네준 signature 문자열이 제대로 되었는가를 검증.
		boolean signChecked = false;
		// An exception from chkSign is reported as FAIL_CHK_SIGN, the same error as a false result
		// below, so callers cannot tell the two apart.
		try{
			signChecked = crypt.chkSign(MsgBody,MsgTail);
			log.debug(pid +"signChecked=" +signChecked);
		}catch(Exception e){
			log.error(pid +"SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		
		if(signChecked){
			log.info(pid + "SIGN CHECK OK");
			//#3. 복호화
			String receivedStr = "";
			try{
				if (useDecrypt == true){
					// Messag.encrypted & Messag.SessionKey --> receivedStr
					receivedStr = crypt.decrypt(
							temp.getResult(INIescrowDefine.NM_SESSIONKEY),
							temp.getResult(INIescrowDefine.NM_ENCRYPTED)
					);
					log.info(pid + "DECRYPT OK");
				}else{
					// Without decryption the whole received text, header and tail included, is
					// handed to the XML parser.
					receivedStr = receivedText;
				}
			}catch(Exception e){
				log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);
				// A decryption failure does not throw: the partial data is returned, and only for
				// a successful payment code is TX_FAIL_DECRYPT set. Callers must check that field
				// for paid transactions.
				if(INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))){
					//결제성공시 복호화 실패.
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}
				//Ack 확인 보내지 않음.
				return temp;
			}
			
			//#4. $receivedstr 파성.
			log.debug(pid +receivedStr);
			// The decrypted XML is parsed and merged into the result; malformed XML ends the call
			// with FAIL_PARSE_RCVDATA_1.
			temp.addData( parsingReceivedData( receivedStr ) );
			//5.   pgrserved data move to temp
			temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1),"&","=") );
			temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2),"&","=") );
			temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3),"&","=") );
			temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1),"&","=") );
			temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2),"&","=") );
			temp.addData( msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3),"&","=") );
			
			//#5. Ack 확인 과정
			if(this.useAck){
				if(INIescrowDefine.SUCCESS_PAY.equals(temp.getResult(INIescrowDefine.NM_RESULTCODE))){
					log.info(pid + "WAIT ACK...");
					ackConnection();
				}
			}
			return temp;
		}else{
			log.error(pid + "SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

	}

	/**
	 * Any parse failure is logged and replaced by FAIL_PARSE_RCVDATA_1, so the underlying
	 * exception is not passed on.
	 */
	protected INIdata parsingReceivedData(String pxml) throws Exception{
		INIdata result = new INIdata();
		XMLUtil xmldoc = null;
		try{
			xmldoc = new XMLUtil(false);
			xmldoc.domParse(pxml);
			result.addData(xmldoc.getAllValues("/",log,pid));
		}catch(Exception ex){
			log.error(pid + "FAIL XMLParse.");
			throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
		}
		return result;
	}
	
	/**
	 * Works in two stages: an inner confirm or deny XML is encrypted, and its ciphertext and key
	 * are stored in actionDatas. They are then read back into the outer document that is returned
	 * as plain XML text.
	 */
	public String makeMessage() throws Exception{

		try{
			//#2-1. make xml
			Document document	= XMLUtil.getDocumentInstance();
			Element escrowinfo		= document.createElement(INIescrowDefine.NM_ESCROWINFO);
			Element confirm = null;
			
			document.appendChild(escrowinfo);
			
			// Only "2" builds a deny element with refund fields; any other value, or a missing
			// confirm_type, builds a confirm element, as setParameter sends the confirm command.
			if(actionDatas.getResult("confirm_type") == null || !"2".equals(actionDatas.getResult("confirm_type").trim())){//1:구매 확인 요청
				
				confirm = document.createElement(INIescrowDefine.NM_CONFIRM);
				escrowinfo.appendChild(confirm);
				
				Element tmp_tag = document.createElement(INIescrowDefine.NM_CNF_CERT);
				// cert and ip are only encoded with the caller's encode setting. Text fields are
				// also URL-encoded and carry urlencode="1" so the receiver knows to decode them.
				tmp_tag.appendChild(document.createTextNode( CommonUtil.encode(actionDatas.getResult("confirm_cert"), actionDatas.getResult("encode")) ));
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_CNF_AUTHNUM);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("confirm_authnum"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_CNF_IP);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.encode(actionDatas.getResult("confirm_ip"), actionDatas.getResult("encode")) ));
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_CNF_NAME);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("confirm_name"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
			}else{												  //2:구매 거절 요청
				//거절시 보내줄 필드 디버깅..
				log.debug(pid +"REFUNDBANKCODE  : " +actionDatas.getResult("refundbankcode"));
				log.debug(pid +"REFUNDNAME      : " +actionDatas.getResult("refundname"));
				log.debug(pid +"DENYMSG         : " +actionDatas.getResult("denymsg"));
				
				// Only the last seven characters are masked in the log. For example, "1234567890"
				// logs as "123*******", while a value of seven characters or fewer has every digit
				// replaced.
				if(actionDatas.getResult("refundaccount").length() > 7) {
					log.debug(pid + "REFUNDACCOUNT   : " + actionDatas.getResult("refundaccount").substring(0, actionDatas.getResult("refundaccount").length() - 7) + "*******" );
				} else {
					log.debug(pid + "REFUNDACCOUNT   : " + actionDatas.getResult("refundaccount").replaceAll("\\d", "*"));
				}
			
				// The deny element reuses the confirm variable. It carries cert, authnum and ip
				// like a confirm, plus refund bank code, account, holder name, deny message and
				// buyer name.
				confirm = document.createElement(INIescrowDefine.NM_DENY);
				escrowinfo.appendChild(confirm);
				
				Element tmp_tag = document.createElement(INIescrowDefine.NM_DNF_CERT);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.encode(actionDatas.getResult("confirm_cert"), actionDatas.getResult("encode")) ));
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_DNF_AUTHNUM);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("confirm_authnum"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_DNF_IP);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.encode(actionDatas.getResult("confirm_ip"), actionDatas.getResult("encode")) ));
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_DNF_REFUNDBANKCODE);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("refundbankcode"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_DNF_REFUNDACCOUNT);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("refundaccount"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_DNF_REFUNDNAME);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("refundname"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_DNF_DenyMsg);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("denymsg"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
				
				tmp_tag = document.createElement(INIescrowDefine.NM_DNF_NAME);
				tmp_tag.appendChild(document.createTextNode( CommonUtil.getURLEncode( CommonUtil.encode(actionDatas.getResult("confirm_name"), actionDatas.getResult("encode")) ) ));
				tmp_tag.setAttribute("urlencode","1");
				confirm.appendChild(tmp_tag);
			}
			
			String plainStr = XMLUtil.getXMLPlain(document);
			// encrypt returns the ciphertext at index 0 and the session key at index 1; storing
			// them in actionDatas is how the outer stage below gets them.
			String[] encryptedData = crypt.encrypt(plainStr);		//3. 암호화. 전문 암호화.
			actionDatas.setField("encrypted", encryptedData[0]);	//4. 암호화 대이터 셋.
			actionDatas.setField("sessionkey", encryptedData[1]);	//5. 암호화 대이터 셋. 키.
		}catch(Exception e){
			log.error("FAIL MAKE XML",e);
			// Only failures in the inner stage become FAIL_CREATE_XML_1; the outer stage below is
			// outside the try, so its exceptions propagate unchanged.
			throw new INIpayException(ErrorUtil.FAIL_CREATE_XML_1);
		}
		//#3. 전문 생성
		plainText	= new StringBuffer();
		Document document	= XMLUtil.getDocumentInstance();
		Element inipay		= document.createElement(INIescrowDefine.NM_ROOT_TAG);
		document.appendChild(inipay);

		Element escrowinfo		= document.createElement(INIescrowDefine.NM_ESCROWINFO);
		inipay.appendChild(escrowinfo);
		
		//5. escrowinfo table
		Element tmp_tag = document.createElement(INIescrowDefine.NM_SESSIONKEY);
		// The session key is written before the ciphertext, both read back from the fields set
		// after encryption.
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("sessionkey")));
		escrowinfo.appendChild(tmp_tag);
		tmp_tag = document.createElement(INIescrowDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("encrypted")));
		escrowinfo.appendChild(tmp_tag);
		
		//6. manageinfo table
		Element manageinfo		= document.createElement(INIDefine.NM_MANAGEINFO);
		inipay.appendChild(manageinfo);
		//7. manageinfo data
		tmp_tag = document.createElement(INIDefine.NM_LANGUAGE);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("language"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		manageinfo.appendChild(tmp_tag);
		tmp_tag = document.createElement(INIDefine.NM_URL);
		tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("url"),actionDatas.getResult("encode")))));
		tmp_tag.setAttribute("urlencode","1");
		manageinfo.appendChild(tmp_tag);

		tmp_tag = document.createElement(INIDefine.NM_TXVERSION);
		tmp_tag.appendChild(document.createTextNode(version));
		manageinfo.appendChild(tmp_tag);

		// With useAck false, the ack element takes whatever NM_ACK value actionDatas already
		// holds.
		if(this.useAck){
			actionDatas.setField(INIDefine.NM_ACK, "1");
		}
		tmp_tag = document.createElement(INIDefine.NM_ACK);
		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ACK)));
		manageinfo.appendChild(tmp_tag);
		// Extra data addressed by XPath is merged into the finished outer document, and the
		// document returned by the merge replaces it.
		if(actionDatas.getXPathData() != null ){
			document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log,pid); 
		}
		String plainStr = XMLUtil.getXMLPlain(document);
		return plainStr;
	}

	/**
	 * The checks run in order (admin, mid, then tid), so the first missing field decides which
	 * error is thrown; the values are logged before any check.
	 */
	protected void parameterCheck() throws Exception {
		
		log.debug(pid +"CONFIRM_CERT    : " +actionDatas.getResult("confirm_cert"));
		log.debug(pid +"CONFIRM_IP      : " +actionDatas.getResult("confirm_ip"));
		log.debug(pid +"CONFIRM_NAME    : " +actionDatas.getResult("confirm_name"));
		log.debug(pid +"TID        :" + actionDatas.getResult("tid"));

		// # 관리자패스워드(KeyPassword) NULL 체크
		if(CommonUtil.checkNull(actionDatas.getResult("admin"))){
			log.error(pid + "KEYPASSWORD(ADMIN)" +" is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}
		
		// # MID NULL 체크
		if(CommonUtil.checkNull(actionDatas.getResult("mid"))){
			log.error(pid + "MID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}
		
		// # TID NULL 체크
		if(CommonUtil.checkNull(actionDatas.getResult("tid"))){
			log.error(pid + "TID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
		}else{
			// # tid 길이 체크
			if(actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN){
				// # tid 길이가 맞지 않는 경우
				log.error(pid + "CHECK LENGTH OF TID");
				// The tid is trimmed before its length is compared with INIDefine.HEAD_TID_LEN, so
				// surrounding spaces do not cause a failure.
				throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
			}
		}
	}	
	
}
