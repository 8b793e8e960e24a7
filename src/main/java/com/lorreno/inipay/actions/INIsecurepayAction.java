/*
 * Builds the request for a secure-pay transaction from the caller's fields and reads back its
 * reply, filling in the message hooks of INIAction. parameterCheck validates the fields held in
 * actionDatas, makeMessage turns them into an XML document of goods, buyer, payment, manage and
 * reserved sections, and parseMessage splits the reply into a fixed-width head, an XML body and a
 * signature tail. The parsed reply is returned only after crypt.chkSign accepts the body against
 * the tail. Its session key and encrypted payload are then decrypted, and parsingReceivedData,
 * with replaceStandardName and its helpers, copies method-specific result keys to common names. A
 * successful payment result then triggers ackConnection.
 */
package com.lorreno.inipay.actions;

import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.CryptoUtilMerge;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.MessageUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * State shared by the methods comes from INIAction: actionDatas holds the request fields, log and
 * pid tag every log line, crypt checks signatures and decrypts, and version is sent as the
 * transaction version.
 */
public class INIsecurepayAction extends INIAction {

    public INIsecurepayAction(Logger pLog, String pPid, INIdata pData) {
        super(pLog, pPid);

        // These flags are inherited; of them, useDecrypt and useAck are also read by parseMessage
        // below to decide whether the reply is decrypted and whether an ack is sent.
        this.useDecrypt = true;
        this.useEncrypt = false;
        this.useMakeTid = true;

        this.useAck = true;

        // The version combines the inherited version with the type field of pData and a pureJAVA
        // tag; makeMessage later sends it unchanged as the TXVERSION element.
        this.version = CommonUtil.makeVersion(version, pData.getResult("type"), "pureJAVA", "");
        log.info(pPid + "START securepay (" + version + ")");

    }

    @Override
    public String makeMessage() throws Exception {
        String plainStr;

        // Both fields are written into actionDatas before the tree is built, so the NM_GOODSCNT
        // fallback and the NM_ACK element below read the value 1 set here.
        this.actionDatas.setField(INIDefine.NM_GOODSCNT, "1");
        this.actionDatas.setField(INIDefine.NM_ACK, "1");

        // Resets the inherited plainText buffer; the XML built below is returned as a string, not
        // written to this buffer.
        plainText = new StringBuffer();
        Document document = XMLUtil.getDocumentInstance();

        Element inipay = document.createElement(INIDefine.NM_ROOT_TAG);
        document.appendChild(inipay);

        Element goodsinfo = document.createElement(INIDefine.NM_GOODINFO);
        Element buyerinfo = document.createElement(INIDefine.NM_BUYERINFO);
        Element paymentinfo = document.createElement(INIDefine.NM_PAYMENTINFO);
        Element manageinfo = document.createElement(INIDefine.NM_MANAGEINFO);
        Element reservedinfo = document.createElement(INIDefine.NM_RESERVEDINFO);

        // The request's encode field is passed to every makeElement call below, and to
        // CommonUtil.encode for the encrypted payload.
        String encodeType = this.actionDatas.getResult("encode");
        Element tmp_tag = null;

        // Good Info
        tmp_tag = document.createElement(INIDefine.NM_GOODSCNT);
        // A caller-supplied goodscnt is sent as given; without one, the element falls back to the
        // NM_GOODSCNT value set at the top of this method.
        if (this.actionDatas.containsKey("goodscnt")) {
            tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("goodscnt"), encodeType, false);
        } else {
            tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult(INIDefine.NM_GOODSCNT), encodeType, true);
        }
        goodsinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.MOID);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("oid"), encodeType, true);
        goodsinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.CURRENCY);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("currency"), encodeType, true);
        goodsinfo.appendChild(tmp_tag);

        // tGoodsCnt decides how many GOODS elements follow: 1 unless goodscnt parses to a positive
        // number, so goodscnt "3" gives three elements numbered 1 to 3, while a missing, empty or
        // zero goodscnt gives one. A goodscnt that is not an integer makes parseInt throw
        // NumberFormatException out of this method.
        int tGoodsCnt = 1;
        int iGoodsCnt = 0;
        if (this.actionDatas.getResult("goodscnt") != null && this.actionDatas.getResult("goodscnt").length() > 0 &&
                Integer.parseInt(this.actionDatas.getResult("goodscnt")) > 0) {
            tGoodsCnt = Integer.parseInt(this.actionDatas.getResult("goodscnt"));
        }

        Element goods = document.createElement(INIDefine.GOODS);
        // Each item is looked up by its 1-based suffix. For example, with goodscnt 2, smid_1 set
        // and smid_2 absent, item 1 is built from smid_1, goodsname_1, goodscnts_1 and
        // goodsprice_1, and item 2 from the single-item fields mid, goodname and price.
        for (iGoodsCnt = 1; iGoodsCnt <= tGoodsCnt; iGoodsCnt++) {
            goods = document.createElement(INIDefine.GOODS);
            goods.setAttribute("no", String.valueOf(iGoodsCnt));

            tmp_tag = document.createElement(INIDefine.SMID);
            if (this.actionDatas.containsKey("smid_" + iGoodsCnt) && this.actionDatas.getResult("smid_" + iGoodsCnt).length() > 0) {
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("smid_" + iGoodsCnt), encodeType, false);
                goods.appendChild(tmp_tag);
                tmp_tag = document.createElement(INIDefine.GOODSNAME);
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("goodsname_" + iGoodsCnt), encodeType, true);
                goods.appendChild(tmp_tag);
                tmp_tag = document.createElement(INIDefine.GOODSCNTS);
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("goodscnts_" + iGoodsCnt), encodeType, false);
                goods.appendChild(tmp_tag);
                tmp_tag = document.createElement(INIDefine.GOODSPRICE);
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("goodsprice_" + iGoodsCnt), encodeType, false);
                goods.appendChild(tmp_tag);

                // The per-item order id is optional and is sent only when goodsoid_N is present
                // and non-empty.
                if (this.actionDatas.containsKey("goodsoid_" + iGoodsCnt) && this.actionDatas.getResult("goodsoid_" + iGoodsCnt).length() > 0) {
                    tmp_tag = document.createElement(INIDefine.GOODSOID);
                    tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("goodsoid_" + iGoodsCnt), encodeType, false);
                    goods.appendChild(tmp_tag);
                }
            } else {
                // Without a per-item smid, the merchant's mid fills the SMID element and the
                // top-level goodname, count and price describe the item.
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("mid"), encodeType, false);
                goods.appendChild(tmp_tag);
                tmp_tag = document.createElement(INIDefine.GOODSNAME);
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("goodname"), encodeType, true);
                goods.appendChild(tmp_tag);
                tmp_tag = document.createElement(INIDefine.GOODSCNTS);
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult(INIDefine.NM_GOODSCNT), encodeType, false);
                goods.appendChild(tmp_tag);
                tmp_tag = document.createElement(INIDefine.GOODSPRICE);
                tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("price"), encodeType, false);
                goods.appendChild(tmp_tag);
            }
            goodsinfo.appendChild(goods);
        }

        // BuyerInfo
        tmp_tag = document.createElement(INIDefine.NM_BUYERNAME);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("buyername"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_BUYERTEL);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("buyertel"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_BUYEREMAIL);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("buyeremail"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_PARENTEMAIL);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("parentemail"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_RECVNAME);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("recvname"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_RECVTEL);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("recvtel"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_RECVMSG);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("recvmsg"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_RECVADDR);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("recvaddr"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);
        tmp_tag = document.createElement(INIDefine.NM_RECVPOSTNUM);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("recvpostnum"), encodeType, true);
        buyerinfo.appendChild(tmp_tag);

        // Payment Information
        Element payment = document.createElement(INIDefine.NM_PAYMENT);
        // The paymethod goes through makeElement, while joincard, joinexpire, mailorder and
        // sessionkey below are added as raw text nodes, so encodeType is not applied to them.
        tmp_tag = document.createElement(INIDefine.NM_PAYMETHOD);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("paymethod"), encodeType, false);
        payment.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_JOINCARD);
        tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("joincard")));
        payment.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_JOINEXPIRE);
        tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("joinexpire")));
        payment.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_MAILORDER);
        tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("mailorder")));
        payment.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_SESSIONKEY);
        tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("sessionkey")));
        payment.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_ENCRYPTED);
        // The encrypted payload is passed through CommonUtil.encode with the request encoding and
        // then URL-encoded; the urlencode attribute of 1 marks the text as URL-encoded.
        tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(this.actionDatas.getResult("encrypted"), this.actionDatas.getResult("encode")))));
        tmp_tag.setAttribute("urlencode", "1");
        payment.appendChild(tmp_tag);

        paymentinfo.appendChild(payment);

        // Only a CARD payment, in any letter case, gets a card child carrying cardcode. It is
        // appended to payment after payment was placed in paymentinfo, which still takes effect
        // because DOM nodes are live.
        if ("CARD".equals(this.actionDatas.getResult("paymethod").toUpperCase())) {
            Element payment_card = document.createElement(INIDefine.NM_CARD);
            payment.appendChild(payment_card);
            tmp_tag = document.createElement(INIDefine.NM_CARD_CODE);
            tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("cardcode")));
            payment_card.appendChild(tmp_tag);
        }

        // Manage Information
        tmp_tag = document.createElement(INIDefine.NM_LANGUAGE);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("language"), encodeType, true);
        manageinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_URL);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("url"), encodeType, true);
        manageinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_TXVERSION);
        // The version built in the constructor is sent as plain text rather than through
        // makeElement.
        tmp_tag.appendChild(document.createTextNode(this.version));
        manageinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_TXUSERID);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("id_customer"), encodeType, true);
        manageinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_ACK);
        tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult(INIDefine.NM_ACK)));
        manageinfo.appendChild(tmp_tag);

        // The rn element is sent only when both rn and enctype are non-blank after trimming; with
        // either missing, the element is left out entirely.
        if (this.actionDatas.getResult("rn") != null && this.actionDatas.getResult("rn").trim().length() > 0 &&
                this.actionDatas.getResult("enctype") != null && this.actionDatas.getResult("enctype").trim().length() > 0) {
            tmp_tag = document.createElement(INIDefine.NM_TXRN);
            tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("rn")));
            manageinfo.appendChild(tmp_tag);
        }

        // id_regnum goes in as a raw text node, unlike id_customer above, which goes through
        // makeElement.
        tmp_tag = document.createElement(INIDefine.NM_TXREGNUM);
        tmp_tag.appendChild(document.createTextNode(this.actionDatas.getResult("id_regnum")));
        manageinfo.appendChild(tmp_tag);

        //mreserved data
        tmp_tag = document.createElement(INIDefine.NM_MRESERVED1);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("mreserved1"), encodeType, true);
        reservedinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_MRESERVED2);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("mreserved2"), encodeType, true);
        reservedinfo.appendChild(tmp_tag);

        tmp_tag = document.createElement(INIDefine.NM_MRESERVED3);
        tmp_tag = makeElement(document, tmp_tag, this.actionDatas.getResult("mreserved3"), encodeType, true);
        reservedinfo.appendChild(tmp_tag);

        // The sections are attached to the root in a fixed order: goods, buyer, payment, manage,
        // then reserved.
        inipay.appendChild(goodsinfo);
        inipay.appendChild(buyerinfo);
        inipay.appendChild(paymentinfo);
        inipay.appendChild(manageinfo);
        inipay.appendChild(reservedinfo);

        // Append XPath-Datas
        if (this.actionDatas.getXPathData() != null) {
            // Extra XPath data from the request is merged into the finished tree; the returned
            // document replaces the local one before it is serialized.
            document = XMLUtil.domAppendElement(this.actionDatas.getXPathData(), document, log, pid);
        }

        // The serialized XML is the message body that this method returns.
        plainStr = XMLUtil.getXMLPlain(document);

        return plainStr;
    }

    /**
     * Logs the main request fields, then checks the required ones in a fixed order and throws
     * INIpayException with the code of the first one found missing or invalid. Later checks do not
     * run once one fails.
     */
    @SuppressWarnings("rawtypes")
    protected void parameterCheck() throws Exception {
        log.debug(pid + "PAYMETHOD   : " + this.actionDatas.getResult("paymethod"));
        log.debug(pid + "OID         : " + this.actionDatas.getResult("oid"));
        log.debug(pid + "PRICE       : " + this.actionDatas.getResult("price"));
        log.debug(pid + "CURRENCY    : " + this.actionDatas.getResult("currency"));
        log.debug(pid + "GOODNAME    : " + CommonUtil.encode(this.actionDatas.getResult("goodname"), this.actionDatas.getResult("encode")));
        log.debug(pid + "BUYERNAME   : " + CommonUtil.encode(this.actionDatas.getResult("buyername"), this.actionDatas.getResult("encode")));
        log.debug(pid + "BUYERTEL    : " + CommonUtil.encode(this.actionDatas.getResult("buyertel"), this.actionDatas.getResult("encode")));
        log.debug(pid + "BUYEREMAIL  : " + CommonUtil.encode(this.actionDatas.getResult("buyeremail"), this.actionDatas.getResult("encode")));
        log.debug(pid + "SESSIONKEY : " + this.actionDatas.getResult("sessionkey"));
        log.debug(pid + "ENCRYPTED  : " + this.actionDatas.getResult("encrypted"));

        // mid, admin, sessionkey, encrypted, paymethod and price are required for every request,
        // whether it has one item or several.
        if (CommonUtil.checkNull(this.actionDatas.getResult("mid"))) {
            log.error(pid + "MID is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("admin"))) {
            log.error(pid + "KEYPASSWORD(ADMIN) is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("sessionkey"))) {
            log.error(pid + "SESSIONKEY is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_SESSIONKEY);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("encrypted"))) {
            log.error(pid + "ENCRYPTED is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_ENCRYPTED);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("paymethod"))) {
            log.error(pid + "PAYMETHOD is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_PAYMETHOD);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("price"))) {
            log.error(pid + "PRICE is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_PRICE);
        }

        // For a multi-item request, each goodsprice_N and goodscnts_N from 1 to goodscnt must be
        // present and at least 1. For example, goodscnt 2 with goodsprice_2 "0" fails with
        // FAIL_FIELD_GOODSPRICE. A non-numeric goodscnt or per-item value makes parseInt throw
        // NumberFormatException instead of INIpayException.
        if (this.actionDatas.containsKey("goodscnt") && Integer.parseInt(this.actionDatas.getResult("goodscnt")) > 0) {
            int iGoodsCnt = 1;
            iGoodsCnt = Integer.parseInt(this.actionDatas.getResult("goodscnt"));
            for (int idx = 1; idx <= iGoodsCnt; idx++) {
                if (CommonUtil.checkNull(this.actionDatas.getResult("goodsprice_" + idx)) ||
                        Integer.parseInt(this.actionDatas.getResult("goodsprice_" + idx)) < 1) {
                    log.error(pid + "GOODSPRICE_" + idx + " is NULL or MALFORMED ");
                    throw new INIpayException(ErrorUtil.FAIL_FIELD_GOODSPRICE);
                }

                if (CommonUtil.checkNull(this.actionDatas.getResult("goodscnts_" + idx)) ||
                        Integer.parseInt(this.actionDatas.getResult("goodscnts_" + idx)) < 1) {
                    log.error(pid + "GOODSCNTS_" + idx + " is NULL or MALFORMED ");
                    throw new INIpayException(ErrorUtil.FAIL_FIELD_GOODSCNTS);
                }

            }
            // A request with a positive goodscnt returns here, so the url, currency, goodname and
            // buyer checks below are not run for it.
            return;
        }

        // The remaining checks apply only to requests without a positive goodscnt.
        if (CommonUtil.checkNull(this.actionDatas.getResult("url"))) {
            log.error(pid + "URL is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_URL);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("currency"))) {
            log.error(pid + "CURRENCY is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_CURRENCY);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("goodname"))) {
            log.error(pid + "GOODNAME is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_GOODNAME);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("buyername"))) {
            log.error(pid + "BUYERNAME is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_BUYERNAME);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("buyertel"))) {
            log.error(pid + "BUYERTEL is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_BUYERTEL);
        }

        if (CommonUtil.checkNull(this.actionDatas.getResult("buyeremail"))) {
            log.error(pid + "BUYEREMAIL is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_BUYERMAIL);
        }

    }

    /**
     * Splits the reply into head, body and tail, stores the head fields and the parsed body in a
     * fresh INIdata, and verifies the signature before decrypting the payload. A failed or refused
     * signature check throws FAIL_CHK_SIGN. A failed decrypt returns the fields gathered so far
     * instead of throwing.
     */
    @SuppressWarnings({ "unused", "unchecked" })
    @Override
    public INIdata parseMessage(String receivedText) throws Exception {
        int bodyLen;
        int tailLen;
        boolean signChecked;
        MessageUtil msgModule = new MessageUtil();
        INIdata temp = new INIdata();

        // Records which PG handled the transaction alongside the reply fields.
        temp.setField("excutedpg", this.getExcutedPG());

        // The head is the first HEAD_LENGTH characters and is read from its end: the TID is the
        // last HEAD_TID_LEN characters, the total price the HEAD_TOTPRICE_LEN characters before
        // it, trimmed, and the MID the HEAD_MID_LEN characters before that.
        String MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);
        int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;

        temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

        strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
        temp.setField(INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim());

        strIdx -= INIDefine.HEAD_MID_LEN;
        temp.setField(INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));
        log.debug(pid + "TotPrice = " + temp.getResult(INIDefine.HEAD_NM_TOTPRICE));
        log.info(pid + "TID      = " + temp.getResult(INIDefine.HEAD_NM_TID));
        log.debug(pid + "MID      = " + temp.getResult(INIDefine.HEAD_NM_MID));

        // The head starts with the body length and then the tail length, both as decimal digits.
        // For example, a body length of 500 and a tail length of 128 put the body at HEAD_LENGTH
        // to HEAD_LENGTH+500 and the tail at the next 128 characters. Shorter input makes
        // substring throw.
        bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));
        tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

        String MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH + bodyLen);
        String MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH + bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);

        // xml Parse
        XMLUtil pdoc = new XMLUtil(false, log, pid);
        pdoc.domParse(MsgBody);
        // Every value in the XML body is merged into temp, including the result code and message,
        // the session key and the encrypted payload used below.
        temp.addData(pdoc.getAllValues("/", log, pid));

        // The order matters: the raw result code is copied to the error code field and used to
        // build the message before checkResultCode overwrites NM_RESULTCODE with its checked form.
        temp.setField(INIDefine.NM_RESULTERRCODE, temp.getResult(INIDefine.NM_RESULTCODE));
        temp.setField(INIDefine.NM_RESULTMSG, this.makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
        temp.setField(INIDefine.NM_RESULTCODE, this.checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

        // signiture check
        try {
            // An exception from the signature check is reported as the same FAIL_CHK_SIGN as a
            // false result.
            signChecked = crypt.chkSign(MsgBody, MsgTail);
            log.debug(pid + "signChecked=" + signChecked);
        } catch (Exception e) {
            log.error(pid + "SIGN CHECK FAIL");
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
        }

        if(signChecked)
        {
            log.info(pid + "SIGN CHECK OK");
            /*
             * PG 인증서 자동 교체 기능 (서명이 확인된 응답만)
             */
            if (temp.getResult(INIDefine.NM_PGCERTKEY) != null && temp.getResult(INIDefine.NM_PGCERTKEY).trim().length() > 0) {
                boolean result = false;
                try {
                    result = CryptoUtilMerge.replacePGPubKey(temp.getResult(INIDefine.NM_PGCERTKEY), this.actionDatas.getResult("inipayhome"));
                    log.debug(pid + "PG PUBKEY OVERWRITE, RESULT = " + result);
                } catch (Exception e_rpg) {
                    log.error(pid + "FAIL REPLACE PGPubKey");
                } finally {
                    // result stays false both when replacePGPubKey returns false and when it
                    // throws, so the failure report is sent in either case.
                    if (result) {
                        log.debug(pid + "SUCCESS Replace PG Public key.");
                    } else {
                        log.error(pid + "FAIL REPLACE PGPubKey");
                        ErrorUtil.sendGTHR(this.actionDatas, ErrorUtil.FAIL_RPLC_PGPUBKEY, ErrorUtil.getErrorMessage(ErrorUtil.FAIL_RPLC_PGPUBKEY));
                    }
                }

            }

            try {
                //DECRYPT
                if(this.useDecrypt)
                {
                    // receivedText is reused to hold the decrypted XML, taken from the session key
                    // and encrypted fields of the reply body.
                    receivedText = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
                    log.info(pid + "DECRYPT OK");
                }
            } catch (Exception e) {
                log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);
                // On a decrypt failure, the TX_FAIL_DECRYPT marker is set only if the checked
                // result code says the payment succeeded. temp is then returned without the
                // decrypted fields, the reserved-field parsing or an ack.
                if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
                    temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
                }
                return temp;
            }

            // From here receivedText holds the decrypted XML, whose fields are merged with
            // method-specific keys also copied to common names.
            log.debug(pid + receivedText);
            // xml parse
            temp.addData(this.parsingReceivedData(receivedText));

            // Each merchant and PG reserved field is read as a query string of key=value pairs
            // joined by &, and every pair is merged into temp as its own field.
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
            temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));


            // The ack is sent only after a signed, decrypted reply whose checked result code is a
            // payment success.
            if (useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
                log.info(pid + "WAIT ACK...");
                this.ackConnection();
            }
        } else {
            // A signature check that returns false is rejected the same way as one that throws.
            log.error(pid + "SIGN CHECK FAIL");
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
        }

        return temp;
    }

    /**
     * Parses the decrypted XML and renames keys by payment method. Any failure, including a parse
     * error, becomes INIpayException FAIL_PARSE_RCVDATA_1, and an empty parse result gives an
     * empty INIdata.
     */
    @SuppressWarnings("unchecked")
    protected INIdata parsingReceivedData(String pxml) throws Exception {
        INIdata result = new INIdata();
        XMLUtil xmldoc = null;
        try {
            xmldoc = new XMLUtil(false);
            xmldoc.domParse(pxml);
            Hashtable parseData = xmldoc.getAllValues("/", log, pid);
            if (parseData != null && parseData.size() > 0) {

                // The method comes from the request, not the reply, trimmed and uppercased; a
                // missing or blank one becomes the empty string.
                String tmp_paymethod = this.actionDatas.getResult("paymethod");
                tmp_paymethod = (tmp_paymethod != null && tmp_paymethod.trim().length() > 0) ? tmp_paymethod.trim().toUpperCase() : "";

                // Each request method maps to the prefix its reply keys carry, such as VCARD to
                // ISP or VBANK to VACT. Any other method, including an empty one, is used as its
                // own prefix.
                if (tmp_paymethod.toUpperCase().equals("CARD")) {
                    parseData = this.replaceStandardName(parseData, "CARD");
                } else if (tmp_paymethod.toUpperCase().equals("VCARD")) {
                    parseData = this.replaceStandardName(parseData, "ISP");
                } else if (tmp_paymethod.toUpperCase().equals("OCBPOINT")) {
                    parseData = this.replaceStandardName(parseData, "OCB");
                } else if (tmp_paymethod.toUpperCase().equals("DIRECTBANK")) {
                    parseData = this.replaceStandardName(parseData, "ACCT");
                } else if (tmp_paymethod.toUpperCase().equals("CASH")) {
                    parseData = this.replaceStandardName(parseData, "CASH");
                } else if (tmp_paymethod.toUpperCase().equals("VBANK")) {
                    parseData = this.replaceStandardName(parseData, "VACT");
                } else if (tmp_paymethod.toUpperCase().equals("HPP")) {
                    parseData = this.replaceStandardName(parseData, "HPP");
                } else if (tmp_paymethod.toUpperCase().equals("ARS1588BILL")) {
                    parseData = this.replaceStandardName(parseData, "ARSB");
                } else if (tmp_paymethod.toUpperCase().equals("PHONEBILL")) {
                    parseData = this.replaceStandardName(parseData, "PHNB");
                } else if (tmp_paymethod.toUpperCase().equals("CULTURE")) {
                    parseData = this.replaceStandardName(parseData, "CULT");
                } else if (tmp_paymethod.toUpperCase().equals("DGCL")) {
                    parseData = this.replaceStandardName(parseData, "GAMG");
                } else if (tmp_paymethod.toUpperCase().equals("EDCL")) {
                    parseData = this.replaceStandardName(parseData, "EDCG");
                } else if (tmp_paymethod.toUpperCase().equals("TEEN")) {
                    parseData = this.replaceStandardName(parseData, "TEEN");
                } else if (tmp_paymethod.toUpperCase().equals("BCSH")) {
                    parseData = this.replaceStandardName(parseData, "BCSH");
                } else {
                    parseData = this.replaceStandardName(parseData, tmp_paymethod.toUpperCase());
                }

                result.addData(parseData);
            }
        } catch (Exception ex2) {
            // The underlying exception is replaced by the error code, so only the error log line
            // records that parsing failed.
            log.error(pid + "FAIL XMLParse.");
            throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
        }

        return result;
    }

    /**
     * Adds common ApplNum, ApplDate and ApplTime keys through replaceName. For the ISP prefix it
     * also copies every ISP key to a CARD key and then adds CARD_Num and CARD_Code from
     * CARD_CardNum and CARD_CardCode when those are non-empty. For example, ISP_CardNum "1234"
     * ends up under CARD_CardNum and CARD_Num as well.
     */
    private Hashtable replaceStandardName(Hashtable pData, String pPrefix) throws Exception {
        Hashtable result = null;

        result = this.replaceName(pData, pPrefix);

        if ("ISP".equals(pPrefix)) {
            result = this.replaceCardName(result, "ISP", "CARD");
            String temp_cardnum = (String) result.get("CARD_CardNum");
            if (temp_cardnum != null && temp_cardnum.length() > 0) {
                result.put("CARD_Num", temp_cardnum);
                log.debug(pid + "VCard, Card_Num : " + temp_cardnum);
            }
            String temp_cardcode = (String) result.get("CARD_CardCode");
            if (temp_cardcode != null && temp_cardcode.length() > 0) {
                result.put("CARD_Code", temp_cardcode);
                log.debug(pid + "VCard, Card_Code : " + temp_cardcode);
            }
        }

        return result;
    }

    /**
     * Returns a new table with every entry of pData kept and each key starting with pSrcPrefix
     * also copied under pDstPrefix followed by the part of the key from its first underscore. With
     * a null or empty prefix it returns an empty table rather than a copy.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Hashtable replaceCardName(Hashtable pData, String pSrcPrefix, String pDstPrefix) throws Exception {
        Hashtable result = new Hashtable();
        String key = "";
        Enumeration keys = pData.keys();

        if (pSrcPrefix != null && pSrcPrefix.length() > 0 &&
                pDstPrefix != null && pDstPrefix.length() > 0) {
            log.debug(pid + "Replace PriFix : " + pSrcPrefix + " > " + pDstPrefix);

            StringBuffer tempLog = null;

            while (keys.hasMoreElements()) {
                tempLog = new StringBuffer();
                key = ((String) keys.nextElement()).trim();

                // The original key is always kept, so the copy adds entries and never removes any.
                result.put(key, pData.get(key));

                if (key.startsWith(pSrcPrefix)) {
                    // For example, ISP_ApplNum with prefixes ISP and CARD is also stored as
                    // CARD_ApplNum.
                    result.put(pDstPrefix + key.substring(key.indexOf("_"), key.length()), pData.get(key));

                    tempLog.append(pid).append("Replace: ").append(key).append(" > ").append(pDstPrefix);
                    tempLog.append(key.substring(key.indexOf("_"), key.length())).append(" : ").append(pData.get(key));

                    log.debug(tempLog.toString());
                    tempLog = null;
                }
            }

            log.debug(pid + "DATA SIZE : " + result.size());
            return result;
        } else {
            return result;
        }
    }

    /**
     * Returns a new table holding every entry of pData, plus the prefix's approval number, date
     * and time copied under unprefixed keys.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Hashtable replaceName(Hashtable pData, String pPrefix) throws Exception {
        Hashtable result = new Hashtable();
        String key = "";
        Enumeration keys = pData.keys();

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();

            result.put(key, pData.get(key));

            // For example, with prefix CARD the value of CARD_ApplNum is also stored as ApplNum.
            // Keys with another prefix are copied but get no common alias.
            if (key.equals(pPrefix + "_ApplNum")) {
                result.put("ApplNum", pData.get(key));
                log.debug(pid + "ApplNum : " + pData.get(key));
            } else if (key.equals(pPrefix + "_ApplDate")) {
                result.put("ApplDate", pData.get(key));
                log.debug(pid + "ApplDate : " + pData.get(key));
            } else if (key.equals(pPrefix + "_ApplTime")) {
                result.put("ApplTime", pData.get(key));
                log.debug(pid + "ApplTime : " + pData.get(key));
            }
        }

        return result;
    }

}
