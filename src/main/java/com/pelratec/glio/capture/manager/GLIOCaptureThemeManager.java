/*
 * Holds the filter applied to the camera preview and the image process built from it, plus a
 * separately held caching filter and process. setThemes must run before getThemes or
 * shuffleFilter, since both read the static service it stores. setCurrentFilter releases the
 * previous process and builds a new one from the camera's context, screen orientation and flip.
 * refreshCurrentGLProcess later updates that process for a new orientation.
 */
package com.pelratec.glio.capture.manager;

import android.content.Context;
import android.util.Log;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;
import com.pelratec.glio.capture.service.GLIOCaptureFilterService;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.process.GLIOFilterImage;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;

import java.util.ArrayList;
import java.util.Random;

public class GLIOCaptureThemeManager {

	private static GLIOCaptureThemeManager sharedInstance;

	private final String TAG = "GLCaptureThemeManager";

	/**
	 * Static and shared by every instance; null until setThemes runs.
	 */
	private static GLIOCaptureFilterService service;

	private GLIOCaptureFilter cachingFilter;
	private GLIOProcess cachingGLProcess;
	private GLIOCaptureFilter currentFilter;
	private GLIOProcess currentGLProcess;

	public GLIOCaptureThemeManager(Context c) {

	}

	public static GLIOCaptureThemeManager getManager() {
		return sharedInstance;
	}

	public static void newManager(Context c) {
		GLIOCaptureThemeManager.sharedInstance = new GLIOCaptureThemeManager(c);
	}

	public static void releaseManager() {
		GLIOCaptureThemeManager.sharedInstance.release();
		GLIOCaptureThemeManager.sharedInstance = null;
	}

	public void release() {

	}

	public static void setThemes(String appBuildType) {
		GLIOCaptureThemeManager.service = GLIOCaptureFilterService
				.getService();
		GLIOCaptureThemeManager.service.setTheme(appBuildType);
	}

	public static ArrayList<GLIOCaptureTheme> getThemes() {
		return GLIOCaptureThemeManager.service.themes;
	}

	public GLIOCaptureFilter getCachingFilter() {
		return this.cachingFilter;
	}

	public GLIOProcess getCachingGLProcess() {
		return this.cachingGLProcess;
	}
	
	public GLIOCaptureFilter getCurrentFilter() {
		return this.currentFilter;
	}

	/**
	 * Needs a current filter; after setCurrentFilter(null) there is no filter to read a name from.
	 */
	public String getCurrentFilterName() {
		return this.currentFilter.name;
	}
	
	public GLIOProcess getCurrentGLProcess() {
		return this.currentGLProcess;
	}
	
	public void refreshCurrentGLProcess(AGOrientation cameraOrientation) {
		
		GLIOTransformMode mode = GLIOTransformMode.getTransformMode(cameraOrientation, AGFlip.NONE, 90, 1);
		
		// Only a process group is updated, and within it only image filters that set
		// useTextureTransformMode receive the new mode; an ungrouped process is left unchanged.
		if (currentGLProcess instanceof GLIOProcessGroup) {
			
			for (GLIOProcess glProcess : ((GLIOProcessGroup) currentGLProcess).getProcesses()) {
				if (glProcess instanceof GLIOFilterImage) {
					GLIOFilterImage filterImage = (GLIOFilterImage) glProcess;
					if (filterImage.useTextureTransformMode) {
						filterImage.textureTransformMode = mode;
					}
				}
			}
		}
	}

	public void setCachingFilter(GLIOCaptureFilter f) {
		this.cachingFilter = f;
	}

	public void setCachingGLProcess(GLIOProcess p) {
		this.cachingGLProcess = p;
	}

	public void setCurrentFilter(GLIOCaptureFilter currentFilter) {

		// The old process is released and both fields are cleared first, so passing null leaves no
		// filter and no process active.
		if (this.currentGLProcess != null) {
			this.currentGLProcess.release();
		}
		this.currentFilter = null;
		this.currentGLProcess = null;

		if (currentFilter == null) {
			return;
		}

		Log.i(TAG, currentFilter.name);

		if (this.currentGLProcess != null) {
			this.currentGLProcess.release();
		}

		this.currentFilter = currentFilter;
		
		// The process is built for the camera's current orientation and flip, so GLIOCamera must
		// already hold a camera.
		this.currentGLProcess = currentFilter
				.getGLProcess(GLIOCamera.getCamera().getContext(),
						GLIOCamera.getCamera().getScreenOrientation(),
						GLIOCamera.getCamera().getFlip());

	}

	// picks a random filter that differs from the current one, is usable and has processes
	public GLIOCaptureFilter shuffleFilter() {
		GLIOCaptureFilter f;
		// Starting from the current filter forces at least one draw. The loop redraws while the
		// pick is the current filter, is gated on review and not yet freed, or has no processes.
		// Each draw picks a random theme and then a random filter inside it, so filters in themes
		// with fewer filters are picked more often.
		f = this.currentFilter;
		while (f == this.currentFilter
				|| (f.freeWithReview && !GLIOCapturePremiumService
						.getService().getFreed(GLIOCapturePremiumService.FreeType.FILTER))
				|| f.getProcesses().size() == 0) {

			GLIOCaptureTheme t = GLIOCaptureThemeManager.service.themes
					.get(new Random().nextInt(GLIOCaptureThemeManager.service.themes
							.size()));

			f = (GLIOCaptureFilter) t.getFilters().get(
					new Random().nextInt(t.getFilters().size()));

		}

		return f;
	}
}
