/*
 * Builds Android StateListDrawable backgrounds from named image resources or from plain colors, so
 * a view can show a different picture when pressed, selected or disabled. The public
 * getStateListDrawable overloads all end in one six-argument form. That form loads each named
 * drawable through GlobalResource, applies a per-state alpha to a mutated drawable and registers
 * the results in a fixed state order. Three static alpha defaults are shared by every caller, and
 * only the single-name overload reads them. getColorStateList works on its own and wraps colors in
 * ColorDrawable.
 */
package com.privodex.global;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class GlobalStateList {

    /** logcat */
    @SuppressWarnings("unused")
    private static final String TAG = GlobalStateList.class.getSimpleName();


    // variables
    private static int defaultNormalAlpha = 255;
    /**
     * These are static and shared process-wide. A change only affects drawables built afterwards,
     * because the alpha is applied when each drawable is created. With these defaults, one image
     * draws fully opaque normally and at 127 of 255 when pressed or selected.
     */
    private static int defaultPressedAlpha = 127;
    private static int defaultSelectedAlpha = 127;


    // getters/setters
    public static void setDefaultNormalAlpha(int alpha) {
        defaultNormalAlpha = alpha;
    }
    public static int getDefaultNormalAlpha() {
        return defaultNormalAlpha;
    }

    public static void setDefaultPressedAlpha(int alpha) {
        defaultPressedAlpha = alpha;
    }
    public static int getDefaultPressedAlpha() {
        return defaultPressedAlpha;
    }

    public static void setDefaultSelectedAlpha(int alpha) {
        defaultSelectedAlpha = alpha;
    }
    public static int getDefaultSelectedAlpha() {
        return defaultSelectedAlpha;
    }


    /**
     * One image serves all three states, and the shared default alphas are what tell the states
     * apart, for example 255 normal and 127 pressed.
     */
    public static StateListDrawable getStateListDrawable(String imageName) {
        return getStateListDrawable(imageName, imageName, imageName, true);
    }

    /**
     * Uses a separate image per state, each drawn fully opaque at alpha 255.
     */
    public static StateListDrawable getStateListDrawable(String normalImageName, String pressedImageName, String selectedImageName) {
        return getStateListDrawable(normalImageName, pressedImageName, selectedImageName, false);
    }

    /**
     * isDefaultAlpha chooses between the shared static alphas and full opacity for all three
     * states.
     */
    public static StateListDrawable getStateListDrawable(String normalImageName, String pressedImageName, String selectedImageName, boolean isDefaultAlpha) {
        StateListDrawable stateListDrawable;

        if (!isDefaultAlpha)
            stateListDrawable = getStateListDrawable(normalImageName, pressedImageName, selectedImageName, 255, 255, 255);
        else
            stateListDrawable = getStateListDrawable(normalImageName, pressedImageName, selectedImageName, defaultNormalAlpha, defaultPressedAlpha, defaultSelectedAlpha);

        return stateListDrawable;
    }

    public static StateListDrawable getStateListDrawable(String normalImageName, String pressedImageName, String selectedImageName, int normalAlpha, int pressedAlpha, int selectedAlpha) {
        return createStateListDrawable(normalImageName, pressedImageName, selectedImageName, normalAlpha, pressedAlpha, selectedAlpha);
    }

    private static StateListDrawable createStateListDrawable(String normalImageName, String pressedImageName, String selectedImageName, int normalAlpha, int pressedAlpha, int selectedAlpha) {
        StateListDrawable stateListDrawable;

        // create drawable.
        Drawable normalDrawable;
        Drawable pressedDrawable;
        Drawable selectedDrawable;

        // A null or empty name leaves that state's drawable null, so no entry is added for that
        // state.
        if (normalImageName != null && !normalImageName.equals("")) normalDrawable = GlobalStateList.getDrawableWithAlpha(normalAlpha, normalImageName);
        else normalDrawable = null;

        if (pressedImageName != null && !pressedImageName.equals("")) pressedDrawable = GlobalStateList.getDrawableWithAlpha(pressedAlpha, pressedImageName);
        else pressedDrawable = null;

        if (selectedImageName != null && !selectedImageName.equals("")) selectedDrawable = GlobalStateList.getDrawableWithAlpha(selectedAlpha, selectedImageName);
        else selectedDrawable = null;

        stateListDrawable = createStateListDrawable(normalDrawable, pressedDrawable, selectedDrawable);

        return stateListDrawable;
    }

    private static Drawable getDrawableWithAlpha(int alpha, String imageName) {
        Drawable drawable;

        drawable = GlobalResource.getDrawable(imageName);
        // mutate() gives this drawable its own state, so setAlpha does not change other drawables
        // loaded from the same resource. A null result is passed on, and its state is then
        // skipped.
        if (drawable != null) drawable.mutate().setAlpha(alpha);

        return drawable;
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so the order of adding sets
     * the priority and pressed beats selected. The empty set matches any state, so it must be
     * added last or it would hide every entry after it.
     */
    private static StateListDrawable createStateListDrawable(Drawable normalDrawable, Drawable pressedDrawable, Drawable selectedDrawable) {
        StateListDrawable stateListDrawable;

        stateListDrawable = new StateListDrawable();

        if (pressedDrawable != null) stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        if (selectedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            // The selected image also stands for the disabled state, because -state_enabled
            // matches whenever the view is not enabled.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, selectedDrawable);
        }
        if (normalDrawable != null) stateListDrawable.addState(new int[]{}, normalDrawable);

        return stateListDrawable;
    }


    /**
     * Colors are added in the order disabled, selected, pressed, enabled, and the first match
     * wins. For example, a pressed enabled view shows pressedColor rather than releaseColor. Any
     * argument equal to -1 leaves its state out.
     */
    public static Drawable getColorStateList(int disabledColor, int releaseColor, int selectedColor, int pressedColor) {
        StateListDrawable stateListDrawable;

        stateListDrawable = new StateListDrawable();

        if (disabledColor != -1) stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(disabledColor));
        if (selectedColor != -1) stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        if (pressedColor != -1) stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        if (releaseColor != -1) stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(releaseColor));

        return stateListDrawable;
    }

}
