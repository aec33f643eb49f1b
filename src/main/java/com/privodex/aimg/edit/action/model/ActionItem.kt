/*
 * Abstract base whose subclasses must supply a name and a preview JPG path.
 */
package com.privodex.aimg.edit.action.model

abstract class ActionItem {

    abstract fun getName() : String;

    abstract fun getPreviewJPGPath() : String;
}
