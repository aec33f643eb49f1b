/*
 * Hosts one internally created TextView and shrinks it uniformly through scaleX and scaleY, not
 * its font size, so its natural size fits inside this view's padded area. The text view is
 * measured only when its text changes, capped at 2048 pixels per side. onMeasure then derives the
 * scale, and layout positions the text view by the two alignment settings, with a vertical
 * correction taken from font metrics. Any other child is measured against this view's size and
 * placed to the right or left of the text view according to its margins.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class TextAutoResizeLayout extends ViewGroup {

    private static final String TAG = "TextAutoResize";

    // region 앤스트 모음.

    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM
    }

    // endregion 앤스트 모음.

    // region 기본 변수 모음.

    public TextView textView;

    /**
     * Text for which textViewTextChanged last measured the text view; it filters out listener
     * calls whose content did not change.
     */
    private String measuredText = "";
    /**
     * Text seen by the last onLayout that repositioned the text view; textViewTextChanged resets
     * it to empty so that the next layout pass repositions.
     */
    private String cachedText = "";

    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private VerticalAlignment verticalAlignment = VerticalAlignment.MIDDLE;

    // endregion 기본 변수 모음.

    // region 생성자.

    public TextAutoResizeLayout(Context context) {
        super(context, null);

        initDetails(context, null);
    }

    public TextAutoResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDetails(context, attrs);
    }

    public TextAutoResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDetails(context, attrs);
    }

    // endregion 생성자.

    // region getter / setter.

    public HorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }

    public VerticalAlignment getVerticalAlignment() { return verticalAlignment; }

    // endregion getter / setter.

    // region 기본 상속 메소드 모음.

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params get margin params that fill the parent, because
        // layoutSubviews casts every child other than the text view to MarginLayoutParams.
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML children get margin params so their layout_margin values reach layoutSubviews.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    // endregion 기본 상속 메소드 모음.

    // region 기초 설정 메소드 모음.

    protected void initDetails(Context context, AttributeSet attrs) {

        // The text view is built here rather than inflated, and it is given a generated id.
        textView = new TextView(context);
        textView.setId(generateViewId());

        if (attrs != null) {

            // Attribute

            for (int index=0; index<attrs.getAttributeCount(); index++) {

                String attributeName = attrs.getAttributeName(index);
                String attributeValue = attrs.getAttributeValue(index);

                if (attributeName.equalsIgnoreCase("textSize")) {
                    // Only a value containing "dip" is used: for "12.0dip" the suffix is stripped
                    // and 12.0 is applied as density-independent pixels. Any other unit leaves the
                    // default size.
                    if (attributeValue.contains("dip")) {
                        float textSize = Float.parseFloat(attributeValue.replace("dip", ""));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    }
                } else if (attributeName.equalsIgnoreCase("textColor")) {
                    // A value beginning with @ is treated as a resource reference: the decimal
                    // digits after it are parsed as the id and resolved through
                    // GlobalResource.getColor.
                    if (attributeValue.contains("@")) {
                        int resourceId = Integer.parseInt(attributeValue.replace("@", ""));
                        textView.setTextColor(GlobalResource.getColor(resourceId));
                    } else if (attributeValue.contains("#")) {
                        int colorInt = Color.parseColor(attributeValue);
                        textView.setTextColor(colorInt);
                    }
                }
            }
        }

        // Layout Params

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Wrap-content params let the text view report its natural size when textViewTextChanged
        // measures it. They are plain LayoutParams, which is why both child loops skip the text
        // view before casting.
        textView.setLayoutParams(layoutParams);

        // TextWatcher

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) { textViewTextChanged(); }
        });

        // Add View

        addView(textView);
    }

    // endregion 기초 설정 메소드 모음.

    // region 뷰레이아웃 설정 메소드 모음.

    protected void layoutSubviews() {

        // 레이아웃, 모든 뷰들 배치한다.
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);

            // The text view is excluded because layoutTextView positions it and its params are not
            // MarginLayoutParams.
            if (child != textView) {
                MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

                // A positive leftMargin puts the child to the right of the text view's unscaled
                // right edge, moved down by topMargin from the text view's top. Otherwise a
                // positive rightMargin puts it to the left. A child with neither margin positive
                // is not laid out here.
                if (layoutParams.leftMargin > 0) {
                    child.layout(textView.getRight() + layoutParams.leftMargin, textView.getTop() + layoutParams.topMargin,
                            textView.getRight() + layoutParams.leftMargin + child.getMeasuredWidth(),
                            textView.getTop() + layoutParams.topMargin + child.getMeasuredHeight());

                } else if (layoutParams.rightMargin > 0) {
                    child.layout(textView.getLeft() - layoutParams.rightMargin - child.getMeasuredWidth(),
                            textView.getTop() + layoutParams.topMargin, textView.getLeft() - layoutParams.rightMargin,
                            textView.getTop() + layoutParams.topMargin + child.getMeasuredHeight());

                }
            }
        }
    }

    protected void layoutTextView() {
        // Before the first measure pass the size is zero, so positioning is skipped.
        if ((getMeasuredWidth() == 0) || (getMeasuredHeight() == 0)) {
            return;
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();

        int frameWidth = right - left;
        int frameHeight = bottom - top;

        float x;
        float y;

        // Scaled size: a measured width of 400 at scale 0.5 gives a textWidth of 200.
        float textWidth = textView.getMeasuredWidth() * textView.getScaleX();
        float textHeight = textView.getMeasuredHeight() * textView.getScaleY();

        // handle x

        if (horizontalAlignment == HorizontalAlignment.LEFT) {
            // The scaled text starts at the left padding edge.
            x = left;
            textWidth = 0;
        } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
            x = right;
        } else {
            // Centred example: padding 0, width 300 and scaled width 200 give x = 150 - 100 = 50.
            x = left + (frameWidth / 2f);
            textWidth /= 2f;
        }

        // textWidth now holds the offset to subtract: zero for LEFT, the full scaled width for
        // RIGHT and half of it for CENTER. x becomes the left edge of the scaled text.
        x -= textWidth;

        // handle y

        if (verticalAlignment == VerticalAlignment.TOP) {
            y = top;
        } else if (verticalAlignment == VerticalAlignment.BOTTOM) {
            y = bottom;
        } else {
            y = top + (frameHeight / 2f);
            textHeight /= 2f;
        }

        // The same scheme applies vertically, so y becomes the top of the scaled text.
        y -= textHeight;

        // correct y via baseline

        int baseLineOffset = textView.getBaseline();
        float ascent = textView.getPaint().getFontMetrics().ascent;

        float paddingVertical = textView.getPaint().getFontMetrics().bottom - textView.getPaint().getFontMetrics().descent;

        // Baseline plus ascent (ascent is negative) is the gap above the glyphs inside the text
        // view, and bottom minus descent is the extra room below them; y shifts by half their
        // difference. Example: baseline 30, ascent -24 and bottom minus descent 2 give y += (-6 +
        // 2) / 2 = -2.
        y += ( - (baseLineOffset + ascent) + paddingVertical) / 2f;
        // The bounds applied below use the unscaled measured size, and the scale set in
        // measureTextView then shrinks the drawn text around its pivot.
        y = Math.round(y);

        // apply

        textView.layout((int)x, (int)y, (int)x + textView.getMeasuredWidth(), (int)y + textView.getMeasuredHeight());
    }

    protected void measureSubviews() {

        // 모든 뷰들 측정한다.
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);

            if (child != textView) {
                // Each other child may take up to this view's full measured size; padding is not
                // subtracted.
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
        }
    }

    protected void measureTextView() {
        if ((getMeasuredWidth() == 0) || (getMeasuredHeight() == 0)) {
            return;
        }

        int availableWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        int availableHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        float scale = 1.0F;

        // The scale is the smaller of the width and height ratios and never exceeds 1. Example: an
        // available 200 x 50 and text of 400 x 40 give 0.5 from the width; the height fits, so the
        // scale stays 0.5.
        if (availableWidth < textView.getMeasuredWidth()) {
            scale = ((float) availableWidth) / ((float) textView.getMeasuredWidth());
        }

        if (availableHeight < textView.getMeasuredHeight()) {
            float scaleHeight = (float) availableHeight / (float) textView.getMeasuredHeight();

            if (scaleHeight < scale) {
                scale = scaleHeight;
            }
        }

        // set pivot

        if (horizontalAlignment == HorizontalAlignment.LEFT) {
            // The pivot follows the same alignment choice that layoutTextView uses for position.
            textView.setPivotX(0.0F);
        } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
            textView.setPivotX(1F);
        } else {
            textView.setPivotX(0.5F);
        }

        if (verticalAlignment == VerticalAlignment.TOP) {
            textView.setPivotY(0.0F);
        } else if (verticalAlignment == VerticalAlignment.BOTTOM) {
            textView.setPivotY(1F);
        } else {
            textView.setPivotY(0.5F);
        }

        // set scale

        textView.setScaleX(scale);
        textView.setScaleY(scale);
    }

    // endregion 뷰레이아웃 설정 메소드 모음.

    // region 뷰그룹 상속 메소드 모음.

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 변화된 텍스트인지 체크한다.

        if (!cachedText.equals(textView.getText()) || changed) {
            // The text view is repositioned only when the text differs from the last layout or the
            // bounds changed. layoutSubviews still runs on every pass because the other children
            // are placed relative to the text view.
            cachedText = textView.getText().toString();
            layoutTextView();
        }

        layoutSubviews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default View measurement takes this view's size straight from the specs. The text
        // view is not measured here; it is only rescaled against the size it got in
        // textViewTextChanged. The scale is set before the other children are measured and before
        // layout reads it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureTextView();
        measureSubviews();
    }

    // endregion 뷰그룹 상속 메소드 모음.

    // region 프라이빗 메소드 모음.

    protected void textViewTextChanged() {
        // contentEquals compares characters, so setting the same content again does nothing.
        if (!measuredText.contentEquals(textView.getText())) {
            measuredText = textView.getText().toString();

            cachedText = "";

            // An upper bound of 2048 per side lets the text view report its natural size without
            // being squeezed by this view's size.
            textView.measure(MeasureSpec.makeMeasureSpec(2048, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(2048, MeasureSpec.AT_MOST));

            // The whole measure and layout sequence runs at once with this view's current measured
            // size. Before the first measure pass, the text-view steps return early and the later
            // measure and layout passes do the work.
            measureTextView();
            measureSubviews();
            layoutTextView();
            layoutSubviews();

        }
    }

    // endregion 프라이빗 메소드 모음.

    // region 퍼블릭 메소드 모음.

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;

        // measureTextView refreshes the pivot immediately, and requestLayout schedules a new
        // measure and layout pass.
        measureTextView();
        requestLayout();
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;

        measureTextView();
        requestLayout();
    }

    // endregion 퍼블릭 메소드 모음.

}
