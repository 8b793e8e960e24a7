/*
 * Builds requests for external payment executables under inipayHome/javaexec and collects their
 * replies into fields. Setters load request values, and startAction picks an executable by type
 * (or, failing that, by EscrowType). It joins the chosen values into one key=value argument, runs
 * the executable with Runtime.exec, and reads the first output line. That line, an &-separated
 * key=value reply, goes to makeResultMessage (filling resultValues) and then to _parseValue
 * (copying named keys into the fields read by the getters). checkData is a separate run that
 * returns encfield and rn; setEncfield and setRn carry these into a securepay request. State lives
 * on the instance, so set values first, call startAction, then read results.
 */
package com.lorreno.inipay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class INIpay41
{
    /**
     * Chooses the text conversion startAction applies before building a request: 1 runs toKsc1, 2
     * runs toKsc2, 3 runs toAsc, and any other value, including the default 0, leaves the text
     * fields as they are.
     */
    private int encoding              = 0;

    /**
     * Passed through unchanged as the test= and debug= pairs; checkData also sends debug, ahead of
     * the caller's own pairs.
     */
    private String test               = "";
    private String debug              = "";
    /**
     * Compared with equals against fixed names in startAction, so a null type throws
     * NullPointerException before any process is started; an unknown name produces a resultCode=01
     * reply instead.
     */
    private String type               = "";

    /**
     * Sent by most request branches as pgid=, admin= (keyPw) and spgip=; the ocbquery and escrow
     * branches leave them out.
     */
    private String pgId               = "";
    private String keyPw              = "";
    private String subPgIp            = "";
    /**
     * Sent as mid= by every startAction branch, including ocbquery and escrow.
     */
    private String mid                = "";

    private String language           = "";
    private String oldTid             = "";
    /**
     * Both an input (cancel, confirm and capture send it as tid=) and an output: startAction
     * always overwrites it from the reply key tid, with "" when the reply lacks that key.
     */
    private String tid                = "";

    private String goodName           = "";
    private String currency           = "";
    private String price              = "";
	/**
	 * Filled only by startAction, from the reply key Price; price holds the amount that was sent.
	 */
	private String resultprice        = "";

    private String buyerName          = "";
    private String buyerTel           = "";
    private String buyerEmail         = "";

    private String recvName           = "";
    private String recvTel            = "";
    private String recvAddr           = "";
    private String recvPostNum        = "";
    private String recvMsg            = "";

    private String companyNumber      = "";
    private String cardCode           = "";
    private String cardIssuerCode     = "";
    /**
     * Sent as paymethod= and then replaced by the reply key payMethod after every startAction, so
     * a reused instance must set it again.
     */
    private String payMethod          = "";
    private String merchantReserved1  = "";
    private String merchantReserved2  = "";
    private String merchantReserved3  = "";
    private String uip                = "";
    private String url                = "";
    private String billingPeriod      = "";
    private String payOption		  = "";

    /**
     * Passed as encrypted=, sessionkey= and uid= by the branches that accept them; none of the
     * three is changed by the reply.
     */
    private String encrypted          = "";
    private String sessionKey         = "";
    private String uid                = "";

    private String quotaInterest      = "";

    /**
     * cardNumber, price1, price2 and cardQuota are sent by some branches but overwritten after
     * startAction by the reply keys CardResultNumber, price1, price2 and CardResultQuota.
     */
    private String cardNumber         = "";
    private String price1             = "";
    private String price2             = "";
    private String cardQuota          = "";
    private String ocbNumber          = "";
    private String ocbPasswd          = "";
    private String authentification   = "";
    private String authField1         = "";
    private String authField2         = "";
    private String authField3         = "";
    private String passwd             = "";
    private String cardExpy           = "";
    private String cardExpm           = "";
    private String cardExpire         = "";
    private String ocbCardType        = "";
    private String merchantReserved   = "";
    private String cancelMsg	      = "";

    /**
     * Result fields, written only by the reply-parsing step at the end of startAction; they stay
     * "" until that has run.
     */
    private String resultCode         = "";
    private String resultMsg          = "";
    private String authCode           = "";
    private String ocbResultPoint     = "";
    private String authCertain        = "";
    private String ocbSaveAuthCode    = "";
    private String ocbUseAuthCode     = "";
    private String ocbAuthDate        = "";
    private String pgAuthDate         = "";
    private String pgAuthTime         = "";
    private String pgCancelDate       = "";
    private String pgCancelTime       = "";

    private String requestMsg         = "";
    /**
     * Raw reply text shared by checkData and startAction; each run replaces it, and it may end up
     * null when an executable prints nothing.
     */
    private String responseMsg        = "";
    /**
     * Root folder for the executables; both the command path and the inipayhome= pair come from
     * it.
     */
    private String inipayHome         = "";

    /**
     * Reply-only value from the key eventFlag.
     */
    private String eventFlag          = "";

    // 무통장
    private String perno              = "";
    private String oid                = "";
    private String vacct              = "";
    private String vcdbank            = "";
    private String dtinput            = "";
    private String nminput            = "";
    private String nmvacct            = "";

    /**
     * Reply-only values from the keys nohpp and noars.
     */
    private String nohpp			  = "";
    private String noars			  = "";

    // 다중결제
    private String ReqCurrency        = "";
    /**
     * Reply-only values filled from ReqCurrency and RateExchange.
     */
    private String RateExchange       = "";

	// DGCL
	private String remain_price		  ="";
	/**
	 * Reply-only values from remain_price and dgcl_cardcount.
	 */
	private String dgcl_cardcount     ="";
	private String reg_num            = "";    // 회원가입일 : 주민등록번호, 사업자: 사업자번호, 법인: 법인등록번호
	/**
	 * These request fields are sent by the receipt branch as pairs with the same names.
	 */
	private String cr_price           = "";    // 인증승인금액
	private String sup_price          = "";    // 공급가액
	private String tax                = "";    // 부가세
	private String srvc_price         = "";    // 봉사료
	private String useopt             = "";    // 과세 : 1, 면세 : 2

	/**
	 * Reply-only counterparts of the receipt fields above, filled by startAction from keys
	 * prefixed with r.
	 */
	private String rcr_price          = "";    // 현금승인금액
	private String rsup_price         = "";    // 공급가액
	private String rtax               = "";    // 부가세
	private String rsrvc_price        = "";    // 봉사료
	private String ruseopt            = "";    // 과세 : 1, 면세 : 2
	private String rcash_noappl       = "";    // 발급거부, 미등록
	private String rcash_rslt         = "";    // 발급수단
	private String rcash_cancel_noappl= ""; // 발급수단

	private String tid_org            = "";     // 부분취소시 원 거래번호
	/**
	 * Sent only by the repay branch, next to price.
	 */
	private String confirm_price      = "";     // 부분환불시 승인금액
	private String remains            = "";     // 남은금액
	private String flg_partcancel     = "";     // 금일부분취소 유무
	private String cnt_partcancel     = "";     // 부분취소 횟수

	// CMS
	private String bankCode           = "";
	/**
	 * Sent by the formpay branch as bankcode=, bankaccount= and regnumber=; reqrealbill also sends
	 * regnumber=.
	 */
	private String bankAccount        = "";
	private String regNumber          = "";
	/**
	 * Reply-only value from the key CMSBankCode.
	 */
	private String CMSBankCode          = "";

	/**
	 * Sent only by the formpay branch under the same names.
	 */
	private String price_org          = "";
	private String cmsday             = "";
	private String cmsdatefrom        = "";
	private String cmsdateto          = "";
	private String cmstype            = "";

	// api
	private String ParentEmail		  = "";


	// get
	private String moid               = "";
	/**
	 * Reply-only values whose reply keys match their names; moid can also be set, but startAction
	 * overwrites it.
	 */
	private String codegw             = "";
	private String ocbcardnumber      = "";
	private String cultureid          = "";
	private String directbankacc      = "";
	private String directbankcode     = "";

	/**
	 * Filled by makeResultMessage with every key=value pair of a reply; nothing in this class
	 * clears it, so pairs from an earlier startAction on the same instance stay unless the same
	 * key comes back with a new value.
	 */
	private Hashtable resultValues    = new Hashtable();

	/**
	 * Read only when type matches none of the named request types; the values dr, du, dd, rr and
	 * ru then select the escrow executable.
	 */
	private String EscrowType         = "";

	/**
	 * Sent as the msg= pair of an escrow request, the last pair of that argument.
	 */
	private String sendMsg            = "";
	private String hanatid            = "";
	private String invno              = "";
	private String adminID            = "";
	private String adminName          = "";
	private String regdate            = "";
	private String regtime            = "";

	private String cnt                = "";
	private String compName           = "";
	private String compID             = "";
	private String transtype          = "";
	private String transport          = "";
	private String transfee           = "";
	private String paymeth            = "";
	private String notice             = "";
	private String transdate1         = "";
	private String transdate2         = "";
	private String transid            = "";
	private String customcode         = "";
	private String orderno            = "";
	private String settleno           = "";
	private String pgid               = "";
	private String sendareacode       = "";
	private String mername            = "";
	private String sendtel            = "";
	private String sendzip            = "";
	private String sendaddr           = "";
	private String sendhpp            = "";
	private String sendaddr1          = "";
	private String recvname           = "";
	private String recvtel            = "";
	private String recvzip            = "";
	private String recvaddr           = "";
	private String recvaddr1          = "";
	private String recvhpp            = "";
	private String ordertype          = "";
	private String feetype            = "";
	private String boxtype            = "";
	private String goodcode           = "";
	private String goodname           = "";
	private String gty                = "";
	private String origininvoice      = "";
	private String goodsort           = "";
	private String transmsg           = "";
	private String orderremark        = "";
	private String returntype         = "";
	private String returncode         = "";
	private String reMsg              = "";

	// billauth
	private String billKey = "";
	/**
	 * Sent by reqrealbill as cardpass= and replaced after startAction by the reply key cardpass,
	 * like billKey and cardKind.
	 */
	private String cardPass = "";
	private String cardKind = "";

	/**
	 * Sent as billtype= by the auth_bill and reqrealbill branches only.
	 */
	private String billtype           = "";

	/**
	 * Vertical tab (0x0b) separates key=value pairs inside the one argument passed to the
	 * executables, so the caller's text values are kept free of it (noDelimiter).
	 */
	private final char DELIMITER      = (char)0x0b;

	/**
	 * Removes every DELIMITER character so a value cannot split into extra pairs; for example "A"
	 * + DELIMITER + "B" is stored as "AB". A null value stays null, and string concatenation later
	 * renders it as "null". The setters for free text (names, phones, addresses, messages and
	 * merchant reserved fields) go through here; the others store the value exactly as given.
	 */
	private String noDelimiter( String value ) { return value == null ? null : value.replace( String.valueOf( DELIMITER ), "" ); }

	/**
	 * Plain setters: each stores its value for the next startAction without any checks, and a
	 * value set after startAction has run affects only the following call.
	 */
	public void setType( String value )		    { this.type                 = value; }
	public void setTest( String value )		    { this.test                 = value; }
	public void setDebug( String value )	    { this.debug                = value; }
	public void setPgId( String value )		    { this.pgId                 = value; }
	public void setKeyPw( String value )	    { this.keyPw                = value; }
	public void setSubPgIp( String value )	    { this.subPgIp              = value; }
	public void setMid( String value )		    { this.mid                  = value; }
	public void setLanguage( String value )	    { this.language             = value; }
	public void setOldTid( String value )	    { this.oldTid               = value; }
	public void setTid( String value )		    { this.tid                  = value; }
	/**
	 * Stored without delimiter characters; startAction may still re-encode it according to
	 * encoding before it is sent.
	 */
	public void setGoodName( String value )	    { this.goodName             = noDelimiter( value ); }
	public void setCurrency( String value )	    { this.currency             = value; }
	public void setPrice( String value )	    { this.price                = value; }
	/**
	 * Used only by the repay branch.
	 */
	public void setconfirm_price( String value ) { this.confirm_price       = value; }
	public void setBuyerName( String value )    { this.buyerName            = noDelimiter( value ); }
	public void setBuyerTel( String value )	    { this.buyerTel             = noDelimiter( value ); }
	public void setBuyerEmail( String value )   { this.buyerEmail           = noDelimiter( value ); }
	public void setRecvName( String value )	    { this.recvName             = noDelimiter( value ); }
	public void setRecvTel( String value )	    { this.recvTel              = noDelimiter( value ); }
	public void setRecvAddr( String value )	    { this.recvAddr             = noDelimiter( value ); }
	public void setRecvPostNum( String value )  { this.recvPostNum          = noDelimiter( value ); }
	public void setRecvMsg( String value )	    { this.recvMsg              = noDelimiter( value ); }
	public void setCompanyNumber( String value ){ this.companyNumber        = value; }
	public void setCardCode( String value )	    { this.cardCode             = value; }
	public void setCardIssuerCode( String value ){ this.cardIssuerCode      = value; }
	public void setPayMethod( String value )	{ this.payMethod            = value; }
	public void setMerchantReserved1( String value ) { this.merchantReserved1    = noDelimiter( value ); }
	public void setMerchantReserved2( String value ) { this.merchantReserved2    = noDelimiter( value ); }
	public void setMerchantReserved3( String value ) { this.merchantReserved3    = noDelimiter( value ); }
	public void setMerchantReserved( String value ) { this.merchantReserved    = noDelimiter( value ); }
	public void setUip( String value )		    { this.uip                  = value; }
	public void setUrl( String value )		    { this.url                  = value; }
	public void setBillingPeriod( String value ) { this.billingPeriod       = value; }
	public void setPayOption( String value )    { this.payOption           	= value; }

	public void setEncrypted( String value )   { this.encrypted            = value; }
	public void setSessionKey( String value )  { this.sessionKey           = value; }
	public void setUid( String value )		   { this.uid                  = value; }
	public void setQuotaInterest( String value ) { this.quotaInterest       = value; }

	public void setCardNumber( String value )  { this.cardNumber            = value; }
	public void setPrice1( String value )      { this.price1                = value; }
	public void setPrice2( String value )      { this.price2                = value; }
	public void setCardQuota( String value )   { this.cardQuota             = value; }
	public void setOcbNumber( String value )   { this.ocbNumber             = value; }
	public void setOcbPasswd( String value )   { this.ocbPasswd             = value; }
	public void setAuthentification( String value ) { this.authentification       = value; }
	public void setAuthField1( String value )  { this.authField1 = value; }
	public void setAuthField2( String value )  { this.authField2 = value; }
	public void setAuthField3( String value )  { this.authField3 = value; }
	public void setPasswd( String value )      { this.passwd                = value; }

	public void setCardExpy( String value )    { this.cardExpy              = value; }
	public void setCardExpm( String value )    { this.cardExpm              = value; }
	public void setCardExpire( String value )  { this.cardExpire            = value; }
	public void setOcbCardType( String value ) { this.ocbCardType           = value; }
	/**
	 * Sent as msg= by the cancel branch; it is also one of the fields that the encoding conversion
	 * rewrites.
	 */
	public void setCancelMsg( String value )   { this.cancelMsg        		= noDelimiter( value ); }

	/**
	 * Must be set before checkData or startAction; left at "", the command path becomes
	 * "/javaexec/…" from the filesystem root.
	 */
	public void setInipayHome( String value )  { this.inipayHome            = value; }
	public void setPerno(String value)		   		{ this.perno	= value; }
	public void setOid(String value)		   		{ this.oid	= value; }
	public void setVacct(String value)		   		{ this.vacct	= value; }
	public void setVcdbank(String value)	   		{ this.vcdbank	= value; }
	public void setDtinput(String value)	   		{ this.dtinput	= value; }
	public void setNminput(String value)	   		{ this.nminput	= noDelimiter( value ); }

	public void setParentEmail(String value) 		{ this.ParentEmail    = noDelimiter( value ); }
	public void setreg_num(String value)     		{ this.reg_num	  = value; }
	public void setcr_price(String value)    		{ this.cr_price	  = value; }
	public void setsup_price(String value)   		{ this.sup_price  = value; }
	public void settax(String value)         		{ this.tax	      = value; }
	public void setsrvc_price(String value)  		{ this.srvc_price = value; }
	public void setuseopt(String value)      		{ this.useopt	  = value; }

	public void setBankCode(String value)		   	{ this.bankCode	    = value; }
	public void setBankAccount(String value)   	{ this.bankAccount  = value; }
	public void setRegNumber(String value)	   	{ this.regNumber	= value; }
	public void setprice_org(String value)		  	{ this.price_org	= value; }
	public void setcmsday(String value)		   	{ this.cmsday	    = value; }
	public void setcmsdatefrom(String value)	{ this.cmsdatefrom  = value; }
	public void setcmsdateto(String value)	   	{ this.cmsdateto	= value; }
	public void setcmstype(String value)	   	{ this.cmstype	    = value; }

	public void setEscrowType(String value) 	{ this.EscrowType	= value; }

	// 현금영수증
	public void sethanatid(String value) { this.hanatid	= value; }

	// 에스크로 일자별 조회
	public void setinvno        (String value) { this.invno   = value; }
	public void setadminID      (String value) { this.adminID    = value; }
	public void setadminName    (String value) { this.adminName   = value; }
	public void setregdate      (String value) { this.regdate = value; }
	public void setregtime      (String value) { this.regtime = value; }
	public void setsendMsg      (String value) { this.sendMsg = value; }



	// 에스크로 배송정보 파라미터 #############

	public void setcnt        (String value) { this.cnt         = value; }
	public void setcompName   (String value) { this.compName    = value; }
	public void setcompID       (String value) { this.compID        = value; }
	public void settranstype    (String value) { this.transtype = value; }
	public void settransport  (String value) { this.transport   = value; }
	public void settransfee (String value) { this.transfee        = value; }
	public void setpaymeth   (String value) { this.paymeth    = value; }
	public void setnotice    (String value) { this.notice    = value; }
	public void settransdate1    (String value) { this.transdate1    = value; }
	public void settransdate2     (String value) { this.transdate2    = value; }
	public void settransid      (String value) { this.transid   = value; }
	public void setcustomcode      (String value) { this.customcode   = value; }
	public void setorderno      (String value) { this.orderno   = value; }
	public void setsettleno       (String value) { this.settleno    = value; }
	public void setpgid      (String value) { this.pgid   = value; }
	public void setsendareacode      (String value) { this.sendareacode   = value; }
	public void setmername      (String value) { this.mername   = value; }
	public void setsendtel      (String value) { this.sendtel    = value; }
	public void setsendzip      (String value) { this.sendzip    = value; }
	public void setsendaddr      (String value) { this.sendaddr = value; }
	public void setsendhpp      (String value) { this.sendhpp = value; }
	public void setsendaddr1      (String value) { this.sendaddr1= value; }
	public void setrecvname      (String value) { this.recvname = value; }
	public void setrecvtel      (String value) { this.recvtel = value; }
	public void setrecvzip      (String value) { this.recvzip = value; }
	public void setrecvaddr      (String value) { this.recvaddr = value; }
	public void setrecvaddr1      (String value) { this.recvaddr1  = value; }
	public void setrecvhpp      (String value) { this.recvhpp    = value; }
	public void setordertype      (String value) { this.ordertype = value; }
	public void setfeetype      (String value) { this.feetype   = value; }
	public void setboxtype      (String value) { this.boxtype  = value; }
	public void setgoodcode      (String value) { this.goodcode = value; }
	public void setgoodname        (String value) { this.goodname = value; }
	public void setgty      (String value) { this.gty   = value; }
	public void setorigininvoice      (String value) { this.origininvoice    = value; }
	public void setgoodsort      (String value) { this.goodsort   = value; }
	public void settransmsg      (String value) { this.transmsg   = value; }
	public void setorderremark      (String value) { this.orderremark    = value; }
	public void setreturntype       (String value) { this.returntype = value; }
	public void setreturncode      (String value) { this.returncode   = value; }

	public void setreMsg      (String value) { this.reMsg   = value; }

	// billauth 결제
	public void setBillKey(String value) { this.billKey = value; }
	public void setCardPass(String value) { this.cardPass = value; }

	public void setbilltype  (String value) { this.billtype   = value; }

	/**
	 * Takes effect at the next startAction; see the encoding field for the meaning of each value.
	 */
	public void setEncoding(int value)         { this.encoding = value; }

	/**
	 * Overwritten by the reply key moid at the end of startAction, so getmoid returns the reply
	 * value after a run.
	 */
	public void setmoid(String value)          { this.moid = value; }

	// getter
	public String getResultCode()            { return this.resultCode         ; }
	public String getResultMsg()             { return this.resultMsg          ; }
	public String getAuthCode()              { return this.authCode           ; }
	public String getOcbResultPoint()        { return this.ocbResultPoint     ; }
	public String getAuthCertain()           { return this.authCertain        ; }
	public String getOcbSaveAuthCode()       { return this.ocbSaveAuthCode    ; }
	public String getOcbUseAuthCode()        { return this.ocbUseAuthCode     ; }
	public String getOcbAuthDate()           { return this.ocbAuthDate        ; }
	public String getPgAuthDate()            { return this.pgAuthDate         ; }
	public String getPgAuthTime()            { return this.pgAuthTime         ; }
	public String getPgCancelDate()          { return this.pgCancelDate       ; }
	public String getPgCancelTime()          { return this.pgCancelTime       ; }
	/**
	 * Returns the reply's tid after startAction, not the value passed to setTid.
	 */
	public String getTid()                   { return this.tid                ; }
	public String getPayMethod()             { return this.payMethod          ; }
	public String getPrice1()                { return this.price1             ; }
	public String getPrice2()                { return this.price2             ; }
	public String getCardCode()              { return this.cardCode           ; }
	public String getCardNumber()            { return this.cardNumber         ; }
	public String getCardExpire()            { return this.cardExpire         ; }
	public String getCardIssuerCode()        { return this.cardIssuerCode     ; }
	public String getCardQuota()             { return this.cardQuota          ; }
	public String getQuotaInterest()         { return this.quotaInterest      ; }
	public String getEventFlag()             { return this.eventFlag          ; }
	public String getNoHpp()		         { return this.nohpp 			  ; }
	public String getNoArs()		         { return this.noars 			  ; }
	public String getresultprice()		     { return this.resultprice 		  ; }

	public String getReqCurrency()		     { return this.ReqCurrency 		  ; }
	public String getRateExchange()		     { return this.RateExchange 	  ; }

	// DGCL
	public String getremain_price()		     { return this.remain_price		    ; }
	public String getdgcl_cardcount()		 { return this.dgcl_cardcount		; }
	public String getrcr_price()			 { return this.rcr_price          ; }
	public String getrsup_price()			 { return this.rsup_price         ; }
	public String getrtax()				     { return this.rtax               ; }
	public String getrsrvc_price()			 { return this.rsrvc_price        ; }
	public String getruseopt()			     { return this.ruseopt            ; }
	public String getrcash_noappl()			 { return this.rcash_noappl       ; }
	public String getrcash_rslt()			 { return this.rcash_rslt         ; }
	public String getrcash_cancel_noappl()   { return this.rcash_cancel_noappl; }
	public String gettid_org()			     { return this.tid_org			  ; }
	public String getremains()			     { return this.remains			  ; }
	public String getflg_partcancel()		 { return this.flg_partcancel	  ; }
	public String getcnt_partcancel()		 { return this.cnt_partcancel	  ; }

	public String getmoid()                  { return this.moid               ; }
	public String getcodegw()                { return this.codegw             ; }
	public String getocbcardnumber()         { return this.ocbcardnumber      ; }
	public String getcultureid()             { return this.cultureid          ; }
	public String getdirectbankacc()         { return this.directbankacc      ; }
	public String getdirectbankcode()        { return this.directbankcode     ; }

	public String getPerno()                                  { return this.perno                   ; }
	public String getVacct()                                  { return this.vacct                   ; }
	public String getOid()                                    { return this.oid                     ; }
	public String getVcdbank()                                { return this.vcdbank                 ; }
	public String getDtinput()                                { return this.dtinput                 ; }
	public String getNminput()                                { return this.nminput                 ; }
	public String getNmvacct()                                { return this.nmvacct                 ; }

	/**
	 * Before startAction these return what was set; afterwards they return the reply values for
	 * billkey, cardpass and cardkind.
	 */
	public String getBillKey() { return this.billKey       ; }
	public String getCardPass() { return this.cardPass       ; }
	public String getCardKind() { return this.cardKind       ; }
	public String getCMSBankCode()                                    { return this.CMSBankCode                     ; }

	/**
	 * Runs INIchkfake.javaexec with inipayhome, debug and every entry of fields joined into one
	 * DELIMITER-separated argument. It collects all output lines into responseMsg and returns a
	 * two-element array: [0] is the reply's encfield wrapped at 64 characters by addCR, [1] is its
	 * rn. If the process cannot be started, both elements are null.
	 */
	public String[] checkData( Hashtable fields )
	{
		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 1. 변수 선언                                                            */
		/* ::                                                                        */
		/* -------------------------------------------------------------------------- */
		Runtime runtime          = null;
		Process process          = null;
		// Two elements, the executable path and one argument; passing an array to exec runs the
		// program without a shell, so the whole DELIMITER-joined text reaches it as a single
		// argument.
		String cmd[]             = new String [2];
		BufferedReader in        = null;
        StringBuffer profile     = new StringBuffer();

        String key           = "";
        Object value         = null;
        String line          = "";

		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 2. 검증 EXE 파일 정보 설정                                              */
		/* ::                                                                        */
		/* -------------------------------------------------------------------------- */
		runtime = Runtime.getRuntime();

        cmd[0]  = inipayHome + "/javaexec/INIchkfake.javaexec";

        /* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 3. 해쉬 테이블로 전달 받은 값을 처리(setter타입처리)                    */
        /* ::                                                                        */
		/* -------------------------------------------------------------------------- */

        profile.append( "inipayhome="+inipayHome+ this.DELIMITER );
        // The two fixed pairs go first, which also guarantees the buffer is not empty when the
        // trailing delimiter is cut off below.
        profile.append( "debug="+debug + this.DELIMITER );

		// Hashtable enumeration order is unspecified, so the caller's pairs may appear in any
		// order. Values pass through String.valueOf, so a non-String value is sent as its toString
		// text, with DELIMITER characters removed; keys are appended unchanged.
		Enumeration enu = fields.keys();
		while(enu.hasMoreElements()){
			key = (String) enu.nextElement();
			value = fields.get(key);
			profile.append(key +"="+ noDelimiter( String.valueOf( value ) ) + this.DELIMITER);
		}

		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 4. 검증 EXE 실행(패킹된 전문 검증)                                      */
        /* ::                                                                        */
		/* -------------------------------------------------------------------------- */

		cmd[1]  = profile.toString().substring(0,profile.toString().length()-1);
		try{
			process = runtime.exec( cmd );

		} catch (Exception e) {
            // On a launch failure, responseMsg keeps this error text and the caller gets an array
            // of two nulls rather than parsed values.
            responseMsg = "resultCode=01&resultMsg=[9198] check EncData ERR : " + e.getMessage();
            String resRt[] = new String[2];
            return resRt;
		}

		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 5. 전문 결과 처리                                                       */
		/* ::                                                                        */
		/* -------------------------------------------------------------------------- */
		try{
			// After a successful exec the process is non-null, so in is always created here.
			if( process != null )
				in = new BufferedReader(new InputStreamReader(process.getInputStream() ));

			if( in  != null )
			{
				line = "";
				// Cleared before reading; the lines are joined with no separator, so any line
				// breaks in the executable's output disappear.
				responseMsg = "";
				while( ( line = in.readLine() ) != null )
					responseMsg = responseMsg + line;

                in.close();
			}

		} catch (Exception e) {
			// A read failure is only printed, and responseMsg keeps whatever was read before the
			// failure.
			e.printStackTrace();
		}

		String resRt[] = new String[2];
		// _parseValue never returns null, so addCR always gets a string; an empty reply gives ""
		// in both elements.
		resRt[0] = addCR(_parseValue(responseMsg, "encfield", "&", "="));
		resRt[1] = _parseValue(responseMsg, "rn", "&", "=");

		// Prints both returned values to standard output.
		System.out.println(resRt[0]);
		System.out.println("==================================");
		System.out.println(resRt[1]);

		return resRt;

	}

	/**
	 * Runs the request named by type and turns the reply into result fields. Steps, in order:
	 * optional re-encoding of text fields, building one argument for the chosen executable,
	 * Runtime.exec, reading the first output line, makeResultMessage, then one _parseValue per
	 * result field. Errors do not throw; they come back as a resultCode=01 reply.
	 */
	public void startAction()
	{

		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 1. 변수 선언                                                            */
		/* ::                                                                        */
		/* -------------------------------------------------------------------------- */
        String cmd[]              = new String[2];

		Runtime runtime          = Runtime.getRuntime();
		Process process          = null;
		BufferedReader in        = null;
		StringBuffer param       = new StringBuffer();
		// Set when exec throws, so the read step is skipped and the INVOKE ERR text is what gets
		// parsed.
		boolean isError          = false;

		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 2. 한글 전환 처리                                                       */
		/* ::                                                                        */
		/* -------------------------------------------------------------------------- */
		if ( encoding == 1 )
		{
			// The conversion rewrites the fields themselves, before any request is built, so
			// calling startAction twice on one instance converts the same text twice. A null field
			// becomes "" here. Only these twelve text fields are converted.
			this.goodName          = toKsc1( this.goodName          );
			this.buyerName         = toKsc1( this.buyerName         );
			this.recvName          = toKsc1( this.recvName          );
			this.recvAddr          = toKsc1( this.recvAddr          );
			this.recvMsg           = toKsc1( this.recvMsg           );
			this.nminput           = toKsc1( this.nminput           );
			this.nmvacct           = toKsc1( this.nmvacct           );
			this.cancelMsg		   = toKsc1( this.cancelMsg		    );
			this.merchantReserved  = toKsc1( this.merchantReserved  );
			this.merchantReserved1 = toKsc1( this.merchantReserved1 );
			this.merchantReserved2 = toKsc1( this.merchantReserved2 );
			this.merchantReserved3 = toKsc1( this.merchantReserved3 );
		}
		else if( encoding == 2 )
		{
			// Same twelve fields, read as ISO-8859-1 bytes and decoded as KSC5601.
			this.goodName          = toKsc2( this.goodName          );
			this.buyerName         = toKsc2( this.buyerName         );
			this.recvName          = toKsc2( this.recvName          );
			this.recvAddr          = toKsc2( this.recvAddr          );
			this.recvMsg           = toKsc2( this.recvMsg           );
			this.nminput           = toKsc2( this.nminput           );
			this.nmvacct           = toKsc2( this.nmvacct           );
			this.cancelMsg		   = toKsc2( this.cancelMsg		    );
			this.merchantReserved  = toKsc2( this.merchantReserved  );
			this.merchantReserved1 = toKsc2( this.merchantReserved1 );
			this.merchantReserved2 = toKsc2( this.merchantReserved2 );
			this.merchantReserved3 = toKsc2( this.merchantReserved3 );
		}
		else if( encoding == 3 )
		{
			// Same twelve fields, in the reverse direction: KSC5601 bytes rewrapped as ISO-8859-1
			// characters.
			this.goodName          = toAsc( this.goodName           );
			this.buyerName         = toAsc( this.buyerName          );
			this.recvName          = toAsc( this.recvName           );
			this.recvAddr          = toAsc( this.recvAddr           );
			this.recvMsg           = toAsc( this.recvMsg            );
			this.nminput           = toAsc( this.nminput            );
			this.nmvacct           = toAsc( this.nmvacct            );
			this.cancelMsg		   = toAsc( this.cancelMsg			);
			this.merchantReserved  = toAsc( this.merchantReserved   );
			this.merchantReserved1 = toAsc( this.merchantReserved1  );
			this.merchantReserved2 = toAsc( this.merchantReserved2  );
			this.merchantReserved3 = toAsc( this.merchantReserved3  );
		}

		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 3. 요청 전문 설정                                                       */
		/* ::                                                                        */
		/* -------------------------------------------------------------------------- */

		//############################## securepay ########################################////
		if( type.equals( "securepay" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIsecurepay.javaexec";

			// param is new and empty at this point, so this delete empties nothing; every branch
			// starts with one.
			param.delete( 0, param.length() );
			// Each pair is key=value followed by DELIMITER, in the fixed order written here; keyPw
			// travels under the name admin.
			param.append( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append( "pgid="      + this.pgId        + this.DELIMITER );
			param.append( "spgip="      + this.subPgIp        + this.DELIMITER );
			param.append( "admin="      + this.keyPw        + this.DELIMITER );
			param.append( "debug="  + this.debug      + this.DELIMITER );
			param.append( "test="       + this.test        + this.DELIMITER );
			param.append( "mid="        + this.mid         + this.DELIMITER );
			param.append( "uid="       + this.uid        + this.DELIMITER );
			param.append( "url="  	+ this.url     	+ this.DELIMITER );
			param.append( "uip="  	+ this.uip     	+ this.DELIMITER );
			param.append( "paymethod="  + this.payMethod   + this.DELIMITER );

			param.append( "goodname=" + this.goodName     	+ this.DELIMITER );
			param.append( "currency=" + this.currency    	+ this.DELIMITER );

			param.append( "price=" 	+ this.price    + this.DELIMITER );

			param.append( "buyername="    + this.buyerName   + this.DELIMITER );

			param.append( "buyertel="   + this.buyerTel   + this.DELIMITER );
			param.append( "buyeremail=" 	+ this.buyerEmail     +  this.DELIMITER );
			// ParentEmail is sent only by this branch.
			param.append( "ParentEmail=" 	+ this.ParentEmail 	+  this.DELIMITER );
			param.append( "recvname="  + this.recvName    + this.DELIMITER );
			param.append( "recvtel="   + this.recvTel     + this.DELIMITER );
			param.append( "recvaddr="  + this.recvAddr    + this.DELIMITER );
			param.append( "recvpostnum=" + this.recvPostNum + this.DELIMITER );

			param.append( "sessionkey=" + this.sessionKey + this.DELIMITER );
			param.append( "encrypted="   + this.encrypted  + this.DELIMITER );

            param.append( "merchantreserved1=" + this.merchantReserved1 + this.DELIMITER );
            param.append( "merchantreserved2=" + this.merchantReserved2 + this.DELIMITER );
            param.append( "merchantreserved3=" + this.merchantReserved3 + this.DELIMITER );

            // rn and encfield are the two values returned by checkData, set through setRn and
            // setEncfield. The encfield value from checkData carries CR LF every 64 characters,
            // and those breaks travel inside the single argument.
            param.append( "rn=" + this.rn + this.DELIMITER );
            param.append( "encfield=" + this.encfield + this.DELIMITER );

			// order id
			param.append( "oid=" + this.oid );

			// The last pair (oid) has no trailing DELIMITER, so the argument does not end with a
			// separator.
			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
				// exec throws if the file is missing or cannot run; in that case no process exists
				// and the catch block sets the reply text.
				process = runtime.exec( cmd );

			} catch (Exception e) {

				// The error is shaped like a normal reply, so the common parsing step below turns
				// it into resultCode 01 and a resultMsg.
				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : " + e.getMessage();
				isError = true;
			}
		}///

		//################################### cancel ######################################////
		else if ( type.equals( "cancel" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIcancel.javaexec";

			// Cancellation sends the transaction number as tid= and cancelMsg as msg=, ending with
			// merchantreserved without a trailing delimiter.
			param.delete( 0, param.length() );
			param.append( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append( "pgid="		+ this.pgId       + this.DELIMITER );
			param.append( "spgip="  	+ this.subPgIp    + this.DELIMITER );
			param.append( "admin="  	+ this.keyPw      + this.DELIMITER );
			param.append( "debug="  	+ this.debug      + this.DELIMITER );
			param.append( "test="       + this.test       + this.DELIMITER );
			param.append( "mid="        + this.mid        + this.DELIMITER );
			param.append( "tid="        + this.tid        + this.DELIMITER );
			param.append( "msg="        + this.cancelMsg  + this.DELIMITER );
			param.append( "uip="        + this.uip        + this.DELIMITER );

			param.append( "merchantreserved="  + this.merchantReserved );

			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
				// Same launch-failure handling as the securepay branch.
				process = runtime.exec( cmd );

			} catch (Exception e) {

				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e.getMessage();
				isError = true;
			}
		}///

		//################################## confirm ############################ ///
		else if ( type.equals( "confirm" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIconfirm.javaexec";

			// confirm and capture send the same eight pairs plus merchantreserved, in the same
			// order; only the executable differs.
			param.delete( 0, param.length() );
			param.append( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append( "test="      + this.test      + this.DELIMITER );
			param.append( "pgid="      + this.pgId      + this.DELIMITER );
			param.append( "spgip="     + this.subPgIp   + this.DELIMITER );
			param.append( "admin="     + this.keyPw     + this.DELIMITER );
			param.append( "mid="       + this.mid       + this.DELIMITER );
			param.append( "tid="       + this.tid       + this.DELIMITER );
			param.append( "debug="     + this.debug     + this.DELIMITER );

			param.append( "merchantreserved="  + this.merchantReserved );

			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
		    	process = runtime.exec( cmd );

			} catch (Exception e) {

				// Uses the exception itself rather than getMessage, so the message includes the
				// exception class name.
				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e;
				isError = true;
			}
		}///

		//################################## capture #######################////
		else if ( type.equals( "capture" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIcapture.javaexec";

			// Identical pair list to confirm, run through INIcapture.javaexec.
			param.delete( 0, param.length() );
			param.append( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append( "test="      + this.test      + this.DELIMITER );
			param.append( "pgid="      + this.pgId      + this.DELIMITER );
			param.append( "spgip="     + this.subPgIp   + this.DELIMITER );
			param.append( "admin="     + this.keyPw     + this.DELIMITER );
			param.append( "mid="       + this.mid       + this.DELIMITER );
			param.append( "tid="       + this.tid       + this.DELIMITER );
			param.append( "debug="     + this.debug     + this.DELIMITER );

			param.append( "merchantreserved="  + this.merchantReserved );

			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
		    	process = runtime.exec( cmd );

			} catch (Exception e) {

				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e.getMessage();
				isError = true;
			}
		}///

		//########################### FORM 결제 ######################################////
		else if( type.equals( "formpay" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIformpay.javaexec";

			// The widest request: card, installment, CMS account, OCB, password, bank-deposit and
			// merchant fields are all sent, and an unset field still goes out as an empty "key="
			// pair.
			param.delete( 0, param.length() );
			param.append( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append( "pgid="      + this.pgId        + this.DELIMITER );
			param.append( "spgip="     + this.subPgIp     + this.DELIMITER );
			param.append( "admin="     + this.keyPw       + this.DELIMITER );
			param.append( "debug="     + this.debug       + this.DELIMITER );
			param.append( "test="      + this.test        + this.DELIMITER );
			param.append( "mid="       + this.mid         + this.DELIMITER );
			param.append( "uid="       + this.uid         + this.DELIMITER );
			param.append( "url="       + this.url         + this.DELIMITER );
			param.append( "uip="       + this.uip         + this.DELIMITER );

			param.append( "paymethod=" + this.payMethod   + this.DELIMITER );

			param.append( "goodname="  + this.goodName    + this.DELIMITER );
			param.append( "currency="  + this.currency    + this.DELIMITER );

			param.append( "price="     + this.price       + this.DELIMITER );

			param.append( "buyername=" + this.buyerName    + this.DELIMITER );

			param.append( "buyertel="  + this.buyerTel    + this.DELIMITER );
			param.append( "buyeremail=" + this.buyerEmail    + this.DELIMITER );

			param.append( "recvname="  + this.recvName    + this.DELIMITER );
			param.append( "recvtel="   + this.recvTel     + this.DELIMITER );
			param.append( "recvaddr="  + this.recvAddr    + this.DELIMITER );
			param.append( "recvpostnum=" + this.recvPostNum + this.DELIMITER );
			param.append( "recvmsg=" + this.recvMsg       + this.DELIMITER );

			param.append( "cardnumber=" + this.cardNumber     + this.DELIMITER );
			param.append( "cardquota="  + this.cardQuota      + this.DELIMITER );

			param.append( "cardexpy="       + this.cardExpy         + this.DELIMITER );
			param.append( "cardexpm="       + this.cardExpm         + this.DELIMITER );
			param.append( "quotainterest="  + this.quotaInterest    + this.DELIMITER );
			param.append( "authentification="  + this.authentification    + this.DELIMITER );
			param.append( "authfield1="  + this.authField1    + this.DELIMITER );
			param.append( "authfield2="  + this.authField2    + this.DELIMITER );

			param.append( "price1=" 	+ this.price1          + this.DELIMITER );
			param.append( "price2=" 	+ this.price2     + this.DELIMITER );

			param.append( "bankcode=" + this.bankCode  + this.DELIMITER );
			param.append( "bankaccount="  + this.bankAccount       + this.DELIMITER );
			param.append( "regnumber="  + this.regNumber       + this.DELIMITER );
			param.append( "price_org="  + this.price_org       + this.DELIMITER );
			param.append( "cmsday="  + this.cmsday       + this.DELIMITER );
			param.append( "cmsdatefrom="  + this.cmsdatefrom       + this.DELIMITER );
			param.append( "cmsdateto="  + this.cmsdateto       + this.DELIMITER );
			param.append( "cmstype="  + this.cmstype       + this.DELIMITER );

			param.append( "ocbnumber="   + this.ocbNumber     + this.DELIMITER );
			param.append( "ocbpasswd="  + this.ocbPasswd    + this.DELIMITER );

			param.append( "passwd="   + this.passwd     + this.DELIMITER );

			param.append( "perno="   + this.perno     + this.DELIMITER );

			// oid and the deposit fields vcdbank, dtinput and nminput are also replaced from the
			// reply after startAction.
			param.append( "oid=" 	+ this.oid	 + this.DELIMITER );
			param.append( "vcdbank="      + this.vcdbank        + this.DELIMITER );
			param.append( "dtinput="      + this.dtinput        + this.DELIMITER );
			param.append( "nminput="      + this.nminput        + this.DELIMITER );

			param.append( "companynumber=" 	+ this.companyNumber     + this.DELIMITER );
			param.append( "merchantreserved1=" + this.merchantReserved1 + this.DELIMITER );
			param.append( "merchantreserved2=" + this.merchantReserved2 + this.DELIMITER );
			param.append( "merchantreserved3=" + this.merchantReserved3 );

			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
				process = runtime.exec( cmd );

			} catch (Exception e) {

				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e.getMessage();
				isError = true;
			}
		}

		//##################################다중 결제 ###################################///
		else if( type.equals( "repay" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIrepay.javaexec";

			// Repay refers to an earlier transaction through oldTid (sent as oldtid=) and sends
			// both price and confirm_price.
			param.delete( 0, param.length() );
			param.append( "inipayhome="    + this.inipayHome    + this.DELIMITER );
			param.append( "pgid="          + this.pgId          + this.DELIMITER );
			param.append( "spgip="         + this.subPgIp       + this.DELIMITER );
			param.append( "admin="         + this.keyPw         + this.DELIMITER );
			param.append( "debug="         + this.debug         + this.DELIMITER );
			param.append( "test="          + this.test          + this.DELIMITER );
			param.append( "mid="           + this.mid           + this.DELIMITER );
			param.append( "oldtid="        + this.oldTid        + this.DELIMITER );
			param.append( "uip="           + this.uip           + this.DELIMITER );
			param.append( "currency="      + this.currency      + this.DELIMITER );
			param.append( "price="         + this.price         + this.DELIMITER );
			param.append( "confirm_price=" + this.confirm_price + this.DELIMITER );

			param.append( "buyeremail=" + this.buyerEmail    + this.DELIMITER );
			param.append( "cardquota="     + this.cardQuota     + this.DELIMITER );
			// quotainterest is the last pair here and still carries a trailing DELIMITER.
			param.append( "quotainterest=" + this.quotaInterest + this.DELIMITER );

			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
		    	process = runtime.exec( cmd );

			} catch (Exception e) {

				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e.getMessage();
				isError = true;
			}
		}///

		//################################## OCB 적립 조회 ##############################////
		else if( type.equals( "ocbquery" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIocbquery.javaexec";

			// Only three pairs: inipayhome, mid and the OCB card number, with no pgid or key pair.
			param.delete( 0, param.length() );
			param.append( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append( "mid="       + this.mid       + this.DELIMITER );
			param.append( "ocbnumber=" + this.ocbNumber );

			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
		    	process = runtime.exec( cmd );

			} catch (Exception e) {

				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e.getMessage();
				isError = true;
			}
		}///

		/**************************************************************************************************/
		/*************************************  인증 ************************************************/
		/**************************************************************************************************/

		////################################## 인증 ###################################///
		else if( type.equals( "auth" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIauth.javaexec";

			// Sends buyer name with the sessionkey and encrypted values; there is no price or
			// goods field in this request.
			param.delete( 0, param.length() );
			param.append( "inipayhome="    + this.inipayHome    + this.DELIMITER );
			param.append( "pgid="          + this.pgId          + this.DELIMITER );
			param.append( "spgip="         + this.subPgIp       + this.DELIMITER );
			param.append( "admin="         + this.keyPw         + this.DELIMITER );
			param.append( "debug="         + this.debug         + this.DELIMITER );
			param.append( "mid="           + this.mid           + this.DELIMITER );
			param.append( "uip="           + this.uip           + this.DELIMITER );
			param.append( "buyername="     + this.buyerName     + this.DELIMITER );

			param.append( "sessionkey="    + this.sessionKey      + this.DELIMITER );
			param.append( "encrypted="      + this.encrypted       + this.DELIMITER );

			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
		    	process = runtime.exec( cmd );

			} catch (Exception e) {

				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e.getMessage();
				isError = true;
			}
		}///

		// billauth 결제
		//###################### auth_bill ####################################
		else if ( type.equals ( "auth_bill" ))
		{
			cmd[0] = inipayHome + "/javaexec/INIauth_bill.javaexec";

			// Billing-key request: sends billtype and paymethod along with the sessionkey and
			// encrypted values; the reply's billkey, cardpass and cardkind are picked up in the
			// parsing step.
			param.delete( 0, param.length() );
			param.append ( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append ( "pgid=" + this.pgId + this.DELIMITER );
			param.append ( "spgip=" + this.subPgIp + this.DELIMITER );
			param.append ( "admin=" + this.keyPw + this.DELIMITER );
			param.append ( "debug=" + this.debug + this.DELIMITER );
			param.append ( "mid=" + this.mid + this.DELIMITER );
			param.append ( "url=" + this.url + this.DELIMITER );
			param.append ( "uip="           + this.uip           + this.DELIMITER );

			param.append ( "billtype=" + this.billtype + this.DELIMITER );
			param.append ( "paymethod=" + this.payMethod + this.DELIMITER );
			param.append ( "test=" + this.test + this.DELIMITER );
			param.append ( "goodname=" + this.goodName + this.DELIMITER );
			param.append ( "buyername=" + this.buyerName + this.DELIMITER );

			param.append ( "sessionkey=" + this.sessionKey + this.DELIMITER );
			param.append ( "encrypted=" + this.encrypted + this.DELIMITER );

			param.append ( "merchantreserved1=" + this.merchantReserved1 + this.DELIMITER );
			param.append ( "merchantreserved2=" + this.merchantReserved2 + this.DELIMITER );
			param.append ( "merchantreserved3=" + this.merchantReserved3 );

			cmd[1] = param.toString();

		/////////////////////////////////////////////////////////////////////////////////////
		try {
			process = runtime.exec( cmd );

		} catch (Exception e) {
			responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+e.getMessage();
			isError = true;
		}

		}///

		//########################### FORM 인증 ######################################////
		else if( type.equals( "formauth" ) )
		{
			/////////////////////////////////////// filset //////////////////////////////////////////
			cmd[0] = inipayHome + "/javaexec/INIformauth.javaexec";

			// Form authorization sends raw card number, expiry month and year, and authfield1/2,
			// but no price.
			param.delete( 0, param.length() );
			param.append( "inipayhome="  + this.inipayHome    + this.DELIMITER );
			param.append( "pgid="        + this.pgId          + this.DELIMITER );
			param.append( "spgip="       + this.subPgIp       + this.DELIMITER );
			param.append( "admin="       + this.keyPw         + this.DELIMITER );
			param.append( "debug="       + this.debug         + this.DELIMITER );
			param.append( "mid="         + this.mid           + this.DELIMITER );
			param.append( "url="         + this.url           + this.DELIMITER );
			param.append( "uip="         + this.uip           + this.DELIMITER );
			param.append( "paymethod="   + this.payMethod     + this.DELIMITER );
			param.append( "test="        + this.test          + this.DELIMITER );
			param.append( "goodname="    + this.goodName      + this.DELIMITER );
			param.append( "buyername="   + this.buyerName     + this.DELIMITER );
			param.append( "cardnumber="  + this.cardNumber    + this.DELIMITER );
			param.append( "cardexpm="    + this.cardExpm      + this.DELIMITER );
			param.append( "cardexpy="    + this.cardExpy      + this.DELIMITER );
			param.append( "authfield1="  + this.authField1    + this.DELIMITER );
			param.append( "authfield2="  + this.authField2    + this.DELIMITER );

			param.append( "merchantreserved1=" + this.merchantReserved1 + this.DELIMITER );
			param.append( "merchantreserved2=" + this.merchantReserved2 + this.DELIMITER );
			param.append( "merchantreserved3=" + this.merchantReserved3 );
			cmd[1] = param.toString();

			/////////////////////////////////////////////////////////////////////////////////////
			try {
				process = runtime.exec( cmd );

			} catch (Exception e) {
				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+ e.getMessage();
				isError = true;
			}
		}
		//###################### REQREALBILL ####################################
		else if ( type.equals ( "reqrealbill" ))
		{
			cmd[0] = inipayHome + "/javaexec/INIreqrealbill.javaexec";

			// Charges an existing billing key: billkey=, cardpass=, regnumber= and the installment
			// fields go with price and currency.
			param.delete( 0, param.length() );
			param.append ( "inipayhome=" + this.inipayHome + this.DELIMITER );
			param.append ( "pgid=" + this.pgId + this.DELIMITER );
			param.append ( "spgip=" + this.subPgIp + this.DELIMITER );
			param.append ( "admin=" + this.keyPw + this.DELIMITER );
			param.append ( "debug=" + this.debug + this.DELIMITER );
			param.append ( "mid=" + this.mid + this.DELIMITER );
			param.append ( "uip="           + this.uip           + this.DELIMITER );

			param.append ( "billtype=" + this.billtype + this.DELIMITER );
			param.append ( "paymethod=" + this.payMethod + this.DELIMITER );
			param.append ( "url=" + this.url + this.DELIMITER );
			param.append ( "test=" + this.test + this.DELIMITER );
			param.append ( "goodname=" + this.goodName + this.DELIMITER );
			param.append ( "currency=" + this.currency + this.DELIMITER );
			param.append ( "price=" + this.price + this.DELIMITER );
			param.append ( "billkey=" + this.billKey + this.DELIMITER );
			param.append ( "cardpass=" + this.cardPass + this.DELIMITER );
			param.append ( "regnumber=" + this.regNumber + this.DELIMITER );
			param.append ( "cardquota=" + this.cardQuota  + this.DELIMITER );
			param.append ( "quotainterest=" + this.quotaInterest    + this.DELIMITER );
			param.append ( "buyername=" + this.buyerName     + this.DELIMITER );
			param.append ( "buyertel=" + this.buyerTel    + this.DELIMITER );
			param.append ( "buyeremail=" + this.buyerEmail    + this.DELIMITER );
			param.append( "authentification="  + this.authentification    + this.DELIMITER );

			param.append ( "merchantreserved1=" + this.merchantReserved1 + this.DELIMITER );
			param.append ( "merchantreserved2=" + this.merchantReserved2 + this.DELIMITER );
			param.append ( "merchantreserved3=" + this.merchantReserved3 );
			cmd[1] = param.toString();

		/////////////////////////////////////////////////////////////////////////////////////

		try {
			process = runtime.exec( cmd );

		} catch (Exception e) {
			responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+ e.getMessage();
			isError = true;
		}

		}///
        /////// 현금영수증 //////////////////////////////////////////////
		else if ( type.equals ( "receipt" ) )
		{
			cmd[0] = inipayHome + "/javaexec/INIreceipt.javaexec";

			// Receipt requests send price1 rather than price, plus the supply amount, tax, service
			// charge, registration number and useopt fields.
			param.delete( 0, param.length() );
			param.append ( "inipayhome=" + this.inipayHome  + this.DELIMITER );
			param.append ( "pgid="    + this.pgId       + this.DELIMITER );
			param.append ( "spgip="    + this.subPgIp       + this.DELIMITER );
			param.append ( "admin="    + this.keyPw       + this.DELIMITER );
			param.append ( "debug="    + this.debug       + this.DELIMITER );
			param.append ( "test="     + this.test        + this.DELIMITER );
			param.append ( "mid="      + this.mid         + this.DELIMITER );
			param.append ( "uip="      + this.uip         + this.DELIMITER );
            param.append ( "paymethod=" + this.payMethod  + this.DELIMITER );

			param.append ( "goodname=" + this.goodName    + this.DELIMITER );
			param.append ( "currency=" + this.currency    + this.DELIMITER );
			param.append ( "price1=" + this.price1    + this.DELIMITER );

			param.append ( "buyername="    + this.buyerName   + this.DELIMITER );
			param.append ( "buyertel="     + this.buyerTel    + this.DELIMITER );
			param.append ( "buyeremail="   + this.buyerEmail  + this.DELIMITER );
			param.append ( "ocbnumber="    + this.ocbNumber   + this.DELIMITER );
			param.append ( "companynumber="+ this.companyNumber + this.DELIMITER );

			param.append ( "cr_price="  + this.cr_price   + this.DELIMITER );
			param.append ( "sup_price="  + this.sup_price   + this.DELIMITER );
			param.append ( "tax="  + this.tax   + this.DELIMITER );
			param.append ( "srvc_price="  + this.srvc_price   + this.DELIMITER );
			param.append ( "reg_num="  + this.reg_num   + this.DELIMITER );
			// useopt is the final pair, so no delimiter follows it.
			param.append ( "useopt="  + this.useopt   );

			cmd[1] = param.toString();

			try {
				process = runtime.exec( cmd );

			} catch (Exception e) {

				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+ e.getMessage();
				isError = true;
			}

		} /////
		/*###########################################################################*/
		/*###################              ESCROW                       ##############*/
		/*###########################################################################*/

		else if ( EscrowType.equals ( "dr" ) ||
				EscrowType.equals ( "du" ) ||
				EscrowType.equals ( "dd" ) ||
				EscrowType.equals ( "rr" ) ||
				EscrowType.equals ( "ru" )){
			// Only reached when type matches none of the names above, so a type such as "cancel"
			// ignores EscrowType. These pairs are joined with '^' rather than DELIMITER, and msg
			// comes last.
			cmd[0] = inipayHome + "/javaexec/INIescrow.javaexec";

			param.delete( 0, param.length() );
			param.append ( "inipayhome=" + this.inipayHome  + "^" );
			param.append ( "test="     		+ this.test        + "^" );
			param.append ( "mid="      		+ this.mid         + "^" );
			param.append ( "EscrowType="    		+ this.EscrowType         + "^" );
			param.append ( "msg="            	+ this.sendMsg   );

			cmd[1] = param.toString();

			try {
				process = runtime.exec( cmd );

			} catch (Exception e) {
				responseMsg = "resultCode=01&resultMsg=[9199] INVOKE ERR : "+ e.getMessage();
				isError = true;
			}

		}/////
		else
		{
			// An unknown type starts no process, so process stays null, the read step does
			// nothing, and this message is what gets parsed: for type "x", resultCode becomes
			// "01".
			responseMsg = "resultCode=01&resultMsg=처리할 수 없는 거래유형입니다 : " + type;
		}

		/* -------------------------------------------------------------------------- */
		/* ::                                                                        */
		/* :: 4. 전문 결과 처리                                                       */
		/* ::                                                                        */
		/* -------------------------------------------------------------------------- */
		if ( isError == false )
		{
			// Skipped after a launch failure so the INVOKE ERR text is not replaced.
			try{
				if( process != null )
					in = new BufferedReader( new InputStreamReader( process.getInputStream() ) );

				if( in  != null )
				{
					// Only the first output line is kept, unlike checkData, which joins all lines.
					// If the executable prints nothing, readLine returns null; makeResultMessage
					// then adds nothing and every _parseValue below returns "".
					responseMsg = in.readLine();
					in.close();
				}

			} catch (Exception e) {
				// A read failure is turned into a reply-shaped error so the parsing below still
				// yields resultCode 01.
				responseMsg = "resultCode=01&resultMsg=[9198] IO Error : "+e.toString();
			}
		}

		// Must come before the field parsing only in the sense that both read responseMsg; it
		// stores every pair, while the lines below pick named keys.
		makeResultMessage( responseMsg );

		// Each call rescans the whole reply and matches names case-insensitively, first match
		// winning. Every field below is overwritten unconditionally, "" when its key is absent,
		// including input fields such as tid, payMethod, cardNumber, price1, oid and moid; a
		// reused instance must set those again.
		resultCode         = _parseValue( responseMsg, "resultCode"       , "&", "=" );
		resultMsg          = _parseValue( responseMsg, "resultMsg"        , "&", "=" );
		pgCancelDate       = _parseValue( responseMsg, "PGcanceldate"     , "&", "=" );
		pgCancelTime       = _parseValue( responseMsg, "PGcanceltime"     , "&", "=" );
		payMethod          = _parseValue( responseMsg, "payMethod"        , "&", "=" );
		authCode           = _parseValue( responseMsg, "CardAuthCode"     , "&", "=" );
		cardCode           = _parseValue( responseMsg, "CardResultCode"   , "&", "=" );
		// The issuer code comes from the reply key Detailcode.
		cardIssuerCode     = _parseValue( responseMsg, "Detailcode"        , "&", "=" );
		tid                = _parseValue( responseMsg, "tid"              , "&", "=" );
		price1             = _parseValue( responseMsg, "price1"           , "&", "=" );
		price2             = _parseValue( responseMsg, "price2"           , "&", "=" );

		cardQuota          = _parseValue( responseMsg, "CardResultQuota"  , "&", "=" );
		quotaInterest      = _parseValue( responseMsg, "quotaInterest"    , "&", "=" );
		authCertain        = _parseValue( responseMsg, "authCertain"      , "&", "=" );
		pgAuthDate         = _parseValue( responseMsg, "pgAuthDate"       , "&", "=" );
		pgAuthTime         = _parseValue( responseMsg, "pgAuthTime"       , "&", "=" );
		ocbSaveAuthCode    = _parseValue( responseMsg, "ocbSaveAuthCode"  , "&", "=" );
		ocbUseAuthCode     = _parseValue( responseMsg, "ocbUseAuthCode"   , "&", "=" );
		ocbAuthDate        = _parseValue( responseMsg, "ocbAuthDate"      , "&", "=" );
		ocbResultPoint     = _parseValue( responseMsg, "ocbResultPoint"   , "&", "=" );
		cardNumber         = _parseValue( responseMsg, "CardResultNumber"     , "&", "=" );
		cardExpire         = _parseValue( responseMsg, "cardExpire"       , "&", "=" );
		eventFlag          = _parseValue( responseMsg, "eventFlag"        , "&", "=" );

		//무통장입금
		perno    = _parseValue( responseMsg, "perno"    , "&", "=" );
		oid        = _parseValue( responseMsg, "void"        , "&", "=" );
		vacct    = _parseValue( responseMsg, "vacct"    , "&", "=" );
		vcdbank    = _parseValue( responseMsg, "vcdbank"    , "&", "=" );
		dtinput    = _parseValue( responseMsg, "dtinput"    , "&", "=" );
		nminput    = _parseValue( responseMsg, "nminput"    , "&", "=" );
		nmvacct    = _parseValue( responseMsg, "nmvacct"    , "&", "=" );

		nohpp		= _parseValue( responseMsg, "nohpp"    , "&", "=" );
		noars		= _parseValue( responseMsg, "noars"	   , "&", "=" );

		// billauth
		billKey	= _parseValue (responseMsg, "billkey"		, "&", "=");
		cardPass	= _parseValue (responseMsg, "cardpass"    ,"&", "=");
		cardKind = _parseValue (responseMsg, "cardkind"	, "&", "=");

		// get
		moid            = _parseValue( responseMsg, "moid"              , "&", "=" );
		codegw          = _parseValue( responseMsg, "codegw"            , "&", "=" );
		ocbcardnumber   = _parseValue( responseMsg, "ocbcardnumber"     , "&", "=" );
		cultureid       = _parseValue( responseMsg, "cultureid"         , "&", "=" );
		directbankacc   = _parseValue( responseMsg, "directbankacc"     , "&", "=" );
		directbankcode  = _parseValue( responseMsg, "directbankcode"    , "&", "=" );

		// INIcms
		CMSBankCode = _parseValue( responseMsg, "CMSBankCode"    , "&", "=" );
		// The reply key Price fills resultprice, leaving the request's price field untouched.
		resultprice        = _parseValue( responseMsg, "Price", "&", "=" );

		// DGCL
		tid_org		    = _parseValue( responseMsg, "tid_org"              , "&", "=" );
		remains		    = _parseValue( responseMsg, "remains"              , "&", "=" );
		flg_partcancel  = _parseValue( responseMsg, "flg_partcancel"       , "&", "=" );
		cnt_partcancel  = _parseValue( responseMsg, "cnt_partcancel"       , "&", "=" );
		rcr_price        = _parseValue( responseMsg, "rcr_price"      , "&", "=" );
		rsup_price       = _parseValue( responseMsg, "rsup_price"     , "&", "=" );
		rtax             = _parseValue( responseMsg, "rtax"           , "&", "=" );
		rsrvc_price      = _parseValue( responseMsg, "rsrvc_price"    , "&", "=" );
		ruseopt          = _parseValue( responseMsg, "ruseopt"        , "&", "=" );
		rcash_noappl     = _parseValue( responseMsg, "rcash_noappl"   , "&", "=" );
		rcash_rslt       = _parseValue( responseMsg, "rcash_rslt"     , "&", "=" );
		// The reply key is written with a capital R, but the case-insensitive match makes the case
		// irrelevant.
		rcash_cancel_noappl = _parseValue( responseMsg, "Rcash_cancel_noappl"  , "&", "=" );

		// 다중결제
		remain_price        = _parseValue( responseMsg, "remain_price"                 , "&", "=" );
		ReqCurrency         = _parseValue( responseMsg, "ReqCurrency"        , "&", "=" );
		RateExchange        = _parseValue( responseMsg, "RateExchange"       , "&", "=" );
		dgcl_cardcount      = _parseValue( responseMsg, "dgcl_cardcount"     , "&", "=" );

	}

	/**
	 * Returns the value of attrName from text such as "resultCode=00&resultMsg=OK". del1 separates
	 * the pairs and del2 separates name from value. For attrName "resultmsg" the match is
	 * case-insensitive and returns "OK". The name ends at the first del2, so "a=b=c" yields value
	 * "b=c". Name and value are trimmed; tokens without del2 are skipped, and a missing name gives
	 * "".
	 */
	private String _parseValue( String message, String attrName, String del1, String del2 )
	{
		// A null or empty message gives "" at once, which is why every result field becomes ""
		// when no reply was read.
		if( message == null || message.equals( "" ) )
			return "";

		String replaced = "", token = "", name = "", value = "";

		String tmpDel = "";

		// StringTokenizer treats each character of its delimiter string as a separator, so the
		// two-character marker works like one separator. Runs of separators produce no empty
		// tokens: "a=1&&b=2" yields two tokens. Any marker character already present in the
		// message also splits it.
		tmpDel = "\u0014\u0014";
		replaced    = this.replace( message, del1, tmpDel );

		StringTokenizer st = new StringTokenizer( replaced, tmpDel );
		while( st.hasMoreTokens() )
		{
			token = st.nextToken();
			// A token with no del2, such as a stray word, cannot hold a pair and is ignored.
			if( token.indexOf( del2 ) < 0 )
				continue;

			name = token.substring( 0, token.indexOf( del2 ) ).trim();
			value = token.substring( token.indexOf( del2 ) + 1 ).trim();

			// The first matching name wins; later duplicates of the same key are never seen.
			if( attrName.equalsIgnoreCase( name ) )
				return value;
		}

		return "";
	}

	/**
	 * Replaces every non-overlapping occurrence of target, left to right, with result. Example:
	 * replace("a&b&", "&", "##") finds '&' at 1 (sb "a##", begin 2), then at 3 (sb "a##b##", begin
	 * 4). Since 4 equals the length, it stops, and appending the empty tail gives "a##b##".
	 */
	private String replace( String message,  String target, String result )
	{
		// A null message gives "" rather than null.
		if (message == null)
			return "";

		// An empty target would match at every index, so the message is returned as is instead of
		// looping.
		if (target == null || target.equals(""))
			return message;

		// A null replacement deletes the matches.
		if (result == null)
			result = "";

		StringBuffer sb   = new StringBuffer();
		int beginIdx = 0;
		int newIdx   = 0;

		while( true )
		{
			newIdx = message.indexOf(target, beginIdx);
			if ( newIdx == -1 )
				break;

			sb.append(message.substring(beginIdx, newIdx));
			sb.append(result);

			// Moves past the match so the inserted text is never rescanned; once the end is
			// reached, the loop stops and the tail appended below is empty.
			beginIdx = newIdx + target.length();
			if (beginIdx >= message.length())
				break;
		}

		sb.append(message.substring(beginIdx, message.length()));

		return sb.toString();
	}

	/**
	 * Splits a reply on '&' and stores each name=value pair in resultValues with the key's case
	 * kept, unlike the case-insensitive _parseValue. A token that is only "=", ends with "="
	 * (empty value) or has no "=" is skipped, so an empty value never replaces an earlier entry.
	 * Example: "resultCode=00&tid=&x" stores only resultCode → "00", while "k=a=b" stores k →
	 * "a=b".
	 */
	public void makeResultMessage(String resultmsg)
	{
		// An executable that printed nothing leaves no reply to add.
		if (resultmsg == null)
			return;

		// StringTokenizer drops empty tokens, so "&&" between pairs adds nothing.
		StringTokenizer st = new StringTokenizer(resultmsg, "&");
		String tmpStr = "";
		int indx = 0;

		while(st.hasMoreElements()){
			tmpStr = (String)st.nextElement();

			if(!"=".equals(tmpStr)){

				if(!tmpStr.endsWith("=")){
					indx = tmpStr.indexOf("=");

					if(indx != -1)
						resultValues.put(tmpStr.substring(0, indx), tmpStr.substring(indx + 1, tmpStr.length()));
				}
			}
		}

		return ;

	}

	/**
	 * Hands back the instance's own table, so changes the caller makes are visible to
	 * getResultString and getResultInt.
	 */
	public Hashtable getResultMessage()
	{
		return resultValues;
	}

	/**
	 * Exact, case-sensitive key lookup in resultValues; a missing key gives "". A non-String value
	 * placed in the table through getResultMessage would fail the cast.
	 */
	public String getResultString(String key)
	{
		String rStr ="";

		if(resultValues.get(key) != null)
			rStr = (String)resultValues.get(key);

		return rStr;
	}

	/**
	 * Parses the stored text as a decimal int. A missing key (Integer of null), non-numeric text
	 * such as "12a", or text with spaces such as " 5" raises NumberFormatException, and the method
	 * returns 0; "-5" returns -5.
	 */
	public int getResultInt(String key)
	{
		Integer rint = null;

		try{
			String tmpInt = (String)resultValues.get(key);
			rint = new Integer(tmpInt);
		}catch(Exception e){
			rint = new Integer("0");
		}

		return rint;
	}
	//한글처리
	private static String toKsc1( String value )
	{
		// Encodes with the platform default charset and decodes the bytes as KSC5601, so the
		// result depends on the JVM's default charset. Null or empty input gives "", and an
		// unsupported charset is swallowed and also gives "".
		String returnValue = "";

		if( value == null || value.equals("") )
			return returnValue;

		try
		{
			returnValue = new String( value.getBytes(), "KSC5601" );
		}        catch( UnsupportedEncodingException unSup )	{ }

		return returnValue;
	}

	private static String toKsc2( String value )
	{
		// getBytes("8859_1") turns each character up to U+00FF into one byte, and each higher
		// character into '?'. The bytes are then decoded as KSC5601, which rebuilds Korean text
		// that had been read as Latin-1, two bytes per syllable.
		String returnValue = "";

		if( value == null || value.equals("") )
			return returnValue;

		try
		{
			returnValue = new String( value.getBytes( "8859_1" ), "KSC5601" );
		}        catch( UnsupportedEncodingException unSup )	{ }

		return returnValue;
	}

	private static String toAsc( String value )
	{
		// The reverse of toKsc2: each character becomes its KSC5601 bytes, and each byte becomes
		// one Latin-1 character, so one Korean syllable turns into two characters.
		String returnValue = "";

		if( value == null || value.equals("") )
			return returnValue;

		try
		{
			returnValue = new String( value.getBytes( "KSC5601" ), "8859_1" );
		}        catch( UnsupportedEncodingException unSup )	{ }

		return returnValue;
	}

    // 64자마다 줄바꿈(\r\n)을 넣는다
    private static String addCR (String value){
    	// Cuts the value into 64-character lines, each ending in CR LF. substring throws once the
    	// last chunk is shorter than 64, and the catch then appends the remainder. For length 150:
    	// chunks [0,64) and [64,128), then substring(128,192) throws, and 22 characters follow as
    	// the third line. At exactly 128 the loop ends without an exception. "" gives "". value
    	// must not be null.
    	int idx = 0;
    	int len = 64;
    	StringBuffer buff = new StringBuffer();
    	String tmpValue = "";
    	try {
    		// idx counts lines, so idx*len is the start offset of each chunk.
    		for(idx=0; (idx*len) < value.length(); idx++){
        	  tmpValue = value.substring((idx*len), (idx+1)*len);
        	  if(tmpValue != null && !"".equals(tmpValue)){
        		  buff.append(tmpValue);
        		  buff.append("\r\n");
        	  }
          }
    	} catch (StringIndexOutOfBoundsException e){
    		// idx still holds the chunk that failed, so this takes everything from its start to
    		// the end.
    		tmpValue = value.substring((idx*len));
    		if(tmpValue != null && !"".equals(tmpValue)){
             buff.append(tmpValue);
             buff.append("\r\n");
    		}
    	}
    	return buff.toString();
    }

    /**
     * Sent as rn= by the securepay branch; its value comes from element [1] returned by checkData.
     */
    private String rn = "";
    public void setRn(String value) { this.rn = value; }

    /**
     * Sent as encfield= by the securepay branch; checkData's element [0] supplies it, already
     * split into 64-character lines.
     */
    private String encfield = "";
    public void setEncfield(String value) { this.encfield = value; }

}
