/*
 * Holds the shared constants for a payment message exchange: version and default charset, test and
 * live socket endpoints and timeouts, fixed-width header field sizes, four-digit command codes,
 * header field names, and the XML element names and slash-separated paths used to read and build
 * request and response documents. Every member is a public static field and none is final, so any
 * caller can reassign one at runtime. Each path field is built by string concatenation from the
 * name fields and DIR_LIMIT once, when the class initialises, in declaration order.
 */
package com.lorreno.util.etc;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance carries no
 * state, because every member is static.
 */
public class INIDefine {
	public static String TX_VERSION = "5512B20170421";
	/**
	 * A charset looked up by name. It is not the UTF-8 that XML_HEAD declares, so the two
	 * encodings should not be assumed to match.
	 */
	public static String TX_DEFAULT_CHARSET = "KSC5601";

	// MORE ACTION STRING
	public static String CANCEL_MOREACTION = "reactionCancel";
	public static String INQUIRY_MOREACTION = "reactionInquiry";
	public static String RECEIPT_MOREACTION = "reactionReceipt";
	public static String CANCEL_REVERSED = "reversedCancel ";

	// InitType
	public static String INITYPE_CHKFAKE = "chkfake";
	public static String INITYPE_SECUREPAY = "securepay";
	public static String INITYPE_CANCEL = "cancel";
	public static String INITYPE_NETCANCEL = "netcancel";
	public static String INITYPE_REPAY = "repay";
	public static String INITYPE_CAPTURE = "capture";

	// GENERAL MKEY
	public static String INILITE_MID = "inilite000";
	public static String GENERAL_MKEY = "mkey";

	// SOCKET TIMEOUT
	public static int SOCKET_TIMEOUT_DURATION = 20;
	/**
	 * Both timeouts are plain ints with no unit given here. The duration value is four times the
	 * connect value, 20 against 5.
	 */
	public static int SOCKET_TIMEOUT_CONNECT = 5;

	// TEST
	public static int SOCKET_PORT_TEST = 34049;
	/**
	 * The test set uses the same port number as the live SOCKET_PORT, 34049, so only the host
	 * values tell a test connection from a live one.
	 */
	public static String SOCKET_IP_TEST = "203.0.113.17";
	public static String SOCKET_DOMAIN_TEST = "test.gateway.example"; 
	public static String SOCKET_DOMAIN_TEST_2 = "203.0.113.18";
	
	// REAL
	public static int SOCKET_PORT = 34049;
	/**
	 * Each live host, given by address or by domain, has a matching DR-suffixed alternative below
	 * it. These values are set only at class initialisation unless some caller reassigns them.
	 */
	public static String SOCKET_IP = "203.0.113.3"; 
	public static String SOCKET_IP_DR = "203.0.113.180"; 
	public static String SOCKET_DOMAIN = "pay.gateway.example"; 
	public static String SOCKET_DOMAIN_DR = "dr.gateway.example"; 

	// PAY RESULT CODE
	public static String SUCCESS_PAY = "00";
	/**
	 * Both pay codes are two characters long. RESULT_CODE_LENGTH (6) and RESULT_CODE_CHK (4) are
	 * separate widths, and nothing in this class ties them to these two-character values.
	 */
	public static String FAIL_PAY = "01";
	public static int RESULT_CODE_LENGTH = 6;
	public static int RESULT_CODE_CHK = 4;
	/**
	 * Copies the value of RESULT_CODE_CHK, which is 4, once at class initialisation. A later
	 * reassignment of RESULT_CODE_CHK leaves this field at 4.
	 */
	public static int TX_ERR_CODE_LEN = RESULT_CODE_CHK;

	// HEADER LENGTH
	public static int HEAD_LENGTH = 150;
	/**
	 * The eleven widths from here down to HEAD_TID_LEN add up to exactly HEAD_LENGTH:
	 * 5+5+1+5+20+20+20+4+10+20+40 = 150. A width changed without HEAD_LENGTH no longer sums to it.
	 */
	public static int HEAD_BODY_LEN = 5;
	public static int HEAD_TAIL_LEN = 5;
	public static int HEAD_FLGCRYPTO_LEN = 1;
	public static int HEAD_FLGSIGN_LEN = 5;
	public static int HEAD_MPUBSN_LEN = 20;
	public static int HEAD_PGPUBSN_USEPI_LEN = 20;
	public static int HEAD_PGPUBSN_USETX_LEN = 20;
	/**
	 * Every CMD_ value below is exactly four characters long, which matches this width.
	 */
	public static int HEAD_CMD_LEN = 4;
	public static int HEAD_MID_LEN = 10;
	public static int HEAD_TOTPRICE_LEN = 20;
	public static int HEAD_TID_LEN = 40;

	// CMD
	public static String CMD_REQ_ACK = "0800";
	/**
	 * Commands are Strings, so a leading zero such as the one in "0810" is kept. Most
	 * request/response pairs differ by 10 in the third digit: 0800/0810, 0200/0210, 0420/0430,
	 * 0900/0910 and so on.
	 */
	public static String CMD_RES_ACK = "0810";
	public static String CMD_REQ_PAY = "0200";
	public static String CMD_RES_PAY = "0210";
	public static String CMD_REQ_CANCEL = "0420";
	public static String CMD_RES_CANCEL = "0430";
	public static String CMD_REQ_NETCANCEL = "0520";
	public static String CMD_RES_NETCANCEL = "0530";
	public static String CMD_REQ_REPAY = "0620";
	public static String CMD_RES_REPAY = "0630";
	public static String CMD_REQ_CAPTURE = "0300";
	public static String CMD_RES_CAPTURE = "0310";
	public static String CMD_REQ_REFUNDVACCT = "0421";
	public static String CMD_RES_REFUNDVACCT = "0431";
	public static String CMD_REQ_DISCARDVACCT = "0422";
	public static String CMD_RES_DISCARDVACCT = "0432";
	public static String CMD_REQ_RECOVERVACCT = "0423";
	public static String CMD_RES_RECOVERVACCT = "0433";
	public static String CMD_REQ_REPAYCNF = "0721";
	public static String CMD_RES_REPAYCNF = "0731";
	public static String CMD_REQ_INQUIRY = "0900";
	public static String CMD_RES_INQUIRY = "0910";	
	/**
	 * These two pairs break the +10 pattern. Their response is one more than the request:
	 * 1030/1031 and 1040/1041.
	 */
	public static String CMD_REQ_BSKREG = "1030";
	public static String CMD_RES_BSKREG = "1031";
	public static String CMD_REQ_SUBREG = "1040";
	public static String CMD_RES_SUGREG = "1041";
	public static String CMD_REQ_OIDCANCEL = "0720";
	
	
	// HEADER FIELDS NAME
	public static String HEAD_NM_MID = "MID";
	/**
	 * Field names for the header entries. Unlike the CMD_ values, they are names only, and nothing
	 * here pairs a name with its HEAD_*_LEN width.
	 */
	public static String HEAD_NM_TID = "TID";
	public static String HEAD_NM_TOTPRICE = "TotPrice";
	
	// HEADER FIELDS(FlgCrypto, FlgSign) VALUE
	public static String HEAD_NM_FLGCRYPTO = "FlgCrypto";
	//암호화 Flag 값
	public static String FLGCRYPTO_NONE = "N";
	/**
	 * Each crypto flag value is one character long, which matches HEAD_FLGCRYPTO_LEN of 1.
	 */
	public static String FLGCRYPTO_SEED = "S";
	public static String FLGCRYPTO_RC4 = "R";
	public static String FLGCRYPTO_DES = "D";
	//서명 Flag 값
	public static String HEAD_NM_FLGSIGN = "FlgSign";
	/**
	 * "SHA1" is four characters long, while HEAD_FLGSIGN_LEN is 5.
	 */
	public static String FLGSIGN_ALGO_SHA1 = "SHA1";
	//MPubSN
	public static String HEAD_NM_MPUBSN = "MPubSN";
	//PGPubSN
	public static String HEAD_NM_PGPUBSN_USERPI = "PGPubSN_USEPI";
	public static String HEAD_NM_PGUBSN_USETX = "PGPubSN_USETX";
	//CMD
	public static String HEAD_NM_CMD = "HEADER_CMD";
	
	// XML_COMMON
	public static String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
	/**
	 * The separator that joins every PATH_ field below. For example, PATH_ROOT is "/" followed by
	 * NM_ROOT_TAG.
	 */
	public static String DIR_LIMIT = "/";
	
	// MAIN NODE
	public static String NM_ROOT_TAG = "INIpay";
	/**
	 * Top-level child names under the root node. PATH_GOODINFO, PATH_PAYMETHODINFO,
	 * PATH_MANAGEINFO and PATH_RESERVEDINFO are each built from one of these.
	 */
	public static String NM_PAYMENTINFO = "PaymentInfo";
	public static String NM_PAYMENT = "Payment";
	public static String NM_GOODINFO = "GoodsInfo";
	public static String NM_MANAGEINFO = "ManageInfo";
	public static String NM_RESERVEDINFO = "ReservedInfo";

	// PAYMETHOD NODE
	public static String NM_CARD = "Card";
	/**
	 * Payment method node names. Most of them also form the last segment of a PATH_ field, such as
	 * PATH_ISP ending in "/VCard".
	 */
	public static String NM_ISP = "VCard";
	public static String NM_OCB = "OCBPoint";
	public static String NM_HPP = "HPP";
	public static String NM_ACCT = "DirectBank";
	public static String NM_VACT = "VBank";
	public static String NM_ARSB = "Ars1588Bill";
	public static String NM_PHNB = "PhoneBill";
	public static String NM_CULT = "Culture";
	public static String NM_DGCL = "DGCL";
	public static String NM_EDCL = "EDCL";
	public static String NM_TEEN = "TEEN";
	public static String NM_SOIL = "SOIL";
	public static String NM_CASH = "CASH";
	public static String NM_ESCR = "Escrow";
	/**
	 * These three names carry no method prefix, unlike ISP_APPLDATE or CSHR_APPLDATE, which are
	 * separate names.
	 */
	public static String APPLDATE = "ApplDate";
	public static String APPLTIME = "ApplTime";
	public static String APPLNUM = "ApplNum";
	
	// PATHS
	public static String PATH_ROOT = DIR_LIMIT + NM_ROOT_TAG;
	/**
	 * Static initialisers run in textual order, and Java rejects a forward reference by simple
	 * name. A PATH_ field therefore must stay below every field it concatenates, or the class no
	 * longer compiles.
	 */
	public static String PATH_GOODINFO = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO;
	public static String NM_GOODSCNT = "GoodsCnt";
	public static String PATH_GOODSCNT = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + NM_GOODSCNT;
	public static String MOID = "MOID";
	public static String PATH_MOID = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + MOID;
	public static String CURRENCY = "Currency";
	public static String PATH_CURRENCY = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + CURRENCY;
	public static String GOODS = "Goods";
	public static String PATH_GOODS = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + GOODS;

	public static String TAX = "Tax";
	public static String PATH_TAX = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + TAX;
	
	public static String TAXFREE = "TaxFree";
	public static String PATH_TAXFREE = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + TAXFREE;

	public static String SMID = "SMID";
	/**
	 * Built on PATH_GOODS rather than from the root, so it reads "/" + NM_ROOT_TAG +
	 * "/GoodsInfo/Goods/SMID". A later reassignment of PATH_GOODS does not change this
	 * already-computed value.
	 */
	public static String PATH_SMID = PATH_GOODS + DIR_LIMIT + SMID;
	public static String GOODSNAME = "GoodsName";
	public static String PATH_GOODSNAME = PATH_GOODS + DIR_LIMIT + GOODSNAME;
	public static String GOODSCNTS = "GoodsCntS";
	public static String PATH_GOODSCNTS = PATH_GOODS + DIR_LIMIT + GOODSCNTS;
	public static String GOODSID = "GoodsID";
	public static String PATH_GOODSID = PATH_GOODS + DIR_LIMIT + GOODSID;
	public static String GOODSPRICE = "GoodsPrice";
	public static String PATH_GOODSPRICE = PATH_GOODS + DIR_LIMIT + GOODSPRICE;
	public static String GOODSOID = "GoodsOid";
	public static String PATH_GOODSOID= PATH_GOODS + DIR_LIMIT + GOODSOID;
	public static String GOODS_PGDEFINED = "Goods_PGDefined";
	public static String PATH_GOODS_PGDEFINED = PATH_GOODS + DIR_LIMIT + GOODS_PGDEFINED;

	/**
	 * Buyer and receiver node names. No PATH_ field is built from them in this class.
	 */
	public static String NM_BUYERINFO = "BuyerInfo";
	public static String NM_BUYERNAME = "BuyerName";
	public static String NM_BUYERTEL = "BuyerTel";
	public static String NM_BUYEREMAIL = "BuyerEmail";
	public static String NM_PARENTEMAIL = "ParentEmail" ;
	public static String NM_RECVNAME = "RecvName";
	public static String NM_RECVTEL = "RecvTel";
	public static String NM_RECVMSG = "RecvMsg";
	public static String NM_RECVADDR = "RecvAddr";
	public static String NM_RECVPOSTNUM = "RecvPostNum";
	public static String NM_JOINCARD = "JoinCard";
	public static String NM_JOINEXPIRE = "JoinExpire";
	public static String NM_MAILORDER = "MailOrder";
	
	// PAYMENT
	public static String PATH_PAYMETHODINFO = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT; 
	/**
	 * NM_SESSIONKEY, NM_ENCRYPTED, NM_RESULTCODE and NM_RESULTMSG are reused as the last segment
	 * of the cancel, capture and part-cancel paths.
	 */
	public static String NM_SESSIONKEY = "SessionKey";
	public static String NM_ENCRYPTED = "Encrypted";
	public static String NM_PAYMETHOD = "PayMethod";
	public static String NM_RESULTCODE = "ResultCode";
	public static String NM_RESULTMSG = "ResultMsg";
	public static String NM_RESULTERRCODE = "ResultErrorCode";
	
	// CancelInfo
	public static String NM_CANCELINFO = "CancelInfo";
	public static String NM_CANCELTID = "CancelTID";
	public static String NM_CANCELMSG = "CancelMsg";
	public static String NM_CANCELREASON = "CancelReason";
	public static String NM_CANCELNAME = "CancelName";
	public static String NM_REFUNDACCTNUM = "RefundAcctNum";
	public static String NM_REFUNDBANKCODE = "RefundBankCode";
	public static String NM_REFUNDACCTNAME = "RefundAcctName";
	public static String NM_DISCARDACCTNUM = "DiscardAcctNum";
	public static String NM_DISCARDBANKCODE = "DiscardBankCode";
	public static String NM_OIDC_MSG = "OIDC_Msg";
	public static String NM_OIDC_TID = "OIDC_TID";
	public static String NM_OIDC_MOID = "OIDC_MOID";
	public static String NM_OIDC_PRICE = "OIDC_Price";
	public static String NM_OIDC_GID = "OIDC_GID";
	public static String NM_REFUNDFLGREMIT = "RefundFlgRemit";
	
	/**
	 * This path is only "/CancelInfo", with no root tag segment. The PATH_CNCL_ fields below do
	 * start at the root.
	 */
	public static String PATH_CANCELINFO = DIR_LIMIT + NM_CANCELINFO;
	/**
	 * Resolves to "/" + NM_ROOT_TAG + "/CancelInfo/SessionKey". PATH_CPTR_ and PATH_PRTC_ follow
	 * the same pattern with CaptureInfo and PartCancelInfo.
	 */
	public static String PATH_CNCL_SESSIONKEY = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_SESSIONKEY;
	public static String PATH_CNCL_ENCRYPTED = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_ENCRYPTED;
	public static String PATH_CNCL_RESULTCODE = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_RESULTCODE;
	public static String PATH_CNCL_RESULTMSG = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_RESULTMSG;

	// MANAGEINFO
	public static String PATH_MANAGEINFO = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_MANAGEINFO; 
	/**
	 * Child names used under ManageInfo. Only the parent PATH_MANAGEINFO is built as a path, so
	 * each child name must be joined by the caller.
	 */
	public static String NM_LANGUAGE = "Language";
	public static String NM_URL = "URL";
	public static String NM_REQTYPE = "ReqType";
	public static String NM_TXVERSION = "TXVersion";
	public static String NM_ACK = "Ack";
	public static String NM_TXUSERIP = "TXUserIP";
	public static String NM_TXUSERID = "TXUserID";
	public static String NM_TXRN = "TXRN";
	public static String NM_TXREGNUM = "TXRegNum";
	public static String EVENTCODE = "EventCode";
	public static String ORGCURRENCY = "OrgCurrency";
	public static String EXCHANGERATE = "ExchangeRate";
	public static String ORGPRICE = "OrgPrice";
	public static String NM_PGCERTKEY = "PGcertKey";
	
	// RESERVED
	public static String PATH_RESERVEDINFO = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_RESERVEDINFO;

	/**
	 * Three merchant-side and three gateway-side reserved names, numbered 1 to 3.
	 * PATH_RESERVEDINFO is the only path built for this group.
	 */
	public static String NM_MRESERVED1 = "MReserved1";
	public static String NM_MRESERVED2 = "MReserved2";
	public static String NM_MRESERVED3 = "MReserved3";
	public static String NM_PGRESERVED1 = "PGReserved1";
	public static String NM_PGRESERVED2 = "PGReserved2";
	public static String NM_PGRESERVED3 = "PGReserved3";

	// CANCEL
	public static String CANCELDATE = "CancelDate";
	public static String CANCELTIME = "CancelTime";
	/**
	 * These CSHR_ names sit in the cancel group. They share the CSHR_ prefix with the cash names
	 * further down, but each string differs from all of them.
	 */
	public static String CSHR_RESULTCODE = "CSHR_ResultCode";
	public static String CSHR_RESULTMSG = "CSHR_ResultMsg";
	public static String CSHR_CANCELNUM = "CSHR_CancelNum";
	public static String CSHR_CANCELDATE = "CSHR_CancelDate";
	public static String CSHR_CANCELTIME = "CSHR_CancelTime";
	
	// CardPayMethod
	public static String NM_CARD_NUM = "CARD_Num";
	public static String NM_CARD_EXPIRE = "CARD_Expire";
	public static String NM_CARD_CODE = "CARD_Code";
	public static String NM_CARD_APPLPRICE = "CARD_ApplPrice";
	public static String NM_CARD_QUOTA = "CARD_Quota";
	public static String NM_CARD_INTEREST = "CARD_Interest";
	public static String NM_CARD_PWD = "CARD_Pwd";	
	public static String NM_CARD_XID = "CARD_XID";
	public static String NM_CARD_ECI = "CARD_ECI";
	public static String NM_CARD_CAVV = "CARD_CAVV";
	public static String NM_CARD_POINT = "CARD_Point";
	public static String NM_CARD_AUTHTYPE = "CARD_AuthType";
	public static String NM_CARD_REGNUM = "CARD_RegNum";
	public static String NM_CARD_READTYPE = "CARD_ReadType";
	public static String NM_CARD_BELOW1000 = "CARD_Below1000";

	/**
	 * Unlike PATH_PAYMETHODINFO, the method paths start at PaymentInfo and leave out the root tag.
	 * PATH_CARD is "/PaymentInfo/Payment/Card".
	 */
	public static String PATH_CARD = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT +	NM_PAYMENT + DIR_LIMIT + NM_CARD;

	// ISP
	public static String ISP_BANKCODE = "ISP_BankCode";
	public static String ISP_QUOTA = "ISP_Quota";
	public static String ISP_APPLPRICE = "ISP_ApplPrice";
	public static String ISP_INTEREST = "ISP_Interest";
	public static String ISP_CARDCODE = "ISP_CardCode";
	public static String ISP_CARDNUM = "ISP_CardNum";
	public static String ISP_POINT = "ISP_Point";
	public static String ISP_APPLDATE = "ISP_ApplDate";
	public static String ISP_APPLTIME = "ISP_ApplTime";
	public static String ISP_APPLNUM = "ISP_ApplNum";
	public static String ISP_RESULTCODE = "ISP_ResultCode";
	public static String ISP_RESULTMSG = "ISP_ResultMsg";
	public static String ISP_TERMINALNUM = "ISP_TerminalNum";
	public static String ISP_MEMBERNUM = "ISP_MemberNum";
	public static String ISP_PURCHASECODE = "ISP_PurchaseCode";
	
	/**
	 * Uses NM_ISP, so the value ends in "/VCard", not "/ISP".
	 */
	public static String PATH_ISP = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_ISP;
	
	// OCB
	public static String OCB_PAYOPTION = "OCB_PayOption"; 
	public static String OCB_NUM = "OCB_Num"; 
	public static String OCB_PWD = "OCB_Pwd";
	public static String OCB_APPLPRICE = "OCB_ApplPrice";
	public static String OCB_SAVEPRICE = "OCB_SavePrice";
	public static String OCB_PAYPRICE = "OCB_PayPrice";
	
	/**
	 * PATH_OCB ends in NM_OCB's value, "/OCBPoint", following the same rootless pattern as
	 * PATH_CARD.
	 */
	public static String PATH_OCB = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_OCB;
	
	// CASH
	public static String PATH_CASH = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_CASH;
	/**
	 * The names ending in "1" each hold a single sub-entry slot. CSHR_SUBCNT names a count, but
	 * this class defines no names for a second sub-entry.
	 */
	public static String CSHR_APPLPRICE = "CSHR_ApplPrice";
	public static String CSHR_SUPPLYPRICE = "CSHR_SupplyPrice";
	public static String CSHR_TAX = "CSHR_Tax";
	public static String CSHR_SERVICEPRICE = "CSHR_ServicePrice";
	public static String CSHR_REGNUM = "CSHR_RegNum";
	public static String CSHR_TYPE = "CSHR_Type";
	public static String CSHR_COMPANYNUM = "CSHR_CompanyNum";
	public static String CSHR_OPENMARKET = "CSHR_OpenMarket";
	public static String CSHR_SUBCNT = "CSHR_SubCnt";
	public static String CSHR_SUBCOMPANYNAME1 = "CSHR_SubCompanyName1";
	public static String CSHR_SUBCOMPANYNUM1 = "CSHR_SubCompanyNum1";
	public static String CSHR_SUBREGNUM1 = "CSHR_SubRegNum1";
	public static String CSHR_SUBMID1 = "CSHR_SubMID1";
	public static String CSHR_SUBAPPLPRICE1 = "CSHR_SubApplPrice1";
	public static String CSHR_SUBSERVICEPRICE1 = "CSHR_SubServicePrice1";
	public static String CSHR_APPLDATE = "CSHR_ApplDate";
	public static String CSHR_APPLTIME = "CSHR_ApplTime";
	public static String CSHR_APPLNUM = "CSHR_ApplNum";

	// ACCT
	public static String ACCT_BANKCODE = "ACCT_BankCode";
	public static String ACCT_APPLPRICE = "ACCT_ApplPrice";
	public static String ACCT_NUM = "ACCT_Num";
	public static String ACCT_NAME = "ACCT_Name";
	public static String ACCT_REGNUM = "ACCT_RegNum";
	public static String ACCT_SESSIONKEY = "ACCT_SessionKey";
	public static String ACCT_ENCDATA = "ACCT_EncData";
	public static String ACCT_FLGTEST = "ACCT_FlgTest" ;
	public static String ACCT_CASHRECEIPT = "ACCT_CashReceipt";
	public static String ACCT_GWCODE = "ACCT_GWCode";
	/**
	 * Ends in NM_ACCT's value, "/DirectBank", and, like every PATH_ built from NM_PAYMENTINFO,
	 * omits the root tag.
	 */
	public static String PATH_ACCT = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_ACCT;
	
	// VACT
	public static String VACT_NUM = "VACT_Num";
	public static String VACT_APPLPRICE = "VACT_ApplPrice";
	public static String VACT_BANKCODE = "VACT_BankCode";
	public static String VACT_DATE = "VACT_Date";
	public static String VACT_TIME = "VACT_Time";
	public static String VACT_INPUTNAME = "VACT_InputName";
	public static String VACT_REGNUM = "VACT_RegNum";
	public static String VACT_REFUNDNUM = "VACT_RefundNum";
	public static String VACT_REFUNDBANKCODE = "VACT_RefundBankCode";
	public static String VACT_REFUNDNAME = "VACT_RefundName";
	public static String VACT_TYPEUSE = "VACT_TypeUse";
	public static String VACT_REQOPTION = "VACT_ReqOption";
	public static String VACT_CASHRECEIPT = "VACT_CashReceipt";
	public static String VACT_CSHRREGNUM = "VACT_CSHRRegNum";
	/**
	 * Ends in NM_VACT's value, "/VBank".
	 */
	public static String PATH_VACT = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_VACT;
	
	// HPP
	public static String HPP_APPLPRICE = "HPP_ApplPrice";
	public static String HPP_TYPE = "HPP_Type";
	public static String HPP_NUM = "HPP_Num";
	public static String HPP_REGNUM = "HPP_RegNum";
	public static String HPP_AUTHNUM = "HPP_AuthNum";
	public static String HPP_CORP = "HPP_Corp";
	public static String HPP_CPID = "HPP_CPID";
	public static String HPP_GWTID = "HPP_GWTID";
	public static String HPP_PHONEID = "HPP_PhoneID";
	public static String HPP_SID = "HPP_SID";
	public static String HPP_AUTHTYPE = "HPP_AuthType";
	public static String HPP_GWCODE = "HPP_GWCode";
	/**
	 * Ends in "/HPP", since NM_HPP and its path segment share the same text.
	 */
	public static String PATH_HPP = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_HPP;
	
	// SOIL
	public static String SOIL_NUM = "SOIL_Num";
	public static String SOIL_EXPIRE = "SOIL_Expire";
	public static String SOIL_APPLPRICE = "SOIL_ApplPrice";
	public static String SOIL_PWD = "SOIL_Pwd";
	
	// ARSB
	public static String ARSB_APPLPRICE = "ARSB_ApplPrice";
	public static String ARSB_NUM = "ARSB_Num";
	public static String ARSB_AUTHTYPE = "ARSB_AuthType";
	public static String ARSB_CODETYPE = "ARSB_CodeType";
	public static String ARSB_AUTHNUM = "ARSB_AuthNum";
	public static String ARSB_REGNUM = "ARSB_RegNum";
	public static String ARSB_NAME = "ARSB_Name";
	public static String ARSB_SID = "ARSB_SID";
	public static String ARSB_GWTID = "ARSB_GWTID";
	public static String ARSB_KTID = "ARSB_KTID";
	public static String ARSB_GWMID = "ARSB_GWMID";
	public static String ARSB_CPID = "ARSB_CPID";
	public static String ARSB_GWCODE = "ARSB_GWCode";
	/**
	 * Ends in NM_ARSB's value, "/Ars1588Bill".
	 */
	public static String PATH_ARSB = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_ARSB; 
	
	// PHNB
	public static String PATH_PHNB = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_PHNB;
	
	// ETC
	public static String PATH_CULT = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_CULT;
	/**
	 * PATH_CULT through PATH_TEEN use the same rootless "/PaymentInfo/Payment/" prefix with the
	 * node name appended.
	 */
	public static String PATH_DGCL = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_DGCL;
	public static String PATH_EDCL = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_EDCL;
	public static String PATH_TEEN = DIR_LIMIT + NM_PAYMENTINFO + DIR_LIMIT + NM_PAYMENT + DIR_LIMIT + NM_TEEN;

	// Capture
	public static String NM_CAPTUREINFO = "CaptureInfo";
	public static String NM_CAPTURETID = "CaptureTID";
	public static String NM_CAPTUREDATE = "CaptureDate";
	public static String NM_CAPTURETIME = "CaptureTime";
	
	/**
	 * Like PATH_CANCELINFO, this path is only "/CaptureInfo" with no root segment. The PATH_CPTR_
	 * fields below do include the root.
	 */
	public static String PATH_CAPTUREINFO = DIR_LIMIT + NM_CAPTUREINFO;	
	public static String PATH_CPTR_SESSIONKEY = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_SESSIONKEY;
	public static String PATH_CPTR_ENCRYPTED = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_ENCRYPTED;
	public static String PATH_CPTR_RESULTCODE = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_RESULTCODE;
	public static String PATH_CPTR_RESULTMSG = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_RESULTMSG;
	
	// PartCancel
	public static String NM_PARTCANCELINFO = "PartCancelInfo";	
	/**
	 * Like PATH_CANCELINFO and PATH_CAPTUREINFO, this is only "/PartCancelInfo" with no root
	 * segment.
	 */
	public static String PATH_PARTCANCELINFO = DIR_LIMIT + NM_PARTCANCELINFO;
	
	public static String NM_PRTC_TID = "PRTC_TID";
	public static String NM_PRTC_PRICE = "PRTC_Price";
	public static String NM_PRTC_REMAINS = "PRTC_Remains";
	public static String NM_PRTC_QUOTA = "PRTC_Quota";
	public static String NM_PRTC_INTEREST = "PRTC_Interest";
	public static String NM_PRTC_TYPE = "PRTC_Type";
	public static String NM_PRTC_CNT = "PRTC_Cnt";
	public static String NM_PRTC_NOACCTFNBC = "PRTC_NoAcctFNBC";
	public static String NM_PRTC_NMACCTFNBC = "PRTC_NmAcctFNBC";
	public static String NM_PRTC_SUBOID = "PRTC_SubOid";
	public static String NM_PRTC_SUBMID = "PRTC_SubMid";	
	public static String NM_PRTCCHECK_TID= "PRTCCHECK_TID";	
	public static String NM_PRTC_REFUNDFLGREMIT = "PRTC_RefundFlgRemit";	
	public static String NM_PRTC_REFUNDBANKCODE = "PRTC_RefundBankCode";	
	public static String NM_PRTC_REFUNDNOACCT = "PRTC_RefundNoAcct";	
	public static String NM_PRTC_REFUNDNMACCT = "PRTC_RefundNmAcct";
	
	/**
	 * The part-cancel group has five root-based paths, one more than the cancel and capture
	 * groups, because it adds PATH_PRTC_PAYMETHOD.
	 */
	public static String PATH_PRTC_SESSIONKEY = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_SESSIONKEY;
	public static String PATH_PRTC_ENCRYPTED = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_ENCRYPTED;
	public static String PATH_PRTC_RESULTCODE = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_RESULTCODE;
	public static String PATH_PRTC_RESULTMSG = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_RESULTMSG;
	public static String PATH_PRTC_PAYMETHOD = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_PAYMETHOD;

	// INQUIRY
	public static String NM_INQUIRYINFO = "InquiryInfo";
	/**
	 * Inquiry child names. No PATH_ field is built from NM_INQUIRYINFO in this class.
	 */
	public static String NM_INQR_TID = "INQR_TID";
	public static String NM_INQR_OID = "INQR_OID";
	
	// OPENMALL
	public static String NM_OPENSUBINFO = "OpenSubInfo";
	/**
	 * Open-sub node names. No PATH_ field is built from NM_OPENSUBINFO in this class.
	 */
	public static String NM_ORGTID = "OrgTID";
	public static String NM_SUBCNT = "SubCnt";
	public static String NM_SUBGOODS = "SubGoods";
	public static String NM_SUBCOMPNO = "SubCompNo";
	public static String NM_SUBCOMPNM = "SubCompNm";
	public static String NM_SUBPRSUPPLY = "SubPrSupply";
	public static String NM_SUBPRFREE = "SubPrFree";
	public static String NM_SUBPRTAX = "SubPrTax";
	public static String NM_SUBPRSERVICE = "SubPrService";
	public static String NM_SUBPRICE = "SubPrice";
	public static String RESERVED = "Reserved";
	/**
	 * NM_GOODSINFO, NM_GOODSNAME, NM_GOODSCNTS, NM_GOODSPRICE and NM_GOODSOID hold the same text
	 * as NM_GOODINFO, GOODSNAME, GOODSCNTS, GOODSPRICE and GOODSOID. String literals are interned,
	 * so each pair starts as the same String object. Reassigning one field still leaves its twin
	 * unchanged.
	 */
	public static String NM_GOODSINFO = "GoodsInfo";
	public static String NM_GOODSNAME= "GoodsName";
	public static String NM_GOODSCNTS = "GoodsCntS";
	public static String NM_GOODSPRICE= "GoodsPrice";
	public static String NM_GOODSOID = "GoodsOid";
	

	public static String IMJK = "UkVHSVNUX05PX1JDNEtFWQ==";
	
	public static String IMJV = "UkVHSVNUX05PX1JDNElW";

	/**
	 * Korean message text stored as a Java String. Its bytes depend on the charset used when it is
	 * written, which may be TX_DEFAULT_CHARSET or UTF-8.
	 */
	public static String MSG_SUCCESS_RESERVED_CANCEL = "정상처리되었습니다.";
	
	// log mode 설정
	public static boolean SYSLOGMODE = true;
	
}
