/*
 * Builds a small tap-here guide bubble that loops a video from the app's assets inside a rounded
 * square, with a white label strip over its bottom edge and a pointing arrow with its own shadow
 * below. Sizes, label text, font size, text color and video file come from detailOptions keys,
 * with pixel defaults from GlobalResource.getPxInt. Playback follows the view's life: attaching
 * registers lifecycle callbacks, each layout pass calls didBecomeActive to create or start the
 * player, and detaching, backgrounding, release or texture destruction free it. The videoPrepared
 * flag lets the prepared callback and playVideo meet, and whichever of them runs second starts
 * playback.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.app.AppApplication;
import com.privodex.ui.RoundedFrameLayout;
import com.privodex.ui.TextureLayout;
import com.privodex.ui.text.TextAutoResizeLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * As lifecycle callbacks, this view maps resumed to didBecomeActive and paused to
 * didEnterBackground. onAttachedToWindow registers the separate lifecycleCallbacks object instead.
 */
public class GuideVideoTapHereView extends GuideTapHereView implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "GuideTapHereLayout";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    public void onActivityStarted(Activity activity) {
    }
    @Override
    public void onActivityResumed(Activity activity) {
        didBecomeActive();
    }
    @Override
    public void onActivityPaused(Activity activity) {
        didEnterBackground();
    }
    @Override
    public void onActivityStopped(Activity activity) {

    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Outermost child, sized to the wrap size. It holds the shadow view and, drawn beneath it, the
     * arrow shadow.
     */
    private FrameLayout wrapView;
    private LinearLayout shadowView;
    private FrameLayout tapHereContentView;
    private RoundedFrameLayout roundedCornerArea;
    private LinearLayout arrowView;
    private LinearLayout arrowShadowLayout;
    private LinearLayout labelBackgroundLayout;
    private TextAutoResizeLayout label;

    /**
     * Null when there is no player. prepareVideo sets it and releaseMediaPlayer clears it.
     */
    private MediaPlayer videoPlayer;
    private TextureLayout textureLayout;
    /**
     * False after every release. The first of onPrepared and playVideo sets it, and a true value
     * tells the second of them to start the player.
     */
    private boolean videoPrepared = false;

    public GuideVideoTapHereView(Context context, HashMap<String, Object> detailOption) {
        super(context, detailOption);
    }

    @Override
    protected void initSubviews() {

        /**
         * 전체 layout에 흰색 그림자 주기 위해 감싸주는 layout
         */
        FrameLayout.LayoutParams wrapViewLayoutParams =
                new FrameLayout.LayoutParams(getWrapViewSize().getWidth(), getWrapViewSize().getHeight());
        wrapView = new FrameLayout(getContext());
        wrapView.setLayoutParams(wrapViewLayoutParams);

        /**
         * 매력적인 그림자 효과 위해 크기가 더 큰 어두운 shadow
         */
        LinearLayout.LayoutParams shadowViewLayoutParams =
                new LinearLayout.LayoutParams(getShadowViewSize().getWidth(), getShadowViewSize().getHeight());
        shadowView = new LinearLayout(getContext());
        shadowView.setLayoutParams(shadowViewLayoutParams);
        Drawable shadow = GlobalResource.getDrawable("taphere_video_shadow_01");
        // An alpha of 51 out of 255 is about 20 percent opacity.
        shadow.setAlpha(51);
        shadowView.setBackground(shadow);
        shadowView.setGravity(Gravity.CENTER);


        /**
         * 실제 가이드가 표시될 컨텐츠를 보관하는 layout
         */
        LinearLayout.LayoutParams tapHereContentViewLayoutParams =
                new LinearLayout.LayoutParams(getTapHereContentViewSize().getWidth(), getTapHereContentViewSize().getHeight());
        tapHereContentView = new FrameLayout(getContext());
        tapHereContentView.setLayoutParams(tapHereContentViewLayoutParams);


        /**
         * 모서리가 둥근 정사각형 영역
         */
        FrameLayout.LayoutParams roundedCornerAreaLayoutParams = new FrameLayout.LayoutParams(
                getTapHereContentViewSize().getWidth(), getTapHereContentViewSize().getWidth());
        // The side of the square equals the content width. With the default content size of 68 by
        // 72, the 4 units of height left below the square hold the arrow, whose default height is
        // 4.
        roundedCornerArea = new RoundedFrameLayout(getContext());
        roundedCornerArea.setLayoutParams(roundedCornerAreaLayoutParams);
        roundedCornerArea.setStrokeWidth(0);
        roundedCornerArea.setStrokeColor(0);
        roundedCornerArea.setRoundRadius(GlobalResource.getPxInt(4));
        roundedCornerArea.setSolidColor(0);


        /**
         * 이미지 아래 흰색 배경의 글자 비율
         * label 치수는 아래 layout에서 관리
         */
        FrameLayout.LayoutParams labelBackgroundLayoutParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Math.ceil(getTapHereContentViewSize().getWidth() * 0.25F));
        // The strip's height is a quarter of the content width, rounded up, so 68 gives 17.
        // Gravity keeps the strip at the bottom of the square, over the video.
        labelBackgroundLayoutParams.gravity = Gravity.BOTTOM;
        labelBackgroundLayout = new LinearLayout(getContext());
        labelBackgroundLayout.setGravity(Gravity.CENTER);
        labelBackgroundLayout.setBackgroundColor(Color.WHITE);
        labelBackgroundLayout.setLayoutParams(labelBackgroundLayoutParams);

        /**
         * 흰색 박스 안에 표시되는 회색 글씨
         */
        LinearLayout.LayoutParams labelLayoutParams =
                new LinearLayout.LayoutParams(getTextLabelSize().getWidth(), getTextLabelSize().getHeight());
        labelLayoutParams.topMargin = GlobalResource.getPxInt(0.5F);
        label = new TextAutoResizeLayout(getContext());
        label.setPadding(0, GlobalResource.getPxInt(1.0F), 0, 0);
        label.setLayoutParams(labelLayoutParams);
        label.setBackgroundColor(Color.WHITE);
        label.setHorizontalAlignment(TextAutoResizeLayout.HorizontalAlignment.CENTER);
        label.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.MIDDLE);
        label.textView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        label.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getNameLabelFontSize());
        label.textView.setTextColor(getNameLabelTextColor());
        label.textView.setSingleLine(true);
        label.textView.setIncludeFontPadding(true);
        label.textView.setText(getNameLabelTitleName());


        /**
         * The guide video plays in this layout; added before the label, so the label draws over it
         */
        textureLayout = new TextureLayout(getContext());
        textureLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        labelBackgroundLayout.addView(label);

        roundedCornerArea.addView(textureLayout);
        roundedCornerArea.addView(labelBackgroundLayout);
        tapHereContentView.addView(roundedCornerArea);
        // Must run after tapHereContentView exists, because it reads that view's layout params. It
        // also adds the arrow shadow to wrapView before shadowView, so the arrow shadow is drawn
        // underneath.
        initArrowView();
        shadowView.addView(tapHereContentView);
        wrapView.addView(shadowView);
        addView(wrapView);
    }

    private void initArrowView() {
        LinearLayout.LayoutParams arrowShadowLayoutLayoutParams =
                new LinearLayout.LayoutParams(getArrowShadowLayoutSize().getWidth(), getArrowShadowLayoutSize().getHeight());
        arrowShadowLayout = new LinearLayout(getContext());
        arrowShadowLayout.setLayoutParams(arrowShadowLayoutLayoutParams);
        Drawable shadow = GlobalResource.getDrawable("taphere_video_shadow_02");
        // An alpha of 76 out of 255 is about 30 percent opacity.
        shadow.setAlpha(76);
        arrowShadowLayout.setBackground(shadow);
        // Centers the arrow shadow horizontally in wrapView, flush with its bottom. The default 76
        // by 80 wrap and 14 by 14 shadow give x 31 and y 66.
        arrowShadowLayout.setX((float) (getWrapViewSize().getWidth() - getArrowShadowLayoutSize().getWidth()) / 2.0F);
        arrowShadowLayout.setY(getWrapViewSize().getHeight() - getArrowShadowLayoutSize().getHeight());
        wrapView.addView(arrowShadowLayout);

        LinearLayout.LayoutParams arrowViewLayoutParams =
                new LinearLayout.LayoutParams(getArrowViewSize().getWidth(), getArrowViewSize().getHeight());
        arrowView = new LinearLayout(getContext());
        arrowView.setLayoutParams(arrowViewLayoutParams);
        arrowView.setBackground(GlobalResource.getDrawable("taphere_video_arrow"));
        // Centers the arrow in the content view: (68 − 8) / 2 = 30. A y equal to the content width
        // places the arrow right under the rounded square.
        arrowView.setX((int) ((tapHereContentView.getLayoutParams().width - arrowViewLayoutParams.width) / 2.0F));
        arrowView.setY(getTapHereContentViewSize().getWidth());
        tapHereContentView.addView(arrowView);
    }

    private float getShowDuration() {
        return 0.5F;
    }

    private float getHideDuration() {
        return 0.3F;
    }

    private String getVideoFileResourceName() {

        String key = "videoFileResourceName";
        // The option is cast to String and used as a file name inside the assets video folder.
        if (detailOptions.containsKey(key)) {
            return "video/" + ((String) detailOptions.get(key));
        }
        return "video/taphere_film.mp4";
    }

    private Size getWrapViewSize() {

        String key = "wrapViewSize";
        // Option values under the size keys are cast to Size, so a value of any other type throws
        // ClassCastException.
        if (detailOptions.containsKey(key)) {
            return (Size) detailOptions.get(key);
        }
        return new Size(GlobalResource.getPxInt(76), GlobalResource.getPxInt(80));
    }

    private Size getShadowViewSize() {

        // A square whose side is the wrap width, so the default is 76 by 76.
        return new Size(getWrapViewSize().getWidth(), getWrapViewSize().getWidth());
    }

    private Size getTapHereContentViewSize() {
        String key = "tapHereContentViewSize";
        if (detailOptions.containsKey(key)) {
            return (Size) detailOptions.get(key);
        }
        return new Size(GlobalResource.getPxInt(68), GlobalResource.getPxInt(72));
    }

    private Size getArrowViewSize() {

        String key = "arrowViewSize";
        if (detailOptions.containsKey(key)) {
            return (Size) detailOptions.get(key);
        }
        return new Size(GlobalResource.getPxInt(8), GlobalResource.getPxInt(4));
    }

    private Size getArrowShadowLayoutSize() {
        String key = "arrowShadowLayoutSize";
        if (detailOptions.containsKey(key)) {
            return (Size) detailOptions.get(key);
        }
        return new Size(GlobalResource.getPxInt(14), GlobalResource.getPxInt(14));
    }

    private Size getTextLabelSize() {
        String key = "textLabelSize";
        if (detailOptions.containsKey(key)) {
            return (Size) detailOptions.get(key);
        }
        // The default width is 90 percent of the content width, truncated, so 68 gives 61.
        return new Size((int) (getTapHereContentViewSize().getWidth() * 0.9F), GlobalResource.getPxInt(12));
    }
    private String getNameLabelTitleName() {
        String key = "nameLabelTitleName";
        if (detailOptions.containsKey(key)) {
            return (String) detailOptions.get(key);
        }
        return "FILM";
    }
    private float getNameLabelFontSize() {
        String key = "nameLabelFontSize";
        if (detailOptions.containsKey(key)) {
            // The option must be a boxed Integer. It is widened to float and used in initSubviews
            // as a pixel text size.
            return (int) detailOptions.get(key);
        }
        return (float) GlobalResource.getPxInt(8.5F);
    }
    private int getNameLabelTextColor() {
        String key = "nameLabelTextColor";
        if (detailOptions.containsKey(key)) {
            return (int) detailOptions.get(key);
        }
        return Color.parseColor("#595959");
    }

    @Override
    public void show() {

        // Starting at alpha 0 makes every show fade in from fully transparent, even if the view
        // was visible. 0.5 is passed as the duration.
        setAlpha(0.0F);

        Animator animator = GlobalAnimator.animateView(this, getShowDuration(), new GlobalAnimator.AnimatorCallback() { public void animatorAnimateView(View v, List<PropertyValuesHolder> animators) {

            animators.add(GlobalAnimator.getAlphaHolder(1.0F));
        }});
        animator.start();
    }

    @Override
    public void hideWithCompletion(Runnable completion) {

        Animator animator = GlobalAnimator.animateView(this, getHideDuration(), new GlobalAnimator.AnimatorCallback() { public void animatorAnimateView(View v, List<PropertyValuesHolder> animators) {

            animators.add(GlobalAnimator.getAlphaHolder(0.0F));
        }});
        // The completion may be null. Because Animator also reports end after a cancel, the
        // completion runs in that case too.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            // Hands the new texture to the player, then sets looping, prepares synchronously and
            // seeks to the start. Any exception, such as one from a player that has no data
            // source, is printed and leaves playback unstarted.
            Surface videoSurface = new Surface(surface);

            try {

                videoPlayer.setSurface(videoSurface);
                videoPlayer.setLooping(true);
                videoPlayer.prepare();
                videoPlayer.seekTo(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The local Surface wrapper is released after the attempt, whether or not it
                // succeeded.
                videoSurface.release();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releases the texture, frees the player and detaches this listener, so the next
            // prepareVideo sets everything up again.
            if (surfaceTextureListener != null) {
                surface.release();
            }
            releaseMediaPlayer();

            textureLayout.setSurfaceTextureListener(null);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The other half of the handshake with playVideo. If playVideo ran first, the player
            // starts now; otherwise the flag is set and the next playVideo starts it.
            if (videoPrepared == true) {
                mp.start();
            } else {
                videoPrepared = true;
            }
        }
    };

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow. It forwards
     * resumed, paused and destroyed to this view's methods of the same names.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


        }
        @Override
        public void onActivityStarted(Activity activity) {

        }
        @Override
        public void onActivityResumed(Activity activity) {

            resume();
        }
        @Override
        public void onActivityPaused(Activity activity) {

            pause();
        }
        @Override
        public void onActivityStopped(Activity activity) {

        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
        @Override
        public void onActivityDestroyed(Activity activity) {

            destroy();
        }
    };

    private void prepareVideo() {

        // Reached only through didBecomeActive while videoPlayer is null, so no earlier player is
        // overwritten.
        videoPlayer = new MediaPlayer();
        videoPlayer.setOnPreparedListener(preparedListener);

        try {
            // An IOException, for example from a missing asset, is printed. The player then has no
            // data source, and the later prepare fails inside the surface callback's catch.
            AssetFileDescriptor afd = getContext().getAssets().openFd(getVideoFileResourceName());
            videoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (textureLayout != null) {
            textureLayout.setSurfaceTextureListener(surfaceTextureListener);
            // When the texture already exists, the available callback is called directly so setup
            // does not wait for it. Otherwise the listener runs once the texture appears.
            if (textureLayout.isAvailable()) {
                surfaceTextureListener.onSurfaceTextureAvailable(textureLayout.getSurfaceTexture(), textureLayout.getWidth(), textureLayout.getHeight());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers the lifecycle forwarding before the superclass handles the attach.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onAttachedToWindow();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Frees the player on detach. A reattached view gets a new player on its next layout pass
        // through didBecomeActive.
        releaseMediaPlayer();
    }
    public void didEnterBackground() {

        releaseMediaPlayer();
    }
    private void didBecomeActive() {

        // An existing player is reused. A new one is prepared only after releaseMediaPlayer has
        // nulled it, on background, detach, release or when the texture is destroyed.
        if (videoPlayer == null) {
            prepareVideo();
        }

        playVideo();
    }
    private void playVideo() {

        // For example, if onPrepared fired first and set the flag, this call starts the player. If
        // this call runs first, it sets the flag and onPrepared starts playback. Because every
        // layout pass reaches here, a player that is already started gets start called again.
        if (videoPrepared == true) {
            videoPlayer.start();
        } else {
            videoPrepared = true;
        }
    }
    public void resume() {

    }
    public void pause() {

    }
    public void destroy() {

    }
    @Override
    public void release() {

        super.release();

        // pause and destroy sit inside the try, so an exception from them cannot skip
        // releaseMediaPlayer.
        try {
            pause();
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseMediaPlayer();
    }
    private void releaseMediaPlayer() {
        if (videoPlayer != null) {
            try {
                // stop throws IllegalStateException in states that forbid it, for example on a
                // player that was never prepared. The exception is caught so that release and the
                // reset still run.
                videoPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            videoPlayer.release();
            videoPlayer = null;
            // Clearing the flag restarts the handshake for the next player.
            videoPrepared = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The child is measured with the parent's sizes as AT_MOST limits. This view always
        // reports the wrap size, whatever the parent's specs are.
        wrapView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

        setMeasuredDimension(getWrapViewSize().getWidth(), getWrapViewSize().getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // Gives wrapView the full measured bounds of this view.
        wrapView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Every layout pass starts or resumes playback, and a new player is made on the first pass
        // after attach or after any release.
        didBecomeActive();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    public void setTapHereContentOffset(float boundWidth, float x, float y) {

        // Moves the whole view to x and y, then shifts the arrow, replacing the centered x set in
        // initArrowView. For example, a measured width of 76 and an arrow width of 8 give 38 − 8 =
        // 30, and a boundWidth of 10 puts the arrow at x 20.
        setX(x);
        setY(y);

        float centerPointX = getMeasuredWidth() / 2.0F;
        float pointPosX = centerPointX - arrowView.getMeasuredWidth();

        arrowView.setX(pointPosX - boundWidth);
    }
}
