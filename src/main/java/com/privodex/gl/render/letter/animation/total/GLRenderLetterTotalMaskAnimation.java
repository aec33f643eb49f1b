/*
 * Reveals or hides a letter text through a rectangle that the fragment shader applies per
 * fragment, leaving anything outside it fully transparent. change() scans every item frame of the
 * text for its bounding box and derives a center (mMiddlePoint) and a signed, slightly enlarged
 * half-extent (mMultiplier). animateChangeReady, animateChangeEnd and animateChangeTo build
 * mMaskFrame from those two values. renderText uploads the frame's corners as the maskLeftTop and
 * maskRightBottom uniforms. IN grows the mask from a sliver at the center to just past the whole
 * text and OUT shrinks it back, vertically for UP_DOWN and horizontally for LEFT_RIGHT, paced by a
 * Bezier curve chosen from direction and type.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalMaskAnimation extends GLRenderLetterAnimation {

    // Directions
    public enum Direction {
        UP_DOWN(0),
        LEFT_RIGHT(1);

        private final int value;

        Direction(final int value) {
            this.value = value;
        }
    }

    // Type
    public enum Type {
        IN(0),
        OUT(1);

        private final int value;

        Type(final int value) {
            this.value = value;
        }
    }
    // Direction info
    protected Direction mDirection;
    /**
     * Half-extent of the text bounding box scaled by 0.51 horizontally and 0.54 vertically, so the
     * full mask reaches slightly past the text; negative for IN, positive for OUT.
     */
    protected AGSizeF mMultiplier;
    /**
     * Center of the text bounding box, computed as half the sums of opposite edges.
     */
    protected AGPointF mMiddlePoint;
    // Mask frame
    protected AGRectF mMaskFrame;
    // Size multiplier
    protected AGSizeF mDefaultMultiplier;
    // Type info
    protected Type mType;
    // Ready flag
    protected boolean isAlreadyReady;
    // Mask uniform ids
    protected int mMaskLeftTopUniformId;
    /**
     * This id and the one above are looked up in initValuesBack and written in renderText.
     */
    protected int mMaskRightBottomUniformId;

    /**
     * Direction and type must be stored before init(), because initCurve picks the Bezier forces
     * from them.
     */
    public GLRenderLetterTotalMaskAnimation(GLContext context, Direction direction, Type type, AGSizeF defaultMultiplier) {
        super(context);

        // Save directions.
        mDirection = direction;
        // Save size recommended multiplier.
        mDefaultMultiplier = defaultMultiplier;
        // save type.
        mType = type;

        // init values.
        init();
    }

    /**
     * Direction, default multiplier and type are copied only when the source is also a mask
     * animation; center and multiplier are rebuilt by the next change() with non-null text.
     */
    public GLRenderLetterTotalMaskAnimation(GLRenderLetterAnimation otherAnimation) {
        super(otherAnimation);

        // Copy vars
        if (otherAnimation instanceof GLRenderLetterTotalMaskAnimation) {
            GLRenderLetterTotalMaskAnimation renderLetterGroupPopupAnimation = (GLRenderLetterTotalMaskAnimation) otherAnimation;

            // Save directions.
            mDirection = renderLetterGroupPopupAnimation.mDirection;
            // Save size recommended multiplier.
            mDefaultMultiplier = renderLetterGroupPopupAnimation.mDefaultMultiplier;
            // save type.
            mType = renderLetterGroupPopupAnimation.mType;
        }
    }

    /**
     * Clearing the ready flag makes an early animateChangeTo call fall back to animateChangeReady.
     */
    private void init() {
        // init the curve.
        initCurve();

        // The first index has not been animated yet.
        isAlreadyReady = false;
    }

    protected String fragmentText() {
        return FRAGMENT;
    }

    protected String vertexText() {
        return VERTEX;
    }

    /**
     * mProgramId is read after the superclass call, and the looked-up names must match the
     * uniforms declared in FRAGMENT.
     */
    public void initValuesBack() {
        super.initValuesBack();

        // Mask bounds
        mMaskLeftTopUniformId = GLES20.glGetUniformLocation(mProgramId, "maskLeftTop");
        mMaskRightBottomUniformId = GLES20.glGetUniformLocation(mProgramId, "maskRightBottom");
    }

    /**
     * Init the curve data the animation.
     */
    private void initCurve() {
        // Each direction and type pair gets its own control forces; a type other than IN,
        // including null, uses the OUT forces, and a null direction takes the (0,0)/(1,1) branch.
        AGBezierRatio curve = new AGBezierRatio();

        if (mDirection == Direction.UP_DOWN) {
            if (mType == Type.IN) {
                curve.setStartForce(new AGPointD(0.75, 0.01));
                curve.setEndForce(new AGPointD(0.7, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.56, 0.1));
                curve.setEndForce(new AGPointD(0.49, 0.85));
            }
        } else if (mDirection == Direction.LEFT_RIGHT) {
            if (mType == Type.IN) {
                curve.setStartForce(new AGPointD(0.270, 0.0));
                curve.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.47, 0.0));
                curve.setEndForce(new AGPointD(0.36, 1.0));
            }
        } else {
            curve.setStartForce(new AGPointD(0.0, 0.0));
            curve.setEndForce(new AGPointD(1.0, 1.0));
        }

        // The curve is computed once both forces are set, and only then stored in mCurve, which
        // animateChangeTo samples.
        curve.calculate();

        mCurve = curve;
    }

    /**
     * The middle arguments are sums of opposite edges, so halving them gives the center. Example:
     * left -0.5, right 0.5, top -0.2, bottom 0.2 gives width 1, height 0.4, center (0,0) and
     * multiplier (-0.51, -0.216), which OUT negates to (0.51, 0.216).
     */
    private void refreshDirectionMultiplier(float width, float height, float middlePointX, float middlePointY) {
        mMultiplier = new AGSizeF(-width * 0.51f, -height * 0.54f);
        mMiddlePoint = new AGPointF(middlePointX / 2.0f, middlePointY / 2.0f);

        if (mType == Type.OUT) {
            mMultiplier = new AGSizeF(mMultiplier.width * -1.0f, mMultiplier.height * -1.0f);
        }
    }

    /**
     * Final state: for IN the full mask, with origin at the center plus the negative multiplier
     * (the left-top corner) and size -2 times it, which for the example is origin (-0.51, -0.216)
     * and size (1.02, 0.432); for OUT a default AGRectF. mMiddlePoint and mMultiplier must already
     * have been set by change() for the IN case.
     */
    public void animateChangeEnd() {
        // Ready flag : false
        isAlreadyReady = false;

        mTextValue.reset();

        if (mType == Type.IN) {
            mMaskFrame = new AGRectF(mMiddlePoint.x + mMultiplier.width, mMiddlePoint.y + mMultiplier.height,
                    mMultiplier.width * -2.0f, mMultiplier.height * -2.0f);

        } else {
            mMaskFrame = new AGRectF();
        }
    }

    /**
     * Mirror of animateChangeEnd: IN starts from a default AGRectF and OUT from the full mask;
     * because the OUT multiplier is positive, the center minus it is the left-top corner and twice
     * it is the size.
     */
    @Override
    public void animateChangeReady() {
        // Ready flag : true
        isAlreadyReady = true;

        mTextValue.reset();

        if (mType == Type.IN) {
            mMaskFrame = new AGRectF();

        } else {
            mMaskFrame = new AGRectF(mMiddlePoint.x - mMultiplier.width, mMiddlePoint.y - mMultiplier.height,
                    mMultiplier.width * 2.0f, mMultiplier.height * 2.0f);
        }
    }

    @Override
    public void animateChangeTo(Time time) {
        // Stay in the ready state during the first frame if not prepared yet.
        if ((!isAlreadyReady) && (time.value < 33333L)) {
            animateChangeReady();
            return;
        }

        // Reset custom clip values.
        mTextValue.reset();

        // Time ratio.
        float ratio = getTimeRange().getRatioF(time);
        // The linear time ratio is passed through the curve from initCurve to get the eased
        // progress.
        float curveRatio = (float)mCurve.getRatioValue(ratio);

        // Maps progress 0..1 to 0.001..1.0 so the mask never has zero size: 0 gives 0.001, 0.5
        // gives 0.5005 and 1 gives 1.0. reverseTransRatio covers the same range backwards for OUT.
        float transRatio = curveRatio * 0.999f + 0.001f;
        float reverseTransRatio = (1.0f - curveRatio) * 0.999f + 0.001f;

        if (mType == Type.IN) {
            if (mDirection == Direction.UP_DOWN) {
                // Only the animated axis is scaled around the center. For the example at progress
                // 0.5, UP_DOWN yields origin (-0.51, -0.108108) and size (1.02, 0.216216);
                // LEFT_RIGHT does the same on x.
                mMaskFrame = new AGRectF(mMiddlePoint.x + mMultiplier.width, mMiddlePoint.y + (mMultiplier.height * transRatio),
                        mMultiplier.width * -2.0f, mMultiplier.height * -2.0f * transRatio);
            } else {
                mMaskFrame = new AGRectF(mMiddlePoint.x + (mMultiplier.width * transRatio), mMiddlePoint.y + mMultiplier.height,
                        mMultiplier.width * -2.0f * transRatio, mMultiplier.height * -2.0f);
            }

        } else {
            // With the positive multiplier and reverseTransRatio, the mask starts full and narrows
            // toward the center line of the animated axis.
            if (mDirection == Direction.UP_DOWN) {
                mMaskFrame = new AGRectF(mMiddlePoint.x - mMultiplier.width, mMiddlePoint.y - (mMultiplier.height * reverseTransRatio),
                        mMultiplier.width * 2.0f, mMultiplier.height * 2.0f * reverseTransRatio);
            } else {
                mMaskFrame = new AGRectF(mMiddlePoint.x - (mMultiplier.width * reverseTransRatio), mMiddlePoint.y - mMultiplier.height,
                        mMultiplier.width * 2.0f * reverseTransRatio, mMultiplier.height * 2.0f);
            }
        }
    }

    // Find biggest min, max point
    @Override
    public void change(LetterText text, Time duration, Time offset, double speed) {
        // The superclass runs first; the mask geometry is refreshed only for non-null text, so a
        // null text keeps the previous center and multiplier.
        super.change(text, duration, offset, speed);

        if (text != null) {

            // The box starts inverted so that the first item replaces every bound; with no items
            // the extents stay at -2 on both axes.
            float topMax = 1.0f;
            float bottomMax = -1.0f;
            float leftMax = 1.0f;
            float rightMax = -1.0f;

            for (int i = 0; i < text.getLineCount(); i ++) {

                LetterLine line = text.getLine(i);

                for (int j = 0; j < line.size(); j ++) {

                    LetterWord word = line.getWord(j);

                    for (int k = 0; k < word.size(); k ++) {

                        // Top is treated as the smaller y and bottom as the larger, so topMax ends
                        // as the minimum top and bottomMax as the maximum bottom.
                        AGRectF itemFrame = word.getItem(k).getItemFrame(0.0f, 2.0f);

                        if (topMax > itemFrame.top()) topMax = itemFrame.top();
                        if (bottomMax < itemFrame.bottom()) bottomMax = itemFrame.bottom();

                        if (leftMax > itemFrame.left()) leftMax = itemFrame.left();
                        if (rightMax < itemFrame.right()) rightMax = itemFrame.right();

                    }

                }

            }

            refreshDirectionMultiplier(rightMax - leftMax, bottomMax - topMax, rightMax + leftMax, bottomMax + topMax);
        }
    }

    /**
     * mMaskFrame must already be set by one of the animateChange methods; since every non-default
     * frame built here has a positive size, origin plus size lies right of and below the origin.
     */
    protected void renderText(Time itemTime, OptionMap optionMap) {
        GLES20.glUniform2f(mMaskLeftTopUniformId, mMaskFrame.origin.x, mMaskFrame.origin.y);
        // FRAGMENT draws a fragment only when letterPosition lies inside these corners, inclusive
        // on both axes, and otherwise outputs transparent white. Inside, status 0 draws the shadow
        // from the max of the b, r and g samples with the combined opacity squared, 1 draws the
        // outline from g, and any other status fills from r, taking its color from the secondary
        // coordinate, the pattern texture or fillColor in that order.
        GLES20.glUniform2f(mMaskRightBottomUniformId, mMaskFrame.origin.x + mMaskFrame.size.width, mMaskFrame.origin.y + mMaskFrame.size.height);
    }


    /**
     * letterPosition is the vertex after the item, word, line and text model matrices but before
     * viewProjection and affineMatrix, so the mask rectangle is tested in that space.
     */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
                    "attribute vec4 primaryCoordinate;\n" +
                    "attribute vec4 secondaryCoordinate;\n" +
                    "attribute vec4 patternTextureCoordinate;\n" +
                    "\n" +
                    "varying vec2 varPrimaryCoordinate;\n" +
                    "varying vec2 varSecondaryCoordinate;\n" +
                    "varying vec2 varPatternTextureCoordinate;\n" +
                    "varying vec4 letterPosition;\n" +
                    "\n" +
                    "uniform mat4 affineMatrix;\n" +
                    "uniform mat4 viewProjection;\n" +
                    "\n" +
                    "uniform mat4 textModel;\n" +
                    "uniform mat4 lineModel;\n" +
                    "uniform mat4 wordModel;\n" +
                    "uniform mat4 itemModel;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
                    "\n" +
                    "    letterPosition = itemModel * wordModel * lineModel * textModel * targetVertex;\n" +
                    "    targetVertex = affineMatrix * viewProjection * vec4(letterPosition.xyz, 1.0);\n" +
                    "\n" +
                    "    gl_Position = targetVertex;\n" +
                    "\n" +
                    "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
                    "    varSecondaryCoordinate = secondaryCoordinate.xy;\n" +
                    "    varPatternTextureCoordinate = patternTextureCoordinate.xy;\n" +
                    "}\n";

    // for fragment
    public static final String FRAGMENT =
            "varying highp vec2 varPrimaryCoordinate;\n" +
                    "varying highp vec2 varSecondaryCoordinate;\n" +
                    "varying highp vec2 varPatternTextureCoordinate;\n" +
                    "varying highp vec4 letterPosition;\n" +
                    "\n" +
                    "uniform lowp int status;\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp float strength;\n" +
                    "uniform lowp vec3 fillColor;\n" +
                    "\n" +
                    "uniform highp float outlineStrength;\n" +
                    "uniform lowp vec3 outlineColor;\n" +
                    "\n" +
                    "uniform highp float shadowStrength;\n" +
                    "uniform lowp vec3 shadowColor;\n" +
                    "\n" +
                    "uniform highp vec2 maskLeftTop;\n" +
                    "uniform highp vec2 maskRightBottom;\n" +
                    "\n" +
                    "uniform highp float textOpacity;\n" +
                    "uniform highp float lineOpacity;\n" +
                    "uniform highp float wordOpacity;\n" +
                    "uniform highp float itemOpacity;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D patternTexture;\n" +
                    "\n" +
                    "uniform bool premultipliedAlphaEnabled;\n" +
                    "uniform bool patternEnabled;\n" +
                    "uniform bool secondaryEnabled;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    mediump float inputOpacity = textOpacity * lineOpacity * wordOpacity * itemOpacity;\n" +
                    "\n" +
                    "    lowp vec4 normalInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
                    "    lowp vec4 shadowInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
                    "    lowp vec4 textInputColor;\n" +
                    "\n" +
                    "    mediump vec3 primaryTextColor;\n" +
                    "    mediump vec3 secondaryTextColor;\n" +
                    "    mediump vec3 resultTextColor;\n" +
                    "\n" +
                    "    mediump float primaryTextAlpha;\n" +
                    "    mediump float secondaryTextAlpha;\n" +
                    "    mediump float resultTextAlpha;\n" +
                    "\n" +
                    "    lowp float opacity;\n" +
                    "\n" +
                    "    if(letterPosition.x >= maskLeftTop.x && letterPosition.x <= maskRightBottom.x &&\n" +
                    "       letterPosition.y >= maskLeftTop.y && letterPosition.y <= maskRightBottom.y)\n" +
                    "    {\n" +
                    "       // SHADOW\n" +
                    "       if(status == 0){\n" +
                    "           opacity = max(max(shadowInputColor.b, normalInputColor.r), normalInputColor.g);\n" +
                    "           opacity *= strength;\n" +
                    "\n" +
                    "           gl_FragColor = vec4(shadowColor, opacity * inputOpacity * inputOpacity);\n" +
                    "       }\n" +
                    "\n" +
                    "       // OUTLINE\n" +
                    "       else if(status == 1){\n" +
                    "           opacity = normalInputColor.g;\n" +
                    "           opacity *= strength;\n" +
                    "\n" +
                    "           gl_FragColor = vec4(outlineColor, opacity * inputOpacity);\n" +
                    "       }\n" +
                    "\n" +
                    "       // FILL\n" +
                    "       else {\n" +
                    "           opacity = normalInputColor.r;\n" +
                    "           if(secondaryEnabled) \n" +
                    "               textInputColor = texture2D(inputTexture, varSecondaryCoordinate);\n" +
                    "           else if(patternEnabled) \n" +
                    "               textInputColor = texture2D(patternTexture, varPatternTextureCoordinate);\n" +
                    "           else \n" +
                    "               textInputColor = vec4(fillColor, 1.0);\n" +
                    "\n" +
                    "           opacity *= strength;\n" +
                    "\n" +
                    "           gl_FragColor = vec4(textInputColor.rgb, opacity * inputOpacity);\n" +
                    "       }\n" +
                    "    }\n" +
                    "    else\n" +
                    "    {\n" +
                    "        gl_FragColor = vec4(1.0, 1.0, 1.0, 0.0);\n" +
                    "    }\n" +
                    "}\n";
}
