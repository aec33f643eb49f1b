/*
 * Holds a multitrack clip's timing, delay, pass range, flip, fade and placement values on top of
 * ClipBase, and sets them up from another Clip or from an OptionMap. Copying goes through
 * init(Clip): it applies values through setters, copies delay and cache state directly, clones the
 * transition and pass range, and finally calls changeValues(Clip), which copies speed, placement
 * and time values into new objects. getFrame fits the natural size inside a container, keeping its
 * aspect ratio, and then applies scale and translation ratio about the centre. Animation lives in
 * the operation layer's option map under "canvas-animation". Changing the duration or pass range
 * calls refreshAnimation, which caps the animation duration at the pass-ranged duration.
 * appendBasicTo, appendBeginTo and appendEndTo write the clip as XML-style lines into a Data
 * buffer.
 */
package com.privodex.av.multitrack;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.animation.AnimationPresetValue;

/**
 * Clip
 *
 * Multitrack layer 를 구성하는 Clip 의 기본 정보와 동작
 *
 * @see Layer
 * @see ClipBase
 */
public class Clip extends ClipBase implements Cloneable, ParsableInitMap {

    /**************************************************************
     * ENUM
     **************************************************************/

    public enum InitialType {
        DEFAULT_OPTIONS,
        PARSABLE_OPTIONS,
        CLIP
    }

    public enum Status {
        NORMAL,
        CHANGED,
        FILE_NOT_LOADED,
        LIBRARY_NOT_LOADED;

        /**
         * Only NORMAL and CHANGED count as loaded; FILE_NOT_LOADED and LIBRARY_NOT_LOADED do not.
         */
        public boolean isLoaded() {
            return this == NORMAL || this == CHANGED;
        }
    }

    /**
     * Chosen by refreshNeedCacheType from the two delay flags: FRONT for a front delay only, BACK
     * for a last delay only, FRONT_BACK for both, NONE for neither.
     */
    public enum CacheType {
        NONE,
        BACK,
        FRONT,
        FRONT_BACK
    }

    /**************************************************************
     * VARIABLE - PROTECTED
     **************************************************************/

    protected boolean mInitializing = false;
    /**
     * Records which init path ran: CLIP after init(Clip), DEFAULT_OPTIONS after init(OptionMap);
     * initParsable leaves it unchanged.
     */
    protected InitialType mInitialType = InitialType.DEFAULT_OPTIONS;
    protected Status mStatus = Status.NORMAL;
    protected boolean mStatusChecked = false;
    protected CacheType mCacheType = CacheType.NONE;




    /**
     * 클립의 좌우 / 상하 반전 정보를 저장하는 변수.
     */
    protected AGFlip mFlip = AGFlip.NONE;

    /**
     * The fade setters store the given Time object itself without copying, so a caller that later
     * mutates that object changes the clip's fade.
     */
    protected Time mFadeInDuration = new Time();
    protected Time mFadeOutDuration = new Time();





    /**************************************************************
     * INITIALIZE
     **************************************************************/

    public Clip() {

    }

    /**
     * Goes through init(clip), so the copy keeps the source's identifier; call refreshIdentifier
     * if the copy needs its own.
     */
    public Clip(Clip clip) {
        init(clip);
    }

    /**
     * Generates a fresh identifier, then applies only the "video-front" and "video-back" options.
     */
    public Clip(OptionMap optionMap) {
        init(optionMap);
    }

    /**
     * initParsable is empty in this class, so a plain Clip built this way keeps all defaults;
     * because the method is overridable, a subclass override runs here before the subclass's own
     * field initializers.
     */
    public Clip(ParsableMap optionMap) {
        initParsable(optionMap);
    }

    /**
     * Builds through the copy constructor rather than super.clone(), so a subclass instance clones
     * to a plain Clip unless the subclass overrides clone.
     */
    public Clip clone() {

        return new Clip(this);
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {

    }

    public void init(Clip clip) {

        mInitialType = InitialType.CLIP;

        setIdentifier(clip.getIdentifier());
        setName(clip.getName());
        setSize(clip.getSize());
        setTransform(clip.getTransform());

        setStart(clip.getStart());
        setDuration(clip.getDuration());
        setVideoDuration(clip.getVideoDuration());
        setAudioDuration(clip.getAudioDuration());
        setVideoFront(clip.getVideoFront());
        setVideoBack(clip.getVideoBack());

        setFrontDelayRange(clip.getFrontDelayRange());
        setLastDelayRange(clip.getLastDelayRange());

        setFlip(clip.getFlip());

        setLeadingRect(clip.getLeadingRect());

        // Written after the delay-range setters, so the source's end points and flags are what
        // remain, whatever those setters derived.
        mFrontDelayEnd.set(clip.mFrontDelayEnd);
        mLastDelayEnd.set(clip.mLastDelayEnd);
        mHasFrontDelay = clip.mHasFrontDelay;
        mHasLastDelay = clip.mHasLastDelay;

        mStatusChecked = clip.mStatusChecked;

        mCacheType = clip.mCacheType;

        // The transition is cloned so the two clips do not share one; a null source transition is
        // passed on explicitly, clearing any transition this clip already had.
        if (clip.getTransition() != null)
            setTransition(clip.getTransition().clone());
        else
            setTransition(null);

        // Copied only when the source has a pass range; if it has none, this clip's existing
        // mPassRange is left as it was.
        if (clip.mPassRange != null)
            mPassRange = new PassRange(clip.mPassRange);

        // Runs last and overwrites speed, placement, time and delay values again from the source,
        // then calls refreshNaturalValues.
        changeValues(clip);
    }

    public void init(OptionMap optionMap) {

        mInitialType = InitialType.DEFAULT_OPTIONS;
        mIdentifier = generateClipIdentifier();
        changeValues(optionMap);
    }

    public void refreshIdentifier() {
        mIdentifier = generateClipIdentifier();
    }




    /**************************************************************
     * GETTER / SETTER
     **************************************************************/

    /**
     * 변환 정보 속성을 가져옵니다.
     *
     * @return 클립 변환 정보
     */
    public AGFlip getFlip() {
        return mFlip;
    }

    public Exception getException() {

        return null;
    }

    public String getThumbnailFrontFilePath() {

        return "";
    }

    public String getThumbnailBackFilePath() {

        return "";
    }

    /**
     * Leading 좌우 반전 값을 반환한다.
     *
     * 전후 좌우 반전을 적용할 경우 clip 의 회전여부에 따라
     * leading frame 의 크기가 달라진다. 이에 따라 상하 / 좌우 반전의 X, Y 값이 서로 바뀐다.
     * 이에 따라 leading frame 의 실제 값과 전후 반전 추가 적용 시, 값이 서로 달라진다.
     *
     * @return AGFlip
     */
    public AGFlip getLeadingFlip() {

        // Adding 720 before the modulo keeps angles down to -720 non-negative, e.g. -90 gives 630
        // % 360 = 270; the int cast truncates, so 89.9 becomes 89 and does not count as a quarter
        // turn.
        int rotationDegree = (((int) mTransform.getAngleDegree()) + 720) % 360;

        // At a quarter or three-quarter turn the horizontal and vertical axes of the leading frame
        // swap, so mFlip.reverse() is returned instead of mFlip.
        if (rotationDegree == 90 || rotationDegree == 270) {

            return mFlip.reverse();

        } else {
            return mFlip;
        }
    }


    // 디스플레이 프레임을 컨테이너 크기에 대한 비율로 반환한다.
    public AGRectF getRatioFrame(AGSizeF containerSize) {

        // getFrame builds a new AGRectF, so dividing it in place by the container size changes no
        // stored state and yields fractions of the container.
        AGRectF frame = getFrame(containerSize);
        frame.divide(containerSize);

        return frame;
    }

    public AGRectF getFrame(AGSizeF containerSize) {

        return getFrame(containerSize, getScale(), getTranslationRatio());
    }

    /**
     * 디스플레이 프레임을 절대값으로 반환한다.
     *
     * @param containerSize 프레임 컨테이너 크기
     * @return 절대 값 Frame
     */
    public AGRectF getFrame(AGSizeF containerSize, double scale, AGPointF translationRatio) {

        AGSizeF containerRatioSize;
        AGSizeF naturalRatioSize = getNaturalSize();

        double frameWidth, frameHeight;

        // A container wider in aspect than the clip fits by height and leaves side margins;
        // otherwise it fits by width. Both sizes must be non-zero, because a zero width or height
        // gives infinite or NaN values rather than an exception.
        if (containerSize.width / containerSize.height > naturalRatioSize.width / naturalRatioSize.height) {

            frameHeight = containerSize.height;
            frameWidth = containerSize.height * naturalRatioSize.width / naturalRatioSize.height;

        } else {

            frameWidth = containerSize.width;
            frameHeight = containerSize.width * naturalRatioSize.height / naturalRatioSize.width;
        }

        containerRatioSize = new AGSizeF((float) frameWidth, (float) frameHeight);

        AGRectF frame = new AGRectF(0.0f, 0.0f, 0.0f, 0.0f);

        // Centres the fitted frame. For example, a 1920x1080 container with a 1080x1080 natural
        // size fits to 1080x1080 at origin (420, 0), centre (960, 540).
        frame.origin.x = (containerSize.width - containerRatioSize.width) / 2.0f;
        frame.origin.y = (containerSize.height - containerRatioSize.height) / 2.0f;
        frame.size = containerRatioSize;

        AGSizeF frameSize = frame.size;
        AGPointF centerPosition = frame.center();

        // The translation is a fraction of the whole container, not of the fitted frame; in the
        // example, a ratio of (0.1, 0) moves the centre to (1152, 540).
        AGPointF translatedCenterPosition = new AGPointF(centerPosition.x + translationRatio.x * containerSize.width,
                centerPosition.y + translationRatio.y * containerSize.height);

        // Scaling is about the translated centre; in the example, a scale of 0.5 gives 540x540 at
        // origin (882, 270).
        frame.size = new AGSizeF((float) (frameSize.width * scale),
                (float) (frameSize.height * scale));

        frame.origin = new AGPointF(translatedCenterPosition.x - (frame.size.width / 2.0f),
                translatedCenterPosition.y - (frame.size.height / 2.0f));

        return frame;
    }

    public boolean hasAudio() {

        return false;
    }

    public boolean hasVideo() {

        return false;
    }

    /**
     * isLong and isShort are complements; a natural duration exactly equal to LONG_DURATION counts
     * as long.
     */
    public boolean isLong() {

        return (getNaturalDuration().getValue() >= LONG_DURATION);
    }

    public boolean isShort() {

        return (getNaturalDuration().getValue() < LONG_DURATION);
    }

    /**
     * The threshold is inclusive, the same way isLong treats LONG_DURATION.
     */
    public boolean isTransitionAdjustable() {

        return (getNaturalDuration().getValue() >= TRANSITION_ADJUSTABLE_DURATION);
    }

    public boolean isLoaded() {

        return true;
    }

    public boolean hasTransition() {

        return (getTransition() != null);
    }

    public boolean hasPassRange() {

        // A pass range counts only when it has both a primary and a secondary range.
        return (mPassRange != null && mPassRange.hasPrimaryRange() && mPassRange.hasSecondaryRange());
    }

    public PassRange getPassRange() {

        // Pass range 값이 없는 경우 기본 값으로 초기화
        if (mPassRange == null) {
            return new PassRange();
        } else {
            return mPassRange;
        }
    }

    public void setPassRange(PassRange passRange) {

        // Stores a copy, then refreshes the animation, since the pass-ranged duration that caps it
        // may have changed.
        mPassRange = new PassRange(passRange);
        refreshAnimation();
    }

    public Time getPassStart() {

        // The pass starts where a valid primary range ends, otherwise at zero.
        return (mPassRange != null && mPassRange.isPrimaryRangeValid()) ?
                new Time(mPassRange.getPrimaryRange().getEnd()) :
                Time.zero();
    }

    public Time getPassEnd() {

        // The pass ends where a valid secondary range starts, otherwise at the full time-range
        // duration.
        return (mPassRange != null && mPassRange.isSecondaryRangeValid()) ?
                new Time(mPassRange.getSecondaryRange().getStart()) :
                getTimeRange().getDuration();
    }

    public Time getNaturalPassRangedStart() {

        Time videoStart = getVideoStart();
        Time start = videoStart;

        // The video start moves to the end of the primary range only when it falls inside that
        // range; the result is then scaled by mSpeedRate.
        if (mPassRange != null && mPassRange.getPrimaryRange().contains(videoStart))
            start = new Time(mPassRange.getPrimaryRange().getEnd());

        return start.multiply(mSpeedRate);
    }

    public boolean hasDelay() {

        return (hasFrontDelay() || hasLastDelay());
    }

    public boolean hasFrontDelay() {

        return mHasFrontDelay;
    }

    public boolean hasLastDelay() {

        return mHasLastDelay;
    }

    public Time getFadeInDuration() {
        return mFadeInDuration;
    }

    public void setFadeInDuration(Time fadeInDuration) {
        mFadeInDuration = fadeInDuration;
    }

    public Time getFadeOutDuration() {
        return mFadeOutDuration;
    }

    public void setFadeOutDuration(Time fadeOutDuration) {
        mFadeOutDuration = fadeOutDuration;
    }

    /**
     * 변환 속성을 설정합니다. 기존 설정이 있을 시 이전 변환 정보는 삭제됩니다.
     *
     * @param flip (변환 정보)
     */
    public void setFlip(AGFlip flip) {

        mFlip = flip;
    }

    protected void refreshNeedCacheType() {

        // Recomputed from the delay flags each time refreshDelayValues runs.
        if (mHasLastDelay && mHasFrontDelay) {
            mCacheType = CacheType.FRONT_BACK;
        } else if (mHasLastDelay && !mHasFrontDelay) {
            mCacheType = CacheType.BACK;
        } else if (!mHasLastDelay && mHasFrontDelay) {
            mCacheType = CacheType.FRONT;
        } else {
            mCacheType = CacheType.NONE;
        }
    }

    public boolean hasAnimation() {

        OptionMap optionMap;

        // Returns false when there is no operation layer or the layer has no option map.
        if (mOperationLayer != null)
            optionMap = mOperationLayer.getOptionMap();
        else
            optionMap = null;

        if (optionMap != null)
            return optionMap.containsKey("canvas-animation");

        return false;
    }

    public AnimationPresetValue getAnimationValue() {

        if (hasAnimation()) {
            return (AnimationPresetValue) mOperationLayer.getOptionMap().get("canvas-animation");
        }

        return null;
    }

    public void setAnimationValue(AnimationPresetValue animationValue) {
        // mOperationLayer is dereferenced without a check, so an operation layer must be set
        // first; a new map is built and handed to setOptionMap rather than editing the layer's map
        // in place.
        OptionMap optionMap = new OptionMap(mOperationLayer.getOptionMap());
        optionMap.put("canvas-animation", animationValue);
        mOperationLayer.setOptionMap(optionMap);
    }

    @Override
    public void setDuration(Time duration) {
        // The base duration is set first so that refreshAnimation caps against the new value.
        super.setDuration(duration);

        refreshAnimation();
    }

    public void refreshAnimation() {

        if (mOperationLayer != null && hasAnimation()) {
            Object optionMap = mOperationLayer.getOptionMap().get("canvas-animation");

            if (optionMap != null && optionMap instanceof AnimationPresetValue) {

                AnimationPresetValue animationValue = (AnimationPresetValue) optionMap;
                OptionMap newOptionMap = new OptionMap(mOperationLayer.getOptionMap());

                animationValue = AnimationPresetValue.value(animationValue);

                // Caps the animation at the pass-ranged duration: a 5 s animation on a 3 s
                // pass-ranged clip becomes 3 s, while a 2 s animation stays as it is; an exactly
                // equal duration is also set again.
                if (animationValue.getDuration().getValue() >= getDurationPassRanged().getValue()) {
                    animationValue.setDuration(getDurationPassRanged());
                }

                newOptionMap.put("canvas-animation", animationValue);

                // The change is written back as a new map so the layer receives it through
                // setOptionMap.
                mOperationLayer.setOptionMap(newOptionMap);
            }
        }
    }

    @Override
    protected void refreshDelayValues() {
        // The base recomputes the delay values first, so the cache type reflects the updated
        // flags.
        super.refreshDelayValues();

        refreshNeedCacheType();
    }

    public void resetOperationLayer() {

        // Dropping the layer also resets placement to scale 1 and zero translation.
        mOperationLayer = null;

        resetPosition();
    }

    public void resetPosition() {

        mTranslationRatio.setZero();
        mScale = 1.0;
    }

    public void resetDelay() {

        // Only ranges whose flags are set are zeroed.
        if (mHasFrontDelay)
            setFrontDelayRange(TimeRange.zero());

        if (mHasLastDelay)
            setLastDelayRange(TimeRange.zero());
    }

    public Time getTargetTime(Time time, boolean withSilence) {

        // With silence, the offset is the pass start (end of the primary range, or zero);
        // otherwise it is the clip start. For example, time 2 s with start 10 s gives 12 s.
        return time.add((withSilence) ? getPassStart() : getStart());
    }

    public void appendBasicTo(Data textBuffer) {

        // BASIC
        textBuffer.appendTabString("<!-- BASIC -->");
        // Width and height are truncated to int for the output.
        textBuffer.appendTabFormat("<size width='%d' height='%d' />", (int) getSize().width, (int) getSize().height);
        textBuffer.appendTabFormat("<transform value='%s' />", getTransform().toXmlString());
        textBuffer.appendTabFormat("<speed value='%f' />", getSpeed());
        textBuffer.appendTabFormat("<frame-rate value='%f' />", getFrameRate());
        textBuffer.appendTabFormat("<leading-frame value='%s' />", getLeadingRect().toString());
        textBuffer.appendString("\n");

        // TIME VALUES
        textBuffer.appendTabString("<!-- TIME -->");
        textBuffer.appendTabFormat("<start time='%s' />", getStart().toXmlString());
        textBuffer.appendTabFormat("<duration time='%s' />", getDuration().toXmlString());
        textBuffer.appendTabFormat("<video-duration time='%s' />", getVideoDuration().toXmlString());
        textBuffer.appendTabFormat("<audio-duration time='%s' />", getAudioDuration().toXmlString());

        // getPassRange never returns null, so this line is always written, using a default range
        // when none is set.
        if (getPassRange() != null)

            textBuffer.appendTabFormat("<pass-range value='%s' />", getPassRange().toParsableString());

        textBuffer.appendString("\n");

        textBuffer.appendTabFormat("<video-front time='%s' />", getVideoFront().toXmlString());
        textBuffer.appendTabFormat("<video-back time='%s' />", getVideoBack().toXmlString());
        textBuffer.appendString("\n");

        // AUDIO VOLUME
        textBuffer.appendTabString("<!-- VOLUME -->");
        textBuffer.appendTabFormat("<volume foreground='%f' background='%f' />", getVolume(), getBackgroundVolume());
        textBuffer.appendString("\n");

        // COORDINATION
        textBuffer.appendTabString("<!-- COORDINATION -->");
        textBuffer.appendTabFormat("<rotation value='%f' />", getRotation());
        textBuffer.appendTabFormat("<scale value='%f' />", getScale());
        textBuffer.appendTabFormat("<translation-ratio point='%s' />", mTranslationRatio.toString());
        textBuffer.appendTabFormat("<flip-type value='%d' />", getFlip().asInt());
        textBuffer.appendString("\n");

        // LAYER
        textBuffer.appendTabString("<!-- LAYER -->");

        if (getOperationLayer() != null) {
            textBuffer.appendTabString("<operation-layer>");
            // The nested layer is indented by one tab, and the shift is undone afterwards so later
            // lines keep their indentation.
            textBuffer.appendTabCountShift(1);
            getOperationLayer().appendTo(textBuffer);
            textBuffer.appendTabCountShift(-1);
            textBuffer.appendTabString("</operation-layer>");
        }

        appendLayersTo(textBuffer);

        if (getTransition() != null) {

            textBuffer.appendString("\n");
            getTransition().appendTo(textBuffer);
        }
    }

    public void appendBeginTo(Data textBuffer) {

        if (getName() != null) {
            textBuffer.appendTabFormat("<clip name='%s'>", getName());
        } else {
            textBuffer.appendTabFormat("<clip>");
        }
    }

    public void appendEndTo(Data textBuffer) {
        textBuffer.appendTabFormat("</clip>");
    }

    /**
     * Time, TimeRange and AGPointF values are copied into new objects so the two clips do not
     * share mutable state; refreshNaturalValues runs after everything has been copied.
     */
    public void changeValues(Clip clip) {

        super.changeValues(clip);

        // Basic values
        mSpeed = clip.mSpeed;
        mSpeedRate = clip.mSpeedRate;
        mFrameRate = clip.mFrameRate;

        mRotation = clip.mRotation;
        mScale = clip.mScale;
        mTranslationRatio = new AGPointF(clip.mTranslationRatio);
        mFlip = clip.mFlip;

        // Layer values
        if (clip.mTransition != null) {
        }

        // Time values
        mVideoBack = new Time(clip.mVideoBack);
        mVideoFront = new Time(clip.mVideoFront);

        mFrontDelayRange = new TimeRange(clip.mFrontDelayRange);
        mLastDelayRange = new TimeRange(clip.mLastDelayRange);
        mCacheType = clip.mCacheType;
        mHasFrontDelay = clip.mHasFrontDelay;
        mHasLastDelay = clip.mHasLastDelay;

        mLeadingRange = new TimeRange(clip.mLeadingRange);

        refreshNaturalValues();
    }

    /**
     * Logs the whole map, then reads only "video-front" and "video-back", which must hold Time
     * values or the casts throw.
     */
    public void changeValues(OptionMap optionMap) {

        Log.logInfo("optionMap:" + optionMap);

        if (optionMap.containsKey("video-front"))
        {
            setVideoFront((Time) optionMap.get("video-front"));
        }

        if (optionMap.containsKey("video-back"))
        {
            setVideoBack((Time) optionMap.get("video-back"));
        }
    }

    public void changeBasicValues(Object poject) {

        // Any object that is not a Clip is ignored.
        if (poject instanceof Clip) {

            Clip clip = (Clip) poject;

            // Base values
            changeValues(clip);

            // Basic values
            setSpeed(clip.mSpeed);
            // The same values that changeValues just assigned directly are applied again through
            // the setters, so whatever those setters do beyond assigning also runs.
            setFrameRate(clip.mFrameRate);

            setRotation(clip.mRotation);
            setScale(clip.mScale);
            setTranslationRatio(clip.mTranslationRatio);
            setFlip(clip.mFlip);
        }
    }

    public void changeLayers(Object poject) {

        if (poject instanceof Clip) {

            Clip clip = (Clip) poject;

            // The layer is set after the plain values are copied, and the source's operation layer
            // object is passed as it is.
            changeValues(clip);

            setOperationLayer(clip.mOperationLayer);
        }
    }

    /**
     * In this class the runnable is never run.
     */
    public void runAfterInitializing(Runnable runnable) {
    }
}
