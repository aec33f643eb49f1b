/*
 * Reads an integer "requestCode" extra from an intent, returning -1 when the intent is null or
 * lacks that extra.
 */
package com.pelratec.control;

import android.content.Intent;

public class ControlIntent extends Intent {

    public static class Util {

        public static int getRequestCode(Intent data) {
            if (data != null && data.hasExtra("requestCode")) {
                return data.getExtras().getInt("requestCode");
            }

            return -1;
        }
    }
}
