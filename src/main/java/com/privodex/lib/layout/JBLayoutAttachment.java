/*
 * Describes one stamp or text overlay of a layout: a frame stored relative to the layout's size,
 * plus a source asset name. getFrame scales that frame to a concrete size, and getSourcePath
 * builds the asset path. The copy constructor backs clone, which JBLayout's copy constructor uses
 * to duplicate its attachments.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;

import java.util.Map;

public class JBLayoutAttachment implements Cloneable {

    // MARK: - Variables
    // MARK: Public Variables
    public JBLayoutAttachment.Type type;

    public JBRect<Float> frame = new JBRect<>();

    public String source;

    // MARK: - Enums
    public enum Type {
        STAMP,
        TEXT,
        NONE;

        public static Type fromString(String value) {
            // A missing "type" key gives null here and throws; values that are not recognised
            // become NONE.
            if (value.equals("stamp")) {
                return STAMP;
            } else if (value.equals("text")) {
                return TEXT;
            }
            return NONE;
        }

        public String asString() {
            if (this == STAMP) {
                return "stamp";
            } else if (this == TEXT) {
                return "text";
            }
            return "none";
        }
    }

    // MARK: - Constructor
    public JBLayoutAttachment(Map<String, String> attributeMap) {

        type = JBLayoutAttachment.Type.fromString(attributeMap.get("type"));

        // Without a "frame" key the frame keeps its newly constructed value, and without "source"
        // the source field stays null.
        if (attributeMap.containsKey("frame")) {
            frame.set(JBRect.getFloatRect(attributeMap.get("frame")));
        }

        if (attributeMap.containsKey("source")) {
            source = attributeMap.get("source");
        }
    }

    public JBLayoutAttachment(JBLayoutAttachment attachment) {
        type = attachment.type;
        frame.set(attachment.frame);
        source = attachment.source;
    }

    @Override
    public JBLayoutAttachment clone() {
        return new JBLayoutAttachment(this);
    }

    // MARK: - Getter
    public JBRect<Float> getFrame(JBSize<Float> size) {
        // Each component is multiplied by the matching side; for example, frame (0.1, 0.2, 0.5,
        // 0.25) on a 1000x800 size gives origin (100, 160) and size 500x200.
        return new JBRect<>(frame.origin.x * size.width,
                frame.origin.y * size.height,
                frame.size.width * size.width,
                frame.size.height * size.height);
    }
    public String getSourcePath(String extension) {
        // A null source is concatenated as the text "null".
        return JBLayoutSetting.attachmentAssetPath + "/" + source + "." + extension;
    }
}
