/*
 * Static shortcut methods over GlobalResource: each one forwards its arguments unchanged to the
 * GlobalResource method of matching name and returns that result, adding no logic of its own.
 * Bitmap, dimension and drawable lookups come in pairs, one keyed by an int resource ID and one by
 * a String resource name. Each shape has a variant taking an explicit Context and one that leaves
 * the Context to GlobalResource. Whatever GlobalResource returns or throws reaches the caller as
 * is.
 */
package com.privodex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class GR {

    /**
     * Get bitmap from drawable resource
     */
    public static Bitmap bitmapFromDrawable(int resource) {
        // The four bitmap overloads differ only in key type, an int ID or a String name, and in
        // whether a Context is supplied.
        return GlobalResource.getBitmapFromDrawable(resource);
    }

    /**
     * Get bitmap from drawable resource
     */
    public static Bitmap bitmapFromDrawable(int resource, Context context) {
        return GlobalResource.getBitmapFromDrawable(resource, context);
    }

    /**
     * Get bitmap from drawable name
     */
    public static Bitmap bitmapFromDrawable(String name) {
        return GlobalResource.getBitmapFromDrawable(name);
    }

    /**
     * Get bitmap from drawable name
     */
    public static Bitmap bitmapFromDrawable(String name, Context context) {
        return GlobalResource.getBitmapFromDrawable(name, context);
    }

    /**
     * Colours are looked up by name only; the Theme overloads pass a Resources.Theme through to
     * GlobalResource.getColor along with the name.
     */
    public static int color(String name) {
        return GlobalResource.getColor(name);
    }

    public static int color(String name, Context context) {
        return GlobalResource.getColor(name, context);
    }

    public static int color(String name, Resources.Theme theme) {
        return GlobalResource.getColor(name, theme);
    }

    public static int color(String name, Resources.Theme theme, Context context) {
        return GlobalResource.getColor(name, theme, context);
    }

    /**
     * Returns the dimension as a float; the dimenInt overloads below ask
     * GlobalResource.getDimensionInt for an int instead, for callers that need whole values.
     */
    public static float dimen(int resource) {
        return GlobalResource.getDimension(resource);
    }

    public static float dimen(int resource, Context context) {
        return GlobalResource.getDimension(resource, context);
    }

    public static float dimen(String resourceId) {
        return GlobalResource.getDimension(resourceId);
    }

    public static float dimen(String resourceId, Context context) {
        return GlobalResource.getDimension(resourceId, context);
    }

    public static int dimenInt(int resource) {
        return GlobalResource.getDimensionInt(resource);
    }

    public static int dimenInt(int resource, Context context) {
        return GlobalResource.getDimensionInt(resource, context);
    }

    public static int dimenInt(String resourceId) {
        return GlobalResource.getDimensionInt(resourceId);
    }

    public static int dimenInt(String resourceId, Context context) {
        return GlobalResource.getDimensionInt(resourceId, context);
    }

    /**
     * Converts a dp value through GlobalResource.getDip; dipInt is the int-returning variant
     * backed by getDipInt.
     */
    public static float dip(float dp) {
        return GlobalResource.getDip(dp);
    }

    public static float dip(float dp, Context context) {
        return GlobalResource.getDip(dp, context);
    }

    public static int dipInt(float dp) {
        return GlobalResource.getDipInt(dp);
    }

    public static int dipInt(float dp, Context context) {
        return GlobalResource.getDipInt(dp, context);
    }

    public static Drawable drawable(int resource) {
        return GlobalResource.getDrawable(resource);
    }

    public static Drawable drawable(int resource, Context context) {
        return GlobalResource.getDrawable(resource, context);
    }

    public static Drawable drawable(String resourceId) {
        return GlobalResource.getDrawable(resourceId);
    }

    public static Drawable drawable(String resourceId, Context context) {
        return GlobalResource.getDrawable(resourceId, context);
    }

    /**
     * The density argument goes untouched to GlobalResource.getDrawableForDensity together with
     * the resource ID or name.
     */
    public static Drawable drawableForDensity(int resource, int density) {
        return GlobalResource.getDrawableForDensity(resource, density);
    }

    public static Drawable drawableForDensity(int resource, int density, Context context) {
        return GlobalResource.getDrawableForDensity(resource, density, context);
    }

    public static Drawable drawableForDensity(String resourceId, int density) {
        return GlobalResource.getDrawableForDensity(resourceId, density);
    }

    public static Drawable drawableForDensity(String resourceId, int density, Context context) {
        return GlobalResource.getDrawableForDensity(resourceId, density, context);
    }

    /**
     * Takes either one resource or a phone resource plus an int tablet resource. The first
     * argument may be an int ID or a String name, and each shape has a Context variant. Which of
     * the two resources is used is decided inside GlobalResource.getDrawableForTablet.
     */
    public static Drawable drawableForTablet(int resource) {
        return GlobalResource.getDrawableForTablet(resource);
    }

    public static Drawable drawableForTablet(int resourcePhone, int resourceTablet) {
        return GlobalResource.getDrawableForTablet(resourcePhone, resourceTablet);
    }

    public static Drawable drawableForTablet(int resourcePhone, int resourceTablet, Context context) {
        return GlobalResource.getDrawableForTablet(resourcePhone, resourceTablet, context);
    }

    public static Drawable drawableForTablet(int resource, Context context) {
        return GlobalResource.getDrawableForTablet(resource, context);
    }

    public static Drawable drawableForTablet(String resourceId) {
        return GlobalResource.getDrawableForTablet(resourceId);
    }

    public static Drawable drawableForTablet(String resourceId, int resourceTablet) {
        return GlobalResource.getDrawableForTablet(resourceId, resourceTablet);
    }

    public static Drawable drawableForTablet(String resourceId, int resourceTablet, Context context) {
        return GlobalResource.getDrawableForTablet(resourceId, resourceTablet, context);
    }

    public static Drawable drawableForTablet(String resourceId, Context context) {
        return GlobalResource.getDrawableForTablet(resourceId, context);
    }

    /**
     * Resolves a resource name plus an extension string to an int ID via GlobalResource.getId.
     */
    public static int id(String resourceName, String extension) {
        return GlobalResource.getId(resourceName, extension);
    }

    public static int id(String resourceName, String extension, Context context) {
        return GlobalResource.getId(resourceName, extension, context);
    }

    /**
     * Same float and int split as dip: px forwards to GlobalResource.getPx and pxInt to getPxInt.
     */
    public static float px(float px) {
        return GlobalResource.getPx(px);

    }

    public static float px(float px, Context context) {
        return GlobalResource.getPx(px, context);
    }

    public static int pxInt(float px) {
        return GlobalResource.getPxInt(px);
    }

    public static int pxInt(float px, Context context) {
        return GlobalResource.getPxInt(px, context);
    }

    /**
     * String lookups are by resource name only; the Context variant lets the caller choose which
     * Context's resources are read.
     */
    public static String string(String name) {
        return GlobalResource.getString(name);
    }

    public static String string(String name, Context context) {
        return GlobalResource.getString(name, context);
    }

    /**
     * The Locale overloads forward the locale together with the name to GlobalResource.getString.
     */
    public static String string(String name, Locale locale) {
        return GlobalResource.getString(name, locale);
    }

    public static String string(String name, Locale locale, Context context) {
        return GlobalResource.getString(name, locale, context);
    }

    /**
     * Returns the array that GlobalResource.getStringArray gives for the named string-array
     * resource.
     */
    public static String[] stringArray(String name) {
        return GlobalResource.getStringArray(name);
    }

    public static String[] stringArray(String name, Context context) {
        return GlobalResource.getStringArray(name, context);
    }
}
