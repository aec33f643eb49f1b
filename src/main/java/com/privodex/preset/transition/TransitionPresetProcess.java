/*
 * Turns a transition preset's string attributes into GL render settings: a fill mode with an
 * optional crop position, a blend mode and one transform that joins rotation and flip.
 * initAttributes reads every value first, then derives each enum field from the raw strings and
 * the rotation angle. Both status overrides return false.
 */
package com.privodex.preset.transition;

import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class TransitionPresetProcess extends PresetItem {

    static final double ROTATE_LEFT = 270;
    static final double ROTATE_RIGHT = 90;

    @Override
    public void initAttributes(OptionMap attributes) {

        String inBlendMode = attributes.getString("blend-mode");
        String inFill = attributes.getString("fill");
        String inCrop = attributes.getString("crop");
        // The int is kept as a double and compared exactly with 90 and 270, so any other angle,
        // such as 0 or 180, falls through to the flip-only branch.
        mRotate = attributes.getInt("rotate");
        String inFlip = attributes.getString("flip");
        mType = attributes.getString("type");

        // Only "fit" picks ASPECT_FILL and sets a crop position; any other value gives FILL and
        // leaves mMaskPosition as it was, which is null on a new object.
        if (inFill.equals("fit")) {
            mFillMode = GLFillMode.ASPECT_FILL;

            if (inCrop.equals("left")) {
                mMaskPosition = GLMaskPosition.LEFT;
            } else if (inCrop.equals("right")) {
                mMaskPosition = GLMaskPosition.RIGHT;
            } else if (inCrop.equals("bottom")) {
                mMaskPosition = GLMaskPosition.BOTTOM;
            } else if (inCrop.equals("top")) {
                mMaskPosition = GLMaskPosition.TOP;
            } else {
                // Unknown or absent crop words centre the mask.
                mMaskPosition = GLMaskPosition.CENTER;
            }
        } else {
            mFillMode = GLFillMode.FILL;
        }

        mBlendMode = GLBlendMode.fromString(inBlendMode);

        if (mRotate == ROTATE_RIGHT) {

            if (inFlip.equals("vertical")) {
                mTransformMode = GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL;
            } else if (inFlip.equals("horizontal")) {
                mTransformMode = GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL;
            } else {
                mTransformMode = GLTransformMode.ROTATE_RIGHT;
            }

        } else if (mRotate == ROTATE_LEFT) {

            // A 270° turn plus a vertical flip is the same image as a 90° turn plus a horizontal
            // flip, because the extra 180° turn swaps one flip for the other. So the left-turn
            // cases reuse the rotate-right flip modes with the flip direction exchanged.
            if (inFlip.equals("vertical")) {
                mTransformMode = GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL;
            } else if (inFlip.equals("horizontal")) {
                mTransformMode = GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL;
            } else {
                mTransformMode = GLTransformMode.ROTATE_LEFT;
            }
        } else {
            if (inFlip.equals("vertical")) {
                mTransformMode = GLTransformMode.FLIP_VERTICAL;
            } else if (inFlip.equals("horizontal")) {
                mTransformMode = GLTransformMode.FLIP_HORIZONTAL;
            } else {
                mTransformMode = GLTransformMode.NONE;
            }
        }

        // Taken from the whole attribute map rather than from the strings read above.
        mItemType = ItemType.from(attributes);
    }

    GLBlendMode mBlendMode;
    GLFillMode mFillMode;
    GLMaskPosition mMaskPosition;
    double mRotate;
    GLTransformMode mTransformMode;
    String mType;

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }
}
