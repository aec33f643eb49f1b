/*
 * Builds two bitmaps from a text string. The rendering bitmap shows the whole text laid out by
 * StaticLayout in yellow, overlaid with each glyph redrawn in white and framed in green. The
 * texture strip receives each glyph once, packed left to right. The constructor does all the work
 * and the getters only return the bitmaps. For each newline-separated line it wraps rows to
 * RENDERING_WIDTH with breakText, takes each character's outline at its run advance, pads its
 * bounds by OFFSET_LENGTH, and moves the outline to the next free x in the strip.
 */
package com.privodex.function.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.privodex.GR;
import com.privodex.GlobalFont;

import java.util.ArrayList;
import java.util.List;

public class TextRender {

    private static final float FONT_SIZE = 48;
    private static final float OFFSET_LENGTH = 4;
    private static final int TEXTURE_WIDTH = 2048;
    private static final int RENDERING_WIDTH = 1024;

    private Bitmap mRenderingBitmap;
    private Canvas mRenderingCanvas;

    private Bitmap mTextureBitmap;
    private Canvas mTextureCanvas;

    private String mText;
    private StaticLayout mStaticLayout;

    public TextRender(String text) {
        float fontSize = GR.px(FONT_SIZE);

        // 렌더링 bitmap
        int bitmapHeight = (int) Math.ceil(fontSize * 8);
        mRenderingBitmap = Bitmap.createBitmap(RENDERING_WIDTH, bitmapHeight, Bitmap.Config.ARGB_8888);
        mRenderingCanvas = new Canvas(mRenderingBitmap);
        mRenderingCanvas.drawColor(Color.BLACK);

        // 텍스쳐 bitmap
        int textureHeight = (int) Math.ceil(fontSize * 1.5f);
        mTextureBitmap = Bitmap.createBitmap(TEXTURE_WIDTH, textureHeight, Bitmap.Config.ARGB_8888);
        mTextureCanvas = new Canvas(mTextureBitmap);
        mTextureCanvas.drawColor(Color.BLACK);

        // paint 세팅.
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.ITALIC_700));
        textPaint.setTextSize(fontSize);
        textPaint.setLetterSpacing(0);

        mText = text;
        // Carriage returns are stripped so that "\r\n" splits into lines the same way as "\n".
        mText = mText.replace("\r", "");

        mStaticLayout = StaticLayout.Builder.obtain(mText, 0, mText.length(), textPaint, RENDERING_WIDTH).build();
        mStaticLayout.draw(mRenderingCanvas);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // 텍스트 렌더링용 paint
        Paint textPaintForText = new Paint();
        textPaintForText.setColor(Color.WHITE);
        textPaintForText.setStyle(Paint.Style.FILL);

        // 텍스트 위치 파악용
        Paint textPaintForRect = new Paint();
        textPaintForRect.setStrokeWidth(2);
        textPaintForRect.setColor(Color.GREEN);
        textPaintForRect.setStyle(Paint.Style.STROKE);

        String[] texts = mText.split("\n");
        // FontMetrics.top is negative, so a baseline at -top puts the top of the tallest glyph at
        // y = 0.
        float offset = -fontMetrics.top;
        // currentX is never reset between lines or rows, so glyphs from the whole text share one
        // row of the texture.
        float currentX = 0;


        // 한 라인.
        for (String textLine : texts) {
            float[] widths = new float[1];
            List<String> lineBreak = new ArrayList<>();

            // 문자의 분리를 위한 path.
            Path textPath = new Path();
            int count = 0;

            // 한 라인 내에 워드 랩핑.
            while (count < textLine.length()) {
                String txt = textLine.substring(count);
                // With measureForwards true, breakText returns how many leading characters fit in
                // RENDERING_WIDTH; each fitting prefix becomes one row and the loop continues from
                // the remainder.
                int numberOfChar = textPaint.breakText(txt, true, RENDERING_WIDTH, widths);
                count += numberOfChar;
                lineBreak.add(txt.substring(0, numberOfChar));
            }
            // An empty line still gets one empty row, so the baseline advances by a line height
            // for it.
            if (lineBreak.isEmpty()) {
                lineBreak.add("");
            }

            for (String breakText : lineBreak) {

                // 한 텍스트 라인
                int length = breakText.length();

                // 각 문자 처리 시작
                for (int i = 0; i < length; i++) {

                    // 렌더링용 - 텍스트 리스트
                    float advance = textPaint.getRunAdvance(breakText, 0, breakText.length(), 0, breakText.length(), false, i);
                    textPaint.getTextPath(breakText, i, i + 1, advance, offset, textPath);
                    mRenderingCanvas.drawPath(textPath, textPaintForText);
                    // Characters without an outline, such as spaces, are skipped after drawing and
                    // take no texture width.
                    if (textPath.isEmpty()) {
                        continue;
                    }

                    // 텍스쳐용 텍스트 리스트
                    RectF textBound = new RectF();
                    textPath.computeBounds(textBound, true);

                    // 텍스쳐용 bound 계산.
                    RectF textureBound = new RectF(textBound.left - OFFSET_LENGTH, textBound.top- OFFSET_LENGTH,
                            textBound.right + OFFSET_LENGTH, textBound.bottom + OFFSET_LENGTH);

                    // 렌더링용 - 양쪽 4픽셀 밖으로 나간 rect
                    mRenderingCanvas.drawRect(textureBound, textPaintForRect);

                    // 텍스쳐용 이동 될 좌표
                    float xPos = currentX - textureBound.left;
                    Matrix matrix = new Matrix();
                    // Translating by (currentX - left, -top) moves the padded box's top-left to
                    // (currentX, 0); with currentX 0, the glyph above ends up at (4,4,24,34).
                    matrix.postTranslate(xPos, -textureBound.top);

                    // 텍스쳐용 텍스트 이미지 범위
                    RectF textureRectF = new RectF(currentX, 0, currentX + textureBound.width(), textureBound.height());

                    // path copy 후, transform을 거치는 방식
                    Path textureTextPath = new Path(textPath);
                    textureTextPath.transform(matrix);

                    mTextureCanvas.drawPath(textureTextPath, textPaintForText);
                    mTextureCanvas.drawRect(textureRectF, textPaintForRect);

                    // The next glyph starts right after this padded box, e.g. at x = 28.
                    currentX += textureBound.width();
                }

                // Each wrapped row moves the baseline down by descent minus ascent.
                offset += (fontMetrics.descent - fontMetrics.ascent);
            }
        }
    }

    public Bitmap getRenderingBitmap() {
        return mRenderingBitmap;
    }

    public Bitmap getTextureBitmap() {
        return mTextureBitmap;
    }
}
