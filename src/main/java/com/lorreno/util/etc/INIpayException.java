/*
 * Checked exception with three constructors: no arguments, a message, or a message together with a
 * wrapped cause.
 */
package com.lorreno.util.etc;


public class INIpayException extends java.lang.Exception
{
      public INIpayException()
      {
      }

      public INIpayException(String msg)
      {
            super(msg);
      }
      
      public INIpayException(String msg, Exception e)
      {
            super(msg, e);
      }
}
