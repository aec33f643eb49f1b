/*
 * Renders a string into a bitmap and uploads it as the primary texture. The filter then paints
 * solid yellow over the input picture wherever the text is drawn. The frame is restricted to a
 * strip at the top of the image before the superclass initialises, and the text renderer is built
 * from mText.
 */
package com.privodex.gl.filter.text;

import android.graphics.Bitmap;

import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.frame.GLFilterFrame;
import com.privodex.lang.OptionMap;
import com.privodex.util.BitmapUtil;

public class GLFilterText extends GLFilterFrame implements GLInterface.PrimaryBuffer, GLInterface.SecondaryBuffer
{
    /**
     * The text coverage is read from the green channel of the text bitmap. A green value of 1
     * gives pure yellow, 0 leaves the aspect-filled input unchanged, and 0.5 gives an even blend;
     * alpha is always 1.
     */
    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varRelativeCoordinate;\n" +
            "varying highp vec2 varFrameTextureCoordinate;\n" +
            "varying highp vec2 varFrameFillTextureCoordinate;\n" +
            "varying highp vec2 varAspectFitTextureCoordinate;\n" +
            "varying highp vec2 varAspectFillTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform highp vec2 fitMultiplier;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 inputColor = texture2D(inputTexture, varAspectFillTextureCoordinate);\n" +
            "   highp vec4 textColor = texture2D(primaryTexture, varFrameTextureCoordinate);\n" +
            "   highp float textAlpha = textColor.g;\n" +
            "   gl_FragColor = vec4(mix(vec3(1.0, 1.0, 0.0), inputColor.rgb, 1.0 - textAlpha), 1.0);\n" +
            "}\n";

    protected GLFilterTextRender mTextRender;

    /**
     * Must be assigned before initContext runs, because initContext passes it to the text
     * renderer; both public constructors set it first.
     */
    protected String mText;

    protected GLFilterText() { }

    public GLFilterText(GLContext context, String text)
    {
        this();

        mText = text;

        initContext(context);
    }

    public GLFilterText(GLContext context, OptionMap optionMap)
    {
        this();

        mText = optionMap.getString("text");

        initContext(context);
    }


    /**
     * The superclass is torn down before the text renderer is released.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (mTextRender != null) {
            mTextRender.destroy();
            mTextRender = null;
        }
    }


    @Override
    protected String fragmentText()
    {
        return FRAGMENT;
    }


    @Override
    protected void initContext(GLContext context)
    {
        // Spans the full width and one quarter of the height starting at 0, and is set before
        // super.initContext runs.
        setFrame(new AGRectF(0.f, 0.f, 1.f, 1.f/4.f));

        super.initContext(context);

        mTextRender = new GLFilterTextRender(mText);

        Bitmap bitmap = mTextRender.getTextureBitmap();
        // Writes both the rendering bitmap and the texture bitmap as JPEG at quality 100 through
        // the global context.
        BitmapUtil.writeJpegUnException(mTextRender.getRenderingBitmap(), 100, GlobalContext.context());
        BitmapUtil.writeJpegUnException(bitmap, 100, GlobalContext.context());

        // The texture bitmap becomes the primary buffer, which the fragment shader samples as
        // primaryTexture through the frame coordinates.
        setPrimaryBuffer(new GLBuffer(bitmap, false));
    }
}
