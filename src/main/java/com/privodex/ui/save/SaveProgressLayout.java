/*
 * Shows a save-progress overlay: a circular bar with percentage text, an info line for time, a tag
 * line with a colored tag name, and a cancel image reported through a listener. onFinishInflate
 * finds the children by type and tag id, styles them and creates a one-thread executor. Progress
 * arrives either directly or through that executor, which runs updates one at a time and passes UI
 * work to the main thread. The layout consumes every touch to track the cancel press itself, and
 * it fades in whenever a child is added.
 */
package com.privodex.ui.save;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppThread;
import com.privodex.lang.time.Time;
import com.privodex.ui.progress.CircularProgressBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Before onFinishInflate runs, the child fields are null, so touch and progress calls depend on
 * inflation having found the matching children.
 */
public class SaveProgressLayout extends RefConstraintLayout {

    // MARK: - Event
    public enum Event {
        CANCEL
    }

    // MARK: - Property
    private OnEventListener mEventListener;
    /**
     * Created in onFinishInflate and set to null by releaseProgressingAnimationQueue; after that,
     * queued updates are silently ignored.
     */
    private ThreadPoolExecutor mProgressingQueue;

    // MARK: - Element
    private RefTextView mInfoTextView;
    private RefTextView mWarningTextView;
    private RefTextView mTagTextView;
    private RefTextView mSaveTextView;

    private CircularProgressBar mCircularProgressBar;
    private RefImageView mCancelButton;

    // MARK: - Value
    private float mProgressingValue;

    // MARK: - Public / Initialize
    public SaveProgressLayout(Context context) {
        super(context);
    }

    public SaveProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * shutdown lets the old executor finish its pending tasks but take no new ones. One worker
     * with a 100-slot queue runs updates in submission order; when 100 are already waiting,
     * execute throws RejectedExecutionException.
     */
    private void resetProgressingQueue() {

        if (mProgressingQueue != null) {
            mProgressingQueue.shutdown();
        }

        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(100);
        mProgressingQueue = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, queue);
    }

    // MARK: - Private
    protected boolean containView(View view, int topX, int topY) {
        // 전체 화면에서의 영역에 대한 정확한 위치 검색

        Rect rect = new Rect();
        // The global rect is in window coordinates, while the event coordinates are local to this
        // layout, so dispatchTouchEvent shifts them by the inset before comparing.
        view.getGlobalVisibleRect(rect);

        return rect.contains(topX, topY);
    }

    // MARK: - Event
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int topX = (int) event.getX();
        int topY = (int) event.getY();

        // Window Inset 적용 시
        if (GlobalFeature.hasWindowInset()) {
            topY += GlobalFeature.getWindowInsetTop();
        }

        // Down inside the button dims it to 0.5 and marks it pressed; moving outside restores it;
        // a later up while pressed fires cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (containView(mCancelButton, topX, topY)) {
                mCancelButton.setAlpha(0.5f);
                mCancelButton.setPressed(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mCancelButton.isPressed() && !containView(mCancelButton, topX, topY)) {
                mCancelButton.setAlpha(1f);
                mCancelButton.setPressed(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {

            if (mCancelButton.isPressed()) {
                mCancelButton.setAlpha(1f);
                mCancelButton.setPressed(false);
                // Only a release on the button fires cancel; ACTION_CANCEL just clears the press.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onCancelProcessButton();
                }
            }
        }

        // Always true, and super is never called, so children get no touches; the cancel button
        // works only through this manual tracking.
        return true;
    }

    // MARK: - Public
    public void releaseProgressingAnimationQueue() {

        if (mProgressingQueue == null) {
            return;
        }

        mProgressingQueue.shutdown();
        mProgressingQueue = null;
    }

    /**
     * After delayMillis, the posted action animates to full (100) over 500 and shows a zero time,
     * so the bar ends complete whatever the last reported value was. completion goes to the
     * progress bar.
     */
    public void finalizeProgress(long delayMillis, final Runnable completion) {

        this.postDelayed(() -> {

            Time duration = Time.zero();

            setProgressingValue(1f,
                    duration.toTimeString("%d:%02d:%02d", "%01d:%02d"),
                    500, completion);

        }, delayMillis);
    }

    /**
     * progressingValue is a fraction; the cast truncates, so 0.42 shows 42 and 0.999 shows 99.
     */
    public void setProgressingValue(float progressingValue, final String remainingTime) {

        mProgressingValue = progressingValue;
        mCircularProgressBar.setProgress((int) (progressingValue * 100));

        // 남은 시간 정보 표시
        AppThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                mInfoTextView.setText(remainingTime);
            }
        });
    }

    /**
     * Same as the two-argument form, but duration, true and completion go to the progress bar
     * call.
     */
    public void setProgressingValue(float progressingValue, final String remainingTime, int duration, Runnable completion) {

        mProgressingValue = progressingValue;
        mCircularProgressBar.setProgress((int) (progressingValue * 100), duration, true, completion);

        // 남은 시간 정보 표시
        AppThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                mInfoTextView.setText(remainingTime);
            }
        });
    }

    // MARK: - Queue
    public void runAsyncOnProgressingQueue(Runnable runnable) {

        if (mProgressingQueue != null) {
            try {
                mProgressingQueue.execute(runnable);
            } catch (RejectedExecutionException e) {
                // A full queue drops the update.
            }
        }
    }

    /**
     * The field is written on the worker thread, and the animator starts on the main thread, so
     * successive calls start their animations in the order they were queued.
     */
    public void setProgressingQueue(float progressingValue, final String remainingTime) {

        runAsyncOnProgressingQueue(() -> {
            mProgressingValue = progressingValue;

            // 메인 스레드에서 실행
            AppThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {

                    mCircularProgressBar.getProgressAnimator((int) (progressingValue * 100), 100).start();

                    // Run time 정보 표시
                    mInfoTextView.setText(remainingTime);
                }
            });
        });
    }

    // MARK: -
    public float getProgressingValue() {
        return mProgressingValue;
    }

    /**
     * Unlike the float and double forms, the value is stored unscaled: passing 42 makes
     * getProgressingValue return 42f rather than 0.42.
     */
    public void setProgressingValue(int progressingValue) {
        mProgressingValue = progressingValue;
        mCircularProgressBar.setProgress(progressingValue);
    }

    public void setProgressingValue(double progressingValue) {
        mProgressingValue = (float) progressingValue;
        mCircularProgressBar.setProgress((int) (progressingValue * 100));
    }

    /**
     * isShow picks alpha 1 with VISIBLE, or alpha 0 with GONE.
     */
    public void showHideProgressLayout(boolean isShow, boolean isAnimated) {

        float alpha;
        int visibility;

        // 미리 정해지 값 적용
        if (isShow) {
            alpha = 1f;
            visibility = View.VISIBLE;
        } else {
            alpha = 0f;
            visibility = View.GONE;
        }

        // 같은 값일 시 종료
        if (getAlpha() == alpha && getVisibility() == visibility) {
            return;
        }

        // 애니메이션 여부에 따라 적용
        if (isAnimated) {

            // Showing needs VISIBLE before the fade so the animation can be seen; hiding sets GONE
            // only in the completion, after the fade to 0 over 0.3 ends.
            if (isShow) {
                setVisibility(visibility);
            }

            float toAlpha = alpha;
            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valueHolders) {
                    valueHolders.add(GlobalAnimator.getAlphaHolder(toAlpha));
                }
            }, () -> {
                if (!isShow) {
                    setVisibility(visibility);
                }
            });
        } else {
            setAlpha(alpha);
            setVisibility(visibility);
        }
    }

    /**
     * Public so callers can fire cancel without a touch; with no listener set, nothing happens.
     */
    public void onCancelProcessButton() {
        if (mEventListener != null) {
            mEventListener.onCancelProgressEvent(this, Event.CANCEL);
        }
    }

    // MARK: - Interface
    public interface OnEventListener {
        void onCancelProgressEvent(SaveProgressLayout view, Event event);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    // MARK: - Override
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child is matched first by class and then by tag id, so a view with an unknown id of
        // a known type is left unassigned.
        UIUtil.enumerateChild(this, (view, tagId, tag) -> {

            // Progress Bar 스타일
            if (view instanceof CircularProgressBar) {
                mCircularProgressBar = (CircularProgressBar) view;

                mCircularProgressBar.setProgressStrokeWidth(GR.pxInt(21.5f));
                mCircularProgressBar.setProgressColor(Color.WHITE);

                mCircularProgressBar.setBackgroundStrokeWidth(GR.pxInt(21.5f));
                mCircularProgressBar.setBackgroundStrokeColor(GlobalResource.getColor("ui_save_progress_circular_progress_bar_background_color"));

                mCircularProgressBar.useRoundedCorners(false);
                mCircularProgressBar.showText(true);
                mCircularProgressBar.drawBackground(true);

                mCircularProgressBar.setTextColor(Color.WHITE);
                mCircularProgressBar.setTextSize(38f);
            }

            // Progress 자원
            if (view instanceof RefTextView) {

                // The checks are separate ifs, not else-if, but at most one can match because a
                // view has a single tag id.
                if (tagId == R.id.ui_progress_info_text_view) {
                    mInfoTextView = (RefTextView) view;
                }

                if (tagId == R.id.ui_progress_warning_text_view) {
                    mWarningTextView = (RefTextView) view;
                }

                if (tagId == R.id.ui_progress_processing_text_view) {
                    mSaveTextView = (RefTextView) view;
                }

                if (tagId == R.id.ui_progress_tag_text_view) {
                    mTagTextView = (RefTextView) view;

                    String textString = GlobalResource.getString("processing_instagram");
                    SpannableStringBuilder attrString = new SpannableStringBuilder(textString);

                    // 사용자 태그 명
                    String appTagName = GlobalFeature.getAppTagName();
                    String tagName = String.format("%s%s", "#", appTagName);

                    // 태그 명 범위
                    int fromIndex = Math.min(textString.indexOf("#"), textString.lastIndexOf(appTagName));
                    int toIndex = fromIndex + tagName.length();
                    // fromIndex is -1 whenever the text lacks either '#' or the tag name, so no
                    // color is applied.
                    if (fromIndex >= 0 && toIndex > 0) {
                        attrString.setSpan(new ForegroundColorSpan(Color.parseColor("#1dbcfe")), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    mTagTextView.setText(attrString);
                }
            }

            // 취소 버튼
            if (view instanceof RefImageView) {

                if (tagId == R.id.ui_progress_cancel_button) {
                    mCancelButton = (RefImageView) view;
                }
            }
        });

        // Runs after all children are bound, giving each inflation a fresh executor and shutting
        // down any earlier one.
        resetProgressingQueue();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // 감추기 설정
        setAlpha(0f);
        setVisibility(INVISIBLE);
        // INVISIBLE never equals the VISIBLE target, so the early return in showHideProgressLayout
        // cannot skip this fade.
        showHideProgressLayout(true, true);
    }
}
