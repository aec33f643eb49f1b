/*
 * Draws a texture with a shader pair that moves the quad by a primary matrix and the texture
 * coordinates by a secondary matrix, optionally blacking out samples outside the texture.
 * initContext sets defaults, initProgramBack finds the two extra uniforms, changeValues rebuilds
 * geometry for a layout, and updateData uploads the secondary matrix and clip flag. The extra flip
 * and rotation set through the accessors are folded ahead of the base transform mode.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

public class GLRenderBufferAdditional extends GLRenderBuffer {

    /**
     * The clip test keeps samples whose coordinate lies in 0..1 on both axes, and outside that the
     * color is black with the sampled alpha. With premultiplied alpha on, rgb is divided by alpha,
     * and alpha at or below 0.001 gives transparent black so nothing is divided by near zero.
     */
    static private final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n\nuniform sampler2D inputTexture;\nuniform bool premultipliedAlphaEnabled;\n\nuniform bool clipEnabled;\n\nvoid main()\n{\n    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n\n    if(!clipEnabled ||\n       (varTextureCoordinate.x <= 1.0 && varTextureCoordinate.x >= 0.0 &&\n        varTextureCoordinate.y <= 1.0 && varTextureCoordinate.y >= 0.0)) \n    {\n        if(premultipliedAlphaEnabled){\n            if(inputColor.a > 0.001)\n                gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a);\n            else\n                gl_FragColor = vec4(0.0);\n        }\n        else {\n            gl_FragColor = inputColor;\n        }\n    }\n    else {\n        gl_FragColor = vec4(0.0, 0.0, 0.0, inputColor.a);\n    }\n}";

    protected int mClipEnabledUniformId;

    protected boolean mClipEnabled;

    protected int mSecondaryMatrixUniformId;
    protected float[] mSecondaryMatrix;

    protected float[] mNaturalMatrix;

    protected int mAdditionalDegree;
    protected AGFlip mAdditionalFlip;

    protected AGFlip mBaseFlip;

    protected GLRenderBufferAdditional() {}

    public GLRenderBufferAdditional(GLContext context, boolean checkGlError) {
        this();
        initContext(context, checkGlError);
    }

    @Override
    protected String vertexText() {
        // Positions go from clip space -1..1 to 0..1 so primaryMatrix works in unit space, then
        // back again; x = -1 becomes 0, stays 0 under identity and returns to -1.
        return "attribute vec4 positionVertex;\nattribute vec4 textureCoordinate;\n\nvarying vec2 varTextureCoordinate;\n\nuniform mat4 primaryMatrix;\nuniform mat4 secondaryMatrix;\n\nvoid main()\n{\n    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n    affineVertex = primaryMatrix * affineVertex;\n    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n    varTextureCoordinate = (secondaryMatrix * textureCoordinate).xy;\n}\n";
    }



    @Override
    protected String fragmentText() {

        return FRAGMENT;
    }

    @Override
    protected void initContext(GLContext context, boolean checkGlError) {

        // Initialize default.
        // Changed in each rendering by values.
        mAdditionalDegree = 0;
        mAdditionalFlip = AGFlip.NONE;

        mClipEnabled = true;

        // Set before super.initContext, so these fields already hold values while the base setup
        // runs.
        mSecondaryMatrix = new float[16];
        mNaturalMatrix = new float[16];


        super.initContext(context, checkGlError);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mClipEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "clipEnabled");

        mSecondaryMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryMatrix");
    }

    @Override
    public void changeValues(AGRectF rect, AGSizeF canvasSize, AGSizeF contentSize, AGSizeF frameSize, AGSizeF naturalFrameSize) {

        // Both vertex buffers are paired first, then the reference vertices are reshaped for rect,
        // and texture coordinates are derived from the sizes, fill mode and combined transform
        // with both matrices passed in.
        GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
        GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);

        changePositionVertices(mRefPositionVertices, rect);

        changeTextureCoordinates(mRefTextureCoordinates, rect.size, canvasSize, frameSize, naturalFrameSize, mFillMode, getNaturalTransformMode(), mPrimaryMatrix, mSecondaryMatrix);

    }

    @Override
    public GLTransformMode getNaturalTransformMode() {
        // Order matters because flips and rotations do not commute: a horizontal flip then a 90
        // degree turn differs from the turn then the flip. The extra flip and rotation come first,
        // then the base mode.
        return GLTransformMode.NONE.flip(mAdditionalFlip).rotate(mAdditionalDegree)
                .rotate(mTransformMode.getDegree()).flip(mTransformMode.getFlip());
    }

    @Override
    public void updateData(OptionMap data, GLBuffer fromBuffer) {
        super.updateData(data, fromBuffer);

        // The option's array is used itself, not copied; without it the shared identity is used,
        // so an earlier matrix never carries over.
        if (data.containsKey("matrix")) {
            mSecondaryMatrix = (float[])data.get("matrix");
        }
        else {
            mSecondaryMatrix = mIdentityMatrix;
        }

        GLES20.glUniformMatrix4fv(mSecondaryMatrixUniformId, 1, false, mSecondaryMatrix, 0);

        // Clip enabled
        GLES20.glUniform1i(mClipEnabledUniformId, mClipEnabled ? 1:0);
    }

    public boolean isClipEnabled() {
        return mClipEnabled;
    }

    public void setClipEnabled(boolean clipEnabled) {
        mClipEnabled = clipEnabled;
    }

    public int getAdditionalDegree() {
        return mAdditionalDegree;
    }

    public void setAdditionalDegree(int additionalDegree) {
        mAdditionalDegree = additionalDegree;
    }

    public AGFlip getAdditionalFlip() {
        return mAdditionalFlip;
    }

    public void setAdditionalFlip(AGFlip additionalFlip) {
        mAdditionalFlip = additionalFlip;
    }

}
