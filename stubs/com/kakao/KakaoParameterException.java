// Stand-in for the Kakao SDK's KakaoParameterException.
package com.kakao;

public class KakaoParameterException extends Exception {
}
