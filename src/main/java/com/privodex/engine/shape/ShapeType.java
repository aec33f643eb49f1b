/*
 * Lists the shape kinds and maps each one to an int code. Every vignette and blur kind shares the
 * code of a plain kind, so fromInt never returns a vignette or blur kind.
 */
package com.privodex.engine.shape;

public enum ShapeType {

    VIGNETTE_ELLIPSE,
    VIGNETTE_RECTANGLE,

    BLUR_LINE,
    BLUR_CIRCLE,
    BLUR_ELLIPSE,

    LINE,
    CIRCLE,
    ELLIPSE,

    SIMPLE_ELLIPSE,
    SIMPLE_RECTANGLE,

    NONE;


    /**
     * Tests codes 0, 1, 2, 3, 4 and 10 in turn, and any other code also yields SIMPLE_ELLIPSE: 7
     * gives SIMPLE_ELLIPSE, and 3 gives CIRCLE, never BLUR_CIRCLE.
     */
    public static ShapeType fromInt(int typeInt) {
        if (typeInt == SIMPLE_ELLIPSE.asInt()) {
            return SIMPLE_ELLIPSE;
        }

        if (typeInt == SIMPLE_RECTANGLE.asInt()) {
            return SIMPLE_RECTANGLE;
        }

        if (typeInt == LINE.asInt()) {
            return LINE;
        }

        if (typeInt == CIRCLE.asInt()) {
            return CIRCLE;
        }

        if (typeInt == ELLIPSE.asInt()) {
            return ELLIPSE;
        }

        if (typeInt == NONE.asInt()) {
            return NONE;
        }

        return SIMPLE_ELLIPSE;
    }

    /**
     * The default branch gives 0 to VIGNETTE_ELLIPSE and SIMPLE_ELLIPSE.
     */
    public int asInt() {
        switch (this) {
            case VIGNETTE_RECTANGLE:
            case SIMPLE_RECTANGLE:
                return 1;
            case BLUR_LINE:
            case LINE:
                return 2;
            case BLUR_CIRCLE:
            case CIRCLE:
                return 3;
            case BLUR_ELLIPSE:
            case ELLIPSE:
                return 4;
            case NONE:
                return 10;
            default:
                return 0;
        }
    }
}
