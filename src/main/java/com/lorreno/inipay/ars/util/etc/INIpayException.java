package com.lorreno.inipay.ars.util.etc;

/**
 * <p><b>INIpayException</b> : 오류시 Exception 발생 클래스.</p>
 * 
 */
public class INIpayException extends Exception {

	public INIpayException() {	
	
	}

	/**
	 * The message is kept for getMessage.
	 */
	public INIpayException(String msg){
	    super(msg);
    }
}
