/*
 * Holds app-wide static state for an Android app: weak references to the application and the
 * current activity, storage paths, and title and message text keyed by "key-type". Dialog helpers
 * build an AlertDialog on the current activity, and the start and finish helpers act on that same
 * activity. The permission flow runs in three steps: callers first queue permissions with
 * cacheRequestPermission and request-text keys with cacheRequestPermissionMessage.
 * performRequestPermissions then shows one explanation dialog and requests everything through a
 * ControlActivity. Its result callback shows denial dialogs, calls every queued listener, and
 * clears all four queues. register must run first, since it sets the paths, the default button
 * names and the view id counter.
 */
package com.privodex.global;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

public class GlobalControl {

    /**
     * Type suffixes for permission text lookups: getTitle and getMessage with REQUEST build the
     * explanation shown before the request, and with DENY the text shown after a denial.
     */
    public static final String REQUEST = "request";
    public static final String DENY = "deny";
    private static final String TAG = "GlobalControl";

    /**
     * Receives the same arrays that Android reports for the request, so index i of grantResults
     * belongs to permissions[i].
     */
    public interface OnRequestPermissionResult {
        void onRequestPermissionResult(String[] permissions, int[] grantResults);
    }

    /**
     * Short aliases for the permission names this app requests and for the two result codes
     * compared in the result callback.
     */
    public class Permission {
        public static final String CAMERA = Manifest.permission.CAMERA;
        public static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

        public static final int DENIED = PackageManager.PERMISSION_DENIED;
        public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Weak, so a static field does not keep the application or an activity from being collected; a
     * cleared reference reads as "no activity".
     */
    private static WeakReference<Application> sharedApplicationRef;
    private static WeakReference<Activity> currentActivityRef;

    /**
     * Set by register: the temp path is always reset to the cache directory, while the store path
     * and button names are filled only when still null.
     */
    private static String defaultTempPath;
    private static String defaultStorePath;
    private static String defaultPositiveButtonName;
    private static String defaultNegativeButtonName;

    /**
     * Both maps use keys built as key + "-" + type, e.g. Permission.CAMERA with DENY is stored
     * under "android.permission.CAMERA-deny".
     */
    private static Map<String, String> defaultTitleMap = new HashMap<>();
    private static Map<String, String> defaultMessageMap = new HashMap<>();

    /**
     * Filled together by cacheRequestPermission, so the key list and the result list always grow
     * by one entry each; a key queued twice is requested twice.
     */
    private static List<String> cachePermissionKeyList = new LinkedList<>();
    /**
     * Keys whose denial must not produce a dialog; compared by equals against each denied
     * permission name.
     */
    private static List<String> cachePermissionDisuseDenyDialogList = new LinkedList<>();
    private static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<>();

    /**
     * Keys whose REQUEST title and message are joined into the single dialog shown before the
     * system request.
     */
    private static List<String> cachePermissionMessageKeyList = new LinkedList<>();

    /** Cache request permission. (Shows denial dialog automatically.) **/
    public static void cacheRequestPermission(String key, OnRequestPermissionResult result) {
        // Passing true means a denial of this key will show its DENY title and message.
        cacheRequestPermission(key, result, true);
    }

    /** Cache request permission. (Set denyAlert to false to skip the denial dialog.) **/
    public static void cacheRequestPermission(String key, OnRequestPermissionResult result, boolean denyAlert) {

        // Cache permission key.
        cachePermissionKeyList.add(key);

        // Cache permission result.
        cachePermissionResultList.add(result);

        // Only keys that opt out are recorded here, so an empty list means every denied permission
        // gets a dialog.
        if (!denyAlert) {
            cachePermissionDisuseDenyDialogList.add(key);
        }

    }

    /** Cache request permission message. Shown when performRequestPermissions is invoked. **/
    public static void cacheRequestPermissionMessage(String key) {
        cacheRequestPermissionMessage(key, false);
    }

    /** Cache request permission message. Shown when performRequestPermissions is invoked. **/
    public static void cacheRequestPermissionMessage(String key, boolean forceClear) {
        // forceClear drops any keys queued earlier, so the request dialog shows only this key's
        // text.
        if (forceClear) {
            cachePermissionMessageKeyList.clear();
            cachePermissionMessageKeyList.add(key);
        } else {
            cachePermissionMessageKeyList.add(key);
        }
    }

    /**
     * Checks the "key-" entry, which is where the two-argument registerMessage stores text.
     */
    public static boolean containsMessage(String key) {
        return containsMessage(key, "");
    }

    /**
     * Only answers whether text was registered; getMessage itself never returns null, because it
     * falls back to the lookup key.
     */
    public static boolean containsMessage(String key, String type) {
        String fullKey = key + "-" + type;

        return defaultMessageMap.containsKey(fullKey);
    }

    /**
     * Titles are stored only when non-empty, so this is false for keys registered with an empty or
     * null title.
     */
    public static boolean containsTitle(String key, String type) {
        String fullKey = key + "-" + type;

        return defaultTitleMap.containsKey(fullKey);
    }

    // Dialog

    public static AlertDialog.Builder createDialog(CharSequence title, CharSequence message, boolean show,
                                                   CharSequence positiveText, CharSequence negativeText,
                                                    final Runnable positiveRunnable, final Runnable negativeRunnable) {

        // Stays null when no activity is current, and callers such as showPositiveNoCancelDialog
        // check for that.
        AlertDialog.Builder builder = null;

        Activity currentActivity = getCurrentActivity();
        boolean isCurrentActivity = isCurrentActivity();

        if (isCurrentActivity) {

            builder = new AlertDialog.Builder(currentActivity);

            if (title != null) {
                builder.setTitle(title);
            }

            if (message != null) {
                builder.setMessage(message);
            }

            /** Set positive button and on click listener. **/
            if (positiveText != null || positiveRunnable != null) {
                // A null positive text with a runnable present falls back to the system OK string
                // that register loaded; the click runs the runnable and then dismisses.
                builder.setPositiveButton(positiveText == null ? defaultPositiveButtonName : positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                                if (positiveRunnable != null) {
                                    positiveRunnable.run();
                                }

                                paramDialogInterface.dismiss();
                            }
                        });

                /** If negative text and negative runnable are null, cancel listener runs the positive runnable. **/
                if (negativeText == null && negativeRunnable == null) {
                    // With no negative side, backing out of the dialog still runs the positive
                    // runnable, so a one-button chain still moves on after a cancel.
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

            // Set after the positive part, so when a negative runnable exists its cancel listener
            // replaces the one set above; with negative text but no runnable, a cancel runs
            // nothing.
            if (negativeText != null || negativeRunnable != null) {
                builder.setNegativeButton(negativeText == null ? defaultNegativeButtonName : negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                                if (negativeRunnable != null) {
                                    negativeRunnable.run();
                                }

                                paramDialogInterface.dismiss();
                            }
                        });

                /** Set cancel listener. (Takes precedence over positive runnable.) **/
                if (negativeRunnable != null) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface paramDialogInterface) {
                            negativeRunnable.run();
                        }
                    });
                }
            }

            // The created dialog is discarded; showCapitalizedDialog calls builder.show, which
            // creates a fresh dialog from the same settings.
            builder.create();

            /** Show dialog when show option is set **/
            if (show) {
                showCapitalizedDialog(builder);
            }
        }

        return builder;
    }

    /**
     * Returns null both before setCurrentActivity is called and after the referenced activity has
     * been collected or reset.
     */
    public static Activity getCurrentActivity() {
        if (isCurrentActivity()) {
            return currentActivityRef.get();
        }

        return null;
    }

    /**
     * Always under the shared external storage root, unlike the store path, which on Android 10
     * and later sits under the app's own external files directory.
     */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().toString() + "/" +
                GlobalFeature.getAppName();
    }

    public static String getTempPath() {
        return defaultTempPath;
    }

    /**
     * Hidden because the folder name starts with a dot, e.g. "<store path>/.temp"; register does
     * not create this directory.
     */
    public static String getAppHiddenPath() {
        return getStorePath() + "/" + ".temp";
    }

    public static String getStorePath() {
        return defaultStorePath;
    }

    /**
     * Produces the app name, an underscore, and a local timestamp in the pattern yyyyMMdd_HHmmss,
     * so two calls in the same second give the same name.
     */
    public static String getFileName() {
        return GlobalFeature.getAppName() + "_" + getTimeStampName();
    }

    public static String getMessage(String key) {
        return getMessage(key, "");
    }

    /**
     * Unlike getTitle, a missing entry returns the lookup key itself, e.g.
     * "EXTERNAL_DIALOG-message", so a dialog still gets non-empty text.
     */
    public static String getMessage(String key, String type) {
        String fullKey = key + "-" + type;

        if (defaultMessageMap.containsKey(fullKey)) {
            return defaultMessageMap.get(fullKey);
        }

        return fullKey;
    }

    /**
     * Builds a chooser whose main choice is an SMS view intent carrying the text as "sms_body"
     * with an empty address, followed by direct send intents for matching installed apps.
     */
    public static Intent getSendMessageIntent(Context context, String text) {

        List<Intent> targetShareIntents = new ArrayList<Intent>();

        Uri uri = Uri.parse("sms:");
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
        shareIntent.putExtra("address", "");
        shareIntent.putExtra("sms_body", text);
        shareIntent.setType("vnd.android-dir/mms-sms");
        targetShareIntents.add(shareIntent);

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Lists every activity that can handle a plain-text send, which the loop below filters
        // down.
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Messenger apps offered as share targets (package and activity must both match).
        List<String> floatExcludePackage = new LinkedList<>();

        // Despite the variable names, these lists select which apps are added, not which are
        // removed.
        floatExcludePackage.add("com.facebook.orca");
        floatExcludePackage.add("com.whatsapp");
        floatExcludePackage.add("com.kakao.talk");
        floatExcludePackage.add("jp.naver.line.android");
        floatExcludePackage.add("com.tencent.mm");
        floatExcludePackage.add("com.google.android.apps.messaging");
        floatExcludePackage.add("com.google.android.talk");

        List<String> floatExcludeActivity = new LinkedList<>();

        floatExcludeActivity.add("com.facebook.messenger.intents.ShareIntentHandler");
        floatExcludeActivity.add("com.whatsapp.ContactPicker");
        floatExcludeActivity.add("com.kakao.talk.activity.SplashConnectActivity");
        floatExcludeActivity.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");
        floatExcludeActivity.add("com.tencent.mm.ui.tools.ShareImgUI");
        floatExcludeActivity.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");
        floatExcludeActivity.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");

        // Package and activity are checked separately, so an app qualifies when its package is in
        // the first list and its activity name is anywhere in the second.
        for (ResolveInfo app : activityList) {

            if (floatExcludePackage.contains(app.activityInfo.packageName) &&
                    floatExcludeActivity.contains(app.activityInfo.name)) {
                Intent shareTargetIntent = new Intent(Intent.ACTION_SEND);

                shareTargetIntent.setType("text/plain");
                shareTargetIntent.setPackage(app.activityInfo.packageName);
                shareTargetIntent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));

                shareTargetIntent.putExtra(Intent.EXTRA_TEXT, text);
                targetShareIntents.add(shareTargetIntent);
            }
        }

        // The SMS intent at index 0 always exists, so remove(0) cannot fail; it becomes the
        // chooser target, and the remaining app-specific intents are added as extra initial
        // choices.
        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }
    public static String getTimeStampName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    public static String getTitle(String key) {
        return getTitle(key, "");
    }

    /**
     * A missing title gives "", which performRequestPermissions treats as no title and
     * performShowDialogMessage then leaves off the dialog.
     */
    public static String getTitle(String key, String type) {
        String fullKey = key + "-" + type;

        if (defaultTitleMap.containsKey(fullKey)) {
            return defaultTitleMap.get(fullKey);
        }

        return "";
    }

    /**
     * Set to 1 by register; used only on Android versions that lack View.generateViewId.
     */
    private static AtomicInteger generatedId;

    /**
     * The compare-and-set loop retries when another thread advanced the counter between the get
     * and the set, so each caller gets a distinct id. It returns the old value and stores the next
     * one, e.g. 5 is returned and 6 stored; at 0x00FFFFFF that value is returned and 1 is stored.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            while (true) {
                final int result = generatedId.get();

                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.

                if (generatedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Needs both checks: the field is null before any activity is set or after a reset, and get()
     * is null once the activity has been collected.
     */
    public static boolean isCurrentActivity() {
        return currentActivityRef != null && currentActivityRef.get() != null;
    }

    /**
     * Before Android 6 permissions are granted at install, so nothing counts as denied; on 6 and
     * later, the absence of a current activity also gives false.
     */
    public static boolean isDeniedPermission(String permission) {

        Activity activity = getCurrentActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity != null) {
                return ContextCompat.checkSelfPermission(activity, permission) ==
                        GlobalControl.Permission.DENIED;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * The pre-Android-6 branch reports true for any permission, while on 6 and later, the absence
     * of a current activity reports false, so this is not simply the inverse of
     * isDeniedPermission.
     */
    public static boolean isGrantedPermission(String permission) {

        Activity activity = getCurrentActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity != null) {
                return ContextCompat.checkSelfPermission(activity, permission) ==
                        GlobalControl.Permission.GRANTED;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Applies the animation to the current activity's next transition; without an activity nothing
     * happens, and exceptions are only printed.
     */
    public static void overridePendingTransition(int enterAnim, int exitAnim) {
        if (isCurrentActivity()) {
            try {
                currentActivityRef.get().overridePendingTransition(enterAnim, exitAnim);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /** Perform request permission which is cached. **/
    public static void performRequestPermissions() {
        // With no one-off listener, only the listeners queued through cacheRequestPermission are
        // told the result.
        performRequestPermissions(null);
    }

    /** Perform request permission which is cached. **/
    public static void performRequestPermissions(final OnRequestPermissionResult permissionResultTemp) {

        // Check cache list sizes.
        if (cachePermissionKeyList.size() > 0 && cachePermissionResultList.size() > 0) {

            // Get current activity.
            final Activity currentActivity = getCurrentActivity();

            // Nothing happens, and the queues are kept, when the current activity is not a
            // ControlActivity, because the result is delivered through that class's listener
            // registry.
            if (currentActivity != null && currentActivity instanceof ControlActivity) {

                // Cast to control activity.
                final ControlActivity controlActivity = (ControlActivity) currentActivity;

                // Array object for performing.
                final String[] permissions = new String[cachePermissionKeyList.size()];
                // Runs once the system answers request code 0. It first collects denial text for
                // every denied permission whose key did not opt out. It then shows those dialogs
                // one after another, calls every queued listener and the one-off listener, and
                // finally unregisters itself and empties all four queues.
                final ControlActivity.OnRequestPermissionResultListener permissionResultControl = new ControlActivity.OnRequestPermissionResultListener() {
                    @Override
                    public void onRequestPermissionResult(int requestCode, String[] performPermissions, int[] grantResults) {

                        // Show deny dialog.
                        List<String> denyTitleList = new ArrayList<>();
                        List<String> denyMessageList = new ArrayList<>();

                        // Index i of performPermissions and grantResults describe the same
                        // permission, so the two arrays are walked together.
                        for (int i = 0; i < performPermissions.length; i++) {

                            String permission = performPermissions[i];
                            int permissionResult = grantResults[i];

                            if (permissionResult == Permission.DENIED) {

                                boolean display = true;

                                for (int j = 0; j < cachePermissionDisuseDenyDialogList.size(); j++) {
                                    String nonDisplayKey = cachePermissionDisuseDenyDialogList.get(j);

                                    if (nonDisplayKey.equals(permission)) {
                                        display = false;
                                        break;
                                    }
                                }

                                if (display) {
                                    String denyTitle = getTitle(permission, DENY);
                                    // The tab is appended to every denial message; for an
                                    // unregistered key the text is the key itself, e.g.
                                    // "android.permission.CAMERA-deny".
                                    String denyMessage = getMessage(permission, DENY) + "\t";

                                    denyTitleList.add(denyTitle);
                                    denyMessageList.add(denyMessage);
                                }
                            }
                        }

                        // The listeners below run right after the first denial dialog starts, not
                        // after the user closes it.
                        if (!denyMessageList.isEmpty()) {
                            performShowDialogMessageList(denyTitleList, denyMessageList, new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }

                        // Perform result runnable.
                        for (OnRequestPermissionResult permissionResult : cachePermissionResultList) {
                            // Null entries are allowed in the queue, because
                            // cacheRequestPermission accepts a null listener.
                            if (permissionResult != null) {
                                permissionResult.onRequestPermissionResult(performPermissions, grantResults);
                            }
                        }

                        // Runs after the queued listeners, so it sees the outcome last.
                        if (permissionResultTemp != null) {
                            permissionResultTemp.onRequestPermissionResult(performPermissions, grantResults);
                        }

                        // Remove result runnable.
                        controlActivity.removeOnRequestPermissionResult(requestCode);

                        // Clear cache lists.
                        cachePermissionKeyList.clear();
                        // Clearing here, and not when the request starts, means permissions queued
                        // while the system prompt is open join the current queue and are removed
                        // unanswered once this result arrives.
                        cachePermissionResultList.clear();
                        cachePermissionMessageKeyList.clear();
                        cachePermissionDisuseDenyDialogList.clear();
                    }
                };

                // Put result listener to control activity.
                controlActivity.putOnRequestPermissionResult(0, permissionResultControl);

                // Add to array object.
                int i = 0;
                // Copies the queue in order, so permissions[i] matches the order of the
                // cacheRequestPermission calls.
                for (String permission : cachePermissionKeyList) {
                    permissions[i++] = permission;
                }

                String dialogTitle = "";
                String dialogMessage = "";

                // Generate display title and message.
                for (int j = 0; j < cachePermissionMessageKeyList.size(); j++) {

                    // Example: keys A with title "T1" and message "M1", and B with message "M2"
                    // but no title, give title "T1\n" and message "M1\nM2".
                    dialogTitle += getTitle(cachePermissionMessageKeyList.get(j), REQUEST);
                    dialogMessage += getMessage(cachePermissionMessageKeyList.get(j), REQUEST);

                    /** Append new line unless at the last index. **/
                    if (j != cachePermissionMessageKeyList.size() - 1) {

                        // The newline is added only after some title text exists, so untitled
                        // leading keys leave no blank leading lines.
                        if (dialogTitle.length() > 0) {
                            dialogTitle += "\n";
                        }

                        dialogMessage += "\n";
                    }
                }

                // Set null when title is empty.
                if (dialogTitle.length() <= 0) {
                    // A null title lets performShowDialogMessage skip the title, and when no
                    // message keys were queued the empty message sends the request straight to the
                    // system.
                    dialogTitle = null;
                }

                final String finalDialogTitle = dialogTitle;
                final String finalDialogMessage = dialogMessage;

                // The dialog is built from code handed to GlobalThread.runAsyncOnMain, and the
                // system request starts only from the dialog's completion.
                GlobalThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {
                        performShowDialogMessage(finalDialogTitle, finalDialogMessage, new Runnable() {
                            @Override
                            public void run() {
                                // Request code 0 matches the code the result listener was
                                // registered under above.
                                ActivityCompat.requestPermissions(controlActivity, permissions, 0);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Wraps a single title and message as one-element lists; an empty or null message skips the
     * dialog and runs the completion at once.
     */
    private static void performShowDialogMessage(String title, String message, final Runnable completion) {

        if (message != null && message.length() > 0) {

            List<String> titleList = null;

            if (title != null && title.length() > 0) {
                titleList = new ArrayList<>();
                titleList.add(title);
            }

            final List<String> messageList = new ArrayList<>();
            messageList.add(message);

            performShowDialogMessageList(titleList, messageList, completion);

        } else {
            completion.run();
        }
    }

    /**
     * Shows the messages one by one: each OK press recurses with copies of both lists minus their
     * first entry, and the completion runs after the last one. With messages M1, M2, M3 and titles
     * T1, T2, M3 appears untitled, since titles pair with messages by position only while titles
     * remain.
     */
    private static void performShowDialogMessageList(final List<String> titleList, final List<String> messageList, final Runnable completion) {

        if (messageList.size() > 0) {

            // Get top title and message.
            String title = null;
            String message = messageList.get(0);

            // Titles may be fewer than messages or absent, so each dialog's title is optional.
            if (titleList != null && titleList.size() > 0) {
                title = titleList.get(0);
            }

            // Show notice dialog.
            showPositiveDialog(title, message, GlobalResource.getString("ok"), new Runnable() {
                @Override
                public void run() {

                    // Make new title list.
                    List<String> setTitleList = null;

                    if (titleList != null && titleList.size() > 0) {
                        // The caller's lists are copied rather than changed, so the lists held by
                        // the outer listener keep their contents.
                        setTitleList = new ArrayList<>(titleList);
                        setTitleList.remove(0);
                    }

                    // Make new message list.
                    List<String> setMessageList = new ArrayList<>(messageList);
                    setMessageList.remove(0);

                    // Recursive to next message until last.
                    performShowDialogMessageList(setTitleList, setMessageList, completion);
                }
            });

        } else {
            // Reached when the list is empty, which ends the chain; if no activity is current, no
            // dialog is built and the chain stops before this point.
            completion.run();
        }
    }

    /**
     * Call once at startup, before any path getter, dialog helper or generateViewId call; it reads
     * the app name through GlobalFeature and sets the view id counter to 1.
     */
    public static void register(Application application) {

        // Reference.
        sharedApplicationRef = new WeakReference<>(application);

        // Set default path.
        defaultTempPath = application.getCacheDir().getPath();

        // A non-null store path is left as it is, so a later call to register keeps the first path
        // chosen.
        if (defaultStorePath == null) {
            // From Android 10 the store path lives in the app-specific external files directory;
            // before that it sits at the shared storage root under the app name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                defaultStorePath = application.getExternalFilesDir(null).toString() + "/" + GlobalFeature.getAppName();
            } else {
                defaultStorePath = Environment.getExternalStorageDirectory().toString() + "/" + GlobalFeature.getAppName();
            }
        }

        // The system OK and Cancel strings become the fallback labels that createDialog uses when
        // only a runnable is given.
        if (defaultPositiveButtonName == null) {
            defaultPositiveButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.ok);
        }

        if (defaultNegativeButtonName == null) {
            defaultNegativeButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.cancel);
        }

        // Make temp directory if not exist.
        File hiddenDirectory = new File(getTempPath());
        // mkdirs creates any missing parent directories, and its result is not checked.
        if (!hiddenDirectory.exists()) {
            hiddenDirectory.mkdirs();
        }

        // Make directory if not exist.
        File storeDirectory = new File(getStorePath());
        if (!storeDirectory.exists()) {
            storeDirectory.mkdirs();
        }

        // View id generation initialization.
        generatedId = new AtomicInteger(1);
    }

    /**
     * Stores under "key-" with no title, which the one-argument getMessage and containsMessage
     * read.
     */
    public static void registerMessage(String key, String message) {
        registerMessage(key, "", "", message);
    }

    /**
     * A null or empty title is not stored, so getTitle later returns "" for this key and type.
     */
    public static void registerMessage(String key, String type, String title, String message) {

        if (title != null && title.length() > 0) {
            defaultTitleMap.put(key + "-" + type, title);
        }

        defaultMessageMap.put(key + "-" + type, message);
    }

    /**
     * Reads flat triples of key, type and message; if the count is not a multiple of three,
     * nothing at all is stored, e.g. seven strings are ignored entirely.
     */
    public static void registerMessage(String... message) {
        if (message.length % 3 == 0) {
            for (int i = 0; i < message.length; i += 3) {
                defaultMessageMap.put(message[i] + "-" + message[i + 1], message[i + 2]);
            }
        }
    }

    /**
     * Reads flat groups of key, type, title and message; a count that is not a multiple of four
     * stores nothing, and empty titles are skipped as in the four-argument registerMessage.
     */
    public static void registerTitleAndMessage(String... titleAndMessage) {
        if (titleAndMessage.length % 4 == 0) {
            for (int i = 0; i < titleAndMessage.length; i += 4) {

                if (titleAndMessage[i + 2] != null && titleAndMessage[i + 2].length() > 0) {
                    defaultTitleMap.put(titleAndMessage[i] + "-" + titleAndMessage[i + 1], titleAndMessage[i + 2]);
                }

                defaultMessageMap.put(titleAndMessage[i] + "-" + titleAndMessage[i + 1], titleAndMessage[i + 3]);
            }
        }
    }

    /**
     * Clears only when the given activity is still the current one, so a newer activity set by
     * setCurrentActivity is not cleared by an older activity's call.
     */
    public static void resetCurrentActivity(Activity activity) {
        if (currentActivityRef != null && currentActivityRef.get() == activity) {
            currentActivityRef.clear();
            currentActivityRef = null;
        }
    }

    /**
     * Replaces any earlier reference, so the last caller becomes the target of every dialog and
     * start helper.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    /** Check current activity if needs to show rationale. **/
    public static boolean shouldShowPermissionRequest(String permission) {
        // Reports whether Android advises explaining the permission before asking again for the
        // current activity.
        return ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(), permission);
    }

    /**
     * Shows the dialog and turns off all-caps on both button labels so they appear as written.
     */
    public static void showCapitalizedDialog(AlertDialog.Builder builder) {
        if (builder != null) {
            AlertDialog alert = builder.show();
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setAllCaps(false);

            b = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            b.setAllCaps(false);
        }
    }

    /**
     * Without runnables, each button only dismisses the dialog, and only the buttons whose text is
     * non-null are added.
     */
    public static void showDialog(CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText) {
        showDialog(title, message, positiveText, negativeText, null, null);
    }

    /**
     * Passes show as false and then shows through showCapitalizedDialog, so the dialog is
     * displayed only once.
     */
    public static void showDialog(CharSequence title, CharSequence message,
                           CharSequence positiveText, CharSequence negativeText,
                           Runnable positiveRunnable, Runnable negativeRunnable) {
        showCapitalizedDialog(createDialog(title, message, false, positiveText, negativeText, positiveRunnable, negativeRunnable));
    }

    /**
     * Button labels come from the defaults loaded by register, and a side appears only when its
     * runnable is non-null.
     */
    public static void showDialog(CharSequence title, CharSequence message,
                                  Runnable positiveRunnable, Runnable negativeRunnable) {
        showCapitalizedDialog(createDialog(title, message, false, null, null, positiveRunnable, negativeRunnable));
    }

    /**
     * Shown at once with one button that only dismisses.
     */
    public static void showPositiveDialog(String title, String message, String positiveText) {
        createDialog(title, message, true, positiveText, null, null, null);
    }

    /**
     * The completion runs on the OK press and also on a cancel, because createDialog links the
     * cancel listener to the positive runnable when no negative side exists.
     */
    public static void showPositiveDialog(String title, String message, String positiveText, Runnable completion) {
        createDialog(title, message, true, positiveText, null, completion, null);
    }

    public static void showPositiveDialog(String title, String message, Runnable completion) {
        createDialog(title, message, true, null, null, completion, null);
    }

    /**
     * Uses the default OK label from register.
     */
    public static void showPositiveNoCancelDialog(String title, String message, Runnable completion) {
        showPositiveNoCancelDialog(title, message, null, completion);
    }

    public static void showPositiveNoCancelDialog(String title, String message, String positiveText) {
        showPositiveNoCancelDialog(title, message, positiveText, null);
    }

    /**
     * Builds without showing so the cancel listener can be replaced before display; a cancel then
     * does nothing, and only the OK press runs the completion.
     */
    public static void showPositiveNoCancelDialog(String title, String message, String positiveText, Runnable completion) {
        AlertDialog.Builder builder = createDialog(title, message, false, positiveText, null, completion, null);

        if (builder == null) {
            return;
        }

        // An empty listener replaces the one that would have run the completion when the dialog is
        // cancelled.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // Shown with builder.show directly, so button labels keep the default capitalization.
        builder.show();
    }

    // Start activity

    public static void startActivity(final Intent intent) {
        // Launches on the current activity with no options, no fallback and no confirmation.
        startActivityCatchIntentExternalInner(intent, null, false, null);
    }

    /**
     * The intercept intent is started only if starting the main intent throws.
     */
    public static void startActivityCatchIntent(final Intent intent, final Intent interceptServiceIntent) {
        startActivityCatchIntentExternalInner(intent, null, false, interceptServiceIntent);
    }

    /**
     * Asks the user to confirm before leaving the app unless the app is already in external mode.
     */
    public static void startActivityCatchIntentExternal(final Intent intent, final Intent interceptServiceIntent) {
        startActivityCatchIntentExternalInner(intent, null, true, interceptServiceIntent);
    }

    /**
     * Runs the completion at once when no confirmation is needed. Otherwise it shows a dialog with
     * the "EXTERNAL_DIALOG-message" text; its positive button, labelled with the default OK
     * string, runs the completion, while Cancel does nothing.
     */
    private static void startActivityCatchIntentExternal(final Intent intent, Intent interceptServiceIntent, final boolean externalMode, Runnable completion) {

        // The intent and intercept intent are not used here; they travel inside the completion
        // built by the caller.
        if (GlobalFeature.isAppExternalMode() || !externalMode) {
            completion.run();
        } else {
            GlobalControl.showDialog(null, getMessage("EXTERNAL_DIALOG", "message"), completion, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * All start helpers go through here; the launch runs inside the completion, so it happens only
     * after any confirmation and only if an activity is still current then.
     */
    private static void startActivityCatchIntentExternalInner(final Intent intent, final Bundle options, final boolean externalMode, final Intent interceptServiceIntent) {

        startActivityCatchIntentExternal(intent, interceptServiceIntent, externalMode, new Runnable() {
            @Override
            public void run() {
                if (isCurrentActivity()) {
                    if (intent != null) {
                        try {

                            // Options are passed only on Android 4.1 and later, where
                            // startActivity accepts a Bundle; otherwise they are dropped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && options != null) {
                                currentActivityRef.get().startActivity(intent, options);
                            } else {
                                currentActivityRef.get().startActivity(intent);
                            }

                        } catch (Exception e) {
                            // Any exception from the first start, such as no activity handling the
                            // intent, switches to the intercept intent when one is given; failures
                            // are only printed.
                            if (interceptServiceIntent != null) {
                                try {
                                    currentActivityRef.get().startActivity(interceptServiceIntent);
                                } catch (Exception interceptE) {
                                    interceptE.printStackTrace();
                                }
                            } else {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as startActivity, but with the external-mode confirmation step.
     */
    public static void startActivityExternal(Intent intent) {
        startActivityCatchIntentExternalInner(intent, null, true, null);
    }

    /**
     * Passes options such as transition animations through to the launch, without confirmation.
     */
    public static void startActivityOptions(final Intent intent, final Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, false, null);
    }

    /**
     * Combines options with the external-mode confirmation.
     */
    public static void startActivityOptionsExternal(final Intent intent, final Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, true, null);
    }

    // Finish activity

    public static void finishActivity() {
        if (isCurrentActivity()) {
            try {
                currentActivityRef.get().finish();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Calls Activity.finishActivity, which closes an activity this one started for a result with
     * that request code, not the current activity itself.
     */
    public static void finishActivity(int finishNoteIdx) {
        if (isCurrentActivity()) {
            try {
                currentActivityRef.get().finishActivity(finishNoteIdx);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
