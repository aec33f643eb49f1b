/*
 * Keeps the catalog of in-app item IDs and converts between the app's own product IDs and the IDs
 * of whichever market MarketValues.curMarketType selects. Stamp groups live in parallel 12-entry
 * arrays. INAPP_STAMP_ITEM, both market stamp tables and the STAMP_ index constants share
 * positions, so index 3 means the black pencil group in each. The four single items have one
 * constant per market. Every conversion and free-stamp check reads curMarketType at call time, so
 * it must be set before these methods are used.
 */
package com.privodex.Moldiv.billing;

import com.privodex.Moldiv.deco.sticker.stamp.StampItemInfo;
import com.privodex.Moldiv.others.MarketValues;
import com.privodex.Moldiv.others.MarketValues.MarketType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BillingSub {
	private static final String Samsung_IAP_FRAME = "000001011314";
	private static final String Samsung_IAP_VINTAGE = "000001011316";
	private static final String Samsung_IAP_UPGRADE = "000001011308";
	private static final String Samsung_IAP_BG = "000001011313";

	private static final String Tstore_IAP_FRAME = "0910006173";
	private static final String Tstore_IAP_VINTAGE = "0910006175";
	private static final String Tstore_IAP_UPGRADE = "0910003409";
	private static final String Tstore_IAP_BG = "0910006174";

	/**
	 * App-side stamp group IDs, indexed by the STAMP_ constants. FREE1 and FREE2 appear unchanged
	 * at the same positions in both market tables, so they convert to themselves.
	 */
	public static String[] INAPP_STAMP_ITEM = {"FREE1", "FREE2", "moldiv.stamp009.cottoncandy", "moldiv.stamp002.blackpencil", "moldiv.stamp003.whitepencil", "moldiv.stamp010.masquerade", "moldiv.stamp008.princessdiary", "moldiv.stamp001.fashionista",
			"moldiv.stamp004.lovelygirl","moldiv.stamp005.englishcollection","moldiv.stamp006.japanesecollection","moldiv.stamp007.koreancollection"};
	
	public static final String INAPP_FRAME_ITEM = "moldiv.iap001.frame";
	public static final String INAPP_VINTAGE_ITEM = "moldiv.iap002.effect";
	public static final String INAPP_UPGRADE_ITEM = "moldiv.iap004.full";
	public static final String INAPP_BG_ITEM = "moldiv.iap003.background";

	
	/**
	 * Positions in INAPP_STAMP_ITEM, also compared with StampItemInfo.getGroupIndex() in
	 * DecoShopUtil; for example, STAMP_COTTON is 2, the cotton candy entry.
	 */
	public static final int STAMP_BUBBLE = 0;
	public static final int STAMP_HEART = 1;
	public static final int STAMP_COTTON = 2;
	public static final int STAMP_BLACK = 3;
	public static final int STAMP_WHITE = 4;
	public static final int STAMP_MASQ = 5;
	public static final int STAMP_PRINCESS = 6;
	public static final int STAMP_FASION = 7;
	public static final int STAMP_LOVELY = 8;
	public static final int STAMP_ENGLISH = 9;
	public static final int STAMP_JAPANES = 10;
	public static final int STAMP_KOREAN = 11;
	
	public static final int IAP_CATEGORY_STAMP = 1;	
	public static final int IAP_CATEGORY_UPGRADE = 2;	
	public static final int IAP_CATEGORY_FILTER = 3;	
	public static final int IAP_CATEGORY_FRAME = 4;	
	public static final int IAP_CATEGORY_BACKGROUND = 5;	

	/**
	 * Must keep the same length and order as INAPP_STAMP_ITEM, because each conversion returns the
	 * entry at the matched index of the other array.
	 */
	private static final String[] Tstore_IAP_STAMP = {"FREE1", "FREE2", "0910006176", "0910006177","0910006178","0910006179","0910006180","0910006181",
											"0910006182","0910006183","0910006184", "0910006185"};

	private static final String[] Samsung_IAP_STAMP = {"FREE1", "FREE2", "000001011305", "000001011304","000001011317","000001011312","000001011315","000001011307",
											"000001011311", "000001011306","000001011309", "000001011310"};

	
	/**
	 * Filled once at class load with the 12 stamp IDs plus the four single item IDs, 16 distinct
	 * strings.
	 */
	private static Set<String> SKUS = new HashSet<String>();
	static {
		for (int i = 0; i < INAPP_STAMP_ITEM.length; i++) {
			SKUS.add(INAPP_STAMP_ITEM[i]);
		}
		SKUS.add(INAPP_FRAME_ITEM);
		SKUS.add(INAPP_VINTAGE_ITEM);
		SKUS.add(INAPP_BG_ITEM);
		SKUS.add(INAPP_UPGRADE_ITEM);
	}

	/**
	 * Returns the set itself, so a caller that adds or removes entries changes it for every later
	 * caller.
	 */
	public static Set<String> getAll() {
		return SKUS;
	}

	/**
	 * In the AppFree and SmartPass markets, every group goes into the returned list with both
	 * flags true. In any other market, entries are appended to the shared
	 * DecoShopUtil.stampItemState instead, with the last flag true only where isFreeStamp agrees,
	 * and the returned list stays empty. Each such call appends another 12 entries.
	 */
	public static ArrayList<StampItemInfo> addDefaultStampList() {
		ArrayList<StampItemInfo> stampItemState = new ArrayList<StampItemInfo>();
		
		if(MarketValues.curMarketType == MarketType.AppFree || MarketValues.curMarketType == MarketType.SmartPass ) {
			for (int i = 0; i < INAPP_STAMP_ITEM.length; i++) 
			        stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, true));
		
		}
		else{
		
			for (int i = 0; i < INAPP_STAMP_ITEM.length; i++){
				if (isFreeStamp(INAPP_STAMP_ITEM[i])) {
					DecoShopUtil.stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, true));
	
				} else
					DecoShopUtil.stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, false));
			}
		}
		
		return stampItemState;
	}

	/**
	 * In the AppFree and SmartPass markets every stamp counts as free. Elsewhere only
	 * INAPP_STAMP_ITEM[0] does, so FREE2 returns false, and a null ID throws NullPointerException
	 * from equals.
	 */
	public static boolean isFreeStamp(String stampItemId) {
		
		if(MarketValues.curMarketType == MarketType.AppFree || MarketValues.curMarketType == MarketType.SmartPass ) {
				return true;
				
		}

		if (stampItemId.equals(INAPP_STAMP_ITEM[0])) {
			return true;
		}

		return false;
	}
	
	/**
	 * Matching ignores case and tests the four single items before scanning the stamp table. For
	 * example, "moldiv.stamp002.blackpencil" sits at index 3 and yields entry 3 of the current
	 * market's stamp table. An unmatched ID or any other market type returns null, and in the two
	 * store markets a null argument throws.
	 */
	public static String changeDefaultPIDToMarketPID(String DefaultPID){
		String marketPID = null;
		
		if( MarketValues.curMarketType == MarketType.TSTORE ) {
			if(DefaultPID.equalsIgnoreCase(INAPP_UPGRADE_ITEM)){
				marketPID = Tstore_IAP_UPGRADE;
			}else if(DefaultPID.equalsIgnoreCase(INAPP_FRAME_ITEM)){
				marketPID = Tstore_IAP_FRAME;
			}else if(DefaultPID.equalsIgnoreCase(INAPP_BG_ITEM)){
				marketPID = Tstore_IAP_BG;
			}else if(DefaultPID.equalsIgnoreCase(INAPP_VINTAGE_ITEM)){
				marketPID = Tstore_IAP_VINTAGE;
			}else{
						for(int i=0; i<INAPP_STAMP_ITEM.length;i++){
							if(DefaultPID.equalsIgnoreCase(INAPP_STAMP_ITEM[i])){
								return Tstore_IAP_STAMP[i];
							}
						}
					}	
		}else if( MarketValues.curMarketType == MarketType.SAMSUNG ) {
			if(DefaultPID.equalsIgnoreCase(INAPP_UPGRADE_ITEM)){
				marketPID = Samsung_IAP_UPGRADE;
			}else if(DefaultPID.equalsIgnoreCase(INAPP_FRAME_ITEM)){
				marketPID = Samsung_IAP_FRAME;
			}else if(DefaultPID.equalsIgnoreCase(INAPP_BG_ITEM)){
				marketPID = Samsung_IAP_BG;
			}else if(DefaultPID.equalsIgnoreCase(INAPP_VINTAGE_ITEM)){
				marketPID = Samsung_IAP_VINTAGE;
			}else{
						for(int i=0; i<INAPP_STAMP_ITEM.length;i++){
							if(DefaultPID.equalsIgnoreCase(INAPP_STAMP_ITEM[i])){
								return Samsung_IAP_STAMP[i];
							}
						}
					}
		}
		
		return marketPID;
	}
	
	
	/**
	 * Mirrors changeDefaultPIDToMarketPID in the same order and with the same case-insensitive
	 * rules. An unmatched ID or any other market type returns null.
	 */
	public static String changeMarketPIDToDefaultPID(String MarketPID){
		String defaultPID = null;
		
		if( MarketValues.curMarketType == MarketType.TSTORE ) {
			if(MarketPID.equalsIgnoreCase(Tstore_IAP_UPGRADE)){
				defaultPID = INAPP_UPGRADE_ITEM;
			}else if(MarketPID.equalsIgnoreCase(Tstore_IAP_FRAME)){
				defaultPID = INAPP_FRAME_ITEM;
			}else if(MarketPID.equalsIgnoreCase(Tstore_IAP_BG)){
				defaultPID = INAPP_BG_ITEM;
			}else if(MarketPID.equalsIgnoreCase(Tstore_IAP_VINTAGE)){
				defaultPID = INAPP_VINTAGE_ITEM;
			}else{
						for(int i=0; i<Tstore_IAP_STAMP.length;i++){
							if(MarketPID.equalsIgnoreCase(Tstore_IAP_STAMP[i])){
								return INAPP_STAMP_ITEM[i];
							}
						}
					}	
		}else if (MarketValues.curMarketType == MarketType.SAMSUNG) {
			if(MarketPID.equalsIgnoreCase(Samsung_IAP_UPGRADE)){
				defaultPID = INAPP_UPGRADE_ITEM;
			}else if(MarketPID.equalsIgnoreCase(Samsung_IAP_FRAME)){
				defaultPID = INAPP_FRAME_ITEM;
			}else if(MarketPID.equalsIgnoreCase(Samsung_IAP_BG)){
				defaultPID = INAPP_BG_ITEM;
			}else if(MarketPID.equalsIgnoreCase(Samsung_IAP_VINTAGE)){
				defaultPID = INAPP_VINTAGE_ITEM;
			}else{
						for(int i=0; i<Samsung_IAP_STAMP.length;i++){
							if(MarketPID.equalsIgnoreCase(Samsung_IAP_STAMP[i])){
								return INAPP_STAMP_ITEM[i];
							}
						}
					}
		}
		
		return defaultPID;
	}
	
	/**
	 * iapType matters only for IAP_CATEGORY_STAMP: getIAPItem(1, 3) gives
	 * "moldiv.stamp002.blackpencil", and a type outside 0 to 11 throws
	 * ArrayIndexOutOfBoundsException. An unknown category reaches the default branch and returns
	 * null. The market type is never consulted.
	 */
	public static String getIAPItem(int iapCategory, int iapType) {
		String item = null;
		
		switch (iapCategory) {
		case IAP_CATEGORY_STAMP: return item = INAPP_STAMP_ITEM[iapType];
		case IAP_CATEGORY_UPGRADE: return item = INAPP_UPGRADE_ITEM;
		case IAP_CATEGORY_FILTER: return item = INAPP_VINTAGE_ITEM;
		case IAP_CATEGORY_FRAME: return item = INAPP_FRAME_ITEM;
		case IAP_CATEGORY_BACKGROUND: return item = INAPP_BG_ITEM;
		default:
			break;
		}
		
		return item;
		
	}
}
