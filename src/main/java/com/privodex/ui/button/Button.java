/*
 * Image-only button that swaps among enabled, focused and disabled bitmaps as its state changes.
 * Touch events, setEnabled, setHighlighted and setBitmap each update a flag or bitmap and then
 * call refreshStates. refreshStates picks the bitmap for the current state and hands it to the
 * single ImageView child. onMeasure sizes that child to fill this view, and onLayout pins it at
 * the top-left.
 */
package com.privodex.ui.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.util.PositionUtil;

public class Button extends ViewGroup {

    private static int defaultFocusedAlpha = 127;
    private static int defaultNormalAlpha = 255;

    private Bitmap enabledBitmap;
    private Bitmap disabledBitmap;
    private Bitmap focusedBitmap;

    /**
     * Bitmap last handed to the ImageView; refreshStates compares against it by reference to
     * decide whether to update the image.
     */
    private Bitmap currentBitmap;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, even while the finger is outside the
     * view.
     */
    private boolean touched;
    private boolean touchedInside;
    private boolean highlighted;

    private float currentAlpha;

    protected ImageView imageView;

    public Button(Context context) {
        super(context);

        // Add ImageView.
        imageView = new ImageView(context);
        addView(imageView);

        // Runs refreshStates before any bitmap is set, and with every bitmap still null the image
        // does not change.
        setEnabled(true);

        currentAlpha = 1.0f;
    }

    @NonNull
    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Each child is placed at (0, 0) with its measured size, whatever bounds are passed
            // in.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes this view's own size from the measure specs first, then forces the image to
        // exactly that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        imageView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Nullable
    @Override
    public PointerIcon onResolvePointerIcon(@NonNull MotionEvent event, int pointerIndex) {

        // Shows the hand cursor for a mouse only when no pointer icon was set and the button is
        // both clickable and enabled.
        if ((getPointerIcon()) == null && isClickable() && isEnabled()) {
            return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND);
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        PointF touchedPointF = PositionUtil.getRawPointF(this, event);
        RectF touchedPositionRect = PositionUtil.getRawRectF(this);

        if (touchedPositionRect.contains(touchedPointF.x, touchedPointF.y)) {
            touchedInside = true;
        } else {
            touchedInside = false;
        }

        // getAction is compared whole, so multi-touch actions such as ACTION_POINTER_DOWN, which
        // carry a pointer index, match none of these branches and leave touched unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touched = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = false;
        }

        refreshStates();

        // The event is consumed so the rest of the gesture, including UP or CANCEL, reaches
        // here.
        return true;
    }

    /**
     * When enabled, the focused bitmap is used if one exists and the button is highlighted or
     * touched, and otherwise the enabled bitmap. When disabled, the disabled bitmap is used if
     * set, and otherwise the current image stays, e.g. whatever the enabled state last showed.
     */
    protected void refreshStates() {

        Bitmap focusedBitmap = currentBitmap;
        if (isEnabled()) {

            focusedBitmap = enabledBitmap;
            if (this.focusedBitmap != null && (highlighted || touched)) {
                focusedBitmap = this.focusedBitmap;
            }

        } else if (disabledBitmap != null) {
            focusedBitmap = this.disabledBitmap;
        }

        // The comparison is by reference: a new Bitmap object with the same pixels still triggers
        // setImageBitmap, and a null choice clears the image when the current one is not null.
        if (currentBitmap != focusedBitmap) {
            imageView.setImageBitmap(focusedBitmap);
            currentBitmap = focusedBitmap;
        }
    }

    /**
     * Also clears any focused and disabled bitmaps set earlier.
     */
    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, null, null);
    }

    public void setBitmap(Bitmap enabledBitmap, Bitmap focusedBitmap) {
        setBitmap(enabledBitmap, focusedBitmap, null);
    }

    /**
     * Replaces all three bitmaps at once; null focused or disabled bitmaps fall back as
     * refreshStates describes.
     */
    public void setBitmap(Bitmap normalBitmap, Bitmap focusedBitmap, Bitmap disabledBitmap) {
        this.enabledBitmap = normalBitmap;
        this.focusedBitmap = focusedBitmap;
        this.disabledBitmap = disabledBitmap;

        refreshStates();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshStates();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        refreshStates();
    }
}
