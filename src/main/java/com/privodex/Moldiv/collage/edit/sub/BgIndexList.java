/*
 * Holds the drawable ids for background choices in two sets, free and premium, tagged by FREE_BG
 * and PREMIUM_BG, and derives counts from them. The index lists feed BackgroundListAdapter's
 * thumbnails and the page count. The pattern lists give the total item count. The page size comes
 * from BackgroundListAdapter's constants, depending on whether the screen is a tablet. Both
 * methods treat any type other than FREE_BG as premium.
 */
package com.privodex.Moldiv.collage.edit.sub;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;

public class BgIndexList {
	/**
	 * Compared with == against the adapter's menu value. The two tags only need to differ.
	 */
	public static final int FREE_BG = 100;
	public static final int PREMIUM_BG = 200;
	
	/**
	 * 40 ids. The adapter reads entry page times page size plus position, so the length must cover
	 * every full page it shows.
	 */
	public static final Integer[] basic_bg_index_list = {
		R.drawable.frame_bg_ptn_i_1, R.drawable.frame_bg_ptn_i_2, R.drawable.frame_bg_ptn_i_3, R.drawable.frame_bg_ptn_i_4, R.drawable.frame_bg_ptn_i_5,
		R.drawable.frame_bg_ptn_i_6, R.drawable.frame_bg_ptn_i_7, R.drawable.frame_bg_ptn_i_8, R.drawable.frame_bg_ptn_i_9, R.drawable.frame_bg_ptn_i_10,
		R.drawable.frame_bg_ptn_i_11, R.drawable.frame_bg_ptn_i_12, R.drawable.frame_bg_ptn_i_13, R.drawable.frame_bg_ptn_i_14, R.drawable.frame_bg_ptn_i_15,
		R.drawable.frame_bg_ptn_i_16, R.drawable.frame_bg_ptn_i_17, R.drawable.frame_bg_ptn_i_18, R.drawable.frame_bg_ptn_i_19, R.drawable.frame_bg_ptn_i_20,
		R.drawable.frame_bg_ptn_i_21, R.drawable.frame_bg_ptn_i_22, R.drawable.frame_bg_ptn_i_23, R.drawable.frame_bg_ptn_i_24, R.drawable.frame_bg_ptn_i_25,
		R.drawable.frame_bg_ptn_i_26, R.drawable.frame_bg_ptn_i_27, R.drawable.frame_bg_ptn_i_28, R.drawable.frame_bg_ptn_i_29, R.drawable.frame_bg_ptn_i_30,
		R.drawable.frame_bg_ptn_i_31, R.drawable.frame_bg_ptn_i_32, R.drawable.frame_bg_ptn_i_33, R.drawable.frame_bg_ptn_i_34, R.drawable.frame_bg_ptn_i_35,
		R.drawable.frame_bg_ptn_i_36, R.drawable.frame_bg_ptn_i_37, R.drawable.frame_bg_ptn_i_38, R.drawable.frame_bg_ptn_i_39, R.drawable.frame_bg_ptn_i_40
	};
	/**
	 * Also 40 ids, read the same way as the free list when the menu is premium.
	 */
	public static final Integer[] premium_bg_index_list = {
		R.drawable.frame_bg_ptn_i_41, R.drawable.frame_bg_ptn_i_42, R.drawable.frame_bg_ptn_i_43, R.drawable.frame_bg_ptn_i_44, R.drawable.frame_bg_ptn_i_45,
		R.drawable.frame_bg_ptn_i_46, R.drawable.frame_bg_ptn_i_47, R.drawable.frame_bg_ptn_i_48, R.drawable.frame_bg_ptn_i_49, R.drawable.frame_bg_ptn_i_50,
		R.drawable.frame_bg_ptn_i_51, R.drawable.frame_bg_ptn_i_52, R.drawable.frame_bg_ptn_i_53, R.drawable.frame_bg_ptn_i_54, R.drawable.frame_bg_ptn_i_55,
		R.drawable.frame_bg_ptn_i_56, R.drawable.frame_bg_ptn_i_57, R.drawable.frame_bg_ptn_i_58, R.drawable.frame_bg_ptn_i_59, R.drawable.frame_bg_ptn_i_60,
		R.drawable.frame_bg_ptn_i_61, R.drawable.frame_bg_ptn_i_62, R.drawable.frame_bg_ptn_i_63, R.drawable.frame_bg_ptn_i_64, R.drawable.frame_bg_ptn_i_65,
		R.drawable.frame_bg_ptn_i_66, R.drawable.frame_bg_ptn_i_67, R.drawable.frame_bg_ptn_i_68, R.drawable.frame_bg_ptn_i_69, R.drawable.frame_bg_ptn_i_70,
		R.drawable.frame_bg_ptn_i_71, R.drawable.frame_bg_ptn_i_72, R.drawable.frame_bg_ptn_i_73, R.drawable.frame_bg_ptn_i_74, R.drawable.frame_bg_ptn_i_75,
		R.drawable.frame_bg_ptn_i_76, R.drawable.frame_bg_ptn_i_77, R.drawable.frame_bg_ptn_i_78, R.drawable.frame_bg_ptn_i_79, R.drawable.frame_bg_ptn_i_80
	};
	
	/**
	 * 40 ids. Only their count is used here, through getBgTotalCount for the free type.
	 */
	public static final Integer[] basic_bg_pattern_list = {
		R.drawable.frame_bg_ptn_01, R.drawable.frame_bg_ptn_02, R.drawable.frame_bg_ptn_03, R.drawable.frame_bg_ptn_04, R.drawable.frame_bg_ptn_05,
		R.drawable.frame_bg_ptn_06, R.drawable.frame_bg_ptn_07, R.drawable.frame_bg_ptn_08, R.drawable.frame_bg_ptn_09, R.drawable.frame_bg_ptn_10,
		R.drawable.frame_bg_ptn_11, R.drawable.frame_bg_ptn_12, R.drawable.frame_bg_ptn_13, R.drawable.frame_bg_ptn_14, R.drawable.frame_bg_ptn_15,
		R.drawable.frame_bg_ptn_16, R.drawable.frame_bg_ptn_17, R.drawable.frame_bg_ptn_18, R.drawable.frame_bg_ptn_19, R.drawable.frame_bg_ptn_20,
		R.drawable.frame_bg_ptn_21, R.drawable.frame_bg_ptn_22, R.drawable.frame_bg_ptn_23, R.drawable.frame_bg_ptn_24, R.drawable.frame_bg_ptn_25,
		R.drawable.frame_bg_ptn_26, R.drawable.frame_bg_ptn_27, R.drawable.frame_bg_ptn_28, R.drawable.frame_bg_ptn_29, R.drawable.frame_bg_ptn_30,
		R.drawable.frame_bg_ptn_31, R.drawable.frame_bg_ptn_32, R.drawable.frame_bg_ptn_33, R.drawable.frame_bg_ptn_34, R.drawable.frame_bg_ptn_35,
		R.drawable.frame_bg_ptn_36, R.drawable.frame_bg_ptn_37, R.drawable.frame_bg_ptn_38, R.drawable.frame_bg_ptn_39, R.drawable.frame_bg_ptn_40
	};
	
	/**
	 * 40 ids. Only their count is used here, through getBgTotalCount for any non-free type.
	 */
	public static final Integer[] premium_bg_pattern_list = {
		R.drawable.frame_bg_ptn_41, R.drawable.frame_bg_ptn_42, R.drawable.frame_bg_ptn_43, R.drawable.frame_bg_ptn_44, R.drawable.frame_bg_ptn_45,
		R.drawable.frame_bg_ptn_46, R.drawable.frame_bg_ptn_47, R.drawable.frame_bg_ptn_48, R.drawable.frame_bg_ptn_49, R.drawable.frame_bg_ptn_50,
		R.drawable.frame_bg_ptn_51, R.drawable.frame_bg_ptn_52, R.drawable.frame_bg_ptn_53, R.drawable.frame_bg_ptn_54, R.drawable.frame_bg_ptn_55,
		R.drawable.frame_bg_ptn_56, R.drawable.frame_bg_ptn_57, R.drawable.frame_bg_ptn_58, R.drawable.frame_bg_ptn_59, R.drawable.frame_bg_ptn_60,
		R.drawable.frame_bg_ptn_61, R.drawable.frame_bg_ptn_62, R.drawable.frame_bg_ptn_63, R.drawable.frame_bg_ptn_64, R.drawable.frame_bg_ptn_65,
		R.drawable.frame_bg_ptn_66, R.drawable.frame_bg_ptn_67, R.drawable.frame_bg_ptn_68, R.drawable.frame_bg_ptn_69, R.drawable.frame_bg_ptn_70,
		R.drawable.frame_bg_ptn_71, R.drawable.frame_bg_ptn_72, R.drawable.frame_bg_ptn_73, R.drawable.frame_bg_ptn_74, R.drawable.frame_bg_ptn_75,
		R.drawable.frame_bg_ptn_76, R.drawable.frame_bg_ptn_77, R.drawable.frame_bg_ptn_78, R.drawable.frame_bg_ptn_79, R.drawable.frame_bg_ptn_80
	};
	
	/**
	 * Integer division counts only full pages. Phones get 40 / 10 = 4 pages, tablets 40 / 20 = 2.
	 */
	public static int getBGpageCount(int type){
		// A local page size picked from the adapter's two constants. Assigning it does not change
		// the adapter fields.
		int SINGLE_PAGE_COUNT;
		if(GlobalFeature.getScreenType().isTablet())
		{
			SINGLE_PAGE_COUNT= BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET;
		}
		else
			SINGLE_PAGE_COUNT = BackgroundListAdapter.SINGLE_PAGE_COUNT;
		
		// Any other type, including PREMIUM_BG, falls to the premium list.
		if(type==FREE_BG){
			return basic_bg_index_list.length/SINGLE_PAGE_COUNT;
		}else{
			return premium_bg_index_list.length/SINGLE_PAGE_COUNT;
		}
	}	
	
	/**
	 * Counts come from the pattern lists, not the index lists. Both have 40 entries, so the total
	 * matches pages times page size, 4 × 10 or 2 × 20.
	 */
	public static int getBgTotalCount(int type){
		if(type==FREE_BG){
			return basic_bg_pattern_list.length;
		}else{
			return premium_bg_pattern_list.length;
		}
	}
}
