/*
 * Application subclass that sets up the app's shared services once, when the process starts, and
 * tracks the current activity. JBResource is registered first because most later steps read
 * strings or ids through it. Then come features and permission messages, metadata, assets, GL, the
 * invite-to-unlock flow, in-app purchase keys and prices, an update check in one service mode,
 * notifications, logging and the static fields in Common. Device registration and sticker XML
 * parsing run on a separate thread, which onCreate does not wait for. The lifecycle callbacks pass
 * each JBCActivity that is created, started or resumed to JBFeature, and pass any destroyed
 * activity to JBFeature.resetCurrentActivity.
 */
package com.privodex.Moldiv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.main.inapp.InAppView;
import com.privodex.Moldiv.others.Common;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.parser.XmlParser;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.util.JBGLConfig;
import com.privodex.lib.others.JBCheckUpdate;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.GlobalNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.lang.JBCompleteRunnable;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.Arrays;

public class MoldivApplication extends JBCApplication {
	
	private static final String TAG = "MoldivApplication";

	
	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "REGISTER JBResource");

		JBResource.register(this);

		Log.i(TAG, "REGISTER JBFeature");

		JBFeature.register(this, "MOLDIV", "MOLDIV", JBFeature.PackageMode.MOLDIV, MoldivInfo.getServiceMode());

		// Register a message for a permission confirmation
		JBFeature.registerMessage(Manifest.permission.ACCESS_FINE_LOCATION, "deny", JBResource.getString("permission_setting_location"),
				Manifest.permission.CAMERA, "deny", JBResource.getString("permission_setting_camera"),
				Manifest.permission.READ_EXTERNAL_STORAGE, "deny", JBResource.getString("permission_setting_storage"),
				Manifest.permission.WRITE_EXTERNAL_STORAGE, "deny", JBResource.getString("permission_setting_storage")
		);
		// Registers a message under the "EXTERNAL_DIALOG" key only when the app is not in external
		// mode.
		if( !JBFeature.isAppExternalMode() ) JBFeature.registerMessage("EXTERNAL_DIALOG", "message", "\u5916\u90e8\u30b5\u30fc\u30d3\u30b9\u3078\u3053\u308c\u304b\u3089\u5148\u306fau\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u5916\u3068\u306a\u308a\u307e\u3059\u304c\u5b9c\u3057\u3044\u3067\u3057\u3087\u3046\u304b\uff1f");

		Log.i(TAG, "REGISTER JBMetadata");
		JBMetadata.register(this);
		
		Log.i(TAG, "REGISTER JBAssetUtil");
		JBAssetUtil.register(this);
		
		Log.i(TAG, "REGISTER JBGLManager");
		JBGLManager.register(this, JBGLConfig.GLESVersion.OpenGLES20);

		// Runs on a new thread, so callers must not assume the device is registered or the sticker
		// XML parsed when onCreate returns.
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {

				Log.i(TAG, "REGISTER JBDevice");
				// Async
				JBDevice.register(MoldivApplication.this);

				setParseValues();
			}
		}, JBThread.Type.NEW);

		Log.i(TAG, "REGISTER JBCInAppFree");

		JBCInAppFree.register(this);
		// The invite message is made of two resource strings joined by a blank line.
		JBCInAppFree.registerDialogString(
				JBResource.getString("invite_unlock"),
				JBResource.getString("invite_unlock_message1")+"\n\n"+JBResource.getString("invite_unlock_message2"),
				JBResource.getString("later"),
				JBResource.getString("thank_you"),
				JBResource.getString("rate_review_message"));
		// Builds a share intent holding the invite path and starts it with request code 0. If the
		// current activity is a JBCActivity, the success dialog waits until the share screen
		// returns a result; otherwise the dialog is shown at once, before the share screen opens.
		JBCInAppFree.registerCompletedOpener(new JBCompleteRunnable() {
			@Override
			public void run(final Runnable completion) {

				Activity activity = MoldivApplication.this.getCurrentActivity();
				String message = JBResource.getString("tell_a_friend_message") + "\n\n" + MoldivInfo.getInvitePath();
				Intent intent = JBFeature.getSendMessageIntent(activity, message);

				if (activity instanceof JBCActivity) {

					// Show the success dialog once the share screen returns
					final JBCActivity currentActivity = (JBCActivity) activity;
					// The listener checks neither requestCode nor resultCode, so any result,
					// including a cancelled share, leads to the success dialog.
					currentActivity.setOnActivityResultListener(new JBCActivity.OnActivityResultListener() {

						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {

							// Input is blocked from the moment the result arrives until the
							// delayed task runs, with the 0.5f delay, and re-enables it just
							// before the dialog appears.
							JBCInteraction.beginIgnoringAllEvents();
							JBThread.runAsync(new Runnable() {
								@Override
								public void run() {
									JBCInteraction.endIgnoringAllEvents();
									JBCInAppFree.showSuccessDialog(completion);
								}
							}, 0.5f);
							// Removes the listener so that results from later, unrelated activity
							// launches do not show the dialog again.
							currentActivity.setOnActivityResultListener(null);

						}
					});

				} else {
					JBCInAppFree.showSuccessDialog(completion);
				}

				// Started after the listener is set so that the result reaches it.
				activity.startActivityForResult(intent, 0);
			}
		});
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		Log.i(TAG, "REGISTER JBCInAppService");

		JBCInAppService.register(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY", MoldivInfo.getInAppBilling());

		// Some description messages inside
		JBCInAppService.registerPurchaseCompletedAlertTitle(JBResource.getString("iap_done"));
		JBCInAppService.registerPurchaseCompletedAlertMessage(JBResource.getString("iap_done_message"));
		JBCInAppService.registerFailedAlertMessage(JBResource.getString("iap_error_message"));

		// The full2 key is the premium pack and the older full key the limited premium pack; both
		// are also priced below.
		JBCInAppService.registerPremiumPackInAppKey("moldiv.iap005.full2");
		JBCInAppService.registerLimitedPremiumPackInAppKey("moldiv.iap004.full");

		JBCInAppService.registerPremiumPackInAppKeys(MoldivInfo.IAB_ALL_KEYS);
		JBCInAppService.setPremiumInAppShopViewClass(InAppView.class);

		// Each product key gets a tier string plus the locale tier; the background and frame
		// products share tier_02.
		JBCInAppService.setPriceString(JBResource.getString("google_tier_03"), JBResource.getString("locale_tier"), "moldiv.iap002.effect");
		JBCInAppService.setPriceString(JBResource.getString("google_tier_05"), JBResource.getString("locale_tier"), "moldiv.iap006.sticker");
		JBCInAppService.setPriceString(JBResource.getString("google_tier_02"), JBResource.getString("locale_tier"), "moldiv.iap003.background");
		JBCInAppService.setPriceString(JBResource.getString("google_tier_02"), JBResource.getString("locale_tier"), "moldiv.iap001.frame");
		JBCInAppService.setPriceString(JBResource.getString("google_tier_07"), JBResource.getString("locale_tier"), "moldiv.iap004.full");
		JBCInAppService.setPriceString(JBResource.getString("google_tier_12"), JBResource.getString("locale_tier"), "moldiv.iap005.full2");

		// Logs the tiers in the same order as the setPriceString calls above.
		Log.i(TAG, "locale tier : " + JBResource.getString("locale_tier") + " / google tier : " + JBResource.getString("google_tier_03"));
		Log.i(TAG, "locale tier : " + JBResource.getString("locale_tier") + " / google tier : " + JBResource.getString("google_tier_05"));
		Log.i(TAG, "locale tier : " + JBResource.getString("locale_tier") + " / google tier : " + JBResource.getString("google_tier_02"));
		Log.i(TAG, "locale tier : " + JBResource.getString("locale_tier") + " / google tier : " + JBResource.getString("google_tier_02"));
		Log.i(TAG, "locale tier : " + JBResource.getString("locale_tier") + " / google tier : " + JBResource.getString("google_tier_07"));
		Log.i(TAG, "locale tier : " + JBResource.getString("locale_tier") + " / google tier : " + JBResource.getString("google_tier_12"));

		// Lists the same six product keys that were given price strings.
		JBCInAppService.syncPriceString(new String[]{
				"moldiv.iap002.effect",
				"moldiv.iap006.sticker",
				"moldiv.iap003.background",
				"moldiv.iap001.frame",
				"moldiv.iap004.full",
				"moldiv.iap005.full2"
		});

		// Groups the older sticker keys under the current sticker product key.
		JBCInAppService.registerInAppKeyGroup("moldiv.iap006.sticker", Arrays.asList(MoldivInfo.IAB_STICKER_OLD_KEYS));


		//		/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		JBCInAppAd.addTestSettings();

		// The update check runs only in the GOOGLE service mode; both listener callbacks are
		// empty, so completing or cancelling has no further effect here.
		if (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.GOOGLE) {

			JBCheckUpdate.register(this, new JBCheckUpdate.OnCheckUpdateListener() {
				@Override
				public void onCheckUpdateComplete() {
				}

				@Override
				public void onCheckUpdateCancel() {
				}

			});
			// The app name is passed to String.format, so update_alert_message needs a format
			// specifier for it to appear; without one, the extra argument is ignored.
			JBCheckUpdate.registerDialogString(JBResource.getString("update_alert_title"),
					String.format(JBResource.getString("update_alert_message"), JBFeature.getAppName()),
					JBResource.getString("update_alert_ok"), JBResource.getString("later"));

			JBCheckUpdate.checkUpdateAndShowUpdateAlertDialog();

		}

		GlobalNotification.register(
				this,
				JBResource.getId("mipmap", "icon_notification"),
				JBFeature.getAppName(),
				MoldivBroadcastReceiver.class);


		// This is the JBImage from the lib.engine package, not the com.privodex.Image class.
		JBImage.registerDefaultValues();


		JBCLog.register(this, "YOUR_JBCLOG_APP_CODE", false, true);

		Common.language = getResources().getConfiguration().locale.getLanguage();

		BitmapResourceManager.setContext(this);

		Common.API_VERSION = Build.VERSION.SDK_INT;
		// maxMemory is in bytes; dividing by 1048576 gives whole MiB, e.g. 268435456 bytes gives
		// 256.
		Common.MAX_MEMORY = (int)( Runtime.getRuntime().maxMemory() / 1048576L );

		// Preferences and their shared editor are created only when not already set, so an
		// existing editor is kept.
		if(Common.pref == null){
			Common.pref = getSharedPreferences("pref", MODE_PRIVATE);
			Common.editor = Common.pref.edit();
		}

		// Set layout view margin.
		LayoutViewControllerCreator.setLayoutViewMargin(getApplicationContext());

	}

	/**
	 * Called only from the background task in onCreate, so parsing happens off the main thread.
	 */
	private void setParseValues(){
		XmlParser xmlParser = new XmlParser();
	    xmlParser.parseStickerXML(getApplicationContext());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		super.onActivityCreated(activity, savedInstanceState);

		if (activity instanceof JBCActivity) {

			JBFeature.setCurrentActivity(activity);

		}

	}

	/**
	 * The activity is passed to JBFeature.resetCurrentActivity before the base class handles the
	 * destroy.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {

		JBFeature.resetCurrentActivity(activity);

		super.onActivityDestroyed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		super.onActivityPaused(activity);
	}

	/**
	 * Setting the current activity again on resume and start makes an activity current again when
	 * the user returns to it.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);

		if (activity instanceof JBCActivity) {

			JBFeature.setCurrentActivity(activity);

		}

	}

	@Override
	public void onActivityStarted(Activity activity) {
		super.onActivityStarted(activity);

		if (activity instanceof JBCActivity) {

			JBFeature.setCurrentActivity(activity);

		}

	}
}
