/*
 * A two-tab category bar: a FrameLayout holding two ContentCategoryButtons side by side with a
 * thin grey divider between them. init creates the first button, the line and the second button in
 * that order, because the line setup reads the first button. onMeasure gives each button half the
 * bar's width and its full height, and onLayout places all three children by hand from those
 * sizes. Button clicks only report a CategoryType to the registered listener. Selection changes
 * only through setSelectedCategory or setSelectedCategoryButton, which deselect the previous
 * button before selecting the new one.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.ui.content.ContentCategoryButton;

public class StickerCategoryLayout extends FrameLayout {

    public interface OnCategoryClickListener {
        void onCategoryClick(View view, CategoryType categoryType);
    }

    public enum CategoryType {
        FIRST, SECOND
    }

    /**
     * Divider size and top offset in pixels, filled in by initVerticalLine and read again by
     * onLayout on every layout pass.
     */
    private int mVerticalLineWidth;
    private int mVerticalLineHeight;
    private int mVerticalLineMarginTop;

    protected ContentCategoryButton mFirstCategoryButton;
    protected ContentCategoryButton mSecondCategoryButton;

    protected View mVerticalLine;

    /**
     * Currently selected button, or null before any selection; it is compared by reference against
     * the two category buttons.
     */
    protected ContentCategoryButton mSelectedCategoryButton;

    /**
     * May be null; both click handlers check for that before calling it, so clicks with no
     * listener do nothing.
     */
    protected OnCategoryClickListener mOnCategoryClickListener;


    public StickerCategoryLayout(Context context) {
        super(context);

        // Run initializing.
        init(context, null);
    }

    public StickerCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Run initializing.
        init(context, attrs);
    }

    public StickerCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Run initializing.
        init(context, attrs);
    }

    public StickerCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Run initializing.
        init(context, attrs);
    }

    /**
     * Any value other than FIRST, null included, returns the second button.
     */
    public ContentCategoryButton getCategoryButton(CategoryType categoryType) {
        if (categoryType == CategoryType.FIRST) {
            return mFirstCategoryButton;
        } else {
            return mSecondCategoryButton;
        }
    }

    /**
     * Icon names and title text are given by name. The normal title colour is white with alpha
     * 0x7b, so unselected titles are translucent and selected ones are opaque white. This and
     * getSecondCategoryOption are called from init during construction, so an override runs before
     * the subclass's own field initialisers.
     */
    protected OptionMap getFirstCategoryOption() {
        OptionMap optionMap = new OptionMap();

        optionMap.put("normal_icon_name", "sticker_list_stickers_i_off");
        optionMap.put("selected_icon_name", "sticker_list_stickers_i_on");
        optionMap.put("normal_title_color", Color.argb(0x7b, 0xff, 0xff, 0xff));
        optionMap.put("selected_title_color", Color.argb(0xff, 0xff, 0xff, 0xff));
        optionMap.put("title_text", GlobalResource.getString("stickers"));

        return optionMap;
    }

    protected OptionMap getSecondCategoryOption() {
        OptionMap optionMap = new OptionMap();

        optionMap.put("normal_icon_name", "sticker_list_giphy_i_off");
        optionMap.put("selected_icon_name", "sticker_list_giphy_i_on");
        optionMap.put("normal_title_color", Color.argb(0x7b, 0xff, 0xff, 0xff));
        optionMap.put("selected_title_color", Color.argb(0xff, 0xff, 0xff, 0xff));
        optionMap.put("title_text", GlobalResource.getString("giphy"));

        return optionMap;
    }

    /**
     * With no button selected, null does not equal the first button, so this reports SECOND.
     */
    public CategoryType getSelectedCategoryType() {
        return mSelectedCategoryButton == mFirstCategoryButton ? CategoryType.FIRST : CategoryType.SECOND;
    }

    protected void init(Context context, AttributeSet attrs) {

        // A view without an id is given a generated one here; an id set by the caller or from XML
        // is kept.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        // initVerticalLine reads mFirstCategoryButton, so the first button must exist before it.
        // Adding in this order also makes the FrameLayout's child order first button, line, second
        // button.
        initFirstCategoryButton(context);
        initVerticalLine(context);
        initSecondCategoryButton(context);
    }

    protected void initFirstCategoryButton(Context context) {

        OptionMap optionsMap = getFirstCategoryOption();

        mFirstCategoryButton = new ContentCategoryButton(context, optionsMap);
        mFirstCategoryButton.setTag(CategoryType.FIRST);

        mFirstCategoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only notifies the listener and does not select this button; the
                // selection stays as it was unless the listener calls setSelectedCategory.
                if (mOnCategoryClickListener != null) {
                    mOnCategoryClickListener.onCategoryClick(v, CategoryType.FIRST);
                }
            }
        });

        // A 0 by 0 size here does not limit the button, because onMeasure measures it again with
        // exact specs whenever the bar has a non-zero size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        mFirstCategoryButton.setLayoutParams(layoutParams);

        addView(mFirstCategoryButton);
    }

    protected void initSecondCategoryButton(Context context) {

        OptionMap optionsMap = getSecondCategoryOption();

        mSecondCategoryButton = new ContentCategoryButton(context, optionsMap);
        mSecondCategoryButton.setTag(CategoryType.SECOND);

        mSecondCategoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCategoryClickListener != null) {
                    mOnCategoryClickListener.onCategoryClick(v, CategoryType.SECOND);
                }
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        mSecondCategoryButton.setLayoutParams(layoutParams);

        addView(mSecondCategoryButton);
    }

    protected void initVerticalLine(Context context) {

        mVerticalLine = new View(context);
        mVerticalLine.setBackgroundColor(Color.parseColor("#404040"));

        mVerticalLineWidth = GlobalResource.getPxInt(1.0f);
        mVerticalLineHeight = GlobalResource.getPxInt(14.0f);
        mVerticalLineMarginTop = GlobalResource.getPxInt(15.0f);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mVerticalLineWidth, mVerticalLineHeight);
        // At this point the first button has not been measured, so its measured width is 0 and
        // this margin puts the line at the left edge. onLayout sets the line's real bounds from
        // the button's measured width.
        layoutParams.setMargins(mFirstCategoryButton.getMeasuredWidth(), mVerticalLineMarginTop, 0, 0);
        mVerticalLine.setLayoutParams(layoutParams);

        addView(mVerticalLine);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout runs first, so the explicit bounds set below replace whatever positions
        // FrameLayout assigned to these children.
        super.onLayout(changed, left, top, right, bottom);

        // Layout first category.
        int firstWidth = mFirstCategoryButton.getMeasuredWidth();
        mFirstCategoryButton.layout(0, 0, firstWidth, mFirstCategoryButton.getMeasuredHeight());

        // Layout vertical line.
        mVerticalLine.layout(firstWidth, mVerticalLineMarginTop, firstWidth + mVerticalLineWidth, mVerticalLineMarginTop + mVerticalLineHeight);

        // Layout second category.
        mSecondCategoryButton.layout(firstWidth + mVerticalLineWidth, 0, firstWidth + mSecondCategoryButton.getMeasuredWidth(), mSecondCategoryButton.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sizes the bar from its own specs first; the buttons are then measured
        // again below against that result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure width height by requested layout size.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Resize category width.
        int firstWidth = width / 2;

        // Integer halving drops a pixel on odd widths; for example, 721 gives 360 per button. When
        // either dimension is 0, the buttons keep whatever super.onMeasure gave them.
        if (width != 0 && height != 0) {
            mFirstCategoryButton.measure(MeasureSpec.makeMeasureSpec(firstWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mSecondCategoryButton.measure(MeasureSpec.makeMeasureSpec(firstWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        mOnCategoryClickListener = onCategoryClickListener;
    }

    public void setSelectedCategory(CategoryType selectedCategory) {
        setSelectedCategoryButton(selectedCategory == CategoryType.FIRST ? mFirstCategoryButton : mSecondCategoryButton);
    }

    public void setSelectedCategoryButton(ContentCategoryButton selectedCategoryButton) {

        // The previous button is deselected before the new one is selected. Passing the
        // already-selected button therefore leaves it selected, and passing null clears the
        // selection.
        ContentCategoryButton lastCategoryButton = mSelectedCategoryButton;
        mSelectedCategoryButton = selectedCategoryButton;

        if (lastCategoryButton != null) {
            lastCategoryButton.setSelected(false);
        }

        if (mSelectedCategoryButton != null) {
            mSelectedCategoryButton.setSelected(true);
        }
    }
}
