/*
 * Gives typed access to the letter-text animation presets that PresetStore holds under KEY. data()
 * fetches the store entry once and caches it in a static field. The getItem overloads narrow the
 * base PresetItem results to LetterTextAnimationPresetItem.
 */
package com.privodex.preset.letter;

import com.privodex.lang.Log;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

public class LetterTextAnimationPresetData extends PresetData<LetterTextAnimationPresetGroup> {

    public static final String KEY = "LetterTextAnimationPresetData";
    private static LetterTextAnimationPresetData sharedData;

    /**
     * If the stored object has another type, the cast fails, a message is logged and null is
     * returned. Because the cache stays null in that case, the next call tries the store again.
     */
    public static final LetterTextAnimationPresetData data() {

        if (sharedData == null) {

            try {
                sharedData = (LetterTextAnimationPresetData) PresetStore
                        .store()
                        .getData(KEY);
            } catch (ClassCastException e) {
                Log.ast("텍스트 애니메이션에 대한 데이터 파싱이 이루어지지 않은 상태 확인 필요");
            }

        }

        return sharedData;
    }

    @Override
    public LetterTextAnimationPresetItem getItem(int index) {

        // An item of any other PresetItem type comes back as null instead of failing a cast.
        PresetItem item = super.getItem(index);

        if (item instanceof LetterTextAnimationPresetItem) {
            return (LetterTextAnimationPresetItem) item;
        }

        return null;
    }

    /**
     * Walks the items by position and returns the first animation item whose name equals the
     * argument, or null when none matches.
     */
    public LetterTextAnimationPresetItem getItem(String name) {

        for (int i = 0; i < getTotalItemCount(); i ++) {
            PresetItem item = super.getItem(i);

            if (item instanceof LetterTextAnimationPresetItem) {
                LetterTextAnimationPresetItem _item
                        = (LetterTextAnimationPresetItem) item;

                if (_item.getName().equals(name)) {
                    return _item;
                }
            }

        }

        return null;
    }

    /**
     * Returns the item at position 0, or null when that item is not an animation item.
     */
    public LetterTextAnimationPresetItem getNone() {
        return getItem(0);
    }
}
