/*
 * Base for preset entries, carrying an updating flag and an ItemType that says how the item is
 * unlocked. ItemType converts from its integer code, its text or enum name, or a set of option
 * keys, and falls back to NORMAL when nothing matches.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

public abstract class PresetItem {

    protected boolean mUpdating;
    /**
     * Null until setItemType is called, and then isPremium, isFreeAfterReview and
     * isFreeAfterInstagram all return false.
     */
    protected ItemType mItemType;

    public enum ItemType {
        NORMAL(0, "normal"),
        PREMIUM(1, "premium"),
        FREE_AFTER_REVIEW(2, "free_after_review"),
        FREE_AFTER_INSTAGRAM(3, "free_after_instagram");

        private int value;
        private String text;
        ItemType(int intValue, String stringValue) {
            value = intValue;
            text = stringValue;
        }

        public int asInt() {
            return value;
        }

        public String asString() {
            return text;
        }

        /**
         * Unknown codes map to NORMAL rather than failing.
         */
        public static ItemType valueOf(int value) {
            for (ItemType itemType : ItemType.values()) {
                if (itemType.asInt() == value) {
                    return itemType;
                }
            }

            return NORMAL;
        }

        /**
         * The true and false checks run inside the first loop pass, so a boolean string returns at
         * once: "True" gives PREMIUM and "false" gives NORMAL, while "premium" or "PREMIUM"
         * matches on the second pass.
         */
        public static ItemType from(String string) {
            for (ItemType itemType : ItemType.values()) {
                if (itemType.asString().equals(string) || itemType.toString().equals(string)) {
                    return itemType;
                }
                else if (string.equalsIgnoreCase("true")) {
                    return PREMIUM;
                }
                else if (string.equalsIgnoreCase("false")) {
                    return NORMAL;
                }
            }

            return NORMAL;
        }

        public static ItemType from(OptionMap optionMap) {

            // Checked in priority order: either review key beats the instagram key, which beats
            // premium, so a map with both free_after_review and premium yields FREE_AFTER_REVIEW.
            if (optionMap.getString("free_after_review").length() > 0 || optionMap.getString("free_with_review").length() > 0) {
                return FREE_AFTER_REVIEW;

            } else if (optionMap.getString("free_after_instagram").length() > 0) {
                return FREE_AFTER_INSTAGRAM;

            } else if (optionMap.getString("premium").length() > 0) {
                return PREMIUM;

            } else {
                return NORMAL;
            }
        }
    }

    public boolean isPremium() {
        return mItemType == ItemType.PREMIUM;
    }

    public boolean isFreeAfterReview() {
        return mItemType == ItemType.FREE_AFTER_REVIEW;
    }

    public boolean isFreeAfterInstagram() {
        return mItemType == ItemType.FREE_AFTER_INSTAGRAM;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    public abstract boolean isUpdatingChecked();

    public abstract boolean isObtained();

    public void setItemType(ItemType itemType) {
        mItemType = itemType;
    }

    public void setUpdating(boolean updatable) {
        mUpdating = updatable;
    }

    public abstract void initAttributes(OptionMap optionMap);
}
