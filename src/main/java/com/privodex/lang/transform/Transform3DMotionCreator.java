/*
 * Turns an animation preset into a Transform3DTranslateAndScaleMotion by matching the preset item
 * name against a fixed set of strings. Each match supplies a pair of scale values, or a pair of
 * MotionValue entries holding a scale and a point offset. No item, or a name that matches nothing,
 * gives the default baseSize motion. Every path then takes its duration from the preset. The other
 * overload ignores its transform and options and returns a base motion with default settings.
 */
package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.OptionMap;
import com.privodex.preset.animation.AnimationPresetValue;

public class Transform3DMotionCreator {

    public static Transform3DMotion transform3DMotion(Transform3D transform3D, OptionMap option, AGSizeF baseSize) {
        // The transform and option arguments are not read.
        return new Transform3DMotion(baseSize);
    }

    public static Transform3DTranslateAndScaleMotion transform3DMotion(AnimationPresetValue value, AGSizeF baseSize) {

        Transform3DTranslateAndScaleMotion motion = null;

        // Names are compared exactly and are case-sensitive; a null item skips every preset.
        if (value.getItem() != null) {
            if (value.getItem().getName().equals("Zoom In")) {
                // Zoom In and Zoom Out pass the same two values, 1.0 and 1.4, in swapped order.
                motion = new Transform3DTranslateAndScaleMotion(1.0f, 1.4f, baseSize);
            } else if (value.getItem().getName().equals("Zoom Out")) {
                motion = new Transform3DTranslateAndScaleMotion(1.4f, 1.0f, baseSize);
            } else if (value.getItem().getName().equals("Right")) {
                // Right and Left use a scale of 1.65 with horizontal offsets of ±0.4 swapped
                // between the two entries; Down and Up below do the same vertically with 1.85.
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.4f, 0)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.4f, 0)),
                        baseSize);
            } else if (value.getItem().getName().equals("Left")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.4f, 0)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.4f, 0)),
                        baseSize);
            } else if (value.getItem().getName().equals("Down")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new AGPointF(0, -0.4f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new AGPointF(0, 0.4f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Up")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new AGPointF(0, 0.4f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.85, new AGPointF(0, -0.4f)),
                        baseSize);
            }else if (value.getItem().getName().equals("Top Right")) {
                // The four corner presets use offsets of 0.2 on both axes and keep a scale of 1.65
                // at both ends.
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.2f, -0.2f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Bottom Left")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.2f, 0.2f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Bottom Right")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.2f, 0.2f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Top Left")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.2f, -0.2f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Diagonal A")) {
                // The diagonal presets reuse the corner offsets but raise the second scale to
                // 2.05.
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new AGPointF(0.2f, -0.2f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Diagonal B")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new AGPointF(-0.2f, 0.2f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Diagonal C")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(-0.2f, -0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new AGPointF(0.2f, 0.2f)),
                        baseSize);
            } else if (value.getItem().getName().equals("Diagonal D")) {
                motion = new Transform3DTranslateAndScaleMotion(
                        new Transform3DTranslateAndScaleMotion.MotionValue(1.65, new AGPointF(0.2f, 0.2f)),
                        new Transform3DTranslateAndScaleMotion.MotionValue(2.05, new AGPointF(-0.2f, -0.2f)),
                        baseSize);
            }
        }

        // The fallback makes the returned motion non-null, so the setDuration call below always
        // has a target.
        if (motion == null) {
            motion = new Transform3DTranslateAndScaleMotion(baseSize);
        }

        // Replaces the default duration set by the constructor with the preset's duration.
        motion.setDuration(value.getDuration());

        return motion;
    }
}
