/*
 * Draws one full-viewport quad with a compiled shader program, either into a GLBuffer or into the
 * context's default framebuffer. The constructor runs a fixed init chain on the context's thread:
 * default values, then front values, program load, attribute and uniform lookup, back program and
 * back values; subclasses override these hooks to add their own state. Each render pass runs a
 * front hook, the main pass and a back hook. The main pass resets the primary matrix, binds the
 * target, optionally clears, activates the program, uploads the matrix and draws a four-vertex
 * triangle strip. The three public entry points differ only in how they reach the GL thread and
 * whether they swap buffers. Option holds the option-map keys.
 */
package com.privodex.gl.render;

import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterfaceObject;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilShader;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

import static android.opengl.GLES20.*;

public class GLRender extends GLInterfaceObject {

    public static final String TAG = "GLRender";

    protected GLContext mGLContext;

    /**
     * Holds -1 until initProgramFront stores the id that GLUtilShader.loadProgram returns.
     */
    protected int mProgramId;
    protected int mPrimaryMatrixUniformId;
    protected int mInputVertexAttributeId;
    protected int mInputCoordinateAttributeId;

    /**
     * Reset to identity at the start of each main pass, and flipped vertically when drawing to the
     * default framebuffer; it is uploaded as the "primaryMatrix" uniform.
     */
    protected float[] mPrimaryMatrix;
    /**
     * Filled with the identity once in initValuesDefault.
     */
    protected float[] mIdentityMatrix;

    /**
     * Set again on every main pass from the target buffer or from the context's binding size.
     */
    protected AGSize mTargetSize;

    /**
     * These vertex and texture-coordinate buffers are the ones handed to glVertexAttribPointer in
     * renderInputOptionMap.
     */
    protected FloatBuffer mRenderingPositionVertices;
    protected FloatBuffer mRenderingTextureCoordinates;

    /**
     * When created in initValuesDefault, they wrap the same buffers as the two fields above.
     */
    protected AtomicReference<FloatBuffer> mRefRenderingPositionVertices;
    protected AtomicReference<FloatBuffer> mRefRenderingTextureCoordinates;
    
    /**
     * Picks the external OES sampler in the fragment shader and GL_TEXTURE_EXTERNAL_OES as the
     * input binding target.
     */
    protected boolean mOesEnabled;
    
    /**
     * When true, the main pass clears only if the option map sets CLEAR to true; when false, it
     * clears on every pass.
     */
    protected boolean mClearOptionEnabled;
    
    /**
     * Leaves every field unset, so a subclass using this constructor must call initContext itself
     * before rendering.
     */
    protected GLRender() {
    }
    
    /**
     * initContext blocks until the program is built on the context's thread.
     */
    public GLRender(GLContext glContext, boolean oesEnabled) {
        this();

        initContext(glContext, oesEnabled);
    }

    /**
     * The front and back hooks do nothing here and exist for subclasses, which is how
     * GLRenderAnimation advances its time before drawing.
     */
    private void performProcessInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        processInputOptionMapOnContextFront(optionMap, targetBuffer);
        processInputOptionMapOnContext(optionMap, targetBuffer);
        processInputOptionMapOnContextBack(optionMap, targetBuffer);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse; for example,
     * "#FF0000" gives a clear color of (1, 0, 0, 1). A missing key or a null value falls through
     * to opaque black.
     */
    public void clearColor(OptionMap optionMap) {

        if (optionMap.containsKey(Option.CLEAR_COLOR)) {

            String hexColor = optionMap.getString(Option.CLEAR_COLOR);
            if (hexColor != null) {
                int color = Color.parseColor(hexColor);
                GLColorComponents components = GLColorComponents.color(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);
                glClearColor(components.red, components.green, components.blue, Color.alpha(color) / 255.0f);
                return;
            }

        }

        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Subclasses return true to make clearing opt-in through the CLEAR option.
     */
    protected boolean defaultClearOptionEnabled() {
        return false;
    }

    /**
     * The default fragment shader writes the texture coordinate as red and green, so coordinate
     * (1, 0) shows as pure red.
     */
    protected String fragmentText() {
        String strFragmentText = "" +
                "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = vec4(varTextureCoordinate.x, varTextureCoordinate.y, 0.0, 1.0);\n" +
                "}";

        return strFragmentText;
    }

    /**
     * GLUtilShader.ExtUtil rewrites the default shader for an OES input texture only when OES is
     * enabled.
     */
    protected String fragmentTextOES() {
        if (!mOesEnabled) {
            return fragmentText();
        }
        
        return GLUtilShader.ExtUtil.fragmentTextOESInputTexture(fragmentText());
    }
    
    /**
     * Must agree with fragmentTextOES so that the bound texture target matches the sampler type in
     * the shader.
     */
    public int getBindingInputTarget() {
        if (!mOesEnabled) {
            return GL_TEXTURE_2D;
        }
        
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    /**
     * Returns the live array rather than a copy, so callers see the values written by the latest
     * pass.
     */
    public float[] getNaturalMatrix() {
        return mPrimaryMatrix;
    }

    /**
     * If the TIME value is not a Time, the cast throws ClassCastException.
     */
    protected Time getTime(OptionMap optionMap) {
        Time time = Time.zero();

        if (optionMap.containsKey(Option.TIME)) {
            time = (Time) optionMap.get(Option.TIME);
        }

        return time;
    }

    /**
     * mOesEnabled is set before the GL work because initProgramFront reads it through
     * fragmentTextOES. The order inside the runnable matters: defaults reset the ids and buffers,
     * the program must be loaded before initProgram looks up locations, and the back hooks see a
     * fully set-up program.
     */
    protected void initContext(GLContext context, boolean oesEnabled) {

        mOesEnabled = oesEnabled;

        mGLContext = context;

        mGLContext.bindingSync(new Runnable() {

            @Override
            public void run() {
                initValuesDefault();

                initValuesFront();

                initProgramFront();

                initProgram();

                initProgramBack();

                initValuesBack();
            }
        });

    }

    /**
     * The names looked up here must match vertexText; a name the shader lacks gives location -1.
     */
    protected void initProgram() {

        // set uniforms, and attribute
        glUseProgram(mProgramId);

        mInputVertexAttributeId = glGetAttribLocation(mProgramId, "positionVertex");
        mInputCoordinateAttributeId = glGetAttribLocation(mProgramId, "textureCoordinate");
        mPrimaryMatrixUniformId = glGetUniformLocation(mProgramId, "primaryMatrix");

        glEnableVertexAttribArray(mInputVertexAttributeId);
        glEnableVertexAttribArray(mInputCoordinateAttributeId);
    }

    protected void initProgramBack() {

    }

    protected void initProgramFront() {
        // Compiles the vertex shader together with the OES-adjusted fragment shader.
        mProgramId = GLUtilShader.loadProgram(vertexText(), fragmentTextOES());
    }

    protected void initValuesBack() {

    }

    /**
     * Runs first in the init chain, so any subclass field set in initValuesFront or later is not
     * overwritten by these defaults.
     */
    protected void initValuesDefault() {
        mClearOptionEnabled = defaultClearOptionEnabled();
        
        mProgramId = -1;
        mPrimaryMatrixUniformId = -1;
        mInputVertexAttributeId = -1;
        mInputCoordinateAttributeId = -1;

        mPrimaryMatrix = new float[16];
        mIdentityMatrix = new float[16];
        
        Matrix.setIdentityM(mIdentityMatrix, 0);
        
        mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
        mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        mRefRenderingPositionVertices = new AtomicReference<>(mRenderingPositionVertices);
        mRefRenderingTextureCoordinates = new AtomicReference<>(mRenderingTextureCoordinates);
    }

    protected void initValuesFront() {

    }

    public boolean isOesEnabled() {
        return mOesEnabled;
    }

    /**
     * glFinish blocks until all queued GL commands finish, so it must run on a thread where the
     * context is current.
     */
    public void performWaitUntilCompleted() {

        glFinish();

    }
    
    /**
     * On the default thread the context is bound and the pass runs inline; otherwise bindingSync
     * runs it on the context's thread. Neither path swaps buffers.
     */
    public void processInputOptionMap(final OptionMap optionMap, final GLBuffer targetBuffer) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                performProcessInputOptionMap(optionMap, targetBuffer);
            }
        };

        if (GLContext.runIsDefaultThread()) {
            mGLContext.bind();
            runnable.run();
        } else {
            mGLContext.bindingSync(runnable);
        }
    }
    
    /**
     * Runs on the calling thread without binding, so the caller must already have the context
     * current; the pass is followed by finish and swapBuffers.
     */
    public void processInputOptionMapDirect(OptionMap optionMap, GLBuffer targetBuffer) {
        performProcessInputOptionMap(optionMap, targetBuffer);
        mGLContext.finish();
        mGLContext.swapBuffers();
    }

    /**
     * The matrix is reset each pass so that the flip below does not stack up over passes.
     */
    public void processInputOptionMapOnContext(OptionMap optionMap, GLBuffer targetBuffer) {

        Matrix.setIdentityM(mPrimaryMatrix, 0);

        // Binding target buffer
        if (targetBuffer != null) {

            mTargetSize = targetBuffer.getSize();
            targetBuffer.active();

        } else {

            // In column-major order, index 5 scales y by -1 and index 13 adds 1, so a y of 0 to 1
            // in the shader's unit space maps to 1 - y. For example, y = 0 becomes 1, flipping the
            // image for the default framebuffer.
            mPrimaryMatrix[5] = -1.0f;
            mPrimaryMatrix[13] = 1.0f;

            mTargetSize = mGLContext.getBindingSize();

            // Reset to default frame buffer
            glBindFramebuffer(GL_FRAMEBUFFER, 0);

            glViewport(0, 0, mTargetSize.width, mTargetSize.height);
        }

        if (mClearOptionEnabled) {

            // A CLEAR key whose value is null or not a Boolean throws when it is cast and unboxed.
            if (optionMap.containsKey(Option.CLEAR) && (Boolean)optionMap.get(Option.CLEAR)) {
                clearColor(optionMap);
                glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            }

        } else {

            clearColor(optionMap);
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        }

        // Update Shader State
        glUseProgram(mProgramId);

        // Render Front
        renderInputOptionMapFront(optionMap, targetBuffer);

        // Render
        renderInputOptionMap(optionMap, targetBuffer);
    }

    public void processInputOptionMapOnContextFront(OptionMap optionMap, GLBuffer targetBuffer) {

    }
    
    public void processInputOptionMapOnContextBack(OptionMap optionMap, GLBuffer targetBuffer) {
        
    }
    
    /**
     * Blocks until the pass and a buffer swap have run on the context's thread.
     */
    public void processInputOptionMapSync(final OptionMap optionMap, final GLBuffer targetBuffer) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                performProcessInputOptionMap(optionMap, targetBuffer);
                mGLContext.swapBuffers();
            }
        };

        mGLContext.bindingSync(runnable);
    }

    /**
     * Each vertex has two floats; the shader declares vec4 attributes, so z and w take the GL
     * defaults of 0 and 1. The four vertices in a triangle strip make two triangles that cover the
     * quad.
     */
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GL_FLOAT, false, 0, mRenderingPositionVertices);
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GL_FLOAT, false, 0, mRenderingTextureCoordinates);

        // Draw
        int drawType = GL_TRIANGLE_STRIP;
        glDrawArrays(drawType, 0, 4);

    }

    /**
     * The upload must follow glUseProgram in the main pass, because glUniform writes to the
     * current program.
     */
    public void renderInputOptionMapFront(OptionMap optionMap, GLBuffer targetBuffer) {

        glUniformMatrix4fv(mPrimaryMatrixUniformId, 1, false, mPrimaryMatrix, 0);

    }

    /**
     * Does nothing here; it is a hook for subclasses.
     */
    public void setOptionMap(OptionMap optionMap) {

    }

    // Shader
    protected String vertexText() {
        // The vertex shader moves positions from -1..1 into 0..1, applies primaryMatrix there,
        // then maps them back. For example, x = -1 becomes 0, stays 0 under the identity, and
        // returns to -1, so the matrices act in unit space.
        String strVertexText = "" +
                "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 primaryMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
                "    affineVertex = primaryMatrix * affineVertex;\n" +
                "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "}\n";

        return strVertexText;
    }
    
    /**
     * On the main thread it only logs an error, so glFinish never blocks the UI thread.
     */
    public void waitUntilCompleted() {
        if (!AppThread.isMainThread()) {
            performWaitUntilCompleted();
        } else {
            Log.e(TAG, "WAIT ERROR: MAIN THREAD");
        }
    }

    /*
     *
     *
     *
     * OPTION DEFINE
     *
     *
     */

    public static class Option {

        /**
         * These are keys for OptionMap entries; GLRender itself reads only TIME, CLEAR and
         * CLEAR_COLOR.
         */
        public static final String INPUT_BUFFER = "buffer";
        public static final String Y_BUFFER = "y_buffer";
        public static final String UV_BUFFER = "uv_buffer";
        
        public static final String RESULT_SIZE = "result_size";

        public static final String INPUT_TEXTURE = "texture";

        public static final String INPUT_SIZE = "input_size";

        public static final String TARGET_SIZE = "target_size";

        public static final String ID = "id";

        public static final String EDGE = "edge";

        public static final String RATIO = "ratio";

        public static final String NORMALIZED_FRAME = "normalized_frame";

        public static final String NORMALIZED_FRAMES = "normalized_frames";

        public static final String NORMALIZED_COORD_SIZE = "normalized_coord_size";

        public static final String NORMALIZED_COORD_SIZES = "normalized_coord_sizes";

        public static final String MATRIX = "matrix";

        public static final String SIZE = "size";

        public static final String BLEND = "blend";

        public static final String TEXTURE_FRAME = "texture_frame";

        public static final String TIME = "time";

        public static final String CLEAR = "clear";

        public static final String CLEAR_COLOR = "clear_color";

        /*
         *
         *
         *
         * WAIT
         *
         *
         */
        public static final String WAIT_UNTIL_COMPLETED = "wait_until_completed";

    }
}
