package com.lorreno.inipay.ars.util;

import com.lorreno.inipay.ars.util.etc.INIDefine;
import com.lorreno.inipay.ars.util.etc.INIdata;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Keeps one file appender per logger name and replaces it when the date changes.
 */
public class LogUtil {
    // layout : Pattern , File Name
    private static final Layout layout = new PatternLayout("[%d{HH:mm:ss}]%5p %m%n");
    private static FileAppender appender = null;
    private static Logger logger = null;
    
    /**
     * 로그를 남기기 위한 logger를 생성한다. LoggerType은 설정값의 "type" , "mid" 등으로 생성된다. 
     * @param param : 설정 값.
     * @return <strong>(Logger)</strong>로그 파일생성을 위한 Logger 객체
     * @throws Exception
     */
    public static synchronized Logger getLogger(INIdata param) throws Exception{
    	String filename = "";
    	String loggerType = getLoggerName(param);
    	
        logger = Logger.getLogger(loggerType);
        appender = (FileAppender)logger.getAppender(loggerType);
        // On first use of this name, an appender writing to today's file is attached and the level
        // is taken from "logMode".
        if (appender == null) {
        	filename = getLogFilePath(param, loggerType);
        	appender = new FileAppender(layout,  filename );
        	appender.setName(loggerType);
        	logger.addAppender(appender);
        	logger.setLevel(Level.toLevel(param.getResult("logMode")));
        } else {
	        // 날짜가 바뀌면 새 로그파일로 교체
	        if (!appender.getFile().endsWith(CommonUtil.getDateString("yyyyMMdd")+".log")) {
	        	filename = getLogFilePath(param, loggerType);
	        	logger.removeAppender(loggerType);
	        	appender.close();
	        	
	        	appender = new FileAppender(layout, filename );
	        	appender.setName(loggerType);
	        	logger.addAppender(appender);
	        	logger.setLevel(Level.toLevel(param.getResult("logMode")));
	        }
        }
        
        return logger;
    }
    
    /**
     * Logger 타입설정
     * @param param
     * @return Logger 이름
     * @throws Exception
     */
    private static String getLoggerName(INIdata param) throws Exception {
    	// The name is the prefix followed by the type. "_" plus mid is added only when neither
    	// inilite nor mergelog "1" is set, and CHKFAKE always logs under SECUREPAY. For example,
    	// mergelog "1" with type T gives "INI" + T.
    	String result = "_";
    	String prefix = "INI";
    	String str_INILINK = "INILINK";
    	
    	boolean isINILITE = false;
    	String iniliteType = str_INILINK;
    	
    	// inilite 설정 구분
		isINILITE = "true".equals(param.getResult("inilite"));
		
		if( isINILITE ){
			// iniliteType 값으로 prefix 변경
			iniliteType = param.getResult("inilitetype");
			// A blank inilitetype falls back to INILINK; any other value becomes the prefix in
			// upper case.
			iniliteType = ( iniliteType.trim().length() > 0  ) ? iniliteType.trim().toUpperCase() : str_INILINK;
			prefix      = iniliteType;
			
			if ( INIDefine.INITYPE_CHKFAKE.equals(param.getResult("type")) ) { //CHKFAKE - SECUREPAY type 으로 쓰는 로그타입는 별도로 SECUREPAY 로그로 남긴다.
				result = INIDefine.INITYPE_SECUREPAY;
			}else{
				result = param.getResult("type");
			}
		}
		// 통합 로그 설정
    	else if ( "1".equals(param.getResult("mergelog")) ) {
    		if ( INIDefine.INITYPE_CHKFAKE.equals(param.getResult("type")) ) { //CHKFAKE - SECUREPAY type 으로 쓰는 로그타입는 별도로 SECUREPAY 로그로 남긴다.
    			result = INIDefine.INITYPE_SECUREPAY;
    		}else{
    			result = param.getResult("type");
    		}
    	} else {
    		if ( INIDefine.INITYPE_CHKFAKE.equals(param.getResult("type")) ){ //CHKFAKE - SECUREPAY type 으로 쓰는 로그타입는 별도로 SECUREPAY 로그로 남긴다.
    			result = INIDefine.INITYPE_SECUREPAY + "_" + param.getResult("mid");
    		}else{
    			result = param.getResult("type") + "_" + param.getResult("mid");
    		}
    	}
    	
    	result = prefix + result;
    	return result;
    }
    
    /**
     * 날짜별 로그파일 경로 생성
     * @param param
     * @param pLoggerType
     * @return String : 로그파일 경로
     * @throws Exception
     */
    private static String getLogFilePath(INIdata param, String pLoggerType) throws Exception {
    	String result = "_";
    	
    	// The path is <inipayhome>/log/<loggerName>_<yyyyMMdd>.log. The date check in getLogger
    	// depends on this suffix.
    	result = param.getResult("inipayhome") + "/log/" + pLoggerType + "_" + CommonUtil.getDateString("yyyyMMdd") + ".log";
    	return result;
    }
    
}
