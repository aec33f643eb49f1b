/*
 * Shows a menu entry as an icon above a one-line title, with an extra overlay icon for items whose
 * tag name contains "Format" and an optional round badge in the top-end corner. The code
 * constructor reads sizes, colors, font and margins from an option map, calls init, adds any
 * overlay and then calls initConstraintSet. Inflated views take the same path through
 * onFinishInflate, which first builds the MenuItem and style values from refStyle. init creates
 * the icon and title views and calls refresh, which copies the item's name, text size and image
 * into them. initConstraintSet needs mItem and mResourceSize set before it runs, and it leaves
 * mSet in place for the badge to reuse. Pressing dims the whole button, while setMenuEnabled dims
 * only its child views.
 */
package com.privodex.av.edit.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

public class MenuButton extends RefConstraintLayout {

    /**
     * Supplies the title, the image id and the tag name. The attribute constructors leave it null
     * until onFinishInflate fills it, and refresh skips the item fields while it is null.
     */
    protected MenuItem mItem;

    /**
     * Kept after initConstraintSet so setBadgeEnabled can add the badge's constraints to the same
     * set and apply it again. It is null until initConstraintSet has run.
     */
    protected ConstraintSet mSet;

    protected ImageView mImageView;
    protected ImageView mBadgeView;
    protected ImageView mFormatIconView;
    protected SingleLineTextView mTitleView;

    /**
     * Gives the height of the icon and of the format overlay. initConstraintSet reads it, so it
     * must be set first; the code constructor sets it only when the map has resource_size.
     */
    protected AGSize mResourceSize;
    /**
     * Stays 0 when neither the option map nor refStyle supplies a color. refresh applies it to the
     * title even when no item is set.
     */
    protected int mTextColor;
    /**
     * Holds a dip value, since refresh passes it with COMPLEX_UNIT_DIP.
     */
    protected float mTextSize;
    protected GlobalFont.Style mTextStyle;

    /**
     * These are the top margin above the icon and the bottom margin under the title, both used by
     * initConstraintSet. The code constructor defaults both to 0.
     */
    protected int mTopMargin;
    protected int mBottomMargin;

    protected String mTagName;

    /**
     * Sizes and colors are read through overridable methods, so a subclass changes the look by
     * overriding them. The pixel values come from GlobalResource.getPxInt.
     */
    protected int getTitleViewHeight() {
        return GlobalResource.getPxInt(14.0f);
    }

    protected int getTitleViewPaddingLeft() {
        return GlobalResource.getPxInt(3.0f);
    }

    protected int getTitleViewPaddingRight() {
        return GlobalResource.getPxInt(3.0f);
    }

    /**
     * Serves as the fallback text size and, in onFinishInflate, as the upper bound on a size taken
     * from refStyle.
     */
    protected float getDefaultTitleSize() {
        return 11.0f;
    }

    /**
     * One length sets the badge's intrinsic width and height and its constraint width and height,
     * so the oval is drawn as a circle.
     */
    protected int getBadgeLength() {
        return GlobalResource.getPxInt(4.0f);
    }

    protected int getBadgeColor() {
        return Color.argb(255, 29, 188, 254);
    }

    /**
     * onFinishInflate runs only for inflated views, so a button built with just a context never
     * gets an item or a constraint set.
     */
    public MenuButton(@NonNull Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public MenuButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MenuButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Options are read before init because init picks the typeface from mTextStyle and its refresh
     * call uses mTextSize and mTextColor. Without text_size the title is 11 dip, and without
     * top_margin or bottom_margin the margins are 0.
     */
    public MenuButton(@NonNull Context context, MenuItem item, OptionMap optionMap) {
        super(context, null);

        mItem = item;

        if (optionMap.containsKey("resource_size")) {
            mResourceSize = (AGSize) optionMap.get("resource_size");
        }

        if (optionMap.containsKey("text_color")) {
            mTextColor = optionMap.getInt("text_color");
        }

        if (optionMap.containsKey("text_size")) {
            mTextSize = optionMap.getFloat("text_size");
        } else {
            mTextSize = getDefaultTitleSize();
        }

        if (optionMap.containsKey("text_font")) {
            mTextStyle = (GlobalFont.Style) optionMap.get("text_font");
        }

        if (optionMap.containsKey("top_margin")) {
            mTopMargin = optionMap.getInt("top_margin");
        } else {
            mTopMargin = 0;
        }

        if (optionMap.containsKey("bottom_margin")) {
            mBottomMargin = optionMap.getInt("bottom_margin");
        } else {
            mBottomMargin = 0;
        }

        if (optionMap.containsKey("tag_name")) {
            mTagName = optionMap.getString("tag_name");
        }

        init(context, null, 0);
        // The overlay is added after init and before initConstraintSet, which looks it up by its
        // fixed id to pin it over the icon.
        if (mItem.getTagName() != null && mItem.getTagName().contains("Format")) {
            mFormatIconView = new ImageView(context);
            mFormatIconView.setId(R.id.av_editor_menu_format_inner_icon);
            mFormatIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mFormatIconView.setImageDrawable(GlobalResource.getDrawable("edit_main_format_i"));
            addView(mFormatIconView);
        }
        initConstraintSet();
    }

    protected void setItem(MenuItem item) {
        mItem = item;
    }

    /**
     * Gives this view an id if it has none, then adds the icon and title with generated ids so a
     * ConstraintSet can refer to them. The title uses mTextStyle, falling back to REGULAR_300, and
     * is centered with bottom gravity.
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {

        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        mImageView = new ImageView(context);
        mImageView.setId(View.generateViewId());
        addView(mImageView);

        mTextStyle = mTextStyle != null ? mTextStyle : GlobalFont.Style.REGULAR_300;

        mTitleView = new SingleLineTextView(context);
        mTitleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mTitleView.setGravity(Gravity.BOTTOM);
        mTitleView.setTypeface(GlobalFont.getTypeface(mTextStyle));
        mTitleView.setId(View.generateViewId());
        addView(mTitleView);

        // Runs with whatever item, size and color are set at this point. onFinishInflate calls
        // refresh again after it loads the style.
        refresh();
    }
    /**
     * Pins the icon to the top and both sides at mTopMargin, with the resource height. Pins the
     * title to the bottom at mBottomMargin, with a fixed height and small side insets. A format
     * overlay takes the icon's start, end and top and the same height, so it covers the icon.
     */
    protected void initConstraintSet() {

        mSet = new ConstraintSet();

        mSet.connect(mImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mTopMargin);
        mSet.constrainHeight(mImageView.getId(), mResourceSize.height);

        mSet.connect(mTitleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getTitleViewPaddingLeft());
        mSet.connect(mTitleView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getTitleViewPaddingRight());
        mSet.connect(mTitleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, mBottomMargin);
        mSet.constrainHeight(mTitleView.getId(), getTitleViewHeight());

        // The match is case-sensitive. The view with id av_editor_menu_format_inner_icon must
        // already be a child; onFinishInflate and the code constructor add it before calling here.
        if (mItem.getTagName() != null && mItem.getTagName().contains("Format")) {
            ImageView innerFormatIcon = findViewById(R.id.av_editor_menu_format_inner_icon);
            mSet.connect(innerFormatIcon.getId(), ConstraintSet.START, mImageView.getId(), ConstraintSet.START);
            mSet.connect(innerFormatIcon.getId(), ConstraintSet.END, mImageView.getId(), ConstraintSet.END);
            mSet.connect(innerFormatIcon.getId(), ConstraintSet.TOP, mImageView.getId(), ConstraintSet.TOP);
            mSet.constrainHeight(innerFormatIcon.getId(), mResourceSize.height);
        }

        mSet.applyTo(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mItem == null) {
            // When no item was given, the style supplies every item field, with the view's tag as
            // the tag name, and also the two margins. An item set earlier keeps its own margins.
            mItem = new MenuItem(MenuItem.Type.from(refStyle.type), refStyle.name, refStyle.tag, refStyle.mode, (String) getTag(), refStyle.resource.id, new AGSize(refStyle.resource.width, refStyle.resource.height), refStyle.marginWidth, refStyle.enabled);
            mTopMargin = refStyle.primary.top;
            mBottomMargin = refStyle.secondary.bottom;
        }

        // Icon size and text color always come from refStyle here, replacing any values set before
        // inflation finished.
        mResourceSize = new AGSize(refStyle.resource.width, refStyle.resource.height);
        mTextColor = refStyle.color;
        if (refStyle.length > 0) {
            // The converted length is capped at getDefaultTitleSize(), so the title never exceeds
            // 11. A length of 0 or less keeps the earlier size, or uses the default when none was set.
            mTextSize = Math.min(GlobalResource.getPxInt(refStyle.length), getDefaultTitleSize());
        } else if (mTextSize <= 0) {
            mTextSize = getDefaultTitleSize();
        }

        if (mItem.getTagName()!= null && mItem.getTagName().contains("Format")) {
            // An overlay made earlier is reused and given the fixed id that initConstraintSet and
            // changeInnerFormatIcon look up.
            if (mFormatIconView == null) {
                mFormatIconView = new ImageView(getContext());
            }
            mFormatIconView.setId(R.id.av_editor_menu_format_inner_icon);
            mFormatIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mFormatIconView.setImageDrawable(GlobalResource.getDrawable("edit_main_format_i"));
            addView(mFormatIconView);
        }

        // Constraints are applied after the overlay is added. refresh follows so the title picks
        // up the text size and color loaded above.
        initConstraintSet();

        refresh();
    }

    /**
     * The item's text, size and image are set only when an item exists; the color is applied
     * either way.
     */
    protected void refresh() {

        if (mItem != null) {

            setTitleText(mItem.getName());
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);

            setImageView(mItem.getImageId());
        }

        mTitleView.setTextColor(mTextColor);
    }

    /**
     * Dims the whole button, so this compounds with setMenuEnabled's child alpha. A disabled
     * button that is pressed shows its icon at 0.5 × 0.5 = 0.25.
     */
    protected void refreshButtonPressed() {
        if (isPressed()) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

    public MenuItem getItem() {
        return mItem;
    }

    public void setTitleText(CharSequence titleText) {
        mTitleView.setText(titleText);
    }

    public void setImageView(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * Works only on Format items; the lookup finds the view only when it was added for a Format item.
     */
    public void changeInnerFormatIcon(int resId) {
        ImageView innerFormatIcon = findViewById(R.id.av_editor_menu_format_inner_icon);
        innerFormatIcon.setImageDrawable(GR.drawable(resId));
    }

    /**
     * Changes only the alpha of the title, the icon and the format overlay; the view's enabled
     * state is not touched.
     */
    public void setMenuEnabled(boolean enabled) {

        float alpha = enabled ? 1.0f : 0.5f;

        if (mTitleView != null) {
            mTitleView.setAlpha(alpha);
        }
        if (mImageView != null) {
            mImageView.setAlpha(alpha);
        }
        if (mFormatIconView != null) {
            mFormatIconView.setAlpha(alpha);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // The dimming runs after super so isPressed already returns the new state.
        super.setPressed(pressed);
        refreshButtonPressed();
    }

    /**
     * Turning the badge on builds a filled, antialiased oval once and pins it to the top-end
     * corner through mSet, which must already exist. Turning it on again while it exists does
     * nothing. Turning it off removes the view and clears the field, so the next call builds a new
     * badge with a new id.
     */
    public void setBadgeEnabled(boolean enabled) {
        if (mBadgeView == null && enabled) {
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.setIntrinsicWidth(getBadgeLength());
            drawable.setIntrinsicHeight(getBadgeLength());
            drawable.getPaint().setColor(getBadgeColor());
            drawable.getPaint().setStyle(Paint.Style.FILL);
            drawable.getPaint().setAntiAlias(true);

            mBadgeView = new ImageView(getContext());
            mBadgeView.setId(View.generateViewId());
            mBadgeView.setImageDrawable(drawable);

            addView(mBadgeView);

            mSet.connect(mBadgeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mBadgeView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            mSet.constrainWidth(mBadgeView.getId(), getBadgeLength());
            mSet.constrainHeight(mBadgeView.getId(), getBadgeLength());
            mSet.applyTo(this);

        } else if (mBadgeView != null && !enabled) {
            removeView(mBadgeView);
            mBadgeView = null;
        }
    }

    /**
     * Also returns false while the badge exists but isShown is false, as when this button or an
     * ancestor is hidden.
     */
    public boolean isBadgeEnabled() {
        return mBadgeView != null && mBadgeView.isShown();
    }
}
