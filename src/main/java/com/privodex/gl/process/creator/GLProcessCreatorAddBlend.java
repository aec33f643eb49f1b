/*
 * Builds blend-type filters from an option map; the exact class value chooses one of four filter
 * types, and any other value gives null. Each branch reads its own keys and sets only the values
 * that are present. Values are cast to the types the filter setters take, so the map must hold
 * those object types.
 */
package com.privodex.gl.process.creator;

import android.graphics.Bitmap;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blend.GLFilterBlendBuffer;
import com.privodex.gl.filter.blend.GLFilterBlendBufferAlpha;
import com.privodex.gl.filter.blend.GLFilterBlendHueBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianBlend;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.util.AssetUtil;

public class GLProcessCreatorAddBlend {

    /**
     * Name and opacity are read once, up front, and applied only by the branches that call setName
     * and setOpacity; the hue branch sets neither.
     */
    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options, GLContext context) {

        GLProcess filter = null;

        // 명칭
        String name = (optionsConverted.containsKey("name")) ? optionsConverted.getString("name") : null;

        // 투명도
        float opacity = 1.0f;
        if (optionsConverted.containsKey("opacity")) {
            opacity = optionsConverted.getFloat("opacity", 1.0f);
        }

        // Matched with equals, so the value must be exactly the short class name.
        String className = optionsConverted.getString("class");

        if (className.equals("GLFilterBlendBuffer")) {

            GLFilterBlendBuffer blendBuffer = new GLFilterBlendBuffer(context);

            // The image is looked up under texture/ plus image_name; when no bitmap comes back, no
            // primary buffer is set.
            Bitmap bitmap = AssetUtil.getBitmap("texture/" + optionsConverted.getString("image_name"));
            if (bitmap != null) {
                // The GLBuffer is created and assigned inside a runSync call on the default
                // context, not on the context passed in.
                GLContext.defaultContext().runSync(() -> blendBuffer.setPrimaryBuffer(new GLBuffer(bitmap, true)));
            }

            // This branch reads blend_mode and fill_mode as ready enum objects, while the other
            // branches read fillMode and blendMode and parse the blend mode from a string.
            blendBuffer.setBlendMode((GLBlendMode) optionsConverted.get("blend_mode"));
            blendBuffer.setFillMode((GLFillMode) optionsConverted.get("fill_mode"));

            blendBuffer.setName(name);
            blendBuffer.setOpacity(opacity);

            // blend_opacity becomes the filter's strength.
            if (optionsConverted.containsKey("blend_opacity")) {
                blendBuffer.setStrength(optionsConverted.getFloat("blend_opacity"));
            }

            // data is attached unchanged as the filter's data object.
            if (optionsConverted.containsKey("data")) {
                blendBuffer.setDataObject(optionsConverted.get("data"));
            }

            filter = blendBuffer;

        } else if (className.equals("GLFilterBlendHueBuffer")) {

            GLFilterBlendHueBuffer blendHueBuffer = new GLFilterBlendHueBuffer(context);

            if (optionsConverted.containsKey("fillMode")) {
                blendHueBuffer.setFillMode((GLFillMode) optionsConverted.get("fillMode"));
            }

            if (optionsConverted.containsKey("blendMode")) {
                blendHueBuffer.setBlendMode(GLBlendMode.fromString(optionsConverted.getString("blendMode")));
            }

            // hue must be stored as a Float here; a null value leaves the filter's hue as it was.
            if (optionsConverted.containsKey("hue")) {
                Float hue = (Float) optionsConverted.get("hue");
                if (hue != null) {
                    blendHueBuffer.setHueValue(hue.floatValue());
                }
            }

            filter = blendHueBuffer;

        } else if (className.equals("GLFilterBlendBufferAlpha")) {

            GLFilterBlendBufferAlpha blendBufferAlpha = new GLFilterBlendBufferAlpha(context);

            blendBufferAlpha.setName(name);
            blendBufferAlpha.setOpacity(opacity);

            if (optionsConverted.containsKey("fillMode")) {
                blendBufferAlpha.setFillMode((GLFillMode) optionsConverted.get("fillMode"));
            }

            if (optionsConverted.containsKey("blendMode")) {
                blendBufferAlpha.setBlendMode(GLBlendMode.fromString(optionsConverted.getString("blendMode")));
            }

            // In this branch hue must be a Double, which is narrowed to float.
            if (optionsConverted.containsKey("hue")) {
                Double hue = (Double) optionsConverted.get("hue");
                if (hue != null) {
                    blendBufferAlpha.setHue(hue.floatValue());
                }
            }

            if (optionsConverted.containsKey("color")) {
                blendBufferAlpha.setColorString(optionsConverted.getString("color"));
            }

            if (optionsConverted.containsKey("background_color")) {
                blendBufferAlpha.setBackgroundColorString(optionsConverted.getString("background_color"));
            }

            // The transform and the in and out animations are optional, and each is set only when
            // its key exists.
            if (optionsConverted.containsKey("transform")) {
                blendBufferAlpha.setTransform3D((Transform3D) optionsConverted.get("transform"));
            }

            if (optionsConverted.containsKey("transform_animation_in")) {
                blendBufferAlpha.setAnimationIn((Transform3DAnimation) optionsConverted.get("transform_animation_in"));
            }

            if (optionsConverted.containsKey("transform_animation_out")) {
                blendBufferAlpha.setAnimationOut((Transform3DAnimation) optionsConverted.get("transform_animation_out"));
            }

            // A present but null alpha_enabled is ignored.
            if (optionsConverted.containsKey("alpha_enabled")) {
                Boolean alphaEnabled = (Boolean) optionsConverted.get("alpha_enabled");
                if (alphaEnabled != null) {
                    blendBufferAlpha.setAlphaEnabled(alphaEnabled);
                }
            }

            filter = blendBufferAlpha;

        } else if (className.equals("GLFilterBlurGaussianBlend")) {

            // A non-null Double blur_ratio goes to the constructor; a missing or null value uses
            // the default constructor.
            if (optionsConverted.containsKey("blur_ratio")) {
                Double blurRatio = (Double) optionsConverted.get("blur_ratio");
                if (blurRatio != null) {
                    filter = new GLFilterBlurGaussianBlend(blurRatio, context);
                } else {
                    filter = new GLFilterBlurGaussianBlend(context);
                }

            } else {

                filter = new GLFilterBlurGaussianBlend(context);

            }

            // Runs after all three construction paths.
            filter.setName(name);
            filter.setOpacity(opacity);

            if (optionsConverted.containsKey("blend_opacity")) {
                // blend_opacity must be a Float in this branch.
                Float blendOpacity = (Float) optionsConverted.get("blend_opacity");
                if (blendOpacity != null) {
                    ((GLFilterBlurGaussianBlend) filter).setBlendOpacity(blendOpacity);
                }
            }

            // The blend key holds a string, which is parsed by GLBlendMode.fromString.
            if (optionsConverted.containsKey("blend")) {
                ((GLFilterBlurGaussianBlend) filter).setBlendMode(GLBlendMode.fromString(optionsConverted.getString("blend")));
            }

        }

        // Null when the class matched none of the four names.
        return filter;
    }

}
