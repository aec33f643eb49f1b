/*
 * Lays out a multi-line string as a texture atlas of glyph runs and keeps a normalized frame for
 * every run. repaint builds the base paint and the per-channel paints from the value's typeface
 * and size. redraw splits the text into lines and runs, draws each run into its own atlas slot and
 * rebuilds the LetterLine/LetterWord/LetterItem tree. reposition turns that tree into frames
 * relative to the standard size. The atlas stays in memory while EDITING and lives in a JPEG cache
 * file while IDLE; the three rebuild steps return early without a GL target surface.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.icu.text.BreakIterator;
import android.text.TextPaint;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.ObjectBase;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the option interface through editOptionMap, which forwards to the value and then
 * reruns whichever of repaint, redraw or reposition the returned bit mask asks for.
 */
public class LetterText extends ObjectBase implements LetterTextOption.Interface, Cloneable {

    /**
     * Channel colors for the atlas: outline goes to green, fill to red and shadows to blue
     * (Color.argb takes alpha first). With ADD blending each effect therefore stays in its own
     * channel of the same bitmap.
     */
    private static final int OUTLINE_COLOR = 0xff00ff00;
    private static final int FILL_COLOR = 0xffff0000;

    private static final int WHITE_COLOR = 0xffffffff;
    private static final int SHADOW_STROKE_COLOR  = Color.argb(1f, 0f, 0f, 1f);
    private static final int SHADOW_FILL_COLOR  = Color.argb(1f, 0f, 0f, 1f);

    /**
     * Shared empty line that getLine returns for any index past the end, so callers never get
     * null; it is one instance for all LetterText objects.
     */
    public static LetterLine staticLetterLine = new LetterLine();

    /**
     * Cursor that packs rendered runs into the atlas row by row. x moves right by each slot width;
     * when a slot would pass renderingTotalWidth, x resets to renderingOffsetWidth and y drops one
     * row of renderingLineHeight + renderingOffsetHeight.
     */
    public static class CanvasPosition {

        public float x = 0f;
        public float y = 0f;
        public float renderingLineHeight = 0f;
        public float renderingTotalWidth = 0f;
        public float renderingOffsetWidth;
        public float renderingOffsetHeight;

        protected CanvasPosition() {}

        /**
         * Starts at (0,0) rather than at the left offset; only rows reached by a wrap start at
         * renderingOffsetWidth.
         */
        public static CanvasPosition get(float renderingLineHeight,
                                         float renderingTotalWidth,
                                         float renderingOffsetWidth,
                                         float renderingOffsetHeight) {
            CanvasPosition position = new CanvasPosition();
            position.x = 0f;
            position.y = 0f;
            position.renderingLineHeight = renderingLineHeight;
            position.renderingTotalWidth = renderingTotalWidth;
            position.renderingOffsetWidth = renderingOffsetWidth;
            position.renderingOffsetHeight = renderingOffsetHeight;
            return position;
        }

        /**
         * Called before a slot is placed: wraps only if the slot would not fit in the current row
         * and otherwise leaves x alone. Example with total 1000, x 950 and width 60: 1010 > 1000,
         * so x becomes the offset and y moves down a row.
         */
        public void calculateCurrent(float renderingWidth) {
            if (x + renderingWidth > renderingTotalWidth) {
                x = renderingOffsetWidth;
                y += renderingLineHeight + renderingOffsetHeight;
            }
        }

        /**
         * Called after a slot is placed: advances x past the slot, or wraps if the advanced x
         * passes the total width, so the next calculateCurrent starts from a fresh row.
         */
        public void calculateNext(float renderingWidth) {
            float currentX = x + renderingWidth;
            if (currentX > renderingTotalWidth) {
                x = renderingOffsetWidth;
                y += renderingLineHeight + renderingOffsetHeight;
            }
            else {
                x = currentX;
            }
        }

        /**
         * Slot rectangle at the cursor in unscaled canvas units; it is read after calculateCurrent
         * so it matches where the run is drawn.
         */
        public RectF getCoordinateRect(AGSizeF renderingSize) {
            return new RectF(x, y, x + renderingSize.width, y + renderingSize.height);
        }
    }


    /**
     * Text, font, effects and sizes; every rebuild step reads from it.
     */
    LetterTextValue mValue;
    /**
     * EDITING keeps the atlas in memory, IDLE sends it to the cache file.
     */
    State mState;

    /**
     * Lock for mLines: redraw builds a new list and swaps it in under this lock, and the readers
     * iterate while holding it.
     */
    Object mLineSync;
    List<LetterLine> mLines;
    /**
     * Text frame in standard-size ratio units, centered on the origin; set by reposition.
     */
    AGRectF mRatioFrame;

    /**
     * Appears in the cache file name together with mBitmapSavedCount.
     */
    int mIdentifier;

    /**
     * Full path of the JPEG cache file, in the form <base>/text/LetterText_<id>_<count>.jpg.
     */
    String mBitmapPath;
    String mBasePath;

    /**
     * Incremented once per completed redraw and exposed through getBitmapUpdateIndex.
     */
    int mBitmapUpdateIndex;
    /**
     * Counter in the cache file name. setState(IDLE) increments it before saving, so each such
     * save goes to a new file name.
     */
    int mBitmapSavedCount;
    /**
     * Holds the in-memory atlas while editing; it is null or empty while the JPEG cache is used
     * instead.
     */
    AtomicReference<Bitmap> mBitmap;

    TextPaint mTextPaint;

    TextPaint mTextClearPaint;                  // outline inner clear
    TextPaint mTextRedFillPaint;                // fill
    TextPaint mTextRedFilterPaint;              // fill for items with an empty path
    TextPaint mTextGreenFillStrokePaint;        // outline
    TextPaint mTextGreenStrokeCorrectionPaint;  // outline correction
    TextPaint mTextBlueFillPaint;               // hard shadow
    TextPaint mTextBlueFilterPaint;             // hard shadow for items with an empty path
    TextPaint mTextBlueShadowPaint;             // soft shadow

    /**
     * Text size in rendering units, including the padding; set by reposition.
     */
    AGSizeF mRenderingSize;
    /**
     * Atlas size in pixels; set by redraw.
     */
    AGSize mBitmapSize;

    /**
     * Runs that the segmentation in redraw has already accepted as units. The map persists across
     * redraws, so a run found once is taken whole afterwards.
     */
    Map<String, Boolean> mGlyphMap;

    /**
     * Bitmaps replaced by setBitmap. They are held until recycleBitmaps runs from getBitmap,
     * destroy or destroyBitmap.
     */
    AtomicReference<List<Bitmap>> mOldBitmaps;

    Paint.FontMetrics mFontMetrics;

    /**
     * Paint that adds its color onto what is already on the canvas.
     */
    public static Paint newAddModePaint() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    public static String getLetterTextDirectory(String basePath) {
        return basePath + "/text";
    }

    /**
     * Default paddings (25 horizontal, 15 vertical, before conversion by getStaticPx); reposition
     * uses them as margins around the text.
     */
    public static float defaultLeftPadding() {
        return LetterTextValue.getStaticPx(25f);
    }

    public static float defaultRightPadding() {
        return LetterTextValue.getStaticPx(25f);
    }

    public static float defaultTopPadding() {
        return LetterTextValue.getStaticPx(15f);
    }

    public static float defaultBottomPadding() {
        return LetterTextValue.getStaticPx(15f);
    }

    public enum State {
        IDLE,
        EDITING;

        public boolean isEditing() {
            return this == EDITING;
        }

        public boolean isIdle() {
            return this == IDLE;
        }
    }

    public void addLine(LetterLine letterLine) {
        synchronized (mLineSync) {
            mLines.add(letterLine);
        }
    }

    @Override
    public LetterText clone() {
        return new LetterText(this);
    }

    /**
     * One segmented run of a line: its substring, its char range [beginIndex, endIndex), its start
     * and end x within the line, and its char count.
     */
    public static class Value {
        public String text = "";
        public float beginX = 0;
        public float endX = 0;
        public int beginIndex = 0;
        public int endIndex = 0;
        public int itemCount = 0;

        public static Value get(String text, int beginIndex, int endIndex, float beginX, float endX, int itemCount) {
            Value value = new Value();
            value.text = text;
            value.beginX = beginX;
            value.endX = endX;
            value.beginIndex = beginIndex;
            value.endIndex = endIndex;
            value.itemCount = itemCount;
            return value;
        }

        /**
         * True when the run spans two or more chars, for example a ligature or a multi-char
         * grapheme.
         */
        public boolean hasMultipleItem() {
            return itemCount >= 2;
        }
    }

    /**
     * Clones lines, value and frame and copies the paints and the glyph map. mBitmap, however, is
     * the original's AtomicReference itself, so setBitmap on either object changes the bitmap both
     * see. The copy always starts IDLE with an empty list of old bitmaps.
     */
    public LetterText(LetterText original) {

        // Identifier
        mIdentifier = original.mIdentifier;

        // Sync
        mLineSync = new ReentrantLock();

        // Lines
        mLines = new ArrayList<>();
        for (int i = 0; i < original.mLines.size(); i++) {
            mLines.add(original.mLines.get(i).clone());
        }

        // Value
        mValue = original.mValue.clone();

        // State, Frame
        mState = State.IDLE;
        mRatioFrame = original.mRatioFrame.clone();

        // Bitmap
        mBitmap = original.mBitmap;
        mBitmapUpdateIndex = original.mBitmapUpdateIndex;
        mBitmapSavedCount = original.mBitmapSavedCount;

        if (original.mBitmapPath != null) {
            mBitmapPath = new String(original.mBitmapPath);
        }
        if (original.mBasePath != null) {
            mBasePath = new String(original.mBasePath);
        }

        if (original.mTextPaint != null) {
            mTextPaint = new TextPaint(original.mTextPaint);
        }
        if (original.mTextClearPaint != null) {
            mTextClearPaint = new TextPaint(original.mTextClearPaint);
        }
        if (original.mTextRedFillPaint != null) {
            mTextRedFillPaint = new TextPaint(original.mTextRedFillPaint);
        }
        if (original.mTextRedFilterPaint != null) {
            mTextRedFilterPaint = new TextPaint(original.mTextRedFilterPaint);
        }
        if (original.mTextGreenFillStrokePaint != null) {
            mTextGreenFillStrokePaint = new TextPaint(original.mTextGreenFillStrokePaint);
        }
        if (original.mTextGreenStrokeCorrectionPaint != null) {
            mTextGreenStrokeCorrectionPaint = new TextPaint(original.mTextGreenStrokeCorrectionPaint);
        }
        if (original.mTextBlueFillPaint != null) {
            mTextBlueFillPaint = new TextPaint(original.mTextBlueFillPaint);
        }
        if (original.mTextBlueFilterPaint != null) {
            mTextBlueFilterPaint = new TextPaint(original.mTextBlueFilterPaint);
        }
        if (original.mTextBlueShadowPaint != null) {
            mTextBlueShadowPaint = new TextPaint(original.mTextBlueShadowPaint);
        }

        if (original.mGlyphMap != null) {
            mGlyphMap = new HashMap<>();
            mGlyphMap.putAll(original.mGlyphMap);
        }

        // Reached only when the original had no holder; the copy then loads the cached JPEG.
        if (mBitmap == null && mBitmapPath != null) {
            mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
        }
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());

        AGSizeF renderingSize = original.mRenderingSize;
        if (renderingSize != null) {
            mRenderingSize = renderingSize.clone();
        }
        AGSize bitmapSize = original.mBitmapSize;
        if (bitmapSize != null) {
            mBitmapSize = bitmapSize.clone();
        }
        // Every size getter reads mFontMetrics, so without a paint they have no metrics to work
        // from.
        if (mTextPaint != null){
            mFontMetrics = mTextPaint.getFontMetrics();
        } else {
            Log.t("ERROR: FONT METRICS IS NULL");
        }
    }

    /**
     * Clones the given value so that setSize and setText do not change the caller's instance;
     * without a value, one is built from the font.
     */
    public LetterText(String text, LetterTextValue value, FontPresetItem font, AGSizeF standardSize) {
        LetterTextValue valueClone = value;

        if (valueClone != null) {
            valueClone = valueClone.clone();
            valueClone.setSize(standardSize);
            valueClone.setText(text);
        }
        else {
            valueClone = new LetterTextValue(text, font, standardSize);
        }
        init(valueClone);
    }

    public LetterText(String text, FontPresetItem font, AGSizeF standardSize) {
        init(new LetterTextValue(text, font, standardSize));
    }

    public LetterText(String text, String fontId, AGSizeF standardSize) {
        init(new LetterTextValue(text, fontId, standardSize));
    }

    /**
     * Restores from a saved option map. When the cache file exists it is only decoded: lines,
     * paints and frames stay unbuilt until a later repaint and redraw.
     */
    public LetterText(OptionMap optionMap) {
        mLineSync = new ReentrantLock();
        mLines = new ArrayList<>();
        mRatioFrame = new AGRectF();
        mState = State.IDLE;

        mBitmapSavedCount = 0;
        mGlyphMap = new HashMap<>();
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());

        if (optionMap != null) {
            if (optionMap.containsKey("letter-text")) {
                OptionMap letterTextMap = (OptionMap) optionMap.get("letter-text");

                if (letterTextMap.containsKey("bitmap-path")) {
                    mBitmapPath = (String) letterTextMap.get("bitmap-path");
                }

                // Parses the cache path. Example: /p/text/LetterText_7_3.jpg splits on "_" into
                // [/p/text/LetterText, 7, 3.jpg], giving base /p, identifier 7 and saved count 3.
                int textDirectoryIndex = mBitmapPath.indexOf("/text");
                mBasePath = mBitmapPath.substring(0, textDirectoryIndex);
                String[] cacheStr = mBitmapPath.split("_");
                int indexDotJpg = cacheStr[2].indexOf(".jpg");
                mBitmapSavedCount = Integer.parseInt(cacheStr[2].substring(0, indexDotJpg));
                mIdentifier = Integer.parseInt(cacheStr[1]);
            }
            mValue = new LetterTextValue(optionMap);
        }
        else {
            return;
        }

        File file = mBitmapPath != null ? new File(mBitmapPath) : null;
        if (file == null || !file.exists()) {
            repaint();
            redraw();
        }
        else { // cache exist
            mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
        }
    }

    /**
     * Shared setup for the text-based constructors; repaint then redraw build paints, atlas and
     * frames immediately. No base path is set yet, so an IDLE redraw here writes no cache file.
     */
    protected void init(LetterTextValue value) {
        // Sync
        mLineSync = new ReentrantLock();

        mLines = new ArrayList<>();
        mValue = value;
        mState = State.IDLE;

        mRatioFrame = new AGRectF();

        mBitmapSavedCount = 0;
        mGlyphMap = new HashMap<>();
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());

        repaint();
        redraw();
    }

    public AGRectF getRatioFrame() {
        return getRatioFrame(0f, 1f);
    }

    /**
     * Shifts the frame by middleValue on both axes, then scales it. Because the frame is centered
     * at the origin, getRatioFrameDefault's 0.5 shift maps it into a 0..1 space: x -0.25 with
     * width 0.5 becomes x 0.25.
     */
    public AGRectF getRatioFrame(float middleValue, float scale) {
        return getRatioFrame(middleValue, middleValue, scale, scale);
    }

    public AGRectF getRatioFrame(float xValue, float yValue, float xScale, float yScale) {
        return new AGRectF((mRatioFrame.origin.x + xValue) * xScale, // x
                (mRatioFrame.origin.y + yValue) * yScale,  // y
                mRatioFrame.size.width * xScale,
                mRatioFrame.size.height * yScale);
    }

    public AGRectF getRatioFrameDefault() {
        return getRatioFrame(0.5f, 1f);
    }

    public String getText() {
        return mValue.getText();
    }

    /**
     * Never returns 0: an empty text still counts as one line, which matches getLine's fallback.
     */
    public int getLineCount() {
        synchronized (mLineSync) {
            if (mLines.size() > 0) {
                return mLines.size();
            }
            else {
                return 1;
            }
        }
    }

    public LetterLine getLine(int index) {
        synchronized (mLineSync) {
            if (index < mLines.size()) {
                return mLines.get(index);
            }
            else {
                return staticLetterLine;
            }
        }
    }

    public List<LetterLine> getLines() {
        return new ArrayList<>(mLines);
    }

    /**
     * Sums the word sizes over all lines; getItem indexes within this count.
     */
    public int getItemCount() {
        synchronized (mLineSync) {
            int count = 0;
            for (LetterLine line : mLines) {
                for (LetterWord word : line.getWords()) {
                    count += word.size();
                }
            }
            return count;
        }
    }

    /**
     * Walks lines and words, subtracting each word's size until the index falls inside a word.
     * Example: with word sizes 3 and 4, index 5 gives item 2 of the second word. An index at or
     * past the count returns null.
     */
    public LetterItem getItem(int index) {

        if (index < getItemCount()) {
            synchronized (mLineSync) {
                for (LetterLine line : mLines) {
                    for (LetterWord word : line.getWords()) {
                        if (index < word.size()) {
                            return word.getItem(index);
                        }
                        else {
                            index -= word.size();
                        }
                    }
                }
            }
        }

        return null;
    }

    public int getWordCount() {
        synchronized (mLineSync) {
            int count = 0;
            for (LetterLine line : mLines) {
                count += line.size();
            }
            return count;
        }
    }

    /**
     * Height of lineCount stacked lines plus the font's extra top and bottom margins. A count of 0
     * is treated as 1, so empty text still has a height.
     */
    public float getLineTotalHeight(int lineCount) {
        if (lineCount == 0) {
            return getFontMetricsLineHeight() + getFontMetricsTopMargin() + getFontMetricsBottomMargin();
        }
        else {
            return getFontMetricsLineHeight() * lineCount + getFontMetricsTopMargin() + getFontMetricsBottomMargin();
        }
    }

    /**
     * Rebuilds the base paint and every channel paint from the value's typeface and font size,
     * then refreshes mFontMetrics. Each channel paint copies mTextPaint before the white color is
     * set at the end, so none of them inherits it.
     */
    public void repaint() {
        if (!GLContext.defaultContext().hasTargetSurface()) {
            return;
        }

        // SRC_ATOP color filters recolor whatever the glyph draws; the filter paints use them for
        // runs whose outline path is empty.
        PorterDuffColorFilter redColorFilter = new PorterDuffColorFilter(FILL_COLOR, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter blueColorFilter = new PorterDuffColorFilter(SHADOW_FILL_COLOR, PorterDuff.Mode.SRC_ATOP);
        mTextPaint = new TextPaint();

        mTextPaint.setTypeface(mValue.getTypeface());
        mTextPaint.setTextSize(mValue.getFontSizePx());

        // CLEAR erases the pixels under the glyph; redraw uses it to hollow out the outline
        // stroke.
        mTextClearPaint = new TextPaint(mTextPaint);
        mTextClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTextClearPaint.setAntiAlias(true);
        mTextClearPaint.setFilterBitmap(true);
        mTextClearPaint.setColor(WHITE_COLOR);
        mTextClearPaint.setStyle(Paint.Style.FILL);

        mTextRedFillPaint = new TextPaint(mTextPaint);
        mTextRedFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextRedFillPaint.setAntiAlias(true);
        mTextRedFillPaint.setFilterBitmap(true);
        mTextRedFillPaint.setColor(FILL_COLOR);
        mTextRedFillPaint.setStyle(Paint.Style.FILL);

        mTextRedFilterPaint = new TextPaint(mTextPaint);
        mTextRedFilterPaint.setAntiAlias(true);
        mTextRedFilterPaint.setFilterBitmap(true);
        mTextRedFilterPaint.setColor(WHITE_COLOR);
        mTextRedFilterPaint.setColorFilter(redColorFilter);
        mTextRedFilterPaint.setStyle(Paint.Style.FILL);

        mTextGreenFillStrokePaint = new TextPaint(mTextPaint);
        mTextGreenFillStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextGreenFillStrokePaint.setAntiAlias(true);
        mTextGreenFillStrokePaint.setFilterBitmap(true);
        mTextGreenFillStrokePaint.setColor(OUTLINE_COLOR);
        mTextGreenFillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Thin 3px stroke drawn after the clear pass, so the outline keeps an edge along the glyph
        // border.
        mTextGreenStrokeCorrectionPaint = new TextPaint(mTextPaint);
        mTextGreenStrokeCorrectionPaint.setStrokeWidth(3f);
        mTextGreenStrokeCorrectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextGreenStrokeCorrectionPaint.setAntiAlias(true);
        mTextGreenStrokeCorrectionPaint.setFilterBitmap(true);
        mTextGreenStrokeCorrectionPaint.setColor(OUTLINE_COLOR);
        mTextGreenStrokeCorrectionPaint.setStyle(Paint.Style.STROKE);

        mTextBlueShadowPaint = new TextPaint(mTextPaint);
        mTextBlueShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextBlueShadowPaint.setAntiAlias(true);
        mTextBlueShadowPaint.setFilterBitmap(true);
        mTextBlueShadowPaint.setColor(SHADOW_FILL_COLOR);
        mTextBlueShadowPaint.setStyle(Paint.Style.FILL);

        mTextBlueFillPaint = new TextPaint(mTextPaint);
        mTextBlueFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextBlueFillPaint.setAntiAlias(true);
        mTextBlueFillPaint.setFilterBitmap(true);
        mTextBlueFillPaint.setColor(SHADOW_FILL_COLOR);
        mTextBlueFillPaint.setStyle(Paint.Style.FILL);

        mTextBlueFilterPaint = new TextPaint(mTextPaint);
        mTextBlueFilterPaint.setAntiAlias(true);
        mTextBlueFilterPaint.setFilterBitmap(true);
        mTextBlueFilterPaint.setColor(WHITE_COLOR);
        mTextBlueFilterPaint.setColorFilter(blueColorFilter);
        mTextBlueFilterPaint.setStyle(Paint.Style.FILL);

        mTextPaint.setColor(0xffffffff);

        mFontMetrics = mTextPaint.getFontMetrics();
    }

    /**
     * Swaps in an empty list, then recycles each bitmap in the list it read.
     */
    protected void recycleBitmaps() {
        List<Bitmap> oldBitmaps = mOldBitmaps.get();
        List<Bitmap> newBitmaps = new ArrayList<>();

        mOldBitmaps.compareAndSet(oldBitmaps, newBitmaps);

        if (oldBitmaps.size() > 0) {
            for (int i = 0; i < oldBitmaps.size(); i++) {
                oldBitmaps.get(i).recycle();
            }
        }
    }

    /**
     * Rebuilds the atlas and the line tree with one pass per line: measure widths, segment into
     * runs, draw each non-spacing run into a slot, then record slot and line geometry. Calls
     * repaint itself if the base paint is missing.
     */
    public void redraw() {
        if (!GLContext.defaultContext().hasTargetSurface()) {
            return;
        }
        List<LetterLine> tempLines = new ArrayList<>();

        if (mTextPaint == null || mTextPaint.getFontMetrics() == null) {
            repaint();
        }

        String fullText = null;
        String lines[] = null;
        boolean isLastLineEmptyLine = false;

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        // Outlines of 0.5 or less are skipped, and the stroke width is reset to 0 so an earlier
        // outline does not linger on the shared paint.
        boolean drawOutline = mValue.getOutline().getLength() > 0.5f;

        if (drawOutline) {
            mTextGreenFillStrokePaint.setStrokeWidth(mValue.getOutline().getLength());
        }
        else {
            mTextGreenFillStrokePaint.setStrokeWidth(0.0f);
        }

        float offsetWidth = mValue.getOffsetWidthPx();
        float offsetHeight = mValue.getOffsetHeightPx();

        float loopCurrentTop = getFontMetricsTopMargin();
        float loopLineHeight = getFontMetricsLineHeight();
        // Baseline of the first line, measured from the font's top so the tallest glyph starts at
        // y 0.
        float loopCurrentBaseline = -fontMetrics.top;

        float hardShadowDistance = 0f;
        boolean drawSoftShadow = false;
        boolean drawHardShadow = false;

        // A hard shadow is an offset copy drawn in the blue channel. A soft shadow uses a blurred
        // shadow layer of radius getStaticPx(5), offset by the same distance.
        if (mValue.getShadow().isDrawing()) {
            if (getValue().getShadow().getType() != LetterTextValueShadow.Type.SOFT) {
                hardShadowDistance = mValue.getShadow().getDistanceLetterTextValue(8f);
                drawHardShadow = true;
            } else {
                float distance = mValue.getShadow().getDistanceLetterTextValue(8f);
                mTextBlueShadowPaint.setShadowLayer(LetterTextValue.getStaticPx(5), distance, distance, SHADOW_STROKE_COLOR);
                drawSoftShadow = true;
            }
        }

        float textAllWidth = 0f;

        fullText = getText();
        // String.split drops trailing empty strings, so a final newline would lose its empty line.
        // Appending a space keeps that line and the entry is then blanked: "ab\n" becomes ["ab",
        // ""].
        if (fullText != null && fullText.length() != 0 && fullText.charAt(fullText.length() -1) == '\n') {
            fullText += " ";
            isLastLineEmptyLine = true;
        }

        lines = fullText.split("\n");
        if (isLastLineEmptyLine) {
            lines[lines.length-1] = "";
        }

        // This first pass only estimates the total atlas width: each char's advance plus the
        // offset padding on both sides.
        for (String line : lines) {
            float[] textWidths = new float[line.length()];
            float[] textLocalX = new float[line.length()];
            mTextPaint.getTextWidths(line, textWidths);
            float lastBeginX = 0;

            for (int i = 0; i < textWidths.length; i++) {
                float itemFullWidth = textWidths[i];

                textLocalX[i] = lastBeginX;
                lastBeginX += itemFullWidth;

                textAllWidth += itemFullWidth + offsetWidth * 2;
            }
        }

        // Atlas height is the rows needed for the estimated width plus two spare rows, each
        // ceil(line height + offsetHeight), capped at the texture's total height. Example: width
        // 1024, estimate 2500, row 60, offset 4: ceil(2.44) = 3, plus 2 = 5 rows, 5*60 + 4 = 304.
        int originalBitmapWidth = mValue.getTextureTotalWidth();
        int originalBitmapHeight = mValue.getTextureTotalHeight();
        int renderingLineHeight = (int) Math.ceil(getFontMetricsLineHeight() + mValue.getOffsetHeightPx());
        int bitmapHeight = (int) ((int) (Math.ceil(textAllWidth / originalBitmapWidth) + 2) * renderingLineHeight + mValue.getOffsetHeightPx());
        bitmapHeight = bitmapHeight > originalBitmapHeight ? originalBitmapHeight : bitmapHeight;

        mBitmapSize = new AGSize(originalBitmapWidth, bitmapHeight);

        // The canvas is scaled by the local scale, so layout widths are in unscaled units: the
        // pixel width divided by the scale.
        int renderingTotalWidth = (int) (originalBitmapWidth / mValue.getLocalScale());
        AGSize renderingSize = new AGSize((int) (originalBitmapWidth / mValue.getLocalScale()), (int) (bitmapHeight / mValue.getLocalScale()));
        Bitmap resultBitmap = Bitmap.createBitmap(mBitmapSize.width, mBitmapSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.scale(mValue.getLocalScale(), mValue.getLocalScale());
        CanvasPosition position = CanvasPosition.get(renderingLineHeight, renderingTotalWidth, offsetWidth, offsetHeight);
        // Opaque black base; the channel paints then add onto it with ADD.
        canvas.drawColor(0xff000000);

        for (String line : lines) {
            LetterLine letterLine = new LetterLine();
            letterLine.setBaseline(-fontMetrics.ascent);

            float[] textWidths = new float[line.length()];
            float[] textLocalX = new float[line.length()];
            mTextPaint.getTextWidths(line, textWidths);
            float lastBeginX = 0;

            for (int i = 0; i < textWidths.length; i++) {
                textLocalX[i] = lastBeginX;
                lastBeginX += textWidths[i];
            }
            // Grapheme boundaries. start holds the next pending boundary and advances only when a
            // run ends exactly there.
            BreakIterator boundary = BreakIterator.getCharacterInstance();
            boundary.setText(line);
            int start = boundary.next();

            // Split the line into the longest known glyph runs (up to 12 chars)
            List<Value> values = new ArrayList<>();
            // For each start index, tries run lengths from 12 chars down to 1. A run is taken if
            // it was taken before, if it ends at the pending boundary, if the font has a glyph for
            // it and it has no space, or if it is a single space. Taking a run sets beginIndex to
            // its last char, so the loop's ++ resumes after it. A char that passes no test gets no
            // run.
            for (int beginIndex = 0; beginIndex < line.length(); beginIndex++) {
                int end = 12 + beginIndex;
                if (end > line.length()) {
                    end = line.length();
                }
                while (end > beginIndex) {
                    String substring = line.substring(beginIndex, end);
                    if (mGlyphMap.containsKey(substring)) {
                        // endX is the last char's x plus its width, which is the right edge of the
                        // run.
                        values.add(Value.get(substring, beginIndex, end, textLocalX[beginIndex], textLocalX[end-1] + textWidths[end-1], end-beginIndex));
                        beginIndex = end - 1;
                        break;
                    }
                    else if (start == end) {
                        values.add(Value.get(substring, beginIndex, end, textLocalX[beginIndex], textLocalX[end-1] + textWidths[end-1], end-beginIndex));
                        mGlyphMap.put(substring, true);
                        beginIndex = end - 1;
                        start = boundary.next();
                        break;
                    }
                    else if (mTextPaint.hasGlyph(substring) && !substring.contains(" ")) {
                        values.add(Value.get(substring, beginIndex, end, textLocalX[beginIndex], textLocalX[end-1] + textWidths[end-1], end-beginIndex));

                        mGlyphMap.put(substring, true);
                        beginIndex = end - 1;
                        break;
                    }
                    else if (substring.equals(" ")) {
                        values.add(Value.get(substring, beginIndex, end, textLocalX[beginIndex], textLocalX[end-1] + textWidths[end-1], end-beginIndex));

                        mGlyphMap.put(substring, true);
                        beginIndex = end - 1;
                        break;
                    }
                    end--;
                }
            }
            // isFirst is never reset inside a line, so a line with runs gets exactly one word
            // holding all of them.
            boolean isFirst = true;
            LetterWord word = null;
            LetterWord lastWord = null;

            for (int i = 0; i < values.size(); i++) {
                boolean isEasyItem = false;

                Value loopValue = values.get(i);
                LetterItem letterItem = new LetterItem(loopValue.text);

                boolean isSpacingItem = letterItem.isSpacing();
                if (!isSpacingItem) {
                    // The path is built only to test emptiness. Glyphs without an outline path are
                    // easy items: they need the filter paints and an extra white copy.
                    Path path = new Path();
                    mTextPaint.getTextPath(line, loopValue.beginIndex, loopValue.endIndex, 0, loopCurrentBaseline, path);
                    isEasyItem = path.isEmpty();
                    path.close();
                }

                // Tight bounds of the run around an origin on the baseline.
                Rect renderingRect = new Rect();
                mTextPaint.getTextBounds(line,
                        loopValue.beginIndex,
                        loopValue.endIndex,
                        renderingRect);

                // Moves the bounds to the run's place in the line, at beginX and the current
                // baseline.
                RectF rect = new RectF(
                        loopValue.beginX + renderingRect.left,
                        renderingRect.top + loopCurrentBaseline,
                        loopValue.beginX + renderingRect.right,
                        renderingRect.bottom + loopCurrentBaseline);

                // Translation that puts the bounds' top-left at (offsetWidth, offsetHeight) inside
                // the slot. Example: bounds left 2, top -40 and offsets 4 give a translation of
                // (2, 44).
                AGPointF renderingOffset = new AGPointF(-renderingRect.left + offsetWidth, -renderingRect.top + offsetHeight);

                // The item rect is the bounds padded by the offsets on every side, which matches
                // the slot size.
                RectF letterItemRect = new RectF(
                        rect.left - offsetWidth,
                        rect.top - offsetHeight,
                        rect.right + offsetWidth,
                        rect.bottom + offsetHeight);

                if (isFirst) {
                    float wordStartX = letterItemRect.left;
                    word = new LetterWord();
                    word.setLeft(wordStartX);
                    isFirst = false;
                }
                letterItem.setPosition(letterItemRect.left, letterItemRect.top);
                letterItem.setSize(letterItemRect.width(), letterItemRect.height());
                letterItem.setOffsetWidth(offsetWidth);
                letterItem.setOffsetHeight(offsetHeight);
                letterItem.setOutlineLength(mValue.getOutline().getLength());

                // Spacing items get geometry but no atlas slot.
                if (!isSpacingItem) {
                    AGSizeF renderingItemSize = new AGSizeF(letterItemRect.width(), letterItemRect.height());
                    position.calculateCurrent(renderingItemSize.width);

                    RectF coordinateRect = position.getCoordinateRect(renderingItemSize);

                    canvas.save();
                    canvas.translate(position.x, position.y);
                    {
                        canvas.save();
                        canvas.translate(renderingOffset.x, renderingOffset.y);
                        {
                            // Order matters: green stroke, then CLEAR to erase its inside, then
                            // the correction stroke. The clear runs before shadow and fill, so it
                            // erases only outline pixels.
                            if (drawOutline && !isEasyItem) {
                                canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextGreenFillStrokePaint);
                                canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextClearPaint);
                                canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextGreenStrokeCorrectionPaint);
                            }

                            if (drawSoftShadow || drawHardShadow) {
                                canvas.save();
                                {
                                    if (drawSoftShadow) {
                                        canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextBlueShadowPaint);
                                    }
                                    else if (!isEasyItem) {
                                        canvas.translate(hardShadowDistance, hardShadowDistance);
                                        canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextBlueFillPaint);
                                    }
                                    else {
                                        canvas.translate(hardShadowDistance, hardShadowDistance);
                                        canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextBlueFilterPaint);
                                    }
                                }
                                canvas.restore();
                            }

                            // Red fill with ADD. Easy items use the filter paint, whose SRC_ATOP
                            // filter recolors the glyph to the fill color.
                            if (!isEasyItem) {
                                canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextRedFillPaint);
                            } else {
                                canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextRedFilterPaint);
                            }
                        }
                        canvas.restore();
                    }
                    canvas.restore();
                    // Records the slot as the item's primary atlas frame against the rendering
                    // size.
                    letterItem.setPrimaryCoordinateFrame(coordinateRect, renderingSize);

                    position.calculateNext(renderingItemSize.width);

                    // Easy items get a second slot holding the glyph drawn with the plain white
                    // paint, recorded as the secondary frame.
                    if (isEasyItem) {
                        position.calculateCurrent(renderingItemSize.width);

                        RectF coordinateRect2 = position.getCoordinateRect(renderingItemSize);

                        canvas.save();
                        canvas.translate(position.x, position.y);
                        {
                            canvas.translate(renderingOffset.x, renderingOffset.y);
                            canvas.drawText(line, loopValue.beginIndex, loopValue.endIndex, 0, 0, mTextPaint);

                            letterItem.setSecondaryCoordinateFrame(coordinateRect2, renderingSize);
                        }
                        canvas.restore();

                        position.calculateNext(renderingItemSize.width);
                    }
                }

                word.addItem(letterItem);
                if (lastWord != word) {
                    letterLine.addWord(word);
                    lastWord = word;
                }
            }
            letterLine.setMarginTop(getFontMetricsTopMargin());
            letterLine.setTop(loopCurrentTop, offsetHeight);
            letterLine.setHeight(loopLineHeight);
            tempLines.add(letterLine);

            // The next line's baseline and top are one line height lower.
            loopCurrentBaseline += loopLineHeight;
            loopCurrentTop += loopLineHeight;
        }

        // Publishes the new tree in a single swap, so readers never see a half-built list.
        synchronized (mLineSync) {
            mLines = tempLines;
        }

        // Detaches the bitmap from the canvas before it is saved, recycled or kept.
        canvas.setBitmap(null);

        // Frames depend on the new lines, so reposition has to run after the swap.
        reposition();

        // IDLE writes the atlas to the JPEG cache and frees the pixels; EDITING keeps it in memory
        // through setBitmap.
        if (mState.isIdle()) {
            saveLetterTextBitmap(resultBitmap);
            resultBitmap.recycle();
        }
        else {
            setBitmap(resultBitmap);
        }

        mBitmapUpdateIndex++;
    }

    /**
     * Computes the rendering size and every item's frame in standard-size ratio units, centered on
     * the origin, without redrawing the atlas.
     */
    public void reposition() {
        if (!GLContext.defaultContext().hasTargetSurface()) {
            return;
        }
        float loopCurrentTop;

        float _MarginTop = 0f;
        float _MarginBottom = 0f;
        float _MarginLeft = 0f;
        float _MarginRight = 0f;

        float _TotalHeight = 0f;
        int _LineCount = 0;
        float _RenderingItemSpacing;
        float _RenderingLineSpacing;

        float outlineLength = 0f;

        float _ShadowDistance = 0f;

        float renderingWidth = 0;

        synchronized (mLineSync) {
            // calculate size
            _MarginTop = defaultTopPadding();
            _MarginBottom = defaultBottomPadding();
            _MarginLeft = defaultLeftPadding();
            _MarginRight = defaultRightPadding();

            _TotalHeight = getLineTotalHeight(mLines.size());
            _LineCount = mLines.size();

            _RenderingItemSpacing = mValue.getRenderingItemSpacing();
            _RenderingLineSpacing = mValue.getRenderingLineSpacing();

            outlineLength = mValue.getOutline().getLength();
            _ShadowDistance = mValue.getShadow().getDistance();

            int maxItemCount = 0;

            List<Float> lineCumulativeWidthList = new ArrayList<>();

            for (LetterLine line : mLines) {
                int currentItemCount = 0;

                for (LetterWord word : line.getWords()) {
                    currentItemCount += word.getItems().size();
                }

                // Line width plus the item spacing between each pair of items: 5 items with
                // spacing 2 add 8.
                float currentCumulativeWidth = line.getWidth() + (currentItemCount - 1) * _RenderingItemSpacing;

                if (currentCumulativeWidth > renderingWidth) {
                    renderingWidth = currentCumulativeWidth;
                }

                lineCumulativeWidthList.add(currentCumulativeWidth);

                if (maxItemCount < currentItemCount) {
                    maxItemCount = currentItemCount;
                }
            }

            // calculate rendering frame
            mRenderingSize = new AGSizeF(
                    renderingWidth + _MarginLeft + _MarginRight,
                    _TotalHeight + (_RenderingLineSpacing * _LineCount) - _RenderingLineSpacing + _MarginTop + _MarginBottom);


            // The rendering size is the widest line plus the left and right margins, by the line
            // heights plus the spacing between lines plus the top and bottom margins. Dividing by
            // the standard size gives ratios: width 500 on standard 1000 gives 0.5, a frame from x
            // -0.25 to 0.25.
            AGSizeF standardSize = mValue.getStandardSize();

            float standardTotalWidthRatio = mRenderingSize.width / standardSize.width;
            float standardTotalHeightRatio = mRenderingSize.height / standardSize.height;

            float standardTotalXRatio = _MarginLeft / standardSize.width;
            float standardTotalYRatio = _MarginTop / standardSize.height;

            // Items start at the frame's top-left, moved in by the margins.
            float loopCurrentLeft = -standardTotalWidthRatio/2.0f + standardTotalXRatio;
            loopCurrentTop = -standardTotalHeightRatio/2.0f + standardTotalYRatio;

            mRatioFrame = new AGRectF(-standardTotalWidthRatio/2.0f, -standardTotalHeightRatio/2.0f, standardTotalWidthRatio, standardTotalHeightRatio);

            // Spacing in ratio units. It is added once per item along a line and once per line
            // downward; x restarts for each line.
            float loopStandardStrideY = _RenderingLineSpacing / standardSize.height;
            float loopStandardStrideX = _RenderingItemSpacing / standardSize.width;

            LetterLine line;
            LetterWord word;
            LetterItem item;

            int lineIndex = 0;
            int wordIndex = 0;
            int itemIndex = 0;

            float loopCurrentStrideX = 0f;
            float loopCurrentStrideY = 0f;
            float xOffset = 0f;

            LetterTextValue.AlignType align = mValue.getAlignType();

            for (lineIndex = 0; lineIndex < mLines.size(); lineIndex++) {
                xOffset = 0f;
                line = mLines.get(lineIndex);

                // The align offset is in rendering units: RIGHT shifts by the slack relative to
                // the widest line, CENTER by half of it, LEFT by none.
                if (align != LetterTextValue.AlignType.LEFT) {
                    float lineWidth = lineCumulativeWidthList.get(lineIndex);

                    if (align == LetterTextValue.AlignType.RIGHT) {
                        xOffset = renderingWidth - lineWidth;
                    }
                    else if (align == LetterTextValue.AlignType.CENTER) {
                        xOffset = (renderingWidth - lineWidth) / 2;
                    }
                }

                loopCurrentStrideX = 0f;

                for (wordIndex = 0; wordIndex < line.getWords().size(); wordIndex++) {
                    word = line.getWords().get(wordIndex);

                    for (itemIndex = 0; itemIndex < word.getItems().size(); itemIndex++) {
                        item = word.getItems().get(itemIndex);

                        // Hands the spacing-shifted origin, the align offset, outline, shadow and
                        // the owning line and word to the item.
                        item.setFrameValues(loopCurrentLeft + loopCurrentStrideX,
                                loopCurrentTop + loopCurrentStrideY,
                                xOffset,
                                outlineLength,
                                _ShadowDistance,
                                standardSize,
                                line,
                                word);

                        loopCurrentStrideX += loopStandardStrideX;
                    }
                }

                loopCurrentStrideY += loopStandardStrideY;
            }
        }
    }

    /**
     * Rebuilds when the cache file is gone, then loads the cache into memory if no bitmap is held.
     * Does nothing without a path.
     */
    public void reloadLetterTextBitmap() {
        if (mBitmapPath != null) {

            File file = new File(mBitmapPath);
            if (!file.exists()) {
                repaint();
                redraw();
            }

            if (mBitmap == null || mBitmap.get() == null) {
                mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a path built from base path, identifier and
     * current saved count, replacing any file there. Without a base path nothing is written and
     * mBitmapPath is left unchanged; write errors are printed, not thrown.
     */
    public void saveLetterTextBitmap(Bitmap bitmap) {
        if (mBasePath == null) {
            return;
        }
        mBitmapPath = getLetterTextPath(mBasePath, mIdentifier);
        if (mBitmapPath != null && bitmap != null) {
            try {
                File file = new File(mBitmapPath);
                if (file.exists()) {
                    file.delete();
                }
                BitmapUtil.writeJpeg(bitmap, 100, mBitmapPath, null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While IDLE with a cache path, each call decodes a new bitmap from disk. Otherwise, bitmaps
     * earlier replaced by setBitmap are recycled first; then the held bitmap is returned or,
     * failing that, the cache is decoded.
     */
    public Bitmap getBitmap() {
        if (mState == State.IDLE && mBitmapPath != null) {
            return BitmapFactory.decodeFile(mBitmapPath);
        }
        else {
            recycleBitmaps();
        }
        if (mBitmap != null && mBitmap.get() != null) {
            return mBitmap.get();
        }
        else {
            return BitmapFactory.decodeFile(mBitmapPath);
        }
    }

    /**
     * The replaced bitmap is queued rather than recycled at once, so it stays usable until the
     * next recycleBitmaps.
     */
    protected void setBitmap(Bitmap bitmap) {
        Bitmap oldBitmap = null;
        if (mBitmap != null && mBitmap.get() != null) {
            oldBitmap = mBitmap.get();
            mBitmap.compareAndSet(oldBitmap, bitmap);
        }
        else if (mBitmap != null) {
            mBitmap.set(bitmap);
        }
        else {
            mBitmap = new AtomicReference<>(bitmap);
        }

        if (oldBitmap != null) {
            mOldBitmaps.get().add(oldBitmap);
        }
    }

    /**
     * Going IDLE with a bitmap in memory bumps the saved count, writes the bitmap to a new cache
     * file and frees it. Going EDITING changes nothing else here; the next redraw then keeps its
     * bitmap in memory.
     */
    public void setState(State state) {
        mState = state;

        if (mState.isIdle() && mBitmap != null && mBitmap.get() != null) {
            mBitmapSavedCount++;
            saveLetterTextBitmap(mBitmap.get());
            destroyBitmap();
        }
    }

    public String getBitmapPath() {
        return mBitmapPath;
    }

    public void setValue(LetterTextValue value) {
        mValue = value;
    }

    public LetterTextValue getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        String lineString = "";

        synchronized (mLineSync) {
            for (LetterLine line : mLines) {
                lineString += line.toString() + "\n";
            }
        }
        return lineString;
    }
    
    /**
     * Recycles the queued and held bitmaps and drops the holder; the cache file stays on disk.
     */
    public void destroy() {
        if (mBitmap != null) {
            recycleBitmaps();
            Bitmap bitmap = mBitmap.getAndSet(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
            mBitmap = null;
        }
    }

    /**
     * Same steps as destroy; setState uses it after saving.
     */
    public void destroyBitmap() {
        if (mBitmap != null) {
            recycleBitmaps();
            Bitmap bitmap = mBitmap.getAndSet(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
            mBitmap = null;
        }
    }
    
    @Override
    public int editOptionMap(OptionMap optionMap) {
        int option = mValue.editOptionMap(optionMap);

        if ((option & 0xf000) > 0) {
            repaint();
        }

        if ((option & 0xf00) > 0) {
            redraw();
        }
        else if ((option & 0xf0) > 0) {
            reposition();
        }

        return option;
    }

    public void editOptionMap(Object... options) {
        OptionMap optionMap = OptionMap.getMap(options);
        editOptionMap(optionMap);
    }

    public Time getDuration(LetterTextValueAnimation.DurationType durationType) {
        return mValue.getAnimationDuration(this, durationType);
    }

    public void setDuration(Time time) {
        mValue.setAnimationDuration(time);
    }

    /**
     * Passes whether the text is being edited along with the pause flag.
     */
    public void setAnimationPause(boolean pause) {
        mValue.setAnimationPause(pause, mState.isEditing());
    }

    public AGSize getBitmapSize() {
        return mBitmapSize;
    }

    public int getBitmapUpdateIndex() {
        return mBitmapUpdateIndex;
    }

    public float getSpeed() {
        return mValue.getAnimationSpeed();
    }

    public AGSizeF getStandardSize() {
        return mValue.getStandardSize();
    }

    /**
     * Width of the whole text, height of a single line from the font metrics.
     */
    public AGSizeF getLineRenderingSize() {
        AGSizeF renderingSize = getRenderingSize();
        return new AGSizeF(renderingSize.width, getFontMetricsLineHeight());
    }

    /**
     * Builds paints and atlas lazily when reposition has not run yet; without a GL surface the
     * size stays null.
     */
    public AGSizeF getRenderingSize() {
        if (mRenderingSize == null) {
            repaint();
            redraw();
        }
        return mRenderingSize;
    }

    public AGSizeF getRenderingSizePx() {
        AGSizeF renderingSize = getRenderingSize();
        return new AGSizeF(renderingSize.width / LetterTextValue.getPxScale(), renderingSize.height / LetterTextValue.getPxScale());
    }

    /**
     * Always rebuilds paints and atlas before reading the size, so the result reflects the current
     * value.
     */
    public AGSizeF getCommanderRenderingSizePx() {
        repaint();
        redraw();
        return new AGSizeF(mRenderingSize.width / LetterTextValue.getPxScale(), mRenderingSize.height / LetterTextValue.getPxScale());
    }

    public void setBasePath(String path) {
        mBasePath = path;
    }

    /**
     * Example: identifier 7 with saved count 3 gives LetterText_7_3.jpg.
     */
    public String getLetterTextName(int identifier) {
        return "LetterText" + "_" + identifier + "_" + mBitmapSavedCount + ".jpg";
    }

    protected String getLetterTextPath(String basePath, int identifier) {
        return getLetterTextDirectory(basePath) + "/" + getLetterTextName(identifier);
    }

    /**
     * Moves the cache to the new identifier: resets the saved count to 1 and copies the old file
     * to the new name, keeping the old file. Needs mBitmapPath whenever a base path is set; a
     * missing old file throws IllegalArgumentException.
     */
    public void setIdentifier(int identifier) {
        mIdentifier = identifier;

        if (mBasePath != null) {
            java.nio.file.Path oldTextPath = Paths.get(mBitmapPath);

            mBitmapSavedCount = 1;
            mBitmapPath = getLetterTextPath(mBasePath, mIdentifier);

            java.nio.file.Path newTextPath = Paths.get(mBitmapPath);

            if (Files.exists(oldTextPath)) {
                try {
                    Files.copy(oldTextPath, newTextPath, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // cached file is missing
                throw new IllegalArgumentException("Text Cache File Not Exist!");
            }
        }
    }

    /**
     * Uses the metrics from repaint, where top and ascent are negative above the baseline.
     * Example: top -50, ascent -40, descent 10, bottom 14 give top margin 10, bottom margin 4,
     * line height 50 and total 64.
     */
    public float getFontMetricsTopMargin() {
        return -(mFontMetrics.top - mFontMetrics.ascent);
    }

    public float getFontMetricsBottomMargin() {
        return mFontMetrics.bottom - mFontMetrics.descent;
    }

    public float getFontMetricsTotalHeight() {
        return mFontMetrics.bottom - mFontMetrics.top;
    }

    public float getFontMetricsLineHeight() {
        return mFontMetrics.descent - mFontMetrics.ascent;
    }

    public Bitmap getPatternBitmap() {
        return mValue.getPatternBitmap();
    }

    public String getPatternName() {
        return mValue.getPatternValue();
    }
}
