/*
 * Full-screen activity that turns the intent's extras into a Manager, shows the manager's list
 * layout and starts the first load. It then acts on the manager's delegate callbacks by going back
 * or opening links with ACTION_VIEW intents.
 */
package com.privodex.util.inspiration;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class InspirationActivity extends Activity implements Manager.Delegate {
	
	private Manager manager = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 상태바 숨기기
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        manager = new Manager(this, getIntent().getBooleanExtra(Manager.INSPIRATION_IS_TABLET, false), getIntent().getStringArrayListExtra(Manager.INSPIRATION_STRING_ARRAY), getIntent().getIntegerArrayListExtra(Manager.INSPIRATION_DRAWABLE_ARRAY));
        manager.setDelegate(this);

        // Common.isTablet is written by the Manager constructor above, so this check has to come
        // after it. Phones are locked to portrait.
        if (!Common.isTablet) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        setContentView(manager.listLayout);

		manager.loadInspirations();
	}
	
	public int getLoadedImageCount() {
		return manager.getLoadedImageCount();
	}
	
	public void onBackPressed() {
		
		// Clearing once and nulling the field means a repeat call, such as a back press after
		// ManagerCancelled, goes straight to the default back handling.
		if (manager != null) {
			manager.clear();
			manager = null;
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void ManagerCancelled() {
		onBackPressed();
	}

	@Override
	public void ManagerListItemClicked(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void ManagerHashTagClicked() {
		// Opens the configured user's profile page, built from the user name rather than the tag
		// name.
		String url = "http://instagram.com/" + Common.instagramUserName;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

	}
}
