/*
 * Gives access to the animation preset collection stored in PresetStore under KEY and narrows
 * PresetData's lookups to AnimationPresetItem. data() asks the store only while sharedData is null
 * and then returns the kept reference, so the store must already hold the collection by the first
 * call. Items can be found by index, by group and index, by name across all groups, or by group
 * name and item name.
 */
package com.privodex.preset.animation;

import com.privodex.lang.Enumerable;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AnimationPresetData extends PresetData<AnimationPresetGroup> {

    public static final String KEY = "AnimationPresetData";
    private static AnimationPresetItem staticNoneItem;
    private static AnimationPresetData sharedData;

    // ***********************************************
    // region : Public Shared Method
    // ***********************************************

    public static AnimationPresetData data() {

        if (sharedData == null) {
            sharedData = (AnimationPresetData) PresetStore.store().getData(KEY);
        }

        return sharedData;
    }

    public static AnimationPresetItem noneItem() {

        if (staticNoneItem == null) {
            OptionMap map = new OptionMap();
            map.put("name", "None");
            map.put("type", "none");

            return new AnimationPresetItem(map);
        }

        return staticNoneItem;
    }

    public static AnimationPresetValue noneValue() {
        return AnimationPresetValue.value(noneItem());
    }

    // endregion

    @Override
    public AnimationPresetItem getItem(int itemIndex) {
        PresetItem item = super.getItem(itemIndex);

        // An entry of another PresetItem type comes back as null instead of failing the cast.
        if (item instanceof AnimationPresetItem) {
            return (AnimationPresetItem) item;
        }

        return null;
    }

    @Override
    public AnimationPresetItem getItem(int groupIndex, int itemIndex) {
        PresetItem item = super.getItem(groupIndex, itemIndex);

        if (item instanceof AnimationPresetItem) {
            return (AnimationPresetItem) item;
        }

        return null;
    }

    public AnimationPresetItem getItem(final String itemName) {

        // The anonymous callback may only use effectively final locals, so the match and the stop
        // flag sit in atomic holders. refStop is handed to enumerateAllItem and is set once a name
        // matches, ignoring case. With no match the result is null.
        final AtomicReference<AnimationPresetItem> refItem = new AtomicReference<>();
        final AtomicBoolean refStop = new AtomicBoolean();

        enumerateAllItem(new Enumerable<AnimationPresetItem>() {
            @Override
            public void enumerateObject(AnimationPresetItem object) {
                if ((object).getName().equalsIgnoreCase(itemName)) {
                    refItem.set(object);
                    refStop.set(true);
                }
            }
        }, refStop);

        return refItem.get();
    }

    public AnimationPresetItem getItem(String groupName, String itemName) {
        // Group keys are the names the parser passes to addGroup: the element name with ':list'
        // removed.
        AnimationPresetGroup group = mGroupMap.get(groupName);

        if (group != null) {
            return group.getItem(itemName);
        }

        return null;
    }
}
