/*
 * Draws a texture onto the full quad through the bicubic program's single-sample path, with
 * texture coordinates from an optional "texture_frame" rectangle. renderInputOptionMap resolves
 * the source from a buffer, a texture or a raw id, and binds it on texture unit 2. It then resets
 * the inherited working vertex and coordinate buffers and draws one triangle strip, with optional
 * alpha blending.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.util.concurrent.atomic.AtomicReference;

public class GLRenderCrop extends GLRenderBufferBicubic {

    protected GLRenderCrop() {

    }

    public GLRenderCrop(GLContext ctx, boolean isReservedBind) {
        this();
        initContext(ctx, isReservedBind);
    }

    /**
     * Render
     *
     */
    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer buffer) {
        updateData(optionMap, buffer);

        // Needs a buffer, a texture, or an id together with a size
        if (!(optionMap.containsKey("buffer") || optionMap.containsKey("texture") || (optionMap.containsKey("id") && optionMap.containsKey("size")))) {
            // A bare id also needs "size", since only buffers and textures carry their own size.
            return;
        }

        // Properties
        AGSize textureRealSize = AGSize.zero();
        int textureId;

        // Buffer
        if (optionMap.containsKey("buffer")) {

            GLBuffer inBuffer = (GLBuffer) optionMap.get("buffer");

            textureRealSize = inBuffer.getSize();
            textureId = inBuffer.getTextureId();
        }

        // Texture
        else if (optionMap.containsKey("texture")) {

            GLTexture texture = (GLTexture) optionMap.get("texture");

            textureRealSize = texture.size;
            textureId = texture.getId();
        }

        // Id
        else {
            textureId = (int) optionMap.get("id");
        }

        // Texture size
        if (optionMap.containsKey("size")) {
            // An explicit "size" overrides the size read from a buffer or texture.
            textureRealSize = (AGSize) optionMap.get("size");
        }

        // Blend
        boolean isColorBlendEnable = false;
        // Only a "blend" entry, which must be a Boolean, changes GL blend state; without it
        // blending is left as it was.
        if (optionMap.containsKey("blend")) {
            isColorBlendEnable = (boolean) optionMap.get("blend");

            if (isColorBlendEnable) {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }
        }

        // Unit 2 here and the sampler value 2 below must stay in step, or the shader reads
        // whatever is bound on another unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(getBindingInputTarget(), textureId);

        GLES20.glUniform1i(mInputTextureUniformId, 2);

        GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
        GLES20.glUniform1f(mOpacityUniformId, mOpacity);

        /* Texture coordinates */
        GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
        if (optionMap.containsKey("texture_frame")) {
            AGRectF textureFrame = (AGRectF) optionMap.get("texture_frame");
            GLUtil.setFloatBuffer(mRefTextureCoordinates, textureFrame);
        }
        else {
            GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);
        }

        // Update data
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

        updateDataForDraw(new AtomicReference<>(mPositionVertices), new AtomicReference<>(mTextureCoordinates));

        // Bicubic resizing off; texture size from the buffer, texture or "size" option
        GLES20.glUniform1i(mResizableUniformId, 0);
        // Still set because the vertex shader derives its varyings from textureSize even when
        // resizable is off.
        GLES20.glUniform2f(mTextureSizeUniformId, textureRealSize.width, textureRealSize.height);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disable blend
        if (isColorBlendEnable)
            GLES20.glDisable(GLES20.GL_BLEND);

        // Unbinds the texture from the active unit, unit 2, after drawing.
        GLES20.glBindTexture(getBindingInputTarget(), 0);
    }
}
