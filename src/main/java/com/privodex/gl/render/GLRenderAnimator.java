package com.privodex.gl.render;

import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.gl.GLAnimate;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

/**
 * Animatable rendering class.
 */
public class GLRenderAnimator<T> extends GLRender implements GLInterface.Duration, GLInterface.Speed, GLAnimate.Perform, Cloneable {

    // Owner of animation
    protected T mAnimateObject;

    // Renderings
    protected GLRenderAnimation<T> mFrontAnimation;
    protected GLRenderAnimation<T> mTargetAnimation;
    protected GLRenderAnimation<T> mBackAnimation;

    protected Time mFrontAnimationEnd;
    protected Time mBackAnimationStart;

    // Tag
    protected String mTag;

    // Calculator
    protected GLRenderAnimatorDuration.Calculator<T> mDefaultCalculator;

    //----------------------
    // Construct
    //----------------------

    /**
     * Construction
     */
    protected GLRenderAnimator() {
    }

    /**
     * Create with context
     *
     * @param context Instance of GL context
     */
    public GLRenderAnimator(GLContext context) {

        this();

        // The calculator is set before initContext and the init hooks run, because
        // refreshAnimatorAnimations reads its end offset through defaultEndOffsetTime().
        if (mDefaultCalculator == null) {
            mDefaultCalculator = defaultCalculator();
        }

        initContext(context, true);
        init();
        initDetails(null);
    }

    /**
     * Creates a copy of the given animator.
     *
     * @param animator Source of GL animator.
     */
    public GLRenderAnimator(GLRenderAnimator<T> animator) {

        this();

        // The calculator is set before the source's state is copied, for the same reason as in the
        // context constructor.
        if (mDefaultCalculator == null) {
            mDefaultCalculator = defaultCalculator();
        }

        initContext(animator.mGLContext, true);
        init(animator);
    }

    //----------------------
    // Calculator
    //----------------------

    /**
     * Creates the calculator used for this class.
     */
    public static GLRenderAnimatorDuration.Calculator createClassCalculator() {

        return new GLRenderAnimatorDuration.Calculator<>();
    }

    /**
     * Returns default calculator for this class.
     */
    public GLRenderAnimatorDuration.Calculator<T> defaultCalculator() {

        // The lookup uses the runtime class, so a subclass that declares its own static
        // createClassCalculator gets that calculator. A subclass that does not declare one gets a
        // plain Calculator, not its parent's.
        return GLRenderAnimatorDuration.createCalculator(this.getClass());
    }

    /**
     * Returns default end offset time.
     */
    public Time defaultEndOffsetTime() {

        return mDefaultCalculator.getEndOffsetTime();
    }

    /**
     * Returns natural back duration.
     */
    public Time defaultNaturalBackDuration(T animateObject) {

        return mDefaultCalculator.getNaturalBackDuration(animateObject);
    }

    /**
     * Returns natural back duration with target speed.
     */
    public Time defaultNaturalBackDuration(T animateObject, double targetSpeed) {

        return mDefaultCalculator.getNaturalBackDuration(animateObject, targetSpeed);
    }

    /**
     * Returns natural front duration.
     */
    public Time defaultNaturalFrontDuration(T animateObject) {

        return mDefaultCalculator.getNaturalFrontDuration(animateObject);
    }

    /**
     * Return drawing duration with target speed.
     *
     * @param targetSpeed Target speed
     */
    public Time defaultNaturalFrontDuration(T animateObject, double targetSpeed) {

        return mDefaultCalculator.getNaturalFrontDuration(animateObject, targetSpeed);
    }

    /**
     * For example, a target speed of 2.0 with a magnification of 0.5 gives a natural speed of 1.5.
     */
    public double defaultNaturalSpeed(double targetSpeed) {

        return mDefaultCalculator.getNaturalSpeed(targetSpeed);
    }

    public double defaultNaturalSpeedMagnification() {

        return mDefaultCalculator.getNaturalSpeedMagnification();
    }

    //----------------------
    // Initialize
    //----------------------

    /**
     * Set default settings.
     */
    private void init() {

        mSpeed = 1.0f;
        mDuration = Time.zero();
        mTag = "";

        initDetails(null);
    }

    /**
     * Set default settings with source information.
     *
     * @param animator Source of GL animator.
     */
    private void init(GLRenderAnimator<T> animator) {

        mSpeed = animator.mSpeed;
        // The Time is cloned because Time is mutable (setValue), so the copy never shares its
        // duration with the source.
        mDuration = animator.mDuration.clone();
        mTag = animator.getTag();

        initDetails(animator);
    }

    /**
     * @param animator Source of GL animator.
     */
    protected void initDetails(GLRenderAnimator<T> animator) {

        initAnimatorFront();

        if(animator != null)
            initAnimatorAnimations(animator);
        else
            initAnimatorAnimations();

        initAnimatorBack();
    }

    /**
     * Override method for initialize.
     */
    protected void initAnimatorFront() {
    }

    /**
     * Override method for initialize.
     */
    protected void initAnimatorAnimations() {
    }

    /**
     * Override method for initialize.
     */
    protected void initAnimatorAnimations(GLRenderAnimator<T> animator) {

        // Each animation is cloned so the copy holds its own instances, which its own destroy()
        // releases.
        if(animator != null && animator.mFrontAnimation != null) {
            mFrontAnimation = animator.mFrontAnimation.clone();
        }

        if(animator != null && animator.mBackAnimation != null) {
            mBackAnimation = animator.mBackAnimation.clone();
        }
    }

    /**
     * Override method for initialize.
     */
    protected void initAnimatorBack() {
    }

    //----------------------
    // Animate
    //----------------------

    /**
     * Change animation in durations.
     *
     * If want change animatable object using this method, user should call this before perform.
     */
    public void change(double targetSpeed) {

        change(mAnimateObject, targetSpeed, mDuration);
    }

    /**
     * Change animation in durations.
     *
     * If want change animatable object using this method, user should call this before perform.
     */
    public void change(double targetSpeed, Time targetDuration) {

        change(mAnimateObject, targetSpeed, targetDuration);
    }

    /**
     * Change animation in durations.
     *
     * If want change animatable object using this method, user should call this before perform.
     */
    public void change(Time targetDuration) {

        change(mAnimateObject, mSpeed, targetDuration);
    }

    /**
     * Change animatable object.
     *
     * @param animateObject Object to change.
     */
    public void change(T animateObject) {

        change(animateObject, mSpeed, mDuration);
    }

    /**
     * Change animatable object.
     *
     * @param animateObject Object to change.
     * @param targetSpeed Animation speed
     * @param targetDuration Animation duration
     */
    public void change(T animateObject, double targetSpeed, Time targetDuration) {

        mSpeed = targetSpeed;
        // The caller's Time is copied so later in-place edits do not leak back to the caller.
        mDuration = new Time(targetDuration);

        if(mAnimateObject != animateObject)
            mAnimateObject = animateObject;

        // The animations are refreshed on every change, even when only speed or duration changed.
        refreshAnimatorAnimations();
    }

    public void refreshAnimatorAnimations() {

        // With no object set, nothing is recomputed. With an object set, both front and back
        // animations must already exist.
        if(mAnimateObject != null) {

            double naturalSpeed = defaultNaturalSpeed(mSpeed);

            // Change front animation
            mFrontAnimation.change(mAnimateObject, mFrontAnimation.getDuration(), naturalSpeed);

            // Change back animation
            mBackAnimation.change(mAnimateObject, mBackAnimation.getDuration(), naturalSpeed);

            // The front animation runs from 0 to its natural duration on the shared timeline.
            mFrontAnimationEnd = mFrontAnimation.getNaturalDuration();

            // A zero or invalid total duration means the back animation starts as soon as the
            // front one ends.
            if(mDuration.isZero() || mDuration.isInvalid()) {
                mBackAnimationStart = mFrontAnimationEnd;
            }
            else {
                // A maximum duration inserts a fixed middle pause instead of stretching to the
                // end.
                if(mDuration.isMax()) {
                    mBackAnimationStart = mFrontAnimationEnd.add(LetterTextValueAnimation.defaultMiddleDuration());
                }
                else {
                    // The back animation is placed to finish one end offset before the total
                    // duration. For example, 3.0 - 1.0 - 0.0667 gives about 1.933.
                    mBackAnimationStart = mDuration.subtract(mBackAnimation.getNaturalDuration());
                    mBackAnimationStart = mBackAnimationStart.subtract(defaultEndOffsetTime());

                    // The start is clamped so the back animation never begins before the front one
                    // ends. With a front end of 2.5, a start of 1.933 becomes 2.5.
                    if(mBackAnimationStart.getValue() < mFrontAnimationEnd.getValue() )
                        mBackAnimationStart.setValue(mFrontAnimationEnd.getValue());
                }
            }

            // The start time is passed so the back animation is positioned on the shared timeline.
            mBackAnimation.change(mAnimateObject, mBackAnimation.getDuration(), mBackAnimationStart, naturalSpeed);
        }
    }

    //----------------------
    // Perform : Animation
    //----------------------

    public void animatePerformDefault() {

        animatePerformFrontEnd();
    }

    @Override
    public void animatePerformTo(Time time) {

        // An invalid time shows the front animation in its finished state.
        if(time.isInvalid()) {
            animatePerformDefault();
            return;
        }

        // change() always refreshes after setting the object, which fills the boundary times
        // compared below.
        if(mAnimateObject == null)
            return;

        // The branches split the timeline in order: front ready, front running, front held, back
        // ready, back running, back finished.
        if(time.value <= 0) {
            // Front Ready
            mFrontAnimation.animateChangeReady();
            // The target animation chosen here is the one processInputOptionMap forwards to.
            mTargetAnimation = mFrontAnimation;
        }
        else if(time.value < mFrontAnimationEnd.value){
            // Front Perform
            mFrontAnimation.animateChangeTo(time);
            mTargetAnimation = mFrontAnimation;
        }
        else if(time.value < mBackAnimationStart.value) {
            // Front End
            mFrontAnimation.animateChangeEnd();
            mTargetAnimation = mFrontAnimation;
        }
        else if(time.value == mBackAnimationStart.value) {
            // Back Ready
            mBackAnimation.animateChangeReady();
            mTargetAnimation = mBackAnimation;
        }
        else if(time.value < mBackAnimationStart.add(mBackAnimation.getNaturalDuration()).value) {
            // Back Perform
            mBackAnimation.animateChangeTo(time);
            mTargetAnimation = mBackAnimation;
        }
        else {
            // Back End
            mBackAnimation.animateChangeEnd();
            mTargetAnimation = mBackAnimation;
        }
    }

    @Override
    public void animatePerformFrontReady() {

        mFrontAnimation.animateChangeReady();
        mTargetAnimation = mFrontAnimation;
    }

    @Override
    public void animatePerformFrontEnd() {

        mFrontAnimation.animateChangeEnd();
        mTargetAnimation = mFrontAnimation;
    }

    @Override
    public void animatePerformBackReady() {

        mBackAnimation.animateChangeReady();
        mTargetAnimation = mBackAnimation;
    }

    @Override
    public void animatePerformBackEnd() {

        mBackAnimation.animateChangeEnd();
        mTargetAnimation = mBackAnimation;
    }

    /**
     * Passes the options to the current target animation.
     *
     * @param optionMap Option list to run animation
     * @param inputBuffer Buffer instance of {@link GLBuffer}.
     */
    @Override
    public void processInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {

        // Before any perform call there is no target, so input is ignored.
        if(mTargetAnimation != null)
            mTargetAnimation.processInputOptionMap(optionMap, inputBuffer);
    }

    //----------------------
    // Destroy
    //----------------------

    @Override
    public void destroy() {

        super.destroy();

        if(mFrontAnimation != null) {
            mFrontAnimation.destroy();
        }

        if(mBackAnimation != null) {
            mBackAnimation.destroy();
        }
    }

    //----------------------
    // Interface
    //----------------------
    public T getAnimateObject() { return mAnimateObject; }
    public GLRenderAnimation<T> getBackAnimation() { return mBackAnimation; }
    public GLRenderAnimation<T> getFrontAnimation() { return mFrontAnimation; }
    public String getTag() {
        return mTag;
    }

    /**
     * Change animatable object.
     *
     * @param animateObject Object to change.
     */
    public void setAnimateObject(T animateObject) {

        // This goes through change() so the animations are refreshed for the new object.
        change(animateObject);
    }

    public void setTag(String tag) {

        mTag = tag;
    }

    //----------------------
    // Clone
    //----------------------

    @Override
    protected GLRenderAnimator clone() {

        // The copy is made with the copy constructor rather than Object.clone.
        return new GLRenderAnimator<>(this);
    }
}
