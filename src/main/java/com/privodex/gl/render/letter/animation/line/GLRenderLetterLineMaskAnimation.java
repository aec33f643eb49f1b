/*
 * Slides each text line into or out of view while clipping it to the rectangle its glyphs
 * occupied, so the line seems to appear from or vanish behind an invisible edge. change() measures
 * one mask rectangle per line and turns the chosen direction into a translation offset in
 * mMultiplier. The animateChange methods then move each line's model matrix by a share of that
 * offset taken from a per-direction easing curve. renderLine() passes the current line's rectangle
 * to the fragment shader, which makes every fragment outside it transparent. change() must run
 * before any rendering or animation step, since those read mMaskFrames and mMultiplier.
 */
package com.privodex.gl.render.letter.animation.line;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineMaskAnimation extends GLRenderLetterLineAnimation {

    /**
     * IN moves a line from its offset position to its resting place; OUT moves it from rest to the
     * offset, and also flips the sign of the offset in refreshDirectionMultiplier.
     */
    public enum GLMaskAnimationType {
        GL_MASK_ANIMATION_TYPE_IN(0),
        GL_MASK_ANIMATION_TYPE_OUT(1);

        private final int value;

        GLMaskAnimationType(final int newValue) {
            value = newValue;
        }

    }

    /**
     * Chooses both the translation axis and its sign (see refreshDirectionMultiplier) and the
     * easing curve built in initCurve.
     */
    public enum GLMaskAnimationDirection {
        GL_MASK_ANIMATION_DIRECTION_UP(0),
        GL_MASK_ANIMATION_DIRECTION_DOWN(1),
        GL_MASK_ANIMATION_DIRECTION_LEFT(2),
        GL_MASK_ANIMATION_DIRECTION_RIGHT(3);

        private final int value;

        GLMaskAnimationDirection(final int newValue) {
            value = newValue;
        }
    }

    protected GLMaskAnimationDirection mDirection;
    protected GLMaskAnimationType mType;
    /**
     * Scale supplied by the caller: its width is later multiplied by each line's width for
     * LEFT/RIGHT, and its height by the tallest line for UP/DOWN.
     */
    protected AGSizeF mDefaultMultiplier;

    /**
     * Signed offset for the fully moved-away position, rebuilt by refreshDirectionMultiplier on
     * every change(); only one of its two components is non-zero.
     */
    protected AGSizeF mMultiplier;
    protected AGSizeF mMaskMultiplier;
    /**
     * One clip rectangle per line, indexed like mAnimateObject's lines and filled in change().
     */
    protected AGRectF[] mMaskFrames;

    protected AGBezierRatio mTransformCurve;

    protected int mMaskLeftTopUniformId;
    protected int mMaskRightBottomUniformId;

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd, so animateChangeTo performs the
     * ready step only once near the start of a run.
     */
    protected boolean isAlreadyReady = false;

    /**
     * The time-range mode is forced to NONE and the easing curve is built at once, because the
     * curve depends only on direction and type.
     */
    public GLRenderLetterLineMaskAnimation(GLContext context, GLMaskAnimationDirection direction, GLMaskAnimationType type, double totalDuration, AGSizeF multiplier) {
        super(context, totalDuration);

        mDirection = direction;
        mType = type;
        mDefaultMultiplier = multiplier;

        mTimeRangeMode = TimeRangeMode.NONE;

        init();

    }

    /**
     * The cast throws ClassCastException unless the source is also a mask animation. Direction,
     * type and the default multiplier reference are shared with the source, while masks and
     * mMultiplier stay unset until change() is called on this copy.
     */
    public GLRenderLetterLineMaskAnimation(GLRenderLetterAnimation glRenderAnimation) {
        super(glRenderAnimation);

        GLRenderLetterLineMaskAnimation copiedObject = (GLRenderLetterLineMaskAnimation) glRenderAnimation;

        mDirection = copiedObject.mDirection;
        mType = copiedObject.mType;

        mDefaultMultiplier = copiedObject.mDefaultMultiplier;

        init();

    }

    //---------- Default Functions ----------//

    private void init() {

        initCurve();

    }

    /**
     * Picks Bezier control points from the direction and type. UP and DOWN use the same pair,
     * while LEFT and RIGHT each have their own. The final else only runs when mDirection is null.
     */
    protected void initCurve() {

        AGBezierRatio transformCurve = new AGBezierRatio();

        if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN) {

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {

                transformCurve.setStartForce(new AGPointD(0.41, 0));
                transformCurve.setEndForce(new AGPointD(0, 1));

            } else {

                transformCurve.setStartForce(new AGPointD(0.87, 0));
                transformCurve.setEndForce(new AGPointD(0.64, 1));

            }

        } else if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP) {

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {

                transformCurve.setStartForce(new AGPointD(0.41, 0));
                transformCurve.setEndForce(new AGPointD(0, 1));

            } else {

                transformCurve.setStartForce(new AGPointD(0.87, 0));
                transformCurve.setEndForce(new AGPointD(0.64, 1));

            }

        } else if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT) {

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {

                transformCurve.setStartForce(new AGPointD(0, 0));
                transformCurve.setEndForce(new AGPointD(0.07, 1));

            } else {

                transformCurve.setStartForce(new AGPointD(1, 0));
                transformCurve.setEndForce(new AGPointD(0.85, 1));

            }

        } else if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT) {

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {

                transformCurve.setStartForce(new AGPointD(0, 0.16));
                transformCurve.setEndForce(new AGPointD(0.17, 1));

            } else {

                transformCurve.setStartForce(new AGPointD(0.65, 0));
                transformCurve.setEndForce(new AGPointD(0.88, 0.38));

            }

        } else {

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {

                transformCurve.setStartForce(new AGPointD(0, 0));
                transformCurve.setEndForce(new AGPointD(1, 1));

            } else {

                transformCurve.setStartForce(new AGPointD(0, 0));
                transformCurve.setEndForce(new AGPointD(1, 1));

            }

        }

        // The curve is evaluated here, before any call to getRatioValue in animateChangeTo.
        transformCurve.calculate();

        mTransformCurve = transformCurve;

    }

    /**
     * Runs after the superclass setup and then looks up the two mask uniforms declared in
     * FRAGMENT. If a name is missing, GL returns -1, and glUniform2f ignores writes to that
     * location.
     */
    @Override
    public void initValuesBack() {

        super.initValuesBack();

        mMaskLeftTopUniformId = GLES20.glGetUniformLocation(mProgramId, "maskLeftTop");
        mMaskRightBottomUniformId = GLES20.glGetUniformLocation(mProgramId, "maskRightBottom");

    }

    //---------- GL Functions ----------//

    @Override
    protected void renderLine(Time time, LetterLine letterLine, OptionMap optionMap) {

        // Finds this line's position in the animated text by equality so the matching mask
        // rectangle can be sent; when a line matches, the index equals the loop counter.
        int currentLineIndex = 0;
        for (int j = 0; j < mTotalLineCount; j++) {
            if (letterLine.equals(mAnimateObject.getLine(j))) {
                currentLineIndex = j;
                break;
            }

            currentLineIndex += 1;
        }

        // The rectangle is sent as two corners, so maskLeftTop must hold the smaller x and y for
        // the shader's range test to pass. For example, origin (10, 20) with size 100×30 gives
        // corners (10, 20) and (110, 50).
        float x = mMaskFrames[currentLineIndex].origin.x;
        float y = mMaskFrames[currentLineIndex].origin.y;
        GLES20.glUniform2f(mMaskLeftTopUniformId, x, y);

        float x2 = mMaskFrames[currentLineIndex].origin.x + mMaskFrames[currentLineIndex].size.width;
        float y2 = mMaskFrames[currentLineIndex].origin.y + mMaskFrames[currentLineIndex].size.height;
        GLES20.glUniform2f(mMaskRightBottomUniformId, x2, y2);

    }

    //---------- Animation Functions ----------//

    @Override
    public void animateChangeReady() {

        // Places every line at its starting pose: IN lines are pushed to the full offset and
        // hidden by the mask, while OUT lines are left at rest.
        isAlreadyReady = true;

        for (int lineIndex = 0; lineIndex < mTotalLineCount; lineIndex++) {

            // Reset line
            mLineValues.get(lineIndex).reset();

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {

                // Move out
                AGRectF lineFrame = mAnimateObject.getLine(lineIndex).getAbsoluteLineFrame(0, 2);
                // The x offset is scaled by this line's width and the y offset is used as is,
                // because mMultiplier.height already includes the tallest line's height.
                Matrix.translateM(mLineValues.get(lineIndex).model, 0,
                        lineFrame.width() * mMultiplier.width,
                        mMultiplier.height,
                        0);

            }

        }

        // Opacity is held at 1 throughout, since the effect relies only on motion and clipping.
        mTextValue.opacity = 1;

    }

    @Override
    public void animateChangeEnd() {

        // Places every line at its ending pose, the opposite of animateChangeReady: OUT lines stay
        // at the full offset and IN lines return to rest.
        isAlreadyReady = false;

        for (int lineIndex = 0; lineIndex < mTotalLineCount; lineIndex++) {

            // Reset line
            mLineValues.get(lineIndex).reset();

            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT) {

                // Move out
                AGRectF lineFrame = mAnimateObject.getLine(lineIndex).getAbsoluteLineFrame(0, 2);
                Matrix.translateM(mLineValues.get(lineIndex).model, 0,
                        lineFrame.width() * mMultiplier.width,
                        mMultiplier.height,
                        0);

            }

        }

        mTextValue.opacity = 1;

    }

    @Override
    public void animateChangeTo(Time timeValue) {

        // Early in a run (time value below 33333) the first call only sets up the starting pose
        // and returns without interpolating; after that the flag lets later calls interpolate
        // normally.
        if(!isAlreadyReady && timeValue.value < 33333L){

            animateChangeReady();

            return;
        }

        for (int lineIndex = 0; lineIndex < mTotalLineCount; lineIndex++) {

            // Each line has its own time range, so lines can be staggered. The raw ratio is
            // reshaped by the easing curve before it is used.
            double blockRatio = mTimeRanges.get(lineIndex).getRatio(timeValue);

            float calurateRatio = (float) mTransformCurve.getRatioValue(blockRatio);
            float oppositeRatio = (1.0f - calurateRatio);

            // Reset line
            mLineValues.get(lineIndex).reset();

            // IN uses the remaining share (1 − eased ratio), going from the full offset to zero.
            // OUT uses the eased ratio, going from zero to the full offset. For example, with UP,
            // IN, a default height of 1 and a tallest line of 40, the offset is 40.4; at an eased
            // ratio of 0.25 the line is moved 0.75 × 40.4 = 30.3 on y.
            if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {

                // Move in
                AGRectF lineFrame = mAnimateObject.getLine(lineIndex).getAbsoluteLineFrame(0, 2);
                Matrix.translateM(mLineValues.get(lineIndex).model, 0,
                        lineFrame.width() * oppositeRatio * mMultiplier.width,
                        oppositeRatio * mMultiplier.height,
                        0);

            } else {

                // Move out
                AGRectF lineFrame = mAnimateObject.getLine(lineIndex).getAbsoluteLineFrame(0, 2);
                Matrix.translateM(mLineValues.get(lineIndex).model, 0,
                        lineFrame.width() * calurateRatio * mMultiplier.width,
                        calurateRatio * mMultiplier.height,
                        0);

            }

        }

        mTextValue.opacity = 1;

    }

    /**
     * After the superclass updates the animated text, this method rebuilds one mask per line and
     * the direction offset. A null text leaves the previous masks and offset in place.
     */
    @Override
    public void change(LetterText animationObject, Time duration, Time offset, double speed) {

        super.change(animationObject, duration, offset, speed);

        if (animationObject != null) {

            mMaskFrames = new AGRectF[animationObject.getLineCount()];

            float heightMax = 0;
            for (int lineIndex = 0; lineIndex < animationObject.getLineCount(); lineIndex++) {

                LetterLine line = animationObject.getLine(lineIndex);

                // The ±1000 seeds are replaced by the first item's edges. A line with no items
                // keeps them and gets a −2000 by −2000 frame, which no fragment can fall inside,
                // and which never raises heightMax.
                float left = 1000;
                float top = 1000;
                float right = -1000;
                float bottom = -1000;

                for (int wordIndex = 0; wordIndex < line.size(); wordIndex++) {

                    LetterWord word = line.getWord(wordIndex);

                    for (int itemIndex = 0; itemIndex < word.size(); itemIndex++) {

                        // Grow the line frame by each item frame
                        AGRectF itemFrame = word.getItem(itemIndex).getItemFrame(0, 2);

                        // Builds the union of all item frames in the line by widening each edge
                        // separately.
                        if (top > itemFrame.top()) {
                            top = itemFrame.top();
                        }
                        if (bottom < itemFrame.bottom()) {
                            bottom = itemFrame.bottom();
                        }
                        if (left > itemFrame.left()) {
                            left = itemFrame.left();
                        }
                        if (right < itemFrame.right()) {
                            right = itemFrame.right();
                        }

                    }

                }

                // Line mask frame
                AGRectF lineMaskFrame = new AGRectF(left, top, right - left, bottom - top);

                // Save frame
                mMaskFrames[lineIndex] = lineMaskFrame;

                // Tracks the tallest line so vertical moves clear even the tallest line's mask.
                if (lineMaskFrame.height() > heightMax) {
                    heightMax = lineMaskFrame.height();
                }

            }

            refreshDirectionMultiplier(heightMax);

        }

    }

    /**
     * Maps the direction to a signed offset. LEFT gives +width and RIGHT gives −width; both are
     * later scaled per line. UP gives +height × heightMax × 1.01 and DOWN gives the negative. The
     * 1.01 factor moves a line slightly more than its full height. OUT then negates both
     * components, so OUT lines leave on the side opposite to where IN lines come from. With a null
     * direction, mMultiplier is not reassigned.
     */
    protected void refreshDirectionMultiplier(float heightMax) {

        if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT) {

            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0);

        } else if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT) {

            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0);

        } else if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP) {

            mMultiplier = new AGSizeF(0, mDefaultMultiplier.height * heightMax * 1.01f);

        } else if (mDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN) {

            mMultiplier = new AGSizeF(0, -mDefaultMultiplier.height * heightMax * 1.01f);

        }

        if (mType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT) {

            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);

        }

    }

    //---------- Shader ----------//

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Computes letterPosition from the item, word, line and text model matrices only, before view
     * and projection, and passes it to the fragment shader for the mask test. This means the line
     * translation set by the animation moves glyphs relative to the fixed mask rectangle.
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

    /**
     * Fragments whose model-space position lies outside the mask rectangle (edges inclusive)
     * become fully transparent white. Inside it, status selects the shadow pass (0), the outline
     * pass (1) or otherwise the fill pass. Coverage comes from the input texture's channels: red
     * for fill, green for outline, and the largest of blue, red and green for shadow. Shadow alpha
     * multiplies the combined text/line/word/item opacity in twice, while outline and fill
     * multiply it in once. Fill color comes from the secondary coordinates, then the pattern
     * texture, then fillColor, in that order of priority.
     */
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
