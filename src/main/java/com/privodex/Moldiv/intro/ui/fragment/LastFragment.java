/*
 * Builds an intro page that holds only an empty container pinned to the bottom of a full-size root
 * layout. The container's height is the screen height left below a square area 1.1 times the
 * screen width, raised to the manager's minimum bottom height when that leftover is smaller.
 */
package com.privodex.Moldiv.intro.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.privodex.Moldiv.intro.manager.IntroViewManager;

public class LastFragment extends Fragment {

    private static final String TAG = "FirstFragment";

    private RelativeLayout bottomLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rootLayout = new RelativeLayout(getContext());

        int contentMaxWidth = getResources().getDisplayMetrics().widthPixels;
        int contentMaxHeight = getResources().getDisplayMetrics().heightPixels;
        int bottomMinimumHeight = IntroViewManager.getManager().getBottomMinimumHeight();

        // Example: on a 1080x1920 screen, squareHeight is 1188, so texBottomHeight starts at 732.
        int squareHeight = (int) (contentMaxWidth * 1.1f);
        int texBottomHeight = contentMaxHeight - squareHeight;

        // This makes the result the larger of the leftover and the minimum: with a minimum of 800,
        // 1188 + 800 > 1920, so 800 is used; with a minimum of 600, 732 stays.
        if (squareHeight + bottomMinimumHeight > contentMaxHeight) {
            texBottomHeight = bottomMinimumHeight;
        }

        bottomLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The height overrides the MATCH_PARENT height set just above, while the width still fills
        // the root.
        bottomLayoutParams.height = texBottomHeight;
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        rootLayout.addView(bottomLayout);

        return rootLayout;
    }

}
