/*
 * Builds the six pages of an intro pager: five text pages, each a title plus one or two body
 * strings looked up by resource key, followed by a final page of a separate fragment type. The
 * device screen type picks between two sets of body-text keys, while the titles and the last page
 * are the same for both. getCount and getItem must agree, since the pager asks only for positions
 * below the count.
 */
package com.privodex.Moldiv.intro.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.intro.ui.fragment.LastFragment;
import com.privodex.Moldiv.intro.ui.fragment.TextFragment;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "IntroPagerAdapter";


    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must match the position branches in getItem: positions 0 to 5 each return a page, so
        // raising this without adding a branch makes getItem return null for the new position.
        return 6;
    }

    @Override
    public Fragment getItem(int position) {

        // Tablets read body keys with a _pad_ infix, for example intro_p2_text_pad_01 instead of
        // intro_p2_text_01; the title keys are shared by both branches.
        if (GlobalFeature.getScreenType().isTablet()) {
            if (position == 0) {
                // The first page has only one body string, so the second text argument is null.
                return TextFragment.instantiate(GlobalResource.getString("intro_p1_title"), GlobalResource.getString("intro_p1_text_pad_01"), null);
            } else if (position == 1) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p2_title"), GlobalResource.getString("intro_p2_text_pad_01"), GlobalResource.getString("intro_p2_text_pad_02"));
            } else if (position == 2) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p3_title"), GlobalResource.getString("intro_p3_text_pad_01"), GlobalResource.getString("intro_p3_text_pad_02"));
            } else if (position == 3) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p4_title"), GlobalResource.getString("intro_p4_text_pad_01"), GlobalResource.getString("intro_p4_text_pad_02"));
            } else if (position == 4) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p5_title"), GlobalResource.getString("intro_p5_text_pad_01"), GlobalResource.getString("intro_p5_text_pad_02"));
            } else if (position == 5) {
                return new LastFragment();
            } else {
                // Not reached while getCount returns 6.
                return null;
            }
        } else {
            if (position == 0) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p1_title"), GlobalResource.getString("intro_p1_text_01"), null);
            } else if (position == 1) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p2_title"), GlobalResource.getString("intro_p2_text_01"), GlobalResource.getString("intro_p2_text_02"));
            } else if (position == 2) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p3_title"), GlobalResource.getString("intro_p3_text_01"), GlobalResource.getString("intro_p3_text_02"));
            } else if (position == 3) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p4_title"), GlobalResource.getString("intro_p4_text_01"), GlobalResource.getString("intro_p4_text_02"));
            } else if (position == 4) {
                return TextFragment.instantiate(GlobalResource.getString("intro_p5_title"), GlobalResource.getString("intro_p5_text_01"), GlobalResource.getString("intro_p5_text_02"));
            } else if (position == 5) {
                return new LastFragment();
            } else {
                return null;
            }
        }
    }

}
