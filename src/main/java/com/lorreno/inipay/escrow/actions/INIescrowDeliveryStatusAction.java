/*
 * Builds the request for sending an escrow delivery status and reads the signed, encrypted reply.
 * The constructor sets the flags and the version string. parameterCheck requires admin, mid and a
 * TID of the exact length. makeMessage first encrypts an inner XML holding dlvs_ip and
 * dlvs_report, keeps the ciphertext and session key in actionDatas, then wraps them with manage
 * info in the outer XML it returns. parseMessage splits the reply into head, body and tail, checks
 * the body's signature, decrypts, and merges every field into one INIdata.
 */
package com.lorreno.inipay.escrow.actions;

import com.lorreno.inipay.actions.INIAction;
import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.MessageUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIescrowDefine;
import com.lorreno.util.etc.INIpayException;

/**
	 * 에스크로 배송상태 전달
	 */
public class INIescrowDeliveryStatusAction extends INIAction {
    
    /**
     * Action 을 생성한다.
     * @param plog Log
     * @param ppid 프로세스번호
     * @param pdata 에스크로 타입 등 버전 생성에 쓰이는 데이터
     */
    public INIescrowDeliveryStatusAction(Logger plog, String ppid,  INIdata pdata) {
        super(plog, ppid);
        
        // With useDecrypt true, parseMessage decrypts the sessionkey/encrypted pair taken from the
        // reply body instead of using the raw text.
        useDecrypt = true;
        useEncrypt = false;
        useMakeTid = false;
         
        // With useAck false, makeMessage does not force the ack field to "1", and parseMessage
        // never calls ackConnection.
        useAck = false;
        
        //버전정보를 생성한다.
        version = CommonUtil.makeVersion(version, pdata.getResult("escrowtype"), "pureJAVA", "INIescrow");
                        
        //프로세스 번호기록
    		plog.info(ppid + "START escrow (" + version +")"); 
    }
    /**
     * Works in two stages that must run in this order: the inner stage stores "encrypted" and
     * "sessionkey" in actionDatas, and the outer stage reads them back.
     */
    public String makeMessage() throws Exception {
        //암호화
        try {
            // This inner document only carries the delivery data; it is serialized and encrypted
            // here and is never returned itself.
            org.w3c.dom.Document  document = XMLUtil.getDocumentInstance();
            org.w3c.dom.Element   tmp_tag;
            
            //root     
            org.w3c.dom.Element escrowinfo = document.createElement(INIescrowDefine.NM_ESCROWINFO);                          
            document.appendChild(escrowinfo);
            
            //deliverystatus
            org.w3c.dom.Element deliverystatus = document.createElement(INIescrowDefine.NM_DELIVERYSTATUS);
           	escrowinfo.appendChild(deliverystatus);
            // ip
            tmp_tag = document.createElement(INIescrowDefine.NM_DLVS_IP);
           	tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlvs_ip")));
           	deliverystatus.appendChild(tmp_tag);
           	
            //dlvs_report
            tmp_tag = document.createElement(INIescrowDefine.NM_DLVS_REPROT);
           	tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("dlvs_report")));
           	deliverystatus.appendChild(tmp_tag);
            
            String plainStr = XMLUtil.getXMLPlain(document);            //평문 XML생성
        	// Index 0 of the result is kept as the ciphertext and index 1 as the session key, as
        	// the two setField calls below show.
        	String[] encryptedData = crypt.encrypt(plainStr);            //암호화작업

            actionDatas.setField("encrypted", encryptedData[0]);
            actionDatas.setField("sessionkey", encryptedData[1]);
       	   			
            log.info(pid + "SESSIONKEY  : " + actionDatas.getResult("sessionkey"));
            log.info(pid + "ENCRYPTED   : " + actionDatas.getResult("encrypted"));
        } catch (Exception e) {
            // Any failure in the inner stage, encryption included, is logged and turned into
            // FAIL_CREATE_XML_1, so the caller sees a single error code.
            log.error("FAIL MAKE XML", e);
            throw new INIpayException(ErrorUtil.FAIL_CREATE_XML_1);
        }

        plainText = new StringBuffer();

        //DOM 생성        
        org.w3c.dom.Document  document = XMLUtil.getDocumentInstance();
        org.w3c.dom.Element   tmp_tag;

        //루트엘리먼트
        org.w3c.dom.Element inipay = document.createElement(INIescrowDefine.NM_ROOT_TAG);
        document.appendChild(inipay);

        //escrowinfo
        org.w3c.dom.Element escrowinfo = document.createElement(INIescrowDefine.NM_ESCROWINFO);
        inipay.appendChild(escrowinfo);

        //sessionkey
        tmp_tag = document.createElement(INIescrowDefine.NM_SESSIONKEY);
        tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("sessionkey")) );
        escrowinfo.appendChild(tmp_tag);

        //encrypted 
        tmp_tag = document.createElement(INIescrowDefine.NM_ENCRYPTED);
        tmp_tag.appendChild(document.createTextNode(actionDatas.getResult("encrypted")) );
        escrowinfo.appendChild(tmp_tag);
//-------------------------------------------------------------------------------------------
//MANAGE info
//-------------------------------------------------------------------------------------------
        org.w3c.dom.Element manageinfo = document.createElement(INIDefine.NM_MANAGEINFO);
        inipay.appendChild(manageinfo);

        //language 엘리먼트
        tmp_tag = document.createElement(INIDefine.NM_LANGUAGE);   
        // Language is converted with the charset named in "encode" and then URL-encoded; the
        // urlencode="1" attribute marks the text as URL-encoded.
        tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("language"),actionDatas.getResult("encode")))));
          tmp_tag.setAttribute("urlencode", "1");
        manageinfo.appendChild(tmp_tag);

        //url 엘리먼트
        tmp_tag = document.createElement(INIDefine.NM_URL);
        tmp_tag.appendChild(document.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(actionDatas.getResult("url"),actionDatas.getResult("encode")))));
        tmp_tag.setAttribute("urlencode", "1");
        manageinfo.appendChild(tmp_tag);

        //txversion 엘리먼트    
        tmp_tag = document.createElement(INIDefine.NM_TXVERSION);
        // Carries the version string built in the constructor.
        tmp_tag.appendChild(document.createTextNode(version));
        manageinfo.appendChild(tmp_tag);

        //ack 엘리먼트
        if (useAck) {
            actionDatas.setField(INIDefine.NM_ACK, "1");
        }
        // The ack element is always written; with useAck false its value is whatever actionDatas
        // already holds under NM_ACK.
        tmp_tag = document.createElement(INIDefine.NM_ACK);
        tmp_tag.appendChild(document.createTextNode( actionDatas.getResult(INIDefine.NM_ACK) ));
        manageinfo.appendChild(tmp_tag);

        //rn enctype 이 주어진 경우 필드를 추가한다.
        if (actionDatas.getResult("rn") != null && actionDatas.getResult("rn").trim().length() > 0 
            && actionDatas.getResult("enctype") != null && actionDatas.getResult("enctype").trim().length() > 0) {

            // Only reached when both rn and enctype are non-blank after trimming; only rn is
            // written, not enctype.
            tmp_tag = document.createElement(INIDefine.NM_TXRN);
            tmp_tag.appendChild(document.createTextNode( actionDatas.getResult("rn") ));
            manageinfo.appendChild(tmp_tag);
        }

        //추가데이터가 존재하는 경우 추가한다.
        if (actionDatas.getXPathData() != null) {
            // Any extra XPath data is merged into the finished document, and the returned document
            // is the one serialized below.
            document = XMLUtil.domAppendElement(actionDatas.getXPathData(), document, log, pid);
        }

        String plainStr = XMLUtil.getXMLPlain(document);
        return plainStr;
    }

   //parameter유효성 체크
    protected void parameterCheck() throws Exception {

        // The TID is logged at info level, while the report text goes only to debug.
        log.info(pid + "TID         : " + actionDatas.getResult("tid"));
        log.debug(pid + "DLVS_REPORT : " + actionDatas.getResult("dlvs_report"));

        // Checks run in the order admin, mid, tid, then TID length; the first failure throws, so
        // only one error code is ever reported.
        if (CommonUtil.checkNull(actionDatas.getResult("admin"))) //비밀번호 유효성 체크
        {
            log.error(pid + "KEYPASSWORD(ADMIN) is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
        }

        if (CommonUtil.checkNull(actionDatas.getResult("mid"))) //상점아이디 유효성 체크
        {
            log.error(pid + "MID is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
        }

        if (CommonUtil.checkNull(actionDatas.getResult("tid"))) //TID 유효성 체크
        {
            log.error(pid + "TID is NULL");
            throw new INIpayException(ErrorUtil.NULL_FIELD_TID);
        }

        // The trimmed TID must be exactly INIDefine.HEAD_TID_LEN characters; shorter or longer
        // both fail.
        if (actionDatas.getResult("tid").trim().length() != INIDefine.HEAD_TID_LEN) //TID 길이 체크
        {
            log.error(pid + "CHECK LENGTH OF TID");
            throw new INIpayException(ErrorUtil.FAIL_FIELD_TID_LEN);
        }
    }
   
    //***********************************************************************
    // ** 전문 파싱
    public INIdata parseMessage(String preceivedText) throws Exception {
    	
        // Used only later, to split the reserved fields.
        MessageUtil msgModule = new MessageUtil();

        INIdata temp = new INIdata();
        // Set first so it is present even when the method returns early after a decrypt failure.
        temp.setField("excutedpg", getExcutedPG());     //이니페이 버전 설정
 
//----------------------------------------------------------------------------------
//  1-1.응답전문 헤더를 파싱한다.(일부만 파싱)
//----------------------------------------------------------------------------------
        String MsgHead       = preceivedText.substring(0, INIescrowDefine.HEAD_LENGTH);
        // The head is read from right to left. For example, with a 100-character head and a
        // 40-character TID, tid is characters 60–99; strIdx then steps back by the totprice length
        // and then the mid length, and totprice is trimmed.
        int strIdx=MsgHead.length()-INIescrowDefine.HEAD_TID_LEN;           
                         temp.setField(INIescrowDefine.HEAD_NM_TID     , MsgHead.substring(strIdx,MsgHead.length() ) );  	 strIdx -= INIescrowDefine.HEAD_TOTPRICE_LEN; 
                         temp.setField(INIescrowDefine.HEAD_NM_TOTPRICE,MsgHead.substring(strIdx,strIdx+INIescrowDefine.HEAD_TOTPRICE_LEN).trim());  strIdx -= INIescrowDefine.HEAD_MID_LEN;            
                         temp.setField(INIescrowDefine.HEAD_NM_MID     ,MsgHead.substring(strIdx,strIdx+INIescrowDefine.HEAD_MID_LEN));

//----------------------------------------------------------------------------------
//  1-2.응답전문을 파싱한다.
//----------------------------------------------------------------------------------
        int bodyLen = Integer.parseInt(MsgHead.substring(0, INIescrowDefine.HEAD_BODY_LEN));    //BODY 길이
        int tailLen = Integer.parseInt(MsgHead.substring(INIescrowDefine.HEAD_BODY_LEN, INIescrowDefine.HEAD_BODY_LEN + INIescrowDefine.HEAD_TAIL_LEN));   //TAIL 길이
        // The body follows the head, and the tail follows the body. For example, with a head of
        // length H, bodyLen 500 and tailLen 128, the body is H to H+500 and the tail is H+500 to
        // H+628.
        String MsgBody = preceivedText.substring(INIescrowDefine.HEAD_LENGTH, INIescrowDefine.HEAD_LENGTH + bodyLen);  //본문파싱
        String MsgTail = preceivedText.substring(INIescrowDefine.HEAD_LENGTH + bodyLen, INIescrowDefine.HEAD_LENGTH + bodyLen + tailLen);  //TAIL파싱

        XMLUtil   pdoc = new XMLUtil(false, log, pid);    //일반DOM Parser
        // The body's values are added to temp, including the sessionkey and encrypted fields used
        // for decryption below.
        pdoc.domParse(MsgBody);   temp.addData(pdoc.getAllValues("/", log, pid));  //XML파싱

        // The result message is built from the code before the next line overwrites the code with
        // checkResultCode's value, so these two lines must keep this order.
        temp.setField(INIescrowDefine.NM_RESULTMSG,  makeResultMsg(temp.getResult(INIDefine.NM_RESULTCODE), temp.getResult(INIescrowDefine.NM_RESULTMSG)));  //거래실패시 한글메시지
		temp.setField(INIescrowDefine.NM_RESULTCODE, checkResultCode(temp.getResult(INIescrowDefine.NM_RESULTCODE))) ;		//거래처리 여부 확인
		
        //서명확인
        boolean signChecked;
        try
         {
            // The signature is verified over the raw body text against the tail. Either an
            // exception or a false result ends in FAIL_CHK_SIGN, so nothing is decrypted unless
            // the check passes.
            signChecked = crypt.chkSign( MsgBody , MsgTail);  //서명확인
            log.debug(pid + "signChecked=" + signChecked);
         }
         catch(Exception e)
         {
            log.error(pid + "SIGN CHECK FAIL");
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);       //서명확인 실패
        }
        
        if(signChecked)
        {
            log.info(pid + "SIGN CHECK OK");
        }
        else
        {
            log.error(pid + "SIGN CHECK FAIL");            
            throw new INIpayException(ErrorUtil.FAIL_CHK_SIGN);       //서명확인 실패
        }
        
        String receivedStr;
        //복호화
        try
        {
            if(useDecrypt)
            {
               // Decrypts with the session key and ciphertext taken from the reply body; the else
               // branch would use the whole received text instead.
               receivedStr = crypt.decrypt(temp.getResult(INIescrowDefine.NM_SESSIONKEY),temp.getResult(INIescrowDefine.NM_ENCRYPTED));
               log.info(pid + "DECRYPT OK");
            }
            else
            {
                receivedStr = preceivedText;
            }
        }
        catch(Exception e)
        {
            // A decrypt failure does not throw. It returns the header and body fields, and when
            // the result code means success it adds TX_FAIL_DECRYPT, so the caller can tell the
            // payment succeeded even though its data could not be read.
            log.error(pid + "DECRYPT FAIL : " + ErrorUtil.FAIL_DECRYPT_5);

            //결제성공시
            if(INIDefine.SUCCESS_PAY.equals(temp.getResult(INIDefine.NM_RESULTCODE))) {
                temp.setField(ErrorUtil.TX_FAIL_DECRYPT, ErrorUtil.FAIL_DECRYPT_5);
            }
            return temp;
        }
         
        log.debug(pid + receivedStr);
                
        // The decrypted XML fields are added first, because the six reserved fields read next come
        // from them. Each reserved field is then split on "&" and "=" into further entries.
        INIdata tempData = parsingReceivedData(receivedStr);    temp.addData(tempData);  //xml의 데이터 저장           
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED1),"&","="));  //상점 예약필드
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED2),"&","="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_MRESERVED3),"&","="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED1),"&","="));  //PG 예약필드
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED2),"&","="));
        temp.addData(msgModule.parseMessage(temp.getResult(INIDefine.NM_PGRESERVED3),"&","="));
            
        // Only a success result with useAck enabled waits for an ack; here useAck is false, so
        // this block is skipped.
        if(useAck)
        {
            //ack전송
            if(INIescrowDefine.SUCCESS_PAY.equals(temp.getResult(INIescrowDefine.NM_RESULTCODE)))
            {   //결제성공시
                log.info(pid + "WAIT ACK...");
                ackConnection();
            }
        }
        return temp;
    }

/******************************************************************************************
 * Description
 *     수신한 XML을 파싱한다.
 * @param    pxml 파싱할 XML 문장
 * @return   xmlparsing을 통해 추출된 데이터를 보관하는 INIdata(MAP)
 * @exception 파싱실패시 에러발생
 ******************************************************************************************/
    protected INIdata parsingReceivedData(String pxml) throws Exception {
     
        // Parses the decrypted XML and collects every value from the root path. Any parse failure
        // is logged and rethrown as FAIL_PARSE_RCVDATA_1.
        INIdata result = new INIdata();
        // Parsing to DOM Tree
        XMLUtil xmldoc = null;
        try {
            xmldoc = new XMLUtil(false); //일반DOM Parser
            xmldoc.domParse(pxml);
            
            result.addData(xmldoc.getAllValues("/", log, pid));
        } catch (Exception ex2) {
            log.error(pid + "FAIL XMLParse.");
            throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
        }
        return result;
    }
}
