/*
 * Supplies a list view with one centered row per font, each drawn in its own typeface and labelled
 * with a readable name. The constructor gathers font file names from the "fonts" string array plus
 * Roboto files found in /system/fonts. It sorts them into language groups, then rebuilds the list
 * so the current locale's group comes first. Saved history fonts that still exist are moved to the
 * top; if none exist, the locale's default font is. Typefaces are cached by font name, and the
 * selected font name is shared through TextCacheContext.fontName.
 */
package com.privodex.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalPreferences;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalThread;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class TextFontListAdapter extends BaseAdapter {

    private static final String TAG = "TextFontListAdapter";

    /**
     * Keys are language display names as rendered in the device's current locale; values are asset
     * font files. A language missing from the map falls back to the US entry.
     */
    private Map<String, String> defaultFont = new HashMap<String, String>();

    private ArrayList<String> koreaList = new ArrayList<String>();
    private ArrayList<String> japanList = new ArrayList<String>();
    private ArrayList<String> ruList = new ArrayList<String>();
    private ArrayList<String> usList = new ArrayList<String>();
    /**
     * Receives every font that is not Korean or Japanese, including the Russian and US ones.
     * Branches that put those groups first must therefore remove them from here to avoid listing
     * them twice.
     */
    private ArrayList<String> totalList = new ArrayList<String>();

    /**
     * Font names read from preferences. They are placed at the top of the list in their stored
     * order.
     */
    private List<String> historyList = null;

    private int viewWidth;
    private int textSize;
    private int paddingTop;
    private int paddingBot;
    private int extraTouchSize;

    private Context context;

    /**
     * The displayed order. getView, getFontName, getFontIndex and getFontTypefaceAt all index into
     * it, so reordering it changes which font each position means.
     */
    private ArrayList<String> list;

    private String[] fonts;

    private XmlResourceParser xrp;
    private ColorStateList csl;
    private TextView selectedTextView;

    /**
     * Typefaces keyed by the full list entry, so each file is created at most once per name while
     * the adapter lives.
     */
    private HashMap<String, Typeface> fontTypeFaceMap = new HashMap<>();

    /**
     * A single instance shared by every row: full content width, wrapped height.
     */
    private AbsListView.LayoutParams params;

    public TextFontListAdapter(Context context, int extraTouchSize) {
        init(context, extraTouchSize);
    }

    /**
     * Sorts entries by name prefix into the Korean, Japanese, Russian and US groups. The add to
     * totalList sits outside the Russian/US test, so those two groups also land in totalList.
     * Names matching no prefix, such as Roboto paths, go to totalList only.
     */
    private void classifiedList() {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String fontName = it.next();
            if (fontName.startsWith("NanumPen") || fontName.startsWith("DaraeHand") ||
                    fontName.startsWith("BMHANNA_11yrs") ||  // 한나는 열한살체
                    fontName.startsWith("TetrisL") ||  // 테트리스
                    fontName.startsWith("CuteFont-Regular")) {   // 큐트폰트
                koreaList.add(fontName);
            } else {
                if (fontName.startsWith("RiiPopkaku_Regular") || fontName.startsWith("Mutsuki") || fontName.startsWith("JK-Gothic-M")) {
                    japanList.add(fontName);
                } else {
                    if (fontName.startsWith("Comfortaa-Bold") || fontName.startsWith("MarckScript-Regular") ||
                            fontName.startsWith("Neucha") || fontName.startsWith("PressStart2P-Regular")) {
                        ruList.add(fontName);
                    } else {
                        if (fontName.startsWith("Journal")) {
                            usList.add(fontName);
                        }
                    }
                    totalList.add(fontName);
                }
            }
        }
    }

    /**
     * Matches by prefix and returns a label that always ends with a space. For example, "NanumPen"
     * gives "나눔펜글씨 ", and an unmatched name such as "Neucha" gives "Neucha ".
     */
    private String convertLocaleFont(String fontName) {
        if (fontName.startsWith("BMHANNA_11yrs")) {
            return "한나는열한살체 ";
        } else if (fontName.startsWith("DaraeHand")) {
            return "다래손글씨 ";
        } else if (fontName.startsWith("NanumPen")) {
            return "나눔펜글씨 ";
        } else if (fontName.startsWith("TetrisL")) {
            return "테트리스 ";
        } else if (fontName.startsWith("Mutsuki")) {
            return "むつき ";
        } else if (fontName.startsWith("RiiPopkaku_Regular")) {
            return "りいポップ角 ";
        } else if (fontName.startsWith("CuteFont-Regular")) {
            return "큐트폰트 ";
        } else if (fontName.startsWith("JK-Gothic-M")) {
            return "JKゴシックM ";
        } else if (fontName.startsWith("PressStart2P-Regular")) {
            return "PressStart2P ";
        } else if (fontName.startsWith("CinzelDecorative-Regular")) {
            return "CinzelDecorative ";
        } else if (fontName.startsWith("BLANCH_CAPS_INLINE")) {
            return "Blanch-CapsInline ";
        } else if (fontName.startsWith("BLANCH_CAPS_LIGHT")) {
            return "Blanch-CapsLight ";
        } else if (fontName.startsWith("LeagueScriptNumberOne")) {
            return "LeagueScriptThin ";
        } else if (fontName.startsWith("Quicksand_Dash")) {
            return "QuicksandDash-Regular ";
        } else if (fontName.startsWith("Quirky_Nots")) {
            return "QuirkyNots ";
        } else if (fontName.startsWith("Sequi_regular")) {
            return "Sequi ";
        } else if (fontName.startsWith("UnifrakturMaguntia-Book")) {
            return "UnifrakturMaguntia ";
        }
        return fontName + " ";
    }

    private void init(Context context, int extraTouchSize) {

        this.context = context;
        this.extraTouchSize = extraTouchSize;

        // History must be loaded first because the filtering step below reads historyList.
        setHistoryList();

        textSize = (int) GlobalResource.getDimension("text_tab_font_list_text_size");

        xrp = context.getResources().getXml(GlobalResource.getId("drawable", "text_font_selected_color_switch"));

        try {
            csl = ColorStateList.createFromXml(context.getResources(), xrp);

            fonts = GlobalResource.getStringArray("fonts");

            list = new ArrayList<String>();

            for (String font : fonts) {
                list.add(font);
            }

            Locale ruLocale = new Locale("ru", "RU");
            String ruDiplayName = ruLocale.getDisplayLanguage();

            defaultFont.put(Locale.US.getDisplayLanguage(), "Journal.ttf");
            defaultFont.put(Locale.KOREA.getDisplayLanguage(), "NanumPen.otf");
            defaultFont.put(Locale.JAPAN.getDisplayLanguage(), "JK-Gothic-M.ttf");
            defaultFont.put(ruDiplayName, "Comfortaa-Bold.ttf");

            File file = new File("/system/fonts");

            File[] fontList = file.listFiles();

            for (int i = 0; i < fontList.length; i++) {

                String fontFileName = fontList[i].getName();

                // Keeps only files whose name begins with Roboto and stores the full path.
                // getFontTypefaceAt relies on that path to load from the file system instead of
                // assets.
                if (fontFileName.indexOf("Roboto") == 0 && fontFileName.contains("Roboto")) {
                    list.add(fontList[i].getPath());
                }
            }

            classifiedList();

            // Empties the list so it can be rebuilt in locale order. The group lists still hold
            // every entry.
            list.removeAll(list);

            // Both sides of each comparison are display names in the same current locale, so
            // matching works whatever language the device uses.
            String currentLocalDisplayName = Locale.getDefault().getDisplayLanguage();

            if (currentLocalDisplayName.equalsIgnoreCase(Locale.US.getDisplayLanguage())) {
                list.addAll(totalList);

                list.addAll(koreaList);
                list.addAll(japanList);
            } else if (currentLocalDisplayName.equalsIgnoreCase(Locale.KOREA.getDisplayLanguage())) {
                list.addAll(koreaList);

                list.addAll(totalList);

                list.addAll(japanList);
            } else if (currentLocalDisplayName.equalsIgnoreCase(Locale.JAPAN.getDisplayLanguage())) {
                list.addAll(japanList);

                list.addAll(totalList);

                list.addAll(koreaList);
            } else if (currentLocalDisplayName.equalsIgnoreCase(ruDiplayName)) {
                // ruList entries are also in totalList, so they are removed there before ruList is
                // placed first.
                totalList.removeAll(ruList);

                list.addAll(ruList);

                list.addAll(totalList);

                list.addAll(koreaList);
                list.addAll(japanList);
            } else {
                // Languages with no branch of their own get the US group first, taken out of
                // totalList to avoid duplicates.
                totalList.removeAll(usList);

                list.addAll(usList);

                list.addAll(totalList);

                list.addAll(koreaList);
                list.addAll(japanList);
            }

            // Keeps only history names that exactly match an entry still in the list, preserving
            // history order. This way addHistoryList never inserts a font that no longer exists.
            List<String> temp = new ArrayList<>();
            for(String history : historyList) {
                for (String font : list) {
                    if(history.contentEquals(font)){
                        temp.add(history);
                        break;
                    }
                }
            }

            historyList.clear();
            historyList.addAll(temp);

            Log.e(TAG, historyList.toString());

            // Either the history or the default font goes to the top, never both.
            if(historyList != null && historyList.size() != 0) {
                addHistoryList();
            }else {
                setDefaultFont(currentLocalDisplayName);
            }

            // Pre-creates typefaces for positions 0 through 9 so the first rows draw without the
            // asynchronous path in getView.
            for(int i = 0; i<10; i++) {
                Typeface typeface = getFontTypefaceAt(i);
                fontTypeFaceMap.put(getFontName(i), typeface);
            }

        } catch (IOException | XmlPullParserException e) {

            e.printStackTrace();

        } finally {
            // The parser is closed whether or not parsing succeeded.
            xrp.close();
        }

        viewWidth = GlobalDevice.getContentSize().width;

        params = new AbsListView.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Integer division floors while rounding does not. With extraTouchSize 5, paddingTop is 2
        // and paddingBot is round(2.5) = 3.
        paddingTop = extraTouchSize / 2;
        paddingBot = Math.round(extraTouchSize * 0.5f);

    }

    /**
     * Removes the default font wherever it sits, then inserts it at position 0. With a Japanese
     * locale, "JK-Gothic-M.ttf" becomes row 0.
     */
    private void setDefaultFont(String currentLocalDisplayName){
        String defaultFontName = null;
        if (defaultFont.containsKey(currentLocalDisplayName)) {
            defaultFontName = defaultFont.get(currentLocalDisplayName);
        } else {
            defaultFontName = defaultFont.get(Locale.US.getDisplayLanguage());
        }

        list.remove(defaultFontName);
        list.add(0, defaultFontName);
    }

    /**
     * Removes each history name, then inserts them from last to first at index 0. History [A, B]
     * thus ends as [A, B, ...].
     */
    public void addHistoryList() {
        if(historyList != null && historyList.size() != 0) {
            for (String fontName : historyList) {
                list.remove(fontName);
            }
            for (int i = historyList.size() - 1; i >= 0; i--) {
                String fontName = historyList.get(i);
                list.add(0, fontName);
            }
        }
    }

    @Override
    public int getCount() {

        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Always null; callers read entries through getFontName instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the first position whose entry is a prefix of fontName, or -1 when none is. An exact
     * name like "Neucha.ttf" matches its own entry.
     */
    public int getFontIndex(String fontName) {

        for (int i = 0; i < list.size(); i++) {
            if (fontName.startsWith(list.get(i))) {
                return i;
            }
        }

        return -1;
    }

    public String getFontName(int i) {
        return list.get(i);
    }

    public Typeface getFontTypefaceAt(int i) {

        String fontName = list.get(i);

        Typeface typeface = null;

        // Entries holding a /system/fonts/ path are loaded from that file; bare names are loaded
        // from the app's assets under "fonts/".
        if (fontName.contains("/system/fonts/")) {

            typeface = Typeface.createFromFile(fontName);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + list.get(i));
        }
        return typeface;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        TextView textView;

        if (view == null) {
            textView = new TextView(context);
        } else {
            textView = (TextView) view;
        }

        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);

        textView.setGravity(Gravity.CENTER);

        textView.setLayoutParams(params);

        // The first row has no top padding and the last has no bottom padding. A single-row list
        // takes the position-0 branch.
        if (position == 0) {
            textView.setPadding(0, 0, 0, paddingBot);
        } else if (position == getCount() - 1) {
            textView.setPadding(0, paddingTop, 0, 0);
        } else {
            textView.setPadding(0, paddingTop, 0, paddingBot);
        }

        final String realFontName = getFontName(position);

        // Cuts the entry at its first dot, labels it, then strips any system path.
        // "/system/fonts/Roboto-Bold.ttf" becomes "/system/fonts/Roboto-Bold", then
        // "/system/fonts/Roboto-Bold ", then "Roboto-Bold ".
        final String displayName = convertLocaleFont(realFontName.substring(0, list.get(position).indexOf("."))).replace("/system/fonts/", "");

        if (!fontTypeFaceMap.isEmpty() && fontTypeFaceMap.containsKey(realFontName)) {
            textView.setTypeface(fontTypeFaceMap.get(realFontName));
        } else {
            final TextView tv = textView;
            // Uncached typefaces are created in a posted task, and the result is cached for later
            // rows.
            GlobalThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    Typeface typeface = getFontTypefaceAt(position);
                    fontTypeFaceMap.put(realFontName, typeface);
                    // The tag, set below to this row's font name, is compared so that a view since
                    // reused for another font keeps its own typeface.
                    if (realFontName.equals(tv.getTag())) {
                        tv.setTypeface(typeface);
                    }
                }
            });
        }

        textView.setText(displayName);
        textView.setTextColor(csl.getDefaultColor());

        textView.setTag(realFontName);

        // With no font chosen yet, row 0 is selected; otherwise the row whose entry equals the
        // cached name is selected.
        if ((TextCacheContext.fontName == null && position == 0)
                || (TextCacheContext.fontName != null && TextCacheContext.fontName.equals(realFontName))) {
            setSelectedTextView(textView);
        }

        return textView;
    }

    public void setHistoryList() {
        SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(context);
        // The history is stored as one string joined with "##"; an empty string yields an empty
        // list.
        String str = sharedPreferences.getString("fontHistoryList", "");
        if (str.length() != 0) {
            String[] strArray = str.split("##");
            historyList = new ArrayList<>(Arrays.asList(strArray));
        } else {
            historyList = new ArrayList<>();
        }
    }

    /**
     * Restores the previous row's default color, records this view's tag as the chosen font, and
     * colors the view with the selected-state color. The tag must already be set, as getView does
     * before calling this.
     */
    public void setSelectedTextView(TextView textView) {

        if (selectedTextView != null) {
            selectedTextView.setTextColor(csl.getDefaultColor());
        }

        TextCacheContext.fontName = (String) textView.getTag();

        int[] stateSet = new int[]{android.R.attr.state_selected};

        selectedTextView = textView;

        selectedTextView.setTextColor(csl.getColorForState(stateSet, csl.getDefaultColor()));
    }
}
