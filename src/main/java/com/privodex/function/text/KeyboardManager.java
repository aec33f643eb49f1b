/*
 * Tracks the soft keyboard's height and visibility in static state shared by every caller.
 * register attaches one layout listener to a view; on each layout pass it derives the height
 * hidden at the bottom of the window, filters out implausible readings, stores the result and runs
 * the caller's callbacks. toggleKeyboard shows or hides the keyboard through InputMethodManager
 * and records whether it is up. unregister must be called before register can take new arguments,
 * because an existing listener is reused with the view and runnables it first captured.
 */
package com.privodex.function.text;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privodex.GlobalFeature;
import com.privodex.app.AppThread;

public class KeyboardManager {

    private static String TAG = "KeyboardManager";

    private static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private static boolean isKeyboardEnabled = false;

    private static int chanceGetKeyboardH = 0;
    private static final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;

    // Keyboard height
    private static final float MINIMUM_KEYBOARD_HEIGHT = 200f;
    private static float keyboardHeight = 0;

    //region - Register
    public static void register(final View mainLayout, final Runnable refreshRunnable, final Runnable completion) {

        // Restarts the count of tall readings for each registration; unregister does not touch it.
        chanceGetKeyboardH = 0;

        // While a listener exists it is reused as is, so this call's view, refreshRunnable and
        // completion are ignored until unregister clears it.
        if (globalLayoutListener == null) {

            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    Rect r = new Rect();
                    mainLayout.getRootView().getWindowVisibleDisplayFrame(r);

                    int screenHeight = mainLayout.getRootView().getHeight();
                    // The hidden height is the root height minus the visible frame and the bottom
                    // inset, e.g. 2400 - (1500 + 100) = 800.
                    int heightDifference = screenHeight - (r.height() + GlobalFeature.getWindowInsetBottom());

                    // Readings under the minimum are accepted only while no height is stored, so
                    // once a height is known a closing keyboard (difference near 0) leaves it
                    // unchanged.
                    if (keyboardHeight != heightDifference && (heightDifference >= MINIMUM_KEYBOARD_HEIGHT || keyboardHeight == 0)) {

                        // 화면 높이의 70% 이상인 값은 LIMIT_GET_KEYBOARD_SIZE_COUNT 번 측정된 후에만 반영
                        if(heightDifference >= screenHeight * 0.7f) {
                            // The counter never goes back down, so after the fifth tall reading
                            // (count 5 is not below 5) every later tall reading passes straight
                            // through.
                            chanceGetKeyboardH++;
                            if(chanceGetKeyboardH < LIMIT_GET_KEYBOARD_SIZE_COUNT)
                                return;
                        }

                        // 디스플레이 높이 변경
                        if (keyboardHeight != 0) {
                            keyboardHeight = heightDifference;
                            if(refreshRunnable != null)
                                refreshRunnable.run();
                        } else {
                            keyboardHeight = heightDifference;
                            if(refreshRunnable != null)
                                refreshRunnable.run();

                            if(completion != null)
                                completion.run();
                        }

                    }
                }
            };
        }

        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

    }
    //endregion

    //region - Input Manager
    public static String getInputMethodPackageName(ContentResolver contentResolver) {

        // Settings.Secure.DEFAULT_INPUT_METHOD 는 "기본 입력 방법" 을 의미합니다.
        String defaultInputMethod = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.DEFAULT_INPUT_METHOD);

        return defaultInputMethod;
    }

    /**
     * Returns 0 before the first accepted reading and after unregister.
     */
    public static float getKeyboardHeight() {
        Log.i(TAG, "getKeyboardHeight : " + keyboardHeight);
        return keyboardHeight;
    }

    /**
     * Returns whether the default input method is the Google keyboard.
     */
    public static boolean isInputMethodNeedTimeException(ContentResolver contentResolver) {

        // Get InputMethod name once.
        String inputMethodPackageName = KeyboardManager.getInputMethodPackageName(contentResolver);
        // A missing setting counts as not the listed keyboard.
        if (inputMethodPackageName != null) {

            // Google Basic Keyboard.
            if (inputMethodPackageName.
                    equals("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME")) {
                return true;
            }

        }

        return false;

    }

    /**
     * Reflects only the last toggleKeyboard outcome, not what the layout listener measured.
     */
    public static boolean isKeyboardEndabled() {
        return isKeyboardEnabled;
    }

    /**
     * The listener compares its next reading against this value; setting 0 makes that reading
     * count as the first one, so completion runs again.
     */
    public static void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }

    public static void toggleKeyboard(final Context context, final EditText editText, boolean isShow) {
        toggleKeyboard(context, editText, isShow, null);
    }

    /**
     * Showing is asynchronous and the flag changes only when the result arrives; hiding sets the
     * flag at once and never runs completion.
     */
    public static void toggleKeyboard(final Context context, final EditText editText, boolean isShow, final Runnable completion) {

        if (isShow) {

            // Set focus.
            if (!editText.hasFocus()) {
                editText.requestFocus();
            }

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With a null handler the result is delivered on whatever thread sends it. Both the
            // shown and hidden cases post completion to main.
            imm.showSoftInput(editText, 0, new ResultReceiver(null) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {

                    // Any other result code, such as the keyboard already being in the requested
                    // state, returns without running completion or changing the flag.
                    if (resultCode != InputMethodManager.RESULT_SHOWN) {
                        if (resultCode != InputMethodManager.RESULT_HIDDEN) {
                            return;
                        }
                        if( completion != null) {
                            AppThread.runAsyncOnMain(completion);
                        }

                        isKeyboardEnabled = false;
                    } else {
                        if (completion != null) {
                            AppThread.runAsyncOnMain(completion);
                        }
                        isKeyboardEnabled = true;
                    }
                }

            });

        } else {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            isKeyboardEnabled = false;
        }

    }
    //endregion

    //region - Unregister
    public static void unregister(View mainLayout) {

        // Clearing the listener lets the next register build a fresh one with its own arguments,
        // and the zero height makes its first reading run completion.
        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        globalLayoutListener = null;

        keyboardHeight = 0;

    }
    //endregion

}
