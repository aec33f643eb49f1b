/*
 * Container view for the album picker. Once its children are inflated, it finds a RecyclerView
 * among them and exposes it through getRecyclerView.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerAlbumFrameLayout extends RefConstraintLayout {

    private static String TAG = "PickerAlbumFrameLayout";

    // MARK: Constructor

    public PickerAlbumFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PickerAlbumFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PickerAlbumFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    // MARK: - Control

    // MARK: Picker

    private RecyclerView mRecyclerView;
    /**
     * Returns null until onFinishInflate has run, or if no RecyclerView child was found.
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // enumerateChild calls the callback once per child. Each RecyclerView match overwrites the
        // previous one, so with several the last one visited is kept.
        UIUtil.enumerateChild(this, (child, id, tag) -> {
            if (child instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) child;
            }
        });
    }
}
