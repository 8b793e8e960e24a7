/*
 * Builds and reads the capture request that completes one transaction by its tid, using the shared
 * fields and flags inherited from INIAction. makeMessage writes only the tid to inner XML and
 * encrypts it with crypt. It stores the ciphertext and session key in actionDatas and wraps them
 * with the merchant reserved fields in an outer envelope. parameterCheck requires admin, mid and a
 * tid of header TID length. parseMessage splits the reply into header, body and tail, reads the
 * body and checks the signature, then decrypts and merges the inner reply and the reserved
 * key=value fields.
 */
package com.lorreno.inipay.actions;

import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;

/**
 * 승인완료 요청
 */
public class INIcaptureAction extends INIAction {
  /**
   * Only decryption of the reply is on, so no ack is awaited. pdata supplies the type used in the
   * version string and must not be null.
   */
  public INIcaptureAction(Logger inlog, String propath, INIdata pdata) {
    super(inlog, propath);
    this.useDecrypt       = true;
    this.useEncrypt       = false;
    this.useMakeTid       = false;
    this.useAck           = false;

    this.version          = CommonUtil.makeVersion(this.version, pdata.getResult("type"), "pureJAVA", "");
    this.log.info(this.pid+"START capture ("+this.version+")");
  }
  
/* XML 전문 생성 */
  public String makeMessage() throws Exception {
    // Building the inner XML and encrypting share one try block, so a failure in either, XML
    // included, is reported as FAIL_LOAD_PRIVATE_KEY_2.
    try {
      String plainStr = null;
      plainText_str = "";

      org.w3c.dom.Document			document;
  	  org.w3c.dom.Element				tmp_tag;

      document = XMLUtil.getDocumentInstance();
      org.w3c.dom.Element captureinfo = document.createElement(INIDefine.NM_CAPTUREINFO);
      document.appendChild(captureinfo);

//    <TID> 승인완료할 거래번호
      tmp_tag = document.createElement(INIDefine.NM_CAPTURETID);
      // The inner XML holds just the tid, unencoded.
      tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("tid")));
      captureinfo.appendChild(tmp_tag);

      plainStr = XMLUtil.getXMLPlain(document);

//    암호화
      String[] encryptedData = crypt.encrypt(plainStr);
      // encrypt returns the ciphertext at index 0 and the session key at index 1; they are stored
      // in actionDatas so the envelope below reads them back by key.
      actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]); //encrypted
      actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]); //sessionkey
    }
    catch (Exception ex) {
      this.log.error("PRIVATE KEY LOADING FAIL");
      throw new com.lorreno.util.etc.INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
    }

    org.w3c.dom.Document			document;
    org.w3c.dom.Element				tmp_tag;

    document = XMLUtil.getDocumentInstance();
    // The envelope puts SESSIONKEY and ENCRYPTED under an outer captureinfo and the three merchant
    // reserved fields under reservedinfo. Each reserved field is converted with the encode
    // setting, URL-encoded and marked urlencode=1.
    org.w3c.dom.Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);

    document.appendChild(root_tag);

    org.w3c.dom.Element captureinfo  = document.createElement(INIDefine.NM_CAPTUREINFO);
    org.w3c.dom.Element reservedinfo = document.createElement(INIDefine.NM_RESERVEDINFO);

    root_tag.appendChild(captureinfo);
    root_tag.appendChild(reservedinfo);

//    <SESSIONKEY>
    tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
    tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY))); //sessionkey
    captureinfo.appendChild(tmp_tag);

//    <ENCRYPTED>
    tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
    tmp_tag.appendChild(document.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED))); //encrypted
    captureinfo.appendChild(tmp_tag);

//    <MRESERVED1>
    tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"),actionDatas.getResult("encode")))));
    tmp_tag.setAttribute ("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

//    <MRESERVED2>
    tmp_tag = document.createElement(INIDefine.NM_MRESERVED2);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"),actionDatas.getResult("encode")))));
    tmp_tag.setAttribute ("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

//    <MRESERVED3>
    tmp_tag = document.createElement(INIDefine.NM_MRESERVED3);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"),actionDatas.getResult("encode")))));
    tmp_tag.setAttribute ("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

  	// Extra XPath data, when present, is merged in before the envelope is serialised; the text is
  	// kept in plainText_str and also returned.
  	if(actionDatas.getXPathData()!=null) document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, this.log, this.pid);

    plainText_str = XMLUtil.getXMLPlain(document);

    return plainText_str;
  }

/*   필수 항목 존재여부 확인
	 */
	protected void parameterCheck() throws Exception {
		// Checks stop at the first failure in the order admin, mid, tid, tid length. The length
		// must equal HEAD_TID_LEN after trimming, which is the TID width in the reply header.
		this.log.info(this.pid+"TID : "+actionDatas.getResult("tid"));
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
		if(actionDatas.getResult("tid").trim().length()!=INIDefine.HEAD_TID_LEN) {
			this.log.error(this.pid+"CHECK LENGTH OF TID");
			throw new com.lorreno.util.etc.INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}
	}
  
/* 수신된 전문 파싱 */
	public INIdata parseMessage(String receivedText) throws Exception {
		com.lorreno.util.MessageUtil	 msgModule	= new com.lorreno.util.MessageUtil();
    INIdata  temp       = new INIdata();

	// 전문 파싱(헤더 파싱): 헤더 끝에서부터 TID, 총금액, MID 순으로 잘라냄
		String MsgHead 		= receivedText.substring(0, INIDefine.HEAD_LENGTH);
    // Fields are cut from the end of the header: the TID last, then the trimmed total price, then
    // the MID. The first ten characters give the body and tail lengths; for example 0012000064
    // means a 120-character body and then a 64-character tail.
    int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
    temp.setField(INIDefine.HEAD_NM_TID         , MsgHead.substring(strIdx, MsgHead.length()));
    strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
    temp.setField(INIDefine.HEAD_NM_TOTPRICE    , (MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim()));
    strIdx -= INIDefine.HEAD_MID_LEN;
    temp.setField(INIDefine.HEAD_NM_MID         , MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));
		int bodyLen       	= Integer.parseInt(MsgHead.substring(0					, 5));
		int tailLen       	= Integer.parseInt(MsgHead.substring(5					,10));

    String MsgBody      = receivedText.substring(INIDefine.HEAD_LENGTH                   , INIDefine.HEAD_LENGTH + bodyLen);
		String MsgTail      = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen         , INIDefine.HEAD_LENGTH+bodyLen+tailLen);

/* XML 파싱 */
		XMLUtil pdoc = new XMLUtil(false);
		// Outer body values are merged into temp by tag name. The result message is built from the
		// raw result code before RESULTCODE is rewritten; unlike cancel, no moreaction or reversed
		// flags are set.
		pdoc.domParse(MsgBody);
		temp.addData(pdoc.getAllValues("/",this.log,this.pid));

/*    <RESULTMSG> 메시지 설정 */
    temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));

/*    <RESULTCODE> 결과 설정 */
    temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));
		
/* 인증 처리부분 */
		boolean signChecked = false;
		try {
			// The signature over the raw body is checked against the tail; an exception and a
			// false result both throw FAIL_CHK_SIGN.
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
					receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
					this.log.info(this.pid+"DECRYPT OK");
					this.log.debug(this.pid+receivedStr);
				}
				else {
					receivedStr = receivedText;
				}
			}
			catch (Exception ex) {
				this.log.error(this.pid+"DECRYPT FAIL : "+ErrorUtil.FAIL_DECRYPT_5);
        // A decrypt failure returns temp with only the outer fields, adding TX_FAIL_DECRYPT only
        // when the rewritten result code equals SUCCESS_PAY.
        if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
            temp.setField(ErrorUtil.TX_FAIL_DECRYPT                       , ErrorUtil.FAIL_DECRYPT_5);
        }
				return temp;
			}
			this.log.debug(this.pid+receivedStr);

			// The inner reply fields are merged in, and so are the &-separated key=value pairs of
			// each reserved field. With useAck false, no ack is awaited.
			temp.addData(parsingReceivedData(receivedStr));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));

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
}
