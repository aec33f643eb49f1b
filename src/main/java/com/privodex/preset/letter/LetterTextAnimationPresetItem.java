/*
 * Describes one letter-text animation preset built from XML attributes: its thumbnail resource
 * pattern and frame timing, its front and back durations, and an animator class name.
 * initAttributes fills the fields, and initGroup must link the parent group before isPremium is
 * called. The thumbnail methods turn the group-name pattern into drawable resource names.
 * getAnimatorClassName maps the configured animator to a loadable GL render class, which
 * getAnimatorCalculator uses to build a duration calculator. parsableDescription writes the item
 * back as a preset-item element.
 */
package com.privodex.preset.letter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.animator.GLRenderLetterNoneAnimator;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.PresetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LetterTextAnimationPresetItem extends PresetItem {

    protected LetterTextAnimationPresetGroup mGroup;

    protected String mName;

    protected String mThumbnailImage;
    protected String mThumbnailGroupName;
    /**
     * Numeric attributes stay strings and are parsed at each use, so a non-numeric value throws
     * NumberFormatException at that point, not during parsing.
     */
    protected String mThumbnailFrameCount;
    protected String mThumbnailLoopStart;
    protected String mThumbnailFps;

    protected String mAnimatorClass;
    protected String mFrontDuration;
    protected String mBackDuration;

    public LetterTextAnimationPresetItem() {
        super();
    }

    public Drawable getFrontDrawable() {

        // An empty group name means "no animation" and maps to the fixed none thumbnail.
        if (mThumbnailGroupName.equalsIgnoreCase("")) {
            return GlobalResource.getDrawable("text_ani_none_t");
        }

        if (!mThumbnailGroupName.isEmpty()) {
            // The loop start is formatted to two digits and replaces the literal "%02d_t" in the
            // pattern. For example, "3" with "text_ani_fade_%02d_t" gives "text_ani_fade_03_t".
            String anime_start_image_id = String.format("%02d_t", Integer.parseInt(mThumbnailLoopStart));
            String image_name = mThumbnailGroupName.replace("%02d_t", anime_start_image_id);
            return GlobalResource.getDrawable(image_name);
        }

        return null;
    }

    public AnimationDrawable getAnimationDrawable() {

        if (!mThumbnailGroupName.isEmpty()) {
            AnimationDrawable animationDrawable = new AnimationDrawable();

            // Matches the longest leading run of characters that does not begin "_%02d_t". For
            // example, "text_ani_fade_%02d_t" yields "text_ani_fade", which becomes the resource
            // "image_sequence_text_ani_fade".
            Pattern pattern
                    = Pattern.compile("^((?!_%02d_t).)*");
            Matcher matcher
                    = pattern.matcher(mThumbnailGroupName);

            if (matcher.find()) {
                String res_name = "image_sequence_" + matcher.group();
                // The cast requires the resource to be an animation-list drawable.
                return (AnimationDrawable) GlobalResource.getDrawable(res_name);
            } else {

                AnimationDrawable defaultAnimationDrawable = (AnimationDrawable) GlobalResource
                        .getDrawable("image_sequence_text_ani_fade");

                try {
                    throw new Throwable("image_sequence_text_anim~ 리소스 찾을 수 없음. 확인 필요");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                return defaultAnimationDrawable;
            }
        }

        return null;
    }

    public int getOneFrameDurationMilliSeconds() {
        // Divides one by the fps value as floats and converts the result through Time, truncating
        // to int. An fps of "0" gives an infinite quotient, not an arithmetic exception.
        return (int) Time.valueOf(1.0f / (float) Integer.parseInt(mThumbnailFps)).getMillis();
    }

    public float getTotalThumbnailDurationMilliSeconds() {
        // Frame count divided by fps: for example, 20 frames at 10 fps passes 2.0 to Time.valueOf.
        return Time.valueOf((float) Integer.parseInt(mThumbnailFrameCount) / (float) Integer.parseInt(getThumbnailFps())).getMillis();
    }

    public String getParentFolderName() {
        // Removes seven characters from the end, the length of "_%02_t" plus one. That equals the
        // length of "_%02d_t", so "text_ani_fade_%02d_t" becomes "text_ani_fade". Names shorter
        // than seven characters throw.
        return mThumbnailGroupName.substring(0, mThumbnailGroupName.length() - "_%02_t".length() - 1);
    }



    public String getAnimatorClassSimpleName() {

        if (mAnimatorClass != null) {
            // The longer prefix must be tested first because it contains "JBLetterText". For
            // example, "JBLetterTextLetterFade" becomes "GLRenderLetterItemFade", while
            // "JBLetterTextFade" becomes "GLRenderLetterFade".
            if (mAnimatorClass.contains("JBLetterTextLetter")) {
                return mAnimatorClass.replace("JBLetterTextLetter", "GLRenderLetterItem");
            } else if (mAnimatorClass.contains("JBLetterText")) {
                return mAnimatorClass.replace("JBLetterText", "GLRenderLetter");
            }
        }

        return null;
    }

    public String getAnimatorClassName() {

        // The prefixes are tried in this order, so the first package that contains the class wins.
        // The general animator package comes last.
        List<String> prefixPaths = new ArrayList<>();

        prefixPaths.add("com.privodex.gl.render.letter.animator.basic.");
        prefixPaths.add("com.privodex.gl.render.letter.animator.pro.");
        prefixPaths.add("com.privodex.gl.render.letter.animator.special.");
        prefixPaths.add("com.privodex.gl.render.letter.animator.");

        String searchClassName = getAnimatorClassSimpleName();
        if (searchClassName == null) {
            return GLRenderLetterNoneAnimator.class.getName();
        }

        // Try each package prefix until the animator class can be loaded
        for (String prefixPath : prefixPaths) {

            try {

                String fullClassName = prefixPath + searchClassName;
                // One-argument Class.forName also initializes the class, so its static
                // initializers run during this lookup.
                Class<?> clazz = Class.forName(prefixPath + searchClassName);

                if (clazz != null) {
                    return fullClassName;
                }

            } catch (ClassNotFoundException e) {

            }

        }

        // When no package has the class, the none animator is used, so this method returns a
        // usable class name in every case.
        return GLRenderLetterNoneAnimator.class.getName();
    }

    public GLRenderAnimatorDuration.Calculator<LetterText> getAnimatorCalculator() {

        String className = getAnimatorClassName();

        if (className != null) {
            // Builds the calculator from the resolved class name. The cast to a LetterText
            // calculator is unchecked.
            return (GLRenderAnimatorDuration.Calculator<LetterText>) GLRenderAnimatorDuration
                    .createCalculator(className);
        }

        return new GLRenderAnimatorDuration.Calculator<>();
    }

    /**
     * Must be called before isPremium, which reads the group's premium value. The parser calls it
     * right after initAttributes.
     */
    public void initGroup(LetterTextAnimationPresetGroup group) {
        mGroup = group;
    }

    public LetterTextAnimationPresetGroup getGroup() {
        return mGroup;
    }

    public String getName() {
        return mName;
    }

    public String getThumbnailImage() {
        return mThumbnailImage;
    }

    public String getThumbnailGroupName() {
        return mThumbnailGroupName;
    }


    public String getThumbnailFrameCount() {
        return mThumbnailFrameCount;
    }

    public String getThumbnailFps() {
        return mThumbnailFps;
    }

    public String getFrontDuration() {
        return mFrontDuration;
    }

    public String getBackDuration() {
        return mBackDuration;
    }

    @Override
    public boolean isPremium() {
        // Any positive integer marks the item as premium. A non-numeric premium value throws
        // NumberFormatException.
        return Integer.valueOf(mGroup.getPremium()) > 0;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap option) {

        mName = option.getString("name");

        mThumbnailImage = option.getString("thumbnail-image");
        mThumbnailGroupName = option.getString("thumbnail-group-name");
        mThumbnailFrameCount = option.getString("thumbnail-frame-count");
        // Loop start is the only attribute with a default ("0"). All the others are null when
        // absent.
        mThumbnailLoopStart = option.getString("thumbnail-loop-start", "0");
        mThumbnailFps = option.getString("thumbnail-fps");

        mFrontDuration = option.getString("front-duration");
        mBackDuration = option.getString("back-duration");

        mAnimatorClass = option.getString("animator-class");
    }

    /**
     * Writes name, frame count and fps every time, as the text "null" when unset. The animator,
     * duration and group-name attributes appear only when non-empty. thumbnail-image and the loop
     * start are never written. For example, name "fade" with 20 frames at 30 fps gives
     * <preset-item name='fade' thumbnail-frame-count='20' thumbnail-fps='30' />.
     */
    public String parsableDescription() {

        String description = "<preset-item name='" + mName + "' ";

        if (mAnimatorClass != null && !mAnimatorClass.isEmpty()) {
            description += "animator-class='" + mAnimatorClass + "' ";
        }

        if (mFrontDuration != null && !mFrontDuration.isEmpty()) {
            description += "front-duration='" + mFrontDuration + "' ";
        }

        if (mBackDuration != null && !mBackDuration.isEmpty()) {
            description += "back-duration='" + mBackDuration + "' ";
        }

        if (mThumbnailGroupName != null && !mThumbnailGroupName.isEmpty()) {
            description += "thumbnail-group-name='" + mThumbnailGroupName + "' ";
        }

        description += "thumbnail-frame-count='" + mThumbnailFrameCount + "' ";
        description += "thumbnail-fps='" + mThumbnailFps + "' ";

        return description + "/>";
    }

}
