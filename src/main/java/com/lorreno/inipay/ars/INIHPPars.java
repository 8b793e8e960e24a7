/*
 * Runs one ARS phone-payment request through the INI relay server and returns the results in the
 * same data object that held the request. Callers fill request fields with setField and then call
 * startAction. startAction checks the inipayhome directory, sets up the process ID and logger,
 * stamps the version and TID, and validates the required fields. It then builds a header table
 * with an RC4-encrypted body, posts it over HTTP to a real or test relay URL, and merges the
 * ampersand-separated reply back into m_pData. Every step reads and writes that one shared
 * INIdata, and a failing step writes its own TX code and message there before throwing
 * INIpayException.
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

/**
 * <p>
 * 전송하는 데이터의 유효성을 검증하고 데이터를 조합하여 INI 서버와 통신 후 결과를 반환한다.
 * </p>
 */
 
public class INIHPPars {

    /**
     * Stays null until startAction reaches LogUtil.getLogger, so it is still null when checkINIT
     * fails; the code after the try blocks checks for null for this reason.
     */
    private Logger m_pLog;
    /**
     * Prefix put in front of each log line so that lines from one transaction can be grouped.
     */
    private String m_sPID; //Process ID

    /**
     * Holds both the caller's request fields and the server's result fields; every method here
     * reads from it or writes to it.
     */
    private INIdata m_pData;

    /**
     * Set at the start and end of startAction and passed to CommonUtil.getLapTime for the closing
     * log line.
     */
    protected long m_nStartTime;
    protected long m_nEndTime;

    /**
     * Request table built by makeMessage and handed to payConnection.
     */
    private Hashtable MsgToMPI;
    protected String MsgFromMPI;
    
    
    // 운영/테스트 서버 주소, 인입 페이지경로
    private final String IV = "Initiative_Tech";
    /**
     * Host part only; getTargetURL always appends TARGETURL_PAGEPATH_SET to whichever host it
     * picks.
     */
    private String TARGETURL_REAL_IP = "http://relay.payment.example";
    private String TARGETURL_TEST_IP = "http://webdev.payment.example";
    private String TARGETURL_PAGEPATH_SET = "/relay/ARSHpprelay.jsp";

    /**
     * Used when encodecharset is absent, blank or the text "null"; it sets how the request body is
     * turned into bytes before encryption.
     */
    private static String TX_DEFAULT_CHARSET = "KSC5601";

    /**
     * <p>
     * 생성자
     * </p>
     */
    public INIHPPars () {
        m_pData = new INIdata();
    }

    /**
     * A null value is stored as "", so later validation sees the field as present but empty rather
     * than absent.
     */
    public void setField(String key, String value) {
    	if (value != null) {
            m_pData.put(key, value);
        } else {
            m_pData.put(key, "");
        }

    }
    
    /**
     * Steps must run in this order: the logger needs checkINIT to pass, parameterCheck needs the
     * tid stamped by setParameter, and makeMessage needs the validated fields. The result code is
     * written on each failure path, and the same m_pData is always returned.
     */
    public INIdata startAction() {
    	try {
            // 처리 소요시간 확인을 위한 시작 시각.
            m_nStartTime = System.currentTimeMillis();
            // 로그 초기화 체크와 함께 inipayhome 체크.
            checkINIT();
            // PID 생성
            this.m_sPID = CommonUtil.getPID();
            // 로거 초기화.
            this.m_pLog = LogUtil.getLogger(m_pData);
            // A failure in this inner block is reported through the logger, which exists by now;
            // failures before it go to the outer catch.
            try {
                // 필드 설정 및 파라미터 값 설정
                setParameter(m_pData);
                m_pLog.info(m_sPID + "START INIARS JSP " + m_pData.getResult("tx_version"));
                m_pLog.info(m_sPID + "Request Data : " + m_pData.toString());
                //사용할 인코딩 확인
                String tmpEncodeCharset = (String) m_pData.get("encodecharset");
                // Worked cases: " NULL " trims and lowercases to "null", so KSC5601 is used; "   "
                // trims to length 0, so KSC5601 is used; "UTF-8" is kept as it is.
                tmpEncodeCharset = (tmpEncodeCharset == null
                        || tmpEncodeCharset.trim().length() <= 0
                        || "null".equals(tmpEncodeCharset.trim().toLowerCase())
                        ? TX_DEFAULT_CHARSET : tmpEncodeCharset);
                m_pLog.info(m_sPID + "SET TX_ENCODECHARSET:" + tmpEncodeCharset
                                   + ", SYSTEM ENCODING:" + System.getProperty("file.encoding"));
                
                // 데이터 유효성 검증
                parameterCheck();
                // MPI 로 전송할 메시지를 조합.
                MsgToMPI = makeMessage(tmpEncodeCharset);
                // MPI 와 메시지 교환. 결과값을 MsgFromMPI 에 담음.
                MsgFromMPI = payConnection(MsgToMPI, tmpEncodeCharset);
                // 결과값 InipayData 객체에 저장
                m_pData.addData(parseMessage(MsgFromMPI));
            } catch (INIpayException inie) {
                // The failing step has already put its own TX code and message into m_pData before
                // throwing, so this logs that message.
                inie.printStackTrace();
                m_pLog.error(m_sPID + m_pData.get(INIDefine.NM_RESULTMSG));
                // NM_RESULTCODE becomes the general FAIL_PAY, while the detailed code stays in
                // NM_TXRESULTCODE for makeResultMsg and sendGTHR.
                m_pData.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                // Replaces the raw message with the bracketed form, e.g. "[9999][ARS
                // 휴대폰결제실패|...]".
                m_pData.put(INIDefine.NM_RESULTMSG, makeResultMsg(m_pData));
                // 결제 실패 결과 전송.
                ErrorUtil.sendGTHR(m_pData,
                        m_pData.get(INIDefine.NM_TXRESULTCODE).toString(),
                        m_pData.get(INIDefine.NM_RESULTMSG).toString());
            } catch (Exception e) {
                // Any other exception leaves NM_TXRESULTCODE as it was; only the result code and
                // the exception's message are set, and no failure result is sent.
                e.printStackTrace();
                m_pData.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                m_pData.setField(INIDefine.NM_RESULTMSG, e.getMessage());
            }

        } catch (Exception e) {
            // Reached when checkINIT, getPID or getLogger throws. checkINIT's TX code and message
            // stay in m_pData, and only NM_RESULTCODE is set here.
            e.printStackTrace();
            m_pData.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
        }

        // checkINIT 실패 시 로거가 초기화되지 않았을 수 있음.
        if (m_pLog != null) {
            m_pLog.info(m_sPID + "TRANSACTION COMPLETE ");
        }
        // 처리 소요시간 확인을 위한 종료 시각.
        m_nEndTime = System.currentTimeMillis();
        // 결제 소요시간 로그 기록
        StringBuffer tMsg = new StringBuffer();
        // Built even on failure, so absent fields such as tid show whatever getResult returns for
        // them.
        tMsg.append("END ").append(m_pData.getResult("type"));
        tMsg.append(", [ TID:").append(m_pData.getResult("tid"));
        tMsg.append(" ], ").append(m_pData.getResult(INIDefine.NM_RESULTCODE)).append("|");
        tMsg.append(m_pData.getResult(INIDefine.NM_RESULTMSG)).append(", ");
        tMsg.append(CommonUtil.getLapTime(m_nStartTime, m_nEndTime));
        if (m_pLog != null) {
            m_pLog.info(m_sPID + tMsg.toString());
            m_pLog.info("--------------------------------------------------------------------------------");
        }
    	// The same object the caller filled, now holding the reply fields or the failure codes.
    	return m_pData;
    }
    
    /**
     * <p>
     * 전송하는 데이터의 유효성을 검증한다.
     * </p>
     */
    protected void parameterCheck() throws Exception {
        // Every field is logged first, then the checks run in a fixed order, so only the first
        // missing field is reported.
        m_pLog.debug(m_sPID+"INIpayHome : " + m_pData.getResult("inipayhome"));

        m_pLog.debug(m_sPID+"MID        : " + m_pData.getResult("mid"));
        m_pLog.debug(m_sPID+"OID        : " + m_pData.getResult("oid"));
        m_pLog.debug(m_sPID+"PRICE      : " + m_pData.getResult("price"));
        m_pLog.debug(m_sPID+"TAX        : " + m_pData.getResult("tax"));
        m_pLog.debug(m_sPID+"TAXFREE    : " + m_pData.getResult("taxfree"));
        m_pLog.debug(m_sPID+"GOODSNAME  : " + m_pData.getResult("goodsname"));
        m_pLog.debug(m_sPID+"BUYERNAME  : " + m_pData.getResult("buyername"));
        m_pLog.debug(m_sPID+"BUYERHPP   : " + m_pData.getResult("buyerhpp"));
        m_pLog.debug(m_sPID+"BUYEREMAIL : " + m_pData.getResult("buyeremail"));
        m_pLog.debug(m_sPID+"ARSNUM     : " + m_pData.getResult("arstel"));
        m_pLog.debug(m_sPID+"MERNAME    : " + m_pData.getResult("mername"));

        // 필드 누락된 항목 검증.

        if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("mid")))) {
            m_pLog.error(m_sPID+"MID is NULL");

            // MID, PRICE, GOODNAME and BUYERNAME have their own ErrorUtil codes; OID, HPPNUM,
            // ARSNUM, REQTYPE and MERNAME share UNKNOWN_ERR with a literal message.
            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_MID);
        	m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_MID));
            throw new INIpayException();
        }

        if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("oid")))) {
            m_pLog.error( m_sPID+"OID is NULL");

            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
        	m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - OID");
            throw new INIpayException();
        }

        if ("".equals(CommonUtil.changeNulltoSpace( m_pData.getResult("price")))) {
            m_pLog.error(m_sPID+"PRICE is NULL");

            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_PRICE);
            m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_PRICE));
            throw new INIpayException();
        }

        if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("goodsname")))) {
            m_pLog.error(m_sPID+"GOODNAME is NULL");

            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_GOODNAME);
            m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_GOODNAME));
            throw new INIpayException();
        }

        if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("buyername")))) {
            m_pLog.error(m_sPID+"BUYERNAME is NULL");

            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_BUYERNAME);
            m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.NULL_FIELD_BUYERNAME));
            throw new INIpayException();
        }

        if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("buyerhpp")))) {
            m_pLog.error(m_sPID+"HPPNUM is NULL");

            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
        	m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - HPPNUM");
            throw new INIpayException();
        }

        if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("arstel")))) {
            m_pLog.error(m_sPID+"ARSNUM is NULL");

            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
        	m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - ARSNUM");

            throw new INIpayException();
        }

        // reqtype must be exactly "ARS" or "SMS", and the match is case-sensitive, so "ars" is
        // rejected. mername is required only once reqtype is valid.
        if (!"".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("reqtype")))) {
            if (!"ARS".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("reqtype")))
                    && !"SMS".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("reqtype")))){
                m_pLog.error(m_sPID+"REQTYPE is NULL or WRONG");

                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - REQTYPE");
                throw new INIpayException();
            }

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("mername")))) {
                m_pLog.error(m_sPID+"MERNAME is NULL");

                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
            	m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - MERNAME");
                throw new INIpayException();
            }
        } else {
            // An empty reqtype gets the same log line and message as an unsupported one.
            m_pLog.error(m_sPID+"REQTYPE is NULL or WRONG");

            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.UNKNOWN_ERR);
        	m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - REQTYPE");

            throw new INIpayException();
        }

    }

    /**
     * <p>
     * PAYMENT 의 필드값을 설정한다.
     * </p>
     */
    private void setParameter(INIdata pData) throws Exception {
        // Runs before parameterCheck, so the tid is built even when mid is empty. It uses the
        // "ARSH" prefix and the mid.
        pData.setField("tx_version", INIDefine.TX_VERSION_HPP);
        pData.setField("tid", CommonUtil.makeTid("ARSH", pData.getResult("mid"), ""));

    }

    /**
     * <p>
     * MPI 로 전송할 메시지를 조합한다.
     * </p>
     * @param    String encode charset
     * @return    Hashtable 메시지 데이터
     */
    private Hashtable makeMessage(String charencode) throws INIpayException, Exception{
        // The header keys travel in the clear, and only MsgEncrypt carries the payment details.
        Hashtable pHash = new Hashtable();
                
        // MsgMode is "T" only when test is "true" and testurl is empty, and "R" otherwise;
        // getTargetURL follows the same branches to pick the host.
        if ("true".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("test")))) { // 테스트 모드

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("testurl")))) { // 테스트 URL 값이 없을경우 Default 값
                pHash.put("MsgMode", "T");
            } else {
                pHash.put("MsgMode", "R");                    
            }

        } else { // 실거래 모드
                pHash.put("MsgMode", "R");
        }

        pHash.put("MsgName", "0100");
        pHash.put("MsgVersion", "10");
        pHash.put("MsgReqMID", m_pData.getResult("mid"));
        pHash.put("MsgReqTID", m_pData.getResult("tid"));
        pHash.put("MsgReqTYPE", m_pData.getResult("reqtype"));
        pHash.put("EncryptType", "R");

        // The body is key=value pairs joined by "&". Only buyeremail is URL-encoded, so any other
        // value that contains "&" or "=" is passed through unencoded.
        StringBuffer pBuff = new StringBuffer();
        pBuff.append("goodsname=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("goodsname")))
                .append("&");

        pBuff.append("paymethod=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("paymethod")))
                .append("&");

        pBuff.append("buyername=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("buyername")))
                .append("&");

        pBuff.append("oid=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("oid"))).append("&");
        pBuff.append("svcamt=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("svcamt")))
                .append("&");

        pBuff.append("tax=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("tax"))).append("&");
        pBuff.append("taxfree=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("taxfree")))
                .append("&");

        pBuff.append("price=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("price"))).append("&");
        pBuff.append("mername=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("mername")))
                .append("&");

        // Dashes are stripped, so "1588-0000" becomes "15880000". parameterCheck has already
        // rejected an empty arstel before this point.
        pBuff.append("arstel=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("arstel")
                .replaceAll("-", ""))).append("&");

        // The one-argument URLEncoder.encode uses the platform default charset, not charencode.
        // For example, "a+b@x" becomes "a%2Bb%40x".
        String email = URLEncoder.encode(CommonUtil.changeNulltoSpace(m_pData.getResult("buyeremail")));
        pBuff.append("buyeremail=").append(email).append("&");

        pBuff.append("hppcorp=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("hppcorp")))
                .append("&");

        pBuff.append("buyerhpp=").append(CommonUtil.changeNulltoSpace(m_pData.getResult("buyerhpp")
                .replaceAll("-", ""))).append("&");

        // sid is the last pair and has no trailing "&".
        String strTemp = "";
        strTemp = CommonUtil.changeNulltoSpace(m_pData.getResult("sid"));
        pBuff.append("sid=").append(strTemp);

        // rc4방식 암호화.
        ExecureCryptUtil pCrypt = new ExecureCryptUtil();
        String sEncryptedBody = "";

        try {
            // The body is encoded into bytes with the chosen charset, then RC4-encrypted with the
            // trimmed "key" field and the fixed IV, and the result is trimmed.
            sEncryptedBody = pCrypt.encrypt_RC4(pBuff.toString().getBytes(charencode),
                    m_pData.getResult("key").trim(), IV).trim();
        } catch (Exception e) {
            // An encryption failure sends its failure result with FAIL_ENCRYPT_1, records that
            // code and message in m_pData, and throws INIpayException to startAction.
            m_pLog.error("[Encrypt Error]", e);
            e.printStackTrace();
            ErrorUtil.sendGTHR(m_pData, ErrorUtil.FAIL_ENCRYPT_1,
                    ErrorUtil.getErrorMessage(ErrorUtil.FAIL_ENCRYPT_1));
            m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.FAIL_ENCRYPT_1);
            m_pData.put(INIDefine.NM_RESULTMSG, ErrorUtil.getErrorMessage(ErrorUtil.FAIL_ENCRYPT_1));
            throw new INIpayException();
        }

        // Added only after encryption succeeds, so a table with no MsgEncrypt is never returned.
        pHash.put("MsgEncrypt", sEncryptedBody);
        m_pLog.info(m_sPID + "MsgToMPI : " + pHash.toString());

        return pHash;
    }

    /**
     * <p>
     * MPI 와 메시지를 교환한다.
     * </p>
     * @param    String    MPI 로 전송할 메시지
     * @return    String    MPI 로부터 받은 응답메시지
     */
    private String payConnection(Hashtable pHash, String charset) throws Exception {
        // Sends the header table to the chosen URL and returns the raw reply string unchanged.
        String result="";
        String target_url = "";
        try {
            HTTPUtil httpUtil = new HTTPUtil();
            target_url = getTargetURL();
            m_pLog.info(m_sPID + "startAction connecturl : " + target_url);
            result = httpUtil.connectToClient(pHash, target_url, m_pLog);
            m_pLog.info(m_sPID + "Result datas : " + result);
        } catch (Exception ex) {
            m_pLog.error(m_sPID + ex.getMessage());
            // Every connection failure is mapped to the single code TX9999, and the exception
            // message is appended to the fixed prefix.
            m_pData.put(INIDefine.NM_TXRESULTCODE, "TX9999");
            m_pData.put(INIDefine.NM_RESULTMSG,
                    (new StringBuffer()).append("MPI 통신 오류").append(ex.getMessage()).toString());
            throw new INIpayException();
        }
        return result;
    }

    /**
     * Worked cases: test="true" with testurl "" gives TARGETURL_TEST_IP plus the page path; any
     * other test value gives TARGETURL_REAL_IP plus the page path.
     */
    private String getTargetURL() {
        String target_ip = "";
	    String target_pagepath = "";
        target_ip = TARGETURL_REAL_IP;
        target_pagepath = TARGETURL_PAGEPATH_SET;

        if ("true".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("test")))) { // 테스트 모드

            if ("".equals(CommonUtil.changeNulltoSpace(m_pData.getResult("testurl")))) { // 테스트 URL 값이 없을경우 Default 값
                target_ip = TARGETURL_TEST_IP;
            } else {
                target_ip = m_pData.getResult("testurl");
            }

        } else { // 실거래 모드
            target_ip = TARGETURL_REAL_IP;
        }

        return new StringBuffer(target_ip).append(target_pagepath).toString();
    }

    /**
     * <p>
     * Check Field
     * </p>
     */
    protected void checkINIT() throws Exception {
        // Runs before the logger exists, so problems go to System.err and into m_pData.
        File inipayHome = null;
        File inipayLogPath = null;

        try {
            // Runs first so that the File objects below are never built from a missing inipayhome.
            if (CommonUtil.checkNull(m_pData.getResult("inipayhome"))) {
                System.err.println("INIpayTX : INIPAYHOME is NULL");

                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.NULL_FIELD_INIPAYHOME);
                m_pData.put(INIDefine.NM_RESULTMSG, "필수항목 누락  - INIPAYHOME");
                throw new INIpayException();
            }

            inipayHome = new File(m_pData.getResult("inipayhome"));
            // The log directory is always inipayhome plus "/log".
            inipayLogPath = new File(m_pData.getResult("inipayhome") + "/log");

            // A relative inipayhome such as "inipay" is rejected, while "/opt/inipay" passes.
            if (!inipayHome.isAbsolute()) {
                System.err.println("INIpayTX : 로그초기화오류 - inipayhome 절대경로 설정");

                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.FAIL_INIT_LOG_1);
                m_pData.put(INIDefine.NM_RESULTMSG, "로그초기화오류 - inipayhome 절대경로 설정");
                throw new INIpayException();
            }

            // File.canWrite is also false when the log directory does not exist, so a missing
            // directory fails here as well.
            if (!inipayLogPath.canWrite()) {
                System.err.println("INIpayTX : 로그초기화오류 - LOG(Directory) can't Write");

                m_pData.put(INIDefine.NM_TXRESULTCODE, ErrorUtil.FAIL_INIT_LOG_2);
                m_pData.put(INIDefine.NM_RESULTMSG, "로그초기화오류 - LOG(Directory) can't Write");
                throw new INIpayException();
            }
        } catch (Exception ex_h) {
            // The same exception is rethrown, so an INIpayException keeps its type and the TX code
            // already stored in m_pData.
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
    }

    /**
     * <p>
     * 결과 값을 반환한다.
     * </p>
     * @param    String 결과 필드값
     */
    public String getResult(String pname) {

        // Reads from the same m_pData that startAction fills, so call it after startAction to get
        // reply fields.
        return this.m_pData.getResult(pname);
    }

    /**
     * <p>
     * MPI 로부터 받은 메시지를 파싱한다.
     * </p>
     * @param    String    MPI 로부터 받은 메시지
     * @return    INIdata
     */
    public INIdata parseMessage(String sMsg) throws INIpayException {
        // The reply is split by parseToHash with "&" as the separator, and the pairs are merged
        // into m_pData, so a reply key overwrites a request field with the same name.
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

    /**
     * <p>
     * 에러 메시지 가공
     * </p>
     */

    public String makeResultMsg (INIdata data) {

        // Every "TX" is removed from the TX code. For example, "TX9999" with the message "MPI 통신
        // 오류" gives "[9999][ARS 휴대폰결제실패|MPI 통신 오류]".
        return new StringBuffer("[").
                append(data.get(INIDefine.NM_TXRESULTCODE).toString().replaceAll("TX", "")).
                append("][ARS 휴대폰결제실패|").
                append(data.get(INIDefine.NM_RESULTMSG)).append("]").toString();

    }
}
