/*
 * Fills a grid with the stamp thumbnails of one stamp group, chosen by a group index that maps to
 * a resource-id array in StampIndexList. getView binds each cell from the shared MemCache under a
 * key built from the group index and the cell position. On a miss it starts a ThumbnailTask, which
 * decodes the resource in the background, stores it in the cache and posts it to the cell. Each
 * view holder remembers its latest task, so a recycled cell ignores results from a task started
 * for an earlier position.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.billing.StampIndexList;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.others.Util;

public class ExpandableChildAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Group index used in the cache key; it stays 0 when neither setter runs.
     */
    private int groupPosition;

    public Integer[] group_item;
    /**
     * Number of thumbnails, computed once in the constructor. Later setGroupPosition calls change
     * group_item and getCount but not this value, which ExpandableGroupAdapter reads to size the
     * grid.
     */
    public int childCount;
    /**
     * Taken from the layout params of the image in the first inflated cell; it stays 0 until a
     * cell is inflated.
     */
    public int childHeight = 0;

    /**
     * With isDetailPage the index is applied even when it is -1; otherwise -1 leaves group_item
     * null, so the grid has no cells.
     */
    public ExpandableChildAdapter(Context ctx, boolean isDetailPage, int groupPosition) {
        mInflater = LayoutInflater.from(ctx);
        this.context = ctx;

        if (isDetailPage) {
            setGroupPositionDetailPage(groupPosition);
        } else if(groupPosition != -1) {
            setGroupPosition(groupPosition);
        }

        childCount = group_item != null ? group_item.length : 0;
    }

    class StampGridViewHolder {
        ImageView image;
        /**
         * Task most recently started for this cell, or null when the bitmap came from the cache;
         * onPostExecute compares against it before showing a result.
         */
        ThumbnailTask task;
    }

    @Override
    public int getCount() {
        if (group_item != null) {
            return group_item.length;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StampGridViewHolder holder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.sub_menu_stamp, null);
            holder = new StampGridViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);

            if (childHeight == 0) {
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                childHeight = params.height;
            }
        } else {
            holder = (StampGridViewHolder)convertView.getTag();
        }

        // A cache hit sets the bitmap at once and clears task, so a task still running for this
        // reused cell will not overwrite it.
        if (MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position) == null) {
            holder.task = new ThumbnailTask(position, holder);
            holder.task.execute();
        } else {
            holder.task = null;
            holder.image.setImageBitmap(MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position));
        }

        return convertView;
    }

    /**
     * Indices 0 to 11 each select one array. Any other index leaves group_item as it was, yet
     * groupPosition is still stored and used in cache keys.
     */
    public void setGroupPosition(int groupPosition) {

        if (groupPosition == 1) {
            group_item = StampIndexList.basic_stamp_ThumbIds;
        } else if (groupPosition == 0) {
            group_item = StampIndexList.bubble_stamp_ThumbIds;
        } else if (groupPosition == 6) {
            group_item = StampIndexList.princess_stamp_ThumbIds;
        } else if (groupPosition == 7) {
            group_item = StampIndexList.fashionista_stamp_ThumbIds;
        } else if (groupPosition == 3) {
            group_item = StampIndexList.black_stamp_ThumbIds;
        } else if (groupPosition == 4) {
            group_item = StampIndexList.white_stamp_ThumbIds;
        } else if (groupPosition == 8) {
            group_item = StampIndexList.lovely_stamp_ThumbIds;
        } else if (groupPosition == 9) {
            group_item = StampIndexList.english_stamp_ThumbIds;
        } else if (groupPosition == 10) {
            group_item = StampIndexList.japan_stamp_ThumbIds;
        } else if (groupPosition == 11) {
            group_item = StampIndexList.korea_stamp_ThumbIds;
        } else if (groupPosition == 2) {
            group_item = StampIndexList.cotton_stamp_ThumbIds;
        } else if (groupPosition == 5) {
            group_item = StampIndexList.masq_stamp_ThumbIds;
        }

        this.groupPosition = groupPosition;
    }


    /**
     * Uses the same index-to-array mapping as setGroupPosition.
     */
    public void setGroupPositionDetailPage(int groupPosition) {

        if (groupPosition == 1) {
            group_item = StampIndexList.basic_stamp_ThumbIds;
        } else if (groupPosition == 0) {
            group_item = StampIndexList.bubble_stamp_ThumbIds;
        } else if (groupPosition == 6) {
            group_item = StampIndexList.princess_stamp_ThumbIds;
        } else if (groupPosition == 7) {
            group_item = StampIndexList.fashionista_stamp_ThumbIds;
        } else if (groupPosition == 3) {
            group_item = StampIndexList.black_stamp_ThumbIds;
        } else if (groupPosition == 4) {
            group_item = StampIndexList.white_stamp_ThumbIds;
        } else if (groupPosition == 8) {
            group_item = StampIndexList.lovely_stamp_ThumbIds;
        } else if (groupPosition == 9) {
            group_item = StampIndexList.english_stamp_ThumbIds;
        } else if (groupPosition == 10) {
            group_item = StampIndexList.japan_stamp_ThumbIds;
        } else if (groupPosition == 11) {
            group_item = StampIndexList.korea_stamp_ThumbIds;
        } else if (groupPosition == 2) {
            group_item = StampIndexList.cotton_stamp_ThumbIds;
        } else if (groupPosition == 5) {
            group_item = StampIndexList.masq_stamp_ThumbIds;
        }

        this.groupPosition = groupPosition;
    }

    private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

        private BitmapFactory.Options options = new BitmapFactory.Options();
        private StampGridViewHolder holder;
        private int position;

        public ThumbnailTask(int position, StampGridViewHolder holder) {
            this.position = position;
            this.holder = holder;

            // Devices flagged by Util.checkDeviceExceptionStampChild decode at 4 bytes per pixel
            // with ARGB_8888. All others use RGB_565 at 2 bytes per pixel, which halves bitmap
            // memory.
            if (Util.checkDeviceExceptionStampChild()) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
        }

        @Override
        protected Bitmap doInBackground(Object... args) {
            Bitmap bitmap;

            try {
                // Checks the cache again because another task for the same key may have stored the
                // bitmap since getView looked.
                if (MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position) == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), group_item[position], options);
                    MemCache.memCache.put("ExpandableChildAdapter_" + groupPosition + "/" + position, bitmap);
                } else {
                    bitmap = MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position);
                }

            } catch (Exception e) {
                // A decode failure yields null, which onPostExecute skips, so the cell stays blank
                // as onPreExecute left it.
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (bitmap != null) {
                // The ownership check runs when the posted runnable executes, so a cell rebound in
                // the meantime keeps its newer content.
                holder.image.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.task == ThumbnailTask.this) {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                });
            }

        }

        @Override
        protected void onPreExecute() {
            // Clears the image first so a recycled cell does not show a previous position's
            // thumbnail while decoding.
            if (holder != null) {
                holder.image.setImageBitmap(null);
            }

            super.onPreExecute();
        }
    }

}
