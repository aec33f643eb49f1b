/*
 * Builds and drives a text-style tab panel with two stacked sections. The shadow section has an
 * on/off switch, a color palette strip, soft and solid option buttons and a distance seekbar. The
 * stroke section has a switch, a palette and a thickness seekbar. Clicks, palette touches and
 * seekbar callbacks become HashMaps of keyed settings plus a notice message, which go to
 * eventListener.onTabEvent; setTextOptions goes the other way, applying a stored map to the
 * controls without sending events from the switches. initMenuLayout creates every control, and
 * setSpoidIndicatorView supplies the indicator, so both must run before any handler or setter
 * touches those fields.
 */
package com.privodex.Moldiv.main.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.function.text.TextViewManager;
import com.privodex.function.text.ui.TextTabMenuLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.privodex.ui.spoid.ColorSpoidView;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.AssetUtil;

import java.util.HashMap;

/**
 * One instance listens to all of its own child controls, so each handler tells its source apart by
 * comparing the view or seekbar reference against the fields below.
 */
public class TextStyleLayout extends TextTabMenuLayout implements SeekBar.OnEventListener, View.OnTouchListener, View.OnClickListener {

    private static final String TAG = "TextStyleLayout";

    /**
     * These mirror the selected state of the two switch images; setProgressValue and palette
     * touches force them to true as well as explicit toggles.
     */
    private boolean isShadowOn;
    private boolean isStrokeOn;

    /**
     * One-shot flag set by setSeekBarProgress and cleared by the next onProgressChanged, so a
     * programmatic set that arrives as a done callback still sends the TextQualityUp-false report
     * before the final one.
     */
    private boolean withEffect;

    /**
     * All control fields stay null until initMenuLayout runs; the setters and handlers dereference
     * them without checks.
     */
    private SeekBar textSeekBarStyleShadow;
    private SeekBar textSeekBarStyleStroke;

    private ColorSpoidView textSpoidViewShadow;
    private ColorSpoidView textSpoidViewStroke;

    /**
     * Supplied from outside through setSpoidIndicatorView and only read in onTouch, so it must be
     * set before the first palette touch.
     */
    private ColorSpoidIndicator textSpoidIndicator;

    private TextLabel textStyleTitleShadow;
    private TextLabel textStyleTitleStroke;

    private ImageView textStyleToggleShadow;
    private ImageView textStyleToggleStroke;

    private TextLabel textStyleOptionSoft;
    private TextLabel textStyleOptionSolid;

    private LinearLayout shadowFirstLayout;
    private LinearLayout shadowSecondLayout;

    private LinearLayout strokeFirstLayout;
    private LinearLayout strokeSecondLayout;

    private LinearLayout styleOptionSoftLayout;
    private LinearLayout styleOptionSolidLayout;

    /**
     * Shadow range passed to the seekbar; events divide by 100, so -100..100 becomes -1.0..1.0 in
     * Style_Shadow_Distance_Value.
     */
    private final int MIN_SHADOW_DISTANCE = -100;
    private final int MAX_SHADOW_DISTANCE = 100;
    /**
     * Stroke range is 0..100, reported as 0.0..1.0; both defaults of 20 are reported as 0.2.
     */
    private final int MAX_STROKE_THICKNESS = 100;

    private final int DEFAULT_SHADOW_DISTANCE = 20;
    private final int DEFAULT_STROKE_THICKNESS = 20;

    /**
     * Window in milliseconds used by onStartTrackingTouch: a drag starting more than this long
     * after singleTapTouchMillis, or before it, clears singleTap.
     */
    private final long TAP_VALIDATION = 300;
    private long touchMillis = 0;

    /**
     * Reset to this value on each drag start and decremented on every done callback and every
     * reset.
     */
    private final int PROGRESS_VALIDATION = 5;
    private int progressChangeStep = PROGRESS_VALIDATION;

    private boolean singleTap = false;
    private long singleTapTouchMillis = 0;

    /**
     * Shared message buffer; setProgressValue only appends to it, so onProgressChanged empties it
     * before each call or the messages would run together.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    public TextStyleLayout(Context context) {
        super(context);

        this.isShadowOn = false;
        this.isStrokeOn = false;
        this.withEffect = false;
    }

    private int getLineViewHeight() {
        return GlobalResource.getPxInt(1);
    }

    private int getLineViewWidth() {
        if (GlobalFeature.getScreenType().isTablet())
            return getStandardWidth();
        else
            return GlobalResource.getPxInt(320);
    }

    /**
     * On tablets the panel uses 73% of the content width, e.g. content width 1000 gives 730;
     * phones use the full width.
     */
    private int getStandardWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return (int)((float)GlobalFeature.getContentSize().width * 0.73f);
        }
        else {
            return GlobalFeature.getContentSize().width;
        }
    }

    private int getExceptionOverSizePadding() {
        return GlobalResource.getPxInt(20);
    }

    private int getLayoutMinimumMarginTop() {
        return GlobalResource.getPxInt(15);
    }

    private int getLayoutMinimumMarginBottom() {
        return GlobalResource.getPxInt(10);
    }

    private int getLayoutOuterMargin() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(10);
        }
        else {
            return GlobalResource.getPxInt(20);
        }
    }

    private int getLayoutMarginLength() {
        return GlobalResource.getPxInt(20);
    }

    /**
     * Palette width is whatever the standard width leaves after the fixed parts of a row. Where
     * getPxInt(n) returns n on a phone with content width 360, the fixed parts are 20*2 + 56 + 38
     * + 6 + 20 = 160, leaving 200.
     */
    private int getPaletteBarWidth() {
        return getStandardWidth() - (getLayoutOuterMargin() * 2 +
                getTitleTextViewWidth() +
                getSwitchViewWidth() +
                getSwitchViewLeftMargin() +
                getPaletteBarLeftMargin());
    }

    private int getPaletteBarHeight() {
        return GlobalResource.getPxInt(12);
    }

    private int getPaletteBarLeftMargin() {
        if (GlobalFeature.getScreenType().isTablet())
            return GlobalResource.getPxInt(30);
        else
            return GlobalResource.getPxInt(20);
    }

    private int getTitleTextViewWidth() {
        return GlobalResource.getPxInt(56);
    }

    private int getTitleTextViewHeight() {
        return GlobalResource.getPxInt(22);
    }

    private int getSwitchViewWidth() {
        return GlobalResource.getPxInt(38);
    }

    private int getSwitchViewHeight() {
        return GlobalResource.getPxInt(22);
    }

    private int getSwitchViewLeftMargin() {
        return GlobalResource.getPxInt(6);
    }

    private int getTextSize() {
        return GlobalResource.getPxInt(12);
    }

    private int getShadowOptionViewWidth() {
        return GlobalResource.getPxInt(50);
    }

    private int getShadowOptionViewHeight() {
        return GlobalResource.getPxInt(22);
    }

    private int getSeekBarExtraTouchSpacing() {
        return GlobalResource.getPxInt(5);
    }

    /**
     * Posted to the seekbar's queue, so the default is applied on a later pass of the UI thread
     * rather than during the caller; any seekbar other than the two fields is ignored.
     */
    public void setDefaultSeekBarProgress(final SeekBar seekBar, final boolean withEffect) {
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                if(seekBar == textSeekBarStyleShadow) {
                    setSeekBarProgress(TextViewManager.SeekBarType.STYLE_SHADOW, DEFAULT_SHADOW_DISTANCE, withEffect);
                }
                else if(seekBar == textSeekBarStyleStroke) {
                    setSeekBarProgress(TextViewManager.SeekBarType.STYLE_STROKE, DEFAULT_STROKE_THICKNESS, withEffect);
                }
            }
        });
    }

    /**
     * Appends "<label>  <whole value>" to the buffer, so the caller must empty it first, then
     * sends both the truncated progress and value/100. For value 35.7 it sends progress 35, value
     * 0.357 and a message ending in 35. Moving a seekbar also marks its feature on and selects the
     * switch, but sends no flag event.
     */
    private void setProgressValue(SeekBar seekBar, float value, boolean textQualityUp) {
        if(seekBar == textSeekBarStyleShadow) {
            stringBuilder.append(GlobalResource.getString("general_distance") + "  ");
            stringBuilder.append((int)value);

            HashMap<String, Object> map = new HashMap<>();
            map.put("Style_Shadow_Distance_Progress", (int)value);
            map.put("Style_Shadow_Distance_Value", value / 100.0f);
            map.put("TextQualityUp", textQualityUp);
            map.put("Message", stringBuilder.toString());
            map.put("AutoHide", false);
            map.put("FinishedProcessing", false);

            eventListener.onTabEvent(map);

            isShadowOn = true;
            textStyleToggleShadow.setSelected(true);
        }
        else if(seekBar == textSeekBarStyleStroke) {
            stringBuilder.append(GlobalResource.getString("general_thickness") + "  ");
            stringBuilder.append((int)value);

            HashMap<String, Object> map = new HashMap<>();
            map.put("Style_Stroke_Thickness_Progress", (int)value);
            map.put("Style_Stroke_Thickness_Value", value / 100.0f);
            map.put("TextQualityUp", textQualityUp);
            map.put("Message", stringBuilder.toString());
            map.put("AutoHide", false);
            map.put("FinishedProcessing", false);

            eventListener.onTabEvent(map);

            isStrokeOn = true;
            textStyleToggleStroke.setSelected(true);
        }
    }

    /**
     * A progress of -1 means no stored value: the type's default is applied without effect. Any
     * other value is applied with effect; types other than shadow and stroke are ignored.
     */
    public void setSeekBarProgress(TextViewManager.SeekBarType seekBarType, int progress) {
        if(progress != -1) {
            setSeekBarProgress(seekBarType, progress, true);
        }
        else {
            if(seekBarType == TextViewManager.SeekBarType.STYLE_SHADOW) {
                setSeekBarProgress(seekBarType, DEFAULT_SHADOW_DISTANCE, false);
            }
            else if(seekBarType == TextViewManager.SeekBarType.STYLE_STROKE) {
                setSeekBarProgress(seekBarType, DEFAULT_STROKE_THICKNESS, false);
            }
        }
    }

    /**
     * The flag is stored before setValue so that an onProgressChanged callback triggered by this
     * set sees it.
     */
    private void setSeekBarProgress(TextViewManager.SeekBarType seekBarType, int progress, boolean withEffect) {
        this.withEffect = withEffect;

        if(seekBarType == TextViewManager.SeekBarType.STYLE_SHADOW) {
            textSeekBarStyleShadow.setValue(progress);
        }
        else if(seekBarType == TextViewManager.SeekBarType.STYLE_STROKE) {
            textSeekBarStyleStroke.setValue(progress);
        }
    }

    /**
     * The event carries the full color int, while the message masks off alpha and prints six
     * uppercase hex digits, e.g. 0xFF12AB34 is shown as #12AB34.
     */
    private void setSelectedColor(ColorSpoidView colorSpoidView) {
        if(colorSpoidView == textSpoidViewShadow) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Style_Shadow_Color", colorSpoidView.getSelectedColor());
            map.put("Message", String.format("#%06X", (0xFFFFFF & colorSpoidView.getSelectedColor())));
            map.put("AutoHide", false);
            map.put("FinishedProcessing", false);

            eventListener.onTabEvent(map);
        }
        else if(colorSpoidView == textSpoidViewStroke) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Style_Stroke_Color", colorSpoidView.getSelectedColor());
            map.put("Message", String.format("#%06X", (0xFFFFFF & colorSpoidView.getSelectedColor())));
            map.put("AutoHide", false);
            map.put("FinishedProcessing", false);

            eventListener.onTabEvent(map);
        }
    }

    /**
     * User-facing variant: always sends the flag event and a notice.
     */
    private void toggleShadowFlag(boolean shadowFlag) {
        toggleShadowFlag(shadowFlag, true);
    }

    /**
     * The switch state and field change even when refreshText is false; only the event is skipped,
     * which lets setTextOptions restore state silently. The user-facing event auto-hides its
     * notice and is marked finished.
     */
    private void toggleShadowFlag(boolean shadowFlag, boolean refreshText) {
        this.isShadowOn = shadowFlag;

        textStyleToggleShadow.setSelected(shadowFlag);

        if(refreshText) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Style_Shadow_Flag", shadowFlag);
            map.put("TextQualityUp", true);
            if(shadowFlag) {
                map.put("Message", String.format("%s %s", GlobalResource.getString("general_shadow1"), GlobalResource.getString("on")));
            }
            else {
                map.put("Message", String.format("%s %s", GlobalResource.getString("general_shadow1"), GlobalResource.getString("off")));
            }
            map.put("AutoHide", true);
            map.put("FinishedProcessing", true);

            eventListener.onTabEvent(map);
        }
    }

    private void toggleShadowOption(boolean shadowOption) {
        toggleShadowOption(shadowOption, true);
    }

    /**
     * true selects soft and false selects solid by swapping background and text colors between the
     * two buttons.
     */
    private void toggleShadowOption(boolean shadowOption, boolean refreshText) {
        // Picking an option while shadow is off turns shadow on first, so a click sends a flag
        // event before the option event; silent restores leave the shadow flag alone.
        if(!isShadowOn && refreshText) {
            toggleShadowFlag(true);
        }

        if(shadowOption) {
            styleOptionSoftLayout.setBackgroundColor(GlobalResource.getColor("text_tab_style_option_on"));
            styleOptionSolidLayout.setBackgroundColor(GlobalResource.getColor("text_tab_style_option_off"));

            textStyleOptionSoft.setTextColor(GlobalResource.getColor("text_tab_style_options_text_on"));
            textStyleOptionSolid.setTextColor(GlobalResource.getColor("text_tab_style_options_text_off"));
        }
        else {
            styleOptionSoftLayout.setBackgroundColor(GlobalResource.getColor("text_tab_style_option_off"));
            styleOptionSolidLayout.setBackgroundColor(GlobalResource.getColor("text_tab_style_option_on"));

            textStyleOptionSoft.setTextColor(GlobalResource.getColor("text_tab_style_options_text_off"));
            textStyleOptionSolid.setTextColor(GlobalResource.getColor("text_tab_style_options_text_on"));
        }

        if(refreshText) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Style_Shadow_Option", shadowOption);
            map.put("TextQualityUp", true);
            if(shadowOption) {
                map.put("Message", GlobalResource.getString("text_soft").toUpperCase());
            }
            else {
                map.put("Message", GlobalResource.getString("text_solid").toUpperCase());
            }
            map.put("AutoHide", true);
            map.put("FinishedProcessing", true);

            eventListener.onTabEvent(map);
        }
    }

    private void toggleStrokeFlag(boolean strokeFlag) {
        toggleStrokeFlag(strokeFlag, true);
    }

    /**
     * Same pattern as the shadow flag: state and switch always change, and the event with an
     * uppercase stroke label is sent only when refreshText is true.
     */
    private void toggleStrokeFlag(boolean strokeFlag, boolean refreshText) {
        this.isStrokeOn = strokeFlag;

        textStyleToggleStroke.setSelected(strokeFlag);

        if(refreshText) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Style_Stroke_Flag", strokeFlag);
            map.put("TextQualityUp", true);
            if(strokeFlag) {
                map.put("Message", String.format("%s %s", GlobalResource.getString("text_stroke").toUpperCase(), GlobalResource.getString("on")));
            }
            else {
                map.put("Message", String.format("%s %s", GlobalResource.getString("text_stroke").toUpperCase(), GlobalResource.getString("off")));
            }
            map.put("AutoHide", true);
            map.put("FinishedProcessing", true);

            eventListener.onTabEvent(map);
        }
    }

    // ********************************************************************************
    // Override
    // ********************************************************************************

    @Override
    public void setTextOptions(HashMap<String, Object> map) {
        // An absent or empty map resets both seekbars to their defaults through a posted task,
        // while the switches are turned off at once and silently. The soft/solid option is not
        // changed on this path.
        if(map == null || map.isEmpty()) {
            setDefaultSeekBarProgress(textSeekBarStyleShadow, false);
            setDefaultSeekBarProgress(textSeekBarStyleStroke, false);

            toggleShadowFlag(false, false);
            toggleStrokeFlag(false, false);
        }
        else {
            // Each key is applied only if present, in a fixed order, so missing keys leave their
            // controls as they are. Values must be an Integer or a Boolean; a null value fails
            // when it is unboxed.
            if(map.containsKey("Style_Shadow_Distance_Progress")) {
                setSeekBarProgress(TextViewManager.SeekBarType.STYLE_SHADOW, (int)map.get("Style_Shadow_Distance_Progress"), false);
            }
            if(map.containsKey("Style_Shadow_Flag")) {
                toggleShadowFlag((boolean)map.get("Style_Shadow_Flag"), false);
            }
            if(map.containsKey("Style_Shadow_Option")) {
                toggleShadowOption((boolean)map.get("Style_Shadow_Option"), false);
            }
            if(map.containsKey("Style_Stroke_Thickness_Progress")) {
                setSeekBarProgress(TextViewManager.SeekBarType.STYLE_STROKE, (int)map.get("Style_Stroke_Thickness_Progress"), false);
            }
            if(map.containsKey("Style_Stroke_Flag")) {
                toggleStrokeFlag((boolean)map.get("Style_Stroke_Flag"), false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Switch clicks invert the current field, not the view's selected state, so the two must
        // stay in step.
        if(view == textStyleToggleShadow) {
            toggleShadowFlag(!isShadowOn);
        }
        else if(view == styleOptionSoftLayout) {
            toggleShadowOption(true);
        }
        else if(view == styleOptionSolidLayout) {
            toggleShadowOption(false);
        }
        else if(view == textStyleToggleStroke) {
            toggleStrokeFlag(!isStrokeOn);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean done) {
        // Runs for callbacks during a drag and for the first callback after a with-effect set. The
        // with-effect flag is one-shot and is cleared here, and the buffer is emptied so the
        // message starts fresh. If done is also true, setProgressValue runs twice: first with
        // TextQualityUp false, then with true below.
        if(!done || this.withEffect) {
            stringBuilder.delete(0, stringBuilder.length());

            this.withEffect = false;

            setProgressValue(seekBar, value, false);
        }
        // The final callback after a drag ends always reports with TextQualityUp true, counts down
        // progressChangeStep and hides any visible notice. The message buffer is emptied on this
        // path too.
        if(done) {
            stringBuilder.delete(0, stringBuilder.length());

            setProgressValue(seekBar, value, true);

            progressChangeStep--;
            Notice.hideAllNotice();
        }
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        // The seekbar is reset first and its default is then reported, e.g. shadow default 20
        // gives progress 20 and value 0.2. Switches and flags are left unchanged, and the message
        // buffer is not used.
        seekBar.resetSeekBarValue();

        progressChangeStep--;

        HashMap<String, Object> map = new HashMap<>();

        int progress = (int)seekBar.getDefaultValue();
        float value = seekBar.getDefaultValue();

        if(seekBar == textSeekBarStyleShadow) {
            map.put("Style_Shadow_Distance_Progress", progress);
            map.put("Style_Shadow_Distance_Value", value / 100.0f);
        }
        else if(seekBar == textSeekBarStyleStroke) {
            map.put("Style_Stroke_Thickness_Progress", progress);
            map.put("Style_Stroke_Thickness_Value", value / 100.0f);
        }

        map.put("Message", GlobalResource.getString("reset").toUpperCase());
        map.put("AutoHide", true);
        map.put("FinishedProcessing", true);

        eventListener.onTabEvent(map);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Each new drag restarts the step counter at PROGRESS_VALIDATION.
        touchMillis = System.currentTimeMillis();
        progressChangeStep = PROGRESS_VALIDATION;

        if(singleTap) {
            long validationTime = touchMillis - singleTapTouchMillis;
            // A negative difference means the clock moved backwards, which is treated the same as
            // an expired window.
            if(validationTime < 0 || validationTime > TAP_VALIDATION) {
                singleTap = false;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The cast is valid only because this listener is registered on the two palette views
        // alone.
        ColorSpoidView colorSpoidView = (ColorSpoidView) view;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the palette picks the color under the finger, the indicator follows it
                // and is shown, the color is reported, and the matching feature is switched on.
                // That sends a flag event on every press, even when the feature is already on.
                colorSpoidView.onTouchEventAction(motionEvent);
                textSpoidIndicator.setCurrentColor(colorSpoidView.getSelectedColor());
                textSpoidIndicator.setIndicatorPosition(colorSpoidView);
                textSpoidIndicator.invalidate();
                textSpoidIndicator.toggleTouchFlag(true);
                setSelectedColor(colorSpoidView);

                if(view == textSpoidViewShadow) {
                    toggleShadowFlag(true);
                }
                else if(view == textSpoidViewStroke) {
                    toggleStrokeFlag(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging updates the color and indicator but does not touch the flags.
                colorSpoidView.onTouchEventAction(motionEvent);
                textSpoidIndicator.setCurrentColor(colorSpoidView.getSelectedColor());
                textSpoidIndicator.setIndicatorPosition(colorSpoidView);
                textSpoidIndicator.invalidate();
                setSelectedColor(colorSpoidView);
                break;
            case MotionEvent.ACTION_UP:
                // Release hides the indicator's touch state and any notice the color messages left
                // up.
                textSpoidIndicator.toggleTouchFlag(false);
                Notice.hideAllNotice();
                break;
        }
        // Returning true consumes the press, which keeps the MOVE and UP events of the same
        // gesture coming here.
        return true;
    }

    @Override
    public void initMenuLayout() {
        // Builds the whole view tree and assigns every control field. Each section is a vertical
        // pair of horizontal rows; a divider sits between the two sections.
        Context context = getContext();

        int textSize = getTextSize();

        int titleTextViewWidth = getTitleTextViewWidth();
        int titleTextViewHeight = getTitleTextViewHeight();

        int layoutOuterMargin = getLayoutOuterMargin();

        int switchViewWidth = getSwitchViewWidth();
        int switchViewHeight = getSwitchViewHeight();
        int switchViewLeftMargin = getSwitchViewLeftMargin();

        int paletteBarWidth = getPaletteBarWidth();
        int paletteBarHeight = getPaletteBarHeight();
        int paletteBarLeftMargin= getPaletteBarLeftMargin();

        int shadowOptionViewWidth = getShadowOptionViewWidth();
        int shadowOptionViewHeight = getShadowOptionViewHeight();

        int lineViewWidth = getLineViewWidth();
        int lineViewHeight = getLineViewHeight();

        int seekBarExtraTouchSpace = getSeekBarExtraTouchSpacing();

        // The seekbars are taller by the extra touch space on each side, so that space is taken
        // back from the vertical margins. With 20 and 5 the gap is 15 and the half is 15 - 7 = 8,
        // rounded up. The bottom margin becomes 10 - 5 = 5.
        int marginLength = getLayoutMarginLength() - seekBarExtraTouchSpace;
        int marginLengthHalf = marginLength - marginLength / 2;

        int minimumMarginTop = getLayoutMinimumMarginTop();
        int minimumMarginBottom = getLayoutMinimumMarginBottom() - seekBarExtraTouchSpace;

        // Because paletteBarWidth is the standard width minus the other parts, this sum always
        // equals getStandardWidth().
        int totalWidth = 0;
        totalWidth += layoutOuterMargin;
        totalWidth += titleTextViewWidth;
        totalWidth += switchViewLeftMargin;
        totalWidth += switchViewWidth;
        totalWidth += paletteBarLeftMargin;
        totalWidth += paletteBarWidth;
        totalWidth += layoutOuterMargin;

        // Calc. Padding
        int exceptionOverSizePadding = 0;
        int layoutOverSizePadding = 0;

        int contentShortLength = GlobalFeature.getContentSize().getShortLength();
        // The row is centered across the short side of the content, e.g. short side 1080 and row
        // 1000 give 40 on each side. If the row is wider, marginLeft goes negative and the
        // overflow padding below is added.
        int marginLeft = (contentShortLength - totalWidth) / 2;

        if(contentShortLength < totalWidth) {
            layoutOverSizePadding = getExceptionOverSizePadding();
            exceptionOverSizePadding = getExceptionOverSizePadding();
        }

        // Layout
        LinearLayout.LayoutParams shadowParentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout shadowParentLayout = new LinearLayout(context);
        shadowParentLayout.setLayoutParams(shadowParentLayoutParams);

        LinearLayout.LayoutParams strokeParentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout strokeParentLayout = new LinearLayout(context);
        strokeParentLayout.setLayoutParams(strokeParentLayoutParams);

        // Shadow Layout
        LinearLayout.LayoutParams shadowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        shadowLayoutParams.gravity = Gravity.CENTER;
        LinearLayout shadowLayout = new LinearLayout(context);
        shadowLayout.setLayoutParams(shadowLayoutParams);
        shadowLayout.setOrientation(LinearLayout.VERTICAL);

        // Stroke Layout
        LinearLayout.LayoutParams strokeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        strokeLayoutParams.gravity = Gravity.CENTER;
        LinearLayout strokeLayout = new LinearLayout(context);
        strokeLayout.setLayoutParams(strokeLayoutParams);
        strokeLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstLayoutParams.setMargins(0, minimumMarginTop, 0, marginLengthHalf);
        shadowFirstLayout = new LinearLayout(context);
        shadowFirstLayout.setLayoutParams(firstLayoutParams);
        shadowFirstLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondLayoutParams.setMargins(0, marginLengthHalf, 0, minimumMarginBottom);
        shadowSecondLayout = new LinearLayout(context);
        shadowSecondLayout.setLayoutParams(secondLayoutParams);
        shadowSecondLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams firstStrokeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstStrokeLayoutParams.setMargins(0, minimumMarginTop, 0, marginLengthHalf);
        strokeFirstLayout = new LinearLayout(context);
        strokeFirstLayout.setLayoutParams(firstStrokeLayoutParams);
        strokeFirstLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams secondStrokeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondStrokeLayoutParams.setMargins(0, marginLengthHalf, 0, minimumMarginBottom);
        strokeSecondLayout = new LinearLayout(context);
        strokeSecondLayout.setLayoutParams(secondStrokeLayoutParams);
        strokeSecondLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Shadow Title
        LinearLayout.LayoutParams textStyleTitleShadowLayoutParams = new LinearLayout.LayoutParams(titleTextViewWidth, titleTextViewHeight);
        textStyleTitleShadowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Left margins add the overflow padding, but right margins do not; the seekbars instead
        // take twice that padding on their right.
        textStyleTitleShadowLayoutParams.setMargins(marginLeft + layoutOverSizePadding + layoutOuterMargin, 0, 0, 0);
        textStyleTitleShadow = new TextLabel(context);
        textStyleTitleShadow.setLayoutParams(textStyleTitleShadowLayoutParams);
        textStyleTitleShadow.setText(GlobalResource.getString("text_shadow"));
        textStyleTitleShadow.setTextSize(textSize);
        textStyleTitleShadow.setTextColor(Color.WHITE);
        textStyleTitleShadow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Shadow Toggle
        LinearLayout.LayoutParams textStyleToggleShadowLayoutParams = new LinearLayout.LayoutParams(switchViewWidth, switchViewHeight);
        textStyleToggleShadowLayoutParams.setMargins(switchViewLeftMargin, 0, 0, 0);
        textStyleToggleShadowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        textStyleToggleShadow = new ImageView(context);
        textStyleToggleShadow.setLayoutParams(textStyleToggleShadowLayoutParams);
        textStyleToggleShadow.setImageResource(R.drawable.text_style_switch);
        textStyleToggleShadow.setSelected(isShadowOn);
        textStyleToggleShadow.setOnClickListener(this);

        // One scaled palette bitmap is shared by both palette views and sized to the computed bar.
        Bitmap palette = Bitmap.createScaledBitmap(AssetUtil.getBitmap("text/text_color_palette_bar_style.jpg"), paletteBarWidth, paletteBarHeight, true);

        // Shadow Spoid
        LinearLayout.LayoutParams textSpoidViewShadowLayoutParams = new LinearLayout.LayoutParams(paletteBarWidth, switchViewHeight);
        textSpoidViewShadowLayoutParams.setMargins(paletteBarLeftMargin, 0, marginLeft + layoutOuterMargin, 0);
        textSpoidViewShadowLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        textSpoidViewShadow = new ColorSpoidView(context, true);
        textSpoidViewShadow.setLayoutParams(textSpoidViewShadowLayoutParams);
        textSpoidViewShadow.setImageBitmap(palette);
        textSpoidViewShadow.setOnTouchListener(this);

        shadowFirstLayout.addView(textStyleTitleShadow);
        shadowFirstLayout.addView(textStyleToggleShadow);
        shadowFirstLayout.addView(textSpoidViewShadow);

        // Shadow Option Soft
        LinearLayout.LayoutParams styleOptionSoftLayoutParams = new LinearLayout.LayoutParams(shadowOptionViewWidth, shadowOptionViewHeight);
        styleOptionSoftLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        styleOptionSoftLayoutParams.setMargins(marginLeft + layoutOverSizePadding + layoutOuterMargin, 0, 0, 0);
        styleOptionSoftLayout = new LinearLayout(context);
        styleOptionSoftLayout.setLayoutParams(styleOptionSoftLayoutParams);
        styleOptionSoftLayout.setGravity(Gravity.CENTER);
        // Initial colors show solid as selected, matching toggleShadowOption(false).
        styleOptionSoftLayout.setBackgroundColor(GlobalResource.getColor("text_tab_style_option_off"));
        styleOptionSoftLayout.setOnClickListener(this);

        // The label fills 85% of its button with truncation, e.g. 50 by 22 gives 42 by 18.
        LinearLayout.LayoutParams textStyleOptionSoftLayoutParams = new LinearLayout.LayoutParams((int)(shadowOptionViewWidth * 0.85f), (int)(shadowOptionViewHeight * 0.85f));
        textStyleOptionSoft = new TextLabel(context);
        textStyleOptionSoft.setLayoutParams(textStyleOptionSoftLayoutParams);
        textStyleOptionSoft.setGravity(Gravity.CENTER);
        textStyleOptionSoft.setTextSize(textSize);
        textStyleOptionSoft.setTextColor(GlobalResource.getColor("text_tab_style_options_text_off"));
        textStyleOptionSoft.setText(GlobalResource.getString("text_soft"));

        // Shadow Option Solid
        LinearLayout.LayoutParams styleOptionSolidLayoutParams = new LinearLayout.LayoutParams(shadowOptionViewWidth, shadowOptionViewHeight);
        styleOptionSolidLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        styleOptionSolidLayout = new LinearLayout(context);
        styleOptionSolidLayout.setLayoutParams(styleOptionSolidLayoutParams);
        styleOptionSolidLayout.setGravity(Gravity.CENTER);
        styleOptionSolidLayout.setBackgroundColor(GlobalResource.getColor("text_tab_style_option_on"));
        styleOptionSolidLayout.setOnClickListener(this);

        LinearLayout.LayoutParams textStyleOptionSolidLayoutParams = new LinearLayout.LayoutParams((int)(shadowOptionViewWidth * 0.85f), (int)(shadowOptionViewHeight * 0.85f));
        textStyleOptionSolid = new TextLabel(context);
        textStyleOptionSolid.setLayoutParams(textStyleOptionSolidLayoutParams);
        textStyleOptionSolid.setText(GlobalResource.getString("text_solid"));
        textStyleOptionSolid.setTextSize(textSize);
        textStyleOptionSolid.setTextColor(GlobalResource.getColor("text_tab_style_options_text_on"));
        textStyleOptionSolid.setGravity(Gravity.CENTER);

        // Shadow SeekBar
        LinearLayout.LayoutParams textSeekBarStyleShadowLayoutParams = new LinearLayout.LayoutParams(paletteBarWidth, switchViewHeight + seekBarExtraTouchSpace * 2);
        textSeekBarStyleShadowLayoutParams.setMargins(paletteBarLeftMargin, 0, marginLeft + layoutOuterMargin, 0);
        textSeekBarStyleShadowLayoutParams.gravity = Gravity.CENTER;
        // The seekbar gets its range and default here; the posted default set runs later with
        // effect off.
        textSeekBarStyleShadow = new SeekBar(context, MIN_SHADOW_DISTANCE, MAX_SHADOW_DISTANCE, DEFAULT_SHADOW_DISTANCE);
        textSeekBarStyleShadow.setLayoutParams(textSeekBarStyleShadowLayoutParams);
        setDefaultSeekBarProgress(textSeekBarStyleShadow, false);
        Drawable shadowSeekBar = GlobalResource.getDrawable("bar_but_text_shadow");
        textSeekBarStyleShadow.setThumb(shadowSeekBar);
        textSeekBarStyleShadow.setThumbOffset(0);
        textSeekBarStyleShadow.setOnEventListener(this);
        // The right padding is 0 normally and 40 when the row overflows the short side.
        textSeekBarStyleShadow.setPadding(0, 0, exceptionOverSizePadding * 2, 0);
        // The on and off track drawables both get their height from the shadow toggle dimension;
        // the stroke seekbar reuses the same dimension.
        textSeekBarStyleShadow.setProgressDrawable(getProgressDrawable("bar_on", "text_tab_style_shadow_toggle_height"), getProgressDrawable("bar_off", "text_tab_style_shadow_toggle_height"));

        styleOptionSoftLayout.addView(textStyleOptionSoft);
        styleOptionSolidLayout.addView(textStyleOptionSolid);
        // The soft and solid buttons, 50 + 50 wide, take the place of the title, switch margin and
        // switch, 56 + 6 + 38 = 100, so the shadow seekbar lines up under the shadow palette.
        shadowSecondLayout.addView(styleOptionSoftLayout);
        shadowSecondLayout.addView(styleOptionSolidLayout);
        shadowSecondLayout.addView(textSeekBarStyleShadow);

        LinearLayout.LayoutParams lineViewLayoutParams = new LinearLayout.LayoutParams(lineViewWidth, lineViewHeight);
        lineViewLayoutParams.gravity = Gravity.CENTER;
        ImageView lineView = new ImageView(context);
        lineView.setLayoutParams(lineViewLayoutParams);
        lineView.setBackgroundColor(GlobalResource.getColor("text_tab_style_line"));

        // Stroke Title
        LinearLayout.LayoutParams textStyleTitleStrokeLayoutParams = new LinearLayout.LayoutParams(titleTextViewWidth, titleTextViewHeight);
        textStyleTitleStrokeLayoutParams.setMargins(marginLeft + layoutOverSizePadding + layoutOuterMargin, 0, 0, 0);
        textStyleTitleStrokeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        textStyleTitleStroke = new TextLabel(context);
        textStyleTitleStroke.setLayoutParams(textStyleTitleStrokeLayoutParams);
        textStyleTitleStroke.setText(GlobalResource.getString("text_stroke"));
        textStyleTitleStroke.setTextSize(textSize);
        textStyleTitleStroke.setTextColor(Color.WHITE);
        textStyleTitleStroke.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Stroke Toggle
        LinearLayout.LayoutParams textStyleToggleStrokeLayoutParams = new LinearLayout.LayoutParams(switchViewWidth, switchViewHeight);
        textStyleToggleStrokeLayoutParams.setMargins(switchViewLeftMargin, 0, 0, 0);
        textStyleToggleStrokeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        textStyleToggleStroke = new ImageView(context);
        textStyleToggleStroke.setLayoutParams(textStyleToggleStrokeLayoutParams);
        textStyleToggleStroke.setImageResource(R.drawable.text_style_switch);
        textStyleToggleStroke.setSelected(isStrokeOn);
        textStyleToggleStroke.setOnClickListener(this);

        LinearLayout.LayoutParams textSpoidViewStrokeLayoutParams = new LinearLayout.LayoutParams(paletteBarWidth, switchViewHeight);
        textSpoidViewStrokeLayoutParams.setMargins(paletteBarLeftMargin, 0, marginLeft + layoutOuterMargin, 0);
        textSpoidViewStrokeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        textSpoidViewStroke = new ColorSpoidView(context, true);
        textSpoidViewStroke.setLayoutParams(textSpoidViewStrokeLayoutParams);
        textSpoidViewStroke.setImageBitmap(palette);
        textSpoidViewStroke.setOnTouchListener(this);

        strokeFirstLayout.addView(textStyleTitleStroke);
        strokeFirstLayout.addView(textStyleToggleStroke);
        strokeFirstLayout.addView(textSpoidViewStroke);

        // Stroke SeekBar
        LinearLayout.LayoutParams dummyLayoutParams = new LinearLayout.LayoutParams(
                layoutOuterMargin + titleTextViewWidth + marginLeft + layoutOverSizePadding +
                switchViewLeftMargin + switchViewWidth + paletteBarLeftMargin,
                0);
        View dummy = new View(context);
        dummy.setLayoutParams(dummyLayoutParams);

        LinearLayout.LayoutParams secondStrokeSeekBarLayoutParams = new LinearLayout.LayoutParams(paletteBarWidth, switchViewHeight + seekBarExtraTouchSpace * 2);
        // No left margin here, because the spacer already covers paletteBarLeftMargin.
        secondStrokeSeekBarLayoutParams.setMargins(0, 0, marginLeft + layoutOuterMargin, 0);
        secondStrokeSeekBarLayoutParams.gravity = Gravity.CENTER;
        textSeekBarStyleStroke = new SeekBar(context, 0.0f, MAX_STROKE_THICKNESS, DEFAULT_STROKE_THICKNESS);
        textSeekBarStyleStroke.setLayoutParams(secondStrokeSeekBarLayoutParams);
        setDefaultSeekBarProgress(textSeekBarStyleStroke, false);
        Drawable strokeSeekBar = GlobalResource.getDrawable("bar_but_stroke");
        textSeekBarStyleStroke.setThumb(strokeSeekBar);
        textSeekBarStyleStroke.setThumbOffset(0);
        textSeekBarStyleStroke.setOnEventListener(this);
        textSeekBarStyleStroke.setPadding(0, 0, exceptionOverSizePadding * 2, 0);
        textSeekBarStyleStroke.setProgressDrawable(getProgressDrawable("bar_on", "text_tab_style_shadow_toggle_height"), getProgressDrawable("bar_off", "text_tab_style_shadow_toggle_height"));

        strokeSecondLayout.addView(dummy);
        strokeSecondLayout.addView(textSeekBarStyleStroke);

        shadowLayout.addView(shadowFirstLayout);
        shadowLayout.addView(shadowSecondLayout);
        strokeLayout.addView(strokeFirstLayout);
        strokeLayout.addView(strokeSecondLayout);

        shadowParentLayout.addView(shadowLayout);
        strokeParentLayout.addView(strokeLayout);

        // The shadow section, the divider and the stroke section are added in that order; the two
        // sections each have weight 1 and share the remaining space equally.
        addView(shadowParentLayout);
        addView(lineView);
        addView(strokeParentLayout);
    }

    @Override
    public void setSpoidIndicatorView(View view) {
        // The cast requires a ColorSpoidIndicator; onTouch drives this view directly.
        this.textSpoidIndicator = (ColorSpoidIndicator) view;
    }

    @Override
    public void refreshMenuLayout() {
    }

    private Drawable getProgressDrawable(String fileName) {
        return GlobalResource.getDrawable(fileName);
    }

    /**
     * The bounds use the drawable's own width and the named dimension truncated to whole pixels as
     * the height.
     */
    private Drawable getProgressDrawable(String fileName, String shadowToggleHeight) {
        Drawable progressDrawable = getProgressDrawable(fileName);

        int progressHeight = (int) GlobalResource.getDimension(shadowToggleHeight);
        progressDrawable.setBounds(0, 0, progressDrawable.getIntrinsicWidth(), progressHeight);

        return progressDrawable;
    }
}
