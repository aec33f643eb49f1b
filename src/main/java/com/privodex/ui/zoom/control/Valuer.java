/*
 * Keeps the zoom and pan state (scale, content center and pivot) and turns touch input into it.
 * The change methods build an EventState snapshot from each MotionEvent, with a smoothed
 * two-finger distance and centre movement, and the caller reads those to request new scales and
 * centres. calculateScale and calculateCenter let values overshoot the limits a little, damp them
 * near the edge, and clamp them hard beyond it. All geometry comes from canvasSizeF, contentSizeF,
 * canvasMarginF and basePadding. center, contentSizeF and canvasSizeF are not assigned in the
 * constructor, so they must hold values before any geometry or center method runs.
 */
package com.privodex.ui.zoom.control;

import android.view.MotionEvent;
import android.view.View;

import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

import java.lang.ref.WeakReference;

public class Valuer {

    private static String TAG = Valuer.class.getSimpleName();

    // INTERFACE VALUE
    protected float baseScale;
    protected float minimumScale, maximumScale;
    /**
     * Current zoom factor relative to the fitted content size. Every measured size is multiplied
     * by baseScale and by this value.
     */
    protected float scale;
    /**
     * Point on the content view where the content's pivot point sits. calculateCenter and
     * changePivot move it.
     */
    protected AGPointF center;
    protected AGEdgeF canvasMarginF;
    /**
     * Padding subtracted twice per axis from the canvas and added once as the left/top spacing.
     */
    protected AGSize basePadding;
    /**
     * Fractional anchor inside the scaled content, from 0 to 1 on each axis, starting at the
     * middle (0.5, 0.5). Content rects are placed so that this fraction of their size lies on
     * center.
     */
    protected AGPointF pivot;
    // END

    @SuppressWarnings("FieldCanBeLocal")
    private final static float DISTANCE_FILTER = 0.5f;
    /**
     * Smoothing weights for setBeforeState. With 0.5 the new filtered value is the plain average
     * of the previous filtered value and the current raw value.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final static float TRANSLATION_FILTER = 0.5f;

    /**
     * Marks an empty pointer slot. A state counts as multi-touch only when secondaryId differs
     * from this.
     */
    private final static int INVALID_POINTER_ID = -1;

    /**
     * Absolute floor and ceiling of the scale in ratio mode, applied even when restriction is off.
     * Between these and minimumScale/maximumScale the scale change is damped rather than stopped.
     */
    private final static float RESTRICTION_MINIMUM_SCALE = 0.75f;
    private final static float RESTRICTION_MAXIMUM_SCALE = 5f;
    /**
     * Fraction of the spaced canvas's shorter side by which the standard rect is inset to form the
     * hard limit for panning.
     */
    private final static float RESTRICTION_RECT_INSET = 0.3f;

    // KIND OF VALUE
    protected AGSizeF contentSizeF;
    protected AGSizeF centerInitializeSizeF;
    /**
     * Full canvas size before margins and padding are removed. getSpacedSize derives every usable
     * area from it.
     */
    protected AGSizeF canvasSizeF;
    // END

    protected WeakReference<View> canvasView;
    /**
     * Views are held weakly, so the methods that call get() need the views to still be reachable.
     */
    protected WeakReference<View> contentView;

    /**
     * Coarse touch phase. Additional fingers going down or up are folded into POINTED.
     */
    protected enum EventType {
        BEGAN, POINTED, CHANGED, FINALIZED;

        public static EventType fromMotionEvent(MotionEvent event) {
            // ACTION_MASK drops the pointer index bits so that multi-pointer actions match their
            // base constants.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    return BEGAN;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return POINTED;
                case MotionEvent.ACTION_MOVE:
                    return CHANGED;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                // UP, CANCEL and any unlisted action all count as the end of the gesture.
                default:
                    return FINALIZED;
            }
        }
    }

    /**
     * Snapshot of up to two pointers of one MotionEvent, plus the scale at that moment and values
     * filtered against the previous snapshot.
     */
    protected class EventState {
        public int primaryId = INVALID_POINTER_ID;
        public MotionEvent.PointerCoords primaryCoords = new MotionEvent.PointerCoords();
        public int secondaryId = INVALID_POINTER_ID;
        public MotionEvent.PointerCoords secondaryCoords = new MotionEvent.PointerCoords();
        public EventType eventType;
        public MotionEvent event;
        public int eventId;
        /**
         * Copy of the outer scale taken in setMotionEvent, so a later state can be compared with
         * the zoom it started from.
         */
        public float scale = 1f;
        public long downTime;
        public long eventTime;

        // after calculated from before, multi
        public float distanceFiltered;
        /**
         * Smoothed movement of the two-finger midpoint between consecutive events. It stays at
         * zero while only one finger is down.
         */
        public AGPointF translationFiltered = new AGPointF();

        /**
         * Resets only the pointer ids, which is enough to make isMultiTouch false. Coordinates and
         * filtered values keep their old contents.
         */
        public void clear() {
            primaryId = INVALID_POINTER_ID;
            secondaryId = INVALID_POINTER_ID;
        }

        /**
         * Field-by-field copy. The PointerCoords and translation objects are reused, so the two
         * states never share them, although event refers to the same MotionEvent afterwards.
         */
        public void set(EventState state) {
            primaryCoords.copyFrom(state.primaryCoords);
            primaryId = state.primaryId;
            secondaryCoords.copyFrom(state.secondaryCoords);
            secondaryId = state.secondaryId;
            event = state.event;
            eventType = state.eventType;
            eventId = state.eventId;
            scale = state.scale;
            downTime = state.downTime;
            eventTime = state.eventTime;

            // after calculated from before, multi
            distanceFiltered = state.distanceFiltered;
            translationFiltered.set(state.translationFiltered);
        }

        /**
         * Reads pointer indexes 0 and 1 into the outer nowState, not into this state. Any third
         * finger is ignored.
         */
        public void setMotionEvent(MotionEvent event) {
            if (event.getPointerCount() >= 1) {
                nowState.primaryId = event.getPointerId(0);
                event.getPointerCoords(0, nowState.primaryCoords);
            } else {
                nowState.primaryId = INVALID_POINTER_ID;
            }

            if (event.getPointerCount() >= 2) {
                nowState.secondaryId = event.getPointerId(1);
                event.getPointerCoords(1, nowState.secondaryCoords);
            } else {
                nowState.secondaryId = INVALID_POINTER_ID;
            }

            // Stores a new obtained copy of the event, because the framework reuses the
            // MotionEvent passed to the listener.
            this.event = MotionEvent.obtain(event);
            this.scale = Valuer.this.scale;
            this.downTime = event.getDownTime();
            this.eventTime = event.getEventTime();
        }

        /**
         * Runs only when this state has two pointers. If the previous state was single-touch, the
         * filter starts from the current distance with no movement, so putting a second finger
         * down causes no jump.
         */
        public void setBeforeState(EventState beforeState) {
            if (isMultiTouch()) {
                if (beforeState.isMultiTouch()) {
                    AGPointF compareCenter = compareCenter(beforeState);
                    // Example: previous filtered distance 100 and raw distance 120 give 100*0.5 +
                    // 120*0.5 = 110.
                    this.distanceFiltered = beforeState.distanceFiltered * DISTANCE_FILTER + getDistance() * (1.0f - DISTANCE_FILTER);
                    this.translationFiltered.set(beforeState.translationFiltered.x * (1.0f - TRANSLATION_FILTER) + compareCenter.x * TRANSLATION_FILTER,
                            beforeState.translationFiltered.y * (1.0f - TRANSLATION_FILTER) + compareCenter.y * TRANSLATION_FILTER);

                } else {
                    // This is the first two-finger event after single touch, so the raw distance
                    // seeds the filter.
                    this.distanceFiltered = nowState.getDistance();
                    this.translationFiltered.set(0f, 0f);
                }
            }
        }

        /**
         * Movement of the pointer midpoint from compareState to this state, as a new point.
         */
        public AGPointF compareCenter(EventState compareState) {
            AGPointF compare = new AGPointF();
            compare.set(getCenterX() - compareState.getCenterX(), getCenterY() - compareState.getCenterY());
            return compare;
        }

        /**
         * Straight-line distance between the two states' midpoints, which is the length of
         * compareCenter.
         */
        public float compareDistance(EventState compareState) {
            return (float) Math.sqrt(Math.pow(getCenterX() - compareState.getCenterX(), 2) + Math.pow(getCenterY() - compareState.getCenterY(), 2));
        }

        /**
         * Time between the two events, in the event-time units of MotionEvent (milliseconds).
         */
        public long compareEventTime(EventState beforeState) {
            return eventTime - beforeState.eventTime;
        }

        /**
         * Midpoint of both fingers during multi-touch, otherwise the single finger's position.
         */
        public float getCenterX() {
            if (isMultiTouch()) {
                return (primaryCoords.x + secondaryCoords.x) / 2;
            } else {
                return primaryCoords.x;
            }
        }

        public float getCenterY() {
            if (isMultiTouch()) {
                return (primaryCoords.y + secondaryCoords.y) / 2;
            } else {
                return primaryCoords.y;
            }
        }

        /**
         * Spread between the two fingers. It uses secondaryCoords even when single-touch, so it is
         * meaningful only under isMultiTouch.
         */
        public float getDistance() {
            return (float) Math.sqrt(Math.pow(primaryCoords.x - secondaryCoords.x, 2) + Math.pow(primaryCoords.y - secondaryCoords.y, 2));
        }

        /**
         * Only the secondary id is checked. The primary slot is assumed to be filled whenever the
         * secondary one is.
         */
        public boolean isMultiTouch() {
            return secondaryId != INVALID_POINTER_ID;
        }

    }

    /**
     * Consecutive event snapshots. oldState is the previous event and nowState the current one.
     */
    protected EventState oldState, nowState;
    /**
     * Snapshots of the last two ACTION_DOWN events, kept so that consecutive presses can be
     * compared.
     */
    protected EventState oldDownState, nowDownState;

    /**
     * Sets the scale limits and views and starts the pivot at the content's middle. center,
     * contentSizeF and canvasSizeF are left unassigned here.
     */
    protected Valuer(float baseScale, AGSize basePadding, float defaultScale, float minimumScale, float maximumScale, View canvasView, View contentView) {
        this.baseScale = baseScale;
        this.basePadding = basePadding;

        this.scale = defaultScale;
        this.minimumScale = minimumScale;
        this.maximumScale = maximumScale;

        this.canvasView = new WeakReference<>(canvasView);
        this.contentView = new WeakReference<>(contentView);

        this.canvasMarginF = new AGEdgeF();

        this.pivot = new AGPointF(0.5f, 0.5f);

        this.oldState = new EventState();
        this.nowState = new EventState();
        this.oldDownState = new EventState();
        this.nowDownState = new EventState();
    }

    /**
     * Makes oldState single-touch, so the next event cannot smooth against a finished gesture.
     */
    protected void changeStatesFinalize() {
        this.oldState.clear();
    }

    /**
     * Order matters: the previous nowState is saved before being overwritten, and setBeforeState
     * needs the new pointers already in place.
     */
    protected void changeStatesFromMotionEvent(MotionEvent event, int eventId) {

        // A new gesture starts on ACTION_DOWN. nowState is then cleared instead of being copied,
        // and the down snapshots are rotated.
        boolean oldStateClear = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;

        if (!oldStateClear) {
            this.oldState.set(this.nowState);

        } else {
            this.nowState.clear();
        }

        this.nowState.setMotionEvent(event);
        // On ACTION_DOWN only one pointer exists, so this does nothing and the stale oldState is
        // never read.
        this.nowState.setBeforeState(this.oldState);

        this.nowState.eventId = eventId;
        this.nowState.eventType = EventType.fromMotionEvent(event);

        // Rotation: the previous press moves to oldDownState and this press becomes nowDownState.
        if (oldStateClear) {
            this.oldDownState.set(this.nowDownState);
            this.nowDownState.set(this.nowState);
        }
    }

    protected AGPointF changeCenterFromPoint(AGPointF pointF, boolean restriction) {

        return changeCenter(pointF.x, pointF.y, restriction);
    }

    /**
     * Moves the current center by a delta, for example the translationFiltered of a pinch, and
     * then applies the same restriction as an absolute move.
     */
    protected AGPointF changeCenterFromTranslation(float translationX, float translationY, boolean restriction) {

        float elementX = center.x + translationX;
        float elementY = center.y + translationY;

        return changeCenter(elementX, elementY, restriction);
    }

    /**
     * Uses the current scale and stores the result in center.
     */
    protected AGPointF changeCenter(float xOnContentView, float yOnContentView, boolean restrictionEnabled) {

        center.set(calculateCenter(scale, xOnContentView, yOnContentView, center.x, center.y, restrictionEnabled));

        // Returns a copy, so callers cannot change center through the returned point.
        return center.clone();
    }

    /**
     * Works out where the center may go when asked to move it to the given point. The move is
     * damped as the content edge enters the band between the standard rect and the restriction
     * rect, and it is stopped once it would cross the restriction rect.
     */
    protected AGPointF calculateCenter(float targetScale, float xOnContentView, float yOnContentView, float beforeCenterX, float beforeCenterY, boolean restrictionEnabled) {

        float xOnCenter;
        float yOnCenter;

        // At scale exactly 1 the center is never moved, whatever point is requested.
        if (targetScale != 1) {

            if (restrictionEnabled) {

                AGRectF standardCenterRect = getStandardRect(targetScale);
                AGRectF centerRect = getCenterRect(targetScale);

                AGRectF contentRect = getContentRect(xOnContentView, yOnContentView, targetScale);
                // Same standard rect shrunk by 30% of the spaced canvas's shorter side. Content
                // edges may not pass inward beyond it.
                AGRectF restrictionCenterRect = getStandardRect(targetScale, RESTRICTION_RECT_INSET);

                // Requested movement on each axis, measured from the old center.
                float translationX = xOnContentView - beforeCenterX;
                float translationY = yOnContentView - beforeCenterY;

                float contentLeft = contentRect.left();
                float contentTop = contentRect.top();
                float contentRight = contentRect.right();
                float contentBottom = contentRect.bottom();

                // A positive X movement is named isLeft because it pushes the left edge inward.
                // The other three flags follow the same pattern.
                boolean isLeft = (translationX > 0);
                boolean isTop = (translationY > 0);
                boolean isRight = (translationX < 0);
                boolean isBottom = (translationY < 0);

                // The left edge has moved inward past the standard edge but not past the
                // restriction edge, which puts it inside the damping band.
                if (contentLeft > standardCenterRect.left() && contentLeft < restrictionCenterRect.left()) {
                    if (isLeft) {
                        // The block factor is 1 at the standard edge and 0 at the restriction
                        // edge, and the movement is scaled by its square. Example: standard 0,
                        // restriction 30 and content left 15 give block 0.5, so a 8px drag moves
                        // 2px.
                        float block = (restrictionCenterRect.left() - contentLeft) / (restrictionCenterRect.left() - standardCenterRect.left());
                        translationX *= (float) Math.pow(block, 2);
                    }
                }

                if (contentRight < standardCenterRect.right() && contentRight > restrictionCenterRect.right()) {
                    if (isRight) {
                        float block = (contentRight - restrictionCenterRect.right()) / (standardCenterRect.right() - restrictionCenterRect.right());
                        translationX *= (float) Math.pow(block, 2);
                    }
                }

                if (contentTop > standardCenterRect.top() && contentTop < restrictionCenterRect.top()) {
                    if (isTop) {
                        float block = (restrictionCenterRect.top() - contentTop) / (restrictionCenterRect.top() - standardCenterRect.top());
                        translationY *= (float) Math.pow(block, 2);
                    }
                }

                if (contentBottom < standardCenterRect.bottom() && contentBottom > restrictionCenterRect.bottom()) {
                    if (isBottom) {
                        float block = (contentBottom - restrictionCenterRect.bottom()) / (standardCenterRect.bottom() - restrictionCenterRect.bottom());
                        translationY *= (float) Math.pow(block, 2);
                    }
                }

                // Restriction x
                if ((contentLeft + translationX > restrictionCenterRect.left())
                        || (contentRight + translationX < restrictionCenterRect.right())) {
                    // If the damped movement would still carry either edge across the restriction
                    // rect, movement on this axis is dropped completely.
                    translationX = 0;
                }

                // Restriction y
                if ((contentTop + translationY > restrictionCenterRect.top())
                        || (contentBottom + translationY < restrictionCenterRect.bottom())) {
                    translationY = 0;
                }

                // The content rect around the current center is shifted by the allowed movement.
                // The new center is that rect's point at the pivot fractions.
                centerRect.origin.translate(translationX, translationY);
                AGPointF targetPivotPoint = centerRect.point(pivot.x, pivot.y);

                xOnCenter = targetPivotPoint.x;
                yOnCenter = targetPivotPoint.y;

            } else {
                // Without restriction the requested point is taken as it is.
                xOnCenter = xOnContentView;
                yOnCenter = yOnContentView;
            }

        } else {
            // 기존 위치 유지
            xOnCenter = beforeCenterX;
            // Keeps the old center, as the existing comment states.
            yOnCenter = beforeCenterY;
        }

        return new AGPointF(xOnCenter, yOnCenter);
    }


    /**
     * Treats the argument as a multiplier. Example: scale 2 and increaseScale 1.1 give a target of
     * 2.2, which becomes a ratio of 1.1 in ratio mode.
     */
    protected float changeScaleValues(float increaseScale, boolean inRatio, boolean restrictionEnabled) {
        float fitScale = scale * increaseScale;
        return changeScale(fitScale, inRatio, restrictionEnabled);
    }
    protected float changeScale(float increaseScale, boolean inRatio, boolean restrictionEnabled) {
        return (scale = calculateScale(increaseScale, inRatio, restrictionEnabled));
    }

    /**
     * In ratio mode the argument is an absolute target scale, turned into a ratio against the
     * current scale. Otherwise the argument is returned, clamped only to minimumScale and
     * maximumScale when restriction is on.
     */
    protected float calculateScale(float increaseScale, boolean inRatio, boolean restrictionEnabled) {
        float fitScale;

        if (inRatio) {
            float ratio = increaseScale / scale;

            if ((ratio) < 1f) {
                // Zooming out while already below minimumScale is damped more strongly the closer
                // scale gets to the floor of 0.75. The strict bounds keep the divisor from being
                // zero.
                if (scale < minimumScale && scale > RESTRICTION_MINIMUM_SCALE) {
                    // Example: minimum 1 and scale 0.875 give ((0.875-0.75)/0.25)^2 = 0.25, so a
                    // ratio of 0.9 becomes 1 - 0.1*0.25 = 0.975.
                    ratio = 1f + (ratio - 1f) * (float) Math.pow((scale - RESTRICTION_MINIMUM_SCALE) / (minimumScale - RESTRICTION_MINIMUM_SCALE), 2);
                }

            } else if ((ratio) > 1f) {
                if (scale > maximumScale && scale < RESTRICTION_MAXIMUM_SCALE) {
                    ratio = 1f + (ratio - 1f) * (float) Math.pow((RESTRICTION_MAXIMUM_SCALE - scale) / (RESTRICTION_MAXIMUM_SCALE - maximumScale), 2);
                }
            }

            // Scale after damping. Clamps are applied next.
            fitScale = scale * ratio;

            // With restriction, minimumScale and maximumScale are hard bounds, so the damping
            // above has effect only when restriction is off.
            if (restrictionEnabled) {
                if (fitScale < minimumScale) {
                    fitScale = minimumScale;
                }
                if (fitScale > maximumScale) {
                    fitScale = maximumScale;
                }
            }

            // The 0.75 to 5 bounds apply in ratio mode whatever the restriction flag is.
            if (fitScale < RESTRICTION_MINIMUM_SCALE) {
                fitScale = RESTRICTION_MINIMUM_SCALE;
            }
            if (fitScale > RESTRICTION_MAXIMUM_SCALE) {
                fitScale = RESTRICTION_MAXIMUM_SCALE;
            }

        } else {
            // Absolute mode: the target is used directly, and the 0.75/5 bounds are not applied.
            fitScale = increaseScale;

            if (restrictionEnabled) {
                if (fitScale < minimumScale) {
                    fitScale = minimumScale;
                }
                if (fitScale > maximumScale) {
                    fitScale = maximumScale;
                }
            }
        }

        return fitScale;
    }

    /**
     * Turns a canvas point into a pivot fraction of the content view. Example: x 300 relative to a
     * 600-wide content view gives pivot.x 0.5.
     */
    protected void changePivotFromPoint(float xOnContentView, float yOnContentView) {

        float width = contentView.get().getWidth();
        float height = contentView.get().getHeight();

        changePivot(getXOnContentView(xOnContentView) / width, getYOnContentView(yOnContentView) / height);
    }

    /**
     * Moves the pivot and shifts center by the same amount in content-view pixels. This keeps
     * center at the pivot's position inside the content view's bounds.
     */
    protected void changePivot(float pivotX, float pivotY) {

        float width = contentView.get().getWidth();
        float height = contentView.get().getHeight();

        // Example: pivot.x from 0.5 to 0.25 on a 400px-wide view moves center.x by -100.
        float xDistance = (pivotX - pivot.x) * width;
        float yDistance = (pivotY - pivot.y) * height;

        center.x = center.x + xDistance;
        center.y = center.y + yDistance;

        pivot.x = pivotX;
        pivot.y = pivotY;
    }

    /**
     * Integer content rect of the given scaled size, placed around the center by the pivot.
     */
    protected AGRect getContentRect(int scaledWidth, int scaledHeight) {
        return new AGRect((int) (center.x - (pivot.x * scaledWidth)),
                (int) (center.y - (pivot.y * scaledHeight)), scaledWidth, scaledHeight);
    }


    protected AGRectF getStandardRect(float appointScale) {
        return getStandardRect(appointScale, 0);
    }

    /**
     * Builds the area that the content edges should rest on at the given scale. On an axis where
     * the content is wider than the canvas this is the spaced canvas. Where it is narrower, it is
     * the content's span when centred on the canvas. The result is then inset by
     * restrictionRectInset times the spaced canvas's shorter side.
     */
    protected AGRectF getStandardRect(float appointScale, float restrictionRectInset) {

        AGRectF contentRect = getContentRect(getCanvasCenterPivot(appointScale), appointScale);
        AGSizeF targetPaddingSize = getSpacedCanvasSize();
        AGRectF centerRect = getCanvasRect();

        // Content smaller than the canvas on this axis, so the content's centred span is used
        // instead of the canvas span.
        if (centerRect.width() > contentRect.width()) {
            centerRect.origin.x = contentRect.origin.x;
            centerRect.size.width = contentRect.size.width;
        }

        if (centerRect.height() > contentRect.height()) {
            centerRect.origin.y = contentRect.origin.y;
            centerRect.size.height = contentRect.size.height;
        }

        // Example: spaced canvas 800x1200 and inset 0.3 give an inset of 240 on every side.
        return centerRect.getInsetRect(targetPaddingSize.getShortLength() * restrictionRectInset);
    }

    protected AGPointF getInset(AGPointF targetScaleSize, float appointScale) {
        return getInset(targetScaleSize.x, targetScaleSize.y, appointScale);
    }

    protected AGPointF getInset(float targetScaleSizeWidth, float targetScaleSizeHeight, float appointScale) {
        return new AGPointF(getRelationX(targetScaleSizeWidth, appointScale, true), getRelationY(targetScaleSizeHeight, appointScale, true));
    }

    /**
     * Part of the scaled content width that does not fit the canvas. Example: content 1500 on
     * canvas 1000 gives 500, and content that fits gives 0.
     */
    protected float getInsetWidth(float appointScale) {
        AGSizeF scaleSizeF = getMeasuredContentSizeF(appointScale);
        return (scaleSizeF.width > canvasSizeF.width ? (scaleSizeF.width - canvasSizeF.width) : 0);
    }

    protected float getInsetHeight(float appointScale) {
        AGSizeF scaleSizeF = getMeasuredContentSizeF(appointScale);
        return (scaleSizeF.height > canvasSizeF.height ? (scaleSizeF.height - canvasSizeF.height) : 0);
    }

    protected AGSizeF getInsetSize(float appointScale) {
        return new AGSizeF(getInsetWidth(appointScale), getInsetHeight(appointScale));
    }

    protected AGPointF getInsetCenter(AGPointF targetScaleSize, float appointScale) {
        return getInsetCenter(targetScaleSize.x, targetScaleSize.y, appointScale);
    }

    protected AGPointF getInsetCenter(float targetScaleSizeWidth, float targetScaleSizeHeight, float appointsScale) {
        return new AGPointF(getRelationCenterX(targetScaleSizeWidth, appointsScale, true), getRelationCenterY(targetScaleSizeHeight, appointsScale, true));
    }

    protected float getRelationX(float fitScaleSizeWidth, float appointScale, boolean evenInset) {
        return getRelationCenterX(fitScaleSizeWidth, appointScale, evenInset);
    }

    /**
     * Offset from the given width to the pivot point of the scaled content, plus centring space
     * and the left margin. Example: canvas 1000, content 600, pivot 0.5, argument 0 and margin 0
     * give 300 + 200 = 500.
     */
    protected float getRelationCenterX(float fitScaleSizeWidth, float appointScale, boolean evenInset) {
        AGSizeF scaleSizeF = getMeasuredContentSizeF(appointScale);
        float spacing = 0;
        // With evenInset set, centring space is added only when the content is narrower. Otherwise
        // it is always added, and it is negative when the content is wider.
        if ((!evenInset) || (canvasSizeF.width > scaleSizeF.width)) {
            spacing = (canvasSizeF.width - scaleSizeF.width) / 2;
        }
        return (scaleSizeF.width * pivot.x) - fitScaleSizeWidth + spacing + canvasMarginF.left;
    }

    protected float getRelationY(float fitScaleSizeHeight, float appointScale, boolean evenInset) {
        return getRelationCenterY(fitScaleSizeHeight, appointScale, evenInset);
    }

    protected float getRelationCenterY(float fitScaleSizeHeight, float appointScale, boolean evenInset) {
        AGSizeF scaleSizeF = getMeasuredContentSizeF(appointScale);

        float spacing = 0;

        if ((!evenInset) || (canvasSizeF.height > scaleSizeF.height)) {
            spacing = (canvasSizeF.height - scaleSizeF.height) / 2;
        }

        return (scaleSizeF.height * pivot.y) - fitScaleSizeHeight + spacing + canvasMarginF.top;
    }

    /**
     * Left edge of the usable canvas area: the margin plus one padding.
     */
    protected float getSpacingLeft() {
        return (canvasMarginF.left + basePadding.width);
    }

    protected float getSpacingTop() {
        return (canvasMarginF.top + basePadding.height);
    }

    /**
     * Integer form of the measured size at the current scale.
     */
    protected AGSize getMeasuredContentSize() {
        return getMeasuredContentSizeF().toIntSize();
    }

    protected AGSizeF getMeasuredContentSizeF() {
        return getMeasuredContentSizeF(1, 1);
    }

    protected AGSizeF getMeasuredContentSizeF(float appointScale) {
        return getMeasuredContentSizeF(appointScale, 1, 1);
    }

    protected AGSizeF getMeasuredContentSizeF(float widthRatio, float heightRatio) {
        return getMeasuredContentSizeF(scale, widthRatio, heightRatio);
    }

    /**
     * Fits contentSizeF inside the spaced canvas and then multiplies by baseScale, the given scale
     * and the per-axis ratios. At scale 1 with baseScale 1 this is exactly the fitted size.
     */
    protected AGSizeF getMeasuredContentSizeF(float scale, float widthRatio, float heightRatio) {
        AGSizeF fitSizeF = getSpacedCanvasSize().getInnerFitSize(contentSizeF);
        return fitSizeF.getScaledSize(baseScale * scale * widthRatio, baseScale * scale * heightRatio);
    }

    /**
     * Rect of the scaled content placed so that its pivot fraction lies on the given point.
     */
    protected AGRectF getContentRect(float xOnContentView, float yOnContentView, float appointScale) {
        AGSizeF scaleSizeF = getMeasuredContentSizeF(appointScale);
        return new AGRectF(xOnContentView - (pivot.x * scaleSizeF.width), yOnContentView - (pivot.y * scaleSizeF.height), scaleSizeF.width, scaleSizeF.height);
    }

    protected AGRectF getContentRect(AGPointF appointCenter, float appointScale) {
        return getContentRect(appointCenter.x, appointCenter.y, appointScale);
    }

    protected AGPointF getCanvasCenter() {
        return getCanvasRect().center();
    }

    /**
     * Center that puts the scaled content in the middle of the canvas whatever the pivot is.
     * Example: pivot.x 0 and width 600 move it 300 left, so the rect's left edge is canvas center
     * minus 300.
     */
    protected AGPointF getCanvasCenterPivot(float appointScale) {

        AGPointF center = getCanvasCenter();

        // With the default middle pivot the canvas center already works, so no measurement is
        // needed.
        if ((pivot.x != 0.5f) || (pivot.y != 0.5f)) {
            AGSizeF scaleSizeF = getMeasuredContentSizeF(appointScale);

            center.x += ((pivot.x - 0.5f) * scaleSizeF.width);
            center.y += ((pivot.y - 0.5f) * scaleSizeF.height);
        }

        return center;
    }

    protected AGRectF getSpacedCanvasRect() {
        return getSpacedRect(canvasSizeF);
    }

    /**
     * The rect starts at the margin-plus-padding corner and has the spaced size.
     */
    protected AGRectF getSpacedRect(AGSizeF beforeSize) {
        return new AGRectF(getSpacingLeft(), getSpacingTop(), getSpacedSize(beforeSize));
    }

    protected AGSizeF getSpacedCanvasSize() {
        return getSpacedSize(canvasSizeF);
    }

    /**
     * Removes the margins and then padding on both sides of each axis.
     */
    protected AGSizeF getSpacedSize(AGSizeF beforeSize) {
        return beforeSize.getMarginSize(canvasMarginF).getInsetSize(basePadding.width * 2, basePadding.height * 2);
    }

    protected AGRectF getCanvasRect() {
        return getCanvasRect(0);
    }

    /**
     * Spaced canvas shrunk evenly on all sides by the ratio times its shorter side.
     */
    protected AGRectF getCanvasRect(float insetRatio) {
        AGRectF beforeRect = getSpacedCanvasRect();
        return beforeRect.getInsetRect(Math.min(beforeRect.width() * insetRatio, beforeRect.height() * insetRatio));
    }

    /**
     * Rect that the content would take at the current center if drawn at the given scale.
     */
    protected AGRectF getCenterRect(float appointZoom) {
        return getContentRect(center.x, center.y, appointZoom);
    }

    /**
     * Largest rect with the content's aspect ratio that fits in the spaced canvas.
     */
    protected AGRectF getFitRect() {
        return getSpacedCanvasRect().getInnerFitRect(contentSizeF);
    }

    /**
     * Fits canvasSize into a spaced rect built from the given rect's size.
     */
    protected AGRectF getFitRect(AGRectF contentRectF, AGSizeF canvasSize) {
        return getSpacedRect(contentRectF.size).getInnerFitRect(canvasSize);
    }

    /**
     * Turns a canvas x into content-view x by subtracting the content view's left offset within
     * its parent.
     */
    public float getXOnContentView(float xOnCanvas) {
        return xOnCanvas - contentView.get().getLeft();
    }

    public float getYOnContentView(float yOnCanvas) {
        return yOnCanvas - contentView.get().getTop();
    }

}
