/*
 * Root frame layout with two jobs. For a process-wide touch block, beginIgnoringTouch and
 * endIgnoringTouch keep a shared counter and, on the main thread, add or remove one clickable
 * full-size view on top of the registered layout, which changeAttachingLayout sets and
 * onAttachedToWindow updates. For keyboard tracking, the layout listens for layout changes of its
 * root view and subtracts the visible frame height from the root height. When the result exceeds
 * mSoftKeyHeight, it reports the height to weakly held callbacks and, below the newer SDK level,
 * shrinks itself to the visible height. destroy releases the shared static state once the last
 * instance ends.
 */
package com.privodex.app;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lang.Log;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppActivityLayout extends RefFrameLayout implements View.OnLayoutChangeListener {

    /**
     * Last height passed to setChangingHeight, used only to tell callbacks whether the value
     * changed.
     */
    private int mChangingHeight = 0;

    public interface OnChangingHeightCallBack {
        abstract void onChangingHeight(AppActivityLayout layout, int height, boolean isChanged);
    }

    /**
     * True while this layout is a layout-change listener on the root view, so adding and removing
     * never run twice.
     */
    protected boolean mAttachingRootLayout;

    /**
     * Below the newer SDK level, these are captured on the first layout with a nonzero root
     * height: the root height, and how much of it lies outside this layout.
     */
    protected int mTotalHeight;
    protected int mDecorHeight;

    /**
     * Heights at or below this are treated as no keyboard.
     */
    protected int mSoftKeyHeight;

    /**
     * Insertion-ordered, so callbacks fire in the order they were added. Values are weak, so the
     * map does not keep callback owners alive, and a repeated key replaces the earlier entry.
     */
    private Map<String, WeakReference<OnChangingHeightCallBack>> mCallbackMap;

    /***************************************
     * Initialize
     ***************************************/

    public AppActivityLayout(Context context) {
        super(context, null);

        this.initStyle(context, null);
    }

    public AppActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initStyle(context, attrs);
    }

    public AppActivityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initStyle(context, attrs);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        mCallbackMap = new LinkedHashMap<>();

        // Keeps one gesture from being split across child views. The creation count raised here is
        // lowered by destroy.
        this.setMotionEventSplittingEnabled(false);

        staticCreateCount++;
    }

    /***************************************
     * Touch ignoring
     ***************************************/

    public static class TouchIgnoringView extends View {

        public TouchIgnoringView(Context context) {
            super(context);
            // Being clickable, the overlay consumes the touches that reach it; added last at full
            // size, it sits above the other children.
            this.setClickable(true);
        }
    }

    private static int staticCreateCount = 0;

    /**
     * Nesting depth of begin calls; it is changed under the class lock and read without it.
     */
    private static volatile int staticTouchIgnoringCount = 0;
    private static TouchIgnoringView staticTouchIgnoringView = null;

    private static AppActivityLayout staticAttachingLayout = null;
    public static void changeAttachingLayout(AppActivityLayout attachingLayout) {

        // 변경되는 등록시
        if(attachingLayout != null) {

            // Switching to a different layout resets the counter and removes the overlay from its
            // old parent; registering the same layout again changes nothing.
            if(staticAttachingLayout != attachingLayout) {

                staticAttachingLayout = attachingLayout;

                staticTouchIgnoringCount = 0;
                if(staticTouchIgnoringView != null) {

                    ViewGroup parentViewGroup = UIUtil.getParentViewGroup(staticTouchIgnoringView);
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(staticTouchIgnoringView);
                    }

                    staticTouchIgnoringView = null;

                }

            }

        }
        // 등록 해제시
        else {

            if(staticAttachingLayout != null) {

                if(staticTouchIgnoringView != null) {

                    staticTouchIgnoringCount = 0;

                    ViewGroup parentViewGroup = UIUtil.getParentViewGroup(staticTouchIgnoringView);
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(staticTouchIgnoringView);
                    }

                    staticTouchIgnoringView = null;

                }

                staticAttachingLayout = null;

            }

        }
    }

    public static AppActivityLayout getAttachingLayout() {
        return staticAttachingLayout;
    }

    public static boolean isIgnoringTouch() {
        return (staticTouchIgnoringCount > 0);
    }

    public static void beginIgnoringTouch() {
        synchronized (AppActivityLayout.class) {
            // The count rises at once on the calling thread, while the view work runs on the main
            // thread. With no registered layout the call is counted but no overlay appears, and
            // nested begins reuse the one overlay. Example: begin, begin, end leaves 1 and keeps
            // the overlay; a second end removes it.
            staticTouchIgnoringCount++;
        }

        Runnable touchIgnoringRun = () -> {

            Log.logInfo("BEGIN IGNORING TOUCH");

            if(staticAttachingLayout == null) {
                return;
            }

            if (staticTouchIgnoringView == null) {

                staticTouchIgnoringView = createTouchIgnoringView();

                staticAttachingLayout.addView(staticTouchIgnoringView);

                Log.logInfo("BEGIN IGNORING ADD VIEW");

            }

        };

        if(!AppThread.isMainThread()) {
            AppThread.runAsyncOnMain(touchIgnoringRun);
        }
        else {
            touchIgnoringRun.run();
        }
    }

    public static TouchIgnoringView createTouchIgnoringView() {

        // Needs staticAttachingLayout to be set, which beginIgnoringTouch checks before calling.
        TouchIgnoringView touchIgnoringView = new TouchIgnoringView(staticAttachingLayout.getContext());
        touchIgnoringView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return touchIgnoringView;

    }

    public static void endIgnoringTouch() {

        synchronized (AppActivityLayout.class) {
            staticTouchIgnoringCount--;

            // Extra end calls stop at zero instead of going negative.
            if (staticTouchIgnoringCount < 0) {
                staticTouchIgnoringCount = 0;
            }
        }

        Runnable touchIgnoringRun = () -> {

            // The count is checked again when the runnable runs, so a begin that arrives before a
            // posted end runs keeps the overlay.
            if(isIgnoringTouch()) {
                return;
            }

            Log.logInfo("END IGNORING TOUCH");

            if (staticTouchIgnoringView != null) {

                ViewGroup parentViewGroup = UIUtil.getParentViewGroup(staticTouchIgnoringView);
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(staticTouchIgnoringView);
                }

                staticTouchIgnoringView = null;

                Log.logInfo("END IGNORING REMOVE VIEW");

            }
        };

        if(!AppThread.isMainThread()) {
            AppThread.runAsyncOnMain(touchIgnoringRun);
        }
        else {
            touchIgnoringRun.run();
        }
    }

    /***************************************
     * Keyboard height changing
     ***************************************/

    public void addOnChangingHeightCallBack(String key, OnChangingHeightCallBack callBack) {

        if(key == null || callBack == null) {
            return;
        }

        if(mCallbackMap != null) {
            mCallbackMap.put(key, new WeakReference<OnChangingHeightCallBack>(callBack));
        }

    }

    public void removeOnChangingHeightCallBack(String key) {

        if(mCallbackMap != null) {
            if(mCallbackMap.containsKey(key)) {
                mCallbackMap.remove(key);
            }
        }

    }

    public int getSoftKeyHeight() {
        return mSoftKeyHeight;
    }

    public void setSoftKeyHeight(int softKeyHeight) {
        mSoftKeyHeight = softKeyHeight;
    }

    public void setChangingHeight(int changingHeight) {

        boolean isChanged = (mChangingHeight != changingHeight);

        mChangingHeight = changingHeight;

        if(mCallbackMap != null) {

            for(String key : mCallbackMap.keySet()) {

                WeakReference<OnChangingHeightCallBack> callBackWeakReference = mCallbackMap.get(key);
                // Each live callback is told on every call, with isChanged false for a repeated
                // height; cleared references are skipped but stay in the map.
                if(callBackWeakReference.get() != null) {
                    callBackWeakReference.get().onChangingHeight(this, changingHeight, isChanged);
                }

            }

        }

    }

    /***************************************
     * Root view height changing
     ***************************************/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated layouts register the root listener here, and the flag stops a second add when
        // the layout is later attached.
        this.attachRootLayoutChangeListener();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(this.isAttachedToWindow()) {
            this.attachRootLayoutChangeListener();
        }

        // Attaching makes this the layout that receives the touch overlay.
        AppActivityLayout.changeAttachingLayout(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(mAttachingRootLayout) {
            this.detachRootLayoutChangeListener();
        }

        // Clears the static registration only when this layout currently holds it.
        if(staticAttachingLayout == this) {
            AppActivityLayout.changeAttachingLayout(null);
        }
    }

    public void destroy() {

        staticCreateCount--;
        if (staticCreateCount < 0) {
            staticCreateCount = 0;
        }

        this.detachRootLayoutChangeListener();

        // Listener 삭제
        if(mCallbackMap != null) {
            mCallbackMap.clear();
        }

        // Touch ignoring view 삭제
        if(staticCreateCount <= 0) {

            AppActivityLayout.changeAttachingLayout(null);

            staticAttachingLayout = null;
            staticTouchIgnoringView = null;

        }

    }

    public void attachRootLayoutChangeListener() {

        if(getRootView() == null) {
            return;
        }

        if(!mAttachingRootLayout) {
            mAttachingRootLayout = true;
            getRootView().addOnLayoutChangeListener(this);
        }

    }

    public void detachRootLayoutChangeListener() {

        if(getRootView() == null) {
            return;
        }

        if(mAttachingRootLayout) {
            mAttachingRootLayout = false;
            getRootView().removeOnLayoutChangeListener(this);
        }

    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int totalHeight = getRootView().getHeight();
            int decorHeight = 0;

            // 초기 설정 시
            if (mTotalHeight == 0 && totalHeight > 0) {
                // decorHeight is the root height minus this layout's height while mTotalHeight is
                // 0; otherwise it stays 0.
                decorHeight = totalHeight - getHeight();
            }

            Rect rect = new Rect();
            getRootView().getWindowVisibleDisplayFrame(rect);

            int usableHeight = rect.height();
            int keyboardHeight = totalHeight - usableHeight - decorHeight;

            // On this path only the callbacks are told; the layout's size is not changed.
            if (keyboardHeight > mSoftKeyHeight) {
                setChangingHeight(keyboardHeight);
            }

            return;
        }

        int height = this.getRootView().getHeight();

        // Init total & decor height
        if(mTotalHeight == 0 && height > 0) {
            mTotalHeight = height;
            mDecorHeight = mTotalHeight - this.getHeight();
        }

        Rect rect = new Rect();
        this.getRootView().getWindowVisibleDisplayFrame(rect);

        int usableHeight = rect.height();
        int h = mTotalHeight - usableHeight - mDecorHeight;

        ViewGroup.LayoutParams params = this.getLayoutParams();

        // Example: root 2400 and this layout 2300 give a decor height of 100. A visible frame of
        // 1500 gives h 800, so with a soft key height of 120 the callbacks get 800 and the layout
        // shrinks to 1500. When the frame returns to 2300, h is 0 and the height goes back to
        // MATCH_PARENT without notifying the callbacks.
        if (h <= mSoftKeyHeight) {

            // Returning when the params already match avoids a needless layout request.
            if(params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                return;
            }

            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        }
        else {

            setChangingHeight(h);

            if(params.height == usableHeight) {
                return;
            }

            params.height = usableHeight;

        }

        this.requestLayout();

    }

}
