/*
 * Fills one page of a paged background picker. Each cell inflates an image and select-overlay pair
 * and shows a drawable from BgIndexList's free or premium index list, picked by page offset plus
 * cell. The overlay is shown only where BottomMenuController's static page and item positions
 * match this page and cell.
 */
package com.privodex.Moldiv.edit.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.edit.BottomMenuController;
import com.privodex.lib.others.JBDevice;

public class BackgroundListAdapter extends BaseAdapter {
	public static int SINGLE_PAGE_COUNT = 10;
	public static int SINGLE_PAGE_COUNT_TABLET = 20;
	/**
	 * Set from the constructor's list_count and applied as the pixel width and height of both
	 * image views in every newly inflated cell.
	 */
	private float size = 0.0f;
	private int menu = 0;
	private int page_position = 0;
	private LayoutInflater mInflater;
	
	public BackgroundListAdapter(Context c, int menu, int page_pos, int list_count) {
		this.menu = menu;
		this.page_position = page_pos;
		this.size = list_count;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		if (JBDevice.getScreenType().isTablet()) {
			return SINGLE_PAGE_COUNT_TABLET;
		} else {
			return SINGLE_PAGE_COUNT;
		}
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
	public View getView(int _index, View v, ViewGroup parent) {
		Background_ViewHolder holder;
		// Views are inflated and sized only once. Recycled views reuse the holder stored in their
		// tag.
		if (v == null) {
			v = mInflater.inflate(R.layout.edit_bg_layout, null);
			holder = new Background_ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.image);

			holder.select = (ImageView) v.findViewById(R.id.select);
			holder.image.getLayoutParams().width = (int) size;
			holder.image.getLayoutParams().height = (int) size;
			holder.select.getLayoutParams().width = (int) size;
			holder.select.getLayoutParams().height = (int) size;
			
			v.setTag(holder);
		} else {
			holder = (Background_ViewHolder) v.getTag();
		}
		
		int offset = 0;
		if (JBDevice.getScreenType().isTablet()) {
			offset = SINGLE_PAGE_COUNT_TABLET * this.page_position;
		} else {
			offset = SINGLE_PAGE_COUNT * this.page_position;
		}
		// Example: on a phone, page 2, cell 3 gives 3 + 10 * 2 = 23. On page 0 the offset is 0, so
		// the branch below reads the same element either way.
		int index = _index + offset;

		if (this.page_position == 0) {
			if(this.menu == BgIndexList.FREE_BG) {
				holder.image.setImageResource(BgIndexList.basic_bg_index_list[_index]);
			} else {
				holder.image.setImageResource(BgIndexList.premium_bg_index_list[_index]);
			}
		} else {
			if(this.menu == BgIndexList.FREE_BG) {
				holder.image.setImageResource(BgIndexList.basic_bg_index_list[index]);
			} else {
				holder.image.setImageResource(BgIndexList.premium_bg_index_list[index]);
			}
		}

		// The overlay is hidden first because a recycled view may still show it from its earlier
		// cell. The stored item position is compared with the page-local _index, not with the list
		// index.
		holder.select.setVisibility(View.GONE);
		if (this.menu == BgIndexList.FREE_BG && BottomMenuController.free_page_selected_position == page_position && BottomMenuController.free_item_position == _index) {
			holder.select.setVisibility(View.VISIBLE);
		}else if (this.menu == BgIndexList.PREMIUM_BG && BottomMenuController.premium_page_selected_position == page_position && BottomMenuController.premium_item_position == _index) {
			holder.select.setVisibility(View.VISIBLE);
		}

		return v;
	}
	
	private class Background_ViewHolder {
		ImageView image;
		ImageView select;
	}
}
