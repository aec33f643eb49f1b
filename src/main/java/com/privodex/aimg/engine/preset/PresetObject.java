/*
 * Base data for themes and filters: a name, an image, premium and review flags, and an "update
 * new" flag. That flag is persisted in shared preferences under a key built from the app version
 * name and the preset name, so the stored flag starts over with each app version.
 */
package com.privodex.aimg.engine.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;

public class PresetObject {

	public String name;
	public String imageName;

	public boolean premium;
	public boolean freeWithReview;

	public boolean updateNewChecked;
	public boolean updateNew;


	public String getVersionPresetStoreKey() {

		String result = String.format("JBPresetObjectUpdateNew-%s%s", GlobalFeature.getAppPackageVersionName(), this.name);

		return result;
	}

	public boolean isUpdateNewChecked(Context context) {
		
		return GlobalPreferences.getSharedPreferences(context).getBoolean(getVersionPresetStoreKey(), false);
	}

	/**
	 * Only a true value is written, and it is committed synchronously; passing false does nothing,
	 * so a stored true cannot be cleared here.
	 */
	public void setUpdateNewChecked(Context context, boolean isNew) {
		
		if (isNew) {

			SharedPreferences prefs = GlobalPreferences.getSharedPreferences(context);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean(getVersionPresetStoreKey(), isNew);
			
			ed.commit();
		}
	}
}
