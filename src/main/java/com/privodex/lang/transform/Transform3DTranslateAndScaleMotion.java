/*
 * Interpolates zoom scale and position linearly between a start and an end MotionValue to build a
 * Transform3D for a given progress or time. Before storing the endpoints, the full constructor
 * rescales the position travel along the display's longer axis by the aspect ratio.
 * getTransform3D(Time) picks front-aligned or back-aligned progress from Transform3DMotionUtil
 * according to the operation type, using the inherited mTimeRange and mDuration, and passes it to
 * getTransform3D(double).
 */
package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.time.Time;

public class Transform3DTranslateAndScaleMotion extends Transform3DMotion {

    /**
     * Pairs a zoom scale with a position ratio. The single-argument constructors default the
     * missing part to scale 1.0 or position (0, 0).
     */
    public static class MotionValue {

        public double zoomScale;
        public AGPointF positionRatio;

        public MotionValue(double zoomScale) {
            this.zoomScale = zoomScale;
            this.positionRatio = new AGPointF(0, 0);
        }

        public MotionValue(double zoomScale, AGPointF positionRatio) {
            this.zoomScale = zoomScale;
            this.positionRatio = positionRatio;
        }

        public MotionValue(AGPointF positionRatio) {
            this.zoomScale = 1.0;
            this.positionRatio = positionRatio;
        }

        public static MotionValue identity() {
            return new MotionValue(1.0, new AGPointF(0, 0));
        }
    }

    /**
     * Both endpoints start as identity, so the constructor that takes only a display size yields
     * scale 1 and no translation at every progress.
     */
    protected MotionValue mStart = MotionValue.identity();
    protected MotionValue mEnd = MotionValue.identity();

    public Transform3DTranslateAndScaleMotion(float startScale, float endScale, AGSizeF displaySize) {
        this(new MotionValue(startScale), new MotionValue(endScale), displaySize);
    }

    public Transform3DTranslateAndScaleMotion(AGPointF startPoint, AGPointF endPoint, AGSizeF displaySize) {
        this(new MotionValue(startPoint), new MotionValue(endPoint), displaySize);
    }

    public Transform3DTranslateAndScaleMotion(AGSizeF displaySize) {
        super(displaySize);
    }

    /**
     * The passed MotionValue objects and their position points are modified in place and then kept
     * by reference, so callers holding them see the adjusted ratios.
     */
    public Transform3DTranslateAndScaleMotion(MotionValue start, MotionValue end, AGSizeF displaySize) {
        this(displaySize);

        // 비율 확인
        AGSizeF positionDiff
                = new AGSizeF(
                Math.abs(end.positionRatio.x - start.positionRatio.x),
                Math.abs(end.positionRatio.y - start.positionRatio.y));

        // The adjustment runs only on the display's longer axis, and only if the positions differ
        // on that axis. A square display, or equal positions on that axis, leaves both ratios
        // untouched.
        if (start.zoomScale == end.zoomScale) {
            if (positionDiff.width > 0 && displaySize.width > displaySize.height) {

                // With equal scales the travel shrinks symmetrically about its midpoint. On a 2:1
                // display, x from 0 to 1 gives midpoint 0.5 and half-span 0.5, so start becomes
                // 0.25 and end becomes 0.75.
                float imageRatio = displaySize.width / displaySize.height;
                float positionMidPointX = (end.positionRatio.x + start.positionRatio.x) / 2f;
                float positionSpanX = (end.positionRatio.x - start.positionRatio.x) / 2f;

                // 적용
                start.positionRatio.x = positionMidPointX - (positionSpanX) / imageRatio;
                end.positionRatio.x = positionMidPointX + (positionSpanX) / imageRatio;
            }
            else if (positionDiff.height > 0 && displaySize.height > displaySize.width) {

                float imageRatio = displaySize.height / displaySize.width;
                float positionMidPointY = (end.positionRatio.y + start.positionRatio.y) / 2f;
                float positionSpanY = (end.positionRatio.y - start.positionRatio.y) / 2f;

                // 적용
                start.positionRatio.y = positionMidPointY - (positionSpanY) / imageRatio;
                end.positionRatio.y = positionMidPointY + (positionSpanY) / imageRatio;
            }
        } else {
            if (positionDiff.width > 0 && displaySize.width > displaySize.height) {

                // With different scales the full span is kept and only the start moves. On a 2:1
                // display, x from 0 to 1 gives 0.5 - 0.5/2 = 0.25, so start becomes 0.25 and end
                // becomes 1.25.
                float imageRatio = displaySize.width / displaySize.height;
                float positionMidPointX = (end.positionRatio.x + start.positionRatio.x) / 2f;
                float positionSpanX = (end.positionRatio.x - start.positionRatio.x);

                positionMidPointX = positionMidPointX -  (positionSpanX / 2f) / imageRatio;

                // 적용
                start.positionRatio.x = positionMidPointX;
                end.positionRatio.x = positionMidPointX + positionSpanX;
            }
            else if (positionDiff.height > 0 && displaySize.height > displaySize.width) {

                // Mirrors the x case on y for displays taller than they are wide.
                float imageRatio = displaySize.height / displaySize.width;
                float positionMidPointY = (end.positionRatio.y + start.positionRatio.y) / 2f;
                float positionSpanY = (end.positionRatio.y - start.positionRatio.y);

                positionMidPointY = positionMidPointY -  (positionSpanY / 2f) / imageRatio;

                // 적용
                start.positionRatio.y = positionMidPointY;
                end.positionRatio.y = positionMidPointY + positionSpanY;
            }
        }

        this.mStart = start;
        this.mEnd = end;
    }

    @Override
    protected Transform3D getTransform3D(double progress) {
        // Only scale and translate are overwritten; every other field stays as
        // Transform3D.identity() returns it.
        Transform3D transform = Transform3D.identity();

        // Each value is a linear interpolation: progress 0.5 from scale 1 to 2 gives 1.5. The same
        // scale is applied to x and y, and z stays 1.
        double scale = (mEnd.zoomScale - mStart.zoomScale) * progress + mStart.zoomScale;
        double translateX = (mEnd.positionRatio.x - mStart.positionRatio.x) * progress + mStart.positionRatio.x;
        double translateY = (mEnd.positionRatio.y - mStart.positionRatio.y) * progress + mStart.positionRatio.y;

        transform.scale = new Transform3D.Scale(scale, scale, 1.0);
        transform.translate = new Transform3D.Translate(translateX, translateY, 0);

        return transform;
    }

    public Transform3D getTransform3D(Time currentTime) {
        // IN and OVER_ALL measure progress from the range start; every other operation type
        // measures it toward the range end. Both calls use the clamping overloads, so the result
        // lies between the start and end values.
        if (mOperationType == OperationType.IN
                || mOperationType == OperationType.OVER_ALL) {
            return getTransform3D(Transform3DMotionUtil.progressFront(currentTime, mTimeRange, mDuration));
        } else {
            return getTransform3D(Transform3DMotionUtil.progressBack(currentTime, mTimeRange, mDuration));
        }
    }
}
