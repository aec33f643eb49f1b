/*
 * Reads a JSON document from the "input_stream" option into nested Java maps and lists, then walks
 * that tree through the base parser's attach and detach callbacks. The constructor calls init,
 * which reads the whole stream as UTF-8, parses it with org.json and converts it recursively with
 * toMap and toList. During the walk, parseChild and enumerateChildElement call each other. Scalar
 * members of each object are gathered into an OptionMap and reported as attributes only after that
 * object's nested members are walked. mEnumeratingCount tracks map nesting so the top-level object
 * gets no element of its own.
 */
package com.privodex.preset.parser;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetJsonParser<T extends PresetData> extends PresetParser<T> {

    /**
     * Appended to a key to name the extra element that brackets an array member, e.g. key "items"
     * gives "items:list".
     */
    public static final String LIST_SUFFIX = ":list";

    /**
     * Depth of map enumeration in progress; 0 while the root object is being walked.
     */
    int mEnumeratingCount;
    /**
     * Null until init succeeds; stays null when the stream is missing, unreadable or does not hold
     * a JSON object.
     */
    Map<String, Object> mRootObject;

    @SuppressWarnings("unchecked")
    public PresetJsonParser(OptionMap optionMap) {
        super(optionMap);

        // Any exception from init is printed and swallowed, so bad input still yields a
        // constructed parser with a null root.
        try {
            if (optionMap.containsKey("input_stream")) {
                init((InputStream) optionMap.get("input_stream"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Object defaultTargetObject() {
        return mRootObject;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void enumerateChildAttributes(String key, Object object) {

        // Expects the OptionMap built in enumerateChildElement; a null object is ignored.
        if (object != null) {
            attachChildAttributes(key, (OptionMap) object);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void enumerateChildElement(String key, Object object) {

        // An array has no element of its own here: each entry is parsed under the array's key, so
        // two objects under "item" become two "item" elements.
        if (object instanceof List) {

            List<Object> childList = (List<Object>) object;
            for (Object child : childList) {
                parseChild(key, child);
            }

        } else if (object instanceof Map) {

            // Checked before the increment, so the root map (depth 0) is never opened as an
            // element.
            if (mEnumeratingCount > 0) {
                attachChildElement(key);
            }

            mEnumeratingCount ++;

            Map<String, Object> childMap = (Map<String, Object>) object;
            OptionMap childOptionMap = new OptionMap();

            Iterator<String> childKeyIterator = childMap.keySet().iterator();

            while (childKeyIterator.hasNext()) {

                String childKey = childKeyIterator.next();
                Object childObject = childMap.get(childKey);
                // Nested containers are walked at once, while scalars wait in childOptionMap, so
                // an element's attributes reach the adapter after its children have.
                if (childObject instanceof Map || childObject instanceof List) {

                    String childListKey = childKey + LIST_SUFFIX;
                    boolean isList = (childObject instanceof List);
                    // Brackets the array's entries between attach and detach of key + LIST_SUFFIX,
                    // so a consumer can see where the array starts and ends.
                    if (isList) attachChildElement(childListKey);
                    parseChild(childKey, childMap.get(childKey));
                    if (isList) detachChildElement(childListKey);

                } else {
                    childOptionMap.put(childKey, childObject);
                }

            }

            // Back at depth 0 (the root), the collected scalars are neither reported as attributes
            // nor followed by a detach.
            mEnumeratingCount --;
            if (mEnumeratingCount > 0) {
                enumerateChildAttributes(key, childOptionMap);
                detachChildElement(key);
            }

        } else {
            // Reached by array entries that are neither maps nor lists, including "" from JSON
            // nulls; enumerateChildValue below does nothing with them.
            Log.logInfo("ENUMERATE CHILD VALUE");
            enumerateChildValue(key, object);
        }

    }

    @Override
    protected void enumerateChildValue(String key, Object object) {

    }

    protected String getJsonString(InputStream inputStream) {
        try {
            // Reads the stream to its end, decodes the bytes as UTF-8 and closes the
            // stream. Returns null on an I/O error.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            inputStream.close();
            String inputline = new String(output.toByteArray(), "UTF-8");
            return inputline;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Map<String, Object> getRootObject() {
        return mRootObject;
    }

    /**
     * On a read failure mRootObject is left as it was; parse errors are printed rather than
     * thrown.
     */
    protected void init(InputStream inputStream) {

        String inputline = getJsonString(inputStream);
        if (inputline != null) {
            try {
                mRootObject = parseJsonString(inputline);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void parseChild(String key, Object object) {
        enumerateChildElement(key, object);
    }

    /**
     * Returns null if the conversion throws.
     */
    protected Map<String, Object> parseJsonObject(JSONObject jsonObject) {

        Map<String, Object> rootMap = null;

        try {
            rootMap = jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootMap;

    }

    /**
     * The text must be a JSON object at the top level; a top-level array makes the JSONObject
     * constructor throw.
     */
    protected Map<String, Object> parseJsonString(String inputLine) throws JSONException {
        JSONObject jsonObject = new JSONObject(inputLine);
        return parseJsonObject(jsonObject);

    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {

        Map<String, Object> retMap = new HashMap<>();

        // JSONObject.NULL is compared by identity and yields an empty map.
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }

        return retMap;

    }

    /**
     * Converts recursively into a HashMap, so member order is not the document order. A null
     * member keeps the JSONObject.NULL sentinel, unlike toList.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {

        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }

            map.put(key, value);

        }

        return map;

    }

    public static List<Object> toList(JSONArray array) throws JSONException {

        List<Object> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {

            Object value = null;
            // A null array entry becomes the empty string, so a JSON [null, 1] becomes ["", 1].
            if (array.isNull(i)) value = "";
            else {
                value = array.get(i);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
            }

            list.add(value);

        }

        return list;

    }

}
