package com.lorreno.inipay.ars.util;

import com.lorreno.inipay.ars.util.etc.INIDefine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

public final class CommonUtil {

	private static int processid = 0;
	private static StringBuffer temp;

	/**
	 * CommonUtil instance 생성을 막기 위해 private로 생성자 생성
	 */
	private CommonUtil() {
	
	}
	
    /**
     * Codes accepted by encode() as its pEncode argument, given as decimal text such as "1".
     */
    private static final int ENCODE_TOKSC1 = 1; // special encoding
    private static final int ENCODE_TOKSC2 = 2; // special encoding
    private static final int ENCODE_TOASC = 3; // special encoding(KSC -> 8859_1)


    /* Default MID Prefix */
    public static String MID_PREFIX_TX50        = "INIjsp";
    public static String MID_PREFIX_TX50_INILITE= "INILNK";
    public static String MID_PREFIX_TX50_INI_API= "INIAPI";
    public static String MID_PREFIX_TX41        = "INIpay";
	
    /**
     * pass the string encoding
     *
     * @param pStr String to encode
     * @param pEncode the encoding parameter
     * @return a string has passed
     */
	public static  String encode(String pStr, String pEncode) {
		String result = "";
		
		// A blank string or blank code returns pStr unchanged. A non-numeric code throws
		// NumberFormatException, and an unknown number passes the string through.
		if (pEncode != null && pEncode.trim().length() > 0 && pStr != null && pStr.trim().length() > 0) {
			if(ENCODE_TOKSC1 ==  Integer.parseInt(pEncode)){
		   		result = toKsc1(pStr);
		   	}else if(ENCODE_TOKSC2 ==  Integer.parseInt(pEncode)){
		   		result = toKsc2(pStr);
		   	}else if(ENCODE_TOASC ==  Integer.parseInt(pEncode)){
		   		result = toAsc(pStr);
		   	}else{
		   		result = pStr;
		   	}
		}else{
				result = pStr;
		}

		return result;
	}	
	
	/**
	 * 문자 대체
	 */
	public static String replace( String str, String oldStr, String newStr ){
		if( str == null ) return "";
		if( oldStr == null || oldStr.equals("") ) return str;
		if( newStr == null ) newStr = "";
		
		int i = 0;
		StringBuffer buffer = new StringBuffer();
		
		// Scans left to right and resumes after each match, so text brought in by newStr is never
		// matched again.
		do {
			int j = str.indexOf(oldStr, i);
			
			if ( j == -1 ) break;
					
			buffer.append( str.substring(i, j) );
			buffer.append( newStr );
			i = j + oldStr.length();
		}
		while (true);
		
		buffer.append( str.substring(i, str.length()) );

		return buffer.toString();
	}	
	
	/**
	 * String 을 KSC5601 로 Encoding 한다.(default charset -> KSC)
	 */
	public static String toKsc1( String str ) {
		String rtv = "";

		// Decodes the bytes of the platform default charset as KSC5601. Null, empty or an
		// unsupported charset gives "".
		if ( str != null && !str.equals("") )
			try { rtv = new String( str.getBytes(), "KSC5601" ); }
			catch (UnsupportedEncodingException e) {}

		return rtv;
	}
	
	
	/**
	 * String 을 KSC5601 로 Encoding 한다.(8859_1 -> KSC)
	 */
	
	public static String toKsc2( String str ) {
		String rtv = "";

		if ( str != null && !str.equals("") )
			try { rtv = new String( str.getBytes("8859_1"), "KSC5601" ); }
			catch (UnsupportedEncodingException e) {}

		return rtv;
	}	
	
	/**
	 * String 을 KSC5601 -> 8859_1 로 Encoding 한다.
	 */
	
	public static String toAsc( String str ) {
		String rtv = "";

		if ( str != null && !str.equals("") )
			try { rtv = new String( str.getBytes("KSC5601"), "8859_1" ); }
			catch (UnsupportedEncodingException e) {}

		return rtv;
	}	
	
	/**
	 * 개행 문자 정리
	 * \r\n, \n\n -> \n
	 */
	public static String arrangeNewLine(String str) {
		// Works in one pass, so runs of blank lines only shrink once. For example, "\n\n\n"
		// becomes "\n\n".
		return replace(replace(str, "\r\n", "\n"), "\n\n", "\n");
	}

   /**
    * load the config path
    */
    public static Properties loadConf(String filePath){
        Properties prop = new Properties();
        
        try (FileInputStream fis = new FileInputStream(filePath)) {
            prop.load(fis);
            return prop;
        }catch(IOException e){
            // Callers must handle null when the file cannot be opened or read.
            return null;
        }
    }
    
    /**
    * get the config item 
    */
	public static String getConf(Properties conf, String confName) {
		
	 	// Matches keys case-insensitively and returns the first hit in enumeration order, or "" if
	 	// none matches.
	 	Enumeration e = conf.propertyNames();

	 	String s;
		while (e.hasMoreElements()) {
			s = e.nextElement().toString();
		 	if ( s.equalsIgnoreCase( confName ) )
		 		return conf.getProperty( s );
	 	}
		return "";
	}
	
	/**
	 * Random number creator
	 */
	public static String getRandom(int len) {
		// The result has len characters: 3 millisecond digits plus len-3 random digits. For
		// example, len 10 gives 3 + 7 digits.
		if(len < 6)len = 6;
		return new StringBuffer(String.valueOf(new SimpleDateFormat("SSS").format(new java.util.Date()))).append(String.valueOf(Math.random()).substring(2, len-1)).toString();
	}

	/**
	 * string type date creator
	 */
	public static String getDateString(String sFormat) {
		// sFormat	: "yyyyMMdd"
		//			  "yyyyMMddHHmmss"
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
			
			// Any exception, such as a bad pattern, gives "".
			Calendar cToday = Calendar.getInstance(TimeZone.getTimeZone("KST"));
			
			// 오늘 날짜
			return sdf.format(cToday.getTime());
		}
		catch (Exception e) {
			return "";
		}
	}
	
    /**
    * convert byte array to hex string
    */
	public static String BytesToHexString(byte[] bytes)
	{
	  int length = Array.getLength(bytes);
	  byte tmp = 0;
	  // Gives two uppercase hex characters per byte. For example, 0x3F becomes "3F", and byte -1
	  // becomes "FF" because the & 0xf masks off sign extension.
	  byte hex[] = new byte[length * 2];
	  for(int k = 0; k < length; k++)
	  {
	      tmp = (byte)(bytes[k] >> 4 & 0xf);
	      hex[2 * k] = tmp >= 10 ? (byte)((tmp - 10) + 65) : (byte)(tmp + 48);
	      tmp = (byte)(bytes[k] & 0xf);
	      hex[2 * k + 1] = tmp >= 10 ? (byte)((tmp - 10) + 65) : (byte)(tmp + 48);
	  }
	
	  return new String(hex);
	}
	
	/**
	 * object to string convert (trim)
	 * @return String 
	 */
    public static String changeNulltoSpace(Object arg) {
        if(arg == null) {
            return "";
        } else {
            // A non-String argument throws ClassCastException.
            return((String) arg).trim();
        }
    }

    /**
	 * string pass if null
	 * @return true , false
	 */
	public static boolean checkNull(String arg){
		if(arg == null || "".equals(arg)){
			return true;
		}
		return false;
	}

    /**
	 * Make tid
     * TID는 아래의 조건을 만족해야 함
     * - 40자리
     * - 앞 6자리 => 시스템별로 prefix가 다름 (JSP System -> INIjsp)
     * - CID    => payment type별로 4자리를 나타냄 (ex. Card -> CARD    )
     * - MID    => payment MID를 나타냄
     * - DateTime => yyyyMMddHHmmssSSS
     * - Random Number => 임의의 3자리 수
     */
	public static String makeTid(String paymethod, String mid) throws Exception {

		DateFormat df = new SimpleDateFormat ("yyyyMMddHHmmssSSS");
		// A 6-character prefix, 4-character PGID, 17-character timestamp and 3 random digits make
		// 30. The 40-character rule therefore holds only for a 10-character mid.
		String tid = new StringBuffer().append(MID_PREFIX_TX50)
									   .append(getPGID(paymethod))
									   .append(mid)
									   .append(df.format(new Date()))
									   .append(String.valueOf(Math.random()).substring(2, 5))
									   .toString();

		if (tid.length() != INIDefine.HEAD_TID_LEN) {
			throw new Exception(ErrorUtil.FAIL_CREATE_TID);
		}

		return tid;
	}

    /**
	 * Make tid(Extra Prefix)
     * TID는 아래의 조건을 만족해야 함
     * - 40자리
     * - 앞 6자리 => 시스템별로 prefix가 다름 (JSP System -> INIjsp)
     * - CID => payment type별로 4자리를 나타냄 (ex. Card -> CARD    )
     * - MID => payment MID를 나타냄
     * - DateTime => yyyyMMddHHmmssSSS
     * - Random Number => 임의의 3자리 수
     */
	public static String makeTid(String paymethod, String mid, String isInilite) throws Exception {

		/* Default Value Setting */
        DateFormat df = new SimpleDateFormat ("yyyyMMddHHmmssSSS");
        
		String mid_prefix = MID_PREFIX_TX50; 

		// A value longer than 3 characters that is neither "true" nor "iniapi" becomes "INI" plus
		// its first three characters. This keeps the prefix at 6 characters.
		if(isInilite!=null && "true".equals(isInilite.trim())){	//LITE 버전과 구분하기 위함.
			mid_prefix = MID_PREFIX_TX50_INILITE;
		}else if(isInilite!=null && "iniapi".equals(isInilite.trim())){ //iniapi mid의 경우 prefix는 INIAPI로 적용
			mid_prefix = MID_PREFIX_TX50_INI_API;	
		}else if(isInilite!=null && isInilite.length() > 3){
			mid_prefix = new StringBuffer().append("INI").append(isInilite.substring(0,3)).toString();
		}
        
		String tid = new StringBuffer().append(mid_prefix)
									   .append(getPGID(paymethod))
									   .append(mid)
									   .append(df.format(new Date()))
									   .append(String.valueOf(Math.random()).substring(2, 5))
									   .toString();

		if (tid.length() != INIDefine.HEAD_TID_LEN) {
			throw new Exception(ErrorUtil.FAIL_CREATE_TID);
		}

		return tid;
	}

	/**
	 * Returns the PGID.
	 */
	private static String getPGID(String paymethod) throws Exception {

    	// paymethod must not be null. A short unknown value is returned trimmed and can be under 4
    	// characters, which makes makeTid throw.
    	String pgid = "";
        if (paymethod.equals("Card")) {
			pgid = "CARD";
        }
        else if (paymethod.equals("Account")) {
			pgid = "ACCT";
        }
        else if (paymethod.equals("DirectBank")) {
			pgid = "DBNK";
        }
        else if (paymethod.equals("OCBPoint")) {
			pgid = "OCBP";
        }
        else if (paymethod.equals("VCard")) {
			pgid = "ISP_";
        }
        else if (paymethod.equals("HPP")) {
			pgid = "HPP_";
        }
        else if (paymethod.equals("Nemo")) {
			pgid = "NEMO";
        }
        else if (paymethod.equals("ArsBill")) {
			pgid = "ARSB";
        }
        else if (paymethod.equals("PhoneBill")) {
			pgid = "PHNB";
        }
        else if (paymethod.equals("Ars1588Bill")) {
        	pgid = "1588";
        }
        else if (paymethod.equals("VBank")) {
			pgid = "VBNK";
        }
        else if (paymethod.equals("Culture")) {
			pgid = "CULT";
        }
        else if (paymethod.equals("CMS")) {
			pgid = "CMS_";
        }
        else if (paymethod.equals("AUTH")) {
			pgid = "AUTH";
        }
        else if (paymethod.equals("INIcard")) {
			pgid = "INIC";
        }
        else if (paymethod.equals("MDX")) {
			pgid = "MDX_";
        }
        else if (paymethod.length() > 4) {
			pgid = paymethod.toUpperCase().substring(0, 4);
        }
        else {
			pgid = paymethod.trim();
        }

		return pgid;
	}


    /**
     * String으로 표현된 response에서 원하는 값을 얻기 위한 usage method
     */
	public static String parseValue(String str, String key, String sp1, String sp2) {
		
		if ( str == null || str.equals("") )
			return "";
	    	// 항목 구분자를 토큰 분리용 제어문자로 치환
	    	str = replace(str, sp1, "\024\024");
	        // StringTokenizer treats each \024 as a delimiter, so the empty tokens between the
	        // pair are skipped. A \024 already in str also splits.
	        java.util.StringTokenizer st = new java.util.StringTokenizer(str, "\024\024");
	
	        String token = "";
	        String name = "";
	        String value = "";
	        
	        while (st.hasMoreTokens()) {
	            token = st.nextToken();
	            
	            if ( token.indexOf(sp2) < 0 )
	            	continue;
	            
	            name = (token.substring(0, token.indexOf(sp2))).trim();
	            // The value starts one character after sp2, so sp2 is expected to be a single
	            // character.
	            value = (token.substring(token.indexOf(sp2)+1)).trim();
	            	
	            // Matching is case-insensitive, and the first matching key wins.
	            if (key.equalsIgnoreCase(name)) {
					return value;
	            }
	        }
				
		return "";
	}
	
	    /**
	    * API의 Process ID(PID) 생성
	    */
		public static synchronized String getPID() {
			// The counter runs 1..100000 and then wraps to 0. The value is zero-padded to 5
			// digits, for example "<00042> ". 100000 prints as six digits with no padding.
			if(processid < 100000) {
				processid++;
			}
			else {
				processid = 0;
			}
			temp = new StringBuffer();
			temp.append("<");
			for ( int i=0; i < 5 - String.valueOf(processid).length(); i++) { 
				temp.append("0");
			}
			temp.append(processid);
			temp.append("> ");
			return temp.toString();
		}
		
		/**
		 * Version의 각 항목이 일정 길이가 되도록 padding을 추가한다.
		 * 일정 길이보다 크면 일정길이만큼 리턴
		 * @param plain
		 * @param spacer
		 * @param len
		 * @return
		 */
		private static String makeValue(String plain, String spacer, int len) {
			// The result is always exactly len characters, padded with spacer or truncated.
			StringBuffer value = new StringBuffer();
			if(plain.length() <= len) {
				value.append(plain);
				for(int i=0; i<len - plain.length(); i++) {
					value.append(spacer);
				}
			}else {
				value.append(plain.substring(0, len));
			}
			return value.toString();
		}
		
		/**
		 * Make Version 
		 * @param  ver : Fix Value
		 * @param  tx : TX type
		 * @param  etc : connector version
		 * @return String 
		 */
		public static String makeVersion(String ver, String tx, String etc) {		
			StringBuffer version = new StringBuffer();	
			version.append(ver);
			version.append(tx);
			// Fixed widths are 10 for OS name, 10 for connector version and 20 for Java version.
			// The total length depends only on ver and tx.
			version.append(makeValue(System.getProperty("os.name"), " ", 10));
			version.append("JSP");
			version.append(makeValue(etc, " ", 10));
			version.append(makeValue(System.getProperty("java.version"), " ", 20));
			return version.toString();			
		}
		/**
		 * Make Version 
		 * @param  ver : Fix Value
		 * @param  pType : type
		 * @param  tx : TX type
		 * @param  etc : connector version
		 * @return String 
		 */
		public static String makeVersion(String ver, String pType, String tx, String etc) {		
			StringBuffer version = new StringBuffer();	
			// Unlike the other overload, fields are space-separated with no fixed width.
			version.append(ver).append(" ");
			version.append(pType).append(" ");
			version.append(System.getProperty("os.name")).append(" ");	//server OS
			version.append("JSP ");		// server type
			version.append(tx).append(" ");	//TX type
			version.append(etc).append(" ");	//connector version
			version.append(System.getProperty("java.version")); // java version
			return version.toString();			
		}
		
    	/**
    	 * 문자열 오른쪽 채움
    	 * @param pInputString
    	 * @param pLength
    	 * @param pChar
    	 * @return
    	 */
    	public static String rpadding(String pInputString, int pLength, char pChar) {		

    		//자리수 구하기.
			int padding_length = pLength-pInputString.length();

			// 저장 될 공간 확보
			char[] padding_Arr = new char[padding_length];

			// pLength must be at least pInputString's length, or the array allocation throws
			// NegativeArraySizeException.
			for (int i=0;i<padding_length; i++) {
				padding_Arr[i]=pChar;
			}

			String returnString = new String(padding_Arr);
			returnString = new StringBuffer().append(pInputString).append(returnString).toString();

			return returnString;
    	}
		
    	/**
    	 * 문자열 왼쪽 채움
    	 * @param pInputString
    	 * @param pLength
    	 * @param pChar
    	 * @return
    	 */
    	public static String lpadding(String pInputString, int pLength, char pChar) {		

    		//자리수 구하기.
			int padding_length = pLength-pInputString.length();

			// 저장 될 공간 확보
			char[] padding_Arr = new char[padding_length];

			// pLength must be at least pInputString's length, or the array allocation throws
			// NegativeArraySizeException.
			for (int i=0;i<padding_length; i++) {
				padding_Arr[i]=pChar;
			}

			String returnString = new String(padding_Arr);
			returnString = new StringBuffer().append(returnString).append(pInputString).toString();

			return returnString;
    	}
		
    	/**
    	 * URLEncode(인코딩명칭에 의한 인코딩)
    	 * @param pVal
    	 * @return
    	 */
    	public static String getURLEncode(String pVal) throws Exception{
    		return getURLEncode(pVal, "EUC-KR");
    		
    	}

    	/**
    	 * @param pVal
    	 * @param pCharSet ( UTF-8, EUC_KR )
    	 */
    	public static String getURLEncode(String pVal, String pCharSet) throws Exception{
			// Null or whitespace-only input encodes as "".
			String result = (pVal == null || pVal.trim().length() <= 0) ? "" : pVal;

    		result = URLEncoder.encode(result, pCharSet);

    		return result;
    	}
    	/*
    	 * 지정시간의 소요시간을 초단위로 구하기
    	 * Start 에서 부터 End까지의 시간을 Sec 단위로 리턴
    	 */
    	public static String getLapTime(long pStartTime, long pEndTime) {
    		StringBuffer result = new StringBuffer();
    		
    		result.append(" LapTime[");
    		
    		DecimalFormat df = new DecimalFormat("000");
    		
    		try {
    			// A non-positive or reversed range leaves the brackets empty: " LapTime[ sec. ] ".
    			if (pStartTime > 0 && pEndTime > 0 && pEndTime > pStartTime) {
    				result.append( (pEndTime-pStartTime)/1000).append(".");
    				// Milliseconds are zero-padded to three digits. For example, 1234 ms gives
    				// "1.234", and 1005 ms gives "1.005".
    				result.append(df.format((pEndTime-pStartTime) % 1000));
    			}
    		}
    		catch (Exception e) { /* Ignore Exception */ }
    		
    		result.append(" sec. ] ");
    		
    		return result.toString();
    	}    	
        /**
         * uri, msg information setup
         */
   		public static synchronized Hashtable parseToHash(String message, String delim) throws Exception {
   			StringTokenizer tokenizer = new StringTokenizer(message, delim);
   			Hashtable table = new Hashtable();	
   			String beforeString = "";
   			int position = 0;
   			int i = 0;
	
   			while(tokenizer.hasMoreTokens()){
   				beforeString = tokenizer.nextToken();
   				// Splits at the first '=' only, so values may contain '='. Tokens without '=' are
   				// dropped, and a repeated key keeps its last value.
   				position = beforeString.indexOf("=");
   				if (position != -1) {
   					table.put(beforeString.substring(0,position),beforeString.substring(position+1,beforeString.length()));
   				}
				
   				i++;
   			}
			
   		return table;
   		}
}
