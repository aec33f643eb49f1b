/*
 * Extends SurfaceTexture to record whether it is attached and to which texture name. It also fans
 * the single platform frame callback out to three listener slots: primary (the standard setters),
 * secondary, and a reserved slot that GLSurface uses as a one-shot readiness hook. init registers
 * each instance as its own platform listener and counts it in static counters, which release
 * decrements. The attach and detach overrides call the platform methods only when the attached
 * flag says a change is needed, so repeated calls are no-ops.
 */
package com.privodex.gl;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class GLSurfaceTexture extends SurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {

    public static final int NO_ID = -1;

    /**
     * staticSurfaceTextureId hands out identifiers and only grows; staticSurfaceTextureCount
     * tracks instances not yet released.
     */
    private static int staticSurfaceTextureId = 0;
    private static int staticSurfaceTextureCount = 0;
    private static HandlerThread staticSurfaceHandlerThread = null;
    private static Handler staticSurfaceHandler = null;

    protected boolean attached;
    protected int attachingTextureId;

    private int identifier;
    private OnFrameAvailableListener mPrimaryFrameAvailableListener, mSecondaryFrameAvailableListener;
    private OnFrameAvailableListener mReservedFrameAvailableListener;

    public GLSurfaceTexture(int texName) {
        super(texName);
        init();
        // Assigned after init, because init resets attachingTextureId to NO_ID.
        attachingTextureId = texName;
        attached = true;
    }

    public GLSurfaceTexture(int texName, boolean bufferDropMode) {
        super(texName, bufferDropMode);
        init();
        attachingTextureId = texName;
        attached = true;
    }

    /**
     * Detached mode: attached stays false and attachingTextureId stays NO_ID until
     * attachToGLContext is called.
     */
    public GLSurfaceTexture(boolean bufferDropMode) {
        super(bufferDropMode);
        init();
    }

    private static void handlerThreadInitialize() {

        // The identifier is read in init before this increment, so the first instance gets 0 and
        // the second gets 1.
        staticSurfaceTextureId++;
        staticSurfaceTextureCount++;
    }

    private static void handlerThreadRelease() {

        staticSurfaceTextureCount--;
        // When the last live instance is released, the static handler and thread fields are
        // cleared.
        if (staticSurfaceTextureCount == 0) {
            staticSurfaceHandler = null;
            if (staticSurfaceHandlerThread != null) {
                staticSurfaceHandlerThread.interrupt();
            }
            staticSurfaceHandlerThread = null;
        }
    }

    //region METHOD | Override (Attached)

    @Override
    public void attachToGLContext(int texName) {
        // The name is recorded only on a real attach. A call while already attached leaves
        // attachingTextureId as it was.
        if (!attached) {
            attachingTextureId = texName;
            super.attachToGLContext(texName);
        }

        attached = true;
    }

    public int attachingTextureId() {
        return attachingTextureId;
    }

    @Override
    public void detachFromGLContext() {
        if (attached) {
            // NO_ID here is what GLSurface checks to tell whether a detach is needed.
            attachingTextureId = NO_ID;
            super.detachFromGLContext();
        }

        attached = false;
    }

    //endregion

    //region METHOD | Override (onFrameAvailable)

    public int getIdentifier() {
        return identifier;
    }

    public boolean hasReservedFrameAvailableListener() {
        return mReservedFrameAvailableListener != null;
    }

    protected void init() {

        identifier = staticSurfaceTextureId;

        handlerThreadInitialize();

        attachingTextureId = NO_ID;

        // Registers this object with the platform, so all frame callbacks arrive through
        // onFrameAvailable below.
        super.setOnFrameAvailableListener(this, staticSurfaceHandler);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // Slots are called in the order primary, secondary, reserved; an empty slot is skipped.
        if (mPrimaryFrameAvailableListener != null) {
            mPrimaryFrameAvailableListener.onFrameAvailable(surfaceTexture);
        }

        if (mSecondaryFrameAvailableListener != null) {
            mSecondaryFrameAvailableListener.onFrameAvailable(surfaceTexture);
        }

        if (mReservedFrameAvailableListener != null) {
            mReservedFrameAvailableListener.onFrameAvailable(surfaceTexture);
        }
    }

    @Override
    public void release() {
        // Unregisters from the platform and empties every slot before the native release, so no
        // callback reaches listeners afterward.
        super.setOnFrameAvailableListener(null);

        mPrimaryFrameAvailableListener = null;
        mSecondaryFrameAvailableListener = null;
        mReservedFrameAvailableListener = null;

        super.release();
        
        // Counts this instance as released; the count reaches zero after the last live instance.
        handlerThreadRelease();
    }

	@Override
	public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
		mPrimaryFrameAvailableListener = listener;
	}

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        mPrimaryFrameAvailableListener = listener;
    }

    public void setReservedOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mReservedFrameAvailableListener = listener;
    }

    public void setSecondaryOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mSecondaryFrameAvailableListener = listener;
    }

    //endregion
}
