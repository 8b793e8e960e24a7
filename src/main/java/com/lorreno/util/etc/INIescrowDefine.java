/*
 * Shared names, codes and fixed field widths for escrow messages: header field names and their
 * lengths, four-digit request and response command codes, transaction type names, result codes,
 * and the tag names of the delivery, status, confirm, deny, deny-confirm and cancel fields. Code
 * elsewhere reads these public static fields instead of repeating the literals.
 */
package com.lorreno.util.etc;



public class INIescrowDefine
{


	public static String NM_ESCR                 			    = "Escrow";
  public static String HEAD_NM_TOTPRICE                   = "TotPrice";
	public static String HEAD_NM_MID	                      = "MID";
	public static String HEAD_NM_TID                        = "TID";
	/**
	 * The crypto flag header takes one of these one-letter values, which fits its width of
	 * HEAD_FLGCRYPTO_LEN = 1.
	 */
	public static String HEAD_NM_FLGCRYPTO			            = "FlgCrypto";
	public static String FLGCRYPTO_NONE			              = "N";
	public static String FLGCRYPTO_SEED			              = "S";
	public static String FLGCRYPTO_RC4		                  = "R";
	public static String FLGCRYPTO_DES                      = "D";
	public static String HEAD_NM_FLGSIGN                    = "FlgSign";
	/**
	 * SHA1 is four characters, so it fits within the five-character HEAD_FLGSIGN_LEN.
	 */
	public static String FLGSIGN_ALGO_SHA1                  = "SHA1";
	public static String HEAD_NM_MPUBSN	                    = "MPubSN";
	/**
	 * The constant names here are spelled differently from their values (USERPI against USEPI,
	 * PGUBSN against PGPubSN), so look these up by the constant name.
	 */
	public static String HEAD_NM_PGPUBSN_USERPI             = "PGPubSN_USEPI";
	public static String HEAD_NM_PGUBSN_USETX               = "PGPubSN_USETX";
	/**
	 * The widths below add up to exactly this value: 5 + 5 + 1 + 5 + 20 + 20 + 20 + 4 + 10 + 20 +
	 * 40 = 150.
	 */
	public static int    HEAD_LENGTH                       	= 150;
	public static int    HEAD_BODY_LEN                      = 5;
	public static int    HEAD_TAIL_LEN                      = 5;
	public static int    HEAD_FLGCRYPTO_LEN          				=	1;
	public static int    HEAD_FLGSIGN_LEN                   =	5	;
	public static int    HEAD_MPUBSN_LEN                    = 20;
	public static int    HEAD_PGPUBSN_USEPI_LEN             = 20;
	public static int    HEAD_PGPUBSN_USETX_LEN             = 20;
	public static int    HEAD_CMD_LEN                       = 4;
	public static int    HEAD_MID_LEN                       = 10;
	public static int    HEAD_TOTPRICE_LEN                  = 20;
	public static int    HEAD_TID_LEN                       = 40;
	/**
	 * Each response code is its request code plus one, for example 3020 and 3021, or 3000 and
	 * 3001. Every code is a four-character string, matching HEAD_CMD_LEN.
	 */
	public static String CMD_ESCROW_REQ_DLV      				= "3020";
	public static String CMD_ESCROW_RES_DLV      				= "3021";
	public static String CMD_ESCROW_REQ_DLVS     				= "3010";
	public static String CMD_ESCROW_RES_DLVS					= "3011"; 
	public static String CMD_ESCROW_REQ_CNF						= "3030";
	public static String CMD_ESCROW_RES_CNF						= "3031";
	public static String CMD_ESCROW_REQ_TCNC					= "3000";
	public static String CMD_ESCROW_RES_TCNC					= "3001";
	public static String CMD_ESCROW_REQ_DNY     			= "3040";
	public static String CMD_ESCROW_RES_DNY     			= "3041";
	public static String CMD_ESCROW_REQ_DCNF     			= "3080";
	public static String CMD_ESCROW_RES_DCNF     			= "3081";

	/**
	 * The net-cancel codes are the delivery, confirm and deny request codes plus 500 (3020 becomes
	 * 3520, 3030 becomes 3530, 3040 becomes 3540), and each response code again adds one.
	 */
	public static String CMD_ESCROW_NETCANCEL_DLV_REQ = "3520";
	public static String CMD_ESCROW_NETCANCEL_DLV_RES = "3521";
	public static String CMD_ESCROW_NETCANCEL_CNF_REQ = "3530";
	public static String CMD_ESCROW_NETCANCEL_CNF_RES = "3531";
	public static String CMD_ESCROW_NETCANCEL_DNY_REQ = "3540";
	public static String CMD_ESCROW_NETCANCEL_DNY_RES = "3541";

    public static String  INIESCR_TYPE_DLV        = "escrowDelivery";
    public static String  INIESCR_TYPE_DLVS       = "escrowDeliveryStatus";
    public static String  INIESCR_TYPE_CNF        = "escrowConfirm";
    public static String  INIESCR_TYPE_TCNC       = "escrowAckCancel";
    public static String  INIESCR_TYPE_DNY        = "escrowDeny";
    public static String  INIESCR_TYPE_DCNF       = "escrowDenyConfirm";
    public static String  INIESCR_TYPE_CNC        = "escrowCancel";
    /**
     * Result codes are two-character strings, so compare them with equals; "00" and "0" are
     * different values.
     */
    public static String  SUCCESS_PAY             = "00";
    public static String  FAIL_PAY               = "01";
    public static String NM_RESULTCODE      = "ResultCode";
    public static String NM_RESULTMSG       = "ResultMsg";
    /**
     * Lowercased, these two names equal the keys that INIdata.getResult sends through
     * arrangeNewLine.
     */
    public static String NM_SESSIONKEY      = "SessionKey";
    public static String NM_ENCRYPTED       = "Encrypted";


    public static String DIR_LIMIT          = "/";

    public static String NM_ROOT_TAG        = "INIpay";

    /**
     * This value is ten characters long, the same as HEAD_MID_LEN.
     */
    public static String INILITE_MID  = "inilite000";

    public static String NM_ESCROWINFO    =   "EscrowInfo";


    /**
     * Element names for each escrow section. Apart from TranCancel, each one matches the suffix of
     * an escrow type name above, for example Delivery and escrowDelivery.
     */
    public static String NM_DELIVERY        = "Delivery"   ;
    public static String NM_DELIVERYSTATUS  = "DeliveryStatus"   ;
    public static String NM_CONFIRM         = "Confirm"   ;
    public static String NM_DENY            = "Deny"   ;
    public static String NM_DENYCONFIRM     = "DenyConfirm"   ;
    public static String NM_CANCEL          = "Cancel"   ;
    public static String NM_TRANCANCEL      = "TranCancel";

    /**
     * Delivery field tags all carry the DLV_ prefix. NM_DLV_DAY holds DLV_Date and NM_DLV_REPROT
     * holds DLV_Report, so the constant names do not always match the tag text.
     */
    public static String NM_DLV_CNT         =	"DLV_Cnt";
    public static String NM_DLV_OID        	= "DLV_Oid";
    public static String NM_DLV_SOID        = "DLV_SOid";
    public static String NM_DLV_NAME       	=	"DLV_Name";
    public static String NM_DLV_IP          =	"DLV_IP";
    public static String NM_DLV_MAC         = "DLV_MAC";
    public static String NM_DLV_DAY        	=	"DLV_Date";
    public static String NM_DLV_TIME        = "DLV_Time";
    public static String NM_DLV_REPROT      =	"DLV_Report";
    public static String NM_DLV_SENDNAME   	= "DLV_SendName";
    public static String NM_DLV_SENDPOST  	=	"DLV_SendPost";
    public static String NM_DLV_SENDADDR1   = "DLV_SendAddr1";
    public static String NM_DLV_SENDADDR2   =	"DLV_SendAddr2";
    public static String NM_DLV_SENDTEL    	=	"DLV_SendTel";
    public static String NM_DLV_RECVNAME   	= "DLV_RecvName";
    public static String NM_DLV_RECVPOST   	= "DLV_RecvPost";
    public static String NM_DLV_RECVADDR  	= "DLV_RecvAddr";
    public static String NM_DLV_RECVTEL   	= "DLV_RecvTel";
    public static String NM_DLV_EXCODE     	=	"DLV_ExCode";
    public static String NM_DLV_EXNAME     	= "DLV_ExName";
    public static String NM_DLV_INVOICE    	= "DLV_Invoice";
    public static String NM_DLV_CHARGE      = "DLV_Charge";
    public static String NM_DLV_CONFIRMDAY =	"DLV_ConfirmDay";
    public static String NM_DLV_INVOICEDAY  = "DLV_InvoiceDay";
    public static String NM_DLV_GOODSCODE   = "DLV_GoodsCode";
    public static String NM_DLV_GOODS       = "DLV_Goods";
    public static String NM_DLV_GOODSCNT    = "DLV_GoodsCnt";
    public static String NM_DLV_PRICE       = "DLV_Price";
    public static String NM_DLV_RESERVED1   = "DLV_Reserved1";
    public static String NM_DLV_RESERVED2   =	"DLV_Reserved2";
    public static String NM_DLV_RESERVED3   =	"DLV_Reserved3";
    public static String NM_DLV_RESULTCODE  =	"DLV_ResultCode";
    public static String NM_DLV_RESULTMSG   = "DLV_ResultMsg";

    public static String NM_DLVS_REPROT     = "DLVS_Report"	;
    public static String NM_DLVS_IP         = "DLVS_IP"   	;

    /**
     * Confirm tags use the CNF_ prefix.
     */
    public static String NM_CNF_CERT        = "CNF_Cert"    ;
    public static String NM_CNF_AUTHNUM     = "CNF_AuthNum" ;
    public static String NM_CNF_IP          = "CNF_IP"      ;
    public static String NM_CNF_NAME        = "CNF_Name"    ;

    /**
     * These NM_DNF_ constants hold tags with the DNY_ prefix, not DNF_.
     */
    public static String NM_DNF_CERT        = "DNY_Cert"            ;
    public static String NM_DNF_AUTHNUM     = "DNY_AuthNum"         ;
    public static String NM_DNF_IP          = "DNY_IP"              ;
    public static String NM_DNF_REFUNDBANKCODE = "DNY_RefundBankCode"   ;
    public static String NM_DNF_REFUNDACCOUNT  = "DNY_RefundAccount"    ;
    public static String NM_DNF_REFUNDNAME     = "DNY_RefundName"       ;
    public static String NM_DNF_DenyMsg      = "DNY_DenyMsg"            ;
    public static String NM_DNF_NAME         = "DNY_Name"               ;

    /**
     * Deny-confirm tags use the DCNF_ prefix. Day and time are separate fields here, as they are
     * for the delivery and cancel tags.
     */
    public static String NM_DCNF_NAME           = "DCNF_Name"		;
    public static String NM_DCNF_IP             = "DCNF_IP"  		;
    public static String NM_DCNF_MAC            = "DCNF_MAC" 		;
    public static String NM_DCNF_DAY            = "DCNF_Day" 		;
    public static String NM_DCNF_TIME           = "DCNF_Time" 	;
    public static String NM_DCNF_PAYMETHOD      = "DCNF_Paymethod";
    public static String NM_DCNF_CODE           = "DCNF_Code" 	;
    public static String NM_DCNF_MSG            = "DCNF_Msg"  	;

    public static String NM_CNC_NAME          = "CNC_Name"      ;
    public static String NM_CNC_DAY           = "CNC_Day"       ;
    public static String NM_CNC_TIME          = "CNC_Time"      ;
    public static String NM_CNC_REFUSEIP      = "CNC_RefuseIP"  ;
    public static String NM_CNC_REFUSEMAC     = "CNC_RefuseMAC" ;
    public static String NM_CNC_IP            = "CNC_IP"        ;
    /**
     * The value is spelled CNC_CacelMsg. Changing it changes the tag name that every user of this
     * constant writes or looks up.
     */
    public static String NM_CNC_CACELMSG      = "CNC_CacelMsg"  ;
    public static String NM_CNC_RESULTCODE    = "CNC_ResultCode";
    public static String NM_CNC_RESULTMSG     = "CNC_ResultMsg" ;

}
