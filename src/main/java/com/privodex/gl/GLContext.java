package com.privodex.gl;

import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

// OpenGL ES 를 수행하기 위한 Context.
public class GLContext {

    public enum Mode {
        Default,
        Window,
        Offscreen,
    }

    @SuppressWarnings("unused")
    private static final String TAG = "GLContext";

    // OpenGL ES 가 수행될 스레드.
    private GLThread mThread;

    // 수행될 Mode.
    private Mode mMode;

    // Window 렌더링을 위한 EGL Surface.
    private EGLSurfaceWindow mWindowSurface;
    // Offscreen 렌더링을 위한 EGL Surface.
    private EGLSurfaceOffscreen mOffscreenSurface;

    // OpenGL ES 를 수행하기 위한 EGL Engine.
    private EGLEngine mEngine;

    //
    // 기본적으로 수행될 Context.
    //
    private static volatile GLContext staticSharedContext;
    private static final Object staticSharedLock = new Object();

    // Renderer 로 사용될 GLLayout.
    private GLLayout mRenderingLayout;
    private EGLSurfaceWindow mRenderingSurfaceWindow;

    /**
     * Each context owns one GL thread, started here, and one engine. All surfaces it creates share
     * that engine.
     */
    public GLContext(final Mode mode) {
        mMode = mode;
        mThread = new GLThread();
        mThread.start();

        // Engine 생성.
        mEngine = new EGLEngine();
    }

    /**
     * Synchronize :
     * 기본 Context 를 얻는다.
     */
    public static GLContext defaultContext() {
        // The lock is taken only while no shared context exists. The first caller creates a
        // Window-mode context, which also starts its own GL thread. Later calls return that same
        // instance.
        if (staticSharedContext == null) {
            synchronized (staticSharedLock) {
                if (staticSharedContext == null) {
                    staticSharedContext = new GLContext(Mode.Window);
                }
            }
        }
        return staticSharedContext;
    }

    /**
     * Synchronize :
     * Default Context 의 스레드가 현재 수행되는 스레드인지 비교.
     */
    public static boolean runIsDefaultThread() {
        return defaultContext().isGLThread();
    }

    //
    // Access methods
    //

    /**
     * Synchronize :
     * 현재 Mode 에 해당하는 EGLSurface 를 얻는다.
     * 현재 바인딩된 EGLSurface 를 얻기 위해 수행할 수도 있다.
     */
    public EGLSurfaceBase getTargetSurface() {
        // Preference order: the surface that matches the mode, then any window surface, then any
        // offscreen surface, else null. In Default mode the window surface is picked first when
        // both exist.
        if (mMode == Mode.Window && mWindowSurface != null) {
            return mWindowSurface;
        }
        if (mMode == Mode.Offscreen && mOffscreenSurface != null) {
            return mOffscreenSurface;
        }
        if (mWindowSurface != null) {
            return mWindowSurface;
        }
        if (mOffscreenSurface != null) {
            return mOffscreenSurface;
        }
        return null;
    }

    /**
     * Synchronize :
     * @return : 대상 EGLSurface 가 있는지 여부.
     */
    public boolean hasTargetSurface() {
        return getTargetSurface() != null;
    }

    /**
     * @param surface : 현재 Context 와 비교할 EGLSurface.
     * @return : 현재 Context 와 같은 Context 인지 여부.
     */
    public boolean hasEGLSurface(EGLSurfaceBase surface) {
        // A surface belongs to this context only when it was built from this same engine instance.
        // A null surface throws NullPointerException.
        return mEngine == surface.mEngine;
    }

    //
    // EGLEngine 을 얻는다.
    //
    public EGLEngine getEngine() {
        return mEngine;
    }

    //
    // Offscreen; EGLSurface 생성.
    //

    public EGLSurfaceOffscreen getOffscreenSurface() {
        return mOffscreenSurface;
    }

    /**
     * Only creates the surface. It becomes the target only after it is passed to
     * changeOffscreenSurface.
     */
    public EGLSurfaceOffscreen createOffscreenSurface(final int width, final int height) {
        return new EGLSurfaceOffscreen(mEngine, width, height);
    }

    //
    // Window; EGLSurface 생성.
    //

    public EGLSurfaceWindow getWindowSurface() {
        return mWindowSurface;
    }

    /**
     * Only creates the surface. It becomes the target only after it is passed to
     * changeWindowSurface.
     */
    public EGLSurfaceWindow createWindowSurface(final Surface surface) {
        return EGLSurfaceWindow.create(mEngine, surface);
    }

    public EGLSurfaceWindow createWindowSurface(final SurfaceHolder surfaceHolder) {
        return EGLSurfaceWindow.create(mEngine, surfaceHolder);
    }

    // 스레드 동작 여부.

    public boolean isGLThread() {
        return mThread.equalsThread(Thread.currentThread());
    }

    //
    // Modify methods
    //

    /**
     * OpenGL ES 가 수행되는 Mode 를 바꾼다.
     * @param mode : 변환될 Mode.
     */
    public void changeMode(final Mode mode) {
        mMode = mode;
    }

    // Offscreen 변경.
    public void changeOffscreenSurface(final int width, final int height) {
        changeOffscreenSurface(width, height, true);
    }

    /**
     * With releaseAndChange false the previous offscreen surface is replaced but not released, so
     * whoever holds it must release it.
     */
    public void changeOffscreenSurface(final int width, final int height, final boolean releaseAndChange) {
        runSync(new Runnable() {
            @Override
            public void run() {
                setOffscreenSurface(new EGLSurfaceOffscreen(mEngine, width, height), releaseAndChange);
            }
        });
    }

    public void changeOffscreenSurface(final EGLSurfaceOffscreen offscreen) {
        changeOffscreenSurface(offscreen, true);
    }

    public void changeOffscreenSurface(final EGLSurfaceOffscreen offscreen, final boolean releaseAndChange) {
        runSync(new Runnable() {
            @Override
            public void run() {
                setOffscreenSurface(offscreen, releaseAndChange);
            }
        });
    }

    // Window 변경.

    public void changeWindowSurface(final EGLSurfaceWindow window) {
        changeWindowSurface(window, true);
    }

    // Synchronize.
    public void changeWindowSurface(final EGLSurfaceWindow window, final boolean releaseAndChange) {
        runSync(new Runnable() {
            @Override
            public void run() {
                setWindowSurface(window, releaseAndChange);
            }
        });
    }

    // 직접 변경.
    public void changeWindowSurfaceDirect(final EGLSurfaceWindow window, final boolean releaseAndChange) {
        // Runs on the calling thread with no hop to the GL thread. Unlike setWindowSurface, it
        // does not make the surface current or clear it. It only swaps, and only when the surface
        // changes.
        if (mWindowSurface != window) {
            if (mWindowSurface != null && releaseAndChange) {
                mWindowSurface.release();
            }
            mWindowSurface = window;
            if (mWindowSurface != null) {
                mWindowSurface.swapBuffers();
            }
        }
    }

    /**
     * Synchronize :
     * 생성된 Offscreen EGLSurface 를 설정.
     * 검정색을 채움.
     * @param isRelease : 사용하는 EGLSurface 해제 후 재설정 여부.
     */
    private void setOffscreenSurface(final EGLSurfaceOffscreen offscreen, final boolean isRelease) {
        // A null offscreen only releases the old surface and leaves no offscreen target. With
        // isRelease false the old surface stays alive for its holder.
        if (mOffscreenSurface != null && isRelease) {
            mOffscreenSurface.release();
        }
        mOffscreenSurface = offscreen;
        if (mOffscreenSurface != null) {
            mOffscreenSurface.makeCurrent();
            // Clears the new surface with the current clear color before it is first shown.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mOffscreenSurface.swapBuffers();
        }
    }

    /**
     * Synchronize :
     * 생성된 Window EGLSurface 를 설정.
     * 검정색을 채움.
     *
     * @param window 설정될 EGL 윈도우 서피스.
     */
    private void setWindowSurface(EGLSurfaceWindow window) {
        setWindowSurface(window, true);
    }
    private void setWindowSurface(EGLSurfaceWindow window, final boolean isRelease) {
        // Passing the surface already set keeps it and does not release it, but it is still made
        // current, cleared and swapped below.
        if (mWindowSurface != window) {
            if (mWindowSurface != null && isRelease) {
                mWindowSurface.release();
            }
            mWindowSurface = window;
        }
        if (mWindowSurface != null) {
            mWindowSurface.makeCurrent();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mWindowSurface.swapBuffers();
        }
    }

    // Offscreen 을 해제한다.
    public void releaseOffscreenSurface() {
        runSync(new Runnable() {
            @Override
            public void run() {
                if (mOffscreenSurface != null) {
                    mOffscreenSurface.release();
                }
                mOffscreenSurface = null;
            }
        });
    }

    // Offscreen 소유가 맞다면 해제.
    public void releaseOffscreenSurface(final EGLSurfaceOffscreen surface) {
        runSync(new Runnable() {
            @Override
            public void run() {
                // Surfaces built by another context's engine are ignored.
                if (surface.mEngine == mEngine) {
                    surface.release();
                    if (mOffscreenSurface == surface) {
                        mOffscreenSurface = null;
                    }
                }
            }
        });
    }

    // Window 을 해제한다.

    public void releaseWindowSurface(final Surface surface) {
        runSync(new Runnable() {
            @Override
            public void run() {
                // Released only when the current window surface wraps the given Surface. Otherwise
                // nothing changes.
                if (mWindowSurface != null &&
                        mWindowSurface.equalsSurface(surface)) {
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
            }
        });
    }

    public void releaseWindowSurface(final SurfaceHolder surfaceHolder) {
        runSync(new Runnable() {
            @Override
            public void run() {
                if (mWindowSurface != null &&
                        mWindowSurface.equalsSurfaceHolder(surfaceHolder)) {
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
            }
        });
    }

    // Window 소유가 맞다면 해제.

    public void releaseWindowSurface(final EGLSurfaceWindow surface) {
        runSync(new Runnable() {
            @Override
            public void run() {
                if (surface.mEngine == mEngine) {
                    surface.release();
                    if (mWindowSurface == surface) {
                        mWindowSurface = null;
                    }
                }
            }
        });
    }

    /**
     * Synchronize :
     * 현재 Context 안에서 GPU 가 수행 중 갖고 있는 모든 내부 자료를 드로잉 및 해제.
     */
    public void finish() {
        runSync(new Runnable() {
            @Override
            public void run() {
                mEngine.finish();
            }
        });
    }

    /**
     * Synchronize :
     * 사용 중인 EGLSurface 에 드로잉 및 해제.
     */
    public void flush() {
        runSync(new Runnable() {
            @Override
            public void run() {
                mEngine.flush();
            }
        });
    }

    /**
     * Synchronize :
     * 사용 중인 EGLSurface 에 대한 교체 방법.
     */
    public void swapBuffers() {
        runSync(new Runnable() {
            @Override
            public void run() {
                // In Default mode no surface is swapped.
                if (mMode == Mode.Window) {
                    if (mWindowSurface != null) {
                        mWindowSurface.swapBuffers();
                    }
                } else if (mMode == Mode.Offscreen) {
                    if (mOffscreenSurface != null) {
                        mOffscreenSurface.swapBuffers();
                    }
                }
            }
        });
    }

    //
    // Binding methods
    //

    /**
     * 현재 Mode 에 해당하는 EGLSurface 를 얻어 바인딩한다.
     */
    // Sync.
    public void bind() {
        runSync(new Runnable() {
            @Override
            public void run() {
                EGLSurfaceBase surface = getTargetSurface();
                if (surface != null)
                    surface.makeCurrent();
            }
        });
    }

    // On Thread.
    public void bindOnThread() {
        // Skips the thread hop, so the caller must already be on the GL thread.
        EGLSurfaceBase surface = getTargetSurface();
        if (surface != null)
            surface.makeCurrent();
    }

    /**
     * 기본 EGLSurface 로 바인딩을 되돌린다.
     */
    public void unbind() {
        runSync(new Runnable() {
            @Override
            public void run() {
                mEngine.makeCurrentDefault();
            }
        });
    }

    // On Thread.
    public void unbindOnThread() {
        // Skips the thread hop, so the caller must already be on the GL thread.
        mEngine.makeCurrentDefault();
    }

    //
    // Access biding methods
    //

    /**
     * @return : 바인딩된 EGLSurface 의 사이즈를 가져온다. 바인딩되지 않았다면 emtpy size 를 얻는다.
     */
    public AGSize getBindingSize() {
        EGLSurfaceBase surface = getTargetSurface();
        if (surface != null) {
            return surface.getSize();
        }
        // With no target surface the size is 0 x 0.
        return new AGSize(0, 0);
    }

    /**
     * @return : 바인딩된 EGLSurface 의 float 사이즈를 가져온다. 바인딩되지 않았다면 emtpy size 를 얻는다.
     */
    public AGSizeF getBindingSizeF() {
        return getBindingSize().toFloatSize();
    }

    //
    // Manual binding
    //

    public Runnable getBindingRunnable(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                // This runs on the GL thread, so bind() executes inline before the runnable.
                bind();
                runnable.run();
            }
        };
    }

    public void bindingSync(final Runnable runnable) {
        runSync(getBindingRunnable(runnable));
    }

    public void bindingAsync(final Runnable runnable) {
        runAsync(getBindingRunnable(runnable));
    }

    //
    // Runnable methods
    //

    public void runSync(final Runnable runnable) {
        // On the GL thread the runnable runs inline instead of being queued to the thread.
        if (!isGLThread()) {
            mThread.addSync(runnable);
        } else {
            runnable.run();
        }
    }

    public void runAsync(final Runnable runnable) {
        if (!isGLThread()) {
            // Queued without waiting when called from another thread. On the GL thread it runs at
            // once.
            mThread.addAsync(runnable);
        } else {
            runnable.run();
        }
    }

    public void runBlockOn(final Runnable runnable, final boolean isAsync) {
        if (isAsync) {
            runAsync(runnable);
        } else {
            runSync(runnable);
        }
    }

    //
    // Renderer layout
    //

    public GLLayout getRenderingLayout() {
        // Built once. The surface starts at 0 x 0, and later calls return the same layout.
        if (mRenderingLayout == null && mRenderingSurfaceWindow == null) {
            GLSurface mSurface = new GLSurface(this, 0, 0);
            mRenderingSurfaceWindow = createWindowSurface(mSurface.getSurface());
            changeWindowSurface(mRenderingSurfaceWindow);
            mRenderingLayout = new GLLayout(mSurface, mRenderingSurfaceWindow);
        }

        return mRenderingLayout;
    }

}
