/*
 * Reveals text lines through a moving mask. The vertex shader carries per-vertex mask coordinates,
 * and the fragment shader draws text only where those coordinates fall inside the unit square. For
 * each letter, renderItem works out a ratio from where the letter sits relative to its line's
 * middle. It writes the mask rectangle into a small native vertex buffer and binds it to the mask
 * attribute that initValuesBack looked up. The easing curve and offset multipliers depend on
 * direction and on in/out type. Because the superclass constructor runs initDetails before those
 * fields are set, the constructor runs it again once they are.
 */
package com.privodex.gl.render.letter;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glVertexAttribPointer;
import static com.privodex.gl.render.letter.GLLetterTextLineMaskAnimation.GLMaskAnimationDirection.*;
import static com.privodex.gl.render.letter.GLLetterTextLineMaskAnimation.GLMaskAnimationType.*;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimation;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLLetterTextLineMaskAnimation extends GLLetterTextLineAnimation {

    /*
     * CONSTANT AREA
     */

    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" + // input vertex position.
                    "attribute vec4 textureCoordinate;\n" + // input texture position by vertex.
                    "attribute vec4 maskPositionVertices;\n" +
                    "\n" +
                    "varying vec2 varTextureCoordinate;\n" +
                    "varying vec2 varMaskTextureCoordinate;\n" +
                    "\n" +
                    "uniform mat4 primaryMatrix;\n" +
                    "\n" +
                    "uniform mat3 affineMatrix;\n" +
                    "uniform mat4 textMatrix;\n" +
                    "uniform mat4 lineMatrix;\n" +
                    "uniform mat4 wordMatrix;\n" +
                    "uniform mat4 itemMatrix;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
                    "    highp vec3 targetVertex = vec3(affineVertex.x, affineVertex.y, 1.0);\n" +
                    "    targetVertex = targetVertex * affineMatrix;\n" +
                    "    affineVertex = vec4(targetVertex.x, targetVertex.y, affineVertex.z, 1.0);\n" +
                    "    affineVertex = itemMatrix * wordMatrix * lineMatrix * textMatrix * primaryMatrix * affineVertex;\n" +
                    "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
                    "    varTextureCoordinate = textureCoordinate.xy;\n" +
                    "    varMaskTextureCoordinate = maskPositionVertices.xy;\n" +
                    "}\n";

    /**
     * The texture's red channel serves as coverage. Inside the mask square the output is white,
     * with alpha equal to red times all five opacities; outside it is fully transparent. Both
     * bounds are inclusive, so mask coordinates of exactly 0.0 or 1.0 still draw.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varMaskTextureCoordinate;\n" +
                    "\n" +
                    "uniform highp float opacity;\n" +
                    "\n" +
                    "uniform highp float textOpacity;\n" +
                    "uniform highp float lineOpacity;\n" +
                    "uniform highp float wordOpacity;\n" +
                    "uniform highp float itemOpacity;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform bool premultipliedAlphaEnabled;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "    if(varMaskTextureCoordinate.x >= 0.0 && varMaskTextureCoordinate.x <= 1.0 &&\n" +
                    "       varMaskTextureCoordinate.y >= 0.0 && varMaskTextureCoordinate.y <= 1.0)\n" +
                    "    {\n" +
                    "        gl_FragColor = vec4(1.0, 1.0, 1.0, inputColor.r * textOpacity * lineOpacity * wordOpacity * itemOpacity * opacity);\n" +
                    "    }\n" +
                    "    else\n" +
                    "    {\n" +
                    "        gl_FragColor = vec4(1.0, 1.0, 1.0, 0.0);\n" +
                    "    }\n" +
                    "}";


    public enum GLMaskAnimationDirection {
        GL_MASK_ANIMATION_DIRECTION_UP      (0x0),
        GL_MASK_ANIMATION_DIRECTION_DOWN    (0x1),
        GL_MASK_ANIMATION_DIRECTION_LEFT    (0x2),
        GL_MASK_ANIMATION_DIRECTION_RIGHT   (0x3);

        private final int value;
        GLMaskAnimationDirection(final int value) {
            this.value = value;
        }
    }

    public enum GLMaskAnimationType {
        GL_MASK_ANIMATION_TYPE_IN   (0x0),
        GL_MASK_ANIMATION_TYPE_OUT   (0x1);

        private final int value;
        GLMaskAnimationType(final int value) {
            this.value = value;
        }
    }


    /*
     * VARIABLE AREA
     */

    protected GLMaskAnimationDirection mAnimationDirection;
    protected GLMaskAnimationType mAnimationType;

    // Animation
    protected AGSizeF mDefaultMultiplier;
    protected AGSizeF mMultiplier, mMaskMultiplier;

    // measurement

    protected FloatBuffer mMaskPositionVertices;
    /**
     * Wraps the same buffer as mMaskPositionVertices, so it can be handed to
     * GLUtilFrame.renderVertices.
     */
    protected AtomicReference<FloatBuffer> mRefMaskPositionVertices;
    /**
     * Set in initValuesBack. glGetAttribLocation returns -1 if the linked program has no such
     * attribute.
     */
    protected int mMaskPositionVertexAttributeId;


    /*
     * CONSTRUCTOR AREA
     */

    protected GLLetterTextLineMaskAnimation() {
        super();
    }

    public GLLetterTextLineMaskAnimation(final GLContext environment, boolean blendEnabled, final GLMaskAnimationDirection animationDirection, final GLMaskAnimationType animationType, float interval, final AGSizeF defaultMultiplier) {
        super(environment, blendEnabled, interval);

        mAnimationDirection = animationDirection;
        mAnimationType = animationType;
        mDefaultMultiplier = defaultMultiplier;

        mTimeRangeMode = GLRenderAnimation.GLTimeRangeMode.TIME_RANGE_NONE;

        // Reruns setup now that direction and type are known. The first run, inside the superclass
        // constructor, saw both as null and built the linear fallback curve.
        initDetails();

    }


    /*
     * GL DELEGATED AREA
     */

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }


    /*
     * INITIALIZATION AREA
     */

    protected void initCurve() {

        AGBezierRatio curve = new AGBezierRatio();

        // UP and DOWN use the same control points for each type; only LEFT and RIGHT differ from
        // them and from each other.
        if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_DOWN) {

            if (mAnimationType == GL_MASK_ANIMATION_TYPE_IN) {

                curve.setStartForce(new AGPointD(0.41, 0.00));
                curve.setEndForce(new AGPointD(0.00, 1.00));

            } else {

                curve.setStartForce(new AGPointD(0.87, 0.00));
                curve.setEndForce(new AGPointD(0.64, 1.00));

            }

        } else if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_UP) {

            if (mAnimationType == GL_MASK_ANIMATION_TYPE_IN) {

                curve.setStartForce(new AGPointD(0.41, 0.00));
                curve.setEndForce(new AGPointD(0.00, 1.00));

            } else {

                curve.setStartForce(new AGPointD(0.87, 0.00));
                curve.setEndForce(new AGPointD(0.64, 1.00));

            }

        } else if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_RIGHT) {

            if (mAnimationType == GL_MASK_ANIMATION_TYPE_IN) {

                curve.setStartForce(new AGPointD(0.00, 0.00));
                curve.setEndForce(new AGPointD(0.07, 1.00));

            } else {

                curve.setStartForce(new AGPointD(1.00, 0.00));
                curve.setEndForce(new AGPointD(0.85, 1.00));

            }

        } else if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_LEFT) {

            if (mAnimationType == GL_MASK_ANIMATION_TYPE_IN) {

                curve.setStartForce(new AGPointD(0.00, 0.16));
                curve.setEndForce(new AGPointD(0.17, 1.00));

            } else {

                curve.setStartForce(new AGPointD(0.65, 0.00));
                curve.setEndForce(new AGPointD(0.88, 0.38));

            }

        } else {

            // Reached only with a null direction, because all four enum values are handled above.
            // Both types then get the same linear control points.
            if (mAnimationType == GL_MASK_ANIMATION_TYPE_IN) {

                curve.setStartForce(new AGPointD(0, 0));
                curve.setEndForce(new AGPointD(1.0, 1.0));

            } else {

                curve.setStartForce(new AGPointD(0, 0));
                curve.setEndForce(new AGPointD(1.0, 1.0));

            }

        }

        // Runs after both forces are set, so the stored curve reflects the chosen branch.
        curve.calculate();

        mCurve = curve;

    }

    @Override
    protected void initDetails() {
        super.initDetails();

        // vertex
        mMaskPositionVertices = GLUtil.getNativeFloatBuffer(8);
        // Eight floats hold four 2D corners, matching the size-2 attribute pointer in renderItem.
        // The reference wraps that same buffer.
        mRefMaskPositionVertices = new AtomicReference<>(mMaskPositionVertices);

        initCurve();

    }


    /*
     * ACTION AREA
     */

    @Override
    public void initValuesBack()
    {
        // The attribute lookup reads mProgramId, so it comes after the superclass step.
        super.initValuesBack();

        mMaskPositionVertexAttributeId = glGetAttribLocation(mProgramId, "maskPositionVertices");
        glEnableVertexAttribArray(mMaskPositionVertexAttributeId);

    }

    /**
     * Needs mDefaultMultiplier to be non-null for any direction. A null direction leaves both
     * multipliers unchanged, and the OUT branch then reads mMultiplier, which throws if it was
     * never set.
     */
    protected void refreshDirectionMultiplier() {

        // check direction
        if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_LEFT) {

            // left
            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0);
            mMaskMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0);

        } else if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_RIGHT) {

            // right
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0);
            mMaskMultiplier = new AGSizeF(mDefaultMultiplier.width, 0);

        } else if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_UP) {

            // top
            mMultiplier = new AGSizeF(0, mDefaultMultiplier.height);
            mMaskMultiplier = new AGSizeF(0, -mDefaultMultiplier.height);

        } else if (mAnimationDirection == GL_MASK_ANIMATION_DIRECTION_DOWN) {

            // bottom
            mMultiplier = new AGSizeF(0, -mDefaultMultiplier.height);
            mMaskMultiplier = new AGSizeF(0, mDefaultMultiplier.height);

        }

        // Animation Type Out invert
        if (mAnimationType == GL_MASK_ANIMATION_TYPE_OUT) {

            // Example with LEFT and width 2: IN gives mMultiplier (2, 0) and mMaskMultiplier (-2,
            // 0). OUT first flips mMultiplier to (-2, 0), then the next line negates that new
            // value, so mMaskMultiplier becomes (2, 0).
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
            mMaskMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);

        }

    }


    @Override
    protected void renderItem(Time time, LetterItem letterItem, LetterWord letterWord, LetterLine letterLine, OptionMap option) {

        // current threshold
        float top = letterLine.getTop();
        // The time is not read, so the mask depends only on letter and line geometry.
        float height = letterLine.getHeight() * 0.5f;
        // threshold is how far the line's vertical middle lies below the letter's top. Example:
        // line top 100, line height 80, letter top 110, letter height 40 give threshold = 40 - 110
        // + 100 = 30 and ratio = 30 / (40 - 30) + 1 = 4.
        float threshold = height - letterItem.getTop() + top;
        // When the letter height equals threshold, float division gives infinity, or NaN if both
        // are zero.
        float currentRatio = threshold / (letterItem.getHeight() - threshold);
        currentRatio += 1.0f;

        // A letter whose top lies below the line's middle gets ratio 1. Example: with the line
        // above, the middle is 140, so a letter top of 150 gives 1.
        if (top + letterLine.getHeight() * 0.5f < letterItem.getTop()) {
            currentRatio = 1.0f;
        }

        // current cursor position
        AGRectF maskRect = new AGRectF(0.0f, 1.0f - currentRatio, 1.0f, currentRatio);

        // Passes the rectangle's left-top and right-bottom corners, with the buffer reference, to
        // GLUtilFrame.renderVertices once per letter.
        GLUtilFrame.renderVertices(mRefMaskPositionVertices, maskRect.leftTop(), maskRect.rightBottom());

        // Two floats per vertex, not normalized, tightly packed (stride 0). The pointer takes the
        // field, so it names the buffer created in initDetails.
        glVertexAttribPointer(mMaskPositionVertexAttributeId, 2, GL_FLOAT, false, 0, mMaskPositionVertices);

    }

    @Override
    protected void renderLine(Time time, LetterLine letterLine, OptionMap option) {

    }

}
