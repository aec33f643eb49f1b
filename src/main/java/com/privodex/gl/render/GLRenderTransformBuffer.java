/*
 * Builds the vertex matrix for a render buffer from an optional 3D transform, then hands drawing
 * to the base class. Before each front render, renderInputOptionMapFront has updateTransformMatrix
 * rebuild mPrimaryMatrix for the output buffer's size. The vertex shader from vertexText
 * multiplies every vertex by that matrix. The size-fixed flag picks which of the transform's two
 * matrix forms is used.
 */
package com.privodex.gl.render;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

public class GLRenderTransformBuffer extends GLRenderBuffer {

    protected Transform3D mTransform3D;
    protected boolean mSizeFixedEnabled;

    public GLRenderTransformBuffer() {
        super();
    }

    public GLRenderTransformBuffer(final GLContext environment, boolean blendEnabled) {
        this(environment, blendEnabled, false);
    }

    public GLRenderTransformBuffer(final GLContext environment, boolean blendEnabled, boolean sizeFixedEnabled) {
        super(environment, blendEnabled);
        mSizeFixedEnabled = sizeFixedEnabled;
    }

    /**
     * Returns the transform's matrix, or the inherited identity matrix when no transform is set.
     * The time argument is not read here.
     */
    protected float[] getTransformMatrix(Time time, final AGSizeF sizeFloat) {

        if (mTransform3D != null) {

            // Size-fixed transforms need the output size to build the matrix.
            if (!isSizeFixedEnabled()) {
                return mTransform3D.getMatrix();
            } else {
                return mTransform3D.getMatrix4f(sizeFloat);
            }

        }

        return mIdentityMatrix;
    }

    public boolean isPremultipliedAlphaEnable() {
        return mPremultipliedAlphaEnabled;
    }

    public boolean isSizeFixedEnabled() {
        return mSizeFixedEnabled;
    }

    /**
     * Throws ClassCastException if the "buffer" option holds something other than a GLBuffer. The
     * matrix is rebuilt for this output's size before the superclass render is called.
     */
    @Override
    public void renderInputOptionMapFront(final OptionMap option, final GLBuffer outputBuffer) {

        // Option
        GLBuffer inputBuffer = (GLBuffer) option.get("buffer");

        Time time = getTime(option);

        // Calculate matrix only related to target outputBuffer.
        updateTransformMatrix(time, outputBuffer.getSizeFloat());

        super.renderInputOptionMapFront(option, outputBuffer);

    }

    /**
     * Only stores the value; the superclass setter is not called.
     */
    @Override
    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public void setPremultipliedAlphaEnable(final boolean premultipliedAlphaEnabled) {
        mPremultipliedAlphaEnabled = premultipliedAlphaEnabled;
    }

    protected void setSizeFixedEnabled(boolean sizeFixedEnabled) {
        mSizeFixedEnabled = sizeFixedEnabled;
    }

    public void setTransform3D(Transform3D transform) {
        mTransform3D = transform;
    }

    /**
     * With no transform set, mPrimaryMatrix is left as it was. So clearing the transform with
     * setTransform3D(null) keeps the last computed matrix instead of going back to identity.
     */
    protected void updateTransformMatrix(Time time, final AGSizeF sizeFloat) {
        if (mTransform3D != null) {
            mPrimaryMatrix = getTransformMatrix(time, sizeFloat);
        }
    }

    /**
     * After the multiply, w is forced to 1.0. Any projective w that primaryMatrix produces is
     * dropped, so no perspective divide takes place.
     */
    @Override
    protected String vertexText() {

        return "" +
                "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 primaryMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 vertex = vec4(positionVertex.xyz, 1.0);\n" +
                "    vertex = primaryMatrix * vertex;\n" +
                "    gl_Position = vec4(vertex.xyz, 1.0);\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "}\n";
    }
}
