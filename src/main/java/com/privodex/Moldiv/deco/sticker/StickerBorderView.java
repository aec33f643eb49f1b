/*
 * Draws a white two-unit stroke as a frame just inside the view's bounds.
 */
package com.privodex.Moldiv.deco.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.privodex.GlobalResource;

/**
 * White frame drawn over the selected category icon.
 */
public class StickerBorderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerBorderView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(GlobalResource.getPxInt(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // A stroke is centred on its path, so insetting by half the stroke width keeps the whole
        // line inside the view instead of clipping its outer half.
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
