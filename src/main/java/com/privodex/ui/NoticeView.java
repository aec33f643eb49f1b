/*
 * Shows a short white text notice as a full-size label inside a chosen parent view group. It fades
 * the notice in, can place it relative to another view, and fades it out after a delay. A single
 * shared instance is normally used through getSharedNotice, and the static top view set by
 * setTargetView is the fallback parent. Each show path sets the text, repositions the notice,
 * moves it under the selected parent if needed and then sets isShow. Hide paths clear isShow and
 * either detach at once or post a delayed fade-out that detaches when the animation ends, run by a
 * Handler on the thread that built the instance.
 */
package com.privodex.ui;

import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.text.TextLabel;

import java.util.List;

public class NoticeView extends RelativeLayout {

    private static final String TAG = "JBNoticeView";

    public enum PositionType {
        TOP,
        MIDDLE,
        BOTTOM,
        CUSTOM
    }

    /**
     * Created by the first getSharedNotice call and then reused, so the instance keeps the first
     * caller's context and later contexts are ignored.
     */
    private static NoticeView sharedObject;
    /**
     * Fallback parent, used by getSelectTargetViewGroup when neither an explicit target nor the
     * root option applies.
     */
    private static ViewGroup sharedTopView;

    private TextLabel label;
    private Runnable performRunnable;

    private Handler performHandler;
    private PositionType positionType;

    private boolean isBackground;

    private int hiddenCount;

    private boolean isOutline;
    private boolean isRounding;
    private boolean isRoundingTopHalf;
    private boolean isRoundingBottomHalf;

    private View positionView;
    private Rect positionRect;

    /**
     * True between a show call and a later hide call; doHide reads it so that a delayed fade-out
     * does nothing if the notice was shown again in the meantime.
     */
    private boolean isShow;
    private boolean useRootViewGroup;
    private ViewGroup targetView;
    /**
     * Fraction that getYPosition returns only for PositionType.CUSTOM.
     */
    private float yPosition;

    // MARK: - Constructor
    public NoticeView(Context context) {
        super(context);

        init();
    }

    // MARK: - Getter / Setter
    public static NoticeView getSharedNotice(Context context){
        if ( sharedObject == null ){
            sharedObject = new NoticeView(context);
        }
        return sharedObject;
    }

    // MARK: - initializing
    private void init() {

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.label = new TextLabel(getContext());
        this.label.setLayoutParams(layoutParams);
        this.label.setTextColor(Color.WHITE);
        this.label.setTextSize(GlobalResource.getPxInt(18));
        this.label.setShadowDp(1.5f, Color.argb(204, 0, 0, 0));
        this.addView(this.label);

        this.positionType = PositionType.MIDDLE;
        this.isOutline = false;

        this.isShow = false;

        this.hiddenCount = 0;
        // The no-argument Handler binds to the Looper of the constructing thread, so delayed hides
        // run on that thread.
        this.performHandler = new Handler();

        // Created once and reused so that hide(true, delay) can cancel an earlier pending hide
        // with removeCallbacks before posting a new one.
        this.performRunnable = new Runnable() {
            @Override
            public void run() {

                doHide();
            }
        };
    }

    public static void setTargetView(ViewGroup topView) {
        sharedTopView = topView;
    }

    // MARK: - Public Method
    public void doHide() {
        // Skipped when a show call has set isShow again since the hide was requested, which leaves
        // the notice visible.
        if ( !isShow ) {
            // Fades alpha to 0 over 0.25 s; the end runnable then detaches the view from whatever
            // parent it has at that moment.
            GlobalAnimator.animateView(this, 0.25f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> animateList) {
                    animateList.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if ( getParent() != null && getParent() instanceof ViewGroup ) {
                        ((ViewGroup)getParent()).removeView(NoticeView.this);
                    }
                }
            });
        }
    }

    public ViewGroup getSelectTargetViewGroup() {
        // Parent selection order: an explicit target from setTargetViewGroup wins, then the
        // Activity content view if useRootViewGroup is set, otherwise the shared static top view.
        // Any of these may be null, and the show paths add the view to the result without
        // checking.
        if ( this.targetView != null ) {
            Log.i(TAG, "getSelectTargetViewGroup 1");
            return this.targetView;
        } else {
            if ( this.useRootViewGroup ) {
                Log.i(TAG, "getSelectTargetViewGroup 2");
                // Casting the context to Activity throws ClassCastException if the notice was
                // built with a non-Activity context.
                return (ViewGroup) ((Activity) this.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
            } else {
                Log.i(TAG, "getSelectTargetViewGroup 3");
                return sharedTopView;
            }
        }
    }

    public ViewGroup getTargetView() {
        return null;
    }

    /**
     * Returns a multiplier that refreshYPosition applies to the bottom edge of the position view,
     * not an absolute coordinate; MIDDLE falls through to 0.5.
     */
    public float getYPosition(PositionType type) {
        if ( type == PositionType.TOP ) {
            return 0.15f;
        } else if ( type == PositionType.BOTTOM ) {
            return 0.85f;
        } else if ( type == PositionType.CUSTOM ) {
            return this.yPosition;
        } else {
            return 0.5f;
        }
    }

    public void hide() {
        // Removes the view at once, with no fade, and leaves any pending delayed hide in place.
        this.isShow = false;

        if ( getParent() != null && getParent() instanceof ViewGroup ) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    public void hide(boolean performMode, float delaySeconds) {
        this.isShow = false;

        if ( performMode ) {
            // Cancels any earlier pending hide so that only the latest delay applies.
            this.performHandler.removeCallbacks(this.performRunnable);

            // Values below 1 are scaled by 1000, so 0.5 becomes a 500 ms delay; other values are
            // used as given as the millisecond count.
            if ( delaySeconds < 1.0f ) {
                delaySeconds = (delaySeconds * 1000.0f);
            }

            this.performHandler.postDelayed(this.performRunnable, (long) delaySeconds);

        } else {
            // Without performMode the view is detached at once, with no fade.
            if ( getParent() != null && getParent() instanceof ViewGroup ) {
                ((ViewGroup)getParent()).removeView(this);
            }
        }
    }

    public void refreshYPosition() {
        // Does nothing until a position view is set; the notice then keeps whatever x and y it
        // already had.
        if ( this.positionView != null ) {
            Rect positionViewRect = new Rect();
            this.positionView.getGlobalVisibleRect(positionViewRect);

            // Centres the notice horizontally on the position view's visible centre in window
            // coordinates. getWidth is 0 before the first layout, so the first placement can be
            // off by half the notice width.
            this.setX( (positionViewRect.centerX() - getWidth() / 2.0f) );
            // Scales the position view's bottom edge; for example, a bottom of 1200 gives y = 180
            // with TOP and y = 1020 with BOTTOM.
            this.setY( positionViewRect.bottom * getYPosition(this.positionType) );
        }
    }

    public void setLabelText(String string) {
        this.label.setText(string);
    }

    public void setPositionRect(Rect rect) {
        this.positionRect = rect;

        refreshYPosition();
    }

    public void setPositionType(PositionType positionType) {
        this.positionType = positionType;

        refreshYPosition();
    }

    public void setPositionView(View view) {
        this.positionView = view;

        refreshYPosition();
    }

    public void setString(String string) {
        // Forces alpha to 1 so that text set after a finished fade-out is visible again.
        setAlpha(1.0f);
        setLabelText(string);
    }

    public void setString(String string, float second) {
        setAlpha(1.0f);
        // Scales the second value by 100 and truncates it, so ("Speed", 1.234f) shows "Speed :
        // 123".
        setLabelText(String.format("%1$s : %2$d", string, (int)(second * 100f) ));
    }

    public void setTargetViewGroup(ViewGroup targetView) {

        this.targetView = targetView;
    }

    public void show() {
        setAlpha(1.0f);

        refreshYPosition();

        // Reattaches only when the view is unattached or sits under a different parent than the
        // selected one. The old parent must drop the view first because a view can belong to only
        // one parent.
        if ( getParent() == null || (getParent() != null && getSelectTargetViewGroup() != getParent()) ) {
            if ( getParent() instanceof ViewGroup ) { ((ViewGroup)getParent()).removeView(this); }

            // Throws NullPointerException if no target view, root option or shared top view is
            // available.
            getSelectTargetViewGroup().addView(this);
        }

        // Set last, so that a delayed doHide firing afterwards sees true and skips its fade-out.
        this.isShow = true;
    }

    public void showString(String string) {

        showString(string, false);
    }

    public void showString(String string, float second) {

        showString(string, second, false);
    }

    public void showString(String string, float second, ViewGroup positionView, PositionType positionType) {

        this.positionType = positionType;
        // Sets the fields without refreshing; the delegated call runs refreshYPosition after the
        // text is set.
        this.positionView = positionView;

        // Delegates through showString(string, second), which takes the non-animated path.
        showString(string, second);
    }

    public void showString(String string, float second, boolean animated) {

        // Both branches animate alpha to 1; the non-animated branch only shortens the duration to
        // 0.01 s.
        if ( animated ) {
            GlobalAnimator.animateView(this, 0.25f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> animateList) {
                    animateList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });
        } else {
            GlobalAnimator.animateView(this, 0.01f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> animateList) {
                    animateList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });
        }

        setString(string, second);

        // Repositions after the text changes but before the view is attached to the selected
        // parent.
        refreshYPosition();

        if ( getParent() == null || (getParent() != null && getSelectTargetViewGroup() != getParent()) ) {
            if ( getParent() instanceof ViewGroup ) { ((ViewGroup)getParent()).removeView(this); }

            getSelectTargetViewGroup().addView(this);
        }

        this.isShow = true;
    }

    public void showString(String string, ViewGroup positionView, PositionType positionType) {

        this.positionType = positionType;
        this.positionView = positionView;

        // Delegates to showString(string), which takes the non-animated path.
        showString(string);
    }

    public void showString(String string, boolean animated) {

        if ( animated ) {
            GlobalAnimator.animateView(this, 0.25f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> animateList) {
                    animateList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });
        } else {
            GlobalAnimator.animateView(this, 0.01f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> animateList) {
                    animateList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });
        }

        // Unlike the float overload, shows the text as given, with no numeric suffix.
        setString(string);

        refreshYPosition();

        if ( getParent() == null || (getParent() != null && getSelectTargetViewGroup() != getParent()) ) {
            if ( getParent() instanceof ViewGroup ) { ((ViewGroup)getParent()).removeView(this); }

            getSelectTargetViewGroup().addView(this);
        }

        this.isShow = true;
    }
}
