/*
 * Builds and reads Base64 cipher packets for a request/response exchange that is keyed by a
 * request number and a password. fnRequest lays out a packet with these parts in order: a 3-byte
 * header, the request number bytes, the SHA-256 of the message, and the SHA-256 of request number
 * plus password. After those come a 48-byte AES-CBC-encrypted secret and the message encrypted
 * under that secret. getCipherData returns the result. fnDecode reverses the layout: it checks the
 * version, the password hash, the secret and the body hash, then splits off a timestamp and an IP
 * prefix. fnResponse calls fnDecode and pulls length-prefixed tag values into fields for the
 * getters. Each call resets the fields it fills, so the getters reflect only the most recent call.
 */
package Alvanix.Check;

import com.sun.crypto.provider.SunJCE;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//암복호화 Module 클래스
public class IPIN2Client
{
    /**
     * Codes returned by fnRequest, fnDecode and fnResponse: zero is success and negatives are
     * failures. fnResponse also passes through the response's own RESULT_CODE, so a non-zero
     * result is not always one of these constants.
     */
    final int  PROC_OK 					=0;		//성공
    final int  AES_SYSTEM_ERR   		=-1;	//AES128 암호화 시스템 오류
    final int  ENC_PROC_ERR 			=-2;	//데이터 암호화 오류
    final int  ENC_DATA_ERR 			=-3;	//암호화 데이터 오류
    final int  DEC_PROC_ERR 			=-4;	//데이터 복호화 오류
    final int  DEC_HASH_ERR 			=-5;	//Hash 검증 오류
    final int  DEC_DATA_ERR 			=-6;	//복호화 데이터 오류
    final int  CIPHER_VERSION_MISMATCH 	=-7;	//Cipher 버전 오류
    final int  CIPHER_VERSION_ERR 		=-8;	//Cipher 버전 오류
    final int  INPUT_DATA_ERR 			=-9;	//입력 데이터 오류    
    final int  PWD_MISMATCH_ERR 		=-12;	//비밀번호 불일치 오류
    final int  REQUESTNO_MISMATCH_ERR 	=-13;	//RequestNO 불일치 오류
    
    
    /**
     * Packet layout sizes. The header holds three bytes: major version, minor version and the
     * request number's byte length. Datetime 13 is the 12-character yyMMddHHmmss stamp plus '^'.
     * IP 16 is the 15-character padded address plus '^'. Together they make the 29-character
     * prefix that fnDecode strips. SECRET_KEY_CIPHER_LEN is 48 because a 32-byte hash under
     * AES-CBC with PKCS5 padding gains a full 16-byte pad block.
     */
    static final short CIPHER_HEADER_LEN 			= 3;	// 암호화 Packet Header 길이
    static final short CIPHER_DATETIME_LEN 			= 13;	// 암호화 Packet 시간 스탬프 길이
    static final short CIPHER_IPADDRESS_LEN 		= 16;	// 암호화 Packet IP 주소 길이    
    static final short AES128_CIPHER_KEYLEN 		= 16;	//AES128 Key 길이
    static final short SHA256_DIGEST_VALUELEN 		= 32;	//SHA-256 Hash 값 길이
    static final short SECRET_KEY_CIPHER_LEN  		= 48;	//암호화된 Secret Key 길이
    
    /**
     * Written as the first two header bytes by fnRequest. checkCipherVersion compares only the
     * first byte with CRYPT_VERSION_MAJOR.
     */
    static final byte CRYPT_VERSION_MAJOR 			= 2;	//MajorVersion  
    static final byte CRYPT_VERSION_MINOR 			= 1;	//MinorVersion
    
  private static byte mBase64EncMap[]; 
  private static byte mBase64DecMap[]; 
  static{
    // Standard Base64 alphabet; a character's position is its 6-bit value.
    mBase64EncMap = new byte[] {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/'};
    // Indexed directly by an ASCII byte value. Characters outside the alphabet, '=' included, stay
    // 0. A byte of 128 or more is negative in Java and makes base64Decode throw.
    mBase64DecMap = new byte[128]; 
    for(int i = 0; i < mBase64EncMap.length; i++)
      mBase64DecMap[mBase64EncMap[i]] = (byte)i; 
  }
 

    /**
     * Set by fnDecode from the decrypted prefix and reset to "" at the start of every fnDecode
     * call and on each decode failure.
     */
    private String m_strCipherDateTime = "";	//암복호화 시간
    private String m_strCipherIPAddress = "";	//암복호화 IP 주소
    /**
     * After a successful fnDecode, holds the decrypted text after its 29-character prefix. This is
     * the tag stream that getTagValue parses.
     */
    private String m_strPlainData = "";			//평문 데이터        
    private String m_strVNumber = "";			//가상번호
    private String m_strName = "";				//성명
    private String m_strName2 = "";				//성명
    private String m_strDupInfo = "";			//동일인 식별정보
    private String m_strAgeCode = "";			//연령대 코드
    private String m_strGenderCode = "";		//성별 코드
    private String m_strCPRequestNO = "";		//CPRequestNO
    private String m_strBirthDate = "";			//생년월일
    private String m_strNationalInfo = "";		//내외국인 정보
    private String m_strAuthInfo = "";			//인증정보
    /**
     * Base64 packet from the last fnRequest; cleared at the start of each fnRequest call.
     */
    private String m_strCipherData = "";		//암호화 데이터    
    private String m_strCoInfo1 = "";			//ConnInfo
    private String m_strCoInfo2 = "";			//DupInfo
    private String m_strCIUpdate = "";			//CIUpDate
    


    //=================================================================================================    
    // Constructor
    //=================================================================================================
    public IPIN2Client()
    {
        // getEncodeValue and getDecodeValue request their Cipher by the provider name "SunJCE", so
        // that provider must be registered. Security.addProvider leaves an already registered
        // provider in place.
        Security.addProvider(new SunJCE());
    }
    
  //=================================================================================================
  // Base64 Encoding/Decoding Method
  //=================================================================================================
  
  /**
   * Base64 Encoding
   * @param     input       입력 데이터 배열 

   * @return    결과 문자열 (Base64 Encoding)
   */
  private static String base64Encode(byte[] input)
  {
    // Empty or null input gives null rather than an empty string.
    if(input == null || input.length == 0) return null;
    // Each 3-byte group, the last one possibly partial, becomes 4 characters. For example, 5 input
    // bytes give ((5+2)/3)*4 = 8 characters.
    byte[] output = new byte[((input.length + 2) / 3) * 4]; 
    
    int i = 0, m = 0;
    // Handles only complete 3-byte groups. The & masks keep the low 6 bits, so the sign extension
    // of negative bytes after >>> does not leak into the index.
    while(i < input.length - 2){
        output[m++] = mBase64EncMap[(input[i] >>> 2) & 077];
        output[m++] = mBase64EncMap[((input[i + 1] >>> 4) & 017) | ((input[i] << 4) & 077)];
        output[m++] = mBase64EncMap[((input[i + 2] >>> 6) & 003) | ((input[i + 1] << 2) & 077)];
        output[m++] = mBase64EncMap[input[i + 2] & 077];
        i += 3;
    }
      
    // One or two bytes remain here. With 5 input bytes the loop consumes bytes 0..2, then bytes 3
    // and 4 give three characters, and the padding loop adds one '='.
    if(i < input.length){
        output[m++] = mBase64EncMap[(input[i] >>> 2) & 077];
        if(i < input.length - 1){
            output[m++] = mBase64EncMap[((input[i + 1] >>> 4) & 017) | ((input[i] << 4) & 077)];
            output[m++] = mBase64EncMap[(input[i + 1] << 2) & 077];
        }
        else
            output[m++] = mBase64EncMap[(input[i] << 4) & 077];
    }
    
    // Fills the 1 or 2 remaining slots with '=' so the output length stays a multiple of 4.
    while(m < output.length)
        output[m++] = '=';
    
    return new String(output);
  }

  /**
   * Base64 Decoding
   * @param     strBase64      입력 문자열 (Base64 Encoding)


   * @return    결과 데이터 배열 (Base64 Decoding)
   */
  private static byte[] base64Decode(String strBase64)
  {
    // Returns null for null or empty input. fnDecode treats that as DEC_DATA_ERR.
    if(strBase64 == null || strBase64.length() == 0) return null;
    // Uses the platform default charset, which is fine for the ASCII Base64 alphabet.
    byte[] input = strBase64.getBytes();
    int i, m;
    // Walks back over trailing '=' characters, so i ends as the length without padding. A string
    // made only of '=' runs past index 0 and throws.
    for(i = (m = input.length); input[i - 1] == '='; i--) ;
    // Assumes the input length is a multiple of 4. For example, "QUJDRA==" has length 8 and i
    // becomes 6, so the output is 6 - 8/4 = 4 bytes.
    byte[] output = new byte[i - (input.length / 4)]; 
       
    // Turns each character into its 6-bit value in place. Padding becomes 0 and is ignored by the
    // length computed above.
    for(i = 0; i < input.length; i++)
        input[i] = mBase64DecMap[input[i]];
    
    i = m = 0;
    // Each group of 4 values rebuilds 3 bytes while at least 3 output bytes remain.
    while(m < output.length - 2){
        output[m] = (byte)(((input[i] << 2) & 255) | ((input[i + 1] >>> 4) & 003));
        output[m + 1] = (byte)(((input[i + 1] << 4) & 255) | ((input[i + 2] >>> 2) & 017));
        output[m + 2] = (byte)(((input[i + 2] << 6) & 255) | (input[i + 3] & 077));
        
        i += 4;
        m += 3;
    }
    
    // Writes the one or two leftover bytes. For a 4-byte output the loop fills bytes 0..2, this
    // line fills byte 3, and ++m then reaches 4, which skips the next line.
    if(m < output.length)
        output[m] = (byte)(((input[i] << 2) & 255) | ((input[i + 1] >>> 4) & 003));
    if(++m < output.length)
        output[m] = (byte)(((input[i + 1] << 4) & 255) | ((input[i + 2] >>> 2) & 017));
    
    return output;
  }

    //=================================================================================================    
    // 무작위 Integer 값 추출 Method
    //=================================================================================================
    private static int getRandomValue()
    {
        // Only getRequestNO uses this, taking it modulo 100 for a short numeric suffix.
        return Math.abs((new SecureRandom()).nextInt());
    }
    
    
    //=================================================================================================    
    // Message Digest 값 계산 Method
    //=================================================================================================
    private static byte[] getHashValue( String strData)
    { 
        // String.getBytes() uses the platform default charset. The request-number-plus-password
        // hashes on both sides go through this path, so both must run with the same default.
        return getHashValue( strData.getBytes());
    }
    
    private static byte[] getHashValue(byte[] byData)
    {
        MessageDigest md 	= null;
        byte[] 		  hash 	= null;
        boolean 	  ret 	= true;

        try
        {
           // Returns the 32-byte SHA-256 digest, or null if the algorithm is unavailable.
           md = MessageDigest.getInstance("SHA-256");
           md.reset();
           md.update(byData);
           hash = new byte[ SHA256_DIGEST_VALUELEN];
           hash = md.digest();
        }
        catch (Exception e)
        {
           ret 	= false;
        }
            
        return 	(ret )? hash:null;
    }
    
    private static boolean compareHashValue( byte[] byHash1, byte[] byHash2)
    {
        int i;
        boolean ret = true;

        // Rejects anything that is not 32 bytes long before indexing. A null argument throws here,
        // and the callers' catch blocks turn that into an error code.
        if((byHash1.length != SHA256_DIGEST_VALUELEN) || (byHash2.length != SHA256_DIGEST_VALUELEN))
        	return false;
        
        // Stops at the first differing byte; equal only if all 32 bytes match.
        for(i = 0; i < SHA256_DIGEST_VALUELEN; i++)
        {
            if(byHash1[i] != byHash2[i])
            {
                ret = false;
                break;
            }
        }
        return 	ret;
    }


    //=================================================================================================    
    // 128bit AES Cipher 사용 암호화 Method
    //=================================================================================================       
    private static byte[] getEncodeValue(byte[] byKey, byte[] byIV, byte[] byData) 
    {
        SecretKeySpec ks = null;
        Cipher 		  c  = null;
        byte[] 		  encryptedData = null;
        boolean 	  ret = true;
        
        try 
        {
            // set the encrypted key
            ks = new SecretKeySpec(byKey, "AES");

            // set the initial valuation vector and encoding data
            c = Cipher.getInstance("AES/CBC/PKCS5Padding","SunJCE");
            // AES-128 is selected by the 16-byte key length, and the IV must also be 16 bytes.
            // PKCS5 padding always adds 1 to 16 bytes, so 32 input bytes encrypt to 48.
            c.init(Cipher.ENCRYPT_MODE, ks, new IvParameterSpec(byIV));
            encryptedData = c.doFinal(byData);
        }
        catch (Exception e)
        {
            ret 	= false;
        }
    		
    	// Any failure (bad key length, provider missing) returns null. fnRequest maps that to
    	// ENC_PROC_ERR.
    	return 	(ret )? encryptedData:null;
    }

    //=================================================================================================    
    //128bit AES Cipher 사용 복호화 Method
    //=================================================================================================    
    private static byte[] getDecodeValue(byte[] byKey, byte[] byIV, byte[] byData) 
    {
        SecretKeySpec ks = null;
        Cipher 		  c  = null;
        byte[] 		  decryptedData = null;
        boolean ret = true;

        try 
        {
            // set the decryption key
            ks = new SecretKeySpec(byKey, "AES");

            // set the initial valuation vector and decoding data
            c = Cipher.getInstance("AES/CBC/PKCS5Padding","SunJCE");
            // A wrong key or IV normally makes the padding check in doFinal fail. This method then
            // returns null, which its callers turn into an error code.
            c.init(Cipher.DECRYPT_MODE, ks, new IvParameterSpec(byIV));
            decryptedData = c.doFinal(byData);
        } 
        catch (Exception e) 
        {
            ret 	= false;
        }	
        
    	return (ret )? decryptedData:null;
    }
    
    //=================================================================================================    
    //Check Cipher Version
    //=================================================================================================       
    private int checkCipherVersion( byte[] byCipherData)
    {
        int 	nResult = PROC_OK;

        try
        {
            // A packet shorter than the 3-byte header cannot hold a version, so it is reported as
            // CIPHER_VERSION_ERR.
            if(	(byCipherData == null)
             || (byCipherData.length < CIPHER_HEADER_LEN))
            {
                nResult = CIPHER_VERSION_ERR;
            }
            else
            {
                Byte bMajor = new Byte(byCipherData[ 0]);
                Byte bMinor = new Byte(byCipherData[ 1]);
                // Byte.compareTo returns 0 only when the first byte equals CRYPT_VERSION_MAJOR.
                // The second byte does not affect the result.
                if( bMajor.compareTo( CRYPT_VERSION_MAJOR) != 0)
                		nResult = CIPHER_VERSION_MISMATCH;
            }
        }
        catch(Exception e)
        {
        	nResult = CIPHER_VERSION_ERR;
        }

        return 	nResult;
    }

    //=================================================================================================    
    // Local에 등록된 IP 주소 추출 Method 
    //=================================================================================================
	private static String getLocalIPAddr()
    {
        String 	strIPAddr = "";
        boolean ret = true;
      
        try
        {
        	// Address of the local host as a dotted string; any lookup failure falls through to
        	// the fixed placeholder below.
        	strIPAddr = (InetAddress.getLocalHost()).getHostAddress();
        }
        catch( Exception ex)
        {
        	ret 	= false;
        }
        
        if( !ret)
        	strIPAddr = "UNKNOWN_ADDRESS";
        else
        {
	        // IP 주소는 15자리로 맞추고 빈 공간은 space ' ' 로 채움
	        int nLen = strIPAddr.length();
	        int nEmpty = CIPHER_IPADDRESS_LEN - nLen -1; 
	        if(nEmpty > 0)
	        {
		        for(int i = 0;i<nEmpty;i++)
		            strIPAddr = strIPAddr + " ";
	        }
        }
        
        // Cuts to exactly 15 characters, so longer addresses lose their tail. "UNKNOWN_ADDRESS" is
        // itself 15 characters. With the following '^' this keeps the second separator at index 28
        // of the message.
        return 	strIPAddr.substring(0,CIPHER_IPADDRESS_LEN - 1);
    }    
    
    private static boolean checkNumber( String strData)
    {
        int 	nLen = 0;
        char 	ch = ' ';
        boolean ret = true;
        
        // Null or empty is not a number. Otherwise only ASCII digits pass, with no sign and no
        // length limit. A digit string too long for an int later makes Integer.parseInt throw.
        if( (strData == null) || (strData.equals("")))
        	return 	false;
        nLen = strData.length();
        for( int i = 0; i < nLen; i++)
        {
        	ch 	= strData.charAt( i);
        	if( (ch < '0') || (ch > '9'))
        	{
        		ret 	= false;
        		break;
        	}
        }

        return 	ret;
    } 

    /**
     * Returns -1 when ch does not occur from nBegIndex on. Non-ASCII bytes are negative and cast
     * to chars above 0xFF7F, so they never match ':'.
     */
    private static int getCharIndex( byte [] byData, char ch, int nBegIndex)
    {
    	int nResult = -1;
		int nLen = byData.length;

		for( int i = nBegIndex; i < nLen; i++)
		{
        	if( (char)byData[ i] == ch)
        	{
        		nResult = i;
        		break;
        	}
		}
		
    	return 	nResult;
	}
    
    private static String extString( byte [] byData, int nBegIndex, int nEndIndex)
    {
    	String strData = null;
    	int size = 0;
    	byte [] byTmp = null;
    	
    	// Returns null for an invalid range. This covers a -1 end index from getCharIndex (end
    	// before begin) and a declared length that runs past the data.
    	if( (nBegIndex < 0) || (nBegIndex > nEndIndex) || (nEndIndex > byData.length))
    		return null;
    	else if( nBegIndex == nEndIndex)
    		return "";
    	
		size = nEndIndex - nBegIndex;
		byTmp = new byte[ size];
    	try
    	{
        	for( int i = 0; i < size; i++)
        		byTmp[ i] = byData[ nBegIndex + i];
	    	// Slices by byte positions, then decodes as EUC-KR, because the tag lengths count
	    	// EUC-KR bytes rather than characters.
	    	strData = new String( byTmp, "euc-kr");
    	}
    	catch( Exception ex)
    	{
    		strData = null;
    	}
    	
    	return 	strData;
    }
    
    /**
     * Scans records of the form <tag length>:<tag><value length>:<value> and returns the value of
     * the first record whose tag equals strTagName. It returns null if the tag is absent, a record
     * is malformed or anything throws. For example, "7:VNUMBER3:123" gives tag bytes 2..9
     * "VNUMBER", a colon at 10, length "3" and value bytes 11..14 "123".
     */
    private static String getTagValue( String strPlainText, String strTagName)
    {
        String 	strData = "";
        String 	strTag 	= "";
        String 	strBuf 	= "";
        String  strTmp 	= null;
    	int nData = 0;
    	int nVLen = 0;
    	int nColonIndex = 0;
        int nStartPos = 0;
        int nEndPos = 0;
        byte [] byData = null;
    	
        try
        {
        	// Lengths are byte counts, so the text is re-encoded with the same EUC-KR charset that
        	// extString decodes with.
        	byData = strPlainText.getBytes( "euc-kr");
	        // TAG 값이 길이에 따라 반복
	        for( int nPos = 0, nLen = byData.length; nPos < nLen; nPos = nEndPos)
	        {
	            strData 	= "";
	            strTag 		= "";
	            strBuf 		= "";

	            // 태그 분리
	            nColonIndex = getCharIndex( byData, ':', nPos);
	        	strData = extString( byData, nPos, nColonIndex);
	        	// A missing colon or a non-digit length stops the scan with null, even if the
	        	// wanted tag appears later.
	        	if( (strData == null) || strData.equals("") || !checkNumber( strData))
	        		return 	strTmp;
	        	else
	        		nVLen = Integer.parseInt( strData);
	        	nStartPos = nColonIndex + 1;
	        	nEndPos = nStartPos + nVLen;
	        	// A tag that runs past the end of the data or has zero length also ends the scan
	        	// with null.
	        	strData = extString( byData, nStartPos, nEndPos);
	            // 입력값 검증
	            if( (strData == null) || strData.equals("")) 
	            	return 	strTmp;

	        	// value 분리
	            nColonIndex = getCharIndex( byData, ':', nStartPos + nVLen);
	        	// The value length is the digits between the end of the tag and the next colon.
	        	strBuf = extString( byData, nStartPos + nVLen, nColonIndex);
	        	if( (strBuf == null) || strBuf.equals("") || !checkNumber( strBuf))
	        		return 	strTmp;
	        	else
	        		nVLen = Integer.parseInt( strBuf);
	        	nStartPos = nColonIndex + 1;
	        	// nEndPos is both the end of this value and the loop's next start position, so
	        	// records are read strictly one after another.
	        	nEndPos = nStartPos + nVLen;
	            // 해당되는 TagName 값을 리턴함.
	            if( strData.equals( strTagName))
	            {
	            	// A zero-length value gives "", not null. Only a slice error leaves the result
	            	// null.
	            	strData = extString( byData, nStartPos, nEndPos);
	            	if( strData != null)
	            		strTmp = strData;
	            	break;
	            }

	        }
        }
        catch( Exception ex)
        {
        	strTmp 	= null;
        }

        return 	strTmp;
    }

    /**
     * Same record scan as getTagValue, except that a NAME value may be read over a longer span.
     */
    private static String getTagValue2( String strPlainText, String strTagName)
    {
        String 	strData = "";
        String 	strTag 	= "";
        String 	strBuf 	= "";
        String  strTmp 	= null;
    	int nData = 0;
    	int nVLen = 0;
    	int nColonIndex = 0;
        int nStartPos = 0;
        int nEndPos = 0;
        byte [] byData = null;
    	
        try
        {
        	byData = strPlainText.getBytes( "euc-kr");
	        // TAG 값이 길이에 따라 반복
	        for( int nPos = 0, nLen = byData.length; nPos < nLen; nPos = nEndPos)
	        {
	            strData 	= "";
	            strTag 		= "";
	            strBuf 		= "";

	            // 태그 분리
	            nColonIndex = getCharIndex( byData, ':', nPos);
	        	strData = extString( byData, nPos, nColonIndex);
	        	if( (strData == null) || strData.equals("") || !checkNumber( strData))
	        		return 	strTmp;
	        	else
	        		nVLen = Integer.parseInt( strData);
	        	nStartPos = nColonIndex + 1;
	        	nEndPos = nStartPos + nVLen;
	        	strData = extString( byData, nStartPos, nEndPos);
	            // 입력값 검증
	            if( (strData == null) || strData.equals("")) 
	            	return 	strTmp;

	        	// value 분리
	            nColonIndex = getCharIndex( byData, ':', nStartPos + nVLen);
	        	strBuf = extString( byData, nStartPos + nVLen, nColonIndex);
	        	if( (strBuf == null) || strBuf.equals("") || !checkNumber( strBuf))
	        		return 	strTmp;
	        	else
	        		nVLen = Integer.parseInt( strBuf);
	        	nStartPos = nColonIndex + 1;
	        	nEndPos = nStartPos + nVLen;
	        	// NAME 값이 영문/숫자로 시작하지 않으면 값 길이를 3/2배로 보정
	        	if( strData.equals("NAME") && (nVLen > 0) && ((nVLen % 2) == 0) 
	        	 && ((byData[ nStartPos] < 97) || (byData[ nStartPos] > 122)) 
	        	 && ((byData[ nStartPos] < 65) || (byData[ nStartPos] > 90)) 
	        	 && ((byData[ nStartPos] < 48) || (byData[ nStartPos] > 57)))
	        	{
	        		// For example, a declared length of 4 reads 6 bytes. This end also becomes the
	        		// start of the next record scanned.
	        		nEndPos = nStartPos + (nVLen * 3 / 2); 
	        	}
	            // 해당되는 TagName 값을 리턴함.
	            if( strData.equals( strTagName))
	            {
	            	strData = extString( byData, nStartPos, nEndPos);
	            	if( strData != null)
	            		strTmp = strData;
	            	break;
	            }

	        }
        }
        catch( Exception ex)
        {
        	strTmp 	= null;
        }

        return 	strTmp;
    }
    
        
    

    /**
     * @return      RequestNO값
     */
    public String getRequestNO(){
        // Same as passing an empty site code: "IPIN_" followed directly by the timestamp.
        return getRequestNO("");
    }
    public String getRequestNO(String strSiteCode)
    {
        String requestno = null;
        
        StringBuffer requestnostr = new StringBuffer();
        Date now = new Date(System.currentTimeMillis());
        // The 17-digit millisecond stamp keeps numbers from one process distinct apart from
        // collisions within the same millisecond, which the random suffix makes less likely.
        SimpleDateFormat requestnofm = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        try {
            requestnostr.append("IPIN_");
            requestnostr.append(strSiteCode.trim());
            requestnostr.append(requestnofm.format(now));
            // Appends 0..99 without zero padding, so the result is one or two digits and the total
            // length varies by one. A null site code throws at trim, and the catch then returns
            // only the timestamp.
            requestnostr.append((new Integer(getRandomValue() % 100)).toString());

            requestno = requestnostr.toString();
        } catch(Exception e) {
            requestno = requestnofm.format(now);
        }
        
        return requestno;
    }

    public int fnRequest(String strRequestNO, String strPasswd, String strCPreqKey, String strPlainData)
    {     
        // Cleared first, so getCipherData returns "" after any input or encryption error.
        m_strCipherData = "";

        // A null argument throws here before any error code. The trimmed request number must be
        // 1..127 characters long, because its length goes into one header byte that fnDecode reads
        // back as a signed byte.
        if ((strRequestNO.trim().length() == 0) || (strRequestNO.trim().length() > 127)) 
        	return INPUT_DATA_ERR;
        
        if ((strPasswd.trim().length() == 0)) 
        	return INPUT_DATA_ERR;
        if (strPlainData.length() == 0) 
        	return INPUT_DATA_ERR;

        int    nErrCode			= 0;
        byte[] byMessageData 	= null;
        int    nMessageLen 		= 0;
        byte[] byCipherKey 		= null;
        byte[] byCipherIV 		= null;
        byte[] byEncryptedKey 	= null;  
        byte[] byPlainData 		= null;
        byte[] byEncryptedData 	= null;
        byte[] byCipherPacket 	= null;
        byte[] byBuff 			= null;
        
        int    nPos 			= 0;
        byte   bData 			= 0;
        
        
        // step1. 암호화 시간 확인
        Date now = new Date(System.currentTimeMillis());
        // Twelve characters; the '^' appended after it gives CIPHER_DATETIME_LEN.
        SimpleDateFormat nowfm = new SimpleDateFormat( "yyMMddHHmmss");               
        String strCurDateTime 		= "";	//암복호화 시간
        
        strCurDateTime = nowfm.format( now);
        
        // step2. 암호화 문자열 정리
        String strPassword 			= "";	//Password
        StringBuffer PlainData 		= null; //암호화 정보
        
        strRequestNO 	= strRequestNO.trim();
        strPassword 	= strPasswd.trim();

        PlainData 	= new StringBuffer();
        
        try
        {
            byPlainData  = strRequestNO.getBytes();
            nMessageLen = byPlainData.length;

            // Sized for header, request number, two hashes and the encrypted key. The packet
            // itself is assembled later in byCipherPacket.
            byMessageData = new byte[ CIPHER_HEADER_LEN + nMessageLen + SHA256_DIGEST_VALUELEN + SHA256_DIGEST_VALUELEN + SECRET_KEY_CIPHER_LEN];
            nPos 	= 0;
            //집단정보 Header Major Version(XX)
            bData 	= CRYPT_VERSION_MAJOR;
            byMessageData[ nPos++] = bData;
            //집단정보 Header Minor Version(XX)
            bData 	= CRYPT_VERSION_MINOR;
            byMessageData[ nPos++] = bData;

            //집단정보 Header Packet Length(XX)
            bData 	= new Integer( nMessageLen).byteValue();
            // The request number's byte length (default charset); fnDecode uses this to skip over
            // the request number.
            byMessageData[ nPos++] = bData;

            //RequestNO 문자열 입력
            for( int i = 0; i < nMessageLen; i++)
            {
                // The request number travels in clear so the receiver can locate the fields after
                // it.
                bData 	= byPlainData[ i];
                byMessageData[nPos++] = bData;
            }
            
            // step3. 요청 메세지 생성
            //0. 암호화 시간 문자열 입력, Contents::13
            PlainData.append( strCurDateTime);
            // Seq : 1
            PlainData.append( "^");
            
            //1. IP 주소 문자열 입력, Contents::16    
            PlainData.append( getLocalIPAddr());
            // Seq : 2
            PlainData.append( "^");
            
            //2. CP 요청 키 문자열 입력
            PlainData.append( strCPreqKey);
            // Seq : 3
            PlainData.append( "^");
            
            //3. 암호화 정보 문자열 입력
            PlainData.append( strPlainData);  

            // Message Digest 생성
            byPlainData = getHashValue( PlainData.toString().getBytes( "euc-kr"));	//암호화 정보
            
            // SHA-256 Hash 값 입력, 총 32byte
            for( int i = 0; i < SHA256_DIGEST_VALUELEN; i++)
            {
            	// The hash is taken over the EUC-KR bytes of the full message, the same bytes
            	// encrypted in step 9, so fnDecode can check it against its decrypted bytes. The
            	// message is datetime(12)^ip(15)^key^data, which puts the separators at indices 12
            	// and 28.
            	bData = byPlainData[ i];
            	byMessageData[ nPos++] = bData;
            }
        
            // step4. 전송 정보 검증을 위한 Hash 생성(패스워드 사용)
            strRequestNO = strRequestNO + strPassword;
            // The password is not sent; only SHA-256 of request number plus password is, and
            // fnDecode recomputes it to check the password.
            byBuff = strRequestNO.getBytes();
            byPlainData = getHashValue(byBuff);
            // SHA-256 Hash 값 입력, 총 32byte 

            for( int i = 0; i < SHA256_DIGEST_VALUELEN; i++)
            {
            	bData = byPlainData[ i];
            	byMessageData[ nPos++] = bData;
            }

            // step5. 전송 정보 암호화를 위한 Hash 생성(패스워드 사용)
            byPlainData = getHashValue( strPassword);
            //암호키 생성(16byte)
            byCipherKey = new byte[ AES128_CIPHER_KEYLEN];
            //Cipher IV 생성(16byte)
            byCipherIV = new byte[ AES128_CIPHER_KEYLEN];
            // The 32-byte password hash is split: bytes 0..15 form the AES key and bytes 16..31
            // the IV for encrypting the secret.
            for( int i = 0; i < AES128_CIPHER_KEYLEN; i++)
            {
            	byCipherKey[ i] = byPlainData[ i];
            	byCipherIV[ i]  = byPlainData[ AES128_CIPHER_KEYLEN + i];
            }
            
            // step6. 암호화를 위한 Secret Key 생성(SecureRandom 32byte 기반)
            byBuff = new byte[ SHA256_DIGEST_VALUELEN];
            // Fresh random input for every request, so each message body gets its own key.
            new SecureRandom().nextBytes( byBuff);

            // step7. Secret Key에 대한 Hash 생성 -> Cipher Key 설정
            byPlainData = getHashValue( byBuff);

            // step8. Secret Key 암호화 -(AES 암호화, Total 48byte 생성)
            byEncryptedKey = getEncodeValue( byCipherKey, byCipherIV, byPlainData);
            // 암호화 체크
            if( byEncryptedKey != null) 
            	nErrCode 	= PROC_OK;
            else 
            	return 	ENC_PROC_ERR;
            
            // The same 32-byte secret hash that was just encrypted is split into the body's key
            // (0..15) and IV (16..31). The receiver recovers it by decrypting the 48-byte field.
            byCipherKey = new byte[ AES128_CIPHER_KEYLEN];
            byCipherIV = new byte[ AES128_CIPHER_KEYLEN];

            for( int i = 0; i < AES128_CIPHER_KEYLEN; i++)
            {
            	byCipherKey[ i] = byPlainData[ i];
            	byCipherIV[ i] 	= byPlainData[ AES128_CIPHER_KEYLEN + i];
            }
            // step9. 요청 메세지 AES 암호화를 수행한다.
            byEncryptedData = getEncodeValue( byCipherKey, byCipherIV, PlainData.toString().getBytes( "euc-kr"));

            // 전송 데이터 생성
            if( byEncryptedData != null) 
            	nErrCode = PROC_OK;
            else 
            	return 	ENC_PROC_ERR;
            
            // step10. 전송 데이터 패킷 생성
            nErrCode = PROC_OK;        	
            // Starts the final packet; everything after the header and request number is written
            // at nOffset.
            nPos = 0;
            int nOffset = nMessageLen + CIPHER_HEADER_LEN;
            // For example, a 20-byte request number and a 100-byte message (112 bytes of
            // ciphertext) give 3+20+32+32+48+112 = 247 bytes.
            int nCipherSize = nOffset + SHA256_DIGEST_VALUELEN + SHA256_DIGEST_VALUELEN + SECRET_KEY_CIPHER_LEN + byEncryptedData.length;
            byCipherPacket = new byte[ nCipherSize];

            //Complete CipherData Header Information 입력
            for( int i = 0; i < nOffset; i++)
            	byCipherPacket[ nPos++] = byMessageData[ i];
        
            //Complete SHA-256 Hash 값 입력   
            for( int i = 0; i < SHA256_DIGEST_VALUELEN; i++)
            	byCipherPacket[ nOffset++] = byMessageData[i + CIPHER_HEADER_LEN + nMessageLen];
            
            //Request SHA-256 Hash 값 입력
            for( int i = 0; i < SHA256_DIGEST_VALUELEN; i++)
            	byCipherPacket[ nOffset++] = byMessageData[ i + CIPHER_HEADER_LEN + nMessageLen + SHA256_DIGEST_VALUELEN];
        
            //Secret Key 입력
            for( int i = 0; i < SECRET_KEY_CIPHER_LEN; i++)
            	byCipherPacket[ nOffset++] = byEncryptedKey[i];
        
            //암호문 입력
            for( int i = 0; i < byEncryptedData.length; i++)
            	byCipherPacket[ nOffset++] = byEncryptedData[i];
        
        } 
        catch( Exception ex)
        {
        	// Any exception after the input checks (charset, missing hash) is reported as
        	// ENC_PROC_ERR, leaving m_strCipherData as "".
        	return 	ENC_PROC_ERR;
        }

        // step11. 전송 데이터 - 암호화 정보를 Base64 Encoding 한다.    
        m_strCipherData = base64Encode(byCipherPacket);
        // Only PROC_OK reaches this line, since every failure returned earlier.
        return 	nErrCode;
    }    
 
    //=================================================================================================    
    // 암호화 수행 결과 데이터인 암호문 데이터 반환
    //=================================================================================================    
    public String getCipherData()
    {
        // "" if the last fnRequest failed or none has run.
        return 	m_strCipherData;
    }

    public int fnResponse(String strRequestNO, String strPasswd, String strParseCipherData)
    {
    	// An empty CPRequestNO turns off the request-number comparison in the four-argument form.
    	return fnResponse(strRequestNO, strPasswd, strParseCipherData, "");
    }

    // 반환값: fnDecode 오류코드, 응답의 RESULT_CODE 값 또는 REQUESTNO_MISMATCH_ERR
    public int fnResponse(String strRequestNO, String strPasswd, String strParseCipherData, String strCPRequestNO)
    {
    	// All tag fields are cleared before decoding, so a failed response never leaves values
    	// from an earlier one.
    	m_strVNumber = "";			//가상번호
    	m_strName = "";				//성명
    	m_strName2 = "";			//성명
    	m_strDupInfo = "";			//동일인 식별정보
    	m_strAgeCode = "";			//연령대 코드
    	m_strGenderCode = "";		//성별 코드
    	m_strCPRequestNO = "";		//CPRequestNO
    	m_strBirthDate = "";		//생년월일
    	m_strNationalInfo = "";		//내외국인 정보
    	m_strAuthInfo = "";			//인증정보
    	m_strCoInfo1 = "";			//CONNINFO
    	m_strCoInfo2 = "";			//DUPINFO    	
    	m_strCIUpdate = "";			//CIUPDATE 
    		
    	String strPlainText = "";		//복호화된 평문
    	int nErrCode = 0;

        try
        {
            // On success fnDecode leaves only the tag stream in m_strPlainData.
            nErrCode = fnDecode( strRequestNO, strPasswd, strParseCipherData);
            if( nErrCode == PROC_OK)
            {
            	// Step5 : 복호화결과 값에서 결과코드 분리("RESULT_CODE");            	
                // 응답정보 내부 에러코드 확인 (성공 : VALUE = 0)
            	strPlainText 	= getTagValue( m_strPlainData, "RESULT_CODE");
            	// A missing or non-numeric RESULT_CODE is a data error, and the decoded state is
            	// discarded.
            	if( (strPlainText == null) || !checkNumber( strPlainText))
            	{
            		nErrCode 			= DEC_DATA_ERR;
            		m_strCipherDateTime = "";	//암복호화 시간
            		m_strCipherIPAddress= "";	//암복호화 IP 주소
            		m_strPlainData 		= "";		//평문 데이터
            	}
            	else
            	{
            		// A non-zero RESULT_CODE is returned as is, but the tag fields below are still
            		// filled.
            		nErrCode = Integer.parseInt( strPlainText);

	            	// Step5-1 : 응답정보 생성시 사용한 cprequestno값 확인 (입력값이 있을 때만 비교)
	            	m_strCPRequestNO = getTagValue( m_strPlainData, "CPREQUESTNO");
	            	// Compared only when the caller gives a non-blank value, using the caller's
	            	// untrimmed string. If the tag is absent the field is null, and equals throws,
	            	// giving DEC_PROC_ERR through the catch.
	            	if( !strCPRequestNO.trim().equals("") && !m_strCPRequestNO.equals( strCPRequestNO))
	            	{
	            	    // CPRequestNO 불일치
	            	    nErrCode = REQUESTNO_MISMATCH_ERR;
		        		m_strCipherDateTime = "";	//암복호화 시간
		        		m_strCipherIPAddress= "";	//암복호화 IP 주소
		        		m_strPlainData 		= "";	//평문 데이터
		        		m_strCPRequestNO	= "";	//CPREQUESTNO
	            	}
	            	else
	            	{
		            	// Step6 : 복호화결과 값에서 필드 분리; 각 필드별로 복호화된 결과가 들어감 
		            	m_strVNumber = getTagValue( m_strPlainData, "VNUMBER");					// 가상번호
		            	// Tags not present leave their field null rather than "".
		            	m_strName = getTagValue( m_strPlainData, "NAME");						// 성명
		            	// NAME is read twice: plainly, and with getTagValue2's longer span for
		            	// non-ASCII names.
		            	m_strName2 = getTagValue2( m_strPlainData, "NAME");						// 성명
		            	m_strDupInfo = getTagValue( m_strPlainData, "DUPINFO"); 				// DUPINFO
		            	m_strGenderCode = getTagValue( m_strPlainData, "GENDERCODE"); 			// GENDERCODE
		            	m_strAgeCode = getTagValue( m_strPlainData, "AGECODE");					// AGECODE
		            	m_strBirthDate = getTagValue( m_strPlainData, "BIRTHDATE");				// BIRTHDATE
		            	m_strNationalInfo = getTagValue( m_strPlainData, "NATIONALINFO");		// NATIONALINFO
		            	m_strAuthInfo = getTagValue( m_strPlainData, "AUTHMETHOD");				// AUTHINFO(인증정보)
		            	m_strCoInfo1 = getTagValue( m_strPlainData, "COINFO1");					// 연계정보
		            	m_strCoInfo2 = getTagValue( m_strPlainData, "COINFO2");					// 중복가입확인정보
		            	m_strCIUpdate = getTagValue( m_strPlainData, "CIUPDATE");				// CIUpdate
	            	}
            	}
           }
        }
        catch( Exception ex)
        {
        	nErrCode 			= DEC_PROC_ERR;
        }
        
        return nErrCode;
    }    
    
    public int fnDecode(String strRequestNO, String strPasswd, String strParseCipherData)
    {
    	int    	nErrCode 	= 	0;
        byte[] 	byPlainData = 	null;
        byte[] 	byCipherKey 	= 	null;
        byte[] 	byCipherIV 		= 	null;
        byte[] 	byEncryptedKey 	= 	null;
        byte[] 	byCipherData 	= 	null;
        byte[] 	byDecryptedKey 	= 	null;
        byte[] 	byDecryptedData	= 	null;
        byte[] 	byHash 			= 	null;

        int    	nPos 	= 	0;

    	// Reset before the input checks, so every early return leaves these empty.
    	m_strPlainData 		= "";
    	m_strCipherDateTime = "";
    	m_strCipherIPAddress= "";

        // Same limits as fnRequest. Null arguments throw here instead of returning a code.
        if ((strRequestNO.trim().length() == 0) || (strRequestNO.trim().length() > 127)) 
        	return INPUT_DATA_ERR;
        
        if ((strPasswd.trim().length() == 0)) 
        	return INPUT_DATA_ERR;

        String strPassword = "";	//Password
            
        strRequestNO = strRequestNO.trim();
        strPassword  = strPasswd.trim();
        
        try
        {
            // step1. 입력 되는 BASE64 Encoding 된 Ciphered Parsing Data 복호화    
            byCipherData = base64Decode(strParseCipherData);

            // Encoding Data 확인.
            if(byCipherData != null && checkCipherVersion(byCipherData) == 0)
            {
            	int nCipherSize = byCipherData.length;
                int nLenKey     = SHA256_DIGEST_VALUELEN;           //SHA-256 Hash 값 길이     
                int nOffset     = CIPHER_HEADER_LEN;                //Header 크기
                // Step2 : Packet 정보 복호화 크기정보 설정
                int nMsgLen = 0;
                // Signed byte; fnRequest keeps it at 127 or less so it is never negative.
                nMsgLen = ( new Byte( byCipherData[ 2])).intValue();
            	// Step 3: Packet 정보 추출. (Secret Key+IV, Hash)
                //복호화된 byte stream 길이 확인
                if(nCipherSize > CIPHER_HEADER_LEN + nMsgLen + nLenKey + nLenKey +  SECRET_KEY_CIPHER_LEN)
                {
                    //Complete CipherData Header Information 건너뜀
                	nOffset = CIPHER_HEADER_LEN + nMsgLen;
                    //Complete SHA-256 Hash 값 추출   
                    byHash = new byte[ nLenKey];     
                    // Hash of the plaintext message, checked after decryption in step 8.
                    for (int i = 0; i < nLenKey; i++)
                    	byHash[ i] = byCipherData[ nOffset++];
                    
                    //Request SHA-256 Hash 값 추출   
                    byCipherKey = new byte[nLenKey];     
                    // Reuses byCipherKey to hold the sender's request-number-plus-password hash
                    // before key derivation overwrites it.
                    for (int i = 0; i < nLenKey; i++)
                    	byCipherKey[ i] = byCipherData[ nOffset++];
                    
                    //Encoded Key Data 수신
                    byEncryptedKey = new byte[ SECRET_KEY_CIPHER_LEN];
                    for (int i = 0; i < SECRET_KEY_CIPHER_LEN; i++)
                    	byEncryptedKey[i] = byCipherData[ nOffset++];

                    //Step 4: 전달받은 SHA256( strRequestNO + strPasswd)에 대한 검증
                    byPlainData = getHashValue(strRequestNO + strPassword);
                    if (compareHashValue(byCipherKey, byPlainData) == false)
                    	return PWD_MISMATCH_ERR;

                    //Step5 : Password의 Hash 값으로 Secret Key에 대한 복호화 수행.
                    //패스워드에 대한 Hash 생성
                    byPlainData = getHashValue(strPassword);
                    //패스워드값을 이용한 2번째 Hash 생성
                    byPlainData = getHashValue(byPlainData);

                    byCipherKey = new byte[AES128_CIPHER_KEYLEN];
                    byCipherIV = new byte[AES128_CIPHER_KEYLEN];
                    for (int i = 0; i < AES128_CIPHER_KEYLEN; i++)
                    {
                    	byCipherKey[ i] = byPlainData[ i];
                    	byCipherIV[ i]  = byPlainData[ i + AES128_CIPHER_KEYLEN];
                    }
                    
                    // Should yield the 32-byte secret hash. If fewer than 32 bytes come back, the
                    // split below throws and gives DEC_PROC_ERR.
                    byDecryptedKey = getDecodeValue(byCipherKey, byCipherIV, byEncryptedKey);

                    if (byDecryptedKey != null)
                    {
                        //Step6: 암호문 추출 및 복호화된 Secret Key로 AES 암호화키 설정
                    	nPos = nOffset;
                    	// Everything after the 48-byte key field is the body ciphertext.
                    	nOffset = byCipherData.length - nOffset;
                    	byPlainData = new byte[nOffset];
                    	for(int i = 0; i < nOffset; i++)
                    		byPlainData[i] = byCipherData[nPos++];

                    	byCipherKey = new byte[AES128_CIPHER_KEYLEN];
                        byCipherIV = new byte[AES128_CIPHER_KEYLEN];
                        // Key from secret bytes 0..15 and IV from 16..31, mirroring step 8 of
                        // fnRequest.
                        for (int i=0; i<AES128_CIPHER_KEYLEN; i++)
                        {
                        	byCipherKey[i] = byDecryptedKey[i];
                        	byCipherIV[i] = byDecryptedKey[ i + AES128_CIPHER_KEYLEN];
                        }
                        // Step 7 : AES 복호화 수행.
                        byDecryptedData = getDecodeValue(byCipherKey, byCipherIV, byPlainData);
                        if (byDecryptedData != null)
                        {
                        	// Step 8 : 복호화된 정보 Hash 검증.
                            byPlainData = getHashValue(byDecryptedData);
                            if(compareHashValue(byHash, byPlainData) == false)
                            {
                                nErrCode = DEC_HASH_ERR;
                            }
                        	else
                        	{
                        		// Step 9 : 복호화된 정보 분리.
                            	//byDecode array -> String 변환
                        		byPlainData = byDecryptedData;
                        		m_strPlainData = new String( byPlainData, "euc-kr");
                        		// The message must be at least 29 bytes long, with '^' after the
                        		// 12-character timestamp (index 12) and after the 15-character
                        		// padded IP (index 28).
                        		if( (byPlainData.length < 29) 
                        		 || (m_strPlainData.charAt( 12) != '^') 
                        		 || (m_strPlainData.charAt( 28) != '^'))
    	                    	{
                        	    	nErrCode = DEC_DATA_ERR;
    	                    		m_strCipherDateTime = "";	//암복호화 시간
    	                    		m_strCipherIPAddress= "";	//암복호화 IP 주소
    	                    		m_strPlainData = "";		//평문 데이터
    	                    	}
                        		else
                        		{
    	                    		// Timestamp, the IP still padded with spaces, and the tag
    	                    		// stream after the second separator.
    	                    		m_strCipherDateTime = m_strPlainData.substring( 0, 12);  
    	                    		m_strCipherIPAddress= m_strPlainData.substring( 13, 28); 
    	                    		m_strPlainData = m_strPlainData.substring( 29);    
                        		}
                	    	}
                        }
                        else
                        	nErrCode = DEC_PROC_ERR;
                    }
                    else
                    {
                        // A secret that cannot be decrypted is reported as a data error, while a
                        // body decryption failure above is DEC_PROC_ERR.
                        nErrCode = DEC_DATA_ERR;
                		m_strCipherDateTime = "";	//암복호화 시간
                		m_strCipherIPAddress= "";	//암복호화 IP 주소
                		m_strPlainData = "";		//평문 데이터
                    }
                }
                else
                	nErrCode = DEC_DATA_ERR;
            }
            else
            {
            	nErrCode = DEC_DATA_ERR;
            }
        }
        catch( Exception ex)
        {
        	// Covers slicing past short packets, null hashes and charset errors.
        	nErrCode = DEC_PROC_ERR;
    		m_strCipherDateTime = "";	//암복호화 시간
    		m_strCipherIPAddress= "";	//암복호화 IP 주소
    		m_strPlainData = "";		//평문 데이터
        }
        
        return nErrCode;
    }

    // 복호화된 응답의 CPRequestNO (step5-1에서 확인한 값)
    public String getCPRequestNO()
    {
    	// Null when the response had no CPREQUESTNO tag, and "" after a mismatch or before any
    	// response.
    	return 	m_strCPRequestNO;
    }
	// 가상번호
	public String getVNumber()
    {
    	return 	m_strVNumber;
    }
	// 성명
    public String getName()
    {
    	return 	m_strName;
    }
    /**
     * NAME as read by getTagValue2, which may span more bytes than getName's value.
     */
    public String getName2()
    {
    	return 	m_strName2;
    }
	// 동일인 식별정보
    public String getDupInfo()
    {
    	return 	m_strDupInfo;
    }
    
	// 연령대 코드
    public String getAgeCode()
    {
    	return 	m_strAgeCode;
    }

	// 성별 코드
    public String getGenderCode()
    {
    	return 	m_strGenderCode;
    }

	// 생년월일
    public String getBirthDate()
    {
    	return 	m_strBirthDate;
    }

	// 내외국인 정보
    public String getNationalInfo()
    {
    	return 	m_strNationalInfo;
    }

	// 인증정보
    public String getAuthInfo()
    {
    	return 	m_strAuthInfo;
    }
    
	// 연계정보
    public String getCoInfo1()
    {
    	return 	m_strCoInfo1;
    }
	// 중복가입확인값
    public String getCoInfo2()
    {
    	return 	m_strCoInfo2;
    }
	// CI_UPDATE
    public String getCIUpdate()
    {
    	return 	m_strCIUpdate;
    }
    
	
	// fnDecode의 암복호화 시간
    public String getCipherDateTime()
    {
    	// yyMMddHHmmss text from the sender, or "" when the last fnDecode failed.
    	return 	m_strCipherDateTime;
    }
	
	// fnDecode의 암복호화 IP
    public String getCipherIPAddress()
    {
    	// Trims the spaces that getLocalIPAddr used to pad the address to 15 characters.
    	return 	m_strCipherIPAddress.trim();
    }
    
    // 입력된 태그명의 값을 평문 데이터에서 추출함. (사용 예: getIPINInfo( "VNUMBER"))	
    public String getIPINInfo( String strTag)
    {
    	// Parses on every call; returns null if the tag is absent or the stream is malformed.
    	return 	getTagValue( m_strPlainData, strTag);
    }

    // 복호화된 문자열 리턴
    public String getPlainData()
    {
    	// Only the tag stream after the 29-character prefix, or "" after a failed decode.
    	return 	m_strPlainData;
    }

}
