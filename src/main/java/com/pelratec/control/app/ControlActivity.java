/*
 * Base activity that routes input, results and lifecycle steps through overridable hooks and
 * shared switches. Each dispatch method asks GlobalInteraction whether events are being ignored
 * and, while they are, swallows the event by returning true instead of passing it on; touch has
 * its own switch, the other kinds share one. Activity results go to a single replaceable listener,
 * and permission results go to a listener looked up by request code. onCreate locks portrait
 * unless useOrientation is overridden and runs onPreCreate before the platform's onCreate; onStart
 * registers window insets once per instance on newer platforms. Starting and finishing can apply
 * one of three named transitions whose animations are looked up by resource name.
 */
package com.pelratec.control.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.pelratec.GlobalInteraction;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControlActivity extends Activity {

    @SuppressWarnings("unused")
    private static final String TAG = "ControlActivity";

    // CONST
    public static final int DEFAULT_REQUEST_CODE = -1;

    /**
     * Each value picks an enter and exit animation pair in overridePendingTransition; for example
     * UP enters with control_activity_up_in and exits with control_activity_fade_default.
     */
    public enum TransitionType {
        FADE_IN,
        FADE_OUT,
        UP
    }

    /**
     * Only one instance is held at a time: setOnActivityResultListener replaces the previous one,
     * and it stays set for every later result until replaced with null.
     */
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnRequestPermissionResultListener {
        void onRequestPermissionResult(
                int requestCode,
                String[] permissions,
                int[] grantResults
        );
    }

    // Listener
    protected OnActivityResultListener onActivityResultListener;
    /**
     * Keyed by request code, so each code has at most one listener; putOnRequestPermissionResult
     * with an existing code replaces the earlier listener.
     */
    protected Map<Integer, OnRequestPermissionResultListener> onRequestPermissionResultListenerMap
            = new LinkedHashMap<>();

    // Feature Support
    protected boolean initFirstTime = true;

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Returning true reports the event as handled, so while ignoring is on no view in this
        // activity receives it.
        if (!GlobalInteraction.isIgnoringOtherEvents()) {
            return super.dispatchGenericMotionEvent(ev);
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!GlobalInteraction.isIgnoringOtherEvents()) {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (!GlobalInteraction.isIgnoringOtherEvents()) {
            return super.dispatchKeyShortcutEvent(event);
        }

        return true;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (!GlobalInteraction.isIgnoringOtherEvents()) {
            return super.dispatchPopulateAccessibilityEvent(event);
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch checks isIgnoringTouchEvents, a separate switch from the one the other dispatch
        // methods check, so touch can be blocked while keys still arrive, or the reverse.
        if (!GlobalInteraction.isIgnoringTouchEvents()) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if (!GlobalInteraction.isIgnoringOtherEvents()) {
            return super.dispatchTrackballEvent(ev);
        }

        return true;
    }

    /**
     * The transition is applied after finish so that it replaces this activity's default exit
     * animation.
     */
    public void finish(TransitionType transitionType) {
        finish();

        overridePendingTransition(transitionType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener runs before the platform handler and is not cleared afterwards, so it sees
        // results for every request code, not just one.
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A subclass returns true from onDoBackPressed to consume the back press; false falls
        // through to the platform default, which finishes the activity.
        if (!onDoBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate, so the activity starts in portrait unless a
        // subclass returns true from useOrientation.
        if (!useOrientation()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Pre creating...
        onPreCreate();

        // Called after onPreCreate, so subclass work in that hook happens before the platform's
        // own creation steps.
        super.onCreate(savedInstanceState);

        // Enable hardware acceleration
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    protected boolean onDoBackPressed() {
        return false;
    }

    /**
     * Returning true skips super.onNewIntent; the default false keeps platform handling.
     */
    protected boolean onDoNewIntent(Intent intent) {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (!onDoNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    /**
     * Empty hook; runs in onCreate after the orientation request and before super.onCreate.
     */
    protected void onPreCreate() {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Only request codes with a registered listener are forwarded; the listener stays in the
        // map after it runs until removeOnRequestPermissionResult is called with that code.
        if (onRequestPermissionResultListenerMap.containsKey(requestCode)) {
            onRequestPermissionResultListenerMap.get(requestCode).onRequestPermissionResult(
                    requestCode, permissions, grantResults
            );
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Initialize first time...
        if (initFirstTime) {
            // Cleared before registering, so the inset registration happens once per activity
            // instance even though onStart runs each time the activity becomes visible again.
            initFirstTime = false;

            // Registration happens only on API level 35 and above; older platforms skip it, but
            // the flag still turns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                GlobalFeature.registerWindowInset(this, adjustWindowInset());
            }
        }
    }

    public void overridePendingTransition(TransitionType transitionType) {
        // Animation ids are looked up by name on each call; a null transitionType matches no
        // branch and leaves the default animation.
        if (transitionType == TransitionType.FADE_IN) {
            overridePendingTransition(
                    GlobalResource.getId("anim", "control_activity_fade_in"),
                    GlobalResource.getId("anim", "control_activity_default")
            );
        } else if (transitionType == TransitionType.FADE_OUT) {
            overridePendingTransition(
                    GlobalResource.getId("anim", "control_activity_fade_default"),
                    GlobalResource.getId("anim", "control_activity_fade_out")
            );
        } else if (transitionType == TransitionType.UP) {
            overridePendingTransition(
                    GlobalResource.getId("anim", "control_activity_up_in"),
                    GlobalResource.getId("anim", "control_activity_fade_default")
            );
        }
    }

    public void putOnRequestPermissionResult(
            int requestCode,
            OnRequestPermissionResultListener onRequestPermissionResultListener
    ) {
        onRequestPermissionResultListenerMap.put(requestCode, onRequestPermissionResultListener);
    }

    public void removeOnRequestPermissionResult(
            int requestCode
    ) {
        onRequestPermissionResultListenerMap.remove(requestCode);
    }

    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    /**
     * Same ordering as finish(TransitionType): the transition must follow the start call to apply
     * to it.
     */
    public void startActivity(Intent intent, TransitionType transitionType) {
        startActivity(intent);

        overridePendingTransition(transitionType);
    }

    /***********************************************************************************************
     * Override in subclass
     **********************************************************************************************/

    public boolean adjustWindowInset() {
        // Passed to GlobalFeature.registerWindowInset in the first onStart; a subclass returns
        // false to change that registration.
        return true;
    }

    // Activity using In-App...
    public boolean useInApp() {
        return true;
    }

    // Activity using orientation...
    public boolean useOrientation() {
        // The default false makes onCreate force portrait.
        return false;
    }
}
