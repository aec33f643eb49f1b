/*
 * Records wanted destination points for a layout's pivots and, when applied, moves each pivot's
 * target points toward that destination while keeping them inside bounds chosen from the pivot's
 * range points. addPivot fills a SparseArray keyed by pivot index, and applyToLayout walks it in
 * ascending key order. For each entry it picks the tightest lower and upper bounds, measures how
 * far the pivot must travel, shrinks that travel so no checked target crosses a bound, then
 * rewrites the target entries of the points list. That list is shared across iterations, so a
 * later pivot sees points already moved by earlier ones.
 */
package com.privodex.Moldiv.layout.model;

import android.graphics.PointF;
import android.util.SparseArray;

import com.privodex.util.JBMath;

import java.util.ArrayList;

public class LayoutVariation {
    /**
     * Destination point per pivot, keyed by the pivot's position in Layout.getPivots(); the PointF
     * is stored as passed.
     */
    private SparseArray<PointF> pivotMove = null;

    public LayoutVariation() {
        pivotMove = new SparseArray<PointF>();
    }

    public void addPivot(int pivot, PointF g) {
        // SparseArray.put replaces any earlier destination for the same pivot index, so only the
        // last call per pivot takes effect.
        pivotMove.put(pivot, g);
    }

    /**
     * Does nothing when the layout has no pivot list. Each pivot's range needs two non-empty
     * lists, the first of lower-bound candidates and the second of upper-bound candidates, since
     * an index left at -1 would reach tempPoints.get.
     */
    public void applyToLayout(Layout l) {
        ArrayList<Pivot> pivots = l.getPivots();
        if (pivots != null) {
            ArrayList<PointF> tempPoints = l.getPoints();

            for (int i = 0; i < pivotMove.size(); i++) {
                // 기본 프로퍼티 가져오기
                int key = pivotMove.keyAt(i);
                Pivot p = pivots.get(key);
                PointF g = pivotMove.get(key);
                Pivot.Direction direction = p.getDirection();
                ArrayList<ArrayList<Integer>> range = p.getRange();
                ArrayList<Integer> targets = p.getTargets();

                // 이동가능 영역 구하기
                int rangeTopLeftIndex = -1;
                // Keeps the lower-bound candidate with the greatest coordinate, the tightest
                // bound; only Horizontal compares x, and every other direction, diagonals and All
                // included, compares y. Example: Horizontal candidates at x=10 and x=30 give 30.
                for (int j = 0; j < range.get(0).size(); j++) {
                    int index = range.get(0).get(j);
                    if (rangeTopLeftIndex == -1) rangeTopLeftIndex = index;
                    else {
                        if (direction == Pivot.Direction.Horizontal) {
                            if (tempPoints.get(rangeTopLeftIndex).x < tempPoints.get(index).x)
                                rangeTopLeftIndex = index;
                        } else {
                            if (tempPoints.get(rangeTopLeftIndex).y < tempPoints.get(index).y)
                                rangeTopLeftIndex = index;
                        }
                    }
                }

                int rangeBottomRightIndex = -1;
                // Mirror of the loop above for the upper bound, keeping the smallest coordinate: a
                // vertical pivot with candidates at y=200 and y=150 gets 150.
                for (int j = 0; j < range.get(1).size(); j++) {
                    int index = range.get(1).get(j);
                    if (rangeBottomRightIndex == -1) rangeBottomRightIndex = index;
                    else {
                        if (direction == Pivot.Direction.Horizontal) {
                            if (tempPoints.get(rangeBottomRightIndex).x > tempPoints.get(index).x)
                                rangeBottomRightIndex = index;
                        } else {
                            if (tempPoints.get(rangeBottomRightIndex).y > tempPoints.get(index).y)
                                rangeBottomRightIndex = index;
                        }
                    }
                }

                // 피벗, 이동 거리 계산하기
                ArrayList<Integer> position = p.getPosition();
                float location = p.getLocation();
                // The pivot's current spot is what JBMath.getPointOnLine returns for location
                // along the segment between its two position points; the wanted travel is the
                // destination minus that spot.
                PointF pivotCurrentPosition = JBMath.getPointOnLine(
                        tempPoints.get(position.get(0)),
                        tempPoints.get(position.get(1)),
                        location);
                float distanceX = g.x - pivotCurrentPosition.x;
                float distanceY = g.y - pivotCurrentPosition.y;

                // These start at the full travel and are only pulled back toward the bounds below;
                // the final values are applied to every target.
                float diagonalDistanceX = distanceX;
                float diagonalDistanceY = distanceY;

                // 이동 가능 영역 판단하기
                for (int j = 0; j < targets.size(); j++) {
                    // Each target can only pull the travel back, never extend it, so after the
                    // loop it fits the most constrained target. Example: bounds 10..100, targets
                    // at x=20 and x=50, distanceX=-15: 20-15=5 is below 10, so the travel becomes
                    // -10; 50-15=35 is inside, leaving -10.
                    PointF target = tempPoints.get(targets.get(j));
                    float targetX = target.x;
                    float targetY = target.y;

                    if (direction == Pivot.Direction.Horizontal || direction == Pivot.Direction.Horizontal_Diagonal) {
                        float rangeLeft = tempPoints.get(rangeTopLeftIndex).x;
                        float rangeRight = tempPoints.get(rangeBottomRightIndex).x;

                        // The second test stops a looser limit from this target from undoing a
                        // tighter clamp already set by an earlier one.
                        if (targetX + distanceX < rangeLeft && diagonalDistanceX < rangeLeft - targetX) {
                            diagonalDistanceX = rangeLeft - targetX;
                        }
                        if (targetX + distanceX > rangeRight && diagonalDistanceX > rangeRight - targetX) {
                            diagonalDistanceX = rangeRight - targetX;
                        }
                    } else if (direction == Pivot.Direction.Vertical || direction == Pivot.Direction.Vertical_Diagonal) {
                        float rangeTop = tempPoints.get(rangeTopLeftIndex).y;
                        float rangeBottom = tempPoints.get(rangeBottomRightIndex).y;

                        if (targetY + distanceY < rangeTop && diagonalDistanceY < rangeTop - targetY) {
                            diagonalDistanceY = rangeTop - targetY;
                        }
                        if (targetY + distanceY > rangeBottom && diagonalDistanceY > rangeBottom - targetY) {
                            diagonalDistanceY = rangeBottom - targetY;
                        }
                    } else if (direction == Pivot.Direction.All) {
                        if (j == 0) // 가장 위쪽에 있는 타겟이 경계선에 닿는 순간 전체적으로 제한을 둠
                        {
                            // Both axes use the same two bound points, their x for left and right
                            // and their y for top and bottom, though those points were chosen by
                            // comparing y.
                            float rangeLeft = tempPoints.get(rangeTopLeftIndex).x;
                            float rangeRight = tempPoints.get(rangeBottomRightIndex).x;

                            if (targetX + distanceX < rangeLeft && diagonalDistanceX < rangeLeft - targetX) {
                                diagonalDistanceX = rangeLeft - targetX;
                            }
                            if (targetX + distanceX > rangeRight && diagonalDistanceX > rangeRight - targetX) {
                                diagonalDistanceX = rangeRight - targetX;
                            }

                            float rangeTop = tempPoints.get(rangeTopLeftIndex).y;
                            float rangeBottom = tempPoints.get(rangeBottomRightIndex).y;

                            if (targetY + distanceY < rangeTop && diagonalDistanceY < rangeTop - targetY) {
                                diagonalDistanceY = rangeTop - targetY;
                            }
                            if (targetY + distanceY > rangeBottom && diagonalDistanceY > rangeBottom - targetY) {
                                diagonalDistanceY = rangeBottom - targetY;
                            }
                        }
                    }

                    // diagonal 체크
                    if (direction == Pivot.Direction.Horizontal_Diagonal) {
                        // Here the y travel is never clamped; it is recomputed as the clamped x
                        // travel times the tangent of what JBMath.getDegreeBetween reports for the
                        // two bound points, so the move follows the line between them. Being
                        // inside the target loop, it is redone after each target's clamp.
                        PointF p1 = new PointF(tempPoints.get(rangeTopLeftIndex).x, tempPoints.get(rangeTopLeftIndex).y);
                        PointF p2 = new PointF(tempPoints.get(rangeBottomRightIndex).x, tempPoints.get(rangeBottomRightIndex).y);
                        diagonalDistanceY = (float) Math.tan(JBMath.getDegreeBetween(p1, p2)) * diagonalDistanceX;
                    } else if (direction == Pivot.Direction.Vertical_Diagonal) {
                        PointF p1 = new PointF(tempPoints.get(rangeTopLeftIndex).x, tempPoints.get(rangeTopLeftIndex).y);
                        PointF p2 = new PointF(tempPoints.get(rangeBottomRightIndex).x, tempPoints.get(rangeBottomRightIndex).y);
                        // Vertical_Diagonal does the reverse, deriving x from the clamped y travel
                        // with the tangent of the complementary angle.
                        diagonalDistanceX = (float) Math.tan(Math.PI / 2 - JBMath.getDegreeBetween(p1, p2)) * diagonalDistanceY;
                    }
                }

                // targets 이동하기
                for (int j = 0; j < targets.size(); j++) {
                    int target = targets.get(j);
                    PointF targetPoint = tempPoints.get(target);
                    PointF newTarget = null;
                    float newTargetX = 0;
                    float newTargetY = 0;

                    // With All, the first target moves on both axes, odd-numbered targets move
                    // only in x and later even-numbered ones only in y; targets 0 to 3 move xy, x,
                    // y, x.
                    if (direction == Pivot.Direction.All) {
                        if (j == 0) {
                            newTargetX = targetPoint.x + diagonalDistanceX;
                            newTargetY = targetPoint.y + diagonalDistanceY;
                        }
                        else if (j % 2 == 1) {
                            newTargetX = targetPoint.x + diagonalDistanceX;
                            newTargetY = targetPoint.y;
                        }
                        else if (j % 2 == 0) {
                            newTargetX = targetPoint.x;
                            newTargetY = targetPoint.y + diagonalDistanceY;
                        }
                    } else if (direction == Pivot.Direction.Horizontal_Diagonal || direction == Pivot.Direction.Vertical_Diagonal) {
                        // On diagonals only the first target follows the slope; the rest slide
                        // along the main axis alone.
                        if (j == 0) {
                            newTargetX = targetPoint.x + diagonalDistanceX;
                            newTargetY = targetPoint.y + diagonalDistanceY;
                        }
                        else if (direction == Pivot.Direction.Horizontal_Diagonal) {
                            newTargetX = targetPoint.x + diagonalDistanceX;
                            newTargetY = targetPoint.y;
                        }
                        else if (direction == Pivot.Direction.Vertical_Diagonal) {
                            newTargetX = targetPoint.x;
                            newTargetY = targetPoint.y + diagonalDistanceY;
                        }
                    } else if (direction == Pivot.Direction.Horizontal) {
                        newTargetX = targetPoint.x + diagonalDistanceX;
                        newTargetY = targetPoint.y;
                    } else if (direction == Pivot.Direction.Vertical) {
                        newTargetX = targetPoint.x;
                        newTargetY = targetPoint.y + diagonalDistanceY;
                    }



                    newTarget = new PointF(newTargetX, newTargetY);

                    // remove(int) drops the entry at position target rather than a matching value,
                    // and add puts the new point back at that position, so order and size are kept
                    // and later pivots read the moved point.
                    tempPoints.remove(target);
                    tempPoints.add(target, newTarget);
                }
            }
        }
    }
}
