/*
 * Shows a single icon for the current text alignment and cycles through left, center and right
 * when toggled. setAlign and toggle store the alignment and call refresh, which picks one of three
 * drawables. The drawable getters and image-name methods are protected, so subclasses can swap the
 * artwork without changing the cycling logic.
 */
package com.privodex.function.text.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.ui.SelectedImageView;

public class TextEditAlignButton extends FrameLayout {
	
	protected LetterTextValue.AlignType mAlign;
	
	protected SelectedImageView iconImageView;
	
	public TextEditAlignButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

    public TextEditAlignButton(Context context) {
        super(context);
        init(context, null);
    }

	public TextEditAlignButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

    public TextEditAlignButton(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
	
	/**
	 * 텍스트 정렬 타입에 따라 다른 아이콘 이미지 취득을 위한 메소드 Override.
	 */
	protected Drawable getTextAlignCenterImageDrawable() {
		
		return GlobalResource.getDrawable(textAlignCenterImageName());
	
	}
	
	protected Drawable getTextAlignLeftImageDrawable() {
		
		return GlobalResource.getDrawable(textAlignLeftImageName());
	
	}

	protected Drawable getTextAlignRightImageDrawable() {

		return GlobalResource.getDrawable(textAlignRightImageName());
	
	}
	
	/**
	 * Starts at LEFT but sets no image, so the icon stays empty until refresh, setAlign or toggle
	 * runs.
	 */
	public void init(Context context, AttributeSet attrs) {
		
		mAlign = LetterTextValue.AlignType.LEFT;
    	
    	initIconImageView(context);
    	
	}

	public void initIconImageView(Context context) {
    	
    	// The icon view fills the button in both directions and is the only child added here.
    	iconImageView = new SelectedImageView(context);
    	
    	LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	iconImageView.setLayoutParams(layoutParams);
    	addView(iconImageView);
    	
    }
	
	/**
	 * Any alignment other than CENTER or RIGHT, including null, falls through to the left icon.
	 */
	public void refresh() {

		if (mAlign == LetterTextValue.AlignType.CENTER) {
			iconImageView.setImageDrawable(getTextAlignCenterImageDrawable());
		}
		else if (mAlign == LetterTextValue.AlignType.RIGHT) {
			iconImageView.setImageDrawable(getTextAlignRightImageDrawable());
		}
		else {
			iconImageView.setImageDrawable(getTextAlignLeftImageDrawable());
		}

	}
	
	public void setAlign(LetterTextValue.AlignType align) {
		
		mAlign = align;
		
		refresh();
	
	}
	
	protected String textAlignCenterImageName() {
		return "text_tab_align_center";
	}

	protected String textAlignLeftImageName() {
		return "text_tab_align_left";
	}

	protected String textAlignRightImageName() {
		return "text_tab_align_right";
	}
	
	/**
	 * Advances LEFT to CENTER to RIGHT and back to LEFT, and any other value, such as null, also
	 * goes to LEFT. The icon is refreshed before the new value is returned; for example, a call
	 * made at CENTER shows the right icon and returns RIGHT.
	 */
	public LetterTextValue.AlignType toggle() {
		
		LetterTextValue.AlignType align;

		if (mAlign == LetterTextValue.AlignType.LEFT) {
			align = LetterTextValue.AlignType.CENTER;
		} else if (mAlign == LetterTextValue.AlignType.CENTER) {
			align = LetterTextValue.AlignType.RIGHT;
		} else {
			align = LetterTextValue.AlignType.LEFT;
		}

		setAlign(align);
		return align;
	
	}
	
}
