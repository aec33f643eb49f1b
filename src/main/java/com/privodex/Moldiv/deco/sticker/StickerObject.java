/*
 * Gives static access to the loaded sticker catalogue. stickerCategoryList holds the categories,
 * and each helper indexes it by category and then by item position to return one field. The list
 * is public shared state filled outside these methods, so it must be set before any accessor runs
 * or they throw NullPointerException. Out-of-range indexes throw from ArrayList.get. The cache
 * helpers size and key the thumbnail cache used by StickerItemAdapter.
 */
package com.privodex.Moldiv.deco.sticker;

import com.privodex.GlobalFeature;
import com.privodex.util.SVGUtil;

import java.util.ArrayList;

public class StickerObject {

	private static final String TAG = "StickerObject";

    /**
     * Public and mutable; both adapters also read it directly.
     */
    public static ArrayList<StickerCategory> stickerCategoryList;
	
	/**
	 * Re-evaluated on every call from GlobalFeature.isOverJVMMemorySizeMB(500).
	 */
	public static boolean useBigCache() {
        return GlobalFeature.isOverJVMMemorySizeMB(500);
    }

    /**
     * With the big cache the limit is 9999 entries, otherwise 50. StickerItemAdapter reads this
     * once, when its static cache is created.
     */
    public static int getCacheCount() {
        if ( useBigCache() )
            return 9999;
        else
            return 50;
    }

    /**
     * Combines both indexes so that entries from different categories never collide. For example,
     * category 3 and item 7 give "Sticker-3-7".
     */
    public static String getCacheKey(int categoryIndex, int itemIndex) {
    	StringBuilder builder = new StringBuilder();
    	builder
		.append("Sticker")
		.append("-")
		.append(categoryIndex)
		.append("-")
		.append(itemIndex);
    	return builder.toString();
    }

	public static StickerCategory getStickerCategory( int categoryIndex ) {
		return stickerCategoryList.get(categoryIndex);
	}
    
	public static String getStickerCategoryName(int categoryIndex) {
		return stickerCategoryList.get(categoryIndex).getCategoryName();
	}
	
	public static String getStickerCategoryId(int categoryIndex) {
		return stickerCategoryList.get(categoryIndex).getCategoryId();
	}
	
	/**
	 * Maps category indexes 0 to 24 to a subfolder under "stickers/". The result ends in a slash
	 * so a file name can be appended. Any other index yields just "stickers/". StickerItemAdapter
	 * appends the thumbnail name and ".png" to this path for BMP stickers.
	 */
	public static String getStickerCategoryFolder(int categoryIndex) {
		StringBuilder builder = new StringBuilder();
		builder.append("stickers/");
		
		if (categoryIndex == 0) builder.append("sticker_01_bubble/");			
		else if (categoryIndex == 1) builder.append("sticker_02_heart/");		
		else if (categoryIndex == 2) builder.append("sticker_03_twinkle/");	
		else if (categoryIndex == 3) builder.append("sticker_04_love/");		
		else if (categoryIndex == 4) builder.append("sticker_05_flower/");	
		else if (categoryIndex == 5) builder.append("sticker_06_cotton/");	
		else if (categoryIndex == 6) builder.append("sticker_07_pink/");		
		else if (categoryIndex == 7) builder.append("sticker_08_daily/");		
		else if (categoryIndex == 8) builder.append("sticker_09_girlish/");	
		else if (categoryIndex == 9) builder.append("sticker_10_deco/");		
		else if (categoryIndex == 10) builder.append("sticker_11_lovely/");	
		else if (categoryIndex == 11) builder.append("sticker_12_black/");	
		else if (categoryIndex == 12) builder.append("sticker_13_princess/");	
		else if (categoryIndex == 13) builder.append("sticker_14_white/");	
		else if (categoryIndex == 14) builder.append("sticker_15_floralborder/");	
		else if (categoryIndex == 15) builder.append("sticker_16_lineborder/");	
		else if (categoryIndex == 16) builder.append("sticker_17_decoline/");	
		else if (categoryIndex == 17) builder.append("sticker_18_basiclabel/");	
		else if (categoryIndex == 18) builder.append("sticker_19_premiumlabel/");
		else if (categoryIndex == 19) builder.append("sticker_20_shape/");
		else if (categoryIndex == 20) builder.append("sticker_21_fashion/");
		else if (categoryIndex == 21) builder.append("sticker_22_masq/");
		else if (categoryIndex == 22) builder.append("sticker_23_en/");
		else if (categoryIndex == 23) builder.append("sticker_24_ja/");
		else if (categoryIndex == 24) builder.append("sticker_25_ko1/");
		
		return builder.toString();
	}
	
	public static boolean isFreeSticker(int categoryIndex) {
		return stickerCategoryList.get(categoryIndex).isFree();
	}
	
	public static boolean isPremiumSticker(int categoryIndex) {
		return stickerCategoryList.get(categoryIndex).isPremium();
	}
	
	public static String getStickerFlurry(int categoryIndex) {
		return stickerCategoryList.get(categoryIndex).getFlurry();
	}
	
	public static String getStickerSmallIconName(int categoryIndex) {
		return stickerCategoryList.get(categoryIndex).getSmallIconName();
	}
	
	public static String getStickerSmallIconNameHighlighted(int categoryIndex) {
		return stickerCategoryList.get(categoryIndex).getSmallIconNameHighlighted();
	}	
	
	/**
	 * Each per-item helper below goes through the category's getItemAt, so both indexes must be
	 * valid.
	 */
	public static StickerItem getStickerItem(int category, int index) {
		return stickerCategoryList.get(category).getItemAt(index);
	}

	public static String getStickerThumbFileName(int category, int index) {
		return stickerCategoryList.get(category).getItemAt(index).getThumbFileName();
	}

	public static String getStickerSourceFileName(int category, int index) {
		return stickerCategoryList.get(category).getItemAt(index).getSourceFileName();
	}
	
	public static SVGUtil.DecoItemType getStickerItemType(int category, int index) {
		return stickerCategoryList.get(category).getItemAt(index).getItemType();
	}
	
	public static StickerItem.StickerArrangeType getStickerArrangeType(int category, int index) {
		return stickerCategoryList.get(category).getItemAt(index).getArrangeType();
	}
	
	public static float getStickerArrangeValue(int category, int index) {
		return stickerCategoryList.get(category).getItemAt(index).getArrangeValue();
	}
	
	public static float getStickerScale(int category, int index) {
		return stickerCategoryList.get(category).getItemAt(index).getScale();
	}

}
