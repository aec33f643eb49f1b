/*
 * Supplies a fixed list of figure thumbnails to an Android list or grid view and marks one of them
 * as selected. The drawable ids are looked up by name through GlobalResource when the adapter is
 * built. getView binds each recycled row through a holder, and setSelectedItem moves the selection
 * mark and asks the view to redraw.
 */
package com.privodex.function.clipping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.GlobalResource;

public class ClippingFigureListAdapter extends BaseAdapter {

	private class FigureViewHolder
	{
		ImageView	image;
		ImageView	selected;
	}
	
	private LayoutInflater mInflater;
	/**
	 * Position of the selected figure. It starts at 0, so the first figure shows as selected
	 * before setSelectedItem is ever called.
	 */
	private int current_stamp	= 0;
	
	private final Integer[] figure_list = {  
		GlobalResource.getId("drawable", "i_us_0"),
		GlobalResource.getId("drawable", "i_us_1"),
		GlobalResource.getId("drawable", "i_us_2"),
		GlobalResource.getId("drawable", "i_us_3"),
		GlobalResource.getId("drawable", "i_us_4"),
		GlobalResource.getId("drawable", "i_us_5"),
		GlobalResource.getId("drawable", "i_us_6"),
		GlobalResource.getId("drawable", "i_us_7"),
		GlobalResource.getId("drawable", "i_us_8"),
		GlobalResource.getId("drawable", "i_us_9"),
		GlobalResource.getId("drawable", "i_us_10"),
		GlobalResource.getId("drawable", "i_us_11")
	};
	
	public ClippingFigureListAdapter(Context context) 
	{		
		mInflater	= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return figure_list.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is provided; callers identify a figure by its position, which getItemId
		// returns unchanged.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		FigureViewHolder holder;
		
		// Inflates a row and stores a holder only for new rows; recycled rows reuse the holder
		// kept in the tag, which avoids repeated findViewById calls.
		if (view == null)
		{
			view = mInflater.inflate(GlobalResource.getId("layout", "photo_stamp_figure_layout"), null);
			
			holder = new FigureViewHolder();
			holder.image 	= (ImageView) view.findViewById(GlobalResource.getId("id", "image"));
			holder.selected	= (ImageView) view.findViewById(GlobalResource.getId("id", "selected"));
			
			view.setTag(holder);
		}
		else
		{
			holder = (FigureViewHolder) view.getTag();
		}
		
		holder.image.setImageResource(figure_list[pos]);
		
		// Visibility is set on both branches because a recycled row could otherwise keep the mark
		// from an earlier position.
		if (current_stamp == pos)
			holder.selected.setVisibility(View.VISIBLE);
		else
			holder.selected.setVisibility(View.INVISIBLE);
		
		return view;
	}
	
	/**
	 * No bounds check; a position outside 0 to 11 leaves every row unmarked.
	 */
	public void setSelectedItem(int pos) {
		current_stamp	= pos;

		// Makes the visible rows rebind, so the mark moves from the old position to the new one.
		this.notifyDataSetChanged();
	}
}
