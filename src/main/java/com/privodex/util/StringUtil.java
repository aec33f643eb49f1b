/*
 * String helpers that share one width rule: a char whose upper 8 bits are zero counts as one byte,
 * and any other char counts as two. The rule is used both to measure text and to cut it to a byte
 * budget. Other methods convert between text and Base64, capitalize words and produce an MD5 hex
 * digest. The writeText methods write text as UTF-8 to timestamped files under the store or temp
 * folder from GlobalControl and return the path.
 */
package com.privodex.util;

import android.content.Context;
import android.util.Base64;

import com.privodex.GlobalControl;
import com.privodex.lang.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtil {

    private final static String TAG = "StringUtil";

    /**
     * 스트링의 바이트 카운팅
     */
    public static int getByteCount(String str) {

        int byteCount = 0;

        // Counting walks UTF-16 units, so a character outside the Basic Multilingual Plane is two
        // surrogate chars and counts as 4.
        char[] temp = str.toCharArray();

        for(int i=0; i<temp.length; i++){
            // Example: "a한" counts 1 for 'a' (U+0061) and 2 for '한', giving 3.
            if ((((temp[i] & 0xff00) >> 8)) == 0) {
                byteCount++;
            } else {
                byteCount+=2;

            }
        }
        return byteCount;
    }

    public static String getDecodedString(String str) {

        // Null and empty input return "" before any decoding is attempted.
        if ((str == null) || str.isEmpty()) {
            return "";
        }

        byte[] data = Base64.decode(str, Base64.DEFAULT);
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String getEncodedString(String str) {

        // The input bytes come from the platform default charset while decoding reads UTF-8; with
        // Base64.DEFAULT the output is line-wrapped and ends with a newline.
        byte[] data = Base64.encode(str.getBytes(), Base64.DEFAULT);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Unlike the other two overloads, this one places the file under the store path rather than
     * the temp path.
     */
    private static String getFilePath() {
        return GlobalControl.getStorePath() + "/Temp_" + System.currentTimeMillis() + ".txt";
    }

    /**
     * Names differ only by the millisecond timestamp, so two writes in the same millisecond target
     * the same file and the later one overwrites it.
     */
    private static String getFilePath(String extension) {
        return GlobalControl.getTempPath() + "/Temp_" + System.currentTimeMillis() + "." + extension;
    }

    private static String getFilePath(String extension, String title) {
        return GlobalControl.getTempPath() + "/Temp_" + System.currentTimeMillis() + "_" + title + "." + extension;
    }

    /*
     * 스트링의 앞글자를 기준으로 제한 바이트수 만큼만 리턴함.
     * (제한 바이트수가 한글일 경우를 고려했음)
     */
    public static String getLimitedText(String text, int limitByte) {

        String limitedText = "";

        char[] temp = text.toCharArray();

        int cnt = 0;
        int i = 0;

        // The loop stops at the char whose width makes cnt reach or pass limitByte; the i++ below
        // keeps that char in the result.
        while (i < text.length()) {
            if ((((temp[i] & 0xff00) >> 8)) == 0) {
                cnt++;
            } else {
                cnt+=2;
            }

            if (cnt >= limitByte) {
                break;
            }

            i++;
        }
        // Example: "abc" with limit 2 breaks at i=1 (cnt 2), i becomes 2 and "ab" is returned;
        // "가나" with limit 3 breaks at i=1 (cnt 4) and returns both chars.
        i++;

        // If the loop ended without a break, i is length+1 here and the whole text is returned;
        // empty text returns "", and a limit of 0 or less still keeps the first char.
        if (i <= text.length()) {
            limitedText = text.substring(0, i);
        } else {
            limitedText = text;
        }

        return limitedText;
    }

    /**
     * uppercase for first character of each word
     */
    public static String toCapitalize(String str) {
        // split drops trailing empty strings, so "a  b " becomes ["a", "", "b"] and yields "A  B":
        // inner double spaces survive, trailing ones do not. Locale.ENGLISH keeps the casing
        // independent of the device locale.
        String[] words = str.split(" ");
        String capStr = "";
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.length() > 0) {
                capStr += word.substring(0, 1).toUpperCase(Locale.ENGLISH)
                        + word.substring(1);
            }
            if (i != words.length - 1) {
                capStr += " ";
            }
        }
        return capStr;
    }

    /**
     * 첫글자만 대문자로 리턴
     */
    public static String toFirstCharUpperCase(String str) {
        String value = "";

        // Strings of 0 or 1 chars are uppercased whole; this method uses the default locale,
        // unlike toCapitalize.
        if (str.length() > 1) {
            value = str.substring(0, 1).toUpperCase();
            value += str.substring(1);

        } else {
            value = str.toUpperCase();
        }

        return value;
    }

    public static String toMD5(String src) {
        return toMD5String(src);
    }

    public static String toMD5String(String src) {
        String MD5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(src.getBytes("UTF-8"));

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                // OR-ing 0x100 forces three hex digits, so substring(1,3) is a zero-padded pair:
                // byte 0x0A gives "10a" and then "0a". The 16 digest bytes yield 32 lowercase hex
                // chars.
                buf.append(Integer.toHexString(b[i] & 0xFF | 0x100).substring(1, 3));
            }
            MD5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Null is returned on either failure, so callers of toMD5 and toMD5String must handle
            // a null digest.
            MD5 = null;
        } catch (UnsupportedEncodingException e) {
            MD5 = null;
        }
        return MD5;
    }

    /**
     * 텍스트를 임시 파일로 쓰고 파일 경로를 리턴한다.
     */
    public static String writeText(String text) throws Exception {
        return writeText(text, getFilePath("txt"), null);
    }

    public static String writeText(String text, String title) throws Exception {
        return writeText(text, getFilePath("txt", title), null);
    }

    public static String writeText(String text, String filePath, Context context) throws Exception {

        File file = new File(filePath);
        // A failed mkdirs is only logged; the FileOutputStream below then throws and the caller
        // receives that exception.
        if (!file.getParentFile().exists()) {
            boolean success = file.getParentFile().mkdirs();
            if (!success) {
                Log.e("StringUtil", "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch(Exception e) {
            if (fos != null)  {
                try {
                    fos.close();
                } catch (Exception ignored) {}
            }
            throw e;
        }
        return filePath;
    }

    public static String writeTextUnException(String text) {
        try {
            return writeText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure the input text itself is returned, not a path, so the result alone does not
        // show whether a file was written.
        return text;
    }

    public static String writeTextUnException(String text, String title) {
        try {
            return writeText(text, title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    @SuppressWarnings("unused")
    private void writeTextUnException(String text, Context context) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(this.getFilePath(), Context.MODE_PRIVATE));
            outputStreamWriter.write(text);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("StringUtil", "File write failed: " + e.toString());
        }

    }
}
