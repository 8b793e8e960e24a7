/*
 * Builds the field set for a forgery check without any network exchange. It joins the fields
 * listed under "parameters" into name=value pairs and has the crypto helper turn them into a
 * source string, a hash and a certificate id. It then encrypts a random rn, the mid and the hash
 * with the RSA private key and returns them with rn and certid. makeEncfield must be called after
 * the "parameters" array is in actionDatas, because makeText reads the parameters field it sets.
 */
package com.lorreno.inipay.actions;

import org.apache.log4j.Logger;
import com.lorreno.util.CommonUtil;
import com.lorreno.util.ErrorUtil;
import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;
import com.lorreno.util.etc.INIpayException;

public class INIcheckfakeAction extends INIAction {

	/**
	 * Ten-character random value made afresh on each makeEncfield call; it goes both inside the
	 * encrypted text and out as the "rn" result field.
	 */
	private String rn;

	/**
	 * Names of the fields to include, in the order they are joined; filled by makeEncfield before
	 * makeText walks it.
	 */
	private String[] parameters;

	public INIcheckfakeAction(Logger log, String pid, INIdata pdata) throws Exception {
		super(log, pid);
		useMakeTid = false;
		useAck = false;

		version = CommonUtil.makeVersion(version, pdata.getResult("type"), "pureJAVA", "");
		log.info(new StringBuffer(String.valueOf(pid)).append("START checkfake" + " (" + version + ")").toString());
	}

	public INIdata makeEncfield() throws Exception {
		INIdata result = new INIdata();
		StringBuffer text = new StringBuffer();
		String encfield = "";
		String makedText[];

		parameters = (String[])actionDatas.get("parameters");

		rn = CommonUtil.getRandom(10);
		makedText = makeText();

		text.append("rn=").append(rn).append("&");
		text.append("mid=").append(actionDatas.getResult("mid")).append("&");
		text.append("data=").append(makedText[1]);

		// Result has the shape "enc=<private-key encrypted rn, mid and hash>&src=<source string>".
		encfield = new StringBuffer("enc=").append(crypt.encryptRSA_privKey(text.toString())).append("&src=").append(makedText[0]).toString();

		result.setField("rn", rn);
		result.setField("encfield", encfield);
		result.setField("certid", makedText[2]);
		result.setField(INIDefine.NM_RESULTCODE, INIDefine.SUCCESS_PAY);
		result.setField(INIDefine.NM_RESULTMSG, "위변조 체크 정보 생성 성공");

		return result;
	}

	private String[] makeText() throws Exception {
		String[] returnValue = new String[2];
		int i;
		StringBuffer buffer = new StringBuffer();

		// Joins the fields as "a=1&b=2", with "&" only before every entry after the first; each
		// value is encoded with the charset named by the "encode" field.
		for(i = 0; i < parameters.length; i++) {
			if(i != 0) buffer.append("&");
			buffer.append(parameters[i]);
			buffer.append("=");
			buffer.append(CommonUtil.encode(actionDatas.getResult(parameters[i]), actionDatas.getResult("encode")));

			// The branches below only change what is logged, not what is joined: acceptmethod
			// containing VERIFY has all digits starred.
			if(parameters[i] != null && "acceptmethod".equals(parameters[i])) {
				if(actionDatas.getResult("acceptmethod").indexOf("VERIFY") > -1) {
					//비밀번호 또는 BILL key 평문 로깅되지 않도록...
					log.debug(new StringBuffer(String.valueOf(pid)).append("acceptmethod : ").append(actionDatas.getResult("acceptmethod").replaceAll("\\d", "*")).toString());
				} else {
					log.debug(new StringBuffer(String.valueOf(pid)).append("acceptmethod : ").append(actionDatas.getResult("acceptmethod")).toString());
				}
			} else if(parameters[i] != null && "INIregno".equals(parameters[i])) {
				// Longer values log all but the last seven characters followed by seven stars, so
				// a 13-character value shows its first 6; shorter values have every digit starred.
				if(actionDatas.getResult("INIregno").length() > 7) {
					//앞부분만 로깅.
					log.debug(new StringBuffer(String.valueOf(pid)).append("INIregno : ").append(actionDatas.getResult("INIregno").substring(0, actionDatas.getResult("INIregno").length() - 7)).append("*******").toString());
				} else {
					log.debug(new StringBuffer(String.valueOf(pid)).append("INIregno : ").append(actionDatas.getResult("INIregno").replaceAll("\\d", "*")).toString());
				}
			} else {
				log.debug(new StringBuffer(String.valueOf(pid)).append(parameters[i]).append(" : ").append(CommonUtil.encode(actionDatas.getResult(parameters[i]), actionDatas.getResult("encode"))).toString());
			}
		}

		// INILite mode signs under the fixed INILITE_MID instead of the merchant's mid.
		if(isINILIT) {
			returnValue = crypt.getMerchantEncfield(buffer.toString(), INIDefine.INILITE_MID);
		} else {
			returnValue = crypt.getMerchantEncfield(buffer.toString(), actionDatas.getResult("mid"));
		}

		// The returned array holds the source string at [0], the hash at [1] and the certid at
		// [2], which makeEncfield reads by these indexes.
		log.debug(new StringBuffer(String.valueOf(pid)).append("src value       = ").append(returnValue[0]).toString());
		log.debug(new StringBuffer(String.valueOf(pid)).append("Hashed value    = ").append(returnValue[1]).toString());
		log.debug(new StringBuffer(String.valueOf(pid)).append("certid          = ").append(returnValue[2]).toString());

		return returnValue;
	}

	@Override
	public String makeMessage() throws Exception {
		return "";
	}

	@Override
	public INIdata parseMessage(String message) throws Exception {
		return null;
	}

	@Override
	protected void parameterCheck() throws Exception {

		// Both admin and mid are required; the first one missing stops the check with its own
		// error code.
		if (CommonUtil.checkNull(actionDatas.getResult("admin"))) {
			log.error(new StringBuffer(String.valueOf(pid)).append("KEYPASSWORD(ADMIN) is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_ADMIN);
		}

		if (CommonUtil.checkNull(actionDatas.getResult("mid"))) {
			log.error(new StringBuffer(String.valueOf(pid)).append("MID is NULL").toString());
			throw new INIpayException(ErrorUtil.NULL_FIELD_MID);
		}
	}
}
