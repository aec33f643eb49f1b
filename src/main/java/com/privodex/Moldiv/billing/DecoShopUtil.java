/*
 * Serves the stamp shop from one shared list, stampItemState, whose positions follow
 * BillingSub.INAPP_STAMP_ITEM. From that list it sizes a group's thumbnail grid in pixels, and it
 * returns a group's English name and one stamp value once the group is purchased. It also reports
 * whether any paid group is bought and saves the list to shared preferences as a JSON array
 * string. Methods taking a position index the list directly, so it must already be filled, for
 * example by BillingSub.addDefaultStampList, or they throw IndexOutOfBoundsException.
 */
package com.privodex.Moldiv.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.Moldiv.deco.sticker.stamp.StampItemInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class DecoShopUtil {

	/**
	 * Thumbnails per grid row; getListHeight divides each group's thumbnail count by it and rounds
	 * up.
	 */
	public static final int ColCount = 4;

	public static int SHOP_PAGE_EXPAND = 1;
	public static int SHOP_PAGE_DETAIL = 2;
	public static int SHOP_PAGE_DND = 0;

	/**
	 * Shared mutable list indexed by stamp position; BillingSub.addDefaultStampList appends to it
	 * outside the AppFree and SmartPass markets.
	 */
	public static ArrayList<StampItemInfo> stampItemState = new ArrayList<StampItemInfo>();

	public static String[] stamp_group;
	public static String[] stamp_price;

	/**
	 * Maps a BillingSub.STAMP_ index to its English label; any other index returns null.
	 */
	private static String getGroupNameInEnglish(int group_index) {
		if (group_index == BillingSub.STAMP_HEART)
			return "Heart, Star, Flower";
		else if (group_index == BillingSub.STAMP_BUBBLE)
			return "Speech Bubble";
		else if (group_index == BillingSub.STAMP_PRINCESS)
			return "Princess Diary";
		else if (group_index == BillingSub.STAMP_FASION)
			return "Fashionista";
		else if (group_index == BillingSub.STAMP_BLACK) {
			return "Black Pencil"; } else if (group_index == BillingSub.STAMP_WHITE) {
			return "White Pencil"; }
		else if (group_index == BillingSub.STAMP_LOVELY) {
			return "Lovely girl"; }
		else if (group_index == BillingSub.STAMP_ENGLISH) {
			return "English Collection"; }
		else if (group_index == BillingSub.STAMP_JAPANES) {
			return "Japanese Collection"; }
		else if (group_index == BillingSub.STAMP_KOREAN) {
			return "Korean Collection"; }
		else if (group_index == BillingSub.STAMP_COTTON){
			return "Cotton Candy";
		} else if (group_index == BillingSub.STAMP_MASQ){
			return "Masquerade";
		}else
			return null;
	}

	/**
	 * Returns 0 when showst is false. Otherwise the row height is 81 dp on tablets or 75 dp on
	 * other screens when getstate is set, and 65 dp when it is not, scaled by display density.
	 * With getstate the group ID comes from stampItemState, and without it from INAPP_STAMP_ITEM.
	 * Example: 10 thumbnails on a phone with getstate true and density 2 gives ceil(10 / 4) = 3
	 * rows of 150 px, so 450.
	 */
	public static int getListHeight(Context context, boolean showst, boolean getstate, int position) {

		int height = 0;
		int row = 0;
		float tmp = 0;

		if (showst) {
			String group_iap_id = BillingSub.INAPP_STAMP_ITEM[position];

			if (getstate) {
				if (GlobalFeature.getScreenType().isTablet()) {
					tmp = 81;
				} else {
					tmp = 75;
				}
				group_iap_id = stampItemState.get(position).getGroupIapID();
			} else {
				tmp = 65;
			}

			final float scale = context.getResources().getDisplayMetrics().density;
			float pixels = tmp * scale;
			// Each branch pairs a group ID with its thumbnail array at the same index the STAMP_
			// constants use. An ID matching no branch leaves row at 0, so the height is 0.
			if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[1])) {
				// Adding 0.0 forces floating-point division; integer division would give 10 / 4 =
				// 2 and drop the partial row.
				row = (int) Math.ceil((StampIndexList.basic_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[0])) {
				row = (int) Math.ceil((StampIndexList.bubble_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[6])) {
				row = (int) Math.ceil((StampIndexList.princess_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[7])) {
				row = (int) Math.ceil((StampIndexList.fashionista_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[3])) {
				row = (int) Math.ceil((StampIndexList.black_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[4])) {
				row = (int) Math.ceil((StampIndexList.white_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[8])) {
				row = (int) Math.ceil((StampIndexList.lovely_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[9])) {
				row = (int) Math.ceil((StampIndexList.english_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[10])) {
				row = (int) Math.ceil((StampIndexList.japan_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[11])) {
				row = (int) Math.ceil((StampIndexList.korea_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[2])) {
				row = (int) Math.ceil((StampIndexList.cotton_stamp_ThumbIds.length + 0.0) / ColCount);
			} else if (group_iap_id.equals(BillingSub.INAPP_STAMP_ITEM[5])) {
					row = (int) Math.ceil((StampIndexList.masq_stamp_ThumbIds.length + 0.0) / ColCount);
		}
		// Rounds to the nearest pixel; 3 rows of 75 dp at density 1.5 turn 337.5 into 338.
		height = Math.round(row * pixels);

		}
		return height;
	}

	public static void setBigGroupIcon( ImageView mImgBackwardIcon, boolean getstate, int position) {
	
		String group_iap_id = BillingSub.INAPP_STAMP_ITEM[position];
	}

	public static void setSmallGroupIcon(ImageView mImgBackwardIcon, boolean getstate, int position) {
		String group_iap_id = BillingSub.INAPP_STAMP_ITEM[position];
	}

	/**
	 * Both map values stay null unless the group's purchase state is true. When it is true, the
	 * name comes from getGroupNameInEnglish and FileName from the group's StampIndexList array at
	 * subIndex, which must lie within that array. A group index matching no constant leaves
	 * FileName null.
	 */
	public static HashMap<String, Object> getStampList(int position, int subIndex) {
		HashMap<String, Object> settingsMap = new HashMap<String, Object>();

		String group_Name = null;

		Integer drawable_Id = null;

		if (stampItemState.get(position).getPurchaseState()) {

			int group_index = stampItemState.get(position).getGroupIndex();

			group_Name = getGroupNameInEnglish(group_index);

			if (group_index == BillingSub.STAMP_HEART)
				drawable_Id = StampIndexList.basic_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_BUBBLE)
				drawable_Id = StampIndexList.bubble_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_PRINCESS)
				drawable_Id = StampIndexList.princess_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_FASION)
				drawable_Id = StampIndexList.fashionista_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_BLACK)
				drawable_Id = StampIndexList.black_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_WHITE)
				drawable_Id = StampIndexList.white_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_LOVELY)
				drawable_Id = StampIndexList.lovely_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_ENGLISH)
				drawable_Id = StampIndexList.english_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_JAPANES)
				drawable_Id = StampIndexList.japan_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_KOREAN)
				drawable_Id = StampIndexList.korea_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_COTTON)
				drawable_Id = StampIndexList.cotton_stamp[subIndex];
			else if (group_index == BillingSub.STAMP_MASQ)
				drawable_Id = StampIndexList.masq_stamp[subIndex];
		}

		settingsMap.put("GroupName", group_Name);
		settingsMap.put("FileName", drawable_Id);

		return settingsMap;
	}

	// stamp items
	public static boolean isStampPurchased() {
		// Free groups are skipped whatever their state; the first paid group with a purchase state
		// of true returns true, and an empty list gives false.
		for (int i = 0; i < stampItemState.size(); i++) {
			if (!stampItemState.get(i).isFreeStamp())
				if (stampItemState.get(i).getPurchaseState())
					return true;
		}
		return false;
	}

	/**
	 * Stores each entry's string form, in list order, under the key "Stamp Group Info".
	 */
	public static void saveStampInfoValues(Context con) {
		ArrayList<String> stampinfovalues = new ArrayList<String>();
		for (int i = 0; i < stampItemState.size(); i++) {
			stampinfovalues.add(stampItemState.get(i).getStampItemInfoToString());
		}
		setStringArrayPref(con, "Stamp Group Info", stampinfovalues);
	}

	/**
	 * Writes all values as one JSON array string under key. An empty list stores null, which
	 * SharedPreferences.Editor treats as removing the key. commit writes synchronously before
	 * returning.
	 */
	public static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < values.size(); i++) {
			a.put(values.get(i));
		}
		SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();

		if (!values.isEmpty()) {
			editor.putString(key, a.toString());
		} else {
			editor.putString(key, null);
		}
		editor.commit();
	}
}
