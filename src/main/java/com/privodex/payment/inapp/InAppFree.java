/*
 * Keeps persisted "freed" flags and per-portion counters in SharedPreferences and shows the
 * dialogs that grant them. register must be called first, because every read and write goes
 * through the static sharedPreferences. registerDialogString supplies the dialog texts.
 * registerOpener or registerCompletedOpener supplies the action that runs after a user accepts.
 * All state is static, so the class acts as a single store for the whole process.
 */
package com.privodex.payment.inapp;

import android.app.Application;
import android.content.SharedPreferences;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.lang.CompleteRunnable;

import java.lang.ref.WeakReference;

public class InAppFree {

    /**
     * Null until register runs; any flag or counter call before that throws NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Held weakly, so this class does not keep the Application from being collected.
     */
    private static WeakReference<Application> sharedApplication;

    private static Runnable sharedOpener;
    private static CompleteRunnable sharedCompletedOpener;

    private static String sharedLogName = "AskRating";

    // Dialog String
    private static String sharedDialogTitle;
    private static String sharedDialogMessage;
    private static String sharedDialogLater;

    private static String sharedDialogPositive;
    private static String sharedDialogNegative;
    private static String sharedDialogReviewTitle;
    private static String sharedDialogReviewMessage;
    private static String sharedDialogThanks;

    /**
     * Cleared at the start of each showDialog and set again only when a non-null portion string
     * arrives.
     */
    private static String sharedPortionString;

    public static String getVersionString() {

        // Get Base Version
        String versionString = GlobalFeature.getAppPackageVersionName();

        return versionString;
    }

    // Get to Free Count

    private static String getFreeCountKey(String portion, String version) {
        // For example, portion "Save" and version "1.2" give "JBCInAppFreeCount-1.2-Save", so
        // counters restart at zero for each new version.
        return "JBCInAppFreeCount" + "-" + version + "-" + portion;
    }

    // Get App Free

    public static boolean getFreed() {

        // Get InAppFreed
        return sharedPreferences.getBoolean("JBCInAppFreed", false);
    }

    /**
     * Reads the per-version flag; it defaults to false for a version that was never written.
     */
    public static boolean getFreed(String version) {

        // Get InAppFreed
        return sharedPreferences.getBoolean("JBCInAppFreed" + "-" + version, false);
    }

    // 하나의 Key에 대해 Check

    public static boolean getFreedForKey(String key, String version) {

        // return By Key
        return sharedPreferences.getBoolean("JBCInAppFreedKey" + "-" + key + "Version" + "-" + version, false);
    }

    public static boolean getFreedForKey(String key) {

        // return By Key
        return sharedPreferences.getBoolean("JBCInAppFreedKey" + "-" + key, false);
    }

    /**
     * Uses the current app version name, so the per-version flag is tied to the installed build.
     */
    public static void setFreed(boolean isFreed) {
        setFreed(isFreed, getVersionString(), null);
    }

    public static void setFreed(boolean isFreed, String version) {
        setFreed(isFreed, version, null);
    }

    public static void setFreedForKey(boolean isFreed, String key) {
        setFreed(isFreed, getVersionString(), key);
    }

    /**
     * One editor batches all writes. The global flag is always written, the version flag only when
     * the version is non-null, and the key flags only when the key is non-empty.
     */
    public static void setFreed(boolean isFreed, String version, String key) {

        // Editor
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (version != null) {
            editor.putBoolean("JBCInAppFreed" + "-" + version, isFreed);
        }

        if (key != null && key.length() > 0) {
            editor.putBoolean("JBCInAppFreedKey" + "-" + key, isFreed);
            // For example, key "Filter" and version "1.2" give
            // "JBCInAppFreedKey-FilterVersion-1.2", the same string getFreedForKey(key, version)
            // reads.
            editor.putBoolean("JBCInAppFreedKey" + "-" + key + "Version" + "-" + version, isFreed);
        }

        // Overwritten by every call, so getFreed() reports the last value set for any version or
        // key.
        editor.putBoolean("JBCInAppFreed", isFreed);

        // Commit
        editor.commit();
    }

    // Get Counter

    public static int getFreeCount(String portion, String version) {

        // Get Current Counter
        String key = getFreeCountKey(portion, version);
        // Returns 0 for a portion and version never counted.
        int count = sharedPreferences.getInt(key, 0);

        return count;
    }

    // Set Counter

    public static int getFreeCountUp(String portion, String version) {

        // Get Current Counter
        String key = getFreeCountKey(portion, version);
        // Reads, adds one and writes back; for example, a stored 2 becomes 3, which is saved and
        // returned.
        int count = getFreeCount(portion, version) + 1;

        // Editor
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Set Count Up
        editor.putInt(key, count);

        // Commit
        editor.commit();

        return count;
    }

    public static int getFreeCountDown(String portion, String version) {

        // Get Current Counter
        String key = getFreeCountKey(portion, version);
        int count = getFreeCount(portion, version) - 1;
        // Clamps at zero: from 0 the result stays 0, and 0 is still written back.
        if (count < 0) {
            count = 0;
        }

        // Editor
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Set Count Down
        editor.putInt(key, count);

        // Commit
        editor.commit();

        return count;
    }

    /**
     * After the delay a two-button dialog is shown, but only when portionString is non-null;
     * otherwise nothing is shown and the listener is never called. Accepting logs "OK" and sets
     * the freed flags for freeKey. The listener then hears true only through the opener path, so
     * with requestOpener false it is not called on accept. Choosing later logs "Later" and reports
     * false.
     */
    public static void showDialog(OnDialogListener listener, final String portionString, final String freeKey, final String logName, boolean requestOpener, float delay) {

        // Portion String
        sharedPortionString = null;

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (portionString != null) {

                    sharedPortionString = portionString;

                    // Show Dialog
                    GlobalControl.showDialog(sharedDialogTitle, sharedDialogMessage, GlobalResource.getString("ok"), sharedDialogLater, new Runnable() {
                        @Override
                        public void run() {

                            GlobalLog.logEvent("Viral", GlobalLog.getParams(logName, "OK"));

                            // Flags are stored before the opener runs, so the grant stands even if
                            // the opener never calls back.
                            setFreed(true, getVersionString(), freeKey);

                            if (requestOpener) {

                                // The listener's true result waits for the opener: it runs right
                                // after a plain opener, or whenever a completed opener invokes it.
                                registerSharedOpener(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (listener != null) {
                                            listener.onDialogComplete(true);
                                        }
                                    }
                                });
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            GlobalLog.logEvent("Viral", GlobalLog.getParams(logName, "Later"));

                            if (listener != null) {
                                listener.onDialogComplete(false);
                            }
                        }
                    });
                }
            }
        }, delay);

    }

    public static interface OnDialogListener {
        void onDialogComplete(boolean isFree);
    }

    /**
     * accessPoint must be non-null, because equalsIgnoreCase is called on it. Case is ignored, so
     * "edit" logs as "SaveAskRating"; any value other than Edit or Preview logs as "AskRating".
     */
    public static void showReviewDialog(String accessPoint, Runnable okCompletion, Runnable cancelCompletion) {

        String freeAccessPoint = "AskRating";

        if (accessPoint.equalsIgnoreCase("Edit")) {
            freeAccessPoint = "SaveAskRating";
        } else if (accessPoint.equalsIgnoreCase("Preview")) {
            freeAccessPoint = "CameraPreviewAskRating";
        }

        final String finalFreeAccessPoint = freeAccessPoint;
        // Only the title is shown; the message is passed as null.
        GlobalControl.showDialog(sharedDialogReviewTitle, null, sharedDialogPositive, sharedDialogNegative, new Runnable() {
            @Override
            public void run() {

                GlobalLog.logEvent("AskRating", GlobalLog.getParams(finalFreeAccessPoint, "OK"));

                if (okCompletion != null) {
                    okCompletion.run();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {

                GlobalLog.logEvent("AskRating", GlobalLog.getParams(finalFreeAccessPoint, "Cancel"));

                if (cancelCompletion != null) {
                    cancelCompletion.run();
                }
            }
        });
    }

    public static void showSuccessDialog(Runnable completion) {

        // A single-button dialog using the thanks text; completion runs after the button is
        // pressed.
        GlobalControl.showPositiveDialog(sharedDialogThanks, null, GlobalResource.getString("ok"), new Runnable() {
            @Override
            public void run() {

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Must run before any flag, counter or dialog-accept path, since those use sharedPreferences.
     */
    public static void register(Application application) {

        // Application 등록
        sharedApplication = new WeakReference<Application>(application);

        sharedPreferences = GlobalPreferences.getSharedPreferences(application);
    }

    public static void registerLogName(String logName) {
        sharedLogName = logName;
    }

    /**
     * Argument order differs from the field order: the thanks text is fourth, ahead of the
     * positive and negative labels.
     */
    public static void registerDialogString(String dialogTitle, String dialogMessage, String dialogLater,
                                            String dialogThanks, String dialogPositive, String dialogNegative, String dialogReviewTitle) {
        sharedDialogTitle = dialogTitle;
        sharedDialogMessage = dialogMessage;
        sharedDialogLater = dialogLater;
        sharedDialogThanks = dialogThanks;
        sharedDialogPositive = dialogPositive;
        sharedDialogNegative = dialogNegative;
        sharedDialogReviewTitle = dialogReviewTitle;
    }

    public static void registerOpener(Runnable opener) {
        sharedOpener = opener;
    }

    public static void registerCompletedOpener(CompleteRunnable opener) {
        sharedCompletedOpener = opener;
    }

    /**
     * sharedOpener takes priority. A plain opener runs, then completion runs at once, so
     * completion must be non-null here. A completed opener receives completion and decides when to
     * call it. With neither registered, completion never runs.
     */
    public static void registerSharedOpener(Runnable completion) {

        if (sharedOpener != null) {

            sharedOpener.run();

            completion.run();

        } else if (sharedCompletedOpener != null) {

            sharedCompletedOpener.run(completion);
        }
    }

}
