// Stand-in for the Kakao SDK's PhotoKakaoStoryPostParamBuilder.
package com.kakao;

public class PhotoKakaoStoryPostParamBuilder extends BasicKakaoStoryPostParamBuilder {
    public PhotoKakaoStoryPostParamBuilder(String[] imageURLs) {
        params.putStringArray("image_url_list", imageURLs);
    }
}
