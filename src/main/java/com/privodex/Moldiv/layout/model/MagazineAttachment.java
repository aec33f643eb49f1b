/*
 * Holds one attachment's kind, frame, rotation and optional drawable name, read from an XML
 * element or copied from another instance. The XML constructor takes the frame from the aframe
 * attribute, else frame, else center plus size, else a unit rect, and divides it by the
 * grandparent element's baseSize when that element's coordType is absolute. resourceID and
 * sourceImage resolve the source name among the app package's drawable resources.
 */
package com.privodex.Moldiv.layout.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privodex.ag.geometry.AGSizeF;

import org.w3c.dom.Element;

public class MagazineAttachment {
    enum Type {
        Image,
        Stamp,
        Text
    };

    /**
     * Stamp is both the default and what stringToType returns for any unrecognized value.
     */
    private Type type = Type.Stamp;
    private RectF frame = null;
    private float degree = 0.0f;
    private String source = null;

    /**
     * The frame is copied into a new RectF, and the source text is duplicated when present.
     */
    public MagazineAttachment(MagazineAttachment mType) {
        type = mType.getType();
        frame = new RectF(mType.getFrame());
        degree = mType.getDegree();
        source = mType.getSource() != null ? new String(mType.getSource()) : null;
    }

    public MagazineAttachment(Element e) {
        type = stringToType(e.getAttribute("type"));

        // coordType and baseSize are read from the element two levels up, so the attachment
        // element must be nested that deep.
        Element baseGrid = (Element) e.getParentNode().getParentNode();
        String coordType = baseGrid.getAttribute("coordType");

        String frameStr = e.getAttribute("frame");
        String aframeStr = e.getAttribute("aframe");
        RectF tmpFrame = null;

        if (!aframeStr.equalsIgnoreCase("")) {
            tmpFrame = stringToRectF(aframeStr);
        }
        else if (!frameStr.equalsIgnoreCase("")) {
            tmpFrame = stringToRectF(frameStr);
        }
        else {
            // center, size 프로퍼티가 있는 경우 center, size 값은 없으므로 frame을 새로 구성해줌.
            String centerStr = e.getAttribute("center");
            String sizeStr = e.getAttribute("size");

            // Example: center {50,50} with size {20,10} gives the rect 40,45,60,55.
            if (centerStr != null && sizeStr != null && !centerStr.equalsIgnoreCase("") && !sizeStr.equalsIgnoreCase("")) {
                PointF center = stringToPointF(centerStr);
                AGSizeF size =stringToSize(sizeStr);

                float left = center.x - size.width / 2.0f;
                float top = center.y - size.height / 2.0f;

                tmpFrame = new RectF(left, top, left + size.width, top + size.height);
            }
            else {
                tmpFrame = new RectF(0,0,1,1);
            }
        }
        
        // Example with baseSize {640,480}: frame {{64,48},{320,240}} is the rect 64,48,384,288 and
        // becomes 0.1,0.1,0.6,0.6.
        if (coordType.equalsIgnoreCase("absolute")) {
            AGSizeF baseSizeStr = stringToSize(baseGrid.getAttribute("baseSize"));
            frame = new RectF(tmpFrame.left / baseSizeStr.width, tmpFrame.top / baseSizeStr.height, tmpFrame.right / baseSizeStr.width, tmpFrame.bottom / baseSizeStr.height);
        }
        else {
            frame = tmpFrame;
        }

        String degreeStr = e.getAttribute("degree");
        if (!degreeStr.equalsIgnoreCase("")) {
            // Float.valueOf throws NumberFormatException on non-numeric text.
            degree = Float.valueOf(degreeStr);
        }
        else {
            degree = 0.0f;
        }

        String sourceStr = e.getAttribute("source");
        if (!sourceStr.equalsIgnoreCase("")) {
            source = sourceStr;
        }
    }


    private final static PointF stringToPointF(String frameString) {
        // Braces become spaces and every space is then removed before splitting on commas, so
        // nested text such as {{x,y},{w,h}} flattens to a plain list of numbers.
        String[] aFrame = frameString.replace('{',' ').replace('}',' ').replaceAll(" ", "").split(",");

        PointF result = new PointF();
        result.x = Float.valueOf(aFrame[0]);
        result.y = Float.valueOf(aFrame[1]);

        return result;
    }


    private final static RectF stringToRectF(String frameString) {

        String[] aFrame = frameString.replace('{',' ').replace('}',' ').replaceAll(" ", "").split(",");

        RectF result = new RectF();
        result.left =  Float.valueOf(aFrame[0]);
        result.top =  Float.valueOf(aFrame[1]);
        // The third and fourth numbers are width and height, so right and bottom are offsets from
        // left and top.
        result.right = Float.valueOf(aFrame[2]) + result.left;
        result.bottom = Float.valueOf(aFrame[3]) + result.top;

        return result;
    }

    private final static AGSizeF stringToSize(String frameString) {

        String[] aFrame = frameString.replace('{',' ').replace('}',' ').replaceAll(" ", "").split(",");

        return new AGSizeF(Float.valueOf(aFrame[0]), Float.valueOf(aFrame[1]));
    }

    private final static Type stringToType(String sType) {
        if (sType.equalsIgnoreCase("stamp")) {
            return Type.Stamp;
        }
        else if (sType.equalsIgnoreCase("image")) {
            return Type.Image;
        }
        else if (sType.equalsIgnoreCase("text")) {
            return Type.Text;
        }

        return Type.Stamp;
    }

    public float getDegree() {
        return degree;
    }

    public RectF getFrame() {
        return frame;
    }

    public String getSource() {
        return source;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns -1 without a source; getIdentifier returns 0 when the app package has no drawable of
     * that name.
     */
    public int resourceID(Context context) {
        if (source == null)
            return -1;

        String backImage = source;
        int backImageId = context.getResources().getIdentifier(backImage, "drawable", context.getPackageName());
        return backImageId;
    }

    public Drawable sourceImage(Context context) {
        if (source == null)
            return null;

        String backImage = source;
        int backImageId = context.getResources().getIdentifier(backImage, "drawable", context.getPackageName());
        return context.getResources().getDrawable(backImageId);
    }
}
