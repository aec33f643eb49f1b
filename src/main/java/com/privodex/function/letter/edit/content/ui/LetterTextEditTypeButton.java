/*
 * A selectable button layout that, once inflated, finds its default, corner and free image views
 * by resource id. It shows the corner image only while selected and lets callers swap the main
 * drawable and toggle the free badge. The stored type is only kept for callers to read and plays
 * no part in drawing. setImageDrawable and setSelected rely on inflation having found their views
 * first.
 */
package com.privodex.function.letter.edit.content.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class LetterTextEditTypeButton extends RefConstraintLayout {

    private ImageView mImageView;
    private ImageView mCornerImageView;
    private ImageView mFreeImageView;

    /**
     * Kept only so callers can read back which label type this button stands for.
     */
    private LetterTextValueLabel.Type mType;

    public LetterTextEditTypeButton(Context context) {
        this(context, null);
    }

    public LetterTextEditTypeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterTextEditTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - Getter, Setter

    public LetterTextValueLabel.Type getType() {
        return mType;
    }

    // MARK: - Override: View

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child's id is compared with ids looked up by name at run time; children matching
        // none of the three names are left as they are.
        UIUtil.enumerateChild(this, (view, id) -> {

            if (view instanceof ImageView && id == GlobalResource.getId("id", "av_letter_text_edit_label_type_default_image_view")) {
                mImageView = (ImageView) view;

            } else if (view instanceof ImageView && id == GlobalResource.getId("id", "av_letter_text_edit_label_type_selected_round_image_view")) {
                mCornerImageView = (ImageView) view;

            } else if (view instanceof ImageView && id == GlobalResource.getId("id", "av_letter_text_edit_label_type_default_free_image_view")) {
                mFreeImageView = (ImageView) view;
                mFreeImageView.setImageDrawable(GlobalResource.getDrawable("text_ani_free"));
                // The free badge starts hidden until a caller shows it with
                // showHideFreeImageView(true).
                showHideFreeImageView(false);
            }
        });

        // Hides the corner image so a freshly inflated button looks unselected; the null check
        // covers layouts without that child.
        if (mCornerImageView != null) {
            mCornerImageView.setVisibility(GONE);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    // MARK: - Override: ConstraintLayout

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);

        // The corner image mirrors the selection state, and GONE rather than INVISIBLE means it
        // takes no layout space while unselected.
        if (isSelected) {
            mCornerImageView.setVisibility(VISIBLE);

        } else {
            mCornerImageView.setVisibility(GONE);
        }
    }

    // MARK: - Setter

    public void setType(LetterTextValueLabel.Type type) {
        mType = type;
    }

    // MARK: - Comp

    public void showHideFreeImageView(boolean isShow) {
        // Returns without effect when no free image view was found, so callers may call it on
        // layouts that lack the badge.
        if (mFreeImageView == null) {
            return;
        }

        if (isShow) {
            mFreeImageView.setVisibility(VISIBLE);

        } else {
            mFreeImageView.setVisibility(GONE);
        }
    }
}
