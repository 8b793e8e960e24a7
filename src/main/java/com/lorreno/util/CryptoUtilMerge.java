/*
 * Builds the crypto object a transaction uses, picking the Execure-based or the Lordara-based
 * implementation once per instance from the ini setting "crypto". getCrypto then picks which key
 * directory id to load: the INILite id, the merchant's mid, or the shared general key id, based on
 * the lite flag and the "mkey" field. replacePGPubKey overwrites the PG certificate file and nulls
 * the static PG public key of both implementations, so static-mode objects built afterwards do not
 * keep the old key.
 */
package com.lorreno.util;

import org.apache.log4j.Logger;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;

import java.io.File;
import java.io.FileOutputStream;

/**********************************
 * 설정(crypto)에 따라 Lordara Crypto 또는 Extrus(Execure) Crypto 유틸을 선택
 * 
 **********************************/

public class CryptoUtilMerge {

	private boolean isExecure = false;
	
	/**
	 * With no ini data, isExecure stays false, so getCrypto always builds the Lordara-based
	 * CryptoUtil.
	 */
	public CryptoUtilMerge(){
		
	}
	/**
	 * Comparing from the literal side means a missing "crypto" entry (null) selects Lordara
	 * instead of throwing.
	 */
	public CryptoUtilMerge(INIdata ini){
		if("execure".equals(ini.getResult("crypto")))
			this.isExecure = true;
	}
	
	public DefaultCryptoUtil getCrypto(boolean isStatic, boolean isINILIT, INIdata pDatas, Logger log, 
			String pid) throws Exception {
		DefaultCryptoUtil crypto = null;
		if(isExecure){
			ExecureCryptoUtil execureCrypto = null;
			if (isINILIT) {
				execureCrypto = new ExecureCryptoUtil(pDatas.getResult("inipayhome"), INIDefine.INILITE_MID,
						pDatas.getResult("admin"), isStatic);
			} else { // 일반거래
				// The same three-way mkey rule is used in both branches: null or empty uses the
				// merchant's own mid, exactly "1" uses GENERAL_MKEY, and any other value, e.g.
				// "2", is rejected.
				if (pDatas.getResult("mkey") == null || pDatas.getResult("mkey").length() <= 0) {
					// mkey 미설정: 상점아이디 키 사용
					execureCrypto = new ExecureCryptoUtil(pDatas.getResult("inipayhome"), pDatas.getResult("mid"),
							pDatas.getResult("admin"), isStatic);
				} else if ("1".equals(pDatas.getResult("mkey"))) {
					// mkey=1: GENERAL_MKEY 키 사용
					execureCrypto = new ExecureCryptoUtil(pDatas.getResult("inipayhome"), INIDefine.GENERAL_MKEY,
							pDatas.getResult("admin"), isStatic);
				} else {
					log.error(new StringBuffer(String.valueOf(pid)).append("CHECK SET FIELD [MKEY]").toString());
					// The exception carries no message; the pid-prefixed log line is the only
					// record of the bad mkey value.
					throw new Exception();
				}
			}
			log.info(new StringBuffer(String.valueOf(pid)).append("EXTRUS CRYPTO USE!!").toString());
			crypto = execureCrypto;
		} else {
			CryptoUtil lordaraCrypto = null;
			if (isINILIT) {
				lordaraCrypto = new CryptoUtil(pDatas.getResult("inipayhome"), INIDefine.INILITE_MID,
						pDatas.getResult("admin"), isStatic);
			} else { // 일반거래
				if (pDatas.getResult("mkey") == null || pDatas.getResult("mkey").length() <= 0) {
					// mkey 미설정: 상점아이디 키 사용
					lordaraCrypto = new CryptoUtil(pDatas.getResult("inipayhome"), pDatas.getResult("mid"),
							pDatas.getResult("admin"), isStatic);
				} else if ("1".equals(pDatas.getResult("mkey"))) {
					// mkey=1: GENERAL_MKEY 키 사용
					lordaraCrypto = new CryptoUtil(pDatas.getResult("inipayhome"), INIDefine.GENERAL_MKEY,
							pDatas.getResult("admin"), isStatic);
				} else {
					log.error(new StringBuffer(String.valueOf(pid)).append("CHECK SET FIELD [MKEY]").toString());
					throw new Exception();
				}
			}
			log.info(new StringBuffer(String.valueOf(pid)).append("LORDARA CRYPTO USE!!").toString());
			crypto = lordaraCrypto;
		}
		return crypto;
	}
	
	public static boolean replacePGPubKey(String param,String inipayhome) throws Exception{
		boolean result = false;
		FileOutputStream fos = null;
		try{
			String path = new StringBuffer(String.valueOf(inipayhome))
					.append(File.separator)
					.append("key")
					.append(File.separator)
					.toString();
			fos = new FileOutputStream(new StringBuffer(path).append("pgcert.pem").toString());
			fos.write(param.getBytes());
			
			fos.flush();
			fos.close();
			
			// Reached only after the write and close succeed; on any failure the cached keys are
			// left as they were and false is returned.
			result = true;
			// static 모드에서 캐시된 PG 공개키는 다음 생성 시 새 인증서로 다시 읽는다.
			CryptoUtil.staticPGPubKey = null;
			ExecureCryptoUtil.staticPGPubKey = null;
		}catch(Exception ex){
			// Failures are printed only when SYSLOGMODE is set; otherwise the caller learns of
			// them solely from the false result.
			if(INIDefine.SYSLOGMODE){
				System.out.println(new StringBuffer("FAIL over write pg public key.").append(ex).toString());
			}
		} finally {
			if(fos != null) {
				try {
					fos.close();
					fos = null;
				} catch(Exception ex_c) {
					fos = null;
				}
			}
		}
		return result;
	}
}
