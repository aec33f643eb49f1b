/*
 * Owns an EGL display, one rendering context and the config it was made with, and creates surfaces
 * against them. The constructor initializes the display and then the context, trying OpenGL ES 3
 * before ES 2, and records which one succeeded in mVersion. Surfaces are bound with makeCurrent
 * and destroyed with releaseSurface, which needs the display, so they must be released before
 * release() terminates it. EGL binds a context to the calling thread, so makeCurrent, the GL work
 * and swapBuffers belong on the same thread.
 */
package com.privodex.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privodex.lang.Log;

public class EGLEngine {

    private static final String TAG = "EGLEngine";

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig  mConfig  = null;

    /**
     * Set to 3 or 2 by a successful constructor; flush and finish do nothing for any other value.
     */
    private int mVersion = -1;

    // EGL Engine 설정.

    public EGLEngine() {
        this(null);
    }

    /**
     * A null sharedContext means no sharing. Otherwise the new context shares objects such as
     * textures with the given context, as EGL defines for share contexts.
     */
    public EGLEngine(EGLContext sharedContext) {

        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }

        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }

        initDisplay();
        initContext(sharedContext);

    }

    /**
     * Throws on the first pending EGL error, with the caller's message and the error code in hex;
     * returns quietly when no error is pending.
     */
    private void checkError(String message) {

        int error;

        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(
                    message +
                            ": EGL error: 0x" +
                            Integer.toHexString(error)
            );
        }

    }

    /**
     * Asks for one RGBA config with 8 bits per channel that can render ES 2, plus ES 3 when
     * version is 3 or more. Returns the first match, or null when eglChooseConfig reports failure.
     */
    private EGLConfig defaultConfig(int version) {

        int[] attributeList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, version >= 3 ? (EGLExt.EGL_OPENGL_ES3_BIT_KHR | EGL14.EGL_OPENGL_ES2_BIT) : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };

        EGLConfig[] configs  = new EGLConfig[1];
        int[]       outCount = new int[1];

        if (!EGL14.eglChooseConfig(mDisplay, attributeList, 0, configs, 0, 1,
                outCount, 0)) {

            Log.w(TAG, "unable to find RGB8888 / " + version +
                    " EGLConfig");

            return null;
        }

        return configs[0];

    }

    // EGL Surface 생성.

    public EGLSurface createOffscreenSurface(int width, int height) {

        // Pbuffer of the requested pixel size, created with mConfig so it can be made current with
        // mContext.
        int[] attributeList = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };

        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(
                mDisplay,
                mConfig,
                attributeList,
                0
        );

        checkError("eglCreatePbufferSurface");

        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }

        return eglSurface;

    }

    public EGLSurface createWindowSurface(GLSurface surface) {
        return createWindowSurface(surface.getSurface());
    }

    /**
     * Only Surface, SurfaceView and SurfaceHolder pass the check; anything else throws before EGL
     * is called.
     */
    public EGLSurface createWindowSurface(Object surface) {

        if (!(surface instanceof Surface) &&
                !(surface instanceof SurfaceView) &&
                !(surface instanceof SurfaceHolder))
            throw new RuntimeException("invalid surface: " + surface);

        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };

        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(
                mDisplay,
                mConfig,
                surface,
                surfaceAttribs,
                0
        );

        checkError("eglCreateWindowSurface");

        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }

        return eglSurface;

    }

    @Override
    protected void finalize() throws Throwable {

        // If release() was never called, the display is still live, so it is torn down here with a
        // warning. super.finalize() runs even if release throws.
        try {
            if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                Log.w(TAG,"WARNING: EglCore was not explicitly released -- state may be leaked");
                release();
            }
        } finally {
            super.finalize();
        }

    }

    /**
     * Both finish and flush dispatch on mVersion. glFinish waits for queued GL commands to
     * complete, while glFlush only submits them.
     */
    public void finish() { if (mVersion == 2) GLES20.glFinish(); else if (mVersion == 3) GLES30.glFinish(); }

    public void flush() { if (mVersion == 2) GLES20.glFlush(); else if (mVersion == 3) GLES30.glFlush(); }

    public int getVersion() { return mVersion; }

    /**
     * ES 3 is kept only if creating its context leaves no EGL error. Otherwise mContext stays
     * EGL_NO_CONTEXT and the ES 2 path runs, which throws if no ES 2 config or context can be
     * made. For example, when defaultConfig(3) returns null, the first block is skipped and
     * mVersion ends as 2.
     */
    protected void initContext(EGLContext sharedContext) {

        // GL3.0을 먼저 시도한다.
        EGLConfig configForVersion = defaultConfig(3);

        if (configForVersion != null) {

            int[] attributeList = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL14.EGL_NONE
            };

            EGLContext context = EGL14.eglCreateContext(
                    mDisplay,
                    configForVersion,
                    sharedContext,
                    attributeList,
                    0
            );

            // Reading the error also clears it, so a failed ES 3 attempt does not trip checkError
            // in the ES 2 path.
            if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                mConfig = configForVersion;
                mContext = context;
                mVersion = 3;
            }

        }
        // GL3.0이 초기화 되지 않았을 경우. GL2.0으로 전환한다.
        if (mContext == EGL14.EGL_NO_CONTEXT) {

            configForVersion = defaultConfig(2);

            if (configForVersion == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }

            int[] attributeList = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };

            EGLContext context = EGL14.eglCreateContext(
                    mDisplay,
                    configForVersion,
                    sharedContext,
                    attributeList,
                    0
            );

            checkError("eglCreateContext");

            if (context == null || context == EGL14.EGL_NO_CONTEXT) {
                throw new RuntimeException("eglCreateContext failed");
            }

            mConfig = configForVersion;
            mContext = context;
            mVersion = 2;

        }

    }

    /**
     * eglInitialize writes the EGL major and minor version into version[0] and version[1]; these
     * values are not kept.
     */
    protected void initDisplay() {

        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];

        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            mDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

    }

    // EGL Engine 특징.

    public boolean isCurrent(EGLSurface surface) {
        // True only when this engine's context and the given surface are both bound for drawing on
        // the calling thread.
        return mContext.equals(EGL14.eglGetCurrentContext()) && surface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
    }

    public void makeCurrent(EGLSurface eglSurface) { makeCurrent(eglSurface, eglSurface); }

    /**
     * The one-argument form passes the same surface as both draw and read target. Failure throws
     * rather than returning false.
     */
    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {

        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.d(TAG,"NOTE: makeCurrent w/o display");
        }

        if (!EGL14.eglMakeCurrent(mDisplay, drawSurface, readSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent(draw,read) failed");
        }

    }

    public void makeCurrentDefault() {

        if (!EGL14.eglMakeCurrent(
                mDisplay,
                EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT
        )) {
            throw new RuntimeException("eglMakeCurrent failed");
        }

    }

    public String queryString(int what) {
        return EGL14.eglQueryString(mDisplay, what);
    }

    /**
     * Returns what EGL writes into value[0], such as the width for EGL_WIDTH; if nothing is
     * written, the result is 0.
     */
    public int querySurface(EGLSurface eglSurface, int what) {

        int[] value = new int[1];

        EGL14.eglQuerySurface(mDisplay, eglSurface, what, value, 0);

        return value[0];

    }

    /**
     * After the reset, mDisplay is EGL_NO_DISPLAY, so a second call or finalize skips the EGL
     * teardown.
     */
    public void release() {

        if (mDisplay != EGL14.EGL_NO_DISPLAY) {

            // Android is unusual in that it uses a reference-counted EGLDisplay.  So for
            // every eglInitialize() we need an eglTerminate().
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);

        }

        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mConfig = null;

    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mDisplay, eglSurface);
    }

    /**
     * nsecs is the presentation timestamp, in nanoseconds, that the Android extension attaches to
     * the next frame swapped on eglSurface.
     */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mDisplay, eglSurface, nsecs);
    }

    /**
     * Returns EGL's success flag instead of throwing, so callers must check it.
     */
    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(mDisplay, eglSurface);
    }

}
