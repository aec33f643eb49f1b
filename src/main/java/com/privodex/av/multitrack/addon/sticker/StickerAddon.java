/*
 * Holds the state of one sticker overlay on a multitrack timeline: name, size and ratio, asset
 * type, blend and color settings, opacity, hue, flip, a 3D transform and optional in and out
 * transform animations. State is loaded by initParsable, which first merges the grouped sub-maps
 * under "extra" into one flat option map and then reads each key named by StickerParsableKey.
 * appendExtraTo writes the same groups back as tags, so the write path and the read path must be
 * changed together. Setters for transform, opacity, time range, speed and animate-enabled keep the
 * in and out animations consistent with the base state. getGLProcessInfoMap packs the current
 * values into an OptionMap for the render filter.
 */
package com.privodex.av.multitrack.addon.sticker;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.lang.transform.Transform3DAnimationCreator;
import com.privodex.preset.sticker.item.StickerPresetItem;

import java.util.HashMap;

public class StickerAddon extends Addon implements Cloneable {

    /**
     * Kind of asset behind the sticker; each constant carries the integer that is written as
     * asset-type in sticker-data and read back through fromInt.
     */
    public enum Type {
        GIF(0),
        VIDEO(1),
        SEQUENCE(2);

        public int value;

        private Type(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants; any unmatched value, for example 7 or -1, falls back to
         * VIDEO instead of throwing.
         */
        public static Type fromInt(int value) {
            for (Type fromValue : Type.values()){
                if (fromValue.value == value) {
                    return fromValue;
                }
            }
            // VIDEO is also the default set by the no-arg constructor, so an unknown stored type
            // behaves like a freshly built sticker.
            return VIDEO;
        }

        public int asInt() {
            return value;
        }

        public boolean isSequence() {
            return this == SEQUENCE;
        }

        public boolean isVideo() {
            return this == VIDEO;
        }
    }

    /**
     * Overlay 컨텐츠의 이름
     */
    protected String mName;

    /**
     * 스티커 컨텐츠의 크기.
     */
    protected AGSize mSize;

    /**
     * 스티커 컨텐츠의 비율.
     */
    protected AGRatio mRatio;

    /**
     * 스티커로 사용된 에셋의 타입.
     * 에셋이 GIF 인지 Video 인지 Image Sequence 인지에 대한 정보.
     */
    protected Type mAssetType;

    /**
     * 스티커의 메인 블렌드 모드.
     */
    protected BlendMode mBlendMode;

    /**
     * 컨텐츠의 컬러 타입.
     */
    protected StickerPresetItem.ColorType mColorType;

    /**
     * 컨텐츠의 디폴트 컬러.
     */
    protected String mColorDefault;

    /**
     * User-chosen color; getColor returns it only for COLOR or COLOR_PALETTE types and falls back
     * to mColorDefault when it is null.
     */
    protected String mColor;

    /**
     * 컨텐츠의 배경 컬러.
     */
    protected String mBackgroundColor;

    /**
     * 스티커 에셋의 알파를 스티커 필터에 적용할지에 대한 여부.
     */
    protected boolean mAlphaEnabled;

    /**
     * 애니메이션 기능 사용 유무
     */
    protected boolean mAnimateEnabled;

    /**
     * 스티커의 기본 지속시간.
     */
    protected Time mDefaultDuration;

    /**
     * 에셋의 3D 트랜스폼 정보.
     */
    protected Transform3D mTransform3D;

    /**
     * 스티커 컨텐츠에 적용할 인 애니메이션 정보
     */
    protected Transform3DAnimation mTransformAnimationIn;

    /**
     * 스티커 컨텐츠에 적용할 아웃 애니메이션 정보
     */
    protected Transform3DAnimation mTransformAnimationOut;

    /**
     * 에셋 반전 여부.
     */
    protected boolean mFlip;

    /**
     * 스티커 에셋을 선택하였을 때 기본적으로 적용되는 투명도 적용 여부.
     * 선택되지 않은 경우 투명도에 0.6 을 곱한다.
     */
    protected boolean mSelectedAlpha;

    /**
     * 스티커 에셋의 기본 투명도.
     */
    protected Double mOpacity;

    /**
     * Hue read from the "hue" key as a string and passed to the render filter under "hue"; both
     * initializers set it to 0.0.
     */
    protected Double mHue;

    /**
     * Path taken from the thumb-cover-path key and returned by getThumbCoverPath; nothing in this
     * class resets it.
     */
    protected String mCoverPath;

    /**
     * 스티커 이미지 에셋을 리턴한다. 기본 구현은 null 을 리턴한다.
     */
    public TrackImageSource getImageSource(String mountPath, boolean save) {
        return null;
    }

    /**
     * 스티커의 폴더 경로를 리턴한다. 기본 구현은 null 을 리턴한다.
     */
    public String getSourceDirPath() {
        return null;
    }

    // 추가적인 키워드에 대한 값을 맵으로 반환 (기본 구현은 null)
    public HashMap<String, Object> getParsableMap() { return null; }

    public String getName() {
        return mName;
    }

    public String getThumbCoverPath() {
        return mCoverPath;
    }

    public AGSize getSize() {
        return mSize;
    }

    public AGRatio getRatio() {
        return mRatio;
    }

    public Type getAssetType() {
        return mAssetType;
    }

    public BlendMode getBlendMode() {
        return mBlendMode;
    }

    public StickerPresetItem.ColorType getColorType() {
        return mColorType;
    }

    public String getColorDefault() {
        return mColorDefault;
    }

    public String getColor() {
        // Only the two color types yield a value: with COLOR and mColor null but mColorDefault
        // "#fff", the result is "#fff"; with NONE the result is null even when mColor is set.
        if (mColorType == StickerPresetItem.ColorType.COLOR || mColorType == StickerPresetItem.ColorType.COLOR_PALETTE) {
           return mColor != null ? mColor : mColorDefault;
        }

        return null;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public Double getHue() {
        return mHue;
    }

    /**
     * Boxes the primitive flag; getGLProcessInfoMap stores this Boolean under alpha_enabled.
     */
    public Boolean getAlphaEnabled() {
        return mAlphaEnabled;
    }

    public boolean getAnimateEnabled() { return mAnimateEnabled; }

    public Time getDefaultDuration() {
        return mDefaultDuration;
    }

    public Transform3D getTransform3D() {
        return mTransform3D;
    }

    /**
     * Initialize.
     */
    public StickerAddon(OptionMap option) {
        // Unlike the no-arg constructor, this one sets none of the sticker defaults itself.
        super(option);
    }

    /**
     * Initialize.
     */
    public StickerAddon() {
        super();

        // 컨텐츠에 대한 디폴트 값들을 셋팅
        mName = "";
        // A non-null size is needed because clone and toSizeDataParsableString dereference mSize
        // without a null check.
        mSize = AGSize.zero();

        mAssetType = Type.VIDEO;
        mColorType = StickerPresetItem.ColorType.NONE;
        mAlphaEnabled = true;
        mAnimateEnabled = true;
        // Selected by default, so getRenderingOpacity returns mOpacity unchanged until
        // setSelectedAlpha(false).
        mSelectedAlpha = true;

        mFlip = false;
        mOpacity = 1.0;
        mHue = 0.0;
    }

    @Override
    public StickerAddon clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy; the lines below replace the mutable members with their
        // own clones so later edits to the copy's size, ratio, duration, transform or animations
        // do not reach this instance.
        StickerAddon copy = (StickerAddon) super.clone();

        // Any exception from a member clone is printed and swallowed, so the copy is still
        // returned with only the fields assigned before the failure replaced.
        try {
            // 범용 정보
            copy.mName = mName;
            // mSize is cloned without a null check; a null here throws and ends in the catch
            // below, leaving the later fields uncopied.
            copy.mSize = mSize.clone();
            if (mRatio != null) copy.mRatio = mRatio.clone();
            copy.mAssetType = mAssetType;
            copy.mBlendMode = mBlendMode;

            // GL Filter 관련 정보
            copy.mFlip = mFlip;
            copy.mColorType = mColorType;
            if (mColorDefault != null) copy.mColorDefault = new String(mColorDefault);
            copy.mHue = mHue;
            copy.mOpacity = mOpacity;
            copy.mSelectedAlpha = mSelectedAlpha;

            // 기타
            copy.mAlphaEnabled = mAlphaEnabled;
            copy.mAnimateEnabled = mAnimateEnabled;
            if (mDefaultDuration != null) copy.mDefaultDuration = mDefaultDuration.clone();
            // mSpeed is declared outside this class and copied here together with the animation
            // timing state it affects.
            copy.mSpeed = mSpeed;
            if (mTransform3D != null) copy.mTransform3D = mTransform3D.clone();

            // 애니메이션 관련 데이터
            if (mTransformAnimationIn != null) copy.mTransformAnimationIn = mTransformAnimationIn.clone();
            if (mTransformAnimationOut != null) copy.mTransformAnimationOut = mTransformAnimationOut.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copy;
    }

    @Override
    public void initParsable(ParsableMap option) {
        // Defaults are reset before reading so a reused instance does not keep values from an
        // earlier parse; mAssetType, mBlendMode, mColor, mBackgroundColor and mCoverPath are not
        // reset and keep earlier values when their keys are absent.
        super.initParsable(option);

        // 컨텐츠에 대한 디폴트 값들을 셋팅
        mName = "";
        mSize = AGSize.zero();

        mColorType = StickerPresetItem.ColorType.NONE;
        mAlphaEnabled = true;
        mAnimateEnabled = true;
        mSelectedAlpha = true;

        mFlip = false;
        mOpacity = 1.0;
        mHue = 0.0;

        // Data 태그내 값들의 정보를 얻어온다.
        if (option.containsKey("extra")) {
            OptionMap extra = (OptionMap) option.get("extra");

            if (extra.containsKey("sticker-data")) {
                OptionMap stickerDataOption = (OptionMap) extra.get("sticker-data");
                if (stickerDataOption != null) {
                    option.putAll(stickerDataOption);
                }
            }

            if (extra.containsKey("size-data")) {
                OptionMap sizeDataOption = (OptionMap) extra.get("size-data");
                if (sizeDataOption != null) {
                    option.putAll(sizeDataOption);
                }
            }

            if (extra.containsKey("color-data")) {
                OptionMap colorDataOption = (OptionMap) extra.get("color-data");
                if (colorDataOption != null) {
                    option.putAll(colorDataOption);
                }
            }

            if (extra.containsKey("transform-data")) {
                OptionMap transformDataOption = (OptionMap) extra.get("transform-data");
                if (transformDataOption != null) {
                    // transform-data is stored whole under "transform" rather than merged, because
                    // its attributes describe one Transform3D that is built from the map further
                    // down.
                    option.put("transform", transformDataOption);
                }
            }

            if (extra.containsKey("asset-data")) {
                OptionMap assetDataOption = (OptionMap) extra.get("asset-data");
                if (assetDataOption != null) {
                    option.putAll(assetDataOption);
                }
            }

            if (extra.containsKey("source-data")) {
                OptionMap sourceDataOption = (OptionMap) extra.get("source-data");
                if (sourceDataOption != null) {
                    option.putAll(sourceDataOption);
                }
            }

            if (extra.containsKey("loop-data")) {
                OptionMap loopDataOption = (OptionMap) extra.get("loop-data");
                if (loopDataOption != null) {
                    option.putAll(loopDataOption);
                }
            }

            if (extra.containsKey("animation-default")) {
                OptionMap animateDataOption = (OptionMap) extra.get("animation-default");
                if (animateDataOption != null) {
                    option.putAll(animateDataOption);
                }
            }

            // in 애니메이션 데이터는 OptionMap 그대로 저장한다.
            if (extra.containsKey("animation-in")) {
                OptionMap transformDataOption = (OptionMap) extra.get("animation-in");
                if (transformDataOption != null) {
                    option.put("animation-in", transformDataOption);
                }
            }

            // out 애니메이션 데이터는 OptionMap 그대로 저장한다.
            if (extra.containsKey("animation-out")) {
                OptionMap transformDataOption = (OptionMap) extra.get("animation-out");
                if (transformDataOption != null) {
                    option.put("animation-out", transformDataOption);
                }
            }
        }

        // From here each field is assigned only when its key is present, so an absent key keeps
        // the default set above.
        if (containsKey(option, StickerParsableKey.NAME)) {
            mName = (String) getObject(option, StickerParsableKey.NAME);
        }

        if (containsKey(option, StickerParsableKey.BLEND_MODE)) {
            String blendModeString = (String) getObject(option, StickerParsableKey.BLEND_MODE);
            if (blendModeString != null) {
                mBlendMode = BlendMode.fromString(blendModeString);
            }
        }

        if (containsKey(option, StickerParsableKey.COLOR_TYPE)) {
            String colorTypeString = (String) getObject(option, StickerParsableKey.COLOR_TYPE);
            if (colorTypeString != null) mColorType = StickerPresetItem.ColorType.fromString(colorTypeString);
        }

        if (containsKey(option, StickerParsableKey.DEFAULT_COLOR)) {
            mColorDefault = (String) getObject(option, StickerParsableKey.DEFAULT_COLOR);
        }

        if (containsKey(option, StickerParsableKey.COLOR)) {
            mColor = (String) getObject(option, StickerParsableKey.COLOR);
        }

        if (containsKey(option, StickerParsableKey.BACKGROUND_COLOR)) {
            mBackgroundColor = (String) getObject(option, StickerParsableKey.BACKGROUND_COLOR);
        }

        if (containsKey(option, StickerParsableKey.HUE)) {
            // Hue arrives as a string; a non-numeric value throws NumberFormatException out of
            // initParsable.
            String hueString = (String) getObject(option, StickerParsableKey.HUE);
            if (hueString != null) mHue = Double.parseDouble(hueString);
        }

        // The transform is read before the animations because createAnimation builds each
        // animation from the current mTransform3D.
        if (containsKey(option, StickerParsableKey.TRANSFORM)) {
            Object transformObject = getObject(option, StickerParsableKey.TRANSFORM);

            // Accepts either a ready Transform3D or the OptionMap stored from transform-data; any
            // other type is ignored.
            if (transformObject instanceof Transform3D) {
                setTransform3D((Transform3D) transformObject);

            } else if (transformObject instanceof OptionMap) {
                OptionMap transformOptionMap = (OptionMap) transformObject;
                setTransform3D(new Transform3D(transformOptionMap));
            }
        }

        if (containsKey(option, StickerParsableKey.ALPHA_ENABLED)) {
            Object enabledOptionObject = getObject(option, StickerParsableKey.ALPHA_ENABLED);

            // Accepts the string form, such as "true", or a Boolean object; any other non-null
            // type fails the cast.
            if (enabledOptionObject instanceof String) {
                mAlphaEnabled = Boolean.parseBoolean((String) enabledOptionObject);

            } else {
                mAlphaEnabled = (Boolean) enabledOptionObject;
            }
        }

        if (containsKey(option, StickerParsableKey.ANIMATION_IN)) {
            // Built through createAnimation, so it is relative to the transform parsed just above.
            OptionMap animationInOption = (OptionMap) getObject(option, StickerParsableKey.ANIMATION_IN);
            if (animationInOption != null) mTransformAnimationIn = createAnimation(animationInOption);
        }

        if (containsKey(option, StickerParsableKey.ANIMATION_OUT)) {
            OptionMap animationOutOption = (OptionMap) getObject(option, StickerParsableKey.ANIMATION_OUT);
            if (animationOutOption != null) mTransformAnimationOut = createAnimation(animationOutOption);
        }

        if (containsKey(option, StickerParsableKey.SIZE)) {
            String sizeString = (String) getObject(option, StickerParsableKey.SIZE);
            // The size string format is whatever AGSize.fromString accepts.
            if (sizeString != null) mSize = AGSize.fromString(sizeString);
        }

        if (containsKey(option, StickerParsableKey.RATIO)) {
            String ratioString = (String) getObject(option, StickerParsableKey.RATIO);

            // ratio 는 "w:h" 형식의 문자열
            if (ratioString != null) {
                // For "16:9" the parts are "16" and "9", giving AGRatio(16, 9); a string without
                // ':' throws ArrayIndexOutOfBoundsException and non-integers throw
                // NumberFormatException.
                String[] ratios = ratioString.split(":");
                int w = Integer.parseInt(ratios[0]);
                int h = Integer.parseInt(ratios[1]);

                mRatio = new AGRatio(w, h);
            }
        }

        if (containsKey(option, StickerParsableKey.FLIP)) {
            String flipString = (String) getObject(option, StickerParsableKey.FLIP);
            if (flipString != null) mFlip = Boolean.parseBoolean(flipString);
        }

        if (containsKey(option, StickerParsableKey.ASSET_TYPE)) {
            String assetTypeString = (String) getObject(option, StickerParsableKey.ASSET_TYPE);
            // The value is an integer string, e.g. "2" gives SEQUENCE; numbers outside 0 to 2
            // become VIDEO through fromInt.
            if (assetTypeString != null) mAssetType = Type.fromInt(Integer.parseInt(assetTypeString));
        }

        if (containsKey(option, StickerParsableKey.SPEED)) {
            String speedString = (String) getObject(option, StickerParsableKey.SPEED);
            // Assigned directly instead of through setSpeed, so animation time ranges are not
            // refreshed here.
            if (speedString != null) mSpeed = Double.parseDouble(speedString);
        }

        if (containsKey(option, StickerParsableKey.OPACITY)) {
            String opacityString = (String) getObject(option, StickerParsableKey.OPACITY);
            if (opacityString != null) mOpacity = Double.parseDouble(opacityString);
        }

        if (containsKey(option, StickerParsableKey.THUMB_COVER_PATH)) {
            String thumbCoverPatehString = (String) getObject(option, StickerParsableKey.THUMB_COVER_PATH);
            if (thumbCoverPatehString != null) mCoverPath = thumbCoverPatehString;
        }

        if (containsKey(option, StickerParsableKey.ANIMATE_ENABLED)) {
            String animateEnabledString = (String) getObject(option, StickerParsableKey.ANIMATE_ENABLED);
            if (animateEnabledString != null) mAnimateEnabled = Boolean.parseBoolean(animateEnabledString);
        }
    }

    // 지정된 key 값이 존재하는지 여부를 반환한다
    protected boolean containsKey(OptionMap option, StickerParsableKey key) {
        // Lookups use the enum's dash-separated string, e.g. StickerParsableKey.BLEND_MODE looks
        // up "blend-mode".
        return option.containsKey(key.toString());
    }

    // 지정된 key 값의 object 를 반환한다
    protected Object getObject(OptionMap option, StickerParsableKey key) {
        return option.get(key.toString());
    }

    /**
     * OptionMap 으로 부터 에니메이션 인스턴스를 생성한다.
     */
    protected Transform3DAnimation createAnimation(OptionMap animateOption) {
        // The animation is created relative to mTransform3D, so the transform should be set before
        // this is called.
        return Transform3DAnimationCreator.transform3DAnimation(mTransform3D, animateOption);
    }

    /**
     * Timerange 를 설정하였을 때 애니메이션의 시간도 같이 동기화 시킨다.
     */
    @Override
    public void setTimeRange(TimeRange newTimeRange) {
        // The base range is stored first, before refreshAnimationTimeRange reads the natural time
        // range.
        super.setTimeRange(newTimeRange);

        // 길이가 0.2 초 미만이면 애니메이션을 사용하지 않는다.
        if (newTimeRange.getDuration().getSeconds() < 0.2) {
            mTransformAnimationIn = null;
            mTransformAnimationOut = null;

        } else {
            refreshAnimationTimeRange();
        }
    }

    @Override
    public boolean appendExtraEnabled() {
        return true;
    }

    @Override
    public void appendExtraTo(Data data) {
        // Tags are written under the same group names that initParsable merges from "extra":
        // sticker-data, size-data, color-data, transform-data and animation-default, then the
        // optional animation-in and animation-out.
        data.appendTabString(toDefaultDataParsableString());
        data.appendTabString(toSizeDataParsableString());
        data.appendTabString(toColorDataParsableString());
        data.appendTabString(toTransformDataParsableString());
        data.appendTabString(toAnimateDataParsableString());

        // in, out 에셋만 조건부로 추가 한다.
        String inString = toAnimateInDataParsableString();
        if (inString != null) data.appendTabString(inString);

        // in, out 에셋만 조건부로 추가 한다.
        String outString = toAnimateOutDataParsableString();
        if (outString != null) data.appendTabString(outString);
    }

    protected String toDefaultDataParsableString() {
        // Escapes '&' before the apostrophe so the '&' inside "&apos;" is not escaped again;
        // "Tom's & Co" becomes "Tom&apos;s &amp; Co", and a null name is written as the text
        // "null".
        String nameString = mName != null ? mName.replace("&", "&amp;").replace("'", "&apos;") : null;
        String parsableDescription = "<sticker-data name='" + nameString + "' ";
        // Written as the enum's integer, e.g. SEQUENCE gives asset-type='2', which initParsable
        // turns back with Type.fromInt.
        parsableDescription += "asset-type='" + mAssetType.asInt() + "' ";
        parsableDescription += "opacity='" + mOpacity + "' ";
        parsableDescription += "flip='" + mFlip + "' ";
        parsableDescription += "/>";

        return parsableDescription;
    }

    // 현재 콘텐츠의 크기를 문자열로 반환
    protected String toSizeDataParsableString() {
        String sizeString = mSize.toString();
        // The ratio attribute is left out when no ratio is set; initParsable reads it back by
        // splitting on ':'.
        String ratioString = mRatio != null ? mRatio.toString() : null;

        String parsableDescription = "<size-data size='" + sizeString + "' ";
        if (ratioString != null) {
            parsableDescription += "ratio='" + ratioString + "' ";
        }
        parsableDescription += "/>";

        return parsableDescription;
    }

    // 현재 콘텐츠의 컬러 정보를 문자열로 반환
    protected String toColorDataParsableString() {
        // Each optional color attribute is left out when null, so reparsing leaves that field
        // unchanged; color type and blend mode are dereferenced without a null check.
        String parsableDescription = "<color-data color-type='" + mColorType.toString() + "' ";
        if (mColorDefault != null) parsableDescription += "default-color='" + mColorDefault + "' ";
        if (mColor != null) parsableDescription += "color='" + mColor + "' ";
        if (mBackgroundColor != null) parsableDescription += "background-color='" + mBackgroundColor + "' ";
        parsableDescription += "alpha-enabled='" + mAlphaEnabled + "' ";
        parsableDescription += "hue='" + mHue + "' ";
        parsableDescription += "blend-mode='" + mBlendMode.asInt() + "' ";
        parsableDescription += "/>";

        return parsableDescription;
    }

    // 현재 콘텐츠의 3차원 트랜스폼 정보를 문자열로 반환
    protected String toTransformDataParsableString() {
        // The attributes come from Transform3D.toParsableString and are read back as an OptionMap
        // under "transform" and passed to new Transform3D(map).
        String parsableDescription = "<transform-data " + mTransform3D.toParsableString() + "/>";
        return parsableDescription;
    }

    // 현재 콘텐츠의 애니메이션에 대한 기본 정보를 문자열로 반환
    protected String toAnimateDataParsableString() {
        String parsableDescription = "<animation-default animate-enabled='" + mAnimateEnabled + "' />";
        return parsableDescription;
    }

    // 현재 콘텐츠의 인 애니메이션 정보를 문자열로 반환
    protected String toAnimateInDataParsableString() {
        // Stays null when there is no in animation, which tells appendExtraTo to skip the tag.
        String parsableDescription = null;

        if (mTransformAnimationIn != null) {
            parsableDescription = "<animation-in " + mTransformAnimationIn.parsableDescription();
            parsableDescription += " />";
        }

        return parsableDescription;
    }

    // 현재 콘텐츠의 아웃 애니메이션 정보를 문자열로 반환
    protected String toAnimateOutDataParsableString() {
        // Stays null when there is no out animation, which tells appendExtraTo to skip the tag.
        String parsableDescription = null;

        if (mTransformAnimationOut != null) {
            parsableDescription = "<animation-out " + mTransformAnimationOut.parsableDescription();
            parsableDescription += " />";
        }

        return parsableDescription;
    }

    public boolean hasAnimation() {
        return hasAnimationIn() || hasAnimationOut();
    }

    public boolean hasAnimationIn() {
        return mTransformAnimationIn != null;
    }

    public boolean hasAnimationOut() {
        return mTransformAnimationOut != null;
    }

    public Transform3DAnimation getAnimationIn() {
        return mTransformAnimationIn;
    }

    public Transform3DAnimation getAnimationOut() {
        return mTransformAnimationOut;
    }

    public void resetAnimation() {
        // Clears both animations without touching mAnimateEnabled.
        mTransformAnimationIn = null;
        mTransformAnimationOut = null;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public void setTransform3D(Transform3D transform3D) {
        mTransform3D = transform3D;

        /**
         * 트랜스폼이 변경될 경우 In, Out 애니메이션의 값들이 영향을 받기 때문에 이를 갱신한다.
         */
        if (mTransformAnimationIn != null) {
            // For IN the derived transform is passed first and the new base second; for OUT below
            // the order is reversed, matching the opacity pairs in setOpacity (0 to opacity for
            // in, opacity to 0 for out).
            Transform3D toTransformIn = mTransformAnimationIn.getAnimationTransform(mTransform3D, Transform3DAnimation.InOutType.IN);
            mTransformAnimationIn.setTransform3D(toTransformIn, mTransform3D);
        }

        if (mTransformAnimationOut != null) {
            Transform3D fromTransformOut = mTransformAnimationOut.getAnimationTransform(mTransform3D, Transform3DAnimation.InOutType.OUT);
            mTransformAnimationOut.setTransform3D(mTransform3D, fromTransformOut);
        }
    }

    public void setAnimationIn(Transform3DAnimation transform3DAnimation) {
        mTransformAnimationIn = transform3DAnimation;
    }

    public void setAnimationOut(Transform3DAnimation transform3DAnimation) {
        mTransformAnimationOut = transform3DAnimation;
    }

    public void setAnimateEnabled(boolean animateEnabled) {
        // Turning animation off drops both animations; turning it on again does not recreate them.
        mAnimateEnabled = animateEnabled;

        if (!animateEnabled) {
            mTransformAnimationIn = null;
            mTransformAnimationOut = null;
        }
    }

    public void setColorType(StickerPresetItem.ColorType colorType) {
        mColorType = colorType;
    }

    public void setOpacity(double opacity) {
        // With opacity 0.8 the in animation fades 0.0 to 0.8, the out animation 0.8 to 0.0, and
        // both record 0.8 as their origin opacity.
        mOpacity = opacity;

        // 투명도 설정시 인/아웃 애니메이션 오파시티 값도 동기화
        if (hasAnimationIn()) mTransformAnimationIn.setOpacity(0.0, opacity);
        if (hasAnimationIn()) mTransformAnimationIn.setOriginOpacity(opacity);
        if (hasAnimationOut()) mTransformAnimationOut.setOpacity(opacity, 0.0);
        if (hasAnimationOut()) mTransformAnimationOut.setOriginOpacity(opacity);
    }

    /**
     * 스티커 컨텐츠 선택 하였을 때 투명도 값 적용을 위한 기능.
     */
    public void setSelectedAlpha(boolean selectedAlpha) {
        mSelectedAlpha = selectedAlpha;
    }

    public double getOpacity() {
        return mOpacity;
    }

    public void setHue(double hue) {
        mHue = hue;
    }

    public void setFlip(boolean flip) {
        mFlip = flip;
    }

    /**
     *  트랙 렌더링을 위한 필터에 셋팅할 데이터를 반환한다.
     */
    public OptionMap getGLProcessInfoMap() {
        OptionMap glProcessInfoMap = new OptionMap();
        // Render settings passed to the filter class named here; the transform and animation
        // objects go in as references, not copies.
        glProcessInfoMap.put("class", "GLFilterBlendBufferAlpha");
        glProcessInfoMap.put("blend_mode", getBlendMode());
        glProcessInfoMap.put("alpha_enabled", getAlphaEnabled());
        glProcessInfoMap.put("transform", getTransform3D());
        glProcessInfoMap.put("hue", getHue());
        // Rendering opacity, not mOpacity: with mOpacity 0.5 and the sticker not selected the
        // filter gets 0.3.
        glProcessInfoMap.put("opacity", getRenderingOpacity());

        // 애니메이션 정보 셋팅
        if (getAnimationIn() != null) glProcessInfoMap.put("transform_animation_in", getAnimationIn());
        if (getAnimationOut() != null) glProcessInfoMap.put("transform_animation_out", getAnimationOut());

        // 컬러 정보 셋팅
        if (getColorType() == StickerPresetItem.ColorType.COLOR) {
            String color = getColor();
            if (color != null) glProcessInfoMap.put("color", color);
        }

        // 백그라운드 컬러 셋팅
        if (getBlendMode() == BlendMode.NORMAL) {
            String backgroundColor = getBackgroundColor();
            if (backgroundColor != null) glProcessInfoMap.put("background_color", backgroundColor);
        }

        return glProcessInfoMap;
    }

    /**
     * 스티커 컨텐츠 렌더링용 투명도 값
     */
    public Double getRenderingOpacity() {
        /**
         * 선택되지 않은 경우 60 % 의 알파값을 셋팅한다.
         * 선택된 경우 컨텐츠마다 갖고 있는 알파 값을 이용하여 처리한다.
         */
        return mSelectedAlpha ? mOpacity : mOpacity * 0.6;
    }

    // 스티커의 기본 텍스쳐 스케일값을 반환
    public double defaultTextureScale(boolean isPreview) {
        // Base scale of 1.0 for both preview and non-preview rendering.
        return 1.0;
    }

    // Transform3DAnimation 인스턴스의 timeRange 를 갱신한다.
    public void refreshAnimationTimeRange() {
        // Keeps each animation's current duration and re-anchors it; for a natural range of 2 s to
        // 7 s and 0.5 s animations, in becomes 2 s to 2.5 s and out becomes 6.5 s to 7 s.
        if (mTransformAnimationIn != null) {
            TimeRange animationTimeRange = calculateAnimationTimeRange(mTransformAnimationIn.getTimeRange().getDuration(), Transform3DAnimation.InOutType.IN);
            mTransformAnimationIn.setTimeRange(animationTimeRange);
        }

        if (mTransformAnimationOut != null) {
            TimeRange animationTimeRange = calculateAnimationTimeRange(mTransformAnimationOut.getTimeRange().getDuration(), Transform3DAnimation.InOutType.OUT);
            mTransformAnimationOut.setTimeRange(animationTimeRange);
        }
    }

    /**
     * 애니메이션 지속 시간을 이용하여 TimeRange 를 계산한다.
     */
    public TimeRange calculateAnimationTimeRange(Time animationDefaultDuration, Transform3DAnimation.InOutType inOutType)  {
        Time.zero();

        // Alignment uses the natural time range, not the range passed to setTimeRange.
        TimeRange timeRange = getNaturalTimeRange();

        // In 일 경우 왼쪽 정렬, Out 일 경우 오른쪽 정렬
        Time fitTime = inOutType == Transform3DAnimation.InOutType.IN ? timeRange.getStart() : timeRange.getEnd().subtract(animationDefaultDuration);
        return new TimeRange(fitTime, animationDefaultDuration);
    }

    /**
     * 재생 속도를 설정하고 애니메이션 시간 범위를 갱신한다.
     */
    public void setSpeed(double speed) {
        // The speed is stored before the refresh so the recomputed animation ranges reflect it.
        mSpeed = speed;

        refreshAnimationTimeRange();
    }

    public void testLog() {
        // Writes name, color settings, opacity and hue to the info log between separator lines.
        Log.logInfo("===========================================");
        Log.logInfo("NAME: " + mName);
        Log.logInfo("COLOR TYPE: " + mColorType + " COLOR: " + mColor + " BACK COLOR: " + mBackgroundColor);
        Log.logInfo("OPACITY: " + mOpacity + " HUE: " + mHue);
        Log.logInfo("===========================================");
    }

}
