/*
 * Parses a fill-mode name by case-sensitive exact match; "aspectfit" or any unknown name yields
 * FILL, and null throws.
 */
package com.pelratec.glio.model;

public enum GLIOFillMode {

    FILL, ASPECT_FIT, ASPECT_FILL;

    public static GLIOFillMode fromString(String stringValue) {

        if (stringValue.equals("AspectFit")) {
            return ASPECT_FIT;
        } else if (stringValue.equals("AspectFill")) {
            return ASPECT_FILL;
        } else {
            return FILL;
        }

    }

}
