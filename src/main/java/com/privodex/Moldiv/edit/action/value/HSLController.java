/*
 * Drives an HSL adjustment editor with eight color swatches and three seek bars for hue,
 * saturation and lightness. Each swatch has its own ColorHSL entry in hslOptions, indexed in
 * HSLValueType order. Tapping a swatch loads its entry into the bars, and getActionOptions writes
 * the bar values back into the selected entry and packages the whole list for the static
 * createProcessedImage, which passes it to ImageEngine. The hue bar's background is kept as a
 * bitmap so the saturation bar can be tinted with the pixel under the current hue position.
 * initializedActionController builds the lists, buttons and bar backgrounds that the later calls
 * read.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.ColorHSL;
import com.privodex.ui.SeekBar;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.HashMap;

public class HSLController extends ValueController {
	
	private static String TAG = "HSLController";
	private static String hslOptionsKey = "HSL_OPTIONS";

    /**
     * Color channels in swatch order; TOTAL_COUNT is not a color but the number of real channels
     * (8) and serves as a loop bound.
     */
    private enum HSLValueType {
        RED, ORANGE, YELLOW, GREEN, AQUA, BLUE, PURPLE, MAGENTA, TOTAL_COUNT;

        /**
         * Maps 0..8 to the constant in declaration order; any other integer falls back to RED
         * rather than failing.
         */
        public static HSLValueType fromInt(int value) {
            switch (value) {
                case 0: {
                    return RED;
                }
                case 1: {
                    return ORANGE;
                }
                case 2: {
                    return YELLOW;
                }
                case 3: {
                    return GREEN;
                }
                case 4: {
                    return AQUA;
                }
                case 5: {
                    return BLUE;
                }
                case 6: {
                    return PURPLE;
                }
                case 7: {
                    return MAGENTA;
                }
                case 8: {
                    return TOTAL_COUNT;
                }
            }

            return HSLValueType.RED;
        }

        /**
         * Gives the same numbers as the declaration order, so the result is both the swatch index
         * and the index into hslOptions.
         */
        public int asInt() {
            switch (this) {
                case RED: {
                    return 0;
                }
                case ORANGE: {
                    return 1;
                }
                case YELLOW: {
                    return 2;
                }
                case GREEN: {
                    return 3;
                }
                case AQUA: {
                    return 4;
                }
                case BLUE: {
                    return 5;
                }
                case PURPLE: {
                    return 6;
                }
                case MAGENTA: {
                    return 7;
                }
                case TOTAL_COUNT: {
                    return 8;
                }
            }

            return 0;
        }
    };

	/* Instance */

    HSLValueType colorType;

    /**
     * Each component ranges from -1 to 1 with 0 as the neutral default; initSeekBarDetails passes
     * these to the bars and colorWithValue maps hue positions with the hue pair.
     */
    private float hueMin = -1f;
    private float hueDefault = 0f;
    private float hueMax = 1f;
    private float saturationMin = -1f;
    private float saturationDefault = 0f;
    private float saturationMax = 1f;
    private float lightMin = -1f;
    private float lightDefault = 0f;
    private float lightMax = 1f;

    /**
     * One entry per swatch, filled in HSLValueType order by initColorButtons so that
     * colorType.asInt() picks the right entry.
     */
    ArrayList<ColorHSL> hslOptions;

    /**
     * Overlay image that marks the chosen swatch; it is re-added with the chosen button's layout
     * params on each selection.
     */
    ImageView selectedColorButton;

    ArrayList colorButtons;
    RelativeLayout buttonsWrapLayout;
    /**
     * Copy of the masked hue-bar image, kept only so colorWithValue can sample a pixel from it.
     */
    Bitmap hueSeekBarBackgroundBitmap;

	/* Initializer */
	
	public HSLController(Context context, ActionController.OnActionControllerListener listener, ActionController.Adapter adapter) {
		super(context, listener, adapter);
	}

	/**
	 * Works on a copy so the engine never touches originImage; the copy is released once the
	 * output exists, and the caller owns the returned image.
	 */
	public static Image createProcessedImage(Context context, Image originImage, HashMap<String, Object> processValues, HashMap<String, Object> actionOptions) {
		ArrayList<ColorHSL> hslOptions = (ArrayList<ColorHSL>) actionOptions.get(hslOptionsKey);

        Image sourceImage = originImage.copy();
        Image outputImage = ImageEngine.createHSLWithImage(sourceImage, hslOptions);
        sourceImage.release();

		return outputImage;
	}

    @Override
    protected String[] seekBarNames() {
        // Array order fixes the seek bar indices used throughout: 0 hue, 1 saturation, 2
        // lightness. Its length also divides the tablet bar width.
        return new String[]{
                "GENERAL_HUE",
                "GENERAL_SATURATION",
                "HSL_LIGHTNESS",
        };
    }

    @Override
    protected String[] seekBarThumbImageNames() {
        return new String[]{
                "bar_but_hue",
                "bar_but_tone",
                "bar_but_brightness",
        };
    }

    @Override
    protected float[] seekBarInitValues() {
        return new float[]{
                hueDefault,
                saturationDefault,
                lightDefault,
        };
    }

    /**
     * Eight names, one per HSLValueType color in the same order, so index i is the image for the
     * swatch tagged i.
     */
    private String[] getColorButtonImageNames () {
        return new String[]{
                "hsl_red",
                "hsl_orange",
                "hsl_yellow",
                "hsl_green",
                "hsl_skyblue",
                "hsl_blue",
                "hsl_purple",
                "hsl_magenta",
        };
    }

    private int getColorButtonCount() {
        return getColorButtonImageNames().length;
    }

    /**
     * Full display width on phones, 65% on tablets; the height leaves a bottom-margin gap above
     * and below one button row.
     */
    private AGSize getColorButtonsWrapViewSize() {
        int width = GlobalFeature.getDisplaySize().width;
        if (GlobalFeature.getScreenType().isTablet()) {
            width = (int) (GlobalFeature.getDisplaySize().width * 0.65f);
        }

        return new AGSize(width, getColorButtonSize().height + getSeekBarViewMarginBottom() * 2);
    }

    private AGSize getColorButtonSize() {
        return new AGSize(GlobalResource.getPxInt(23), GlobalResource.getPxInt(23));
    }

    /**
     * On tablets the phone side margin is scaled by how much wider the wrap view is than the
     * 360-unit reference width.
     */
    private float     getColorButtonSideMargin() {
        if (GlobalFeature.getScreenType().isTablet()) {
            float tabletScreenRatio = getColorButtonsWrapViewSize().width / GlobalResource.getPx(360);
            return GlobalResource.getPxInt(18) * tabletScreenRatio;
        }
        return GlobalResource.getPxInt(18);
    }

    /**
     * Spreads the leftover width over the gaps between buttons, count minus one gaps. Example:
     * wrap 360 px, side margins 18 px, eight 23 px buttons give (360 - 36 - 184) / 7 = 20 px per
     * gap.
     */
    private float     getColorButtonMargin() {
        int itemCount = getColorButtonCount();
        float itemTotalWidth =  (getColorButtonSize().width * itemCount);
        float origin = (float)getColorButtonsWrapViewSize().width - getColorButtonSideMargin() * 2 - itemTotalWidth;

        float margin = origin / (itemCount - 1);

        return margin;
    }

    /**
     * Builds the saturation bar image: a left-to-right gradient from mid gray to targetColor, cut
     * down to a thin rounded strip centred vertically, drawn at alpha 242.
     */
    private Drawable barImageWithColor(int targetColor) {

        ArrayList colors = new ArrayList();
        colors.add(Color.argb(255, 128, 128, 128));
        colors.add(targetColor);

        int[] gradientColors = new int[colors.size()];
        for (int i=0; i<colors.size(); i++) {
            gradientColors[i] = (Integer) colors.get(i);
        }

        GradientDrawable sourceDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);

        // Sized from the position-1 rectangle because this image is set on the saturation bar,
        // which is seek bar index 1.
        Rect seekBarRect = getSeekBarRectWithSeekBarPosition(1, getSeekBarCount());

        int oneSideMargin = GlobalResource.getPxInt(2);
        int top = (int) (seekBarRect.height() / 2.f - oneSideMargin / 2.f);
        int bottom = (int) (seekBarRect.height() / 2.f + oneSideMargin / 2.f);

        sourceDrawable.setBounds(0, 0, seekBarRect.width(), seekBarRect.height());
        Bitmap sourceBitmap = Bitmap.createBitmap(seekBarRect.width(), seekBarRect.height(), Bitmap.Config.ARGB_8888);
        sourceDrawable.draw(new Canvas(sourceBitmap));

        Bitmap maskBitmap = Bitmap.createBitmap(seekBarRect.width(),seekBarRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);

        RectF rectF = new RectF(0, top, seekBarRect.width(), bottom);
        canvas.drawRoundRect(rectF, oneSideMargin/2.f, oneSideMargin/2.f, paint);


        Bitmap resultBitmap = Bitmap.createBitmap(seekBarRect.width(), seekBarRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(resultBitmap);
        Paint paintResult = new Paint();
        paintResult.setAlpha(242);
        paintResult.setFilterBitmap(false);
        canvasResult.drawBitmap(sourceBitmap, 0, 0, paintResult );
        // DST_IN keeps the gradient only where the white strip in the mask is opaque; everything
        // outside the strip becomes transparent.
        paintResult.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(maskBitmap, 0, 0, paintResult);

        Resources res = context.getResources();
        return new BitmapDrawable(res, resultBitmap);
    }

    /**
     * Finds the color under the hue thumb. The value is shifted into 0..2 and divided by the
     * range. Example: value 0 with a 300 px bar gives (1 + 0) / 2 = 0.5, so x = 150, sampled at
     * half height.
     */
    private int colorWithValue(float value, Rect drawRect) {
        float hueDefaultAbs = Math.abs(hueMin);
        float allDefaultAbs = hueDefaultAbs + hueMax;
        float choiceHueAbs = hueDefaultAbs + value;

        float progressRatio = choiceHueAbs / allDefaultAbs;
        float width = drawRect.width() * progressRatio;
        // Clamps x to at least 4 px in from either end, so values at -1 or 1 still sample inside
        // the bitmap instead of its rounded edge.
        if (width < 4) {
            width = 4;
        }
        else if (width > (drawRect.width() - 4)) {
            width = drawRect.width() - 4;
        }
        AGPointF pointInViewForUI = new AGPointF(width, drawRect.height() * 0.5f);

        // The middle row is inside the strip the mask kept, so the sample hits a colored pixel
        // rather than a transparent one. Requires hueSeekBarBackgroundBitmap to have been built by
        // refreshSubSeekbarsBackground.
        return hueSeekBarBackgroundBitmap.getPixel((int) Math.floor(pointInViewForUI.x), (int)Math.floor(pointInViewForUI.y));
    }

    /**
     * Any type without its own branch, including RED, TOTAL_COUNT and null, gets the red bar
     * image.
     */
    private String getBarBackgroundImageNameWithColorType(HSLValueType type) {
        if (type == HSLValueType.ORANGE) {
            return "hsl_orange_bar";
        }
        else if (type == HSLValueType.YELLOW) {
            return "hsl_yellow_bar";
        }
        else if (type == HSLValueType.GREEN) {
            return "hsl_green_bar";
        }
        else if (type == HSLValueType.AQUA) {
            return "hsl_skyblue_bar";
        }
        else if (type == HSLValueType.BLUE) {
            return "hsl_blue_bar";
        }
        else if (type == HSLValueType.PURPLE) {
            return "hsl_purple_bar";
        }
        else if (type == HSLValueType.MAGENTA) {
            return "hsl_magenta_bar";
        }
        else {
            return "hsl_red_bar";
        }
    }

    @Override
    public HashMap<String, Object> getActionOptions() {

        // The hue bar's displayed value is the negation of the stored hue; the click listener
        // negates it back when loading a swatch.
        float hueValue      = ((SeekBar) seekBars.get(0)).getValue() * -1.f;
        float saturation    = ((SeekBar) seekBars.get(1)).getValue();
        float lightness     = ((SeekBar) seekBars.get(2)).getValue();

        // Writes the current bar values into the selected color's own entry, so edits persist when
        // another swatch is chosen later.
        ColorHSL choiceHSL = hslOptions.get(colorType.asInt());
        choiceHSL.hueValue = hueValue;
        choiceHSL.saturationValue = saturation;
        choiceHSL.lightValue = lightness;


        // The returned list is new, but its elements are the same ColorHSL objects held in
        // hslOptions.
        ArrayList myHSLOptions = new ArrayList();
        for (ColorHSL optionHSL:hslOptions) {
            myHSLOptions.add(optionHSL);
        }
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put(hslOptionsKey, myHSLOptions);

        return options;
    }

    /**
     * Shared by each swatch image and by the larger touch frame around it; both carry the swatch
     * index as their tag, so either one selects the same color.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only the image buttons are in colorButtons, so only they change selected state; the
            // touch frames are matched by tag, not by identity.
            for (int i=0;i<colorButtons.size();i++) {
                ImageView button = (ImageView)colorButtons.get(i);
                if (button.getTag().equals(v.getTag())) {
                    button.setSelected(true);
                }
                else {
                    button.setSelected(false);
                }
            }

            // Removes the overlay and adds it back so it ends up as the last child, drawn above
            // the newly chosen button.
            if ( selectedColorButton.getParent() != null ) {
                buttonsWrapLayout.removeView(selectedColorButton);
            }

            //선택한 색.
            int colorValue = (Integer)v.getTag();
            colorType = HSLValueType.fromInt(colorValue);

            // Copies the chosen button's layout params so the overlay sits exactly on top of it.
            selectedColorButton.setLayoutParams(((ImageView)colorButtons.get(colorType.asInt())).getLayoutParams());
            buttonsWrapLayout.addView(selectedColorButton);

            //1. seekbar 값 변경...
            ColorHSL choiceHSL = hslOptions.get(colorType.asInt());
            ((SeekBar) seekBars.get(0)).setValue(choiceHSL.hueValue*(-1.f));
            ((SeekBar) seekBars.get(1)).setValue(choiceHSL.saturationValue);
            ((SeekBar) seekBars.get(2)).setValue(choiceHSL.lightValue);

            //2. Bitmap...
            refreshSubSeekbarsBackground();
        }
    };

    /**
     * Lays out one row of eight swatches in a wrapper centred on frameView and aligned to the
     * bottom of the seek bar layout, then adds the wrapper to the control bar group.
     */
    private void initColorButtons(Context context) {
        //전체 Wrapper
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(getColorButtonsWrapViewSize().width, getColorButtonsWrapViewSize().height);
        buttonsWrapLayout = new RelativeLayout(context);
        buttonsWrapLayout.setLayoutParams(layoutParams);
        float originX = frameView.getMeasuredWidth()/2.f - getColorButtonsWrapViewSize().width /2.f;
        buttonsWrapLayout.setX(originX);
        float originY = getSeekBarLayoutHeight(getSeekBarCount()) - getColorButtonsWrapViewSize().height;
        buttonsWrapLayout.setY(originY);

        //Item 준비.
        AGSize itemSize = getColorButtonSize();
        // Because the wrap height is the button height plus two bottom margins, this works out to
        // exactly one bottom margin, so the row is centred vertically.
        int margin_top = (getColorButtonsWrapViewSize().height - getSeekBarViewMarginBottom() - itemSize.height);
        float margin_left = getColorButtonSideMargin();
        float margin_middle = getColorButtonMargin();

        RelativeLayout.LayoutParams selectedItemLayoutParams =  new RelativeLayout.LayoutParams(itemSize.width, itemSize.height);
        selectedColorButton = new ImageView(context);
        selectedColorButton.setImageDrawable(GlobalStateList.getStateListDrawable("hsl_select_i"));
        selectedColorButton.setLayoutParams(selectedItemLayoutParams);

        String[] imageNames = getColorButtonImageNames();

        // Loops eight times, matching the eight image names and producing the eight hslOptions
        // entries.
        for (int i = 0 ; i< HSLValueType.TOTAL_COUNT.asInt() ; i++ ) {
            ImageView imageButton = new ImageView(context);

            //버튼 장소 설정...
            Rect buttonRect = new Rect((int)(margin_left), margin_top, (int)(margin_left)+itemSize.width, margin_top+itemSize.height);

            {
                // Invisible frame that extends the tap area 10 units past each side of the swatch;
                // it is added before the image so the image stays on top.
                FrameLayout frameLayout = new FrameLayout(context);
                int buttonMargin = GlobalResource.getPxInt(10);
                Rect wrapButtonRect = new Rect(buttonRect.left - buttonMargin, buttonRect.top - buttonMargin, buttonRect.right + buttonMargin, buttonRect.bottom + buttonMargin);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(wrapButtonRect.width(), wrapButtonRect.height());
                layoutParams2.setMargins(wrapButtonRect.left, wrapButtonRect.top, 0, 0);
                frameLayout.setLayoutParams(layoutParams2);

                frameLayout.setOnClickListener(itemClickListener);
                frameLayout.setTag(i);

                //추가...
                buttonsWrapLayout.addView(frameLayout);

            }

            //View 크기 설정
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(itemSize.width, itemSize.height);
            layoutParams2.setMargins(buttonRect.left, buttonRect.top, 0, 0);
            imageButton.setLayoutParams(layoutParams2);
            // Advances to the next slot: one button width plus one gap.
            margin_left = margin_left+itemSize.width+margin_middle;

            //그림 설정
            String imageName = imageNames[i];
            imageButton.setImageDrawable(GlobalStateList.getStateListDrawable(imageName, imageName, imageName));
            imageButton.setOnClickListener(itemClickListener);
            imageButton.setTag(i);

            // RED starts selected, matching the colorType that initializedActionController sets
            // after this call.
            if (i == HSLValueType.RED.asInt()) {
                imageButton.setSelected(true);
            }

            //추가...
            buttonsWrapLayout.addView(imageButton);
            colorButtons.add(imageButton);

            //색별 HSL 기본값 설정.
            ColorHSL colorHSL = new ColorHSL();
            colorHSL.hueValue = hueDefault;
            colorHSL.saturationValue = saturationDefault;
            colorHSL.lightValue = lightDefault;
            hslOptions.add(colorHSL);

            if (i == HSLValueType.RED.asInt()) {
                selectedColorButton.setLayoutParams(imageButton.getLayoutParams());
                buttonsWrapLayout.addView(selectedColorButton);
            }

        }


        //모두 추가.
        ViewGroup barGroup = getBarForPosition(getSeekBarPositionType());
        barGroup.addView(buttonsWrapLayout);
    }

    /**
     * Rebuilds the hue bar background from the image for the current colorType, masked to the same
     * thin strip as the saturation bar. It keeps a copy for sampling and then retints the
     * saturation bar, so the saturation tint always follows the new hue image.
     */
    private void refreshSubSeekbarsBackground() {

        SeekBar hueSeekBar = (SeekBar) seekBars.get(0);
        Rect hueBarReact = getSeekBarRectWithSeekBarPosition(0, getSeekBarCount());

        //image 설정...
        int oneSideMargin = GlobalResource.getPxInt(2);
        int top = (int) (hueBarReact.height() / 2.f - oneSideMargin / 2.f);
        int bottom = (int) (hueBarReact.height() / 2.f + oneSideMargin / 2.f);

        Drawable sourceDrawable = GlobalResource.getDrawable(getBarBackgroundImageNameWithColorType(colorType));
        sourceDrawable.setBounds(0, 0, hueBarReact.width(), hueBarReact.height());
        Bitmap sourceBitmap = Bitmap.createBitmap(hueBarReact.width(), hueBarReact.height(), Bitmap.Config.ARGB_8888);
        sourceDrawable.draw(new Canvas(sourceBitmap));

        Bitmap maskBitmap = Bitmap.createBitmap(hueBarReact.width(), hueBarReact.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);

        RectF rectF = new RectF(0, top, hueBarReact.width(), bottom);
        canvas.drawRoundRect(rectF, oneSideMargin/2.f, oneSideMargin/2.f, paint);


        Bitmap resultBitmap = Bitmap.createBitmap(hueBarReact.width(), hueBarReact.height(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(resultBitmap);
        Paint paintResult = new Paint();
        paintResult.setFilterBitmap(false);
        canvasResult.drawBitmap(sourceBitmap, 0, 0, paintResult );
        paintResult.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(maskBitmap, 0, 0, paintResult);

        Resources res = context.getResources();
        Drawable drawable = new BitmapDrawable(res, resultBitmap);

        hueSeekBar.setProgressDrawable(null, drawable);

        // Recycles the previous copy before replacing it, because each swatch change creates a new
        // bitmap.
        if (hueSeekBarBackgroundBitmap != null) {
            hueSeekBarBackgroundBitmap.recycle();
        }
        hueSeekBarBackgroundBitmap = Bitmap.createBitmap(resultBitmap);

        refreshSaturationSeekbarsBackground();
    }

    /**
     * Tints the saturation bar with the color sampled at the hue thumb's current value.
     */
    private void refreshSaturationSeekbarsBackground() {
        SeekBar hueSeekBar = (SeekBar) seekBars.get(0);
        Rect hueBarReact = getSeekBarRectWithSeekBarPosition(0, getSeekBarCount());

        Drawable fillDrawable = barImageWithColor(colorWithValue(hueSeekBar.getValue(), hueBarReact));

        SeekBar saturationSeekBar = (SeekBar) seekBars.get(1);
        saturationSeekBar.setProgressDrawable(null, fillDrawable);
    }


    @Override
    public void initializedActionController() {
        super.initializedActionController();

        colorButtons = new ArrayList();
        hslOptions = new ArrayList<ColorHSL>();

        refreshSubSeekBars();
        refreshSubSeekbarsBackground();
        initColorButtons(context);
        colorType = HSLValueType.RED;

        isApplied = true;

        // 생성과 동시에 액션 옵션 및 대응 값 적용
        synchronized (tasks) {
            // Queues the initial all-default option set while holding the lock on tasks.
            tasks.add(getActionOptions());
        }
    }

    @Override
    public void refreshSubSeekBars() {
        int i =0;
        // Gives each seek bar the rectangle for its index via layout margins; i follows the order
        // of seekBars.
        for (final android.widget.SeekBar seekBar : seekBars) {
            Rect seekBarRect = getSeekBarRectWithSeekBarPosition(i, getSeekBarCount());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(seekBarRect.width(), seekBarRect.height());
            layoutParams.setMargins(seekBarRect.left, seekBarRect.top, 0, 0);
            seekBar.setLayoutParams(layoutParams);

            i++;
        }
    }

    @Override
    protected void initSeekBarDetails() {
        ((SeekBar) seekBars.get(0)).updateSeekBarValue(hueMin, hueMax, hueDefault);
        ((SeekBar) seekBars.get(1)).updateSeekBarValue(saturationMin, saturationMax, saturationDefault);
        ((SeekBar) seekBars.get(2)).updateSeekBarValue(lightMin, lightMax, lightDefault);
    }

    /* Action */

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int valueForView, boolean done) {
        super.onProgressChanged(seekBar, value, valueForView, done);


        // Only hue changes alter the color sampled for the saturation tint, so the other bars skip
        // the retint.
        if (seekBar == ((SeekBar) seekBars.get(0))) {
            refreshSaturationSeekbarsBackground();
        }

        // Once the drag has ended
        if (done) {
            hideAllNotice();
        }
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        super.onSeekBarReset(seekBar);

        refreshSaturationSeekbarsBackground();
    }

    public static String getActionName() {
		return GlobalResource.getString("hsl");
	}

	/**
	 * True as soon as any color has any non-zero component, using exact float comparison; an empty
	 * list gives false.
	 */
	public boolean hasAction() {
        for (int i=0; i<hslOptions.size();i++) {

            if (hslOptions.get(i).hueValue != 0.f) {
                return true;
            }
            else if (hslOptions.get(i).saturationValue != 0.f) {
                return true;
            }
            else if (hslOptions.get(i).lightValue != 0.f) {
                return true;
            }
        }
		return false;
	}

	@Override
	public boolean useLongPressGesture() {
		return true;
	}
	
	@Override
	public Rect getSeekBarRectWithSeekBarPosition(int position, int total) {
		return new Rect(getSeekBarOriginX(position), getSeekBarOriginY(position), getSeekBarOriginX(position) + getCustomSeekBarWidth(), getSeekBarOriginY(position) + getSeekBarHeight(total));
	}

    private int getSeekBarOriginX(int position) {
        if (!GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(0);
        }
        else {
            // Tablet bars are placed from the right edge, so position 0 (hue) is rightmost.
            // Example: 900 px layout, 14 px padding, width (900 - 28) / 3 = 290 gives x = 610, 306
            // and 2.
            return getSeekBarLayoutRect().width() - (getCustomSeekBarWidth() * (position+1) + getHorizontalSeekBarPadding() * position);
        }
    }

    private int getSeekBarOriginY(int position) {
        if (!GlobalFeature.getScreenType().isTablet()) {
            return getFirstSeekBarTopMargin() + position * getVerticalSeekBarPadding();
        }
        else {
            return GlobalResource.getPxInt(7.5f);
        }
    }

    private int getFirstSeekBarTopMargin() {
        return GlobalResource.getPxInt(4);
    }

    private int getCustomSeekBarWidth() {
        int seekBarLayoutWidth = getSeekBarLayoutRect().width();
        if (!GlobalFeature.getScreenType().isTablet()) {
            return seekBarLayoutWidth;
        }

        // Integer division drops the remainder, so the bars may leave a few pixels unused at the
        // left edge.
        return (seekBarLayoutWidth - (getHorizontalSeekBarPadding() * (seekBarNames().length - 1))) / seekBarNames().length;
    }
	
	private int getVerticalSeekBarPadding() {
		return GlobalResource.getPxInt(39.5f);
	}

    private int getHorizontalSeekBarPadding() {
        return GlobalResource.getPxInt(14);
    }

    private int getSeekBarViewMarginBottom() {
        return GlobalResource.getPxInt(17);
    }

	@Override
	public CoordController.BarPositionType getSeekBarPositionType() {
		return CoordController.BarPositionType.CONTROL;
	}
	
	@Override
	public int getSeekBarLayoutHeight(int total) {
		return getControlBarHeight();
	}
	
	@Override
	public int getSeekBarHeight(int total) {
		return GlobalResource.getPxInt(38);
	}
	
	@Override
	public AGSize getNoticeMargin() {
		AGSize margin = super.getNoticeMargin();
		// Returns a new AGSize with the parent's width and height instead of the parent's own
		// object.
		return new AGSize(margin.width, margin.height);
	}

	@Override
	public int getSmallBitmapMaximumSize() {
		// 640 on screens of 480 dpi or more, otherwise 320.
		if(GlobalFeature.getScreenDensityDpi() >= 480)
			return 640;
		else
			return 320;
	}

	public ActionController.ActionProcessingType getActionProcessingType() {
		return ActionController.ActionProcessingType.NORMAL;
	}

	public ActionController.InitializeProcessingType getInitializeProcessingType() {
		return ActionController.InitializeProcessingType.NORMAL;
	}

    @Override
    protected void actionSendLog() {

        // Names follow HSLValueType order, so index i labels the entry initColorButtons created
        // for swatch i.
        String[] colorList = new String[] {"Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Purple", "Magenta"};

        for (int i=0; i<hslOptions.size();i++) {

            ColorHSL choiceHSL = hslOptions.get(i);
            String choiceColor = colorList[i];
            float hueValue = choiceHSL.hueValue;
            float saturationValue = choiceHSL.saturationValue;
            float lightValue = choiceHSL.lightValue;

            String hueKey = choiceColor + "_Hue";
            String saturationKey = choiceColor + "_Saturation";
            String lightKey = choiceColor + "_Lightness";

            // Logs one event per non-zero component, so a color with all three changed produces
            // three events.
            if (hueValue != 0) {
                GlobalLog.logEvent("HSL", GlobalLog.getParam("DetailAdjust", hueKey));
            }
            if (saturationValue != 0) {
                GlobalLog.logEvent("HSL", GlobalLog.getParam("DetailAdjust", saturationKey));
            }
            if (lightValue != 0) {
                GlobalLog.logEvent("HSL", GlobalLog.getParam("DetailAdjust", lightKey));
            }
        }
    }

    @Override
    public int getControlBarHeight() {
        // 177 on phones, 98 on tablets, 0 without a control bar; getSeekBarLayoutHeight returns
        // this value, which also places the swatch row.
        if (useControlBar()) {
            if (!GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(177);
            }
            else {
                return GlobalResource.getPxInt(98);
            }
        }
        return 0;
    }

	@Override
	public void destroy() {

        // Frees the retained hue bitmap and drops the lists and views before the parent controller
        // tears down its own state.
        if (hueSeekBarBackgroundBitmap != null) {
            hueSeekBarBackgroundBitmap.recycle();
            hueSeekBarBackgroundBitmap = null;
        }

		if (selectedColorButton != null) {
            selectedColorButton = null;
        }
		if (buttonsWrapLayout != null) {
            buttonsWrapLayout = null;
        }
        if (hslOptions != null) {
            hslOptions.clear();
            hslOptions = null;
        }
        if (colorButtons != null) {
            colorButtons.clear();
            colorButtons = null;
        }
        if (colorType != null) {
            colorType = null;
        }

		super.destroy();
	}

}
