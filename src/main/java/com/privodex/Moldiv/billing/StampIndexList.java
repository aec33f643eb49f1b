/*
 * Holds one pair of Integer arrays per stamp group. The plain arrays supply the value that
 * DecoShopUtil.getStampList returns under "FileName" for a subIndex. getListHeight reads the
 * _ThumbIds arrays only for their lengths. As declared every array is empty, so every group's row
 * count, and with it its grid height, comes out 0.
 */
package com.privodex.Moldiv.billing;

public class StampIndexList {

	/**
	 * Pairing with groups comes from the branches in DecoShopUtil: basic_ goes with STAMP_HEART,
	 * bubble_ with STAMP_BUBBLE, and each other prefix with the like-named constant.
	 */
	public static final Integer[] basic_stamp = {};
	public static final Integer[] bubble_stamp = {};
	public static final Integer[] princess_stamp = {};
	public static final Integer[] fashionista_stamp = {};
	public static final Integer[] black_stamp = {};
	public static final Integer[] white_stamp = {};
	public static final Integer[] lovely_stamp = {};
	public static final Integer[] english_stamp = {};
	public static final Integer[] japan_stamp = {};
	public static final Integer[] korea_stamp = {};
	public static final Integer[] cotton_stamp = {};
	public static final Integer[] girltalk_stamp = {};
	public static final Integer[] masq_stamp = {};

	public static final Integer[] basic_stamp_ThumbIds = {};
	public static final Integer[] bubble_stamp_ThumbIds = {};
	public static final Integer[] princess_stamp_ThumbIds = {};
	public static final Integer[] fashionista_stamp_ThumbIds = {};
	public static final Integer[] black_stamp_ThumbIds = {};
	public static final Integer[] white_stamp_ThumbIds = {};
	public static final Integer[] lovely_stamp_ThumbIds = {};
	public static final Integer[] english_stamp_ThumbIds = {};
	public static final Integer[] japan_stamp_ThumbIds = {};
	public static final Integer[] korea_stamp_ThumbIds = {};
	public static final Integer[] cotton_stamp_ThumbIds = {};
	public static final Integer[] girltalk_stamp_ThumbIds = {};
	public static final Integer[] masq_stamp_ThumbIds = {};

}
