/*
 * Supplies square ImageView cells for a list of text color, pattern and texture swatches. The menu
 * field (100, 200 or 300) chooses which drawable array sets the count and each cell's background.
 * setItemSize runs from the constructor and stores two cell sizes, and getView reads them for
 * every cell. setSelectedItemIndex records the selected position together with the menu shown at
 * that moment, so the "on" overlay appears only while that same menu is shown again. The get*Value
 * methods turn a selected index into a hex color, pattern drawable or texture drawable.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;
import com.privodex.lib.others.JBDevice;

/**
 * color, pattern and texture listview adapter
 */
public class ListViewColorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts at 100, so a new adapter shows the color swatches until setMenu is called.
	 */
	private int menu = 100;
	/**
	 * -1 matches no position, so no cell is highlighted before the first selection.
	 */
	private int selected_item = -1;
	/**
	 * Stores the menu that was active when the selection was made, so switching menus does not
	 * move the highlight onto a different swatch set.
	 */
	private int selected_menu = 100;

	/** For pattern icon size */
	private int size_4, size_7;
	
	/**
	 * 41 color swatches followed by the palette entry. getView treats the last index (41) as that
	 * palette entry.
	 */
	private Integer[] color_color = {
			R.drawable.text_color_1,  R.drawable.text_color_2,  R.drawable.text_color_3,  R.drawable.text_color_4,  R.drawable.text_color_5,  R.drawable.text_color_6,  R.drawable.text_color_7,  
			R.drawable.text_color_8,  R.drawable.text_color_9,  R.drawable.text_color_10, R.drawable.text_color_11, R.drawable.text_color_12, R.drawable.text_color_13, R.drawable.text_color_14, 
			R.drawable.text_color_15, R.drawable.text_color_16, R.drawable.text_color_17, R.drawable.text_color_18, R.drawable.text_color_19, R.drawable.text_color_20, R.drawable.text_color_21, 
			R.drawable.text_color_22, R.drawable.text_color_23, R.drawable.text_color_24, R.drawable.text_color_25, R.drawable.text_color_26, R.drawable.text_color_27, R.drawable.text_color_28,
			R.drawable.text_color_29, R.drawable.text_color_30, R.drawable.text_color_31, R.drawable.text_color_32, R.drawable.text_color_33, R.drawable.text_color_34, R.drawable.text_color_35, 
			R.drawable.text_color_36, R.drawable.text_color_37, R.drawable.text_color_38, R.drawable.text_color_39, R.drawable.text_color_40, R.drawable.text_color_41,
			R.drawable.text_color_palette_go };

	/**
	 * 42 pattern icons, which getCount returns while menu is 200.
	 */
	private Integer[] color_pattern = {
			R.drawable.text_ptrn_1,  R.drawable.text_ptrn_2,  R.drawable.text_ptrn_3,  R.drawable.text_ptrn_4,  R.drawable.text_ptrn_5,  R.drawable.text_ptrn_6, R.drawable.text_ptrn_7,  
			R.drawable.text_ptrn_8,  R.drawable.text_ptrn_9,  R.drawable.text_ptrn_10, R.drawable.text_ptrn_11, R.drawable.text_ptrn_12, R.drawable.text_ptrn_13, R.drawable.text_ptrn_14, 
			R.drawable.text_ptrn_15, R.drawable.text_ptrn_16, R.drawable.text_ptrn_17, R.drawable.text_ptrn_18, R.drawable.text_ptrn_19, R.drawable.text_ptrn_20, R.drawable.text_ptrn_21, 
			R.drawable.text_ptrn_22, R.drawable.text_ptrn_23, R.drawable.text_ptrn_24, R.drawable.text_ptrn_25, R.drawable.text_ptrn_26, R.drawable.text_ptrn_27, R.drawable.text_ptrn_28,
			R.drawable.text_ptrn_29, R.drawable.text_ptrn_30, R.drawable.text_ptrn_31, R.drawable.text_ptrn_32, R.drawable.text_ptrn_33, R.drawable.text_ptrn_34, R.drawable.text_ptrn_35,
			R.drawable.text_ptrn_36, R.drawable.text_ptrn_37, R.drawable.text_ptrn_38, R.drawable.text_ptrn_39, R.drawable.text_ptrn_40, R.drawable.text_ptrn_41, R.drawable.text_ptrn_42
	};
	
	private Integer[] color_texture = {
			R.drawable.text_texture_i_1, R.drawable.text_texture_i_2,  R.drawable.text_texture_i_3, R.drawable.text_texture_i_4,  R.drawable.text_texture_i_5, R.drawable.text_texture_i_6, R.drawable.text_texture_i_7, R.drawable.text_texture_i_8,
			R.drawable.text_texture_i_9, R.drawable.text_texture_i_10, R.drawable.text_texture_i_11, R.drawable.text_texture_i_12, R.drawable.text_texture_i_13, R.drawable.text_texture_i_14, R.drawable.text_texture_i_15, R.drawable.text_texture_i_16};
	
	/** Text 컬러 */
	private String color_index[] = new String[] {
			"#FFFFFF", "#D9D9D9", "#A8A8A8", "#545454", "#262626", "#000000",
			"#A30000", "#FF0000", "#FF5500", "#FF8C00", "#FFA300",	"#EBA65E",
			"#FFCF69", "#FFFF00", "#FFFF95", "#CCFF2F", "#8AFF00",	"#00C105",
			"#0B9836", "#00621E", "#004A31", "#60D380", "#6BDCFF",	"#01C3FF",
			"#008AFF", "#0066FF", "#003EBB", "#002AB1", "#4500E1",	"#420080",
			"#5C00B2", "#9E36FF", "#BE00E7", "#CA00A2", "#FF3ED9",	"#FF2F74",
			"#FF6B91", "#FF8DB8", "#796947", "#683300",	"#401F00"
	};
	
	/**
	 * Twelve drawables. getPatternValue reads positions 0 and 1 directly and reaches positions 2
	 * to 11 through an offset of 30.
	 */
	private Integer[] pattern_index = new Integer[] {
			R.drawable.text_pattern_1, R.drawable.text_pattern_2, R.drawable.text_pattern_33, R.drawable.text_pattern_34, R.drawable.text_pattern_35, R.drawable.text_pattern_36, R.drawable.text_pattern_37,
			R.drawable.text_pattern_38, R.drawable.text_pattern_39, R.drawable.text_pattern_40, R.drawable.text_pattern_41, R.drawable.text_pattern_42
	};
	
	private Integer[] texture_index = new Integer[] {
			R.drawable.text_texture_1, R.drawable.text_texture_2, R.drawable.text_texture_3, R.drawable.text_texture_4, R.drawable.text_texture_5, R.drawable.text_texture_6, R.drawable.text_texture_7,
			R.drawable.text_texture_8, R.drawable.text_texture_9, R.drawable.text_texture_10, R.drawable.text_texture_11, R.drawable.text_texture_12, R.drawable.text_texture_13, R.drawable.text_texture_14, 
			R.drawable.text_texture_15, R.drawable.text_texture_16
	};
	
	/**
	 * The size argument is scaled to 65% before it is split into cell sizes. For example, 700
	 * becomes 455, giving size_7 = 65 and size_4 = 91 on a phone.
	 */
	public ListViewColorAdapter(Context context, int size){
		this.context = context;
		
		setItemSize(size * 0.65f);
	}
	
	/**
	 * Positions 0 to 40 map onto the 41 values in color_index.
	 */
	public String getColorValue(int index){
		return color_index[index];
	}
	
	@Override
	public int getCount() {
		// Any menu value other than 100 or 200 falls through to the texture count.
		if(menu==100){
			return color_color.length;
		} else if(menu==200){
			return color_pattern.length;
		} else {
			return color_texture.length;
		}
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getMenu(){
		return menu;
	}
	
	public Integer getPatternValue(int index){
		// Indexes 0 and 1 read pattern_index directly, and indexes 2 to 31 return the index
		// itself. Indexes from 32 up subtract 30. For example, 32 gives pattern_index[2]
		// (text_pattern_33) and 41 gives pattern_index[11] (text_pattern_42).
		if( (index>1) && (index<32)){
			return index;
		} else if(index>=32){
			return pattern_index[index-30];
		} else {
			return pattern_index[index];
		}
	}
	
	public Integer getTextureValue(int index){
		 return texture_index[index];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;

		// Recycled views are reused as they are, so every property set below has to be reset on
		// each call.
		if (convertView == null) {
			iv = new ImageView(context);
		} else {
			iv = (ImageView) convertView;
		}

		AbsListView.LayoutParams layout;

		// Texture cells use size_4 (a fifth of the height) and the other menus use size_7 (a
		// seventh), so texture swatches are drawn larger. The stored size is divided by
		// Util.getDensity and then passed through Util.changeDipToPixels, and both int casts
		// truncate.
		if(menu==300){
			int size = (int)(size_4 * (1.0f / Util.getDensity(context)));
			layout = new AbsListView.LayoutParams((int)Util.changeDipToPixels(context, size), (int)Util.changeDipToPixels(context, size));
		} else {
			int size = (int)(size_7 * (1.0f / Util.getDensity(context)));
			layout = new AbsListView.LayoutParams((int)Util.changeDipToPixels(context, size), (int)Util.changeDipToPixels(context, size));
		}

		iv.setLayoutParams(layout);
		iv.setAdjustViewBounds(true);
		
		// The overlay needs both the position and the menu to match the recorded selection. The
		// palette entry gets no overlay because its background is swapped further down instead.
		if( (position == selected_item) && (menu == selected_menu) ) {
			if(menu==300){
				iv.setImageResource(R.drawable.text_texture_i_on);
			} else {
				if((menu==100) && (position == (color_color.length-1))){
					iv.setImageBitmap(null);
				} else {
					iv.setImageResource(R.drawable.text_color_i_on);
				}
			}
		} else {
			// Clearing the image stops a recycled cell from keeping an overlay it had at another
			// position.
			iv.setImageBitmap(null);
		}
		
		if (menu == 100){
			// When the palette entry is the current selection, its background changes to the "on"
			// drawable in place of the plain palette icon.
			if((selected_item == (color_color.length-1)) && (position == selected_item) && (menu == selected_menu)){
				iv.setBackgroundResource(R.drawable.text_color_palette_go_on);
			} else {
				iv.setBackgroundResource(color_color[position]);
			}
		} else if(menu == 200) {
			iv.setBackgroundResource(color_pattern[position]);
		} else {
			iv.setBackgroundResource(color_texture[position]);
		}
		
		return iv;
	}
	
	/**
	 * On tablets the height argument is ignored. The list height is worked out from the shorter
	 * screen side times 0.6 and 0.65. For example, 1600 gives 624, so size_7 = 89 and size_4 =
	 * 124.
	 */
	public void setItemSize(float height){

		if( JBDevice.getScreenType().isTablet() ){
			
			Resources resources = context.getResources();
			
			DisplayMetrics metrics = resources.getDisplayMetrics();
	        int width = metrics.widthPixels;
	        int height_default = metrics.heightPixels;
	        
	        int temp = Math.min(width, height_default);
	        float ratio = 0.6f; 
	        
	        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	// getIdentifier returns 0 when the platform has no such dimen, so the navigation
	        	// bar height is taken off only when a resource was found.
	        	int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	            if(resourceId > 0){
	            	temp = temp - resources.getDimensionPixelSize(resourceId);
	            }
	        }

	        int ListView_height = (int)((temp * ratio) * 0.65f);
	        
	        size_7 = ListView_height / 7; 
	    	size_4 = ListView_height / 5; 
	    	
		}  else {
			
	    	// colors list view
	    	size_7 = (int)(height / 7);
	    	// Like the tablet branch, size_4 divides by 5, not 4.
	    	size_4 = (int)(height / 5);

		}
	}

	/**
	 * 컬러, 패턴, 텍스쳐 중 어떤 메뉴의 컬러버튼이 눌려져 있는지에 대한 메뉴값 설정
	 * @param menu 	컬러 = 100, 패턴 = 200, 텍스쳐 = 300
	 */
	public void setMenu(int menu){
		// This does not clear the selection. selected_menu keeps its old value, so the highlight
		// simply stays hidden while another menu is shown.
		this.menu = menu;
	}

	/**
	 * Text 컬러, 패턴, 텍스쳐에서 어떤 컬러가 선택되었는지 인덱스값 설정
	 * @param index	선택된 컬러, 패턴, 텍스쳐의 인덱스값
	 */
	public void setSelectedItemIndex(int index){
		// The selection is tied to the current menu, so setMenu must be called before this for the
		// highlight to land on the intended swatch set.
		selected_item = index;
		selected_menu = menu;
	}
	
}
