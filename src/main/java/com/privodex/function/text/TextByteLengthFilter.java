/*
 * Limits an EditText to a byte budget in a chosen charset rather than a character count. filter
 * builds the text as it would look after the edit, converts the byte budget into a character
 * allowance with calculateMaxLength, and trims the inserted text to fit. getByteLength counts
 * bytes per code point, counting any single-byte code point as 1.
 */
package com.privodex.function.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class TextByteLengthFilter implements InputFilter {

    protected int maxByte;

    private String charsetName;

    public TextByteLengthFilter(int maxByte, String charsetName) {
        this.maxByte = maxByte;
        this.charsetName = charsetName;
    }

    protected int calculateMaxLength(String textToCheck){
        // Each character costs at least one byte, so the allowance is the budget minus the extra
        // bytes beyond one per character; "ab가" in UTF-8 is 5 bytes over 3 characters, so a budget
        // of 10 allows 8 characters.
        return maxByte - (getByteLength(textToCheck) - textToCheck.length());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destString = dest.subSequence(0, dstart)+""+source.subSequence(start, end)+dest.subSequence(dend, dest.length());
        // The characters the insertion may use are the allowance minus the characters of dest that
        // survive the replacement; with maxByte 5, dest "ab" and source "cdef", the allowance is 5
        // - (6 - 6) = 5 and keep is 3, so "cde" is returned.
        int keep = calculateMaxLength(destString)- (dest.length()-(dend-dstart));
        if(keep <=0){
            // Returning "" rejects the whole insertion, returning null keeps the source unchanged,
            // and a shorter subsequence keeps only its prefix.
            return "";
        }else if(keep >= end-start){
            return null;
        }else{
            return source.subSequence(start, start+keep);
        }
    }

    protected int getByteLength(String s) {
        int size = 0;
        try {
            for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
                String s2 = s.substring(i, s.offsetByCodePoints(i, 1));
                if (s2.getBytes(charsetName).length > 1) {
                    size += s2.getBytes(charsetName).length;
                } else {
                    size++;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset makes the count 0, so calculateMaxLength then allows the budget
            // plus the text length.
            return 0;
        }
        return size;
    }

    /**
     * Walks single UTF-16 chars, not code points, and once the running byte total exceeds maxByte
     * returns i - 1; for maxByte 3 and "abcd" it stops at i = 3 and returns 2. Text that fits
     * returns its full length, and an unknown charset returns 0.
     */
    public int getMaxByteLength(String s) {

        int size = 0;
        try {
            for (int i = 0; i < s.length(); i++) {
                String s2 = s.substring(i, i+1);
                if (s2.getBytes(charsetName).length > 1) {
                    size += s2.getBytes(charsetName).length;
                } else {
                    size++;
                }
                if (size > maxByte) {
                    return i-1;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }

        return s.length();
    }

}
