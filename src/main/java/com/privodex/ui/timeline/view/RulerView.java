/*
 * Draws one ruler tick: a small rectangle at the view's right edge and a key label centred above
 * the baseline. Every instance shares two static paints, which the first one to run init creates.
 * A caller passes a size and a centre x to measureParams, which sets the margin and then measures
 * and lays out the view at once. onDraw reads the stored size and the key set by setKey, and it
 * caches the key's text width until the key changes.
 */
package com.privodex.ui.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefView;

public class RulerView
        extends RefView {

    private static final String TAG = "RulerView";
    /**
     * These paints are static, so all RulerViews share one tick paint and one text paint. A change
     * to either one affects every ruler.
     */
    private static Paint mRulerLinePaint = null;
    private static Paint mTextPaint = null;

    private String mKey;
    private String mKeyTextWidth;
    private Size mRulerSize;
    private float mTextWidth;
    private float mTextHeight;

    private int mWidth;
    private int mHeight;


    public RulerView(Context context) {
        super(context);
        init(null);
    }

    public String getKey() {
        return mKey;
    }

    protected void init(AttributeSet attrs) {

        if (this.getId() == View.NO_ID) {
            this.setId(View.generateViewId());
        }

        if (mRulerLinePaint == null) {
            mRulerLinePaint = new Paint();
            mRulerLinePaint.setStyle(Paint.Style.FILL);
            mRulerLinePaint.setColor(0xFFFFFFFF);
            mRulerLinePaint.setAlpha(0x33);
        }

        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(GlobalResource.getPxInt(8f));
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setAlpha(0xa5);
            mTextPaint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        }


        mRulerSize = new Size(GlobalResource.getPxInt(1f), GlobalResource.getPxInt(2f));
        mTextHeight = GlobalResource.getPx(9f);

        // The view starts at zero size. measureParams casts the current params to
        // FrameLayout.LayoutParams, so it relies on params of this type staying in place.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        this.setLayoutParams(params);
        this.setMeasuredDimension(0, 0);

    }

    public void measureParams(int width, int height, int x) {

        // Stores the size that onMeasure reports and onDraw uses to place the tick and centre the
        // text.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;

        // Centres the view on x. For width 40 and x 100 the left margin is 80, so the view spans
        // 80 to 120.
        int margin = x - (mWidth / 2);
        params.leftMargin = margin;
        this.setLayoutParams(params);

        // Measuring and laying out here puts the view in place at once, without waiting for a
        // parent layout pass. An IllegalStateException is printed and otherwise ignored.
        try {
            measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));

            int left = params.leftMargin;
            int top = 0;
            layout(left, top, left + params.width, top + params.height);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();

        // measureText runs only when the key differs from the last one measured, and the result is
        // reused on later frames.
        if (mKeyTextWidth == null || !mKeyTextWidth.equals(mKey)) {
            mKeyTextWidth = mKey;
            mTextWidth = mTextPaint.measureText(mKeyTextWidth);
        }

        int rx = (mWidth - mRulerSize.getWidth());
        // Centres the tick vertically inside a band of height mTextHeight, measured up from the
        // baseline. For example, with mTextHeight 9 and a tick height of 2: 9 - (9 - 2) / 2 = 5.5,
        // cast to 5, so the tick fills rows 5 to 7.
        int ry = (int) (mTextHeight - (mTextHeight - mRulerSize.getHeight()) / 2);
        Rect rect = new Rect(rx, ry, mWidth, ry + mRulerSize.getHeight());

        canvas.drawRect(rect, mRulerLinePaint);
        // The text is centred using the cached width, with its baseline at mTextHeight.
        canvas.drawText(mKey, (mWidth - mTextWidth) / 2, mTextHeight, mTextPaint);

        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever the parent's specs are, the size given to measureParams overrides the default
        // measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(mWidth, mHeight);

    }

    public void setKey(String key) {
        mKey = key;
    }

}
