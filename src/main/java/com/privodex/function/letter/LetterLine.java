/*
 * Groups words into one line of laid-out text and keeps the line's vertical placement: a top edge,
 * a height, a baseline measured from that top, a top margin and an inner offset. The getters
 * combine these; for example, baseline 30 on a line with top 100 is 130 in absolute terms. The
 * width method and the three absolute frame methods scan every word, or every item of every word,
 * and keep running minimum and maximum edges. The frame methods differ only in which item
 * rectangle they read. Copying clones each word, so a copied line can be laid out again without
 * touching the source.
 */
package com.privodex.function.letter;

import com.privodex.ag.geometry.AGRectF;

import java.util.ArrayList;
import java.util.List;

public class LetterLine implements Cloneable {

    /**
     * Words in insertion order; getWords returns this list itself, so changes made through it
     * affect the line.
     */
    private List<LetterWord> mWords;

    /**
     * Offset from mTop, not an absolute coordinate; getBaselineAbsolute adds the two.
     */
    private float mBaseline;
    /**
     * Stored only through setTop and added to the top by getTopInside.
     */
    private float mOffsetHeight;
    private float mMarginTop;
    private float mTop;
    private float mHeight;

    public LetterLine() {

        mWords = new ArrayList<LetterWord>();

    }

    public LetterLine(LetterLine line) {

        this();

        // Each word is cloned through LetterWord.clone into the new list, instead of the source
        // list being shared.
        for( LetterWord w : line.mWords ){
            LetterWord clone = w.clone();
            mWords.add( clone );
        }

        mBaseline = line.mBaseline;
        mOffsetHeight = line.mOffsetHeight;
        mMarginTop = line.mMarginTop;
        mTop = line.mTop;
        mHeight = line.mHeight;
    }

    @Override
    public LetterLine clone() {

        return new LetterLine(this);

    }

    public int size() {

        return mWords.size();

    }

    public List<LetterWord> getWords() {

        return mWords;

    }

    public LetterWord getWord(int index) {

        return mWords.get(index);

    }

    public void addWord(LetterWord word) {

        mWords.add(word);

    }

    public void setBaseline(float baseline) {

        mBaseline = baseline;

    }

    public float getBaseline() {

        return mBaseline;

    }

    public float getBaselineAbsolute() {

        return mTop + mBaseline;

    }

    public void setHeight(float height) {

        mHeight = height;

    }

    public float getHeight() {

        return mHeight;

    }

    public void setMarginTop(float marginTop) {

        mMarginTop = marginTop;

    }

    public float  getMarginTop() {

        return mMarginTop;

    }

    /**
     * Top and inner offset are always set together, so every caller must supply both.
     */
    public void setTop(float top, float offsetHeight) {

        mTop = top;

        mOffsetHeight = offsetHeight;

    }

    public float getTop() {

        return mTop;

    }

    public float getTopFromZero() {

        // Example: top 120 with margin 20 gives 100.
        return getTop() - mMarginTop;

    }

    public float getTopInside() {

        return getTop() + mOffsetHeight;

    }

    public float getBottom() {

        return mTop + mHeight;

    }

    public float getWidth() {

        // The sentinels start outside expected coordinates; a line with no words returns -65536 -
        // 65536 = -131072.
        float nLeftMin = 65536.0f;
        float nRightMax = -65536.0f;
        for (LetterWord word : mWords) {

            // Example: words spanning 10..40 and 50..90 give 90 - 10 = 80, with the gap between
            // them included.
            if (nLeftMin > word.getLeft()) {
                nLeftMin = word.getLeft();
            }

            if (nRightMax < word.getRight()) {
                nRightMax = word.getRight();
            }

        }

        return nRightMax - nLeftMin;

    }

    public AGRectF getAbsoluteLineFrame(float ratioOffset, float ratioScale) {

        // Sentinels of ±1000 suit normalized frames; an empty line returns origin (1000, 1000)
        // with size (-2000, -2000).
        float nLeftMin = 1000.0f;
        float nRightMax = -1000.0f;
        // nBottomMin ends as the smallest item top and nTopMax as the largest item bottom, so the
        // result runs from the highest top down to the lowest bottom.
        float nTopMax = -1000.0f;
        float nBottomMin = 1000.0f;

        for( int i=0; i<size(); i++ ){

            LetterWord eWord = mWords.get(i);

            for( int j = 0; j<eWord.size(); j++ ){

                // getItemFrame builds a new rectangle on each call, so each comparison recomputes
                // it from the same stored frame.
                if( nLeftMin > eWord.getItem(j).getItemFrame(ratioOffset, ratioScale).left()){
                    nLeftMin = eWord.getItem(j).getItemFrame(ratioOffset, ratioScale).left();
                }

                if( nRightMax < eWord.getItem(j).getItemFrame(ratioOffset, ratioScale).right() ){
                    nRightMax = eWord.getItem(j).getItemFrame(ratioOffset,ratioScale).right();
                }

                if( nBottomMin > eWord.getItem(j).getItemFrame(ratioOffset,ratioScale).top() ){
                    nBottomMin = eWord.getItem(j).getItemFrame(ratioOffset,ratioScale).top();
                }

                if( nTopMax < eWord.getItem(j).getItemFrame(ratioOffset,ratioScale).bottom() ){
                    nTopMax = eWord.getItem(j).getItemFrame(ratioOffset,ratioScale).bottom();
                }
            }
        }

        return new AGRectF( nLeftMin, nBottomMin, nRightMax - nLeftMin, nTopMax - nBottomMin );

    }

    /**
     * Same scan as getAbsoluteLineFrame, but using each item's ratio frame instead of its
     * inset-expanded item frame.
     */
    public AGRectF getAbsoluteRatioFrame(float ratioOffset, float ratioScale) {

        float nLeftMin = 1000.0f;
        float nRightMax = -1000.0f;
        float nTopMax = -1000.0f;
        float nBottomMin = 1000.0f;

        for( int i=0; i<size(); i++ ){

            LetterWord eWord = mWords.get(i);

            for( int j = 0; j<eWord.size(); j++ ){

                if( nLeftMin > eWord.getItem(j).getRatioFrame(ratioOffset, ratioScale).left()){
                    nLeftMin = eWord.getItem(j).getRatioFrame(ratioOffset, ratioScale).left();
                }

                if( nRightMax < eWord.getItem(j).getRatioFrame(ratioOffset,ratioScale).right() ){
                    nRightMax = eWord.getItem(j).getRatioFrame(ratioOffset,ratioScale).right();
                }

                if( nBottomMin > eWord.getItem(j).getRatioFrame(ratioOffset,ratioScale).top() ){
                    nBottomMin = eWord.getItem(j).getRatioFrame(ratioOffset,ratioScale).top();
                }

                if( nTopMax < eWord.getItem(j).getRatioFrame(ratioOffset,ratioScale).bottom() ){
                    nTopMax = eWord.getItem(j).getRatioFrame(ratioOffset,ratioScale).bottom();
                }
            }
        }

        return new AGRectF( nLeftMin, nBottomMin, nRightMax - nLeftMin, nTopMax - nBottomMin );

    }

    /**
     * Same scan using each item's default ratio frame, which is offset 0.5 with scale 1.
     */
    public AGRectF getAbsoluteRatioFrameDefault() {

        float nLeftMin = 1000.0f;
        float nRightMax = -1000.0f;
        float nTopMax = -1000.0f;
        float nBottomMin = 1000.0f;

        for( int i=0; i<size(); i++ ){

            LetterWord eWord = mWords.get(i);

            for( int j = 0; j<eWord.size(); j++ ){

                if( nLeftMin > eWord.getItem(j).getRatioFrameDefault().left()){
                    nLeftMin = eWord.getItem(j).getRatioFrameDefault().left();
                }

                if( nRightMax < eWord.getItem(j).getRatioFrameDefault().right() ){
                    nRightMax = eWord.getItem(j).getRatioFrameDefault().right();
                }

                if( nBottomMin > eWord.getItem(j).getRatioFrameDefault().top() ){
                    nBottomMin = eWord.getItem(j).getRatioFrameDefault().top();
                }

                if( nTopMax < eWord.getItem(j).getRatioFrameDefault().bottom() ){
                    nTopMax = eWord.getItem(j).getRatioFrameDefault().bottom();
                }
            }
        }

        return new AGRectF( nLeftMin, nBottomMin, nRightMax - nLeftMin, nTopMax - nBottomMin );

    }

    @Override
    public String toString() {

        // Each word is followed by a space, so words "ab" and "cd" give "ab cd " with a trailing
        // space, and an empty line gives "".
        String str = "";
        for (LetterWord word : mWords) {

            str = str + word.toString() + " ";

        }

        return str;

    }

}
