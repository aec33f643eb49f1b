/*
 * Draws an input texture as one or more textured quads with an opacity factor, optionally undoing
 * premultiplied alpha in the fragment shader. initValuesFront resets the defaults and
 * initValuesBack reads the uniform locations from the linked program, so the locations are only
 * valid after the program exists. renderInputOptionMap takes the texture from an option map, binds
 * it, sets the uniforms, and issues one four-vertex triangle strip per frame. updateData and
 * updateDataForDraw are empty hooks that subclasses can override, called before the whole render
 * and before each draw.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderBuffer extends GLRenderCoord implements GLInterface.TransformMode, GLInterface.FillMode {

    //----------------------
    // Variables : OpenGLES
    //----------------------

    // Attribute
    protected float mOpacity;

    // Attribute Uniform
    protected boolean mPremultipliedAlphaEnabled;

    // Uniform ID
    protected int mInputTextureUniformId;
    /**
     * Uniform locations stay -1 until initValuesBack looks them up; GLES20 ignores glUniform calls
     * made with location -1.
     */
    protected int mPremultipliedAlphaEnabledUniformId;
    protected int mOpacityUniformId;

    //----------------------
    // Shader : OpenGLES
    //----------------------

    @Override
    protected String fragmentText() {

        // The uniform names written here must match the strings passed to glGetUniformLocation in
        // initValuesBack.
        final StringBuilder string = new StringBuilder();

        // 0
        string.append("varying highp vec2 varTextureCoordinate;\n\n");

        // 1
        string.append("uniform sampler2D inputTexture;\n");
        string.append("uniform highp float opacity;\n");
        string.append("uniform bool premultipliedAlphaEnabled;\n\n");

        // 2
        string.append("void main()\n{\n");

        // 3
        string.append("    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n\n");

        // 4
        string.append("    if(premultipliedAlphaEnabled){\n");
        // Dividing by alpha turns premultiplied color back into straight color, and the 0.001
        // threshold avoids dividing by near-zero alpha. Example: (0.4, 0.2, 0.0, 0.5) with opacity
        // 0.8 becomes (0.8, 0.4, 0.0, 0.4).
        string.append("        if(inputColor.a > 0.001)\n");
        string.append("            gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);\n");
        string.append("        else\n");
        string.append("            gl_FragColor = vec4(0.0);\n    }\n");
        string.append("    else {\n");
        // Straight-alpha input keeps its color; only alpha is scaled by opacity.
        string.append("          gl_FragColor = vec4(inputColor.r, inputColor.g, inputColor.b, inputColor.a * opacity);\n");
        string.append("    }\n}");

        return string.toString();
    }

    //----------------------
    // Constructor
    //----------------------

    protected GLRenderBuffer() {
    }

    /**
     * needsToGenerateId is passed to initContext unchanged.
     */
    public GLRenderBuffer(GLContext glContext, boolean needsToGenerateId) {

        this();
        initContext(glContext, needsToGenerateId);
    }
    
    //----------------------
    // Initialize
    //----------------------

    @Override
    public void initValuesFront() {

        super.initValuesFront();

        mOpacity = 1.0f;
        mPremultipliedAlphaEnabled = false;

        // Texture
        mInputTextureUniformId = -1; // uniform sampler2D inputTexture;
        mPremultipliedAlphaEnabledUniformId = -1;
    }

    @Override
    public void initValuesBack() {

        super.initValuesBack();

        // Texture
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        // Must run after the program is built, because mProgramId has to name a linked program for
        // these lookups.
        mPremultipliedAlphaEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "premultipliedAlphaEnabled");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
    }

    //----------------------
    // Rendering information
    //----------------------

    public GLTransformMode getNaturalTransformMode() { return mTransformMode; }

    //----------------------
    // Rendering : Buffer
    //----------------------

    /**
     * Change GL values for buffer.
     *
     * @param normalizedFrame Normalized frame for position
     * @param normalizedCoordinateSize Normalized coordinate size
     * @param src Original coordinate
     * @param target Target size (value: pixel)
     * @param bufferSize Target size (value: pixel)
     */
    public void changeValues(final AGRectF normalizedFrame,
                             final AGSizeF normalizedCoordinateSize,
                             final AGSizeF src,
                             final AGSizeF target,
                             final AGSizeF bufferSize) {
        
        // Called once for each frame drawn. The reference buffers are set from the rendering
        // buffers first and then reshaped for the frame. The source size is passed as both src and
        // bufferSize.
        GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
        GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);

        changePositionVertices(mRefPositionVertices, normalizedFrame);
        changeTextureCoordinates(mRefTextureCoordinates,
                normalizedFrame.size,
                normalizedCoordinateSize,
                target,
                bufferSize,
                mFillMode,
                getNaturalTransformMode(),
                mPrimaryMatrix,
                mIdentityMatrix);
    }

    //----------------------
    // Rendering : OpenGL
    //----------------------

    /*
     * Render input texture given by the option map.
     *
     * NOTE: After rendering texture will be unbound.
     *
     * @param optionMap Option list for render
     * @param dst Output buffer
     */
    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer dst) {

        // Before render
        updateData(optionMap, dst);

        // Nothing is drawn unless a texture source is given: a buffer, a texture, or an id
        // together with a size. updateData above runs in every case.
        if((optionMap.containsKey("buffer")
                || optionMap.containsKey("texture")
                || (optionMap.containsKey("id") && optionMap.containsKey("size")))) {

            int textureId = 0;
            boolean enabledBlend = false;
            AGSize size = null;

            // When several sources are present, "buffer" wins over "texture", which wins over
            // "id"/"size".
            if(optionMap.containsKey("buffer")) {
                GLBuffer buffer = (GLBuffer) optionMap.get("buffer");

                size = buffer.getSize();
                textureId = buffer.getTextureId();
            }
            else if(optionMap.containsKey("texture")) {
                GLTexture texture = (GLTexture) optionMap.get("texture");

                size = texture.size;
                textureId = texture.getId();
            }
            else {
                size = (AGSize) optionMap.get("size");
                textureId = (int) optionMap.get("id");
            }

            // Enabled blend
            if(optionMap.containsKey("blend")) {
                // Blending is enabled only when "blend" is present and true. Color uses ordinary
                // source-alpha blending, while destination alpha gets source alpha added on top.
                enabledBlend = (boolean) optionMap.get("blend");

                if(enabledBlend) {
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                }
            }

            // Bind input texture to texture unit 2.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(getBindingInputTarget(), textureId);
            // The value 2 matches the GL_TEXTURE2 unit selected above, so the sampler reads the
            // texture just bound.
            GLES20.glUniform1i(mInputTextureUniformId, 2);
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            if(optionMap.containsKey("normalized_frames")) {
                List<AGRectF> frames = (List<AGRectF>) optionMap.get("normalized_frames");
                List<AGSizeF> sizes = (List<AGSizeF>) optionMap.get("normalized_coord_sizes");

                // Each frame gets its own quad and draw call. Example: 3 frames with 1 size means
                // frame 0 uses sizes[0] and frames 1 and 2 use a 1x1 coordinate size.
                for(int i = 0; i < frames.size(); i++) {
                    AGRectF frame = frames.get(i);
                    AGSizeF coordSize = new AGSizeF(1f, 1f);

                    if(i < sizes.size()) {
                        coordSize = sizes.get(i);
                    }

                    changeValues(frame, coordSize, size.toFloatSize(), mTargetSize.toFloatSize(), size.toFloatSize());

                    GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
                    GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

                    updateDataForDraw(new AtomicReference<>(mPositionVertices), new AtomicReference<>(mTextureCoordinates));

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }
            else if(optionMap.containsKey("normalized_frame")) {
                // A single frame without "normalized_coord_size" uses a 1x1 coordinate size.
                AGSizeF coordSize = new AGSizeF(1f, 1f);
                if(optionMap.containsKey("normalized_coord_size")) {
                    coordSize = (AGSizeF) optionMap.get("normalized_coord_size");
                }

                changeValues((AGRectF) optionMap.get("normalized_frame"), coordSize, size.toFloatSize(), mTargetSize.toFloatSize(), size.toFloatSize());

                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

                updateDataForDraw(new AtomicReference<>(mPositionVertices), new AtomicReference<>(mTextureCoordinates));

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
            else {
                // With no frame given, the rendering buffers are drawn as they are, without
                // calling changeValues.
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);
                
                updateDataForDraw(new AtomicReference<>(mRenderingPositionVertices), new AtomicReference<>(mRenderingTextureCoordinates));

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }

            // Blending is turned off only when it was turned on above, so blend state set
            // elsewhere is left alone.
            if(enabledBlend) {
                GLES20.glDisable(GLES20.GL_BLEND);
            }

            GLES20.glBindTexture(getBindingInputTarget(), 0);
        }
    }

    /**
     * Update data before render.
     *
     * @param optionMap Option list for render
     * @param dst Output buffer
     */
    public void updateData(final OptionMap optionMap, GLBuffer dst) {
    }

    /**
     * Update data before draw call.
     *
     * @param positionVertices Reference position vertices
     * @param textureCoordinates Reference texture coordinates
     */
    public void updateDataForDraw(final AtomicReference<FloatBuffer> positionVertices,
                                  final AtomicReference<FloatBuffer> textureCoordinates) {
    }

    //----------------------
    // Interface
    //----------------------

    public void setPremultipliedAlphaEnabled(Boolean premultipliedAlphaEnabled) {
        mPremultipliedAlphaEnabled = premultipliedAlphaEnabled;
    }

    public void setOpacity(float opacity) {

        // Takes effect at the next render, where it is sent as the opacity uniform that scales
        // output alpha.
        mOpacity = opacity;
    }
}
