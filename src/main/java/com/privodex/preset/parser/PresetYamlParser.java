/*
 * Loads a YAML document from the "input_stream" option with SnakeYAML and walks the resulting maps
 * and lists through the base parser's callbacks. It follows the same depth-tracked walk as the
 * JSON parser, with two differences: array members get no extra wrapping element, and map keys of
 * any type are turned into strings. Scalars in each mapping are reported as attributes after its
 * nested members have been walked.
 */
package com.privodex.preset.parser;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetParser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PresetYamlParser<T extends PresetData> extends PresetParser<T> {

    /**
     * Depth of map enumeration in progress; 0 while the root mapping is being walked, so the root
     * gets no element of its own.
     */
    int mEnumeratingCount;
    /**
     * Set only when the top level is a mapping; a scalar or sequence root leaves it null.
     */
    Map<String, Object> mRootObject;


    @SuppressWarnings("unchecked")
    public PresetYamlParser(OptionMap optionMap) {
        super(optionMap);

        // Exceptions from init, including SnakeYAML's parse errors, are printed and swallowed.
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

        if (object != null) {
            attachChildAttributes(key, (OptionMap) object);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void enumerateChildElement(String key, Object object) {

        if (object instanceof List) {

            List<Object> childList = (List<Object>) object;
            for (Object child : childList) {
                parseChild(key, child);
            }

        } else if (object instanceof Map) {

            // Checked before the increment, so the root mapping is never opened as an element.
            if (mEnumeratingCount > 0) {
                attachChildElement(key);
            }

            mEnumeratingCount ++;

            Map<Object, Object> childMap = (Map<Object, Object>) object;
            OptionMap childOptionMap = new OptionMap();

            Iterator<Object> childKeyIterator = childMap.keySet().iterator();

            while (childKeyIterator.hasNext()) {

                Object rawChildKey = childKeyIterator.next();
                // YAML keys need not be strings: an integer key 1 becomes "1", and a null key
                // becomes "null".
                String childKey = String.valueOf(rawChildKey);
                Object childObject = childMap.get(rawChildKey);
                if (childObject instanceof Map || childObject instanceof List) {

                    // Unlike the JSON parser, a sequence gets no LIST_SUFFIX bracket; each of its
                    // entries is parsed under childKey.
                    parseChild(childKey, childObject);

                } else {
                    childOptionMap.put(childKey, childObject);
                }

            }

            // At depth 0 the root's scalar members are collected but never reported.
            mEnumeratingCount --;
            if (mEnumeratingCount > 0) {
                enumerateChildAttributes(key, childOptionMap);
                detachChildElement(key);
            }

        } else {
            // Sequence entries that are plain scalars end here, and enumerateChildValue does
            // nothing with them.
            Log.logInfo("ENUMERATE CHILD VALUE");
            enumerateChildValue(key, object);
        }

    }

    @Override
    protected void enumerateChildValue(String key, Object object) {

    }

    @SuppressWarnings("unchecked")
    public void init(InputStream inputStream) {

        Yaml yaml = new Yaml();
        Object json = yaml.load(inputStream);

        // A later call whose document is not a mapping keeps the earlier root.
        if (json instanceof Map) {
            mRootObject = (Map<String, Object>) json;
        }

    }

    @Override
    protected void parseChild(String key, Object object) {
        enumerateChildElement(key, object);
    }

}
