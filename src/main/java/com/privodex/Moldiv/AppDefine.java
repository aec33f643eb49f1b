package com.privodex.Moldiv;

import com.privodex.payment.ad.AdLocation;

/**
 * These are compile-time switches. Java inlines static final primitives into the classes that read
 * them, so those classes must be rebuilt after a value is flipped. LaunchActivity uses
 * GUIDE_PASS_ENABLED as the default for the "IntroSkip" preference. The four payment flags here
 * match AppDefinePaymentDefault.
 */
public class AppDefine {

    // 디바이스 정보 출력
    static  public final  boolean DEVICE_INFORMATION_PRINT_ENABLED = false;

    // 로그(Flurry) 설정
    public static final boolean LOG_APP_ONCE_ENABLED = true;
    public static final boolean LOG_CRASH_REPORT_ENABLED = true;

    // 프로젝트별 디버그 활성화
    public static final boolean LOG_DEBUG_ENABLED = false;
    public static final boolean LOG_LOOPER_ENABLED = false;
    public static final boolean LOG_PRINT_ENABLED = false;

    // 초기 시작 인트로 패스 우회술
    static public final boolean GUIDE_PASS_ENABLED = false;

    // 가이드(전체) 계속 보이기
    static public final boolean GUIDE_ALWAYS_SHOW_ENABLED = false;

    // 결제(전체)
    public static final boolean PAYMENT_START = true, PAYMENT_ALWAYS_ENABLED = false, PAYMENT_RESET = false, PAYMENT_DEBUG_PURCHASE = false;

    // 자동 저장
    static final public boolean AUTO_SAVE_SEQUENCE_ENABLED = false;

    // Picker 에서 Unsupported 파일 무시
    public final static boolean PICKER_IGNORING_UNSUPPORTED = false;

    // 타임라인 I420 변환중 Draw 수행 여부
    public final static boolean TIMELINE_I420_DRAW_INDEX_ENABLED = false;

    // 타임라인 I420 변환중 흰색 비트맵 사용 여부
    public final static boolean TIMELINE_I420_WHITE_BITMAP_ENABLED = false;

    // 타임라인 Thumbnail 로드 비활성화 여부
    public final static boolean TIMELINE_THUMBNAIL_LOAD_DISABLED = false;

    // 광고(전체)
    // 테스트 키 사용 여부
    public static final boolean AD_TEST_KEY_ENABLED = false;
    // 로그 여부
    public static final boolean AD_LOG_KEY_ENABLED = false;
    // 테스트 디바이스 활성화 여부
    public static final boolean AD_TEST_DEVICE_ENABLED = false;
    // 테스트 위치 지정
    public static final AdLocation AD_TEST_LOCATION = AdLocation.DEFAULT;

}
