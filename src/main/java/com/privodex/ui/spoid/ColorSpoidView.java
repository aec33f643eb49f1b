/*
 * Samples a pixel colour from the displayed bitmap at a touch and records a clamped screen
 * position for an indicator to follow. onTouchEventAction is the entry point: it scales the touch
 * into bitmap pixels for setPixelColor and maps it to on-screen coordinates for setSpoidPosition.
 * ColorSpoidIndicator then reads selectedColor, spoidX and spoidY through the getters.
 */
package com.privodex.ui.spoid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.privodex.GlobalResource;

public class ColorSpoidView extends ImageView {
    private static final String TAG = ColorSpoidView.class.getSimpleName();

    private int selectedColor;
    private float spoidX, spoidY;

    private boolean isSeekBarUI;

    public ColorSpoidView(Context context, boolean isSeekBarUI) {
        super(context);

        this.isSeekBarUI = isSeekBarUI;
    }

    private void setPixelColor(int x, int y) {
        // The cast is unconditional, so the drawable must be a BitmapDrawable.
        Bitmap spoidBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        int spoidPointX = transformPoint(x, 0, spoidBitmap.getWidth());  //워터마크 영역이거나 잘려 나간 부분을 찍었을 경우 보정
        int spoidPointY = transformPoint(y, 0, spoidBitmap.getHeight());

        selectedColor = spoidBitmap.getPixel(spoidPointX, spoidPointY);
    }

    private void setSpoidPosition(Rect rect, int x, int y) {
        int imageViewX, imageViewY;

        imageViewX = x + rect.left;
        imageViewY = y + rect.top;

        // Shifts the view-local touch into the coordinates of the global visible rect and clamps
        // it there; the vertical range extends the spoid distance past the bottom edge.
        imageViewX = transformPoint(imageViewX, rect.left, rect.left + rect.width());
        imageViewY = transformPoint(imageViewY, rect.top, rect.top + rect.height() + getSpoidDistance());

        if (isSeekBarUI) {
            spoidX = imageViewX;
            // In seek-bar mode the point stays on the top edge and only x follows the touch.
            spoidY = rect.top;
        } else {
            spoidX = imageViewX;
            spoidY = imageViewY;
        }
    }

    /**
     * Clamps a coordinate into the range [min, max - 1].
     *
     * @param min height or width min
     * @param max height or width max
     */
    private int transformPoint(int v, int min, int max) {
        if(v < min) {
            v = min;
        }else if(v >= max) {
            v = max - 1;
        }
        return v;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getSpoidDistance() {
        return GlobalResource.getPxInt(31);
    }

    public float getSpoidX() {
        return spoidX;
    }

    public float getSpoidY() {
        return spoidY;
    }

    public boolean isSeekBarUI() {
        return isSeekBarUI;
    }

    public void onTouchEventAction(MotionEvent event) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        int originWidth, originHeight;
        float widthRatio, heightRatio;

        originWidth = getDrawable().getIntrinsicWidth();
        originHeight = getDrawable().getIntrinsicHeight();

        // These ratios map view pixels to bitmap pixels: a bitmap 2000 px wide shown 1000 px wide
        // gives 2, so a touch at x 300 samples column 600.
        widthRatio = originWidth / (float) rect.width();
        heightRatio = originHeight / (float) rect.height();

        float x = event.getX();
        float y = event.getY();
        setPixelColor((int)(widthRatio * x), (int)(heightRatio * y));
        setSpoidPosition(new Rect(rect), (int)x, (int)y);
    }
}
