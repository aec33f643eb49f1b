/*
 * Supplies the grid cells for one page of background thumbnails, from either the free or the
 * premium set as chosen by menu. Each cell shows the drawable at page times page size plus its
 * position. A cell shows its selection marker only when BottomMenuController's static page and
 * item positions for that set match this page and cell. The page size, 10 or 20 on tablets, is
 * shared with BgIndexList.getBGpageCount.
 */
package com.privodex.Moldiv.collage.edit.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.BottomMenuController;

public class BackgroundListAdapter extends BaseAdapter {
	/**
	 * Page size on phones. BgIndexList divides list lengths by this value to get page counts.
	 */
	public static int SINGLE_PAGE_COUNT = 10;
	public static int SINGLE_PAGE_COUNT_TABLET = 20;
	
	private int page_position = 0;
	private int menu = BgIndexList.FREE_BG;
	/**
	 * Thumbnail edge length, applied to both images after truncating to int.
	 */
	private float size=0;
	private LayoutInflater mInflater;	
	
	public BackgroundListAdapter(Context context, int pos, int page, int size){
		menu = pos;
		page_position = page;
		this.size = size; 
		mInflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		
		// Always reports a full page, so the chosen list must hold at least (page + 1) times the
		// page size entries.
		if(GlobalFeature.getScreenType().isTablet())
		{
			return SINGLE_PAGE_COUNT_TABLET;
		}
		else
			return SINGLE_PAGE_COUNT;				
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
		View rowView = convertView;
		Background_ViewHolder holder;

		// Inflate and size both images only for new rows. Recycled rows keep their size through
		// the holder tag.
		if(rowView==null){
			rowView = mInflater.inflate(R.layout.edit_bg_layout, null);
			holder = new Background_ViewHolder();
			holder.image = (ImageView)rowView.findViewById(R.id.image);
			holder.select = (ImageView)rowView.findViewById(R.id.select);
			holder.image.getLayoutParams().width = (int)size;
			holder.image.getLayoutParams().height = (int)size;
			holder.select.getLayoutParams().width = (int)size;
			holder.select.getLayoutParams().height = (int)size;

			rowView.setTag(holder);			
		}else{
			holder = (Background_ViewHolder)rowView.getTag();
		}
		
		int per_count = SINGLE_PAGE_COUNT;
		if(GlobalFeature.getScreenType().isTablet())
		{
			per_count = SINGLE_PAGE_COUNT_TABLET;
		}	
		
		// A phone on page 2, position 3, gives index 23.
		int index = (per_count * page_position) + position;
		// On page 0 the index equals position, so both branches pick the same entry.
		if(page_position==0){		
			if(menu==BgIndexList.FREE_BG){
				holder.image.setImageResource(BgIndexList.basic_bg_index_list[position]);
			}else{
				holder.image.setImageResource(BgIndexList.premium_bg_index_list[position]);
			}
		}
		else{
			if(menu==BgIndexList.FREE_BG){
				holder.image.setImageResource(BgIndexList.basic_bg_index_list[index]);
			}else{
				holder.image.setImageResource(BgIndexList.premium_bg_index_list[index]);
			}		
		}		
		
		// Hidden first because a recycled row may still show the marker from another cell.
		holder.select.setVisibility(View.GONE);
		// A menu value other than FREE_BG shows a premium image above but gets a marker only if it
		// equals PREMIUM_BG.
		if(menu==BgIndexList.FREE_BG){
			if (BottomMenuController.free_page_selected_position == this.page_position) {
				if (BottomMenuController.free_item_position == position) {
					holder.select.setVisibility(View.VISIBLE);
				}
			}
		}else if(menu==BgIndexList.PREMIUM_BG){
			if (BottomMenuController.premium_page_selected_position == this.page_position) {
				if (BottomMenuController.premium_item_position == position) {
					holder.select.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return rowView;	
	}

	private class Background_ViewHolder{
		public ImageView image;
		public ImageView select;
	}
}
