/*
 * An empty Fragment subclass that adds nothing to the androidx Fragment.
 */
package com.privodex.app;

import androidx.fragment.app.Fragment;

public class AppFragment extends Fragment {
}
