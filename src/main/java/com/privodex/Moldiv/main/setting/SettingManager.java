/*
 * Declares a public settings class that holds no fields or methods.
 */
package com.privodex.Moldiv.main.setting;

public class SettingManager {
}
