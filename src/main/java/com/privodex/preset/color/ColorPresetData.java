/*
 * Provides the shared color preset catalog and lookups across it. data() fetches the instance that
 * PresetStore holds under KEY and caches it in a static field, so callers reach the group getters
 * through data(). Both item lookups walk every item of every group through enumerateAllItem,
 * passing a stop flag that the callback sets when it records a match. getItem falls back to a
 * newly built item when nothing matches. The static helpers build standalone items from
 * ColorPresetItem's default attribute maps.
 */
package com.privodex.preset.color;

import com.privodex.lang.Enumerable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ColorPresetData extends PresetData<ColorPresetGroup> {

    /**
     * Key under which PresetStore holds this data; data() casts whatever object is stored there.
     */
    public static final String KEY = "ColorPresetData";

    //////////////////
    // Shared data
    //////////////////

    private static ColorPresetGroup noneGroup;
    /**
     * Cached only once a fetch returns non-null, so while the store has nothing under KEY each
     * data() call asks it again.
     */
    private static ColorPresetData sharedData;
    public static final ColorPresetData data() {

        // store shared data from PresetStore
        if (sharedData == null) {
            // The cast throws ClassCastException if the store holds an object of another type
            // under KEY.
            sharedData = (ColorPresetData) PresetStore.store().getData(KEY);
        }

        // create none group if first call
        if (noneGroup == null) {
            // Built on the first data() call only, with the name "none" as its only attribute.
            noneGroup = new ColorPresetGroup();
            noneGroup.initAttributes(OptionMap.getMap("name", "none"));
        }

        return sharedData;
    }

    ////////////////
    // Function
    ////////////////

    public ColorPresetItem getItem(String type, String tag) {
        // Anonymous classes can only capture effectively final locals, so these holders carry the
        // match and the stop request out of the callback.
        AtomicReference<ColorPresetItem> refItem = new AtomicReference<>();
        AtomicBoolean stop = new AtomicBoolean();
        enumerateAllItem(new Enumerable<ColorPresetItem>() {
            @Override
            public void enumerateObject(ColorPresetItem object) {
                // The type is compared by its key string, so type "solid" matches SOLID items;
                // both comparisons are exact and case-sensitive.
                if (object.getType().asKey().contentEquals(type)
                        && object.getTag().contentEquals(tag)) {
                    refItem.set(object);
                    stop.set(true);
                }
            }
        }, stop);

        if (refItem.get() != null) {
            return refItem.get();
        } else {
            // With no match a fresh, ungrouped item is built: getItem("solid", "FF0000") returns a
            // SOLID item whose name, tag and src-name are all "FF0000", so getColor() still yields
            // that color.
            return defaultTypeItem(type, tag);
        }
    }

    public ColorPresetItem getItemFromColorString(String colorString) {
        AtomicReference<ColorPresetItem> refItem = new AtomicReference<>();
        AtomicBoolean stop = new AtomicBoolean();
        enumerateAllItem(new Enumerable<ColorPresetItem>() {
            @Override
            public void enumerateObject(ColorPresetItem object) {
                // Only SOLID items qualify, matched on the hex string without '#'.
                if (object.isSolid() && object.getColorString().contentEquals(colorString)) {
                    refItem.set(object);
                    stop.set(true);
                }
            }
        }, stop);

        // Null when nothing matches, unlike getItem, which never returns null.
        return refItem.get();
    }

    ////////////////
    // Getter
    ////////////////

    public ColorPresetGroup getCanvasPresetGroup(ColorPresetItem.Type type) {
        Log.logInfo("type:" + type);
        // A null type throws NullPointerException at the switch.
        switch (type) {
            case SOLID:
                // Each case goes through data(), so the shared instance's groups are returned even
                // when called on another instance.
                return data().getCanvasSolidGroup();
            case VIDEO:
                return data().getCanvasMovingGroup();
            case TEXTURE:
                return data().getCanvasTextureGroup();
            case PATTERN:
                return data().getCanvasPatternGroup();
            case VERTICAL:
                return data().getCanvasVerticalGroup();
            case GLASS:
                // GLASS has no canvas group, so callers must handle null for it.
                return null;
            default:
                // UNKNOWN, PALETTE and DROPPER all fall back to the solid canvas group.
                return data().getCanvasSolidGroup();
        }
    }

    ////////////////
    // Getter
    ////////////////

    public ColorPresetGroup getTextPatternGroup() {
        return getGroup("text-pattern");
    }

    public ColorPresetGroup getTextSolidGroup() {
        return getGroup("text-solid");
    }

    public ColorPresetItem getTextPaletteItem() {
        // Null when the "text-palette" group holds no PALETTE item.
        return getGroup("text-palette").getPaletteItem();
    }

    ////////////////
    // Getter
    ////////////////

    public ColorPresetGroup getCanvasTextureGroup() {
        return getGroup("canvas-texture");
    }

    public ColorPresetGroup getCanvasPatternGroup() {
        return getGroup("canvas-pattern");
    }

    public ColorPresetGroup getCanvasMovingGroup() {
        return getGroup("canvas-moving");
    }

    public ColorPresetGroup getCanvasSolidGroup() {
        return getGroup("canvas-solid");
    }

    public ColorPresetGroup getCanvasVerticalGroup() {
        return getGroup("canvas-vertical");
    }

    ////////////////
    // Helper
    ////////////////

    public static ColorPresetItem defaultGlassItem(float blurStrength) {
        ColorPresetItem item = new ColorPresetItem();
        // The blur strength is stored as src-name formatted with %f: 0.8f becomes "0.800000",
        // which getBlurStrength parses back to 0.8.
        item.initAttributes(ColorPresetItem.defaultGlassAttributes(blurStrength));

        return item;
    }

    public static ColorPresetItem defaultNoneItem() {
        ColorPresetItem item = new ColorPresetItem();
        // The result is a GLASS item whose src-name is "none", so its getBlurStrength() returns
        // defaultBlurStrength().
        item.initAttributes(ColorPresetItem.defaultNoneAttributes());

        return item;
    }

    public static ColorPresetItem defaultTypeItem(String type, String name) {
        ColorPresetItem item = new ColorPresetItem();
        // The name is reused as name, tag and src-name, which makes getItem's tag fallback
        // searchable by that same tag.
        OptionMap map = ColorPresetItem.defaultTypeNameAttributes(type, name);
        item.initAttributes(map);

        return item;
    }
}
