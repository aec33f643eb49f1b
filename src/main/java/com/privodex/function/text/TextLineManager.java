/*
 * Lays out multi-line text for drawing with a single measuring Paint. setStringValue splits the
 * string at newlines and puts "\0" in front of each line. It then wraps any segment wider than 750
 * units, records runs of zero-width characters, and measures each segment into line and
 * per-character rectangles stored in a TextLineInfo. The style setters update fields and six Paint
 * objects that a renderer reads through the getters. Layout reads the spacing, stroke, shadow and
 * label state, so setStringValue has to run again after any of those change. setPrevTextLineInfo
 * takes a snapshot so that isChangedTextLine can report which lines differ.
 */
package com.privodex.function.text;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.privodex.ag.geometry.AGSizeF;

import java.util.ArrayList;
import java.util.Map;

/**
 * Owns its pattern bitmaps: each setter recycles the bitmap it replaces, and release recycles
 * both.
 */
public class TextLineManager {

    private static final String TAG = "TextLineManager";

    // 텍스트 신열 기본 값
    public static final String TEXT_NEW_LINE = "\n";

    public static final String TEXT_SPACE = " ";

    /**
     * splitString puts this character in front of every source line. Layout gives it a fixed slot
     * one unit wide at x 0, so even an empty line has a character box and a height.
     */
    public static final String TEXT_EMPTY_SPACE = "\0";

    /**
     * Baseline taken by setPrevTextLineInfo. While it is null, isChangedTextLine reports every
     * line as changed.
     */
    private TextLineInfo preTextLineInfo; // 텍스트 설정에 따른 라인 정보 백업

    private String fullString; // 탭키가 입력된 텍스트 원본

    /**
     * Holds the segments in display order. The continuation of a wrapped line is its own entry and
     * has no leading "\0". A segment's position here is the line index that setCombinedCharList
     * and setTextInfo use in textLineInfo.
     */
    private ArrayList<String> lineStringList = new ArrayList<String>(); // 입력된 텍스트의 신열개수 만큼 분리된 라인텍스트 저장되는 리스트

    private Typeface typeFace;

    // 글자의 첫글자 비어있는 여백값
    private int fontStartOffsetX = 0;

    // 글자 자간, 행간, 투명도
    private final float DEFAULT_FONT_LETTER_SPACING_RATIO;
    private final float DEFAULT_FONT_LETTER_SPACING_SIZE;
    private final float DEFAILT_FONT_LINE_SPACING_RATIO;
    private final float DEFAILT_FONT_LINE_SPACING_SIZE;
    private final int DEFAULT_FONT_OPACITY;

    // 뒷배경
    private final int DEFAULT_LABEL_OPACITY;
    private final int DEFAULT_LABEL_SHADOW;

    /**
     * Progress values are only stored for callers to read back. Layout uses the size fields, and
     * each size is text size times ratio, for example 39 × 0.1 = 3.9.
     */
    private int letterSpacingProgress;
    private int lineSpacingProgress;
    private float letterSpacingRatio;
    private float letterSpacingSize;
    private float lineSpacingRatio;
    private float lineSpacingSize;
    private int textOpacityProgress;
    private int textOpacity;

    private String fontName;

    // 글자 색상, 색패턴, 비트맵, 2톤컬러
    private int textColor;
    private int textStartColor;
    private int textEndColor;
    private ColorType textColorType;
    private Bitmap colorPattern;

    public enum ColorType {
        SIMPLE_COLOR,
        GRADIENT,
        TWO_TONE,
        PATTERN
    }

    // 글자 스타일, 소프트 스타일, 기본 그림자 거리, 스타일 외곽선 두께
    private final float DEFAULT_STYLE_SHADOW_RATIO = 0.2f;
    private final float DEFAULT_STYLE_STROKE_RATIO = 0.2f;
    private final float MAX_DISTANCE = 5.0f; // Light 5
    private final float MAX_THICKNESS = 7.0f; // Light 7
    private final float DEFAULT_STYLE_SHADOW_RADIUS = 8.0f;

    // 글자 그림자
    private boolean isShadow = false;
    private boolean isShadowSoft = false;
    private int textShadowColor = Color.BLACK;
    private int textShadowDistanceProgress = -1;
    private float textShadowDistanceRatio = DEFAULT_STYLE_SHADOW_RATIO;
    /**
     * Derived from the ratio, 5 × 0.2 = 1.0 by default. A positive distance counts toward the
     * right and bottom shadow padding, and a negative one toward the left and top.
     */
    private float textShadowDistance = MAX_DISTANCE * textShadowDistanceRatio;

    // 글자 외곽선
    private boolean isStroke = false;
    private int textStrokeColor = Color.parseColor("#ef9235");
    private int textStrokeThicknessProgress = -1;
    private float textStrokeThicknessRatio = DEFAULT_STYLE_STROKE_RATIO;
    /**
     * Defaults to 7 × 0.2 = 1.4. The constructor gives this width to the stroke paint and to both
     * shadow paints.
     */
    private float textStrokeThickness = MAX_THICKNESS * textStrokeThicknessRatio;

    // 글자 뒷배경, 뒷배경 패턴, 그림자
    private boolean isLabel = false;
    private boolean isLabelPattern = false;
    private boolean isLabelShadow = false;
    /**
     * A label color of 0 means there is no label; setTextLabelColor(0) clears isLabel.
     */
    private int textLabelColor = 0;
    private String labelPatternImageName = null;
    private Bitmap labelPattern = null;
    private int textLabelOpacityProgress;
    private int textLabelOpacity;
    private int textLabelShadowProgress;
    private int textLabelShadow;

    // 각각의 텍스트 정보(라인개수, 라인별 글자정보 및 label, shadow, stroke, fill 수치 정보 등)
    private TextLineInfo textLineInfo;

    private float startOffsetY; // 첫번째 라인의 상살 여백 사이즈

    /**
     * textPaint is also the measuring paint, so its typeface and size decide wrapping and every
     * stored rectangle.
     */
    private Paint textPaint; // 텍스트 단순 그리는 Paint, Path 계산함수 Paint 역할
    private Paint textShadowSolidPaint; // 글자 그림자(Solid) 보여지는 역할
    private Paint textShadowSoftPaint; // 글자 그림자(Soft) 보여지는 역할
    private Paint textStrokePaint; // 글자 외곽선 보여지는 역할
    private Paint textLabelPaint; // label 색이 보여지는 역할
    private Paint textLabelShadowPaint; // label 그림자 보여지는 역할

    /**
     * Text size is fixed at 39 through getFontSize, so the wrap width, the label padding and the
     * ratio-to-size conversions all start from the same value. The shadow paints are copied from
     * textPaint so they share its typeface, size and alignment.
     */
    public TextLineManager() {
        this.DEFAULT_FONT_LETTER_SPACING_RATIO = 0.0f;
        this.DEFAULT_FONT_LETTER_SPACING_SIZE = 0.0f;
        this.DEFAILT_FONT_LINE_SPACING_RATIO = 0.0f;
        this.DEFAILT_FONT_LINE_SPACING_SIZE = 0.0f;
        this.DEFAULT_FONT_OPACITY = 255;
        this.DEFAULT_LABEL_OPACITY = 255;
        this.DEFAULT_LABEL_SHADOW = 255;

        this.letterSpacingProgress = 0;
        this.lineSpacingProgress = 0;
        this.letterSpacingRatio = this.DEFAULT_FONT_LETTER_SPACING_RATIO;
        this.letterSpacingSize  = this.DEFAULT_FONT_LETTER_SPACING_SIZE;
        this.lineSpacingRatio = this.DEFAILT_FONT_LINE_SPACING_RATIO;
        this.lineSpacingSize = this.DEFAILT_FONT_LINE_SPACING_SIZE;
        this.textOpacityProgress = 100;
        this.textOpacity = this.DEFAULT_FONT_OPACITY;

        this.fontName = "";

        this.textColor = Color.WHITE;
        this.textStartColor = Color.WHITE;
        this.textEndColor = Color.WHITE;
        this.textColorType = ColorType.SIMPLE_COLOR;

        this.textLabelOpacityProgress = 100;
        this.textLabelOpacity = this.DEFAULT_LABEL_OPACITY;
        this.textLabelShadowProgress = 100;
        this.textLabelShadow = this.DEFAULT_LABEL_SHADOW;

        textLineInfo = new TextLineInfo();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(getFontSize());
        textPaint.setStrokeWidth(0.0f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // The shadow paints draw fill plus stroke at the current stroke width, so a shadow is as
        // thick as the outlined glyph rather than only its fill.
        textShadowSolidPaint = new Paint(textPaint);
        textShadowSolidPaint.setColor(textColor);
        textShadowSolidPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textShadowSolidPaint.setStrokeWidth(textStrokeThickness);

        textShadowSoftPaint = new Paint(textShadowSolidPaint);
        textShadowSoftPaint.setFlags(textShadowSoftPaint.getFlags() | Paint.FILTER_BITMAP_FLAG);
        textShadowSoftPaint.setMaskFilter(new BlurMaskFilter(3.0f, BlurMaskFilter.Blur.NORMAL));

        textStrokePaint = new Paint(textPaint);
        textStrokePaint.setAntiAlias(true);
        textStrokePaint.setColor(textStrokeColor);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeWidth(textStrokeThickness);

        textLabelPaint = new Paint();
        textLabelPaint.setAntiAlias(true);
        // Stays transparent until setTextLabelColor or setTextLabelPattern gives it a color or a
        // shader.
        textLabelPaint.setColor(Color.TRANSPARENT);
        textLabelPaint.setStyle(Paint.Style.FILL);

        textLabelShadowPaint = new Paint();
        textLabelShadowPaint.setAntiAlias(true);
        textLabelShadowPaint.setColor(Color.BLACK);
        textLabelShadowPaint.setStyle(Paint.Style.FILL);
        textLabelShadowPaint.setFlags(textLabelShadowPaint.getFlags() | Paint.FILTER_BITMAP_FLAG);
        textLabelShadowPaint.setMaskFilter(new BlurMaskFilter(3.0f, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Returns an adjustment added to every character's right edge in setTextInfo. It is -1 for
     * font names that start with the tested prefix and 0 otherwise, so such lines come out one
     * unit narrower per character.
     */
    private float getCustomFontPaddingWidth(String fontName) {
        // Blackout Two AM 폰트의 경우 글자 right 값을 보정
        if (fontName.startsWith("Blackout Two AM")) {
            return -1.0f;
        }
        return 0.0f;
    }

    /**
     * Both sizes are fixed at 39, so this returns (39 / 39) × 750 = 750. splitStringLine wraps any
     * segment wider than that.
     */
    private int getMaxTextWidth() {
        return (int)((getFontSize() / getStandardFontSize()) * 750.0f);
    }

    private float getStandardFontSize() {
        return 39.0f;
    }

    /**
     * Returns how far a shadow reaches past the empty margin inside the line box. A margin smaller
     * than the maximum distance of 5 counts as 0. For example, padding 3 with margin 8 gives 8 − 3
     * = 5, which is not negative, so the result is 0. Padding 3 with margin 4 treats the margin as
     * 0 and returns 3.
     */
    private float getTextShadowOverSize(float shadowPadding, float emptySpace) {
        // 해당 하단의 마지막 라인의 하단에 빈공간이 라벨배경, 그림자까지 커버 할 수 있는지 체크
        if (emptySpace < getTextShadowMaxDistance()) {
            emptySpace = 0.0f;
        }

        float value = emptySpace - shadowPadding;
        if (value < 0.0f) {
            return Math.abs(value);
        }

        return 0.0f;
    }

    /**
     * With a label, the empty space below the last line's glyphs is subtracted from the bottom
     * shadow padding. Without a label, the whole padding is returned. textLineInfo must already
     * hold the lines, so this runs after splitStringValue.
     */
    private float getTextShadowOverSizeBottom(boolean includeShadowOuter) {

        float paddingBottom = getTextShadowPaddingBottom(includeShadowOuter);

        if (isLabel) {
            float emptySpace = textLineInfo.getTextEmptySpaceBottomAt(textLineInfo.getTextLineCount() - 1);
            return getTextShadowOverSize(paddingBottom, emptySpace);
        } else {
            return paddingBottom;
        }
    }

    private float getTextShadowOverSizeLeft(boolean includeShadowOuter) {

        return getTextShadowPaddingLeft(includeShadowOuter);
    }

    private float getTextShadowOverSizeRight(boolean includeShadowOuter) {

        return getTextShadowPaddingRight(includeShadowOuter);
    }

    /**
     * Same as the bottom case, using the empty space above the first line's glyphs.
     */
    private float getTextShadowOverSizeTop(boolean includeShadowOuter) {

        float paddingTop = getTextShadowPaddingTop(includeShadowOuter);

        if (isLabel) {
            float emptySpace = textLineInfo.getTextEmptySpaceTopAt(0);
            return getTextShadowOverSize(paddingTop, emptySpace);
        } else {
            return paddingTop;
        }
    }

    /**
     * The distance counts here only when positive, and on the left and top only when negative,
     * while the soft blur size counts on all four sides. Example with distance 1.0, a soft shadow,
     * the outer size included and no label: 1 + 7 = 8. With a label the outer size is 5 and the
     * sum is scaled: (1 + 5) × 0.55 = 3.3.
     */
    private float getTextShadowPaddingBottom(boolean includeShadowOuter) {

        if (!isShadow) {
            return 0.0f;
        }

        float paddingBottom = getTextShadowDistance();

        if (paddingBottom <= 0.0f) {
            paddingBottom = 0.0f;
        }

        if (isShadowSoft && includeShadowOuter) {
            paddingBottom += getSoftShadowOuterSize();
        }

        if (isLabel) {
            paddingBottom *= 0.55f;
        }

        return paddingBottom;
    }

    /**
     * Works in negative values and makes the result positive at the end. A distance of 1.0 is
     * clamped to 0, so only a soft shadow adds anything: 0 − 7 = −7, returned as 7. With a label
     * it is −5 × 0.45 = −2.25, returned as 2.25.
     */
    private float getTextShadowPaddingLeft(boolean includeShadowOuter) {

        if (!isShadow) {
            return 0.0f;
        }

        float paddingLeft = getTextShadowDistance();

        if (paddingLeft >= 0.0f) {
            paddingLeft = 0.0f;
        }

        if (isShadowSoft && includeShadowOuter) {
            paddingLeft -= getSoftShadowOuterSize();
        }

        if (isLabel) {
            paddingLeft *= 0.45f;
        }

        return Math.abs(paddingLeft);
    }

    /**
     * Uses a label factor of 0.6. For example, distance 2.0 with a solid shadow and a label gives
     * 2 × 0.6 = 1.2.
     */
    private float getTextShadowPaddingRight(boolean includeShadowOuter) {

        if (!isShadow) {
            return 0.0f;
        }

        float paddingRight = getTextShadowDistance();
        if (paddingRight <= 0.0f) {
            paddingRight = 0.0f;
        }

        if (isShadowSoft && includeShadowOuter) {
            paddingRight += getSoftShadowOuterSize();
        }

        if (isLabel) {
            paddingRight *= 0.6f;
        }

        return paddingRight;
    }

    /**
     * Mirrors the left side and uses the same 0.45 label factor. A distance of −1.0 with no soft
     * shadow and no label returns 1.0.
     */
    private float getTextShadowPaddingTop(boolean includeShadowOuter) {

        if (!isShadow) {
            return 0.0f;
        }

        float paddingTop = getTextShadowDistance();
        if (paddingTop >= 0.0f) {
            paddingTop = 0.0f;
        }

        if (isShadowSoft && includeShadowOuter) {
            paddingTop -= getSoftShadowOuterSize();
        }

        if (isLabel) {
            paddingTop *= 0.45f;
        }

        return Math.abs(paddingTop);
    }

    /**
     * Recycles the bitmap to free its pixels. Its callers clear the paint's shader before calling
     * this, so the paint does not keep pointing at a recycled bitmap.
     */
    private void removeColorPatternBitmap() {
        if (colorPattern != null) {
            colorPattern.recycle();
            colorPattern = null;
        }
    }

    private void removeLabelPatternBitmap() {
        if (labelPattern != null) {
            labelPattern.recycle();
            labelPattern = null;
        }
    }

    private void resetTextList() {
        textLineInfo.cleanUp();
    }

    /**
     * Marks a character with width, followed by one or more zero-width characters, as one combined
     * letter, stored as start and end indexes. For widths [10, 0, 0, 8]: index 0 becomes the
     * start, index 1 is skipped because the next width is still zero, and index 2 closes the run,
     * recording (0, 2). A zero-width last character closes a run at the end of the line.
     */
    private void setCombinedCharList(int lineCount, String lineText) {

        char[] uniLineChar = lineText.toCharArray();
        float[] uniLineCharWidth = new float[uniLineChar.length];
        textPaint.getTextWidths(uniLineChar, 0, uniLineChar.length, uniLineCharWidth);

        int startIndex = -1; // 비어있는 width 정보에 해당하는 글자의 시작 index 위치
        for (int index = 0; index < uniLineChar.length; index++) {

            // "\0"인것 제외 처리
            if (index == 0 && lineText.indexOf(TEXT_EMPTY_SPACE) == 0) {
                continue;
            }

            if (index + 1 < uniLineChar.length) {
                if (uniLineCharWidth[index] != 0 && index + 1 < uniLineChar.length && uniLineCharWidth[index + 1] == 0) {
                    startIndex = index; // 현재 글자 width가 0 이 아니고 다음 글자 width가 0 일 때 startIndex로 등록한다.
                    continue;
                }
                // width가 0 인 글자가 끝나는 위치가 아니면 넘어간다.
                if (uniLineCharWidth[index] != 0 || uniLineCharWidth[index + 1] == 0) {
                    continue;
                }
            } else {
                if (index != uniLineChar.length - 1 || uniLineCharWidth[index] != 0) {
                    continue;
                }
            }

            textLineInfo.addIndexOneLetter(lineCount, startIndex, index); // startIndex, endIndex가 결합된 글자에 해당할 경우
            startIndex = -1;
        }
    }

    /**
     * Measures one segment into a line rectangle, per-character rectangles, draw offsets and the
     * empty space above and below the glyphs, and appends all of them to textLineInfo under
     * lineCount. Each line is placed by reading the previous line's stored bottom, so segments
     * must be added in order. setCombinedCharList must already have recorded this line's runs.
     */
    private void setTextInfo(int lineCount, String lineText) {
        int textLength = lineText.length();

        // 현재 폰트로 Rect Bounds 계산
        Rect tempBounds = new Rect();
        textPaint.getTextBounds(lineText, 0, textLength, tempBounds);

        RectF textLineBounds = new RectF(tempBounds);
        // A negative left bound means the ink starts left of the origin. Positive values are
        // clamped to 0, so only overhang is recorded.
        float drawOffsetX = textLineBounds.left; // 텍스트 left 시작위치까지의 여유 공간
        if (drawOffsetX > 0) {
            drawOffsetX = 0;
        }

        // How far the ink reaches past the advance width on the right, clamped at 0.
        float drawOffsetRight = textLineBounds.right - textPaint.measureText(lineText);
        if (drawOffsetRight < 0.0f) {
            drawOffsetRight = 0.0f;
        }

        // FontMetrics 계산법
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        float textLineBoundMin;
        if (lineCount == 0) {
            textLineBoundMin = (float)Math.ceil(Math.max(fontMetrics.bottom, fontMetrics.descent) - Math.min(fontMetrics.top, fontMetrics.ascent));
            startOffsetY = (float)(textLineBoundMin - Math.ceil(Math.max(fontMetrics.bottom, fontMetrics.descent) - fontMetrics.ascent));
        } else {
            textLineBoundMin = (float)Math.ceil(Math.max(fontMetrics.bottom, fontMetrics.descent) - fontMetrics.ascent);
        }

        // 바운더리 최소값(Shadow, Fill 시 필요)
        float textLineBoundMax = textLineBoundMin;

        // Bound 가 Text size 보다 작게 잡히는 경우 수정(Arial 등 영어 폰트)
        if (textLineBounds.height() > textLineBoundMin) {
            textLineBoundMax = textLineBounds.height();
        }

        // Adds the stroke thickness so an outline is not cut off at the edge of the box; it is 0
        // when stroke is off.
        textLineBoundMax += getTextStrokeThickness();

        // Text y축 원점값
        float textLineDrawy = Math.max(fontMetrics.bottom, fontMetrics.descent);

        // 그리기 위한 기준 Bound 값을 계산된 Text Bounds 값으로 덮어씌운다.
        if (textLineBoundMax < textLineBounds.bottom) {
            textLineBoundMax = textLineBounds.bottom;
        }

        // Metrics Top
        textLineBounds.top = 0;
        // Metrics Bottom
        textLineBounds.bottom = textLineBoundMax;

        // 상, 하 비어있는 여백 저장
        textLineInfo.addTextEmptySpaceTop(lineCount, Math.abs(fontMetrics.ascent - tempBounds.top));
        textLineInfo.addTextEmptySpaceBottom(lineCount, Math.abs(Math.max(fontMetrics.bottom, fontMetrics.descent) - tempBounds.bottom));

        // 이전 라인 bottom 기준으로 현재 라인의 y 위치 계산
        float offsetY;
        // Each later line starts at the previous stored line's bottom plus lineSpacingSize. For
        // the first line the top was just set to 0, so its offset is 0.
        if (!textLineInfo.isTextLineBoundsListEmpty()) {
            offsetY = textLineInfo.getTextLineBoundsAt(textLineInfo.getTextLineBoundsCount() - 1).bottom + lineSpacingSize;
        } else {
            offsetY = -textLineBounds.top;
        }

        // 행간(LineSpacing) 이동
        textLineBounds.offset(0.0f, offsetY);

        // 뒷배경 여백 사이즈 증가
        float labelPaddingWidth = getTextLabelPaddingWidth();
        float labelPaddingHeight = getTextLabelPaddingHeight();

        // Every line moves right by the label width padding, but only the first line moves down by
        // the height padding, so that padding appears once above the block.
        if (lineCount == 0) {
            textLineBounds.offset(labelPaddingWidth, labelPaddingHeight);
        } else {
            textLineBounds.offset(labelPaddingWidth, 0.0f);
        }

        // 글자 Bounds 계산
        ArrayList<RectF> charBounds = new ArrayList<RectF>();

        // An empty segment gets a placeholder rectangle one unit wide, so every line has at least
        // one character box.
        if (lineText.isEmpty()) {
            charBounds.add(new RectF(0, textLineBounds.top, 1, textLineBounds.bottom));
        } else {
            char[] uniLineChar = lineText.toCharArray();
            float[] uniLineCharWidth = new float[uniLineChar.length];

            // 해당 Chars의 Width 값만 계산한다.
            textPaint.getTextWidths(uniLineChar, 0, uniLineChar.length, uniLineCharWidth);

            for (int iChar = 0; iChar < uniLineChar.length; iChar++) {

                // 각 글자 Bounds 계산
                Rect charBoundTemp = new Rect(); // tempRect 좌표를 초기화
                textPaint.getTextBounds(lineText, iChar, iChar + 1, charBoundTemp);

                RectF charBound = new RectF(charBoundTemp);

                // "\0"(empty space) 처리 부분
                if (iChar == 0 && lineText.indexOf(TEXT_EMPTY_SPACE) == 0) {
                    uniLineCharWidth[0] = 1.0f;

                    charBound.left = 0.0f;
                    charBound.top = textLineBounds.top;
                    charBound.right = uniLineCharWidth[iChar];
                    charBound.bottom = textLineBounds.bottom;

                    charBounds.add(iChar, charBound);
                } else {
                    float letterWidth = uniLineCharWidth[iChar];

                    // 첫 글자와 마지막 글자의 좌우 여백 보정
                    if (iChar == 1) {
                        letterWidth -= drawOffsetX;
                    } else if (iChar == uniLineChar.length - 1) {
                        letterWidth += drawOffsetRight;
                    }

                    // Absolute Bounds
                    if (charBounds.isEmpty()) {
                        charBound.offset(-charBound.left + 1.0f, 0.0f); // left + n 거리
                        charBound.top = textLineBounds.top;

                        // Right edge = left + advance + letter spacing + font adjustment. The next
                        // character's box starts at this right edge.
                        charBound.right = charBound.left + letterWidth + letterSpacingSize + getCustomFontPaddingWidth(fontName);
                        charBound.bottom = textLineBounds.bottom;
                        charBounds.add(iChar, charBound);
                    } else {
                        // 글자 길이 계산
                        int endIndex = textLineInfo.getEndIndexOfCombinedChar(lineCount, iChar);
                        if (endIndex == -1) {

                            charBound.offset((charBounds.get(charBounds.size() - 1).right - charBound.left), 0.0f);
                            charBound.top = textLineBounds.top;

                            if (iChar == uniLineChar.length - 1) {
                                // 마지막 글자는 자간이 있을 때만 자간 반영
                                if (letterSpacingSize > 0.0f) {
                                    charBound.right = charBound.left + letterWidth + letterSpacingSize + getCustomFontPaddingWidth(fontName);
                                } else {
                                    charBound.right = charBound.left + letterWidth + getCustomFontPaddingWidth(fontName);
                                }
                            } else {
                                // right가 다음 글자의 left가 되도록(자간 반영)
                                charBound.right = charBound.left + letterWidth + letterSpacingSize + getCustomFontPaddingWidth(fontName);
                            }

                            charBound.bottom = textLineBounds.bottom;
                            charBounds.add(iChar, charBound);

                        } else {

                            // A combined run shares its base character's advance evenly. For
                            // example, advance 12 over indexes 4 to 6 gives three boxes of 12 / 3
                            // = 4. The base box gets no letter spacing, and the following boxes
                            // get it, with the same rule for the last character of the line.
                            float combineLetterWidthAvg = letterWidth / (endIndex - iChar + 1);

                            charBound.offset((charBounds.get(charBounds.size() - 1).right - charBound.left), 0.0f);
                            charBound.top = textLineBounds.top;
                            charBound.right = charBound.left + combineLetterWidthAvg + getCustomFontPaddingWidth(fontName);
                            charBound.bottom = textLineBounds.bottom;
                            charBounds.add(iChar, charBound);

                            int itemp = iChar + 1;
                            while (itemp <= endIndex) {

                                RectF lastBound = charBounds.get(charBounds.size() - 1);
                                RectF newBound = new RectF();

                                newBound.left = lastBound.right;
                                newBound.top = textLineBounds.top;

                                if (itemp == uniLineChar.length - 1) {
                                    if (letterSpacingSize > 0.0f) {
                                        newBound.right = newBound.left + combineLetterWidthAvg + letterSpacingSize + getCustomFontPaddingWidth(fontName);
                                    } else {
                                        newBound.right = newBound.left + combineLetterWidthAvg + getCustomFontPaddingWidth(fontName);
                                    }
                                } else {
                                    // right가 다음 글자의 left가 되도록(자간 반영)
                                    newBound.right = newBound.left + combineLetterWidthAvg + letterSpacingSize + getCustomFontPaddingWidth(fontName);
                                }

                                newBound.bottom = textLineBounds.bottom;
                                charBounds.add(itemp, newBound);

                                itemp++;
                            }

                            // Jumping to endIndex keeps the loop from handling the zero-width
                            // characters again; the loop's increment then moves past the run.
                            iChar = endIndex;
                        }
                    }
                }
            }

            // line 개수가 1개 일시 line Bound와 글자 Bound의 bottom값 통일 (보정 test)
            if (lineStringList.size() == 1) {
                for (int iChar = 0; iChar < charBounds.size(); iChar++) {
                    charBounds.get(iChar).bottom = textLineBounds.bottom;
                }
            }
        }

        // BoundsList, X, Y offset 정보 저장 및 업데이트
        textLineInfo.addCharBoundsList(lineCount, charBounds);
        textLineInfo.addTextLineDrawOffsetX(lineCount, drawOffsetX);
        textLineInfo.addTextLineDrawOffsetY(lineCount, textLineDrawy);

        // 라인 Bound 정보
        if (!charBounds.isEmpty() && !(charBounds.size() == 1 && lineText.indexOf(TEXT_EMPTY_SPACE) == 0)) {
            textLineBounds.left = (int)charBounds.get(0).left;
            textLineBounds.top = (int)charBounds.get(0).top;
            textLineBounds.right = (int)charBounds.get(charBounds.size() - 1).right;
            textLineBounds.bottom = (int)charBounds.get(0).bottom;
        } else {
            textLineBounds.left = 0.0f;
            textLineBounds.right = 1.0f;
        }

        textLineInfo.addTextLineBounds(lineCount, textLineBounds);
        textLineInfo.addTextLine(lineCount, lineText);
    }

    /**
     * Copies textShadowColor into both shadow paints and stores the opacity again. The distance
     * itself is read only by the padding getters, never by a paint.
     */
    private void setTextShadowDistance() {
        textShadowSolidPaint.setColor(textShadowColor);
        textShadowSoftPaint.setColor(textShadowColor);

        setTextOpacity(textOpacity);
    }

    /**
     * Splits with limit -1 so trailing and repeated newlines keep their empty lines; "a\n" gives
     * "a" and "" as two lines. Each piece is wrapped with the "\0" prefix, while the left-bound
     * check measures the piece without it.
     */
    private void splitString(String fullString) {
        lineStringList.clear();
        String lines[] = fullString.split(TEXT_NEW_LINE, -1);

        // Uses the spacing size stored before this call; setStringValue calls the spacing setters
        // only after splitting.
        float letterSpacingSize = getLetterSpacingSize(); // 설정된 자간 만큼 뒤로 더 추가되니, 그 사이즈 값을 구하기 위함
        Rect bounds = new Rect();
        fontStartOffsetX = 0;
        for(int index = 0; index < lines.length; index++) {
            splitStringLine(lineStringList.size(), TEXT_EMPTY_SPACE + lines[index], letterSpacingSize);
            textPaint.getTextBounds(lines[index], 0, lines[index].length(), bounds);

            if (fontStartOffsetX > bounds.left) {
                fontStartOffsetX = bounds.left;
            }
        }
    }

    /**
     * Wraps one segment when its width plus (length + 1) × letter spacing exceeds 750. It grows a
     * prefix one character at a time from n = 1 until the prefix plus n spacings passes the limit.
     * It then cuts there, stores the head and recurses on the tail at index + 1. A segment that
     * fits, or whose prefixes all fit until n reaches length − 1, is stored whole.
     */
    private void splitStringLine(int index, String lineString, float letterSpacingSize) {
        int lineStringLength = lineString.length();
        char[] uniChar = lineString.toCharArray();
        float[] uniWidth = new float[uniChar.length];
        textPaint.getTextWidths(uniChar, 0, uniChar.length, uniWidth);

        float adj = (lineStringLength + 1) * letterSpacingSize; // 글자 사이 여백을 포함 시킨 width 값 계산

        // description : n 이 1부터 시작하는 이유 : index 0 에 EMPTY_SPACE 가 붙기 때문
        if (textPaint.measureText(lineString) + adj > getMaxTextWidth()) {
            int tempStartIndex = -1; // 비어있는 width 정보에 해당하는 글자의 시작 index 위치

            int n = 1;
            while (n < lineStringLength) {
                float spacedLineStringNWidth = textPaint.measureText(lineString, 0, n) + n * letterSpacingSize;

                int nextN = n + 1;

                // tempStartIndex tracks the start of the combined run that n is in or is about to
                // begin.
                if (uniWidth[n] != 0 && nextN < lineStringLength && uniWidth[nextN] == 0) {
                    tempStartIndex = n;
                }

                if (spacedLineStringNWidth > getMaxTextWidth()) {
                    int textWidthCutIndex;

                    // If the overflow lands on a run's base character or inside the run, the cut
                    // moves back to the base so the run stays on one line. Otherwise the cut is at
                    // n, which puts character n on the next line.
                    if (tempStartIndex == n
                            || (tempStartIndex != -1 && uniWidth[n] == 0)) { // EMPTY_SPACE 글자 처리를 위해

                        textWidthCutIndex = tempStartIndex;
                    } else {

                        textWidthCutIndex = n;
                    }

                    String firstLineString = lineString.substring(0, textWidthCutIndex);
                    String lastLineString =  lineString.substring(textWidthCutIndex, lineStringLength);

                    // The head's runs are recorded under index before the head is appended, so the
                    // two stay at the same position. The recursive call uses index + 1, which is
                    // the next list slot.
                    setCombinedCharList(index, firstLineString);

                    lineStringList.add(firstLineString);

                    splitStringLine(index + 1, lastLineString, letterSpacingSize);
                    return;
                } else if (n == lineStringLength - 1) {
                    setCombinedCharList(index, lineString);
                    lineStringList.add(lineString);
                    return;
                } else {
                    // 기존의 글자가 결합 글자 시작이면 다음 글자가 시작 글자가 아닐시 tempStartIndex 초기화
                    if (uniWidth[n] == 0 && uniWidth[nextN] != 0 && nextN < lineStringLength) {
                        tempStartIndex = -1;
                    }
                }

                n++;
            }

        } else {
            setCombinedCharList(index, lineString);
            lineStringList.add(lineString);
        }
    }

    /**
     * Takes each index from textLineInfo's line count, so lines are appended in list order once
     * resetTextList has emptied it.
     */
    private void splitStringValue() {
        for (int i = 0; i < lineStringList.size(); i++) {
            setTextInfo(textLineInfo.getTextLineCount(), lineStringList.get(i));
        }
    }

    /**
     * Copies the settings into a fresh instance and gives it its own Paint copies and bitmap
     * copies, so recycling in one does not affect the other. Both instances hold the same
     * textLineInfo object, so laying out text in either replaces the line data seen by both.
     * fullString, lineStringList, startOffsetY and the snapshot are not copied.
     */
    @Override
    public TextLineManager clone() {
        TextLineManager newTextLineManager = new TextLineManager();

        newTextLineManager.fontStartOffsetX = fontStartOffsetX;

        newTextLineManager.letterSpacingProgress = letterSpacingProgress;
        newTextLineManager.letterSpacingRatio = letterSpacingRatio;
        newTextLineManager.letterSpacingSize = letterSpacingSize;

        newTextLineManager.lineSpacingProgress = lineSpacingProgress;
        newTextLineManager.lineSpacingRatio = lineSpacingRatio;
        newTextLineManager.lineSpacingSize = lineSpacingSize;

        newTextLineManager.textOpacityProgress = textOpacityProgress;
        newTextLineManager.textOpacity = textOpacity;

        newTextLineManager.fontName = fontName;
        newTextLineManager.typeFace = typeFace;

        newTextLineManager.textColorType = textColorType;
        newTextLineManager.textColor = textColor;
        newTextLineManager.textStartColor = textStartColor;
        newTextLineManager.textEndColor = textEndColor;

        if (colorPattern != null) {
            newTextLineManager.colorPattern = colorPattern.copy(Bitmap.Config.ARGB_8888, true);
        }

        // 글자 그림자
        newTextLineManager.isShadow = isShadow;
        newTextLineManager.isShadowSoft = isShadowSoft;
        newTextLineManager.textShadowColor = textShadowColor;
        newTextLineManager.textShadowDistanceProgress = textShadowDistanceProgress;
        newTextLineManager.textShadowDistanceRatio = textShadowDistanceRatio;
        newTextLineManager.textShadowDistance = textShadowDistance;

        // 글자 외곽선
        newTextLineManager.isStroke = isStroke;
        newTextLineManager.textStrokeColor = textStrokeColor;
        newTextLineManager.textStrokeThicknessProgress = textStrokeThicknessProgress;
        newTextLineManager.textStrokeThicknessRatio = textStrokeThicknessRatio;
        newTextLineManager.textStrokeThickness = textStrokeThickness;

        // 글자 뒷배경, 뒷배경 패턴, 그림자
        newTextLineManager.isLabel = isLabel;
        newTextLineManager.isLabelShadow = isLabelShadow;
        newTextLineManager.isLabelPattern = isLabelPattern;

        if (isLabelPattern) {
            newTextLineManager.labelPattern = labelPattern.copy(Bitmap.Config.ARGB_8888, true);
            newTextLineManager.labelPatternImageName = labelPatternImageName;
        }

        newTextLineManager.textLabelShadowProgress = textLabelShadowProgress;
        newTextLineManager.textLabelShadow = textLabelShadow;

        newTextLineManager.textLabelOpacityProgress = textLabelOpacityProgress;
        newTextLineManager.textLabelOpacity = textLabelOpacity;
        newTextLineManager.textLabelColor = textLabelColor;

        newTextLineManager.textPaint = new Paint(textPaint);
        newTextLineManager.textShadowSolidPaint = new Paint(textShadowSolidPaint);
        newTextLineManager.textShadowSoftPaint = new Paint(textShadowSoftPaint);
        newTextLineManager.textStrokePaint = new Paint(textStrokePaint);
        newTextLineManager.textLabelPaint = new Paint(textLabelPaint);
        newTextLineManager.textLabelShadowPaint = new Paint(textLabelShadowPaint);

        newTextLineManager.textLineInfo = textLineInfo;

        return newTextLineManager;
    }

    // Getter Functions
    public ArrayList<RectF> getCharBoundsListAt(int lineCount) {
        return textLineInfo.getCharBoundsListAt(lineCount);
    }

    public int getCharCountListAt(int lineCount) {
        return textLineInfo.getCharNumberListAt(lineCount).size();
    }

    public ArrayList<Integer> getCharNumberListAt(int lineCount) {
        return textLineInfo.getCharNumberListAt(lineCount);
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Fixed at 39, which equals getStandardFontSize, so every size ratio built from the two is 1.
     */
    public float getFontSize() {
        return 39.0f;
    }

    public int getLetterSpacingProgress() {
        return letterSpacingProgress;
    }

    public float getLetterSpacingRatio() {
        return letterSpacingRatio;
    }

    public float getLetterSpacingSize() {
        return letterSpacingSize;
    }

    public int getLineCount() {
        return textLineInfo.getTextLineCount();
    }

    public int getLineSpacingProgress() {
        return lineSpacingProgress;
    }

    public float getLineSpacingRatio() {
        return lineSpacingRatio;
    }

    public float getLineSpacingSize() {
        return lineSpacingSize;
    }

    public float getLineStartOffsetY() {
        return startOffsetY;
    }

    /**
     * The blur margin a soft shadow adds to the shadow padding: 5 with a label, 7 without.
     */
    public float getSoftShadowOuterSize() {
        if (isLabel) {
            return 5.0f;
        } else {
            return 7.0f;
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public Bitmap getTextColorPattern() {
        return colorPattern;
    }

    public ColorType getTextColorType() {
        return textColorType;
    }

    public float getTextDrawOffsetXAt(int lineCount) {
        return textLineInfo.getTextLineDrawOffsetXAt(lineCount);
    }

    public float getTextDrawOffsetYAt(int lineCount) {
        return textLineInfo.getTextLineDrawOffsetYAt(lineCount);
    }

    public int getTextEndColor() {
        return textEndColor;
    }

    public String getTextFullString() {
        return fullString;
    }

    public int getTextLabelColor() {
        return textLabelColor;
    }

    public int getTextLabelOpacity() {
        return textLabelOpacity;
    }

    /**
     * Returns 5 in both cases: 39 / 39 × 5 with a label, and the constant 5 without one.
     */
    public float getTextLabelPaddingHeight() {
        if (isLabel) {
            return (getFontSize() / getStandardFontSize()) * 5;
        } else {
            return 5.0f;
        }
    }

    /**
     * Returns 15 with a label (39 / 39 × 15) and 0 without. setTextInfo shifts every line right by
     * this amount, and setStringValue adds it to the left and right padding.
     */
    public float getTextLabelPaddingWidth() {
        if (isLabel) {
            return (getFontSize() / getStandardFontSize()) * 15;
        } else {
            return 0.0f;
        }
    }

    public Paint getTextLabelPaint() {
        return textLabelPaint;
    }

    public Bitmap getTextLabelPattern() { return labelPattern; }

    public String getTextLabelPatternImageName() {
        return labelPatternImageName;
    }

    public int getTextLabelShadow() {
        return textLabelShadow;
    }

    public Paint getTextLabelShadowPaint() {
        return textLabelShadowPaint;
    }

    public RectF getTextLineBoundsAt(int lineCount) {
        return textLineInfo.getTextLineBoundsAt(lineCount);
    }

    public TextLineInfo getTextLineInfo() {
        return textLineInfo;
    }

    public String getTextLineStringAt(int lineCount) {
        return textLineInfo.getTextLineStringAt(lineCount);
    }

    public float getTextMaxSize(boolean includeShadowOuter) {
        return textLineInfo.getTextLineMaxSize(includeShadowOuter) ;
    }

    public int getTextOpacity() {
        return textOpacity;
    }

    public int getTextOpacityProgress() {
        return textOpacityProgress;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    /**
     * Returns 0 while the shadow is off, so every padding calculation drops the distance as well.
     */
    public float getTextShadowDistance() {
        if (isShadow) {
            return textShadowDistance;
        } else {
            return 0.0f;
        }
    }

    public int getTextShadowDistanceProgress() {
        return textShadowDistanceProgress;
    }

    public float getTextShadowDistanceRatio() {
        return textShadowDistanceRatio;
    }

    public float getTextShadowMaxDistance() {
        return MAX_DISTANCE;
    }

    public float getTextShadowOverSizeBottom() {
        return getTextShadowOverSizeBottom(true);
    }

    public float getTextShadowOverSizeLeft() {
        return getTextShadowOverSizeLeft(true);
    }

    public float getTextShadowOverSizeRight() {
        return getTextShadowOverSizeRight(true);
    }

    public float getTextShadowOverSizeTop() {
        return getTextShadowOverSizeTop(true);
    }

    public Paint getTextShadowSoftPaint() {
        return textShadowSoftPaint;
    }

    public Paint getTextShadowSolidPaint() {
        return textShadowSolidPaint;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public int getTextStartColor() {
        return textStartColor;
    }

    public int getTextStrokeColor() {
        return textStrokeColor;
    }

    public float getTextStrokeMaxThickness() {
        return MAX_THICKNESS;
    }

    public Paint getTextStrokePaint() {
        return textStrokePaint;
    }

    /**
     * Returns 0 while the stroke is off, so setTextInfo adds no outline height to the lines.
     */
    public float getTextStrokeThickness() {
        if (isStroke) {
            return textStrokeThickness;
        } else {
            return 0.0f;
        }
    }

    /**
     * The share of the stroke width added to the total padding as width and height. At the default
     * 1.4, a label gives (0.7, 0.28) and no label gives (0.84, 0.84).
     */
    public AGSizeF getTextStrokeThicknessOfTotalPaddingSize() {
        if (isLabel) {
            return new AGSizeF(getTextStrokeThickness() * 0.50f, getTextStrokeThickness() * 0.20f);
        } else {
            return new AGSizeF(getTextStrokeThickness() * 0.60f, getTextStrokeThickness() * 0.60f);
        }
    }

    public int getTextStrokeThicknessProgress() {
        return textStrokeThicknessProgress;
    }

    public float getTextStrokeThicknessRatio() {
        return textStrokeThicknessRatio;
    }

    public RectF getTextTotalBounds() {
        return textLineInfo.getTextTotalBounds();
    }

    public Typeface getTypeFace() {
        return typeFace;
    }

    // Functions
    public boolean isChangedTextLine(int lineIndex) {
        // Returns true when there is no snapshot, the snapshot has too few lines, or the line's
        // string differs. Only the text is compared, so a style change alone returns false for an
        // unchanged string.
        if (preTextLineInfo == null
                || preTextLineInfo.getTextLineCount() <= lineIndex
                || preTextLineInfo.getTextLineStringAt(lineIndex).equals(textLineInfo.getTextLineStringAt(lineIndex)) == false) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLabel() {
        return isLabel;
    }

    public boolean isLabelPattern() {
        return isLabelPattern;
    }

    public boolean isLabelShadow() {
        return isLabelShadow;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public boolean isShadowSoft() {
        return isShadowSoft;
    }

    public boolean isStroke() {
        return isStroke;
    }

    /**
     * Treats null, "", or a single "\0", "\n" or " " as empty. Longer whitespace such as two
     * spaces counts as text.
     */
    public boolean isTextFullStringEmpty() {
        String fullString = getTextFullString();

        if (fullString == null || fullString.isEmpty()) {
            return true;
        } else if (
            fullString.length() == 1 &&
                    (fullString.equals(TEXT_EMPTY_SPACE)
                            || fullString.equals(TEXT_NEW_LINE)
                            || fullString.equals(TEXT_SPACE))
            ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After this, getTextColorPattern and getTextLabelPattern return null, and the cached line
     * bitmaps and snapshot are handled by resetPrevTextLineInfo.
     */
    public void release() {
        removeColorPatternBitmap();
        removeLabelPatternBitmap();
        resetPrevTextLineInfo();
    }

    /**
     * Passes each cached line key to removeTextLineBitmapAt, then clears the map and calls cleanUp
     * on the snapshot. The snapshot reference itself is kept.
     */
    public void resetPrevTextLineInfo() {

        for (Map.Entry entry : textLineInfo.getTextLineBitmapMap().entrySet()) {

            String lineKey = entry.getKey().toString();
            textLineInfo.removeTextLineBitmapAt(lineKey);
        }

        textLineInfo.getTextLineBitmapMap().clear();

        if (preTextLineInfo != null) {
            preTextLineInfo.cleanUp();
        }
    }

    /**
     * Applies another manager's settings through the public setters and then lays out its text
     * again. Order matters here: the shadow color and distance setters force isShadow on, so
     * setTextShadowFlag runs after them to restore the source flag. setTextStrokeFlag likewise
     * follows the stroke setters, and it also sets the stroke widths to 0 when stroke is off.
     * Bitmaps are copied because the setters take ownership and recycle whatever they replace.
     */
    public void set(TextLineManager textLineManager) {
        setFontTypeFace(textLineManager.fontName, textLineManager.typeFace);

        setLetterSpacing(textLineManager.letterSpacingProgress, textLineManager.letterSpacingRatio);
        setLineSpacing(textLineManager.lineSpacingProgress, textLineManager.lineSpacingRatio);

        setTextOpacity(textLineManager.textOpacityProgress, textLineManager.textOpacity);

        if (textLineManager.textColorType == ColorType.SIMPLE_COLOR) {
            setTextColor(textLineManager.textColor);
        } else if (textLineManager.textColorType == ColorType.GRADIENT) {
            setTextColorGradient(textLineManager.textStartColor, textLineManager.textEndColor);
        } else if (textLineManager.textColorType == ColorType.TWO_TONE) {
            // For TWO_TONE and PATTERN, the source's colorPattern must be non-null.
            setTextColorPattern(ColorType.TWO_TONE, textLineManager.colorPattern.copy(Bitmap.Config.ARGB_8888, true));
        } else if (textLineManager.textColorType == ColorType.PATTERN) {
            setTextColorPattern(ColorType.PATTERN, textLineManager.colorPattern.copy(Bitmap.Config.ARGB_8888, true));
        }

        setTextShadowColor(textLineManager.textShadowColor);
        setTextShadowDistance(textLineManager.textShadowDistanceProgress, textLineManager.textShadowDistanceRatio);
        setTextStyleShadowOptionFlag(textLineManager.isShadowSoft);
        setTextShadowFlag(textLineManager.isShadow);

        setTextStrokeColor(textLineManager.textStrokeColor);
        setTextStrokeThickness(textLineManager.textStrokeThicknessProgress, textLineManager.textStrokeThicknessRatio);
        setTextStrokeFlag(textLineManager.isStroke);

        // Setting the opacity first sets isLabel from alpha, and the pattern or color call then
        // sets it again. A source without a label ends here with color 0 and no label.
        if (textLineManager.isLabel()) {
            setTextLabelOpacity(textLineManager.textLabelOpacityProgress, textLineManager.textLabelOpacity);

            if (textLineManager.isLabelShadow) {
                setTextLabelShadow(textLineManager.textLabelShadowProgress, textLineManager.textLabelShadow);
            }

            if (textLineManager.isLabelPattern) {
                setTextLabelPattern(textLineManager.labelPatternImageName, textLineManager.labelPattern.copy(Bitmap.Config.ARGB_8888, true));
            } else {
                setTextLabelColor(textLineManager.textLabelColor);
            }

        } else {
            setTextLabelColor(0);
        }
        // Copied directly because setTextLabelShadow runs only when the source has a label shadow;
        // otherwise this side's flag would stay as it was.
        isLabelShadow = textLineManager.isLabelShadow;

        // Runs last so the layout uses the font, spacing, stroke, shadow and label just applied.
        setStringValue(textLineManager.fullString);
    }

    /**
     * Sets the typeface on all four text paints but not on the label paints. New metrics apply
     * only after setStringValue lays the text out again.
     */
    public void setFontTypeFace(String fontName, Typeface typeFace) {
        this.fontName = fontName;
        this.typeFace = typeFace;

        textPaint.setTypeface(typeFace);
        textShadowSolidPaint.setTypeface(typeFace);
        textShadowSoftPaint.setTypeface(typeFace);
        textStrokePaint.setTypeface(typeFace);
    }

    /**
     * An equal ratio returns early, so the size is not recomputed. Otherwise size = text size ×
     * ratio, for example 39 × 0.05 = 1.95.
     */
    public void setLetterSpacing(float letterSpacingRatio) {

        if (this.letterSpacingRatio == letterSpacingRatio) {
            return;
        }

        this.letterSpacingRatio = letterSpacingRatio;
        letterSpacingSize = textPaint.getTextSize() * letterSpacingRatio;
    }

    public void setLetterSpacing(int letterSpacingProgress, float letterSpacingRatio) {
        this.letterSpacingProgress = letterSpacingProgress;
        setLetterSpacing(letterSpacingRatio);
    }

    /**
     * Same rule as letter spacing. setTextInfo adds the size between the bottom of one line and
     * the top of the next.
     */
    public void setLineSpacing(float lineSpacingRatio) {

        if (this.lineSpacingRatio == lineSpacingRatio) {
            return;
        }

        this.lineSpacingRatio = lineSpacingRatio;
        lineSpacingSize = textPaint.getTextSize() * lineSpacingRatio;
    }

    public void setLineSpacing(int lineSpacingProgress, float lineSpacingRatio) {
        this.lineSpacingProgress = lineSpacingProgress;
        setLineSpacing(lineSpacingRatio);
    }

    /**
     * Clones the current layout as the baseline for isChangedTextLine. Call it before
     * setStringValue rebuilds textLineInfo.
     */
    public void setPrevTextLineInfo() {
        preTextLineInfo = textLineInfo.clone();
    }

    /**
     * Null becomes "". The steps run in a fixed order: reset the line data, split and wrap
     * (recording the runs), measure each segment, then compute the total padding, which needs the
     * first and last lines' margins. Example with no label, shadow or stroke and fontStartOffsetX
     * of −2: left 0 + 0 + 2 + 0 = 2, top 5, right 2, bottom 5.
     */
    public void setStringValue(String text) {
        if (text == null) {
            fullString = "";
        } else {
            fullString = text;
        }

        resetTextList();

        splitString(fullString);

        // 자간, 행간, 투명도 값 계산
        setLetterSpacing(letterSpacingRatio);
        setLineSpacing(lineSpacingRatio);
        setTextOpacity(textOpacity);

        // Text 값 설정
        splitStringValue();

        // Text Total Bounds
        AGSizeF strokeOffset = getTextStrokeThicknessOfTotalPaddingSize();

        float left = getTextLabelPaddingWidth() + getTextShadowOverSizeLeft() - fontStartOffsetX + strokeOffset.width;
        float top = getTextLabelPaddingHeight() + getTextShadowOverSizeTop() + strokeOffset.height;
        float right = getTextLabelPaddingWidth() + getTextShadowOverSizeRight() - fontStartOffsetX + strokeOffset.width;
        float bottom = getTextLabelPaddingHeight() + getTextShadowOverSizeBottom() + strokeOffset.height;

        textLineInfo.setTextTotalBounds(left, top, right, bottom);
    }

    public void setTextColor(int textColor) {
        textColorType = ColorType.SIMPLE_COLOR;
        this.textColor = textColor;

        textPaint.setColor(textColor);
        textPaint.setShader(null);

        removeColorPatternBitmap();
    }

    /**
     * Stores the two colors only. textPaint keeps its previous color and gets no shader, and
     * nothing in this class builds a gradient shader from these colors.
     */
    public void setTextColorGradient(int startColor, int endColor) {
        textColorType = ColorType.GRADIENT;
        this.textStartColor = startColor;
        this.textEndColor = endColor;

        textPaint.setShader(null);

        removeColorPatternBitmap();
    }

    /**
     * Takes ownership of pattern: the shader is cleared, the previous bitmap is recycled, and the
     * new one is tiled with REPEAT in both directions. pattern must be non-null because the shader
     * is built from it.
     */
    public void setTextColorPattern(ColorType colorType, Bitmap pattern) {
        textColorType = colorType;

        textPaint.setShader(null);

        removeColorPatternBitmap();

        colorPattern = pattern;

        BitmapShader colorPatternShader =
                new BitmapShader(colorPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        textPaint.setShader(colorPatternShader);
    }

    public void setTextLabelColor(int color) {

        isLabelPattern = false;
        if (color == 0) {
            isLabel = false;
        } else {
            isLabel = true;
        }

        textLabelColor = color;
        textLabelPaint.setColor(textLabelColor);
        textLabelPaint.setShader(null);

        // This recomputes isLabel from the stored opacity; color 0 keeps the label off.
        setTextLabelOpacity(textLabelOpacity);
        if (color == 0) {
            isLabel = false;
        }

        // A plain color replaces any label pattern, so the old pattern bitmap is recycled.
        removeLabelPatternBitmap();
    }

    /**
     * Any non-zero alpha turns the label on even when no color is set, so turning a label off also
     * needs color 0 or a null pattern. The alpha goes to both label paints.
     */
    public void setTextLabelOpacity(int alpha) {

        if (alpha == 0) {
            isLabel = false;
        } else {
            isLabel = true;
        }

        textLabelOpacity = alpha;
        textLabelPaint.setAlpha(alpha);
        textLabelShadowPaint.setAlpha(alpha);
    }

    public void setTextLabelOpacity(int opacityProgress, int alpha) {
        textLabelOpacityProgress = opacityProgress;
        setTextLabelOpacity(alpha);
    }

    /**
     * A null pattern turns the label off completely. Otherwise the bitmap becomes owned here and
     * is tiled, and the stored opacity is applied again, which turns isLabel back off if that
     * opacity is 0.
     */
    public void setTextLabelPattern(String name, Bitmap pattern) {

        textLabelPaint.setShader(null);

        removeLabelPatternBitmap();

        if (pattern == null) {
            isLabel = false;
            isLabelPattern = false;
            labelPatternImageName = null;
            return;
        }

        isLabel = true;
        isLabelPattern = true;
        labelPattern = pattern;
        labelPatternImageName = name;

        BitmapShader labelBitmapPatternShader =
                new BitmapShader(labelPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        textLabelPaint.setShader(labelBitmapPatternShader);

        setTextLabelOpacity(textLabelOpacity);
    }

    /**
     * Alpha 0 hides the label shadow and any other alpha shows it; isLabel is not touched.
     */
    public void setTextLabelShadow(int alpha) {
        if (alpha == 0) {
            isLabelShadow = false;
        } else {
            isLabelShadow = true;
        }

        textLabelShadowPaint.setAlpha(alpha);
        textLabelShadow = alpha;
    }

    public void setTextLabelShadow(int labelShadowProgress, int alpha) {
        textLabelShadowProgress = labelShadowProgress;
        setTextLabelShadow(alpha);
    }

    /**
     * Stores the value only; no paint's alpha changes here.
     */
    public void setTextOpacity(int opacity) {
        textOpacity = opacity;
    }

    public void setTextOpacity(int opacityProgress, int opacity) {
        textOpacityProgress = opacityProgress;
        setTextOpacity(opacity);
    }

    /**
     * Choosing a shadow color also turns the shadow on.
     */
    public void setTextShadowColor(int color) {
        isShadow = true;

        textShadowColor = color;
        setTextShadowDistance();
    }

    /**
     * Distance = 5 × ratio, so a ratio of 0.6 gives 3.0 and a negative ratio gives a negative
     * distance. This also turns the shadow on.
     */
    public void setTextShadowDistance(float shadowRatio) {
        isShadow = true;

        textShadowDistanceRatio = shadowRatio;
        textShadowDistance = MAX_DISTANCE * textShadowDistanceRatio;
        setTextShadowDistance();
    }

    public void setTextShadowDistance(int distanceProgress, float shadowDistanceRatio) {
        textShadowDistanceProgress = distanceProgress;
        setTextShadowDistance(shadowDistanceRatio);
    }

    public void setTextShadowFlag(boolean isShowShadow) {
        isShadow = isShowShadow;
        setTextShadowDistance();
    }

    public void setTextStrokeColor(int color) {
        isStroke = true;

        textStrokeColor = color;
        textStrokePaint.setColor(textStrokeColor);
        setTextOpacity(textOpacity);
    }

    /**
     * When off, all three stroke widths drop to 0 but textStrokeThickness keeps its value, so
     * turning the flag back on restores the previous width.
     */
    public void setTextStrokeFlag(boolean isShowStroke) {
        isStroke = isShowStroke;

        float strokeThickness = 0.0f;
        if (isStroke) {
            strokeThickness = textStrokeThickness;
        }

        textShadowSolidPaint.setStrokeWidth(strokeThickness);
        textShadowSoftPaint.setStrokeWidth(strokeThickness);
        textStrokePaint.setStrokeWidth(strokeThickness);
    }

    /**
     * A ratio of 0 turns the stroke off. Width = 7 × ratio, for example 0.5 gives 3.5, applied to
     * the stroke paint and both shadow paints.
     */
    public void setTextStrokeThickness(float strokeRatio) {
        if (strokeRatio == 0) {
            isStroke = false;
        } else {
            isStroke = true;
        }

        textStrokeThicknessRatio = strokeRatio;
        textStrokeThickness = MAX_THICKNESS * textStrokeThicknessRatio;

        textShadowSolidPaint.setStrokeWidth(textStrokeThickness);
        textShadowSoftPaint.setStrokeWidth(textStrokeThickness);
        textStrokePaint.setStrokeWidth(textStrokeThickness);
    }

    public void setTextStrokeThickness(int strokeProgress, float strokeRatio) {
        textStrokeThicknessProgress = strokeProgress;
        setTextStrokeThickness(strokeRatio);
    }

    /**
     * Selects the soft shadow, which adds getSoftShadowOuterSize to the shadow padding whenever
     * the outer size is included.
     */
    public void setTextStyleShadowOptionFlag(boolean isLightOption) {
        isShadowSoft = isLightOption;
        setTextShadowDistance();
    }

}
