/*
 * Holds one sticker cell: the main thumbnail view, the free and new badge views, and the preset
 * currently bound to the cell. The adapter sets the preset on each bind and reads it back in
 * asynchronous callbacks to see whether the cell has been rebound. Taps are detected only on the
 * main image view, and the listener receives whichever preset is bound at the moment of the tap.
 */
package com.privodex.function.sticker.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.R;
import com.privodex.preset.sticker.item.StickerPresetItem;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImageView;
    private ImageView mFreeIconImageView;
    private ImageView mNewIconImageView;

    public ImageView getFreeIconImageView() {
        return mFreeIconImageView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public ImageView getNewIconImageView() {
        return mNewIconImageView;
    }

    /**
     * Replaced on every bind, so it always names the cell's latest item rather than the item an
     * older load started for.
     */
    private StickerPresetItem mPresetItem;

    public interface OnClickPresetItemListener {
        void onClickPresetItem(View view, StickerPresetItem presetItem);
    }

    private OnClickPresetItemListener mOnClickPresetItemListener;

    public void setPresetItem(StickerPresetItem productItem) {
        this.mPresetItem = productItem;
    }

    public StickerPresetItem getPresetItem() {
        return mPresetItem;
    }

    public void setOnClickListener(OnClickPresetItemListener onClickPresetItemListener) {
        this.mOnClickPresetItemListener = onClickPresetItemListener;

        // The click listener is attached to the main image only, so taps on the badge views are
        // not reported through this path.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickPresetItemListener != null) {
                    mOnClickPresetItemListener.onClickPresetItem(view, mPresetItem);
                }
            }
        });
    }

    public StickerViewHolder(View view) {
        super(view);
        // The three views are looked up once, when the holder is created, and reused across every
        // rebind.
        mImageView = view.findViewById(R.id.av_sticker_item_image_view);
        mFreeIconImageView = view.findViewById(R.id.av_sticker_item_free_icon_image_view);
        mNewIconImageView = view.findViewById(R.id.av_sticker_item_new_icon_image_view);
    }
}
