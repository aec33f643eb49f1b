/*
 * Lists the double exposure blend modes and answers two questions about each: whether isBlendMode
 * accepts it, and which localized label to show for it. Labels come from GlobalResource string
 * keys of the form blend_*. The uppercase variant reuses the same lookup, so changing a key
 * changes both outputs. No method keeps state; each result depends only on the argument.
 */
package com.privodex.Moldiv.edit.action.design.doubleexposure;

import com.privodex.GlobalResource;

public class DoubleExposureModes {

    /**
     * Sixteen constants. The last, DoubleExposureModeTotal, has no label key of its own in
     * nameWithDoubleExposureMode, and isBlendMode reports it as false.
     */
    public enum DoubleExposureMode {
        DoubleExposureModeLighten,
        DoubleExposureModeScreen,
        DoubleExposureModeColorDodge,
        DoubleExposureModeLinearDodge,
        DoubleExposureModeOverlay,
        DoubleExposureModeSoftLight,
        DoubleExposureModeHardLight,
        DoubleExposureModeLinearLight,
        DoubleExposureModePinLight,
        DoubleExposureModeDarken,
        DoubleExposureModeMultiply,
        DoubleExposureModeColorBurn,
        DoubleExposureModeLinearBurn,
        DoubleExposureModeDifference,
        DoubleExposureModeExclusion,
        DoubleExposureModeTotal,
    }

    /**
     * Listed cases fall through to one shared return true, and every other constant reaches return
     * false. LinearLight, PinLight, LinearBurn and Total therefore return false. A null mode
     * throws NullPointerException at the switch, as switching on a null enum does.
     */
    public boolean isBlendMode(DoubleExposureMode mode) {
        switch (mode) {
            case DoubleExposureModeLighten:
            case DoubleExposureModeScreen:
            case DoubleExposureModeColorDodge:
            case DoubleExposureModeLinearDodge:
            case DoubleExposureModeOverlay:
            case DoubleExposureModeSoftLight:
            case DoubleExposureModeHardLight:

            case DoubleExposureModeDarken:
            case DoubleExposureModeMultiply:
            case DoubleExposureModeColorBurn:
            case DoubleExposureModeDifference:
            case DoubleExposureModeExclusion:
                return true;
        }

        return false;
    }

    /**
     * Each case looks up a blend_* string resource, so the returned text follows the current
     * locale. Total reaches default and gets the Lighten label. A null argument throws
     * NullPointerException at the switch.
     */
    public String nameWithDoubleExposureMode(DoubleExposureMode doubleExposureMode) {
        switch (doubleExposureMode) {
            case DoubleExposureModeLighten:
                return GlobalResource.getString("blend_lighten");
            case DoubleExposureModeScreen:
                return GlobalResource.getString("blend_screen");
            case DoubleExposureModeColorDodge:
                return GlobalResource.getString("blend_colordodge");
            case DoubleExposureModeLinearDodge:
                return GlobalResource.getString("blend_lineardodge");
            case DoubleExposureModeOverlay:
                return GlobalResource.getString("blend_overlay");
            case DoubleExposureModeSoftLight:
                return GlobalResource.getString("blend_softlight");
            case DoubleExposureModeHardLight:
                return GlobalResource.getString("blend_hardlight");
            case DoubleExposureModeLinearLight:
                return GlobalResource.getString("blend_linearlight");
            case DoubleExposureModePinLight:
                return GlobalResource.getString("blend_pinlight");
            case DoubleExposureModeDarken:
                return GlobalResource.getString("blend_darken");
            case DoubleExposureModeMultiply:
                return GlobalResource.getString("blend_multiply");
            case DoubleExposureModeColorBurn:
                return GlobalResource.getString("blend_colorburn");
            case DoubleExposureModeLinearBurn:
                return GlobalResource.getString("blend_linearburn");
            case DoubleExposureModeDifference:
                return GlobalResource.getString("blend_difference");
            case DoubleExposureModeExclusion:
                return GlobalResource.getString("blend_exclusion");
            default:
                return GlobalResource.getString("blend_lighten");
        }
    }

    /**
     * Upper-cases the localized label with toUpperCase(), which uses the default locale. Apart
     * from letter case, the label's characters are returned unchanged.
     */
    public String uppercaseAndNospaceNameWithDoubleExposureMode(DoubleExposureMode doubleExposureMode) {
        return nameWithDoubleExposureMode(doubleExposureMode).toUpperCase();
    }

}
