/*
 * Builds the outgoing partial-cancellation request and reads back the reply, on top of INIAction's
 * shared state: the request fields in actionDatas, crypt, log, pid and plainText_str. makeMessage
 * works in two stages. It first serializes the cancellation details and encrypts them with crypt,
 * parking the ciphertext and session key in actionDatas. It then builds the outer XML, which
 * carries those two values plus URL-encoded reserved fields and tax amounts. parameterCheck guards
 * the fields that message needs. parseMessage splits the reply into header, body and signature
 * tail, verifies the signature, decrypts and expands the reserved fields.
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
 * Partial-cancel action that fills in INIAction's makeMessage, parameterCheck and parseMessage
 * steps and sets its processing flags in the constructor.
 */
public class INIrepayAction extends INIAction
{
    /**-----------------------------------------------------------------------
     * function name     : INIrepayAction
     * description       : 부분취소요청
     * parameter         : pid, log, pdata - Api Data
     * return value      : none
     ------------------------------------------------------------------------*/
    public INIrepayAction(Logger log, String pid, INIdata pdata)
    {
        super(log,pid);

        // The reply is decrypted, but the constructor disables the generic encrypt flag;
        // makeMessage encrypts its inner block itself through crypt.encrypt. It also disables the
        // server acknowledgement, so parseMessage skips ackConnection unless useAck is set true
        // after construction.
        this.useDecrypt   = true;
        this.useEncrypt   = false;
        this.useMakeTid   = true;
        this.useAck       = false;

        // pdata is read only here, for its "type" entry, which goes into the version string that
        // the start log line shows.
        this.version = CommonUtil.makeVersion(this.version, pdata.getResult("type"), "pureJAVA", "");

        log.info(pid + "START repay(partcancel)" + " (" + this.version + ")");
    }

    /*-----------------------------------------------------------------------
    * function name     : makeMessage
    * description       : INIrepayAction Class에서 수행되는 function으로
    송신 XML 문서 전체를 만드는 function
    * parameter         :
    * return value      : XML 형식의 송신 문서 전체
    * throws/exception  :
    * remark            :
    ------------------------------------------------------------------------*/
    public String makeMessage() throws Exception
    {
        try
        {
            // Cleared first and assigned only at the end, so a failed call leaves it empty rather
            // than holding an earlier request's XML.
            plainText_str     = "";

            Document document = XMLUtil.getDocumentInstance();

            // This inner document is never sent as XML; it exists only to be serialized and
            // encrypted below.
            Element partcancelinfo = document.createElement(INIDefine.NM_PARTCANCELINFO);
            document.appendChild(partcancelinfo);

            Element tmp_tag = document.createElement(INIDefine.NM_PRTC_TID);
            // The original transaction id is trimmed, matching parameterCheck, which checks the
            // trimmed length against HEAD_TID_LEN.
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("oldtid").trim()) );
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_PRICE);
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("price")) );
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_REMAINS);
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("confirm_price")) );
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_QUOTA);
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("quotabase")) );
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_INTEREST);
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("interest")) );
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_NOACCTFNBC);
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("no_acct")) );
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_NMACCTFNBC);
            // The account holder name is first converted to the character set named by the
            // "encode" field, then URL-encoded. The urlencode="1" attribute marks the value as
            // needing decoding on the receiving side.
            tmp_tag.appendChild( document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("nm_acct"),actionDatas.getResult("encode")))) );
            tmp_tag.setAttribute("urlencode", "1");
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_REFUNDFLGREMIT);
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("refundflgremit")) );
            partcancelinfo.appendChild(tmp_tag);

            tmp_tag = document.createElement(INIDefine.NM_PRTC_REFUNDBANKCODE);
            tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("refundbankcode")) );
            partcancelinfo.appendChild(tmp_tag);

            // The smid and oid elements are both added only when an "oid" entry exists and is
            // non-empty; otherwise neither element appears in the encrypted block.
            if ( actionDatas.containsKey("oid") && actionDatas.getResult("oid").length() > 0)
            {
                tmp_tag = document.createElement(INIDefine.NM_PRTC_SUBMID);
                tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("smid")) );
                partcancelinfo.appendChild(tmp_tag);

                tmp_tag = document.createElement(INIDefine.NM_PRTC_SUBOID);
                tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("oid")) );
                partcancelinfo.appendChild(tmp_tag);
            }
            
            // DOC -> STRING
            String plainStr = XMLUtil.getXMLPlain(document);
            // encrypt returns two strings, stored as the ciphertext (index 0) and the session key
            // (index 1). The second stage reads them back from actionDatas, so this stage must
            // succeed before the outer XML is built.
            String[] encryptedData = crypt.encrypt(plainStr);
            actionDatas.setField(INIDefine.NM_ENCRYPTED, 	encryptedData[0]);
            actionDatas.setField(INIDefine.NM_SESSIONKEY, 	encryptedData[1]);
        }
        catch (Exception e)
        {
            // Any exception in the first stage, including XML building or a missing field, reaches
            // the caller as FAIL_LOAD_PRIVATE_KEY_2; the underlying message survives only in this
            // log line.
            log.error("PRIVATE KEY LOADING FAIL : " + e.getMessage());
            throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
        }

        /* ##############################################################
         * XML생성 1단계 :
         * ############################################################## */
        Document document = XMLUtil.getDocumentInstance();
        // The outer document holds three sections under the root in fixed order: partcancelinfo,
        // reservedinfo, goodinfo.
        Element root_tag = document.createElement(INIDefine.NM_ROOT_TAG);
        document.appendChild(root_tag);

        Element partcancelinfo = document.createElement(INIDefine.NM_PARTCANCELINFO);
        Element reservedinfo = document.createElement(INIDefine.NM_RESERVEDINFO);
        Element goodinfo = document.createElement(INIDefine.NM_GOODINFO);

        root_tag.appendChild(partcancelinfo);
        root_tag.appendChild(reservedinfo);
        root_tag.appendChild(goodinfo);

        // The session key and ciphertext are copied from actionDatas, where the first stage stored
        // them, into the outer partcancelinfo section.
        Element tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
        tmp_tag.appendChild( document.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)) );
        partcancelinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
        tmp_tag.appendChild( document.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)) );
        partcancelinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
        // Each of the three merchant reserved fields gets the same charset encoding, URL encoding
        // and urlencode="1" marker as the account holder name.
        tmp_tag.appendChild( document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"), actionDatas.getResult("encode")))) );
        tmp_tag.setAttribute("urlencode", "1");
        reservedinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_MRESERVED2);
        tmp_tag.appendChild( document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"), actionDatas.getResult("encode")))) );
        tmp_tag.setAttribute("urlencode", "1");
        reservedinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_MRESERVED3);
        tmp_tag.appendChild( document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"), actionDatas.getResult("encode")))) );
        tmp_tag.setAttribute("urlencode", "1");
        reservedinfo.appendChild(tmp_tag);
        
        // The tax and tax-free amounts go out as plain text, outside the encrypted block.
        tmp_tag = document.createElement(INIDefine.TAX);
        tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("tax")) );
        goodinfo.appendChild(tmp_tag);
        
        tmp_tag = document.createElement(INIDefine.TAXFREE);
        tmp_tag.appendChild( document.createTextNode(actionDatas.getResult("tax_free")) );
        goodinfo.appendChild(tmp_tag);
        /* ##############################################################
         * XML생성 2단계 : XPath를 사용할 경우
         * ############################################################## */
        if (actionDatas.getXPathData() != null)
        {
            // When extra XPath data is supplied, domAppendElement returns the document that
            // replaces the one built above, so its result is what gets serialized.
            document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log, pid);
        }

        /* ##############################################################
         * 최종결과 저장.
         * ############################################################## */
        plainText_str = XMLUtil.getXMLPlain(document);

        // The returned string is the same value now held in plainText_str.
        return plainText_str;
    }

    /*-----------------------------------------------------------------------
    * function name     : parameterCheck
    * description       : 유효한 파라미터값인지 여부를 체크한다.
    * parameter         :
    * return value      :
    * throws/exception  :
    * remark            : 필드값이 NULL 일 경우, 적절한 에러메시지 출력후 예외를 던진다.
    ------------------------------------------------------------------------*/
    protected void parameterCheck() throws Exception
    {
        // Only the original transaction id is logged at info level; amounts and the holder name
        // appear only at debug level.
        log.info(pid + "OLDTID        : " + actionDatas.getResult("oldtid"));
        log.debug(pid + "PRICE         : " + actionDatas.getResult("price"));
        log.debug(pid + "CONFIRM_PRICE : " + actionDatas.getResult("confirm_price"));
        log.debug(pid + "QUOTABASE     : " + actionDatas.getResult("quotabase"));
        log.debug(pid + "INTEREST      : " + actionDatas.getResult("interest"));
        log.debug(pid + "NM_ACCT       : " + actionDatas.getResult("nm_acct"));

        // Account numbers longer than seven characters keep all but their last seven characters.
        // For example, "1234567890" is logged as "123*******".
        if (actionDatas.getResult("no_acct").length() > 7)
        {
            log.debug(pid + "NO_ACCT       : " + actionDatas.getResult("no_acct").substring(0, actionDatas.getResult("no_acct").length() - 7) + "*******");
        }
        else
        {
            // Shorter account numbers have every digit masked and other characters kept, so
            // "12-34" is logged as "**-**".
            log.debug(pid + "NO_ACCT       : " + actionDatas.getResult("no_acct").replaceAll("\\d", "*"));
        }

        // The checks run in this order and the first failure throws, so a request missing both
        // admin and price reports only the admin error.
        if(CommonUtil.checkNull(actionDatas.getResult("admin")))
        {
            log.error(pid + "KEYPASSWORD(ADMIN) is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
        }

        if(CommonUtil.checkNull(actionDatas.getResult("price")))
        {
            log.error(pid + "PRICE is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_PRICE);
        }

        // A missing confirm_price raises the same NULL_FIELD_PRICE code as a missing price; only
        // the log line tells the two apart.
        if(CommonUtil.checkNull(actionDatas.getResult("confirm_price")))
        {
            log.error(pid + "CONFIRM_PRICE is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_PRICE);
        }

        if(CommonUtil.checkNull(actionDatas.getResult("mid")))
        {
            log.error(pid + "MID is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
        }

        if(CommonUtil.checkNull(actionDatas.getResult("oldtid")))
        {
            log.error(pid + "TID is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
        }
        // This runs after the null check on oldtid, and the trimmed id must be exactly
        // HEAD_TID_LEN long, the same width the reply header uses for its tid.
        if(actionDatas.getResult("oldtid").trim().length() != INIDefine.HEAD_TID_LEN)
        {
            log.error(pid + "CHECK LENGTH OF OLDTID");
            throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
        }
    }

    /*-----------------------------------------------------------------------
    * function name     : parseMessage
    * description       : 수신된 문서(헤더, XML 본문, 서명)내의 데이터들을
    각각의 필드에 세팅하는 function.
    이와 함께 RESULTCODE 와 서명을 검증하고,
    복호화한 데이터와 예약필드들을 파싱한다.
    * parameter         : receivedText - 수신 문서
    * return value      : 파싱된 데이터(INIdata)
    * throws/exception  :
    * remark            :
    ------------------------------------------------------------------------*/
    public INIdata parseMessage(String receivedText) throws Exception
    {
        String receivedStr;
        MessageUtil msgModule = new MessageUtil();
        INIdata temp = new INIdata();
        
        //HEAD
        String MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);
        // The header is read from its end backwards. If HEAD_LENGTH is H and the tid length is T,
        // the tid occupies H-T to H, the total price the HEAD_TOTPRICE_LEN characters before that,
        // and the mid the HEAD_MID_LEN characters before those.
        int strIdx =  MsgHead.length() - INIDefine.HEAD_TID_LEN;        
        temp.setField(INIDefine.HEAD_NM_TID        , MsgHead.substring( strIdx, MsgHead.length()) );
        strIdx =  strIdx - INIDefine.HEAD_TOTPRICE_LEN;        
        temp.setField(INIDefine.HEAD_NM_TOTPRICE   , MsgHead.substring( strIdx, strIdx+INIDefine.HEAD_TOTPRICE_LEN).trim());
        strIdx =  strIdx - INIDefine.HEAD_MID_LEN;            
        temp.setField(INIDefine.HEAD_NM_MID        , MsgHead.substring( strIdx, strIdx+INIDefine.HEAD_MID_LEN ));
        
        // The body and tail lengths are decimal numbers at the start of the header. Non-digit
        // content there makes parseInt throw, and a reply shorter than the stated lengths makes
        // the substring calls below throw.
        int bodyLen = Integer.parseInt( MsgHead.substring(0,INIDefine.HEAD_BODY_LEN) );
        int tailLen   = Integer.parseInt( MsgHead.substring(INIDefine.HEAD_BODY_LEN,INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN) );
        
        String MsgBody = receivedText.substring( INIDefine.HEAD_LENGTH                           , INIDefine.HEAD_LENGTH + bodyLen );
        String MsgTail = receivedText.substring( INIDefine.HEAD_LENGTH + bodyLen               , INIDefine.HEAD_LENGTH + bodyLen + tailLen );
        
		XMLUtil pdoc   = new XMLUtil(false);
		pdoc.domParse(MsgBody);
		//BODY SET
		temp.addData(pdoc.getAllValues( "/", log, pid ));
		//RESULT MESSAGE SET
		temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE, (checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE))));        
        //Sign Check
        boolean signChecked = false;
        try
        {
            // The signature is checked over the raw body text against the tail. An exception here
            // and a false result both end as FAIL_CHK_SIGN, and nothing is decrypted.
            signChecked = crypt.chkSign(MsgBody, MsgTail);
            log.debug(pid + "signChecked=" + signChecked);
        }
        catch (Exception e)
        {
            log.error(pid + "SIGN CHECK FAIL");
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
        }
        
        if(signChecked)
        {
            log.info(pid + "SIGN CHECK OK");
        }
        else
        {
            log.error(pid + "SIGN CHECK FAIL");
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
        }

        /* ##############################################################
         * 복호화
         * ############################################################## */

        try
        {
            if (this.useDecrypt)
            {
                // The session key and ciphertext come from the reply body parsed above, not from
                // the request's actionDatas.
                receivedStr = crypt.decrypt( temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED) );
                log.info(pid + "DECRYPT OK");
                log.debug(pid + receivedStr);
            }
            else
            {
                // With decryption off, the whole received text, header and tail included, is
                // handed to parsingReceivedData.
                receivedStr = receivedText;
            }
        }
        catch (Exception e)
        {
            log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);
            // The decrypt-failure flag is set only when the reply reported success, so a rejected
            // transaction is returned with its own result code and no added flag.
            if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)))
            {
                temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
            }

            // On decrypt failure the reply is returned with header and body fields only: no
            // decrypted data, no reserved-field parsing and no acknowledgement.
            return temp;
        }

        // Decrypted fields are merged after the plain body values and before the reserved fields
        // are expanded.
        temp.addData(parsingReceivedData(receivedStr));
        //MReserved Parsing
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));
        
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));        
        /* ##############################################################
         * SERVER_ACK
         * ############################################################## */

        if (this.useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)) )
        {
            log.info(pid + "WAIT ACK...");
            this.ackConnection();
        }

        return temp;
    }
}
