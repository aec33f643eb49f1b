/*
 * Shows a self-timer countdown: a translucent circle with a number label, where a tap on the
 * number switches the waiting time between 3 and 10 seconds. startTimer schedules a
 * java.util.Timer that fires once a second and posts each tick to the UI thread, where onTimer
 * decrements currentTime. Each nonzero tick swaps in a new label while the old one grows and
 * fades, and plays a beep. Reaching zero stops the timer, notifies the TimerCallback and hides the
 * view. setWaitingTime resets both counters and notifies the TimerViewCallback.
 */
package com.pelratec.glio.capture.ui.camera;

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

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class GLIOCaptureTimerView extends RelativeLayout {

    private final String TAG = "JBGLCaptureTimerView";


    /**
     * This view is five times the circle's size, the same factor the outgoing label grows to in
     * showNewLabelAnimated.
     */
    private final int SCALE_RATIO = 5;

    /**
     * waitingTime is the chosen length in seconds; currentTime counts down from it and is reset by
     * setWaitingTime and stopTimer.
     */
    public int waitingTime;
    public int currentTime;
    private AGSize viewSize;
    /**
     * Non-null only while a countdown runs; startTimer uses it to decide between starting and
     * stopping.
     */
    private Timer timer;
    private AnimatorSet animatorSet;
    public boolean timerCounting;

    private TimerViewCallback delegate;
    private TimerCallback timerDelegate;

    private CircleView circleView;
    private TextView timeLabel;




    /**
     * Draws from the size passed in, not from the view's measured size: a faint black fill under a
     * white ring. With a length of 120 the centre is (60, 60) and the radius is 58.
     */
    private class CircleView extends View {

        private AGSize viewSize;
        private Paint borderPaint;
        private Paint bgPaint;

        public CircleView(Context context, AGSize size) {
            super(context);
            viewSize = size;

            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(GlobalResource.getPx(0.5f));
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
            canvas.drawCircle(viewSize.width / 2, viewSize.height / 2, viewSize.width / 2 - 2, bgPaint);
            canvas.drawCircle(viewSize.width / 2, viewSize.height / 2, viewSize.width / 2 - 2, borderPaint);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Initialize
    //////////////////////////////////////////////////////////////////////////////////////////////

    public GLIOCaptureTimerView(Context context) {

        // Order matters: initLayout and initContents read viewSize, and initContents creates
        // timeLabel, which setWaitingTime and the other label methods use.
        super(context);

        initViewSize();
        initLayout();
        initContents(context);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void initContents(Context context) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(viewSize.width, viewSize.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleView = new CircleView(context, viewSize);
        circleView.setLayoutParams(layoutParams);
        timeLabel = labelWithTime(0);
        timeLabel.setLayoutParams(layoutParams);
        addView(circleView);
        addView(timeLabel);
    }






    private void initLayout() {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(viewSize.width * SCALE_RATIO, viewSize.height * SCALE_RATIO);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(layoutParams);
    }




    private void initViewSize() {
        viewSize = new AGSize((int)GlobalResource.getDimension("capture_timer_view_length"), (int)GlobalResource.getDimension("capture_timer_view_length"));
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Get Time
    //////////////////////////////////////////////////////////////////////////////////////////////

    public String attributedStringWithTime(int time) {
        return String.format("%d", time);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Audio
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void audioPlayerDidFinishPlaying(MediaPlayer player, boolean flag) {
        player.release();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Action
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void changeTimeButton() {

        // Any value other than 3, including the 0 of a field that was never set, switches to 3;
        // only 3 switches to 10.
        if(waitingTime == 3) {
            setWaitingTime(10);
        }
        else {
            setWaitingTime(3);
        }
    }


    public void invalidateTimer() {
        // The guard makes repeated calls harmless. cancel stops further scheduling, but a tick
        // already posted to the UI thread still runs onTimer.
        if(timer != null) {
			timer.cancel();
			timer.purge();
            timer = null;
            timerCounting = false;
        }
    }


    public TextView labelWithTime(int time) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(viewSize.width, viewSize.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Each call builds a fresh label. setTextSize(float) takes scaled pixels, and the click
        // listener lets a tap on the number toggle the waiting time.
        TextView label = new TextView(getContext());
        label.setLayoutParams(layoutParams);
        label.setTextSize(40.0f);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        label.setText(attributedStringWithTime(time));

        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeButton();
            }
        });

        return label;
    }


    public void onTimer() {

        // Trace after setWaitingTime(3): startTimer shows 3 and beeps, the ticks at 1 s and 2 s
        // show 2 and 1 with a beep each, and the tick at 3 s reaches 0, fires the shutter callback
        // and hides the view.
        currentTime--;

        if(currentTime == 0) {
            timeLabel.setText(attributedStringWithTime(currentTime));
            invalidateTimer();
            timerCounting = false;
            // The callback runs before the view is hidden, while the label shows 0.
            if(timerDelegate != null) {
                timerDelegate.timerViewShuttered(this);
            }
            setVisibility(View.INVISIBLE);
            timeLabel.setText(attributedStringWithTime(currentTime));
        }
        else {
            showNewLabelAnimated();

            playBeep();
        }
    }


    public void playBeep() {
        MediaPlayer player = null;
        try {
            // Each beep gets a new MediaPlayer, so several can play at once. The asset descriptor
            // is closed right after setDataSource, whether or not that call throws.
            AssetFileDescriptor afd = getContext().getAssets().openFd("sound/timerbeep.wav");
            player = new MediaPlayer();
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            player.setLooping(false);
            // prepare() is synchronous, so the beep starts only once the file is ready; the
            // completion listener then releases the player.
            player.prepare();

            player.start();
            player.setOnCompletionListener(new BeepCompletionListener());

        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure, a player that was already created is released here, since no
            // completion event will come to release it.
            if (player != null) {
                player.release();
            }
        }
    }





    // Releases the player once the beep has finished playing
    class BeepCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    }


    public void release() {
        invalidateTimer();
        removeAllViews();
    }


    public void resetWaitingTime() {
        // Applies the current waiting time again, which restores currentTime and the label and
        // notifies the TimerViewCallback.
        setWaitingTime(waitingTime);
    }


    public void setTimerCallback(TimerCallback callback) {
        timerDelegate = callback;
    }


    public void setTimerViewCallback(TimerViewCallback callback) {
        delegate = callback;
    }


    public void setWaitingTime(int time) {
        // A running timer is not stopped here, so a change during a count carries on from the new
        // value.
        waitingTime = time;
        currentTime = time;
        timeLabel.setText(attributedStringWithTime(time));
        if(delegate != null) {
            delegate.timerViewWaitingTimeChanged(this);
        }
    }


    public void showNewLabelAnimated() {

        final TextView oldLabel = timeLabel;
        // The outgoing label loses its click listener, so a tap during its 700 ms exit does not
        // toggle the time.
        oldLabel.setOnClickListener(null);

        oldLabel.setText(attributedStringWithTime(currentTime));

        // Over 700 ms the old label fades out and grows to five times its size; then it removes
        // itself from this view.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder scaleHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 5.0f);
        PropertyValuesHolder scaleHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 5.0f);
        ObjectAnimator objectAnimator = GlobalAnimator.getObjectAnimator(oldLabel, new PropertyValuesHolder[]{alphaHolder, scaleHolderX, scaleHolderY});

        objectAnimator.setDuration(700);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                removeView(oldLabel);
            }
        });

        timeLabel = labelWithTime(currentTime);
        // Inserting at the old label's index pushes the old label one step up, so it draws above
        // the new one while it fades.
        addView(timeLabel, indexOfChild(oldLabel));

        objectAnimator.start();
    }


    public void startTimer() {
        Log.e(TAG, "startTimer : " + animatorSet);

        // A second call while a timer exists acts as stop and resets the countdown instead of
        // starting a new one.
        if (timer != null ) {
            stopTimer();
        }else {
            timer = new Timer();

            // Timer runs its task on a background thread, so each tick is posted to the UI thread
            // before onTimer touches any view. The first tick comes 1 s after start, then one
            // every 1 s.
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
            // The starting number is animated and beeped at once, so the first sound comes at 0 s
            // rather than at the first tick.
            showNewLabelAnimated();
            playBeep();
        }
    }


    /**
     * Unlike the zero case in onTimer, this keeps the view visible and shows the full waiting time
     * again, without animation.
     */
    public void stopTimer() {
        invalidateTimer();
        currentTime = waitingTime;
        timeLabel.setText(attributedStringWithTime(currentTime));
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Callback
    //////////////////////////////////////////////////////////////////////////////////////////////

    public interface TimerViewCallback {
        /**
         * Called from setWaitingTime each time the waiting time is set, even when the value does
         * not change.
         */
        void timerViewWaitingTimeChanged(GLIOCaptureTimerView timerView);
    }

    public interface TimerCallback {
        void timerViewShuttered(GLIOCaptureTimerView timerView);
    }
}
