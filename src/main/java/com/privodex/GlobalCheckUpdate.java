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

/**
 * Compares the installed version name with the one on the store listing page and offers an update
 * dialog. All state is static, and register must run first: the check reads the package name and
 * version it stores.
 */
public class GlobalCheckUpdate {

    private final static String TAG = "GlobalCheckUpdate";

    public interface OnCheckUpdateListener {
        void onCheckUpdateComplete();
        void onCheckUpdateCancel();
    }

    /* Modifiable values */

    private static WeakReference<OnCheckUpdateListener> onCheckUpdateListener;

    private static String updateTitleString;
    private static String updateMessageString;
    private static String okButtonTitleString;
    private static String laterButtonTitleString;

    /* Common values */

    private static String packageNameString;
    private static String versionString;

    /**
     * The check and showUpdateAlertDialog can finish in either order, and whichever runs last
     * shows the dialog. The check shows it only if showUpdateAlertDialog already asked
     * (updateAlertShowImmediately). showUpdateAlertDialog shows it only if the check already found
     * a newer version.
     */
    private static boolean updateAlertWillShow;
    private static boolean updateAlertShowImmediately;

    public static final void checkUpdateAndShowUpdateAlertDialog() {

        // Both flags are reset, so a dialog request made before this call is dropped.
        updateAlertWillShow = false;
        updateAlertShowImmediately = false;

        // The network read runs on a new thread. Any exception is printed, and no dialog appears.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                try {

                    URL versionUrl = new URL(getGooglePlayVersionInfoPath());
                    HttpURLConnection connection = (HttpURLConnection) versionUrl.openConnection();
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder builder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    int googleplayVersionNumber = getVersionNumber(getGooglePlayVersionString(builder.toString()));
                    int currentVersionNumber = getVersionNumber(versionString);

                    // Example: store "2.1.0" gives 210 and installed "2.0" gives 200, so an update
                    // is offered.
                    if (googleplayVersionNumber > currentVersionNumber) {
                        updateAlertWillShow = true;
                    }

                    if (updateAlertWillShow && updateAlertShowImmediately) {
                        showUpdateAlertDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppThread.Type.NEW);
    }

    public static final String getGooglePlayVersionInfoPath() {
        return "https://play.google.com/store/apps/details?id=" + packageNameString + "&hl=en";
    }

    /**
     * Scans each "AF_initDataCallback(" ... ");" block in order and returns the string at
     * data[1][2][140][0][0][0] from the first block that yields one. Blocks whose text is not such
     * JSON are skipped. If no block matches it returns the installed version, so no update is
     * reported.
     */
    private static String getGooglePlayVersionString(String googlePlayHtmlCode) {

        boolean process = true;
        int position = 0;
        String data = null;

        while (process) {
            int startTagPos = googlePlayHtmlCode.indexOf("AF_initDataCallback(", position);
            if (startTagPos != -1) {
                int endTagPos = googlePlayHtmlCode.indexOf(");", startTagPos);
                // The next search starts at this block's end.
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
                    // Returning from finally ends the scan at the first block that produced a
                    // version.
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
     * Turns a dotted version into a comparable int. With two dots the digits are joined ("1.2.3"
     * gives 123). Otherwise they are joined and multiplied by 10 ("1.2" gives 120), so a two-part
     * version lines up with a three-part one. Non-digit text throws NumberFormatException, which
     * the caller's catch absorbs.
     */
    private static int getVersionNumber(String versionString) {
        int versionNumber = 0;

        // Count dots.
        int currentPosition = versionString.indexOf(".");
        int dotCount = 0;
        while (currentPosition != -1) {
            dotCount += 1;
            ++currentPosition;
            currentPosition = versionString.indexOf(".", currentPosition);
        }

        String intString = versionString.replace(".", "");
        if (dotCount == 2) {
            versionNumber = Integer.parseInt(intString);
        } else {
            versionNumber = Integer.parseInt(intString) * 10;
        }

        return versionNumber;
    }

    public static void register(
            OnCheckUpdateListener listener)
    {
        packageNameString = GlobalContext.context().getApplication().getPackageName();
        try {
            PackageInfo info = GlobalContext.context().getApplication().getPackageManager().getPackageInfo(GlobalContext.context().getApplication().getPackageName(), 0);
            versionString = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gets "99.9", which gives 9990, so typical store versions compare
            // as older and no update is offered.
            versionString = "99.9";
        }

        Log.e(TAG, "VERSION : " + versionString);

        // Held weakly so this static field does not keep the listener alive. Callbacks are skipped
        // once it has been collected.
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

    public static final void showUpdateAlertDialog() {
        // At most one dialog per positive check, because the flag is cleared right after posting.
        if (updateAlertWillShow) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    GlobalControl.showDialog(updateTitleString, updateMessageString, okButtonTitleString, laterButtonTitleString, new Runnable() {
                        @Override
                        public void run() {
                            GlobalLog.logEvent("UpdateNoti", GlobalLog.getParams("Choice", "OK"));

                            if (GlobalCheckUpdate.onCheckUpdateListener.get() != null) {
                                onCheckUpdateListener.get().onCheckUpdateComplete();
                            }

                            // The market scheme opens the store app's page for this package.
                            Uri playStoreUri = Uri.parse("market://details?id=" + packageNameString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                            GlobalControl.startActivityExternal(intent);

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            GlobalLog.logEvent("UpdateNoti", GlobalLog.getParams("Choice", "Cancel"));

                            if (GlobalCheckUpdate.onCheckUpdateListener.get() != null) {
                                onCheckUpdateListener.get().onCheckUpdateCancel();
                            }
                        }
                    });
                }
            });
            updateAlertWillShow = false;

        } else {
            // The check has not found an update yet, so it is asked to show the dialog when it
            // finishes.
            updateAlertShowImmediately = true;
        }
    }
}
