/*
 * Base class for one request/response exchange with a payment gateway over a socket. setParameter
 * must run first: it stores the request data, runs the subclass check, sets the lite/API flags,
 * can generate a tid, pulls routing values out of the "encrypted" field, loads the crypto helper
 * and records key serial numbers. A subclass body is then signed or framed by makeHeader and sent
 * by payConnection, which opens the socket with host failover and reads the reply. If useAck is
 * set, the socket stays open for ackConnection, which closes it. parsingReceivedData turns an XML
 * reply into fields with a normalised result code.
 */
package com.lorreno.inipay.actions;

import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.CommunicationUtil;
import com.lorreno.util.CryptoUtilMerge;
import com.lorreno.util.DefaultCryptoUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.XMLUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

import java.net.Socket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class INIAction {
	/**
	 * Gets a type prefix added by checkINILite. Because tx_version is written before checkINILite
	 * runs, that field receives the unprefixed value.
	 */
	protected String					version				= INIDefine.TX_VERSION;
	/**
	 * Request fields for the whole exchange. The methods below also write derived values back into
	 * it: tid, header serial numbers, crypto flag, pg1/pg2 hosts and the executing site label.
	 */
	protected INIdata					actionDatas;
	/**
	 * Null until setParameter has loaded it, so signingMessage needs setParameter to have run
	 * first.
	 */
	protected DefaultCryptoUtil			crypt;
	/**
	 * Shared by payConnection and ackConnection. ackConnection reuses the connection that
	 * payConnection left open.
	 */
	protected Socket					socket;
	protected StringBuffer				plainText;
	protected String					plainText_str;
	protected Logger					log;
	protected String					pid;
	/**
	 * isINILIT and isINIAPI are set by checkINILite, and isStatic comes from cryptmode. useMakeTid
	 * makes setParameter generate a tid. useAck makes payConnection leave the socket open.
	 */
	protected boolean					isINILIT,
										isINIAPI, isStatic, useEncrypt,
										useDecrypt, useMakeTid, useAck;
	boolean								CHK_URLENCODE		= true;

	public INIAction() {
	}

	/**
	 * Called by setParameter after actionDatas is stored but before checkINILite, so isINILIT and
	 * isINIAPI still hold their previous values at that point.
	 */
	protected abstract void parameterCheck() throws Exception;

	/**
	 * pid is prepended to every log line so that lines from one transaction can be grouped.
	 */
	public INIAction(Logger log, String pid) {
		this.log = log;
		this.pid = pid;
	}

	/**
	 * Order matters: actionDatas is stored before parameterCheck, and the flags are set before the
	 * tid decision. The crypto helper is loaded before the serial numbers are read from it.
	 */
	public void setParameter(INIdata pDatas) throws Exception {
		pDatas.setField("tx_version", version);
		log.info(pid + "DEBUG PRINT : " + pDatas.getResult("debug_print"));
		if (pDatas.getResult("debug_print").equals("true")) {
			log.debug(pid + pDatas.toString());
		}

		this.actionDatas = pDatas;

		parameterCheck();
		checkINILite();

		if (useMakeTid) {
			// A blank paymethod falls back to the request's type field as the tid's payment
			// method.
			String temp_paymethod = pDatas.getResult("paymethod").trim().length() == 0 ? pDatas.getResult("type") : pDatas.getResult("paymethod");
			String temp_inilite = pDatas.getResult("inilite");
			// An inilitetype longer than three characters replaces the inilite value passed to
			// makeTid. For example, "iniapi" (six characters) is passed trimmed instead of "true".
			if (isINILIT && pDatas.getResult("inilitetype").length() > 3 ) {
				temp_inilite = pDatas.getResult("inilitetype").trim();
				log.debug(pid + "INIAPI : " + temp_inilite);
			}
			pDatas.setField("tid", CommonUtil.makeTid(temp_paymethod, pDatas.getResult("mid"), temp_inilite));
			log.info(pid + "MAKE TID OK " + pDatas.getResult("tid"));
		}
	
		// The encrypted field is a '&'-separated key=value string. Each value is pulled out by
		// getDefinePlugin, which yields "" when the key is absent. CertVer falls back to the plain
		// CertVer request field.
		if(pDatas.getResult("encrypted").trim().length() > 0) {
			String tmp_certver = getDefinePlugin(pDatas.getResult("encrypted"), "CertVer=");
			tmp_certver = (tmp_certver != null && tmp_certver.length() > 0) ? tmp_certver : pDatas.getResult("CertVer");
			pDatas.setField(INIDefine.HEAD_NM_PGPUBSN_USERPI, tmp_certver);
			pDatas.setField("pg1", getDefinePlugin(pDatas.getResult("encrypted"), "pg1="));
			pDatas.setField("pg2", getDefinePlugin(pDatas.getResult("encrypted"), "pg2="));
			pDatas.setField("pg1ip", getDefinePlugin(pDatas.getResult("encrypted"), "pg1ip="));
			pDatas.setField("pg2ip", getDefinePlugin(pDatas.getResult("encrypted"), "pg2ip="));
		}

		try {
			log.debug(pid + "INIPAYHOME   : " + pDatas.getResult("inipayhome"));
			log.debug(pid + "MID          : " + pDatas.getResult("mid"));
			log.debug(pid + "ADMIN(KEYPW) : ****");
			log.debug(pid + "CRYPTO       : " + pDatas.getResult("crypto"));
			
			isStatic = pDatas.getResult("cryptmode").equals("static");

			this.crypt = new CryptoUtilMerge(pDatas).getCrypto(isStatic, isINILIT, pDatas, log, pid);

		} catch (Exception e) {
			log.error(pid + e.getMessage(), e);
			if (ErrorUtil.FAIL_LOAD_PG_PUBLIC_KEY_1
					.equals(e.getMessage())) {
				log.error(pid + "PGCERT KEY LOADING FAIL");
				throw new INIpayException(
						ErrorUtil.FAIL_LOAD_PG_PUBLIC_KEY_1);
			}

			log.error(pid + "PRIVATE KEY LOADING FAIL");
			throw new INIpayException(
					ErrorUtil.FAIL_LOAD_PRIVATE_KEY_2);
		} catch (Throwable t) {
			log.error(pid + "ENCRYPTION & DECRYPTION MODULES LOADING FAIL", t);
			throw new INIpayException(
					ErrorUtil.FAIL_EN_OR_DECRYPT_2);
		}

		// Failures here are only logged, so the header fields keep whatever values they already
		// held and the transaction continues.
		try {
			String pgPubSN = null;
			pgPubSN = crypt.getPGPubSN();
			pDatas.setField(INIDefine.HEAD_NM_PGUBSN_USETX, pgPubSN);
			log.debug(pid + "TX_PGPUBSN : " + pgPubSN);

			String mid = "";
			String mPubSN = "0";
			// Chooses whose key serial number to ask for: the fixed lite id, the general mkey id
			// when mkey is "1", and otherwise the merchant's own mid.
			if ("true".equals(pDatas.getResult("inilite"))) {
				mid = INIDefine.INILITE_MID;
			} else if (pDatas.getResult("mkey") != null
					&& "1".equals(pDatas.getResult("mkey"))) {
				mid = INIDefine.GENERAL_MKEY;
			} else {
				mid = pDatas.getResult("mid");
			}
			mPubSN = crypt.getMPubSN(mid);
			pDatas.setField(INIDefine.HEAD_NM_MPUBSN, mPubSN);
			log.debug(pid + "TX_MPUBSN : " + mPubSN);
			
		} catch (Exception ex_sam) {
			log.error(pid + "FAIL GET PGPUB/MPUB Sierial Number.");
		}
	}

	/**
	 * The signature is terminated with CRLF. Any failure in crypt surfaces as FAIL_SIGN.
	 */
	public String signingMessage(String plainText) throws Exception {
		String messageforSend = "";
		try {
			messageforSend = crypt.getSign(plainText) + "\r\n";
		} catch (Exception e) {
			log.error(pid + "SIGN FAIL", e);
			throw new INIpayException(ErrorUtil.FAIL_SIGN);
		}
		return messageforSend;
	}

	/**
	 * Builds a fixed-width header of lengths, crypto flag, sign algorithm, serial numbers,
	 * command, mid, price and tid, then appends body and tail. Fields are left-padded to their
	 * INIDefine widths.
	 */
	public String makeHeader(String plainText, String pTail, String pCMD) throws Exception {
		String headToPG = "";
		try {
			String flgCrypto = INIDefine.FLGCRYPTO_RC4;
			actionDatas.setField(INIDefine.HEAD_NM_FLGCRYPTO, flgCrypto);
			// RC4 is kept only for type "securepay" or escrowtype "confirm". Every other request
			// is flagged DES, overwriting the value set just above.
			if (!"securepay".equals(actionDatas.getResult("type")) && !"confirm".equals(actionDatas.getResult("escrowtype"))) {
				flgCrypto = INIDefine.FLGCRYPTO_DES;
				actionDatas.setField(INIDefine.HEAD_NM_FLGCRYPTO, flgCrypto);
			}
			// This is a character count, not a byte count, so multi-byte text is counted per char.
			int bodyLen = plainText.length();
			int tailLen = pTail.length();
			log.debug(pid + "BodyLen : " + bodyLen);
			// The body-length field cannot hold more than five digits. Larger bodies start with
			// the literal "OVER5" and carry a ten-digit length at the end of the header. For
			// example, 120000 chars gives a header ending in "0000120000".
			if(bodyLen > 99999) {
			    	headToPG = new StringBuffer().append("OVER5" /*Body Length*/)	//- OVER_BODY_LEN  -//
						.append(CommonUtil.lpadding(String.valueOf(tailLen), INIDefine.HEAD_TAIL_LEN, '0'))
						.append(actionDatas.getResult(INIDefine.HEAD_NM_FLGCRYPTO))
						.append(CommonUtil.lpadding(INIDefine.FLGSIGN_ALGO_SHA1, INIDefine.HEAD_FLGSIGN_LEN, ' ')) //- 서명Algorithm	: SHA1 고정
						.append(CommonUtil.lpadding(actionDatas.getResult(INIDefine.HEAD_NM_MPUBSN), INIDefine.HEAD_MPUBSN_LEN, ' '))
						.append(CommonUtil
								.lpadding(
										actionDatas
												.getResult(INIDefine.HEAD_NM_PGPUBSN_USERPI),
										INIDefine.HEAD_PGPUBSN_USEPI_LEN, ' '))
						.append(CommonUtil.lpadding(actionDatas
								.getResult(INIDefine.HEAD_NM_PGUBSN_USETX), INIDefine.HEAD_PGPUBSN_USETX_LEN, ' '))
						.append(pCMD)
						.append(actionDatas.getResult("mid"))
						.append(CommonUtil.lpadding(actionDatas.getResult("price"),
								INIDefine.HEAD_TOTPRICE_LEN, ' '))
						.append(CommonUtil.lpadding(actionDatas.getResult("tid"),
								INIDefine.HEAD_TID_LEN, ' '))
                                      .append(CommonUtil.lpadding(String.valueOf(bodyLen), 10, '0'))      //- 공백최소화, BODY_LENGTH     -//
						.toString();
            } else {
                   headToPG = new StringBuffer()
                                      .append(CommonUtil.lpadding(String.valueOf(bodyLen), INIDefine.HEAD_BODY_LEN, '0'))       //- Body Length      : DEFAULT -//
                                      .append(CommonUtil.lpadding(String.valueOf(tailLen), INIDefine.HEAD_TAIL_LEN, '0'))
                                      .append(actionDatas.getResult(INIDefine.HEAD_NM_FLGCRYPTO))
                                      .append(CommonUtil.lpadding(INIDefine.FLGSIGN_ALGO_SHA1, INIDefine.HEAD_FLGSIGN_LEN, ' ')) //- 서명Algorithm    : SHA1 고정
                                      .append(CommonUtil.lpadding(actionDatas.getResult(INIDefine.HEAD_NM_MPUBSN), INIDefine.HEAD_MPUBSN_LEN, ' '))
                                      .append(CommonUtil.lpadding(actionDatas.getResult(INIDefine.HEAD_NM_PGPUBSN_USERPI), INIDefine.HEAD_PGPUBSN_USEPI_LEN, ' '))
                                      .append(CommonUtil.lpadding(actionDatas.getResult(INIDefine.HEAD_NM_PGUBSN_USETX), INIDefine.HEAD_PGPUBSN_USETX_LEN, ' '))
                                      .append(pCMD)
                                      .append(actionDatas.getResult("mid"))
                                      .append(CommonUtil.lpadding(actionDatas.getResult("price"), INIDefine.HEAD_TOTPRICE_LEN, ' '))
                                      .append(CommonUtil.lpadding(actionDatas.getResult("tid"), INIDefine.HEAD_TID_LEN, ' '))
                                      .toString();
            }
		} catch (Exception e) {
			log.error(pid + "MakeHeader Fail", e);
			throw new INIpayException(ErrorUtil.FAIL_SIGN);
		}

		String messageforSend = "";
		try {
			messageforSend = headToPG + plainText	+ pTail;
		} catch (Exception e) {
			log.error(pid + "SIGN FAIL", e);
			throw new INIpayException(ErrorUtil.FAIL_SIGN);
		}

		return messageforSend;
	}

	/**
	 * Production order is pg1, then pg1ip, then pg2, then pg2ip, then the DR domain and finally
	 * the DR IP. Without pg1, the default IP is tried before moving to the DR path. Test modes
	 * connect once, with no failover.
	 */
	private void setSocket() throws Exception {
		boolean isUseDR = false;
		this.socket = null;
		try {
			// test values "true", "1" and "2" select the test servers, and anything else means
			// production.
			if (!"true".equals(actionDatas.getResult("test")) && !"1".equals(actionDatas.getResult("test")) && !"2".equals(actionDatas.getResult("test"))) {
				if(actionDatas.getResult("pg1") != null && actionDatas.getResult("pg1").trim().length() > 0){
					try {
						this.socket = getSocket(actionDatas.getResult("pg1"), INIDefine.SOCKET_PORT);
					} catch(Exception e){
						log.error(pid + "FAIL SOCKET CONNECTION(pg1).");
						CommunicationUtil.closeConnection(this.socket);
						try{
							// The pg1ip fallback runs only after pg1 failed. A blank pg1ip throws
							// straight into the catch, which marks the DR path.
							if (socket == null && actionDatas.getResult("pg1ip") != null && actionDatas.getResult("pg1ip").trim().length() > 0) {
								this.socket = getSocket(actionDatas.getResult("pg1ip"), INIDefine.SOCKET_PORT);
							} else if (socket == null || actionDatas.getResult("pg1ip").trim().length() <= 0) {
								throw new Exception("FAIL PG Connection.");
							}
						} catch(Exception ex_pg1ip){
							isUseDR = true;
							log.error(pid + "FAIL SOCKET CONNECTION(pg1ip).");
							CommunicationUtil.closeConnection(this.socket);
						}
					}
				} else {
					try{
						this.socket = getSocket(INIDefine.SOCKET_IP, INIDefine.SOCKET_PORT);
					} catch(Exception el_ex) {
						isUseDR = true;
						CommunicationUtil.closeConnection(this.socket);
					}
				}
				
			} else {
				if("2".equals(actionDatas.getResult("test"))){
					this.socket = getSocket(INIDefine.SOCKET_DOMAIN_TEST_2, INIDefine.SOCKET_PORT_TEST);
				}else if(actionDatas.getResult("testip") == null && actionDatas.getResult("testport") == null){
					this.socket = getSocket(INIDefine.SOCKET_DOMAIN_TEST, INIDefine.SOCKET_PORT_TEST);
				} else {
					// testip and testport override separately. For example, only testport "9000"
					// keeps the default test domain on port 9000. A non-numeric port throws and
					// ends as a connection failure.
					String tmp_ip = (actionDatas.getResult("testip") != null && actionDatas.getResult("testip").trim().length() > 0) ? actionDatas.getResult("testip") : INIDefine.SOCKET_DOMAIN_TEST;
					int tmp_port = (actionDatas.getResult("testport") != null && actionDatas.getResult("testport").trim().length() > 0) ? Integer.parseInt(actionDatas.getResult("testport")) : INIDefine.SOCKET_PORT_TEST;
					this.socket = getSocket(tmp_ip, tmp_port);
				}
			}
			
			// pg2 is tried only when the primary path failed. isUseDR is cleared so that DR
			// follows only if pg2 and pg2ip also fail. A blank pg2 leaves the flag set and goes
			// straight to DR.
			if (isUseDR && socket == null && actionDatas.getResult("pg2") != null && actionDatas.getResult("pg2").trim().length() > 0) {
				isUseDR = false;
				try {
					this.socket = getSocket(actionDatas.getResult("pg2"), INIDefine.SOCKET_PORT);
				} catch(Exception e){
					log.error(pid + "FAIL SOCKET CONNECTION(pg2).");
					CommunicationUtil.closeConnection(this.socket);
					try{
						if (socket == null && actionDatas.getResult("pg2ip") != null && actionDatas.getResult("pg2ip").trim().length() > 0) {
							this.socket = getSocket(actionDatas.getResult("pg2ip"), INIDefine.SOCKET_PORT);
						} else if (socket == null || actionDatas.getResult("pg2ip").trim().length() <= 0) {
							throw new Exception("FAIL PG Connection.");
						}
					} catch(Exception ex_pg2ip){
						isUseDR = true;
						log.error(pid + "FAIL SOCKET CONNECTION(pg2ip).");
						CommunicationUtil.closeConnection(this.socket);
					}
				}
			}
			
			if (isUseDR) {
				try{
					this.socket = getSocket(INIDefine.SOCKET_DOMAIN_DR, INIDefine.SOCKET_PORT);
				} catch (Exception el_ex) {
					CommunicationUtil.closeConnection(this.socket);
					// If the DR IP also fails, the exception reaches the outer catch and becomes
					// FAIL_CONN_SOCKET_2.
					this.socket = getSocket(INIDefine.SOCKET_IP_DR, INIDefine.SOCKET_PORT);
				}
			}

		} catch (Exception e) {
			log.error(pid + "FAIL SOCKET CONNECTION");
			log.info(pid + "CLOSE SOCKET CONNECTION");
			CommunicationUtil.closeConnection(this.socket);
			throw new INIpayException(ErrorUtil.FAIL_CONN_SOCKET_2);
		}
	}
	
	private Socket getSocket(String hostAddr, int port) throws Exception {
		// The site label is written before each attempt, so after failover it names the last host
		// tried.
		setNM_ExcutePGIDC(hostAddr);
		log.info(pid+"Connect to "+hostAddr + ", " + port);
		return CommunicationUtil.getConnection(hostAddr, port , INIDefine.SOCKET_TIMEOUT_DURATION, log, pid);
	}

	/**
	 * Opens the connection itself through setSocket, so each call makes a fresh connection.
	 */
	public String payConnection(String messageforSend) throws Exception {
		long pcStartTime = 0, pcEndTime = 0;
		pcStartTime = System.currentTimeMillis();

		setSocket();

		try {
			int msgLen = messageforSend.getBytes().length;
			String tmpEncodeCharset = actionDatas.getResult("encodecharset");
			// A blank or missing encodecharset falls back to TX_DEFAULT_CHARSET for the outgoing
			// bytes.
			tmpEncodeCharset = (tmpEncodeCharset != null && tmpEncodeCharset.trim().length() > 0) ? tmpEncodeCharset : INIDefine.TX_DEFAULT_CHARSET;
			log.info(pid + "SET TX_ENCODECHARSET:"+tmpEncodeCharset + ", SYSTEM ENCODING:" + System.getProperty("file.encoding"));
			int sendLen = CommunicationUtil.send(socket, messageforSend, tmpEncodeCharset);
			log.info(pid + "SEND OK");
			if (sendLen != msgLen) {
				log.info(pid + "SOCKET CONNECTION CLOSE");
				CommunicationUtil.closeConnection(this.socket);
				log.error(pid + "SOCKET SEND FAIL");
				throw new INIpayException(ErrorUtil.FAIL_SEND_SOCKET_41);
			}
		} catch (Exception e) {
			log.error(pid + "SOCKET SEND FAIL");
			log.info(pid + "SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(socket);
			throw new INIpayException(ErrorUtil.FAIL_SEND_SOCKET_42);
		}
		
		String receivedText;
		try {
			receivedText = CommunicationUtil.recv(socket);
			log.info(pid + "RECV OK");
			log.debug(pid + receivedText);
		} catch (Exception e) {
			log.error(pid + "SOCKET RECV FAIL");
			log.info(pid + "SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(socket);
			throw new INIpayException(ErrorUtil.FAIL_RECV_SOCKET_41);
		} finally {
			// Runs on success and on failure. Only useAck keeps the socket open, and then
			// ackConnection must close it.
			if (!useAck) {
				log.info(pid + "SOCKET CONNECTION CLOSE");
				CommunicationUtil.closeConnection(this.socket);
			}
			pcEndTime = System.currentTimeMillis();
			log.info(pid + "Pay Connection "
					+ CommonUtil.getLapTime(pcStartTime, pcEndTime));
		}
		return receivedText;
	}

	/**
	 * Sends on the socket left open by payConnection. The socket is closed in every outcome, so
	 * only one ack can be sent per connection.
	 */
	public String ackConnection(String messageforSend) throws Exception {
		int msgLen = messageforSend.getBytes().length;
		int sendLen = 0;
		String receivedText = "";
		try {
			sendLen = CommunicationUtil.send(socket, messageforSend);
			log.info(pid + "ACK SEND LEN=" + sendLen);
			if (sendLen != msgLen) {
				throw new INIpayException(ErrorUtil.FAIL_SEND_ACK);
			}
			log.info(pid + "ACK SEND OK");
		} catch (Exception ex_ack_send) {
			log.error(pid + "FAIL SEND ACK");
			log.info(pid + "SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(this.socket);
			// The original exception is rethrown, so a length mismatch reaches the caller as
			// FAIL_SEND_ACK.
			throw ex_ack_send;
		}
		try {
			receivedText = CommunicationUtil.recv(socket);
			log.info(pid + "ACK RECV OK");
			log.debug(pid + receivedText);
		} catch (Exception ex_ack) {
			log.error(pid + "FAIL RECV ACK");
			throw new INIpayException(ErrorUtil.FAIL_RECV_ACK);
		} finally {
			log.info(pid + "SOCKET CONNECTION CLOSE");
			CommunicationUtil.closeConnection(this.socket);
		}

		return receivedText;
	}
	
	/**
	 * Prefixes are tested from most to least specific, so "pgdev" is checked before "pg", which it
	 * also starts with. Hosts matching none of them leave the label unchanged.
	 */
	private void setNM_ExcutePGIDC(String pginfo) {
		try{
			if (pginfo != null && pginfo.length() > 0) {
				if (pginfo.toLowerCase().startsWith("netis")
						|| pginfo.startsWith("203.0.113.17")) {
					actionDatas.setField("excutepgidc_nm", "[NETIS]");
				} else if (pginfo.toLowerCase().startsWith("pgdev")
						|| pginfo.startsWith("203.0.113.18")) {
					actionDatas.setField("excutepgidc_nm", "[PGDEV]");
				} else if (pginfo.toLowerCase().startsWith("pg")
						|| pginfo.startsWith("203.0.113.1")) {
					actionDatas.setField("excutepgidc_nm", "[MAIN]");
				} else if (pginfo.toLowerCase().startsWith("drpg")
						|| pginfo.startsWith("203.0.113.2")) {
					actionDatas.setField("excutepgidc_nm", "[DR]");
				}
			}
		} catch(Exception ex_sk){
			log.warn(pid + "FAIL SETDATA EXCUTEPGIDC_NM : " + ex_sk.getMessage());
		}
	}

	public String ackConnection() throws Exception {
		// Header-only message: an empty body and tail give lengths of zero, so the normal
		// five-digit branch is used.
		String messageforSend = makeHeader("", "", INIDefine.CMD_REQ_ACK);
		String receivedText = "";
		
		receivedText = ackConnection(messageforSend);

		return receivedText;
	}

	/**
	 * Returns FAIL_PAY unless the trimmed code has exactly RESULT_CODE_LENGTH chars and is not
	 * "null". Its last RESULT_CODE_CHK chars then decide the result: "0000" gives SUCCESS_PAY and
	 * anything else gives FAIL_PAY.
	 */
	public String checkResultCode(String pResultCode) {
		String result = INIDefine.FAIL_PAY;
		try {
			if (pResultCode != null
					&& pResultCode.trim().length() > 0
					&& pResultCode.trim().length() == INIDefine.RESULT_CODE_LENGTH
					&& !pResultCode.trim().toLowerCase().equals("null")) {
				result = pResultCode.trim();
				String temp_code = result.substring(result.length()
						- INIDefine.RESULT_CODE_CHK, result.length());
				result = temp_code.equals("0000") ? INIDefine.SUCCESS_PAY
						: INIDefine.FAIL_PAY;
				log.debug(pid + "TX_RESULTCODE : " + result);
			}
		} catch (Exception ex) {
			log.debug(pid + "WARRING : RESULT CODE SIZE.");
		}
		return result;
	}

	/**
	 * Formats as "[code|message]". For example, "E100" and "no card" give "[E100|no card]". A
	 * blank message yields "", whatever the code.
	 */
	public String makeResultMsg(String pRCode, String pRMsg) {
		String result = "";
		try {
			if (pRMsg != null && pRMsg.trim().length() > 0) {
				result = new StringBuffer("[").append(pRCode).append("|")
						.append(pRMsg).append("]").toString();
				log.debug(pid + "TX_RESULTMSG : " + result);
			}
		} catch (Exception ex) {
			log.warn(pid + "Make ResultMsg.");
		}
		return result;
	}

	/**
	 * The value must be followed by '&'. For "a=1&pg1=h1&b=2" and "pg1=", the string is cut to
	 * "pg1=h1&b=2" and then to "h1". If the key is missing or the value comes last with no
	 * trailing '&', the substring throws and "" is returned.
	 */
	protected String getDefinePlugin(String pEnc, String param) {
		String result = "";
		try {
			result = pEnc.substring(pEnc.indexOf(param), pEnc.length());
			result = result.substring(param.length(),
					result.indexOf("&"));

			log.debug(pid + "PL_ENCRYPTED_PARSING, " + param + result);
		} catch (Exception ex) {
			log.warn(pid + "FAIL PL_ENCRYPTED_PARSING : " + param);
		}
		return result;
	}

	/**
	 * The raw code is copied to NM_RESULTERRCODE and used in the message before NM_RESULTCODE is
	 * overwritten with the success/fail value. Reversing these steps would lose the raw code.
	 */
	protected INIdata parsingReceivedData(String pxml) throws Exception {
		INIdata result = new INIdata();
		XMLUtil xmldoc = null;

		try {
			xmldoc = new XMLUtil(false);
			xmldoc.domParse(pxml);

			result.addData(xmldoc.getAllValues("/", log, pid));

			// Replies without a result code keep their parsed fields unchanged.
			if (result.getResult(INIDefine.NM_RESULTCODE) != null
					&& result.getResult(INIDefine.NM_RESULTCODE).length() > 0) {
				result.setField(INIDefine.NM_RESULTERRCODE,
						result.getResult(INIDefine.NM_RESULTCODE));
				result.setField(
						INIDefine.NM_RESULTMSG,
						makeResultMsg(
								result.getResult(INIDefine.NM_RESULTCODE),
								result.getResult(INIDefine.NM_RESULTMSG)));
				result.setField(
						INIDefine.NM_RESULTCODE,
						checkResultCode(result
								.getResult(INIDefine.NM_RESULTCODE)));
			}
		} catch (Exception ex2) {
			log.error(pid + "FAIL XMLParse.");
			throw new INIpayException(ErrorUtil.FAIL_PARSE_RCVDATA_1);
		}
		return result;
	}

	public abstract INIdata parseMessage(String message) throws Exception;

	public abstract String makeMessage() throws Exception;

	/***
	 * Sets the INILite/INIAPI flags and prefixes the version accordingly.
	 */
	protected void checkINILite() {
		try {
			isINILIT = "true".equals(actionDatas.getResult("inilite"));
			// Only an inilitetype of "iniapi" (any case) marks the request as an API call, and
			// only when inilite is "true".
			if (isINILIT && "iniapi".equals(actionDatas.getResult("inilitetype").toLowerCase())) {
				isINIAPI = true;
				// a supplied tid of HEAD_TID_LEN or more characters is kept
				if (isINIAPI && actionDatas.getResult("tid").length() >= INIDefine.HEAD_TID_LEN) {
					useMakeTid = false;
				}
				
				log.debug(pid + "isINIAPI = " + isINIAPI + ", userMakeTid = " + useMakeTid);
			}
			
			// API calls get "INIAPI". Lite calls with a blank type get "INILNK". All others get
			// their uppercased inilitetype as prefix, so a blank type leaves version unchanged.
			// For example, "abc" gives "ABC" plus version.
			if (isINIAPI) {
				version = new StringBuffer("INIAPI").append(version).toString();
			} else if (isINILIT && !isINIAPI && 
					actionDatas.getResult("inilitetype").trim().length() == 0) {
				version = new StringBuffer("INILNK").append(version).toString();
			} else {
				version = new StringBuffer(actionDatas.getResult("inilitetype").trim().toUpperCase())
							.append(version).toString();
			}
		} catch (Exception ex) {
			log.warn(pid + "FAIL checkINILite. " + ex.getMessage());
		}
	}

	/**
	 * With URL encoding, non-empty text is first converted with pEncode, then URL-encoded and
	 * marked with urlencode="1". Empty text is always added as-is and never marked.
	 */
	protected Element makeElement(Document pDoc,
			Element pEl, String pText, String pEncode, boolean isURLEncode)
			throws Exception {
		/* URLENCODE */
		if (isURLEncode && pText.length() > 0) {
			pEl.appendChild(pDoc.createTextNode(CommonUtil
					.getURLEncode(CommonUtil.encode(pText, pEncode))));
			pEl.setAttribute("urlencode", "1");
		} else {
			pEl.appendChild(pDoc.createTextNode(pText));
		}
		return pEl;
	}

	/**
	 * Returns "" when no socket was ever set, and otherwise the remote host address of the last
	 * connection.
	 */
	protected String getExcutedPG() throws Exception {
		String result = "";
		if (this.socket != null) {
			result = socket.getInetAddress().getHostAddress();
		}
		return result;
	}
	
	protected String checkMoreAction(String pRSLTCode) throws Exception {
		// Returns the string "true" or "false", not a boolean. The untrimmed code goes to
		// parseInt, so surrounding spaces or letters throw NumberFormatException to the caller.
		// For example, "500623" gives "true".
		String result = "false";
		// result codes above 400000 ending in 623 need a further action
		if (pRSLTCode != null && pRSLTCode.trim().length() > 0 
				&& Integer.parseInt(pRSLTCode) > 400000
				&& "623".equals(pRSLTCode.trim().substring(
					pRSLTCode.trim().length() - 3, pRSLTCode.trim().length()))) {
			log.debug("#checkMoreAction = true");
			result = "true";
		}
		
		return result;
	}
	
	protected String checkHandledAction(String pRSLTCode) throws Exception {
		// A code above 400000 whose last three digits are 626 marks a request that was already
		// processed, for example "400626". As in checkMoreAction, an unparsable code throws.
		String result = "false";
		//-> RESULTCODE가 400000(실패)보다 크고 0[626]으로 끝나는 회답일경우 기처리건
		if (pRSLTCode != null && pRSLTCode.trim().length() > 0 
				&& Integer.parseInt(pRSLTCode) > 400000
				&& "626".equals(pRSLTCode.trim().substring(
					pRSLTCode.trim().length() - 3, pRSLTCode.trim().length()))) {
			log.debug("#checkHandledAction = true");
			result = "true";
		}
		return result;
	}
}
