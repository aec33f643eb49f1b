/*
 * Shows a single line of centred text with an optional drop shadow by wrapping one auto-resizing
 * text child that always fills this view. Each setter stores text, size, colour, typeface, style
 * or shadow settings in fields and then calls refreshLabel, which pushes every field onto the
 * child in one pass. A separate TextPaint is kept in step with the size and typeface, so callers
 * can measure text bounds without a layout pass. The measured width and height getters read the
 * child instead and mean something only after onMeasure.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;

public class TextLabel extends ViewGroup {

    private final String TAG = "JBGLCaptureLabelView";

    public boolean shown = false;

    public TextAutoResizeView label;

    // Label text.
    private String labelText = "";
    private float textSize;
    private int textStyle = Typeface.NORMAL;
    private Typeface textTypeface;
    private TextPaint textPaint;
    /**
     * Boxed, and unboxed when handed to the child, so it must be assigned before initLabel or
     * refreshLabel reads it.
     */
    private Integer textColor;

    // Shadow text.
    private Integer shadowTextColor = Color.BLACK;
    private float shadowRadius = 0.0f;
    /**
     * Created in initLayout and changed in place by the shadow setters; x and y go straight to
     * setShadowLayer as pixel offsets.
     */
    private AGPointF shadowOffset;
    /**
     * Multiplies the shadow colour's own alpha, so 0.4 with opaque black gives an alpha of 255 *
     * 0.4 = 102.
     */
    private float shadowOpacity = 0.4f;
    /**
     * When true the stored shadow radius is a fraction of the text size; when false it is already
     * in pixels.
     */
    private boolean shadowRadiusRatioMode = true;

    public TextLabel(Context context) {
        super(context);

        // initLayout must run first, because initLabel reads the size, colour and typeface it
        // sets, and unboxing a still-null textColor would throw.
        initLayout();
        initLabel(context);

        addView(label);
    }

    /**
     * Configures the child from the defaults only; the text itself is not written until
     * refreshLabel runs through a setter.
     */
    private void initLabel(Context context) {

        label = new TextAutoResizeView(context);

        // Set label align.
        label.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        label.setGravity(Gravity.CENTER);

        // Set label text size.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

        // Set label text color.
        label.setTextColor(this.textColor);

        // Set label single line.
        label.setSingleLine(true);

        // Set label text typeface.
        label.setTypeface(this.textTypeface, this.textStyle);

        // Set label include font padding.
        label.setIncludeFontPadding(false);
    }

    private void initLayout() {

        // Set default text size.
        textSize = GlobalResource.getDimension("capture_label_notice_text_size");

        // Set defalut text color.
        textColor = Color.WHITE;

        // Set visiable.
        this.shown = true;

        shadowOffset = new AGPointF(0.0f, 0.0f);

        // Typeface.
        textTypeface = Typeface.DEFAULT;

        // Set text paint.
        textPaint = new TextPaint();
        // The paint mirrors the child's size and typeface so getTextBounds agrees with the child's
        // settings.
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(textTypeface);
    }

    public String getLabelText() {
        return this.labelText;
    }

    public String getText() {
        return this.labelText;
    }

    public Rect getTextBounds() {
        return getTextBounds(this.labelText);
    }

    public Rect getTextBounds(String text) {
        Rect textBounds = new Rect();
        // The text must not be null. Bounds come from textPaint, which gets size and typeface, and
        // the style given to the two-argument typeface setter.
        this.textPaint.getTextBounds(text, 0, text.length(), textBounds);

        return textBounds;
    }

    public Rect getTextMeasuredBounds() {
        return getTextMeasuredBounds(this.labelText);
    }

    public Rect getTextMeasuredBounds(String text) {
        Rect textBounds = getTextBounds(text);

        // A positive left offset is folded into the width so the rectangle starts at 0, e.g. left
        // 2, right 50 becomes left 0, right 52; a zero or negative left is kept.
        if (textBounds.left > 0) {
            textBounds.right += textBounds.left;
            textBounds.left = 0;
        }

        // Bounds are relative to the baseline, so text usually has a negative top, which is kept;
        // only a positive top is added to bottom and reset to 0.
        if (textBounds.top > 0) {
            textBounds.bottom += textBounds.top;
            textBounds.top = 0;
        }

        return textBounds;
    }

    public int getTextMeasuredHeight() {
        // Valid only after onMeasure has measured the child; before that it is 0.
        return this.label.getMeasuredHeight();
    }

    public int getTextMeasuredWidth() {
        return this.label.getMeasuredWidth();
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child coordinates are relative to this view, so the child spans the full width r - l and
        // height b - t.
        label.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view's own measured size is set first, so the child can then be forced to exactly
        // that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure label view.
        label.measure(
                View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                        View.MeasureSpec.EXACTLY));
    }

    public void refreshLabel() {
        if (label == null) {
            return;
        }

        // Write text.
        label.setText(labelText);

        // Change text size.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Change text color.
        label.setTextColor(textColor);

        // Change text typeface.
        label.setTypeface(textTypeface, textStyle);

        // Change text shadow.
        if (shadowRadius != 0) {

            // The requested opacity scales the colour's existing alpha rather than replacing it,
            // e.g. a colour at alpha 128 with opacity 0.5 gives 64.
            int shadowTextAlpha = (int) (Color.alpha(shadowTextColor) * shadowOpacity);
            int shadowTextRed = Color.red(shadowTextColor);
            int shadowTextGreen = Color.green(shadowTextColor);
            int shadowTextBlue = Color.blue(shadowTextColor);

            // shadow radius 특정값 넘어갈 시에 수치 조절.
            float shadowRadiusPixel;
            float shadowRadiusRatioMaxValue = 25.0f;

            // In ratio mode the radius follows the text size: size 40 with ratio 0.1 gives 4 px,
            // while ratio 1.0 gives 40 px, which the next check caps at 25.
            shadowRadiusPixel = (shadowRadiusRatioMode == true ? (textSize * shadowRadius) : (shadowRadius));
            if (shadowRadiusPixel > shadowRadiusRatioMaxValue) {
                shadowRadiusPixel = shadowRadiusRatioMaxValue;
            } else if (shadowRadius < 0.0f) {
                // A negative stored radius passes the cap test and lands here, giving no blur.
                shadowRadiusPixel = 0.0f;
            }

            label.setShadowLayer(shadowRadiusPixel, shadowOffset.x, shadowOffset.y,
                    Color.argb(
                            shadowTextAlpha,
                            shadowTextRed,
                            shadowTextGreen,
                            shadowTextBlue));
        } else {
            // A zero radius clears any earlier shadow on the child.
            label.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
        }
    }

    public void setGravity(int gravity) {
        label.setGravity(gravity);
    }

    /**
     * Switches to pixel mode: the dp radius is converted to pixels once here, and the 25 px cap in
     * refreshLabel still applies.
     */
    public void setShadowDp(float radiusDp, float offsetX, float offsetY, int textColor, float opacity) {
        shadowRadiusRatioMode = false;
        shadowRadius = GlobalResource.getPx(radiusDp);
        shadowOffset.set(offsetX, offsetY);
        shadowTextColor = textColor;
        shadowOpacity = opacity;

        refreshLabel();
    }

    public void setShadowDp(float radiusDp, int shadowColor) {
        // Resets the offset to zero and keeps the current opacity.
        setShadowDp(radiusDp, 0.0f, 0.0f, shadowColor, shadowOpacity);
    }

    public void setShadowDp(float radiusDp, int shadowColor, float opacity) {
        setShadowDp(radiusDp, 0.0f, 0.0f, shadowColor, opacity);
    }

    /**
     * Switches to ratio mode; refreshLabel multiplies the radius by the text size on every
     * refresh, so a later setTextSize also rescales the shadow.
     */
    public void setShadowRatio(float radius, float offsetX, float offsetY, int textColor, float opacity) {
        shadowRadiusRatioMode = true;
        shadowRadius = radius;
        shadowOffset.set(offsetX, offsetY);
        shadowTextColor = textColor;
        shadowOpacity = opacity;

        refreshLabel();
    }

    public void setShadowRatio(float radius, int shadowColor) {
        setShadowRatio(radius, 0.0f, 0.0f, shadowColor, shadowOpacity);
    }

    public void setShadowRatio(float radius, int shadowColor, float opacity) {
        setShadowRatio(radius, 0.0f, 0.0f, shadowColor, opacity);
    }


    public void setText(String text) {
        this.labelText = text;
        refreshLabel();
    }

    public void setTextColor(int color) {
        textColor = color;
        refreshLabel();
    }

    public void setTextSize(float size) {
        textSize = size;
        // Updating the paint keeps getTextBounds consistent with the new size.
        textPaint.setTextSize(size);

        refreshLabel();
    }

    public void setTypeface(Typeface typeface) {
        // Keeps the current style.
        setTypeface(typeface, textStyle);
    }

    public void setTypeface(Typeface typeface, int style) {
        textTypeface = typeface;
        this.textStyle = style;
        // Typeface.create is asked for the style only when one is set; a style of 0 uses the
        // typeface as given.
        Typeface styled = style > 0 ? Typeface.create(textTypeface, style) : textTypeface;
        textPaint.setTypeface(styled);
        // Style bits requested but missing from the created typeface are faked on the paint, e.g.
        // bold italic (3) on a family that yields only bold (1) leaves need 2, so the paint gets a
        // -0.25 skew but no fake bold.
        int need = style > 0 ? style & ~styled.getStyle() : 0;
        textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        // The fake bold and skew affect only textPaint measurement; the child gets the raw
        // typeface and style through refreshLabel and resolves the style itself.
        refreshLabel();
    }

}
