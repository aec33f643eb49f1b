/*
 * Turns a received local-notification broadcast into a system notification whose tap target
 * depends on the "extra" value. When notifications are enabled, it sets the badge to 1, passes the
 * bundle to GlobalNotification, clears local notifications and resets the badge to 0. It then
 * picks the tap target: LaunchActivity flagged with "notification" by default, an installed app or
 * its store page for OPEN_APP_ID, or a view intent for OPEN_URL. The notification is posted with
 * messageId as its id and "date" as its time; when notifications are disabled, only the badge is
 * reset.
 */
package com.privodex.Moldiv;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.privodex.GlobalFeature;
import com.privodex.GlobalNotification;
import com.privodex.GlobalResource;

public class RootBroadcastReceiver extends BroadcastReceiver {

	/*************************************************
	 *			   			Parameters				 *
	 *************************************************/
	private final static String TAG = "RootBroadcastReceiver";

	/**
	 * Used as the PendingIntent request code for every notification posted here.
	 */
	private final static int EXECUTE_REQUEST_CODE = 212;


	/*************************************************
	 *			   	 Override Methods				 *
	 *************************************************/
	@Override
	public void onReceive(Context context, Intent intent) {

		if (GlobalNotification.isNotificationEnable()) {
			GlobalNotification.registerBadgeCount(context, 1);

			// The bundle keys read below are message, messageId, action, extra, key and date.
			Bundle bundle = intent.getExtras();

			String message = bundle.getString("message");
			String messageId = bundle.getString("messageId");
			String action = bundle.getString("action");
			String extra = bundle.getString("extra");
			String key = bundle.getString("key");

			GlobalNotification.receiveLocalNotification(bundle);
			GlobalNotification.clearLocalNotification();
			GlobalNotification.registerBadgeCount(context, 0);

			Log.i(TAG, "GlobalNotification RootBroadcastReceiver onReceive");
			Log.i(TAG, "message : " + message);
			Log.i(TAG, "action : " + action);
			Log.i(TAG, "extra : " + extra);
			Log.i(TAG, "key : " + key);

			Intent intentOfLaunch = null;

			// noti에서 받은 extra값에 따라 오픈할 경우 처리
			//
			// extra값은 아래와 같은 구조로 전달됨
			// ex) "OPEN_APP_ID|:|APP_NAME=com.example.app"

			if (extra == null) {
				intentOfLaunch = new Intent(context, LaunchActivity.class);
				intentOfLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentOfLaunch.putExtra("notification", true);
			} else {

				// Splits on the literal "|:|". For example,
				// "OPEN_APP_ID|:|APP_NAME=com.example.app" gives the type OPEN_APP_ID and the
				// values "APP_NAME=com.example.app"; with no separator the values are "".
				String[] extrasAfterSplit = extra.split("\\|:\\|");
				String actionType = extrasAfterSplit[0];
				String actionValues = extrasAfterSplit.length > 1 ? extrasAfterSplit[1] : "";
				if (actionType.equals("OPEN_APP_ID")) {
					// Only exactly two parts are used. "APP_NAME=com.example.app" gives the app
					// name "APP_NAME" and the package "com.example.app". Anything else, such as
					// "a=b=c", leaves the intent null, and the default launch is used.
					String[] actionValue = actionValues.split("=");

					if (actionValue.length != 2) {

					} else {

                        String appName = actionValue[0];
                        String packageId = actionValue[1];

                        // If getLaunchIntentForPackage returns null, addFlags throws. The catch
                        // then leaves intentOfLaunch null, and the default launch is used.
                        try {
                            // package name으로 디바이스에 설치여부 체크
                            if (GlobalFeature.getInstalledPackage(packageId)) {
                                // 설치되있을경우 package name으로 실행 아니면 플레이스토어로 이동시킨다.
                                Intent intent2 = context.getPackageManager().getLaunchIntentForPackage(packageId);
                                intentOfLaunch = intent2;

                                intentOfLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                intentOfLaunch = intent2;
                                intentOfLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentOfLaunch.setData(Uri.parse("market://details?id=" + packageId));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				} else if (actionType.equals("OPEN_URL")) {
					String[] urls = actionValues.split("\\|,\\|");
					for (String url : urls) {
						try {
							Intent intent2 = new Intent(Intent.ACTION_VIEW);
							intentOfLaunch = intent2;
							intentOfLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (url.contains("instagram://")) {
								if (GlobalFeature.getInstalledPackage(
										"com.instagram.android")) {
									intentOfLaunch.setPackage(
											"com.instagram.android");

									if (url.contains("user?username=")) {
										url = url.replace("instagram://user?username=",
												"http://instagram.com/_u/");
									} else if (url.contains("tag?name=")) {
										url = url.replace("instagram://tag?name=",
												"https://instagram.com/explore/tags/");
									}

								} else {
									intentOfLaunch = null;
									continue;
								}
							}

							intentOfLaunch.setData(Uri.parse(url));
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The default launch covers no "extra", unknown action types, malformed app values, a
			// failed app lookup and the case where every URL was skipped.
			if (intentOfLaunch == null) {
				intentOfLaunch = new Intent(context, LaunchActivity.class);
				intentOfLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentOfLaunch.putExtra("notification", true);
			}

			// setWhen expects epoch milliseconds, so "date" must hold them as a decimal string.
			long timestamp = Long.parseLong(bundle.getString("date"));

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
					GlobalNotification.getNotificationChannelId());
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(message);
			notificationBuilder.setStyle(bigTextStyle)
					.setContentTitle(GlobalFeature.getAppName())
					.setContentText(message)
					.setSmallIcon(GlobalResource.getId("mipmap", "icon_notification"))
					.setAutoCancel(true)
					.setWhen(timestamp);

			// FLAG_UPDATE_CURRENT updates the extras of a matching pending intent. FLAG_IMMUTABLE
			// is required for PendingIntents on Android 12 and later.
			notificationBuilder.setContentIntent(
					PendingIntent.getActivity(context, EXECUTE_REQUEST_CODE, intentOfLaunch,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			androidx.core.app.NotificationManagerCompat notificationManagerCompat = androidx.core.app.NotificationManagerCompat.from(
					context);
			// A repeated messageId replaces the notification already shown with that id instead of
			// adding a new one.
			notificationManagerCompat.notify(Integer.parseInt(messageId), notificationBuilder.build());

		} else {
			// When notifications are disabled, nothing is posted; only the badge count is cleared.
			GlobalNotification.registerBadgeCount(context, 0);
		}
	}
}
