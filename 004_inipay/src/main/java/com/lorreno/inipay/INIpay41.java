/*
 * Runs one payment transaction by launching an external helper program and parsing the single-line
 * reply it prints. Callers fill request fields through the setters, call startAction, then read
 * results through the getters. startAction first optionally re-encodes the free-text fields and
 * strips the 0x0B separator from the request values. It then chooses a helper executable under
 * inipayHome by type, or by EscrowType when type matches none, and passes every parameter as one
 * joined argument. Finally it reads the first line of the helper's standard output and splits it
 * into key=value result fields, overwriting several request fields with response values.
 */
package com.lorreno.inipay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * Request fields, result fields and startAction share one set of unsynchronized instance fields.
 * An instance therefore holds the state of one transaction at a time, and startAction reads and
 * writes those fields without locking.
 */
public class INIpay41 {

	/**
	 * Any value other than 1, 2 or 3 leaves text unchanged. The conversion covers only the twelve
	 * free-text fields listed at the top of startAction, and it runs before the separator is
	 * stripped.
	 */
	private int    encoding         = 0;     // 0 : 변환 없음, 1 : 기본->ksc, 2 : iso->ksc, 3 : ksc->iso

	private String test             = "";    // 테스트 모드 (test, production)

	private String debug 	        = "";    // 로그모드   (true, false)

	/**
	 * Compared with String.equals, so the match is case-sensitive. A null type makes startAction
	 * throw NullPointerException. A non-null unknown value falls through to the EscrowType check
	 * and, failing that, produces a resultCode=01 reply.
	 */
	private String type 	        = "";    // 거래유형   (securepay, cancel, confirm, capture, formpay, repay, ocbquery, auth, auth_bill, receipt, reqrealbill)

	/**
	 * Sent as pgid= to every helper except the ocbquery and escrow ones.
	 */
	private String pgId             = "";

	/**
	 * Goes out under the admin= key, in the same branches that send pgid=.
	 */
	private String keyPw            = "";    // key password

	/**
	 * Sent as spgip= next to pgid= in the same branches.
	 */
	private String subPgIp          = "";

	private String mid 	            = "";    // 상점아이디(PG)

	private String language         = "";    // 언어

	private String oldTid           = "";    // 원 거래계약번호

	private String tid 	            = "";    // 거래계약번호

	private String goodName         = "";    // 상품명

	private String currency         = "";    // 화폐단위

	private String price 			= "";    // 상품가격

	/**
	 * Filled from the reply's price key and kept apart from the request price, so getResultPrice
	 * reports what the helper returned while price keeps what was sent.
	 */
	private String result_price		= "";	 // 결과 상품가격

	private String buyerName        = "";    // 구매자명

	private String buyerTel         = "";    // 구매자 전화번호

	private String buyerEmail       = "";    // 구매자 이메일

	private String recvName         = "";    // 수령인 명

	private String recvTel          = "";    // 수령인 전화번호

	private String recvAddr         = "";    // 수령인 주소

	private String recvPostNum      = "";    // 수령인 우편번호

	private String recvMsg          = "";    // 전달 메세지

	private String companyNumber    = "";    // 회사 사업자 번호

	private String cardCode         = "";    // 발급사 코드

	private String cardIssuerCode   = "";    // 매입사 코드

	private String payMethod        = "";    // 결제수단

	private String merchantReserved1= "";

	private String merchantReserved2= "";

	private String merchantReserved3= "";

	private String uip              = "";    // user ip

	private String url              = "";    // 상점 주소

	private String billingPeriod    = "";    // 정액제

	private String payOption        = "";    // 결제 옵션
	/**
	 * Sent as encrypted= together with sessionkey= in the securepay, auth and auth_bill requests
	 * only.
	 */
	private String encrypted        = "";
	private String sessionKey       = "";
	private String uid	        = "";    // Invoice 번호
	private String quotaInterest    = "";    // 할부개월 무이자 여부 1 - 무이자, "" - 일반
	private String cardNumber       = "";    // 카드번호
	private String price1           = "";    // 상품가격1
	private String price2           = "";    // 상품가격2
	private String cardQuota        = "";    // 할부개월
	private String bankCode         = "";    // 은행코드
	private String bankAccount      = "";    // 은행계좌번호
	private String regNumber        = "";    // 주민등록번호
	private String ocbNumber        = "";    // OK CASH BAG 번호
	private String ocbPasswd        = "";    // OK CASH BAG 비밀번호

	private String authentification = "";    // 본인 인증 값 - 01 : 주민번호 값 입력 "" : 본인 인증 필요없음
	private String authField1       = "";    // 본인 인증 DATA(주민번호 앞6자리)
	private String authField2       = "";    // 본인 인증 DATA(주민번호 뒤7자리중 첫번째 자리수)
	private String authField3       = "";
	private String passwd           = "";    // 카드비밀번호
	private String cardExpy         = "";    // 카드 유효년도
	private String cardExpm         = "";    // 카드 유효월

	/**
	 * Never sent to a helper; it is only filled from the reply key cardExpire.
	 */
	private String cardExpire    	= "";    // 카드 유효기간

	private String ocbCardType 	= "";

	/**
	 * Single reserved value used by the cancel, confirm and capture requests, which send none of
	 * the numbered merchantreserved1-3 keys.
	 */
	private String merchantReserved = "";

	/**
	 * Sent by the cancel request under the key msg=.
	 */
	private String cancelMsg 	= "";    // 취소 메시지

	private String resultCode   	= "";    // result code
	private String resultMsg    	= "";    // result msg
	private String authCode     	= "";    // 승인번호
	private String ocbResultPoint   = "";    // 적립 포인트
	private String authCertain  	= "";    // 인증 유무
	private String ocbSaveAuthCode  = "";    // OK CASH BAG 적립 승인번호
	private String ocbUseAuthCode   = "";    // OK CASH BAG 사용 승인번호
	private String ocbAuthDate      = "";    // 인증 날짜
	private String pgAuthDate   	= "";    // PG 승인 날짜
	private String pgAuthTime   	= "";    // PG 승인 시간
	private String pgCancelDate     = "";    // PG 취소 날짜
	private String pgCancelTime     = "";    // PG 취소 시간
	private String requestMsg	  	= "";    // 가맹점 데이터 TX
	/**
	 * Holds either the helper's first output line or an error string built locally in the same
	 * resultCode=..&resultMsg=.. layout. Every result field is parsed from it. It is null when the
	 * helper printed no line, and then all parsed results become empty.
	 */
	private String responseMsg	   	= "";    // 가맹점 데이터 RX
	/**
	 * Forms each helper path as inipayHome + "/javaexec/<name>.javaexec" and is also sent as
	 * inipayhome=. Unlike most request values it is not passed through argValue.
	 */
	private String inipayHome   	= "";    // 홈디렉토리
 	private String eventFlag  		= "";
	private String perno		    = "";
	private String oid 	            = "";
	/**
	 * Never sent; it is only filled from the reply key vacct.
	 */
	private String vacct            = "";
	private String vcdbank		    = "";
	private String dtinput		    = "";
	private String nminput 	        = "";
	private String nmvacct			= "";
	private String nohpp	        = "";
	private String noars            = "";

	/**
	 * Sent only by the securepay request.
	 */
	private String ParentEmail		= "";

	private String moid             = "";

	private String codegw          = "";
	private String ocbcardnumber   = "";
	private String cultureid       = "";

	private String directbankacc   = "";
	private String directbankcode  = "";

		/**
		 * Consulted only after type has matched none of the eleven transaction names. The values
		 * dr, du, rr and ru route to the escrow helper. It must not be null when that check is
		 * reached, because it is compared with equals.
		 */
		private String EscrowType      = "";
		/**
		 * Sent unchanged as the final msg= value of the escrow request. argValue does not filter
		 * it.
		 */
		private String sendMsg        = "";

private String transtype      = "";
private String hanatid      = "";
private String invno      = "";
private String adminID      = "";
private String adminName      = "";
private String regdate      = "";
private String regtime      = "";
private String cnt      = "";
private String compName      = "";
private String compID      = "";

	private String transport        = "";
	private String transfee         = "";
	private String paymeth          = "";
	private String notice           = "";

	private String transdate1       = "";
	private String transdate2       = "";
	private String returntype       = "";
	private String returncode       = "";
	private String reMsg            = "";
	/**
	 * Sent as billkey= by reqrealbill, and afterwards overwritten with the reply's billkey value.
	 */
	private String billKey          = "";
	/**
	 * Sent as cardpass= by reqrealbill, and afterwards overwritten with the reply's cardpass
	 * value.
	 */
	private String cardPass         = "";
	/**
	 * Response-only; filled from the reply key cardkind.
	 */
	private String cardKind         = "";

	/**
	 * These cash-receipt request values are sent only by the receipt branch, as cr_price,
	 * sup_price, tax, srvc_price, reg_num and useopt.
	 */
	private String CashReceiptPrice = "";

	private String CashReceiptSupplyPrice   = "";

	private String CashReceiptAddedTax      = "";

	private String CashReceiptServicePrice  = "";

	private String CashReceiptRegNum        = "";

	private String CashReceiptUseOpton      = "";

	/**
	 * The cash-receipt results from here down are filled from reply keys of the same names and
	 * exposed through the getResult... getters.
	 */
	private String ResultPrice      = "";

	private String ResultSupplyPrice        = "";

	private String ResultAddedTax   = "";

	private String ResultServicePrice       = "";

	private String ResultUseOpt     = "";

	private String ResultCashNoAppl = "";

	private String Rcash_rslt       = "";

	private String Rcash_cancel_noappl      = "";
	/**
	 * Filled from the reply key remain_price. Like every parsed field, it is empty when the reply
	 * lacks that key.
	 */
	private String remain_price = "";
	/**
	 * Separator placed between the key=value pairs inside the single argument given to most
	 * helpers. argValue removes it from values so a value cannot split into extra pairs. The
	 * escrow branch uses ^ instead.
	 */
	private final char DELIMITEL = 0x0B;

	public void setType ( String type )             { this.type = type;             }

	public void setTest ( String test )             { this.test = test;             }

	public void setDebug ( String debug )           { this.debug = debug;           }

	public void setPgId ( String pgId )             { this.pgId = pgId;             }

	public void setKeyPw ( String keyPw )           { this.keyPw = keyPw;           }

	public void setSubPgIp ( String subPgIp )       { this.subPgIp = subPgIp;       }

	public void setMid ( String mid )               { this.mid = mid;               }

	public void setLanguage ( String language )     { this.language = language;     }

	public void setOldTid ( String oldTid )         { this.oldTid = oldTid;         }

	public void setTid ( String tid )               { this.tid = tid;               }

	public void setGoodName ( String arg )          { this.goodName = arg;          }

	public void setCurrency ( String currency )     { this.currency = currency;     }

	public void setPrice ( String price )           { this.price = price;           }

	public void setBuyerName ( String buyerName )   { this.buyerName = buyerName;   }

	public void setBuyerTel ( String buyerTel )     { this.buyerTel = buyerTel;     }

	public void setBuyerEmail ( String buyerEmail ) { this.buyerEmail = buyerEmail; }

	public void setRecvName ( String recvName )             { this.recvName = recvName;             }

	public void setRecvTel ( String recvTel )               { this.recvTel = recvTel;               }

	public void setRecvAddr ( String recvAddr )             { this.recvAddr = recvAddr;             }

	public void setRecvPostNum ( String recvPostNum )       { this.recvPostNum = recvPostNum;       }

	public void setRecvMsg ( String recvMsg )               { this.recvMsg = recvMsg;               }

	public void setCompanyNumber ( String companyNumber )   { this.companyNumber = companyNumber;   }

	public void setCardCode ( String cardCode )             { this.cardCode = cardCode;             }

	public void setCardIssuerCode ( String cardIssuerCode ) { this.cardIssuerCode = cardIssuerCode; }

	public void setPayMethod ( String arg )         { this.payMethod = arg;         }

	public void setMerchantReserved1 ( String merchantReserved1 ) { this.merchantReserved1 = merchantReserved1;   }

	public void setMerchantReserved2 ( String merchantReserved2 ) { this.merchantReserved2 = merchantReserved2;   }

	public void setMerchantReserved3 ( String merchantReserved3 ) { this.merchantReserved3 = merchantReserved3;   }

	public void setMerchantReserved ( String merchantReserved )   { this.merchantReserved = merchantReserved;   }

	public void setUip ( String arg )               { this.uip = arg;               }

	public void setUrl ( String arg )               { this.url = arg;               }

	public void setBillingPeriod ( String billingPeriod ) { this.billingPeriod = billingPeriod; }

	public void setPayOption ( String payOption )   { this.payOption = payOption;   }

	public void setEncrypted ( String encrypted )   { this.encrypted = encrypted;   }

	public void setSessionKey ( String sessionKey ) { this.sessionKey = sessionKey; }

	public void setUid ( String uid )               { this.uid = uid;               }

	public void setQuotaInterest ( String quotaInterest ) { this.quotaInterest = quotaInterest; }

	public void setCardNumber ( String cardNumber ) { this.cardNumber = cardNumber; }

	public void setPrice1 ( String price1 )         { this.price1 = price1;         }

	public void setPrice2 ( String price2 )         { this.price2 = price2;         }

	public void setCardQuota ( String cardQuota )   { this.cardQuota = cardQuota;   }

	public void setBankCode ( String bankCode )             { this.bankCode = bankCode;             }

	public void setBankAccount ( String bankAccount )       { this.bankAccount = bankAccount;       }

	public void setRegNumber ( String regNumber )           { this.regNumber = regNumber;           }

	public void setOcbNumber ( String ocbNumber )           { this.ocbNumber = ocbNumber;           }

	public void setOcbPasswd ( String ocbPasswd )           { this.ocbPasswd = ocbPasswd;           }

	public void setAuthentification ( String authentification )     { this.authentification = authentification;     }

	public void setAuthField1 ( String authField1 )         { this.authField1 = authField1;         }

	public void setAuthField2 ( String authField2 )         { this.authField2 = authField2;         }

	public void setAuthField3 ( String authField3 )         { this.authField3 = authField3;         }

	public void setPasswd ( String passwd )                 { this.passwd = passwd;                 }

	public void setCardExpy ( String cardExpy )             { this.cardExpy = cardExpy;             }

	public void setCardExpm ( String cardExpm )             { this.cardExpm = cardExpm;             }

	public void setCardExpire ( String cardExpire )         { this.cardExpire = cardExpire;         }

	public void setOcbCardType ( String ocbCardType )               { this.ocbCardType = ocbCardType;               }

	public void setCancelMsg ( String cancelMsg )           { this.cancelMsg = cancelMsg;           }

	/**
	 * Must be set before startAction. An empty value makes every helper path start at /javaexec.
	 */
	public void setInipayHome ( String inipayHome )         { this.inipayHome = inipayHome;         }

	public void setPerno ( String perno )                   { this.perno = perno;                   }

	public void setOid ( String oid )                       { this.oid = oid;                       }

	public void setVacct ( String vacct )                   { this.vacct = vacct;                   }

	public void setVcdbank ( String vcdbank )               { this.vcdbank = vcdbank;               }

	public void setDtinput ( String dtinput )               { this.dtinput = dtinput;               }

	public void setNminput ( String nminput )               { this.nminput = nminput;               }

	public void setParentEmail ( String ParentEmail )       { this.ParentEmail = ParentEmail;           }

	public void setEscrowType ( String EscrowType )       { this.EscrowType = EscrowType;           }

	
	public void sethanatid ( String hanatid )               { this.hanatid = hanatid;               }
	public void setinvno ( String invno )               { this.invno = invno;               }
	public void setadminID ( String adminID )               { this.adminID = adminID;               }
	public void setadminName ( String adminName )               { this.adminName = adminName;               }
	public void setregdate ( String regdate )               { this.regdate = regdate;               }
	public void setregtime ( String regtime )               { this.regtime = regtime;               }
	public void setsendMsg ( String sendMsg )               { this.sendMsg = sendMsg;               }
public void setcnt ( String cnt )               { this.cnt = cnt;               }
public void setcompName ( String compName )               { this.compName = compName;               }
public void setcompID ( String compID )               { this.compID = compID;               }
	
public void settranstype ( String transtype )               { this.transtype = transtype;               }
	public void settransport ( String transport )   { this.transport = transport;   }

	public void settransfee ( String transfee )             { this.transfee = transfee;             }

	public void setpaymeth ( String paymeth )               { this.paymeth = paymeth;               }

	public void setnotice ( String notice )                 { this.notice = notice;                 }

	public void settransdate1 ( String transdate1 )         { this.transdate1 = transdate1;         }

	public void settransdate2 ( String transdate2 )         { this.transdate2 = transdate2;         }

	public void setreturntype ( String returntype )         { this.returntype = returntype;         }

	public void setreturncode ( String returncode )         { this.returncode = returncode;         }

	public void setreMsg ( String reMsg )                   { this.reMsg = reMsg;                   }

	public void setBillKey ( String billKey )               { this.billKey = billKey;               }

	public void setCardPass ( String cardPass )     { this.cardPass = cardPass;     }

	public void setCRPrice ( String cashPrice )     { this.CashReceiptPrice = cashPrice;    }

	public void setCRSupplyPrice ( String CRSupplyPrice )   { this.CashReceiptSupplyPrice = CRSupplyPrice;  }

	public void setCRTax ( String CRTax )                   { this.CashReceiptAddedTax = CRTax;                  }

	public void setCRServicePrice ( String CrServPrice )    { this.CashReceiptServicePrice = CrServPrice;  }

	public void setCRRegNum ( String CrRegNum )             { this.CashReceiptRegNum = CrRegNum;                 }

	public void setCRUseOpt ( String crUseOpt )             { this.CashReceiptUseOpton = crUseOpt;               }

	/**
	 * Takes effect only for the next startAction call, which converts the text fields once per
	 * call.
	 */
	public void setEncoding(int encoding)                   { this.encoding = encoding;             }


	// 값 반환 메소드
	public String getResultCode ( )         { return resultCode;                            }

	public String getResultMsg ( )          { return resultMsg;                             }

	public String getAuthCode ( )           { return authCode;                              }

	public String getOcbResultPoint ( )     { return ocbResultPoint;                        }

	public String getAuthCertain ( )        { return authCertain;                           }

	public String getOcbSaveAuthCode ( )    { return ocbSaveAuthCode;                       }

	public String getOcbUseAuthCode ( )     { return ocbUseAuthCode;                        }

	public String getOcbAuthDate ( )        { return ocbAuthDate;                           }

	public String getPgAuthDate ( )         { return pgAuthDate;                            }

	public String getPgAuthTime ( )         { return pgAuthTime;                            }

	public String getPgCancelDate ( )       { return pgCancelDate;                          }

	public String getPgCancelTime ( )       { return pgCancelTime;                          }

	/**
	 * Returns the request tid before startAction and the reply's tid afterwards; it is empty if
	 * the reply has no tid key.
	 */
	public String getTid( )                 { return tid;                                   }

	/**
	 * Like getTid, this returns the caller's value before startAction and the reply's payMethod
	 * value after it.
	 */
	public String getPayMethod ( )  { return payMethod;     }

	/**
	 * Reports the price the helper returned, not the price passed to setPrice.
	 */
	public String getResultPrice ( ) { return result_price; }

	public String getPrice1 ( ) { return price1; }

	public String getPrice2 ( ) { return price2; }

	public String getCardCode ( ) { return cardCode; }

	/**
	 * After startAction this is the reply's cardNumber value, which replaces the number that was
	 * set.
	 */
	public String getCardNumber ( ) { return cardNumber; }

	public String getCardExpire ( ) { return cardExpire; }

	public String getCardIssuerCode ( ) { return cardIssuerCode; }

	public String getCardQuota ( ) { return cardQuota; }

	public String getQuotaInterest ( ) { return quotaInterest; }

	public String getEventFlag ( ) { return eventFlag; }

	public String getNoHpp ( ) { return nohpp; }

	public String getNoArs ( ) { return noars; }

	public String getmoid ( ) { return moid; }

	public String getcodegw ( ) { return codegw; }

	public String getocbcardnumber ( ) { return ocbcardnumber; }

	public String getcultureid ( ) { return cultureid; }

	public String getdirectbankacc ( ) { return directbankacc; }

	public String getdirectbankcode ( ) { return directbankcode; }

	public String getPerno( )               { return perno;                  }

	public String getVacct( )               { return vacct;                  }

	public String getOid( )                 { return oid;                    }

	public String getVcdbank( )             { return vcdbank;                }

	public String getDtinput( )             { return dtinput;                }

	public String getNminput( )             { return nminput;                }

	public String getNmvacct( )             { return nmvacct;                }

	public String getBillKey( )             { return billKey;                }

	public String getCardPass( )            { return cardPass;               }

	public String getCardKind( )            { return cardKind;               }

	/**
	 * Returns the cash-receipt ResultPrice reply value, which is separate from result_price behind
	 * getResultPrice.
	 */
	public String getResultCRPice(  )               { return ResultPrice;           }

	public String getResultSupplyPrice(  )  { return ResultSupplyPrice;     }

	public String getResultTax(  )          { return ResultAddedTax;                }

	public String getResultServicePrice(  ) { return ResultServicePrice;    }

	public String getResultUseOpt(  )               { return ResultUseOpt;  }

	public String getResultCashNoAppl(  )   { return ResultCashNoAppl;      }

	public String getResultRcash(  )                { return Rcash_rslt;            }

	public String getRcashCancelNoappl(  )  { return Rcash_cancel_noappl;   }

	public String getRemainPrice(  )	{ return remain_price;  } 

	/**
	 * Performs the whole exchange in a fixed order: convert the text fields, strip separators,
	 * build and exec one helper command, read one reply line, then parse it. Failures while
	 * launching the helper or reading its output are reported through resultCode 01 and resultMsg
	 * rather than as exceptions. The result fields are rewritten on every call, so a second call
	 * on the same instance sends the values left over from the first reply.
	 */
	public void startAction() {

		Runtime rt              = Runtime.getRuntime();

		Process process         = null;

		BufferedReader reader 	= null;

		// cmd[0] is the executable path and cmd[1] is one argument holding all key=value pairs.
		// The array form of exec passes cmd[1] as a single argument without shell parsing, so
		// spaces inside values do not split it.
		String[] cmd 		= new String[2];

		// Set when exec throws. It makes the read step skip, so the INVOKE ERR text stays in
		// responseMsg and is what gets parsed.
		boolean bError 		= false;

		// Each conversion helper returns an empty string for null or empty input, so in modes 1 to
		// 3 a null text field becomes empty here, before argValue runs.
		if ( encoding == 1 ) {

			// Mode 1 encodes each value with the JVM default charset and decodes the bytes as
			// KSC5601, so the result depends on that default charset.
			goodName 	     = toKsc1( goodName );
			buyerName 	     = toKsc1( buyerName );
			recvName 	     = toKsc1( recvName );
			recvAddr 	     = toKsc1( recvAddr );
			recvMsg 	     = toKsc1( recvMsg );
			nminput 	     = toKsc1( nminput );
			nmvacct 	     = toKsc1( nmvacct );
			cancelMsg 	         = toKsc1( cancelMsg );
			merchantReserved     = toKsc1( merchantReserved );
			merchantReserved1    = toKsc1( merchantReserved1 );
			merchantReserved2    = toKsc1( merchantReserved2 );
			merchantReserved3    = toKsc1( merchantReserved3 );
		}

		else if ( encoding == 2 ) {

			// Mode 2 maps each char back to the byte it came from under ISO-8859-1, then decodes
			// the bytes as KSC5601.
			goodName 	     = toKsc2( goodName );
			buyerName 	     = toKsc2( buyerName );
			recvName 	     = toKsc2( recvName );
			recvAddr 	     = toKsc2( recvAddr );
			recvMsg 	     = toKsc2( recvMsg );
			nminput 	     = toKsc2( nminput );
			nmvacct 	     = toKsc2( nmvacct );
			cancelMsg 	         = toKsc2( cancelMsg );
			merchantReserved     = toKsc2( merchantReserved );
			merchantReserved1    = toKsc2( merchantReserved1 );
			merchantReserved2    = toKsc2( merchantReserved2 );
			merchantReserved3    = toKsc2( merchantReserved3 );
		}

		else if ( encoding == 3 ) {

			// Mode 3 goes the other way: it encodes as KSC5601 and spreads the bytes one per char
			// through ISO-8859-1.
			goodName 	     = toAsc( goodName );
			buyerName 	     = toAsc( buyerName );
			recvName 	     = toAsc( recvName );
			recvAddr 	     = toAsc( recvAddr );
			recvMsg 	     = toAsc( recvMsg );
			nminput 	     = toAsc( nminput );
			nmvacct 	     = toAsc( nmvacct );
			cancelMsg 	         = toAsc( cancelMsg );
			merchantReserved     = toAsc( merchantReserved );
			merchantReserved1    = toAsc( merchantReserved1 );
			merchantReserved2    = toAsc( merchantReserved2 );
			merchantReserved3    = toAsc( merchantReserved3 );
		}

		// Removes the 0x0B separator from every value that is later joined with DELIMITEL. A null
		// value stays null, and string concatenation then writes the text null into the argument.
		pgId                    = argValue( pgId );
		subPgIp                 = argValue( subPgIp );
		keyPw                   = argValue( keyPw );
		debug                   = argValue( debug );
		test                    = argValue( test );
		mid                     = argValue( mid );
		uid                     = argValue( uid );
		url                     = argValue( url );
		uip                     = argValue( uip );
		payMethod               = argValue( payMethod );
		goodName                = argValue( goodName );
		currency                = argValue( currency );
		price                   = argValue( price );
		buyerName               = argValue( buyerName );
		buyerTel                = argValue( buyerTel );
		buyerEmail              = argValue( buyerEmail );
		ParentEmail             = argValue( ParentEmail );
		recvName                = argValue( recvName );
		recvTel                 = argValue( recvTel );
		recvAddr                = argValue( recvAddr );
		recvPostNum             = argValue( recvPostNum );
		sessionKey              = argValue( sessionKey );
		encrypted               = argValue( encrypted );
		merchantReserved        = argValue( merchantReserved );
		merchantReserved1       = argValue( merchantReserved1 );
		merchantReserved2       = argValue( merchantReserved2 );
		merchantReserved3       = argValue( merchantReserved3 );
		tid                     = argValue( tid );
		oldTid                  = argValue( oldTid );
		cancelMsg               = argValue( cancelMsg );
		cardNumber              = argValue( cardNumber );
		cardQuota               = argValue( cardQuota );
		cardExpy                = argValue( cardExpy );
		cardExpm                = argValue( cardExpm );
		quotaInterest           = argValue( quotaInterest );
		authentification        = argValue( authentification );
		authField1              = argValue( authField1 );
		authField2              = argValue( authField2 );
		price1                  = argValue( price1 );
		price2                  = argValue( price2 );
		bankCode                = argValue( bankCode );
		bankAccount             = argValue( bankAccount );
		regNumber               = argValue( regNumber );
		ocbNumber               = argValue( ocbNumber );
		ocbPasswd               = argValue( ocbPasswd );
		passwd                  = argValue( passwd );
		perno                   = argValue( perno );
		oid                     = argValue( oid );
		vcdbank                 = argValue( vcdbank );
		dtinput                 = argValue( dtinput );
		nminput                 = argValue( nminput );
		companyNumber           = argValue( companyNumber );
		CashReceiptPrice        = argValue( CashReceiptPrice );
		CashReceiptSupplyPrice  = argValue( CashReceiptSupplyPrice );
		CashReceiptAddedTax     = argValue( CashReceiptAddedTax );
		CashReceiptServicePrice = argValue( CashReceiptServicePrice );
		CashReceiptRegNum       = argValue( CashReceiptRegNum );
		CashReceiptUseOpton     = argValue( CashReceiptUseOpton );
		billKey                 = argValue( billKey );
		cardPass                = argValue( cardPass );

		// Each branch names one helper and joins its own subset of keys with DELIMITEL, with no
		// separator after the last pair. Field names differ from key names where the helper
		// expects them to, for example keyPw goes out as admin= and subPgIp as spgip=.
		if ( type.equals( "securepay" )) {

			cmd[0] 	= inipayHome + "/javaexec/INIsecurepay.javaexec";
			cmd[1] 	= "inipayhome="       + inipayHome       + DELIMITEL
					+ "pgid=" 	        + pgId 	           + DELIMITEL
					+ "spgip=" 	        + subPgIp          + DELIMITEL
					+ "admin=" 	        + keyPw  	       + DELIMITEL
					+ "debug=" 	        + debug 	       + DELIMITEL
					+ "test=" 	        + test 	           + DELIMITEL
					+ "mid=" 	        + mid 	           + DELIMITEL
					+ "uid=" 	        + uid              + DELIMITEL
					+ "url=" 	        + url               + DELIMITEL
					+ "uip=" 	        + uip               + DELIMITEL
					+ "paymethod=" 	        + payMethod        + DELIMITEL
					+ "goodname=" 	        + goodName         + DELIMITEL
					+ "currency=" 	        + currency         + DELIMITEL
					+ "price=" 	            + price            + DELIMITEL
					+ "buyername=" 	        + buyerName        + DELIMITEL
					+ "buyertel=" 	        + buyerTel         + DELIMITEL
					+ "buyeremail=" 	    + buyerEmail       + DELIMITEL
					+ "ParentEmail=" 	    + ParentEmail   + DELIMITEL
					+ "recvname=" 	        + recvName         + DELIMITEL
					+ "recvtel=" 	        + recvTel          + DELIMITEL
					+ "recvaddr=" 	        + recvAddr         + DELIMITEL
					+ "recvpostnum=" 	    + recvPostNum      + DELIMITEL
					+ "sessionkey=" 	    + sessionKey       + DELIMITEL
					+ "encrypted=" 	        + encrypted        + DELIMITEL
					+ "merchantreserved1=" 	+ merchantReserved1+ DELIMITEL
					+ "merchantreserved2=" 	+ merchantReserved2+ DELIMITEL
					+ "merchantreserved3=" 	+ merchantReserved3;

			// If exec throws, for example because the helper file is missing or not executable,
			// process stays null and bError is set.
			try {

				process = rt.exec ( cmd );

			} catch ( Exception e ) {

				// The error uses the same & and = layout the parser expects, so resultCode reads
				// 01 and resultMsg reads the [9199] text. An & inside the exception message would
				// end resultMsg at that point.
				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError	    = true;
			}
		}

		else if ( type.equals("cancel") ) {

			// Cancel identifies the transaction only by tid and sends the reason text as msg=.
			cmd[0] 	= inipayHome + "/javaexec/INIcancel.javaexec";
			cmd[1] 	= "inipayhome="   + inipayHome      + DELIMITEL
					+ "pgid=" 	    + pgId              + DELIMITEL
					+ "spgip=" 	    + subPgIp           + DELIMITEL
					+ "admin=" 	    + keyPw             + DELIMITEL
					+ "debug=" 	    + debug             + DELIMITEL
					+ "test=" 	    + test              + DELIMITEL
					+ "mid=" 	    + mid               + DELIMITEL
					+ "tid=" 	    + tid               + DELIMITEL
					+ "msg=" 	    + cancelMsg         + DELIMITEL
					+ "uip="        + uip               + DELIMITEL
					+ "merchantreserved=" + merchantReserved;
			try {

				process = rt.exec ( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if ( type.equals( "confirm" )) {

			// Confirm and capture send the same nine keys in the same order and differ only in the
			// helper they run.
			cmd[0] 	= inipayHome + "/javaexec/INIconfirm.javaexec";
			cmd[1] 	= "inipayhome="      + inipayHome  + DELIMITEL
					+ "test="           + test        + DELIMITEL
					+ "pgid="           + pgId        + DELIMITEL
					+ "spgip="          + subPgIp     + DELIMITEL
					+ "admin="          + keyPw       + DELIMITEL
					+ "mid="            + mid         + DELIMITEL
					+ "tid="            + tid         + DELIMITEL
					+ "debug="          + debug       + DELIMITEL
					+ "merchantreserved=" + merchantReserved;

			try {

				process = rt.exec ( cmd );
			} catch ( Exception e ) {

				// This branch appends the exception itself, so resultMsg carries its toString,
				// class name included, rather than just getMessage.
				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e;

				bError = true;
			}
		}

		else if ( type.equals( "capture" )) {

			cmd[0] 	= inipayHome + "/javaexec/INIcapture.javaexec";

			cmd[1] 	= "inipayhome="     + inipayHome  + DELIMITEL
					+ "test="          + test        + DELIMITEL
					+ "pgid="          + pgId        + DELIMITEL
					+ "spgip="         + subPgIp     + DELIMITEL
					+ "admin="         + keyPw       + DELIMITEL
					+ "mid="           + mid         + DELIMITEL
					+ "tid="           + tid         + DELIMITEL
					+"debug="          + debug       + DELIMITEL
					+ "merchantreserved=" + merchantReserved;

			try {

				process = rt.exec ( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if ( type.equals( "formpay" )) {

			// Formpay sends the widest key set, including card number, expiry, quota, bank,
			// regnumber, ocb, passwd, perno, oid and price1/price2 values that most other branches
			// omit.
			cmd[0] 	= inipayHome + "/javaexec/INIformpay.javaexec";
			cmd[1] 	= "inipayhome="        + inipayHome       + DELIMITEL
					+ "pgid=" 	         + pgId             + DELIMITEL
					+ "spgip=" 	         + subPgIp          + DELIMITEL
					+ "admin=" 	         + keyPw            + DELIMITEL
					+ "debug=" 	         + debug 	        + DELIMITEL
					+ "test=" 	         + test             + DELIMITEL
					+ "mid=" 	         + mid              + DELIMITEL
					+ "uid=" 	         + uid              + DELIMITEL
					+ "url=" 	         + url              + DELIMITEL
					+ "uip=" 	         + uip              + DELIMITEL
					+ "paymethod=" 	     + payMethod        + DELIMITEL
					+ "goodname=" 	     + goodName         + DELIMITEL
					+ "currency=" 	     + currency         + DELIMITEL
					+ "price=" 	         + price            + DELIMITEL
					+ "buyername=" 	     + buyerName        + DELIMITEL
					+ "buyertel=" 	     + buyerTel         + DELIMITEL
					+ "buyeremail=" 	 + buyerEmail       + DELIMITEL
					+ "recvname=" 	     + recvName         + DELIMITEL
					+ "recvtel=" 	     + recvTel          + DELIMITEL
					+ "recvaddr=" 	     + recvAddr         + DELIMITEL
					+ "recvpostnum=" 	 + recvPostNum      + DELIMITEL
					+ "cardnumber=" 	 + cardNumber       + DELIMITEL
					+ "cardquota=" 	     + cardQuota        + DELIMITEL
					+ "cardexpy=" 	     + cardExpy         + DELIMITEL
					+ "cardexpm=" 	     + cardExpm         + DELIMITEL
					+ "quotainterest=" 	 + quotaInterest    + DELIMITEL
					+ "authentification="+ authentification  + DELIMITEL
					+ "authfield1=" 	 + authField1 	    + DELIMITEL
					+ "authfield2=" 	 + authField2 	    + DELIMITEL
					+ "price1=" 	     + price1           + DELIMITEL
					+ "price2=" 	     + price2           + DELIMITEL
					+ "bankcode=" 	     + bankCode         + DELIMITEL
					+ "bankaccount=" 	 + bankAccount      + DELIMITEL
					+ "regnumber=" 	     + regNumber        + DELIMITEL
					+ "ocbnumber=" 	     + ocbNumber        + DELIMITEL
					+ "ocbpasswd=" 	     + ocbPasswd        + DELIMITEL
					+ "passwd=" 	     + passwd           + DELIMITEL
					+ "perno=" 	         + perno            + DELIMITEL
					+ "oid="          	 + oid              + DELIMITEL
					+ "vcdbank=" 	     + vcdbank          + DELIMITEL
					+ "dtinput="	     + dtinput          + DELIMITEL
					+ "nminput="       	 + nminput          + DELIMITEL
					+ "companynumber="	 + companyNumber    + DELIMITEL
					+ "merchantreserved1=" + merchantReserved1     + DELIMITEL
					+ "merchantreserved2=" + merchantReserved2     + DELIMITEL
					+ "merchantreserved3=" + merchantReserved3;

			try {

				process = rt.exec ( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if ( type.equals( "repay" )) {

			// Repay refers to the earlier transaction through oldtid= and sends no tid.
			cmd[0] 	= inipayHome + "/javaexec/INIrepay.javaexec";

			cmd[1] 	= "inipayhome=" 		  + inipayHome  + DELIMITEL
					+ "pgid=" 			  + pgId        + DELIMITEL
					+ "spgip=" 			  + subPgIp    + DELIMITEL
					+ "admin=" 			  + keyPw        + DELIMITEL
					+ "debug=" 			  + debug        + DELIMITEL
					+ "test=" 			  + test        + DELIMITEL
					+ "mid=" 			  + mid        + DELIMITEL
					+ "oldtid=" 		  + oldTid        + DELIMITEL
					+ "url=" 	      + url        + DELIMITEL
					+ "uip=" 	      + uip        + DELIMITEL
					+ "goodname=" 	      + goodName        + DELIMITEL
					+ "currency="             + currency        + DELIMITEL
					+ "price=" 	      + price            + DELIMITEL
					+ "buyername=" 	      + buyerName        + DELIMITEL
					+ "buyertel=" 	      + buyerTel        + DELIMITEL
					+ "buyeremail=" 	      + buyerEmail            + DELIMITEL
					+ "cardquota="            + cardQuota        + DELIMITEL
					+ "quotainterest="        + quotaInterest        + DELIMITEL
					+ "merchantreserved1="    + merchantReserved1 + DELIMITEL
					+ "merchantreserved2="    + merchantReserved2 + DELIMITEL
					+ "merchantreserved3="    + merchantReserved3;    

			try {

				process = rt.exec( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if ( type.equals( "ocbquery" )) {

			// Only three keys are sent, with no pgid, admin or debug.
			cmd[0] 	= inipayHome + "/javaexec/INIocbquery.javaexec";

			cmd[1] 	= "inipayhome="  + inipayHome   + DELIMITEL
					+ "mid="         + mid          + DELIMITEL
					+ "ocbnumber="   + ocbNumber;

			try {

				process = rt.exec( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if ( type.equals( "auth" ) ) {

			// Auth sends buyer name, session key and encrypted data, with no price or goods
			// fields.
			cmd[0] 	= inipayHome + "/javaexec/INIauth.javaexec";


			cmd[1] 	= "inipayhome="     + inipayHome  + DELIMITEL
					+ "pgid="          + pgId        + DELIMITEL
					+ "spgip="         + subPgIp     + DELIMITEL
					+ "admin="         + keyPw       + DELIMITEL
					+ "debug="         + debug       + DELIMITEL
					+ "mid="           + mid         + DELIMITEL
					+ "uip="           + uip         + DELIMITEL
					+ "buyername="     + buyerName   + DELIMITEL
					+ "sessionkey="    + sessionKey  + DELIMITEL
					+ "encrypted="     + encrypted;

			try {

				process = rt.exec( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if (type.equals("auth_bill") ) {  

			// Sends the auth key set plus url, test, goodname and the three numbered reserved
			// values.
			cmd[0]  = inipayHome + "/javaexec/INIauth_bill.javaexec";


			cmd[1]  = "inipayhome="     + inipayHome  + DELIMITEL
					+ "pgid="          + pgId        + DELIMITEL
					+ "spgip="         + subPgIp     + DELIMITEL
					+ "admin="         + keyPw       + DELIMITEL
					+ "debug="         + debug       + DELIMITEL
					+ "mid="           + mid         + DELIMITEL
					+ "uip="           + uip         + DELIMITEL
					+ "url="           + url         + DELIMITEL
					+ "test="          + test        + DELIMITEL
					+ "goodname="      + goodName    + DELIMITEL    
					+ "buyername="     + buyerName   + DELIMITEL
					+ "sessionkey="    + sessionKey  + DELIMITEL
					+ "encrypted="     + encrypted   + DELIMITEL 
					+ "merchantreserved1="    + merchantReserved1 + DELIMITEL
					+ "merchantreserved2="    + merchantReserved2 + DELIMITEL
					+ "merchantreserved3="    + merchantReserved3; 


			try {

				process = rt.exec( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if ( type.equals("receipt") ) {

			// Sends the cash-receipt amounts and companynumber; the request price field is not
			// part of this argument.
			cmd[0] 	= inipayHome + "/javaexec/INIreceipt.javaexec";
			cmd[1] 	= "inipayhome="        + inipayHome    + DELIMITEL
					+ "pgid=" 	         + pgId          + DELIMITEL
					+ "spgip=" 	         + subPgIp       + DELIMITEL
					+ "admin=" 	         + keyPw         + DELIMITEL
					+ "debug=" 	         + debug         + DELIMITEL
					+ "test=" 	         + test          + DELIMITEL
					+ "mid=" 	         + mid           + DELIMITEL
					+ "uid=" 	         + uid           + DELIMITEL
					+ "url=" 	         + url           + DELIMITEL
					+ "uip=" 	         + uip           + DELIMITEL
					+ "paymethod=" 	     + payMethod     + DELIMITEL
					+ "goodname=" 	     + goodName      + DELIMITEL
					+ "currency=" 	     + currency      + DELIMITEL
					+ "buyername=" 	     + buyerName     + DELIMITEL
					+ "buyertel=" 	     + buyerTel      + DELIMITEL
					+ "buyeremail=" 	 + buyerEmail    + DELIMITEL
					+ "buyeremail=" 	 + buyerEmail    + DELIMITEL
					+ "cr_price=" 	     + CashReceiptPrice        + DELIMITEL
					+ "sup_price=" 	     + CashReceiptSupplyPrice  + DELIMITEL
					+ "tax="             + CashReceiptAddedTax     + DELIMITEL
					+ "srvc_price="      + CashReceiptServicePrice + DELIMITEL
					+ "reg_num="         + CashReceiptRegNum       + DELIMITEL
					+ "useopt="          + CashReceiptUseOpton     + DELIMITEL
					+ "companynumber="	 + companyNumber           + DELIMITEL
					+ "merchantreserved1=" + merchantReserved1     + DELIMITEL
					+ "merchantreserved2=" + merchantReserved2     + DELIMITEL
					+ "merchantreserved3=" + merchantReserved3;

			try {
				process = rt.exec ( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if ( type.equals( "reqrealbill" )) {

			// Sends billkey and cardpass together with price, quota and buyer details. These are
			// the same fields startAction later overwrites from the reply's billkey and cardpass
			// keys.
			cmd[0] 	= inipayHome + "/javaexec/INIreqrealbill.javaexec";

			cmd[1] 	= "inipayhome="    + inipayHome  + DELIMITEL
					+ "pgid="         + pgId        + DELIMITEL
					+ "spgip="        + subPgIp     + DELIMITEL
					+ "admin="        + keyPw       + DELIMITEL
					+ "debug="        + debug       + DELIMITEL
					+ "mid="          + mid         + DELIMITEL
					+ "uip="          + uip         + DELIMITEL
					+ "url="          + url         + DELIMITEL
					+ "test="         + test        + DELIMITEL
					+ "goodname="     + goodName    + DELIMITEL
					+ "currency="     + currency    + DELIMITEL
					+ "price="        + price       + DELIMITEL
					+ "billkey="      + billKey     + DELIMITEL
					+ "cardpass="     + cardPass    + DELIMITEL
					+ "regnumber="    + regNumber   + DELIMITEL
					+ "cardquota="    + cardQuota   + DELIMITEL
					+ "quotainterest="+ quotaInterest   + DELIMITEL
					+ "buyername="    + buyerName   + DELIMITEL
					+ "buyertel="     + buyerTel    + DELIMITEL
					+ "buyeremail="   + buyerEmail   + DELIMITEL
					+ "merchantreserved1="    + merchantReserved1 + DELIMITEL
					+ "merchantreserved2="    + merchantReserved2 + DELIMITEL
					+ "merchantreserved3="    + merchantReserved3;

			try {

				process = rt.exec ( cmd );

			} catch ( Exception e ) {

				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();

				bError = true;
			}
		}

		else if( EscrowType.equals( "dr" ) || EscrowType.equals( "du" ) || EscrowType.equals( "rr" ) || EscrowType.equals( "ru" )  ){

			// 에스크로 요청은 '^' 구분자를 사용한다.
			cmd[0]  = inipayHome + "/javaexec/INIescrow.javaexec";
			// Escrow joins its three keys with ^ instead of 0x0B. msg= comes last and is not
			// filtered, so any ^ inside sendMsg stays in the value.
			cmd[1]  = "inipayhome="        + inipayHome    + "^"
					+ "EscrowType="        + EscrowType    + "^"
					+ "msg="			   + sendMsg;                                


			try {
				process = rt.exec ( cmd );
			}
			catch ( Exception e ) {
				responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9199] INVOKE ERR : " + e.getMessage();
				bError = true;
			}
		}

		else {
			// Nothing is executed here. bError stays false but process is null, so the read step
			// does nothing and this message is what gets parsed, giving resultCode 01.
			responseMsg = "resultCode=01" + "&" + "resultMsg=" + "처리할 수 없는 거래유형입니다 : " + type;
		}

		if ( !bError ) {

			// Reads exactly one line of the helper's standard output; further lines and standard
			// error are not read. readLine blocks until the helper writes a line terminator or
			// closes its output.
			try {

				// process is null only on the unknown-type path, because every exec failure
				// already set bError.
				if(process != null) reader  = new BufferedReader( new InputStreamReader ( process.getInputStream()));

				if(reader != null)
				{
					// If the helper closes its output without writing a line, readLine returns
					// null and every field parsed below becomes empty.
					responseMsg = reader.readLine();
					reader.close();
				}
		
			} catch ( Exception e ) {

						// A read failure replaces whatever was read with a 9198 error in the same
						// & and = layout.
						responseMsg = "resultCode=01" + "&" + "resultMsg=" + "[9198] IO Error : " + e.toString() ;
			}
		}

		// Each result is looked up by key in responseMsg. A missing key yields an empty string
		// that still replaces the field, including fields that held request values such as tid,
		// payMethod, cardNumber, cardQuota and price1.
		resultCode              = _parseValue( responseMsg, "resultCode",       "&", "=" );    // result code

		resultMsg   	= _parseValue( responseMsg, "resultMsg",        "&", "=" );    // result msg

		pgCancelDate  	= _parseValue( responseMsg, "pgCancelDate",     "&", "=" );    // pg 취소 날짜

		pgCancelTime    = _parseValue( responseMsg, "pgCancelTime",     "&", "=" );    // pg 취소 시간

		payMethod       = _parseValue( responseMsg, "payMethod",        "&", "=" );    // 결재 방법

		authCode        = _parseValue( responseMsg, "authCode",         "&", "=" );    // 승인번호

		cardCode        = _parseValue( responseMsg, "cardCode",        "&", "=" );    // 발급사 코드

		cardIssuerCode  = _parseValue( responseMsg, "cardIssuerCode", "&", "=" );    // 매입사 코드

		tid             = _parseValue( responseMsg, "tid",              "&", "=" );    // 거래계약번호

		// The reply's price key goes to result_price, not to price. Keys must match whole,
		// ignoring case, so price never picks up price1 or price2.
		result_price    = _parseValue( responseMsg, "price",       	"&", "=" );    // 결과 상품가격

		price1          = _parseValue( responseMsg, "price1",       	"&", "=" );    // 상품가격1

		price2          = _parseValue( responseMsg, "price2",       	"&", "=" );    // 상품가격2

		cardQuota         = _parseValue( responseMsg, "cardQuota",       	"&", "=" );    // 할부개월

		quotaInterest     = _parseValue( responseMsg, "quotaInterest",  "&", "=" );    // 무이자 여부

		authCertain   	= _parseValue( responseMsg, "authCertain",      "&", "=" );    // 본인인증 유무

		pgAuthDate      = _parseValue( responseMsg, "pgAuthDate",       "&", "=" );    // PG 승인 날짜

		pgAuthTime      = _parseValue( responseMsg, "pgAuthTime",       "&", "=" );    // PG 승인 시간

		ocbSaveAuthCode = _parseValue( responseMsg, "ocbSaveAuthCode",  "&", "=" );    // OK CASH BAG 승인번호

		ocbUseAuthCode  = _parseValue( responseMsg, "ocbUseAuthCode",   "&", "=" );   // OK CASH BAG 승인번호

		ocbAuthDate     = _parseValue( responseMsg, "ocbAuthDate",      "&", "=" );    // OK CASH BAG 승인날짜

		ocbResultPoint  = _parseValue( responseMsg, "ocbResultPoint",   "&", "=" );    // OK CASH BAG 적립금

		cardNumber      = _parseValue( responseMsg, "cardNumber",              "&", "=" );    // 카드번호

		cardExpire      = _parseValue( responseMsg, "cardExpire",             "&", "=" );    // 카드 유효기간

		cardQuota      = _parseValue( responseMsg, "cardQuota",             "&", "=" );    // 할부개월

		eventFlag       = _parseValue( responseMsg, "eventFlag",        "&", "=" );

		perno           = _parseValue( responseMsg, "perno",                "&", "=" );

		oid             = _parseValue( responseMsg, "void",             "&", "=" );

		vacct           = _parseValue( responseMsg, "vacct",                "&", "=" );

		vcdbank         = _parseValue( responseMsg, "vcdbank",          "&", "=" );

		dtinput         = _parseValue( responseMsg, "dtinput",              "&", "=" );

		nminput         = _parseValue( responseMsg, "nminput",          "&", "=" );

		nmvacct         = _parseValue( responseMsg, "nmvacct",          "&", "=" );

		nohpp            = _parseValue( responseMsg, "nohpp",             "&", "=" );

		noars            = _parseValue( responseMsg, "noars",             "&", "=" );

		// Reply keys in this block are lower case, unlike most above; since matching ignores case
		// this makes no difference to the lookup.
		billKey         = _parseValue( responseMsg, "billkey",          "&", "=" );

		cardPass        = _parseValue( responseMsg, "cardpass",         "&", "=" );

		cardKind        = _parseValue( responseMsg, "cardkind",         "&", "=" );

		moid        = _parseValue( responseMsg, "moid",         "&", "=" );

		codegw        = _parseValue( responseMsg, "codegw",         "&", "=" );

		ocbcardnumber        = _parseValue( responseMsg, "ocbcardnumber",         "&", "=" );

		cultureid        = _parseValue( responseMsg, "cultureid",         "&", "=" );

		directbankacc        = _parseValue( responseMsg, "directbankacc",         "&", "=" );

		directbankcode        = _parseValue( responseMsg, "directbankcode",         "&", "=" );

		ResultPrice     = _parseValue( responseMsg, "ResultPrice",          "&", "=" );

		ResultSupplyPrice       = _parseValue( responseMsg, "ResultSupplyPrice",        "&", "=" );

		ResultAddedTax  = _parseValue( responseMsg, "ResultAddedTax",           "&", "=" );

		ResultServicePrice      = _parseValue( responseMsg, "ResultServicePrice",       "&", "=" );

		ResultUseOpt    = _parseValue( responseMsg, "ResultUseOpt",             "&", "=" );

		ResultCashNoAppl        = _parseValue( responseMsg, "ResultCashNoAppl",  "&", "=" );

		Rcash_rslt      = _parseValue( responseMsg, "Rcash_rslt",                "&", "=" );

		Rcash_cancel_noappl     = _parseValue( responseMsg, "Rcash_cancel_noappl",               "&", "=" );
		
		remain_price	= _parseValue( responseMsg, "remain_price", "&", "=" );
		
		System.out.println(remain_price);
	}		

	/******************************************************************************
	 * _parseValue : 문자열에서 필드를 파싱하여 값을 반환한다.
	 * @param  String source : 소스
	 * @param  String field  : 필드
	 * @param  String sep    : 필드 구분자
	 * @param  String eq     : 필드와 값의 구분자
	 * @return String        : 필드값
	 ******************************************************************************/    
	private String _parseValue(String source, String field, String sep, String eq)
	{
		// A null or empty source returns an empty string, which is how a null reply turns every
		// result field empty.
		if ( source == null || source.equals("") )  {
			return "";
		}

		String rt = "";
		String temp  = "";
		String key   = "";
		String value = "";

		// The separator is swapped for a marker and the marker is used as the StringTokenizer
		// delimiter set. StringTokenizer treats that set as single characters and skips empty
		// tokens, so doubled separators cause no empty entries. A marker character already present
		// in source also splits there.
		temp = replace( source, sep, "\024\024" );
		StringTokenizer st = new StringTokenizer( temp, "\024\024" );

		while ( st.hasMoreTokens() )  {
			temp = st.nextToken();
			// Tokens with no eq in them, such as a bare word, cannot be key=value pairs and are
			// skipped.
			if ( temp.indexOf(eq) < 0 )
				continue;

			// Splits at the first eq only, so the value may itself contain eq. For example, in
			// resultCode=00&resultMsg=a=b with field resultMsg, the tokens are resultCode=00 and
			// resultMsg=a=b, giving key resultMsg and value a=b. Both sides are trimmed.
			key   = temp.substring( 0, temp.indexOf(eq) ).trim();
			value = temp.substring( temp.indexOf(eq)+1 ).trim();

			// Key comparison ignores case and the first matching token wins; later duplicates of
			// the same key are ignored.
			if ( field.equalsIgnoreCase(key) )  {
				rt = value;
				break;
			}
		}
		return rt;
	}
	/******************************************************************************
	 * replace : 입력스트링(source)에서 찾을문자열(search)를 찾아서 바꿀문자열(replace)로 바꾼다.
	 * @param  source  : 입력 스트링
	 * @param  search  : 찾을 문자열
	 * @param  replace : 바꿀 문자열
	 * @return String
	 ******************************************************************************/
	private String replace(String source, String search, String replace) 
	{
		/* 입력 스트링이 null이면 빈문자열을 반환 */
		if ( source == null )
			return "";

		/* 찾을 문자열이 비었으면 그대로 반환 */    
		if ( search == null || search.equals("") )
			return source;

		/* 바꿀 문자열이 비었으면 빈문자열로 한다. */
		if ( replace==null ) replace = "";

		// old marks where the unscanned text begins and cur holds the next match position.
		int cur = 0;
		int old = 0;
		StringBuffer rt = new StringBuffer();

		while(true) 
		{
			// Scanning resumes just past each match, so matches never overlap and inserted text is
			// never rescanned. For example, a&b&c with & replaced by ## gives a##b##c.
			cur = source.indexOf(search, old);
			if ( cur ==  -1 ) break;

			rt.append( source.substring(old, cur) );
			rt.append( replace );

			old = cur + search.length();
			// Stops once a match reaches the end of source; the append below then adds an empty
			// tail.
			if ( old >= source.length() ) break;    
		}

		// Copies the text after the last match, or all of source when there was no match.
		rt.append( source.substring(old, source.length()) );

		return rt.toString();
	}
	

	/******************************************************************************
	 * argValue : 필드 구분자(DELIMITEL)를 값에서 제거한다.
	 * @param  value : 입력 값
	 * @return String
	 ******************************************************************************/
	private String argValue( String value ) {

		// null is returned as null rather than converted to an empty string.
		if ( value == null ) return null;

		// Removes every occurrence, so a value of a, 0x0B, b becomes ab.
		return value.replace( String.valueOf( DELIMITEL ), "" );
	}

	private static String toKsc1( String str ) {

		String ksc                      = "";

		// null and empty input both produce an empty string.
		if ( str != null && !str.equals("") ) {

			// If KSC5601 is not supported, the exception is swallowed and the field comes back
			// empty rather than unchanged.
			try { ksc = new String ( str.getBytes(), "KSC5601" ); } catch ( UnsupportedEncodingException ex ) {}
		}

		return ksc;
	}

	private static String toKsc2( String str ) {

		String ksc                      = "";

		if ( str != null && !str.equals("") ) {

			// ISO-8859-1 turns each char below 256 into one byte, so text that was decoded as
			// Latin-1 gets its original bytes back before KSC5601 decoding. Chars above 255 become
			// ? bytes.
			try { ksc = new String ( str.getBytes( "8859_1" ), "KSC5601" ); } catch ( UnsupportedEncodingException ex ) {}
		}

		return ksc;
	}

	private static String toAsc( String str ) {

		String asc                      = "";

		if ( str != null && !str.equals("") ) {

			// Yields one char per KSC5601 byte, for a receiver that reads Latin-1. Characters
			// KSC5601 cannot encode become ?, and an unsupported charset leaves the field empty.
			try { asc = new String ( str.getBytes( "KSC5601" ), "8859_1" ); } catch ( UnsupportedEncodingException ex ) {}
		}

		return asc;
	}     
}
