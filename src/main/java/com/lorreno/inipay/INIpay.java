/*
 * Runs one payment-gateway transaction at a time over a single INIdata object. Callers load
 * request fields through SetField or SetXPath, call startAction, then read outcomes with
 * GetResult. startAction checks the home and log directories, picks an INIAction subclass by the
 * "type" field, and runs it through setParameter, makeMessage, signingMessage, makeHeader,
 * payConnection and parseMessage, adding the parsed reply back into the same INIdata. Failures
 * inside startAction are caught and recorded as a FAIL_PAY result code with a message built by
 * ErrorUtil. After startAction, payAck confirms the transaction with the gateway; payAck and
 * checkNetCancel both fall back to netCancel, which sends a separate cancel built from a copy of
 * the connection fields.
 */
package com.lorreno.inipay;

import com.lorreno.inipay.actions.INIAction;
import com.lorreno.inipay.actions.INIBasketRegistAction;
import com.lorreno.inipay.actions.INIDiscardVacctAction;
import com.lorreno.inipay.actions.INIOpenSubRegistAction;
import com.lorreno.inipay.actions.INIRefundVacctAction;
import com.lorreno.inipay.actions.INIRepayVacctAction;
import com.lorreno.inipay.actions.INIcancelAction;
import com.lorreno.inipay.actions.INIcaptureAction;
import com.lorreno.inipay.actions.INIcheckfakeAction;
import com.lorreno.inipay.actions.INIconfirmRepayAction;
import com.lorreno.inipay.actions.INIformpayAction;
import com.lorreno.inipay.actions.INIinquiryAction;
import com.lorreno.inipay.actions.INInetcancelAction;
import com.lorreno.inipay.actions.INIoidcancelAction;
import com.lorreno.inipay.actions.INIreceiptAction;
import com.lorreno.inipay.actions.INIrepayAction;
import com.lorreno.inipay.actions.INIsecurepayAction;
import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.LogUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

import java.io.File;

/**
 * Each instance carries state from startAction into payAck and netCancel, so startAction must run
 * first. datas is created once in the constructor and never cleared, so fields set for one
 * transaction are still present on a later startAction call on the same instance.
 */
public class INIpay {
    
    /**
     * Holds the action for the branch that last ran, and payAck calls ackConnection on it.
     * netCancel replaces it with the net-cancel action. The chkfake branch declares a local
     * variable of the same name, so this field is not set there.
     */
    protected INIAction ini;
    /**
     * Holds the request fields and parsed replies for the current transaction; startAction returns
     * this same object.
     */
    protected INIdata datas;

    /**
     * Holds the last framed request and last raw reply; payAck and netCancel overwrite both.
     */
    protected String MsgToPG;
    protected String MsgFromPG;

    protected Logger log;
    /**
     * Prefixes every log line of the transaction. It is taken from CommonUtil.getPID in
     * startAction and stays null until then.
     */
    protected String pid;

    /**
     * Bracket the startAction call and are passed to CommonUtil.getLapTime for the END log line.
     */
    protected long startTime;
    protected long endTime;
    
    public INIpay() {
        
        datas = new INIdata();
    }

    /**
     * Delegates to INIdata. After startAction this also returns reply fields added by
     * parseMessage, and the result code and message written by the error handlers.
     */
    public String GetResult(String pname) {
        return datas.getResult(pname);
    }

    public void SetField(String pname, String pvalue) {
    	datas.setField(pname, pvalue);
    }
    
    /**
     * Object values are stored through setObj rather than setField.
     */
    public void SetField(String pname, Object pobj) {
    	datas.setObj(pname, pobj);
    }    
    public void SetXPath(String pXPath, String pValue){
   	 datas.setXPath(pXPath, pValue);
   }
    /**
     * Runs the transaction named by the "type" field and returns datas with the outcome in it. On
     * any caught failure, NM_RESULTCODE is set to FAIL_PAY and NM_RESULTMSG to the message
     * ErrorUtil builds from the exception text.
     */
    public INIdata startAction() {
    	
        try {
        	
        	startTime = System.currentTimeMillis();
        	
        	// Sets a static flag in INIDefine, so it affects every instance in the JVM.
        	// Boolean.valueOf yields true only for "true" in any letter case, so values such as
        	// "yes" or "1" switch the flag off.
        	if(datas.get("syslogmode") != null) 
        		INIDefine.SYSLOGMODE = Boolean.valueOf(datas.getResult("syslogmode")).booleanValue();          	
            
        	// Runs before the logger exists, so its failures reach the outer catch with log still
        	// null. That is why the outer catch and finally test log for null.
        	checkINIT();
            pid = CommonUtil.getPID();

            log = LogUtil.getLogger(datas);

            // Builds an encrypted field locally with makeEncfield and sends nothing to the
            // gateway. The branch returns at once, so finally still logs, but the decryption check
            // after finally is skipped.
            if ("chkfake".equals(datas.getResult("type"))) {

                try{

                    INIcheckfakeAction ini = new INIcheckfakeAction(log, pid, datas);
                    ini.setParameter(datas);
                    
                    datas.addData(ini.makeEncfield());

                } catch (Exception e) {
                    // A failure here only sets the result fields; no net cancel is tried, since no
                    // request was sent.
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }
                return datas;
            } else if ("securepay".equals(datas.getResult("type"))) {

            	// Every network branch below follows the same order. setParameter loads fields
            	// into the action, makeMessage builds the body, signingMessage signs that body,
            	// and makeHeader wraps body and signature with the branch's command code. The
            	// signature is taken over the unwrapped body, so building the header before
            	// signing would sign different content.
            	ini = new INIsecurepayAction(log, pid, datas);
                
                try {

                    ini.setParameter(datas);

                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_PAY);

                    // Only this branch logs the full outgoing message, and only at debug level.
                    log.debug(pid + MsgToPG);

                    MsgFromPG = ini.payConnection(MsgToPG);

                    datas.addData(ini.parseMessage(MsgFromPG));

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                    // Both handlers in this branch call checkNetCancel, so any failure whose
                    // message matches one of the codes listed there is followed by a net cancel.
                    checkNetCancel(inie);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                    checkNetCancel(e);
                }
            } else if ("cancel".equals(datas.getResult("type"))) {
            	
                // Neither handler in this branch calls checkNetCancel. Both log the ResultMsg left
                // by the reply, if any, before overwriting it.
                ini = new INIcancelAction(log, pid, datas);
                try {
                    ini.setParameter(datas);
                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_CANCEL);
                    
                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));
                    
                    // When parsing leaves CANCEL_MOREACTION set to exactly "true", the same framed
                    // request is resent to a second address set. pg1 and pg2 become the DR and
                    // primary socket IPs, and pg1ip and pg2ip the matching domains. setParameter
                    // is rerun so the action takes up those endpoints. MsgToPG is neither rebuilt
                    // nor re-signed, and the second reply is added to datas after the first.
                    if("true".equals(datas.getResult(INIDefine.CANCEL_MOREACTION))){
                    	
                    	datas.setField("pg1", INIDefine.SOCKET_IP_DR);
                    	datas.setField("pg2", INIDefine.SOCKET_IP);
                    	
                    	datas.setField("pg1ip", INIDefine.SOCKET_DOMAIN_DR);
                    	datas.setField("pg2ip", INIDefine.SOCKET_DOMAIN);
                    	
                    	ini.setParameter(datas);
                        MsgFromPG = ini.payConnection(MsgToPG);
                    	datas.addData(ini.parseMessage(MsgFromPG));
                    	
                    }
                    

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    log.debug(pid + "RESULTMSG(inie) : " + datas.getResult("ResultMsg"));
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    log.debug(pid +"RESULTMSG(e) : " + datas.getResult("ResultMsg"));
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }
            } else if ("oidcancel".equals(datas.getResult("type"))) {
            	
                // Follows the cancel branch with CMD_REQ_OIDCANCEL, including the resend keyed on
                // CANCEL_MOREACTION.
                ini = new INIoidcancelAction(log, pid, datas);
                try {
                    ini.setParameter(datas);
                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_OIDCANCEL);

                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));
                    
                    if("true".equals(datas.getResult(INIDefine.CANCEL_MOREACTION))){
                    	
                    	datas.setField("pg1", INIDefine.SOCKET_IP_DR);
                    	datas.setField("pg2", INIDefine.SOCKET_IP);
                    	
                    	datas.setField("pg1ip", INIDefine.SOCKET_DOMAIN_DR);
                    	datas.setField("pg2ip", INIDefine.SOCKET_DOMAIN);
                    	
                    	ini.setParameter(datas);

                        MsgFromPG = ini.payConnection(MsgToPG);
                    	datas.addData(ini.parseMessage(MsgFromPG));
                    	
                    }
                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    log.debug(pid + "RESULTMSG(inie) : " + datas.getResult("ResultMsg"));
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                	log.error(e.getMessage(), e);
                    log.debug(pid +"RESULTMSG(e) : " + datas.getResult("ResultMsg"));
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }                
            } else if ("inquiry".equals(datas.getResult("type"))) {

                ini = new INIinquiryAction(log, pid, datas);
                try {

                    ini.setParameter(datas);

                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_INQUIRY);

                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));
                    
                    // The inquiry resend is keyed on its own INQUIRY_MOREACTION flag and uses the
                    // same address swap as cancel.
                    if("true".equals(datas.getResult(INIDefine.INQUIRY_MOREACTION))){
                    	
                    	datas.setField("pg1", INIDefine.SOCKET_IP_DR);
                    	datas.setField("pg2", INIDefine.SOCKET_IP);
                    	
                    	datas.setField("pg1ip", INIDefine.SOCKET_DOMAIN_DR);
                    	datas.setField("pg2ip", INIDefine.SOCKET_DOMAIN);
                    	
                    	ini.setParameter(datas);
                        MsgFromPG = ini.payConnection(MsgToPG);
                    	datas.addData(ini.parseMessage(MsgFromPG));
                    	
                    }

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }                
            } else if ("formpay".equals(datas.getResult("type"))) {

                // Sends with the same CMD_REQ_PAY command as securepay. Here only an
                // INIpayException leads to checkNetCancel; a plain Exception does not.
                ini = new INIformpayAction(log, pid, datas);
                try {

                    ini.setParameter(datas);

                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_PAY);

                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                    checkNetCancel(inie);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }                
            } else if ("receipt".equals(datas.getResult("type"))) {
            	
                // Also sends with CMD_REQ_PAY. Its resend is keyed on RECEIPT_MOREACTION, and only
                // the INIpayException handler calls checkNetCancel.
                ini = new INIreceiptAction(log, pid, datas);
                try {

                    ini.setParameter(datas);

                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_PAY);

                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));
                    
                    if("true".equals(datas.getResult(INIDefine.RECEIPT_MOREACTION))){
                    	
                    	datas.setField("pg1", INIDefine.SOCKET_IP_DR);
                    	datas.setField("pg2", INIDefine.SOCKET_IP);
                    	
                    	datas.setField("pg1ip", INIDefine.SOCKET_DOMAIN_DR);
                    	datas.setField("pg2ip", INIDefine.SOCKET_DOMAIN);
                    	
                    	// setParameter makes a new tid for receipt; the resent message and its ack keep the sent one.
                    	String sentTid = datas.getResult("tid");
                    	ini.setParameter(datas);
                    	datas.setField("tid", sentTid);

                        MsgFromPG = ini.payConnection(MsgToPG);
                    	datas.addData(ini.parseMessage(MsgFromPG));
                    	
                    }
                    
                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                    checkNetCancel(inie);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }
            } else if ("capture".equals(datas.getResult("type"))) {

                // This branch and the repay, repaycnf, subreg, basketreg and repayvacct branches
                // make a single request. They have no resend and no net cancel on failure.
                ini = new INIcaptureAction(log, pid, datas);
                try {

                    ini.setParameter(datas);

                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_CAPTURE);

                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }
            } else if ("repay".equals(datas.getResult("type"))) {
            	
                ini = new INIrepayAction(log, pid, datas);
                try {

                	ini.setParameter(datas);

                	MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_REPAY);

                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }                
            } else if ("repaycnf".equals(datas.getResult("type"))) {
            	
                ini = new INIconfirmRepayAction(log, pid, datas);
                try {

                	ini.setParameter(datas);

                	MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_REPAYCNF);

                    MsgFromPG = ini.payConnection(MsgToPG);
                    datas.addData(ini.parseMessage(MsgFromPG));

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }                
            } else if ("subreg".equals(datas.getResult("type"))) {
            	
                ini = new INIOpenSubRegistAction(log, pid, datas);
                try {

                	ini.setParameter(datas);

                	MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_SUBREG);
                    
                    MsgFromPG = ini.payConnection(MsgToPG);

                    datas.addData(ini.parseMessage(MsgFromPG));

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }
                
            } else if ("basketreg".equals(datas.getResult("type"))) {

                ini = new INIBasketRegistAction(log, pid, datas);
                try {

                    ini.setParameter(datas);

                    MsgToPG = ini.makeMessage();
                    String TailToPG = ini.signingMessage(MsgToPG);
                    MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_BSKREG);
                    
                    MsgFromPG = ini.payConnection(MsgToPG);

                    datas.addData(ini.parseMessage(MsgFromPG));

                } catch (INIpayException inie) {
                    log.error(inie.getMessage(), inie);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
                }
            } else if("refundvacct".equals(datas.getResult("type"))){
            	// The resend for refundvacct is keyed on CANCEL_MOREACTION, the same flag the
            	// cancel branches read.
            	ini = new INIRefundVacctAction(log,  pid, datas);
            	try{
            		ini.setParameter(datas);
            		MsgToPG = ini.makeMessage();
            		String TailToPG = ini.signingMessage(MsgToPG);
            		MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_REFUNDVACCT);
   
            		MsgFromPG = ini.payConnection(MsgToPG);            		
            		datas.addData(ini.parseMessage(MsgFromPG));
            		
            		if("true".equals(datas.getResult(INIDefine.CANCEL_MOREACTION))){
                    	
                    	datas.setField("pg1", INIDefine.SOCKET_IP_DR);
                    	datas.setField("pg2", INIDefine.SOCKET_IP);
                    	
                    	datas.setField("pg1ip", INIDefine.SOCKET_DOMAIN_DR);
                    	datas.setField("pg2ip", INIDefine.SOCKET_DOMAIN);
                    	
                    	ini.setParameter(datas);

                        MsgFromPG = ini.payConnection(MsgToPG);
                    	datas.addData(ini.parseMessage(MsgFromPG));            		
            		}
            	} catch(INIpayException inie){
            		log.error(inie.getMessage(), inie);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
            	} catch(Exception e){
            		log.error(e.getMessage(), e);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
            	}
            } else if("repayvacct".equals(datas.getResult("type"))){

            	ini = new INIRepayVacctAction(log, pid, datas);
            	try{
            		ini.setParameter(datas);
            		MsgToPG = ini.makeMessage();
            		String TailToPG = ini.signingMessage(MsgToPG);
            		// Sends with CMD_REQ_REPAY, the same command code as the repay branch, but
            		// through its own action class.
            		MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_REPAY);
   
            		MsgFromPG = ini.payConnection(MsgToPG);            		
            		datas.addData(ini.parseMessage(MsgFromPG));
            	} catch(INIpayException inie){
            		log.error(inie.getMessage(), inie);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
            	} catch(Exception e){
            		log.error(e.getMessage(), e);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
            	}
            } else if("discardvacct".equals(datas.getResult("type"))){
            	ini = new INIDiscardVacctAction(log,  pid, datas);
            	try{
            		ini.setParameter(datas);
            		MsgToPG = ini.makeMessage();
            		String TailToPG = ini.signingMessage(MsgToPG);
            		MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_DISCARDVACCT);
   
            		MsgFromPG = ini.payConnection(MsgToPG);            		
            		datas.addData(ini.parseMessage(MsgFromPG));
            		
            		if("true".equals(datas.getResult(INIDefine.CANCEL_MOREACTION))){
                    	
                    	datas.setField("pg1", INIDefine.SOCKET_IP_DR);
                    	datas.setField("pg2", INIDefine.SOCKET_IP);
                    	
                    	datas.setField("pg1ip", INIDefine.SOCKET_DOMAIN_DR);
                    	datas.setField("pg2ip", INIDefine.SOCKET_DOMAIN);
                    	
                    	ini.setParameter(datas);

                        MsgFromPG = ini.payConnection(MsgToPG);
                    	datas.addData(ini.parseMessage(MsgFromPG));            		
            		}
            	} catch(INIpayException inie){
            		log.error(inie.getMessage(), inie);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
            	} catch(Exception e){
            		log.error(e.getMessage(), e);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
            	}
            } else if("recovervacct".equals(datas.getResult("type"))){
                // Reuses INIDiscardVacctAction. Only the command code CMD_REQ_RECOVERVACCT sets it
                // apart from discardvacct.
                ini = new INIDiscardVacctAction(log,  pid, datas);
                try{
            		ini.setParameter(datas);
            		MsgToPG = ini.makeMessage();
            		String TailToPG = ini.signingMessage(MsgToPG);
            		MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_RECOVERVACCT);
   
            		MsgFromPG = ini.payConnection(MsgToPG);            		
            		datas.addData(ini.parseMessage(MsgFromPG));
            		
            		if("true".equals(datas.getResult(INIDefine.CANCEL_MOREACTION))){
                    	
                    	datas.setField("pg1", INIDefine.SOCKET_IP_DR);
                    	datas.setField("pg2", INIDefine.SOCKET_IP);
                    	
                    	datas.setField("pg1ip", INIDefine.SOCKET_DOMAIN_DR);
                    	datas.setField("pg2ip", INIDefine.SOCKET_DOMAIN);
                    	
                    	ini.setParameter(datas);

                        MsgFromPG = ini.payConnection(MsgToPG);
                    	datas.addData(ini.parseMessage(MsgFromPG));            		
            		}
            	} catch(INIpayException inie){
            		log.error(inie.getMessage(), inie);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(inie.getMessage(), datas, log, pid));
            	} catch(Exception e){
            		log.error(e.getMessage(), e);
            		datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                    datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
            	}
            } else {

                // Reached for any other type value, including a missing one. Nothing is sent and
                // ini is left as it was. The early return skips the decryption check after
                // finally.
                datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
                datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(ErrorUtil.UNKNOWN_TYPE, datas, log, pid));
                
                return datas;
            }

        } catch (Exception e) {
            // Catches failures outside the per-branch handlers, such as checkINIT rejecting
            // inipayhome. When the failure comes from checkINIT or getLogger, log is still null,
            // so only the result fields record it.
            if (log != null) log.error("INIpay55_ERROR : " + e.getMessage(), e);
            datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
            datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(e.getMessage(), datas, log, pid));
            return datas;
        } finally {

            // Runs on every exit, including the early returns, so each call logs one END line. A
            // failed cancel with tid T1 logs "END cancel, [ TID:T1 ], <code>|<message>, <lap
            // time>"; chkfake leaves out the TID part.
            if (log != null) log.info(pid + "TRANSACTION COMPLETE ");
            endTime = System.currentTimeMillis();

            StringBuffer tMsg = new StringBuffer();
            tMsg.append("END " + datas.getResult("type"));

            if(!"chkfake".equals(datas.getResult("type"))){
                tMsg.append(", [ TID:" + datas.getResult("tid") + " ]");
            }

            tMsg.append(", " + datas.getResult(INIDefine.NM_RESULTCODE) + "|");
            tMsg.append(datas.getResult(INIDefine.NM_RESULTMSG) + ", ");
            tMsg.append(CommonUtil.getLapTime(startTime, endTime) );
            
            if (log != null) log.info(pid + tMsg.toString());
            if (log != null) log.info("--------------------------------------------------------------------------------");
        }

        // Reached only when no early return happened, that is, after a dispatched network branch.
        // If the action left a non-blank value under TX_FAIL_DECRYPT, the outcome becomes FAIL_PAY
        // with a message built from that value. This runs after finally, so the END line already
        // logged shows the earlier result code.
        if(datas.getResult(ErrorUtil.TX_FAIL_DECRYPT).trim().length()>0){
            log.info(pid+"DIFFERENT KEY.");
            datas.setField(INIDefine.NM_RESULTCODE, INIDefine.FAIL_PAY);
            datas.setField(INIDefine.NM_RESULTMSG, ErrorUtil.getMessage(datas.getResult(ErrorUtil.TX_FAIL_DECRYPT), datas, log, pid));
        }
        
        return datas;
    }

    /**
     * Confirms the transaction by sending "Ack:" plus the tid through the action that ran in
     * startAction, and expects the gateway to echo it back unchanged. For tid T1 the request is
     * "Ack:T1". Any other reply, or any exception, triggers netCancel and returns false. It relies
     * on ini, log and pid set by startAction. If a cancel was sent, ini, MsgToPG and MsgFromPG
     * afterwards hold net-cancel state.
     */
    public boolean payAck(){

    	String ACK_MSG = "Ack:";
        MsgToPG = ACK_MSG + datas.getResult("tid");

        log.info(pid + "ACK INVOKE");
        
        try {

            MsgFromPG = ini.ackConnection(MsgToPG);

            if (!MsgToPG.equals(MsgFromPG)) {
                netCancel();
                return false;
            }

        } catch (Exception e) {
            log.info(pid + "ACK FAIL");
            netCancel();
            return false;
        }
        
        log.info(pid + "ACK SUCCESS");
        log.info(pid + "TRANSACTION END");

        return true;
    }
    
    
    /**
     * Cancels the current tid using a fresh INIdata, so the caller's datas keeps its own results.
     * Only the connection and mode fields listed below are copied. The cancel result is logged but
     * never written back to datas.
     */
    private void netCancel() {

        INIdata netCanceldata = new INIdata();

        try {
            netCanceldata.setField("type", "cancel");
            netCanceldata.setField("mid", datas.getResult("mid"));
            netCanceldata.setField("tid", datas.getResult("tid"));
            netCanceldata.setField("inipayhome", datas.getResult("inipayhome"));
            netCanceldata.setField("logMode", datas.getResult("logMode"));
            netCanceldata.setField("admin", datas.getResult("admin"));
            netCanceldata.setField("crypto", datas.getResult("crypto"));
            netCanceldata.setField("inilite", datas.getResult("inilite"));
            netCanceldata.setField("inilitetype", datas.getResult("inilitetype"));
            netCanceldata.setField("test", datas.getResult("test"));
            netCanceldata.setField("debug", datas.getResult("debug"));
            netCanceldata.setField("testip", datas.getResult("testip"));
            netCanceldata.setField("testport", datas.getResult("testport"));
            // Routes the cancel to the endpoint stored under excutedpg rather than to the
            // configured pg1.
            netCanceldata.setField("pg1", datas.getResult("excutedpg"));          

            // The cancel gets its own logger built from the copied fields, and its result line is
            // written to both loggers.
            Logger netcancel_log = LogUtil.getLogger(netCanceldata);
            ini = new INInetcancelAction(netcancel_log, pid, netCanceldata);
            ini.setParameter(netCanceldata);

            MsgToPG = ini.makeMessage();
            String TailToPG = ini.signingMessage(MsgToPG);
            MsgToPG = ini.makeHeader(MsgToPG, TailToPG, INIDefine.CMD_REQ_NETCANCEL);

            MsgFromPG = ini.payConnection(MsgToPG);
            netCanceldata.addData(ini.parseMessage(MsgFromPG));
            
            log.info(pid + "COMPLETE NET CANCEL ," + netCanceldata.getResult(INIDefine.NM_RESULTMSG));
            netcancel_log.info(pid + "COMPLETE NET CANCEL, " + netCanceldata.getResult(INIDefine.NM_RESULTMSG));

        } catch (Exception e) {
            // Any failure is caught and only logged, so callers cannot tell from a return value
            // whether the cancel went through.
            log.info(pid + "FAIL NET CANCEL");
        } 
    }
    
    /**
     * Returns "" instead of null or a blank pid, so callers can concatenate it even before
     * startAction has run.
     */
    public String getPID() {
        String result = "";

        if( pid != null && pid.trim().length()>0 ) {
            result = pid;
        }       
        return result;
    }

    
    /**
     * Returns null until startAction has created the logger.
     */
    public Logger getLOG(){
        Logger result = null;
        
        if( log != null ) { 
            result = log;
        }
        return result;
    }
  
    /**
     * Sends a net cancel only when the exception message equals one of the listed ErrorUtil codes:
     * signature check, decryption, ack send or receive, or one of the socket-receive failures. Any
     * other message, including a null one, leaves the transaction as it is. Only the securepay,
     * formpay and receipt handlers call it.
     */
    protected void checkNetCancel(Exception ini_ex){

        if (ErrorUtil.FAIL_CHK_SIGN.equals(ini_ex.getMessage())     ||
            ErrorUtil.FAIL_DECRYPT_5.equals(ini_ex.getMessage())    ||
            ErrorUtil.FAIL_SEND_ACK.equals(ini_ex.getMessage())     ||
            ErrorUtil.FAIL_RECV_ACK.equals(ini_ex.getMessage())     ||
            
            ErrorUtil.FAIL_RECV_SOCKET_1.equals(ini_ex.getMessage()) ||
            ErrorUtil.FAIL_RECV_SOCKET_2.equals(ini_ex.getMessage()) ||
            ErrorUtil.FAIL_RECV_SOCKET_3.equals(ini_ex.getMessage()) ||
            ErrorUtil.FAIL_RECV_SOCKET_4.equals(ini_ex.getMessage()) ||
            ErrorUtil.FAIL_RECV_SOCKET_5.equals(ini_ex.getMessage()) ||
            ErrorUtil.FAIL_RECV_SOCKET_6.equals(ini_ex.getMessage()) ||
            ErrorUtil.FAIL_RECV_SOCKET_7.equals(ini_ex.getMessage()) ||
            ErrorUtil.FAIL_RECV_SOCKET_41.equals(ini_ex.getMessage())) {

            netCancel();
            log.info(pid + "COMPLETE NETCANCEL");
        }
    }
    
    /**
     * Checks inipayhome and the log directory before any logger exists. Problems are printed to
     * System.err and thrown as INIpayException codes that startAction's outer catch turns into
     * result fields.
     */
    protected void checkINIT() throws Exception {

        File inipayHome = null;
        File inipayLogPath = null;
        
        try {
            // A missing inipayhome stops the check before any File is built.
            if(CommonUtil.checkNull(datas.getResult("inipayhome"))) {
                System.err.println("INIpayTX : INIPAYHOME is NULL");
                throw new INIpayException(ErrorUtil.NULL_FIELD_INIPAYHOME);
            }

            inipayHome = new File(datas.getResult("inipayhome"));            
            
            String logDir = CommonUtil.changeNulltoSpace(datas.getResult("logDir")); 
            
            // Without logDir, the log directory defaults to a folder under inipayhome: an
            // inipayhome of "/opt/inipay" gives "/opt/inipay/log".
            if("".equals(logDir)){
                logDir = CommonUtil.changeNulltoSpace(datas.getResult("inipayhome")) + "/log";
            }
            
            inipayLogPath = new File(logDir);

            // A relative inipayhome fails with FAIL_INIT_LOG_1. A log directory that File.canWrite
            // rejects, which also happens when it does not exist, fails with FAIL_INIT_LOG_2 only
            // while log4jpath is empty.
            if( ! inipayHome.isAbsolute() ) {
                System.err.println("INIpayTX : 로그초기화오류 - inipayhome 절대경로 설정");
                throw new INIpayException(ErrorUtil.FAIL_INIT_LOG_1);
            }else if( ! inipayLogPath.canWrite() && datas.getResult("log4jpath").equals("") ) {
                System.err.println("INIpayTX : 로그초기화오류 - LOG(Directory) can't Write:" + inipayLogPath.getAbsolutePath());
                throw new INIpayException(ErrorUtil.FAIL_INIT_LOG_2);
            }

        } catch (Exception ex_h) {
            // Rethrows the same exception after a generic stderr note, so startAction still sees
            // the specific ErrorUtil code as the message.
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
}
