/*
 * Root of the picker's media grid. After inflation it picks out the RecyclerView, the fast scroll
 * bar, and the empty-state layout and text, then sets each one up. Getters expose the list and
 * scroll bar, and show and hide calls control the empty state. The list and scroll bar are matched
 * by type, and the empty-state views by resource id.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.support.gallery.ui.GalleryFastScrollBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class PickerGridFrameLayout extends RefConstraintLayout {

    private static final String TAG = PickerGridFrameLayout.class.getSimpleName();

    // MARK: Constructor

    public PickerGridFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PickerGridFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerGridFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - RecyclerView

    private RecyclerView mRecyclerView;
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private GalleryFastScrollBar mFastScrollBar;
    public GalleryFastScrollBar getFastScrollBar() {
        return mFastScrollBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, id, tag) -> {
            if (child instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) child;
                // Passing a null animator turns off item change animations for the grid.
                mRecyclerView.setItemAnimator(null);
            }

            if (child instanceof GalleryFastScrollBar) {
                mFastScrollBar = (GalleryFastScrollBar) child;
            }

            // The id checks do not test the type, so the casts assume these ids sit on a
            // RefConstraintLayout and a SingleLineTextView; any other type throws
            // ClassCastException.
            if (id == R.id.av_picker_grid_fragment_no_photos_videos_layout) {
                mNoPhotosVideosLayout = (RefConstraintLayout) child;
                // It stays hidden until showNoPhotosVideosLayout is called.
                mNoPhotosVideosLayout.setVisibility(View.GONE);
            }

            if (id == R.id.av_picker_grid_fragment_no_photos_videos_text_view) {
                mNoPhotosVideosTextView = (SingleLineTextView) child;
                mNoPhotosVideosTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                // The label text comes from the string resource named gallery_no_photos_videos,
                // looked up by name at inflate time.
                mNoPhotosVideosTextView.setText(GlobalResource.getString("gallery_no_photos_videos"));
            }
        });
    }

    private RefConstraintLayout mNoPhotosVideosLayout;

    private SingleLineTextView mNoPhotosVideosTextView;

    /**
     * Both show and hide need onFinishInflate to have found the empty-state layout first;
     * otherwise mNoPhotosVideosLayout is null.
     */
    public void showNoPhotosVideosLayout() {
        mNoPhotosVideosLayout.setVisibility(View.VISIBLE);
    }

    public void hideNoPhotosVideosLayout() {
        mNoPhotosVideosLayout.setVisibility(View.GONE);
    }
}
