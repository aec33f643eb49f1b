/*
 * Supplies the row of category icons, one cell per entry in StickerObject.stickerCategoryList.
 * Each cell shows that category's small icon, with a border overlay when its index equals
 * StickerCategoryLayout.selectedCategory. Cell size and spacing come from dimension resources read
 * once in the constructor. getView reuses recycled cells of its own inner layout type.
 */
package com.privodex.Moldiv.deco.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.deco.sticker.StickerBorderView;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.util.old.Utils;

public class StickerCategoryAdapter extends BaseAdapter {
	
	private final String TAG = "StickerAdapter";
	
	private Context context;
	private int itemSize;
	private int spacing;
	
	private final float selectedAlpha = 0.5f;
	private final float defaultAlpha = 1.0f;
	
	public StickerCategoryAdapter(Context context) {
		this.context = context;
		// Both values come from named dimension resources and are truncated to whole pixels.
		this.itemSize = (int) GlobalResource.getDimension("sticker_category_item_size");
		this.spacing  = (int) GlobalResource.getDimension("sticker_category_item_spacing");
	}

	@Override
	public int getCount() {
		// A null or empty catalogue gives zero cells, so the list can be shown before stickers are
		// loaded.
		if (StickerObject.stickerCategoryList != null && !StickerObject.stickerCategoryList.isEmpty()) {
			return StickerObject.stickerCategoryList.size();
		}
		return 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		StickerCategoryIconLayout layout;
		
		if (convertView == null) {
			layout = new StickerCategoryIconLayout(context);
		}
		else {
			layout = (StickerCategoryIconLayout) convertView;
		}
		
		String smallIconName = StickerObject.stickerCategoryList.get(position).getSmallIconName();
		
		layout.icon.setImageResource(Utils.getResourceIdFromFileName(context, smallIconName, "drawable"));

		
		// The selected category shows the border and draws its icon at half opacity. The others
		// hide the border with INVISIBLE, which still keeps its layout space.
		if (StickerCategoryLayout.selectedCategory == position) {
			layout.selectedIcon.setVisibility(View.VISIBLE);
			layout.icon.setAlpha(selectedAlpha);	
		} else {
			layout.selectedIcon.setVisibility(View.INVISIBLE);
			layout.icon.setAlpha(defaultAlpha);
		}
		
		// Every cell gets left spacing and half spacing on top. Only the last cell also gets right
		// spacing, so the row ends with a gap.
		if (position == 0) {
			layout.setPadding(spacing, spacing / 2, 0, 0);
		}
		else if (position == StickerObject.stickerCategoryList.size()-1) {
			layout.setPadding(spacing, spacing / 2, spacing, 0);
		}
		else {
			layout.setPadding(spacing, spacing / 2, 0, 0);
		}
		
		return layout;
	}
	
	/**
	 * Stacks the icon and the border view at the same square size. The border is added second, so
	 * it draws over the icon.
	 */
	private class StickerCategoryIconLayout extends RelativeLayout {
		
		public ImageView icon;	
		public StickerBorderView selectedIcon;
		
		public StickerCategoryIconLayout(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context) {
			
			setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			
			icon = new ImageView(context);
			icon.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
			
			selectedIcon = new StickerBorderView(context);
			selectedIcon.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
			
			addView(icon);	
			addView(selectedIcon);
		}
		
	}
	

}
