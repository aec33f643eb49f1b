// Stand-in for the Kakao SDK's KakaoStoryHttpResponseHandler.
package com.kakao;

public abstract class KakaoStoryHttpResponseHandler<T> {
    protected abstract void onHttpSuccess(T result);

    protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
    }

    protected void onNotKakaoStoryUser() {
    }

    protected void onFailure(APIErrorResult errorResult) {
    }
}
