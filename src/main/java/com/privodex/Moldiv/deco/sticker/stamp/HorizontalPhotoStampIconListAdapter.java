/*
 * Shows a fixed row of twelve photo-stamp icons and marks one of them as selected by showing a
 * second image over it. Each position maps directly to an entry of icon_index, and selected_item
 * holds the marked position.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;

public class HorizontalPhotoStampIconListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public HorizontalPhotoStampIconListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    private Integer[] icon_index = {
            R.drawable.i_us_0,
            R.drawable.i_us_1,
            R.drawable.i_us_2,
            R.drawable.i_us_3,
            R.drawable.i_us_4,
            R.drawable.i_us_5,
            R.drawable.i_us_6,
            R.drawable.i_us_7,
            R.drawable.i_us_8,
            R.drawable.i_us_9,
            R.drawable.i_us_10,
            R.drawable.i_us_11
    };

    /**
     * Starts at the first icon. setSelectedItem only stores the new position, so the caller must
     * refresh the list, for example with notifyDataSetChanged, for the marker to move.
     */
    private int selected_item = 0;

    class PhotoStamp_ViewHolder {
        ImageView image;
        ImageView select;
    }

    @Override
    public int getCount() {
        return icon_index.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        PhotoStamp_ViewHolder holder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.sub_menu_photo_stamp_icon_list, null);
            holder = new PhotoStamp_ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.select = (ImageView) convertView.findViewById(R.id.select);

            convertView.setTag(holder);
        } else {
            holder = (PhotoStamp_ViewHolder)convertView.getTag();
        }

        // The icon is set on every bind because a recycled view still holds the image of its
        // previous position.
        holder.image.setImageResource(icon_index[position]);

        if (position == selected_item) {
            holder.select.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so every cell keeps the same
            // size whether it is selected or not.
            holder.select.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setSelectedItem(int position) {
        selected_item = position;
    }
}
