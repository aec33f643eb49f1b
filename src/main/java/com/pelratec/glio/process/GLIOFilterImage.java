/*
 * Blends a bitmap, loaded as a second texture, over the filter's input by mixing their RGB by the
 * opacity uniform while keeping the input's alpha. setTexture uploads the bitmap on the GL thread
 * and records its size. On each draw, processAdditionalRenderOptionsBuffer works out rotated or
 * flipped base coordinates, fits them to the input buffer with the fill mode, binds the image to
 * texture unit 3 and feeds the image coordinate attribute. Both coordinate sets are cached in
 * fields and rebuilt only when orientation, transform mode, fill mode, bitmap size or input size
 * change. release deletes the texture on the GL thread before the base release runs.
 */
package com.pelratec.glio.process;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.model.GLIOFillMode;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.util.GLIOAssist;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * 
 * Simple GLiO image filter applied image.
 *
 */
public class GLIOFilterImage extends GLIOFilter {
    
    private static final String TAG = "GLFilterImage";
    
    /**
     * Raised in each constructor and lowered in finalize, so it holds the number of instances not
     * yet finalized; it is only read in log messages.
     */
    private static int filterImageId = 0;
    

    /**
     * Passes both coordinate attributes straight through, so the input and the image can be
     * sampled with different coordinates over the same quad.
     */
    public static final String IMAGE_VERTEX_SHADER = " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " attribute vec4 imageTextureCoordinateIn;\n" +

            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " varying vec2 imageTextureCoordinate;\n" +

            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            "     imageTextureCoordinate = imageTextureCoordinateIn.xy;\n" +
            " }\n";


    /**
     * Output alpha comes from the input only; with opacity 0.25, an input red of 1.0 and an image
     * red of 0.0 give 0.75.
     */
    public static final String IMAGE_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 imageTextureCoordinate;\n" +

            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +

            " \n" +
            " uniform highp float opacity;\n" +

            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     highp vec4 imageColor = texture2D(imageTexture, imageTextureCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, imageColor.rgb, opacity), inputColor.a);\n" +
            " }\n";

    /**
     * -1 means the location is not known yet; initAttributes looks it up while it stays -1, and
     * draws skip the attribute while it is -1.
     */
    protected int imageTextureCoordinateAttribute = -1;
    protected int imageTextureUniform = -1;

    /**
     * -1 means no texture is loaded; setTexture sets it and deleteTexture puts it back to -1.
     */
    protected int imageTextureId = -1;
    protected float imageTextureWidth;
    protected float imageTextureHeight;
    public GLIOFillMode imageFillMode = GLIOFillMode.FILL;
    /**
     * Image coordinates fitted to the input buffer; null forces a rebuild on the next draw, and
     * the imageCoords fields below record the inputs it was last built from.
     */
    protected FloatBuffer imageCoords;
    protected GLIOFillMode imageCoordsFillMode = GLIOFillMode.FILL;
    protected float imageCoordsTextureWidth;
    protected float imageCoordsTextureHeight;
    protected AGSize imageCoordsInputBufferSize = new AGSize();

    /**
     * Base coordinates that imageCoords is derived from; rotateTransformMode and rotateOrientation
     * hold the values they were built for, and a null orientation marks plain coordinates.
     */
    protected FloatBuffer rotateTextureCoords;
    protected GLIOTransformMode rotateTransformMode = GLIOTransformMode.NONE;
    protected AGOrientation rotateOrientation = AGOrientation.DEGREE_NONE;

    /**
     * When false, plain texture coordinates are used and textureTransformMode, flip and
     * orientation are ignored for the image.
     */
    public boolean useTextureTransformMode = false;
    public GLIOTransformMode textureTransformMode = GLIOTransformMode.NONE;


    public GLIOFilterImage(boolean withAlpha) {
        super(withAlpha);

        // Count up.
        synchronized (GLIOFilterImage.class) { filterImageId++; }
    }

    public GLIOFilterImage() {
        super();

        // Count up.
        synchronized (GLIOFilterImage.class) { filterImageId++; }
    }

    ///////////////////////////////////////////////////////////
    // Finalize
    ///////////////////////////////////////////////////////////

    public void deleteTexture() {
        // The sentinel check makes repeated calls harmless; callers must be on the GL thread with
        // the context bound, as release and setTexture are.
        if (imageTextureId != -1) {

            Log.i(TAG, "DEL TEXTURE FI ID : " + filterImageId + " DELETE TEXTURE : " + imageTextureId);

            GLES20.glDeleteTextures(1, new int[]{imageTextureId}, 0);

            // Reset so a later call does not delete this texture name a second time.
            imageTextureId = -1;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Count down.
        synchronized (GLIOFilterImage.class) { filterImageId--; }

    }

    ///////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////
    @Override
    protected String vertexShaderString() {
        return IMAGE_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return IMAGE_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // glGetAttribLocation returns -1 when the attribute is not active, so a failed lookup is
        // simply tried again on the next call.
        if (imageTextureCoordinateAttribute == -1) {
            imageTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "imageTextureCoordinateIn");
        }
        if (imageTextureUniform == -1) {
            imageTextureUniform = GLES20.glGetUniformLocation(programId, "imageTexture");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(final GLIOImageFrameBuffer inputBuffer, final GLIOImageFrameBuffer outputBuffer, final FloatBuffer coordinateBuffer) {

        // Transform Mode default
        if (!useTextureTransformMode) {
            // Rebuilds only when no coordinates exist yet or the last ones were made in transform
            // mode, shown by a non-null orientation; otherwise the plain coordinates are kept.
            if (rotateTextureCoords == null || rotateOrientation != null) {
                rotateTextureCoords = textureCoordinates();
                // null marks plain coordinates, so transform mode rebuilds when turned back on.
                rotateOrientation = null;
                imageCoords = null;
            }
        }
        // Transform Mode Setup
        else {

            GLIOTransformMode useTextureTransformMode;

            // Flip
            if (getFlip().isFlip()) {
                // A flip set on the filter is folded into the requested mode, so the change check
                // below treats toggling the flip as a mode change.
                useTextureTransformMode = textureTransformMode.flip(getFlip());
            }
            else {
                useTextureTransformMode = textureTransformMode;
            }

            // Check rotate
            if ((rotateOrientation != getOrientation())
                    || (useTextureTransformMode != rotateTransformMode)) {
                // Reached only when orientation or effective mode differs from what the
                // coordinates were built for; imageCoords is nulled because it is derived from
                // them.
                rotateOrientation = getOrientation();
                rotateTransformMode = useTextureTransformMode;
                rotateTextureCoords = GLIOAssist.getTextureCoordinatesForTransformMode(rotateTransformMode, rotateOrientation.asInt());
                imageCoords = null;
            }
        }

        IntBuffer textureTemp = IntBuffer.allocate(1);

        // The image is sampled from unit 3; reading the current binding first skips a redundant
        // glBindTexture when it is already bound there.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureTemp);
        final int currentBindTexture = textureTemp.get(0);

        if (currentBindTexture != imageTextureId) {

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
        }

        // Points the imageTexture sampler at unit 3, matching the unit selected above.
        GLES20.glUniform1i(imageTextureUniform, 3);

        if (imageTextureCoordinateAttribute != -1) {

            // Check current coords status.
            if (imageCoords == null
                    || imageFillMode != imageCoordsFillMode
                    || imageCoordsTextureWidth != imageTextureWidth
                    || imageCoordsTextureHeight != imageTextureHeight
                    || !imageCoordsInputBufferSize.equals(inputBuffer.size)) {

                // Reached when any input to the fit changed; for example a new 640x480 bitmap from
                // setTexture nulls imageCoords and changes the recorded size, so the next draw
                // refits it to the current input size.
                imageCoordsFillMode = imageFillMode;
                imageCoordsTextureWidth = imageTextureWidth;
                imageCoordsTextureHeight = imageTextureHeight;
                imageCoordsInputBufferSize.set(inputBuffer.size);

                imageCoords = GLIOAssist.getTextureCoordinatesForFill(imageCoordsFillMode, imageCoordsTextureWidth,
                        imageCoordsTextureHeight, rotateTextureCoords,
                        imageCoordsInputBufferSize.width, imageCoordsInputBufferSize.height);
            }

            // Two floats per vertex, tightly packed, read from the cached imageCoords.
            GLES20.glVertexAttribPointer(imageTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, imageCoords);
            GLES20.glEnableVertexAttribArray(imageTextureCoordinateAttribute);
        }
    }

    ///////////////////////////////////////////////////////////
    // Actions
    ///////////////////////////////////////////////////////////
    @Override
    public void release() {

        // Delete texture.
        if (!released) {
            // The texture is deleted on the GL thread with the context bound, only while not yet
            // released, and before the base release runs.
            GLIOManager.getManager().runSyncOnGLThread(new Runnable() {

                @Override
                public void run() {

                    // Set current context.
                    GLIOManager.getManager().bindContext();

                    // Delete texture.
                    deleteTexture();

                    GLIOManager.getManager().unbindContext();
                }
            });
        }

        super.release();
    }

    ///////////////////////////////////////////////////////////
    // IO
    ///////////////////////////////////////////////////////////
    public void setTexture(final Bitmap bitmap) {

        // Bitmap validation.
        if (bitmap != null) {
            // A recycled bitmap is rejected before any GL work; a null bitmap still reaches the GL
            // thread but loads nothing, so the current texture is kept.
            if (bitmap.isRecycled()) return;
        }

        GLIOManager.getManager().runSyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                // Set current context.
                GLIOManager.getManager().bindContext();

                // Init texture.
                if (bitmap != null && !bitmap.isRecycled()) {

                    // Recycling is checked again above because the bitmap may be recycled before
                    // the runnable runs; unit 3, the unit draws sample the image from, is made
                    // active before the old texture is deleted and the new one loaded.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);

                    deleteTexture();
                    imageTextureId = GLIOAssist.loadTexture(bitmap);

                    imageTextureWidth = bitmap.getWidth();
                    imageTextureHeight = bitmap.getHeight();

                    // Forces the next draw to refit image coordinates to the new bitmap size.
                    imageCoords = null;

                    Log.i(TAG, "SET TEXTURE FI ID : " + filterImageId + " INIT TEXTURE : " + imageTextureId);
                }

                GLIOManager.getManager().unbindContext();
            }
        });
    }
}
