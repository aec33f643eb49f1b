/*
 * Hosts a PhotoEditor inside the BasicActivity framework and turns the editor's events and
 * returned intents into navigation. initEditorBack casts the base class's editor to PhotoEditor
 * and keeps it in photoEditor, and every callback below works through that field. Paths that leave
 * the screen destroy the editor, null the field and then finish, so later callbacks see null.
 * onEditorEvented handles cancel, confirm, home and edit actions. onEditorIntented dispatches
 * returned intents by request code: it picks a transition, forwards to another screen, or loads a
 * new bitmap into the editor off the main thread.
 */
package com.privodex.Moldiv.function.photo.editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.clipping.ClippingActivity;
import com.pelratec.control.ControlIntent;
import com.pelratec.control.app.ControlActivity;
import com.privodex.edit.BasicActivity;
import com.privodex.edit.BasicEditor;
import com.privodex.gallery.GalleryActivity;
import com.privodex.global.GlobalControl;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalThread;
import com.privodex.util.TestUnit;

public class PhotoEditActivity extends BasicActivity {
    private static final String TAG = "PhotoEditActivity";

    // Editor

    public PhotoEditor photoEditor;

    // variables

    // 포토 라이브러리를 통한 진입인지
    private boolean usedPhotoLibrary = true;

    // Basic editor activity methods //

    @Override
    protected Class defaultEditorClass() {
        // Tells the base class which editor type to build; the cast in initEditorBack depends on
        // it being PhotoEditor.
        return PhotoEditor.class;
    }

    @Override
    protected void initEditorBack() {
        // The cast throws ClassCastException if the base editor is any other type.
        photoEditor = (PhotoEditor) editor;
    }

    // Basic activity methods //

    @Override
    public void onBackPressed() {
        // PhotoEditor가 뒤로가기를 처리하지 않으면 액티비티 종료
        if (photoEditor != null && !photoEditor.onDoBackPressed()) {
            // While photoEditor is null, back presses are ignored entirely instead of finishing
            // the activity.
            photoEditor.destroy();
            photoEditor = null;

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is set, which is why this block comes before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setAllowEnterTransitionOverlap(true);
        } else {
            // Before Lollipop no transition features are requested; the window only gets a
            // transparent background.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        super.onCreate(savedInstanceState);

        TestUnit.setTarget(this, "EditActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TestUnit.isAllTargetAlive();
    }

    // Editor callback methods //

    @Override
    public void onEditorEvented(BasicEditor editor, BasicEditor.EventType eventType) {
        // 작업 종료
        if (eventType == BasicEditor.EventType.CANCEL) {

            // !!!: 홈 또는 카메라에서 진입한 경우
            if (this.photoEditor.entranceType == BasicEditor.EntranceType.HOME
                    || this.photoEditor.entranceType == BasicEditor.EntranceType.CAMERA) {

                // CLEAR_TOP removes the activities stacked above an existing MainActivity, so the
                // user lands back on it instead of on a new copy.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("start", "");
                startActivity(intent);

                this.photoEditor.destroy();
                this.photoEditor = null;

                finish();

                // Called right after finish so these animations apply to leaving this screen.
                overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
                // !!!: 포토 라이브러리를 통한 진입인 경우
            } else {
                // For an entrance that is neither HOME nor CAMERA while usedPhotoLibrary is false,
                // CANCEL does nothing here.
                if (usedPhotoLibrary) {
                    // Prepares the hide; the editor is destroyed only in the completion runnables
                    // below, so it stays alive until the hide animation ends.
                    photoEditor.willHideImageAnimatedWithView(BasicEditor.AnimationType.TRANSITION);

                    // Both branches tear down the same way; only Lollipop and later add a fade-out
                    // transition after finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        photoEditor.hideImageAnimatedWithView(BasicEditor.AnimationType.TRANSITION, new Runnable() {
                            @Override
                            public void run() {
                                photoEditor.destroy();
                                photoEditor = null;

                                finish();

                                overridePendingTransition(ControlActivity.TransitionType.FADE_OUT);
                            }
                        });
                    } else {
                        photoEditor.hideImageAnimatedWithView(BasicEditor.AnimationType.TRANSITION, new Runnable() {
                            @Override
                            public void run() {
                                photoEditor.destroy();
                                photoEditor = null;

                                finish();
                            }
                        });
                    }
                }

            }
        }
        // 작업 완료
        else if (eventType == BasicEditor.EventType.CONFIRM) {
            // socialViewManagerDoStart runs only once read access is granted; if the user denies
            // the request, the callback starts nothing.
            if (!GlobalControl.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 권한이 없으면 요청하고, 허용된 경우에 시작
                GlobalControl.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new GlobalControl.OnRequestPermissionResult() {
                    @Override
                    public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                        // The callback may receive several permissions, so it searches for the
                        // read permission and checks the grant result at the same index.
                        for (int i = 0; i < permissions.length; i++) {
                            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                                    photoEditor.socialViewManagerDoStart();
                                }
                            }
                        }
                    }
                });

                GlobalControl.performRequestPermissions();
            } else {
                photoEditor.socialViewManagerDoStart();
            }
        } // 홈 버튼
        else if (eventType == BasicEditor.EventType.HOME) {
            // Same exit as the HOME/CAMERA cancel path, but photoEditor may already be null here,
            // so destroy is guarded.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start", "");
            startActivity(intent);

            if (this.photoEditor != null) {
                this.photoEditor.destroy();
            }
            this.photoEditor = null;

            finish();

            overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
            // 편집 버튼
        } else if (eventType == BasicEditor.EventType.EDIT) {
            // The editor stays alive, and request code 1000 comes back through onEditorIntented.
            // REORDER_TO_FRONT brings an existing gallery instance forward instead of starting
            // another one.
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("requestCode", 1000);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);

            overridePendingTransition(GlobalResource.getId("anim", "activity_bottomtotop"), GlobalResource.getId("anim", "activity_hold"));
        }
    }

    // Intent methods //

    @Override
    public void onEditorIntented(BasicEditor editor, Intent intent) {
        // A result of -1 means the intent carries no request code, and it is ignored.
        int requestCode = ControlIntent.Util.getRequestCode(intent);

        if (requestCode != -1) {
            // 갤러리에서 다시 복귀
            if (requestCode == 1000) {
                // 1000 is the return from the gallery opened by the EDIT event and only needs the
                // reverse animation.
                overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_toptobottom"));
            } else if (requestCode == 1006) {
                // The incoming intent is reused with its extras and sent to ClippingActivity.
                intent.setClass(getApplicationContext(), ClippingActivity.class);
                startActivity(intent);
            } else if (requestCode == 1003
                    || requestCode == 1005) {
                overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_toptobottom"));
                // Codes 1003 and 1005 tell the action controller that the gallery was cancelled.
                photoEditor.getActionController().actionDidCancelFromGallery();
            } else if (requestCode == 1004
                    || requestCode == 1009) {
                // 1009인 경우 페이드 전환 후 지연해서 이미지 설정
                final float delay = requestCode == 1009 ? 0.3f : 0.0f;

                if (requestCode == 1009) {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                // Both extras must be present: the int cast unboxes, so an absent Orientation
                // value throws. With 1009 the bitmap is set 0.3 after the fade starts; with 1004
                // the delay is 0.
                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = ((Uri) intent.getExtras().get(Intent.EXTRA_STREAM));

                        int orientation = (int) intent.getExtras().get("Orientation");

                        photoEditor.onActionControllerSetBitmap(uri, orientation);
                    }
                }, delay);
            }
        }
    }

}
