/*
 * Darkens (positive strength) or lightens (negative strength) an image toward its edges with a
 * radial falloff computed per fragment. The vertex shader forwards an extra relativePositionVertex
 * attribute, which the fragment shader treats as a 0..1 position centered at 0.5; initProgramBack
 * enables that attribute and renderAdditional binds its buffer on every render.
 * updateDataWithInputSize turns mStrength into an untouched inner distance and a ramp distance
 * plus the input size, which renderAdditional then uploads as uniforms. The shader corrects for
 * aspect ratio, computes a squared falloff beyond inLength, and blends toward black or white while
 * also subtracting a sine of the effective strength.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterVignetting extends GLFilter {

    //--------------------------------------------------
    // Variable
    //--------------------------------------------------

    protected float mStrength;

    /**
     * Values derived per render and uploaded as uniforms; only the GLContext constructor creates
     * it.
     */
    protected GLVignettingData mVignettingData;

    protected int mStrengthUniformId;
    protected int mInputWidthUniformId;
    protected int mInputHeightUniformId;

    protected int mInLengthUniformId;
    protected int mOutLengthUniformId;
    protected int mInoutLengthUniformId;

    /**
     * Location of relativePositionVertex, or -1 when the linked program has no such active
     * attribute; enabling and binding are both skipped in that case.
     */
    protected int mRelativePositionVertexAttributeId;
    /**
     * Client-side vertex data, bound with two floats per vertex on each render.
     */
    protected FloatBuffer mRelativePositionVertices;

    /**
     * inLength is the distance from center left untouched, inoutLength the distance over which the
     * effect ramps to full, and outLength their sum measured from the center.
     */
    protected class GLVignettingData {

        float strength = 0f;

        float inputWidth = 0f;
        float inputHeight = 0f;

        float inLength = 0f;
        float outLength = 0f;
        float inoutLength = 0.0f;

        public GLVignettingData() {

        }
    }

    //--------------------------------------------------
    // Shader
    //--------------------------------------------------

    public static final String VERTEX = "" +
            "attribute vec4 positionVertex;" +
            '\n' +
            '\n' + "attribute vec4 textureCoordinate;" +
            '\n' + "attribute vec4 relativePositionVertex;" +
            '\n' +
            '\n' + "varying vec2 varTextureCoordinate;" +
            '\n' + "varying vec2 varRelativeCoordinate;" +
            '\n' +
            '\n' + "void main()" +
            '\n' + "{" +
            '\n' + "    gl_Position = positionVertex;" +
            '\n' + "   " +
            '\n' + "    varTextureCoordinate = textureCoordinate.xy;" +
            '\n' + "    varRelativeCoordinate = vec2(relativePositionVertex.x, relativePositionVertex.y);" +
            '\n' + "}" +
            '\n';

    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;" +
            '\n' + "varying highp vec2 varRelativeCoordinate;" +
            '\n' +
            '\n' + "uniform sampler2D inputTexture;" +
            '\n' +
            '\n' + "uniform highp float opacity;" +
            '\n' + "uniform highp float strength;" +
            '\n' + "uniform highp float inputWidth;" +
            '\n' + "uniform highp float inputHeight;" +
            '\n' + "uniform highp float inLength;" +
            '\n' + "uniform highp float outLength;" +
            '\n' + "uniform highp float inoutLength;" +
            '\n' + "" +
            '\n' + "void main()" +
            '\n' + "{" +
            '\n' + "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);" +
            '\n' + "   lowp vec3 vignettingColor;" +
            '\n' + "   " +
            '\n' + "   if(strength > 0.0)" +
            '\n' + "       vignettingColor = vec3(0.0);" +
            '\n' + "   else" +
            '\n' + "       vignettingColor = vec3(1.0);" +
            '\n' + "   " +
            '\n' + "   // DETERMINE CENTER" +
            '\n' + "   lowp vec2 position = varRelativeCoordinate - vec2(0.5);" +
            '\n' + "   " +
            '\n' + "   // ASPECT RATIO" +
            '\n' + "   if(inputHeight > inputWidth)" +
            '\n' + "       position.x *= inputWidth / inputHeight;" +
            '\n' + "   else" +
            '\n' + "       position.y *= inputHeight / inputWidth;" +
            '\n' + "   " +
            '\n' + "   // DETERMINE THE VECTOR LENGTH FROM CENTER" +
            '\n' + "   lowp float posLength = length(position);" +
            '\n' + "   lowp float posStrength;" +
            '\n' + "   " +
            '\n' + "   // DISTANCE" +
            '\n' + "   lowp float powDistance = (inoutLength * inoutLength);" +
            '\n' + "   lowp float posDistance = (posLength - inLength);" +
            '\n' + "   " +
            '\n' + "   if(posDistance > 0.0) {" +
            '\n' + "       posDistance = posDistance * posDistance;" +
            '\n' + "       posDistance = posDistance / powDistance;" +
            '\n' + "   }" +
            '\n' + "   else" +
            '\n' + "       posDistance = 0.0;" +
            '\n' + "   " +
            '\n' + "   if(posDistance >= 1.0)" +
            '\n' + "       posStrength = 1.0;" +
            '\n' + "   else if(posDistance <= 0.0)" +
            '\n' + "       posStrength = 0.0;" +
            '\n' + "   else" +
            '\n' + "       posStrength = posDistance;" +
            '\n' + "   " +
            '\n' + "   // INPUT" +
            '\n' + "   // TARGET" +
            '\n' + "   // STRENGTH" +
            '\n' + "   // POSITION" +
            '\n' + "   " +
            '\n' + "   // RESULT" +
            '\n' + "   // MIX(MIX(INPUT, TARGET, STRENGTH), (INPUT - STRENGTH), POSITION)" +
            '\n' + "   " +
            '\n' + "   lowp float finalStrength = posStrength * strength * opacity;" +
            '\n' + "   lowp float sinFinalStrength = sin(finalStrength);" +
            '\n' + "   lowp float absFinalStrength = abs(finalStrength);" +
            '\n' + "   " +
            '\n' + "   inputColor.rgb = mix(mix(inputColor.rgb, vignettingColor, absFinalStrength)," +
            '\n' + "                       clamp(inputColor.rgb - vec3(sinFinalStrength), 0.0, 1.0)," +
            '\n' + "                       posStrength);" +
            '\n' + "   " +
            '\n' + "   gl_FragColor = inputColor;" +
            '\n' + "}" +
            '\n';

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        mRelativePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "relativePositionVertex");

        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
        mInputWidthUniformId = GLES20.glGetUniformLocation(mProgramId, "inputWidth");
        mInputHeightUniformId = GLES20.glGetUniformLocation(mProgramId, "inputHeight");

        mInLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "inLength");
        mOutLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "outLength");
        mInoutLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "inoutLength");

        // Enabled once here; renderAdditional sets the pointer on every render.
        if (mRelativePositionVertexAttributeId != -1) {
            GLES20.glEnableVertexAttribArray(mRelativePositionVertexAttributeId);
        }
    }

    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------

    public GLFilterVignetting() {

    }

    /**
     * Allocates the data holder, then runs the overridden initContext, which also builds the
     * relative-position buffer.
     */
    public GLFilterVignetting(GLContext compositor) {
        mVignettingData = new GLVignettingData();

        initContext(compositor);
    }

    //--------------------------------------------------
    // Setter & Getter
    //--------------------------------------------------

    @Override
    public float getStrength() {
        return mStrength;
    }

    @Override
    public void setStrength(float strength) {
        mStrength = strength;
    }

    //--------------------------------------------------
    // Initialize
    //--------------------------------------------------

    @Override
    protected void initContext(GLContext context) {
        // Init buffer about xy position.
        mRelativePositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        // Runs after the buffer is assigned, so the buffer is in place before any setup the
        // superclass performs.
        super.initContext(context);
    }

    //--------------------------------------------------
    // Override
    //--------------------------------------------------

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        updateDataWithInputSize(inputBuffer.getSize());

        // Bind
        if (mRelativePositionVertexAttributeId != -1) {
            // Stride 0 means the two floats per vertex are tightly packed.
            GLES20.glVertexAttribPointer(mRelativePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRelativePositionVertices);
        }

        GLES20.glUniform1f(mInLengthUniformId, mVignettingData.inLength);
        GLES20.glUniform1f(mOutLengthUniformId, mVignettingData.outLength);
        GLES20.glUniform1f(mInoutLengthUniformId, mVignettingData.inoutLength);

        GLES20.glUniform1f(mInputWidthUniformId, mVignettingData.inputWidth);
        GLES20.glUniform1f(mInputHeightUniformId, mVignettingData.inputHeight);

        // The signed strength is sent, unlike the absolute value used for the distances; the
        // shader uses its sign to pick black or white as the target color.
        GLES20.glUniform1f(mStrengthUniformId, mVignettingData.strength);
    }

    /**
     * Base radius in the shader's centered units, where after aspect correction the longer side
     * spans -0.5 to 0.5.
     */
    public static float defaultRadius() {
        return 0.25f;
    }

    protected void updateDataWithInputSize(AGSize inputSize) {
        // Only the magnitude shapes the falloff, so +s and -s give the same geometry and differ
        // only in darkening versus lightening.
        float strength = Math.abs(mStrength);
        float radius = defaultRadius();

        // Fixed at 0.25 − 0.25/1.5 ≈ 0.0833; pixels nearer the center than this are left
        // unchanged.
        mVignettingData.inLength = radius - (radius / 1.5f) * 1f;
        // Shrinks as strength grows: strength 0 gives 0.25 + 4 × 0.25 = 1.25, strength 1 gives
        // 0.25 + 1.5 × 0.25 = 0.625, and larger strengths keep shrinking it.
        mVignettingData.outLength = radius + ((strength * -1f + 1f) * 2.5f + 1.5f) * radius;

        // The shader divides the squared excess over inLength by this value squared: on a square
        // input at strength 1, a corner 0.707 from center gives (0.707 − 0.083)² / 0.542² ≈ 1.33,
        // clamped to full effect; at strength 0.5 (inoutLength ≈ 0.854) the same corner gets ≈
        // 0.53.
        mVignettingData.inoutLength = mVignettingData.outLength - mVignettingData.inLength;

        // Width and height serve only for aspect correction: on a portrait input x is scaled by
        // width/height, otherwise y by height/width, so distances are in units of the longer side
        // and the falloff stays circular.
        mVignettingData.inputWidth = (float) inputSize.width;
        mVignettingData.inputHeight = (float) inputSize.height;

        // A strength of 0 leaves every pixel unchanged, since both shader blends then reduce to
        // the input color; the shader also scales the effect by opacity.
        mVignettingData.strength = mStrength;
    }
}
