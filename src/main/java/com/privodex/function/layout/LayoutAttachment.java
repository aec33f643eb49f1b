/*
 * Parses one layout attachment, a stamp or a text item, from the attribute map of a layout XML
 * element. Its frame is stored relative to the layout and scaled to pixels by getFrame, and
 * getSourcePath turns its source name into an asset path.
 */
package com.privodex.function.layout;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;

import java.util.Map;

public class LayoutAttachment implements Cloneable {

    public enum Type {
        STAMP,
        TEXT,
        NONE;

        public static Type fromString(String str) {
            // Matching is case-sensitive, anything else gives NONE, and a null str throws.
            if (str.equals("stamp")) {
                return Type.STAMP;
            } else if (str.equals("text")) {
                return Type.TEXT;
            } else {
                return Type.NONE;
            }
        }

        public String asString() {
            if (this == STAMP) {
                return "stamp";
            } else if (this == TEXT) {
                return "text";
            } else {
                return "none";
            }
        }
    }

    public Type type;
    /**
     * Stays empty when the raw map has no "frame".
     */
    public AGRectF frame = new AGRectF();
    /**
     * Null when the raw map has no "source".
     */
    public String source;

    public LayoutAttachment(Map<String, String> rawAttachment) {
        type = Type.fromString(rawAttachment.get("type"));
        if (rawAttachment.containsKey("frame")) {
            frame.set(AGRectF.fromString(rawAttachment.get("frame")));
        }
        if (rawAttachment.containsKey("source")) {
            source = rawAttachment.get("source");
        }
    }

    /**
     * 복사 생성자
     */
    public LayoutAttachment(LayoutAttachment other) {
        // The frame values are copied into this object's own rectangle, so the clone's frame
        // changes independently; the source string is shared.
        type = other.type;
        frame.set(other.frame);
        source = other.source;
    }

    @Override
    public LayoutAttachment clone() {
        return new LayoutAttachment(this);
    }

    /**
     * Each frame component is multiplied by the target size. For example, frame (0.1, 0.2, 0.5,
     * 0.25) on 1000x800 gives origin (100, 160) and size 500x200.
     */
    public AGRectF getFrame(AGSizeF targetSize) {
        return new AGRectF(
                frame.origin.x * targetSize.width,
                frame.origin.y * targetSize.height,
                frame.size.width * targetSize.width,
                frame.size.height * targetSize.height);
    }

    public String getSourcePath(String extension) {
        // Joins the attachment asset folder, the source name and the extension; a null source
        // gives "null" as the name.
        return LayoutSetting.attachmentAssetPath + "/" + source + "." + extension;
    }
}
