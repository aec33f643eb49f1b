/*
 * Supplies square ImageViews for a horizontal shop banner strip, cycling through a list of asset
 * image paths so the strip can hold more items than there are images. getView returns a view at
 * once and loads its bitmap on a new background thread through a small LruCache. The bitmap is
 * then set on the main thread only if the view still shows the same position. clearCache recycles
 * the cached bitmaps and drops the cache, after which any pending loads return early.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.util.AssetUtil;

import java.util.ArrayList;

public class SettingContentShopBannerAdapter extends BaseAdapter {
    
    /**
     * Keyed by asset path and capped at 20 entries, because LruCache counts each entry as one when
     * sizeOf is not overridden.
     */
    private LruCache<String, Bitmap> lruCache;

    private AGSize resourceSize;
    private int childCount;

    private Context context;
    private ArrayList<String> resourceList = new ArrayList<>();

    private class ViewHolder {

        public ImageView resourceImageView;
        public int position;

        public ViewHolder(Context context) {

            resourceImageView = new ImageView(context);
            resourceImageView.setMinimumWidth(resourceSize.width);
            resourceImageView.setMinimumHeight(resourceSize.height);

        }


    }

    /**
     * resourceList must not be empty, because getView takes each position modulo its size.
     */
    public SettingContentShopBannerAdapter(Context c, ArrayList<String> resourceList) {

        this.context = c;
        this.resourceList = resourceList;

        lruCache = new LruCache<>(20);
        
        initViewSize();

    }

    private void initViewSize() {

        int resourceWH = (int)SettingDefaults.getShopBannerListHeight();
        resourceSize = new AGSize(resourceWH, resourceWH);

        // Enough items to fill the content width plus two passes through the images; for example,
        // content 1080 px, items 200 px and 7 images give 5 + 14 = 19.
        childCount = ((GlobalFeature.getContentSize().width / resourceSize.width)) + resourceList.size() * 2;

    }

    public void clearCache() {

        context = null;

        Log.w(TAG, "lruCache : " + lruCache.putCount() + " / " + lruCache.size() );

        // Recycles only bitmaps still in the cache; paths that were already evicted are skipped
        // because get returns null for them.
        for (int i=0; i<resourceList.size(); i++) {

            Bitmap bitmap = lruCache.get(resourceList.get(i));

            if (bitmap != null) {

                Log.e(TAG, "bitmap : " + bitmap);
                bitmap.recycle();
            }

        }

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

        return null;

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    public AGSize getResourceSize() {

        return resourceSize;

    }

    private final String TAG = "BannerAdapter";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View resourceImageView;
        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder(context);
            resourceImageView = (View)holder.resourceImageView;
            resourceImageView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
            resourceImageView = convertView;

        }

        final ViewHolder finalHolder = holder;
        holder.position = position;
        AppThread.runAsync(new Runnable() {

            @Override
            public void run() {

                // Maps the repeating strip position onto an image; for example, position 9 with 7
                // images loads image 2.
                int pos = position % resourceList.size();

                // clearCache may already have released the cache; keep a local reference.
                final LruCache<String, Bitmap> cache = lruCache;
                if (cache == null) return;

                Bitmap bitmap = cache.get(resourceList.get(pos));

                if (bitmap == null) {

                    BitmapFactory.Options options= new BitmapFactory.Options();
                    // Decodes at half width and half height, which is a quarter of the pixels.
                    options.inSampleSize = 2;
                    bitmap = AssetUtil.getBitmap(resourceList.get(pos), null, options);
                    cache.put(resourceList.get(pos), bitmap);

                }

                final Bitmap finalBitmap = bitmap;
                AppThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {

                        // A recycled view may have been rebound to another position while the load
                        // ran. This check keeps a late bitmap from overwriting the newer one.
                        if (finalHolder.position == position)
                            finalHolder.resourceImageView.setImageBitmap(finalBitmap);

                    }

                });

            }

        }, AppThread.Type.NEW);

        return resourceImageView;

    }

}
