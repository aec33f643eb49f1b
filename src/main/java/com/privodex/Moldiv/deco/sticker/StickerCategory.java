/*
 * Builds one sticker category from an XML DOM element. The constructor reads the category's
 * attributes, cuts file extensions off the icon names, and turns the premium and free flags into
 * booleans. It then creates one StickerItem for each "item" element and passes each the same
 * category number. After construction the state is only read through getters, and toStringAll logs
 * it.
 */
package com.privodex.Moldiv.deco.sticker;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StickerCategory {

    private ArrayList<StickerItem> itemList;

    private String categoryId;
    private String categoryName;
    private int categoryNumber;
    private String flurry;
    private String smallIconName;
    private String smallIconNameHighlighted;

    private boolean premium = false;
    private boolean free = false;

    public StickerCategory(Node pNode, int pCategoryNumber) {

        Element element = (Element) pNode;
        categoryNumber = pCategoryNumber;

        this.categoryId = element.getAttribute("id");
        this.categoryName = element.getAttribute("name");
        this.flurry = element.getAttribute("flurry");

        // Icon names keep only the text before the first dot, so "star.png" is stored as "star".
        this.smallIconName = setString(element.getAttribute("small_icon"));
        this.smallIconNameHighlighted =  setString(element.getAttribute("small_icon_highlighted"));

        premium = setPremiumState(element.getAttribute("premium"));
        free = setPremiumState(element.getAttribute("free"));

        if (this.itemList == null) {
            this.itemList = new ArrayList<StickerItem>();
        }

        // getElementsByTagName searches all descendants in document order, not just direct
        // children, so nested "item" elements are collected too.
        NodeList itemNodeList = element.getElementsByTagName("item");
        for (int i = 0; i < itemNodeList.getLength(); i++) {

            Node node = itemNodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                StickerItem stickerItem = new StickerItem(node, categoryNumber);
                this.itemList.add(stickerItem);
            }
        }
    }

    /**
     * Returns the text before the first dot; a string with no dot comes back whole. For an empty
     * attribute, split yields a single empty element, so the result is "".
     */
    private String setString(String pString) {
        String[] split = pString.split("\\.");
        return split[0];
    }

    /**
     * Null or empty input gives false. Otherwise only the part before the first dot counts,
     * matched without regard to case, so "yes" and "1.0" give true while "true" gives false.
     */
    private boolean setPremiumState(String pPremiumString) {

        if (pPremiumString != null && !pPremiumString.equals("")) {
            String[] split = pPremiumString.split("\\.");
            if (split[0].equalsIgnoreCase("YES") || split[0].equalsIgnoreCase("1")) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryNumber() {
        return categoryNumber;
    }

    public String getFlurry() {
        return flurry;
    }

    /**
     * Returns null only when the list is empty; a bad index on a non-empty list throws
     * IndexOutOfBoundsException.
     */
    public StickerItem getItemAt(int pPosition) {
        if (itemList != null && !itemList.isEmpty()) {
            return itemList.get(pPosition);
        } else {
            return null;
        }
    }

    /**
     * Hands out the list itself, so a caller's changes alter this category's items.
     */
    public ArrayList<StickerItem> getItemList() {
        return itemList;
    }

    public int getItemListSize() {
        return itemList.size();
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getSmallIconNameHighlighted() {
        return smallIconNameHighlighted;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Logs every field except the item list and category number under the tag "test".
     */
    public void toStringAll() {
        Log.i("test", "CATEGORY-----------------------------------------" +
                "\nid : " + categoryId +
                "\nname : " + categoryName +
                "\nflurry : " + flurry +
                "\nsmallIconName : " + smallIconName +
                "\nsmallIconNameHighlighted : " + smallIconNameHighlighted +
                "\npremium : " + premium + " / free : " + free +
                "\n-----------------------------------------");
    }
}
