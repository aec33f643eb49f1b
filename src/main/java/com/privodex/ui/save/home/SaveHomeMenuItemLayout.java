/*
 * A menu entry view that, once inflated, finds its image and label children by resource id and
 * keeps references to them. onFinishInflate gives the label a regular font and a colour list that
 * dims it while pressed. The setters push an image or text into those children when they exist,
 * and setSelected copies this view's selected state onto both. If setText or the single-argument
 * setImageResource is called before inflation finishes, the value is only recorded in a field and
 * does not reach the child.
 */
package com.privodex.ui.save.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SaveHomeMenuItemLayout extends RefConstraintLayout {

    /**
     * Holds the last resource passed to the single-argument setImageResource, and is set even when
     * the image view has not been found yet.
     */
    protected int mImageResourceId;
    protected String mTextString;

    protected SelectedImageView mImageView;
    protected TextView mTextView;

    public SaveHomeMenuItemLayout(Context context) {
        this(context, null, 0);
    }

    public SaveHomeMenuItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveHomeMenuItemLayout(Context context, AttributeSet attrs, int deaultStyle) {
        super(context, attrs, deaultStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each visited child is matched on both type and id, so a view with the right id but the
        // wrong type is left unassigned.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                if (view instanceof SelectedImageView) {
                    if (id == GlobalResource.getId("id", "ui_save_home_menu_item_image")) {
                        mImageView = (SelectedImageView) view;
                    }
                }

                if (view instanceof TextView) {
                    if (id == GlobalResource.getId("id", "ui_save_home_menu_item_text_view")) {
                        mTextView = (TextView) view;
                        mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

                        // ColorStateList
                        int normalColor = Color.WHITE;
                        // This is the float form of argb: alpha 0.5 with full red, green and blue
                        // gives white at half opacity for the pressed label.
                        int pressedColor = Color.argb(0.5f, 1f, 1f, 1f);
                        final int[] colorArr = new int[]{normalColor, pressedColor};
                        // ColorStateList uses the first spec that matches, so a view that is not
                        // pressed gets plain white and a pressed one gets the half-opacity white.
                        final int[][] stateArr = new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}};
                        ColorStateList colorStateList = new ColorStateList(stateArr, colorArr);
                        mTextView.setTextColor(colorStateList);
                    }
                }
            }
        });
    }

    public void setImageResource(int resId) {
        mImageResourceId = resId;

        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }

    /**
     * Passes both the normal and the selected image to SelectedImageView; unlike the
     * single-argument form, it stores nothing in mImageResourceId.
     */
    public void setImageResource(int resId, int selectedResId) {
        if (mImageView != null) {
            mImageView.setImageResource(resId, selectedResId);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Both child views must have been found during inflation, because they are used here
        // without a null check.
        if (selected == true) {
            mImageView.setSelected(true);
            mTextView.setSelected(true);
        } else {
            mImageView.setSelected(false);
            mTextView.setSelected(false);
        }
    }

    public void setText(String string) {
        mTextString = string;

        if (mTextView != null) {
            mTextView.setText(string);
        }
    }

}
