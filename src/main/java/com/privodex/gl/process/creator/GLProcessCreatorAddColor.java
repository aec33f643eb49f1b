/*
 * Builds color lookup filters from an option map, choosing a plain or an overlay lookup by exact
 * class name and loading the table by asset name. Both branches read the same keys and differ only
 * in the filter type they create.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.GLFilterObject;
import com.privodex.gl.filter.color.GLFilterLookup;
import com.privodex.gl.filter.color.GLFilterLookupOverlay;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

public class GLProcessCreatorAddColor {

    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options, GLContext context) {

        GLFilterObject filter = null;

        // 명칭
        String name = (optionsConverted.containsKey("name")) ? optionsConverted.getString("name") : null;

        // 투명도
        double opacity = 1.0;
        if (optionsConverted.containsKey("opacity")) {
            opacity = optionsConverted.getDouble("opacity", 1.0);
        }

        String className = optionsConverted.getString("class");

        if (className.equals("GLFilterLookup")) {

            String lutName = optionsConverted.getString("lut_name");

            // strength comes from the shared options map, not from optionsConverted, so lookups
            // created through one getProcesses call get the same strength. target is set to
            // lut_name when one is given.
            OptionMap opts = new OptionMap();
            if (options.containsKey("strength")) {
                opts.put("strength", options.getDouble("strength"));
            }
            if (lutName != null) {
                opts.put("target", lutName);
            }

            filter = new GLFilterLookup(context, GLFilterObject.Mode.ASSET_NAME, opts);
            filter.setOpacity((float) opacity);

            filter.setName(name);

            // data is stored as the filter's information object.
            filter.setInformationObject(optionsConverted.get("data"));

        } else if (className.equals("GLFilterLookupOverlay")) {

            String lutName = optionsConverted.getString("lut_name");

            OptionMap opts = new OptionMap();
            if (options.containsKey("strength")) {
                opts.put("strength", options.getDouble("strength"));
            }
            if (lutName != null) {
                opts.put("target", lutName);
            }

            filter = new GLFilterLookupOverlay(context, GLFilterObject.Mode.ASSET_NAME, opts);
            filter.setOpacity((float) opacity);

            filter.setName(name);

            filter.setInformationObject(optionsConverted.get("data"));

        }

        // Null when the class matches neither name.
        return filter;
    }

}
