/*
 * Full-screen layer that previews a captured photo over a dark backdrop, with a bottom button bar
 * that can delete it, pass it on for editing, or open a share/save screen.
 * startShowPreviewControllerAnimatedWithOptionView attaches the layer and shows a spinner.
 * setCameraBitmap, setMetadata and setOnPreviewListener supply the data.
 * finishShowPreviewControllerAnimated then removes the spinner and fades the image in. The share
 * path adds an overlay with a zoom view and a SocialViewManager, saves the original bitmap with
 * its metadata and hands it over; a BACK event undoes that overlay. Results go out through
 * OnPreviewListener, while release and releaseBitmap tear down views and bitmaps separately.
 */
package com.pelratec.glio.preview.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.payment.inapp.AbstractInAppView;
import com.privodex.support.social.SocialSaveView;
import com.privodex.support.social.SocialSharePromotionView;
import com.privodex.support.social.SocialViewManager;
import com.privodex.support.social.SocialViewable;
import com.privodex.ui.GlassZoomView;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.camera.GLIOCameraBitmap;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.service.GLIOCaptureLogService;
import com.pelratec.glio.preview.ui.GLIOCapturePreviewBottomLayout;
import com.pelratec.glio.preview.ui.GLIOCapturePreviewNotificationView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOCapturePreviewManager extends RelativeLayout implements GLIOCapturePreviewBottomLayout.OnBottomListener, SocialViewManager.OnEventListener {

    /**
     * Tells the listener which screen is asking for the promotion check: the preview after an
     * edit-mode show, or the share screen after it appears.
     */
    public enum CheckPromotionMode {

        PREVIEW_ACTION,
        SHARE;

        public String toKey() {
            if (this == PREVIEW_ACTION) {
                return "Preview";
            }
            // SHARE, the only other constant, ends up here, so it maps to "Edit".
            return "Edit";
        }

        public String toLogKey() {
            if (this == PREVIEW_ACTION) {
                return "CameraPreviewPopUp";
            }
            return "SavePopup";
        }

    }

    /**
     * DEFAULT comes from the Delete button or a back press on the plain preview; HOME comes only
     * from the share screen's HOME event.
     */
    public enum CancelType {
        DEFAULT, HOME;

        public boolean isDefault() {
            return this == DEFAULT;
        }

        public boolean isHome() {
            return this == HOME;
        }
    }

    public interface OnPreviewListener {

        /**
         * Called after cameraBitmap.runAsyncWaitProcess for DEFAULT, or directly from a HOME event
         * on the share screen.
         */
        void onPreviewCanceled(GLIOCapturePreviewManager capturePreviewManager, CancelType type);

        /**
         * Raised at most once per instance between both modes, because checkedPromotion is shared
         * and never reset.
         */
        void onPreviewShowCheckPromotion(GLIOCapturePreviewManager capturePreviewManager, CheckPromotionMode mode);

        /**
         * Reached from the Edit button or from the share screen's EDIT event; in the second case
         * the listener is dropped right after.
         */
        void onPreviewConfirmed(GLIOCapturePreviewManager capturePreviewManager);

    }

    private final String     TAG                 = "CapturePreviewManager";

    public enum BottomMenuItemType {
        BACK,
        EDIT,
        SAVE
    }

    /**
     * Makes release idempotent; it matters because release nulls imageView, which a second run
     * would dereference.
     */
    private boolean                        released            = false;
    /**
     * Separate from released so bitmaps can be freed before or after the views, each at most once.
     */
    private boolean                        releasedBitmap      = false;
    private ImageView                      baseView;
    /**
     * Attached only while the share screen is open; getHideViewsAnimator checks its parent to tell
     * the two states apart.
     */
    private RelativeLayout                 overlayLayout;
    private RelativeLayout                 previewTopLayout;
    private ImageView                      imageView;
    private GLIOCapturePreviewBottomLayout previewBottomLayout;
    private GLIOCapturePreviewNotificationView notificationView;
    private ProgressBar                    indicatorView;
    private GlassZoomView                  glassZoomView;

    private SocialViewManager              socialViewManager;

    private GlobalMetadata                 metadata;

    private GLIOCameraBitmap               cameraBitmap;
    private Bitmap                         cameraOptimizedBitmap;

    /**
     * Both heights are set once by initViewSizeValue and always add up to the content height.
     */
    private float                          bottomLayoutHeight;
    private int                            previewBottomLayoutMinHeight;
    private float                          previewHeight;

    /**
     * Set by whichever promotion path runs first, so the other path skips its promotion request.
     */
    private boolean                        checkedPromotion    = false;

    private AbstractInAppView              presentedInAppView;

    private OnPreviewListener              previewListener;

    public GLIOCapturePreviewManager(Context context) {

        super(context);

        initViewSizeValue();

        initRootLayout(context);

        initTopBottomLayout(context);

        // The add order fixes drawing order: backdrop at the back, then the top layout and image,
        // with the bottom bar on top.
        addView(baseView);
        addView(previewTopLayout);
        addView(imageView);
        addView(previewBottomLayout);

    }

    private void initRootLayout(Context context) {

        RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        baseView = new ImageView(context);
        baseView.setLayoutParams(rootLayoutParam);
        baseView.setBackgroundColor(Color.parseColor("#141414"));

        overlayLayout = new RelativeLayout(context);
        overlayLayout.setLayoutParams(rootLayoutParam);

        // Lets children draw outside this layout's bounds instead of being clipped.
        setClipChildren(false);

    }

    private void initTopBottomLayout(Context context) {

        previewTopLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) previewHeight);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewTopLayout.setLayoutParams(topLayoutParams);

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) previewHeight);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        imageView = new ImageView(context);
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Stays invisible until showImageViewAnimatedWithCompletion fades it to 1.
        imageView.setAlpha(0);

        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) bottomLayoutHeight);

        previewBottomLayout = new GLIOCapturePreviewBottomLayout(context);
        previewBottomLayout.setLayoutParams(bottomLayoutParams);

        // The bar starts parked just past the right edge; showBottomLayoutAnimatedWithOptionView
        // later slides it in to x 0.
        Rect rect = getBottomLayoutFrameWithHidden(true);
        previewBottomLayout.setX(rect.left);
        previewBottomLayout.setY(rect.top);

    }

    /**
     * Must run before initTopBottomLayout, whose layout params read previewHeight and
     * bottomLayoutHeight, which would otherwise still be 0.
     */
    private void initViewSizeValue() {

        previewBottomLayoutMinHeight = (int) GlobalResource.getDimension("capture_preview_bottomlayout_height");

        // 3:4 preview when it leaves enough room for the bottom layout
        if (previewBottomLayoutMinHeight + (int) ((float) GlobalFeature.getContentSize().width * (4.0f / 3.0f)) < GlobalFeature.getContentSize().height) {
            // With width 1080, height 1920 and a minimum bar of 300: 1440 + 300 < 1920, so the
            // preview is 1440 and the bar gets the remaining 480.
            previewHeight = (int) ((float) GlobalFeature.getContentSize().width * (4.0f / 3.0f));
            bottomLayoutHeight = (float) GlobalFeature.getContentSize().height - previewHeight;
        } else {
            // With height 1600 instead, 1740 is not below 1600, so the bar keeps 300 and the
            // preview shrinks to 1300, no longer 3:4.
            bottomLayoutHeight = (float) previewBottomLayoutMinHeight;
            previewHeight = (float) GlobalFeature.getContentSize().height - bottomLayoutHeight;
        }

    }

    /**
     * 각각의 애니메이션이 끝난 후에 {@link GLIOCapturePreviewManager}의 Control이 실행 되어야함
     */
    public void finishShowPreviewControllerAnimated(boolean isEdit) {

        // Removes the spinner added by showIndicatorView; the call does nothing if the spinner is
        // already gone.
        hideIndicatorView();

        //
        // 애니메이션 적용된 후에 컨트롤을 보여줌.
        //
        if (isEdit) {

            showImageViewAnimatedWithCompletion(new Runnable() {

                public void run() {

                    Toast.makeText(getContext(), GlobalResource.getString("save_saved_to_album"), Toast.LENGTH_SHORT).show();

                }

            });

            // The flag is set at once rather than inside the delayed task, so a second call before
            // the delay ends does not queue another request.
            if (!checkedPromotion) {

                final GLIOCapturePreviewManager blockSelf = this;

                AppThread.runAsync(new Runnable() {

                    public void run() {

                        if (previewListener != null) {

                            previewListener.onPreviewShowCheckPromotion(blockSelf, CheckPromotionMode.PREVIEW_ACTION);

                        }

                    }

                }, 1.1f);

                checkedPromotion = true;

            }

        } else {

            showImageViewAnimatedWithCompletion(null);

        }

    }

    /**
     * Needs setCameraBitmap first and fails after releaseBitmap, which nulls cameraBitmap.
     */
    public Bitmap getBitmap() {

        return cameraBitmap.getOriginalBitmap();

    }

    /**
     * Callers here read only left and top; right and bottom carry the short length and the bar
     * height, not corner coordinates.
     */
    public Rect getBottomLayoutFrameWithHidden(boolean isHidden) {

        if (!isHidden) {

            // Shown: x 0, top = long length minus bar height, e.g. 1920 - 480 = 1440.
            return new Rect(0, GlobalFeature.getContentSize().getLongLength() - (int) bottomLayoutHeight,
                    GlobalFeature.getContentSize().getShortLength(), (int) bottomLayoutHeight);

        } else {

            // Hidden: same top, but left is the full short length, e.g. 1080, which puts the bar
            // entirely off the right edge.
            return new Rect(GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength() - (int) bottomLayoutHeight,
                    GlobalFeature.getContentSize().getShortLength(), (int) bottomLayoutHeight);

        }

    }

    /**
     * Returns the animator without starting it, so the caller can combine or start it; completion
     * runs when it ends.
     */
    public Animator getHideViewsAnimatedWithCompletion(final Runnable completion) {

        Animator animator = getHideViewsAnimator();

        animator.setDuration(300L);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) completion.run();

            }
        });

        return animator;

    }

    public Animator getHideViewsAnimator() {

        AnimatorSet animatorSet = new AnimatorSet();

        Rect previewRect = new Rect();
        // The bar's current on-screen left is the slide's start, so a bar that is half in still
        // slides out from where it is.
        previewBottomLayout.getGlobalVisibleRect(previewRect);

        Rect bottomRect = getBottomLayoutFrameWithHidden(true);

        float sourceX = previewRect.left;
        float targetX = bottomRect.left;

        // Plain preview: fade the backdrop and image out and slide the bar off to the right. Share
        // screen: slide the whole layer right by its measured width.
        if (overlayLayout.getParent() == null) {

            animatorSet.playTogether(GlobalAnimator.getObjectAnimator(baseView, GlobalAnimator.Property.ALPHA, 0),
                    GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.ALPHA, 0),
                    GlobalAnimator.getObjectAnimator(previewBottomLayout, GlobalAnimator.Property.TRANSLATION_X, sourceX, targetX));

        } else {

            animatorSet.playTogether(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_X, getMeasuredWidth()));

        }

        return animatorSet;

    }

    public ImageView getImageView() {

        return imageView;

    }

    public GlobalMetadata getMetadata() {

        return metadata;

    }

    public Animator getShowViewsAnimator() {

        // Has no duration of its own; any duration comes from whoever plays it.
        return GlobalAnimator.getObjectAnimator(baseView, GlobalAnimator.Property.ALPHA, 0, 1);

    }

    public SocialViewManager getSocialViewManager() {

        return socialViewManager;

    }

    // 인디케이터 숨기기
    public void hideIndicatorView() {

        // The null check and the reset to null make repeated calls harmless.
        if (indicatorView != null) {

            indicatorView.setVisibility(INVISIBLE);

            removeView(indicatorView);
            indicatorView = null;

        }

    }

    public void onBackPressed() {

        // A non-null socialViewManager means the share screen is open, so back closes it like its
        // BACK event; otherwise back counts as Delete.
        if (socialViewManager != null) {

            GlobalLog.logEvent(GLIOCameraDefaults.contains("cameraPreviewRoomRoute") ? GLIOCameraDefaults.getString("cameraPreviewRoomRoute") : "CameraPreviewRoom", GlobalLog.getParams("SaveOption", "Back"));
            Runnable task = new Runnable() {
                public void run() {
                    GlobalLog.logEvent("SaveMenu", GlobalLog.getParam("SaveMenu", "Back"));
                }
            };

            GlobalLog.performSafety(task);

            socialViewManagerOnEvented(socialViewManager, SocialViewManager.Event.BACK);

        } else {

            onBottomCancel();

        }

    }

    @Override
    public void onBottomCancel() {

        GLIOCaptureLogService.getService().logEventPreviewRoom(GlobalLog.getParams("Preview", "Delete"));

        Runnable task = new Runnable() {

            public void run() {

                // previewListener is used without a null check here, so setOnPreviewListener must
                // come before any button press.
                previewListener.onPreviewCanceled(GLIOCapturePreviewManager.this, CancelType.DEFAULT);

            }

        };

        // The cancel is handed to cameraBitmap.runAsyncWaitProcess instead of being called
        // directly.
        cameraBitmap.runAsyncWaitProcess(task);
    }

    @Override
    public void onBottomEdit() {

        // Input stays blocked until the queued task has delivered onPreviewConfirmed, which keeps
        // a second tap from starting another edit.
        GlobalInteraction.beginIgnoringAllEvents();
        GLIOCaptureLogService.getService().logEventPreviewRoom(GlobalLog.getParams("Preview", "Edit"));

        Runnable task = new Runnable() {

            public void run() {

                previewListener.onPreviewConfirmed(GLIOCapturePreviewManager.this);
                GlobalInteraction.endIgnoringAllEvents();

            }

        };

        cameraBitmap.runAsyncWaitProcess(task);
    }

    @Override
    public void onBottomShare() {

        GLIOCaptureLogService.getService().logEventPreviewRoom(GlobalLog.getParams("Preview", "Save"));

        // overlayLayout must have no parent here, or addView throws; BACK from the share screen
        // removes it again. While it is attached, getHideViewsAnimator takes its second branch.
        addView(overlayLayout);

        // The zoom view draws from the optimized bitmap and the image view, so it can take over
        // from the image during the zoom.
        glassZoomView = new GlassZoomView(getContext(), cameraOptimizedBitmap, imageView);
        glassZoomView.setLayoutParams(baseView.getLayoutParams());
        overlayLayout.addView(glassZoomView);

        String logRoute = GLIOCameraDefaults.contains("saveMenuRoute") ? GLIOCameraDefaults.getString("saveMenuRoute") : "Camera";
        SocialSaveView socialSaveView = new SocialSaveView(getContext(), this, SocialSaveView.Mode.SAVE_COMPLETED);
        socialSaveView.setLogRouteAndSendFlurry(logRoute);
        socialSaveView.setLayoutParams(baseView.getLayoutParams());
        socialSaveView.setProcessedThumbnail(cameraOptimizedBitmap, null);
        socialSaveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.SHARE_MENU);
        socialSaveView.setAlpha(0);

        // Storing the manager is what makes onBackPressed and showSocialViewManager treat the
        // share screen as open.
        socialViewManager = new SocialViewManager(this, socialSaveView, cameraOptimizedBitmap);
        socialViewManager.setListener(this);

        ObjectAnimator shareControllerAlphaObjecterAnimator = GlobalAnimator.getObjectAnimator(socialSaveView, GlobalAnimator.getAlphaHolder(1));

        AnimatorSet bottomLayoutSetAnimatorSet = new AnimatorSet();
        // Moves the bar down by its own height, e.g. from y translation 1440 to 1920, while the
        // share view fades in; the BACK event moves it back up.
        bottomLayoutSetAnimatorSet.playTogether(GlobalAnimator.getObjectAnimator(previewBottomLayout,
                GlobalAnimator.getTranslationXYHolder(0.0f, previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight())), shareControllerAlphaObjecterAnimator);

        // Input stays blocked from here until the original bitmap has been saved and handed to
        // socialViewManager.
        GlobalInteraction.beginIgnoringAllEvents();

        glassZoomView.animateZoomIn(this, null, bottomLayoutSetAnimatorSet, new Runnable() {

            public void run() {

                // Once the zoom has finished, the zoom view shows the photo, so the image view
                // underneath is hidden.
                imageView.setAlpha(0.0f);

                cameraBitmap.setOnProcessedOriginalListener(new GLIOCameraBitmap.OnProcessedOriginalListener() {

                    @Override
                    public void onProcessedOriginalBitmap(GLIOCameraBitmap cameraBitmap, final Bitmap original) {

                        // Each save gets a fresh timestamped JPEG path under the store path.
                        final String cacheImagePath = GlobalControl.getStorePath() + "/" + GlobalControl.getTimeStampName() + ".jpg";
                        // Starts as a file URI for that path and is replaced only if
                        // onSaveComplete reports a saved URI. The AtomicReference gives the inner
                        // listeners a final holder they can change.
                        final AtomicReference<Uri> uri = new AtomicReference<Uri>(Uri.fromFile(new File(cacheImagePath)));

                        metadata.saveBitmapAndMetadata(original, cacheImagePath, new GlobalMetadata.OnSaveListener() {

                            @Override
                            public void onSaveComplete(Uri savedUri) {

                                uri.set(savedUri);

                            }

                            @Override
                            public void onSaveError(GlobalMetadata.SaveError error) {

                            }

                        }, new Runnable() {

                            @Override
                            public void run() {

                                // Reads whichever URI the holder has when this runs; if
                                // onSaveError was reported, that is still the file URI.
                                socialViewManager.setOriginalBitmap(getContext(), original, uri.get(), cacheImagePath, metadata);

                                // Pairs with the beginIgnoringAllEvents in this method; input
                                // stays blocked until this point.
                                GlobalInteraction.endIgnoringAllEvents();

                            }

                        });
                    }

                });

            }

        });

    }

    /**
     * Always returns true, so touches on empty parts of the preview are consumed and never reach
     * views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);

        return true;

    }

    /**
     * Frees views only; the bitmaps belong to releaseBitmap. Afterwards imageView is null, so no
     * other method that touches it may be called.
     */
    public void release() {

        if (!released) {

            released = true;

            metadata = null;

            if (previewBottomLayout != null) {
                previewBottomLayout.release();
                previewBottomLayout.removeAllViews();
            }

            // Clears the image before dropping the reference, so the view no longer holds the
            // bitmap.
            imageView.setImageBitmap(null);
            imageView = null;

            if (socialViewManager != null) {

                socialViewManager.releaseSocialViewable();
                socialViewManager = null;

            }

            // Empties this layout, then detaches it from its parent if it has one, so the layer
            // leaves the screen.
            removeAllViews();
            if (getParent() instanceof ViewGroup) {

                ((ViewGroup) getParent()).removeView(this);

            }

            System.gc();

        }

    }

    /**
     * Releases the camera bitmap and recycles the optimized copy, each only if present, with the
     * flag keeping it to a single run.
     */
    public void releaseBitmap() {

        if (!releasedBitmap) {

            releasedBitmap = true;

            if (cameraBitmap != null) {

                cameraBitmap.release();
                cameraBitmap = null;

            }

            if (cameraOptimizedBitmap != null) {

                cameraOptimizedBitmap.recycle();
                cameraOptimizedBitmap = null;

            }

        }

    }

    /**
     * Must be called before any button is used: registering the bar's listener is what routes taps
     * to onBottomCancel, onBottomEdit and onBottomShare.
     */
    public void setCameraBitmap(GLIOCameraBitmap cameraBitmap) {

        this.cameraBitmap = cameraBitmap;
        this.cameraOptimizedBitmap = cameraBitmap.getOptimizedBitmap();

        imageView.setImageBitmap(cameraOptimizedBitmap);

        // Registered only after both bitmap fields are set, since every button handler uses
        // cameraBitmap.
        previewBottomLayout.setOnBottomListener(this);

    }

    public void setMetadata(GlobalMetadata metadata) {

        this.metadata = metadata;

    }

    public void setOnPreviewListener(OnPreviewListener previewListener) {

        this.previewListener = previewListener;

    }

    /**
     * Not started here; startShowPreviewControllerAnimatedWithOptionView plays it together with
     * the backdrop fade-in.
     */
    public Animator showBottomLayoutAnimatedWithOptionView(final Runnable completion) {

        Rect bottomLayoutShowRect = getBottomLayoutFrameWithHidden(false);
        AnimatorSet bottomLayoutAimatorSet = new AnimatorSet();
        bottomLayoutAimatorSet.setDuration(300L);
        bottomLayoutAimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) completion.run();

            }

        });

        // The bar has no horizontal layout rule, so its left is 0 and getX equals its
        // translationX; from the parked spot this runs e.g. 1080 to 0.
        bottomLayoutAimatorSet.play(GlobalAnimator.getObjectAnimator(previewBottomLayout,
                GlobalAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), bottomLayoutShowRect.left));

        return bottomLayoutAimatorSet;

    }

    /**
     * Unlike the other animation methods here, this one starts its animator itself and returns
     * nothing.
     */
    public void showImageViewAnimatedWithCompletion(final Runnable completion) {

        ObjectAnimator imageAnimator = GlobalAnimator.getObjectAnimator(imageView, GlobalAnimator.Property.ALPHA, 0, 1);
        imageAnimator.setDuration(300L);
        imageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) completion.run();

            }
        });
        imageAnimator.start();


    }

    // 인디케이터 보여주기
    public void showIndicatorView(Context context) {

        RelativeLayout.LayoutParams params = null;
        int indicatorsize = GlobalResource.getPxInt(33);

        params = new RelativeLayout.LayoutParams(indicatorsize, indicatorsize);
        // Centers the spinner over the preview area, not the whole screen: with previewHeight
        // 1440, width 1080 and a size of 99, margins are 670 from the top and 490 from the left.
        params.topMargin = (int) ((previewHeight - indicatorsize) / 2);
        params.leftMargin = (GlobalFeature.getContentSize().getShortLength() - indicatorsize) / 2;

        indicatorView = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        indicatorView.setLayoutParams(params);
        // Tints the spinner white so it shows against the dark backdrop.
        indicatorView.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        // Added last, so it draws above the image and the bottom bar.
        addView(indicatorView);

    }

    /**
     * Does nothing unless the share screen is open and has a viewable; it runs on SAVE_COMPLETED.
     */
    public void showSocialViewManager() {

        if (socialViewManager != null) {

            SocialViewable socialViewable = socialViewManager.getSocialViewable();

            if (socialViewable != null) {

                GlobalInteraction.beginIgnoringAllEvents();

                // Input stays blocked over the delay and the show animation, and is released in
                // the completion below.
                AppThread.runAsync(new Runnable() {

                    public void run() {

                        socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {

                            @Override
                            public void run() {

                                // On the first promotion path to get here, the listener is asked
                                // for the SHARE check.
                                if (!checkedPromotion) {

                                    previewListener.onPreviewShowCheckPromotion(GLIOCapturePreviewManager.this, CheckPromotionMode.SHARE);
                                    checkedPromotion = true;

                                }

                                GlobalInteraction.endIgnoringAllEvents();

                            }

                        });

                    }

                }, 0.3f);

            }

        }

    }

    /**
     * Handles the share screen's events: BACK closes it back to the preview, HOME cancels, EDIT
     * confirms, and SAVE_COMPLETED reveals the share view.
     */
    @Override
    public void socialViewManagerOnEvented(final SocialViewManager socialViewManager, final SocialViewManager.Event event) {

        if (event == SocialViewManager.Event.BACK) {

            // The share view is captured before the field is cleared so its fade-out can still be
            // built.
            final SocialViewable socialViewable = socialViewManager.getSocialViewable();
            View view = socialViewable.getView();
            socialViewable.hideShareViewAnimated(new Runnable() {

                public void run() {

                    // Uses the parameter, not the field, which is null by the time the hide
                    // animation ends.
                    socialViewManager.releaseSocialViewable();

                }

            });

            // Clearing the field now sends later back presses to onBottomCancel and makes
            // showSocialViewManager do nothing.
            this.socialViewManager = null;

            ObjectAnimator shareControllerAlphaObjecterAnimator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.getAlphaHolder(0));

            AnimatorSet bottomLayoutSetAnimatorSet = new AnimatorSet();
            // Reverses the move from onBottomShare: the bar goes up by its height, e.g. 1920 back
            // to 1440.
            bottomLayoutSetAnimatorSet.playTogether(GlobalAnimator.getObjectAnimator(previewBottomLayout,
                    GlobalAnimator.getTranslationXYHolder(0.0f, previewBottomLayout.getTranslationY() - previewBottomLayout.getHeight())), shareControllerAlphaObjecterAnimator);

            // Leaving the share screen by BACK returns to the preview: the zoom overlay goes, the
            // image shows again, the bottom layout slides back and the share view fades out.
            imageView.setAlpha(1.0f);
            overlayLayout.removeView(glassZoomView);
            glassZoomView = null;
            removeView(overlayLayout);

            bottomLayoutSetAnimatorSet.start();

        } else if (event == SocialViewManager.Event.HOME) {

            if (previewListener != null) {

                previewListener.onPreviewCanceled(GLIOCapturePreviewManager.this, CancelType.HOME);

            }

        } else if (event == SocialViewManager.Event.EDIT) {

            if (previewListener != null) {

                previewListener.onPreviewConfirmed(this);

            }

            // Dropping the listener makes the later null-checked callbacks here do nothing after
            // the confirm.
            previewListener = null;

        } else if (event == SocialViewManager.Event.SAVE_COMPLETED) {

            // The share view was created at alpha 0, and this is what brings it on screen.
            showSocialViewManager();

        }

    }

    /**
     * Only logs; SAVED and NONE events are skipped entirely.
     */
    @Override
    public void socialViewManagerViewOnEvented(SocialViewManager socialViewManager, final SocialViewable.Event viewEvent, Map<String, Object> object) {

        if (viewEvent != SocialViewable.Event.SAVED && viewEvent != SocialViewable.Event.NONE) {

            if (viewEvent == SocialViewable.Event.PROMOTION) {

                String logRoute;
                if (GLIOCameraDefaults.contains("promotionPlatformRoute")) {
                    logRoute = GLIOCameraDefaults.getString("promotionPlatformRoute");
                } else {
                    logRoute = "PreviewRoomSave";
                }
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", logRoute));
                // For PROMOTION events, object must be non-null and its "value" entry a String, or
                // the cast or lookup fails.
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams(logRoute, SocialSharePromotionView.getLogName((String)object.get("value"))));

            }

            String cameraLogRoute =  GLIOCameraDefaults.contains("cameraPreviewRoomRoute") ? GLIOCameraDefaults.getString("cameraPreviewRoomRoute") : "CameraPreviewRoom";
            String eventLogName = viewEvent.asLogName();
            GlobalLog.logEvent(cameraLogRoute, GlobalLog.getParams("SaveOption", eventLogName));
            GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveMenu", eventLogName));

        }

    }

    public AnimatorSet startShowPreviewControllerAnimatedWithOptionView(View srcView, final Runnable completion) {

        ViewGroup srcViewGroup = (ViewGroup) srcView.getParent();
        // srcView must have a ViewGroup parent, and this layer must not already have a parent, or
        // addView throws.
        srcViewGroup.addView(this);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getShowViewsAnimator(), showBottomLayoutAnimatedWithOptionView(completion));

        // 인디케이터 보여주기
        showIndicatorView(srcViewGroup.getContext());

        // The set is returned unstarted; the spinner is already showing and stays until
        // finishShowPreviewControllerAnimated removes it.
        return animatorSet;

    }

}
