// Stand-in for the Kakao SDK's KakaoStoryService: no Kakao story account here, so every request
// answers onNotKakaoStoryUser.
package com.kakao;

import android.os.Bundle;

import java.io.File;
import java.util.List;

public class KakaoStoryService {
    public enum StoryType { NOTE, PHOTO, LINK }

    public static void requestMultiUpload(KakaoStoryHttpResponseHandler<String[]> handler, List<File> files) {
        handler.onNotKakaoStoryUser();
    }

    public static void requestPost(StoryType type, KakaoStoryHttpResponseHandler<MyStoryInfo> handler, Bundle params) {
        handler.onNotKakaoStoryUser();
    }
}
