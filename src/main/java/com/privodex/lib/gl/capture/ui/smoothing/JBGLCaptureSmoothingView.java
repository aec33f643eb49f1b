/*
 * Shows the smoothing strength slider on a translucent dark backdrop. The constructor builds a
 * JBGLCaptureSmoothingSeekBarLayout, gives its bar on and off progress drawables, starts it at the
 * stored SMOOTH_STRENGTH value, and relays every bar event to the OnSmoothingViewListener with
 * this view as the first argument. Measuring copies the inner layout's size, and layout pins the
 * inner layout at the top-left. What isShown reports is a flag the owner sets through setShown,
 * not the Android visibility state.
 */
package com.privodex.lib.gl.capture.ui.smoothing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;

public class JBGLCaptureSmoothingView extends JBCViewGroup {

    private static String TAG = "JBGLCaptureSmoothingView";

    // 변수
    private JBGLCaptureSmoothingSeekBarLayout seekBarLayout;

    // 변수 - 화면 표출 속성
    private boolean shown = false;
    private int layoutHeight;

    // 리스너
    private OnSmoothingViewListener smoothingViewListener;
    /**
     * Returns true for every event, so any view given this listener swallows all touches.
     */
    private View.OnTouchListener noneListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public JBGLCaptureSmoothingView(Context context) {
        super(context);

        this.initViewSize();

        this.setClipChildren(true);
        // The colour is in #AARRGGBB form: alpha a6 is 166 of 255, about 65% opaque, over a
        // near-black colour.
        this.setBackgroundColor(Color.parseColor("#a60a0a0a"));

        this.seekBarLayout = new JBGLCaptureSmoothingSeekBarLayout(context);

        Drawable seekBarForegroundDrawable = JBResource.getDrawable("bar_on");
        Drawable seekBarBackgroundDrawable = JBResource.getDrawable("bar_off");

        this.seekBarLayout.getSeekBar().setProgressDrawable(seekBarForegroundDrawable, seekBarBackgroundDrawable);
        // Starts the slider at the stored strength value, passed to the bar through
        // setSeekBarValue.
        this.seekBarLayout.setSeekBarValue(JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH));
        this.seekBarLayout.setSeekBarTypeWithSeekBarName("Smoothing", 0);
        // Each relay calls smoothingViewListener without a null check, so
        // setOnSmoothingViewListener must be called before the bar can fire any event.
        this.seekBarLayout.getSeekBar().setOnEventListener(new JBSeekBar.OnEventListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean fromUser) {
                smoothingViewListener.onProgressChanged(JBGLCaptureSmoothingView.this, seekBar, value, progress, fromUser);
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
                smoothingViewListener.onSeekBarReset(JBGLCaptureSmoothingView.this, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                smoothingViewListener.onStartTrackingTouch(JBGLCaptureSmoothingView.this, seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean shouldResetSeekBar) {
                smoothingViewListener.onStopTrackingTouch(JBGLCaptureSmoothingView.this, seekBar, shouldResetSeekBar);
            }
        });
        this.addView(this.seekBarLayout);
    }

    //======================== private 메서드
    private void initViewSize() {
        this.layoutHeight = (int) JBResource.getDimension("capture_filter_seekbar_height");
    }

    /**
     * Lays the strip along the longer side. A view wider than tall gets a full-width row of
     * viewHeight; otherwise it gets a full-height column viewHeight wide. For example, a measured
     * size of 1080x120 gives (0,0,1080,viewHeight).
     */
    private Rect seekBarFrame() {
        Rect frame;
        if (this.getMeasuredHeight() < this.getMeasuredWidth()) {
            frame = new Rect(0, 0, this.getMeasuredWidth(), (int) JBGLCaptureSmoothingSeekBarLayout.viewHeight());
        } else {
            frame = new Rect(0, 0, (int) JBGLCaptureSmoothingSeekBarLayout.viewHeight(), this.getMeasuredHeight());
        }

        return frame;
    }

    //======================== public 메서드
    public static Rect smoothingViewFrameWithOptionViewFrame(Rect frame, boolean expand) {
        Rect smoothingViewFrame = new Rect(0, 0, 0, 0);

        float viewHeight = JBGLCaptureSmoothingSeekBarLayout.viewHeight();

        // expand puts the strip in the second viewHeight band, directly below the first; otherwise
        // it uses the first band. Only the width of frame is read. With viewHeight 50 and a frame
        // width of 720, expand gives (0,50,720,100), otherwise (0,0,720,50).
        if (expand) {
            smoothingViewFrame.set(0, (int) viewHeight, frame.width(), (int) viewHeight * 2);
        } else {
            smoothingViewFrame.set(0, 0, frame.width(), (int) viewHeight);
        }

        return smoothingViewFrame;
    }

    //======================== get/set 메서드
    public void setOnSmoothingViewListener(OnSmoothingViewListener listener) {
        this.smoothingViewListener = listener;
    }

    public JBGLCaptureSmoothingSeekBarLayout getSeekBar() {
        return this.seekBarLayout;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    //======================== 오버라이드 메서드
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the inner layout exactly like it measures its own bar, at the short display
        // side by layoutHeight, then reports that measured size as this view's size.
        int displayWidth = (Integer) JBDevice.getDisplaySize().getShortLength();

        // 시크바 레이아웃 재측정
        this.seekBarLayout.measure(
                MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.layoutHeight, MeasureSpec.EXACTLY));

        // 시크바 레이아웃 크기로 측정 결과 지정
        this.setMeasuredDimension(this.seekBarLayout.getMeasuredWidth(), this.seekBarLayout.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        super.onLayout(isChanged, l, t, r, b);

        // The child fills this view from the top-left at its measured size, which equals this
        // view's measured size after onMeasure.
        this.seekBarLayout.layout(
                0, 0,
                this.seekBarLayout.getMeasuredWidth(), this.seekBarLayout.getMeasuredHeight());
    }

    //======================== 인터페이스
    public interface OnSmoothingViewListener {
        void onProgressChanged(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar, float value, int progress, boolean fromUser);
        void onSeekBarReset(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar);
        void onStartTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar);
        void onStopTrackingTouch(JBGLCaptureSmoothingView smoothingView, SeekBar seekBar, boolean shouldResetSeekBar);

        void smoothingViewClosed(JBGLCaptureSmoothingView smoothingView);
    }
}
