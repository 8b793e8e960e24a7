/*
 * Runs one escrow request against the payment gateway and reports the outcome through a shared
 * INIdata store. Callers put request fields in with SetField or SetXPath, call startAction, then
 * read reply fields and the result code and message with GetResult. startAction picks an action
 * class from the "escrowtype" field and drives it through parameter setup, message building,
 * signing, header wrapping, sending and reply parsing. Failures are written into the same store as
 * FAIL_PAY plus a message instead of being thrown. Some signing, decryption and acknowledgement
 * failures also trigger a net cancel, which is sent from a separate INIdata.
 */
package com.lorreno.inipay.escrow;

import com.lorreno.inipay.actions.INIAction;
import com.lorreno.inipay.actions.INInetcancelAction;
import com.lorreno.inipay.escrow.actions.INIescrowConfirmAction;
import com.lorreno.inipay.escrow.actions.INIescrowDeliveryAction;
import com.lorreno.inipay.escrow.actions.INIescrowDeliveryStatusAction;
import com.lorreno.inipay.escrow.actions.INIescrowDenyConfirmAction;
import com.lorreno.inipay.escrow.actions.INIescrowFormpayComfirmAction;
import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.LogUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIescrowDefine;
import com.lorreno.util.etc.INIescrowException;
import com.lorreno.util.etc.INIpayException;

public class INIescrow {
	/**
	 * Escrow action chosen by startAction for the current escrowtype; replaced on each call.
	 */
	private INIAction iniescrow;
	/**
	 * Separate action used only by netCancel, so the escrow action that failed is left as it was.
	 */
	private INIAction ini;
	/**
	 * Input fields, the merged reply and the result code and message all live in this one object,
	 * and nothing here clears it between calls.
	 */
	private INIdata datas = new INIdata();
	/**
	 * Last request text sent; netCancel overwrites it, and MsgFromPG, with the cancel exchange.
	 */
	private String MsgToPG;
	private String MsgFromPG;
	private Logger log;
	/**
	 * Taken at the start of startAction and reused in netCancel's log lines, so both carry the
	 * same id.
	 */
	private String pid;
	/**
	 * startTime and endTime feed the lap time in the END log line.
	 */
	protected long startTime;
	protected long endTime;
	/**
	 * Reads caller-set fields and parsed reply fields alike, since both are kept in datas.
	 */
	public String GetResult(String pname)
	{
		return datas.getResult(pname);
	}
	
	public void SetField(String pname, String pvalue)
	{
		datas.setField(pname, pvalue);
	}
	
	/**
	 * Object variant, stored through setObj rather than setField.
	 */
	public void SetField(String pname, Object pobj)
	{
		datas.setObj(pname, pobj);
	}

	public void SetXPath(String pXPath, String pValue)
	{
		datas.setXPath(pXPath, pValue);
	}
	
	
	/**
	 * Returns the same datas instance the setters filled, with the reply merged in or a FAIL_PAY
	 * result recorded.
	 */
	public INIdata startAction()
	{
		try{
			startTime = System.currentTimeMillis();
			pid = CommonUtil.getPID();
			// The logger is built from datas, so any logging fields must be set before startAction
			// is called.
			log = LogUtil.getLogger(datas);
			
			// Five escrowtype values are handled: dlv, dlvs, confirm, formpay_confirm and dcnf;
			// anything else falls to the final else.
			if("dlv".equals(datas.getResult("escrowtype")))
			{
				iniescrow = new INIescrowDeliveryAction(log, pid, datas);
				try
				{
					// Each step uses the previous step's output: the signature tail is computed
					// over the body, the header wraps body and tail under a command, and the
					// parsed reply is merged into datas. The order cannot change.
					iniescrow.setParameter(datas);
						
					MsgToPG = iniescrow.makeMessage();
					String TailToPG = iniescrow.signingMessage(MsgToPG);
					// Delivery registration always uses a fixed command constant.
					MsgToPG = iniescrow.makeHeader(MsgToPG, TailToPG, INIescrowDefine.CMD_ESCROW_REQ_DLV);
					MsgFromPG = iniescrow.payConnection(MsgToPG);
					datas.addData(iniescrow.parseMessage(MsgFromPG));
				}
				catch(INIpayException inie)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
					
					// A net cancel is attempted only from the INIpayException path, and only
					// for the messages checkNetCancel matches. The generic Exception catch below
					// records the failure without cancelling.
					checkNetCancel(inie);
				}
				catch(Exception e)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
				}
			}
			else if("dlvs".equals(datas.getResult("escrowtype")))
			{
				// Same pipeline as dlv, with its own action class and command.
				iniescrow = new INIescrowDeliveryStatusAction(log, pid, datas);
				try
				{
					iniescrow.setParameter(datas);
							
					MsgToPG = iniescrow.makeMessage();
					String TailToPG = iniescrow.signingMessage(MsgToPG);
					MsgToPG = iniescrow.makeHeader(MsgToPG, TailToPG, INIescrowDefine.CMD_ESCROW_REQ_DLVS);
							
					MsgFromPG = iniescrow.payConnection(MsgToPG);
					datas.addData(iniescrow.parseMessage(MsgFromPG));
				}
				catch(INIpayException inie)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
							
					checkNetCancel(inie);
				}
				catch(Exception e)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
				}
			}
			
			else if("confirm".equals(datas.getResult("escrowtype"))) 
			{
				log.debug(pid+"ESCROWTYPE : "+datas.getResult("escrowtype"));
				iniescrow = new INIescrowConfirmAction(log, pid, datas);
				try
				{
					iniescrow.setParameter(datas);
						
					MsgToPG = iniescrow.makeMessage();
					String TailToPG = iniescrow.signingMessage(MsgToPG);
					// Unlike dlv, the command comes from the caller's HEAD_NM_CMD field, so one
					// action class serves several commands; netCancel checks this same field for
					// the deny command.
					MsgToPG = iniescrow.makeHeader(MsgToPG, TailToPG, datas.getResult(INIDefine.HEAD_NM_CMD));
							
					MsgFromPG = iniescrow.payConnection(MsgToPG);
					datas.addData(iniescrow.parseMessage(MsgFromPG));
				}
				catch(INIpayException inie)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
							
					checkNetCancel(inie);
				}
				catch(Exception e)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
				}
			}
			
			else if("formpay_confirm".equals(datas.getResult("escrowtype"))) 
			{
				log.debug(pid+"ESCROWTYPE : "+datas.getResult("escrowtype"));
				iniescrow = new INIescrowFormpayComfirmAction(log, pid, datas);
				try
				{
					iniescrow.setParameter(datas);
						
					MsgToPG = iniescrow.makeMessage();
					String TailToPG = iniescrow.signingMessage(MsgToPG);
					// Also takes the command from the caller's HEAD_NM_CMD field.
					MsgToPG = iniescrow.makeHeader(MsgToPG, TailToPG, datas.getResult(INIDefine.HEAD_NM_CMD));
							
					MsgFromPG = iniescrow.payConnection(MsgToPG);
					datas.addData(iniescrow.parseMessage(MsgFromPG));
				}
				catch(INIpayException inie)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
							
					checkNetCancel(inie);
				}
				catch(Exception e)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
				}
			}
			else if("dcnf".equals(datas.getResult("escrowtype"))) 
			{
				// This branch catches INIescrowException and never calls checkNetCancel, so a dcnf
				// failure is only recorded.
				iniescrow = new INIescrowDenyConfirmAction(log, pid, datas);
				try
				{
					iniescrow.setParameter(datas);
						
					MsgToPG = iniescrow.makeMessage();
					String TailToPG = iniescrow.signingMessage(MsgToPG);
					MsgToPG = iniescrow.makeHeader(MsgToPG, TailToPG, INIescrowDefine.CMD_ESCROW_REQ_DCNF);
							
					MsgFromPG = iniescrow.payConnection(MsgToPG);
					datas.addData(iniescrow.parseMessage(MsgFromPG));
				}	
				catch(INIescrowException inie)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
				
				}
				catch(Exception e)
				{
					datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
					datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
					log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
				}
			}
			else
			{
				// For example, an empty or "cancel" escrowtype lands here; the early return skips
				// the completion log and the key check.
				datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
				datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(ErrorUtil.UNKNOWN_TYPE, datas, log, pid));
				log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
				return datas;
			}
		}
		catch(Exception e)
		{
			// Covers failures outside the per-branch try blocks, such as getPID, getLogger or an
			// action constructor; this path also returns early.
			datas.setField(INIescrowDefine.NM_RESULTCODE, INIescrowDefine.FAIL_PAY);
			datas.setField(INIescrowDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
			log.error(pid + " RESULT : " + datas.getResult(INIescrowDefine.NM_RESULTCODE) + "|" + datas.getResult(INIescrowDefine.NM_RESULTMSG));
			return datas;	
		}
		// Reached after any of the five branches, whether the request succeeded or a branch catch
		// recorded a failure.
		log.info(pid + "TRANSACTION COMPLETE ");
		endTime = System.currentTimeMillis();
		StringBuffer tMsg = new StringBuffer();
		tMsg.append("END ").append(datas.getResult("type"));
		tMsg.append(", [ TID:").append(datas.getResult("tid")); 
		tMsg.append(" ], ").append(datas.getResult(INIDefine.NM_RESULTCODE)).append("|");
		tMsg.append(datas.getResult(INIDefine.NM_RESULTMSG)).append(", ");
		tMsg.append(CommonUtil.getLapTime(startTime, endTime));
		log.info(pid + tMsg.toString());
		log.info("--------------------------------------------------------------------------------");
		
		// A non-blank TX_FAIL_DECRYPT value turns the result into FAIL_PAY with a matching
		// message. The END line above was already logged, so it still shows the earlier result.
		if(datas.getResult(ErrorUtil.TX_FAIL_DECRYPT).trim().length() > 0)
		{
			log.info(pid + "DIFFERENT KEY.");
			
			datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
			datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(datas.getResult(ErrorUtil.TX_FAIL_DECRYPT), datas, log, pid));
		}
		return datas;
	}
	
	
	/**
	 * Sends a cancel for the current tid, and any error is swallowed, so the caller keeps the
	 * original failure result whether or not the cancel goes through.
	 */
	private void netCancel()
	{
		// A fresh store, so the cancel request carries only the copied fields below and none of
		// the failed request's other data.
		INIdata netCanceldata = new INIdata();
		try
		{
			netCanceldata.setField("type"		, "cancel");
			netCanceldata.setField("mid"		, datas.getResult("mid"));
			netCanceldata.setField("tid"		, datas.getResult("tid"));
			netCanceldata.setField("escrowtype"	, datas.getResult("escrowtype"));
			netCanceldata.setField("inipayhome"	, datas.getResult("inipayhome"));
			netCanceldata.setField("logMode"	, datas.getResult("logMode"));
			netCanceldata.setField("admin"		, datas.getResult("admin"));
			netCanceldata.setField("inilite"	, datas.getResult("inilite"));
			netCanceldata.setField("test"		, datas.getResult("test"));
			netCanceldata.setField("debug"		, datas.getResult("debug"));
			netCanceldata.setField("testip"		, datas.getResult("testip"));
			netCanceldata.setField("testport"	, datas.getResult("testport"));
			// The cancel takes its pg1 value from the excutedpg entry recorded in datas.
			netCanceldata.setField("pg1"		, datas.getResult("excutedpg"));


			// Gets its own logger built from netCanceldata but reuses the request's pid.
			ini = new INInetcancelAction(LogUtil.getLogger(netCanceldata), pid, netCanceldata);

			ini.setParameter(netCanceldata);
			MsgToPG = ini.makeMessage();
			String TailToPG = ini.signingMessage(MsgToPG);
			
			// Command choice: dlv gives the delivery net cancel, and confirm gives the confirm net
			// cancel, or the deny one when HEAD_NM_CMD was the deny command. Every other type,
			// such as dlvs or formpay_confirm, keeps TCNC.
			String netCancel_CMD = INIescrowDefine.CMD_ESCROW_REQ_TCNC;
			
			if("dlv".equals(datas.getResult("escrowtype")))
			{
				netCancel_CMD = INIescrowDefine.CMD_ESCROW_NETCANCEL_DLV_REQ;
			}
			else if("confirm".equals(datas.getResult("escrowtype"))) 
			{
				netCancel_CMD = INIescrowDefine.CMD_ESCROW_NETCANCEL_CNF_REQ;
				if (INIescrowDefine.CMD_ESCROW_REQ_DNY.equals(datas.getResult(INIDefine.HEAD_NM_CMD)))
					netCancel_CMD = INIescrowDefine.CMD_ESCROW_NETCANCEL_DNY_REQ;
			}
			
			MsgToPG = ini.makeHeader(MsgToPG, TailToPG, netCancel_CMD);

			MsgFromPG = ini.payConnection(MsgToPG);
			log.debug("receive ok");
			// The cancel reply is kept in netCanceldata, so the failed request's result stays in datas.
			netCanceldata.addData(ini.parseMessage(MsgFromPG));
			
			log.info(pid + "NET CANCEL(" + netCanceldata.getResult(INIescrowDefine.NM_RESULTMSG) + ")");
		}
		catch(Exception e)
		{
			// If the failure came before the reply was parsed, netCanceldata holds no result
			// message, so this line may show an empty one.
			log.info(pid + "NET CANCEL FAIL(" + netCanceldata.getResult(INIescrowDefine.NM_RESULTMSG) + ")");
		}
	}

	/**
	 * Exact string match of the exception message against four ErrorUtil codes. A null or
	 * different message, such as a plain network error text, sends no cancel.
	 */
	protected void checkNetCancel(Exception ini_ex)
	{
		if(ErrorUtil.FAIL_CHK_SIGN.equals(ini_ex.getMessage()) || ErrorUtil.FAIL_DECRYPT_5.equals(ini_ex.getMessage()) || ErrorUtil.FAIL_SEND_ACK.equals(ini_ex.getMessage()) || ErrorUtil.FAIL_RECV_ACK.equals(ini_ex.getMessage()))
		{
			netCancel();		
		}
		
	}
	
}
