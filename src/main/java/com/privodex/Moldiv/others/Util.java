package com.privodex.Moldiv.others;

import android.os.Environment;
import android.view.View;

import com.privodex.util.old.Utils;

/**
 * The app's helper class: the size and touch helpers of Utils, plus the storage check.
 */
public class Util extends Utils {

    public static final View.OnTouchListener none_listener = noneListener;

    public static boolean CheckSDCardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
