/*
 * Draws an input frame onto a canvas background, where the background is either a glass-blurred
 * copy of the input or a color preset fill. The original is then drawn on top, fitted inside the
 * output by aspect ratio. It is moved by a user transform combined with a time-based motion.
 * changeOptionMap turns canvas settings from an option map into setter calls.
 * processBufferOnContext applies that map first whenever the option carries both a time and data.
 * setBlurStrength picks one of two glass filters and its spacing ratio. The user transform, motion
 * and time range are kept in step by the update methods, which push the combined transform to the
 * buffer render.
 */
package com.privodex.gl.filter.render;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianGlass;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderColorPreset;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DMotion;
import com.privodex.lang.transform.Transform3DMotionCreator;
import com.privodex.lang.transform.Transform3DTranslateAndScaleMotion;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;

public class GLFilterRenderCanvas extends GLProcess
        implements
        GLInterface.Transform,
        GLInterface.Hue,
        GLInterface.SecondaryBuffer {

    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Values
    //----------------------------------------------------------------------------------------------
    protected float mBlurStrength;


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Values
    //----------------------------------------------------------------------------------------------
    protected Time mPresetTime;
    /**
     * Set through setColorPreset; a null item, or a GLASS or UNKNOWN type, selects the glass
     * background.
     */
    protected ColorPresetItem mPresetItem;


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Values
    //----------------------------------------------------------------------------------------------
    GLFilterBlurGaussianGlass mCurrentGlassFilter;

    /**
     * setBlurStrength makes one of these two current, destroys the one it replaces and carries the
     * glass color across.
     */
    GLFilterBlurGaussianGlass mGlassFilter;
    GLFilterBlurGaussianGlass mGlassLowStrengthFilter;

    /**
     * Draws the glass-blurred buffer over the whole output with aspect fill.
     */
    protected GLRenderBuffer mGlassRender;
    protected GLRenderColorPreset mColorPresetRender;
    /**
     * Draws the original input over the background using the combined user and motion transform.
     */
    protected GLRenderTransformBuffer mBufferRender;


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Initialization
    //----------------------------------------------------------------------------------------------
    public GLFilterRenderCanvas() { }

    public GLFilterRenderCanvas(GLContext context) {
        super(context);

        mGlassFilter = new GLFilterBlurGaussianGlass(257, 14, context);
        mGlassLowStrengthFilter = new GLFilterBlurGaussianGlass(256 * 3, 10, context);

        mGlassRender = new GLRenderBuffer(context, false);
        mGlassRender.setFillMode(GLFillMode.ASPECT_FILL);

        mColorPresetRender = new GLRenderColorPreset(context, false);

        mBufferRender = new GLRenderTransformBuffer(context, false, true);
        mTransform = Transform3D.identity();
        mMotion = defaultTransform3DMotion(new AGSizeF(1, 1));
        // An invalid time yields an identity motion transform, so the buffer render starts with
        // identity.
        updateMotionTransform3D(Time.invalid());

        // Must run here: it sets mCurrentGlassFilter, which processBufferOnContext uses without a
        // null check.
        setBlurStrength(ColorPresetItem.defaultBlurStrength());
    }

    private Time getStart() { return getTimeRange().getStart(); }
    private void setStart(Time start) {
        TimeRange timeRange = getTimeRange();
        timeRange.setStart(start);
        super.setTimeRange(timeRange);
    }


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Override
    //----------------------------------------------------------------------------------------------
    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        // Keeps the motion's time range equal to the process's, so motion transforms are evaluated
        // over the same span.
        updateMotionTimeRange();
    }

    @Override
    public void setDuration(Time duration) {
        super.setDuration(duration);
    }

    @Override
    public Time getDuration() { return getTimeRange().getDuration(); }

    @Override
    public void setTransform(Transform3D transform) {
        if (mTransform != null) mTransform = null;
        // The transform must not be null; a clone is stored and the render transform is rebuilt at
        // once.
        mTransform = transform.clone();
        updateRenderTransform3D();
    }


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Override
    //----------------------------------------------------------------------------------------------
    @Override
    public void setHueValue(float hueValue) {
        mColorPresetRender.setHueValue(hueValue);
    }

    @Override
    public float getHueValue() {
        return mColorPresetRender.getHueValue();
    }


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Private
    //----------------------------------------------------------------------------------------------
    private void updateMotionTimeRange() {
        if (mMotion != null) mMotion.setTimeRange(getTimeRange());
    }

    private void updateMotionTransform3D(Time time) {
        // Yields identity when there is no motion or the time is invalid. A translate-and-scale
        // motion yields its transform at time. Any other motion type yields null, so only the user
        // transform is rendered.
        if (mMotionTransform3D != null) mMotionTransform3D = null;

        // Transform (transform + scale) for animation.
        if (mMotion == null || time.isInvalid() == true) {

            mMotionTransform3D = Transform3D.identity();

        } else if (mMotion instanceof Transform3DTranslateAndScaleMotion) {

            mMotionTransform3D = ((Transform3DTranslateAndScaleMotion) mMotion).getTransform3D(time);
        }

        updateRenderTransform3D();
    }

    private void updateRenderTransform3D() {
        Transform3D transform3D;

        // Identity without a user transform, a copy of it without a motion transform, otherwise
        // the user transform combined with the motion transform.
        if (mTransform == null) {
            transform3D = Transform3D.identity();
        } else if (mMotionTransform3D == null) {
            transform3D = mTransform.clone();
        } else {
            transform3D = mTransform.combine(mMotionTransform3D);
        }

        mBufferRender.setTransform3D(transform3D);
    }


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Public
    //----------------------------------------------------------------------------------------------
    public void changeOptionMap(OptionMap optionMap, AGSizeF outputSize, Time time) {

        // Copy map.
        OptionMap copyMap = new OptionMap(optionMap);
        // "save" is a flag, not a setting, so it is removed before the emptiness test; a map
        // holding only "save" resets everything.
        if (copyMap.containsKey("save")) copyMap.remove("save");

        // Default.
        if (copyMap.values().size() == 0) {
            // An empty map resets preset, hue, transform, motion, zoom and angle, saving the none
            // preset.
            setColorPreset(ColorPresetData.defaultNoneItem(), time, true);
            setHueValue(0);

            setTransform(new Transform3D());
            setMotion(defaultTransform3DMotion(outputSize));

            setZoomScale(1);
            setAngleType(GLRenderColorPreset.AngleType.DEG_0);

        } else {

            // Counted on the original map, "save" included. With five or more entries, any setting
            // not given is reset; otherwise it keeps its value. For example, canvas-preset,
            // canvas-hue and save make three entries, so transform, angle, zoom and animation stay
            // unchanged. canvas-scale is inverted into the zoom, so a scale of 2 gives zoom 0.5.
            boolean needDefault = (optionMap.size() >= 5) ? true : false;

            // Color preset.
            if (optionMap.containsKey("canvas-preset")) {
                // Read from the original map, since the copy no longer holds "save".
                boolean needSave = optionMap.getBoolean("save");
                setColorPreset((ColorPresetItem) optionMap.get("canvas-preset"), time, needSave);
            }

            // Transform.
            if (optionMap.containsKey("canvas-transform")) setTransform((Transform3D) optionMap.get("canvas-transform"));
            else if (needDefault == true) setTransform(new Transform3D());

            // Hue
            if (optionMap.containsKey("canvas-hue")) setHueValue(optionMap.getFloat("canvas-hue"));
            else if (needDefault == true) {
                setHueValue(0);
            }

            // Angle.
            if (optionMap.containsKey("canvas-angle")) {

                Object object = optionMap.get("canvas-angle");
                // An Integer is converted through AngleType.fromValue and an AngleType is used
                // directly; any other type is ignored.
                if (object instanceof Integer) setAngleType(GLRenderColorPreset.AngleType.fromValue((Integer) optionMap.get("canvas-angle")));
                if (object instanceof GLRenderColorPreset.AngleType) setAngleType((GLRenderColorPreset.AngleType) optionMap.get("canvas-angle"));

            } else if (needDefault == true) setAngleType(GLRenderColorPreset.AngleType.DEG_0);

            // Zoom.
            if (optionMap.containsKey("canvas-scale")) setZoomScale(1 / optionMap.getFloat("canvas-scale"));
            else if (needDefault == true) setZoomScale(1);

            // Animation.
            if (optionMap.containsKey("canvas-animation")) {
                Object object = optionMap.get("canvas-animation");
                // Only an AnimationPresetValue replaces the motion, built for outputSize; other
                // types leave it unchanged.
                if (object instanceof AnimationPresetValue) setMotion(Transform3DMotionCreator.transform3DMotion((AnimationPresetValue) object, outputSize));

            } else if (needDefault == true) setMotion(defaultTransform3DMotion(outputSize));
        }

        // Runs for every map, so the motion set above gets the current time range and its
        // transform at time reaches the buffer render.
        updateMotionTimeRange();
        updateMotionTransform3D(time);
    }

    public Transform3D defaultTransform3D() {
        return Transform3D.identity();
    }

    public Transform3DMotion defaultTransform3DMotion(AGSizeF outputSize) {
        return new Transform3DMotion(outputSize);
    }


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Render Interface.
    //----------------------------------------------------------------------------------------------
    public void setColorPreset(ColorPresetItem presetItem, Time renderTime, boolean save) {

        // The time is stored even when presetItem is null; nothing else changes in that case.
        mPresetTime = renderTime.clone();
        if (presetItem != null) {
            mPresetItem = presetItem.clone();
            mColorPresetRender.setColorPreset(mPresetItem, save);

            // A glass preset drives the blur strength, and so the filter choice; any other type
            // passes the stored time to the color preset render instead.
            if (mPresetItem.getType() == ColorPresetItem.Type.GLASS) {
                setBlurStrength(mPresetItem.getBlurStrength());
            } else {
                mColorPresetRender.setRenderTime(mPresetTime);
            }
        }
    }

    public ColorPresetItem getColorPreset() {
        return mPresetItem;
    }

    public void setAngleType(GLRenderColorPreset.AngleType angleType) {
        mColorPresetRender.setAngleType(angleType);
    }

    public GLRenderColorPreset.AngleType getAngleType() {
        return mColorPresetRender.getAngleType();
    }

    public void setZoomScale(float zoomScale) {
        mColorPresetRender.setZoomScale(zoomScale);
    }

    public void getZoomScale() {
        mColorPresetRender.getZoomScale();
    }


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderCanvas Glass Filter
    //----------------------------------------------------------------------------------------------
    public void setBlurStrength(float blurStrength) {

        mBlurStrength = blurStrength;

        float spacingRatio;
        // The ratio is clamped to at least 0.025, passes through up to 1, and above 1 grows by a
        // quarter of the excess. For example, strength 2 gives 1 + 1 * 0.25 = 1.25.
        if (mBlurStrength <= 0.025f) spacingRatio = 0.025f;
        else if (mBlurStrength >= 1) spacingRatio = 1 + (mBlurStrength - 1) * 0.25f;
        else spacingRatio = mBlurStrength;

        // Up to 0.45 the low-strength filter is used, with the ratio rescaled to (ratio + 0.1) *
        // 3.4 and capped at 2.3. Strength 0.2 gives 1.02, and 0.01 is first raised to 0.025 and
        // gives 0.425. Strength 0 or below gives 0.
        if (mBlurStrength <= 0.45f) {

            // Change to low strength glass filter & render.
            if (mCurrentGlassFilter != mGlassLowStrengthFilter){

                // There is no filter to destroy on the first call. The new filter takes the other
                // filter's glass color, so the color survives a switch.
                if (mCurrentGlassFilter != null) mCurrentGlassFilter.destroy();
                mCurrentGlassFilter = mGlassLowStrengthFilter;
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassFilter.getGlassColor().getColorComponents());
            }

            if (mBlurStrength > 0.0f) {
                spacingRatio = (spacingRatio + 0.1f) * 3.4f;
                if (spacingRatio >= 2.3f) spacingRatio = 2.3f;
            } else {
                spacingRatio = 0;
            }

            mCurrentGlassFilter.setSpacingRatio(spacingRatio);

        } else {

            // Change to normal glass filter & render.
            if (mCurrentGlassFilter != mGlassFilter){
                if (mCurrentGlassFilter != null) mCurrentGlassFilter.destroy();
                mCurrentGlassFilter = mGlassFilter;
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassLowStrengthFilter.getGlassColor().getColorComponents());
            }

            // Above 0.45 the normal filter takes the ratio unchanged; for example, strength 0.6
            // gives 0.6.
            mCurrentGlassFilter.setSpacingRatio(spacingRatio);
        }
    }


    //----------------------------------------------------------------------------------------------
    // GLProcess - Implements
    //----------------------------------------------------------------------------------------------
    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        if (option.time != null && option.data != null) {
            // The input size stands as the output size when building any motion.
            changeOptionMap(option.data, new AGSizeF(buffer.getSize()), option.time);
        }

        prepareBuffer(buffer, option);

        // Process glass filter.
        mCurrentGlassFilter.setOutputSizeForced(buffer.getSize());
        // The glass pass runs on every call, sized to the input, even when a color preset is drawn
        // instead.
        GLBuffer glassBuffer = mCurrentGlassFilter.processBuffer(buffer, option);

        // Glass.
        ColorPresetItem presetItem = getColorPreset();
        // A null preset, GLASS or UNKNOWN gives the glass background; any other type gives the
        // color preset fill.
        if (presetItem == null || presetItem.getType() == ColorPresetItem.Type.GLASS || presetItem.getType() == ColorPresetItem.Type.UNKNOWN) {

            OptionMap options = new OptionMap();
            options.put("normalized_frame", new AGRectF(0, 0, 1, 1));
            options.put("buffer", glassBuffer);
            options.put("clear", false);

            mGlassRender.processInputOptionMap(options, mRenderingBuffer);

        } else {

            // Color preset.
            mColorPresetRender.processInputOptionMap(OptionMap.getMap(), mRenderingBuffer);
        }

        // Draw original.
        AGSizeF originalSize = buffer.getSize().toFloatSize();
        AGSizeF outputSize = mRenderingBuffer.getSize().toFloatSize();

        AGRectF normalizedFrame;
        // Fits the original inside the output, centered. For example, 1920x1080 (ratio 1.778) into
        // 1080x1080 (ratio 1) gives height 1/1.778 = 0.5625, so the frame is (0, 0.21875, 1,
        // 0.5625). 1080x1920 into the same output gives (0.21875, 0, 0.5625, 1).
        double widthRatio = originalSize.width / originalSize.height;
        double heightRatio = outputSize.width / outputSize.height;
        if (widthRatio > heightRatio) {
            float normalizedHeight = (float) (heightRatio / widthRatio);
            normalizedFrame = new AGRectF(0, (1 - normalizedHeight) / 2, 1, normalizedHeight);
        } else {
            float normalizedWidth = (float) (widthRatio / heightRatio);
            normalizedFrame = new AGRectF((1 - normalizedWidth) / 2, 0, normalizedWidth, 1);
        }

        OptionMap options = new OptionMap();
        options.put("buffer", buffer);
        options.put("normalized_frame", normalizedFrame);
        // With the clear option off, this pass layers the original over the background drawn
        // above.
        options.put("clear", false);

        // Drawn last, through the combined user and motion transform.
        mBufferRender.processInputOptionMap(options, mRenderingBuffer);


        return mRenderingBuffer;
    }

}
