/*
 * Runs either a card payment request (type "arscard") or, for any other type, a request keyed on
 * an existing tid, against a remote relay server over HTTP. Inputs and results share a single
 * INIdata map. Callers fill the map through setField and then call startAction. startAction checks
 * the home and log directories, builds a logger, generates a tid and validates required fields. It
 * then builds an encrypted message, posts it, and merges the "&"-separated reply back into the
 * same map. Each step reports failure by writing result code and message keys into the map and
 * throwing INIpayException, so callers read the outcome from the map that startAction returns.
 */
package com.lorreno.inipay.ars;

import com.lorreno.inipay.ars.util.CommonUtil;
import com.lorreno.inipay.ars.util.ErrorUtil;
import com.lorreno.inipay.ars.util.ExecureCryptUtil;
import com.lorreno.inipay.ars.util.HTTPUtil;
import com.lorreno.inipay.ars.util.LogUtil;
import com.lorreno.inipay.ars.util.etc.INIDefine;
import com.lorreno.inipay.ars.util.etc.INIdata;
import com.lorreno.inipay.ars.util.etc.INIpayException;

import java.io.File;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/*********************************************************************************
 *
 * 1.Program ID : INIars.java
 * 2.Subject    : INIpay ARS 승인 Head 클래스
 *
 *
 *********************************************************************************
 */
public class INIars
{
    /**
     * Created in startAction only after checkINIT passes and null until then, which is why the
     * closing log lines check it before use.
     */
    private Logger m_pLog;              //로그 클래스
    /**
     * Prefix from CommonUtil.getPID, prepended to each log line of one startAction call so that
     * its lines can be grouped together.
     */
    private String m_sPID;                  //프로세스코드
    /**
     * Shared input and output map: setField writes caller input, setParameter adds tx_version and
     * the generated tid, the checks write error codes, and parseMessage merges the server reply
     * into it.
     */
    private INIdata m_pData;            //입력 및 값을 가진 클래스
    /**
     * Start and end times in milliseconds; CommonUtil.getLapTime turns the pair into the duration
     * shown in the closing summary line.
     */
    protected long m_nStartTime;            //거래 시작시간
    protected long m_nEndTime;              //거래 종료시간
    /**
     * Request built by makeMessage: plain header keys plus MsgEncrypt, which holds the encrypted
     * body; it is handed unchanged to HTTPUtil.
     */
    private Hashtable MsgToMPI;             //암호화를 위해 보내져야 할 데이터 체계
    /**
     * Raw reply text, which parseMessage splits on "&" into key/value pairs.
     */
    protected String MsgFromMPI;          //이니시스로 부터 받은 데이터 String 형태로 저장 체계


    /**
     * Fixed IV passed, together with the caller's "key" field, to the encryption call in
     * makeMessage; changing it changes every encrypted body.
     */
    private final String IV = "Initiative_Tech";                                    //암호화 IV값
    /**
     * The real host is used unless the "test" field is exactly "true"; getTargetURL appends the
     * page path to whichever host is chosen.
     */
    private String TARGETURL_REAL_IP = "http://relay.lorreno.com";
    private String TARGETURL_TEST_IP = "http://webdev.lorreno.com";
    /**
     * Page path for "arscard" requests; TARGETURL_CANCEL below is used for every other type.
     */
    private String TARGETURL_PAGEPATH_SET = "/relay/ARSCardrelay.jsp";
    private String TARGETURL_CANCEL = "/relay/ARSCardCancel.jsp";
    /**
     * Charset used when the "encodecharset" field is absent, blank or the text "null".
     */
    private static String TX_DEFAULT_CHARSET = "KSC5601";

    public INIars(){
        m_pData = new INIdata();
    } //생성자 (클래스 선언)
    /**
     * A null value is stored as an empty string, so a field set with null is present in the map
     * rather than missing.
     */
    public void setField(String key, String value) {
        if(value != null) {
            m_pData.put(key, value);
        } else {
            m_pData.put(key, "");
        }
    }

    /**
     * 거래 시작 프로세스 (1) 입력값 셋팅및 로그 초기화 (2) 새로운 tid 생성 (3) 입력값 체크 (4) 이니페이 서버로
     * 메시지 전송 (5) 전송메시지 응답값 파싱 (6) 로그기록
     */
    public INIdata startAction() {
        // The outer try catches anything thrown by checkINIT or by the logger setup; the inner try
        // handles failures that happen once the logger exists.
        try {
            m_nStartTime = System.currentTimeMillis(); //거래시작 시간 셋팅

            // Runs before the logger is built because the log location comes from inipayhome. A
            // failure here jumps to the outer catch, which keeps the code and message checkINIT
            // wrote and adds FAIL_PAY as the result code.
            checkINIT(); //필수필드체크

            // The PID and logger are only created after the directory check, so every later step
            // may log through m_pLog without a null check.
            m_sPID = CommonUtil.getPID(); //getPID는 프로세스코드 만들어서 리턴
            m_pLog = LogUtil.getLogger(this.m_pData); //로그 생성


            try {//** 큰 try문 시작
                //값세팅

                setParameter(this.m_pData);

                /*************** 3. 처리 로직 (시작) ***************/
                m_pLog.info(m_sPID + "START INIARS JSP " + m_pData.getResult("tx_version"));
                // Logged after setParameter, so the dump already includes tx_version and the
                // generated tid or newtid.
                m_pLog.info(m_sPID + "Request Data : " + m_pData.toString());

                String tmpEncodeCharset = (String)m_pData.get("encodecharset");
                // Blank, whitespace-only or "null" in any letter case falls back to
                // TX_DEFAULT_CHARSET; otherwise the original untrimmed value is kept, e.g. "UTF-8"
                // stays "UTF-8" while " " becomes the default.
                tmpEncodeCharset = (tmpEncodeCharset != null && tmpEncodeCharset.trim().length() > 0 && !"null".equals(tmpEncodeCharset.trim().toLowerCase())) ? tmpEncodeCharset:TX_DEFAULT_CHARSET;
                m_pLog.info(m_sPID + "SET TX_ENCODECHARSET:" + tmpEncodeCharset + ", SYSTEM ENCODING:" + System.getProperty("file.encoding"));
                // Validation runs after setParameter, so for non-"arscard" types the
                // caller-supplied tid is checked while the generated one sits in "newtid".
                parameterCheck(); //입력값 체크

                // The charset only shapes the body bytes before encryption; header values are not
                // passed through it.
                MsgToMPI = makeMessage(tmpEncodeCharset); // 입력 메시지 생성
                // Any transport error is mapped by payConnection to result code TX9999 and
                // rethrown as INIpayException, so it lands in the catch below.
                MsgFromMPI = payConnection(MsgToMPI, tmpEncodeCharset); // 이니시스 결제서버로부터 받은 결과
                // parseMessage merges the parsed reply into m_pData and returns m_pData itself.
                m_pData.addData(parseMessage(MsgFromMPI));
            } catch (INIpayException inie) { //** 큰 try문 끝
                // Failures signalled by INIpayException arrive with NM_TXRESULTCODE and
                // NM_RESULTMSG already filled in by the step that threw.
                inie.printStackTrace();
                // Logs the failing step's own message before makeResultMsg rewrites it below.
                m_pLog.error(m_sPID + m_pData.get(INIDefine.NM_RESULTMSG));
                m_pData.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                // Replaces the message with the bracketed form from makeResultMsg, e.g. code
                // "TX9999" gives "[9999][...|message]". This rewritten message is what sendGTHR
                // then reports, together with the tx result code.
                m_pData.put(INIDefine.NM_RESULTMSG, this.makeResultMsg(this.m_pData)); //결과 메시지 사용자정의 - 수정가능할 수 있음

                //전문전송
                ErrorUtil.sendGTHR(m_pData, this.m_pData.get(INIDefine.NM_TXRESULTCODE).toString(), this.m_pData.get(INIDefine.NM_RESULTMSG).toString());

            } catch (Exception e) {
                // Unexpected exceptions skip makeResultMsg and sendGTHR; the exception text
                // becomes the result message, and getMessage may return null.
                e.printStackTrace();
                m_pData.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                m_pData.setField(INIDefine.NM_RESULTMSG,  e.getMessage());
            }
        } catch (Exception e) { // startAction 최종 exception Catch
            // Reached when checkINIT fails or when the PID or logger setup throws; only the result
            // code is set, and any message checkINIT wrote is left in place.
            e.printStackTrace();
            m_pData.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
        }

        // checkINIT 실패 시 로거가 초기화되지 않았을 수 있음.
        if (m_pLog != null) {
            m_pLog.info(m_sPID + "TRANSACTION COMPLETE " ); //거래 종료 시작
        }

        /*************** 3. 처리 로직 (끝) ***************/

        m_nEndTime = System.currentTimeMillis(); //거래 종료 시간
        // Summary of type, tid, result code|message and elapsed time, written on success and
        // failure alike whenever a logger exists.
        StringBuffer tMsg = new StringBuffer();
        tMsg.append("END ").append(m_pData.getResult("type")); //페이지명
        tMsg.append(", [ TID:").append(m_pData.getResult("tid")); //TID
        tMsg.append(" ], ").append(m_pData.getResult(INIDefine.NM_RESULTCODE)).append("|");//결과코드
        tMsg.append(m_pData.getResult(INIDefine.NM_RESULTMSG)).append(", ");//결과메시지
        tMsg.append(CommonUtil.getLapTime(m_nStartTime, m_nEndTime));  //수행시간
        if (m_pLog != null) {
            m_pLog.info(m_sPID + tMsg.toString());
            m_pLog.info("--------------------------------------------------------------------------------");
        }

        // The returned map is the same object filled by setField, so it also still holds every
        // input.
        return m_pData;
    } //startAction 끝

    /**************************** 거래 시작함수 끝 ******************************/


    /*******************************************************************************
     * 입력값 Parameter Check
     ******************************************************************************/
    protected void parameterCheck() throws Exception {
        // Two rule sets apply. "arscard" requires the full order data, and every other type only
        // mid and tid. Checks stop at the first empty field, writing its code and message and
        // throwing INIpayException.
        if ("arscard".equals(m_pData.getResult("type"))) {
            m_pLog.debug(m_sPID + "INIpayHome : " + m_pData.getResult("inipayhome"));
            m_pLog.debug(m_sPID + "MID        : " + m_pData.getResult("mid"));
            m_pLog.debug(m_sPID + "OID        : " + m_pData.getResult("oid"));
            m_pLog.debug(m_sPID + "PRICE      : " + m_pData.getResult("price"));
            m_pLog.debug(m_sPID + "GOODSNAME  : " + m_pData.getResult("goodsname"));
            m_pLog.debug(m_sPID + "BUYERNAME  : " + m_pData.getResult("buyername"));
            m_pLog.debug(m_sPID + "BUYERHPP   : " + m_pData.getResult("buyerhpp"));
            m_pLog.debug(m_sPID + "ARSNUM     : " + m_pData.getResult("arstel"));
            m_pLog.debug(m_sPID + "BUYERTEL   : " + m_pData.getResult("buyertel"));
            m_pLog.debug(m_sPID + "MERNAME    : " + m_pData.getResult("mername"));
            m_pLog.debug(m_sPID + "HOLDING    : " + m_pData.getResult("holding"));
            m_pLog.debug(m_sPID + "VALIDDATE  : " + m_pData.getResult("validdate"));


            // mid, price, goodsname and buyername have their own ErrorUtil codes; oid, buyerhpp,
            // arstel, reqtype and mername share UNKNOWN_ERR with a fixed message naming the field.
            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("mid")))) {
                m_pLog.error(m_sPID + "MID is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_MID);
                m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_MID));
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("oid")))) {
                m_pLog.error(m_sPID + "OID is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - OID");
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("price")))) {
                m_pLog.error(m_sPID + "PRICE is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_PRICE);
                m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_PRICE));
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("goodsname")))) {
                m_pLog.error(m_sPID + "GOODNAME is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_GOODNAME);
                m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_GOODNAME));
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("buyername")))) {
                m_pLog.error(m_sPID + "BUYERNAME is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_BUYERNAME);
                m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_BUYERNAME));
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("buyerhpp")))) {
                m_pLog.error(m_sPID + "HPPNUM is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - HPPNUM");
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("arstel")))) {
                m_pLog.error(m_sPID + "ARSNUM is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - ARSNUM");
                throw new INIpayException();
            }

            // reqtype must be exactly "ARS" or "SMS", case-sensitive; a blank value or any other
            // value fails with the same message as a missing one.
            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("reqtype"))) || (!"ARS".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("reqtype"))) && !"SMS".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("reqtype"))))) {
                m_pLog.error(m_sPID + "REQTYPE is NULL or WRONG");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - REQTYPE");
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("mername")))) {
                m_pLog.error(m_sPID + "MERNAME is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - MERNAME");
                throw new INIpayException();
            }
        } else {
            // On this path tid is the caller's existing transaction id, not the one setParameter
            // generated.
            m_pLog.debug(m_sPID + "INIpayHome : " + m_pData.getResult("inipayhome"));
            m_pLog.debug(m_sPID + "MID        : " + m_pData.getResult("mid"));
            m_pLog.debug(m_sPID + "TID        : " + m_pData.getResult("tid"));

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("mid")))) {
                m_pLog.error(m_sPID + "MID is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_MID);
                m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_MID));
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("tid")))) {
                m_pLog.error(m_sPID + "TID is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - TID");
                throw new INIpayException();
            }
        }
    } //파라메터 체크 끝



    /*******************************************************************************
     * 입력값 세팅
     ******************************************************************************/
    private void setParameter(INIdata pData) throws Exception {
        // Marks the request with the version constant, which startAction writes into its first log
        // line.
        pData.setField("tx_version", INIDefine.TX_VERSION);

        // For "arscard", a newly made tid replaces any caller value. For other types, the new id
        // goes to "newtid" and the caller's tid is kept, because makeMessage sends both.
        if ("arscard".equals(m_pData.getResult("type"))) {
            pData.setField("tid", CommonUtil.makeTid("ARSC", pData.getResult("mid"), ""));
        } else {
            pData.setField("newtid", CommonUtil.makeTid("ARSC", pData.getResult("mid"), ""));
        }
    } //setParameter End



    /*******************************************************************************
     * Message를 생성
     ******************************************************************************/
    private Hashtable makeMessage(String charencode) throws INIpayException, Exception {
        // Header keys travel in clear; only the body built in pBuff is encrypted.
        Hashtable pHash = new Hashtable();

        // MsgMode is "T" only when test is exactly "true"; any other value, including "TRUE",
        // gives "R". getTargetURL applies the same test to pick the host.
        if ("true".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("test")))) {
            pHash.put("MsgMode", "T");
        } else {
            pHash.put("MsgMode", "R");
        }

        // Only "arscard" requests carry MsgName, MsgVersion and MsgReqTYPE; other types send only
        // the mode, mid, the new tid and EncryptType.
        if ("arscard".equals(m_pData.getResult("type"))) {
            pHash.put("MsgName", "0100");
            pHash.put("MsgVersion", "10");
            pHash.put("MsgReqMID", m_pData.getResult("mid"));
            pHash.put("MsgReqTID", m_pData.getResult("tid"));
            pHash.put("MsgReqTYPE", m_pData.getResult("reqtype"));
            pHash.put("EncryptType", "R");
        } else {
            pHash.put("MsgReqMID", m_pData.getResult("mid"));
            pHash.put("MsgReqTID", m_pData.getResult("newtid"));
            pHash.put("EncryptType", "R");
        }

        StringBuffer pBuff = new StringBuffer();
        // Builds the body as key=value pairs in a fixed order, ending at validdate with no
        // trailing "&". Only buyeremail and notiurl are URL-encoded, using the one-argument
        // URLEncoder.encode, which follows the platform default charset rather than charencode.
        if ("arscard".equals(m_pData.getResult("type"))) {
            pBuff.append("goodsname=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("goodsname"))).append("&");			//상품명
            pBuff.append("paymethod=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("paymethod"))).append("&");			//결제수단
            pBuff.append("buyername=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("buyername"))).append("&");			//구매자명
            pBuff.append("oid=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("oid"))).append("&");						//주문번호
            pBuff.append("svcamt=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("svcamt"))).append("&");//봉사료(원)
            pBuff.append("tax=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("tax"))).append("&");						//부과세 (원)
            pBuff.append("taxfree=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("taxfree"))).append("&");				//비과세(원)
            pBuff.append("price=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("price"))).append("&");					//총가격
            pBuff.append("mername=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("mername"))).append("&");				//상점명
            // Dashes are stripped from phone numbers, e.g. "02-123-4567" becomes "021234567".
            pBuff.append("buyertel=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("buyertel").replaceAll("-", ""))).append("&");			//구매자연락처
            pBuff.append("arstel=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("arstel").replaceAll("-", ""))).append("&");				//ARS측 수신 전화번호
            String email = URLEncoder.encode(CommonUtil.changeNulltoSpace(m_pData.getResult("buyeremail")));
            pBuff.append("buyeremail=").append(email).append("&");			//구매자이메일
            pBuff.append("buyerhpp=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("buyerhpp").replaceAll("-", ""))).append("&");				//휴대폰번호
            String strTemp = "";
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("cardno"));
            pBuff.append("cardno=").append(strTemp).append("&");						  //card 카드번호
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("expire"));
            pBuff.append("expire=").append(strTemp).append("&"); 					  //card 유효기간
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("extend"));
            pBuff.append("extend=").append(strTemp).append("&"); 					  //card 가맹점 지정(유예 ) 번호
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("iata"));
            pBuff.append("iata=").append(strTemp).append("&"); 						  //card 여행사업자등록번호
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("sid"));
            pBuff.append("sid=").append(strTemp).append("&"); 						  //card serial number
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("flgotr"));
            pBuff.append("flgotr=").append(strTemp).append("&"); 					  //해외카드구분자
            strTemp = URLEncoder.encode(CommonUtil.changeNulltoSpace(m_pData.getResult("notiurl")));
            pBuff.append("notiurl=").append(strTemp).append("&");					 //결과 통보 URL
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("holding"));
            pBuff.append("holding=").append(strTemp).append("&");						  //약정개월수
            strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("validdate"));
            pBuff.append("validdate=").append(strTemp);						  //약정개시월
        } else {
            // Other types send just the caller's tid, which names the earlier transaction; the
            // newly made id travels in the header as MsgReqTID.
            pBuff.append("tid=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("tid")));
        }

        //메시지 본문 RC4 암호화
        ExecureCryptUtil pCrypt = new ExecureCryptUtil();
        m_pLog.info(m_sPID + "ExecureCrypto.");

        String sEncryptedBody = "";

        //charencode로 인코딩한 본문을 암호화
        try {
            // The body becomes bytes in charencode before encryption, so the receiver must decode
            // with the same charset. The key field is trimmed, and the result is trimmed before
            // storing. A missing key or an unsupported charset name ends in the catch below.
            sEncryptedBody = pCrypt.encrypt_RC4(pBuff.toString().getBytes(charencode), m_pData.getResult("key").trim(), IV).trim();
        } catch (Exception e) {
            m_pLog.error("[Encrypt Error]", e);
            e.printStackTrace();
            // Reports FAIL_ENCRYPT_1 through sendGTHR, then writes the same code into the map and
            // throws, so startAction takes its INIpayException path.
            ErrorUtil.sendGTHR(this.m_pData, ErrorUtil.FAIL_ENCRYPT_1, ErrorUtil.getErrorMessage(ErrorUtil.FAIL_ENCRYPT_1));
            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.FAIL_ENCRYPT_1);
            m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.FAIL_ENCRYPT_1));
            throw new INIpayException();
        }

        pHash.put("MsgEncrypt", sEncryptedBody);

        m_pLog.info(m_sPID + "MsgToMPI : " + pHash.toString());
        return pHash;
    } //메시지 생성함수



    /*******************************************************************************
     * 이니시스 서버와 Connection을 위한 함수
     ******************************************************************************/
    private String payConnection(Hashtable pHash, String charset) throws Exception {
        String result = "";

        try {
            HTTPUtil httpUtil = new HTTPUtil();

            // The URL depends on type and the test flag; HTTPUtil receives the whole header map,
            // including MsgEncrypt, and returns the raw reply string.
            String target_url = this.getTargetURL();
            m_pLog.info(m_sPID + "startAction connecturl : " + target_url);

            result = httpUtil.connectToClient(pHash, target_url, m_pLog);
            m_pLog.info(m_sPID + "Result datas : " + result);
        } catch (Exception ex) {
            m_pLog.error(m_sPID + ex.getMessage());
            // Every connection failure gets code TX9999, with the exception text appended to a
            // fixed prefix; makeResultMsg later strips "TX", giving "[9999]...".
            m_pData.put(INIDefine.NM_TXRESULTCODE, "TX9999");
            m_pData.put(INIDefine.NM_RESULTMSG, new StringBuffer("MPI 통신 오류").append(ex.getMessage()).toString());
            throw new INIpayException();
        }
        return result;
    } //payConnection 끝

    //거래 유형과 테스트 여부에 따라 접속 URL 결정
    private String getTargetURL() {
        String target_ip = "";
        String target_pagepath = "";

        // Host and page path are chosen independently: the page path by type, the host by the test
        // flag.
        target_ip = TARGETURL_REAL_IP;

        if ("arscard".equals(m_pData.getResult("type"))) {
            target_pagepath = TARGETURL_PAGEPATH_SET;
        } else {
            target_pagepath = TARGETURL_CANCEL;
        }

        if ("true".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("test")))) {
            // With test "true", a non-blank testurl replaces the test host entirely. The page path
            // is appended to it, so a testurl "X" yields "X" followed by the page path.
            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("testurl")))) {
                target_ip = TARGETURL_TEST_IP;
            } else {
                target_ip = m_pData.getResult("testurl");
            }
        } else {
            target_ip = TARGETURL_REAL_IP;
        }

        return new StringBuffer(String.valueOf(target_ip)).append(target_pagepath).toString();
    }

    /*******************************************************************************
     * inipayhome 디렉토리와 log 디렉토리를 체크
     ******************************************************************************/
    protected void checkINIT() throws Exception {
        // Messages here go to System.err because the logger is built only after this check
        // succeeds.
        File inipayHome = null;
        File inipayLogPath = null;
        try {
            //inipayhome 입력 체크
            if (CommonUtil.checkNull(m_pData.getResult("inipayhome"))) {
                System.err.println("INIpayTX : INIPAYHOME is NULL");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_INIPAYHOME);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - INIPAYHOME");
                throw new INIpayException();
            }

            //inipayhome 경로 체크
            inipayHome = new File(m_pData.getResult("inipayhome"));
            // The log directory is always "<inipayhome>/log"; File.canWrite returns false for a
            // path that does not exist, so the directory must already be there and be writable.
            inipayLogPath = new File(new StringBuffer(String.valueOf(m_pData.getResult("inipayhome"))).append("/log").toString());

            // A relative inipayhome fails even if it exists, so the log location never depends on
            // the process working directory.
            if (!inipayHome.isAbsolute()) {
                System.err.println("INIpayTX : 로그초기화오류 - inipayhome 절대경로 설정");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.FAIL_INIT_LOG_1);
                m_pData.put(INIDefine.NM_RESULTMSG, "로그초기화오류 - inipayhome 절대경로 설정");
                throw new INIpayException();
            }

            if (!inipayLogPath.canWrite()) {
                System.err.println("INIpayTX : 로그초기화오류 - LOG(Directory) can't Write");
                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.FAIL_INIT_LOG_2);
                m_pData.put(INIDefine.NM_RESULTMSG, "로그초기화오류 - LOG(Directory) can't Write");
                throw new INIpayException();
            }

        } catch (Exception ex_h) {
            // Every failure, INIpayException included, is printed once more and rethrown unchanged
            // to startAction.
            System.err.println("INIpayTX : Check Field - INIPAYHOME");
            throw ex_h;
        } finally {
            if (inipayHome != null) {
                inipayHome = null;
            }
            if (inipayLogPath != null) {
                inipayLogPath = null;
            }

        }

    } //checkINIT End

    /**
     * Reads from the same map that startAction fills and returns, so reply fields can be read here
     * after the call.
     */
    public String getResult(String pname) {
        return m_pData.getResult(pname);
    }

    /**
     * CommonUtil.parseToHash splits the reply on "&" and the pairs are merged into m_pData; any
     * parse exception becomes UNKNOWN_ERR with a fixed parse-error message and an INIpayException.
     */
    public INIdata parseMessage(String sMsg) throws INIpayException {
        try {
            m_pData.addData(CommonUtil.parseToHash(sMsg, "&"));
        } catch (Exception e) {
            e.printStackTrace();
            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
            m_pData.put(INIDefine.NM_RESULTMSG, "요청 전문 파싱 에러");
            throw new INIpayException();
        }
        return m_pData;
    }

    //결과 메시지 생성
    public String makeResultMsg(INIdata data) {
        // Builds "[code][fixed failure label|message]" with every "TX" removed from the code, e.g.
        // "TX9999" and message "m" give "[9999][ARS 카드결제실패|m]". NM_TXRESULTCODE must be set, and
        // each INIpayException thrown in this class writes it first.
        return new StringBuffer("[").append(data.get(INIDefine.NM_TXRESULTCODE).toString().replaceAll("TX", ""))
                .append("][ARS 카드결제실패|")
                .append(data.get(INIDefine.NM_RESULTMSG))
                .append("]")
                .toString();
    }
}
