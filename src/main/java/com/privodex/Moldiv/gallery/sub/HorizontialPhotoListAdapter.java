/*
 * Binds each slot of GalleryUtils.cell_list to a row showing either a cached thumbnail or the
 * cell's own bitmap. A filled slot gets a delete icon, and the selected slot also gets a shadow.
 * Thumbnails are stored in the shared MemCache under a key built from the position, and
 * memRemovePosition drops one of them. A release on a delete icon reports the position to the
 * DeleteIconListener set with setDelegate, and the first row's on-screen rectangle is captured
 * after layout.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;
import com.privodex.util.PositionUtil;

public class HorizontialPhotoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Rectangle of row 0's image relative to its parent, captured once after the first layout that
     * includes row 0.
     */
    private RectF defaultImageRectF = null;

    private DeleteIconListener delete_listener;

    public HorizontialPhotoListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return GalleryUtils.cell_list.size();
    }

    /**
     * Returns a copy, so changes to the result do not affect the stored rectangle.
     */
    public RectF getDefaultImageItemRectF() {
        return new RectF(defaultImageRectF);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CellViewHolder holder;

        // A new row inflates the layout and caches its three views in a holder tag, and a recycled
        // row reuses that holder.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.gallery_cell_layout, null);
            holder = new CellViewHolder();

            holder.image = convertView.findViewById(R.id.image);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.shadow = convertView.findViewById(R.id.shadow);

            convertView.setTag(holder);
        } else {
            holder = (CellViewHolder) convertView.getTag();
        }

        // A recycled view may still hold a drawing-cache bitmap from its previous position, which
        // is recycled before rebinding.
        if (holder.image.getDrawingCache() != null) {
            holder.image.getDrawingCache().recycle();
        }

        if (GalleryUtils.cell_list.get(position).hasPicturePath() == true) {

            // Loads the thumbnail when it is missing from the cache and always reloads it for the
            // selected cell, overwriting any cached entry for that position.
            if (MemCache.memCache.get("HorizontialPhotoListAdapter_" + position) == null || position == GalleryUtils.selected_cell) {
                MemCache.memCache.put("HorizontialPhotoListAdapter_" + position, GalleryUtils.getThumbFromPath(context, position, true));
            }

            holder.image.setImageBitmap(MemCache.memCache.get("HorizontialPhotoListAdapter_" + position));
            holder.delete.setVisibility(View.VISIBLE);
            if (GalleryUtils.selected_cell == position) {
                holder.shadow.setVisibility(View.VISIBLE);
                holder.delete.setImageResource(R.drawable.gallery_load_delete_switch);
            } else {
                holder.shadow.setVisibility(View.INVISIBLE);
                holder.delete.setImageResource(R.drawable.gallery_load_delete_off_switch);
            }
        } else {
            // An empty slot shows the cell's own bitmap, asking with true for every row except the
            // selected one. A null result leaves the previous image in the view.
            Bitmap cell_bitmap = GalleryUtils.cell_list.get(position).getCellBitmap(position == GalleryUtils.selected_cell ? false : true);
            if (cell_bitmap != null)
                holder.image.setImageBitmap(cell_bitmap);
            holder.delete.setVisibility(View.INVISIBLE);
            holder.shadow.setVisibility(View.INVISIBLE);
        }


        // The listener removes itself on its first callback, and only row 0 records the rectangle.
        // Listeners keep being added until defaultImageRectF is set.
        if (holder.image != null && defaultImageRectF == null) {
            holder.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    holder.image.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (position == 0) {
                        defaultImageRectF = PositionUtil.getRectFOnParent(holder.image);
                    }
                }
            });
        }

        holder.delete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true on ACTION_DOWN keeps the gesture, so ACTION_UP reaches this
                // listener. setDelegate must have been called before a release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.delete.setSelected(true);
                        return true;
                    case MotionEvent.ACTION_UP:
                        holder.delete.setSelected(false);
                        delete_listener.setOnDeleteIconListener(position);
                        return true;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Storing a null reference makes the next get for this key return null and remove it, so
     * getView loads the thumbnail again.
     */
    public void memRemovePosition(int position) {
        MemCache.memCache.put("HorizontialPhotoListAdapter_" + position, null);
    }

    public void setDelegate(DeleteIconListener listener) {
        delete_listener = listener;
    }

    public interface DeleteIconListener {
        void setOnDeleteIconListener(int position);
    }

    private class CellViewHolder {

        ImageView image;
        ImageView delete;
        ImageView shadow;
    }

}
