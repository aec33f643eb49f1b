/*
 * Runs at process start and fills Common's shared globals: language, API level, heap limit in
 * whole megabytes (for example 268435456 bytes gives 256), preferences, the tablet flag and the
 * square-resolution flag. It then computes layout margins and recreates the VungleManager instance
 * with the application context.
 */
package com.privodex.Moldiv.main;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.Vungle.VungleManager;

import java.util.Locale;

public class MoldivApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Util.setLocaleForOneStore(getBaseContext());

		////////////////////////////////////////////////////////
		// language
		Locale locale = getResources().getConfiguration().locale;
		Common.language = locale.getLanguage();

		////////////////////////////////////////////////////////
		// img context
		BitmapResourceManager.setContext(MoldivApplication.this);
		
		////////////////////////////////////////////////////////
		// API version
		Common.API_VERSION	= Build.VERSION.SDK_INT;
		
		////////////////////////////////////////////////////////
		// maximum memory
		Common.MAX_MEMORY	= (int) (Runtime.getRuntime().maxMemory() / 1048576L);	// X mega bytes
		
		////////////////////////////////////////////////////////
		// preference
		if(Common.pref == null){
			// Preferences and editor are created only when not already set, so one shared editor
			// is reused.
			Common.pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
			Common.editor = Common.pref.edit();
		}
		
		////////////////////////////////////////////////////////
		// determine whether tablet
		if(isNotTablet()){
			// A true result from isNotTablet forces the flag off; only a false result lets the
			// isTablet resource value decide.
			Common.isTablet = false;
		} else {
			Common.isTablet = getResources().getBoolean(R.bool.isTablet);
		}
		
		///////////////////////////////////////////////////
		// Calculate LayoutViewMargin
		LayoutViewControllerCreator.setLayoutViewMargin(getApplicationContext());
		
		///////////////////////////////////////////////////////////
		// Vungle 초기화 및 생성
		VungleManager.resetInstance();
		// Reset first, so getInstance builds a new instance bound to the application context.
		VungleManager.getInstance(getApplicationContext());
	
    }
    
    /**
     * Returns true for one manufacturer's SHV-E310 model or melius device prefixes, or when the
     * long-to-short screen ratio is at most 1.3666667, which also sets
     * Common.isViewSquareResolution.
     */
    private boolean isNotTablet(){
    	
		boolean isTablet = true;
		final boolean manufacturerSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
		final boolean manufacturerLG = Build.MANUFACTURER.equalsIgnoreCase("LGE");
		
		int fullW = getResources().getDisplayMetrics().widthPixels;
		int fullH = getResources().getDisplayMetrics().heightPixels;
		
		if(manufacturerSamsung && (Build.MODEL.startsWith("SHV-E310") || Build.DEVICE.startsWith("melius"))){
			isTablet = true;
		} else {
			// 1 : 1.3666667
			float ratio;
			
			// Example: 1024x768 gives 1.333, within the threshold, so the screen counts as square;
			// 1920x1080 gives 1.778 and the method returns false.
			ratio = (float)Math.max(fullW,fullH) / (float)Math.min(fullW,fullH);
			
			if(ratio<=1.3666667f){
				Common.isViewSquareResolution = true;
				isTablet = true;
			} else {
				isTablet = false;
			}
		}

		return isTablet;
	}
}
