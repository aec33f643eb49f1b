/*
 * Copies an external OES texture into a regular framebuffer. The vertex shader transforms a unit
 * square by projectionMatrix, and the fragment shader samples through samplerExternalOES. Callers
 * set externalTextureId, externalTextureSize and textureTransformMode. On each draw,
 * processBasicRenderOptionsWithBuffer binds that texture, uploads the matrix and builds
 * aspect-fill texture coordinates; while externalTextureId is -1 it sets up nothing.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLFilterConvertOES extends JBGLFilter {

    private static String TAG = "ConvertOES";

    public static final String CONVERT_OES_VERTEX_SHADER = " uniform mat4 projectionMatrix;\n attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n \n" +
            " varying vec2 inputTextureCoordinate;\n \n" +
            " void main()\n {\n" +
            "     vec4 projectionPosition = projectionMatrix * position;\n" +
            "     projectionPosition += vec4(-0.5, -0.5, 0.0, 0.0);\n" +
            "     projectionPosition.x = 1.0 / (projectionPosition.x * 2.0);\n" +
            "     projectionPosition.y = 1.0 / (projectionPosition.y * 2.0);\n" +
            "     \n" +
            "     gl_Position = projectionPosition;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            " }\n";
    public static final String CONVERT_OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            " varying highp vec2 inputTextureCoordinate;\n \n" +
            " uniform samplerExternalOES inputTexture;\n \n" +
            " void main()\n" +
            " {\n" +
            "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            " }\n";


    /**
     * Unit square corners in triangle-strip order, bottom edge then top edge, so four vertices
     * form the two triangles of the quad.
     */
    private static final float[] oesPositionVertices =
            {
                    0.0f, 0.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f
            };

    public static final FloatBuffer oesPositionVerticesBuffer = JBGLAssist.getNativeByteBuffer(oesPositionVertices);

    /**
     * Stays -1 until initAttributes looks it up; the guard there keeps the lookup to the first
     * call.
     */
    private int projectionMatrixUniform = -1;

    /**
     * Uploaded as the projection uniform on every draw while it is non-null.
     */
    public float[] projectionMatrix;
    public float[] defaultProjectionMatrix;
    /**
     * -1 means no external texture is set, which turns the render-option setup into a no-op.
     */
    public int externalTextureId = -1;

    public JBSize<Integer> externalTextureSize = new JBSize<>();

    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;

    public JBGLFilterConvertOES() {
        // Indices 0, 5, 10 and 15 are the diagonal of a 4x4 matrix, so the starting matrix is the
        // identity.
        projectionMatrix = new float[16];
        projectionMatrix[0] = projectionMatrix[5] = projectionMatrix[10] = projectionMatrix[15] = 1.0f;
    }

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

        defaultProjectionMatrix = new float[16];

        defaultProjectionMatrix[0] = 1.0f;
        defaultProjectionMatrix[5] = 1.0f;
        defaultProjectionMatrix[10] = 1.0f;
        defaultProjectionMatrix[15] = 1.0f;

        if (projectionMatrixUniform == -1) {
            projectionMatrixUniform = GLES20.glGetUniformLocation(programId, "projectionMatrix");
        }

    }

    @Override
    public void processBasicRenderOptionsWithBuffer(JBGLImageFrameBuffer buffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVerticesBuffer) {

        if (externalTextureId != -1) {

            outputBuffer.activateFrameBuffer();

            // The output is cleared only when it is the cache buffer; other output buffers keep
            // their contents under the new draw.
            if (outputBuffer == cacheBuffer)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );

            // The external texture goes on unit 2 with the GL_TEXTURE_EXTERNAL_OES target, and the
            // sampler uniform is set to 2 to match; the bind is skipped if that target already
            // holds the id.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

            IntBuffer texturePick = IntBuffer.allocate(1);
            GLES20.glGetIntegerv(GLES11Ext.GL_TEXTURE_BINDING_EXTERNAL_OES, texturePick);
            IntBuffer lastTextureId = texturePick;
            // Bind Target Texture.
            if (lastTextureId.get(0) != externalTextureId)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);

            GLES20.glUniform1i(filterTextureUniform, 2);

            if (projectionMatrix != null) {

                GLES20.glUniformMatrix4fv(projectionMatrixUniform, 1, false, projectionMatrix, 0);

            }

            // Positions come from the fixed unit square, so the positionVerticesBuffer argument is
            // not used here.
            GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, oesPositionVerticesBuffer);
            GLES20.glEnableVertexAttribArray(filterPositionAttribute);

            // The coordinates start from those of textureTransformMode and are then fitted by
            // aspect fill from the external texture size to the input buffer size, cropping the
            // source where the two aspect ratios differ.
            FloatBuffer textureCoordinates = JBGLAssist.getTextureCoordinatesForFill(JBGLFillMode.ASPECT_FILL, externalTextureSize.width, externalTextureSize.height, JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode), buffer.size.width, buffer.size.height);
            GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);

            GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);

        }

    }

}
