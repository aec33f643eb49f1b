/*
 * Draws one input texture onto a four-vertex triangle strip, scaling its alpha by an opacity and
 * optionally dividing premultiplied color back out by alpha. The quad's positions and texture
 * coordinates can be edited at runtime from bracketed, comma-separated text. initValuesFront
 * resets state and takes the renderer's default position and coordinate buffers. initValuesBack
 * looks up the shader uniforms in the program, and renderInputOptionMap binds the input texture,
 * uploads the uniforms and draws. The change* methods parse and check their input, then hand at
 * least eight floats (four x,y or s,t pairs) to GLUtil.setFloatBuffer through the atomic
 * references.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;
import android.util.Log;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderDebugCustom extends GLRender {

    /**
     * Multiplies the sampled alpha in the shader; 1.0 leaves alpha as sampled.
     */
    protected float mOpacity;
    protected boolean mPremultipliedAlphaEnabled;

    protected FloatBuffer mPositionVertices;
    protected FloatBuffer mTextureCoordinates;

    /**
     * The change* methods write new vertex data through these references with
     * GLUtil.setFloatBuffer.
     */
    protected AtomicReference<FloatBuffer> mRefPositionVertices;
    protected AtomicReference<FloatBuffer> mRefTextureCoordinates;

    /**
     * Uniform locations are set to -1 in initValuesFront and filled from mProgramId in
     * initValuesBack.
     */
    protected int mInputTextureUniformId;

    protected int mPremultipliedAlphaEnabledUniformId;

    protected int mOpacityUniformId;

    protected GLRenderDebugCustom() {
        super();
    }

    /**
     * The flag is passed unchanged to initContext together with the context.
     */
    public GLRenderDebugCustom(
            GLContext glContext,
            boolean context) {
        this();
        initContext(glContext, context);
    }

    @Override
    protected String fragmentText() {
        // With premultipliedAlphaEnabled, a texel with rgb 0.4 and alpha 0.5 comes out as rgb 0.8
        // with alpha 0.5 times opacity. Alpha at or below 0.001 gives transparent black instead of
        // dividing by a value near zero. Otherwise rgb passes through and only alpha is scaled.
        return "" +
                "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "uniform bool premultipliedAlphaEnabled;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "\n" +
                "    if(premultipliedAlphaEnabled){\n" +
                "        if(inputColor.a > 0.001)\n" +
                "            gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);\n" +
                "        else\n" +
                "            gl_FragColor = vec4(0.0);\n" +
                "    }\n" +
                "    else {\n" +
                "          gl_FragColor = vec4(inputColor.r, inputColor.g, inputColor.b, inputColor.a * opacity);\n" +
                "    }\n" +
                "}";
    }

    @Override
    public void initValuesBack() {
        super.initValuesBack();

        mTransformMode = GLTransformMode.NONE;

        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mPremultipliedAlphaEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "premultipliedAlphaEnabled");

        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
    }

    @Override
    public void initValuesFront() {
        super.initValuesFront();

        mOpacity = 1.0f;
        mPremultipliedAlphaEnabled = false;

        mPremultipliedAlphaEnabledUniformId = -1;

        mInputTextureUniformId = -1;

        mOpacityUniformId = -1;

        // The quad starts from the renderer's default positions and texture coordinates.
        mPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        mRefPositionVertices = new AtomicReference<>(mPositionVertices);
        mRefTextureCoordinates = new AtomicReference<>(mTextureCoordinates);
    }

    @Override
    public void renderInputOptionMap(OptionMap om, GLBuffer outputBuffer) {

        // Without a "buffer" or "id" entry there is no texture to sample, so nothing is drawn.
        if (!om.containsKey("buffer") && !om.containsKey("id")) {
            return;
        }

        // Unit 2 must match the value 2 written to the inputTexture sampler below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

        // A "buffer" entry wins over "id" when both are present; "id" must hold an Integer texture
        // name or the cast fails.
        if (om.containsKey("buffer")) {
            GLBuffer outLastOutputGLBuffer = (GLBuffer) om.get("buffer");
            GLES20.glBindTexture(getBindingInputTarget(), outLastOutputGLBuffer.getTextureId());
        } else {
            int lastOutputGLId = (int) om.get("id");
            GLES20.glBindTexture(getBindingInputTarget(), lastOutputGLId);
        }

        GLES20.glUniform1i(mInputTextureUniformId, 2);
        GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, (mPremultipliedAlphaEnabled ? 1 : 0));
        GLES20.glUniform1f(mOpacityUniformId, mOpacity);

        // Each vertex reads two floats, so the four-vertex draw consumes eight floats from each
        // buffer.
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinding leaves texture unit 2 empty for whatever draws next.
        GLES20.glBindTexture(getBindingInputTarget(), 0);
    }

    @Override
    public boolean defaultClearOptionEnabled() {
        return true;
    }

    @Override
    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    @Override
    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    /**
     * For example, "[-1, -1, 1, -1, -1, 1, 1, 1]" parses to eight floats and replaces the quad
     * positions. A shorter list is ignored, and a non-numeric entry throws NumberFormatException.
     */
    public void changePositionText(String text) {

        Log.e(TAG, "> " + text);

        List<Float> allFloatList = convertFloatList(text);

        if(allFloatList.size() >= 8) {
            changePositionVertices(allFloatList);
        }
    }

    public void changePositionVertices(List<Float> vertices) {

        if(vertices.size() >= 8) {
            GLUtil.setFloatBuffer(mRefPositionVertices, vertices);
        }
    }

    /**
     * Keeps the four coordinate pairs in the order given.
     */
    public void changeTextureCoordinates(List<Float> coordinates) {

        List<Integer> indices = new ArrayList<>();
        indices.add(0);
        indices.add(1);
        indices.add(2);
        indices.add(3);

        changeTextureCoordinates(coordinates, indices);
    }

    /**
     * Reorders the first four s,t pairs so that output pair k is coordinates pair indices[k]. For
     * example, indices [1, 0, 3, 2] on [a0,b0,a1,b1,a2,b2,a3,b3] give [a1,b1,a0,b0,a3,b3,a2,b2].
     * An index whose pair lies past the end of coordinates throws IndexOutOfBoundsException. Fewer
     * than eight floats or four indices change nothing.
     */
    public void changeTextureCoordinates(List<Float> coordinates, List<Integer> indices) {

        if(coordinates.size() >= 8 && indices.size() >= 4) {

            List<Float> finalList = new ArrayList<>();

            for(int index = 0; index < 4; index++) {

                int sIndex = indices.get(index);

                int dIndex = index*2;
                int eIndex = sIndex*2;

                // dIndex always equals the list's current size, so both calls append.
                finalList.add(dIndex, coordinates.get(eIndex));
                finalList.add(dIndex+1, coordinates.get(eIndex+1));
            }

            GLUtil.setFloatBuffer(mRefTextureCoordinates, finalList);
        }
    }

    /**
     * The default indices string keeps the pairs in identity order.
     */
    public void changeTextureText(String coordinatesText) {
         changeTextureText(coordinatesText, "[0, 1, 2, 3]");
    }

    /**
     * Logs both strings at error level before parsing them.
     */
    public void changeTextureText(String coordinatesText, String indicesText) {

        Log.e(TAG, "> " + coordinatesText + " | " + indicesText);

        List<Float> allCoordinatesList = convertFloatList(coordinatesText);
        List<Integer> allIndicesList;

        if(allCoordinatesList.size() >= 8) {

            allIndicesList = convertIntegerList(indicesText);

            // An indices string with fewer than four entries falls back to identity order instead
            // of cancelling the change.
            if(allIndicesList.size() >= 4) {
                changeTextureCoordinates(allCoordinatesList, allIndicesList);
            }
            else {
                changeTextureCoordinates(allCoordinatesList);
            }
        }
    }

    /**
     * Removes every '[', ']' and space, splits on commas and parses each piece, so "[0.5, 1]"
     * becomes "0.5,1" and then [0.5, 1.0]. An empty piece, as from "" or "1,,2", makes
     * Float.parseFloat throw NumberFormatException.
     */
    private List<Float> convertFloatList(String text) {

        String cStringFormat = text;
        cStringFormat = cStringFormat.replace("[", "");
        cStringFormat = cStringFormat.replace("]", "");
        cStringFormat = cStringFormat.replaceAll(" ", "");

        String[] allPositionsString = cStringFormat.split(",");

        List<Float> allPositionsList = new ArrayList<>();

        for(int i = 0; i < allPositionsString.length; i++) {
            allPositionsList.add(i, Float.parseFloat(allPositionsString[i]));
        }

        return allPositionsList;
    }

    /**
     * Parses the same way as convertFloatList but with Integer.parseInt, so a piece such as "1.0"
     * throws NumberFormatException.
     */
    private List<Integer> convertIntegerList(String text) {

        String cStringFormat = text;
        cStringFormat = cStringFormat.replace("[", "");
        cStringFormat = cStringFormat.replace("]", "");
        cStringFormat = cStringFormat.replaceAll(" ", "");

        String[] allIndicesString = cStringFormat.split(",");

        List<Integer> allIndicesList = new ArrayList<>();

        for(int i = 0; i < allIndicesString.length; i++) {
            allIndicesList.add(i, Integer.parseInt(allIndicesString[i]));
        }

        return allIndicesList;
    }
}
