/*
 * Keeps app-wide static state and helpers built on it: a weak reference to the current activity,
 * temp and store folders, a registry of titles and messages keyed as "key-type", and a queue of
 * pending runtime permission requests. register and registerApp fill the folder paths and default
 * button labels, and setCurrentActivity and resetCurrentActivity track the activity that the
 * activity-starting, finishing, dialog and permission helpers act on. Permission requests follow a
 * fixed order: cache keys and callbacks, then call performRequestPermissions, which shows the
 * request message, asks the platform, then on the result shows per-permission deny messages, runs
 * every cached callback and clears the queue. Dialog helpers pick up default labels and route the
 * back-key cancel to the matching runnable.
 */
package com.privodex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.pelratec.control.app.ControlActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/*
    Adx Feature
    1. Permission
    2. Dialog
    3. App Control
 */
public class GlobalControl {

    /*
        TODO: Adx Feature > Global Control > constant ( Static Class )
     */

    public class Permission {

        /**
         * Symbolic results from PackageManager, compared against checkSelfPermission values and
         * against the grantResults arrays delivered to the permission listener below.
         */
        public final static int DENIED = PackageManager.PERMISSION_DENIED;
        public final static int GRANTED = PackageManager.PERMISSION_GRANTED;


        /**
         * Storage permission names used on devices below API 33; the getPermissionsFor helpers
         * switch to the media permissions from API 33 on.
         */
        public static final String READ_LEGACY = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String WRITE_LEGACY = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        /**
         * Media permissions that replace the legacy read permission from API 33 on, as selected by
         * getPermissionsForReadImage and getPermissionsForReadVideo.
         */
        public static final String READ_IMAGE = Manifest.permission.READ_MEDIA_IMAGES;
        public static final String READ_VIDEO = Manifest.permission.READ_MEDIA_VIDEO;

        public static final String CAMERA = Manifest.permission.CAMERA;
        public static final String GPS = Manifest.permission.ACCESS_FINE_LOCATION;

        public static final String NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    }


    /**
     * Type suffixes for the title and message maps: a permission's request text is stored under
     * "permission-request" and its deny text under "permission-deny".
     */
    public static final String REQUEST = "request";
    public static final String DENY = "deny";


    /*
        TODO: Adx Feature > Global Control > others ( Static Class )
     */

    protected static void register() {
        // Must run before any path or dialog helper: it fills the temp path and default button
        // labels that getTempPath, createBuilder and createDialog read.
        Application application = GlobalContext.context().getApplication();

        // Reassigned on every call, unlike the button labels and store path, so it always follows
        // the current cache folder.
        defaultTempPath = application.getCacheDir().getPath();

        // Labels already set are kept, so only the first register call fills them from the
        // platform's OK and Cancel strings.
        if (defaultPositiveButtonName == null) {
            defaultPositiveButtonName = application.getResources().getString(android.R.string.ok);
        }

        if (defaultNegativeButtonName == null) {
            defaultNegativeButtonName = application.getResources().getString(android.R.string.cancel);
        }


        // Works only because defaultTempPath was assigned just above; mkdirs also creates missing
        // parent folders, and its result is not checked.
        File tempFile = new File(getTempPath());

        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        generatedId = new AtomicInteger(0x1);
    }

    /**
     * Sets the store folder to "<app external files dir>/<appName>", e.g. appName "Demo" gives
     * ".../files/Demo"; only the first call's name sticks because the path is set only while null.
     */
    public static void registerApp(String appName) {
        if (defaultStorePath == null) {
            defaultStorePath = GlobalContext.context().getApplication().getExternalFilesDir(null).toString() + "/" + appName;
        }

        // Read back through getStorePath so the folder created is exactly the stored path, even
        // when an earlier call already set it.
        File storeFile = new File(getStorePath());
        if (!storeFile.exists()) {
            storeFile.mkdirs();
        }
    }

    /**
     * Clears the tracked activity only when it is the same object as the caller, so a late reset
     * from an activity that is closing cannot wipe a newer activity that has already called
     * setCurrentActivity.
     */
    public static void resetCurrentActivity(Activity recordActivity) {
        if (refCurrentActivity != null) {
            Activity currentActivity = refCurrentActivity.get();

            // Reference comparison; a reference whose activity was already collected returns null
            // here and is left in place unless null is passed.
            if (currentActivity == recordActivity) {
                refCurrentActivity.clear();
                refCurrentActivity = null;
            }
        }
    }

    /**
     * Replaces whatever was tracked before; the weak reference lets a finished activity be
     * collected even if reset is never called.
     */
    public static void setCurrentActivity(Activity activity) {
        refCurrentActivity = new WeakReference<Activity>(activity);
    }



    /**
     * Fallback labels for createBuilder and createDialog when a button has text omitted but a
     * runnable given; null until register runs.
     */
    private static String defaultPositiveButtonName;
    private static String defaultNegativeButtonName;
    /**
     * Filled by register; getTempPath returns null before that.
     */
    private static String defaultTempPath;
    /**
     * Filled once by registerApp; getStorePath and getAppHiddenPath depend on it, so registerApp
     * must come first.
     */
    private static String defaultStorePath;

    /**
     * Read through hasCurrentActivity, which treats both a null reference and a collected activity
     * as no current activity.
     */
    private static WeakReference<Activity> refCurrentActivity;
    private static AtomicInteger generatedId;

    /**
     * Both maps use composite keys "key-type"; registering the same composite key again overwrites
     * the earlier text.
     */
    private static Map<String, String> defaultTitleMap = new HashMap<>();
    private static Map<String, String> defaultMessageMap = new HashMap<>();

    // Permission Request
    private static List<String> cachePermissionKeyList = new LinkedList<>();
    /**
     * Permission keys whose denial should not produce a deny dialog, filled when
     * isDisplayRequestDialog is false.
     */
    private static List<String> cachePermissionDisuseDenyDialogList = new LinkedList<>();
    /**
     * Callbacks appended alongside the key list; every callback in here receives the whole
     * combined result, not only its own keys.
     */
    private static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<>();
    /**
     * Keys whose "-request" title and message are joined into the dialog shown before the platform
     * request.
     */
    private static List<String> cachePermissionMessageKeyList = new LinkedList<>();


    // File

    public static String getExternalPath() {
        // Builds a path on the shared external storage root plus the app name from GlobalFeature,
        // independent of the store path set by registerApp.
        return Environment.getExternalStorageDirectory().toString() + "/" + GlobalFeature.getAppName();
    }

    public static String getTempPath() {
        return defaultTempPath;
    }

    public static String getAppHiddenPath() {
        // Appends "/.temp" to the store path; before registerApp the store path is null and string
        // concatenation yields "null/.temp".
        return getStorePath() + "/" + ".temp";
    }

    public static String getStorePath() {
        return defaultStorePath;
    }


    /**
     * Joins the app name and the timestamp with an underscore, e.g. app name "Demo" gives "Demo_"
     * followed by eight date digits, an underscore and six time digits.
     */
    public static String getFileName() {
        return GlobalFeature.getAppName() + "_" + getTimeStampName();
    }

    public static String getTimeStampName() {
        // A new formatter per call because SimpleDateFormat is not safe to share between threads;
        // it uses the device's default locale and time zone, with a 24-hour clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return simpleDateFormat.format(new Date());
    }


    // Message & Title

    public static String getTitle(String key) {
        // The one-argument form looks up "key-" with an empty type, matching what
        // registerMessage(key, message) stores.
        return getTitle(key, "");
    }

    public static String getTitle(String key, String type) {
        // Builds the composite map key; e.g. key "android.permission.CAMERA" and type "deny" gives
        // "android.permission.CAMERA-deny".
        key += "-" + type;

        if (defaultTitleMap.containsKey(key)) {
            return defaultTitleMap.get(key);
        }

        // Missing titles become an empty string, so callers that concatenate titles add nothing
        // for unregistered keys.
        return "";
    }


    public static String getMessage(String key) {
        return getMessage(key, "");
    }

    public static String getMessage(String key, String type) {
        key += "-" + type;

        if (defaultMessageMap.containsKey(key)) {
            return defaultMessageMap.get(key);
        }

        // Unlike getTitle, a missing message returns the composite key itself, e.g.
        // "android.permission.CAMERA-request", so unregistered text still shows up in dialogs.
        return key;
    }


    /**
     * Only a two-argument form exists here; pass "" as type to check keys stored with no type.
     */
    public static boolean containsTitle(String key, String type) {
        key += "-" + type;

        return defaultTitleMap.containsKey(key);
    }

    public static boolean containsMessage(String key) {
        return containsMessage(key, "");
    }

    public static boolean containsMessage(String key, String type) {
        key += "-" + type;

        return defaultMessageMap.containsKey(key);
    }


    /**
     * Takes flat groups of four strings: key, type, title, message; e.g.
     * ("android.permission.CAMERA", "request", "Camera", "Needed to scan") stores both maps under
     * "android.permission.CAMERA-request".
     */
    public static void registerTitleAndMessage(String...keyTypeTitleMessage) {
        // An argument count that is not a multiple of four registers nothing at all, without any
        // error.
        if (keyTypeTitleMessage.length % 4 == 0) {
            for (int i = 0; i < keyTypeTitleMessage.length; i = i+4) {
                // Null or empty titles are skipped, leaving any title registered earlier under the
                // same key in place.
                if (keyTypeTitleMessage[i+2] != null && keyTypeTitleMessage[i+2].length() > 0) {
                    defaultTitleMap.put(keyTypeTitleMessage[i] + "-" + keyTypeTitleMessage[i + 1], keyTypeTitleMessage[i + 2]);
                }

                // The message is stored even when null; a null stored value is still found by
                // containsKey, so getMessage then returns null rather than the key.
                defaultMessageMap.put(keyTypeTitleMessage[i] + "-" + keyTypeTitleMessage[i+1], keyTypeTitleMessage[i + 3]);
            }
        }
    }

    /**
     * Stores under "key-" with an empty type and no title, which is what getMessage(key) and
     * containsMessage(key) look up.
     */
    public static void registerMessage(String key, String message) {
        registerMessage(key, "", "", message);
    }

    /**
     * Same rule as registerTitleAndMessage for one entry: the title is stored only when non-empty,
     * the message always.
     */
    public static void registerMessage(String key, String type, String title, String message) {
        if (title != null && title.length() > 0) {
            defaultTitleMap.put(key + "-" + type, title);
        }

        defaultMessageMap.put(key + "-" + type, message);
    }


    /**
     * Takes flat triples key, type, message. Java prefers the fixed-arity overloads, so a call
     * with exactly two or four strings goes to those instead, e.g. four strings are read as key,
     * type, title, message; six or three use this method.
     */
    public static void registerMessage(String...keyTypeMessages) {
        if (keyTypeMessages.length % 3 == 0) {
            for (int i = 0; i < keyTypeMessages.length; i = i+3) {
                defaultMessageMap.put(keyTypeMessages[i] + "-" + keyTypeMessages[i+1], keyTypeMessages[i+2]);
            }
        }
    }

    /* ================================================================================
        TODO: Adx Architecture > Global Control > Activity
     ================================================================================ */

    public static boolean hasCurrentActivity() {
        // Both checks are needed: the reference may be null after resetCurrentActivity, or hold an
        // activity that has been collected.
        return refCurrentActivity != null && refCurrentActivity.get() != null;
    }

    /**
     * Returns null when no activity is tracked, which the permission checks below treat as
     * denied-and-not-granted.
     */
    public static Activity getCurrentActivity() {
        return hasCurrentActivity() ? refCurrentActivity.get() : null;
    }

    /**
     * Each public start method maps to one combination of options bundle, external-mode
     * confirmation and fallback intent; all of them do nothing when no current activity is tracked
     * at launch time.
     */
    public static void startActivity(Intent activityIntent) {
        startActivityCatchIntentExternalInner(activityIntent, null,false, null);
    }

    public static void startActivityExternal(Intent activityIntent) {
        startActivityCatchIntentExternalInner(activityIntent, null,true, null);
    }

    public static void startActivityOptions(Intent activityIntent, Bundle bundle) {
        startActivityCatchIntentExternalInner(activityIntent, bundle, false, null);
    }

    public static void startActivityOptionsExternal(Intent activityIntent, Bundle bundle) {
        startActivityCatchIntentExternalInner(activityIntent, bundle, true, null);
    }

    public static void startActivityCatchIntent(Intent activityIntent, Intent catchIntent) {
        startActivityCatchIntentExternalInner(activityIntent, null, false, catchIntent);
    }

    public static void startActivityCatchIntentExternal(Intent activityIntent, Intent catchIntent) {
        startActivityCatchIntentExternalInner(activityIntent, null, true, catchIntent);
    }

    /**
     * Decides whether the launch needs confirmation: it runs completion at once when the app is in
     * external mode or the launch is not marked external, otherwise it asks first.
     */
    private static void startActivityCatchIntentExternal(Intent activityIntent, Intent catchActivityIntent, boolean externalAffected, Runnable completion) {
        if (GlobalFeature.isAppExternalMode() || !externalAffected) {
            completion.run();
        } else {
            // The launch becomes the positive action; the empty negative runnable makes both the
            // negative button and the back-key cancel close the dialog without launching. If no
            // activity is tracked, createDialog shows nothing and the launch never happens.
            showDialog(null, getMessage("EXTERNAL_DIALOG", "message"), completion, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Wraps the actual launch in a runnable so it can run either immediately or from the
     * confirmation dialog's positive button.
     */
    private static void startActivityCatchIntentExternalInner(
            Intent activityIntent, Bundle bundle, boolean externalAffected, Intent catchIntent) {

        startActivityCatchIntentExternal(activityIntent, catchIntent, externalAffected, new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it was built, so an activity change
                // while the dialog was open launches from the newer activity.
                if (hasCurrentActivity() && activityIntent != null) {
                    try {
                        if (bundle == null) {
                            refCurrentActivity.get().startActivity(activityIntent);
                        } else {
                            refCurrentActivity.get().startActivity(activityIntent, bundle);
                        }
                    } catch (Exception e) {
                        // Any exception from the first launch, such as no activity found to handle
                        // the intent, falls back to the catch intent; a failure of that second
                        // launch is only printed.
                        if (catchIntent != null) {
                            try {
                                refCurrentActivity.get().startActivity(catchIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public static void finishActivity() {
        if (hasCurrentActivity()) {
            try {
                getCurrentActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the result before finishing so the caller that started this activity for a result
     * receives resultCode; exceptions are printed, not rethrown.
     */
    public static void finishActivity(int resultCode) {
        if (hasCurrentActivity()) {
            try {
                getCurrentActivity().setResult(resultCode);
                getCurrentActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies to the current activity; the platform uses it for the transition of a startActivity
     * or finish call made just before.
     */
    public static void overridePendingTransition(int enterAnim, int exitAnim) {
        if (hasCurrentActivity()) {
            try {
                getCurrentActivity().overridePendingTransition(enterAnim, exitAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to the platform's View.generateViewId for a unique id usable with setId.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    // Chooser for sharing a text message: SMS first, then the supported messenger apps that are installed
    public static Intent getSendMessageIntent(Context context, String message) {
        // The SMS intent is added first and is always present, so the list is never empty when the
        // chooser is built below.
        List<Intent> intentList = new ArrayList<>();

        // Empty recipient plus the message as SMS body, so the messaging app opens with the text
        // pre-filled.
        Uri smsUri = Uri.parse("sms:");
        Intent smsIntent = new Intent("android.intent.action.VIEW", smsUri);
        smsIntent.putExtra("address", "");
        smsIntent.putExtra("sms_body", message);
        smsIntent.setType("vnd.android-dir/mms-sms");
        intentList.add(smsIntent);

        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");

        // Lists every activity that accepts plain-text SEND, filtered below down to the known
        // messenger entries.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(sendIntent, 65536);

        // Package names and activity names are two separate lists of seven entries each; a match
        // needs both values found, not a pair at the same position.
        List<String> packageNameList = new LinkedList<>();
        packageNameList.add("com.facebook.orca");
        packageNameList.add("com.whatsapp");
        packageNameList.add("com.kakao.talk");
        packageNameList.add("jp.naver.line.android");
        packageNameList.add("com.tencent.mm");
        packageNameList.add("com.google.android.apps.messaging");
        packageNameList.add("com.google.android.talk");

        List<String> activityNameList = new LinkedList<>();
        activityNameList.add("com.facebook.messenger.intents.ShareIntentHandler");
        activityNameList.add("com.whatsapp.ContactPicker");
        activityNameList.add("com.kakao.talk.activity.SplashConnectActivity");
        activityNameList.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");
        activityNameList.add("com.tencent.mm.ui.tools.ShareImgUI");
        activityNameList.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");
        activityNameList.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");

        // Apps not installed produce no ResolveInfo and so add nothing; order follows the
        // PackageManager result.
        for (ResolveInfo info : resolveInfoList) {
            // Matching on the exact activity name picks the share screen of each app and skips its
            // other text receivers.
            if (packageNameList.contains(info.activityInfo.packageName) && activityNameList.contains(info.activityInfo.name)) {
                Intent appIntent = new Intent("android.intent.action.SEND");
                appIntent.setType("text/plain");
                appIntent.setPackage(info.activityInfo.packageName);
                // An explicit component makes each entry open that one share activity directly
                // with the message as EXTRA_TEXT.
                appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                appIntent.putExtra("android.intent.extra.TEXT", message);
                intentList.add(appIntent);
            }
        }

        // The first intent, the SMS one, becomes the chooser target; the remaining app intents are
        // passed as extra initial choices.
        Intent chooserIntent = Intent.createChooser(intentList.remove(0), null);
        // If no messenger matched, the list is now empty and the extra holds an empty array,
        // leaving only the SMS target.
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentList.toArray(new Parcelable[0]));

        return chooserIntent;
    }




    /* ================================================================================
        TODO: Adx Architecture > Global Control > Dialog
     ================================================================================ */

    public static void showAdxDialog(Context context,
                                     CharSequence title, CharSequence message,
                                     CharSequence positive, CharSequence negative,
                                     Runnable positiveRunnable,
                                     Runnable negativeRunnable) {

        // Uses the appcompat builder with the given context, so unlike showDialog it does not need
        // a tracked current activity.
        createADXDialog(context, title, message, true, positive, negative, positiveRunnable, negativeRunnable);
    }

    // Android 기본 Dialog
    public static void showDialog(CharSequence title, CharSequence message,
                                  CharSequence positiveText, CharSequence negativeText) {

        // Text-only buttons without runnables: either button closes the dialog, and no cancel
        // listener is set because both runnables are null.
        createDialog(title, message, true, positiveText, negativeText, null, null);
    }

    public static void showDialog(CharSequence title, CharSequence message,
                                  Runnable positiveRunnable, Runnable negativeRunnable) {

        createDialog(title, message, true, null, null, positiveRunnable, negativeRunnable);
    }

    public static void showDialog(CharSequence title, CharSequence message,
                                  CharSequence positiveText, CharSequence negativeText,
                                  Runnable positiveRunnable, Runnable negativeRunnable) {

        createDialog(title, message, true, positiveText, negativeText, positiveRunnable, negativeRunnable);
    }


    /**
     * Positive-only dialog; when a runnable is given, the back-key cancel also runs it, because
     * createDialog wires cancel to the positive runnable when no negative exists.
     */
    public static void showPositiveDialog(String title, String message, String positive) {
        createDialog(title, message, true, positive, null, null, null);
    }

    public static void showPositiveDialog(String title, String message, Runnable positiveRunnable) {
        createDialog(title, message, true, null, null, positiveRunnable, null);
    }

    public static void showPositiveDialog(String title, String message, String positive, Runnable positiveRunnable) {
        createDialog(title, message, true, positive, null, positiveRunnable, null);
    }


    /**
     * Both short forms pass null for the missing argument; with positive and runnable both null
     * the dialog has no buttons.
     */
    public static void showPositiveNoCancelDialog(String title, String message, String positive) {
        showPositiveNoCancelDialog(title, message, positive, null);
    }

    public static void showPositiveNoCancelDialog(String title, String message, Runnable positiveRunnable) {
        showPositiveNoCancelDialog(title, message, null, positiveRunnable);
    }

    public static void showPositiveNoCancelDialog(String title, String message, String positive, Runnable positiveRunnable) {
        // Built with show false so the cancel listener can be replaced before showing; null means
        // no activity is tracked.
        android.app.AlertDialog.Builder builder = createDialog(title, message, false, positive, null, positiveRunnable, null);
        if (builder == null) {
            return;
        }

        // Replaces the listener createDialog set, so cancelling by back key closes the dialog
        // without running positiveRunnable; only the button runs it.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Shown with the plain builder call, so the caps and touch-outside settings of
        // showCapitalizedDialog are not applied here.
        builder.show();
    }



    /**
     * Shows the dialog, then turns off all-caps on the positive and negative buttons so labels
     * keep their case.
     */
    public static void showCapitalizedDialog(AlertDialog.Builder builder) {
        if (builder != null) {
            // Buttons are read after show because the dialog's button views are created when it is
            // shown.
            Dialog dialog = builder.show();

            // ALL CAP 제거
            Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setAllCaps(false);

            Button negative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            negative.setAllCaps(false);

            // Touching outside no longer dismisses, but the back key still cancels, which is why
            // the builders route cancel to a runnable.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public static void showCapitalizedDialog(android.app.AlertDialog.Builder builder) {
        if (builder != null) {
            Dialog dialog = builder.show();

            // ALL CAP 제거
            Button positive = ((android.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setAllCaps(false);

            Button negative = ((android.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            negative.setAllCaps(false);

            dialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Button rules shared by all three builders: a button appears when its text or its runnable is
     * given, a missing text falls back to a default label, and each button runs its runnable then
     * dismisses the dialog.
     */
    public static AlertDialog.Builder createADXDialog(Context context,
                                                      CharSequence title, CharSequence message,
                                                      boolean show,
                                                      CharSequence positive, CharSequence negative,
                                                      final Runnable positiveRunnable,
                                                      final Runnable negativeRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Alert Dialog Title 설정
        if(title != null) {
            builder.setTitle(title);
        }

        // Alert Dialog Message 설정
        if(message != null) {
            builder.setMessage(message);
        }

        // Alert Dialog positive 버튼 설정
        if (positive != null || positiveRunnable != null) {
            // Default labels here come from GlobalResource by name, unlike createBuilder and
            // createDialog, which use the labels set in register.
            if (positive == null) {
                positive = GlobalResource.getString("ok");
            }

            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }

                    dialog.dismiss();
                }
            });

            // With a positive button only, cancelling counts as accepting and runs
            // positiveRunnable; a negative button with text but no runnable leaves cancel doing
            // nothing extra.
            if (negative == null && negativeRunnable == null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });
            }
        }

        // Alert Dialog negative 버튼 설정
        if(negative != null || negativeRunnable != null) {
            if (negative == null) {
                negative = GlobalResource.getString("cancel");
            }

            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }

                    dialog.dismiss();
                }
            });

            // Only one cancel listener exists per builder; this one is set only when the positive
            // block did not set its own, so the two never compete.
            if (negativeRunnable != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                });
            }
        }

        builder.create();

        // With show false the caller gets an unshown builder and must show it itself.
        if (show) {
            showCapitalizedDialog(builder);
        }

        return builder;
    }

    /**
     * Same button and cancel rules as createADXDialog but with the platform builder, default
     * labels from register, and it never shows: the caller shows the returned builder.
     */
    public static android.app.AlertDialog.Builder createBuilder(Activity activity,
                                                                CharSequence title, CharSequence message,
                                                                boolean show,
                                                                CharSequence positive, CharSequence negative,
                                                                final Runnable positiveRunnable,
                                                                final Runnable negativeRunnable) {

        // Android 기본 Dialog
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        // Alert Dialog Title 설정
        if(title != null) {
            builder.setTitle(title);
        }

        // Alert Dialog Message 설정
        if(message != null) {
            builder.setMessage(message);
        }

        // Alert Dialog positive 버튼 설정
        if(positive != null || positiveRunnable != null) {
            if (positive == null) {
                // Null when register has not run yet, which gives the button no label.
                positive = defaultPositiveButtonName;
            }

            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }

                    dialog.dismiss();
                }
            });

            if (negative == null && negativeRunnable == null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });
            }
        }

        // Alert Dialog negative 버튼 설정
        if(negative != null || negativeRunnable != null) {
            if (negative == null) {
                negative = defaultNegativeButtonName;
            }

            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }

                    dialog.dismiss();
                }
            });

            if (negativeRunnable != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                });
            }
        }

        // Nothing is shown here; pass the result to showCapitalizedDialog or call show.
        return builder;
    }

    /**
     * Same rules as createBuilder but bound to the tracked current activity, optionally shown; the
     * showDialog, showPositiveDialog and permission message helpers all go through it.
     */
    public static android.app.AlertDialog.Builder createDialog(CharSequence title, CharSequence message,
                                                               boolean show,
                                                                CharSequence positive, CharSequence negative,
                                                                final Runnable positiveRunnable,
                                                                final Runnable negativeRunnable) {
        // Without a current activity no dialog is built or shown and null is returned, so the
        // runnables passed in never run.
        if (GlobalControl.hasCurrentActivity()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getCurrentActivity());

            // Alert Dialog Title 설정
            if(title != null) {
                builder.setTitle(title);
            }

            // Alert Dialog Message 설정
            if(message != null) {
                builder.setMessage(message);
            }

            // Alert Dialog positive 버튼 설정
            if(positive != null || positiveRunnable != null) {
                if (positive == null) {
                    positive = defaultPositiveButtonName;
                }

                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }

                        dialog.dismiss();
                    }
                });

                if (negative == null && negativeRunnable == null) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }
                        }
                    });
                }
            }

            // Alert Dialog negative 버튼 설정
            if(negative != null || negativeRunnable != null) {
                if (negative == null) {
                    negative = defaultNegativeButtonName;
                }

                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }

                        dialog.dismiss();
                    }
                });

                if (negativeRunnable != null) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }
                        }
                    });
                }
            }

            builder.create();

            if (show) {
                showCapitalizedDialog(builder);
            }

            return builder;
        }

        // Callers that chain work on a button, such as the permission request flow, stall silently
        // in this case.
        return null;
    }

    // Android 기본 Permission
    public static String[] getPermissionsForWrite() {
        // Empty array: isGrantedPermissions on it returns true, so
        // performCheckPermissionsFlow(getPermissionsForWrite(), r) runs r at once without any
        // request.
        return new String[]{};
    }

    public static String[] getPermissionsForWriteLegacy() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    public static String[] getPermissionsForReadTotal() {
        // API 33 and later splits storage reading into separate image and video permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }

        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    /**
     * Returns the same arrays as getPermissionsForReadTotal on both API branches.
     */
    public static String[] getPermissionsForReadTotalAndWrite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };

        }

        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
    }


    public static String[] getPermissionsForReadImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        }

        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    public static String[] getPermissionsForReadVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }

        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    /**
     * Below API 33 this returns an empty array, so a permission flow on it counts as already
     * granted and runs its granted runnable immediately.
     */
    public static String[] getPermissionsForNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.POST_NOTIFICATIONS
            };
        }

        return new String[]{};
    }



    /* ================================================================================
        TODO: Adx Architecture > Global Control > Permission ( Permission Request Cache )
     ================================================================================ */

    public static void cacheRequestPermission(String key, OnRequestPermissionResult onRequestPermissionResult) {
        cacheRequestPermission(key, onRequestPermissionResult, true);
    }

    /**
     * Synchronized on the class, the same lock the result listener holds while it reads and clears
     * these lists, so entries are never added halfway through processing.
     */
    public static synchronized void cacheRequestPermission(String key, OnRequestPermissionResult onRequestPermissionResult, boolean isDisplayRequestDialog) {
        cachePermissionKeyList.add(key);
        cachePermissionResultList.add(onRequestPermissionResult);

        // A key added here suppresses the deny dialog for that permission name for the whole
        // pending batch, even if another caller cached the same key with dialogs on.
        if (!isDisplayRequestDialog) {
            cachePermissionDisuseDenyDialogList.add(key);
        }
    }

    public static synchronized void cacheRequestPermissionMessage(String permissionKey) {
        cachePermissionMessageKeyList.add(permissionKey);
    }

    /**
     * With isSingle true, earlier message keys are dropped so the request dialog shows only this
     * key's text.
     */
    public static synchronized void cacheRequestPermissionMessage(String permissionKey, boolean isSingle) {
        if (isSingle) {
            cachePermissionMessageKeyList.clear();
        }

        cachePermissionMessageKeyList.add(permissionKey);
    }

    public static void cacheRequestPermissions(String[] permissions, OnRequestPermissionResult onRequestPermissionResult) {
        cacheRequestPermissions(permissions, onRequestPermissionResult, true);
    }

    /**
     * Caches each permission, giving the real callback only to the first one and an empty callback
     * to the rest, so the caller's callback runs once per batch instead of once per permission.
     */
    public static void cacheRequestPermissions(String[] permissions, OnRequestPermissionResult onRequestPermissionResult, boolean isDisplayRequestDialog) {
        OnRequestPermissionResult blankResult = new OnRequestPermissionResult() {
            @Override
            public void onRequestPermissionResult(String[] permissions, int[] grantResults) { }
        };

        // An empty array caches nothing, so the callback is never queued.
        for (int i = 0 ; i < permissions.length ; i++) {
            String permission = permissions[i];

            if (i == 0) {
                cacheRequestPermission(permission, onRequestPermissionResult, isDisplayRequestDialog);

            } else {
                cacheRequestPermission(permission, blankResult, isDisplayRequestDialog);
            }
        }
    }


    /* ================================================================================
        TODO: Adx Architecture > Global Control > Permission ( Permission Request )
     ================================================================================ */

    public static boolean isDeniedPermission(String permission) {
        return isDeniedPermission(getCurrentActivity(), permission);
    }

    /**
     * A null context returns false, so "not denied" here does not mean granted;
     * isGrantedPermission also returns false in that case.
     */
    public static boolean isDeniedPermission(Context context, String permission) {
        if (context != null) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            return result == Permission.DENIED;
        }

        return false;
    }

    public static boolean isGrantedPermission(String permission) {
        return isGrantedPermission(getCurrentActivity(), permission);
    }

    public static boolean isGrantedPermission(Context context, String permission) {
        if (context != null) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            return result == Permission.GRANTED;
        }

        return false;
    }


    public static boolean isDeniedPermissions(String[] permissions) {
        return isDeniedPermissions(getCurrentActivity(), permissions);
    }

    /**
     * True only if every permission is denied; with an empty array the result stays true, and with
     * a null context it is false.
     */
    public static boolean isDeniedPermissions(Context context, String[] permissions) {
        if (context != null) {
            boolean result = true;

            for (String permission : permissions) {
                result &= isDeniedPermission(context, permission);
            }

            return result;
        }

        return false;
    }


    public static boolean isGrantedPermissions(String[] permissions) {
        return isGrantedPermissions( getCurrentActivity(), permissions);
    }

    /**
     * True only if every permission is granted, e.g. camera granted but location denied gives
     * false; an empty array gives true.
     */
    public static boolean isGrantedPermissions(Context context, String[] permissions) {
        if (context != null) {
            boolean result = true;

            for (String permission : permissions) {
                result &= isGrantedPermission(context, permission);
            }

            Log.logInfo("isGrantedPermissions >> " + result);

            return result;
        }

        return false;
    }


    public static boolean shouldShowPermissionRequestRationale(String permission) {
        return shouldShowPermissionRequestRationale(getCurrentActivity(), permission);
    }

    public static boolean shouldShowPermissionRequestRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * True when the permission is not granted and no rationale should be shown, which covers both
     * a permission never requested and one refused with the don't-ask-again choice.
     */
    public static boolean shouldCheckPermissionRequest(Activity activity, String permission) {
        if (isGrantedPermission(activity, permission)) {
            return false;
        }

        boolean shoudRationale = shouldShowPermissionRequestRationale(activity, permission);

        return !shoudRationale;
    }

    public static boolean shouldShowPermissionsRequestRationale(String[] permissions) {
        return shouldShowPermissionsRequestRationale(getCurrentActivity(), permissions);
    }

    /**
     * True if any single permission needs a rationale; an empty array gives false.
     */
    public static boolean shouldShowPermissionsRequestRationale(Activity activity, String[] permissions) {
        boolean shouldShow = false;

        for (int i = 0 ; i < permissions.length ; i++) {
            String permission = permissions[i];

            shouldShow |= shouldShowPermissionRequestRationale(activity, permission);
        }

        return shouldShow;
    }


    /**
     * Pairs one permission name with its grant result, as produced by getPermissionInfosFilter.
     */
    public static class PermissionInfo {

        public PermissionInfo(String key, int grantResult) {
            this.key = key;
            this.grantResult = grantResult;
        }

        public String key;
        public int grantResult;
    }

    /**
     * Walks allkeys with grantResults as a parallel array and keeps entries whose name is in keys,
     * in allkeys order; e.g. keys [CAMERA], allkeys [GPS, CAMERA], results [GRANTED, DENIED] gives
     * one info (CAMERA, DENIED).
     */
    public static PermissionInfo[] getPermissionInfosFilter(String[] keys, String[] allkeys, int[] grantResults) {
        List<PermissionInfo> infoList = new ArrayList<>();

        for (int i  = 0 ; i < allkeys.length ; i++) {
            String string = allkeys[i];
            int grantResult = grantResults[i];

            // Null names are skipped; a name repeated in allkeys yields one info per occurrence,
            // while the break stops repeats in keys from adding more.
            if (string != null) {
                for (int j = 0 ; j < keys.length ; j++) {
                    String key = keys[j];

                    if (string.contentEquals(key)) {
                        infoList.add(new PermissionInfo(string, grantResult));
                        break;
                    }
                }
            }
        }

        return infoList.toArray(new PermissionInfo[0]);
    }

    /**
     * Flattens the arrays in order, dropping null names and keeping duplicates, e.g. [A, B] and
     * [B, null] give [A, B, B].
     */
    public static String[] getPermissionsCombineAll(String[]... permissionsArrayVar) {
        List<String> stringList = new ArrayList<>();

        for (int i = 0 ; i < permissionsArrayVar.length ; i++) {
            String[] keys = permissionsArrayVar[i];

            for (int j = 0 ; j < keys.length ; j++) {
                String key = keys[j];

                if (key != null) {
                    stringList.add(key);
                }
            }
        }

        return stringList.toArray(new String[0]);
    }

    /* ================================================================================
        TODO: Adx Architecture > Global Control > Permission ( Permission Million Request )
     ================================================================================ */

    // All Do permission flow
    public static void performCheckPermissionFlow(String permissionKey,
                                                  final Runnable grantedRunnable) {

        // Single-permission forms wrap the key in a one-element array; without a denied runnable a
        // refusal simply does nothing.
        performCheckPermissionsFlow(new String[] {permissionKey}, grantedRunnable, null);
    }

    public static void performCheckPermissionFlow(String permissionKey,
                                                  final Runnable grantedRunnable, final Runnable deniedRunnable) {

        performCheckPermissionsFlow(new String[] {permissionKey}, grantedRunnable, deniedRunnable);
    }


    public static void performCheckPermissionsFlow(final String[] permissionKeys, final Runnable grantedRunnable) {
        performCheckPermissionsFlow(permissionKeys, grantedRunnable, null);
    }

    /**
     * Runs grantedRunnable synchronously when every key is already granted; otherwise queues the
     * keys and starts the request, and the outcome arrives later through the listener.
     */
    public static void performCheckPermissionsFlow(final String[] permissionKeys,
                                                   final Runnable grantedRunnable, final Runnable deniedRunnable) {

        // Checked against the current activity; with no activity tracked this is false, and the
        // request below then finds no ControlActivity and leaves the keys queued.
        boolean isGrant = isGrantedPermissions(permissionKeys);

        if (!isGrant) {
            GlobalControl.cacheRequestPermissions(permissionKeys, new OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                    // The overall result counts as granted only if every entry in grantResults
                    // equals GRANTED. An empty result array counts as denied.
                    boolean isGranted = grantResults.length > 0;

                    // The result arrays cover the whole pending batch, including keys queued by
                    // other callers, and the outcome for index i depends only on grantResults[i].
                    for (int i  = 0 ; i < permissions.length ; i++) {
                        boolean isEachGranted = true;

                        for (int j = 0 ; j < permissionKeys.length ; j++) {
                            isEachGranted &= grantResults[i] == Permission.GRANTED;
                        }

                        isGranted &= isEachGranted;
                    }

                    if (isGranted) {
                        if (grantedRunnable != null) {
                            grantedRunnable.run();
                        }

                    } else {
                        if (deniedRunnable != null) {
                            deniedRunnable.run();
                        }
                    }
                }
            });

            // Sends everything cached so far in one platform request, not only the keys queued by
            // this call.
            GlobalControl.performRequestPermissions();

        } else {
            // The already-granted path needs no request and no dialog.
            if (grantedRunnable != null) {
                grantedRunnable.run();
            }
        }
    }

    /**
     * Sends the pending batch with no extra callback beyond those cached.
     */
    public static void performRequestPermissions() {
        performRequestPermissions(null);
    }

    /**
     * Sends the queued batch: it registers a result listener on the ControlActivity under request
     * code 0, joins the queued request messages into a dialog, and after the dialog's button asks
     * the platform for the permissions.
     */
    public static synchronized void performRequestPermissions(final OnRequestPermissionResult onRequestPermissionResult) {
        // An empty queue does nothing; a second call before the result arrives registers another
        // listener and request for the same still-queued keys.
        if (cachePermissionKeyList.size() > 0 && cachePermissionResultList.size() > 0) {
            Activity activity = GlobalControl.getCurrentActivity();

            // Only a ControlActivity can receive the result here; otherwise nothing happens and
            // the queue stays intact for a later call.
            if (activity != null && activity instanceof ControlActivity) {
                final ControlActivity controlActivity = (ControlActivity) activity;


                // Sized and filled from the key list now, while the lock is held, so later
                // additions do not change this request.
                final String[] permissions = new String[cachePermissionKeyList.size()];

                // Registered before the request is made so the result cannot arrive with no
                // listener; code 0 matches the requestPermissions call below.
                controlActivity.putOnRequestPermissionResult(0, new ControlActivity.OnRequestPermissionResultListener() {
                    @Override
                    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Holds the same class lock as the synchronized caching methods while it
                        // reads and clears the shared lists.
                        synchronized (GlobalControl.class) {
                        List<String> titleList = new ArrayList<>();
                        List<String> messageList = new ArrayList<>();

                        for (int i  = 0 ; i < permissions.length ; i++) {
                            String permission = permissions[i];
                            int grant = grantResults[i];


                            Log.logInfo("onRequestPermissionResult #" + requestCode +  " p:" + permission + " r:" + grant);

                            // For each refused permission not marked to skip dialogs, a deny title
                            // and message are queued; titleList gets "" for unregistered titles so
                            // the two lists stay aligned.
                            if (grant == GlobalControl.Permission.DENIED) {
                                boolean isDisuseDenyDialog = false;

                                for (int j = 0 ; j < cachePermissionDisuseDenyDialogList.size() ; j++) {
                                    String key = cachePermissionDisuseDenyDialogList.get(j);

                                    if (key.equals(permission)) {
                                        isDisuseDenyDialog = true;
                                        break;
                                    }
                                }

                                if (!isDisuseDenyDialog) {
                                    titleList.add(getTitle(permission, DENY));
                                    // Unregistered deny text falls back to the "permission-deny"
                                    // key string, and each message gets a trailing tab.
                                    messageList.add(getMessage(permission, DENY) + "\t");
                                }
                            }
                        }

                        // The deny dialogs are shown one after another as the user presses OK,
                        // while the callbacks below run immediately rather than after the last
                        // dialog.
                        if (!messageList.isEmpty()) {
                            performShowDialogMessageList(titleList, messageList, new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        // Each cached callback receives the full permissions and grantResults
                        // arrays of the batch.
                        for (OnRequestPermissionResult onRequestPermissionResult : cachePermissionResultList) {
                            if (onRequestPermissionResult != null) {
                                onRequestPermissionResult.onRequestPermissionResult(permissions, grantResults);
                            }
                        }

                        // The optional callback passed to performRequestPermissions runs after all
                        // cached ones.
                        if (onRequestPermissionResult != null) {
                            onRequestPermissionResult.onRequestPermissionResult(permissions, grantResults);
                        }


                        // The listener removes itself and the queue is emptied only here, after a
                        // result arrives; until then queued entries remain pending.
                        controlActivity.removeOnRequestPermissionResult(requestCode);

                        cachePermissionKeyList.clear();
                        cachePermissionResultList.clear();
                        cachePermissionMessageKeyList.clear();
                        cachePermissionDisuseDenyDialogList.clear();
                        }
                    }
                });

                // Copies keys in queue order, which is the order the platform request and its
                // result arrays use.
                int i = 0;
                for(String permissionKey : cachePermissionKeyList) {
                    permissions[i] = permissionKey;

                    i++;
                }

                // Joins request texts with newlines between entries; e.g. keys A and B with titles
                // "" and "T" give title "T" and message "msgA\nmsgB", and titles "X" and "Y" give
                // "X\nY".
                String title = "";
                String message = "";
                for (i = 0 ; i < cachePermissionMessageKeyList.size() ; i++) {
                    title += getTitle(cachePermissionMessageKeyList.get(i), REQUEST);
                    message += getMessage(cachePermissionMessageKeyList.get(i), REQUEST);

                    // No separator after the last entry; a title newline is added only once some
                    // title text exists, so leading blank titles add no empty lines.
                    if (i != cachePermissionMessageKeyList.size()-1) {
                        if (title.length() > 0) {
                            title += "\n";
                        }

                        message += "\n";
                    }
                }

                // An empty joined title becomes null so the dialog shows no title; an empty
                // message skips the dialog entirely.
                final String finalTitle = title.length() > 0 ? title : null;
                final String finalMessage = message;

                // The dialog is shown through AppThread.runAsyncOnMain, so this method returns
                // before the request dialog appears.
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        performShowDialogMessage(finalTitle, finalMessage, new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the OK button, or the back key, of the request
                                // dialog; if no activity is tracked to show that dialog, this
                                // never runs and the queue stays pending.
                                ActivityCompat.requestPermissions(controlActivity, permissions, 0);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Skips the dialog when the message is null or empty and runs the follow-up at once; otherwise
     * shows one dialog through the list helper.
     */
    private static void performShowDialogMessage(String title, String message, Runnable runnable) {
        if (message == null || message.length() <= 0) {
            runnable.run();

        } else {
            List<String> titleList = null;

            if (title != null && title.length() > 0) {
                titleList = new ArrayList<>();
                titleList.add(title);
            }

            List<String> messageList = new ArrayList<>();
            messageList.add(message);

            performShowDialogMessageList(titleList, messageList, runnable);
        }
    }

    /**
     * Shows one positive-only dialog per message in order; pressing OK or backing out opens the
     * next, and completion runs after the last one.
     */
    private static void performShowDialogMessageList(final List<String> titleList, final List<String> messageList, final Runnable completion) {
        if (messageList.size() > 0) {
            String title = null;

            if (titleList != null && titleList.size() > 0) {
                title = titleList.get(0);
            }

            String message = messageList.get(0);

            // Each message gets the title at the same position; when titleList is null or shorter,
            // later dialogs get a null title.
            GlobalControl.showPositiveDialog(title, message,
                    GlobalResource.getString("ok"), new Runnable() {
                        @Override
                        public void run() {

                            List<String> renewTitleList = null;

                            if (titleList != null && titleList.size() > 0) {
                                renewTitleList = new ArrayList<>(titleList);
                                renewTitleList.remove(0);
                            }

                            // Copies before removing the head so the caller's lists are never
                            // modified, and each recursive step works on its own shorter lists.
                            List<String> renewMessageList = new ArrayList<>(messageList);
                            renewMessageList.remove(0);

                            performShowDialogMessageList(renewTitleList, renewMessageList, completion);
                        }
                    });

        } else {
            // Also runs straight away when called with an empty message list.
            completion.run();
        }
    }

    // Permission 체크 Interface
    public interface OnRequestPermissionResult {
        /**
         * permissions and grantResults are parallel arrays for the same batch: grantResults[i] is
         * the result for permissions[i].
         */
        void onRequestPermissionResult(String[] permissions, int[] grantResults);
    }

}
