/*
 * Holds package-wide constants for the core: server, CDN and error-report base addresses, network
 * timeouts, feature switches, and sample media and slot codes. SDK_VERSION alone is not final, and
 * setSDKVersion rewrites it.
 */
package com.zenlero.sdk.core;

class zenlero_constant {
	public static final boolean DEBUG = false;										// 디버깅용

	// SDK version
	static String SDK_VERSION = "1.1.5";

	static final String BASE_SERVER_URL = "http://ads.sdkvendor.example";			// Real Server
    static final String BASE_DEV_SERVER_URL = "http://tads.sdkvendor.example";

	static final String CDN_ZENLERO_URL = "https://cdn.sdkvendor.example";
	static final String TRACE_REPOTING_URL = "http://sdkvendor.example/error/app_client_log.html";

	static final boolean ENABLE_CHECK_VM = true;							// 가상머신 체크

	static final boolean ENABLE_USE_TEST_SLOT = false;						// 테스트 슬롯 사용 여부
	

	
	// network
	static final int NETWORK_CONNECTION_TIMEOUT = 1000;
	/**
	 * The read timeout is twice the connection timeout.
	 */
	static final int NETWORK_READ_TIMEOUT = 2000;

	// For Test
	static final String SAMPLE_MEDIACODE = "zenlero";
	static final String SAMPLE_SLOTCODE = "test_ads";

}
