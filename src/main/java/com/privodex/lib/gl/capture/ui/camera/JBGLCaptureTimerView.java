/*
 * Runs a countdown overlay: a translucent circle with a number on top that counts down once a
 * second with a zoom-and-fade animation and a beep, then tells the TimerCallback it reached zero
 * and hides itself. setWaitingTime loads the start value, tapping the number toggles it between 3
 * and 10, and each change notifies the TimerViewCallback. startTimer toggles a java.util.Timer
 * whose ticks are posted to the UI thread and run onTimer. currentTime, waitingTime, timer and
 * timeLabel are shared by these paths, and timeLabel is replaced by a new TextView on every tick.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class JBGLCaptureTimerView extends RelativeLayout {
	
	private final String TAG = "JBGLCaptureTimerView";

	private Timer timer;

    /**
     * Set true in startTimer and cleared when invalidateTimer cancels the timer.
     */
    public boolean timerCounting;
    public int waitingTime;
	public int currentTime;

    /**
     * Used both as the multiplier of this view's size over viewSize and as the final scale of each
     * outgoing label, so a label grown 5 times still fits inside the view.
     */
    private final int SCALE_RATIO = 5;
    private AnimatorSet animatorSet;
    private JBSize<Integer> viewSize;

	private CircleView circleView;
	private TextView timeLabel;

    public interface TimerViewCallback {
        void timerViewWaitingTimeChanged(JBGLCaptureTimerView timerView);
    }

    public interface TimerCallback {
        void timerViewShuttered(JBGLCaptureTimerView timerView);
    }

    private TimerViewCallback delegate;
    private TimerCallback timerDelegate;

	/**
	 * Timer View 생성자
	 *
	 * @param context context
	 */
	public JBGLCaptureTimerView(Context context) {
		super(context);

        // viewSize has to be set first because initLayout and initContents both read it.
        initViewSize();
        initLayout();
        initContents(context);
	}

    public void setTimerViewCallback(TimerViewCallback delegate) {
        this.delegate = delegate;
    }

    public void setTimerCallback(TimerCallback delegate) {
        this.timerDelegate = delegate;
    }

    private void initContents(Context context) {
        RelativeLayout.LayoutParams timerViewLayoutParams
                = new RelativeLayout.LayoutParams(viewSize.width, viewSize.height);
        timerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The circle and the label share one centered viewSize layout and the circle is added
        // first, so the number draws on top.
        circleView = new CircleView(context, viewSize);
        circleView.setLayoutParams(timerViewLayoutParams);

        timeLabel = labelWithTime(0);
        timeLabel.setLayoutParams(timerViewLayoutParams);

        addView(circleView);
        addView(timeLabel);
    }

    private void initLayout() {
        RelativeLayout.LayoutParams selfLayoutParams
                = new RelativeLayout.LayoutParams(viewSize.width * SCALE_RATIO, viewSize.height * SCALE_RATIO);
        selfLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(selfLayoutParams);
    }

    /**
     * 타이머 뷰 사이즈 설정
     *
     */
    private void initViewSize() {
        viewSize = new JBSize<>(
                (int) JBResource.getDimension("capture_timer_view_length"),
                (int) JBResource.getDimension("capture_timer_view_length"));
    }

	public String attributedStringWithTime(int time) {
        return String.format("%d", time);
	}

	public void audioPlayerDidFinishPlaying(MediaPlayer player, boolean flag) {
		player.release();
	}

	/**
	 * Waiting Time 을 3초, 10초로 변경하는 버튼 핸들러
	 *
	 */
	// 3s, 10s 버튼 클릭 시
	public void changeTimeButton() {
        // Only 3 maps to 10; any other value, including the initial 0, maps to 3.
        int time = (waitingTime == 3) ? 10 : 3;
		setWaitingTime(time);
	}

	public void invalidateTimer() {
		// Does nothing when no timer exists, so timerCounting is cleared here only when a timer is
		// actually cancelled.
		if (timer != null) {
			timer.cancel();
            timer.purge();
            timer = null;
			timerCounting = false;
		}
	}

	public TextView labelWithTime(int time) {
		RelativeLayout.LayoutParams timeTextViewLayoutParams
                = new RelativeLayout.LayoutParams(viewSize.width, viewSize.height);
		timeTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView timeLabel = new TextView(getContext());
        timeLabel.setLayoutParams(timeTextViewLayoutParams);
		// setTextSize with one argument uses scaled pixels.
		timeLabel.setTextSize(40);
		timeLabel.setTextColor(Color.WHITE);
		timeLabel.setGravity(Gravity.CENTER);
        timeLabel.setIncludeFontPadding(false);
		timeLabel.setText(attributedStringWithTime(time));

        // Every label made here toggles the waiting time on tap; showNewLabelAnimated clears this
        // only on the outgoing label.
        timeLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeButton();
            }
        });

		return timeLabel;
	}

	public void onTimer() {
		// With waitingTime 3, startTimer shows 3 and beeps, then ticks at 1 s, 2 s and 3 s give 2,
		// 1 and 0, and the third tick fires the shutter. The countdown ends only when the value
		// hits exactly 0, so currentTime must be positive when the timer starts.
		currentTime -= 1;
		if (currentTime == 0) {
			timeLabel.setText(attributedStringWithTime(currentTime));

			invalidateTimer();
			timerCounting = false;

            // The timer is already cancelled here, so no tick can follow the callback; currentTime
            // stays 0 until setWaitingTime, resetWaitingTime or stopTimer.
            if (timerDelegate != null)
                timerDelegate.timerViewShuttered(this);

            setVisibility(View.INVISIBLE);
            timeLabel.setText(attributedStringWithTime(currentTime));

		} else {
			showNewLabelAnimated();
            playBeep();
        }
	}

	public void playBeep() {

        try {
            // The descriptor is closed as soon as setDataSource returns; the player does not need
            // it after that.
            AssetFileDescriptor afd = getContext().getAssets().openFd("sound/timerbeep.wav");
            final MediaPlayer soundPlayer = new MediaPlayer();
            try {
                soundPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            } finally {
                afd.close();
            }
            soundPlayer.setLooping(false);
            // prepare is synchronous, and every beep creates a new MediaPlayer that the completion
            // listener releases after its single play.
            soundPlayer.prepare();
            soundPlayer.start();

            soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    public void release() {
        invalidateTimer();

        removeAllViews();
    }

    public void resetWaitingTime() {
        // Restores currentTime and the label to waitingTime, e.g. after a finished countdown left
        // them at 0, and notifies the delegate again.
        setWaitingTime(waitingTime);
    }

	public void setWaitingTime(int waitingTime) {
		this.waitingTime = waitingTime;
        currentTime = this.waitingTime;
		timeLabel.setText(attributedStringWithTime(currentTime));

        if (delegate != null)
            delegate.timerViewWaitingTimeChanged(this);
	}

	public void showNewLabelAnimated() {
		// Kept final so the end listener removes exactly this label even though timeLabel is
		// replaced below.
		final TextView oldLabel = timeLabel;

        oldLabel.setOnClickListener(null);
		oldLabel.setText(attributedStringWithTime(currentTime));

        ObjectAnimator scaleAnimator = JBAnimator.getObjectAnimator(oldLabel,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, SCALE_RATIO),
                PropertyValuesHolder.ofFloat("scaleY", 1f, SCALE_RATIO));
        scaleAnimator.setDuration(700);
        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(oldLabel);
            }
        };
        scaleAnimator.addListener(animatorListenerAdapter);

		timeLabel = labelWithTime(currentTime);
		// Inserting at the old label's index puts the new label just below it in drawing order, so
		// the old one zooms and fades over the new number.
		addView(timeLabel, indexOfChild(oldLabel));

		// 스케일 변경 애니메이션 실행
		scaleAnimator.start();
    }

	public void startTimer() {
        Log.e(TAG, "startTimer : " + animatorSet);
        // Acts as a toggle: a call while counting stops and resets the count instead of starting.
        if (timer != null) {
			stopTimer();
		} else {
			timer = new Timer();
			// Ticks run on the Timer's background thread, so post hands each one to the UI thread,
			// where onTimer touches the views; the first tick comes 1000 ms after start.
			timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onTimer();
                            Log.w(TAG, "onTime !!!!");
                        }
                    });
                }
            }, 1000, 1000);
			timerCounting = true;

			// The starting number gets its animation and beep at once, before the first tick.
			showNewLabelAnimated();
            playBeep();
		}
	}

	public void stopTimer() {
        invalidateTimer();

		// Resets the count but leaves visibility and both callbacks untouched.
		currentTime = waitingTime;
        timeLabel.setText(attributedStringWithTime(currentTime));
	}

    private class CircleView extends View {
        private Paint bgPaint;
        private Paint borderPaint;
        private JBSize<Integer> viewSize;

        public CircleView(Context context, JBSize<Integer> viewSize) {
            super(context);

            this.viewSize = viewSize;

            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(JBResource.getPx(0.5f));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setAlpha(178);

            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(Color.BLACK);
            bgPaint.setAlpha(25);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Both circles share center and radius: for a 100 px view the center is (50, 50) and
            // the radius 48. The fill is black at alpha 25 of 255 and the outline white at 178.
            canvas.drawCircle(viewSize.width/2, viewSize.height/2, viewSize.width/2 - 2, bgPaint);
            canvas.drawCircle(viewSize.width/2, viewSize.height/2, viewSize.width/2 - 2, borderPaint);
        }
    }

}
