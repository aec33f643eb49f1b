/*
 * Supplies a ViewPager2 with three PickerGridFragment pages, titled all, videos and photos. Each
 * page is made with newInstance(position + 2) and wired to the same item and preview listeners.
 * The adapter keeps its own list of the current fragment per page, which callers reach through
 * getFragment, refreshFragments and enumerateFragment. The constructor fills that list up front,
 * and createFragment overwrites an entry whenever the pager builds that page. The list therefore
 * holds the pager's instance only for pages the pager has created.
 */
package com.privodex.support.picker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.privodex.GlobalResource;
import com.privodex.support.picker.fragment.PickerGridFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *  Gallery grid view fragment with view pager
 */

public class PickerGridFragmentAdapter extends FragmentStateAdapter {

    /**
     * Resolved once when the class loads, and its length sets the page count.
     */
    public static final String[] TITLES = {
            GlobalResource.getString("gallery_all"),
            GlobalResource.getString("videos"),
            GlobalResource.getString("photos")};

    private PickerGridFragment mFragmentAll;
    private PickerGridFragment mFragmentVideo;
    private PickerGridFragment mFragmentImage;

    /**
     * Indexed by page position 0 to 2, matching TITLES.
     */
    private List<PickerGridFragment> mFragments;

    private final PickerGridFragment.OnAssetItemClickListener mItemClickListener;
    private final PickerGridFragment.OnAssetItemPreviewClickListener mItemPreviewClickListener;

    public interface FragmentRunnable {
        void runFragment(PickerGridFragment fragment);
    }

    public PickerGridFragmentAdapter(FragmentManager fm, Lifecycle lifecycle, PickerGridFragment.OnAssetItemClickListener itemClickListener, PickerGridFragment.OnAssetItemPreviewClickListener itemPreviewClickListener) {
        super(fm, lifecycle);
        mItemClickListener = itemClickListener;
        mItemPreviewClickListener = itemPreviewClickListener;

        // The three fragments are built here. createFragment replaces each one with a new instance
        // when the pager asks for that page.
        mFragmentAll = PickerGridFragment.newInstance(2);
        mFragmentAll.registerOnGalleryItemClickListener(itemClickListener);
        mFragmentAll.registerOnGalleryItemPreviewClickListener(itemPreviewClickListener);

        mFragmentVideo = PickerGridFragment.newInstance(3);
        mFragmentVideo.registerOnGalleryItemClickListener(itemClickListener);
        mFragmentVideo.registerOnGalleryItemPreviewClickListener(itemPreviewClickListener);

        mFragmentImage = PickerGridFragment.newInstance(4);
        mFragmentImage.registerOnGalleryItemClickListener(itemClickListener);
        mFragmentImage.registerOnGalleryItemPreviewClickListener(itemPreviewClickListener);

        mFragments = new ArrayList<>();
        mFragments.add(mFragmentAll);
        mFragments.add(mFragmentVideo);
        mFragments.add(mFragmentImage);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The argument is the page position plus two: 0 gives 2, 1 gives 3 and 2 gives 4, the same
        // values the constructor uses.
        PickerGridFragment fragment = PickerGridFragment.newInstance(position + 2);
        fragment.registerOnGalleryItemClickListener(mItemClickListener);
        fragment.registerOnGalleryItemPreviewClickListener(mItemPreviewClickListener);
        // position stays within 0 to 2 because getItemCount returns TITLES.length, so set never
        // goes past the three prebuilt entries.
        mFragments.set(position, fragment);
        if (position == 0) {
            mFragmentAll = fragment;
        } else if (position == 1) {
            mFragmentVideo = fragment;
        } else if (position == 2) {
            mFragmentImage = fragment;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    public void refreshFragments() {

        for (PickerGridFragment fragment : mFragments) {
            // Runs on every tracked fragment, including prebuilt ones that createFragment has not
            // yet replaced.
            fragment.restartLoadMedia();
        }
    }

    public Fragment getFragment(int position) {

        // Positions past the end fall back to the all-media fragment.
        if (position < mFragments.size()) {
            return mFragments.get(position);
        }

        return mFragmentAll;
    }

    public void enumerateFragment(FragmentRunnable runnable) {

        for (PickerGridFragment fragment : mFragments) {

            // A null runnable makes the whole call do nothing.
            if (runnable != null) {
                runnable.runFragment(fragment);
            }
        }
    }
}
