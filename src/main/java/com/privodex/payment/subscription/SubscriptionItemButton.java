/*
 * A selectable subscription row: given a product key, it fills in a title, a price, a per-period
 * suffix, and either a yearly total or an original price, then styles them by key and selection
 * state. onFinishInflate finds the child views by resource id. setItemType must run after that and
 * before setSelected or refresh, because those read mKey, mType and the child fields. Each text
 * view gets an explicit pixel width from its measured text. refreshTotalTextViewWidth scales those
 * widths down in proportion when they exceed 84% of the row's width. getCountDownCenterX and
 * getDiscountCenterX give x positions inside the row.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.payment.subscription.SubscriptionLayout.SubscriptionType;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

/**
 * Child view fields stay null until onFinishInflate finds them, and mKey and mType stay null until
 * setItemType runs.
 */
public class SubscriptionItemButton extends RefConstraintLayout {

    /**
     * Holds every text view of the row; only refreshTotalTextViewWidth sets its width, through
     * setAllTextWrapLayout.
     */
    private RefConstraintLayout mAllTextWrapLayout;
    private SingleLineTextView mTitleText;
    private SubscriptionSelectIcon mSelectButton;

    /**
     * The price wrapper's width is always the price width plus the suffix width, set together in
     * setPriceLayoutParamsWidth.
     */
    private RefConstraintLayout mPriceWrapLayout;
    private SingleLineTextView mPriceText;
    private SingleLineTextView mPriceAdditionalText;

    /**
     * The wrapper, the yearly total text and its slash image are all given the same width by
     * setYearlyPriceLayoutParamsWidth.
     */
    private RefConstraintLayout mYearlyPriceWrapLayout;
    private SingleLineTextView mYearlyPriceText;
    private ImageView mYearlySlashView;

    /**
     * The wrapper, the original price text and its slash image share one width, set by
     * setOriginPriceLayoutParamsWidth.
     */
    private RefConstraintLayout mOriginPriceWrapLayout;
    private SingleLineTextView mOriginPriceText;
    private ImageView mOriginSlashView;

    /**
     * Compared case-insensitively with GlobalPayment keys throughout; methods that call
     * equalsIgnoreCase on it throw NullPointerException if setItemType has not run yet.
     */
    private String mKey;
    /**
     * Derived from mKey in setItemType; it picks the selected background drawable and which
     * additional price text is visible.
     */
    private SubscriptionType mType;

    /**
     * Mirrors the last setSelected value and drives the background, colors and font weights chosen
     * in refresh.
     */
    private boolean mIsSelected;


    /**
     * Only monthly and yearly keys get period titles, so discount, normal or any other key falls
     * through to the one-time purchase string.
     */
    private String getTitleString()
    {
        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumMonthlyKey())) {
            return GlobalResource.getString("iap_1month");
        }
        else
        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            return GlobalResource.getString("iap_12months");
        }
        else
        {
            return GlobalResource.getString("iap_one_time_purchase");
        }
    }

    /**
     * The size getters return dip values, applied with COMPLEX_UNIT_DIP in the init methods.
     */
    private float getTitleFontSize()
    {
        return 15.0f;
    }

    private float getPriceTextSize()
    {
        return 15.0f;
    }

    private float getPriceSlashTextSize()
    {
        return 11.5f;
    }

    private float getOriginPriceFontSize()
    {
        return 13.5f;
    }

    /**
     * The weight depends on the key, not on selection: yearly and discount rows always get
     * REGULAR_500, other rows REGULAR_400.
     */
    private Typeface getTitleFont()
    {
        if(isTextSelectable())
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    /**
     * The price and its suffix share getTotalTextFont, so both follow the same key-based weight
     * rule as the title.
     */
    private Typeface getPriceTextFont()
    {
        return getTotalTextFont();
    }

    private Typeface getPriceSlashFont()
    {
        return getTotalTextFont();
    }

    /**
     * Unlike the title, the original price weight follows selection, so it changes each time
     * refresh runs.
     */
    private Typeface getOriginPriceFont()
    {
        if(mIsSelected)
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    private Typeface getTotalTextFont()
    {
        if(isTextSelectable())
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    /**
     * The first color is used only for an unselected row whose key is neither yearly nor discount;
     * yearly and discount rows keep the second color whether selected or not.
     */
    private int getTextColor(){

        if(!mIsSelected && !isTextSelectable())
        {
            return Color.parseColor("#5D5D5E");
        }
        else
        {
            return Color.parseColor("#323234");
        }
    }

    /**
     * Selection alone picks this color. It is used only in initYearlyTotalPriceTextView; refresh
     * later recolors the yearly text and slash with getTextColor.
     */
    private int getYearlyTotalPriceColor()
    {
        if(mIsSelected)
        {
            return Color.parseColor("#FF4A4A");
        }
        else
        {
            return Color.parseColor("#323234");
        }
    }

    private int getOriginPriceSelectColor()
    {
        return GlobalResource.getColor("subscription_origin_selected");
    }

    private int getOriginPriceNormalColor()
    {
        return getTextColor();
    }

    /**
     * When selected, the color comes from the subscription_origin_selected resource; otherwise it
     * falls back to the shared getTextColor rule.
     */
    private int getOriginPriceColor()
    {
        if(mIsSelected)
        {
            return getOriginPriceSelectColor();
        }
        else
        {
            return getOriginPriceNormalColor();
        }
    }

    private Typeface getYearlyTotalPriceFont()
    {
        if(mIsSelected)
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else
        {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    private float getYearlyTotalPriceFontSize()
    {
        return 13.5f;
    }

    /**
     * True for the yearly and discount keys; this flag chooses the heavier title and price weights
     * and the second text color.
     */
    private boolean isTextSelectable()
    {
        return (mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey()) || mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey()));
    }

    /**
     * The Price object returned for the key is dereferenced directly to produce the formatted
     * currency text.
     */
    private String getPriceStringWithKey(String key) {
        return GlobalPayment.getPrice(key).getCurrencyText();
    }

    /**
     * Maps the row's key to the price shown as the original: a discount row shows the normal key's
     * price, a yearly row its own price, and any other key the monthly price.
     */
    private String getOriginPriceKey() {

        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey()))
        {
            return GlobalPayment.getPremiumNormalKey();
        }
        else
        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey()))
        {
            return GlobalPayment.getPremiumYearlyKey();
        }
        else
        {
            return GlobalPayment.getPremiumMonthlyKey();
        }
    }

    /**
     * Example: a monthly value of 4.99 gives 59.88, and Math.ceil makes it 60, formatted with the
     * monthly price's currency text, so the total is rounded up to a whole unit.
     */
    private String getYearlyTotalPriceString() {

        GlobalPayment.Price monthlyPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumMonthlyKey());
        double totalValue = monthlyPrice.getValue() * 12.0;

        return monthlyPrice.getCurrencyText(Math.ceil(totalValue));
    }

    private String getOriginPriceString() {
        return getPriceStringWithKey(getOriginPriceKey());
    }

    /**
     * A monthly key gives "/" plus iap_month and a yearly key "/" plus iap_yr; every other key
     * gets an empty suffix, whose measured width then sets the suffix view's width.
     */
    private String getPriceSlashString(String key) {
        if(key.equalsIgnoreCase(GlobalPayment.getPremiumMonthlyKey())) return "/" + GlobalResource.getString("iap_month");
        else
        if(key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) return "/" + GlobalResource.getString("iap_yr");
        else return "";
    }

    /**
     * Returning null when unselected clears any selected background left from an earlier refresh.
     */
    private Drawable getBackgroundDrawable(){
        if(!mIsSelected) return null;

        if(mType == SubscriptionType.EVENT)
        {
            return GlobalResource.getDrawable("subscription_item_selected_event_bg");
        }
        else
        if(mType == SubscriptionType.YEARLY)
        {
            return GlobalResource.getDrawable("subscription_item_selected_yearly_bg");
        }
        else
        {
            return GlobalResource.getDrawable("subscription_item_selected_normal_bg");
        }
    }


    public SubscriptionItemButton(Context context) {
        super(context);
    }

    public SubscriptionItemButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionItemButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks the children with UIUtil.enumerateChild and keeps each view whose type and resource id
     * both match. The select icon is matched by type alone, so if more than one is visited the
     * last one replaces the earlier. setClipChildren(false) here and on each wrapper lets children
     * draw outside their parent's bounds.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setClipChildren(false);

        UIUtil.enumerateChild(this, (v, viewId) -> {

            if( v instanceof RefConstraintLayout && viewId == GlobalResource.getId("id", "subscription_select_all_text_wrap") ) {

                mAllTextWrapLayout = (RefConstraintLayout) v;
                mAllTextWrapLayout.setClipChildren(false);
            }
            else
            if( v instanceof SingleLineTextView && viewId == GlobalResource.getId("id", "subscription_select_item_title") ) {
                mTitleText = (SingleLineTextView) v;
            }
            else
            if( v instanceof RefConstraintLayout && viewId == GlobalResource.getId("id", "subscription_select_item_price_wrap") ) {

                mPriceWrapLayout = (RefConstraintLayout) v;
                mPriceWrapLayout.setClipChildren(false);
            }
            else
            if( v instanceof SingleLineTextView && viewId == GlobalResource.getId("id", "subscription_select_item_price") ) {
                mPriceText = (SingleLineTextView) v;
            }
            else
            if( v instanceof SingleLineTextView && viewId == GlobalResource.getId("id", "subscription_select_item_price_slash") ) {
                mPriceAdditionalText = (SingleLineTextView) v;
            }
            else
            if( v instanceof RefConstraintLayout && viewId == GlobalResource.getId("id", "subscription_select_item_yearly_wrap") ) {

                mYearlyPriceWrapLayout = (RefConstraintLayout) v;
                mYearlyPriceWrapLayout.setClipChildren(false);
            }
            else
            if( v instanceof SingleLineTextView && viewId == GlobalResource.getId("id", "subscription_select_item_yearly_price") ) {
                mYearlyPriceText = (SingleLineTextView) v;
            }
            else
            if( v instanceof ImageView && viewId == GlobalResource.getId("id", "subscription_select_item_yearly_slash") ) {
                mYearlySlashView = (ImageView) v;
            }
            else
            if( v instanceof RefConstraintLayout && viewId == GlobalResource.getId("id", "subscription_select_item_origin_wrap") ) {

                mOriginPriceWrapLayout = (RefConstraintLayout) v;
                mOriginPriceWrapLayout.setClipChildren(false);
            }
            else
            if( v instanceof SingleLineTextView && viewId == GlobalResource.getId("id", "subscription_select_item_origin_price") ) {
                mOriginPriceText = (SingleLineTextView) v;
            }
            else
            if( v instanceof ImageView && viewId == GlobalResource.getId("id", "subscription_select_item_origin_slash") ) {
                mOriginSlashView = (ImageView) v;
            }
            else
            if( v instanceof SubscriptionSelectIcon) {
                mSelectButton = (SubscriptionSelectIcon) v;
            }

        });

    }

    //refresh visibility of yearly price and origin price
    private void refreshAdditionalPriceView()
    {
        // This method only changes the text views; the wrappers' visibility is changed only in
        // refresh, and only for the normal key.
        if(mYearlyPriceText == null) return;

        // YEARLY shows the yearly total, EVENT shows the original price, and every other type
        // hides both.
        if(mType == SubscriptionType.YEARLY)
        {
            mYearlyPriceText.setVisibility(VISIBLE);
            mOriginPriceText.setVisibility(GONE);
        }
        else if(mType == SubscriptionType.EVENT)
        {
            mOriginPriceText.setVisibility(VISIBLE);
            mYearlyPriceText.setVisibility(GONE);
        }
        else
        {
            mYearlyPriceText.setVisibility(GONE);
            mOriginPriceText.setVisibility(GONE);
        }
    }


    /**
     * Reapplies every state-dependent style; setSelected calls it, so inflation and setItemType
     * must both have happened first.
     */
    public void refresh()
    {
        refreshAdditionalPriceView();

        setBackground(getBackgroundDrawable());

        mTitleText.setTextColor(getTextColor());
        mTitleText.setTypeface(getTitleFont());

        mPriceText.setTextColor(getTextColor());
        mPriceText.setTypeface(getPriceTextFont());

        mPriceAdditionalText.setTextColor(getTextColor());
        mPriceAdditionalText.setTypeface(getPriceSlashFont());

        // Only a yearly row restyles its yearly text and slash, and a discount row only its
        // original-price views, matching which init method setItemType ran.
        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey()))
        {
            mYearlyPriceText.setTextColor(getTextColor());
            mYearlyPriceText.setTypeface(getYearlyTotalPriceFont());
            mYearlySlashView.setBackgroundColor(getTextColor());
        }

        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey()))
        {
            mOriginPriceText.setTextColor(getTextColor());
            mOriginPriceText.setTypeface(getOriginPriceFont());
            mOriginSlashView.setBackgroundColor(getTextColor());
        }

        // INVISIBLE keeps the wrappers' layout space; nothing in this class makes them visible
        // again.
        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumNormalKey()))
        {
            mYearlyPriceWrapLayout.setVisibility(INVISIBLE);
            mOriginPriceWrapLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Centers on the text area to the right of the icon wrap. Example: measured width 1000 and
     * icon wrap 200 give 800 of text area, so 400 + 200 = 600. Before measurement getMeasuredWidth
     * is 0, which gives -100 + 200 = 100.
     */
    public int getCountDownCenterX()
    {
        final int selectButtonWidth = (int) GlobalResource.getDimension("subscription_select_item_icon_wrap_width");
        final int totalTextWidth = ( getMeasuredWidth() - selectButtonWidth );
        return (int)(totalTextWidth / 2.0) + selectButtonWidth;
    }

    /**
     * Reads the title's layout-param width, which setTitleLayoutParamsWidth sets to a pixel value,
     * so this is meaningful only after setItemType. Example: icon 200, title 150 and margin 20
     * give 370, where the price wrapper begins.
     */
    public int getDiscountCenterX()
    {
        final int selectButtonWidth = (int) GlobalResource.getDimension("subscription_select_item_icon_wrap_width");
        final int priceWrapLeftMargin = (int) GlobalResource.getDimension("subscription_select_item_price_wrap_left_margin");

        final int titleTextWidth = mTitleText.getLayoutParams().width;
        final int priceWrapWidth = mPriceWrapLayout.getLayoutParams().width;

        return selectButtonWidth + titleTextWidth + priceWrapLeftMargin;
    }

    /**
     * The target is 84% of this row's layout-param width, so it relies on that being an explicit
     * pixel width. The child widths come from getWidth, so the children must already be laid out.
     */
    public void refreshTotalTextViewWidth(){

        final int totalWidth = (int) ( getLayoutParams().width * 0.84f );

        //title text
        final int titleTextWidth = mTitleText.getWidth();

        //price text
        final int priceWrapLeftMargin = (int) GlobalResource.getDimension("subscription_select_item_price_wrap_left_margin");
        final int priceTextWidth = mPriceText.getWidth();
        final int priceAdditionalTextWidth = mPriceAdditionalText.getWidth();

        //yearly price text or origin price text
        final int otherPriceWrapLeftMargin = (int) GlobalResource.getDimension("subscription_select_item_other_price_wrap_left_margin");
        final int yearlyPriceTextWidth = mYearlyPriceText.getWidth();
        // The original price width is counted with GlobalResource.getPxInt(1.0f) added to it.
        final int originPriceTextWidth = mOriginPriceText.getWidth() + GlobalResource.getPxInt(1.0f);

        //sumWidth
        final int sumWidth = (titleTextWidth + priceWrapLeftMargin + priceTextWidth + priceAdditionalTextWidth + otherPriceWrapLeftMargin + yearlyPriceTextWidth + originPriceTextWidth );

        // Scaling happens only when the sum is strictly larger. Example: total 840 and sum 1050
        // give a rate of 0.8, so a 300 title becomes 240. Margins are scaled too, and each int
        // cast truncates, so the scaled parts can add up a few pixels under the total. The wrapper
        // width is set in either case.
        if( totalWidth < sumWidth ) {

            float rate = (float) totalWidth / sumWidth;

            //convert values
            final int convertedOtherPriceLeftMargin = (int) (otherPriceWrapLeftMargin * rate);

            setTitleLayoutParamsWidth((int) (titleTextWidth * rate));
            setPriceLayoutParamsWidth(
                    (int) (priceTextWidth * rate),
                    (int) (priceAdditionalTextWidth * rate),
                    (int) (priceWrapLeftMargin * rate));
            setYearlyPriceLayoutParamsWidth(
                    (int) (yearlyPriceTextWidth * rate),
                    convertedOtherPriceLeftMargin);
            setOriginPriceLayoutParamsWidth(
                    (int) (originPriceTextWidth * rate),
                    convertedOtherPriceLeftMargin);

        }
        setAllTextWrapLayout(totalWidth);
    }

    /**
     * mIsSelected is stored before refresh because refresh reads it. mSelectButton must already
     * have been found by onFinishInflate.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        mIsSelected = selected;

        mSelectButton.setSelected(selected);

        refresh();
    }

    /**
     * Each init method returns early if its view is missing. It applies font, color, size and
     * text, then fixes the view's width to getMeasureText instead of leaving it to the layout.
     * refreshTotalTextViewWidth may shrink that width later.
     */
    private void initTitleTextView(String title)
    {
        if( mTitleText == null )
            return;

        mTitleText.setTypeface(getTitleFont());
        mTitleText.setTextColor(getTextColor());

        // The order puts the typeface, size and text in place before getMeasureText is read below.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleFontSize());
        mTitleText.setText(title);

        //set width
        final int textWidth = (int) mTitleText.getMeasureText();
        setTitleLayoutParamsWidth(textWidth);
    }

    private void initOriginPriceTextView()
    {
        if( mOriginPriceText == null )
            return;

        // The text comes from getOriginPriceKey, so for a discount row it is the normal key's
        // formatted price.
        mOriginPriceText.setText(getOriginPriceString());

        mOriginPriceText.setTextColor(getOriginPriceColor());
        mOriginPriceText.setTypeface(getOriginPriceFont());

        mOriginPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getOriginPriceFontSize());
        // The slash image takes the same color as the original price text.
        mOriginSlashView.setBackgroundColor(getOriginPriceColor());

        //set width
        final int textWidth = (int) mOriginPriceText.getMeasureText();
        final int leftMargin = (int) GlobalResource.getDimension("subscription_select_item_other_price_wrap_left_margin");

        setOriginPriceLayoutParamsWidth(textWidth, leftMargin);

    }

    /**
     * The price text gets the key's formatted price and the suffix view gets getPriceSlashString.
     * Both are measured separately and passed together so the wrapper can span both.
     */
    private void initPriceTextView(String key)
    {
        if( mPriceText == null && mPriceAdditionalText == null )
            return;

        mPriceText.setText(getPriceStringWithKey(key));

        mPriceText.setTypeface(getPriceTextFont());
        mPriceText.setTextColor(getTextColor());

        mPriceAdditionalText.setText(getPriceSlashString(key));

        mPriceAdditionalText.setTypeface(getPriceSlashFont());
        mPriceAdditionalText.setTextColor(getTextColor());

        // Sizes are applied before the measurements below, so each width reflects its own size (15
        // and 11.5 dip).
        mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPriceTextSize());
        mPriceAdditionalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPriceSlashTextSize());

        //set width
        final int textWidth = (int) mPriceText.getMeasureText();
        final int additionalTextWidth = (int) mPriceAdditionalText.getMeasureText();
        final int leftMargin = (int) GlobalResource.getDimension("subscription_select_item_price_wrap_left_margin");

        setPriceLayoutParamsWidth(textWidth, additionalTextWidth, leftMargin);
    }

    private void initYearlyTotalPriceTextView()
    {
        if( mYearlyPriceText == null )
            return;

        // The text is the rounded-up twelve-month total of the monthly price, not the yearly
        // product's own price.
        mYearlyPriceText.setText(getYearlyTotalPriceString());

        mYearlyPriceText.setTextColor(getYearlyTotalPriceColor());
        mYearlyPriceText.setTypeface(getYearlyTotalPriceFont());

        mYearlyPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getYearlyTotalPriceFontSize());
        mYearlySlashView.setBackgroundColor(getYearlyTotalPriceColor());

        //set width
        final int textWidth = (int) mYearlyPriceText.getMeasureText();
        final int leftMargin = (int) GlobalResource.getDimension("subscription_select_item_other_price_wrap_left_margin");

        setYearlyPriceLayoutParamsWidth(textWidth, leftMargin);
    }

    /**
     * Passing the params back through setLayoutParams is what makes the changed width take effect.
     */
    private void setAllTextWrapLayout(int width)
    {
        ViewGroup.LayoutParams layoutParams = mAllTextWrapLayout.getLayoutParams();

        layoutParams.width = width;
        mAllTextWrapLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sets an explicit pixel width for the title.
     */
    private void setTitleLayoutParamsWidth(int titleWidth){

        ViewGroup.LayoutParams layoutParams = mTitleText.getLayoutParams();

        layoutParams.width = titleWidth;
        mTitleText.setLayoutParams(layoutParams);
    }

    /**
     * The price and suffix views get their own widths, and the wrapper gets their sum plus the
     * left margin. The cast requires the wrapper's parent params to be
     * ConstraintLayout.LayoutParams.
     */
    private void setPriceLayoutParamsWidth(int priceTextWidth, int priceAdditionalTextWidth, int leftMargin){

        ViewGroup.LayoutParams layoutParams = mPriceText.getLayoutParams();

        layoutParams.width = priceTextWidth;
        mPriceText.setLayoutParams(layoutParams);

        layoutParams = mPriceAdditionalText.getLayoutParams();
        layoutParams.width = priceAdditionalTextWidth;

        mPriceAdditionalText.setLayoutParams(layoutParams);

        ConstraintLayout.LayoutParams wrapLayoutParams = (ConstraintLayout.LayoutParams) mPriceWrapLayout.getLayoutParams();

        wrapLayoutParams.width = priceTextWidth + priceAdditionalTextWidth;
        wrapLayoutParams.leftMargin = leftMargin;

        mPriceWrapLayout.setLayoutParams(wrapLayoutParams);
    }

    /**
     * The slash image gets the text's width, so it spans exactly the yearly total; the wrapper
     * takes the same width and the given left margin.
     */
    private void setYearlyPriceLayoutParamsWidth(int otherPriceTextWidth,  int leftMargin){

        ViewGroup.LayoutParams layoutParams = mYearlyPriceText.getLayoutParams();

        layoutParams.width = otherPriceTextWidth;
        mYearlyPriceText.setLayoutParams(layoutParams);

        layoutParams = mYearlySlashView.getLayoutParams();
        layoutParams.width = otherPriceTextWidth;

        mYearlySlashView.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams wrapLayoutParams = (ConstraintLayout.LayoutParams) mYearlyPriceWrapLayout.getLayoutParams();

        wrapLayoutParams.width = otherPriceTextWidth;
        wrapLayoutParams.leftMargin = leftMargin;

        mYearlyPriceWrapLayout.setLayoutParams(wrapLayoutParams);
    }

    /**
     * The same scheme for the original price: text, slash and wrapper share one width, and the
     * wrapper carries the left margin.
     */
    private void setOriginPriceLayoutParamsWidth(int otherPriceTextWidth, int leftMargin){

        ViewGroup.LayoutParams layoutParams = mOriginPriceText.getLayoutParams();

        layoutParams.width = otherPriceTextWidth;
        mOriginPriceText.setLayoutParams(layoutParams);

        layoutParams = mOriginSlashView.getLayoutParams();
        layoutParams.width = otherPriceTextWidth;

        mOriginSlashView.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams wrapLayoutParams = (ConstraintLayout.LayoutParams) mOriginPriceWrapLayout.getLayoutParams();

        wrapLayoutParams.width = otherPriceTextWidth;
        wrapLayoutParams.leftMargin = leftMargin;

        mOriginPriceWrapLayout.setLayoutParams(wrapLayoutParams);
    }

    public String getKey() {
        return mKey;
    }

    public SubscriptionType getType() {
        return mType;
    }

    /**
     * Entry point after inflation. The key and type are stored first because every helper below
     * reads them. Example: a yearly key gets the iap_12months title, a "/"+iap_yr suffix and a
     * yearly total. A discount key gets the one-time title, an empty suffix and the normal price
     * as the original. Any other key gets neither additional price.
     */
    public void setItemType(String key) {
        this.mKey = key;
        this.mType = SubscriptionType.getSubscriptionType(mKey);

        // The select icon learns the type here, before any setSelected call reaches it.
        mSelectButton.setType(mType);

        initTitleTextView(getTitleString());
        initPriceTextView(mKey);

        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey()))
        {
            initYearlyTotalPriceTextView();
        }
        else
        if(mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey()))
        {
            initOriginPriceTextView();
        }
    }

}
