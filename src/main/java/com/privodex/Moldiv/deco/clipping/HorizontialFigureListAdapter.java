/*
 * Supplies a horizontal picker with twelve fixed drawable thumbnails, one cell per array entry,
 * and shows a "selected" overlay on one position. The chosen position lives in current_stamp;
 * setSelectedItem updates it and asks the view to rebind, and getView then shows or hides each
 * cell's overlay.
 */
package com.privodex.Moldiv.deco.clipping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;

public class HorizontialFigureListAdapter extends BaseAdapter {

    // Fields
    private int current_stamp = 0;
    /**
     * Array order defines each cell's position, and getCount returns its length, so adding a
     * drawable here adds a cell.
     */
    private final Integer[] figure_list = {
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

    private LayoutInflater mInflater;

    // Constructor
    public HorizontialFigureListAdapter(Context c) {
        this.mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return figure_list.length;
    }

    /**
     * Callers identify a figure by position instead, since getItemId returns the position
     * unchanged.
     */
    public Object getItem(int id) {
        return null;
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Cell_ViewHolder holder = null;
        // A recycled view already carries its holder in its tag, so findViewById runs only when a
        // new cell is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_stamp_figure_layout, null);
            holder = new Cell_ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.selected);

            convertView.setTag(holder);
        } else {
            holder = (Cell_ViewHolder) convertView.getTag();
        }

        holder.image.setImageResource(figure_list[position]);

        // Only the cell matching current_stamp shows the overlay; it starts at 0, so the first
        // figure is marked, and an out-of-range index marks none.
        if (current_stamp == position) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }

    public void setSelectedItem(int index) {
        this.current_stamp = index;
        // Rebinding all visible cells hides the old overlay as well as showing the new one.
        notifyDataSetChanged();
    }

    /**
     * Caches a cell's two image views between binds.
     */
    private class Cell_ViewHolder {
        ImageView image;
        ImageView selected;
    }

}
