/*
 * Posts form-encoded parameters over HTTP with Commons HttpClient and returns the trimmed response
 * body. One connectToClient takes a Hashtable of parameters and reports failures as strings
 * starting with "ERROR:"; the other posts the pairs gathered through setValue and throws instead.
 * Each call builds a new client, overwrites the client, method, host and parameter fields, and
 * releases and closes the connection in finally, so one instance serves one call at a time.
 * getCertID posts a single certid value to a fixed address.
 */
package com.lorreno.util;

import org.apache.log4j.Logger;
import com.lorreno.util.etc.INIDefine;

import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class HTTPUtil
{
	/**
	 * Name-value pairs gathered by setValue and sent by the String-URL connectToClient; entries
	 * persist across calls until they are overwritten.
	 */
	private Hashtable classHash = new Hashtable();

	private HttpClient client;

	private NameValuePair[] params;

	private PostMethod postMethod;

	private HostConfiguration hostConf;

	// client로 응답을 기다리는 connect-time out
	private static int CONNECTION_TIMEOUT = 10000;

	// 응답 수신 대기 Time out
	private static int RECEIVE_TIMEOUT = 15000;

	/**
	 * @param name
	 * @param value
	 */
	public void setValue(String name, String value)
	{
		// A repeated name replaces the earlier value; Hashtable rejects a null name or value with
		// NullPointerException.
		classHash.put(name, value);
	}

	/**
	 * @param parameters
	 * @return
	 */
	public String getHTTPresult(java.util.Hashtable parameters)
	{
		return "";
	}

	/**
	 * @param certid
	 * @return response body
	 * @throws Exception 
	 */
	public String getCertID(String certid) throws Exception
	{

		String action_url = "http://relay.paygate.example/security/requestcert.jsp";
		HttpClient client = new HttpClient();
		// Uses its own 5 s connect and 25 s read timeouts rather than the class constants.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
		client.getHttpConnectionManager().getParams().setSoTimeout(25000);

		PostMethod postMethod = new PostMethod(action_url);

		NameValuePair[] params = new NameValuePair[1];
		params[0] = new NameValuePair("certid", certid);

		postMethod.setRequestBody(params);

		int statusCode = 0;

		try
		{
			statusCode = client.executeMethod(postMethod);
		}
		catch (SocketTimeoutException ste)
		{
			throw ste;
		}
		catch (Exception e)
		{
			throw e;
		}

		// Any status other than 200 becomes an exception that carries the code, e.g. "MPI Server
		// Error : 500".
		if (statusCode == HttpStatus.SC_OK)
		{
			return postMethod.getResponseBodyAsString();
		}
		else
		{
			throw new Exception (new StringBuffer().append("MPI Server Error : ").append(statusCode).toString());
		}
	}

	/**
	 * @param request
	 *            - key,value pair hashtable
	 * @param actionURL
	 *            - request action url
	 * @param log
	 *            - result log
	 * @param pid
	 *            - Process ID
	 * @return String
	 * @throws Exception 
	 */
	public String connectToClient(Hashtable request, String actionURL, Logger log, String pid) throws Exception
	{
		// hashSize and the enumeration are taken up front, so the loop expects the table not to
		// change while it runs.
		int hashSize = request.size();
		int statusCode = 0;
		String key = "";
		Enumeration keys = request.keys();

		try
		{

			this.hostConf = new HostConfiguration();
			this.client = new HttpClient();

			client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
			client.getHttpConnectionManager().getParams().setSoTimeout(RECEIVE_TIMEOUT);

			postMethod = new PostMethod(actionURL);
			postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; text/html; charset=euc-kr");
			// Debug and error logging happen only when both log and pid are given.
			if ((log != null) && (pid != null))
				log.debug(new StringBuffer().append(pid).append("Connect to Client : ").append(actionURL).toString());

			// The host and port are recorded so that finally can look up and close the connection
			// for that host.
			hostConf.setHost(postMethod.getURI().getHost(), postMethod.getURI().getPort());

			params = new NameValuePair[hashSize];
			for (int i = 0; i < hashSize; i++)
			{
				// Each value is encoded to KSC5601 and decoded back, so characters that charset
				// cannot represent are replaced before sending; a non-String value fails the cast
				// and ends in the outer catch.
				key = (String) keys.nextElement();
				// 모든 데이터를 KSC5601 바이트로 바꾼 뒤 KSC5601로 다시 읽어 주입함
				params[i] = new NameValuePair(key, new String(((String) request.get(key)).getBytes("KSC5601"), "KSC5601"));

				if ((log != null) && (pid != null))
					log.debug(new StringBuffer().append(pid).append("param").append(i + 1).append(" : ").append(key).append(" : ").append(request.get(key)).toString());
			}
			postMethod.setRequestBody(params);

			try
			{
				statusCode = client.executeMethod(postMethod);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if ((log != null) && (pid != null))
					log.error(new StringBuffer().append(pid).append(e).toString());
				// Transport failures are returned as "ERROR:" plus the exception message instead
				// of being thrown.
				return new StringBuffer().append("ERROR:").append(e.getMessage()).toString();
			}

			if (statusCode == HttpStatus.SC_OK)
			{
				String result = postMethod.getResponseBodyAsString();
				if ((log != null) && (pid != null))
					log.debug(new StringBuffer().append(pid).append("Response from CLIENT : ").append(result.trim()).toString());
				return result.trim();
			}
			else
			{
				if (INIDefine.SYSLOGMODE)
					System.out.println(new StringBuffer().append("서버응답 에러:").append(statusCode).toString());
				if ((log != null) && (pid != null))
					log.error(new StringBuffer().append(pid).append("서버응답 에러:").append(statusCode).toString());
				// A non-200 status yields the fixed string "ERROR:ClientServerError".
				return "ERROR:ClientServerError";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if ((log != null) && (pid != null))
				log.error(new StringBuffer().append(pid).append(e).toString());
			return new StringBuffer().append("ERROR:").append(e.getMessage()).toString();
		}
		finally
		{
			try
			{
				// Failures of releaseConnection, including a null postMethod, are absorbed so that
				// cleanup still reaches the close below.
				postMethod.releaseConnection();
			}
			catch (Exception ex)
			{
				postMethod = null;
			}
			try
			{
				// Closing the connection for the host is best effort; any error is ignored.
				this.client.getHttpConnectionManager().getConnection(this.hostConf).close();
			}
			catch (Exception ex)
			{
			}
			if (log != null)
				log.info("------- Release Connection.");
		}
	}

	/**
	 * @param actionURL
	 *            - request action url
	 * @param country
	 *            - Merchant defined
	 * @param log
	 *            - result log
	 * @param pid
	 *            - Process ID
	 * @return String
	 * @throws Exception 
	 */
	public String connectToClient(String actionURL, String country, Logger log, String pid) throws Exception
	{
		// Unlike the Hashtable overload, this one needs a non-null log because it uses log without
		// checks, and it rethrows every failure.
		int hashSize = classHash.size();
		int statusCode = 0;
		String key = "";
		Enumeration keys = classHash.keys();
		try
		{
			this.hostConf = new HostConfiguration();
			this.client = new HttpClient();

			client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
			client.getHttpConnectionManager().getParams().setSoTimeout(RECEIVE_TIMEOUT);

			postMethod = new PostMethod(actionURL);

			log.debug(new StringBuffer().append(pid).append("Connect to CLIENT : ").append(actionURL).toString());
			hostConf.setHost(postMethod.getURI().getHost(), postMethod.getURI().getPort());

			params = new NameValuePair[hashSize];
			for (int i = 0; i < hashSize; i++)
			{
				key = (String) keys.nextElement();
				params[i] = new NameValuePair(key, (String) classHash.get(key));
				log.debug(new StringBuffer().append(pid).append("param").append(i + 1).append(" : ").append(key).append(" : ").append(classHash.get(key)).toString());
			}
			postMethod.setRequestBody(params);
			// Only "JP" gets a Shift-JIS Content-Type; for any other country this method sets no
			// explicit header.
			if ("JP".equals(country))
			{
				postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=shift-jis");
			}
			try
			{
				statusCode = client.executeMethod(postMethod);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				log.error(new StringBuffer().append(pid).append(e).toString());
				throw e;
			}

			if (statusCode == HttpStatus.SC_OK)
			{
				String result = postMethod.getResponseBodyAsString();
				log.debug(new StringBuffer().append(pid).append("Response from CLIENT : ").append(result.trim()).toString());
				return result.trim();
			}
			else
			{
				log.error(new StringBuffer().append(pid).append("FAIL SERVER RESPONSE : ").append(statusCode).toString());
				// A non-200 status is logged with its code and then thrown as a generic exception.
				throw new Exception("SERVER RESPONSE ERROR");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(new StringBuffer().append(pid).append(e).toString());
			throw e;
		}
		finally
		{
			try
			{
				postMethod.releaseConnection();
			}
			catch (Exception ex)
			{
				postMethod = null;
			}
			try
			{
				this.client.getHttpConnectionManager().getConnection(this.hostConf).close();
			}
			catch (Exception ex)
			{
			}
			if (log != null)
				log.info("------- Release Connection.");
		}
	}
}
