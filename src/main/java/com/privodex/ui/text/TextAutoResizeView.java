/*
 * Shrinks a TextView's font so its text fits the space inside its compound padding, searching
 * integer pixel sizes between a minimum and the size last requested through setTextSize. A fit
 * checker sets a paint copy to a candidate size and measures either one line or a wrapped
 * StaticLayout against the available rectangle, honouring the line limit. A binary search drives
 * the checker, and results can be cached per text string. Text, size and line setters rerun the
 * fit, size and layout changes clear the cache, and the result is applied through the superclass
 * setter so that maxTextSize stays unchanged.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.privodex.lang.ObjectMap;

/**
 * 텍스트가 뷰 영역 안에 들어가도록 글꼴 크기를 줄이는 TextView.
 */

public class TextAutoResizeView extends AppCompatTextView {

    // region 인터페이스 모음.

    private interface FitSizeChecker {

        /**
         * 주어진 텍스트 크기로 텍스트가 영역에 들어가는지 확인한다.
         *
         * @return 0, if object fits the size; -1 if object can fit bigger size; 1 if object does not fit requested size
         */
        public int onSizeCheck(int width, int textSize, RectF availableSpace);
    }

    // endregion 인터페이스 모음.

    // region 스태틱 변수 모음.

    private static final String TAG = "TextAutoResizeView";
    /**
     * Marks maxLines as unlimited; initTextView maps an unset value of 0 to it.
     */
    private static final int NO_LINE_LIMIT = -1;

    // endregion 스태틱 변수 모음.

    // region private 멤버 변수 모음.

    private int width = 0;
    private int height = 0;
    /**
     * Copy of the view's paint, used only for trial sizes so that measuring does not change the
     * paint that draws the text.
     */
    private TextPaint cachePaint;

    /**
     * Left and top stay 0; adjustTextSize sets right and bottom to the current width and height
     * limits.
     */
    private RectF availableBoundsRect;
    /**
     * Reused on every trial; right and bottom receive the text extent measured at the candidate
     * size.
     */
    private RectF textRect = new RectF();
    private boolean isViewSet;
    /**
     * Width limit of the last adjustment; onLayout compares it with the current limit to skip work
     * when the width is unchanged.
     */
    private int cacheWidthLimit;
    /**
     * It has no initializer, so a value stored by setMaxLines or setLines while the superclass
     * constructor runs is kept; field initializers run only after that constructor returns.
     */
    private int maxLines;
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;

    /**
     * Upper bound of the search, in pixels after setTextSize(unit, size); initTextView replaces
     * this default with the size the superclass set up.
     */
    private float maxTextSize = 20f;
    /**
     * Lower bound of the search, truncated to int.
     */
    private float minTextSize = 5f;

    private boolean enableSizeCache = true;
    /**
     * Maps each text to its fitted size. An entry is valid only for the limits and bounds it was
     * found with, so every setter that changes those clears the map.
     */
    private ObjectMap<Integer> textCachedSizeMap;

    // endregion private 멤버 변수 모음.

    // region FitSizeChecker 구현 모음.

    private final FitSizeChecker mSizeChecker = new FitSizeChecker() {
        public int onSizeCheck(final int width, final int targetTextSize, final RectF rect) {
            cachePaint.setTextSize(targetTextSize);
            final String text = getText().toString();

            // width 및 height 가 초과되었는지 확인한다.
            if (getMaxLines() == 1) {
                // Single line: the height is the font spacing and the width is the measured
                // advance plus 3 percent; wrapping and maxLines are not considered.
                textRect.bottom = cachePaint.getFontSpacing();
                textRect.right = cachePaint.measureText(text) * 1.03f;

            }
            else {
                // Wrapped at the width limit using the view's line spacing; exceeding maxLines
                // counts as not fitting, whatever the height.
                final StaticLayout layout = new StaticLayout(text, cachePaint, width, Layout.Alignment.ALIGN_CENTER,
                        spacingMultiplier, spacingAdd, true);

                final int maxLines = getMaxLines();
                if (maxLines != NO_LINE_LIMIT && layout.getLineCount() > maxLines) {
                    return 1;
                }

                textRect.bottom = layout.getHeight();

                // textRect.right 셋팅한다.
                int lineWidth = -1;
                // The width is the widest line, truncated to int: lines of 120.7 and 98.2 give
                // 120.
                for (int index=0; index<layout.getLineCount(); index++) {
                    if (lineWidth < layout.getLineWidth(index)) {
                        lineWidth = (int) layout.getLineWidth(index);
                    }
                }
                textRect.right = lineWidth;
            }

            textRect.offsetTo(0, 0);

            // The checker returns only -1 or 1, never 0, so the search always runs until its
            // bounds cross.
            if (rect.contains(textRect)) {
                return -1;
            }
            else {
                return 1;
            }
        }
    };

    // endregion FitSizeChecker 구현 모음.

    // region 생성자.

    public TextAutoResizeView(final Context context) {
        super(context);
        initTextView();
    }

    public TextAutoResizeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initTextView();
    }

    public TextAutoResizeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextView();
    }

    // endregion 생성자.

    // region 프라이빗 메소드 모음.

    private void adjustTextSize(final String text) {
        // isViewSet stays false until initTextView runs, so calls made during the superclass
        // constructor, such as setText, stop here.
        if (!isViewSet) {
            return;
        }

        final int startSize = (int)minTextSize;
        final int heightLimit = getHeightLimit();
        final int widthLimit = getWidthLimit();

        availableBoundsRect.right = widthLimit;
        availableBoundsRect.bottom = heightLimit;

        cacheWidthLimit = widthLimit;

        // realEnd and size are both maxTextSize, so the search's upper bound is maxTextSize
        // itself.
        int newTextSize = efficientTextSizeSearch(widthLimit, startSize, (int) maxTextSize, (int) maxTextSize,
                mSizeChecker, availableBoundsRect);

        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    /**
     * 이진 검색으로 영역에 들어가는 텍스트 크기를 찾는다.
     */
    private static int binarySearch(final int width, final int start, final int realEnd, final int size,
                                    final FitSizeChecker checker, final RectF rect) {
        int left = start;
        // The upper bound is size when realEnd equals it, and one below realEnd otherwise.
        int right = realEnd != size ? realEnd - 1 : size;
        int currentSize = left;

        while (left <= right) {
            // The unsigned shift halves the sum correctly even if the addition overflows int.
            final int middle = (left + right) >>> 1;
            final int check = checker.onSizeCheck(width, middle, rect);
            // If the text fits, the search moves above middle. If not, sizes from middle upward
            // are dropped and currentSize becomes middle - 1. Example with left 5 and right 20:
            // middle 12 does not fit, so right and currentSize both become 11.
            if (check < 0) {
                currentSize = left;
                left = middle + 1;
            }
            else if (check > 0) {
                right = middle - 1;
                currentSize = right;
            }
            else {
                currentSize = middle;
                break;
            }
        }
        // The result is whatever the final step recorded in currentSize.
        return currentSize;
    }

    private int efficientTextSizeSearch(final int width, final int start, final int realEnd, final int size,
                                        final FitSizeChecker checker, final RectF rect) {
        if (!enableSizeCache) {

            return binarySearch(width, start, realEnd, size, checker, rect);
        }

        String text = getText().toString();
        text = text != null ? text : "";

        // A cache hit returns the earlier size without measuring; the key is the whole text
        // string.
        if (textCachedSizeMap.containsKey(text)) {
            return textCachedSizeMap.get(text);
        }

        int binarySearchedSize = binarySearch(width, start, realEnd, size, checker, rect);
        textCachedSizeMap.put(text, binarySearchedSize);

        return binarySearchedSize;
    }

    private void initTextView() {
        textCachedSizeMap = new ObjectMap<>();
        // This runs after the superclass constructor, so getTextSize reflects any size applied
        // from attributes and becomes the default upper bound.
        maxTextSize = getTextSize();
        availableBoundsRect = new RectF();
        if (maxLines == 0) {
            maxLines = NO_LINE_LIMIT;
        }
        isViewSet = true;
    }

    private void recachePaint() {
        this.cachePaint = new TextPaint(this.getPaint());
    }

    // endregion 프라이빗 메소드 모음.

    // region 퍼블릭 메소드 모음.

    /**
     * 텍스트별 크기 캐시 사용 여부를 설정한다.
     */
    public void enableSizeCache(final boolean enable) {
        // Turning the cache on or off empties it and refits the current text.
        enableSizeCache = enable;
        textCachedSizeMap.clear();
        adjustTextSize(getText().toString());
    }

    public int getHeightLimit() {
        // The height from layout, less compound padding, is used first; before layout, when that
        // is not positive, the measured height is used instead, and a negative result becomes 0.
        // Example: a height of 100 with compound padding of 10 top and 12 bottom gives 78.
        int heightLimit = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        if (heightLimit <= 0) {
            heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
            if (heightLimit < 0) {
                return 0;
            }
        }

        return heightLimit;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    public int getWidthLimit() {
        // Same scheme as getHeightLimit, applied horizontally.
        int widthLimit = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (widthLimit <= 0) {
            widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            if (widthLimit < 0) {
                return 0;
            }
        }

        return widthLimit;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refitting is skipped when the bounds are unchanged and the width limit matches the last
        // adjustment; otherwise cached sizes may not suit the new space.
        if (!changed && cacheWidthLimit == getWidthLimit()) {
            return;
        }
        textCachedSizeMap.clear();
        reAdjust();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Records the last measured size in width and height; the fit itself reads the limit
        // getters instead.
        if (width == 0 || width != getMeasuredWidth() || height == 0 || height != getMeasuredHeight()) {
            this.width = getMeasuredWidth();
            this.height = getMeasuredHeight();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // A new size invalidates every cached fit.
        textCachedSizeMap.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        reAdjust();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
                                 final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every text edit refits the font.
        reAdjust();
    }

    public void reAdjust() {
        adjustTextSize(getText().toString());
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        // Stored for the StaticLayout built in the multi-line check.
        this.spacingMultiplier = mult;
        this.spacingAdd = add;
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        this.maxLines = lines;
        // These setters can run from the superclass constructor before initTextView creates the
        // map, hence the null check.
        if (textCachedSizeMap != null) {
            textCachedSizeMap.clear();
        }
        reAdjust();
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        if (textCachedSizeMap != null) {
            textCachedSizeMap.clear();
        }
        reAdjust();
    }

    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        textCachedSizeMap.clear();
        reAdjust();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        this.maxLines = 1;
        reAdjust();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            this.maxLines = 1;
        }
        else {
            // Passing false lifts the line limit.
            this.maxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        adjustTextSize(getText().toString());
    }

    @Override
    public void setTextSize(final float size) {
        // Stored as the upper bound as given, with no unit conversion; the superclass size changes
        // only through the fit.
        maxTextSize = size;
        textCachedSizeMap.clear();
        adjustTextSize(getText().toString());
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        final Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();

        }
        else {
            r = c.getResources();
        }
        // Converts the size to pixels: 16 sp at a scaled density of 2 gives 32. The cache is
        // cleared because every cached size was capped by the old bound.
        maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        textCachedSizeMap.clear();
        adjustTextSize(getText().toString());
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // The trial paint must share the typeface so that measured widths match the drawn text.
        recachePaint();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        recachePaint();
    }

    // endregion 퍼블릭 메소드 모음.

}
