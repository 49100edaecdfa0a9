package com.zenlero.sdk.core;

class zenlero_constant {
	public static final boolean DEBUG 			= false;								//DEBUG MODE
	/**
	 * This is sent as the sdk query parameter on every ad request.
	 */
	static String	SDK_VERSION				= "1.1.7";								//SDK VERSION
	
	//Server URL
	static final String BASE_SERVER_URL = "https://ads.adserver.example"; 				// 일반 Base Server URL
	static final String BASE_DEV_SERVER_URL = "https://tads.adserver.example"; 		// 개발용 Base Server URL
	static final String CDN_ZENLERO_URL = "https://cdn.adserver.example";

	//Core Setting
	static final String TRACE_REPOTING_URL = "https://www.adserver.example/error/app_client_log.html";

	//summary
	static final boolean ENABLE_CHECK_VM = true; 									// DEBUGGER, EMULATOR 탐지 여부
	
	static final boolean ENABLE_USE_TEST_SLOT = false; 								// 테스트슬롯 이용
	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects, so each connect or read
	 * waits at most three seconds.
	 */
	static final int NETWORK_CONNECTION_TIMEOUT = 3000; 							// 커넥션 제한시간
	static final int NETWORK_READ_TIMEOUT = 3000; 									// 리드 제한시간

	//Sample
	static final String SAMPLE_MEDIACODE = "zenlero"; 								// 테스트용 매체코드
	static final String SAMPLE_SLOTCODE = "test_ads"; 								// 테스트용 슬롯코드

	
}
