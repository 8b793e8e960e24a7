package com.lorreno.inipay;

import com.lorreno.util.ExecureCryptoUtil;
import com.lorreno.util.etc.INIDefine;

public class INIpay50 extends INIpay {
	// 중요정보 암호화 메소드 ("J" 타입일 때만 RC4 암호화, 그 외에는 원문 반환)
	public String MakeIMStr(String strData, String mpivkey) throws Exception {
		// A null key returns the data unchanged, and " j " also selects RC4 because the key is
		// trimmed and uppercased.
		if(mpivkey != null) {
			mpivkey = mpivkey.trim().toUpperCase();
			if("J".equals(mpivkey)) {
				ExecureCryptoUtil crypto = new ExecureCryptoUtil();
				strData = crypto.encrypt_RC4(strData, INIDefine.IMJK, INIDefine.IMJV);			
			}
		}
		return strData;
	}
}
