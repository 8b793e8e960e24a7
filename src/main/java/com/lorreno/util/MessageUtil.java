package com.lorreno.util;

import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.MessageTokenizer;

/**
 * <pre>
 * 부가정보를 파싱하는 역할한다.
 * </pre>
 */
public class MessageUtil {

	private MessageTokenizer message;

	/**
	 * <pre>
	 * 부가정보로 전달된 메세지를 전달받은 구분자를 참조하여 파싱하는 메소드이다.
	 * </pre>
	 * @param plainText
	 * @param delim
	 * @param delim2
	 * @return INIdata
	 */
	public INIdata parseMessage(String plainText, String delim, String delim2) {

		INIdata retData = new INIdata();
		String temp = "";

		message = new MessageTokenizer(plainText, delim);

        try
        {
            // Each token must hold delim2; the key is the text before its first occurrence and the
            // value the trimmed text after it.
            while (message.hasMoreTokens())
            {
                temp = message.nextToken();
                // Empty tokens are skipped, so repeated delimiters add no fields.
                if(!"".equals(temp))
                    retData.setField(
                        temp.substring(0, temp.indexOf(delim2)),
                        temp.substring(temp.indexOf(delim2) + 1).trim());
            }
        }
        catch (Exception ex)
        {
             // A token without delim2 makes substring throw; parsing stops there and the fields
             // read so far are returned.
             System.err.println("WARNING : 데이터 파싱에 허용되지 않은 문자 존재.\n"+plainText);
        }
		
		return retData;
	}
    
}
