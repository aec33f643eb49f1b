/*
 * Copies an external OES texture into an ordinary 2D framebuffer. Callers set externalTextureId
 * and externalTextureSize; while the id is -1, processBasicRenderOptionsWithBuffer returns before
 * binding anything. Otherwise it targets the output framebuffer, binds the external texture on
 * unit 2 and uploads projectionMatrix. It then feeds a fixed unit square plus texture coordinates
 * built from textureTransformMode and fitted to the input buffer's size.
 */
package com.privodex.gl.process;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.gl.GLImageFrameBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLAssist;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

// SurfaceTexture의 GL_OES_EGL_image_external 타입을 GL_TEXTURE_2D 타입으로 변환해주는 필터
public class GLFilterConvertOES extends GLFilter {
    private static String TAG = "ConvertOES";

    /**
     * -1 marks the location as not yet looked up; initAttributes fetches it only in that case.
     */
    private int projectionMatrixUniform = -1;

    /**
     * -1 means no external texture is set, and nothing is prepared for drawing.
     */
    public int externalTextureId = -1;
    public Size externalTextureSize = new Size();
    public GLTransformMode textureTransformMode = GLTransformMode.NONE;

    /**
     * Positions arrive as the 0..1 unit square; after the projection they are shifted by -0.5 and
     * turned into 1/(2x). With the identity matrix, 0 becomes -0.5 and then -1, and 1 becomes 0.5
     * and then 1, so the corners land on the clip-space edges.
     */
    public static final String CONVERT_OES_VERTEX_SHADER =
                    " uniform mat4 projectionMatrix;\n"
                    +" attribute vec4 position;\n"
                    +" attribute vec4 inputTextureCoordinateIn;\n"
                    +" \n"
                    +" varying vec2 inputTextureCoordinate;\n"
                    +" \n"
                    +" void main()\n"
                    +" {\n"
                    +"     vec4 projectionPosition = projectionMatrix * position;\n"
                    +"     projectionPosition += vec4(-0.5, -0.5, 0.0, 0.0);\n"
                    +"     projectionPosition.x = 1.0 / (projectionPosition.x * 2.0);\n"
                    +"     projectionPosition.y = 1.0 / (projectionPosition.y * 2.0);\n"
                    +"     \n"
                    +"     gl_Position = projectionPosition;\n"
                    +"     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n"
                    +" }\n";

    /**
     * samplerExternalOES requires the GL_OES_EGL_image_external extension, which the first shader
     * line enables.
     */
    public static final String CONVERT_OES_FRAGMENT_SHADER =
                    "#extension GL_OES_EGL_image_external : require\n"
                    +" varying highp vec2 inputTextureCoordinate;\n"
                    +" \n"
                    +" uniform samplerExternalOES inputTexture;\n"
                    +" \n"
                    +" void main()\n"
                    +" {\n"
                    +"     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n"
                    +" }\n";

    /**
     * Identity by default; it is uploaded with transpose false on every draw while non-null.
     */
    public float[] projectionMatrix = {
                    1.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f,
    };
    public float[] defaultProjectionMatrix;

    /**
     * Corners (0,0), (1,0), (0,1), (1,1) in triangle-strip order, drawn as two triangles.
     */
    private static final float oesPositionVertices[] = {
                    0.0f,  0.0f,
                    1.0f,  0.0f,
                    0.0f,  1.0f,
                    1.0f,  1.0f,
    };

    public static final FloatBuffer oesPositionVerticesBuffer = GLAssist.getNativeByteBuffer(oesPositionVertices);

    ////////////////////////////////////////////////////////////////
    // Implementation
    ////////////////////////////////////////////////////////////////

    @Override
    protected String vertexShaderString() {
        return CONVERT_OES_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return CONVERT_OES_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // A new float array is all zeros, so setting the four diagonal entries yields the
        // identity.
        defaultProjectionMatrix = new float[16];

        // Identity
        defaultProjectionMatrix[0] = 1.0f;
        defaultProjectionMatrix[5] = 1.0f;
        defaultProjectionMatrix[10] = 1.0f;
        defaultProjectionMatrix[15] = 1.0f;

        // Looks up the location once; later calls keep the cached value.
        if(projectionMatrixUniform == -1)
            projectionMatrixUniform = GLES20.glGetUniformLocation(programId, "projectionMatrix");
    }

    @Override
    public void processBasicRenderOptionsWithBuffer(GLImageFrameBuffer inputBuffer, GLImageFrameBuffer outputBuffer, FloatBuffer positionVerticesBuffer) {
        if(externalTextureId == -1)
            return;

        // Targets outputBuffer's framebuffer before any clearing and drawing.
        outputBuffer.activateFrameBuffer();

        // 캐시 버퍼 & clear 버퍼만
        if(outputBuffer == cacheBuffer)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // setup texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // Binds the external texture on unit 2 only if a different external texture is bound
        // there; filterTextureUniform then points the sampler at unit 2.
        IntBuffer currentTextureIDIntBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES11Ext.GL_TEXTURE_BINDING_EXTERNAL_OES, currentTextureIDIntBuffer);
        int currentTextureID = currentTextureIDIntBuffer.get(0);

        if(currentTextureID != externalTextureId)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);

        GLES20.glUniform1i(filterTextureUniform, 2);

        // projection matrix
        if(projectionMatrix != null)
            GLES20.glUniformMatrix4fv(projectionMatrixUniform, 1, false, projectionMatrix, 0);

        // setup vertex & texture coordinate
        GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, oesPositionVerticesBuffer);
        // The fixed unit-square vertices are used in place of the positionVerticesBuffer argument,
        // matching the 0..1 input the vertex shader expects.
        GLES20.glEnableVertexAttribArray(filterPositionAttribute);

        // maxSize copies the input buffer's size as the area the external image is fitted into.
        Size maxSize = new Size();
        maxSize.width = inputBuffer.size.width;
        maxSize.height = inputBuffer.size.height;

        FloatBuffer textureCoordinates = GLAssist.getTextureCoordinatesForTransformMode(textureTransformMode);
        // GLAssist derives the final coordinates from the transform-mode coordinates, the external
        // texture size and the input buffer size under GLFillMode.ASPECT_FILL.
        FloatBuffer textureCoordinatesBuffer = GLAssist.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, externalTextureSize.width, externalTextureSize.height, textureCoordinates, maxSize.width, maxSize.height);

        GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinatesBuffer);
        GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
    }
}
