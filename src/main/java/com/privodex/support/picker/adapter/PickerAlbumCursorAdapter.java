/*
 * Binds album rows from a cursor into RecyclerView items. For each row, onBindViewHolder builds an
 * Album with Album.valueOf and passes it to the holder. The holder fills in the name and the
 * count, and loads the cover thumbnail with Glide. A tap on an item reports that holder's current
 * Album to the listener given to the constructor. Item views are inflated from the layout id that
 * PickerFeature.feature() supplies, and they are cast to PickerAlbumItemLayout.
 */
package com.privodex.support.picker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.privodex.GlobalLog;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.asset.Album;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.ui.PickerAlbumItemLayout;

/**
 * This is an adapter for draw album list in {@link RecyclerView}.
 */

public class PickerAlbumCursorAdapter extends PickerBaseCursorAdapter<PickerAlbumCursorAdapter.ViewHolder> {

    // Global Variables
    public Context mContext;
    /**
     * May be null, and taps on items are then ignored.
     */
    public OnAlbumItemClickListener mOnAlbumItemClickListener;

    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     */
    public interface OnAlbumItemClickListener {
        public void onAlbumItemClick(Album albumItem);
    }

    /**
     * View Holder for Album Item
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private PickerAlbumItemLayout mItemLayout;

        /**
         * Replaced on every bind, so a recycled holder always reports the album it shows now, not
         * the one it was created for.
         */
        Album mItem;
        private int mPosition;

        public ViewHolder(PickerAlbumItemLayout itemLayout) {
            super(itemLayout);

            mItemLayout = itemLayout;

            // Set click listener in itemView
            mItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    int position = getAdapterPosition();

                    // getAdapterPosition is NO_POSITION while the holder is detached or its data
                    // change is not yet laid out, and such taps are dropped.
                    if (position != RecyclerView.NO_POSITION &&
                            mOnAlbumItemClickListener != null) {

                        // Logs a Gallery/AlbumSelect event through GlobalLog.performSafety before
                        // the listener runs.
                        GlobalLog.performSafety(() -> GlobalLog.logEvent("Gallery", GlobalLog.getParam("Menu", "AlbumSelect")));

                        mOnAlbumItemClickListener.onAlbumItemClick(mItem);
                    }
                }
            });
        }

        /**
         * Set current object in current View Holder by using position.
         * @param mediaItem
         * @param position
         */
        public void setAlbumItem(Album mediaItem, int position) {

            mItem = mediaItem;
            mPosition = position;

            // Update ablum information
            mItemLayout.getNameView().setText(mediaItem.getDisplayName());
            // Concatenation turns the count into a String for display.
            mItemLayout.getCountView().setText(mediaItem.count + "");

            // Update thumbnail
            Uri imageUri = mediaItem.coverUri;
            // frame(0L) asks Glide for the frame at time zero when the cover is a video.
            RequestOptions options = new RequestOptions().frame(0L);
            // Bound to the adapter's context, with no animation, so a recycled row swaps its cover
            // without a fade.
            GlideApp.with(mContext)
                    .load(imageUri)
                    .centerCrop()
                    .dontAnimate()
                    .apply(options)
                    .into(mItemLayout.getThumbnailView());
        }
    }

    /**
     * Constructor
     * @param context
     * @param cursor
     * @param listener
     */
    public PickerAlbumCursorAdapter(Context context, Cursor cursor, OnAlbumItemClickListener listener) {
        super(context, cursor);

        mContext = context;
        mOnAlbumItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {

        // Position of the row the cursor points at when the base class hands it over.
        int position = cursor.getPosition();

        Album mediaItem = Album.valueOf(cursor);

        viewHolder.setAlbumItem(mediaItem, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        PickerFeature feature = PickerFeature.feature();

        // The id from PickerFeature must inflate to a PickerAlbumItemLayout, or this cast throws
        // ClassCastException.
        PickerAlbumItemLayout itemLayout = (PickerAlbumItemLayout) inflater.inflate(feature.getAlbumItemId(), parent, false);

        return new ViewHolder(itemLayout);
    }

}
