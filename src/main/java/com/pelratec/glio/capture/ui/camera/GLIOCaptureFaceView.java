/*
 * Holds a face frame set from outside and reports its on-screen area after scale and translation.
 * The four corner frames used by GLIOCaptureFaceCornerView are derived from that area. setFrame
 * stores the rectangle, onMeasure sizes the view to it, and getViewArea shrinks it about its
 * centre by the current scale and offsets it by the translation. cornerImageFrameWithCorner then
 * cuts a cornerLength square from the matching corner of that area. UIRectCorner maps the four
 * corners to the integers 0 to 3 and back.
 */
package com.pelratec.glio.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;

import com.privodex.GlobalResource;
import com.pelratec.control.ui.ControlViewGroup;

public class GLIOCaptureFaceView extends ControlViewGroup {

    private static final String TAG = "JBGLCaptureFaceView";
    /**
     * Only width and height are read; the stored left and top are ignored by both getViewArea and
     * onMeasure.
     */
    private Rect viewRect = new Rect();

    public GLIOCaptureFaceView(Context context) {
        super(context);
    }

    public static float cornerLength() {

        // Computed as an int and returned as a float; callers cast it back to int.
        return GlobalResource.getPxInt(30);

    }

    //
    // MARK: - Corner Position
    public Rect cornerImageFrameWithCorner(UIRectCorner uiRectCorner) {

        Rect imageRect;
        int cornerLength = (int)cornerLength();
        // Recomputed on every call, so it reflects the current scale and translation.
        Rect viewArea = getViewArea();

        // A null corner matches none of the tests below and falls through to the bottom-right
        // case.
        if (uiRectCorner == UIRectCorner.UIRECTCORNERTOPLEFT) {

            imageRect = new Rect(viewArea.left, viewArea.top,
                                 viewArea.left + cornerLength, viewArea.top + cornerLength);

        } else if (uiRectCorner == UIRectCorner.UIRECTCORNERTOPRIGHT) {

            imageRect = new Rect(viewArea.right - cornerLength, viewArea.top,
                                 viewArea.right, viewArea.top + cornerLength);

        } else if (uiRectCorner == UIRectCorner.UIRECTCORNERBOTTOMLEFT) {

            imageRect = new Rect(viewArea.left, viewArea.bottom - cornerLength,
                                 viewArea.left + cornerLength, viewArea.bottom);

        } else {

            // UIRectCorner.UIRECTCORNERBOTTOMRIGHT
            imageRect = new Rect(viewArea.right - cornerLength, viewArea.bottom - cornerLength,
                                 viewArea.right, viewArea.bottom);

        }

        return imageRect;

    }

    // scale을 적용한 View의 영역을 구한다. (실제 View의 영역 Rect는 Layout 형태대로 전체 영역을 차지하고 있음)
    public Rect getViewArea() {
        int ox = viewRect.width();
        int oy = viewRect.height();

        float sx = getScaleX();
        float sy = getScaleY();

        // Half of the width lost to scaling. For width 200 at scale 0.5, (200 - 100) / 2 = 50. The
        // product is truncated before the integer division.
        int sox = (int)(ox - sx * ox) / 2;
        int soy = (int)(oy - sy * oy) / 2;

        float left = getTranslationX() + sox;
        float top = getTranslationY() + soy;
        // Continuing the example with translation 10: left is 60 and right is 10 + 200 - 50 = 160,
        // giving a width of 100.
        int right = (int)(getTranslationX() + ox - sox);
        int bottom = (int)(getTranslationY()  + oy - soy);

        return new Rect((int)left, (int)top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs, so the size comes only from setFrame and is 0 by 0 until it
        // is called; a change shows on the next measure pass.
        setMeasuredDimension(viewRect.width(), viewRect.height());
    }

    public void setFrame(Rect rect) {
        viewRect.set(rect);
    }

    public enum UIRectCorner {

        UIRECTCORNERTOPLEFT,
        UIRECTCORNERTOPRIGHT,
        UIRECTCORNERBOTTOMLEFT,
        UIRECTCORNERBOTTOMRIGHT;

        public static UIRectCorner fromInt(int value) {

            // Any value other than 0 to 3 falls back to top-left.
            if (value == UIRECTCORNERTOPLEFT.asInt()) {
                return UIRECTCORNERTOPLEFT;
            } else if (value == UIRECTCORNERTOPRIGHT.asInt()) {
                return UIRECTCORNERTOPRIGHT;
            } else if (value == UIRECTCORNERBOTTOMLEFT.asInt()) {
                return UIRECTCORNERBOTTOMLEFT;
            } else if (value == UIRECTCORNERBOTTOMRIGHT.asInt()) {
                return UIRECTCORNERBOTTOMRIGHT;
            } else {
                return UIRECTCORNERTOPLEFT;
            }

        }

        public int asInt() {

            switch (this) {
                case UIRECTCORNERTOPLEFT: {
                    return 0;
                }
                case UIRECTCORNERTOPRIGHT: {
                    return 1;
                }
                case UIRECTCORNERBOTTOMLEFT: {
                    return 2;
                }
                case UIRECTCORNERBOTTOMRIGHT: {
                    return 3;
                }
            }

            // Java requires a return after the switch even though every constant is handled above.
            return 0;

        }

    }

    /**
     * Static and public, so it is shared by every instance and any class can change it.
     */
    static public int faceId = 0;

}
