/*
 * Pages through cursor rows for a FragmentStatePagerAdapter, one PickerPreviewFragment per row.
 * getItem moves the shared cursor to the requested row and builds an Asset from it. A null, closed
 * or unmovable cursor yields a fragment whose asset is null. Each primary page change is reported
 * to OnPrimaryItemSetListener, and play-time callbacks go to a second listener. destroy drops the
 * cursor and both listeners, after which getCount returns 0.
 */
package com.privodex.support.picker.adapter;

import android.database.Cursor;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privodex.av.asset.Asset;
import com.privodex.support.picker.fragment.PickerPreviewFragment;

public class PickerPreviewItemAdapter extends FragmentStatePagerAdapter implements PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener {
    private final static String TAG = "PickerPreviewItemAdapter";

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }

    private Cursor mCursor;
    private OnPrimaryItemSetListener mListener;
    private PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener mPlayTimeUpdateListener;

    public PickerPreviewItemAdapter(FragmentManager fm, Cursor cursor, OnPrimaryItemSetListener listener, PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener playTimeUpdateListener) {
        // With this behavior only the current page's fragment is resumed, and the other pages stop
        // at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        mListener = listener;
        mPlayTimeUpdateListener = playTimeUpdateListener;
        mCursor = cursor;
    }

    public void destroy() {
        mListener = null;
        mPlayTimeUpdateListener = null;
        mCursor = null;
    }

    @Override
    public int getCount() {

        // A null or closed cursor means zero pages, so the pager shows nothing instead of reading
        // a dead cursor.
        if (mCursor == null || mCursor.isClosed()) {
            return 0;
        }

        return mCursor.getCount();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Asset.Type type = Asset.Type.UNKNOWN;
        Asset asset = null;

        // moveToPosition moves the shared cursor itself, so any other reader of it sees the new
        // position afterwards.
        if (mCursor != null &&
                !mCursor.isClosed() &&
                mCursor.moveToPosition(position)) {
            asset = Asset.valueOf(mCursor, type);
        }

        PickerPreviewFragment fragment = PickerPreviewFragment.newInstance(asset, position);
        // The fragment gets the outer listener directly, not this adapter's forwarding methods.
        fragment.setOnPlayerTimeUpdateListener(mPlayTimeUpdateListener);

        return fragment;
    }

    @Override
    public void onPlayTimeUpdate(String text) {
        // Checked because destroy clears the listener while fragments may still send updates.
        if (mPlayTimeUpdateListener != null) {
            mPlayTimeUpdateListener.onPlayTimeUpdate(text);
        }
    }

    @Override
    public void onPlayTimeViewAlpha(float alpha, float duration) {
        if (mPlayTimeUpdateListener != null) {
            mPlayTimeUpdateListener.onPlayTimeViewAlpha(alpha, duration);
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager can call this repeatedly for the same page, so the listener may hear one
        // position more than once.
        super.setPrimaryItem(container, position, object);

        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }
}
