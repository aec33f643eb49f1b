/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.privodex.Moldiv.capture.ui;

public class CaptureThemeNormalButton {
}
