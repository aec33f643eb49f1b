/*
 * Shows media assets from a cursor as grid cells. Each row becomes an Asset of type UNKNOWN. The
 * holder loads its thumbnail with Glide and sets the preview button image, and shows a duration
 * label and a shadow for video MIME types. One click handler in the holder serves both the cell
 * and its preview button, and tells them apart by the view clicked. Either tap is reported only
 * after the thumbnail has loaded: a cell tap sends the asset, the loaded bitmap and the cell's
 * bottom edge, and a preview tap sends the position and the asset. destory clears the context and
 * listeners after the base clean-up.
 */
package com.privodex.support.picker.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.privodex.GR;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.aimg.engine.GlideRequest;
import com.privodex.av.asset.Asset;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.ui.PickerGridItemLayout;
import com.privodex.util.PositionUtil;

/**
 * This is an adapter for draw media list in {@link RecyclerView}.
 */

public class PickerGridCursorAdapter extends PickerBaseCursorAdapter<PickerGridCursorAdapter.ViewHolder> {

    // Global Variables
    public Context mContext;
    public OnAssetItemClickListener mOnAssetItemClickListener;
    /**
     * Set only through setOnAssetItemPreviewClickListener, and until then preview taps are
     * ignored.
     */
    public OnAssetItemPreviewClickListener mOnAssetItemPreviewClickListener;

    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     */
    public interface OnAssetItemClickListener {
        /**
         * positionInWindow is the Y of the clicked cell's bottom edge in window coordinates, not
         * an adapter index.
         */
        public void onAssetItemClicked(Asset mediaItem, Bitmap imageBitmap, int positionInWindow);
    }

    public interface OnAssetItemPreviewClickListener {
        public void onGalleryItemPreviewClicked(int position, Asset mediaItem);
    }

    /**
     * View Holder for Asset Item
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PickerGridItemLayout mItemLayout;

        private Asset mItem;
        private int mPosition;

        private ViewHolder(PickerGridItemLayout itemLayout) {
            super(itemLayout);

            mItemLayout = itemLayout;

            // The holder itself listens to both views, and onClick branches on which one fired.
            mItemLayout.getPreviewButton().setOnClickListener(this);

            // Set click listener in itemView
            mItemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mItem.id);

            // Preview Button
            if (v == mItemLayout.getPreviewButton()) {

                // A preview tap needs a valid adapter position, a loaded thumbnail and a
                // registered listener, and is silently dropped otherwise.
                if (position != RecyclerView.NO_POSITION &&
                        mItemLayout.isThumbnailLoaded() &&
                        mOnAssetItemPreviewClickListener != null) {

                    mOnAssetItemPreviewClickListener.onGalleryItemPreviewClicked(position, mItem);
                }
            }

            // Item Layout
            else if (v == mItemLayout) {

                if (position != RecyclerView.NO_POSITION &&
                        mItemLayout.isThumbnailLoaded() &&
                        mOnAssetItemClickListener != null) {

                    // Bottom of the item in window coordinates
                    AGRectF thumbnailWindowRectF = new AGRectF(PositionUtil.getRectFInWindow(v));
                    // Bottom edge is the top plus the height, for example origin.y 300 and height
                    // 120 give 420, truncated to int.
                    int thumbnailAlignY = (int) (thumbnailWindowRectF.origin.y + thumbnailWindowRectF.height());

                    mOnAssetItemClickListener.onAssetItemClicked(mItem, mItemLayout.getThumbnailBitmap(), thumbnailAlignY);
                }
            }
        }

        /**
         * Set current object in current View Holder by using position.
         * @param asset
         * @param position
         */
        public void setAssetItem(Asset asset, int position) {

            mItem = asset;
            mPosition = position;

            RequestOptions options = new RequestOptions().frame(0L);
            // The request is handed to the layout before it is configured and started by into().
            GlideRequest<Drawable> request = GlideApp.with(mContext)
                    .load(mItem.getThumbnailUri());

            // Thumbnail Image
            mItemLayout.attachThumbnailLoadRequest(request);
            // If loading fails, the layout's default no-thumbnail drawable is shown, and frame(0L)
            // picks the first frame of a video.
            request.centerCrop()
                    .dontAnimate()
                    .error((int) PickerGridItemLayout.defaultNoneThumbResourceId())
                    .apply(options)
                    .into(mItemLayout.getThumbnailView());

            // Text Duration
            String timeString = asset.duration.round().toTimeString("%d:%02d:%02d", "%02d:%02d");

            // The label is reset to INVISIBLE on every bind and shown again only for video MIME
            // types. Without the reset, a recycled holder that last showed a video would keep its
            // duration over an image.
            mItemLayout.getNameView().setText(timeString);
            mItemLayout.getNameView().setVisibility(View.INVISIBLE);
            if (asset.mimeType.startsWith("video")) {
                mItemLayout.getNameView().setVisibility(View.VISIBLE);
            }

            // Thumbnail Shadows
            mItemLayout.getShadowView().setImageDrawable(GR.drawable("gallery_thumb_shadow"));
            // Same reset-then-show rule as the duration label, so shadows do not linger on
            // recycled image cells.
            mItemLayout.getShadowView().setVisibility(View.INVISIBLE);
            if (asset.mimeType.startsWith("video")) {
                mItemLayout.getShadowView().setVisibility(View.VISIBLE);
            }

            // Preview Button Image
            mItemLayout.getPreviewButton().setImageDrawable(GR.drawable("gallery_thumb_extend"));
        }
    }

    /**
     * Constructor
     * @param context
     * @param cursor
     * @param listener
     */
    public PickerGridCursorAdapter(Context context, Cursor cursor, OnAssetItemClickListener listener) {
        super(context, cursor);

        mContext = context;
        mOnAssetItemClickListener = listener;
    }

    public void setOnAssetItemPreviewClickListener(OnAssetItemPreviewClickListener listener) {
        mOnAssetItemPreviewClickListener = listener;
    }

    @Override
    public void destory() {
        super.destory();

        // After this the holder has no context for Glide and no listener to notify, so taps reach
        // no one.
        mContext = null;
        mOnAssetItemClickListener = null;
        mOnAssetItemPreviewClickListener = null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {

        int position = cursor.getPosition();

        // UNKNOWN is passed as the type, and what the cursor row holds decides the rest of the
        // asset.
        Asset asset = Asset.valueOf(cursor, Asset.Type.UNKNOWN);

        viewHolder.setAssetItem(asset, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The grid item id from PickerFeature must inflate to a PickerGridItemLayout for this cast
        // to succeed.
        PickerGridItemLayout holderView = (PickerGridItemLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(PickerFeature.feature().getGridItemId(), parent, false);

        return new ViewHolder(holderView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only delegates to the base class.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Only delegates to the base class.
        return super.getItemId(position);
    }
}
