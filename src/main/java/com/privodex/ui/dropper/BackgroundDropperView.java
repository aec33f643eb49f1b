/*
 * Shows an eyedropper overlay that samples a pixel color from a target view and displays it in a
 * floating area, with an indicator above it. attachTarget adds the overlay to a parent at full
 * size and stores the target view and a BitmapAdapter that supplies the bitmap and rectangles.
 * initStyle posts the creation of a touch-catching background view and of the inflated area and
 * indicator, so these exist only after the posted task runs. onTouch and setPosition both sample
 * through getColor, place and tint the views, and report to the OnEventListener. attachTarget must
 * come first, because both read the stored references without a null check.
 */
package com.privodex.ui.dropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.lang.Log;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefStyle;
import com.privodex.util.GeometryUtil;
import com.privodex.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class BackgroundDropperView extends RefConstraintLayout implements View.OnTouchListener {
    private static final String TAG = "BackgroundDropperView";

    // 부모 뷰
    private WeakReference<ViewGroup> refParent;

    // 포인팅 대상 뷰
    private WeakReference<View> refTargetView;

    /**
     * Gap between the indicator's bottom edge and the area's top edge, loaded in the posted init
     * task.
     */
    private int mMarginHeight;

    // 칼라 이벤트 리스너
    private OnEventListener mOnEventListener;

    /**
     * Set by attachTarget; getColor returns black while it or its value is null.
     */
    private AtomicReference<BitmapAdapter> refTargetAdapter;

    // 픽셀 포인팅 영역
    private View mTargetArea;
    /**
     * Width and height of the area layout, used to center the area on the point.
     */
    private RefStyle mTargetAreaStyle;

    // 픽셀 포인팅 인디게이터
    private View mTargetIndicator;

    /**
     * Its width centers the indicator horizontally, and its height lifts the indicator above the
     * area.
     */
    private RefStyle mTargetIndicatorStyle;

    /**
     * Full-size child whose touches go to onTouch; it is added before the area and indicator, so
     * it lies beneath them.
     */
    private View mBackgroundView;

    /**
     * Views tinted with the sampled color: a child tagged "color", or else the inflated root.
     */
    private RefImageView mTargetIndicatorColorView = null;
    private RefImageView mTargetAreaColorView = null;

    public interface OnEventListener {
        void onBackgroundDropperColor(BackgroundDropperView backgroundDropperView, int color, BackgroundDropperView.Event event);
    }

    /**
     * START comes only from setPosition. onTouch sends END for ACTION_UP or ACTION_CANCEL and
     * CHANGE otherwise, and only while the point is inside the touch rectangle.
     */
    public enum Event {
        START,
        CHANGE,
        END
    }

    /**
     * getColor recycles each bitmap returned by getBitmap, so it must be one the overlay may
     * recycle. A null getBitmapRectF means the whole bitmap is sampled; otherwise the bitmap is
     * cropped to it first. getTouchRectF is tested in the target view's coordinates.
     */
    public interface BitmapAdapter {

        public Bitmap getBitmap();
        public AGRectF getBitmapRectF();
        public AGRectF getTouchRectF();

    }

    public BackgroundDropperView(Context context) {
        super(context, null);
    }

    public BackgroundDropperView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BackgroundDropperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    // 포인트할 객체 뷰 설정
    public void attachTarget(ViewGroup parent, View targetView, BitmapAdapter bitmapAdapter) {

        // Detaches first, because adding a view that already has a parent throws
        // IllegalStateException; this also lets attachTarget move the overlay.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // A null parent leaves the overlay detached and keeps the earlier target and adapter.
        if (parent != null) {
            refParent = new WeakReference<ViewGroup>(parent);
            refParent.get().addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            refTargetView = new WeakReference<View>(targetView);
            refTargetAdapter = new AtomicReference<>(bitmapAdapter);
        }

    }

    /**
     * Its adapter snapshots targetView into a new bitmap on each getBitmap call and builds both
     * rectangles from targetView.
     */
    public void attachTarget(ViewGroup parent, View targetView) {
        attachTarget(parent, targetView, new BitmapAdapter() {

            @Override
            public Bitmap getBitmap() {
                return BitmapEngine.createViewBitmap(targetView);
            }

            @Override
            public AGRectF getBitmapRectF() {
                return new AGRectF(targetView);
            }

            @Override
            public AGRectF getTouchRectF() {
                return new AGRectF(targetView);
            }

        });

    }

    protected int defaultDropperAreaResourceId() {
        return R.layout.ui_background_dropper_area;
    }

    protected int defaultDropperIndicatorResourceId() {
        return R.layout.ui_background_dropper_indicator;
    }

    protected int defaultDropperMarginHeightResourceId() {
        return R.dimen.ui_background_dropper_margin_height;
    }

    @Override
    protected void initStyle(final Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Deferred with post, so the area, indicator and their styles stay null until this task
        // runs.
        post(() -> {

            mBackgroundView = new View(getContext());
           mBackgroundView.setOnTouchListener(BackgroundDropperView.this);

            addView(mBackgroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflating with a null root gives these views default layout params on addView, and
            // they are placed only through setX and setY.
            mTargetArea = inflater.inflate(defaultDropperAreaResourceId(), null);
            mTargetIndicator = inflater.inflate(defaultDropperIndicatorResourceId(), null);

            if (mTargetArea != null) {
                final AtomicReference<RefConstraintLayout> refTargetAreaRoot = new AtomicReference<>();
                UIUtil.enumerateChild(mTargetArea, new UIUtil.UIUtilViewTagEnumerable() {

                    @Override
                    public void enumerateView(View view, int depth, String tag) {

                        // Each view whose tag contains "color" is cast to RefImageView, and the
                        // last one visited wins; only the first RefConstraintLayout supplies the
                        // sizing style.
                        if (tag.contains("color")) {
                            mTargetAreaColorView = (RefImageView) view;
                        }

                        if (refTargetAreaRoot.get() == null && view instanceof RefConstraintLayout) {
                            refTargetAreaRoot.set((RefConstraintLayout) view);
                            mTargetAreaStyle = refTargetAreaRoot.get().getStyle();
                        }

                    }

                });

                // If no child is tagged, the inflated root itself is tinted, so the root must then
                // be a RefImageView, and its style gives the area's size.
                if (mTargetAreaColorView == null) {
                    mTargetAreaColorView = (RefImageView) mTargetArea;
                    mTargetAreaStyle = mTargetAreaColorView.getStyle();
                }

                addView(mTargetArea);

            }

            if (mTargetIndicator != null) {
                final AtomicReference<RefConstraintLayout> refTargetAreaIndicatorRoot = new AtomicReference<>();
                UIUtil.enumerateChild(mTargetIndicator, new UIUtil.UIUtilViewTagEnumerable() {

                    @Override
                    public void enumerateView(View view, int depth, String tag) {

                        if (tag.contains("color")) {
                            mTargetIndicatorColorView = (RefImageView) view;
                        }

                        if (refTargetAreaIndicatorRoot.get() == null && view instanceof RefConstraintLayout) {
                            refTargetAreaIndicatorRoot.set((RefConstraintLayout) view);
                            mTargetIndicatorStyle = refTargetAreaIndicatorRoot.get().getStyle();
                        }

                    }

                });

                // Same fallback as the area: the root must then be a RefImageView, and its style
                // gives the indicator's size.
                if (mTargetIndicatorColorView == null) {
                    mTargetIndicatorColorView = (RefImageView) mTargetIndicator;
                    mTargetIndicatorStyle = mTargetIndicatorColorView.getStyle();
                }

                addView(mTargetIndicator);

            }


            mMarginHeight = GlobalResource.getDimensionInt(defaultDropperMarginHeightResourceId());

        });

    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {

        boolean isUpEvent = ((e.getAction() == MotionEvent.ACTION_UP) || (e.getAction() == MotionEvent.ACTION_CANCEL));

        AGPointF rawPoint = new AGPointF(e.getX(), e.getY());
        // Converts into the target view's coordinates, where the touch rectangle is tested.
        AGPointF targetPoint = GeometryUtil.convertPointF(rawPoint, BackgroundDropperView.this, refTargetView.get());

        AGRectF touchRect = refTargetAdapter.get().getTouchRectF();

        Log.logInfo("RAW POINT:" + rawPoint);

        // Outside the rectangle, or with no rectangle, it returns false without moving views or
        // notifying the listener.
        if (touchRect != null && touchRect.contains(targetPoint)) {

            // Makes the point relative to the rectangle: origin (10, 20) and point (60, 70) give
            // (50, 50).
            AGPointF point = new AGPointF(targetPoint.x - touchRect.origin.x, targetPoint.y - touchRect.origin.y);

            mTargetIndicator.setVisibility(View.VISIBLE);

            int color = getColor(point);
            // The views use the raw point. At (100, 200), with a 40 by 40 area, a 30-high
            // indicator and margin 8, the area's top-left is (80, 180) and the indicator's top is
            // 142.
            int targetAreaTop = (int) (rawPoint.y - mTargetAreaStyle.height / 2);

            mTargetArea.setX(rawPoint.x - mTargetAreaStyle.width / 2);
            mTargetArea.setY(targetAreaTop);

            mTargetIndicator.setX(rawPoint.x - mTargetIndicatorStyle.width / 2);
            mTargetIndicator.setY(targetAreaTop - mTargetIndicatorStyle.height - mMarginHeight);

            if (mTargetIndicatorColorView != null) {
                // SRC_ATOP paints the color only over the image's existing pixels, keeping its
                // shape.
                mTargetIndicatorColorView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (mTargetAreaColorView != null) {
                mTargetAreaColorView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (mOnEventListener != null) {
                mOnEventListener.onBackgroundDropperColor(this, color, isUpEvent ? BackgroundDropperView.Event.END : BackgroundDropperView.Event.CHANGE);
            }

            return true;

        }

        return false;

    }

    /**
     * When getBitmapRectF is non-null, the point is read from the cropped bitmap, so it must lie
     * within that rectangle's bounds; getPixel rejects coordinates outside the bitmap.
     */
    public int getColor(AGPoint point) {

        int color = Color.BLACK;
        if (refTargetAdapter != null && refTargetAdapter.get() != null) {

            AGRectF rect = refTargetAdapter.get().getBitmapRectF();
            Bitmap bitmap = refTargetAdapter.get().getBitmap();

            if (rect != null) {

                // Both bitmaps are recycled after one pixel is read, so every sample takes a fresh
                // bitmap from the adapter.
                Bitmap cropedBitmap = BitmapEngine.createCrop(bitmap, rect);
                color = cropedBitmap.getPixel(point.x, point.y);

                cropedBitmap.recycle();

            }
            else {

                color = bitmap.getPixel(point.x, point.y);

            }

            bitmap.recycle();

        }

        return color;

    }

    public int getColor(AGPointF point) {
        return getColor(point.toIntPoint());
    }

    /**
     * A fixed square sized by GlobalResource.getPxInt(20.0f), with its top-left corner at the
     * point; the casts drop fractions, so x 12.7 gives a left margin of 12.
     */
    public ConstraintLayout.LayoutParams getLayoutParams(AGPointF point) {

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(GlobalResource.getPxInt(20.0f), GlobalResource.getPxInt(20.0f));
        params.leftMargin = (int) point.x;
        params.topMargin = (int) point.y;

        return params;

    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Takes fractions of the touch rectangle. For example, (0.5, 0.25) on a rectangle at (10, 20)
     * sized 200 by 400 samples at (100, 100), then converts (110, 120) to root-view coordinates to
     * place the views.
     */
    public void setPosition(AGPointF position) {

        AGRectF rect = refTargetAdapter.get().getTouchRectF();
        if (rect != null) {

            AGPointF point = new AGPointF(position.x * rect.size.width, position.y * rect.size.height);
            AGPointF targetPoint = new AGPointF(point.x + rect.origin.x, point.y + rect.origin.y);
            targetPoint = GeometryUtil.convertPointF(targetPoint, refTargetView.get(), BackgroundDropperView.this.getRootView());

            mTargetIndicator.setVisibility(View.VISIBLE);

            int color = getColor(point);
            int targetAreaTop = (int) (targetPoint.y - mTargetAreaStyle.height / 2);

            mTargetArea.setX(targetPoint.x - mTargetAreaStyle.width / 2);
            mTargetArea.setY(targetAreaTop);

            mTargetIndicator.setX(targetPoint.x - mTargetIndicatorStyle.width / 2);
            mTargetIndicator.setY(targetAreaTop - mTargetIndicatorStyle.height - mMarginHeight);

            if (mTargetIndicatorColorView != null) {
                mTargetIndicatorColorView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (mTargetAreaColorView != null) {
                mTargetAreaColorView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (mOnEventListener != null) {
                mOnEventListener.onBackgroundDropperColor(this, color, Event.START);
            }

        }

    }

}
