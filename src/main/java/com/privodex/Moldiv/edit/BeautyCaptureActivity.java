/*
 * Camera screen for the beauty capture flow. It installs BeautyCaptureDefaults, loads the beauty
 * capture themes on a background thread, and routes cancel and back events to MainActivity. When a
 * preview is confirmed it writes the photo (plus a thumbnail for large images) to the temp path
 * and opens PhotoEditActivity. That launch uses a shared-element transition from the preview or
 * social save view when one is on screen. The static initialized and latestInstance fields are
 * shared by all instances, so an older instance being destroyed cannot clear the flag that a newer
 * one relies on.
 */
package com.privodex.Moldiv.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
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
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.app.AppThread;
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

/**
 * MOLDIV beauty capture activity.
 */

public class BeautyCaptureActivity extends GLIOCaptureActivity
{
    private static final String TAG = "BeautyCaptureActivity";

    /**
     * Static, so it is shared across instances. The theme load sets it to true and onDestroy() of
     * the latest instance resets it, so the next creation loads the themes again.
     */
    private static boolean initialized = false;

    /**
     * Counts onCreate calls across all instances; for example, A gets id 1 and B gets id 2, so
     * when A is destroyed afterwards 1 != 2 and initialized stays true for B.
     */
    private static int latestInstance = 0;

    /**
     * This instance's value of latestInstance at creation, compared in onDestroy.
     */
    private int instanceId;

    /**
     * Set by the CANCEL control event just before leaving, so finishToMainActivity skips its
     * first-action and camera logging on that path.
     */
    private boolean isCanceled = false;

    @Override
    protected boolean isInitialized()
    {
        // Reports the shared flag, which turns true only after the background theme load returns,
        // so it can still be false while onCreate runs.
        return initialized;
    }

    @Override
    protected void onPreCreate()
    {
        // Replaces the camera defaults with the beauty map (classes, icons, analytics routes) for
        // this activity.
        GLIOCameraDefaults.setDefaults(new BeautyCaptureDefaults());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Pre-increment keeps the id equal to the new counter value, starting at 1.
        instanceId = ++latestInstance;

        // load capture themes in background
        if (!initialized)
            AppThread.runAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on a new thread; initialized is set only after setThemes returns, so a
                    // throwing load leaves the flag false.
                    GLIOCaptureThemeManager.setThemes("xml/capture_themes_beauty.xml");

                    initialized = true;
                }
            }, AppThread.Type.NEW);

        // call super
        super.onCreate(savedInstanceState);

        // "Gallery" becomes the cancel label used in finishToMainActivity's logs;
        // BeautyCaptureLogService renames Camera=Gallery to Cancel.
        setBasicCancelEventValue("Gallery");
    }

    /**
     * Called when the control action event finished.
     *
     * @param type Constant event type.
     * @param data Optional data object.
     */
    @Override
    public void onControlEvent(GLIOCaptureControlManager.EventType type, Object data)
    {
        // call super
        super.onControlEvent(type, data);

        // The base class handles the event first; only CANCEL gets extra handling here.
        if (GLIOCaptureControlManager.EventType.CANCEL == type)
        {
            GLIOCamera.getCamera().stop();

            isCanceled = true;

            GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();

            // With the white-balance or smoothing layout open, the screen leaves straight to
            // MainActivity; otherwise it goes through back handling, which reaches
            // finishToMainActivity via onDoBackPressed if the base class does not consume it.
            if (captureViewManager.getWbLayout().shown || captureViewManager.getSmoothingLayout().isShown())
            {
                finishToMainActivity();
            }
            else
            {
                onBackPressed();
            }
        }
    }

    @Override
    public void onPreviewConfirmed(final GLIOCapturePreviewManager previewManager)
    {
        // The camera is destroyed and released before the bitmap is written, since the capture
        // screen is about to be left.
        GLIOCamera.getCamera().destroyCamera();
        GLIOCamera.getCamera().release();

        previewManager.showIndicatorView(this);

        // Input stays blocked until one of the two main-thread branches below calls
        // endIgnoringAllEvents.
        GlobalInteraction.beginIgnoringAllEvents();

        AppThread.runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // Fixed file names in the temp directory, so each capture overwrites the previous
                // files.
                final String pathofBmp = GlobalControl.getTempPath() + "/original.jpg";
                final String thumbnailPath = GlobalControl.getTempPath() + "/thumbnail.jpg";

                boolean thumbnailSaved = false;

                // A thumbnail is made only when the longest side exceeds the limit L, resized to
                // at most L×L pixels; for example, with L = 1000 a 4000×3000 capture gets one and
                // an 800×600 capture does not.
                if (Math.max(previewManager.getBitmap().getWidth(), previewManager.getBitmap().getHeight()) > SizeLengthManager.getThumbnailMaxImageLength())
                {
                    Bitmap thumbnailBitmap = BitmapEngine.createResizedBitmapLimitedPixels(previewManager.getBitmap(), SizeLengthManager.getThumbnailMaxImageLength() * SizeLengthManager.getThumbnailMaxImageLength(), SizeLengthManager.getThumbnailMaxImageLength(), false, false);

                    try
                    {
                        BitmapUtil.writeJpeg(thumbnailBitmap, 95, thumbnailPath, null);
                        thumbnailBitmap.recycle();
                        thumbnailSaved = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // the thumbnail is only used when it was written successfully
                final boolean USE_THUMBNAIL = thumbnailSaved;

                // Runs the callback once the full image and metadata are saved; the UI work inside
                // is then posted to the main thread.
                previewManager.getMetadata().saveBitmapAndMetadata(previewManager.getBitmap(), pathofBmp, false, null, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Uri uri = Uri.parse(pathofBmp);

                        final Intent shareIntent = new Intent(BeautyCaptureActivity.this, PhotoEditActivity.class);

                        shareIntent.setType("image/jpeg");
                        shareIntent.setAction(Intent.ACTION_VIEW);
                        shareIntent.setData(uri);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Camera");
                        shareIntent.putExtra("Orientation", 0);
                        shareIntent.putExtra("SharedKey", SHARED_KEY);
                        shareIntent.putExtra("EntranceType", BasicEditor.EntranceType.CAMERA.asString());

                        // The edit screen receives a thumbnail URI only if the JPEG write above
                        // succeeded.
                        if (USE_THUMBNAIL)
                            shareIntent.putExtra("ThumbnailUri", Uri.parse(thumbnailPath));

                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        shareIntent.setClass(BeautyCaptureActivity.this, PhotoEditActivity.class);

                        AppThread.runAsyncOnMain(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Counts as shown only when the manager and viewable exist and the
                                // viewable's view is attached to a parent.
                                boolean isSocialViewShown = previewManager.getSocialViewManager() != null && previewManager.getSocialViewManager().getSocialViewable() != null && previewManager.getSocialViewManager().getSocialViewable().getView().getParent() != null;

                                // no view to animate from: start without shared element transition
                                if (!isSocialViewShown && previewManager.getImageView() == null)
                                {
                                    previewManager.releaseBitmap();

                                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                    GlobalInteraction.endIgnoringAllEvents();

                                    startActivity(shareIntent);
                                    finishAfterTransition();

                                    return;
                                }

                                // Set only on the animated path; the plain path above finishes
                                // this activity itself.
                                shareIntent.putExtra("FinishAfterTransition", BeautyCaptureActivity.class);

                                // geometry
                                RectF windowRectF;

                                // The start frame comes from the social save view's processed
                                // thumbnail when it is shown, otherwise from the preview image
                                // view's window position.
                                if (isSocialViewShown)
                                    windowRectF = ((SocialSaveView) previewManager.getSocialViewManager().getSocialViewable()).getProcessedThumbnailViewFrame();
                                else
                                    windowRectF = PositionUtil.getRectFInWindow(previewManager.getImageView());

                                // create animated image view
                                ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams((int) windowRectF.width(), (int) windowRectF.height());
                                final ImageView imageView = new ImageView(BeautyCaptureActivity.this);

                                imageView.setLayoutParams(imageViewLayoutParams);
                                imageView.setX(windowRectF.left);
                                // The window y is shifted up by the top cutout inset before the
                                // view is placed in previewController.
                                imageView.setY(windowRectF.top - (float) GlobalFeature.getCutoutInsetTop());

                                previewController.addView(imageView);

                                // The preview bitmap is released after the placeholder view is
                                // added; the new ImageView gets no drawable here.
                                previewManager.releaseBitmap();

                                // start the shared element transition after a short delay
                                AppThread.runAsync(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Same SHARED_KEY as the "SharedKey" extra, so the edit
                                        // screen can match the transition target.
                                        Pair[] pairs = {Pair.create(imageView, SHARED_KEY)};

                                        GlobalInteraction.endIgnoringAllEvents();

                                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(BeautyCaptureActivity.this, pairs);
                                        ActivityCompat.startActivity(BeautyCaptureActivity.this, shareIntent, activityOptions.toBundle());
                                    }

                                }, 0.01f);
                            }
                        });
                    }
                });
            }

        }, AppThread.Type.NEW);
    }

    private void finishToMainActivity()
    {
        if (!isCanceled)
        {
            // Both logs use the cancel label set in onCreate; for example, FirstAction=Gallery and
            // Camera=Gallery.
            GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParam("FirstAction", getBasicCancelEventValue()));
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParam("Camera", getBasicCancelEventValue()));
        }

        Intent intent = new Intent(this, MainActivity.class);

        intent.putExtra("start", "camera");

        startActivity(intent);
        finish();

        // The transition is overridden after finish, so it applies to leaving this screen.
        overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Forces the capture themes to be loaded again the next time the activity is created,
        // unless a newer instance has already been created.
        if (instanceId == latestInstance)
            initialized = false;
    }

    @Override
    public boolean onDoBackPressed()
    {
        // Whenever the base class does not handle back, the screen goes to MainActivity; true is
        // always returned, so back is reported as consumed.
        if (!super.onDoBackPressed())
        {
            finishToMainActivity();
        }

        return true;
    }
}
