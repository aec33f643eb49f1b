/*
 * Runs the photo camera screen on top of GLIOCaptureActivity and hands a confirmed shot to
 * PhotoEditActivity. onPreCreate installs PhotoCaptureDefaults. onCreate loads the photo theme and
 * layout XML once on a new thread, and isInitialized reports whether that load has finished. A
 * static instance counter decides which onDestroy resets the loaded state. A confirmed preview
 * releases the camera, blocks input, writes an optional thumbnail and the full JPEG off the main
 * thread, then starts the editor either directly or with a shared-element transition from a
 * placeholder ImageView; cancel and back leave for MainActivity through finishToMainActivity.
 */
package com.privodex.Moldiv.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.aimg.edit.BasicEditor;
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.app.AppThread;
import com.privodex.function.layout.LayoutManager;
import com.privodex.support.social.SocialSaveView;
import com.privodex.util.BitmapUtil;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.GLIOCaptureActivity;
import com.pelratec.glio.capture.manager.GLIOCaptureControlManager;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;
import com.pelratec.glio.capture.service.GLIOCaptureLogService;
import com.pelratec.glio.preview.manager.GLIOCapturePreviewManager;

public class PhotoCaptureActivity extends GLIOCaptureActivity {
    private static final String TAG = "PhotoCaptureActivity";
    /**
     * This flag is static, so it is shared by all instances. A background thread sets it once the
     * theme and layout XML are loaded, and onDestroy of the latest instance clears it so the next
     * instance loads them again.
     */
    private static boolean initialized = false;
    /**
     * Incremented by every onCreate and never decremented, so with two overlapping screens the
     * first gets 1 and the second 2; when the first is destroyed, 1 != 2 and the flag is left
     * alone.
     */
    private static int latestInstance = 0;
    private int instanceId;
    /**
     * Set by a CANCEL control event so that finishToMainActivity skips the cancel logging that a
     * plain back exit records.
     */
    private boolean isCanceled = false;

    /**
     * Logs the cancel unless the cancel button already led here, then opens MainActivity with
     * start=camera and closes this screen. overridePendingTransition follows finish so that the
     * left-in/right-out pair replaces the default exit animation.
     */
    private void finishToMainActivity()
    {
        if(!isCanceled) {
            GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParam("FirstAction", getBasicCancelEventValue()));
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParam("Camera", getBasicCancelEventValue()));
        }

        Intent intent = new Intent(PhotoCaptureActivity.this, MainActivity.class);
        intent.putExtra("start", "camera");
        startActivity(intent);
        finish();
        overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
    }

    @Override
    protected boolean isInitialized() {
        return PhotoCaptureActivity.initialized;
    }

    @Override
    public void onControlEvent(GLIOCaptureControlManager.EventType eventType, Object object) {
        super.onControlEvent(eventType, object);

        if(GLIOCaptureControlManager.EventType.CANCEL == eventType) {
            GLIOCamera.getCamera().stop();
            isCanceled = true;

            // When the white-balance layout is hidden, the cancel is routed through the regular
            // back handling; while it is shown, the screen goes straight to MainActivity.
            if (GLIOCaptureViewManager.getManager().getWbLayout().shown == false) {
                onBackPressed();
            }else {
                finishToMainActivity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is taken before the base class runs, so that onDestroy can tell whether a newer
        // instance has been created since.
        instanceId = ++latestInstance;

        // The flag is set only at the end of the background run, so isInitialized reports false
        // until then, and another onCreate in that window starts a second load.
        if (!initialized) {
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    GLIOCaptureThemeManager.setThemes("xml/capture_themes_photo.xml");
                    LayoutManager.setLayouts("xml/capture_layouts_photo.xml");

                    int t = 1 << 1 >> 1;

                    initialized = true;
                }
            }, AppThread.Type.NEW);
        }

        super.onCreate(savedInstanceState);

        // Value logged for a plain cancel; PhotoCaptureLogService, named as logServiceClass in
        // PhotoCaptureDefaults, rewrites it to "Cancel" for the Camera event.
        this.setBasicCancelEventValue("Gallery");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later instance reloads themes and layouts, unless a newer instance
        // has already been created.
        if (instanceId == latestInstance)
            initialized = false;
    }

    @Override
    public boolean onDoBackPressed() {
        // When the base class does not consume back, the screen exits to MainActivity; true is
        // returned in every case.
        if (!super.onDoBackPressed()) {
            finishToMainActivity();
        }

        return true;
    }

    @Override
    protected void onPreCreate() {
        GLIOCameraDefaults.setDefaults(new PhotoCaptureDefaults());
    }


    @Override
    public void onPreviewConfirmed(final GLIOCapturePreviewManager manager) {
        // The camera is torn down here, and the rest of the flow uses only the bitmap and metadata
        // held by manager.
        GLIOCamera.getCamera().destroyCamera();
        GLIOCamera.getCamera().release();

        manager.showIndicatorView(this);

        // 화면 조작 금지
        GlobalInteraction.beginIgnoringAllEvents();

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                final String pathofBmp = GlobalControl.getTempPath() + "/original.jpg";
                String thumbnailPath = GlobalControl.getTempPath() + "/thumbnail.jpg";

                // A thumbnail is made only when the longest side exceeds the limit; with a limit
                // of 1000, for example, a 4000x3000 capture needs one and an 800x600 capture does
                // not.
                boolean needThumbnail = Math.max(manager.getBitmap().getWidth(), manager.getBitmap().getHeight()) > SizeLengthManager.getThumbnailMaxImageLength();
                boolean useThumbnail = false;

                ///////////////////////////////////////////////////////////////////////////////////////////////////////////
                ////// create thumbnail bitmap
                ///////////////////////////////////////////////////////////////////////////////////////////////////////////

                // 썸네일 생성
                if(needThumbnail) {
                    // Passes the limit squared as a pixel budget plus the limit as a side length;
                    // with a limit of 1000 the budget is 1,000,000 pixels.
                    Bitmap thumbnailBitmap = BitmapEngine.createResizedBitmapLimitedPixels(manager.getBitmap(),
                                                    SizeLengthManager.getThumbnailMaxImageLength() * SizeLengthManager.getThumbnailMaxImageLength(),
                                                    SizeLengthManager.getThumbnailMaxImageLength(), false, false);

                    // useThumbnail becomes true only after the JPEG is written at quality 95. A
                    // failed write is printed, and the editor then gets no ThumbnailUri.
                    try {
                        BitmapUtil.writeJpeg(thumbnailBitmap, 95, thumbnailPath, null);
                        thumbnailBitmap.recycle();
                        useThumbnail = true;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                // Final copy, because the anonymous callbacks below cannot capture the reassigned
                // useThumbnail.
                final boolean USE_THUMBNAIL = useThumbnail;


                ///////////////////////////////////////////////////////////////////////////////////////////////////////////
                ////// create original bitmap
                ///////////////////////////////////////////////////////////////////////////////////////////////////////////

                manager.getMetadata().saveBitmapAndMetadata(manager.getBitmap(), pathofBmp, false, null, new Runnable() {
                    @Override
                    public void run() {
                        // Callback passed to saveBitmapAndMetadata; it builds the editor intent,
                        // using the plain file path parsed directly as the Uri.
                        final Uri uri = Uri.parse(pathofBmp);

                        final Intent intent = new Intent(PhotoCaptureActivity.this, PhotoEditActivity.class);

                        intent.setType("image/jpeg");

                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Camera");
                        intent.putExtra("Orientation", 0);
                        // The placeholder view below is tagged with the same SHARED_KEY, so the
                        // editor side can use the matching shared-element name.
                        intent.putExtra("SharedKey", SHARED_KEY);
                        intent.putExtra("EntranceType", BasicEditor.EntranceType.CAMERA.asString());

                        if(USE_THUMBNAIL) {
                            intent.putExtra("ThumbnailUri", Uri.parse(thumbnailPath));
                        }

                        // setFlags overwrites all flags, so on the direct path below SINGLE_TOP is
                        // replaced by NO_ANIMATION.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setClass(PhotoCaptureActivity.this, PhotoEditActivity.class);

                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The social save view counts only while it is attached to a
                                // parent.
                                boolean exsistSocialButton       = manager.getSocialViewManager() != null && manager.getSocialViewManager().getSocialViewable() != null && manager.getSocialViewManager().getSocialViewable().getView().getParent() != null ;
                                if (!exsistSocialButton && manager.getImageView() == null) {
                                    // 소셜 버튼도 이미지 뷰도 없으면 바로 종료한다.
                                    manager.releaseBitmap();

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                    // 화면 조작 활성화
                                    GlobalInteraction.endIgnoringAllEvents();

                                    startActivity(intent);
                                    finishAfterTransition();

                                    return;
                                }
                                else {
                                    // Both remaining cases animate from a placeholder view sized
                                    // to the on-screen thumbnail; this extra passes the capture
                                    // class to the editor.
                                    intent.putExtra("FinishAfterTransition", PhotoCaptureActivity.class);

                                    RectF thumbnailViewFrame;

                                    // The social view's processed thumbnail frame takes priority
                                    // over the image view's window rectangle.
                                    if (exsistSocialButton) {
                                        thumbnailViewFrame = ((SocialSaveView) manager.getSocialViewManager().getSocialViewable()).getProcessedThumbnailViewFrame();
                                    }else {
                                        thumbnailViewFrame = PositionUtil.getRectFInWindow(manager.getImageView());
                                    }

                                    // Image view 생성
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) thumbnailViewFrame.width(), (int) thumbnailViewFrame.height());

                                    final ImageView imageView = new ImageView(PhotoCaptureActivity.this);

                                    imageView.setLayoutParams(params);
                                    imageView.setX(thumbnailViewFrame.left);
                                    // The top cutout inset is subtracted from the window-relative
                                    // top before the view is placed in previewController.
                                    imageView.setY(thumbnailViewFrame.top - GlobalFeature.getCutoutInsetTop());
                                    previewController.addView(imageView);


                                    // 프레임이 올라간 이후
                                    manager.releaseBitmap();

                                    // After a 0.01 delay this starts the editor with a scene
                                    // transition from the placeholder, and re-enables input just
                                    // before doing so.
                                    AppThread.runAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                            Pair<View, String>[] transitionViews = new Pair[1];
                                            transitionViews[0] = Pair.create((View)imageView, PhotoCaptureActivity.SHARED_KEY);

                                            // 화면 조작 활성화
                                            GlobalInteraction.endIgnoringAllEvents();

                                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PhotoCaptureActivity.this, transitionViews);

                                            ActivityCompat.startActivity(PhotoCaptureActivity.this, intent, options.toBundle());
                                        }
                                    }, 0.01f);
                                }

                            }
                        });

                    }
                });

            }
        }, AppThread.Type.NEW);
    }

}
