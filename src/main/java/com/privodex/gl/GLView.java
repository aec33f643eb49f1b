/*
 * Shows OpenGL textures in a TextureView through a GLContext, by default the shared one. When the
 * surface texture appears it wraps it in a Surface and an EGL window surface, makes that window
 * current and builds a plain and an OES renderer. processOptionMap then draws a texture described
 * by an option map and swaps buffers. Surface lifecycle events are forwarded to an optional
 * listener. performCache can overlay a bitmap snapshot for a delay while the view is hidden.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.render.GLRenderBufferAdditional;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.util.UIUtil;

/**
 * @desc 글로벌 컨텍스트를 가진 TextureView 객체를 관리합니다.
 */
public class GLView extends TextureView implements TextureView.SurfaceTextureListener {

    private final static String TAG = GLView.class.getSimpleName();

    /**
     * Class-wide counter; each new view takes the next value as mIndex, which is used only to tag
     * log lines.
     */
    private static int staticTotalIndex;
    private int mIndex;

    /**
     * Callbacks follow the TextureView surface lifecycle and receive this view's context, EGL
     * window and Surface.
     */
    public interface RenderSurfaceListener {
        void onRenderSurfaceAvailable(GLContext glContext, EGLSurfaceWindow window, Surface surface, int width, int height);
        void onRenderSurfaceSizeChanged(GLContext glContext, EGLSurfaceWindow window, Surface surface, int width, int height);
        void onRenderSurfaceDestroyed(GLContext glContext, EGLSurfaceWindow window, Surface surface);
        void onRenderSurfaceUpdated(GLContext glContext, EGLSurfaceWindow window, Surface surface, boolean sizeChanging);
    }

    protected GLContext mGLContext;
    protected EGLSurfaceWindow mWindow;
    protected SurfaceTexture mSurfaceTexture;
    protected Surface mSurface;

    /**
     * Set by a size change and cleared after the next frame update, so that update can report it
     * was part of a resize.
     */
    protected boolean mSizeChanging;

    protected boolean mCachingEnabled;
    protected ImageView mCachingView;
    /**
     * mCachingIndex counts performCache requests; mCachedIndex counts delayed callbacks that have
     * run.
     */
    protected int mCachingIndex;
    protected int mCachedIndex;

    private RenderSurfaceListener mRenderSurfaceListener;

    /**
     * Unit rectangle added to every option map under "normalized_frame" before drawing.
     */
    private AGRectF mNormalizedFrame;

    private GLTransformMode mTransformMode;
    private GLFillMode mFillMode;
    private GLRenderBufferAdditional mRender;
    private GLRenderBufferAdditional mRenderOes;

    private GLBuffer mDestroyingPoolBuffer;

    public GLView(Context context) {
        super(context);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, GLContext glContext) {
        super(context);
        initGLContext(glContext);
    }

    /**
     * Builds the input map for processOptionMap, with the texture under "id" and its size under
     * "size".
     */
    public static OptionMap getOptionMap(int textureId, AGSize size) {
        OptionMap optionMap = new OptionMap();
        optionMap.put("id", textureId);
        optionMap.put("size", size);

        return optionMap;
    }

    /**
     * Same as the two-argument form, plus the transform matrix under "matrix".
     */
    public static OptionMap getOptionMap(int textureId, AGSize size, float[] transformMatrix) {
        OptionMap optionMap = new OptionMap();
        optionMap.put("id", textureId);
        optionMap.put("size", size);
        optionMap.put("matrix", transformMatrix);

        return optionMap;
    }

    private void initGLContext(GLContext glContext) {

        // default setting
        mCachingEnabled = defaultCachingEnabled();

        // set index
        mIndex = staticTotalIndex++;

        setOpaque(true);
        setSurfaceTextureListener(this);

        mGLContext = glContext;

        mNormalizedFrame = new AGRectF(0.0f, 0.0f, 1.0f, 1.0f);
        mTransformMode = GLTransformMode.NONE;
        mFillMode = GLFillMode.FILL;

        // If a surface texture already exists, the same setup the available callback performs is
        // run directly.
        if (isAvailable()) {
            onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
        }
    }

    private static void log(GLView glView, String string) {
        Log.logInfo("GLVIEW " + glView.mIndex + " : " + string);
    }

    /**
     * The EGL window surface is released through the context before the Surface it was created
     * from.
     */
    private void releaseSurface() {
        if (mWindow != null) {
            mGLContext.releaseWindowSurface(mWindow);
            mWindow = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        // Only the reference is dropped; onSurfaceTextureDestroyed returns true, so the
        // TextureView releases the SurfaceTexture itself.
        if (mSurfaceTexture != null) {
            mSurfaceTexture = null;
        }

        if (mRender != null) {
            mRender = null;
        }
    }

    /**
     * Renderers exist only after a surface becomes available, hence the null checks.
     */
    private void setRenderFillMode(GLFillMode fillMode) {
        if (mRender != null) {
            mRender.setFillMode(fillMode);
        }

        if (mRenderOes != null) {
            mRenderOes.setFillMode(fillMode);
        }
    }

    private void setRenderTransformMode(GLTransformMode transformMode) {
        if (mRender != null) {
            mRender.setTransformMode(transformMode);
        }

        if (mRenderOes != null) {
            mRenderOes.setTransformMode(transformMode);
        }
    }


    /**
     * getter / setter
     */



    public void setTransformMode(GLTransformMode textureTransformType) {

        // Stored as well as applied, so renderers created for a later surface receive it too.
        mTransformMode = textureTransformType;
        setRenderTransformMode(textureTransformType);
    }

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public void setFillMode(GLFillMode fillMode) {

        mFillMode = fillMode;
        setRenderFillMode(fillMode);
    }

    public GLFillMode getFillMode() {
        return mFillMode;
    }

    public void setRenderSurfaceListener(RenderSurfaceListener listener) {
        mRenderSurfaceListener = listener;
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    public EGLSurfaceWindow getWindowSurface() {
        return mWindow;
    }

    public Surface getSurface() {
        return mSurface;
    }




    /**
     * TextureView override
     */




    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // 이전 Surface 가 있을 경우 해제합니다.
        releaseSurface();

        // Surface 를 생성합니다.
        mGLContext.bind();
        mSurfaceTexture = surface;
        mSurface = new Surface(mSurfaceTexture);
        // The window surface is created on the bound context from a Surface wrapping the new
        // texture.
        mWindow = mGLContext.createWindowSurface(mSurface);

        // Makes this view's window the context's draw target, so later swaps present here.
        mGLContext.changeWindowSurface(mWindow);

        // Render Program 을 생성합니다.
        mRender = new GLRenderBufferAdditional(mGLContext, false);
        // The second renderer is built with the OES flag; processOptionMap picks between the two
        // by its oes argument.
        mRenderOes = new GLRenderBufferAdditional(mGLContext, true);

        // Fresh renderers do not carry earlier setter calls, so the stored modes are reapplied.
        setRenderTransformMode(mTransformMode);
        setRenderFillMode(mFillMode);

        // 생성되었음을 알립니다.
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceAvailable(mGLContext, this.mWindow, this.mSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // 해제되었음을 알립니다.
        if (mRenderSurfaceListener != null) {
            // The listener is notified before release so it still gets the live window and
            // Surface.
            mRenderSurfaceListener.onRenderSurfaceDestroyed(mGLContext, this.mWindow, this.mSurface);
        }

        // Surface 를 해제합니다.
        releaseSurface();

        // True tells TextureView to release the SurfaceTexture once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        // 사이즈 변경 상태를 동작 중으로 바꿉니다.
        mSizeChanging = true;

        // 변경되었음을 알립니다.
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceSizeChanged(mGLContext, this.mWindow, this.mSurface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        // 업데이트되었음을 알립니다.
        if (mRenderSurfaceListener != null) {
            // The flag is passed on and then cleared, so only the first update after one or more
            // size changes reports true.
            mRenderSurfaceListener.onRenderSurfaceUpdated(mGLContext, this.mWindow, this.mSurface, this.mSizeChanging);
        }

        // 사이즈 변경 상태를 변경이 없는 상태로 바꿉니다.
        mSizeChanging = false;
    }



    /**
     * Methods
     */

    public void changeWindowSurface() {
        // mWindow is null before a surface is available and after it is destroyed.
        mGLContext.changeWindowSurface(mWindow);
    }


    /**
     * GLContext 를 처리합니다. Thread 에 대해서 동기화되어 전달됩니다.
     *
     * @param glBuffer: 이미지를 텍스쳐를 가지고 있는 GLBuffer 입니다. GLBuffer 는 processTextureId 가 마무리될 때까지만 해제되어서는 안됩니다.
     */
    public void processBuffer(GLBuffer glBuffer) {
        processTextureId(glBuffer.getTextureId(), glBuffer.getSize(), false);
    }


    public void processOptionMap(final OptionMap optionMap, final boolean oes) {

        // Drawing is wrapped in a Runnable handed to the context's bindingSync.
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {

                // Same map object, so the caller's map gains the "normalized_frame" entry.
                OptionMap addedOptionMap = optionMap;

                // Both renderers exist only while a surface is attached; otherwise nothing is
                // drawn.
                if ((mRenderOes != null) && (mRender != null)) {

                    // add normalized frame
                    addedOptionMap.put("normalized_frame", mNormalizedFrame);

                    // run
                    if (oes) {

                        mRenderOes.processInputOptionMap(addedOptionMap, null);

                        // Presents the drawn frame on the context's window surface.
                        mRenderOes.getGLContext().swapBuffers();

                    } else {

                        mRender.processInputOptionMap(addedOptionMap, null);

                        mRender.getGLContext().swapBuffers();
                    }
                }

                // Blocks until all issued GL commands complete, even when nothing was drawn.
                GLES20.glFinish();
            }
        });
    }

    public void processTextureId(int textureId, boolean oes) {
        // Uses a 1x1 size when the caller gives none.
        processTextureId(textureId, new AGSize(1, 1), oes);
    }

    public void processTextureId(int textureId, AGSize textureSize, boolean oes) {

        // OpenGL 처리를 수행합니다.
        processOptionMap(getOptionMap(textureId, textureSize), oes);
    }

    /**
     * Subclasses override this to change the initial caching setting.
     */
    protected boolean defaultCachingEnabled() {
        return true;
    }

    /**
     * Replaces the view with a snapshot ImageView of the same size, centred in the parent, and
     * restores the view after the delay.
     */
    public void performCache(float delay) {

        // 이전 캐싱 뷰가 남아 있으면 부모에서 제거합니다.
        UIUtil.removeFromParent(mCachingView);

        // bitmap caching
        ViewGroup parentViewGroup = UIUtil.getParentViewGroup(this);
        if (parentViewGroup != null) {

            int width = getWidth();
            int height = getHeight();

            // Centring uses the parent's measured size: parent 1080x1920 and view 1080x1080 give x
            // = 0 and y = 420.
            float ancrorWidth = parentViewGroup.getMeasuredWidth();
            float ancrorHeight = parentViewGroup.getMeasuredHeight();

            // getBitmap captures the frame the TextureView currently shows.
            Bitmap bitmap = this.getBitmap();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            mCachingView = new ImageView(this.getContext());

            mCachingView.setLayoutParams(params);
            mCachingView.setImageBitmap(bitmap);
            mCachingView.setX((ancrorWidth - width) / 2.0f);
            mCachingView.setY((ancrorHeight - height) / 2.0f);

            // INVISIBLE keeps the view's layout space while the overlay covers it.
            this.setVisibility(INVISIBLE);

            parentViewGroup.addView(mCachingView);

            mCachingIndex += 1;

            // Each delayed callback advances mCachedIndex by one. Only the callback that brings it
            // level with mCachingIndex, the latest request, shows this view again. With two calls
            // the indexes become 1 and 2: the first callback sets 1 and skips, and the second sets
            // 2, restores and removes the newer snapshot.
            AppThread.runAsync(() -> {

                // 가장 최근의 캐싱 요청일 때만 원래 뷰를 복원합니다.
                int afterCachingIndex = mCachedIndex + 1;
                mCachedIndex = afterCachingIndex;

                if (mCachingIndex == afterCachingIndex) {

                    this.setVisibility(VISIBLE);
                    parentViewGroup.removeView(mCachingView);
                    mCachingView = null;
                }

            }, delay);

        } else {

            // With no parent, any earlier overlay was already removed above, so only the reference
            // is cleared.
            mCachingView = null;
        }
    }
}
