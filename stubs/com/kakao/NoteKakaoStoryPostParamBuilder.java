// Stand-in for the Kakao SDK's NoteKakaoStoryPostParamBuilder.
package com.kakao;

public class NoteKakaoStoryPostParamBuilder extends BasicKakaoStoryPostParamBuilder {
    public NoteKakaoStoryPostParamBuilder(String content) {
        setContent(content);
    }
}
