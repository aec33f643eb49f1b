/*
 * Holds transition preset groups and gives typed access to their items. The shared instance comes
 * from PresetStore under KEY, so it must be stored there before data() returns anything.
 */
package com.privodex.preset.transition;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

/**
 * Class           : TransitionPresetData <br>
 * Description     : 전환 효과 프리셋 데이터<br>
 */
public class TransitionPresetData extends PresetData<TransitionPresetGroup> {

    /*****************************************************************************************/
    // MARK: - Static field.
    /*****************************************************************************************/

    public static final String KEY = "TransitionPresetData";
    private static TransitionPresetData sharedData;

    /*****************************************************************************************/
    // MARK: - Control Method.
    /*****************************************************************************************/

    public static final TransitionPresetData data() {
        // Cached after the first non-null fetch; while the store has no entry, this returns null
        // and retries on the next call.
        if (sharedData == null)
            sharedData = (TransitionPresetData) PresetStore.store().getData(KEY);

        return sharedData;
    }

    /*****************************************************************************************/
    // MARK: - Override Control Method.
    /*****************************************************************************************/

    @Override
    public TransitionPresetItem getItem(int identifier) {

        PresetItem item = super.getItem(identifier);

        // The base lookup returns a PresetItem; anything that is not a TransitionPresetItem,
        // including null, becomes null here.
        if (item instanceof TransitionPresetItem)
            return (TransitionPresetItem) item;
        else
            return null;
    }

    @Override
    public TransitionPresetItem getItem(int groupIdentifier, int itemIdentifier) {

        PresetItem item = super.getItem(groupIdentifier, itemIdentifier);

        // Same narrowing as the single-identifier lookup, after the base class resolves the group
        // and item identifiers.
        if (item instanceof TransitionPresetItem)
            return (TransitionPresetItem) item;
        else
            return null;
    }

    /**
     * Looks up by name: the group name in mGroupMap first, then the item name within that group;
     * returns null when the group is absent.
     */
    public TransitionPresetItem getItem(String groupName, String itemName) {
        TransitionPresetGroup group = mGroupMap.get(groupName);

        if (group != null)
            return group.getItem(itemName);

        return null;
    }

}
