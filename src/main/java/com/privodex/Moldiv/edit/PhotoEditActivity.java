/*
 * Hosts the photo editor, turns the editor's events and returned intents into navigation, and
 * enables window transitions so that it can enter with the shared-element animation started by
 * PhotoCaptureActivity. defaultEditorClass names PhotoEditor, and initEditorBack casts the base
 * class's editor into photoEditor. Each path that finishes first destroys that editor and nulls
 * the field. Cancel, home and edit events lead to MainActivity, the previous screen or the
 * gallery, and intents coming back are told apart by request code.
 */
package com.privodex.Moldiv.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.aimg.edit.BasicActivity;
import com.privodex.aimg.edit.BasicEditor;
import com.privodex.app.AppThread;
import com.privodex.function.clipping.ClippingActivity;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.util.TestUnit;
import com.pelratec.control.ControlIntent;
import com.pelratec.control.app.ControlActivity;

public class PhotoEditActivity extends BasicActivity {
    private static final String TAG = "PhotoEditActivity";

    /**
     * Static one-shot switch: onCreate runs the intent's "action" only while this is true, then
     * clears it.
     */
    public static boolean useAction = false;
    private boolean usedPhotoLibrary = true;

    /**
     * Public so that PhotoEditActivityFinishRunnable can destroy and clear it.
     */
    public PhotoEditor photoEditor;

    ///////////////////////////////////////////////////////////////////////////////////////////
    // >> Activity methods
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Class defaultEditorClass() {
        return PhotoEditor.class;
    }

    @Override
    protected void initEditorBack() {
        // This cast needs defaultEditorClass to keep naming PhotoEditor or a subclass of it.
        this.photoEditor = (PhotoEditor)editor;
    }

    @Override
    public void onBackPressed() {
        // Finishes only when the editor does not consume back; with no editor the press is
        // ignored.
        if (photoEditor != null && photoEditor.onDoBackPressed() == false) {
            photoEditor.destroy();
            photoEditor = null;

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come ahead of
        // super.onCreate.
        this.getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        this.getWindow().setAllowReturnTransitionOverlap(true);
        this.getWindow().setAllowEnterTransitionOverlap(true);

        super.onCreate(savedInstanceState);

        // photoEditor is dereferenced here, so it has to be assigned during super.onCreate.
        if (getIntent().hasExtra("action") && useAction) {
            this.photoEditor.presentInitialAction(getIntent().getStringExtra("action"));
            useAction = false;
        }

        TestUnit.setTarget(this, "EditActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TestUnit.isAllTargetAlive();
    }

    @Override
    public void onEditorEvented(BasicEditor editor, BasicEditor.EventType eventType) {
        if (eventType == BasicEditor.EventType.CANCEL) {
            // Screens entered from home or camera return to MainActivity with CLEAR_TOP; the
            // others play the editor's hide transition and then fade out.
            if (this.photoEditor.entranceType == BasicEditor.EntranceType.HOME || this.photoEditor.entranceType == BasicEditor.EntranceType.CAMERA) {
                Intent intent = new Intent(PhotoEditActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("start", "");

                startActivity(intent);

                photoEditor.destroy();
                photoEditor = null;

                finish();
                overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
            }
            else if (usedPhotoLibrary) {
                this.photoEditor.willHideImageAnimatedWithView(BasicEditor.AnimationType.TRANSITION);
                this.photoEditor.hideImageAnimatedWithView(BasicEditor.AnimationType.TRANSITION, new Runnable() {
                    @Override
                    public void run() {
                        photoEditor.destroy();
                        photoEditor = null;

                        finish();
                        overridePendingTransition(ControlActivity.TransitionType.FADE_OUT);
                    }
                });
            }
        }
        else if (eventType == BasicEditor.EventType.CONFIRM) {
            Runnable socialStartTask = new Runnable() {
                @Override
                public void run() {
                    // Runs only after the image-read permissions pass the check flow.
                    photoEditor.socialViewManagerDoStart();
                }
            };

            // start social -> check image permission
            GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), socialStartTask);
        }
        else if (eventType == BasicEditor.EventType.HOME) {
            Intent intent = new Intent(PhotoEditActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start", "");

            startActivity(intent);

            // Unlike the CANCEL path, this one tolerates an editor that has already been cleared.
            if (photoEditor != null) {
                this.photoEditor.destroy();
            }

            photoEditor = null;

            finish();
            overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
        }
        else if (eventType == BasicEditor.EventType.EDIT) {
            Intent intent = new Intent(PhotoEditActivity.this, GalleryActivity.class);
            // onEditorIntented matches this code when the gallery returns and plays the closing
            // animation for it.
            intent.putExtra("requestCode", 1000);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);

            PhotoEditActivity.this.overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));

        }
    }

    @Override
    public void onEditorIntented(BasicEditor editor, Intent intent) {
        int requestCode = ControlIntent.Util.getRequestCode(intent);

        final float delaySeconds;

        // A code of -1 is ignored.
        if (requestCode == -1) {
            return;
        }
        // gallery
        else if (requestCode == 1000) {
            PhotoEditActivity.this.overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_top_to_bottom"));
        }
        else if (requestCode == 1006) {
            // For 1006 the intent is redirected to ClippingActivity and started with its extras
            // intact.
            intent.setClass(getApplicationContext(), ClippingActivity.class);
            startActivity(intent);
        }
        else if (requestCode == 1003 || requestCode == 1005) {
            PhotoEditActivity.this.overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_toptobottom"));
            photoEditor.getActionController().actionDidCancelFromGallery();
        }
        // gallery -> select image
        else if (requestCode == 1004 || requestCode == 1009) {
            // For 1009 the screen fades and waits 0.3 before loading the picked image; 1004 loads
            // it with no delay.
            if (requestCode == 1009) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                delaySeconds = 0.3f;
            } else {
                delaySeconds = 0;
            }

            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // Both extras must be present, because a missing Orientation makes the
                    // unboxing cast throw.
                    Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                    int orientation = (int) intent.getExtras().get("Orientation");

                    photoEditor.onActionControllerSetBitmap(uri, orientation);
                }
            }, delaySeconds);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (photoEditor != null) {
            // Forwarded only while an editor exists, since each exit path clears it.
            photoEditor.onResume();
        }
    }
}
