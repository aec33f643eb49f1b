/*
 * Draws one input texture onto a four-vertex triangle strip with an opacity and
 * premultiplied-alpha shader. On every draw it rebuilds either the positions or the texture
 * coordinates from the current transform mode. The Mode picks which of the two buffers is rebuilt.
 * It also picks whether that buffer comes from a per-mode table in GLUtil or from the default
 * buffer passed through GLUtilNormalize; the other buffer stays at the renderer's default. Because
 * this work happens inside renderInputOptionMap, a setTransformMode call takes effect on the next
 * draw.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderDebugFixed extends GLRender {

    /**
     * POSITION and TEXTURE read a ready table from GLUtil; the _NORMALIZE variants start from the
     * default buffer and normalize it for mTransformMode.
     */
    public enum Mode {
        POSITION_NORMALIZE,
        TEXTURE_NORMALIZE,
        POSITION,
        TEXTURE,
    }

    protected float mOpacity;
    protected boolean mPremultipliedAlphaEnabled;

    /**
     * Set to TEXTURE in initValuesFront.
     */
    protected Mode mMode;

    protected FloatBuffer mPositionVertices;
    protected FloatBuffer mTextureCoordinates;

    /**
     * Read by renderInputOptionMap on every draw; initValuesBack resets it to NONE.
     */
    protected GLTransformMode mTransformMode;


    protected AtomicReference<FloatBuffer> mRefPositionVertices;
    protected AtomicReference<FloatBuffer> mRefTextureCoordinates;

    protected int mInputTextureUniformId;

    protected int mPremultipliedAlphaEnabledUniformId;

    protected int mOpacityUniformId;

    protected GLRenderDebugFixed() {
        super();
    }

    public GLRenderDebugFixed(
            GLContext glContext,
            boolean context) {
        this();
        initContext(glContext, context);
    }

    @Override
    protected String fragmentText() {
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

        mMode = Mode.TEXTURE;

        mOpacity = 1.0f;
        mPremultipliedAlphaEnabled = false;

        mPremultipliedAlphaEnabledUniformId = -1;

        mInputTextureUniformId = -1;

        mOpacityUniformId = -1;

        // These are only starting contents: whichever reference the current mode uses is refilled
        // before it is drawn.
        mPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        mRefPositionVertices = new AtomicReference<>(mPositionVertices);
        mRefTextureCoordinates = new AtomicReference<>(mTextureCoordinates);
    }

    @Override
    public void renderInputOptionMap(OptionMap om, GLBuffer outputBuffer) {

        // No "buffer" or "id" entry means no input texture, so nothing is drawn.
        if (!om.containsKey("buffer") && !om.containsKey("id")) {
            return;
        }

        // Texture unit 2 matches the sampler value 2 set just below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

        // "buffer" takes precedence over "id" when both are present; "id" must hold an Integer.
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

        // Position modes keep the default texture coordinates and replace only the positions.
        if(mMode == Mode.POSITION || mMode == Mode.POSITION_NORMALIZE) {
            if(mMode == Mode.POSITION) {
                GLUtil.setFloatBuffer(mRefPositionVertices, GLUtil.getPositionVerticesForTransformMode(mTransformMode));
            }
            else {
                // Refilling from the defaults means normalization starts each draw from the
                // default positions, not from the previous draw's result.
                GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
                GLUtilNormalize.normalizeVertices(mTransformMode, mRefPositionVertices);
            }

            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefPositionVertices.get());
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);
        }
        else if (mMode == Mode.TEXTURE) {
            GLUtil.setFloatBuffer(mRefTextureCoordinates, GLUtil.getTextureCoordinatesForTransformMode(mTransformMode));

            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefTextureCoordinates.get());
        }
        else {
            GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);
            GLUtilNormalize.normalizeCoordinates(mTransformMode, mRefTextureCoordinates, new AGSizeF(1.0f, 1.0f));

            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefTextureCoordinates.get());
        }

        // Four vertices of two floats each consume eight floats from each bound buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinding leaves texture unit 2 empty after the draw.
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
}
