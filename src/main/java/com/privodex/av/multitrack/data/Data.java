/*
 * Collects tab-indented text lines in one shared StringBuffer and, separately, a list of paths
 * keyed by sequential numeric ids. The tab methods set or shift an indent level, and every
 * appendTabString or appendTabFormat call writes that many tabs before its line. toString joins
 * the text with the path map for inspection.
 */
package com.privodex.av.multitrack.data;

import com.privodex.lang.Log;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Data {

    /**
     * Splits appending into begin, basic, optional extra and end steps, plus a whole-object
     * appendTo, all writing into one Data.
     */
    public interface Appendable {
        void appendBeginTo(Data data);
        void appendBasicTo(Data data);
        boolean appendExtraEnabled();
        void appendExtraTo(Data data);
        void appendEndTo(Data data);

        void appendTo(Data data);
    }

    /**
     * Starts at 1, so lines appended before any tab change are already indented by one tab.
     */
    int mTabCountInt = 1;
    private StringBuffer mTextBuffer = new StringBuffer();

    /**
     * LinkedHashMap keeps insertion order, so toString lists paths by ascending id.
     */
    private Map<String, String> mPaths = new LinkedHashMap<>();
    private Integer mPathId = 0;

    /**
     * Ids start at 0 and grow by one per call; the same path added twice gets two ids.
     */
    public int appendPath(String path) {

        int id = mPathId;
        mPaths.put("" + id, path);
        mPathId++;

        return id;
    }

    public void appendString(String text) {

        mTextBuffer.append(text);
    }

    /**
     * 현재 TabCount를 변경합니다.
     */
    public void appendTabCountChange(int count) {

        // A negative level is logged and clamped to 0.
        if (count < 0) {

            Log.logInfo("appendTabCountChange lower 0");
            count = 0;
        }

        mTabCountInt = count;
    }

    /**
     * TabCount현재를 얼만큼 이동합니다.
     */
    public void appendTabCountShift(int count) {

        // Relative to the current level: at 1, a shift of -3 gives -2, which is clamped to 0.
        count = mTabCountInt + count;
        if (count < 0) {

            Log.logInfo("appendTabShift lower 0");
            count = 0;
        }

        mTabCountInt = count;
    }

    /**
     * Tab을 적용해 텍스트를 추가합니다.
     */
    public void appendTabFormat(String format, Object... formatArgs) {

        appentTab();
        // Locale.US keeps numbers formatted with a dot decimal separator whatever the device
        // locale is.
        mTextBuffer.append(String.format(Locale.US, format, formatArgs));
        mTextBuffer.append("\n");
    }

    /**
     * Tab을 적용해 텍스트를 추가합니다.
     */
    public void appendTabString(String str) {

        appentTab();
        mTextBuffer.append(str);
        mTextBuffer.append("\n");
    }

    /**
     * 현재 Tab을 추가합니다.
     */
    public void appentTab() {

        for (int i = 0; i < mTabCountInt; i++) {

            mTextBuffer.append("\t");
        }
    }

    public String getText() {

        return mTextBuffer.toString();
    }

    /**
     * Returns the live buffer, so appends made through it show up in getText.
     */
    public StringBuffer getTextBuffer() {

        return mTextBuffer;
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        buffer.append(mTextBuffer).append("\n\n");
        buffer.append(mPaths.toString());

        return buffer.toString();
    }
}
