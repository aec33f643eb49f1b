package com.privodex.kakaostory;

/**
 * 공통사용되는 변수 정의
 */
public class KakaoCommon {

    //kakao login constant
    public static final String PREF_KEY_KAKAO_LOGIN_STATE = "isKakaoLogIn";
}
