/*
 * Posts the image saved at LayoutSaveImageCreator.savedPath to KakaoStory as a photo story, and
 * reports the outcome through one PostingListener callback. uploadImage stores the text and
 * visibility in fields and uploads the file with KakaoStoryService.requestMultiUpload. On success
 * it passes the returned image URLs to requestPostPhoto, which builds photo parameters and hands
 * them to requestPost. requestPost adds the shared execute and market parameters plus the
 * visibility, sends the post and keeps the new story id. Handled failures and caught exceptions
 * end in onFinishPosting(false), and a successful post ends in onFinishPosting(true), so the
 * listener has to be set with setPostingListenerDelegate before uploadImage runs.
 */
package com.privodex.kakaostory;

import android.os.Bundle;

import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.kakao.APIErrorResult;
import com.kakao.BasicKakaoStoryPostParamBuilder;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoStoryHttpResponseHandler;
import com.kakao.KakaoStoryLinkInfo;
import com.kakao.KakaoStoryService;
import com.kakao.LinkKakaoStoryPostParamBuilder;
import com.kakao.MyStoryInfo;
import com.kakao.NoteKakaoStoryPostParamBuilder;
import com.kakao.PhotoKakaoStoryPostParamBuilder;
import com.kakao.helper.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KakaoStoryPostingAction
{
    /**
     * Post text, written by uploadImage and read by requestPostPhoto, requestPostLink and
     * requestPostNote when they build their parameters.
     */
    private String content;
    // scrap
    private final String execParam  = "kakaoYOUR_KAKAO_APP_KEY://kakaostory";
    /**
     * The execute param above is set for both Android and iOS in requestPost, while this market
     * URL goes only to the Android side and appStoreParam only to the iOS side.
     */
    private final String marketParam = "market://details?id=com.privodex.Moldiv";
    private final String appStoreParam = "https://itunes.apple.com/app/id608188610";
    private String scrapUrl = "http://developers.kakao.com";
    // permission
    private boolean isPermissionPublic = true;

    /**
     * 저장된 이미지를 업로드한 뒤 사진 게시물을 등록하고, 결과를 listener에 알림.
     * @param isPublic - 공개설정
     * @param content - 컨텐츠
     */
    public void uploadImage(final String content, final boolean isPublic) {
        // These go into fields because requestPost reads them. The upload callback sets them again
        // from this call's values right before posting.
        this.isPermissionPublic = isPublic;
        this.content = content;

        try {
            // The SDK call takes a list of files, and here it holds the one saved image.
            final List<File> imageFilePaths = new ArrayList<File>();

            // savedPath is a static field read at call time, so whatever image was saved last is
            // the one uploaded.
            File uploadFile = new File(LayoutSaveImageCreator.savedPath);

            imageFilePaths.add(uploadFile);

            // Asynchronous: uploadImage returns before the upload finishes, and each override
            // below ends by calling the listener.
            KakaoStoryService.requestMultiUpload(new MyKakaoStoryHttpResponseHandler<String[]>() {
                @Override
                protected void onHttpSuccess(final String[] result) {
                    // A missing or empty URL array means nothing came back to post, so posting is
                    // skipped and failure is reported.
                    if (result == null || result.length == 0) {
                        posting_listener.onFinishPosting(false);
                        return;
                    }

                    // kakaostory photo upload
                    KakaoStoryPostingAction.this.content = content;
                    isPermissionPublic = isPublic;
                    // result holds the uploaded image URLs, one entry for the one file here, and
                    // these become the photo post's images.
                    requestPostPhoto(result);
                }

                @Override
                protected void onHttpSessionClosedFailure(final APIErrorResult errorResult) {
                    // super runs the MyKakaoStoryHttpResponseHandler version first: empty for a
                    // closed session or a non-user, and a log line for a general failure.
                    super.onHttpSessionClosedFailure(errorResult);
                    posting_listener.onFinishPosting(false);
                }

                @Override
                protected void onNotKakaoStoryUser() {
                    super.onNotKakaoStoryUser();
                    posting_listener.onFinishPosting(false);
                }

                @Override
                protected void onFailure(final APIErrorResult errorResult) {
                    super.onFailure(errorResult);
                    posting_listener.onFinishPosting(false);
                }
            }, imageFilePaths);
        } catch(Exception e) {
            // An exception while starting the upload is still reported as a failure, so the caller
            // always hears back from this path.
            e.printStackTrace();
            posting_listener.onFinishPosting(false);
        }
    }

    /**
     * 노트 게시물을 등록합니다. (포스팅)
     */
    private void requestPostNote() {

        // Text-only post built from the content field; it goes through the same requestPost
        // parameters and callbacks as the other types.
        final NoteKakaoStoryPostParamBuilder postParamBuilder = new NoteKakaoStoryPostParamBuilder(content);

        requestPost(KakaoStoryService.StoryType.NOTE, postParamBuilder);
    }

    /**
     * 이미지 업로드 후에는 사진을 게시물을 등록합니다. (포스팅)
     * @param imageURLs - 이미지 url
     */
    private void requestPostPhoto(String[] imageURLs) {



        // content is read from the field here, so it has to be set before the upload callback
        // runs; both uploadImage and that callback set it.
        final PhotoKakaoStoryPostParamBuilder postParamBuilder = new PhotoKakaoStoryPostParamBuilder(imageURLs);
        postParamBuilder.setContent(content);

        requestPost(KakaoStoryService.StoryType.PHOTO, postParamBuilder);
    }

    /**
     * 링크를 등록합니다. (포스팅)
     * @param kakaoStoryLinkInfo
     */
    private void requestPostLink(KakaoStoryLinkInfo kakaoStoryLinkInfo) {
        // Link post that carries the link info, with the content field as its text.
        final LinkKakaoStoryPostParamBuilder postParamBuilder = new LinkKakaoStoryPostParamBuilder(kakaoStoryLinkInfo);
        postParamBuilder.setContent(content);

        requestPost(KakaoStoryService.StoryType.LINK, postParamBuilder);
    }

    /**
     * 포스팅
     * @param storyType - 포스팅 타입
     * @param postParamBuilder - 포스팅 파라미터
     */
    private void requestPost(final KakaoStoryService.StoryType storyType, final BasicKakaoStoryPostParamBuilder postParamBuilder) {
        // Every story type gets the same execute and market parameters before visibility is added.
        postParamBuilder.setAndroidExecuteParam(execParam)
                .setIOSExecuteParam(execParam)
                .setAndroidMarketParam(marketParam)
                .setIOSMarketParam(appStoreParam);

        // true maps to PUBLIC and false to FRIENDS; the flag is the field that uploadImage set.
        if(isPermissionPublic) {
            postParamBuilder.setPermission(BasicKakaoStoryPostParamBuilder.PERMISSION.PUBLIC);
        }
        else {
            postParamBuilder.setPermission(BasicKakaoStoryPostParamBuilder.PERMISSION.FRIENDS);
        }

        try {
            // A KakaoParameterException from building or sending is caught below and reported as a
            // failed post.
            Bundle storyPostParams = postParamBuilder.build();

            KakaoStoryService.requestPost(storyType, new MyKakaoStoryHttpResponseHandler<MyStoryInfo>() {

                @Override
                protected void onHttpSuccess(final MyStoryInfo result) {
                    // The story id is kept only when the server returns one, and success is
                    // reported either way.
                    if (result.getId() != null) {
                        lastMyStoryId = result.getId();
                    }
                    posting_listener.onFinishPosting(true);
                }

                @Override
                protected void onHttpSessionClosedFailure(final APIErrorResult errorResult) {
                    super.onHttpSessionClosedFailure(errorResult);
                    posting_listener.onFinishPosting(false);
                }

                @Override
                protected void onNotKakaoStoryUser() {
                    super.onNotKakaoStoryUser();
                    posting_listener.onFinishPosting(false);
                }

                @Override
                protected void onFailure(final APIErrorResult errorResult) {
                    super.onFailure(errorResult);
                    posting_listener.onFinishPosting(false);
                }

            }, storyPostParams);
        } catch (KakaoParameterException e) {
            e.printStackTrace();
            posting_listener.onFinishPosting(false);
        }
    }

    /**
     * Base handler for both requests. The closed-session and non-user cases do nothing, and a
     * failure only logs, so each caller's override adds the listener call.
     */
    private abstract class MyKakaoStoryHttpResponseHandler<T> extends KakaoStoryHttpResponseHandler<T> {
        @Override
        protected void onHttpSessionClosedFailure(final APIErrorResult errorResult) {
        }

        @Override
        protected void onNotKakaoStoryUser() {
        }

        @Override
        protected void onFailure(final APIErrorResult errorResult) {
            final String msg = "MyKakaoStoryHttpResponseHandler : failure : " + errorResult;
            Logger.getInstance().d(msg);
        }
    }

    /**
     * Id of the most recent story this instance posted, written only in requestPost's success
     * callback.
     */
    private String lastMyStoryId;


    /**
     * PostingListener - setter
     */
    public void setPostingListenerDelegate(PostingListener posting_listener) {
        // Replaces the single listener; each result path of both requests calls it.
        this.posting_listener = posting_listener;
    }

    /**
     * Callback for the whole upload-then-post flow; isSuccess is true only after the post itself
     * succeeds.
     */
    public interface PostingListener {
        public void onFinishPosting(boolean isSuccess);
    }

    public PostingListener posting_listener;

}
