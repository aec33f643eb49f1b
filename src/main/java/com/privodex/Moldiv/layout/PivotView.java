/*
 * Draws a draggable dot handle for a collage layout and turns drags on it into moves of shared
 * layout points. refreshView places the dot over a point interpolated between two of the
 * normalized points. During a drag, onTouchEvent converts the finger delta to a fraction of the
 * view area and clamps it between bounding points from the pivot's range. It then writes the moved
 * target points back into the shared list and asks the layout to refresh through the executor.
 * setPoints, and refreshView to set the view area, must run before the first drag moves.
 */
package com.privodex.Moldiv.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.layout.model.Pivot;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.Executor;
import com.privodex.util.JBMath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PivotView extends AppCompatImageView {

    /**
     * Supplies direction, range, targets, position and location; the one-argument constructor
     * leaves it null, so refreshView and dragging need the two-argument constructor.
     */
    private Pivot pivot = null;

    private Bitmap pivotImg = null;

    private Executor refreshLayoutViewExecutor = null;

    /**
     * Pixel rectangle of the layout area, set by refreshView; ACTION_MOVE divides raw pixel deltas
     * by its size to get normalized deltas.
     */
    private RectF currentViewArea = null;
    /**
     * Normalized layout points held by reference, not copied, so moves made here are seen by
     * whoever passed the list in.
     */
    private ArrayList<PointF> points = null;

    /**
     * Last touch position in screen coordinates, shifted up by the top cutout inset.
     */
    private float prevTouchX = 0;
    private float prevTouchY = 0;

    private WeakReference<LayoutViewController> controllerRef = null;

    /**
     * Counts move events since the last refresh so the layout is redrawn only every few moves.
     */
    private int refreshCounter = 0;

    // region Initialize >
    public PivotView(Context context) {

        super(context);

        init();

    }

    public PivotView(Context context, Pivot pivot) {

        super(context);

        this.pivot = pivot;

        init();

    }

    private void init() {

        // Set pivot bitmap.
        pivotImg = BitmapResourceManager.loadCachedBitmap(R.drawable.collage_frame_dot);
        this.setImageBitmap(pivotImg);

    }
    // endregion

    // region Event Listener >
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Raw screen coordinates keep the delta independent of this view's own position, which
        // changes whenever refreshView repositions it.
        float touchX = event.getRawX();
        float touchY = event.getRawY() - GlobalFeature.getCutoutInsetTop();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Other touches are blocked while a handle is held; ACTION_UP or ACTION_CANCEL
                // releases the block.
                if (EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
                }

                refreshCounter = 0;

                prevTouchX = touchX;
                prevTouchY = touchY;

                // The slot shadow is hidden for the drag, and the layout is refreshed right away,
                // only when a controller has been set.
                if (controllerRef != null) {
                    if (controllerRef.get() != null) {
                        controllerRef.get().setSlotShadowVisible(false);
                    }
                    if (refreshLayoutViewExecutor != null) {
                        refreshLayoutViewExecutor.execute();
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:

                float viewWidth = currentViewArea.width();
                float viewHeight = currentViewArea.height();

                // Example: a 30 px finger move in a 600 px wide area gives trnX = 0.05.
                float trnX = (touchX - prevTouchX) / viewWidth;
                float trnY = (touchY - prevTouchY) / viewHeight;

                Pivot.Direction direction = pivot.getDirection();
                ArrayList<ArrayList<Integer>> range = pivot.getRange();
                ArrayList<Integer> targets = pivot.getTargets();

                // Picks from range.get(0) the point with the largest x for Horizontal, or the
                // largest y for every other direction, giving the tightest lower bound; each range
                // list is expected to be non-empty.
                int leftIdx = -1;
                for (int loc : range.get(0)) {
                    if (leftIdx == -1 || (direction == Pivot.Direction.Horizontal ? points.get(leftIdx).x < points.get(loc).x : points.get(leftIdx).y < points.get(loc).y)) {
                        leftIdx = loc;
                    }
                }

                // Picks from range.get(1) the point with the smallest coordinate on the same axis,
                // giving the tightest upper bound.
                int rightIdx = -1;
                for (int loc : range.get(1)) {
                    if (rightIdx == -1 || (direction == Pivot.Direction.Horizontal ? points.get(rightIdx).x > points.get(loc).x : points.get(rightIdx).y > points.get(loc).y)) {
                        rightIdx = loc;
                    }
                }

                // Clamped translation; the range checks use the raw translation.
                float moveX = trnX;
                float moveY = trnY;

                // Each target can only shrink the move toward a bound, so after the loop the move
                // keeps every target inside [min, max]. Example: x = 0.40, minX = 0.35, trnX =
                // -0.08 gives 0.32 < 0.35 and -0.08 < -0.05, so moveX becomes -0.05.
                for (int j = 0; j < targets.size(); j++) {
                    int targetIndex = targets.get(j);

                    PointF point = points.get(targetIndex);
                    float x = point.x;
                    float y = point.y;

                    if (direction == Pivot.Direction.Horizontal || direction == Pivot.Direction.Horizontal_Diagonal) {

                        float minX = points.get(leftIdx).x;
                        float maxX = points.get(rightIdx).x;

                        if (x + trnX < minX && moveX < minX - x) moveX = minX - x;
                        if (x + trnX > maxX && moveX > maxX - x) moveX = maxX - x;

                    } else if (direction == Pivot.Direction.Vertical || direction == Pivot.Direction.Vertical_Diagonal) {

                        float minY = points.get(leftIdx).y;
                        float maxY = points.get(rightIdx).y;

                        if (y + trnY < minY && moveY < minY - y) moveY = minY - y;
                        if (y + trnY > maxY && moveY > maxY - y) moveY = maxY - y;

                    } else if (direction == Pivot.Direction.All) {

                        // For All, only the first target is clamped, on both axes, against the two
                        // bound points.
                        if (j == 0) {
                            float minX = points.get(leftIdx).x;
                            float maxX = points.get(rightIdx).x;

                            if (x + trnX < minX && moveX < minX - x) moveX = minX - x;
                            if (x + trnX > maxX && moveX > maxX - x) moveX = maxX - x;

                            float minY = points.get(leftIdx).y;
                            float maxY = points.get(rightIdx).y;

                            if (y + trnY < minY && moveY < minY - y) moveY = minY - y;
                            if (y + trnY > maxY && moveY > maxY - y) moveY = maxY - y;
                        }
                    }

                    // Diagonal directions derive the second axis from the clamped one through the
                    // tangent of the angle JBMath returns for the two bound points, so the first
                    // target follows that slope.
                    if (direction == Pivot.Direction.Horizontal_Diagonal) {
                        double angle = JBMath.getDegreeBetween(
                                new PointF(points.get(leftIdx).x, points.get(leftIdx).y),
                                new PointF(points.get(rightIdx).x, points.get(rightIdx).y));

                        moveY = (float) Math.tan(angle) * moveX;
                    } else if (direction == Pivot.Direction.Vertical_Diagonal) {
                        double angle = JBMath.getDegreeBetween(
                                new PointF(points.get(leftIdx).x, points.get(leftIdx).y),
                                new PointF(points.get(rightIdx).x, points.get(rightIdx).y));

                        moveX = (float) Math.tan(Math.PI / 2 - angle) * moveY;
                    }
                }

                // Second pass applies the final move. On diagonals and All, the first target moves
                // on both axes and the rest on one axis. In All, odd-indexed targets move in x and
                // even-indexed ones in y.
                for (int j = 0; j < targets.size(); j++) {
                    int targetIndex = targets.get(j);

                    PointF point = points.get(targetIndex);

                    float pointX;
                    float pointY;

                    if (direction == Pivot.Direction.Horizontal) {
                        pointX = point.x + moveX;
                        pointY = point.y;

                    } else if (direction == Pivot.Direction.Horizontal_Diagonal) {
                        if (j == 0) {
                            pointX = point.x + moveX;
                            pointY = point.y + moveY;
                        } else {
                            pointX = point.x + moveX;
                            pointY = point.y;
                        }
                    } else if (direction == Pivot.Direction.Vertical) {
                        pointX = point.x;
                        pointY = point.y + moveY;

                    } else if (direction == Pivot.Direction.Vertical_Diagonal) {
                        if (j == 0) {
                            pointX = point.x + moveX;
                            pointY = point.y + moveY;
                        } else {
                            pointX = point.x;
                            pointY = point.y + moveY;
                        }
                    } else if (direction == Pivot.Direction.All) {
                        if (j == 0) {
                            pointX = point.x + moveX;
                            pointY = point.y + moveY;
                        } else {
                            if (j % 2 == 1) {
                                pointX = point.x + moveX;
                                pointY = point.y;
                            } else if (j % 2 == 0) {
                                pointX = point.x;
                                pointY = point.y + moveY;
                            } else {
                                pointX = 0;
                                pointY = 0;
                            }
                        }
                    } else {
                        pointX = 0;
                        pointY = 0;
                    }

                    PointF movePoint = new PointF(pointX, pointY);

                    // The slot gets a new PointF instead of editing the old one, so an object
                    // someone else holds from the list keeps its previous coordinates.
                    points.remove(targetIndex);
                    points.add(targetIndex, movePoint);
                }

                // Storing the current position makes each move event apply only the delta since
                // the previous one.
                prevTouchX = touchX;
                prevTouchY = touchY;

                // Increase refresh count.
                refreshCounter++;

                // Refresh when reach refresh count limit.
                if (refreshCounter > 3) {
                    refreshCounter = 0;

                    refreshLayoutViewExecutor.execute();
                }

                // Set reset adjust button enabled.
                EditActivity.subviewController.setAdjustResetButtonEnabled(true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing the touch also lifts the block set on ACTION_DOWN so other views take
                // touches again.
                prevTouchX = 0;
                prevTouchY = 0;

                if (EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                }

                // A final refresh shows the moves made since the last throttled refresh, and the
                // shadow is restored.
                if (controllerRef != null && controllerRef.get() != null) {
                    controllerRef.get().setSlotShadowVisible(true);
                    if (refreshLayoutViewExecutor != null) {
                        refreshLayoutViewExecutor.execute();
                    }
                }

                break;

            default:
                break;
        }

        // Returning true for every event keeps this view receiving the MOVE and UP events of the
        // gesture it started.
        return true;
    }
    // endregion

    // region Public >
    public void refreshView(RectF rectF) {

        currentViewArea = rectF;

        ArrayList<Integer> loc = pivot.getPosition();
        float size = pivot.getLocation();

        // Interpolates between the two position points by the pivot's location fraction, giving a
        // normalized point inside the area.
        PointF point = JBMath.getPointOnLine(points.get(loc.get(0)), points.get(loc.get(1)), size);  // 0~1

        // Scales the normalized point to pixels and truncates it, then offsets it by the area
        // origin.
        float x = (int) (currentViewArea.width() * point.x);
        float y = (int) (currentViewArea.height() * point.y);

        x = currentViewArea.left + x;
        y = currentViewArea.top + y;

        int bmpWid = pivotImg.getWidth();
        int bmpHei = pivotImg.getHeight();

        RelativeLayout.LayoutParams viewLayout = new RelativeLayout.LayoutParams(
                bmpWid, bmpHei);

        // Margins centre the bitmap on the point. Example: a 40 px wide bitmap at x = 200 gets
        // leftMargin 180.
        viewLayout.leftMargin = (int) (x - bmpWid / 2);
        viewLayout.topMargin = (int) (y - bmpHei / 2);

        // RelativeLayout.LayoutParams with margins position this view only inside a RelativeLayout
        // parent.
        this.setLayoutParams(viewLayout);
    }
    // endregion

    // region Other >
    public void setControllerRef(LayoutViewController controller) {
        // A weak reference keeps this view from holding the controller alive; callers check get()
        // for null before use.
        this.controllerRef = new WeakReference<>(controller);
    }

    public void setPoints(ArrayList<PointF> points) {
        this.points = points;
    }

    public void setRefreshLayoutViewExecutor(Executor executor) {
        this.refreshLayoutViewExecutor = executor;
    }
    // endregion
}
