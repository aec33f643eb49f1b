// Stand-in for the Kakao SDK's KakaoStoryLinkInfo.
package com.kakao;

public class KakaoStoryLinkInfo {
}
