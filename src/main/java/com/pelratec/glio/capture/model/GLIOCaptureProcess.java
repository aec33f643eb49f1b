/*
 * Turns one attribute map into a GL rendering process. setProcessAttributes stores the name, the
 * parsed opacity and the whole map. getGLProcess then switches on the name to build a lookup,
 * overlay lookup, image blend, sketch, toon or smoothing process from that stored map, and falls
 * back to a plain GLIOFilter for any other name. The simple flag only changes which texture the
 * image-blend branch loads; preview builders call isComplexProcess beforehand to leave out heavy
 * steps. The name must be set before any build call, since every branch calls equals on it.
 */
package com.pelratec.glio.capture.model;

import com.privodex.GlobalResource;
import com.privodex.util.AssetUtil;
import com.pelratec.glio.model.GLIOBlendMode;
import com.pelratec.glio.model.GLIOFillMode;
import com.pelratec.glio.process.GLIOFilter;
import com.pelratec.glio.process.GLIOFilterImageBlend;
import com.pelratec.glio.process.GLIOFilterLookup;
import com.pelratec.glio.process.GLIOFilterLookupOverlay;
import com.pelratec.glio.process.GLIOFilterSketch;
import com.pelratec.glio.process.GLIOFilterToon;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessSmoothing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GLIOCaptureProcess {

    private final String TAG = "GLCaptureProcess";

    /**
     *
     * Filter for this process.
     *
     */
    protected GLIOCaptureFilter filter;

    /**
     *
     * Name for process generation.
     *
     */
    protected String name;

    /**
     *
     * Opacity intensity of this process.
     *
     */
    protected float opacity;

    /**
     *
     * Process data for generate GLIOProcess.
     *
     */
    private HashMap<String, Object> processData = new HashMap<>();


    /**
     *
     * Return filter of this process
     *
     * @return
     */
    public GLIOCaptureFilter getFilter() {
        return this.filter;
    }

    /**
     *
     * Return generated GL process.
     *
     * @return GLIOProcess
     */
    public GLIOProcess getGLProcess() {
        return getGLProcess(false);
    }

    /**
     *
     * Return generated GL process. GLIO can use this simple process type under preview step.
     *
     * @param simple
     * @return GLIOProcess
     */
    public GLIOProcess getGLProcess(boolean simple) {
        if (name.equals("LUT")) {
            String lutName = (String)processData.get("lut");

            GLIOFilterLookup filter = new GLIOFilterLookup();
            filter.setTexture(AssetUtil.getLUTBitmap(lutName));
            filter.setOpacity(this.opacity);
            // info holds the same map object, not a copy, so a later setProcessAttributes call
            // clears and refills what this process reads.
            filter.info = processData;
            // name takes the string in the device language for display, while keyName takes the
            // US-English string of the same resource, which stays the same whatever the device
            // language.
            filter.name = GlobalResource.getString("general_opacity1");
            filter.keyName = GlobalResource.getString("general_opacity1", Locale.US);
            return filter;
        } else if (name.equals("OverlayLUT")) {
            String lutName = (String)processData.get("lut");

            GLIOFilterLookupOverlay filter = new GLIOFilterLookupOverlay();
            filter.setTexture(AssetUtil.getLUTBitmap(lutName));
            filter.setOpacity(this.opacity);
            filter.info = processData;

            // overlay and blend_opacity are optional string values; when absent the process keeps
            // its own default, and a non-numeric string throws NumberFormatException.
            if (processData.get("overlay") != null) {
                filter.overlay = Float.parseFloat((String)processData.get("overlay"));
            }

            filter.name = GlobalResource.getString("general_opacity1");
            filter.keyName = GlobalResource.getString("general_opacity1", Locale.US);
            return filter;
        } else if (name.equals("Texture") || name.equals("Light Leak")) {

            // Init.
            String textureName = null;
            GLIOBlendMode blendMode = null;
            GLIOFillMode fillMode = null;
            GLIOFilterImageBlend filter = new GLIOFilterImageBlend();

            // Set texture name.
            if (simple) {
                // Preview builds load the thumbnail texture and full builds load the normal one;
                // getSimpleGLProcess passes true, so tex_thumb is read.
                textureName = (String)processData.get("tex_thumb");
            } else {
                textureName = (String)processData.get("tex_normal");
            }

            // Set blend mode.
            blendMode = GLIOBlendMode.fromString((String)processData.get("blend"));

            // Set fill mode.
            fillMode = GLIOFillMode.fromString((String)processData.get("fill"));

            // Set texture, opacity and info.
            filter.setTexture(AssetUtil.getTextureBitmap(textureName));
            filter.setOpacity(this.opacity);
            filter.info = processData;

            // Set modes.
            filter.blendMode = blendMode;
            filter.imageFillMode = fillMode;
            // This flag is what makes GLIOCaptureFilter overwrite textureTransformMode from the
            // camera orientation after the process is built.
            filter.useTextureTransformMode = true;

            if (processData.get("blend_opacity") != null) {
                filter.blendOpacity = Float.parseFloat((String) processData.get("blend_opacity"));
            }

            // Return.
            if (name.equals("Texture")) {
                filter.name = GlobalResource.getString("filter_texture");
                filter.keyName = GlobalResource.getString("filter_texture", Locale.US);
                return filter;
            } else {
                filter.name = GlobalResource.getString("filter_light_leak");
                filter.keyName = GlobalResource.getString("filter_light_leak", Locale.US);
                return filter;
            }

        } else if (name.equals("Sketch")) {
            GLIOFilterSketch filter = new GLIOFilterSketch();
            filter.setOpacity(this.opacity);
            filter.info = processData;

            filter.name = GlobalResource.getString("general_opacity1");
            filter.keyName = GlobalResource.getString("general_opacity1", Locale.US);
            return filter;
        } else if (name.equals("Toon")) {
            GLIOFilterToon filter = new GLIOFilterToon();
            filter.setOpacity(this.opacity);
            filter.info = processData;

            filter.name = GlobalResource.getString("general_opacity1");
            filter.keyName = GlobalResource.getString("general_opacity1", Locale.US);
            return filter;
        } else if (name.equals("Smoothing")) {
            // Smoothing gets no info map, and it counts as complex, so simple builds skip it
            // before reaching this branch.
            GLIOProcessSmoothing smoothing = new GLIOProcessSmoothing();
            smoothing.setOpacity(this.opacity);

            smoothing.name = GlobalResource.getString("filter_skin_smoothing");
            smoothing.keyName = GlobalResource.getString("filter_skin_smoothing", Locale.US);
            return smoothing;
        }

        // SelfBlend, Blur, BlurBlend and any unrecognised name all end here and get a plain
        // GLIOFilter with none of the stored data or opacity applied.
        return new GLIOFilter();
    }

    /**
     *
     * Return name.
     *
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     *
     * Return opacity.
     *
     * @return float
     */
    public float getOpacity() {
        return this.opacity;
    }

    /**
     *
     * Return generated simplified GL process.
     *
     * @return GLIOProcess
     */
    public GLIOProcess getSimpleGLProcess() {
        return getGLProcess(true);
    }

    /**
     *
     * Return judgement for current process is complex or not.
     *
     * @return boolean
     */
    public boolean isComplexProcess() {
        // GLIOCaptureFilter.getSimpleGLProcess and GLIOCaptureProcessGroup in simple mode skip
        // every process for which this returns true; a null name throws NullPointerException.
        return (name.equals("SelfBlend") || name.equals("Blur") || name.equals("BlurBlend") || name.equals("Smoothing"));
    }

    /**
     *
     * Set filter of this process.
     *
     * @param filter
     */
    public void setFilter(GLIOCaptureFilter filter) {
        this.filter = filter;
    }

    /**
     *
     * Set name.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * Set opacity.
     *
     * @param opacity
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     *
     * Set name, opacity and process data of this process from the given attributes.
     *
     * @param attributes
     */
    public void setProcessAttributes(Map<String, String> attributes) {
        this.name = attributes.get("name");
        // opacity is required: a missing key passes null to Float.parseFloat and throws
        // NullPointerException, and a non-numeric value throws NumberFormatException, in both
        // cases after name has already changed but before processData is touched.
        this.opacity = Float.parseFloat(attributes.get("opacity"));

        // Clearing first keeps keys from an earlier attribute set out of the new one; the map also
        // keeps the name and opacity entries.
        this.processData.clear();
        this.processData.putAll(attributes);
    }


}
