/*
 * Lays out a text string with a paint and draws it twice, all within the constructor. The first
 * target is a preview bitmap that shows each glyph in white with a padded blue box around it. The
 * second is a single-row strip where the visible glyphs are packed left to right, each in its own
 * padded cell. In the strip the glyph fill goes to red, a one-pixel outline to green and the cell
 * to blue, all added per channel, so each channel holds a separate mask. Afterwards the bitmaps
 * are only read through the getters until destroy recycles them.
 */
package com.privodex.gl.filter.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.privodex.GR;

import java.util.ArrayList;
import java.util.List;

public class GLFilterTextRender {

    /**
     * Pure single-channel colors: drawn with ADD over black, each lands in its own channel, so
     * fill, outline and cell can overlap without erasing one another.
     */
    private final static int WHITE_COLOR   = 0xFFFFFFFF;
    private final static int FILL_COLOR    = 0xFFFF0000;
    private final static int STROKE_COLOR  = 0xFF00FF00;
    private final static int RECT_COLOR    = 0xFF0000FF;

    // For rendering bitmap
    private final static int RENDERING_WIDTH = 1024;
    private final static float FONT_SIZE = 48.0f;
    /**
     * Padding in pixels added on every side of a glyph's bounds, so each cell keeps a margin
     * around its outline; unlike FONT_SIZE it is used as is.
     */
    private final static float OFFSET_LENGTH = 6.0f;

    private final static int TEXTURE_WIDTH = 2048;

    private String mText;

    private Paint mTextPaint;

    private Bitmap mRenderingBitmap;
    private Canvas mRenderingCanvas;

    private Bitmap mTextureBitmap;
    private Canvas mTextureCanvas;

    private StaticLayout mStaticLayout;

    public GLFilterTextRender(String text) {

        float fontSize = GR.px(FONT_SIZE);

        // Init bitmaps.
        final int _renderingBitmapWidth = RENDERING_WIDTH;
        // Height is eight times the scaled font size, e.g. a scaled size of 96 gives a 1024 by 768
        // preview.
        final int _renderingBitmapHeight = (int)Math.ceil(fontSize * 8);
        mRenderingBitmap = Bitmap.createBitmap(
                _renderingBitmapWidth,
                _renderingBitmapHeight,
                Bitmap.Config.ARGB_8888);
        mRenderingCanvas = new Canvas(mRenderingBitmap);
        // Starts opaque black so the additive paints build each channel up from zero.
        mRenderingCanvas.drawColor(0xFF000000);

        final int _textureBitmapWidth = TEXTURE_WIDTH;
        // A single row 1.5 times the font size, e.g. 144 rows for a size of 96; every cell is
        // placed at y 0, so a padded glyph's height has to fit in it.
        final int _textureBitmapHeight = (int)Math.ceil(fontSize * 1.5f);
        mTextureBitmap = Bitmap.createBitmap(
                _textureBitmapWidth,
                _textureBitmapHeight,
                Bitmap.Config.ARGB_8888);
        mTextureCanvas = new Canvas(mTextureBitmap);
        mTextureCanvas.drawColor(0xFF000000);

        // Adjust input text.
        mText = text.replace("\r", "");

        // Init text paint.
        mTextPaint = new TextPaint();
        mTextPaint.setTypeface(Typeface.create("casual", Typeface.NORMAL));
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setLetterSpacing(0.0f);
        mTextPaint.setAntiAlias(true);
        // Metrics are read after the size is set, so top, ascent and descent match the size every
        // glyph is drawn with.
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        // Init Paint instances.
        Paint whitePaint_ = new Paint();
        whitePaint_.setColor(WHITE_COLOR);
        whitePaint_.setStyle(Paint.Style.FILL);
        whitePaint_.setAntiAlias(true);

        Paint redPaint_ = new Paint();
        redPaint_.setColor(FILL_COLOR);
        redPaint_.setStyle(Paint.Style.FILL);
        // ADD sums each channel with what is already there, so the red fill and the blue cell
        // overlap as magenta instead of one covering the other.
        redPaint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        redPaint_.setAntiAlias(true);

        Paint greenPaint_ = new Paint();
        greenPaint_.setColor(STROKE_COLOR);
        greenPaint_.setStrokeWidth(1.0f);
        greenPaint_.setStyle(Paint.Style.STROKE);
        greenPaint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        greenPaint_.setAntiAlias(true);

        Paint bluePaint_ = new Paint();
        bluePaint_.setColor(RECT_COLOR);
        bluePaint_.setStrokeWidth(2.0f);
        bluePaint_.setStyle(Paint.Style.STROKE);
        bluePaint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        bluePaint_.setAntiAlias(true);

        Paint blueFillPaint_ = new Paint();
        blueFillPaint_.setColor(RECT_COLOR);
        blueFillPaint_.setStyle(Paint.Style.FILL);
        blueFillPaint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        blueFillPaint_.setAntiAlias(true);

        // Split lines by new line character.
        String lines[] = mText.split("\n");

        // Set base Y point.
        float baseY = -fontMetrics.top;

        // Set base X point.
        final float baseX = 0;

        float width[] = new float[1];
        int j;
        // Left edge of the next free cell in the strip; it only grows, by each cell's padded
        // width.
        float textureX = 0.0f;
        // Empty lines, and empty text, produce one empty segment. They draw nothing but advance
        // baseY.
        for (String line: lines) {

            int start = 0;
            List<String> lineList = new ArrayList<String>();
            // One path is reused; getTextPath replaces its contents for each glyph.
            Path path = new Path();

            // Break text line.
            while (start < line.length()) {
                String temp = line.substring(start);
                // Counts how many leading characters of the remainder fit within 1024 pixels, so a
                // long line is cut into segments of that width, each laid out on its own line.
                j = mTextPaint.breakText(temp, true, RENDERING_WIDTH, width);
                lineList.add(temp.substring(0, j));
                start += j;
            }
            if (lineList.isEmpty()) {
                lineList.add("");
            }

            // For lines separated by width layout.
            for (String lineSegment: lineList) {

                for (int i=0; i<lineSegment.length(); i++) {

                    // Each glyph is placed at the segment's run advance up to index i, so its x
                    // position reflects the characters before it in context rather than a sum of
                    // separate glyph widths.
                    RectF runRect_ = new RectF();

                    // Calculate base X point.
                    float runBaseX = baseX + mTextPaint.getRunAdvance(
                            lineSegment, 0, lineSegment.length(),
                            0, lineSegment.length(), false, i);

                    // Get path of this character using text paint.
                    mTextPaint.getTextPath(lineSegment, i, i + 1, runBaseX, baseY, path);
                    // Drawn before the emptiness check; an empty path draws nothing.
                    mRenderingCanvas.drawPath(path, whitePaint_);
                    // Glyphs with no outline, such as spaces, get no box and no cell, so the strip
                    // holds only visible glyphs.
                    if (path.isEmpty()) {
                        continue;
                    }

                    path.computeBounds(runRect_, true);

                    // Get bounding rectangle.
                    RectF runOffsetRect_ = new RectF(
                            runRect_.left - OFFSET_LENGTH,
                            runRect_.top - OFFSET_LENGTH,
                            runRect_.right + OFFSET_LENGTH,
                            runRect_.bottom + OFFSET_LENGTH);
                    mRenderingCanvas.drawRect(runOffsetRect_, bluePaint_);

                    // Example: bounds (10, 5, 30, 45) pad to (4, -1, 36, 51), width 32 and height
                    // 52; with textureX 0 the path moves by (-4, 1), placing the padded box at (0,
                    // 0) in the strip and the glyph 6 pixels in from each edge.
                    float offsetX = textureX - runOffsetRect_.left;

                    // Translate path into texture bitmap space.
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(offsetX, - runOffsetRect_.top);

                    // Get texture rect.
                    RectF textureRect_ = new RectF(
                            textureX,
                            0.0f,
                            textureX + runOffsetRect_.width(),
                            runOffsetRect_.height());

                    // Canvas에 paint 하기 위해 path 이동.
                    Path newPath = new Path(path);
                    newPath.transform(matrix);

                    // Draw temporal path on textureCanvas.
                    mTextureCanvas.drawPath(newPath, redPaint_);
                    mTextureCanvas.drawPath(newPath, greenPaint_);
                    // The cell is filled after the glyph; with ADD the order does not matter,
                    // every pixel inside gets full blue while glyph pixels keep their red and
                    // green.
                    mTextureCanvas.drawRect(textureRect_, blueFillPaint_);

                    textureX += runOffsetRect_.width();
                }

                // Advances by descent minus ascent, the font's height without extra leading, once
                // per segment including empty ones.
                baseY += fontMetrics.descent - fontMetrics.ascent;
            }
        }
    }

    /**
     * Canvases are detached before their bitmaps are recycled; afterwards both getters return
     * null.
     */
    public void destroy() {
        mRenderingCanvas.setBitmap(null);
        mTextureCanvas.setBitmap(null);
        mRenderingCanvas = null;
        mTextureCanvas = null;
        mText = null;
        mTextPaint = null;
        if (mRenderingBitmap != null) {
            mRenderingBitmap.recycle();
            mRenderingBitmap = null;
        }
        if (mTextureBitmap != null) {
            mTextureBitmap.recycle();
            mTextureBitmap = null;
        }
    }

    public Bitmap getRenderingBitmap() {
        return mRenderingBitmap;
    }

    public Bitmap getTextureBitmap() {
        return mTextureBitmap;
    }

}
