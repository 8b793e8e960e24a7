/*
 * Maps transaction error codes of the form "TX" plus digits to Korean messages, and turns a
 * failure into the "[code|message]" string returned to the caller. getMessage is the entry point.
 * It logs the code and the PG result message, builds the bracketed text through getErrorMessage,
 * reports the failure to a remote collector through sendGTHR, and stores the chosen code in the
 * transaction data. getErrorMessage relies on getErrorCode to turn the tail of a code string into
 * the integer its switch keys on. The constants below are the codes other classes pass in; they
 * are public static but not final, so any class can reassign them.
 */
package com.lorreno.inipay.ars.util;

import com.lorreno.inipay.ars.util.etc.INIDefine;
import com.lorreno.inipay.ars.util.etc.INIdata;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 에러메시지 및 코드 관련 클래스
 */
public class ErrorUtil {
	/**
	 * Codes built as a prefix followed by a reason; getErrorCode can only return a number for such
	 * strings when their trailing characters are digits.
	 */
	public static String TX_FAIL_DECRYPT	  = "TX_FAIL_DECRYPT_";
	public static String ERR_NETCANCEL_MSG	  = "TX_NETCANCEL";

	/**
	 * Each "TX" code is looked up by its numeric tail, so getErrorMessage decides the text and
	 * getMessage's "TX" prefix test decides whether the code is used at all.
	 */
	public static String UNKNOWN_TYPE 																			= "TX9000";
	public static String NULL_FIELD_INIPAYHOME																= "TX9001";
	public static String NULL_FIELD_TYPE																			= "TX9002";
	public static String NULL_FIELD_NOINTEREST  															= "TX9003";
	public static String NULL_FIELD_QUOTABASE																	= "TX9004";
	public static String FAIL_DNS_LOOKUP																			= "TX9005";
	public static String FAIL_INSERT_MERCHANTDB																= "TX9006";
	
	/**
	 * Several private key codes share one message; 9301 and 9302 fall outside the 91xx run but are
	 * grouped with the others in getErrorMessage.
	 */
	public static String FAIL_LOAD_PRIVATE_KEY_1															= "TX9104";
	public static String FAIL_LOAD_PRIVATE_KEY_2															= "TX9105";
	public static String FAIL_LOAD_PRIVATE_KEY_3															= "TX9106";
	public static String FAIL_LOAD_PRIVATE_KEY_4															= "TX9107";
	public static String FAIL_LOAD_PRIVATE_KEY_5															= "TX9108";
	public static String FAIL_LOAD_PRIVATE_KEY_6															= "TX9109";
	public static String FAIL_LOAD_PRIVATE_KEY_7															= "TX9301";
	public static String FAIL_LOAD_PRIVATE_KEY_8															= "TX9302";
	public static String FAIL_LOAD_PG_PUBLIC_KEY_1															= "TX9231";
	public static String FAIL_LOAD_PG_PUBLIC_KEY_2															= "TX9232";
	public static String FAIL_LOAD_PG_PUBLIC_KEY_3															= "TX9233";
	
	public static String FAIL_EN_OR_DECRYPT_1																= "TX9101";
	public static String FAIL_EN_OR_DECRYPT_2																= "TX9102";
	public static String FAIL_EN_OR_DECRYPT_3																= "TX9103";

	public static String FAIL_ENCRYPT_1																		= "TX9110";
	public static String FAIL_ENCRYPT_2																		= "TX9111";
	public static String FAIL_ENCRYPT_3																		= "TX9112";
	public static String FAIL_ENCRYPT_4																		= "TX9113";
	public static String FAIL_ENCRYPT_5																		= "TX9114";
	public static String FAIL_DECRYPT_1																		= "TX9115";
	public static String FAIL_DECRYPT_2																		= "TX9116";
	public static String FAIL_DECRYPT_3																		= "TX9117";
	public static String FAIL_DECRYPT_4																		= "TX9118";
	public static String FAIL_DECRYPT_5																		= "TX9119";
	public static String FAIL_DECRYPT_6																		= "TX9234";
	
	public static String FAIL_SIGN																				= "TX9120";
	public static String FAIL_CHK_SIGN																		= "TX9121";
	
	public static String FAIL_EXCUTE_EXEC  																	= "TX9199";
	
	/**
	 * These codes are used when a required request field is missing; 9211 has a message in
	 * getErrorMessage but no constant here.
	 */
	public static String NULL_FIELD_ADMIN  																	= "TX9201";
	public static String NULL_FIELD_MID																		  = "TX9202";
	public static String NULL_FIELD_PGID  														  				= "TX9203";
	public static String NULL_FIELD_TID																	 		= "TX9204";
	public static String NULL_FIELD_UIP																		  	= "TX9205";
	public static String NULL_FIELD_URL																	 		= "TX9206";
	public static String NULL_FIELD_PRICE																			= "TX9207";
	public static String NULL_FIELD_PRICE1																	 	= "TX9208";
	public static String NULL_FIELD_PRICE2																	 	= "TX9209";
	public static String NULL_FIELD_CARDNUM																  	= "TX9210";
	public static String NULL_FIELD_ENCRYPTED																	= "TX9212";
	public static String NULL_FIELD_CARDQUOTA															 		= "TX9213";
	public static String NULL_FIELD_QUOTAINTEREST															 	= "TX9214";
	public static String NULL_FIELD_AUTHENTIFICATION												 		  = "TX9215";
	public static String NULL_FIELD_AUTHFIELD1		 														  = "TX9216";
	public static String NULL_FIELD_AUTHFIELD2																 	= "TX9217";
	public static String NULL_FIELD_BANKCODE							 													= "TX9218";
	public static String NULL_FIELD_BANKACCOUNT																	= "TX9219";
	public static String NULL_FIELD_REGNUM																			= "TX9220";
	public static String NULL_FIELD_OCBCARDNUM																  = "TX9221";
	public static String NULL_FIELD_OCBPASSWD																		= "TX9222";
	public static String NULL_FIELD_PASSWD																			= "TX9223";
	public static String NULL_FIELD_CURRENCY																		= "TX9224";
	public static String NULL_FIELD_PAYMETHOD																		= "TX9225";
	public static String NULL_FIELD_GOODNAME																		= "TX9226";
	public static String NULL_FIELD_BUYERNAME																		= "TX9227";
	public static String NULL_FIELD_BUYERTEL																		= "TX9228";
	public static String NULL_FIELD_BUYERMAIL																		= "TX9229";
	public static String NULL_FIELD_SESSIONKEY																	= "TX9230";
	
	public static String FAIL_FIELD_GOODSCNT																		= "TX9701";
	public static String FAIL_FIELD_GOODSPRICE																	= "TX9702";
	public static String FAIL_FIELD_GOODSCNTS																		= "TX9703";
	
	public static String FAIL_FIELD_TID_LEN																			= "TX9400";
	public static String FAIL_CREATE_TID	  		  																= "TX9401";
	public static String FAIL_REACK_MSG	  					 														  = "TX9402";
  
	public static String FAIL_CREATE_SOCKET_NETCANCEL													  		= "TX9403";
	public static String FAIL_SEND_NETCANCEL																		= "TX9404";
	public static String FAIL_RECV_NETCANCEL																		= "TX9405";
	
	public static String FAIL_INIT_LOG_1																			  = "TX9406";
	public static String FAIL_INIT_LOG_2																			  = "TX9407";
	
	public static String FAIL_CONN_SOCKET_1																			= "TX9501";
	public static String FAIL_CONN_SOCKET_2																			= "TX9502";
	public static String FAIL_SEND_SOCKET_1																			= "TX9503";
	public static String FAIL_SEND_SOCKET_2																			= "TX9504";
	public static String FAIL_RECV_SOCKET_1																			= "TX9505";
	public static String FAIL_RECV_SOCKET_2	 																		= "TX9506";
	public static String FAIL_RECV_SOCKET_3																			= "TX9507";
	public static String FAIL_RECV_SOCKET_4																			= "TX9508";
	public static String FAIL_RECV_SOCKET_5																			= "TX9509";
	public static String FAIL_RECV_SOCKET_6																			= "TX9510";
	public static String FAIL_RECV_SOCKET_7																			= "TX9511";
	public static String FAIL_SEND_SOCKET_41				                              = "TX9512";
    public static String FAIL_SEND_SOCKET_42                                              = "TX9513";
    public static String FAIL_RECV_SOCKET_41                                              = "TX9514";
	
	public static String FAIL_CREATE_XML_1																	  	= "TX9601";
	
	public static String FAIL_PARSE_RCVDATA_1			 															= "TX9611";
	public static String FAIL_RPLC_PGPUBKEY	 																			= "TX9612";
	public static String FAIL_CONN_KEYDIRECTORY																	= "TX9613";
	
	public static String FAIL_SEND_ACK																			= "TX9620";
	public static String FAIL_RECV_ACK																			= "TX9621";

	/**
	 * This code has no case in getErrorMessage, so getMessage returns "[TX0001|기타 오류]" for it.
	 */
	public static String NULL_FIELD_OID  													  							= "TX0001";
	/**
	 * This is the fallback code that getMessage returns, and stores in pData, whenever the given
	 * code does not start with TX_ERR_PREFIX.
	 */
	public static String UNKNOWN_ERR	  																					= "TX9999";

	/**
	 * This is the default message used both by getErrorMessage and by getMessage's initial result.
	 */
	public static String UNKNOWN_ERR_MSG																				= "기타 오류";
  
	/**
	 * getMessage compares the passed code against this prefix to decide whether to replace the
	 * default result.
	 */
	static final String TX_ERR_PREFIX = "TX";
	

	/**
	 * 에러(오류) 메시지 생성 함수
	 * 
	 * @param pErrCode
	 *            에러코드
	 * @param pData
	 *            메시지 정보성 데이터
	 * @param log
	 *            로그파일을 위한 로그객체
	 * @param pid
	 *            로그 출력 시 앞에 붙는 식별자
	 * @return "[에러코드|에러메시지]" 형식의 문자열
	 */
  public static String getMessage( String pErrCode, INIdata pData, Logger log, String pid ) {
    // Logging is optional, so each log call is guarded by this flag and a null logger is allowed.
    boolean flag_log = (log!=null)?true:false;

    String result = new StringBuffer().append("[").append(UNKNOWN_ERR).append("|").append(UNKNOWN_ERR_MSG).append("]").toString();
  	// This default is what gets written under NM_RESULTERRCODE unless a valid TX code replaces it.
  	String tmp_ResultErrorCode = UNKNOWN_ERR;
  
    try {
      // pData must not be null; an exception here skips logging, reporting and the put, and the
      // method returns the default result.
      String pgResultMsg = pData.getResult("ResultMsg");

  		// The raw PG message is logged before it is normalized, so a missing value shows as "null"
  		// in the log.
  		if (flag_log) {
  			log.info(new StringBuffer().append(pid).append(" ERROR_MSG : ").append(pErrCode).toString());
  			log.info(new StringBuffer().append(pid).append(" ResultMsg : ").append(pgResultMsg).toString());
  		}
  
      // A null, blank, or literal "null" (in any case, after trimming) result message is turned
      // into an empty string.
      if (pgResultMsg == null || pgResultMsg.trim().length() == 0 || "null".equals(pgResultMsg.trim().toLowerCase())) {
        pgResultMsg = "";
  		}
  
      // Only a non-empty code starting with "TX" is used. For example, "TX9202" gives
      // "[TX9202|필수항목 누락  - MID]", while "E100" or null keeps the TX9999 default.
      if( pErrCode != null && pErrCode.length() > 0 && pErrCode.startsWith(TX_ERR_PREFIX)) {
        result = new StringBuffer().append("[").append(pErrCode).append("|").append(getErrorMessage(pErrCode)).append("]").toString();
  			tmp_ResultErrorCode = pErrCode;
  		}
  
      // This call runs for every code, TX or not, and receives the raw pErrCode. sendGTHR catches
      // its own exceptions, so the put that follows still runs even when the report fails.
      sendGTHR(pData, pErrCode, getErrorMessage(pErrCode));
  		// Callers can read the final code back from pData. It is either the TX code passed in or
  		// TX9999.
  		pData.put(INIDefine.NM_RESULTERRCODE, tmp_ResultErrorCode);
    } catch ( Exception ex ) { ex.getStackTrace(); }
  
  	// The final bracketed string is logged at error level on every call, including when the
  	// default result is returned.
  	if (flag_log) log.error(new StringBuffer().append(pid).append(" ResultMsg : ").append(result).toString());
    return result;
  }
  
  /**
   * 거래시 에러메시지 생성 함수
   * 
   * @param errorCode
   * @return 에러코드에 해당하는 메시지, 없으면 UNKNOWN_ERR_MSG
   */
  public static String getErrorMessage( String errorCode ) {
  	// This default survives for any code without a case, and for inputs that make getErrorCode
  	// throw.
  	String errorMessage = UNKNOWN_ERR_MSG;
  
    try {
  		// getErrorCode throws for a null input or one shorter than TX_ERR_CODE_LEN; the
  		// surrounding catch turns that into UNKNOWN_ERR_MSG instead of an exception.
  		switch( getErrorCode( errorCode ) ) {
      
  			case 9000: errorMessage = "유효하지 않은 결제 타입"; break;
      
  			case 9104:
  			case 9105:
  			case 9106:
  			case 9107:
  			case 9108:
  			case 9109:
  			case 9301:
  			// The eight private key load codes all share this one message, so the text alone
  			// cannot tell them apart.
  			case 9302: errorMessage = "상점 개인키 로드오류"; break;
      
  			case 9110:
  			case 9111:
  			case 9112:
  			case 9113:
  			case 9114: errorMessage = "암호화 오류"; break;
      
  			case 9115:
  			case 9116:
  			case 9117:
  			case 9118:
  			case 9119: 
  			// 9234 (FAIL_DECRYPT_6) lies outside the 9115 to 9119 run but maps to the same
  			// decryption message.
  			case 9234: errorMessage = "복호화 오류"; break;
      
  			case 9120: errorMessage = "서명 오류"; break;
      
  			case 9121: errorMessage = "서명 확인 오류"; break;
      
  			case 9199 : errorMessage = "INVOKE ERROR"; break;
      
  			case 9201: errorMessage = "필수항목 누락  - ADMIN(KEYPW)"; break;
  			case 9202: errorMessage = "필수항목 누락  - MID"; break;
  			case 9203: errorMessage = "필수항목 누락  - PGID"; break;
  			case 9204: errorMessage = "필수항목 누락  - TID"; break;
  			case 9205: errorMessage = "필수항목 누락  - UIP"; break;
  			case 9206: errorMessage = "필수항목 누락  - URL"; break;
  			case 9207: errorMessage = "필수항목 누락  - PRICE"; break;
  			case 9208: errorMessage = "필수항목 누락  - PRICE1"; break;
  			case 9209: errorMessage = "필수항목 누락  - PRICE2"; break;
  			case 9210: errorMessage = "필수항목 누락  - CARDNUMBER"; break;
  			case 9211: errorMessage = "필수항목 누락  - CARDEXPIRE"; break;
  			case 9212: errorMessage = "필수항목 누락  - ENCRYPTED"; break;
  			case 9213: errorMessage = "필수항목 누락  - CARDQUOTA"; break;
  			case 9214: errorMessage = "필수항목 누락  - QUOTAINTEREST"; break;
  			case 9215: errorMessage = "필수항목 누락  - AUTHENTIFICATION"; break;
  			case 9216: errorMessage = "필수항목 누락  - AUTHFIELD1"; break;
  			case 9217: errorMessage = "필수항목 누락  - AUTHFIELD2"; break;
  			case 9218: errorMessage = "필수항목 누락  - BANKCODE"; break;
  			case 9219: errorMessage = "필수항목 누락  - BANKACCOUNT"; break;
  			case 9220: errorMessage = "필수항목 누락  - REGNUMBER"; break;
  			case 9221: errorMessage = "필수항목 누락  - OCBCARDNUM"; break;
  			case 9222: errorMessage = "필수항목 누락  - OCBPASSWD"; break;
  			case 9223: errorMessage = "필수항목 누락  - PASSWD"; break;
  			case 9224: errorMessage = "필수항목 누락  - CURRENCY"; break;
  			case 9225: errorMessage = "필수항목 누락  - PAYMETHOD"; break;
  			case 9226: errorMessage = "필수항목 누락  - GOODNAME"; break;
  			case 9227: errorMessage = "필수항목 누락  - BUYERNAME"; break;
  			case 9228: errorMessage = "필수항목 누락  - BUYERTEL"; break;
  			case 9229: errorMessage = "필수항목 누락  - BUYEREMAIL"; break;
  			case 9230: errorMessage = "필수항목 누락  - SESSIONKEY"; break;
  			case 9231: errorMessage = "PG 공개키 로드 오류(pgcert.pem)"; break;
  			case 9232: 
  			case 9233: errorMessage = "PG 공개키 로드 오류-암/복호화 관련"; break;
  			// 9001 (NULL_FIELD_INIPAYHOME) and 9235 share the INIPAYHOME message.
  			case 9001:
  			case 9235: errorMessage = "필수항목 누락  - INIPAYHOME"; break;
      
  			case 9400: errorMessage = "TID 길이 오류"; break;
  			case 9401: errorMessage = "TID 생성 오류-TID길이"; break;
  			case 9402: errorMessage = "REACK MSG 확인 오류"; break;
  			
  			case 9403: errorMessage = "NETCANCEL 진행중에 소켓생성 실패"; break;
  			case 9404: errorMessage = "NETCANCEL 진행중에 메시지 송신 실패"; break;
  			case 9405: errorMessage = "NETCANCEL 진행중에 메시지 수신 실패"; break;

  			case 9406: 
  			case 9407: errorMessage = "로그 초기화 오류"; break;
      
  			case 9501:
  			case 9502: errorMessage = "소켓 연결 오류"; break;
  			case 9503:
  			case 9504:
			// 9512 and 9513 (FAIL_SEND_SOCKET_41 and 42) are grouped with the older send codes.
			case 9512:
			case 9513: errorMessage = "소켓 송신오류"; break;
  			case 9505:
  			case 9506:
  			case 9507:
  			case 9508:
  			case 9509:
  			case 9510:
  			case 9511:
            // 9514 (FAIL_RECV_SOCKET_41) is grouped with the receive failures 9505 to 9511.
            case 9514: errorMessage = "소켓 수신 오류"; break;
  			case 9601: errorMessage = "결제 정보 XML 생성 오류(비정형 필드값 또는 특수문자 포함)"; break;
  			case 9611: errorMessage = "결과 정보 파싱 오류(비정형 값 또는 특수문자 포함)"; break;
  			case 9612: errorMessage = "PG공개키 업데이트 실패"; break;
  			case 9620: errorMessage = "ACK 송신 오류"; break;
  			case 9621: errorMessage = "ACK 수신 오류"; break;
  			case 9701: errorMessage = "항목 누락  또는 유효하지 못함 값설정- GOODSCNT"; break;
  			case 9702: errorMessage = "항목 누락 또는 유효하지 못함 값(1 이상의 값으로 설정) - GOODSPRICE"; break;
  			case 9703: errorMessage = "항목 누락 또는 유효하지 못함 값(1 이상의 값으로 설정) - GOODSCNTS"; break;
  			// Codes without a case, e.g. 9002 to 9006, 9101 to 9103 and 9613, keep
  			// UNKNOWN_ERR_MSG.
  			default: ;
  		}
  	} catch( Exception e ) {}
  
  	return errorMessage;
  }
  
  /**
   * 에러코드 추출 함수 (문자열 끝의 숫자 코드를 정수로 변환)
   * 
   * @param exceptionErrorMessage
   * @return 숫자 에러코드, 변환 실패 시 9999
   */
  public static int getErrorCode( String exceptionErrorMessage ) {
  	// This value is returned when the tail is not a valid integer. For example, "TX_NETCANCEL"
  	// ends in letters and yields 9999.
  	int errorCode = 9999;
  	// This takes the last TX_ERR_CODE_LEN characters of the string. It is outside the try, so a
  	// null or too-short input throws to the caller instead of returning 9999.
  	String temp_errorCode = exceptionErrorMessage.substring(exceptionErrorMessage.length() - INIDefine.TX_ERR_CODE_LEN, exceptionErrorMessage.length());
  
  	try {
  		// Integer.parseInt rejects any non-digit character other than a leading sign, and the
  		// catch leaves errorCode at 9999 in that case.
  		errorCode = Integer.parseInt(temp_errorCode);
  	} catch( Exception e ) { }
  
  	return errorCode;
  }
  
  /**
   * 오류 정보를 수집 서버로 GET 요청으로 전송한다. 실패는 무시한다.
   */
  public static void sendGTHR( Hashtable pData, String pErrCode, String pErrMsg ) throws Exception {
  	// The whole report sits in one try, so a null pData, a null pErrMsg (from URLEncoder.encode),
  	// or any network error ends the method silently.
  	try {
  		HttpURLConnection conn 		 = null;
		InputStream in  = null;
        // The query carries the payment method, merchant id, code, message, version and user IP,
        // all read from the Hashtable by key.
        StringBuffer url_gthr	 = new StringBuffer("http://gthr.collector.example/cgi-bin/g.cgi?");
        // Only the message is percent-encoded, as EUC-KR. The other values are appended raw, and a
        // missing key appends the text "null".
        url_gthr.append("ctype=TX").append("&paymethod=").append(pData.get("paymethod"))
                                   .append("&mid=").append(pData.get("mid"))
                                   .append("&err_code=").append(pErrCode)
                                   .append("&err_msg=").append(URLEncoder.encode(pErrMsg, "EUC-KR"))
                                   .append("&tx_version=").append(pData.get("tx_version"))
                                   .append("&user_ip=").append(pData.get("uip"));
       	// Spaces become underscores and every "null" substring is removed. This blanks missing
       	// fields but also strips "null" from inside any other value.
       	URL address = new URL(url_gthr.toString().replaceAll(" ", "_").replaceAll("null", ""));
       	conn = (HttpURLConnection) address.openConnection();
       	// SOCKET_TIMEOUT_DURATION is multiplied by 1000 because HttpURLConnection timeouts are in
       	// milliseconds, and the same limit applies to both connecting and reading.
       	conn.setConnectTimeout(INIDefine.SOCKET_TIMEOUT_DURATION * 1000);
       	conn.setReadTimeout(INIDefine.SOCKET_TIMEOUT_DURATION * 1000);
       	conn.setRequestMethod("GET");
       	// getInputStream below sends the GET request. An HTTP error status makes it throw, and the
       	// outer catch ignores that.
       	conn.setDoOutput(false);
  
  		in = conn.getInputStream();
  
       	// The response body is read one byte at a time until end of stream, with each byte taken
       	// as a char.
       	StringBuffer s = new StringBuffer();
       	int c = 0;
       	try {
        	while((c = in.read()) != -1) s.append((char)c);
       	} catch( Exception e ) {
  
       	} finally {
       		// Closing the stream and disconnecting happen whether or not the read fails, and a
       		// failure to close is ignored.
       		if(in!=null) try {in.close();} catch(Exception i){}
       		if (conn!=null){conn.disconnect();conn=null;}
      	}
  	} catch( Exception e ) { }
  } 
}
