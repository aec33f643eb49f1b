/*
 * Tracks the soft keyboard's height by measuring, on each global layout, the gap between the root
 * view's height and the visible display frame, and keeps the result in static state that every
 * caller shares. register installs the measuring listener and must run before heights become
 * available; unregister removes it and clears the height. toggleKeyboard shows or hides the
 * keyboard through InputMethodManager and keeps a flag that says whether it was last shown.
 */
package com.privodex.text;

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

import com.privodex.global.GlobalThread;

public class KeyboardManager {

	private static String TAG = KeyboardManager.class.getSimpleName();

	/**
	 * Stays 0 until the first accepted measurement; unregister sets it back to 0, and
	 * setKeyboardHeight can overwrite it.
	 */
	private static float keyboardHeight = 0;

	private static final float MINIMUM_KEYBOARD_HEIGHT = 200;
	/**
	 * Number of layout passes with a gap of at least 70% of the window that must be seen before
	 * such a gap is accepted.
	 */
	private static final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;

	/**
	 * One shared listener: it is built on the first register and reused until unregister sets it
	 * to null.
	 */
	private static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

	/**
	 * Counts over-tall gaps since the last register.
	 */
	private static int chanceGetKeyboardH = 0;
	
	private static boolean isKeyboardEnabled = false;

	public static String getInputMethodPackageName(ContentResolver contentResolver) {
		return Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD);
	}

	/**
	 * True only when the default input method equals the one hard-coded id; a null setting gives
	 * false.
	 */
	public static boolean isInputMethodNeedTimeException(ContentResolver contentResolver) {

		String inputMethodPackageName = KeyboardManager.getInputMethodPackageName(contentResolver);

		if (inputMethodPackageName != null) {

			if ((inputMethodPackageName).equals("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME")) {
				return true;
			}

		}

		return false;

	}

	public static float getKeyboardHeight() {
		Log.i(TAG, "getKeyboardHeight : " + keyboardHeight);
		return keyboardHeight;
	}

	public static boolean isKeyboardEndabled() {
		return isKeyboardEnabled;
	}

	/**
	 * The counter resets on every call, but the listener is built only when none exists. A second
	 * register before unregister therefore reuses the listener that captured the first call's
	 * layout and runnables, and adds it to the new layout's observer.
	 */
	public static void register(final View mainLayout, final Runnable refreshRunnable, final Runnable completion) {

		chanceGetKeyboardH = 0;

		if (globalLayoutListener == null) {

			globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					Rect r = new Rect();
					mainLayout.getRootView().getWindowVisibleDisplayFrame(r);

					int windowHeight = mainLayout.getRootView().getHeight();

					// Example: root height 2000 and visible frame 1200 give 800; that is at least
					// 200 and below 2000 × 0.7 = 1400, so it is accepted.
					int keyboardH = windowHeight - r.height();


					// 키보드 높이가 이전과 같이라면 리턴
					if (keyboardHeight == keyboardH) {

						return;

					// 키보드 높이가 최소 높이보다 작다면 리턴
					} else if (keyboardH < MINIMUM_KEYBOARD_HEIGHT) {

						return;

					// 키보드 높이가 윈도우 크기의 70퍼센트를 넘는 경우
					} else if (keyboardH >= windowHeight * 0.7f) {

						chanceGetKeyboardH ++;

						if (chanceGetKeyboardH < LIMIT_GET_KEYBOARD_SIZE_COUNT) {
							return;
						}

					}

					// completion runs only when the first height is stored; refreshRunnable runs
					// on every change.
					if (keyboardHeight == 0) {

						keyboardHeight = keyboardH;

						if (refreshRunnable != null) {
							refreshRunnable.run();
						}

						if (completion != null) {
							completion.run();
						}

					} else {

						keyboardHeight = keyboardH;

						if (refreshRunnable != null) {
							refreshRunnable.run();
						}

					}

				}

			};

		}

		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

	}

	/**
	 * A nonzero value set before the first measurement means the listener's completion will not
	 * run, because keyboardHeight is no longer 0.
	 */
	public static void setKeyboardHeight(int h) {
		keyboardHeight = h;
	}

	public static void toggleKeyboard(Context context, EditText editText, boolean show) {
		toggleKeyboard(context, editText, show, null);
	}

	public static void toggleKeyboard(Context context, final EditText editText, boolean show, final Runnable completion) {

		if (show) {

			// Focus is requested first, since showSoftInput acts on the view that has input focus.
			if (!editText.hasFocus())
				editText.requestFocus();

			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

			// With a null handler, the result can arrive off the main thread, so completion is
			// posted to the main thread when the keyboard is shown or hidden.
			imm.showSoftInput(editText, 0, new ResultReceiver(null) {

				protected void onReceiveResult(int resultCode, Bundle resultData) {

					// Only RESULT_SHOWN and RESULT_HIDDEN update the flag and run completion; the
					// unchanged results do neither.
					if (resultCode == InputMethodManager.RESULT_SHOWN) {

						if (completion != null) {
							GlobalThread.runAsyncOnMain(completion);
						}

						isKeyboardEnabled = true;

					} else if (resultCode == InputMethodManager.RESULT_HIDDEN) {

						if (completion != null) {
							GlobalThread.runAsyncOnMain(completion);
						}

						isKeyboardEnabled = false;

					}

				}

			});

		} else {

			// On hide, the flag is cleared at once without waiting for a result, and completion is
			// not used on this path.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

			isKeyboardEnabled = false;

		}

	}

	/**
	 * Setting the listener to null lets the next register build one around the new layout and
	 * runnables. Zeroing the height means the next accepted measurement runs completion again.
	 */
	public static void unregister(View mainLayout) {
		mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		globalLayoutListener = null;

		KeyboardManager.keyboardHeight = 0;
	}

}
