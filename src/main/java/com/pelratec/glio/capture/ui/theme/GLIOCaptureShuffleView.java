/*
 * Draws a white 3 px rectangle outline on top of its image; the rectangle has the viewSize
 * dimensions and is shifted right and down by half of groupSpacingLength. The path and paint are
 * built once in the constructor and reused on every draw.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

public class GLIOCaptureShuffleView extends ImageView {

    private Paint borderPaint;
    private Path borderPath;

    private AGSize viewSize;
    private int groupSpacingLength;

    public GLIOCaptureShuffleView(Context context, AGSize viewSize, int groupSpacingLength) {
        super(context);

        this.viewSize = viewSize;
        this.groupSpacingLength = groupSpacingLength;

        initShuffleView();
    }

    private void initShuffleView() {

        this.borderPath = new Path();
        this.borderPaint = new Paint();

        setPathBounds();

    }

    private void setPathBounds() {

        this.borderPath.reset();

        RectF rect = new RectF(0, 0, this.viewSize.width, this.viewSize.height);
        // Integer division, so a spacing of 5 shifts the rectangle by 2 on each axis.
        rect.offset(this.groupSpacingLength / 2, this.groupSpacingLength / 2);

        this.borderPath.addRect(rect, Path.Direction.CCW);

        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is in raw pixels, not scaled by density.
        this.borderPaint.setStrokeWidth(3f);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The outline is skipped when either dimension is zero or negative.
        if (this.viewSize.width > 0 && this.viewSize.height > 0) {
            canvas.drawPath(this.borderPath, this.borderPaint);;
        }

    }

    /**
     * Resolves a drawable resource by name and forwards it to the Drawable overload.
     */
    public void setImageDrawable(String componentsToOff) {
        setImageDrawable(GlobalResource.getDrawable(componentsToOff));
    }

}
