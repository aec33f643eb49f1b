// Stand-in for the Kakao SDK's MyStoryInfo.
package com.kakao;

public class MyStoryInfo {
    private String id;

    public String getId() {
        return id;
    }
}
