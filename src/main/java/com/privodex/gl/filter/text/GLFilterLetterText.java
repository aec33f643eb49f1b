/*
 * Draws animated letter text on top of each incoming frame. An animator is picked by the class
 * name stored in the LetterText's animation item, and a render buffer copies the input frame into
 * the output first. The animator is then advanced to the frame's animation time and draws into
 * that same output buffer. setLetterText replaces the animator only when the class name changes
 * and carries its 3D transform across. initContext installs a no-op animator, so the duration,
 * time-range and transform methods work before any text has been set.
 */
package com.privodex.gl.filter.text;

import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAnimator;
import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animator.GLRenderLetterNoneAnimator;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;

public class GLFilterLetterText extends GLProcess
{
    protected String mRenderAnimatorClassName;

    protected GLRenderLetterAnimator mRenderAnimator;
    protected GLRenderBuffer mRenderBuffer;

    protected GLFilterLetterText() { }

    public GLFilterLetterText(GLContext context)
    {
        this();

        initContext(context);
    }

    public GLFilterLetterText(GLProcess process)
    {
        this();

        initProcess(process);
    }

    /**
     * Falls back to the no-op animator when no animator is found for the name, so callers always
     * receive a usable instance.
     */
    protected GLRenderLetterAnimator createLetterAnimator(String animatorClassName) {
        GLRenderLetterAnimator animator = LetterTextAnimator.getAnimator(animatorClassName, getGLContext());

        if (animator != null) {
            return animator;
        }

        return new GLRenderLetterNoneAnimator(getGLContext());
    }

    /**
     * Releases this class's GL resources before the superclass tears down the shared process
     * state, and nulls them so a second destroy does nothing.
     */
    @Override
    public void destroy() {
        if (mRenderAnimator != null) {
            mRenderAnimator.destroy();
            mRenderAnimator = null;
        }

        if (mRenderBuffer != null) {
            mRenderBuffer.destroy();
            mRenderBuffer = null;
        }

        super.destroy();
    }

    @Override
    public Time getNaturalDuration() {
        return mRenderAnimator.getNaturalDuration();
    }

    @Override
    public TimeRange getTimeRange() {
        return new TimeRange(getOffset(), mRenderAnimator.getDuration());
    }

    @Override
    protected void initContext(GLContext context)
    {
        super.initContext(context);

        mRenderAnimator = new GLRenderLetterNoneAnimator(context);
        mRenderAnimator.setTransform3D(new Transform3D());

        mRenderBuffer = new GLRenderBuffer(context, false);
    }


    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option)
    {
        // Preparing data flow
        prepareBuffer(buffer, option);



        // The input frame is handed over under the key "buffer" and rendered into
        // mRenderingBuffer, which prepareBuffer has just set up, so the text lands on top of the
        // original picture.
        mRenderBuffer.processInputOptionMap(OptionMap.getMap("buffer", buffer), mRenderingBuffer);



        OptionMap optionMap = OptionMap.getMap("time", option.timeForAnimation);
        // The animator is advanced before it draws, so the letters reflect their state at this
        // frame's time rather than the previous one.
        mRenderAnimator.animatePerformTo(option.timeForAnimation);
        mRenderAnimator.processInputOptionMap(optionMap, mRenderingBuffer);



        // Return rendered buffer
        return mRenderingBuffer;
    }


    public void setLetterText(LetterText letterText) {
        setLetterText(letterText, LetterTextValueAnimation.DurationType.CHANGEABLE);
    }

    /**
     * The time range starts at the current offset and lasts as long as the text says for the
     * chosen duration type.
     */
    public void setLetterText(LetterText letterText, LetterTextValueAnimation.DurationType durationType) {
        setLetterText(letterText, new TimeRange(getOffset(), letterText.getDuration(durationType)));
    }

    public void setLetterText(LetterText letterText, TimeRange timeRange)
    {
        String animatorClassName = letterText.getValue().getAnimationItem().getAnimatorClassName();

        // The comparison ignores case, so names that differ only in case keep the existing
        // animator and its state.
        if (mRenderAnimatorClassName == null || !mRenderAnimatorClassName.equalsIgnoreCase(animatorClassName))
        {
            mRenderAnimatorClassName = animatorClassName;

            Transform3D transform = Transform3D.identity();

            if (mRenderAnimator != null)
            {
                // The old animator's transform is read before it is destroyed, so placement
                // survives the switch; the first switch starts from the identity transform.
                transform = mRenderAnimator.getTransform3D();
                mRenderAnimator.destroy();
            }

            mRenderAnimator = createLetterAnimator(animatorClassName);

            if (mRenderAnimator != null) {
                mRenderAnimator.setTransform3D(transform);
            }
        }

        // The offset is updated before the animator is given the text, speed and duration, so
        // getTimeRange reports the new start together with the new duration.
        setOffset(timeRange.getStart());

        mRenderAnimator.change(letterText, letterText.getSpeed(), timeRange.getDuration());
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        // The animator's duration is kept in step with the range stored by the superclass.
        mRenderAnimator.change(timeRange.getDuration());
    }

    public void setTransform3D(Transform3D transform3D) {
        mRenderAnimator.setTransform3D(transform3D);
    }
}
