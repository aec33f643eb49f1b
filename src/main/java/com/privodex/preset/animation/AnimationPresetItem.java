/*
 * Holds one animation preset: its name, Type, tag, thumbnail naming fields and a base scale taken
 * from a static name table. initAttributes fills it from a parsed attribute map, and the parser
 * then links it to its AnimationPresetGroup. The getters turn the thumbnail format into drawable
 * resource names for GlobalResource. toParsableString writes only the type key and the name, which
 * AnimationPresetValue later reads to find the item again by name.
 */
package com.privodex.preset.animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableToString;
import com.privodex.preset.PresetItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnimationPresetItem extends PresetItem implements Cloneable, ParsableToString {
    public static final String TAG = "AnimationPresetItem";
    /**
     * Filled by the static block at the end of the class. Field initialisers and static blocks run
     * in source order, so the map exists before that block puts entries in it.
     */
    public static OptionMap mBaseScaleMap = new OptionMap();

    public enum Type {
        NONE,
        OVERALL,
        IN,
        OUT;

        public static float asBaseScale(String animationPresetName) {

            // The value is turned into a string and parsed as a float; when the map returns null
            // the scale is 1. Example: 'Zoom Out' gives 1.4f.
            Object baseScale = AnimationPresetItem.mBaseScaleMap.get(animationPresetName);
            String presetName = baseScale != null ? String.valueOf(baseScale) : "";

            if (!presetName.isEmpty()) {
                return Float.parseFloat(presetName);
            } else {
                return 1f;
            }
        }

        /**
         * Gives OVERALL 1, IN 2 and OUT 3; NONE and the default branch give 0.
         */
        public static int asInt(Type type) {
            int typeInt = 0;

            switch (type) {
                case OVERALL:
                    typeInt = 1;
                    break;
                case IN:
                    typeInt = 2;
                    break;
                case OUT:
                    typeInt = 3;
                    break;
                case NONE:
                default:
                    typeInt = 0;
                    break;
            }

            return typeInt;
        }

        public static String asKey(Type type) {
            String key = "";
            switch (type) {
                case OVERALL: key = "overall"; break;
                case IN: key = "in"; break;
                case OUT: key = "out"; break;
                default:
                case NONE: key = "none"; break;
            }
            return key;
        }

        public static Type fromKey(String key) {
            // Case is ignored, so 'IN' gives IN. Any other text gives NONE, and a null key throws
            // NullPointerException. asKey produces exactly the keys this method accepts.
            if (key.equalsIgnoreCase("overall")) {
                return OVERALL;
            }
            else if (key.equalsIgnoreCase("in")) {
                return IN;
            }
            else if (key.equalsIgnoreCase("out")) {
                return OUT;
            }
            return Type.NONE;
        }
    }

    protected Type mType;
    protected AnimationPresetGroup mGroup;

    // ***********************************************
    // region : Values in Preset
    // ***********************************************

    protected String mName;
    protected String mThumbnailGroupName;
    protected String mThumbnailImage;
    protected String mThumbnailFrameCount;
    protected String mThumbnailLoopStart;
    protected String mTag;
    protected float mBaseScale;

    // endregion

    public AnimationPresetItem(OptionMap attributes) {
        initAttributes(attributes);
    }

    public AnimationPresetItem(AnimationPresetItem item) {
        // Copies only the type and the tag, and recomputes the base scale from the source's name.
        // The name, group and thumbnail fields of the new item stay null.
        mType = item.getType();
        mTag = item.getTag();
        mBaseScale = Type.asBaseScale(item.getName());
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    //***********************************************************************************//
    //                                                                                   //
    //                                       Getter                                      //
    //                                                                                   //
    //***********************************************************************************//
    // region : Getter

    public AnimationDrawable getAnimationDrawable() {

        if (!mThumbnailGroupName.isEmpty()) {

            AnimationDrawable animationDrawable = new AnimationDrawable();

            // The match is the prefix before the first '_t_%02d' followed by any character and
            // 'jpg', since the dot is a regex wildcard. Example: 'spin_t_%02d.jpg' gives 'spin',
            // so 'image_sequence_spin' is fetched.
            Pattern pattern = Pattern.compile("^((?!_t_%02d.jpg).)*");
            Matcher matcher = pattern.matcher(mThumbnailGroupName);

            if (matcher.find()) {
                animationDrawable = (AnimationDrawable) GlobalResource.getDrawable("image_sequence_" + matcher.group());

            } else {

                animationDrawable = (AnimationDrawable) GlobalResource.getDrawable("image_sequence_animation_zoomin");

                try {
                    throw new Throwable("image_sequence_animation~ 리소스 찾을 수 없음. 확인 필요;");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return animationDrawable;
        }

        return null;
    }

    public Drawable getFrontDrawable() {

        // The None item always uses the fixed 'transition_none_t' drawable.
        if (mName.equalsIgnoreCase("NONE")) {
            return GlobalResource.getDrawable("transition_none_t");
        }

        if (!mThumbnailGroupName.isEmpty()) {
            // Puts the loop start into the format as a two-digit frame. 'spin_t_%02d.jpg' with
            // loop start '3' gives 'spin_t_03', and the default '0' gives 'spin_t_00'. A
            // non-numeric loop start throws NumberFormatException.
            return GlobalResource.getDrawable(mThumbnailGroupName.replace("t_%02d.jpg", String.format("t_%02d", Integer.parseInt(mThumbnailLoopStart))));
        }

        return null;
    }

    public AnimationPresetGroup getGroup() {
        return mGroup;
    }

    public String getGroupName() {
        // Lowercased, or an empty string for an item with no group.
        return mGroup != null ? mGroup.getName().toLowerCase() : "";
    }

    public String getName() {
        return mName;
    }

    public String getTag() {
        return mTag;
    }

    public Type getType() {
        return mType;
    }

    // endregion

    @Override
    public void initAttributes(OptionMap attributes) {
        mName = attributes.getString("name");
        mType = AnimationPresetItem.Type.fromKey(attributes.getString("type"));
        mBaseScale = Type.asBaseScale(mName);

        // Compared ignoring case. The None item keeps its format in mThumbnailImage; any other
        // item keeps it in mThumbnailGroupName, which is the field the drawable getters read.
        if (mName.equalsIgnoreCase("None")) {
            mThumbnailImage = attributes.getString("thumb-format");
        }
        else {
            mThumbnailGroupName = attributes.getString("thumb-format");
        }

        mThumbnailFrameCount = attributes.getString("thumb-count");
        // An absent loop start becomes '0', so getFrontDrawable shows frame 00.
        mThumbnailLoopStart = attributes.getString("thumbnail-loop-start", "0");
        mTag = attributes.getString("tag");
    }

    public boolean isNone () {
        return mName.equalsIgnoreCase("none");
    }

    @Override
    public boolean isObtained() {
        boolean obtained = false;

        return obtained;
    }

    @Override
    public boolean isUpdatingChecked() {
        boolean updatingChecked = false;

        return updatingChecked;
    }

    // ***********************************************
    // region : Setter
    // ***********************************************

    public void setGroup(AnimationPresetGroup group) {
        mGroup = group;
    }

    // endregion

    // ***********************************************
    // region : Parsable
    // ***********************************************

    @Override
    public String toParsableString() {
        // Gives, for example, type='in' name='Zoom In'. AnimationPresetValue.initParsable reads
        // the name from after name=' up to the last quote, so the two methods must change
        // together.
        return "type='" + Type.asKey(getType()) +
                "' name='" + getName() + "'";
    }

    // endregion

    @Override
    public String toString() {
        return "AnimationPresetItem{" +
                "mType=" + Type.asKey(mType) +
                ", mBaseScale=" + mBaseScale +
                ", mGroup=" + mGroup +
                ", mName='" + mName + '\'' +
                ", mThumbnailImage='" + mThumbnailImage + '\'' +
                ", mThumbnailGroupName='" + mThumbnailGroupName + '\'' +
                ", mThumbnailFrameCount='" + mThumbnailFrameCount + '\'' +
                ", mThumbnailLoopStart='" + mThumbnailLoopStart + '\'' +
                ", mTag='" + mTag + '\'' +
                '}';
    }

    static {
        // asBaseScale looks up each key by the item's name; names not listed here get a scale of
        // 1.
        mBaseScaleMap.put("None", 1.0f);

        mBaseScaleMap.put("Zoom In", 1.0f);
        mBaseScaleMap.put("Zoom Out", 1.4f);

        mBaseScaleMap.put("Right", 1.65f);
        mBaseScaleMap.put("Left", 1.65f);
        mBaseScaleMap.put("Down", 1.85f);
        mBaseScaleMap.put("Up", 1.85f);
        mBaseScaleMap.put("Top Right", 1.65f);
        mBaseScaleMap.put("Bottom Left", 1.65f);
        mBaseScaleMap.put("Bottom Right", 1.65f);
        mBaseScaleMap.put("Top Left", 1.65f);

        mBaseScaleMap.put("Diagonal A", 1.65f);
        mBaseScaleMap.put("Diagonal B", 1.65f);
        mBaseScaleMap.put("Diagonal C", 1.65f);
        mBaseScaleMap.put("Diagonal D", 1.65f);
    }

}
