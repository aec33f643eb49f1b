/*
 * Owns one GL external-OES texture plus a detached GLSurfaceTexture and the Surface built on it,
 * so a producer can draw into the Surface while GL code samples the frames. The constructor
 * creates all three on the given GLContext and sizes the buffers through config. The consumer then
 * calls updateTexture, which attaches the texture, latches the newest frame and refreshes the
 * transform matrix. A readiness flag is set either at once or on the first frame callback, and
 * updateTexture returns NO_ID until it is set. reset rebuilds the SurfaceTexture/Surface pair on
 * the same texture, while destroy releases everything and leaves the context field null.
 */
package com.privodex.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.view.Surface;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import static android.opengl.GLES20.*;

public class GLSurface {

    private static final String TAG = "GLSurface";

    /**
     * Sentinel for "no texture": the initial mTextureId, and the value updateTexture returns while
     * the surface is not ready.
     */
    public static final int NO_ID = -1;

    /**
     * Shared by all instances; each constructor takes the next value as mId, so the first surface
     * is #0. Here it is only used to tag log lines.
     */
    private static int staticTotalCount = 0;

    private GLContext mGLContext;

    private AGSize mSize;

    private int mId;

    /**
     * refValid turns true once the Surface is usable or a first frame has arrived, and gates
     * updateTexture. refDestroyed makes destroy run its teardown only once.
     */
    private AtomicBoolean refDestroyed, refValid;
    /**
     * Counts recovery attempts made by updateTexture while not valid; it is only zeroed in the
     * constructor.
     */
    private int validCheckCount;

    private GLSurfaceTexture mSurfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;
    private Surface mSurface;

    private int mTextureId = NO_ID;
    private int[] mTexturesId;

    /**
     * Filled with the 4x4 texture transform by each successful updateTexture; getSurfaceMatrix
     * hands out this same array, so its contents change on every update.
     */
    private float[] mSurfaceMatrix;

    private boolean mSurfaceTextureSingleBufferMode;

    public GLSurface(AGSize size) {
        this(GLContext.defaultContext(), size.width, size.height, false);
    }

    public GLSurface(AGSize size, boolean bufferDropMode) {
        this(GLContext.defaultContext(), size.width, size.height, bufferDropMode);
    }

    public GLSurface(GLContext ctx, int width, int height) {
        this(ctx, width, height, false);
    }

    public GLSurface(GLContext ctx, int width, int height, boolean bufferDropMode) {

        mId = staticTotalCount++;

        // init surface and texture
        mGLContext = ctx;
        mTexturesId = new int[1];
        mSurfaceMatrix = new float[16];

        refValid = new AtomicBoolean(false);
        refDestroyed = new AtomicBoolean(false);

        mSurfaceTextureSingleBufferMode = bufferDropMode;

        mGLContext.bindingSync(() -> {

            // generate texture id
            glActiveTexture(GL_TEXTURE0);
            glGenTextures(1, mTexturesId, 0);
            // The generated name is kept in mTextureId and bound to the external OES target, the
            // only target a SurfaceTexture image can be sampled through.
            glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId =  mTexturesId[0]);

            // texture parameter
            glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

            // config surface texture & surface
            mFrameAvailableListener = surfaceTexture -> {
                refValid.set(true);
                mSurfaceTexture.setReservedOnFrameAvailableListener(null);
            };

            // Created without a texture name, so it starts detached with attachingTextureId NO_ID;
            // the first updateTexture sees that differ from mTextureId and attaches it.
            mSurfaceTexture = new GLSurfaceTexture(mSurfaceTextureSingleBufferMode);
            mSurface = new Surface(mSurfaceTexture);

            // config surfaceTexture
            if (mSurface.isValid()) {
                refValid.set(true);
            } else {
                mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
            }

            // first resize
            config(width, height);

            validCheckCount = 0;
        });
    }

    public GLSurface(GLContext ctx, AGSize size, boolean bufferDropMode) {
        this(ctx, size.width, size.height, bufferDropMode);
    }

    public void config(int width, int height) {

        // Buffer size and mSize are set in one block, so getSize reports the size that was handed
        // to the SurfaceTexture.
        mGLContext.runSync(() -> {
            mSurfaceTexture.setDefaultBufferSize(width, height);
            mSize = new AGSize(width, height);
        });
    }

    public void config(AGSize size) {
        config(size.width, size.height);
    }

    public void destroy() {

        // Guard that makes a second destroy call a no-op.
        if (!refDestroyed.get()) {

            refDestroyed.set(true);

            if (mGLContext == null) {
                mGLContext = GLContext.defaultContext();
            }

            // Teardown order: detach the texture first, then release the SurfaceTexture and the
            // Surface, then delete the GL texture name.
            mGLContext.bindingSync(() -> {

                if (mSurfaceTexture.attachingTextureId() != NO_ID) {
                    mSurfaceTexture.detachFromGLContext();
                }

                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }

                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }

                glActiveTexture(GL_TEXTURE0);
                glDeleteTextures(1, mTexturesId, 0);
            });

            mGLContext = null;

            mFrameAvailableListener = null;
        }
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    public AGSize getSize() {
        return mSize;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public float[] getSurfaceMatrix() {
        return mSurfaceMatrix;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public boolean isDestroyed() {
        return refDestroyed.get();
    }

    public boolean isValid() {
        return mSurface != null && mSurface.isValid() && refValid.get();
    }

    public void reset() {

        mGLContext.bindingSync(() -> {

            mSurfaceTexture.release();
            mSurface.release();

            mSurfaceTexture = new GLSurfaceTexture(mSurfaceTextureSingleBufferMode);
            mSurfaceTexture.setDefaultBufferSize(mSize.width, mSize.height);
            // The new SurfaceTexture is attached straight to the existing texture name, so the
            // next updateTexture finds the names equal and skips reattaching.
            mSurfaceTexture.attachToGLContext(mTextureId);

            mSurface = new Surface(mSurfaceTexture);

            // config surface texture
            if (mSurface.isValid()) {
                refValid.set(true);
            } else {
                mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
            }
        });
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        // Goes into the secondary slot, separate from the reserved readiness hook. reset creates a
        // new GLSurfaceTexture, so a listener set here must be set again after reset.
        mSurfaceTexture.setSecondaryOnFrameAvailableListener(listener);
    }

    public int updateTexture() {

        // check valid
        if (!isValid()) {

            Log.logInfo("CODEC CONFIG UPDATE TEXTURE IS VALID ERROR! #" + mId);

            // The recovery path only runs when the Surface is valid but no frame has marked it
            // ready yet.
            if (mSurface != null && mSurface.isValid() && !refValid.get()) {

                // At most 10 attempts per object. For example, after ten such calls, the eleventh
                // invalid call only logs and returns NO_ID.
                if (validCheckCount < 10) {

                    // config surface texture
                    if (!mSurfaceTexture.hasReservedFrameAvailableListener()) {
                        // Re-arms the one-shot hook if it has already fired and removed itself.
                        mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
                    }

                    // config surface texture attached id
                    if (mSurfaceTexture.attachingTextureId() != mTextureId) {
                        mSurfaceTexture.detachFromGLContext();
                        mSurfaceTexture.attachToGLContext(mTextureId);
                    }

                    // The frame is latched and the matrix refreshed even here, yet the caller
                    // still receives NO_ID.
                    mSurfaceTexture.updateTexImage();

                    // get transform matrix
                    mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);

                    validCheckCount++;
                }
            }

            return NO_ID;
        }

        // config surface texture attached id
        if (mSurfaceTexture.attachingTextureId() != mTextureId) {
            mSurfaceTexture.detachFromGLContext();
            mSurfaceTexture.attachToGLContext(mTextureId);
        }

        // Latches the newest queued frame into mTextureId. This must run on the thread whose GL
        // context the SurfaceTexture is attached to.
        mSurfaceTexture.updateTexImage();

        // get transform matrix
        mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);

        return mTextureId;
    }
}
