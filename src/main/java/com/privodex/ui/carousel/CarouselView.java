/*
 * Lays out one carousel item: an image sized from the screen's content area and a fixed
 * height-to-width ratio, with an auto-resizing caption just below the picture. Bounds for the
 * image view, the drawn picture, the caption and the whole view are computed lazily and cached.
 * Each bound depends on the one before it, starting from getImageViewSize and the image size given
 * at construction. The constructor needs a non-null imageSize, because creating the text view
 * already computes the caption bounds. setImageBitmap shows the image and the caption, and release
 * frees the children and the bitmap.
 */
package com.privodex.ui.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.ui.text.TextAutoResizeView;

public class CarouselView extends ViewGroup {

    private final String TAG = "CarouselView";

    public ImageView imageView;
    public TextAutoResizeView textView;

    private Bitmap bitmap;
    /**
     * Width and height of the picture, used to work out how FIT_CENTER scales it inside the image
     * view.
     */
    private AGSize imageSize;

    /**
     * Height-to-width ratio of the image view frame; e.g. 0.75 makes the frame three quarters as
     * tall as it is wide.
     */
    private float firstImageRatio;

    /**
     * Lazily filled caches; no method here clears them, so they keep the values from their first
     * computation.
     */
    private RectF layoutBounds = null;
    private RectF imageViewBounds = null;
    private RectF drawableBounds = null;
    private RectF textViewBounds = null;

    /**
     * Set once release has run, so finalize does not release a second time.
     */
    private boolean release = false;

    public CarouselView(@NonNull Context context,
                        float firstImageRatio,
                        AGSize imageSize) {

        super(context);

        this.firstImageRatio = firstImageRatio;
        this.imageSize = imageSize;

        newImageView();
        newTextView();
    }

    /**
     * Matches FIT_CENTER by scaling the picture until it meets the bounds on the limiting side.
     * E.g. 650 by 487.5 bounds (ratio 0.75) and a 400 by 200 image (ratio 0.5): 0.75 > 0.5, so the
     * scale is 650 / 400 = 1.625 and the result is 650 by 325.
     */
    private AGSizeF getDisplayedDrawableSize(RectF boundsRectF) {
        AGSizeF resultSizeF = new AGSizeF();

        float ratio = boundsRectF.height() / boundsRectF.width();
        // The cast to float keeps the ratio fractional; integer division would give 0 for any
        // image wider than it is tall.
        float drawableRatio = (float) imageSize.height / imageSize.width;

        if (ratio > drawableRatio) {
            float scale = boundsRectF.width() / imageSize.width;
            resultSizeF.set(boundsRectF.width(), imageSize.height * scale);
        } else {
            float scale = boundsRectF.height() / imageSize.height;
            resultSizeF.set(imageSize.width * scale, boundsRectF.height());
        }

        return resultSizeF;
    }

    /**
     * Fits a frame of ratio firstImageRatio inside the maximum area. E.g. a phone content area of
     * 1000 by 2000 gives a 650 by 1100 maximum, ratio about 1.69, and with firstImageRatio 0.75
     * the width limits, giving 650 by 487.5.
     */
    private AGSizeF getImageViewSize() {
        AGSizeF resultSizeF = new AGSizeF();

        float ratio = getMaxImageHeight() / getMaxImageWidth();
        if (ratio > firstImageRatio) {
            resultSizeF.set(getMaxImageWidth(), getMaxImageWidth() * firstImageRatio);
        } else {
            resultSizeF.set(getMaxImageHeight() / firstImageRatio, getMaxImageHeight());
        }

        return resultSizeF;
    }

    private float getMaxImageHeight() {

        // Tablets cap the image at half the content height and other screens at 55 percent; the
        // widths below use 50 and 65 percent.
        float maxHeight = GlobalFeature.getScreenType().isTablet() ?
                GlobalFeature.getContentSize().height * 0.5f :
                GlobalFeature.getContentSize().height * 0.55f;

        return maxHeight;
    }

    private float getMaxImageWidth() {

        float maxWidth = GlobalFeature.getScreenType().isTablet() ?
                GlobalFeature.getContentSize().width * 0.5f :
                GlobalFeature.getContentSize().width * 0.65f;

        return maxWidth;
    }

    private float getTextMarginTop() {

        return GlobalResource.getPx(5f);
    }

    private float getTextViewHeight() {

        return GlobalResource.getPx(30f);
    }

    private void newImageView() {

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    private void newTextView() {

        RectF textViewBounds = getTextViewBounds();

        textView = new TextAutoResizeView(getContext());
        // Measured once here with exact bounds; onLayout later places it without measuring again.
        textView.measure(
                MeasureSpec.makeMeasureSpec((int) textViewBounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) textViewBounds.height(), MeasureSpec.EXACTLY));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setGravity(Gravity.CENTER);
        // The caption stays hidden until setImageBitmap supplies an image.
        textView.setVisibility(View.INVISIBLE);

        addView(textView);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!release) {
            release();
        }

        super.finalize();
    }

    /**
     * Screen rect of the drawn picture, centered on the middle of the image view's visible
     * on-screen rect. Its size is the cached drawable bounds times this view's own scaleX and
     * scaleY, so a view scaled to 0.8 reports a picture 80 percent as large.
     */
    public Rect getDisplayedDrawableBounds() {
        Rect resultRect = new Rect();

        Rect imageViewRect = new Rect();
        imageView.getGlobalVisibleRect(imageViewRect);

        float x = imageViewRect.centerX();
        float y = imageViewRect.centerY();

        RectF boundsRectF = getDrawableBounds();

        float scaleX = getScaleX();
        float scaleY = getScaleY();

        resultRect.set(
                (int) (x - ((boundsRectF.width() * scaleX) / 2)),
                (int) (y - ((boundsRectF.height() * scaleY) / 2)),
                (int) (x + ((boundsRectF.width() * scaleX) / 2)),
                (int) (y + ((boundsRectF.height() * scaleY) / 2)));

        return resultRect;
    }

    public RectF getDrawableBounds() {
        if (drawableBounds == null) {
            RectF imageViewBounds = getImageViewBounds();
            float x = imageViewBounds.centerX();
            float y = imageViewBounds.centerY();

            AGSizeF drawableSizeF = getDisplayedDrawableSize(imageViewBounds);

            // Centered in the image view, so a 650 by 487.5 frame holding a 650 by 325 picture
            // gives a top of 81.25 and a bottom of 406.25.
            drawableBounds = new RectF(
                    x - drawableSizeF.width / 2,
                    y - drawableSizeF.height / 2,
                    x + drawableSizeF.width / 2,
                    y + drawableSizeF.height / 2);
        }

        return drawableBounds;
    }

    public RectF getImageViewBounds() {
        if (imageViewBounds == null) {
            AGSizeF imageViewSize = getImageViewSize();
            imageViewBounds = new RectF(0, 0, imageViewSize.width, imageViewSize.height);
        }

        return imageViewBounds;
    }

    public RectF getTextViewBounds() {
        if (textViewBounds == null) {
            RectF viewBounds = getViewBounds();
            RectF drawableBounds = getDrawableBounds();

            float textMarginTop = getTextMarginTop();

            // The caption spans the full view width and starts one margin below the picture's
            // bottom edge rather than the image view's, so a letterboxed picture pulls the caption
            // up.
            textViewBounds = new RectF(
                    viewBounds.left,
                    drawableBounds.bottom + textMarginTop,
                    viewBounds.right,
                    drawableBounds.bottom + textMarginTop + getTextViewHeight() - 0);
        }

        return textViewBounds;
    }

    public RectF getViewBounds() {
        if (layoutBounds == null) {
            RectF imageViewBounds = getImageViewBounds();

            // The height counts the margin twice, leaving one margin under the caption as well as
            // the one above it.
            float height = imageViewBounds.height() + getTextViewHeight() + getTextMarginTop() * 2;
            layoutBounds = new RectF(0, 0, imageViewBounds.width(), height);
        }

        return layoutBounds;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the bounds changed and an image size is known; the cached
        // bounds start at (0, 0), so the children sit relative to this view's top-left.
        if (changed && imageSize != null) {

            RectF imageViewBounds = getImageViewBounds();
            if (imageViewBounds != null) {
                imageView.layout(
                        (int) imageViewBounds.left, (int) imageViewBounds.top,
                        (int) imageViewBounds.right, (int) imageViewBounds.bottom);
            }

            RectF textViewBounds = getTextViewBounds();
            if (textViewBounds != null) {
                textView.layout(
                        (int) textViewBounds.left, (int) textViewBounds.top,
                        (int) textViewBounds.right, (int) textViewBounds.bottom);
            }
        }
    }

    /**
     * Removes the children and recycles the last bitmap passed to setImageBitmap, so that bitmap
     * must not be drawn anywhere after this call.
     */
    public void release() {
        release = true;

        removeAllViews();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // imageSize is updated, but bounds already cached from the constructor's size are not
        // computed again.
        imageSize = new AGSize(bitmap.getWidth(), bitmap.getHeight());

        RectF viewBounds = getViewBounds();
        // Sets this view's measured size directly from the cached view bounds.
        setMeasuredDimension((int) viewBounds.width(), (int) viewBounds.height());

        imageView.setImageBitmap(bitmap);
        textView.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {
        // Uppercases the text with the default locale before display; a null text throws.
        textView.setText(text.toUpperCase());
    }
}
