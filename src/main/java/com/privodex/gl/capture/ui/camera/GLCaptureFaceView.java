/*
 * Provides a face box view whose measured size comes from setFrame and whose visible area follows
 * its translation and scale. It also supplies the square frames the corner images sit in.
 * getViewArea turns the frame size, translation and scale into a rectangle, and
 * cornerImageFrameWithCorner cuts a cornerLength square from one corner of that rectangle.
 */
package com.privodex.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;

import com.pelratec.control.ui.ControlViewGroup;
import com.privodex.global.GlobalResource;

public class GLCaptureFaceView extends ControlViewGroup {

    private static final String TAG = "JBGLCaptureFaceView";

    /**
     * Static, so every instance shares one value.
     */
    public static int faceId;

    private Rect viewRect = new Rect();

    public GLCaptureFaceView(Context context) {
        super(context);
    }

    public static float cornerLength() {
        return GlobalResource.getPxInt(30);
    }

    public enum UIRectCorner {
        UIRECTCORNERTOPLEFT,
        UIRECTCORNERTOPRIGHT,
        UIRECTCORNERBOTTOMLEFT,
        UIRECTCORNERBOTTOMRIGHT;

        /**
         * Maps 0 to 3 the same way asInt does; any other value yields top-left.
         */
        public static UIRectCorner fromInt(int value) {
            if (value == UIRECTCORNERTOPLEFT.asInt()) {
                return UIRECTCORNERTOPLEFT;
            } else if (value == UIRECTCORNERTOPRIGHT.asInt()) {
                return UIRECTCORNERTOPRIGHT;
            } else if (value == UIRECTCORNERBOTTOMLEFT.asInt()) {
                return UIRECTCORNERBOTTOMLEFT;
            } else if (value == UIRECTCORNERBOTTOMRIGHT.asInt()) {
                return UIRECTCORNERBOTTOMRIGHT;
            }

            return UIRECTCORNERTOPLEFT;
        }

        public int asInt() {
            switch (this) {
                case UIRECTCORNERTOPRIGHT:
                    return 1;
                case UIRECTCORNERBOTTOMLEFT:
                    return 2;
                case UIRECTCORNERBOTTOMRIGHT:
                    return 3;
                case UIRECTCORNERTOPLEFT:
                default:
                    return 0;
            }
        }
    }

    /**
     * Example: an area of (60,60)-(160,160) with length 30 gives a top-right frame of
     * (130,60)-(160,90). A null corner takes the final bottom-right branch.
     */
    public Rect cornerImageFrameWithCorner(UIRectCorner corner) {
        int length = (int)cornerLength();

        Rect rect = getViewArea();
        if (corner == UIRectCorner.UIRECTCORNERTOPLEFT) {
            return new Rect(rect.left,
                    rect.top,
                    rect.left + length,
                    rect.top + length);
        } else if (corner == UIRectCorner.UIRECTCORNERTOPRIGHT) {
            return new Rect(rect.right - length,
                    rect.top,
                    rect.right,
                    rect.top + length);
        } else if (corner == UIRectCorner.UIRECTCORNERBOTTOMLEFT) {
            return new Rect(rect.left,
                    rect.bottom - length,
                    rect.left + length,
                    rect.bottom);
        }

        return new Rect(rect.right - length,
                rect.bottom - length,
                rect.right,
                rect.bottom);

    }

    /**
     * Shrinks the frame about its centre by the current scale and offsets it by the translation;
     * only viewRect's size is used, not its position. For example, width 200, scaleX 0.5 and
     * translationX 10 give dx = (200 - 100) / 2 = 50, so left is 60 and right is 160.
     */
    public Rect getViewArea() {
        int width = viewRect.width();
        int height = viewRect.height();

        int dx = ((int)(width - (width * getScaleX())) / 2);
        int dy = ((int)(height - (height * getScaleY())) / 2);

        return new Rect((int)(getTranslationX() + dx), (int)(getTranslationY() + dy),
                (int)(width + getTranslationX() - dx), (int)(height + getTranslationY() - dy));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the size is whatever setFrame last stored, or 0x0
        // before any call.
        setMeasuredDimension(viewRect.width(), viewRect.height());
    }

    /**
     * Takes effect at the next measure pass; this method does not request a layout itself.
     */
    public void setFrame(Rect rect) {
        viewRect.set(rect);
    }
}
