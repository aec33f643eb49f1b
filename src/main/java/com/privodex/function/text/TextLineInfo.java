/*
 * Holds the per-line layout results of a text block. For each line it keeps the string, bounds,
 * draw offsets, top and bottom empty space, per-character rectangles with running character
 * numbers, one bitmap, and the ranges of characters merged into one glyph. Callers fill the
 * parallel lists with the add methods using the same line index, so entry i of each list describes
 * line i, and read them back through the getters. setTextTotalBounds derives a union rectangle
 * from the line bounds already added, so it must run after them. cleanUp empties the lists and the
 * merged-character data but leaves the bitmap map, total bounds and shadow distance untouched.
 */
package com.privodex.function.text;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

public class TextLineInfo {

    private static final String TAG = "TextLineInfo";

    /**
     * Set only by setTextTotalBounds; the getter hands out a copy, so callers cannot change it.
     */
    private RectF textTotalBounds = new RectF();
    private ArrayList<String> textLineList = new ArrayList<>();
    private ArrayList<RectF> textLineBoundsList = new ArrayList<>();
    private ArrayList<Float> textLineDrawOffsetXList = new ArrayList<>();
    private ArrayList<Float> textLineDrawOffsetYList = new ArrayList<>();
    /**
     * Bitmaps keyed "Line_" plus the line index; storing a new bitmap under a key recycles the old
     * one first.
     */
    private HashMap<String, Bitmap> textLineBitmapMap = new HashMap<>();

    private ArrayList<Float> textEmptySpaceTopList = new ArrayList<>();
    private ArrayList<Float> textEmptySpaceBottomList = new ArrayList<>();

    /**
     * One TextLineDetail per line, holding that line's character rectangles and their numbers
     * counted across all lines.
     */
    private ArrayList<TextLineDetail> charBoundsList = new ArrayList<>();

    private HashMap<String, CombinedCharacter> combinedCharacterHashMap = new HashMap<String, CombinedCharacter>();

    private final String combinedCharKey = "CombinedCharacter";
    private float availableShadowDistance = 0.0F;

    public TextLineInfo() {
        super();
    }

    /**
     * Numbering continues from the last detail in the list: after a first line of three characters
     * numbered 0, 1, 2, a second line of two characters gets 3, 4. It reads the last number of the
     * last detail, so that detail must hold at least one number; an empty list starts at 0.
     */
    public void addCharBoundsList(int index, ArrayList<RectF> boundsList) {
        int charNumber;
        if (!charBoundsList.isEmpty()) {
            TextLineDetail preLineDetail = charBoundsList.get(charBoundsList.size() - 1);
            ArrayList<Integer> charNumberList = preLineDetail.getCharNumberList();
            int preCount = charNumberList.get(charNumberList.size() - 1);
            charNumber = preCount + 1;
        } else {
            charNumber = 0;
        }
        // Numbers follow the order of calls, not the index, so adding lines out of order leaves
        // the numbers out of line order.
        charBoundsList.add(index, new TextLineDetail(boundsList, charNumber));
    }

    /**
     * Adds the inclusive range [from, to] to the line's entry and creates the entry on first use;
     * repeated calls for the same line accumulate ranges, duplicates included.
     */
    public void addIndexOneLetter(int index, int from, int to) {
        if (combinedCharacterHashMap.containsKey(combinedCharKey + index)) {
            CombinedCharacter combinedCharacterList = combinedCharacterHashMap.get(combinedCharKey + index);
            combinedCharacterList.addRange(from, to);
        } else {
            CombinedCharacter combinedCharacter = new CombinedCharacter(index, from, to);
            combinedCharacterHashMap.put(combinedCharKey + index, combinedCharacter);
        }
    }

    public void addTextEmptySpaceBottom(int index, float space) {
        textEmptySpaceBottomList.add(index, space);
    }

    public void addTextEmptySpaceTop(int index, float space) {
        textEmptySpaceTopList.add(index, space);
    }

    public void addTextLine(int index, String text) {
        textLineList.add(index, text);
    }

    public void addTextLineBitmap(int index, Bitmap drawBitmap) {
        String key = "Line_" + index;
        // Any bitmap already stored for the line is recycled here, so it must not be drawn after
        // this call.
        removeTextLineBitmapAt(key);
        textLineBitmapMap.remove(key);
        textLineBitmapMap.put(key, drawBitmap);
    }

    public void addTextLineBounds(int index, RectF rect) {
        textLineBoundsList.add(index, rect);
    }

    public void addTextLineDrawOffsetX(int index, float offsetX) {
        textLineDrawOffsetXList.add(index, offsetX);
    }

    public void addTextLineDrawOffsetY(int index, float offsetY) {
        textLineDrawOffsetYList.add(index, offsetY);
    }

    public void cleanUp() {
        textLineList.clear();
        textLineBoundsList.clear();
        textLineDrawOffsetXList.clear();
        textLineDrawOffsetYList.clear();

        textEmptySpaceTopList.clear();
        textEmptySpaceBottomList.clear();

        charBoundsList.clear();

        // Drops every line's entry outright, unlike clearCombinedCharAt, which only empties one
        // line's ranges.
        clearAllCombinedChar();
    }

    public void clearAllCombinedChar() {
        combinedCharacterHashMap.clear();
    }

    /**
     * Keeps the entry with an empty range list, so getCountOfCombinedChar then returns 0 and the
     * index lookups return -1; a line without an entry is left alone.
     */
    public void clearCombinedCharAt(int index) {
        if (combinedCharacterHashMap.containsKey(combinedCharKey + index)) {
            CombinedCharacter combinedCharacterList = combinedCharacterHashMap.get(combinedCharKey + index);
            combinedCharacterList.clearRangeList();
        }
    }

    /**
     * Each list is copied into a new ArrayList, but the RectF and TextLineDetail elements are the
     * same instances as in the source. The clone keeps an empty bitmap map, no merged-character
     * entries, zero total bounds and zero shadow distance. An empty source list is skipped, so the
     * clone keeps its own fresh empty list.
     */
    @Override
    public TextLineInfo clone() {
        TextLineInfo cloneTextInfo = new TextLineInfo();

        if (!textLineList.isEmpty()) {
            cloneTextInfo.textLineList = new ArrayList<String>(textLineList);
        }

        if (!textLineBoundsList.isEmpty()) {
            cloneTextInfo.textLineBoundsList = new ArrayList<RectF>(textLineBoundsList);
        }

        if (!textLineDrawOffsetXList.isEmpty()) {
            cloneTextInfo.textLineDrawOffsetXList = new ArrayList<Float>(textLineDrawOffsetXList);
        }

        if (!textLineDrawOffsetYList.isEmpty()) {
            cloneTextInfo.textLineDrawOffsetYList = new ArrayList<Float>(textLineDrawOffsetYList);
        }

        if (!textEmptySpaceTopList.isEmpty()) {
            cloneTextInfo.textEmptySpaceTopList = new ArrayList<Float>(textEmptySpaceTopList);
        }

        if (!textEmptySpaceBottomList.isEmpty()) {
            cloneTextInfo.textEmptySpaceBottomList = new ArrayList<Float>(textEmptySpaceBottomList);
        }

        if (!charBoundsList.isEmpty()) {
            cloneTextInfo.charBoundsList = new ArrayList<TextLineDetail>(charBoundsList);
        }

        return cloneTextInfo;
    }

    public float getAvailableShadowDistance() {
        return availableShadowDistance;
    }

    /**
     * The returned list is new, but its RectF elements are the stored ones, so changing a
     * rectangle changes the stored bounds.
     */
    public ArrayList<RectF> getCharBoundsListAt(int indexOfTextLineDetail) {
        return new ArrayList<>(charBoundsList.get(indexOfTextLineDetail).getCharBoundsList());
    }

    public ArrayList<Integer> getCharNumberListAt(int indexOfTextLineDetail) {
        return new ArrayList<>(charBoundsList.get(indexOfTextLineDetail).getCharNumberList());
    }

    /**
     * Counts ranges, not characters: ranges [3,5] and [8,9] give 2, and a line without an entry
     * gives 0.
     */
    public int getCountOfCombinedChar(int index) {
        if (combinedCharacterHashMap.containsKey(combinedCharKey + index)) {
            CombinedCharacter combinedCharacter = combinedCharacterHashMap.get(combinedCharKey + index);
            return combinedCharacter.getCountOfCombinedChar();
        } else {
            return 0;
        }
    }

    /**
     * Returns the inclusive end of the first range containing start, or -1 when no range does or
     * the line has no entry; with ranges [3,5] and [8,9], start 4 gives 5 and start 6 gives -1.
     */
    public int getEndIndexOfCombinedChar(int index, int start) {
        if (combinedCharacterHashMap.containsKey(combinedCharKey + index)) {
            CombinedCharacter combinedCharacter = combinedCharacterHashMap.get(combinedCharKey + index);
            return combinedCharacter.getEndIndex(start);
        } else {
            return -1;
        }
    }

    /**
     * Mirrors getEndIndexOfCombinedChar: with ranges [3,5] and [8,9], end 9 gives 8.
     */
    public int getStartIndexOfCombinedChar(int index, int end) {
        if (combinedCharacterHashMap.containsKey(combinedCharKey + index)) {
            CombinedCharacter combinedCharacter = combinedCharacterHashMap.get(combinedCharKey + index);
            return combinedCharacter.getStartIndex(end);
        } else {
            return -1;
        }
    }

    /**
     * An empty list yields 0 for any index; once any value is added, the index must be in range,
     * as get otherwise throws.
     */
    public float getTextEmptySpaceBottomAt(int index) {
        return textEmptySpaceBottomList.isEmpty() ? 0 : textEmptySpaceBottomList.get(index);
    }

    public float getTextEmptySpaceTopAt(int index) {
        return textEmptySpaceTopList.isEmpty() ? 0 : textEmptySpaceTopList.get(index);
    }

    /**
     * Returns null when no bitmap is stored for the line; removeTextLineBitmapAt leaves its key in
     * the map, so an entry returned here may already be recycled.
     */
    public Bitmap getTextLineBitmapAt(int index) {
        Bitmap textLineBitmap = null;
        String key = "Line_" + index;
        if (!textLineBitmapMap.isEmpty() && textLineBitmapMap.containsKey(key)) {
            textLineBitmap = textLineBitmapMap.get(key);
        }
        return textLineBitmap;
    }

    /**
     * Returns the live map, so changes made by the caller affect this object.
     */
    public HashMap<String, Bitmap> getTextLineBitmapMap() {
        return textLineBitmapMap;
    }

    /**
     * Returns a copy, so callers may modify the rectangle without touching the stored bounds.
     */
    public RectF getTextLineBoundsAt(int index) {
        return new RectF(textLineBoundsList.get(index));
    }

    public int getTextLineBoundsCount() {
        return textLineBoundsList == null ? 0 : textLineBoundsList.size();
    }

    public int getTextLineCount() {
        return textLineList == null ? 0 : textLineList.size();
    }

    public float getTextLineDrawOffsetXAt(int index) {
        return textLineDrawOffsetXList.get(index);
    }

    public float getTextLineDrawOffsetYAt(int index) {
        return textLineDrawOffsetYList.get(index);
    }

    /**
     * 가로이면 라인 중 가장 큰 right, 아니면 마지막 라인의 bottom.
     */
    public float getTextLineMaxSize(boolean isHorizontal) {
        float value = 0;
        if (isHorizontal) {
            if (!textLineBoundsList.isEmpty()) {
                // The maximum starts from 0: rights 120, 80 and 150 give 150, and an empty list
                // gives 0.
                for (int i = 0; i < textLineBoundsList.size(); i++) {
                    float right = textLineBoundsList.get(i).right;
                    if (value < right) {
                        value = right;
                    }
                }
            }
        } else {
            // Reads only the last line, so the list must not be empty here.
            return textLineBoundsList.get(textLineBoundsList.size() - 1).bottom;
        }
        return value;
    }

    public String getTextLineStringAt(int index) {
        return textLineList == null ? null : textLineList.get(index);
    }

    public RectF getTextTotalBounds() {
        return new RectF(textTotalBounds);
    }

    public boolean isTextLineBoundsListEmpty() {
        return textLineBoundsList.isEmpty();
    }

    /**
     * Recycles the stored bitmap but leaves its key in the map; addTextLineBitmap removes the key
     * itself after calling this.
     */
    public void removeTextLineBitmapAt(String key) {
        if (!textLineBitmapMap.isEmpty() && textLineBitmapMap.containsKey(key)) {
            Bitmap bitmap = textLineBitmapMap.get(key);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public void setAvailableShadowDistance(float distance) {
        availableShadowDistance = distance;
    }

    /**
     * Unions the lines' horizontal extents, takes the top from the first line and the bottom from
     * the last, then grows each side by its padding. Left and right start at 0, so the result
     * always spans x = 0. Lines (10,0,200,50) and (5,50,150,100) with padding 2 give
     * (-2,-2,202,102). An empty list gives just the padding around the origin.
     */
    public void setTextTotalBounds(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        float leftALine = 0;
        float rightALine = 0;
        float top = 0;
        float bottom = 0;
        for (int i = 0; i < textLineBoundsList.size(); i++) {
            RectF rf = textLineBoundsList.get(i);
            float left = rf.left;
            float right = rf.right;
            if (i == 0) {
                top = rf.top;
            }
            if (i == textLineBoundsList.size() - 1) {
                bottom = rf.bottom;
            }
            if (leftALine > left) leftALine = left;
            if (rightALine < right) rightALine = right;
        }
        textTotalBounds.set(leftALine - paddingLeft, top - paddingTop, rightALine + paddingRight, bottom + paddingBottom);
    }

    /**
     * One line's character rectangles, copied from the caller's list, each paired with a
     * consecutive number starting at charNumber.
     */
    public class TextLineDetail {

        private ArrayList<RectF> charBoundsList = new ArrayList<>();
        private ArrayList<Integer> charNumberList = new ArrayList<>();

        public TextLineDetail(ArrayList<RectF> boundsList, int charNumber) {

            this.charBoundsList.addAll(boundsList);

            int numberOfLetter = charNumber;
            // numberOfLetter advances with i, so three rectangles from charNumber 5 get 5, 6 and
            // 7.
            for (int i = 0; i < boundsList.size(); i++, numberOfLetter++) {
                charNumberList.add(numberOfLetter);
            }
        }

        public int getCharBoundsCount() {
            return charBoundsList.size();
        }

        /**
         * Returns the live list; TextLineInfo copies it before handing it out.
         */
        public ArrayList<RectF> getCharBoundsList() {
            return charBoundsList;
        }

        public ArrayList<Integer> getCharNumberList() {
            return charNumberList;
        }
    }

    // 한 라인에서 합쳐진 문자들의 범위 목록
    class CombinedCharacter {

        /**
         * Created in addRange; the constructor always adds a range, so it is non-null in every
         * instance.
         */
        private ArrayList<Range> rangeArrayList = null;
        private int lineIndex;

        CombinedCharacter(int index, int start, int end) {
            lineIndex = index;
            addRange(start, end);
        }

        public void addRange(int start, int end) {
            if (rangeArrayList == null) {
                rangeArrayList = new ArrayList<>();
            }
            rangeArrayList.add(new Range(start, end));
        }

        public void clearRangeList() {
            rangeArrayList.clear();
        }

        public int getCountOfCombinedChar() {
            return rangeArrayList.isEmpty() ? 0 : rangeArrayList.size();
        }

        /**
         * Scans ranges in insertion order and returns on the first hit, so with overlapping ranges
         * [2,6] and [4,5], start 4 gives 6.
         */
        public int getEndIndex(int start) {
            int value = -1;
            if (!rangeArrayList.isEmpty()) {
                for (int i = 0; i < rangeArrayList.size(); i++) {
                    Range range = rangeArrayList.get(i);
                    value = range.getEndIndex(start);
                    if (value != -1)
                        return value;
                }
            }
            return value;
        }

        public int getStartIndex(int end) {
            int value = -1;
            if (!rangeArrayList.isEmpty()) {
                for (int i = 0; i < rangeArrayList.size(); i++) {
                    Range range = rangeArrayList.get(i);
                    value = range.getStartIndex(end);
                    if (value != -1)
                        return value;
                }
            }
            return value;
        }

        /**
         * True when index lies inside any range, both bounds included.
         */
        public boolean isMemberCharacter(int index) {
            if (!rangeArrayList.isEmpty()) {
                for (int i = 0; i < rangeArrayList.size(); i++) {
                    Range range = rangeArrayList.get(i);
                    if (range.isMemeber(index))
                        return true;
                }
            }
            return false;
        }

        /**
         * Both start and end are members, so [3,5] holds 3, 4 and 5.
         */
        private class Range {

            private int end;
            private int start;

            Range(int start, int end) {
                this.start = start;
                this.end = end;
            }

            int getEndIndex(int match) {
                int ret;
                if (isMemeber(match)) {
                    ret = end;
                } else {
                    ret = -1;
                }
                return ret;
            }

            int getStartIndex(int match) {
                int ret;
                if (isMemeber(match)) {
                    ret = start;
                } else {
                    ret = -1;
                }
                return ret;
            }

            boolean isMemeber(int index) {
                return (index >= start && index <= end);
            }
        }
    }
}
