/*
 * Wraps one EGLSurface created through an EGLEngine, with at most one surface live at a time:
 * creating a second throws until releaseSurface resets the field. Offscreen surfaces cache their
 * size. Window surfaces keep -1, so getWidth and getHeight ask EGL on every call.
 */
package com.privodex.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import com.privodex.ag.geometry.AGSize;

public class EGLSurfaceBase {
	
	protected EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
	
	private int mWidth = -1;
	private int mHeight = -1;
	
	protected EGLEngine mEngine;
	
	protected EGLSurfaceBase(EGLEngine eglEngine) {
		mEngine = eglEngine;
	}

	public void createOffscreenSurface(int width, int height) {
		
		if (mSurface != EGL14.EGL_NO_SURFACE) {
			throw new IllegalStateException("surface already created");
		}
		
		mSurface = mEngine.createOffscreenSurface(width, height);
		mWidth = width;
		mHeight = height;
		
	}

	public void createWindowSurface(Object surface) {
		
		if (mSurface != EGL14.EGL_NO_SURFACE) {
			throw new IllegalStateException("surface already created");
		}
		
		mSurface = mEngine.createWindowSurface(surface);
		
	}

	public EGLSurface getEglSurface() { return mSurface; }

	public int getHeight() { return (mHeight < 0) ? mEngine.querySurface(mSurface, EGL14.EGL_HEIGHT) : mHeight; }
	
	public AGSize getSize() { return new AGSize(getWidth(), getHeight()); }
	
	public EGLSurface getSurface() { return mSurface; }

	public int getWidth() { return (mWidth < 0) ? mEngine.querySurface(mSurface, EGL14.EGL_WIDTH) : mWidth; }

	public void makeCurrent() { mEngine.makeCurrent(mSurface); }

	/**
	 * Draws to this surface while reading from readSurface's EGL surface.
	 */
	public void makeCurrent(EGLSurfaceBase readSurface) { mEngine.makeCurrent(mSurface, readSurface.mSurface); }

	public void releaseSurface() {
		
		if (mSurface != EGL14.EGL_NO_SURFACE) {
			mEngine.releaseSurface(mSurface);
			mSurface = EGL14.EGL_NO_SURFACE;
			mWidth = mHeight = -1;
		}
		
	}

	public void setPresentationTime(long nsecs) { mEngine.setPresentationTime(mSurface, nsecs); }

	public boolean swapBuffers() { return mEngine.swapBuffers(mSurface); }
	
}
