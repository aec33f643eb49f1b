/*
 * Lays out one album entry. After inflation it walks its children to find the rounded thumbnail
 * and the name and count text views, styling each as it is found. Getters then expose them to the
 * code that binds album data. Children are told apart by type and, for text views, by their tag
 * string.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerAlbumItemLayout extends RefConstraintLayout {

    // MARK: Constructor

    public PickerAlbumItemLayout(@NonNull Context context) {
        super(context, null);
    }

    public PickerAlbumItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerAlbumItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - Control

    // MARK: Picker

    private TextView mCountView;
    /**
     * Each getter returns null until onFinishInflate has run, or if no matching child was found.
     */
    public TextView getCountView() {
        return mCountView;
    }

    private TextView mNameView;
    public TextView getNameView() {
        return mNameView;
    }

    private RoundedImageView mThumbnailView;
    public ImageView getThumbnailView() {
        return mThumbnailView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, id, tag) -> {
            if (child instanceof RoundedImageView) {
                mThumbnailView = (RoundedImageView) child;
                // Rounds the thumbnail corners with a radius of 6 passed through
                // GlobalResource.getPxInt.
                mThumbnailView.setRadius(GlobalResource.getPxInt(6.0f));
            }
            if (child instanceof TextView) {
                // The tag is dereferenced with no null check, so each TextView child reaching here
                // needs a non-null tag. Text views tagged anything other than name or count are
                // ignored.
                if (tag.equals("name")) {
                    mNameView = (TextView) child;
                    mNameView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                } else if (tag.equals("count")) {
                    mCountView = (TextView) child;
                    mCountView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                    // The count text is dimmed to 70% opacity, while the name keeps full opacity.
                    mCountView.setAlpha(0.7f);
                }
            }
        });
    }
}
