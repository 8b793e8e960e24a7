/*
 * Static helpers for payment messaging: charset re-encoding, string replacement, padding and
 * key/value lookup, config loading, random and date strings, and transaction ID and version
 * strings. The two makeTid overloads join a prefix, a code from getPGID, the merchant ID, a
 * millisecond timestamp and digits from randomDigits, then reject any result whose length differs
 * from INIDefine.HEAD_TID_LEN. The only shared mutable state is the processid counter and temp
 * buffer, used just inside the synchronized getPID, and the SecureRandom that randomDigits draws
 * from.
 */
package com.lorreno.util;

import com.lorreno.util.etc.INIDefine;

import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 이니시스 공통 유틸
 * 
 */
public final class CommonUtil
{
    /**
     * Sequence counter for getPID; it counts 1 to 100000, then wraps to 0.
     */
    private static int processid = 0;
    /**
     * Scratch buffer that only getPID writes, while holding the class lock.
     */
    private static StringBuffer temp;
    /**
     * One generator shared by getRandom and both makeTid overloads through randomDigits.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Numeric codes that encode accepts as its pEncode string: 1 selects toKsc1, 2 toKsc2, 3
     * toAsc.
     */
    private final static int ENCODE_TOKSC1 = 1;
    private final static int ENCODE_TOKSC2 = 2;
    private final static int ENCODE_TOASC = 3;
    /**
     * Six-character TID prefixes; these fields are public and not final, so makeTid reads whatever
     * value they hold at call time.
     */
    public static String MID_PREFIX_TX50 = "INIjsp";
    public static String MID_PREFIX_TX50_INILITE = "INILNK";
    public static String MID_PREFIX_TX50_INI_API = "INIAPI";
    public static String MID_PREFIX_TX41 = "INIpay";

    /**
     * Holds static helpers only, so no instances are made.
     */
    private CommonUtil()
    {
    }

    /**
     * pEncode(1 : ENCODE_TOKSC1, 2 : ENCODE_TOKSC2, 3 : ENCODE_TOASC) 타입에 따른 인코딩 설정
     * 
     * @param pStr
     * @param pEncode
     * @return String
     */
    public static String encode(String pStr, String pEncode)
    {
        String result = "";

        // A null or blank string, or a null or blank code, returns pStr unchanged, including null.
        if ((pEncode == null || pEncode.trim().length() <= 0) || (pStr == null || pStr.trim().length() <= 0))
        {
            result = pStr;
        } else
        {
            // pEncode is parsed without trimming, so " 1" or "x" throws NumberFormatException; any
            // other number, such as "4", falls through and returns pStr.
            if (ENCODE_TOKSC1 == Integer.parseInt(pEncode))
            {
                result = toKsc1(pStr);
            } else if (ENCODE_TOKSC2 == Integer.parseInt(pEncode))
            {
                result = toKsc2(pStr);
            } else if (ENCODE_TOASC == Integer.parseInt(pEncode))
            {
                result = toAsc(pStr);
            } else
            {
                result = pStr;
            }
        }
        return result;
    }

    /**
     * 문자열 치환
     * 
     * @param source
     * @param oldStr
     * @param newStr
     * @return String
     */
    public static String replace(String source, String oldStr, String newStr)
    {
        if (source == null)
            return "";

        if (oldStr == null || oldStr.equals(""))
            return source;

        if (newStr == null)
            newStr = "";

        int i = 0;
        StringBuffer buffer = new StringBuffer();
        do
        {
            // Searches from the end of the last match, so matches never overlap:
            // replace("aXbX","X","-") appends "a-", then "b-", stops at i=4 and adds the empty
            // tail, giving "a-b-".
            int j = source.indexOf(oldStr, i);
            if (j == -1)
                break;
            buffer.append(source.substring(i, j));
            buffer.append(newStr);

            i = j + oldStr.length();
        } while (i < source.length());

        // Appends the text after the last match; when nothing matched, i is 0 and the whole source
        // is copied.
        buffer.append(source.substring(i, source.length()));

        return buffer.toString();
    }

    /**
     * KSC5601형식으로 변환
     * 
     * @param source
     * @return String
     */
    public static String toKsc1(String source)
    {
        String rtv = "";

        // Null or empty input returns ""; an unsupported charset is swallowed and also leaves "".
        if (source != null && !source.equals(""))
        {
            try
            {
                // Encodes with the platform default charset, then decodes those bytes as KSC5601,
                // so the result depends on the JVM's default.
                rtv = new String(source.getBytes(), "KSC5601");
            } catch (java.io.UnsupportedEncodingException e)
            {
            }
        } else
        {
            return rtv;
        }

        return rtv;
    }

    /**
     * 8859_1형식으로 변환
     * 
     * @param source
     * @return String
     */
    public static String toKsc2(String source)
    {
        String rtv = "";

        if (source != null && !source.equals(""))
        {
            try
            {
                // Treats each char as one ISO-8859-1 byte and decodes the bytes as KSC5601; this
                // reverses toAsc for any text KSC5601 can encode.
                rtv = new String(source.getBytes("8859_1"), "KSC5601");
            } catch (java.io.UnsupportedEncodingException e)
            {
            }
        } else
        {
            return rtv;
        }
        return rtv;
    }

    /**
     * ASCII형식으로 변환
     * 
     * @param source
     * @return String
     */
    public static String toAsc(String source)
    {
        String rtv = "";
        if (source != null && !source.equals(""))
        {
            try
            {
                // Encodes as KSC5601 and maps each byte to one char, so multi-byte Korean
                // characters become several chars of 0 to 255.
                rtv = new String(source.getBytes("KSC5601"), "8859_1");
            } catch (java.io.UnsupportedEncodingException e)
            {
            }
        } else
        {
            return rtv;
        }
        return rtv;
    }

    /**
     * 줄바꿈 처리
     * 
     * @param source
     * @return String
     */
    public static String arrangeNewLine(String source)
    {
        // One pass per pattern: CRLF becomes LF, then "\n\n" becomes "\n" without rescanning, so
        // three newlines reduce to two.
        return replace(replace(source, "\r\n", "\n"), "\n\n", "\n");
    }
    
    /**
     * Config 파일 로드
     * 
     * @param filePath
     * @return Properties
     */
    public static java.util.Properties loadConf(String filePath)
    {
        java.util.Properties prop = new java.util.Properties();
        // try-with-resources closes the stream; a missing or unreadable file returns null rather
        // than an empty Properties.
        try (java.io.FileInputStream fis = new java.io.FileInputStream(filePath)) {
            prop.load(fis);
        } catch (java.io.IOException e) {
            return null;
        }
        return prop;
    }
    
    /**
     * Config에서 설정값을 추출
     * 
     * @param conf
     * @param confName
     * @return String
     */
    public static String getConf(java.util.Properties conf, String confName)
    {
        String s;
        // propertyNames also lists default keys; names are compared ignoring case, and if several
        // differ only by case, the first in enumeration order wins.
        java.util.Enumeration e = conf.propertyNames() ;
        while (e.hasMoreElements())
        {
            s = e.nextElement().toString();
            if (s.equalsIgnoreCase(confName))
            {
                return conf.getProperty(s);
            }
        }
        // An absent key gives "" rather than null.
        return "";
    }
    
    /**
     * 임의 문자열 생성
     * 
     * @param len
     * @return String
     */
    public static String getRandom(int len)
    {
        // Lengths below 6 are raised to 6; for example, len 4 at millisecond 7 yields "007" plus
        // three random digits.
        if (len < 6)
            len = 6;
        // "SSS" pads the millisecond to three digits, so the result is always len characters long.
        return new StringBuffer().append(new java.text.SimpleDateFormat("SSS").format(new java.util.Date())).append(randomDigits(len - 3)).toString();
    }

    private static String randomDigits(int count)
    {
        StringBuffer digits = new StringBuffer();
        // A count of zero or less gives "".
        for (int i = 0; i < count; i++)
            digits.append(RANDOM.nextInt(10));
        return digits.toString();
    }
    
    /**
     * 날짜 문자열 리턴
     * 
     * @param sFormat
     * @return String
     */
    public static String getDateString(String sFormat){
        
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
            // The formatter and the calendar both use the Asia/Seoul zone, so the output does not
            // depend on the server's zone.
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Seoul"));
            Calendar cToday = Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Seoul"));
            return sdf.format(cToday.getTime());
        } catch(Exception e){
            return "";
        }
    }
    
    /**
     * 바이트를 헥사 문자열로 변환
     * 
     * @param bytes
     * @return String
     */
    public static String BytesToHexString(byte[] bytes)
    {
        byte hex[] = new byte[2 * Array.getLength(bytes)];
        int length = Array.getLength(bytes);
        for (int i = 0; i < length; i++) {
            // The shift sign-extends negative bytes, and the 0xf mask keeps only the high nibble;
            // for 0xAF this gives 10, written as 'A'.
            byte tmp = (byte) (bytes[i] >> 4 & 0xf);
            // Values 10 to 15 map to 'A' to 'F' (65 is 'A') and 0 to 9 map to '0' to '9' (48 is
            // '0'), giving uppercase hex such as "AF".
            hex[2 * i] = (byte) (tmp >= 10 ? tmp - 10 + 65 : tmp + 48);
            tmp = (byte) (bytes[i] & 0xf);
            hex[2 * i + 1] = (byte) (tmp >= 10 ? tmp - 10 + 65 : tmp + 48);
        }

        return new String(hex);
    }

    /**
     * Object를 String으로 변환하고 변환시 값이 null인경우 "" 를 리턴
     * 
     * @param value
     * @return String
     */
    public static String changeNulltoSpace(Object value)
    {
        // Returns an empty string, not a space; other values go through toString.
        if (value == null)
            return "";
        else
            return String.valueOf(value);
    }

    /**
     * 인자가 null 인지 체크하여 true / false 반환
     * 
     * @param value
     * @return flag
     */
    public static boolean checkNull(String value)
    {
        boolean flag = true;
        // Whitespace such as " " counts as present and returns false.
        if (value != null && !"".equals(value))
        {
            flag = false;
        }
        return flag;
    }

    /**
     * 거래번호 생성(TID-40)
     * 
     * @param String
     * @return tid
     * @throws Exception
     */
    public static String makeTid(String paymethod, String mid) throws Exception
    {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The timestamp adds 17 characters and the random digits 3, so the prefix, payment code
        // and mid together must fill the remaining length.
        String tid = new StringBuffer().append(MID_PREFIX_TX50).append(getPGID(paymethod)).append(mid).append(df.format(new Date())).append(randomDigits(3)).toString();
        // A mid or payment code of unexpected length makes the exception fire instead of returning
        // a malformed ID.
        if (tid.length() != INIDefine.HEAD_TID_LEN)
            throw new Exception(ErrorUtil.FAIL_CREATE_TID);
        else
            return tid;
    }

    /**
     * 거래번호 생성(TID-40)
     * 
     * @param String
     * @return tid
     * @throws Exception
     */
    public static String makeTid(String paymethod, String mid, String isInilite) throws Exception
    {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        String mid_prefix = CommonUtil.MID_PREFIX_TX50;

        // "true" and "iniapi" are matched after trimming; any other value over three characters
        // becomes "INI" plus its first three untrimmed characters, so "mobile" gives "INImob",
        // while values of three or fewer characters keep the default prefix.
        if (isInilite != null && "true".equals(isInilite.trim())) {
            mid_prefix = CommonUtil.MID_PREFIX_TX50_INILITE;
        } else if( isInilite != null && "iniapi".equals(isInilite.trim()) ) {
            mid_prefix = CommonUtil.MID_PREFIX_TX50_INI_API;
        } else if( isInilite != null && isInilite.length() > 3 ) {
            mid_prefix = new StringBuffer().append("INI").append(isInilite.substring(0, 3)).toString();
        }

        String tid = new StringBuffer().append(mid_prefix).append(getPGID(paymethod)).append(mid).append(df.format(new Date())).append(randomDigits(3)).toString();

        if (tid.length() != INIDefine.HEAD_TID_LEN)
            throw new Exception(ErrorUtil.FAIL_CREATE_TID);
        else
            return tid;
    }

    /**
     * 결제방법별 특정코드 리턴
     * 
     * @param String
     * @return pgid
     * @throws Exception
     */
    private static String getPGID(String paymethod) throws Exception
    {
        String pgid = "";
        // Matching is exact and case-sensitive, and a null paymethod throws NullPointerException.
        if (paymethod.equals("Card"))
            pgid = "CARD";
        else if (paymethod.equals("Account"))
            pgid = "ACCT";
        else if (paymethod.equals("DirectBank"))
            pgid = "DBNK";
        else if (paymethod.equals("OCBPoint"))
            pgid = "OCBP";
        else if (paymethod.equals("VCard"))
            pgid = "ISP_";
        else if (paymethod.equals("HPP"))
            pgid = "HPP_";
        else if (paymethod.equals("Nemo"))
            pgid = "NEMO";
        else if (paymethod.equals("ArsBill"))
            pgid = "ARSB";
        else if (paymethod.equals("PhoneBill"))
            pgid = "PHNB";
        else if (paymethod.equals("Ars1588Bill"))
            pgid = "1588";
        else if (paymethod.equals("VBank"))
            pgid = "VBNK";
        else if (paymethod.equals("Culture"))
            pgid = "CULT";
        else if (paymethod.equals("CMS"))
            pgid = "CMS_";
        else if (paymethod.equals("AUTH"))
            pgid = "AUTH";
        else if (paymethod.equals("INIcard"))
            pgid = "INIC";
        else if (paymethod.equals("MDX"))
            pgid = "MDX_";
        else
            if (paymethod.length() > 4)
                pgid = paymethod.toUpperCase().substring(0, 4);
            else
                pgid = paymethod.trim();
        return pgid;
    }

    /**
     * 구분자(sp1)로 구분된 문자열을 구분자(sp2)로 name=value 구분
     * <br>
     * 이 중에서 name 값 중 key값과 일치하는 항목의 값을 리턴
     * 
     * @param source 구분된 문자열
     * @param key 리턴받을 문자열의 name
     * @param sp1 첫번째 구분자
     * @param sp2 두번째 구분자
     * @return String
     */
    public static String parseValue( String source, String key, String sp1, String sp2)
    {
            if ( source == null || source.equals(""))
            {
                    return "";
            }

            // Turns each sp1 into a doubled marker character; StringTokenizer treats its delimiter
            // as a set of characters and skips runs, so no empty tokens appear.
            source = replace(source, sp1, "\024" + "\024");

            java.util.StringTokenizer st = new java.util.StringTokenizer(source, "\024" + "\024");

            String token = "";
            String name = "";
            String value = "";

            while (st.hasMoreTokens())
            {
                   token = st.nextToken();

                   // Tokens without sp2 are skipped.
                   if (token.indexOf(sp2) < 0)
                   {
                           continue;
                   }

                   name = token.substring(0, token.indexOf(sp2)).trim();
                   // The value begins one character after the start of sp2, so sp2 is taken as one
                   // character; parseValue("a=1&b=2","B","&","=") returns "2".
                   value = token.substring(token.indexOf(sp2)+1).trim();

                   // Name matching ignores case and the first match wins; a missing key returns
                   // "".
                   if (key.equalsIgnoreCase(name))
                   {
                           return value;
                   }
            }

            return "";
    }

    /**
     * 프로세스 ID 생성
     * 
     * @return String
     */
    public static synchronized String getPID()
    {
        // After 100000 the next call resets to 0, so the output runs "<99999> ", "<100000> ",
        // "<00000> ".
        if (processid < 100000)
        {
            processid++;
        }
        else
        {
            processid = 0;
        }
        temp = new StringBuffer();
        temp.append("<");
                        // Left-pads with zeros to five digits, so 42 gives "<00042> "; six-digit
                        // values get no padding.
                        for(int i = 0; i < 5 - String.valueOf(processid).length(); i++)
            temp.append("0");

        temp.append(processid);
        temp.append("> ");
        return temp.toString();
    }

    /**
     * Returns exactly length characters: shorter input is padded with spacer, longer input is cut.
     */
    private static String makeValue(String plain, String spacer, int length) {
        StringBuffer value = new StringBuffer();

        if (plain.length() <= length) {
            value.append(plain);
            for (int i=0; i<(length-plain.length()); i++) {
                value.append(spacer);
            }
        } else {
            value.append(plain.substring(0,length));
        }

        return (value.toString());
    }

    /**
     * 전송 객체의 버전을 만듬..
     */
    public static String makeVersion(String ver, String tx, String etc) {
        StringBuffer version = new StringBuffer();
        version.append(ver);
        version.append(tx);
        // Fixed widths (os.name 10, etc 10, java.version 20) make the result 43 characters longer
        // than ver plus tx; "Linux" becomes "Linux" followed by five spaces.
        version.append(makeValue(System.getProperty("os.name")," ",10));
        version.append("JSP");
        version.append(makeValue(etc," ",10));
        version.append(makeValue(System.getProperty("java.version")," ",20));
       
        return version.toString();
    }

    /**
     * 로그용 버전을 만듬
     */
    public static String makeVersion(String ver, String pType, String tx, String etc) {
        StringBuffer version = new StringBuffer();
        // Space-separated fields with no fixed widths; null arguments appear as "null".
        version.append(ver).append(" ");
        version.append(pType).append(" ");
        version.append(System.getProperty("os.name")).append(" ");
        version.append("JSP ");
        version.append(tx).append(" ");
        version.append(etc).append(" ");
        version.append(System.getProperty("java.version"));
        return version.toString();
    }
   
    /**
     * 우측으로 String 채우기
     */
    public static String rpadding(String inputString, int length, char pChar)
    {
        // An input longer than length makes padding_length negative, and the array allocation
        // throws NegativeArraySizeException; equal lengths add nothing.
        int padding_length = length - inputString.length();
        char[] padding_Arr = new char[padding_length];

        for(int i = 0; i<padding_length; i++)
        {
            padding_Arr[i] = pChar;
        }

        String returnString = new String(padding_Arr);
        returnString = new StringBuffer().append(inputString).append(returnString).toString();

        return returnString;
    }

    /**
     * 좌측으로 String 채우기
     */
    public static String lpadding(String inputString, int length, char pChar)
    {
        // lpadding("7",3,'0') gives "007"; input longer than length throws as in rpadding.
        int padding_length = length - inputString.length();
        char[] padding_Arr = new char[padding_length];

        for(int i = 0; i<padding_length; i++)
        {
            padding_Arr[i] = pChar;
        }

        String returnString = new String(padding_Arr);
        returnString = new StringBuffer().append(returnString).append(inputString).toString();

        return returnString;
    }
   
    /**
     * URL 인코딩
     */
    public static String getURLEncode(String pVal) throws Exception
    {
        // Defaults to EUC-KR.
        return getURLEncode(pVal, "EUC-KR");
    }

    /**
     * URL 인코딩
     */
    public static String getURLEncode(String pVal, String pCharSet) throws Exception
    {
        String result = "";
        // Null or blank input is encoded as ""; otherwise the untrimmed value is encoded.
        if (pVal != null && pVal.trim().length() > 0)
            result = pVal;
        else
            result = "";

        // Spaces become '+', and an unknown charset name throws UnsupportedEncodingException.
        result = URLEncoder.encode(result, pCharSet);
        return result;
    }

    /**
     * 전송시간 및 소요시간 체크
     */
    public static String getLapTime(long pStartTime, long pEndTime)
    {
        StringBuffer result = new StringBuffer();

        result.append(" LapTime[");
        java.text.DecimalFormat df = new java.text.DecimalFormat("000");
        try
        {
            // Start 1000 and end 3045 give 2045 ms, written as "2.045" because the remainder is
            // padded to three digits; zero, negative or reversed times leave " LapTime[ sec. ] ".
            if (pStartTime > 0 && pEndTime > 0 && pEndTime > pStartTime)
            {
                result.append((pEndTime-pStartTime)/ 1000 ).append(".");
                result.append(df.format((pEndTime-pStartTime)%1000));
            }
        } catch(Exception ex)
        {
        }
        result.append(" sec. ] ");
        return result.toString();
    }
}
