/*
 * Holds one named group of layouts, built from a map of XML attribute strings, together with its
 * type, display size, text font size and thumbnail image settings. The parsing constructor
 * multiplies size, font size and image size by LayoutUtil.getDefaultScale, so the stored values
 * are already scaled. LayoutParser fills the layouts list through getLayouts after construction,
 * and getFirstLayoutType and log read it back.
 */
package com.privodex.function.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSizeF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutCollection {

    // ------------------------------------------------------------------
    // Collection Type
    // ------------------------------------------------------------------
    public enum Type {
        NONE,
        TEXT,
        IMAGE;

        // from
        public static Type fromString(String typeString) {
            // typeString must not be null. Only the exact lowercase values "text" and "image"
            // match, so any other value, including a different case, gives NONE.
            if (typeString.equals("text")) {
                return TEXT;
            } else if (typeString.equals("image")) {
                return IMAGE;
            }

            return NONE;
        }

        // as
        public String asString() {
            if (this == TEXT) {
                return "text";
            } else if (this == IMAGE) {
                return "image";
            }

            return "none";
        }
    }

    // 필수 정보
    public Type type = Type.TEXT;
    public String name = "Default";
    public String text = "Default";
    /**
     * Starts empty and is filled only from outside through the live list that getLayouts returns.
     */
    private List<Layout> layouts = new ArrayList<Layout>();
    public AGSizeF ratio = new AGSizeF();
    public AGSizeF size = new AGSizeF();

    // Text인 경우
    public float textFontSize = 0;

    // Image인 경우
    public AGSizeF imageSize = new AGSizeF();
    public String imageName;

    // 부가정보
    public boolean premium;

    // Generator
    public LayoutCollection() {}

    // Parse Map
    public LayoutCollection(Map<String, String> parseMap) {
        // A missing key makes the field null here, so the "Default" starting values apply only to
        // the no-argument constructor. The "type" key is required, because fromString calls equals
        // on its argument.
        type = Type.fromString(parseMap.get("type"));
        name = parseMap.get("name");
        text = parseMap.get("text");
        imageName = parseMap.get("image");

        size.set(LayoutUtil.getFloatSize(parseMap.get("size")));
        // Scales both sides by the default scale of 2, so a parsed 100 x 50 is stored as 200 x
        // 100.
        size.set(size.width * LayoutUtil.getDefaultScale(), size.height * LayoutUtil.getDefaultScale());

        if (parseMap.containsKey("text_font_size")) {
            // For example, "12" is stored as 24. A value that is not numeric throws
            // NumberFormatException out of the constructor.
            textFontSize = Float.parseFloat(parseMap.get("text_font_size")) * LayoutUtil.getDefaultScale();
        } else {
            // Without the key, the font size is 15 and is stored as 30.
            textFontSize = 15 * LayoutUtil.getDefaultScale();
        }

        if (parseMap.containsKey("image_size")) {
            imageSize.set(AGSizeF.fromString(parseMap.get("image_size")));
        } else {
            imageSize.set(20, 20);
        }

        // Scales the parsed size and the 20 x 20 fallback alike, so the fallback ends up as 40 x
        // 40.
        imageSize.set(imageSize.width * LayoutUtil.getDefaultScale(), imageSize.height * LayoutUtil.getDefaultScale());

        if (parseMap.containsKey("premium")) {
            // Only the integer 1 marks the collection as premium. Without the key the flag stays
            // false.
            premium = Integer.parseInt(parseMap.get("premium")) == 1;
        }
    }

    // 첫번째 레이아웃 타입
    public Layout.Type getFirstLayoutType() {
        // An empty collection has no first layout, so this gives NONE rather than throwing.
        Layout layout = layouts.isEmpty() ? null : layouts.get(0);

        if (layout != null) {
            return layout.type;
        }

        return Layout.Type.NONE;
    }

    /**
     * Returns the live list and not a copy, so adding to it changes this collection. The parser
     * depends on that.
     */
    public List<Layout> getLayouts() {
        return layouts;
    }

    // Thumbnail Bitmap
    public Bitmap getThumbnailBitmap() {
        return null;
    }

    public Drawable getThumbnailDrawable() {
        return GlobalResource.getDrawable(imageName);
    }

    public void log() {
        Log.i("Layout","Collection : " + name);

        for (Layout layout : getLayouts()) {
            layout.log();
        }
    }

}
