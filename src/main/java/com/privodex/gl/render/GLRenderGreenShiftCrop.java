/*
 * Draws one input texture as a quad through an OpenGL ES 2.0 program whose fragment shader can
 * repair the border of the image: fragments outside a rect inset from the input's edges take their
 * colour character from the nearest texel inside that rect. renderInputOptionMap reads the texture
 * source, sizes, edge, matrix, blend flag and texture frame from an OptionMap, uploads them as
 * uniforms and vertex attributes, then draws a four-vertex triangle strip. The edge is a field
 * kept between calls, so an edge set once keeps applying until another AGEdgeF arrives.
 * initValuesFront must have run before drawing, since it allocates the edge and matrix arrays that
 * the draw writes into, and the uniform locations come from initValuesBack.
 */
package com.privodex.gl.render;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Relies on inherited state such as mProgramId, the opacity and premultiplied-alpha flags, the
 * vertex buffers and the attribute ids, and adds the shift uniforms and a second transform matrix.
 */
public class GLRenderGreenShiftCrop extends GLRenderBuffer {

    /**
     * varInputResolution is the fragment's texel position. When greenShiftEnabled is set, a
     * position left of greenShiftLeft or right of greenShiftRight has its sample x moved to the
     * centre of the first or last column inside the rect. The same happens for y with top and
     * bottom. For example, left 10 on a 1920-wide input samples at 10.5/1920. A moved sample gives
     * the fragment its green channel, then its hue and chroma through the HCY conversion. The
     * fragment keeps the luma computed after that green swap. With premultiplied alpha, rgb is
     * divided by alpha, and alpha at or below 0.001 gives transparent black. Otherwise opacity
     * scales alpha.
     */
    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varInputResolution;\n" +
            "varying highp vec2 varInputResultSize;\n" +
            "varying highp vec2 varInputTextureSize;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "\n" +
            "uniform bool greenShiftEnabled;\n" +
            "uniform highp float greenShiftLeft;\n" +
            "uniform highp float greenShiftRight;\n" +
            "uniform highp float greenShiftTop;\n" +
            "uniform highp float greenShiftBottom;\n\n" +
            "" +
            "highp vec3 convertRGBToHSV(highp vec3 color)\n" +
            "{\n" +
            "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
            "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
            "    \n" +
            "    highp float d = q.x - min(q.w, q.y);\n" +
            "    highp float e = 1.0e-10;\n" +
            "    \n" +
            "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
            "}\n" +
            "\n" +
            "highp vec2 convertRGBToHV(highp vec3 color)\n" +
            "{\n" +
            "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
            "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
            "    \n" +
            "    highp float d = q.x - min(q.w, q.y);\n" +
            "    highp float e = 1.0e-10;\n" +
            "    \n" +
            "    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertHSVToRGB(highp vec3 color)\n" +
            "{\n" +
            "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
            "    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);\n" +
            "    \n" +
            "    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertHueToRGB(highp float hue)\n" +
            "{\n" +
            "    highp float r = abs(hue * 6.0 - 3.0) - 1.0;\n" +
            "    highp float g = 2.0 - abs(hue * 6.0 - 2.0);\n" +
            "    highp float b = 2.0 - abs(hue * 6.0 - 4.0);\n" +
            "    return clamp(vec3(r, g, b), 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertRGBToHCV(highp vec3 color)\n" +
            "{\n" +
            "    // Based on work by Sam Hocevar and Emil Persson\n" +
            "    highp float e = 1.0e-10;\n" +
            "    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);\n" +
            "    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);\n" +
            "    highp float c = q.x - min(q.w, q.y);\n" +
            "    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);\n" +
            "    return clamp(vec3(h, c, q.x), 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertRGBToHCY(highp vec3 color)\n" +
            "{\n" +
            "    // Corrected by David Schaeffer\n" +
            "    highp vec3 hcv = convertRGBToHCV(color);\n" +
            "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
            "    \n" +
            "    highp float y = dot(color, k);\n" +
            "    highp float z = dot(convertHueToRGB(hcv.x), k);\n" +
            "    highp float e = 1.0e-10;\n" +
            "    \n" +
            "    if(y < z) {\n" +
            "        hcv.y *= z / (e + y);\n" +
            "    }\n" +
            "    else {\n" +
            "        hcv.y *= (1.0 - z) / (e + 1.0 - y);\n" +
            "    }\n" +
            "    \n" +
            "    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertHCYToRGB(highp vec3 color)\n" +
            "{\n" +
            "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
            "\n" +
            "    if(color.z < 1.0){\n" +
            "        highp vec3 rgb = convertHueToRGB(color.x);\n" +
            "        highp float z = dot(rgb, k);\n" +
            "        if(color.z < z) {\n" +
            "            color.y *= color.z / z;\n" +
            "        }\n" +
            "        else if(z < 1.0) {\n" +
            "            color.y *= (1.0 - color.z) / (1.0 - z);\n" +
            "        }\n" +
            "        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);\n" +
            "    }\n" +
            "    else {\n" +
            "        return vec3(1.0, 1.0, 1.0);\n" +
            "    }\n" +
            "}\n\n" +
            "" +
            "void main()\n" +
            "{\n" +
            "    bool shiftEnabled = false;\n" +
            "    lowp vec4 shiftingColor;\n" +
            "    lowp vec4 resultColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    lowp vec2 shiftCoordinate = varTextureCoordinate;\n" +
            "\n" +
            "    highp vec3 shiftingHCY;\n" +
            "    highp vec3 resultHCY;\n" +
            "\n" +
            "    if(greenShiftEnabled){\n" +
            "        if(greenShiftLeft > varInputResolution.x) {\n" +
            "            shiftEnabled = true;\n" +
            "            shiftCoordinate.x = (greenShiftLeft + 0.5) / varInputTextureSize.x;\n" +
            "        }\n" +
            "        else if(greenShiftRight < varInputResolution.x) {\n" +
            "            shiftEnabled = true;\n" +
            "            shiftCoordinate.x = (greenShiftRight - 0.5) / varInputTextureSize.x;\n" +
            "        }\n" +
            "\n" +
            "        if(greenShiftTop > varInputResolution.y) {\n" +
            "            shiftEnabled = true;\n" +
            "            shiftCoordinate.y = (greenShiftTop + 0.5) / varInputTextureSize.y;\n" +
            "        }\n" +
            "        else if(greenShiftBottom < varInputResolution.y) {\n" +
            "            shiftEnabled = true;\n" +
            "            shiftCoordinate.y = (greenShiftBottom - 0.5) / varInputTextureSize.y;\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    if(shiftEnabled) {\n" +
            "        shiftingColor = texture2D(inputTexture, shiftCoordinate);\n" +
            "        shiftingHCY = convertRGBToHCY(shiftingColor.rgb);\n" +
            "        resultColor.g = shiftingColor.g;\n" +
            "        resultHCY = convertRGBToHCY(resultColor.rgb);\n" +
            "        resultHCY.x = shiftingHCY.x;\n" +
            "        resultHCY.y = shiftingHCY.y;\n" +
            "        resultColor.rgb = convertHCYToRGB(resultHCY);\n" +
            "    }\n" +
            "\n" +
            "    if(premultipliedAlphaEnabled) {\n" +
            "        if(resultColor.a > 0.001)\n" +
            "            gl_FragColor = vec4(resultColor.rgb / resultColor.a, resultColor.a * opacity);\n" +
            "        else\n" +
            "            gl_FragColor = vec4(0.0);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = vec4(resultColor.rgb, resultColor.a * opacity);\n" +
            "    }\n" +
            "}\n";

    /**
     * Positions are mapped from the -1..1 clip range to 0..1, then primaryMatrix and
     * secondaryMatrix are applied, then they are mapped back. The matrices therefore work in
     * unit-square space with the centre at 0.5. w is reset to 1 without a divide, so any
     * projective part of the matrices is dropped. varInputResolution is the texture coordinate
     * scaled by inputTextureSize: for example, 0.5 on a 1920-wide input gives 960.
     */
    public static final String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 inputTextureSize;\n" +
            "uniform highp vec2 inputResultSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varInputResolution;\n" +
            "varying vec2 varInputResultSize;\n" +
            "varying vec2 varInputTextureSize;\n" +
            "\n" +
            "uniform mat4 primaryMatrix;\n" +
            "uniform mat4 secondaryMatrix;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
            "    affineVertex = secondaryMatrix * primaryMatrix * affineVertex;\n" +
            "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
            " \n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varInputResolution = textureCoordinate.xy * inputTextureSize;\n" +
            "    varInputResultSize = inputResultSize;\n" +
            "    varInputTextureSize = inputTextureSize;\n" +
            "}\n";

    /**
     * Locations of the two size uniforms. inputTextureSize also serves as the divisor the fragment
     * shader uses to turn texel positions back into texture coordinates.
     */
    protected int mInputTextureSizeUniformId;
    protected int mInputResultSizeUniformId;

    /**
     * Locations of the shift flag and the four rect sides, filled from mGreenShiftEdge on every
     * draw.
     */
    protected int mGreenShiftEnabledUniformId;
    protected int mGreenShiftLeftUniformId;
    protected int mGreenShiftTopUniformId;
    protected int mGreenShiftRightUniformId;
    protected int mGreenShiftBottomUniformId;

    /**
     * Location of secondaryMatrix, which the vertex shader applies after primaryMatrix.
     */
    protected int mSecondaryMatrixUniformId;

    /**
     * Both are 4x4 column-major arrays in android.opengl.Matrix layout. mVerticalFlipMatrix starts
     * as identity, while mSecondaryMatrix is rebuilt from identity on every draw.
     */
    protected float[] mVerticalFlipMatrix;
    protected float[] mSecondaryMatrix;

    /**
     * Replaced only when the options hold an AGEdgeF under "edge", so later draws without one
     * reuse the last edge.
     */
    protected AGEdgeF mGreenShiftEdge;

    /**
     * Builds the object without a GL context; the public constructor chains through it and then
     * calls initContext.
     */
    protected GLRenderGreenShiftCrop () {
    }

    /**
     * Sets up the context right away with the given context and blend flag.
     */
    public GLRenderGreenShiftCrop(GLContext glContext, boolean blendEnabled) {
        this();
        initContext(glContext, blendEnabled);
    }

    /**
     * Calls super first, then reads the locations of the uniforms this shader adds from
     * mProgramId. glGetUniformLocation gives -1 for a name the linked program lacks, and glUniform
     * calls on location -1 have no effect.
     */
    public void initValuesBack() {
        super.initValuesBack();

        mInputTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTextureSize");
        mInputResultSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "inputResultSize");

        mGreenShiftEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "greenShiftEnabled");
        mGreenShiftLeftUniformId = GLES20.glGetUniformLocation(mProgramId, "greenShiftLeft");
        mGreenShiftTopUniformId = GLES20.glGetUniformLocation(mProgramId, "greenShiftTop");
        mGreenShiftRightUniformId = GLES20.glGetUniformLocation(mProgramId, "greenShiftRight");
        mGreenShiftBottomUniformId = GLES20.glGetUniformLocation(mProgramId, "greenShiftBottom");

        mSecondaryMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryMatrix");
    }

    /**
     * Allocates the edge and both matrices, which renderInputOptionMap then overwrites in place
     * instead of allocating per draw.
     */
    public void initValuesFront() {
        super.initValuesFront();

        mGreenShiftEdge = new AGEdgeF();

        mVerticalFlipMatrix = new float[16];
        mSecondaryMatrix = new float[16];

        Matrix.setIdentityM(mVerticalFlipMatrix, 0);
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap,
                                     GLBuffer outputBuffer) {

        // Runs before the source check, so it happens even when nothing is drawn.
        updateData(optionMap, outputBuffer);

        // Draws only when a source is given: "buffer", "texture", or "id" together with "size".
        // Otherwise the call ends after updateData.
        if(optionMap.containsKey("buffer") ||
                optionMap.containsKey("texture") ||
                (optionMap.containsKey("id") && optionMap.containsKey("size"))) {

            // The zero sizes stay when the "size" entry is not an AGSize and no "input_size" or
            // "result_size" follows. A zero input size gives an empty edge rect.
            int inputTextureId = -1;
            AGSize inputSize = AGSize.zero();
            AGSize resultSize = AGSize.zero();

            // A non-AGEdgeF value under "edge" is ignored and the previous edge stays.
            if(optionMap.containsKey("edge")) {
                Object object = optionMap.get("edge");
                if(object instanceof AGEdgeF) {
                    AGEdgeF edgeF = (AGEdgeF) object;
                    mGreenShiftEdge.set(edgeF);
                }
            }

            // Reset so a draw without "matrix" uses identity. A shorter array overwrites only its
            // first entries: 12 values leave entries 12 to 15 at 0, 0, 0, 1. Entries past 16 are
            // ignored.
            Matrix.setIdentityM(mSecondaryMatrix, 0);
            if(optionMap.containsKey("matrix")) {
                Object object = optionMap.get("matrix");
                if(object instanceof float[]) {
                    float[] inputMatrix = (float[]) object;
                    for (int i = 0; i < inputMatrix.length; i++) {
                        if(i < mSecondaryMatrix.length) {
                            mSecondaryMatrix[i] = inputMatrix[i];
                        }
                        else {
                            break;
                        }
                    }
                }
            }
            // Post-multiplying by mVerticalFlipMatrix makes it act on a vertex before the given
            // matrix does.
            Matrix.multiplyMM(mSecondaryMatrix, 0, mSecondaryMatrix, 0, mVerticalFlipMatrix, 0);
            GLES20.glUniformMatrix4fv(mSecondaryMatrixUniformId, 1, false, mSecondaryMatrix, 0);

            if(optionMap.containsKey("buffer") ||
                    optionMap.containsKey("texture")) {

                // "buffer" wins when both "buffer" and "texture" are present. Either source sets
                // both the input and result size to its own size.
                if(optionMap.containsKey("buffer")) {
                    Object object = optionMap.get("buffer");
                    GLBuffer glBuffer = (GLBuffer) object;

                    inputSize = glBuffer.getSize().clone();
                    resultSize = inputSize.clone();
                    inputTextureId = glBuffer.getTextureId();
                }
                else {
                    Object object = optionMap.get("texture");
                    GLTexture glTexture = (GLTexture) object;

                    inputSize = glTexture.size.clone();
                    resultSize = inputSize.clone();
                    inputTextureId = glTexture.getId();
                }

            }
            else {
                // Reached only when "id" and "size" are both present. The "id" entry is cast to
                // Integer.
                Object object = optionMap.get("id");
                inputTextureId = (Integer) object;

                if(optionMap.containsKey("size")) {
                    object = optionMap.get("size");
                    if(object instanceof AGSize) {
                        inputSize = ((AGSize) object).clone();
                        resultSize = inputSize.clone();
                    }
                }
            }

            // These overrides take the given objects directly. input_size sets both the shader's
            // texel scale and the rect the edge is applied to.
            if(optionMap.containsKey("input_size")) {
                Object object = optionMap.get("input_size");
                inputSize = (AGSize) object;
            }

            if(optionMap.containsKey("result_size")) {
                Object object = optionMap.get("result_size");
                resultSize = (AGSize) object;
            }

            boolean blendEnabled = false;
            // Blending is switched on only for this draw. Colour uses source alpha over one minus
            // source alpha, while the destination alpha gains source alpha squared; for example,
            // 0.5 over 1.0 gives 1.25, clamped to 1 in a normalized target.
            if(optionMap.containsKey("blend")) {
                Object object = optionMap.get("blend");
                blendEnabled = (boolean) object;

                if(blendEnabled) {
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFuncSeparate (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                }
            }

            // Activate texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            // The texture is bound on unit 2 so the sampler value below matches. Changing the unit
            // means changing that value too.
            GLES20.glBindTexture(getBindingInputTarget(), inputTextureId);
            // Must equal the unit index made active above, so the sampler reads the bound texture.
            GLES20.glUniform1i(mInputTextureUniformId, 2);
            GLES20.glUniform2f(mInputTextureSizeUniformId, inputSize.width, inputSize.height);
            GLES20.glUniform2f(mInputResultSizeUniformId, resultSize.width, resultSize.height);
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);
            // The shift runs only when an edge is set. The shader takes the edges as texel
            // positions, so the insets are turned into the rect they leave inside the input.
            RectF greenShiftRect = mGreenShiftEdge.getEdgeRectF(new RectF(0, 0, inputSize.width, inputSize.height));
            // The existing comment's rule in numbers: a rect from 10 to 1910 on a 1920-wide input
            // sends a fragment at texel x 1915.5 to sample 1909.5/1920, the centre of column 1909.
            // The four sides are uploaded even when the flag is off.
            GLES20.glUniform1i(mGreenShiftEnabledUniformId, mGreenShiftEdge.isValid() ? 1 : 0);
            GLES20.glUniform1f(mGreenShiftLeftUniformId, greenShiftRect.left);
            GLES20.glUniform1f(mGreenShiftTopUniformId, greenShiftRect.top);
            GLES20.glUniform1f(mGreenShiftRightUniformId, greenShiftRect.right);
            GLES20.glUniform1f(mGreenShiftBottomUniformId, greenShiftRect.bottom);

            // Update vertex attributes.
            GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
            // The AGRectF replaces the default coordinates for this draw only, since a draw
            // without it copies the defaults back in.
            if(optionMap.containsKey("texture_frame")) {
                AGRectF textureFrame = (AGRectF) optionMap.get("texture_frame");
                GLUtil.setFloatBuffer(mRefTextureCoordinates, textureFrame);
            }
            else {
                GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);
            }

            // Update values.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
            // Like the positions, the coordinates are two tightly packed floats per vertex. Each
            // buffer therefore needs four x, y pairs for the strip.
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

            // Update value callback.
            updateDataForDraw(
                    new AtomicReference<FloatBuffer>(mPositionVertices),
                    new AtomicReference<FloatBuffer>(mTextureCoordinates));

            // Drawing.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // Switches blending off only when this call switched it on. A missing or false "blend"
            // leaves the blend state as earlier calls set it.
            if(blendEnabled) {
                GLES20.glDisable(GLES20.GL_BLEND);
            }

            // Unbinding.
            GLES20.glBindTexture(getBindingInputTarget(), 0);
        }
    }

    /**
     * Returns the vertex source. Its uniform names inputTextureSize, inputResultSize and
     * secondaryMatrix must match the names looked up in initValuesBack.
     */
    protected String vertexText() {
        return VERTEX;
    }

    /**
     * Returns the fragment source. Its greenShift uniform names must match the names looked up in
     * initValuesBack, or those uploads are dropped.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
