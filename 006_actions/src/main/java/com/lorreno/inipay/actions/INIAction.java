/*
 * Builds, sends and reads payment-gateway messages on behalf of concrete action subclasses, which
 * supply parameterCheck, makeMessage and parseMessage. setParameter has to run first, because it
 * stores the request data in actionDatas, fills tid, key serial numbers and plugin fields, and
 * creates the crypto object that signingMessage and the header fields depend on. makeHeader
 * prefixes a fixed-layout header to a body and tail, and payConnection picks a gateway host,
 * connects with one failover attempt, sends the message and returns the raw reply. When useAck is
 * set, payConnection leaves the socket open so ackConnection can reuse it and then close it.
 * parsingReceivedData turns an XML reply into INIdata and normalises its result code to success or
 * fail.
 */
package com.lorreno.inipay.actions;

import com.lorreno.util.CommonUtil;
import com.lorreno.util.CommunicationUtil;
import com.lorreno.util.CryptoUtilMerge;
import com.lorreno.util.DefaultCryptoUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract base for gateway actions; its fields carry request data, connection state and mode
 * flags between the calls of one transaction.
 */
public abstract class INIAction
{

	//--------------Member vars.
	protected String version = INIDefine.TX_VERSION;
	
	/**
	 * Null until setParameter assigns it; nearly every later method reads or writes fields through
	 * it.
	 */
	protected INIdata actionDatas;
	/**
	 * Created in setParameter; used for signing and for looking up the PG and merchant key serial
	 * numbers.
	 */
	protected DefaultCryptoUtil crypt;
	
	/**
	 * Opened by setSocket inside payConnection; it stays open after payConnection only when useAck
	 * is true.
	 */
	protected Socket socket;
	protected StringBuffer plainText;
	protected String plainText_str;
	protected Logger log;
	protected String pid;
	
	/**
	 * Set by checkINILite when the inilite field equals "true".
	 */
	protected boolean isINILIT;
	/**
	 * Set by checkINILite when INILite mode is on and inilitetype is "iniapi", ignoring case.
	 */
	protected boolean isINIAPI; //ini api

	protected boolean isStatic;
	protected boolean useEncrypt;
	protected boolean useDecrypt;
	/**
	 * When true, setParameter generates a tid; checkINILite clears it for INIAPI requests that
	 * already carry a tid of 40 or more characters.
	 */
	protected boolean useMakeTid;
	/**
	 * When true, payConnection keeps the socket open for a following ackConnection call.
	 */
	protected boolean useAck;
	
	boolean CHK_URLENCODE= true;
	
    /**
     * Host, resolved IP and port that setSocket last chose for the gateway connection.
     */
    protected String SVC_SOCKET_DOMAIN;
    protected String SVC_SOCKET_IP;
    protected int SVC_SOCKET_PORT;
    /**
     * When true, setSocket connects first to CR_IDC_IP instead of the host derived from the
     * request.
     */
    protected boolean TRY_NETCANCEL = false;
    /**
     * Remote IP of the last successful connection, written by getSocket and read back when
     * TRY_NETCANCEL is set.
     */
    protected String CR_IDC_IP;
	
	//------------------General Methods.

	public INIAction(){}
		
	/**
	 * pid is prepended to every log line, so the messages of one transaction can be grouped.
	 */
	public INIAction(Logger log, String pid)
	{
		this.log = log;
		this.pid = pid;
	}
	
	/**
	 * 기본 변수를 세팅한다.
	 * @param pDatas
	 * @throws Exception
	 */
	public void setParameter(INIdata pDatas)
	throws Exception
	{
		// tx_version is copied here, before checkINILite prefixes version.
		pDatas.setField("tx_version",version);
		log.info(pid+"DEBUG PRINT : "+pDatas.getResult("debug_print"));
		// With debug_print equal to "true", the whole request data set is written at debug level.
		if ( pDatas.getResult("debug_print").equals("true")  ) //debug_print=true 
		    log.debug( pid+pDatas.toString() );
		// Must be stored before parameterCheck and checkINILite, since both read actionDatas.
		actionDatas = pDatas;
		
		//parameter check
		this.parameterCheck();
		// checkINILite can clear useMakeTid, so it has to run before the tid block below.
		this.checkINILite(); //ini api tid변수 unique조건

		if ( this.useMakeTid )
		{
			// A blank paymethod falls back to the type field as the tid's pay method.
			String temp_paymethod = (pDatas.getResult("paymethod").trim().length()==0 ? pDatas.getResult("type") : pDatas.getResult("paymethod")  );
			String temp_inilite = pDatas.getResult("inilite");
			// inilitetype replaces inilite in tid generation only when it is longer than three
			// characters; for example "iniapi" (six) is used and "abc" (three) is not.
			if ( this.isINILIT && pDatas.getResult("inilitetype").length() > 3 ) { //inilitetype가 3자보다 길면 tid 생성에 사용
				temp_inilite =  pDatas.getResult("inilitetype").trim();
				log.debug(pid+"INIAPI : "+temp_inilite);
			}
			pDatas.setField( "tid", 
				CommonUtil.makeTid(temp_paymethod, pDatas.getResult("mid"), temp_inilite )
			);
			
			log.info(pid+"MAKE TID OK "+pDatas.getResult("tid"));
		}
		
		//plugin 암호화 데이터 파싱.
		if ( pDatas.getResult("encrypted").trim().length() > 0 ) //plugin내 값이 있으면.
		{
			// CertVer parsed from the plugin string wins; when parsing yields empty or null, the
			// plain CertVer field is used.
			String tmp_certver = getDefinePlugin(pDatas.getResult("encrypted"), "CertVer=");
			tmp_certver=(tmp_certver !=null && tmp_certver.length()>0) ? tmp_certver : pDatas.getResult("CertVer");
			pDatas.setField(INIDefine.HEAD_NM_PGPUBSN_USERPI,  tmp_certver );
			// pg1 and pg2 parsed here become setSocket's primary and secondary hosts for securepay
			// requests.
			pDatas.setField("pg1", 				getDefinePlugin(pDatas.getResult("encrypted"), "pg1="));
			pDatas.setField("pg2", 				getDefinePlugin(pDatas.getResult("encrypted"), "pg2="));
			pDatas.setField("pg1ip", 			getDefinePlugin(pDatas.getResult("encrypted"), "pg1ip="));
			pDatas.setField("pg2ip", 			getDefinePlugin(pDatas.getResult("encrypted"), "pg2ip="));
		}		

		//Crypto Library인스턴스 생성.
		try
		{
			log.debug(pid+"INIPAYHOME   : "+pDatas.getResult("inipayhome")); 
			log.debug(pid+"MID          : "+pDatas.getResult("mid"));
			log.debug(pid+"ADMIN(KEYPW) : ****"); 
			log.debug(pid+"CRYPTO       : "+pDatas.getResult("crypto")); 
			
			// A cryptmode of "static" selects the static crypto mode.
			this.isStatic = pDatas.getResult("cryptmode").equals("static");
			crypt = new CryptoUtilMerge(pDatas).getCrypto(isStatic, isINILIT, pDatas, log, pid);
		}
		catch (Exception e)
		{
			log.error(pid+e.getMessage(), e);
			// Only an exception whose message equals the PG public key error is reported as such;
			// every other Exception is reported as a private key load failure.
			if (ErrorUtil.FAIL_LOAD_PG_PUBLIC_KEY_1.equals(e.getMessage()))
			{
				log.error(pid+"PGCERT KEY LOADING FAIL");
				throw new INIpayException(ErrorUtil.FAIL_LOAD_PG_PUBLIC_KEY_1);
			}
			else
			{
				log.error(pid+"PRIVATE KEY LOADING FAIL");
				throw new INIpayException(ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
			}
		}
		catch (Throwable t)
		{
			// Catches Errors, such as a failure to load the crypto classes, that the Exception
			// branch above does not.
			log.error(pid+"ENCRYPTION & DECRYPTION MODULES LOADING FAIL", t);
			throw new INIpayException(ErrorUtil.FAIL_EN_OR_DECRYPT_2);
		}
		
		//s/n값 셋
		try
		{
			// Failures in this block are logged and not rethrown, so the header serial fields keep
			// whatever they held before.
			String pgPubSN = null;
			pgPubSN = crypt.getPGPubSN();
			/*** HEADER INFO ***/		
			pDatas.setField(INIDefine.HEAD_NM_PGUBSN_USETX, pgPubSN);
			log.debug(pid+"TX_PGPUBSN : "+pgPubSN);
		
			String mid = "";
			String mPubSN = "0";
			
			// The key id for the merchant serial lookup is INILITE_MID when inilite is "true",
			// otherwise GENERAL_MKEY when mkey is "1", and otherwise the request's own mid.
			if ("true".equals(pDatas.getResult("inilite"))) {
				mid = INIDefine.INILITE_MID;
			} else if (pDatas.getResult("mkey") != null && "1".equals(pDatas.getResult("mkey"))) {
				mid = INIDefine.GENERAL_MKEY;
			} else {
				mid = pDatas.getResult("mid");
			}
			
			mPubSN = crypt.getMPubSN(mid);
			pDatas.setField(INIDefine.HEAD_NM_MPUBSN, mPubSN);
			
			log.debug(pid+"TX_MPUBSN : "+mPubSN);
		}
		catch (Exception ex_sam)
		{
			log.error(pid+"FAIL GET PGPUB/MPUB Sierial Number.");
		}
	}

	/**
	 * Returns the signature of the text followed by CRLF; any signing error becomes FAIL_SIGN.
	 */
	public String signingMessage(String plainText) 
	throws Exception
	{
		String messageforSend = "";
		try{
			messageforSend= crypt.getSign(plainText) + "\r\n";
		}
		catch(Exception e){
			log.error(pid+"SIGN FAIL", e);
			throw new INIpayException(ErrorUtil.FAIL_SIGN);
		}
	   	return messageforSend;
	}
	
	/**
	 * Returns header + body + tail, with the header built from fields that setParameter stored in
	 * actionDatas.
	 */
	public String makeHeader(String plainText, String pTail, String pCMD) 
	throws Exception
	{
		String messageforSend = "";
		String headerToPG = "";
		int bodyLen=0;
		int tailLen=0;
		
		try
		{
			this.actionDatas.setField(INIDefine.HEAD_NM_FLGCRYPTO, INIDefine.FLGCRYPTO_RC4);
			// The crypto flag stays RC4 when type is securepay or escrowtype is confirm; in every
			// other case it becomes DES.
			if ( !"securepay".equals(actionDatas.getResult("type")) && !"confirm".equals(actionDatas.getResult("escrowtype")) ) //escrow confirm == securepay mode
			{
				this.actionDatas.setField(INIDefine.HEAD_NM_FLGCRYPTO, INIDefine.FLGCRYPTO_DES);  
			}
			
			// Both lengths are counted in characters.
			bodyLen = (plainText).length();
			tailLen = (pTail).length();
			log.debug(pid+"BodyLen : "+bodyLen);
			// Normally the header starts with the body length as five digits; above 99999 those
			// five characters become "OVER5" and the length is appended as ten digits at the end.
			// For example, 1234 gives "01234" at the start, while 123456 gives "OVER5" at the
			// start and "0000123456" at the end.
			if (bodyLen>99999)  //body 길이가 5자리를 넘으면 헤더 끝에 10자리로 붙인다.
			{
				// Field order after the lengths is crypto flag, signing algorithm, merchant
				// serial, user PG serial, transaction PG serial, command, mid, price and tid; the
				// padded fields use fixed widths.
				headerToPG = new StringBuffer()
				.append("OVER5")
				.append(CommonUtil.lpadding( String.valueOf(tailLen), 5, '0'))

				.append(this.actionDatas.getResult(INIDefine.HEAD_NM_FLGCRYPTO))
				.append(CommonUtil.lpadding( INIDefine.FLGSIGN_ALGO_SHA1, 5, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult(INIDefine.HEAD_NM_MPUBSN), 20, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult(INIDefine.HEAD_NM_PGPUBSN_USERPI), 20, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult(INIDefine.HEAD_NM_PGUBSN_USETX), 20, ' '))
				.append(pCMD)
				.append(this.actionDatas.getResult("mid"))
				.append(CommonUtil.lpadding( this.actionDatas.getResult("price"), 20, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult("tid"), INIDefine.HEAD_TID_LEN, ' '))
				.append(CommonUtil.lpadding( String.valueOf(bodyLen), 10, '0'))
				.toString();  
			}
			else
			{
				headerToPG = new StringBuffer()
				.append(CommonUtil.lpadding( String.valueOf(bodyLen), 5, '0'))
				.append(CommonUtil.lpadding( String.valueOf(tailLen), 5, '0'))

				.append(this.actionDatas.getResult(INIDefine.HEAD_NM_FLGCRYPTO))
				.append(CommonUtil.lpadding( INIDefine.FLGSIGN_ALGO_SHA1, 5, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult(INIDefine.HEAD_NM_MPUBSN), 20, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult(INIDefine.HEAD_NM_PGPUBSN_USERPI), 20, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult(INIDefine.HEAD_NM_PGUBSN_USETX), 20, ' '))
				.append(pCMD)
				.append(this.actionDatas.getResult("mid"))
				.append(CommonUtil.lpadding( this.actionDatas.getResult("price"), 20, ' '))
				.append(CommonUtil.lpadding( this.actionDatas.getResult("tid"), INIDefine.HEAD_TID_LEN, ' '))
				.toString();
			}


	   	}
		catch (Exception e)
		{
			log.error(pid+"MakeHeader Fail", e);
			throw new INIpayException(ErrorUtil.FAIL_SIGN);
		}

		try
		{
			// Body and tail are appended unchanged after the header.
			messageforSend= headerToPG + plainText + pTail;  //헤더붙이기
	   	}
		catch(Exception e)
		{
			log.error(pid+"SIGN FAIL", e);
			throw new INIpayException(ErrorUtil.FAIL_SIGN);
		}
	   	return messageforSend;
	}	

	
	/**
	 * Picks a host and port from the request, connects, and on failure outside test mode tries one
	 * secondary host before giving up.
	 */
	private void setSocket() 
	throws Exception
	{
		boolean isUseDR = false;
		socket = null;

		SVC_SOCKET_DOMAIN = INIDefine.SOCKET_DOMAIN_FORMPG;  //PG (Default Formpay)
		SVC_SOCKET_PORT = INIDefine.SOCKET_PORT;
		
		// Test mode uses testip and testport when they are non-blank, otherwise the test defaults;
		// the port changes only in this branch.
		if  ("true".equals(actionDatas.getResult("test")))
		{
			SVC_SOCKET_DOMAIN = (actionDatas.getResult("testip") != null && actionDatas.getResult("testip").trim().length() > 0)? actionDatas.getResult("testip") : INIDefine.SOCKET_DOMAIN_TEST;
			SVC_SOCKET_PORT = (actionDatas.getResult("testport") != null && actionDatas.getResult("testport").trim().length() > 0)? Integer.parseInt(actionDatas.getResult("testport")) : INIDefine.SOCKET_PORT;
		}
		else if ("securepay".equals(actionDatas.getResult("type"))) //AUTH&ENC
		{
			SVC_SOCKET_DOMAIN = actionDatas.getResult("pg1");
		}
		else if ("formpay".equals(actionDatas.getResult("type"))) //FORM
		{
			// For formpay, the upper-cased paymethod selects a card, bank transfer or virtual
			// account host; other values use the default PG host.
			if("CARD".equals(actionDatas.getResult("paymethod").toUpperCase()))
			{
				SVC_SOCKET_DOMAIN = INIDefine.SOCKET_DOMAIN_FORMCARD;
			}
			else if("DIRECTBANK".equals(actionDatas.getResult("paymethod").toUpperCase()))
			{
				SVC_SOCKET_DOMAIN = INIDefine.SOCKET_DOMAIN_FORMACCT;
			}
			else if("VBANK".equals(actionDatas.getResult("paymethod").toUpperCase()))
			{
				SVC_SOCKET_DOMAIN = INIDefine.SOCKET_DOMAIN_FORMVACCT;
			}
			else
			{
				SVC_SOCKET_DOMAIN = INIDefine.SOCKET_DOMAIN_FORMPG;
			}
		}
		else
		{
			SVC_SOCKET_DOMAIN = INIDefine.SOCKET_DOMAIN_FORMPG;
		}
			
		//netcancel에서 1차로 사용할 IP설정
		if(TRY_NETCANCEL == true) SVC_SOCKET_DOMAIN = CR_IDC_IP; //1차 접속시 사용할 PG도메인 설정.
		log.info(pid+"1\uCC28 PG : "+SVC_SOCKET_DOMAIN);

		// lookupAddr falls back to INIDefine.SOCKET_IP when resolution fails, so a connection is
		// still attempted.
		SVC_SOCKET_IP = this.lookupAddr(SVC_SOCKET_DOMAIN);
		
		//1차 시도
		try {
			socket = this.getSocket(SVC_SOCKET_IP, SVC_SOCKET_PORT);
		} 
		catch (Exception e) 
		{
			// Test mode has no failover: the first connection failure is thrown at once.
			if  ("true".equals(actionDatas.getResult("test")))
			{
				throw new INIpayException(ErrorUtil.FAIL_CONN_SOCKET_1);
			}
			isUseDR = true;
			log.error(pid+actionDatas.getResult("excutepgidc_nm")+" 1\uCC28 PG("+SVC_SOCKET_IP+") 연결 실패");
			ErrorUtil.sendGTHR(actionDatas, ErrorUtil.FAIL_CONN_SOCKET_2, actionDatas.getResult("excutepgidc_nm")+" 1\uCC28 PG("+SVC_SOCKET_IP+") 연결 실패");
			CommunicationUtil.closeConnection(socket);
		}			
		
		//2차 시도(DR)
		if(isUseDR)
		{
			// securepay fails over to the plugin's pg2 host; other types get a secondary IP chosen
			// from the prefix of the failed primary IP.
			if ("securepay".equals(actionDatas.getResult("type")))
			{
				SVC_SOCKET_DOMAIN = this.lookupAddr(actionDatas.getResult("pg2") );
			}
			else
			{
				SVC_SOCKET_DOMAIN = this.getDR_IDC_IP(SVC_SOCKET_IP);
			}
			log.info(pid+"2\uCC28 PG : "+SVC_SOCKET_DOMAIN);
			SVC_SOCKET_IP = this.lookupAddr(SVC_SOCKET_DOMAIN);	
			
			try
			{
				socket = this.getSocket(SVC_SOCKET_IP, SVC_SOCKET_PORT);
			} 
			catch (Exception e)
			{
				log.error(pid + actionDatas.getResult("excutepgidc_nm")+" 2\uCC28 PG("+SVC_SOCKET_IP+") 연결 실패");
				ErrorUtil.sendGTHR(actionDatas, ErrorUtil.FAIL_CONN_SOCKET_2, actionDatas.getResult("excutepgidc_nm")+" 2\uCC28 PG("+SVC_SOCKET_IP+") 연결 실패");
				CommunicationUtil.closeConnection(socket);
				// Failure on the secondary host ends the attempt with FAIL_CONN_SOCKET_2.
				throw new INIpayException(ErrorUtil.FAIL_CONN_SOCKET_2); 
			}
		}
	}


	
	/**
	 * Labels the target before connecting, so failure logs already carry excutepgidc_nm, then
	 * records the peer IP for later netcancel use.
	 */
	private Socket getSocket(String hostAddr, int port) 
	throws Exception
	{		
		Socket sock = null;
		
		this.setNM_ExcutePGIDC(hostAddr);
		
		log.info(new StringBuffer(pid).append("Connect to ").append(hostAddr).append(":").append(port));
		sock = CommunicationUtil.getConnection(hostAddr, port, INIDefine.SOCKET_TIMEOUT_DURATION, log, pid);
		
		//netcancel를 위해 사용되는 실제 연결된 IP로 변경.
		CR_IDC_IP = sock.getInetAddress().getHostAddress();
		return sock;
	}
	
	/**
	 * Opens the connection, sends the message, checks the sent byte count and returns the raw
	 * reply text.
	 */
	public String payConnection(String messageforSend) 
	throws Exception
	{			
		long pcStartTime=0L;
		long pcEndTime=0L;
			
		pcStartTime = System.currentTimeMillis();		
		
		int msgLen, sendLen;
		
		this.setSocket();
		/*********************************************
		 * SEND
		 *********************************************/
		try
		{
			// Compared below against the count that CommunicationUtil.send reports.
			msgLen = messageforSend.getBytes().length;
			
			String tmpEncodeCharset = actionDatas.getResult("encodecharset");
			// A blank encodecharset falls back to TX_DEFAULT_CHARSET.
			tmpEncodeCharset = (tmpEncodeCharset != null && tmpEncodeCharset.trim().length() > 0) ? tmpEncodeCharset : INIDefine.TX_DEFAULT_CHARSET;
			log.info(pid + "SET TX_ENCODECHARSET:" + tmpEncodeCharset + ", SYSTEM ENCODING:" + System.getProperty("file.encoding"));
			sendLen = CommunicationUtil.send(socket, messageforSend, tmpEncodeCharset);
			
			log.info(pid+"SEND OK");
		}
		catch (Exception e)
		{
			log.error(pid+"SOCKET SEND FAIL");
			log.info(pid+"SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(socket);
			throw new INIpayException(ErrorUtil.FAIL_SEND_SOCKET_42);
		}

		// A short send closes the socket and fails with FAIL_SEND_SOCKET_41.
		if (sendLen != msgLen)
		{
			log.error(pid+"SOCKET SEND FAIL ("+sendLen+"/"+msgLen+")");
			log.info(pid+"SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(socket);
			throw new INIpayException(ErrorUtil.FAIL_SEND_SOCKET_41);
		}
		
		/*********************************************
		 * RECV
		 *********************************************/
		String receivedText;
		try
		{
			receivedText = CommunicationUtil.recv(socket);
			log.info(pid+"RECV OK");
			log.debug(pid+receivedText);
		}
		catch (Exception e)
		{
			log.error(pid+"SOCKET RECV FAIL");
			log.info(pid+"SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(socket);
			throw new INIpayException(ErrorUtil.FAIL_RECV_SOCKET_41);
		}
		finally
		{			
			// Runs after both a successful and a failed receive; the elapsed time is logged in
			// either case.
			if (!useAck )
			{
				log.info(pid+"SOCKET CONNECTION CLOSE");
				CommunicationUtil.closeConnection(socket);
			}
			
			pcEndTime = System.currentTimeMillis();
			log.info(pid+"Pay Connection "+CommonUtil.getLapTime(pcStartTime, pcEndTime) );
		}

		return receivedText;
	}
	
	/**
	 * Reuses the socket that payConnection left open, and closes it in every outcome.
	 */
	public String ackConnection(String messageforSend)
	throws Exception
	{
		int msgLen = messageforSend.getBytes().length;
		int sendLen = 0;
		String receivedText="";
		
		try
		{
			sendLen = CommunicationUtil.send(socket, messageforSend);
			log.info(pid+"ACK SEND LEN="+sendLen);
			if (sendLen != msgLen)
			{
				// This is caught just below, so the socket is closed and then the same exception
				// is rethrown.
				throw new INIpayException(ErrorUtil.FAIL_SEND_ACK);
			}
			else
			{
				log.info(pid+"ACK SEND OK");
			}
		}
		catch (Exception ex_ack_send)
		{
			log.error(pid+"FAIL SEND ACK");
			log.info(pid+"SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(socket);
			
			throw ex_ack_send;
		}

		try
		{
			receivedText = CommunicationUtil.recv(socket);
			log.info(pid+"ACK RECV OK");
			log.debug(pid+receivedText);
		}
		catch (Exception ex_ack)
		{
			log.error(pid+"FAIL RECV ACK");
			throw new INIpayException(ErrorUtil.FAIL_RECV_ACK);
		}
		finally
		{
			log.info(pid+"SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(socket);
		}
		return receivedText;
	}
	
	/**
	 * Sets excutepgidc_nm from a host-name or IP prefix; earlier branches win, so "pgdev" must be
	 * tested before "pg". If no prefix matches, the previous label stays.
	 */
	private void setNM_ExcutePGIDC(String pginfo)
	{
		try
		{
			if ( pginfo != null && pginfo.length() > 0 )
			{
				if ( pginfo.toLowerCase().startsWith("netis") || pginfo.startsWith("203.0.113.17") ) actionDatas.setField("excutepgidc_nm", "[NETIS]");
				else if ( pginfo.toLowerCase().startsWith("pgdev") || pginfo.startsWith("203.0.113.18") ) actionDatas.setField("excutepgidc_nm", "[PGDEV]");
				else if ( pginfo.toLowerCase().startsWith("pg") || pginfo.startsWith("203.0.113.1") ) actionDatas.setField("excutepgidc_nm", "[MAIN]");
				else if ( pginfo.toLowerCase().startsWith("drpg") || pginfo.startsWith("203.0.113.2") ) actionDatas.setField("excutepgidc_nm", "[DR]");
				else if ( pginfo.toLowerCase().startsWith("kspg") || pginfo.startsWith("203.0.113.3") ) actionDatas.setField("excutepgidc_nm", "[KS]");			
			}
		}
		catch(Exception ex_sk)
		{
			log.warn(pid+"FAIL SETDATA EXCUTEPGIDC_NM : "+ex_sk.getMessage());
		}
	}
		
	/**
	 * Sends a header-only ACK with an empty body and tail, so the header starts with body length
	 * "00000".
	 */
	public String ackConnection() 
	throws Exception
	{
		String messageforSend = makeHeader("", "", INIDefine.CMD_REQ_ACK);			
		
		String receivedText="";
		
		receivedText = this.ackConnection(messageforSend);	

		return receivedText;
	}
	
	/**
	 * Returns FAIL_PAY unless the trimmed code has exactly RESULT_CODE_LENGTH characters and is
	 * not "null"; then only its last RESULT_CODE_CHK characters decide, and "0000" gives
	 * SUCCESS_PAY.
	 */
	public String checkResultCode(String pResultCode)
	{
		String result = INIDefine.FAIL_PAY;
		try
		{
			if( pResultCode != null && pResultCode.trim().length()>0 && (pResultCode.trim().length()==INIDefine.RESULT_CODE_LENGTH) && !pResultCode.trim().toLowerCase().equals("null") )
			{
				result = pResultCode.trim();
				String temp_code = result.substring(result.length()-INIDefine.RESULT_CODE_CHK, result.length()); //끝자리만 검증.
				result = (temp_code.equals("0000")) ? INIDefine.SUCCESS_PAY : INIDefine.FAIL_PAY;  //0000이면 성공.
				log.debug(pid+"TX_RESULTCODE : "+result);
			}
		}
		catch(Exception ex)
		{
			log.debug(pid+"WARRING : RESULT CODE SIZE.");
		}
		
		return result;
	
	}
	
	/**
	 * Formats "[code|msg]", for example "01" and "OK" give "[01|OK]"; a blank message yields ""
	 * even when a code is given.
	 */
	public String makeResultMsg(String pRCode, String pRMsg)
	{
		String result = "";
		try
		{
			if( (pRMsg != null && pRMsg.trim().length()>0))
			{
				
				result = new StringBuffer().append("[")
					.append(pRCode)
					.append("|")
					.append(pRMsg)
					.append("]").toString();
								
				log.debug(pid+"TX_RESULTMSG : "+result);
			}
		}
		catch(Exception ex)
		{
			log.warn(pid+"Make ResultMsg.");
		}
		return result;
	}
	
	//----------------------COMMON METHODS
	
	protected String getDefinePlugin(String pEnc, String param)
	{	
		String result = "";	
		try
		{
			final String LIMITE_STR=param;
			result=pEnc.substring(pEnc.indexOf(LIMITE_STR), pEnc.length());  
			result=result.substring(LIMITE_STR.length(), result.indexOf("&"));
			
			log.debug(pid+"PL_ENCRYPTED_PARSING, "+param+result);
		}
		catch(Exception ex)
		{
			log.warn(pid+"FAIL PL_ENCRYPTED_PARSING : "+param);
		}
		
		return result;
	}
	
	/**
	 * Parses the XML reply and copies every value below the root into a new INIdata.
	 */
	protected INIdata parsingReceivedData(String pxml)
	throws Exception
	{		
		INIdata result = new INIdata();
		XMLUtil xmldoc = null;
		
		try	{
	        xmldoc = new XMLUtil(false);
	        xmldoc.domParse(pxml);
	        
	        result.addData(xmldoc.getAllValues("/", log, pid));
	        
	        if (result.getResult(INIDefine.NM_RESULTCODE) != null && result.getResult(INIDefine.NM_RESULTCODE).length()>0)
	        {
	        	// The raw code is saved and passed to makeResultMsg before the next line replaces
	        	// it with SUCCESS_PAY or FAIL_PAY, so this order must be kept.
	        	result.setField(INIDefine.NM_RESULTERRCODE,result.getResult(INIDefine.NM_RESULTCODE)); //에러코드값 저장.
	        	result.setField(INIDefine.NM_RESULTMSG, this.makeResultMsg(result.getResult(INIDefine.NM_RESULTCODE), result.getResult(INIDefine.NM_RESULTMSG)));
	        	result.setField(INIDefine.NM_RESULTCODE, this.checkResultCode(result.getResult(INIDefine.NM_RESULTCODE)));
	        }
	        
		}
		catch (Exception ex2)
	    {
	    	log.error(pid+"FAIL XMLParse.");
	    	throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1); 
	    }
		
		return result;
	}
	
	//-----------------------ABSTRACT METHODS
	public abstract INIdata parseMessage(String pMsg)
	throws Exception;
	
	public abstract String makeMessage()
	throws Exception;
	
	/**
	 * setParameter calls this right after storing actionDatas, before tid generation and crypto
	 * setup.
	 */
	protected abstract void parameterCheck()
	throws Exception;
	
	/**
	 * Sets the INILite and INIAPI flags and prefixes version; exceptions are only logged, leaving
	 * the flags as far as they got.
	 */
	protected void checkINILite()
	{
		try{
		//ini api
		isINILIT= "true".equals(actionDatas.getResult("inilite"));
		if (isINILIT && "iniapi".equals(actionDatas.getResult("inilitetype").toLowerCase()) )
		{
			isINIAPI = true;
			if (isINIAPI && actionDatas.getResult("tid").length() >= 40 ) 
				useMakeTid = false;
			this.log.debug(pid+"isINIAPI = " +isINIAPI +", userMakeTid = "+useMakeTid );
		}
		
		if (isINIAPI)
		{
			version = new StringBuffer("INIAPI").append(version).toString();
		}
		else if (this.isINILIT && !isINIAPI && actionDatas.getResult("inilitetype").trim().length() == 0)
		{
			version = new StringBuffer("INILNK").append(version).toString();
		}
		else
		{
			// Outside the two cases above the upper-cased inilitetype is used, so a blank
			// inilitetype in non-INILite mode leaves version unchanged, and "abc" gives "ABC" +
			// version.
			version = new StringBuffer(actionDatas.getResult("inilitetype").trim().toUpperCase())
			.append(version).toString();
		}

		}
		catch(Exception ex)
		{
			log.warn(pid+"FAIL checkINILite. "+ex.getMessage());
		}
	}
	
	/**
	 * <pre>
	 * 요청하는 값들을 URLEncode를 해주고,
	 * element 에 urlencode 속성값을 1로 설정한다.
	 * </pre>
	 * @param pDoc
	 * @param pEl
	 * @param pText
	 * @param pEncode
	 * @param isURLEncode 이 값이 true일때만 urlencode처리
	 * @return
	 * @throws Exception
	 */
	protected Element makeElement(Document pDoc, Element pEl, String pText, String pEncode, boolean isURLEncode)
	throws Exception
	{
		if (isURLEncode && pText.length()>0) //urlencoding
		{
			pEl.appendChild(pDoc.createTextNode(CommonUtil.getURLEncode(CommonUtil.encode(pText, pEncode))));
			pEl.setAttribute("urlencode", "1");
		}
		else // no urlencoding
		{
			pEl.appendChild(pDoc.createTextNode(pText));
		}
		
		return pEl;
	}
	
	/**
	 * Remote IP of the current socket, or "" when no socket was set.
	 */
	protected String getExcutedPG() 
	throws Exception
	{
		String result = "";
		
		if (this.socket != null)
		{
			result = this.socket.getInetAddress().getHostAddress();
		}
		
		return result;
	}
	
	/**
	 * Returns the string "true" when the code is numeric, greater than 400000 and ends in "623":
	 * "500623" qualifies, while "400623" does not. Non-numeric input throws NumberFormatException
	 * to the caller.
	 */
	protected String checkMoreAction(String pRSLTCode)
	throws Exception
	{
		String result = "false";
		
		if ( pRSLTCode != null && pRSLTCode.trim().length()>0
				&& Integer.parseInt(pRSLTCode) > 400000
				&& "623".equals( pRSLTCode.trim().substring(pRSLTCode.trim().length() - 3, pRSLTCode.trim().length()) )
		)
		{
			log.debug("#checkMoreAction = true");
			result = "true";
		}
		
		return result;
	}
	
	/**
	 * Same test as checkMoreAction with the ending "626".
	 */
	protected String checkHandledAction(String pRSLTCode)
	throws Exception
	{
		String result="false";
		if ( pRSLTCode != null && pRSLTCode.trim().length()>0
				&& Integer.parseInt(pRSLTCode) > 400000
				&& "626".equals( pRSLTCode.trim().substring(pRSLTCode.trim().length() - 3, pRSLTCode.trim().length()) )
		)
		{
			log.debug("#checkHandledAction = true");
			result="true";
		}
		return result;
	}
	
	/**
	 * Resolves a host name or IP string; on failure it returns INIDefine.SOCKET_IP and reports
	 * TX9005. Any lookup taking 5 seconds or more, successful or not, is also reported as TX9007.
	 */
	private String lookupAddr(String InputDomain)
	{
		InetAddress host = null; //DNS에서 실제 IP를 찾아서 연결함.
		String connIP = null;
		
		long pStartTime=System.currentTimeMillis();	
				
		try
		{
			host = InetAddress.getByName(InputDomain); //DNS Lookup
			connIP = host.getHostAddress();
			log.info(pid+"NSLOOKUP OK ("+InputDomain+") => IP : "+connIP);
		}
		catch(Exception e)
		{
			connIP = INIDefine.SOCKET_IP; //기본 고정 IP 설정.
			log.error(pid+"NSLOOKUP FAIL ("+InputDomain+") => Default IP : "+connIP);
			ErrorUtil.sendGTHR(actionDatas, "TX9005", "DNSLOOKUP 실패 ("+InputDomain+")");
		}
		finally
		{
			String strLabTime = "";
			
			long pEndTime=System.currentTimeMillis();
			strLabTime = CommonUtil.getLapTimef(pStartTime, pEndTime);
			
			BigDecimal labTime = new BigDecimal(strLabTime);
			BigDecimal limitTime = new BigDecimal("5");
			
			if ( labTime.compareTo(limitTime) >= 0 )
			{
				ErrorUtil.sendGTHR(actionDatas, "TX9007", "DNSLOOKUP 시간 초과 ("+InputDomain+") (LapTime "+strLabTime+" sec)");
				log.warn(pid+"DNSLOOKUP 시간 초과 ("+InputDomain+") (LapTime "+strLabTime+" sec)");
			}
		}
		
		return connIP;
	}
	
	/**
	 * Chooses the secondary IP: INIDefine.SOCKET_IP_KS when the primary starts with
	 * MAIN_IP_PREFIX, otherwise INIDefine.SOCKET_IP; it also writes the choice into
	 * SVC_SOCKET_DOMAIN.
	 */
	private String getDR_IDC_IP(String IDC_IP)
	{
		if ( IDC_IP.startsWith(INIDefine.MAIN_IP_PREFIX) )
		{
			SVC_SOCKET_DOMAIN = INIDefine.SOCKET_IP_KS;
		}
		else //그 외 모든 IP에 대해서는 DR연결로...
		{
			SVC_SOCKET_DOMAIN = INIDefine.SOCKET_IP;
		}

		return SVC_SOCKET_DOMAIN;
	}
	
	/**
	 * Null until a connection has succeeded in getSocket.
	 */
	public String getCR_IDC_IP()
	{
		return CR_IDC_IP;
	}
}
