/*
 * A small discount label made of an arrow icon and a bold 12dip title, drawn in purple or red.
 * onFinishInflate binds the title by id and treats an image child as the icon, then applies size,
 * font, colour and drawable. setColorType changes the colour type and redraws colour and icon only
 * when the value actually changes. setTitle sets the text and shrinks the title width to the
 * measured text.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionDiscountTextLayout extends RefConstraintLayout {

    private ImageView mIcon;
    private SingleLineTextView mTitle;

    /**
     * Defaults to PURPLE. A type set before inflation finishes is still applied, because the init
     * methods read this field.
     */
    private SubscriptionDiscountColorType mColorType = SubscriptionDiscountColorType.PURPLE;

    // MARK: - Constructor

    public SubscriptionDiscountTextLayout(Context context) {
        super(context);
    }

    public SubscriptionDiscountTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionDiscountTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getDefaultTextColor() {
        if (mColorType == SubscriptionDiscountColorType.PURPLE) {
            return Color.rgb(218, 1, 255);
        }
        else {
            // Any type other than PURPLE, which today means only RED, gets the red text.
            return Color.rgb(255, 74, 74);
        }
    }

    private Typeface getDefaultTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_900);
    }

    private Drawable getIconImageDrawable() {
        return GlobalResource.getDrawable(getIconName());
    }

    private String getIconName() {
        if (mColorType == SubscriptionDiscountColorType.PURPLE) {
            return "iap_arrow_purple";
        }
        // Same rule as the text colour: anything other than PURPLE falls back to the red arrow.
        return "iap_arrow_red";
    }

    // MARK: - Init

    private void initIconView() {
        if (mIcon == null) {
            return;
        }

        mIcon.setImageDrawable(getIconImageDrawable());
    }

    private void initTitle() {
        if (mTitle == null) {
            return;
        }

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        mTitle.setTypeface(getDefaultTypeface());
        mTitle.setTextColor(getDefaultTextColor());
    }

    // MARK: - Refresh

    private void refresh() {
        if (mTitle != null) {
            mTitle.setTextColor(getDefaultTextColor());
        }

        if (mIcon != null) {
            mIcon.setImageDrawable(getIconImageDrawable());
        }
    }

    // MARK: - FinishInflate

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every image child overwrites mIcon because there is no early return, so the last one
        // visited wins.
        UIUtil.enumerateChild(this, (view, integer) -> {
            if (view instanceof SingleLineTextView) {
                if (integer == GlobalResource.getId("id", "subscription_timer_discount_text")) {
                    mTitle = (SingleLineTextView) view;
                    return;
                }
            }

            // Any image child is taken as the arrow icon
            if (view instanceof ImageView) {
                mIcon = (ImageView) view;
            }
        });

        initTitle();
        initIconView();
    }

    // MARK: - Setter

    public void setColorType(SubscriptionDiscountColorType type) {
        // Assigning the type it already has is a no-op and does not reload the drawable.
        if (type != mColorType) {
            mColorType = type;

            refresh();
        }
    }

    public void setTitle(String title) {
        if (mTitle == null) {
            return;
        }

        mTitle.setText(title);

        ViewGroup.LayoutParams layoutParams = mTitle.getLayoutParams();
        // The title width becomes its measured text width, truncated to int, so the label hugs the
        // text.
        layoutParams.width = (int) mTitle.getMeasureText();
        mTitle.setLayoutParams(layoutParams);
    }

    /**
     * Picks the text colour and arrow drawable. PURPLE is the default.
     */
    public enum SubscriptionDiscountColorType {
        RED, PURPLE, 
    }

}
