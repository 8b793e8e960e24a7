/*
 * Runs one mobile payment approval round trip. The caller fills a shared field store through
 * SetField, calls startAction, and reads the outcome back through GetResult. startAction checks
 * the home and log settings, validates the required P_ fields and builds a new transaction id. It
 * then posts the merchant id, the incoming transaction id and the new id as a form to P_REQ_URL,
 * and merges the name=value pairs of the reply into the same store. Apart from a connect timeout,
 * a failed send, a failed receipt or a reply without P_STATUS makes netCancel send a separate
 * cancel request for the new id; exceptions are not passed to the caller but end up as P_STATUS
 * and P_RMESG1 in the returned data.
 */
package com.lorreno.inipay.mobile;

import com.lorreno.inipay.actions.INIAction;
import com.lorreno.inipay.actions.INInetcancelAction;
import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.LogUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;
import com.lorreno.util.etc.INIpayMobileException;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class INIpayMobile
{
	/**
	 * Holds the action object built by the latest netCancel call; no other method sets it.
	 */
	private INIAction 	ini;
	/**
	 * One store serves as both input and output: callers' fields, the generated tid, the parsed
	 * reply fields and the result code and message all live here, and every method reads or writes
	 * it.
	 */
	private INIdata	  	datas = new INIdata();

	/**
	 * Last message sent to and received from the gateway by netCancel, kept in fields rather than
	 * locals.
	 */
	private String		MsgToPG;
	private String		MsgFromPG;
	private Logger		log;

	/**
	 * Process id from CommonUtil, prefixed to every log line of one run so the lines of that run
	 * can be grouped.
	 */
	private String		pid;
	/**
	 * Millisecond clock readings taken at the start and end of startAction and passed to
	 * CommonUtil.getLapTime for the closing summary line.
	 */
	private long		startTime;
	private long		endTime;
	
	/**
	 * Reads any field from the shared store, including the reply fields that parseResultMsg merges
	 * in during startAction.
	 */
	public String GetResult(String pname)
	{
		return datas.getResult(pname);		
	}

	/**
	 * Sets an input field; startAction reads type, P_MID, P_TID, P_REQ_URL, P_TYPE, P_CHARSET,
	 * inipayhome and log settings from here.
	 */
	public void SetField(String pname,String pvalue)
	{
		datas.setField(pname,pvalue);
	}
	
	/**
	 * Stores a non-string value under the name through setObj, unlike the String overload, which
	 * goes through setField.
	 */
	public void SetField(String pname,Object pobj)
	{
		datas.setObj(pname,pobj);
	}
	
	
/*********************************************************************************
 *                                   INIpayMobile Action
 *********************************************************************************
 * DESC   : 결과 값을 return 한다.
 * INPUT  : Data Map
 *
 * RETURN : 1) 성공시 : P_STATUS, P_RMESG1 포함 INIdata return
 *          2) 실패시 : P_STATUS, P_RMESG1 포함 INIdata return 
 *                      P_STATUS:      (MTX1000-N:파라미터 오류)
 *                      P_RMESG1:      실패사유
 ********************************************************************************/		
	public INIdata startAction()
	{

		try 
		{		
			//checkINIT Action
			this.startTime 	= System.currentTimeMillis() ;	
			// Runs before the logger exists, so a failure here reaches the generic catch with log
			// still null, which is why those log calls are null-checked.
			this.checkINIT();

			//Make pid Action
			this.pid		= CommonUtil.getPID();
			// Copies P_MID under the lower-case key "mid", which netCancel reads later when it
			// builds the cancel data.
			this.datas.put("mid",datas.getResult("P_MID"));

			this.log 		= LogUtil.getLogger(this.datas);
			this.log.info(this.pid+"START INIpayMobile "+this.datas.getResult("type")+"("+INIpayMobileDefine.TX_VERSION+")------------");
			
			// Only type "mobilepay" is handled; any other type returns at once with FAIL_PAY and
			// no request is sent.
			if (!datas.getResult("type").equals("mobilepay"))  
			{
				this.datas.setField(INIpayMobileDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
				this.datas.setField(INIpayMobileDefine.NM_RESULTMSG,  ErrorUtil.getMessage(ErrorUtil.UNKNOWN_TYPE,this.datas,this.log,this.pid));		
				return this.datas; 		
			} else {
	   
				//parameterCheck Action
				this.parameterCheck();

				//setTid
				this.datas.setField("tid", this.makeTid(this.datas.getResult("P_TYPE"), this.datas.getResult("P_MID")));			
			    
				//MobileTransaction Action	
				Hashtable params	= new Hashtable();
				// The form carries three fields: the merchant id, the transaction id from the
				// caller, and the newly made id as P_NEXT_TID.
				params.put("P_MID"		, this.datas.getResult("P_MID"));
				params.put("P_TID"		, this.datas.getResult("P_TID"));
				params.put("P_NEXT_TID"	, this.datas.getResult("tid"));

				// sendMobileTX does not throw; on failure it returns a P_STATUS=01 reply string,
				// so parseResultMsg always gets something to parse.
				String resultMsg=this.sendMobileTX(params,this.datas.getResult("P_REQ_URL"));
				this.parseResultMsg(resultMsg);
			}
		} catch(INIpayMobileException me) {

			// Reached only from parameterCheck, which runs after the logger is set; ErrorUtil
			// turns the code carried in the message into the result text.
			this.log.error(me.getMessage(),me);
			this.datas.setField(INIpayMobileDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
			this.datas.setField(INIpayMobileDefine.NM_RESULTMSG,  ErrorUtil.getMessage(me.getMessage(),this.datas,this.log,this.pid));		

		} catch(Exception e){
			
			// Covers failures from checkINIT, getPID, makeTid and the rest; the exception message
			// is handed to ErrorUtil to build the result text.
			if (this.log != null) this.log.error(e.getMessage(),e);
			this.datas.setField(INIpayMobileDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
			this.datas.setField(INIpayMobileDefine.NM_RESULTMSG,  ErrorUtil.getMessage(e.getMessage(),this.datas,this.log,this.pid));		
		}

		if (this.log != null) log.info(this.pid+"TRANSACTION COMPLETE "); 
		endTime =  System.currentTimeMillis();
	
		StringBuffer tMsg = new StringBuffer();
		tMsg.append("END "+this.datas.getResult("type"));
		// The TID part is left out of the summary when no tid was stored, for example when
		// checkINIT or parameterCheck failed first.
		if(!"".equals(this.datas.getResult("tid"))){ 
			tMsg.append(", [ TID:"+this.datas.getResult("tid")+" ]");
		}
		tMsg.append(", "+this.datas.getResult(INIpayMobileDefine.NM_RESULTCODE)+"|");
		tMsg.append(this.datas.getResult(INIpayMobileDefine.NM_RESULTMSG)+", ");
		tMsg.append(CommonUtil.getLapTime(startTime, endTime));	
		
		if (this.log != null) this.log.info(this.pid+tMsg.toString());	
		if (this.log != null) this.log.info("--------------------------------------------------------------------------------");

		// The same store is returned on success and on failure; callers tell them apart by
		// P_STATUS.
		return this.datas;
	}

 			
/***************************************************************************************** ****
 *                                    Parameter Check Action
 ***************************************************************************************** ****
 * DESC   : 필수항목 체크                   
 * INPUT  : 1. P_MID
 *          2. P_TID
 *          3. P_REQ_URL
 *          4. P_TYPE
 * THROWS : INIpayMobileException (MTX1001 ~ MTX1004)
 **************************************************************************************** **/			
	 private void parameterCheck() throws Exception
	{			
		 try {
			 // With P_CHARSET UTF8 the request URL is percent-decoded in place before the checks;
			 // a decode failure is swallowed and the URL is kept as given.
			 if(this.datas.getResult("P_CHARSET").equalsIgnoreCase("UTF8")){
				 this.datas.put("P_REQ_URL", URLDecoder.decode(this.datas.getResult("P_REQ_URL"),"utf-8"));
			 }
		  }catch(Exception e){}
		
	    this.log.debug(this.pid+"-P_MID       : ["+ this.datas.getResult("P_MID")     +"]");
		this.log.debug(this.pid+"-P_TID       : ["+ this.datas.getResult("P_TID")   +"]");
		this.log.debug(this.pid+"-P_TYPE\t    : ["+ this.datas.getResult("P_TYPE")+"]");
		this.log.debug(this.pid+"-P_REQ_URL   : ["+ this.datas.getResult("P_REQ_URL")  +"]");
	    this.log.debug(this.pid+"-P_CHARSET   : ["+ this.datas.getResult("P_CHARSET")  +"]");
		
		// Checks run in the order MID, TID, URL, TYPE, so only the first missing field is
		// reported.
		if(CommonUtil.checkNull(this.datas.getResult("P_MID"))){
			this.log.error(this.pid+"P_MID is NULL");
			throw new INIpayMobileException(INIpayMobileDefine.NULL_FIELD_MID); 
		} else {
			// Compares the byte length of the trimmed MID, in the platform default charset, to
			// HEAD_MID_LEN; a wrong length is reported with the same code as a missing MID.
			if(this.datas.getResult("P_MID").trim().getBytes().length!=INIDefine.HEAD_MID_LEN){
				this.log.error(this.pid+"ERROR Length is P_MID");
				throw new INIpayMobileException(INIpayMobileDefine.NULL_FIELD_MID); 
			}
		}
			 
		if(CommonUtil.checkNull(this.datas.getResult("P_TID"))){
			this.log.error(this.pid+"P_TID is NULL");
			throw new INIpayMobileException(INIpayMobileDefine.NULL_FIELD_XID); 
	    }
		    
		if(CommonUtil.checkNull(this.datas.getResult("P_REQ_URL"))){
			this.log.error(this.pid+"P_REQ_URL is NULL");
			throw new INIpayMobileException(INIpayMobileDefine.NULL_FIELD_ACTIONURL); 
		}

		
		if(CommonUtil.checkNull(this.datas.getResult("P_TYPE"))) {
			this.log.error(this.pid+"P_TYPE is NULL");
			throw new INIpayMobileException(INIpayMobileDefine.NULL_FIELD_PAYMETHOD); 
	    }
			
	}
	 
/******************************************************************************** *****************
 *                                   Create RFU Tid 
 ********************************************************************************* ***************
 * DESC   : Tid 를 생성한다.                  
 * INPUT  : 1. P_TYPE (결제수단)
 *          2. MID
 * OUTPUT : RFU TID
 *********************************************************************************** *************/
	private String makeTid(String paymethod, String mid) throws Exception
	{
		// Built from "INIMX_", a payment method prefix from getPGID, the MID, a 17-digit timestamp
		// and three digits taken after the "0." of Math.random. With a 4-character prefix the
		// length is 30 plus the MID length.
		DateFormat df 	=  new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String	tid 	= "INIMX_"+this.getPGID(paymethod)+mid+df.format(new Date())+String.valueOf(Math.random()).substring(2,5);
		
		// The length check keeps the fixed-width layout: a 3-letter P_TYPE, for example, gives a
		// 3-character prefix, one short, and the method throws FAIL_CREATE_TID.
		if(tid.length() != INIDefine.HEAD_TID_LEN) {
			this.log.error(this.pid+"ERROR MAKE TID : ["+tid+"]");
			throw new Exception(ErrorUtil.FAIL_CREATE_TID);
		}				
		this.log.info(this.pid+">> MAKE TID : " + tid);		
		
		return tid;
	}
	 
	 
 /********************************************************************************* ***************
 *                         getPGID 
 ********************************************************************************* ***************
 * DESC   : Tid 구성시 사용 할 결제수단별 약어를 Return 한다.
 ********************************************************************************* ***************/
	private String getPGID(String paymethod) throws Exception
	{
		String	pgid	= ""; 
		
		// Card payments get "ISP_" when P_TID contains "ISP" after its first character; since the
		// test is indexOf > 0, a match at index 0 gives "CARD".
		if(paymethod.equalsIgnoreCase("Card")){
			
			if(this.datas.getResult("P_TID").indexOf("ISP") > 0)
				pgid = "ISP_";
			else
				pgid = "CARD";
			
		}else if(paymethod.equalsIgnoreCase("VCard")){
			pgid = "ISP_";
		}else if(paymethod.equalsIgnoreCase("HPP") || paymethod.equalsIgnoreCase("MOBILE")){ 
			pgid = "HPP_";
		}else{
			
	    	 // Other methods longer than 4 characters are upper-cased and cut to 4, so
	    	 // "DirectBank" becomes "DIRE"; shorter ones are only trimmed and keep their case.
	    	 if (paymethod.length() > 4) 
		         pgid = paymethod.toUpperCase().substring(0,4);
	    	 else
				pgid = paymethod.trim();   
		}

		// Each named branch yields exactly 4 characters, which is what makeTid's length check
		// expects.
		return pgid;
	}

	 
 /********************************************************************************* ********************************								  
 *                                              Mobile AUTH & ACK TX  Action
 ********************************************************************************* ********************************
 * DESC   : 모바일로 Connection 하여 인증결과를 요청 및 응답하는 부분
 ********************************************************************************* ********************************/
	public String sendMobileTX(Hashtable request, String actionURL)
	{
	 
	    int       statusCode  = 0;
	    HostConfiguration   hostConf   = null;
	    HttpClient       	client     = null;
	    PostMethod          postMethod = null;
	    NameValuePair[]     params     = null;
	    
	    Enumeration keys 	= request.keys();
	 
	    try 
	    {
	    	 	hostConf   = new HostConfiguration();
		    	client     = new HttpClient();
		    	// Connect and read timeouts come from constants, 5000 ms and 15000 ms.
		    	client.getHttpConnectionManager().getParams().setConnectionTimeout(INIpayMobileDefine.URL_CONNECTION_TIMEOUT);
		    	client.getHttpConnectionManager().getParams().setSoTimeout(INIpayMobileDefine.URL_RECEIVE_TIMEOUT);    	
		    	postMethod = new PostMethod(actionURL);
		    	postMethod.setRequestHeader("Content-Type","application/x-www-form-urlencoded; text/html; charset=euc-kr");


				this.log.info(this.pid+"-SET CONNECTION TIMEOUT : "+INIpayMobileDefine.URL_CONNECTION_TIMEOUT);
				this.log.info(this.pid+"-SET RECEIVE TIMEOUT : "+INIpayMobileDefine.URL_RECEIVE_TIMEOUT);

				this.log.debug(this.pid+"-ACTION URL : "+ actionURL);
				this.log.info(this.pid+">> SEND DATA");
				

		    	// Host and port are saved so that the finally block can look up and close the
		    	// pooled connection for the same target.
		    	hostConf.setHost(postMethod.getURI().getHost(), postMethod.getURI().getPort());
		    	
		 		params = new NameValuePair[request.size()];
		 		
		 		String key = null;
		 		// The enumeration yields each key once, so request.size() steps pair every key
		 		// with its value; the order follows the Hashtable, not the put order in
		 		// startAction.
		 		for(int i = 0; i < request.size(); i++)
		 		{ 
		 			key 		= (String)keys.nextElement();				
		 			params[i] 	= new NameValuePair(key,(String)request.get(key));
		 			this.log.debug(this.pid+"-" + key + "=" + request.get(key));
		 		}

	 			postMethod.setRequestBody(params);

	 			try {

	 				statusCode = client.executeMethod(postMethod);

	 				this.log.info(this.pid+">>SEND OK. HTTP STATUS:"+statusCode);

	 			} catch(ConnectTimeoutException e1) {
	 				this.log.error(this.pid+e1.getMessage(),e1);
	 				throw new INIpayMobileException(INIpayMobileDefine.MTX_CONNECTION_TIMEOUT);	 			
	 				
	 			} catch(Exception e2) {
	 				this.log.error(this.pid+e2.getMessage(),e2);
	 				throw new INIpayMobileException(INIpayMobileDefine.MTX_SEND_ERROR);
	 			}
		    		
		    // Any status other than 200 throws a plain Exception, which lands in the generic catch
		    // below and triggers a net cancel.
		    if(statusCode == 200)
		    {
		    		this.log.info(this.pid+">>RECV OK.");
		    		
		    		String result = postMethod.getResponseBodyAsString();
		    		
		    		// The body string is turned back into bytes as ISO-8859-1, one byte per
		    		// character, and decoded again as UTF-8 or EUC-KR according to P_CHARSET.
		    		if(this.datas.getResult("P_CHARSET").equalsIgnoreCase("UTF8"))
		    			result		= new String(result.getBytes("iso-8859-1"),"utf-8");
		    		else
		    			result		= new String(result.getBytes("iso-8859-1"),"euc-kr");
		    		
		    		this.log.debug(this.pid+"-RESPONSE DATA : "+ result);

		    		return result.trim();		    		
	    	} else {
	    		this.log.error(this.pid+">>RESPONSE HTTP ERR CODE : "+statusCode);
	    		throw new Exception("ERROR REPONSE HTTP CODE:"+statusCode);
	    	}
	    		
	    } catch(INIpayMobileException me) {
 			// MTX1005 skips the cancel while MTX1006 cancels; either way a P_STATUS=01 reply
 			// string is returned in place of an exception.
 			if (!me.getMessage().equals(INIpayMobileDefine.MTX_CONNECTION_TIMEOUT))
 				this.netCancel();
 			
 			return new String("P_STATUS=01&P_RMESG1=모바일TX 서버 송신오류발생");
 		
 		} catch(Exception e) {
 			this.log.error(this.pid+e.getMessage(),e);
 			this.netCancel();
 			return new String("P_STATUS=01&P_RMESG1=모바일TX 승인결과 수신오류발생");

	    }finally{
	    	// Each cleanup step has its own try, so a failure in one, such as postMethod still
	    	// being null after an early setup failure, does not skip the other.
	    	try {postMethod.releaseConnection();    	   	    	
	    	}catch(Exception ex){postMethod = null;} 
	    	try {client.getHttpConnectionManager().getConnection(hostConf).close();
	    	}catch(Exception ex){}
	    } 
	}

/********************************************************************************* ****************************************************** **************
 *                                        Parse Mobile Result Message
 ********************************************************************************* ****************************************************** **************
 * DESC   : 결과 메세지를 HashMapping 한다.			
 * INPUT  : 모바일로 부터 받은 결과값
 ********************************************************************************* ****************************************************** **************/
	private void parseResultMsg(String resultMsg)
	{
		this.log.info(this.pid+">> PARSE RESPONSE DATA");
 			
		// A null or empty reply, or one without P_STATUS, counts as a failed receipt: it is
		// cancelled and replaced by a P_STATUS=01 reply so the result code is still set.
		if(CommonUtil.checkNull(resultMsg) || resultMsg.indexOf("P_STATUS")==-1)
		{
			this.log.error(this.pid+"RESPONSE DATA IS ERROR.");
			this.netCancel();			

			resultMsg="P_STATUS=01&P_RMESG1=모바일TX 승인결과 수신 데이터 오류발생";
		}

		String	temp;
    	// Example: "P_STATUS=00&P_RMESG1=OK" stores P_STATUS as "00" and P_RMESG1 as "OK".
    	StringTokenizer	st	= new StringTokenizer(resultMsg,"&");

		while(st.hasMoreTokens())
		{
			temp	= st.nextToken();	    		    		
			// Tokens without '=' are skipped; only the first '=' splits, so "A=b=c" stores key A
			// with value "b=c".
			if(temp.indexOf("=") < 0) continue;
			this.datas.put(temp.substring(0, temp.indexOf("=")), temp.substring(temp.indexOf("=")+1));
 			this.log.debug(this.pid+"-"+temp);
		}
	}

/********************************************************************************* ************* ***************
 *                                         Net Cancel Start 
 ********************************************************************************* ************* ***************
 *	DESC   : 모바일로 인증결과를 받지못한 경우 네트워크 승인취소시킨다.
 ********************************************************************************* ************* ***************/
	private void netCancel()
	{
		// The cancel uses its own data set, so the cancel reply does not overwrite the payment
		// result fields in datas.
		INIdata  netCanceldata = new INIdata();
		 
		// Any failure while cancelling is caught and logged as FAIL NET CANCEL, so the caller's
		// own error handling carries on unchanged.
		try 
		{
			// Copies this run's settings plus the generated tid, so the cancel targets the id that
			// was sent as P_NEXT_TID.
			netCanceldata.setField("type"			,"cancel"						 				);
			netCanceldata.setField("mid" 			,this.datas.getResult("mid") 				);
			netCanceldata.setField("tid" 	  		,this.datas.getResult("tid"   ) 		 	);
			netCanceldata.setField("inipayhome"		,this.datas.getResult("inipayhome")			);
			netCanceldata.setField("logMode"		,this.datas.getResult("logMode")			);
			netCanceldata.setField("admin"     		,this.datas.getResult("admin")				); 
			netCanceldata.setField("crypto"    		,this.datas.getResult("crypto")				); 
			netCanceldata.setField("inilite"		,this.datas.getResult("inilite")    		);
			netCanceldata.setField("inilitetype"    ,this.datas.getResult("inilitetype")	    );
			netCanceldata.setField("test"	        ,this.datas.getResult("test")	    		);
			netCanceldata.setField("debug"	        ,this.datas.getResult("debug")	    		);
			netCanceldata.setField("testip"         ,this.datas.getResult("testip")	    		);
			netCanceldata.setField("testport"       ,this.datas.getResult("testport") 	    	);

			String pg1		= null;
			// The gateway host for the cancel follows the request URL: a URL containing "drmobile"
			// picks the first of two fixed hosts, and any other URL picks the second.
			if(this.datas.getResult("P_REQ_URL").indexOf("drmobile")>-1)
				pg1		= "drpg.lorreno.com";
			else
				pg1		= "pg.lorreno.com";				
	
			netCanceldata.setField("pg1"	        ,pg1);
			
			Logger netcancel_log = LogUtil.getLogger(netCanceldata);
	
			this.ini			= new INInetcancelAction(netcancel_log,this.pid,netCanceldata);
			this.ini.setParameter(netCanceldata);
	
			
			// Order matters: the body is built and signed first, then wrapped in a header that
			// carries the signature and the net-cancel command, and only then sent.
			MsgToPG  			= this.ini.makeMessage();
			String TailToPG 	= this.ini.signingMessage(MsgToPG);
			MsgToPG  			= this.ini.makeHeader(MsgToPG,TailToPG,INIDefine.CMD_REQ_NETCANCEL);
			MsgFromPG			= this.ini.payConnection(MsgToPG);
	
			// Merges the parsed gateway reply into the cancel data only; the outcome is logged and
			// never reaches the payment result.
			netCanceldata.addData(this.ini.parseMessage(MsgFromPG));
			this.log.info(this.pid+"COMPLETE NET CANCEL ,"+netCanceldata.getResult(INIDefine.NM_RESULTMSG));
			netcancel_log.info(this.pid+"COMPLETE NET CANCEL, "+netCanceldata.getResult(INIDefine.NM_RESULTMSG));			
		}catch(Exception e){this.log.info(this.pid+"FAIL NET CANCEL");}
	}

/********************************************************************************* ********************************
 *                                         INIT CHECK
 ********************************************************************************* ********************************
 * DESC   : inipayhome 설정 및 로그 디렉토리 쓰기 가능 여부 체크
 * INPUT  : inipayhome, logDir, log4jpath
 * THROWS : INIpayException
 ********************************************************************************* ********************************/
	private void checkINIT() throws Exception
	{
		File inipayHome 			= null;
		File inipayLogPath 			= null;

		try 
		{						
			// inipayhome is required; because this runs before the logger exists, problems are
			// written to standard error.
			if(CommonUtil.checkNull(this.datas.getResult("inipayhome")))
			{	
				System.err.println("INIpayTX : INIPAYHOME is NULL");	
				throw new INIpayException(ErrorUtil.NULL_FIELD_INIPAYHOME);       		     
			}
			
			inipayHome      	= new File(this.datas.getResult("inipayhome"));
			
			// Without logDir the log directory defaults to inipayhome plus "/log", so "/opt/home"
			// gives "/opt/home/log".
			String logDir	= CommonUtil.changeNulltoSpace(this.datas.getResult("logDir"));
			if("".equals(logDir))
				logDir 				= CommonUtil.changeNulltoSpace(this.datas.getResult("inipayhome"))+"/log";
			
			inipayLogPath   	= new File(logDir);
			
			// Only an absolute home path is accepted.
			if(!inipayHome.isAbsolute()) 
			{
				System.err.println("INIpayTX : 로그초기화오류 - inipayhome 절대경로 설정");	
				throw new INIpayException(ErrorUtil.FAIL_INIT_LOG_1);
			}
			
			// An unwritable log directory is fatal only when no log4jpath is given.
			if( !inipayLogPath.canWrite() && this.datas.getResult("log4jpath").equals("") ) 
			{
				System.err.println("INIpayTX : 로그초기화오류 - LOG(Directory) can't Write:"+ inipayLogPath.getAbsolutePath());
				throw new INIpayException(ErrorUtil.FAIL_INIT_LOG_2);
			} 

		} catch(Exception e) {
			
			// Every failure here prints this line and is rethrown unchanged to startAction.
			System.err.println("INIpayTX : Check Field - INIPAYHOME");
			throw e;
			
		} finally {
			
			if(inipayHome 		!= null) inipayHome 		= null;
			if(inipayLogPath 	!= null) inipayLogPath  	= null;
		}
	}

/********************************************************************************* ********************************
 *                       Get Error Message
 ********************************************************************************* ********************************/
	private String getErrorMessage(String errorCode)
	{
		// Default text, kept when the code cannot be read or matches no case.
		String errorMessage = "기타오류.";

		try {
			
			// Maps the numeric suffix of a code to text: with four trailing digits, "MTX1003"
			// gives 1003 and the P_REQ_URL message, and unknown numbers keep the default.
			switch(this.getErrorCode(errorCode))
			{
				case 1001: errorMessage = "P_MID 필드가 설정되지 않았습니다."; break;            
				case 1002: errorMessage = "P_TID 필드가 설정되지 않았습니다."; break;               
				case 1003: errorMessage = "P_REQ_URL 필드가 설정되지 않았습니다."; break; 
				case 1004: errorMessage = "P_TYPE 필드가 설정되지 않았습니다."; break; 
				case 1005: errorMessage = "승인요청 서버 Connection Timtout."; break;			 	
				case 1006: errorMessage ="승인요청 데이터 송신실패."; break;
				case 1007: errorMessage ="승인결과 수신 실패.";break;					
			}
		}catch(Exception e){}
			
		return errorMessage;
	}
	
/********************************************************************************* ********************************
 *                       Get Error Code
 ********************************************************************************* ********************************/
	private int getErrorCode(String exceptionErrorMessage)
	{
		int errorCode = 9999;
		// Takes the last TX_ERR_CODE_LEN characters, and a non-numeric suffix leaves 9999. A null
		// message, or one shorter than that length, throws here, and getErrorMessage catches it
		// and keeps its default.
		String temp_errorCode = exceptionErrorMessage.substring(
				exceptionErrorMessage.length()-INIDefine.TX_ERR_CODE_LEN,exceptionErrorMessage.length());
		
		try 
		{
			errorCode = Integer.parseInt(temp_errorCode); 
		}catch(Exception e){}
		
		return errorCode;
	}
	
}
