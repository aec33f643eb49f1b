/*
 * Builds the label tab of the text editing menu. It holds a row with opacity and shadow seek bars,
 * a horizontally scrolling strip of label buttons read from an XML asset, and a color palette
 * touched to pick a plain color. Each user choice goes to eventListener.onTabEvent as a HashMap
 * with keys such as Label_Type, Label_Button_Index, Message and TextQualityUp. selectedButtonIndex
 * is the shared selection state: 0 for the no-label button, above 0 for a pattern button and -1
 * for a palette color. setTextOptions restores the controls from a map with the same keys without
 * sending a pattern event. setSpoidIndicatorView must be called before palette touches or release.
 */
package com.privodex.Moldiv.main.text;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.function.text.KeyboardManager;
import com.privodex.function.text.TextViewManager;
import com.privodex.function.text.ui.TextTabMenuLayout;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.privodex.ui.spoid.ColorSpoidView;
import com.privodex.util.AssetUtil;
import com.pelratec.GlobalStateList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers itself as the listener of its own two seek bars in initMenuLayout.
 */
public class TextLabelLayout extends TextTabMenuLayout implements SeekBar.OnEventListener {

    private static final String TAG = TextLabelLayout.class.getSimpleName();

    /**
     * Keys of each button's info map: the XML index, the LabelType, the resource path, and the cap
     * insets (a Rect for patterns, a RectF for nine-patches). The no-label button stores only the
     * first two.
     */
    private final String indexKey = "IndexKey";
    private final String typeKey = "TypeKey";
    private final String imageNameKey = "ImageNameKey";
    private final String ninePatchCapInsetsKey = "NinePatchCapInsetsKey";

    private ArrayList<TextEditLabelPatternButton> patternButtons;

    private ColorSpoidView textSpoidViewLabelPalette;
    private ColorSpoidIndicator textSpoidIndicator;

    private HorizontalScrollView scrollView;
    private LinearLayout scrollListLayout;

    /**
     * Set by setSeekBarProgress and cleared by the next onProgressChanged, so it affects a single
     * progress callback.
     */
    private boolean refreshWithUI = false;

    private final int MAX_SHADOW = 100;
    private final int MAX_OPACITY = 100;

    /**
     * Used both as the SeekBar start values and as the values restored by
     * setDefaultSeekBarProgress.
     */
    private final int DEFAULT_SHADOW = 0;
    private final int DEFAULT_OPACITY = 100;

    private LinearLayout textSeekBarLayout;
    private SeekBar textSeekBarShadow;
    private SeekBar textSeekBarOpacity;

    /**
     * Milliseconds. onStartTrackingTouch clears singleTap when a new touch comes more than this
     * long after singleTapTouchMillis, or before it.
     */
    private final long TAP_VALIDATION = 300;
    private long touchMillis = 0;

    private boolean singleTap = false;
    private long singleTapTouchMillis = 0;
    /**
     * Read both as a button tag and as a position in patternButtons, so the XML index attributes
     * must match the add order: nolabel first, then patterns, then nine-patches, counting from 0.
     */
    private int selectedButtonIndex = 0;

    /**
     * Parsing is posted to the main thread and only adds buttons to the list. It needs patternButtons and
     * scrollListLayout, which initMenuLayout creates, to exist when it runs.
     */
    public TextLabelLayout(Context context) {
        // Parsing fills patternButtons, and sizing and adding the buttons need that list. So both
        // steps run in one posted runnable, in this order.
        super(context);

        // XML 파일 로드 및 파싱
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                xmlParser("xml/textLabels.xml");

                initPatternButtonBounds();
            }
        });
    }

    /**
     * Vertical gap used by refreshMenuLayout as the palette's top margin and as the smallest
     * allowed space above the strip.
     */
    private int getFixedSpaceHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(23);
        } else {
            return GlobalResource.getPxInt(22);
        }
    }

    /**
     * Smallest horizontal padding allowed around the palette and the button row.
     */
    private int getFixedSpaceWidth() {
        return GlobalResource.getPxInt(20);
    }

    /**
     * Tablets get 70% of the content width; a content width of 1000 gives 700. Phones get the full
     * width, which refreshMenuLayout then narrows by the side padding.
     */
    private AGSize getPaletteSize() {
        AGSize referenceSize = GlobalFeature.getContentSize();
        if (GlobalFeature.getScreenType().isTablet()) {
            return new AGSize((int) (referenceSize.width * 0.7f), GlobalResource.getPxInt(182));
        } else {
            return new AGSize(referenceSize.width, GlobalResource.getPxInt(131));
        }
    }

    private AGSize getPatternButtonSize() {
        return new AGSize(GlobalResource.getPxInt(28), GlobalResource.getPxInt(28));
    }

    /**
     * Added to the width of every button except the last, so the gap sits after each button.
     */
    private int getPatternButtonSpace() {
        return GlobalResource.getPxInt(6);
    }

    /**
     * Same width rule as the palette. The height is one button, so the strip fits a single row.
     */
    private AGSize getPatternListScrollViewSize() {
        int scrollViewHeight = getPatternButtonSize().height;
        if (GlobalFeature.getScreenType().isTablet()) {
            return new AGSize((int) (GlobalFeature.getContentSize().width * 0.7f), scrollViewHeight);
        } else {
            return new AGSize(GlobalFeature.getContentSize().width, scrollViewHeight);
        }
    }

    /**
     * Number of seek bars in the row, used to split the row width in initMenuLayout.
     */
    private int getSeekBarCount() {
        return 2;
    }

    private int getSeekBarHeight() {
        return GlobalResource.getPxInt(37);
    }

    private int getSeekBarMargin() {
        return GlobalResource.getPxInt(20);
    }

    /**
     * Uses the shorter side of the content size, so the seek bar width stays the same in both
     * orientations.
     */
    private int getSeekBarTotalWidth() {
        if (GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height) {
            return GlobalFeature.getContentSize().width;
        } else {
            return GlobalFeature.getContentSize().height;
        }
    }

    /**
     * Sizes every parsed button, marks the first one (the no-label button) as selected, and queues
     * each button to be added to scrollListLayout. With button 28 and space 6, five buttons take
     * 34+34+34+34+28 = 164 in width.
     */
    private void initPatternButtonBounds() {

        AGSize buttonSize = getPatternButtonSize();

        for (int i = 0; i < patternButtons.size(); i++) {

            TextEditLabelPatternButton button = patternButtons.get(i);

            if (i == patternButtons.size() - 1) {
                button.getLayoutParams().width = buttonSize.width;
            } else {
                button.getLayoutParams().width = buttonSize.width + getPatternButtonSpace();
            }

            button.getLayoutParams().height = buttonSize.height;

            // Resets the selection to the no-label button, so a fresh parse always starts with no
            // label.
            if (i == 0) {
                button.setSelected(true);
                selectedButtonIndex = 0;
            } else {
                button.setSelected(false);
            }

            // Adding the view is posted to the main thread.
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    scrollListLayout.addView(button);
                }
            });
        }
    }

    /**
     * Used by click listeners: always animates the scroll and sends the event.
     */
    private void onPatternButtonClick(TextEditLabelPatternButton actionView) {
        onPatternButtonClick(actionView, true, true);
    }

    /**
     * Selects the clicked button, scrolls it toward the center and, if sendEvent is true, reports
     * the label. forceUpdate makes this run even when the button is already the selected one,
     * which setTextOptions relies on to scroll to a restored button.
     */
    private void onPatternButtonClick(TextEditLabelPatternButton actionView, boolean forceUpdate, boolean sendEvent) {

        TextEditLabelPatternButton button = actionView;

        // The tag is the Integer XML index set in parser.
        int clickTag = (int) button.getTag();

        // Tag 0 is the no-label button; shadow and opacity make no sense without a label, so the
        // bars are locked.
        if (clickTag == 0) {
            setSeekBarEnable(false);
        } else {
            setSeekBarEnable(true);
        }

        // -1 means a palette color is active, with no button to deselect.
        if (selectedButtonIndex != -1 && selectedButtonIndex != clickTag) {
            patternButtons.get(selectedButtonIndex).setSelected(false);
        }

        button.setSelected(true);

        if (forceUpdate || clickTag != selectedButtonIndex) {

            selectedButtonIndex = clickTag;

            // Computed from the button's current position before the animation starts.
            final int offset = scrollView.getScrollOffsetXToDisplayCenter((int) button.getX(), button.imageSize.width);
            GlobalAnimator.AnimatorsCallback callback = new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animators) {
                    holders.add(GlobalAnimator.getVVH(scrollView, GlobalAnimator.getScrollXHolder(offset)));
                }
            };

            GlobalAnimator.animateViews(0.3f, callback, null);

            if (sendEvent) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The no-label button has no imageNameKey entry, so Label_Pattern is null for it.
                map.put("Label_Type", ((LabelType) button.info.get(typeKey)).asString());
                map.put("Label_Pattern", button.info.get(imageNameKey));
                map.put("Label_Button_Index", selectedButtonIndex);

                map.put("TextQualityUp", true);
                map.put("AutoHide", true);
                map.put("FinishedProcessing", false);

                if (clickTag == 0) {
                    map.put("Message", GlobalResource.getString("text_label_none"));
                } else {
                    // Numbers patterns by list position; the button at position 3 shows
                    // "<text_label> 3".
                    map.put("Message", GlobalResource.getString("text_label") + " " + patternButtons.indexOf(button));
                }

                eventListener.onTabEvent(map);
            }
        }
    }

    /**
     * Creates one button for an XML element of the given type and appends it to patternButtons. An
     * unknown type creates nothing. A non-numeric index attribute throws out of this method and
     * stops all further parsing in xmlParser(String).
     */
    private void parser(Element element, String type) {

        AGSize buttonSize = getPatternButtonSize();

        TextEditLabelPatternButton button = null;

        if (type.equals("nolabel")) {

            int index = Integer.valueOf(element.getAttribute("index"));
            String thumbnail = element.getAttribute("thumbnail");
            String thumbnail_on = element.getAttribute("thumbnail_on");

            HashMap<String, Object> info = new HashMap<>();
            info.put(indexKey, index);
            info.put(typeKey, LabelType.NONE);

            button = new TextEditLabelPatternButton(getContext(), buttonSize);
            button.setTag(index);
            button.info = info;

            // Only this button calls removeSelectionView. Its image is a state list drawable from
            // thumbnail and thumbnail_on, while the other buttons get a plain bitmap.
            button.removeSelectionView();

            Drawable listDrawable = GlobalStateList.getStateListDrawable(thumbnail,
                    thumbnail_on, thumbnail_on, false);

            button.imageView.setImageDrawable(listDrawable);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the already selected button is ignored, so it sends no second
                    // event.
                    if(v.isSelected() == false) {
                        onPatternButtonClick((TextEditLabelPatternButton) v);
                    }
                }
            });

            patternButtons.add(button);
        }

        else if (type.equals("pattern")) {

            int index = Integer.valueOf(element.getAttribute("index"));
            String resource = element.getAttribute("resource");

            // The thumbnail falls back to the resource name. It is read before the folder prefix
            // is added, so it stays unprefixed.
            String thumbnail;
            if (element.hasAttribute("thumbnail")) {
                thumbnail = element.getAttribute("thumbnail");
            } else {
                thumbnail = resource;
            }

            // The folder comes from the first matching word in this order; "dot_text_01" goes to
            // patterns/dot/ because dot is checked first. A name matching none keeps no folder.
            if (resource.contains("dot")) {
                resource = "patterns/dot/" + resource;
            }

            else if (resource.contains("etc")) {
                resource = "patterns/etc/" + resource;
            }

            else if (resource.contains("fancy")) {
                resource = "patterns/fancy/" + resource;
            }

            else if (resource.contains("free")) {
                resource = "patterns/free/" + resource;
            }

            else if (resource.contains("love")) {
                resource = "patterns/love/" + resource;
            }

            else if (resource.contains("stripe")) {
                resource = "patterns/stripe/" + resource;
            }

            else if (resource.contains("text")) {
                resource = "patterns/text/" + resource;
            }



            HashMap<String, Object> info = new HashMap<>();
            info.put(indexKey, index);
            info.put(typeKey, LabelType.IMAGE_PATTERN);

            info.put(imageNameKey, resource);
            // Patterns are not stretched, so their insets are all zero.
            info.put(ninePatchCapInsetsKey, new Rect(0, 0, 0, 0));

            button = new TextEditLabelPatternButton(getContext(), buttonSize);
            button.setTag(index);
            button.info = info;

            Bitmap bitmap = GlobalResource.getBitmapFromDrawable(thumbnail);
            button.imageView.setImageBitmap(bitmap);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.isSelected() == false) {
                        onPatternButtonClick((TextEditLabelPatternButton) v);
                    }
                }
            });
            patternButtons.add(button);
        }

        else if (type.equals("ninepatch")) {

            int index = Integer.valueOf(element.getAttribute("index"));
            String resource = element.getAttribute("resource");

            String thumbnail;
            if (element.hasAttribute("thumbnail")) {
                thumbnail = element.getAttribute("thumbnail");
            } else {
                thumbnail = resource;
            }

            HashMap<String, Object> info = new HashMap<>();
            info.put(indexKey, index);
            info.put(typeKey, LabelType.NINE_PATCH);

            info.put(imageNameKey, resource);
            // capinsets must hold four comma-separated numbers in braces; see stringToRectF.
            info.put(ninePatchCapInsetsKey, stringToRectF(element.getAttribute("capinsets")));

            button = new TextEditLabelPatternButton(getContext(), buttonSize);
            button.setTag(index);
            button.info = info;

            Bitmap bitmap = GlobalResource.getBitmapFromDrawable(thumbnail);
            button.imageView.setImageBitmap(bitmap);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.isSelected() == false) {
                        onPatternButtonClick((TextEditLabelPatternButton) v);
                    }
                }
            });

            patternButtons.add(button);
        }

        // Until the background purchase key is owned, each pattern and nine-patch button gets an
        // accessory view. refreshSubviewsForInApp removes them once the key is owned. button is
        // null only for an unknown type.
        if (GlobalPayment.ownedFunctionKey("moldiv.iap003.background") == false) {
            if (button != null) {
                if (type.equals("nolabel") == false) {
                    button.addAccessoryView();
                }
            }
        }
    }

    /**
     * Sends a shadow or opacity change, scaling the 0–100 progress to 0–255. Progress 40 gives 0.4
     * × 255 = 102.0. Any other seek bar sends nothing.
     */
    private void setProgressValue(SeekBar seekBar, float value, boolean textQualityUp) {

        StringBuilder stringBuilder = new StringBuilder();

        HashMap<String, Object> map;

        if (seekBar == textSeekBarShadow) {

            // Message is the localized label, two spaces, then the whole progress, e.g. label + "
            // 40".
            stringBuilder.append(GlobalResource.getString("general_shadow1") + "  ");
            stringBuilder.append((int) value);

            map = new HashMap<String, Object>();
            map.put("Label_Shadow_progress", (int) value);
            map.put("Label_Shadow_value", (value / 100f) * 255f);

            map.put("TextQualityUp", textQualityUp);
            map.put("Message", stringBuilder.toString());
            map.put("AutoHide", false);
            map.put("FinishedProcessing", false);

            eventListener.onTabEvent(map);
        }

        else if (seekBar == textSeekBarOpacity) {

            stringBuilder.append(GlobalResource.getString("general_opacity2") + "  ");
            stringBuilder.append((int) value);

            map = new HashMap<String, Object>();
            map.put("Label_Opacity_progress", (int) value);
            map.put("Label_Opacity_value", (value / 100f) * 255f);

            map.put("TextQualityUp", textQualityUp);
            map.put("Message", stringBuilder.toString());
            map.put("AutoHide", false);
            map.put("FinishedProcessing", false);

            eventListener.onTabEvent(map);
        }
    }

    private void setSeekBarProgress(TextViewManager.SeekBarType type, int progress, boolean refreshWithUI) {

        // Stored before setValue so that the next onProgressChanged call sees it.
        this.refreshWithUI = refreshWithUI;

        if (type == TextViewManager.SeekBarType.LABEL_SHADOW) {
            textSeekBarShadow.setValue(progress);
        }

        else if (type == TextViewManager.SeekBarType.LABEL_OPACITY) {
            textSeekBarOpacity.setValue(progress);
        }
    }

    /**
     * A palette color replaces any pattern. The index drops to -1, so isPremiumLabel returns false
     * and the next pattern click has nothing to deselect.
     */
    private void setSelectedColor(ColorSpoidView selectedView, boolean textQualityUp) {

        if (selectedButtonIndex != -1) {
            if (patternButtons.isEmpty() == false && patternButtons.get(selectedButtonIndex) != null) {
                patternButtons.get(selectedButtonIndex).setSelected(false);
            }
        }

        selectedButtonIndex = -1;

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Label_Type", LabelType.SIMPLE_COLOR.asString());
        map.put("Label_Color", selectedView.getSelectedColor());
        map.put("Label_Button_Index", -1);

        map.put("TextQualityUp", textQualityUp);
        // Drops the alpha byte and prints six hex digits; color 0xFF3366CC gives "#3366CC".
        map.put("Message", String.format("#%06X", (0xFFFFFF & selectedView.getSelectedColor())));
        map.put("AutoHide", false);
        map.put("FinishedProcessing", false);

        eventListener.onTabEvent(map);
    }

    /**
     * Turns "{x,y,width,height}" into edge coordinates. "{10, 5, 20, 8}" becomes "10,5,20,8" and
     * then RectF(10, 5, 30, 13). Fewer than four parts throws.
     */
    private RectF stringToRectF(String capInsetsString) {

        capInsetsString = capInsetsString.replace('{', ' ');
        capInsetsString = capInsetsString.replace('}', ' ');
        capInsetsString = capInsetsString.replaceAll(" ", "");

        String[] points = capInsetsString.split(",");

        // {x,y,width,height} -> left, top, right, bottom
        float left = Float.valueOf(points[0]);
        float top  = Float.valueOf(points[1]);

        float right  = Float.valueOf(points[2]);
        float bottom = Float.valueOf(points[3]);

        right  = left + right;
        bottom = top + bottom;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Passes only element nodes to parser, each with the same mode, in document order.
     */
    private void xmlParser(NodeList nodeList, String parseMode) {

        for(int index = 0; index < nodeList.getLength(); index++) {

            Node nNode = nodeList.item(index);

            if(nNode != null) {

                if(nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    parser(eElement, parseMode);
                }
            }
        }
    }

    /**
     * Builds the seek bar row, the divider line, the button strip and the palette, in that
     * vertical order. Each seek bar gets the total width minus three margins, halved. A total of
     * 1080 with margin 60 gives (1080 − 180) / 2 = 450.
     */
    @Override
    public void initMenuLayout() {

        Context context = getContext();

        int seekBarHeight = getSeekBarHeight();
        int seekBarMargin = getSeekBarMargin();
        int currentSeekBarWidth = (getSeekBarTotalWidth() - (seekBarMargin * (getSeekBarCount() + 1))) / getSeekBarCount();

        // The seek bar row and the line are built only on the first call. Everything after this
        // block is rebuilt on every call.
        if (textSeekBarLayout == null) {

            textSeekBarLayout = new LinearLayout(context);
            textSeekBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarHeight));
            textSeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);

            Drawable drawable_progress_on = GlobalResource.getDrawable("bar_on");
            Drawable drawable_progress_off = GlobalResource.getDrawable("bar_off");

            // Both seek bars share these two drawable instances and their bounds.
            drawable_progress_on.setBounds(0, 0, currentSeekBarWidth, seekBarHeight);
            drawable_progress_off.setBounds(0, 0, currentSeekBarWidth, seekBarHeight);

            Drawable thumb = GlobalResource.getDrawable("bar_but_off");
            thumb.setBounds(0, 0, seekBarHeight, seekBarHeight);

            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(currentSeekBarWidth, seekBarHeight);
                // Full margin on the outer side and half on the inner side. With the other bar's
                // half margin, this leaves one full margin between the bars: 60+450+30+30+450+60 =
                // 1080.
                layoutParams.setMargins(seekBarMargin, 0, seekBarMargin / 2, 0);
                layoutParams.gravity = Gravity.CENTER;

                textSeekBarOpacity = new SeekBar(context, 0, 100, DEFAULT_OPACITY);
                textSeekBarOpacity.setLayoutParams(layoutParams);
                // The default is posted to the seek bar, so it runs after the field is assigned
                // and the comparison in setDefaultSeekBarProgress matches.
                setDefaultSeekBarProgress(textSeekBarOpacity, false);

                textSeekBarOpacity.setThumb(thumb);
                textSeekBarOpacity.setThumbOffset(0);

                textSeekBarOpacity.setProgressDrawable(drawable_progress_on, drawable_progress_off);
                textSeekBarOpacity.setOnEventListener(this);

            }

            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(currentSeekBarWidth, seekBarHeight);
                layoutParams.setMargins(seekBarMargin / 2, 0, seekBarMargin, 0);
                layoutParams.gravity = Gravity.CENTER;

                textSeekBarShadow = new SeekBar(context, 0, 100, DEFAULT_SHADOW);
                textSeekBarShadow.setLayoutParams(layoutParams);
                setDefaultSeekBarProgress(textSeekBarShadow, false);

                Drawable thumbShadow = GlobalResource.getDrawable("bar_but_text_shadow");
                thumbShadow.setBounds(0, 0, seekBarHeight, seekBarHeight);

                textSeekBarShadow.setThumb(thumbShadow);
                textSeekBarShadow.setThumbOffset(0);

                textSeekBarShadow.setProgressDrawable(drawable_progress_on, drawable_progress_off);
                textSeekBarShadow.setOnEventListener(this);
            }
            textSeekBarLayout.addView(textSeekBarOpacity);
            textSeekBarLayout.addView(textSeekBarShadow);
            // The initial selection is the no-label button, so the bars start locked.
            setSeekBarEnable(false);

            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getLineHeight());
            ImageView lineView = new ImageView(context);
            lineView.setBackgroundColor(GlobalResource.getColor("text_tab_font_line"));
            lineView.setLayoutParams(lineLayoutParams);

            addView(textSeekBarLayout);
            addView(lineView);
        }

        AGSize scrollViewSize = getPatternListScrollViewSize();
        AGSize paletteSize = getPaletteSize();
        // A new empty list; the parse posted by the constructor fills it after this runs.
        patternButtons = new ArrayList<TextEditLabelPatternButton>();


        // ScrollViewLayout
        {
            // set scrollListLayout
            FrameLayout.LayoutParams listLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, scrollViewSize.height);
            listLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            scrollListLayout = new LinearLayout(getContext());
            scrollListLayout.setLayoutParams(listLayoutParams);
            scrollListLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With clipping off on the row and the scroll view, buttons can draw outside their own
            // bounds.
            scrollListLayout.setClipChildren(false);
            scrollListLayout.setClipToPadding(false);

            // set scrollView
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scrollViewSize.height);

            scrollView = new HorizontalScrollView(getContext());
            scrollView.setLayoutParams(layoutParams);
            scrollView.setClipChildren(false);
            scrollView.setClipToPadding(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(scrollListLayout);

            addView(scrollView);
        }

        // 색상 스포이드
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(paletteSize.width, paletteSize.height);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            textSpoidViewLabelPalette = new ColorSpoidView(context, false);
            textSpoidViewLabelPalette.setLayoutParams(layoutParams);
            textSpoidViewLabelPalette.setImageBitmap(AssetUtil.getBitmap("text/text_color_palette.jpg"));
            textSpoidViewLabelPalette.setScaleType(ImageView.ScaleType.FIT_XY);

            // Down picks a color, moves the indicator and unlocks the seek bars. Move keeps
            // updating with TextQualityUp false. Up sends the last picked color once more with
            // TextQualityUp true.
            textSpoidViewLabelPalette.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ColorSpoidView spoidView = (ColorSpoidView) v;

                    int action_mask = (event.getAction() & MotionEvent.ACTION_MASK);

                    switch (action_mask) {

                        case MotionEvent.ACTION_DOWN: {

                            spoidView.onTouchEventAction(event);

                            textSpoidIndicator.setCurrentColor(spoidView.getSelectedColor());
                            textSpoidIndicator.setIndicatorPosition(spoidView);
                            textSpoidIndicator.invalidate();

                            textSpoidIndicator.toggleTouchFlag(true);

                            // Sends the color right away, so the label changes while the finger is
                            // still down.
                            setSelectedColor(spoidView, false);
                            setSeekBarEnable(true);

                        }
                        break;

                        case MotionEvent.ACTION_MOVE: {

                            spoidView.onTouchEventAction(event);

                            textSpoidIndicator.setCurrentColor(spoidView.getSelectedColor());
                            textSpoidIndicator.setIndicatorPosition(spoidView);
                            textSpoidIndicator.invalidate();

                            setSelectedColor(spoidView, false);
                        }
                        break;

                        case MotionEvent.ACTION_UP: {

                            // Up does not call onTouchEventAction, so the color sent is the one
                            // from the last down or move.
                            textSpoidIndicator.toggleTouchFlag(false);

                            setSelectedColor(spoidView, true);

                            Notice.hideAllNotice();
                        }
                        break;


                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                    }

                    // Consumes every event so the palette keeps receiving the whole gesture.
                    return true;
                }
            });

            addView(textSpoidViewLabelPalette);
        }
    }

    /**
     * True only for a pattern or nine-patch button. The no-label button (0) and a palette color
     * (-1) return false.
     */
    public boolean isPremiumLabel() {
        return selectedButtonIndex > 0;
    }

    /**
     * Changes during a drag, and the one flagged by refreshWithUI, send a non-final value. The
     * final change after a drag ends sends a final one. A final change with the flag set sends
     * both, non-final first.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float progressValue, int progressInt, boolean done) {

        if (done == false || refreshWithUI) {

            // Cleared at once, so the flag forces at most one non-final update.
            refreshWithUI = false;

            setProgressValue(seekBar, progressValue, false);
        }

        if (done) {

            // The final call sends TextQualityUp true and closes any notice left open by the drag.
            setProgressValue(seekBar, progressValue, true);

            Notice.hideAllNotice();
        }
    }

    /**
     * Resets the bar and sends its default with AutoHide and FinishedProcessing true. No
     * TextQualityUp key is sent here.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        seekBar.resetSeekBarValue();

        HashMap<String, Object> map = new HashMap<String, Object>();
        int progressInt = (int) seekBar.getDefaultValue();
        float progressFloat = seekBar.getDefaultValue();

        if (seekBar == textSeekBarShadow) {

            map.put("Label_Shadow_progress", progressInt);
            // Sent unscaled; with the shadow default of 0, this equals the scaled value.
            map.put("Label_Shadow_value", progressFloat);
        }

        else if (seekBar == textSeekBarOpacity) {

            map.put("Label_Opacity_progress", progressInt);
            // Matches the default opacity of 100 scaled: 100 / 100 × 255 = 255.
            map.put("Label_Opacity_value", 255f);
        }

        map.put("Message", GlobalResource.getString("reset").toUpperCase());
        map.put("AutoHide", true);
        map.put("FinishedProcessing", true);

        eventListener.onTabEvent(map);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        touchMillis = System.currentTimeMillis();

        if (singleTap) {
            // A negative difference covers the clock moving backwards between touches.
            long validation = touchMillis - singleTapTouchMillis;
            if (validation < 0 || validation > TAP_VALIDATION) {
                singleTap = false;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
    }

    /**
     * Fits the strip and palette into the keyboard height. With keyboard 800, strip 84, seek bar
     * 111, palette 393 and fixed gap 66, the vertical space is (800 − 654) / 2 = 73 above the
     * strip and below the palette.
     */
    @Override
    public void refreshMenuLayout() {

        int seekBarHeight = getSeekBarHeight();
        AGSize scrollViewSize = getPatternListScrollViewSize();
        AGSize paletteSize = getPaletteSize();

        int keyboardHeight = (int) KeyboardManager.getKeyboardHeight();

        int fixedSpaceWidth = getFixedSpaceWidth();
        int fixedSpaceHeight = getFixedSpaceHeight();

        AGSize spaceSize;

        // On tablets the width is getPxInt(20), the same as fixedSpaceWidth, so the narrowing
        // branch below only runs on phones.
        if (GlobalFeature.getScreenType().isTablet()) {
            spaceSize = new AGSize(GlobalResource.getPxInt(20), (keyboardHeight - (scrollViewSize.height + seekBarHeight + paletteSize.height + fixedSpaceHeight)) / 2);
        }

        else {
            spaceSize = new AGSize((GlobalFeature.getContentSize().width - paletteSize.width) / 2, (keyboardHeight - (scrollViewSize.height + seekBarHeight + paletteSize.height + fixedSpaceHeight)) / 2);
        }

        // On phones the palette is as wide as the content, so the side space is 0. Palette and
        // strip widths shrink by two paddings, e.g. 1080 − 120 = 960.
        if (spaceSize.width < fixedSpaceWidth) {
            paletteSize.width = paletteSize.width - (fixedSpaceWidth * 2);
            scrollViewSize.width = scrollViewSize.width - (fixedSpaceWidth * 2);
            spaceSize.width = fixedSpaceWidth;
        }

        // If the sum overflows the keyboard, the palette takes what is left after three fixed
        // gaps. A keyboard of 600 gives a space of −27, so the palette becomes 600 − (198 + 84 +
        // 111) = 207.
        if (spaceSize.height < fixedSpaceHeight) {
            paletteSize.height = keyboardHeight - ((fixedSpaceHeight * 3) + scrollViewSize.height + seekBarHeight);
            spaceSize.height = fixedSpaceHeight;
        }

        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.setMargins(0, spaceSize.height, 0, 0);
            scrollView.setLayoutParams(layoutParams);

            // The side space becomes padding of the button row inside the scroll view.
            scrollListLayout.setPadding(spaceSize.width, 0, spaceSize.width, 0);
        }

        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textSpoidViewLabelPalette.getLayoutParams();
            layoutParams.width = paletteSize.width;
            layoutParams.height = paletteSize.height;
            layoutParams.setMargins(0, fixedSpaceHeight, 0, spaceSize.height);

            textSpoidViewLabelPalette.setLayoutParams(layoutParams);
        }

    }

    /**
     * Only removes accessories. If the key is not owned, the ones added in parser stay.
     */
    @Override
    public void refreshSubviewsForInApp() {

        if (GlobalPayment.ownedFunctionKey("moldiv.iap003.background") == true) {
            for (int i = 0; i < patternButtons.size(); i++) {
                patternButtons.get(i).removeAccessoryView();
            }
        }
    }

    @Override
    public void release() {
        // Needs setSpoidIndicatorView to have been called first.
        textSpoidIndicator.removeAllBitmap();
    }

    /**
     * Selects the no-label button, locks the bars, scrolls to the start and sends the no-label
     * type with a null pattern. Seek bar values are left as they are, and patternButtons must not
     * be empty.
     */
    public void resetLabel() {

        setSeekBarEnable(false);

        if (selectedButtonIndex != -1) {
            patternButtons.get(selectedButtonIndex).setSelected(false);
        }

        patternButtons.get(0).setSelected(true);
        selectedButtonIndex = 0;

        scrollView.scrollTo(0,0);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Label_Type", ((LabelType) patternButtons.get(0).info.get(typeKey)).asString());
        map.put("Label_Pattern", patternButtons.get(0).info.get(imageNameKey));
        map.put("Label_Button_Index", selectedButtonIndex);

        map.put("TextQualityUp", true);

        eventListener.onTabEvent(map);
    }

    /**
     * Posted through the seek bar, so it runs later on the UI thread. A seek bar that is neither
     * field is ignored.
     */
    public void setDefaultSeekBarProgress(final SeekBar seekBar, final boolean refreshWithUI) {

        seekBar.post(new Runnable() {
            @Override
            public void run() {
                if (seekBar == textSeekBarShadow) {
                    setSeekBarProgress(TextViewManager.SeekBarType.LABEL_SHADOW, DEFAULT_SHADOW, refreshWithUI);
                }

                else if (seekBar == textSeekBarOpacity) {
                    setSeekBarProgress(TextViewManager.SeekBarType.LABEL_OPACITY, DEFAULT_OPACITY, refreshWithUI);
                }
            }
        });
    }

    /**
     * Locking installs a touch listener that consumes every touch and dims the bars to 60%.
     * Unlocking removes the listener and restores full opacity.
     */
    public void setSeekBarEnable(boolean enable) {

        if (enable) {

            textSeekBarOpacity.setOnTouchListener(null);
            textSeekBarOpacity.setAlpha(1f);

            textSeekBarShadow.setOnTouchListener(null);
            textSeekBarShadow.setAlpha(1f);
        }

        else {

            textSeekBarOpacity.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            textSeekBarOpacity.setAlpha(0.6f);

            textSeekBarShadow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            textSeekBarShadow.setAlpha(0.6f);
        }

    }

    @Override
    public void setSpoidIndicatorView(View indicatorView) {
        // The view must be a ColorSpoidIndicator, or the cast throws.
        textSpoidIndicator = (ColorSpoidIndicator) indicatorView;
        textSpoidIndicator.setIndicatorExtraOffsetYScaleFactor(1.0f);
    }

    @Override
    public void setTextOptions(HashMap<String, Object> optionMap) {

        // A null or empty map resets to no label with default bar values and locked bars, without
        // sending a pattern event.
        if (optionMap == null || optionMap.isEmpty()) {

            // Reset
            if (selectedButtonIndex != -1) {
                if (patternButtons.isEmpty() == false && patternButtons.get(selectedButtonIndex) != null) {
                    patternButtons.get(selectedButtonIndex).setSelected(false);
                }
            }
            if (patternButtons.isEmpty() == false) {
                patternButtons.get(0).setSelected(true);
            }
            selectedButtonIndex = 0;

            setDefaultSeekBarProgress(textSeekBarShadow, false);
            setDefaultSeekBarProgress(textSeekBarOpacity, false);
            setSeekBarEnable(false);

        }

        else {

            if (optionMap.containsKey("Label_Type")) {
                LabelType type = LabelType.fromString((String) optionMap.get("Label_Type"));

                // A color restore only scrolls to the start; it does not deselect a button or set
                // the index to -1.
                if (type == LabelType.SIMPLE_COLOR) {
                    scrollView.scrollTo(0, 0);

                } else {
                    // Other types need Label_Button_Index. The button is reselected with
                    // forceUpdate so it scrolls into view, and with sendEvent false so nothing is
                    // sent back.
                    TextEditLabelPatternButton actionView = patternButtons.get((int) optionMap.get("Label_Button_Index"));
                    onPatternButtonClick(actionView, true, false);
                }
            }

            if (optionMap.containsKey("Label_Shadow_progress")) {
                // Applied with refreshWithUI false, so the following progress callback is treated
                // as usual.
                setSeekBarProgress(TextViewManager.SeekBarType.LABEL_SHADOW, (int) optionMap.get("Label_Shadow_progress"), false);
            }

            if (optionMap.containsKey("Label_Opacity_progress")) {
                setSeekBarProgress(TextViewManager.SeekBarType.LABEL_OPACITY, (int) optionMap.get("Label_Opacity_progress"), false);
            }
        }
    }

    /**
     * Reads the three element kinds in a fixed order: nolabel, pattern, then ninepatch. This order
     * sets the list positions that selectedButtonIndex relies on. On any exception the trace is
     * printed and the buttons parsed so far are kept.
     */
    public void xmlParser(String fileName) {

        try {

            InputStream is = AssetUtil.open(fileName);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(is);

            document.getDocumentElement().normalize();

            NodeList stickerNodeList = document.getElementsByTagName("nolabel");
            this.xmlParser(stickerNodeList, "nolabel");

            stickerNodeList = document.getElementsByTagName("pattern");
            this.xmlParser(stickerNodeList, "pattern");

            stickerNodeList = document.getElementsByTagName("ninepatch");
            this.xmlParser(stickerNodeList, "ninepatch");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The string form of each type is its enum name, used as the Label_Type value in event maps.
     */
    public enum LabelType {

        NONE,
        SIMPLE_COLOR,
        IMAGE_PATTERN,
        NINE_PATCH;

        /**
         * Maps any string that is not one of the three names, including "NONE", to NONE. A null
         * string throws.
         */
        public static LabelType fromString(String valueAsString) {

            if (valueAsString.equals(SIMPLE_COLOR.toString())) {
                return SIMPLE_COLOR;
            }

            else if (valueAsString.equals(IMAGE_PATTERN.toString())) {
                return IMAGE_PATTERN;
            }

            else if (valueAsString.equals(NINE_PATCH.toString())) {
                return NINE_PATCH;
            }

            else {
                return NONE;
            }
        }

        /**
         * Returns the constant's name, so fromString(asString()) gives back the same type.
         */
        public String asString() {

            if (this == SIMPLE_COLOR) {
                return SIMPLE_COLOR.toString();
            }

            else if (this == IMAGE_PATTERN) {
                return IMAGE_PATTERN.toString();
            }

            else if (this == NINE_PATCH) {
                return NINE_PATCH.toString();
            }

            else {
                return NONE.toString();
            }
        }
    }
}
