/*
 * Renders a hard-edged wipe between two textures. The fragment shader shows primaryTexture where
 * the primary x coordinate is below timeRatioCurved, and inputTexture elsewhere, so the edge moves
 * from x = 0 to x = 1 as that uniform goes from 0 to 1. defaultBezier builds a two-segment
 * AGBezierMulti as the default curve. fragmentText hands the shader source to
 * GLFilterTransitionBasic through its override.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierMulti;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionWipe extends GLFilterTransitionBasic {
    
    /**
     * The test for moveWipe.x in [0, 1) reduces to x < timeRatioCurved when x is in [0, 1] and the
     * ratio is at most 1, because x + 1 - t is then never negative. For example, at t = 0.25, x =
     * 0.1 gives 0.85 (primary) and x = 0.5 gives 1.25 (input). Only x is tested, so the edge is
     * vertical.
     */
    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   mediump vec2 moveWipe = vec2(varPrimaryCoordinate.x + 1.0 - timeRatioCurved, varPrimaryCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveWipe.x < 1.0 && moveWipe.x >= 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "}";
    
    /**
     Constructor
     */
    public GLFilterTransitionWipe(GLContext glContext) {
        super(glContext);
    }
    
    
    /*********************************************************************/
    /** @name Initialize Overrides                                      */
    /*********************************************************************/
    @Override
    public AGBezierInterface defaultBezier() {
        // Each segment gets its start and end forces before calculate(), and both segments are
        // calculated before AGBezierMulti receives them.
        AGBezierRatio bezier = new AGBezierRatio();
        bezier.setStartForce(new AGPointD(0.0, 0.0));
        bezier.setEndForce(new AGPointD(1.0, 1.0));
        bezier.calculate();
        
        AGBezierRatio bezier2 = new AGBezierRatio();
        bezier2.setStartForce(new AGPointD(0.93, 0.0));
        bezier2.setEndForce(new AGPointD(0.41, 1.0));
        bezier2.calculate();
        
        AGBezierMulti bezierMulti = new AGBezierMulti(bezier, bezier2);
        // Both pairs add up to 1.0 (0.33 + 0.67 and 0.0032 + 0.9968), so changing one value of a
        // pair means changing its partner to keep that sum.
        bezierMulti.setDurations(0.33, 0.67);
        bezierMulti.setRatios(0.0032, 0.9968);
        
        return bezierMulti;
    }
    
    @Override
    protected void initContext(GLContext glContext) {
        // Delegates unchanged, so context setup is exactly that of GLFilterTransitionBasic.
        super.initContext(glContext);
    }
    
    
    /*********************************************************************/
    /** @name fragmentShader Text                                       */
    /*********************************************************************/
    @Override
    protected String fragmentText() {
        // Returns the same source text as FRAGMENT, but as a separate literal, so an edit must be
        // made in both places to keep them matching.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "varying highp vec2 varPrimaryCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform sampler2D primaryTexture;\n" +
                "\n" +
                "uniform mediump float timeRatio;\n" +
                "uniform mediump float timeRatioCurved;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "   mediump vec2 moveWipe = vec2(varPrimaryCoordinate.x + 1.0 - timeRatioCurved, varPrimaryCoordinate.y);\n" +
                "   \n" +
                "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
                "   \n" +
                "   if(moveWipe.x < 1.0 && moveWipe.x >= 0.0)\n" +
                "   {\n" +
                "       gl_FragColor = primaryColor;\n" +
                "   }\n" +
                "   else\n" +
                "   {\n" +
                "       gl_FragColor = inputColor;\n" +
                "   }\n" +
                "}";
    }
    
}
