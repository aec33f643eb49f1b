/*
 * Shows the pictures of the folder selected in GalleryUtils.selected_folder as a grid of square
 * cells. When no folder is selected the grid is empty. refreshAdapterState derives the column
 * count and cell size; on phones it uses the shorter screen side, so the cells keep the same size
 * in either orientation. getView shows a cached thumbnail at once or starts a ThumbnailTask. The
 * task loads only positions within 30 of the last bound nonzero position and substitutes the
 * gallery_none image when no thumbnail is found.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;

public class FolderPictureAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Only tablets use these counts; phones keep the default of 3 columns.
     */
    public final int COLUMN_COUNT_PORT = 4;
    public final int COLUMN_COUNT_LAND = 5;

    public static int COLUMN_COUNT = 3;

    private Context context;
    private int size;
    /**
     * This is the last nonzero position bound in getView and serves as the centre of the load
     * window.
     */
    private int scroll_position = 0;

    public FolderPictureAdapter(Context _context) {
        super();
        context = _context;
        mInflater = LayoutInflater.from(_context);
        refreshAdapterState();
    }

    /**
     * 타블릿의 경우 Screen Orientation에 따라 열의 개수를 조정한다.
     */
    private void getOrientationColumnCount() {
        if (GlobalFeature.getScreenType().isTablet()) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                COLUMN_COUNT = COLUMN_COUNT_LAND;
            } else {
                COLUMN_COUNT = COLUMN_COUNT_PORT;
            }
        }
    }

    public int getCount() {
        // A value of -1 means no folder is selected, so the grid has no cells.
        if (GalleryUtils.selected_folder == -1) {
            return 0;
        } else {
            return GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(GalleryUtils.selected_folder)).size();
        }
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Gallery_ViewHolder holder = null;

        if(convertView == null || convertView.getId() == -1){
            convertView = mInflater.inflate(R.layout.gallery_thumb_layout, null);
            holder = new Gallery_ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            // Tablets scale the image to fit its bounds, while phones crop it to fill the square.
            if (GlobalFeature.getScreenType().isTablet()) {
                holder.image.setAdjustViewBounds(true);
            } else {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            convertView.setTag(holder);
        }else{
            holder = (Gallery_ViewHolder)convertView.getTag();
        }

        holder.image.setLayoutParams(new AbsListView.LayoutParams(this.size, this.size));

        // Position 0 never updates the window centre, so rebinding the first cell does not pull
        // the window back to the top.
        if(position != 0) this.scroll_position = position;

        holder.image.setImageBitmap(null);
        holder.position = position;
        // A cache hit shows the thumbnail immediately without starting a task.
        if (MemCache.memCache.get("FolderPictureGridAdapter_" + position) == null) {
            ThumbnailTask task = new ThumbnailTask(position, holder);
            task.execute();
        } else {
            holder.image.setImageBitmap(MemCache.memCache.get("FolderPictureGridAdapter_" + position));
        }

        return convertView;
    }

    public int refreshAdapterState() {
        getOrientationColumnCount();

        // If 5 dp converts to 10 px, a 720 x 1280 phone with 3 columns gives a gap of 30 and a
        // cell of (720 - 30) / 3 = 230 px.
        int gap = (int) (Util.changeDipToPixels(context, 5) * COLUMN_COUNT);
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;

        if (!GlobalFeature.getScreenType().isTablet()) {
            widthPixels = Math.min(widthPixels, heightPixels);
        }
        int cellScreenWidth = widthPixels - gap;

        this.size = (cellScreenWidth / COLUMN_COUNT);

        return COLUMN_COUNT;
    }

    private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

        private Gallery_ViewHolder holder;
        private int position;

        public ThumbnailTask(int position, Gallery_ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // With scroll_position 100, only positions 71 to 129 are loaded. A cell outside that
            // range stays blank until it is bound again.
            if (position > scroll_position - 30 &&
                    position < scroll_position + 30 ) {
                try {
                    if(MemCache.memCache.get("FolderPictureGridAdapter_" + position) == null){
                        MemCache.memCache.put("FolderPictureGridAdapter_" + position,
                                GalleryUtils.getThumbFromPath(context, position, false ));
                    }
                    Bitmap bmp = MemCache.memCache.get("FolderPictureGridAdapter_" + position);
                    // The fallback image is decoded on each call and is not put in the cache.
                    return bmp == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.gallery_none) : bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        protected void onPostExecute(final Bitmap bitmap) {

            // A rebound holder carries a different position, so a stale result is dropped. The
            // Handler is created on the UI thread, where onPostExecute runs, and applies the image
            // on a later turn of that thread's message loop.
            if (holder != null && holder.position == position) {
                new Handler() {
                    public void handleMessage(Message msg) {
                        holder.image.setImageBitmap(bitmap);
                    };
                }.sendEmptyMessage(0);
            }
        }
    }

    private class Gallery_ViewHolder {
        ImageView image;
        int position;
    }

}
