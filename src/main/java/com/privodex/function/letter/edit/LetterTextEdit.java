/*
 * Declares the editor's callback contracts and the Category enum. Category maps each editing tab
 * to a numeric tag, on and off icon resources and a content layout. Categories are looked up by
 * tag or by display name. NONE, whose values are all -1, is what both lookups return when nothing
 * else matches.
 */
package com.privodex.function.letter.edit;

import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class LetterTextEdit {

	public interface Callback {
		void onTextEditCallback(LetterText currentId, OptionMap levelValues, OptionMap changedValues);
		void onTextPlayingCallback(LetterText currentTextItem, Time clock, OptionMap currentValues);
		void onTextNoticeCallback(OptionMap notice);
	}

	public interface OnCategoryEdit {
		void onCategoryEditInit(LetterText levelItem, Time clock);
		void onCategoryEditStart();
		void onCategoryEditConfirm();
		void onCategoryEditing(boolean editing);
		void onCategoryEditStop();
		void onCategoryEditCancel();
	}

	public enum Category {

		NONE("None",
				-1,
				-1,
				-1,
				-1),
		KEYBOARD("Keyboard",
				0,
				R.drawable.av_letter_text_keyboard_on_icon,
				R.drawable.av_letter_text_keyboard_off_icon,
				R.layout.av_letter_text_edit_content_keyboard),
		FONT("Font",
				1,
				R.drawable.av_letter_text_font_on_icon,
				R.drawable.av_letter_text_font_off_icon,
				R.layout.av_letter_text_edit_content_font),
		STYLE("Style",
				2,
				R.drawable.av_letter_text_style_on_icon,
				R.drawable.av_letter_text_style_off_icon,
				R.layout.av_letter_text_edit_content_style),
		ANIMATION("Animation",
				3,
				R.drawable.av_letter_text_animation_on_icon,
				R.drawable.av_letter_text_animation_off_icon,
				R.layout.av_letter_text_edit_content_animation);

		private String mTypeText;
		private int mTag;
		private int mIconOnResId;
		private int mIconOffResId;
		private int mLayoutId;

		Category(String typeText, int tag, int iconOnResId, int iconOffResId , int layoutId) {
			this.mTypeText = typeText;
			this.mTag = tag;
			this.mIconOnResId = iconOnResId;
			this.mIconOffResId = iconOffResId;
			this.mLayoutId = layoutId;
		}

		/**
		 * Tags 0 to 3 match KEYBOARD through ANIMATION, so a loop index can be turned into a
		 * category; any other value gives NONE.
		 */
		public static Category from(int tag) {
			for (Category type : Category.values()) {
				if (type.asInt() == tag) {
					return type;
				}
			}
			return NONE;
		}

		/**
		 * Compares against the display name ignoring case, so "font" and "FONT" both give FONT;
		 * null or unknown text gives NONE.
		 */
		public static Category from(String text) {
			for (Category type : Category.values()) {
				if (type.toString().equalsIgnoreCase(text)) {
					return type;
				}
			}
			return NONE;
		}

		/**
		 * Counts every constant except NONE, which makes 4 here. The category layout uses this as
		 * its number of tab buttons, so adding a constant with the next tag adds a button.
		 */
		public static int getCategoryCount() {
			int count = 0;
			for (Category type : Category.values()) {
				if (!type.isNone()) {
					count++;
				}
			}
			return count;
		}

		public int asIconOffResId() {
			return mIconOffResId;
		}

		public int asIconOnResId() {
			return mIconOnResId;
		}

		public int asInt() {
			return mTag;
		}

		public int asLayoutId() {
			return mLayoutId;
		}

		public boolean isNone() {
			return this == NONE;
		}

		/**
		 * The key is the display name, so changing a constant's text also changes what
		 * from(String) matches.
		 */
		public String toKey() {
			return toString();
		}

		@Override
		public String toString() {
			return this.mTypeText;
		}

	}

}
