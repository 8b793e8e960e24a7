/*
 * Builds the basket registration request and reads the payment server's reply for it. makeMessage
 * encrypts a small XML holding the original TID, order id and currency through crypt. It then
 * wraps the ciphertext and session key in a second document with one GOODS element per item.
 * parameterCheck rejects a missing admin key, MID or oldtid, or an oldtid of the wrong length.
 * parseMessage splits the reply by its fixed-length header, verifies the body's signature,
 * decrypts the encrypted part and merges every field it finds into one INIdata result.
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
 * 장바구니 등록 action
 *
 */
public class INIBasketRegistAction extends INIAction {
	public INIBasketRegistAction(Logger log, String pid, INIdata pdata) {
		super(log, pid);
		useDecrypt = true;
		useEncrypt = false;
		useMakeTid = true;
		// While useAck stays false, the ACK branch at the end of parseMessage is skipped for this
		// action.
		useAck = false;

		// The request type from pdata and the "pureJAVA" tag are folded into the version string
		// that the start log line reports.
		version = CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "");

        log.info(pid+"START BASKET REGIST ("+version+")");
	}

	/**
	 * 장바구니 등록 action의 message 생성
	 */
	public String makeMessage() throws Exception {
		Document doc = XMLUtil.getDocumentInstance();
		Element root = doc.createElement(INIDefine.NM_GOODINFO);
		Element tmp_tag = null, basket = null, goods = null;
		doc.appendChild(root);

		// <GOODSINFO>
		// 원거래 번호
		tmp_tag = doc.createElement(INIDefine.NM_ORGTID);
		tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("oldtid").trim()));
		root.appendChild(tmp_tag);

		tmp_tag = doc.createElement(INIDefine.MOID);
		tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("oid")));
		root.appendChild(tmp_tag);

		tmp_tag = doc.createElement(INIDefine.CURRENCY);
		tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("currency")));
		root.appendChild(tmp_tag);

		// <전자서명 부분 암호화할 메시지> 제작
		String plainStr = XMLUtil.getXMLPlain(doc);

		log.debug(pid+"ENCCRYPTED BEFORE DATA : "+plainStr);

		// The result is used as a pair: index 0 is the ciphertext and index 1 is the session key,
		// and both are stored in actionDatas for the outer message.
		String[] encryptedData = crypt.encrypt(plainStr);

		actionDatas.setField(INIDefine.NM_ENCRYPTED,encryptedData[0]);
		actionDatas.setField(INIDefine.NM_SESSIONKEY,encryptedData[1]);

		// The plain document is discarded here; only its encrypted form, read back from
		// actionDatas, goes into the message that is sent.
		doc = XMLUtil.getDocumentInstance();
		root = doc.createElement(INIDefine.NM_ROOT_TAG);
		doc.appendChild(root);

		// <GOODSINFO>
		basket = doc.createElement(INIDefine.NM_GOODINFO);
		root.appendChild(basket);

		// <SESSIONKEY>
		tmp_tag = doc.createElement(INIDefine.NM_SESSIONKEY);
		tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
		basket.appendChild(tmp_tag);

		// <ENCRYPTED>
		tmp_tag = doc.createElement(INIDefine.NM_ENCRYPTED);
		tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
		basket.appendChild(tmp_tag);

		// <GOODSCNT>
		tmp_tag = doc.createElement(INIDefine.NM_GOODSCNT);
		tmp_tag.appendChild(doc.createTextNode(actionDatas.getResult("goodscnt")));
		basket.appendChild(tmp_tag);

		String encodeType = actionDatas.getResult("encode");
		int tGoodsCnt;
		// A null, empty or non-positive goodscnt falls back to one item, while non-numeric text
		// throws NumberFormatException. For example, "3" gives items 1 to 3, and "0" gives one
		// item.
		if(actionDatas.getResult("goodscnt") != null && actionDatas.getResult("goodscnt").length() > 0 && Integer.parseInt(actionDatas.getResult("goodscnt")) > 0) {
			tGoodsCnt = Integer.parseInt(actionDatas.getResult("goodscnt"));
		} else {
			tGoodsCnt = 1;
		}
		int iGoodsCnt = 1;
		// The do-while always emits at least one GOODS element, numbered from 1 through the no
		// attribute.
		do {
			goods = doc.createElement(INIDefine.GOODS);
			goods.setAttribute("no", String.valueOf(iGoodsCnt));

			//<가맹점 서브 ID>
			tmp_tag = doc.createElement(INIDefine.SMID);
			// Each item reads keys suffixed with its number, such as smid_2 for item 2. Only the
			// goods name passes true as makeElement's last argument.
			tmp_tag = makeElement(doc, tmp_tag, actionDatas.getResult("smid_"+iGoodsCnt), encodeType, false);
			goods.appendChild(tmp_tag);

			//<상품명>
			tmp_tag = doc.createElement(INIDefine.NM_GOODSNAME);
			tmp_tag = makeElement(doc, tmp_tag, actionDatas.getResult("goodsname_"+iGoodsCnt), encodeType, true);
			goods.appendChild(tmp_tag);

			//<상품 수량/컨텐츠 코드>
			tmp_tag = doc.createElement(INIDefine.NM_GOODSCNTS);
			tmp_tag = makeElement(doc, tmp_tag, actionDatas.getResult("goodscnts_"+iGoodsCnt), encodeType, false);
			goods.appendChild(tmp_tag);

			//<상품 가격>
			tmp_tag = doc.createElement(INIDefine.NM_GOODSPRICE);
			tmp_tag = makeElement(doc, tmp_tag, actionDatas.getResult("goodsprice_"+iGoodsCnt), encodeType, false);
			goods.appendChild(tmp_tag);

			//<상품 고유 OID>
			tmp_tag = doc.createElement(INIDefine.NM_GOODSOID);
			tmp_tag = makeElement(doc, tmp_tag, actionDatas.getResult("goodsoid_"+iGoodsCnt), encodeType, false);
			goods.appendChild(tmp_tag);

			basket.appendChild(goods);

			iGoodsCnt++;
		} while (iGoodsCnt <= tGoodsCnt);


		/* *****************************************
		 * XPATH / DOM Object Related Methods Starts
		 * *****************************************
		 */
		// setField된 xPathData를 XML DOM Tree에 부착한다.
		if(actionDatas.getXPathData() != null) {
			// Extra XPath data set on actionDatas is attached only after all goods are built, so
			// it can target any part of the finished tree.
			doc = XMLUtil.domAppendElement(actionDatas.getXPathData(), doc, log, pid);
		}
		/*
		 * ***************************************
		 * XPATH / DOM Object Related Methods Ends
		 * ***************************************
		 */

		plainText_str = XMLUtil.getXMLPlain(doc);
		log.debug(pid + "MSG TO PG : " +plainText_str.toString());

		return plainText_str;
	}

	/**
	 * parameter check method
	 */
	protected void parameterCheck() throws Exception {
		log.info(pid + "OLDTID     : " + actionDatas.getResult("oldtid"));
		log.debug(pid + "GOODSCNT   : " + actionDatas.getResult("goodscnt"));
		if (CommonUtil.checkNull(actionDatas.getResult("admin"))) {
			log.error(pid + "KEYPASSWORD(ADMIN) is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}
		if (CommonUtil.checkNull(actionDatas.getResult("mid"))) {
			log.error(pid + "MID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}
		if (CommonUtil.checkNull(actionDatas.getResult("oldtid"))) {
			log.error(pid + "OLDTID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
		}

		// The trimmed oldtid must have exactly HEAD_TID_LEN characters, which matches the trim
		// applied when makeMessage writes it.
		if (actionDatas.getResult("oldtid").trim().length() != INIDefine.HEAD_TID_LEN) {
			log.error(pid + "CHECK LENGTH OF oldtid");
			throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}
	}

	/**
	 * parse message
	 */
	public INIdata parseMessage(String receivedText) throws Exception {
		MessageUtil msgModule = new MessageUtil();

		INIdata temp = new INIdata();

		// 전문 헤더 분리
		String MsgHead = receivedText.substring(0, INIDefine.HEAD_LENGTH);

		// 헤더 뒤쪽부터 TID, 총금액, MID 순으로 읽는다.
		int strIdx;
		// The header is read from both ends. TID sits at the very end, preceded by total price and
		// then MID. Body length and tail length come first, from index 0.
		strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
		temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

		// Only the total price is trimmed, so MID and TID keep any padding from their fixed-width
		// slots.
		strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
		temp.setField(INIDefine.HEAD_NM_TOTPRICE,
				MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_TOTPRICE_LEN).trim());

		strIdx -= INIDefine.HEAD_MID_LEN;
		temp.setField(INIDefine.HEAD_NM_MID,
				MsgHead.substring(strIdx, strIdx + INIDefine.HEAD_MID_LEN));

		// 본문 길이
		int bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));

		// 전자서명값(사인)의 길이
		int tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));		

		// 전문을 Body와 Tail로 분리
		String MsgBody = receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH + bodyLen);
		// The tail, which is the signature, directly follows the body. A reply shorter than
		// HEAD_LENGTH + bodyLen + tailLen makes substring throw.
		String MsgTail = receivedText.substring(INIDefine.HEAD_LENGTH	+ bodyLen, INIDefine.HEAD_LENGTH + bodyLen + tailLen);

		// 전문의 body부분을 xml로 생성하기 위해 document에 parse 
		XMLUtil pdoc = new XMLUtil(false);
		pdoc.domParse(MsgBody);

		// 전문의 body부분(pdoc)으로부터 param명과 param value값을 얻는다.
		temp.addData(pdoc.getAllValues("/", log, pid));

		// The result message is built from the raw code before checkResultCode replaces that code,
		// so this order matters.
		temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE),temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp
				.getResult(INIDefine.NM_RESULTCODE)));

		// An exception from chkSign and a false result both end in the same FAIL_CHK_SIGN error,
		// so no unsigned body is decrypted.
		boolean signChecked = false;

		// 전자 서명을 체크
		try {
			// 본문에 대한 전자서명 검증
			signChecked = crypt.chkSign(MsgBody, MsgTail);

			log.debug(pid + "signChecked=" + signChecked);
		} catch (Exception e) {
			log.error(pid + "SIGN CHECK FAIL");			
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if (signChecked) {
			log.info(pid + "SIGN CHECK OK");			
		} else {
			log.error(pid + "SIGN CHECK FAIL");			
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}	

		String receivedStr;
		try {			
			if (useDecrypt) {
				// The session key and ciphertext come from the already parsed body fields. With
				// useDecrypt false, the whole received text is parsed again instead.
				receivedStr  = crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));
				log.info(pid + "DECRYPT OK");				
				log.debug(pid + receivedStr);
			} else {
				receivedStr  = receivedText;
			}			
		} catch (Exception e) {
			log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);			

			// When decryption fails, the partial result is returned without the decrypted fields.
			// The failure is flagged only if the reply reported a successful payment.
			if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
				temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
			}		

			return temp;
		}	

		log.debug(pid + receivedStr);

		// The decrypted fields are merged first. Then RESERVED is split into name=value pairs
		// separated by "&", and those pairs are merged as well.
		temp.addData(parsingReceivedData(receivedStr));


		/* RESERVED 파싱 작업 */
		temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.RESERVED), "&", "="));

		// ACK 전송이 필요한 전문인 경우 즉, 지불이 성공 하였을 경우 
		if (useAck && INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
			log.info(pid + "WAIT ACK...");			
			ackConnection();
		}
		return temp;
	}

}
