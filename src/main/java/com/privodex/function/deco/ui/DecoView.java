/*
 * Shows a text decoration as an Android view: the text is laid out by a TextLineManager, rendered
 * line by line into bitmaps at a quality factor of 1, 2 or 3, and drawn scaled back down by
 * itemScale / quality in onDraw. In custom (edit) mode the view also handles touch. It drags
 * START/STOP cursor handles, scrolls the text between two computed limits by drag, fling and auto
 * scroll, and selects a word or line on long press. Every change is reported through
 * decoItemListener. Position is shared as transX/transY for the item and transScaledX/transScaledY
 * for the bitmap, and every vertical move goes through dragTextTo so the two stay in step. init
 * must create textLineManager before setDefaultValues, addTextItem or clone read it.
 * setTextOptions renders at a fast quality and schedules a timer that raises it afterwards.
 */
package com.privodex.function.deco.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoItem;
import com.privodex.function.text.KeyboardManager;
import com.privodex.function.text.TextCursorInfo;
import com.privodex.function.text.TextLineManager;
import com.privodex.function.text.TextViewManager;
import com.privodex.util.AssetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Text deco view.
 */
public class DecoView extends DecoItem implements DecoItem.DecoInfo {

    private static final String TAG = "JBTextDecoView";

    /**
     * Text common options
     */
    public enum TextAlign {
        LEFT,
        CENTER,
        RIGHT;

        /**
         * Returns a fixed label string for each alignment constant, for example "AlignCenter" for
         * CENTER.
         */
        public String asFlurryValueString() {
            if (this == LEFT) {
                return "AlignLeft";
            } else if (this == CENTER) {
                return "AlignCenter";
            } else if (this == RIGHT) {
                return "AlignRight";
            } else {
                return null;
            }
        }
    }
    /**
     * Read by getAlignX to pad each line horizontally; replaced by the "Text_Align" option and
     * copied by clone.
     */
    private TextAlign align = TextAlign.CENTER;

    /**
     * Gesture edit listener.
     */
    protected class GestureEditListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A double tap takes the same path as a confirmed single tap, so both end in
         * singleTapAction.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return singleTapAction(e);
        }

        /**
         * Starts a vertical fling of the text, only in custom mode, with one pointer, and not
         * while a cursor handle is held. Any pending scroll END timer is cancelled first. The
         * Scroller starts at the current translation and uses half the fling velocity. Its x range
         * is 0..0, so only y is read later, by checkFlingEvent on each draw.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {

            if (isCursorTouch) {
                return false;
            }

            // Custom Mode Only
            if (isCustomMode() == false) {
                return false;
            }

            // Exception Handling
            if (e1 == null || e2 == null) {
                return false;
            }

            // Action Pointer Failure
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            // Cancel touch up timer
            releaseTouchUpTimer();

            // Get Edit Scale
            AGSizeF scale = getTextEditModeScaleRatio();
            // The y range for the fling is plus or minus the text height scaled by the edit width
            // ratio; e.g. a 200-unit-tall item at ratio 1.5 may fling between -300 and 300.
            float scaledTextHeight = itemRect.height() * scale.width;

            // Calculate fling scale size
            scroller.fling((int) transX, (int) transY, (int) vX / 2, (int) vY / 2, 0, 0, (int) -scaledTextHeight, (int) scaledTextHeight);

            // isFling makes onDraw call checkFlingEvent every frame, and invalidate starts that
            // draw loop.
            isFling = true;
            invalidate();
            return true;
        }

        /**
         * Long press starts a selection, but only in the keyboard tab, never while a handle is
         * held, and not once the touch has been confirmed as a scroll. With empty text it only
         * shows a single cursor. Otherwise it switches to multi-cursor mode, puts START on the
         * touched character, copies it into STOP, and lets setTouchedLine widen both to the
         * touched word or line.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            if (isCursorTouch) {
                return;
            }

            if (TextViewManager.textTabMenu != TextViewManager.TabMenuType.KEYBOARD) {
                return;
            }

            if (touchScrollConfirmed) {
                return;
            }

            // Setting UP here and isTextLongPressBegin below makes onTouchAction skip the MOVE and
            // UP events that follow this press until the next DOWN.
            touchState = DecoItem.TouchState.UP;

            isTextLongPressed = true;
            isTextLongPressBegin = true;
            cursorStartInfo.resetCursorAreaIndex();
            cursorStopInfo.resetCursorAreaIndex();

            // No characters
            if (textLineManager.isTextFullStringEmpty()) {
                decoItemListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                setCursorPosition(true);
                decoItemListener.showHideCursor(true, true, true, true);
            }
            // Characters exist
            else {

                isCursorSingleMode = false;

                // The screen touch is passed with the item's current centre, the inverse scale,
                // the rotation and the negated translation. The resulting point can then be
                // compared with the unscaled character bounds from textLineManager.
                PointF point = mappingPoint(e.getX(), e.getY(), defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY,
                        1.0f / itemScale, itemRotation,
                        -transX, -transY);

                // START Cursor's position changes according to the touched location
                PointF pointF = dragTouchedCursor(cursorStartInfo, point);

                // STOP Cursor position matches START Cursor
                cursorStopInfo.setCursorBounds(cursorStartInfo);

                // The position of Cursor is changed based on the line on which the touch occurred
                boolean result = setTouchedLine(pointF.x, pointF.y);

                // If nothing was selected, fall back to a single Cursor
                int index1 = cursorStartInfo.getCursorNumber();
                int index2 = cursorStopInfo.getCursorNumber();
                // setTouchedLine returns true only for a word hit inside a line, and false for
                // whole-line selection. The cursor numbers are also compared so that a whole line
                // stays a range, while a collapsed result falls back to a single cursor.
                if (result == false && index1 == index2) {
                    isCursorSingleMode = true;
                    setCursorPosition(true);
                    decoItemListener.showHideCursor(true, true, true, true);
                }
                // Otherwise keep the Multi Cursor
                else {
                    setCursorPosition(true);
                    decoItemListener.showHideCursor(false, true, false, true);
                }

            }

            // A zero-delay touch-up timer sends the scroll END event to the listener on the main
            // thread right after the long press.
            setTouchUpTimer(0L);
            invalidate();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return singleTapAction(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /**
         * If the preceding DOWN hit a handle (isCursorTouchForSingleTap), the tap collapses to
         * single-cursor mode at the current positions. Otherwise, in the keyboard tab it moves
         * both cursors to the tapped character and reports the range to the edit text. In other
         * tabs it only reports the range and switches back to the keyboard menu. It returns true
         * in every case, so the tap is consumed.
         */
        public boolean singleTapAction(MotionEvent e) {

            cursorStartInfo.resetCursorAreaIndex();
            cursorStopInfo.resetCursorAreaIndex();
            isTextLongPressed = false;

            // Touching a cursor
            if (isCursorTouchForSingleTap) {
                isCursorSingleMode = true;
                // Cleared so the next tap is not treated as a handle tap; checkTouchedCursor sets
                // it again on a DOWN that hits a handle.
                isCursorTouchForSingleTap = false;
                decoItemListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                setCursorPosition(false);
                decoItemListener.showHideCursor(true, true, true, true);
            }
            // Other touches
            else {

                // Cursor Move Mode
                if (TextViewManager.textTabMenu == TextViewManager.TabMenuType.KEYBOARD) {

                    isCursorSingleMode = true;

                    PointF point = mappingPoint(e.getX(), e.getY(), defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY,
                            1.0f / itemScale, itemRotation,
                            -transX, -transY);

                    // Drag the touch point to the point closest to the character
                    dragTouchedCursor(cursorStartInfo, point);

                    // STOP Cursor position matches START Cursor
                    cursorStopInfo.setCursorBounds(cursorStartInfo);

                    decoItemListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);

                    setCursorPosition(false);
                    decoItemListener.showHideCursor(true, true, true, false);
                }
                // Other Menu
                else {
                    decoItemListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                    returnToKeyboardMenu();
                }

                invalidate();
            }

            return true;
        }

    }
    private GestureDetector mGestureEditDetector;
    private GestureEditListener mGestureEditListener;

    // Text Deco Options
    private boolean addItemMode = false;
    /**
     * Holds the laid-out lines, line and character bounds, style paints and options. Created in
     * init and read by the layout, drawing and cursor code.
     */
    private TextLineManager textLineManager;
    /**
     * textOptions is the applied set returned by getTextOptions. currentTextOptions collects every
     * option passed to setTextOptions until getAppliedTextOptions moves it into textOptions.
     * tempTextOptions is the snapshot taken by setTempTextOptions that resetTextOptions restores.
     */
    public HashMap<String, Object> tempTextOptions;
    private HashMap<String, Object> currentTextOptions;
    private HashMap<String, Object> textOptions;


    /**
     * quality is the bitmap scale factor for scaleQuality (1, 2 or 3) and can be lowered by
     * getQuality to fit the texture limit.
     */
    private ScaleQuality scaleQuality = ScaleQuality.LOW;
    private float quality = getLowQuality();

    /**
     * Created in setDefaultValues. It runs flings, and zero-duration startScroll calls record drag
     * positions in it.
     */
    private Scroller scroller = null;
    private boolean isFling = false;
    /**
     * Step per auto-scroll run added to transY. The positive step moves the text down and is used
     * when the finger is above the scroll area; the negative step moves it up and is used below
     * the area.
     */
    private final int AUTO_SCROLL_UP    = 20;
    private final int AUTO_SCROLL_DOWN  = -20;
    /**
     * touchDistanceX/Y hold the previous MOVE position so each MOVE passes only the step delta;
     * touchDownY is kept to decide when the drag exceeds the scroll tolerance.
     */
    private float   touchDistanceX      = 0.0f;
    private float   touchDistanceY      = 0.0f;
    private float   touchDownY          = 0.0f;
    private boolean touchScrollConfirmed = false;
    /**
     * Horizontal offset read from the grabbed cursor at DOWN and added to every drag x, so the
     * handle's reference point follows the finger.
     */
    private float   cursorDistance      = 0.0f;

    /**
     * isTextLongPressBegin blocks MOVE and UP handling from a long press until the next DOWN.
     * isTextLongPressed stays set until the next tap and is exposed through isTextLongPressed().
     */
    private boolean isTextLongPressBegin = false;
    private boolean isTextLongPressed = false;
    private long    touchDownTime = -1L;
    /**
     * Screen height minus keyboard height, refreshed in getCenterPosition and resetScrollPosition.
     * It decides isScrollableTextSize and getTextScrollBounds.
     */
    private float editAreaHeight = 0.0f;
    /**
     * Smaller of the two edit ratios, set by setRectBounds in custom mode and used by
     * prepareAddNewItem to size the first placement.
     */
    private float tempItemScale = 1.0f;

    /**
     * Bounds of the most recent cursor target in layout space. onScrollAction uses the gap between
     * its centre and the cursor's centre to keep the finger's grip while dragging.
     */
    private RectF   selectedCharBounds  = new RectF();
    private Paint   selectedCharPaint   = new Paint();
    /**
     * Line and character index of the last cursor target; both are -1 when dragTouchedCursor finds
     * no lines.
     */
    private int     selectedLinePosition= -1;
    private int     selectedPosition    = -1;
    /**
     * isCursorTouch is true while a gesture that began on a handle is in progress and is cleared
     * on UP. isCursorTouchForSingleTap records the same hit but lasts until the next tap.
     * isCursorSingleMode is false while a range is selected.
     */
    private boolean isCursorTouch       = false;
    private boolean isCursorTouchForSingleTap = false;
    private boolean isCursorSingleMode = true;
    /**
     * Which handle the finger holds; swapCursorInfo flips it when START and STOP cross so the
     * finger keeps its handle.
     */
    private TextCursorInfo.CursorPosition cursorIndex = TextCursorInfo.CursorPosition.NONE;
    /**
     * Dragging does not keep START before STOP, so the code that draws or reports them first
     * copies them in ascending cursor-number order.
     */
    private TextCursorInfo cursorStartInfo = new TextCursorInfo(TextCursorInfo.CursorPosition.START);
    private TextCursorInfo cursorStopInfo = new TextCursorInfo(TextCursorInfo.CursorPosition.STOP);
    private Paint cursorPaint;
    private RectF prevItemRect;
    /**
     * Item rect after scale and translation, computed in getCenterPosition for scrollable text; a
     * line-spacing drag copies it into prevMappedRect.
     */
    private RectF mappedRect = new RectF();
    /**
     * Bounds for transY in unscaled units used by dragTextTo. SCROLL_TO_TOP_LIMIT is the smallest
     * allowed value and SCROLL_TO_BOT_LIMIT the largest; both are recomputed in getCenterPosition
     * and resetScrollPosition.
     */
    public float SCROLL_TO_TOP_LIMIT;
    public float SCROLL_TO_BOT_LIMIT;
    private RectF prevMappedRect = new RectF();
    /**
     * Upper bound for the custom-mode width ratio: 9% of the layout width divided by the text
     * size; e.g. a 1080-wide layout and text size 48 give about 2.03.
     */
    private float DEFAULT_MAX_SCALE_SIZE;

    // Auto Scroll
    private Handler autoScrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Only arg1 is used, holding the current auto-scroll step; null means auto scroll is off.
     */
    private Message autoScrollMessage;
    /**
     * Each run moves the text one step through dragTextTo and reposts itself while the move stays
     * inside the limits. When dragTextTo clamps at a limit, auto scroll stops.
     * toggleAutoScroll(true) sets autoScrollMessage before posting, and run reads it.
     */
    private Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {

            // Scroll Up or Down
            float y = transY + autoScrollMessage.arg1;
            boolean dragTextResult = dragTextTo(itemRect.centerX(), y);

            // Scroll Remain
            if (dragTextResult) {
                // A zero duration produces no animation; the move itself was already done by
                // dragTextTo.
                scroller.startScroll((int) transX, (int) transY, 0, (int) -y, 0);
                invalidate();
                autoScrollHandler.post(autoScrollRunnable);
            }
            // Scroll Finish
            else {
                toggleAutoScroll(false, 0);
            }

        }

    };

    /**
     * Set by setActionBarHeight when a bar overlaps the top of the scroll area; actionBarHeight is
     * the overlap, and it pushes the scroll bounds down. In dragTextTo, short text moves only
     * while this is enabled.
     */
    private boolean isActionBarEnabled = false;
    private float actionBarHeight = 0.0f;

    /**
     * Pending quality-raise timer and task; setQualityUpTimer replaces them on every call.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Timer for the delayed scroll END event; setTouchUpTimer replaces any pending one.
     */
    private Timer touchUpTimer;
    /**
     * Top-left where onDraw places the quality-scaled bitmap. It is kept apart from transX/transY
     * because the bitmap is quality times larger; dragTextTo shifts transScaledY by the same delta
     * as transY.
     */
    private float transScaledX;
    private float transScaledY;

    private TimerTask touchUpTimerTask;

    /**
     * Instantiates a new text deco view.
     *
     * @param context the context
     */
    public DecoView(Context context) {
        super(context, DecoItem.DECO_TYPE.TEXT);
    }

    /**
     * Instantiates a new text deco view.
     *
     * @param context     the context
     * @param addItemMode the is add item mode
     */
    public DecoView(Context context, boolean addItemMode) {
        super(context, DecoItem.DECO_TYPE.TEXT);

        // Add-item mode starts the view in custom (edit) mode; prepareAddNewItem centres it on the
        // picture once custom mode ends.
        this.addItemMode = addItemMode;
        isCustomMode = addItemMode;
    }

    /**
     * Sets the text of this item.
     *
     * @param text  the input content string
     */
    @Override
    public void addTextItem(String text) {

        // Stop running scroll
        if (scroller != null && scroller.isFinished() == false) {
            // Any fling is stopped first, because the new text changes the layout and the limits
            // the fling moves through.
            isFling = false;
            scroller.forceFinished(true);
        }

        // Both cursors get the new text length before the line manager re-lays the text and
        // setRectBounds rebuilds the rects.
        cursorStartInfo.setTotalStringCount(text.length());
        cursorStopInfo.setTotalStringCount(text.length());

        setStringValueToLineManager(text);

        // isViewSet gates onDraw and the quality-up task; after the first text it stays true.
        if (!isViewSet) {
            isViewSet = true;
        }
    }

    /**
     * Text items take no sticker input.
     */
    @Override
    public void addStickerItem(int id, int cameraId) {
        // Nothing to do with text
    }

    /**
     * Dismiss the view and release the text line manager when it will be gone
     *
     * @param isWillGone
     */
    @Override
    public void dismiss(boolean isWillGone) {

        // The line manager is released only when the view is going away; otherwise it keeps its
        // lines.
        super.dismiss(isWillGone);

        if (isWillGone) {
            if (textLineManager != null) {
                textLineManager.release();
            }
        }
    }

    /**
     * Builds a new view on the application context and copies position, scale, rotation, quality,
     * rects, alignment, scroll limits and option maps. Rects and maps get fresh copies, and the
     * line manager receives this view's manager through set(). An existing bitmap is copied into a
     * new mutable ARGB_8888 bitmap with its own drawable, so the clone draws without re-rendering.
     * The clone always leaves add-item mode and is marked as set.
     */
    @Override
    public DecoView clone() {
        Context context = getContext().getApplicationContext();
        DecoView textObj = new DecoView(context);

        // setDefaultValues must run before the copies below: it replaces defaultItemRect, itemRect
        // and lineRect with empty rects, which the following lines then overwrite.
        textObj.setDefaultValues(viewRect, pictureRect);
        textObj.addItemMode = false;
        textObj.decoItemListener = decoItemListener;
        textObj.setTag(getTag());
        textObj.transX = transX;
        textObj.transY = transY;
        textObj.transScaledX = transScaledX;
        textObj.transScaledY = transScaledY;
        textObj.itemRect = new RectF(itemRect);
        textObj.itemScale = itemScale;
        textObj.setRotate(itemRotation);
        textObj.setQuality(scaleQuality);
        textObj.defaultItemRect = new RectF(defaultItemRect);
        textObj.lineRect = new RectF(lineRect);
        textObj.mappedRect = new RectF(mappedRect);
        textObj.prevMappedRect = new RectF(prevMappedRect);
        textObj.editAreaHeight = editAreaHeight;
        textObj.align = align;
        textObj.textLineManager.set(textLineManager);

        // SCROLL LIMIT
        textObj.SCROLL_TO_TOP_LIMIT = SCROLL_TO_TOP_LIMIT;
        textObj.SCROLL_TO_BOT_LIMIT = SCROLL_TO_BOT_LIMIT;

        // Deep Copy
        if (bitmap != null) {
            Resources res = context.getResources();
            textObj.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            textObj.resDrawable = new BitmapDrawable(res, textObj.bitmap);
            textObj.resDrawable.setBounds(resDrawable.getBounds());
        }
        textObj.textOptions = new HashMap<>(textOptions);
        if (currentTextOptions != null) textObj.currentTextOptions = new HashMap<>(currentTextOptions);
        if (tempTextOptions != null) textObj.tempTextOptions = new HashMap<>(tempTextOptions);

        textObj.isViewSet = true;
        return textObj;
    }

    /**
     * Create text bitmap resource bitmap.
     *
     * @param quality the total quality
     * @return the bitmap
     */
    public Bitmap createTextBitmapResource(float quality) {
        // Returns null when there are no lines. Otherwise it sizes the bitmap from itemRect and
        // quality, lowered in getTextBitmapSize to fit the texture limit, and draws into it. The
        // caller owns the returned bitmap.
        int ellipseLineCount = textLineManager.getLineCount();
        if (ellipseLineCount > 0) {
            AGSize resSize = getTextBitmapSize(quality);
            Bitmap textBitmap = Bitmap.createBitmap(resSize.width, resSize.height, Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBitmap);
            createTextBitmapResource(textCanvas, quality);
            // Detaches the bitmap from the canvas before returning it.
            textCanvas.setBitmap(null);
            return textBitmap;
        }
        return null;
    }

    /**
     * Create text bitmap resource
     */
    public void createTextBitmapResource() {
        // 이전 리소스 해제
        removeBitmap();
        // Renders at getQuality(), which may lower quality to fit the texture limit. With no text
        // the bitmap stays null, so onDraw draws no text.
        bitmap = createTextBitmapResource(getQuality());

        if (bitmap != null) {
            resDrawable = new BitmapDrawable(getResources(), bitmap);
            // Filtering smooths the bitmap when onDraw scales it down by itemScale / quality.
            resDrawable.setFilterBitmap(true);
            resDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        invalidate();
    }

    /**
     * Create text bitmap resource
     */
    public void createTextBitmapResource(Canvas canvas, float quality) {

        // Draws the label background and then every text line at the given quality. addDistance is
        // the padding around each line bitmap that leaves room for the shadow offset and stroke.
        int ellipseLineCount = textLineManager.getLineCount();
        float labelSpacing = getLabelSpacing();
        float addDistance = textLineManager.getTextShadowMaxDistance() + textLineManager.getTextStrokeMaxThickness();

        if (ellipseLineCount > 0) {

            boolean isLabel = textLineManager.isLabel();

            // The three restores at the end balance this save, the text layer and the inner
            // unscale save; the label branches restore their own saves.
            canvas.save();

            // 안티 알리아싱
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // 퀄리티에 맞춰서 스케일 업
            canvas.scale(quality, quality, 0, 0);

            // The sign of the shadow distance decides the line order below and the bitmap offset
            // in onDraw.
            float shadowDistance = textLineManager.getTextShadowDistance() * 1.0f;

            // ---------------------- 라벨 ----------------------

            if (isLabel) {
                // 배경을 그린다
                Paint labelPaint = new Paint(textLineManager.getTextLabelPaint());
                // Item size minus labelSpacing, shifted by half the spacing when drawn; e.g. a
                // spacing of 12 leaves a 6-unit margin on each side.
                RectF labelRect = new RectF(0, 0, defaultItemRect.width() - labelSpacing, defaultItemRect.height() - labelSpacing);

                if (textLineManager.isLabelShadow()) {
                    // The shadow goes into its own layer, offset by half the spacing, and the same
                    // rectangle is then erased with CLEAR. Only what the shadow paint puts outside
                    // the rectangle survives when the layer is merged.
                    canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);

                    float labelShadowShift = labelSpacing * 1.0f / 2.0f;
                    canvas.translate(labelShadowShift, labelShadowShift);

                    // draw label shadow
                    canvas.drawRect(labelRect, textLineManager.getTextLabelShadowPaint());

                    // remove background label
                    Paint clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawRect(labelRect, clearPaint);

                    canvas.restore();
                }

                // 문양이 있을 경우
                if (textLineManager.isLabelPattern()) {
                    canvas.save();

                    int textColorPatternWidth = textLineManager.getTextLabelPattern().getWidth();
                    int textColorPatternHeight = textLineManager.getTextLabelPattern().getHeight();
                    Shader textShader = labelPaint.getShader();
                    Matrix textShaderMatrix = new Matrix();
                    // Shader scale is ceil(width / 6) / width times 0.98; for a 300-pixel pattern
                    // that is 50 / 300 * 0.98, about 0.163.
                    float textScaleRatio = (float) Math.ceil((float) textColorPatternWidth / 6.0f) / (float) textColorPatternWidth;
                    textScaleRatio *= 0.98f;

                    textShaderMatrix.setTranslate(-textColorPatternWidth / 2, -textColorPatternHeight / 2);
                    // The shader's negative y scale and the canvas flip below cancel each other.
                    // Under the flip, the translate puts the rectangle at the same place as the
                    // plain branch: y from s/2 to h + s/2.
                    textShaderMatrix.postScale(textScaleRatio, -textScaleRatio, 0, 0);
                    textShaderMatrix.postTranslate(-textColorPatternWidth * 0.25f, -textColorPatternHeight * 0.08f);

                    // 셰이더 적용
                    textShader.setLocalMatrix(textShaderMatrix);
                    labelPaint.setShader(textShader);

                    canvas.scale(1, -1, 0, 0);
                    canvas.translate(labelSpacing * 1.0f / 2.0f, -(labelRect.height() + labelSpacing * 1.0f / 2.0f));

                    canvas.drawRect(labelRect, labelPaint);

                    canvas.restore();
                } else {
                    canvas.save();
                    canvas.translate(labelSpacing * 1.0f / 2.0f, labelSpacing * 1.0f / 2.0f);
                    canvas.drawRect(labelRect, labelPaint);
                    canvas.restore();
                }
            }

            // ---------------------- 텍스트 ----------------------

            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
            int textOpacity = textLineManager.getTextOpacity();
            Paint transparencyPaint = new Paint();
            transparencyPaint.setAlpha(textOpacity);

            canvas.save();
            // Undoes the quality scale so line bitmaps, already rendered at quality, are copied
            // pixel for pixel; their positions are multiplied by quality by hand below.
            canvas.scale(1.0f / quality, 1.0f / quality, 0, 0);

            // 텍스트 그린다
            // With a negative shadow distance the lines are drawn from the last line up
            for (int i = 0; i < ellipseLineCount; i++) {

                int lineIdx = i;
                boolean isLineInfoRenew = true;
                // With a negative shadow distance the lines are drawn bottom to top. Each upper
                // line is then drawn after, and over, the shadow the line below casts upward.
                if (shadowDistance < 0.0f) {
                    lineIdx = ellipseLineCount - i - 1;
                }

                RectF bounds = textLineManager.getTextLineBoundsAt(lineIdx);

                // 문장의 Align 모드
                float paddingX = getAlignX(lineIdx);
                float paddingY = 0;

                // 텍스트 라인 오버사이즈
                float tmpTextMarginX = textLineManager.getTextShadowOverSizeLeft();
                float tmpTextMarginY = textLineManager.getTextShadowOverSizeTop();

                // 전체 텍스트 위치
                float translateX = tmpTextMarginX + paddingX;
                // Line position inside the item: shadow oversize plus alignment padding on x, and
                // shadow oversize, half the label spacing and the line's top on y.
                float translateY = tmpTextMarginY + paddingY + labelSpacing / 2 + bounds.top;

                // Scale Mid Mode
                if (scaleQuality == ScaleQuality.MEDIUM && quality == getMediumQuality()) {
                    // Line caching applies only at MEDIUM quality with the unclamped factor 2: a
                    // line is re-rendered only if the manager reports it changed. At any other
                    // quality every line is rebuilt on each call.
                    isLineInfoRenew = textLineManager.isChangedTextLine(lineIdx);
                }

                // Stored line bitmap
                Bitmap textLineBitmap = textLineManager.getTextLineInfo().getTextLineBitmapAt(lineIdx);

                // Line Reset
                if (isLineInfoRenew || textLineBitmap == null) {

                    // 현재 줄에 대한 비트맵을 생성한다
                    canvas.save();

                    // The line bitmap is the line bounds plus addDistance on every side, rounded
                    // and then multiplied by quality; e.g. a 400 x 60 line with addDistance 8 at
                    // quality 2 gives 832 x 152.
                    float lineBitmapWidth  = bounds.width()  + addDistance * 2.0f;
                    float lineBitmapHeight = bounds.height() + addDistance * 2.0f;

                    int textLineBitmapWidth = Math.round(Math.round(lineBitmapWidth) * quality);
                    int textLineBitmapHeight = Math.round(Math.round(lineBitmapHeight) * quality);

                    textLineBitmap = Bitmap.createBitmap(textLineBitmapWidth, textLineBitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas textLineCanvas = new Canvas(textLineBitmap);

                    // 퀄리티에 맞춰서 스케일 업
                    textLineCanvas.scale(quality, quality, 0, 0);

                    drawTextLineAt(textLineCanvas, lineIdx);

                    textLineCanvas.setBitmap(null);

                    canvas.restore();
                }

                // Line Store
                if (isLineInfoRenew && scaleQuality == ScaleQuality.MEDIUM && quality == getMediumQuality()) {
                    // Fresh lines are stored back only in the caching mode, so the next MEDIUM
                    // render can reuse unchanged ones.
                    textLineManager.getTextLineInfo().addTextLineBitmap(lineIdx, textLineBitmap);
                }

                // drawTextLineAt puts glyphs addDistance inside the bitmap, so the bitmap is
                // placed addDistance up and left of the line position. Coordinates are multiplied
                // by quality because the canvas scale was undone above.
                canvas.drawBitmap(textLineBitmap, (translateX - addDistance) * quality, (translateY - addDistance) * quality, null);
            }

            canvas.restore();

            canvas.restore();

            canvas.restore();
        }
    }

    /**
     * Renders one line onto a canvas already scaled by quality, in three passes over the
     * characters: shadow, stroke, then fill. Every glyph is offset by addDistance so shadow and
     * stroke stay inside the bitmap. Gradient, two-tone and pattern colours are set as the fill
     * paint's shader.
     */
    private void drawTextLineAt(Canvas canvas, int lineIdx) {

        // TextOption 정보를 가져온다
        int textOpacity = textLineManager.getTextOpacity();
        boolean isShadow = textLineManager.isShadow();
        boolean isShadowSolid = textLineManager.isShadowSoft() == false;
        boolean isStroke = textLineManager.isStroke();
        float shadowDistance = textLineManager.getTextShadowDistance();
        float addDistance = textLineManager.getTextShadowMaxDistance() + textLineManager.getTextStrokeMaxThickness();

        // 페인트 가져오기
        Paint textPaint = new Paint(textLineManager.getTextPaint());
        Paint textStrokePaint = new Paint(textLineManager.getTextStrokePaint());
        Paint textShadowPaint = null;
        if (isShadow) {
            if (isShadowSolid) {
                textShadowPaint = new Paint(textLineManager.getTextShadowSolidPaint());
            } else {
                textShadowPaint = new Paint(textLineManager.getTextShadowSoftPaint());
            }
            textShadowPaint.setStrokeWidth(textLineManager.getTextStrokeThickness());
        }

        // 텍스트 Opacity 값을 적용해준다
        Paint mPaintForOpacity = new Paint();
        // The text layer is saved with this alpha, so shadow, stroke and fill are composed first
        // and then faded together rather than each at partial alpha.
        mPaintForOpacity.setAlpha(textOpacity);

        // 그리기 전, 텍스트의 전체 레이어를 저장한다
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), mPaintForOpacity, Canvas.ALL_SAVE_FLAG);

        // 문장 데이터를 가져온다
        String stringValue = textLineManager.getTextLineStringAt(lineIdx);
        if (stringValue.isEmpty()) {
            return;
        }

        char[] sentenceCharList = stringValue.toCharArray();
        // Each character bound's index matches a char index in sentenceCharList, which the passes
        // below rely on.
        ArrayList<RectF> charBoundsList = new ArrayList<>(textLineManager.getCharBoundsListAt(lineIdx));
        float offsetY = textLineManager.getTextDrawOffsetYAt(lineIdx);

        float strokeThickness = textLineManager.getTextStrokeThickness();

        Matrix translateMatrix = new Matrix();
        translateMatrix.postTranslate(addDistance, addDistance);

        // 그라디언트
        if (textLineManager.getTextColorType() == TextLineManager.ColorType.GRADIENT) {

            // 사이즈 예외처리
            if (!charBoundsList.isEmpty() && charBoundsList.size() >= 2) {

                // The gradient needs at least two character bounds, because its height comes from
                // the second one. It runs vertically from the stroke thickness to that character's
                // height plus getPx(3) and repeats beyond.
                float strokeTopY = strokeThickness;
                float strokeBotY = strokeThickness + new RectF(charBoundsList.get(1)).height() + GlobalResource.getPx(3.0f);

                Shader textShader = new LinearGradient(
                        0, strokeTopY, 0, strokeBotY,
                        textLineManager.getTextStartColor(), textLineManager.getTextEndColor(),
                        Shader.TileMode.REPEAT
                );
                textPaint.setShader(textShader);
            }
        }
        // 투톤 혹은 패턴
        else if ((textLineManager.getTextColorType() == TextLineManager.ColorType.TWO_TONE
                || textLineManager.getTextColorType() == TextLineManager.ColorType.PATTERN)
                && !charBoundsList.isEmpty() && charBoundsList.size() >= 2) {

            // Two-Tone Mode
            if (textLineManager.getTextColorType() == TextLineManager.ColorType.TWO_TONE) {

                // char bounds
                RectF topCharBounds = new RectF(charBoundsList.get(1));

                float textScaleRatio = 1.0f;

                float textPatternScaledHeight = (float) textLineManager.getTextColorPattern().getHeight() * textScaleRatio;
                float underlineOffsetY = 0.0f;

                // No.1 Line Mode
                if (lineIdx == 0) {
                    underlineOffsetY = textLineManager.getLineStartOffsetY();
                }

                float charBoundsRectHeight = topCharBounds.height() - strokeThickness - underlineOffsetY;

                // E.g. a character height of 60, stroke 4, offset 0 and a 48-pixel pattern give
                // (56 / 48) * 1.2 = 1.4.
                float underneathRatio = charBoundsRectHeight / textPatternScaledHeight * 1.2f;

                // With a first-line offset under 20 the shift gains 12 minus a tenth of the scaled
                // pattern height; with the 48-pixel pattern at 1.4 that is 12 - 6.72 = 5.28.
                if (textLineManager.getLineStartOffsetY() < 20.0f) {
                    float correctionDistance = ((float) textLineManager.getTextColorPattern().getHeight() * underneathRatio) * 0.1f;
                    strokeThickness += 12.0f - correctionDistance;
                }

                // 셰이드에 대한 변형된 매트릭스를 가져온다
                Matrix textPatternMatrix = new Matrix();
                textPatternMatrix.setScale(-underneathRatio, underneathRatio);
                float translateX = 0.0f;
                float translateY = strokeThickness;

                // No.1 Line Mode
                if (lineIdx == 0) {
                    translateY += textLineManager.getLineStartOffsetY();
                }

                textPatternMatrix.postTranslate(translateX, translateY);

                // 셰이더 적용
                Shader textShader = textPaint.getShader();
                textShader.setLocalMatrix(textPatternMatrix);
                textPaint.setShader(textShader);

                canvas.drawRect(lineRect, textPaint);
            } else {

                // 패턴 형태인 경우
                float textScaleRatio = Math.min(textLineManager.getTextColorPattern().getHeight() / 2, textLineManager.getFontSize()) / textLineManager.getTextColorPattern().getHeight();
                float topLengthLine = (float) textLineManager.getTextColorPattern().getWidth() * textScaleRatio * 0.36f;
                strokeThickness += (float) textLineManager.getTextColorPattern().getHeight() * textScaleRatio * 0.36f;

                // 셰이드에 대한 변형된 매트릭스를 가져온다
                Matrix textPatternMatrix = new Matrix();
                textPatternMatrix.setScale(-textScaleRatio, textScaleRatio);
                float translateX = topLengthLine;
                float translateY = strokeThickness;

                if (lineIdx == 0) {
                    translateY += textLineManager.getLineStartOffsetY();
                }

                textPatternMatrix.postTranslate(translateX, translateY);

                // 셰이더 적용
                Shader textShader = textPaint.getShader();
                textShader.setLocalMatrix(textPatternMatrix);
                textPaint.setShader(textShader);

                canvas.drawRect(lineRect, textPaint);

            }

        }

        // 그림자가 있을 때
        if (isShadow) {

            // Shadow pass: each glyph is offset by shadowDistance on both axes. The baseline y is
            // the character box height plus addDistance minus the line's draw offset.
            for (int i = 0; i < charBoundsList.size(); i++) {
                RectF charBounds = new RectF(charBoundsList.get(i));
                float typeOffsetX = 0;

                // Only the character at index 1 has the line's x draw offset subtracted, in all
                // three passes.
                if (i == 1) {
                    typeOffsetX = -textLineManager.getTextDrawOffsetXAt(lineIdx);
                }

                // A result other than -1 is the last index of a combined run starting at i. The
                // run is drawn in one call, and i jumps to its end so the loop continues after it.
                int index = textLineManager.getTextLineInfo().getEndIndexOfCombinedChar(lineIdx, i);

                if (index == -1) {
                    // 글자 그려준다
                    canvas.drawText(sentenceCharList, i, 1, charBounds.left + addDistance + shadowDistance + typeOffsetX, charBounds.height() + addDistance + shadowDistance - offsetY, textShadowPaint);
                } else {
                    // 조합된 글자를 그려준다
                    canvas.drawText(sentenceCharList, i, index - i + 1, charBounds.left + addDistance + shadowDistance + typeOffsetX, charBounds.height() + addDistance + shadowDistance - offsetY, textShadowPaint);
                    i = index;
                }
            }
        }

        // 글자 외곽선을 그린다
        if (isStroke) {

            // Stroke pass: the same positions as the fill without the shadow offset; drawn before
            // the fill, so the fill covers its inner half.
            for (int i = 0; i < charBoundsList.size(); i++) {
                RectF charBounds = new RectF(charBoundsList.get(i));
                float typeOffsetX = 0.0f;
                if (i == 1) {
                    typeOffsetX = -textLineManager.getTextDrawOffsetXAt(lineIdx);
                }

                int index = textLineManager.getTextLineInfo().getEndIndexOfCombinedChar(lineIdx, i);

                if (index == -1) {
                    // 글자 그려준다
                    canvas.drawText(sentenceCharList, i, 1, charBounds.left + addDistance + typeOffsetX, charBounds.height() - offsetY + addDistance, textStrokePaint);
                } else {
                    // 조합된 글자를 그려준다
                    canvas.drawText(sentenceCharList, i, index - i + 1, charBounds.left + addDistance + typeOffsetX, charBounds.height() - offsetY + addDistance, textStrokePaint);
                    i = index;
                }
            }
        }

        // 글자를 그린다
        for (int i = 0; i < charBoundsList.size(); i++) {
            // Fill pass; at index 0 a \0 character is not drawn, while the shadow and stroke
            // passes draw every index.
            RectF charBounds = new RectF(charBoundsList.get(i));
            float typeOffsetX = 0.0f;
            if (i == 1) {
                typeOffsetX = -textLineManager.getTextDrawOffsetXAt(lineIdx);
            }

            int index = textLineManager.getTextLineInfo().getEndIndexOfCombinedChar(lineIdx, i);

            if (index == -1) {
                // 글자 그려준다 (leading "\0" is skipped)
                if (!(i == 0 && Character.toString(sentenceCharList[i]).equalsIgnoreCase("\0")))
                    canvas.drawText(sentenceCharList, i, 1, charBounds.left + addDistance + typeOffsetX, charBounds.height() - offsetY + addDistance, textPaint);
            } else {
                // 조합된 글자를 그려준다
                canvas.drawText(sentenceCharList, i, index - i + 1, charBounds.left + addDistance + typeOffsetX, charBounds.height() - offsetY + addDistance, textPaint);
                i = index;
            }

            // 마지막 인덱스
            if (i == charBoundsList.size() - 1 && selectedCharBounds.isEmpty()) {
                // selectedCharBounds takes the last character's bounds only while it is still
                // empty, so later renders do not overwrite a cursor target.
                selectedCharBounds = new RectF(charBounds);
            }
        }

        canvas.restore();
    }


    /**
     * After the base class moves the item, lineRect is shifted by the default rect's centre.
     * Cursor positions are re-sent to the listener only while the keyboard tab is active.
     */
    @Override
    protected void dragRectTo(float touchX, float touchY) {
        super.dragRectTo(touchX, touchY);

        lineRect.offset(defaultItemRect.centerX(), defaultItemRect.centerY());

        // 키보드 모드일 때만 커서 위치 갱신
        if (TextViewManager.textTabMenu == TextViewManager.TabMenuType.KEYBOARD) {
            setCursorPosition(false);
        }

        invalidate();
    }

    /**
     * Maps the touch into the item's unrotated frame about lineRect's centre and hit-tests
     * lineRect. This method only ever sets isTouchedRect, so once true it keeps returning true.
     */
    @Override
    public boolean checkTouchObject(float x, float y) {

        // Text Texture Rectangle Touch Check
        PointF tempPoint = mappingPoint(x, y, lineRect.centerX(), lineRect.centerY(), 1.0f, itemRotation, 0.0f, 0.0f);
        float[] textZoneRect = new float[]{lineRect.left, lineRect.top, lineRect.right, lineRect.bottom, lineRect.centerX(), lineRect.centerY()};
        RectF lineRectF = new RectF(textZoneRect[0], textZoneRect[1], textZoneRect[2], textZoneRect[3]);

        // 회전을 한 히트 박스 안에 포함된다면,
        if (lineRectF.contains(tempPoint.x, tempPoint.y)) {
            isTouchedRect = true;
        }

        if (isTouchedRect) {
            return true;
        }

        return false;
    }

    /**
     * Reads the text size from textLineManager, so it needs init to have run. It resets the three
     * item rects to empty, builds the selection and cursor paints, computes the custom-mode scale
     * cap, and creates the decelerating scroller used for flings.
     */
    @Override
    public void setDefaultValues(RectF mainLayoutRect, RectF pictureRect) {
        super.setDefaultValues(mainLayoutRect, pictureRect);

        float textSizeFloat = textLineManager.getTextSize();
        DEFAULT_MAX_SCALE_SIZE = mainLayoutRect.width() * 0.09f / textSizeFloat;
        defaultItemRect = new RectF();
        itemRect = new RectF();
        lineRect = new RectF();

        // Selected character paint
        selectedCharPaint = new Paint();
        selectedCharPaint.setColor(Color.WHITE);
        selectedCharPaint.setStyle(Paint.Style.STROKE);
        selectedCharPaint.setStrokeWidth(5);

        // 텍스트 커서 선택 영역 표시
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.CYAN);
        cursorPaint.setAlpha(80);

        scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }


    /**
     * Leaving custom mode while still in add-item mode places the new text at the picture centre
     * through prepareAddNewItem.
     */
    @Override
    public void setCustomMode(boolean isCustomMode) {
        this.isCustomMode = isCustomMode;
        prepareAddNewItem(isCustomMode);
    }

    /**
     * Each frame first advances any fling, then draws the text bitmap, clipped to the picture when
     * clipping is on. In a separate save it then draws the selection highlight in item layout
     * units.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until text has been set.
        if (!isViewSet) return;

        canvas.save();

        // Check Fling
        checkFlingEvent();

        canvas.save();

        if (isClippingOn) {
            canvas.clipRect(pictureRect, Region.Op.INTERSECT);
        }

        // 텍스트 제자리 드로잉

        if (resDrawable != null && bitmap != null) {

            // Text Size Ratio Check
            float colorTextScaleRatio = getQuality();

            // The bitmap is quality times larger than the item, so it is drawn at itemScale /
            // quality; e.g. itemScale 1.5 at quality 3 draws at 0.5.
            float resWidth = (float) resDrawable.getIntrinsicWidth();
            float resHeight = (float) resDrawable.getIntrinsicHeight();

            // translateX/Y is the scaled position plus half the bitmap size; each branch below
            // subtracts a scaled amount from there.
            float translateX = transScaledX + resWidth / 2.0f;
            float translateY = transScaledY + resHeight / 2.0f;

            float addDistance = textLineManager.getTextShadowDistance();

            // Soft shadows contribute their outer size, halved for labels, and that amount is
            // taken off the oversize margins below.
            float textShadowMaxDistance = 0.0f;
            if (textLineManager.isShadow() && textLineManager.isShadowSoft()) {
                textShadowMaxDistance = textLineManager.getSoftShadowOuterSize();
            }
            // Label Mode, Half Magnification
            if (textLineManager.isLabel()) {
                textShadowMaxDistance = textShadowMaxDistance / 2.0f;
            }

            Matrix textBitmapMatrix = new Matrix();
            textBitmapMatrix.setScale(itemScale / colorTextScaleRatio, itemScale / colorTextScaleRatio, 0, 0);
            textBitmapMatrix.postTranslate(translateX, translateY);

            // A negative shadow distance uses the left and top oversize, a positive one the right
            // and bottom, and zero centres the bitmap on translateX/Y at the drawn scale.
            if (addDistance < 0) {
                textBitmapMatrix.postTranslate(
                        -resWidth * (itemScale / colorTextScaleRatio),
                        -resHeight * (itemScale / colorTextScaleRatio));

                float xWidthDifference = resWidth - (textLineManager.getTextShadowOverSizeLeft() - textShadowMaxDistance) * colorTextScaleRatio;
                float xHeightDifference = resHeight - (textLineManager.getTextShadowOverSizeTop() - textShadowMaxDistance) * colorTextScaleRatio;

                textBitmapMatrix.postTranslate(
                        xWidthDifference / 2.0f * (itemScale / colorTextScaleRatio),
                        xHeightDifference / 2.0f * (itemScale / colorTextScaleRatio));

            } else if (addDistance > 0) {
                float xWidthDifference = resWidth - (textLineManager.getTextShadowOverSizeRight() - textShadowMaxDistance) * colorTextScaleRatio;
                float xHeightDifference = resHeight - (textLineManager.getTextShadowOverSizeBottom() - textShadowMaxDistance) * colorTextScaleRatio;

                textBitmapMatrix.postTranslate(
                        -(xWidthDifference / 2.0f * (itemScale / colorTextScaleRatio)),
                        -(xHeightDifference / 2.0f * (itemScale / colorTextScaleRatio)));
            } else {
                textBitmapMatrix.postTranslate(
                        -(resWidth / 2.0f * (itemScale / colorTextScaleRatio)),
                        -(resHeight / 2.0f * (itemScale / colorTextScaleRatio)));
            }

            canvas.concat(textBitmapMatrix);
            resDrawable.draw(canvas);
        }

        canvas.restore();

        // 커서 영역 그려주기

        canvas.save();
        // The highlight is drawn in item layout units: scaled by itemScale around the moved
        // centre, then translated by the item offset plus the label padding height.
        canvas.scale(itemScale, itemScale, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY);
        canvas.translate(transX, transY + textLineManager.getTextLabelPaddingHeight());

        // Text Cursor Selection Area
        drawCursorArea(canvas);

        canvas.restore();

        canvas.restore();
    }


    /**
     * Draw text cursor area
     *
     * @param canvas the canvas
     */
    private void drawCursorArea(Canvas canvas) {
        // 멀티 커서 모드일 때, 커서 영역 그려주기
        if (isCustomMode && !isCursorSingleMode) {

            // Drawn only in custom multi-cursor mode with text present. The cursors are copied in
            // ascending number order so the loop below runs from the earlier line to the later
            // one.
            int totalLine = textLineManager.getLineCount();
            float labelSpacing = getLabelSpacing();

            if (totalLine > 0) {

                // Order the cursors so that start comes before stop
                TextCursorInfo copyCursorStartInfo = new TextCursorInfo(TextCursorInfo.CursorPosition.START);
                TextCursorInfo copyCursorStopInfo = new TextCursorInfo(TextCursorInfo.CursorPosition.STOP);
                if (cursorStartInfo.getCursorNumber() > cursorStopInfo.getCursorNumber()) {
                    copyCursorStartInfo.setCursorBounds(cursorStopInfo);
                    copyCursorStopInfo.setCursorBounds(cursorStartInfo);
                    copyCursorStartInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
                    copyCursorStopInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
                } else {
                    copyCursorStartInfo.setCursorBounds(cursorStartInfo);
                    copyCursorStopInfo.setCursorBounds(cursorStopInfo);
                    copyCursorStartInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
                    copyCursorStopInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
                }

                float tmpTextMarginX = textLineManager.getTextShadowOverSizeLeft();
                float tmpTextMarginY = textLineManager.getTextShadowOverSizeTop();
                float paddingX;
                float paddingY = 0;

                int startLineNumber = copyCursorStartInfo.getCursorLineIndex();
                int stopLineNumber = copyCursorStopInfo.getCursorLineIndex();

                // 1. 백그라운드 색깔 한 줄만 표시할 때
                if (startLineNumber == stopLineNumber) {

                    // The cursor rects already carry alignment and margin x offsets from
                    // setCursorInfo, so unlike the multi-line branch no paddingX is added here.
                    RectF bounds = textLineManager.getTextLineBoundsAt(startLineNumber);

                    RectF startInfoBounds = copyCursorStartInfo.getSelectedItemBounds();
                    RectF stopInfoBounds = copyCursorStopInfo.getSelectedItemBounds();

                    // 백그라운드 사이즈를 결정한다
                    bounds.left = startInfoBounds.left;
                    // Both edges come from the cursor rects. Vertically the top shadow oversize and
                    // half the label spacing are added.
                    bounds.right = stopInfoBounds.right;
                    bounds.offset(0, labelSpacing / 2 + tmpTextMarginY);

                    // 영역을 그린다
                    canvas.drawRect(bounds, cursorPaint);
                }
                // 2. 백그라운드 색깔 여러 줄을 표시할 때
                else {

                    // Each line from start to stop is moved to its drawn position. The first line
                    // starts at the START character and the last ends at the STOP character's
                    // right edge; middle lines are highlighted in full.
                    for (int lineNumber = startLineNumber; lineNumber <= stopLineNumber; lineNumber++) {

                        // 문장의 Align 모드
                        paddingX = getAlignX(lineNumber);

                        // 현재 줄 위치
                        RectF bounds = textLineManager.getTextLineBoundsAt(lineNumber);
                        bounds.offset(paddingX + tmpTextMarginX, paddingY + labelSpacing / 2 + tmpTextMarginY);

                        if (lineNumber == startLineNumber) {
                            TextCursorInfo.CursorAreaIndex cursorAreaIndex = copyCursorStartInfo.getCursorAreaIndex();
                            RectF selectedAreaRect = copyCursorStartInfo.getSelectedItemBounds();

                            if (cursorAreaIndex == TextCursorInfo.CursorAreaIndex.LAST) {
                                // With area index LAST the highlight begins one unit left of the
                                // START character's right edge instead of at its left edge.
                                bounds.left = selectedAreaRect.right - 1;
                            } else {
                                bounds.left = selectedAreaRect.left;
                            }
                        } else if (lineNumber == stopLineNumber) {
                            RectF selectedAreaRect = copyCursorStopInfo.getSelectedItemBounds();
                            bounds.right = selectedAreaRect.right;
                        }

                        canvas.drawRect(bounds, cursorPaint);
                    }
                }

            }
        }
    }

    /**
     * Touch handling for text in custom mode
     *
     * @param event the motion event
     */
    @Override
    public boolean onTouchAction(MotionEvent event) {

        // Outside custom mode the base class handles touches. In custom mode raw screen
        // coordinates are used with the top cutout inset removed, and every event is also fed to
        // the gesture detector at the end, where taps, long presses and flings come from.
        if (!isCustomMode) {
            return super.onTouchAction(event);
        }

        float touchX = event.getRawX();
        float touchY = event.getRawY() - GlobalFeature.getCutoutInsetTop();

        switch (event.getAction()) {

            // Touch DOWN
            case MotionEvent.ACTION_DOWN:

                // DOWN stops any fling so the finger takes over, checks whether a handle was hit,
                // and records the start point for the deltas.
                touchDownTime = System.currentTimeMillis();
                isTextLongPressBegin = false;

                // 스크롤 중에 터치됐다면, 스크롤을 멈춰야 한다.
                touchState = DecoItem.TouchState.DOWN;
                if (scroller != null && scroller.isFinished() == false) {
                    isFling = false;
                    scroller.forceFinished(true);
                }

                checkTouchedCursor(touchX, touchY);

                touchDistanceX = touchX;
                touchDistanceY = touchY;
                touchDownY = touchY;

                break;

            // Touch MOVE
            case MotionEvent.ACTION_MOVE:

                // After a long press, MOVE is ignored until the next DOWN resets the flag.
                if (isTextLongPressBegin) {
                    break;
                }

                // Scroll Start
                if (!isCursorTouch && !isCursorTouchForSingleTap && touchState == DecoItem.TouchState.DOWN) {
                    // Sent only on the first MOVE after DOWN, and only when no handle was hit, so
                    // each scroll gesture gets one START.
                    decoItemListener.onTouchScrollEvent(this, DecoItem.ScrollState.START);
                }

                touchState = DecoItem.TouchState.MOVE;

                // The delta is previous minus current, so a finger moving down gives a negative
                // distanceY, and onScrollAction moves the text down.
                onScrollAction(touchX, touchY, touchDistanceX - touchX, touchDistanceY - touchY, touchState);

                touchDistanceX = touchX;
                touchDistanceY = touchY;

                // Touch Scrolling Confirm
                if (!touchScrollConfirmed && Math.abs(touchDownY - touchY) > getTouchScrollTolerance()) {
                    // Once the finger has moved further from DOWN than the tolerance, the gesture
                    // counts as a scroll. A later long press is then ignored, and a short UP is no
                    // longer skipped.
                    touchScrollConfirmed = true;
                }
                break;

            // Touch UP
            case MotionEvent.ACTION_UP:

                long touchUpTime = System.currentTimeMillis();

                if (isTextLongPressBegin) {
                    break;
                }

                // A quick UP under 200 ms without a confirmed scroll is left to the gesture
                // detector as a tap; the state reset below does not run.
                if (!touchScrollConfirmed && touchUpTime - touchDownTime < 200) {
                    break;
                }

                touchState = DecoItem.TouchState.UP;

                // On release a single cursor gets one last move with UP state, which reports the
                // final position to the edit text. A multi-cursor selection is only reordered when
                // START ended after STOP.
                if (isCursorSingleMode) {
                    onScrollAction(touchX, touchY, touchDistanceX - touchX, touchDistanceY - touchY, touchState);
                } else {
                    if (cursorStartInfo.getCursorRealNumber() > cursorStopInfo.getCursorRealNumber()) {
                        swapCursorInfo();
                    }
                }

                touchScrollConfirmed = false;
                isTextLongPressBegin = false;

                // Auto Scroll Off
                toggleAutoScroll(false, 0);

                // 스크롤 END 이벤트는 타이머로 전달한다.
                isCursorTouch = false;
                // The scroll END event goes out on a 10 ms timer; a fling recognised by the
                // gesture detector below cancels it in onFling.
                setTouchUpTimer(10L);
                break;

        }

        mGestureEditDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 커서를 터치한 경우, 커서를 드래그하고 화면 위/아래 끝에서는 오토 스크롤을 시킨다.
     * 그 외에는 텍스트를 스크롤한다.
     *
     * @param touchRawX     the touch x
     * @param touchRawY     the touch y
     * @param distanceX     the distance x
     * @param distanceY     the distance y
     * @param touchStateIdx the touch state
     * @return true if the cursor moved or the text scrolled
     */
    private boolean onScrollAction(float touchRawX, float touchRawY, float distanceX, float distanceY, DecoItem.TouchState touchStateIdx) {
        // 커서 드래그
        if (TextViewManager.textTabMenu == TextViewManager.TabMenuType.KEYBOARD && isCustomMode && isCursorTouch) {

            // 화면 위쪽 끝이나, 화면 아래쪽 끝에 부딪혔을 경우, 자동으로 스크롤 해주도록 한다
            checkCursorAutoScrollPosition(touchRawX, touchRawY, distanceY);

            // Cursor drag branch: auto scroll is started or stopped from the raw touch first, and
            // nothing moves when no handle was identified at DOWN.
            if (cursorIndex == TextCursorInfo.CursorPosition.NONE) {
                return false;
            }

            TextCursorInfo currentTextCursorInfo = null;

            if (cursorIndex == TextCursorInfo.CursorPosition.START) {
                currentTextCursorInfo = cursorStartInfo;
            } else if (cursorIndex == TextCursorInfo.CursorPosition.STOP) {
                currentTextCursorInfo = cursorStopInfo;
            }

            // 이전 커서의 위치
            RectF cursorPrevBounds = new RectF(currentTextCursorInfo.getCursorBounds(isCursorSingleMode));

            // cursorDistance, read at DOWN, shifts x so the handle's reference point follows the
            // finger rather than the raw touch.
            float touchX = touchRawX + cursorDistance;
            float touchY = touchRawY;

            // 이전 커서의 중심과 선택된 글자의 중심의 차이를 포함해서 드래그 처리를 해준다.
            PointF scaledPoint = mappingPoint(touchX, touchY, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY,
                    1.0f / itemScale, itemRotation,
                    -transX, -transY);

            // y is corrected by the gap between the cursor and character centres and by where in
            // the handle the finger landed. E.g. a handle centred 40 below its character and
            // grabbed 10 below centre turns a mapped y of 300 into 300 - 40 - 10 = 250.
            scaledPoint.y = scaledPoint.y - (cursorPrevBounds.centerY() - selectedCharBounds.centerY()) - dragStartDistanceY;

            // Single Cursor
            if (isCursorSingleMode) {

                // Single Drag
                dragTouchedCursor(currentTextCursorInfo, new PointF(scaledPoint.x, scaledPoint.y));

                // STOP Cursor position matches START Cursor
                cursorStopInfo.setCursorBounds(cursorStartInfo);

                // The edit text is told only on UP; during MOVE only the cursor manager gets the
                // new position through setCursorPosition.
                if (touchStateIdx == DecoItem.TouchState.UP) {
                    decoItemListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                }
                setCursorPosition(false);
            }
            // Multi Cursor
            else {

                // Multi Drag
                dragTouchedCursor(currentTextCursorInfo, new PointF(scaledPoint.x, scaledPoint.y));

                // 시작 > 끝 이면 Swap
                if (cursorStartInfo.getCursorRealNumber() > cursorStopInfo.getCursorRealNumber()) {
                    // When the dragged handle passes the other one, swapCursorInfo exchanges them
                    // and flips cursorIndex, so the same finger keeps dragging the handle now on
                    // its side.
                    swapCursorInfo();
                }

                if (touchStateIdx == DecoItem.TouchState.UP) {
                    decoItemListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), false);
                }

                setCursorPosition(false);
            }

            invalidate();
            return true;
        }
        // 그 외의 경우, 텍스트를 스크롤 한계 안에서 스크롤한다
        else {
            // Scroll branch: only the vertical delta moves the text, and x stays at the item
            // centre. When dragTextTo clamps at a limit it returns false and no scroller position
            // is recorded.
            float dragY = transY - distanceY;

            boolean dragTextResult = dragTextTo(itemRect.centerX(), dragY);
            if (dragTextResult) {
                scroller.startScroll((int) transX, (int) transY, (int) -distanceX, (int) -distanceY, 0);
                invalidate();

                return true;
            }
        }

        return false;
    }

    /**
     * Acts once, when add-item mode ends with custom mode off. lineRect becomes the text's total
     * bounds scaled by tempItemScale and centred on the picture; e.g. 400 x 100 bounds at 0.5 in a
     * picture centred at (540, 800) give (440, 775, 640, 825).
     */
    private void prepareAddNewItem(boolean isCustomMode) {
        if (addItemMode && !isCustomMode) {
            addItemMode = false;

            RectF lineRect = textLineManager.getTextTotalBounds();
            float width = lineRect.width();
            float height = lineRect.height();
            float halfWidth = width * tempItemScale / 2.0f;
            float halfHeight = height * tempItemScale / 2.0f;
            float left = pictureRect.centerX() - halfWidth;
            float top = pictureRect.centerY() - halfHeight;
            float right = pictureRect.centerX() + halfWidth;
            float bottom = pictureRect.centerY() + halfHeight;
            this.lineRect.set(left, top, right, bottom);
        }
    }

    /**
     * Re-resolves the START and STOP cursor infos from their cursor numbers.
     */
    private void refreshSelectedCursorItem() {
        // Walks each line's character numbers and points each cursor at the first entry equal to
        // its stored number, stopping once both are found. A line is skipped when both numbers
        // exceed its last entry; a number with no exact match leaves that cursor unchanged.
        if (cursorStartInfo != null && cursorStopInfo != null) {

            int index1 = cursorStartInfo.getCursorNumber();
            int index2 = cursorStopInfo.getCursorNumber();

            boolean isIndexStart = false;
            boolean isIndexStop = false;

            int totalLine = textLineManager.getLineCount();
            for (int line = 0; line < totalLine; line++) {

                ArrayList<Integer> tempCharacterEndIndexList = textLineManager.getCharNumberListAt(line);

                int lastNumberIndex = tempCharacterEndIndexList.size() - 1;
                if (index1 > tempCharacterEndIndexList.get(lastNumberIndex) && index2 > tempCharacterEndIndexList.get(lastNumberIndex)) {
                    continue;
                }

                for (int index = 0; index < tempCharacterEndIndexList.size(); index++) {

                    if (isIndexStart == false && index1 == tempCharacterEndIndexList.get(index)) {
                        setCursorInfo(line, index, cursorStartInfo);
                        isIndexStart = true;
                    }
                    if (isIndexStop == false && index2 == tempCharacterEndIndexList.get(index)) {
                        setCursorInfo(line, index, cursorStopInfo);
                        isIndexStop = true;
                    }

                    if (isIndexStart && isIndexStop) return;

                }
            }
        }
    }

    /**
     * Moves the text to the center position.
     */
    public void setCenterPosition() {
        // Clears leftover drag offsets so the base dragRectTo moves straight to the computed
        // point. getCenterPosition also updates transScaledX/Y and the scroll limits as a side
        // effect.
        PointF pointF = getCenterPosition(isCustomMode);
        dragStartDistanceX = 0;
        dragStartDistanceY = 0;
        transDistanceX = 0.0f;
        transDistanceY = 0.0f;
        dragRectTo(pointF.x, pointF.y);
    }

    /**
     * Returns the transX/transY to move to and, as side effects, sets editAreaHeight,
     * transScaledX/Y and the two scroll limits. Outside custom mode it centres itemRect on the
     * picture. In custom mode x is centred on the screen width. y is centred for short text; for
     * tall text it keeps the current position unless that lies past an anchor or limit, in which
     * case it snaps there.
     */
    public PointF getCenterPosition(boolean isCustomMode) {

        PointF ret = new PointF();
        float quality = getQuality();

        if (isCustomMode) {

            // Edit Area Calculation
            Context context = getContext();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float totalEditableAreaWidth = displayMetrics.widthPixels;
            editAreaHeight = displayMetrics.heightPixels - KeyboardManager.getKeyboardHeight();

            // Default X Center Position
            float xScreenHalf = totalEditableAreaWidth / 2.0f;
            ret.x = xScreenHalf - itemRect.width() / 2.0f;
            // The bitmap is quality times larger, so transScaledX uses the scaled width; e.g.
            // screen 1080, item width 400 and quality 2 give 540 - 400 = 140, while ret.x is 340.
            transScaledX = xScreenHalf - itemRect.width() * quality / 2.0f;

            // Scrollable Area
            RectF maxScrollBounds = getTextScrollBounds();

            // 스크롤 할 수 있는 높이
            AGSizeF editSize = getTextEditModeScaleRatio();
            float scaledItemHeight = itemRect.height() * editSize.width;

            float yMax = maxScrollBounds.bottom;
            float yMin = maxScrollBounds.top;

            // 첫번째 라인의 첫번째 글자
            RectF firstLineBounds = textLineManager.getCharBoundsListAt(0).get(0);

            // Edit Area Scroll Limits
            float height = firstLineBounds.height();
            // The previous limits are kept so the non-keyboard branch can tell whether transY sat
            // exactly on a limit before recomputation.
            float tempScrollToTopLimit = SCROLL_TO_TOP_LIMIT;
            float tempScrollToBotLimit = SCROLL_TO_BOT_LIMIT;
            // TOP puts the text's bottom one first-character height above the scroll bottom; BOT
            // puts the text's top at the scroll top. E.g. a scroll area 90..1500, scaled height
            // 3000, item height 1000 and character height 50 give TOP = 1500 - 1500 - 500 - 50 =
            // -550 and BOT = 90 + 1500 - 500 = 1090.
            SCROLL_TO_TOP_LIMIT = yMax - scaledItemHeight / 2.0f - defaultItemRect.height() / 2.0f - height;
            SCROLL_TO_BOT_LIMIT = yMin + scaledItemHeight / 2.0f - defaultItemRect.height() / 2.0f;

            // Text is smaller than Edit Area
            if (isScrollableTextSize() == false) {
                // Short text: the line-spacing snapshot is cleared and the text is centred in the
                // scroll area, raised by half the action bar height.
                prevMappedRect.set(0, 0, 0, 0);
                ret.y = maxScrollBounds.centerY() - actionBarHeight / 2.0f - itemRect.height() / 2.0f;
                transScaledY = maxScrollBounds.centerY() - actionBarHeight / 2.0f - itemRect.height() * quality / 2.0f;
            } else {

                // Same formulas with the quality-scaled item height, matching the space
                // transScaledY lives in.
                float SCROLL_TO_TOP_LIMIT_SCALED = yMax - scaledItemHeight / 2.0f - defaultItemRect.height() * quality / 2.0f - height;
                float SCROLL_TO_BOT_LIMIT_SCALED = yMin + scaledItemHeight / 2.0f - defaultItemRect.height() * quality / 2.0f;

                // mappedRect is the item's current on-screen rect, scaled about its centre and
                // then moved by transX/transY; it is the fallback position below.
                Matrix matrix = new Matrix();
                matrix.setScale(itemScale, itemScale, defaultItemRect.centerX(), defaultItemRect.centerY());
                matrix.postTranslate(transX, transY);
                matrix.mapRect(mappedRect, defaultItemRect);

                // 키보드 모드일 때, 스크롤 보정을 해준다
                if (TextViewManager.textTabMenu == TextViewManager.TabMenuType.KEYBOARD) {

                    // The anchors narrow the limits so the STOP character stays inside the scroll
                    // area. anchorMinTop is the largest transY that keeps its bottom above the
                    // lower margin, and anchorMaxBot the smallest that keeps its top below the
                    // scroll top.
                    RectF currentCursorStopBounds = cursorStopInfo.getSelectedItemBounds();
                    int prevLineIdx = cursorStopInfo.getCursorLineIndex();

                    // 움직일 위치에 따라 앵커 위치를 구해주자
                    float anchorMinTop = SCROLL_TO_TOP_LIMIT + (itemRect.height() - currentCursorStopBounds.bottom - firstLineBounds.top) * editSize.width;
                    float anchorMaxBot = SCROLL_TO_BOT_LIMIT - (currentCursorStopBounds.top - firstLineBounds.top) * editSize.width;

                    float anchorMinTopScaled = SCROLL_TO_TOP_LIMIT_SCALED + (itemRect.height() - currentCursorStopBounds.bottom - firstLineBounds.top) * editSize.width;
                    float anchorMaxBotScaled = SCROLL_TO_BOT_LIMIT_SCALED - (currentCursorStopBounds.top - firstLineBounds.top) * editSize.width;

                    // Scroll Bound Adjust
                    if (prevLineIdx == textLineManager.getLineCount() - 2 || prevLineIdx == textLineManager.getLineCount()) {
                        // When STOP is on the second-to-last line (or its index equals the line
                        // count) and the last line holds only a newline or \0, the view jumps to
                        // TOP, bringing the end of the text into view.
                        if (textLineManager.getTextLineStringAt(textLineManager.getLineCount() - 1).equalsIgnoreCase("\n")
                                || textLineManager.getTextLineStringAt(textLineManager.getLineCount() - 1).equalsIgnoreCase("\0")) {
                            ret.y = SCROLL_TO_TOP_LIMIT;
                            transScaledY = SCROLL_TO_TOP_LIMIT_SCALED;
                            return ret;
                        }
                    }
                    // Anchor Position
                    if (transY < anchorMaxBot) {
                        ret.y = anchorMaxBot;
                        transScaledY = anchorMaxBotScaled;
                        return ret;
                    } else if (transY > anchorMinTop) {
                        ret.y = anchorMinTop;
                        transScaledY = anchorMinTopScaled;
                        return ret;
                    }

                    // Within the anchors: if the text's bottom already sits above the scroll
                    // bottom, go to TOP. If its top sits below the scroll top, go to BOT.
                    // Otherwise keep the current mapped position.
                    ArrayList<RectF> charBoundsList = textLineManager.getCharBoundsListAt(textLineManager.getLineCount() - 1);
                    RectF lastLineLastCharBounds = charBoundsList.get(charBoundsList.size() - 1);

                    RectF firstLineFirstCharMappedBounds = new RectF();
                    RectF lastLineLastCharMappedBounds = new RectF();
                    matrix.mapRect(firstLineFirstCharMappedBounds, firstLineBounds);
                    matrix.mapRect(lastLineLastCharMappedBounds, lastLineLastCharBounds);

                    if (lastLineLastCharMappedBounds.bottom < maxScrollBounds.bottom) {
                        ret.y = SCROLL_TO_TOP_LIMIT;
                        transScaledY = SCROLL_TO_TOP_LIMIT_SCALED;
                        return ret;
                    } else if (firstLineFirstCharMappedBounds.top > maxScrollBounds.top) {
                        ret.y = SCROLL_TO_BOT_LIMIT;
                        transScaledY = SCROLL_TO_BOT_LIMIT_SCALED;
                        return ret;
                    }

                    // Converts mappedRect.top back to a transY: the scaled top is centre plus
                    // transY minus half the scaled height, so top + scaled / 2 - default / 2
                    // recovers it.
                    ret.y = mappedRect.top + scaledItemHeight / 2.0f - defaultItemRect.height() / 2.0f;
                    transScaledY = mappedRect.top + scaledItemHeight / 2.0f - defaultItemRect.height() * quality / 2.0f;
                    return ret;
                }

                // Other Menu Mode
                float anchorDistance = defaultItemRect.height() / 2.0f + scaledItemHeight / 2.0f + firstLineBounds.height();
                // Other tabs snap to TOP when the text's bottom, plus one first-character height,
                // lies above the scroll bottom or when transY was on the old TOP. They snap to BOT
                // when transY was on the old BOT or exceeds the scroll top.
                boolean isAnchorPoint = (transY + anchorDistance < maxScrollBounds.bottom);

                // 스크롤 상한선, 하한선 조건문
                if (isAnchorPoint || transY == tempScrollToTopLimit) {
                    ret.y = SCROLL_TO_TOP_LIMIT;
                    transScaledY = SCROLL_TO_TOP_LIMIT_SCALED;
                    return ret;
                } else if (transY == tempScrollToBotLimit || transY > maxScrollBounds.top) {
                    ret.y = SCROLL_TO_BOT_LIMIT;
                    transScaledY = SCROLL_TO_BOT_LIMIT_SCALED;
                    return ret;
                }

                ret.y = mappedRect.top + scaledItemHeight / 2.0f - defaultItemRect.height() / 2.0f;
                transScaledY = mappedRect.top + scaledItemHeight / 2.0f - defaultItemRect.height() * quality / 2.0f;
            }

        } else {
            ret.x = pictureRect.centerX() - itemRect.width() / 2.0f;
            ret.y = pictureRect.centerY() - itemRect.height() / 2.0f;
        }

        return ret;
    }


    /**
     * Text scrolls when its edit-scaled height is at least the edit area minus two tab icon
     * heights; e.g. editAreaHeight 1500 and a 90-pixel icon height make anything 1320 or taller
     * scrollable.
     */
    private boolean isScrollableTextSize() {
        AGSizeF scaleRatio = getTextEditModeScaleRatio();
        float scaledTextHeight = itemRect.height() * scaleRatio.width;
        float tabIconHeight = getTabIconHeight();

        if (scaledTextHeight < editAreaHeight - tabIconHeight * 2.0f) {
            return false;
        } else {
            return true;
        }
    }

    private float getTabIconHeight() {
        return GlobalResource.getPx(30.0f);
    }

    /**
     * The texture length is capped at 4096 and quality is lowered so the height fits; e.g. height
     * 1500 at quality 3 would be 4500, so quality becomes 4096 / 1500, about 2.73, for both
     * dimensions.
     */
    private AGSize getTextBitmapSize(float quality) {
        int width = Math.round(itemRect.width());
        int height = Math.round(itemRect.height());
        float maxTextureLength = GlobalFeature.getGlMaximumTextureLength();
        if (maxTextureLength > 4096.0f) {
            maxTextureLength = 4096.0f;
        }
        float floatHeight = height;
        if (floatHeight * quality > maxTextureLength) {
            quality = maxTextureLength / floatHeight;
        }
        return new AGSize((int) (width * quality), (int) (floatHeight * quality));
    }


    /**
     * Text Scroll Guide Area
     *
     * @return the text scroll bounds
     */
    public RectF getTextScrollBounds() {

        // Only top and bottom carry meaning; left and right are 0. Short text gets a band of
        // exactly its edit-scaled height, centred in the edit area, one unit taller at the bottom
        // and pushed down at the top by the action bar. Tall text gets the edit area minus one tab
        // icon height at each end, with the top also moved down by the action bar.
        AGSizeF scaleRatio = getTextEditModeScaleRatio();
        float tabIconHeight = getTabIconHeight();

        float scrollBoundsTop = 0;
        float scrollBoundsBot = 0;

        float scaledTextHeight = itemRect.height() * scaleRatio.width;

        // Guide Area
        if (isScrollableTextSize() == false) {
            scrollBoundsTop = editAreaHeight / 2.0f - scaledTextHeight / 2.0f + actionBarHeight;
            scrollBoundsBot = editAreaHeight / 2.0f + scaledTextHeight / 2.0f + 1;
        } else {
            scrollBoundsTop = tabIconHeight + actionBarHeight;
            scrollBoundsBot = editAreaHeight - tabIconHeight;
        }

        return new RectF(0.0f, scrollBoundsTop, 0.0f, scrollBoundsBot);
    }

    /**
     * Move All Text For scroll values
     *
     * @param x the x Center Position
     * @param y the y
     * @return true if the text could move to y
     */
    private boolean dragTextTo(float x, float y) {

        // Clears drag offsets so the base dragRectTo places the item exactly at (x, y). Returns
        // true only when y lay inside the limits and was applied as is. A clamped y, or short text
        // with no action bar (which does not move at all), returns false, and that stops flings
        // and auto scroll.
        boolean dragFlag = true;
        dragStartDistanceX = 0;
        dragStartDistanceY = 0;

        transDistanceX = 0.0f;
        transDistanceY = 0.0f;

        float previousTransY = transY;

        // Large Text Scroll
        if (isScrollableTextSize()) {
            if (y <= SCROLL_TO_TOP_LIMIT) {
                dragFlag = false;
                dragRectTo(x, SCROLL_TO_TOP_LIMIT);
            } else if (y >= SCROLL_TO_BOT_LIMIT) {
                dragFlag = false;
                dragRectTo(x, SCROLL_TO_BOT_LIMIT);
            } else {
                dragFlag = true;
                dragRectTo(x, y);
            }
        }
        // Small Text Mode
        else {

            if (isActionBarEnabled == false) {
                dragFlag = false;
            } else if (y < SCROLL_TO_TOP_LIMIT) {
                dragFlag = false;
                dragRectTo(x, SCROLL_TO_TOP_LIMIT);
            } else if (y > SCROLL_TO_BOT_LIMIT) {
                dragFlag = false;
                dragRectTo(x, SCROLL_TO_BOT_LIMIT);
            } else {
                dragFlag = true;
                dragRectTo(x, y);
            }
        }

        // translateY 값의 변경이 있을 경우, Scaled 도 변경해준다.
        float deltaTranslateY = transY - previousTransY;
        // transScaledY follows by the same delta; e.g. moving transY from 100 to 130 also adds 30
        // to transScaledY, keeping onDraw's bitmap in step.
        if (deltaTranslateY != 0.0f) {
            transScaledY = transScaledY + deltaTranslateY;
        }

        return dragFlag;
    }


    /**
     * Moves the cursor to the character at the given point
     *
     * @param cursorInfo the cursor info
     * @param point      the point
     */
    private PointF dragTouchedCursor(TextCursorInfo cursorInfo, PointF point) {

        // Moves cursorInfo to the character nearest point and returns the point, replaced by the
        // first character's centre in the left-side cases. Lines are scanned in order. A hit
        // inside a line sets the cursor and keeps scanning, while the beside, above and below
        // cases return as soon as they set it. With no lines, selectedCharBounds becomes a
        // one-unit column at the item's centre and the indexes become -1.
        int totalLine = textLineManager.getLineCount();

        if (totalLine > 0) {

            float offsetX = textLineManager.getTextShadowOverSizeLeft();
            float offsetY = textLineManager.getTextShadowOverSizeTop();

            for (int line = 0; line < totalLine; line++) {

                // 줄마다에 대한 align 정보, labelSpacing, 문장 위치
                float labelSpacing = getLabelSpacing();
                float paddingY = 0;
                float paddingX = getAlignX(line);

                // tempBounds is the line moved to its drawn position by alignment, margins and
                // half the label spacing, the same offset every character rect gets below.
                RectF lineTotalBounds = textLineManager.getTextTotalBounds();
                RectF tempBounds = textLineManager.getTextLineBoundsAt(line);
                tempBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                // Inside the total text bounds
                if (lineTotalBounds.contains((int) point.x, (int) point.y)) {

                    ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(line);
                    ArrayList<Integer> tempCharacterEndIndexList = textLineManager.getCharNumberListAt(line);

                    // Inside this line
                    if (tempBounds.contains(point.x, point.y)) {

                        String stringValue = textLineManager.getTextLineStringAt(line);

                        for (int index = 0; index < tempCharacterBoundsList.size(); index++) {

                            RectF tempCharacterBounds = new RectF(tempCharacterBoundsList.get(index));
                            tempCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                            if (tempCharacterBounds.contains((int) point.x, (int) point.y)) {

                                // The "\0" placeholder character is not selectable
                                int checkOverlapIndex = stringValue.indexOf("\0");
                                // Only the first \0 in the line is compared with the hit index; on
                                // a match the cursor is left where it was.
                                if (checkOverlapIndex == index) {
                                    return point;
                                }

                                int number = tempCharacterEndIndexList.get(index);
                                setCursorInfo(line, index, tempCharacterBounds, number, cursorInfo);

                                // A direct character hit carries no FRONT or LAST marker.
                                cursorInfo.resetCursorAreaIndex();
                                break;
                            }
                        }

                        continue;
                    }

                    // In the line's vertical range but left or right of it
                    if (tempBounds.contains(tempBounds.centerX(), point.y)) {

                        // 선 좌측 터치
                        if (point.x < tempBounds.left) {
                            // Left of a line: the cursor goes to its first character. In single
                            // mode, when the touch is not a handle tap and the line does not start
                            // with \0, the STOP cursor is marked FRONT.
                            RectF firstCharacterBounds = new RectF(tempCharacterBoundsList.get(0));
                            firstCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                            setCursorInfo(line, 0, cursorInfo);

                            point.set(firstCharacterBounds.centerX(), firstCharacterBounds.centerY());

                            String stringValue = textLineManager.getTextLineStringAt(line);

                            if (isCursorSingleMode && isCursorTouchForSingleTap == false
                                    && stringValue.startsWith("\0") == false) {
                                cursorStopInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.FRONT);
                            }
                            return point;
                        }
                        // 선 우측 터치
                        else if (point.x > tempBounds.right) {

                            // Right of a line: the cursor goes to the last character, marked LAST
                            // only in multi mode with a non-empty range.
                            int number = textLineManager.getCharBoundsListAt(line).size() - 1;
                            setCursorInfo(line, number, cursorInfo);

                            if (isCursorSingleMode == false && cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                cursorInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.LAST);
                            }
                            return point;
                        }
                    }
                }
                // Left of the total text bounds
                else if (point.x < lineTotalBounds.left) {

                    // Left of all text: a point above the first line or below the last goes to
                    // that line's first character; otherwise a line whose first character spans
                    // point.y takes it.
                    ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(line);
                    textLineManager.getCharNumberListAt(line);

                    RectF firstCharacterBounds = new RectF(tempCharacterBoundsList.get(0));
                    firstCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                    // 첫 라인 위쪽일 경우
                    if (line == 0 && tempBounds.top > point.y) {
                        setCursorInfo(line, 0, cursorInfo);
                        return point;
                    }
                    // 끝 라인 아래쪽일 경우
                    else if (line == totalLine - 1 && tempBounds.bottom < point.y) {
                        setCursorInfo(line, 0, cursorInfo);
                        return point;
                    }

                    if (firstCharacterBounds.contains(firstCharacterBounds.centerX(), point.y)) {

                        firstCharacterBounds.set(tempCharacterBoundsList.get(0));
                        firstCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                        setCursorInfo(line, 0, cursorInfo);
                        point.set(firstCharacterBounds.centerX(), firstCharacterBounds.centerY());

                        String stringValue = textLineManager.getTextLineStringAt(line);
                        if (isCursorSingleMode && isCursorTouchForSingleTap == false
                                && stringValue.startsWith("\0") == false) {
                            cursorStopInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.FRONT);
                        }
                        return point;
                    }
                }
                // Right of the total text bounds
                else if (point.x > lineTotalBounds.right) {

                    // Right of all text: mirrors the left case with the last character, marking
                    // LAST in multi mode only while no handle is dragged.
                    ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(line);
                    ArrayList<Integer> tempCharacterEndIndexList = textLineManager.getCharNumberListAt(line);

                    int lastIndex = tempCharacterBoundsList.size() - 1;
                    RectF lastCharacterBounds = new RectF(tempCharacterBoundsList.get(lastIndex));
                    lastCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                    // 첫 라인 위쪽일 경우
                    if (line == 0 && tempBounds.top > point.y) {
                        setCursorInfo(line, lastIndex, cursorInfo);
                        return point;
                    }
                    // 끝 라인 아래쪽일 경우
                    else if (line == totalLine - 1 && tempBounds.bottom < point.y) {
                        setCursorInfo(line, lastIndex, cursorInfo);
                        return point;
                    }

                    if (lastCharacterBounds.contains(lastCharacterBounds.centerX(), point.y)) {

                        int number = tempCharacterEndIndexList.get(lastIndex);
                        setCursorInfo(line, lastIndex, lastCharacterBounds, number, cursorInfo);

                        if (isCursorSingleMode == false && isCursorTouch == false) {
                            cursorInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.LAST);
                        }
                        return point;
                    }
                }
                // Above the total text bounds
                else if (point.y < lineTotalBounds.top) {

                    if (line == 0) {

                        RectF firstLineBounds = textLineManager.getTextLineBoundsAt(0);
                        firstLineBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                        ArrayList<Integer> tempCharacterEndIndexList = textLineManager.getCharNumberListAt(0);

                        if (firstLineBounds.contains(point.x, firstLineBounds.centerY())) {

                            ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(0);

                            for (int index = 0; index < tempCharacterBoundsList.size(); index++) {

                                RectF tempCharacterBounds = new RectF(tempCharacterBoundsList.get(index));
                                tempCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                                if (tempCharacterBounds.contains(point.x, tempCharacterBounds.centerY())) {

                                    int number = tempCharacterEndIndexList.get(index);
                                    setCursorInfo(0, index, tempCharacterBounds, number, cursorInfo);
                                    break;
                                } else {
                                    cursorInfo.resetCursorAreaIndex();
                                }
                            }
                        }
                        // 첫 라인 좌측: 첫번째 글자로
                        else if (point.x < firstLineBounds.left) {

                            ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(0);
                            RectF firstCharacterBounds = new RectF(tempCharacterBoundsList.get(0));
                            firstCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                            setCursorInfo(line, 0, cursorInfo);
                            point.set(firstCharacterBounds.centerX(), firstCharacterBounds.centerY());

                            String stringValue = textLineManager.getTextLineStringAt(line);
                            if (isCursorSingleMode && isCursorTouchForSingleTap == false
                                    && stringValue.startsWith("\0") == false) {
                                cursorStopInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.FRONT);
                            }
                            return point;
                        }
                        // 첫 라인 우측: 마지막 글자로
                        else if (point.x > firstLineBounds.right) {

                            ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(0);

                            int number = tempCharacterBoundsList.size() - 1;
                            setCursorInfo(0, number, cursorInfo);

                            if (isCursorSingleMode == false && cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                cursorInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.LAST);
                            }
                            return point;
                        }
                    }

                }
                // Below the total text bounds
                else if (point.y > lineTotalBounds.bottom) {

                    // Below all text only the last line is examined, in the same way as above.
                    RectF lastLineBounds = null;
                    ArrayList<Integer> tempCharacterEndIndexList = null;
                    int lineEndNumber = totalLine - 1;
                    if (lineEndNumber == line) {
                        lastLineBounds = textLineManager.getTextLineBoundsAt(lineEndNumber);
                        lastLineBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                        tempCharacterEndIndexList = textLineManager.getCharNumberListAt(lineEndNumber);

                        if (lastLineBounds.contains(point.x, lastLineBounds.centerY())) {

                            ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(lineEndNumber);

                            for (int index = 0; index < tempCharacterBoundsList.size(); index++) {

                                RectF tempCharacterBounds = new RectF(tempCharacterBoundsList.get(index));
                                tempCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                                if (tempCharacterBounds.contains(point.x, tempCharacterBounds.centerY())) {

                                    int number = tempCharacterEndIndexList.get(index);
                                    setCursorInfo(lineEndNumber, index, tempCharacterBounds, number, cursorInfo);
                                    break;
                                }
                            }
                        }
                        // 마지막 라인 좌측: 첫번째 글자로
                        else if (point.x < lastLineBounds.left) {

                            ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(lineEndNumber);
                            RectF firstCharacterBounds = new RectF(tempCharacterBoundsList.get(0));
                            firstCharacterBounds.offset(paddingX + offsetX, paddingY + labelSpacing / 2 + offsetY);

                            setCursorInfo(line, 0, cursorInfo);
                            point.set(firstCharacterBounds.centerX(), firstCharacterBounds.centerY());

                            String stringValue = textLineManager.getTextLineStringAt(line);
                            if (isCursorSingleMode && isCursorTouchForSingleTap == false
                                    && stringValue.startsWith("\0") == false) {
                                cursorStopInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.FRONT);
                            }
                            return point;
                        }
                        // 마지막 라인 우측: 마지막 글자로
                        else if (point.x > lastLineBounds.right) {

                            ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(lineEndNumber);

                            int number = tempCharacterBoundsList.size() - 1;
                            setCursorInfo(lineEndNumber, number, cursorInfo);

                            if (isCursorSingleMode == false && cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                cursorInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.LAST);
                            }
                            return point;
                        }
                    }
                }
            }
        } else {
            selectedCharBounds.left = itemRect.centerX() - 1;
            selectedCharBounds.top = itemRect.top;
            selectedCharBounds.right = itemRect.centerX();
            selectedCharBounds.bottom = itemRect.bottom;
            selectedLinePosition = -1;
            selectedPosition = -1;
        }

        return point;
    }

    /**
     * Selects the word or line at the touched point for the Multi Cursor.
     *
     * @param touchX the touch x
     * @param touchY the touch y
     * @return true if a word inside a line was selected
     */
    private boolean setTouchedLine(float touchX, float touchY) {
        // A touch above the first line or below the last selects that whole line and returns
        // false. Inside, a touched line without spaces is selected whole and the scan continues. A
        // touched line with spaces selects the word under the touch and returns true.
        int lineCount = textLineManager.getLineCount();
        float labelSpacing = getLabelSpacing();

        if (lineCount > 0) {

            // 텍스트 맨 위 체크
            float unionTop = textLineManager.getTextLineBoundsAt(0).top;

            if (touchY < unionTop) {
                // 첫 라인 전체 선택
                setCursorArea(0, -1);
                return false;
            }

            // 텍스트 맨 아래로 체크
            float unionBot = textLineManager.getTextLineBoundsAt(lineCount - 1).bottom;

            if (touchY > unionBot) {
                // 마지막 라인 전체 선택
                setCursorArea(lineCount - 1, -1);
                return false;
            }

            // 텍스트 테두리 마진
            float tmpTextMarginX = textLineManager.getTextShadowOverSizeLeft();
            float tmpTextMarginY = textLineManager.getTextShadowOverSizeTop();

            // 텍스트 정렬 간격
            float paddingX;
            float paddingY = 0;

            for (int nextLine = 0; nextLine < lineCount; nextLine++) {

                paddingX = getAlignX(nextLine);

                RectF tempLineBounds = textLineManager.getTextLineBoundsAt(nextLine);

                float translateX = tmpTextMarginX + paddingX;
                float translateY = tmpTextMarginY + paddingY + labelSpacing / 2;

                // 오프셋 적용
                tempLineBounds.offset(translateX, translateY);

                if (tempLineBounds.contains(touchX, touchY)) {

                    ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(nextLine);

                    String stringValue = textLineManager.getTextLineStringAt(nextLine);

                    // 공백이 없으면 라인 전체 선택
                    if (stringValue.contains(" ") == false) {
                        setCursorArea(nextLine, -1);
                        continue;
                    }

                    // 공백이 있으면 터치된 단어 선택
                    for (int index = 0; index < tempCharacterBoundsList.size(); index++) {

                        RectF tempCharacterBounds = new RectF(tempCharacterBoundsList.get(index));
                        tempCharacterBounds.offset(translateX, translateY);

                        if (tempCharacterBounds.contains(touchX, touchY)) {
                            setCursorArea(nextLine, index);
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * Sets START and STOP cursors around the word at the given character,
     * or around the whole line when the index is -1.
     *
     * @param touchedLine           the touched line
     * @param touchedCharacterIndex the touched character index, or -1
     */
    private void setCursorArea(int touchedLine, int touchedCharacterIndex) {

        // 라인 전체
        if (touchedCharacterIndex == -1) {

            // Whole line: from index 0, or 1 when the line starts with \0, to the last character.
            ArrayList<RectF> tempCharacterBoundsList = textLineManager.getCharBoundsListAt(touchedLine);
            int lastIndex = tempCharacterBoundsList.size() - 1;

            String stringValue = textLineManager.getTextLineStringAt(touchedLine);
            int checkOverlapIndex = stringValue.startsWith("\0") ? 1 : 0;
            setCursorInfo(touchedLine, checkOverlapIndex, cursorStartInfo);
            setCursorInfo(touchedLine, lastIndex, cursorStopInfo);
            return;
        }

        String stringValue = textLineManager.getTextLineStringAt(touchedLine);
        // Word: start is just after the last space before the touched index, and end is just
        // before the first space at or after it. E.g. in "ab cd ef" touching index 4 gives start 2
        // + 1 = 3 and end 1 + 4 - 1 = 4, selecting "cd".
        String subString1 = stringValue.substring(0, touchedCharacterIndex);
        String subString2 = stringValue.substring(touchedCharacterIndex);

        int startPosition = subString1.lastIndexOf(" ");
        if (startPosition == -1) {
            startPosition = stringValue.startsWith("\0") ? 1 : 0;
        } else {
            startPosition += 1;
        }

        int endPosition = subString2.indexOf(" ");
        if (endPosition == -1) {
            endPosition = stringValue.length();
        } else {
            endPosition += touchedCharacterIndex;
        }
        endPosition -= 1;

        setCursorInfo(touchedLine, startPosition, cursorStartInfo);
        setCursorInfo(touchedLine, endPosition, cursorStopInfo);

    }

    /**
     * Sets the cursor to the given character bounds
     *
     * @param touchedLine              the touched line
     * @param touchedCharacterIndex    the touched character index
     * @param touchedCharacterRect     the touched character rect
     * @param touchedCharacterEndIndex the touched character number
     * @param cursorInfo               the cursor info
     */
    private void setCursorInfo(int touchedLine, int touchedCharacterIndex, RectF touchedCharacterRect, int touchedCharacterEndIndex, TextCursorInfo cursorInfo) {

        // Uses the caller's rect as is, already at its drawn position, and records line and index
        // as the latest cursor target.
        selectedCharBounds.set(touchedCharacterRect);

        selectedLinePosition = touchedLine;
        selectedPosition = touchedCharacterIndex;

        cursorInfo.setCursorBounds(touchedCharacterEndIndex, touchedCharacterRect);
        cursorInfo.setCursorLineIndex(selectedLinePosition, selectedPosition);
    }

    /**
     * Looks up the character rect by line and index, moves it to its drawn position, and takes its
     * number from the line's number list. A line holding only \0 always uses index 0.
     */
    private void setCursorInfo(int touchedLine, int touchedCharacterIndex, TextCursorInfo cursorInfo) {

        float tmpTextMarginX = textLineManager.getTextShadowOverSizeLeft();
        float tmpTextMarginY = textLineManager.getTextShadowOverSizeTop();
        float labelSpacing = getLabelSpacing();
        float paddingX = getAlignX(touchedLine);
        float paddingY = 0;

        ArrayList<RectF> charBoundsList = textLineManager.getCharBoundsListAt(touchedLine);
        ArrayList<Integer> endIndexList = textLineManager.getCharNumberListAt(touchedLine);

        // 빈 라인의 첫번째 커서 위치
        String stringValue = textLineManager.getTextLineStringAt(touchedLine);
        if (stringValue.startsWith("\0") && stringValue.length() == 1) {
            touchedCharacterIndex = 0;
        }

        RectF touchedCharacterRect = new RectF(charBoundsList.get(touchedCharacterIndex));
        touchedCharacterRect.offset(paddingX + tmpTextMarginX, paddingY + labelSpacing / 2 + tmpTextMarginY);

        selectedCharBounds.set(touchedCharacterRect);

        selectedLinePosition = touchedLine;
        selectedPosition = touchedCharacterIndex;

        cursorInfo.setCursorBounds(endIndexList.get(touchedCharacterIndex).intValue(), touchedCharacterRect);
        cursorInfo.setCursorLineIndex(selectedLinePosition, selectedPosition);
    }

    /**
     * 텍스트 전체에서의 인덱스로 커서를 설정한다<br/>
     *
     * @param number     the number
     * @param cursorInfo the cursor info
     */
    private void setCursorInfo(int number, TextCursorInfo cursorInfo) {
        int lineCount = textLineManager.getLineCount();

        float labelSpacing = getLabelSpacing();
        float tmpTextMarginX = textLineManager.getTextShadowOverSizeLeft();
        float tmpTextMarginY = textLineManager.getTextShadowOverSizeTop();

        int index = 0;
        for (int line = 0; line < lineCount; line++) {

            float paddingX = getAlignX(line);
            float paddingY = 0;

            ArrayList<RectF> charBoundsList = textLineManager.getCharBoundsListAt(line);
            ArrayList<Integer> endIndexList = textLineManager.getCharNumberListAt(line);

            // 해당 라인 내부의 커서 위치
            int charSize = charBoundsList.size();
            if (number <= index + charSize - 1) {

                selectedLinePosition = line;
                selectedPosition = number - index;

                RectF touchedCharacterRect = new RectF(charBoundsList.get(selectedPosition));
                touchedCharacterRect.offset(paddingX + tmpTextMarginX, paddingY + labelSpacing / 2 + tmpTextMarginY);

                selectedCharBounds.set(touchedCharacterRect);
                cursorInfo.setCursorBounds(endIndexList.get(selectedPosition).intValue(), touchedCharacterRect);
                cursorInfo.setCursorLineIndex(selectedLinePosition, selectedPosition);
                return;
            }
            index += charSize;
        }
    }

    /**
     * Sends the mapped cursor positions to the listener.
     *
     * @param isAnimation whether the cursor change is animated
     */
    public void setCursorPosition(boolean isAnimation) {

        // Sends the listener a START/STOP pair in ascending order, each mapped to the screen by
        // itemScale around the item centre plus the translation, with no rotation. Then, for a
        // single cursor not being dragged, if transY is past the STOP anchor it calls
        // showHideCursor(true, false, false, false).
        TextCursorInfo sInfo = new TextCursorInfo(TextCursorInfo.CursorPosition.START);
        TextCursorInfo eInfo = new TextCursorInfo(TextCursorInfo.CursorPosition.STOP);

        // Start point greater than end point
        if (cursorStartInfo.getCursorNumber() > cursorStopInfo.getCursorNumber()) {
            sInfo.setCursorBounds(cursorStopInfo);
            eInfo.setCursorBounds(cursorStartInfo);
            sInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
            eInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
        }
        // End point greater than or equal to start point
        else {
            sInfo.setCursorBounds(cursorStartInfo);
            eInfo.setCursorBounds(cursorStopInfo);
            sInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
            eInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
        }

        RectF startBounds = mappingRect(sInfo.getSelectedItemBounds(), defaultItemRect.centerX(), defaultItemRect.centerY(), itemScale, 0.0f, transX, transY);
        RectF stopBounds = mappingRect(eInfo.getSelectedItemBounds(), defaultItemRect.centerX(), defaultItemRect.centerY(), itemScale, 0.0f, transX, transY);

        sInfo.setCursorBounds(startBounds);
        eInfo.setCursorBounds(stopBounds);

        if (decoItemListener != null) {
            decoItemListener.onChangeCursorPositionToCursorManager(sInfo, eInfo, isCursorSingleMode, isAnimation, touchState);
        }

        AGSizeF scaleRatio = getTextEditModeScaleRatio();

        RectF firstLineBounds = textLineManager.getCharBoundsListAt(0).get(0);
        RectF currentCursorStopBounds = cursorStopInfo.getSelectedItemBounds();

        float anchorMinTop = SCROLL_TO_TOP_LIMIT + (itemRect.height() - currentCursorStopBounds.bottom - firstLineBounds.top) * scaleRatio.width;

        if (isCursorTouch == false && transY > anchorMinTop && isCursorSingleMode) {
            if (decoItemListener != null) {
                decoItemListener.showHideCursor(true, false, false, false);
            }
        }
    }

    /**
     * Full rebuild in order: re-lay the current string (which resets the rects), re-centre from
     * the new rects, then render the bitmap at the current quality.
     */
    public void refreshTextItem() {
        setStringValueToLineManager(textLineManager.getTextFullString());
        setCenterPosition();
        createTextBitmapResource();
    }

    private void setStringValueToLineManager(String stringValue) {
        textLineManager.setStringValue(stringValue);

        // lineRect 다시 잡으려 사용
        setRectBounds();
    }

    /**
     * Sizes the item from the text's total bounds plus label spacing. In custom mode itemScale
     * becomes the width edit ratio; outside it, itemScale only ever shrinks to fit the picture.
     */
    private void setRectBounds() {

        // Set overall line Rectangle
        RectF totalRect = textLineManager.getTextTotalBounds();
        float fWidth = totalRect.width() + getLabelSpacing();
        float fHeight = totalRect.height() + getLabelSpacing();

        AGSizeF justRect = getTextEditModeScaleRatio();

        if (isCustomMode) {
            itemScale = justRect.width;
            tempItemScale = Math.min(justRect.width, justRect.height);
        } else {
            float lineRectMin = Math.min(justRect.width, justRect.height);

            if (lineRectMin < itemScale)
                itemScale = lineRectMin;
        }
        // Set View Rect Prev ItemRect
        prevItemRect = new RectF(itemRect);

        // set defaultRectF
        defaultItemRect.set(0, 0, fWidth, fHeight);
        // set itemRect
        itemRect.set(0, 0, fWidth, fHeight);
        // lineRect is the item scaled by itemScale about its own centre at the origin; e.g. 400 x
        // 100 at scale 2 gives (-200, -50, 600, 150).
        float halfWidth = fWidth * itemScale / 2.0f;
        float halfHeight = fHeight * itemScale / 2.0f;
        float left = itemRect.centerX() - halfWidth; // pivot
        float top = itemRect.centerY() - halfHeight;
        float right = itemRect.centerX() + halfWidth;
        float bottom = itemRect.centerY() + halfHeight;
        lineRect.set(left, top, right, bottom);
    }

    /**
     * Get Text X Position
     *
     * @param lineIdx the text line index
     * @return the align x
     */
    private float getAlignX(int lineIdx) {

        // Returns a line's x padding inside the item. outSize is the item width minus both shadow
        // oversizes. Left starts every line at (outSize - textMaxSize) / 2, right ends every line
        // at that block's right edge, and centre centres each line. E.g. outSize 500, textMaxSize
        // 400 and a 300-wide line give left 50, centre 100, right 150.
        RectF lineBounds = textLineManager.getTextLineBoundsAt(lineIdx);

        int outSize = Math.round(itemRect.width() - (textLineManager.getTextShadowOverSizeLeft() + textLineManager.getTextShadowOverSizeRight()));

        int width = (int) lineBounds.width();
        float textMaxSize = textLineManager.getTextMaxSize(true);

        float alignLeft = (outSize - textMaxSize) / 2.0f;
        float alignCenter;
        alignCenter = (outSize - width) / 2.0f;

        float alignRight = alignLeft + (textMaxSize - width);

        if (align == TextAlign.CENTER) {
            return alignCenter;
        } else if (align == TextAlign.RIGHT) {
            return alignRight;
        }

        return alignLeft;
    }

    /**
     * Swaps the START and STOP cursors when START has passed STOP<br/>
     */
    private void swapCursorInfo() {

        // offset is +1 when START was dragged. Otherwise it is 0 if START sits on its line's last
        // character and -1 if not. Both indexes are shifted by it before the exchange, and
        // getCursorInfoAt clamps the results into the line.
        int offset;
        if (cursorIndex == TextCursorInfo.CursorPosition.START) {
            offset = 1;
        }
        // 라인의 마지막 글자인지 판단한다.
        else {

            int touchedLine = cursorStartInfo.getCursorLineIndex();
            int childIndex = cursorStartInfo.getCursorChildIndex();

            int lastIndex = textLineManager.getCharCountListAt(touchedLine) - 1;

            if (childIndex == lastIndex) {
                offset = 0;
            } else {
                offset = -1;
            }
        }

        int line1 = cursorStopInfo.getCursorLineIndex();
        int index1 = cursorStopInfo.getCursorChildIndex() + offset;

        int line2 = cursorStartInfo.getCursorLineIndex();
        int index2 = cursorStartInfo.getCursorChildIndex() + offset;

        // Swap
        cursorStartInfo.setCursorBounds(getCursorInfoAt(line1, index1, TextCursorInfo.CursorPosition.START));
        cursorStopInfo.setCursorBounds(getCursorInfoAt(line2, index2, TextCursorInfo.CursorPosition.STOP));

        // 라인 글자 수
        int lastIndex = textLineManager.getCharCountListAt(cursorStartInfo.getCursorLineIndex());

        if (cursorStartInfo.getCursorChildIndex() >= lastIndex - 1) {
            cursorStartInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.LAST);
        } else {
            cursorStartInfo.setCursorAreaIndex(TextCursorInfo.CursorAreaIndex.FRONT);
        }

        if (cursorIndex == TextCursorInfo.CursorPosition.START) {
            cursorIndex = TextCursorInfo.CursorPosition.STOP;
        } else {
            cursorIndex = TextCursorInfo.CursorPosition.START;
        }
    }

    /**
     * Builds a cursor info for the given character, clamping the index to the line.<br/>
     *
     * @param lineNumber the line number
     * @param wordIndex  the word index
     * @return the cursor info
     */
    private TextCursorInfo getCursorInfoAt(int lineNumber, int wordIndex, TextCursorInfo.CursorPosition cursorPosition) {

        // Builds a fresh cursor for a line and index. The index is clamped into 0..size-1 (e.g. 7
        // on a 5-character line becomes 4), and the rect is moved to its drawn position.
        float tmpTextMarginX = textLineManager.getTextShadowOverSizeLeft();
        float tmpTextMarginY = textLineManager.getTextShadowOverSizeTop();

        float paddingX = getAlignX(lineNumber);
        float paddingY = 0;
        float labelSpacing = getLabelSpacing();

        ArrayList<RectF> charBoundsList = textLineManager.getCharBoundsListAt(lineNumber);
        ArrayList<Integer> endIndexList = textLineManager.getCharNumberListAt(lineNumber);

        if (wordIndex >= charBoundsList.size()) {
            wordIndex = charBoundsList.size() - 1;
        } else if (wordIndex < 0) {
            wordIndex = 0;
        }

        float translateX = paddingX + tmpTextMarginX;
        float translateY = paddingY + labelSpacing / 2 + tmpTextMarginY;

        RectF touchedCharacterRect = new RectF(charBoundsList.get(wordIndex));
        touchedCharacterRect.offset(translateX, translateY);

        TextCursorInfo cursorInfo = new TextCursorInfo(cursorPosition);
        cursorInfo.setCursorBounds(endIndexList.get(wordIndex).intValue(), touchedCharacterRect);
        cursorInfo.setCursorLineIndex(lineNumber, wordIndex);

        return cursorInfo;
    }

    /**
     * Applies text options, re-rendering at fast quality first and raising the quality later
     *
     * @param options the options
     */
    public void setTextOptions(HashMap<String, Object> options) {
        // Without TextQualityUp it renders at the fast quality now and schedules the default
        // quality 300 ms later. TextQualityUp true applies the options without a rebuild and
        // raises quality at once. TextQualityUp false renders fast and schedules nothing.
        if (options == null) return;

        textLineManager.resetPrevTextLineInfo();

        // Any pending quality raise is cancelled first, and each path below schedules at most one
        // new one.
        setQualityUpTimerRelease();

        // Quality Up
        if (options.containsKey("TextQualityUp")) {
            boolean bool = (Boolean) options.get("TextQualityUp");

            // Quality Up
            if (bool) {
                setTextOptions(options, false);
                setQualityUpTimer(0);
            } else {
                setQuality(getFastProcessingScaleQuality());
                setTextOptions(options, true);
            }
        } else {
            setQuality(getFastProcessingScaleQuality());
            setTextOptions(options, true);
            setQualityUpTimer();
        }
    }

    /**
     * Cancels the task and its timer thread; setQualityUpTimer always assigns both together.
     */
    public void setQualityUpTimerRelease() {
        if (timer != null) {
            timerTask.cancel();
            timerTask = null;

            timer.cancel();
            timer = null;
        }
    }

    public void setQualityUpTimer() {
        setQualityUpTimer(300L);
    }

    /**
     * The TimerTask runs on the timer thread and posts its work to the view. If the view was never
     * set, nothing happens. Otherwise it switches to the default quality (HIGH at 480 dpi or more,
     * else MEDIUM), rebuilds and re-centres the text, and marks the current lines as the previous
     * state for caching.
     */
    public void setQualityUpTimer(long millSeconds) {
        setQualityUpTimerRelease();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                DecoView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewSet) {
                            setQuality(getDefaultProcessingScaleQuality());
                            refreshTextItem();
                            invalidate();
                            textLineManager.setPrevTextLineInfo();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, millSeconds);
    }

    /**
     * Applies each recognised key to the line manager. Slider options come as progress/value
     * pairs, and both keys must be present. All options are merged into currentTextOptions. isDeep
     * rebuilds layout and bitmap, and in the keyboard tab the cursors are then re-resolved at
     * their stored line and index so they follow the new layout.
     */
    public void setTextOptions(HashMap<String, Object> options, boolean isDeep) {

        if (options == null) return;

        // Font_LineSpacing_start only snapshots mappedRect when the text is taller than the scroll
        // area (a zero rect otherwise). It returns without applying or recording anything else.
        if (options.containsKey("Font_LineSpacing_start")) {

            RectF currentScrollBounds = getTextScrollBounds();

            if (mappedRect.height() > currentScrollBounds.height()) {
                prevMappedRect.set(mappedRect);
            } else {
                prevMappedRect.set(0.0f, 0.0f, 0.0f, 0.0f);
            }
            return;
        }

        currentTextOptions.putAll(options);

        // Align Option
        if (options.containsKey("Text_Align")) {
            align = (TextAlign) options.get("Text_Align");
        }

        // Font Name
        if (options.containsKey("Font_Name") && options.containsKey("Font_Typeface")) {
            String fontName = (String) options.get("Font_Name");
            Typeface typeface = (Typeface) options.get("Font_Typeface");
            textLineManager.setFontTypeFace(fontName, typeface);
        }

        // Font Letter Spacing
        if (options.containsKey("Font_LetterSpacing_progress") && options.containsKey("Font_LetterSpacing_value")) {
            int progress = (Integer) options.get("Font_LetterSpacing_progress");
            float size = (Float) options.get("Font_LetterSpacing_value");
            textLineManager.setLetterSpacing(progress, size);
        }

        // Font Line Spacing
        if (options.containsKey("Font_LineSpacing_progress") && options.containsKey("Font_LineSpacing_value")) {
            int progress = (Integer) options.get("Font_LineSpacing_progress");
            float size = (Float) options.get("Font_LineSpacing_value");
            textLineManager.setLineSpacing(progress, size);
        }

        // Font Opacity
        if (options.containsKey("Font_Opacity_progress") && options.containsKey("Font_Opacity_value")) {
            int progress = (Integer) options.get("Font_Opacity_progress");
            float value = (Float) options.get("Font_Opacity_value");
            textLineManager.setTextOpacity(progress, (int) value);
        }

        // Color Type
        if (options.containsKey("Color_Type")) {
            String type = (String) options.get("Color_Type");

            // Color_Color may arrive as an int colour or as a string parsed by Color.parseColor.
            if (type.equals("SIMPLE_COLOR")) {
                // 1. Color Simple
                if (options.get("Color_Color") instanceof Integer) {
                    int color = (Integer) options.get("Color_Color");
                    textLineManager.setTextColor(color);
                } else {
                    textLineManager.setTextColor(Color.parseColor((String) options.get("Color_Color")));
                }
            } else if (type.equals("GRADIENT")) {
                // 2. Gradient
                int startColor = (int) options.get("Color_Start_Color");
                int endColor = (int) options.get("Color_End_Color");
                textLineManager.setTextColorGradient(startColor, endColor);
            } else if (type.equals("TWO_TONE")) {
                // Builds a square bitmap the size of the text, start colour in the top half and
                // end colour in the bottom; e.g. text size 48 gives 48 x 48 split at row 24.
                // drawTextLineAt scales this pattern per line.
                int textSize = (int) textLineManager.getTextSize();
                Bitmap bitmap = Bitmap.createBitmap(textSize, textSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);

                // upper paint
                int color1 = (int) options.get("Color_Start_Color");
                paint.setColor(color1);
                canvas.drawRect(0, 0, textSize, textSize / 2, paint);

                // bottom paint
                int color2 = (int) options.get("Color_End_Color");
                paint.setColor(color2);
                canvas.drawRect(0, textSize / 2, textSize, textSize, paint);

                canvas.setBitmap(null);
                textLineManager.setTextColorPattern(TextLineManager.ColorType.TWO_TONE, bitmap);

            } else if (type.equals("PATTERN")) {
                // 3. Pattern
                String colorPattern = (String) options.get("Color_Pattern");

                textLineManager.setTextColorPattern(TextLineManager.ColorType.PATTERN, AssetUtil.getBitmap(colorPattern));
            }
        }

        // Shadow Value
        if (options.containsKey("Style_Shadow_Distance_Progress") && options.containsKey("Style_Shadow_Distance_Value")) {

            int progress = (Integer) options.get("Style_Shadow_Distance_Progress");
            float value = (Float) options.get("Style_Shadow_Distance_Value");
            textLineManager.setTextShadowDistance(progress, value);
        }

        // Stroke Value
        if (options.containsKey("Style_Stroke_Thickness_Progress") && options.containsKey("Style_Stroke_Thickness_Value")) {
            int progress = (Integer) options.get("Style_Stroke_Thickness_Progress");
            float value = (Float) options.get("Style_Stroke_Thickness_Value");
            textLineManager.setTextStrokeThickness(progress, value);
        }

        // Shadow Color
        if (options.containsKey("Style_Shadow_Color")) {
            int color = (int) options.get("Style_Shadow_Color");
            textLineManager.setTextShadowColor(color);
        }

        // Stroke Color
        if (options.containsKey("Style_Stroke_Color")) {
            int color = (int) options.get("Style_Stroke_Color");
            textLineManager.setTextStrokeColor(color);
        }

        // Shadow option
        if (options.containsKey("Style_Shadow_Option")) {
            boolean option = (boolean) options.get("Style_Shadow_Option");
            textLineManager.setTextStyleShadowOptionFlag(option);
        }

        // Shadow Flag
        if (options.containsKey("Style_Shadow_Flag")) {
            boolean flag = (boolean) options.get("Style_Shadow_Flag");
            textLineManager.setTextShadowFlag(flag);
        }

        // Stroke Flag
        if (options.containsKey("Style_Stroke_Flag")) {
            boolean flag = (boolean) options.get("Style_Stroke_Flag");
            textLineManager.setTextStrokeFlag(flag);
        }


        // Label type
        if (options.containsKey("Label_Type")) {
            // Any Label_Type other than SIMPLE_COLOR is handled as a pattern; a null or empty name
            // is passed on with a null bitmap.
            String type = (String) options.get("Label_Type");

            if (type.equals("SIMPLE_COLOR")) {

                // 1. Color Simple
                int color = (int) options.get("Label_Color");
                textLineManager.setTextLabelColor(color);

            } else {

                String labelPattern = (String) options.get("Label_Pattern");

                // 2. Pattern
                if (labelPattern == null || labelPattern.equals("")) {
                    textLineManager.setTextLabelPattern(labelPattern, null);
                } else {
                    textLineManager.setTextLabelPattern(labelPattern, AssetUtil.getBitmap(labelPattern));
                }
            }
        }

        // Label Shadow
        if (options.containsKey("Label_Shadow_progress") && options.containsKey("Label_Shadow_value")) {

            int progress = (Integer) options.get("Label_Shadow_progress");
            float value = (Float) options.get("Label_Shadow_value");
            textLineManager.setTextLabelShadow(progress, (int) value);
        }

        // Label Opacity
        if (options.containsKey("Label_Opacity_progress") && options.containsKey("Label_Opacity_value")) {

            int progress = (Integer) options.get("Label_Opacity_progress");
            float value = (Float) options.get("Label_Opacity_value");
            textLineManager.setTextLabelOpacity(progress, (int) value);
        }

        if (isDeep) {
            refreshTextItem();
        }

        if (TextViewManager.textTabMenu == TextViewManager.TabMenuType.KEYBOARD) {

            setCursorInfo(cursorStartInfo.getCursorLineIndex(), cursorStartInfo.getCursorChildIndex(), cursorStartInfo);
            setCursorInfo(cursorStopInfo.getCursorLineIndex(), cursorStopInfo.getCursorChildIndex(), cursorStopInfo);
            setCursorPosition(false);

            if (decoItemListener != null) {
                decoItemListener.showHideCursor(true, false, false, false);
            }
        }
    }

    public void resetPrevTextLineInfo() {
        textLineManager.resetPrevTextLineInfo();
    }

    /**
     * Restores the text options saved by setTempTextOptions()
     */
    public void resetTextOptions() {
        // Replaces textOptions with the snapshot and reapplies it without a rebuild; applying also
        // merges it into currentTextOptions.
        textOptions.clear();
        textOptions.putAll(tempTextOptions);
        setTextOptions(textOptions, false);
    }

    /**
     * 적용된 텍스트 옵션을 가져오고, 현재 옵션은 비운다.
     *
     * @return text view options
     */
    public HashMap<String, Object> getAppliedTextOptions() {

        // Returns the textOptions field itself, so later changes to that map show through to the
        // caller.
        textOptions.clear();
        textOptions.putAll(currentTextOptions);

        currentTextOptions.clear();
        return textOptions;
    }

    /**
     * Return to Keyboard Menu, Multi Mode => Single Mode
     */
    public void returnToKeyboardMenu() {
        // Cursors are re-resolved from their stored numbers, so their rects match the current
        // layout before being sent.
        isCursorSingleMode = true;
        isCursorTouchForSingleTap = false;
        refreshSelectedCursorItem();
        setCursorPosition(false);

        decoItemListener.showHideCursor(true, false, false, false);
    }

    /**
     * Adjusts the scroll area for the given action bar height.
     *
     * @param keyboardHeight the action bar height
     */
    public void setActionBarHeight(float keyboardHeight) {

        // A zero height turns the bar off when it was on. Otherwise the bar counts only when the
        // text does not fit the scroll area, or its top would fall above the given height, and the
        // area's top is above that height. actionBarHeight is then the overlap; e.g. scroll top 90
        // and height 200 give 110. An unchanged height, or a case needing no bar, returns early.
        if (isActionBarEnabled && keyboardHeight == 0.0f) {
            isActionBarEnabled = false;
            actionBarHeight = 0.0f;
        } else {
            // 스크롤할 수 있는 영역 가져옴
            RectF scrollBounds = getTextScrollBounds();
            // 스크롤 할 수 있는 높이
            AGSizeF editScaleRatio = getTextEditModeScaleRatio();
            float scrollMins = editScaleRatio.width * itemRect.height();

            if(actionBarHeight == keyboardHeight){
                return;
            }

            if (scrollBounds.height() < scrollMins || scrollBounds.centerY() - scrollMins / 2.0f < keyboardHeight) {
                if(scrollBounds.top < keyboardHeight){
                    isActionBarEnabled = true;
                    actionBarHeight = keyboardHeight - scrollBounds.top;
                }
                else{
                    return;
                }

            } else{
                return;
            }
        }

        // Called for its side effects on editAreaHeight and the limits; the text is then re-laid
        // and moved.
        getCenterPosition(true);

        setStringValueToLineManager(textLineManager.getTextFullString());

        setCenterPosition();
    }

    /**
     * 텍스트 뷰 문자열을 가져온다.
     *
     * @return the string values
     */
    public String getStringValues() {
        return textLineManager.getTextFullString();
    }

    /**
     * 문자열이 비어있는지 확인한다. <br/>
     *
     * @return the boolean
     */
    public boolean isStringValueEmpty() {
        return textLineManager.isTextFullStringEmpty();
    }

    /**
     * return center point of the scaled text <br/>
     *
     * @return the text center position
     */
    public PointF getTextCenterPosition() {

        // Centre of the drawn bitmap: the scaled top-left plus half the quality-scaled item size,
        // shifted by right minus left and bottom minus top oversize. E.g. transScaled (100, 200),
        // an item of 400 x 100 at quality 2 and no oversize give (500, 300).
        float quality = getQuality();

        float xScreenHalf = transScaledX + defaultItemRect.width() / 2.0f * quality;
        float yScreenHalf = transScaledY + defaultItemRect.height() / 2.0f * quality;

        //---------------- Text OverSize Calculation
        float tmpTextMarginX = -textLineManager.getTextShadowOverSizeLeft() + textLineManager.getTextShadowOverSizeRight();
        float tmpTextMarginY = -textLineManager.getTextShadowOverSizeTop() + textLineManager.getTextShadowOverSizeBottom();

        return new PointF(xScreenHalf + tmpTextMarginX, yScreenHalf + tmpTextMarginY);
    }

    /**
     * Recomputes the edit area and limits as getCenterPosition does, then clamps transY. Short
     * text is centred in the scroll area; tall text snaps to the nearer anchor when outside them.
     * transScaledY is set here directly, because the move goes through dragRectTo rather than
     * dragTextTo.
     */
    public void resetScrollPosition() {

        PointF ret = new PointF();
        float quality = getQuality();

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        editAreaHeight = displayMetrics.heightPixels - KeyboardManager.getKeyboardHeight();

        // 스크롤 할 수 있는 영역 가져옴
        RectF scrollBounds = getTextScrollBounds();
        // 스크롤 할 수 있는 높이
        AGSizeF editSize = getTextEditModeScaleRatio();
        float scaledItemHeight = editSize.width * itemRect.height();

        float yMax = scrollBounds.bottom;
        float yMin = scrollBounds.top;

        // 첫번째 라인의 첫번째 글자, 현재 STOP 커서 글자
        RectF firstLineBounds = textLineManager.getCharBoundsListAt(0).get(0);
        RectF currentLineBounds = cursorStopInfo.getSelectedItemBounds();

        float height = firstLineBounds.height();
        SCROLL_TO_TOP_LIMIT = yMax - scaledItemHeight / 2.0f - defaultItemRect.height() / 2.0f - height;
        SCROLL_TO_BOT_LIMIT = yMin + scaledItemHeight / 2.0f - defaultItemRect.height() / 2.0f;

        float SCROLL_TO_TOP_LIMIT_SCALED = yMax - scaledItemHeight / 2.0f - defaultItemRect.height() * quality / 2.0f - height;
        float SCROLL_TO_BOT_LIMIT_SCALED = yMin + scaledItemHeight / 2.0f - defaultItemRect.height() * quality / 2.0f;

        // ----------------- 스크롤 영역을 벗어났을 경우, 예외처리 해준다
        float anchorMinTop = SCROLL_TO_TOP_LIMIT + (itemRect.height() - currentLineBounds.bottom - firstLineBounds.top) * editSize.width;
        float anchorMaxBot = SCROLL_TO_BOT_LIMIT - (currentLineBounds.top - firstLineBounds.top) * editSize.width;

        float anchorMinTopScaled = SCROLL_TO_TOP_LIMIT_SCALED + (itemRect.height() - currentLineBounds.bottom - firstLineBounds.top) * editSize.width;
        float anchorMaxBotScaled = SCROLL_TO_BOT_LIMIT_SCALED - (currentLineBounds.top - firstLineBounds.top) * editSize.width;

        if (isScrollableTextSize() == false) {
            ret.y = scrollBounds.centerY() - itemRect.height() / 2.0f;
            transScaledY = scrollBounds.centerY() - itemRect.height() * quality / 2.0f;
        } else if (transY < anchorMaxBot) {
            ret.y = anchorMaxBot;
            transScaledY = anchorMaxBotScaled;
        } else if (transY > anchorMinTop) {
            ret.y = anchorMinTop;
            transScaledY = anchorMinTopScaled;
        } else {
            ret.y = transY;
        }

        dragRectTo(getTransX(), ret.y);
    }

    /**
     * Runs on each draw while flinging: moves the text to the scroller's current y. When
     * dragTextTo clamps or the scroller finishes, the fling ends and the scroll END event is
     * scheduled at once.
     */
    private void checkFlingEvent() {
        if (isFling) {

            if (scroller.computeScrollOffset()) {
                float yScaledValue = scroller.getCurrY();

                if (dragTextTo(itemRect.centerX(), yScaledValue)) {
                    invalidate();
                } else {
                    if (scroller.isFinished() == false) {
                        scroller.forceFinished(true);
                    }
                    isFling = false;

                    setTouchUpTimer(0);
                }
            } else {
                isFling = false;
                setTouchUpTimer(0);
            }
        }
    }

    /**
     * Replaces any pending timer. The task posts onTouchScrollEvent(END) to the main thread and
     * cancels its own timer. touchUpTimer is cleared only if it still refers to this timer, so a
     * newer timer set in the meantime is left alone.
     */
    private void setTouchUpTimer(long timerMs) {
        releaseTouchUpTimer();

        final Timer currentTouchUpTimer = new Timer();
        touchUpTimer = currentTouchUpTimer;
        touchUpTimerTask = new TimerTask() {
            @Override
            public void run() {
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        decoItemListener.onTouchScrollEvent(DecoView.this, DecoItem.ScrollState.END);
                        if (touchUpTimer == currentTouchUpTimer) {
                            touchUpTimer = null;
                        }
                    }
                });

                currentTouchUpTimer.cancel();
            }
        };
        touchUpTimer.schedule(touchUpTimerTask, timerMs);
    }

    /**
     * For checking touch cursor
     *
     * @param touchRawX the touch x
     * @param touchRawY the touch y
     */
    private void checkTouchedCursor(float touchRawX, float touchRawY) {

        // Hit-tests the mapped DOWN point against both handles enlarged by 30% about their
        // centres; a 40 x 60 handle becomes 52 x 78. START is tested first and wins where they
        // overlap. A hit records the handle, the finger's offset from its centre and its
        // cursorDistance; a miss zeroes them.
        isCursorTouchForSingleTap = false;

        RectF startBounds;
        RectF stopBounds;

        if (isCursorSingleMode) {
            startBounds = new RectF(cursorStartInfo.getCursorBounds(true));
            stopBounds = new RectF(cursorStopInfo.getCursorBounds(true));
        } else {
            startBounds = new RectF(cursorStartInfo.getCursorBounds(false));
            stopBounds = new RectF(cursorStopInfo.getCursorBounds(false));
        }

        PointF point = mappingPoint(touchRawX, touchRawY, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY,
                1.0f / itemScale, itemRotation,
                -transX, -transY);

        // Enlarge the cursor hit areas
        Matrix cursorBoundsMatrix1 = new Matrix();
        Matrix cursorBoundsMatrix2 = new Matrix();
        cursorBoundsMatrix1.setScale(1.3f, 1.3f, startBounds.centerX(), startBounds.centerY());
        cursorBoundsMatrix2.setScale(1.3f, 1.3f, stopBounds.centerX(), stopBounds.centerY());
        cursorBoundsMatrix1.mapRect(startBounds);
        cursorBoundsMatrix2.mapRect(stopBounds);

        if (startBounds.contains(point.x, point.y)) {
            isCursorTouch = true;
            isCursorTouchForSingleTap = true;
            cursorIndex = cursorStartInfo.getCursorIndex();

            dragStartDistanceX = point.x - startBounds.centerX();
            dragStartDistanceY = point.y - startBounds.centerY();
            cursorDistance = cursorStartInfo.getCursorDistance(isCursorSingleMode);
        } else if (stopBounds.contains(point.x, point.y)) {
            isCursorTouch = true;
            isCursorTouchForSingleTap = true;
            cursorIndex = cursorStopInfo.getCursorIndex();

            dragStartDistanceX = point.x - stopBounds.centerX();
            dragStartDistanceY = point.y - stopBounds.centerY();
            cursorDistance = cursorStopInfo.getCursorDistance(isCursorSingleMode);
        } else {
            isCursorTouch = false;
            cursorIndex = TextCursorInfo.CursorPosition.NONE;
            dragStartDistanceX = 0;
            dragStartDistanceY = 0;
            cursorDistance = 0;
        }
    }

    public boolean isCursorTouched() {
        return isCursorTouch || isCursorTouchForSingleTap;
    }

    /**
     * Starts or stops the auto scroll
     *
     * @param toggleStatus true to start, false to stop
     * @param distance     the scroll step per run
     */
    private void toggleAutoScroll(boolean toggleStatus, int distance) {

        // MESSAGE init
        if (toggleStatus) {
            // Starting posts the runnable, which then reposts itself. Stopping removes any queued
            // run and nulls the message, which checkCursorAutoScrollPosition reads as "off".
            autoScrollMessage = new Message();
            autoScrollMessage.arg1 = distance;
            autoScrollHandler.post(autoScrollRunnable);
        } else {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollMessage = null;
        }
    }

    /**
     * Starts scrolling up when the finger is above the scroll area and moving up, and down when it
     * is below and moving down. It stops once the finger is strictly back inside. A toggle happens
     * only when the direction changes.
     */
    private void checkCursorAutoScrollPosition(float touchRawX, float touchRawY, float secondDistanceY) {

        RectF scrollBounds = getTextScrollBounds();

        // 터치가 스크롤 영역 위나 아래로 벗어났을 때 오토 스크롤을 시작하고, 영역 안으로 돌아오면 멈춘다.

        int autoScrollDirection = 0;
        if (autoScrollMessage != null) {
            autoScrollDirection = autoScrollMessage.arg1;
        }

        if (touchRawY < scrollBounds.top && secondDistanceY > 0) {
            if (autoScrollDirection != AUTO_SCROLL_UP) {
                toggleAutoScroll(true, AUTO_SCROLL_UP);
            }
        } else if (touchRawY > scrollBounds.bottom && secondDistanceY < 0) {
            if (autoScrollDirection != AUTO_SCROLL_DOWN) {
                toggleAutoScroll(true, AUTO_SCROLL_DOWN);
            }
        } else if (touchRawY > scrollBounds.top && touchRawY < scrollBounds.bottom) {
            toggleAutoScroll(false, 0);
        }
    }

    private void releaseTouchUpTimer() {
        if (touchUpTimer != null) {
            touchUpTimer.cancel();
            touchUpTimer = null;
        }
    }

    private int getTouchScrollTolerance() {
        return GlobalResource.getPxInt(7);
    }

    public boolean isCustomMode() {
        return isCustomMode;
    }

    /**
     * Text opacity slider progress
     *
     * @return the text opacity progress
     */
    public int getTextOpacityProgress() {
        return textLineManager.getTextOpacityProgress();
    }

    public TextAlign getAlign() {
        return align;
    }

    public float getTransScaledX() {
        return transScaledX;
    }
    public float getTransScaledY() {
        return transScaledY;
    }

    public boolean isAddItemMode() {
        return addItemMode;
    }

    /**
     * Scale ratio that fits the text into the picture for edit mode <br/>
     *
     * @return text edit mode scale ratio
     */
    public AGSizeF getTextEditModeScaleRatio() {
        // Ratios that fit the text's total bounds into 90% of the picture on each axis; e.g. a
        // 1000-wide picture and 300-wide text give 3.0. In custom mode only the width ratio is
        // capped at DEFAULT_MAX_SCALE_SIZE.
        RectF lineRect = textLineManager.getTextTotalBounds();
        float lineRectWidth = lineRect.width();
        float lineRectHeight = lineRect.height();

        float ratioWidth = pictureRect.width() * 0.9f / lineRectWidth;
        float ratioHeight = pictureRect.height() * 0.9f / lineRectHeight;

        ratioWidth = clampingCustomScale(ratioWidth);

        return new AGSizeF(ratioWidth, ratioHeight);
    }

    private float clampingCustomScale(float ratioWidth) {
        if (isCustomMode) {
            float maxSize = DEFAULT_MAX_SCALE_SIZE;
            if (ratioWidth > maxSize) {
                ratioWidth = maxSize;
            }
        }
        return ratioWidth;
    }

    /**
     * Sets the scale quality
     *
     * @param scaleQuality the scale quality
     */
    public void setQuality(ScaleQuality scaleQuality) {

        // Maps LOW, MEDIUM and HIGH to factors 1, 2 and 3; getQuality may later lower the stored
        // factor.
        this.scaleQuality = scaleQuality;

        if (this.scaleQuality == ScaleQuality.LOW) {
            quality = getLowQuality();
        } else if (this.scaleQuality == ScaleQuality.MEDIUM) {
            quality = getMediumQuality();
        } else {
            quality = getHighQuality();
        }
    }

    public enum ScaleQuality {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * HIGH on screens of 480 dpi or more and MEDIUM otherwise; the fast choice below is one step
     * lower on each.
     */
    public ScaleQuality getDefaultProcessingScaleQuality() {
        if (GlobalFeature.getScreenDensityDpi() >= 480) {
            return ScaleQuality.HIGH;
        } else {
            return ScaleQuality.MEDIUM;
        }
    }

    public float getLowQuality() {
        return 1.0f;
    }

    public float getMediumQuality() {
        return 2.0f;
    }

    public float getHighQuality() {
        return 3.0f;
    }

    public ScaleQuality getFastProcessingScaleQuality() {
        if (GlobalFeature.getScreenDensityDpi() >= 480) {
            return ScaleQuality.MEDIUM;
        } else {
            return ScaleQuality.LOW;
        }
    }

    public ScaleQuality getResultScaleQuality() {
        return ScaleQuality.HIGH;
    }

    /**
     * Quality clamped to the maximum texture length
     *
     * @return the float
     */
    public float getQuality() {

        // Lowers the stored quality when item height times quality exceeds the texture length,
        // capped at 4096; e.g. height 2000 at 3 becomes 2.048. Only setQuality raises it again.
        int height = (int) itemRect.height();
        float totalQuality = (float) GlobalFeature.getGlMaximumTextureLength();

        if (totalQuality > 4096) totalQuality = 4096;

        if (quality * (float) height > totalQuality) {
            quality = totalQuality / (float) height;
        }
        return quality;
    }

    /**
     * Bounds of the selected lines in view coordinates
     *
     * @param includeCursor the include cursor
     * @return selected text bounds
     */
    public RectF getSelectedTextBounds(boolean includeCursor) {

        // Spans from the top of the START line to the bottom of the STOP line, or of the STOP
        // handle when includeCursor is set, across the full text width. The result is mapped to
        // the screen by itemScale and translation.
        RectF startRect = textLineManager.getTextLineBoundsAt(cursorStartInfo.getCursorLineIndex());
        RectF stopRect;
        if (includeCursor) {
            stopRect = cursorStopInfo.getCursorBounds(true);
        } else {
            stopRect = textLineManager.getTextLineBoundsAt(cursorStopInfo.getCursorLineIndex());
        }

        RectF totalRect = textLineManager.getTextTotalBounds();
        totalRect.top = startRect.top;
        totalRect.bottom = stopRect.bottom;

        RectF rectF = mappingRect(totalRect, defaultItemRect.centerX(), defaultItemRect.centerY(),
                itemScale, 0.0f, transX, transY);

        return rectF;
    }

    /**
     * Label spacing (Label Text Distance)
     *
     * @return the label spacing
     */
    private int getLabelSpacing() {
        // Labels reserve 12 units, split half on each side by the drawing and hit-test code.
        int labelSpacing = 0;
        if (textLineManager.isLabel()) {
            labelSpacing = 12;
        }
        return labelSpacing;
    }

    /**
     * Return to current TextLineManager
     *
     * @return text line manager
     */
    public TextLineManager getTextLineManager() {
        return textLineManager;
    }

    public int getLetterSpacingProgress() {
        return textLineManager.getLetterSpacingProgress();
    }

    public float getLetterSpacingSize() {
        return textLineManager.getLetterSpacingSize();
    }

    public int getLineSpacingProgress() {
        return textLineManager.getLineSpacingProgress();
    }

    public float getLineSpacingSize() {
        return textLineManager.getLineSpacingSize();
    }

    public int getTextShadowDistanceProgress() {
        return textLineManager.getTextShadowDistanceProgress();
    }

    /**
     * Text stroke thickness progress
     *
     * @return the text stroke thickness progress
     */
    public int getTextStrokeThicknessProgress() {
        return textLineManager.getTextStrokeThicknessProgress();
    }

    /**
     * Snapshots textOptions for resetTextOptions and restarts currentTextOptions from the same
     * values.
     */
    public void setTempTextOptions() {
        tempTextOptions.clear();
        tempTextOptions.putAll(textOptions);

        currentTextOptions.clear();
        currentTextOptions.putAll(textOptions);
    }

    /**
     * Creates the line manager, gesture detector and option maps; setDefaultValues, addTextItem,
     * clone and the touch code read them.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        textLineManager = new TextLineManager();

        mGestureEditListener = new GestureEditListener();
        mGestureEditDetector = new GestureDetector(context, mGestureEditListener, null, true);

        // TextView options initialize
        currentTextOptions = new HashMap<>();
        tempTextOptions = new HashMap<>();
        textOptions = new HashMap<>();
    }

    public boolean isTextShadowOn() {
        return textLineManager.isShadow();
    }

    public boolean isTextStrokeOn() {
        return textLineManager.isStroke();
    }

    public HashMap<String, Object> getTextOptions() {
        return textOptions;
    }

    public Paint getTextPaint() {
        return textLineManager.getTextPaint();
    }

    public boolean isTextLongPressed() {
        return isTextLongPressed;
    }

    public boolean isCursorSingleMode() {
        return isCursorSingleMode;
    }

    /**
     * transX/transY shifted by right minus left and bottom minus top oversize, the same correction
     * getTextCenterPosition applies.
     */
    public PointF getTranslatePosition() {
        float translatedX = getTransX();
        float translatedY = getTransY();

        float translateMarginX = -textLineManager.getTextShadowOverSizeLeft() + textLineManager.getTextShadowOverSizeRight();
        float translateMarginY = -textLineManager.getTextShadowOverSizeTop() + textLineManager.getTextShadowOverSizeBottom();

        translatedX = translatedX + translateMarginX;
        translatedY = translatedY + translateMarginY;

        return new PointF(translatedX, translatedY);
    }

    public RectF getCursorStartBounds() {
        return cursorStartInfo.getCursorBounds(true);
    }

    public int getCursorStartNumber() {
        return cursorStartInfo.getCursorNumber();
    }

    public RectF getCursorStopBounds() {
        return cursorStopInfo.getCursorBounds(true);
    }

    public int getCursorStopNumber() {
        return cursorStopInfo.getCursorNumber();
    }

    public void setSelection(int startPosition, int endPosition) {
        setSelection(startPosition, endPosition, isCursorSingleMode);
    }

    public void setSelection(int startPosition, int endPosition, boolean isSelectMode) {
        setSelection(startPosition, endPosition, isSelectMode, false);
    }

    /**
     * Sets the mode, then places the cursors by whole-text position. Equal positions copy START
     * into STOP so both share one rect, and the result reaches the listener through
     * setCursorPosition.
     */
    public void setSelection(int startPosition, int endPosition, boolean isSelectMode, boolean isAnimation) {

        isCursorSingleMode = isSelectMode;

        cursorStartInfo.resetCursorAreaIndex();
        cursorStopInfo.resetCursorAreaIndex();

        setCursorInfo(startPosition, cursorStartInfo);
        if (startPosition == endPosition) {
            cursorStopInfo.setCursorBounds(cursorStartInfo);
        } else {
            setCursorInfo(endPosition, cursorStopInfo);
        }

        setCursorPosition(isAnimation);
        invalidate();
    }

}
