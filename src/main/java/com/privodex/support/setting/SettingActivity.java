/*
 * Registers itself as GlobalControl's current activity right after super.onCreate, and in
 * onDestroy passes itself to GlobalControl.resetCurrentActivity.
 */
package com.privodex.support.setting;

import android.os.Bundle;

import com.privodex.GlobalControl;
import com.privodex.app.AppActivity;

public class SettingActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalControl.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalControl.resetCurrentActivity(this);
    }
}
