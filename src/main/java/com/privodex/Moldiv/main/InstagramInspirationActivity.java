/*
 * Wraps the shared inspiration screen: it applies the locale at creation and on configuration
 * changes, logs analytics events for back navigation, item clicks and hashtag clicks, and returns
 * to MainActivity when the user goes back.
 */
package com.privodex.Moldiv.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.FlurryLogEventCommon;
import com.privodex.util.FlurryLogEventCommon.FlurryCategory;
import com.privodex.util.FlurryLogEventCommon.FlurryKey;
import com.privodex.util.inspiration.InspirationActivity;

public class InstagramInspirationActivity extends InspirationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate so the base setup already sees the applied locale.
    	Util.setLocaleForOneStore(getBaseContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
    	// The count is read and logged before the default back handling runs.
    	int loadedPicsCount = getLoadedImageCount();
        FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Inspiration.toString(), FlurryKey.LoadPics.toString(), String.valueOf(loadedPicsCount));
    	
        super.onBackPressed();
        // After the default handling, MainActivity is opened with a push-up transition and this
        // screen finishes.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
        finish();
    }
    


	@Override
	public void ManagerListItemClicked(String itemUrl) {
		super.ManagerListItemClicked(itemUrl);
		// The same key string is logged as both key and value.
		FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Inspiration.toString(), FlurryKey.GoInstagram.toString(), FlurryKey.GoInstagram.toString());
	}

	@Override
	public void ManagerHashTagClicked() {
		super.ManagerHashTagClicked();
		FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Inspiration.toString(), FlurryKey.GoHashTags.toString(), FlurryKey.GoHashTags.toString());
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The locale is reapplied for the new configuration before the base class handles the
		// change.
		Util.setLocaleForOneStore(getBaseContext(), newConfig);
		super.onConfigurationChanged(newConfig);
	}
    
	
}
