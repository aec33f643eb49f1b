/*
 * Converts a text's original size into a view size by scaling it with the fraction of a reference
 * window that the label, plus padding and a line allowance in pixels, takes up. The window is 1920
 * wide, its height follows the paper ratio, and each resulting side is rounded up.
 */
package com.privodex.function.letter.ui;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterTextValue;

public class LetterTextMeasureUtil {

    public final static float LETTER_TEXT_PADDING_WIDTH = 10f;

    public final static float LETTER_TEXT_PADDING_HEIGHT = 10f;

    public final static float LETTER_TEXT_LINE_LENGTH = 2f;

    public static AGSize measureViewSize(AGSize labelSize, AGSize originalTextSize, AGRatio paperSizeRatio) {

        int paddingScreenWidth = GlobalResource.getPxInt(LETTER_TEXT_PADDING_WIDTH);
        int paddingScreenHeight = GlobalResource.getPxInt(LETTER_TEXT_PADDING_HEIGHT);
        float collapsedLineLength = GlobalResource.getPxInt(LETTER_TEXT_LINE_LENGTH);

        // For a ratio with horizontal 3 and vertical 4 this window is 1920 by 2560.
        AGSize windowSize = new AGSize(1920, paperSizeRatio.vertical * 1920 / paperSizeRatio.horizontal);

        // collapsedLineLength is a float, so each sum and division here is done in floating point
        // even though the window size is whole numbers.
        AGSizeF windowSizeScale = new AGSizeF(
                (LetterTextValue.getStaticPx(labelSize.width) + collapsedLineLength + paddingScreenWidth) / windowSize.width,
                (LetterTextValue.getStaticPx(labelSize.height) + collapsedLineLength + paddingScreenHeight) / windowSize.height);

        // Rounding up keeps a fractional result from making the view smaller than the scaled size.
        int width = (int) Math.ceil(originalTextSize.width * windowSizeScale.width);
        int height = (int) Math.ceil(originalTextSize.height * windowSizeScale.height);

        return new AGSize(width, height);
    }

}
