/*
 * Builds the row of category tab buttons when the layout is inflated, one SelectedImageView per
 * non-NONE category. Each button is tagged with its Category and chained horizontally between two
 * vertical guidelines at 15.55% and 84.45% of the width. A click reads the button's tag and
 * forwards it to the registered OnCategoryListener. Selection and clickability are driven from
 * outside through setSelectedCategory and setEnabledTextContent. The button list only exists after
 * onFinishInflate, so those methods need it to have run.
 */
package com.privodex.function.letter.edit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.function.letter.edit.LetterTextEdit.Category;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public class LetterTextEditCategoryLayout extends RefConstraintLayout {

	public interface OnCategoryListener {
		void onCategoryClick(Category type);
	}
	private OnCategoryListener mOnCategoryListener;

	private List<SelectedImageView> mCategoryButtons;
	private boolean enabledTextContent;

	public LetterTextEditCategoryLayout(Context context) {
		super(context, null);
		init();
	}

	public LetterTextEditCategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterTextEditCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {

		// Starts with a flat background in the category color; the variant with rounded top
		// corners is applied only when setEnabledRoundBackground(true) is called.
		setEnabledRoundBackground(false);

	}

	/**
	 * Views without a Category tag are ignored; the listener must be set before the first tagged
	 * click.
	 */
	private void onCategoryButtonClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Category) {
			mOnCategoryListener.onCategoryClick((Category) tag);
		}
	}

	public int defaultCategoryCount() {
		return Category.getCategoryCount();
	}

	protected int getBackgroundColor() {
		return GlobalResource.getColor("av_sticker_edit_category_background_color");
	}

	protected GradientDrawable getBackgroundDrawable() {
		GradientDrawable drawable = new GradientDrawable();

		drawable.setColor(getBackgroundColor());
		// The radii array holds x/y pairs for the top-left, top-right, bottom-right and
		// bottom-left corners, so only the two top corners are rounded.
		drawable.setCornerRadii(new float[]{getCornerRadius(), getCornerRadius(), getCornerRadius(), getCornerRadius(), 0, 0, 0, 0}); // corner radius
		return drawable;
	}

	protected float getCornerRadius() {
		return GlobalResource.getPxInt(8.0f); // corner radius
	}

	/**
	 * Returns the tag of the first selected button, falling back to KEYBOARD when no button is
	 * selected.
	 */
	public Category getSelectedCategory() {
		for (SelectedImageView selectedImageView : mCategoryButtons) {
			if (selectedImageView.isSelected()) {
				return (Category) selectedImageView.getTag();
			}
		}
		return Category.KEYBOARD;
	}

	@Override
	protected void onFinishInflate() { // add views
		super.onFinishInflate();

		// The loop index doubles as the category tag, which relies on the non-NONE tags running
		// from 0 to count-1 without gaps.
		int categoryCount = defaultCategoryCount();

		mCategoryButtons = new ArrayList<>();
		int[] ids = new int[categoryCount];

		for (int i = 0; i < categoryCount; i++) {

			SelectedImageView selectedImageView = new SelectedImageView(getContext());

			Category categoryType = Category.from(i);
			selectedImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onCategoryButtonClick(view);
				}
			});

			selectedImageView.setImageResource(categoryType.asIconOffResId(), categoryType.asIconOnResId());

			// Generated ids let the chaining loop below refer to each button's neighbours through
			// the ids array.
			selectedImageView.setId(generateViewId());
			selectedImageView.setTag(categoryType);
			selectedImageView.setStateNonClickableMultiplier(0.5f);

			mCategoryButtons.add(selectedImageView);
			ids[i] = selectedImageView.getId();

		}

		// guideline begin
		Guideline guideLineBegin = new Guideline(getContext());
		guideLineBegin.setId(GlobalResource.getId("id", "av_letter_category_menu_guide_line_begin"));

		ConstraintLayout.LayoutParams guideLineBeginParams =
				new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
						ConstraintLayout.LayoutParams.WRAP_CONTENT);

		guideLineBeginParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
		guideLineBeginParams.guidePercent = 0.1555f;
		guideLineBegin.setLayoutParams(guideLineBeginParams);

		addView(guideLineBegin);

		// guideline end
		Guideline guideLineEnd = new Guideline(getContext());
		guideLineEnd.setId(GlobalResource.getId("id", "av_letter_category_menu_guide_line_end"));

		ConstraintLayout.LayoutParams guideLineEndParams =
				new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
						ConstraintLayout.LayoutParams.WRAP_CONTENT);

		guideLineEndParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
		guideLineEndParams.guidePercent = 0.8445f;
		guideLineEnd.setLayoutParams(guideLineEndParams);

		addView(guideLineEnd);

		for (int i = 0; i < categoryCount; i++) {

			ImageView imageView = mCategoryButtons.get(i);

			LayoutParams lp = new ConstraintLayout.LayoutParams(GR.dimenInt("av_letter_text_edit_category_button_width"),
																GR.dimenInt("av_letter_text_edit_category_button_height"));
			lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
			lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
			// With CHAIN_SPREAD_INSIDE, the first and last buttons sit on the guidelines and the
			// free space is shared between the buttons.
			lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;

			// The first button starts at the begin guideline, and every other button starts at its
			// predecessor's end. Matching end constraints close the chain: with four buttons,
			// index 3 ends on the end guideline and index 2 ends at index 3's start.
			if (i == 0) {
				lp.startToStart = guideLineBegin.getId();
			} else {
				lp.startToEnd = ids[i - 1];
			}

			if (i == categoryCount - 1) {
				lp.endToEnd = guideLineEnd.getId();
			} else {
				lp.endToStart = ids[i + 1];
			}

			addView(imageView);
			imageView.setLayoutParams(lp);
		}

		// Forcing the call applies the disabled state even though the field already starts false,
		// which would otherwise return early.
		setEnabledTextContent(false, true);
	}

	public void setEnabledRoundBackground(boolean enabled) {
		if (enabled) {
			setBackground(getBackgroundDrawable());
		} else {
			setBackground(null);
			setBackgroundColor(getBackgroundColor());
		}
	}

	public void setEnabledTextContent(boolean enabledTextContent) {
		setEnabledTextContent(enabledTextContent, false);
	}

	public void setEnabledTextContent(boolean enabledTextContent, boolean force) {
		// Without force, a call that repeats the current state changes nothing.
		if (this.enabledTextContent == enabledTextContent && !force) {
			return;
		}
		if (enabledTextContent) {
			for (int i = 0; i < mCategoryButtons.size(); i++) {
				SelectedImageView selectedImageView = mCategoryButtons.get(i);
				selectedImageView.setClickable(true);
			}
		} else {
			for (int i = 0; i < mCategoryButtons.size(); i++) {
				SelectedImageView selectedImageView = mCategoryButtons.get(i);
				// Maps the button index back to its category, so only index 0 (KEYBOARD) stays
				// clickable while text content is disabled.
				Category category = Category.from(i);
				if (category == Category.KEYBOARD) {
					selectedImageView.setClickable(true);
				} else {
					selectedImageView.setClickable(false);
				}
			}
		}
		this.enabledTextContent = enabledTextContent;
	}

	public void setOnCategoryListener(OnCategoryListener onCategoryClickListener) {
		this.mOnCategoryListener = onCategoryClickListener;
	}

	public void setSelectedCategory(Category categoryType) {
		for (SelectedImageView selectedImageView : mCategoryButtons) {
			// Compares tags by identity, which works because enum constants are singletons;
			// passing NONE or null deselects every button.
			selectedImageView.setSelected(selectedImageView.getTag() == categoryType);
		}
	}

}
