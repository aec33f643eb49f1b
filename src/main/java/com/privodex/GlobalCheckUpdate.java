/*
 * Checks whether the Play Store page lists a newer version of the app than the installed one and,
 * if so, offers an update dialog. register must run first, storing the package name, the installed
 * version name and a weakly held listener; registerDialogString supplies the dialog texts.
 * checkUpdateAndShowUpdateAlertDialog downloads the store page on a new thread, extracts a version
 * and compares it with the installed one. Two static flags, consulted under the class monitor, let
 * the check result and the show request arrive in either order; the dialog appears once both have
 * happened.
 */
package com.privodex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.privodex.app.AppThread;
import com.privodex.lang.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCheckUpdate {

    private final static String TAG = "GlobalCheckUpdate";

    /**
     * Fired from the dialog buttons: onCheckUpdateComplete after OK, onCheckUpdateCancel after the
     * other button.
     */
    public interface OnCheckUpdateListener {
        void onCheckUpdateComplete();
        void onCheckUpdateCancel();
    }

    /* Modifiable values */

    private static WeakReference<OnCheckUpdateListener> onCheckUpdateListener;

    /**
     * Dialog texts set by registerDialogString and read when the dialog is built; they stay null
     * until that call.
     */
    private static String updateTitleString;
    private static String updateMessageString;
    private static String okButtonTitleString;
    private static String laterButtonTitleString;

    /* Common values */

    private static String packageNameString;
    private static String versionString;

    /**
     * updateAlertWillShow marks that a newer version was found; updateAlertShowImmediately records
     * that showUpdateAlertDialog was called before that was known.
     */
    private static boolean updateAlertWillShow;
    private static boolean updateAlertShowImmediately;

    public static final void checkUpdateAndShowUpdateAlertDialog() {

        // Both flags are cleared at the start of every check, so a show request made before this
        // call is dropped and has to be repeated.
        updateAlertWillShow = false;
        updateAlertShowImmediately = false;

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection connection = null;
                BufferedReader reader = null;
                // Any failure here, whether network, parsing or a non-numeric version in
                // compareVersions, lands in the catch below and leaves the flags false, so no
                // dialog appears.
                try {

                    URL versionUrl = new URL(getGooglePlayVersionInfoPath());
                    connection = (HttpURLConnection) versionUrl.openConnection();
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder builder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    // If no version can be extracted, this returns the installed versionString, so
                    // the comparison below gives 0.
                    String googleplayVersionString = getGooglePlayVersionString(builder.toString());

                    // Example: store "2.1.0" is newer than installed "2.0", so an update
                    // is offered.
                    synchronized (GlobalCheckUpdate.class) {
                        if (compareVersions(googleplayVersionString, versionString) > 0) {
                            updateAlertWillShow = true;
                        }

                        // Holding the class monitor here, which the synchronized
                        // showUpdateAlertDialog shares, keeps a show request from slipping between
                        // the flag update and this test. If the request already came, the dialog
                        // is posted from this thread.
                        if (updateAlertWillShow && updateAlertShowImmediately) {
                            showUpdateAlertDialog();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing happens in finally so a failed read still releases both; either may
                    // be null if the failure came before it was created.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, AppThread.Type.NEW);
    }

    public static final String getGooglePlayVersionInfoPath() {
        return "https://play.google.com/store/apps/details?id=" + packageNameString + "&hl=en";
    }

    /**
     * Scans the page for each AF_initDataCallback( ... ); block, parses its body as JSON and
     * follows a fixed nested array path under "data" to a string; the first block that yields one
     * wins. Blocks that are not JSON or lack the path throw JSONException, which is ignored, and
     * the search resumes from that block's ");".
     */
    private static String getGooglePlayVersionString(String googlePlayHtmlCode) {

        boolean process = true;
        int position = 0;
        String data = null;

        while (process) {
            int startTagPos = googlePlayHtmlCode.indexOf("AF_initDataCallback(", position);
            if (startTagPos != -1) {
                int endTagPos = googlePlayHtmlCode.indexOf(");", startTagPos);
                position = endTagPos;
                int contentStartPos = startTagPos + "AF_initDataCallback(".length();
                String tmpString = googlePlayHtmlCode.substring(contentStartPos, endTagPos);

                try {

                    JSONObject jsonObject = new JSONObject(tmpString);
                    if (jsonObject != null) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        if (dataJsonArray != null) {
                            JSONArray versionJsonArray = dataJsonArray.getJSONArray(1).getJSONArray(2).getJSONArray(140).getJSONArray(0).getJSONArray(0);
                            data = versionJsonArray.getString(0);
                        }
                    }
                } catch (JSONException e) {

                } finally {
                    // Returning from finally ends the scan as soon as any block produced a value.
                    if (data != null) {
                        return data;
                    }
                }

            } else {
                process = false;
            }
        }

        return versionString;
    }

    /**
     * Compares dotted versions part by part, missing parts counting as 0. Non-digit text throws
     * NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        // Example: "2.0.1" against "2.0" compares 2 with 2, then 0 with 0, then 1 with the missing
        // part taken as 0, so the result is 1.
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                return aPart < bPart ? -1 : 1;
            }
        }
        return 0;
    }

    public static void register(
            OnCheckUpdateListener listener)
    {
        // Package name and versionName come from the application's own PackageManager entry; both
        // must be set before a check, because the URL and the comparison read them.
        packageNameString = GlobalContext.context().getApplication().getPackageName();
        try {
            PackageInfo info = GlobalContext.context().getApplication().getPackageManager().getPackageInfo(GlobalContext.context().getApplication().getPackageName(), 0);
            versionString = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gets "99.9", so typical store versions compare
            // as older and no update is offered.
            versionString = "99.9";
        }

        Log.e(TAG, "VERSION : " + versionString);

        // Held through a WeakReference, so the dialog callbacks get() it and skip the call once
        // the listener has been collected.
        onCheckUpdateListener = new WeakReference<>(listener);
    }

    public static void registerDialogString(
            String titleString,
            String messageString,
            String okButtonTitleString,
            String laterButtonTitleString)
    {
        updateTitleString = titleString;
        updateMessageString = messageString;
        GlobalCheckUpdate.okButtonTitleString = okButtonTitleString;
        GlobalCheckUpdate.laterButtonTitleString = laterButtonTitleString;
    }

    /**
     * When a newer version is already known, posts the dialog to the main thread and clears
     * updateAlertWillShow so it shows once per check; otherwise stores the request in
     * updateAlertShowImmediately for a running check to honour.
     */
    public static final synchronized void showUpdateAlertDialog() {
        if (updateAlertWillShow) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    GlobalControl.showDialog(updateTitleString, updateMessageString, okButtonTitleString, laterButtonTitleString, new Runnable() {
                        @Override
                        public void run() {
                            GlobalLog.logEvent("UpdateNoti", GlobalLog.getParams("Choice", "OK"));

                            OnCheckUpdateListener listener = GlobalCheckUpdate.onCheckUpdateListener.get();
                            if (listener != null) {
                                listener.onCheckUpdateComplete();
                            }

                            Uri playStoreUri = Uri.parse("market://details?id=" + packageNameString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                            GlobalControl.startActivityExternal(intent);

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // The other button only logs the choice and notifies the listener; no
                            // flag is changed.
                            GlobalLog.logEvent("UpdateNoti", GlobalLog.getParams("Choice", "Cancel"));

                            OnCheckUpdateListener listener = GlobalCheckUpdate.onCheckUpdateListener.get();
                            if (listener != null) {
                                listener.onCheckUpdateCancel();
                            }
                        }
                    });
                }
            });
            updateAlertWillShow = false;

        } else {
            updateAlertShowImmediately = true;
        }
    }
}
