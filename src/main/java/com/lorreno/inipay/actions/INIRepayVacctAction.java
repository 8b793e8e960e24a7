/*
 * Builds the request for a refund of a virtual-account payment, and parses the signed, encrypted
 * reply. parameterCheck logs the input fields and rejects a request that lacks a required field.
 * makeMessage encrypts an XML block holding the cancel data. It then wraps that block in an outer
 * document with the session key and three reserved fields, and returns the result as text.
 * parseMessage splits the reply into a fixed-width head, an XML body and a tail. It verifies the
 * body against the tail, decrypts the payload and merges every value into one INIdata result.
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
 * inicis pure JAVA version
 */
public class INIRepayVacctAction extends INIAction {


    /**
     * Sets the inherited flags. Because useAck is false, parseMessage never waits for an ack.
     * Because useDecrypt is true, parseMessage always takes the decrypt branch. makeMessage
     * encrypts its inner block itself and never reads useEncrypt.
     */
    public INIRepayVacctAction (Logger log, String pid, INIdata pdata)
    {
        super(log,pid);
        this.useDecrypt   = true;
        this.useEncrypt   = false;
        this.useMakeTid   = true;
        this.useAck       = false;
        // The version string joins the inherited version with the caller's "type" value and the
        // "pureJAVA" label, and the start log line reports it.
        version = CommonUtil.makeVersion(version,pdata.getResult("type"),"pureJAVA","");
        log.info(pid+"START vacct_repay ("+version+")");
    }

    /**
     * Works in two stages that share actionDatas. The first stage encrypts the cancel data and
     * stores the ciphertext and session key as fields. The second stage reads those fields back
     * into the envelope, so the two stages must run in this order.
     */
    public String makeMessage () throws Exception
    {
        Document doc=null;
        Element root_tag, partcancelinfo, reservedinfo, tmp_tag;
        String  plainStr = null,
        encryptedData[] = null;
        try
        {
            // Cleared before building, so plainText_str holds a value again only once the envelope
            // is complete.
            plainText_str = "";
            doc = XMLUtil.getDocumentInstance ();

            partcancelinfo = doc.createElement(INIDefine.NM_PARTCANCELINFO);
            doc.appendChild(partcancelinfo);

            tmp_tag = doc.createElement(INIDefine.NM_PRTC_TID);
            // oldtid is trimmed here, matching the trimmed length check in parameterCheck.
            tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("oldtid").trim()));
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = doc.createElement(INIDefine.NM_PRTC_PRICE);
            tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("price")));
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = doc.createElement(INIDefine.NM_PRTC_REMAINS);
            tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("confirm_price")));
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = doc.createElement(INIDefine.NM_PRTC_NOACCTFNBC);
            tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("refundacctnum")));
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = doc.createElement(INIDefine.NM_PRTC_NMACCTFNBC);
            // The account name is converted to the charset named by "encode" and then URL-encoded.
            // The urlencode="1" attribute marks the value as encoded, and the three mreserved
            // fields below follow the same pattern.
            tmp_tag.appendChild(doc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("refundacctname"), actionDatas.getResult("encode")))));
            tmp_tag.setAttribute("urlencode", "1");
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = doc.createElement(INIDefine.NM_PRTC_REFUNDFLGREMIT);
            tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("refundflgremit")));
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = doc.createElement(INIDefine.NM_PRTC_REFUNDBANKCODE);
            tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("refundbankcode")));
            partcancelinfo.appendChild(tmp_tag);

            plainStr = XMLUtil.getXMLPlain (doc);
            // encrypt returns an array: element 0 is stored as the encrypted data and element 1 as
            // the session key.
            encryptedData = crypt.encrypt (plainStr);

            actionDatas.setField (INIDefine.NM_ENCRYPTED, encryptedData[0]);
            actionDatas.setField (INIDefine.NM_SESSIONKEY, encryptedData[1]);
        }
        catch (Exception e)
        {
            log.error ("PRIVATE KEY LOADING FAIL : "+e.getMessage());
            // Any failure while building, serialising or encrypting the inner block is reported
            // with this one error code. The cause appears only in the log.
            throw new INIpayException (ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
        }


        // A fresh document holds the outer envelope. In it, partcancelinfo carries only the
        // session key and the ciphertext, while reservedinfo carries the three reserved fields
        // outside the encryption.
        doc = XMLUtil.getDocumentInstance ();


        root_tag = doc.createElement(INIDefine.NM_ROOT_TAG);
        doc.appendChild(root_tag);

        partcancelinfo = doc.createElement(INIDefine.NM_PARTCANCELINFO);
        reservedinfo = doc.createElement(INIDefine.NM_RESERVEDINFO);
        root_tag.appendChild(partcancelinfo);
        root_tag.appendChild(reservedinfo);

        tmp_tag = doc.createElement(INIDefine.NM_SESSIONKEY);
        tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
        partcancelinfo.appendChild(tmp_tag);

        tmp_tag = doc.createElement(INIDefine.NM_ENCRYPTED);
        tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
        partcancelinfo.appendChild(tmp_tag);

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

        // Extra XPath data, when present, is merged into the finished envelope before
        // serialisation.
        if (actionDatas.getXPathData()!=null)
            doc = XMLUtil.domAppendElement (actionDatas.getXPathData(), doc, log, pid);
        plainText_str = XMLUtil.getXMLPlain (doc);
        return plainText_str;
    }


    /**
     * Checks run in a fixed order, and the first missing field throws. A missing confirm_price
     * reports the same error code as a missing price.
     */
    protected void parameterCheck() throws Exception
    {
        log.info(pid+"OLDTID        : "+actionDatas.getResult("oldtid"));
        log.debug(pid+"PRICE         : "+actionDatas.getResult("price"));

        log.debug(pid+"CONFIRM_PRICE : " + actionDatas.getResult("confirm_price"));
        log.debug(pid+"FIRMFLAG      : " + actionDatas.getResult("refundflgremit"));
        log.debug(pid+"BANKCODE      : "+actionDatas.getResult("refundbankcode"));
        log.debug(pid+"ACCTNAME      : "+actionDatas.getResult("refundacctname"));

        // Log masking: the last seven characters of the refund account number are starred. For
        // shorter values every digit is starred.
        if (actionDatas.getResult("refundacctnum").length() > 7)
            log.debug(pid+"NO_ACCT       : "+actionDatas.getResult("refundacctnum").substring(0, actionDatas.getResult("refundacctnum").length()-7)+"*******");
        else
            log.debug(pid+"NO_ACCT       : "+actionDatas.getResult("refundacctnum").replaceAll("\\d", "*"));

        // The log names this field as the key password, and it must be present before any price
        // check runs.
        if( CommonUtil.checkNull(actionDatas.getResult("admin")) )
        {
            log.error(pid+"KEYPASSWORD(ADMIN) is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_ADMIN);
        }

        if( CommonUtil.checkNull(actionDatas.getResult("price")) )
        {
            log.error(pid+"PRICE is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_PRICE);
        }

        if( CommonUtil.checkNull(actionDatas.getResult("confirm_price")) )
        {
            log.error(pid+"CONFIRM_PRICE is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_PRICE);
        }

        if( CommonUtil.checkNull(actionDatas.getResult("mid")) )
        {
            log.error(pid+"MID is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_MID);
        }

        if( CommonUtil.checkNull(actionDatas.getResult("oldtid")) )
        {
            log.error(pid+"TID is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_TID);
        }

        // After trimming, oldtid must be exactly HEAD_TID_LEN characters long, which is the width
        // of the TID field in a reply head.
        if ( actionDatas.getResult("oldtid").trim().length() != INIDefine.HEAD_TID_LEN )
        {
            log.error(pid+"CHECK LENGTH OF OLDTID");
            throw new INIpayException (ErrorUtil.FAIL_FIELD_TID_LEN);
        }

        if ( CommonUtil.checkNull(actionDatas.getResult("refundacctnum")) )
        {
            log.error (pid+"REFUNDACCTNUM is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_REFUNDACCTNUM);
        }

        if ( CommonUtil.checkNull(actionDatas.getResult("refundbankcode")) )
        {
            log.error(pid+"REFUNDBANKCODE is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_REFUNDBANKCODE);
        }

        if ( CommonUtil.checkNull(actionDatas.getResult("refundacctname")) )
        {
            log.error(pid+"REFUNDACCTNAME is NULL");
            throw new INIpayException (ErrorUtil.NULL_FIELD_REFUNDACCTNAME);
        }
    }

    /**
     * The reply layout is a head of HEAD_LENGTH characters, then the body, then the tail. For
     * example, if the head's body-length field reads 120 and its tail-length field reads 50, the
     * body runs from HEAD_LENGTH to HEAD_LENGTH+120 and the tail takes the next 50 characters.
     */
    public INIdata parseMessage (String receivedText) throws Exception
    {
        MessageUtil msgModule = new MessageUtil();
        INIdata temp = new INIdata();

        String  MsgHead = null,
        MsgBody = null,
        MsgTail = null,
        receivedStr = null;
        XMLUtil pdoc= null;
        int bodyLen=0, tailLen=0, strIdx=0;
        boolean signChecked = false;

        MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);

        // Head fields are read backwards from its end. TID fills the last HEAD_TID_LEN characters,
        // the trimmed total price comes just before it, and MID comes before that.
        strIdx = MsgHead.length()-INIDefine.HEAD_TID_LEN;
        temp.setField (INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));
        strIdx = strIdx - INIDefine.HEAD_TOTPRICE_LEN;
        temp.setField (INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx+INIDefine.HEAD_TOTPRICE_LEN).trim());
        strIdx = strIdx - INIDefine.HEAD_MID_LEN;
        temp.setField (INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx+INIDefine.HEAD_MID_LEN));

        // The head begins with the body length and then the tail length, as decimal text.
        // Non-numeric text throws NumberFormatException, which this method does not catch.
        bodyLen = Integer.parseInt(MsgHead.substring(0,INIDefine.HEAD_BODY_LEN));
        tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN,INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

        MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH+bodyLen);
        MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH+bodyLen, INIDefine.HEAD_LENGTH+bodyLen+tailLen);


        pdoc = new XMLUtil(false);
        pdoc.domParse(MsgBody);
        // Every value in the body XML, such as the result code, message, session key and
        // ciphertext, goes into temp before the signature is checked. temp is returned only on the
        // paths after the check.
        temp.addData(pdoc.getAllValues("/", log, pid));


        // The message is built from the raw result code, before the next line replaces that code
        // with checkResultCode's output. Swapping the two lines would pass the converted code to
        // makeResultMsg.
        temp.setField (INIDefine.NM_RESULTMSG, makeResultMsg (temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
        temp.setField (INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

        try
        {
            // The signature is checked over the body using the tail. An exception here and a false
            // result both end in FAIL_CHK_SIGN.
            signChecked = crypt.chkSign(MsgBody, MsgTail);
            log.debug(pid+"signChecked="+signChecked);
        }
        catch(Exception e)
        {
            log.error(pid+"SIGN CHECK FAIL");
            throw new INIpayException (ErrorUtil.FAIL_CHK_SIGN);
        }

        if (signChecked)
        {
            log.info(pid+"SIGN CHECK OK");

            try
            {
                if (useDecrypt)
                {
                    receivedStr = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
                    log.info(pid+"DECRYPT OK");
                    log.debug(pid+receivedStr);
                }
                else
                    receivedStr = receivedText;
            }
            catch (Exception fe)
            {
                log.error(pid+"DECRYPT FAIL : "+ErrorUtil.FAIL_DECRYPT_5);
                if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)))
                    temp.setField (ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
                return temp;
            }

            // The decrypted payload is parsed and its fields are merged into the result.
            temp.addData(parsingReceivedData(receivedStr));

            // Each merchant and gateway reserved field is parsed as a list of name=value pairs
            // separated by "&", and the pairs are merged in as separate fields.
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));

            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));


            // Since the constructor sets useAck to false, ackConnection is never reached for this
            // action.
            if (useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)))
            {
                log.info(pid+"WAIT ACK...");
                ackConnection ();
            }

            return temp;
        }
        else
        {
            log.error(pid+"SIGN CHECK FAIL");
            throw new INIpayException (ErrorUtil.FAIL_CHK_SIGN);
        }
    }
}
