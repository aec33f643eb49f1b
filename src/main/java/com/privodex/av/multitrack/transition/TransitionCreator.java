/*
 * Builds a Transition from a preset item, either given directly or found by group and file name,
 * and finishes it according to its type. Asset transitions, and the asset part of complex ones,
 * get the class name "GLFilterTransitionMask". Complex ones may also take a hue from the options.
 * The result is null when no preset is found or the type is not one of the three handled.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;

public class TransitionCreator {

    public static Transition createTransition(TransitionPresetItem transitionItem, TimeRange timeRange, AGSize trackSize, OptionMap options) {
        if (transitionItem == null) {
            return null;
        }

        // The preset builds the object with the given size and range. The casts below rely on it
        // returning the subclass that matches its type, and a mismatch throws ClassCastException.
        Transition transition = transitionItem.createTransitionWithTrackSize(trackSize, timeRange);

        if (transition.getTransitionType() == Transition.TransitionType.ASSET) {
            transition.setClassName("GLFilterTransitionMask");

            return (AssetTransition) transition;
        } else if (transition.getTransitionType() == Transition.TransitionType.COMPLEX) {
            ComplexTransition complexTransition = (ComplexTransition) transition;

            complexTransition.getAssetTransition().setClassName("GLFilterTransitionMask");

            // Apply options.
            if (options != null) {
                // Only complex transitions read options. The "transition_hue" entry must hold a
                // Float or the cast fails, and a null entry is skipped.
                if (options.containsKey("transition_hue")) {
                    Float hue = (Float) options.get("transition_hue");
                    if (hue != null) {
                        complexTransition.setHue(hue);
                    }
                }
            }

            return complexTransition;
        } else if (transition.getTransitionType() == Transition.TransitionType.PROCESS) {

            return (ProcessTransition) transition;
        }

        // Reached when the type is null.
        return null;
    }

    public static Transition createTransition(String fileName, String groupName, TimeRange timeRange, AGSize trackSize, OptionMap options) {
        // Looks up the preset in the shared preset data by group and file name. When nothing is
        // found the method returns null without building anything.
        TransitionPresetItem transitionItem = TransitionPresetData.data().getItem(groupName, fileName);

        if (transitionItem != null) {
            return createTransition(transitionItem, timeRange, trackSize, options);
        }

        return null;
    }

}
