/*
 * Runs photo capture on top of GLIOCamera. It picks single-slot or multi-slot shooting, paces
 * interval shooting, and fades the shutter and black covers on the camera's preview layout. When a
 * capture ends it builds the layout image, starts an auto-save if asked, and reports to the
 * ShootCallback. The flow goes from shoot into singleShoot or multiShoot, then into the camera,
 * and back through this class's OnCaptureListener methods. Interval state is shared between shoot
 * and those callbacks. Input is blocked with beginIgnoringAllEvents before each capture and
 * re-enabled by the end runnable handed to the camera.
 */
package com.pelratec.glio.capture.manager;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalMetadata;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppThread;
import com.privodex.function.layout.Layout;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.camera.GLIOCameraBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLIOCaptureCameraManager implements GLIOCamera.OnCaptureListener {

    /**
     * For a single shot both prepared events fire together when the capture begins. For a multi
     * shot, first-prepared fires at slot 0 and final-prepared at the last slot.
     */
    public interface ShootCallback {
        void cameraIntervalShootingBegan(float interval);
        void cameraFirstShootPrepared();
        void cameraFinalShootPrepared();
        void cameraFinalShootCompleted(GLIOCameraBitmap bitmap, GlobalMetadata metadata);
    }

    private static final String TAG = "CameraManager";

    /* singleton */
    private static GLIOCaptureCameraManager sharedInstance;
    /**
     * Returns null until newManager has run and again after releaseManager.
     */
    public static GLIOCaptureCameraManager getManager() { return sharedInstance; }
    public static void newManager(Context context, Map map) { sharedInstance = new GLIOCaptureCameraManager(context, map); }
    /**
     * releaseManager dereferences the instance, so calling it before newManager or twice in a row
     * throws a NullPointerException.
     */
    public static void releaseManager() { sharedInstance.release(); sharedInstance = null; }

    public GLIOCaptureCameraManager(Context context, Map map) {
        GLIOCamera.newCamera(context, map);
        // Registers this manager for the camera created on the line above, so every capture event
        // comes back here.
        GLIOCamera.getCamera().setOnCameraCaptureListener(this);
    }

    /**
     * Acts as a generation number for delayed interval shots: each interval shot increments it,
     * and a pending shot runs only if the number is still the one it saw. resetIntervalShoot sets
     * it back to 0.
     */
    private int intervalShootingCount = 0;
    /**
     * Set on the first interval shot, which runs with no delay; later shots see it and wait for
     * the interval.
     */
    private boolean intervalShooting;

    public boolean getIntervalShooting() {
        return intervalShooting;
    }

    /**
     * May be null; every use checks for null first.
     */
    private ShootCallback shootListener;

    //=================================================================================================
    // MARK: - Camera Capture
    //=================================================================================================



    /** 캡쳐 시작시점의 셔터 키기 */
    public void showShutterView(float duration, Runnable completion) {

        // The float argument is the start delay; the fade to opaque itself always lasts 0.1.
        GlobalAnimator.animateView(GLIOCamera.getCamera().previewLayout.getShutterView(),

                /* duration */ 0.1f,

                /* delay */ duration,

                /* callback */ new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> plist) {
                        plist.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                },

                /* completion */ completion);

    }

    public void showShutterViewNoAnimated() {

        // Makes the shutter opaque at once, with no animation.
        GLIOCamera.getCamera().previewLayout.getShutterView().setAlpha(1.0f);

    }

    /** 캡쳐 끝났을때 셔터 끄기 */
    public void hideShutterView(float duration, Runnable completion) {

        GlobalAnimator.animateView(GLIOCamera.getCamera().previewLayout.getShutterView(),

                /* duration */ 0.1f,

                /* delay */ duration,

                /* callback */ new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> plist) {
                        plist.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                },

                /* completion */ completion);
    }

    public void hideShutterViewNoAnimated() {

        GLIOCamera.getCamera().previewLayout.getShutterView().setAlpha(0.0f);

    }

    //=================================================================================================
    // MARK: - Shoot
    //=================================================================================================

    public void shoot() {

        // 멀티샷
        boolean singleShoot = (GLIOCaptureLayoutManager.getManager().getCapturingLayout().slotCount <= 1);

        // delay
        float delay = GLIOCaptureStoreManager.getManager().getFloat(GLIOCaptureStoreManager.Key.INTERVAL);
        // The delay is dropped for a single-slot layout or a zero interval. With interval 3 and 4
        // slots, the first call sets count 1 and runs at once, marking interval shooting on. The
        // second call, chained from onCaptureMultiProcessEnded, sets count 2, notifies the
        // listener and waits 3.
        if (delay == 0.0f || singleShoot) {
            delay = 0.0f;
        } else {

            intervalShootingCount ++;

            if (intervalShooting) {
                if (shootListener != null) {
                    shootListener.cameraIntervalShootingBegan(delay);
                }
            } else {
                delay = 0.0f;
                intervalShooting = true;
            }
        }
        // Copied into finals for the runnable. If resetIntervalShoot or another shoot changes the
        // count before the delay ends, the runnable sees a different count and does nothing; e.g.
        // captured 2 against a reset 0.
        final int nowIntervalSingleShootCount = intervalShootingCount;
        final boolean nowSingleShoot = singleShoot;

        // 촬영하기
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (nowIntervalSingleShootCount == intervalShootingCount) {
                    if (nowSingleShoot) {
                        singleShoot();
                    } else {
                        multiShoot();
                    }
                }
            }
        }, /* delay */ delay);

    }

    /** - onCaptureSingle */
    public void singleShoot() {

        // 프리뷰 요청
        final boolean previewShoot = GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.SILENT_MODE);

        // interaction
        GlobalInteraction.beginIgnoringAllEvents();

        // 촬영하기
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // 원본 요청
                final boolean originalShoot = GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.SAVE_ORIGINAL);
                // These settings are read when the runnable runs, not when singleShoot was called;
                // only the silent-mode flag is read up front.
                final boolean isSaveAuto = GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.SAVE_AUTO);

                // Silent mode takes a preview capture and otherwise an original capture. Both are
                // handed the runnable that re-enables input when the camera finishes.
                if (!previewShoot) {
                    GLIOCamera.getCamera().singleCaptureOriginal(GLIOCaptureSensorManager.getManager().getLocation(),
                            originalShoot, isSaveAuto,
                            /*end*/ GlobalInteraction.getEndIgnoringAllEventsRunnable());

                } else {
                    GLIOCamera.getCamera().singleCapturePreview(GLIOCaptureSensorManager.getManager().getLocation(),
                            originalShoot, isSaveAuto,
                            /*end*/ GlobalInteraction.getEndIgnoringAllEventsRunnable());
                }

            }
        }, 0.0f);

    }

    /** - onCaptureMulti */
    public void multiShoot() {

        // 끝의 슬롯인지 체크
        final boolean completed = (GLIOCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex()
                == (GLIOCaptureLayoutManager.getManager().getCapturingLayout().slotCount - 1));

        // interaction
        GlobalInteraction.beginIgnoringAllEvents();

        // 촬영하기
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // 자동 저장 요청
                final boolean isSaveAuto = GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.SAVE_AUTO);

                // 첫 싯작이면 캡쳐 이미지 클리어
                if (GLIOCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() == 0) {
                    // Slot index 0 means a new multi-shot sequence, so values and caches left from
                    // the previous one are cleared before the index moves.
                    GLIOCamera.getCamera().clearCapturingValuesAndCaches();
                }
                // The index advances before the capture starts, so it already points at the next
                // slot while this one is processed.
                GLIOCaptureLayoutManager.getManager().countUpCapturingLayoutSlotIndex();

                // 프리뷰 멀티 촬영하기
                GLIOCamera.getCamera().multipleCapturePreview(GLIOCaptureSensorManager.getManager().getLocation(),
                        completed, isSaveAuto,
                        /*end*/ GlobalInteraction.getEndIgnoringAllEventsRunnable());

            }
        }, 0.0f);
    }

    //=================================================================================================
    // MARK: - GLIOCamera.OnCaptureListener
    //=================================================================================================

    @Override
    public void onCaptureSingleBegan(GLIOCamera camera) {

        // A single shot is both the first and the final shot, so both events fire back to back.
        if (shootListener != null) {
            shootListener.cameraFirstShootPrepared();
            shootListener.cameraFinalShootPrepared();
        }
    }

    @Override
    public void onCaptureSingleEnded(GLIOCamera camera, final GLIOCameraBitmap bitmap, final GlobalMetadata metadata, final boolean saveAuto) {

        // 검정배경 화면 준비
        GLIOCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);

        // 자동저장 세팅
        metadata.saveAuto = saveAuto;

        // Other layout types pass the camera bitmap on as it is. The MAGAZINE type waits for the
        // processed original, composes it into the layout image, and only then saves and reports.
        if (GLIOCaptureLayoutManager.getManager().getCapturingLayout().type != Layout.Type.MAGAZINE) {

            if (saveAuto) {
                onCaptureSaveAuto(bitmap, metadata);
            }

            if (shootListener != null) {
                shootListener.cameraFinalShootCompleted(bitmap, metadata);
            }

        } else {

            bitmap.setOnProcessedOriginalListener(new GLIOCameraBitmap.OnProcessedOriginalListener() {
                @Override
                public void onProcessedOriginalBitmap(GLIOCameraBitmap cameraBitmap, Bitmap bitmap) {

                    // 레이아웃 이미지 가져오기
                    List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                    List<AGSizeF> bitmapSizeList = new ArrayList<AGSizeF>();
                    List<Boolean> capturePreviewList = new ArrayList<Boolean>();

                    // The three lists are parallel: entry i of each describes the same image, here
                    // a single one.
                    bitmapList.add(bitmap);
                    bitmapSizeList.add(new AGSizeF(bitmap.getWidth(), bitmap.getHeight()));
                    capturePreviewList.add(metadata.capturePreview);

                    // The parameter is reassigned to the composed layout image, which is what gets
                    // wrapped, saved and reported.
                    bitmap = GLIOCaptureLayoutManager.getManager().getLayoutImage(GLIOCaptureLayoutManager.getManager().getCapturingLayout(), null,
                            bitmapList, bitmapSizeList, capturePreviewList);

                    // The lists are emptied once getLayoutImage has returned.
                    bitmapList.clear();
                    bitmapSizeList.clear();
                    capturePreviewList.clear();

                    GLIOCameraBitmap newBitmap = new GLIOCameraBitmap();
                    newBitmap.initBitmap(null, bitmap);

                    if (saveAuto) {
                        onCaptureSaveAuto(newBitmap, metadata);
                    }

                    if (shootListener != null) {
                        shootListener.cameraFinalShootCompleted(newBitmap, metadata);
                    }

                }
            });

        }
    }

    @Override
    public void onCaptureMultiBegan(GLIOCamera camera) {

    }

    @Override
    public void onCaptureMultiProcessBegan(GLIOCamera camera, int captureIndex, boolean isPreview) {

        // 첫번째 촬영 준비 완료
        if (captureIndex == 0) {
            if (shootListener != null) {
                shootListener.cameraFirstShootPrepared();
            }
        }

        // 끝의 촬영 준비 완료
        if (captureIndex == (GLIOCaptureLayoutManager.getManager().getCapturingLayout().slotCount - 1)) {

            // The last slot is slotCount - 1; e.g. with 4 slots captureIndex 3 reports
            // final-prepared and raises the black cover over the preview.
            if (shootListener != null) {
                shootListener.cameraFinalShootPrepared();
            }

            Log.i(TAG, "previewLayout.getBlackView().setAlpha(1.0f)");

            // 검정배경 화면 준비
            GLIOCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);
        }

    }

    @Override
    public void onCaptureMultiProcessEnded(GLIOCamera camera, int captureIndex, boolean isPreview) {

        // View 이미지 업데이트
        GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
        GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
        GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

        // In interval mode the next shot is chained from here, so the sequence advances one slot
        // per finished capture. Otherwise the function views are reset.
        if (intervalShooting) {
            shoot();
        } else {
            GLIOCaptureViewManager.getManager().resetFunctionViews();
        }

    }

    @Override
    public void onCaptureMultiEnded(final GLIOCamera camera, final List<HashMap<String, Object>> infos, final GlobalMetadata metadata, final boolean saveAuto) {

        // saveAuto is written into the metadata before the async work, so any save that follows
        // carries the flag.
        metadata.saveAuto = saveAuto;

        // 인터벌 변수 원복
        this.resetIntervalShoot();

        // Interval state was reset above, so a delayed shot still pending sees a changed count and
        // is skipped. The infos are unpacked on a new thread, and the layout image is built on the
        // main thread.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                List<String> capturedFilePathList = new ArrayList<String>();
                List<AGSizeF> sizeList = new ArrayList<AGSizeF>();
                List<Boolean> capturePreviewList = new ArrayList<Boolean>();

                // Each info map must hold a String under path, an AGSizeF under size and a Boolean
                // under isPreview. Other types throw ClassCastException, and a missing key adds
                // null to that list.
                for (HashMap<String, Object> info : infos) {
                    capturedFilePathList.add((String) info.get("path"));
                    sizeList.add((AGSizeF) info.get("size"));
                    capturePreviewList.add((Boolean) info.get("isPreview"));
                }

                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        // 레이아웃 이미지 가져오기
                        Bitmap bitmap = GLIOCaptureLayoutManager.getManager().getLayoutImage(GLIOCaptureLayoutManager.getManager().getCapturingLayout(), capturedFilePathList, /* bitmap */ null, sizeList, capturePreviewList);

                        capturedFilePathList.clear();
                        sizeList.clear();
                        capturePreviewList.clear();

                        // bitmap Create
                        GLIOCameraBitmap newBitmap = new GLIOCameraBitmap();
                        newBitmap.initBitmap(null, bitmap);

                        // 자동저장 촬영방식
                        if (saveAuto) {
                            onCaptureSaveAuto(newBitmap, metadata);
                        }

                        // Shoot Listener
                        if (shootListener != null) {
                            shootListener.cameraFinalShootCompleted(newBitmap, metadata);
                        }

                    }
                });

            }
        }, AppThread.Type.NEW);


    }

    @Override
    public void onCaptureOriginalBegan(GLIOCamera camera) {

        // 얼라인먼트 사용 안함
        GLIOCaptureStoreManager.getManager().useOrientation = false;

        // Orientation use stays off from here until the shutter fade-out completes in
        // onCaptureOriginalEnded. The shutter fades in after a 0.15 delay.
        this.showShutterView(0.15f, null);

    }

    @Override
    public void onCaptureOriginalEnded(GLIOCamera camera) {

        // The shutter fades out after a 0.30 delay, and only then is orientation use switched back
        // on.
        this.hideShutterView(0.30f, new Runnable() {
            @Override
            public void run() {

                GLIOCaptureStoreManager.getManager().useOrientation = true;
            }
        });

    }

    @Override
    public void onCapturePreviewBegan(GLIOCamera camera) {

        // interaction
        GlobalInteraction.beginIgnoringAllEvents();
        // 얼라인먼트 사용 안함
        GLIOCaptureStoreManager.getManager().useOrientation = false;

        // For preview captures the shutter turns opaque at once, and input stays blocked until the
        // fade-out in onCapturePreviewEnded completes.
        this.showShutterViewNoAnimated();

    }

    @Override
    public void onCapturePreviewEnded(GLIOCamera camera) {

        this.hideShutterView(0.30f, new Runnable() {
            @Override
            public void run() {

                GLIOCaptureStoreManager.getManager().useOrientation = true;
                // This ends the event blocking started in onCapturePreviewBegan, after the shutter
                // has fully faded.
                GlobalInteraction.endIgnoringAllEvents();

            }
        });

    }

    //=================================================================================================
    // MARK: - AutoSave
    //=================================================================================================

    public void onCaptureSaveAuto(GLIOCameraBitmap processedBitmap, final GlobalMetadata metadata) {

        // The save waits for the processed original bitmap; the file name is the store path plus a
        // timestamp name and .jpg.
        processedBitmap.setOnProcessedOriginalListener(new GLIOCameraBitmap.OnProcessedOriginalListener() {

            @Override
            public void onProcessedOriginalBitmap(GLIOCameraBitmap cameraBitmap, final Bitmap bitmap) {

                String savingBitmapFilePath = GlobalControl.getStorePath() + "/" + GlobalControl.getTimeStampName() + ".jpg";

                // The JPEG and metadata are written on a new thread, so the callback that delivers
                // the bitmap is not held up.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        // 사진 저장
                        metadata.saveBitmapAndMetadata(bitmap, savingBitmapFilePath, null, null);

                    }
                }, AppThread.Type.NEW);

            }
        });

    }

    //=================================================================================================
    // MARK: - Public Methods
    //=================================================================================================

    public void showHideShutterView(Runnable completion) {
        // Flash: the shutter fades in with no delay, and when that finishes it fades out, after
        // which the caller's completion runs.
        this.showShutterView(0.0f, new Runnable() {
            @Override
            public void run() {
                hideShutterView(0.0f, completion);
            }
        });
    }

    public void hideCameraViewAnimated() {

        // Fading the black cover to opaque over 0.20 hides the camera preview;
        // showCameraViewAnimated does the reverse.
        GlobalAnimator.animateView(GLIOCamera.getCamera().previewLayout.getBlackView(),

                /* duration */ 0.20f,

                /* callback */ new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> plist) {
                        plist.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                });

    }

    public void showCameraViewAnimated() {

        GlobalAnimator.animateView(GLIOCamera.getCamera().previewLayout.getBlackView(),

                /* duration */ 0.20f,

                /* callback */ new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> plist) {
                        plist.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                });

    }

    public void resetIntervalShoot() {
        // Clears both interval fields; the count change also cancels any delayed shot still
        // pending.
        intervalShooting = false;
        intervalShootingCount = 0;
    }

    public void setShootListener(ShootCallback callback) {
        this.shootListener = callback;
    }

    public void refreshFrontReverse() {

        // 전면 카메라 좌우반전
        if (GLIOCaptureLayoutManager.getManager().getCapturingLayout().type == Layout.Type.MAGAZINE ||
                GLIOCaptureLayoutManager.getManager().getCapturingLayout().type == Layout.Type.MOLDIV_BASIC) {
            // The two listed layout types always mirror; every other type follows the
            // FRONT_REVERSE setting.
            GLIOCamera.getCamera().mirrorMode = true;

        } else {

            // 전면카메라 모드 세팅
            boolean isFrontReverse = GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.FRONT_REVERSE);
            GLIOCamera.getCamera().mirrorMode = isFrontReverse;
        }
    }

    public void refreshOrientation(AGOrientation orientation) {

        // 마스크
        GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().setOrientation(orientation);

        // 캡쳐 layout 화면비율 변경
        if (GLIOCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() == 0
                && GLIOCaptureLayoutManager.getManager().getCapturingLayout().needChangeAspect()) {
            // The aspect only changes while no slot has been captured yet (index 0), so slots that
            // are already filled keep the aspect they were shot in.
            GLIOCaptureLayoutManager.getManager().getCapturingLayout().changeAspect(orientation);
            GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
        }

        // View 이미지 업데이트
        GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
        GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();

    }

    //=================================================================================================
    // MARK: - Finalize
    //=================================================================================================

    public void release() {
        // The listener is dropped before the camera is released.
        shootListener = null;
        GLIOCamera.releaseCamera();
    }
}
