/*
 * Builds the font tab of the text editor: a row of three custom seek bars for letter spacing, line
 * spacing and opacity, a divider line, and a font list sized to fill the keyboard height. Drags
 * and resets on the bars, and taps in the list, become HashMap option bundles sent through the
 * inherited eventListener.onTabEvent. setTextOptions goes the other way, pushing stored values
 * back into the bars without an effect flag. initMenuLayout must run before setTextOptions,
 * refreshMenuLayout, the progress setters or the font getters, because they use the bars, adapter
 * and list it creates.
 */
package com.privodex.Moldiv.main.text;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.function.text.KeyboardManager;
import com.privodex.function.text.TextCacheContext;
import com.privodex.function.text.TextFontListAdapter;
import com.privodex.function.text.ui.TextTabMenuLayout;
import com.privodex.ui.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the event listener of each of its seek bars, so the SeekBar callbacks below
 * receive events from all three and tell them apart by object identity.
 */
public class TextFontLayout extends TextTabMenuLayout implements SeekBar.OnEventListener {

    //====================================
    //
    // Static
    //
    //====================================
    private static final String TAG = TextFontLayout.class.getSimpleName();

    //====================================
    //
    // ETC
    //
    //====================================
    private boolean withEffect = false;

    //====================================
    //
    // Seekbar
    //
    //====================================
    private final int MAX_LETTER_SPACING = 50;
    /**
     * Letter and line spacing bars both run from -50 to 50 with 0 as default; the opacity bar runs
     * from 0 to 100 with 100, fully opaque, as default.
     */
    private final int MIN_LETTER_SPACING = -50;

    private final int MAX_LINE_SPACING = 50;
    private final int MIN_LINE_SPACING = -50;

    private final int MAX_OPACITY = 100;

    private final int DEFAULT_LETTER_SPACING = 0;
    private final int DEFAULT_LINE_SPACING = 0;
    private final int DEFAULT_OPACITY = 100;

    //====================================
    //
    // Font list 변수들
    //
    //====================================
    private LinearLayout textSeekBarLayout;
    private SeekBar textSeekBarLetterSpacing;
    private SeekBar textSeekBarLineSpacing;
    private SeekBar textSeekBarOpacity;

    private TextFontListAdapter textFontListAdapter;
    private ListView textFontList;

    //====================================
    //
    // Touch 이벤트 체크
    //
    //====================================
    private final long TAP_VALIDATION = 300;
    /**
     * Time of the latest touch start on any bar, compared with singleTapTouchMillis to expire a
     * pending single tap after TAP_VALIDATION (300 ms).
     */
    private long touchMillis = 0;

    //====================================
    //
    // Progress 변화 최소한의 범위
    //
    //====================================
    private final int PROGRESS_VALIDATION = 5;
    /**
     * Reset to PROGRESS_VALIDATION at every touch start and decremented on each finished change or
     * reset.
     */
    private int progressChangeStep = PROGRESS_VALIDATION;

    //====================================
    //
    // 싱글 탭 여부
    //
    //====================================
    private boolean singleTap = false;
    private long singleTapTouchMillis = 0;

    //====================================
    //
    // 현재 선택된 Font 정보
    //
    //====================================
    private int selectedFontIndex = 0;

    //====================================
    //
    // Constructor
    //
    //====================================
    public TextFontLayout(Context context) {
        super(context);
    }

    //====================================
    //
    // Layout init method
    //
    //====================================
    @Override
    public void initMenuLayout() {

        // The bar row and divider are created only on the first call, while the font list is
        // rebuilt on every call so its height follows the current keyboard height.
        Context context = getContext();

        // Height
        int barHeight = getSeekBarHeight();
        // Bars share the shorter content side minus four margins, one per outer edge and one per
        // gap (count + 1); e.g. a 1080 px side and a 57 px margin give (1080 - 4 * 57) / 3 = 284
        // px per bar.
        int barMargin = getSeekBarMargin();

        // Width
        int barWidth = (getSeekBarTotalWidth() - ((getSeekBarCount() + 1) * barMargin)) / getSeekBarCount();

        //====================================
        //
        // SeekBar layout
        //
        //====================================
        if (textSeekBarLayout == null) {
            textSeekBarLayout = new LinearLayout(context);
            textSeekBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    barHeight));
            textSeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);

            Drawable editDrawableOn = GlobalResource.getDrawable("bar_on");
            Drawable editDrawableOff = GlobalResource.getDrawable("bar_off");

            // The same on and off track drawables are shared by all three bars and sized to one
            // bar's width.
            editDrawableOn.setBounds(0, 0, barWidth, barHeight);
            editDrawableOff.setBounds(0, 0, barWidth, barHeight);

            //====================================
            //
            // Letter spacing
            //
            //====================================
            Drawable letterSpacingDrawable = GlobalResource.getDrawable("bar_but_spacing");
            // Thumb icons are square, barHeight on each side.
            letterSpacingDrawable.setBounds(0, 0, barHeight, barHeight);

            LinearLayout.LayoutParams letterSpacingParams = new LinearLayout.LayoutParams(
                    barWidth, barHeight);
            // Outer edges get a full margin and each inner gap gets two half margins, matching the
            // four-margin total taken out when computing barWidth.
            letterSpacingParams.setMargins(barMargin, 0, barMargin / 2, 0);
            letterSpacingParams.gravity = Gravity.CENTER_VERTICAL;

            textSeekBarLetterSpacing = new SeekBar(context, MIN_LETTER_SPACING, MAX_LETTER_SPACING, 0);
            textSeekBarLetterSpacing.setLayoutParams(letterSpacingParams);
            // The default is applied through a posted runnable, so it lands after this method
            // returns rather than immediately.
            setDefaultSeekBarProgress(textSeekBarLetterSpacing, false);
            textSeekBarLetterSpacing.setThumb(letterSpacingDrawable);
            textSeekBarLetterSpacing.setThumbOffset(0);
            textSeekBarLetterSpacing.setOnEventListener(this);
            textSeekBarLetterSpacing.setProgressDrawable(editDrawableOn, editDrawableOff);

            //====================================
            //
            // Line spacing
            //
            //====================================
            Drawable lineSpacingDrawable = GlobalResource.getDrawable("bar_but_spacing_line");
            lineSpacingDrawable.setBounds(0, 0, barHeight, barHeight);

            LinearLayout.LayoutParams lineSpacingParams = new LinearLayout.LayoutParams(
                    barWidth, barHeight);
            lineSpacingParams.setMargins(barMargin / 2, 0, barMargin / 2, 0);
            lineSpacingParams.gravity = Gravity.CENTER_VERTICAL;

            textSeekBarLineSpacing = new SeekBar(context, MIN_LINE_SPACING, MAX_LINE_SPACING, 0);
            textSeekBarLineSpacing.setLayoutParams(lineSpacingParams);
            setDefaultSeekBarProgress(textSeekBarLineSpacing, false);
            textSeekBarLineSpacing.setThumb(lineSpacingDrawable);
            textSeekBarLineSpacing.setThumbOffset(0);
            textSeekBarLineSpacing.setOnEventListener(this);
            textSeekBarLineSpacing.setProgressDrawable(editDrawableOn, editDrawableOff);

            //====================================
            //
            // Opacity
            //
            //====================================
            Drawable opacityDrawable = GlobalResource.getDrawable("bar_but_off");
            opacityDrawable.setBounds(0, 0, barHeight, barHeight);

            LinearLayout.LayoutParams opacityParams = new LinearLayout.LayoutParams(
                    barWidth, barHeight);
            opacityParams.setMargins(barMargin / 2, 0, barMargin, 0);
            opacityParams.gravity = Gravity.CENTER_VERTICAL;

            // Opacity is the only bar that starts from 0 instead of a negative minimum.
            textSeekBarOpacity = new SeekBar(getContext(), 0, MAX_OPACITY, 100);
            textSeekBarOpacity.setLayoutParams(opacityParams);
            setDefaultSeekBarProgress(textSeekBarOpacity, false);
            textSeekBarOpacity.setThumb(opacityDrawable);
            textSeekBarOpacity.setThumbOffset(0);
            textSeekBarOpacity.setOnEventListener(this);
            textSeekBarOpacity.setProgressDrawable(editDrawableOn, editDrawableOff);

            textSeekBarLayout.addView(textSeekBarLetterSpacing);
            textSeekBarLayout.addView(textSeekBarLineSpacing);
            textSeekBarLayout.addView(textSeekBarOpacity);


            //====================================
            //
            // 분리선
            //
            //====================================
            RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getLineHeight());

            ImageView line = new ImageView(context);
            line.setBackgroundColor(GlobalResource.getColor("text_tab_font_line"));
            line.setLayoutParams(lineLayoutParams);

            addView(textSeekBarLayout);
            addView(line);
        }

        //  Layout 먼저 삭제
        if (textFontList != null) {
            // Removing the old list first keeps repeated calls from stacking several lists in the
            // layout.
            removeView(textFontList);
        }

        //====================================
        //
        // 폰트 리스트의 높이
        //
        //====================================
        int listViewHeight = (int) KeyboardManager.getKeyboardHeight() - barHeight - getLineHeight();
        // Whatever height the keyboard leaves after the bar row and divider goes to the list; e.g.
        // an 800 px keyboard, a 111 px bar row and a 2 px line leave 687 px.
        int listViewSpacing = (int) GlobalResource.getDimension("text_tab_font_list_spacing");
        int topListViewPadding = (int) GlobalResource.getDimension("text_tab_font_top_listview_padding");
        int bottomListViewPadding = (int) GlobalResource.getDimension("text_tab_font_bottom_listview_padding");

        textFontList = new ListView(context);
        textFontList.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                listViewHeight, 0));
        textFontList.setDivider(null);
        textFontList.setSelector(GlobalResource.getDrawable("text_font_list_selector"));
        textFontListAdapter = new TextFontListAdapter(context, listViewSpacing);
        textFontList.setAdapter(textFontListAdapter);
        // Together with setClipToPadding(false) below, rows can scroll into the top and bottom
        // padding instead of being cut at its edge.
        textFontList.setPadding(0, topListViewPadding, 0, bottomListViewPadding);

        // OverScrollMode None 으로 설정
        textFontList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        /**
         * 폰트 리스트 클릭 이벤트
         */
        textFontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List taps go through the two-argument overload, which always reports the choice
                // with TextQualityUp true.
                onFontButtonClick(position, view);
            }
        });

        textFontList.setClipToPadding(false);
        textFontList.setClipChildren(true);
        setClipChildren(true);

        addView(textFontList);
    }

    //====================================
    //
    // Layout 수정
    //
    //====================================
    @Override
    public void refreshMenuLayout() {

        // Needs initMenuLayout to have run, since it reads textFontList's layout params directly.
        int barHeight = getSeekBarHeight();
        int listViewHeight = (int) KeyboardManager.getKeyboardHeight() - barHeight - getLineHeight();

        // 높이 값이 다를 경우만 수정
        if (textFontList.getLayoutParams().height != listViewHeight) {
            // Writes the new height into the existing params object instead of replacing it.
            textFontList.getLayoutParams().height = listViewHeight;
        }
    }

    //====================================
    //
    // Layout 설정 변화에 따른 Refresh
    //
    //====================================
    @Override
    public void refreshLayoutValues() {

    }

    //====================================
    //
    // Setting value
    //
    //====================================
    @Override
    public void setTextOptions(HashMap<String, Object> options) {

        // A null or empty map resets all three bars to their defaults and selects the first font;
        // otherwise only the keys present update their bars, and each value must be an Integer or
        // the cast throws ClassCastException.
        if (options != null && !options.isEmpty()) {

            //====================================
            //
            // Letter spacing progress
            //
            //====================================
            if (options.containsKey("Font_LetterSpacing_progress")) {

                // Restored values pass withEffect false, so onProgressChanged does not treat them
                // as a flagged change.
                setSeekBarProgress(
                        com.privodex.function.text.TextViewManager.SeekBarType.FONT_LETTER_SPACING,
                        (Integer) options.get("Font_LetterSpacing_progress"),
                        false);
            }

            //====================================
            //
            // Line spacing progress
            //
            //====================================
            if (options.containsKey("Font_LineSpacing_progress")) {

                setSeekBarProgress(
                        com.privodex.function.text.TextViewManager.SeekBarType.FONT_LINE_SPACING,
                        (Integer) options.get("Font_LineSpacing_progress"),
                        false);
            }

            //====================================
            //
            // Opacity progress
            //
            //====================================
            if (options.containsKey("Font_Opacity_progress")) {

                setSeekBarProgress(
                        com.privodex.function.text.TextViewManager.SeekBarType.FONT_OPACITY,
                        (Integer) options.get("Font_Opacity_progress"),
                        false);
            }

            // The selected font comes from TextCacheContext.fontName, not from the options map.
            refreshFontList(TextCacheContext.fontName);
        }

        //====================================
        //
        // 초기화
        //
        //====================================
        else {

            // Each default is posted, so these bars change only after the current call finishes.
            setDefaultSeekBarProgress(textSeekBarLetterSpacing, false);
            setDefaultSeekBarProgress(textSeekBarLineSpacing, false);
            setDefaultSeekBarProgress(textSeekBarOpacity, false);

            refreshFontList(null);
        }
    }

    //====================================
    //
    // Default progress 값으로 세팅
    //
    //====================================
    public void setDefaultSeekBarProgress(final SeekBar seekBar, final boolean withEffect) {

        // Posting to the bar's queue defers the change until pending work ends; a bar that is none
        // of the three fields is ignored.
        seekBar.post(new Runnable() {
            @Override
            public void run() {

                if (seekBar == textSeekBarLetterSpacing) {

                    setSeekBarProgress(
                            com.privodex.function.text.TextViewManager.SeekBarType.FONT_LETTER_SPACING,
                            DEFAULT_LETTER_SPACING,
                            withEffect);
                }

                else if (seekBar == textSeekBarLineSpacing) {

                    setSeekBarProgress(
                            com.privodex.function.text.TextViewManager.SeekBarType.FONT_LINE_SPACING,
                            DEFAULT_LINE_SPACING,
                            withEffect);
                }

                else if (seekBar == textSeekBarOpacity) {

                    setSeekBarProgress(
                            com.privodex.function.text.TextViewManager.SeekBarType.FONT_OPACITY,
                            DEFAULT_OPACITY,
                            withEffect);
                }
            }
        });
    }

    //====================================
    //
    // 해당 SeekBar progress 값으로 세팅 (-1 이면 기본값)
    //
    //====================================
    public void setSeekBarProgress(
            com.privodex.function.text.TextViewManager.SeekBarType type, int progress) {

        // -1 means the bar's default without an effect; any other value is applied with withEffect
        // true. E.g. (FONT_OPACITY, -1) sets 100 quietly, while (FONT_OPACITY, 40) sets 40 with
        // the flag.
        if (progress != -1) {

            setSeekBarProgress(type, progress, true);

        } else {
            if (type == com.privodex.function.text.TextViewManager.SeekBarType.FONT_LETTER_SPACING) {
                setSeekBarProgress(type, DEFAULT_LETTER_SPACING, false);
            } else if (type == com.privodex.function.text.TextViewManager.SeekBarType.FONT_LINE_SPACING) {
                setSeekBarProgress(type, DEFAULT_LINE_SPACING, false);
            } else if (type == com.privodex.function.text.TextViewManager.SeekBarType.FONT_OPACITY) {
                setSeekBarProgress(type, DEFAULT_OPACITY, false);
            }
        }
    }

    //====================================
    //
    // 해당 SeekBar의 progress 값과 애니메이션 여부로 세팅
    //
    //====================================
    private void setSeekBarProgress(com.privodex.function.text.TextViewManager.SeekBarType type, int progress, boolean withEffect) {
        // The flag is stored before setValue so a progress callback raised during setValue sees
        // it.
        this.withEffect = withEffect;

        if (type == com.privodex.function.text.TextViewManager.SeekBarType.FONT_LETTER_SPACING) {
            // The progress is passed to the bar unchanged.
            textSeekBarLetterSpacing.setValue(progress);
        }
        else if (type == com.privodex.function.text.TextViewManager.SeekBarType.FONT_LINE_SPACING) {
            textSeekBarLineSpacing.setValue(progress);
        }
        else if (type == com.privodex.function.text.TextViewManager.SeekBarType.FONT_OPACITY) {
            textSeekBarOpacity.setValue(progress);
        }
    }

    //====================================
    //
    //
    // Touch event
    //
    //
    //====================================

    //====================================
    //
    // Progress change event
    //
    //====================================
    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean done) {

        // Changes during a drag, or flagged withEffect, are reported with qualityUp false. The final
        // change after a drag ends, if flagged withEffect, is reported twice: first false, then true.
        if (!done || withEffect) {

            // Clearing the flag first means only the first callback after a flagged set is
            // forwarded this way.
            withEffect = false;
            setProgressValue(seekBar, value, false);
        }

        if (done) {

            // A finished change is always sent again with TextQualityUp true as the final value.
            setProgressValue(seekBar, value, true);

            progressChangeStep--;
            // Any notice still showing is hidden once the drag has ended.
            Notice.hideAllNotice();
        }
    }

    /**
     * SeekBar 터치 시작
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // touch 이벤트 체크
        touchMillis = System.currentTimeMillis();

        // Progress 변화 최소값 범위 초기화
        progressChangeStep = PROGRESS_VALIDATION;

        // 싱글 탭 예외 처리
        if (singleTap) {

            // The gap is checked in both directions, so a negative gap such as after a clock
            // change also clears singleTap.
            long singleTapTouchGap = touchMillis - singleTapTouchMillis;

            // 싱글 탭 시간 벗어나는 경우 예외 처리
            if (singleTapTouchGap < 0 || singleTapTouchGap > TAP_VALIDATION) {
                singleTap = false;
            }
        }

        // Line spacing seekbar touch start
        if (seekBar == textSeekBarLineSpacing) {

            // Only the line spacing bar announces the start of a drag, with the key
            // Font_LineSpacing_start.
            HashMap<String, Object> refreshOptions = new HashMap<String, Object>();
            refreshOptions.put("Font_LineSpacing_start", true);
            eventListener.onTabEvent(refreshOptions);
        }
    }

    /**
     * SeekBar 터치 종료
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

    }

    /**
     * SeekBar 초기화
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        // Restores the bar to its default and reports it as one finished change: AutoHide and
        // FinishedProcessing are true and the message is the uppercased reset string, unlike drag
        // updates.
        seekBar.resetSeekBarValue();
        progressChangeStep--;

        HashMap<String, Object> refreshOptions = new HashMap<String, Object>();

        // The progress is the default truncated to int; for the spacing bars a default of 0 gives
        // 0 and 0.0.
        int progress = (int) seekBar.getDefaultValue();
        float value = seekBar.getDefaultValue();

        if (seekBar == textSeekBarLetterSpacing) {

            refreshOptions.put("Font_LetterSpacing_progress", progress);
            refreshOptions.put("Font_LetterSpacing_value", value);

        } else if (seekBar == textSeekBarLineSpacing) {

            refreshOptions.put("Font_LineSpacing_progress", progress);
            refreshOptions.put("Font_LineSpacing_value", value);

        }

        else if (seekBar == textSeekBarOpacity) {
            refreshOptions.put("Font_Opacity_progress", progress);
            // Opacity reset always sends 255, the same value setProgressValue derives for progress
            // 100 (100 / 100 * 255).
            refreshOptions.put("Font_Opacity_value", 255f);    // full 255 Opacity
        }

        refreshOptions.put("Message", GlobalResource.getString("reset").toUpperCase());
        refreshOptions.put("AutoHide", true);
        refreshOptions.put("FinishedProcessing", true);
        eventListener.onTabEvent(refreshOptions);
    }

    //====================================
    //
    //
    // Private utils
    //
    //
    //====================================
    private void setProgressValue(SeekBar seekBar, float value, boolean qualityUp) {

        // Each branch builds a label, two spaces and the integer value as the message, scales the
        // value for the editor and sends it with AutoHide and FinishedProcessing false.
        StringBuilder message = new StringBuilder();

        //****************************************
        //
        // letter spacing seekbar
        //
        //****************************************
        if (seekBar == textSeekBarLetterSpacing) {

            // The progress is truncated while the scaled value keeps the fraction; e.g. 37.6 shows
            // and stores 37 but sends 0.376.
            int progress = (int) value;
            message.append(GlobalResource.getString("text_character_spacing") + "  ").append(progress);

            // Values are turned into fractions, with negatives shrunk by 0.3; e.g. -50 becomes
            // -0.5 then -0.15, while 30 stays 0.3.
            value = value/100;

            if (value < 0) {
                value *= 0.3f;
            } else if (value > 1) {
                value *= 1.5f;
            }

            HashMap<String, Object> refreshOptions = new HashMap<String, Object>();
            refreshOptions.put("Font_LetterSpacing_progress", progress);
            refreshOptions.put("Font_LetterSpacing_value", value);

            refreshOptions.put("TextQualityUp", qualityUp);
            refreshOptions.put("Message", message.toString());
            refreshOptions.put("AutoHide", false);
            refreshOptions.put("FinishedProcessing", false);
            eventListener.onTabEvent(refreshOptions);
        }

        //****************************************
        //
        // line spacing seekbar
        //
        //****************************************
        else if (seekBar == textSeekBarLineSpacing) {

            int progress = (int) value;
            message.append(GlobalResource.getString("text_line_spacing") + "  ").append(progress);

            // The 1.0 factor leaves negatives as plain fractions; e.g. -50 sends -0.5 and 40 sends
            // 0.4.
            value = value/100;

            if (value < 0) {
                value *= 1.0f;
            } else if (value > 1) {
                value *= 0.3f;
            }

            HashMap<String, Object> refreshOptions = new HashMap<String, Object>();
            refreshOptions.put("Font_LineSpacing_progress", progress);
            refreshOptions.put("Font_LineSpacing_value", value);

            refreshOptions.put("TextQualityUp", qualityUp);
            refreshOptions.put("Message", message.toString());
            refreshOptions.put("AutoHide", false);
            refreshOptions.put("FinishedProcessing", false);
            eventListener.onTabEvent(refreshOptions);
        }

        //****************************************
        //
        // opacity seekbar
        //
        //****************************************
        else if (seekBar == textSeekBarOpacity) {

            // Opacity maps 0-100 to 0-255; e.g. 60 sends 60 / 100 * 255 = 153.0.
            message.append(GlobalResource.getString("general_opacity2") + "  ").append((int) value);

            HashMap<String, Object> refreshOptions = new HashMap<String, Object>();
            refreshOptions.put("Font_Opacity_progress", (int) value);
            refreshOptions.put("Font_Opacity_value", value / 100f * 255f);  // up to 100 -> 255 Opacity

            refreshOptions.put("TextQualityUp", qualityUp);
            refreshOptions.put("Message", message.toString());
            refreshOptions.put("AutoHide", false);
            refreshOptions.put("FinishedProcessing", false);
            eventListener.onTabEvent(refreshOptions);
        }
    }

    //====================================
    //
    // Font list methods
    //
    //====================================
    private void onFontButtonClick(int index, View fontButton) {
        // List clicks use this overload, so a tap always reports the new font to the editor.
        onFontButtonClick(index, fontButton, true);
    }

    private void onFontButtonClick(int index, View fontButton, boolean qualityUp) {
        //====================================
        //
        // 선택된 버튼 위치로 스크롤
        //
        //====================================
        int boxOffset = (-textFontList.getHeight() + fontButton.getHeight());
        // The target is the row's top minus half the space left around it, which centres the row;
        // e.g. top 600, list 500 and row 100 give 600 + (-400 * 0.5) = 400, leaving the row at 200
        // = (500 - 100) / 2.
        int scrollY = (int) (fontButton.getTop() + boxOffset * 0.5f);
        getListScrollToCenterAnimator(scrollY).start();

        // 선택한 폰트 인덱스 저장
        selectedFontIndex = index;

        // 선택된 버튼 설정
        textFontListAdapter.setSelectedTextView((TextView) fontButton);
        // With qualityUp false only the scroll and highlight change and nothing is sent to the
        // editor.
        if (qualityUp) {

            HashMap<String, Object> options = new HashMap<String, Object>();
            options.put("Font_Name", textFontListAdapter.getFontName(index));
            options.put("Font_Typeface", textFontListAdapter.getFontTypefaceAt(index));
            options.put("TextQualityUp", true);
            eventListener.onTabEvent(options);
        }
    }

    /**
     * Font list view 에서 부드러운 스크롤 처리를 위한 주도의 애니메이션
     *
     * @param scrollTo 목표 scrollY
     */
    private ObjectAnimator getListScrollToCenterAnimator(int scrollTo) {
        // Animates the list's scrollY toward the target over 300 ms but turns each frame into a
        // smoothScrollBy step; e.g. frames 0, 120, 310, 400 give steps of 0, 120, 190 and 90,
        // adding up to 400.
        final ArrayList<Integer> tmpOffsetValues = new ArrayList<Integer>();
        final ObjectAnimator animator = ObjectAnimator.ofInt(textFontList, "scrollY", scrollTo).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The first step is measured from 0, which assumes scrollY starts at 0 as the
                // reset below leaves it.
                int previousOffset = tmpOffsetValues.isEmpty() ? 0 : tmpOffsetValues.get(tmpOffsetValues.size() - 1);
                int delta = (Integer) (animator.getAnimatedValue()) - previousOffset;
                tmpOffsetValues.add((Integer) animator.getAnimatedValue());  // 값을 저장합니다.
                textFontList.smoothScrollBy(delta, 0);  // 부드러운 스크롤 적용

                // scrollY 원위치
                ObjectAnimator.ofInt(textFontList, "scrollY", 0).setDuration(0).start();

            }
        });

        return animator;
    }

    //====================================
    //
    // Font helper
    //
    //====================================
    public void refreshFontList(final String name) {

        // Does nothing before initMenuLayout has created the adapter; the history list is
        // refreshed before the index lookup, so the lookup uses the refreshed contents.
        if (textFontListAdapter != null) {
            textFontListAdapter.setHistoryList();
            textFontListAdapter.addHistoryList();

            // A null name selects index 0.
            final int index = name == null ? 0 : textFontListAdapter.getFontIndex(name);
            // Posted so the selection is applied after pending work on the list's queue.
            textFontList.post(new Runnable() {
                @Override
                public void run() {

                    textFontList.setSelection(index);
                }
            });
        }
    }

    /**
     * Delegates to the adapter, so it needs initMenuLayout to have run.
     */
    public String getFontName(int position) {
        return textFontListAdapter.getFontName(position);
    }

    /**
     * Delegates to the adapter, like getFontName.
     */
    public Typeface getFontTypeFace(int position) {
        return textFontListAdapter.getFontTypefaceAt(position);
    }

    //====================================
    //
    // Size & Alpha & Height
    //
    //====================================
    // SeekBar CNT
    public int getSeekBarCount() {
        // Must match the three bars built in initMenuLayout, since it sets the divisor and margin
        // count in the bar width formula.
        return 3;
    }

    /**
     * 37 units converted by GlobalResource.getPxInt; it sets the bar row height and the thumb
     * size, and is subtracted from the list height.
     */
    public int getSeekBarHeight() {
        return GlobalResource.getPxInt(37);
    }

    // SeekBar Margin
    public int getSeekBarMargin() {
        // 19 units: the full margin at the outer edges and half of it on each side of an inner
        // gap.
        return GlobalResource.getPxInt(19);
    }

    private int getSeekBarTotalWidth() {
        // The shorter side of the content size, so bars keep the same width in portrait and
        // landscape.
        return GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;
    }

}
