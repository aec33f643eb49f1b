/*
 * Holds one stamp group's purchase id with its expand and purchase flags, and resolves the id to a
 * group index, name and price by matching it against BillingSub.INAPP_STAMP_ITEM. Both
 * constructors run that lookup, so the group fields are filled as soon as the object exists.
 * getStampItemInfoToString writes the id and the two flags as one string joined by SPLIT_MSG, and
 * setStampInfoFromStringValues reads that string back.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import com.privodex.Moldiv.billing.BillingSub;
import com.privodex.Moldiv.billing.DecoShopUtil;

public class StampItemInfo {

	private String groupIapID = null;
	private int groupIndex;
	private String groupName = null;
	private String groupPrice = null;
	private boolean isExpand = true;
    private boolean isPurchase = false;

	/**
	 * Separates the three fields of the stored string: the id, the expand flag and the purchase
	 * flag, in that order.
	 */
	private final String SPLIT_MSG = ".JB.";
	
	public StampItemInfo(String sampInfo_fromSP) {
		setStampInfoFromStringValues(sampInfo_fromSP);
	}
	
	public StampItemInfo(String stampID, boolean expandState, boolean purchaseState) {
		groupIapID = stampID;
		isExpand = expandState;
        isPurchase = purchaseState;
		getIAP_ToGroupName(stampID);
	}
	
	/**
	 * Each branch copies the price and name from the same index of the DecoShopUtil arrays as the
	 * matched id, and the id comparison is case-sensitive. If nothing matches, groupPrice,
	 * groupName and groupIndex keep their current values.
	 */
	private void getIAP_ToGroupName(final String stampID) {
		// Free
		if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[1])) {
			groupPrice = DecoShopUtil.stamp_price[1];
			groupName = DecoShopUtil.stamp_group[1];
			groupIndex = 1;
		}
		// Free
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[0])) {
			groupPrice = DecoShopUtil.stamp_price[0];
			groupName = DecoShopUtil.stamp_group[0];
			groupIndex = 0;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[6])) {
			groupPrice = DecoShopUtil.stamp_price[6];
			groupName = DecoShopUtil.stamp_group[6];
			groupIndex = 6;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[7])) {
			groupPrice = DecoShopUtil.stamp_price[7];
			groupName = DecoShopUtil.stamp_group[7];
			groupIndex = 7;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[3])) {
			groupPrice = DecoShopUtil.stamp_price[3];
			groupName = DecoShopUtil.stamp_group[3];
			groupIndex = 3;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[4])) {
			groupPrice = DecoShopUtil.stamp_price[4];
			groupName = DecoShopUtil.stamp_group[4];
			groupIndex = 4;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[8])) {
			groupPrice = DecoShopUtil.stamp_price[8];
			groupName = DecoShopUtil.stamp_group[8];
			groupIndex = 8;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[9])) {
			groupPrice = DecoShopUtil.stamp_price[9];
			groupName = DecoShopUtil.stamp_group[9];
			groupIndex = 9;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[10])) {
			groupPrice = DecoShopUtil.stamp_price[10];
			groupName = DecoShopUtil.stamp_group[10];
			groupIndex = 10;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[11])) {
			groupPrice = DecoShopUtil.stamp_price[11];
			groupName = DecoShopUtil.stamp_group[11];
			groupIndex = 11;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[2])) {
			groupPrice = DecoShopUtil.stamp_price[2];
			groupName = DecoShopUtil.stamp_group[2];
			groupIndex = 2;
		}
		else if (stampID.equals(BillingSub.INAPP_STAMP_ITEM[5])) {
			groupPrice = DecoShopUtil.stamp_price[5];
			groupName = DecoShopUtil.stamp_group[5];
			groupIndex = 5;
		}
	}

	public boolean equalsGroupID(final String stampID) {
		// Case-insensitive, unlike the matching in getIAP_ToGroupName.
		if (groupIapID.equalsIgnoreCase(stampID)) {
			return true;
		} else {
			return false;
		}

	}

	public boolean equalsGroupIndex(final int index) {
		if (groupIndex == index) {
			return true;
		} else {
			return false;
		}
	}

	public boolean equalsGroupName(final String name) {
		if (groupName.equalsIgnoreCase(name)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean getExpandState() {
		return isExpand;
	}
	
	public String getGroupIapID() {
		return groupIapID;
	}
	
	public int getGroupIndex() {
		return groupIndex;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupPrice() {
		return groupPrice;
	}

    public boolean getPurchaseState() {
        return isPurchase;
    }

	/**
	 * For id "abc", expanded and not purchased, this yields "abc.JB.true.JB.false".
	 */
	public String getStampItemInfoToString() {
		String value = getGroupIapID().concat(SPLIT_MSG);
        value = value.concat(String.valueOf(getExpandState())).concat(SPLIT_MSG);
        value = value.concat(String.valueOf(getPurchaseState()));

		return value;
	}

    public boolean isFreeStamp() {

        // The free groups are the ones at indices 0 and 1 of the purchase id table.
        if ( groupIndex == 0 || groupIndex == 1 ) {
            return true;
        }

        return false;
    }

	public void setExpandState(boolean state) {
		isExpand = state;
	}

    public void setPurchaseState(boolean state) {
        isPurchase = state;
    }

	/**
	 * Only the id changes: index, name and price stay as they were until getIAP_ToGroupName runs
	 * again.
	 */
	public void setStampID(final String stampID) {
		groupIapID = stampID;
	}
	
	public void setStampInfoFromStringValues(String stampInfo) {
		// The input needs at least three fields, or the index reads below throw.
		// Boolean.parseBoolean turns anything other than "true" in any case into false.
		String[] value = stampInfo.split(SPLIT_MSG);
		groupIapID = value[0];
		isExpand = Boolean.parseBoolean(value[1]);
        isPurchase = Boolean.parseBoolean(value[2]);

		getIAP_ToGroupName(groupIapID);
	}

}
