/*
 * Enumerates the font source kinds, each paired with the string key used as a group key and as a
 * JSON type value.
 */
package com.privodex.preset.font;

public class FontPreset {

    public enum Type {

        SYSTEM("system"),
        ASSET("asset"),
        DOWNLOAD("download"),
        COMBINE("combine");

        String mKey;

        Type(String key) {
            mKey = key;
        }

        static public Type from(String key) {
            for (Type type : Type.values()) {
                if (type.toKey().equals(key)) return type;
            }
            // Unknown or null keys fall back to SYSTEM.
            return SYSTEM;
        }

        public String toKey() {
            return mKey;
        }
    }
}
