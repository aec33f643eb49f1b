/*
 * Draws the ruler ticks for the span currently laid out, converting its pixel bounds to seconds
 * and then to scale-unit indices through the TimelineRuler. Each tick is a RulerView taken from a
 * ReusablePool keyed by the tick index, so views are reused across relayouts. The pool callbacks
 * attach or detach views, and size, place and label each one from per-key position and width maps.
 * The ruler's margin length serves as both relay margins.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.view.RulerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RulerLayout extends TrackLayout
        implements RelayHelper.CurrentMarginAdapter {

    private final static String TAG = "RulerLayout";

    protected ReusablePool<RulerView> mPool;

    public static int defaultHandleWidth() {
        return TrimmerEdgeView.defaultHandleWidth();
    }

    // MARK: - <Constructor>

    public RulerLayout(Context context) {
        super(context);
    }

    @Override
    protected void init(AttributeSet attrs) {

        super.init(attrs);

        // 재사용을 위한 컬렉션 생성

        mPool = new ReusablePool<>(() -> new RulerView(getContext()));

    }

    @Override
    public int getRelayCurrentMarginLeft() {
        return mRuler.getMarginLength();
    }

    @Override
    public int getRelayCurrentMarginRight() {
        return mRuler.getMarginLength();
    }

    // MARK: - <Layout> Set Views Layout

    @Override
    public void onRelayLayoutFront(int left, int top, int right, int bottom,
                                   int old_left, int old_top, int old_right, int old_bottom) {

        // Because && binds tighter than ||, right becomes the full width in two cases: when both
        // bounds are zero on a view with width, or when right is unchanged and the view is wider
        // than it.
        if (left == 0 && right == 0 && getWidth() != 0 || right == old_right && getWidth() > right) {
            right = getWidth();
        }

        int measuredHeight = getMeasuredHeight();
        // Falls back to the current height before the view has been measured.
        if (measuredHeight == 0 && getHeight() != 0) {
            measuredHeight = getHeight();
        }

        // MARK: 초기 세팅

        double scaleUnitWidth = 0.0;
        // Without a track the unit width stays 0, so every full tick gets zero width.
        if (mTrack != null) {

            // 눈금 단위 너비

            scaleUnitWidth = mRuler.getPointFromScaleUnitPoint(1.0);

        }

        // 현재 레이아웃의 목표 길이에 대한 시간 수치

        double leftSecond = mRuler.getSecondFromPoint(left);
        double rightSecond = mRuler.getSecondFromPoint(right);
        double totalSecond = mRuler.getTotalSecond();

        // Clamped to 0 and to the ruler's total seconds, so no ticks are produced before the start
        // or past the end.
        if (leftSecond < 0.0) {
            leftSecond = 0.0;
        }

        if (rightSecond > totalSecond) {
            rightSecond = totalSecond;
        }

        // 현재 레이아웃의 제일 앞 위치 지정

        double startPosition = mRuler.getPointFromSecond(leftSecond) + getLayoutParams().handleWidth;

        // 현재 레이아웃의 눈금 갯수
        double leftScaleUnitPoint = mRuler.getScaleUnitPointFromSecond(leftSecond);
        double rightScaleUnitPoint = mRuler.getScaleUnitPointFromSecond(rightSecond);

        // Fraction of a unit left before the next tick. A left point of 3.4 units gives ceil 4 −
        // 3.4 = 0.6, and startIndex 3, so tick 3 is drawn partially with the width of 0.6 units.
        double leftUnitScalePointDecimalNumber = Math.ceil(leftScaleUnitPoint) - leftScaleUnitPoint;

        int startIndex = (int) Math.floor(leftScaleUnitPoint);
        int endIndex = (int) Math.floor(rightScaleUnitPoint);

        double sideWidth = mRuler.getPointFromScaleUnitPoint(leftUnitScalePointDecimalNumber);
        // A leftover of at most 0.001 px, as when the left edge sits just below a tick such as
        // 3.9999, is dropped by starting at the next whole tick.
        if (sideWidth <= 0.001) {
            startIndex = (int) Math.ceil(leftScaleUnitPoint);
        }

        // 눈금 정보 생성

        List<String> keys = new ArrayList<>();

        Map<String, Integer> positionMap = new LinkedHashMap<>();
        Map<String, Integer> widthMap = new LinkedHashMap<>();

        // With 3.4 to 6.2 units, 50 px per unit and 0.6 unit mapping to 30 px, keys 3 to 6 get
        // widths 30, 50, 50 and 50. Positions come from the double accumulator and are truncated
        // only when stored, so rounding does not build up.
        for (int i = startIndex; i <= endIndex; i++) {

            // TODO 절삭 현상이 일어날 경우 첫번째 혹은 마지막 뷰를 확장한다

            String key = String.valueOf(i);
            double viewWidth;

            if (i == startIndex && sideWidth > 0.001) {
                viewWidth = sideWidth;
            } else {
                viewWidth = scaleUnitWidth;
            }

            keys.add(key);

            positionMap.put(key, (int) startPosition);
            widthMap.put(key, (int) viewWidth);

            startPosition += viewWidth;

        }

        OptionMap optionMap = new OptionMap();
        optionMap.put("position", positionMap);
        optionMap.put("width", widthMap);

        // A copy that is never reassigned: measuredHeight is reassigned above, so the anonymous
        // callback cannot capture it.
        int rulerHeight = measuredHeight;

        mPool.refreshKeysUnException(keys, optionMap, new ReusablePool.Callback<RulerView>() {

            @Override
            public void refreshAdd(String key, String newKey, RulerView value, OptionMap option) {
                addView(value);
            }

            @Override
            public void refreshNew(String key, String newKey, RulerView value, OptionMap option) {
                addView(value);
            }

            @Override
            public void refreshRemove(RulerView value, OptionMap option) {
                removeView(value);
            }

            @Override
            public void refreshValue(String key, String newKey, RulerView value, OptionMap option) {

                if (option != null && option.containsKey("position") && option.containsKey("width")) {

                    Map<String, Integer> positionMap = (Map<String, Integer>) option.get("position");
                    Map<String, Integer> widthMap = (Map<String, Integer>) option.get("width");

                    value.forceLayout();
                    value.measureParams(widthMap.get(newKey), rulerHeight, positionMap.get(newKey));
                    // Width and position are looked up by the new key, and that key is parsed back
                    // to the tick index for the label.
                    value.setKey(mRuler.getScaleUnit(Integer.parseInt(newKey)));
                }

            }
        });

    }

    // MARK: - <Refresh> 레이아웃 값 새로고침

    @Override
    public void refreshLayout() {
    }
}
