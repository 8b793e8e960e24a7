/*
 * Checked exception that can carry an optional message and an optional wrapped cause exception.
 */
package com.lorreno.util.etc;


public class INIpayMobileException extends java.lang.Exception {
	
  public INIpayMobileException() {}

  public INIpayMobileException(String msg) {
    super(msg);
  }

  public INIpayMobileException(String msg, Exception e) {
    super(msg, e);
  }
}
