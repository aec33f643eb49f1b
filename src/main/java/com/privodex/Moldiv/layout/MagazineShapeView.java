/*
 * Custom view that fills either its whole area with a background color or, once a path is set,
 * only the path's area in that color. The path is drawn into an offscreen bitmap of the view's
 * size each time the view draws. The setters do not invalidate, so changes appear on the next
 * redraw.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.privodex.Moldiv.others.Util;

public class MagazineShapeView extends View {

    private Path path = null;

    private int bgColor = 0;

    private boolean onePXCorrection = false;

    private Paint fill_paint = null;
    private Paint stroke_paint = null;

    public MagazineShapeView(Context context) {
        super(context);

        this.fill_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.fill_paint.setAntiAlias(true);
        this.fill_paint.setStyle(Paint.Style.FILL);

        this.stroke_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.stroke_paint.setAntiAlias(true);
        this.stroke_paint.setStyle(Paint.Style.STROKE);
        this.stroke_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.stroke_paint.setStrokeWidth(Util.changeDipToPixels(context, 1));
    }

    protected void onDraw(Canvas canvas) {

        // Without a path the whole canvas takes the color.
        if (this.path == null) {
            canvas.drawColor(this.bgColor);
            return;
        }

        // A new ARGB bitmap the size of the view is allocated on every draw.
        Bitmap temp_bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temp_canvas = new Canvas(temp_bitmap);

        temp_canvas.drawPath(this.path, fill_paint);
        canvas.drawBitmap(temp_bitmap, 0, 0, fill_paint);
    }

    /**
     * Stores the color both for the no-path fill and as the path fill paint's color.
     */
    public void setBGColor(int bgColor) {
        this.bgColor = bgColor;
        this.fill_paint.setColor(bgColor);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setUseOnePXCorrection(boolean useOnePXCorrection) {
        this.onePXCorrection = useOnePXCorrection;
    }
}
