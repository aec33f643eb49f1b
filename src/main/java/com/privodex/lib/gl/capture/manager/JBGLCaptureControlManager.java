/*
 * Routes the capture screen's user input and camera callbacks to the camera, the theme, layout,
 * store and log services, and the view manager. The constructor registers this object for blur,
 * focus and face callbacks on the camera singleton and attaches click, touch and zoom listeners to
 * views taken from JBGLCaptureViewManager, so that manager must exist before newManager runs. One
 * shared instance is created by newManager, returned by getManager and dropped by releaseManager.
 * This class keeps only the long-press lock flag and the touch-state fields; filter, layout and
 * white balance state lives in the managers it reads and writes. Capture, cancel, settings, shop
 * and free-filter requests leave through OnControlListener as an EventType.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.pelratec.glio.capture.model.GLIOCaptureNotice;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureFocusExposureView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureInterfaceControl;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureZoomView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutView;
import com.privodex.lib.gl.capture.ui.smoothing.JBGLCaptureSmoothingView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureFilterButton;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeListLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeListScrollView;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBTapHereView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the implemented interfaces, the constructor registers this object for the camera, interface
 * control, flash, white balance and timer callbacks, and for smoothing only in DEFAULT smoothing
 * mode. It does not itself register for the theme list, seek bar or layout view callbacks.
 */
public class JBGLCaptureControlManager
        implements
        JBGLCamera.BlurAreaChangeCallback,
        JBGLCamera.AdjustingFocusCallback,
        JBGLCamera.FaceDetectCallback,
        JBGLCaptureThemeListLayout.ThemeListLayoutCallback,
        JBGLCaptureTimerView.TimerCallback,
        JBGLCaptureFlashView.OnFlashViewListener,
        JBGLCaptureWhiteBalanceLayout.OnWhiteBalanceClickListener,
        JBSeekBar.OnEventListener,
        JBGLCaptureLayoutView.OnLayoutViewListener,
        JBGLCaptureInterfaceControl.OnInterfaceControlListener,
        JBGLCaptureSmoothingView.OnSmoothingViewListener
{
    /**
     * Log tag for the Log.i and Log.e calls in the theme and layout paths.
     */
    private final static String TAG = "ControlManager";

    /**
     * Set by newManager and cleared by releaseManager, so getManager returns null before the first
     * newManager call and after a release.
     */
    private static JBGLCaptureControlManager sharedInstance;

    /**
     * Receives the outward EventType events and is set through setOnControlListener. The timer,
     * settings and shutter paths check it for null, but onCancelClick, the banner clicks and the
     * free-filter branch of themeFiltered call it directly, so it must be set before those can
     * run.
     */
    private OnControlListener controlListener;

    // Focus touch state
    private FocusTouchState singleTouchState;
    /**
     * Two slots for the two pointers of a double gesture. Together with singleTouchState they are
     * reset to None when a double tap ends.
     */
    private FocusTouchState[] doubleTouchState = new FocusTouchState[2];
    /**
     * Set to true by a long press that meters with LOCK and back to false by a single tap.
     * adjustingFocus and onInterfaceTouchUp branch on it to keep the locked indicator rather than
     * fading the blur circle.
     */
    private boolean holdFocusAndExposure = false;


    /**
     * **************************************************************************************
     *
     * Init
     *
     * **************************************************************************************
     */

    public JBGLCaptureControlManager(Context context) {

        // Set callbacks
        JBGLCamera.getCamera().setBlurAreaChangeCallback(this);
        JBGLCamera.getCamera().setAdjustingFocusCallback(this);
        JBGLCamera.getCamera().setFaceDetectingCallback(this);

        // Every view wired below comes from this singleton, so it must already hold its views when
        // this constructor runs.
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Interface control
        viewManager.getCameraInterfaceControl().setOnInterfaceTouchListener(this);

        // Flash
        viewManager.getFlashView().setOnFlashListClickListener(this);

        // White balance
        viewManager.getWbLayout().setOnWhiteBalanceClickListener(this);

        // Timer
        viewManager.getTimerView().setTimerCallback(this);

        // 버튼
        viewManager.getCameraInterfaceControl().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every raw touch on the camera surface goes through onCameraInterfaceTouch first.
                // That method either closes an open panel or forwards the event to the control's
                // own gesture handling, which then calls back into the onInterface methods below.
                return onCameraInterfaceTouch(view, motionEvent);
            }
        });

        // The option buttons each delegate to a private handler further down. The anonymous
        // classes only adapt View.OnClickListener to those methods.
        viewManager.getSwitchView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraSwitchClick(v);
            }
        });

        viewManager.getOptionLayout().getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick(v);
            }
        });

        viewManager.getOptionLayout().getLayoutView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLayoutClick(view);
            }
        });

        viewManager.getOptionLayout().getShutterView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShutterClick(v);
            }
        });

        viewManager.getOptionLayout().getSettingView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(v);
            }
        });

        viewManager.getOptionLayout().getThemeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onThemeClick(view);
            }
        });

        viewManager.getOptionLayout().getBlurView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBlurClick(view);
            }
        });

        // The smoothing button and the smoothing panel listener are wired only when the camera's
        // smoothing mode is DEFAULT. In any other mode the button gets no click handler here, and
        // smoothing panel callbacks do not reach this object through this constructor.
        if (JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT))
        {
            viewManager.getOptionLayout().getSmoothingView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSmoothingClick(view);
                }
            });

            viewManager.getSmoothingLayout().setOnSmoothingViewListener(this);
        }

        viewManager.getOptionLayout().getTimerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerClick(v);
            }
        });

        viewManager.getOptionLayout().getWbView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWhiteBalanceClick(v);
            }
        });

        viewManager.getFilterNameLabelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterNameLabelClick(v);
            }
        });

        // onZoom runs for each scale change and applies it through onZoomViewScale. The two log
        // events are sent from onZoomUp instead, so they are not repeated for every scale step.
        viewManager.getZoomView().setOnZoomListener(new JBGLCaptureZoomView.OnZoomListener() {
            @Override
            public void onZoom(float scale) {
                onZoomViewScale(scale);
            }

            @Override
            public void onZoomUp() {
                JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Zoom"));
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Zoom"));
            }
        });

    }

    /**
     * Returns null until newManager has run and after releaseManager.
     */
    public static JBGLCaptureControlManager getManager() {
        return sharedInstance;
    }

    /**
     * Builds a fresh instance and makes it the shared one. Any previous instance is replaced
     * without its release method being called.
     */
    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureControlManager(context);
    }

    /**
     * release is called on the current instance before the reference is cleared, so newManager
     * must have run first.
     */
    public static void releaseManager()
    {
        sharedInstance.release();
        sharedInstance = null;
    }

    /**
     * Has an empty body, so a release only drops the static reference held in sharedInstance.
     */
    public void release()
    {

    }


    /**
     * **************************************************************************************
     *
     * Listener
     *
     * **************************************************************************************
     */


    /**
     * ~@~@ JBGLCamera.BlurAreaChangeCallback callback ~@~@
     */
    @Override
    public void cameraBlurAreaChanged(JBGLCamera camera) {
        // The redraw is posted to the MAIN thread type through JBThread.runAsync. The camera can
        // therefore report a blur-area change from any thread without touching views off the main
        // thread.
        JBThread.runAsync(new Runnable() {

            @Override
            public void run() {
                JBGLCaptureViewManager.getManager().refreshBlurCircleView();
            }

        }, JBThread.Type.MAIN);
    }

    @Override
    public void adjustingFocusPrepared(JBGLCamera camera, boolean adjustingFocus, boolean forcePrepare) {
        // Stops both focus indicators when the camera is about to adjust focus. Neither flag
        // argument is read here. Both views are null-checked because the interface control may not
        // have created them.
        final JBGLCaptureInterfaceControl controlView = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();

        if (controlView.focusExposureView != null) {
            controlView.focusExposureView.focusView.stopAnimating();
        }

        if (controlView.autoFocusView != null) {
            controlView.autoFocusView.stopAnimating();
        }
    }

    @Override
    public void adjustingFocus(JBGLCamera camera, boolean adjustingFocus, boolean forceComplete) {
        // Has three outcomes. A forced completion in continuous-picture focus mode restarts the
        // auto-focus indicator. A held long-press lock keeps the manual indicator locked. Any
        // other report re-applies the blur center and schedules the circle's fade.
        final JBGLCaptureInterfaceControl controlView = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();

        // 연속 조정
        if (forceComplete
                && JBGLCamera.getCamera().getCameraFeature().focusMode == JBGLCameraApiFeature.FocusMode.CONTINUOUS_PICTURE) {
            // 수동 포커스 호출
            if (controlView.focusExposureView != null
                    && controlView.focusExposureView.shown) {
                // In continuous mode a forced completion ends the manual focus animation, but only
                // if the focus/exposure view is on screen.
                controlView.focusExposureView.focusView.stopAnimating();
            }

            // 자동 포커스 처리
            if (controlView.autoFocusView.isAnimating && adjustingFocus ||
                    !controlView.autoFocusView.isAnimating) {

                // The condition above reduces to "not animating, or adjustingFocus is true". An
                // indicator that is already animating is left running only when this report has
                // adjustingFocus false. Otherwise it is stopped and restarted.
                controlView.autoFocusView.stopAnimating();

                // 후면 카메라
                if (!JBGLCamera.getCamera().isFrontFacing()) {
                    // Only the back camera gets the auto-focus animation back; on the front camera
                    // it stays stopped after the line above.
                    controlView.autoFocusView.startAnimating();
                }

                // After a forced completion the blur circle hide is scheduled with a delay of 900.
                // The non-locked branch below uses 1000 or 500 instead.
                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(900.0f);
            }

            // Returning here keeps a forced completion from also running the lock and fade
            // branches below.
            return;
        }

        // Long press lock
        if (holdFocusAndExposure) {
            // While the lock is held, only reports with adjustingFocus true touch the indicator.
            // False reports leave the locked view exactly as it is, and the blur circle gets no
            // fade.
            if (adjustingFocus) {
                if (controlView.focusExposureView != null
                        && controlView.focusExposureView.shown) {
                    // The indicator is switched to its locked look and its animation is restarted.
                    controlView.focusExposureView.setFocusExposureViewLock(true);
                    controlView.focusExposureView.focusView.stopAnimating();

                    // The restart happens only while the finger is still down. Once the control's
                    // touch state is ENDED the indicator stays still.
                    if (controlView.getTouchState() != JBGLCaptureInterfaceControl.TouchState.ENDED) {
                        controlView.focusExposureView.focusView.startAnimating();
                    }
                }
            }
        } else {
            // Sets the blur circle center to its own current value before the fade is scheduled.
            JBGLCamera.getCamera().setBlurCircleCenter(JBGLCamera.getCamera().getBlurCircleCenter());

            // 얼굴 사용하는 중일 경우 얼굴 표시
            if (JBGLCamera.getCamera().selectedFace != null
                    && JBGLCamera.getCamera().getCameraMode() != JBGLCamera.JBGLCameraMode.JBGLCameraModeControl) {
                // A selected face outside the manual Control mode keeps the circle visible longer:
                // 1000 instead of 500.
                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000.0f);
            } else {
                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(500.0f);
            }
        }
    }

    /**
     * ~@~@ JBGLCamera.FaceDetectCallback callback ~@~@
     */
    @Override
    public void faceDetected(List<JBFaceInfo> faces, boolean forceRedraw) {
        // Any Exception thrown while handling faces is printed and swallowed, so the camera's face
        // report does not fail because of it.
        try {
            if (JBGLCamera.getCamera() != null) {

                // 수동이 아닐 경우
                if ((JBGLCamera.getCamera().getCameraMode() != JBGLCamera.JBGLCameraMode.JBGLCameraModeControl)
                        && JBGLCamera.getCamera().selectedFace != null) {
                    // faceChanged is true for any mode other than Face; the enclosing check has
                    // already ruled out Control. So a face report arriving while the camera is,
                    // for example, still in Auto mode forces a redraw, and forceRedraw from the
                    // camera can force one too.
                    boolean faceChanged = !(JBGLCamera.getCamera().getCameraMode() == JBGLCamera.JBGLCameraMode.JBGLCameraModeFace);
                    boolean forceChanged = faceChanged | forceRedraw;

                    final JBGLCaptureInterfaceControl controlView = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();

                    JBFaceInfo oldFace = JBGLCamera.getCamera().oldSelectedFace;
                    JBFaceInfo selectedFace = JBGLCamera.getCamera().selectedFace;

                    // Face bounds are multiplied by the control's width and height, so they are
                    // treated as fractions of the view. A center of 0.5, 0.25 on a 1080 by 1920
                    // control gives the point 540, 480.
                    JBPoint<Float> pointFloat = new JBPoint<Float>(selectedFace.bounds.centerX() * controlView.getWidth(),
                            selectedFace.bounds.centerY() * controlView.getHeight());

                    // Metering moves to the face only when the face has grown in both width and
                    // height and does not overlap the previous face at all. An old face at left
                    // 0.1, width 0.1 and a new face at left 0.5, width 0.2 qualifies. Any overlap,
                    // or a face that is not larger in both dimensions, does not.
                    boolean faceDifferenceIsBig = (oldFace.bounds.width() < selectedFace.bounds.width()) &&
                            (oldFace.bounds.height() < selectedFace.bounds.height()) &&
                            !oldFace.bounds.intersects(selectedFace.bounds.left, selectedFace.bounds.top,
                                    selectedFace.bounds.right, selectedFace.bounds.bottom);
                    if (faceDifferenceIsBig) {
                        // The pixel point is converted to view-normalized metering coordinates
                        // using the current zoom scale and a flag that is true for the back
                        // camera.
                        JBPoint<Float> viewNormPoint = JBGLAssist.getViewNormalizedPointWithPoint(pointFloat, controlView,
                                JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());
                        // Face metering uses CONTINUOUS, whereas a single tap meters with AUTO and
                        // a long press with LOCK.
                        JBGLCamera.getCamera().executeMeteringPoint(viewNormPoint,
                                JBGLCameraApiFeature.MeteringMode.CONTINUOUS);

                        // Schedules the blur circle's hide with a delay of 1000, the same delay
                        // adjustingFocus uses while a face is selected.
                        JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000.0f);
                    }

                    // The face marker and blur circle are refreshed on every report that reaches
                    // here, whether or not metering moved. forceChanged decides whether the
                    // refresh treats the selected face as changed.
                    JBGLCaptureViewManager.getManager().refreshFaceViewAndBlurCircleWithChangeSelectedFace(pointFloat, forceChanged);
                } else {
                    // With no selected face, or in manual Control mode, the face markers are
                    // hidden with animation. The view manager is null-checked because face reports
                    // can arrive while it does not exist.
                    if (JBGLCaptureViewManager.getManager() != null) {
                        JBGLCaptureViewManager.getManager().hideFacesWithAnimated(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ~@~@ JBGLCaptureThemeListLayout.ThemeListLayoutCallback callback ~@~@
     */
    @Override
    public void themeFiltered(JBGLCaptureFilter filter) {

        // Applies a picked filter to rendering: it becomes current, its GL process is handed to
        // the camera, and slider values carry over when the new filter is compatible. Picking the
        // filter that is already current, matched by name, skips all of that but still runs the
        // free-filter check at the end.
        JBGLCaptureThemeManager manager = JBGLCaptureThemeManager.getManager();
        JBGLCaptureFilter currentFilter = manager.getCurrentFilter();
        if (!currentFilter.name.equals(filter.name)) {

            // 세팅
            manager.setCurrentFilter(filter);
            // After this assignment the camera and the theme manager point at the same process
            // group. onProgressChanged writes opacity through getCurrentGLProcess, so slider moves
            // reach the group the camera holds.
            JBGLCamera.getCamera().currentProcess = manager.getCurrentGLProcess();

            JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            // Same theme and process count: keep the seek bar values
            if (filter.theme == currentFilter.theme &&
                    filter.defaultOpacity == currentFilter.defaultOpacity &&
                    !filter.resetOpacity &&
                    filter.getProcesses().size() == currentFilter.getProcesses().size()) {

                // This branch needs the same theme instance (compared by reference), the same
                // default opacity, no resetOpacity flag and an equal process count. Each slider's
                // value is copied into the new group by index, so a user's adjustment survives a
                // switch between sibling filters.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {

                    float value = viewManager.getThemeLayout().seekBarLayout.getSeekBarValueAtIndex(i);

                    // 값을 적용하기 위한 설정
                    ((JBGLProcessGroup) manager.getCurrentGLProcess()).getProcess(i).setOpacity(value);
                }
            } else if (filter.theme == currentFilter.theme
                    && filter.defaultOpacity == currentFilter.defaultOpacity
                    && !filter.resetOpacity) {

                // Same theme and settings but a different process count: only indices below the
                // old filter's process count take the slider value. With 3 old and 5 new
                // processes, indices 0 to 2 copy the sliders and 3 and 4 keep the new group's own
                // opacity. Filters from another theme keep all of their defaults.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLProcessGroup processGroup = ((JBGLProcessGroup) manager.getCurrentGLProcess());

                    if (i < currentFilter.getProcesses().size()) {
                        float value = viewManager.getThemeLayout().seekBarLayout.getSeekBarValueAtIndex(i);
                        processGroup.getProcess(i).setOpacity(value);
                    }
                }

            }

            // Persists the new filter and its opacities, but only if the filter is owned; see
            // cachingCurrentFilterData.
            cachingCurrentFilterData();

        }

        // 프리 필터인 경우
        if (filter.freeWithReview &&
                !JBGLCapturePremiumService.getService().getOwnedFilter(filter)) {
            // An unowned freeWithReview filter sends FREE with its name to the listener. This runs
            // on every pick, including a repeat pick of the current filter.
            controlListener.onControlEvent(EventType.FREE, filter.name);
        }

    }

    @Override
    public void themeFiltered(JBGLCaptureFilter filter, boolean theEnd) {

        // Both themeFiltered overloads compare against the theme manager's current filter, and
        // only the one-argument overload replaces it. If that one ran first, this method would see
        // an equal name and take the seek bar toggle branch instead of updating the sliders.
        if (!JBGLCaptureThemeManager.getManager().getCurrentFilter().name.equals(filter.name)) {

            final JBGLCaptureFilter currentFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();

            final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
            // The slider count is set to the new filter's process count first. Every loop below
            // reads seekBarCount after this call, so they walk the new filter's processes.
            viewManager.getThemeLayout().seekBarLayout.setSeekBarCount(filter.getProcesses().size());

            // Same theme and process count: only the slider names change
            if (filter.theme == currentFilter.theme &&
                    filter.defaultOpacity == currentFilter.defaultOpacity &&
                    !filter.resetOpacity &&
                    filter.getProcesses().size() == currentFilter.getProcesses().size()) {

                // Compatible filter: the slider values stay as they are, and only each slider's
                // type and name follow the new process at the same index.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLCaptureProcess process = filter.getProcessAtIndex(i);

                    viewManager.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(process.getName(), i);
                }
            } else if (filter.theme == currentFilter.theme
                    && filter.defaultOpacity == currentFilter.defaultOpacity
                    && !filter.resetOpacity) {

                // Same theme, different count: sliders below the old count keep their value, and
                // higher sliders get the new process's default opacity. Every slider gets the new
                // name.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLCaptureProcess process = filter.getProcessAtIndex(i);

                    if (i < currentFilter.getProcesses().size()) {

                    } else {
                        // Only sliders that did not exist for the old filter are given a starting
                        // value.
                        viewManager.getThemeLayout().seekBarLayout.setSeekBarValue(process.getOpacity(), i);
                    }

                    viewManager.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(process.getName(), i);
                }

            } else {
                // Unrelated filter: every slider is reset to the new process's default opacity and
                // renamed.
                for (int i = 0; i < viewManager.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLCaptureProcess process = filter.getProcessAtIndex(i);
                    viewManager.getThemeLayout().seekBarLayout.setSeekBarValue(process.getOpacity(), i);

                    viewManager.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(process.getName(), i);
                }
            }

            // NORMAL 필터
            if (filter.name.equals("NORMAL")) {
                // NORMAL shows its name only in the notice and clears the label. It also hides
                // both the seek bar and the in-app banner.
                JBGLCaptureViewManager.getManager().showNoticeWithString(filter.name.toUpperCase(),
                        GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);
                JBGLCaptureViewManager.getManager().getFilterNameLabelView().setText("");

                // 정상화 이펙트일 때 시크바 내려감
                boolean same = !(viewManager.getThemeLayout().seekBarLayout.shown == false &&
                        viewManager.getThemeLayout().filterInAppBannerShown == false);

                // same is true when the seek bar or the banner, or both, was visible. Both flags
                // are cleared, and the combined show/hide animation runs only if at least one of
                // them was showing, so an already hidden pair is not animated again.
                if (viewManager.getThemeLayout().seekBarLayout.shown) {
                    viewManager.getThemeLayout().seekBarLayout.shown = false;
                }

                if (viewManager.getThemeLayout().filterInAppBannerShown) {
                    viewManager.getThemeLayout().filterInAppBannerShown = false;
                }

                if (same) {
                    viewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
                }

            }

            // 다른 효과로 넘어갈 때
            else {

                // The label is emptied, hidden and given the new upper-case name while invisible.
                // It only reappears through the fade below, so the old name never shows alongside
                // the new notice.
                Log.i(TAG, "captureViewManager.getFilterNameLabelView().setVisibility(View.INVISIBLE)");
                viewManager.getFilterNameLabelView().setText("");
                viewManager.getFilterNameLabelView().setVisibility(View.INVISIBLE);
                viewManager.getFilterNameLabelView().setText(filter.name.toUpperCase());

                // The fade runs from alpha 0 to 1 over 300 ms. It is started by the notice
                // completion runnables below, not here.
                final Animator fadeInAnimation = JBAnimator.getObjectAnimator(viewManager.getFilterNameLabelView(),
                        JBAnimator.Property.ALPHA, 0.0f, 1.0f);

                fadeInAnimation.setDuration(300);


                fadeInAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        // The label is made visible when the fade starts, so it begins at alpha 0
                        // rather than popping in at full opacity.
                        viewManager.getFilterNameLabelView().setVisibility(View.VISIBLE);
                    }
                });


                // theEnd selects the notice variant that also shows the theme name under the
                // filter name.
                if (theEnd) {
                    viewManager.showNoticeWithString(filter.name.toUpperCase(),
                            filter.theme.name.toUpperCase(),
                            GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, new Runnable() {
                                @Override
                                public void run() {
                                    // The fade runs only if this filter is still current when its
                                    // notice finishes. If the user picked another filter
                                    // meanwhile, the stale label stays hidden and the newer pick's
                                    // own notice drives the label.
                                    if (filter.name.equals(JBGLCaptureThemeManager.getManager().getCurrentFilterName())) {
                                        fadeInAnimation.start();
                                        Log.e(TAG, "셔플 노티 블락");

                                    }
                                }
                            });

                } else {
                    viewManager.showNoticeWithString(filter.name.toUpperCase(),
                            GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, new Runnable() {
                                @Override
                                public void run() {
                                    if (filter.name.equals(JBGLCaptureThemeManager.getManager().getCurrentFilterName())) {
                                        fadeInAnimation.start();
                                        Log.e(TAG, "일반 노티 블락");
                                    }
                                }
                            });
                }

                // 인앱 여부 체크
                boolean isInAppBanner =
                        viewManager.getThemeLayout().nowFilterInAppBannerShownWithFilter(filter);

                // 정상화 효과에서 넘어 올 때 시크바 뷰 보여줌
                boolean filterNeedCloneViews = false;

                // Coming from NORMAL, whose branch cleared shown, the seek bar is restored when
                // filterShown is set, and the combined animation is requested.
                if (currentFilter.name.equals("NORMAL")) {
                    if (viewManager.getThemeLayout().seekBarLayout.filterShown) {
                        viewManager.getThemeLayout().seekBarLayout.shown = true;
                        filterNeedCloneViews = true;
                    }
                }

                // Banner visibility follows nowFilterInAppBannerShownWithFilter. A change stores
                // the new flag and triggers the combined animation. An unchanged but visible
                // banner only gets the premium service's banner animation.
                if (viewManager.getThemeLayout().filterInAppBannerShown != isInAppBanner) {
                    viewManager.getThemeLayout().filterInAppBannerShown = isInAppBanner;
                    filterNeedCloneViews = true;

                    // 다른 상태가 같은 경우
                } else {
                    // 애니메이션 처리
                    if (isInAppBanner) {
                        JBGLCapturePremiumService.getService().animateInAppBanner(viewManager.getThemeLayout().filterInAppBanner);
                    }
                }

                // One combined animation covers both the seek bar restore and the banner change,
                // so it runs at most once per pick.
                if (filterNeedCloneViews) {
                    viewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
                }

            }

        } else {

            // Same filter selected again: toggle the seek bar
            if (!filter.name.equals("NORMAL")) {
                // Picking the current filter again toggles its seek bar. Picking NORMAL again does
                // nothing, since NORMAL has no sliders.
                JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

                if (viewManager.getThemeLayout().seekBarLayout.shown) {
                    viewManager.getThemeLayout().hideSeekBarViewWithAnimated(true, null);
                } else {
                    viewManager.getThemeLayout().showSeekBarViewWithAnimated(true, null);
                }
            }

        }
    }

    @Override
    public void themeLayoutClosed(final JBGLCaptureThemeLayout themeLayout) {
        // Closes the filter panel. If the current filter is not owned, it first falls back to the
        // filter and opacities cached when the panel opened, so an unbought preview does not stay
        // applied.
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        viewManager.hideNotice();

        final JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();
        boolean shouldClosed = false;

        // Not owned: restore the cached filter
        JBGLCaptureFilter captureFilter = captureThemeManager.getCurrentFilter();
        // Ownership is checked on the current filter, which may be a preview picked inside the
        // panel.
        boolean ownedFilter = JBGLCapturePremiumService.getService().getOwnedFilter(captureFilter);
        if (!ownedFilter) {
            captureThemeManager.setCurrentFilter(captureThemeManager.getCachingFilter());

            // Opacities are copied index by index from the cached group onto the restored filter's
            // current group. The loop is bounded by the cached group's size, so the two groups
            // must line up by index.
            for (int i = 0; i < ((JBGLProcessGroup) captureThemeManager.getCachingGLProcess()).getProcesses()
                    .size(); i++) {
                JBGLProcess process = ((JBGLProcessGroup) captureThemeManager.getCachingGLProcess())
                        .getProcess(i);

                ((JBGLProcessGroup) captureThemeManager.getCurrentGLProcess()).getProcess(i).setOpacity(
                        process.getOpacity());
            }

            // The cache is cleared after the restore; onThemeClick, onFilterNameLabelClick and
            // cachingCurrentFilterData fill it again.
            captureThemeManager.setCachingFilter(null);

            // The camera is re-pointed at the restored filter's process group, as in
            // themeFiltered.
            JBGLCamera.getCamera().currentProcess = captureThemeManager.getCurrentGLProcess();
            // shouldClosed records that a restore happened. The slider rebuild for the restored
            // filter is deferred to the panel's hide completion below.
            shouldClosed = true;
        }

        // Close 작업
        if (viewManager.getFlashView().buttonsView.isShown()) {
            // An open flash list is folded back so the flash button shows again.
            viewManager.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }

        boolean shouldShowLabel;
        // NORMAL hides the filter name label. Any other filter keeps it, rewriting the text in
        // upper case only when it differs from the current name, compared ignoring case.
        if (captureThemeManager.getCurrentFilter().name.equals("NORMAL")) {
            JBGLCaptureViewManager.getManager().getFilterNameLabelView().setText("");
            shouldShowLabel = false;
        } else {
            if (!JBGLCaptureViewManager.getManager().getFilterNameLabelView().getLabelText()
                    .equalsIgnoreCase(captureThemeManager.getCurrentFilterName())) {
                JBGLCaptureViewManager.getManager().getFilterNameLabelView()
                        .setText(captureThemeManager.getCurrentFilterName().toUpperCase());
            }
            shouldShowLabel = true;

        }

        viewManager.showHideFilterNameLabelButtonViewWithShow(shouldShowLabel, true);


        // A final copy is made so the anonymous completion runnable can read the flag.
        final boolean shouldClosedFilter = shouldClosed;
        viewManager.hideThemeViewWithAnimated(true, new Runnable() {
            @Override
            public void run() {

                if (shouldClosedFilter) {
                    // After the panel hides, the sliders are rebuilt from the restored process
                    // group: count first, then value and name per index.
                    themeLayout.seekBarLayout.setSeekBarCount(captureThemeManager.getCurrentFilter().getProcesses()
                            .size());

                    for (int i = 0; i < themeLayout.seekBarLayout.seekBarCount; i++) {
                        JBGLProcess process = ((JBGLProcessGroup) captureThemeManager.getCurrentGLProcess())
                                .getProcess(i);

                        themeLayout.seekBarLayout.setSeekBarValue(process.getOpacity(), i);
                        themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(process.name, i);
                    }

                    // A filter with no processes clears the seek bar's cacheShown flag.
                    if (themeLayout.seekBarLayout.seekBarCount == 0) {
                        themeLayout.seekBarLayout.cacheShown = false;
                    }

                    if (shouldClosedFilter) {
                        JBGLCaptureThemeListScrollView scrollView =
                                JBGLCaptureViewManager.getManager().getThemeLayout().themeListLayout;

                        // Clears the selected group in the theme list and re-marks the current
                        // filter's button, so the panel shows the restored filter the next time it
                        // opens.
                        if (scrollView.listLayout.currentGroupView != null) {
                            scrollView.listLayout.currentGroupView.setSelected(false);
                        }

                        themeLayout.refreshThemeLayoutCurrentButton();
                    }

                }

                // 힌트 표시
                JBGLCaptureViewManager.getManager().showTapHere();
            }
        });


        // A set timer (waitingTime not 0) brings its view back, because opening the panel hid it.
        if (viewManager.getTimerView().waitingTime != 0) {
            viewManager.showTimerViewAnimated(true);
        }

    }

    @Override
    public void themeLayoutAppliedNormalFilter(JBGLCaptureFilterButton filterButton) {
        // Applies NORMAL directly from its button. It sets the filter and the camera process,
        // shows a notice with the filter and theme names, hides the seek bar and banner the same
        // way the NORMAL branch of themeFiltered does, and caches the filter if owned.
        JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        captureThemeManager.setCurrentFilter(filterButton.filter);
        JBGLCamera.getCamera().currentProcess = captureThemeManager.getCurrentGLProcess();

        // 노티
        viewManager.getFilterNameLabelView().setText("");

        viewManager.showNoticeWithString(captureThemeManager.getCurrentFilterName().toUpperCase(),
                captureThemeManager.getCurrentFilter().theme.name.toUpperCase(),
                GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);

        // same is true when the seek bar or banner was shown; the animation below only runs in
        // that case.
        boolean same = !(viewManager.getThemeLayout().seekBarLayout.shown == false &&
                viewManager.getThemeLayout().filterInAppBannerShown == false);

        if (viewManager.getThemeLayout().seekBarLayout.shown) {
            viewManager.getThemeLayout().seekBarLayout.shown = false;
        }

        if (viewManager.getThemeLayout().filterInAppBannerShown) {
            viewManager.getThemeLayout().filterInAppBannerShown = false;
        }

        if (same) {
            viewManager.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
        }

        cachingCurrentFilterData();

    }

    @Override
    public void smoothingViewClosed(JBGLCaptureSmoothingView smoothingView) {
        // Closing the smoothing panel from inside goes through the same path as the toolbar
        // toggle, which also restores the timer view.
        showHideViewsWithSmoothingViewShown(false);
    }

    @Override
    public void timerViewShuttered(JBGLCaptureTimerView timerView) {
        // The end of the timer countdown becomes a CAPTURE event. If no listener is set, nothing
        // is captured.
        if (controlListener != null) {
            controlListener.onControlEvent(EventType.CAPTURE, null);
        }
    }

    @Override
    public void onFlashButtonClick(View view) {
        // Opening the flash list logs twice, hides the filter name label, keeps the flash button
        // visible and animates the list in.
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Flash"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Flash"));

        JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(false, true);
        JBGLCaptureViewManager.getManager().showHideFlashButtonViewWithShow(true, true, 0);
        JBGLCaptureViewManager.getManager().showFlashButtonsViewWithAnimated(true, null);
    }

    @Override
    public void onFlashListItemClick(View view) {
        // The mode comes from the clicked item's tag, so every list item must carry a FlashMode
        // tag. A null tag matches none of the log branches but is still passed on.
        JBGLCameraApiFeature.FlashMode flashMode = (JBGLCameraApiFeature.FlashMode) view.getTag();

        if (flashMode == JBGLCameraApiFeature.FlashMode.AUTO) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "Auto"));
        } else if (flashMode == JBGLCameraApiFeature.FlashMode.ON) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "On"));
        } else if (flashMode == JBGLCameraApiFeature.FlashMode.OFF) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "Off"));
        } else if (flashMode == JBGLCameraApiFeature.FlashMode.TORCH) {
            // TORCH is logged under the name KeepOn.
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "KeepOn"));
        }

        // setCameraFlashMode applies the mode only if the camera supports it, but the list closes
        // either way.
        setCameraFlashMode(flashMode);
        JBGLCaptureViewManager.getManager().hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
    }

    @Override
    public void onWhiteBalanceClick(View view, JBGLCameraApiFeature.WhiteBalanceMode type) {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Picking the mode that is already current does nothing. Otherwise the button icon, camera
        // gains, log event, notice, layout type and stored default are all updated.
        if (type != viewManager.getWbLayout().currentType) {
            viewManager.getOptionLayout().setWhiteBalanceButtonImageWithType(type);
            setCameraWhiteBalanceGainsWithType(type);

            if (type == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Auto"));
            } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Daylight"));
            } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Cloudy"));
            } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Tungsten"));
            } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Fluorescent"));
            }

            // The mode's asString value is used as a resource key for the localized notice text.
            viewManager.showNoticeWithString(JBResource.getString(type.asString()),
                    GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED, null);

            // currentType is set before caching because cachingCurrentWhiteBalanceData reads the
            // type back from the layout through getCurrentType.
            viewManager.getWbLayout().currentType = type;

            cachingCurrentWhiteBalanceData();
        }
    }


    /**
     * ~@~@ JBSeekBar.OnEventListener callback ~@~@
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int index, boolean fromUser) {
        // The slider's tag holds its process index and must be an Integer; any other tag fails the
        // cast or the unboxing.
        int seekIndex = (Integer) seekBar.getTag();
        JBGLProcessGroup process = ((JBGLProcessGroup) JBGLCaptureThemeManager.getManager()
                .getCurrentGLProcess());

        // Every value change is written straight into the live process group without being cached.
        // Persistence waits for onStopTrackingTouch or onSeekBarReset.
        process.getProcess(seekIndex).setOpacity(value);

        // The name-and-number notice appears only for changes not made by the user. A process
        // named Tone with index 75 gives the title Tone 75.
        if (fromUser == false) {
            String title = String.format("%1$s %2$d",
                    process.getProcess(seekIndex).name,
                    index);

            JBGLCaptureViewManager.getManager().showNoticeWithString(title,
                    GLIOCaptureNotice.FILTER_PROCESS_SHOW, null);
        }
    }

    /**
     * ~@~@ JBGLCaptureSmoothingView.OnSmoothingViewListener callback ~@~@
     */
    @Override
    public void onProgressChanged(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar, float value, int index, boolean fromUser) {
        // The strength is applied on every move but not stored; onStopTrackingTouch stores it.
        JBGLCamera.getCamera().setSmoothingStrength(value);

        // The notice shows the SMOOTHING default string followed by the integer index, for example
        // the string then 40.
        String title = String.format("%1$s %2$d",
                JBGLCameraDefaults.getString("valueNoticeString-SMOOTHING"),
                (int) index
        );

        // Strength below 0.01 counts as off and deselects the smoothing button. 0.005 deselects
        // it, while 0.2 selects it.
        if (JBGLCamera.getCamera().getSmoothingStrength() < 0.01) {
            JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(false);
        } else {
            JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);
        }

        JBGLCaptureViewManager.getManager().showNoticeWithString(title,
                GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW, null);
    }

    /**
     * ~@~@ JBSeekBar.OnEventListener callback ~@~@
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        // Resets one slider to its filter's default opacity. The slider's Integer tag selects both
        // the filter's process and the live GL process at the same index.
        int index = (Integer) seekBar.getTag();

        final JBGLCaptureProcess currentProcess = JBGLCaptureThemeManager.getManager()
                .getCurrentFilter().getProcessAtIndex(index);
        JBGLProcess process = ((JBGLProcessGroup) JBGLCaptureThemeManager.getManager()
                .getCurrentGLProcess()).getProcess(index);

        process.setOpacity(currentProcess.getOpacity());

        ((JBSeekBar) seekBar).setValue(currentProcess.getOpacity());
        // onProgressChanged is re-run with fromUser true, so it writes opacity again without its
        // own value notice; the RESET notice below replaces it.
        onProgressChanged(seekBar, currentProcess.getOpacity(),
                (int) currentProcess.getOpacity(), true);

        String title = JBResource.getString("reset").toUpperCase();

        JBGLCaptureViewManager.getManager().showNoticeWithString(title,
                GLIOCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED, null);

        // Persists the reset values if the filter is owned.
        cachingCurrentFilterData();

    }

    @Override
    public void onSeekBarReset(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar) {
        JBSeekBar smoothingValueSeekBar = (JBSeekBar) seekBar;

        // The reset value is a fixed 0.55. The strength is then read back from the seek bar, so
        // whatever setValue stored is what the camera and the SMOOTH_STRENGTH key receive.
        smoothingValueSeekBar.setValue(0.55f);

        JBGLCamera.getCamera().setSmoothingStrength((smoothingValueSeekBar).getValue());
        JBGLCaptureStoreManager.getManager().setFloat(JBGLCamera.getCamera().getSmoothingStrength(), JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH);

        // Selected unconditionally, since 0.55 is above the 0.01 threshold used elsewhere for off.
        JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);

        String title = JBResource.getString("reset").toUpperCase();

        JBGLCaptureViewManager.getManager().showNoticeWithString(title,
                GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED, null);

    }

    /**
     * ~@~@ JBSeekBar.OnEventListener callback ~@~@
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar) {

    }

    /**
     * ~@~@ JBSeekBar.OnEventListener callback ~@~@
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean abort) {
        // The end of a drag hides the value notice and persists the filter if owned. abort is not
        // consulted, so an aborted drag is stored too.
        JBGLCaptureViewManager.getManager().hideNotice();

        cachingCurrentFilterData();

    }


    @Override
    public void onStopTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar, boolean abort) {
        // Re-reads the final seek bar value, applies it and stores it under SMOOTH_STRENGTH, then
        // applies the same 0.01 off threshold as onProgressChanged.
        JBGLCamera.getCamera().setSmoothingStrength(((JBSeekBar) seekBar).getValue());

        JBGLCaptureStoreManager.getManager().setFloat(JBGLCamera.getCamera().getSmoothingStrength(), JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH);

        if (JBGLCamera.getCamera().getSmoothingStrength() < 0.01) {
            JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(false);
        } else {
            JBGLCaptureViewManager.getManager().getOptionLayout().smoothingView.setSelected(true);
        }

        JBGLCaptureViewManager.getManager().hideNotice();
    }

    /**
     * ~@~@ JBGLCaptureLayoutView.OnLayoutViewListener callback ~@~@
     */
    @Override
    public void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayoutCollection collection) {

        Log.i(TAG, "onLayoutView 111");

        // Input on the layout view is blocked while the collection switches, and is re-enabled
        // only in the completion runnable passed to setSelectedCollection.
        layoutView.beginIgnoringInteractionEvents();

        layoutView.setSelectedCollection(collection, true, new Runnable() {
            @Override
            public void run() {
                layoutView.endIgnoringInteractionEvents();
            }
        });
    }

    /**
     * ~@~@ JBGLCaptureLayoutView.OnLayoutViewListener callback ~@~@
     */
    @Override
    public void onLayoutView(final JBGLCaptureLayoutView layoutView, final JBLayout layout) {
        // Picking a layout clears capture caches and applies it through onLayoutChanged. It is
        // saved as history and cached only when no in-app banner applies to it, so banner-gated
        // layouts can be previewed but are not remembered.
        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

        final boolean nowLayoutInAppBanner = layoutView.nowLayoutInAppBannerShownWithLayout(layout);
        // The banner change is worked out before onLayoutChanged, against the banner flag still on
        // the view.
        boolean layoutInAppBannerChanged = (layoutView.layoutInAppBannerShown != nowLayoutInAppBanner);

        // 레이아웃 변경
        onLayoutChanged(layout);
        layoutView.refreshSelectedLayoutButton();

        // 히스토리 저장
        if (nowLayoutInAppBanner == false) {
            // Collection name and layout name are stored under separate keys.
            JBGLCaptureStoreManager.getManager().setString(layout.getCollection().name,
                    JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION);

            JBGLCaptureStoreManager.getManager().setString(layout.name,
                    JBGLCaptureStoreManager.Key.LAYOUT);

            // The caching layout is what layoutViewClosed restores when the capturing layout is
            // premium and LAYOUT is not owned.
            JBGLCaptureLayoutManager.getManager().setCachingLayout(layout);
        }

        if (layoutInAppBannerChanged) {
            // A changed banner state is stored and animated together with the list. An unchanged
            // visible banner only gets the premium service's attention animation.
            layoutView.layoutInAppBannerShown = nowLayoutInAppBanner;
            layoutView.showHideListViewAndInAppBannerWithAnimated(true, null);

        } else {
            // 애니메이션 처리
            if (nowLayoutInAppBanner) {
                JBGLCapturePremiumService.getService().animateInAppBanner(layoutView.layoutInAppBanner);
            }
        }

        // 매거진 표시
        if (layout.type == JBLayout.Type.MAGAZINE) {
            if (nowLayoutInAppBanner) {
                // While the banner shows, the magazine preview image gets a bottom margin equal to
                // the banner layout's measured height so the banner does not cover it. Without the
                // banner the margin is 0.
                layoutView.magazinePreviewView.setImageMarginBottom(layoutView.layoutInAppBannerLayout.getMeasuredHeight());

            } else {
                layoutView.magazinePreviewView.setImageMarginBottom(0);
            }

            layoutView.showMagazinePreviewWithAnimated(true, true, null);

        }

        // 매거진 숨김
        else {
            // Any non-magazine layout hides the preview.
            layoutView.hideMagazinePreviewWithAnimated(true, null);
        }

    }

    @Override
    public void onInterfaceTouchPointerDown(JBGLCaptureInterfaceControl interfaceControl, MotionEvent event) {
    }

    @Override
    public void onInterfaceTouchPointerUp(JBGLCaptureInterfaceControl interfaceControl, MotionEvent event) {
    }

    /**
     * ~@~@ JBGLCaptureInterfaceControl.OnInterfaceControlListener callback ~@~@
     */
    @Override
    public void onInterfaceDoubleTouchMove(JBGLCaptureInterfaceControl control, MotionEvent event) {

        // A pinch only resizes the blur circle while blur is on and exactly two pointers are down.
        if (event.getPointerCount() == 2 && JBGLCamera.getCamera().blur) {
            // At least one historical sample is needed to compare spreads; a move event without
            // history is skipped.
            if (event.getHistorySize() <= 0) {
                return;
            }


            // 사용 뷰
            final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            // 포인트
            JBPoint<Float> previousPoint1 = new JBPoint<Float>(event.getHistoricalX(0, 0),
                    event.getHistoricalY(0, 0));

            // History index 0 is the oldest sample in this batch, so the spread ratio covers the
            // whole batch.
            JBPoint<Float> previousPoint2 = new JBPoint<Float>(event.getHistoricalX(1, 0),
                    event.getHistoricalY(1, 0));

            JBPoint<Float> currentPoint1 = new JBPoint<Float>(event.getX(0), event.getY(0));
            JBPoint<Float> currentPoint2 = new JBPoint<Float>(event.getX(1), event.getY(1));

            // 거리 (터치)
            final float currentDistance = (float) Math
                    .sqrt((Math.pow((currentPoint1.x - currentPoint2.x), 2))
                            + (Math.pow(currentPoint1.y - currentPoint2.y, 2)));

            // Both distances are plain Euclidean spreads between the two pointers in view pixels.
            final float previousDistance = (float) Math
                    .sqrt((Math.pow((previousPoint1.x - previousPoint2.x), 2))
                            + (Math.pow(previousPoint1.y - previousPoint2.y, 2)));

            // Limit
            final float minimumURadio = 0.3f;

            // The radius is clamped between 0.3 and the control's long side divided by its short
            // side. On a 1080 by 1920 control the upper bound is 1920 / 1080, about 1.78.
            float maxScreenSide = Math.max(viewManager.getCameraInterfaceControl().getWidth(),
                    viewManager.getCameraInterfaceControl().getHeight());
            float minScreenSide = Math.min(viewManager.getCameraInterfaceControl().getWidth(),
                    viewManager.getCameraInterfaceControl().getHeight());
            final float maximumVRadio = maxScreenSide / minScreenSide;

            // The current radius is scaled by the spread ratio. Radius 0.5 with the fingers moving
            // from 200 to 300 px apart gives 0.75, which then passes both clamps.
            float newURadio = (JBGLCamera.getCamera().getBlurCircleRadius() * (currentDistance / previousDistance));
            newURadio = Math.min(newURadio, maximumVRadio);
            newURadio = Math.max(minimumURadio, newURadio);

            // The new radius is set on the camera.
            JBGLCamera.getCamera().setBlurCircleRadius(newURadio);


        }

    }

    /**
     * ~@~@ JBGLCaptureInterfaceControl.OnInterfaceControlListener callback ~@~@
     */
    @Override
    public void onInterfaceTouchUp(JBGLCaptureInterfaceControl control, MotionEvent event) {
        // A finger lifting after a long-press lock fades the focus/exposure view and the blur
        // circle after a delay of 1000. The focus view transform is restored and the exposure
        // control is shown. Without the lock, nothing happens here.
        JBGLCaptureFocusExposureView focusExposureView = control.focusExposureView;

        if (focusExposureView != null
                && focusExposureView.shown) {

            if (holdFocusAndExposure) {
                final float delay = 1000.0f;

                focusExposureView.beginOpacityAnimationWithDelay(delay);
                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(delay);

                focusExposureView.restoreFocusViewTransformAndShowExposureViewWithAnimated(true);
            }

        }
    }

    /**
     * ~@~@ JBGLCaptureInterfaceControl.OnInterfaceControlListener callback ~@~@
     */
    @Override
    public void onInterfaceTouchMove(JBGLCaptureInterfaceControl control, MotionEvent event) {

    }

    /**
     * ~@~@ JBGLCaptureInterfaceControl.OnInterfaceControlListener callback ~@~@
     */
    @Override
    public void onInterfaceSingleTap(JBGLCaptureInterfaceControl control, MotionEvent event) {
        // Tap to focus. The auto-focus indicator stops, the camera enters Control mode, metering
        // runs at the tap with AUTO, the blur circle center moves to the tap and any long-press
        // lock is cleared.
        JBPoint<Float> tempPoint = new JBPoint<Float>(event.getX(), event.getY());

        // 오토 포커스 애니메이팅 stop
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            control.autoFocusView.stopAnimating();
        }

        // 조정 모드 변경
        JBGLCamera.getCamera().setCameraMode(JBGLCamera.JBGLCameraMode.JBGLCameraModeControl);


        // Center 처리

        // View 변환
        JBPoint<Float> viewNormPoint = JBGLAssist.getViewNormalizedPointWithPoint(tempPoint, control,
                JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

        // Focus & Exposure
        JBGLCamera.getCamera().executeMeteringPoint(viewNormPoint, JBGLCameraApiFeature.MeteringMode.AUTO);

        // The same tap point is converted twice: view-normalized for metering and GL-normalized
        // for the blur circle. Both conversions use the zoom scale and the back-camera flag.
        JBPoint<Float> glCenterPoint = JBGLAssist.getGLNormalizedPointWithPoint(tempPoint, control,
                JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

        // Center
        JBGLCamera.getCamera().setBlurCircleCenter(glCenterPoint);

        // 꾹 누르고 있는 포커스&익스포져 Lock 상태 종료
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedMetering()) {
            // The blur circle's timer is stopped only when the camera supports metering. The long
            // press below stops it unconditionally.
            JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        }

        // Clearing the lock makes later focus reports take the fade branch of adjustingFocus.
        holdFocusAndExposure = false;

        // 포커스&익스포져 표시
        showFocusExposureViewWithInterfaceControl(control, event, false);
    }

    /**
     * ~@~@ JBGLCaptureInterfaceControl.OnInterfaceControlListener callback ~@~@
     */
    @Override
    public void onInterfaceLongPress(JBGLCaptureInterfaceControl control, MotionEvent event) {
        // 포커스&익스포져 애니메이션 진행 종료
        control.focusExposureView.releaseAnimationSchedulingTimers();

        // Mirrors the single tap but meters with LOCK and sets holdFocusAndExposure. Pending
        // focus-view timers are released first so an earlier scheduled fade does not hide the
        // locked indicator.
        JBPoint<Float> tempPoint = new JBPoint<Float>(event.getX(), event.getY());

        // 오토 포커스 애니메이팅 stop
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            control.autoFocusView.stopAnimating();
        }

        // 조정 모드 변경
        JBGLCamera.getCamera().setCameraMode(JBGLCamera.JBGLCameraMode.JBGLCameraModeControl);


        // Center 처리

        // View 변환
        JBPoint<Float> viewNormPoint = JBGLAssist.getViewNormalizedPointWithPoint(tempPoint, control,
                JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

        // Focus & Exposure
        JBGLCamera.getCamera().executeMeteringPoint(viewNormPoint, JBGLCameraApiFeature.MeteringMode.LOCK);

        // The GL-normalized center uses the same zoom and back-camera flag as the metering point.
        JBPoint<Float> glCenterPoint = JBGLAssist.getGLNormalizedPointWithPoint(tempPoint, control,
                JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

        // Center
        JBGLCamera.getCamera().setBlurCircleCenter(glCenterPoint);
        // Stopped unconditionally, so the circle stays up while the lock is held.
        JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();


        // 꾹 누르고 있는 포커스&익스포져 Lock 상태 시작
        holdFocusAndExposure = true;


        // 포커스&익스포져 표시
        showFocusExposureViewWithInterfaceControl(control, event, true);

    }

    /**
     * ~@~@ JBGLCaptureInterfaceControl.OnInterfaceControlListener callback ~@~@
     */
    @Override
    public void onInterfaceDoubleTapEnded(JBGLCaptureInterfaceControl control, MotionEvent event) {
        // A double tap clears every touch state, then resetCameraControlFunctions returns focus,
        // exposure and blur to automatic.
        singleTouchState = FocusTouchState.JBGLFocusTouchStateNone;
        doubleTouchState[0] = FocusTouchState.JBGLFocusTouchStateNone;
        doubleTouchState[1] = FocusTouchState.JBGLFocusTouchStateNone;

        resetCameraControlFunctions();
    }

    /**
     * ~@~@ JBGLCaptureInterfaceControl.OnInterfaceControlListener callback ~@~@
     */
    @Override
    public void onInterfaceTouchDown(JBGLCaptureInterfaceControl control, MotionEvent event) {
        // A new touch cancels the focus view's scheduled timers, so a fade scheduled by an earlier
        // gesture does not fire mid-gesture.
        JBGLCaptureFocusExposureView focusExposureView = control.focusExposureView;

        if (focusExposureView != null
                && focusExposureView.shown) {

            // 작업 취소
            focusExposureView.releaseAnimationSchedulingTimers();

        }
    }


    /**
     * **************************************************************************************
     *
     * Get/Set
     *
     * **************************************************************************************
     */


    public void setOnControlListener(OnControlListener listener) {
        controlListener = listener;
    }

    public void showFocusExposureViewWithInterfaceControl(JBGLCaptureInterfaceControl interfaceControl,
                                                          MotionEvent event, boolean locked) {
        // The raw event position is passed on. locked chooses the locked indicator, which the long
        // press requests. Nothing is shown when the control has no focus/exposure view.
        JBPoint<Float> tempPoint = new JBPoint<Float>(event.getX(), event.getY());

        if (interfaceControl.focusExposureView != null) {
            interfaceControl.focusExposureView.showFocusExposureViewWithPoint(tempPoint, locked);
        }
    }


    /**
     * **************************************************************************************
     *
     * Methods
     *
     * **************************************************************************************
     */

    public void cachingCurrentFilterData() {
        // Only owned filters are persisted and cached. An unowned preview is never saved, and
        // themeLayoutClosed can fall back to the last owned one.
        JBGLCaptureFilter captureFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();

        // 소유 체크
        if (JBGLCapturePremiumService.getService().getOwnedFilter(captureFilter)) {
        	// The map holds the filter name under FILTER_NAME_KEY plus one entry per process keyed
        	// by its keyName, with the opacity as a decimal string; 0.5f is stored as 0.5.
        	Map<String, String> data = new HashMap<String, String>();

            // 필터 이름 저장
            data.put(JBGLCaptureFilter.FILTER_NAME_KEY, captureFilter.name);

            // 필터 프로세스 수치 저장
            JBGLProcessGroup glProcesses = (JBGLProcessGroup) JBGLCaptureThemeManager.getManager()
                    .getCurrentGLProcess();
            for (int i = 0; i < glProcesses.getProcesses().size(); i++) {
                JBGLProcess process = glProcesses.getProcess(i);

                String opacityString = String.valueOf(process.getOpacity());
                // Processes that share a keyName overwrite each other here, so only the last one's
                // value is kept.
                data.put(process.keyName, opacityString);
            }

            // The whole map is stored under the FILTER key.
            JBGLCaptureStoreManager.getManager().setMapStoreNamed(data, JBGLCaptureStoreManager.Key.FILTER);

            // The caching filter and process are updated only here and in the panel-opening
            // handlers.
            JBGLCaptureThemeManager.getManager().setCachingFilter(JBGLCaptureThemeManager.getManager().getCurrentFilter());
            JBGLCaptureThemeManager.getManager().setCachingGLProcess(JBGLCaptureThemeManager.getManager().getCurrentGLProcess());
        }
    }

    public void cachingCurrentWhiteBalanceData() {
        // The type is read back from the white balance layout, so callers must set the layout's
        // current type first. It is then stored and also made the camera feature's default.
        JBGLCameraApiFeature.WhiteBalanceMode type = JBGLCaptureViewManager.getManager().getWbLayout()
                .getCurrentType();
        JBGLCaptureStoreManager.getManager().setWhiteBalanceMode(type);

        JBGLCameraApiFeature.setDefaultWhiteBalanceMode(type);
    }

    public void onLayoutChanged(JBLayout layout) {
    	Log.i(TAG, "onLayoutChanged");

        // Order matters. Caches are cleared, the layout becomes both selected and capturing, its
        // aspect is adapted to the screen orientation, the slot index is reset, and then camera
        // views, mask and button image are refreshed from the new capturing layout.
        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        layoutManager.setSelectedLayout(layout);
        layoutManager.setCapturingLayout(layout);

        // The aspect is changed on the layout object just set as capturing.
        layoutManager.getCapturingLayout().changeAspect(JBGLCamera.getCamera().getScreenOrientation());
        layoutManager.resetCapturingLayoutSlotIndex();

        layoutManager.refreshLayoutCameraViews();
        layoutManager.refreshLayoutCameraMask();
        layoutManager.refreshLayoutButtonViewImage();
    }

    private void onLayoutClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Collage"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Collage"));

        // 힌트 갱신
	    Context context = JBGLCaptureViewManager.getManager().getRootLayout().getContext();

        // The layout hint is marked as seen only after the filter hint has been seen, so the hints
        // retire in filter-then-layout order.
        if (JBTapHereView.getTapHere(context, "CAMERA_FILTER")) {
            if (JBTapHereView.getTapHere(context, "CAMERA_LAYOUT") == false) {
        	    JBTapHereView.setTapHere(context, "CAMERA_LAYOUT", true);
            }
    	}

        // Any hint bubble is hidden in every case.
        JBGLCaptureViewManager.getManager().hideTapHere();

        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();

        // Several collections open the layout panel. Exactly one collection cycles its layouts
        // directly. With none, only the logging and the hint changes happen.
        if (layoutManager.getLayoutCollections().size() > 1) {
            captureOptionViewLayoutButtonClickedWithCompletion(null);

        } else if (layoutManager.getLayoutCollections().size() == 1) {
            toggleLayoutForSingleLayoutCollection();

        }

    }

    private void onBlurClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Blur"));
    	JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Blur"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Any open flash list, white balance panel or smoothing panel is closed before blur is
        // toggled.
        if (viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }

        if (viewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        if (JBGLCamera.getCamera().isSmoothing()) {
            if (viewManager.getSmoothingLayout().isShown()) {
                showHideViewsWithSmoothingViewShown(false);
            }
        }

        // Flips the camera's blur flag, then mirrors it on the blur button and on the circle view.
        JBGLCamera.getCamera().blur = !JBGLCamera.getCamera().blur;
        viewManager.getOptionLayout().blurView.imageView.setSelected(JBGLCamera.getCamera().blur);

        JBGLCaptureViewManager.getManager().getBlurCircleView().setUseBlur(JBGLCamera.getCamera().blur);

        if (JBGLCamera.getCamera().blur) {
            // The circle is redrawn only when blur turns on.
            viewManager.refreshBlurCircleView();
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Blur", "On"));
        } else {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Blur", "Off"));

        }

        // The new state is stored under BLUR.
        JBGLCaptureStoreManager.getManager().setBoolean(JBGLCamera.getCamera().blur, JBGLCaptureStoreManager.Key.BLUR);

        // The notice joins the blur resource string and the on or off resource string with a
        // space.
        String data = JBResource.getString(JBGLCamera.getCamera().blur ? "on" : "off");

        viewManager.showNoticeWithString(String.format("%s %s", JBResource.getString("blur"), data),
				GLIOCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED, null);
    }

    private boolean onCameraInterfaceTouch(View view, MotionEvent event) {
        try {
            JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            // While any panel is open, touches close it instead of reaching the camera controls.
            // Only ACTION_UP acts, and it closes one panel per touch in this order: flash list,
            // theme, white balance, layout, smoothing.
            if (// 플래시 표시시
                    viewManager.getFlashView().buttonsView.isShown()
                            // 테마 레이아웃 표시시
                            || viewManager.getThemeLayout().shown
                            // 화이트 밸런스 표시
                            || viewManager.getWbLayout().shown
                            // 레이아웃 표시
                            || viewManager.getCollageLayout().shown
                            || (JBGLCamera.getCamera().isSmoothing() && viewManager.getSmoothingLayout().isShown())
            ) {
                // 터치 버튼들 표시를 제거 한다.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (viewManager.getFlashView().buttonsView.isShown()) {
                        viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);

                    } else if (viewManager.getThemeLayout().shown) {
                        // The theme panel closes through themeLayoutClosed, so an unowned preview
                        // filter is reverted.
                        themeLayoutClosed(viewManager.getThemeLayout());

                    } else if (viewManager.getWbLayout().shown) {
                        showHideViewsWithWhiteBalanceViewShow(false);

                    } else if (viewManager.getCollageLayout().shown) {
                        // The layout panel closes through layoutViewClosed, which reverts an
                        // unowned premium layout.
                        layoutViewClosed(viewManager.getCollageLayout());
                    } else if (JBGLCamera.getCamera().isSmoothing()
                            && viewManager.getSmoothingLayout().isShown()) {

                        showHideViewsWithSmoothingViewShown(false);

                    }
                }

            } else {
                // With no panel open, the event goes to the interface control's own gesture
                // handling.
                viewManager.getCameraInterfaceControl().onTouchEvent(event);
            }
            // Returns true for every event, including ones that throw, so the touch is always
            // consumed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void onCameraSwitchClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "LensReverse"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "LensReverse"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // 타이머 작업이 진행 되고있을 경우 중지시킴
        if (viewManager.getTimerView().timerCounting) {
            // A running countdown is stopped before the camera changes.
            viewManager.getTimerView().stopTimer();
        }

        // The flash list is hidden without animation.
        viewManager.hideFlashButtonsViewWithAnimated(false, null);

        // The check uses the facing before switchCamera runs. Leaving the back camera hides the
        // flash button and defaults flash to OFF. Leaving the front camera shows it and restores
        // the mode tagged on the selected flash item.
        if (JBGLCamera.getCamera().isFrontFacing() == false) {
            viewManager.showHideFlashButtonViewWithShow(false, true, 0);
            JBGLCameraApiFeature.setDefaultFlashMode(JBGLCameraApiFeature.FlashMode.OFF);

        } else {
            viewManager.showHideFlashButtonViewWithShow(true, true, 0);
            JBGLCameraApiFeature.setDefaultFlashMode((JBGLCameraApiFeature.FlashMode) viewManager
                    .getFlashView().selectedView.getTag());
        }

        // Reset the blur circle to the center
        JBPoint<Float> glCenterPoint = new JBPoint<Float>(0.5f, 0.5f);
        // The blur circle goes back to the normalized center 0.5, 0.5, its timer is stopped and it
        // is made fully transparent before the switch.
        JBGLCamera.getCamera().setBlurCircleCenter(glCenterPoint);
        JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        JBGLCaptureViewManager.getManager().getBlurCircleView().setAlpha(0.0f);

        // 카메라 전환
        JBGLCamera.getCamera().switchCamera();

        // 화이트밸런스 기능 이용 가능 설정
        setWhiteBalanceWithSupportedFeature(JBGLCamera.getCamera().getCameraFeature()
                .isSupportedWhiteBalance());

        // 오토 포커스 멈춤
        if (JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.isShown()) {
        	// Runs after switchCamera and after white balance support has been re-read from the
        	// new camera's feature.
        	JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.stopAnimating();
        }

        // 포커스 익스포져 삭제
        JBGLCaptureFocusExposureView focusExposureView =
                JBGLCaptureViewManager.getManager().getCameraInterfaceControl().focusExposureView;
        // A visible focus/exposure view is hidden and its timers are released, so the old camera's
        // focus point does not remain on screen.
        if (focusExposureView != null && focusExposureView.shown) {
            focusExposureView.setVisibility(View.INVISIBLE);
            focusExposureView.releaseAnimationSchedulingTimers();
        }

        // Shows the filter name label without animation.
        viewManager.showHideFilterNameLabelButtonViewWithShow(true, false);//animated
        // The zoom view is refreshed for the new camera.
        viewManager.getZoomView().refreshViews();

        // The camera id is read after switchCamera, so CAMERA_POSITION records the newly active
        // camera.
        JBGLCaptureStoreManager.getManager().setIntStoreNamed(JBGLCamera.getCamera().getCameraId(),
				JBGLCaptureStoreManager.Key.CAMERA_POSITION);

    }

    private void onCancelClick(View view) {

        // Interval 작업이 진행 되고있을 경우 중지시킴
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // Active interval shooting is stopped. Its animation, the capturing layout, the camera
            // views, the mask, the shutter button and the function views are all reset.
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
        	JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
        	JBGLCaptureLayoutManager.getManager().resetCapturingLayout(
                    JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
        	JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // 타이머 작업이 진행 되고있을 경우 중지시킴
        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            // A running countdown is stopped as well.
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        // CANCEL is sent without a null check, so controlListener must be set.
        controlListener.onControlEvent(EventType.CANCEL, null);
    }

    private void onFilterNameLabelClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "FilterName"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "FilterName"));

        JBGLCaptureThemeManager manager = JBGLCaptureThemeManager.getManager();

        // NORMAL shows no label to act on, so the click is ignored.
        if (manager.getCurrentFilterName().equals("NORMAL")) {
            return;
        }

        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Theme
        if (viewManager.getThemeLayout().shown) {
            // With the panel already open, the list is only scrolled to the current filter with
            // animation.
            JBGLCaptureViewManager.getManager().getThemeLayout().setThemeListScrollContentOffset(true, null);

        } else {
            // With the panel closed, the list is first positioned without animation. The panel
            // then opens and scrolls with animation when its show finishes. Interval shooting, the
            // timer, white balance and smoothing are cleaned up in that first callback.
            viewManager.getThemeLayout().setThemeListScrollContentOffset(false, new Runnable() {
                @Override
                public void run() {
                    viewManager.showThemeViewWithAnimated(true, new Runnable() {
                        @Override
                        public void run() {
                            viewManager.getThemeLayout().setThemeListScrollContentOffset(true, null);
                        }
                    });

                    // Same interval reset as onSettingClick.
                    if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
                        JBGLCaptureCameraManager.getManager().resetIntervalShoot();
                        JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
                        JBGLCaptureLayoutManager.getManager().resetCapturingLayout(
                            JBGLCamera.getCamera().getScreenOrientation());
                        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                        JBGLCaptureViewManager.getManager().refreshShutterButton();
                        JBGLCaptureViewManager.getManager().resetFunctionViews();
                    }

                    if (viewManager.getTimerView().waitingTime != 0) {
                        if (viewManager.getTimerView().timerCounting) {
                            viewManager.getTimerView().stopTimer();
                        }

                        viewManager.hideTimerViewAnimated(true);
                    }

                    if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                        viewManager.hideWhiteBalanceViewWithAnimated(true, null);
                    }

                    if (JBGLCamera.getCamera().isSmoothing()) {
                        if (viewManager.getSmoothingLayout().isShown()) {
                            viewManager.hideSmoothingViewWithAnimated(true, null);
                        }
                    }

                    // Caching
                    JBGLCaptureThemeManager manager = JBGLCaptureThemeManager.getManager();
                    // The filter and process are cached at open, so themeLayoutClosed can restore
                    // them if an unowned filter is picked.
                    manager.setCachingFilter(manager.getCurrentFilter());
                    manager.setCachingGLProcess(manager.getCurrentGLProcess());
                }
            });

        }
    }

    private void onFilterInAppBannerClick(View view) {
        // Opens the shop through the listener with FILTER as the in-app type.
        controlListener.onControlEvent(EventType.SHOP, JBGLCapturePremiumService.InAppType.FILTER);
    }

    private void onLayoutInAppBannerClick(View view) {
        // Same as the filter banner, with LAYOUT as the in-app type.
        controlListener.onControlEvent(EventType.SHOP, JBGLCapturePremiumService.InAppType.LAYOUT);
    }

    private void onSettingClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Setting"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Setting"));

        // Interval 작업이 진행 되고있을 경우 중지시킴
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // Interval shooting and the countdown are stopped before settings open.
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
        	JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
        	JBGLCaptureLayoutManager.getManager().resetCapturingLayout(
                    JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
        	JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // 타이머 작업이 진행 되고있을 경우 중지시킴
        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        if (controlListener != null) {
            // SETTING is sent only when a listener is set.
            controlListener.onControlEvent(EventType.SETTING, null);
        }

        JBGLCaptureViewManager.getManager().hideTapHere();
    }

    private void onShutterClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Shutter"));
		JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Shutter"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // An open white balance panel is closed before any shutter action.
        if (viewManager.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        // Nothing happens unless the camera's useCapture returns true.
        if (JBGLCamera.getCamera().useCapture()) {

            // 정지 상태일 경우
            if (viewManager.getOptionLayout().shutterView.shutterStatus == JBGLCaptureFeature.ShutterStatus.STOP) {
                // A STOP shutter status sends CAPTURE directly; any other status dispatches on the
                // shutter type below.
                if (controlListener != null) {
                    controlListener.onControlEvent(EventType.CAPTURE, null);
                }

            } else {
                // TIMER starts the countdown, first swapping an open smoothing panel for the timer
                // view. timerViewShuttered later sends CAPTURE.
                if (viewManager.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.TIMER) {
                    if (viewManager.getSmoothingLayout() != null
		                    && viewManager.getSmoothingLayout().isShown()) {

                        viewManager.showTimerViewAnimated(true);
                        viewManager.hideSmoothingViewWithAnimated(true, null);
                    }

                    viewManager.getTimerView().startTimer();
                } else if (viewManager.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.SHOP) {
                    if (controlListener != null) {
                        controlListener.onControlEvent(EventType.SHOP, null);
                    }
                } else if (viewManager.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.FREE) {
                    if (controlListener != null) {
                        controlListener.onControlEvent(EventType.FREE, null);
                    }
                } else if (JBGLCamera.getCamera().useCapture()) {
                    if (controlListener != null) {
                        controlListener.onControlEvent(EventType.CAPTURE, null);
                    }
                }
            }
        }
    }

    private void onSmoothingClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "SkinSmoothing"));
		JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "SkinSmoothing"));

        // A running countdown is stopped, then the smoothing panel is toggled. Opening it also
        // hides any notice.
        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        if (JBGLCaptureViewManager.getManager().getSmoothingLayout().isShown()) {
            showHideViewsWithSmoothingViewShown(false);
        } else {
            showHideViewsWithSmoothingViewShown(true);
            JBGLCaptureViewManager.getManager().hideNotice();
        }
    }

    private void onThemeClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Filter"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Filter"));

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Interval 작업이 진행 되고있을 경우 중지시킴
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // Interval shooting is stopped before the theme panel opens.
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
        	JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
        	JBGLCaptureLayoutManager.getManager().resetCapturingLayout(
                    JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
        	JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // 타이머 작업이 진행 되고있을 경우 중지시킴
        if (viewManager.getTimerView().waitingTime != 0) {
            if (viewManager.getTimerView().timerCounting) {
                viewManager.getTimerView().stopTimer();
            }

            viewManager.hideTimerViewAnimated(true);
        }

        // 화이트 벨런스 레이아웃이 표시 되어있을 경우 hide
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            // Every panel that shares the screen area is closed before the theme panel animates
            // in.
            viewManager.hideWhiteBalanceViewWithAnimated(true, null);
        }

        // Smoothing 이 선택 되어져 있을 경우 hide
        if (JBGLCamera.getCamera().isSmoothing()) {
            if (viewManager.getSmoothingLayout().isShown()) {
                viewManager.hideSmoothingViewWithAnimated(true, null);
            }
        }

		// Theme 레이아웃 보여줌
		viewManager.showThemeViewWithAnimated(true, null);

		// 플래시 버튼 표시되어 있을 경우 hide
		if (viewManager.getFlashView().buttonsView.isShown()) {
			// The flash list is folded back to the flash button.
			viewManager.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }

        // 필터 이름 라벨 표시
	    viewManager.showHideFilterNameLabelButtonViewWithShow(true, true);

        Context context = viewManager.getRootLayout().getContext();
        // Marks the filter hint as seen; onLayoutClick checks this before it retires the layout
        // hint.
        if (JBTapHereView.getTapHere(context, "CAMERA_FILTER") == false) {
    	    JBTapHereView.setTapHere(context, "CAMERA_FILTER", true);
    	}

        viewManager.hideTapHere();

        // Caching
        JBGLCaptureThemeManager manager = JBGLCaptureThemeManager.getManager();
        // The filter and process are cached at open, so themeLayoutClosed can restore them if an
        // unowned filter is picked.
        manager.setCachingFilter(manager.getCurrentFilter());
        manager.setCachingGLProcess(manager.getCurrentGLProcess());

    }

    private void onTimerClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Timer"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Timer"));

		JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
		JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();

        // Interval 작업이 진행 되고있을 경우 중지시킴
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            // Interval shooting is stopped before the timer setting changes.
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
        	JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
        	JBGLCaptureLayoutManager.getManager().resetCapturingLayout(
                    JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
        	JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

		// Cycles the waiting time 0 to 3 to 10 and back to 0, logging each step. Any other value
		// falls back to 0 without a log event.
		if (viewManager.getTimerView().waitingTime == 3) {
			viewManager.getTimerView().setWaitingTime(10);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Timer", "10s"));
        } else if (viewManager.getTimerView().waitingTime == 10) {
            viewManager.getTimerView().setWaitingTime(0);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Timer", "None"));
        } else if (viewManager.getTimerView().waitingTime == 0) {
            viewManager.getTimerView().setWaitingTime(3);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Timer", "3s"));
        } else {
            viewManager.getTimerView().setWaitingTime(0);
        }

		// 화이트 벨런스 레이아웃이 표시 되어있을 경우 hide
		if (viewManager.getWbLayout().shown) {
			// The white balance, smoothing and flash panels are closed after the timer change.
			showHideViewsWithWhiteBalanceViewShow(false);
        }

		// Smoothing 이 선택 되어져 있을 경우 hide
		if (JBGLCamera.getCamera().isSmoothing()) {
			if (viewManager.getSmoothingLayout().isShown()) {
				showHideViewsWithSmoothingViewShown(false);
			}
        }

		// 플래시 버튼 표시되어 있을 경우 hide
		if (viewManager.getFlashView().buttonsView.isShown()) {
			viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
		}

    }

    private void onWhiteBalanceClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "WB"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "WB"));

        JBGLCameraApiFeature cameraFeature = JBGLCamera.getCamera().getCameraFeature();
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // A null feature or no white balance support disables the button instead of toggling the
        // panel.
        if (cameraFeature != null && cameraFeature.isSupportedWhiteBalance()) {

            // 타이머 작업이 진행 되고있을 경우 중지시킴
            if (viewManager.getTimerView().timerCounting) {
                // A running countdown is stopped before the panel toggles.
                viewManager.getTimerView().stopTimer();
            }

            if (viewManager.getWbLayout().shown) {
                showHideViewsWithWhiteBalanceViewShow(false);

            } else {
                showHideViewsWithWhiteBalanceViewShow(true);

            }
        } else {
            viewManager.getOptionLayout().setWhiteBalanceButtonImageEnable(false);
        }
    }

    public void resetCameraControlFunctions() {
        // Returns the controls to automatic. The focus view is hidden, the filter label is shown
        // unless the flash list is open, the camera enters Auto mode, the blur circle is
        // re-centered and, when focus is supported, continuous focus is switched on.
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        viewManager.hideFocusExposureView();

        if (viewManager.getFlashView().buttonsView.isShown() == false) {
            viewManager.showHideFilterNameLabelButtonViewWithShow(true, true);
        }

        // 자동 모드로 변경
        JBGLCamera.getCamera().setCameraMode(JBGLCamera.JBGLCameraMode.JBGLCameraModeAuto);

        // The back camera starts the auto-focus animation here and again in the focus block below
        // when focus is supported.
        if (JBGLCamera.getCamera().isFrontFacing() == false) {
            viewManager.getCameraInterfaceControl().autoFocusView.startAnimating();
        }

        // 0.5, 0.5 is the center of the normalized blur space, the same value onCameraSwitchClick
        // uses.
        JBPoint<Float> center = new JBPoint<Float>(0.5f, 0.5f);
        JBGLCamera.getCamera().setBlurCircleCenter(center);

        // Metering not supported: refresh the blur circle directly
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedMetering() == false) {
            // Without metering support, the circle view is refreshed here directly.
            JBGLCaptureViewManager.getManager().refreshBlurCircleView();
        }

        // 포커스 관련
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus() == true) {

            // 오토 포커스 애니메이션 시작
            if (JBGLCamera.getCamera().isFrontFacing() == false) {
                viewManager.getCameraInterfaceControl().autoFocusView.startAnimating();
            }

            // Focus-capable cameras are switched to continuous focus.
            JBGLCamera.getCamera().changeToContinuousFocusMode();
        }
    }

    public void captureOptionViewLayoutButtonClickedWithCompletion(Runnable completionHandler) {
        // Opens the layout panel after stopping interval shooting and the timer and closing white
        // balance, smoothing and the flash list. completionHandler is passed to the panel's show
        // animation.
        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Interval 작업이 진행 되고있을 경우 중지시킴
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
        	JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();
        	JBGLCaptureLayoutManager.getManager().resetCapturingLayout(
                    JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
        	JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // 타이머 작업이 진행 되고있을 경우 중지시킴
        if (viewManager.getTimerView().waitingTime != 0) {
            if (viewManager.getTimerView().timerCounting) {
                viewManager.getTimerView().stopTimer();
            }

            viewManager.hideTimerViewAnimated(true);
        }

        // 화이트 벨런스 레이아웃이 표시 되어있을 경우 hide
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            viewManager.hideWhiteBalanceViewWithAnimated(true, null);
            // The zoom view comes back together with the white balance hide, as
            // showHideViewsWithWhiteBalanceViewShow(false) does.
            viewManager.showHideZoomView(true, true);

        }

        // Smoothing 이 선택 되어져 있을 경우 hide
        if (JBGLCamera.getCamera().isSmoothing()) {
            if (viewManager.getSmoothingLayout().isShown()) {
                viewManager.hideSmoothingViewWithAnimated(true, null);
            }
        }

        // 플래시 버튼 표시되어 있을 경우 hide
        if (viewManager.getFlashView().buttonsView.isShown()) {
            viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }

        // Layout 애니메이션 시작
        viewManager.showLayoutViewWithAnimated(true, completionHandler);

        // Cached after the panel starts opening but before any pick, so it holds the layout in use
        // when the panel opened; layoutViewClosed restores it.
        layoutManager.setCachingLayout(layoutManager.getCapturingLayout());

    }

    public void selectLayoutWithLayoutName(String layoutName) {

        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        // Acts only while the layout panel is shown.
        if (viewManager.getCollageLayout().shown) {

            JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
            // The layout is looked up by name in JBLayoutManager, then cached and marked as
            // selected, and the panel's buttons are refreshed.
            JBLayout layout = JBLayoutManager.getManager().getLayout(layoutName);

            layoutManager.setCachingLayout(layoutManager.getCapturingLayout());
            layoutManager.setSelectedLayout(layout);

            viewManager.getCollageLayout().refreshSelectedCollectionButton();
            viewManager.getCollageLayout().refreshSelectedLayoutButton();

            // After 100 ms the panel show path runs again, and on its completion the layout is
            // applied as if it had been tapped, through onLayoutView.
            viewManager.getCollageLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureOptionViewLayoutButtonClickedWithCompletion(new Runnable() {
                        @Override
                        public void run() {
                            onLayoutView(viewManager.getCollageLayout(), layout);

                        }
                    });

                }
            }, 100);

        }
    }

    public void setWhiteBalanceWithSupportedFeature(boolean supportedFeature) {
        JBGLCameraApiFeature.WhiteBalanceMode type;

        // With support, the new camera feature's own mode is used. Without it, AUTO is forced and
        // the panel is closed. Both paths update the button icon and enabled state, the layout
        // type, the camera default and storage.
        if (supportedFeature) {
            type = JBGLCamera.getCamera().getCameraFeature().whiteBalanceMode;
        } else {
            type = JBGLCameraApiFeature.WhiteBalanceMode.AUTO;
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(type);
        JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(supportedFeature);
        JBGLCaptureViewManager.getManager().getWbLayout().setCurrentType(type);
        JBGLCameraApiFeature.setDefaultWhiteBalanceMode(type);

        // setCurrentType runs before caching because caching reads the type back from the layout.
        cachingCurrentWhiteBalanceData();
    }

    public void refreshCurrentWhiteBalanceGains() {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Re-applies the layout's current type to the camera. Only the five listed modes are
        // applied; any other value leaves the camera unchanged.
        if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);

        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);

        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);

        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT);

        } else if (viewManager.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT);

        }
    }

    public void setCameraFlashMode(JBGLCameraApiFeature.FlashMode mode) {
        // Unsupported modes are ignored without feedback.
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlashMode(mode)) {
            JBGLCamera.getCamera().setFlashMode(mode);
        }
    }

    public void setCameraWhiteBalanceGainsWithType(JBGLCameraApiFeature.WhiteBalanceMode type) {

        // Maps the same five modes as refreshCurrentWhiteBalanceGains; any other type leaves the
        // camera unchanged.
        if (type == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);

        } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);

        } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);

        } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT);

        } else if (type == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT);

        }
    }

    public void toggleLayoutForSingleLayoutCollection() {
        JBLayout layout = null;

        // Pick the last layout that differs from the selected one
        if (layout == null) {
            // Walks every collection and keeps the last layout whose name differs from the
            // selected one. With layouts A and B and A selected, B is picked, so repeated calls
            // alternate between them.
            for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager()
                    .getLayoutCollections()) {
                for (JBLayout nextLayout : collection.getLayouts()) {
                    if (!nextLayout.name.equals(JBGLCaptureLayoutManager.getManager()
                            .getSelectedLayout().name)) {
                        layout = nextLayout;
                    }
                }
            }
        }

        // If every layout has the selected name, nothing changes.
        if (layout == null) {
            return;
        }

        // The choice is applied and then saved under LAYOUT_DEFAULT, not under the LAYOUT key
        // onLayoutView uses.
        onLayoutChanged(layout);

        // 히스토리 저장
        JBGLCaptureStoreManager.getManager().setString(layout.name, JBGLCaptureStoreManager.Key.LAYOUT_DEFAULT);
    }

    public void layoutViewClosed(final JBGLCaptureLayoutView layoutView) {
        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // 인앱 레이아웃을 복구 시킴
        if (layoutManager.getCapturingLayout().premium) {
            // A premium capturing layout without an owned LAYOUT in-app is reverted to the cached
            // layout. The clear, set, slot reset and refresh steps match onLayoutChanged, and the
            // selected button is refreshed.
            if (JBGLCapturePremiumService.getService().getOwnedInApp(
                    JBGLCapturePremiumService.InAppType.LAYOUT) == false) {
                JBGLCamera.getCamera().clearCapturingValuesAndCaches();

                layoutManager.setSelectedLayout(layoutManager.getCachingLayout());
                layoutManager.setCapturingLayout(layoutManager.getCachingLayout());
                layoutManager.resetCapturingLayoutSlotIndex();

                layoutManager.refreshLayoutCameraViews();
                layoutManager.refreshLayoutCameraMask();
                layoutManager.refreshLayoutButtonViewImage();

                layoutView.refreshSelectedLayoutButton();

            }
        }

        // 캐싱 레이아웃 리셋
        layoutManager.setCachingLayout(null);
        // The cache was dropped just above, whether or not a revert happened; the magazine preview
        // and the panel are then hidden.
        layoutView.hideMagazinePreviewWithAnimated(true, null);
        viewManager.hideLayoutViewWithAnimated(true, new Runnable() {
            @Override
            public void run() {
                JBGLCaptureViewManager.getManager().showTapHere();
            }
        });

        // The timer view comes back when a waiting time is set.
        if (viewManager.getTimerView().waitingTime != 0) {
            viewManager.showTimerViewAnimated(true);
        }

        // The front and back control is refreshed after the panel closes.
        JBGLCaptureCameraManager.getManager().refreshFrontReverse();
    }

    public void showHideViewsWithWhiteBalanceViewShow(boolean show) {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        // Opening white balance hides the zoom view, the timer view, the flash list and the
        // smoothing panel. Closing it brings back the zoom view, and the timer view when a waiting
        // time is set.
        if (show) {
            viewManager.showWhiteBalanceViewWithAnimated(true, null);
            viewManager.showHideZoomView(false, true);

            // 타이머 뷰가 표시 되어있을 경우 hide
            if (viewManager.getTimerView().waitingTime != 0) {
                viewManager.hideTimerViewAnimated(true);

            }

            // 플래시 버튼 표시되어 있을 경우 hide
            if (viewManager.getFlashView().buttonsView.isShown()) {
                viewManager.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);

            }
            // 스무싱 레이아웃이 표시 되어있을 경우 hide
            if (JBGLCamera.getCamera().isSmoothing()) {
                if (viewManager.getSmoothingLayout().isShown()) {
                    viewManager.hideSmoothingViewWithAnimated(true, null);

                }
            }
        } else {
            viewManager.hideWhiteBalanceViewWithAnimated(true, null);
            viewManager.showHideZoomView(true, true);

            // 타이머가 설정되어 있을 경우 타이머 뷰 show
            if (viewManager.getTimerView().waitingTime != 0) {
                viewManager.showTimerViewAnimated(true);
            }

        }
    }

    public void showHideViewsWithSmoothingViewShown(boolean show) {
        // Does nothing unless the camera reports smoothing. Opening hides the timer view, the
        // flash list and white balance. Closing restores the timer view when a waiting time is
        // set.
        if (JBGLCamera.getCamera().isSmoothing()) {
            if (show) {

                JBGLCaptureViewManager.getManager().showSmoothingViewWithAnimated(true, null);

                // 타이머 뷰가 표시 되어있을 경우 hide
                if (JBGLCaptureViewManager.getManager().getTimerView().waitingTime != 0) {
                    JBGLCaptureViewManager.getManager().hideTimerViewAnimated(true);

                }

                // 플래시 버튼 표시되어 있을 경우 hide
                if (JBGLCaptureViewManager.getManager().getFlashView().buttonsView.isShown()) {
                    JBGLCaptureViewManager.getManager().hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);

                }

                // 화이트 벨런스 레이아웃이 표시 되어있을 경우 hide
                if (JBGLCaptureViewManager.getManager().getWbLayout().isShown()) {
                    JBGLCaptureViewManager.getManager().hideWhiteBalanceViewWithAnimated(true, null);

                }

            } else {
                JBGLCaptureViewManager.getManager().hideSmoothingViewWithAnimated(true, null);

                // 타이머가 설정되어 있을 경우 타이머 뷰 show
                if (JBGLCaptureViewManager.getManager().getTimerView().waitingTime != 0) {
                    JBGLCaptureViewManager.getManager().showTimerViewAnimated(true);

                }
            }
        }
    }

    public void whiteBalanceViewClosed(View whiteBalanceView) {
        // Closing from inside the panel shares the toolbar toggle's close path.
        showHideViewsWithWhiteBalanceViewShow(false);
    }

    private void onZoomViewScale(float zoomScale) {

        // Keeps the focus marker and the blur circle on the same scene point while zoom changes.
        // Positions are read under the old zoom, the new zoom is set, and then they are expressed
        // again.
        JBGLCaptureInterfaceControl controlView =
                JBGLCaptureViewManager.getManager().getCameraInterfaceControl();
        JBGLCaptureFocusExposureView focusExposureView =
                JBGLCaptureViewManager.getManager().getCameraInterfaceControl().focusExposureView;

        // 기존 값
        float oldZoomScale = JBGLCamera.getCamera().getZoomScale();

        // Previous blur circle center in view coordinates
        JBPoint<Float> oldBlurCircleCenter = JBGLAssist.getPointWithNormalizedPoint(
                JBGLCamera.getCamera().getBlurCircleCenter(), controlView, oldZoomScale,
                !JBGLCamera.getCamera().isFrontFacing());

        // 업데이트
        JBGLCamera.getCamera().setZoomScale(zoomScale);


        // 포커스 뷰
        if (focusExposureView.shown) {
            // The focus view center is normalized under the old zoom, with the flag fixed to true
            // regardless of camera, and placed again with the new zoom.
            JBPoint<Float> viewNormalizedPoint = JBGLAssist.getViewNormalizedPointWithPoint(
                    new JBPoint<Float>(
                            focusExposureView.focusView.getX()
                            + focusExposureView.focusView.getWidth() / 2,

                            focusExposureView.focusView.getY()
                            + focusExposureView.focusView.getHeight() / 2), controlView,
                    oldZoomScale, true);

            JBGLAssist.setViewNormalizedPoint(viewNormalizedPoint,
                    focusExposureView.focusView, focusExposureView, zoomScale);

        }

        // 업데이트
        JBPoint<Float> newCircleCenter = JBGLAssist.getGLNormalizedPointWithPoint(oldBlurCircleCenter,
                controlView, oldZoomScale, !JBGLCamera.getCamera().isFrontFacing());
        // The view-space center saved before the update is converted back to GL space and applied.
        JBGLCamera.getCamera().setBlurCircleCenter(newCircleCenter);

    }

    /**
     * CAPTURE comes from the shutter and the timer, CANCEL from the cancel button, SETTING from
     * settings, SHOP from the shutter or the banners, and FREE from the shutter or an unowned
     * freeWithReview filter.
     */
    public enum EventType {
        CANCEL, CAPTURE, STOP, SHOP, SETTING, FREE
    }

    /**
     * object is the filter name for FREE from themeFiltered and an InAppType for banner SHOP
     * events. It is null for shutter, timer, cancel and settings events.
     */
    public interface OnControlListener {
        void onControlEvent(EventType eventType, Object object);
    }

    /**
     * Touch target states held in singleTouchState and doubleTouchState; this class only ever
     * assigns None.
     */
    public enum FocusTouchState {
        JBGLFocusTouchStateNone, JBGLFocusTouchStateAll, JBGLFocusTouchStateFocus, JBGLFocusTouchStateExposure
    }
}
