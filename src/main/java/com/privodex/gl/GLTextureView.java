/*
 * A TextureView that registers itself as its own SurfaceTextureListener and forwards each callback
 * to the listener stored in mSurfaceTextureListener, while tracking availability and the last
 * size. This lets a listener set after the surface exists still receive onSurfaceTextureAvailable.
 * It also treats a size change on an unavailable surface as the surface becoming available. The
 * public setSurfaceTexture does nothing, so a texture can only be imposed through
 * changeSurfaceTextureForced. A detach listener re-applies that texture when the view's current
 * one differs.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    //region VARIABLE | Default

    protected GLContext mGLContext;

    /**
     * The texture imposed through changeSurfaceTextureForced, which the detach listener restores.
     */
    protected SurfaceTexture mSurfaceTextureForced;

    protected SurfaceTextureListener mSurfaceTextureListener;
    protected OnAttachStateChangeListener mOnAttachStateChangeListener;

    protected boolean mAttached;
    protected boolean mAvailable;

    protected int mSurfaceWidth, mSurfaceHeight;

    //endregion

    public GLTextureView(Context context, GLContext glContext) {
        super(context);

        // Calls the superclass setter directly, because this class's override only stores the
        // outside listener.
        super.setSurfaceTextureListener(this);

        mGLContext = glContext;

        // Seeds availability in case the view already has a surface.
        mAvailable = this.isAvailable();

        addOnAttachStateChangeListener(mOnAttachStateChangeListener = new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // On detach, the forced texture is put back if the view now holds a different one.
                if (mSurfaceTextureForced != null) {
                    if (getSurfaceTexture() != mSurfaceTextureForced) {
                        superSetSurfaceTexture(mSurfaceTextureForced);
                    }
                }
            }
        });
    }

    //region METHOD | Override (SurfaceTexture)

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
    }

    /**
     * The only path that sets a texture; the public setSurfaceTexture override ignores its
     * argument.
     */
    public void changeSurfaceTextureForced(SurfaceTexture surfaceTexture) {
        mSurfaceTextureForced = surfaceTexture;
        this.superSetSurfaceTexture(surfaceTexture);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        mSurfaceTextureListener = listener;

        // Replays availability for a late listener, using the size stored from the last callback.
        if (mAvailable && listener != null) {
            listener.onSurfaceTextureAvailable(getSurfaceTexture(), mSurfaceWidth, mSurfaceHeight);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mAvailable = true;

        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if (mSurfaceTextureListener != null) {
            mSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mAvailable = false;

        if (mSurfaceTextureListener != null) {
            return mSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
        }

        // With no listener, true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        mSurfaceWidth = width;
        mSurfaceHeight = height;

        // A size change seen while unavailable is reported as availability rather than as a
        // resize.
        if (!mAvailable) {
            mAvailable = true;
            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
            }

        } else {
            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        if (mSurfaceTextureListener != null) {
            mSurfaceTextureListener.onSurfaceTextureUpdated(surface);
        }
    }

    //endregion

    //region METHOD | Inner

    protected void superSetSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Passes mSurfaceTextureForced to TextureView's setter; both callers in this class only
        // call it with that same texture.
        super.setSurfaceTexture(mSurfaceTextureForced);
    }

    //endregion
}
