/*
 * Brightens or darkens a texture on the GPU by adding one value to every color channel, then
 * blends the result with the untouched input by opacity. initProgramBack caches the location of
 * the strength uniform in the linked program. renderAdditional uploads the inherited mStrength
 * there each time it runs, so the location lookup must happen first.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBrightness extends GLFilter implements GLInterface.Strength {

    /**
     * Alpha is kept as sampled. With strength 0.2 and opacity 0.5, a red of 0.5 becomes 0.7 and
     * then mixes back to 0.6.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp float strength;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "    lowp vec4 outputColor = vec4(inputColor.rgb + vec3(strength), inputColor.a);\n" +
                    "\n" +
                    "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
                    "}\n";

    protected int mStrengthUniformId;

    @SuppressWarnings("unused")
    protected GLFilterBrightness() {

    }

    public GLFilterBrightness(final GLContext glContext) {
        initContext(glContext);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        GLES20.glUniform1f(mStrengthUniformId, mStrength);
    }

}
