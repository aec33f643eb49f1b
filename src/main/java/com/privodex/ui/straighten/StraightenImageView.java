/*
 * Draws its image rotated by a straighten angle about the centre of the display rect, clipped
 * either to that rect or to a tighter inner rect. Callers set the rect with setDisplayRect, switch
 * the clipping with setDrawFlag and update the angle with changeDegrees. A null bitmap returns it
 * to plain, unclipped drawing.
 */
package com.privodex.ui.straighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class StraightenImageView extends AppCompatImageView {
    private RectF innerRect, viewRect;
    private float degrees = 0f;
    private boolean isViewSet = false;
    private boolean drawFlag;

    public StraightenImageView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void changeDegrees(float degrees){
        this.degrees = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isViewSet) {
            // The inner rect is used only when drawFlag is false; while the flag is true, as
            // during an angle drag, the whole display rect is visible.
            if(! drawFlag && innerRect != null) {
                canvas.save();
                canvas.clipRect(innerRect, Region.Op.INTERSECT);

                canvas.rotate(degrees, viewRect.centerX(), viewRect.centerY());

                super.onDraw(canvas);

                canvas.restore();
            }else {
                canvas.save();
                canvas.clipRect(viewRect, Region.Op.INTERSECT);

                canvas.rotate(degrees, viewRect.centerX(), viewRect.centerY());

                super.onDraw(canvas);

                canvas.restore();
            }
        }else {
            super.onDraw(canvas);
        }
    }

    public void reset() {
        degrees = 0f;
        invalidate();
    }

    public void setDisplayRect(RectF displayRect) {
        reset();

        viewRect = new RectF(displayRect);
        // Moved to the origin so the rect is in this view's own coordinates, matching the canvas.
        viewRect.offsetTo(0f, 0f);
        isViewSet = true;
        invalidate();
    }

    public void setDrawFlag(boolean flag, RectF innerRect) {
        drawFlag = flag;

        // The rect is always replaced, so after a null argument innerRect is empty and, with the
        // flag false, the clip leaves nothing visible.
        this.innerRect = new RectF();

        if(innerRect != null)
            this.innerRect.set(innerRect);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if(bm == null) {
            isViewSet = false;
        }
    }
}
