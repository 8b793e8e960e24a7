/*
 * Builds and reads the cancel request for one transaction, as a subclass of INIAction whose shared
 * fields it sets and uses: actionDatas, crypt, log, pid, version and the use flags. makeMessage
 * writes the cancel details to inner XML and encrypts it with crypt. It stores the ciphertext and
 * session key back into actionDatas, then wraps both with the merchant reserved fields in an outer
 * XML envelope. parseMessage splits the reply into a fixed-length header, an XML body and a tail,
 * reads the body and checks the signature, then decrypts and merges the inner reply.
 * parameterCheck requires admin, mid and a tid of header TID length.
 */
package com.lorreno.inipay.actions;

import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

/**
 * 취소 요청
 */
public class INIcancelAction extends INIAction {
  /**
   * Only decryption of the reply is turned on; the other three flags are off, so parseMessage
   * decrypts the ENCRYPTED field and never waits for an ack. pdata is read for its type to build
   * the version string, so it must not be null.
   */
  public INIcancelAction(Logger inlog, String propath, INIdata pdata) {
    super(inlog, propath);
    this.useDecrypt       = true;
    this.useEncrypt       = false;
    this.useMakeTid       = false;
    this.useAck           = false;

    this.version          = CommonUtil.makeVersion(this.version, pdata.getResult("type"), "pureJAVA", "");
    this.log.info(this.pid+"START cancel ("+this.version+")");
  }
  
/* XML 전문 생성 */
  public String makeMessage() throws Exception {
    // The work has two stages: the cancel details are first written as inner XML and encrypted,
    // then only the ciphertext and session key go into the outer envelope that is returned.
    String plainStr = null;
    plainText = new StringBuffer();
    plainText_str = "";
    try {
      org.w3c.dom.Document			document;
  		org.w3c.dom.Element				tmp_tag;

      document = XMLUtil.getDocumentInstance();
  		org.w3c.dom.Element cancelinfo = document.createElement(INIDefine.NM_CANCELINFO);
  		document.appendChild(cancelinfo);

//  	<TID> 취소할 거래번호
  		tmp_tag = document.createElement(INIDefine.NM_CANCELTID);
  		// The tid goes in unencoded; parameterCheck requires it to be present and exactly
  		// HEAD_TID_LEN characters after trimming.
  		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("tid")));
  		cancelinfo.appendChild(tmp_tag);

//    <CANCELMSG> 취소 메시지
  		tmp_tag = document.createElement(INIDefine.NM_CANCELMSG);
  		cancelinfo.appendChild(tmp_tag);
      // Free-text fields are first converted with the caller's encode setting and then
      // URL-encoded, and urlencode=1 marks the text as encoded. The reason, account number, bank
      // code and remit flag below are written as given.
      tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("cancelmsg"),actionDatas.getResult("encode")))));
  		tmp_tag.setAttribute ("urlencode", "1");

//    <CANCELNAME> 취소자 성명
  		tmp_tag = document.createElement(INIDefine.NM_CANCELNAME);
  		cancelinfo.appendChild(tmp_tag);
      tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("cancelname"),actionDatas.getResult("encode")))));
  		tmp_tag.setAttribute ("urlencode", "1");

//    <CANCELREASON> 취소사유
  		tmp_tag = document.createElement(INIDefine.NM_CANCELREASON);
  		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("cancelreason")));
  		cancelinfo.appendChild(tmp_tag);

//    <REFUNDACCTNUM> 환불계좌번호
  		tmp_tag = document.createElement(INIDefine.NM_REFUNDACCTNUM);
  		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("refundacctno")));
  		cancelinfo.appendChild(tmp_tag);

//    <REFUNDBANKCODE> 환불계좌은행코드
  		tmp_tag = document.createElement(INIDefine.NM_REFUNDBANKCODE);
  		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("refundbankcd")));
  		cancelinfo.appendChild(tmp_tag);

//    <REFUNDACCTNM> 환불계좌주명
  		tmp_tag = document.createElement(INIDefine.NM_REFUNDACCTNAME);
  		cancelinfo.appendChild(tmp_tag);
      tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("refundacctnm"),actionDatas.getResult("encode")))));
  		tmp_tag.setAttribute ("urlencode", "1");

//    <REFUNDFLGREMIT>
  		tmp_tag = document.createElement(INIDefine.NM_REFUNDFLGREMIT);
  		tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("refundflgremit")));
  		cancelinfo.appendChild(tmp_tag);

      // The inner XML stays local in plainStr and leaves this method only in encrypted form.
      plainStr = XMLUtil.getXMLPlain(document);
    } 
    catch (Exception ex) {
      this.log.error("XML MAKE FAIL", ex);
      // Any failure while building the inner XML is logged with its cause and turned into an
      // INIpayException carrying FAIL_CREATE_XML_1.
      throw new INIpayException(ErrorUtil.FAIL_CREATE_XML_1);
    }

//  암호화
    try {
      // encrypt returns the ciphertext at index 0 and the session key at index 1. Both are stored
      // in actionDatas so the envelope below can read them back by the same keys; any failure here
      // becomes FAIL_LOAD_PRIVATE_KEY_2.
      String[] encryptedData = crypt.encrypt(plainStr);
      actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
      actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);
    }
    catch (Exception ex) {
      this.log.error("PRIVATE KEY LOADING FAIL", ex);
      throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
    }

    org.w3c.dom.Document			document;
    org.w3c.dom.Element				tmp_tag;

    document = XMLUtil.getDocumentInstance();
    // The envelope is a root holding two children: a cancelinfo with only SESSIONKEY and
    // ENCRYPTED, reusing the inner element name, and a reservedinfo with the three merchant
    // reserved fields.
    org.w3c.dom.Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);

    document.appendChild(root_tag);

    org.w3c.dom.Element cancelinfo  = document.createElement(INIDefine.NM_CANCELINFO);
    org.w3c.dom.Element reservedinfo = document.createElement(INIDefine.NM_RESERVEDINFO);

    root_tag.appendChild(cancelinfo);
    root_tag.appendChild(reservedinfo);

//  <SESSIONKEY>
    tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
    tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY))); 
    cancelinfo.appendChild(tmp_tag);

//  <ENCRYPTED>
    tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
    tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED))); 
    cancelinfo.appendChild(tmp_tag);

//  <MRESERVED1>
    tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
    // Merchant reserved fields are encoded the same way as the free-text cancel fields, with the
    // urlencode attribute.
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"),actionDatas.getResult("encode")))));
    tmp_tag.setAttribute ("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

//  <MRESERVED2>
    tmp_tag = document.createElement(INIDefine.NM_MRESERVED2);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"),actionDatas.getResult("encode")))));
    tmp_tag.setAttribute ("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

//  <MRESERVED3>
    tmp_tag = document.createElement(INIDefine.NM_MRESERVED3);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"),actionDatas.getResult("encode")))));
    tmp_tag.setAttribute ("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

//  <X-이하 임의 항목>
  	if(actionDatas.getXPathData()!=null)
       document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, this.log, this.pid);

    // Any extra XPath data has been merged in just above; the serialised envelope is stored in
    // plainText_str as well as returned.
    plainText_str = XMLUtil.getXMLPlain(document);
    return plainText_str;
  }

/* 수신된 전문 파싱 */
	public INIdata parseMessage(String receivedText) throws Exception {
		com.lorreno.util.MessageUtil	msgModule	= new com.lorreno.util.MessageUtil();
    INIdata temp = new INIdata();

	// 전문 파싱(헤더 파싱): 헤더 끝에서부터 TID, 총금액, MID 순으로 잘라냄
		String MsgHead 		= receivedText.substring(0, INIDefine.HEAD_LENGTH);	
    // The header is read from its end: the last HEAD_TID_LEN characters are the TID, the
    // HEAD_TOTPRICE_LEN characters before them are the total price, trimmed of padding, and the
    // HEAD_MID_LEN characters before those are the MID. Take a 60-character header with lengths
    // 30, 12 and 10: the TID is 30 to 60, the price 18 to 30 and the MID 8 to 18.
    int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
    temp.setField(INIDefine.HEAD_NM_TID         , MsgHead.substring(strIdx, MsgHead.length()));
    strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
    temp.setField(INIDefine.HEAD_NM_TOTPRICE    , (MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim()));
    strIdx -= INIDefine.HEAD_MID_LEN;
    temp.setField(INIDefine.HEAD_NM_MID         , MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));
		// The first five header characters are the body length and the next five the tail length,
		// as decimal digits. For example 0012000064 means a 120-character XML body followed by a
		// 64-character tail. Non-digits throw NumberFormatException and a short reply throws
		// StringIndexOutOfBoundsException, neither caught here.
		int bodyLen       	= Integer.parseInt(MsgHead.substring(0					, 5));
		int tailLen       	= Integer.parseInt(MsgHead.substring(5					,10));

    String MsgBody      = receivedText.substring(INIDefine.HEAD_LENGTH                              , INIDefine.HEAD_LENGTH + bodyLen);
		String MsgTail      = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen                   , INIDefine.HEAD_LENGTH+bodyLen+tailLen);

/* XML 파싱 */
		XMLUtil pdoc = new XMLUtil(false);
		// Every value of the outer body is merged into temp from the root path, so later steps
		// look up result code, session key and ciphertext by their tag names.
		pdoc.domParse(MsgBody);
		temp.addData(pdoc.getAllValues("/",this.log,this.pid));

/*    moreaction - 후속조치 여부 체크  */
    temp.setField(INIDefine.CANCEL_MOREACTION, checkMoreAction(temp.getResult(INIDefine.NM_RESULTCODE)));

/*    handledaction - 이미 처리된 경우 체크  */
    temp.setField(INIDefine.CANCEL_REVERSED, checkHandledAction(temp.getResult(INIDefine.NM_RESULTCODE)));

/*    <RESULTMSG> 메시지 설정 */
    this.log.debug("#CANCEL_RESULT = "+temp.getResult(INIDefine.NM_RESULTCODE));
    // The moreaction and reversed flags and the message are all derived from the raw result code.
    // Only after them is RESULTCODE replaced by checkResultCode, so this order must be kept,
    // because each step reads the code from temp.
    temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));

/*    <RESULTCODE> 결과 설정 */
    temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));
		
/* 인증 처리부분 */
		boolean signChecked = false;
		try {
			// The signature is checked over the raw body text against the tail. An exception and a
			// false result both end in FAIL_CHK_SIGN, so temp is returned only after a passing
			// check.
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			this.log.debug(this.pid+"signChecked="+signChecked);
		}
		catch (Exception ex) {
			this.log.error(this.pid+"SIGN CHECK FAIL");
			throw new com.lorreno.util.etc.INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		
		if (signChecked) {
			this.log.info(this.pid+"SIGN CHECK OK");
			
			String receivedStr	= "";
			try {
				if (this.useDecrypt) {
					// The session key and ciphertext come from the outer body. With useDecrypt set
					// true in the constructor, the else branch is not taken.
					receivedStr = crypt.decrypt(
              temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
					this.log.info(this.pid+"DECRYPT OK");
					this.log.debug(this.pid+receivedStr);
				}
				else {
					receivedStr = receivedText;
				}
			}
			catch (Exception ex) {
				this.log.error(this.pid+"DECRYPT FAIL : "+ErrorUtil.FAIL_DECRYPT_5);
        // A decrypt failure does not throw; temp is returned with only the outer fields.
        // TX_FAIL_DECRYPT is added only when the already rewritten result code equals SUCCESS_PAY.
        if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
            temp.setField(ErrorUtil.TX_FAIL_DECRYPT                       , ErrorUtil.FAIL_DECRYPT_5);
        }
				return temp;
			}
			
			// The decrypted inner reply is merged into temp. Each merchant and PGRESERVED field is
			// then split into key=value pairs joined by &, so a value such as a=1&b=2 adds fields
			// a and b.
			temp.addData(parsingReceivedData(receivedStr));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1)        , "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2)        , "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3)        , "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1)       , "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2)       , "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3)       , "&", "="));

			// With useAck set false in the constructor, no ack connection is opened.
			if (useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
				this.log.info(this.pid+"WAIT ACK...");
				this.ackConnection();
			}
		}
		else {
			this.log.error(this.pid+"SIGN CHECK FAIL");
			throw new com.lorreno.util.etc.INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
		return temp;
	}

/*   필수 항목 존재여부 확인
	 */
	protected void parameterCheck() throws Exception {
		// Checks run in the order admin, mid, tid, tid length, and the first one to fail throws,
		// so only that field is reported.
		this.log.info(this.pid+"TID        : "+actionDatas.getResult("tid"));
		this.log.debug(this.pid+"CANCELMSG  : "+actionDatas.getResult("cancelmsg"));
		if( CommonUtil.checkNull(actionDatas.getResult("admin"))) {
			this.log.error(this.pid+"KEYPASSWORD(ADMIN) is NULL");
			throw new com.lorreno.util.etc.INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}
		if( CommonUtil.checkNull(actionDatas.getResult("mid"))) {
			this.log.error(this.pid+"MID is NULL");
			throw new com.lorreno.util.etc.INIpayException(ErrorUtil.NULL_FIELD_MID);
		}
		if( CommonUtil.checkNull(actionDatas.getResult("tid"))) {
			this.log.error(this.pid+"TID is NULL");
			throw new com.lorreno.util.etc.INIpayException(ErrorUtil.NULL_FIELD_TID);
		}
		// tid must be exactly HEAD_TID_LEN characters after trimming, the same width parseMessage
		// cuts from the end of the reply header.
		if(actionDatas.getResult("tid").trim().length()!=INIDefine.HEAD_TID_LEN) {
			this.log.error(this.pid+"CHECK LENGTH OF TID");
			throw new com.lorreno.util.etc.INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}
	}
}
