/*
 * Holds one letter text's animation setting: a preset item, a speed, a stored duration and two
 * lists of random floats, and derives an animator calculator from the preset. The preset arrives
 * as an object through editOptionMap or as a name through initParsable. When preset data is not
 * loaded yet, the name is kept and getItem resolves it later. refreshCalculator has to run after
 * the item changes, and getDuration runs it itself before computing. toParsableString writes only
 * the speed and the preset name, which are the two values initParsable reads back.
 */
package com.privodex.function.letter;

import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;

import java.util.ArrayList;
import java.util.List;

public class LetterTextValueAnimation implements LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    /**
     * Selects how getDuration works: it either derives the time from the letter text and the
     * preset calculator, or returns the value stored through setDuration.
     */
    public enum DurationType {
        LETTERTEXT_DEPENDENT(1),

        CHANGEABLE(2);

        private final int value;
        DurationType(final int newValue) { value = newValue; }
    }

    private LetterTextAnimationPresetItem mItem;
    private Time mDuration;
    private List<Float> mStartRandomList;
    private List<Float> mFadeRandomList;
    private String mItemName;  // resolved lazily in getItem() once preset data is available

    private float mSpeed;

    private GLRenderAnimatorDuration.Calculator<LetterText> mCalculator;

    /**
     * Starts from the preset data's none item when the data is loaded; otherwise there is no item
     * and the calculator stays null.
     */
    public LetterTextValueAnimation() {

        if (LetterTextAnimationPresetData.data() != null) {
            mItem = LetterTextAnimationPresetData.data().getNone();
        }

        mSpeed = LetterTextValue.defaultSpeedBase();
        mDuration = LetterTextValue.defaultDurationBase();
        mStartRandomList = new ArrayList<>();
        mFadeRandomList = new ArrayList<>();

        refreshCalculator();
    }

    public LetterTextValueAnimation(LetterTextValueAnimation value) {

        mItem = value.mItem;
        mItemName = value.mItemName;
        mSpeed = value.mSpeed;
        mDuration = value.mDuration;
        // Both random lists are assigned by reference, so the copy and the source share the same
        // list objects; the item is shared as well, and the calculator is derived again from it.
        mStartRandomList = value.mStartRandomList;
        mFadeRandomList = value.mFadeRandomList;

        refreshCalculator();
    }

    /**
     * Only speed and preset are read here, so duration and both random lists stay null; the list
     * getters cover this by returning an empty list.
     */
    public LetterTextValueAnimation(OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    /**
     * Fixed middle span that the dependent duration adds between the front and back parts.
     */
    public static Time defaultMiddleDuration() {
        return Time.valueOf(0.5);
    }

    @Override
    public LetterTextValueAnimation clone() {
        return new LetterTextValueAnimation(this);
    }

    @Override
    public int editOptionMap(OptionMap optionMap) {

        int editFlag = 0;

        if (optionMap.containsKey("animation-preset")) {

            // Any preset key clears both random lists, even when its value is not a preset item
            // and the item stays unchanged.
            mStartRandomList = new ArrayList<>();
            mFadeRandomList = new ArrayList<>();


            Object object = optionMap.get("animation-preset");

            if (object instanceof LetterTextAnimationPresetItem) {

                LetterTextAnimationPresetItem item = (LetterTextAnimationPresetItem) object;
                mItem = item;

                refreshCalculator();

                editFlag |= 15;
            }
        }

        if (optionMap.containsKey("animation-speed")) {

            // Set animation speed
            mSpeed = optionMap.getFloat("animation-speed");

            editFlag |= 15;
        }

        // Zero when neither key was present; otherwise 15, because both keys set the same flag
        // value.
        return editFlag;
    }

    /**
     * Get the animation calculator.
     *
     * @return animation calculator
     */
    public GLRenderAnimatorDuration.Calculator<LetterText> getCalculator() {
        return mCalculator;
    }

    public Time getDuration(LetterText letterText, DurationType durationType) {

        Time duration = null;

        // Refreshing first picks up a preset name that was resolved since the last call.
        refreshCalculator();

        // The dependent duration sums four parts: natural front time at the current speed, the
        // fixed 0.5 middle, natural back time and the calculator's last duration. For example,
        // front 0.8, back 0.6 and last 0.2 give 2.1.
        if (durationType == DurationType.LETTERTEXT_DEPENDENT) {
            duration = mCalculator.getNaturalFrontDuration(letterText, mSpeed);
            duration = duration.add(defaultMiddleDuration());
            duration = duration.add(mCalculator.getNaturalBackDuration(letterText, mSpeed));
            duration = duration.add(mCalculator.getLastDuration());
        }
        else { // CHANGEABLE
            duration = mDuration;
        }

        return duration;
    }

    public List<Float> getFadeRandomList() {

        // initParsable never sets the lists, so an instance built from an OptionMap holds null
        // here and gets a new empty list on each call.
        if (mFadeRandomList != null) {
            return mFadeRandomList;
        }
        else {
            return new ArrayList<>();
        }
    }

    public LetterTextAnimationPresetItem getItem() {

        // A stored name is resolved only once preset data exists. The name is cleared after that
        // single lookup, so a name the data doesn't know leaves the item null and is not retried.
        if (mItem == null && mItemName != null) {

            if (LetterTextAnimationPresetData.data() != null) {
                mItem = LetterTextAnimationPresetData.data().getItem(mItemName);
                mItemName = null;
            }
        }

        return mItem;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public List<Float> getStartRandomList() {

        if (mStartRandomList != null) {
            return mStartRandomList;
        }
        else {
            return new ArrayList<>();
        }
    }

    @Override
    public void initParsable(ParsableMap ps) {

        mSpeed = ps.getFloat("speed");

        if (ps.containsKey("item-name")) {

            String itemName = ps.getString("item-name");

            // Without loaded preset data the name is kept for getItem to resolve later.
            if (LetterTextAnimationPresetData.data() == null) {
                mItemName = itemName;
            }
            else {
                mItem = LetterTextAnimationPresetData.data().getItem(itemName);
            }

            // With a kept name, getItem still finds no data, so the calculator becomes null until
            // a later refresh.
            refreshCalculator();
        }
    }

    public void refreshCalculator() {

        // getItem is called for its side effect of resolving a kept name into mItem, which is why
        // the next line can read the field directly.
        if (getItem() != null) {
            mCalculator = mItem.getAnimatorCalculator();
        }
        else {
            mCalculator = null;
        }
    }

    public void setDuration(Time duration) {

        mDuration = duration;
    }

    public void setFadeRandomList(List<Float> fadeRandomList) {
        mFadeRandomList = fadeRandomList;
    }

    public void setStartRandomList(List<Float> startRandomList) {
        mStartRandomList = startRandomList;
    }

    @Override
    public String toParsableString() {

        if (getItem() != null) {
            // Duration and the random lists are not written; for example, speed 1.5 with an item
            // named a gives <animation-data speed='1.5' item-name='a' />.
            return  "<animation-data speed='" + mSpeed + "' item-name='" + mItem.getName() + "' />";
        }
        else {
            return  "<animation-data speed='" + mSpeed + "' />";
        }
    }
}
