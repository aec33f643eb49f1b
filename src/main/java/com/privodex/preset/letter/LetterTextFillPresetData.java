/*
 * Declared as fill presets, but KEY equals the animation data key and data() casts to
 * LetterTextAnimationPresetData. It therefore reads the same store entry as that class while
 * caching the result in its own static field.
 */
package com.privodex.preset.letter;

import com.privodex.lang.Log;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

public class LetterTextFillPresetData extends PresetData<LetterTextAnimationPresetGroup> {

    public static final String KEY = "LetterTextAnimationPresetData";
    private static LetterTextAnimationPresetData sharedData = null;

    /**
     * Returns null, after logging, when the store entry is not animation data. It retries the
     * store on later calls while the cache is null.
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

        // Items of any other type come back as null.
        PresetItem item = super.getItem(index);

        if (item instanceof LetterTextAnimationPresetItem) {
            return (LetterTextAnimationPresetItem) item;
        }

        return null;
    }

}
