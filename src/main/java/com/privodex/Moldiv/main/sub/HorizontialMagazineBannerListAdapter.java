/*
 * Supplies thumbnails for a horizontal banner list. The constructor copies a fixed table of
 * drawable resource ids into a list and shuffles it once. getView maps every adapter position back
 * onto that list, so the shuffled sequence runs twice. Each drawable is decoded only when its
 * prefixed key is missing from the shared MemCache and is then read back from there. Rows are
 * inflated from a tablet or phone layout and recycled through a holder that keeps the thumbnail
 * view.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.lib.others.JBDevice;

import java.util.ArrayList;
import java.util.Collections;

public class HorizontialMagazineBannerListAdapter extends BaseAdapter {

    private Context context;
    private BitmapFactory.Options options;

    private class Magazine_ViewHolder {
        MagazineBannerThumbView image;
    }

    private LayoutInflater mInflater;

    /**
     * Shuffled copy of the resource table; getCount and getView index into it, and its order stays
     * fixed for the adapter's lifetime.
     */
    private ArrayList<Integer> randomList = new ArrayList<>();

    /**
     * Drawable ids of the 47 banner thumbnails; after construction only the shuffled copy in
     * randomList is read.
     */
    private final Integer[] MagazineBannerThumbnailResource = {
            R.drawable.magazine_main_01_thumb,
            R.drawable.magazine_main_03_thumb,
            R.drawable.magazine_main_04_thumb,
            R.drawable.magazine_main_05_thumb,
            R.drawable.magazine_main_06_thumb,
            R.drawable.magazine_main_07_thumb,
            R.drawable.magazine_main_08_thumb,
            R.drawable.magazine_main_09_thumb,
            R.drawable.magazine_main_11_thumb,
            R.drawable.magazine_main_12_thumb,
            R.drawable.magazine_main_13_thumb,
            R.drawable.magazine_main_14_thumb,
            R.drawable.magazine_main_16_thumb,
            R.drawable.magazine_main_17_thumb,
            R.drawable.magazine_main_18_thumb,
            R.drawable.magazine_main_21_thumb,
            R.drawable.magazine_main_22_thumb,
            R.drawable.magazine_main_23_thumb,
            R.drawable.magazine_main_24_thumb,
            R.drawable.magazine_main_25_thumb,
            R.drawable.magazine_main_30_thumb,
            R.drawable.magazine_main_33_thumb,
            R.drawable.magazine_main_34_thumb,
            R.drawable.magazine_main_37_thumb,
            R.drawable.magazine_main_40_thumb,
            R.drawable.magazine_main_41_thumb,
            R.drawable.magazine_main_42_thumb,
            R.drawable.magazine_main_43_thumb,
            R.drawable.magazine_main_46_thumb,
            R.drawable.magazine_main_49_thumb,
            R.drawable.magazine_main_52_thumb,
            R.drawable.magazine_main_55_thumb,
            R.drawable.magazine_main_58_thumb,
            R.drawable.magazine_main_59_thumb,
            R.drawable.magazine_main_62_thumb,
            R.drawable.magazine_main_67_thumb,
            R.drawable.magazine_main_68_thumb,
            R.drawable.magazine_main_70_thumb,
            R.drawable.magazine_main_73_thumb,
            R.drawable.magazine_main_75_thumb,
            R.drawable.magazine_main_76_thumb,
            R.drawable.magazine_main_78_thumb,
            R.drawable.magazine_main_83_thumb,
            R.drawable.magazine_main_86_thumb,
            R.drawable.magazine_main_93_thumb,
            R.drawable.magazine_main_94_thumb,
            R.drawable.magazine_main_96_thumb
    };

    /**
     * Appends every table entry and then shuffles, so a second call would double the list; it is
     * called only from the constructor.
     */
    private void setRandomBannerList() {
        for (int i = 0; i < MagazineBannerThumbnailResource.length; i++) {
            randomList.add(MagazineBannerThumbnailResource[i]);
        }

        Collections.shuffle(randomList);
    }

    public HorizontialMagazineBannerListAdapter(Context _context) {
        context = _context;

        options = new BitmapFactory.Options();

        // 드로어블 이미지를 사용할때,
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        mInflater = LayoutInflater.from(_context);

        // The list must be filled here because getCount and getView both depend on its size.
        setRandomBannerList();
    }

    /**
     * Number of distinct thumbnails, which is half of getCount.
     */
    public int getBannerThumbCount() { return randomList.size();}

    @Override
    public int getCount() {
        // Doubled so the shuffled sequence shows twice in a row; with 47 ids the list reports 94
        // positions.
        return randomList.size() * 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so the two copies of a thumbnail get different ids.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Magazine_ViewHolder holder;
        View v = convertView;

        // A row is inflated only when no recycled view is offered, and the holder kept as its tag
        // saves the findViewById lookup when the row is reused.
        if (v == null) {

            if (JBDevice.getScreenType().isTablet())
                v = mInflater.inflate(R.layout.magazine_banner_thumb_layout_tablet, null);
            else
                v = mInflater.inflate(R.layout.magazine_banner_thumb_layout, null);

            holder = new Magazine_ViewHolder();
            holder.image = (MagazineBannerThumbView) v.findViewById(R.id.image);

            v.setTag(holder);
        } else {
            holder = (Magazine_ViewHolder) v.getTag();
        }

        Bitmap cacheBitmap;

        // Clears the previous thumbnail of a recycled row so it is not shown while the new bitmap
        // is fetched.
        holder.image.setImageBitmap(null);

        // Folds the doubled position back into the list; for example, position 50 with 47 entries
        // maps to index 3.
        int bannderThumbPosition = position%randomList.size();

        // Decodes only when the key is missing; the key is the prefix plus the resource id, so
        // both copies of a thumbnail share one cached bitmap.
        if(MemCache.memCache.get("MagazineBannerListAdapter_"+String.valueOf(randomList.get(bannderThumbPosition))) == null) {
                MemCache.memCache.put("MagazineBannerListAdapter_"+String.valueOf(randomList.get(bannderThumbPosition)),
                        BitmapFactory.decodeResource(context.getResources(), randomList.get(bannderThumbPosition), options));
        }

        cacheBitmap = MemCache.memCache.get("MagazineBannerListAdapter_"+String.valueOf(randomList.get(bannderThumbPosition)));

        holder.image.setImageBitmap(cacheBitmap);

        return v;
    }
}
