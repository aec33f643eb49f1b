/*
 * Holds string keys in insertion order and treats '-' and '_' in a key as interchangeable when the
 * exact key is missing. Typed getters convert the stored value and give a fallback when the key is
 * absent or the value has a type they cannot use. Each typed getter calls containsKey and then
 * get, so both use the same separator retry, while the ...Direct methods skip it. The source
 * constructors, clone and set all copy through putAll, so the values are shared with the source,
 * not duplicated.
 */
package com.privodex.lang;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ObjectMap<T> extends LinkedHashMap<String, T> implements Cloneable {

    // MARK: - Constructor

    public ObjectMap() {

    }

    public ObjectMap(ObjectMap source) {
        initMap(source, false);
    }

    protected ObjectMap(ObjectMap source, boolean clone) {
        initMap(source, clone);
    }

    /**
     * Reads the arguments as key, value pairs. Because length / 2 is integer division, five
     * arguments give only the pairs 0-1 and 2-3, and the fifth is dropped. A pair whose key is not
     * a String is skipped.
     */
    public ObjectMap(T... keyValues) {

        for (int i = 0; i < Math.floor(keyValues.length / 2); i++) {

            if (keyValues[i * 2] instanceof String) {
                put(((String) keyValues[i * 2]), keyValues[(i * 2) + 1]);
            }

        }

    }

    // MARK: - Private Method

    private boolean containsDashUnderline(String key) {
        return key.contains("_") || key.contains("-");
    }

    /**
     * Swaps one separator for the other, and dashes take priority: "line-height" becomes
     * "line_height", "a_b-c" becomes "a_b_c", and "a_b" becomes "a-b".
     */
    private String getDashUnderline(String key) {

        if (key.contains("-")) {
            return key.replace("-", "_");
        } else if (key.contains("_")) {
            return key.replace("_", "-");
        }

        return key;

    }

    /**
     * Returns a new ObjectMap holding the same entries, and the values are shared with this map.
     */
    @Override
    public Object clone() {
        return new ObjectMap(this, true);
    }

    // MARK: - Override Method

    @Override
    public boolean containsKey(Object key) {

        // An exact match wins. Only a miss with a String key containing '-' or '_' tries the
        // swapped form, so containsKey("font-size") is true when only "font_size" is stored.
        boolean containsResult = super.containsKey(key);

        if (!containsResult && key instanceof String) {

            String convertedKey = (String) key;
            if (containsDashUnderline(convertedKey)) {
                return super.containsKey(getDashUnderline(convertedKey));
            }

        }

        return containsResult;

    }

    /**
     * Checks the exact key only, with no separator retry.
     */
    public boolean containsKeyDirect(Object key) {
        return super.containsKey(key);
    }

    /**
     * The retry also runs when the exact key is present but maps to null, and then the value under
     * the swapped key is returned instead.
     */
    @Override
    public T get(Object key) {

        T result = super.get(key);

        if (result == null && key instanceof String) {

            String convertedKey = (String) key;
            if (containsDashUnderline(convertedKey)) {
                return super.get(getDashUnderline(convertedKey));
            }

        }

        return result;

    }

    /**
     * Looks up the exact key only, with no separator retry.
     */
    public T getDirect(Object key) {
        return super.get(key);
    }

    // MARK: - Public Method

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Accepts only a Boolean or a String, so any other type, such as an Integer 1, gives the
     * fallback.
     */
    public boolean getBoolean(String key, boolean fallbackValue) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof String) {

                String convertedValue = (String) value;

                // Matches "0", "1", "false" and "true" ignoring case; any other string reaches
                // Boolean.parseBoolean, which returns false for it.
                if (convertedValue.equalsIgnoreCase("0")) {
                    return false;
                } else if (convertedValue.equalsIgnoreCase("1")) {
                    return true;
                } else if (convertedValue.equalsIgnoreCase("false")) {
                    return false;
                } else if (convertedValue.equalsIgnoreCase("true")) {
                    return true;
                } else {
                    return Boolean.parseBoolean(convertedValue);
                }


            }

        }

        return fallbackValue;

    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    /**
     * A String value is parsed with Double.parseDouble, so text that is not a number throws
     * NumberFormatException instead of giving the fallback.
     */
    public double getDouble(String key, double fallbackValue) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof Double) {
                return (Double) value;
            } else if (value instanceof Number) {
                return ((Number) value).doubleValue();
            } else if (value instanceof String) {
                return Double.parseDouble((String) value);
            }

        }

        return fallbackValue;

    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    /**
     * A Double is narrowed with floatValue and may lose precision, and a non-numeric string throws
     * NumberFormatException.
     */
    public float getFloat(String key, float fallbackValue) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof Float) {
                return (Float) value;
            } else if (value instanceof Number) {
                return ((Number) value).floatValue();
            } else if (value instanceof String) {
                return Float.parseFloat((String) value);
            }

        }

        return fallbackValue;

    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Other Number types are narrowed with intValue, so 2.9 becomes 2 and a Long above
     * Integer.MAX_VALUE wraps around. A non-numeric String throws NumberFormatException.
     */
    public int getInt(String key, int fallbackValue) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            } else if (value instanceof Number) {
                return ((Number) value).intValue();
            } else if (value instanceof String) {
                return Integer.parseInt((String) value);
            }

        }

        return fallbackValue;

    }

    /**
     * A missing key or a value that is not a List gives a new empty ArrayList that is not stored,
     * so adding to it leaves the map unchanged.
     */
    public List getList(String key) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof List) {
                return (List) value;
            }

        }

        return new ArrayList();

    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * Converts the same way as getInt, using longValue and Long.parseLong.
     */
    public long getLong(String key, int fallbackValue) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof Long) {
                return (Long) value;
            } else if (value instanceof Number) {
                return ((Number) value).longValue();
            } else if (value instanceof String) {
                return Long.parseLong((String) value);
            }

        }

        return fallbackValue;

    }

    public Runnable getRunnable(String key) {
        return getRunnable(key, null);
    }

    public Runnable getRunnable(String key, Runnable fallbackValue) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof Runnable) {
                return (Runnable) value;
            }

        }

        return fallbackValue;

    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String fallbackValue) {

        if (containsKey(key)) {
            // A value that is not a String is turned into text with toString, so Integer 5 gives
            // "5". A key that maps to null gives the fallback.
            return (get(key) instanceof String) ? (String) get(key) : (get(key) != null ? get(key).toString() : fallbackValue);
        }

        return fallbackValue;

    }

    /**
     * Accepts a Long, converted by Time.valueOf, or a Time. Any other type, including Integer,
     * gives null, and so does a missing key.
     */
    public Time getTime(String key) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof Long) {
                return Time.valueOf(((Long) value).longValue());
            } else if (value instanceof Time) {
                return (Time) value;
            }

        }

        return null;

    }

    /**
     * Returns the stored TimeRange, or null when the key is missing or holds another type.
     */
    public TimeRange getTimeRange(String key) {

        if (containsKey(key)) {

            Object value = get(key);
            if (value instanceof TimeRange) {
                return (TimeRange) value;
            }

        }

        return null;

    }

    /**
     * Both constructors that take a source map delegate here to copy its entries.
     */
    protected void initMap(ObjectMap source, boolean clone) {

        if (clone) {
            this.putAll(source);
        } else {
            this.putAll(source);
        }

    }

    /**
     * Logs toString in slices of at most 2048 characters between two banner lines. A
     * 5000-character text prints as 0-2048, 2048-4096 and 4096-5000, with the last end clamped to
     * the length.
     */
    public void printLongLog() {

        String messageString = this.toString();
        int printableLineLength = 2048;

        int messageLength = messageString.length();

        Log.a("====== PRINT LONG LOG FOR OPTION MAP ======");
        Log.a(" ");
        if (messageLength > printableLineLength) {

            int beginPos = 0;
            int endPos = 0;
            while (endPos < messageLength) {

                beginPos = endPos;
                endPos += printableLineLength;
                Log.a(messageString.substring(beginPos, endPos > messageLength ? messageLength : endPos));

            }

        } else {
            Log.a(messageString);
        }
        Log.a(" ");
        Log.a("===========================================");
    }

    /**
     * Skips a null value instead of storing it and returns null in that case. Otherwise it returns
     * what put returns, which is the previous value for the key.
     */
    public T putNonnull(String key, T option) {

        if (null != option) {
            return put(key, option);
        }

        return null;

    }

    /**
     * Replaces the contents, and clearing first means keys absent from optionMap do not survive.
     */
    public void set(ObjectMap optionMap) {

        clear();
        putAll(optionMap);

    }

}
