package com.lorreno.inipay.mobile;

public class INIpayMobileDefine 
{

	public static  String TX_VERSION 			= "V1.1B20150922";  	                
	
	public static  String NULL_FIELD_MID	 		= "MTX1001";		// MID field is NULL
	public static  String NULL_FIELD_XID	 		= "MTX1002";		// XID field is NULL
	public static  String NULL_FIELD_ACTIONURL		= "MTX1003";		// Action URL field is NULL
	public static  String NULL_FIELD_PAYMETHOD		= "MTX1004";		// PayMethod field is NULL
	
	/**
	 * MTX1005 to MTX1007 mark connection, send and receive failures, apart from the MTX1001 to
	 * MTX1004 missing-field codes.
	 */
	public static  String MTX_CONNECTION_TIMEOUT	= "MTX1005";		// MTX TIMEOUT CODE
	public static  String MTX_SEND_ERROR			= "MTX1006";		// MTX SEND CODE
	public static  String MTX_RECV_ERROR			= "MTX1007";		// MTX RECV CODE 
	
	// Connection Timeout (ms단위)
	public static int URL_CONNECTION_TIMEOUT 	= 5000;

	// Receive Timeout (ms)
	public static int URL_RECEIVE_TIMEOUT 		= 15000; 
	 
	/**
	 * Names of the result code and message fields, not their values.
	 */
	public static String NM_RESULTCODE	 	= "P_STATUS"; 
	public static String NM_RESULTMSG		= "P_RMESG1";  
 
}
