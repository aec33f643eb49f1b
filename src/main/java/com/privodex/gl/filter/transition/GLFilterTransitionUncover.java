/*
 * Uncovers the still primary image by sliding the input image away along texture x as the curved
 * time ratio grows. The shader replaces the base fragment source, and defaultBezier supplies the
 * easing.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionUncover extends GLFilterTransitionBasic {

    /**
     * With t as timeRatioCurved, the input is sampled at x - t and shown while that stays in (0,
     * 1], that is for x > t; the primary fills the rest, unshifted. At t = 0.4, x = 0.7 shows the
     * input at 0.3, and x = 0.2 shows the primary.
     */
    public static final String FRAGMENT =
	    	"varying highp vec2 varTextureCoordinate;\n" +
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
            "   mediump vec2 moveInputTextureCoordinate = vec2(varTextureCoordinate.x - timeRatioCurved, varTextureCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, moveInputTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveInputTextureCoordinate.x <= 1.0 && moveInputTextureCoordinate.x >0.0)\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
    	    "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
	        "}";
    
    public GLFilterTransitionUncover(GLContext context) {
        super(context);
    }

    @Override
    protected String fragmentText() {
		return FRAGMENT;
	}

    /**
     * A single ratio curve, calculated once both forces are set.
     */
    @Override
    public AGBezierInterface defaultBezier() {

        AGBezierRatio bezierRatio = new AGBezierRatio();
        bezierRatio.setStartForce(new AGPointD(0.93, 0.0));
        bezierRatio.setEndForce(new AGPointD(0.11, 1.0));
        bezierRatio.calculate();
        
        return bezierRatio;
    }

	@Override
	protected void initContext(GLContext context) {
        super.initContext(context);
	}

	

	
}
