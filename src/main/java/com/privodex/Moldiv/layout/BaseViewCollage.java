/*
 * Collage canvas that draws its background behind its children, then masks everything to the
 * outside clip path. dispatchDraw keeps that order on every frame: background, children, mask. The
 * background is a parsed colour, a bitmap scaled by its longer side and centred, or a bitmap tiled
 * after being resized to the view width. With interaction enabled, touches go to a gesture
 * detector that turns a single tap into a popup request on the delegate at screen coordinates.
 * With interaction disabled, only touch down and up are reported. Every touch event is consumed.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.ag.geometry.AGSize;
import com.larvalabs.svgandroid.SVGSmartPath;

public class BaseViewCollage extends BaseView {
    /**
     * Callbacks to the owner: a tap position for the popup menu, and down/up notices while
     * interaction is disabled.
     */
    public interface BaseViewCollageDelegate {
        void showPopupMenuAt(Point position);
        void onTouchDownOnBase();
        void onTouchUpOnBase();
    }

    private BaseViewCollageDelegate delegate = null;
    private boolean isInteractionEnabled = true;
    protected GestureDetector gestureDetector = null;

    public BaseViewCollage(Context context) {
        super(context);

        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            public void onLongPress(MotionEvent e) {
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onDown(MotionEvent e) {
                return false;
            }

            public boolean onSingleTapUp(MotionEvent ev) {
                if (delegate != null) {
                    // Uses raw screen coordinates, with y shifted up by the top cutout inset.
                    delegate.showPopupMenuAt(new Point((int) ev.getRawX(), (int) (ev.getRawY() - GlobalFeature.getCutoutInsetTop())));
                }
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
        });
    }

    protected void clipOutside(Canvas canvas) {
        if (this.isOutsideClipped) {
            int clipWidth = getWidth();
            int clipHeight = getHeight();
            // Bitmap.createBitmap rejects zero sizes, so an unmeasured view still gets a 1x1 mask
            // instead of an exception.
            if (clipWidth < 1) {
                clipWidth = 1;
            }
            if (clipHeight < 1) {
                clipHeight = 1;
            }

            Bitmap clipMask = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
            Canvas clipMaskCanvas = new Canvas(clipMask);

            // Works on a new SVGSmartPath built from the stored path, and passes the view's bounds
            // to it with fillInRect before drawing.
            SVGSmartPath finalOutsideClipPath = new SVGSmartPath(this.outsideClipPath);
            finalOutsideClipPath.fillInRect(new RectF(0, 0, clipWidth, clipHeight));

            // The mask is opaque black inside the path and transparent outside it.
            clipMaskCanvas.drawPath(finalOutsideClipPath.createAndroidPath(), this.maskPathPaint);

            // With DST_IN, the children and background already drawn survive only under the opaque
            // mask. The xfermode is cleared afterwards so later uses of xferPaint draw normally.
            this.xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(clipMask, 0.0f, 0.0f, this.xferPaint);
            this.xferPaint.setXfermode(null);

            // The mask is rebuilt and freed on every draw, so no bitmap is kept between frames.
            clipMask.recycle();
        }
    }

    /**
     * The background must come before the children and the mask after them. Otherwise the
     * background would cover the children, or content drawn later would escape the clip.
     */
    protected void dispatchDraw(Canvas canvas) {
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        clipOutside(canvas);
    }

    public void drawBackground(Canvas canvas) {
        AGSize agSize;
        BitmapDrawable bitmapDrawable;
        switch (this.bgType) {
            case Color:
                // bgInfo must be a String holding a decimal ARGB int, for example "-1" for opaque
                // white. Any other text makes Integer.parseInt throw NumberFormatException.
                canvas.drawColor(Integer.parseInt((String) this.bgInfo));
                return;
            case Image:
                Bitmap bgBitmap = (Bitmap) this.bgInfo;
                agSize = new AGSize(bgBitmap.getWidth(), bgBitmap.getHeight());

                bitmapDrawable = new BitmapDrawable(getResources(), bgBitmap);

                int bgWidth = agSize.width;
                int bgHeight = agSize.height;
                // A wider-than-tall bitmap is fitted to the view width; otherwise it is fitted to
                // the height. Example: a 2000x1000 bitmap in a 1000x800 view gets scale 0.5, which
                // gives 1000x500, offsetX 0 and offsetY 150.
                float scaleValue = bgWidth > bgHeight ? ((float) getWidth()) / ((float) bgWidth) : ((float) getHeight()) / ((float) bgHeight);

                int offsetX = (int)((getWidth() - (bgWidth * scaleValue)) / 2.0f);
                int offsetY = (int)((getHeight() - (bgHeight * scaleValue)) / 2.0f);

                Matrix matrix = new Matrix();
                matrix.postScale(scaleValue, scaleValue);
                matrix.postTranslate((float) offsetX, (float) offsetY);

                // The source rect is widened by one pixel at left and top and two at right and
                // bottom before mapping, so the drawn bounds are slightly larger than the exact
                // scaled image.
                RectF rectf = new RectF(-1.0f, -1.0f, (float) (bgWidth + 2), (float) (bgHeight + 2));
                matrix.mapRect(rectf);

                // White fills the areas the scaled image does not cover.
                canvas.drawColor(Color.WHITE);

                bitmapDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
                bitmapDrawable.draw(canvas);
                return;
            case Pattern:
                Bitmap patternBitmap = (Bitmap) this.bgInfo;

                // This simplifies to getWidth() / 1200, whatever the pattern's width. For example,
                // a 600-pixel-wide view resizes the tile by 0.5. The resize is repeated on every
                // draw.
                float scale = (getWidth() / (1200.0f / patternBitmap.getWidth())) / patternBitmap.getWidth();
                patternBitmap = ImageEngine.resizeByRatio(patternBitmap, scale);

                // REPEAT in both directions, together with drawPaint, tiles the pattern over the
                // whole canvas clip.
                BitmapShader patternBitmapShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint patternBitmapPaint = new Paint();
                patternBitmapPaint.setShader(patternBitmapShader);

                canvas.drawPaint(patternBitmapPaint);
                return;
            default:
                return;
        }
    }

    /**
     * Same as drawBackground, except the image rect is mapped without the extra pixels and the
     * pattern is tiled at its original size.
     */
    public void drawBackgroundForKitkat(Canvas canvas) {
        AGSize agSize;
        BitmapDrawable bitmapDrawable;
        switch (this.bgType) {
            case Color:
                canvas.drawColor(Integer.parseInt((String) this.bgInfo));
                return;
            case Image:
                Bitmap bgBitmap = (Bitmap) this.bgInfo;
                agSize = new AGSize(bgBitmap.getWidth(), bgBitmap.getHeight());

                bitmapDrawable = new BitmapDrawable(getResources(), bgBitmap);

                int bgWidth = agSize.width;
                int bgHeight = agSize.height;
                float scaleValue = bgWidth > bgHeight ? ((float) getWidth()) / ((float) bgWidth) : ((float) getHeight()) / ((float) bgHeight);

                int offsetX = (int)((getWidth() - (bgWidth * scaleValue)) / 2.0f);
                int offsetY = (int)((getHeight() - (bgHeight * scaleValue)) / 2.0f);

                Matrix matrix = new Matrix();
                matrix.postScale(scaleValue, scaleValue);
                matrix.postTranslate((float) offsetX, (float) offsetY);

                RectF rectf = new RectF(0.0f, 0.0f, (float) bgWidth, (float) bgHeight);
                matrix.mapRect(rectf);

                canvas.drawColor(Color.WHITE);

                bitmapDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
                bitmapDrawable.draw(canvas);
                return;
            case Pattern:
                Bitmap patternBitmap = (Bitmap) this.bgInfo;

                BitmapShader patternBitmapShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint patternBitmapPaint = new Paint();
                patternBitmapPaint.setShader(patternBitmapShader);

                canvas.drawPaint(patternBitmapPaint);
                return;
            default:
                return;
        }
    }

    /**
     * Returning true on every event keeps the whole gesture stream coming to this view, whether or
     * not interaction is enabled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isInteractionEnabled) {
            // While interaction is disabled, only ACTION_DOWN and ACTION_UP reach the delegate and
            // no tap menu is shown.
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.delegate != null) {
                this.delegate.onTouchDownOnBase();
            }
            if (event.getAction() == MotionEvent.ACTION_UP && this.delegate != null) {
                this.delegate.onTouchUpOnBase();
            }
        } else {
            // While interaction is enabled, only the detector's single-tap callback acts; the
            // other gestures are ignored.
            this.gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public void setInteractionEnabled(boolean interactionEnabled) {
        this.isInteractionEnabled = interactionEnabled;
    }

    public void setDelegate(BaseViewCollageDelegate delegate) {
        this.delegate = delegate;
    }
}
