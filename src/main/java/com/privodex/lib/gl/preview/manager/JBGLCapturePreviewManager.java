/*
 * Shows a just-captured photo above its host view, with an image area, an optional ad strip, a
 * sliding bottom action bar and a save-and-share flow. The constructor sizes everything from the
 * display and the ad setting. A caller supplies the bitmap and metadata, attaches the view with
 * startShowPreviewControllerAnimatedWithOptionView, then calls finishShowPreviewControllerAnimated
 * to fade the photo in. Cancel and edit wait for the camera bitmap's processing before notifying
 * OnPreviewListener. Share zooms the photo into an overlay, saves the full image with metadata and
 * opens a social save view whose events return here. Back presses, purchase callbacks and the
 * release methods unwind these states.
 */
package com.privodex.lib.gl.preview.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewBottomLayout;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewNotificationView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBGlassZoomView;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;

import java.util.Map;

public class JBGLCapturePreviewManager extends RelativeLayout implements JBGLCapturePreviewBottomLayout.OnBottomListener, JBSocialViewManager.OnEventListener, JBCAbstractInAppView.OnInAppViewListener {

    private final String TAG					= "CapturePreviewManager";

    // Preview Bitmap
    private JBGLCameraBitmap cameraBitmap;
    /**
     * Taken from cameraBitmap in setCameraBitmap; it is what imageView, the glass zoom and the
     * social save view display, and releaseBitmap recycles it.
     */
    private Bitmap cameraOptimizedBitmap;
    /**
     * Used by the share flow to write the saved JPEG, so setMetadata has to be called before a
     * share reaches its save step; release sets it to null.
     */
    private JBMetadata metadata;

    // Canvas View
    private ImageView baseView;
    /**
     * Starts fully transparent and is sized to previewHeight minus the ad strip, so the ad strip
     * sits directly under the photo.
     */
    private ImageView imageView;

    /**
     * Both ad views are only created when JBCInAppAd.useAd() is true at construction time;
     * otherwise they stay null.
     */
    private ImageView adBackgroundView;
    private JBCInAppAdBannerView adBannerView;

    /**
     * Attached only while the share flow is open; getHideViewsAnimator uses whether it has a
     * parent to tell which state the screen is in.
     */
    private RelativeLayout overlayLayout;
    /**
     * Created fresh for each share and cleared once the zoom-out after a BACK event finishes.
     */
    private JBGlassZoomView glassZoomView;

    private JBGLCapturePreviewNotificationView notificationView;

    // Top, Bottom Layout
    private float previewHeight;
    /**
     * The three sizes below are computed by initViewSizeValue and read by every layout and
     * animation method, so they must be set before any view is built.
     */
    private int previewBottomLayoutMinHeight;
    private float bottomLayoutHeight;
    private int previewAdHeightDip = 0;

    // Layout View
    private RelativeLayout previewTopLayout;
    private JBGLCapturePreviewBottomLayout previewBottomLayout;

    // Ad Layout View
    private JBCBaseLayout adLayout;

    // Social Network
    private JBSocialViewManager socialViewManager;

    // Indicator View
    private ProgressBar indicatorView;

    // In App
    private JBCAbstractInAppView presentedInAppView;

    /**
     * Passed to OnPreviewListener.onPreviewCanceled: DEFAULT comes from the bottom bar's cancel,
     * HOME from the social view's HOME event.
     */
    public enum CancelType {

        DEFAULT,
        HOME;

        public boolean isDefault() {
            return this == DEFAULT;
        }

        public boolean isHome() {
            return this == HOME;
        }
    }

    public enum BottomMenuItemType {

        BACK,
        EDIT,
        SAVE,
    }

    // Listener
    private OnPreviewListener previewListener;

    // 초기화 여부
    private boolean released = false;
    /**
     * Each release method has its own guard, so each one runs its body at most once regardless of
     * the other.
     */
    private boolean releasedBitmap = false;

    /**
     * Sizes must be computed first because both init methods build layout params from
     * previewHeight, bottomLayoutHeight and the ad height.
     */
    public JBGLCapturePreviewManager(Context context) {

        super(context);

        // View Size 초기화
        initViewSizeValue(JBCInAppAd.useAd());

        // 레이아웃 초기화
        initRootLayout(context);

        // 하단 메뉴바 초기화
        initTopBottomLayout(context);

        // 레이아웃 설정
        addView(baseView);
        // Children drawn later sit above earlier ones, so the dark base is at the back, the photo
        // over it, and the bottom bar, added last, over the ad strip and photo.
        addView(previewTopLayout);
        addView(imageView);

        // 광고 레이아웃
        if (adLayout != null) {

            // adLayout is non-null only when ads were enabled during initTopBottomLayout.
            addView(adLayout);
        }

        addView(previewBottomLayout);
    }

    /**
     * Builds the full-size dark background and prepares overlayLayout without attaching it; the
     * overlay is only added to this view when a share starts.
     */
    private void initRootLayout(Context context) {

        RelativeLayout.LayoutParams fillbaseLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        baseView = new ImageView(context);
        baseView.setLayoutParams(fillbaseLP);
        baseView.setBackgroundColor(Color.parseColor("#141414"));

        overlayLayout = new RelativeLayout(context);
        overlayLayout.setLayoutParams(fillbaseLP);

        // Lets children, such as the bottom bar while it is translated off its slot, draw outside
        // their layout bounds instead of being cut off.
        setClipChildren(false);
    }

    /**
     * Builds the top area, the optional ad strip, the photo view and the bottom bar, all from the
     * sizes already set by initViewSizeValue.
     */
    private void initTopBottomLayout(Context context) {

        // 상단 레이아웃 초기화
        previewTopLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams topLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) previewHeight);
        topLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewTopLayout.setLayoutParams(topLayoutLP);

        // Ad 영역
        int previewAdHeightPx = JBResource.getPxInt(previewAdHeightDip);
        // Without ads previewAdHeightPx is zero, so the photo gets the full previewHeight and the
        // bar is not lifted.
        if (JBCInAppAd.useAd()) {

            Log.i(TAG, JBResource.getString("advertise_preview"));

            adLayout = new JBCBaseLayout(context);
            adLayout.setBackgroundColor(JBResource.getColor("advertise_preview"));
            adLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);

            // The strip is pinned to the bottom of this layout and is exactly previewAdHeightPx
            // tall.
            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, previewAdHeightPx);
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLayout.setLayoutParams(adLayoutParams);

            adBackgroundView = new ImageView(context);
            adBackgroundView.setImageDrawable(JBResource.getDrawable("native_ad_preview"));
            adLayout.addView(adBackgroundView);

            // The banner and its ad both get a rectangle of the full display width by the ad strip
            // height.
            Rect viewBounds = new Rect(0, 0, JBDevice.getDisplaySize().width, previewAdHeightPx);
            Rect adBounds = new Rect(0, 0, JBDevice.getDisplaySize().width, previewAdHeightPx);
            adBannerView = new JBCInAppAdBannerView(context, JBCInAppAdBannerView.getFacebookAdmobIdTypes(JBResource.getString("advertise_preview_admob"), JBResource.getString("advertise_preview_facebook")), viewBounds, adBounds);
            // The ad is requested immediately but kept invisible; setCameraBitmap makes it visible
            // once there is a photo to show with it.
            adBannerView.loadAd(true);
            adBannerView.setVisibility(INVISIBLE);
            adLayout.addView(adBannerView);
        }

        // 이미지뷰
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) previewHeight - previewAdHeightPx);
        // For example, previewHeight 1590 with a 150 px ad strip leaves a 1440 px tall photo area
        // above the strip.
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView = new ImageView(context);
        imageView.setLayoutParams(imageViewParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Kept invisible until showImageViewAnimatedWithCompletion fades it to 1.
        imageView.setAlpha(0f);

        // 하단 레이아웃 초기화
        RelativeLayout.LayoutParams bottomLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) bottomLayoutHeight);
        previewBottomLayout = new JBGLCapturePreviewBottomLayout(context);

        previewBottomLayout.setLayoutParams(bottomLayoutLP);

        // The bar starts in the hidden frame: its x equals the screen's short side, placing it
        // just off the right edge, and its y is raised by the ad height so it ends above the ad
        // strip.
        Rect showBottomLayoutFrame = getBottomLayoutFrameWithHidden(true);
        previewBottomLayout.setX(showBottomLayoutFrame.left);
        previewBottomLayout.setY(showBottomLayoutFrame.top - previewAdHeightPx);
    }

    /**
     * 광고 여부와 디바이스 디스플레이 Size에 따른 상단,하단 Layout영역 최적화 Value설정메소드
     */
    private void initViewSizeValue(boolean hasAd) {
        // Gives the photo area a height of width × 1.3333334 (plus the ad strip) when the screen
        // is tall enough, with the rest going to the bar; otherwise the bar gets its minimum and
        // the photo area the rest.
        previewBottomLayoutMinHeight = (int) JBResource.getDimension("capture_preview_bottomlayout_height");

        if (hasAd) {
            // The resource string must hold a plain integer, since Integer.parseInt throws
            // NumberFormatException otherwise.
            previewAdHeightDip = Integer.parseInt(JBResource.getString("advertise_preview_height_dip"));
        } else {
            previewAdHeightDip = 0;
        }

        int previewAdHeightPx = JBResource.getPxInt(previewAdHeightDip);
        // Example with no ad and a 200 px minimum bar: on a 1080×2340 screen maxHeight is 1440 +
        // 200 = 1640 < 2340, so previewHeight 1440 and bottomLayoutHeight 900; on 1080×1600, 1640
        // is not below 1600, so the bar gets 200 and previewHeight 1400.
        int maxHeight = (int) (JBDevice.getDisplaySize().width * 1.3333334f) + previewBottomLayoutMinHeight + previewAdHeightPx;
        if (maxHeight < JBDevice.getDisplaySize().height) {

            previewHeight = (int) (JBDevice.getDisplaySize().width * 1.3333334f) + previewAdHeightPx;
            bottomLayoutHeight = JBDevice.getDisplaySize().height - previewHeight;

        } else {

            bottomLayoutHeight = previewBottomLayoutMinHeight;
            previewHeight = JBDevice.getDisplaySize().height - bottomLayoutHeight;
        }
    }

    /**
     * The first check matches odd share counts (1, 3, 5 …) without the premium pack and shows the
     * premium view; the second only matches a count of exactly 2 while the review is not yet
     * recorded for this version string, and since 2 is even the two branches never overlap.
     */
    public void checkImageShareCount() {
        String version = JBCInAppFree.getVersionString();
        int shareCount = JBCInAppFree.getFreeCountUp(version);

        if (shareCount % 2 == 1 && !JBCInAppService.getOwnedPremiumPack()) { // Premium

            String route;
            if (JBGLCameraDefaults.contains("upgradePackRoute")) {
                route = JBGLCameraDefaults.getString("upgradePackRoute");
            } else {
                route = "PreviewRoomSave";
            }

            // Input stays blocked until the present call runs its completion, which ends the
            // block.
            JBCInteraction.beginIgnoringAllEvents();

            JBCAbstractInAppView view = JBCInAppService.getPremiumInAppView(getContext());
            view.setTag(1);
            view.setAccessPoint(route);
            view.setOnInAppViewListener(this);
            view.present(this, null, new Runnable() {

                @Override
                public void run() {
                    JBCInteraction.endIgnoringAllEvents();
                }
            });

            // Kept so onBackPressed can close it and the in-app callbacks can release it and clear
            // the field.
            presentedInAppView = view;

        } else if (shareCount == 2 && !JBCInAppFree.getFreedForKey("Review", version)) { // Review

            JBCInAppFree.showReviewDialog(new Runnable() {

                @Override
                public void run() {
                    // The review is recorded before the store page opens, so later checks for this
                    // key see it as done.
                    JBCInAppFree.setFreedForKey(true, "Review");

                    Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(JBFeature.getAppPath()));
                    JBFeature.startActivityExternal(marketIntent);

                    // Sleeps the thread running this callback for half a second after the external
                    // activity is launched.
                    JBThread.sleepCurrentThreadUnException(0.5f);
                }

            }, new Runnable() {

                // Declining the review dialog runs this empty callback, so nothing is recorded and
                // no page opens.
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Removes the spinner, fades the photo in over 300 ms and, if asked, shows the auto-save toast
     * only after the fade ends.
     */
    public void finishShowPreviewControllerAnimated(boolean showAutoSaveNotice) {
        hideIndicatorView();

        if (showAutoSaveNotice) {
            showImageViewAnimatedWithCompletion(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(getContext(), JBResource.getString("auto_save_notice"), Toast.LENGTH_SHORT).show();
                }
            });

        } else {

            showImageViewAnimatedWithCompletion(null);
        }
    }

    /**
     * Needs cameraBitmap set by setCameraBitmap and not yet cleared by releaseBitmap, otherwise
     * the field is null.
     */
    public Bitmap getBitmap() {
        return cameraBitmap.getOriginalBitmap();
    }

    // ====================================================================
    //
    // Animation Interface
    //
    // ====================================================================

    public Rect getBottomLayoutFrameWithHidden(boolean isHiddenRect) {

        // Both frames share the same top, the screen's long side minus bottomLayoutHeight, and
        // differ only in left: 0 when shown, the screen's short side when hidden. On 1080×2340
        // with a 900 px bar the top is 1440 and the hidden left is 1080. The right and bottom
        // fields hold the width and bar height rather than edges; callers in this class read only
        // left and top.
        if (!isHiddenRect) {

            return new Rect(0, JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight,

                    JBDevice.getDisplaySize().getShortLength(), (int) bottomLayoutHeight);
        } else {

            return new Rect(JBDevice.getDisplaySize().getShortLength(), JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight,

                    JBDevice.getDisplaySize().getShortLength(), (int) bottomLayoutHeight);
        }
    }

    /**
     * The 300 ms duration is set on the returned animator, and the completion runs when it ends;
     * the caller must start it.
     */
    public Animator getHideViewsAnimatedWithCompletion(final Runnable completion) {

        Animator animator = getHideViewsAnimator();
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                if (completion != null) {
                    completion.run();
                }
            }
        });

        return animator;
    }

    /**
     * Two modes: with no share open, the base and photo fade out while the bar (and the ad strip,
     * if any) slide from their on-screen left to the hidden left; with the share overlay attached,
     * the whole manager slides right by its measured width instead.
     */
    public Animator getHideViewsAnimator() {

        AnimatorSet animatorSet = new AnimatorSet();

        Rect rect = new Rect();
        // The global visible rectangle gives the bar's current on-screen left, so the slide starts
        // from wherever the bar actually is.
        previewBottomLayout.getGlobalVisibleRect(rect);
        Rect hiddenRect = getBottomLayoutFrameWithHidden(true);

        float startX = rect.left;
        float endX = hiddenRect.left;

        if (overlayLayout.getParent() == null) {

            if (adLayout == null) {

                animatorSet.playTogether(JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, startX, endX));

            } else {

                animatorSet.playTogether(JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, startX, endX),
                        JBAnimator.getObjectAnimator(adLayout, JBAnimator.Property.TRANSLATION_X, startX, endX));
            }

        } else {

            // Moving this view itself carries the overlay, save view and bar off screen together.
            animatorSet.playTogether(JBAnimator.getObjectAnimator(this, JBAnimator.Property.TRANSLATION_X, getMeasuredWidth()));
        }

        return animatorSet;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public JBMetadata getMetadata() {
        return metadata;
    }

    /**
     * Only the dark base fades here; the photo fades separately in
     * finishShowPreviewControllerAnimated.
     */
    public Animator getShowViewsAnimator() {

        return JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f, 1f);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    public void hideIndicatorView() {

        if (indicatorView != null) {

            indicatorView.setVisibility(View.INVISIBLE);
            removeView(indicatorView);

            indicatorView = null;
        }
    }

    // ====================================================================
    //
    // Back Button Override
    //
    // ====================================================================

    public void onBackPressed() {

        // Back closes the outermost state first: an open in-app view, then the share view (logged
        // and handled like its own BACK event), and only with neither open does it cancel the
        // preview.
        if (presentedInAppView != null) {

            onInAppViewClosed(presentedInAppView);

        } else if (socialViewManager != null) {

            String route;
            if (JBGLCameraDefaults.contains("cameraPreviewRoomRoute")) {
                route = JBGLCameraDefaults.getString("cameraPreviewRoomRoute");
            } else {
                route = "CameraPreviewRoom";
            }
            JBCLog.logEvent(route, JBCLog.getParams("SaveOption", "Back"));

            socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);

        } else {

            onBottomCancel();
        }
    }

    // ====================================================================
    //
    // Preview Controller Override
    //
    // ====================================================================

    @Override
    public void onBottomCancel() {
        // The listener is notified only after runAsyncWaitProcess runs the callback, and
        // previewListener must be set by then.
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Delete"));

        final Runnable complete = new Runnable() {

            @Override
            public void run() {
                previewListener.onPreviewCanceled(JBGLCapturePreviewManager.this, CancelType.DEFAULT);
            }
        };

        cameraBitmap.runAsyncWaitProcess(complete);
    }

    @Override
    public void onBottomEdit() {
        // Input is blocked until the listener has been told to confirm, after cameraBitmap's
        // processing wait finishes.
        JBCInteraction.beginIgnoringAllEvents();
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Edit"));

        final Runnable complete = new Runnable() {

            @Override
            public void run() {
                previewListener.onPreviewConfirmed(JBGLCapturePreviewManager.this);
                JBCInteraction.endIgnoringAllEvents();
            }
        };

        cameraBitmap.runAsyncWaitProcess(complete);
    }

    @Override
    public void onBottomShare() {
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Save"));
        // Attaching the overlay switches getHideViewsAnimator to its whole-view slide and is
        // undone only at the end of the BACK zoom-out.
        addView(overlayLayout);

        glassZoomView = new JBGlassZoomView(this.getContext(), cameraOptimizedBitmap, imageView);
        glassZoomView.setLayoutParams(baseView.getLayoutParams());
        overlayLayout.addView(glassZoomView);

        String route;
        if (JBGLCameraDefaults.contains("saveMenuRoute")) {
            route = JBGLCameraDefaults.getString("saveMenuRoute");
        } else {
            route = "Camera";
        }
        JBSocialSaveView view = new JBSocialSaveView(getContext(), this, JBSocialSaveView.Mode.SAVE_COMPLETED);
        view.setLogRouteAndSendFlurry(route);
        view.setLayoutParams(baseView.getLayoutParams());
        view.setProcessedThumbnail(cameraOptimizedBitmap, null);
        view.setAlpha(0f);

        // This manager becomes the social view's listener, so its events come back through the two
        // socialViewManager callbacks below; a non-null field also makes onBackPressed route back
        // here.
        socialViewManager = new JBSocialViewManager(this, view, cameraOptimizedBitmap);
        socialViewManager.setListener(this);

        // The save view starts at alpha 0 and fades to 1 alongside the zoom.
        ObjectAnimator alpha = JBAnimator.getObjectAnimator(view, JBAnimator.getAlphaHolder(1f));

        AnimatorSet animatorSet = new AnimatorSet();

        if (adLayout != null) {

            // The bar drops by its own height plus the strip height plus 2 px and the strip by its
            // height plus 2 px, taking both below the screen; the BACK event subtracts the same
            // amounts to bring them back.
            animatorSet.playTogether(JBAnimator.getObjectAnimator(previewBottomLayout,
                    JBAnimator.getTranslationXYHolder(0f, previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight() + adLayout.getHeight() + 2)),

                    alpha,
                    JBAnimator.getObjectAnimator(adLayout,
                            JBAnimator.getTranslationXYHolder(0f, adLayout.getTranslationY() + adLayout.getHeight() + 2)));

        } else {

            // Without ads the bar drops only by its own height; the BACK path restores it to an
            // absolute position rather than reversing this offset.
            animatorSet.playTogether(JBAnimator.getObjectAnimator(previewBottomLayout,
                    JBAnimator.getTranslationXYHolder(0f, previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight())), alpha);
        }

        // This block is ended only after the full-resolution image has been written and passed to
        // the social view.
        JBCInteraction.beginIgnoringAllEvents();

        // Zoom in Animation
        glassZoomView.animateZoomIn(this, null, animatorSet, new Runnable() {

            @Override
            public void run() {

                // The glass zoom now shows the photo, so the underlying image view is hidden until
                // the BACK path restores it.
                imageView.setAlpha(0f);

                // The original-bitmap listener is attached only once the zoom-in has finished, so
                // saving starts after the animation.
                cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {

                    @Override
                    public void onProcessedOriginalBitmap(JBGLCameraBitmap bitmap, final Bitmap originalBitmap) {

                        // For example, a store path of /x and a timestamp name of t gives
                        // /x/t.jpg.
                        final String imagePath = JBFeature.getStorePath() + '/' + JBFeature.getTimeStampName() + ".jpg";
                        metadata.saveBitmapAndMetadata(originalBitmap, imagePath, null, new Runnable() {

                            @Override
                            public void run() {

                                socialViewManager.setOriginalBitmap(originalBitmap, imagePath, metadata);
                                JBCInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                });
            }

        });
    }

    // ====================================================================
    //
    // InApp Listener
    //
    // ====================================================================

    @Override
    public void onInAppViewClosed(JBCAbstractInAppView view) {
        // The view is released with an empty completion and the field cleared, so the next back
        // press falls through to the share view or cancel.
        view.release(new Runnable() {

            @Override
            public void run() {

            }
        });

        presentedInAppView = null;
    }

    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView view, final String productId) {
        // After the purchase dialog's callback runs, the ad strip is removed and the photo area
        // grows to fill its space.
        JBCInAppService.showPurchaseDialog(new Runnable() {

            @Override
            public void run() {

                refreshLayoutForAd(false);
            }
        });

        // The premium service is told the product is owned, and the view is released without a
        // completion.
        JBGLCapturePremiumService.getService().performOwnedInApp(new String[]{productId});
        view.release(null);
        presentedInAppView = null;
    }

    // ====================================================================
    //
    // Override & Redirect Method
    //
    // ====================================================================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so touches on this full-screen view are consumed and do not reach
        // views beneath it in the container.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Only ad removal is handled; passing true does nothing. The old bar y must be read before
     * initViewSizeValue changes the sizes. Example on 1080×2340 with a 150 px strip and 200 px
     * minimum bar: before, previewHeight 1590 and bar 750, so oldBarY is 1590 − 150 = 1440; after,
     * previewHeight 1440 and bar 900, new y 1440, so the bar's translation does not change.
     */
    public void refreshLayoutForAd(boolean isShowAd) {
        if (!isShowAd) {

            float oldBarY = getBottomLayoutFrameWithHidden(false).top - JBResource.getPxInt(previewAdHeightDip);
            initViewSizeValue(isShowAd);

            RelativeLayout.LayoutParams topLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) previewHeight);
            previewTopLayout.setLayoutParams(topLayoutLP);

            int previewAdHeightPx = JBResource.getPxInt(previewAdHeightDip);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) previewHeight - previewAdHeightPx);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(imageViewParams);

            RelativeLayout.LayoutParams bottomLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) bottomLayoutHeight);
            previewBottomLayout.setLayoutParams(bottomLayoutLP);
            previewBottomLayout.setTranslationY(previewBottomLayout.getTranslationY() + getBottomLayoutFrameWithHidden(false).top - previewAdHeightPx - oldBarY);

            if (adLayout != null) {

                // With adLayout null, later animations take their no-ad branches and leave the
                // strip alone.
                removeView(adLayout);
                adLayout.setVisibility(GONE);
                adLayout = null;
            }
        }
    }

    /**
     * Clears views and detaches this manager from its parent but leaves the bitmaps to
     * releaseBitmap; imageView is null afterwards, so methods that use it must not run after this.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;

        metadata = null;

        if (previewBottomLayout != null) {
            previewBottomLayout.release();
            previewBottomLayout.removeAllViews();
        }

        imageView.setImageBitmap(null);
        imageView = null;

        if (adBannerView != null) {
            adBannerView.resetAd();
        }

        this.removeAllViews();
        if (this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

        // Only asks the runtime to run garbage collection; it does not guarantee that it runs.
        System.gc();
    }

    /**
     * Releases the camera bitmap and recycles the optimized one; a recycled bitmap cannot be
     * drawn, so no view may still be showing it.
     */
    public void releaseBitmap() {
        if (releasedBitmap) {
            return;
        }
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

    /**
     * cameraBitmap must be non-null. The bottom bar gets this manager as its listener only here,
     * after cameraBitmap is set, which the cancel, edit and share handlers all use.
     */
    public void setCameraBitmap(JBGLCameraBitmap cameraBitmap) {
        this.cameraBitmap = cameraBitmap;
        cameraOptimizedBitmap = this.cameraBitmap.getOptimizedBitmap();
        imageView.setImageBitmap(cameraOptimizedBitmap);

        if (adBannerView != null) {
            adBannerView.setVisibility(VISIBLE);
        }

        previewBottomLayout.setOnBottomListener(this);
    }

    public void setMetadata(JBMetadata metadata) {
        this.metadata = metadata;
    }

    // ====================================================================
    //
    // Listener Delegate
    //
    // ====================================================================

    public void setOnPreviewListener(OnPreviewListener listener) {
        previewListener = listener;
    }

    /**
     * Slides the bar from its current x to the shown frame's left (0) over 300 ms and runs the
     * completion at the end; the caller must start the returned set.
     */
    public Animator showBottomLayoutAnimatedWithOptionView(final Runnable completion) {
        Rect showRect = getBottomLayoutFrameWithHidden(false);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                if (completion != null) {
                    completion.run();
                }
            }
        });

        ObjectAnimator bottomLayoutAnimator = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), showRect.left);

        if (adLayout != null) {

            // The ad strip uses the bar's current x as its start value too, so both slide in step
            // to the same left.
            animatorSet.playTogether(bottomLayoutAnimator, JBAnimator.getObjectAnimator(adLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), showRect.left));

        } else {

            animatorSet.play(bottomLayoutAnimator);
        }

        return animatorSet;
    }

    /**
     * Unlike the other animation methods this one starts its animator itself.
     */
    public void showImageViewAnimatedWithCompletion(final Runnable completion) {
        Animator animator = JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f, 1f);
        animator.setDuration(300);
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

    /**
     * Centres a 33 dp spinner in the photo area above the ad strip. Example with previewHeight
     * 1590, a 150 px strip and a 99 px spinner on a 1080 px wide screen: top margin (1590 − 150 −
     * 99) / 2 = 670, left margin (1080 − 99) / 2 = 490 after integer division.
     */
    public void showIndicatorView(Context context) {

        int width = JBResource.getPxInt(33);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        lp.topMargin = (int) ((previewHeight - JBResource.getPxInt(previewAdHeightDip) - width) / 2f);
        lp.leftMargin = (JBDevice.getDisplaySize().getShortLength() - width) / 2;

        indicatorView = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        indicatorView.setLayoutParams(lp);

        // Tints the spinner white with SRC_IN so it shows against the dark background.
        indicatorView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        addView(indicatorView);
    }

    /**
     * 공유 화면 표시 후 공유 횟수 확인
     */
    public void showSocialViewManager() {

        // Input stays blocked from here until the share view has finished showing and the share
        // count has been checked; the work is handed to JBThread.runAsync with 0.3f.
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {

            @Override
            public void run() {
                socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {

                    @Override
                    public void run() {

                        checkImageShareCount();
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }

        }, 0.3f);
    }

    // ====================================================================
    //
    // SocialViewManager Override
    //
    // ====================================================================

    @Override
    public void socialViewManagerOnEvented(final JBSocialViewManager manager, JBSocialViewManager.Event event) {

        // The field is cleared at once so back presses stop routing here, while the share view is
        // released only after its hide animation ends.
        if (event == JBSocialViewManager.Event.BACK) {

            final JBSocialViewable view = manager.getSocialViewable();
            final View saveView = view.getView();
            view.hideShareViewAnimated(new Runnable() {

                @Override
                public void run() {

                    manager.releaseSocialViewable();
                }
            });

            socialViewManager = null;

            ObjectAnimator alpha = JBAnimator.getObjectAnimator(saveView, JBAnimator.getAlphaHolder(0f));

            AnimatorSet animatorSet = new AnimatorSet();

            if (adLayout != null) {

                // Reverses the share flow's offsets: the bar rises by its height plus the strip
                // height plus 2 px, the strip by its height plus 2 px.
                animatorSet.playTogether(JBAnimator.getObjectAnimator(previewBottomLayout,
                        JBAnimator.getTranslationXYHolder(0f, previewBottomLayout.getTranslationY() - previewBottomLayout.getHeight() - adLayout.getHeight() - 2)),

                        alpha,
                        JBAnimator.getObjectAnimator(adLayout,
                                JBAnimator.getTranslationXYHolder(0f, adLayout.getTranslationY() - adLayout.getHeight() - 2)));

            } else {

                // The target is the shown frame's top minus the ad height minus the bar's layout
                // top, the translation that puts the bar back at its shown y.
                animatorSet.playTogether(JBAnimator.getObjectAnimator(previewBottomLayout,
                        JBAnimator.getTranslationXYHolder(0f, getBottomLayoutFrameWithHidden(false).top - JBResource.getPxInt(previewAdHeightDip) - previewBottomLayout.getTop())), alpha);
            }

            JBCInteraction.beginIgnoringAllEvents();
            // The photo is made visible again before the zoom-out so it is in place when the glass
            // view is removed.
            imageView.setAlpha(1f);

            glassZoomView.animateZoomOut(imageView, animatorSet, null, new Runnable() {

                @Override
                public void run() {

                    // The overlay is detached here, which switches getHideViewsAnimator back to
                    // its fade-and-slide mode.
                    overlayLayout.removeView(glassZoomView);
                    removeView(overlayLayout);

                    glassZoomView = null;

                    JBCInteraction.endIgnoringAllEvents();
                }
            });

        } else if (event == JBSocialViewManager.Event.HOME) {

            if (previewListener != null) {
                previewListener.onPreviewCanceled(this, CancelType.HOME);
            }

        } else if (event == JBSocialViewManager.Event.EDIT) {

            // The listener is cleared after confirming, so later social events no longer reach it.
            if (previewListener != null) {
                previewListener.onPreviewConfirmed(this);
                previewListener = null;
            }

        } else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {

            // A completed save leads to the share view and the share-count check.
            showSocialViewManager();
        }
    }

    /**
     * Only logs: SAVED and NONE are ignored; PROMOTION logs two extra events, the route and the
     * promotion name; every other event, PROMOTION included, logs its SaveOption name under the
     * preview-room route.
     */
    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event event, Map<String, Object> parameter) {

        if (event != JBSocialViewable.Event.SAVED && event != JBSocialViewable.Event.NONE) {

            if (event == JBSocialViewable.Event.PROMOTION) {

                String route;
                if (JBGLCameraDefaults.contains("promotionPlatformRoute")) {
                    route = JBGLCameraDefaults.getString("promotionPlatformRoute");
                } else {
                    route = "PreviewRoomSave";
                }

                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("Route", route));
                // For PROMOTION the parameter map must hold a String under "value", since the cast
                // fails on any other type.
                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams(route, JBSocialSharePromotionView.getLogName((String) parameter.get("value"))));
            }

            String route;
            if (JBGLCameraDefaults.contains("cameraPreviewRoomRoute")) {
                route = JBGLCameraDefaults.getString("cameraPreviewRoomRoute");
            } else {
                route = "CameraPreviewRoom";
            }
            JBCLog.logEvent(route, JBCLog.getParams("SaveOption", event.asLogName()));
        }
    }

    /**
     * hostView must already have a ViewGroup parent, which this manager is added to. The returned
     * set fades the base and slides the bar in, running complete when the slide ends; the spinner
     * is added right away and the caller must start the set.
     */
    public AnimatorSet startShowPreviewControllerAnimatedWithOptionView(View hostView, Runnable complete) {

        ViewGroup containerView = (ViewGroup) hostView.getParent();
        containerView.addView(this);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(getShowViewsAnimator(), showBottomLayoutAnimatedWithOptionView(complete));

        showIndicatorView(containerView.getContext());

        return animatorSet;
    }

    /**
     * 편집영역 나갈때 실행되는 리스너
     */
    public interface OnPreviewListener {

        /**
         * Called with DEFAULT after the bottom bar's cancel and with HOME from the social view's
         * HOME event.
         */
        void onPreviewCanceled(JBGLCapturePreviewManager manager, CancelType cancelType);

        /**
         * Called from the bottom bar's edit after the bitmap wait, and from the social view's EDIT
         * event.
         */
        void onPreviewConfirmed(JBGLCapturePreviewManager manager);
    }
}
