/*
 * Resamples a texture to another size on the GPU. When the two buffer sizes differ, each output
 * pixel is a cubic B-spline blend of the surrounding 4x4 input texels, gathered with four fetches;
 * when they match, one texel is read directly. The Java side supplies the shader text and looks up
 * two uniform locations once after the base program setup. Before each draw it compares the sizes
 * of the two buffers, sets resizable, and passes the first buffer's size in pixels.
 */
package com.privodex.gl.filter.transform;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

/**
 * Resize texture using bicubic method.
 */
public class GLFilterBicubicResize extends GLFilter {

    // Vertex text
    public static final String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 textureSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varTextureCoordinateBicubic;\n" +
            "varying vec2 varTextureScale;\n" +
            "\n" +
            "void main()\n" +
            "{   \n" +
            "    highp vec2 targetSize = textureSize;\n" +
            " \n" +
            "    gl_Position = positionVertex;\n" +
            "\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varTextureScale = 1.0 / targetSize;\n" +
            "    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n" +
            "}\n";

    // Fragment text
    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varTextureCoordinateBicubic;\n" +
            "varying highp vec2 varTextureScale;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool resizable;\n" +
            "\n" +
            "highp vec4 cubicValue(highp float x){\n" +
            "    highp float x2 = x * x;\n" +
            "    highp float x3 = x2 * x;\n" +
            "    highp vec4 w;\n" +
            "\n" +
            "    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
            "    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
            "    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
            "    w.w =  x3;\n" +
            "    \n" +
            "    return w / 6.0;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    if(resizable){\n" +
            "        highp float fx = fract(varTextureCoordinateBicubic.x);\n" +
            "        highp float fy = fract(varTextureCoordinateBicubic.y);\n" +
            "        highp vec2 textureCoordinate = vec2(varTextureCoordinateBicubic.x - fx,\n" +
            "                                            varTextureCoordinateBicubic.y - fy);\n" +
            "        highp vec4 xcubic = cubicValue(fx);\n" +
            "        highp vec4 ycubic = cubicValue(fy);\n" +
            "\n" +
            "        highp vec4 c = vec4(textureCoordinate.x - 0.5,\n" +
            "                            textureCoordinate.x + 1.5, \n" +
            "                            textureCoordinate.y - 0.5,\n" +
            "                            textureCoordinate.y + 1.5);\n" +
            "\n" +
            "        highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
            "                            xcubic.z + xcubic.w,\n" +
            "                            ycubic.x + ycubic.y,\n" +
            "                            ycubic.z + ycubic.w);\n" +
            "\n" +
            "        highp vec4 offset = c + vec4(xcubic.y,\n" +
            "                                     xcubic.w,\n" +
            "                                     ycubic.y,\n" +
            "                                     ycubic.w) / s;\n" +
            "\n" +
            "        lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTextureScale);\n" +
            "        lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTextureScale);\n" +
            "        lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTextureScale);\n" +
            "        lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTextureScale);\n" +
            "\n" +
            "        highp float sx = s.x / (s.x + s.y);\n" +
            "        highp float sy = s.z / (s.z + s.w);\n" +
            "\n" +
            "        gl_FragColor = mix(mix(sample3, sample2, sx),\n" +
            "                           mix(sample1, sample0, sx), sy);\n" +
            "    }   \n" +
            "    else {\n" +
            "        gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    } \n" +
            "}";

    /**
     * Pixel size of the sampled texture; the vertex shader turns it into a texel-space coordinate
     * shifted by half a texel, so integers fall between texel centers, and into the scale that
     * maps texel positions back to 0..1.
     */
    protected AGSizeF mTextureSize;
    /**
     * When false the shader skips the B-spline, which is not interpolating: at a texel center its
     * weights are 1/6, 4/6, 1/6, 0, so even a same-size pass would soften the image.
     */
    protected boolean mResizable;

    /**
     * A location of -1, meaning the name is not an active uniform, makes the matching glUniform
     * call do nothing.
     */
    protected int mTextureSizeUniformId;
    protected int mResizableUniformId;

    /**
     * Leaves the context unset; a subclass using this must call initContext itself.
     */
    protected GLFilterBicubicResize() {
    }

    public GLFilterBicubicResize(GLContext context) {
        initContext(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    public void renderAdditional(GLBuffer buffer, GLBuffer otherBuffer, GLProcess.Option option) {
        // Sizes are compared on every draw, so one instance can serve both resizing and same-size
        // passes.
        updateData(buffer.getSizeFloat(), otherBuffer.getSizeFloat());

        // cubicValue gives four weights for the fractional position, each pair of neighbouring
        // texels is merged into one fetch placed between them by weight ratio, and the fetches are
        // mixed by the pair sums; this relies on linear filtering of the sampler. Example:
        // fraction 0.5 gives 1/48, 23/48, 23/48, 1/48, so each pair sums to 1/2 and each fetch
        // sits 23/24 of the way toward the inner texel.
        GLES20.glUniform1i(mResizableUniformId, mResizable ? 1: 0);
        GLES20.glUniform2f(mTextureSizeUniformId, mTextureSize.width,  mTextureSize.height);
    }

    protected void updateData(AGSizeF textureSize, AGSizeF otherSize) {
        // Both sizes are compared as floats, so any difference in width or height turns on the
        // bicubic path.
        mResizable = !textureSize.equals(otherSize);
        mTextureSize = textureSize;
    }

}
