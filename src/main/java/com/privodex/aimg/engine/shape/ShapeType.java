/*
 * Lists the shape kinds and maps them to integer codes. asInt folds the vignette and blur variants
 * onto the same codes as their plain counterparts, and fromInt turns a code back into the plain
 * kind.
 */
package com.privodex.aimg.engine.shape;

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
    NONE,
    ;

    /**
     * Because codes are shared, a round trip loses the variant: BLUR_CIRCLE.asInt() is 3, and
     * fromInt(3) gives CIRCLE. Any unknown code falls back to SIMPLE_ELLIPSE.
     */
    public static ShapeType fromInt(int i) {
        if (i == SIMPLE_ELLIPSE.asInt()) {
            return SIMPLE_ELLIPSE;
        } else if (i == SIMPLE_RECTANGLE.asInt()) {
            return SIMPLE_RECTANGLE;
        } else if (i == LINE.asInt()) {
            return LINE;
        } else if (i == CIRCLE.asInt()) {
            return CIRCLE;
        } else if (i == ELLIPSE.asInt()) {
            return ELLIPSE;
        } else if (i == NONE.asInt()) {
            return NONE;
        }
        return SIMPLE_ELLIPSE;
    }

    public int asInt() {
        switch (this) {
            case VIGNETTE_RECTANGLE, SIMPLE_RECTANGLE -> {
                return 1;
            }
            case LINE, BLUR_LINE -> {
                return 2;
            }
            case CIRCLE, BLUR_CIRCLE -> {
                return 3;
            }
            case ELLIPSE, BLUR_ELLIPSE -> {
                return 4;
            }
            case NONE -> {
                return 10;
            }
        }
        // VIGNETTE_ELLIPSE and SIMPLE_ELLIPSE reach this default, so both encode as 0.
        return 0;
    }

}
