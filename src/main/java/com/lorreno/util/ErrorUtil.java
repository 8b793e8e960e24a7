/*
 * Turns an error code into a bracketed code-and-message string, records the code on the
 * transaction data, and reports each failure to a remote collector over HTTP GET. getMessage is
 * the entry point. It reads the PG name from the data into per-thread state, then builds
 * "[code|message]" through getErrorMessage. It then calls sendGTHR and stores the chosen code
 * under INIDefine.NM_RESULTERRCODE. getErrorMessage relies on getErrorCode to turn the code's last
 * INIDefine.TX_ERR_CODE_LEN characters into an int, and prefixes the thread's PG name, so
 * getMessage must set that state before getErrorMessage runs.
 */
package com.lorreno.util;

import org.apache.log4j.Logger;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * <p>
 * 파일명 : ErrorUtil.java
 * 프로그램의 개요 및 설명 :
 * 해당 유틸은 에러 및 오류케이스를 관리하는 클래스로, 발생한 에러코드를 통해 에러메세지 확인및 GTHR 정보 전송등을 담당하는 클래스임
 * 발생한 에러코드를 파라미터로 넘기면 해당 에러코드에 대한 에러메세지를 반환하는 역할
 * </p>
 */
public class ErrorUtil {
	/**
	 * These two fields are kept per thread; getMessage resets and sets them on each call, and
	 * getErrorMessage reads them, so a direct call to getErrorMessage uses whatever PG name the
	 * same thread's most recent getMessage call left behind.
	 */
	private static ThreadLocal<Boolean> isExcutePGIDC_NM = ThreadLocal.withInitial(() -> false);
	/**
	 * Both start empty and false, so on a thread where getMessage never ran, getErrorMessage adds
	 * no prefix.
	 */
	private static ThreadLocal<String> excutePGIDC_NM = ThreadLocal.withInitial(() -> "");
    
    public static String TX_FAIL_DECRYPT = "TX_FAIL_DECRYPT_";
    public static String ERR_NETCANCEL_MSG = "TX_NETCANCEL";

    /* 유효하지 않은 거래건에 대한 정의(Common) */
    public static String UNKNOWN_TYPE = "TX9000";
    /**
     * Only the digits after "TX" matter when looking up a message: getErrorMessage switches on
     * them, so codes without a case, such as TX9003 to TX9006, get the default "기타 오류".
     */
    public static String NULL_FIELD_INIPAYHOME = "TX9001";
    public static String NULL_FIELD_TYPE = "TX9002";
    public static String NULL_FIELD_NOINTEREST = "TX9003";
    public static String NULL_FIELD_QUOTABASE = "TX9004";
    public static String FAIL_DNS_LOOKUP = "TX9005";
    public static String FAIL_INSERT_MERCHANTDB = "TX9006";

    

    /* 상점 개인키 load시 오류 */
    public static String FAIL_LOAD_PRIVATE_KEY_1 = "TX9104";
    public static String FAIL_LOAD_PRIVATE_KEY_2 = "TX9105";
    public static String FAIL_LOAD_PRIVATE_KEY_3 = "TX9106";
    public static String FAIL_LOAD_PRIVATE_KEY_4 = "TX9107";
    public static String FAIL_LOAD_PRIVATE_KEY_5 = "TX9108";
    public static String FAIL_LOAD_PRIVATE_KEY_6 = "TX9109";
    /**
     * These two codes lie outside the TX9104 to TX9109 run, yet getErrorMessage gives them the
     * same private-key load message.
     */
    public static String FAIL_LOAD_PRIVATE_KEY_7 = "TX9301";
    public static String FAIL_LOAD_PRIVATE_KEY_8 = "TX9302";
    
    /* PG 공개키 load시 오류 */
    public static String FAIL_LOAD_PG_PUBLIC_KEY_1 = "TX9231";
    public static String FAIL_LOAD_PG_PUBLIC_KEY_2 = "TX9232";
    public static String FAIL_LOAD_PG_PUBLIC_KEY_3 = "TX9233";
    
    /* 암/복호화시 오류 */
    public static String FAIL_EN_OR_DECRYPT_1 = "TX9101";
    public static String FAIL_EN_OR_DECRYPT_2 = "TX9102";
    public static String FAIL_EN_OR_DECRYPT_3 = "TX9103";
    public static String FAIL_ENCRYPT_1    = "TX9110";
    public static String FAIL_ENCRYPT_2    = "TX9111";
    public static String FAIL_ENCRYPT_3    = "TX9112";
    public static String FAIL_ENCRYPT_4    = "TX9113";
    public static String FAIL_ENCRYPT_5    = "TX9114";
    public static String FAIL_DECRYPT_1    = "TX9115";
    public static String FAIL_DECRYPT_2    = "TX9116";
    public static String FAIL_DECRYPT_3    = "TX9117";
    public static String FAIL_DECRYPT_4    = "TX9118";
    public static String FAIL_DECRYPT_5    = "TX9119";
    /**
     * TX9234 lies outside the TX9115 to TX9119 run but shares their decryption message.
     */
    public static String FAIL_DECRYPT_6    = "TX9234";
    public static String FAIL_SIGN         = "TX9120";
    public static String FAIL_CHK_SIGN     = "TX9121";
    public static String FAIL_EXCUTE_EXEC = "TX9199";

    /* 결제시 파라미터 필드 누락 */
    public static String NULL_FIELD_ADMIN = "TX9201";
    public static String NULL_FIELD_MID = "TX9202";
    public static String NULL_FIELD_PGID = "TX9203";
    public static String NULL_FIELD_TID = "TX9204";
    public static String NULL_FIELD_URL = "TX9206";
    public static String NULL_FIELD_PRICE = "TX9207";
    public static String NULL_FIELD_PRICE1 = "TX9208";
    public static String NULL_FIELD_PRICE2 = "TX9209";
    public static String NULL_FIELD_CARDNUM = "TX9210";
    public static String NULL_FIELD_ENCRYPTED = "TX9212";
    public static String NULL_FIELD_CARDQUOTA = "TX9213";
    
    public static String NULL_FIELD_QUOTAINTEREST = "TX9214";
    public static String NULL_FIELD_AUTHENTIFICATION = "TX9215";
    public static String NULL_FIELD_AUTHFIELD1 = "TX9216";
    
    public static String NULL_FIELD_AUTHFIELD2 = "TX9217";
    public static String NULL_FIELD_BANKCODE = "TX9218";
    public static String NULL_FIELD_BANKACCOUNT = "TX9219";
    public static String NULL_FIELD_REGNUM = "TX9220";
    public static String NULL_FIELD_OCBCARDNUM = "TX9221";
    public static String NULL_FIELD_OCBPASSWD = "TX9222";
    public static String NULL_FIELD_PASSWD = "TX9223";
    public static String NULL_FIELD_CURRENCY = "TX9224";
    public static String NULL_FIELD_PAYMETHOD = "TX9225";
    public static String NULL_FIELD_GOODNAME = "TX9226";
    public static String NULL_FIELD_BUYERNAME = "TX9227";
    public static String NULL_FIELD_BUYERTEL = "TX9228";
    public static String NULL_FIELD_BUYERMAIL = "TX9229";
    public static String NULL_FIELD_SESSIONKEY = "TX9230";
    
    public static String NULL_FIELD_REFUNDBANKCODE = "TX9243";
    public static String NULL_FIELD_REFUNDACCTNAME = "TX9244";
    public static String NULL_FIELD_REFUNDACCTNUM = "TX9245";
    public static String NULL_FIELD_DISCARDBANKCODE = "TX9246";
    public static String NULL_FIELD_DISCARDACCTNUM = "TX9247";
    
    
    /* 복수상품 입력값 오류 */
    public static String FAIL_FIELD_GOODSCNT = "TX9701";
    public static String FAIL_FIELD_GOODSPRICE = "TX9702";
    public static String FAIL_FIELD_GOODSCNTS = "TX9703";
    
    
    /* TID, NETCANCEL, RECV/REACK 관련 메시지 */
    public static String FAIL_FIELD_TID_LEN = "TX9400";
    public static String FAIL_CREATE_TID = "TX9401";
    public static String FAIL_REACK_MSG = "TX9402";
    public static String FAIL_CREATE_SOCKET_NETCANCEL = "TX9403";
    public static String FAIL_SEND_NETCANCEL = "TX9404";
    public static String FAIL_RECV_NETCANCEL = "TX9405";
    public static String FAIL_INIT_LOG_1 = "TX9406";
    public static String FAIL_INIT_LOG_2 = "TX9407";

    /* SOCKET 관련 */
    public static String FAIL_CONN_SOCKET_1 = "TX9501";
    public static String FAIL_CONN_SOCKET_2 = "TX9502";
    public static String FAIL_SEND_SOCKET_1 = "TX9503";
    public static String FAIL_SEND_SOCKET_2 = "TX9504";
    public static String FAIL_RECV_SOCKET_1 = "TX9505";
    public static String FAIL_RECV_SOCKET_2 = "TX9506";
    public static String FAIL_RECV_SOCKET_3 = "TX9507";
    public static String FAIL_RECV_SOCKET_4 = "TX9508";
    public static String FAIL_RECV_SOCKET_5 = "TX9509";
    public static String FAIL_RECV_SOCKET_6 = "TX9510";
    public static String FAIL_RECV_SOCKET_7 = "TX9511";

    public static String FAIL_SEND_SOCKET_41    = "TX9512";
    public static String FAIL_SEND_SOCKET_42    = "TX9513";
    public static String FAIL_RECV_SOCKET_41 = "TX9514";

    
  
    /* XML관련 */
    public static String FAIL_CREATE_XML_1 = "TX9601";
    public static String FAIL_PARSE_RCVDATA_1 = "TX9611";

    
    /* 기타 오류 */
    public static String FAIL_RPLC_PGPUBKEY    = "TX9612";
    public static String FAIL_CONN_KEYDIRECTORY = "TX9613";
    public static String FAIL_SEND_ACK         = "TX9620";
    public static String FAIL_RECV_ACK         = "TX9621";
    public static String UNKNOWN_ERR = "TX9999";
    public static String UNKNOWN_ERR_MSG = "기타 오류";
    /**
     * getMessage uses a code in its result and stored error code only if the code starts with this
     * prefix; any other code becomes TX9999.
     */
    static final String TX_ERR_PREFIX  = "TX";
    
    /***************************************************************
     * 기능설명 :
     * 에러코드를 받아와서 데이터 전송(ResultErrorCode) 및 ResultMsg 재정의 한다.
     * GTHR 전송. 
     * 
     * 매개 변수 : (1)String 에러코드 (2)INIData 데이터 클래스
     * 
     * 전송 데이터 : 리설트메세지 (String)
     * 
     ****************************************************************/ 

    public static String getMessage(String pErrCode, INIdata pData, Logger log,String pid) {
        // A null logger is allowed: every log call below is guarded by this flag, so nothing is
        // logged.
        boolean flag_log = (log != null)? true : false;
        // Returned unchanged when the code lacks the TX prefix or an exception is thrown before
        // the result is rebuilt.
        String result = "["+UNKNOWN_ERR+"|"+UNKNOWN_ERR_MSG+"]";
        String tmp_ResultErrorCode = UNKNOWN_ERR;
        
        try{
            // A null pData throws here. The catch below swallows it, so nothing is sent, no code
            // is stored and the default result is returned.
            String pgResultMsg = pData.getResult("ResultMsg");
            if(flag_log) {
                log.info(pid+" ERROR_MSG : "+pErrCode);
                log.info(pid+" ResultMsg : "+pgResultMsg);
            }
            
            if(pgResultMsg == null || (pgResultMsg.trim().length() == 0) || ("null".equals(pgResultMsg.trim().toLowerCase())) ){
                pgResultMsg = "";
            }
		
    		/******************
	    	 * excutepgidc_nm 값이 있으면 실행 PG사명을 에러메세지 앞에 추가
	    	 ******************/
    		isExcutePGIDC_NM.set(false);
    		// Both values are reset first, so a PG name left by an earlier call on the same thread
    		// cannot leak into this message.
    		excutePGIDC_NM.set("");
    		// The name counts only if it is non-null, not "null" in any letter case, and
    		// non-empty. It is uppercased and later prepended with no separator, so "abc" with
    		// code TX9505 gives "ABC소켓 수신 오류".
    		if(pData.getResult("excutepgidc_nm") != null && !("null".equals(pData.getResult("excutepgidc_nm").toLowerCase())) 
								     && pData.getResult("excutepgidc_nm").length()  > 0){
            	isExcutePGIDC_NM.set(true);
            	excutePGIDC_NM.set(pData.getResult("excutepgidc_nm").toUpperCase());
            }
        
        	// For example, "TX9501" gives "[TX9501|소켓 연결 오류]" (with any PG prefix inside the
        	// message). A null, empty or non-TX code keeps the TX9999 default result.
        	if(pErrCode != null && pErrCode.length() > 0 && pErrCode.startsWith(TX_ERR_PREFIX)){
        	    result = "["+pErrCode+"|"+ getErrorMessage(pErrCode) + "]";
        	    tmp_ResultErrorCode = pErrCode;
        	}
            
            // Runs for every code, TX-prefixed or not, and passes the raw pErrCode. For a null
            // code, getErrorMessage catches the failure and returns the default message. The HTTP
            // call runs synchronously, so this method waits up to the connect and read timeouts.
            sendGTHR(pData, pErrCode, getErrorMessage(pErrCode));
            
            // Stores TX9999 unless the code passed the prefix check. If an earlier step threw,
            // this line is skipped and nothing is stored.
            pData.put(INIDefine.NM_RESULTERRCODE, tmp_ResultErrorCode);

        }catch(Exception ex){
            // If the failure comes after the result was rebuilt, for example in pData.put, the
            // rebuilt result is still returned.
            if(flag_log) log.error(pid+" getMessage FAIL", ex);
        }

        // The final result is logged at error level on every call, including the exception path.
        if(flag_log) log.error(pid+" ResultMsg : "+  result );
        return result;
    }

    /***************************************************************
     * 기능설명 :
     * 에러코드를 받아와서 해당 에러 메세지를 반환한다.
     * 
     * 매개 변수 : (1)String 에러코드
     * 
     * 전송 데이터 : 리설트메세지 (String)
     * 
     ****************************************************************/ 

    public static String getErrorMessage(String errorCode){
        // Kept when the code's number has no case below, or when parsing the code throws.
        String errorMessage = UNKNOWN_ERR_MSG;
        
        try{
            // getErrorCode returns 9999 for a non-numeric tail, and 9999 has no case, so such
            // codes get the default. A null or too-short code throws inside getErrorCode and is
            // caught below.
            switch(getErrorCode(errorCode)){
                
                /* 유효하지 않은 거래건에 대한 정의(Common) */
                case 9000 :
                    errorMessage = "유효하지 않은 결제 타입";
                    break;
    
                case 9001 :
                    errorMessage = "필수항목 누락  - INIPAYHOME";
                    break;    
                
                // No constant in this class uses TX9235, but it maps to the same message as
                // TX9001.
                case 9235 :
                    errorMessage = "필수항목 누락  - INIPAYHOME";
                    break;    
                    
                /* 상점 개인키 load시 오류 */
                case 9104 :
                case 9105 :
                case 9106 :
                case 9107 :
                case 9108 :
                case 9109 :
                // TX9103, declared as an encrypt/decrypt error, is grouped here with the
                // private-key load message. TX9101 has no case and gets the default.
                case 9103 :
                case 9301 :
                case 9302 :
                    errorMessage = "상점 개인키 로드오류";
                    break;

                /* PG 공개키 load시 오류 */
                case 9231 :
                    errorMessage = "PG 공개키 로드 오류(pgcert.pem)";
                    break;
                case 9232 :
                case 9233 :
                    errorMessage = "PG 공개키 로드 오류-암/복호화 관련";
                    break;
                
                /* 암/복호화시 오류 */
                case 9102 :
                    errorMessage = "암복호화 모듈 미설치";
                    break;
                    
                case 9110 :
                case 9111 :
                case 9112 :
                case 9113 :
                case 9114 :
                    errorMessage = "암호화 오류";
                    break;
                case 9115    :
                case 9116 :
                case 9117    :
                case 9118 :
                case 9119 :
                case 9234 :
                    errorMessage = "복호화 오류";
                    break;                
                
                case 9120 :
                    errorMessage = "서명 오류";
                    break;
                case 9121 :
                    errorMessage = "서명 확인 오류";
                    break;
                
                case 9199 :
                    errorMessage = "INVOKE ERROR";
                    break;   
                
                /* 결제시 필드 누락 */
                case 9201 :
                    errorMessage = "필수항목 누락  - ADMIN(KEYPW)";
                    break;
                case 9202 :
                    errorMessage = "필수항목 누락  - MID";
                    break;
                case 9203 :
                    errorMessage = "필수항목 누락  - PGID";
                    break;
                case 9204 :
                    errorMessage = "필수항목 누락  - TID";
                    break;
                case 9206 :
                    errorMessage = "필수항목 누락  - URL";
                    break;
                case 9207 :
                    errorMessage = "필수항목 누락  - PRICE";
                    break;
                case 9208 :
                    errorMessage = "필수항목 누락  - PRICE1";
                    break;
                case 9209 :
                    errorMessage = "필수항목 누락  - PRICE2";
                    break;
                case 9210 :
                    errorMessage = "필수항목 누락  - CARDNUMBER";
                    break;
                // TX9211 has a message here but no constant in this class.
                case 9211 :
                    errorMessage = "필수항목 누락  - CARDEXPIRE";
                    break;
                case 9212 :
                    errorMessage = "필수항목 누락  - ENCRYPTED";
                    break;
                case 9213 :
                    errorMessage = "필수항목 누락  - CARDQUOTA";
                    break;
                case 9214 :
                    errorMessage = "필수항목 누락  - QUOTAINTEREST";
                    break;
                case 9215 :
                    errorMessage = "필수항목 누락  - AUTHENTIFICATION";
                    break;
                case 9216 :
                    errorMessage = "필수항목 누락  - AUTHFIELD1";
                    break;
                case 9217 :
                    errorMessage = "필수항목 누락  - AUTHFIELD2";
                    break;
                case 9218 :
                    errorMessage = "필수항목 누락  - BANKCODE";
                    break;
                case 9219 :
                    errorMessage = "필수항목 누락  - BANKACCOUNT";
                    break;
                case 9220 :
                    errorMessage = "필수항목 누락  - REGNUMBER";
                    break;
                case 9221 :
                    errorMessage = "필수항목 누락  - OCBCARDNUM";
                    break;
                case 9222 :
                    errorMessage = "필수항목 누락  - OCBPASSWD";
                    break;
                case 9223 :
                    errorMessage = "필수항목 누락  - PASSWD";
                    break;    
                case 9224 :
                    errorMessage = "필수항목 누락  - CURRENCY";
                    break;    
                case 9225 :
                    errorMessage = "필수항목 누락  - PAYMETHOD";
                    break;                    
                case 9226 :
                    errorMessage = "필수항목 누락  - GOODNAME";
                    break;
                case 9227 :
                    errorMessage = "필수항목 누락  - BUYERNAME";
                    break;
                case 9228 :
                    errorMessage = "필수항목 누락  - BUYERTEL";
                    break;
                case 9229 :
                    errorMessage = "필수항목 누락  - BUYEREMAIL";
                    break;    
                    
                case 9230 :
                    errorMessage = "필수항목 누락  - SESSIONKEY";
                    break;                        
                
                /* 복수상품 입력값 오류 필드 */
                case 9701 :
                    errorMessage = "항목 누락  또는 유효하지 못함 값설정- GOODSCNT";
                    break;    
                case 9702 :
                    errorMessage = "항목 누락 또는 유효하지 못함 값(1 이상의 값으로 설정) - GOODSPRICE";
                    break;                        
                case 9703 :
                    errorMessage = "항목 누락 또는 유효하지 못함 값(1 이상의 값으로 설정) - GOODSCNTS";
                    break;
                
                
                /* TID, NETCANCEL, RECV 관련 메시지 */
                case 9400 :
                    errorMessage = "TID 길이 오류";
                    break;
                case 9401 :
                    errorMessage = "TID 생성 오류-TID길이";
                    break;
                case 9402 :
                    errorMessage = "REACK MSG 확인 오류";
                    break;
                case 9403 :
                    errorMessage = "NETCANCEL 진행중에 소켓생성 실패";
                    break;
                case 9404 :
                    errorMessage = "NETCANCEL 진행중에 메시지 송신 실패";
                    break;
                case 9405 :
                    errorMessage = "NETCANCEL 진행중에 메시지 수신 실패";
                    break;
                case 9406 :
                    errorMessage = "로그 초기화 오류(Check Log-Directory)";
                    break;                
                 case 9407 :
                    errorMessage = "로그 초기화 오류(Can't Write)";
                    break;   
                
                
                /* SOCKET 관련 */
                case 9501 :
                case 9502 :
                    errorMessage = "소켓 연결 오류";
                    break;
                case 9503 :
                case 9504 :
                case 9512 :
                case 9513 :
                    errorMessage = "소켓 송신오류";
                    break;   
                case 9505 :
                case 9506 :
                case 9507 :
                case 9508 :
                case 9509 :
                case 9510 :
                case 9511 :
                case 9514 :
                    errorMessage = "소켓 수신 오류";
                    break;
                
                /* XML관련 */
                case 9601 :
                    errorMessage = "결제 정보 XML 생성 오류(비정형 필드값 또는 특수문자 포함)";
                    break;
                    
                case 9611 :
                    errorMessage = "결과 정보 파싱 오류(비정형 값 또는 특수문자 포함)";
                    break;

                 /* 기타, ack 오류*/
                case 9612 :
                    errorMessage = "PG공개키 업데이트 실패";
                    break;    
                // TX9613 has no case and falls through to the default message.
                case 9620 :
                    errorMessage = "ACK 송신 오류";
                    break;    
                case 9621 :
                    errorMessage = "ACK 수신 오류";
                    break;            
            }
            
        }catch(Exception e){
            
        }
        // The prefix is applied after the switch and after any caught exception, so the default
        // message also gets the PG name. It reads only this thread's state, which getMessage sets.
        if(isExcutePGIDC_NM.get()){
        	errorMessage = excutePGIDC_NM.get() + errorMessage;
        }
        return errorMessage;
    }
        
     /**
      * <p>
      * 에러 메시지 문자열에서 에러 코드를 리턴 합니다.
      * </p>
      * @param exceptionErrorMessage 예외처리 함수의 getMessage() 리턴값
      * @return errorCode 예외처리 함수에서 발생한 오류코드.
    */
       

     public static int getErrorCode(String exceptionErrorMessage)
     {
         // 9999 is the result when the tail is not a number. It matches no case in
         // getErrorMessage.
         int errorCode = 9999;
         String temp_errorCode;
         
         // Takes the last INIDefine.TX_ERR_CODE_LEN characters; with a length of 4, "TX9501"
         // yields "9501". This line is outside the try, so a null string or one shorter than that
         // length throws to the caller instead of returning 9999.
         temp_errorCode = exceptionErrorMessage.substring(exceptionErrorMessage.length()-INIDefine.TX_ERR_CODE_LEN,exceptionErrorMessage.length());
         
         try
         {
             // Integer.parseInt rejects letters or an empty string, which leads to the 9999 below.
             errorCode = Integer.parseInt(temp_errorCode);
         }
         catch(Exception e)
         {
             // NumberFormatException
             errorCode = 9999;
         }
         return errorCode;
     }
     
     /**
      * <p>
         * 기능설명 : error정보를 http GET방식으로 전달
      * </p>
      * @throws Exception
    */
     public static void sendGTHR(INIdata pData, String pErrCode, String pErrMsg) throws Exception {
         int readByte = 0;
         
        
         try{
           
             // Query parameters are appended in a fixed order after ctype=TX. Apart from err_msg,
             // every value is appended without URL encoding.
             StringBuffer url_gthr = new StringBuffer("http://collector.example/cgi-bin/g.cgi?");
             url_gthr.append("ctype=TX");
             
             // Chooses the reported payment method. A non-blank paymethod wins; otherwise type
             // "escrow" reports escrowtype, and any other type reports type itself. For example,
             // with paymethod blank and type "escrow", the escrowtype value is sent.
             if( (pData.getResult("paymethod") != null) && (pData.getResult("paymethod").trim().length() > 0) ) {
                 url_gthr.append("&paymethod=").append(pData.getResult("paymethod"));
             }
             else {
                 if( "escrow".equals(pData.getResult("type")) ) {
                     url_gthr.append("&paymethod=").append(pData.getResult("escrowtype"));
                 }
                 else{
                     url_gthr.append("&paymethod=").append(pData.getResult("type"));
                 }
             }
             
             // A missing field is appended as the text "null", which the cleanup below removes, so
             // a null mid becomes "&mid=".
             url_gthr.append("&mid=").append(pData.getResult("mid"));
             url_gthr.append("&err_code=").append(pErrCode);
             // Encoded as EUC-KR, so the Korean message travels as percent escapes. Spaces become
             // '+', which the underscore replacement below leaves alone.
             url_gthr.append("&err_msg=").append(URLEncoder.encode(pErrMsg,"EUC-KR"));
             url_gthr.append("&tx_version=").append(pData.getResult("tx_version"));
             url_gthr.append("&user_ip=").append(pData.getResult("uip"));
             url_gthr.append("&tid=").append(pData.getResult("tid"));
             url_gthr.append("&type=").append(pData.getResult("type"));
             
             // Every space becomes an underscore, and every "null" substring is removed wherever
             // it appears, including inside real field values, not just where a missing value was
             // appended.
             URL address = new URL(url_gthr.toString().replaceAll(" ","_").replaceAll("null",""));
             HttpURLConnection conn = (HttpURLConnection)address.openConnection();
             
             // The configured timeouts are in seconds and are converted to the milliseconds
             // HttpURLConnection expects.
             conn.setConnectTimeout(INIDefine.SOCKET_TIMEOUT_CONNECT * 1000);
             conn.setReadTimeout(INIDefine.SOCKET_TIMEOUT_DURATION * 1000);
             conn.setRequestMethod("GET");
             conn.setDoOutput(false);
             // Getting the input stream sends the GET request; a connection failure or error
             // status throws here and reaches the outer catch.
             InputStream in = conn.getInputStream();
             StringBuffer s = new StringBuffer();
             
            try{
                 // Reads the response body to the end one byte at a time. Any read error just
                 // stops reading, and the content is not returned.
                 while((readByte = in.read())!=-1){
                     s.append((char)readByte);
                 }
             }catch(Exception e){
                 ;
             }finally{
                 // Close and disconnect failures are ignored, so cleanup never throws.
                 if(in!=null) try{in.close();}catch(Exception e){ ; }
                 if(conn!=null){ conn.disconnect(); conn = null; };
             }
         }catch(Exception e){
             // All failures, from building the URL to the request itself, are swallowed here, so
             // in practice the call never throws despite its throws clause, and getMessage carries
             // on to store the code.
             ;
         }
     }    

}
