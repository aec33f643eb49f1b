/*
 * Wraps a SurfaceTexture with the GL texture name it streams into, and counts and timestamps both
 * frame arrivals and frame latches. Calling updateNewFrameTimestamp from the frame-available
 * listener and updateTexImage on the render thread lets the two counts and times be compared to
 * see frames not yet consumed.
 */
package com.pelratec;

import android.graphics.SurfaceTexture;

public class GlobalSurfaceTexture {

    private int texName;

    public SurfaceTexture surfaceTexture;

    private long newFrameTimestamp;
    private long newFrameCount;

    private long updateTexImageTimestamp;
    private long updateTexImageCount;

    public GlobalSurfaceTexture(int texName) {
        surfaceTexture = new SurfaceTexture(texName);
        this.texName = texName;
    }

    /**
     * texName is stored as given, without checking it against the texture.
     */
    public GlobalSurfaceTexture(SurfaceTexture texture, int texName) throws NullPointerException {

        if (texture == null) {
            throw new NullPointerException();
        }

        surfaceTexture = texture;
        this.texName = texName;
    }

    public void updateNewFrameTimestamp() {
        // Wall-clock milliseconds at the call, not the frame's own timestamp from the texture.
        newFrameTimestamp = System.currentTimeMillis();
        newFrameCount++;
    }

    public void updateTexImage() {
        // updateTexImage must run on the thread whose GL context owns the texture; the time and
        // count change only if it returns without throwing.
        surfaceTexture.updateTexImage();
        updateTexImageTimestamp = System.currentTimeMillis();
        updateTexImageCount++;
    }

    public void getTransformMatrix(float[] mtx) {
        surfaceTexture.getTransformMatrix(mtx);
    }

    public void setDefaultBufferSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    public void release() {
        // The wrapper keeps its reference and counters after release.
        surfaceTexture.release();
    }

    public SurfaceTexture getTexture() {
        return surfaceTexture;
    }

    public int getTexName() {
        return texName;
    }

    public long getNewFrameTimestamp() {
        return newFrameTimestamp;
    }

    public long getNewFrameCount() {
        return newFrameCount;
    }

    public long getUpdateTexImageTimestamp() {
        return updateTexImageTimestamp;
    }

    public long getUpdateTexImageCount() {
        return updateTexImageCount;
    }

}
