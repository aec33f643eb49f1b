/*
 * Holds the settings of one editable text decoration and renders it with Android's Canvas: the
 * message, font, spacing, a fill colour, gradient, pattern or texture, a shadow and stroke style,
 * and an optional background label. Setters only record values. drawCanvas is the single render
 * path. It resets the four paints, measures the message to derive textW, textH and the padded
 * block size fullW by fullH, and either draws into a fresh stamp bitmap (null canvas) or scales
 * and centres onto the caller's canvas. It then draws the label and runs setTextStyle, which may
 * draw the text several times with the sub paints under the main paint. Each horizontal pass
 * records glyph x positions in cursor_point, and setCursorPosition maps a touch x back to an index
 * using the left and scale_r kept from the last render. The pattern, label-cap and stamp bitmaps
 * belong to this object and are recycled by the remove helpers.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.privodex.Moldiv.R;

import java.util.ArrayList;

public class Text {

    /**
     * Set by setColorValue. It decides whether the fill name reads "ColorPalette" or a hex code,
     * and the copy methods carry it over.
     */
    public boolean isColorPalette;

    // Private values.
    private final int ITEM_MAX_SIZE = 2000;
    /**
     * viewW only sizes the text in thumbnail mode (10% of it). The constructor's height argument
     * is not stored.
     */
    private Context context;
    private int viewW;
    /**
     * fullW and fullH are the padded block size from the last drawCanvas. setGradientPattern and
     * setColorTypeForPaint also read them to size or re-check a gradient pattern.
     */
    private int fullW;
    private int fullH;
    /**
     * Offset of the block's top-left on the caller's canvas, set only by the external-canvas path
     * of drawCanvas. setCursorPosition reads left to undo that placement.
     */
    private int left;
    private int top;

    private Typeface font;
    private String fontName;
    /**
     * Lazily computed by getFontSize and kept once non-zero, so later display changes do not alter
     * it.
     */
    private float fontSize;
    /**
     * mPaintText draws the visible fill and is always the last pass. All glyph measurements use
     * it, so the extra passes line up with it.
     */
    private Paint mPaintText = new Paint();
    /**
     * Extra passes that setTextStyle draws under the main text: sub_1 for shadows, strokes and
     * blur, sub_2 for plain outlines.
     */
    private Paint mPaintText_sub_1 = new Paint();
    private Paint mPaintText_sub_2 = new Paint();
    /**
     * Paint for the background label. drawSystemLabel switches its style and shader, and
     * resetPaintValues restores them before each render.
     */
    private Paint mPaintLabel = new Paint();
    public String msg = "";
    /**
     * Raw slider value 0..100, where 50 means no extra spacing. It is kept only so callers can
     * read it back. font_r holds the derived ratio.
     */
    private int font_progress_value = 50;
    private float font_r = 0;
    /**
     * Pixel gap added between glyphs, recomputed in each drawCanvas as font_r times a per-glyph
     * width.
     */
    private float font_space_size;

    /**
     * One of COLOR_MENU, PATTERN_MENU or TEXTURE_MENU. setColorTypeForPaint reads it to choose a
     * flat colour or a bitmap shader.
     */
    private int color_type = COLOR_MENU;
    private int color = Color.WHITE;
    private int shadow_color = Color.BLACK;
    private int stroke_color = Color.BLACK;
    /**
     * Either a gradient code in 2..31, built in code by setGradientPattern, or a drawable resource
     * id decoded as a bitmap.
     */
    private int pattern_index;

    private int texture_position;
    private int pattern_position;

    /**
     * Bitmap behind the text shader in pattern or texture mode. It is recycled before every
     * replacement and by removeAllBitmap.
     */
    private Bitmap pattern;

    private boolean isSoft = false;
    private boolean shadowToggle = true;
    private boolean strokeToggle = false;

    /**
     * 0 means plain text, CUSTOM_STYLE (1) uses the shadow and stroke fields, and 2..13 select the
     * fixed presets in setTextStyle.
     */
    public int style_position = 0;
    /**
     * Slider values stored for reading back. Drawing uses only the distance ratios below.
     */
    private int shadow_progress = 133;
    private int stroke_progress = 60;
    /**
     * In the custom style the shadow offset is shadow_distance_r * 4 and the stroke width is
     * stroke_distance_r * 3. The default 1.2 gives a 4.8 px offset and a 3.6 px stroke.
     */
    private float shadow_distance_r = 1.2f;
    private float stroke_distance_r = 1.2f;

    /**
     * label_position 0 draws nothing, CUSTOM_LABEL (1) fills with label_color at label_alpha,
     * 2..10 are drawn in code, and values above 10 are built from drawable cap images.
     */
    private int label_color = Color.CYAN;
    public int label_position = 0;
    private int label_alpha = 125;
    private Bitmap label_cap_1;
    private Bitmap label_cap_2;
    private Bitmap label_cap_3;
    private Shader labelShader;

    // Positions.
    private ArrayList<Float> cursor_point = new ArrayList<>();
    /**
     * Padding at each end of the block along the text direction, equal to the text size. It is
     * also the x of the first glyph, which getStartX exposes.
     */
    private float cap_size;

    /**
     * Fill modes stored in color_type. CUSTOM_LABEL and CUSTOM_STYLE share the value 1, matching
     * case 1 in drawSystemLabel and setTextStyle.
     */
    public static final int COLOR_MENU = 100;
    public static final int PATTERN_MENU = 200;
    public static final int TEXTURE_MENU = 300;
    public static final int CUSTOM_LABEL = 1;
    public static final int CUSTOM_STYLE = 1;
    private int color_item_index;

    /**
     * Caret index into cursor_point. setMsg shifts it by the change in message length and
     * setCursorPosition sets it from a touch.
     */
    private int cursor;
    /**
     * Scale applied in the last drawCanvas. setCursorPosition reuses it to map touch coordinates.
     */
    private float scale_r;
    /**
     * Four values stored and returned as the same array, without any interpretation here.
     */
    private int[] page_values = new int[4];

    /**
     * textW is the message width including inter-glyph spacing. textH is the measured glyph
     * height, or the stacked height in vertical layout. text_gap_size is vertical padding derived
     * from them.
     */
    private int textW; // msg width
    private int textH;
    private int text_gap_size;

    /**
     * RGB hex of the fill with alpha masked off, e.g. white gives "#FFFFFF". Pattern and texture
     * setters replace it with a name.
     */
    public String colorTypeNameWithColor = String.format("#%06X", (0xFFFFFF & Color.WHITE));

    /**
     * Bitmap produced when drawCanvas gets a null canvas. It is recycled and replaced on the next
     * such call.
     */
    private Bitmap stamp;

    /**
     * True while rendering into the stamp. Vertical layout takes effect only when both isOkButton
     * and isVertical are set.
     */
    private boolean isOkButton;
    private boolean isThumbnail;
    private boolean isVertical;

    //constructors.
    public Text(Context context, int width, int height) {

        // The context must be assigned before resetPaintValues, because getFontSize reads display
        // metrics and resources from it.
        this.context = context;
        viewW = width;

        resetPaintValues();


    }

    /**
     * Restores the style settings to their defaults. msg, cursor, isVertical, font_progress_value,
     * isColorPalette, the fill name and any pattern bitmap are left as they are. fontName becomes
     * "" so later name checks get a non-null string.
     */
    public void resetAllValues() {
        fontName = "";
        font = null;
        font_r = 0;
        color_type = COLOR_MENU;
        color = Color.WHITE;
        shadow_color = Color.BLACK;
        stroke_color = Color.BLACK;
        label_color = Color.CYAN;

        isSoft = false;
        shadowToggle = true;
        strokeToggle = false;

        pattern_index = 0;
        color_item_index = 0;

        style_position = 0;
        shadow_progress = 133;
        stroke_progress = 60;

        shadow_distance_r = 1.2f;
        stroke_distance_r = 1.2f;

        label_position = 0;
        label_alpha = 125;

        cursor_point.clear();
    }

    /**
     * Puts all four paints back to a white, filled, opaque baseline with no shadow, mask filter or
     * shader, so a preset from the previous render cannot leak into the next. Typefaces are left
     * alone, and the text shader must be reapplied by setColorTypeForPaint.
     */
    private void resetPaintValues() {
        getFontSize();

        float fontSize = this.fontSize;
        // Thumbnails size text from the view width, e.g. viewW 300 gives 30 px, instead of the
        // screen-based size.
        if (isThumbnail)
            fontSize = viewW * 0.1f;

        mPaintText.setTextSize(fontSize);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setAntiAlias(true);
        mPaintText.setAlpha(255);
        mPaintText.setStrokeWidth(3);
        mPaintText.clearShadowLayer();
        mPaintText.setMaskFilter(null);
        mPaintText.setShader(null);
        
        mPaintText_sub_1.setTextSize(fontSize);
        mPaintText_sub_1.setColor(Color.WHITE);
        mPaintText_sub_1.setStyle(Paint.Style.FILL);
        mPaintText_sub_1.setAntiAlias(true);
        mPaintText_sub_1.setAlpha(255);
        mPaintText_sub_1.setStrokeWidth(3);
        mPaintText_sub_1.clearShadowLayer();
        mPaintText_sub_1.setMaskFilter(null);
        mPaintText_sub_1.setShader(null);

        mPaintText_sub_2.setTextSize(fontSize);
        mPaintText_sub_2.setColor(Color.WHITE);
        mPaintText_sub_2.setStyle(Paint.Style.FILL);
        mPaintText_sub_2.setAntiAlias(true);
        mPaintText_sub_2.setAlpha(255);
        mPaintText_sub_2.setStrokeWidth(3);
        mPaintText_sub_2.clearShadowLayer();
        mPaintText_sub_2.setMaskFilter(null);
        mPaintText_sub_2.setShader(null);

        mPaintLabel.setAntiAlias(true);
        mPaintLabel.setStyle(Paint.Style.FILL);
        mPaintLabel.setColor(Color.WHITE);
        mPaintLabel.setStrokeWidth(3);
        mPaintLabel.setAlpha(255);
        mPaintLabel.setShader(null);
    }

    // SETTER
    // message
    public void setMsg(String msg, boolean isForThumb) {
        // Moves the caret by the change in length, so appending one character to "abc" moves the
        // cursor from 3 to 4, and deleting one moves it back. The result is not clamped to the
        // message length.
        int len = msg.length() - this.msg.length();
        cursor += len;

        this.msg = msg;

        // Thumbnail copies go through setThumbMsg, which may shorten this.msg after it has just
        // been assigned.
        if (isForThumb)
            setThumbMsg(this.msg);
    }

    public void setPageValues(int first, int second, int third, int fourth) {
        page_values[0] = first;
        page_values[1] = second;
        page_values[2] = third;
        page_values[3] = fourth;
    }

    /**
     * Only the three text paints get the typeface. fontName must be non-null before a horizontal
     * render, because customTextStartPoint calls equalsIgnoreCase on it.
     */
    public void setFont(Typeface font, String font_name) {
        this.font = font;
        this.fontName = font_name;
        mPaintText.setTypeface(font);
        mPaintText_sub_1.setTypeface(font);
        mPaintText_sub_2.setTypeface(font);
    }

    public void setFontSpace(int progress) {
        font_progress_value = progress;
        // Maps the slider to a spacing ratio: 0 gives -0.3, 25 gives -0.15, 50 gives 0, 75 gives
        // 0.5 and 100 gives 1.0. The lower half is compressed to at most 30% tighter, while the
        // upper half can double the gap.
        if (progress < 50)
            font_r = ((float)progress * 0.01f / 0.5f * 0.3f + 0.7f) - 1f;
        else if (progress > 50)
            font_r = ((float)progress * 0.01f / 0.5f) - 1f;
        else
            font_r = 0;
    }

    //Col7 RectMenu
    public void setColorItemIndex(int index) {
        this.color_item_index = index;
    }

    //Col8 RectPallete
    public void setColorValue(int color, boolean isPalette) {
        // Switches to flat-colour mode. The previous pattern bitmap is recycled because
        // setColorTypeForPaint then only sets a colour.
        isColorPalette = isPalette;
        color_type = COLOR_MENU;
        if(isColorPalette) {
            colorTypeNameWithColor = "ColorPalette";
        } else {
            // Alpha is dropped, e.g. 0x80112233 is shown as "#112233".
            colorTypeNameWithColor = String.format("#%06X", (0xFFFFFF & color));
        }

        removePatternBitmap();

        this.color = color;
        setColorTypeForPaint();
    }
    
    //RectMenu
    public void setPatternValue(int position, Integer value) {
        // position is 1-based into ColorIconList.shadow_color_pattern_list. The colour taken from
        // that list becomes the pattern's shadow and blur colour in setTextStyle.
        color_type = PATTERN_MENU;
        pattern_position = position;

        colorTypeNameWithColor = "Pattern " + position;

        pattern_index = value;

        removePatternBitmap();
        color = Color.parseColor(ColorIconList.shadow_color_pattern_list[position-1]);

        // Codes 2..31 are drawn in code, sized from the current fullW and fullH. Any other value
        // is decoded as a drawable resource id.
        if(value > 1 && value < 32)
            setGradientPattern(value);
        else
            pattern = BitmapFactory.decodeResource(context.getResources(), value);

        setColorTypeForPaint();
    }

    //RectMenu
    public void setTextureValue(int position, int value) {
        // Like setPatternValue but for textures. The texture bitmap is always tiled as-is, never
        // rebuilt to fit the block size.
        color_type = TEXTURE_MENU;
        texture_position = position;

        colorTypeNameWithColor = "Texture " + position;

        pattern_index = value;

        removePatternBitmap();
        color = Color.parseColor(ColorIconList.shadow_color_texture_list[position-1]);

        if(pattern == null) {
            pattern = BitmapFactory.decodeResource(context.getResources(), value);

            setColorTypeForPaint();
        }
    }

    /**
     * Builds a square bitmap whose side is the block's shorter side. Codes 2..20 fill it with a
     * two-colour linear gradient, and 21..31 split it into two flat halves. For fullW 600 and
     * fullH 200, size is 200 and mid is 100, so the halves are top and bottom.
     */
    private void setGradientPattern(int res_id){

        int size = (fullW > fullH ? fullH : fullW);

        int mid = (int)((float)size * 0.5f);

        Rect rect = new Rect(0, 0, size, size);

        Rect left_rect = null;
        Rect right_rect = null;

        // The split follows the block's short axis: a tall block is split left and right, a wide
        // one top and bottom.
        if (fullW < fullH) {
            left_rect = new Rect(0, 0, mid, size);
            right_rect = new Rect(mid, 0, size, size);
        } else {
            left_rect = new Rect(0, 0, size, mid);
            right_rect = new Rect(0, mid, size, size);
        }

        pattern = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pattern);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // The gradient ends at 85% of the side and is mirrored beyond that, e.g. side 200 gives a
        // 170 px ramp.
        int gradientSize = (int)((float)size * 0.85f);

        switch (res_id){
            case 2: //gray (2)
                paint.setShader(createGradient(gradientSize, "#ffffff", "#7d7d7d"));
                canvas.drawRect(rect, paint);
                break;
            case 3: //yellow
                paint.setShader(createGradient(gradientSize, "#fff4b8", "#fedd27"));
                canvas.drawRect(rect, paint);
                break;
            case 4: //gold
                paint.setShader(createGradient(gradientSize, "#ffdb16", "#d19900"));
                canvas.drawRect(rect, paint);
                break;
            case 5: //orange
                paint.setShader(createGradient(gradientSize, "#ffbb5b", "#fc6e02"));
                canvas.drawRect(rect, paint);
                break;
            case 6: // deep orange
                paint.setShader(createGradient(gradientSize, "#ff7d14", "#b53900"));
                canvas.drawRect(rect, paint);
                break;
            case 7: // pink
                paint.setShader(createGradient(gradientSize, "#ff9cae", "#c75469"));
                canvas.drawRect(rect, paint);
                break;
            case 8: // rose (8)
                paint.setShader(createGradient(gradientSize, "#ff617e", "#a31f37"));
                canvas.drawRect(rect, paint);
                break;
            case 9: // scarlet (9)
                paint.setShader(createGradient(gradientSize, "#ff3a1c", "#7a0000"));
                canvas.drawRect(rect, paint);
                break;
            case 10: // yellowgreen (10)
                paint.setShader(createGradient(gradientSize, "#ddff83", "#7edf30"));
                canvas.drawRect(rect, paint);
                break;
            case 11: // green (11)
                paint.setShader(createGradient(gradientSize, "#c4ff3b", "#5d8207"));
                canvas.drawRect(rect, paint);
                break;
            case 12: // dark green (12)
                paint.setShader(createGradient(gradientSize, "#85ff51", "#078f19"));
                canvas.drawRect(rect, paint);
                break;
            case 13: // mint (13)
                paint.setShader(createGradient(gradientSize, "#1fff9e", "#226b55"));
                canvas.drawRect(rect, paint);
                break;
            case 14: // light blue (14)
                paint.setShader(createGradient(gradientSize, "#a1dbff", "#1b9ff4"));
                canvas.drawRect(rect, paint);
                break;
            case 15: // blue (15)
                paint.setShader(createGradient(gradientSize, "#45bdff", "#0065b2"));
                canvas.drawRect(rect, paint);
                break;
            case 16: // purple
                paint.setShader(createGradient(gradientSize, "#c490ff", "#8725f5"));
                canvas.drawRect(rect, paint);
                break;
            case 17: // midnight
                paint.setShader(createGradient(gradientSize, "#7700ff", "#2e0063"));
                canvas.drawRect(rect, paint);
                break;
            case 18: // brown
                paint.setShader(createGradient(gradientSize, "#967d60", "#473a29"));
                canvas.drawRect(rect, paint);
                break;
            case 19: // dark gray
                paint.setShader(createGradient(gradientSize, "#454545", "#1c1c1c"));
                canvas.drawRect(rect, paint);
                break;
            case 20: // black
                paint.setShader(createGradient(gradientSize, "#292929", "#000000"));
                canvas.drawRect(rect, paint);
                break;
            // Two-tone styles ignore the shader and paint two flat rectangles, in the orientation
            // chosen above.
            case 21: //style 1
                paint.setColor(Color.parseColor("#deba8c"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#cc5843"));
                canvas.drawRect(right_rect, paint);
                break;
            case 22: //style 2
                paint.setColor(Color.parseColor("#ff9000"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#ff6000"));
                canvas.drawRect(right_rect, paint);
                break;
            case 23: //style 3
                paint.setColor(Color.parseColor("#4fdc98"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#d45a44"));
                canvas.drawRect(right_rect, paint);
                break;
            case 24: //style 4
                paint.setColor(Color.parseColor("#d5ff43"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#e54222"));
                canvas.drawRect(right_rect, paint);
                break;
            case 25: //style 5
                paint.setColor(Color.parseColor("#dfd0bf"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#51b4b0"));
                canvas.drawRect(right_rect, paint);
                break;
            case 26: //style 6
                paint.setColor(Color.parseColor("#61b8d3"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#da5127"));
                canvas.drawRect(right_rect, paint);
                break;
            case 27: //style 7
                paint.setColor(Color.parseColor("#fec62f"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#6faa11"));
                canvas.drawRect(right_rect, paint);
                break;
            case 28: //style 8
                paint.setColor(Color.parseColor("#70cc8f"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#fab23a"));
                canvas.drawRect(right_rect, paint);
                break;
            case 29: //style 9
                paint.setColor(Color.parseColor("#3db9ad"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#d64f77"));
                canvas.drawRect(right_rect, paint);
                break;
            case 30: //style 10
                paint.setColor(Color.parseColor("#f86ea9"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#c3457b"));
                canvas.drawRect(right_rect, paint);
                break;
            case 31: //style 11
                paint.setColor(Color.parseColor("#f0bd4f"));
                canvas.drawRect(left_rect, paint);

                paint.setColor(Color.parseColor("#5a5fa8"));
                canvas.drawRect(right_rect, paint);
                break;

        }

    }

    /**
     * A tall block gets a horizontal ramp and a wide block a vertical one, both running from 0 to
     * size. MIRROR tiling reflects the ramp so the bitmap has no hard edge.
     */
    private LinearGradient createGradient(int size, String str1, String str2) {
        if (fullW < fullH) {
            return new LinearGradient(0, 0, size, 0, Color.parseColor(str1), Color.parseColor(str2), Shader.TileMode.MIRROR);
        } else {
            return new LinearGradient(0, 0, 0, size, Color.parseColor(str1), Color.parseColor(str2), Shader.TileMode.MIRROR);
        }
    }

    //Col11
    public void setCursorPositionToLast() {
        // After a horizontal render cursor_point has msg.length()+1 entries, so this puts the
        // caret after the last character. An empty list gives -1, which is clamped to 0.
        this.cursor = cursor_point.size() - 1;
        if (cursor < 0)
            cursor = 0;
    }

    //Col12
    public void setCursorPosition(float x) {
        // x arrives in the coordinates of the canvas the text was last drawn on. Example: canvas_w
        // 1000 and fullW 1200 give scale_r 0.75 and left -100, so -100 + 600 * 0.25 = 50 is
        // subtracted and text-space 0 falls at screen x 50.
        if(msg.isEmpty()) return;

        // The left offset is subtracted, together with the shift from scaling about the canvas centre.
        x -= left + (fullW / 2) * (1f - scale_r);

        // Scans from the end and takes the last recorded boundary left of x as the caret index.
        // With boundaries 90, 150, 210 and x 160, the cursor becomes 2. A touch before the first
        // boundary gives 0.
        for(int i=cursor_point.size()-1; i >= 0; i--) {
            // Boundaries are stored unscaled, so they are scaled here to match the shifted touch
            // coordinate.
            float point = cursor_point.get(i) * scale_r;
            if (x > point) {
                this.cursor= i;
                return;
            }
            else if (i == 0 && x < point) {
                this.cursor= 0;
                return;
            }
        }
    }

    /**
     * Flipping this changes layout only for stamp renders. On an external canvas the text still
     * lays out horizontally.
     */
    public void setToggleVertical() { isVertical = !isVertical; }

    public boolean setStrokeToggle(boolean toggle) {
        return strokeToggle = toggle;
    }

    /**
     * Choosing a stroke colour also switches the stroke on, but it shows only while style_position
     * is CUSTOM_STYLE.
     */
    public void setStroke(int color) {
        stroke_color = color;
        if(!strokeToggle)
            strokeToggle = true;
    }

    /**
     * Changing the width both enables the stroke and switches to the custom style so it becomes
     * visible.
     */
    public void setStrokeWidth(int progress, float width) {
        stroke_progress = progress;
        stroke_distance_r = width;
        if(!strokeToggle)
            strokeToggle = true;
        // Moving the slider therefore replaces any preset style with the custom one.
        style_position = CUSTOM_STYLE;
    }

    //Col7
    public boolean setShadowToggle(boolean toggle) {
        return shadowToggle = toggle;
    }

    public void setShadow(int color) {
        shadow_color = color;
        if(!shadowToggle)
            shadowToggle = true;
    }

    public void setShadowStyle(boolean isSoft) {
        this.isSoft = isSoft;
        if(!shadowToggle)
            shadowToggle = true;
    }

    public void setShadowDistance(int progress, float distance) {
        shadow_progress = progress;
        shadow_distance_r = distance;
        if(!shadowToggle)
            shadowToggle = true;
        style_position = CUSTOM_STYLE;
    }

    public void setStyle(int position)
    {
        style_position = position;
    }

    /**
     * Picking a colour switches to the flat custom label. drawSystemLabel sets the colour again at
     * render time.
     */
    public void setLabelColor(int color) {
        label_color = color;

        mPaintLabel.setColor(color);

        // Likewise, setLabelAlpha moves to the custom label so the new alpha is used.
        label_position = CUSTOM_LABEL;
    }

    //Col10
    public void setLabelAlpha(int value) {
        label_alpha = value;

        label_position = CUSTOM_LABEL;
    }

    //Col9
    public void setLabel(int position) {
        this.label_position = position;
    }


    //GETTER

    public ArrayList<Float> getCursor() {
        // Returns the live list, which every horizontal drawText pass clears and rebuilds.
        return cursor_point;
    }

    public int getCursorPosition() {
        return cursor;
    }

    //Col10 String
    public String getLabelName() {
        // Position 0 maps to "NoLabel", 1 to "ColorPalette", and n above 1 to "Label n-1", e.g. 12
        // gives "Label 11".
        if(label_position == 0)
            return "NoLabel";
        else if(label_position == 1)
            return "ColorPalette";
        else
            return "Label " + String.valueOf(label_position - 1);
    }

    public boolean getShadowToggle() {
        return shadowToggle;
    }

    public boolean getStrokeToggle() {
        return strokeToggle;
    }

    /**
     * Same numbering as getLabelName: 0 is "NoStyle", 1 is "FreeStyle", and 5 gives "Style 4".
     */
    public String getStyle() {
        if(style_position == 0)
            return "NoStyle";
        else if(style_position == 1)
            return "FreeStyle";
        else
            return "Style " + String.valueOf(style_position - 1);
    }

    public boolean isCustomStyle() {
        return style_position == CUSTOM_STYLE;
    }

    public String getShadowColor() {
        return String.format("#%06X", (0xFFFFFF & shadow_color));
    }

    public String getStrokeColor() {
        return String.format("#%06X", (0xFFFFFF & stroke_color));
    }

    public boolean getShadowStyle() {
        return isSoft;
    }

    public int getColorItemIndex() { //Col7
        return color_item_index;
    }

    public int getColorType() {
        return color_type;
    }

    public int getShadowProgress() {
        return shadow_progress;
    }

    public int getStrokeProgress() {
        return stroke_progress;
    }

    public int getTextColor() {
        return color;
    }

    //Col7
    public String getFontColorName() {
        return colorTypeNameWithColor;
    }

    //Col7
    public int getLabelColor() {
        return label_color;
    }

    public int getLabelAlpha() {
        return label_alpha;
    }

    /**
     * Without the extension, everything from the last dot is cut, so "a.b.ttf" becomes "a.b". A
     * name with no dot is returned unchanged.
     */
    public String getFontName(boolean extension) {
        String f_name = fontName;
        int index;

        if(!extension)
            if((index = f_name.lastIndexOf(".")) != -1)
                f_name = f_name.substring(0, index);

        return f_name;
    }

    public String getFontName() {
        return getFontName(true);
    }

    /**
     * x of the first glyph in block coordinates, equal to the start padding.
     */
    public float getStartX() { return cap_size; }

    public float getTextHeight() { return textH; }

    public int[] getPageValues() {
        return page_values;
    }

    public int getFontProgressValue() {
        return font_progress_value;
    }

    public Paint getPaint() {
        return mPaintText;
    }

    /**
     * The bitmap belongs to this object. It is recycled by the next null-canvas drawCanvas or by
     * removeAllBitmap, so callers must not keep using it after either.
     */
    public Bitmap getStamp() {
        return stamp;
    }

    /**
     * Each remove helper recycles and then clears the reference, so later null checks and
     * setTextureValue see the bitmap as gone.
     */
    private void removeStampBitmap() {
        if(stamp != null) {
            stamp.recycle();
            stamp = null;
        }
    }

    private void removePatternBitmap() {
        if(pattern != null) {
            pattern.recycle();
            pattern = null;
        }
    }

    private void removeLabelCapBitmap() {
        if(label_cap_1 != null) {
            label_cap_1.recycle();
            label_cap_1 = null;
        }
        if(label_cap_2 != null) {
            label_cap_2.recycle();
            label_cap_2 = null;
        }
        if(label_cap_3 != null) {
            label_cap_3.recycle();
            label_cap_3 = null;
        }
    }

    /**
     * Frees every bitmap this object owns: pattern, label caps and stamp.
     */
    public void removeAllBitmap() {
        removePatternBitmap();
        removeLabelCapBitmap();
        removeStampBitmap();
    }

    /**
     * Builds an independent copy carrying the full style, sized by the new view width, for
     * rendering the text as a stamp. Caret, cursor points, page values and the spacing slider
     * value are not carried over.
     */
    public Text copyForTextStamp(int width, int height) {
        Text copy = new Text(context, width, height);

        // The copy starts with an empty message and caret 0, so setMsg places its caret at the end
        // of msg.
        copy.setMsg(msg, false);
        copy.setFont(font, fontName);
        copy.font_r = font_r;
        // The block size is copied before the fill is re-applied, so a gradient pattern is rebuilt
        // at this object's size.
        copy.fullW = fullW;
        copy.fullH = fullH;

        copy.setColorItemIndex(color_item_index);
        copy.isColorPalette = isColorPalette;

        if (color_type == PATTERN_MENU)
            copy.setPatternValue(pattern_position, pattern_index);
        else if (color_type == TEXTURE_MENU)
            copy.setTextureValue(texture_position, pattern_index);
        else
            copy.setColorValue(color, isColorPalette);

        copy.setStyle(style_position);

        copy.stroke_progress = stroke_progress;
        copy.shadow_progress = shadow_progress;
        copy.shadow_distance_r = shadow_distance_r;
        copy.stroke_distance_r = stroke_distance_r;
        copy.shadow_color = shadow_color;
        copy.stroke_color = stroke_color;
        copy.isSoft = isSoft;
        copy.shadowToggle = shadowToggle;
        copy.strokeToggle = strokeToggle;

        copy.label_position = label_position;
        copy.label_color = label_color;
        copy.label_alpha = label_alpha;

        // Measured sizes are copied, but drawCanvas recomputes them on the copy's next render.
        copy.textW = textW;
        copy.textH = textH;

        copy.isVertical = isVertical;

        return copy;
    }

    /**
     * Creates a thumbnail preview of this text with the given style index in place of the current
     * one. The message is cut to 8 characters and labels are not drawn, because drawCanvas skips
     * them in thumbnail mode.
     */
    public Text copyForThumb(int width, int height, int style) {
        Text copy = new Text(context, width, height);

        copy.setMsg(msg, true);
        copy.setFont(font, fontName);

        copy.copyCustomValues(shadowToggle, isSoft, strokeToggle, shadow_color, stroke_color,
                                shadow_progress, stroke_progress, shadow_distance_r, stroke_distance_r);

        // Half the block size, so a gradient pattern built for the thumbnail is half the size of
        // this one.
        copy.fullW = fullW / 2;
        copy.fullH = fullH / 2;

        copy.isColorPalette = isColorPalette;

        if (color_type == COLOR_MENU)
            copy.setColorValue(color, isColorPalette);
        else if (color_type == PATTERN_MENU)
            copy.setPatternValue(pattern_position, pattern_index);
        else
            copy.setTextureValue(texture_position, pattern_index);

        // The caller's style replaces style_position, so one text can be previewed in every
        // preset.
        copy.setStyle(style);

        copy.shadow_distance_r = shadow_distance_r;
        copy.stroke_distance_r = stroke_distance_r;
        copy.shadow_color = shadow_color;
        copy.stroke_color = stroke_color;
        copy.isSoft = isSoft;
        copy.shadowToggle = shadowToggle;
        copy.strokeToggle = strokeToggle;

        // label_alpha is not copied and the copy keeps its default of 125.
        copy.label_position = label_position;
        copy.label_color = label_color;

        return copy;
    }

    /**
     * Bulk copy of the custom shadow and stroke settings. The stroke_width argument lands in
     * stroke_progress.
     */
    private void copyCustomValues(boolean isShadow, boolean isSoft, boolean isStroke, int shadow_color, int stroke_color,
                                  int shadow_progress, int stroke_width, float shadow_distance_r, float stroke_distance_r) {
        this.shadowToggle = isShadow;
        this.isSoft = isSoft;
        this.strokeToggle = isStroke;

        this.shadow_color = shadow_color;
        this.stroke_color = stroke_color;

        this.shadow_progress = shadow_progress;
        this.stroke_progress = stroke_width;

        this.shadow_distance_r = shadow_distance_r;
        this.stroke_distance_r = stroke_distance_r;
    }

    // Thumbnails keep only the first 8 characters.
    private void setThumbMsg(String msg) {

        // The flag also makes resetPaintValues size text from viewW and makes drawCanvas skip
        // labels.
        isThumbnail = true;

        int str_size = 8;

        // Messages longer than 8 characters keep only their first 8, e.g. "Hello World!" becomes
        // "Hello Wo".
        if(msg.length() > str_size){
            char str_apppend[] = new char[str_size];

            this.msg = "";
            for (int i=0; i < str_size; i++) {
                msg.getChars(0, str_size, str_apppend, 0);
                this.msg += str_apppend[i];
            }
        } else {
            this.msg = msg;
        }

        // This 20 px size lasts only until the next drawCanvas, where resetPaintValues sets viewW
        // * 0.1 for thumbnails.
        mPaintText.setTextSize(20f);
        mPaintText_sub_1.setTextSize(20f);
        mPaintText_sub_2.setTextSize(20f);
    }

    /**
     * Renders the decoration and returns the canvas drawn on. A null canvas renders into a new
     * stamp bitmap at most 2000 px on its long side. Otherwise the block is centred on the given
     * canvas and shrunk to 90% of its width if needed. canvas_w and canvas_h are used only in the
     * second case.
     */
    public Canvas drawCanvas(Canvas in, int canvas_w, int canvas_h) {
        //font size default 10% of equal length.
        resetPaintValues();
        setMsg(msg, false);
        setFont(font, fontName); //set font

        //for viewing
        if(in == null)
            isOkButton = true;
        else
            isOkButton = false;

        // Vertical layout stacks square cells one text-size wide. Example: size 100, 3 glyphs and
        // font_r 0.5 give spacing 50, textH 450, fullH 650, textW 100, gap 20 and fullW 140.
        if (isVertical && isOkButton) {
            float fontWidth = mPaintText.getTextSize();
            font_space_size = fontWidth * font_r;
            textH = (int) ((fontWidth * msg.length()) + (font_space_size * msg.length()));
            cap_size = mPaintText.getTextSize();
            fullH = (int) (textH + (cap_size * 2));
            textW = (int) fontWidth;
            text_gap_size = (int) (textW * 0.2f);
            fullW = (textW + (text_gap_size * 2));
            if (fullW == 0 )
                fullW = 1;
        } else {
            // Spacing is the average glyph width times font_r, e.g. 300 px over 3 glyphs at ratio
            // 0.5 gives 50 px.
            font_space_size = (mPaintText.measureText(msg) / msg.length()) * font_r;
            // Height is measured on the message plus a fixed marker, so it includes the marker's
            // glyphs and does not collapse when the message is empty or ends in spaces.
            msg = msg + ".jtextb.";// remove right blank begin

            Rect bounds = new Rect();
            mPaintText.getTextBounds(msg, 0, msg.length(), bounds);
            textH = bounds.height();

            // The marker is removed again before the width is measured, so it never widens or
            // shows in the text.
            msg = msg.replace(".jtextb.", "");// remove right blank end

            textW = (int) (mPaintText.measureText(msg));

            // Spacing is added only between glyphs, so n glyphs get n-1 gaps: two glyphs 110 px
            // wide at spacing 10 give textW 120.
            int len = msg.length() - 1;
            if (len < 0)
                len = 0;

            textW = (int) (textW + (font_space_size * len));
            cap_size = mPaintText.getTextSize();
            // Padding of one text size at each end, e.g. textW 110 and size 100 give fullW 310. A
            // zero width is bumped to 1 so the stamp bitmap can still be created.
            fullW = (int) (textW + (cap_size * 2));
            if (fullW == 0 )
                fullW = 1;

            // The gap is 20% of the glyph height. For textH 90 the gap is 18 and fullH is 90 + 36
            // * 1.3, truncated to 136.
            text_gap_size = (int) (textH * 0.2f);
            fullH = (int) (textH + (text_gap_size * 2) * 1.3f);
        }
        // Runs after measuring because a gradient pattern is checked against, and possibly rebuilt
        // for, the new fullW and fullH.
        setColorTypeForPaint();

        Canvas canvas;

        // Stamp path: the block is drawn at full size and scaled to fit. Example: a 4000 x 300
        // block gets scale 0.5 and a 2000 x 150 bitmap. The width is checked first, and the height
        // only when the width is within the limit.
        if(in == null) {
            scale_r = 1f;
            int width = fullW;
            int height = fullH;

            if(width > ITEM_MAX_SIZE) {
                scale_r = ITEM_MAX_SIZE / (float)width;
                width = ITEM_MAX_SIZE;
                height = (int)(fullH * scale_r);
            } else if(height > ITEM_MAX_SIZE) {
                scale_r = ITEM_MAX_SIZE / (float)height;
                height = ITEM_MAX_SIZE;
                width = (int)(fullW * scale_r);
            }

            // The previous stamp is recycled before being replaced.
            removeStampBitmap(); //for memory
            stamp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(stamp);
            // Scaling about the origin keeps block coordinates intact, so all later drawing uses
            // unscaled positions.
            canvas.scale(scale_r, scale_r, 0f, 0f);
        } else {
            // External canvas: left and top centre the unscaled block, and setCursorPosition later
            // inverts this transform.
            canvas = in;

            scale_r = 1f;
            // Only the width is limited, to 90% of the canvas. Tall blocks are not shrunk.
            float max_width = canvas_w * 0.9f;

            if(fullW > max_width)
                scale_r = max_width / (float)fullW;

            left = (canvas_w / 2) - fullW / 2;
            top = (canvas_h / 2) - fullH / 2;

            // Scaling about the canvas centre before translating means the offset is applied in
            // scaled units, which is why setCursorPosition subtracts left + (fullW / 2) * (1 -
            // scale_r).
            canvas.scale(scale_r, scale_r, canvas_w / 2, canvas_h / 2);
            canvas.translate(left, top);
        }

        // Labels above 10 come from drawable images, while 0..10 are drawn in code.
        if (!isThumbnail) {
            if (label_position <= 10)
                canvas = drawSystemLabel(canvas, fullW, fullH);
            else
                canvas = drawPatternLabel(canvas, fullW, fullH);
        }

        // Text is drawn last so it sits on top of the label.
        canvas = setTextStyle(canvas);

        return canvas;
    }

    /**
     * Draws the label over the whole block. Cases 2..5 draw a translucent or opaque fill, then a 3
     * px outline in the opposite shade. Cases 6..9 draw a mirrored gradient fill and edge lines.
     * Case 10 outlines in the text colour. Style changes on the label paint last until the next
     * resetPaintValues.
     */
    private Canvas drawSystemLabel(Canvas canvas, int canvas_w, int canvas_h) {
        switch (label_position) { //system label
            case 0:
                break;
            // Custom label: label_color at label_alpha, e.g. alpha 125 is about half opacity.
            case 1:
                mPaintLabel.setColor(label_color);
                mPaintLabel.setAlpha(label_alpha);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                break;
            case 2: //writing16
                mPaintLabel.setColor(Color.BLACK);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);

                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.WHITE);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                break;
            case 3: //writing17
                mPaintLabel.setColor(Color.WHITE);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);

                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.BLACK);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                break;
            case 4: //stroke
                mPaintLabel.setColor(Color.BLACK);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.WHITE);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                break;
            case 5:
                mPaintLabel.setColor(Color.WHITE);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.BLACK);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                break;
            case 6://gradient shadow
                // The paint alpha still scales the shaded fill, so cases 6 and 7 are fainter (120)
                // than 8 and 9 (200).
                mPaintLabel.setAlpha(120);

                // The fill fades from transparent at one end to solid in the middle and back.
                setGradient(Color.TRANSPARENT, Color.BLACK);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);

                // The shader is cleared before setGradient installs the contrasting one for the
                // edge lines.
                mPaintLabel.setShader(null);

                setGradient(Color.TRANSPARENT, Color.WHITE);
                drawGradientOutter(canvas);
                break;
            case 7://gradient shadow
                mPaintLabel.setAlpha(120);

                setGradient(Color.TRANSPARENT, Color.WHITE);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);

                mPaintLabel.setShader(null);

                setGradient(Color.TRANSPARENT, Color.BLACK);
                drawGradientOutter(canvas);
                break;
            case 8://gradient shadow
                mPaintLabel.setAlpha(200);

                setGradient(Color.TRANSPARENT, Color.BLACK);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);

                mPaintLabel.setShader(null);

                setGradient(Color.TRANSPARENT, Color.WHITE);
                drawGradientOutter(canvas);
                break;
            case 9://gradient shadow
                mPaintLabel.setAlpha(200);

                setGradient(Color.TRANSPARENT, Color.WHITE);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);

                mPaintLabel.setShader(null);

                setGradient(Color.TRANSPARENT, Color.BLACK);
                drawGradientOutter(canvas);
                break;
            // Outline only, in the text fill colour, with the 3 px stroke width set by
            // resetPaintValues.
            case 10:
                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(color);
                canvas.drawRect(0, 0, canvas_w, canvas_h, mPaintLabel);
                break;
        }

        return canvas;
    }

    /**
     * Draws the two long edges of the block with the current gradient, left and right for vertical
     * layout and top and bottom otherwise. The shader is cleared afterwards so later label drawing
     * starts without it.
     */
    private void drawGradientOutter(Canvas canvas) {
        mPaintLabel.setStyle(Paint.Style.STROKE);

        if(isVertical && isOkButton) {
            canvas.drawLine(0, 0, 0, fullH, mPaintLabel);
            canvas.drawLine(fullW, 0, fullW, fullH, mPaintLabel);
        } else {
            canvas.drawLine(0, 0, fullW, 0, mPaintLabel);
            canvas.drawLine(0, fullH, fullW, fullH, mPaintLabel);
        }

        mPaintLabel.setShader(null);
    }

    /**
     * The ramp spans half the long side and MIRROR repeats it reversed, so with fullW 400 the
     * colour is start at 0, end at 200 and start again at 400.
     */
    private void setGradient(int start, int end) {
        if(isVertical && isOkButton)
            labelShader = new LinearGradient(0, 0, 0, fullH / 2, start, end, Shader.TileMode.MIRROR);
        else
            labelShader = new LinearGradient(0, 0, fullW / 2, 0, start, end, Shader.TileMode.MIRROR);
        mPaintLabel.setShader(labelShader);
    }

    /**
     * Builds a label from three images named label_<position>_1, _2 and _3 (with _v_ for
     * vertical): a start cap, a middle piece tiled along the block, and an end cap. All three are
     * scaled so the middle piece matches the block's cross size.
     */
    private Canvas drawPatternLabel(Canvas canvas, int canvas_w, int canvas_h) {
        removeLabelCapBitmap();

        String packageName = context.getPackageName();

        if(isVertical && isOkButton) {
            label_cap_1 = BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier("label_" + label_position + "_v_1", "drawable", packageName));
            label_cap_2 = BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier("label_" + label_position + "_v_2", "drawable", packageName));
            label_cap_3 = BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier("label_" + label_position + "_v_3", "drawable", packageName));

            // One ratio is used for all three pieces so they keep proportion. Cap heights come
            // from cap 1's height and the middle from its own height.
            if(label_cap_2.getWidth() != canvas_w) {
                float scale_r = (float)canvas_w / label_cap_2.getWidth();

                int cache_cap_h;
                cache_cap_h = (int)(label_cap_1.getHeight() * scale_r);
                label_cap_1 = Bitmap.createScaledBitmap(label_cap_1,
                        canvas_w, cache_cap_h, true);

                label_cap_3 = Bitmap.createScaledBitmap(label_cap_3,
                        canvas_w, cache_cap_h, true);

                cache_cap_h = (int)(label_cap_2.getHeight() * scale_r);
                label_cap_2 = Bitmap.createScaledBitmap(label_cap_2,
                        canvas_w, cache_cap_h, true);
            }

            float re_cap = 0.0f;

            // re_cap is padding minus cap length, so cap_size - re_cap is just the cap length. The
            // caps fill their own length, the middle covers the span between them, and one extra
            // pixel each way hides seams.
            re_cap = cap_size - label_cap_1.getHeight();

            if(!isThumbnail) {
                labelShader = new BitmapShader(label_cap_2, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);

                mPaintLabel.setShader(labelShader);

                // Middle band, extended one pixel under each cap.
                canvas.drawRect(0, cap_size - re_cap - 1,
                        canvas_w, canvas_h - (cap_size - re_cap) + 1, mPaintLabel);

                Paint mPaint = new Paint();
                canvas.drawBitmap(label_cap_1, 0, 0, mPaint);
                canvas.drawBitmap(label_cap_3, 0, canvas_h - (cap_size - re_cap), mPaint);
            }
        } else {
            label_cap_1 = BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier("label_" + label_position + "_1", "drawable", packageName));
            label_cap_2 = BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier("label_" + label_position + "_2", "drawable", packageName));
            label_cap_3 = BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier("label_" + label_position + "_3", "drawable", packageName));

            // Same as the vertical case on the other axis. Example: block height 136 and middle
            // piece height 68 give ratio 2, so a 40 px wide cap becomes 80 px wide.
            if(label_cap_2.getHeight() != canvas_h) {
                float scale_r = (float)canvas_h / label_cap_2.getHeight();

                int cache_cap_w;
                cache_cap_w = (int)(label_cap_1.getWidth() * scale_r);
                label_cap_1 = Bitmap.createScaledBitmap(label_cap_1,
                        cache_cap_w, canvas_h, true);

                label_cap_3 = Bitmap.createScaledBitmap(label_cap_3,
                        cache_cap_w, canvas_h, true);

                cache_cap_w = (int)(label_cap_2.getWidth() * scale_r);
                label_cap_2 = Bitmap.createScaledBitmap(label_cap_2,
                        cache_cap_w, canvas_h, true);
            }

            float re_cap = 0.0f;

            // With cap_size 100 and a cap 80 px wide, re_cap is 20, the middle runs from x 79 to
            // canvas_w - 79, and cap 3 starts at canvas_w - 80.
            re_cap = cap_size - label_cap_1.getWidth();

            if(!isThumbnail) {
                labelShader = new BitmapShader(label_cap_2, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);

                mPaintLabel.setShader(labelShader);

                // A bitmap shader tiles from the canvas origin, so translating first makes the
                // first middle tile start right after cap 1. restore undoes the shift for the
                // caps.
                canvas.save();
                canvas.translate(cap_size - re_cap, 0);
                canvas.drawRect(-1, 0, canvas_w - (cap_size - re_cap) * 2 + 1, canvas_h, mPaintLabel);
                canvas.restore();

                Paint mPaint = new Paint();
                canvas.drawBitmap(label_cap_1, 0, 0, mPaint);
                canvas.drawBitmap(label_cap_3, canvas_w - (cap_size - re_cap), 0, mPaint);
            }
        }

        return canvas;
    }

    /**
     * Draws the message once or several times depending on the style. Underlays (shadow, outline,
     * blur) are drawn with the sub paints first, and mPaintText is drawn last on top. Each pass
     * goes through setText, so every pass uses the same layout.
     */
    private Canvas setTextStyle(Canvas canvas) {

        // text style
        switch (style_position) {
            case 0: //none
                setText(canvas, mPaintText);
                break;
            case 1: //custom style
                // Both sub paints get the custom stroke width, e.g. the default ratio 1.2 gives
                // 3.6 px.
                mPaintText_sub_1.setStrokeWidth(stroke_distance_r * 3);
                mPaintText_sub_2.setStrokeWidth(stroke_distance_r * 3);

                // With both effects, sub_1 draws three passes in the stroke colour: a shadowed
                // pass (filled, or fill-and-stroke when soft), a shadowed stroke, and an
                // unshadowed stroke that keeps the outline crisp over its own shadow.
                if(shadowToggle && strokeToggle) {
                    // Soft uses blur radius 8 and hard uses 1, and both offset right and down by
                    // shadow_distance_r * 4.
                    if(isSoft) {
                        mPaintText_sub_1.setShadowLayer(8, shadow_distance_r * 4, shadow_distance_r * 4, shadow_color);
                        mPaintText_sub_1.setStyle(Paint.Style.FILL_AND_STROKE);
                    } else {
                        mPaintText_sub_1.setShadowLayer(1, shadow_distance_r * 4, shadow_distance_r * 4, shadow_color);
                    }

                    mPaintText_sub_1.setColor(stroke_color);

                    canvas = setText(canvas, mPaintText_sub_1);

                    mPaintText_sub_1.setStyle(Paint.Style.STROKE);
                    canvas = setText(canvas, mPaintText_sub_1);

                    mPaintText_sub_1.clearShadowLayer();
                    canvas = setText(canvas, mPaintText_sub_1);
                } else if(shadowToggle) {
                    if(isSoft)
                        mPaintText_sub_1.setShadowLayer(8, shadow_distance_r * 4, shadow_distance_r * 4, shadow_color);
                    else
                        mPaintText_sub_1.setShadowLayer(1, shadow_distance_r * 4, shadow_distance_r * 4, shadow_color);

                    // The shadow pass uses the main colour so only its shadow shows around the
                    // fill drawn after it.
                    mPaintText_sub_1.setColor(mPaintText.getColor());
                    mPaintText_sub_1.setStyle(Paint.Style.FILL);
                    setText(canvas, mPaintText_sub_1);
                } else if(strokeToggle) {
                    // Stroke only: an unshadowed outline in the stroke colour under the fill.
                    mPaintText_sub_1.clearShadowLayer();
                    mPaintText_sub_1.setColor(stroke_color);
                    mPaintText_sub_1.setStyle(Paint.Style.STROKE);
                    setText(canvas, mPaintText_sub_1);
                }

                // The main fill always goes on top in the custom style, including when both
                // effects are off.
                canvas = setText(canvas, mPaintText);
                break;
            case 2: //writing10
                // Alpha 77 of 255 is about 30% opacity, and case 3's 154 is about 60%.
                mPaintText.setAlpha(77);
                setText(canvas, mPaintText);
                break;
            case 3: //writing11
                mPaintText.setAlpha(154);
                setText(canvas, mPaintText);
                break;
            case 4: //bold
                // A blurred black shadow pass, then the fill drawn as fill-and-stroke with a 1 px
                // stroke, slightly thickening the glyphs.
                mPaintText_sub_1.setShadowLayer(8, 4f, 4f, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText.setStrokeWidth(1);
                mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
                setText(canvas, mPaintText);
                break;
            case 5: // italic
                mPaintText_sub_1.setShadowLayer(1, 5f, 5f, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText.setStrokeWidth(1);
                mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
                setText(canvas, mPaintText);
                break;
            case 6: // outlet_shadow
                // sub_2 is still STROKE-ready at the 3 px width from resetPaintValues, giving a
                // white outline behind the fill. Case 7 does the same in black.
                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
                break;
            case 7: // double_shadow
                mPaintText_sub_2.setColor(Color.BLACK);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
                break;
            case 8: // double_shadow2
                mPaintText_sub_1.setShadowLayer(1, 5f, 5f, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
                break;
            case 9: // double_shadow3
                mPaintText_sub_1.setShadowLayer(1, 5f, 5f, Color.BLACK);
                setText(canvas, mPaintText_sub_1);
                mPaintText_sub_2.setColor(Color.BLACK);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
                break;
            case 10: // blur
                // A blurred copy in the text colour under the sharp fill gives a glow. Case 11
                // adds a white outline between them.
                BlurMaskFilter blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
                mPaintText_sub_1.setMaskFilter(blurFilter);
                mPaintText_sub_1.setColor(color);
                setText(canvas, mPaintText_sub_1);
                setText(canvas, mPaintText);
                break;
            case 11: // blur_stroke
                blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
                mPaintText_sub_1.setMaskFilter(blurFilter);
                mPaintText_sub_1.setColor(color);
                setText(canvas, mPaintText_sub_1);
                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
                break;
            case 12: // shadow
                // For a flat colour the shadow is each channel scaled to 60%, e.g. rgb(200,100,50)
                // gives rgb(120,60,30). Patterns and textures use the colour taken from their icon
                // list.
                int shadow = (color_type == COLOR_MENU ?
                        Color.rgb((int)(Color.red(color) * 0.6f), (int)(Color.green(color) * 0.6f), (int)(Color.blue(color) * 0.6f))
                        : color);// for pattern
                mPaintText_sub_1.setColor(mPaintText.getColor());
                mPaintText_sub_1.setShadowLayer(1, 5f, 5f, shadow);
                setText(canvas, mPaintText_sub_1);
                setText(canvas, mPaintText);
                break;
            case 13: // inline
                // Only the glyph outlines are drawn, at the 3 px width from resetPaintValues.
                mPaintText.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText);
                break;
        }

        return canvas;
    }

    /**
     * Vertical layout is used only for stamp renders with isVertical set. Otherwise glyphs are
     * laid out horizontally.
     */
    private Canvas setText(Canvas canvas, Paint paint){
        if(isVertical && isOkButton) {
            canvas = drawVerticalText(canvas, paint);
        } else {
            canvas = drawText(canvas, paint);
        }

        return canvas;
    }

    /**
     * Draws glyph by glyph so extra spacing can be inserted, and records caret boundaries on the
     * way.
     */
    private Canvas drawText(Canvas canvas, Paint paint) {
        // The baseline sits at the glyph height plus a per-font offset from customTextStartPoint.
        int h = (int)(textH + customTextStartPoint());
        float x_p = (int)cap_size;

        // Each pass rebuilds the list. Every pass computes the same positions, so multi-pass
        // styles leave the same result.
        cursor_point.clear();

        for (int i = 0; i < msg.length(); i++) {
            char[] tmp_str = {msg.charAt(i)};
            float p = mPaintText.measureText(msg, 0, i);
            // The difference of two prefix widths is the width of glyph i-1, so each glyph starts
            // after the previous one plus the spacing. With glyph width 50, start 100 and spacing
            // 10, glyphs sit at 100 and 160.
            if(i > 0) x_p += p - mPaintText.measureText(msg, 0, i-1) + font_space_size;
            // The boundary sits the spacing before the glyph: 90 and 150 in that example. The
            // first entry is also shifted left by the spacing.
            cursor_point.add(x_p - font_space_size); //for insertCursor
            canvas.drawText(tmp_str, 0, tmp_str.length, x_p, h, paint);
        }

        // The closing boundary is start plus textW, e.g. 100 + 110 = 210, so the list holds
        // msg.length()+1 entries.
        cursor_point.add(cap_size + textW);

        return canvas;
    }

    /**
     * Stacks glyphs top to bottom, each centred horizontally in the block. cursor_point is not
     * updated, so caret placement keeps the last horizontal layout.
     */
    private Canvas drawVerticalText(Canvas canvas, Paint paint) {
        // The first baseline moves a full cell plus half the spacing. Example: size 100 and
        // spacing 50 start from 80, place the first glyph at 205 and the next at 355.
        float h = cap_size * 0.8f;
        float fontWith = mPaintText.getTextSize();

        for (int i = 0; i < msg.length(); i++) {
            char[] tmp_str = {msg.charAt(i)};

            if (i == 0)
                h += (fontWith + font_space_size * 0.5f);
            else if (i > 0)
                h += (fontWith + font_space_size);

            float pos = mPaintText.measureText(tmp_str, 0, tmp_str.length);
            // Centring uses each glyph's own width, so narrow glyphs stay in the middle of the
            // column.
            float startX = (fullW / 2) - (pos / 2);

            canvas.drawText(tmp_str, 0, tmp_str.length, startX, h, paint);
        }

        return canvas;
    }

    /**
     * Returns a vertical baseline nudge as a multiple of text_gap_size, chosen by case-insensitive
     * match on fontName against bundled font file names and some localized names read from string
     * resources. Unlisted fonts use 0.4, e.g. gap 18 gives 7.2 px.
     */
    private float customTextStartPoint() {
        float startY = text_gap_size * 0.4f;

        if (fontName.equalsIgnoreCase("PressStart2P-Regular.ttf")) {
            startY = text_gap_size * 2.05f;
        } else if (fontName.equalsIgnoreCase("Ostrich Black.ttf") || fontName.equalsIgnoreCase("Ostrich Bold.ttf")) {
            startY = text_gap_size * 1.2f;
        } else if (fontName.equalsIgnoreCase("AmaticSC-Regular.ttf") || fontName.equalsIgnoreCase("Blackout Sunrise.ttf")
                || fontName.equalsIgnoreCase("NanumBrush.ttf") || fontName.equalsIgnoreCase("TetrisL.ttf")
                || fontName.equalsIgnoreCase("BLANCH CAPS INLINE.ttf") || fontName.equalsIgnoreCase("BLANCH CAPS LIGHT.ttf")) {
            startY = text_gap_size * 1.1f;
        } else if (fontName.equalsIgnoreCase("Bangers.ttf") || fontName.equalsIgnoreCase("Impact Label Reversed.ttf")
                || fontName.equalsIgnoreCase("RiiPopkaku Regular.otf")
                || fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_RiiPopkaku))
                || fontName.equalsIgnoreCase("SixCaps.ttf") || fontName.equalsIgnoreCase("PEANUTS.TTF")
                || fontName.equalsIgnoreCase("Sequi regular.otf")) {
            startY = text_gap_size * 1f;
        } else if (fontName.equalsIgnoreCase("RacingSanOne-Regular.ttf") || fontName.equalsIgnoreCase("Raleway Thin.ttf")) {
            startY = text_gap_size * 0.8f;
        } else if (fontName.equalsIgnoreCase("Monoton-Regular.ttf") || fontName.equalsIgnoreCase("DaraeHand.ttf")
                || fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_darae))) {
            startY = text_gap_size * 0.7f;
        } else if (fontName.equalsIgnoreCase("LeagueGothic-CondensedItalic.otf") || fontName.equalsIgnoreCase("LeagueGothic-Regular.otf")
                || fontName.equalsIgnoreCase("SAMSUNG_CLOCK_NUMERALS.TTF")) {
            startY = text_gap_size * 0.6f;
        } else if (fontName.equalsIgnoreCase("Blackout Two AM.ttf") || fontName.equalsIgnoreCase("Chunk.ttf")
                || fontName.equalsIgnoreCase("LobsterTwo-Regular.ttf") || fontName.equalsIgnoreCase("MedulaOne-Regular.ttf")
                || fontName.equalsIgnoreCase("Mutsuki.ttf")
                || fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_mutsuki))) {
            startY = text_gap_size * 0.5f;
        } else if (fontName.equalsIgnoreCase("Dancing Script.ttf") || fontName.equalsIgnoreCase("Journal.ttf")
                || fontName.equalsIgnoreCase("Knewave-outline.ttf") || fontName.equalsIgnoreCase("Linden Hill Italic.otf")
                || fontName.equalsIgnoreCase("Linden Hill.otf") || fontName.equalsIgnoreCase("Pacifico.ttf")
                || fontName.equalsIgnoreCase("Sniglet Regular.ttf") || fontName.equalsIgnoreCase("GrandHotel-Regular.ttf")) {
            startY = text_gap_size * 0.3f;
        } else if (fontName.equalsIgnoreCase("KaushanScript-Regular.ttf")) {
            startY = text_gap_size * 0.2f;
        } else if (fontName.equalsIgnoreCase("LeagueScriptNumberOne.otf") || fontName.equalsIgnoreCase("Windsong.ttf")) {
            // A negative factor moves the baseline up, above the measured glyph height.
            startY = text_gap_size * -0.2f;
        }

        return startY;
    }

    /**
     * Sets fontSize once, to 10% of the smaller of the screen width and the screen height plus the
     * navigation bar height. Example: 1080 x 2220 with a 126 px bar gives min(1080, 2346) * 0.1 =
     * 108 px.
     */
    private void getFontSize() {
        if (fontSize == 0) {
            Resources res = context.getResources();

            DisplayMetrics metrics = res.getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // Navagation Bar
            int navigationBarHeight = 0;
            // The navigation bar height is read from the platform dimension resource when one
            // exists, and is 0 otherwise.
            int rid = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (rid > 0) {
                navigationBarHeight = res.getDimensionPixelSize(rid);
            }
            
            fontSize = screenHeight + navigationBarHeight;
            if (screenWidth < fontSize)
                fontSize = screenWidth;
            
            //font size default 10% of equal length.
            fontSize *= 0.1f;
            
            // Small screens still get at least 30 px text.
            if(fontSize < 30f)
                fontSize = 30f;
        }
    }

    /**
     * Applies the fill to mPaintText: a plain colour in colour mode, otherwise a tiled bitmap
     * shader. Non-colour modes require pattern to be non-null.
     */
    private void setColorTypeForPaint() {
        if (color_type == COLOR_MENU) {
            mPaintText.setColor(color);
        } else { //pattern
            // A pattern is reused when one of its sides matches the block, or for any texture,
            // since textures are tiled as-is.
            if(pattern.getWidth() == fullW || pattern.getHeight() == fullH || color_type == TEXTURE_MENU) {

                BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                mPaintText.setShader(shader);

            } else {
                // A gradient built for another block size is rebuilt. setPatternValue sizes it to
                // the shorter of fullW and fullH and calls back here, where that side now matches,
                // so the call does not recurse further.
                if(pattern_index > 1 && pattern_index < 32) {// gradient pattern no longer fits the text size, rebuild it
                    setPatternValue(pattern_position, pattern_index);
                } else {
                    BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
                    mPaintText.setShader(shader);
                }
            }
        }
    }

}
