/*
 * Runs the edit screen's secondary controls: the shuffle and adjust-reset buttons, a
 * touch-blocking overlay, the bottom and sub menus, the load progress bar, a screenshot view, a
 * subscription banner, two "tap here" hints and a blurred full-screen copy of the current layout.
 * The constructor looks up existing views by id and wires click handlers that hand shuffle, reset
 * and banner taps to an OnSubButtonClickListener. For shuffle and reset, the listener gets an
 * Executor that clears a static in-progress flag, and until it runs both buttons ignore taps. The
 * blur and frame-hint animations set Common.isAnimationWorking, which the click handlers check
 * first. cleanUp drops the view and listener references, after which the null-checked methods do
 * nothing.
 */
package com.privodex.Moldiv.collage.edit;

import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.layout.BaseView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.ui.guide.GuideDefaultTapHereView;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.SystemStringSize;
import com.privodex.util.animation.AnimationCreator;
import com.privodex.util.animation.BlinkingAnimation;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.pelratec.control.ui.ControlTextView;

import java.util.HashMap;
import java.util.List;

public class SubviewController {

    /**
     * Callbacks for the actions this controller hands off. The shuffle and reset callbacks receive
     * an Executor whose execute() clears the matching in-progress flag. Until it is called, both
     * buttons keep ignoring taps.
     */
    public interface OnSubButtonClickListener {
        void onShuffleButtonClick(int shuffleCount, Executor executor);
        void onAdjustResetButtonClick(Executor executor);
        void onFrameBannerClick();
    }


    /**
     * Holds the "isShuffleTapHereUsed" flag that decides whether the shuffle hint is built and
     * shown. It is nulled by cleanUp, after which showShuffleTapHere returns early.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Counts shuffles since the last resetShuffleCount. It is incremented before each
     * onShuffleButtonClick, so the first shuffle passes 1.
     */
    private int shuffleCount = 0;
    /**
     * These flags are static, so every instance shares them and they can be read without one. Each
     * is set when its button is tapped and cleared only when the listener runs the Executor it was
     * given.
     */
    private static boolean shuffleInProgress;
    private static boolean resetInProgress;

    /**
     * These record the last enable state and are read through the static getters. The static
     * setters change only these flags; setShuffleButtonEnabled and setAdjustResetButtonEnabled
     * update the buttons as well.
     */
    private static boolean shuffleButtonEnableStatus;
    private static boolean adjustResetButtonEnableStatus;

    private ImageView shuffleButton = null;
    private ImageView adjustResetButton = null;
    private ImageView shuffleTouchBlockView = null;

    private LinearLayout main_bottom_menu = null;
    private View main_sub_menu = null;

    private ProgressBar load_progress = null;

    private RelativeLayout popupMenuLayer = null;
    private ImageView blurImageView = null;
    /**
     * Origin of the blur image before it is scaled up to cover the screen. showBlurImageView and
     * refreshBlurImageViewPosition save it, and hideBlurImageView animates back toward it and then
     * zeroes it.
     */
    private float originalBlurImageViewX = 0.0f;
    private float originalBlurImageViewY = 0.0f;
    /**
     * Translucent full-screen dimmer placed above the blur image while it is shown. Tapping it
     * triggers the save menu's back action, and it is removed after hideBlurImageView's fade.
     */
    private View blackView = null;

    private ImageView screenShotView = null;

    /**
     * One-shot flag: the next showTapHere call consumes it and returns before any other check.
     */
    private boolean skipNextTapHere = false;
    /**
     * Tracks the last showInAppBanner or hideInAppBanner call rather than the view itself. It
     * starts true in initInAppView.
     */
    private boolean inAppBannerHidden;
    private GuideDefaultTapHereView frameTapHere = null;

    private TextView shuffleTapHere = null;
    private Animation shuffleTapBlinkAnimation = null;
    /**
     * Pixel offsets from the shuffle button's left and bottom edges to where the hint is placed.
     * They are set in initShuffleTapHere and are larger on phones than on tablets.
     */
    private float shuffleTapLeftCorrection = 0f;
    private float shuffleTapTopCorrection = 0f;

    private OnSubButtonClickListener subButtonClickListener = null;

    private SubscriptionBannerLayout subscriptionBannerLayout;
    /**
     * Forwards banner taps to the listener that was given to the constructor.
     */
    private View.OnClickListener frameBanner_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            subButtonClickListener.onFrameBannerClick();
        }
    };


    public static boolean getResetInProgress() {
        return resetInProgress;
    }

    public static boolean getShuffleInProgress() {
        return shuffleInProgress;
    }

    /**
     * Unlike setShuffleButtonEnabled and setAdjustResetButtonEnabled, these static setters leave
     * the buttons themselves untouched.
     */
    public static void setShuffleButtonEnableStatus(boolean enable) {
        SubviewController.shuffleButtonEnableStatus = enable;
    }

    public static void setResetButtonEnableStatus(boolean enable) {
        SubviewController.adjustResetButtonEnableStatus = enable;
    }

    public static boolean getShuffleButtonEnableStatus() {
        return shuffleButtonEnableStatus;
    }

    public static boolean getAdjustResetButtonEnableStatus() {
        return adjustResetButtonEnableStatus;
    }


    /**
     * Every view is looked up in the activity's current content, so the constructor must run after
     * that layout is set. The touch block, shuffle and reset views are used right away to attach
     * listeners.
     */
    public SubviewController(Activity activity, OnSubButtonClickListener subButtonClickListener) {

        sharedPreferences = GlobalPreferences.getSharedPreferences(activity);
        this.subButtonClickListener = subButtonClickListener;

        shuffleTouchBlockView = activity.findViewById(R.id.main_shuffle_touch_block);
        // The overlay, shown by setShuffleTouchBlockOn, takes taps meant for what lies beneath it
        // and pops the banner instead.
        shuffleTouchBlockView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // 애니메이션 작동 중일 경우
                if (Common.isAnimationWorking) {
                    return;
                }

                // A null completion means nothing runs after the pop, and the call does nothing
                // when no banner exists.
                refreshInAppBanner(null);
            }
        });
        
        shuffleButton = activity.findViewById(R.id.main_shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // 애니메이션 작동 중일 경우
                if (Common.isAnimationWorking) {
                    return;
                }

                // A shuffle or reset still waiting on its Executor blocks both buttons, so only
                // one of them runs at a time.
                if (resetInProgress || shuffleInProgress)
                    return;

                // The flag is set before the listener is called, so a second tap during the
                // listener's work is ignored.
                shuffleInProgress = true;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The preference is written with commit, which is synchronous. Once the user has
                // shuffled, initShuffleTapHere and showShuffleTapHere skip the hint from then on.
                editor.putBoolean("isShuffleTapHereUsed", true);
                editor.commit();
                hideShuffleTapHere();

                shuffleButtonAction();
            }
        });

        adjustResetButton = activity.findViewById(R.id.main_reset);
        adjustResetButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // 애니메이션 작동 중일 경우
                if (Common.isAnimationWorking) {
                    return;
                }

                if (resetInProgress || shuffleInProgress)
                    return;

                // Same guard scheme as shuffle: the flag stays set until the listener calls
                // execute() on the Executor.
                resetInProgress = true;
                subButtonClickListener.onAdjustResetButtonClick(new Executor() {
                    @Override
                    public void execute() {
                        resetInProgress = false;
                    }
                });
            }
        });

        main_bottom_menu = activity.findViewById(R.id.main_bottom_menu);
        main_sub_menu = activity.findViewById(R.id.menu_sub_layout);

        load_progress = activity.findViewById(R.id.load_progress);

        popupMenuLayer = activity.findViewById(R.id.popup_menu_layer);
        screenShotView = activity.findViewById(R.id.screenshotView);

        // 인앱결제 베너 추가
        initInAppView(activity);
    }

    /**
     * Does nothing after cleanUp, because the layer reference is nulled there.
     */
    public void addViewOnPopupMenuLayer(PopupMenu view) {

        if (popupMenuLayer != null)
            popupMenuLayer.addView(view);
    }

    /**
     * Releases view and listener references only. The banner, blur views and frame hint are left
     * alone; removeInAppBanner, hideBlurImageView and hideTapHere handle those.
     */
    public void cleanUp() {
        sharedPreferences = null;
        main_bottom_menu = null;
        main_sub_menu = null;
        load_progress = null;
        popupMenuLayer = null;
        screenShotView = null;
        shuffleTouchBlockView = null;
        shuffleButton = null;
        adjustResetButton = null;
        subButtonClickListener = null;
    }

    /**
     * Reverses showBlurImageView. blackView fades out while blurImageView shrinks back toward the
     * wrap view's scale and the saved origin, both over 450 ms, and each view is then removed from
     * its parent. It must follow showBlurImageView, because both views are used directly.
     */
    public void hideBlurImageView(final LayoutViewController layoutViewController) {
        ViewAlphaAnimation blackAlphaAnimation = new ViewAlphaAnimation(blackView, 0.0f);
        blackAlphaAnimation.setDuration(450);
        blackAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it runs after this animation callback returns, and only the
                // post-time view is nulled.
                if (blackView != null) {
                    blackView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RelativeLayout) blackView.getParent()).removeView(blackView);
                            blackView = null;
                        }
                    });
                }

                // The flag is held for the length of the dimmer fade, and the button click
                // handlers return early while it is set.
                Common.isAnimationWorking = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {
                Common.isAnimationWorking = true;
            }
        });
        blackView.startAnimation(blackAlphaAnimation);

        // The saved origin is read into the animation here, before the fields are zeroed below.
        ViewScaleTranslateAnimation viewScaleTranslateAnimation = new ViewScaleTranslateAnimation(blurImageView, layoutViewController.wrapView.getScaleX(), layoutViewController.wrapView.getScaleY(), originalBlurImageViewX, originalBlurImageViewY);

        originalBlurImageViewX = 0.0f;
        originalBlurImageViewY = 0.0f;

        viewScaleTranslateAnimation.setDuration(450);
        viewScaleTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (blurImageView != null) {
                    blurImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RelativeLayout) blurImageView.getParent()).removeView(blurImageView);
                            blurImageView = null;
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        blurImageView.startAnimation(viewScaleTranslateAnimation);
    }

    public void hideInAppBanner() {
        hideInAppBanner(null);
    }

    /**
     * Over 0.15 the banner scales from 1 to 0.95 and fades to alpha 0. When that finishes it is
     * marked hidden and GONE and the completion runs.
     */
    public void hideInAppBanner(final Runnable completion) {

        // With no banner, the completion is never run and inAppBannerHidden is left unchanged.
        if (subscriptionBannerLayout != null) {
            GlobalAnimator.animateView(subscriptionBannerLayout,
                    0.15f,
                    new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolderList) {

                            valuesHolderList.addAll(GlobalAnimator.getScaleXYHolder(1f, 1f , 0.95f, 0.95f));
                            valuesHolderList.add(GlobalAnimator.getAlphaHolder(0));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            inAppBannerHidden = true;
                            subscriptionBannerLayout.setVisibility(View.GONE);
                            subscriptionBannerLayout.setShown(false);

                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
        }
    }

    /// 이너 셔플
    public void hideShuffleTapHere() {
        
        // The hint is only null when initShuffleTapHere skipped it, because the user had already
        // shuffled.
        if (shuffleTapHere == null)
            return;

        // The hint stays attached and INVISIBLE, so showShuffleTapHere can show it again later.
        shuffleTapHere.clearAnimation();
        shuffleTapHere.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the shuffle hint, the frame hint is detached and dropped, so the next showTapHere
     * builds a fresh one.
     */
    public void hideTapHere() {

        if (frameTapHere == null)
            return;

        frameTapHere.clearAnimation();
        frameTapHere.setVisibility(View.GONE);
        
        ViewGroup parent = (ViewGroup) frameTapHere.getParent();
        if (parent != null) {
            parent.removeView(frameTapHere);
        }

        // A null reference also makes the pending layout listener in showTapHere and its fade-end
        // callback return without acting.
        frameTapHere = null;
    }

    /**
     * Builds the shuffle hint only if the user has never shuffled. Otherwise shuffleTapHere stays
     * null and the show and hide methods return early.
     */
    public void initShuffleTapHere(Activity activity) {

        if (!sharedPreferences.getBoolean("isShuffleTapHereUsed", false)) {
            final Context context = activity.getApplicationContext();
            
            shuffleTapHere = new ControlTextView(context);
            shuffleTapHere.setText(activity.getString(R.string.tap_here));
            shuffleTapHere.setTextColor(Color.WHITE);
            shuffleTapHere.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(19));
            shuffleTapHere.setGravity(Gravity.CENTER);
            shuffleTapHere.setBackgroundResource(R.drawable.taphere_up);
            shuffleTapHere.setVisibility(View.INVISIBLE);

            RelativeLayout baseLayout = activity.findViewById(R.id.edit_activity_base_layout);
            ImageView imageView = activity.findViewById(R.id.empty_view);
            // addView at empty_view's index inserts the hint just before it, so the hint is drawn
            // beneath empty_view and any later children.
            baseLayout.addView(shuffleTapHere, baseLayout.indexOfChild(imageView));
            // The size is fixed once after the first layout pass. The listener then removes itself
            // so it does not run on every later pass.
            shuffleTapHere.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(shuffleTapHere, this);
                    SystemStringSize.setEditTapHereSize(shuffleTapHere, context);
                }
            });

            // showShuffleTapHere requires this to be non-null before it shows anything.
            shuffleTapBlinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blinking);

            // Util.changePixelToDip converts these corrections for the current density, with
            // tablets getting smaller offsets than phones.
            if (GlobalFeature.getScreenType().isTablet()) {
                shuffleTapLeftCorrection = Util.changePixelToDip(context, 2);
                shuffleTapTopCorrection = Util.changePixelToDip(context, 1);
            } else {
                shuffleTapLeftCorrection = Util.changePixelToDip(context, 8);
                shuffleTapTopCorrection = Util.changePixelToDip(context, 4);
            }
        }
    }
    
    /**
     * A banner is created only for users who own neither premium nor the "moldiv.iap001.frame"
     * key. Otherwise subscriptionBannerLayout stays null and every banner method does nothing.
     */
    private void initInAppView(Activity activity) {
        inAppBannerHidden = true;

        if ((!GlobalPayment.ownedPremium()) && !GlobalPayment.ownedFunctionKey("moldiv.iap001.frame")) {
            // It is inflated with no parent, so the layout params below are set explicitly before
            // the banner is added.
            subscriptionBannerLayout = (SubscriptionBannerLayout) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.subscription_banner_square, null);

            // 203 by 52 scaled units, centred horizontally at the bottom with a 10-unit margin. It
            // is added as the last child, so it is drawn above the rest of the base layout, and it
            // starts GONE.
            int w = GlobalResource.getPxInt(203);
            int h = GlobalResource.getPxInt(52);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = GlobalResource.getPxInt(10);
            subscriptionBannerLayout.setLayoutParams(params);
            subscriptionBannerLayout.setVisibility(View.GONE);
            subscriptionBannerLayout.setOnClickListener(frameBanner_listener);
            
            RelativeLayout baseLayout = activity.findViewById(R.id.edit_activity_base_layout);
            baseLayout.addView(subscriptionBannerLayout);
        }
    }
    
    /**
     * The result can be true even with no banner, because showInAppBanner clears the flag
     * regardless.
     */
    public boolean isInAppBannerShown() {
        return !inAppBannerHidden;
    }

    
    /**
     * Renders the layout at thumbnail quality and post-processes the result before passing it to
     * the callback. Clipped layouts are composited onto a tiled background, stitch layouts are cut
     * to the on-screen window, and the image is then halved and blurred. Each intermediate bitmap
     * is recycled once it is replaced, so the callback receives the only one still alive.
     */
    private void makeBlurLayoutImage(final Activity activity, final LayoutViewController layoutViewController, final BlurBitmapCallback blurBitmapCallback) {

        LayoutSaveImageCreator.createSaveImage(layoutViewController.layout, LayoutSaveImageCreator.SaveQuality.Thumbnail, layoutViewController.getViewSizeForSave(), activity, null, new LayoutSaveImageCreator.SaveCallback() {
            @Override
            public void onSaveFinished(Bitmap bitmap) {

                if (layoutViewController.layout.getType() == Layout.LayoutType.Collage) {
                    layoutViewController.refreshView();
                }

                Rect r = layoutViewController.view.getInnerArea();
                int width = r.width();
                int height = r.height();

                // For outside-clipped layouts, the render is drawn over a same-size ARGB_8888
                // canvas that was first filled with the tiled main_bg pattern. Both source bitmaps
                // are then recycled.
                if (layoutViewController.layout.isOutsideClipped()) {

                    Bitmap patternBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.main_bg);
                    BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(shader);

                    Bitmap bitmapTemp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapTemp);
                    canvas.drawPaint(paint);

                    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

                    patternBitmap.recycle();
                    bitmap.recycle();
                    bitmap = bitmapTemp;
                }

                // Stitch output keeps the render's width and takes the height from the inner
                // area's aspect ratio. For example, an inner area of 1000x500 and a render width
                // of 400 give oh = 500 * 400 / 1000 = 200.
                if (layoutViewController.layout.getType() == Layout.LayoutType.Stitch) {

                    float offsetRatio = layoutViewController.view.getStitchRelativeOffsetY2();

                    int ow = bitmap.getWidth();
                    int oh = (int) ((height) * ((float) ow / (float) width));

                    Bitmap result = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    // The render is shifted down by its own height times the stitch offset ratio,
                    // and whatever falls outside the ow x oh canvas is cut off.
                    canvas.drawBitmap(bitmap, 0, ((bitmap.getHeight()) * offsetRatio), new Paint());

                    bitmap.recycle();
                    bitmap = result;
                }

                // Halving first shrinks each side, for example 400x200 to 200x100, so the blur
                // runs on a quarter of the pixels.
                Bitmap temp = ImageEngine.resizeByRatio(bitmap, 0.5f);
                bitmap.recycle();

                bitmap = ImageEngine.createBlurImage(temp, 0.03f);
                temp.recycle();

                blurBitmapCallback.onFinishCreateBlurBitmap(bitmap);
            }
        });
    }

    /**
     * Re-fits the blur image after the layout changes and does nothing when no blur is shown.
     * Stitch layouts also regenerate the blurred bitmap and reset X and Y. Other types keep the
     * bitmap and X/Y and refresh only the size, scale and translation.
     */
    public void refreshBlurImageViewPosition(final Activity activity, final LayoutViewController layoutViewController) {

        if (blurImageView == null) {
            return;
        }

        if (layoutViewController.layout.getType() == Layout.LayoutType.Stitch) {

            WrapView wrapView = layoutViewController.wrapView;
            BaseView view = layoutViewController.view;

            Rect r = view.getInnerArea();

            RelativeLayout parent = (RelativeLayout) layoutViewController.wrapView.getParent();

            // The inner area's origin is the sum of the parent, wrap view and layout view
            // positions plus the inner rect's offset. For example, 0 + 20 + 10 + 5 gives 35.
            final float x = parent.getX() + wrapView.getX() + view.getX() + r.left;
            final float y = parent.getY() + wrapView.getY() + view.getY() + r.top;

            final int width = r.width();
            final int height = r.height();
            // The new bitmap is applied when makeBlurLayoutImage's callback fires. The geometry
            // below is set without waiting for it.
            makeBlurLayoutImage(activity, layoutViewController, new BlurBitmapCallback() {
                @Override
                public void onFinishCreateBlurBitmap(Bitmap bitmap) {
                    blurImageView.setImageBitmap(bitmap);
                }
            });

            RelativeLayout.LayoutParams blurImageViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
            blurImageView.setLayoutParams(blurImageViewLayoutParams);
            blurImageView.setX(x);
            blurImageView.setY(y);

            RelativeLayout baseLayout = activity.findViewById(R.id.edit_activity_base_layout);
            // This is a cover scale: the larger of the two ratios times 1.01. For example, a
            // 1080x1920 base and a 900x900 area give max(1.2, 2.133) * 1.01 ≈ 2.155. The
            // translations centre the view, here (1080-900)/2 = 90 and (1920-900)/2 = 510.
            float scale = Math.max(baseLayout.getWidth() / (float) width, baseLayout.getHeight() / (float) height) * 1.01f;
            float translationX = baseLayout.getWidth() / 2.0f - width / 2.0f;
            float translationY = baseLayout.getHeight() / 2.0f - height / 2.0f;

            originalBlurImageViewX = x;
            originalBlurImageViewY = y;

            // setTranslationX and setTranslationY replace the translation that setX and setY
            // applied. The X/Y just computed remain only in originalBlurImageViewX/Y, for
            // hideBlurImageView.
            blurImageView.setScaleX(scale);
            blurImageView.setScaleY(scale);
            blurImageView.setTranslationX(translationX);
            blurImageView.setTranslationY(translationY);
            return;
        }

        // For non-stitch layouts the same geometry is recomputed without touching the bitmap or
        // calling setX or setY.
        WrapView wrapView = layoutViewController.wrapView;
        BaseView view = layoutViewController.view;

        Rect r = view.getInnerArea();

        RelativeLayout parent = (RelativeLayout) layoutViewController.wrapView.getParent();

        final float x = parent.getX() + wrapView.getX() + view.getX() + r.left;
        final float y = parent.getY() + wrapView.getY() + view.getY() + r.top;

        final int width = r.width();
        final int height = r.height();

        RelativeLayout.LayoutParams blurImageViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        blurImageView.setLayoutParams(blurImageViewLayoutParams);

        RelativeLayout baseLayout = activity.findViewById(R.id.edit_activity_base_layout);
        float scale = Math.max(baseLayout.getWidth() / (float) width, baseLayout.getHeight() / (float) height) * 1.01f;
        float translationX = baseLayout.getWidth() / 2.0f - width / 2.0f;
        float translationY = baseLayout.getHeight() / 2.0f - height / 2.0f;

        originalBlurImageViewX = x;
        originalBlurImageViewY = y;

        blurImageView.setScaleX(scale);
        blurImageView.setScaleY(scale);
        blurImageView.setTranslationX(translationX);
        blurImageView.setTranslationY(translationY);
    }

    /**
     * The completion runs only through the banner's pop animation, so with no banner it never
     * runs.
     */
    public void refreshInAppBanner(Runnable completion) {
        if (subscriptionBannerLayout != null) {
            subscriptionBannerLayout.animatePopWithCompletion(completion);
        }
    }

    /**
     * The banner is detached and nulled only while it has a ViewGroup parent. After that every
     * banner method does nothing, and isInAppBannerShown reports only the flag.
     */
    public void removeInAppBanner() {

        if (subscriptionBannerLayout != null && subscriptionBannerLayout.getParent() != null && subscriptionBannerLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) subscriptionBannerLayout.getParent()).removeView(subscriptionBannerLayout);
            subscriptionBannerLayout = null;
        }
    }

    /**
     * After this, the next shuffle reports a count of 1 to the listener.
     */
    public void resetShuffleCount() {
        shuffleCount = 0;
    }

    /**
     * Ignored for Magazine layouts that are not a basic type. Otherwise the static status is
     * stored even if cleanUp has cleared the button.
     */
    public void setAdjustResetButtonEnabled(boolean enabled) {

        Layout.LayoutType currentLayoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (!Layout.isBasicLayoutType(currentLayoutType) && (currentLayoutType == Layout.LayoutType.Magazine)) {
            return;
        }

        adjustResetButtonEnableStatus = enabled;

        if (adjustResetButton != null)
            adjustResetButton.setEnabled(enabled);
    }

    /**
     * Does nothing when the current layout does not offer adjust-reset, or when the button already
     * has the target visibility, so repeated calls do not restart the fade.
     */
    public void setAdjustResetButtonHidden(final boolean flag, boolean animate) {

        if (!LayoutManager.sharedInstance().isAdjustResetAvailable(LayoutManager.sharedInstance().getCurrentLayout())) {
            return;
        }

        if (adjustResetButton == null) {
            return;
        }

        // INVISIBLE rather than GONE, so the button keeps its layout space and neighbours do not
        // shift.
        int calculatedVisibility = flag ? View.INVISIBLE : View.VISIBLE;

        if (adjustResetButton.getVisibility() == calculatedVisibility) {
            return;
        }

        adjustResetButton.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);

        // The fade runs over 200 ms from an explicitly set start alpha: 1 to 0 when hiding, 0 to 1
        // when showing.
        if (animate) {

            ViewAlphaAnimation viewAlphaAnimation;

            if (flag) {
                adjustResetButton.setAlpha(1.0f);
                viewAlphaAnimation = new ViewAlphaAnimation(adjustResetButton, 0.0f);

            } else {
                adjustResetButton.setAlpha(0.0f);
                viewAlphaAnimation = new ViewAlphaAnimation(adjustResetButton, 1.0f);
            }

            viewAlphaAnimation.setDuration(200);
            adjustResetButton.startAnimation(viewAlphaAnimation);
        }
    }

    /**
     * Does nothing when no blur image is shown.
     */
    public void setBlurImageViewVisibility(int visibility) {
        if (blurImageView == null) {
            return;
        }

        blurImageView.setVisibility(visibility);
    }

    public void setLoadProgressParam(RelativeLayout.LayoutParams params) {
        if (load_progress != null)
            load_progress.setLayoutParams(params);
    }

    /**
     * These two use load_progress directly, so they must be called before cleanUp.
     */
    public void setLoadProgressTranslationY(float y) {
        load_progress.setTranslationY(y);
    }

    public void setLoadProgressValue(int value) {
        load_progress.setProgress(value);
    }

    public void setLoadProgressVisibility(final int visibility) {
        setLoadProgressVisibility(visibility, 0);
    }

    /**
     * A delay of zero applies the visibility immediately. Any other value posts it on the progress
     * bar's own handler.
     */
    public void setLoadProgressVisibility(final int visibility, int delayMillis) {

        if (load_progress == null) {
            return;
        }

        if (delayMillis == 0) {
            load_progress.setVisibility(visibility);
            return;
        }

        // The runnable reads the field when it runs, not when it is posted.
        load_progress.postDelayed(new Runnable() {
            @Override
            public void run() {
                load_progress.setVisibility(visibility);
            }
        }, delayMillis);
    }

    /**
     * When animated, a hide slides the menu down by its own height over 0.3 and then makes it
     * INVISIBLE. A show makes it VISIBLE first and slides it from its height back to 0. Without
     * animation, only the visibility changes.
     */
    public void setMainBottomMenuHidden(boolean hide, boolean animate) {

        if (main_bottom_menu == null) {
            return;
        }

        if (animate) {

            if (hide) {

                GlobalAnimator.animateView(main_bottom_menu,
                        0.3f,
                        new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolderList) {

                                valuesHolderList.add(GlobalAnimator.getTranslationYHolder(main_bottom_menu.getHeight()));
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                main_bottom_menu.setVisibility(View.INVISIBLE);
                            }
                        });

            } else {
                // The menu is made visible before the slide starts so the movement can be seen.
                main_bottom_menu.setVisibility(View.VISIBLE);

                GlobalAnimator.animateView(main_bottom_menu,
                        0.3f,
                        new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolderList) {
                                valuesHolderList.add(GlobalAnimator.getTranslationYHolder(main_bottom_menu.getHeight(), 0));
                            }
                        });
            }

        } else {
            main_bottom_menu.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Uses GONE, so surrounding views reflow. An animated hide sets GONE only when the 600 ms
     * animation ends, and an animated show sets VISIBLE before animating.
     */
    public void setMainSubMenuHidden(boolean hide, boolean animate) {

        if (main_sub_menu == null) {
            return;
        }

        if (animate) {
            Animation animation;

            if (hide) {
                animation = AnimationCreator.createMenuAreaHideAnimation(600, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        main_sub_menu.setVisibility(View.GONE);
                    }
                });

            } else {
                main_sub_menu.setVisibility(View.VISIBLE);

                animation = AnimationCreator.createMenuAreaShowAnimation(600, null);
            }
            main_sub_menu.startAnimation(animation);

        } else {
            main_sub_menu.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void setScreenShotViewImage(Bitmap bitmap) {
        if (screenShotView != null)
            screenShotView.setImageBitmap(bitmap);
    }

    public void setScreenShotViewVisibility(int visibility) {
        if (screenShotView != null)
            screenShotView.setVisibility(visibility);
    }

    /**
     * Ignored unless the current layout is a basic type. When it applies, the static status and
     * the button are updated together.
     */
    public void setShuffleButtonEnabled(boolean enabled) {

        if (!Layout.isBasicLayoutType(LayoutManager.sharedInstance().getCurrentLayout().getType())) {
            return;
        }

        shuffleButtonEnableStatus = enabled;

        if (shuffleButton != null)
            shuffleButton.setEnabled(enabled);
    }
    
    public void setShuffleButtonHidden(boolean hide, boolean animate) {
        setShuffleButtonHidden(hide, animate, true);
    }

    /**
     * Follows the adjust-reset pattern and also keeps the hint in step: the hint is hidden
     * whenever the button hides, and shown after the button appears when showTapHere is true. When
     * animated, the hint changes at the end of the 200 ms fade. The two-argument overload passes
     * true.
     */
    public void setShuffleButtonHidden(final boolean hide, boolean animate, final boolean showTapHere) {

        if (!LayoutManager.sharedInstance().isShuffleAvailable(LayoutManager.sharedInstance().getCurrentLayout())) {
            return;
        }

        if (shuffleButton == null) {
            return;
        }

        // Does nothing when the button already has the target visibility, so the hint is not
        // re-shown on repeated calls.
        int calculatedVisibility = hide ? View.INVISIBLE : View.VISIBLE;

        if (shuffleButton.getVisibility() == calculatedVisibility) {
            return;
        }

        shuffleButton.setVisibility(!hide ? View.VISIBLE : View.INVISIBLE);

        if (animate) {

            ViewAlphaAnimation viewAlphaAnimation;

            if (hide) {
                shuffleButton.setAlpha(1.0f);
                viewAlphaAnimation = new ViewAlphaAnimation(shuffleButton, 0.0f);

            } else {
                shuffleButton.setAlpha(0.0f);
                viewAlphaAnimation = new ViewAlphaAnimation(shuffleButton, 1.0f);
            }

            viewAlphaAnimation.setDuration(200);
            viewAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (hide) {
                        hideShuffleTapHere();

                    } else {

                        if (showTapHere)
                            showShuffleTapHere();
                    }
                }
            });
            shuffleButton.startAnimation(viewAlphaAnimation);

        } else {
            // Without animation, the hint follows immediately. showShuffleTapHere still checks
            // that the button is VISIBLE.
            if (hide) {
                hideShuffleTapHere();

            } else {

                if (showTapHere)
                    showShuffleTapHere();
            }
        }
    }

    /**
     * GONE when off, so the overlay neither takes touches nor occupies layout.
     */
    public void setShuffleTouchBlockOn(boolean flag) {
        if (shuffleTouchBlockView != null) {
            shuffleTouchBlockView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the blur image and dimmer over the base layout. The blur image starts on the layout's
     * inner area at the wrap view's scale and grows to cover the base layout over 400 ms, while
     * the dimmer fades in. The start origin is saved for hideBlurImageView.
     */
    public void showBlurImageView(Activity activity, final LayoutViewController layoutViewController) {

        BaseView view = layoutViewController.view;
        WrapView wrapView = layoutViewController.wrapView;

        Rect r = view.getInnerArea();

        RelativeLayout parent = (RelativeLayout) layoutViewController.wrapView.getParent();
        final float x = parent.getX() + wrapView.getX() + view.getX() + r.left;
        final float y = parent.getY() + wrapView.getY() + view.getY() + r.top;
        final int width = r.width();
        final int height = r.height();

        // The view is created and placed before its bitmap arrives, and the callback fills it in
        // later.
        blurImageView = new ImageView(activity);
        makeBlurLayoutImage(activity, layoutViewController, new BlurBitmapCallback() {
            @Override
            public void onFinishCreateBlurBitmap(Bitmap bitmap) {
                blurImageView.setImageBitmap(bitmap);
            }
        });

        RelativeLayout.LayoutParams blurImageViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        blurImageView.setLayoutParams(blurImageViewLayoutParams);
        blurImageView.setX(x);
        blurImageView.setY(y);
        blurImageView.setScaleX(layoutViewController.wrapView.getScaleX());
        blurImageView.setScaleY(layoutViewController.wrapView.getScaleY());

        RelativeLayout baseLayout = activity.findViewById(R.id.edit_activity_base_layout);
        View saveLayoutView = activity.findViewById(R.id.save_layout);
        blackView = new View(activity);
        // Alpha 85 of 255 gives roughly one-third black over everything below.
        blackView.setBackgroundColor(Color.argb(85, 0, 0, 0));
        RelativeLayout.LayoutParams blackViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blackView.setLayoutParams(blackViewLayoutParams);
        // Taps on the dimmer go to the save menu's back handler through EditActivity.globalAccess.
        blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.globalAccess.saveMenuBackClicked();
            }
        });
        // Each insert at an existing child's index pushes that child up. The resulting order is
        // blur image, then dimmer, then save_layout on top.
        baseLayout.addView(blackView, baseLayout.indexOfChild(saveLayoutView));
        baseLayout.addView(blurImageView, baseLayout.indexOfChild(blackView));
        // Same cover scale and centring as in refreshBlurImageViewPosition.
        float scale = Math.max(baseLayout.getWidth() / (float) width, baseLayout.getHeight() / (float) height) * 1.01f;
        float translationX = baseLayout.getWidth() / 2.0f - width / 2.0f;
        float translationY = baseLayout.getHeight() / 2.0f - height / 2.0f;

        originalBlurImageViewX = x;
        originalBlurImageViewY = y;

        ViewAlphaAnimation blackAlphaAnimation = new ViewAlphaAnimation(blackView, 1.0f);
        blackAlphaAnimation.setDuration(400);
        blackView.startAnimation(blackAlphaAnimation);

        ViewScaleTranslateAnimation viewScaleTranslateAnimation = new ViewScaleTranslateAnimation(blurImageView, scale, scale, translationX, translationY);
        viewScaleTranslateAnimation.setDuration(400);
        blurImageView.startAnimation(viewScaleTranslateAnimation);
    }

    /**
     * If the banner was hidden, it fades in from alpha 0 while scaling from 0.95 to 1 over 0.15.
     * If it was already shown, it plays its pop animation instead. The hidden flag is cleared even
     * when there is no banner.
     */
    public void showInAppBanner() {
        if (subscriptionBannerLayout != null) {

            subscriptionBannerLayout.setVisibility(View.VISIBLE);
            subscriptionBannerLayout.setShown(true);

            if (inAppBannerHidden) {

                subscriptionBannerLayout.setAlpha(0f);

                GlobalAnimator.animateView(subscriptionBannerLayout,
                        0.15f,
                        new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolderList) {

                                valuesHolderList.addAll(GlobalAnimator.getScaleXYHolder(0.95f, 0.95f , 1f, 1f));
                                valuesHolderList.add(GlobalAnimator.getAlphaHolder(1));
                            }
                        });


            } else {
                subscriptionBannerLayout.animatePopWithCompletion(null);
            }
        }
        inAppBannerHidden = false;
    }

    /**
     * Shows the hint only when the user has never shuffled, the hint and its animation exist, the
     * button is VISIBLE, and at least one slot holds an image.
     */
    public void showShuffleTapHere() {
        
        if (sharedPreferences == null || sharedPreferences.getBoolean("isShuffleTapHereUsed", false))
            return;

        if (shuffleTapHere == null || shuffleTapBlinkAnimation == null)
            return;
        
        if (shuffleButton != null) {
            if (shuffleButton.getVisibility() == View.VISIBLE && LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0) {

                // Places the hint below-left of the button: x = left − leftCorrection, y = bottom
                // − topCorrection.
                float x = shuffleButton.getLeft() - shuffleTapLeftCorrection;
                float y = shuffleButton.getBottom() - shuffleTapTopCorrection;

                shuffleTapHere.setX(x);
                shuffleTapHere.setY(y);
                shuffleTapHere.setVisibility(View.VISIBLE);
                shuffleTapHere.setAlpha(0);
                
                // The alpha starts at 0, and BlinkingAnimation drives the visible pulsing.
                BlinkingAnimation animation = new BlinkingAnimation(shuffleTapHere);
                shuffleTapHere.startAnimation(animation);
            }
        }
    }

    /**
     * Shows the frame hint only in Frame mode when no slot holds an image. skipNextTapHere
     * consumes one call before any other check. The hint is created once, and positioning waits
     * for layout so its width and height are known.
     */
    public void showTapHere(final Context context, final LayoutViewController layoutViewController, boolean needToShowTapHere, EditActivity.EditMode curEditMode) {
        
        if (skipNextTapHere) {
            skipNextTapHere = false;
            return;
        }

        if (!needToShowTapHere)
            return;

        if (curEditMode != EditActivity.EditMode.Frame)
            return;

        if (LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0) {
            return;
        }

        // An existing hint is reused. It is rebuilt only after hideTapHere has nulled it.
        if (frameTapHere == null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("verticalSpacing", GlobalResource.getPxInt(9));
            frameTapHere = new GuideDefaultTapHereView(context, params);
            frameTapHere.setVisibility(View.INVISIBLE);
            layoutViewController.wrapView.addView(frameTapHere);
        }

        // A listener is added on every call. Each one removes itself on its first layout pass.
        frameTapHere.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                OSVersionException.removeOnGlobalLayoutListener(frameTapHere, this);

                Rect finalPosition = new Rect();

                // PROC: View의 위치 구하기

                // 예외 처리: Activity가 종료되었을 경우..
                if (frameTapHere == null) {
                    return;
                }

                // The global rect is filled here, but only the width and height below feed the
                // placement.
                frameTapHere.getGlobalVisibleRect(finalPosition);
                float x;
                float y;

                int w = frameTapHere.getWidth();
                int h = frameTapHere.getHeight();

                // For non-collage layouts, a hint-sized rect is placed with its horizontal centre
                // and its two-thirds-height mark on the view origin. It is then shifted by each
                // slot's position plus centre point, and the first candidate inside the wrap
                // view's visible rect wins. If none fits, the last slot's candidate is used.
                if (layoutViewController.layout.getType() != Layout.LayoutType.Collage) {

                    Rect wrapOutterArea = new Rect();
                    layoutViewController.wrapView.getGlobalVisibleRect(wrapOutterArea);

                    // For example, w = 200, h = 90 and a view at (40, 60) give minLeft = 40 − 100
                    // = −60 and minTop = 60 − 60 = 0.
                    float minLeft = (layoutViewController.view.getX() - w / 2.0f);
                    float minTop = (layoutViewController.view.getY() - h * 2.0f / 3.0f);
                    Rect firstPosition = new Rect((int) minLeft, (int) minTop, (int) (minLeft + w), (int) (minTop + h));

                    Rect finalSlotGlobalRect = null;

                    // 맵 밖으로 나가지 않을 overlap 된 슬롯 찾는다.
                    for (int i = 0; i < layoutViewController.layout.getNumberOfSlots(); i++) {
                        finalSlotGlobalRect = new Rect(firstPosition);

                        SlotView slot = SlotManager.sharedInstance().getSlot(i);
                        PointF centerPoint = slot.getCenterPoint();

                        // Continuing the example, a slot at (100, 0) with centre (150, 200) shifts
                        // the rect by (250, 200), giving left 190 and top 200.
                        finalSlotGlobalRect.offset((int) (slot.getX() + centerPoint.x), (int) (slot.getY() + centerPoint.y));

                        if (wrapOutterArea.contains(finalSlotGlobalRect)) {
                            break;
                        }
                    }

                    x = finalSlotGlobalRect.left;
                    y = finalSlotGlobalRect.top;

                } else {

                    // For collage layouts, the hint is centred horizontally on the view, with
                    // two-thirds of its height above the view's vertical centre. For example, y =
                    // 0 and height 600 with h = 90 give 300 − 60 = 240.
                    x = (layoutViewController.view.getX() + layoutViewController.view.getWidth() / 2.0f - w / 2.0f);
                    y = (layoutViewController.view.getY() + layoutViewController.view.getHeight() / 2.0f - h * 2.0f / 3.0f);
                }

                frameTapHere.setX(x);
                frameTapHere.setY(y);
                frameTapHere.setAlpha(0);

                // A 600 ms fade-in that holds Common.isAnimationWorking, which blocks the button
                // handlers. Blinking starts afterwards only if the hint still exists.
                ViewAlphaAnimation viewAlphaAnimation = new ViewAlphaAnimation(frameTapHere, 1);
                viewAlphaAnimation.setDuration(600);
                viewAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (frameTapHere != null) {
                            BlinkingAnimation blinkingAnimation = new BlinkingAnimation(frameTapHere);
                            frameTapHere.startAnimation(blinkingAnimation);
                        }

                        Common.isAnimationWorking = false;
                    }
                });
                frameTapHere.startAnimation(viewAlphaAnimation);
            }
        });
    }

    /**
     * Calling this directly skips the in-progress check that the button's handler performs, but
     * the Executor still clears the flag.
     */
    public void shuffleButtonAction() {
        shuffleCount++;

        // The listener must call execute() when its work is done, or both buttons stay blocked.
        subButtonClickListener.onShuffleButtonClick(shuffleCount, new Executor() {
            @Override
            public void execute() {
                shuffleInProgress = false;
            }
        });
    }

    /**
     * Affects only the next showTapHere call.
     */
    public void skipNextTapHere() {
        skipNextTapHere = true;
    }


    /**
     * Receives the final blurred bitmap from makeBlurLayoutImage. The intermediates behind it have
     * already been recycled.
     */
    public interface BlurBitmapCallback {
        void onFinishCreateBlurBitmap(Bitmap bitmap);
    }

}
