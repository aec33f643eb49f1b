/*
 * Manages a single shared OpenGL ES context on one dedicated worker thread, which runs each EGL
 * call through a FIFO queue of runnables. Callers use runAsyncOnGLThread to queue work, or
 * runSyncOnGLThread to queue it and wait until it finishes. Calls made on the worker itself run
 * inline. init creates the display, config and context. The create/destroy methods manage a window
 * surface and a pbuffer surface. The bind methods keep a stack of binding names: unbindContext
 * pops it and re-applies the previous entry. setSurfaceMode re-applies the top entry so a new
 * surface takes effect. A cache texture, framebuffer and engine image buffer let a texture be
 * drawn and read back as a Bitmap.
 */
package com.pelratec.glio;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.privodex.GlobalFeature;
import com.privodex.app.AppThread;
import com.pelratec.glio.process.GLIOFilter;
import com.pelratec.glio.util.GLIOAssist;
import com.pelratec.glio.util.GLIOConfig;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

/**
 * GLES Manager.<br>
 * OpenGLES 쓰레딩 작업, 코어 모듈을 관리한다.<br>
 */
public class GLIOManager {
	
	/**
	 * Surface Mode 1) NONE 2) WINDOW 3) OFFSCREEN..
	 */
	public enum SurfaceMode {
        
        /**
         * NONE = Surfaceless 모드.
         */
        NONE, 

        /**
         * WINDOW = Window EGLSurface를 생성하고 사용하는 경우.
         */
        WINDOW, 

        /**
         * OFFSCREEN = Offscreen(Pbuffer) EGLSurface를 생성하고 사용하는 경우.
         */
        OFFSCREEN, 
    }
    
    /**
     * GLManager 가져오기.
     * 
     * @return GL Manager.
     */
    public static GLIOManager getManager() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the second test inside the lock stops two racing callers from each building a
        // manager, and so each starting a worker thread.
        if (sharedInstance == null) {
            synchronized (sharedInstanceLock) {
                if (sharedInstance == null) {
                    sharedInstance = new GLIOManager();
                }
            }
        }
        return sharedInstance;
    }
	
    /**
     * GLES Manager 종료 및 제거.
     */
    public static void releaseManager() {
    	// release() stops the worker thread before the reference is dropped, so a later
    	// getManager() builds a fresh manager with a new thread.
    	if (sharedInstance != null) {
    		sharedInstance.release();
    		sharedInstance = null;
    	}
    }
    
	private static final String TAG = "GLManager";

    private GLThread glThread;

    /**
     * Initialized.
     * 
     * @param glesVersion - 사용할 GLES의 버전.
     */
    public void init(final GLIOConfig.GLESVersion glesVersion) {
    	
    	Log.i(TAG, glesVersion.toString());
    	
    	// Stored on the caller's thread before the EGL setup is queued, so getVersion reports the
    	// requested version even while setup is still pending.
    	version = glesVersion.asVersionFloat();
        
        // Runs asynchronously when called off the GL thread. A RuntimeException thrown below is
        // caught and logged by the worker loop, so it never reaches the caller of init.
        runAsyncOnGLThread(new Runnable() {
            public void run() {
                
                GLIOConfig.ConfigChooser chooser = new GLIOConfig.ConfigChooser();
                
                // A second init, for example from calling register twice, stops here because egl
                // is already set.
                if (egl != null) {
                    throw new RuntimeException("initialized");
                }
                
                egl = (EGL10) EGLContext.getEGL();
                
                // Records whatever display, surfaces and context are current on the GL thread at
                // this moment. bindSystemContextForce later makes exactly these current again.
                systemDisplay = egl.eglGetCurrentDisplay();
                systemReadSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
                systemDrawSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
                systemContext = egl.eglGetCurrentContext();
                
                eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                
                if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
                    throw new RuntimeException("egl.eglGetDisplay");
                }
                
                // The two-element array receives the EGL major and minor version numbers, which
                // are not used afterwards.
                if (!egl.eglInitialize(eglDisplay, new int[2])) {
                    throw new RuntimeException("egl.eglInitialize");
                }
                
                eglConfig = chooser.chooseConfig(egl, eglDisplay, glesVersion);
                
                if (eglConfig == null) {
                    throw new RuntimeException("chooser.chooseConfig");
                }
                
                // EGL_NO_CONTEXT as the share context means this context shares no objects with
                // any other context.
                eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, glesVersion.getContextAttributes());

                if (eglContext == EGL10.EGL_NO_CONTEXT) {
                    throw new RuntimeException("egl.eglCreateContext");
                }
                
                // Making the context current with no surfaces tests whether surfaceless contexts
                // work. If this fails, a 1x1 pbuffer stands in, and getDrawSurface/getReadSurface
                // return it as their fallback.
                if (egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, eglContext)) {
                	
                	Log.i(TAG, "SUPPORT SURFACELESS CONTEXT");

                } else {

                	Log.i(TAG, "UNSUPPORT SURFACELESS CONTEXT");
                	// Surfaceless Context 대신 1x1 Pbuffer Surface 사용.
                	int[] surfaceAttr = new int[] {
            			EGL10.EGL_WIDTH,
            			1,
            			EGL10.EGL_HEIGHT,
            			1,
            			EGL10.EGL_NONE
                	};

                	// When surfaceless binding succeeded, this field keeps its constructor value
                	// EGL_NO_SURFACE, so the fallback binding stays surfaceless.
                	eglSurfacelessSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttr);
                }
                	
                // gl11 is only set for ES 1.1, so getGL11 throws for every other version.
                if (glesVersion == GLIOConfig.GLESVersion.OpenGLES11) {
                    gl11 = (GL11) eglContext.getGL();
                }
                
                // Registration happens once per manager instance, because the flag is an instance
                // field.
                if (!engineRegistered) {
                	
                	engineRegistered = true;
                	
                	// 엔진 등록.
                	if (GlobalFeature.getSystemGPUName() == null) {
                		
                		// Needed because glGetString only works with a current context.
                		// bindContext pushes an entry and unbindContext pops it. On the GL thread,
                		// with an otherwise empty stack, this ends in bindNoContextForce.
                		bindContext();
                		// The renderer string is normalized before registration, for example "Some
                		// GPU X1" becomes "somegpux1".
                		GLIOEngine.register(android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_RENDERER).toLowerCase(Locale.US).replace(" ", ""));
                		unbindContext();
                		
                	} else {
                		
                		GLIOEngine.register(GlobalFeature.getSystemGPUName());
                		
                	}
            	}
            }
        });
    }

    /**
     * GLcontext bind. 기존에 eglSurface가 없는 경우 빈 Surface가 bind 되고, 기존에 surface가 있는 경우는 그 surface가 그대로 bind 된다.
     */
    public void bindContext() {
        
    	// Recording the entry lets unbindContext restore whichever binding was active before this
    	// one.
    	eglBindStack.push("bindContext");
    	
    	bindContextForce();

    }
    
    /**
     * GLcontext bind. 기존에 eglSurface가 없는 경우 빈 Surface가 bind 되고, 기존에 surface가 있는 경우는 그 surface가 그대로 bind 된다.
     */
    public void bindContextForce() {
        
    	runSyncOnGLThread(new Runnable() {
            public void run() {

                // getDrawSurface and getReadSurface are evaluated on the GL thread when the task
                // runs, so they see any surface created by tasks queued earlier.
                if (!egl.eglMakeCurrent(eglDisplay, getDrawSurface(), getReadSurface(), eglContext)) {

                	Log.i(TAG, "FAILED bindContextForce");
                	// A failed bind ends the whole process rather than continuing without a usable
                	// context.
                	android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

    }
    
    /**
     * Bind String value 로 Bind 호출.
     * 
     * @param value - Bind value.
     */
    public void bindContextWithString(String value) {

    	// A null value means the stack has nothing to restore. The main thread gets the system
    	// context back, and any other thread gets no context at all.
    	if (value == null) {

    		if (AppThread.isMainThread()) {

        		bindSystemContextForce();

    		} else {

        		bindNoContextForce();

    		}

    	} else {


    		// The strings match the names pushed by the stack-recording bind methods. Any other
    		// string is ignored and leaves the binding unchanged.
    		if (value.equals("bindContext")) {

    			bindContextForce();

    		} else if (value.equals("bindNoContext")) {

    			bindNoContextForce();

    		} else if (value.equals("bindContextWithSystemSurface")) {

    			bindContextWithSystemSurfaceForce();

    		} else if (value.equals("bindSystemContext")) {

    			bindSystemContextForce();

    		}

    	}
    	
    }
    
    /**
     * GLcontext를 system surface와 함께 bind.
     */
    public void bindContextWithSystemSurface() {
        
    	eglBindStack.push("bindContextWithSystemSurface");

    	bindContextWithSystemSurfaceForce();

    }
    
    /**
     * GLcontext를 system surface와 함께 bind.
     */
    public void bindContextWithSystemSurfaceForce() {
        
    	runSyncOnGLThread(new Runnable() {
            public void run() {

                if (!egl.eglMakeCurrent(eglDisplay, systemDrawSurface, systemReadSurface, eglContext)) {

                	Log.i(TAG, "FAILED bindContextWithSystemSurfaceForce");
                	android.os.Process.killProcess(android.os.Process.myPid());

                }
            }
        });

    }
    
    /**
     * GLcontext unbind. 현재 스레드에서 GLES의 context를 사용하지 않을때에 unbind를 실시한다. 하나의 스레드만 사용할때는 unbindContext를 할 필요가 없다.
     */
    public void unbindContext() {
    	
    	unbindContext(false);
    	
    }
    
    /**
     * Unbind Context.
     * 
     * @param ignorePause - 현재 사용되지 않음.
     */
    public void unbindContext(boolean ignorePause) {

    	// Example: after bindContext and then bindContextWithSystemSurface the stack holds two
    	// entries. The first unbind pops one and re-binds "bindContext". The second unbind sees
    	// one entry, pops it, and falls through to the null case.
    	if (eglBindStack.size() <= 1) {
    		
        	if (!eglBindStack.empty()) {
        		
        		eglBindStack.pop();
        		
        	}
        	
    		// Also reached when the stack is already empty, so unbalanced unbind calls still end
    		// in the default binding and never throw.
    		bindContextWithString(null);
    		
    	} else {
        	
        	eglBindStack.pop();
        	
    		// Uses the Force variant, so restoring the previous binding does not push it onto the
    		// stack a second time.
    		bindContextWithString(eglBindStack.peek());
    		
    	}

    }

    /**
     * Unbind none Context.
     */
    public void bindNoContext() { 
    	
    	// Even though it unbinds, this pushes an entry, so a later unbindContext pops it like any
    	// other binding.
    	eglBindStack.push("bindNoContext");
    	
    	bindNoContextForce();
    	
    }
    
    
    /**
     * Unbind none Context.
     */
    public void bindNoContextForce() { 
    	
        runSyncOnGLThread(new Runnable() {
            public void run() {
            	
            	// Detaches the context and surfaces from the GL thread so they can be made current
            	// elsewhere or destroyed.
            	if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) {

                	Log.i(TAG, "FAILED bindNoContextForce");
                	android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }
    
    /**
     * Bind System Context.
     */
    public void bindSystemContext() {
    	
    	eglBindStack.push("bindSystemContext");
    	
    	bindSystemContextForce();
    	
    }
    
    /**
     * Bind System Context.
     */
    public void bindSystemContextForce() {
    	
        runSyncOnGLThread(new Runnable() {
            public void run() {
            	
            	// Uses the display, surfaces and context captured in init, not this manager's own
            	// context.
            	if (!egl.eglMakeCurrent(systemDisplay, systemDrawSurface, systemReadSurface, systemContext)) {

                	Log.i(TAG, "FAILED bindSystemContextForce");
                	android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * GL Thread가 현재 쓰레드인지 유무를 체크한다.
     * 
     * @return True 일 경우 현재 쓰레드가 GL Thread, false 일때는 현재 쓰레드가 GL Thread가 아님.
     */
    public boolean isGLThread() {
        // The comparison is by identity against the single worker thread that the constructor
        // started.
        return glThread.equalsThread(Thread.currentThread());
    }

    /**
     * Set Surface Mode Offscreen.
     */
    public void setSurfaceModeOffscreen() {

        setSurfaceMode(SurfaceMode.OFFSCREEN);

    }
    
    /**
     * Set Surface Mode Window.
     */
    public void setSurfaceModeWindow() {
    	
    	setSurfaceMode(SurfaceMode.WINDOW);
    	
    }
    
    /**
     * Holds the names of the stack-recording bind calls. The top entry is the binding to re-apply
     * after unbinding or after a surface mode change.
     */
    @SuppressWarnings({
    	"unused", 
    	"unchecked", 
    	"rawtypes"
    })
	private Stack<String> eglBindStack;

    private EGL10 egl;
    private EGLDisplay eglDisplay;
    
    private EGLSurface eglSurface;
    private EGLSurface eglOffscreenSurface;
	/**
	 * This is either EGL_NO_SURFACE, when surfaceless binding is supported, or the 1x1 pbuffer
	 * from init. Both surface getters fall back to it.
	 */
	private EGLSurface eglSurfacelessSurface;
	/**
	 * Selects which created surface the getters prefer. It is set only through setSurfaceMode.
	 */
	private SurfaceMode eglSurfaceMode;
	
	/**
	 * CACHE_NONE until createCacheBuffer generates the texture and framebuffer, and
	 * isCacheBuffered tests the texture id against it.
	 */
	private int eglCacheTextureId;
	private int eglCacheFrameBufferId;
	
    private EGLContext eglContext;
    private EGLConfig eglConfig;
    
    /**
     * Snapshot of the EGL state that was current on the GL thread during init.
     */
    private EGLDisplay systemDisplay;
    private EGLSurface systemReadSurface;
    private EGLSurface systemDrawSurface;
    private EGLContext systemContext;
    
    private GL11 gl11;

    /**
     * 현재 사용에지 GL 버전을 가져온다.
     * 
     * @return 현재 사용에지 GL 버전.
     */
    public float getVersion() {
        return version;
    }

    /**
     * Set from GLIOConfig.GLESVersion.asVersionFloat in init, and 0 before that.
     */
    private float version;

    /**
     * EGL context 반환. 안드로이드 particular 한 개체로, OpenGLES의 본질적인 개체는 아니다.
     * 
     * @return EGL context 개체.
     */
    public EGLContext getContext() {
        return eglContext;
    }

    /**
     * GL11을 반환한다.
     * 
     * @return GL11 오젝트.
     */
    public GL11 getGL11() {
        // Only non-null after init ran with OpenGLES11 and its GL thread task completed.
        if (gl11 == null) {
            throw new UnsupportedOperationException("OpenGL ES 1.1 only");
        }
        return gl11;
    }
    
    /**
     * GL Swapping Buffers.
     */
    public void swapBuffers() {
    	
        runSyncOnGLThread(new Runnable() {
            public void run() {
            	// The window surface is swapped regardless of the current surface mode. The call
            	// runs synchronously, so the caller returns only after the swap.
            	egl.eglSwapBuffers(eglDisplay, eglSurface);
        	}
        });
    }

    /**
     * OffScreen Surface를 생성한다.
     */
    public void createOffscreenSurface() {
    	
    	// Requests a pbuffer with zero width and height.
    	createOffscreenSurface(0, 0);
    	
    }

    /**
     * OffScreen Surface를 생성한다.
     * 
     * @param widthAndHeight 생성할 오프 스크린 Surface의 너비, 높이의 값.
     */
    public void createOffscreenSurface(int widthAndHeight) {
    	
    	createOffscreenSurface(widthAndHeight, widthAndHeight);
    	
    }

    /**
     * OffScreen Surface를 생성한다.
     * 
     * @param width 생성할 오프 스크린 Surface의 너비.
     * @param height 생성할 오프 스크린 Surface의 높이.
     */
    public void createOffscreenSurface(final int width, final int height) {
    	
        // Queued asynchronously and left in the current mode. setSurfaceModeOffscreen called
        // afterwards queues its rebind behind this task, so the new surface exists by the time it
        // is bound.
        runAsyncOnGLThread(new Runnable() {
            public void run() {
            	// Creating again replaces the previous pbuffer, so only one offscreen surface
            	// exists at a time.
            	if (eglOffscreenSurface != null) {
            		egl.eglDestroySurface(eglDisplay, eglOffscreenSurface);
            	}
            	int[] surfaceAttr = new int[] {
            			EGL10.EGL_WIDTH,
            			width,
            			EGL10.EGL_HEIGHT,
            			height,
            			EGL10.EGL_NONE
                	};
                eglOffscreenSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttr);
                
                if (eglOffscreenSurface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException("eglCreateWindowSurface");
                }
            }
        });
    }

    /**
     * GLES에 사용하는 EGL Surface를 생성한다.
     * 
     * @param surfaceView 관련된 Surface View.
     */
    public void createWindowSurface(final Object surfaceView) {
    	
        // surfaceView is handed to eglCreateWindowSurface unchanged, so it must be a native window
        // type that EGL accepts.
        runAsyncOnGLThread(new Runnable() {
            public void run() {
            	if (eglSurface != null) {
            		egl.eglDestroySurface(eglDisplay, eglSurface);
            	}
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceView, null);
                
                if (eglSurface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException("eglCreateWindowSurface");
                }
            }
        });
    }
    
    /**
     * 생성된 Offscreen EGL Surface를 해제한다.
     */
    public void destoryOffscreenSurface() {

        // Does nothing if EGL was never initialized or no offscreen surface exists.
        runAsyncOnGLThread(new Runnable() {
            public void run() {
                if (egl != null && eglOffscreenSurface != null) {
                	egl.eglDestroySurface(eglDisplay, eglOffscreenSurface);
                	eglOffscreenSurface = null;
                	
                	// 이전 모드가 Window 모드로 되 돌아 갈 수 있도록 함. 
                	if (eglContext != null) {
                		// Switching mode re-applies the top binding, so a context bound to the
                		// destroyed pbuffer moves to the window surface, or to the fallback when
                		// there is none.
                		setSurfaceMode(SurfaceMode.WINDOW);
                		
                	} else {
                		setSurfaceMode(SurfaceMode.NONE);
                		
                	}
                }
            }
        });
    }

    /**
     * 생성된 EGL Surface를 해제한다.
     */
    public void destroyWindowSurface() {

        // Mirrors destoryOffscreenSurface: it falls back to OFFSCREEN when a pbuffer is still
        // alive, otherwise to NONE.
        runAsyncOnGLThread(new Runnable() {
            public void run() {
                if (egl != null && eglSurface != null) {
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                    eglSurface = null;
                    
                	// 이전 모드가 Offscreen 모드로 되 돌아 갈 수 있도록 함. 
                	if (eglOffscreenSurface != null) {
                		setSurfaceMode(SurfaceMode.OFFSCREEN);
                		
                	} else {
                		setSurfaceMode(SurfaceMode.NONE);
                		
                	}
                }
            }
        });
    }
    
    /**
     * Bitmap 생성.
     * 
     * @param textureID 캐시 버퍼에서 복사할 TextureID.
     * @param width 생성할 Bitmap 의 너비.
     * @param height 생성할 Bitmap 의 높이.
     * @return Bitmap. 
     */
    public Bitmap getBitmapFromCacheFrameBuffer(int textureID, int width, int height) {
    	
    	Log.i(TAG, "getBitmapFromCacheFrameBuffer " + width + " : " + height);
        
        String vertexShader = 
        		" attribute vec4 position;\n" + 
        		" attribute vec4 inputTextureCoordinateIn;\n" + 
        		" \n" + 
        		" varying vec2 inputTextureCoordinate;\n" + 
        		" \n" + 
        		" void main()\n" + 
        		" {\n" + 
        		"     gl_Position = position;\n" + 
        		"     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" + 
        		" }\n";
        
        String fragmentShader = 
        		" varying highp vec2 inputTextureCoordinate;\n" + 
        		" \n" + 
        		" uniform sampler2D inputTexture;\n" + 
        		" \n" + 
        		" void main()\n" + 
        		" {\n" + 
        		"     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" + 
        		" }\n";
        
        // Issues GLES20 calls directly on the calling thread, so this must run with this context
        // current, normally on the GL thread, and only after createCacheBuffer. A pass-through
        // shader pair is compiled on every call and deleted at the end.
        int glProgramId = GLIOAssist.loadProgram(vertexShader, fragmentShader);
        
        android.opengl.GLES20.glUseProgram(glProgramId);
        
        int glPositionIndex = android.opengl.GLES20.glGetAttribLocation(glProgramId, "position");
        int glTextureCoordinateInIndex = android.opengl.GLES20.glGetAttribLocation(glProgramId, "inputTextureCoordinateIn");
        int glTextureInIndex = android.opengl.GLES20.glGetUniformLocation(glProgramId, "inputTexture");

    	// Saves the framebuffer the caller had bound so it can be restored after drawing into the
    	// cache framebuffer.
    	IntBuffer glFrameBufferId = IntBuffer.allocate(1);
    	android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_FRAMEBUFFER_BINDING, glFrameBufferId);
        
        // Bind cache frame buffer.
        android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, eglCacheFrameBufferId);
        
        // Only the width×height corner of the cache buffer, measured from its origin, is written,
        // and bufferImageGetBitmap reads the same dimensions.
        android.opengl.GLES20.glViewport(0, 0, width, height);

        // Texture unit 2 is used, and glUniform1i below points the sampler at that same unit. The
        // two must change together.
        android.opengl.GLES20.glActiveTexture(android.opengl.GLES20.GL_TEXTURE2);
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, textureID);
        
        android.opengl.GLES20.glUniform1i(glTextureInIndex, 2);
        
        android.opengl.GLES20.glVertexAttribPointer(glPositionIndex, 2, android.opengl.GLES20.GL_FLOAT, false, 0, GLIOFilter.defaultPositionVerticesBuffer);
        android.opengl.GLES20.glEnableVertexAttribArray(glPositionIndex);
        
        android.opengl.GLES20.glVertexAttribPointer(glTextureCoordinateInIndex, 2, android.opengl.GLES20.GL_FLOAT, false, 0, GLIOFilter.defaultTextureCoordinatesBuffer);
        android.opengl.GLES20.glEnableVertexAttribArray(glTextureCoordinateInIndex);
        
        // Four vertices in a triangle strip draw one quad using the default GLIOFilter position
        // and texture-coordinate buffers.
        android.opengl.GLES20.glDrawArrays(android.opengl.GLES20.GL_TRIANGLE_STRIP, 0, 4);
        
        android.opengl.GLES20.glDisableVertexAttribArray(glPositionIndex);
        android.opengl.GLES20.glDisableVertexAttribArray(glTextureCoordinateInIndex);
        
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, 0);
        
        // 이전 frame buffer 복원.
        android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, glFrameBufferId.get(0));
        
        // Deleted after the framebuffer is restored, so no program object from this call remains.
        android.opengl.GLES20.glDeleteProgram(glProgramId);
        
        // The draw lands in the cache texture, which is tied to the engine image behind
        // cacheImageHandle, so the pixels are read from that handle.
        return GLIOEngine.bufferImageGetBitmap(cacheImageHandle, width, height);
        
    }
    
    /**
     * Worker 쓰레드를 포함하는 내부 정의 클래스.
     */
    protected class GLThread {
        
        /**
         * GL Thread 실행.
         */
        public void start() {
            thread.start();
        }

        /**
         * GL Thread 실행 상태를 확인.
         * 
         * @return GL Thread 활성화 유무.
         */
        public boolean isAlive() {
            return thread.isAlive();
        }

        /**
         * Worker loop: it runs the head task while not paused, and otherwise blocks until
         * interrupted. Each of add, pause, resume and destroy interrupts the thread to wake it.
         */
        private Thread thread = new Thread(new Runnable() {
            public void run() {
                Log.i(TAG, "new GL THREAD " + toString());
                while (!threadDestroy) {
                    try {
                        // While paused, queued tasks stay in the queue, and any runSyncOnGLThread
                        // caller keeps waiting until resume.
                        if (!threadPause && !threadPool.isEmpty()) {
                            try {
                                // peek, not poll, keeps the running task in the queue until it
                                // finishes. runSyncOnGLThread and waitGLThread rely on this to
                                // detect completion.
                                threadPool.peek().run();
                            } catch (RuntimeException e) {
                                Log.e(TAG, "GL task failed", e);
                            }
                            // Removed whether the task succeeded or threw, so one failing task
                            // cannot block the queue.
                            threadPool.poll();
                        } else {
                        	// interrupt 될 때까지 대기.
                        	thread.join();
                        }
                    } catch (InterruptedException e) {
                    }
                }
                // Tasks still pending at shutdown are dropped. EGL resources are then released on
                // this same thread, which owns the context.
                threadPool.clear();
                releaseEGL();
                Log.i(TAG, "destroy GL THREAD");
            }
        });
        
        /**
         * Bounded at 255 entries. ArrayBlockingQueue.add throws IllegalStateException when the
         * queue is full instead of blocking.
         */
        private ArrayBlockingQueue<Runnable> threadPool = new ArrayBlockingQueue<Runnable>(255);
        
        /**
         * Both flags are written by other threads and read by the loop after each interrupt
         * wake-up.
         */
        private boolean threadDestroy;
        private boolean threadPause;

        /**
         * Thread Pool이 비어 있는 지 여부를 확인.
         * 
         * @return ThreadPool empty.
         */
        public boolean isEmpty() {
            return threadPool.isEmpty();
        }
        
        /**
         * ThreadPool size 반환.
         * @return ThreadPool size.
         */
        public int size() {
            return threadPool.size();
        }
        
        /**
         * ThreadPool 에 해당 스레드가 있는 지 여부 확인.
         * 
         * @param runnable - 확인할 runnable.
         * @return runnable 존재 여부.
         */
        public boolean contains(Runnable runnable) {
            return threadPool.contains(runnable);
        }

        /**
         * ThreadPool 에 Runnable 추가.
         * 
         * @param runnable 추가할 runnable.
         */
        public void add(Runnable runnable) {
            // The interrupt wakes the loop if it is parked in join.
            threadPool.add(runnable);
            thread.interrupt();
        }

        /**
         * GL Thread 종료.
         */
        public void destroy() {
            // join blocks the caller until the loop has cleared the queue and released EGL.
            threadDestroy = true;
            thread.interrupt();
            try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }

        /**
         * GL Thread pause.
         */
        public void pause() {
            // A task that is already running still completes. Only later tasks are held back.
            threadPause = true;
            thread.interrupt();
        }

        /**
         * GL Thread resume.
         */
        public void resume() {
            threadPause = false;
            thread.interrupt();
        }

        /**
         * To check same thread.
         * 
         * @param thread 비교할 쓰레드.
         * @return 같은 쓰레드 여부.
         */
        public boolean equalsThread(Thread thread) {
            return this.thread.equals(thread);
        }
    }

    /**
     * Set Surface Mode.
     * 
     * @param mode Surface Mode.
     */
    private void setSurfaceMode(SurfaceMode mode) {

    	// The field is written on the calling thread. The getters read it on the GL thread when
    	// the queued rebind runs.
    	eglSurfaceMode = mode;

    	// With an empty stack nothing is rebound, and the new mode only applies at the next bind.
    	if (!eglBindStack.empty()) {
    		
        	bindContextWithString(eglBindStack.peek());
        	
    	}

    }

    /**
     * Get Draw Surface.
     * 
     * @return Draw Surface.
     */
    public EGLSurface getDrawSurface() {

    	// Example: in WINDOW mode with no window surface created yet, this falls to the fallback
    	// surface instead of returning null.
    	if (eglSurfaceMode == SurfaceMode.WINDOW && eglSurface != null) {

    		return eglSurface;

    	} else if (eglSurfaceMode == SurfaceMode.OFFSCREEN && eglOffscreenSurface != null) {

    		return eglOffscreenSurface;

    	} else {

    		return eglSurfacelessSurface;

    	}

    }

    /**
     * Get Read Surface.
     * 
     * @return Read Surface.
     */
    public EGLSurface getReadSurface() {

    	if (eglSurfaceMode == SurfaceMode.WINDOW && eglSurface != null) {

    		return eglSurface;

    	} else if (eglSurfaceMode == SurfaceMode.OFFSCREEN && eglOffscreenSurface != null) {

    		return eglOffscreenSurface;

    	} else {

    		return eglSurfacelessSurface;

    	}

    }

    /**
     * Get EGL configure.
     * 
     * @return EGL configure.
     */
    public EGLConfig getConfig() {
        return eglConfig;
    }
    
    /**
     * Wait till GL Thread is empty.
     */
    public void waitGLThread() {
    	// The queue empties only after its last task has finished running, so returning here means
    	// all queued work is done. The loop polls every 10 ms.
    	if (!glThread.isEmpty()) {
        	try {
    			while (!glThread.isEmpty()) {
    				Thread.currentThread().sleep(10);
    			}
    		} catch (Exception e) {
    		}
    	}
    }
    	
    /**
     * GL 스레드가 아니면 GL 스레드에 runnable을 추가하고 바로 반환, GL 스레드이면 바로 실행.
     * 
     * @param runnable 실행할 runnable.
     */
    public void runAsyncOnGLThread(Runnable runnable) {
        // Running inline on the GL thread avoids a task waiting on itself and keeps nested calls
        // in order.
        if (!isGLThread()) {
            glThread.add(runnable);
        } else {
            runnable.run();
        }
    }
    
    /**
     * Glthread에 runnable 추가하고 완료 될 때까지 대기.
     * 
     * @param runnable - 실행할 runnable 객체.
     */
    public void runSyncOnGLThread(Runnable runnable) {
        if (!isGLThread()) {
            glThread.add(runnable);
            boolean interrupted = false;
            // Completion is detected by polling whether the runnable is still queued. A runnable
            // submitted twice keeps the caller waiting until both copies are gone.
            while (glThread.contains(runnable)) {
                try {
                    Thread.currentThread().sleep(10);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            // The interrupt flag is restored after the wait, so an interrupt received during the
            // sleep is not lost to the caller.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * GLIOManager Instance.
     */
    private static volatile GLIOManager sharedInstance = null;
    private static final Object sharedInstanceLock = new Object();
    /**
     * Held weakly so the manager does not keep the Application alive. Nothing in this class reads
     * it.
     */
    private static WeakReference<Application> sharedApplication = null;
    
    /**
     * Guards the single engine registration in init.
     */
    private boolean engineRegistered;
    
    /**
     * Register Engine.
     * 
     * @param application - Shared Application.
     * @param glesVersion - OpenGL ES Version.
     */
    public static void register(Application application, GLIOConfig.GLESVersion glesVersion) {
    	
    	// The Application is stored before the manager is created and initialized.
    	sharedApplication = new WeakReference<Application>(application);
    	
    	getManager().init(glesVersion);
    	
    }
    
    /**
     * Constructor of GLManager.
     * 
     */
    private GLIOManager() {
    	
    	eglSurface = null;
    	eglOffscreenSurface = null;
    	// EGL_NO_SURFACE is the fallback used until init shows whether a 1x1 pbuffer is needed.
    	eglSurfacelessSurface = EGL10.EGL_NO_SURFACE;
    	eglSurfaceMode = SurfaceMode.NONE;
    	
    	eglCacheTextureId = CACHE_NONE;
    	eglCacheFrameBufferId = CACHE_NONE;
    	
    	// The stack exists before the thread starts, so bind calls queued early can record
    	// entries.
    	eglBindStack = new Stack<String>();
    	
        // The worker starts immediately, so every manager owns a live thread from construction
        // until release.
        glThread = new GLThread();
        glThread.start();
        
    }
    
    /**
     * Sentinel shared by the texture id, framebuffer id and image handle to mean not yet created.
     */
    private static final int CACHE_NONE = -1;
    /**
     * Static, so the engine image buffer is created once and is kept even when a new manager
     * replaces the old one.
     */
    private static long cacheImageHandle = CACHE_NONE;
    
    /**
     * Cache Buffer를 생성. gl texture가 출력될 Image Buffer의 역할을 한다.
     */
    public void createCacheBuffer() {
    	
    	// Without engine support nothing is created, and isCacheBuffered stays false.
    	if (!GLIOEngine.isSupport()) {
    	
    		return;
    	
    	}
    	
    	// The buffer side is the larger camera capture dimension, then adjusted against the GL
    	// texture limit. Example with a 4032x3024 capture: a limit of 8192 gives 4096, and a limit
    	// of 4096 gives 4096. With a limit of 16384 and a 5000-pixel capture, the side stays 5000.
    	if (cacheImageHandle == CACHE_NONE) {
    		
    		// Image Buffer 생성.
    		int maximumSize = (GlobalFeature.getMaximumCameraCaptureSize().width > GlobalFeature.getMaximumCameraCaptureSize().height ? GlobalFeature.getMaximumCameraCaptureSize().width : GlobalFeature.getMaximumCameraCaptureSize().height);
    		
    		if (GlobalFeature.getGlMaximumTextureLength() > 4096 && maximumSize < 4096) {

    			maximumSize = 4096;
    			
    		} else if (GlobalFeature.getGlMaximumTextureLength() <= 4096) {
    			
    			maximumSize = GlobalFeature.getGlMaximumTextureLength();
    			
    		}
    		
    		// The buffer is always square, so either orientation of the capture fits.
    		cacheImageHandle = GLIOEngine.newBufferImage(maximumSize, maximumSize);
    		
    	}

    	// Like getBitmapFromCacheFrameBuffer, this branch issues GLES20 calls directly and needs
    	// this context current on the calling thread.
    	if (eglCacheTextureId == CACHE_NONE) {
    		
            int[] texturesID = new int[1];
            
            // 텍스쳐 생성.
            android.opengl.GLES20.glActiveTexture(android.opengl.GLES20.GL_TEXTURE0);
            android.opengl.GLES20.glGenTextures(1, texturesID, 0);
            this.eglCacheTextureId = texturesID[0];
            android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, texturesID[0]);

            android.opengl.GLES20.glTexParameterf(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR);
            android.opengl.GLES20.glTexParameterf(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR);
            android.opengl.GLES20.glTexParameterf(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
            android.opengl.GLES20.glTexParameterf(android.opengl.GLES20.GL_TEXTURE_2D, android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE);

            // 비어있는 이미지를 만들어서 생성한 텍스쳐에 연결해준다.
            GLIOEngine.bufferImageBindTargetTexture2D(cacheImageHandle);

            // The texture is attached below as the framebuffer's color target, so drawing into
            // this framebuffer writes into the engine image bound above.
            int[] frameBuffersID = new int[1];

            // Framebuffer 생성.
            android.opengl.GLES20.glGenFramebuffers(1, frameBuffersID, 0);
            this.eglCacheFrameBufferId = frameBuffersID[0];
            android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, frameBuffersID[0]);
            android.opengl.GLES20.glFramebufferTexture2D(android.opengl.GLES20.GL_FRAMEBUFFER, android.opengl.GLES20.GL_COLOR_ATTACHMENT0, android.opengl.GLES20.GL_TEXTURE_2D, eglCacheTextureId, 0);

            // Only the texture is unbound. The cache framebuffer remains bound when this method
            // returns.
            android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, 0);
            
    	}
    	
    }
    
    /**
     * Cache Buffer가 만들어져 있는지 유무 체크.
     * 
     * @return Cache Buffered 유무.
     */
    public boolean isCacheBuffered() {
    	// True only when both the static image handle and this manager's texture were created.
    	return eglCacheTextureId != CACHE_NONE && cacheImageHandle != CACHE_NONE;
    }
    
    /**
     * GL Error 출력.
     */
    public void printGLError() {
    	// glGetError returns one pending error flag per call, so a single call reports at most one
    	// error.
    	int glError = android.opengl.GLES20.glGetError();
    	
    	if (glError != android.opengl.GLES20.GL_NO_ERROR) {
    	
    		Log.e(TAG, "GET GL ERROR : " + glError);

    	}
    	
    }
    
    /**
     * 레퍼런스 레벨에서 메니저 종료하기.
     */
    public void release() {

    	// GL Thread 해제.
    	glThread.destroy();

    	// Cleared only after destroy's join returns, when the worker has already finished
    	// releasing EGL.
    	glThread = null;

    }
    
    /**
     * Called only from the worker thread after its loop ends, so the context is released on the
     * thread that used it.
     */
    private void releaseEGL() {
    	if (egl == null || eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
    		return;
    	}
    	// Detaching the surfaces and context first lets them be destroyed without being current.
    	egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    	if (eglSurface != null) {
    		egl.eglDestroySurface(eglDisplay, eglSurface);
    	}
    	if (eglOffscreenSurface != null) {
    		egl.eglDestroySurface(eglDisplay, eglOffscreenSurface);
    	}
    	// Skips EGL_NO_SURFACE, the value kept when surfaceless binding was supported, since no
    	// pbuffer was created then.
    	if (eglSurfacelessSurface != null && eglSurfacelessSurface != EGL10.EGL_NO_SURFACE) {
    		egl.eglDestroySurface(eglDisplay, eglSurfacelessSurface);
    	}
    	if (eglContext != null) {
    		egl.eglDestroyContext(eglDisplay, eglContext);
    	}
    	// Terminating the display releases the remaining EGL resources that belong to it.
    	egl.eglTerminate(eglDisplay);
    }
    
}
