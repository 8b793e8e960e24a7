/*
 * Cancels a virtual-account payment and records the refund account for it, as one request/response
 * exchange built on INIAction. makeMessage builds the cancel fields (tid, message, canceller name,
 * refund bank code and account number) into an XML document and encrypts it. It then wraps the
 * ciphertext and session key in an outgoing envelope that also carries three plain reserved
 * fields. parseMessage splits the reply into head, body and tail, checks the tail signature over
 * the body, and decrypts the payload. The payload and the reserved strings are merged into one
 * INIdata result. parameterCheck logs the inputs and rejects a request missing admin, mid, bank
 * code or account number.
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

public class INIDiscardVacctAction extends INIAction {

    /**
     * Sets the flags read by INIAction: decrypt the reply, but do not encrypt through the base
     * class, since makeMessage encrypts the cancel info itself, and do not wait for an ack.
     */
    public INIDiscardVacctAction(Logger log, String pid, INIdata pdata) {

        super(log, pid);
        useDecrypt = true;
        useEncrypt = false;
        // The caller's tid is the one to discard, sent as CancelTID.
        useMakeTid = false;
        useAck = false;

        // Folds the caller's "type" result and the "pureJAVA" tag into the version string, which
        // is then logged with the request id.
        version = CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "");
        log.info(pid + "START vacct_discard (" + version + ")");
    }

    /**
     * Produces the outgoing XML text in two passes: an inner CancelInfo document that is
     * encrypted, then an outer document carrying that ciphertext. The result is also kept in
     * plainText_str.
     */
    public String makeMessage() throws Exception {
        Document doc;
        Element root_tag;
        Element cancelinfo;
        Element tmp_tag;
        String[] encryptedData;
        String plainStr;
        // Both buffers are reset here, so a repeated call does not carry over text from an earlier
        // message.
        plainText = new StringBuffer();
        plainText_str = "";

        try {
            // Build the plain cancel info XML.
            doc = XMLUtil.getDocumentInstance();
            cancelinfo = doc.createElement(INIDefine.NM_CANCELINFO);
            doc.appendChild(cancelinfo);

            tmp_tag = doc.createElement(INIDefine.NM_CANCELTID);
            tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("tid")));
            cancelinfo.appendChild(tmp_tag);


            tmp_tag = doc.createElement(INIDefine.NM_CANCELMSG);
            cancelinfo.appendChild(tmp_tag);
            // Free-text values are first converted to the charset named by the caller's "encode"
            // field and then URL-encoded. The urlencode="1" attribute tells the reader to decode
            // them.
            tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("discardmsg"), actionDatas.getResult("encode")))));
            tmp_tag.setAttribute("urlencode", "1");
            cancelinfo.appendChild(tmp_tag);


            tmp_tag = doc.createElement(INIDefine.NM_CANCELNAME);
            cancelinfo.appendChild(tmp_tag);
            tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("cancelname"), actionDatas.getResult("encode")))));
            tmp_tag.setAttribute("urlencode", "1");
            cancelinfo.appendChild(tmp_tag);


            tmp_tag = doc.createElement(INIDefine.NM_DISCARDBANKCODE);
            cancelinfo.appendChild(tmp_tag);
            tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("discardbankcode"), actionDatas.getResult("encode")))));
            tmp_tag.setAttribute("urlencode", "1");
            cancelinfo.appendChild(tmp_tag);

            tmp_tag = doc.createElement(INIDefine.NM_DISCARDACCTNUM);
            cancelinfo.appendChild(tmp_tag);
            tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("discardacctnum"), actionDatas.getResult("encode")))));
            tmp_tag.setAttribute("urlencode", "1");
            cancelinfo.appendChild(tmp_tag);

            plainStr = XMLUtil.getXMLPlain(doc);

            // Encrypt the plain XML; result is [encrypted data, session key].
            encryptedData = crypt.encrypt(plainStr);
            // The two parts are stored in actionDatas so the second document below can read them
            // back by the same field names.
            actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
            actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);
        } catch (Exception e) {
            // Any exception in building, serializing or encrypting the inner document is reported
            // with this one error code and the same log text.
            log.error("PRIVATE KEY LOADING FAIL");
            throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
        }


        // Build the outgoing message around the encrypted data.
        doc = XMLUtil.getDocumentInstance();
        root_tag = doc.createElement(INIDefine.NM_ROOT_TAG);
        doc.appendChild(root_tag);
        cancelinfo = doc.createElement(INIDefine.NM_CANCELINFO);
        Element reservedinfo = doc.createElement(INIDefine.NM_RESERVEDINFO);
        root_tag.appendChild(cancelinfo);
        root_tag.appendChild(reservedinfo);

        tmp_tag = doc.createElement(INIDefine.NM_SESSIONKEY);
        tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
        cancelinfo.appendChild(tmp_tag);

        tmp_tag = doc.createElement(INIDefine.NM_ENCRYPTED);
        tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
        cancelinfo.appendChild(tmp_tag);

        tmp_tag = doc.createElement(INIDefine.NM_MRESERVED1);
        tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"), actionDatas.getResult("encode")))));
           tmp_tag.setAttribute("urlencode", "1");
        reservedinfo.appendChild(tmp_tag);

        tmp_tag = doc.createElement(INIDefine.NM_MRESERVED2);
        tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"), actionDatas.getResult("encode")))));
           tmp_tag.setAttribute("urlencode", "1");
        reservedinfo.appendChild(tmp_tag);

        tmp_tag = doc.createElement(INIDefine.NM_MRESERVED3);
        tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"), actionDatas.getResult("encode")))));
           tmp_tag.setAttribute("urlencode", "1");
        reservedinfo.appendChild(tmp_tag);


        // Append the xpath data, if any.
        if (actionDatas.getXPathData() != null) {
            // The caller's extra xpath data is merged into the finished document. The returned
            // document replaces doc, so serialization uses the merged result.
            doc = XMLUtil.domAppendElement(actionDatas.getXPathData(), doc, log, pid);
        }

        plainText_str = XMLUtil.getXMLPlain(doc);
        return plainText_str;
    }

    /**
     * Turns the raw reply into an INIdata of result fields. A body whose signature fails throws
     * INIpayException. A decryption failure instead returns the fields read so far.
     */
    public INIdata parseMessage(String receivedText) throws Exception {

        XMLUtil pdoc;
        MessageUtil msgModule;
        boolean signChecked;

        String MsgHead = "";
        String MsgBody = "";
        String MsgTail = "";

        int strIdx = 0;

        msgModule = new MessageUtil();
        INIdata temp = new INIdata();

        // Header fields are read backwards from the end: TID, total price, MID.
        MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);

        strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
        temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

        strIdx = (strIdx - INIDefine.HEAD_TOTPRICE_LEN);
        temp.setField(INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx+INIDefine.HEAD_TOTPRICE_LEN).trim());

        strIdx = (strIdx - INIDefine.HEAD_MID_LEN);
        temp.setField(INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx+INIDefine.HEAD_MID_LEN));

        // The head starts with two fixed-width decimal lengths: body length, then tail length. For
        // example, bodyLen 120 and tailLen 40 give a body from HEAD_LENGTH to HEAD_LENGTH+120 and
        // a tail over the next 40 characters. A non-numeric field throws NumberFormatException.
        int bodyLen = Integer.parseInt(MsgHead.substring(0,INIDefine.HEAD_BODY_LEN));
        int tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN,INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

        MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH,INIDefine.HEAD_LENGTH+bodyLen);
        MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH+bodyLen,INIDefine.HEAD_LENGTH+bodyLen+tailLen);

        // Parse the body XML.
        pdoc = new XMLUtil(false);
        pdoc.domParse(MsgBody);
        temp.addData(pdoc.getAllValues("/", log, pid));
        // MOREACTION and the result message are derived from the raw result code. They must run
        // before checkResultCode overwrites that code on the following step.
        temp.setField(INIDefine.CANCEL_MOREACTION, checkMoreAction(temp.getResult(INIDefine.NM_RESULTCODE)));
        log.debug("#VACCTREFUND_RESULT = "+temp.getResult(INIDefine.NM_RESULTCODE));

        temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));

        temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));


        // Verify the tail signature over the body.
        try {
            // The signature is checked over the body text exactly as received, before any field
            // from it is trusted further. A thrown error and a false result both end in
            // FAIL_CHK_SIGN.
            signChecked = crypt.chkSign(MsgBody,MsgTail);

            log.debug(pid+"signChecked="+signChecked);
        } catch (Exception e) {
            log.error(pid+"SIGN CHECK FAIL");
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
        }

        if(signChecked) {
            log.info(pid+"SIGN CHECK OK");
        } else {
            log.error(pid+"SIGN CHECK FAIL");
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
        }

        String receivedStr;
        try {
            if(useDecrypt) {
                // The session key and ciphertext come from the body fields parsed above, not from
                // the request.
                receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
                log.info(pid+"DECRYPT OK");
                log.debug(pid+receivedStr);
            } else {
                receivedStr = receivedText;
            }
        } catch (Exception dec_exception) {
            log.error(pid+"DECRYPT FAIL : "+ErrorUtil.FAIL_DECRYPT_5);
            // The decrypt-failure marker is set only when the reply reported success, so a failed
            // cancel keeps its own result code.
            if(INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
                temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
            }
            return temp;
        }

        // Fields from the decrypted payload are added after the body fields, followed by the
        // merchant and PG reserved strings. These are split with "&" between pairs and "=" between
        // key and value.
        temp.addData(parsingReceivedData(receivedStr));
        //########## reserved string parsing ##########
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));

        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));


        // Wait for the ack only on success when acks are enabled.
        if(useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
            log.info(pid+"WAIT ACK...");
            ackConnection();
        }
        return temp;
    }


    /**
     * Runs before the request is built. It logs the cancel inputs, then throws INIpayException
     * with a field-specific code for the first required value that is empty, checked in the order
     * admin, mid, bank code, account number.
     */
    protected void parameterCheck() throws Exception {

        //###############################
        //########## DISCARD MSG ##########
        //###############################
        log.debug(pid+"DISCARDMSG      : "+actionDatas.getResult("discardmsg"));

        //#####################################
        //########## DISCARD BANK CODE ##########
        //#####################################
        log.debug(pid+"DISCARDBANKCODE : "+actionDatas.getResult("discardbankcode"));


        //######################################
        //########## DISCARD ACCT NUM ##########
        //######################################
        // The account number is logged masked.
        if(actionDatas.getResult("discardacctnum").length() > 7) {
            log.debug(pid+"DISCARDACCTNUM  : "+actionDatas.getResult("discardacctnum").substring(0,actionDatas.getResult("discardacctnum").length()-7)+"*******");
        } else {
            log.debug(pid+"DISCARDACCTNUM  : "+actionDatas.getResult("discardacctnum").replaceAll("\\d", "*"));
        }

        //###############################
        //########## KEYPASSWORD ##########
        //###############################
        if(CommonUtil.checkNull(actionDatas.getResult("admin"))) {
            log.error(pid+"KEYPASSWORD(ADMIN) is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
        }

        //########################
        //########## MID ##########
        //########################
        if(CommonUtil.checkNull(actionDatas.getResult("mid"))) {
            log.error(pid+"MID is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
        }

        //###################################################
        //#################### parameter check ####################

        if(CommonUtil.checkNull(actionDatas.getResult("discardbankcode"))) {
            log.error(pid+"DISCARDBANKCODE is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_DISCARDBANKCODE);
        }

        if(CommonUtil.checkNull(actionDatas.getResult("discardacctnum"))) {
            log.error(pid+"DISCARDACCTNUM is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_DISCARDACCTNUM);
        }

    }
}
