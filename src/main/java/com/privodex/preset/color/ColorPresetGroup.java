/*
 * Holds a named group of color items, naming it from the "name" attribute at init. Lookups walk
 * only this group's items through enumerateItem, with a flag the callback sets on a match. The
 * group always reports itself as obtained and reports update checking as false.
 */
package com.privodex.preset.color;

import com.privodex.lang.Enumerable;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ColorPresetGroup extends PresetGroup<ColorPresetItem> {

    /**
     * Set only by initAttributes.
     */
    protected String mName;

    ////////////////
    // Function
    ////////////////

    public ColorPresetItem getItemFromColorString(String colorString) {
        AtomicReference<ColorPresetItem> refItem = new AtomicReference<>();
        AtomicBoolean refStop = new AtomicBoolean();

        enumerateItem(new Enumerable<ColorPresetItem>() {
            @Override
            public void enumerateObject(ColorPresetItem object) {
                // Only SOLID items whose hex string matches exactly; the result is null when none
                // does.
                if (object.isSolid() && object.getColorString().contentEquals(colorString)) {
                    refItem.set(object);
                    refStop.set(true);
                }
            }
        }, refStop);

        return refItem.get();
    }

    ////////////////
    // Getter
    ////////////////

    public String getName() {
        return mName;
    }

    ////////////////
    // Getter
    ////////////////

    public ColorPresetItem getPaletteItem() {
        AtomicReference<ColorPresetItem> reference = new AtomicReference<>();
        AtomicBoolean ab = new AtomicBoolean(false);

        // The cast selects the Enumerable form for the lambda; the result is a PALETTE item or
        // null when the group holds none.
        enumerateItem((Enumerable<ColorPresetItem>) item -> {
            if (item.isPalette()) {
                reference.set(item);
                ab.set(true);
            }
        }, ab);

        return reference.get();
    }

    ////////////////
    // Init
    ////////////////

    @Override
    public void initAttributes(OptionMap attributes) {
        mName = attributes.getString("name");
    }

    ////////////////
    // Updating
    ////////////////

    @Override
    public boolean isObtained() {
        // Groups always count as obtained, while ColorPresetItem.isObtained() always returns
        // false.
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }
}
