/*
 * Builds a category button: an icon and a title placed side by side inside a horizontally centered
 * inner frame. The OptionMap constructor reads icon resource names, title text, font and colors,
 * then calls init, which creates the inner frame, the icon and the title in that order. The
 * title's left margin is derived from the icon's measured width, so the icon must be created and
 * measured first. A single selected flag picks between the normal and selected drawable and title
 * color, and setSelected reapplies both through refresh.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;

public class ContentCategoryButton extends FrameLayout {

    /* variable */

    protected boolean mSelected;

    /**
     * Set to REGULAR_500 by the OptionMap constructor unless the map supplies "font_style".
     */
    protected GlobalFont.Style mFontStyle;

    protected FrameLayout mContentWrapView;
    protected ImageView mIconIamgeView;
    protected TextView mTitleView;

    /**
     * Drawable names resolved through GlobalResource.getDrawable each time an icon is applied,
     * first in initIconImageView and then in every refresh.
     */
    protected String mNormalResourceName;
    protected String mSelectedResourceName;

    protected String mTitleText;

    protected int mFontSize;
    protected int mSelectedTitleColor;
    protected int mNormalTitleColor;


    /* constructor */

    public ContentCategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ContentCategoryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Keys that are absent keep their defaults: style REGULAR_500, size from getTitleSize,
     * selected color WHITE and normal color GRAY. Icon names and title text stay null. Values are
     * cast directly, so a value of the wrong type throws ClassCastException.
     */
    public ContentCategoryButton(Context context, OptionMap resourceMap) {
        super(context);

        if (resourceMap.containsKey("normal_icon_name")) {
            mNormalResourceName = (String) resourceMap.get("normal_icon_name");
        }
        if (resourceMap.containsKey("selected_icon_name")) {
            mSelectedResourceName = (String) resourceMap.get("selected_icon_name");
        }
        if (resourceMap.containsKey("title_text")) {
            mTitleText = (String) resourceMap.get("title_text");
        }

        mFontStyle = GlobalFont.Style.REGULAR_500;
        if (resourceMap.containsKey("font_style")) {
            mFontStyle = (GlobalFont.Style) resourceMap.get("font_style");
        }
        // getTitleSize is overridable and runs before init, so a subclass default such as 20
        // replaces 14 unless "font_size" is given.
        mFontSize = getTitleSize();
        if (resourceMap.containsKey("font_size")) {
            mFontSize = (Integer) resourceMap.getInt("font_size");
        }
        mSelectedTitleColor = Color.WHITE;
        if (resourceMap.containsKey("selected_title_color")) {
            mSelectedTitleColor = (Integer) resourceMap.get("selected_title_color");
        }
        mNormalTitleColor = Color.GRAY;
        if (resourceMap.containsKey("normal_title_color")) {
            mNormalTitleColor = (Integer) resourceMap.get("normal_title_color");
        }

        // init runs last so the view builders see the fields read from the map.
        init(context, null);
    }


    protected Drawable getIconDrawable(boolean isSelected) {
        if (isSelected) {
            return getSelectedDrawable();
        } else {
            return getNormalDrawable();
        }
    }

    protected Drawable getNormalDrawable() {
        return GlobalResource.getDrawable(mNormalResourceName);
    }

    protected int getNormalTitleColor() {
        return mNormalTitleColor;
    }

    protected Drawable getSelectedDrawable() {
        return GlobalResource.getDrawable(mSelectedResourceName);
    }

    protected int getSelectedTitleColor() {
        return mSelectedTitleColor;
    }

    protected int getTitleColor(boolean isSelected) {
        if (isSelected) {
            return getSelectedTitleColor();
        } else {
            return getNormalTitleColor();
        }
    }

    /**
     * Uses the width measured at the end of initIconImageView. For example, an icon measured at
     * 48px gives 48 plus GlobalResource.getPxInt(8.0f).
     */
    protected int getTitleLeftMargin() {
        return mIconIamgeView.getMeasuredWidth() + GlobalResource.getPxInt(8.0f);
    }

    /**
     * Used as a dip size when the title is styled, giving 14dip by default.
     */
    protected int getTitleSize() {
        return 14;
    }

    protected String getTitleString() {
        return mTitleText;
    }

    /**
     * Reflects the measurement taken in initTitleView; the title is not re-measured later, so it
     * matches the text and style set at init.
     */
    protected Size getTitleTextSize() {
        return new Size(mTitleView.getMeasuredWidth(), mTitleView.getMeasuredHeight());
    }

    protected void init(Context context, AttributeSet attrs) {

        // Starting unselected means the first icon and title color are the normal ones.
        mSelected = false;

        // An id that is already set, for example from XML, is kept; only views without one get a
        // generated id.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        initContentWrapView(context);
        initIconImageView(context);
        initTitleView(context);
    }

    protected void initContentWrapView(Context context) {

        mContentWrapView = new FrameLayout(context);

        // The inner frame wraps its content and is centered horizontally, so the icon and title
        // are centered as one group. Both sit at its left edge, and the title is pushed right by
        // its margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mContentWrapView.setLayoutParams(layoutParams);

        addView(mContentWrapView);
    }

    protected void initIconImageView(Context context) {

        mIconIamgeView = new ImageView(context);
        mIconIamgeView.setId(View.generateViewId());
        mIconIamgeView.setImageDrawable(getIconDrawable(mSelected));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mIconIamgeView.setLayoutParams(layoutParams);
        // Measuring here, before the title view is built, is what gives getTitleLeftMargin a real
        // width instead of 0.
        mIconIamgeView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        mContentWrapView.addView(mIconIamgeView);

    }

    protected void initTitleView(Context context) {

        mTitleView = new TextView(context);
        mTitleView.setId(View.generateViewId());
        mTitleView.setTextColor(getTitleColor(false));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        mTitleView.setTypeface(GlobalFont.getTypeface(mFontStyle));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(getTitleLeftMargin(), 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTitleView.setLayoutParams(layoutParams);
        mTitleView.setText(getTitleString());
        mTitleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        mContentWrapView.addView(mTitleView);
    }

    /**
     * Only the title color and the icon change with the selection; text, font and size stay as set
     * at init.
     */
    protected void refresh() {

        int color = getTitleColor(mSelected);

        mTitleView.setTextColor(color);
        mIconIamgeView.setImageDrawable(getIconDrawable(mSelected));
    }

    /**
     * Does not call refresh, so a new color shows only after the next setSelected call.
     */
    public void setNormalTitleColor(int normalTitleColor) {
        mNormalTitleColor = normalTitleColor;
    }

    /**
     * Does not call super, so View's own selected flag and drawable state are left unchanged;
     * selection lives only in mSelected.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        refresh();
    }

    public void setSelectedTitleColor(int selectedTitleColor) {
        mSelectedTitleColor = selectedTitleColor;
    }

}
