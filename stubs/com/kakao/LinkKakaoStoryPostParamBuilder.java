// Stand-in for the Kakao SDK's LinkKakaoStoryPostParamBuilder.
package com.kakao;

public class LinkKakaoStoryPostParamBuilder extends BasicKakaoStoryPostParamBuilder {
    public LinkKakaoStoryPostParamBuilder(KakaoStoryLinkInfo linkInfo) {
    }
}
