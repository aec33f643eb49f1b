/*
 * Holds process-wide app state in static fields and offers helpers that read it: app identity and
 * store links, keyed message texts, alert dialogs, activity launches and batched runtime
 * permission requests. register must run first, because it fills the names, modes, version data,
 * paths, default button labels and view-id counter that the other helpers use. The current
 * activity is kept through a weak reference that setCurrentActivity sets and resetCurrentActivity
 * clears. Dialogs, launches and permission requests do nothing, or return null, while no activity
 * is set. Permissions are queued with the cacheRequestPermission methods and sent as one batch by
 * performRequestPermissions, which first shows the queued explanation texts.
 */
package com.privodex.lib.others;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.privodex.lib.control.app.JBCActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class JBFeature {
	
	private static final String TAG = "JBFeature";
	
	/**
	 * Held weakly so that this class does not keep the application alive; readers must expect
	 * get() to return null.
	 */
	private static WeakReference<Application> sharedApplicationRef;
	/**
	 * Held weakly so that a finished activity can be collected; isCurrentActivity checks both the
	 * reference and its target.
	 */
	private static WeakReference<Activity> currentActivityRef;
	
	/**
	 * 어플리케이션 모드
	 */
	public enum PackageMode {
		
		ROOKIE_CAM,
		
		MOLDIV,
		
		PICSPLAY;
		
		/**
		 * Matching ignores case. Every name other than the Rookie Cam name and the two Moldiv
		 * names, including "com.privodex.fxfree", maps to PICSPLAY. A null name throws.
		 */
		public static PackageMode asMode(String packageName) {
			
			if (packageName.equalsIgnoreCase("com.privodex.rookie")) {
				return ROOKIE_CAM;
			}
			else if (packageName.equalsIgnoreCase("com.privodex.Moldivjellybus") ||
					packageName.equalsIgnoreCase("com.privodex.Moldiv")) {
				return MOLDIV;
			}
			else {
				return PICSPLAY;
			}
			
		}
		
		/**
		 * For MOLDIV the result depends on the static appServiceMode: SMART_PASS gives the
		 * alternate package string and any other service gives the plain one. Each string returned
		 * here maps back to the same mode through asMode.
		 */
		public String asPackageName() {
			
			if (this == ROOKIE_CAM) {
				return "com.privodex.rookie";
			}
			else if (this == MOLDIV) {
				if (appServiceMode == ServiceMode.SMART_PASS) return "com.privodex.Moldivjellybus";
				else return "com.privodex.Moldiv";
			}
			else {
				return "com.privodex.fxfree";
			}
			
		}
		
	}
	
	/**
	 * 어플리케이션 서비스 모드
	 */
	public enum ServiceMode {
		
		GOOGLE,
		
		AMAZON,
		
		SAMSUNG,
		
		SMART_PASS;
		
		/**
		 * GOOGLE, and any value not matched above, falls through to the last branch.
		 */
		public String asServiceName() {
			
			if (this == AMAZON) {
				return "Amazon";
			}
			else if (this == SAMSUNG) {
				return "Samsung";
			}
			else if (this == SMART_PASS) {
				return "SmartPass";
			}
			else {
				return "Google";
			}
			
		}
		
	}
	
	/**
	 * Set in register to false only for the SMART_PASS service; it chooses web links over market
	 * links and gates external launches behind a confirmation dialog.
	 */
	private static boolean appExternalMode;
	/**
	 * True when the installed app lacks the debuggable flag; stays false if the lookup in register
	 * throws.
	 */
	private static boolean appReleaseMode;
	private static String appLocaleName;
	private static String appName;
	private static String appTagName;
	private static String appPackageName;
	private static String appPackageVersionName;
	/**
	 * Boxed so that it stays null when register cannot read the package info.
	 */
	private static Integer appPackageVersionCode;
	private static PackageMode appPackageMode;
	private static ServiceMode appServiceMode;
	private static String appTempPath;
	
	/**
	 * Message texts keyed as key + "-" + subject; an empty subject gives a key ending in "-", so
	 * registerMessage(key, message) and getMessage(key) meet on the same entry.
	 */
	private static final Map<String, String> defaultMessageMap = new HashMap<String, String>();
	
	/**
	 * DENY and REQUEST are subjects that pair with a permission or message key to pick the refusal
	 * text or the request text.
	 */
	public static final String DENY = "deny";
	public static final String REQUEST = "request";
	
	/**
	 * Pending permission batch. cacheRequestPermission adds a key and its callback together, so
	 * the first two lists grow in step, and all three lists are emptied after the batch result
	 * arrives.
	 */
	private static List<String> cachePermissionKeyList = new LinkedList<String>();
	private static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<OnRequestPermissionResult>();
	private static List<String> cachePermissionMessageKeyList = new LinkedList<String>();
	
	public interface OnRequestPermissionResult {
		void onRequestPermissionResult(String[] permissions, int[] grantResults);
	}
	
	/**
	 * Duplicates are not filtered, so the same permission can appear more than once in the
	 * requested array.
	 */
	public static void cacheRequestPermission(String permissionKey, OnRequestPermissionResult permissionResult) {
		
		cachePermissionKeyList.add(permissionKey);
		cachePermissionResultList.add(permissionResult);
		
	}
	
	public static void cacheRequestPermissionMessage(String message) {
		
		cachePermissionMessageKeyList.add(message);
		
	}
	
	/**
	 * With clear true the list is reset to this one message, so only its request text will be
	 * shown; otherwise the message is appended.
	 */
	public static void cacheRequestPermissionMessage(String message, boolean clear) {
		
		if (clear) {
			cachePermissionMessageKeyList.clear();
			cachePermissionMessageKeyList.add(message);
		}
		else {
			cachePermissionMessageKeyList.add(message);
		}
		
	}
	
	/**
	 * Filled from the platform OK and Cancel strings in register, only while still null;
	 * createDialog uses them when no label is passed.
	 */
	private static String defaultPositiveButtonName;
	private static String defaultNegativeButtonName;
	
	public static boolean containsMessage(String key) {
		
		return containsMessage(key, "");
		
	}
	
	/**
	 * Builds the same composite key that registerMessage and getMessage use.
	 */
	public static boolean containsMessage(String key, String subject) {
		
		String mapKey = key + "-" + subject;
		
		return defaultMessageMap.containsKey(mapKey);
		
	}
	
	/**
	 * Builds an AlertDialog on the current activity, or returns null without one. A positive
	 * button is added when a label or a runnable is given, and the negative button likewise, each
	 * falling back to its default label. On cancel (back key or outside touch) the positive
	 * runnable runs only when there is no negative side, and the negative runnable runs when one
	 * is given; a negative label without a runnable leaves cancel doing nothing.
	 */
	public static AlertDialog.Builder createDialog(final String title, final String message, boolean show, final String positiveName, final String neutralName, final Runnable positiveRunnable, final Runnable negativeRunnable) {
		
		if (JBFeature.isCurrentActivity()) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
			
			if (title != null) builder.setTitle(title);
			if (message != null) builder.setMessage(message);
			if (positiveName != null || positiveRunnable != null) {
				
				builder.setPositiveButton(positiveName != null ? positiveName : defaultPositiveButtonName, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (positiveRunnable != null) positiveRunnable.run();
						dialog.dismiss();
						
					}
					
				});
				
				// Without a negative side, cancelling counts as accepting, which lets chained
				// message dialogs move on even when they are dismissed.
				if (neutralName == null && negativeRunnable == null) {
					
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
							if (positiveRunnable != null) positiveRunnable.run();
							
						}
						
					});
					
				}
				
			}
			
			if (neutralName != null || negativeRunnable != null) {
				
				builder.setNegativeButton(neutralName != null ? neutralName : defaultNegativeButtonName, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (negativeRunnable != null) negativeRunnable.run();
						dialog.dismiss();
						
					}
					
				});
				
				if (negativeRunnable != null) {
					
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
							if (negativeRunnable != null) negativeRunnable.run();
							
						}
						
					});
					
				}
				
			}
			
			builder.create();
			if (show) builder.show();
			
			// The builder is returned even after it is shown, so callers that pass show false can
			// change listeners and show it themselves.
			return builder;
			
		}
		else {
			
			return null;
			
		}
		
	}
	
	/**
	 * 액티비티 종료
	 */
	public static void finishActivity() {
		
		if (isCurrentActivity()) {
			
			// Failures are printed and swallowed, so callers get no signal.
			try { currentActivityRef.get().finish(); } catch (Exception e) { e.printStackTrace(); }
			
		}
		
	}
	
	public static void finishActivity(int requestCode) {
		
		if (isCurrentActivity()) {
			
			// Finishes an activity that the current one started for a result with this request
			// code.
			try { currentActivityRef.get().finishActivity(requestCode); } catch (Exception e) { e.printStackTrace(); }
			
		}
		
	}
	
	/**
	 * Counter for view ids on platforms before API 17; register creates it at 1, so on those
	 * platforms generateViewId needs register to have run.
	 */
	private static AtomicInteger generatedId;
	
	@SuppressLint("NewApi")
	public static int generateViewId() {
		
		// The compare-and-set loop returns the stored value and stores the next one, retrying if
		// another thread changed it in between. Values run from 1 to 0x00FFFFFF and then wrap:
		// holding 0x00FFFFFF, it returns that value and stores 1.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			
		    for (;;) {
		    	
		        final int result = generatedId.get();
		        
		        int newValue = result + 1;
		        if (newValue > 0x00FFFFFF) newValue = 1;
		        
		        if (generatedId.compareAndSet(result, newValue)) {
		        	
		            return result;
		            
		        }
		        
		    }
		    
		}
		else {
			
		    // On API 17 and above the platform generator is used and the counter is not touched.
		    return View.generateViewId();
		    
		}
		
	}
	
	/**
	 * App 경로(Hidden) 얻기
	 * @return 앱 경로 반환
	 */
	public static String getAppHiddenPath() {
		
		// The leading dot in the folder name hides it from most file listings.
		return getStorePath() + "/.temp";
		
	}
	
	/**
	 * 로컬 이름 얻기.
	 * @return 로컬 이름 반환.
	 */
	public static String getAppLocaleName() {
		
		return appLocaleName;
		
	}
	
	/**
	 * App 이름 얻기
	 * @return App 이름 반환
	 */
	public static String getAppName() {
		
		return appName;
		
	}
	
	public static PackageMode getAppPackageMode() {
		
		return appPackageMode;
		
	}
	
	/**
	 * APP 패키지 이름 얻기
	 * @return 패키지 이름 반환
	 */
	public static String getAppPackageName() {
		
		return appPackageName;
		
	}
	
	/**
	 * 앱 버전 코드 얻기
	 * @return
	 */
	public static Integer getAppPackageVersionCode() {
		
		return appPackageVersionCode;
		
	}
	
	/**
	 * 앱 버전 이름 얻기
	 * @return
	 */
	public static String getAppPackageVersionName() {
		
		return appPackageVersionName;
		
	}
	
	/**
	 * APP 패스 얻기.
	 * @return APP PATH 반환.
	 */
	public static String getAppPath() {
		
		// Uses the package mode stored by register.
		return getAppPath(appPackageMode);
		
	}
	
	/**
	 * ROOKIE_CAM and a null mode both reach the last branch.
	 */
	public static String getAppPath(PackageMode mode) {
		
		if (mode == PackageMode.PICSPLAY) return getPicsPlayPath();
		else if (mode == PackageMode.MOLDIV) return getMoldivPath();
		else return getRookieCamPath();
		
	}
	
	/**
	 * Names other than the known ones resolve to PICSPLAY through asMode, and a null name throws
	 * there.
	 */
	public static String getAppPath(String packageName) {
		
		return getAppPath(PackageMode.asMode(packageName));
		
	}
	
	public static ServiceMode getAppServiceMode() {
		
		return appServiceMode;
		
	}
	
	/**
	 * App Tag 이름 얻기.
	 * @return 로컬 이름 반환.
	 */
	public static String getAppTagName() {
		
		return appTagName;
		
	}
	
	/**
	 * Created by PrivoDex PATH 얻기.
	 * @return 제작자 PAH 반환.
	 */
	public static final String getCreatedByPrivoDexPath() {
		
		// Developer page chosen by service mode. GOOGLE and SMART_PASS fall to the last branch,
		// where appExternalMode chooses a web page for SMART_PASS and the store developer page
		// otherwise.
		if (appServiceMode == ServiceMode.AMAZON) return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1";
		else if (appServiceMode == ServiceMode.SAMSUNG) return "samsungapps://SellerDetail/SELLER_ID";
		else {
			
			if (!appExternalMode) return "http://www.photo-apps.example";
			else return "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
			
		}
		
	}
	
	/**
	 * 현재 액티비티 얻기.
	 * @return 현재 액티비티 반환.
	 */
	public static Activity getCurrentActivity() {
		
		if (isCurrentActivity()) return currentActivityRef.get();
		else return null;
		
	}
	
	/**
	 * 파일 이름 얻기.
	 * @return 고유 파일 이름
	 */
	public static String getFileName() {
		
		// Gives appName, an underscore and a yyyyMMdd_HHmmss stamp, so two calls within the same
		// second return the same name.
		return appName + "_" + getTimeStampName();
		
	}
	
	/**
	 * Only a not-found error gives false. Any other failure, including a cleared or unset
	 * application reference, gives true.
	 */
	public static boolean getInstalledPackage(String packageName) {
		
		try {
			
			PackageManager packageManager = sharedApplicationRef.get().getPackageManager();
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			
		} catch (PackageManager.NameNotFoundException e) {
			
			return false;
			
		}
		catch (Throwable t) {
			return true;
		}
		
		return true;
		
	}
	
	public static String getMessage(String key) {
		
		return getMessage(key, "");
		
	}
	
	/**
	 * With nothing registered, the composite key itself comes back: getMessage("A", "deny")
	 * returns "A-deny". A missing text therefore shows as its key instead of null.
	 */
	public static String getMessage(String key, String subject) {
		
		String mapKey = key + "-" + subject;
		
		if (defaultMessageMap.containsKey(mapKey)) {
			
			return defaultMessageMap.get(mapKey);
			
		}
		else {
			
			return mapKey;
			
		}
		
	}
	
	public static final String getMoldivPackageName() {
		
		return PackageMode.MOLDIV.asPackageName();
		
	}
	
	/**
	 * Moldiv PATH 얻기.
	 * @return moldiv PAH 반환.
	 */
	public static String getMoldivPath() {
		
		return getMoldivPath(appServiceMode);
		
	}
	
	/**
	 * Every service has its own link here; for GOOGLE, appExternalMode chooses between a web page
	 * and a market link.
	 */
	public static String getMoldivPath(ServiceMode mode) {
		
		if (mode == ServiceMode.AMAZON) return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv";
		else if (mode == ServiceMode.SAMSUNG) return "samsungapps://ProductDetail/com.privodex.Moldiv";
		else if (mode == ServiceMode.SMART_PASS) return "https://pass.auone.jp/app/detail?app_id=APP_ID";
		else {
			
			if (!appExternalMode) return "http://www.photo-apps.example/moldiv";
			else return "market://details?id=com.privodex.Moldiv";
			
		}
		
	}
	
	public static final String getPicsPlayPackageName() {
		
		return PackageMode.PICSPLAY.asPackageName();
		
	}
	
	/**
	 * PicsPlay PATH 얻기.
	 * @return picsplay PAH 반환.
	 */
	public static String getPicsPlayPath() {
		
		return getPicsPlayPath(appServiceMode);
		
	}
	
	/**
	 * SMART_PASS has no branch of its own here and reaches the last one, where appExternalMode is
	 * false for it, so it gets the web link.
	 */
	public static String getPicsPlayPath(ServiceMode mode) {
		
		if (mode == ServiceMode.AMAZON) return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree";
		else if (mode == ServiceMode.SAMSUNG) return "samsungapps://ProductDetail/com.privodex.fxfree";
		else {
			
			if (!appExternalMode) return "http://www.photo-apps.example/picsplay";
			else return "market://details?id=com.privodex.fxfree";
			
		}
		
	}
	
	public static final String getRookieCamPackageName() {
		
		return PackageMode.ROOKIE_CAM.asPackageName();
		
	}
	
	/**
	 * Rookie Cam PATH 얻기.
	 * @return Rookie Cam PAH 반환.
	 */
	public static final String getRookieCamPath() {
		
		return getRookieCamPath(appServiceMode);
		
	}
	
	/**
	 * As with the other product links, SMART_PASS reaches the last branch and gets the web link.
	 */
	public static final String getRookieCamPath(ServiceMode mode) {
		
		if (mode == ServiceMode.AMAZON) return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie";
		else if (mode == ServiceMode.SAMSUNG) return "samsungapps://ProductDetail/com.privodex.rookie.samsungapps";
		else {
			
			if (!appExternalMode) return "http://www.photo-apps.example/rookiecam";
			else return "market://details?id=com.privodex.rookie";
			
		}	
		
	}

    /**
     * Builds a chooser with an SMS view intent as its main target, plus a plain-text share for
     * each installed activity whose package and class both appear in the two lists below. The
     * targeted intents go into EXTRA_INITIAL_INTENTS, so they appear as extra entries beside
     * whatever the main intent resolves to.
     */
    public static Intent getSendMessageIntent(Context context, final String sharingMsg) {

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Uri smsToUri = Uri.parse("sms:");
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        // An empty address leaves the recipient to the user; sms_body fills in the text.
        smsIntent.putExtra("address", "");
        smsIntent.putExtra("sms_body", sharingMsg);
        smsIntent.setType("vnd.android-dir/mms-sms");

        targetedShareIntents.add(smsIntent);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit launch could reach.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List<String> packageNameList = new LinkedList<String>();
        packageNameList.add("com.facebook.orca");               // 메신저
        packageNameList.add("com.whatsapp");                    // 왓츠앱
        packageNameList.add("com.kakao.talk");                  // 카카오톡
        packageNameList.add("jp.naver.line.android");           // 라인
        packageNameList.add("com.tencent.mm");                  // 위챗
        packageNameList.add("com.google.android.apps.messaging");       // 문자
        packageNameList.add("com.google.android.talk");     // 행아웃

        List<String> activityNameList = new LinkedList<String>();
        activityNameList.add("com.facebook.messenger.intents.ShareIntentHandler");      // 메신저
        activityNameList.add("com.whatsapp.ContactPicker");                             // 왓츠앱
        activityNameList.add("com.kakao.talk.activity.SplashConnectActivity");          // 카카오톡
        activityNameList.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");   // 라인
        activityNameList.add("com.tencent.mm.ui.tools.ShareImgUI");                               // 위챗
        activityNameList.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");   // 문자
        activityNameList.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");   // 행아웃

        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {

                // The two lists are checked separately, so a match needs the package in the first
                // list and the class name in the second; they do not have to sit at the same
                // index.
                if (packageNameList.contains(info.activityInfo.packageName) &&
                        activityNameList.contains(info.activityInfo.name)) {

                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShare.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    targetedShare.putExtra(Intent.EXTRA_TEXT, sharingMsg);

                    targetedShareIntents.add(targetedShare);
                }
            }
        }

        // The list always holds the SMS intent added first, so remove(0) cannot fail; the null
        // title leaves the chooser with its default title.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

        return chooserIntent;

    }

	/**
	 * App 경로 얻기
	 * @return 앱 경로 반환
	 */
	public static String getStorePath() {
		
		// Folder named after the app on primary external storage; register creates it.
		return Environment.getExternalStorageDirectory().toString() + "/" + appName;
		
	}
	
	public static String getTempPath() {
		
		// The application cache directory recorded by register.
		return appTempPath;
		
	}
	
	public static String getTimeStampName() {
		
		// A new formatter per call means callers on different threads never share one; it uses the
		// default locale.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dataFormat.format(new Date());
		
	}
	
	public static boolean isAppExternalMode() {
		
		return appExternalMode;
		
	}
	
	public static boolean isAppReleaseMode() {
		
		return appReleaseMode;
		
	}
	
	/**
	 * 시스템에서 설정한 액티비티 존재 유무 판단.
	 * @return 액티비티 존재 여부 반환.
	 */
	public static boolean isCurrentActivity() {
		
		// True only while a reference is set and its activity has not been collected.
		return (currentActivityRef != null && currentActivityRef.get() != null);
		
	}
	
	/**
	 * 퍼미션을 거부한 상태인지 확인 (Android 6.0 이상에서만 확인 가능)
	 * @param permission 확인할 퍼미션
	 * @return
	 */
	public static boolean isDeniedPermission(String permission) {
		
		Activity activity = getCurrentActivity();
		
		// Before API 23, or with no current activity, this returns false, because no runtime check
		// is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			if (activity != null) {
				return ContextCompat.checkSelfPermission(activity, permission) == Permission.DENIED;
			}
			
		}
		
		return false;
		
	}
	
	/**
	 * 퍼미션을 허용한 상태인지 확인 (Android 6.0 이상에서만 확인 가능)
	 * @param permission 확인할 퍼미션
	 * @return
	 */
	public static boolean isGrantedPermission(String permission) {
		
		Activity activity = getCurrentActivity();
		
		// Before API 23 this returns true, since permissions are granted at install; on API 23 and
		// later with no current activity it returns false. This method and isDeniedPermission are
		// not opposites in that case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			if (activity != null) {
				return ContextCompat.checkSelfPermission(activity, permission) == Permission.GRANTED;
			}
			
		}
		else {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * 캐시된 퍼미션 키로 권한 요청 (Android 6.0 이상)
	 */
	public static void performRequestPermissions() {
		
		performRequestPermissions(null);
		
	}
	
	/**
	 * 캐시된 퍼미션 키로 권한 요청 (Android 6.0 이상)
	 */
	public static void performRequestPermissions(final OnRequestPermissionResult permissionResult) {
		
		// Does nothing unless permissions are queued and the current activity is a JBCActivity. It
		// registers a result listener under request code 0, copies the queued keys into an array,
		// joins the request texts and shows them in a dialog whose button starts the platform
		// request. The queues stay filled until the result arrives, so a second call before then
		// asks for the same permissions again.
		if (cachePermissionKeyList.size() > 0 && cachePermissionResultList.size() > 0) {
			
			Activity activity = getCurrentActivity();
			
			if (activity != null) {
				
				if (activity instanceof JBCActivity) {
					
					final JBCActivity jbcActivity = (JBCActivity) activity;
					// Sized now and filled below, after the listener is registered; inside the
					// listener, the parameter of the same name hides this array.
					final String[] permissions = new String[cachePermissionKeyList.size()];
					
					JBCActivity.OnRequestPermissionResultListener onPermissionResultListener = new JBCActivity.OnRequestPermissionResultListener() {
						
						@Override
						public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
							
							// Collects the refusal text for each denied permission for which no
							// rationale should be shown, the state the platform reports after the
							// user chose not to be asked again. Texts are joined with tabs.
							String deniedMessage = "";
							
							for (int index = 0; index < permissions.length; index++) {
								
								String permission = permissions[index];
								
								if (grantResults[index] == Permission.DENIED) {
									
									if (!shouldShowPermissionRequest(permission)) {
										deniedMessage += getMessage(permission, JBFeature.DENY) + "\t";
									}
									
								}
								
							}
							
							if (deniedMessage.length() > 0) { 
								// The empty runnable makes this a plain notice; the callbacks
								// below run at once without waiting for it to close.
								performShowDialogMessage(deniedMessage, new Runnable() { @Override public void run() {} });
							}
							
							// 내부 처리
							if (cachePermissionResultList != null) {
								
								// Iterates over a copy, so a callback that queues another
								// permission does not disturb the loop.
								for (OnRequestPermissionResult result : new ArrayList<OnRequestPermissionResult>(cachePermissionResultList)) {
									if (result != null) result.onRequestPermissionResult(permissions, grantResults);
								}
								
							}
							
							// 사용자 처리
							if (permissionResult != null) {
								permissionResult.onRequestPermissionResult(permissions, grantResults);
							}
							
							// Removal and clearing run after every callback, so anything the
							// callbacks queued is cleared as well.
							jbcActivity.removeOnRequestPermissionResult(requestCode);
							
							cachePermissionKeyList.clear();
							cachePermissionResultList.clear();
							cachePermissionMessageKeyList.clear();
							
						}
						
					};
					
					// The same code registers the listener, goes into the platform request and is
					// used by the listener to remove itself.
					final int requestCode = 0;
					jbcActivity.putOnRequestPermissionResult(requestCode, onPermissionResultListener);
					
					// 권한 설정 List -> 권한 설정 String[]
					{
						
						int index = 0;
						Iterator<String> iterator = cachePermissionKeyList.iterator();
						
						while (iterator.hasNext()) {
							
							permissions[index] = iterator.next();
							index++;
							
						}
						
					}
					
					// 권한 요청 메세지 변환
					String tempMessage = "";
					
					// Each key becomes getMessage(key, REQUEST), with newlines between texts and
					// none after the last: keys A and B give the "A-request" text, a newline, then
					// the "B-request" text.
					for (int index = 0; index < cachePermissionMessageKeyList.size(); index++) {
						
						String permissionKey = cachePermissionMessageKeyList.get(index);
						tempMessage += JBFeature.getMessage(permissionKey, JBFeature.REQUEST);
						
						if (index != cachePermissionMessageKeyList.size() - 1) tempMessage += "\n";
						
					}
					
					final String finalMessage = tempMessage;
					
					// 권한 요청 Dialog 출력
					JBThread.runAsyncOnMain(new Runnable() { @Override public void run() {
						
						performShowDialogMessage(finalMessage, new Runnable() {
							
							@Override
							public void run() {
								
								ActivityCompat.requestPermissions(jbcActivity, permissions, requestCode);
								
							}
							
						});
						
					} });
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Wraps a single message for the list version; a null or empty message runs the completion
	 * directly.
	 */
	private static void performShowDialogMessage(String message, final Runnable completion) {
		
		if (message != null && message.length() > 0) {
			
			List<String> list = new ArrayList<String>();
			list.add(message);
			
			performShowDialogMessageList(list, completion);
			
		}
		else {
			
			completion.run();
			
		}
		
	}
	
	/**
	 * Shows the first message in a positive dialog. Confirming or cancelling it recurses on a copy
	 * without that message, so the caller's list is never changed, and the completion runs once
	 * the list is empty. With no current activity the dialog is not built, and the completion
	 * never runs.
	 */
	private static void performShowDialogMessageList(final List<String> messageList, final Runnable completion) {
		
		if (messageList.size() > 0) {
			
			final String message = messageList.get(0);
			
			showPositiveDialog(null, message, new Runnable() {
				
				@Override
				public void run() {
					
					List<String> list = new ArrayList<String>(messageList);
					list.remove(0);
					
					performShowDialogMessageList(list, completion);
					
				}
				
			});
			
		}
		else {
			
			completion.run();
			
		}
		
	}
	
	/**
	 * The version fields print as null if register could not read the package info.
	 */
	public static void printInformation() {
		
		Log.i(TAG, "-------------------------");
		Log.i(TAG, "-- FEATURE INFORMATION --");
		Log.i(TAG, "-------------------------");
		
		Log.i(TAG, "TIME : " + JBFeature.getTimeStampName());
		Log.i(TAG, "APP NAME : " + JBFeature.getAppName());
		Log.i(TAG, "APP PACKAGE NAME : " + JBFeature.getAppPackageName());
		Log.i(TAG, "APP PACKAGE VERSION NAME : " + JBFeature.getAppPackageVersionName());
		Log.i(TAG, "APP PACKAGE VERSION CODE : " + JBFeature.getAppPackageVersionCode());
		
		Log.i(TAG, " ");
		
	}
	
	/**
	 * Call once the Application exists and before the other helpers. It keeps the application
	 * weakly, sets the default button labels only when they are still unset, stores the modes,
	 * names and package data, derives release and external mode, creates the temp and store
	 * folders and resets the view-id counter to 1.
	 */
	public static void register(Application application, String appName, String appTagName, PackageMode mode, ServiceMode serviceMode) {
		
		sharedApplicationRef = new WeakReference<Application>(application);
		
		if (defaultPositiveButtonName == null) {
			
			defaultPositiveButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.ok);
			
		}
		
		if (defaultNegativeButtonName == null) {
			
			defaultNegativeButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.cancel);
			
		}
		
		appPackageMode = mode;
		appServiceMode = serviceMode;
		appTempPath = application.getCacheDir().getPath();
		
		JBFeature.appName = appName;
		JBFeature.appTagName = appTagName;
		
		// The space before the bracket is removed: "English (United States)" becomes
		// "English(United States)".
		appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");
		
		appPackageName = application.getPackageName();
				
		// If the package is not found, the version fields keep their previous values, which are
		// null on the first call.
		try {
			PackageInfo packageInfo = application.getPackageManager().getPackageInfo(appPackageName, 0);
			
			appPackageVersionName = packageInfo.versionName;
			appPackageVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// Check AppReleaseMode
		{
			
			// Release mode means the debuggable bit is clear in the application flags; any error
			// leaves the earlier value.
			try { appReleaseMode = (application.getPackageManager().getApplicationInfo(appPackageName, 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0; } catch (Exception e) { }
			
		}
		
		// Check AppExternalMode
		{
			
			appExternalMode = (serviceMode != ServiceMode.SMART_PASS);
			
		}
		
		// Make dir - TEMP path
		{
			
			File tempPathDir = new File(getTempPath());
			// mkdirs also creates any missing parent folders.
			if (!tempPathDir.exists()) tempPathDir.mkdirs();
			
		}
		
		// Make dir - Store path
		{
			
			File storePathDir = new File(getStorePath());
			// The store folder is on external storage and the result of mkdirs is ignored, so
			// register goes on even when the folder cannot be made.
			if (!storePathDir.exists()) storePathDir.mkdirs();
			
		}
		
		// Generated Id
		{
			
			// Each register call restarts the ids at 1.
			generatedId = new AtomicInteger(1);
			
		}
		
	}
	
	public static void registerMessage(String key, String message) {
		
		registerMessage(key, "", message);
		
	}
	
	public static void registerMessage(String key, String subject, String message) {
		
		String mapKey = key + "-" + subject;
		
		defaultMessageMap.put(mapKey, message);
		
	}
	
	/**
	 * Takes key, subject, message triples: ("A", "deny", "x", "B", "request", "y") stores "A-deny"
	 * and "B-request". A count that is not a multiple of three stores nothing.
	 */
	public static void registerMessage(String... keyMessages) {
		
		if (keyMessages.length % 3 == 0) {
			
			for (int index = 0; index < keyMessages.length; index += 3) {
				
				String mapKey = keyMessages[index] + "-" + keyMessages[index + 1];
				defaultMessageMap.put(mapKey, keyMessages[index + 2]);
				
			}
			
		}
		
	}
	
	/**
	 * 종료된 액티비티, 현재 액티비티로 설정 해제.
	 */
	public static void resetCurrentActivity(Activity activity) {
		
		// Clears only when the given activity is the current one, so a late call from an older
		// activity does not drop a newer one set in the meantime.
		if (currentActivityRef != null && currentActivityRef.get() == activity) {
			
			currentActivityRef.clear();
			currentActivityRef = null;
			
		}
		
	}
	
	/**
	 * 현재 액티비티 설정.
	 */
	public static void setCurrentActivity(Activity activity) {
		
		// Replaces any earlier reference without checking it.
		currentActivityRef = new WeakReference<Activity>(activity);
		
	}
	
	public static boolean shouldShowPermissionRequest(String permission) {
		
		// Reads the current activity, which may be null if none is set.
		return ActivityCompat.shouldShowRequestPermissionRationale(JBFeature.getCurrentActivity(), permission);
		
	}
	
	/**
	 * 메세지 만을 출력할 경우 Dailog 출력.
	 */
	public static void showDialog(String title, String message, final Runnable positiveRunnable, final Runnable negativeRunnable) {
		
		// Default labels are used, and only the sides whose runnable is non-null get a button.
		createDialog(title, message, true, null, null, positiveRunnable, negativeRunnable);
		
	}
	
	/**
	 * 메세지 만을 출력할 경우 Dailog 출력.
	 */
	public static void showDialog(String title, String message, final String positiveName, final String negativeName) {
		
		// Buttons with these labels only dismiss, and cancelling runs nothing.
		createDialog(title, message, true, positiveName, negativeName, null, null);
		
	}
	
	/**
	 * 메세지 만을 출력할 경우 Dailog 출력.
	 */
	public static void showDialog(String title, String message, final String positiveName, final String negativeName, final Runnable positiveRunnable, final Runnable negativeRunnable) {
		
		createDialog(title, message, true, positiveName, negativeName, positiveRunnable, negativeRunnable);
		
	}
	
	/**
	 * 메세지 만을 출력할 경우 Dailog 출력.
	 */
	public static void showPositiveDialog(String title, String message, final Runnable positiveRunnable) {
		
		// There is no negative side, so cancelling also runs the positive runnable.
		createDialog(title, message, true, null, null, positiveRunnable, null);
		
	}
	
	/**
	 * 메세지 만을 출력할 경우 Dailog 출력.
	 */
	public static void showPositiveDialog(String title, String message, final String positiveName) {
		
		createDialog(title, message, true, positiveName, null, null, null);
		
	}
	
	/**
	 * 메세지 만을 출력할 경우 Dailog 출력.
	 */
	public static void showPositiveDialog(String title, String message, final String positiveName, final Runnable positiveRunnable) {
		
		createDialog(title, message, true, positiveName, null, positiveRunnable, null);
		
	}
	
	public static void showPositiveNoCancelDialog(String title, String message, final Runnable positiveRunnable) {
		
		showPositiveNoCancelDialog(title, message, null, positiveRunnable);
		
	}
	
	public static void showPositiveNoCancelDialog(String title, String message, final String positiveName) {
		
		showPositiveNoCancelDialog(title, message, positiveName, null);
		
	}
	
	public static void showPositiveNoCancelDialog(String title, String message, final String positiveName, final Runnable positiveRunnable) {
		
		// Built without showing, so that an empty cancel listener can replace the one createDialog
		// set; cancelling then closes the dialog without running the positive runnable.
		final AlertDialog.Builder builder = JBFeature.createDialog(title, message, false, positiveName, null, positiveRunnable, null);
		
		if (builder == null) {
			return;
		}
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				
				
			}
			
		});
		
		builder.show();
		
	}
	
	/**
	 * Launches with no options and no fallback intent, and skips the external confirmation.
	 */
	public static void startActivity(Intent intent) {
		
		startActivityCatchIntentExternalInner(intent, null, false, null);
		
	}
	
	public static void startActivityCatchIntent(Intent intent, Intent catchIntent) {
		
		startActivityCatchIntentExternalInner(intent, null, false, catchIntent);
		
	}
	
	public static void startActivityCatchIntentExternal(Intent intent, Intent catchIntent) {
		
		startActivityCatchIntentExternalInner(intent, null, true, catchIntent);
		
	}
	
	/**
	 * When the app is not in external mode and the launch is external, it asks first with the
	 * "EXTERNAL_DIALOG-message" text and launches only from the positive side; the negative side
	 * and cancel do nothing. In every other case the launch runs at once.
	 */
	private static void startActivityCatchIntentExternal(final Intent intent, final Intent catchIntent, final boolean external, final Runnable runnable) {
		
		if (!JBFeature.isAppExternalMode() && external) {
			
			JBFeature.showDialog(null, getMessage("EXTERNAL_DIALOG", "message"), runnable, new Runnable() {
				@Override
				public void run() {
				}
			});
			
		} else {
			
			runnable.run();
			
		}
		
	}
	
	/**
	 * Launches from the current activity, checked only when the runnable runs, which can be after
	 * the dialog; a null intent or no activity does nothing. Options are passed only on API 16 and
	 * above. If the launch throws, catchIntent is tried instead; without one the error is printed.
	 */
	@SuppressLint("NewApi")
	private static void startActivityCatchIntentExternalInner(final Intent intent, final Bundle options, final boolean external, final Intent catchIntent) {
		
		startActivityCatchIntentExternal(intent, catchIntent, external, new Runnable() { @Override public void run() {
			
			if (JBFeature.isCurrentActivity() && intent != null) {
				try {
					
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && options != null) {
						
						currentActivityRef.get().startActivity(intent, options);
						
					} else {
						
						currentActivityRef.get().startActivity(intent);
						
					}
					
				} catch (Exception e) {
					
					if (catchIntent != null) {
						try {
							currentActivityRef.get().startActivity(catchIntent);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					else {
						e.printStackTrace();
					}
					
				}
			}
			
		}});
		
	}
	
	/**
	 * Goes through the external-mode confirmation before launching.
	 */
	public static void startActivityExternal(Intent intent) {
		
		startActivityCatchIntentExternalInner(intent, null, true, null);
		
	}
	
	/**
	 * Passes the options bundle through; there is no confirmation and no fallback intent.
	 */
	public static void startActivityOptions(Intent intent, Bundle options) {
		
		startActivityCatchIntentExternalInner(intent, options, false, null);
		
	}
	
	/**
	 * Passes the options bundle and also goes through the external-mode confirmation.
	 */
	public static void startActivityOptionsExternal(Intent intent, Bundle options) {
		
		startActivityCatchIntentExternalInner(intent, options, true, null);
		
	}
	
	/**
	 * Short names for the storage, camera and fine-location permissions, and for the two check
	 * results that the permission helpers compare against.
	 */
	public class Permission {
		
		public static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
		public static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		public static final String CAMERA = Manifest.permission.CAMERA;
		public static final String GPS = Manifest.permission.ACCESS_FINE_LOCATION;
		
		public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
		public static final int DENIED = PackageManager.PERMISSION_DENIED;
		
	}
	
}
