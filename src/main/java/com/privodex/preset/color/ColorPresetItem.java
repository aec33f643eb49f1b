/*
 * Models one color preset: a Type plus source strings from which the color, blur strength, file
 * names and paths are derived. initAttributes reads an OptionMap in one of two key schemes: when
 * "xml" is present it reads resource/value/thumbnail, otherwise src-name/src-option/thumb-*. It
 * then splits the option string "k=v&k=v" into a map that supplies duration and scale. equals and
 * hashCode use only the type, source name and source option. The static helpers return attribute
 * maps in the second scheme, which ColorPresetData feeds to initAttributes; Type and ChangeType
 * map string keys to constants with a fallback for unknown keys.
 */
package com.privodex.preset.color;

import android.graphics.Color;

import com.privodex.GlobalResource;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.PresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

public class ColorPresetItem extends PresetItem implements Cloneable {

    // local
    protected ColorPresetGroup mGroup;

    // attributes
    protected String mTag;
    /**
     * Parsed with Type.fromKey, so an absent or unmatched "type" becomes UNKNOWN.
     */
    protected Type mType;
    protected String mName;
    protected String mLocalizedName;
    protected ChangeType mChangeType;

    // source of resource
    protected String mSource;
    /**
     * Its meaning depends on mType: a hex color without '#' for color types, a number or
     * "none"/"default" for GLASS, and a dotted file name for the file-name getters.
     */
    protected String mSourceName;
    /**
     * Raw "key=value&key=value" string; initAttributes splits it into mSourceOptionMap.
     */
    protected String mSourceOption;
    /**
     * Taken from the "duration" option in seconds, else one second.
     */
    protected Time mSourceDuration;
    /**
     * Rebuilt on each initAttributes call and never copied by clone, so a clone's map is null.
     */
    protected OptionMap mSourceOptionMap;
    /**
     * Taken from the "scale" option, else 1.0.
     */
    protected float mSourceScale;
    protected boolean mDownloadable;

    // source of thumbnail
    protected String mThumbnailName;
    protected int mThumbnailCount;
    protected int mThumbnailFramePerSeconds;

    ////////////////
    // Clone
    ////////////////

    public ColorPresetItem clone() {

        // The copy is built field by field instead of with super.clone(); mGroup and
        // mSourceOptionMap stay null, and mSourceDuration is shared by reference.
        ColorPresetItem item = new ColorPresetItem();

        item.mTag = mTag;
        item.mType = mType;
        item.mName = mName;
        item.mLocalizedName = mLocalizedName;
        // mItemType is inherited from PresetItem.
        item.mItemType = mItemType;
        item.mChangeType = mChangeType;
        item.mSource = mSource;
        item.mSourceName = mSourceName;
        item.mSourceOption = mSourceOption;
        item.mSourceDuration = mSourceDuration;
        item.mSourceScale = mSourceScale;
        item.mThumbnailName = mThumbnailName;
        item.mThumbnailCount = mThumbnailCount;
        item.mThumbnailFramePerSeconds = mThumbnailFramePerSeconds;
        item.mDownloadable = mDownloadable;

        return item;
    }

    ////////////////
    // Equal
    ////////////////

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ColorPresetItem item = (ColorPresetItem) obj;

        // Tag, name, source and group are ignored, so items of the same type with equal source
        // name and option are equal even when they sit in different groups.
        if (mType == item.mType
                && Objects.equals(mSourceName, item.mSourceName)
                && Objects.equals(mSourceOption, item.mSourceOption)) {
            return true;
        }

        return false;
    }

    ////////////////
    // Getter
    ////////////////

    public float getBlurStrength() {
        // Only GLASS items carry a strength; "none" or "default" anywhere in the source name gives
        // 0.80. Otherwise "0.500000" parses to 0.5, and text that is not a number throws
        // NumberFormatException.
        if (mType.hasBlurStrength()) {
            if (mSourceName.contains("none") || mSourceName.contains("default")) {
                return defaultBlurStrength();
            } else {
                return Float.valueOf(mSourceName);
            }
        }

        // not searching item
        return 0.0f;
    }

    ////////////////
    // Getter
    ////////////////

    public ChangeType getChangeType() {
        return mChangeType;
    }

    /////////////////////////////////////////////////
    // helper
    ////////////////////////////////////////////////

    public void setType(Type type) {
        mType = type;
    }

    ////////////////
    // Getter
    ////////////////

    public int getColor() {
        if (mType.hasColor()) {
            // The '#' is added here because the stored string has none: "FF8800" gives 0xFFFF8800.
            // Text that is not a valid color makes Color.parseColor throw
            // IllegalArgumentException.
            return Color.parseColor("#" + mSourceName);
        }

        // not searching item
        return 0;
    }

    public String getColorCode() {
        // For non-color types getColorString() is empty, so the result is just "#".
        return String.format(Locale.US, "#%1$s", getColorString());
    }

    public GLColorComponents getColorComponents() {
        return GLColorComponents.color(getColor());
    }

    public String getColorString() {
        if (mType.hasColor()) {
            return mSourceName;
        }

        // not searching item
        return "";
    }

    ////////////////
    // Getter
    ////////////////

    public String getFormattedName(String format) {
        // The name is the format's only argument, so the format should hold exactly one %s.
        return String.format(Locale.US, format, getName());
    }

    public String getLocalizedName() {
        return mLocalizedName;
    }

    public String getMotionBackgroundSourcePath() {
        return getMotionBackgroundSourcePath("jdtz");
    }

    public String getMotionBackgroundSourcePath(String extension) {
        // For source "abc" and extension "png" this gives "motion-background/src/abc.png".
        return getSourcePath("motion-background/src", extension);
    }

    public String getMotionBackgroundThumbnailPath() {
        return getMotionBackgroundThumbnailPath("jdtz");
    }

    public String getMotionBackgroundThumbnailPath(String extension) {
        return getSourcePath("motion-background/thumb", extension);
    }

    public String getName() {
        return mName;
    }

    public String getSource() {
        return mSource;
    }

    public int getSourceCount() {
        // The frame count is seconds times 30, truncated: a duration of 2.5 gives 75, the
        // one-second default gives 30, and zero gives 0.
        if (getSourceDuration().getSeconds() > 0.0) {
            return (int) (getSourceDuration().getSeconds() * getSourceDefaultFramePerSeconds());
        }
        return 0;
    }

    public int getSourceDefaultFramePerSeconds() {
        return 30;
    }

    public String getSourceDirPath() {
        return WebCacheString.directoryPath(mSource);
    }

    public Time getSourceDuration() {
        return mSourceDuration;
    }

    public String getSourceExtension() {
        // The text after the last dot: "wave.mp4" gives "mp4", and a name without a dot comes back
        // whole.
        String[] sourceFilePrefix = mSourceName.split("\\.");
        return sourceFilePrefix[sourceFilePrefix.length - 1];
    }

    public String getSourceFileName() {
        String[] sourceFilePrefix = mSourceName.split("\\.");
        // The text before the first dot, so "a.b.png" gives "a".
        return sourceFilePrefix[0];
    }

    public String getSourceName() {
        return mSourceName;
    }

    public String getSourceNameFormat() {
        String sourceFileName = getSourceFileName();
        // The "_##" placeholder becomes a two-digit index format: "frame_##" and "frame" both give
        // "frame_%02d", which formats index 3 as "frame_03".
        if (sourceFileName.contains("_##")) {
            return sourceFileName.replace("_##", "_%02d");
        } else {
            return sourceFileName + "_%02d";
        }
    }

    public String getSourcePath(String dirName, String extension) {
        // It joins mSource, not mSourceName, with the directory and extension.
        return dirName + "/" + getSource() + "." + extension;
    }

    public float getSourceScale() {
        return mSourceScale;
    }

    public String getTag() {
        return mTag;
    }

    public int getThumbnailCount() {
        return mThumbnailCount;
    }

    public int getThumbnailFramePerSeconds() {
        return mThumbnailFramePerSeconds;
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }

    public Type getType() {
        return mType;
    }

    ////////////////
    // Hash
    ////////////////

    @Override
    public int hashCode() {
        // It hashes the same three fields that equals compares, so equal items hash alike.
        return Objects.hash(mType, mSourceName, mSourceOption);
    }

    ////////////////
    // Init
    ////////////////

    @Override
    public void initAttributes(OptionMap attributes) {
        // The xml scheme never reads a name, so both name fields are derived from this empty
        // string there.
        String name = "";

        // The scheme is chosen by the presence of the "xml" key, not by its value.
        boolean xmlAsset = attributes.containsKey("xml");
        if (xmlAsset) {
            mSource = attributes.getString("src", "");
            mType = Type.fromKey(attributes.getString("type", "unknown"));
            mTag = attributes.getString("tag", "");

            mSourceName = attributes.getString("resource", "");
            mSourceOption = attributes.getString("value", "");

            mThumbnailName = attributes.getString("thumbnail", "");
            // The xml scheme fixes one thumbnail at one frame per second, no color change and no
            // download.
            mThumbnailCount = 1;
            mThumbnailFramePerSeconds = 1;

            mChangeType = ColorPresetItem.ChangeType.NONE;

            mDownloadable = false;

        } else {
            name = attributes.getString("name", "");
            mSource = attributes.getString("src", "");
            mType = Type.fromKey(attributes.getString("type", "unknown"));
            mTag = attributes.getString("tag", "");

            mSourceName = attributes.getString("src-name", "");
            mSourceOption = attributes.getString("src-option", "");

            mThumbnailName = attributes.getString("thumb-name", "");
            mThumbnailCount = attributes.getInt("thumb-count", 1);
            mThumbnailFramePerSeconds = attributes.getInt("thumb-preferred-fps", 1);

            // ChangeType.fromKey maps any unmatched key to NONE.
            mChangeType = ChangeType.fromKey(attributes.getString("color-change"));

            mDownloadable = attributes.getBoolean("downloadable");
        }

        mName = GlobalResource.getLocalizedFormatName(name, true);
        mLocalizedName = GlobalResource.getLocalizedFormatName(name, false);

        // A fresh map keeps options from an earlier init from carrying over.
        mSourceOptionMap = OptionMap.getMap();
        if (mSourceOption.length() > 0) {
            // "duration=2.5&scale=1.5" gives duration "2.5" and scale "1.5"; a part without '=' is
            // skipped, and "a=b=c" keeps only "b" for "a".
            String[] sourceOptions = mSourceOption.split("&");

            for (String oneStringOption : sourceOptions) {
                String[] stringOption = oneStringOption.split("=");

                if (stringOption.length >= 2) {
                    String key = stringOption[0];
                    String value = stringOption[1];

                    mSourceOptionMap.put(key, value);
                }
            }
        }

        if (mSourceOptionMap.containsKey("duration")) {
            // A duration of 2.5 here makes getSourceCount() return 75.
            mSourceDuration = Time.valueSecondsOf(mSourceOptionMap.getDouble("duration"));
        } else {
            mSourceDuration = Time.valueSecondsOf(1.0);
        }

        if (mSourceOptionMap.containsKey("scale")) {
            mSourceScale = mSourceOptionMap.getFloat("scale");
        } else {
            mSourceScale = 1.0f;
        }

        // Without "premium", mItemType keeps whatever value it already had.
        if (attributes.containsKey("premium")) {
            mItemType = ItemType.from((String) attributes.get("premium"));
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // update attributes
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void initGroup(ColorPresetGroup group) {
        mGroup = group;
    }

    ////////////////
    // Getter
    ////////////////

    public boolean isCacheSourceFileExist() {

        // get source count from duration and fps
        int sourceCount = getSourceCount();
        // With frames expected, the cache holds the source when its directory has at least
        // getSourceCount() files other than .webm, assetInfo.par and expired.timestamp. A
        // one-second source needs 30 files, and a missing directory lists null and counts as 0.
        if (sourceCount > 0) {

            // get count of image in cache directory
            String sourceDirPath = WebCacheString.directoryPath(getSource());
            int sourceFileCount = 0;
            String[] fileNames = new File(sourceDirPath).list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    if (fileName.contains(".webm")
                            || fileName.contains("assetInfo.par")
                            || fileName.contains("expired.timestamp")) {
                        continue;
                    }
                    sourceFileCount++;
                }
            }

            return sourceFileCount >= sourceCount;
        } else {
            // With no frame count, a single "<source>_0.jpg" file in the cache decides the result.
            return WebCache.existCachePath(getSource(), getSource() + "_0.jpg");
        }
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // getter
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isDropper() {
        return mType == Type.DROPPER;
    }

    public boolean isGradation() {
        // Only VERTICAL counts as a gradation.
        return mType == Type.VERTICAL;
    }

    ////////////////
    // Getter
    ////////////////

    @Override
    public boolean isObtained() {
        // Items never count as obtained.
        return false;
    }

    public boolean isPalette() {
        return mType == Type.PALETTE;
    }

    ////////////////
    // Getter
    ////////////////

    public boolean isPattern() {
        return mType == Type.PATTERN;
    }

    public boolean isSolid() {
        return mType == Type.SOLID;
    }

    ////////////////
    // Getter
    ////////////////

    public boolean isTexture() {
        return mType == Type.TEXTURE;
    }

    ////////////////
    // Updating
    ////////////////

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    ////////////////
    // Getter
    ////////////////

    public boolean isVideo() {
        return mType == Type.VIDEO;
    }

    @Override
    public String toString() {
        // The group is printed through its own toString().
        return "ColorPresetItem{" +
                "mGroup=" + mGroup +
                ", mTag='" + mTag + '\'' +
                ", mType=" + mType +
                ", mName='" + mName + '\'' +
                ", mLocalizedName='" + mLocalizedName + '\'' +
                ", mItemType='" + mItemType + '\'' +
                ", mChangeType=" + mChangeType +
                ", mSource='" + mSource + '\'' +
                ", mSourceName='" + mSourceName + '\'' +
                ", mSourceOption='" + mSourceOption + '\'' +
                ", mSourceDuration='" + mSourceDuration + '\'' +
                ", mSourceScale='" + mSourceScale + '\'' +
                ", mDownloadable=" + mDownloadable +
                ", mThumbnailName='" + mThumbnailName + '\'' +
                ", mThumbnailCount=" + mThumbnailCount +
                ", mThumbnailFramePerSeconds=" + mThumbnailFramePerSeconds +
                '}';
    }

    public void updateSourceName(String sourceName) {
        // Only GLASS, SOLID, PALETTE and DROPPER react, and other types keep their source name.
        // For GLASS a number is normalised with %f ("0.5" becomes "0.500000"), while "none",
        // "default" and non-numeric text are kept as given.
        if (mType == Type.GLASS) {
            if (sourceName.contains("none") || sourceName.contains("default")) {
                mSourceName = sourceName;
            } else {
                try {
                    mSourceName = String.format(Locale.US, "%f", Float.valueOf(sourceName));
                } catch (NumberFormatException e) {
                    mSourceName = sourceName;
                }
            }
        }

        if (mType == Type.SOLID) {
            mSourceName = sourceName;
        }

        // Palette and dropper items are also renamed to the new source name.
        if (mType == Type.PALETTE || mType == Type.DROPPER) {
            mSourceName = sourceName;
            mName = sourceName;
        }
    }

    ////////////////
    // Static
    ////////////////

    public static OptionMap defaultDropperColorAttributes(int color) {
        GLColorComponents components = GLColorComponents.color(color);

        // The name gets the '#'-prefixed color string and src-name the plain one, matching
        // getColor(), which adds '#' itself.
        OptionMap defaultAttributes = OptionMap.getMap(
                "type", "dropper",
                "name", components.toColorString("#"),
                "tag", "0",

                "src-name", components.toColorString(),
                "src-option", "",

                "color-change", "none",

                "downloadable", false
        );

        return defaultAttributes;
    }

    public static OptionMap defaultGlassAttributes(float blurStrength) {

        // With src-name stored through %f, getBlurStrength() can parse it back.
        OptionMap defaultAttributes = OptionMap.getMap(
                "type", "glass",
                "name", "glass",
                "tag", "0",

                "src-name", String.format(Locale.US, "%f", blurStrength),
                "src-option", "",

                "color-change", "none",

                "downloadable", false
        );

        return defaultAttributes;
    }

    public static float defaultBlurStrength() {
        // This is the strength used when a GLASS source name holds "none" or "default".
        return 0.80f;
    }

    public static OptionMap defaultNoneAttributes() {
        // The result is a GLASS item with src-name "none", so its blur strength falls back to
        // defaultBlurStrength().
        OptionMap defaultAttributes = OptionMap.getMap(
                "type", "glass",
                "name", "glass",
                "tag", "0",

                "src-name", "none",
                "src-option", "",

                "color-change", "none",

                "downloadable", false
        );

        return defaultAttributes;
    }

    public static OptionMap defaultPaletteColorAttributes(int color) {
        GLColorComponents components = GLColorComponents.color(color);

        OptionMap defaultAttributes = OptionMap.getMap(
                "type", "palette",
                "name", components.toColorString("#"),
                "tag", "0",

                "src-name", components.toColorString(),
                "src-option", "",

                "color-change", "none",

                "downloadable", false
        );

        return defaultAttributes;
    }

    public static OptionMap defaultTypeNameAttributes(String type, String name) {
        // The given name serves as name, tag and src-name alike.
        OptionMap defaultAttributes = OptionMap.getMap(
                "type", type,
                "name", name,
                "tag", name,
                "src-name", name,
                "src-option", "",
                "color-change", "none",

                "downloadable", false
        );

        return defaultAttributes;
    }

    /**
     * Maps the "color-change" key to a constant; COLOR's key is "solid".
     */
    public enum ChangeType {

        NONE("none", 0),
        HUE("hue", 1),
        COLOR("solid", 2),
        ;

        private String mKey;
        private int mValue;

        ChangeType(String key, int value) {
            mKey = key;
            mValue = value;
        }

        /**
         * The match is exact and case-sensitive, and any unmatched key gives NONE.
         */
        public static ChangeType fromKey(String key) {
            for (ChangeType type : ChangeType.values()) {
                if (type.asKey().contentEquals(key)) {
                    return type;
                }
            }
            return ChangeType.NONE;
        }

        public String asKey() {
            return mKey;
        }

        public int asValue() {
            return mValue;
        }
    }

    /**
     * Maps the "type" key to a constant with a numeric value; UNKNOWN alone is -1.
     */
    public enum Type {

        UNKNOWN("unknown", -1),

        GLASS("glass", 0),
        SOLID("solid", 1),
        PALETTE("palette", 2),
        DROPPER("dropper", 3),
        PATTERN("pattern", 4),
        VERTICAL("vertical", 5),
        TEXTURE("texture", 6),
        VIDEO("video", 7),
        ;

        private String mKey;
        private int mValue;

        Type(String key, int value) {
            mKey = key;
            mValue = value;
        }

        public static Type fromKey(String key) {
            for (Type type : Type.values()) {
                // The match ignores case, so "Solid" gives SOLID; any unmatched key gives UNKNOWN.
                if (type.asKey().equalsIgnoreCase(key)) {
                    return type;
                }
            }

            return Type.UNKNOWN;
        }

        public String asFlurryString() {
            if (GLASS == this) {
                return "Blur";
            } else if (SOLID == this) {
                return "Color";
            } else if (PALETTE == this) {
                return "Palette";
            } else if (DROPPER == this) {
                return "Eyedropper";
            } else if (PATTERN == this) {
                return "Pattern";
            } else if (VERTICAL == this) {
                return "Style";
            } else if (TEXTURE == this) {
                return "Texture";
            } else if (VIDEO == this) {
                return "AnimatedBackground";
            }

            // Only UNKNOWN reaches here, giving "UNKNOWN".
            return toString();
        }

        public int asInt() {
            return mValue;
        }

        public String asKey() {
            return mKey;
        }

        public Type asShowingType() {
            // Color types and UNKNOWN show as SOLID, and every other type shows as itself: PALETTE
            // gives SOLID and GLASS gives GLASS.
            if (!hasColor() && this != UNKNOWN) {
                return this;
            }
            return SOLID;
        }

        public int asValue() {
            return mValue;
        }

        public boolean hasAngleControl() {
            return VERTICAL == this;
        }

        public boolean hasBlurStrength() {
            return GLASS == this;
        }

        public boolean hasColor() {
            // These three are exactly the types whose source name is read as a hex color.
            return SOLID == this || PALETTE == this || DROPPER == this;
        }

        public boolean hasHueControl() {
            return PATTERN == this || TEXTURE == this || VIDEO == this;
        }

        public boolean hasResource() {
            // GLASS, the color types and UNKNOWN have no resource.
            return (PATTERN == this || VERTICAL == this || TEXTURE == this || VIDEO == this);
        }

        public boolean hasScaleControl() {
            return TEXTURE == this || VIDEO == this;
        }
    }
}
