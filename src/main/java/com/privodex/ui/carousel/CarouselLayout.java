/*
 * Shows a full-screen stack of preview cards over a glass image of a host view, a dimmed
 * background and a bottom close strip, with one CarouselView per ActionItem from the Adaptor.
 * showAnimated builds the cards, decodes their preview JPGs on asynchronous tasks, fades in the
 * glass and background, then fades in the visible cards and scrolls to the adaptor's current
 * index. The float scrollOffset, clamped to [-(n-1), 0] for n cards, drives everything:
 * refreshChild turns it into each card's visibility, alpha, scale and position. Touch drags set it
 * directly, while flings and scrollToPosition animate it with constant deceleration and then snap
 * it to a whole number. A tap on the top card is reported through Callback, a tap on any other
 * visible card scrolls to that card, and the close button scrolls to the current index before
 * reporting the close.
 */
package com.privodex.ui.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.model.ActionItem;
import com.privodex.aimg.edit.manager.ActionInfoManager;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.app.AppThread;
import com.privodex.util.PositionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarouselLayout extends ViewGroup {

    /**
     * Supplies the items to show and the index of the current one; the card list is built in the
     * same order, so card i belongs to item i.
     */
    public interface Adaptor {
        List<ActionItem> getActionItemList();
        int getCurrentActionInfoIndex();
    }

    /**
     * timeMachineView receives the tapped top card and its index; timeMachineViewClosed runs after
     * doClose finishes scrolling, with the card at the adaptor's current index.
     */
    public interface Callback {
        void timeMachineView(CarouselLayout carouselLayout, CarouselView carouselView, int selectedIndex);
        void timeMachineViewClosed(CarouselLayout carouselLayout, CarouselView carouselView);
    }

    private static final String TAG = "CarouselLayout";

    /**
     * Turns single taps into either a selection of the top card or a scroll to another card. It is
     * fed every event by onTouchEvent, alongside the drag handling.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (imageClickable == false) {
                return false;
            }
            // Walks from the last card to the first because later cards were added later and draw
            // above earlier ones, so the visually topmost card under the finger wins.
            for (int i = childViewList.size() - 1; i >= 0; i--) {
                CarouselView carouselView = childViewList.get(i);

                if (carouselView.isShown() && carouselView.getDisplayedDrawableBounds().contains((int) e.getX(), (int) e.getY())) {
                    int clickedPosition = childViewList.indexOf(carouselView);

                    // n-1+scrollOffset, truncated, is the top card's index; e.g. n=5 and
                    // scrollOffset=-1 give 3.
                    if ((int) (childViewList.size() - 1 + scrollOffset) == clickedPosition) {
                        
                        if (eventCallback != null && imageClickable) {
                            eventCallback.timeMachineView(CarouselLayout.this, carouselView, clickedPosition);
                        }
                    
                    } else { 
                        // A visible card below the top is brought to the top with the default
                        // friction of 1.
                        scrollToPosition(clickedPosition, null); 
                    }
                    
                    return true;
                }
            }

            return false;
        }

    }

    private SingleTapListener gestureListener;
    private GestureDetector gestureDetector;
    protected Callback eventCallback;
    private Adaptor adaptor;
    protected Bitmap glassBitmap;
    protected ImageView glassView;
    protected View backgroundView;
    protected ImageView closeView;
    /**
     * Set by resetLayoutValues so the next onMeasure records the size and the next onLayout lays
     * out even when the bounds did not change; onLayout clears it.
     */
    public boolean dataSetChanged;
    /**
     * Filled by onMeasure only once cards exist; the touch code divides by layoutHeight and
     * layoutWidth to turn pixels into card steps.
     */
    private int layoutWidth;
    private int layoutHeight;
    private Scroller scroller;
    /**
     * Non-null exactly while a fling or scroll animation is running; both animation starters
     * return early while it is set.
     */
    private Runnable flingAnimationRunnable = null;
    private VelocityTracker velocity;
    protected ArrayList<CarouselView> childViewList;
    /**
     * Initial animation speed in cards per second, signed like the direction of travel.
     */
    private float startSpeed;
    private long startTime;
    /**
     * Multiplier on FRICTION used by updateAnimationAtElapsed; it must match the friction used to
     * compute startSpeed and flingDuration, or the animation stops short of or beyond its target.
     */
    private float extraFriction = 1.0f;
    /**
     * Offset the current drag or animation is measured from.
     */
    private float startedScrollOffset;
    /**
     * Animation length in seconds, the time needed for the deceleration to bring startSpeed to
     * zero.
     */
    private float flingDuration;
    /**
     * 0 puts the last card on top and -(n-1) puts the first card on top; fractional values are
     * mid-transition.
     */
    private float scrollOffset;
    private float touchStartX;
    private float touchStartY;
    /**
     * Finger position at touch-down in card units, as mapped by the formula in touchBegan.
     */
    private float touchStartPos;
    private boolean touchMoved;

    /**
     * Size of the slot range used by refreshChild and the denominator of the scale curve; n cards
     * occupy the last n slots.
     */
    protected int maxChildCount = 20;
    /**
     * -1 means unset; the first preview's height/width ratio is stored here and shared by every
     * card.
     */
    private float firstBitmapRatio = -1;

    /**
     * Cap on the fling speed in cards per second; at 15 the stopping distance is 15*15/(2*25) =
     * 4.5 cards before snapping.
     */
    private static final float MAX_SPEED = 15;
    /**
     * Deceleration in cards per second squared.
     */
    private static final float FRICTION = 25;
    /**
     * Scale that deep cards approach but never go below.
     */
    private static final float MIN_SCALE_RATIO = .15f;

    /**
     * How many cards below the top stay visible; deeper ones are set GONE.
     */
    private static final int HIDDEN_CHILD_COUNT = 6;
    /**
     * Movement in pixels, on both axes, that a touch must exceed before it counts as a drag.
     */
    private static final int TOUCH_MINIMUM_MOVE = (int) GlobalResource.getPx(13);

    private static final float MOVE_SPEED_MULTIPLE = 1.0f;
    /**
     * Full layout height maps to MOVE_POS_MULTIPLE/2 = 2.5 cards of scrolling.
     */
    private static float MOVE_POS_MULTIPLE = 5f;

    protected RectF targetGlassRect;
    protected boolean imageClickable = true;

    public CarouselLayout(Context context, View hostView, Bitmap hostBitmap, RectF targetGlassRect) {
        this(context, hostView, hostBitmap, targetGlassRect, null);
    }

    /**
     * Order matters: initLayout creates childViewList and the scroller before anything reads them,
     * and the three added views set the z-order glass, then background, then close button, with
     * cards added above them later.
     */
    public CarouselLayout(Context context, View hostView, Bitmap hostBitmap, RectF targetGlassRect, Adaptor adaptor) {
        super(context);
        this.targetGlassRect = targetGlassRect;
        // Gives the view the host's size before any measure pass, so getMeasuredWidth and
        // getMeasuredHeight are usable straight away.
        setMeasuredDimension(hostView.getMeasuredWidth(), hostView.getMeasuredHeight());
        
        initGlassView(hostBitmap);
        initLayout();
        initAdaptor(adaptor);

        addView(glassView);
        addView(backgroundView);
        addView(closeView);
    }

    /**
     * Maps a slot index in [maxChildCount-n, maxChildCount) to a card index in [0, n); e.g. with
     * 20 slots and 5 cards, slot 17 is card 2.
     */
    private int convertListPositionToItemPosition(int position) {
        return position - (maxChildCount - childViewList.size());
    }

    /**
     * Atomic check-and-add on the shared list, so when the two loader tasks race for the same
     * index only the first caller gets true and decodes it.
     */
    private static boolean claimPosition(List<Integer> positions, int position) {
        synchronized (positions) {
            if (positions.contains(position)) {
                return false;
            }
            return positions.add(position);
        }
    }

    /**
     * Snaps scrollOffset to the nearest whole card (floor(x+0.5), so -2.5 becomes -2), redraws and
     * stops the posted runnable; it does nothing when no animation runs.
     */
    private void endFlingAnimation() {
        if (flingAnimationRunnable != null) {
            scrollOffset = (float) Math.floor(scrollOffset + 0.5);
            refreshChild();
            removeCallbacks(flingAnimationRunnable);
            flingAnimationRunnable = null;
        }
    }

    private float getCloseDrawableHeight() {
        return GlobalResource.getPx(20);
    }

    private float getCloseDrawableWidth() {
        return GlobalResource.getPx(26);
    }

    private float getCloseViewVerticalSpacing() {
        return GlobalResource.getPx(10);
    }

    /**
     * Clamps to [-(n-1), 0]; with 5 cards, 0.3 becomes 0 and -6 becomes -4.
     */
    private float getScrollOffset(float calculatedScrollOffset) {
        if (calculatedScrollOffset > 0) {
            return 0;
        }
        if (Math.abs(calculatedScrollOffset) >= childViewList.size() - 1) {
            return -(childViewList.size() - 1);
        }
        return calculatedScrollOffset;
    }

    /**
     * Vertical room above the front card into which smaller, deeper cards are lifted.
     */
    private float getTopStackLength() {
        return GlobalResource.getPx(50);
    }
    
    /**
     * The glass view starts fully transparent and is faded in by the four-argument showAnimated.
     */
    private void initGlassView(Bitmap targetBitmap) {
        glassBitmap = BitmapEngine.createGlassBitmap(targetBitmap);

        glassView = new ImageView(getContext());
        glassView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        glassView.setAlpha(0.0f);
        glassView.setImageBitmap(glassBitmap);
    }

    private void initLayout() {
        // background
        backgroundView = new ImageView(getContext());
        // 178 of 255 alpha, about 70% black; the view itself starts at alpha 0 and is faded in
        // later.
        backgroundView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        backgroundView.setAlpha(0.0f);

        // close view
        Rect closeRect = getCloseDrawableBounds();

        // Falls back to a second drawable name when the first one is not found.
        Drawable closeDrawable = GlobalResource.getDrawable("inspiration_bottom_close");
        if (closeDrawable == null) {
            closeDrawable = GlobalResource.getDrawable("bottom_close");
        }
        closeDrawable.setBounds(closeRect.left, closeRect.top, closeRect.right, closeRect.bottom);

        closeView = new ImageView(getContext());
        closeView.setAlpha(0.0f);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        closeView.setImageDrawable(closeDrawable);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButton();
            }
        });

        // Created here, before initAdaptor, because the constructor and refreshChild rely on this
        // list existing.
        childViewList = new ArrayList<CarouselView>();
        scroller = new Scroller(getContext(), GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Quad));
        gestureListener = new SingleTapListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Sets one card's visibility, image and label alpha, scale and position. itemPosition is the
     * card index, topPosition the index of the card on top, and scrollDelta is the slot index
     * minus scrollOffset.
     */
    private void refreshChildTransform(int itemPosition, int topPosition, float scrollDelta) {
        CarouselView carouselView = childViewList.get(itemPosition);

        float absoluteDelta = scrollDelta;

        float targetAlpha = 0.0f;
        if (itemPosition == topPosition) {
            carouselView.setVisibility(View.VISIBLE);
            // The top card fades as the offset leaves a whole number; a fractional part of 0.3
            // gives alpha 0.7.
            targetAlpha = (float) (1 - Math.abs(absoluteDelta - Math.floor(absoluteDelta)));
            carouselView.setAlpha(targetAlpha);
        } else if (itemPosition < topPosition) {
            carouselView.setVisibility(View.VISIBLE);
            carouselView.setAlpha(1.0f);
        } else {
            carouselView.setAlpha(0.0f);
            carouselView.setVisibility(View.GONE);
            return;
        }
        if (itemPosition == topPosition) {
            // The top label fades out while the label of the card just below fades in by the same
            // fraction, so their alphas always add to 1.
            carouselView.textView.setAlpha((float) (1 - Math.abs(absoluteDelta - Math.floor(absoluteDelta))));
        } else if (itemPosition == topPosition - 1) {
            carouselView.textView.setAlpha((float) Math.abs(absoluteDelta - Math.floor(absoluteDelta)));
        } else {
            carouselView.textView.setAlpha(0);
        }

        // ratio is 0 for a delta equal to maxChildCount-1; with 20 slots a delta of 19 gives scale
        // 1, and 18 gives ratio about -0.053, 1.5^-1.05 about 0.65 and scale 0.15+0.85*0.65, about
        // 0.71.
        float ratio = (Math.abs(scrollDelta) / (float) (maxChildCount - 1)) - 1;

        // scale shrinks exponentially towards MIN_SCALE_RATIO for items deeper in the stack
        float expRatio = (float) Math.pow(1.5, ratio / 0.05f);
        float exScale = ((1.0f - MIN_SCALE_RATIO) * expRatio);
        float currentScale = MIN_SCALE_RATIO + exScale;

        // Cards more than HIDDEN_CHILD_COUNT below the top are hidden and left unpositioned.
        if (itemPosition < topPosition - HIDDEN_CHILD_COUNT) {
            carouselView.setVisibility(View.GONE);
            return;
        } else {
            carouselView.setVisibility(View.VISIBLE);
        }

        float topMargin = getTopStackLength() * currentScale;
        // Centres the scaled width horizontally; with the pivot at the top centre, the card
        // shrinks toward its top edge.
        float changedX = (getMeasuredWidth() - carouselView.getViewBounds().width() * currentScale) * 0.5f;
        // A card at scale 1 is centred in the height above the close strip; smaller scales shift
        // it up by up to getTopStackLength, stacking deeper cards above the front one.
        float changedY = ((getMeasuredHeight() - carouselView.getViewBounds().height() - getCloseDrawableHeight() - getCloseViewVerticalSpacing()) * 0.5f - getTopStackLength() + topMargin);

        carouselView.setScaleX(currentScale);
        carouselView.setScaleY(currentScale);
        carouselView.setX(changedX);
        carouselView.setY(changedY);

    }
    
    private void resetLayoutValues() {
        dataSetChanged = true;
    }

    /**
     * Advances one frame of the offset animation. Once elapsed time reaches flingDuration it
     * snaps, clears the runnable and then runs finishedCallback.
     */
    private void runFlingAnimation(Runnable finishedCallback) {
        float timeElapsed = (float) (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1e3f;

        if (timeElapsed >= flingDuration) {
            endFlingAnimation();
            if (finishedCallback != null) {
                finishedCallback.run();
            }
        } else {
            updateAnimationAtElapsed(timeElapsed);
            // Re-posting the same runnable keeps the animation going frame by frame until the time
            // runs out.
            post(flingAnimationRunnable);
        }
    }

    /**
     * Animates from the top index currentPosition to targetPosition. The speed is chosen so that
     * decelerating at FRICTION*friction stops exactly at the target.
     */
    private void scrollToPosition(int currentPosition, int targetPosition, float friction, Runnable finishedCallback) {
        // A request made while another animation runs is dropped, and its finishedCallback never
        // runs.
        if (flingAnimationRunnable != null) {
            return;
        }

        // Target offset, rounded to a whole card; with 5 cards, offset -1 (top 3) and target 1
        // give -3, which puts card 1 on top.
        double remain = Math.floor(startedScrollOffset + (targetPosition - currentPosition) + 0.5);
        startSpeed = (float) Math.sqrt(Math.abs(remain - startedScrollOffset) * (FRICTION * friction) * 2);

        if (remain < startedScrollOffset) {
            startSpeed = -startSpeed;
        }

        // Time to stop is speed over deceleration; for 2 cards at friction 1 the speed is
        // sqrt(2*25*2) = 10 and the time is 0.4 s, while friction 1.3 gives about 0.35 s.
        flingDuration = Math.abs(startSpeed / FRICTION / friction);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        flingAnimationRunnable = new Runnable() {
            public void run() {
                runFlingAnimation(finishedCallback);
            }
        };
        post(flingAnimationRunnable);

    }

    /**
     * Starts a fling from startedScrollOffset with an initial speed in cards per second, then
     * adjusts it so the motion ends on a whole card.
     */
    private void startFlingAnimation(double speed, Runnable finishedCallback) {
        if (flingAnimationRunnable != null) {
            return;
        }

        // Despite its name this is a distance, the stopping distance v*v/(2*FRICTION), with the
        // sign of speed restored below.
        double duration = speed * speed / (FRICTION * 2);
        if (speed < 0) {
            duration = -duration;
        }
        // Rounds the natural landing point to a whole card; from -0.4 with speed 10 it lands at
        // 1.6, which rounds to 2 and is later clamped to 0 by getScrollOffset.
        double remain = Math.floor(startedScrollOffset + duration + 0.5);
        extraFriction = 1;
        // Recomputes the speed so that deceleration at FRICTION covers exactly the distance to the
        // rounded target.
        startSpeed = (float) Math.sqrt(Math.abs(remain - startedScrollOffset) * FRICTION * 2);
        if (remain < startedScrollOffset) {
            startSpeed = -startSpeed;
        }
        flingDuration = Math.abs(startSpeed / FRICTION);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        flingAnimationRunnable = new Runnable() {
            public void run() {
                runFlingAnimation(finishedCallback);
            }
        };
        post(flingAnimationRunnable);
    }

    /**
     * Any running animation is snapped and stopped first, so the drag always starts from a whole
     * card offset.
     */
    private void touchBegan(MotionEvent event) {
        endFlingAnimation();
        touchStartX = event.getX();
        touchStartY = event.getY();
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startedScrollOffset = scrollOffset;
        touchMoved = false;

        // Maps y in [0, H] to [-2.5, 0] card units, so only differences between two positions
        // matter.
        touchStartPos = ((event.getY() / layoutHeight * MOVE_POS_MULTIPLE) - (MOVE_POS_MULTIPLE)) / 2;

        velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
    }

    /**
     * On release after a drag, or while the offset is between two cards, this commits the final
     * drag position and starts a fling that settles on a whole card. It then returns the
     * VelocityTracker.
     */
    private void touchEnded(MotionEvent event) {
        float touchPos = ((event.getY() / layoutHeight * MOVE_POS_MULTIPLE) - (MOVE_POS_MULTIPLE)) / 2;

        if (touchMoved || scrollOffset - Math.floor(scrollOffset) != 0) {
            // The += also moves startedScrollOffset to the released position, which
            // startFlingAnimation uses as its starting point.
            scrollOffset = getScrollOffset((startedScrollOffset += touchStartPos - touchPos));
            velocity.addMovement(event);
            velocity.computeCurrentVelocity(1000);

            // Pixels per second divided by layoutWidth gives cards per second, then clamped to
            // plus or minus MAX_SPEED.
            double speed = (double) velocity.getYVelocity() / layoutWidth * MOVE_SPEED_MULTIPLE;
            if (speed > MAX_SPEED) {
                speed = MAX_SPEED;
            } else if (speed < -MAX_SPEED) {
                speed = -MAX_SPEED;
            }
            // Negated because moving the finger down lowers the offset while the tracker reports a
            // positive y velocity.
            startFlingAnimation(-speed, null);
        }

        velocity.clear();
        // Recycled here, so every gesture needs a fresh obtain in touchBegan.
        velocity.recycle();
    }

    /**
     * Sets the offset directly from the finger; dragging down by 20% of a 1000 px height moves it
     * by 0.5 card toward the first card.
     */
    private void touchMove(MotionEvent event) {
        float touchPos = ((event.getY() / layoutHeight * MOVE_POS_MULTIPLE) - (MOVE_POS_MULTIPLE)) / 2;

        if (!touchMoved) {
            // Until the finger leaves the slop square the offset is not touched; after that, every
            // move updates it.
            if (Math.abs(event.getX() - touchStartX) < TOUCH_MINIMUM_MOVE && Math.abs(event.getY() - touchStartY) < TOUCH_MINIMUM_MOVE) {
                return;
            }
            touchMoved = true;
        }
        scrollOffset = getScrollOffset((startedScrollOffset + (touchStartPos - touchPos)));
        refreshChild();
        velocity.addMovement(event);
    }

    /**
     * Computes the offset at a given time from constant deceleration, starting at startSpeed. Time
     * is capped at flingDuration so the offset ends exactly at the target.
     */
    private void updateAnimationAtElapsed(float elapsedSeconds) {
        if (elapsedSeconds > flingDuration) {
            elapsedSeconds = flingDuration;
        }
        float distanceSize = Math.abs(startSpeed) * elapsedSeconds;
        // s = |v|t - a*t*t/2 with a = extraFriction*FRICTION; at t = flingDuration this equals the
        // distance the speed was derived from.
        distanceSize -= extraFriction * FRICTION * elapsedSeconds * elapsedSeconds / 2;
        float distance = startSpeed < 0 ? -distanceSize : distanceSize;
        scrollOffset = getScrollOffset((startedScrollOffset + distance));
        refreshChild();
    }

    // ### method
    // Adaptor

    public Adaptor defaultAdaptor() {
        // Reads the items and the current index from ActionInfoManager at each call, so it
        // reflects the manager's state at the time it is queried.
        return new Adaptor() {
            @Override
            public List<ActionItem> getActionItemList() {
                return ActionInfoManager.getManager().getActionItems();
            }

            @Override
            public int getCurrentActionInfoIndex() {
                return ActionInfoManager.getManager().getCurrentActionInfoIndex();
            }
        };
    }

    // ### method
    // override
    
    @Override
    protected void finalize() throws Throwable {
        // The released flag makes the cleanup run at most once: views are removed, card bitmaps
        // released and the glass bitmap recycled.
        if (released == false) {
            released = true;

            removeAllViews();

            // release bitmaps
            for (CarouselView carouselView : childViewList) {
                carouselView.release();
            }
            glassBitmap.recycle();
        }

        eventCallback = null;
    }

    /**
     * Lays out the glass, background, close strip and cards. It does work only when the bounds
     * changed or dataSetChanged is set.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed && !dataSetChanged) {
            return;
        }

        // glass view
        RectF startDstRect = new RectF(targetGlassRect);
        // targetGlassRect is in window coordinates; subtracting this view's window origin places
        // the glass over the same screen area.
        RectF windowBounds = PositionUtil.getRectFInWindow(this);
        int left = (int) (startDstRect.left - windowBounds.left);
        int top = (int) (startDstRect.top - windowBounds.top);
        glassView.layout(left, top, left + (int) startDstRect.width(), top + (int)startDstRect.height());

        // background
        backgroundView.layout(l, t, r, b);

        // close button
        RectF closeBounds = getCloseViewBounds();
        // The close strip spans the full width at the bottom, with its drawable centred by the
        // CENTER scale type.
        closeView.layout((int) closeBounds.left, (int) closeBounds.top, (int) closeBounds.right, (int) closeBounds.bottom);

        // Carousel views
        for (int i = 0; i < childViewList.size(); i++) {
            CarouselView carouselView = childViewList.get(i);
            RectF carouselViewBounds = carouselView.getViewBounds();

            // Each card is laid out at its own bounds; refreshChildTransform later moves it with
            // setX/setY and scales it.
            carouselView.layout((int) (carouselViewBounds.left), (int) (carouselViewBounds.top), (int) (carouselViewBounds.right), (int) (carouselViewBounds.bottom));
        }

        // Cleared so that later layout passes with unchanged bounds skip this work.
        dataSetChanged = false;
    }

    /**
     * Records the size used by the touch math only when cards exist and a data change is pending.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (childViewList != null && childViewList.isEmpty() == false && dataSetChanged) {
            layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
            layoutHeight = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(layoutWidth, layoutHeight);
        }
    }

    /**
     * Claims the whole gesture: the parent may not intercept it, and returning true on down keeps
     * the move and up events coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (gestureDetector != null) {
            // Tap detection runs before the drag handling, so on release onSingleTapUp is
            // evaluated before touchEnded.
            gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A running scroller animation is aborted and the cards redrawn before the drag
                // state is reset.
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();
                    refreshChild();
                }

                touchBegan(event);
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                touchMove(event);
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                touchEnded(event);
                return true;
            }

            default:
                break;
        }
        return false;
    }
    
    /**
     * Recomputes every card's transform from scrollOffset. The truncated offset picks the top
     * card; e.g. 5 cards at -1.3 give top 5-1-1 = 3.
     */
    protected void refreshChild() {
        int scrollOffsetInt = (int) scrollOffset;
        int topPosition = childViewList.size() - 1 - Math.abs(scrollOffsetInt);

        // Iterates over slots rather than card indices, so scrollDelta = slot - scrollOffset feeds
        // the scale curve with values near maxChildCount-1 for the top card.
        for (int i = maxChildCount - childViewList.size(); i < maxChildCount; i++) {
            int postion = convertListPositionToItemPosition(i);
            refreshChildTransform(postion, topPosition, i - scrollOffset);
        }
    }

    // ### public method

    public void doClose() {
        // Nothing happens without a callback. The close is reported only when the scroll actually
        // starts and finishes.
        if (eventCallback != null) {
            // Friction 1.3 makes this scroll decelerate harder and end sooner than a tap-triggered
            // one.
            scrollToPosition(adaptor.getCurrentActionInfoIndex(), 1.3f, new Runnable() {
                @Override
                public void run() {
                    eventCallback.timeMachineViewClosed(CarouselLayout.this, childViewList.get(adaptor.getCurrentActionInfoIndex()));
                }
            });
        }
    }

    public void enableImageClick(boolean clickable) {
        imageClickable = clickable;
    }
    
    /**
     * Bounds of the close drawable at the origin, 26 by 20 dp-derived pixels.
     */
    public Rect getCloseDrawableBounds() {
        return new Rect(
            0,
            0,
            (int) (getCloseDrawableWidth()),
            (int) (getCloseDrawableHeight())
        );
    }
    
    /**
     * Strip height is the drawable height plus the spacing above and below it: 20 + 2*10.
     */
    public RectF getCloseViewBounds() {
        float margin = getCloseViewVerticalSpacing();
        float bottomHeight = getCloseDrawableHeight() + margin * 2;

        return new RectF(
            0,
            getMeasuredHeight() - bottomHeight,
            getMeasuredWidth(),
            getMeasuredHeight()
        );
    }

    /**
     * Returns n + scrollOffset, truncated, which is one more than the top index used by the tap
     * handler; e.g. 5 cards at -1 give 4.
     */
    public int getOffsetToPosition() {
        return (int) (childViewList.size() + scrollOffset);
    }
    
    /**
     * A null adaptor falls back to defaultAdaptor.
     */
    protected void initAdaptor(Adaptor adaptor) {
        if (adaptor != null) {
            this.adaptor = adaptor;
        } else {
            this.adaptor = defaultAdaptor();
        }
    }

    public void onCloseButton() {
        doClose();
    }

    /**
     * Guards finalize so the release work runs only once.
     */
    protected boolean released = false;

    // ### public method
    // set

    public void scrollToPosition(int toPosition, float friction, Runnable completionRunnable) {
        // Starts the animation from the current offset.
        touchStartPos = startedScrollOffset = scrollOffset;
        // Stored so updateAnimationAtElapsed uses the same deceleration that scrollToPosition used
        // to compute the speed.
        extraFriction = friction;
        // Passes the truncated top index as the starting position.
        scrollToPosition((int) (childViewList.size() - 1 + scrollOffset), toPosition, friction, completionRunnable);
    }

    /**
     * Same as the three-argument form with friction 1.
     */
    public void scrollToPosition(int toPosition, Runnable completionRunnable) {
        scrollToPosition(toPosition, 1, completionRunnable);
    }

    public void setEventCallback(Callback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * Changes the slot range and scale curve; with fewer slots than cards, slot indices in
     * refreshChild start below zero.
     */
    public void setMaximumChildCount(int maxCount) {
        maxChildCount = maxCount;
    }

    /**
     * First stage of the entrance: fades the glass in over 100 ms, together with startAnimator
     * when given. When the set ends it continues with the two-argument showAnimated.
     */
    public void showAnimated(Animator startAnimator, Animator extraAnimator, Runnable animatedFinishedCallback, boolean isCacheThreadOperator) {
        Animator startAlphaAnimator = GlobalAnimator.getObjectAnimator(glassView, GlobalAnimator.Property.ALPHA, 1.0f);

        startAlphaAnimator.setDuration(100);

        AnimatorSet animSet = new AnimatorSet();
        if (startAnimator != null) {
            animSet.playTogether(startAlphaAnimator, startAnimator);
        } else {
            animSet.play(startAlphaAnimator);
        }

        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With isCacheThreadOperator, an asynchronous task first polls until every preview
                // file exists and only then continues on the main thread.
                if (isCacheThreadOperator) {
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            // wait until every preview file has been written
                            for (ActionItem item : adaptor.getActionItemList()) {
                                File f = new File(item.getPreviewJPGPath());
                                // Polls the file every 0.05f sleep interval until it appears.
                                while (f.exists() == false) {
                                    AppThread.sleepCurrentThreadUnException(0.05f);

                                }
                            }

                            // The cards are created on the main thread because they are views
                            // added to this layout.
                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    showAnimated(extraAnimator, animatedFinishedCallback);
                                }
                            });

                        }
                    }, AppThread.Type.NEW);
                } else {
                    showAnimated(extraAnimator, animatedFinishedCallback);
                }
            }
        });
        animSet.start();
    }

    /**
     * Creates one card per item, then starts two asynchronous decode tasks and the glass and
     * background animation. After that, the visible cards and the close button fade in and the
     * stack scrolls to the current index.
     */
    public void showAnimated(Animator extraAnimator, Runnable animatedFinishedCallback) {
        // for loading view
        for (ActionItem item : adaptor.getActionItemList()) {
            // get drawable size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the JPEG header to get its size, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getPreviewJPGPath(), options);

            // Only the first item sets the ratio, so every card shares one aspect ratio while
            // keeping its own size.
            if (firstBitmapRatio == -1) {
                firstBitmapRatio = (float) options.outHeight / (float) options.outWidth;
            }

            // set children view
            CarouselView carouselView = new CarouselView(getContext(), firstBitmapRatio, new AGSize(options.outWidth, options.outHeight));
            carouselView.setText(item.getName());
            carouselView.setPivotX(carouselView.getMeasuredWidth() / 2);
            // Pivot at the top edge makes scaled cards shrink upward.
            carouselView.setPivotY(0);
            carouselView.setAlpha(0f);

            // Added in item order, so list index, card index and draw order agree.
            childViewList.add(carouselView);
            addView(carouselView);
        }

        // Shared claim list so the two loaders never decode the same index twice.
        final List<Integer> cachePosition = Collections.synchronizedList(new ArrayList<Integer>());
        final int selectedPosition = adaptor.getCurrentActionInfoIndex();

        // First loader: picks the starting offset and decodes the selected preview and its two
        // neighbours first. Selected 7 of 10 gives offset -9 and loads 7, 6, 5; selected 2 gives
        // offset 0 and loads 2, 3, 4.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // run for preview
                if (selectedPosition >= childViewList.size() / 2) {
                    // For a selection in the upper half, the stack starts with card 0 on top and
                    // later scrolls up to the selection.
                    scrollOffset = (1 - childViewList.size());

                    for (int i = selectedPosition; i > selectedPosition - 3; i--) {
                        if (i >= 0) {
                            if (claimPosition(cachePosition, i)) { // skip already cached
                                final Bitmap bitmap = BitmapFactory.decodeFile(adaptor.getActionItemList().get(i).getPreviewJPGPath());
                                final CarouselView view = childViewList.get(i);

                                // Bitmaps are decoded off the main thread and only assigned to
                                // views on it.
                                AppThread.runSyncOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setImageBitmap(bitmap);
                                    }
                                });
                                cachePosition.add(i);
                            }
                        }
                    }

                } else {
                    // For a selection in the lower half, the stack starts with the last card on
                    // top.
                    scrollOffset = 0;
                    for (int i = selectedPosition; i < selectedPosition + 3; i++) {
                        if (i < adaptor.getActionItemList().size()) {
                            if (claimPosition(cachePosition, i)) { // skip already cached
                                final Bitmap bitmap = BitmapFactory.decodeFile(adaptor.getActionItemList().get(i).getPreviewJPGPath());
                                final CarouselView view = childViewList.get(i);

                                AppThread.runSyncOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setImageBitmap(bitmap);
                                    }
                                });
                                cachePosition.add(i);
                            }
                        }
                    }
                }
            }
        }, AppThread.Type.NEW, 0.01f);

        // prepare for running : load and setting bitmap
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Second loader: covers the remaining previews, starting from the end the stack
                // starts at and then sweeping every index; claimPosition skips those already done.
                if (selectedPosition >= childViewList.size() / 2) {
                    for (int i = 0; i <= selectedPosition; i++) {
                        if (claimPosition(cachePosition, i)) { // skip already cached
                            final Bitmap bitmap = BitmapFactory.decodeFile(adaptor.getActionItemList().get(i).getPreviewJPGPath());
                            final CarouselView view = childViewList.get(i);

                            AppThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                            cachePosition.add(i);
                        }
                    }

                    // Sweeps every index, decoding only those not yet claimed.
                    for (int i = 0; i < adaptor.getActionItemList().size(); i++) {
                        if (claimPosition(cachePosition, i)) { // skip already cached
                            final ActionItem item = adaptor.getActionItemList().get(i);
                            final CarouselView view = childViewList.get(i);
                            final Bitmap bitmap = BitmapFactory.decodeFile(item.getPreviewJPGPath());

                            AppThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }             

                } else {
                    // From the last card down to the selected one, matching the start at offset 0.
                    for (int i = adaptor.getActionItemList().size() - 1; i >= selectedPosition; i--) {
                        if (claimPosition(cachePosition, i)) { // skip already cached
                            final Bitmap bitmap = BitmapFactory.decodeFile(adaptor.getActionItemList().get(i).getPreviewJPGPath());
                            final CarouselView view = childViewList.get(i);

                            AppThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                            cachePosition.add(i);
                        }
                    }

                    // Final sweep over all indices, from last to first.
                    for (int i = adaptor.getActionItemList().size() - 1; i >= 0; i--) {
                        if (claimPosition(cachePosition, i)) { // skip already cached
                            final ActionItem item = adaptor.getActionItemList().get(i);
                            final CarouselView view = childViewList.get(i);

                            final Bitmap bitmap = BitmapFactory.decodeFile(item.getPreviewJPGPath());

                            AppThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }               
                    
                }
            }
        }, AppThread.Type.NEW, 0.01f);

        // from glass to close
        GlobalAnimator.animateViews(0.45f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvh, List<Animator> extra) {
                // Fades the dimmed background in alongside the glass animation.
                extra.add(GlobalAnimator.getObjectAnimator(backgroundView, new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1.0f)}));
                // Animates the glass view from its target rect toward this layout's bounds.
                extra.add(GlobalAnimator.getObjectAnimator(glassView, GlobalAnimator.getViewToViewHolder(glassView, CarouselLayout.this, true, GlobalAnimator.ScaleType.FIT_ALL_LARGE)));
                
                if (extraAnimator != null) {
                    extra.add(extraAnimator);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The fling math starts from the offset chosen by the first loader.
                startedScrollOffset = scrollOffset;

                // Forces the next measure and layout to run fully now that cards exist, then
                // places every card.
                resetLayoutValues();
                requestLayout();
                refreshChild();

                GlobalAnimator.animateViews(0.45f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvh, List<Animator> extra) {
                        // At offset 0 the top card and up to 6 below it are the visible ones
                        // (HIDDEN_CHILD_COUNT plus one), so those are faded in. Otherwise card 0
                        // is on top with nothing below it.
                        if (scrollOffset == 0) {
                            for (int i = childViewList.size() - 1; i >= childViewList.size() - 7; i--) {
                                if (i >= 0) {
                                    childViewList.get(i).setAlpha(0);
                                    vvh.add(GlobalAnimator.getVVH(childViewList.get(i), GlobalAnimator.getAlphaHolder(1)));
                                }
                            }
                        } else {
                            childViewList.get(0).setAlpha(0);
                            vvh.add(GlobalAnimator.getVVH(childViewList.get(0), GlobalAnimator.getAlphaHolder(1)));
                        }

                        // The close strip is faded in with the cards.
                        vvh.add(GlobalAnimator.getVVH(closeView, GlobalAnimator.getAlphaHolder(1)));
                    }
                });

                // scrolling to current position
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls from the starting end to the selected card and then runs the
                        // finish callback, unless another animation is still running at that
                        // moment.
                        scrollToPosition(selectedPosition, animatedFinishedCallback);
                    }
                }, 0.4f);
            }
        });
    }

}
