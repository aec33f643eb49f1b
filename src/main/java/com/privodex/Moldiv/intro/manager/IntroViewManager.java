/*
 * Builds and drives an intro screen inside one RelativeLayout: a video area above a static
 * background image, a ViewPager of pages with dot indicators, a white splash cover that fades out,
 * and a final page with a logo, start text and a pulsing start button. newManager creates a single
 * shared instance, and getRootLayout() gives the root to attach; init builds every subview and
 * runs the completion callback only once that root has been laid out with a nonzero size.
 * actionPageScrolled and actionPageSelected take ViewPager-style page callbacks, stretch the video
 * frame, cross-fade the overlays and reveal the final page. The viewPagerNonTouch flag is shared
 * state that blocks the scroll effects while the splash is showing and after the final page
 * appears. releaseManager cancels animations and detaches views, and releaseMediaPlayer frees the
 * MediaPlayer.
 */
package com.privodex.Moldiv.intro.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.intro.adapter.IntroPagerAdapter;
import com.privodex.Moldiv.intro.ui.IntroCircleAnimatedView;
import com.privodex.Moldiv.intro.ui.IntroCircleView;
import com.privodex.Moldiv.intro.ui.IntroIndicatorView;
import com.privodex.Moldiv.intro.ui.IntroNonExtraSpaceTextView;
import com.privodex.Moldiv.intro.ui.fragment.TextFragment;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.ui.TextureLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class IntroViewManager {
    private static final String TAG = IntroViewManager.class.getSimpleName();

    /**
     * Process-wide instance behind getManager; null before newManager and after releaseManager.
     */
    private static IntroViewManager sharedInstance = null;

    /**
     * Delay handed to AppThread.runAsync before the splash cover starts fading.
     */
    private final float SPLASH_ANIMATION_DELAY = 2;
    /**
     * While true, actionPageScrolled does nothing. It is set when the splash is built, cleared
     * when the splash fade ends, and set again once the final page animation finishes.
     */
    private boolean viewPagerNonTouch = false;

    private RelativeLayout rootLayout;
    private TextureLayout topTextureLayout;
    private ImageView bottomImageView;

    private RelativeLayout topTextureFrameView;
    private RelativeLayout bottomTextureFrameView;
    private LinearLayout lastLayout;
    private ViewPager viewPagerView;

    private View backgroundLayout;
    private IntroIndicatorView indicatorView;
    private ImageView logoView;
    private IntroNonExtraSpaceTextView startMessageTextView;
    private RelativeLayout startButtonLayout;
    private IntroCircleAnimatedView circleAnimatedView;
    /**
     * Kept so that release can cancel the endlessly repeating pulse animators started by
     * startCircleAnimatedView.
     */
    private ObjectAnimator circleAlphaAnimator;
    private ObjectAnimator circleScaleAnimator;
    private IntroCircleView circleView;
    private ConstraintLayout splashScreenLayout;

    private IntroPagerAdapter viewPagerAdapter;

    /**
     * Source frame size that the transform math in updateTextureViewSize and topTextureViewScroll
     * compares against; set by getOriginalVideoSize.
     */
    private float videoWidth;
    private float videoHeight;

    private MediaPlayer mediaPlayer;
    private AssetFileDescriptor assetFileDescriptor;

    /**
     * Pixel size of the top video frame, worked out in initValue from the root size; the bottom
     * frame takes the rest of the long side.
     */
    private int introVideoWidth;
    private int introVideoHeight;

    public static IntroViewManager getManager() {
        return sharedInstance;
    }

    public static void newManager(Context context, FragmentManager fm, Runnable completion) {
        // Replaces any earlier instance without calling its release. The new instance has no
        // subviews until its root is attached and laid out, so the getters return null until the
        // completion runnable runs.
        sharedInstance = new IntroViewManager(context, fm, completion);
    }

    /**
     * Calls release and then drops the reference, so getManager returns null afterwards; a second
     * call does nothing.
     */
    public static void releaseManager() {
        if(sharedInstance != null) {
            sharedInstance.release();
            sharedInstance = null;
        }
    }

    private IntroViewManager(Context context, FragmentManager fm, Runnable completion) {

        // Initialize root view.
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Subviews are sized from the root's measured size, so building them is deferred until a
        // layout pass reports real dimensions.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Wait until the root view has a real size.
                if(v.getWidth() == 0 || v.getHeight() == 0)
                    return;

                // Posting runs init after the current layout pass ends, not inside onLayoutChange,
                // so the views added there are laid out in a fresh pass.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inflate each subviews.
                        init(context, fm);

                        if(completion != null) {
                            completion.run();
                        }
                    }
                });

                // The listener removes itself after the first nonzero layout, so init and the
                // completion run once even if the root is laid out again.
                rootLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Order matters: initValue sets introVideoWidth/Height and videoWidth/Height, which
     * initTextureView reads through updateTextureViewSize, so it must run before the view
     * builders.
     */
    private void init(Context context, FragmentManager fm) {
        // Initialize  background data for intro.
        initValue(context);

        // Initialize subviews.
        initMediaData(context);
        initViewPagerView(context, fm);
        initIndicatorView(context);
        initTextureView(context);

        // 로고용 반투명 백그라운드 추가
        initBackgroundLayout(context);

        // Animate before exit splash screen.
        initSplashScreenLayout(context, new Runnable() {
            @Override
            public void run() {
                topTextureLayout.setVisibility(View.VISIBLE);
            }
        });

        // Children draw in the order added, so the bottom image sits lowest and the splash cover,
        // added last, covers everything until its fade removes it.
        rootLayout.addView(bottomTextureFrameView);
        rootLayout.addView(viewPagerView);
        rootLayout.addView(indicatorView);
        rootLayout.addView(topTextureFrameView);
        rootLayout.addView(backgroundLayout);
        rootLayout.addView(splashScreenLayout);
    }

    /**
     * Tablets scale by 1.25 times the content width over 600 px-units, so a content width of
     * getPx(960) gives 1200 / 600 = 2.0. Phones scale by the width over 360 px-units and never go
     * below 1.
     */
    private float getScreenScale() {
        float screenScale = 1;
        if(GlobalFeature.getScreenType().isTablet()) {
            screenScale =  (GlobalFeature.getContentSize().width * 1.25f) / GlobalResource.getPx(600);
        } else {
            screenScale =  Math.max(GlobalFeature.getContentSize().width / GlobalResource.getPx(360), 1);
        }
        return screenScale;
    }

    /**
     * Makes a square centred in the content area. On a 1600 x 2560 tablet the side is 1600 * 0.32
     * = 512, so x = (1600 - 512) / 2 = 544 and y = (2560 - 512) / 2 = 1024. initSplashScreenLayout
     * uses only its width and height.
     */
    private Rect getSplashIconViewRect() {
        int iconContentSize;
        if(GlobalFeature.getScreenType().isTablet()) {
            iconContentSize = (int) (GlobalFeature.getContentSize().getShortLength() * 0.32f);
        } else {
            iconContentSize = GlobalResource.getPxInt(133);
        }
        var x = (GlobalFeature.getContentSize().width - iconContentSize) / 2;
        var y = (GlobalFeature.getContentSize().height - iconContentSize) / 2;

        return new Rect(x, y, x + iconContentSize, y + iconContentSize);
    }

    /**
     * These getters return null until init has run from the deferred layout callback.
     */
    public ViewPager getViewPager() {
        return viewPagerView;
    }

    public PagerAdapter getViewPagerAdapter() {
        return viewPagerAdapter;
    }

    public TextureLayout getTopTextureLayout() {
        return topTextureLayout;
    }

    public RelativeLayout getTopTextureFrameView() {
        return topTextureFrameView;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getBottomMinimumHeight() {
        if(GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(260);
        } else {
            return GlobalResource.getPxInt(192);
        }
    }

    public int getIndicatorHorizontalSpacing() {
        return GlobalResource.getPxInt(10);
    }

    public int getIndicatorSize() {
        return GlobalResource.getPxInt(3.5f);
    }

    /**
     * On API 35 and above the bottom window inset is added to the fixed margin, so the dots sit
     * above that inset area rather than behind it.
     */
    public int getIndicatorBottomMargin() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if(GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(23) + GlobalFeature.getWindowInsetBottom();
            } else {
                return GlobalResource.getPxInt(29) + GlobalFeature.getWindowInsetBottom();
            }
        } else {
            if(GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(23);
            } else {
                return GlobalResource.getPxInt(29);
            }
        }
    }

    /**
     * Logo and start-button dimensions all scale by getScreenScale before conversion, so a scale
     * of 2 turns the 250 logo width into getPxInt(500).
     */
    public int getLogoViewWidth() {
        return GlobalResource.getPxInt(250 * getScreenScale());
    }

    public int getLogoViewHeight() {
        return GlobalResource.getPxInt(58 * getScreenScale());
    }

    public int getLogoTextSpacing() {
        return GlobalResource.getPxInt(7 * getScreenScale());
    }

    public int getLogoStartTextSize() {
        return GlobalResource.getPxInt(21 * getScreenScale());
    }

    public int getStartTextButtonSpacing() {
        return GlobalResource.getPxInt(18 * getScreenScale());
    }

    public int getStartButtonSize() {
        return GlobalResource.getPxInt(64 * getScreenScale());
    }

    public int getStartButtonLayoutSize() {
        return GlobalResource.getPxInt(90 * getScreenScale());
    }

    public IntroCircleView getCircleView() {
        return circleView;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Builds the final page's views on demand from actionPageSelected and centres them over
     * everything already in the root, since lastLayout is added last.
     */
    private void addLastPage() {
        initLastLayout(rootLayout.getContext());
        initLogoView(rootLayout.getContext());
        initStartTextView(rootLayout.getContext());
        initStartButtonLayout(rootLayout.getContext());

        lastLayout.addView(logoView);
        lastLayout.addView(startMessageTextView);
        lastLayout.addView(startButtonLayout);
        rootLayout.addView(lastLayout);
    }

    /**
     * Returns null if the asset can't be opened or decoded, and prints the stack trace; callers
     * pass the result on unchecked.
     */
    private Bitmap getAssetsBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    /**
     * Hard-coded rather than read from the video file, so these numbers must match the frame size
     * of the intro video for the scaling to come out right.
     */
    private void getOriginalVideoSize(Context context) {
        videoWidth = 960;
        videoHeight = 720;
    }

    /**
     * The top frame is 1.1 times the short length tall unless that would leave less than
     * getBottomMinimumHeight below it. For 1080 x 2340 with a 500 px minimum, 1188 + 500 <= 2340,
     * so the height is 1188. For 1080 x 1800 with 700, 1888 > 1800, so the height is 1800 - 700 =
     * 1100.
     */
    private void initValue(Context context) {
        AGSize contentSize = new AGSize(rootLayout.getWidth(), rootLayout.getHeight());
        int bottomMinimumHeight = getBottomMinimumHeight();
        if(((int) (contentSize.getShortLength() * 1.1f) + bottomMinimumHeight) > contentSize.getLongLength()) {
            introVideoHeight = contentSize.getLongLength() - bottomMinimumHeight;
        } else {
            introVideoHeight = (int) (contentSize.getShortLength() * 1.1f);
        }
        introVideoWidth = contentSize.getShortLength();

        getOriginalVideoSize(context);
    }

    private void initViewPagerView(Context context, FragmentManager fm) {
        viewPagerView = new ViewPager(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPagerView.setLayoutParams(lp);
        // A ViewPager driven by a fragment pager adapter needs a view id so its fragments can be
        // attached to it.
        viewPagerView.setId(GlobalControl.generateViewId());

        viewPagerAdapter = new IntroPagerAdapter(fm);
        viewPagerView.setAdapter(viewPagerAdapter);
        viewPagerView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The asset descriptor can be closed right after setDataSource returns, because MediaPlayer
     * keeps its own reference. The player is not prepared here, so users of getMediaPlayer must
     * prepare it.
     */
    public void initMediaData(Context context) {
        mediaPlayer = new MediaPlayer();
        try {
            // openFd only works on assets stored uncompressed in the APK; otherwise the
            // IOException is caught and the player keeps no data source.
            assetFileDescriptor = context.getAssets().openFd("video/intro.mp4");
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    private void initTextureView(Context context) {
        Bitmap introDefaultBitmap = getAssetsBitmap(context, getIntroDefaultBitmapFileName());

        topTextureLayout = new TextureLayout(context, introDefaultBitmap);
        // Kept hidden until the splash runnable's willHideRunnable makes it visible, just before
        // the splash starts fading.
        topTextureLayout.setVisibility(View.GONE);

        bottomImageView = new ImageView(context);
        // The bottom image and its frame take the content's long length minus introVideoHeight, a
        // height from GlobalFeature rather than from rootLayout. The two frames fill the long side
        // exactly only when both report the same size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(introVideoWidth, GlobalFeature.getContentSize().getLongLength() - introVideoHeight);
        bottomImageView.setLayoutParams(lp);
        bottomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap bitmap = getAssetsBitmap(context, getIntroBackgroundBitmapFileName());
        bottomImageView.setImageBitmap(bitmap);

        topTextureFrameView = new RelativeLayout(context);
        RelativeLayout.LayoutParams centerFrameLp = new RelativeLayout.LayoutParams(introVideoWidth, introVideoHeight);
        centerFrameLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topTextureFrameView.setLayoutParams(centerFrameLp);
        // Replaces the frame's layout params with rule-less ones of the same size; RelativeLayout
        // puts children without rules at its top-left, so the frame still starts at the top.
        updateTextureViewSize(introVideoWidth, introVideoHeight);

        bottomTextureFrameView = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomFrameLp = new RelativeLayout.LayoutParams(introVideoWidth, GlobalFeature.getContentSize().getLongLength() - introVideoHeight);
        bottomFrameLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomTextureFrameView.setLayoutParams(bottomFrameLp);

        topTextureFrameView.addView(topTextureLayout);
        bottomTextureFrameView.addView(bottomImageView);
    }

    private void initIndicatorView(Context context) {
        int indicatorSpacing = getIndicatorHorizontalSpacing();
        int indicatorSize = getIndicatorSize();
        int indicatorBottomMargin = getIndicatorBottomMargin();

        // Draws six dots, a fixed count that does not follow viewPagerAdapter.getCount().
        indicatorView = new IntroIndicatorView(context, 6, indicatorSize, indicatorSpacing);
        RelativeLayout.LayoutParams typeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        typeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        typeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        typeLp.setMargins(0, 0, 0, indicatorBottomMargin);

        indicatorView.setLayoutParams(typeLp);
    }

    private void initBackgroundLayout(Context context) {
        backgroundLayout = new View(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(lp);
        // A 25% black overlay (alpha 64 of 255) that starts invisible; actionPageScrolled raises
        // its alpha as the indicator fades out.
        backgroundLayout.setBackgroundColor(Color.argb(64, 0, 0, 0));
        backgroundLayout.setAlpha(0);
    }

    private void initLastLayout(Context context) {
        lastLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lastLayout.setLayoutParams(lp);
        lastLayout.setOrientation(LinearLayout.VERTICAL);
    }

    private void initLogoView(Context context) {
        int logoViewWidth = getLogoViewWidth();
        int logoViewHeight = getLogoViewHeight();
        int logoViewSpacing = getLogoTextSpacing();

        Drawable logoDrawable = GlobalResource.getDrawable("intro_logo");
        logoDrawable.setBounds(0, 0, logoViewWidth, logoViewHeight);
        logoView = new ImageView(context);
        logoView.setImageDrawable(logoDrawable);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoViewWidth, logoViewHeight);
        lp.setMargins(0, 0, 0, logoViewSpacing);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        logoView.setLayoutParams(lp);
        // The logo, start text and start button layout all start fully transparent, and
        // showLastPageWithAnimate brings them in.
        logoView.setAlpha(0);
    }

    private void initStartTextView(Context context) {
        int startTextButtonSpacing = getStartTextButtonSpacing();
        startMessageTextView = new IntroNonExtraSpaceTextView(context);
        LinearLayout.LayoutParams startMessageTextViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        startMessageTextViewLp.setMargins(0, 0, 0, startTextButtonSpacing);
        startMessageTextViewLp.gravity = Gravity.CENTER_HORIZONTAL;
        startMessageTextView.setLayoutParams(startMessageTextViewLp);
        startMessageTextView.setText(GlobalResource.getString("intro_start"));
        startMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLogoStartTextSize());
        startMessageTextView.setTextColor(Color.WHITE);
        startMessageTextView.setAlpha(0);
    }

    private void initStartButtonLayout(Context context) {
        int startButtonLayoutSize = getStartButtonLayoutSize();
        startButtonLayout = new RelativeLayout(context);
        // The holder is sized 90 against the 64 circles, so the pulse's 1.3 scale (64 * 1.3 = 83.2
        // before conversion) still fits inside it.
        LinearLayout.LayoutParams startButtonLayoutLp = new LinearLayout.LayoutParams(startButtonLayoutSize, startButtonLayoutSize);
        startButtonLayoutLp.gravity = Gravity.CENTER;
        startButtonLayout.setLayoutParams(startButtonLayoutLp);
        startButtonLayout.setAlpha(0);

        int startButtonSize = getStartButtonSize();
        circleAnimatedView = new IntroCircleAnimatedView(context);
        RelativeLayout.LayoutParams circleAnimatedViewLp = new RelativeLayout.LayoutParams(startButtonSize, startButtonSize);
        circleAnimatedViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleAnimatedView.setLayoutParams(circleAnimatedViewLp);

        circleView = new IntroCircleView(context);
        RelativeLayout.LayoutParams circleViewLp = new RelativeLayout.LayoutParams(startButtonSize, startButtonSize);
        circleViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleView.setLayoutParams(circleViewLp);

        // Added first, so the pulsing circle draws beneath the static circleView.
        startButtonLayout.addView(circleAnimatedView);
        startButtonLayout.addView(circleView);
    }

    private void initSplashScreenLayout(Context context, Runnable willHideRunnable) {
        RelativeLayout.LayoutParams splashScreenLayoutParamsLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashScreenLayout = new ConstraintLayout(context);
        splashScreenLayout.setLayoutParams(splashScreenLayoutParamsLp);
        splashScreenLayout.setBackgroundColor(Color.WHITE);

        Rect rect = getSplashIconViewRect();

        // Constraints to all four parent edges centre the icon, so only the rect's size matters
        // here.
        ConstraintLayout.LayoutParams imageViewParams = new ConstraintLayout.LayoutParams(rect.width(), rect.height());
        imageViewParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        imageViewParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        imageViewParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        imageViewParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(GlobalResource.getDrawable("cover"));
        imageView.setLayoutParams(imageViewParams);

        splashScreenLayout.addView(imageView);

        // At once disable touch event.
        viewPagerNonTouch = true;

        // Fade out the splash screen after a delay.
        Runnable splashScreenRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs before the fade begins, so the content underneath is already showing as the
                // white cover turns transparent.
                if(willHideRunnable != null) willHideRunnable.run();

                GlobalAnimator.animateViews(0.5f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {
                        vvhs.add(GlobalAnimator.getVVH(splashScreenLayout, GlobalAnimator.getAlphaHolder(0)));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The parent may already be gone if release stripped the root before the
                        // fade ended; the check avoids a null cast.
                        if(splashScreenLayout.getParent() != null) {
                            ((ViewGroup) splashScreenLayout.getParent()).removeView(splashScreenLayout);
                        }

                        splashScreenLayout = null;

                        // Enable touch event.
                        viewPagerNonTouch = false;
                    }
                });
            }
        };

        // Scheduling waits for a nonzero size and then unregisters, so the delayed fade is queued
        // once per splash.
        splashScreenLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Wait until the splash screen has a real size.
                if(v.getWidth() == 0 || v.getHeight() == 0)
                    return;

                AppThread.runAsync(splashScreenRunnable, SPLASH_ANIMATION_DELAY);

                v.removeOnLayoutChangeListener(this);
            }
        });
    }

    private String getIntroDefaultBitmapFileName() {
        return "video/intro.jpg";
    }

    private String getIntroBackgroundBitmapFileName() {
        return "bg/intro_bg.jpg";
    }

    /**
     * Both branches end with scale = newWidth / bitmap width, so the image always fills the target
     * width and is centred vertically. A 200 x 100 bitmap into 100 x 100 gives scale 0.5 and ty =
     * (100 - 50) / 2 = 25. A 100 x 200 bitmap into 200 x 200 gives scale 2 and ty = -100, cropping
     * equal parts top and bottom.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, float newWidth, float newHeight) {

        float scale, ty = 0.0f, img_left = 0.0f, img_top = 0.0f;
        Matrix matrix = new Matrix();

        if(bitmap.getWidth() > newWidth) {
            //common case. Icon is bigger then the max icon size. Getting lower scaling
            scale = Math.min(bitmap.getWidth(), newWidth) / Math.max(bitmap.getWidth(), newWidth);
            //vertical center scaling
            //because of scaling bitmap size is lower then newHeight
            //do calculations after scaling
            ty = (newHeight - (bitmap.getHeight() * scale)) / 2;
        } else {
            //rare case. Bitmap is less then max icon size
            scale = Math.max(bitmap.getWidth(), newWidth) / Math.min(bitmap.getWidth(), newWidth);

            //vertical center scaling
            //because of scaling bitmap size is bigger then newHeight
            //do calculations before scaling
            ty = newHeight - (bitmap.getHeight() * scale);
            ty = ty / 2;
        }

        matrix.setScale(scale, scale);

        // center align (-1)*0.5*delta
        matrix.postTranslate(Math.round(img_left), Math.round(ty + img_top));
        // The destination is filled with a solid colour first, so any area the scaled image leaves
        // uncovered shows that colour.
        Bitmap dstBmp = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);

        Canvas cvs = new Canvas(dstBmp);

        //background
        cvs.drawColor(Color.RED);

        //draw icon
        cvs.drawBitmap(bitmap, matrix, new Paint());
        return dstBmp;
    }

    /**
     * The final scale is (sx / sy) horizontally and 1 vertically, about the view centre. With the
     * 960 x 720 source and a 1080 x 1188 view, both sides are larger, so sy = 1080 / 960 = 1.125,
     * sx = 1188 / 720 = 1.65, and the horizontal factor is 1.65 / 1.125 ≈ 1.467. The top texture
     * layout and its frame are both resized to the given size.
     */
    public void updateTextureViewSize(float width2, float height2) {
        float sx, sy;
        if(videoWidth > width2 && videoHeight > height2) {
            sx = videoWidth / width2;
            sy = videoHeight / height2;
        } else if(videoWidth < width2 && videoHeight < height2) {
            sy = width2 / videoWidth;
            sx = height2 / videoHeight;
        } else if(width2 > videoWidth) {
            sy = (width2 / videoWidth) / (height2 / videoHeight);
            sx = 1.0f;
        } else if(height2 > videoHeight) {
            sx = (height2 / videoHeight) / (width2 / videoWidth);
            sy = 1.0f;
        } else {
            sx = 1.0f;
            sy = 1.0f;
        }

        float vtScale = sy / 1.0f;

        float vtScaledWidth = sx / vtScale;
        float vtScaledHeight = sy / vtScale;

        Matrix matrix = new Matrix();
        matrix.setScale(vtScaledWidth, vtScaledHeight, (int) width2 / 2, (int) height2 / 2);

        topTextureLayout.setTransform(matrix);
        topTextureLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)width2, (int)height2));
        topTextureFrameView.setLayoutParams(new RelativeLayout.LayoutParams((int)width2, (int)height2));
    }

    /**
     * Same transform and resize as updateTextureViewSize, called with a growing height while
     * scrolling and with the full content size once the final page is shown.
     */
    public void topTextureViewScroll(float width2, float height2) {
        float sx, sy;
        if(videoWidth > width2 && videoHeight > height2) {
            sx = videoWidth / width2;
            sy = videoHeight / height2;
        } else if(videoWidth < width2 && videoHeight < height2) {
            sy = width2 / videoWidth;
            sx = height2 / videoHeight;
        } else if(width2 > videoWidth) {
            sy = (width2 / videoWidth) / (height2 / videoHeight);
            sx = 1.0f;
        } else if(height2 > videoHeight) {
            sx = (height2 / videoHeight) / (width2 / videoWidth);
            sy = 1.0f;
        } else {
            sx = 1.0f;
            sy = 1.0f;
        }

        float vtScale = sy / 1.0f;

        float vtScaledWidth = sx / vtScale;
        float vtScaledHeight = sy / vtScale;

        Matrix matrix = new Matrix();
        matrix.setScale(vtScaledWidth, vtScaledHeight, (int) width2 / 2, (int) height2 / 2);

        topTextureLayout.setTransform(matrix);
        topTextureLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)width2, (int)height2));
        topTextureFrameView.setLayoutParams(new RelativeLayout.LayoutParams((int)width2, (int)height2));
    }

    public void actionPageScrolled(int position, float offset, int offsetPixels) {

        // Acts only while scrolling from the second-to-last page toward the last. The video frame
        // grows from introVideoHeight to the full long length as offset goes from 0 to 1: with
        // 1188 and 2340, offset 0.5 gives 1188 + 1152 * 0.5 = 1764.
        if(position == viewPagerAdapter.getCount() - 2 && !viewPagerNonTouch) {
            topTextureViewScroll(introVideoWidth, introVideoHeight + (GlobalFeature.getContentSize().getLongLength() - introVideoHeight) * offset);


            // Alpha falls from 1 at offsetPixels 0 to 0 at one short length. With a 1080 short
            // length and offsetPixels 270, the result is |270 - 1080| / 1080 = 0.75. The absolute
            // value keeps it from going negative; the upper clamp caps it at 1.
            float alpha = (float) Math.abs(offsetPixels - GlobalFeature.getContentSize().getShortLength()) / GlobalFeature.getContentSize().getShortLength();

            if(alpha < 0.0f) {
                alpha = 0.0f;
            } else if(alpha > 1.0f) {
                alpha = 1.0f;
            }

            indicatorView.setAlpha(alpha);
            backgroundLayout.setAlpha(1.0f - alpha);

            // instantiateItem is used to get the page object for this position, and the cast means
            // the second-to-last page must be a TextFragment or a ClassCastException is thrown.
            TextFragment textFragment = (TextFragment) viewPagerView.getAdapter().instantiateItem(viewPagerView, position);
            if(textFragment != null) {
                textFragment.setAlpha(alpha);
            }
        }
    }

    public void actionPageSelected(int position) {
        indicatorView.setCurrentPage(position);
        indicatorView.invalidate();

        // 만약 현재 페이지가 마지막이면?
        if(position == viewPagerAdapter.getCount() - 1) {
            addLastPage();

            // animate
            lastLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLastPageWithAnimate();
                }
            }, 100);
        }
    }

    private void showLastPageWithAnimate() {

        // The logo and text fade in over 300 ms while the circle shrinks from 1.2 to 1.0 over 150
        // ms, all started together.
        ObjectAnimator a1 = ObjectAnimator.ofFloat(logoView, "alpha", 1);
        a1.setDuration(300);

        ObjectAnimator a2 = ObjectAnimator.ofFloat(startMessageTextView, "alpha", 1);
        a2.setDuration(300);


        ObjectAnimator a3 = ObjectAnimator.ofFloat(circleView, "scaleX", 1.2f, 1.0f);
        a3.setDuration(150);

        ObjectAnimator a4 = ObjectAnimator.ofFloat(circleView, "scaleY", 1.2f, 1.0f);
        a4.setDuration(150);


        AnimatorSet as = new AnimatorSet();
        as.playTogether(a1, a2, a3, a4);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button holder jumps to 0.6 alpha at the start instead of fading with the
                // others.
                startButtonLayout.setAlpha(0.6f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startCircleAnimatedView();


                // When the entrance ends, the pulse starts, the video frame fills the whole
                // content, scroll effects are blocked, and the pager is detached, leaving the
                // final page as the only interactive layer.
                topTextureViewScroll(GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength());
                viewPagerNonTouch = true;

                rootLayout.removeView(viewPagerView);
            }
        });

        as.start();
    }

    private void startCircleAnimatedView() {

        // Builds two animators on the same view, one fading alpha to 0 and one scaling both axes
        // to 1.3, each with the 1.4 duration value and repeating without end; storing them lets
        // release cancel them.
        ObjectAnimator animatedViewValueAnimator = (ObjectAnimator) GlobalAnimator.animateView(circleAnimatedView, 1.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> vvhs) {
                vvhs.add(GlobalAnimator.getAlphaHolder(0));
            }
        });
        animatedViewValueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        circleAlphaAnimator = animatedViewValueAnimator;

        animatedViewValueAnimator = (ObjectAnimator) GlobalAnimator.animateView(circleAnimatedView, 1.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> vvhs) {
                List<PropertyValuesHolder> ptHolders = GlobalAnimator.getScaleXYHolder(1.3f, 1.3f);
                vvhs.add(ptHolders.get(0));
                vvhs.add(ptHolders.get(1));
            }
        });
        animatedViewValueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        circleScaleAnimator = animatedViewValueAnimator;
    }

    public void releaseMediaPlayer() {
        // Nulls the field after release, so a second call does nothing.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Detaches views and cancels the start button pulse. The media player is left alone, so
     * releaseMediaPlayer must be called separately.
     */
    public void release() {
        // Pulse animators repeat without end, so they are cancelled here. Views are stripped from
        // the inner containers before the root, and the fields keep their references.
        if(circleAlphaAnimator != null) circleAlphaAnimator.cancel();
        if(circleScaleAnimator != null) circleScaleAnimator.cancel();
        if(viewPagerView != null) viewPagerView.removeAllViews();
        if(lastLayout != null && lastLayout.getChildCount() > 0) lastLayout.removeAllViews();
        if(startButtonLayout != null && startButtonLayout.getChildCount() > 0) startButtonLayout.removeAllViews();
        if(rootLayout != null && rootLayout.getChildCount() > 0) rootLayout.removeAllViews();
    }
}
