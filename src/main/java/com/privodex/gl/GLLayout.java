/*
 * Hosts a TextureView that shows frames drawn with OpenGL into an EGL window surface, and
 * letterboxes that view to a chosen aspect ratio. Construction builds a GLSurface and its window
 * surface on a GLContext, makes that window current, and hands the GLSurface's SurfaceTexture to a
 * GLTextureView. The first measure with a positive size creates a plain and an OES render buffer
 * on the GL context; later measures only resize the view and the GLSurface. processTextureId and
 * processOptionMap post drawing to the GL context without waiting and keep the last option map, so
 * the surface-texture callbacks can draw it again. Any drawing requested before that first measure
 * is skipped but still remembered.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.render.GLRenderBufferAdditional;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.PositionUtil;

public class GLLayout extends RefFrameLayout implements TextureView.SurfaceTextureListener {
    
    /**
     * Shared by every instance: each successful init copies the current value into mIndex and then
     * increments it.
     */
    private static int staticTotalIndex = 0;
    
    // MARK: - Property
    protected int mIndex;
    
    /**
     * Set to the whole area (0,0,1,1) in init and put under "normalized_frame" in each option map
     * that processOptionMap draws.
     */
    private AGRectF mNormalizedFrame;
    
    /**
     * Window surface made from this layout's GLSurface. refreshResolution makes it the context's
     * current window surface again if another one has been switched in.
     */
    protected EGLSurfaceWindow mWindow;
    private GLSurface mGLSurface;
    protected GLContext mGLContext;
    
    /**
     * Set when the surface texture becomes available or changes size, passed to the listener on
     * the next frame update, then cleared.
     */
    protected boolean mRefresh;
    
    private TextureView mTextureView;
    private GLView.RenderSurfaceListener mRenderSurfaceListener;
    
    // MARK: View Mode
    private GLTransformMode mTransformMode;
    private GLFillMode mFillMode;
    
    /**
     * Guards one-time creation of mRender and mRenderOes in onMeasure. release clears it, so the
     * next positive measure creates them again.
     */
    protected boolean mFirstMeasured;
    
    // MARK: Rendering
    private GLRenderBufferAdditional mRender;
    /**
     * Both are null until the first positive measure. mRenderOes draws textures flagged as OES and
     * mRender draws all others.
     */
    private GLRenderBufferAdditional mRenderOes;
    
    protected boolean mCachingEnabled;
    
    // MARK: Reconfig
    protected int resolutionWidth = 0;
    /**
     * Last measured size that refreshResolution applied, before aspect fitting. changeRatio sets
     * both to -1, which no measured size can equal, so the next refresh always lays the view out
     * again.
     */
    protected int resolutionHeight = 0;
    
    // MARK: - Alias
    public static OptionMap getOptionMap(int textureId, AGSize textureSize) {
        // Builds the input map for the render buffers, holding the texture under "id" and its size
        // under "size".
        OptionMap optionMap = new OptionMap();
        optionMap.put("id", textureId);
        optionMap.put("size", textureSize);
        return optionMap;
    }
    
    /**
     * Same map as the two-argument form, plus a 4x4 matrix under "matrix".
     */
    public static OptionMap getOptionMap(int textureId, AGSize textureSize, float[] matrix4x4) {
        OptionMap optionMap = new OptionMap();
        optionMap.put("id", textureId);
        optionMap.put("size", textureSize);
        optionMap.put("matrix", matrix4x4);
        return optionMap;
    }
    
    // MARK: - Initialize
    public GLLayout(Context context) {
        super(context);
        // initialize
        initGLContext(GLContext.defaultContext());
    }
    
    public GLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initialize
        initGLContext(GLContext.defaultContext());
    }
    
    public GLLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initialize
        initGLContext(GLContext.defaultContext());
    }
    
    /**
     * A null context falls back to GLContext.defaultContext(), as the other constructors do.
     */
    public GLLayout(Context context, GLContext context3D) {
        super(context);
        // initialize
        if (context3D != null) {
            initGLContext(context3D);
        } else {
            initGLContext(GLContext.defaultContext());
        }
    }
    
    /**
     * Wraps an existing surface and window. Nothing is set up unless the window belongs to the
     * surface's context.
     */
    public GLLayout(GLSurface glSurface, EGLSurfaceWindow window) {
        super(GlobalContext.context());
        init(glSurface, window);
    }
    
    /**
     * Takes effect only when the window surface is registered with the GLSurface's context.
     * Otherwise the layout is left with no context, texture view or surface.
     */
    private void init(GLSurface glSurface, EGLSurfaceWindow window) {
        GLContext glContextMain = glSurface.getGLContext();
        
        if (glSurface != null && window != null && glContextMain.hasEGLSurface(window)) {
            
            mCachingEnabled = false;
            mIndex = staticTotalIndex++;
            
            // set-attribute
            mGLContext = glContextMain;
            
            // content mode
            mTransformMode = GLTransformMode.NONE;
            mFillMode = GLFillMode.FILL;
            
            // frame
            mNormalizedFrame = new AGRectF(0, 0, 1, 1);
            
            // surface
            mGLSurface = glSurface;
            mWindow = window;
            
            // Makes this window the context's current surface before the texture view is created
            // against the same context.
            mGLContext.changeWindowSurface(mWindow);
            
            // set to texture view
            GLTextureView textureView = new GLTextureView(getContext(), mGLContext);
            mTextureView = textureView;
            textureView.setOpaque(true);
            mTextureView.setSurfaceTextureListener(this);
            // Gives the view the GLSurface's SurfaceTexture instead of letting the TextureView
            // create its own.
            textureView.changeSurfaceTextureForced(mGLSurface.getSurfaceTexture());
            
            addView(mTextureView);
        }
    }
    
    /**
     * Creates the GLSurface at 0x0. It gets its real size only once refreshResolution calls
     * reconfig after measurement.
     */
    private void initGLContext(GLContext context3D) {
        
        // glcontext의 surface texture
        GLSurface glSurface = new GLSurface(context3D, 0, 0);
        EGLSurfaceWindow window = context3D.createWindowSurface(glSurface.getSurface());
        context3D.changeWindowSurface(window);
        
        init(glSurface, window);
    }
    
    /**
     * Stores the ratio in refStyle, which refreshResolution reads. The size cache is reset so that
     * an already measured layout applies the new ratio at once.
     */
    public void changeRatio(int horizontal, int vertical) {
        refStyle.horizontal = horizontal;
        refStyle.vertical = vertical;
        resolutionWidth = -1;
        resolutionHeight = -1;
        refreshResolution();
    }
    
    public void changeRatio(AGRatio ratio) {
        changeRatio(ratio.horizontal, ratio.vertical);
    }
    
    public GLFillMode getFillMode() {
        return mFillMode;
    }
    
    public GLContext getGLContext() {
        return mGLContext;
    }
    
    public GLSurface getGLSurface() {
        return mGLSurface;
    }
    
    /**
     * Reads the layout params that refreshResolution set. Before the first refresh these are
     * whatever addView assigned.
     */
    public AGSize getRenderingSize() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
        return new AGSize(layoutParams.width, layoutParams.height);
    }
    
    /**
     * Draws the layout into a bitmap, then paints the TextureView's current frame over it, scaled
     * into the view's rectangle within this layout. The Canvas is detached from the bitmap before
     * the bitmap is returned.
     */
    public Bitmap getScreenBitmap() {
        Bitmap bitmap = BitmapEngine.createViewBitmap(this);
        Canvas canvas = new Canvas(bitmap);
        
        RectF rectF = PositionUtil.getRawRectFOnParent(mTextureView, this);
        
        Bitmap textureBitmap = getTextureBitmap();
        if (textureBitmap != null) {
            canvas.drawBitmap(textureBitmap, new Rect(0,0, textureBitmap.getWidth(), textureBitmap.getHeight()), rectF, null);
        }
        
        canvas.setBitmap(null);
        
        return bitmap;
    }
    
    public Surface getSurface() {
        return mGLSurface.getSurface();
    }
    
    public Bitmap getTextureBitmap() {
        return mTextureView.getBitmap();
    }
    
    public AGRect getTextureViewRect() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
        return new AGRect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
    }
    
    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }
    
    public EGLSurfaceWindow getWindow_2() {
        return mWindow;
    }
    
    /**
     * Skips zero sizes, so no renderers and no layout happen until the layout has real dimensions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            refreshResolution(getMeasuredWidth(), getMeasuredHeight());
            
            if (!mFirstMeasured) {
                mFirstMeasured = true;
                
                // binding
                mGLContext.bindingSync(new Runnable() {
                    @Override
                    public void run() {
                        mRender = new GLRenderBufferAdditional(mGLContext, false);
                        mRenderOes = new GLRenderBufferAdditional(mGLContext, true);
                    }
                });
            }
        }
    }
    
    // MARK: - TextureView.SurfaceTextureListener
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mRefresh = true;
        
        // Applies the stored modes again, because the renderers may have been created after
        // setTransformMode or setFillMode last ran.
        setRenderTransformMode(mTransformMode);
        setRenderFillMode(mFillMode);
        
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceAvailable(mGLContext, mWindow, mGLSurface.getSurface(), width, height);
        }
        
        // Draws the last remembered frame into the new surface.
        processLatestUnException();
    }
    
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceDestroyed(mGLContext, mWindow, mGLSurface != null ? mGLSurface.getSurface() : null);
        }
        
        return false;
    }
    
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mRefresh = true;
        
        setRenderTransformMode(mTransformMode);
        setRenderFillMode(mFillMode);
        
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceSizeChanged(mGLContext, mWindow, mGLSurface.getSurface(), width, height);
        }
        
        processLatestUnException();
    }
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The flag is cleared after the listeners have received it.
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceUpdated(mGLContext, mWindow, mGLSurface.getSurface(), mRefresh);
        }
        
        mRefresh = false;
    }
    
    public void processBuffer(GLBuffer glBuffer) {
        // Picks the OES renderer when the buffer's texture type is TEXTURE_OES.
        processTextureId(glBuffer.getTextureId(), glBuffer.getSize(), glBuffer.getTexture().getType() == GLTexture.Type.TEXTURE_OES);
    }
    
    /**
     * Written on the GL thread by processOptionMap and read by processLatestUnException. When the
     * renderers existed, the map already holds "normalized_frame" from that earlier draw.
     */
    protected OptionMap latestOptionMap;
    protected boolean latestOesEnabled;
    
    /**
     * Replays the last map with the renderers captured at call time, catching and printing any
     * exception. glFinish waits until the GL work completes, whereas processOptionMap only
     * flushes.
     */
    public void processLatestUnException() {
        if (latestOptionMap != null) {
            GLRenderBufferAdditional renderOes   = mRenderOes;
            GLRenderBufferAdditional render      = mRender;
            
            mGLContext.bindingAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        OptionMap optionMap = latestOptionMap;
                        boolean enabledOes  = latestOesEnabled;
                        
                        // Both renderers must exist, which holds only after the first positive
                        // measure.
                        if (renderOes != null && render != null) {
                            
                            if (enabledOes) {
                                renderOes.processInputOptionMap(optionMap, null);
                                renderOes.getGLContext().swapBuffers();
                            } else {
                                render.processInputOptionMap(optionMap, null);
                                render.getGLContext().swapBuffers();
                            }
                        }
                        
                        GLES20.glFinish();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        
                    }
                }
            });
        }
    }
    
    /**
     * Captures the renderers on the caller's thread, so a call made before the first measure draws
     * nothing. The map is still stored as the latest and can be replayed.
     */
    public void processOptionMap(final OptionMap optionMap, final boolean enabledOes) {
        final GLRenderBufferAdditional renderOes   = mRenderOes;
        final GLRenderBufferAdditional render      = mRender;
        
        mGLContext.bindingAsync(new Runnable() {
            @Override
            public void run() {
                if (renderOes != null && render != null) {
                    // Mutates the caller's map, and the same instance is kept as latestOptionMap.
                    optionMap.put("normalized_frame", mNormalizedFrame);
                    
                    if (enabledOes) {
                        renderOes.processInputOptionMap(optionMap, null);
                        renderOes.getGLContext().swapBuffers();
                    } else {
                        render.processInputOptionMap(optionMap, null);
                        render.getGLContext().swapBuffers();
                    }
                }
                
                latestOptionMap = optionMap;
                latestOesEnabled = enabledOes;
                
                // glFlush submits the commands without waiting for them to finish.
                GLES20.glFlush();
            }
        });
    }
    
    public void processTextureId(int textureId, AGSize textureSize, boolean enabledOes) {
        processOptionMap(getOptionMap(textureId, textureSize), enabledOes);
    }
    
    public void processTextureId(final int textureId, final boolean enabledOes) {
        // Uses a 1x1 size for the texture.
        processTextureId(textureId, new AGSize(1, 1), enabledOes);
    }
    
    protected void reconfig(int width, int height) {
        if (mGLSurface != null) {
            mGLSurface.config(width, height);
        }
        
    }
    
    /**
     * Does nothing until the layout has been measured.
     */
    protected void refreshResolution() {
        if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            refreshResolution(getMeasuredWidth(), getMeasuredHeight());
        }
    }
    
    /**
     * Fits the requested ratio inside width x height, centres it with margins, sizes the
     * TextureView to it and resizes the GLSurface. Example: 1080x1920 at 16:9 gives 0.5625 < 1.78,
     * so height becomes (int)(1080*9/16) = 607 and the top margin (1920-607)/2 = 656. 1920x1080 at
     * 4:3 gives width 1440 and a left margin of 240.
     */
    protected void refreshResolution(int width, int height) {
        EGLSurfaceWindow windowSurface = mGLContext.getWindowSurface();
        
        // Runs on every call, even when the size is unchanged.
        if (windowSurface != mWindow) {
            mGLContext.changeWindowSurface(mWindow);
        }
        
        if (resolutionWidth != width || resolutionHeight != height) {
            
            resolutionWidth = width;
            resolutionHeight = height;
            
            // check ratio
            int ratioMarginX = 0;
            int ratioMarginY = 0;
            // A zero in either ratio term skips fitting, so the view fills the whole measured
            // area.
            if (refStyle.vertical != 0 && refStyle.horizontal != 0) {
                float renderRatio = (float) width / (float) height;
                float ratio = (float) refStyle.horizontal / (float) refStyle.vertical;
                if (renderRatio < ratio) {
                    height = (int) ((float) width * refStyle.vertical / refStyle.horizontal);
                    ratioMarginY = ((resolutionHeight - height) / 2);
                } else {
                    width = (int) ((float) height * refStyle.horizontal / refStyle.vertical);
                    ratioMarginX = ((resolutionWidth - width) / 2);
                }
            }
            
            AGSize renderingSize = new AGSize(width, height);
            
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(renderingSize.width, renderingSize.height);
            layoutParams.topMargin = ratioMarginY;
            layoutParams.leftMargin = ratioMarginX;
            mTextureView.setLayoutParams(layoutParams);
            
            // Resizes the GLSurface's buffer to the fitted size, not to the measured size.
            reconfig(renderingSize.width, renderingSize.height);
        }
    }
    
    /**
     * Destroys the GLSurface before its window surface is released. Clearing mFirstMeasured lets a
     * later measure create fresh renderers.
     */
    public void release() {
        mFirstMeasured = false;
        
        if (mGLSurface != null) {
            mGLSurface.destroy();
            mGLSurface = null;
        }
        if (mWindow != null) {
            mGLContext.releaseWindowSurface(mWindow);
            mWindow = null;
        }
        if (mRender != null) {
            mRender = null;
        }
    }
    
    /**
     * Updates whichever renderers exist. Because the mode is also kept in a field, the surface
     * callbacks reapply it to renderers created later.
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
     * Stores the mode first, so it survives until renderers exist, and then pushes it to any
     * current ones.
     */
    public void setFillMode(GLFillMode mFillMode) {
        this.mFillMode = mFillMode;
        setRenderFillMode(mFillMode);
    }
    
    public void setRenderSurfaceListener(GLView.RenderSurfaceListener listener) {
        this.mRenderSurfaceListener = listener;
    }
    
    public void setTransformMode(GLTransformMode transformMode) {
        this.mTransformMode = transformMode;
        setRenderTransformMode(transformMode);
    }
}
