/*
 * Creates its pbuffer at construction with a fixed size; release() destroys it.
 */
package com.privodex.gl;

/**
 * Offscreen (pbuffer) EGL surface.
 */
public class EGLSurfaceOffscreen extends EGLSurfaceBase {

	public EGLSurfaceOffscreen(EGLEngine eglEngine, int width, int height) {
		
		super(eglEngine);
		createOffscreenSurface(width, height);
		
	}

	public void release() { releaseSurface(); }

}
