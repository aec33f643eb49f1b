/*
 * Looks up app resources by type and name through a static application reference, which register
 * must set first. getId resolves and caches numeric ids, and the typed getters build on it. When a
 * resource does not exist, they return 0, null, an empty array or the name itself. The class also
 * converts between dp and pixel values using the display density, and it picks higher-density
 * drawables on tablets.
 */
package com.privodex.global;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class GlobalResource {

    private static String TAG = "Resource";

    private static WeakReference<Application> sharedApplication;

    private static Resources defaultResources;

    /**
     * Keyed as "type:name", for example "drawable:icon". Misses are cached too, as 0, so a name
     * that was not found is not looked up again. The map is created in register, so getId throws
     * NullPointerException if called before that.
     */
    private static HashMap<String, Integer> resourceIdStore;

    public static int UNKNOWN_ID = -1;

    // register application
    public static void register(Application application) {
        sharedApplication = new WeakReference<Application>(application);

        resourceIdStore = new HashMap<String, Integer>();
    }

    // Animation

    public static AnimationDrawable getAnimationDrawable(String[] resourceNamesList, int duration) {

        // Every frame gets the same duration in milliseconds, in the order of the names.
        if (resourceNamesList == null || resourceNamesList.length == 0) return null;

        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (int i = 0; i < resourceNamesList.length; i++) {
            animationDrawable.addFrame(getDrawable(resourceNamesList[i]), duration);
        }

        return animationDrawable;
    }

    public static Bitmap getBitmapFromDrawable(int resourceId) {
        try {
            // decodeResource gives null when the resource is not a decodable image, and a missing
            // id is caught and also gives null.
            return BitmapFactory.decodeResource(sharedApplication.get().getResources(), resourceId);
        }
        catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromDrawable(String resourceName) {
        return getBitmapFromDrawable(getId("drawable", resourceName));
    }

    public static int getColor(String resourceName) {
        return getColor(resourceName, null);
    }

    public static int getColor(String resourceName, Resources.Theme theme) {

        int id = getId("color", resourceName);

        // Returns 0 when the colour name is missing. The theme argument is used only on API 23 and
        // up.
        if (id != 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return sharedApplication.get().getResources().getColor(id, theme);
            } else {
                return sharedApplication.get().getResources().getColor(id);
            }

        } else {
            return 0;
        }
    }

    public static float getDimension(String resourceName) {
        // Returns 0 for a missing name. Otherwise the value is the dimension scaled to pixels by
        // the display metrics, and the second getId call is served from the cache.
        if (getId("dimen", resourceName) != 0) {
            return sharedApplication.get().getResources().getDimension(getId("dimen", resourceName));
        } else {
            return 0f;
        }
    }

    public static int getDimensionInt(String resourceName) {

        return (int)getDimension(resourceName);
    }

    /**
     * Divides by the density factor dpi / 160, which converts pixels to dp. For example, 300 at
     * 480 dpi gives 300 / 3 = 100.
     */
    public static float getDip(float dipValue) {
        float screenDpi = GlobalDevice.getScreenDensityDpi();
        float floatVal = dipValue / (screenDpi / 160.0f);

        return floatVal;
    }

    public static float getDipFromString(String resourceName) {

        // The string resource holds a number as text. For a missing name, getString returns the
        // name itself, so parseFloat throws NumberFormatException unless that name happens to be
        // numeric.
        String dimensString = getString(resourceName);
        float dimens = Float.parseFloat(dimensString);

        return dimens;
    }

    public static int getDipInt(float dipValue) {

        return (int)getDip(dipValue);
    }


    public static int getDipIntFromString(String resourceName) {

        float dimens = getDipFromString(resourceName);

        return (int)dimens;
    }


    public static Drawable getDrawable(int resourceId) {
        try {
            if (resourceId != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return sharedApplication.get().getResources().getDrawable(resourceId, sharedApplication.get().getTheme());
                } else {
                    return sharedApplication.get().getResources().getDrawable(resourceId);
                }
            } else {
                return null;
            }
        }
        catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Drawable getDrawable(String resourceName) {
        return getDrawable(getId("drawable", resourceName));
    }

    /**
     * Loads the variant of the resource meant for the given dpi. The theme is applied only on API
     * 21 and up, and a zero or missing id gives null.
     */
    public static Drawable getDrawableForDensity(int resourceId, int denstiy) {
        try {
            if (resourceId != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return sharedApplication.get().getResources().getDrawableForDensity(resourceId, denstiy, sharedApplication.get().getTheme());
                } else {
                    return sharedApplication.get().getResources().getDrawableForDensity(resourceId, denstiy);
                }
            } else {
                return null;
            }
        }
        catch (Resources.NotFoundException e) {
            return null;
        }

    }

    public static Drawable getDrawableForDensity(String resourceName, int denstiy) {
        return getDrawableForDensity(getId("drawable", resourceName), denstiy);
    }

    public static Drawable getDrawableForTablet(int resourceId) {
        return getDrawableForTablet(resourceId, 640);
    }

    /**
     * On tablets this asks for at least denstiy dpi: a 320 dpi tablet with the default 640 gets
     * the 640 dpi variant, while an 800 dpi screen uses its own density. Non-tablets use the
     * ordinary drawable.
     */
    public static Drawable getDrawableForTablet(int resourceId, int denstiy) {

        if (GlobalDevice.getScreenType().isTablet()) {

            if (GlobalDevice.getScreenDensityDpi() >= denstiy) {
                return getDrawableForDensity(resourceId, GlobalDevice.getScreenDensityDpi());
            } else {
                return getDrawableForDensity(resourceId, denstiy);
            }

        } else {

            return getDrawable(resourceId);
        }
    }

    public static Drawable getDrawableForTablet(String resourceName) {

        return getDrawableForTablet(getId("drawable", resourceName), 640);
    }

    public static Drawable getDrawableForTablet(String resourceName, int denstiy) {

        return getDrawableForTablet(getId("drawable", resourceName), denstiy);
    }

    // 0 is undefined
    public static int getId(String type, String resourceName) {

        // getIdentifier returns 0 when the name does not exist, and that 0 is cached like any
        // other id.
        String totalKey = type + ":" + resourceName;

        if (resourceIdStore.containsKey(totalKey)) {
            return resourceIdStore.get(totalKey);
        } else {
            int resourceId = sharedApplication.get().getResources().getIdentifier(resourceName, type, sharedApplication.get().getPackageName());
            resourceIdStore.put(totalKey, resourceId);

            return resourceId;
        }
    }

    public static int getIntFromString(String resourceName) {

        // Because getString falls back to the name itself, a missing resource leads parseInt to
        // throw NumberFormatException unless the name is numeric.
        String intString = getString(resourceName);

        if (intString != null) {

            return Integer.parseInt(intString);

        } else {
            return 0;
        }
    }

    /**
     * TypedValue multiplies by the display density, so 100 dp at density 3.0 gives 300 px. The int
     * variants below truncate toward zero.
     */
    public static float getPx(float dpValue) {
        Resources r = sharedApplication.get().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
    }

    public static float getPxFromDipString(String resourceName) {

        float dipValue = getDipFromString(resourceName);
        float pxValue = getPx(dipValue);

        return pxValue;
    }


    public static int getPxInt(float dpValue) {

        return (int) getPx(dpValue);
    }

    public static int getPxIntFromDipString(String resourceName) {

        float pxFloat = getPxFromDipString(resourceName);

        return (int) pxFloat;
    }




    public static String getString(String resourceName) {

        int id = getId("string", resourceName);

        // Falls back to the name itself, so a caller that passes literal text gets it back
        // unchanged.
        if (id != 0) {
            String result = sharedApplication.get().getResources().getString(id);
            return result;
        } else {
            return resourceName;
        }
    }


    // temporarily switches the resources locale, then restores the original configuration
    public static String getString(String resourceName, Locale locale) {
        // config keeps the original configuration for the restore at the end, and conf receives
        // the requested locale. The change applies to the application's shared Resources until it
        // is restored.
        Resources resources = sharedApplication.get().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = new Configuration(resources.getConfiguration());


        conf.locale = locale;
        resources.updateConfiguration(conf, dm);

        String returnString;

        // The numeric id does not depend on locale and may come from the cache; only the text
        // lookup uses the temporary locale.
        int id = getId("string", resourceName);
        if (id != 0) {
            returnString = resources.getString(id);
        } else {
            returnString = resourceName;
        }

        resources.updateConfiguration(config, dm);

        return returnString;
    }

    public static String[] getStringArray(String resourceName) {
        // Returns an empty array for a missing name, and the second getId call is served from the
        // cache.
        if (getId("array", resourceName) != 0) {
            return sharedApplication.get().getResources().getStringArray(getId("array", resourceName));
        } else {
            return new String[0];
        }
    }
}
