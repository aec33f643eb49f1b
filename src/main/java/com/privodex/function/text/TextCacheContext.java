/*
 * Holds one shared snapshot of a DecoView's text styling in public static fields that cannot be
 * instantiated around. cacheText overwrites all ten fields from the given view, and readers use
 * the fields directly, so they keep the last cached values until the next call.
 */
package com.privodex.function.text;

import android.graphics.Typeface;

import com.privodex.function.deco.ui.DecoView;

public class TextCacheContext {

    private TextCacheContext() { }

    public static String fontName;
    public static Typeface fontTypeface;
    public static int fontColor;
    public static float characterSpacingValue;
    public static float lineSpacingValue;
    public static float opacityValue;
    public static int shadowColor;
    public static float shadowValue;
    public static int strokeColor;
    public static float strokeValue;

    public static void cacheText(DecoView deco) {
        fontName = deco.getTextLineManager().getFontName();
        fontTypeface = deco.getTextLineManager().getTypeFace();
        fontColor = deco.getTextLineManager().getTextColor();
        characterSpacingValue = deco.getLetterSpacingProgress();
        lineSpacingValue = deco.getLineSpacingProgress();
        opacityValue = deco.getTextOpacityProgress();
        shadowColor = deco.getItemShadowValue();
        shadowValue = deco.getTextShadowDistanceProgress();
        strokeColor = deco.getTextPaint().getColor();
        strokeValue = deco.getTextStrokeThicknessProgress();
    }
}
