/*
 * Builds StateListDrawables from flat colors, or from named images loaded through GlobalResource
 * with a per-state alpha. The drawable uses the first added entry whose state spec matches the
 * view, so the order of addState calls sets priority: pressed, then selected and disabled, then
 * the catch-all normal image. Names are turned into alpha-adjusted drawables by
 * createStateListDrawable(String...), then assembled by createStateListDrawable(Drawable...). The
 * default alphas are static, so changing one affects every later default-alpha build.
 */
package com.pelratec;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.privodex.GlobalResource;

public class GlobalStateList {

    private static final String TAG = GlobalStateList.class.getSimpleName();

    /**
     * Alphas run 0 to 255; the one-name overload shows pressed and selected images at 127, about
     * half opacity.
     */
    private static int defaultNormalAlpha = 255;
    private static int defaultSelectedAlpha = 127;
    private static int defaultPressedAlpha = 127;

    /**
     * A color of -1 leaves that state out; that int is also opaque white 0xFFFFFFFF, so passing
     * white omits the state.
     */
    public static Drawable getColorStateList(final int disabledColor, final int enabledColor, final int selectedColor, final int pressedColor) {

        StateListDrawable colorStateList = new StateListDrawable();

        // Disabled is added first, so a disabled view shows disabledColor even when selected or
        // pressed; enabled comes last as the fallback for enabled views, so a disabled view with
        // no disabled color matches no entry unless selected.
        if (disabledColor != -1) { colorStateList.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(disabledColor)); }

        if (selectedColor != -1) { colorStateList.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(selectedColor)); }

        if (pressedColor != -1) { colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor)); }

        if (enabledColor != -1) { colorStateList.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(enabledColor)); }

        return colorStateList;
    }

    public static StateListDrawable getStateListDrawable (String imageName) {
        // The same image serves all three states with default alphas: drawn at 255 normally and at
        // 127 when pressed or selected.
        return getStateListDrawable(imageName, imageName, imageName, true);
    }

    public static StateListDrawable getStateListDrawable (String normalImageName, String pressedImageName, String selectedImageName) {
        // Three images at full opacity.
        return getStateListDrawable(normalImageName, pressedImageName, selectedImageName, false);
    }

    public static StateListDrawable getStateListDrawable (String normalImageName, String pressedImageName, String selectedImageName, boolean useDefaultAlpha) {
        if (!useDefaultAlpha) {
            return getStateListDrawable(normalImageName, pressedImageName, selectedImageName, 255, 255, 255);
        } else {
            return getStateListDrawable(normalImageName, pressedImageName, selectedImageName, defaultNormalAlpha, defaultPressedAlpha, defaultSelectedAlpha);
        }
    }

    public static StateListDrawable getStateListDrawable (String normalImageName, String pressedImageName, String selectedImageName, int normalAlpha, int pressedAlpha, int selectedAlpha) {
        return createStateListDrawable(normalImageName, pressedImageName, selectedImageName, normalAlpha, pressedAlpha, selectedAlpha);
    }

    private static StateListDrawable createStateListDrawable(String normalImageName, String pressedImageName, String selectedImageName, int normalAlpha, int pressedAlpha, int selectedAlpha) {

        Drawable normalDrawable = null;
        // A null or empty name leaves that state out, and so does a name GlobalResource doesn't
        // resolve.
        if (normalImageName != null && !normalImageName.equals("")) {
            normalDrawable = getDrawableWithAlpha(normalAlpha, normalImageName);
        }

        Drawable pressDrawable = null;
        if (pressedImageName != null && !pressedImageName.equals("")) {
            pressDrawable = getDrawableWithAlpha(pressedAlpha, pressedImageName);
        }

        Drawable selectedDrawable = null;
        if (selectedImageName != null && !selectedImageName.equals("")) {
            selectedDrawable = getDrawableWithAlpha(selectedAlpha, selectedImageName);
        }

        return createStateListDrawable(normalDrawable, pressDrawable, selectedDrawable);
    }

    private static Drawable getDrawableWithAlpha(int alpha, String imageName) {

        Drawable drawable = GlobalResource.getDrawable(imageName);
        if (drawable != null) {
            // mutate() gives this drawable its own state, so setAlpha doesn't alter other
            // drawables loaded from the same resource; that lets one image appear at two alphas.
            drawable.mutate().setAlpha(alpha);
        }

        return drawable;
    }

    private static StateListDrawable createStateListDrawable(Drawable normalDrawable, Drawable pressDrawable, Drawable selectedDrawable) {

        StateListDrawable stateListDrawable = new StateListDrawable();

        // Press
        if (pressDrawable != null) {
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        }

        // Selected
        if (selectedDrawable != null) {
            // Pressed was added first, so a view both pressed and selected shows the pressed
            // image.
            stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);

            // Also used for the disabled state
            stateListDrawable.addState(new int[] {-android.R.attr.state_enabled}, selectedDrawable);
        }

        // Normal
        if (normalDrawable != null) {
            // An empty spec matches every state, so it must be added last or it would hide the
            // entries after it.
            stateListDrawable.addState(new int[] { }, normalDrawable);
        }

        return stateListDrawable;
    }

    public static int getDefaultNormalAlpha() {
        return defaultNormalAlpha;
    }

    /**
     * Applies only to drawables built afterwards; existing ones keep the alpha they were given.
     */
    public static void setDefaultNormalAlpha(int defaultNormalAlpha) {
        GlobalStateList.defaultNormalAlpha = defaultNormalAlpha;
    }

    public static int getDefaultSelectedAlpha() {
        return defaultSelectedAlpha;
    }

    public static void setDefaultSelectedAlpha(int defaultSelectedAlpha) {
        GlobalStateList.defaultSelectedAlpha = defaultSelectedAlpha;
    }

    public static int getDefaultPressedAlpha() {
        return defaultPressedAlpha;
    }

    public static void setDefaultPressedAlpha(int defaultPressedAlpha) {
        GlobalStateList.defaultPressedAlpha = defaultPressedAlpha;
    }
}
