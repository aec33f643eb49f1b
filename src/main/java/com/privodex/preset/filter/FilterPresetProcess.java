/*
 * Models one step of a filter preset and turns it into a GL process. initAttributes reads the
 * step's name and opacity into a Type, a SliderType and an opacity value, and keeps the remaining
 * attributes in mData. getGLProcess then chooses a branch by Type. Each branch writes a "class"
 * key and per-type keys into an OptionMap and hands that map to GLProcessCreator; a type with no
 * branch yields null. The two nested enums convert between preset names and the display strings
 * used as process and slider names.
 */
package com.privodex.preset.filter;

import com.privodex.gl.GLContext;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.creator.GLProcessCreator;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterPresetProcess extends PresetItem {

    /**
     * Which kind of slider drives the step, derived from the step's name.
     */
    public enum SliderType {

        OPACITY, TTV, SMOOTHING;

        /**
         * Matches when the given text contains the enum's own name. So "Smoothing" or
         * "SmoothingForce" gives SMOOTHING, but "Blur" gives no match and falls back to
         * OPACITY. An empty name matches nothing and falls back to OPACITY, and a null name
         * throws from String.contains.
         */
        public static SliderType from(String sliderName) {

            for (SliderType sliderType : values()) {
                if (sliderName.contains(sliderType.toString())) {
                    return sliderType;
                }
            }
            return OPACITY;
        }

        @Override
        public String toString() {

            switch (this) {

                case OPACITY: return "Opacity";
                case TTV: return "TTV";
                case SMOOTHING: return "Smoothing";
            }

            return "";
        }

        /**
         * Compares against the display string, so only OPACITY answers true.
         */
        public boolean isOpacity() {
            return this.toString().contains("Opacity");
        }
    }


    /**
     * Preset step kinds, parsed from and printed as the display strings in toString.
     */
    public enum Type {

        OPACITY, LUT, OVERLAY_LUT, GROUP, SKETCH, TOON, EDGE_LOOKUP, CHANNEL_SWAP, HUE,
        TEXTURE, TEXTURE_OPACITY, LIGHT_LEAK, LIGHT_LEAK_OPACITY, TTV, TTV_GROUP,
        SMOOTHING, SMOOTHING_FORCE, SELF_BLEND, BLUR, BLUR_BLEND, BLEND;

        /**
         * 필터 프리셋 타입으로부터.
         *
         * @param presetTypeName    프리셋 타입
         * @return 필터 프리셋 프로세스 타입
         */
        public static Type from(String presetTypeName) {

            // The comparison ignores case and uses display strings, so "overlaylut" gives
            // OVERLAY_LUT and "Texture Opacity" needs its space. Unknown names give OPACITY, and
            // so does null, because equalsIgnoreCase(null) is false.
            for (Type type : values()) {
                if (type.toString().equalsIgnoreCase(presetTypeName)) {
                    return type;
                }
            }
            return OPACITY;
        }

        /**
         * Complex kinds are left out of a group when thumbnails are filtered natively; see
         * FilterPresetProcessGroup.getGLProcess.
         */
        public boolean isComplex() {

            switch (this) {

                case SMOOTHING:
                case SMOOTHING_FORCE:
                case SELF_BLEND:
                case BLUR:
                case BLUR_BLEND:
                    return true;
            }

            return false;
        }

        /**
         * Covers the texture and light-leak kinds and TTV, but not BLEND.
         */
        public boolean isTexture() {

            switch (this) {

                case TEXTURE:
                case TEXTURE_OPACITY:
                case LIGHT_LEAK:
                case LIGHT_LEAK_OPACITY:
                case TTV:
                    return true;
            }

            return false;
        }

        /**
         * True only for the two kinds without an "Opacity" variant, TEXTURE and LIGHT_LEAK.
         */
        public boolean isTextureShuffle() {
            return (this == TEXTURE || this == LIGHT_LEAK);
        }

        /**
         * Folds related kinds onto one slider label; for example SMOOTHING_FORCE gives
         * "Smoothing". Every kind not listed gives "Opacity".
         */
        public String toSliderName() {

            switch (this) {

                case TTV:
                case TTV_GROUP:
                    return "TTV";

                case SMOOTHING:
                case SMOOTHING_FORCE:
                    return "Smoothing";

                case BLUR:
                    return "Blur";
            }

            return "Opacity";
        }

        /**
         * These strings are the names Type.from matches, so changing one changes which preset
         * names are recognised.
         */
        @Override
        public String toString() {

            switch (this) {

                case OPACITY: return "Opacity";
                case LUT: return "LUT";
                case OVERLAY_LUT: return "OverlayLUT";
                case GROUP: return "Group";
                case SKETCH: return "Sketch";
                case TOON: return "Toon";
                case EDGE_LOOKUP: return "EdgeLookup";
                case CHANNEL_SWAP: return "ChannelSwap";
                case HUE: return "Hue";
                case TEXTURE: return "Texture";
                case TEXTURE_OPACITY: return "Texture Opacity";
                case LIGHT_LEAK: return "Light Leak";
                case LIGHT_LEAK_OPACITY: return "Light Leak Opacity";
                case TTV: return "TTV";
                case TTV_GROUP: return "TTVGroup";
                case SMOOTHING: return "Smoothing";
                case SMOOTHING_FORCE: return "SmoothingForce";
                case SELF_BLEND: return "SelfBlend";
                case BLUR: return "Blur";
                case BLUR_BLEND: return "BlurBlend";
                case BLEND: return "Blend";
            }

            return "";
        }
    }


    /*
     *  Properties
     */

    protected Type mType;
    /**
     * Set from the same name as mType, but by a substring match; "TTVGroup" gives TTV.
     */
    protected SliderType mSliderType;
    protected double mOpacity;

    protected FilterPresetItem mFilter;
    /**
     * All step attributes except "name" and "opacity"; initAttributes removes those two.
     */
    protected OptionMap mData;


    /*
     *  Getter
     */

    public OptionMap getData() {
        // Gives the caller a new OptionMap instance built from mData rather than the field itself.
        return new OptionMap(mData);
    }

    public double getOpacity() {
        return mOpacity;
    }

    public SliderType getSliderType() {
        return mSliderType;
    }

    public Type getType() {
        return mType;
    }


    /*
     *  GLProcess
     */

    public GLProcess getGLProcess(boolean nativeThumbFiltering) {
        // Uses empty options and the default GL context.
        return getGLProcess(nativeThumbFiltering, new OptionMap(), GLContext.defaultContext());
    }
    /**
     * When nativeThumbFiltering is true, texture steps load the "tex_thumb" image instead of
     * "tex_normal". The options map supplies the smoothing settings, and it is also forwarded to
     * GLProcessCreator.
     */
    public GLProcess getGLProcess(boolean nativeThumbFiltering, OptionMap options, GLContext sharedContext) {

        OptionMap process = new OptionMap();

        // Normal.
        process.putNonnull("name", mType.toString());
        // Every branch starts from the type name and the opacity parsed in initAttributes.
        process.putNonnull("opacity", mOpacity);

        if (mData.containsKey("Opacity")) {
            process.putNonnull("opacity", mOpacity);
        }

        // LUT.
        if (mType == Type.LUT) {

            process.putNonnull("class", "GLFilterLookup");
            // The lookup table path is the "lut" attribute under "lut/"; for example lut="A" gives
            // "lut/A".
            process.putNonnull("lut_name", "lut/" + mData.getString("lut"));
            process.putNonnull("data", getData());

            // Strength.
            if (mData.containsKey("strength")) {
                // Strength is written only when the preset has it, so the process uses its own
                // default otherwise.
                process.put("strength", mData.getDouble("strength"));
            }

            return GLProcessCreator.getProcess(process, options, sharedContext);
        }

        // Overlay LUT.
        if (mType == Type.OVERLAY_LUT) {

            process.putNonnull("class", "GLFilterLookupOverlay");
            process.putNonnull("lut_name", "lut/" + mData.getString("lut"));

            // Strength.
            if (mData.containsKey("strength")) {
                process.put("strength", mData.getDouble("strength"));
            }

            // Overlay.
            process.putNonnull("overlay", mData.containsKey("overlay") ? mData.getDouble("overlay") : 1.0);

            process.putNonnull("data", getData());

            return GLProcessCreator.getProcess(process, options, sharedContext);
        }

        // Filter.
        if (mType == Type.SMOOTHING || mType == Type.SMOOTHING_FORCE) {

            process.putNonnull("class", "GLFilterSmoothing");
            // Smoothing settings come from the caller's options, not from preset data.
            process.putNonnull("smoothingFilter", options.get("smoothingFilter"));
            process.putNonnull("smoothingFilterAlwaysForce", options.get("smoothingFilterAlwaysForce"));

            return GLProcessCreator.getProcess(process, options, sharedContext);
        }

        // Blur.
        if (mType == Type.BLUR_BLEND) {

            process.putNonnull("class", "GLFilterBlurGaussianBlend");

            // Ratio.
            if (mData.containsKey("blur_ratio")) {
                process.putNonnull("blur_ratio", mData.getDouble("blur_ratio"));
            }

            // Blend.
            if (mData.containsKey("blend_opacity")) {
                // Read as a float, while blur_ratio is read as a double.
                process.putNonnull("blend_opacity", mData.getFloat("blend_opacity"));
            }
            process.putNonnull("blend", mData.getString("blend"));

            return GLProcessCreator.getProcess(process, options, sharedContext);
        }

        // Texture.
        if (mType == Type.TEXTURE || mType == Type.TEXTURE_OPACITY || mType == Type.BLEND) {

            // FILL unless the preset gives a "fill" attribute.
            GLFillMode fillMode = GLFillMode.FILL;

            if (mData.containsKey("fill")) {
                fillMode = GLFillMode.fromString(mData.getString("fill"));
            }

            if (nativeThumbFiltering) {
                process.putNonnull("image_name", mData.getString("tex_thumb"));
            } else {
                process.putNonnull("image_name", mData.getString("tex_normal"));
            }

            process.putNonnull("class", "GLFilterBlendBuffer");
            process.putNonnull("fill_mode", fillMode);
            process.putNonnull("blend_mode", GLBlendMode.fromString(mData.getString("blend")));
            process.putNonnull("data", mData);

            // opacity
            if (mData.containsKey("TTV")) {
                // A "TTV" attribute replaces the opacity written at the start, as a float.
                process.put("opacity", mData.getFloat("TTV"));
            }

            // blend opacity
            if (mData.containsKey("blend_opacity")) {
                process.put("blend_opacity", mData.getFloat("blend_opacity"));
            }

            return GLProcessCreator.getProcess(process, options, sharedContext);
        }

        // Reached for every type without a branch above, such as OPACITY, GROUP, HUE or BLUR; the
        // group builder drops these null results.
        return null;
    }


    /*
     *  Iterator
     */

    public Iterator<FilterPresetProcess> getIterator() {

        // A single step iterates over just itself; groups override this to flatten their children.
        List<FilterPresetProcess> items = new ArrayList<>();
        items.add(this);
        return items.iterator();
    }


    /*
     *  Status
     */

    public boolean isComplex() {
        return mType.isComplex();
    }


    /*
     *  Updating
     */

    @Override
    public boolean isObtained() {
        // A single step always counts as obtained and update-checked.
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return true;
    }


    /*
     *  Type
     */

    public boolean isSliderOpacity() {
        return mSliderType.isOpacity();
    }


    /*
     *  Initializing
     */

    @Override
    public void initAttributes(OptionMap attrs) {

        // A missing name falls back to "Group", which maps to GROUP. For example "Texture Opacity"
        // gives TEXTURE_OPACITY here, and OPACITY for the slider below, because "Opacity" is
        // matched first.
        mType = FilterPresetProcess.Type.from(attrs.getString("name", "Group"));
        mSliderType = FilterPresetProcess.SliderType.from(attrs.getString("name"));
        // Opacity defaults to 1.0 when absent.
        mOpacity = attrs.getFloat("opacity", 1.0F);

        mData = new OptionMap(attrs);

        // These keys are removed so that mData holds only type-specific data.
        mData.remove("name");
        mData.remove("opacity");
    }


    /*
     *  Override : Object
     */

    @Override
    public String toString() {
        return "FilterPresetProcess{" +
                "type='" + mType.toString() + '\'' +
                '}';
    }
}
