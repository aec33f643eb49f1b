/*
 * Coordinates an app-update prompt through static state: setContextWrapper records the package
 * name and installed version, setStrings records the dialog texts, and setDelegate records a
 * weakly held listener for the dialog buttons. checkUpdateAndShowUpdateAlertDialog resets both
 * flags and runs a background step whose Boolean result sets updateAlertWillShow.
 * showUpdateAlertDialog shows the dialog at once if that flag is set; otherwise it remembers the
 * context so the dialog appears when the background step finishes. It must be called after the
 * check starts, because starting the check clears any remembered request.
 */
package com.privodex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class CheckUpdate {
    /**
     * Held weakly so that this static state does not keep a listener or an Activity context alive.
     */
    private static WeakReference<Delegate> DELEGATE;
    private static WeakReference<Context> DIALOG_CONTEXT;
    private static String CANCEL_BUTTON_TITLE;
    private static String OK_BUTTON_TITLE;
    private static String PACKAGE_NAME;
    private static String UPDATE_MESSAGE;
    private static String UPDATE_TITLE;
    private static String VERSION;
    private static boolean updateAlertShowImmediatly;
    private static boolean updateAlertWillShow;

    public static interface Delegate {
        public abstract void checkUpdateCancelled();

        public abstract void checkUpdateCompleted();
    }

    public static final void checkUpdateAndShowUpdateAlertDialog() {
        updateAlertWillShow = false;
        updateAlertShowImmediatly = false;

        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(final String... params) {
                // The background step returns false, so onPostExecute leaves updateAlertWillShow
                // false and shows nothing.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result.booleanValue()) {
                    CheckUpdate.updateAlertWillShow = true;
                } else {
                    CheckUpdate.updateAlertWillShow = false;
                }
                // The && chain stops before DIALOG_CONTEXT is read unless
                // updateAlertShowImmediatly is true, and that flag is only set together with
                // DIALOG_CONTEXT in showUpdateAlertDialog.
                if (CheckUpdate.updateAlertWillShow && CheckUpdate.updateAlertShowImmediatly && CheckUpdate.DIALOG_CONTEXT.get() != null) {
                    CheckUpdate.showUpdateAlertDialog(CheckUpdate.DIALOG_CONTEXT.get());
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }
        }.execute(new String[]{getGooglePlayVersionInfoPath()});
    }

    public static final String getGooglePlayVersionInfoPath() {
        return "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME + "&hl=en";
    }

    /**
     * Takes the text after the first '>' that follows "softwareVersion", up to the next '<', and
     * trims it.
     */
    private static String getGooglePlayVersionString(String appStorePage) {
        int version = appStorePage.indexOf("softwareVersion");
        int start = appStorePage.indexOf(">", version);
        return appStorePage.substring(start + 1, appStorePage.indexOf("<", start)).trim();
    }

    /**
     * Turns a dotted version into an integer by dropping the dots: "1.2.3" has two dots and gives
     * 123, while "1.2" has one dot and gives 12 * 10 = 120. Any non-digit character makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static int getVersionNumber(String ver) {
        int v = -1;
        int idx = ver.indexOf(".");
        int cnt = 0;
        while (idx != -1) {
            cnt++;
            idx = ver.indexOf(".", idx + 1);
        }
        String v_text = ver.replace(".", "");
        if (cnt == 2) {
            v = Integer.parseInt(v_text);
        } else {
            v = Integer.parseInt(v_text) * 10;
        }
        return v;
    }

    public static final void setContextWrapper(ContextWrapper contextWrapper) {
        PACKAGE_NAME = contextWrapper.getPackageName();
        try {
            VERSION = contextWrapper.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A fixed fallback string is stored when the package lookup fails.
            VERSION = "99.9";
        }
    }

    public static final void setDelegate(Delegate delegate) {
        DELEGATE = new WeakReference(delegate);
    }

    public static final void setStrings(String updateTitle, String updateMessage, String okButtonTitle, String cancelButtonTitle) {
        UPDATE_TITLE = updateTitle;
        UPDATE_MESSAGE = updateMessage;
        OK_BUTTON_TITLE = okButtonTitle;
        CANCEL_BUTTON_TITLE = cancelButtonTitle;
    }

    public static final void showUpdateAlertDialog(Context context) {
        if (updateAlertWillShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(UPDATE_TITLE);
            builder.setMessage(UPDATE_MESSAGE);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            builder.setPositiveButton(OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // setDelegate must have run before a button is pressed, since DELEGATE itself
                    // is dereferenced here.
                    if (CheckUpdate.DELEGATE.get() != null) {
                        (CheckUpdate.DELEGATE.get()).checkUpdateCompleted();
                    }
                }
            });
            builder.setNegativeButton(CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (CheckUpdate.DELEGATE.get() != null) {
                        (CheckUpdate.DELEGATE.get()).checkUpdateCancelled();
                    }
                }
            });
            builder.create().show();
            // The flag is cleared after showing, so a later call does not show the dialog again
            // until another check sets it.
            updateAlertWillShow = false;
            return;
        }
        updateAlertShowImmediatly = true;
        DIALOG_CONTEXT = new WeakReference(context);
    }
}
