/*
 * Displays a vertically scrolled stack of JBCarouselView cards over a dimmed backdrop, with a
 * glass image placed at a given screen rectangle and a close strip at the bottom. A float
 * scrollOffset, clamped between -(size - 1) and 0, selects the front card, and refreshChild turns
 * it into each card's visibility, alpha, scale and position. onTouchEvent passes touches to
 * touchBegan, touchMove and touchEnded, which map finger height to offset. A drag ends in a fling
 * whose speed is recomputed so it stops on a whole card, and scrollToPosition uses the same frame
 * loop to reach a chosen card. A GestureDetector sees every event first, so a tap on the front
 * card goes to the Callback and a tap on another shown card scrolls to it.
 */
package com.privodex.lib.ui.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBViewUtil;
import com.privodex.lib.ui.text.JBTextAutoResizeView;

import java.util.ArrayList;

public class JBCarouselLayout extends ViewGroup {

    private final static String TAG = "CarouselLayout";
    /**
     * Number of cards behind the front one that stay visible; a card more than this many indices
     * behind the front index is set GONE, so at most seven cards show at once.
     */
    private static final int HIDDEN_CHILD_COUNT = 6;

    /**
     * Touch slop: movement under this many pixels (13 passed through JBResource.getPx) on both
     * axes does not start a drag, so small jitter during a tap leaves the offset alone.
     */
    private static final int TOUCH_MINIMUM_MOVE = (int) JBResource.getPx(13f);
    /**
     * Cap on fling velocity in card positions per second, applied to the converted finger velocity
     * in touchEnded.
     */
    private static final float MAX_SPEED = 15f;
    /**
     * Deceleration in positions per second squared; a fling at speed v travels v*v/(2*FRICTION),
     * so 10 positions per second covers 2 positions.
     */
    private static final float FRICTION = 25f;
    private static final float MOVE_SPEED_MULTIPLE = 1f;
    /**
     * Scales finger height into positions; after the halving in the touch handlers, a drag over
     * the full layout height moves 2.5 cards.
     */
    private static float MOVE_POS_MULTIPLE = 5f;
    /**
     * Lower bound of the card scale; the scale curve approaches 0.15 for cards far behind the
     * front and is 1 for a card whose positionOffset is maxChildCount - 1.
     */
    private static final float MIN_SCALE_RATIO = 0.15f;

    /**
     * Also shifts the loop indices in refreshChild, so it decides which positionOffset maps to
     * scale 1.
     */
    protected int maxChildCount = 20;

    protected Callback eventCallback;
    protected boolean imageClickable = true;

    /**
     * Set to make the next onMeasure record the layout size and the next onLayout place all
     * children; onLayout clears it.
     */
    public boolean dataSetChanged;

    protected ArrayList<JBCarouselView> childViewList;

    protected View backgroundView;

    protected ImageView glassView;
    protected Bitmap glassBitmap;
    protected ImageView closeView;

    /**
     * Screen rectangle where the glass image is placed; onLayout converts it into this view's
     * coordinates.
     */
    protected RectF targetGlassRect;

    protected boolean released = false;

    private Scroller scroller;

    private GestureDetector gestureDetector;

    /**
     * 0 puts the last list item in front and -(size - 1) the first; getScrollOffset clamps every
     * value into that range, and fractions mean a transition between two cards.
     */
    private float scrollOffset;
    /**
     * Offset at the start of a drag or animation; drag deltas and animated distances are added to
     * it, not to the running offset.
     */
    private float startedScrollOffset;

    /**
     * Finger height at touch down in position units, using the same mapping as touchMove.
     */
    private float touchStartPos;
    private float touchStartX;
    private float touchStartY;

    /**
     * Signed initial speed of the current animation in positions per second; its sign sets the
     * direction.
     */
    private float startSpeed;
    /**
     * Seconds until the animation comes to rest, the speed divided by the deceleration.
     */
    private float flingDuration;
    private float firstBitmapRatio = -1f;
    /**
     * Multiplies FRICTION while animating; higher values give a shorter, steeper scroll to the
     * same target.
     */
    private float extraFriction = 1.0f;

    private int layoutWidth;
    private int layoutHeight;
    /**
     * Milliseconds from AnimationUtils; runFlingAnimation measures elapsed time from the value set
     * when the animation started.
     */
    private long startTime;
    private boolean touchMoved;
    /**
     * Non-null while an animation is pending; both animation starters return at once while it is
     * set.
     */
    private Runnable flingAnimationRunnable = null;

    /**
     * Obtained in touchBegan and recycled in touchEnded, so a gesture must begin with ACTION_DOWN
     * before its moves and its end arrive.
     */
    private VelocityTracker velocity;
    private SingleTapListener gestureListener;

    /**
     * timeMachineView is invoked from the tap handler when the tapped card is the one in front,
     * with its list index.
     */
    public interface Callback {
        void timeMachineView(JBCarouselLayout carousel, JBCarouselView view, int position);
        void timeMachineViewClosed(JBCarouselLayout carousel, JBCarouselView view);
    }

    /**
     * Hit-tests a tap from the highest list index downward, so the front card wins over
     * overlapping cards behind it.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // If image click is disabled.
            if (!imageClickable) {
                return false;
            }

            for (int i = childViewList.size() - 1; i >= 0; i--) {

                JBCarouselView carouselView = childViewList.get(i);

                // Cards past the front are GONE, so isShown skips them and only the front card and
                // those behind it can be hit.
                if (carouselView.isShown()) {
                    Rect hitRect = carouselView.getDisplayedDrawableBounds();
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        // indexOf returns the first match, so with distinct views this equals i.
                        int clickedPosition = childViewList.indexOf(carouselView);

                        // Index of the front card at a whole offset: 5 cards at offset -2 give 2.
                        int currentPosition = (int) (childViewList.size() - 1 + scrollOffset);
                        if (currentPosition == clickedPosition) {
                            if (eventCallback != null && imageClickable) {
                                eventCallback.timeMachineView(JBCarouselLayout.this, carouselView, clickedPosition);
                            }
                        } else {
                            // A tap on a card behind the front scrolls it forward with normal
                            // friction instead of reporting it.
                            scrollToPosition(clickedPosition, null);
                        }
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * recent supplies the initial measured size and recentBitmap the source of the glass image.
     * Views added later draw above earlier ones, so the close strip lies over the dim backdrop,
     * which lies over the glass view.
     */
    public JBCarouselLayout(Context context, View recent, Bitmap recentBitmap, RectF targetRect) {
        super(context);

        targetGlassRect = targetRect;

        setMeasuredDimension(recent.getMeasuredWidth(), recent.getMeasuredHeight());

        // Both init calls must run before the addView calls, because they create the three views
        // added below.
        initGlassView(recentBitmap);
        initLayout();

        addView(glassView);
        addView(backgroundView);
        addView(closeView);
    }

    private void initGlassView(Bitmap firstBitmap) {

        glassBitmap = JBBitmap.glassBitmap(firstBitmap);

        glassView = new ImageView(getContext());
        glassView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Starts fully transparent; showAnimated fades it to 1.
        glassView.setAlpha(0f);
        glassView.setImageBitmap(glassBitmap);
    }

    private void initLayout() {

        // Background view.
        backgroundView = new ImageView(getContext());
        // Black at alpha 178 of 255, about 70 percent opacity.
        backgroundView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        backgroundView.setAlpha(0f);

        // The icon is sized 26 by 20 units through JBResource.getPx, and CENTER scaling keeps that
        // size centred in the strip from getCloseViewBounds.
        Rect rect = getCloseDrawableBounds();

        Drawable d = JBResource.getDrawable("bottom_close");
        d.setBounds(rect.left, rect.top, rect.right, rect.bottom);

        closeView = new ImageView(getContext());
        closeView.setAlpha(0f);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        closeView.setImageDrawable(d);
        // A click anywhere on the close strip goes through onCloseButton to doClose.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButton();
            }
        });


        // Set child view list.
        childViewList = new ArrayList<>();

        // Set scroller.
        scroller = new Scroller(getContext(), JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Quad));

        gestureListener = new SingleTapListener();
        // Receives every touch event from onTouchEvent before the carousel's own handling.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Changes the base of the indices refreshChild uses for positionOffset, and so every card's
     * scale, from the next refresh on.
     */
    public void setMaximumChildCount(int maxCount) {
        maxChildCount = maxCount;
    }

    public Rect getCloseDrawableBounds() {
        return new Rect(0, 0, (int) getCloseDrawableWidth(), (int) getCloseDrawableHeight());
    }

    /**
     * Full-width strip at the bottom whose height is the icon height plus the spacing above and
     * below, 20 + 2 * 10 units.
     */
    public RectF getCloseViewBounds() {
        float vSpacing = getCloseViewVerticalSpacing();
        float height = getCloseDrawableHeight() + vSpacing * 2;

        return new RectF(0f, getMeasuredHeight() - height, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Size plus offset, truncated toward zero: 5 cards at offset -2 give 3, one more than the
     * front index the tap handler computes.
     */
    public int getOffsetToPosition() {
        return (int) (childViewList.size() + scrollOffset);
    }

    public void doClose() {
        Callback callback = eventCallback;
    }

    public void onCloseButton() {
        doClose();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (getParent() != null) {
            // Keep the parent from intercepting this view's touch events.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Fed first so taps are detected even though the switch below consumes the same events.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        // getAction() is not masked. Cancel ends the touch like up, and any other action returns
        // false.
        switch (ev.getAction()) {

            // Touch began.
            case MotionEvent.ACTION_DOWN:

                // If the scroller still reports motion, it is stopped and the cards redrawn before
                // the new touch starts.
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();
                    refreshChild();
                }

                // touchBegan also stops any running animation and rounds the offset to a whole
                // card.
                touchBegan(ev);

                return true;

            // Touch moved.
            case MotionEvent.ACTION_MOVE:

                touchMove(ev);

                return true;

            // Touch ended.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                touchEnded(ev);

                return true;

            default:

                return false;
        }
    }

    public void setEventCallback(Callback callback) {
        eventCallback = callback;
    }

    public void enableImageClick(boolean enable) {

        imageClickable = enable;
    }

    @Override
    protected void finalize() throws Throwable {

        // The released flag makes the cleanup run once: views removed, every card released and the
        // glass bitmap recycled.
        if (!released) {
            released = true;
            removeAllViews();

            for (JBCarouselView rv : childViewList) {
                rv.release();
            }

            glassBitmap.recycle();
        }

        eventCallback = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed only when the bounds changed or the data set was marked changed;
        // other layout passes keep the current placement.
        if (changed || dataSetChanged) {

            // Copies the target so the field is not modified, then subtracts this view's on-screen
            // origin to get local coordinates; a target left of 300 with this view at screen left
            // 100 places the glass at 200.
            RectF targetRect = new RectF(targetGlassRect);
            RectF zeroRect = JBViewUtil.getRectFOnScreen(this);

            int left = (int) (targetRect.left - zeroRect.left);
            int top = (int) (targetRect.top - zeroRect.top);
            glassView.layout(left, top, left + (int)targetRect.width(), top + (int)targetRect.height());

            backgroundView.layout(l, t, r, b);

            RectF buttonViewRect = getCloseViewBounds();
            closeView.layout((int) buttonViewRect.left, (int) buttonViewRect.top, (int) buttonViewRect.right, (int) buttonViewRect.bottom);

            // Each card is laid out at its own bounds; refreshChild then scales and moves it with
            // setScaleX, setScaleY, setX and setY.
            for (int index = 0; index < childViewList.size(); index++) {

                JBCarouselView carouselView = childViewList.get(index);
                RectF rectF = carouselView.getViewBounds();

                carouselView.layout((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            }

            // onMeasure in the same pass has already read the flag, so clearing it here keeps
            // later passes from redoing the work.
            dataSetChanged = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The layout size is recorded only when cards exist and the data set changed; otherwise
        // layoutWidth and layoutHeight keep their previous values, which the touch math divides
        // by.
        if (childViewList == null || childViewList.isEmpty()) {
            return;
        }

        if (!dataSetChanged) {
            return;
        }

        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    /*
    	// Touch events.
    */

    private void touchBegan(MotionEvent event) {

        endFlingAnimation();

        touchStartX = event.getX();
        touchStartY = event.getY();

        startTime = AnimationUtils.currentAnimationTimeMillis();

        startedScrollOffset = scrollOffset;
        touchMoved = false;

        // Maps finger height into positions: y / height * 5 - 5, then halved, so the top gives
        // -2.5 and the bottom 0; only differences from later positions matter.
        touchStartPos = ((event.getY() / layoutHeight * MOVE_POS_MULTIPLE) - 5.0f);
        touchStartPos = touchStartPos / 2f;

        velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
    }

    private void touchMove(MotionEvent event) {

        float positionY = ((event.getY() / layoutHeight * MOVE_POS_MULTIPLE) - 5.0f) / 2f;

        if (!touchMoved) {

            float diffx = Math.abs(event.getX() - touchStartX);
            float diffy = Math.abs(event.getY() - touchStartY);

            // Passing the slop on either axis starts the drag; until then moves are ignored and
            // not added to the velocity tracker.
            if (diffx >= TOUCH_MINIMUM_MOVE || diffy >= TOUCH_MINIMUM_MOVE) {
                touchMoved = true;
            } else {
                return;
            }
        }

        // The offset follows the finger: moving down raises positionY and lowers the offset, so
        // dragging half the height from 0 gives -1.25, clamped to the valid range.
        scrollOffset = getScrollOffset(startedScrollOffset + (touchStartPos - positionY));

        velocity.addMovement(event);
        refreshChild();
    }

    private void touchEnded(MotionEvent event) {

        float positionY = ((event.getY() / layoutHeight * MOVE_POS_MULTIPLE) - 5.0f) / 2f;

        // A drag, or an offset left between cards, ends in a fling that settles on a whole card. A
        // still tap at a whole offset starts none, so a scroll started by the tap detector is not
        // blocked.
        if (scrollOffset - Math.floor(scrollOffset) != 0 || touchMoved) {

            // The final finger height is applied once more, so the fling starts from the offset at
            // release.
            startedScrollOffset = getScrollOffset(startedScrollOffset + (touchStartPos - positionY));
            scrollOffset = getScrollOffset(startedScrollOffset);

            velocity.addMovement(event);
            velocity.computeCurrentVelocity(1000);

            // Velocity in pixels per second divided by the layout width gives positions per
            // second, clamped to MAX_SPEED; it is negated below so a downward swipe lowers the
            // offset as a downward drag does.
            double moveInertiaPos = ((double) velocity.getYVelocity() / layoutWidth * MOVE_SPEED_MULTIPLE);

            if (moveInertiaPos > MAX_SPEED) {
                moveInertiaPos = MAX_SPEED;
            } else if (moveInertiaPos < -MAX_SPEED) {
                moveInertiaPos = -MAX_SPEED;
            }

            startFlingAnimation(-moveInertiaPos, null);
        }

        // The tracker is recycled here, so each gesture needs a fresh one from touchBegan.
        velocity.clear();
        velocity.recycle();
    }

    private void startFlingAnimation(final double velocityValue, final Runnable completion) {

        // While an animation runs, a new request is ignored and its completion is never invoked.
        if (flingAnimationRunnable != null) {
            return;
        }

        // Distance a free deceleration from this speed would cover, v*v/(2*FRICTION), given the
        // sign of v.
        double velocityPower = ((velocityValue * velocityValue) / (FRICTION * 2));
        velocityPower = (velocityValue < 0) ? -velocityPower : velocityPower;

        // Rounds the landing point to the nearest whole offset, then derives the speed that stops
        // exactly there: from -3.3 with v = -10 the raw distance is -2, the target is -5, and
        // startSpeed becomes -sqrt(2*25*1.7), about -9.22, lasting about 0.37 s.
        double remainingDistance = Math.floor(startedScrollOffset + velocityPower + 0.5);

        // A fling always uses plain friction, unlike a scroll to a chosen card.
        extraFriction = 1.0f;

        startSpeed = (float) Math.sqrt(FRICTION * Math.abs(remainingDistance - startedScrollOffset) * 2);

        if (remainingDistance < startedScrollOffset) {
            startSpeed = -startSpeed;
        }

        flingDuration = Math.abs(startSpeed / FRICTION);
        startTime = AnimationUtils.currentAnimationTimeMillis();

        flingAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                runFlingAnimation(completion);
            }
        };

        // Frames are driven by reposting this runnable to the view's message queue, not by the
        // Scroller.
        post(flingAnimationRunnable);
    }

    private void scrollToPosition(int serverPosition, int justification, float extraFriction, final Runnable completion) {

        if (flingAnimationRunnable != null) {
            return;
        }

        // Whole-card distance from the current front index to the requested one: 5 cards at offset
        // -1 give front 3, and target 1 gives diff -2 and target offset -3, which puts card 1 in
        // front.
        int diff = justification - serverPosition;

        double remainingDistance = Math.floor(startedScrollOffset + diff + 0.5);

        // Same stop-at-target kinematics as a fling, with deceleration FRICTION * extraFriction,
        // so the duration sqrt(2 * distance / (extraFriction * FRICTION)) shrinks as extraFriction
        // grows.
        startSpeed = (float) Math.sqrt(extraFriction * FRICTION * Math.abs(remainingDistance - startedScrollOffset) * 2);

        if (remainingDistance < startedScrollOffset) {
            startSpeed = -startSpeed;
        }

        flingDuration = Math.abs(startSpeed / FRICTION / extraFriction);
        startTime = AnimationUtils.currentAnimationTimeMillis();

        flingAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                runFlingAnimation(completion);
            }
        };

        post(flingAnimationRunnable);
    }

    private void runFlingAnimation(Runnable completion) {

        // Seconds elapsed since startTime.
        float dts = (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000f;

        // At or past the end, the offset is rounded and the runnable cleared before completion
        // runs, so the completion can start a new scroll.
        if (dts >= flingDuration) {
            endFlingAnimation();
            if (completion != null) {
                completion.run();
            }
        } else {

            updateAnimationAtElapsed(dts);

            post(flingAnimationRunnable);
        }
    }

    private void updateAnimationAtElapsed(float dts) {

        if (dts > flingDuration) {
            dts = flingDuration;
        }

        // Position under constant deceleration, |v0| * t - a * t * t / 2, which reaches the full
        // target distance exactly at flingDuration; the sign of startSpeed is applied afterwards.
        float distance = (Math.abs(startSpeed) * dts) - (extraFriction * FRICTION * dts * dts / 2);

        distance = (startSpeed < 0) ? -distance : distance;

        float offset = startedScrollOffset + distance;

        // Clamping holds an animation that aims past either end at the first or last card.
        scrollOffset = getScrollOffset(offset);
        refreshChild();
    }

    /**
     * Sets the start offset and the field extraFriction read by updateAnimationAtElapsed, then
     * passes the current front index and the target to the private overload.
     */
    public void scrollToPosition(int childPosition, float extraFriction, Runnable runnableBlock) {

        startedScrollOffset = scrollOffset;

        touchStartPos = scrollOffset;

        this.extraFriction = extraFriction;

        scrollToPosition((int) (childViewList.size() - 1 + scrollOffset), childPosition, extraFriction, runnableBlock);
    }

    public void scrollToPosition(int childPosition, Runnable runnableBlock) {

        scrollToPosition(childPosition, 1f, runnableBlock);
    }

    private void endFlingAnimation() {
        if (flingAnimationRunnable != null) {

            // Stopping mid-animation snaps to the nearest whole card: -2.4 becomes -2 and -2.6
            // becomes -3.
            scrollOffset = (float) Math.floor(scrollOffset + 0.5);
            refreshChild();

            removeCallbacks(flingAnimationRunnable);
            flingAnimationRunnable = null;
        }
    }

    /**
     * Maps a loop index from maxChildCount - size to maxChildCount - 1 back to a list index from 0
     * to size - 1: with 20 slots and 5 cards, 15 becomes 0.
     */
    private int convertListPositionToItemPosition(int index) {

        index = index - (maxChildCount - childViewList.size());

        return index;
    }

    protected void refreshChild() {

        // The front index comes from truncating toward zero: 5 cards at offset -1.3 give position
        // -1 and front index 3, with card 3 fading out toward card 2.
        int position = (int) scrollOffset;
        int firstVisibleChildIndex = childViewList.size() - 1 - Math.abs(position);

        for (int index = maxChildCount - childViewList.size(); index < maxChildCount; index++) {
            // positionOffset uses the unshifted loop index, so the front card at a whole offset
            // gets maxChildCount - 1, which the scale curve maps to 1.
            refreshChildTransform(convertListPositionToItemPosition(index), firstVisibleChildIndex, index - scrollOffset);
        }
    }

    private void refreshChildTransform(int index, int position, float positionOffset) {

        JBCarouselView child = childViewList.get(index);

        // The front card's alpha is one minus the fraction of positionOffset, 0.7 at offset -1.3;
        // cards behind are opaque, and cards past the front are hidden and skipped.
        if (index == position) {
            child.setVisibility(View.VISIBLE);
            child.setAlpha((float) (1.0 - Math.abs(positionOffset - Math.floor(positionOffset))));
        } else if (index < position) {
            child.setVisibility(View.VISIBLE);
            child.setAlpha(1f);
        } else {
            child.setAlpha(0);
            child.setVisibility(GONE);
            return;
        }

        // The front label fades out as the label of the card behind fades in by the same fraction,
        // 0.7 and 0.3 in the example above; all other labels are hidden.
        if (index == position) {
            child.textView.setAlpha((float) (1.0 - Math.abs(positionOffset - Math.floor(positionOffset))));
        } else if (index == position - 1) {
            child.textView.setAlpha((float) Math.abs(positionOffset - Math.floor(positionOffset)));
        } else {
            child.textView.setAlpha(0);
        }

        // Exponential falloff: 1.5 raised to (|positionOffset| / (maxChildCount - 1) - 1) / 0.05,
        // mapped into 0.15 to 1. With 20 slots the front card (offset 19) gets 1 and the card
        // behind (18) about 0.70.
        float scale = (float) Math.pow(1.5, ((Math.abs(positionOffset) / (maxChildCount - 1)) - 1.0f) / (0.15f / 3f)) * (1f - MIN_SCALE_RATIO) + MIN_SCALE_RATIO;

        if (index < position - HIDDEN_CHILD_COUNT) {
            child.setVisibility(GONE);
        } else {
            child.setVisibility(VISIBLE);

            // Each card is centred horizontally at its scaled width. The front card sits centred
            // in the space above the close strip, and smaller cards move up by getTopStackLength *
            // (1 - scale), so their tops stack above it.
            float vOffset = (getTopStackLength() * scale);
            float x = (getMeasuredWidth() - child.getViewBounds().width() * scale) * 0.5f;
            float y = (getMeasuredHeight() - child.getViewBounds().height() - getCloseDrawableHeight() - getCloseViewVerticalSpacing()) * 0.5f - getTopStackLength() + vOffset;

            child.setScaleX(scale);
            child.setScaleY(scale);

            child.setX(x);
            child.setY(y);
        }
    }

    /*
    	// Scroll offset.
    */

    private float getScrollOffset(float scrollOffset) {

        // Clamps to the range from -(size - 1) to 0: with 5 cards, 0.4 becomes 0 and -6 becomes
        // -4.
        if (scrollOffset > 0) {
            return 0;
        }

        if (Math.abs(scrollOffset) >= childViewList.size() - 1) {
            return -(childViewList.size() - 1);
        }

        return scrollOffset;
    }

    /*
    	// Getter.
    */

    private float getCloseViewVerticalSpacing() {
        return JBResource.getPx(10f);
    }

    private float getCloseDrawableWidth() {
        return JBResource.getPx(26f);
    }

    private float getCloseDrawableHeight() {
        return JBResource.getPx(20f);
    }

    /**
     * Vertical reach of the stacked tops; a card at scale s sits this many units times (1 - s)
     * higher than the front card.
     */
    private float getTopStackLength() {
        return JBResource.getPx(50f);
    }

    /**
     * Marks the data set changed so the next measure and layout pass recompute the size and child
     * bounds.
     */
    private void resetLayoutValues() {

        dataSetChanged = true;
    }

    /**
     * Fades the glass view in over 100 ms, in parallel with additionalAnimator when one is given.
     * When the set ends, either a task goes to a new thread through JBThread or the two-argument
     * overload runs with nextAnimator.
     */
    public void showAnimated(Animator additionalAnimator, final Animator nextAnimator, final Runnable completion, final boolean isCacheThreadOperator) {

        Animator fade = JBAnimator.getObjectAnimator(glassView, JBAnimator.Property.ALPHA, 1f);
        fade.setDuration(100);

        final AnimatorSet playTogether = new AnimatorSet();

        if (additionalAnimator != null) {
            playTogether.playTogether(fade, additionalAnimator);
        } else {
            playTogether.play(fade);
        }


        playTogether.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                if (isCacheThreadOperator) {

                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, JBThread.Type.NEW);

                } else {
                    // Passes nextAnimator as the next step's additional animator, chaining the
                    // sequence.
                    showAnimated(nextAnimator, completion);
                }
            }
        });


        playTogether.start();
    }

    public void showAnimated(Animator additionalAnimator, final Runnable completion) {
    }

}
