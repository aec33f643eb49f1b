/*
 * Shows the assets of one loader id in a three-column grid backed by a PickerService cursor, with
 * a fast-scroll bar kept in step with the list. The loader id comes from the arguments (default 2)
 * or from saved state, and service load callbacks are ignored unless their id matches it.
 * onCreateView finds the frame layout and makes sure an album is selected, then onActivityCreated
 * builds the adapter, layout manager and spacing and shows any cursor already loaded. setCursor is
 * the one path by which data reaches the grid. Item and preview clicks go to host listeners, and
 * an item click may scroll the grid so the tapped item is not hidden behind the order layout.
 */
package com.privodex.support.picker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Album;
import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;
import com.privodex.support.gallery.ui.GalleryFastScrollBar;
import com.privodex.support.picker.PickerActivity;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.PickerService;
import com.privodex.support.picker.adapter.PickerGridCursorAdapter;
import com.privodex.support.picker.adapter.PickerPreviewItemAdapter;
import com.privodex.support.picker.model.GridSpacing;
import com.privodex.support.picker.ui.PickerGridFrameLayout;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.util.UIUtil;

import java.util.Objects;

public class PickerGridFragment extends Fragment
        implements PickerGridCursorAdapter.OnAssetItemClickListener,
        PickerGridCursorAdapter.OnAssetItemPreviewClickListener,
        PickerService.OnAssetLoadListener {

    public static final String TAG = PickerGridFragment.class.getSimpleName();

    /**
     * Used both as the argument key set by newInstance and as the saved-state key written in
     * onSaveInstanceState.
     */
    static final String KEY_LOADER_ID = "KEY_LOADER_ID";

    private Context mContext;

    /**
     * Set from a PickerActivity host in onAttach and again in onActivityCreated, replaceable
     * through the register methods, and cleared in onDestroyView.
     */
    private OnAssetItemClickListener mOnAssetItemClickListener;
    private OnAssetItemPreviewClickListener mOnAssetItemPreviewClickListener;

    private PickerGridFrameLayout mFrameLayout;

    private GridLayoutManager mLayoutManager;

    // Grid Settings.
    private int mGridViewSpanCount = 3;
    /**
     * Span count, spacing and edge flag are read only in onActivityCreated, so changing them later
     * does not affect an existing grid.
     */
    private int mGridSpacing = GlobalResource.getPxInt(1f);
    private boolean mIncludeEdge = false;

    public PickerGridCursorAdapter mGridAdapter;
    protected PickerPreviewItemAdapter mPreviewAdapter;

    /**
     * Updated only by setCursor; stays 0 until a cursor has been shown.
     */
    private int mMediaCount;
    private int mLoaderId;

    /**
     * After the delay, computes the lowest visible Y as display height minus the order layout's
     * content height and scrolls up by however far the item's bottom passes it. Example: display
     * 2000, content 400 gives a limit of 1600; a bottom of 1750 scrolls by 150, while 1500 does
     * nothing.
     */
    private void autoScrollPickerRecyclerView(int bottomYFromRootLayout, long delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The order layout is read from the activity, so the scroll only happens when
                // hosted by PickerActivity.
                if (getActivity() instanceof PickerActivity) {
                    PickerActivity pickerActivity = ((PickerActivity) getActivity());
                    PickerOrderLayout orderLayout = (PickerOrderLayout)pickerActivity.getRootLayout().getOrderLayout();

                    int limitY = GlobalFeature.getDisplaySize().height - orderLayout.getContentLayoutHeight();
                    int overflowY = bottomYFromRootLayout - limitY;

                    if (bottomYFromRootLayout > limitY) {
                        mFrameLayout.getRecyclerView().smoothScrollBy(0, overflowY);
                    }
                }
            }
        }, delay);
    }

    /**
     * The loader id goes into the arguments so it survives recreation; onCreate reads it back.
     */
    public static PickerGridFragment newInstance(int loaderId) {
        PickerGridFragment f = new PickerGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LOADER_ID, loaderId);
        f.setArguments(bundle);
        return f;
    }

    public int getMediaCount() {
        return mMediaCount;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, which must already have found mFrameLayout.
        mGridAdapter = new PickerGridCursorAdapter(getContext(), null, this);
        mGridAdapter.setHasStableIds(true);
        mGridAdapter.setOnAssetItemPreviewClickListener(this);
        mFrameLayout.getRecyclerView().setAdapter(mGridAdapter);

        mLayoutManager = new GridLayoutManager(getContext(), mGridViewSpanCount);
        mFrameLayout.getRecyclerView().setLayoutManager(mLayoutManager);
        mFrameLayout.getRecyclerView().addItemDecoration(new GridSpacing(mGridViewSpanCount, mGridSpacing, mIncludeEdge));

        // Every scroll change resyncs the fast-scroll thumb.
        mFrameLayout.getRecyclerView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScrollViewScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });

        // mContext is set only for a PickerActivity host, so with any other host the listeners
        // keep whatever was registered earlier.
        if (mContext instanceof PickerActivity) {
            mOnAssetItemClickListener = (OnAssetItemClickListener) mContext;
            mOnAssetItemPreviewClickListener = (OnAssetItemPreviewClickListener) mContext;
        }

        PickerService pickerService = PickerService.service();
        pickerService.addLoadListener(this);

        // Use the already loaded data if available.
        Cursor cursor = pickerService.getCursor(mLoaderId);
        // A cursor the service already loaded is shown at once instead of waiting for the next
        // load callback.
        if (cursor != null) {
            setCursor(cursor);
        }
    }

    @Override
    public void onAssetItemClicked(Asset asset, Bitmap bitmap, int bottomYFromRootLayout) {
        // A null asset is logged and ignored, with no scroll and no host call.
        if (asset == null) {
            Log.d(TAG, "asset is null");
            return;
        }

        if (mOnAssetItemClickListener != null) {
            // A 350 ms delay is used when nothing is selected yet and none otherwise; because the
            // scroll is posted, it still runs after the host has handled the click.
            int size = PickerService.service().selectedItemList.size();
            if (size == 0) {
                autoScrollPickerRecyclerView(bottomYFromRootLayout, 350);
            } else {
                autoScrollPickerRecyclerView(bottomYFromRootLayout, 0);
            }
            mOnAssetItemClickListener.onAssetItemClicked(asset, bitmap);
        } else {
            Log.d(TAG, "mOnGalleryItemClickListener is null");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Listeners and mContext are taken only from a PickerActivity host; otherwise they stay
        // unset.
        if (context instanceof PickerActivity) {
            mOnAssetItemClickListener = (OnAssetItemClickListener) context;
            mOnAssetItemPreviewClickListener = (OnAssetItemPreviewClickListener) context;
            mContext = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireNonNull throws if the fragment was built without arguments, as happens when
        // newInstance is bypassed; a bundle without the key yields 2.
        mLoaderId = Objects.requireNonNull(getArguments()).getInt(KEY_LOADER_ID, 2);

        PickerService pickerService = PickerService.service();
        pickerService.addLoadListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(PickerFeature.feature().getGridFragmentId(), null);
        UIUtil.enumerateChild(view, (child, index, tag) -> {
            if (child instanceof PickerGridFrameLayout) {
                mFrameLayout = (PickerGridFrameLayout)child;
            }
        });

        // The saved value overrides the argument value; onSaveInstanceState always writes it.
        if (savedInstanceState != null) {
            mLoaderId = savedInstanceState.getInt(KEY_LOADER_ID);
        }

        // Init selected album if not exits set all.
        PickerService pickerService = PickerService.service();
        // Ensures an album is selected: the service's first album if there is one, otherwise an
        // all-assets album with a count of 0.
        if (!pickerService.hasSelectedAlbum()) {
            Album album = pickerService.getAlbum(0);
            if (album != null) {
                pickerService.setSelectedAlbum(album);
            } else {
                pickerService.setSelectedAlbum(Album.valueAll(0));
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops load callbacks once the view is gone, since setCursor works on mFrameLayout.
        PickerService.service().removeLoadListener(this);

        mOnAssetItemPreviewClickListener = null;
        mOnAssetItemClickListener = null;
    }

    @Override
    public void onGalleryItemPreviewClicked(int position, Asset asset) {
        if (mOnAssetItemPreviewClickListener != null) {
            mOnAssetItemPreviewClickListener.onPickerItemPreviewClicked(position, asset);
        }
    }

    @Override
    public void onPickerServiceLoadAsset(PickerService service, Cursor cursor, int loaderId) {
        // Several grids may listen to the same service; each accepts only loads for its own loader
        // id.
        if (mLoaderId != loaderId) {
            return;
        }
        setCursor(cursor);
    }

    @Override
    public void onPickerServicePreloadAsset(PickerService service, Cursor cursor, int loaderId) {
        if (mLoaderId != loaderId) {
            return;
        }

        // A preload cursor is shown only when it is non-null and still open.
        if (cursor != null && !cursor.isClosed()) {
            setCursor(cursor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_LOADER_ID, mLoaderId);
    }

    protected void onScrollBarThumbChanged(float offSet) {
        int verticalRange = mFrameLayout.getRecyclerView().computeVerticalScrollRange();
        int extent = mFrameLayout.getRecyclerView().computeVerticalScrollExtent();
        // Maps the thumb position onto the content. Example: offset 300 on a 600 track gives 0.5;
        // a range of 10000 and extent 2000 give a target of 4000; at a current offset of 4200
        // this scrolls by -200.
        float ratio = offSet / mFrameLayout.getFastScrollBar().getTrackLength();
        float visiblePosY = (verticalRange - extent) * ratio;
        float currentPosY = mFrameLayout.getRecyclerView().computeVerticalScrollOffset();
        float diff = visiblePosY - currentPosY;
        // scrollBy takes a relative distance, so the current offset is subtracted from the target;
        // the cast truncates toward zero.
        mFrameLayout.getRecyclerView().scrollBy(0, (int)diff);
    }

    /**
     * Posted so the measurements are read after the current scroll dispatch returns. Example:
     * offset 4000 with range 10000 and extent 2000 puts the thumb at 0.5.
     */
    protected void onScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                int verticalRange = mFrameLayout.getRecyclerView().computeVerticalScrollRange();
                int extent = mFrameLayout.getRecyclerView().computeVerticalScrollExtent();
                float ratio = (float)mFrameLayout.getRecyclerView().computeVerticalScrollOffset() / (verticalRange - extent);
                mFrameLayout.getFastScrollBar().setThumbPositionRatio(ratio);
                mFrameLayout.getFastScrollBar().showAndHideAnimated(1f);
            }
        });
    }

    /**
     * Sizes the scroll bar to the RecyclerView's measured height with margins from dimension
     * resources; does nothing before onCreateView has found the frame layout.
     */
    public void refreshFastScrollBar(boolean requestLayout) {
        if (mFrameLayout != null) {
            mFrameLayout.getFastScrollBar().setViewHeightAndMargin(
                    mFrameLayout.getRecyclerView().getMeasuredHeight(),
                    (int)GlobalResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"),
                    (int)GlobalResource.getDimension("gallery_photo_fast_scroll_right_margin")
            );
            if (requestLayout) {
                mFrameLayout.requestLayout();
            }
        }
    }

    /**
     * Attach listener to listen gallery item click event.
     * @param onAssetItemClickListener listener for item click.
     */
    public void registerOnGalleryItemClickListener(OnAssetItemClickListener onAssetItemClickListener) {
        // A PickerActivity host is assigned again in onActivityCreated, so a listener registered
        // earlier is replaced then.
        mOnAssetItemClickListener = onAssetItemClickListener;
    }

    /**
     * Attach listener to listen gallery item preview click event.
     * @param onAssetItemPreviewClickListener listener for item click.
     */
    public void registerOnGalleryItemPreviewClickListener(OnAssetItemPreviewClickListener onAssetItemPreviewClickListener) {
        mOnAssetItemPreviewClickListener = onAssetItemPreviewClickListener;
    }

    public void restartLoadMedia() {
        PickerService.service().restartLoadMedias();
    }

    /**
     * Needs mFrameLayout set, so it is valid only after onCreateView; a closed cursor is logged
     * and dropped without changing anything.
     */
    public void setCursor(Cursor cursor) {
        if (cursor.isClosed()) {
            Log.ast("Attempted to access a cursor after it has been closed");
            return;
        }

        // media count.
        mMediaCount = cursor.getCount();

        // no media layout
        if (cursor.getCount() > 0) {
            // The empty-state layout is shown exactly when the cursor has no rows.
            mFrameLayout.hideNoPhotosVideosLayout();
        } else {
            mFrameLayout.showNoPhotosVideosLayout();
        }

        // item adapter
        if (mGridAdapter != null) {
            mGridAdapter.swapCursor(cursor);
        }

        // update service
        PickerService pickerService = PickerService.service();
        // Only the first load for loader 2 selects the all-assets album with the real count;
        // clearing the flag keeps later loads from resetting the selection.
        if (pickerService.isFirstLoading() && mLoaderId == 2) {
            pickerService.setFirstLoading(false);
            pickerService.setSelectedAlbum(Album.valueAll(mMediaCount));
        }

        // Posted so the measured height is read after layout; the thumb listener is set again on
        // every new cursor.
        mFrameLayout.post(() -> {
            refreshFastScrollBar(false);
            mFrameLayout.getFastScrollBar().setOnFastScrollChangeListener(new GalleryFastScrollBar.OnFastScrollChangeListener() {
                @Override
                public void onThumbChanged(GalleryFastScrollBar scrollBar, float thumbPosition) {
                    onScrollBarThumbChanged(thumbPosition);
                }
            });
        });
    }

    /**
     * Changes which loader callbacks are accepted from now on; it starts no load itself.
     */
    public void setLoaderId(int loaderId) {
        mLoaderId = loaderId;
    }

    /**
     * Detach listener not listen gallery item click event anymore.
     */
    public void unRegisterOnGalleryItemClickListener() {
        // Later clicks on items are still logged but reach no host.
        mOnAssetItemClickListener = null;
    }

    /**
     * Detach listener not listen gallery item preview click event anymore.
     */
    public void unRegisterOnGalleryItemPreviewClickListener() {
        mOnAssetItemPreviewClickListener = null;
    }

    // Interface.
    public interface OnAssetItemClickListener {
        /**
         * Called after any auto-scroll has been scheduled, with the tapped asset and its bitmap.
         */
        void onAssetItemClicked(Asset asset, Bitmap itemBitmap);
    }

    public interface OnAssetItemPreviewClickListener {
        /**
         * Receives the grid position along with the asset whose preview was tapped.
         */
        void onPickerItemPreviewClicked(int position, Asset asset);
    }

}
