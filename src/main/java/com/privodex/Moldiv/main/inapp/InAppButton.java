/*
 * Builds one purchase tile: a bold price label near the top, an optional one-line description
 * strip below it, and a rounded action button near the bottom with its caption label drawn over
 * it. An optional countdown badge can straddle the top edge. Every child is measured and laid out
 * by hand, from this view's measured width and height and from sizes scaled by getContentScale().
 * A constructor must therefore fix the measured size before init runs. After construction, callers
 * can decorate the description with partial strike bars and a trailing image, or swap the
 * description text and badge. The static helpers prepare the TextViews that the constructors read
 * text, colour and size from.
 */
package com.privodex.Moldiv.main.inapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextLabel;
import com.pelratec.control.ui.ControlViewGroup;

public class InAppButton extends ControlViewGroup {

    private static final String TAG = InAppButton.class.getSimpleName();

    /**
     * Margins copied from the constructor arguments in init and read by the bounds helpers: the
     * description strip top, the gap under the action button, and the price label top.
     */
    private float descriptionLabelMarginTop;
    private float actionButtonMarginBottom;
    private float priceLabelMarginTop;

    /**
     * Made non-clickable in init, so touches reach this view; its pressed look is driven from
     * setPressed.
     */
    private Button actionButton;
    private TextLabel actionLabel;
    private ControlViewGroup descriptionView;
    /**
     * Null unless a description was passed to init; setDescriptionAttributedString replaces it
     * with a new label, so the short addDescriptionStroke overload always targets the current one.
     */
    public TextLabel descriptionLabel;
    private TextLabel priceLabel;
    private TextLabel tagTitleLabel;

    /**
     * Uses default margins of getPx(12) for the description top, getPx(10) under the button and
     * getPx(29) for the price top, with the scaled price font size.
     */
    public InAppButton(Context context, Rect bounds, String price, TextView description, TextView action) {
        super(context);
        // init reads getMeasuredWidth/Height to centre and bottom-align children, so the size has
        // to be set before it is called; otherwise every child would be placed as if the view were
        // 0 by 0.
        setMeasuredDimension(bounds.width(), bounds.height());
        init(price, description, action, GlobalResource.getPx(12), GlobalResource.getPx(10), GlobalResource.getPx(29), getPriceLabelFontSize());
    }

    public InAppButton(Context context, Rect bounds, String price, TextView description, TextView action, float descriptionMarginTopDp, float actionButtonMarginBottomDp) {
        super(context);
        setMeasuredDimension(bounds.width(), bounds.height());
        init(price, description, action, descriptionMarginTopDp, actionButtonMarginBottomDp, GlobalResource.getPx(29), getPriceLabelFontSize());
    }

    /**
     * Same as the other constructors, but also sets layout params of the exact bounds size, so a
     * parent that lays out by params keeps the hand-computed size.
     */
    public InAppButton(Context context, Rect bounds, String price, TextView description, TextView action, float descriptionMarginTopDp, float actionButtonMarginBottomDp, float priceLabelMarginTopDp, float priceLabelFontSizeDp) {
        super(context);
        setMeasuredDimension(bounds.width(), bounds.height());
        setLayoutParams(new ViewGroup.LayoutParams(bounds.width(), bounds.height()));
        init(price, description, action, descriptionMarginTopDp, actionButtonMarginBottomDp, priceLabelMarginTopDp, priceLabelFontSizeDp);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The inner button is not clickable and never gets touch events itself, so forwarding the
        // state here is what makes its background show the pressed state when the whole tile is
        // pressed.
        actionButton.setPressed(pressed);
    }
    
    /**
     * Builds a detached description strip (container plus label) sized the same way init sizes its
     * own, but does not add it to this view; the label is laid out at 0,0, while the container is
     * only measured and never laid out here.
     */
    public ControlViewGroup getDescriptionView(TextView description) {
        Rect descriptionStringBounds = new Rect();
        description.getGlobalVisibleRect(descriptionStringBounds);

        Rect descriptionTextBounds = new Rect();
        description.getPaint().getTextBounds(description.getText().toString(), 0, description.getText().length(), descriptionTextBounds);

        // Passing 0 for the image width and margin makes the container exactly as wide as the
        // rounded text width, centred in this view at descriptionLabelMarginTop.
        Rect descriptionBounds = getDescriptionViewBounds(descriptionTextBounds.width(), 0, 0);

        ControlViewGroup descriptionView = new ControlViewGroup(getContext());
        descriptionView.setClipChildren(false);
        descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(descriptionBounds.height(), View.MeasureSpec.EXACTLY));

        AGSize tempSize = getDescriptionLabelSize(descriptionTextBounds.width());
        TextLabel descriptionLabel = new TextLabel(getContext());
        descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(tempSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tempSize.height, View.MeasureSpec.EXACTLY));
        descriptionLabel.layout(0, 0, tempSize.width, tempSize.height);
        descriptionLabel.setTextColor(description.getCurrentTextColor());
        descriptionLabel.setTextSize(description.getTextSize());
        descriptionLabel.setText(description.getText().toString());
        descriptionView.addView(descriptionLabel);

        return descriptionView;
    }

    /**
     * Does nothing when init was given no description, because descriptionView is still null then;
     * otherwise it rebuilds the strip and label for the new text.
     */
    public void setDescriptionAttributedString(TextView description) {
        if(descriptionView != null) {
            // Dropping the old container also drops any strike bars or tail image added to it, so
            // those have to be added again after this call.
            removeView(descriptionView);
            Rect descriptionStringBounds = new Rect();
            description.getPaint().getTextBounds(description.getText().toString(), 0, description.getText().length(), descriptionStringBounds);
            final Rect descriptionViewBounds = getDescriptionViewBounds(descriptionStringBounds.width(), 0, 0);
            descriptionView = new ControlViewGroup(getContext());
            descriptionView.setClipChildren(false);
            descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));
            descriptionView.layout(descriptionViewBounds.left, descriptionViewBounds.top, descriptionViewBounds.right, descriptionViewBounds.bottom);
            addView(descriptionView);
            final AGSize tempSize = getDescriptionLabelSize(descriptionStringBounds.width());
            descriptionLabel = new TextLabel(getContext());
            descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(tempSize.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(tempSize.height, View.MeasureSpec.EXACTLY));
            descriptionLabel.layout(0, 0, tempSize.width, tempSize.height);

            descriptionLabel.setTextColor(description.getCurrentTextColor());
            descriptionLabel.setTextSize(description.getTextSize());
            descriptionLabel.setText(description.getText().toString());
            descriptionView.addView(descriptionLabel);
        }
    }

    public void addDescriptionStroke(int start, int end, int color) {
        addDescriptionStroke(start, end, color, descriptionLabel);
    }

    /**
     * Adds a 1-pixel-high bar, vertically centred, across part of the target's text. When start is
     * 0 it covers [0, end). Otherwise it runs from start to end.
     * substring() throws if start or end is past the text length.
     */
    public void addDescriptionStroke(int start, int end, int color, TextLabel target) {
        // Horizontal offset of the centred text inside the label; e.g. a 200-wide label holding
        // 160 pixels of text gives 20.
        int _startX = (target.getMeasuredWidth() - (target.getTextBounds().width())) / 2;
        Rect stringFirstBounds = new Rect();
        Rect strokeBounds;
        ViewGroup.LayoutParams params;
        // With no prefix, the bar starts at the ink left edge of the first glyph
        // (stringFirstBounds.left) instead of at 0, so it lines up with the drawn text.
        if (start == 0) {
            String stringFirst = target.getLabelText().substring(start, end);
            target.label.getPaint().getTextBounds(stringFirst, 0, stringFirst.length(), stringFirstBounds);
            // Vertical centring uses integer division: for a label 20 high and a bar h pixels
            // high, top is (20 - h) / 2 and bottom is top + h.
            strokeBounds = new Rect(stringFirstBounds.left + _startX, (target.getMeasuredHeight() - GlobalResource.getPxInt(1))/2,
                    stringFirstBounds.left + stringFirstBounds.width() + _startX , (target.getMeasuredHeight() - GlobalResource.getPxInt(1))/2 + GlobalResource.getPxInt(1));
            params = new ViewGroup.LayoutParams(stringFirstBounds.width(), GlobalResource.getPxInt(1));
        } else {
            String string = target.getLabelText();
            String stringHead = string.substring(0, start);
            String stringSecond = string.substring(start, end);
            // getTextBounds()로 텍스트의 영역을 측정하면 출력되는 텍스트의 l값과 r값이 left, right에서 떨어진 자리가 나온다. 영역의 바운더리 자체는 적용시켜주어야 한다.
            Rect stringHeadBounds = new Rect();
            Rect stringSecondBounds = new Rect();
            target.label.getPaint().getTextBounds(stringHead, 0, stringHead.length(), stringHeadBounds);
            target.label.getPaint().getTextBounds(stringSecond, 0, stringSecond.length(), stringSecondBounds);
            // The bar starts after the ink width of the prefix and spans the ink width of the
            // marked part; e.g. startX 20, prefix 40, marked 30 gives x from 60 to 90.
            strokeBounds = new Rect(_startX + stringHeadBounds.width(), (target.getMeasuredHeight() - GlobalResource.getPxInt(1))/2,
                    _startX + (stringHeadBounds.width() + stringSecondBounds.width()), (target.getMeasuredHeight() - GlobalResource.getPxInt(1))/2 + GlobalResource.getPxInt(1));
            params = new ViewGroup.LayoutParams(stringSecondBounds.width(), GlobalResource.getPxInt(1));
        }

        View stroke = new View(getContext());
        stroke.measure(View.MeasureSpec.makeMeasureSpec(strokeBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(strokeBounds.height(), View.MeasureSpec.EXACTLY));
        stroke.layout(strokeBounds.left, strokeBounds.top, strokeBounds.right, strokeBounds.bottom);
        // Params are set only after layout; the position comes from the explicit layout call, and
        // the params merely carry the same width and height.
        stroke.setLayoutParams(params);

        stroke.setBackgroundColor(color);
        target.addView(stroke);
    }

    /**
     * Targets descriptionView, so a description must have been given to init, or set later, before
     * calling this.
     */
    public void addDescriptionTailImage(Drawable drawable, Point point, AGSize size) {
        addDescriptionTailImage(drawable, point, size, descriptionView);
    }

    public void addDescriptionTailImage(Drawable drawable, Point point, AGSize size, ViewGroup target) {
        ImageView tailBaloon = new ImageView(getContext());

        tailBaloon.measure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
        // The image starts point.x pixels past the target's current right edge, in the target's
        // own coordinates.
        int left = point.x + target.getMeasuredWidth();
        // Centred on the target's height, then shifted by point.y; e.g. a target 20 high with a
        // 12-high image and point.y 0 gives top 4.
        int top = (target.getMeasuredHeight() - size.height)/2 + point.y;
        int right = left + size.width;
        int bottom = top + size.height;
        tailBaloon.layout(left, top, right, bottom);

        tailBaloon.setImageDrawable(drawable);
        target.addView(tailBaloon);

        AGSize targetSize = new AGSize(target.getMeasuredWidth(), target.getMeasuredHeight());
        // The target is widened by size.width + point.x and re-centred in this view; e.g. 100
        // wide, a 20-wide image and point.x 4 give 124, and in a 300-wide tile left = round(176 /
        // 2) = 88. Each further call places its image after the already-widened edge.
        Rect descriptionBounds = getDescriptionViewBounds(targetSize, 0, size.width + point.x );
        target.measure(View.MeasureSpec.makeMeasureSpec(descriptionBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(descriptionBounds.height(), View.MeasureSpec.EXACTLY));
        target.layout(descriptionBounds.left, descriptionBounds.top, descriptionBounds.right, descriptionBounds.bottom);
    }

    /**
     * Keeps at most one badge: any earlier one is removed before the new one is added.
     */
    public void addTagTitle(String tagTitleString) {
        if(tagTitleLabel != null) removeView(tagTitleLabel);
        tagTitleLabel = getTagTitleView(tagTitleString);
        addView(tagTitleLabel);
    }

    public TextLabel getTagTitleView(String tagTitleString){
        return getTagTitleView(tagTitleString, Color.WHITE);
    }

    /**
     * Builds, but does not add, a centred badge on the red square background, sized for the widest
     * countdown text rather than for tagTitleString.
     */
    public TextLabel getTagTitleView(String tagTitleString, int color){
        Drawable bkgDrawable = GlobalResource.getDrawable("iap_square_red");

        /**
         *  째깍째깍 할 때 크기 변화 제어.. 동적으로 바뀌는 글자 width에 따라 버튼 크기 조정.
         */
        float tagTitleViewFontSize= getTagTitleViewFontSize();
        // The width comes from this fixed template with a 00:00:00 time, not from the passed text,
        // so the badge keeps its size as the countdown digits change.
        String tagTitleString_ = GlobalResource.getString("iap_limited_time") + " 00:00:00";
        Paint paint = new Paint();
        paint.setTextSize(tagTitleViewFontSize);
        float textWidth	= paint.measureText(tagTitleString_);
        // getPx(3) of slack over the measured text; getTagTitleViewBounds then adds a margin equal
        // to the badge height.
        Rect bkgBounds = getTagTitleViewBounds(textWidth + GlobalResource.getPx(3));

        TextLabel tagTitleView = new TextLabel(getContext());
        tagTitleView.measure(View.MeasureSpec.makeMeasureSpec(bkgBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bkgBounds.height(), View.MeasureSpec.EXACTLY));
        // The bounds have a negative top, so the badge pokes above this view; init disables child
        // clipping so that part stays visible.
        tagTitleView.layout(bkgBounds.left, bkgBounds.top, bkgBounds.right, bkgBounds.bottom);
        tagTitleView.setClipChildren(false);
        tagTitleView.setTextColor(color);
        tagTitleView.setTextSize(tagTitleViewFontSize);
        tagTitleView.setText(tagTitleString);
        tagTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        tagTitleView.setGravity(Gravity.CENTER);
        tagTitleView.setBackground(bkgDrawable);

        return  tagTitleView;
    }

    /**
     * The three margin fields must be set before any bounds helper runs, since
     * getPriceLabelBounds, getActionButtonBounds and getDescriptionViewBounds read them. Children
     * are added in the order price, button, caption, description, so later ones draw on top.
     */
    private void init(String price, TextView description, TextView action, float descriptionLabelMarginTopDp, float actionButtonMarginBottomDp, float priceLabelMarginTopDp, float priceLabelFontSizeDp) {

        // 0. 기본 설정
        setClipChildren(false);

        // 1. 변수 설정
        descriptionLabelMarginTop = descriptionLabelMarginTopDp;
        // Both parameter values are stored as given, with no conversion.
        actionButtonMarginBottom = actionButtonMarginBottomDp;
        priceLabelMarginTop = priceLabelMarginTopDp;

        // Price label
        Rect _priceLabelBounds = getPriceLabelBounds();
        // A fixed-width box (getPriceLabelSize) centred horizontally at priceLabelMarginTop, with
        // the text centred by gravity inside it.
        this.priceLabel = new TextLabel(getContext());

        priceLabel.measure(View.MeasureSpec.makeMeasureSpec(_priceLabelBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(_priceLabelBounds.height(), View.MeasureSpec.EXACTLY));
        priceLabel.layout(_priceLabelBounds.left,_priceLabelBounds.top , _priceLabelBounds.right, _priceLabelBounds.bottom);

        priceLabel.setBackgroundColor(Color.TRANSPARENT);
        priceLabel.setTextColor(Color.argb(255, 36, 36, 36));
        priceLabel.setTextSize(priceLabelFontSizeDp);
        priceLabel.setText(price);

        priceLabel.setTypeface(this.getPriceLabelFont(), Typeface.BOLD);
        priceLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        priceLabel.setGravity(Gravity.CENTER);

        addView(priceLabel);

        // Action label
        Rect actionStringBounds = new Rect();
        action.getPaint().getTextBounds(action.getText().toString(), 0, action.getText().length(), actionStringBounds);

        Drawable buttonDrawable = GlobalResource.getDrawable("iap_square_blue");

        actionButton = new Button(getContext());
        // Touches go to this view rather than to the inner button.
        actionButton.setClickable(false);

        // The button width follows the caption's ink width plus getActionButtonMarginWidth(), so
        // longer captions give wider buttons.
        Rect bkgBounds = getActionButtonBounds(actionStringBounds.width());

        actionButton.measure(View.MeasureSpec.makeMeasureSpec(bkgBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bkgBounds.height(), View.MeasureSpec.EXACTLY));
        actionButton.layout(bkgBounds.left, bkgBounds.top, bkgBounds.right, bkgBounds.bottom);
        actionButton.setBackground(buttonDrawable);
        // Removes the button's default state-list animator, so pressing changes only its
        // background drawable state.
        actionButton.setStateListAnimator(null);

        addView(actionButton);

        {
            // Make Label
            actionLabel = new TextLabel(this.getContext());

            // 버튼보다 가로/세로 2씩 크게 만들고 버튼 중앙에 배치한다.
            int width = bkgBounds.width() + 2;
            int height =bkgBounds.height() + 2;

            actionLabel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            // Centres a box 2 pixels larger than the button on the button's centre; e.g. a 75 by
            // 18 button centred at (150, 181) gives a 77 by 20 label with left = 150 - 77/2 = 112
            // (integer division) and top = 181 - 10 = 171.
            int left = Math.round(bkgBounds.centerX() - width/2);
            int top = Math.round(bkgBounds.centerY() - height/2);
            int right = left + width;
            int bottom = top + height;
            actionLabel.layout(left, top, right, bottom);
            actionLabel.setTextColor(action.getCurrentTextColor());
            actionLabel.setTextSize(action.getTextSize());
            actionLabel.setText(action.getText().toString());
            // Added after the button, so the caption draws above the button background.
            addView(actionLabel);
            actionLabel.setBackgroundColor(Color.TRANSPARENT);
        }

        // With no description, descriptionView and descriptionLabel stay null, and only the price
        // label and button are built.
        if(description != null) {
            // Note : description label
            Rect descriptionStringBounds = new Rect();

            {
                TextPaint textPaint = description.getPaint();
                textPaint.setTextSize(description.getTextSize());
                textPaint.setTypeface(description.getTypeface());
                // The strip width is the ink width of the whole text at the description's own size
                // and typeface.
                textPaint.getTextBounds(description.getText().toString(), 0, description.getText().length(), descriptionStringBounds);
            }

            // Zero image width and margin: the container is exactly the label size, centred
            // horizontally at descriptionLabelMarginTop.
            Rect descriptionBounds = getDescriptionViewBounds(descriptionStringBounds.width(), 0, 0);
            descriptionView = new ControlViewGroup(getContext());
            descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionBounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(descriptionBounds.height(), View.MeasureSpec.EXACTLY));
            descriptionView.layout(descriptionBounds.left, descriptionBounds.top, descriptionBounds.right, descriptionBounds.bottom);
            addView(descriptionView);

            AGSize descriptionLabelSize = getDescriptionLabelSize(descriptionStringBounds.width());
            descriptionLabel = new TextLabel(getContext());
            descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.height, View.MeasureSpec.EXACTLY));
            // The label fills the container from its origin; strokes and tail images are later
            // placed in these coordinates.
            descriptionLabel.layout(0, 0, descriptionLabelSize.width, descriptionLabelSize.height);

            descriptionLabel.setTextColor(description.getCurrentTextColor());
            descriptionLabel.setTextSize(description.getTextSize());
            descriptionLabel.setText(description.getText().toString());
            descriptionView.addView(descriptionLabel);
            descriptionView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The button is centred horizontally and its bottom sits actionButtonMarginBottom above this
     * view's bottom. E.g. a 300 by 200 tile, caption 60, margin width 15, height 18 and bottom
     * margin 10 give left = round(225 / 2) = 113 (rounding the .5 up), right 188, top 172, bottom
     * 190.
     */
    private Rect getActionButtonBounds(float actionLabelWidth) {
        float actionButtonMarginWidth = getActionButtonMarginWidth();

        float left = Math.round(Math.floor(getMeasuredWidth() - (actionLabelWidth + actionButtonMarginWidth)) / 2);
        float top = Math.round(getMeasuredHeight() - actionButtonMarginBottom - getActionButtonHeight());
        float right = left + actionLabelWidth + actionButtonMarginWidth;
        float bottom = top + getActionButtonHeight();

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * The strip width is imageViewWidth + label width + imageViewMarginRight, and its height is
     * the fixed description height. The leftover width is rounded to an int before halving, so an
     * odd leftover drops its half pixel; e.g. 300 - 101 gives 199 / 2 = 99.
     */
    private Rect getDescriptionViewBounds(float descriptionLabelWidth, float imageViewWidth, float imageViewMarginRight) {
        AGSize descriptionLabelSize = getDescriptionLabelSize(descriptionLabelWidth);

        float descriptionBkgWidth = imageViewWidth + descriptionLabelSize.width + imageViewMarginRight;
        float descriptionBkgHeight = descriptionLabelSize.height;

        float left = Math.round(getMeasuredWidth() - descriptionBkgWidth) / 2;
        float top = Math.round(descriptionLabelMarginTop);
        float right = Math.round(left + descriptionBkgWidth);
        float bottom = Math.round(top + descriptionBkgHeight);

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * Like the float overload, but it takes an already-known size and halves before rounding: a
     * leftover of 199 gives round(99.5) = 100.
     */
    private Rect getDescriptionViewBounds(AGSize descriptionLabelSize, float imageViewWidth, float imageViewMarginRight) {
        float descriptionBkgWidth = imageViewWidth + descriptionLabelSize.width + imageViewMarginRight;
        float descriptionBkgHeight = descriptionLabelSize.height;

        float left = Math.round((getMeasuredWidth() - descriptionBkgWidth) / 2);
        float top = Math.round(descriptionLabelMarginTop);
        float right = Math.round(left + descriptionBkgWidth);
        float bottom = Math.round(top + descriptionBkgHeight);

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * The width is the rounded text width, and the height never depends on the text; it is the
     * scaled description font size plus getPx(2).
     */
    private AGSize getDescriptionLabelSize(float descriptionStringWidth) {
        float width = descriptionStringWidth;
        float height = getDescriptionLabelHeight();

        return new AGSize(Math.round(width), Math.round(height));
    }

    public static TextView getDescriptionAttributedString(TextView textView, String string) {
        return getDescriptionAttributedString(textView, string, InAppButton.getDescriptionAttributedStringFontSize());
    }

    public static TextView getDescriptionAttributedString(TextView textView, String string, float fontSize){
        if(textView != null) {
            // A rough box of one font size per character, one font size high; e.g. 5 characters at
            // 14 pixels give 70 by 14. Callers must pass a non-null string when textView is
            // non-null, since its length is read.
            textView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(string.length() * fontSize), Math.round(fontSize)));
            textView.measure(View.MeasureSpec.makeMeasureSpec(Math.round(string.length() * fontSize), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.round(fontSize), View.MeasureSpec.EXACTLY));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(InAppButton.getDescriptionPointColor());
            // The size is applied in raw pixels, so it matches the floor-scaled value computed by
            // getDescriptionAttributedStringFontSize.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            textView.setIncludeFontPadding(false);
            textView.setText(string);
        }
        return textView;
    }

    public static int getDescriptionPointColor() {
        return Color.argb(255, 255, 54, 54);
    }

    /**
     * getPx(14.5) times the content scale, floored to whole pixels.
     */
    public static float getDescriptionAttributedStringFontSize() {
        float fontSize;

        fontSize = GlobalResource.getPx(14.5f) * getContentScale();

        return (float) Math.floor(fontSize);
    }

    /**
     * One description line is the font size plus getPx(2) of slack.
     */
    private float getDescriptionLabelHeight() {

        float height = getDescriptionAttributedStringFontSize();

        return height + GlobalResource.getPx(2);
    }

    /**
     * The badge is centred horizontally; its total width is the text width plus a margin equal to
     * the badge height.
     */
    private Rect getTagTitleViewBounds(float tagTitleWidth) {
        float width = tagTitleWidth + getTagTitleViewMarginWidth();

        // 태그는 버튼 위쪽 경계에 걸쳐 절반만큼 위로 올라간다.
        int left = Math.round((getMeasuredWidth() - width) / 2.0f);
        int top = -Math.round(getTagTitleViewHeight() / 2.0f);
        int right = Math.round(left + width);
        int bottom = Math.round(top + getTagTitleViewHeight());

        return new Rect(left, top, right, bottom);
    }

    /**
     * The badge height is the scaled font size plus getPx(3).
     */
    private float getTagTitleViewHeight() {
        return getTagTitleViewFontSize() + GlobalResource.getPx(3);
    }

    private float getTagTitleViewFontSize() {
        return (float) Math.floor(GlobalResource.getPx(11) * getContentScale());
    }

    /**
     * Floored to whole pixels, so the button height, and with it the caption label, uses integer
     * sizes.
     */
    private float getActionButtonHeight() {
        return (float) Math.floor(GlobalResource.getPx(18) * getContentScale());
    }

    /**
     * Returns null, so init passes a null typeface together with the BOLD style.
     */
    private Typeface getPriceLabelFont() {
        return null;
    }

    /**
     * The width is a fixed getPxInt(110) and does not scale; the height is the scaled price font
     * size plus getPx(2), rounded.
     */
    private AGSize getPriceLabelSize() {
        float width = GlobalResource.getPxInt(110);
        float height = getPriceLabelFontSize() + GlobalResource.getPx(2);

        return new AGSize((int) width, Math.round(height));
    }

    /**
     * Returns the name unchanged; no lookup is done.
     */
    public static String getLocalizedFontName(String name) {
        return name;
    }

    /**
     * Centred horizontally with integer division and placed at priceLabelMarginTop; the bounds are
     * independent of the price text.
     */
    private Rect getPriceLabelBounds() {
        AGSize priceLabelSize = getPriceLabelSize();

        int left = (getMeasuredWidth() - priceLabelSize.width) / 2;
        int top = Math.round(priceLabelMarginTop);
        return new Rect(left, top, left + priceLabelSize.width, top + priceLabelSize.height);
    }

    /**
     * The total horizontal padding of the action button: one caption font size plus getPx(2).
     */
    private float getActionButtonMarginWidth() {
        return getButtonStringFontSize() + GlobalResource.getPx(2);
    }
    /**
     * The padding equals the badge height, so a taller badge also gets wider.
     */
    private float getTagTitleViewMarginWidth() {
        return getTagTitleViewHeight();
    }

    private float getPriceLabelFontSize() {
        return (float) Math.floor(GlobalResource.getPx(30) * getContentScale());
    }
    public static float getButtonStringFontSize(){
        return (float) Math.floor(GlobalResource.getPx(13) * getContentScale());
    }

    /**
     * The same kind of set-up as getDescriptionAttributedString, but in the blue caption colour
     * and at the button font size, with no font-padding change.
     */
    public static TextView getButtonAttributedString(TextView textView, String string) {
        if(textView != null) {
            // Truncated to an int for the box size, while setTextSize gets the float value; both
            // come from the same floored number, so they agree.
            final int fontSize = (int) InAppButton.getButtonStringFontSize();
            textView.setLayoutParams(new ViewGroup.LayoutParams(string.length() * fontSize, fontSize));
            textView.measure(View.MeasureSpec.makeMeasureSpec(string.length() * fontSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(fontSize, View.MeasureSpec.EXACTLY));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.argb(255, 63, 177, 220));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, InAppButton.getButtonStringFontSize());
            textView.setText(string);
            Rect stringBounds = new Rect();
            textView.getPaint().getTextBounds(string, 0, string.length(), stringBounds);
        }
        return textView;
    }

    /**
     * The phone scale is the short side over getPx(320), reduced to the long side over getPx(568)
     * when a layout about getPx(510) times that scale plus getPxInt(33) would not fit the long
     * side. Tablets use a fixed 1.4. The value is recomputed on every call from GlobalFeature, so
     * sizes follow the current content size.
     */
    public static float getContentScale(){
        float contentScale = 1.0f;

        if(GlobalFeature.getScreenType().isPhone())
        {
            final float w = GlobalFeature.getContentSize().getLongLength();
            // E.g. if getPx returned its argument, a 640 by 1000 content area gives 2.0 here.
            contentScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320);

            // 화면이 짧으면 긴 변 기준으로 축소한다.
            final int iAPDescriptionHeight = Math.round(GlobalResource.getPx(510) * contentScale / 2.0f);
            // Continuing the example: 510 + 510 + 33 = 1053 exceeds 1000, so the scale becomes
            // 1000 / 568, about 1.76; with a 1136 long side, 2.0 would stay.
            if ((iAPDescriptionHeight * 2) + GlobalResource.getPxInt(33) > w)
                contentScale = w/ GlobalResource.getPx(568);
        }
        else
        {
            contentScale = 1.4f;
        }

        return contentScale;
    }
}
