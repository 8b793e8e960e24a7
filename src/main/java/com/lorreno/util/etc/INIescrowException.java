/*
 * Checked exception that can carry an optional message but no wrapped cause.
 */
package com.lorreno.util.etc;

public class INIescrowException extends java.lang.Exception
{
      public INIescrowException()
      {
      }

      public INIescrowException(String msg)
      {
            super(msg);
      }
}
