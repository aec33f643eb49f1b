/*
 * Fades a letter in or out along a Bezier curve, optionally sliding it left, right, up or down as
 * it fades. change measures the tallest line of the text and derives mMultiplier, the full slide
 * offset, from the Direction, the default multiplier and the Type. animateChangeReady reads
 * mMultiplier for DOWN, and animateChangeTo reads it for any direction but NONE, so change must
 * run before them. On each frame opacity follows the curve value for IN and its complement for
 * OUT, while the offset shrinks to 0 for IN or grows from 0 for OUT.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalFadeAnimation extends GLRenderLetterAnimation {

    public enum Direction {
        NONE(0),
        DOWN(1),
        UP(2),
        RIGHT(3),
        LEFT(4);

        private final int value;

        Direction(final int value) {
            this.value = value;
        }
    }

    public enum Type {
        NONE(0),
        IN(1),
        OUT(2);

        private final int value;

        Type(final int value) {
            this.value = value;
        }
    }

    protected boolean isAlreadyReady = false;
    protected Direction mDirection;
    protected Type mType;
    protected AGSizeF mMultiplier;
    protected AGSizeF mDefaultMultiplier;
    protected float mTextOffset;

    /**
     * Type, direction and default multiplier are copied only from another fade animation; from any
     * other source they stay null.
     */
    public GLRenderLetterTotalFadeAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // 자식일때만 객체를 공유한다.
        if (animation instanceof GLRenderLetterTotalFadeAnimation) {
            GLRenderLetterTotalFadeAnimation childAnimation = (GLRenderLetterTotalFadeAnimation) animation;
            mType = childAnimation.mType;
            mDirection = childAnimation.mDirection;
            mDefaultMultiplier = childAnimation.mDefaultMultiplier;
        }
    }

    public GLRenderLetterTotalFadeAnimation(GLContext context, Direction aDirection, Type aType, AGSizeF aDefaultMultiplier) {
        super(context);

        mDirection = aDirection;
        mType = aType;
        mDefaultMultiplier = aDefaultMultiplier;

        init();
    }

    public GLRenderLetterTotalFadeAnimation(GLContext context, Type aType) {
        super(context);

        mType = aType;
        mDirection = Direction.NONE;
        mDefaultMultiplier = new AGSizeF(1, 1);

        init();
    }

    protected void init() {
        initCurve();
    }

    protected void initCurve() {

        AGBezierRatio animateCurve = new AGBezierRatio();

        if (mDirection == Direction.DOWN) {
            animateCurve.setStartForce(new AGPointD(0.25, 0.1));
            animateCurve.setEndForce(new AGPointD(0, 1));
        }
        else if (mDirection == Direction.NONE) {
            animateCurve.setStartForce(new AGPointD(0, 0));
            animateCurve.setEndForce(new AGPointD(1, 1));
        }
        else {
            animateCurve.setStartForce(new AGPointD(0.33, 0));
            animateCurve.setEndForce(new AGPointD(1, 1));
        }

        animateCurve.calculate();

        mCurve = animateCurve;

    }

    @Override
    public void animateChangeReady() {

        // 한번 처리되었음을 표시한다.
        isAlreadyReady = true;

        // Transform 기본 설정
        setReadyTransform();

        // IN starts at opacity 0, so the letter does not show before it fades in; OUT starts fully
        // visible.
        if (mType == Type.IN) {
            mTextValue.opacity = 0;
        } else {
            mTextValue.opacity = 1;
        }
    }

    @Override
    public void animateChangeTo(Time aDrawingTime) {

        // 드로잉에 문제가 발생하여 문자가 보일 가능성이 있음 (isAlreadyReady on/off)
        if ((isAlreadyReady == false) && (aDrawingTime.value < 1000000L / 30L)) {
            // An early frame before the ready step (time value below 1000000 / 30 = 33333) only
            // applies the starting state and returns.
            animateChangeReady();
            return;
        }

        double ratio = getTimeRange().getRatio(aDrawingTime);

        float targetValue = (float) mCurve.getRatioValue(ratio);

        mTextValue.reset();

        if (mType == Type.IN) {
            // 등장일 때: 목표 값이 기존 렌더링 값 그대로 설정
            mTextValue.opacity = targetValue;
        } else {
            // 퇴장일 때: 목표 값 역수로 설정
            mTextValue.opacity = 1 - targetValue;
        }

        // Both offsets follow the curve. For IN they shrink from the full multiplier offset
        // to 0; for OUT they grow from 0. The full horizontal offset is line width times
        // multiplier width.
        if (mDirection != Direction.NONE) {
            if (mType == Type.IN) {
                // For example, LEFT with a default width of 0.5 on a 200-wide line gives a full
                // offset of 100; at curve value 0.25 an IN letter sits (1 - 0.25) * 100 = 75 to
                // the side, and an OUT letter sits 0.25 * 200 * -0.5 = -25.
                Matrix.translateM(mTextValue.model, 0, (1 - targetValue) * mAnimateObject.getLineRenderingSize().width * mMultiplier.width, (1 - targetValue) * mMultiplier.height, 0);
            } else {
                Matrix.translateM(mTextValue.model, 0, targetValue * mAnimateObject.getLineRenderingSize().width * mMultiplier.width, targetValue * mMultiplier.height, 0);
            }
        }

        // 거의 100% 되었을 때 호출
        if (ratio > 0.99) {
            // Past 0.99 the end state is applied in the same frame, fixing the final opacity and
            // clearing the ready flag, so a later frame below the time threshold runs the ready
            // step again.
            animateChangeEnd();
        }

    }

    @Override
    public void animateChangeEnd() {

        // 준비 상태를 해제한다.
        isAlreadyReady = false;

        // Transform 기본 설정
        mTextValue.reset();

        // The final opacity is set outright, not taken from the curve, so IN ends fully visible
        // and OUT ends fully hidden.
        if (mType == Type.IN) {
            mTextValue.opacity = 1;
        } else {
            mTextValue.opacity = 0;
        }
    }

    protected void setReadyTransform() {

        float totalHeight = mAnimateObject.getRenderingSizePx().height;
        mTextOffset = 0.2f;

        // Only DOWN is moved to its offset before the first frame; every other direction starts
        // from a reset transform.
        if (mDirection == Direction.DOWN) {
            Matrix.translateM(mTextValue.model, 0, 0, mMultiplier.height, 0);
        } else {
            mTextValue.reset();
        }
    }

    protected void refreshDirectionMultiplier(float totalHeight) {

        // 움직이는 애니메이션도 고려해야 하므로 변화되는 높이 대신 최대 값을 쓴다
        if (mDirection == Direction.LEFT) {
            // LEFT and RIGHT keep the bare width factor, which animateChangeTo later multiplies by
            // the line width; UP and DOWN are scaled here by totalHeight, so UP with a default
            // height of 0.5 and totalHeight 40 gives (0, 20).
            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0);
        } else if (mDirection == Direction.RIGHT) {
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0);
        } else if (mDirection == Direction.UP) {
            mMultiplier = new AGSizeF(0, mDefaultMultiplier.height * totalHeight);
        } else if (mDirection == Direction.DOWN) {
            mMultiplier = new AGSizeF(0, -mDefaultMultiplier.height * totalHeight);
        } else {
            mMultiplier = new AGSizeF(0, 0);
        }

        // Out 애니메이션일 경우 반대 방향으로 움직이도록 설정
        if (mType == Type.OUT) {
            // Both components are negated, so in that example UP with OUT becomes (0, -20).
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
        }

    }

    @Override
    public void change(LetterText aLetterText, Time duration, Time offset, double speed) {

        super.change(aLetterText, duration, offset, speed);

        // When mAnimateObject is null after super.change, the multiplier is not refreshed and
        // keeps whatever it held before.
        if (mAnimateObject != null) {

            // 가장 높은 줄의 높이를 구한다
            float totalHeight = 0;
            for (int i = 0; i < aLetterText.getLineCount(); i++) {
                // The largest frame height over all lines is kept; with no lines totalHeight stays
                // 0, so UP and DOWN get a zero offset.
                AGRectF frame = aLetterText.getLine(i).getAbsoluteLineFrame(0, 2);

                if (frame.height() > totalHeight) {
                    totalHeight = frame.height();
                }
            }

            refreshDirectionMultiplier(totalHeight);
        }

    }

}
