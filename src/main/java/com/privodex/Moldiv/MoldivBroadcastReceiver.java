/*
 * Posts a local notification when this receiver gets a broadcast, and handles the tap on that
 * notification when the same receiver is fired again. On the first pass, with executeActivity
 * unset, it builds a notification whose content intent targets this receiver again with the same
 * extras plus executeActivity set to true. On the second pass it clears the stored notification,
 * logs the open, and then launches the intro screen, another app or its store page, or a URL,
 * depending on the "extra" string. Both passes run only while GlobalNotification reports
 * notifications enabled; otherwise only the badge is reset to 0.
 */
package com.privodex.Moldiv;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.privodex.Moldiv.intro.IntroActivity;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.GlobalNotification;
import com.privodex.lib.others.JBResource;

public class MoldivBroadcastReceiver extends BroadcastReceiver {

    static final private String TAG = MoldivBroadcastReceiver.class.getSimpleName();
    static final private int EXECUTE_REQUEST_CODE = 212;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GlobalNotification.isNotificationEnable()) {
            // Both passes set the badge to 1 first; the tap pass lowers it back to 0 further down.
            GlobalNotification.registerBadgeCount(context, 1);
            Bundle bundle = intent.getExtras();
            String msg = bundle.getString("message");
            String notiId = bundle.getString("messageId");
            String action = bundle.getString("action");
            String extra = bundle.getString("extra");
            String key = bundle.getString("key");
            // A missing flag counts as false, so the first delivery always takes the posting
            // branch.
            boolean executeActivity = bundle.getBoolean("executeActivity", false);
            if(!executeActivity){
                String date = bundle.getString("date");
                // "date" must be a numeric string; setWhen treats it as epoch milliseconds, and a
                // null or non-numeric value throws here before anything is posted.
                long mDate = Long.parseLong(date);
                Intent pendingIntent = new Intent(context, MoldivBroadcastReceiver.class);
                // The shared bundle is changed before it is copied into the intent, so a tap on
                // the notification re-enters onReceive and takes the else branch.
                bundle.putBoolean("executeActivity", true);
                pendingIntent.putExtras(bundle);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GlobalNotification.getNotificationChannelId());
                builder.setContentTitle(JBFeature.getAppName())
                    .setContentText(msg)
                    .setSmallIcon(JBResource.getId("mipmap", "icon_notification"))
                    .setAutoCancel(true)
                    .setWhen(mDate);
                // messageId doubles as the request code, so each distinct id gets its own
                // PendingIntent, and a repeated id has its extras overwritten through
                // FLAG_UPDATE_CURRENT; FLAG_IMMUTABLE is added only on API 23 (M) and later.
                PendingIntent contentIntent =
                    PendingIntent.getBroadcast(
                        context,
                        Integer.parseInt(notiId),
                        pendingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
                builder.setContentIntent(contentIntent);
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                // Reusing messageId as the notification id means a later message with the same id
                // replaces the shown notification instead of adding a second one.
                notificationManagerCompat.notify(Integer.parseInt(notiId), builder.build());
            }else{
                GlobalNotification.receiveLocalNotification(bundle);
                GlobalNotification.clearLocalNotification();
                GlobalNotification.registerBadgeCount(context, 0);

                Log.i(TAG, "JBNotification MoldivBroadcastReceiver onReceive");
                Log.i(TAG, "message : " + msg);
                Log.i(TAG, "action : " + action);
                Log.i(TAG, "extra : " + extra);
                Log.i(TAG, "key : " + key);
                JBCLog.reserveLogEvent("OpenWithLocalNotification", JBCLog.getParams("NotificationKey", key));
                // With no extra the app's own intro screen opens; FLAG_ACTIVITY_NEW_TASK is needed
                // because a receiver's context is not an activity.
                if (extra == null) {
                    Intent pushIntent = new Intent(context, IntroActivity.class);
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pushIntent);
                } else {
                    String[] extraSplit = extra.split("\\|:\\|");
                    String extraKey = extraSplit[0];
                    String extraValue = extraSplit.length > 1 ? extraSplit[1] : "";
                    if (extraKey.equals("OPEN_APP_ID")) {
                        String[] valueSplit = extraValue.split("=");
                        // The value must be exactly "name=package"; "a=b=c" splits into three
                        // parts and nothing is opened.
                        if (valueSplit.length == 2) {
                            String appName = valueSplit[0];
                            String packageName = valueSplit[1];
                            try {
                                if (JBFeature.getInstalledPackage(packageName)) {
                                    Intent pushIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(pushIntent);
                                } else {
                                    Intent pushIntent = new Intent(Intent.ACTION_VIEW);
                                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    pushIntent.setData(Uri.parse("market://details?id=" + packageName));
                                    context.startActivity(pushIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (extraKey.equals("OPEN_URL")) {
                        String[] url = extraValue.split("\\|,\\|");
                        // Try each URL in turn until one can be opened
                        for (String str : url) {
                            try {
                                Intent pushIntent = new Intent(Intent.ACTION_VIEW);
                                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (str.contains("instagram://")) {
                                    if (JBFeature.getInstalledPackage("com.instagram.android")) {
                                        pushIntent.setPackage("com.instagram.android");
                                        if (str.contains("user?username=")) {
                                            str = str.replace("instagram://user?username=", "http://instagram.com/_u/");
                                        } else if (str.contains("tag?name=")) {
                                            str = str.replace("instagram://tag?name=", "https://instagram.com/explore/tags/");
                                        }
                                        pushIntent.setData(Uri.parse(str));
                                        context.startActivity(pushIntent);
                                        // Leaving the loop after the first successful start keeps
                                        // later fallbacks from opening as well.
                                        break;
                                    }
                                } else {
                                    pushIntent.setData(Uri.parse(str));
                                    context.startActivity(pushIntent);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            // With notifications disabled the broadcast is dropped and only the badge is cleared.
            GlobalNotification.registerBadgeCount(context, 0);
        }
    }
}
