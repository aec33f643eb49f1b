/*
 * Holds one entry's fields, all fixed at construction. String fields are converted on demand:
 * getCommandMode parses the stored mode on every call, and getCommanderClass loads a class by the
 * tag name through reflection.
 */
package com.privodex.av.edit.ui.menu;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.Command;

/**
 * One menu entry as read from a MenuButton's style: for CLASS_NAME items the tag names the commander class.
 */
public class MenuItem {

    public enum Type {
        CLASS_NAME("class"),
        COMMAND("command");

        private final String value;

        Type(String value) { this.value = value; }

        /** Unknown or null names give COMMAND. */
        public static Type from(String name) {
            for (Type type : values()) {
                // Either spelling matches, case-insensitively; for example, "class" and
                // "CLASS_NAME" both give CLASS_NAME.
                if (type.value.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) return type;
            }
            return COMMAND;
        }
    }

    private final Type mType;
    private final String mName;
    private final String mTagName;
    private final String mMode;
    private final String mCommandKey;
    private final int mImageId;
    private final AGSize mSize;
    private final double mLeftMargin;
    private final boolean mLongTouchEnabled;

    public MenuItem(Type type, String name, String tagName, String mode, String commandKey, int imageId, AGSize size, double leftMargin, boolean longTouchEnabled) {
        mType = type;
        mName = name;
        mTagName = tagName;
        mMode = mode;
        mCommandKey = commandKey;
        mImageId = imageId;
        mSize = size;
        mLeftMargin = leftMargin;
        mLongTouchEnabled = longTouchEnabled;
    }

    public Type getType() { return mType; }
    public String getName() { return mName; }
    public String getTagName() { return mTagName; }
    public Command.Mode getCommandMode() { return Command.Mode.from(mMode); }
    public String getCommandKey() { return mCommandKey; }
    public int getImageId() { return mImageId; }
    public AGSize getSize() { return mSize; }
    public double getLeftMargin() { return mLeftMargin; }
    public boolean getLongTouchEnabled() { return mLongTouchEnabled; }

    /** The commander class named by the tag, or null when there is none. */
    public Class<?> getCommanderClass() {
        try {
            // Loads the class by its fully qualified name, which also initialises it; a name with
            // no class gives null.
            return Class.forName(mTagName);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
