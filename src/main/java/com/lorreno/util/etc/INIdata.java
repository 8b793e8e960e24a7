/*
 * Keeps string fields in the Hashtable itself: setField and setObj store an empty string in place
 * of null, addData copies another table's entries through setField, and getResult reads them back.
 * A separate map collects path-value pairs, which getXPathData returns, or null while it is empty.
 */
package com.lorreno.util.etc;

import com.lorreno.util.CommonUtil;

import java.util.Enumeration;
import java.util.Hashtable;

public class INIdata extends Hashtable {

    private Hashtable xpathData = new Hashtable();

    public String getResult( String key )
    {
      String resultStr = "";
      // Keys matching sessionkey or encrypted in any letter case have their stored string passed
      // through CommonUtil.arrangeNewLine; every other key goes through changeNulltoSpace.
      if(  key.toLowerCase().equals( "sessionkey" ) || key.toLowerCase().equals( "encrypted" ) ) {
        resultStr = (String)get(key);
        resultStr = CommonUtil.arrangeNewLine(resultStr);
        return resultStr;
      } else {
        return CommonUtil.changeNulltoSpace( get(key) );
      }
    }
    
	public void setField( String key, String value )
	{
	  if( value != null) 
	    put( key, value );
	  else 
	    put( key, "" );
	}
    	
    public void setObj( String key, Object valueObj )
    {
      if( valueObj != null)
        put( key, valueObj );
      else 
        put( key, "" );
    }
    
    public void addData( Hashtable inihdt )
    {
       String key = "";
       Enumeration e = inihdt.keys();
       while( e.hasMoreElements() )
       {
          // Every key and value of the source table must be a String, or these casts throw
          // ClassCastException.
          key = (String)e.nextElement();
          setField(key, (String)inihdt.get(key) );
       }
    }

    public void setXPath(String pXPath, String pValue)
    {
        // A null path or one made only of whitespace is skipped.
        if ((null != pXPath) && (pXPath.trim().length() > 0))
            xpathData.put(pXPath, pValue);
    }

    public Hashtable getXPathData()
    {
        if (xpathData.size() > 0)
            return xpathData;
        else
            return null;
    }

}
