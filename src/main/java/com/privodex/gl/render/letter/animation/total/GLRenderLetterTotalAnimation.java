/*
 * Switches a letter's opacity between fully hidden and fully shown, with no values in between. The
 * ready step sets the starting opacity from the Type, and both the per-frame step and the end step
 * set the final one. SHOWN goes from 0 to 1, and HIDDEN goes from 1 to 0.
 */
package com.privodex.gl.render.letter.animation.total;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalAnimation extends GLRenderLetterAnimation {

    public enum Type {
        // 선언시 순서대로 Value 부여
        SHOWN,
        HIDDEN
    }

    protected Type mType;

    public GLRenderLetterTotalAnimation(GLContext context, Type aType) {
        super(context);
        initType(aType);
    }

    protected void initType(Type aType) {
        mType = aType;
    }

    public GLRenderLetterTotalAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // 자식일때만 객체를 공유한다.
        if (animation instanceof GLRenderLetterTotalAnimation) {
            GLRenderLetterTotalAnimation childAnimation = (GLRenderLetterTotalAnimation) animation;
            initType(childAnimation.mType);
        }
    }

    @Override
    public void animateChangeReady() {
        // 모두 보인다->사라진다(Hidden) : 처음에만 보인다.
        // 모두 사라진다->보인다(Shown) : 처음에만 사라진다.
        if (mType == Type.SHOWN) {
            mTextValue.opacity = 0;
        } else {
            mTextValue.opacity = 1;
        }
    }

    @Override
    public void animateChangeTo(Time aDrawingTime) {
        if (mType == Type.SHOWN) {
            mTextValue.opacity = 1;
        }
        else {
            mTextValue.opacity = 0;
        }
    }

    @Override
    public void animateChangeEnd() {

        if (mType == Type.SHOWN) {
            mTextValue.opacity = 1;
        } else {
            mTextValue.opacity = 0;
        }

    }

}
