// Stand-in for the Kakao SDK's BasicKakaoStoryPostParamBuilder.
package com.kakao;

import android.os.Bundle;

public class BasicKakaoStoryPostParamBuilder {
    public enum PERMISSION { PUBLIC, FRIENDS }

    protected final Bundle params = new Bundle();

    public BasicKakaoStoryPostParamBuilder setContent(String content) {
        params.putString("content", content);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setPermission(PERMISSION permission) {
        params.putString("permission", permission.name());
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setAndroidExecuteParam(String value) {
        params.putString("android_exec_param", value);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setIOSExecuteParam(String value) {
        params.putString("ios_exec_param", value);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setAndroidMarketParam(String value) {
        params.putString("android_market_param", value);
        return this;
    }

    public BasicKakaoStoryPostParamBuilder setIOSMarketParam(String value) {
        params.putString("ios_market_param", value);
        return this;
    }

    public Bundle build() throws KakaoParameterException {
        return params;
    }
}
