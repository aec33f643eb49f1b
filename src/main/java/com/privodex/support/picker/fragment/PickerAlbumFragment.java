/*
 * Shows the album list in a vertical RecyclerView backed by a cursor from the shared
 * PickerService, and passes a tapped album to the host. onAttach casts the host context to both
 * listener interfaces, so the host must implement them. onCreateView finds the album frame layout
 * in the inflated view, sets up the adapter and spacing, registers as the service's album-load
 * listener and shows any album cursor the service already holds. Later loads arrive through
 * onPickerServiceLoadAlbum. onResume asks the service to reload, and onDestroy unregisters the
 * fragment.
 */
package com.privodex.support.picker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.privodex.R;
import com.privodex.av.asset.Album;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.PickerService;
import com.privodex.support.picker.adapter.PickerAlbumCursorAdapter;
import com.privodex.support.picker.model.AlbumSpacing;
import com.privodex.support.picker.ui.PickerAlbumFrameLayout;
import com.privodex.util.UIUtil;

public class PickerAlbumFragment extends Fragment
        implements PickerAlbumCursorAdapter.OnAlbumItemClickListener, PickerService.OnAlbumLoadListener {

    private static final String TAG = PickerAlbumFragment.class.getSimpleName();

    public static PickerAlbumFragment newInstance() {
        return new PickerAlbumFragment();
    }

    private Context mContext;

    public PickerAlbumFrameLayout mItemLayout;

    private OnAlbumDataClickListener mOnAlbumDataClickListener;
    private OnAlbumFragmentClosedListener mOnAlbumFragmentClosedListener;

    private PickerAlbumCursorAdapter mCursorAdapter;

    /**
     * Only notifies the host, which does the actual closing; the listener is set in onAttach, so
     * calling this before attach throws a NullPointerException.
     */
    public void closeAlbumFragment() {
        mOnAlbumFragmentClosedListener.onAlbumFragmentClosed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAlbumItemClick(Album dto) {
        // The close notice goes out before the album is delivered, so the host sees the fragment
        // closing first.
        closeAlbumFragment();
        mOnAlbumDataClickListener.onAlbumDataClick(dto);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // A host that does not implement both interfaces fails here with a ClassCastException.
        mOnAlbumDataClickListener = (OnAlbumDataClickListener) context;
        mOnAlbumFragmentClosedListener = (OnAlbumFragmentClosedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from PickerFeature, and the last PickerAlbumFrameLayout found among
        // the children is kept; the layout must contain one, since the following lines use it
        // directly.
        View view = inflater.inflate(PickerFeature.feature().getAlbumFragmentId(), null);
        UIUtil.enumerateChild(view, (child, index, tag) -> {
            if (child instanceof PickerAlbumFrameLayout) {
                mItemLayout = (PickerAlbumFrameLayout)child;
            }
        });

        // Set Adapter.
        mItemLayout.getRecyclerView().setHasFixedSize(true);
        mItemLayout.getRecyclerView().setNestedScrollingEnabled(false);

        // The adapter starts with no cursor; data reaches it only through swapCursor, here or in
        // onPickerServiceLoadAlbum.
        mCursorAdapter = new PickerAlbumCursorAdapter(getContext(), null, this);
        mItemLayout.getRecyclerView().setAdapter(mCursorAdapter);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getContext());
        mItemLayout.getRecyclerView().setLayoutManager(gridLayoutManager);

        int verticalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.av_picker_album_vertical_spacing);
        int topSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.av_picker_album_top_spacing);
        mItemLayout.getRecyclerView().addItemDecoration(new AlbumSpacing(verticalSpacing, topSpacing));

        PickerService pickerService = PickerService.service();
        // Registering before reading the current cursor lets a load that finishes later still
        // reach onPickerServiceLoadAlbum.
        pickerService.setAlbumLoadListener(this);
        Cursor cursor = pickerService.getAlbumListCursor();
        if (cursor != null && mCursorAdapter != null) {
            mCursorAdapter.swapCursor(cursor);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps the service from calling back into a destroyed fragment.
        PickerService.service().setAlbumLoadListener(null);
        mOnAlbumDataClickListener = null;
    }

    @Override
    public void onPickerServiceLoadAlbum(PickerService service, Cursor cursor) {
        mCursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onResume() {
        super.onResume();
        PickerService pickerService = PickerService.service();
        if (pickerService != null) {
            // Each return to the foreground reloads the albums; the result arrives asynchronously
            // through onPickerServiceLoadAlbum.
            pickerService.restartLoadAlbum();
        }
    }

    public interface OnAlbumDataClickListener {
        void onAlbumDataClick(Album dto);

    }

    public interface OnAlbumFragmentClosedListener {
        void onAlbumFragmentClosed();
    }

}
