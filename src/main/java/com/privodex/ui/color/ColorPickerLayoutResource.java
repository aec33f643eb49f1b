/*
 * Maps a color preset type to a cell size, a selected-overlay drawable name and a default
 * thumbnail drawable name, returning the same values as ColorPickerItemLayout.Resource. The
 * optional name changes the result only for PATTERN.
 */
package com.privodex.ui.color;

import android.util.Size;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;

public class ColorPickerLayoutResource {

    public static Size getItemLayoutSize(ColorPresetItem.Type type) {
        return getItemLayoutSize(type, "");
    }

    /**
     * PALETTE and DROPPER get 24 × 28. VIDEO, VERTICAL and TEXTURE get 40 × 40, as does a PATTERN
     * whose name contains "canvas". All other cases get 18 × 28. Every value goes through
     * GlobalResource.getPxInt.
     */
    public static Size getItemLayoutSize(ColorPresetItem.Type type, String name) {
        switch (type) {
            case PALETTE:
            case DROPPER:
                return new Size(GlobalResource.getPxInt(24f), GlobalResource.getPxInt(28f));
            case PATTERN:
                if (name.contains("canvas")) {
                    return new Size(GlobalResource.getPxInt(40f), GlobalResource.getPxInt(40f));
                }
                return new Size(GlobalResource.getPxInt(18f), GlobalResource.getPxInt(28f));
            case VIDEO:
            case VERTICAL:
            case TEXTURE:
                return new Size(GlobalResource.getPxInt(40f), GlobalResource.getPxInt(40f));
            case SOLID:
            default:
                return new Size(GlobalResource.getPxInt(18f), GlobalResource.getPxInt(28f));
        }
    }

    public static String getSelectedResource(ColorPresetItem.Type type) {
        return getSelectedResource(type, "");
    }

    /**
     * VIDEO, TEXTURE and "canvas" patterns share the slider overlay, VERTICAL uses the shuffle
     * overlay, and SOLID, plain patterns and the default case use "text_color_on".
     */
    public static String getSelectedResource(ColorPresetItem.Type type, String name) {
        switch (type) {
            case PALETTE:
                return "text_style_color_palette_on";
            case DROPPER:
                return "canvas_background_spoid_on";
            case PATTERN:
                if (name.contains("canvas")) {
                    return "canvas_background_thumb_slider";
                }
                return "text_color_on";
            case VIDEO:
            case TEXTURE:
                return "canvas_background_thumb_slider";
            case VERTICAL:
                return "canvas_background_thumb_shuffle";
            case SOLID:
            default:
                return "text_color_on";
        }
    }

    public static String getThumbnailResourceName(ColorPresetItem.Type type) {
        return getThumbnailResourceName(type, "");
    }

    /**
     * The name argument does not affect the result here; PATTERN always gets "pattern_color_01_t".
     */
    public static String getThumbnailResourceName(ColorPresetItem.Type type, String name) {
        switch (type) {
            case PALETTE:
                return "text_style_color_palette";
            case DROPPER:
                return "canvas_background_spoid_off";
            case PATTERN:
                return "pattern_color_01_t";
            case VIDEO:
            case VERTICAL:
            case TEXTURE:
            case SOLID:
            default:
                return "";
        }
    }
}
