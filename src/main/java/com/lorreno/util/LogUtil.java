/*
 * Returns a log4j logger for each INI request, writing to its own file named after the request and
 * today's date. getLoggerName derives the logger name from the request fields, and getLogFilePath
 * turns that name into a dated path. getLogger attaches a file appender on first use and replaces
 * it once its file name no longer ends with today's date. getLogger is synchronized and rewrites
 * the shared static logger and appender fields.
 */
package com.lorreno.util;

import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIdata;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogUtil {
    private static final Layout layout = new PatternLayout("[%d{HH:mm:ss}]%5p %m%n");
    private static FileAppender appender;
    private static Logger logger;
    
    public synchronized static Logger getLogger(INIdata data) throws Exception {
		String filename = "";
		String loggerType = getLoggerName(data);
		logger = Logger.getLogger(loggerType);

		// Each appender is named after its logger, so it is looked up by that name; the cast
		// expects any appender with that name to be a FileAppender.
		appender = (FileAppender)logger.getAppender(loggerType);
		if (appender == null) {
			filename = getLogFilePath(data, loggerType);
			appender = new FileAppender(layout, filename);
			appender.setName(loggerType);
			logger.addAppender(appender);
			// The level is set only when an appender is created or replaced, so a changed logMode
			// takes effect only then.
			logger.setLevel(Level.toLevel(data.getResult("logMode")));
		}else if(!appender.getFile().endsWith(CommonUtil.getDateString("yyyyMMdd") + ".log")){
			// 날짜가 바뀌면 새 로그 파일로 교체
			filename = getLogFilePath(data, loggerType);
			// The old appender is detached and closed before the new one is added, so records are
			// not written to both files.
			logger.removeAppender(loggerType);
			appender.close();
			appender = new FileAppender(layout, filename);
			appender.setName(loggerType);
			logger.addAppender(appender);
			logger.setLevel(Level.toLevel(data.getResult("logMode")));
		}
		return logger; 
    }

    /**
     * Example: inilite not "true", mergelog "0", type "PAY", mid "M1" gives "INIPAY_M1"; with
     * mergelog "1" it gives "INIPAY"; with inilite "true" and inilitetype " lite " it gives
     * "LITEPAY".
     */
    private static String getLoggerName(INIdata param) throws Exception {
		String result = "_"; 
        String prefix = "INI";
        String str_INILINK = "INILINK";
        String iniliteType = str_INILINK;
        boolean isINILITE = false; 

		isINILITE = "true".equals(param.getResult("inilite"));

        if(isINILITE){         // INILITE 환경일떄 
            iniliteType = param.getResult("inilitetype");
            // A blank inilitetype falls back to "INILINK" as the prefix.
            iniliteType = (iniliteType.trim().length() > 0) ? iniliteType.trim().toUpperCase() : str_INILINK;
            prefix = iniliteType;
            if(INIDefine.INITYPE_CHKFAKE.equals(param.getResult("type"))){
				result = INIDefine.INITYPE_SECUREPAY;
			}else{
				result = param.getResult("type");
			}
        }else{                       // INILINK 환경일떄 
            if("1".equals(param.getResult("mergelog"))){ //통합일때 
                if(INIDefine.INITYPE_CHKFAKE.equals(param.getResult("type"))){
					result = INIDefine.INITYPE_SECUREPAY;
				}else{				
					result = param.getResult("type");
				}
            }else{                              // 비 통합일때 
    			if(INIDefine.INITYPE_CHKFAKE.equals(param.getResult("type"))){
					result = INIDefine.INITYPE_SECUREPAY + "_" + param.getResult("mid");
				}else{
					result = param.getResult("type") + "_" + param.getResult("mid");
				}
            }
        }
        result = prefix + result;

		return result;
	}

	private static String getLogFilePath(INIdata param, String pLoggerType) throws Exception {
		String result = "_";
		// Example: inipayhome "/home" and name "INIPAY_M1" give "/home/log/INIPAY_M1_" followed by
		// the date in yyyyMMdd form and ".log".
		result = param.getResult("inipayhome") + "/log/" + pLoggerType + "_" + CommonUtil.getDateString("yyyyMMdd") + ".log";
		
		return result;
	}
}
