/*
 * Holds the shared settings for a payment-gateway client as plain fields: transaction version
 * tags, gateway host and port values, fixed-width header sizes and command codes, and the element
 * names and slash-separated paths of the XML messages it exchanges. Other classes read these
 * values directly through the class name; the class declares no methods. Element names are
 * declared first, and the PATH_ values are then built once, at class initialization, by joining
 * those names with DIR_LIMIT. None of the fields is final, so none is a compile-time constant, and
 * any code can reassign any of them at run time.
 */
package com.lorreno.inipay.ars.util.etc;

/**
 * Read only through its static fields; nothing here depends on an instance.
 */
public class INIDefine {
	//==========================================================================
	// default tag value 	
	//==========================================================================
	public static String TX_VERSION					= "4203B20170913" + ".ARSCARD";
	/**
	 * Built from the same base string as TX_VERSION just above, with only the appended suffix
	 * different, so a change to the base has to be made in both concatenations.
	 */
	public static String	TX_VERSION_HPP				= "4203B20170913" + ".ARSHPP";
	/**
	 * Kept as a charset name string rather than a resolved charset, so nothing checks the name
	 * until some caller looks it up.
	 */
	public static String	TX_DEFAULT_CHARSET			= "KSC5601";
	
	//==========================================================================
	// more value	
	//==========================================================================
	public static String CANCEL_MOREACTION	= "reactionCancel";
	
	
	//==========================================================================
	// initype
	//==========================================================================
	public static String INITYPE_CHKFAKE   				= "chkfake";
	/**
	 * The six INITYPE_ keywords are all distinct lowercase strings, so anything that matches on
	 * them depends on this exact spelling and case.
	 */
	public static String INITYPE_SECUREPAY 				= "securepay";
	public static String INITYPE_CANCEL    				= "cancel";
	public static String INITYPE_NETCANCEL 				= "netcancel";
	public static String INITYPE_REPAY      				= "repay";
	public static String INITYPE_CAPTURE       			= "capture";
	/**
	 * This value is exactly ten characters, the same as HEAD_MID_LEN, so it fills the header's MID
	 * field without padding.
	 */
	public static String INILITE_MID 						= "inilite000";
	//==========================================================================
	// 서비스 소켓 관련 특성
	//==========================================================================
	public static int  	SOCKET_TIMEOUT_DURATION 		= 20;
	// 테스트
	public static int  	SOCKET_PORT_TEST 				= 34049;
	/**
	 * The test host is given as both an address and a domain name. The test port above has the
	 * same number as the live SOCKET_PORT, so switching between test and live changes only the
	 * host.
	 */
	public static String SOCKET_IP_TEST 				= "203.0.113.17";
	public static String SOCKET_DOMAIN_TEST 			= "test-gateway.example";
	// 실서비스
	public static int  	SOCKET_PORT 						= 34049;
	/**
	 * The live address has a second DR address and a DR host name alongside it, but no separate DR
	 * port is declared, so all the live hosts share SOCKET_PORT.
	 */
	public static String SOCKET_IP 						= "203.0.113.3";
	// DR IP
	public static String SOCKET_IP_DR        				= "203.0.113.180";
	/**
	 * Live host name, the counterpart of SOCKET_DOMAIN_TEST.
	 */
	public static String SOCKET_DOMAIN 					= "gateway.example";
	// DR 호스트
	public static String SOCKET_DOMAIN_DR        			= "dr-gateway.example";

	//==========================================================================
	// 현금영수증 결과
	//==========================================================================
	public static String   SUCCESS_PAY                 = "00";
	/**
	 * SUCCESS_PAY and FAIL_PAY are two-character codes that differ only in their last character.
	 */
	public static String   FAIL_PAY                    = "01";
	/**
	 * RESULT_CODE_LENGTH is 6, while RESULT_CODE_CHK and TX_ERR_CODE_LEN are both 4; these are
	 * bare lengths, with no string here that they must match.
	 */
	public static int  	 RESULT_CODE_LENGTH          = 6;
	public static int  	 RESULT_CODE_CHK             = 4;
	public static int      TX_ERR_CODE_LEN             = 4;
	//
	//XML Head 특성
	public static int 	HEAD_LENGTH						 			= 150; 		//헤더 길이
	/**
	 * The header widths add up as follows: BODY 5 + TAIL 5 + FLGCRYPTO 1 + FLGSIGN 5 + MPUBSN 20 +
	 * PGPUBSN_USEPI 20 + PGPUBSN_USETX 20 + CMD 4 + MID 10 + TOTPRICE 20 + TID 40 = 150. That
	 * equals HEAD_LENGTH, so resizing any one field breaks the total unless HEAD_LENGTH changes
	 * with it.
	 */
	public static int			HEAD_BODY_LEN               = 5; //바디 길이
	public static int 			HEAD_TAIL_LEN				= 5; 	//테일 길이
	/**
	 * Width 1 matches the single-letter FLGCRYPTO_ codes declared further down.
	 */
	public static int 			HEAD_FLGCRYPTO_LEN			= 1; 	//인증방법구분 필드 크기
	/**
	 * FLGSIGN_ALGO_SHA1 is four characters long, one short of this width, so it leaves one
	 * position of the field beyond the value.
	 */
	public static int			HEAD_FLGSIGN_LEN            = 5; //전자서명방식 필드크기
	/**
	 * These three public-number fields are each 20 wide and together take 60 of the 150 header
	 * positions.
	 */
	public static int 			HEAD_MPUBSN_LEN				= 20; //가맹점 공개번호 필드길이
	public static int 			HEAD_PGPUBSN_USEPI_LEN		= 20; //PG사 공개번호 필드길이(즉시연동)
	public static int 			HEAD_PGPUBSN_USETX_LEN		= 20; //PG사 공개번호 필드길이(인터넷신청)
	/**
	 * Four characters, the same length as every CMD_ code declared below.
	 */
	public static int 			HEAD_CMD_LEN				= 4; //가맹점 전송정보 커맨드 길이
	/**
	 * Ten positions; INILITE_MID fills it exactly.
	 */
	public static int 			HEAD_MID_LEN				= 10; //상점ID 길이
	public static int 			HEAD_TOTPRICE_LEN			= 20; //거래금액 필드길이
	/**
	 * TID is the widest header field, at 40 of the 150 positions.
	 */
	public static int 			HEAD_TID_LEN				= 40; //거래번호 필드길이
	
	//HEAD CMD 종류
	public static String 	CMD_REQ_ACK					= "0800";	//App Type 요구		[GW -> PG]
	/**
	 * Each response code is its request code plus 10 read as a number: 0800 to 0810, 0200 to 0210,
	 * 0420 to 0430, 0520 to 0530, 0620 to 0630 and 0300 to 0310. This holds for all six pairs
	 * here.
	 */
	public static String 	CMD_RES_ACK					= "0810";	//App Type 전송		[PG -> GW]
	public static String 	CMD_REQ_PAY					= "0200";	//승인요구 			[GW -> PG]
	public static String 	CMD_RES_PAY					= "0210";	//승인응답 			[PG -> GW]
	public static String 	CMD_REQ_CANCEL				= "0420";	//취소요구 			[GW -> PG]
	public static String 	CMD_RES_CANCEL				= "0430";	//취소응답 			[PG -> GW]
	public static String 	CMD_REQ_NETCANCEL			= "0520";	//망취소요구 		[GW -> PG]
	public static String 	CMD_RES_NETCANCEL			= "0530";	//망취소응답 		[PG -> GW]
	public static String 	CMD_REQ_REPAY				= "0620";	//재전송요구 		[GW -> PG] 
	public static String 	CMD_RES_REPAY				= "0630";	//재전송응답 		[PG -> GW] 
	/**
	 * The capture pair sits apart from the cancel, net-cancel and repay codes but keeps the same
	 * plus-10 response pairing.
	 */
	public static String 	CMD_REQ_CAPTURE				= "0300";	//매입요구 			[GW -> PG]
	public static String 	CMD_RES_CAPTURE				= "0310";	//매입응답 			[PG -> GW] 
	
	//거래번호를 제외한 HEAD 각 항목 명칭
	public static String 	HEAD_NM_TOTPRICE			= "TotPrice";
	/**
	 * The HEAD_NM_ strings are labels only; the widths live in the HEAD_*_LEN fields above, so
	 * renaming a label does not change any width.
	 */
	public static String 	HEAD_NM_MID					= "MID";
	public static String 	HEAD_NM_TID					= "TID";
	public static String 	HEAD_NM_FLGCRYPTO			= "FlgCrypto"; 
	/**
	 * The four FLGCRYPTO_ codes are distinct single letters, so each one fits the one-character
	 * FlgCrypto field.
	 */
	public static String 		FLGCRYPTO_NONE    		= "N";
	public static String 		FLGCRYPTO_SEED     		= "S";
	public static String 		FLGCRYPTO_RC4      		= "R";
	public static String 		FLGCRYPTO_DES      		= "D";
	public static String 	HEAD_NM_FLGSIGN 			= "FlgSign";
	public static String 		FLGSIGN_ALGO_SHA1		= "SHA1";
	public static String 	HEAD_NM_MPUBSN			= "MPubSN";
	public static String 	HEAD_NM_PGPUBSN_USERPI	= "PGPubSN_USEPI";
	public static String 	HEAD_NM_PGUBSN_USETX		= "PGPubSN_USETX";
	public static String 	HEAD_NM_CMD				= "HEADER_CMD";
	
	/**
	 * The prolog text ends in a carriage return and a line feed, so anything appended after it
	 * starts on a new line. It names UTF-8 as part of the text itself, independent of
	 * TX_DEFAULT_CHARSET.
	 */
	public static String	XML_HEAD					= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";

	/**********************************************************************
	 * XML Node 이름들
	 ***********************************************************************/
	//ROOT Node -----------------------------------------------------------
	public static String	DIR_LIMIT					 	= "/"; 
	/**
	 * The root element name is the first segment of the full PATH_ values below. For example,
	 * PATH_ROOT is DIR_LIMIT followed by this name.
	 */
	public static String	NM_ROOT_TAG				 	= "INIpay"; 
	
	//Child Node ----------------------------------------------------------
	public static String	NM_PAYMENTINFO			= "PaymentInfo"; 	//결제 정보
	/**
	 * Payment is the parent of the per-method elements such as Card, VCard and HPP, whose paths
	 * are built further down.
	 */
	public static String	NM_PAYMENT				= "Payment"; 		//결제 수단 (*하위 구조가 다 틀림)
	public static String	NM_GOODINFO				= "GoodsInfo"; 		//상품 정보
	public static String	NM_MANAGEINFO			= "ManageInfo"; 	//관리 정보
	public static String	NM_RESERVEDINFO			= "ReservedInfo";	//예비 필드 정보
	
	//Payment Sub Node
	// PG Application --------------------------------------
	public static String					NM_CARD             							= "Card";						//신용카드
	/**
	 * The element name here is VCard, not ISP, so PATH_ISP ends in /VCard.
	 */
	public static String					NM_ISP              							= "VCard";                           //ISP
	public static String					NM_OCB              							= "OCBPoint";						//OCB
	public static String					NM_HPP              							= "HPP";							// 핸드폰
	public static String					NM_ACCT             							= "DirectBank";						//실시간 계좌서비스
	public static String					NM_VACT             							= "VBank";							// 무통장입금
	public static String					NM_ARSB             							= "Ars1588Bill";						// 전화결제(ARS)
	public static String					NM_PHNB             							= "PhoneBill";						// 구 전화결제
	public static String					NM_CULT             							= "Culture";						// 항공/도서문화상품권
	public static String					NM_DGCL              							= "DGCL"; 							// 디지털상품권
	public static String					NM_EDCL              							= "EDCL"; 							// 전자상품권
	public static String 					NM_TEEN 											= "TEEN";								// 틴캐시
	/**
	 * NM_CASH is used to build PATH_CASH, while NM_ESCR is not joined into any PATH_ value in this
	 * class.
	 */
	public static String 					NM_CASH 											= "CASH";							//현금영수증 구분 추가
	public static String 					NM_ESCR 											= "Escrow";							// 에스크로 추가
	
	//결제 상품 추가 가격 ---------------------
	public static String	APPLDATE				= "ApplDate"; 
	/**
	 * APPLDATE, APPLTIME and APPLNUM are bare names with no path built from them here. The
	 * per-method forms, such as ISP_APPLDATE and CSHR_APPLDATE, carry their own prefix.
	 */
	public static String	APPLTIME				= "ApplTime"; 
	public static String	APPLNUM					= "ApplNum"; 
	
	//--------------------------------------------------------------PG Application
	
	
	/**********************************************************************
	 * XML Node PATH들
	 ***********************************************************************/
	//상품정보 -------------------------------------------------------------------------------
	//경로
	public static String PATH_ROOT = DIR_LIMIT + NM_ROOT_TAG;
	
	/**
	 * Evaluated once when the class initializes, with DIR_LIMIT "/", giving "/" + root +
	 * "/GoodsInfo". Reassigning NM_GOODINFO later leaves this string as it was.
	 */
	public static String PATH_GOODINFO = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO;
	
	//상품개수 (단일/복수)
    public static String NM_GOODSCNT   = "GoodsCnt";
    /**
     * Each goods path extends the one above it; for example, PATH_GOODSCNT ends in
     * "/GoodsInfo/GoodsCnt".
     */
    public static String PATH_GOODSCNT = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + NM_GOODSCNT;
    
    //가맹점주문번호
    public static String MOID 	  = "MOID";
    public static String PATH_MOID = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + MOID;
    
    //화폐정보
    public static String CURRENCY 	    = "Currency";
    public static String PATH_CURRENCY 	= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + CURRENCY;
    
    //상품 Root (Sub Info)
    public static String GOODS 	    = "Goods";
    /**
     * PATH_GOODS is the parent of the six item-level paths below. They are built from it rather
     * than repeating the full chain, so changing it moves all six.
     */
    public static String PATH_GOODS = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_GOODINFO + DIR_LIMIT + GOODS;
    
    //상품 일련번호
    public static String SMID 	    = "SMID";
    /**
     * PATH_GOODS has to stay declared above this line. Reading a static field by its simple name
     * before its declaration is a compile error.
     */
    public static String PATH_SMID = PATH_GOODS + DIR_LIMIT + SMID;
    
    //상품명
    public static String GOODSNAME 	    = "GoodsName";
    public static String PATH_GOODSNAME = PATH_GOODS + DIR_LIMIT + GOODSNAME;
    
    //상품 구매개수 (각 상품별)
    public static String GOODSCNTS 	    = "GoodsCntS";
    /**
     * This name differs from NM_GOODSCNT only by its trailing capital S. The two sit at different
     * depths: /GoodsInfo/GoodsCnt versus /GoodsInfo/Goods/GoodsCntS.
     */
    public static String PATH_GOODSCNTS= PATH_GOODS + DIR_LIMIT + GOODSCNTS;
    
    //상품 코드
    public static String GOODSID 	    = "GoodsID";
    public static String PATH_GOODSID  = PATH_GOODS + DIR_LIMIT + GOODSID;
    
    //상품 가격 (각 상품별)
    public static String GOODSPRICE 	    = "GoodsPrice";
    public static String PATH_GOODSPRICE  = PATH_GOODS + DIR_LIMIT + GOODSPRICE;
    
    //PG관리용 ID (Sub Info가 아니라 Goods밑엔데 예외 생성..)
    public static String GOODS_PGDEFINED 	    = "Goods_PGDefined";
    public static String PATH_GOODS_PGDEFINED  = PATH_GOODS + DIR_LIMIT + GOODS_PGDEFINED;
    
    //구매자 정보 추가 ------------------------------------------
    public static String NM_BUYERINFO = "BuyerInfo";    //구매인 정보 
    /**
     * The buyer, recipient, partner-card and mail-order names are bare element names; no PATH_
     * value is built from any of them here.
     */
    public static String NM_BUYERNAME = "BuyerName";    //구매자 이름
    public static String NM_BUYERTEL  = "BuyerTel";     //구매자 전화번호
    public static String NM_BUYEREMAIL= "BuyerEmail";   //구매자 이메일
    public static String NM_PARENTEMAIL= "ParentEmail"; //법정대리인 이메일
    
    //배송지 정보 추가 ------------------------------------------
    public static String NM_RECVNAME    = "RecvName";    //수령인 이름
    public static String NM_RECVTEL     = "RecvTel";     //수령인 전화번호
    public static String NM_RECVMSG     = "RecvMsg";     //수령인 전달사항
    public static String NM_RECVADDR    = "RecvAddr";    //수령인 주소
    public static String NM_RECVPOSTNUM = "RecvPostNum"; //수령인 우편번호
    
    //제휴카드 / 메일오더 ------------------------------------------
    public static String NM_JOINCARD    = "JoinCard";
    public static String NM_JOINEXPIRE  = "JoinExpire";
    public static String NM_MAILORDER   = "MailOrder";
    //--상품정보
    
	//결제수단 정보 --------------------------------------------------------------------------
	public static String	PATH_PAYMETHODINFO				= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PAYMENTINFO + 
																										DIR_LIMIT + NM_PAYMENT;
	// 공통 --------------------------------------------------
	public static String 					NM_SESSIONKEY 										= "SessionKey";
	/**
	 * The common leaf names SessionKey, Encrypted, ResultCode and ResultMsg are reused under
	 * CancelInfo, CaptureInfo and PartCancelInfo to build each group's result paths.
	 */
	public static String 					NM_ENCRYPTED 											= "Encrypted";
	public static String 					NM_PAYMETHOD 											= "PayMethod";
	public static String 					NM_RESULTCODE 											= "ResultCode";
	/**
	 * TXResultCode and ResultErrorCode are separate names from ResultCode; only ResultCode appears
	 * in the cancel, capture and part-cancel result paths.
	 */
	public static String 					NM_TXRESULTCODE 										= "TXResultCode";
	public static String 					NM_RESULTMSG 											= "ResultMsg";
	public static String 					NM_RESULTERRCODE 								= "ResultErrorCode";
	// 결제취소에 대한 응답
	public static String					NM_CANCELINFO										= "CancelInfo";
	/**
	 * CancelTID, CancelMsg and CancelName are names only; of the cancel fields, only the four
	 * shared leaves get full paths below.
	 */
	public static String					NM_CANCELTID											= "CancelTID";
	public static String					NM_CANCELMSG										= "CancelMsg";
	public static String					NM_CANCELNAME									= "CancelName";
	/**
	 * PATH_CANCELINFO is just "/CancelInfo", with no root segment, while every PATH_CNCL_ value
	 * below starts at the root tag. The two forms match different strings when compared against a
	 * full path.
	 */
	public static String					PATH_CANCELINFO 								= DIR_LIMIT 				+ NM_CANCELINFO;
	/**
	 * For example, this becomes "/" + root + "/CancelInfo/SessionKey". The other three PATH_CNCL_
	 * values differ only in their last segment.
	 */
	public static String					PATH_CNCL_SESSIONKEY						= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_SESSIONKEY;
	public static String					PATH_CNCL_ENCRYPTED							= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_ENCRYPTED;
	public static String					PATH_CNCL_RESULTCODE						= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_RESULTCODE;
	public static String					PATH_CNCL_RESULTMSG							= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CANCELINFO + DIR_LIMIT + NM_RESULTMSG;
	//관리 정보 --------------------------------------------------------------------------------
	public static String 					PATH_MANAGEINFO 								= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT	+ NM_MANAGEINFO;
	// 공통 --------------------------------------------------	
	public static String	NM_LANGUAGE									= "Language"; 
	/**
	 * The ManageInfo names here are bare element names; PATH_MANAGEINFO above is the only path
	 * built for that section.
	 */
	public static String	NM_URL												= "URL"; 
	public static String	NM_REQTYPE                  				= "ReqType"; 
	public static String	NM_TXVERSION               				= "TXVersion"; 
	public static String	NM_ACK                  					= "Ack"; 
	public static String	NM_TXUSERIP          						= "TXUserIP"; 
	public static String	NM_TXUSERID                 				= "TXUserID"; 
	public static String	NM_TXRN                         		= "TXRN"; 
	/**
	 * EVENTCODE, ORGCURRENCY, EXCHANGERATE and ORGPRICE drop the NM_ prefix the other names in
	 * this section use. Callers must refer to them by these exact identifiers.
	 */
	public static String EVENTCODE										= "EventCode";     		//이벤트 코드 (ISP 사용)
	public static String ORGCURRENCY             				   = "OrgCurrency";					//오리지널 통화 (ISP,VACT 사용) 
	public static String EXCHANGERATE                     		   = "ExchangeRate";					//원화환율 (ISP 사용)
	public static String ORGPRICE									   = "OrgPrice";							//오리지널 가격 (ISP 사용)	
	//화면 제어 추가
	public static String			NM_PGCERTKEY    			   							= "PGcertKey";
	//예비필드 정보 --------------------------------------------------------------------------------
	public static String	PATH_RESERVEDINFO				= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT	+ NM_RESERVEDINFO;
	/**
	 * The six reserved-field names differ only in their merchant or PG prefix and a trailing digit
	 * from 1 to 3, and all sit alongside PATH_RESERVEDINFO.
	 */
	public static String	NM_MRESERVED1						= "MReserved1";
	public static String	NM_MRESERVED2						= "MReserved2";
	public static String	NM_MRESERVED3						= "MReserved3"; 
	public static String	NM_PGRESERVED1					= "PGReserved1";
	public static String	NM_PGRESERVED2					= "PGReserved2";
	public static String	NM_PGRESERVED3					= "PGReserved3";	


	
	/**********************************************************************
	 * 결제수단 별 XML Node 이름들
	 ***********************************************************************/
	//취소 응답에서의 결제수단 별 필드들 --------------------------------------------------------
	public static String	CANCELDATE					= "CancelDate";										//취소날짜
	/**
	 * The CSHR_ cancel fields carry their own prefix, which keeps the cash-receipt cancel results
	 * apart from the plain CancelDate and CancelTime.
	 */
	public static String	CANCELTIME						= "CancelTime";						//취소시간
	public static String 					CSHR_RESULTCODE										= "CSHR_ResultCode";
	public static String 					CSHR_RESULTMSG										= "CSHR_ResultMsg";
	public static String 					CSHR_CANCELNUM			    					= "CSHR_CancelNum";
	public static String 					CSHR_CANCELDATE		    						= "CSHR_CancelDate";
	public static String 					CSHR_CANCELTIME		   							= "CSHR_CancelTime";
	
	
	// 신용카드 --------------------------------------------------------------------------------
	public static String	NM_CARD_NUM							= "CARD_Num";												//카드번호
	/**
	 * The card field names all share the CARD_ prefix. PATH_CARD can follow them because it uses
	 * only NM_PAYMENTINFO, NM_PAYMENT and NM_CARD, which are all declared earlier.
	 */
	public static String	NM_CARD_EXPIRE						= "CARD_Expire";										//카드유효기간	
	public static String	NM_CARD_CODE						= "CARD_Code";											//카드코드
	public static String	NM_CARD_APPLPRICE						= "CARD_ApplPrice";										//승인금액 (Total)
	public static String	NM_CARD_QUOTA							= "CARD_Quota";											//할부기간
	public static String	NM_CARD_INTEREST					= "CARD_Interest";									//무이자 여부 (Total)
	public static String	NM_CARD_PWD								= "CARD_Pwd";												//카드비밀번호
	public static String	NM_CARD_XID								= "CARD_XID";												// 결제 거래번호
	public static String	NM_CARD_ECI								= "CARD_ECI";												// 전자서명 ECI 정보				    
	public static String	NM_CARD_CAVV								= "CARD_CAVV";										// 전자서명 CAVV 정보
	public static String	NM_CARD_POINT							= "CARD_Point";										// 결제 신용카드 포인트 (Gift Card) 사용	
	public static String	NM_CARD_AUTHTYPE						= "CARD_AuthType";								// 결제방법 업무구분	값 (0 : 비밀번호, 1 : 서명, 5: 보안창)
	public static String	NM_CARD_REGNUM						= "CARD_RegNum";										// 고객 주민번호		값
	public static String	NM_CARD_READTYPE					= "CARD_ReadType";									// 카드리딩 업무구분 값
	public static String	NM_CARD_BELOW1000					= "CARD_Below1000";									// 천원 미만 절사 거래여부
	/**
	 * PATH_CARD starts at /PaymentInfo without the root segment, giving
	 * "/PaymentInfo/Payment/Card", while PATH_PAYMETHODINFO begins with the root tag. Every
	 * per-method path in this section uses the shorter form.
	 */
	public static String	PATH_CARD								= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_CARD;

	// ISP --------------------------------------------------------------------------------
	public static String	ISP_BANKCODE							= "ISP_BankCode";	
	public static String	ISP_QUOTA									= "ISP_Quota";		
	public static String	ISP_APPLPRICE							= "ISP_ApplPrice";	
	public static String	ISP_INTEREST							= "ISP_Interest";	
	public static String	ISP_CARDCODE							= "ISP_CardCode";//카드 EF값 과는 다름
	public static String	ISP_CARDNUM								= "ISP_CardNum";
	public static String	ISP_POINT									= "ISP_Point";
	/**
	 * The ISP approval fields repeat the generic ApplDate, ApplTime and ApplNum names with an ISP_
	 * prefix.
	 */
	public static String	ISP_APPLDATE							= "ISP_ApplDate";
	public static String	ISP_APPLTIME							= "ISP_ApplTime";
	public static String	ISP_APPLNUM							= "ISP_ApplNum";
	public static String	ISP_RESULTCODE						= "ISP_ResultCode";
	public static String	ISP_RESULTMSG							= "ISP_ResultMsg";
	public static String	ISP_TERMINALNUM						= "ISP_TerminalNum";
	public static String	ISP_MEMBERNUM							= "ISP_MemberNum";
	public static String	ISP_PURCHASECODE						= "ISP_PurchaseCode"; //구매한 제품 구분
	/**
	 * This yields "/PaymentInfo/Payment/VCard", because NM_ISP holds VCard.
	 */
	public static String	PATH_ISP									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_ISP;
	// OCB --------------------------------------------------------------------------------	
	public static String	OCB_PAYOPTION							= "OCB_PayOption";				// ISP 와 동일				
	/**
	 * The OCB_ names are flat strings; nothing in this class joins them onto PATH_OCB.
	 */
	public static String	OCB_NUM									= "OCB_Num";			 			// OCB 번호											
	public static String	OCB_PWD   								= "OCB_Pwd";								// OCB 비밀번호											
	public static String	OCB_APPLPRICE							= "OCB_ApplPrice"; 			// 적립금액	값											
	public static String	OCB_SAVEPRICE 							= "OCB_SavePrice";					// 기적립금액	값											
	public static String	OCB_PAYPRICE 							= "OCB_PayPrice";			// 사용금액	값	
	/**
	 * This yields "/PaymentInfo/Payment/OCBPoint".
	 */
	public static String	PATH_OCB									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_OCB;
	// CASH --------------------------------------------------------------------------------	
	public static String	PATH_CASH									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_CASH;
	/**
	 * The cash-receipt names sit after PATH_CASH, which resolves to "/PaymentInfo/Payment/CASH".
	 * The CSHR_ prefix is shared with the cancel-result names declared earlier.
	 */
	public static String 					CSHR_APPLPRICE 										= "CSHR_ApplPrice";
	public static String 					CSHR_SUPPLYPRICE 									= "CSHR_SupplyPrice";
	public static String 					CSHR_TAX 								   				= "CSHR_Tax";
	public static String 					CSHR_SERVICEPRICE 					= "CSHR_ServicePrice";
	public static String 					CSHR_REGNUM 											= "CSHR_RegNum";
	public static String 					CSHR_TYPE				 					= "CSHR_Type";
	public static String 					CSHR_COMPANYNUM			 		= "CSHR_CompanyNum";
	public static String 					CSHR_OPENMARKET			 			= "CSHR_OpenMarket";
	/**
	 * Alongside the CSHR_SUBCNT count, every sub-company name declared here ends in the digit 1.
	 */
	public static String 					CSHR_SUBCNT			 							= "CSHR_SubCnt";
	public static String 					CSHR_SUBCOMPANYNAME1	 			= "CSHR_SubCompanyName1";
	public static String 					CSHR_SUBCOMPANYNUM1			 	= "CSHR_SubCompanyNum1";
	public static String 					CSHR_SUBREGNUM1			 				= "CSHR_SubRegNum1";
	public static String 					CSHR_SUBMID1			 						= "CSHR_SubMID1";
	public static String 					CSHR_SUBAPPLPRICE1	 			= "CSHR_SubApplPrice1";
	public static String 					CSHR_SUBSERVICEPRICE1	 	= "CSHR_SubServicePrice1";
	public static String 					CSHR_APPLDATE			 						= "CSHR_ApplDate";
	public static String 					CSHR_APPLTIME			 						= "CSHR_ApplTime";
	public static String 					CSHR_APPLNUM			 						= "CSHR_ApplNum";
	
	
	// 실시간 계좌 --------------------------------------------------------------------------------
	public static String	ACCT_BANKCODE							= "ACCT_BankCode";	
	public static String	ACCT_APPLPRICE							= "ACCT_ApplPrice";
	public static String	ACCT_NUM									= "ACCT_Num";
	public static String	ACCT_NAME									= "ACCT_Name";
	public static String	ACCT_REGNUM								= "ACCT_RegNum";	
	/**
	 * ACCT_SESSIONKEY and ACCT_ENCDATA are per-method names, separate from the shared
	 * NM_SESSIONKEY and NM_ENCRYPTED.
	 */
	public static String	ACCT_SESSIONKEY						= "ACCT_SessionKey";
	public static String	ACCT_ENCDATA							= "ACCT_EncData";
	public static String	ACCT_FLGTEST								= "ACCT_FlgTest";
	public static String	ACCT_CASHRECEIPT						= "ACCT_CashReceipt";
	public static String	ACCT_GWCODE							= "ACCT_GWCode";
	/**
	 * This yields "/PaymentInfo/Payment/DirectBank".
	 */
	public static String	PATH_ACCT									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_ACCT;
	// 가상 계좌 --------------------------------------------------------------------------------	
	public static String	VACT_NUM									= "VACT_Num";
	public static String	VACT_APPLPRICE							= "VACT_ApplPrice";
	public static String	VACT_BANKCODE							= "VACT_BankCode";
	public static String	VACT_DATE									= "VACT_Date";
	public static String	VACT_TIME									="VACT_Time";
	public static String	VACT_INPUTNAME							= "VACT_InputName";
	public static String	VACT_REGNUM								= "VACT_RegNum";
	public static String	VACT_REFUNDNUM							= "VACT_RefundNum";
	public static String	VACT_REFUNDBANKCODE				= "VACT_RefundBankCode";
	public static String	VACT_REFUNDNAME							= "VACT_RefundName";
	public static String	VACT_TYPEUSE									= "VACT_TypeUse";
	/**
	 * This yields "/PaymentInfo/Payment/VBank".
	 */
	public static String	PATH_VACT									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_VACT;
	
	// HPP 핸드폰 결제 --------------------------------------------------------------------------------
	public static String	HPP_APPLPRICE							= "HPP_ApplPrice";
	public static String	HPP_TYPE									= "HPP_Type";
	public static String	HPP_NUM									= "HPP_Num";
	public static String	HPP_REGNUM								= "HPP_RegNum";
	public static String	HPP_AUTHNUM								= "HPP_AuthNum";
	public static String	HPP_CORP									= "HPP_Corp";				// 이통사정보				
	public static String	HPP_CPID  					     			= "HPP_CPID";				// CPID					
	public static String		HPP_GWTID										= "HPP_GWTID";		// HPP_TID (.) 구분
	
	public static String		HPP_PHONEID									= "HPP_PhoneID";		
	public static String		HPP_SID												= "HPP_SID";
	public static String	HPP_AUTHTYPE								= "HPP_AuthType";
	public static String	HPP_GWCODE								= "HPP_GWCode";
	/**
	 * This yields "/PaymentInfo/Payment/HPP".
	 */
	public static String	PATH_HPP					    				= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_HPP;

	// ARSB 전화결제 --------------------------------------------------------------------------------
	public static String	ARSB_APPLPRICE							= "ARSB_ApplPrice";
	public static String	ARSB_NUM									= "ARSB_Num";
	public static String	ARSB_AUTHTYPE        						= "ARSB_AuthType";
	public static String	ARSB_CODETYPE      						 	= "ARSB_CodeType";	
	public static String	ARSB_AUTHNUM        					 	= "ARSB_AuthNum";	
	public static String 	ARSB_REGNUM										= "ARSB_RegNum";
	public static String 	ARSB_NAME			     									= "ARSB_Name";	
	public static String 	ARSB_SID 														= "ARSB_SID";
	public static String 	ARSB_GWTID														= "ARSB_GWTID";
	public static String 	ARSB_KTID														= "ARSB_KTID";
	public static String 	ARSB_GWMID														= "ARSB_GWMID";
	public static String 	ARSB_CPID														= "ARSB_CPID";
	public static String 	ARSB_GWCODE														= "ARSB_GWCode";
	/**
	 * This yields "/PaymentInfo/Payment/Ars1588Bill". The PHNB, CULT, DGCL, EDCL and TEEN paths
	 * that follow use the same three-segment form but declare no field names of their own here.
	 */
	public static String	PATH_ARSB													= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_ARSB;
	// PHNB 구 전화결제 --------------------------------------------------------------------------------	
	public static String	PATH_PHNB										= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_PHNB;
	// CULTURE 문화상품권 --------------------------------------------------------------------------------	
	public static String	PATH_CULT									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_CULT;
	// DGCL 디지털 상품권 --------------------------------------------------------------------------------	
	public static String	PATH_DGCL									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_DGCL;
	// EDCL 전자(e-Gift)상품권 --------------------------------------------------------------------------------	
	public static String	PATH_EDCL									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_EDCL;
	// TEEN 틴캐시 --------------------------------------------------------------------------------	
	public static String	PATH_TEEN									= DIR_LIMIT 					+ NM_PAYMENTINFO +
																										DIR_LIMIT 	+ NM_PAYMENT + 
																										DIR_LIMIT + NM_TEEN;
	
	/**********************************************************************
	 * XML Node Result
	 ***********************************************************************/
	//Response Body Node --------------------------------------------------------------------
	public static String			NM_CAPTUREINFO					= "CaptureInfo";
	//Request / Response 동일 필드 ------------------------------------------------------------
	public static String			NM_CAPTURETID						= "CaptureTID";
	//NM_ENCRYPTED - 암호화 or 평문
	//NM_RESULTCODE - 결과코드
	//NM_RESULTMSG - 결과메세지 (에러메세지)
	//NM_SESSIONKEY - 세션키
	public static String			NM_CAPTUREDATE					= "CaptureDate";
	/**
	 * CaptureDate and CaptureTime are the only capture-specific leaf names besides CaptureTID. The
	 * other capture fields reuse the common names listed in the comments above.
	 */
	public static String			NM_CAPTURETIME					= "CaptureTime";
	//Path ------------------------------------------------------------------------------------
	public static String			PATH_CAPTUREINFO				= DIR_LIMIT 	+ NM_CAPTUREINFO;
	/**
	 * The capture result paths mirror the cancel ones leaf for leaf, with CaptureInfo in place of
	 * CancelInfo; for example, "/" + root + "/CaptureInfo/ResultCode". PATH_CAPTUREINFO above
	 * again leaves out the root segment.
	 */
	public static String			PATH_CPTR_SESSIONKEY		= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_SESSIONKEY;
	public static String			PATH_CPTR_ENCRYPTED			= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_ENCRYPTED;
	public static String			PATH_CPTR_RESULTCODE		= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_RESULTCODE;
	public static String			PATH_CPTR_RESULTMSG			= DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_CAPTUREINFO + DIR_LIMIT + NM_RESULTMSG;
	
	//부분취소 --------------------------------------------------------------------------------
	//Response Body Node ----------------------------------------------------------------------
	public static                String NM_PARTCANCELINFO       			= "PartCancelInfo";
	/**
	 * Like PATH_CANCELINFO and PATH_CAPTUREINFO, this is a single segment, "/PartCancelInfo",
	 * without the root tag.
	 */
	public static                String PATH_PARTCANCELINFO   				= DIR_LIMIT 	+ NM_PARTCANCELINFO;
	//Request / Response 동일 필드 ------------------------------------------------------------
	public static				String NM_PRTC_TID 									= "PRTC_TID";
	/**
	 * The part-cancel fields shared by request and response all carry the PRTC_ prefix, including
	 * the price, remaining amount, quota and interest.
	 */
	public static				String NM_PRTC_PRICE 								= "PRTC_Price";
	public static				String NM_PRTC_REMAINS 							= "PRTC_Remains";
	public static				String NM_PRTC_QUOTA		 							= "PRTC_Quota";
	public static				String NM_PRTC_INTEREST		 					= "PRTC_Interest";
	//Response 전용 필드 ----------------------------------------------------------------------
	public static                String NM_PRTC_TYPE 									= "PRTC_Type";
	public static                String NM_PRTC_CNT 									= "PRTC_Cnt";
	//NM_ENCRYPTED - 암호화 or 평문
	//NM_RESULTCODE - 결과코드
	//NM_RESULTMSG - 결과메세지 (에러메세지)
	//NM_SESSIONKEY - 세션키
	//Path ------------------------------------------------------------------------------------
	public static                String PATH_PRTC_SESSIONKEY          = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_SESSIONKEY;
	/**
	 * These are the same four result leaves as in the cancel and capture groups, with
	 * PartCancelInfo as the container.
	 */
	public static                String PATH_PRTC_ENCRYPTED           = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_ENCRYPTED;
	public static                String PATH_PRTC_RESULTCODE          = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_RESULTCODE;
	public static                String PATH_PRTC_RESULTMSG           = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_RESULTMSG;
	/**
	 * Only the part-cancel group also gets a PayMethod path; neither the cancel group nor the
	 * capture group builds one from NM_PAYMETHOD.
	 */
	public static                String PATH_PRTC_PAYMETHOD           = DIR_LIMIT + NM_ROOT_TAG + DIR_LIMIT + NM_PARTCANCELINFO + DIR_LIMIT + NM_PAYMETHOD;
	


}
