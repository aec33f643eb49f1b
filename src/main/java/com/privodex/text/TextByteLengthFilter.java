/*
 * Limits an editable text to maxByte bytes in a named charset, trimming each insertion so the
 * whole result fits. filter builds the text as it would look after the edit, and
 * calculateMaxLength turns the byte limit into a character limit using getByteLength. The part of
 * the insertion that fits is then the character limit minus the characters that remain from the
 * old text.
 */
package com.privodex.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class TextByteLengthFilter implements InputFilter {

    protected int maxByte;
    private String charsetName;

    public TextByteLengthFilter(int length, String enc) {
        maxByte = length;
        charsetName = enc;
    }

    /**
     * Example: maxByte 10, UTF-8, text "aé": 3 bytes, length 2, one extra byte, so 9 characters
     * are allowed.
     */
    protected int calculateMaxLength(String text) {
        // ASCII's Length is one.
        return (maxByte - (getByteLength(text) - text.length()));
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The old text before the edit, followed by the inserted text; the old text after the
        // replaced range is added next.
        String input = dest.subSequence(0, dstart) + "" + source.subSequence(start, end);
        String result = input + dest.subSequence(dend, dest.length());
        // Example: maxByte 10, ASCII dest "abcdefgh", "xyz" appended. The limit is 10 and 8
        // characters stay, so keep is 2 and "xy" is returned.
        int keep = calculateMaxLength(result) - (dest.length() - (dend - dstart));

        if (keep <= 0) {

            return "";

        } else if (keep >= end - start) {

            // Returning null tells the framework to accept the source unchanged.
            return null; // keep original

        } else {

            return source.subSequence(start, start + keep);

        }

    }

    /**
     * Each code point is encoded on its own. An unsupported charset gives 0.
     */
    protected int getByteLength(String text) {

        int defaultRet = 0;

        try {

            // Steps by code point, so a surrogate pair is encoded as one unit.
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {

                String temp = text.substring(i, text.offsetByCodePoints(i, 1));

                int len = temp.getBytes(charsetName).length;

                if (len > 1) {

                    defaultRet += temp.getBytes(charsetName).length;

                } else {

                    defaultRet += 1;

                }

            }

            return defaultRet;

        } catch (UnsupportedEncodingException e) {

            return 0;

        }

    }

    /**
     * Walks one UTF-16 char at a time, adding bytes, and returns i - 1 at the first char that
     * pushes the sum past maxByte; otherwise it returns the full length. Example: maxByte 3 and
     * "abcd" exceed at i = 3, so it returns 2. An unsupported charset gives 0.
     */
    public int getMaxByteLength(String text) {

        int getSum = 0;
        int len = 0;

        try {

            for (int i = 0; i < text.length(); i++) {

                String temp = text.substring(i, i + 1);
                int ret = temp.getBytes(charsetName).length;

                if (ret > 1) {

                    len = temp.getBytes(charsetName).length;
                    getSum += len;

                } else {

                    getSum += 1;
                }

                if (getSum > maxByte) {

                    return i - 1;

                }

            }

            return text.length();

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

            return 0;

        }

    }

}
