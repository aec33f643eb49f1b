package com.privodex.av.multitrack.addon;

/**
 * {@link Addon} 클래스의 파라미터를 찾기 위한 key string enum 클래스입니다.
 */
public enum AddonParsableKey {
    NONE,
    ID,
    LAYER_TAG,
    LAYER_PRIORITY,
    TIME_RANGE,
    TIME_DATA,
    SPEED;

    /**
     * key string을 가져오는 함수입니다.
     * @return key string.
     */
    @Override
    public String toString() {

        // These strings must match the attribute names written by Addon, or parsing will not find
        // the values.
        if(this == ID) {
            return "id";
        } else if(this == LAYER_TAG) {
            return "layer-tag";
        } else if(this == LAYER_PRIORITY) {
            return "layer-priority";
        } else if(this == TIME_RANGE) {
            return "time-range";
        } else if(this == TIME_DATA) {
            return "time-data";
        } else if(this == SPEED) {
            return "speed";
        }

        // NONE maps to the empty string.
        return "";
    }

    /**
     * 스트링에서 대응하는 enum을 가져오는 함수입니다.
     * @return enum의 값.
     */
    public static AddonParsableKey fromString(String key) {
        // Unknown keys, including "time-data", map to NONE. A null key throws
        // NullPointerException.
        if(key.equals("id")) {
            return ID;
        } else if(key.equals("layer-tag")) {
            return LAYER_TAG;
        } else if(key.equals("layer-priority")) {
            return LAYER_PRIORITY;
        } else if(key.equals("time-range")) {
            return TIME_RANGE;
        } else if (key.equals("speed")) {
            return SPEED;
        } else {
            return NONE;
        }
    }
}
