/*
 * Callback with a single method, onBack, for reporting a back action.
 */
package com.privodex.Moldiv.main.setting;

public interface SettingBackCallback {
    void onBack();
}
