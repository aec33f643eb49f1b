package com.pelratec.glio.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.function.layout.LayoutManager;
import com.privodex.ui.SeekBar;
import com.privodex.ui.filter.FilterItemQuickLayout;
import com.privodex.ui.guide.GuideManager;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.camera.GLIOCameraApiFeature;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.model.GLIOCaptureFeature;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.model.GLIOCaptureNotice;
import com.pelratec.glio.capture.model.GLIOCaptureProcess;
import com.pelratec.glio.capture.service.GLIOCaptureLogService;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;
import com.pelratec.glio.capture.service.GLIOCaptureSettingService;
import com.pelratec.glio.capture.service.GLIOCaptureTapHereService;
import com.pelratec.glio.capture.ui.GLIOCaptureFlashView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureFocusExposureView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureInterfaceControl;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureTimerView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureZoomView;
import com.pelratec.glio.capture.ui.layout.GLIOCaptureLayoutView;
import com.pelratec.glio.capture.ui.smoothing.GLIOCaptureSmoothingView;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureFilterButton;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureThemeLayout;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureThemeListLayout;
import com.pelratec.glio.capture.ui.whitebalance.GLIOCaptureWhiteBalanceLayout;
import com.pelratec.glio.model.GLIOFaceInfo;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;
import com.pelratec.glio.util.GLIOAssist;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Glio capture control manager.
 * 
 */
public class GLIOCaptureControlManager implements GLIOCamera.BlurAreaChangeCallback, GLIOCamera.AdjustingFocusCallback, GLIOCamera.FaceDetectCallback,
        GLIOCaptureThemeListLayout.ThemeListLayoutCallback, GLIOCaptureTimerView.TimerCallback, GLIOCaptureFlashView.OnFlashViewListener, GLIOCaptureWhiteBalanceLayout.OnWhiteBalanceClickListener,
        FilterItemQuickLayout.OnEventListener, SeekBar.OnEventListener, GLIOCaptureLayoutView.OnLayoutViewListener, GLIOCaptureInterfaceControl.OnInterfaceControlListener, GLIOCaptureSmoothingView.OnSmoothingViewListener {

    /**
     * Log tag for the Log.i calls in the layout and filter handlers.
     */
    private static final String TAG = "ControlManager";

    /**
     * The one live instance; getManager returns null before newManager runs and after
     * releaseManager.
     */
    private static GLIOCaptureControlManager sharedInstance;

    /**
     * Receiver of the high-level events; param is an InAppType for SHOP from the banners, the
     * filter name for FREE from themeLayoutDidApplyFilter, and null for every other emit site.
     */
    public interface OnControlListener {
        void onControlEvent(EventType event, Object param);
    }

    /**
     * CAPTURE comes from the shutter and the finished timer, CANCEL from the cancel button, SHOP
     * and FREE from the shutter, banners or filter choice, SETTING from the setting button; no
     * method shown here sends STOP.
     */
    public enum EventType {
        CANCEL, CAPTURE, STOP, SHOP, SETTING, FREE
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Member variable
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /** 터치 인터페이스의 터치 상태 상수 */
    public enum FocusTouchState {
        /**
         * In this class the touch-state fields are only ever set to None, which happens in
         * onInterfaceDoubleTapEnded.
         */
        JBGLFocusTouchStateNone, JBGLFocusTouchStateAll, JBGLFocusTouchStateFocus, JBGLFocusTouchStateExposure
    }

    /** 한손가락 터치 상태 */
    private FocusTouchState singleTouchState;

    /** 두손가락 터치 상태 */
    private FocusTouchState[] doubleTouchState = new FocusTouchState[2];

    /**
     * True after a long press locked metering at a point, false after a single tap; adjustingFocus
     * and onInterfaceTouchUp read it to decide whether the focus view stays locked or the blur
     * circle fades normally.
     */
    private boolean holdFocusAndExposure = false;

    /**
     * Set by setOnControlListener; every EventType this class raises goes to this one receiver.
     */
    private OnControlListener controlListener;

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /** Constructor */
    public GLIOCaptureControlManager(Context context) {

        // Camera setting
        GLIOCamera.getCamera().setBlurAreaChangeCallback(this);
        // With the blur-area registration just before, the camera now reports focus and face
        // events to this instance, so the camera singleton must exist first.
        GLIOCamera.getCamera().setAdjustingFocusCallback(this);
        GLIOCamera.getCamera().setFaceDetectingCallback(this);

        // The view manager must already be built, because each getter below is dereferenced at
        // once.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // Routes the control's touch-down, touch-up, long-press, single-tap and double-tap
        // callbacks to the OnInterfaceControlListener methods further down.
        captureViewManager.getCameraInterfaceControl().setOnInterfaceTouchListener(this);
        captureViewManager.getFlashView().setOnFlashListClickListener(this);
        captureViewManager.getWbLayout().setOnWhiteBalanceClickListener(this);
        captureViewManager.getTimerView().setTimerCallback(this);

        // Every raw touch on the preview goes through onCameraInterfaceTouch, which either closes
        // an open panel or forwards the event to the control's own onTouchEvent.
        captureViewManager.getCameraInterfaceControl().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCameraInterfaceTouch(v, event);
            }
        });

        // Each button below forwards to a private handler; the View argument is passed along but
        // none of the handlers read it.
        captureViewManager.getSwitchView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onCameraSwitchClick(view);
            }
        });
        // The cancel button stops any interval shoot or running timer before emitting CANCEL.
        captureViewManager.getOptionLayout().getCancelView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onCancelClick(view);
            }
        });
        // The layout button opens the collage view or, with a single collection, just toggles the
        // layout.
        captureViewManager.getOptionLayout().getLayoutView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onLayoutClick(view);
            }
        });
        // The shutter handler is shared with the volume-key path, which calls it with a null view.
        captureViewManager.getOptionLayout().getShutterView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onShutterClick(view);
            }
        });
        // The setting button cancels interval shooting and the timer, then emits SETTING.
        captureViewManager.getOptionLayout().getSettingView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSettingClick(view);
            }
        });
        // The theme button opens the filter list scrolled to the filter in use.
        captureViewManager.getOptionLayout().getThemeView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onThemeClick(view);
            }
        });
        // The blur button toggles camera blur and persists the new state.
        captureViewManager.getOptionLayout().getBlurView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBlurClick(view);
            }
        });

        // Only the DEFAULT smoothing mode wires the smoothing button and the smoothing layout
        // listener; in any other mode neither gets a listener here.
        if (GLIOCamera.getCamera().getSmoothingMode().equals(GLIOCamera.SmoothingMode.DEFAULT)) {

            captureViewManager.getOptionLayout().getSmoothingView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onSmoothingClick(view);
                }
            });

            captureViewManager.getSmoothingLayout().setOnSmoothingViewListener(this);
        }

        // The timer button cycles the delay through 0, 3 and 10.
        captureViewManager.getOptionLayout().getTimerView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onTimerClick(view);
            }
        });
        // The white balance button opens or closes the white balance panel when the camera
        // supports it.
        captureViewManager.getOptionLayout().getWbView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onWhiteBalanceClick(view);
            }
        });
        // Tapping the filter name label reopens the filter list at the current filter.
        captureViewManager.getFilterNameLabelView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onFilterNameLabelClick(view);
            }
        });

        // onZoom fires for every scale step and moves the blur center with the zoom; onZoomUp
        // fires when the gesture ends.
        captureViewManager.getZoomView().setOnZoomListener(new GLIOCaptureZoomView.OnZoomListener() {
            @Override
            public void onZoom(float scale) {
                onZoomViewScale(scale);
            }

            @Override
            public void onZoomUp() {
                // Logging is done once per gesture on release, not on every scale step.
                GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Zoom"));
                GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Zoom"));
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Singleton
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static GLIOCaptureControlManager getManager() {
        // Returns the static instance as is; callers get null until newManager has run.
        return GLIOCaptureControlManager.sharedInstance;
    }

    public static void newManager(Context context) {

        // Replaces any existing instance without calling release on it, so callers should pair
        // this with releaseManager.
        GLIOCaptureControlManager.sharedInstance = new GLIOCaptureControlManager(context);
    }

    /** Release */
    public static void releaseManager() {
        // Calls release on the current instance and then drops it, so later getManager calls
        // return null.
        GLIOCaptureControlManager.sharedInstance.release();
        GLIOCaptureControlManager.sharedInstance = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public method - release
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    public void release() {


    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public method - setter / getter
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    public void setOnControlListener(OnControlListener listener) {
        // A later call replaces the earlier listener; passing null stops the guarded emit sites
        // from sending events.
        this.controlListener = listener;
    }

    /**
     * Decides whether a volume key should act as the shutter.
     */
    private boolean isVolumeShutterEnabled() {

        // A settings panel or shop view on screen takes the key, so the shutter is not fired
        // behind it.
        if (GLIOCaptureSettingService.getService().settingLayout != null || GLIOCapturePremiumService.getService().getShopView() != null) {
            return false;
        }

        // Otherwise the result follows the stored volume-shutter preference.
        return GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.VOLUM_SHUTTER);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public api
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 테마 레이아웃과 콜라주 레이아웃의 리스너 설정.
     */
    public void initCollageAndThemeLayout(Context context) {

        // Must run after the theme and collage layouts have been built, because their listeners
        // are set here rather than in the constructor.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // Seek bar moves, track ends and resets from the filter seek bars come back to
        // onProgressChanged, onStopTrackingTouch and onSeekBarReset.
        captureViewManager.getThemeLayout().seekBarLayout.setOnSeekBarEventListener(this);
        // Filter item clicks, long clicks, category changes and scrolls come back to the
        // FilterItemQuickLayout.OnEventListener methods below.
        captureViewManager.getThemeLayout().setOnEventListener(this);
        // Collection and layout choices come back to the two onLayoutView overloads.
        captureViewManager.getCollageLayout().setOnLayoutListener(this);

        // The banner views can be absent, so each is checked before wiring its click to a SHOP
        // event.
        if (captureViewManager.getThemeLayout().filterInAppBanner != null) {
            captureViewManager.getThemeLayout().filterInAppBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onFilterInAppBannerClick(view);
                }
            });
        }

        // The layout banner click emits SHOP with the LAYOUT in-app type.
        if (captureViewManager.getCollageLayout().layoutInAppBanner != null) {
            captureViewManager.getCollageLayout().layoutInAppBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onLayoutInAppBannerClick(view);
                }
            });
        }
    }

    /**
     * 볼륨 키 입력시 볼륨 셔터 처리.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the two volume keys are handled, and only while isVolumeShutterEnabled is true;
        // returning true tells the caller the key was used.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && isVolumeShutterEnabled()) {
            startVolumeShutter();
            return true;
        }

        // Any other key, or a volume key while the option is off or a settings or shop view is
        // open, is left to the caller.
        return false;
    }

    /**
     * 열려 있는 테마 / 레이아웃 뷰를 닫거나, 셔터 동작 수행.
     */
    private void startVolumeShutter() {

        // One key press does exactly one thing, tried in this order: close the theme view, else
        // close the collage view, else take a picture.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        if (captureViewManager.getThemeLayout().shown) {
            themeLayoutClosed(captureViewManager.getThemeLayout());
        } else if (captureViewManager.getCollageLayout().shown) {
            layoutViewClosed(captureViewManager.getCollageLayout());
        } else {
            // The null view is fine because onShutterClick never reads its argument.
            onShutterClick(null);
        }
    }

    /**
     * 지원 여부에 따라 화이트밸런스 모드와 버튼 상태 설정.
     * 미지원인 경우 AUTO 로 설정하고 화이트밸런스 뷰를 숨김.
     */
    public void setWhiteBalanceWithSupportedFeature(boolean isSupported) {

        // Picks the mode to show and store: the camera's own mode when white balance is supported,
        // otherwise AUTO.
        GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode;
        if (isSupported) {
            // After a camera switch this reads the mode reported by the newly opened camera.
            whiteBalanceMode = GLIOCamera.getCamera().getCameraFeature().whiteBalanceMode;
        } else {
            // Falls back to AUTO and closes the panel, so no stale manual mode remains on a camera
            // that cannot apply it.
            whiteBalanceMode = GLIOCameraApiFeature.WhiteBalanceMode.AUTO;
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        // Button image and enabled state follow the chosen mode and the support flag.
        GLIOCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(whiteBalanceMode);
        GLIOCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(isSupported);

        // The panel's current type must be set before caching, because
        // cachingCurrentWhiteBalanceData reads it back from the panel.
        GLIOCaptureViewManager.getManager().getWbLayout().setCurrentType(whiteBalanceMode);
        // Also makes this mode the default for camera setup code that reads it.
        GLIOCameraApiFeature.setDefaultWhiteBalanceMode(whiteBalanceMode);

        // Persists the mode just set on the panel through the store manager.
        cachingCurrentWhiteBalanceData();
    }


    /**
     * 이전에 사용자가 설정한 화이트밸런스 세팅을 다시 적용시킴.
     */
    public void refreshCurrentWhiteBalanceGains() {

        // Reapplies the mode last chosen in the white balance panel, for instance after the camera
        // has been reopened.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // The five known modes map one to one onto setWhiteBalance; any other value leaves the
        // camera unchanged.
        if (captureViewManager.getWbLayout().currentType == GLIOCameraApiFeature.WhiteBalanceMode.AUTO) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.AUTO);
        } else if (captureViewManager.getWbLayout().currentType == GLIOCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);
        } else if (captureViewManager.getWbLayout().currentType == GLIOCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);
        } else if (captureViewManager.getWbLayout().currentType == GLIOCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.FLUORESCENT);
        } else if (captureViewManager.getWbLayout().currentType == GLIOCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.INCANDESCENT);
        }
    }

    /**
     * 필터 인앱 배너 터치시, 상점 이벤트 전달.
     */
    private void onFilterInAppBannerClick(View view) {

        // Asks the host to open the shop on the filter in-app product.
        controlListener.onControlEvent(EventType.SHOP, GLIOCapturePremiumService.InAppType.FILTER);
    }

    /**
     * 레이아웃 변경
     * (레이아웃 비율 설정, 슬롯 인덱스 초기화, 레이아웃 카메라뷰 및 마스크
     * 새로고침, 버튼 뷰 이미지 설정)
     */
    public void onLayoutChanged(Layout layout) {

        // Applies a newly chosen layout to the capture pipeline in a fixed order.
        Log.i(TAG, "onLayoutChanged");

        // Cached capture values are cleared first, so nothing from the previous layout is reused.
        GLIOCamera.getCamera().clearCapturingValuesAndCaches();

        GLIOCaptureLayoutManager layoutManager = GLIOCaptureLayoutManager.getManager();

        // The selected layout drives the layout buttons, while the capturing layout drives what
        // the camera records; both become the new layout.
        layoutManager.setSelectedLayout(layout);

        layoutManager.setCapturingLayout(layout);
        // The aspect is matched to the current screen orientation before any views are rebuilt.
        layoutManager.getCapturingLayout().changeAspect(GLIOCamera.getCamera().getScreenOrientation());

        // The slot index goes back to the start, so the next shot fills the first slot of the new
        // layout.
        layoutManager.resetCapturingLayoutSlotIndex();

        // Camera views, then mask, then the button image are rebuilt from the new capturing
        // layout.
        layoutManager.refreshLayoutCameraViews();
        layoutManager.refreshLayoutCameraMask();

        layoutManager.refreshLayoutButtonViewImage();
    }

    /**
     * 레이아웃 컬렉션 선택.
     */
    @Override
    public void onLayoutView(GLIOCaptureLayoutView layoutView, LayoutCollection collection) {

        // Debug log marking collection selection.
        Log.i(TAG, "onLayoutView 111");

        // Input on the layout view is blocked while the collection change animates; it is only
        // turned back on in the completion runnable.
        layoutView.beginIgnoringInteractionEvents();

        // The true argument is passed for an animated change, whose end runs the runnable that
        // unblocks input.
        layoutView.setSelectedCollection(collection, true, new Runnable() {

            @Override
            public void run() {
                layoutView.endIgnoringInteractionEvents();
            }
        });
    }

    /**
     * 레이아웃 선택.
     */
    @Override
    public void onLayoutView(GLIOCaptureLayoutView layoutView, Layout layout) {

        // Cached capture values are dropped before the layout is compared and applied.
        GLIOCamera.getCamera().clearCapturingValuesAndCaches();

        // Whether this layout needs the in-app banner decides both the banner animation and
        // whether the choice is persisted.
        boolean nowLayoutInAppBannerShownWithLayout = layoutView.nowLayoutInAppBannerShownWithLayout(layout);
        // A change is detected by comparing with the banner state the view currently has.
        boolean layoutInAppBannerChanged = layoutView.layoutInAppBannerShown != nowLayoutInAppBannerShownWithLayout;

        // Applies the layout immediately, even when it is a premium one that is not owned yet.
        onLayoutChanged(layout);

        // The selected layout button is redrawn to match the new choice.
        layoutView.refreshSelectedLayoutButton();

        // Only layouts shown without a banner are stored and cached, so layoutViewClosed can fall
        // back to the last such layout.
        if (!nowLayoutInAppBannerShownWithLayout) {
            // Stores the collection name and the layout name under separate keys.
            GLIOCaptureStoreManager.getManager().setString(layout.getCollection().name, GLIOCaptureStoreManager.Key.LAYOUT_COLLECTION);
            GLIOCaptureStoreManager.getManager().setString(layout.name, GLIOCaptureStoreManager.Key.LAYOUT);

            // The cached layout is what layoutViewClosed restores when the capturing layout is a
            // premium one that is not owned.
            GLIOCaptureLayoutManager.getManager().setCachingLayout(layout);
        }

        // When the banner has to appear or disappear, the flag is updated first and then the list
        // and banner are re-laid with animation.
        if (layoutInAppBannerChanged) {

            layoutView.layoutInAppBannerShown = nowLayoutInAppBannerShownWithLayout;
            layoutView.showHideListViewAndInAppBannerWithAnimated(true, null);

        } else if (nowLayoutInAppBannerShownWithLayout) {
            // If the banner stays visible, it is animated again to draw attention to it.
            GLIOCapturePremiumService.getService().animateInAppBanner(layoutView.layoutInAppBanner);
        }

        // Magazine layouts get an animated preview; every other type hides it.
        if (layout.type == Layout.Type.MAGAZINE) {
            if (nowLayoutInAppBannerShownWithLayout) {
                // 인앱 배너 높이만큼 미리보기 하단 여백 설정.
                layoutView.magazinePreviewView.setImageMarginBottom(layoutView.layoutInAppBannerLayout.getMeasuredHeight());
            } else {
                // Without a banner the image uses the full height.
                layoutView.magazinePreviewView.setImageMarginBottom(0);
            }
            layoutView.showMagazinePreviewWithAnimated(true, true, null);

        } else {
            layoutView.hideMagazinePreviewWithAnimated(true, null);
        }
    }

    /**
     * Layout view closed.
     *
     * @param layoutView
     */
    public void layoutViewClosed(GLIOCaptureLayoutView layoutView) {

        // On close, any premium layout that is not owned is rolled back before the view hides.
        GLIOCaptureLayoutManager layoutManager = GLIOCaptureLayoutManager.getManager();
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // 보유하지 않은 프리미엄 레이아웃인 경우,
        // 기존 레이아웃으로 변경 및 카메라 레이아웃 값 변경.
        if (layoutManager.getCapturingLayout().premium && !GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.LAYOUT)) {

            // The same rebuild sequence as onLayoutChanged, but using the cached layout and
            // without an aspect change.
            GLIOCamera.getCamera().clearCapturingValuesAndCaches();

            // The cached layout was stored when the view opened, or by the last layout chosen
            // without a banner.
            layoutManager.setSelectedLayout(layoutManager.getCachingLayout());

            // Capturing and selected layouts both go back to the cached one.
            layoutManager.setCapturingLayout(layoutManager.getCachingLayout());
            layoutManager.resetCapturingLayoutSlotIndex();

            layoutManager.refreshLayoutCameraViews();
            layoutManager.refreshLayoutCameraMask();
            // Button image and layout view selection are redrawn to match the rolled-back layout.
            layoutManager.refreshLayoutButtonViewImage();

            layoutView.refreshSelectedLayoutButton();
        }

        // The cache is cleared so the next open records a fresh fallback.
        layoutManager.setCachingLayout(null);

        // 매거진 레이아웃 미리보기 뷰 숨김.
        layoutView.hideMagazinePreviewWithAnimated(true, null);

        // 레이아웃 뷰 닫기 애니메이션 종료시 탭 히어 표시.
        captureViewManager.hideLayoutViewWithAnimated(true, new Runnable() {

            // Runs after the hide animation, so the guide hints appear over the closed view.
            @Override
            public void run() {

                // The filter hint is shown before the layout hint.
                GLIOCaptureTapHereService.getService().showFilterTapHere();
                GLIOCaptureTapHereService.getService().showLayoutTapHere();
            }
        });

        // 타이머 설정이 되어 있다면, 타이머 표시.
        if (captureViewManager.getTimerView().waitingTime != 0) {
            captureViewManager.showTimerViewAnimated(true);
        }

        // 전면 카메라 반전 상태 갱신.
        GLIOCaptureCameraManager.getManager().refreshFrontReverse();
    }
    
    /** 
     * Cancel button click
     *
     * @param v
     */
    private void onCancelClick(View v) {

        // An interval shoot in progress is cancelled: reset the shoot, stop its animation, reset
        // the capturing layout for the current orientation, then rebuild views, mask and shutter.
        if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
            GLIOCaptureCameraManager.getManager().resetIntervalShoot();
            GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
            // The capturing layout is rebuilt for the present screen orientation.
            GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            GLIOCaptureViewManager.getManager().refreshShutterButton();

            // Function views are reset last, after the layout and shutter have been refreshed.
            GLIOCaptureViewManager.getManager().resetFunctionViews();
        }

        // A timer that is counting is stopped so it cannot shoot after the cancel.
        if (GLIOCaptureViewManager.getManager().getTimerView().timerCounting) {
            GLIOCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        // CANCEL is always sent, whatever was running before.
        this.controlListener.onControlEvent(EventType.CANCEL, null);
    }

    /**
     * On layout click.
     *
     * @param view
     */
    private void onLayoutClick(View view) {

        // Logs the collage button before any guide hint is handled.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Collage"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Collage"));

        // The layout hint is hidden when either filter-hint flag is set while the layout-hint flag
        // is not; both checks run, so the hide call can happen twice.
        if (GuideManager.getManager().getTapHereBoolValue(GLIOCaptureViewManager.getManager().getRootLayout().getContext(), "cameraFilterButton_01") &&
                !GuideManager.getManager().getTapHereBoolValue(GLIOCaptureViewManager.getManager().getRootLayout().getContext(), "cameraLayoutButton")) {
            GuideManager.getManager().hideTapHere(GuideManager.getManager().getTapHereView("cameraLayoutButton"));
        }

        if (GuideManager.getManager().getTapHereBoolValue(GLIOCaptureViewManager.getManager().getRootLayout().getContext(), "cameraFilterButton") &&
                !GuideManager.getManager().getTapHereBoolValue(GLIOCaptureViewManager.getManager().getRootLayout().getContext(), "cameraLayoutButton")) {
            GuideManager.getManager().hideTapHere(GuideManager.getManager().getTapHereView("cameraLayoutButton"));
        }

        // Decides by the number of layout collections: more than one opens the layout view,
        // exactly one toggles the layout, and zero does nothing.
        GLIOCaptureLayoutManager layoutManager = GLIOCaptureLayoutManager.getManager();

        // Opens the layout view with no completion runnable.
        if (layoutManager.getLayoutCollections().size() > 1) {

            captureOptionViewLayoutButtonClickedWithCompletion(null);

        } else if (layoutManager.getLayoutCollections().size() == 1) {

            // With a single collection there is no list to show, so the layout is switched
            // directly.
            toggleLayoutForSingleLayoutCollection();
        }
    }


    /**
     * 레이아웃 버튼 터치시, 레이아웃 뷰 표시 및
     * 레이아웃 뷰 표시를 위한 처리 (타이머, 화이트밸런스, 스무딩, 플래쉬 뷰 숨김 등)
     *
     * @param completion
     */
    public void captureOptionViewLayoutButtonClickedWithCompletion(Runnable completion) {

        // Prepares the screen and opens the layout view; completion runs when the show animation
        // ends.
        GLIOCaptureLayoutManager layoutManager = GLIOCaptureLayoutManager.getManager();
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // Same interval-shoot cancel sequence as the other buttons, including a redraw of the
        // layout button image.
        if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
            GLIOCaptureCameraManager.getManager().resetIntervalShoot();
            GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
            GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            GLIOCaptureViewManager.getManager().refreshShutterButton();

            GLIOCaptureViewManager.getManager().resetFunctionViews();
        }

        // 타이머 뷰가 표시되어 있다면,
        if (captureViewManager.getTimerView().waitingTime != 0) {

            // 타이머가 동작중이면 타이머를 멈춤.
            if (captureViewManager.getTimerView().timerCounting) {
                captureViewManager.getTimerView().stopTimer();
            }
            // The timer view is hidden whenever a delay is set, after any running countdown has
            // been stopped.
            captureViewManager.hideTimerViewAnimated(true);
        }

        // 화이트밸런스 뷰 숨김 및 줌 뷰 표시.
        if (GLIOCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            // The white balance panel is closed and zoom shown only on cameras that support white
            // balance.
            captureViewManager.hideWhiteBalanceViewWithAnimated(true, null);
            // The zoom control comes back because it is hidden while white balance is open.
            captureViewManager.showHideZoomView(true, true);
        }

        // 스무딩 숨김.
        if (GLIOCamera.getCamera().isSmoothing() && captureViewManager.getSmoothingLayout().isShown()) {
            // The smoothing panel is closed only while smoothing is active and visible.
            captureViewManager.hideSmoothingViewWithAnimated(true, null);
        }

        // flash
        if (captureViewManager.getFlashView().buttonsView.isShown()) {
            // An open flash list is collapsed back to the flash button and labels.
            captureViewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }

        // The view is shown first; then the capturing layout in use is saved as the fallback for
        // layoutViewClosed.
        captureViewManager.showLayoutViewWithAnimated(true, completion);
        // Pairs with layoutViewClosed, which reads and clears this cached layout.
        layoutManager.setCachingLayout(layoutManager.getCapturingLayout());
    }

    /**
     * On layout inApp banner click.
     *
     * @param view
     */
    private void onLayoutInAppBannerClick(View view) {

        // Asks the host to open the shop on the layout in-app product.
        controlListener.onControlEvent(EventType.SHOP, GLIOCapturePremiumService.InAppType.LAYOUT);
    }

    /**
     * On theme click.
     *
     * @param view
     */
    private void onThemeClick(View view) {

        // Logs the filter button before the panels are rearranged.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Filter"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Filter"));

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        /* interval filming 중일 경우 취소 처리 */
        if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
            // Same interval-shoot cancel sequence as the cancel button.
            GLIOCaptureCameraManager.getManager().resetIntervalShoot();
            GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
            GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            GLIOCaptureViewManager.getManager().refreshShutterButton();

            GLIOCaptureViewManager.getManager().resetFunctionViews();
        }

        // timerView 가 표시되어 있으면 timerView 숨김 & 타이머 멈춤.
        if (captureViewManager.getTimerView().waitingTime != 0) {

            if (captureViewManager.getTimerView().timerCounting) {
                captureViewManager.getTimerView().stopTimer();
            }
            // The timer view hides whenever a delay is set; a countdown is stopped first.
            captureViewManager.hideTimerViewAnimated(true);
        }

        // white balance button 표시되어 있으면, 화이트밸런스 관련 버튼들 숨김.
        if (GLIOCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            // The white balance panel is hidden on cameras that support it.
            captureViewManager.hideWhiteBalanceViewWithAnimated(true, null);
        }

        // 스무딩 뷰가 표시되어 있으면 숨김.
        if (GLIOCamera.getCamera().isSmoothing()) {
            if (captureViewManager.getSmoothingLayout().isShown()) {
                captureViewManager.hideSmoothingViewWithAnimated(true, null);
            }
        }

        // 현재 필터 위치로 리스트 선택 및 스크롤 조정.
        GLIOCaptureFilter capturingFilter = GLIOCaptureThemeManager.getManager().getCurrentFilter();
        // Finds the flat position of the current filter across all themes, as used by the quick
        // list.
        if (capturingFilter != null) {
            int capturingFilterPosition = 0;

            // The filter's index inside the theme that holds it is added to the sizes of every
            // earlier theme; for themes of 4 and 6 filters with the filter third in the second,
            // the position is 4 + 2 = 6.
            for (PresetTheme theme : GLIOCaptureThemeManager.getThemes()) {
                // indexOf gives -1 when this theme does not hold the filter.
                int withinThemefilterIndex = theme.filters.indexOf(capturingFilter);
                if (withinThemefilterIndex != -1) {
                    capturingFilterPosition += withinThemefilterIndex;
                    break;

                } else {
                    // If no theme holds the filter, the loop ends with the total filter count as
                    // the position.
                    capturingFilterPosition += theme.filters.size();
                }
            }

            // The item is selected and centred without animation before the list slides in.
            captureViewManager.getThemeLayout().filterItemQuickLayout.changeSelectedItemWithIndex(capturingFilterPosition);
            captureViewManager.getThemeLayout().filterItemQuickLayout.syncMoveScrollToCenter(capturingFilterPosition, false);
        }

        // theme collectionView animated.
        captureViewManager.showThemeViewWithAnimated(true, null);

        // theme 애니메이션 표시시, 플래쉬 뷰 열려 있다면, 닫음.
        if (captureViewManager.getFlashView().buttonsView.isShown()) {
            // An open flash list collapses to the flash button only, without the labels.
            captureViewManager.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }
        // The filter name label button is shown with animation.
        captureViewManager.showHideFilterNameLabelButtonViewWithShow(true, true);

        // remove filter tap here view.
        if (!GuideManager.getManager().getTapHereBoolValue(captureViewManager.getRootLayout().getContext(), "cameraFilterButton_01")) {
            // Each filter hint is hidden only while its own flag is false.
            GuideManager.getManager().hideTapHere(GuideManager.getManager().getTapHereView("cameraFilterButton_01"));
        }
        if (!GuideManager.getManager().getTapHereBoolValue(captureViewManager.getRootLayout().getContext(), "cameraFilterButton")) {
            GuideManager.getManager().hideTapHere(GuideManager.getManager().getTapHereView("cameraFilterButton"));
        }

        // The filter and GL process in use are cached, so themeLayoutClosed can restore them if an
        // unowned filter is left selected.
        GLIOCaptureThemeManager themeManager = GLIOCaptureThemeManager.getManager();
        themeManager.setCachingFilter(themeManager.getCurrentFilter());
        themeManager.setCachingGLProcess(themeManager.getCurrentGLProcess());
    }

    /**
     * On setting click.
     *
     * @param view
     */
    private void onSettingClick(View view) {

        // Logs the setting button before any state is reset.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Setting"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Setting"));

        /* interval filming 중일 경우 취소 처리 */
        if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
            // Same interval-shoot cancel sequence as the other buttons.
            GLIOCaptureCameraManager.getManager().resetIntervalShoot();
            GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
            GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            GLIOCaptureViewManager.getManager().refreshShutterButton();

            GLIOCaptureViewManager.getManager().resetFunctionViews();
        }

        // A running countdown is stopped before settings open.
        if (GLIOCaptureViewManager.getManager().getTimerView().timerCounting) {
            GLIOCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        // If listener was set.
        if (controlListener != null) {
            // SETTING is only sent when a listener is set.
            controlListener.onControlEvent(EventType.SETTING, null);
        }

        // Both guide hints are hidden so they do not stay over the settings view.
        GLIOCaptureTapHereService.getService().hideFilterTapHere();
        GLIOCaptureTapHereService.getService().hideLayoutTapHere();
    }

    /** On smoothing click. */
    private void onSmoothingClick(View view) {

        // Logs the smoothing button before the panel toggles.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "SkinSmoothing"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "SkinSmoothing"));

        // A running countdown is stopped before the panel toggles.
        if (GLIOCaptureViewManager.getManager().getTimerView().timerCounting) {
            GLIOCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        // Toggles by visibility: a shown panel closes, a hidden one opens.
        if (GLIOCaptureViewManager.getManager().getSmoothingLayout().isShown()) {

            showHideViewsWithSmoothingViewShown(false);

        } else {

            showHideViewsWithSmoothingViewShown(true);

            // Any notice on screen is cleared when the panel opens.
            GLIOCaptureViewManager.getManager().hideNotice();
        }
    }

    /** Show hide views with smoothing view shown. */
    public void showHideViewsWithSmoothingViewShown(boolean show) {

        // Does nothing while camera smoothing is off, so both directions need it on.
        if (GLIOCamera.getCamera().isSmoothing()) {

            if (show) {
                // Opening smoothing closes the timer view, the flash list and the white balance
                // panel if they are up.
                GLIOCaptureViewManager.getManager().showSmoothingViewWithAnimated(true, null);

                // 타이머 열려 있다면 닫음.
                if (GLIOCaptureViewManager.getManager().getTimerView().waitingTime != 0) {
                    // The timer view is hidden but the chosen delay is kept, so closing smoothing
                    // can show it again.
                    GLIOCaptureViewManager.getManager().hideTimerViewAnimated(true);
                }

                // 플래시 뷰 열려 있다면 닫음.
                if (GLIOCaptureViewManager.getManager().getFlashView().buttonsView.isShown()) {
                    GLIOCaptureViewManager.getManager().hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
                }

                if (GLIOCaptureViewManager.getManager().getWbLayout().isShown()) {
                    GLIOCaptureViewManager.getManager().hideWhiteBalanceViewWithAnimated(true, null);
                }

            } else {

                // On close the timer view returns if a delay is still set.
                GLIOCaptureViewManager.getManager().hideSmoothingViewWithAnimated(true, null);

                // 타이머 설정되어 있다면 타이머 뷰 표시.
                if (GLIOCaptureViewManager.getManager().getTimerView().waitingTime != 0) {
                    GLIOCaptureViewManager.getManager().showTimerViewAnimated(true);
                }
            }
        }
    }

    /**
     * On timer click.
     *
     * @param view
     */
    private void onTimerClick(View view) {

        // Logs the timer button before the delay changes.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Timer"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Timer"));

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();
        GLIOCaptureLayoutManager layoutManager = GLIOCaptureLayoutManager.getManager();

        /* interval filming 중일 경우 취소 처리 */
        if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
            // Same interval-shoot cancel sequence as the other buttons.
            GLIOCaptureCameraManager.getManager().resetIntervalShoot();
            GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
            GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            GLIOCaptureViewManager.getManager().refreshShutterButton();

            GLIOCaptureViewManager.getManager().resetFunctionViews();
        }

        // touch 에 따른 timer setting
        if (captureViewManager.getTimerView().waitingTime == 3) {
            // Each tap moves the delay one step along 0 → 3 → 10 → 0 seconds; from 3 it goes to
            // 10.
            captureViewManager.getTimerView().setWaitingTime(10);
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Timer", "10s"));

        } else if (captureViewManager.getTimerView().waitingTime == 10) {
            // From 10 the delay goes to 0, which turns the timer off.
            captureViewManager.getTimerView().setWaitingTime(0);
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Timer", "None"));

        } else if (captureViewManager.getTimerView().waitingTime == 0) {
            // From 0 the delay goes to 3.
            captureViewManager.getTimerView().setWaitingTime(3);
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Timer", "3s"));

        } else {
            // Any other value goes back to 0, without a log entry.
            captureViewManager.getTimerView().setWaitingTime(0);
        }

        // An open white balance panel is closed through the shared helper, which may show the
        // timer view again.
        if (captureViewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        // 스무딩 뷰가 표시되어 있으면 숨김.
        if (GLIOCamera.getCamera().isSmoothing()) {
            // An open smoothing panel is closed the same way.
            if (captureViewManager.getSmoothingLayout().isShown()) {
                showHideViewsWithSmoothingViewShown(false);
            }
        }

        // flash
        if (captureViewManager.getFlashView().buttonsView.isShown()) {
            // An open flash list collapses back to the button and labels.
            captureViewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }
    }

    /**
     * On switch click.
     *
     * @param view
     */
    private void onCameraSwitchClick(View view) {

        // Logs the lens switch before the camera changes.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "LensReverse"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "LensReverse"));

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // A running countdown is stopped so it cannot shoot during the switch.
        if (captureViewManager.getTimerView().timerCounting) {
            captureViewManager.getTimerView().stopTimer();
        }

        // 플래쉬 뷰 숨김.
        captureViewManager.hideFlashButtonsViewWithAnimated(false, null);

        // 전환될 카메라에 따라 플래쉬 버튼 표시 및 기본 플래쉬 모드 설정.
        if (GLIOCamera.getCamera().isFrontFacing()) {
            // The facing is read before switchCamera runs, so front-facing here means the switch
            // goes to the back camera, which shows the flash button and restores the chosen mode.
            captureViewManager.showHideFlashButtonViewWithShow(true, true, 0.0f);
            // The selected list item's tag holds its FlashMode.
            GLIOCameraApiFeature.setDefaultFlashMode((GLIOCameraApiFeature.FlashMode) captureViewManager.getFlashView().selectedView.getTag());

        } else {
            // Going to the front camera hides the flash button and sets the default flash mode to
            // OFF.
            captureViewManager.showHideFlashButtonViewWithShow(false, true, 0.0f);
            GLIOCameraApiFeature.setDefaultFlashMode(GLIOCameraApiFeature.FlashMode.OFF);
        }

        // blurCircleView animation stop 및 blurCircleCenter set.
        GLIOCamera.getCamera().setBlurCircleCenter(new AGPointF(0.5f, 0.5f));
        // The blur circle's timer is stopped and the circle made fully transparent until a new
        // center is shown.
        GLIOCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        GLIOCaptureViewManager.getManager().getBlurCircleView().setAlpha(0.0f);

        // From here on getCameraFeature describes the newly opened camera.
        GLIOCamera.getCamera().switchCamera();

        // 화이트밸런스 지원 여부에 따라 관련 버튼 설정.
        setWhiteBalanceWithSupportedFeature(GLIOCamera.getCamera().getCameraFeature().isSupportedWhiteBalance());

        // Any running autofocus animation is stopped because it belongs to the old camera.
        if (GLIOCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.isShown()) {
            GLIOCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.stopAnimating();
        }

        GLIOCaptureFocusExposureView focusExposureView = captureViewManager.getCameraInterfaceControl().focusExposureView;
        // A shown focus and exposure view is hidden and its pending timers released.
        if (focusExposureView != null) {
            if (focusExposureView.shown) {
                focusExposureView.setVisibility(View.INVISIBLE);
                focusExposureView.releaseAnimationSchedulingTimers();
            }
        }

        // The filter name label is shown again, without animation.
        captureViewManager.showHideFilterNameLabelButtonViewWithShow(true, false);
        // The zoom view is redrawn for the new camera.
        captureViewManager.getZoomView().refreshViews();

        // Stores the new camera id so the same lens can be opened next time.
        GLIOCaptureStoreManager.getManager().setIntStoreNamed(GLIOCamera.getCamera().getCameraId(), GLIOCaptureStoreManager.Key.CAMERA_POSITION);
    }

    /**
     * On shutter click.
     *
     * @param view
     */
    private void onShutterClick(View view) {

        // Logs the shutter tap before any state is checked.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Shutter"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Shutter"));

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // white balance layer 열려 있는경우.
        if (captureViewManager.getWbLayout().shown) {
            // An open white balance panel is closed before the tap is handled.
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        // 캡쳐 가능한 상태인 경우에만 처리
        if (GLIOCamera.getCamera().useCapture()) {

            // shutterStatus == STOP.
            if (captureViewManager.getOptionLayout().shutterView.shutterStatus == GLIOCaptureFeature.ShutterStatus.STOP) {

                if (controlListener != null) {
                    controlListener.onControlEvent(EventType.CAPTURE, null);
                }

            } else {

                // 타이머 셔터인 경우.
                if (captureViewManager.getOptionLayout().shutterView.shutterType == GLIOCaptureFeature.ShutterType.TIMER) {

                    // If smoothing is up, it is swapped for the timer view before counting starts.
                    if (captureViewManager.getSmoothingLayout() != null && captureViewManager.getSmoothingLayout().isShown()) {
                        captureViewManager.showTimerViewAnimated(true);
                        captureViewManager.hideSmoothingViewWithAnimated(true, null);
                    }

                    // The countdown ends in timerViewShuttered, which sends CAPTURE.
                    captureViewManager.getTimerView().startTimer();
                }
                // 상점 셔터인 경우.
                else if (captureViewManager.getOptionLayout().shutterView.shutterType == GLIOCaptureFeature.ShutterType.SHOP) {

                    if (controlListener != null) {
                        controlListener.onControlEvent(EventType.SHOP, null);
                    }
                }
                // 무료 체험 셔터인 경우.
                else if (captureViewManager.getOptionLayout().shutterView.shutterType == GLIOCaptureFeature.ShutterType.FREE) {

                    if (controlListener != null) {
                        controlListener.onControlEvent(EventType.FREE, null);
                    }
                }
                // 그 외의 경우.
                else {

                    // 캡쳐 가능한 상태인지 다시 확인
                    if (GLIOCamera.getCamera().useCapture()) {

                        if (controlListener != null) {
                            controlListener.onControlEvent(EventType.CAPTURE, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * On flash button click.
     *
     * @param view
     */
    @Override
    public void onFlashButtonClick(View view) {

        // Logs the flash button before the flash list opens.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Flash"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Flash"));

        // The filter name label hides to make room for the flash list.
        GLIOCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(false, true);
        GLIOCaptureViewManager.getManager().showHideFlashButtonViewWithShow(true, true, 0.0f);
        // The flash button stays visible while the list of modes slides in.
        GLIOCaptureViewManager.getManager().showFlashButtonsViewWithAnimated(true, null);
    }

    /**
     * On flash list item click.
     *
     * @param view
     */
    @Override
    public void onFlashListItemClick(View view) {

        // Each list item's tag holds its FlashMode; the mode is logged, applied, and the list is
        // closed.
        GLIOCameraApiFeature.FlashMode flashMode = (GLIOCameraApiFeature.FlashMode) view.getTag();

        if (flashMode == GLIOCameraApiFeature.FlashMode.AUTO) {
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Flash", "Auto"));

        } else if (flashMode == GLIOCameraApiFeature.FlashMode.ON) {
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Flash", "On"));

        } else if (flashMode == GLIOCameraApiFeature.FlashMode.OFF) {
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Flash", "Off"));

        } else if (flashMode == GLIOCameraApiFeature.FlashMode.TORCH) {
            // The TORCH mode is logged as "KeepOn".
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Flash", "KeepOn"));
        }

        // The mode is applied only if the camera supports it; otherwise the camera keeps its
        // previous mode.
        setCameraFlashMode(flashMode);

        // The list closes whether or not the mode was applied.
        GLIOCaptureViewManager.getManager().hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
    }

    /**
     * On blur click.
     *
     * @param view
     */
    private void onBlurClick(View view) {

        // Logs the blur button before any panel is closed.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "Blur"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "Blur"));

        // Same view manager singleton as elsewhere, held in a capitalised local name.
        GLIOCaptureViewManager CaptureViewManager = GLIOCaptureViewManager.getManager();

        // flash 숨김.
        if (CaptureViewManager.getFlashView().buttonsView.isShown()) {
            // The flash list, white balance panel and smoothing panel are closed first.
            CaptureViewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }
        if (CaptureViewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        // 스무딩 뷰가 표시되어 있으면 숨김.
        if (GLIOCamera.getCamera().isSmoothing()) {
            if (CaptureViewManager.getSmoothingLayout().isShown()) {
                showHideViewsWithSmoothingViewShown(false);
            }
        }

        // The camera's public blur flag is toggled; the button, circle view, log, store and notice
        // below all follow the new value.
        GLIOCamera.getCamera().blur = !GLIOCamera.getCamera().blur;
        // The blur button's selected state mirrors the flag.
        CaptureViewManager.getOptionLayout().blurView.imageView.setSelected(GLIOCamera.getCamera().blur);

        // The blur circle view is told whether blur is in use.
        GLIOCaptureViewManager.getManager().getBlurCircleView().setUseBlur(GLIOCamera.getCamera().blur);

        if (GLIOCamera.getCamera().blur) {
            // With blur on, the circle view is refreshed to draw the current center and radius.
            CaptureViewManager.refreshBlurCircleView();
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Blur", "On"));
        } else {
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Blur", "Off"));
        }

        // Persists the new blur state through the store manager.
        GLIOCaptureStoreManager.getManager().setBoolean(GLIOCamera.getCamera().blur, GLIOCaptureStoreManager.Key.BLUR);

        // The notice joins the localized "blur" word and the localized "on" or "off" word with a
        // space.
        String stateString = GLIOCamera.getCamera().blur ? GlobalResource.getString("on") : GlobalResource.getString("off");
        CaptureViewManager.showNoticeWithString(String.format("%s %s", GlobalResource.getString("blur"), stateString),
                GLIOCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED, null);
    }

    /** On white balance click. */
    private void onWhiteBalanceClick(View view) {

        // Logs the white balance button before support is checked.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "WB"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "WB"));

        // The feature object is checked for null before its support flag is read.
        GLIOCameraApiFeature cameraFeature = GLIOCamera.getCamera().getCameraFeature();
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // 화이트 밸런스 기능 지원여부 체크.
        if (cameraFeature != null && cameraFeature.isSupportedWhiteBalance()) {

            // timerView 가 카운트 중인 경우 멈춤.
            if (captureViewManager.getTimerView().timerCounting) {
                // A running countdown is stopped before the panel toggles.
                captureViewManager.getTimerView().stopTimer();
            }

            // Toggles on the panel's shown flag.
            if (captureViewManager.getWbLayout().shown) {
                showHideViewsWithWhiteBalanceViewShow(false);
            } else {
                showHideViewsWithWhiteBalanceViewShow(true);
            }
        }
        // 기능 미지원인 경우 화이트밸런스 버튼 비활성화.
        else {
            // On a camera without support, the tap only disables the button.
            captureViewManager.getOptionLayout().setWhiteBalanceButtonImageEnable(false);
        }
    }

    /**
     * On filter label click.
     *
     * @param view
     */
    private void onFilterNameLabelClick(View view) {

        // Logs the label tap before the early exit.
        GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParams("FirstAction", "FilterName"));
        GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("Camera", "FilterName"));

        // The NORMAL filter name ends the handler at once, so the list is not opened for it.
        if (GLIOCaptureThemeManager.getManager().getCurrentFilterName().equals("NORMAL")) {
            return;
        }

        // The same flat-position walk as in onThemeClick finds where the current filter sits in
        // the quick list.
        final GLIOCaptureFilter filter = GLIOCaptureThemeManager.getManager().getCurrentFilter();

        int capturingFilterPosition = 0;

        for (PresetTheme theme : GLIOCaptureThemeManager.getThemes()) {
            int withinThemefilterIndex = theme.filters.indexOf(filter);
            if (withinThemefilterIndex != -1) {
                capturingFilterPosition += withinThemefilterIndex;
                break;

            } else {
                capturingFilterPosition += theme.filters.size();
            }
        }

        // Final so the completion runnable below can use it.
        final GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // theme collectionView animated.
        if (captureViewManager.getThemeLayout().shown) {

            // If the list is already open, it scrolls there with animation and plays the jump
            // effect, then returns without caching the filter again.
            captureViewManager.getThemeLayout().filterItemQuickLayout.syncMoveScrollToCenter(capturingFilterPosition, true);

            captureViewManager.getThemeLayout().setFilterItemListJumpAnimation(filter);

            return;

        } else {

            // Otherwise the item is selected and centred before the list slides in, and the jump
            // effect runs once the slide has finished.
            captureViewManager.getThemeLayout().filterItemQuickLayout.changeSelectedItemWithIndex(capturingFilterPosition);
            captureViewManager.getThemeLayout().filterItemQuickLayout.syncMoveScrollToCenter(capturingFilterPosition, false);

            captureViewManager.showThemeViewWithAnimated(true, new Runnable() {

                @Override
                public void run() {

                    // Runs after the show animation, so the jump plays on a visible list.
                    captureViewManager.getThemeLayout().setFilterItemListJumpAnimation(filter);
                }
            });

            // interval filming 중일 경우 취소 처리
            if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
                // Same interval-shoot cancel sequence as the other buttons.
                GLIOCaptureCameraManager.getManager().resetIntervalShoot();
                GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
                GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
                GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                GLIOCaptureViewManager.getManager().refreshShutterButton();

                GLIOCaptureViewManager.getManager().resetFunctionViews();
            }

            // timerView 가 표시되어 있으면 timerView 숨김 & 타이머 멈춤.
            if (captureViewManager.getTimerView().waitingTime != 0) {

                if (captureViewManager.getTimerView().timerCounting) {
                    captureViewManager.getTimerView().stopTimer();
                }
                // Timer, white balance and smoothing are closed the same way as in onThemeClick.
                captureViewManager.hideTimerViewAnimated(true);
            }

            // white balance button 표시되어 있으면, 화이트밸런스 관련 버튼들 숨김.
            if (GLIOCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                captureViewManager.hideWhiteBalanceViewWithAnimated(true, null);
            }

            // 스무딩 뷰가 표시되어 있으면 숨김.
            if (GLIOCamera.getCamera().isSmoothing()) {
                if (captureViewManager.getSmoothingLayout().isShown()) {
                    captureViewManager.hideSmoothingViewWithAnimated(true, null);
                }
            }
        }

        // Only reached when the list was just opened, so the cache matches what themeLayoutClosed
        // will restore.
        GLIOCaptureThemeManager themeManager = GLIOCaptureThemeManager.getManager();
        themeManager.setCachingFilter(themeManager.getCurrentFilter());
        themeManager.setCachingGLProcess(themeManager.getCurrentGLProcess());
    }

    /**
     * 카메라 인터페이스 터치 처리.
     *
     * @param rootView
     * @param motionEvent
     */
    private boolean onCameraInterfaceTouch(View rootView, MotionEvent motionEvent) {

        // Any exception while routing is printed, and the touch is still reported as handled.
        try {
            GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();
            // While a flash list, theme view, white balance panel, collage view or smoothing panel
            // is open, the touch does not reach the camera controls.
            if (captureViewManager.getFlashView().buttonsView.isShown() || captureViewManager.getThemeLayout().shown || captureViewManager.getWbLayout().shown || captureViewManager.getCollageLayout().shown || (GLIOCamera.getCamera().isSmoothing() && captureViewManager.getSmoothingLayout().isShown())) {

                // 터치 업 시 열려 있는 뷰 닫음.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (captureViewManager.getFlashView().buttonsView.isShown()) {
                        captureViewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
                    } else if (captureViewManager.getThemeLayout().shown) {
                        themeLayoutClosed(captureViewManager.getThemeLayout());
                    } else if (captureViewManager.getWbLayout().shown) {
                        showHideViewsWithWhiteBalanceViewShow(false);
                    } else if (captureViewManager.getCollageLayout().shown) {
                        layoutViewClosed(captureViewManager.getCollageLayout());
                    } else if (GLIOCamera.getCamera().isSmoothing() && captureViewManager.getSmoothingLayout().isShown()) {
                        showHideViewsWithSmoothingViewShown(false);
                    }
                }

                // Down and move events while a panel is open are consumed with no effect.
                return true;

            } else {

                // With no panel open, the event goes to the control, which raises the tap,
                // long-press and pinch callbacks.
                captureViewManager.getCameraInterfaceControl().onTouchEvent(motionEvent);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Every path returns true, so the touch is always consumed.
        return true;
    }

    /**
     * Set camera flash mode.
     *
     * @param flashMode
     */
    public void setCameraFlashMode(GLIOCameraApiFeature.FlashMode flashMode) {

        // The camera is left alone when the mode is not in its supported set.
        if (GLIOCamera.getCamera().getCameraFeature().isSupportedFlashMode(flashMode)) {
            GLIOCamera.getCamera().setFlashMode(flashMode);
        }
    }

    /**
     * On zoom view scale.
     *
     * @param scale
     */
    private void onZoomViewScale(float scale) {

        // Keeps the blur center and the focus marker on the same scene point while the zoom
        // changes.
        GLIOCaptureInterfaceControl captureInterfaceControl = GLIOCaptureViewManager.getManager().getCameraInterfaceControl();
        GLIOCaptureFocusExposureView focusExposureView = GLIOCaptureViewManager.getManager().getCameraInterfaceControl().focusExposureView;

        // The old scale is read before setZoomScale, because the point conversions need it.
        float beforeZoomScale = GLIOCamera.getCamera().getZoomScale();

        AGPointF before_blurNormalizedPoint = GLIOCamera.getCamera().getBlurCircleCenter();

        // 줌 변경 전 블러 중심의 뷰 좌표
        AGPointF before_blurViewPoint = GLIOAssist.getPointWithNormalizedPoint(before_blurNormalizedPoint, captureInterfaceControl, beforeZoomScale, !GLIOCamera.getCamera().isFrontFacing());

        // The new zoom scale is applied to the camera.
        GLIOCamera.getCamera().setZoomScale(scale);

        // A shown focus marker is moved using its centre, found from its position plus half its
        // size.
        if (focusExposureView.shown) {

            AGPointF blurCircleCenterBefore = new AGPointF(focusExposureView.focusView.getX() + (focusExposureView.focusView.getWidth() / 2), focusExposureView.focusView.getY() + (focusExposureView.focusView.getHeight() / 2));

            // The marker centre is normalized at the old scale and placed again at the new scale.
            AGPointF viewNormalizedPoint = GLIOAssist.getViewNormalizedPointWithPoint(blurCircleCenterBefore, captureInterfaceControl, beforeZoomScale, true);

            GLIOAssist.setViewNormalizedPoint(viewNormalizedPoint, focusExposureView.focusView, focusExposureView, scale);
        }

        // after center point calculation
        AGPointF after_blurCircleCenterNormalizedPoint = GLIOAssist.getGLNormalizedPointWithPoint(before_blurViewPoint, captureInterfaceControl, beforeZoomScale, !GLIOCamera.getCamera().isFrontFacing());

        // after center point;
        GLIOCamera.getCamera().setBlurCircleCenter(after_blurCircleCenterNormalizedPoint);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCamera.BlurAreaChangeCallback
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 블러 영역 변경시 메인 스레드에서 블러 서클 뷰 갱신.
     *
     * @param camera
     */
    @Override
    public void cameraBlurAreaChanged(GLIOCamera camera) {

        // The camera may report from another thread, so the circle view refresh is posted to the
        // main thread.
        AppThread.runAsync(new Runnable() {

            @Override
            public void run() {
                GLIOCaptureViewManager.getManager().refreshBlurCircleView();
            }
        }, AppThread.Type.MAIN);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCamera.AdjustingFocusCallback
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param camera
     * @param adjustingFocus
     * @param isLock
     */
    @Override
    public void adjustingFocus(GLIOCamera camera, boolean adjustingFocus, boolean isLock) {

        // Branches on isLock with continuous-picture focus versus all other cases, and in the
        // latter on holdFocusAndExposure.
        GLIOCaptureInterfaceControl captureInterfaceControl = GLIOCaptureViewManager.getManager().getCameraInterfaceControl();

        // 연속 초점 모드인 경우, 포커스 애니메이션 재시작.
        if (isLock && (GLIOCamera.getCamera().getCameraFeature().focusMode == GLIOCameraApiFeature.FocusMode.CONTINUOUS_PICTURE)) {

            if (captureInterfaceControl.focusExposureView != null) {
                if (captureInterfaceControl.focusExposureView.shown) {
                    captureInterfaceControl.focusExposureView.focusView.stopAnimating();
                }
            }

            // While the indicator is already animating it restarts only when the camera is
            // adjusting; when idle it restarts every time.
            if (captureInterfaceControl.autoFocusView.isAnimating) {
                if (adjustingFocus) {
                    captureInterfaceControl.autoFocusView.stopAnimating();

                    // The indicator only runs on the back camera.
                    if (!GLIOCamera.getCamera().isFrontFacing()) {
                        captureInterfaceControl.autoFocusView.startAnimating();
                    }
                    // The blur circle starts its hide with a delay value of 900.
                    GLIOCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(900.0f);
                }
            } else {
                captureInterfaceControl.autoFocusView.stopAnimating();

                if (!GLIOCamera.getCamera().isFrontFacing()) {
                    captureInterfaceControl.autoFocusView.startAnimating();
                }
                GLIOCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(900.0f);
            }

        } else {

            // Without a hold, the blur center is set to its current value again, reapplying it
            // after the focus change.
            if (!holdFocusAndExposure) {
                // 현재 블러 서클 중심값 재적용.
                GLIOCamera.getCamera().setBlurCircleCenter(GLIOCamera.getCamera().getBlurCircleCenter());

                // 선택된 얼굴이 있고 CONTROL 모드가 아닌 경우 숨김 지연 시간을 늘림.
                if (GLIOCamera.getCamera().selectedFace != null && GLIOCamera.getCamera().getCameraMode() != GLIOCamera.GLCameraMode.CONTROL) {
                    // A selected face outside CONTROL mode uses the longer delay value of 1000;
                    // other cases use 500.
                    GLIOCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000.0f);
                } else {
                    GLIOCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(500.0f);
                }

            } else {
                // hold 상태에서 초점 조정시 focusExposure 잠금 및 focusView 애니메이션 처리.
                if (adjustingFocus) {
                    if (captureInterfaceControl.focusExposureView != null) {
                        if (captureInterfaceControl.focusExposureView.shown) {
                            captureInterfaceControl.focusExposureView.setFocusExposureViewLock(true);
                            captureInterfaceControl.focusExposureView.focusView.stopAnimating();

                            // The restart is skipped once the touch has ENDED, leaving the marker
                            // still after release.
                            if (captureInterfaceControl.getTouchState() != GLIOCaptureInterfaceControl.TouchState.ENDED) {
                                captureInterfaceControl.focusExposureView.focusView.startAnimating();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param camera
     * @param adjustingFocus
     * @param isLock
     */
    @Override
    public void adjustingFocusPrepared(GLIOCamera camera, boolean adjustingFocus, boolean isLock) {

        // Stops both focus animations before a new focus pass; each view is checked for null
        // first.
        GLIOCaptureInterfaceControl captureInterfaceControl = GLIOCaptureViewManager.getManager().getCameraInterfaceControl();

        if (captureInterfaceControl.focusExposureView != null) {
            captureInterfaceControl.focusExposureView.focusView.stopAnimating();
        }

        if (captureInterfaceControl.autoFocusView != null) {
            captureInterfaceControl.autoFocusView.stopAnimating();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCamera.FaceDetectCallback
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void faceDetected(List<GLIOFaceInfo> faces, boolean center) {

        // Any exception from the face handling is printed and dropped.
        try {
            if (GLIOCamera.getCamera() != null) {

                // 선택된 얼굴이 있고 CONTROL 모드가 아닐 때만 face 관련 view 설정.
                if (GLIOCamera.getCamera().getCameraMode() != GLIOCamera.GLCameraMode.CONTROL && GLIOCamera.getCamera().selectedFace != null) {

                    // The non-short-circuit | evaluates both sides: the mode changes to face when
                    // center is set or the mode is not FACE yet.
                    boolean changeModeToFace = center | GLIOCamera.getCamera().getCameraMode() != GLIOCamera.GLCameraMode.FACE;

                    GLIOCaptureInterfaceControl captureInterfaceControl = GLIOCaptureViewManager.getManager().getCameraInterfaceControl();

                    // The camera keeps both the previous and the current selected face; the
                    // previous one is read from it here.
                    GLIOFaceInfo oldFace = GLIOCamera.getCamera().oldSelectedFace;
                    GLIOFaceInfo newFace = GLIOCamera.getCamera().selectedFace;

                    // Face bounds are scaled by the control size, so they are fractions of it; a
                    // centerX of 0.25 on a 1080-wide control gives x = 270.
                    float captureWidth = captureInterfaceControl.getWidth();
                    float captureHeight = captureInterfaceControl.getHeight();

                    AGPointF centerPoint = new AGPointF(newFace.bounds.centerX() * captureWidth, newFace.bounds.centerY() * captureHeight);


                    // Metering moves only when the new face is larger in both width and height and
                    // does not overlap the old one.
                    if (oldFace.bounds.width() < newFace.bounds.width() && oldFace.bounds.height() < newFace.bounds.height() && !oldFace.bounds.intersects(newFace.bounds.left, newFace.bounds.top, newFace.bounds.right, newFace.bounds.bottom)) {

                        AGPointF userPoint = GLIOAssist.getViewNormalizedPointWithPoint(centerPoint, captureInterfaceControl, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());

                        // The face centre is converted to a metering point and metered in
                        // CONTINUOUS mode.
                        GLIOCamera.getCamera().executeMeteringPoint(userPoint, GLIOCameraApiFeature.MeteringMode.CONTINUOUS);

                        // After the move the blur circle hides with a delay value of 1000.
                        GLIOCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000.0f);
                    }

                    // The face view and blur circle are redrawn around the face centre, switching
                    // to face mode when changeModeToFace is true.
                    GLIOCaptureViewManager.getManager().refreshFaceViewAndBlurCircleWithChangeSelectedFace(centerPoint, changeModeToFace);

                } else {
                    // The view manager is checked for null before hiding faces.
                    if (GLIOCaptureViewManager.getManager() != null) {
                        GLIOCaptureViewManager.getManager().hideFacesWithAnimated(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCaptureInterfaceControl.OnInterfaceControlListener
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onInterfaceTouchDown(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

        // A new touch cancels the focus marker's scheduled fades so it does not fade under the
        // finger.
        GLIOCaptureFocusExposureView focusExposureView = interfaceControl.focusExposureView;

        if (focusExposureView != null && focusExposureView.shown) {
            focusExposureView.releaseAnimationSchedulingTimers();
        }
    }

    @Override
    public void onInterfaceTouchUp(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

        // Only releases after a long-press hold schedule the fades.
        GLIOCaptureFocusExposureView focusExposureView = interfaceControl.focusExposureView;

        // 길게 눌러 초점 / 노출을 고정한 뒤 손을 뗀 경우.
        if (focusExposureView != null && focusExposureView.shown && holdFocusAndExposure) {
            // The marker fades and the blur circle hides with a delay value of 1000, and the
            // exposure part of the marker shows again.
            focusExposureView.beginOpacityAnimationWithDelay(1000.0f);

            GLIOCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000.0f);
            focusExposureView.restoreFocusViewTransformAndShowExposureViewWithAnimated(true);
        }
    }

    /**
     * Required by the listener interface; moves and extra pointers need no handling here.
     */
    @Override
    public void onInterfaceTouchMove(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

    }

    @Override
    public void onInterfaceTouchPointerDown(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

    }

    @Override
    public void onInterfaceTouchPointerUp(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

    }

    @Override
    public void onInterfaceDoubleTapEnded(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

        // A double tap clears the touch states and puts all camera controls back to AUTO.
        singleTouchState = FocusTouchState.JBGLFocusTouchStateNone;
        doubleTouchState[0] = FocusTouchState.JBGLFocusTouchStateNone;
        doubleTouchState[1] = FocusTouchState.JBGLFocusTouchStateNone;

        resetCameraControlFunctions();
    }

    @Override
    public void onInterfaceDoubleTouchMove(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

        // A pinch changes the blur radius only with exactly two pointers, blur on, and at least
        // one history sample.
        if ((motionEvent.getPointerCount() == 2) && (GLIOCamera.getCamera().blur) && (motionEvent.getHistorySize() > 0)) {

            GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

            // History index 0 is the oldest sample in this event's batch, so the ratio covers the
            // whole batch.
            AGPointF historyPoint0 = new AGPointF(motionEvent.getHistoricalX(0, 0), motionEvent.getHistoricalY(0, 0));
            AGPointF historyPoint1 = new AGPointF(motionEvent.getHistoricalX(1, 0), motionEvent.getHistoricalY(1, 0));
            AGPointF touchPoint0 = new AGPointF(motionEvent.getX(0), motionEvent.getY(0));
            AGPointF touchPoint1 = new AGPointF(motionEvent.getX(1), motionEvent.getY(1));

            // The finger distance now and at that oldest sample, by Pythagoras.
            float dist_now = (float) Math.sqrt(Math.pow((touchPoint0.x - touchPoint1.x), 2) + Math.pow(touchPoint0.y - touchPoint1.y, 2));
            float dist_before = (float) Math.sqrt(Math.pow((historyPoint0.x - historyPoint1.x), 2) + Math.pow(historyPoint0.y - historyPoint1.y, 2));

            // The upper bound is the long side over the short side; a 1080 by 1920 control gives
            // 1920 / 1080 ≈ 1.78.
            float ratio = (float) Math.max(captureViewManager.getCameraInterfaceControl().getWidth(), captureViewManager.getCameraInterfaceControl().getHeight()) /
                    (float) Math.min(captureViewManager.getCameraInterfaceControl().getWidth(), captureViewManager.getCameraInterfaceControl().getHeight());
            // The radius is scaled by the pinch ratio and clamped to [0.3, upper bound]; 0.5 with
            // fingers going from 200 to 300 apart gives 0.75, and 1.4 × 1.5 = 2.1 is cut to 1.78.
            float radius = Math.max(0.3f, Math.min(GLIOCamera.getCamera().getBlurCircleRadius() * (dist_now / dist_before), ratio));

            GLIOCamera.getCamera().setBlurCircleRadius(radius);
        }
    }

    @Override
    public void onInterfaceLongPress(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {
        // A long press cancels the marker's scheduled fades before a new hold starts.
        interfaceControl.focusExposureView.releaseAnimationSchedulingTimers();

        AGPointF selectedPoint = new AGPointF(motionEvent.getX(), motionEvent.getY());

        // The autofocus indicator stops only on cameras that support focus.
        if (GLIOCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            interfaceControl.autoFocusView.stopAnimating();
        }

        // user interaction 에 의해 camera control mode 로 전환.
        GLIOCamera.getCamera().setCameraMode(GLIOCamera.GLCameraMode.CONTROL);

        // Meters at the pressed point in LOCK mode, so focus and exposure stay there until reset.
        AGPointF userPoint = GLIOAssist.getViewNormalizedPointWithPoint(selectedPoint, interfaceControl, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
        GLIOCamera.getCamera().executeMeteringPoint(userPoint, GLIOCameraApiFeature.MeteringMode.LOCK);

        // The blur circle is centred on the same point and its hide timer stopped.
        AGPointF normalizedPoint = GLIOAssist.getGLNormalizedPointWithPoint(selectedPoint, interfaceControl, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
        GLIOCamera.getCamera().setBlurCircleCenter(normalizedPoint);
        GLIOCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        // The hold flag is set before the marker is shown, so the next focus callbacks and the
        // touch-up see it.
        holdFocusAndExposure = true;
        // The marker is shown at the pressed point in hold style.
        showFocusExposureViewWithInterfaceControl(interfaceControl, motionEvent, true);

    }

    @Override
    public void onInterfaceSingleTap(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {

        // A single tap is a long press without the lock: it meters in AUTO mode and clears the
        // hold flag.
        AGPointF selectedPoint = new AGPointF(motionEvent.getX(), motionEvent.getY());

        if (GLIOCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            interfaceControl.autoFocusView.stopAnimating();
        }

        // user interaction 에 의해 camera control mode 로 전환.
        GLIOCamera.getCamera().setCameraMode(GLIOCamera.GLCameraMode.CONTROL);

        AGPointF userPoint = GLIOAssist.getViewNormalizedPointWithPoint(selectedPoint, interfaceControl, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
        GLIOCamera.getCamera().executeMeteringPoint(userPoint, GLIOCameraApiFeature.MeteringMode.AUTO);

        AGPointF normalizedPoint = GLIOAssist.getGLNormalizedPointWithPoint(selectedPoint, interfaceControl, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
        GLIOCamera.getCamera().setBlurCircleCenter(normalizedPoint);

        // The blur circle's timer is stopped only on cameras that support metering.
        if (GLIOCamera.getCamera().getCameraFeature().isSupportedMetering()) {
            GLIOCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        }

        // A tap ends any earlier long-press hold.
        holdFocusAndExposure = false;
        showFocusExposureViewWithInterfaceControl(interfaceControl, motionEvent, false);
    }

    /**
     * 터치 위치에 focusExposureView 표시.
     */
    public void showFocusExposureViewWithInterfaceControl(GLIOCaptureInterfaceControl interfaceControl, MotionEvent motionEvent, boolean hold) {

        // The marker is placed at the event's first pointer, if the control has a marker view.
        AGPointF selectedPoint = new AGPointF(motionEvent.getX(), motionEvent.getY());

        if (interfaceControl.focusExposureView != null) {
            interfaceControl.focusExposureView.showFocusExposureViewWithPoint(selectedPoint, hold);
        }
    }

    /**
     * 카메라 컨트롤 상태를 AUTO 모드로 초기화.
     */
    public void resetCameraControlFunctions() {

        // Puts the camera back to AUTO mode with a centred blur circle and continuous focus.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // The focus marker is hidden and the filter label comes back unless the flash list is
        // open.
        captureViewManager.hideFocusExposureView();

        if (!captureViewManager.getFlashView().buttonsView.isShown()) {
            captureViewManager.showHideFilterNameLabelButtonViewWithShow(true, true);
        }

        GLIOCamera.getCamera().setCameraMode(GLIOCamera.GLCameraMode.AUTO);

        // The autofocus indicator only animates on the back camera.
        if (!GLIOCamera.getCamera().isFrontFacing()) {
            captureViewManager.getCameraInterfaceControl().autoFocusView.startAnimating();
        }

        // The blur center goes back to the middle of the frame, (0.5, 0.5).
        GLIOCamera.getCamera().setBlurCircleCenter(new AGPointF(0.5f, 0.5f));

        // Without metering support the circle view is refreshed here.
        if (!GLIOCamera.getCamera().getCameraFeature().isSupportedMetering()) {
            GLIOCaptureViewManager.getManager().refreshBlurCircleView();
        }

        // Focus-capable cameras are put back into continuous focus.
        if (GLIOCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            if (!GLIOCamera.getCamera().isFrontFacing()) {
                captureViewManager.getCameraInterfaceControl().autoFocusView.startAnimating();
            }
            GLIOCamera.getCamera().changeToContinuousFocusMode();
        }
    }

    /**
     * 카메라 컨트롤중 백버튼 클릭시 호출됨.
     * 레이아웃, 플래쉬 등등 여러 예외처리 context 가 있는데
     * 해당 함수에서 일괄적으로 수행함.
     * (true == 예외처리 후 back 동작처리를 return 한다.)
     */
    public boolean onBackPressed() {

        // Each back press undoes one thing, in order: theme view, white balance, smoothing,
        // collage view, then interval shoot or timer.
        try {
            GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

            // 테마 레이아웃 닫기.
            if (captureViewManager.getThemeLayout().shown) {
                themeLayoutClosed(captureViewManager.getThemeLayout());

                // true means the press was used up here and the caller should not leave the
                // screen.
                return true;

                // white balance view 그외 버튼들 표시되어 있으면, 버튼들 숨김.
            } else if (captureViewManager.getWbLayout().shown) {
                showHideViewsWithWhiteBalanceViewShow(false);

                return true;

                // smoothingLayout.
            } else if (captureViewManager.getSmoothingLayout() != null && captureViewManager.getSmoothingLayout().isShown()) {
                // Here the smoothing panel is hidden directly; the timer view is not brought back.
                captureViewManager.hideSmoothingViewWithAnimated(true, null);

                return true;

                // 콜라주 레이아웃 닫기.
            } else if (captureViewManager.getCollageLayout().shown) {
                layoutViewClosed(captureViewManager.getCollageLayout());

                return true;

            } else if (GLIOCaptureCameraManager.getManager().getIntervalShooting() || GLIOCaptureViewManager.getManager().getTimerView().timerCounting) {

                // interval filming 중일 경우 취소 처리.
                if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
                    GLIOCaptureCameraManager.getManager().resetIntervalShoot();
                    GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
                    GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
                    GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                    GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                    GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    GLIOCaptureViewManager.getManager().refreshShutterButton();

                    GLIOCaptureViewManager.getManager().resetFunctionViews();
                }

                // 타이머 카운팅 중지.
                if (GLIOCaptureViewManager.getManager().getTimerView().timerCounting) {
                    GLIOCaptureViewManager.getManager().getTimerView().stopTimer();
                }

                return true;
            }
        } catch (Exception e) {
            // An exception is printed and falls through to false.
            e.printStackTrace();
        }

        // false means nothing was open or running, so the caller can do its normal back handling.
        return false;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCaptureThemeListLayout.ThemeListLayoutCallback, FilterItemQuickLayout.OnEventListener
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 노멀 필터 버튼 적용됨.
     *
     * @param filterButton
     */
    @Override
    public void themeLayoutAppliedNormalFilter(GLIOCaptureFilterButton filterButton) {

        // Applies the button's filter at once and clears the filter name label.
        GLIOCaptureThemeManager themeManager = GLIOCaptureThemeManager.getManager();
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        themeManager.setCurrentFilter(filterButton.filter);
        // The camera renders with the GL process of the filter just set.
        GLIOCamera.getCamera().currentProcess = themeManager.getCurrentGLProcess();

        captureViewManager.getFilterNameLabelView().setText("");
        // The notice shows filter and theme names in upper case.
        captureViewManager.showNoticeWithString(themeManager.getCurrentFilterName().toUpperCase(), themeManager.getCurrentFilter().theme.name.toUpperCase(),
                GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);

        // The seek bars and the banner are both hidden; the animated re-layout runs only if either
        // was shown.
        boolean changedLayout = false;

        if (captureViewManager.getThemeLayout().seekBarLayout.shown || captureViewManager.getThemeLayout().filterInAppBannerShown) {
            changedLayout = true;
        }
        if (captureViewManager.getThemeLayout().seekBarLayout.shown) {
            captureViewManager.getThemeLayout().seekBarLayout.shown = false;
        }
        if (captureViewManager.getThemeLayout().filterInAppBannerShown) {
            captureViewManager.getThemeLayout().filterInAppBannerShown = false;
        }

        if (changedLayout) {
            captureViewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
        }

        // The new filter is persisted only if it is owned, through cachingCurrentFilterData.
        cachingCurrentFilterData();
    }

    /**
     * @param filter
     * @param reset
     */
    @Override
    public void themeLayoutWillApplyFilter(GLIOCaptureFilter filter, boolean reset) {

        // Called before themeLayoutDidApplyFilter, so the current filter here is still the old one
        // and drives every comparison.
        GLIOCaptureFilter capturingFilter = GLIOCaptureThemeManager.getManager().getCurrentFilter();

        // 이전 필터와 비교하여 변경된 경우.
        if (!capturingFilter.name.equals(filter.name)) {

            GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

            // 새로 선택한 필터의 프로세스 개수만큼 seekbar 세팅 처리.
            captureViewManager.getThemeLayout().seekBarLayout.setSeekBarCount(filter.getProcesses().size());
            // The favourite icon reflects whether the new filter is in the favourite category.
            captureViewManager.getThemeLayout().seekBarLayout.refreshFavoriteIconView(captureViewManager.getThemeLayout().filterItemQuickLayout.isExistFavoriteCategory(filter));

            // 새로 선택한 필터와 이전 필터가 같은 테마에 속하고, defaultOpacity 와 프로세스 개수도 같은경우
            if (filter.theme == capturingFilter.theme && filter.defaultOpacity == capturingFilter.defaultOpacity && !filter.resetOpacity &&
                    filter.getProcesses().size() == capturingFilter.getProcesses().size()) {

                for (int index = 0; index < captureViewManager.getThemeLayout().seekBarLayout.seekBarCount; index++) {
                    GLIOCaptureProcess process = filter.getProcessAtIndex(index);
                    captureViewManager.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(process.getName(), index);
                }

                // 새로 선택한 필터와 이전 필터가 같은 테마에 속하고, defaultOpacity 도 같은경우.
            } else if (filter.theme == capturingFilter.theme && filter.defaultOpacity == capturingFilter.defaultOpacity && !filter.resetOpacity) {

                for (int index = 0; index < captureViewManager.getThemeLayout().seekBarLayout.seekBarCount; index++) {
                    GLIOCaptureProcess process = filter.getProcessAtIndex(index);
                    if (index >= capturingFilter.getProcesses().size()) {
                        captureViewManager.getThemeLayout().seekBarLayout.setSeekBarValue(process.getOpacity(), index);
                    }
                    captureViewManager.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(process.getName(), index);
                }
            }
            // Theme 와 DefaultOpacity 가 하나라도 변경된 경우.
            else {

                for (int index = 0; index < captureViewManager.getThemeLayout().seekBarLayout.seekBarCount; index++) {
                    GLIOCaptureProcess process = filter.getProcessAtIndex(index);
                    captureViewManager.getThemeLayout().seekBarLayout.setSeekBarValue(process.getOpacity(), index);
                    captureViewManager.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(process.getName(), index);
                }
            }

            // 오리지널 필터 선택한 경우에는 seekBarlayout 숨김. 오리지널 이외의 필터 선택한 경우는 seekBarlayout 표시.
            if (filter.name.equals("ORIGINAL")) {

                captureViewManager.showNoticeWithString(filter.name.toUpperCase(Locale.US), filter.theme.name.toUpperCase(Locale.US),
                        GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);

                captureViewManager.getFilterNameLabelView().setText("");

                boolean changedLayout = false;

                if (captureViewManager.getThemeLayout().seekBarLayout.shown || captureViewManager.getThemeLayout().filterInAppBannerShown) {
                    changedLayout = true;
                }
                if (captureViewManager.getThemeLayout().seekBarLayout.shown) {
                    captureViewManager.getThemeLayout().seekBarLayout.shown = false;
                }
                if (captureViewManager.getThemeLayout().filterInAppBannerShown) {
                    captureViewManager.getThemeLayout().filterInAppBannerShown = false;
                }

                if (changedLayout) {
                    captureViewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
                }

            } else {

                // The label is filled while invisible and then faded in.
                Log.i(TAG, "captureViewManager.getFilterNameLabelView().setVisibility(View.INVISIBLE)");

                captureViewManager.getFilterNameLabelView().setText("");
                captureViewManager.getFilterNameLabelView().setVisibility(View.INVISIBLE);
                captureViewManager.getFilterNameLabelView().setText(filter.name.toUpperCase());

                // The fade runs from alpha 0 to 1 over 300 ms.
                final Animator alphaAnimator = GlobalAnimator.getObjectAnimator(captureViewManager.getFilterNameLabelView(), GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
                alphaAnimator.setDuration(300);
                alphaAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        // The label turns visible as the fade starts, so it never flashes at full
                        // alpha first.
                        captureViewManager.getFilterNameLabelView().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });

                captureViewManager.showNoticeWithString(filter.name.toUpperCase(Locale.US), filter.theme.name.toUpperCase(Locale.US),
                        GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, new Runnable() {

                            @Override
                            public void run() {

                                // The fade starts after the notice only if this filter is still
                                // the current one by then.
                                if (filter.name.equals(GLIOCaptureThemeManager.getManager().getCurrentFilterName())) {
                                    alphaAnimator.start();
                                }
                            }
                        });


                boolean changedLayout = false;

                // Whether the new filter needs the in-app banner.
                boolean nowFilterInAppBannerShown = captureViewManager.getThemeLayout().nowFilterInAppBannerShownWithFilter(filter);

                // 이전 필터가 오리지널이면서 seekBarLayout 의 filterShown 이 설정된 경우.
                if (capturingFilter.name.equals("ORIGINAL")) {
                    if (captureViewManager.getThemeLayout().seekBarLayout.filterShown) {
                        captureViewManager.getThemeLayout().seekBarLayout.shown = true;
                        changedLayout = true;
                    }
                }


                // A banner change updates the flag and triggers the re-layout; a banner that stays
                // visible is only animated.
                if (captureViewManager.getThemeLayout().filterInAppBannerShown != nowFilterInAppBannerShown) {

                    captureViewManager.getThemeLayout().filterInAppBannerShown = nowFilterInAppBannerShown;
                    changedLayout = true;

                } else if (nowFilterInAppBannerShown) {
                    GLIOCapturePremiumService.getService().animateInAppBanner(captureViewManager.getThemeLayout().filterInAppBanner);
                }

                // One animated re-layout covers both seek bar and banner changes.
                if (changedLayout) {
                    captureViewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
                }
            }
        }
        // 같은 필터 재선택시 seekBar 표시 토글.
        else {

            // Tapping ORIGINAL again does nothing, since it has no sliders.
            if (filter.name.equals("ORIGINAL")) {
                return;
            }

            GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();
            // Tapping the same filter again shows or hides its seek bars.
            if (captureViewManager.getThemeLayout().seekBarLayout.shown) {
                captureViewManager.getThemeLayout().hideSeekBarViewWithAnimated(true, null);
            } else {
                captureViewManager.getThemeLayout().showSeekBarViewWithAnimated(true, null);
            }
        }
    }

    /**
     * @param filter
     * @param reset
     * @param changeFilterAndProcess
     */
    @Override
    public void themeLayoutDidApplyFilter(GLIOCaptureFilter filter, boolean reset, boolean changeFilterAndProcess) {

        // Runs after themeLayoutWillApplyFilter, which has already set up the sliders for this
        // filter.
        GLIOCaptureThemeManager captureThemeManager = GLIOCaptureThemeManager.getManager();
        GLIOCaptureFilter beforeFilter = captureThemeManager.getCurrentFilter();

        // 이전에 선택한 필터와 다른 필터인 경우.
        if (!beforeFilter.name.equals(filter.name)) {
            // The filter becomes current here and the camera's process is switched to it.
            captureThemeManager.setCurrentFilter(filter);
            GLIOCamera.getCamera().currentProcess = captureThemeManager.getCurrentGLProcess();

            GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

            // 이전에 선택한 필터와 동일 테마에 속하고, 이전에 선택한 필터와 defaultOpacity 가 같고, resetOpacity 값이 false,
            // 이전에 선택한 필터와 프로세스 개수가 같은 경우.
            if ((filter.theme == beforeFilter.theme && filter.defaultOpacity == beforeFilter.defaultOpacity && !filter.resetOpacity &&
                    filter.getProcesses().size() == beforeFilter.getProcesses().size())) {

                for (int index = 0; index < captureViewManager.getThemeLayout().seekBarLayout.seekBarCount; index++) {
                    float progressValue = captureViewManager.getThemeLayout().seekBarLayout.getSeekBarValueAtIndex(index);
                    ((GLIOProcessGroup) captureThemeManager.getCurrentGLProcess()).getProcess(index).setOpacity(progressValue);
                }

                // 이전에 선택한 필터와 동일 테마에 속하고, 이전에 선택한 필터와 defaultOpacity 가 같고, resetOpacity 값이 false,
                // 이전에 선택한 필터와 프로세스 개수가 같지 않은 경우.
            } else if (filter.theme == beforeFilter.theme && filter.defaultOpacity == beforeFilter.defaultOpacity && !filter.resetOpacity) {
                for (int index = 0; index < captureViewManager.getThemeLayout().seekBarLayout.seekBarCount; index++) {
                    GLIOProcessGroup processGroup = (GLIOProcessGroup) captureThemeManager.getCurrentGLProcess();
                    if (index < beforeFilter.getProcesses().size()) {
                        float progressValue = captureViewManager.getThemeLayout().seekBarLayout.getSeekBarValueAtIndex(index);
                        processGroup.getProcess(index).setOpacity(progressValue);
                    }
                }
            }

            // Persisted only if owned, and only when the filter really changed.
            cachingCurrentFilterData();
        }

        // 리뷰로 무료 사용 가능한 필터를 보유하지 않은 경우.
        if (filter.freeWithReview && !GLIOCapturePremiumService.getService().getOwnedFilter(filter)) {
            // A review-unlockable filter that is not owned yet sends FREE with the filter name.
            controlListener.onControlEvent(EventType.FREE, filter.name);
        }

        // 선택된 아이템 배지 리프레시.
        GLIOCaptureViewManager.getManager().getThemeLayout().filterItemQuickLayout.refreshSelectedItemBadge(filter);
    }

    @Override
    public void smoothingViewClosed(GLIOCaptureSmoothingView smoothingView) {

        // Closing the smoothing view goes through the shared helper, so the timer view comes back
        // if a delay is set.
        showHideViewsWithSmoothingViewShown(false);
    }

    /**
     * @param filterItemQuickLayout
     * @param presetFilter
     */
    @Override
    public void onFilterQuickItemClicked(FilterItemQuickLayout filterItemQuickLayout, PresetFilter presetFilter) {

        // Logs the filter choice before it is applied.
        GLIOCaptureLogService.getService().logEventCameraFilter(GlobalLog.getParams("Action", "FilterChoice"));

        // Will must run before Did: Did replaces the current filter, and Will needs the old one
        // for its comparisons.
        themeLayoutWillApplyFilter((GLIOCaptureFilter) presetFilter, false);
        themeLayoutDidApplyFilter((GLIOCaptureFilter) presetFilter, false, true);

        // Any filter action removes the favourite tutorial.
        GLIOCaptureViewManager.getManager().removeFavoriteTutorial();
    }

    /**
     * @param filterItemQuickLayout
     */
    @Override
    public void alertNotAddFavoriteFilterItem(FilterItemQuickLayout filterItemQuickLayout) {

        // Shows a toast when a favourite cannot be added.
        GLIOCaptureViewManager.getManager().makeToast(GlobalResource.getString("filters_max_favorites"));
    }

    /**
     * @param filterItemQuickLayout
     * @param using
     */
    @Override
    public void addedFavoriteFilterItem(FilterItemQuickLayout filterItemQuickLayout, boolean using) {

        // Shows a toast when a favourite is added.
        GLIOCaptureViewManager.getManager().makeToast(GlobalResource.getString("filters_add_favorites"));
    }

    /**
     * @param filterItemQuickLayout
     * @param theme
     */
    @Override
    public void onFilterQuickCategoryClicked(FilterItemQuickLayout filterItemQuickLayout, PresetTheme theme) {

        GLIOCaptureViewManager.getManager().removeFavoriteTutorial();
    }

    /**
     * @param filterItemQuickLayout
     */
    @Override
    public void onFilterQuickScroll(FilterItemQuickLayout filterItemQuickLayout) {

        GLIOCaptureViewManager.getManager().removeFavoriteTutorial();
    }

    /**
     * 인스타그램 필터 확인 여부 체크 후 완료 다이얼로그 표시.
     */
    public void checkConfirmedInstagramFilter() {

        // Shows the completion dialog once when the quick list reports the filter as confirmed,
        // then clears that flag.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        if (captureViewManager.getThemeLayout() != null) {
            FilterItemQuickLayout filterItemQuickLayout = captureViewManager.getThemeLayout().filterItemQuickLayout;
            if (filterItemQuickLayout.isConfirmedInstagramFilter()) {

                captureViewManager.showDialogCompleteInstagram();

                filterItemQuickLayout.setConfirmedInstagramFilter(false);
            }
        }
    }

    /**
     * @param filterItemQuickLayout
     * @param filter
     */
    @Override
    public void onFilterQuickItemLongClicked(FilterItemQuickLayout filterItemQuickLayout, PresetFilter filter) {

        // A long press adds or removes the filter as a favourite through the theme layout.
        GLIOCaptureViewManager.getManager().getThemeLayout().favoriteAction(filter);

        GLIOCaptureViewManager.getManager().removeFavoriteTutorial();
    }

    /**
     * 보유한 현재 필터의 이름과 프로세스 opacity 값 저장 및 캐싱.
     */
    public void cachingCurrentFilterData() {

        // Only owned filters are persisted and cached, so unowned trial filters are never
        // remembered.
        GLIOCaptureFilter currentFilter = GLIOCaptureThemeManager.getManager().getCurrentFilter();

        if (GLIOCapturePremiumService.getService().getOwnedFilter(currentFilter)) {

            // The map holds the filter name under its own key plus one entry per process, keyed by
            // the process key name.
            Map<String, String> mapValues = new HashMap<>();

            mapValues.put(GLIOCaptureFilter.FILTER_NAME_KEY, currentFilter.name);

            GLIOProcessGroup currentProcess = (GLIOProcessGroup) GLIOCaptureThemeManager.getManager().getCurrentGLProcess();
            for (int index = 0; index < currentProcess.getProcesses().size(); index++) {

                GLIOProcess process = currentProcess.getProcess(index);

                // Each opacity is stored as its string form, for example "0.75".
                String opacity = String.valueOf(process.getOpacity());
                mapValues.put(process.keyName, opacity);
            }

            // The map is stored under the FILTER key, and the cached filter and process are moved
            // to the current ones.
            GLIOCaptureStoreManager.getManager().setMapStoreNamed(mapValues, GLIOCaptureStoreManager.Key.FILTER);
            GLIOCaptureThemeManager.getManager().setCachingFilter(GLIOCaptureThemeManager.getManager().getCurrentFilter());
            GLIOCaptureThemeManager.getManager().setCachingGLProcess(GLIOCaptureThemeManager.getManager().getCurrentGLProcess());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCaptureThemeListLayout.ThemeListLayoutCallback
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Theme layout closed.
     *
     * @param layout
     */
    @Override
    public void themeLayoutClosed(GLIOCaptureThemeLayout layout) {

        // Any notice is cleared as the theme view closes.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();
        captureViewManager.hideNotice();

        GLIOCaptureThemeManager captureThemeManager = GLIOCaptureThemeManager.getManager();
        GLIOCaptureFilter currentFilter = captureThemeManager.getCurrentFilter();

        boolean reduceFilter = false;

        // 보유하지 않은 필터인 경우, 캐싱된 필터로 복원.
        if (GLIOCapturePremiumService.getService().getOwnedFilter(currentFilter) == false) {
            captureThemeManager.setCurrentFilter(captureThemeManager.getCachingFilter());

            // 기존 processGroup 값 변경.
            for (int index = 0; index < ((GLIOProcessGroup) captureThemeManager.getCachingGLProcess()).getProcesses().size(); index++) {
                // The copy follows the cached group's size and index order.
                GLIOProcess cachingProcess = ((GLIOProcessGroup) captureThemeManager.getCachingGLProcess()).getProcess(index);
                ((GLIOProcessGroup) captureThemeManager.getCurrentGLProcess()).getProcess(index).setOpacity(cachingProcess.getOpacity());
            }

            // The cache is cleared after the restore.
            captureThemeManager.setCachingFilter(null);

            GLIOCamera.getCamera().currentProcess = captureThemeManager.getCurrentGLProcess();

            // Remembered so the seek bars are rebuilt after the close animation.
            reduceFilter = true;
        }

        // flash 버튼 뷰 숨김.
        if (captureViewManager.getFlashView().buttonsView.isShown()) {
            // An open flash list collapses to the flash button only.
            captureViewManager.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }

        boolean changeName = false;

        // ORIGINAL leaves the label empty and hidden; any other filter sets the label if it
        // differs and shows it.
        if (captureThemeManager.getCurrentFilter().name.equals("ORIGINAL")) {
            captureViewManager.getFilterNameLabelView().setText("");

        } else {
            // The compare ignores case because the label shows the name in upper case.
            if (!captureViewManager.getFilterNameLabelView().getLabelText().equalsIgnoreCase(captureThemeManager.getCurrentFilterName())) {
                captureViewManager.getFilterNameLabelView().setText(captureThemeManager.getCurrentFilterName().toUpperCase());
            }
            changeName = true;
        }

        captureViewManager.showHideFilterNameLabelButtonViewWithShow(changeName, true);

        // Copied to finals for the completion runnable.
        final boolean finalReduceFilter = reduceFilter;
        final GLIOCaptureThemeLayout themeLayout = layout;

        captureViewManager.hideThemeViewWithAnimated(true, new Runnable() {

            @Override
            public void run() {

                // After a rollback, the sliders are sized and filled from the restored process
                // group.
                if (finalReduceFilter) {
                    themeLayout.seekBarLayout.setSeekBarCount(captureThemeManager.getCurrentFilter().getProcesses().size());

                    // 복원된 필터의 프로세스 값으로 seekBar 재설정.
                    for (int index = 0; index < themeLayout.seekBarLayout.seekBarCount; index++) {

                        GLIOProcess processedProcess = ((GLIOProcessGroup) captureThemeManager.getCurrentGLProcess()).getProcess(index);
                        themeLayout.seekBarLayout.setSeekBarValue(processedProcess.getOpacity(), index);
                        themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(processedProcess.name, index);
                    }

                    // A restored filter with no processes clears the cached seek bar shown flag.
                    if (themeLayout.seekBarLayout.seekBarCount == 0) {
                        themeLayout.seekBarLayout.cacheShown = false;
                    }
                }

                // show layoutTap here
                GLIOCaptureTapHereService.getService().showLayoutTapHere();
            }
        });

        // 타이머 설정되어 있으면 타이머 뷰 표시.
        if (captureViewManager.getTimerView().waitingTime != 0) {
            // The timer view comes back if a delay is set.
            captureViewManager.showTimerViewAnimated(true);
        }

        // The favourite tutorial is destroyed when the theme view closes.
        GLIOCaptureViewManager.getManager().destroyFavoriteTutorial();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCaptureWhiteBalanceLayout.OnWhiteBalanceClickListener
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * User 에 의해 화이트밸런스 뷰 화이트밸런스 버튼 클릭됨.
     *
     * @param clickedButton
     * @param type
     */
    @Override
    public void onWhiteBalanceClick(View clickedButton, GLIOCameraApiFeature.WhiteBalanceMode type) {

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // Tapping the mode already in use does nothing.
        if (type != captureViewManager.getWbLayout().currentType) {
            // Button image, camera mode, log, notice, panel type and stored mode are updated in
            // that order.
            captureViewManager.getOptionLayout().setWhiteBalanceButtonImageWithType(type);

            setCameraWhiteBalanceGainsWithType(type);

            if (type == GLIOCameraApiFeature.WhiteBalanceMode.AUTO) {
                GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("WB", "Auto"));

            } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
                GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("WB", "Daylight"));

            } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
                GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("WB", "Cloudy"));

            } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
                // INCANDESCENT is logged as "Tungsten".
                GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("WB", "Tungsten"));

            } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
                GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParams("WB", "Fluorescent"));
            }
            // The notice text is the resource string looked up by the mode's asString key.
            captureViewManager.showNoticeWithString(GlobalResource.getString(type.asString()), GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED, null);

            // The panel type is set before caching, because the cache reads it back from the
            // panel.
            captureViewManager.getWbLayout().currentType = type;
            cachingCurrentWhiteBalanceData();
        }
    }

    /**
     * @param type
     */
    public void setCameraWhiteBalanceGainsWithType(GLIOCameraApiFeature.WhiteBalanceMode type) {

        // Maps each of the five modes onto the camera; any other value changes nothing.
        if (type == GLIOCameraApiFeature.WhiteBalanceMode.AUTO) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.AUTO);
        } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);
        } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);
        } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.FLUORESCENT);
        } else if (type == GLIOCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            GLIOCamera.getCamera().setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode.INCANDESCENT);
        }
    }

    public void cachingCurrentWhiteBalanceData() {

        // Reads the panel's mode, persists it, and makes it the default white balance mode.
        GLIOCameraApiFeature.WhiteBalanceMode type = GLIOCaptureViewManager.getManager().getWbLayout().getCurrentType();

        GLIOCaptureStoreManager.getManager().setWhiteBalanceMode(type);

        GLIOCameraApiFeature.setDefaultWhiteBalanceMode(type);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // White balance view
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /** White balance layout closed. */
    public void whiteBalanceViewClosed(View rootView) {

        // Closes the white balance panel through the shared helper.
        showHideViewsWithWhiteBalanceViewShow(false);
    }

    /** Show hide views with white balance view show. */
    public void showHideViewsWithWhiteBalanceViewShow(boolean show) {

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        // Opening hides zoom, the timer view, the flash list and smoothing; closing brings back
        // zoom and the timer view.
        if (show) {

            captureViewManager.showWhiteBalanceViewWithAnimated(true, null);

            // Zoom is hidden while the panel is open and comes back on close.
            captureViewManager.showHideZoomView(false, true);

            // 타이머 열려 있다면 닫음.
            if (captureViewManager.getTimerView().waitingTime != 0) {
                // Only the timer view is hidden; the chosen delay stays.
                captureViewManager.hideTimerViewAnimated(true);
            }

            // 플래시 뷰 열려 있다면 닫음.
            if (captureViewManager.getFlashView().buttonsView.isShown()) {
                captureViewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
            }

            // 스무딩 뷰가 표시되어 있으면 숨김.
            if (GLIOCamera.getCamera().isSmoothing()) {
                if (captureViewManager.getSmoothingLayout().isShown()) {
                    captureViewManager.hideSmoothingViewWithAnimated(true, null);
                }
            }

        } else {

            captureViewManager.hideWhiteBalanceViewWithAnimated(true, null);

            captureViewManager.showHideZoomView(true, true);

            // 타이머 설정되어 있다면 타이머 뷰 표시.
            if (captureViewManager.getTimerView().waitingTime != 0) {
                // On close the timer view returns when a delay is set.
                captureViewManager.showTimerViewAnimated(true);
            }
        }
    }

    /**
     * 레이아웃 컬렉션이 1개일 경우, 현재 선택된 레이아웃이 아닌 다른 레이아웃으로 변경.
     */
    public void toggleLayoutForSingleLayoutCollection() {

        // Picks the last layout, over every collection, whose name differs from the selected one.
        Layout nextLayout = null;

        // The loop body runs once: it either finds a layout or returns, so it never repeats.
        while (nextLayout == null) {

            for (LayoutCollection collection : GLIOCaptureLayoutManager.getManager().getLayoutCollections()) {

                for (Layout layout : collection.getLayouts()) {

                    if (!layout.name.equals(GLIOCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                        nextLayout = layout;
                    }
                }
            }

            // If every layout has the selected name, nothing changes.
            if (nextLayout == null) {
                return;
            }
        }

        // Applies the layout and stores its name as the default layout.
        onLayoutChanged(nextLayout);

        GLIOCaptureStoreManager.getManager().setString(nextLayout.name, GLIOCaptureStoreManager.Key.LAYOUT_DEFAULT);
    }

    /**
     * 레이아웃 뷰가 표시된 상태에서 이름으로 레이아웃 선택.
     */
    public void selectLayoutWithLayoutName(String layoutName) {

        // Only acts while the collage view is open.
        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

        if (captureViewManager.getCollageLayout().shown) {

            GLIOCaptureLayoutManager layoutManager = GLIOCaptureLayoutManager.getManager();
            Layout layout = LayoutManager.getManager().getLayout(layoutName);

            // The layout in use is cached as the fallback before the new one is selected.
            layoutManager.setCachingLayout(layoutManager.getCapturingLayout());
            layoutManager.setSelectedLayout(layout);

            // Collection and layout buttons are redrawn for the new selection.
            captureViewManager.getCollageLayout().refreshSelectedCollectionButton();
            captureViewManager.getCollageLayout().refreshSelectedLayoutButton();

            // After a 100 ms delay the open routine runs again and then selects the layout by
            // name.
            captureViewManager.getCollageLayout().postDelayed(new Runnable() {

                @Override
                public void run() {

                    captureOptionViewLayoutButtonClickedWithCompletion(new Runnable() {

                        @Override
                        public void run() {
                            // Goes through the normal layout-choice path, so banners, persisting
                            // and the magazine preview all apply.
                            onLayoutView(captureViewManager.getCollageLayout(), layout);
                        }
                    });
                }
            }, 100L);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - GLIOCaptureTimerView.TimerCallback
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /** Timer view shuttered. */
    @Override
    public void timerViewShuttered(GLIOCaptureTimerView timerView) {

        // A finished countdown sends CAPTURE if a listener is set.
        if (controlListener != null) {
            controlListener.onControlEvent(EventType.CAPTURE, null);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Interface - SeekBar.OnEventListener
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onProgressChanged(SeekBar seekBar, float progress, int intValue, boolean done) {

        // The seek bar's tag is the process index inside the current process group.
        int tag = (Integer) seekBar.getTag();

        GLIOProcessGroup processGroup = (GLIOProcessGroup) GLIOCaptureThemeManager.getManager().getCurrentGLProcess();
        // The new value is applied straight to the live GL process.
        processGroup.getProcess(tag).setOpacity(progress);

        // When done is false, a notice such as "Contrast 42" is built from the process name and the
        // integer progress. The seek bar tag is the process index.
        if (!done) {
            String noticeText = String.format("%1$s %2$d", processGroup.getProcess(tag).name, intValue);
            // The notice stays shown while dragging; onStopTrackingTouch hides it.
            GLIOCaptureViewManager.getManager().showNoticeWithString(noticeText, GLIOCaptureNotice.FILTER_PROCESS_SHOW, null);
        }
    }

    @Override
    public void onProgressChanged(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar, float progress, int intValue, boolean done) {

        // Applies the smoothing strength and shows its localized label with the integer value.
        GLIOCamera.getCamera().setSmoothingStrength(progress);

        String noticeText = String.format("%1$s %2$d", GLIOCameraDefaults.getString("valueNoticeString-SMOOTHING"), intValue);

        // Below 0.01 the smoothing button shows as off; any other value shows it as on.
        if (GLIOCamera.getCamera().getSmoothingStrength() < 0.01) {
            GLIOCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(false);
        } else {
            GLIOCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);
        }

        GLIOCaptureViewManager.getManager().showNoticeWithString(noticeText, GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW, null);
    }

    /**
     * No action is needed when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        // Ending a filter drag hides the notice and persists the filter if owned.
        GLIOCaptureViewManager.getManager().hideNotice();
        cachingCurrentFilterData();
    }

    @Override
    public void onStopTrackingTouch(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar, boolean singleEnded) {

        // The strength is read back from the seek bar, persisted under SMOOTH_STRENGTH, and the
        // button state updated.
        GLIOCamera.getCamera().setSmoothingStrength(seekBar.getValue());
        GLIOCaptureStoreManager.getManager().setFloat(GLIOCamera.getCamera().getSmoothingStrength(), GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH);

        // The same 0.01 threshold as during the drag.
        if (GLIOCamera.getCamera().getSmoothingStrength() < 0.01) {
            GLIOCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(false);
        } else {
            GLIOCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);
        }

        GLIOCaptureViewManager.getManager().hideNotice();
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        // Resets one slider to the filter's opacity for that process index.
        int tag = (Integer) seekBar.getTag();

        // reset values
        GLIOCaptureProcess process = GLIOCaptureThemeManager.getManager().getCurrentFilter().getProcessAtIndex(tag);
        GLIOProcessGroup processGroup = (GLIOProcessGroup) GLIOCaptureThemeManager.getManager().getCurrentGLProcess();
        // The live process and the seek bar are both set to that opacity.
        processGroup.getProcess(tag).setOpacity(process.getOpacity());
        seekBar.setValue(process.getOpacity());
        // Passing done = true skips the value notice, so the reset notice below is the one shown.
        onProgressChanged(seekBar, process.getOpacity(), (int) process.getOpacity(), true);

        String noticeText = GlobalResource.getString("reset").toUpperCase();
        GLIOCaptureViewManager.getManager().showNoticeWithString(noticeText, GLIOCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED, null);
        // Persists the reset value if the filter is owned.
        cachingCurrentFilterData();
    }

    @Override
    public void onSeekBarReset(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar) {

        // The smoothing reset uses the fixed value 0.55, persists it, and marks the button as on.
        seekBar.setValue(0.55f);
        GLIOCamera.getCamera().setSmoothingStrength(seekBar.getValue());
        GLIOCaptureStoreManager.getManager().setFloat(GLIOCamera.getCamera().getSmoothingStrength(), GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH);
        GLIOCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);

        // Shows the upper-case localized "reset" notice with the smoothing animation style.
        String noticeText = GlobalResource.getString("reset").toUpperCase();
        GLIOCaptureViewManager.getManager().showNoticeWithString(noticeText, GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED, null);
    }
}
