package com.brareno.core;

/**
 * Maps string response codes from the API to constants. Codes are matched as exact strings, so
 * "000" and "0" differ; declaration order does not follow numeric order.
 */
public enum ErrorCode {
	API_OK("000"),

	API_ERR_AUTH_APP("100"),
	API_ERR_AUTH_MEMBER("110"),
	API_ERR_AUTH_ADULT("111"),
	API_ERR_AUTH_NEED_PASSWORD("112"),
	API_ERR_AUTH_NOT_ADULT("113"),
	API_ERR_AUTH_REGISTER_REQUIRE("114"),
	API_ERR_AUTH_EXCEED_SSN_LIMIT("115"),			// 주민번호 일일 HIT 초과
	API_ERR_AUTH_SSN_PROVIDER_FAULT("118"),		// SSN provider 가 고장
	API_ERR_AUTH_SSN_PREVENTION("119"),			// 주민번호로 본인 인증한 유저가 pmg+에 가입 하지 못하고 본인 인증한 유저와 Password를 연결하지 못하게 막음
	
	API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE("116"),		// 계정 통합이 필요한 경우
	API_ERR_AUTH_ACCESS_TOKEN("120"),				// Access Token 이 없는 경우 (유효하지 않은 경우, 보통 SNS 인증 실패)
	API_ERR_REQUEST_VALIDATION("121"),				// 요청 파라미터 검증 실패
	
	API_ERR_REGISTER_DUP_ACCOUNT("140"),
	API_ERR_REGISTER_DUP_EMAIL("141"),
	

	API_ERR_REQ_CASH_ACCOUNT_ALEADY_EXISTS("151"),		// 이미 Cash View가 생성되어있을 때 시도할 경우
	API_ERR_REQ_CASH_NOT_EXISTS("152"), 				// Cash View가 없는 상태에서 조회 시도할 경우
	API_ERR_REQ_CASH_ONLY_CASH_AVAILABLE("153"),		// 과금 안가고 바로 캐쉬 결제 할 수 있는 상황에서 그렇게 진행하지 않을 경우
	API_ERR_EXEC_CASH_CHARGE_FAILED("154"),				// 결제가 완료되지 않은 거래를 검색할 경우
	API_ERR_REQ_CASH_NOT_ONLY_CASH_AVAILABLE("155"),	// ONLY CASH로 처리할 수 없는 상태에서 가격 가져오기를 시도할 경우 
	API_ERR_EXEC_CASH_CANCEL_FAILED("156"), 			// 취소가 불가능한 거래를 cancel 시도할 경우
	API_ERR_REQ_CASH_SHORTAGE("157"),					// 캐쉬가 부족해서 결제를 시도할 수 없는 경우
	API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT("159"),		// 해당 어워드가 없는 경우
	API_ERR_REQ_CASH_ACCOUNT_NOT_EXIST("160"), 			// Cash View가 없을때 시도할 경우
	API_ERR_REQ_CASH_ALEADY_GIVEN_FOR_ACHIEVEMENT("161"),	// 이미 지급이 된 경우
	API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT_GIFT("162"), 	// 받을 수 없는 상태
	API_ERR_EXEC_CASH_ACHIEVEMENT_FAILED("163"), 			// 어워드 실행중 DB쿼리 장애 있는 경우
	API_ERR_REQ_CASH_PRICE_LESS_THAN_ZERO("164"),
	API_ERR_EXEC_CASH_QUEST_FAILED("165"), 					// 퀘스트 실행중 시스템 장애 있는 경우

	API_ERR_REQ_DUP_QUEST("181"),						// 완료된 퀘스트
	API_ERR_REQ_DISABLED_QUEST("182"),					// 사용 중지된 퀘스트
	API_ERR_REQ_DISABLED_TYPE_QUEST("183"),				// 사용 중지된 퀘스트 유형
	API_ERR_REQ_NOT_EXIST_QUEST("184"),					// 퀘스트 없음

	API_ERR_REQ_WRONG("200"),
	API_ERR_REQ_DUP_EMAIL("201"),
	API_ERR_REQ_DUP_NICKNAME("202"),
	API_ERR_REQ_SNS_REGISTER("203"),
    /**
     * Listed between 203 and 204, but lookup matches by code, so position here has no effect.
     */
    API_ERR_REQ_SNS_DUP_POST("208"),
	API_ERR_REQ_SNS_MAPPING_FRIENDS("204"),	
	API_ERR_REQ_INVALID_NICKNAME("206"),
	API_ERR_REQ_ALREADY_FRIEND("205"),
	
	API_ERR_REQ_DUP_ACHIEVEMENT("211"),
	API_ERR_REQ_DISABLED_ACHIEVEMENT("212"),
	API_ERR_REQ_NON_LOCK_ACHIEVEMENT("213"),
	
	API_ERR_PARTNER("250"),
	API_ERR_PARTNER_AUTHORITY("251"),	
	
	API_ERR_INVALID_RECEIPT("260"), //INVALID 영수증 일 때
	API_ERR_DUP_RECEIPT("261"), //DUPLICATED 영수증 일 때
	API_ERR_APPLE_SERVER("262"), //APPLE 서버 오류 일 때
    API_ERR_APPLE_SOCKET("263"), //APPLE 서버 오류 일 때
    API_ERR_ZERO_REMAINED("264"), //소모성 아이템 잔여 카운트가 0보다 작을 때 
	
	// Mobile
	API_ERR_MOBILE_SERVER("2000"),					// 모바일 서버 시스템의 일반적 장애시
	API_ERR_NOT_EXIST_PRODUCT("2001"),				// 구매 하려는 제품이 존재하지 않을 시
	API_ERR_ALREADY_HAVE_PRODUCT("2002"),			// 이미 구매한 제품을 다시 시도 할 시
	API_ERR_MOBILE_GAMEAUTH("2003"),				// 게임인증토큰 요청시 오류
	API_ERR_MOBILE_PAY("2004"),						// 잘못된 결제 정보 요청시
	API_ERR_MOBILE_BUY("2005"),						// 모바일 구매신청시 일반적 오류
	API_ERR_TRANSACTION_NOT_EXIST("2006"),			// 트랜젝션 ID가 존재하지 않을 시
	API_ERR_TRANSACTION_EXPIRED("2007"), 			// 트랜젝션 ID가 만료 됐을 시
	
	// Continuous Billing
	API_ERR_NOT_EXIST_MEMBER_PAY_INFO("3000"), 		// MemberPayInfo가 존재하지 않는 경우
	API_ERR_EXCEED_PAY_AMOUNT_APP("3001"), 			// 파트너의 가격 설정을 넘어서는 경우
	API_ERR_EXCEED_PAY_AMOUNT_PG("3002"), 			// PG사의 취급액을 넘어서는 경우
	API_ERR_EXCEED_PAY_AMOUNT_MEMBER("3003"), 		// 회원의 결제액을 넘어서는 경우
	
	
	API_ERR_EXEC("300"),

	API_ERR_REQ_PATH("400"),

	API_ERR_DOWN_SVC("500"),
	
    API_ERR_PAY_USER_CANCEL("20000"),
    API_ERR_PAY_ITEM_UNAVAILABLE("20001"),
    API_ERR_PAY_SERVICE_UNAVAILABLE("20002"),
    API_ERR_PAY_GOOGLE_NOT_SUPPORTED("20010"),
    API_ERR_PAY_GOOGLE_DEVELOPER("20011"),
    API_ERR_PAY_GOOGLE_ERROR("20012"),
	
	API_ERR_UNKNOWN("999"),
	;

	/**
	 * Every code must be unique; if two constants shared one, getErrorCode would always return the
	 * first declared.
	 */
	public String code;

	ErrorCode(String code) {
		this.code = code;
	}

	/**
	 * Linear scan over all constants. An unmatched or null code yields API_ERR_EXEC ("300"), not
	 * API_ERR_UNKNOWN ("999"), because equals(null) is false for every constant.
	 */
	public static ErrorCode getErrorCode(String apiResponseCode) {
		for (ErrorCode e : ErrorCode.values())
			if (e.code.equals(apiResponseCode))
				return e;
		return API_ERR_EXEC;
	}
}
