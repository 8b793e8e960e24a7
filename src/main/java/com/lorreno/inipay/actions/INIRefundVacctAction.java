/*
 * Builds and reads a virtual-account refund request. makeMessage first serializes the cancel and
 * refund details into an inner XML document and encrypts it. It stores the cipher text and session
 * key in actionDatas, then wraps them with plaintext reserved fields in an outer envelope.
 * parseMessage splits a fixed-width header, body and tail, checks the tail signature over the
 * body, and decrypts the encrypted payload. It then merges the decrypted fields and the key=value
 * pairs from the reserved fields into one INIdata. parameterCheck logs the input with the account
 * number masked and rejects missing fields or a TID of the wrong length.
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

public class INIRefundVacctAction extends INIAction {
	/**
	 * Passes the logger and pid to INIAction, sets the action flags, and appends the request type
	 * from pdata to the version string logged at start.
	 */
	public INIRefundVacctAction(	Logger log,
											String pid,
											INIdata pdata)
	{
		super(log, pid);
		// parseMessage reads useDecrypt and useAck, so responses are decrypted and no
		// acknowledgement is awaited unless these flags change after construction.
		useDecrypt	= true;
		useEncrypt	= false;
		useMakeTid	= false;
		useAck = false;

		version	= CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "");
		log.info(pid+"START vacct_refund ("+version+")");
	}

	/**
	 * Any exception while building or encrypting the inner document surfaces only as
	 * FAIL_LOAD_PRIVATE_KEY_2. The outer envelope reads the encrypted text and session key back
	 * from actionDatas, so the inner block must finish first.
	 */
	public String makeMessage() throws Exception
	{
		try
		{
			plainText = new StringBuffer();
			plainText_str = new String();
			// This inner document is never sent as is; only its encrypted form travels, inside the
			// outer envelope.
			Document pdoc	= XMLUtil.getDocumentInstance();
			Element _busnode= pdoc.createElement(INIDefine.NM_CANCELINFO);
			pdoc.appendChild(_busnode);

			// 거래번호
			Element _buschild= pdoc.createElement(INIDefine.NM_CANCELTID);
			// The TID is sent as given, without charset conversion or URL encoding.
			_buschild.appendChild(pdoc.createTextNode(actionDatas.getResult("tid")));
			_busnode.appendChild(_buschild);

			
			// 취소사유
			_buschild= pdoc.createElement(INIDefine.NM_CANCELMSG);
			_busnode.appendChild(_buschild);
			// Free-text values are converted to the charset named by the "encode" field and then
			// URL-encoded; the urlencode="1" attribute marks the node so its text is read as
			// encoded.
			_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("cancelmsg"), actionDatas.getResult("encode")))));
			_buschild.setAttribute("urlencode", "1");
			_busnode.appendChild(_buschild); 			

			// 취소요청자명
			_buschild= pdoc.createElement(INIDefine.NM_CANCELNAME);
			_busnode.appendChild(_buschild);
			_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("cancelname"), actionDatas.getResult("encode")))));
			_buschild.setAttribute("urlencode", "1");
			_busnode.appendChild(_buschild); 

			// 환불계좌번호
			_buschild= pdoc.createElement(INIDefine.NM_REFUNDACCTNUM);
			_busnode.appendChild(_buschild);
			_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("refundacctnum"), actionDatas.getResult("encode")))));
			_buschild.setAttribute("urlencode", "1");
			_busnode.appendChild(_buschild); 

			// 환불은행코드
			_buschild= pdoc.createElement(INIDefine.NM_REFUNDBANKCODE);
			_busnode.appendChild(_buschild);
			_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("refundbankcode"), actionDatas.getResult("encode")))));
			_buschild.setAttribute("urlencode", "1");
			_busnode.appendChild(_buschild); 

			// 환불계좌이름
			_buschild= pdoc.createElement(INIDefine.NM_REFUNDACCTNAME);
			_busnode.appendChild(_buschild);
			_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("refundacctname"), actionDatas.getResult("encode")))));
			_buschild.setAttribute("urlencode", "1");
			_busnode.appendChild(_buschild); 

			// 입금통보여부
			_buschild= pdoc.createElement(INIDefine.NM_REFUNDFLGREMIT);
			_busnode.appendChild(_buschild);
			// The remit flag is sent raw, like the TID.
			_buschild.appendChild(pdoc.createTextNode(actionDatas.getResult("refundflgremit")));
			_busnode.appendChild(_buschild);

			
			// The encrypt result is a pair: element 0 is the cipher text and element 1 the session
			// key, as the two setField calls below show.
			String plainStr = XMLUtil.getXMLPlain(pdoc);
			String[] encryptedData = this.crypt.encrypt(plainStr);
			this.actionDatas.setField(INIDefine.NM_ENCRYPTED, encryptedData[0]);
			this.actionDatas.setField(INIDefine.NM_SESSIONKEY, encryptedData[1]);
		}
		catch (Exception e)
		{
			this.log.error("PRIVATE KEY LOADING FAIL");
			throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
		}
		
		// The envelope holds the session key and cipher text under the cancel-info node and the
		// three merchant reserved fields under the reserved-info node.
		Document pdoc	= XMLUtil.getDocumentInstance();
		Element _rootnode= pdoc.createElement(INIDefine.NM_ROOT_TAG); 
		
		pdoc.appendChild(_rootnode);
		Element _busnode	= pdoc.createElement(INIDefine.NM_CANCELINFO);
		Element _etcnode	= pdoc.createElement(INIDefine.NM_RESERVEDINFO);
		_rootnode.appendChild(_busnode);
		_rootnode.appendChild(_etcnode);

		// SessionKey
		Element _buschild= pdoc.createElement(INIDefine.NM_SESSIONKEY);
		_buschild.appendChild(pdoc.createTextNode(actionDatas.getResult(INIDefine.NM_SESSIONKEY)));
		_busnode.appendChild(_buschild); 

		// Encrypt buschild
		_buschild= pdoc.createElement(INIDefine.NM_ENCRYPTED);
		_buschild.appendChild(pdoc.createTextNode(actionDatas.getResult(INIDefine.NM_ENCRYPTED)));
		_busnode.appendChild(_buschild); 

		// 예비 1
		_buschild= pdoc.createElement(INIDefine.NM_MRESERVED1);
		// Reserved fields go out unencrypted, but with the same charset conversion and URL
		// encoding as the inner free-text fields.
		_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved1"), actionDatas.getResult("encode")))));
		_buschild.setAttribute("urlencode", "1");
		_etcnode.appendChild(_buschild); 

		// 예비 2
		_buschild= pdoc.createElement(INIDefine.NM_MRESERVED2);
		_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved2"), actionDatas.getResult("encode")))));
		_buschild.setAttribute("urlencode", "1");
		_etcnode.appendChild(_buschild); 

		// 예비 3
		_buschild= pdoc.createElement(INIDefine.NM_MRESERVED3);
		_buschild.appendChild(pdoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("mreserved3"), actionDatas.getResult("encode")))));
		_buschild.setAttribute("urlencode", "1");
		_etcnode.appendChild(_buschild); 


		// XPATH
		if (actionDatas.getXPathData() != null)
		{
			// Caller-supplied XPath data, when present, is merged into the finished envelope
			// before serialization, so it can add to or change the built nodes.
			pdoc = XMLUtil.domAppendElement(actionDatas.getXPathData(), pdoc, log, pid);
		}

		// The serialized envelope is both stored in plainText_str and returned.
		plainText_str = XMLUtil.getXMLPlain(pdoc);

		return plainText_str;
	}


	/**
	 * Any failed signature check throws FAIL_CHK_SIGN. A failed decryption returns the header and
	 * body fields without the decrypted data.
	 */
	public INIdata parseMessage(String receivedText) throws Exception
	{
		MessageUtil	msgModule = new MessageUtil();

		INIdata temp  = new INIdata();
		// The header is fixed-width: the body length comes first, then the tail length, and the
		// MID, total price and TID are read backwards from the header's end.
		String MsgHead= receivedText.substring(0, INIDefine.HEAD_LENGTH);

		// TID 파싱
		int strIdx = MsgHead.length() - INIDefine.HEAD_TID_LEN;
		// The TID occupies the last HEAD_TID_LEN characters of the header; parameterCheck requires
		// the request TID to have this same length.
		temp.setField(INIDefine.HEAD_NM_TID, MsgHead.substring(strIdx, MsgHead.length()));

		// 금액 파싱
		strIdx -= INIDefine.HEAD_TOTPRICE_LEN;
		// Each backward step moves strIdx left by the width of the next field, so the price sits
		// just before the TID and the MID just before the price.
		temp.setField(INIDefine.HEAD_NM_TOTPRICE, MsgHead.substring(strIdx, strIdx+INIDefine.HEAD_TOTPRICE_LEN).trim());

		strIdx -= INIDefine.HEAD_MID_LEN;
		temp.setField(INIDefine.HEAD_NM_MID, MsgHead.substring(strIdx, strIdx+INIDefine.HEAD_MID_LEN));

		// For example, if the header read a body length of 300 and a tail length of 172, the body
		// would be characters HEAD_LENGTH to HEAD_LENGTH+300 and the tail the next 172.
		int bodyLen = Integer.parseInt(MsgHead.substring(0, INIDefine.HEAD_BODY_LEN));
		int tailLen = Integer.parseInt(MsgHead.substring(INIDefine.HEAD_BODY_LEN, INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));
		String MsgBody	= receivedText.substring(INIDefine.HEAD_LENGTH, INIDefine.HEAD_LENGTH+bodyLen);
		String MsgTail	= receivedText.substring(INIDefine.HEAD_LENGTH+bodyLen, INIDefine.HEAD_LENGTH+bodyLen+tailLen);

		XMLUtil pdoc= new XMLUtil(false);
		pdoc.domParse(MsgBody);
		// Every value in the body XML, including the session key and encrypted text used below, is
		// copied into temp.
		temp.addData(pdoc.getAllValues("/", log, pid));
		
		// The more-action flag and the result message are derived from the raw result code, so
		// both must run before checkResultCode overwrites that code.
		temp.setField(INIDefine.CANCEL_MOREACTION, checkMoreAction(temp.getResult(INIDefine.NM_RESULTCODE)));
		
		log.debug("#VACCTREFUND_RESULT = "+temp.getResult(INIDefine.NM_RESULTCODE));
		
		temp.setField(INIDefine.NM_RESULTMSG, makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIDefine.NM_RESULTMSG)));
		temp.setField(INIDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIDefine.NM_RESULTCODE)));

		
		boolean signChecked;
		try
		{
			// The signature in the tail is checked against the raw body text, before any
			// decryption.
			signChecked = crypt.chkSign(MsgBody, MsgTail);
			log.debug(pid+"signChecked="+signChecked);
		}
		catch (Exception e1)
		{
			log.error(pid+"SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}

		if (signChecked == true)
		{
			log.info(pid+"SIGN CHECK OK");
			String receivedStr = null;
			try
			{
				if (useDecrypt == true)
				{
					// Decryption uses the session key and cipher text taken from the body; without
					// useDecrypt the whole received text is passed on for parsing instead.
					receivedStr = this.crypt.decrypt(temp.getResult(INIDefine.NM_SESSIONKEY), temp.getResult(INIDefine.NM_ENCRYPTED));

					log.info(pid+"DECRYPT OK");
					log.debug(pid+receivedStr);
				}
				else
				{
					receivedStr = receivedText;
				}
			}
			catch (Exception e)
			{
				log.error(pid+"DECRYPT FAIL : "+ErrorUtil.FAIL_DECRYPT_5);
				// The decrypt-failure field is set only when the result code, already rewritten by
				// checkResultCode, equals SUCCESS_PAY; a failed result is returned without it.
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)))
				{
					temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
				}
				
				return temp;
			}

			// Decrypted fields are added first, then the key=value pairs split on "&" and "=" from
			// each merchant and PG reserved field.
			temp.addData(parsingReceivedData(receivedStr));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2), "&", "="));
			temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3), "&", "="));
			
			// With useAck false as set in the constructor, ackConnection runs only if the flag is
			// changed and the result code equals SUCCESS_PAY.
			if (useAck)
			{
				if (INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE)))
				{
					log.info(pid+"WAIT ACK...");
					ackConnection();
				}
			}

			return temp;
		}
		else
		{
			log.error(pid+"SIGN CHECK FAIL");
			throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);
		}
	}

	/**
	 * Logs the inputs, then runs the checks in order; the first missing or invalid field throws
	 * its own error code.
	 */
	protected void parameterCheck() throws Exception
	{
		/* 로그찍기 */
		log.info(pid+"TID             : "+actionDatas.getResult("tid"));
		log.debug(pid+"CANCELMSG       : "+actionDatas.getResult("cancelmsg"));
		// Longer account numbers keep all but the last seven characters, so "1234567890" logs as
		// "123*******".
		if(actionDatas.getResult("refundacctnum").length() > 7){
			log.debug(pid+"REFUNDACCTNUM   : "+ actionDatas.getResult("refundacctnum").substring(0, (actionDatas.getResult("refundacctnum").length()-7)) +"*******");
		}else{
			
			// Seven or fewer characters have every digit replaced by an asterisk, while any
			// non-digit characters stay visible.
			log.debug(pid+"REFUNDACCTNUM   : "+ actionDatas.getResult("refundacctnum").replaceAll("\\d", "*"));
		}
		log.debug(pid+"REFUNDBANKCODE  : "+actionDatas.getResult("refundbankcode"));
		log.debug(pid+"REFUNDACCTNAME  : "+actionDatas.getResult("refundacctname"));
		log.debug(pid+"REFUNDFLGREMIT  : "+actionDatas.getResult("refundflgremit"));

		if (CommonUtil.checkNull(actionDatas.getResult("admin")))
		{
			log.error(pid+"KEYPASSWORD(ADMIN) is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}

		if (CommonUtil.checkNull(actionDatas.getResult("mid")))
		{
			log.error(pid+"MID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}

		if (CommonUtil.checkNull(actionDatas.getResult("tid")))
		{
			log.error(pid+"TID is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
		}

		// The trimmed TID must match the header TID width used in parseMessage exactly, whether
		// shorter or longer.
		if (actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN)
		{
			log.error(pid+"CHECK LENGTH OF TID");
			throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
		}

		// The refund account number, bank code and account name are each required.
		if (CommonUtil.checkNull(actionDatas.getResult("refundacctnum")))
		{
			log.error(pid+"REFUNDACCTNUM is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_REFUNDACCTNUM);
		}
		
		if (CommonUtil.checkNull(actionDatas.getResult("refundbankcode")))
		{
			log.error(pid+"REFUNDBANKCODE is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_REFUNDBANKCODE);
		}
		if (CommonUtil.checkNull(actionDatas.getResult("refundacctname")))
		{
			log.error(pid+"REFUNDACCTNAME is NULL");
			throw new INIpayException(ErrorUtil.NULL_FIELD_REFUNDACCTNAME);
		}
	}
}
