/*
 * Shows a progress screen while the current layout is rendered and saved, then moves on to another
 * screen. Its inputs are static fields that must be set before it starts: controller, view size,
 * thumbnail, background bitmap and quality. onCreate locks orientation and fills the views, and
 * 500 ms after the first layout pass it starts SaveAsyncTask, whose progress callbacks update the
 * bar on the UI thread. When the task ends, redirectEditActivity starts the activity named in the
 * ReturnActivity extra, recycles the bitmaps and clears the static fields, so they must be set
 * again for every launch.
 */
package com.privodex.Moldiv.save;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.SaveMenuController;
import com.privodex.Moldiv.Edit.SaveMenuController.SAVE_ITEM;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator.SaveQuality;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.OSVersionException;
import com.privodex.util.Size;

public class SaveActivity extends Activity {
	
	// Activity Result Code
    private final int REQ_POST_ACTION								= 10002;
    
    /////////////////////////////////////////////////////
	// layout controller
	public static LayoutViewController controller					= null;
	/**
	 * Read by onCreate and the save task; redirectEditActivity nulls these and recycles the
	 * bitmaps after each save.
	 */
	public static Size<Integer> viewSize							= null;
	
	public static Bitmap thumbnail, bgImage;
	
	/////////////////////////////////////////////////////////////////
	// Save Quality
	public static LayoutSaveImageCreator.SaveQuality quality = null;
	
	private ImageView save_bgImage;
	private ImageView save_thumb;
	private ProgressBar save_progress;
	private TextView save_info, save_info_warning;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate and setContentView, so the views are inflated after it.
		Util.setLocaleForOneStore(getBaseContext());
		
		super.onCreate(savedInstanceState);
		
		////////////////////////////////////////////////////////////
		// 화면 꺼짐을 방지 설정
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		////////////////////////////////////////////////////////////
		// 저장 작업을 시작하기 전, 강제 GC
		System.gc();
		
		////////////////////////////////////////////////////////////
		// 모든 preview 이미지를 다시 로드하도록 요청
		ImageManager.sharedInstance().reloadAllPreviewImage(this);		
		
		
		////////////////////////////////////////////////////////////////////
		// 태블릿일 경우, 회전에 따른 Layout을 설정하여 준다.  
		if (Common.isTablet) {
			
			int initOrientation = this.getRequestedOrientation();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    int rotation = wm.getDefaultDisplay().getRotation();
		    // The device's natural orientation, used to translate the current rotation into a
		    // fixed orientation.
		    boolean isPortrait = getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT ? true : false;
		    
		    boolean isKindle = Util.isKindleFire();
		    
		    // Pins the screen to its current orientation while saving; the isKindleFire table
		    // swaps landscape and reverse landscape, and its portrait results match the other
		    // table.
		    if(isKindle){
		    	// The rotation variable is reused to hold an ActivityInfo orientation constant.
		    	switch (rotation) {
				case Surface.ROTATION_0:
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
					
				default:
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
		    } else {
				switch (rotation) {
				case Surface.ROTATION_0:
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					// Example: a natural-portrait device at ROTATION_90 gets
					// SCREEN_ORIENTATION_LANDSCAPE; the default case covers ROTATION_270.
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
					
				default:
					rotation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
		    }
		    
		    setRequestedOrientation(rotation);
	
		} else {
			
			// Non-tablets are always held in portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
				
		setContentView(R.layout.save_activity);
		
		save_bgImage = (ImageView) findViewById(R.id.save_bgImage);
		save_thumb = (ImageView) findViewById(R.id.save_thumb);
		save_info = (TextView) findViewById(R.id.save_info);
		save_info_warning = (TextView) findViewById(R.id.save_info_warning);
		save_progress = (ProgressBar) findViewById(R.id.save_progress);
		
		save_thumb.setImageBitmap(thumbnail);
		save_bgImage.setImageBitmap(bgImage);
		
		String message = "";
		
		// Any save target other than Gallery or Share gets the save_sns text; Gallery and Share
		// get the general save message.
		if (SAVE_ITEM.Gallery != SaveMenuController.snsName &&
				SAVE_ITEM.Share != SaveMenuController.snsName) {
			message = getString(R.string.save_sns);
		} else {
			message = getString(R.string.and_main_save_message);
		}

		save_info.setText(message);
		save_info.setVisibility(View.VISIBLE);
		
		// Only High quality shows the extra wait warning.
		if(quality == SaveQuality.High){
			save_info_warning.setVisibility(View.VISIBLE);
			save_info_warning.setText(getString(R.string.save_wait_few_minute));
		}

		ViewTreeObserver vto = save_bgImage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {

				// Removes itself first, so the sizing and the task start happen once and not on
				// every later layout pass.
				OSVersionException.removeOnGlobalLayoutListener(save_bgImage, this);
				
				int fullW = SaveActivity.this.getResources().getDisplayMetrics().widthPixels;
				int fullH = SaveActivity.this.getResources().getDisplayMetrics().heightPixels;
				
				int size = Math.min(fullW,fullH);
		        
				if(Common.isTablet){
					// Tablets use 70% of the shorter side, truncated to int; for example 1200
					// becomes 840.
					size *= 0.7f;   // 이미지의 전체 사이즈를 가로 / 세로 중 폭이 작은 쪽으로 정한다.
				}
				
				save_thumb.getLayoutParams().width = size;
				save_thumb.getLayoutParams().height = size;
				save_progress.getLayoutParams().width = size;
				
				
				
				// Created on the UI thread, so the message is handled there and the task starts
				// 500 ms after the first layout pass.
				Handler loadingHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						SaveAsyncTask saveTask = new SaveAsyncTask();
						saveTask.execute();
					}
				};
				
				loadingHandler.sendEmptyMessageDelayed(0, 500);

			}
		});
		
	}
	
	public void changeProgressPosition(int position){
		save_progress.setProgress(position);
	}
	
	/**
	 * Left empty, so back presses do nothing while the save runs.
	 */
	@Override
	public void onBackPressed() {
		// 저장중 Back Button 사용못하도록
	}
	
	private class SaveAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread once doInBackground returns, which happens after saveCurrentLayout
		 * finishes.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			// Clean Layout View
			redirectEditActivity();
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Void... params) {

			// The save runs on this background thread and reports progress through the executor;
			// the task result is always null.
			LayoutSaveImageCreator.saveCurrentLayout(SaveActivity.this, controller, quality, viewSize,
					new ProgressChangeExecutor() {

						@Override
						public void execute(final int progress) {

							// Progress may arrive off the UI thread, so view changes are posted
							// through runOnUiThread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									changeProgressPosition(progress);
									
									// A value of 101 marks completion: the bar and warning are
									// hidden and save_info is shifted by the difference of the two
									// tops, so tops of 600 and 700 give a translation of -100.
									if(progress == 101){
										
										save_progress.setVisibility(View.INVISIBLE);
										save_info_warning.setVisibility(View.INVISIBLE);
										
										float startValue = save_progress.getTop();
										float endValue = save_info.getTop();
										
										save_info.setTranslationY(startValue - endValue);
										
										String message = "";
										
										if (SAVE_ITEM.Gallery != SaveMenuController.snsName &&
												SAVE_ITEM.Share != SaveMenuController.snsName) {
											message = getString(R.string.save_done);
										} else {
											message = getString(R.string.share_saved_message);
										}
										
										save_info.setText(message);
									}
								}
							});
						}

						@Override
						public void executeWithCompletion(int progress, Runnable completion) {

							// When called off the UI thread, completion runs right after posting
							// and does not wait for the posted UI update.
							execute(progress);
							completion.run();
						}
					});

			return null;
		}

	}
	
	private void redirectEditActivity(){
		
		////////////////////////////////////////////////////////////
		// 추후 처리를 위해, 모든 preview 이미지를 다시 로드하도록 요청
		ImageManager.sharedInstance().reloadAllPreviewImage(this);
		
		Class<?> activity = null;
		
		try {
			// The target class comes from the ReturnActivity extra; when loading it throws, the
			// catch falls back to EditActivity.
			if(getIntent().hasExtra("ReturnActivity")){
				activity = Class.forName(getIntent().getExtras().getString("ReturnActivity"));
			}
		} catch(Exception e){
			Log.i("SaveActivity - finish(boolean isCancel)", "classNotFoundException");
			activity = EditActivity.class;
		}
		
		Intent intent = new Intent(this,activity);
		intent.putExtra("SaveActivity", true);
		intent.putExtra("ShouldShowScreenShotCover", true);
		// The next screen is started and this one finished before resources are released.
		startActivity(intent);
		finish();

		////////////////////////////////////////////////////////////////////////////
		// 오래된 resource Recycle
		
		save_bgImage.setImageBitmap(null);
		// Views drop their bitmaps before the recycle calls, so they no longer point at recycled
		// bitmaps.
		save_thumb.setImageBitmap(null);
		
		bgImage.recycle();
		bgImage = null;
		
		thumbnail.recycle();
		thumbnail = null;
		
		// 불필요한 컨트롤러 해제
		controller = null;
		
		// 화면 해상도 정보 초기화
		viewSize = null;
		
		EditActivity.shouldStitchScroll = false;
		
		// Called after finish to replace the transition with a fade.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
	}
	
	/*
	 * 기기의 기본 orientation이 landscape 인지 portrait인지 반환
	 */
	public int getDeviceDefaultOrientation(){

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		
		@SuppressWarnings("deprecation")
		Configuration config = getResources().getConfiguration();   

		int rotation = windowManager.getDefaultDisplay().getRotation();

		// Example: rotation 90 with a portrait configuration means the unrotated device is
		// landscape, while rotation 0 with portrait means natural portrait.
		return ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)

		|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT) ? 

		Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any returning result also leaves the screen through redirectEditActivity.
		redirectEditActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The locale is reapplied with the new configuration before the framework handles the
		// change.
		Util.setLocaleForOneStore(getBaseContext(), newConfig);	
		super.onConfigurationChanged(newConfig);
	}
	
}
