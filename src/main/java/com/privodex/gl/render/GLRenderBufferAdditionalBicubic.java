/*
 * Resamples the source with a cubic B-spline filter when its size differs from mTargetSize, and
 * samples it directly otherwise. updateData runs the base upload first, then reads the source size
 * from the data, decides whether resampling applies and uploads the size and that flag. The vertex
 * shader moves coordinates into texel space for the fragment shader, which blends four filtered
 * fetches into one bicubic sample before the base clip and alpha handling.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderBufferAdditionalBicubic extends GLRenderBufferAdditional {

    /**
     * varTextureScale turns texel offsets back into 0..1 coordinates. varTextureCoordinateBicubic
     * is in texels shifted half a texel so whole numbers hit texel centers; for a 4 wide texture,
     * 0.5 gives 4*0.5-0.5 = 1.5. It uses the raw coordinate, not the secondaryMatrix one.
     */
    static public final String VERTEX = "attribute vec4 positionVertex;\nattribute vec4 textureCoordinate;\n\nuniform highp vec2 textureSize;\n\nvarying vec2 varTextureCoordinate;\nvarying vec2 varTextureCoordinateBicubic;\nvarying vec2 varTextureScale;\n\nuniform mat4 primaryMatrix;\nuniform mat4 secondaryMatrix;\n\nvoid main()\n{\n    highp vec2 targetSize = textureSize;\n \n    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n    affineVertex = primaryMatrix * affineVertex;\n    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n \n    varTextureCoordinate = (secondaryMatrix * textureCoordinate).xy;\n    varTextureScale = 1.0 / targetSize;\n    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n}\n";

    /**
     * cubicValue gives four B-spline weights that sum to 1. Each weight pair becomes one offset
     * between two texels so linear filtering blends the pair, giving four fetches instead of
     * sixteen; for fx = 0 the weights are 1/6, 4/6, 1/6, 0, so s.x = 5/6, offset.x = texel - 0.5 +
     * 0.8 = texel + 0.3, and sx = 5/6 is the weight of the fetch at offset.x.
     */
    static public final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\nvarying highp vec2 varTextureCoordinateBicubic;\nvarying highp vec2 varTextureScale;\n\nuniform sampler2D inputTexture;\nuniform bool resizable;\nuniform bool premultipliedAlphaEnabled;\n\nuniform bool clipEnabled;\n\nhighp vec4 cubicValue(highp float x){\n    highp float x2 = x * x;\n    highp float x3 = x2 * x;\n    highp vec4 w;\n\n    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n    w.w =  x3;\n    \n    return w / 6.0;\n}\n\nvoid main()\n{\n    lowp vec4 resultColor;\n\n    if(resizable){\n        highp float fx = fract(varTextureCoordinateBicubic.x);\n        highp float fy = fract(varTextureCoordinateBicubic.y);\n        highp vec2 textureCoordinate = vec2(varTextureCoordinateBicubic.x - fx,\n                                            varTextureCoordinateBicubic.y - fy);\n        highp vec4 xcubic = cubicValue(fx);\n        highp vec4 ycubic = cubicValue(fy);\n\n        highp vec4 c = vec4(textureCoordinate.x - 0.5,\n                            textureCoordinate.x + 1.5, \n                            textureCoordinate.y - 0.5,\n                            textureCoordinate.y + 1.5);\n\n        highp vec4 s = vec4(xcubic.x + xcubic.y,\n                            xcubic.z + xcubic.w,\n                            ycubic.x + ycubic.y,\n                            ycubic.z + ycubic.w);\n\n        highp vec4 offset = c + vec4(xcubic.y,\n                                     xcubic.w,\n                                     ycubic.y,\n                                     ycubic.w) / s;\n\n        lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTextureScale);\n        lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTextureScale);\n        lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTextureScale);\n        lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTextureScale);\n\n        highp float sx = s.x / (s.x + s.y);\n        highp float sy = s.z / (s.z + s.w);\n\n        resultColor = mix(mix(sample3, sample2, sx),\n                          mix(sample1, sample0, sx), sy);\n    }   \n    else {\n        resultColor = texture2D(inputTexture, varTextureCoordinate);\n    } \n\n    if(!clipEnabled ||\n       (varTextureCoordinate.x <= 1.0 && varTextureCoordinate.x >= 0.0 &&\n        varTextureCoordinate.y <= 1.0 && varTextureCoordinate.y >= 0.0)) \n    {\n        if(premultipliedAlphaEnabled){\n            if(resultColor.a > 0.001)\n                gl_FragColor = vec4(resultColor.rgb / resultColor.a, resultColor.a);\n            else\n                gl_FragColor = vec4(0.0);\n        }\n        else {\n            gl_FragColor = resultColor;\n        }\n    }\n    else {\n        gl_FragColor = vec4(0.0, 0.0, 0.0, resultColor.a);\n    }\n}";

    protected int mTextureSizeUniformId;
    /**
     * Float copy of the last source size, kept across calls that carry no size.
     */
    protected AGSizeF mTextureSize;

    protected int mResizableUniformId;
    /**
     * True when the source size differs from mTargetSize; calls without size information leave it
     * unchanged.
     */
    protected boolean mResizable;

    protected GLRenderBufferAdditionalBicubic() {}

    public GLRenderBufferAdditionalBicubic(GLContext context, boolean checkGlError) {
        this();
        initContext(context, checkGlError);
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
    protected void initProgramBack() {
        super.initProgramBack();

        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");

        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }

    @Override
    public void updateData(OptionMap data, GLBuffer fromBuffer) {
        super.updateData(data, fromBuffer);

        // The size comes from the first of buffer, texture or size present; an id without a size
        // leaves the previous size and flag in place.
        if (data.containsKey("buffer") ||
                data.containsKey("texture") ||
                (data.containsKey("id") && data.containsKey("size"))) {

            AGSize textureSize;

            // Boolean for resizable.
            if (data.containsKey("buffer")) {
                textureSize = ((GLBuffer) data.get("buffer")).getSize();
            }
            else if (data.containsKey("texture")) {
                textureSize = ((GLTexture) data.get("texture")).size;
            }
            else {
                textureSize = (AGSize) data.get("size");
            }

            // A 640x480 source with a 640x480 mTargetSize sets this false, so the shader takes the
            // direct sample path.
            mResizable = !textureSize.equals(mTargetSize);
            mTextureSize = textureSize.toFloatSize();
        }

        // Bicubic sampling runs only when the source is resizable.
        GLES20.glUniform1i(mResizableUniformId, mResizable ? 1 : 0);

        // Sent on every call, including ones that did not change it, so the shader always sees the
        // last known size.
        GLES20.glUniform2f(mTextureSizeUniformId, mTextureSize.width, mTextureSize.height);
    }

}
