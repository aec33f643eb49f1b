/*
 * Panel holding the smoothing strength slider. The constructor builds a
 * GLIOCaptureSmoothingSeekBarLayout, gives its seek bar on and off drawables, loads the starting
 * value from the stored SMOOTH_STRENGTH, and relays every seek bar event to the
 * OnSmoothingViewListener with this panel added as the first argument. Measuring sizes the panel
 * to exactly the slider layout, and a static helper works out where the panel sits inside an
 * option view. The shown flag is a plain field set by callers and reported back by isShown.
 */
package com.pelratec.glio.capture.ui.smoothing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.pelratec.control.ui.ControlViewGroup;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;

public class GLIOCaptureSmoothingView extends ControlViewGroup {

    private static String TAG = "JBGLCaptureSmoothingView";

    /* ------------------------------------------------------------------------------------ *
     * 멤버 변수.
     * ------------------------------------------------------------------------------------ */

    private int     layoutHeight;

    /**
     * Changed only through setShown; nothing here ties it to the view's real visibility.
     */
    private boolean shown = false;

    /* ------------------------------------------------------------------------------------ *
     * 뷰.
     * ------------------------------------------------------------------------------------ */

    /**
     * 진행 바 레이아웃.
     */
    private GLIOCaptureSmoothingSeekBarLayout seekBarLayout;

    /* ------------------------------------------------------------------------------------ *
     * 생성자.
     * ------------------------------------------------------------------------------------ */

    public GLIOCaptureSmoothingView(Context context) {

        // initViewSize has to run before the first measure, because onMeasure reads layoutHeight.
        super(context);

        // 설정.
        initViewSize();
        setClipChildren(true);
        setBackgroundColor(Color.parseColor("#a60a0a0a"));

        // 진행 바.
        seekBarLayout = new GLIOCaptureSmoothingSeekBarLayout(context);
        Drawable seekBarOnDrawable = GlobalResource.getDrawable("bar_on");
        Drawable seekBarOffDrawable = GlobalResource.getDrawable("bar_off");

        seekBarLayout.getSeekBar().setProgressDrawable(seekBarOnDrawable, seekBarOffDrawable);
        // The slider starts at the stored smoothing strength, so it reopens where the store
        // manager last held it.
        seekBarLayout.setSeekBarValue(GLIOCaptureStoreManager.getManager().getFloat(GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH));
        seekBarLayout.setSeekBarTypeWithSeekBarName("Smoothing", 0);
        // Each callback dereferences smoothingViewListener with no null check, so
        // setOnSmoothingViewListener must be called before the slider can fire events.
        seekBarLayout.getSeekBar().setOnEventListener(new SeekBar.OnEventListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean done) {
                smoothingViewListener.onProgressChanged(GLIOCaptureSmoothingView.this, seekBar, value, intValue, done);
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
                smoothingViewListener.onSeekBarReset(GLIOCaptureSmoothingView.this, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                smoothingViewListener.onStartTrackingTouch(GLIOCaptureSmoothingView.this, seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
                smoothingViewListener.onStopTrackingTouch(GLIOCaptureSmoothingView.this, seekBar, singleEnded);
            }

        });

        addView(seekBarLayout);

    }

    /* ------------------------------------------------------------------------------------ *
     * Extensions.
     * ------------------------------------------------------------------------------------ */

    private void initViewSize() {

        layoutHeight = (int) GlobalResource.getDimension("capture_filter_seekbar_height");

    }

    /* ------------------------------------------------------------------------------------ *
     * APIs.
     * ------------------------------------------------------------------------------------ */

    private Rect seekBarFrame() {

        // Wider than tall gives a horizontal strip one seek bar height tall across the full width;
        // otherwise a vertical strip that wide down the full height.
        if (getMeasuredHeight() < getMeasuredWidth()) {

            return new Rect(0, 0, getMeasuredWidth(), (int) GLIOCaptureSmoothingSeekBarLayout.viewHeight());

        } else {

            return new Rect(0, 0, (int) GLIOCaptureSmoothingSeekBarLayout.viewHeight(), getMeasuredHeight());

        }

    }

    /**
     * The frame is always as wide as the option view and one seek bar height tall; for the theme
     * popup it sits one height lower. With height 120 and width 1080, the popup case gives (0,
     * 120, 1080, 240) and the other (0, 0, 1080, 120).
     */
    public static Rect smoothingViewFrameWithOptionViewFrame(Rect optionViewFrame, boolean isMenuView4ThemePopup) {

        Rect smoothingViewFrame = new Rect(0, 0, 0, 0);

        float layoutHeight = GLIOCaptureSmoothingSeekBarLayout.viewHeight();

        if (isMenuView4ThemePopup) {
            // The float is cast to int before doubling, so the bottom is exactly twice the top.
            smoothingViewFrame.set(0, (int) layoutHeight, optionViewFrame.width(), (int) layoutHeight * 2);
        } else {
            smoothingViewFrame.set(0, 0, optionViewFrame.width(), (int) layoutHeight);
        }

        return smoothingViewFrame;

    }

    /* ------------------------------------------------------------------------------------ *
     * 접근자 & 설정자.
     * ------------------------------------------------------------------------------------ */

    public GLIOCaptureSmoothingSeekBarLayout getSeekBar() {

        return seekBarLayout;

    }

    public void setShown(boolean isShown) {

        this.shown = isShown;

    }

    /**
     * Overrides View.isShown, which normally checks visibility up the view tree; here only the
     * flag from setShown counts, so any caller gets that flag instead.
     */
    @Override
    public boolean isShown() {

        return shown ;

    }

    /* ------------------------------------------------------------------------------------ *
     * UI.
     * ------------------------------------------------------------------------------------ */

    // MEASURE : ---------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The slider layout goes at the origin with its measured size, which onMeasure makes equal
        // to this view's own size.
        super.onLayout(changed, l, t, r, b);

        // 게이지 바.
        seekBarLayout.layout(
                0,
                0,
                seekBarLayout.getMeasuredWidth(),
                seekBarLayout.getMeasuredHeight()
        );

    }

    /**
     * The parent's specs are ignored; the child gets exactly the shorter content side by
     * layoutHeight, and this view copies its measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 게이지 바.
        seekBarLayout.measure(
                MeasureSpec.makeMeasureSpec(GlobalFeature.getContentSize().getShortLength(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(
                seekBarLayout.getMeasuredWidth(),
                seekBarLayout.getMeasuredHeight());

    }

    /* ------------------------------------------------------------------------------------ *
     * 이벤트.
     * ------------------------------------------------------------------------------------ */

    private OnSmoothingViewListener smoothingViewListener;

    /* ------------------------------------------------------------------------------------ *
     * 이벤트 리스너.
     * ------------------------------------------------------------------------------------ */

    public void setOnSmoothingViewListener(OnSmoothingViewListener listener) {

        smoothingViewListener = listener;

    }

    /**
     * Receives slider events together with the panel that produced them; every method except
     * smoothingViewClosed is fed by the forwarding listener set in the constructor.
     */
    public interface OnSmoothingViewListener {

        void smoothingViewClosed(GLIOCaptureSmoothingView smoothingView);

        void onProgressChanged(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar, float value, int intValue, boolean done);

        void onStartTrackingTouch(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar);
        void onStopTrackingTouch(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar, boolean singleEnded);

        void onSeekBarReset(GLIOCaptureSmoothingView smoothingView, SeekBar seekBar);

    }

    private View.OnTouchListener noneListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

}
