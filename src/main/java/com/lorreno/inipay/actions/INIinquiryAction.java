/*
 * Builds the outgoing inquiry request and reads its signed, encrypted reply. makeMessage puts tid
 * and oid into an inner XML document and encrypts it. It stores the ciphertext and session key in
 * actionDatas, then wraps them with six URL-encoded reserved fields in an outer document that it
 * returns as text. parseMessage splits the reply into a fixed-length head, a body and a tail, and
 * verifies the tail as a signature over the body. Only after that does it decrypt and merge the
 * remaining fields. The constructor's flags decide whether parseMessage decrypts and whether it
 * waits for an ack.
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

public class INIinquiryAction extends INIAction
{
  /**
   * pdata is used here only for its "type" value, which goes into the version string logged at
   * start.
   */
  public INIinquiryAction(Logger plog, String ppid, INIdata pdata)
  {
    super(plog, ppid);
    this.useDecrypt = true;
    this.useEncrypt = false;
    this.useMakeTid = false;
    this.useAck = false;
    this.version = CommonUtil.makeVersion(this.version, pdata.getResult("type"), "pureJAVA", "");

    plog.info(this.pid + "START inquiry (" + this.version + ")");
  }

  public String makeMessage() throws Exception
  {
    try {
      // Both buffers are reset on each call, so a repeated makeMessage does not carry text over
      // from the last request.
      this.plainText = new StringBuffer();
      String encodeType = this.actionDatas.getResult("encode");
      this.plainText_str = "";
      Document document = XMLUtil.getDocumentInstance();

      Element partcancelinfo = document.createElement(INIDefine.NM_INQUIRYINFO);
      document.appendChild(partcancelinfo);

      Element tmp_tag = document.createElement(INIDefine.NM_INQR_TID);
      tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("tid")));
      partcancelinfo.appendChild(tmp_tag);

      tmp_tag = document.createElement(INIDefine.NM_INQR_OID);
      // Unlike tid, which is a raw text node, oid goes through makeElement with the "encode"
      // setting.
      tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("oid"), encodeType, true);
      partcancelinfo.appendChild(tmp_tag);

      String plainStr = XMLUtil.getXMLPlain(document);
      this.log.debug(this.pid + plainStr);
      // encrypt returns the ciphertext at index 0 and the session key at index 1. Both are parked
      // in actionDatas so that the outer document can read them back below.
      String[] encryptedData = this.crypt.encrypt(plainStr);
      this.actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
      this.actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);
    } catch (Exception e) {
      // Any failure in the inner build, including XML or encoding errors, is reported as a
      // private-key loading failure.
      this.log.error("PRIVATE KEY LOADING FAIL");
      throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
    }
    // The outer document's root holds inquiryinfo (session key, ciphertext) followed by
    // reservedinfo.
    Document document = XMLUtil.getDocumentInstance();
    Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);
    document.appendChild(root_tag);

    Element inquiryinfo = document.createElement(INIDefine.NM_INQUIRYINFO);
    Element reservedinfo = document.createElement(INIDefine.NM_RESERVEDINFO);

    root_tag.appendChild(inquiryinfo);
    root_tag.appendChild(reservedinfo);

    Element tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
    tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
    inquiryinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
    tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
    inquiryinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
    // Each reserved value is first converted with the "encode" setting and then URL-encoded. The
    // urlencode="1" attribute marks it so for the receiver.
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("mreserved1"), this.actionDatas.getResult("encode")))));
    tmp_tag.setAttribute("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_MRESERVED2);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("mreserved2"), this.actionDatas.getResult("encode")))));
    tmp_tag.setAttribute("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_MRESERVED3);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("mreserved3"), this.actionDatas.getResult("encode")))));
    tmp_tag.setAttribute("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_PGRESERVED1);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("pgreserved1"), this.actionDatas.getResult("encode")))));
    tmp_tag.setAttribute("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_PGRESERVED2);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("pgreserved2"), this.actionDatas.getResult("encode")))));
    tmp_tag.setAttribute("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_PGRESERVED3);
    tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("pgreserved3"), this.actionDatas.getResult("encode")))));
    tmp_tag.setAttribute("urlencode", "1");
    reservedinfo.appendChild(tmp_tag);

    // Extra elements are merged in only when XPath data was supplied. The document returned by
    // domAppendElement replaces the one built so far.
    if (this.actionDatas.getXPathData() != null) {
      document = XMLUtil.domAppendElement(this.actionDatas.getXPathData(), document, this.log, this.pid);
    }

    this.plainText_str = XMLUtil.getXMLPlain(document);
    return this.plainText_str;
  }

  public INIdata parseMessage(String receivedText) throws Exception
  {
    MessageUtil msgModule = new MessageUtil();
    INIdata temp = new INIdata();
    // A reply shorter than HEAD_LENGTH makes substring throw StringIndexOutOfBoundsException
    // before anything is parsed.
    String MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);

    // tid, total price and mid are read backwards from the end of the head. For instance, with a
    // 100-char head, a 40-char tid, a 12-char price and a 10-char mid, tid is chars 60–100, price
    // 48–60 (trimmed) and mid 38–48.
    int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
    temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

    strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
    temp.setField(INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim());

    strIdx -= INIDefine.HEAD_MID_LEN;
    temp.setField(INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));

    // Body and tail lengths are decimal digits at the start of the head. Non-digits raise
    // NumberFormatException.
    int bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));
    int tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

    // The body follows the head directly, and the tail follows the body, so the lengths must add
    // up within receivedText.
    String MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH + bodyLen);
    String MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);

    XMLUtil pdoc = new XMLUtil(false);
    pdoc.domParse(MsgBody);
    temp.addData(pdoc.getAllValues("/", this.log, this.pid));

    // The more-action flag and the result message are computed from the raw result code before
    // checkResultCode rewrites it. Moving the rewrite earlier would change both.
    temp.setField(INIDefine.INQUIRY_MOREACTION, checkMoreAction(temp.getResult(INIDefine.NM_RESULTCODE)));

    this.log.debug("#INQUIRY_RESULT = " + temp.getResult(INIDefine.NM_RESULTCODE));

    temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));

    temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

    boolean signChecked = false;

    try
    {
      // A thrown exception and a false result both end in FAIL_CHK_SIGN, so nothing is decrypted
      // from an unverified body.
      signChecked = this.crypt.chkSign(MsgBody, MsgTail);
      this.log.debug(this.pid + "signChecked=" + signChecked);
    } catch (Exception e) {
      this.log.error(this.pid + "SIGN CHECK FAIL");
      throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
    }

    if (signChecked) {
      this.log.info(this.pid + "SIGN CHECK OK");
      String receivedStr = "";
      try
      {
        // Decryption uses the session key and ciphertext taken from the body. With useDecrypt off,
        // the whole raw reply is passed on instead.
        if (this.useDecrypt) {
          receivedStr = this.crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));

          this.log.info(this.pid + "DECRYPT OK");
          this.log.debug(this.pid + receivedStr);
        } else {
          receivedStr = receivedText;
        }
      }
      catch (Exception e) {
        // A decrypt failure does not throw. The head and body fields are returned, with the
        // decrypt error added only when the (already rewritten) result code equals SUCCESS_PAY.
        this.log.error(this.pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);

        if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)))
        {
          temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
        }
        return temp;
      }

      temp.addData(parsingReceivedData(receivedStr));

      // Each reserved field is split as key=value pairs joined by "&", and the pairs are merged
      // into the result.
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));

      // The constructor sets useAck false, so for an inquiry built there this wait is skipped.
      if ((this.useAck) && (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))))
      {
        this.log.info(this.pid + "WAIT ACK...");
        ackConnection();
      }
    } else {
      this.log.error(this.pid + "SIGN CHECK FAIL");

      throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
    }
    return temp;
  }

  protected void parameterCheck()
    throws Exception
  {
    this.log.info(this.pid + "MID        : " + this.actionDatas.getResult("mid"));
    this.log.info(this.pid + "TID        : " + this.actionDatas.getResult("tid"));

    // admin is checked before mid, so a request missing both reports only the admin error.
    if (CommonUtil.checkNull(this.actionDatas.getResult("admin")))
    {
      this.log.error(this.pid + "KEYPASSWORD(ADMIN) is NULL");
      throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
    }

    if (CommonUtil.checkNull(this.actionDatas.getResult("mid")))
    {
      this.log.error(this.pid + "MID is NULL");
      throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
    }

    // tid is required only when oid is empty. When oid is given, tid is neither required nor
    // length-checked.
    if (CommonUtil.checkNull(this.actionDatas.getResult("oid")))
    {
      if (CommonUtil.checkNull(this.actionDatas.getResult("tid")))
      {
        this.log.error(this.pid + "TID is NULL");
        throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
      }
      // The trimmed tid must be exactly HEAD_TID_LEN long, the same width as the tid slot in a
      // reply head.
      if (this.actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN)
      {
        this.log.error(this.pid + "CHECK LENGTH OF TID");
        throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
      }
    }
  }
}
