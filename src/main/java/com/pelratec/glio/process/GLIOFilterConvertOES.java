/*
 * Renders an external OES texture, named by externalTextureId, into an ordinary framebuffer
 * through this filter's shader program. initAttributes builds an identity default matrix and looks
 * up the projectionMatrix uniform. On each render, processBasicRenderOptionsWithBuffer binds the
 * texture to unit 2, uploads projectionMatrix, and feeds a fixed unit-square position buffer. It
 * also supplies texture coordinates that apply textureTransformMode and then aspect-fill
 * externalTextureSize into the input framebuffer's size. Callers set externalTextureId,
 * externalTextureSize and textureTransformMode before rendering; while the id is -1 nothing
 * happens.
 */
package com.pelratec.glio.process;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.model.GLIOFillMode;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.util.GLIOAssist;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLIOFilterConvertOES extends GLIOFilter {

    private static String TAG = "ConvertOES";

    public final static String CONVERT_OES_VERTEX_SHADER = 
        " uniform mat4 projectionMatrix;\n" +
        " attribute vec4 position;\n" +
        " attribute vec4 inputTextureCoordinateIn;\n" +
        " \n" +
        " varying vec2 inputTextureCoordinate;\n" +
        " \n" +
        " void main()\n" +
        " {\n" +
        "     vec4 projectionPosition = projectionMatrix * position;\n" +
        "     projectionPosition += vec4(-0.5, -0.5, 0.0, 0.0);\n" +
        "     projectionPosition.x = 1.0 / (projectionPosition.x * 2.0);\n" +
        "     projectionPosition.y = 1.0 / (projectionPosition.y * 2.0);\n" +
        "     \n" +
        "     gl_Position = projectionPosition;\n" +
        "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
        " }\n";
    
    /**
     * The extension directive has to come first, and the sampler must be samplerExternalOES
     * because the bound texture is an external OES texture, which a plain sampler2D cannot read.
     */
    public final static String CONVERT_OES_FRAGMENT_SHADER =
        "#extension GL_OES_EGL_image_external : require\n"+
        " varying highp vec2 inputTextureCoordinate;\n" +
        " \n" +
        " uniform samplerExternalOES inputTexture;\n" +
        " \n" +
        " void main()\n" +
        " {\n" +
        "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
        " }\n";

    /**
     * The corners of the 0..1 square, in the order a triangle strip needs; being static, this
     * buffer is shared by every instance.
     */
    private final static float[] oesPositionVertices = {
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f
    };
    public final static FloatBuffer oesPositionVerticesBuffer = GLIOAssist.getNativeByteBuffer(oesPositionVertices);
    
    public float[] defaultProjectionMatrix;
    /**
     * -1 marks the location as not yet looked up, so initAttributes queries it only while it still
     * holds -1.
     */
    private int projectionMatrixUniform = -1;

    /**
     * Starts as the 4x4 identity and is uploaded on every render unless set to null, in which case
     * the program's uniform keeps whatever value it last received.
     */
    public float[] projectionMatrix = new float[] {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * -1 means there is no external texture; rendering is skipped until a real texture name is
     * assigned.
     */
    public int externalTextureId = -1;
    public AGSize externalTextureSize = new AGSize();
    public GLIOTransformMode textureTransformMode = GLIOTransformMode.NONE;


    //*********************************************************************************
    //* Initialization and teardown
    //*********************************************************************************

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


    //*********************************************************************************
    //* Processing
    //*********************************************************************************

    @Override
    public void processBasicRenderOptionsWithBuffer(GLIOImageFrameBuffer inputFramebuffer, GLIOImageFrameBuffer outputFramebuffer, FloatBuffer textureCoordinates) {
        // Without a texture there is nothing to sample, so the whole pass is skipped, including
        // activating and clearing the output.
        if (externalTextureId != -1) {
            outputFramebuffer.activateFrameBuffer();
            // Only the filter's own cacheBuffer is cleared; a framebuffer handed in from elsewhere
            // keeps its contents.
            if (outputFramebuffer == cacheBuffer) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            // Binding texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

            //* Check texture binding
            IntBuffer intBuffer = IntBuffer.allocate(1);
            // Reads the external-texture binding on unit 2, so the bind below is issued only when
            // a different texture is bound there; the sampler uniform is then pointed at unit 2 to
            // match GL_TEXTURE2.
            GLES20.glGetIntegerv(GLES11Ext.GL_TEXTURE_BINDING_EXTERNAL_OES, intBuffer);
            if (intBuffer.get(0) != externalTextureId) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
            }

            //* Dynamic texture setting
            GLES20.glUniform1i(filterTextureUniform, 2);


            //* Dynamic projection setting
            if (projectionMatrix != null) {
                GLES20.glUniformMatrix4fv(projectionMatrixUniform, 1, false, projectionMatrix, 0);
            }

            //* Dynamic vertex setting
            GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, oesPositionVerticesBuffer);
            GLES20.glEnableVertexAttribArray(filterPositionAttribute);

            // Coordinates start from the rotation and flip given by textureTransformMode, then are
            // fitted so the external image, at externalTextureSize, aspect-fills the input
            // framebuffer's width and height.
            GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                GLIOAssist.getTextureCoordinatesForFill(
                    GLIOFillMode.ASPECT_FILL,
                    externalTextureSize.width, externalTextureSize.height,
                    GLIOAssist.getTextureCoordinatesForTransformMode(textureTransformMode),
                    inputFramebuffer.size.width, inputFramebuffer.size.height
                ));
            GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
        }
    }
    
}
