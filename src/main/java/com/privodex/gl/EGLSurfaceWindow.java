/*
 * Binds an EGL window surface to an Android Surface or SurfaceHolder and remembers which one it
 * came from, so it can be matched with equalsSurface or equalsSurfaceHolder and rebuilt on another
 * engine. Its mSurface field holds the Android Surface and hides the base class's EGLSurface field
 * of the same name.
 */
package com.privodex.gl;

import android.view.Surface;
import android.view.SurfaceHolder;

public class EGLSurfaceWindow extends EGLSurfaceBase {

    private static final String TAG = "EGLSurfaceWindow";

	private Surface mSurface;

	private SurfaceHolder mSurfaceHolder;
	
	/**
	 * When true, release() also releases the Android Surface; only the three-argument create sets
	 * it.
	 */
	private boolean mReleaseTarget;

	private EGLSurfaceWindow(EGLEngine eglEngine, Surface surface) {
		
		super(eglEngine);
		
		createWindowSurface(surface);
		mSurface = surface;
		
	}
	
	private EGLSurfaceWindow(EGLEngine eglEngine, Surface surface, boolean releaseTarget) {
		
		super(eglEngine);
		
		createWindowSurface(surface);
		mSurface = surface;
		
		mReleaseTarget = releaseTarget;
		
	}
	
	private EGLSurfaceWindow(EGLEngine eglEngine, SurfaceHolder surfaceHolder) {
		
		super(eglEngine);
		
		createWindowSurface(surfaceHolder);
		mSurfaceHolder = surfaceHolder;
		
	}

	public static EGLSurfaceWindow create(EGLEngine eglEngine, Surface surface, boolean releaseTarget) {
		return new EGLSurfaceWindow(eglEngine, surface, releaseTarget);
	}

	/**
	 * Any source other than a Surface or SurfaceHolder gives null.
	 */
	public static EGLSurfaceWindow create(EGLEngine eglEngine, Object source) {
		
		if (source instanceof Surface) return new EGLSurfaceWindow(eglEngine, (Surface) source);
		else if (source instanceof SurfaceHolder) return new EGLSurfaceWindow(eglEngine, (SurfaceHolder) source);
		
		return null;
		
	}

	/**
	 * The old EGL surface must be released first, since createWindowSurface throws while one is
	 * still held. Throws when neither target is set, as after release().
	 */
	public void changeEngine(EGLEngine engine) {
		
		if (mSurface == null && mSurfaceHolder == null) throw new RuntimeException("not yet implemented for SurfaceTexture");
		
		mEngine = engine;
		
		if (mSurface != null) createWindowSurface(mSurface);
		else if (mSurfaceHolder != null) createWindowSurface(mSurfaceHolder);

	}

	public boolean equalsSurface(Surface surface) { return mSurface == surface; }
	
	public boolean equalsSurfaceHolder(SurfaceHolder surfaceHolder) { return mSurfaceHolder == surfaceHolder; }
	
	public void release() {
		
		releaseSurface();

		if (mSurface != null) {
			if (mReleaseTarget) mSurface.release();
			mSurface = null;
		}

		if (mSurfaceHolder != null) {
			mSurfaceHolder = null;
		}
		
	}

}
