/*
 * Builds a fixed-size purchase tile with a bold price label near the top, an optional description
 * group below it, and a blue-backed action button with its text label at the bottom. Each child is
 * measured EXACTLY and laid out at coordinates computed here. The constructors set the measured
 * size first, because init and every bounds helper center children against getMeasuredWidth and
 * getMeasuredHeight. Sizes come from base pixel values multiplied by getContentScale, and the
 * margins stored by init set the vertical positions. After construction, callers can add
 * strike-through strokes, a tail image, a tag title that straddles the top edge, or a replacement
 * description.
 */
package com.privodex.Moldiv.payment;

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
import com.privodex.lang.Log;
import com.privodex.ui.text.TextLabel;
import com.pelratec.control.ui.ControlViewGroup;

/**
 * Pressing the tile as a whole drives the action button's pressed state, because the button itself
 * is set not clickable.
 */
public class PaymentButton extends ControlViewGroup {

    private static final String TAG = "InAppButton";

    private TextLabel priceLabel;
    private Button actionButton;

    /**
     * Public and reassigned by setDescriptionAttributedString; it stays null when the tile is
     * built without a description, so the one-owner addDescriptionStroke then has no label to use.
     */
    public TextLabel descriptionLabel;

    /**
     * Holds the current tag so addTagTitle can remove it before adding a replacement; null until
     * the first addTagTitle call.
     */
    private TextLabel tagTitleLabel;

    private TextLabel actionLabel;

    /**
     * Vertical offsets copied in by init before any child is placed; the bounds helpers read them,
     * so they must be set first.
     */
    private float descriptionLabelMarginTop;
    private float actionButtonMarginBottom;
    private float priceLabelMarginTop;

    /**
     * Group holding descriptionLabel and any tail images; null when no description text view was
     * passed, and setDescriptionAttributedString does nothing in that case.
     */
    private ControlViewGroup descriptionView;

    /**
     * The measured size must be set before init, since every child's bounds are centered against
     * it. This form uses GlobalResource.getPx of 12, 10 and 29 for the description top, button
     * bottom and price top margins.
     */
    public PaymentButton(Context context, Rect parentBounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView) {
        super(context);

        setMeasuredDimension(parentBounds.width(), parentBounds.height());

        init(priceString, descriptionAttributedTextView, actionAttributedTextView, GlobalResource.getPx(12.0f), GlobalResource.getPx(10.0f), GlobalResource.getPx(29.0f), parentBounds.height());
    }

    public PaymentButton(Context context, Rect parentBounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionLabelMarginTop, float actionButtonMarginBottom) {
        super(context);

        setMeasuredDimension(parentBounds.width(), parentBounds.height());

        init(priceString, descriptionAttributedTextView, actionAttributedTextView, descriptionLabelMarginTop, actionButtonMarginBottom, GlobalResource.getPx(29.0f), parentBounds.height());
    }

    /**
     * Unlike the other two constructors, this one also sets layout params to the parent size, so a
     * parent that reads them sees the same width and height as the measured size.
     */
    public PaymentButton(Context context, Rect parentBounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionLabelMarginTop, float actionButtonMarginBottom, float priceLabelMarginTop, float priceLabelFontSize) {
        super(context);

        setMeasuredDimension(parentBounds.width(), parentBounds.height());
        setLayoutParams(new ViewGroup.LayoutParams(parentBounds.width(), parentBounds.height()));

        Log.logInfo("parentBounds > " + parentBounds);

        init(priceString, descriptionAttributedTextView, actionAttributedTextView, descriptionLabelMarginTop, actionButtonMarginBottom, priceLabelMarginTop, priceLabelFontSize);

        Log.logInfo("priceString > " + priceString);
    }

    /**
     * Centers a button whose width is the text width plus getActionButtonMarginWidth, and pins its
     * bottom actionButtonMarginBottom above the tile's bottom edge. For example, a tile 300 wide
     * and 400 tall with an 80 by 23 button and a margin of 10 gives x = floor(220) / 2 = 110 and y
     * = 400 - 10 - 23 = 367.
     */
    private Rect getActionButtonBounds(float actionStringWidth) {

        float actionButtonWidth = actionStringWidth + getActionButtonMarginWidth();
        float actionButtonHeight = getActionButtonHeight();

        int x = (int) Math.round(Math.floor(getMeasuredWidth() - actionButtonWidth) / 2.0f);
        int y = Math.round(getMeasuredHeight() - actionButtonMarginBottom - actionButtonHeight);

        return new Rect(x, y, (int) (x + actionButtonWidth), (int) (y + actionButtonHeight));
    }

    /**
     * A scaled base of 18, floored so the height is a whole pixel count.
     */
    private float getActionButtonHeight() {
        return (float) Math.floor(GlobalResource.getPx(18.0f) * getContentScale());
    }

    /**
     * The text label is centered over the button, so this extra width, one font size plus 2 px,
     * shows as equal padding on each side.
     */
    private float getActionButtonMarginWidth() {

        return getButtonStringFontSize() + GlobalResource.getPx(2.0f);
    }

    /**
     * Styles a caller-supplied text view for button text and returns the same instance; a null
     * view is returned unchanged. The box is character count times font size wide and one font
     * size tall, measured EXACTLY, so 6 characters at 18 px give 108 by 18. actionString must be
     * non-null whenever textView is non-null.
     */
    public static TextView getButtonAttributedString(TextView textView, String actionString) {

        if (null != textView) {

            int textSizePx = (int) getButtonStringFontSize();

            textView.setLayoutParams(new ViewGroup.LayoutParams(actionString.length() * textSizePx, textSizePx));
            textView.measure(View.MeasureSpec.makeMeasureSpec(actionString.length() * textSizePx, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(textSizePx, View.MeasureSpec.EXACTLY));

            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);

            textView.setTextColor(Color.argb(255, 63, 177, 220));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getButtonStringFontSize());

            textView.setText(actionString);

            Rect textBounds = new Rect();
            Paint paint = textView.getPaint();
            paint.getTextBounds(actionString, 0, actionString.length(), textBounds);
        }

        return textView;
    }

    public static float getButtonStringFontSize() {
        return (float) Math.floor(GlobalResource.getPx(13.0f) * getContentScale());
    }

    /**
     * On phones, scales by the short content side against a 320 base. If the 510 base at that
     * scale, rounded to an even pixel count, plus a 33 px allowance would exceed the long side, it
     * scales by the long side against a 568 base instead. Other screen types always get 1.4.
     */
    public static float getContentScale() {

        if (GlobalFeature.getScreenType().isPhone()) {

            // Content size
            float contentLongLength = GlobalFeature.getContentSize().getLongLength();

            // Content scale
            float contentScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.0f);

            int helpfulPx = GlobalResource.getPxInt(33.0f);

            // Scale by the long side when the short-side scale would overflow the content height
            if (Math.round(GlobalResource.getPx(510.0f) * contentScale / 2.0f) * 2 + helpfulPx > contentLongLength) {
                return contentLongLength / GlobalResource.getPx(568.0f);
            }

            return contentScale;

        } else {
            return 1.4f;
        }
    }

    /**
     * Delegates with the scaled default description font size.
     */
    public static TextView getDescriptionAttributedString(TextView textView, String descriptionString) {

        return getDescriptionAttributedString(textView, descriptionString, getDescriptionAttributedStringFontSize());
    }

    /**
     * Same pattern as getButtonAttributedString, but in the description color and with the width
     * rounded from character count times the given size. For example, 10 characters at 14.5 give a
     * 145 by 15 box. Turning off font padding keeps the glyphs inside a box only one font size
     * tall.
     */
    public static TextView getDescriptionAttributedString(TextView textView, String descriptionString, float descriptionAttributedStringFontSize) {

        if (null != textView) {

            textView.setText(descriptionString);

            textView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(descriptionString.length() * descriptionAttributedStringFontSize), Math.round(descriptionAttributedStringFontSize)));
            textView.measure(View.MeasureSpec.makeMeasureSpec(Math.round(descriptionString.length() * descriptionAttributedStringFontSize), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.round(descriptionAttributedStringFontSize), View.MeasureSpec.EXACTLY));

            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getDescriptionPointColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionAttributedStringFontSize);
            textView.setIncludeFontPadding(false);
        }

        return textView;
    }

    public static float getDescriptionAttributedStringFontSize() {

        // Get description attributed string height
        return (float) Math.floor(GlobalResource.getPx(14.5f) * getContentScale());
    }

    /**
     * One scaled description font size plus 2 px; this is also the description group's height.
     */
    private float getDescriptionLabelHeight() {

        return (getDescriptionAttributedStringFontSize() + GlobalResource.getPx(2.0f));
    }

    private AGSize getDescriptionLabelSize(float descriptionStringWidth) {

        return new AGSize(Math.round(descriptionStringWidth), Math.round(getDescriptionLabelHeight()));
    }

    public static int getDescriptionPointColor() {
        return Color.argb(255, 255, 54, 54);
    }

    /**
     * Total width is the underline allowance plus the label width plus the image allowance,
     * centered horizontally, with the top at descriptionLabelMarginTop. This overload rounds the
     * free space before halving with integer division, so 101 px of slack gives x = 50.
     */
    private Rect getDescriptionViewBounds(float descriptionStringWidth, float underlinePointWidth, float imagePointWidth) {

        AGSize descriptionLabelSize = getDescriptionLabelSize(descriptionStringWidth);

        float descriptionViewWidth = underlinePointWidth + descriptionLabelSize.width + imagePointWidth;
        float descriptionViewHeight = descriptionLabelSize.height;

        int x = Math.round((getMeasuredWidth() - descriptionViewWidth)) / 2;
        int y = Math.round(descriptionLabelMarginTop);

        return new Rect(x, y, Math.round(x + descriptionViewWidth), Math.round(y + descriptionViewHeight));
    }

    /**
     * Takes an already-sized label and halves the float slack before rounding, so 101 px of slack
     * gives x = round(50.5) = 51, one pixel right of the other overload.
     */
    private Rect getDescriptionViewBounds(AGSize descriptionLabelSize, float underlinePointWidth, float imagePointWidth) {

        float descriptionViewWidth = underlinePointWidth + descriptionLabelSize.width + imagePointWidth;
        float descriptionViewHeight = descriptionLabelSize.height;

        int x = Math.round((getMeasuredWidth() - descriptionViewWidth) / 2);
        int y = Math.round(descriptionLabelMarginTop);

        return new Rect(x, y, Math.round(x + descriptionViewWidth), Math.round(y + descriptionViewHeight));
    }

    /**
     * Returns its argument unchanged.
     */
    public static String getLocalizedFontName(String language) {

        return language;
    }

    /**
     * The width is a fixed 110 converted by getPxInt, and x uses integer division, so odd slack
     * leaves the extra pixel on the right: 191 px of slack gives x = 95 and a right gap of 96.
     */
    private Rect getPriceLabelBounds() {

        AGSize priceLabelSize = getPriceLabelSize();

        int x = (getMeasuredWidth() - priceLabelSize.width) / 2;
        int y = Math.round(priceLabelMarginTop);

        return new Rect(x, y, priceLabelSize.width + x, priceLabelSize.height + y);
    }

    private Typeface getPriceLabelFont() {

        return null;
    }

    private float getPriceLabelFontSize() {
        return (float) Math.floor(GlobalResource.getPx(30.0f) * getContentScale());
    }

    /**
     * The box height comes from the scaled 30 base size and does not depend on the
     * priceLabelFontSize argument that init applies to the text.
     */
    private AGSize getPriceLabelSize() {

        return new AGSize(GlobalResource.getPxInt(110.0f), Math.round(getPriceLabelFontSize() + GlobalResource.getPx(2.0f)));
    }

    /**
     * A negative top of half the height makes the tag straddle the tile's upper edge, and it stays
     * visible because init turns off child clipping. For example, a tag 17 tall gets y =
     * -round(8.5) = -9 and spans -9 to 8.
     */
    private Rect getTagTitleViewBounds(float actionStringWidth) {

        float tagTitleViewWidth = actionStringWidth + getTagTitleViewMarginWidth();
        float tagTitleViewHeight = getTagTitleViewHeight();

        int x = Math.round((getMeasuredWidth() - tagTitleViewWidth) / 2.0f);
        int y = -Math.round(tagTitleViewHeight / 2.0f);

        return new Rect(x, y, Math.round(x + tagTitleViewWidth), Math.round(y + tagTitleViewHeight));
    }

    private float getTagTitleViewFontSize() {
        return (float) Math.floor(GlobalResource.getPx(11.0f) * getContentScale());
    }

    private float getTagTitleViewHeight() {

        return (getTagTitleViewFontSize() + GlobalResource.getPx(3.0f));
    }

    /**
     * The horizontal padding equals the tag height, so a taller tag also gets a wider one.
     */
    private float getTagTitleViewMarginWidth() {

        return getTagTitleViewHeight();
    }

    /**
     * Margins are stored before any bounds helper runs, because those helpers read the fields.
     * Children are added in order: price label, action button, action text label over the button,
     * then the optional description group, so later ones draw on top. actionAttributedTextView
     * must be non-null; the description view may be null.
     */
    private void init(String price, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionLabelMarginTop, float actionButtonMarginBottom, float priceLabelMarginTop, float priceLabelFontSize) {

        // Needed so the tag title, placed with a negative top by getTagTitleViewBounds, can draw
        // above the tile's edge.
        setClipChildren(false);

        this.descriptionLabelMarginTop = descriptionLabelMarginTop;
        this.actionButtonMarginBottom = actionButtonMarginBottom;
        this.priceLabelMarginTop = priceLabelMarginTop;

        String priceString = price;

        // add priceLabel
        {
            Rect priceLabelBounds = getPriceLabelBounds();

            priceLabel = new TextLabel(getContext());
            priceLabel.measure(View.MeasureSpec.makeMeasureSpec(priceLabelBounds.width(), View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(priceLabelBounds.height(), View.MeasureSpec.EXACTLY));
            priceLabel.layout(priceLabelBounds.left, priceLabelBounds.top, priceLabelBounds.right, priceLabelBounds.bottom);

            // Font
            priceLabel.setTypeface(null, Typeface.BOLD);

            priceLabel.setTextColor(Color.argb(255, 36, 36, 36));
            priceLabel.setTextSize(priceLabelFontSize);
            priceLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
            priceLabel.setGravity(Gravity.CENTER);
            priceLabel.setText(priceString);

            addView(priceLabel);
        }

        // add action label
        {
            Rect actionStringBounds = new Rect();
            // The width of the action text, as drawn by the source view's paint, sets the button
            // width.
            actionAttributedTextView.getPaint().getTextBounds(actionAttributedTextView.getText().toString(), 0, actionAttributedTextView.getText().length(), actionStringBounds);

            Drawable actionButtonBackgroundDrawable = GlobalResource.getDrawable("iap_square_blue");

            actionButton = new Button(getContext());
            // The button takes no touches itself; the tile's setPressed forwards pressed state to
            // it instead.
            actionButton.setClickable(false);

            Rect actionButtonBounds = getActionButtonBounds(actionStringBounds.width());

            actionButton.measure(MeasureSpec.makeMeasureSpec(actionButtonBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(actionButtonBounds.height(), MeasureSpec.EXACTLY));
            actionButton.layout(actionButtonBounds.left, actionButtonBounds.top, actionButtonBounds.right, actionButtonBounds.bottom);
            actionButton.setBackground(actionButtonBackgroundDrawable);
            // Removes the platform button's state-driven animator, so presses only change the
            // background drawable's state.
            actionButton.setStateListAnimator(null);

            addView(actionButton);

            // action 텍스트
            actionLabel = new TextLabel(getContext());

            // The label box is 2 px larger than the button in each direction and centered on it.
            // An 80 by 20 button at (110, 200) has centers 150 and 210, which gives an 82 by 22
            // label at (109, 199).
            int strokeWidthPadding = 2;
            int strokeHeightPadding = 2;

            actionLabel.measure(View.MeasureSpec.makeMeasureSpec(actionButtonBounds.width() + strokeWidthPadding, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(actionButtonBounds.height() + strokeHeightPadding, View.MeasureSpec.EXACTLY));

            int x = Math.round(actionButtonBounds.centerX() - (actionButtonBounds.width() + strokeWidthPadding) / 2);
            int y = Math.round(actionButtonBounds.centerY() - (actionButtonBounds.height() + strokeHeightPadding) / 2);

            actionLabel.layout(x, y, x + (actionButtonBounds.width() + strokeWidthPadding), y + (actionButtonBounds.height() + strokeHeightPadding));
            // Color, size and text are copied from the source view; only the plain string is
            // copied, so any spans on the source text are lost.
            actionLabel.setTextColor(actionAttributedTextView.getCurrentTextColor());
            actionLabel.setTextSize(actionAttributedTextView.getTextSize());
            actionLabel.setText(actionAttributedTextView.getText().toString());

            addView(actionLabel);
        }

        // add description label
        if (null != descriptionAttributedTextView) {
            Rect descriptionStringBounds = new Rect();
            TextPaint descriptionAttributedTextViewPaint = descriptionAttributedTextView.getPaint();
            // Applies the source view's own size and typeface to its paint before measuring, so
            // the measured width matches how the text renders there.
            descriptionAttributedTextViewPaint.setTextSize(descriptionAttributedTextView.getTextSize());
            descriptionAttributedTextViewPaint.setTypeface(descriptionAttributedTextView.getTypeface());
            descriptionAttributedTextViewPaint.getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), descriptionStringBounds);

            Log.logInfo("descriptionAttributedTextView.getText().toString() > " + descriptionAttributedTextView.getText().toString());
            Log.logInfo("descriptionAttributedTextViewBounds > " + descriptionStringBounds);

            // With zero underline and image allowances, the group starts exactly as wide as the
            // label; addDescriptionTailImage widens it later.
            Rect descriptionViewBounds = getDescriptionViewBounds(descriptionStringBounds.width(), 0, 0);

            descriptionView = new ControlViewGroup(getContext());
            descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));
            descriptionView.layout(descriptionViewBounds.left, descriptionViewBounds.top, descriptionViewBounds.right, descriptionViewBounds.bottom);

            addView(descriptionView);

            AGSize descriptionLabelSize = getDescriptionLabelSize(descriptionStringBounds.width());
            Log.logInfo("descriptionLabelSize > " + descriptionLabelSize);
            descriptionLabel = new TextLabel(getContext());
            descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.height, View.MeasureSpec.EXACTLY));
            // The label sits at the group's origin; the group, not the label, carries the centered
            // position.
            descriptionLabel.layout(0, 0, descriptionLabelSize.width, descriptionLabelSize.height);
            descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());
            descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());
            descriptionLabel.setText(descriptionAttributedTextView.getText().toString());
            descriptionView.addView(descriptionLabel);
        }
    }

    /**
     * Strikes through descriptionLabel, so it needs a tile built with a description.
     */
    public void addDescriptionStroke(int start, int end, int color) {
        addDescriptionStroke(start, end, color, descriptionLabel);
    }

    public void addDescriptionStroke(int start, int end, int color, TextLabel owner) {

        // Position of bound point
        Rect strokeBounds = new Rect();

        // Position of offset point
        int strokeOffsetX = (owner.getMeasuredWidth() - owner.getTextBounds().width()) / 2;

        int strokeX;
        int strokeWidth;

        if (start == 0) {

            String tempString = owner.getLabelText().substring(start, end);
            TextPaint tempStringPaint = owner.label.getPaint();
            // strokeBounds is reused: getTextBounds fills it here, and strokeBounds.set later
            // overwrites it with the final line rectangle.
            tempStringPaint.getTextBounds(tempString, 0, tempString.length(), strokeBounds);

            strokeX = strokeOffsetX + strokeBounds.left;
            strokeWidth = strokeBounds.width();

        } else {

            String ownerString = owner.getLabelText();

            // Get stroke string
            String strokeString = ownerString.substring(start, end);

            Rect ownerBounds = new Rect();
            TextPaint ownerStringPaint = owner.label.getPaint();
            // The bounds of the prefix before start give the stroke's left edge.
            ownerStringPaint.getTextBounds(ownerString, 0, start, ownerBounds);

            // Get stroke string bound
            TextPaint strokeStringPaint = owner.label.getPaint();
            strokeStringPaint.getTextBounds(strokeString, 0, strokeString.length(), strokeBounds);

            // Stroke position
            strokeX = strokeOffsetX + ownerBounds.width();
            strokeWidth = strokeBounds.width();
        }

        // Stroke height
        int strokeHeight = GlobalResource.getPxInt(1.0f);

        // Stroke y
        int strokeY = (owner.getMeasuredHeight() - GlobalResource.getPxInt(1.0f)) / 2;

        // Integer division centers the line: an owner 20 tall with a 2 px line gives y = (20 - 2)
        // / 2 = 9, so the line covers 9 to 11.
        strokeBounds.set(strokeX, strokeY, strokeX + strokeWidth, strokeY + strokeHeight);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(strokeBounds.width(), strokeBounds.height());

        // The stroke is a plain colored view added as a child of the owner label, so its rectangle
        // is in the owner's coordinates.
        View strokeView = new View(getContext());
        strokeView.measure(View.MeasureSpec.makeMeasureSpec(strokeBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(strokeBounds.height(), View.MeasureSpec.EXACTLY));
        strokeView.layout(strokeBounds.left, strokeBounds.top, strokeBounds.right, strokeBounds.bottom);

        strokeView.setLayoutParams(params);
        strokeView.setBackgroundColor(color);

        owner.addView(strokeView);
    }

    /**
     * Attaches to descriptionView, which is null when no description was given.
     */
    public void addDescriptionTailImage(Drawable drawable, Point point, AGSize drawableLayoutSize) {
        addDescriptionTailImage(drawable, point, drawableLayoutSize, descriptionView);
    }

    /**
     * Places the image just past the owner's right edge, offset by point.x, and vertically
     * centered plus point.y. It then widens the owner by the image width plus point.x and
     * recenters it in the tile, so the image falls inside. For example, an owner 100 wide with an
     * image 16 wide and point.x of 4 puts the image at 104 to 120 and makes the owner 120 wide.
     * Each call widens from the current width, and recentering always uses this tile's width and
     * descriptionLabelMarginTop.
     */
    public void addDescriptionTailImage(Drawable drawable, Point point, AGSize drawableLayoutSize, ViewGroup owner) {

        ImageView pointImageView = new ImageView(getContext());
        pointImageView.measure(View.MeasureSpec.makeMeasureSpec(drawableLayoutSize.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(drawableLayoutSize.height, View.MeasureSpec.EXACTLY));

        int x = owner.getMeasuredWidth() + point.x;
        int y = (owner.getMeasuredHeight() - drawableLayoutSize.height) / 2 + point.y;

        pointImageView.layout(x, y, x + drawableLayoutSize.width, y + drawableLayoutSize.height);
        pointImageView.setImageDrawable(drawable);

        owner.addView(pointImageView);

        // Re-calculate parent position.
        AGSize descriptionSize = new AGSize(owner.getMeasuredWidth(), owner.getMeasuredHeight());

        // Re-locate description view
        Rect descriptionViewBounds = getDescriptionViewBounds(descriptionSize, 0.0f, drawableLayoutSize.width + point.x);
        owner.measure(View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));
        owner.layout(descriptionViewBounds.left, descriptionViewBounds.top, descriptionViewBounds.right, descriptionViewBounds.bottom);
    }

    /**
     * Keeps at most one tag child: any previous tag is removed before the new one is added.
     */
    public void addTagTitle(String titleString, String standardTitleString) {

        if (null != tagTitleLabel) {
            removeView(tagTitleLabel);
        }

        tagTitleLabel = getTagTitleView(titleString, standardTitleString);
        addView(tagTitleLabel);
    }

    /**
     * Builds a description group like init's, but does not attach it to this tile or touch any
     * field. Only its size is set, not its position, so the caller must add and place it. It
     * measures with the source paint as-is, without first copying the view's size and typeface as
     * init does.
     */
    public ControlViewGroup getDescriptionView(TextView descriptionAttributedTextView) {

        // Get global visible rect of the description text view
        Rect descriptionAttributedTextViewBounds = new Rect();
        descriptionAttributedTextView.getGlobalVisibleRect(descriptionAttributedTextViewBounds);

        // Size of description string
        Rect descriptionStringBounds = new Rect();
        TextPaint descriptionAttributedTextViewPaint = descriptionAttributedTextView.getPaint();
        descriptionAttributedTextViewPaint.getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), descriptionStringBounds);

        Rect descriptionViewBounds = getDescriptionViewBounds(descriptionStringBounds.width(), 0, 0);

        ControlViewGroup descriptionView = new ControlViewGroup(getContext());
        descriptionView.setClipChildren(false);

        descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));

        AGSize descriptionLabelSize = getDescriptionLabelSize(descriptionStringBounds.width());

        TextLabel descriptionLabel = new TextLabel(getContext());
        descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.height, View.MeasureSpec.EXACTLY));
        descriptionLabel.layout(0, 0, descriptionLabelSize.width, descriptionLabelSize.height);

        descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());

        descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());

        descriptionLabel.setText(descriptionAttributedTextView.getText().toString());

        descriptionView.addView(descriptionLabel);

        Log.logInfo("descriptionAttributedTextView.getTextSize():" + descriptionAttributedTextView.getTextSize());

        return descriptionView;
    }

    public TextLabel getTagTitleView(String titleString, String standardTitleString) {
        return getTagTitleView(titleString, standardTitleString, Color.WHITE);
    }

    /**
     * The tag width comes from standardTitleString measured at the tag font size, plus 3 px, not
     * from titleString, so tags that show different titles with the same standard string share a
     * width. The view is returned positioned by getTagTitleViewBounds but not added; addTagTitle
     * adds it.
     */
    public TextLabel getTagTitleView(String titleString, String standardTitleString, int textColor) {

        Drawable backgroundDrawable = GlobalResource.getDrawable("iap_square_red");

        // Get attributed string size.
        float tagTitleFontSize = getTagTitleViewFontSize();

        Paint textPaint = new Paint();
        textPaint.setTextSize(tagTitleFontSize);
        float tagTitleWidth = textPaint.measureText(standardTitleString) + GlobalResource.getPx(3.0f);
        Rect tagTitleViewBounds = getTagTitleViewBounds(tagTitleWidth);

        TextLabel tagTitleView = new TextLabel(getContext());
        tagTitleView.measure(View.MeasureSpec.makeMeasureSpec(tagTitleViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tagTitleViewBounds.height(), View.MeasureSpec.EXACTLY));
        tagTitleView.layout(tagTitleViewBounds.left, tagTitleViewBounds.top, tagTitleViewBounds.right, tagTitleViewBounds.bottom);

        tagTitleView.setClipChildren(false);

        tagTitleView.setTextColor(textColor);
        tagTitleView.setTextSize(tagTitleFontSize);
        tagTitleView.setText(titleString);
        tagTitleView.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        tagTitleView.setGravity(Gravity.CENTER);
        tagTitleView.setBackground(backgroundDrawable);

        return tagTitleView;
    }

    /**
     * Does nothing unless a description group already exists. Otherwise it discards the old group,
     * including any tail images in it, and rebuilds the group and label from the new text view,
     * measured with its paint as-is.
     */
    public void setDescriptionAttributedString(TextView descriptionAttributedTextView) {

        if (null != descriptionView) {
            removeView(descriptionView);

            // Size of description string
            Rect descriptionStringBounds = new Rect();
            TextPaint descriptionAttributedTextViewPaint = descriptionAttributedTextView.getPaint();
            descriptionAttributedTextViewPaint.getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), descriptionStringBounds);

            Rect descriptionViewBounds = getDescriptionViewBounds(descriptionStringBounds.width(), 0, 0);

            descriptionView = new ControlViewGroup(getContext());
            descriptionView.setClipChildren(false);

            descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));
            descriptionView.layout(descriptionViewBounds.left, descriptionViewBounds.top, descriptionViewBounds.right, descriptionViewBounds.bottom);
            addView(descriptionView);

            AGSize descriptionLabelSize = getDescriptionLabelSize(descriptionStringBounds.width());

            descriptionLabel = new TextLabel(getContext());
            descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionLabelSize.height, View.MeasureSpec.EXACTLY));
            descriptionLabel.layout(0, 0, descriptionLabelSize.width, descriptionLabelSize.height);

            descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());

            descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());

            descriptionLabel.setText(descriptionAttributedTextView.getText().toString());

            descriptionView.addView(descriptionLabel);
        }
    }

    /**
     * actionButton is created in init, so pressed state reaches it for any press after
     * construction.
     */
    @Override
    public void setPressed(boolean pressed) {

        super.setPressed(pressed);

        actionButton.setPressed(pressed);
    }
}
