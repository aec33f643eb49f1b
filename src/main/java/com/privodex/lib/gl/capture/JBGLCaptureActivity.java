/*
 * Runs a filtered OpenGL camera capture screen and coordinates a set of singleton managers and
 * services around it. onCreate builds the theme, layout, store, camera, view, sensor and control
 * managers plus the setting, premium and log services, and registers this activity for their
 * callbacks. When the camera surface is created, the camera is opened on a new thread;
 * cameraOpened then restores the saved filter, layout, white balance and smoothing once and starts
 * the preview. A CAPTURE control event shoots through the camera manager, and the final-shot
 * callbacks hand the picture to a preview manager and stop the camera. While previewController is
 * non-null, pause, resume and reopen paths leave the camera alone; the setting and shop overlays
 * stop the camera when they appear and restart it when they close.
 */
package com.privodex.lib.gl.capture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureCameraManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureControlManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureSensorManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.service.JBGLCaptureSettingService;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutSetting;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the callback interfaces of the camera, sensor, control, camera manager, preview,
 * setting and premium objects. The listeners are attached in onCreate, cameraOpened and
 * cameraFinalShootPrepared, so this activity is the single place that reacts to all of them.
 */
public class JBGLCaptureActivity extends JBCActivity
        implements JBGLCamera.CameraOperationCallback, JBGLCaptureSensorManager.OrientationCallback,
        JBGLCaptureControlManager.OnControlListener, JBGLCaptureCameraManager.ShootCallback,
        JBGLCapturePreviewManager.OnPreviewListener,
        JBGLCaptureSettingService.Callback, JBGLCapturePremiumService.Callback {

    private static final String TAG = "JBGLCaptureActivity";
    /**
     * Static, so it is shared by every instance. It goes up in onCreate and cameraSurfaceCreated
     * and down in onDestroy and cameraSurfaceDestroyed. With one live activity and a live surface
     * it reads 2, 1 once the surface is gone, and 0 once both are gone.
     */
    private static int initializeCheckCount = 0;

    /**
     * 카메라 관련 boolean 리스트
     */
    protected boolean isCameraOpened = false;
    /**
     * Set at the start of release and never cleared. sensorOrientationChanged checks it so that
     * rotation work stops once teardown has begun.
     */
    protected boolean releasing = false;
    /**
     * Guards release so that the managers are torn down only once, even if release is called again
     * after onDestroy.
     */
    protected boolean released = false;
    // 카메라가 시작되었는지 여부
    private boolean startedCamera = false;

    /**
     * 미리보기 컨트롤러
     */
    protected JBGLCapturePreviewManager previewController;

    // 취소 이벤트 로깅 값
    private String basicCancelEventValue = "Cancel";

    /**
     * Exposes the shared surface/activity counter described on the field.
     */
    public static int getInitializeCheckCount() {
        return initializeCheckCount;
    }
    /**
     * Logs the collage used, passes the finished picture to the preview manager, then stops the
     * camera on the main thread. The camera is stopped even when the bitmap or metadata is
     * missing.
     */
    @Override
    public void cameraFinalShootCompleted(JBGLCameraBitmap storyBitmap, JBMetadata metadata) {
        // 로깅

        if(JBGLCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {
            // With more than one layout collection, both the collection name and the layout name
            // are logged. With a single collection, only the layout name is logged under "All".
            String collection = JBGLCaptureLayoutManager.getManager().getCapturingLayout().getCollection().name;
            String layout = JBGLCaptureLayoutManager.getManager().getCapturingLayout().name;
            JBGLCaptureLogService.getService().logEventCameraCollage(JBCLog.getParams("CollageCategory", collection,
                    "All", layout, collection, layout));
        }
        else
        {
            String layout = JBGLCaptureLayoutManager.getManager().getCapturingLayout().name;
            JBGLCaptureLogService.getService().logEventCameraCollage(JBCLog.getParams("All", layout));
        }

        // 미리보기 컨트롤러
        if (previewController != null) {
            // Both values are required. If either is null, the preview is never finished, but the
            // camera is still stopped below.
            if (storyBitmap != null && metadata != null) {
                // 미리보기 컨트롤러에 저장할 이미지를 넘겨 준다.
                previewController.setCameraBitmap(storyBitmap);
                // The SAVE_AUTO setting is passed on, so the preview manager decides from it
                // whether to save the picture automatically while it shows it.
                previewController.setMetadata(metadata);
                // 저장 옵션에 따라 저장유무-> 미리보기 사진을 화면에 출력한다.
                previewController.finishShowPreviewControllerAnimated(JBGLCaptureStoreManager.getManager()
                        .getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO));
            }
        }

        // 카메라 정지
        stopCamera(0.0f, JBThread.Type.MAIN, null);
    }

    /**
     * Creates the preview manager only if none exists, so a second preparation does not stack a
     * second preview on top of the first.
     */
    @Override
    public void cameraFinalShootPrepared() {
        Log.i(TAG, "cameraFinalShootPrepared");

        if (previewController == null) {
            // 미리보기 컨트롤러 생성
            JBGLCaptureViewManager.getManager().hideTapHere();
            // From here on, previewController being non-null is what makes onPause, onResume and
            // cameraOpened skip their camera work until the preview is cancelled.
            previewController = new JBGLCapturePreviewManager(this);
            previewController.setOnPreviewListener(this);

            // 옵션 뷰와 shutter 버튼의 위치 변경 애니메이션
            AnimatorSet previewAnim = previewController.startShowPreviewControllerAnimatedWithOptionView(
                    JBGLCaptureViewManager.getManager().getOptionLayout(), null);

            // Plays the option-view hide and button move together with the preview entrance. The
            // layer-type listener is attached only to the preview animation.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    JBGLCaptureViewManager.getManager().showHideOptionViewAndPositionButtonWithAnimated(true, false),
                    previewAnim);

            JBAnimator.addAnimatorLayerTypeListener(previewAnim);
            animatorSet.start();
        }
    }

    /**
     * Nothing is needed before the first shot of a sequence.
     */
    @Override
    public void cameraFirstShootPrepared() {
    }

    /**
     * Drives the interval countdown view for the given time between shots.
     */
    @Override
    public void cameraIntervalShootingBegan(float time) {
        // 인터벌 뷰 애니메이션 시작
        JBGLCaptureViewManager.getManager().getIntervalView().startAnimation(time);
    }

    /**
     * Runs a one-time restore of filter, layout, white balance and smoothing, guarded by
     * isCameraOpened. It then starts the camera if no preview is showing.
     */
    @Override
    public void cameraOpened() {

        // Snapshot taken before the restore block sets isCameraOpened to true. The start-camera
        // runnable uses it so that the sub-view entrance animation and the tap hint run only on
        // the very first open.
        final boolean nowIsCameraOpen = isCameraOpened;

        if (!isCameraOpened) {
            // Polls isInitialized every 10 ms on the calling thread. The base version returns
            // true, so the loop ends at once unless a subclass overrides it. Any exception, such
            // as an interrupted sleep, is swallowed and the setup carries on.
            try {
                // 다 로딩될때까지만 기다린다.
                while (!isInitialized()) {
                    Thread.currentThread();
                    Thread.sleep(10);
                }
            } catch (Exception e) {
            }

            // Sets the first filter of the first theme as the current filter, so one exists before
            // the layouts and views are built. An empty theme or filter list makes get(0) throw
            // IndexOutOfBoundsException here.
            JBGLCaptureThemeManager.getManager()
                    .setCurrentFilter(JBGLCaptureThemeManager.getThemes().get(0).getFilters().get(0));

            // 최대 캡쳐 픽셀 수 제한 설정
            JBLayoutSetting.limitPixelsCount = JBDevice.getMaximumCameraCaptureSize().width * JBDevice
                    .getMaximumCameraCaptureSize().height;

            // Takes the non-empty entries of the "layoutKeys" default. For example, {"a", "", "b"}
            // gives ["a", "b"], which goes to setLayoutKeys. {""} or a missing value leaves the
            // list empty, and the layout manager falls back to setDefaults.
            List<String> layoutKeys = new ArrayList<>();
            if (JBGLCameraDefaults.getStrings("layoutKeys") != null) {
                String[] keys = JBGLCameraDefaults.getStrings("layoutKeys");
                if (keys != null) {
                    for (String s : keys) {
                        if (!s.isEmpty()) {
                            layoutKeys.add(s);
                            Log.i(TAG, "s : " + s);
                        }
                    }
                }
            }
            if (layoutKeys.isEmpty() == false) {
                JBGLCaptureLayoutManager.getManager().setLayoutKeys(layoutKeys);
            } else {
                JBGLCaptureLayoutManager.getManager().setDefaults();
            }

            // 뷰 매니저에서 collage layout & theme layout 초기화
            JBGLCaptureViewManager.getManager().initCollageAndThemeLayout(this);
            // Both the view manager and the control manager build their collage and theme layouts
            // from this activity. The capturing layout is then reset for the current screen
            // orientation before the camera views and mask are refreshed from it.
            JBGLCaptureControlManager.getManager().initCollageAndThemeLayout(this);
            // 캡쳐레이아웃 설정
            JBGLCaptureLayoutManager.getManager()
                    .resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
            // 카메라 뷰 갱신
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            // layout button image 설정
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
            // 컨트롤 매니저
            JBGLCaptureControlManager.getManager().setOnControlListener(this);
            // 센서 매니저 콜백 객체 설정
            JBGLCaptureSensorManager.getManager().setOrientationCallback(this);
            // 셔터 관련 callback 객체 설정
            JBGLCaptureCameraManager.getManager().setShootListener(this);

            // 필터 형태 복구
            boolean isRestored = false;
            // The saved filter map holds the filter name under FILTER_NAME_KEY and one opacity
            // string per process, keyed by that process's keyName.
            Map<String, String> filterMap = JBGLCaptureStoreManager.getManager()
                    .getMapStoreNamed(JBGLCaptureStoreManager.Key.FILTER);
            if (filterMap != null && !filterMap.isEmpty()) {
                // A null saved name throws NullPointerException at equals. It is caught here,
                // isRestored stays false, and the default-filter path below takes over.
                try {
                    // 필터 이름으로 제일 먼저 있는 필터를 선택한다.
                    String savingFilterName = filterMap.get(JBGLCaptureFilter.FILTER_NAME_KEY);
                    // Searches the themes in order and selects the first filter whose name
                    // matches. The inner break leaves the filter loop, and the isRestored check
                    // leaves the theme loop.
                    for (JBGLCaptureTheme theme : JBGLCaptureThemeManager.getThemes()) {
                        for (JBGLCaptureFilter filter : theme.getFilters()) {
                            String filterName = filter.name;
                            if (savingFilterName.equals(filterName)) {
                                JBGLCaptureThemeManager.getManager().setCurrentFilter(filter);
                                isRestored = true;
                                break;
                            }
                        }

                        if (isRestored) {
                            break;
                        }
                    }

                    // 저장된 필터 값으로 프로세스의 각 값을 세팅해준다.
                    if (isRestored) {
                        JBGLCaptureFilter selectedFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();
                        // The current GL process is assumed to be a group holding one process per
                        // filter process. Process i gets the opacity parsed from the map, so
                        // "0.75" becomes 0.75f. A missing key makes Float.valueOf throw
                        // NullPointerException, which is caught. The filter stays selected, but
                        // opacities set before the failure are kept and the rest are not set.
                        JBGLProcessGroup processGroup = (JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentGLProcess();
                        for (int i=0; i < selectedFilter.getProcesses().size(); i++) {
                            JBGLProcess process = processGroup.getProcess(i);
                            process.setOpacity(Float.valueOf(filterMap.get(process.keyName)));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 저장된 값이 없다면..
            if (!isRestored) {
                // 디폴트 프로세스가 있다면..
                String defaultProcessName = JBGLCameraDefaults.getString("defaultFilterName");
                // If a default filter name is set but no filter matches it, the current filter
                // stays the first filter chosen earlier in this method.
                if (defaultProcessName != null) {
                    isRestored = false;
                    for (JBGLCaptureTheme theme : JBGLCaptureThemeManager.getThemes()) {
                        for (JBGLCaptureFilter filter : theme.getFilters()) {
                            String filterName = filter.name;
                            if (defaultProcessName.equals(filterName)) {
                                JBGLCaptureThemeManager.getManager().setCurrentFilter(filter);
                                isRestored = true;
                                break;
                            }
                        }

                        if (isRestored) {
                            break;
                        }
                    }
                }
                // 디폴트 프로세스가 없다면 제일 첫번째 프로세스로..
                else {
                    // Used when no default name is configured at all.
                    JBGLCaptureThemeManager.getManager()
                            .setCurrentFilter(JBGLCaptureThemeManager.getThemes().get(0).getFilters().get(0));
                }
            }

            // 캡쳐카메라에 현재 선택된 지엘 프로세스 설정
            JBGLCamera.getCamera().currentProcess = JBGLCaptureThemeManager.getManager().getCurrentGLProcess();
            // 현재 필터 표시 설정
            JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(false, false);
            // After the filter is chosen, the camera's currentProcess and the filter name label
            // use it, and the theme views are refreshed to mark it.
            JBGLCaptureViewManager.getManager().refreshThemeViewsForCurrentFilter();

            // 레이아웃 복구
            if (JBGLCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {
                // 저장된 설정 읽기
                String layoutCollectionName = JBGLCaptureStoreManager.getManager()
                        .getString(JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION);
                // With several collections, both the saved collection name and the saved layout
                // name must be non-null and non-empty. Otherwise only the layout button image is
                // refreshed.
                String layoutName = JBGLCaptureStoreManager.getManager()
                        .getString(JBGLCaptureStoreManager.Key.LAYOUT);

                // 값이 유효하지 않는다면..
                if (layoutCollectionName == null || layoutName == null || layoutCollectionName.equals("")
                        || layoutName.equals("")) {
                    JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                }
                // 값이 유효함
                else {
                    // Finds the first collection whose name matches, then the first layout in it
                    // with the saved name. The search stops at that first match.
                    boolean isFined = false;

                    JBLayout findLayout = null;
                    for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager().getLayoutCollections()) {
                        if (collection.name.equals(layoutCollectionName)) {
                            for (JBLayout layout : collection.getLayouts()) {
                                if (layout.name.equals(layoutName)) {
                                    findLayout = layout;
                                    isFined = true;

                                    break;
                                }
                            }

                            if (isFined) {
                                break;
                            }
                        }
                    }

                    // 찾았을 경우에만 갱신해준다.
                    if (isFined) {
                        // Capturing values and caches are cleared before the found layout becomes
                        // both the selected layout and the capturing layout. The collage picker is
                        // then pointed at that layout's collection.
                        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

                        // refresh
                        JBGLCaptureLayoutManager.getManager()
                                .refreshAfterSettingSelectedLayoutAndCapturingLayout(findLayout);

                        // button 이미지 설정
                        JBGLCaptureViewManager.getManager().getCollageLayout()
                                .setSelectedCollection(findLayout.getCollection());
                        JBGLCaptureViewManager.getManager().getCollageLayout().refreshSelectedLayoutButton();
                    } else {
                        // button 이미지 설정
                        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    }
                }
            } else {
                // 저장된 설정 읽기
                String layoutName = JBGLCaptureStoreManager.getManager()
                        .getString(JBGLCaptureStoreManager.Key.LAYOUT_DEFAULT);

                // 값이 유효하지 않는다면..
                if (layoutName == null || layoutName.equals("")) {
                    // An empty or missing LAYOUT_DEFAULT keeps the layout set by
                    // resetCapturingLayout and only refreshes the button image.
                    JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                }
                // 값이 유효함
                else {
                    // With a single collection, LAYOUT_DEFAULT is matched across every collection.
                    // The inner loop does not break, so the last match wins. If nothing matches,
                    // only the layout button image is refreshed.
                    JBLayout validLayout = null;
                    if (validLayout == null) {
                        for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager()
                                .getLayoutCollections()) {
                            for (JBLayout layout : collection.getLayouts()) {
                                if (layout.name.equals(layoutName)) {
                                    validLayout = layout;
                                }
                            }
                        }
                    }

                    if (validLayout == null) {
                        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    } else {
                        // 복구 작업
                        // refresh
                        JBGLCamera.getCamera().clearCapturingValuesAndCaches();
                        // Same order as the multi-collection branch: clear captures, apply the
                        // layout, then sync the collage picker's collection and button.
                        JBGLCaptureLayoutManager.getManager()
                                .refreshAfterSettingSelectedLayoutAndCapturingLayout(validLayout);

                        // button 이미지 설정
                        JBGLCaptureViewManager.getManager().getCollageLayout()
                                .setSelectedCollection(validLayout.getCollection());
                        JBGLCaptureViewManager.getManager().getCollageLayout().refreshSelectedLayoutButton();
                    }
                }
            }

            // refresh
            JBGLCaptureCameraManager.getManager().refreshFrontReverse();

            // 화이트 밸런스 설정
            if (JBGLCaptureStoreManager.getManager().getInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE) != -1) {
                // -1 means no white balance was stored. The stored mode is kept in the white
                // balance layout even when the camera cannot use it, because configureCamera reads
                // it from there.
                JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType = JBGLCameraApiFeature.WhiteBalanceMode.fromInt(JBGLCaptureStoreManager.getManager().getInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE));
                JBGLCaptureViewManager.getManager().getWbLayout().currentType = whiteBalanceType;
                // When supported, the button shows the stored mode and is enabled. Otherwise the
                // camera is forced to AUTO and the button is shown as AUTO and disabled.
                if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                    JBGLCaptureViewManager.getManager().getOptionLayout()
                            .setWhiteBalanceButtonImageWithType(whiteBalanceType);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(true);
                } else {
                    JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
                    JBGLCaptureViewManager.getManager().getOptionLayout()
                            .setWhiteBalanceButtonImageWithType(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(false);
                }
            }

            // smoothing strength 설정
            if (JBGLCaptureStoreManager.getManager().contains(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH)) {
                // Applied only when the key exists, so the camera keeps its own strength
                // otherwise. The seek bar below shows whichever value the camera ends up with.
                JBGLCamera.getCamera().setSmoothingStrength(
                        JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH));
            }
            if (JBGLCaptureViewManager.getManager().getSmoothingLayout() != null) {
                JBGLCaptureViewManager.getManager().getSmoothingLayout().getSeekBar()
                        .setSeekBarValue(JBGLCamera.getCamera().getSmoothingStrength());
            }

            // Set last, so later cameraOpened calls skip the whole restore and only restart the
            // camera.
            isCameraOpened = true;
        }

        // The camera is started only when no preview is showing. The completion runs on the main
        // thread through startCamera.
        if (previewController == null) {
            // 프로세스 설정
            JBGLCamera.getCamera().currentProcess = JBGLCaptureThemeManager.getManager().getCurrentGLProcess();

            startCamera(0.0f, JBThread.Type.NEW, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the first open animates the sub views in. After that animation
                        // ends, orientation tracking is switched on, which onCreate had switched
                        // off.
                        if (!nowIsCameraOpen) {
                            // 하부뷰 애니메이션
                            JBGLCaptureViewManager.getManager().showSubViewsForCreate(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JBGLCaptureStoreManager.getManager().useOrientation = true;
                                        JBGLCaptureViewManager.getManager().showTapHere();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // metering 설정
                        JBGLCaptureViewManager.getManager().getCameraInterfaceControl().setFocusViewEnabled(
                                JBGLCamera.getCamera().getCameraFeature().isSupportedMetering()
                                        || JBGLCamera.getCamera().getCameraFeature().isSupportedFocus());

                        // 초점 원형 (blur) 뷰 설정
                        JBGLCaptureViewManager.getManager().getBlurCircleView().setUseBlur(
                                JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR));

                        // 설정 완료
                        configureCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the camera on a new thread so surface creation is not blocked. The counter goes up at
     * once, without waiting for the open to finish.
     */
    @Override
    public void cameraSurfaceCreated() {
        // 카메라 초기화
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                JBGLCamera.getCamera().openCamera();
            }
        }, JBThread.Type.NEW);
        initializeCheckCount++;
    }

    @Override
    public void cameraSurfaceDestroyed() {
        // The camera is destroyed before its buffers. A failure is only logged, and the counter is
        // still decremented.
        try {
            JBGLCamera.getCamera().destroyCamera();
            JBGLCamera.getCamera().destroyBuffers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initializeCheckCount--;
    }

    // 카메라 설정 - 화이트밸런스 & metering & focus & flash mode
    public void configureCamera(){
        // Called from start completions after the camera is running. It hides the focus view,
        // switches to continuous focus, and applies white balance, a centred blur circle and the
        // stored flash mode.
        try {
            // 포커스 뷰 감추기
            JBGLCaptureViewManager.getManager().hideFocusExposureView();
            // The filter name label is shown only when the flash option buttons are not on screen,
            // so the two do not overlap.
            if (!JBGLCaptureViewManager.getManager().getFlashView().buttonsView.isShown()) {
                // 필터 이름 표시
                JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(true, true);
            }
            // AF 모드 설정 : 연속 초점 모드
            JBGLCamera.getCamera().changeToContinuousFocusMode();
            // 화이트 밸런스 설정
            if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                // Uses the mode restored into the white balance layout in cameraOpened.
                // Unsupported cameras get AUTO.
                JBGLCamera.getCamera()
                        .setWhiteBalance(JBGLCaptureViewManager.getManager().getWbLayout().currentType);
            } else {
                JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
            }

            // blur circle view 중심 지점 설정
            JBGLCamera.getCamera().setBlurCircleCenter(new JBPoint<>(0.5f, 0.5f));
            // Flash Mode 설정
            JBGLCameraApiFeature.FlashMode flashMode = JBGLCaptureStoreManager.getManager().getFlashMode();
            // An unsupported stored flash mode is skipped, leaving the camera's current flash mode
            // unchanged.
            if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlashMode(flashMode)) {
                JBGLCamera.getCamera().setFlashMode(flashMode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 카메라 - 초기화 여부 확인
     */
    protected boolean isInitialized() {
        // Returns true here. cameraOpened polls it before restoring state, so an override can hold
        // that restore back until loading has finished.
        return true;
    }

    /**
     * The value logged for both the FirstAction and Camera events on CANCEL. It defaults to
     * "Cancel" and can be changed with the setter.
     */
    public String getBasicCancelEventValue() {
        return basicCancelEventValue;
    }

    /**
     * Dispatches control events by type. CANCEL only logs; CAPTURE logs and shoots; STOP resets
     * the shooting state; SETTING and SHOP open overlays with touches blocked; FREE shows the
     * free-filter dialog.
     */
    @Override
    public void onControlEvent(JBGLCaptureControlManager.EventType type, Object userData) {

        if( JBGLCaptureControlManager.EventType.CANCEL == type) {
            // FirstAction & Camera 로깅 ( Cancel 은 여기서 로깅 )
            JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParam("FirstAction", getBasicCancelEventValue()));
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("Camera", getBasicCancelEventValue()));
        }
        else if( JBGLCaptureControlManager.EventType.CAPTURE == type ) {
            // 로깅
            String packName = JBGLCaptureThemeManager.getManager().getCurrentFilter().theme.name;
            // Spaces are removed from the pack name only, so "Film Pack" is logged as "FilmPack"
            // while the filter name is logged unchanged.
            String filterName = JBGLCaptureThemeManager.getManager().getCurrentFilterName();

            // 공백제거
            packName = packName.replace(" ", "");

            // Filter & FilterPack 로깅
            JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("FilterPack", packName, "All", filterName));
            JBGLCaptureLogService.getService().logEventCameraFilterPack(JBCLog.getParams(packName, filterName));

            // CameraPosition 로깅
            if (JBGLCamera.getCamera().isFrontFacing()) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("CameraPosition", "Front"));
            } else {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("CameraPosition", "Back"));
            }

            // The shot starts after all the logging, and the shutter button is refreshed right
            // after the shoot call.
            JBGLCaptureCameraManager.getManager().shoot();
            JBGLCaptureViewManager.getManager().refreshShutterButton();
        }
        else if( JBGLCaptureControlManager.EventType.STOP == type ) {
            // 카메라 셔터 리셋.
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            // Cancels interval shooting and its animation. It then rebuilds the capturing layout
            // for the current orientation and refreshes the camera views, mask, layout button,
            // shutter and timer/interval/directing views.
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            // 캡쳐레이아웃 설정
            JBGLCaptureLayoutManager.getManager()
                    .resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

            // 카메라 뷰 & 마스크 뷰 갱신
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            // Shutter 버튼 갱신.
            JBGLCaptureViewManager.getManager().refreshShutterButton();
            // 타이머 & 인터벌 & 디렉팅 뷰 리셋.
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }
        else if( JBGLCaptureControlManager.EventType.SETTING == type ) {

            // All touches are ignored until the setting layout's completion runs and ends the
            // block.
            JBCInteraction.beginIgnoringAllEvents();

            Runnable completion = new Runnable() {
                @Override
                public void run() {
                    JBCInteraction.endIgnoringAllEvents();
                }
            };

            JBGLCaptureSettingService.getService()
                    .presentSettingLayout(JBGLCaptureViewManager.getManager().getRootLayout(), completion);
        }
        else if( type == JBGLCaptureControlManager.EventType.SHOP ) {

            // userData may be null, which passes no in-app type. Any non-null value must be an
            // InAppType, or the cast throws ClassCastException.
            JBGLCapturePremiumService.InAppType type_inApp = null;
            if(userData != null)
            {
                type_inApp = (JBGLCapturePremiumService.InAppType)userData;
            }

            JBCInteraction.beginIgnoringAllEvents();

            Runnable completion = new Runnable() {
                @Override
                public void run() {
                    JBCInteraction.endIgnoringAllEvents();
                }
            };

            JBGLCapturePremiumService.getService()
                    .presentShopView(JBGLCaptureViewManager.getManager().getRootLayout(), type_inApp, completion);

        }
        else if( type == JBGLCaptureControlManager.EventType.FREE ) {

            // userData is cast to String here and passed on as the filter identifier for the
            // dialog.
            JBGLCapturePremiumService.getService().showFreeDialog(JBGLCapturePremiumService.FreeType.FILTER, (String)userData);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Counted before super.onCreate, and balanced by the decrement in onDestroy.
        initializeCheckCount++;

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The title feature is requested before setContentView at the end of this method, as
        // Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 필터 매니저
        JBGLCaptureThemeManager.newManager(this);
        // 레이아웃 매니저
        JBGLCaptureLayoutManager.newManager(this);
        // 스토어 매니저
        JBGLCaptureStoreManager.newManager(this);
        // 카메라 매니저
        JBGLCaptureCameraManager
                .newManager(this, JBGLCaptureStoreManager.getManager().getDefaultOptionsSetDefaultCameraPosition());
        // The camera manager is created after the store manager because it reads the default
        // camera position from it. This activity is then registered as the camera's operation
        // callback.
        JBGLCamera.getCamera().setCameraOperationCallback(this);

        // 뷰 매니저
        JBGLCaptureViewManager.newManager(this);
        // 센서 매니저
        JBGLCaptureSensorManager.newManager(this);
        // 컨트롤 매니저
        JBGLCaptureControlManager.newManager(this);

        // 설정 관리자 초기화
        JBGLCaptureSettingService.newService();
        JBGLCaptureSettingService.getService().setServiceCallback(this);

        // 프리미엄 관리자 초기화
        JBGLCapturePremiumService.newService();
        // Both services report back through the callback methods implemented in this class.
        JBGLCapturePremiumService.getService().setServiceCallback(this);

        // 로그 매니저
        JBGLCaptureLogService.newService();

        // orientation 체크 안한다.
        JBGLCaptureStoreManager.getManager().useOrientation = false;

        // 서브뷰들 생성
        JBGLCaptureViewManager.getManager().initSubViews();

        // 서브 뷰가 추가 된 후. 업데이트 위치 체크
        JBGLCaptureSensorManager.getManager().initUpdatingLocation();

        // 서브뷰 set
        setContentView(JBGLCaptureViewManager.getManager().getRootLayout());

        // permission set
        JBFeature.performRequestPermissions();
    }

    /**
     * Tears down the managers first, restores the system UI, releases any open preview, then calls
     * super and balances the counter.
     */
    @Override
    public void onDestroy() {
        release();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // 미리보기 컨트롤러 제거
        if (previewController != null) {
            previewController.release();
            previewController = null;
        }

        super.onDestroy();
        initializeCheckCount--;
        Log.e(TAG, "onDestroy");
    }

    /**
     * Gives the back key to the first handler that claims it: the premium shop, then settings,
     * then the preview, then the control manager. Returning true means the key was consumed.
     */
    @Override
    public boolean onDoBackPressed() {
        // 백키 처리하고 넘기지 않는다면 처리 한 것이다.
        Log.e(TAG, "onDoBackPressed");

        // 프리미엄 서비스
        if (JBGLCapturePremiumService.getService().onBackPressed()) {
            // If an in-app purchase view is open, it is closed. Otherwise the shop itself is
            // closed, which restarts the camera.
            if (JBCAbstractInAppView.getSharedInAppView() != null) {
                JBGLCapturePremiumService.getService().releaseInAppView();
            } else {
                premiumServiceShopWillClose(JBGLCapturePremiumService.getService(),
                        JBGLCapturePremiumService.getService().getShopView());
            }
            return true;
        }

        // 설정 서비스
        if (JBGLCaptureSettingService.getService().onBackPressed()) {
            settingServiceViewWillClose(JBGLCaptureSettingService.getService(),
                    JBGLCaptureSettingService.getService().settingLayout);
            return true;
        }

        // 백 키 이벤트 먼저 물린다
        if (previewController != null) {
            // While a preview is showing, the preview handles the back key and later layers never
            // see it.
            previewController.onBackPressed();
            return true;
        }

        // 백 키 event 진행
        if (JBGLCaptureControlManager.getManager().onBackPressed() == true) {
            return true;
        }

        return false;
    }

    /**
     * When no preview is showing, the camera is stopped, any running timer is stopped and the tap
     * hint is hidden.
     */
    @Override
    public void onPause() {
        if (previewController == null) {
            // 카메라 정지
            JBGLCamera.getCamera().stop();
            // 타이머 & 인터벌 뷰 제거
            JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

            JBGLCaptureTimerView timerView = viewManager.getTimerView();
            // The timer is stopped only when it has a non-zero waiting time and is counting.
            if (timerView.waitingTime != 0 && timerView.timerCounting == true) {
                viewManager.getTimerView().stopTimer();
            }

            JBGLCaptureViewManager.getManager().hideTapHere();
        }

        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onPreCreate() {
        // Installs a fresh set of camera defaults. cameraOpened later reads "layoutKeys" and
        // "defaultFilterName" from them.
        JBGLCameraDefaults.setDefaults(new JBGLCameraDefaults());
    }

    @Override
    public void onPreviewCanceled(JBGLCapturePreviewManager controller, JBGLCapturePreviewManager.CancelType cancelType) {
        if (previewController != null) {
            // A home-type cancel in an app whose package name contains the fixed marker opens the
            // main activity by its class name, with "start" set to "camera", and finishes this
            // activity. If that class is not found, only the stack trace is printed and nothing
            // else happens.
            if(JBFeature.getAppPackageName().contains("Moldiv") && cancelType.isHome()) {
                try {
                    Class<?> clazz = Class.forName("com.privodex.Moldiv.main.MainActivity");
                    Intent intent = new Intent(this, clazz);
                    intent.putExtra("start", "camera");
                    startActivity(intent);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else {
                // The camera view is covered with an opaque black view while interval shooting,
                // function views, captures and the capturing layout are reset for a new shot.
                JBGLCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);
                // 카메라 셔터 리셋.
                JBGLCaptureCameraManager.getManager().resetIntervalShoot();
                JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

                // Shutter 버튼 갱신.
                JBGLCaptureViewManager.getManager().refreshShutterButton();
                // 타이머 & 인터벌 & 디렉팅 뷰 리셋.
                JBGLCaptureViewManager.getManager().resetFunctionViews();

                // 캡쳐 값 & 캐시 초기화
                JBGLCamera.getCamera().clearCapturingValuesAndCaches();

                // 캡쳐레이아웃 설정
                JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

                // 카메라 뷰 & 마스크 뷰 갱신
                JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

                // SetCameraCompletion
                Runnable Completion = new Runnable() {
                    @Override
                    public void run() {
                        // Once the preview has hidden itself, the camera is restarted after a 0.1
                        // delay. The preview manager is released only after that restart, so
                        // pause, resume and cameraOpened keep skipping camera work until then.
                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 카메라 오픈
                                    startAndConfigureCamera(0.0f);

                                    JBGLCaptureViewManager.getManager().showTapHere();

                                    if (previewController != null) {
                                        previewController.release();
                                        previewController = null;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0.1f);
                    }
                };

                // The preview hide animation plays together with the option view returning, and
                // the restart runnable is passed as its completion.
                Animator hideAnim = previewController.getHideViewsAnimatedWithCompletion(Completion);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        JBGLCaptureViewManager.getManager().showHideOptionViewAndPositionButtonWithAnimated(true, true),
                        hideAnim);

                JBAnimator.addAnimatorLayerTypeListener(hideAnim);
                animatorSet.start();
            }
        }
    }

    /**
     * Confirming a preview destroys and releases the camera and frees the preview bitmap. The
     * preview manager itself stays set until onDestroy.
     */
    @Override
    public void onPreviewConfirmed(JBGLCapturePreviewManager controller) {
        JBGLCamera.getCamera().destroyCamera();
        JBGLCamera.getCamera().release();
        controller.releaseBitmap();
    }

    @Override
    public void onResume() {
        // Dims the system bars, and onDestroy sets them visible again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        if (previewController == null) {
            // The camera is restarted only if its surface still exists. Otherwise the
            // surface-created path opens it instead.
            if(JBGLCamera.getCamera().isSurfaceContained()) {
                // 카메라 오픈
                startAndConfigureCamera(0.0f);
            }

            // The tap hint is reset and shown again only when no theme, collage, setting or shop
            // overlay is open.
            if(JBGLCaptureViewManager.getManager().getThemeLayout() != null && !JBGLCaptureViewManager.getManager().getThemeLayout().isShown() &&
                    JBGLCaptureViewManager.getManager().getCollageLayout() != null && !JBGLCaptureViewManager.getManager().getCollageLayout().isShown() &&
                    JBGLCaptureSettingService.getService().settingLayout == null && JBGLCapturePremiumService.getService().getShopView() == null) {
                // 클리어
                JBGLCaptureViewManager.getManager().hideTapHere(true);
                // 탭 안내 표시
                JBGLCaptureViewManager.getManager().showTapHere();
            }
        }

        super.onResume();
        Log.e(TAG, "onResume");
    }

    /**
     * A freed filter only needs the theme picker refreshed.
     */
    @Override
    public void premiumServiceFreed(JBGLCapturePremiumService service, JBGLCapturePremiumService.FreeType type) {
        if (type == JBGLCapturePremiumService.FreeType.FILTER) {
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }
    }

    @Override
    public void premiumServicePurchased(JBGLCapturePremiumService service,
            JBGLCapturePremiumService.InAppType inAppType) {
        // FULL refreshes both pickers, LAYOUT only the collage picker, and FILTER only the theme
        // picker. Any other type refreshes neither.
        if (inAppType == JBGLCapturePremiumService.InAppType.FULL
                || inAppType == JBGLCapturePremiumService.InAppType.LAYOUT) {
            JBGLCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
        }
        if (inAppType == JBGLCapturePremiumService.InAppType.FULL
                || inAppType == JBGLCapturePremiumService.InAppType.FILTER) {
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }
    }

    @Override
    public void premiumServiceShopWillAppear(JBGLCapturePremiumService service, View shopView) {
        // The camera is stopped on a new thread while the shop covers it.
        stopCamera(0.0f, JBThread.Type.NEW, null);
    }

    @Override
    public void premiumServiceShopWillClose(JBGLCapturePremiumService service, View shopView) {
        // Touches are blocked until the shop view is released. The completion then restarts the
        // camera, shows the tap hint if no picker is open, and unblocks touches.
        JBCInteraction.beginIgnoringAllEvents();

        service.releaseShopView(shopView, new Runnable() {

            @Override
            public void run() {
                startAndConfigureCamera(0.0f);

                if(JBGLCaptureViewManager.getManager().getThemeLayout() != null && !JBGLCaptureViewManager.getManager().getThemeLayout().isShown() &&
                    JBGLCaptureViewManager.getManager().getCollageLayout() != null && !JBGLCaptureViewManager.getManager().getCollageLayout().isShown()) {
                    JBGLCaptureViewManager.getManager().showTapHere();
                }
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Releases every manager and service exactly once. releasing is set first, so orientation
     * callbacks that arrive during teardown do nothing.
     */
    public void release() {
        if (released == false) {
            releasing = true;

            JBGLCaptureSensorManager.releaseManager();
            JBGLCaptureViewManager.releaseManager();
            JBGLCaptureControlManager.releaseManager();

            JBGLCaptureCameraManager.releaseManager();
            JBGLCaptureStoreManager.releaseManager();
            JBGLCaptureThemeManager.releaseManager();
            JBGLCaptureLayoutManager.releaseManager();

            JBGLCaptureSettingService.releaseService();
            JBGLCapturePremiumService.releaseService();
            JBGLCaptureLogService.releaseService();

            released = true;
        }
    }

    @Override
    public void sensorOrientationChanged(final JBOrientation orientation) {
        // Runs only while the camera is started and release has not begun. The same check is
        // repeated after the 0.35 rotation animation, because the camera may stop or release may
        // start while it plays.
        if (startedCamera && orientation != null && releasing == false) {
            JBGLCaptureViewManager.getManager()
                    .refreshOrientationAnimated(orientation, 0.35f, new Runnable() {
                        @Override
                        public void run() {
                            // Passes the new orientation on to the camera, the camera manager and
                            // the current GL process, in that order.
                            if (startedCamera && orientation != null && releasing == false) {
                                // 회전 값 JBGLCamera에 설정
                                JBGLCamera.getCamera().setScreenOrientation(orientation);
                                // 회전 값 JBGLCaptureCameraManager에 설정
                                JBGLCaptureCameraManager.getManager().refreshOrientation(orientation);
                                // 현재 GL 프로세스 회전 갱신
                                JBGLCaptureThemeManager.getManager().refreshCurrentGLProcess(orientation);
                            }
                        }
                    });
        }
    }

    /**
     * Changes the value logged on CANCEL; see getBasicCancelEventValue.
     */
    public void setBasicCancelEventValue(String basicCancelEventValue) {
        this.basicCancelEventValue = basicCancelEventValue;
    }

    // 설정서비스 값 변경 콜백
    @Override
    public void settingServiceChanged(JBGLCaptureSettingService service, HashMap info) {
        // Premium 값 변경 시
        if (info.get("type").equals("purchased")) {
            // The "purchased" type refreshes both the collage and theme pickers. A map without a
            // "type" entry throws NullPointerException at equals.
            JBGLCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }
        // 설정값들 변경 시
        else if (info.get("type").equals("value")) {
            // 변경된 값을 userdefaults key String 값으로 불러온다.
            String userDefaultKey = (String) info.get("userDefaultKey");

            // For "value" changes, userDefaultKey names the store key that changed. GRID refreshes
            // the grid and leveler view, GEO_TAG starts or removes location updates according to
            // the new stored value, and FRONT_REVERSE refreshes front-camera mirroring.
            if (userDefaultKey.equals(JBGLCaptureStoreManager.Key.GRID.toString())) {
                JBGLCaptureViewManager.getManager().refreshGridLevelerView();
            } else if (userDefaultKey.equals(JBGLCaptureStoreManager.Key.GEO_TAG.toString())) {
                if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {
                    JBGLCaptureSensorManager.getManager().startUpdatingLocation();
                } else {
                    JBGLCaptureSensorManager.getManager().removeLocation();
                }
            } else if (userDefaultKey.equals(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString())) {
                JBGLCaptureCameraManager.getManager().refreshFrontReverse();
            }
        }
    }

    // 설정 서비스 ShopView 가 나타날 때 콜백
    @Override
    public void settingServiceShopOpened(final JBGLCaptureSettingService service, final View settingLayout) {
        // Touches are blocked here, and this method never unblocks them. The setting service is
        // told it will dismiss before the shop is shown.
        JBCInteraction.beginIgnoringAllEvents();

        service.willDismiss();

        Runnable completion = new Runnable() {
            @Override
            public void run() {
                service.dismissSettingLayout(settingLayout, true, new Runnable() {
                    @Override
                    public void run() {
                        service.settingLayout = null;
                    }
                });
            }
        };

        // The shop opens without animation for the SETTING type. Its completion then dismisses the
        // setting layout and clears settingLayout.
        JBGLCapturePremiumService.getService()
                .presentShopViewWithoutAnimation(JBGLCaptureViewManager.getManager().getRootLayout(),
                        JBGLCapturePremiumService.InAppType.SETTING, completion, null);
    }

    // 설정 서비스 - 설정 뷰가 나타날 때
    @Override
    public void settingServiceViewWillAppear(JBGLCaptureSettingService service, View settingView) {
        // The camera is stopped on a new thread while the setting view covers it.
        stopCamera(0.0f, JBThread.Type.NEW, null);
    }

    // 설정 서비스 - 설정 뷰가 닫힐 때
    @Override
    public void settingServiceViewWillClose(JBGLCaptureSettingService service, final View settingView) {
        JBCInteraction.beginIgnoringAllEvents();

        // After the setting layout is dismissed, the camera restarts and the tap hint is shown.
        service.dismissSettingLayout(settingView, false, new Runnable() {
            @Override
            public void run() {
                startAndConfigureCamera(0.0f);

                // 탭 안내 표시
                JBGLCaptureViewManager.getManager().showTapHere();

                // After a 0.2 delay, settingLayout is cleared and touches are unblocked. A further
                // 0.1 delay later, the autofocus animation starts if the camera supports focus.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                // focus 버튼
                                if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
                                    JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.startAnimating();
                                }
                            }
                        }, 0.1f);

                        // 설정 서비스 초기화
                        JBGLCaptureSettingService.getService().settingLayout = null;
                        JBCInteraction.endIgnoringAllEvents();
                    }
                }, 0.2f);
            }
        });
    }

    /**
     * Starts the camera on a new thread and applies configureCamera on the main thread once it is
     * running.
     */
    public void startAndConfigureCamera(float delayTime) {
        startCamera(delayTime, JBThread.Type.NEW, new Runnable() {
            @Override
            public void run() {
                // 카메라 설정
                configureCamera();
            }
        });
    }

    /**
     * Does nothing when there is no camera. Once started, the camera is marked started, the
     * current orientation is reapplied, the views are refreshed, and the completion, if any, is
     * posted to the main thread.
     */
    public void startCamera(float delaySecond, JBThread.Type threadType, final Runnable completion) {
        if (JBGLCamera.getCamera() != null) {
            JBGLCamera.getCamera().start(delaySecond, threadType, new Runnable() {
                @Override
                public void run() {
                    startedCamera = true;

                    try {
                        // Orientation events that arrived while the camera was stopped were
                        // ignored, so the current screen orientation is pushed through now that
                        // startedCamera is true.
                        sensorOrientationChanged(JBGLCaptureSensorManager.getManager().getScreenOrientation());
                        JBGLCaptureViewManager.getManager().refreshViewsWhenInitCompleted();
                        JBGLCaptureViewManager.getManager().getZoomView().refreshViews();

                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stops the camera with the given delay and thread type. The completion is posted to the main
     * thread, and startedCamera is cleared only when the stop callback runs. Exceptions are logged
     * only.
     */
    public void stopCamera(float delaySecond, JBThread.Type threadType, final Runnable completion) {
        try {
            JBGLCamera.getCamera().stop(delaySecond, threadType, new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        JBThread.runAsyncOnMain(completion);
                    }
                    // Clearing this makes sensorOrientationChanged ignore rotations until the next
                    // start.
                    startedCamera = false;
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
