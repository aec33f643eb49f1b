/*
 * Models one transition between clips on a timeline. It holds the transition's identity (name,
 * class, category and group), its type, its GL render modes, its hue and its timing, and it keeps
 * the start, end and duration fields in step with a TimeRange. initWithOptions fills the object
 * from an OptionMap: string entries go to setValue and nested maps go to setData, then the range
 * is rebuilt from start and duration and a category migration is applied. The static validate
 * methods shrink the range to at most half of a clip or layout, so that it ends where the clip
 * ends, or drop it when that half is below MIN_DURATION. appendBasicTo and appendEndTo write the
 * state out as tags through Data, and copies go through initWithTransition.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.layout.ClipLayout;

import java.util.Locale;

public class Transition extends TransitionBase implements Cloneable {

    /**
     * Shortest allowed length, in the same units as Time.getValue(). Each validate method drops or
     * zeroes the transition when half of the clip or layout is shorter than this.
     */
    public static final long MIN_DURATION = 200 * 1000;
    public static final long MAX_DURATION = 3000 * 1000;
    public static final long GAP_DURATION = 100 * 1000;

    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_TOOSHORT = 1;

    // Attribute - NODE
    public static final String TAG_PROCESS_CLASS_NAME  = "process-class-name";
    public static final String TAG_PROCESS_START       = "process-start";
    public static final String TAG_PROCESS_DURATION    = "process-duration";
    public static final String TAG_START               = "start";
    public static final String TAG_END                 = "end";
    public static final String TAG_START_OFFSET        = "start-offset";
    public static final String TAG_DURATION            = "duration";
    public static final String TAG_APPLY_DURATION      = "apply-duration";
    public static final String TAG_FILE_NAME           = "filename";
    public static final String TAG_NAME                = "name";
    public static final String TAG_CATEGORY_NAME       = "category-name";

    public static final String TAG_TIME                = "time";
    public static final String TAG_DATA                = "data";
    public static final String TAG_CLASS_NAME          = "class-name";

    public static final String TAG_ASSET               = "asset";
    public static final String TAG_TRANSFORM_MODE      = "transform-mode";
    public static final String TAG_FILL_MODE           = "fill-mode";
    public static final String TAG_BLEND_MODE          = "blend-mode";
    public static final String TAG_MASK_POSITION       = "mask-position";
    public static final String TAG_ANIMATION_TYPE      = "animation-type";

    public static final String TAG_HUE                 = "hue";

    public static final String TAG_VALUE               = "value";

    public static final String TAG_TYPE                = "type";

    public static final String TAG_EXTRA               = "extra";

    /**
     * Kind of transition. TransitionCreator uses it to choose which subclass to cast to and how to
     * finish setting it up.
     */
    public enum TransitionType {
        ASSET,
        PROCESS,
        COMPLEX;

        /**
         * The trailing -1 is never reached, because every constant has a case.
         */
        public int asInt() {
            switch (this) {
                case ASSET: return 0;
                case PROCESS: return 1;
                case COMPLEX: return 2;
            }
            return -1;
        }
    }

    /**
     * Timing style read from the "animation-type" value and written back by asString.
     */
    public enum TimeAnimation {
        NONE,
        OVERLAP,
        BASIC,
        FRONTDELAY,
        BACKDELAY,
        FADE;

        /**
         * NONE has no case, so it maps to -1.
         */
        public int asInt() {
            switch (this) {
                case OVERLAP: return 0;
                case BASIC: return 1;
                case FRONTDELAY: return 2;
                case BACKDELAY: return 3;
                case FADE: return 4;
            }
            return -1;
        }

        /**
         * Matching is exact and case-sensitive, and any string that does not match falls back to
         * NONE. A null argument throws, so callers such as setAnimateTypeString check for null
         * first.
         */
        public static TimeAnimation fromString(String animationString) {
            if (animationString.equals("overlap")) {
                return TimeAnimation.OVERLAP;
            } else if (animationString.equals("basic")) {
                return TimeAnimation.BASIC;
            } else if (animationString.equals("front-delay")) {
                return TimeAnimation.FRONTDELAY;
            } else if (animationString.equals("back-delay")) {
                return TimeAnimation.BACKDELAY;
            } else if (animationString.equals("fade")) {
                return TimeAnimation.FADE;
            }
            return TimeAnimation.NONE;
        }

        /**
         * This is the inverse of fromString, and NONE gives "none", which fromString also reads
         * back as NONE.
         */
        public String asString() {
            if (this == TimeAnimation.OVERLAP) {
                return "overlap";
            } else if (this == TimeAnimation.BASIC) {
                return "basic";
            } else if (this == TimeAnimation.FRONTDELAY) {
                return "front-delay";
            } else if (this == TimeAnimation.BACKDELAY) {
                return "back-delay";
            } else if (this == TimeAnimation.FADE) {
                return "fade";
            }
            return "none";
        }
    }

    /**
     * Stored lower-cased by setGroupName, and taken from the same category value that sets
     * mCategoryName.
     */
    protected String mGroupName;

    protected String mName;
    protected String mClassName;
    protected String mCategoryName;

    /**
     * Set from the "type" value in setValue; it stays null until that value is read or copied.
     */
    protected TransitionType mTransitionType;
    protected TimeAnimation	mAnimationType;

    protected GLFillMode mFillMode;
    protected GLMaskPosition mMaskPosition;
    protected GLTransformMode mTransformMode;
    protected GLBlendMode mBlendMode;

    /**
     * Defaults to 1.0f in the constructor, and is always written out by appendBasicTo.
     */
    protected float mHueValue;

    /**
     * setStart, setEnd and setDuration write through to mTimeRange as well. setTimeRange goes the
     * other way: it replaces the range and reloads these three fields from it.
     */
    protected Time mDuration;
    /**
     * Only used as an upper bound in validateTimeRange, and written as the apply-duration tag.
     */
    protected Time mApplyDuration;

    protected Time mStart;
    protected Time mEnd;

    protected TimeRange mTimeRange;

    /**
     * After initWithTransition this is never null: a missing source map becomes a new empty
     * OptionMap.
     */
    protected OptionMap mOptions;

    public Transition() {
        super();

        // The range exists before any setter runs, because setStart, setEnd and setDuration write
        // into it.
        mTimeRange = new TimeRange();
        mHueValue = 1.0f;
    }

    /**
     * Copy constructor. Time values, the range and the options are cloned, and strings and enums
     * are shared.
     */
    public Transition(Transition transition) {
        this();
        this.initWithTransition(transition);
    }

    /**
     * Fits the transition into the overlap between two clips. It uses half of each clip's ranged
     * length and keeps the smaller one, and it returns null when that is below MIN_DURATION, so
     * callers must check the result. For example, lengths 1,000,000 and 600,000 give 300,000; a
     * 400,000 transition is cut to 300,000, and with proposed starting at 2,000,000 the range
     * becomes 2,700,000 to 3,000,000. The transition passed in is changed and returned, not
     * copied.
     */
    public static Transition validateDuration(Clip proposed, Clip current, Transition transition) {
        long proposedDurationValue = proposed.getDurationPassRanged().getValue() / 2;
        long currentDurationValue = current.getDurationPassRanged().getValue() / 2;

        long minValidDuration = Math.min(proposedDurationValue, currentDurationValue);
        long transitionDurationValue = transition.getDuration().getValue();

        // The null goes back to the caller; the passed object itself is left untouched.
        if (minValidDuration < Transition.MIN_DURATION) {
            // Clear.
            transition = null;
        } else {
            if (transitionDurationValue > minValidDuration) {
                transitionDurationValue = minValidDuration;
            }

            // Get Start, Duration.
            Time start = Time.valueOf(proposed.getStart().getValue() +
                    proposed.getDurationPassRanged().getValue() -
                    transitionDurationValue);
            Time duration = Time.valueOf(transitionDurationValue);

            // Set.
            transition.setTimeRange(new TimeRange(start, duration));
        }

        return transition;
    }

    /**
     * Does the same with a single clip: the limit is half of that clip's ranged length, and the
     * range ends at the clip's end. It returns null when that half is under MIN_DURATION.
     */
    public static Transition validateDuration(Clip clip, Transition transition) {
        long clipDurationValue = (clip.getDurationPassRanged().getValue() / 2);
        long transitionDurationValue = transition.getDuration().getValue();

        if (clipDurationValue < Transition.MIN_DURATION) {
            // Clear.
            transition = null;
        } else {
            if (transitionDurationValue > clipDurationValue) {
                transitionDurationValue = clipDurationValue;
            }

            // Get Start, Duration.
            Time start = Time.valueOf(clip.getStart().getValue() +
                    clip.getDurationPassRanged().getValue() -
                    transitionDurationValue);
            Time duration = Time.valueOf(transitionDurationValue);

            // Set.
            transition.setTimeRange(new TimeRange(start, duration));
        }

        return transition;
    }

    /**
     * Limits the transition to half of the layout's length. When that half is too short, it either
     * removes the transition from the clip or only zeroes its range, depending on the flag. When
     * the stored duration is shorter than the limit, the length used is min(limit, apply
     * duration), so it can be longer than the stored duration: with a 2,000,000 layout the limit
     * is 1,000,000, and duration 500,000 with apply duration 800,000 gives 800,000. A duration
     * above the limit is cut to the limit.
     */
    public static void validateTimeRange(ClipLayout clipLayout, Clip clip, Transition transition, boolean shouldUpdateClipTransition) {
        long maxDurationValue = clipLayout.getTimeRange().getDurationValue() / 2;
        long transitionDurationValue = transition.getDuration().getValue();
        long transitionApplyDurationValue = transition.getApplyDuration().getValue();

        if (maxDurationValue < Transition.MIN_DURATION) {
            // Clear for too short duration.
            if (shouldUpdateClipTransition) {
                clip.setTransition(null);
            } else {
                transition.setTimeRange(TimeRange.zero());
            }
        } else {
            // Equal to the limit keeps the stored duration. Larger skips this block and keeps the
            // limit.
            if (transitionDurationValue <= maxDurationValue) {
                if (transitionDurationValue < maxDurationValue) {
                    maxDurationValue = Math.min(maxDurationValue, transitionApplyDurationValue);
                } else {
                    maxDurationValue = transitionDurationValue;
                }
            }

            // Get Start, Duration.
            Time start = Time.valueOf(clip.getStart().getValue() + clip.getDurationPassRanged().getValue() - maxDurationValue);
            Time duration = Time.valueOf(maxDurationValue);

            // Set.
            transition.setTimeRange(new TimeRange(start, duration));
        }
    }

    /**
     * Same rules as the overload above, except that the clip comes from the layout and the end
     * point comes from the layout's time range instead of the clip.
     */
    public static void validateTimeRange(ClipLayout clipLayout, Transition transition, boolean shouldUpdateClipTransition) {
        long maxDurationValue = clipLayout.getTimeRange().getDurationValue() / 2;
        long transitionDurationValue = transition.getDuration().getValue();
        long transitionApplyDurationValue = transition.getApplyDuration().getValue();

        if (maxDurationValue < Transition.MIN_DURATION) {
            // Clear for too short duration.
            if (shouldUpdateClipTransition) {
                // Removes the transition from the layout's clip. In the other branch the
                // transition stays attached with an empty range.
                clipLayout.getClip().setTransition(null);
            } else {
                transition.setTimeRange(TimeRange.zero());
            }
        } else {
            if (transitionDurationValue <= maxDurationValue) {
                if (transitionDurationValue < maxDurationValue) {
                    maxDurationValue = Math.min(maxDurationValue, transitionApplyDurationValue);
                } else {
                    maxDurationValue = transitionDurationValue;
                }
            }

            // Get Start, Duration.
            Time start = Time.valueOf(clipLayout.getTimeRange().getStartValue() +
                    clipLayout.getTimeRange().getDurationValue() -
                    maxDurationValue);
            Time duration = Time.valueOf(maxDurationValue);

            // Set.
            transition.setTimeRange(new TimeRange(start, duration));
        }
    }

    /**
     * Reads mName, not the name argument, so mName must already be set. It returns "LIGHT LEAK"
     * when one of the four listed names sits in category "SPECIAL", compared without regard to
     * case, and null otherwise, which means "keep the current category".
     */
    public String migrateCategory(String name, String categoryName) {

        // To 'LIGHT LEAK' category.
        if ((mName.equalsIgnoreCase("LIGHT-A") ||
                mName.equalsIgnoreCase("LIGHT-B") ||
                mName.equalsIgnoreCase("JEWEL-A") ||
                mName.equalsIgnoreCase("JEWEL-B")) &&
                (categoryName.equalsIgnoreCase("SPECIAL"))) {
            return "LIGHT LEAK";
        }

        return null;
    }

    @Override
    public Transition clone() {
        Transition transition = new Transition();
        transition.initWithTransition(this);

        return transition;
    }

    /**
     * Returns no process description in this class.
     */
    public OptionMap processInfo() {
        return null;
    }

    /*
     *  GETTER
     */

    public Time getApplyDuration() {
        return mApplyDuration;
    }

    public GLBlendMode getBlendMode() {
        return mBlendMode;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getClassName() {
        return mClassName;
    }

    public Time getDuration() {
        return mDuration;
    }

    public Time getEnd() {
        return mEnd;
    }

    public GLFillMode getFillMode() {
        return mFillMode;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public float getHue() {
        return mHueValue;
    }

    public GLMaskPosition getMaskPosition() {
        return mMaskPosition;
    }

    public String getName() {
        return mName;
    }

    public OptionMap getOptions() {
        return mOptions;
    }

    public Time getStart() {
        return mStart;
    }

    public TimeAnimation getTimeAnimation() {
        return mAnimationType;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public TransitionType getTransitionType() {
        return mTransitionType;
    }

    /*
     *  SETTER
     */

    public void setAnimateTypeString(String animateTypeString) {
        if (animateTypeString != null) {
            mAnimationType = TimeAnimation.fromString(animateTypeString);
        }
    }

    public void setApplyDuration(Time applyDuration) {
        this.mApplyDuration = applyDuration;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        mBlendMode = blendMode;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public void setClassName(String proper) {
        this.mClassName = proper;
    }

    /**
     * Handles one nested tag. Each time tag reads its "time" string into a new Time, and the other
     * tags read their "value" entry; unknown tags are ignored. The "extra" tag instead calls this
     * method again for each entry, and each entry must be an OptionMap or the cast fails.
     */
    public void setData(String proper, OptionMap dataInfo) {
        if (proper.equalsIgnoreCase(TAG_EXTRA)) {
            dataInfo.forEach((key, value) -> {
                setData(key, (OptionMap) value);

            });
        }
        // Time.
        if (proper.equalsIgnoreCase(TAG_END)) {
            // setEnd and setStart also update mTimeRange, so tag order matters until
            // initWithOptions rebuilds the range at the end.
            setEnd(new Time(dataInfo.getString(TAG_TIME)));
        } else if (proper.equalsIgnoreCase(TAG_START)) {
            setStart(new Time(dataInfo.getString(TAG_TIME)));
        } else if (proper.equalsIgnoreCase(TAG_DURATION)) {
            setDuration(new Time(dataInfo.getString(TAG_TIME)));
        } else if (proper.equalsIgnoreCase(TAG_APPLY_DURATION)) {
            setApplyDuration(new Time(dataInfo.getString(TAG_TIME)));
        }
        // TimeAnimation
        else if (proper.equalsIgnoreCase(TAG_ANIMATION_TYPE)) {
            setAnimateTypeString(dataInfo.getString(TAG_VALUE));
        }
        // Hue
        else if (proper.equalsIgnoreCase(TAG_HUE)) {
            setHue(dataInfo.getFloat(TAG_VALUE));
        }
        // ClassName
        else if (proper.equalsIgnoreCase(TAG_CLASS_NAME)) {
            setClassName(dataInfo.getString(TAG_VALUE));
        }
        // Transform Mode
        else if (proper.equalsIgnoreCase(TAG_TRANSFORM_MODE)) {
            // The four GL modes are stored as ints, and each valueOf(int) turns the int back into
            // the enum.
            setTransformMode(GLTransformMode.valueOf(dataInfo.getInt(TAG_VALUE)));
        }
        // Fill Mode
        else if (proper.equalsIgnoreCase(TAG_FILL_MODE)) {
            setFillMode(GLFillMode.valueOf(dataInfo.getInt(TAG_VALUE)));
        }
        // Mask Mode
        else if (proper.equalsIgnoreCase(TAG_MASK_POSITION)) {
            setMaskPosition(GLMaskPosition.valueOf(dataInfo.getInt(TAG_VALUE)));
        }
        // Blend Mode
        else if (proper.equalsIgnoreCase(TAG_BLEND_MODE)) {
            setBlendMode(GLBlendMode.valueOf(dataInfo.getInt(TAG_VALUE)));
        }
    }

    /**
     * Keeps the field and the range in step. The same object is shared, not copied.
     */
    public void setDuration(Time duration) {
        this.mDuration = duration;
        mTimeRange.setDuration(mDuration);
    }

    public void setEnd(Time end) {
        this.mEnd = end;
        mTimeRange.setEnd(mEnd);
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
    }

    public void setGroupName(String groupName) {
        // Lower-cased in the English locale so the result does not depend on the device locale; a
        // null name throws.
        mGroupName = groupName.toLowerCase(Locale.ENGLISH);
    }

    public void setHue(float value) {
        mHueValue = value;
    }

    public void setMaskPosition(GLMaskPosition maskPosition) {
        mMaskPosition = maskPosition;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setOptions(OptionMap options) {
        this.mOptions = options;
    }

    public void setStart(Time start) {
        this.mStart = start;
        mTimeRange.setStart(mStart);
    }

    /**
     * Replaces the range object itself. Start, duration and end are then taken from it, so values
     * set earlier through the setters are overwritten.
     */
    public void setTimeRange(TimeRange timeRange) {
        this.mTimeRange = timeRange;

        this.mDuration = mTimeRange.getDuration();
        this.mStart = mTimeRange.getStart();
        this.mEnd = mTimeRange.getEnd();
    }

    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.mTransitionType = transitionType;
    }

    /**
     * Handles plain string entries; null or empty values leave the current state unchanged.
     */
    public void setValue(String proper, String value) {
        // Name
        if (proper.equalsIgnoreCase(TAG_NAME)) {
            if (value != null && value.length() > 0) {
                setName(value);
            }
        }
        // CategoryName
        else if (proper.equalsIgnoreCase(TAG_CATEGORY_NAME)) {
            if (value != null && value.length() > 0) {
                // One category value sets two fields: the category upper-cased and the group
                // lower-cased.
                setCategoryName(value.toUpperCase(Locale.US));
                setGroupName(value);
            }
        }
        // Type
        else if (proper.equalsIgnoreCase(TAG_TYPE)) {
            if (value != null && value.length() > 0) {
                // The type must name a TransitionType constant after upper-casing, otherwise
                // valueOf throws IllegalArgumentException.
                setTransitionType(TransitionType.valueOf(value.toUpperCase()));
            }
        }
    }

    /**
     * Runs every entry through setValue or setData, then builds a new range from start and
     * duration. This means mEnd comes from that range, not from any parsed end tag. Migration runs
     * last, so it sees the final name and category. It changes only the category and leaves the
     * group name as it is.
     */
    public void initWithOptions(OptionMap options) {
        options.forEach((key, value) -> {
            if (value instanceof String) {
                setValue(key, (String) value);
            } else if (value instanceof OptionMap) {
                setData(key, (OptionMap) value);
            }
        });

        this.setTimeRange(new TimeRange(getStart(), getDuration()));

        // Migrate
        String migrateCategoryName = migrateCategory(mName, mCategoryName);
        if (migrateCategoryName != null) {
            mCategoryName = migrateCategoryName;
        }
    }

    /**
     * A null source leaves this object unchanged. Otherwise every field is overwritten, and time
     * values that are null in the source are skipped, so this object keeps its own values for
     * those.
     */
    public Transition initWithTransition(Transition transition) {
        // Arguments.
        if (transition == null) {
            return this;
        }

        this.mName = transition.mName;
        this.mClassName = transition.mClassName;
        this.mCategoryName = transition.mCategoryName;
        this.mGroupName = transition.mGroupName;
        this.mTransitionType = transition.mTransitionType;

        if (transition.mDuration != null) {
            this.mDuration = transition.mDuration.clone();
        }

        if (transition.mStart != null) {
            this.mStart = transition.mStart.clone();
        }

        if (transition.mApplyDuration != null) {
            this.mApplyDuration = transition.mApplyDuration.clone();
        }

        if (transition.mEnd != null) {
            this.mEnd = transition.mEnd.clone();
        }

        // The range is cloned separately from start, end and duration, so the copy is only as
        // consistent as the source's fields were.
        if (transition.mTimeRange != null) {
            this.mTimeRange = transition.mTimeRange.clone();
        }

        this.mMaskPosition = transition.mMaskPosition;
        this.mTransformMode = transition.mTransformMode;
        this.mFillMode = transition.mFillMode;
        this.mBlendMode = transition.mBlendMode;

        this.mHueValue = transition.mHueValue;

        this.mAnimationType = transition.mAnimationType;

        if (transition.mOptions == null) {
            this.mOptions = new OptionMap();
        } else {
            this.mOptions = transition.mOptions.clone();
        }
        return this;
    }

    /*
     *  APPEND : OBJECT BASE
     */

    @Override
    public boolean appendExtraEnabled() {
        return true;
    }

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
    }

    /**
     * Writes end and start from the range, but duration and apply duration from the fields, so
     * both durations must be non-null. Mode tags are written only when they are set, the hue is
     * always written, and options are written only when the map has entries.
     */
    @Override
    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);

        data.appendTabString("<!-- TIME -->");
        data.appendTabFormat("<end time='%s' />", getTimeRange().getEnd().toXmlString());
        data.appendTabFormat("<start time='%s' />", getTimeRange().getStart().toXmlString());
        data.appendTabFormat("<duration time='%s' />", getDuration().toXmlString());
        data.appendTabFormat("<apply-duration time='%s' />", getApplyDuration().toXmlString());

        data.appendString("\n");

        data.appendTabString("<!-- TRANSFORM -->");
        if (getTransformMode() != null) {
            data.appendTabFormat("<transform-mode value='%d' />", getTransformMode().asInt());
        }
        if (getFillMode() != null) {
            data.appendTabFormat("<fill-mode value='%d' />", getFillMode().asInt());
        }
        if (getMaskPosition() != null) {
            data.appendTabFormat("<mask-position value='%d' />", getMaskPosition().asInt());
        }
        if (getTimeAnimation() != null) {
            data.appendTabFormat("<animation-type value='%s' />", getTimeAnimation().asString());
        }
        if (getBlendMode() != null) {
            data.appendTabFormat("<blend-mode value='%d' />", getBlendMode().asInt());
        }

        data.appendTabFormat("<hue value='%f' />", getHue());

        if (getOptions() != null && getOptions().size() > 0) {
            data.appendString("\n");

            data.appendTabString("<options>");
            // Indents the option entries one level inside the options tag, and the -1 below
            // restores the indent.
            data.appendTabCountShift(1);

            getOptions().forEach((key, value) -> {
                // Each value is written in its string form, with no escaping.
                data.appendTabFormat("<option key='%s'>%s</option>", key, value);
            });

            data.appendTabCountShift(-1);
            data.appendTabString("</options>");
        }
    }

    @Override
    public void appendBeginTo(Data data) {
        super.appendBeginTo(data);
    }

    @Override
    public void appendEndTo(Data data) {
        super.appendEndTo(data);

        // Steps the indent back out before writing the closing tag.
        data.appendTabCountShift(-1);
        data.appendTabString("</transition>");
    }

}
