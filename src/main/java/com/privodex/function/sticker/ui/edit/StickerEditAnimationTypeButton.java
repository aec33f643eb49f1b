/*
 * Category tab button inflated from a layout. onFinishInflate finds its dot image and its label
 * among the children by resource id, hides the dot and dims the label to half opacity. Afterwards,
 * setSelected switches the label between full and half opacity. The text and dot setters depend on
 * those references, so they must only be called after inflation.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class StickerEditAnimationTypeButton extends RefConstraintLayout {

    private ImageView mDotImageView;
    private SingleLineTextView mTextView;

    public StickerEditAnimationTypeButton(Context context) {
        this(context, null, 0);
    }

    public StickerEditAnimationTypeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerEditAnimationTypeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every child is compared with both ids. A layout without one of them leaves that field
        // null, and the matching setter or setSelected would then throw.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int identifier) {
                if (identifier == GlobalResource.getId("id", "av_sticker_edit_animation_type_in_dot_image")){
                    mDotImageView = (ImageView) view;
                    mDotImageView.setVisibility(INVISIBLE);
                }

                if (identifier == GlobalResource.getId("id", "av_sticker_edit_animation_type_in_text_view")){
                    mTextView = (SingleLineTextView) view;
                    mTextView.setAlpha(0.5f);
                }
            }
        });
    }

    public void setButtonText(String text) {
        mTextView.setText(text);
    }

    public void setDotImageViewVisibility(int visibility) {
        mDotImageView.setVisibility(visibility);
    }

    /**
     * The dimmed alpha here matches the initial 0.5 set during inflation, so an unselected button
     * always looks the same as a freshly inflated one.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            mTextView.setAlpha(1f);
        } else {
            mTextView.setAlpha(0.5f);
        }
    }
}
