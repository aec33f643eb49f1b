/*
 * Wraps an Android SurfaceTexture together with the GL texture name it streams into, and keeps
 * timestamps and counters for frames reported and frames latched. updateNewFrameTimestamp records
 * that a frame arrived, and updateTexImage latches it into the texture. Comparing the two counts
 * shows how many reported frames have not been latched yet. The remaining methods pass straight
 * through to the wrapped texture.
 */
package com.privodex.global;

import android.graphics.SurfaceTexture;

public class GlobalSurfaceTexture {

    // variables.
    public SurfaceTexture surfaceTexture;
    private int texName = -1;

    private long newFrameTimestamp;
    private long updateTexImageTimestamp;
    private long newFrameCount;
    private long updateTexImageCount;


    // getters/setters.
    public int getTexName() {
        return texName;
    }

    public long getNewFrameTimestamp() {
        return newFrameTimestamp;
    }
    public void updateNewFrameTimestamp() {
        newFrameTimestamp = System.currentTimeMillis();
        newFrameCount++;
    }

    public long getUpdateTexImageTimestamp() {
        return updateTexImageTimestamp;
    }
    public long getNewFrameCount() {
        return newFrameCount;
    }
    public long getUpdateTexImageCount() {
        return updateTexImageCount;
    }


    public void updateTexImage() {
        // SurfaceTexture needs this called on the thread whose GL context owns the texture. The
        // timestamp and count change only if the call returns without throwing.
        surfaceTexture.updateTexImage();

        updateTexImageTimestamp = System.currentTimeMillis();
        updateTexImageCount++;
    }


    public void setDefaultBufferSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    public SurfaceTexture getTexture() {
        return surfaceTexture;
    }

    public void getTransformMatrix(float []matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }


    public void release() {
        surfaceTexture.release();
    }


    public GlobalSurfaceTexture(int texName) {
        surfaceTexture = new SurfaceTexture(texName);
        this.texName = texName;
    }

    public GlobalSurfaceTexture(SurfaceTexture surfaceTexture, int texName) throws NullPointerException {
        // Rejecting null here gives every delegating method a texture to call.
        if (surfaceTexture == null) throw new NullPointerException();

        this.surfaceTexture = surfaceTexture;
        this.texName = texName;
    }
}
