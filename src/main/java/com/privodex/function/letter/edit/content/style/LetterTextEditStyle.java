/*
 * Defines the four text style categories, fill, shadow, outline and label, each pairing a display
 * text, an integer tag and a content layout resource, and resolves a category from a tag or from
 * text, falling back to FILL when nothing matches.
 */
package com.privodex.function.letter.edit.content.style;

import com.privodex.R;

public class LetterTextEditStyle {

    public enum Category {

        FILL("Fill", 0, R.layout.av_letter_text_edit_style_fill_content_layout),
        SHADOW("Shadow", 1, R.layout.av_letter_text_edit_style_shadow_content_layout),
        OUTLINE("Outline", 2, R.layout.av_letter_text_edit_style_outline_content_layout),
        LABEL("Label", 3, R.layout.av_letter_text_edit_style_label_content_layout);

        private String mTypeText;
        private int mTag;
        private int mLayoutId;

        Category(String typeText, int tag, int layoutId) {
            mTypeText = typeText;
            mTag = tag;
            mLayoutId = layoutId;
        }

        public int asInt() {
            return mTag;
        }

        public int asLayoutId() {
            return mLayoutId;
        }

        public String toKey() {
            return toString();
        }

        @Override
        public String toString() {
            return mTypeText;
        }

        /**
         * Linear search over the tags 0 to 3; for example from(2) gives OUTLINE, while from(7) or
         * from(-1) gives FILL.
         */
        public static Category from(int tag) {
            for (Category category : Category.values()) {
                if (category.asInt() == tag) {
                    return category;
                }
            }

            return FILL;
        }

        /**
         * Matches the display text ignoring case, so "shadow" gives SHADOW; a null or unknown
         * string matches nothing and yields FILL.
         */
        public static Category from(String findTypeString) {
            for (Category category : Category.values()) {
                if (category.toString().equalsIgnoreCase(findTypeString)) {
                    return category;
                }
            }

            return FILL;
        }
    }

}
