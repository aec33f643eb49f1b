/*
 * Draws a textured quad whose fragment stage either takes one texture sample or rebuilds the image
 * from four fetches weighted by cubic B-spline weights. The vertex stage maps positions from -1..1
 * into 0..1, applies primaryMatrix there and maps back. It also passes on the texel scale and a
 * texel-space coordinate that the bicubic branch needs. The Java side supplies both sources and,
 * after the inherited program setup, looks up the texture-size and resizable uniforms that drawing
 * code sets before each draw.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;

/**
 * Subclasses such as GLRenderCrop reuse this program and write textureSize and resizable before
 * each draw.
 */
public class GLRenderBufferBicubic extends GLRenderBuffer {

    /**
     * Leaves the context unset so that subclass constructors can chain here and call initContext
     * themselves.
     */
    protected GLRenderBufferBicubic() {

    }

    public GLRenderBufferBicubic(GLContext ctx, boolean isBindGLContext) {
        this();
        initContext(ctx, isBindGLContext);
    }

    // Shader
    protected String vertexText() {
        return VERTEX;
    }
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Location of textureSize; the vertex shader uses 1/size as the fetch scale and
     * coord*size-0.5, which puts texel centres on whole numbers, so the centre of texel 3 in a
     * 256-wide texture (3.5/256) maps to 3.0.
     */
    protected int mTextureSizeUniformId;
    /**
     * Location of the resizable flag; 0 selects the single texture2D lookup, non-zero the
     * four-fetch bicubic path.
     */
    protected int mResizableUniformId;

    /**
     * Looks up the two extra locations in mProgramId after the inherited setup;
     * glGetUniformLocation returns -1 for a name not active in the program, and glUniform calls
     * with -1 are silently ignored.
     */
    protected void initProgramBack() {
        super.initProgramBack();

        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }

    // SOURCE
    public static final String VERTEX =
            /* Attributes */
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +

            /* User Defined Uniforms */
            "uniform highp vec2 textureSize;\n" +
            "\n" +

            /* Varyings */
            "varying vec2 varTextureCoordinate;\n" +

            /* Bicubic Varyings */
            "varying vec2 varTextureCoordinateBicubic;\n" +
            "varying vec2 varTextureScale;\n" +
            "\n" +

            /* Uniforms */
            "uniform mat4 primaryMatrix;\n" +
            "\n" +

            "void main()\n" +
            "{\n" +
            "    highp vec2 targetSize = textureSize;\n" +
            " \n" +
            "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
            "    affineVertex = primaryMatrix * affineVertex;\n" +
            "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
            " \n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varTextureScale = 1.0 / targetSize;\n" +
            "    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n" +
            "}\n";

    /**
     * In the resizable path, fract splits the texel-space coordinate into whole texel i and
     * fraction f, and cubicValue gives four weights summing to 1 for any f. Each weight pair
     * becomes one fetch placed w1/(w0+w1) or w3/(w2+w3) of the way between two texels, so a
     * linearly filtered fetch blends the pair. The four fetches are then mixed by w0+w1 and w2+w3.
     * For f=0 the weights are 1/6, 4/6, 1/6, 0, so one fetch sits 0.8 from texel i-1 toward i,
     * weighted 5/6. With premultiplied alpha, alpha at or below 0.001 yields transparent black.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varTextureCoordinateBicubic;\n" +
            "varying highp vec2 varTextureScale;\n" +
            "\n" +

            "uniform sampler2D inputTexture;\n" +
            "uniform bool resizable;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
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
            "    lowp vec4 resultColor;\n" +
            "\n" +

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

            "        resultColor = mix(mix(sample3, sample2, sx),\n" +
            "                          mix(sample1, sample0, sx), sy);\n" +
            "    }   \n" +
            "    else {\n" +
            "        resultColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    } \n" +
            "\n" +

            "    if(premultipliedAlphaEnabled){\n" +
            "        if(resultColor.a > 0.001)\n" +
            "            gl_FragColor = vec4(resultColor.rgb / resultColor.a, resultColor.a * opacity);\n" +
            "        else\n" +
            "            gl_FragColor = vec4(0.0);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = vec4(resultColor.rgb, resultColor.a * opacity);\n" +
            "    }\n" +
            "}";
}
