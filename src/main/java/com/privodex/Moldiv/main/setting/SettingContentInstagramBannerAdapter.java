/*
 * Supplies image tiles for a repeating banner: the item count is twice the asset list plus enough
 * extra tiles to fill the screen width, and each position maps back into the list by modulo.
 * getView reuses a per-view ViewHolder, loads the asset bitmap on a new background thread through
 * an LruCache of up to 20 entries, and sets it on the main thread only if the tile still shows the
 * same position. clearCache is meant as the last call: it recycles the cached bitmaps and nulls
 * the context and cache that getView uses.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.util.AssetUtil;

import java.util.ArrayList;

public class SettingContentInstagramBannerAdapter extends BaseAdapter {
    private final String TAG = "InstagramBanner";

    private Context context;
    /**
     * Keyed by asset path; LruCache counts each entry as 1 by default, so it holds at most 20
     * bitmaps.
     */
    private LruCache<String, Bitmap> lruCache;
    /**
     * Replaced by the constructor's argument; getView needs it non-empty, because positions are
     * taken modulo its size.
     */
    private ArrayList<String> resourceList = new ArrayList<>();

    /**
     * Fixed at construction, so later changes to resourceList do not change getCount.
     */
    private int childCount;
    private AGSize layoutSize, resourceSize;

    public SettingContentInstagramBannerAdapter(Context context, ArrayList<String> resourceList) {
        this.context = context;
        this.resourceList = resourceList;
        lruCache = new LruCache<String, Bitmap>(20);

        initViewSize();
    }

    private void initViewSize() {
        layoutSize = new AGSize((int) SettingDefaults.getInstagramBannerItemLayoutLength(), (int) SettingDefaults.getInstagramBannerItemLayoutLength());
        resourceSize = new AGSize((int) SettingDefaults.getInstagramBannerItemResourceLength(), (int) SettingDefaults.getInstagramBannerItemResourceLength());

        // Example: 5 assets, a content width of 1080 px and a tile width of 200 px give 5 × 2 +
        // 1080 / 200 = 10 + 5 = 15 tiles; the integer division drops the remainder.
        childCount = resourceList.size() * 2 + GlobalFeature.getContentSize().width / layoutSize.width;
    }

    public void clearCache() {
        context = null;

        // Only bitmaps still in the cache are recycled; ones already evicted are not reached.
        for(int i=0; i<resourceList.size(); i++) {
            Bitmap bitmap = lruCache.get(resourceList.get(i));
            if (bitmap != null)
                bitmap.recycle();
        }

        // putCount is zero if nothing was ever cached, in which case there is nothing to evict.
        if (lruCache.putCount() > 0)
            lruCache.evictAll();

        lruCache = null;
    }

    @Override
    public int getCount() {
        return childCount;
    }

    @Override
    public Object getItem(int position) {
        // Tiles carry no item object; positions are resolved to assets inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AGSize getResourceSize() {
        return layoutSize;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder(context);
            convertView = holder.layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.borderImageView.setBackgroundResource(GlobalResource.getId("drawable", "setting_insta"));

        final ViewHolder finalHolder = holder;
        // The background job captures the cache instance now rather than reading the field later.
        final LruCache<String, Bitmap> cache = lruCache;
        // The position tag marks which request the recycled view currently belongs to; a later
        // getView on the same view overwrites it, so an older load that finishes afterwards is
        // discarded by the check below.
        holder.resourceImageView.setTag(position);
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // With 15 tiles over 5 assets, position 12 gives 12 % 5 = 2, the third asset.
                int realPosition = position % resourceList.size();
                Bitmap bitmap = cache.get(resourceList.get(realPosition));
                if (bitmap == null) {
                    bitmap = AssetUtil.getBitmap(resourceList.get(realPosition));
                    cache.put(resourceList.get(realPosition), bitmap);
                }
                final Bitmap finalBitmap = bitmap;
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Integer.valueOf(position).equals compares by value against the boxed tag
                        // object.
                        if (Integer.valueOf(position).equals(finalHolder.resourceImageView.getTag()))
                            finalHolder.resourceImageView.setImageBitmap(finalBitmap);
                    }
                });
            }
        }, AppThread.Type.NEW);

        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout layout;
        public ImageView borderImageView, resourceImageView;

        public ViewHolder(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);

            layout = new RelativeLayout(context);
            layout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
            borderLayoutParams.leftMargin = 0;
            borderLayoutParams.topMargin = 0;

            borderImageView = new ImageView(context);
            borderImageView.setLayoutParams(borderLayoutParams);

            RelativeLayout.LayoutParams resourceLayoutParams = new RelativeLayout.LayoutParams(resourceSize.width, resourceSize.height);
            // Centres the asset inside the border: a 200 px tile with a 160 px image gets (200 −
            // 160) / 2 = 20 px margins on the left and top.
            resourceLayoutParams.leftMargin = (layoutSize.width - resourceSize.width) / 2;
            resourceLayoutParams.topMargin = (layoutSize.height - resourceSize.height) / 2;

            resourceImageView = new ImageView(context);
            resourceImageView.setLayoutParams(resourceLayoutParams);

            // The border is added first, so the asset image draws over it.
            layout.addView(borderImageView);
            layout.addView(resourceImageView);
        }
    }
}
