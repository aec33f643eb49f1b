/*
 * Maps each input colour through a 64-level colour table held in primaryTexture and blends the
 * result back over the input by strength times opacity. The constructor reads strength from the
 * option map, initProgramBack finds its uniform, and renderAdditional uploads it on every render.
 * FRAGMENT_HEAD holds the declarations and the lookup function, so a subclass can supply its own
 * main.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterObject;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

/**
 * Colour lookup through the primary texture, a 512x512 table of 8x8 tiles (64 blue levels, red
 * across and green down each tile). "strength" (default 1) and opacity both scale the effect.
 */
public class GLFilterLookup extends GLFilterObject {

    /**
     * GLSL function lookup(color) reading the table from the named sampler.
     */
    public static String lookupFunction(String sampler) {
        // Blue scaled to 0..63 picks the two nearest tiles, floor and ceil, each at column index
        // mod 8 and row index / 8, and the two samples are mixed by the fraction. Blue 0.5 gives
        // 31.5, so tiles 31 (column 7, row 3) and 32 (column 0, row 4) are mixed half and half.
        // Red and green are inset by half a texel, so 0 and 1 land on the centres of a tile's
        // first and last texels, not its edges.
        return "lowp vec4 lookup(highp vec4 color)\n" +
                "{\n" +
                "    highp float blue = color.b * 63.0;\n" +
                "    highp vec2 quad1 = vec2(floor(mod(floor(blue), 8.0)), floor(floor(blue) / 8.0));\n" +
                "    highp vec2 quad2 = vec2(floor(mod(ceil(blue), 8.0)), floor(ceil(blue) / 8.0));\n" +
                "    highp vec2 cell = 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.rg);\n" +
                "    lowp vec4 color1 = texture2D(" + sampler + ", quad1 * 0.125 + cell);\n" +
                "    lowp vec4 color2 = texture2D(" + sampler + ", quad2 * 0.125 + cell);\n" +
                "    return vec4(mix(color1.rgb, color2.rgb, fract(blue)), color.a);\n" +
                "}\n";
    }

    protected static final String FRAGMENT_HEAD =
            "varying highp vec2 varTextureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform highp float strength;\n" +
            lookupFunction("primaryTexture");

    /**
     * A strength times opacity of 0 returns the input unchanged, and 1 returns the table colour.
     */
    public static final String FRAGMENT = FRAGMENT_HEAD +
            "void main()\n" +
            "{\n" +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    gl_FragColor = mix(inputColor, lookup(inputColor), strength * opacity);\n" +
            "}\n";

    private int mStrengthUniformId;
    private float mStrength;

    public GLFilterLookup(GLContext context, Mode mode, OptionMap option) {
        super(context, mode, option);
        // A missing key gives 1.0, the full lookup.
        mStrength = (float) option.getDouble("strength", 1.0);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer renderBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, renderBuffer, option);
        GLES20.glUniform1f(mStrengthUniformId, mStrength);
    }
}
