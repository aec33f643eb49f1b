/*
 * Builds frame and canvas filters, picking the filter type by whether the class value contains
 * that filter's fully qualified class name. The common values are read first, but each branch uses
 * only some of them. A color is applied only when its value is a List, and a transform only when
 * its value is a Transform3D; values of other types are ignored.
 */
package com.privodex.gl.process.creator;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.frame.GLFilterColorFrame;
import com.privodex.gl.filter.frame.GLFilterGlassFrame;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

import java.util.List;

public class GLProcessCreatorAddCanvas {

    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options, GLContext context) {

        String name = optionsConverted.getString("name", null);
        double opacity = optionsConverted.getDouble("opacity", 1.0);

        // frame_mode and color_mode are integer codes turned into enums by valueOf; a missing key
        // uses 0.
        GLFrameMode frameMode = GLFrameMode.valueOf(optionsConverted.getInt("frame_mode", 0));

        GLFilterGlassFrame.ColorMode colorMode = GLFilterGlassFrame.ColorMode.valueOf(optionsConverted.getInt("color_mode", 0));

        // 프레임
        AGRectF frame = new AGRectF();

        if (optionsConverted.containsKey("ratio_frame")) {
            // ratio_frame must hold an AGRectF; without the key an empty AGRectF is used.
            frame = (AGRectF) optionsConverted.getOrDefault("ratio_frame", new AGRectF());
        }

        // getName gives the package-qualified name, so a bare short value such as
        // GLFilterGlassFrame does not match here.
        if (optionsConverted.getString("class").contains(GLFilterGlassFrame.class.getName())) {

            GLFilterGlassFrame glass = new GLFilterGlassFrame(context);
            glass.setName(name);
            glass.setFrameMode(frameMode);
            glass.setColorMode(colorMode);
            glass.setFrame(frame);

            // strength is set only when present.
            if (optionsConverted.containsKey("strength")) {
                glass.setStrength(optionsConverted.getFloat("strength"));
            }

            if (optionsConverted.containsKey("color")) {
                Object color = optionsConverted.get("color");
                if (color instanceof List) {
                    glass.setColorComponents(GLColorComponents.color((List) color));
                }
            }
            return glass;

        } else if (optionsConverted.getString("class").contains(GLFilterColorFrame.class.getName())) {

            // The color frame uses only the name, the frame and the color.
            GLFilterColorFrame colorFrame = new GLFilterColorFrame(context);
            colorFrame.setName(name);
            colorFrame.setFrame(frame);

            if (optionsConverted.containsKey("color")) {
                Object color = optionsConverted.get("color");
                if (color instanceof List) {
                    colorFrame.setColorComponents(GLColorComponents.color((List) color));
                }
            }
            return colorFrame;

        } else if (optionsConverted.getString("class").contains(GLFilterRenderCanvas.class.getName())) {

            // The render canvas takes neither a name nor a frame.
            GLFilterRenderCanvas renderCanvas = new GLFilterRenderCanvas(context);

            if (optionsConverted.containsKey("color")) {
                Object color = optionsConverted.get("color");
                if (color instanceof List) {
                    renderCanvas.setColorComponents(GLColorComponents.color((List) color));
                }
            }

            if (optionsConverted.containsKey("transform")) {
                Object transform = optionsConverted.get("transform");
                if (transform instanceof Transform3D) {
                    renderCanvas.setTransform((Transform3D) transform);
                }
            }

            return renderCanvas;

        }

        // Null when the class contains none of the three names.
        return null;
    }

}
