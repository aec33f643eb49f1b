/*
 * Flips text lines horizontally in or out, choosing an easing curve by type and deriving
 * perspective values from the line height. The superclass constructor already calls the overridden
 * initDetails while mAnimationType is still null, which picks the out curve. The constructor then
 * sets the type and calls initDetails again to rebuild the curve for the real type.
 */
package com.privodex.gl.render.letter;

import static com.privodex.gl.render.letter.GLLetterTextLineFlipHorizontalAnimation.GLFlipHorizontalAnimationType.GL_FLIP_HORIZONTAL_ANIMATION_IN;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterLine;
import com.privodex.gl.GLContext;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLLetterTextLineFlipHorizontalAnimation extends GLLetterTextLineAnimation {

    /*
     * CONSTANT AREA
     */

    public enum GLFlipHorizontalAnimationType {
        GL_FLIP_HORIZONTAL_ANIMATION_IN     (0x0),
        GL_FLIP_HORIZONTAL_ANIMATION_OUT    (0x1);

        private final int value;
        GLFlipHorizontalAnimationType(final int value) {
            this.value = value;
        }
    }


    /*
     * VARIABLE AREA
     */

    protected GLFlipHorizontalAnimationType mAnimationType;

    // measurements

    protected float mPerspectiveAngle;
    protected float mPerspectiveTargetValue;
    protected float mPerspectiveTranslation;


    /*
     * CONSTRUCTOR AREA
     */

    protected GLLetterTextLineFlipHorizontalAnimation() {
        super();
    }

    public GLLetterTextLineFlipHorizontalAnimation(final GLContext environment, boolean blendEnabled, float interval, final GLFlipHorizontalAnimationType animationType) {
        super(environment, blendEnabled, interval);

        mAnimationType = animationType;

        // This second run replaces the curve built during the superclass constructor, now that
        // mAnimationType is known.
        initDetails();
    }


    /*
     * INITIALIZATION AREA
     */

    @Override
    protected void initDetails() {
        super.initDetails();

        AGBezierRatio bezier;

        // Any value other than IN gets the out curve, including the null seen during the
        // superclass constructor.
        if (mAnimationType == GL_FLIP_HORIZONTAL_ANIMATION_IN) {

            bezier = new AGBezierRatio();
            bezier.setStartForce(new AGPointD(0.3, 0));
            bezier.setEndForce(new AGPointD(0.0, 1.0));

        } else {

            bezier = new AGBezierRatio();
            bezier.setStartForce(new AGPointD(1.0, 0));
            bezier.setEndForce(new AGPointD(0.7, 1.0));

        }

        // calculate runs after both forces are set, so the stored curve reflects them.
        bezier.calculate();
        mCurve = bezier;

    }


    /*
     * ACTION AREA
     */

    @Override
    public void refreshTextLineSize() {
        super.refreshTextLineSize();

        // The target value and the angle are reset to the same fixed numbers on every refresh,
        // whatever the text is.
        mPerspectiveTargetValue = 500.0f;
        // Perspective depth is two thirds of the line height, for example 60 for a height of 90.
        // The line size is known only once a text is set, so until then the depth stays as it was.
        if (mTextLineSize != null) {
            mPerspectiveTranslation = mTextLineSize.height * 2.0f / 3.0f;
        }
        mPerspectiveAngle = (float)Math.PI;

    }

    @Override
    protected void renderLine(Time time, LetterLine letterLine, OptionMap option) {

    }

}
