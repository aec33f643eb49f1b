/*
 * Uses the same colour table but overlay-blends the table colour onto the input before the
 * strength-and-opacity mix, reusing the parent's head, option handling and strength uniform and
 * replacing only the fragment text.
 */
package com.privodex.gl.filter.color;

import com.privodex.gl.GLContext;
import com.privodex.lang.OptionMap;

/**
 * Colour lookup whose result is overlay-blended onto the input.
 */
public class GLFilterLookupOverlay extends GLFilterLookup {

    /**
     * step(0.5, input) chooses per channel: below 0.5 the channel is multiplied (input 0.25 with
     * table 0.5 gives 0.25), otherwise it is screened; alpha comes from the input.
     */
    public static final String FRAGMENT_OVERLAY = FRAGMENT_HEAD +
            "void main()\n" +
            "{\n" +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp vec3 lut = lookup(inputColor).rgb;\n" +
            "    highp vec3 blend = mix(2.0 * inputColor.rgb * lut, 1.0 - 2.0 * (1.0 - inputColor.rgb) * (1.0 - lut), step(0.5, inputColor.rgb));\n" +
            "    gl_FragColor = vec4(mix(inputColor.rgb, blend, strength * opacity), inputColor.a);\n" +
            "}\n";

    public GLFilterLookupOverlay(GLContext context, Mode mode, OptionMap option) {
        super(context, mode, option);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT_OVERLAY;
    }
}
