/*
 * Keeps the capture screen's settings in the app's shared preferences, stored under the prefixed
 * names of Key. The constructor seeds first-run defaults, raises the stored version and fills in
 * any keys still missing, all in one commit. Each typed getter and setter reads or writes one
 * preference. The StoreNamed variants add a store-name suffix taken from GLIOCameraDefaults, so
 * one key can hold a separate value for each store name. Maps are flattened to one string by
 * getMapString and rebuilt by getStringMap.
 */
package com.pelratec.glio.capture.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privodex.GlobalPreferences;
import com.pelratec.glio.camera.GLIOCameraApiFeature;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.model.GLIOCaptureFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GLIOCaptureStoreManager {

	/**
	 * Each constant names one stored preference; the key actually stored is the constant's
	 * toString, not its plain name.
	 */
	public enum Key {
		
		VERSION,

		GRID,
		TIMER,
		GEO_TAG,
		FRONT_REVERSE,
		SAVE_ORIGINAL,
		SAVE_AUTO,
		NOTIFICATION,
		VOLUM_SHUTTER,
		SQUARE_MODE,
		FLASH_MODE,
		WHITE_BALANCE_MODE,
		SILENT_MODE,
		CAMERA_POSITION,
		SMOOTH_STRENGTH,
		BLUR,
		INTERVAL,
		
		FILTER,
		LAYOUT,
		LAYOUT_COLLECTION,
		LAYOUT_DEFAULT;

		@Override
		public String toString() {
			// For example GRID is stored as GL_CAPTURE_KEY_GRID; renaming a constant or this
			// prefix points every read at a new key, so saved values are no longer found and
			// getters return their defaults.
			return "GL_CAPTURE_KEY_" + super.toString();
		}
	}

	public boolean useOrientation = true;

	private static final String TAG = "GLCaptureStoreManager";
	private static final float DEFAULT_VERSION = 1.1F;

	/**
	 * Null until newManager runs and again after releaseManager, so getManager can return null.
	 */
	private static GLIOCaptureStoreManager sharedInstance;

	private SharedPreferences pref;

	// ===================================================================================
	// region
	// manager

	public GLIOCaptureStoreManager(Context c) {
		pref = GlobalPreferences.getSharedPreferences(c);

		Log.i(TAG, Key.VERSION.toString());
		// getFloat falls back to 0 when the key is absent, so 0 here means the preferences have
		// never been seeded.
		float version = getFloat(Key.VERSION);

		SharedPreferences.Editor editor = pref.edit();

		// init
		if (version == 0) {
			// version
			editor.putFloat(Key.VERSION.toString(), DEFAULT_VERSION);

			// default
			editor.putBoolean(Key.GRID.toString(), false);
			editor.putBoolean(Key.FRONT_REVERSE.toString(), true);
			editor.putBoolean(Key.GEO_TAG.toString(), true);
			editor.putBoolean(Key.BLUR.toString(), false);

			// default
			editor.putString(Key.FLASH_MODE.toString(), GLIOCameraApiFeature.FlashMode.OFF.toString());
			editor.putInt(Key.WHITE_BALANCE_MODE
					.toString(), GLIOCameraApiFeature.WhiteBalanceMode.AUTO.asInt());
			editor.putInt(Key.CAMERA_POSITION
					.toString(), 0);

			// alarm
			editor.putBoolean(Key.NOTIFICATION
					.toString(), true);

			// save
			editor.putBoolean(Key.SAVE_AUTO.toString(), true);
		}

		// A store at version 1.0 only has its version raised; its settings stay as they are, and
		// the missing-key checks below add anything newer.
		if (version == 1.0) {
			// version
			editor.putFloat(Key.VERSION.toString(), DEFAULT_VERSION);

		}

		// defaults for keys that may be missing
		if (!pref.contains(Key.INTERVAL.toString())) {
			editor.putFloat(Key.INTERVAL.toString(), 0.0f);
		}
		
		if (!pref.contains(Key.SILENT_MODE.toString())) {
			editor.putBoolean(Key.SILENT_MODE.toString(), false);
		}

		if (!pref.contains(Key.VOLUM_SHUTTER.toString())) {
			editor.putBoolean(Key.VOLUM_SHUTTER.toString(), true);
		}

		// apply
		editor.commit();
	}

	public static GLIOCaptureStoreManager getManager() {
		return sharedInstance;
	}

	/**
	 * Builds a fresh instance, which reruns the seeding in the constructor; a previous instance is
	 * replaced without its release being called.
	 */
	public static void newManager(Context c) {
		GLIOCaptureStoreManager.sharedInstance = new GLIOCaptureStoreManager(
				c);
	}

	/**
	 * Needs an instance from newManager, since it calls release on sharedInstance before clearing
	 * it.
	 */
	public static void releaseManager() {
		GLIOCaptureStoreManager.sharedInstance.release();
		GLIOCaptureStoreManager.sharedInstance = null;
	}

	public void release() {

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	// endregion
	// ===================================================================================

	// ===================================================================================
	// region
	// common

	public Map getDefaultOptionsSetDefaultCameraPosition() {

		// Picks the starting camera position in priority order. A cameraPosition in
		// GLIOCameraDefaults wins and is saved under the store-named key. Failing that, a saved
		// store-named value is used. Failing both, defaultCameraPosition is used and saved. For
		// example, with no cameraPosition default, nothing saved and defaultCameraPosition 1, the
		// map gets devicePosition 1 and 1 is stored.
		int defaultCameraPosition = GLIOCameraDefaults
				.getInt("defaultCameraPosition");

		int devicePosition;
		Map map = new HashMap<String, Object>();
		
		if (!GLIOCameraDefaults.contains("cameraPosition")) {

			String keyNamed = getStoreNamedKey(Key.CAMERA_POSITION);

			Log.i(TAG, "keyNamed : " + keyNamed);

			if (!contains(keyNamed)) {

				devicePosition = defaultCameraPosition;

				map.put("devicePosition", devicePosition);

				setIntStoreNamed(defaultCameraPosition, Key.CAMERA_POSITION);

			} else {
				devicePosition = getIntStoreNamed(Key.CAMERA_POSITION);

				map.put("devicePosition", devicePosition);
			}

		} else {
			devicePosition = GLIOCameraDefaults.getInt("cameraPosition");

			map.put("devicePosition", devicePosition);

			setIntStoreNamed(devicePosition, Key.CAMERA_POSITION);
		}

		// These three are read from plain keys, not store-named ones, so every store name shares
		// them.
		map.put("useBlur", getBoolean(Key.BLUR));
		map.put("flashMode", getFlashMode());
		map.put("whiteBalanceMode", getWhiteBalanceMode());

		return map;
	}

	/**
	 * With store name main, CAMERA_POSITION becomes GL_CAPTURE_KEY_CAMERA_POSITION-main; with no
	 * store name it stays the plain key.
	 */
	public String getStoreNamedKey(Key key) {
		String storeName = GLIOCameraDefaults.getStoreName();

		if (storeName != null) {
			return key.toString() + "-" + storeName;
		}

		return key.toString();
	}

	// endregion
	// ===================================================================================

	// ===================================================================================
	// region
	// define
	public GLIOCameraApiFeature.FlashMode getFlashMode() {
		// valueOf needs the stored text to be an exact FlashMode constant name, as written by
		// setFlashMode or the first-run defaults; any other text, including the empty fallback of
		// getString, makes it throw.
		return GLIOCameraApiFeature.FlashMode.valueOf(getString(Key.FLASH_MODE));
	}

	public void setFlashMode(GLIOCameraApiFeature.FlashMode flashMode) {
		setString(flashMode.toString(), Key.FLASH_MODE);
	}

	public GLIOCaptureFeature.ShutterType getShutterType() {

		// The constructor does not seed TIMER, so until it is set getBoolean returns false and the
		// shutter is CAPTURE.
		if (getBoolean(Key.TIMER)) {
			return GLIOCaptureFeature.ShutterType.TIMER;
		}

		return GLIOCaptureFeature.ShutterType.CAPTURE;
	}

	public GLIOCameraApiFeature.WhiteBalanceMode getWhiteBalanceMode() {
		// The mode is stored in the int form given by asInt, so fromInt must map that number back;
		// an unset key reads as 0.
		return GLIOCameraApiFeature.WhiteBalanceMode.fromInt(getInt(Key.WHITE_BALANCE_MODE));
	}

	public void setWhiteBalanceMode(GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
		setInt(whiteBalanceMode.asInt(), Key.WHITE_BALANCE_MODE);

	}

	/**
	 * Joins entries as key:=:value separated by :&:, following the map's iteration order; for
	 * example {a=1, b=2} can give a:=:1:&:b:=:2, and an empty map gives an empty string.
	 */
	private String getMapString(Map<String, String> map) {
		int count = 0;
		StringBuffer stBuff = new StringBuffer("");

		try {
			Iterator<String> keys = map.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				if (count != 0) {
					stBuff.append(":&:");
				}
				stBuff.append(key).append(":=:").append(map.get(key));
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stBuff.toString();
	}

	/**
	 * Reverses getMapString by splitting on :&: and then on :=:, so a:=:1:&:b:=:2 yields {a=1,
	 * b=2}. Null or empty text gives an empty map. A piece without :=: throws inside the loop, and
	 * the catch stops parsing there, so only the pairs before it are returned.
	 */
	private Map<String, String> getStringMap(String str) {
		Map<String, String> map = new HashMap<String, String>();

		try {
			if (null != str && str.length() > 0) {
				String[] pairs = str.split(":&:");
				for (String pair : pairs) {
					String[] keyValue = pair.split(":=:");
					map.put(keyValue[0], keyValue[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	// endregion
	// ===================================================================================

	// ===================================================================================
	// region
	// default

	public boolean contains(Key key) {
		return contains(key.toString());
	}

	public boolean contains(String keyString) {
		return pref.contains(keyString);
	}

	/**
	 * Each getter returns a fixed value when the key is absent: 0 for numbers, false for booleans
	 * and the empty string for text.
	 */
	public float getFloat(Key key) {
		return pref.getFloat(key.toString(), 0f);
	}

	public float getFloatStoreNamed(Key key) {
		return pref.getFloat(getStoreNamedKey(key), 0f);
	}

	public int getInt(Key key) {
		return pref.getInt(key.toString(), 0);
	}

	public int getIntStoreNamed(Key key) {
		return pref.getInt(getStoreNamedKey(key), 0);
	}

	public boolean getBoolean(Key key) {
		return pref.getBoolean(key.toString(), false);
	}

	public boolean getBooleanStoreNamed(Key key) {
		return pref.getBoolean(getStoreNamedKey(key), false);
	}

	public String getString(Key key) {
		return pref.getString(key.toString(), "");
	}

	public String getStringStoreNamed(Key key) {
		return pref.getString(getStoreNamedKey(key), "");
	}

	public Map<String, String> getMap(Key key) {
		return getStringMap(pref.getString(key.toString(), ""));
	}

	public Map<String, String> getMapStoreNamed(Key key) {
		return getStringMap(pref.getString(getStoreNamedKey(key), ""));
	}

	/**
	 * Each setter opens its own editor and commits synchronously, so every call is a separate
	 * blocking write.
	 */
	public void setFloat(float value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key.toString(), value);

		editor.commit();
	}

	public void setFloatStoreNamed(float value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(getStoreNamedKey(key), value);

		editor.commit();
	}

	public void setInt(int value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key.toString(), value);

		editor.commit();
	}

	public void setIntStoreNamed(int value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(getStoreNamedKey(key), value);

		editor.commit();
	}

	public void setBoolean(boolean value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key.toString(), value);

		editor.commit();
	}

	public void setBooleanStoreNamed(boolean value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(getStoreNamedKey(key), value);

		editor.commit();
	}

	public void setString(String value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key.toString(), value);

		editor.commit();
	}

	public void setStringStoreNamed(String value, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(getStoreNamedKey(key), value);

		editor.commit();
	}

	public void setMap(Map<String, String> map, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key.toString(), getMapString(map));

		editor.commit();
	}

	public void setMapStoreNamed(Map<String, String> map, Key key) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(getStoreNamedKey(key), getMapString(map));

		editor.commit();
	}

	// endregion
	// ===================================================================================
}
