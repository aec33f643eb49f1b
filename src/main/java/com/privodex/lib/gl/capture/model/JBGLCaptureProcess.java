/*
 * Describes one filter step by a name, an opacity and a string attribute map, and turns it into a
 * concrete GL process object. setProcessAttributes must run, or setName at least, before
 * getGLProcess, since the name is dereferenced there. getGLProcess switches on the name to build a
 * lookup, overlay lookup, image blend, sketch, toon or smoothing process. It loads bitmaps through
 * JBAssetUtil and labels through JBResource, and falls back to a plain JBGLFilter for any other
 * name. The isRenderCapture flag only changes which texture key Texture and Light Leak read.
 */
package com.privodex.lib.gl.capture.model;

import com.privodex.lib.gl.model.JBGLBlendMode;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.process.JBGLFilterImageBlend;
import com.privodex.lib.gl.process.JBGLFilterLookup;
import com.privodex.lib.gl.process.JBGLFilterLookupOverlay;
import com.privodex.lib.gl.process.JBGLFilterSketch;
import com.privodex.lib.gl.process.JBGLFilterToon;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessSmoothing;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JBGLCaptureProcess {

    protected JBGLCaptureFilter filter;

    protected String name;
    protected float opacity;
    private final String TAG = "JBGLCaptureProcess";

    /**
     * Holds every attribute from setProcessAttributes, including name and opacity, and is handed
     * by reference to built processes as info, so a later setProcessAttributes call changes what
     * those processes see.
     */
    private HashMap<String, Object> processData = new HashMap<String, Object>();

    public JBGLCaptureFilter getFilter() {
        return this.filter;
    }

    public JBGLProcess getGLProcess() {
        return getGLProcess(false);
    }

    public JBGLProcess getGLProcess(boolean isRenderCapture) {

        // Names are matched case-sensitively with equals, so a null name throws
        // NullPointerException here.
        if (this.name.equals("LUT")) {
            String lut = (String) this.processData.get("lut");

            JBGLFilterLookup process = new JBGLFilterLookup();
            process.setTexture(JBAssetUtil.getLUTBitmap(lut));


            process.setOpacity(this.opacity);
            process.info = this.processData;
            // name is the localized label, while keyName reads the same resource in Locale.US so
            // it stays fixed across device languages.
            process.name = JBResource.getString("filter_opacity");
            process.keyName = JBResource.getString("filter_opacity", Locale.US);

            return process;


        } else if (this.name.equals("OverlayLUT")) {
            String lut = (String) this.processData.get("lut");

            JBGLFilterLookupOverlay process = new JBGLFilterLookupOverlay();
            process.setTexture(JBAssetUtil.getLUTBitmap(lut));

            process.setOpacity(this.opacity);
            process.info = this.processData;

            // overlay is parsed only when present; a malformed value makes Float.parseFloat throw
            // NumberFormatException.
            if (this.processData.get("overlay") != null) {
                process.overlay = Float.parseFloat((String) this.processData.get("overlay"));
            }

            process.name = JBResource.getString("filter_opacity");
            process.keyName = JBResource.getString("filter_opacity", Locale.US);

            return process;
        } else if (this.name.equals("Texture") || this.name.equals("Light Leak")) {

            JBGLFilterImageBlend process = new JBGLFilterImageBlend();
            // Render-capture builds read the "tex_thumb" texture and full builds read
            // "tex_normal", so both keys should exist for Texture and Light Leak.
            if (isRenderCapture) {
                process.setTexture(JBAssetUtil.getTextureBitmap((String) this.processData.get("tex_thumb")));
            } else {
                process.setTexture(JBAssetUtil.getTextureBitmap((String) this.processData.get("tex_normal")));
            }

            JBGLBlendMode blendMode = JBGLBlendMode.fromString((String) this.processData.get("blend"));
            JBGLFillMode fillMode = JBGLFillMode.fromString((String) this.processData.get("fill"));

            process.setOpacity(this.opacity);
            process.info = this.processData;
            process.blendMode = blendMode;
            process.imageFillMode = fillMode;
            // This flag makes JBGLCaptureFilter overwrite textureTransformMode from the device
            // orientation after building.
            process.useTextureTransformMode = true;

            if (this.processData.get("blend_opacity") != null) {
                process.blendOpacity = Float.parseFloat((String) this.processData.get("blend_opacity"));
            }

            // Texture and Light Leak share all blend setup and differ only in their labels.
            if (this.name.equals("Texture")) {
                process.name = JBResource.getString("filter_texture");
                process.keyName = JBResource.getString("filter_texture", Locale.US);
            } else {
                process.name = JBResource.getString("filter_light_leak");
                process.keyName = JBResource.getString("filter_light_leak", Locale.US);
            }

            return process;

        } else if (this.name.equals("Sketch")) {
            JBGLFilterSketch process = new JBGLFilterSketch();

            process.setOpacity(this.opacity);
            process.info = this.processData;
            process.name = JBResource.getString("filter_opacity");
            process.keyName = JBResource.getString("filter_opacity", Locale.US);

            return process;
        } else if (this.name.equals("Toon")) {
            JBGLFilterToon process = new JBGLFilterToon();

            process.setOpacity(this.opacity);
            process.info = this.processData;
            process.name = JBResource.getString("filter_opacity");
            process.keyName = JBResource.getString("filter_opacity", Locale.US);

            return process;
        } else if (this.name.equals("Smoothing")) {
            // Smoothing is the only branch that does not attach processData as info.
            JBGLProcessSmoothing process = new JBGLProcessSmoothing();

            process.setOpacity(this.opacity);
            process.name = JBResource.getString("filter_skin_smoothing");
            process.keyName = JBResource.getString("filter_skin_smoothing", Locale.US);

            return process;
        }

        // Any other name, for example "Blur", falls through to a plain JBGLFilter with no opacity,
        // info or labels set.
        return new JBGLFilter();
    }

    public String getName() {
        return this.name;
    }

    public float getOpacity() {
        return opacity;
    }

    public JBGLProcess getSimpleGLProcess() {
        return getGLProcess(true);
    }

    /**
     * These four names decide inclusion elsewhere: JBGLCaptureFilter.getSimpleGLProcess keeps only
     * them, and JBGLCaptureProcessGroup drops them when rendering a capture.
     */
    public boolean isComplexProcess() {
        return this.name.equals("SelfBlend") || this.name.equals("Blur") || this.name.equals("BlurBlend") || this.name.equals("Smoothing");
    }


    public void setFilter(JBGLCaptureFilter filter) {
        this.filter = filter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * "opacity" is required: a missing value gives Float.parseFloat(null), which throws
     * NullPointerException. For example {"name":"LUT","opacity":"0.8","lut":"x"} yields name LUT
     * and opacity 0.8f.
     */
    public void setProcessAttributes(Map<String, String> processAttrs) {

        this.name = processAttrs.get("name");
        this.opacity = Float.parseFloat(processAttrs.get("opacity"));

        // Clearing first keeps keys from an earlier call, such as "overlay", from leaking into the
        // new step.
        this.processData.clear();
        this.processData.putAll(processAttrs);
    }


}
