/*
 * Builds the outgoing network-cancel request for a given tid and reads its signed reply.
 * makeMessage encrypts an inner document holding the tid and a fixed, URL-encoded cancel message.
 * It then wraps the session key and ciphertext with three merchant reserved fields in an outer
 * document. parseMessage splits the reply into head, body and tail, checks the signature,
 * decrypts, and merges the reserved fields. Decrypted content adds nothing, because
 * parsingReceivedData here returns an empty INIdata. parameterCheck requires admin, mid and a tid
 * of exact length.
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

public class INInetcancelAction extends INIAction
{
  /**
   * pdata is used only for its "type" value, which goes into the version string.
   */
  public INInetcancelAction(Logger plog, String ppid, INIdata pdata)
  {
    super(plog, ppid);
    this.useDecrypt = true;
    this.useEncrypt = false;
    this.useMakeTid = false;
    this.useAck = false;
    this.version = CommonUtil.makeVersion(this.version, pdata.getResult("type"), "pureJAVA", "");

    plog.info(this.pid + "START net cancel (" + this.version + ")");
  }

  public String makeMessage() throws Exception
  {
    try {
      this.plainText_str = "";
      Document document = XMLUtil.getDocumentInstance();
      Element cancelinfo = document.createElement(INIDefine.NM_CANCELINFO);
      document.appendChild(cancelinfo);

      Element tmp_tag = document.createElement(INIDefine.NM_CANCELTID);
      tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("tid")));
      cancelinfo.appendChild(tmp_tag);

      tmp_tag = document.createElement(INIDefine.NM_CANCELMSG);
      // The element is appended here and again after its text is set. By the DOM rules, appending
      // a node already in the tree moves it, so it appears once, at the end of cancelinfo.
      cancelinfo.appendChild(tmp_tag);
      // The message text is the fixed ERR_NETCANCEL_MSG, converted with the "encode" setting and
      // then URL-encoded, not a value taken from the input.
      tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(ErrorUtil.ERR_NETCANCEL_MSG, this.actionDatas.getResult("encode")))));
      tmp_tag.setAttribute("urlencode", "1");
      cancelinfo.appendChild(tmp_tag);

      String plainStr = XMLUtil.getXMLPlain(document);

      // Index 0 is the ciphertext and index 1 the session key. They are stored under the literal
      // keys "encrypted" and "sessionkey", which the outer document reads back below.
      String[] encryptedData = this.crypt.encrypt(plainStr);
      this.actionDatas.setField("encrypted", encryptedData[0]);
      this.actionDatas.setField("sessionkey", encryptedData[1]);
    } catch (Exception e) {
      // Any failure while building or encrypting the inner document is reported as a private-key
      // loading failure.
      this.log.error("PRIVATE KEY LOADING FAIL");
      throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
    }
    // The outer document carries only the three merchant reserved fields. No PG reserved fields or
    // XPath data are added.
    Document document = XMLUtil.getDocumentInstance();
    Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);
    document.appendChild(root_tag);

    Element cancelinfo = document.createElement(INIDefine.NM_CANCELINFO);
    Element reservedinfo = document.createElement(INIDefine.NM_RESERVEDINFO);

    root_tag.appendChild(cancelinfo);
    root_tag.appendChild(reservedinfo);

    Element tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
    tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("sessionkey")));
    cancelinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
    tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("encrypted")));
    cancelinfo.appendChild(tmp_tag);

    tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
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

    this.plainText_str = XMLUtil.getXMLPlain(document);
    return this.plainText_str;
  }

  protected void parameterCheck()
    throws Exception
  {
    this.log.info(this.pid + "TID        : " + this.actionDatas.getResult("tid"));
    // The cancel message is logged at debug level only, since it is a constant rather than caller
    // input.
    this.log.debug(this.pid + "CANCELMSG  : " + ErrorUtil.ERR_NETCANCEL_MSG);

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

    // Unlike the inquiry, tid is always required here, whether or not an oid is present.
    if (CommonUtil.checkNull(this.actionDatas.getResult("tid")))
    {
      this.log.error(this.pid + "TID is NULL");
      throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
    }
    // The trimmed tid must match HEAD_TID_LEN exactly, the width of the tid slot in the reply
    // head.
    if (this.actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN)
    {
      this.log.error(this.pid + "CHECK LENGTH OF TID");
      throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
    }
  }

  /**
   * Returns an empty INIdata, so the decrypted text merged in parseMessage contributes no fields;
   * it is seen only in the debug log.
   */
  protected INIdata parsingReceivedData(String pxml)
    throws Exception
  {
    INIdata temp = new INIdata();

    return temp;
  }

  public INIdata parseMessage(String receivedText)
    throws Exception
  {
    MessageUtil msgModule = new MessageUtil();
    INIdata temp = new INIdata();

    // A reply shorter than HEAD_LENGTH throws StringIndexOutOfBoundsException here.
    String MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);

    // tid, price and mid are cut from the end of the head backwards, each slot starting where the
    // later one began.
    int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
    temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

    strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
    temp.setField(INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim());

    strIdx -= INIDefine.HEAD_MID_LEN;
    temp.setField(INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));

    // The leading digits of the head give the body and tail lengths. The body starts right after
    // the head, and the tail right after the body.
    int bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));
    int tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

    String MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH + bodyLen);
    String MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);

    XMLUtil pdoc = new XMLUtil(false);
    pdoc.domParse(MsgBody);
    temp.addData(pdoc.getAllValues("/", this.log, this.pid));

    // CANCEL_MOREACTION and the result message use the raw result code, before checkResultCode
    // replaces it.
    temp.setField(INIDefine.CANCEL_MOREACTION, checkMoreAction(temp.getResult(INIDefine.NM_RESULTCODE)));

    this.log.debug("#CANCEL_RESULT = " + temp.getResult(INIDefine.NM_RESULTCODE));

    temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));

    temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

    boolean signChecked = false;

    try
    {
      // A thrown exception and a false check both raise FAIL_CHK_SIGN.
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
        if (this.useDecrypt) {
          receivedStr = this.crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));

          this.log.info(this.pid + "DECRYPT OK");
          this.log.debug(this.pid + receivedStr);
        } else {
          receivedStr = receivedText;
        }
      }
      catch (Exception e) {
        // On a decrypt failure the parsed head and body are still returned. The error field is
        // added only when the result code equals SUCCESS_PAY.
        this.log.error(this.pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);

        if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)))
        {
          temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
        }
        return temp;
      }

      temp.addData(parsingReceivedData(receivedStr));

      // Reserved fields echoed in the reply are split on "&" and "=" and merged. No ack is awaited
      // in this class.
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
      temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));
    } else {
      this.log.error(this.pid + "SIGN CHECK FAIL");

      throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
    }
    return temp;
  }
}
