/*
 * Base container for layout canvases. It holds the background type and its data, plus the outside
 * clip flag and path that subclasses use to mask their drawing. init switches the view to a
 * software layer and prepares a black fill paint and a DST_IN paint for that masking. The stitch,
 * add-photo and background hooks are empty or return neutral values here, so subclasses override
 * only what they support.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.util.Executor;
import com.larvalabs.svgandroid.SVGSmartPath;

public class BaseView extends RelativeLayout {
    /**
     * The background type decides how bgInfo is read. BaseViewCollage treats it as a decimal
     * colour String for Color and as a Bitmap for Image and Pattern.
     */
    protected Layout.LayoutBGType bgType = Layout.LayoutBGType.Color;
    protected Object bgInfo = null;

    protected boolean isOutsideClipped = false;
    protected SVGSmartPath outsideClipPath = null;
    protected Paint maskPathPaint = null;

    protected Paint xferPaint = null;

    protected Paint backBufferPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The software layer renders the view offscreen. This lets a DST_IN mask drawn afterwards
        // combine with the view's own pixels rather than with whatever lies behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
        setBackgroundColor(Color.TRANSPARENT);

        maskPathPaint = new Paint();
        maskPathPaint.setAntiAlias(true);
        maskPathPaint.setStyle(Paint.Style.FILL);
        maskPathPaint.setColor(Color.BLACK);

        xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);
        // DST_IN keeps existing pixels only where the drawn source is opaque.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public Object getBGInfo() {
        return this.bgInfo;
    }

    public Layout.LayoutBGType getBGType() {
        return this.bgType;
    }

    /**
     * Empty hooks like this one, and the stitch methods below, do nothing here and return 0 or
     * null where a value is needed, until a subclass overrides them.
     */
    public void setAddPhotoButtonShow(boolean isShow) {
    }

    public void animateHideAddPhotoButton() {
    }

    public void setStitchLocationIndicatorVisible(boolean setLocationIndicatorVisible) {
        return;
    }

    public void setBGInfo(Object bgInfo) {
        this.bgInfo = bgInfo;
    }

    public void setBGType(Layout.LayoutBGType bgType) {
        this.bgType = bgType;
    }

    public void setIsOutsideClipped(boolean isClipped) {
        this.isOutsideClipped = isClipped;
    }

    public void setOutsideClipPath(SVGSmartPath aPath) {
        this.outsideClipPath = aPath;
    }

    public void setStitchOffsetY(int offsetY) {
    }

    public void setStitchRelativeOffsetY(float relativeOffsetY) {
    }

    public int getStitchOffsetY() {
        return 0;
    }

    public void drawBackground(Canvas canvas) {
    }

    public void refreshOffset() {
    }

    public float getStitchRelativeOffsetY() {
        return 0;
    }

    public float getStitchRelativeOffsetY2() {
        return 0;
    }

    /**
     * When clipping is off, the stored path is dropped. The view is redrawn in either case so a
     * changed background or clip takes effect.
     */
    public void refreshBackground() {
        if (!this.isOutsideClipped) {
            this.outsideClipPath = null;
        }
        invalidate();
    }

    protected void clipOutside(Canvas canvas) {
    }

    public void drawBackgroundForKitkat(Canvas canvas) {
    }

    /**
     * The full view bounds in local coordinates, starting at 0,0.
     */
    public Rect getInnerArea() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Returns null by default, so callers must handle a missing rect.
     */
    public Rect getStitchShowingRect() {
        return null;
    }

    public void stitchRemoveSlot(SlotView slotView) {
    }

    public void stitchScrollTo(float screenY, int duration, Executor executor) {
    }

    public void stitchScrollTo(float screenY, int duration, Executor executor, boolean isForce) {
    }

    public void stitchScrollToLast(int duration, Executor executor) {
    }

    public Rect getDecoClippingRect() {
        return null;
    }
}
