package com.privodex.support.setting.ui;

import androidx.fragment.app.Fragment;

/**
 * An empty Fragment subclass with no behavior beyond androidx Fragment.
 */
public class SettingMainFragment extends Fragment {

}
