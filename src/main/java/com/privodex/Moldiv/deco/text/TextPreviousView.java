/*
 * Shows a live preview of one text stamp from a static list shared by all instances, and forwards
 * editing calls to whichever entry selected_preview_stamp points at. Most methods index that list
 * with the selection, so they need a valid index first. addText, copyTextValue, removeStamp and
 * sortList each leave the selection on the list's last entry. onDraw draws the selected Text at
 * the size recorded by onSizeChanged, then a blinking cursor. The blink comes from a
 * self-rescheduling Handler loop that steps the cursor paint's alpha, and the attach and detach
 * callbacks pause and resume it.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class TextPreviousView extends ImageView {

    //  TextStamp Variables
    public static ArrayList<Text> text_value = new ArrayList<Text>();                       //  하나의 인스턴스 
    /**
     * -1 means nothing is selected; onDraw then draws only the ImageView content and getTextColor
     * answers white, while the other accessors index the list with this value directly.
     */
    public int selected_preview_stamp = -1;         //  현재 선택한 스탬프의 인덱스
    /**
     * Null until saveTextValue runs and again after returnToSavedTextValue has put the copy back.
     */
    public Text saved_text_value;

    //  Cursor flicker
    public boolean isCursorOn = true;
    /**
     * Stroke paint for the cursor line; its alpha is the value the fade loop steps down to make
     * the cursor blink.
     */
    private Paint mPaintCursor;
    /**
     * True when the fade loop was still queued at detach time, so onAttachedToWindow knows to
     * start it again.
     */
    private boolean isFadeLoopPaused = false;

    /**
     * Set only by onSizeChanged, so they are 0 before the first layout; new and copied Text
     * entries are built with these values.
     */
    public int viewW, viewH;

    private Context context;

    public TextPreviousView(Context context) {
        super(context);
    }

    public TextPreviousView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for loading fonts from assets in addText and setFont.
        this.context = context;

        mPaintCursor = new Paint();
        mPaintCursor.setStyle(Paint.Style.STROKE);
        mPaintCursor.setStrokeWidth(3);
        mPaintCursor.setColor(Color.WHITE);

        // Starts the cursor fade loop at once; the handler keeps requeuing itself until its
        // messages are removed.
        fadeout_cursor_handler.sendEmptyMessage(0);

        // Because the list is static it may already hold entries when this view is created, and
        // this selects the last of them.
        testFunctionForVersionL();
    }

    /**
     * Writes the bitmap as PNG under a ".text" folder, named after the current time in
     * milliseconds, for example "Text_1700000000000.png". The path is built before writing, and
     * null is returned instead when the write fails.
     */
    private String saveStampImage(Bitmap stamp) {
        String mImageName = String.format("Text_%d.png",
                System.currentTimeMillis());

        String filePath = Constants.folderPath + "/.text";
        String absolutePath = filePath + "/" + mImageName;

        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            File f = new File(filePath, mImageName);
            OutputStream outStream = new FileOutputStream(f);

            if (stamp != null) {
                // PNG is lossless, so Bitmap.compress ignores the quality value 85 here.
                stamp.compress(Bitmap.CompressFormat.PNG, 85, outStream);
            }
            outStream.close();
        } catch (FileNotFoundException e) {
            Log.e("test", "file not found");
            absolutePath = null;
        } catch (IOException e) {
            Log.e("test", "IO");
            absolutePath = null;
        }
        stamp.recycle();

        return absolutePath;
    }

    // 선택된 스탬프가 없으면 마지막 스탬프를 선택
    private void testFunctionForVersionL() {
        if (text_value != null) {
            // An empty list leaves the selection at -1.
            if (!text_value.isEmpty() && selected_preview_stamp == -1) {
                selected_preview_stamp = text_value.size() - 1;
            }
        }
    }

    /**
     * Appends a new Text sized to the current view, selects it, then gives it a default font
     * chosen by Common.language. A Korean or a Japanese locale string each gets its own asset
     * font, and any other value gets Bangers.ttf.
     */
    public void addText() {
        text_value.add(new Text(getContext(), viewW, viewH));
        selected_preview_stamp = text_value.size() - 1;

        // 언어별 기본폰트설정
        if (Common.language.equals(Locale.KOREAN.toString())) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/NanumBrush.ttf"), "NanumBrush.ttf");
        }
        else if (Common.language.equals(Locale.JAPANESE.toString())) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/RiiPopkaku_Regular.otf"), "RiiPopkaku_Regular.otf");
        }
        else {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/Bangers.ttf"), "Bangers.ttf");
        }
    }

    /**
     * Appends a copy of the entry at index, rebuilt for the current view size, and selects the
     * copy while the source stays in place; with 3 entries, copying index 0 gives 4 entries with
     * the selection at 3.
     */
    public void copyTextValue(int index) {
        text_value.add(text_value.size(), text_value.get(index).copyForTextStamp(viewW, viewH));
        selected_preview_stamp = text_value.size() - 1;
    }

    /**
     * Like most accessors below, this reads the selected entry directly, so selected_preview_stamp
     * has to be a valid index rather than -1.
     */
    public int getColorItemIndex() {
        return text_value.get(selected_preview_stamp).getColorItemIndex();
    }

    public int getColorType() {
        return text_value.get(selected_preview_stamp).getColorType();
    }

    public int getCursorPosition() {
        return text_value.get(selected_preview_stamp).getCursorPosition();
    }

    public String getFontName() {
        return text_value.get(selected_preview_stamp).getFontName();
    }

    public int getFontProgressValue() {
        return text_value.get(selected_preview_stamp).getFontProgressValue();
    }

    public int getLabelAlpha() {
        return text_value.get(selected_preview_stamp).getLabelAlpha();
    }

    public int getLabelColor() {
        return text_value.get(selected_preview_stamp).getLabelColor();
    }

    public int getLabelPosition() {
        return text_value.get(selected_preview_stamp).label_position;
    }

    public String getMsg() {
        return text_value.get(selected_preview_stamp).msg;
    }

    public int[] getPageValues() {
        return text_value.get(selected_preview_stamp).getPageValues();
    }

    public int getShadowProgress() {
        return text_value.get(selected_preview_stamp).getShadowProgress();
    }

    public boolean getShadowStyle() {
        return text_value.get(selected_preview_stamp).getShadowStyle();
    }

    public boolean getShadowToggle() {
        return text_value.get(selected_preview_stamp).getShadowToggle();
    }

    public int getStrokeProgress() {
        return text_value.get(selected_preview_stamp).getStrokeProgress();
    }

    public boolean getStrokeToggle() {
        return text_value.get(selected_preview_stamp).getStrokeToggle();
    }

    public int getStylePosition() {
        return text_value.get(selected_preview_stamp).style_position;
    }

    public int getTextColor() {
        // Only this getter handles the -1 nothing-selected state, answering white instead of
        // reading the list.
        if (selected_preview_stamp == -1) return Color.WHITE;
        return text_value.get(selected_preview_stamp).getTextColor();
    }

    /**
     * Reads the entry at the given index rather than the selection, and gathers its font, color,
     * shadow, stroke, style and label names into a new TextInfo.
     */
    public TextInfo getTextInfo(int selectedStampId) {
        Text temp = text_value.get(selectedStampId);
        TextInfo textInfo = new TextInfo();
        textInfo.setTextInfo(temp.getFontName(false), temp.getFontColorName(), temp.getShadowColor(), temp.getShadowToggle(),
                temp.getStrokeColor(), temp.getStrokeToggle(), temp.getStyle(), temp.isCustomStyle(), temp.getLabelName());
        return textInfo;
    }

    public int getTextLength() {
        return text_value.get(selected_preview_stamp).msg.length();
    }

    /**
     * Draws the selected entry with a null canvas and zero size before reading its stamp bitmap,
     * then writes that bitmap through saveStampImage, which recycles it. Returns the PNG path, or
     * null when the write failed.
     */
    public String getTextStamp() {
        text_value.get(selected_preview_stamp).drawCanvas(null, 0, 0);
        return saveStampImage(text_value.get(selected_preview_stamp).getStamp());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selected_preview_stamp == -1) return;

        // The selected entry draws itself across the whole view, at the size cached by
        // onSizeChanged.
        text_value.get(selected_preview_stamp).drawCanvas(canvas, viewW, viewH);

        // 커서표시
        if (!text_value.get(selected_preview_stamp).getCursor().isEmpty()) {
            // isCursorOn hides the cursor entirely; the fade loop only changes its brightness
            // while it is shown.
            if (isCursorOn) {
                // The cursor is a vertical line at the x stored for the current cursor position.
                // It runs from a quarter to one and a quarter of the text height, so a height of
                // 80 gives a line from y 20 to 100.
                float height = text_value.get(selected_preview_stamp).getTextHeight();

                for (int i = 0; i < text_value.get(selected_preview_stamp).getCursor().size(); i++) {
                    float cursor = text_value.get(selected_preview_stamp).getCursor().get(text_value.get(selected_preview_stamp).getCursorPosition());
                    canvas.drawLine(cursor, height * 0.25f, cursor, height * 1.25f, mPaintCursor);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewW = w;
        this.viewH = h;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only if it was queued when the view was detached and nothing is
        // pending now, so a cursor frozen through setCursorState stays frozen.
        if (isFadeLoopPaused && !fadeout_cursor_handler.hasMessages(0)) {
            fadeout_cursor_handler.sendEmptyMessage(0);
        }
        isFadeLoopPaused = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether a fade step was queued before removing it, so the loop does not keep
        // running while the view is detached.
        isFadeLoopPaused = fadeout_cursor_handler.hasMessages(0);
        fadeout_cursor_handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Frees the entry's bitmaps before dropping it, then selects the new last entry; removing the
     * only entry sets the selection to -1, so onDraw then draws no stamp.
     */
    public void removeStamp(int selected_stamp) {
        text_value.get(selected_stamp).removeAllBitmap();
        text_value.remove(selected_stamp);
        selected_preview_stamp = text_value.size() - 1;
    }

    public void resetAllValues() {
        text_value.get(selected_preview_stamp).resetAllValues();
    }

    /**
     * Needs a prior saveTextValue. Removes the selected entry, appends the saved copy at the end
     * of the list and clears the copy without changing the index. When the selected entry was
     * already last, as after addText or sortList, the copy lands at the same index.
     */
    public void returnToSavedTextValue() {
        text_value.remove(selected_preview_stamp);
        text_value.add(saved_text_value);
        saved_text_value = null;
    }

    public void saveTextValue() {
        // Keeps a copy built by copyForTextStamp at the current view size for
        // returnToSavedTextValue.
        saved_text_value = text_value.get(selected_preview_stamp).copyForTextStamp(viewW, viewH);
    }

    public void setColorItemIndex(int index) {
        text_value.get(selected_preview_stamp).setColorItemIndex(index);
    }

    public void setColorValue(int index, boolean isChange) {
        text_value.get(selected_preview_stamp).setColorValue(index, isChange);
    }

    public void setCursorPosition(float position) {
        // Like setFont, and unlike the other setters here, this requests a redraw itself so the
        // cursor moves at once.
        text_value.get(selected_preview_stamp).setCursorPosition(position);

        invalidate();
    }

    public void setCursorPositionToLast() {
        text_value.get(selected_preview_stamp).setCursorPositionToLast();
    }

    /**
     * Drops any queued fade step and clears the paused flag. It then either restarts the loop from
     * the paint's current alpha or holds the cursor at the given alpha. The parameter shadows the
     * isCursorOn field, which this method leaves unchanged.
     */
    public void setCursorState(boolean isCursorOn, int alpha) {
        if (fadeout_cursor_handler.hasMessages(0)) {
            fadeout_cursor_handler.removeMessages(0);
        }
        isFadeLoopPaused = false;

        if (isCursorOn) {
            fadeout_cursor_handler.sendEmptyMessage(0);
        } else {
            mPaintCursor.setAlpha(alpha);
        }
    }

    public void setFont(int fontType, int index) {
        // fontType 0 picks from ListViewFontAdapter.fonts, 1 from recommend and any other value
        // from history; the chosen name is both the asset path under fonts/ and the name stored on
        // the entry.
        if (fontType == 0) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/" + ListViewFontAdapter.fonts[index]), ListViewFontAdapter.fonts[index]);
        } else if (fontType == 1) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/" + ListViewFontAdapter.recommend[index]), ListViewFontAdapter.recommend[index]);
        } else {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/" + ListViewFontAdapter.history[index]), ListViewFontAdapter.history[index]);
        }
        invalidate();
    }

    public void setFontSpace(int progress) {
        text_value.get(selected_preview_stamp).setFontSpace(progress);
    }

    public void setLabel(int position) {
        text_value.get(selected_preview_stamp).setLabel(position);
    }

    public void setLabelAlpha(int alpha) {
        text_value.get(selected_preview_stamp).setLabelAlpha(alpha);
    }

    public void setLabelColor(int position) {
        text_value.get(selected_preview_stamp).setLabelColor(position);
    }

    public void setMsg(String editor_msg) {
        text_value.get(selected_preview_stamp).setMsg(editor_msg, false);
    }

    public void setPageValues(int type, int item_pos, int color_pos, int progress) {
        text_value.get(selected_preview_stamp).setPageValues(type, item_pos, color_pos, progress);
    }

    public void setPatternValue(int color_pos, Integer pattern_position) {
        text_value.get(selected_preview_stamp).setPatternValue(color_pos, pattern_position);
    }

    public void setSelectedStampIndex(int index) {
        // Stored as given; later getters and setters index the list with it directly.
        selected_preview_stamp = index;
    }

    public void setShadow(int color_position) {
        text_value.get(selected_preview_stamp).setShadow(color_position);
    }

    public void setShadowDistance(int offsetX, float offsetY) {
        text_value.get(selected_preview_stamp).setShadowDistance(offsetX, offsetY);
    }

    public void setShadowStyle(boolean isOutline) {
        text_value.get(selected_preview_stamp).setShadowStyle(isOutline);
    }

    public boolean setShadowToggle(boolean isShadowToggle) {
        return text_value.get(selected_preview_stamp).setShadowToggle(isShadowToggle);
    }

    public void setStroke(int color_position) {
        text_value.get(selected_preview_stamp).setStroke(color_position);
    }

    public boolean setStrokeToggle(boolean isStrokeToggle) {
        return text_value.get(selected_preview_stamp).setStrokeToggle(isStrokeToggle);
    }

    public void setStrokeWidth(int width, float progress) {
        text_value.get(selected_preview_stamp).setStrokeWidth(width, progress);
    }

    public void setStyle(int position) {
        text_value.get(selected_preview_stamp).setStyle(position);
    }

    public void setTextureValue(int color_pos, int position) {
        text_value.get(selected_preview_stamp).setTextureValue(color_pos, position);
    }

    public void setToggleVertical() {
        text_value.get(selected_preview_stamp).setToggleVertical();
    }

    public void sortList() {
        // Moves the selected entry to the end of the list and keeps it selected there: [A, B, C]
        // with A selected becomes [B, C, A] with index 2.
        Text temp = text_value.remove(selected_preview_stamp);
        text_value.add(text_value.size(), temp);
        selected_preview_stamp = text_value.size() - 1;
    }

    /**
     * Each message lowers the cursor alpha by 5, redraws and requeues immediately. Starting from
     * 255, it takes 51 steps to reach 0, which is replaced by 255. That full-alpha frame is held
     * for 250 ms before the next fade begins. The Handler runs on the looper of the thread that
     * builds the view.
     */
    private final Handler fadeout_cursor_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int alpha = mPaintCursor.getAlpha();
            alpha = alpha - 5;
            if (alpha == 0) alpha = 255;
            mPaintCursor.setAlpha(alpha);
            invalidate();

            if (alpha == 255) this.sendEmptyMessageDelayed(0, 250);
            else this.sendEmptyMessage(0);
        }
    };
}
