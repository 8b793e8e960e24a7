package com.lorreno.inipay.ars.util.etc;

import com.lorreno.inipay.ars.util.CommonUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * <b>INIdata</b> 는 Hashtable을 Extend 합니다.!!<br>
 * </p>
 * 
 * <pre>
 *                    = 함수 설명 =
 *                    
 * String getResult(String name)     : 이 함수는 Hash에 저장된 Data중 이름이 name인 Data를 리턴합니다.
 * void setField(String key, String value) : 이 함수는 Hash에 key와 value를 세팅합니다.
 * void addData(Hashtable ht)        : 이 함수는 다른 Hashtable Data를 현재 사용중인 Hashtable에 Merge합니다.
 * 
 * </pre>
 */

public class INIdata extends Hashtable {
	/**
	 * Kept apart from the table's own entries; only setXPath fills it and getXPathData reads it.
	 */
	private Hashtable xpathData = new Hashtable();
    
    public INIdata() {
		
	}

    public String getResult(String name){
    	// Key match ignores case only for the check; get still uses name as given. A null name
    	// throws here.
    	if ( name.toLowerCase().equals("sessionkey")
    			|| name.toLowerCase().equals("encrypted")) {
    		return CommonUtil.arrangeNewLine((String)get(name));
    	} else {
    		return CommonUtil.changeNulltoSpace(get(name));
    	}
    } 

    public void setField(String name, String value){
        // Hashtable rejects null values, so null is stored as an empty string.
        if(value != null)	put(name, value);
        else				put(name, "");
    } 

    public void setObj(String name, Object value){
        if(value != null)   put(name, value);
        else                put(name, "");
    }

    public void addData(Hashtable ini){
        String name = "";
		Enumeration e = ini.keys();
		while (e.hasMoreElements()) {
			name = (String)e.nextElement();
			// Casts every value to String, so a non-String value in ini throws ClassCastException.
			setField(name, (String)ini.get(name));
		}
	}
	
	public void setXPath(String pXPath, String pValue){
	    if(pXPath!=null && pXPath.trim().length()>0) {
			xpathData.put(pXPath, pValue);	
		}
	}
	
	public Hashtable getXPathData(){
	    // Callers get null, not an empty table, when no XPath was set.
	    if(xpathData.size()>0) return xpathData;
		else						 return null;
	}
}
