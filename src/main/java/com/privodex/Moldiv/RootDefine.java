package com.privodex.Moldiv;

import com.privodex.payment.ad.AdLocation;

/**
 * Compile-time switches for logging, ads and in-app service. All are static final constants.
 */
public class RootDefine {


	// Logging can use only debug mode.
	public static final boolean LOG_DEBUG_ENABLED = false;


	// Logging can used release mode.
	public static final boolean LOG_PRINT_ENABLED = false;


	// Logging application once time event.
	public static final boolean LOG_APP_ONCE_ENABLED = true;


	// Logging return activity class with major info (like device information).
	public static final boolean DEVICE_INFORMATION_PRINT_ENABLED = false;


	public static final boolean LOG_CRASH_REPORT_ENABLED = true;


	// 광고 테스트용 광고 보여주기 여부와 어떤 위치 광고 정보 보여줄것인지 결정할수 있음.
	public static final boolean AD_TEST_KEY_ENABLED = false;
	/**
	 * Picks which ad location's test info is shown when AD_TEST_KEY_ENABLED is true.
	 */
	public static final AdLocation AD_TEST_LOCATION = AdLocation.DEFAULT;
	public static final boolean AD_LOG_KEY_ENABLED = false;
	public static final boolean AD_TEST_DEVICE_ENABLED = false;


	public static final boolean IN_APP_SERVICE_DEBUG_ENABLED = false;
	public static final boolean IN_APP_SERVICE_PURCHASED_ENABLED = false;

}
