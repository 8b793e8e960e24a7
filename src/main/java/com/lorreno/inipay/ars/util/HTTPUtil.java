package com.lorreno.inipay.ars.util;

import com.lorreno.inipay.ars.exception.ServiceException;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

/**
 * Each call reassigns the client, method and host configuration fields, so one instance should
 * serve one call at a time.
 */
public class HTTPUtil {
	private Hashtable classHash = new Hashtable();
		
	// Generated HttpClient,PostMethod
	private HttpClient client;
	private NameValuePair[] params;
	private PostMethod postMethod;
	private HostConfiguration  hostConf;
	
	// Time of Connection Timeout
	private static int CONNECTION_TIMEOUT = 15000;  // 15s
	
	// Time of Receive Timeout/Recieve Data From HttpClient.
	private static int RECEIVE_TIMEOUT = 15000;  // 15s
	
	public void setValue(String name, String value){
		this.classHash.put(name, value);
	}
	
	public String getHTTPresult(Hashtable parameters){
		return "";
	}

	/**
	 * <pre>
	 * HttpClient를 Connection 하여 요청 데이터를 전송한 후 Response를 String형태로 반환
	 * </pre>
	 * 
	 * @param request 요청할 데이터 정보를 Hashtable에 담아서 전송.
	 * @param actionURL
	 * @return 서버 응답 문자열
	 * @throws Exception
	 */
	public String connectToClient(Hashtable request, String actionURL) throws Exception {
		
		return this.connectToClient(request, actionURL, null);
	}
	
	
	/**
	 * <pre>
	 * HttpClient를 Connection 하여 요청 데이터를 전송한 후 Response를 String형태로 반환
	 * </pre>
	 * 
	 * @param request 요청할 데이터 정보를 Hashtable에 담아서 전송.
	 * @param actionURL
	 * @param log 로그
	 * @return 서버 응답 문자열
	 * @throws Exception
	 */
	public String connectToClient(Hashtable request, String actionURL, Logger  log) throws Exception {
		// The size is read before the loop so the array has exactly one slot per key, and the
		// enumeration is consumed once, one key per slot.
		int hashSize  	= request.size();
		int statusCode  = 0;
		String key 	    = "";
		Enumeration keys = request.keys();
		String result 	= "";
		
		try {
		    //	Initialize PostMethod
		    try {
		    	hostConf = new HostConfiguration();
		        client = new HttpClient();
		        // Both timeouts are in milliseconds: 15000 gives 15 s to connect and 15 s of
		        // waiting on each read.
		        client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT); // set connection time
		        client.getHttpConnectionManager().getParams().setSoTimeout(RECEIVE_TIMEOUT);
		
		        postMethod = new PostMethod(actionURL);
		        postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; text/html; charset=euc-kr");
		        // The same host configuration is used in finally to look up and close the
		        // connection.
		        hostConf.setHost(postMethod.getURI().getHost(), postMethod.getURI().getPort());
		        
		        // Set request Data 
		        this.params = new NameValuePair[hashSize];
		        for(int i=0; i<hashSize ; i++){
			        key = (String)keys.nextElement();
			        // Values are cast to String, so a non-String value fails here and is reported
			        // as malformed request data.
			        params[i] = new NameValuePair (key, (String) request.get(key));
		        }
		        postMethod.setRequestBody(this.params);
		    } 
		    catch(Exception e){
		    	// Any setup failure, including an unparsable URL, ends up as this one message and
		    	// the original cause is dropped.
		    	if (log != null) log.debug( "FAIL, Malformed RequestData.");
				throw new Exception ("FAIL, Malformed RequestData.");
		    }
		    //	Call connection 
		    try {
		        //	get status
		        statusCode = client.executeMethod(postMethod);
		    } 
		    catch(Exception e) {
		    	if (log != null) log.debug( "FAIL, Request Server.");
				throw new ServiceException ("FAIL, Request Server.");
		    }
		
		    //	Success Request, receive data form HttpClient
		    if(statusCode == HttpStatus.SC_OK) {
		        try {
		        	//	받은 데이터에서 받은 메시지를 String형태로 추출한다.
			        result = postMethod.getResponseBodyAsString();
		        } catch (Exception ex) {
		        	if (log != null) log.debug( "FAIL, Response Message from Server.");
					throw new ServiceException ("FAIL, Response Message from Server.");
		        } 
		    }else {
		    	if (log != null) log.debug( "FAIL, Response from Server, " + statusCode );
				throw new ServiceException ("FAIL, Response from Server, " + statusCode );		    	
		    }
		
		} catch(Exception ex) {
			// Every failure above is wrapped once more, so callers see a doubled prefix, e.g.
			// "FAIL, Response from Server, FAIL, Request Server."
			ex.printStackTrace();
		    throw new ServiceException("FAIL, Response from Server, "+ ex.getMessage());
		    
		} finally {
		    //	Release current connection to the connection pool.
		    if(postMethod != null) postMethod.releaseConnection();
		
		    // After the method is released, the connection for this host is fetched from the
		    // manager and closed, so no socket outlives the call.
		    client.getHttpConnectionManager().getConnection(hostConf).close();
		    if (log != null) log.debug("------- Release Connection.");
		}
		// Only a 200 response reaches this point; its body is returned trimmed.
		return result.trim();
	}
	
	
	/**
	 * <pre>
	 * HttpClient를 Connection 하여 요청 데이터를 전송한 후 Response를 String형태로 반환
	 * </pre>
	 * 
	 * @param request 요청할 데이터 문자열
	 * @param actionURL
	 * @param log 로그
	 * @return 서버 응답 문자열, 실패 시 빈 문자열
	 * @throws Exception
	 */
	public String connectToClient(String request, String actionURL, Logger  log) throws Exception {
		
		int statusCode  = 0;
		String result 	= "";
		
		try {
		    //	Initialize PostMethod
		    try {
		    	hostConf = new HostConfiguration();
		        client = new HttpClient();
		        client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT); // set connection time
		        client.getHttpConnectionManager().getParams().setSoTimeout(RECEIVE_TIMEOUT);
		
		        postMethod = new PostMethod(actionURL);
		        postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; text/html; charset=euc-kr");
		        hostConf.setHost(postMethod.getURI().getHost(), postMethod.getURI().getPort());
		        
		        // Set request Data 
		        
		        postMethod.setRequestBody(request);
		    } 
		    catch(Exception e){
				throw new Exception ("FAIL, Malformed RequestData.");
		    }
		    //	Call connection 
		    try {
		        //	get status
		        statusCode = client.executeMethod(postMethod);
		    } 
		    catch(Exception e) {
				throw new ServiceException ("FAIL, Request Server.");
		    }
		
		    //	Success Request, receive data form HttpClient
		    if(statusCode == HttpStatus.SC_OK) {
		        try {
		        	//	받은 데이터에서 받은 메시지를 String형태로 추출한다.
			        result = postMethod.getResponseBodyAsString();
		        } catch (Exception ex) {
					throw new ServiceException ("FAIL, Response Message from Server.");
		        } 
		    }else {
				throw new ServiceException ("FAIL, Response from Server, " + statusCode );		    	
		    }
		
		} catch(Exception ex) {
			// Here failures are printed and swallowed, so the method returns an empty string
			// instead of throwing.
			ex.printStackTrace();
		    
		} finally {
		    //	Release current connection to the connection pool.
		    if(postMethod != null) postMethod.releaseConnection();
		
		    client.getHttpConnectionManager().getConnection(hostConf).close();
		    log.debug("------- Release Connection.");
		}
		return result.trim();
	}

}
