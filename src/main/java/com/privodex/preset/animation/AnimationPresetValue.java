/*
 * Pairs an animation preset item with a duration and turns the pair into, and back from, a string
 * of the form item-base64='...' duration='...'. Reading the string back finds the item by name in
 * the shared AnimationPresetData. The TimeRange helpers clamp the duration to a range's length and
 * map it to and from a 0–1 slider position.
 */
package com.privodex.preset.animation;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.util.StringUtil;

public class AnimationPresetValue implements ParsableInitString, ParsableToString, Cloneable {
    private AnimationPresetItem mItem;
    private Time mDuration;

    public AnimationPresetValue() {}

    public AnimationPresetValue(AnimationPresetValue value) {
        mItem = value.getItem();
        mDuration = value.getDuration();
    }

    public AnimationPresetValue(String parsableString) {
        initParsable(parsableString);
    }

    public static AnimationPresetValue value(final AnimationPresetItem item) {
        // Time.max() serves as the duration, and the helpers below clamp it to any shorter range.
        return value(item, Time.max());
    }

    public static AnimationPresetValue value(final AnimationPresetItem item, final Time duration) {
        AnimationPresetValue animationPresetValue = new AnimationPresetValue();

        animationPresetValue.setItem(item);
        animationPresetValue.setDuration(new Time(duration));

        return animationPresetValue;
    }

    public static AnimationPresetValue value(AnimationPresetValue value) {
        return new AnimationPresetValue(value);
    }

    @Override
    protected AnimationPresetValue clone() {
        return new AnimationPresetValue(this);
    }

    public Time getDuration() {
        return new Time(mDuration);
    }

    public AnimationPresetItem getItem() {
        return mItem;
    }

    protected Time getNaturalDuration(TimeRange timeRange) {

        double durationSec = Time.secondsFrom(timeRange.getDurationValue());
        double presetDurationSec = Time.secondsFrom(mDuration.getValue());

        // Picks the shorter of the preset duration and the range, cut to whole seconds by the long
        // cast. Example: 2.7 s in a 5 s range gives 2 s, and 6 s gives 5 s.
        if (presetDurationSec > durationSec) {
            return new Time((long) durationSec, Time.Type.SEC);
        }
        else {
            return new Time((long) presetDurationSec, Time.Type.SEC);
        }
    }

    public Time getNaturalDurationWithTimeRange(TimeRange timeRange) {

        double durationSec = Time.secondsFrom(timeRange.getDurationValue());
        double presetDurationSec = Time.secondsFrom(mDuration.getValue());

        // Makes the same choice without the cast, so 2.7 s stays 2.7 s.
        if (presetDurationSec > durationSec) {
            return new Time(durationSec);
        }
        else {
            return new Time(presetDurationSec);
        }
    }

    protected double getSliderValue(TimeRange timeRange) {

        double durationSec = Time.secondsFrom(mDuration.getValue());
        double assetDurationSec = Time.secondsFrom(timeRange.getDurationValue());

        // Clamping caps the result at 1: 2 s in an 8 s range gives 0.25, and 10 s gives 1.0. A
        // zero-length range gives NaN.
        if (durationSec > assetDurationSec) {
            durationSec = assetDurationSec;
        }

        return durationSec / assetDurationSec;
    }

    protected Time getTime(final float sliderValue, TimeRange timeRange) {

        // Inverse of getSliderValue, truncated to whole seconds: 0.25 in an 8 s range gives 2 s.
        double sec = Time.secondsFrom(timeRange.getDurationValue()) * sliderValue;
        return new Time((long) sec, Time.Type.SEC);
    }

    @Override
    public void initParsable(String parsableString) {
        // The encoded item ends at the first quote followed by a space, which is how
        // toParsableString writes it.
        String itemString = StringUtil.getDecodedString(parsableString.substring(parsableString.indexOf("item-base64='") + "item-base64='".length(), parsableString.indexOf("' ")));

        // Decoded text type='in' name='Zoom In' yields Zoom In, the part between name=' and the
        // last quote.
        String itemName = itemString.substring(itemString.indexOf("name='") + "name='".length(), itemString.lastIndexOf("'"));

        // The lookup ignores case across all groups, and mItem is null when no loaded item has the
        // name.
        mItem = AnimationPresetData.data().getItem(itemName);

        // The duration runs to the last quote of the whole string, so nothing may follow it.
        String durationString = parsableString.substring(parsableString.indexOf("duration='") + "duration='".length(), parsableString.lastIndexOf("'"));

        mDuration = new Time(durationString);
    }

    public void setDuration(Time mDuration) {
        this.mDuration = mDuration;
    }

    public void setItem(AnimationPresetItem mItem) {
        this.mItem = mItem;
    }

    @Override
    public String toParsableString() {
        return "item-base64='" + StringUtil.getEncodedString(mItem.toParsableString()) +
                "' duration='" + mDuration.toXmlString() + "'";
    }

    @Override
    public String toString() {
        return "AnimationPresetValue{" +
                "mItem=" + mItem +
                ", mDuration=" + mDuration +
                '}';
    }

    public void update(AnimationPresetValue value) {
        mItem = value.getItem();
        mDuration = value.getDuration();
    }
}
