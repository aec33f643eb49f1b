/*
 * Static Android helpers that convert between dp, px and sp using display metrics, look up
 * resources by name, and measure drawables, the display and thumbnail cells. It also builds
 * state-based drawables, logs heap use and signing-key hashes, and removes folders along with
 * their MediaStore rows. Only getLayoutThumbnailSize calls another helper here
 * (changeDipToPixels), and removeFolder calls itself for each subfolder; the other methods stand
 * alone and need no call order.
 */
package com.privodex.util.old;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.ag.geometry.AGSize;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

    /**
     * Returning true marks every touch event as consumed, so a view given this listener does not
     * run its own touch handling.
     */
    public static View.OnTouchListener noneListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Builds the list 0..range-1 without index, shuffles it and takes the first entry; for index 2
     * and range 4 the pick is one of 0, 1 or 3. With range 0, or range 1 and index 0, the list is
     * empty and get(0) throws IndexOutOfBoundsException.
     */
    public static int RandomInt(int index, int range) {
        ArrayList<Integer> arr = new ArrayList<>();

        for(int i = 0; i < range; i++) {
            if(i != index) {
                arr.add(i);
            }
        }

        Collections.shuffle(arr);

        return arr.get(0);
    }

    /**
     * Linear scan that unboxes each element before comparing, so it matches by value rather than
     * by Integer identity.
     */
    public static boolean arrayContainsNum(ArrayList<Integer> arr, int number) {
        int i;
        for(i = 0; i < arr.size(); i++) {
            if(number == arr.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the argument as a dp value and scales it by the screen density; at density 2.0, 10
     * becomes 20.0.
     */
    public static float changeDipToPixels(Context context, int pixel) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, r.getDisplayMetrics());
    }

    public static float changePixelToDip(Context context, float dip) {
        Resources r = context.getResources();
        // Divides by the density relative to the 160 dpi baseline; at 480 dpi the factor is 3, so
        // 30 becomes 10.
        return dip / (r.getDisplayMetrics().densityDpi / 160f);
    }

    public static float changePixelsToSp(Context context, Float px) {

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // don't forget to check the Screen orientation change
        return px / scaledDensity;
    }

    /**
     * StateListDrawable uses the first state set that matches, so the add order decides the
     * result: any selected view shows pressed, an unselected disabled view shows d, and an
     * unselected enabled view shows n. When an argument is null, its state is skipped.
     */
    public static StateListDrawable createStateListDrawable(Drawable n, Drawable d, Drawable pressed) {

        StateListDrawable stateListDrawable = new StateListDrawable();

        if (pressed != null) {
            stateListDrawable.addState(new int[] {android.R.attr.state_selected}, pressed);
        }
        if (d != null) {
            stateListDrawable.addState(new int[] {-android.R.attr.state_enabled}, d);
        }
        if (n != null) {
            stateListDrawable.addState(new int[] {-android.R.attr.state_selected}, n);
        }

        return stateListDrawable;

    }

    public static int generateViewId() {
        new AtomicInteger(1);
        // View.generateViewId returns an id that does not clash with ids generated for resources.
        return View.generateViewId();
    }

    public static int getColor(Context context, int colorId) {
        // Passing a null theme resolves the color without theme attributes.
        return context.getResources().getColor(colorId, null);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Width comes from widthPixels (held in realHeight). Height is heightPixels plus the system
     * navigation_bar_height dimension whenever that resource exists; for example, 1080x2220 with a
     * 126 px bar gives 1080x2346.
     */
    public static AGSize getDisplaySize(Context context) {
        Resources resources = context.getResources();

        int realHeight = resources.getDisplayMetrics().widthPixels, fullH = resources.getDisplayMetrics().heightPixels;
        AGSize size = new AGSize();

        size.set(realHeight, fullH);

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        Log.i("test", "navigation : " + resourceId + " / fullH : " + fullH);

        // getIdentifier returns 0 when the resource is not found, so the height is only extended
        // when the lookup succeeds.
        if(resourceId > 0) {
            size.set(realHeight, fullH + resources.getDimensionPixelSize(resourceId));
        }
        return size;
    }

    /**
     * Returns 0 (boxed) when no resource of that name and type exists in the app's package.
     */
    public static Integer getResourceIdFromFileName(Context context, String sName, String defType){
        return context.getResources().getIdentifier(sName, defType, context.getPackageName());
    }

    public static AGSize getDrawableSize(Context context, int resourceID) {
        Drawable d = context.getResources().getDrawable(resourceID, null);

        AGSize size = new AGSize();
        // Intrinsic sizes are -1 for drawables that have no natural size.
        size.width = d.getIntrinsicWidth();
        size.height = d.getIntrinsicHeight();

        return size;
    }

    /**
     * Subtracts line_factor+1 shadow gaps and two side paddings, then divides by line_factor and
     * truncates. For 1080 px width, line_factor 3, shadow 4 dp, padding 8 dp and density 2: (1080
     * - 8*4 - 16*2) / 3 = 338.
     */
    public static int getLayoutThumbnailSize(Context context, int screen_width, float line_factor, int shadow_padding, int padding) {
        int item_size = (int)((screen_width
                - changeDipToPixels(context, shadow_padding) * (1 + line_factor)
                - changeDipToPixels(context, padding) * 2) / line_factor);
        return item_size;
    }

    /**
     * Same lookup as getResourceIdFromFileName, but the type comes before the name in the
     * parameters.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void logHeap() {
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("test", "debug. =================================");
        Log.d("test", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        // The Java heap figures are divided as longs before being wrapped in Double, so they are
        // whole megabytes and print with .00, unlike the native figures above.
        Log.d("test", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
    }

    public static void getAppKeyHash(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES  );

            // Logs one Base64 SHA digest per signing certificate; flag 0 is Base64.DEFAULT, which
            // appends a line break. Any failure is caught and only logged.
            for(Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("test", "HASH KEY :: " + new String(Base64.encode(md.digest(), 0)));
            }
        }
        catch(Exception e) {
            Log.e("name not found", e.toString());
        }
    }

    public static void removeFolder(Context context, String path) {

        Log.e("test", "REMOVE FOLDER : " + path);

        File dir = new File(path);
        if (dir.exists()) {
            // Depth-first: each subfolder is emptied and removed before its parent continues.
            for (File child : dir.listFiles()) {
                if (child.isDirectory()) {
                    removeFolder(context, child.getAbsolutePath());
                } else {
                    // The MediaStore row is matched by the file's full path, so only this file's
                    // entry is removed.
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] {child.getAbsolutePath()});
                    child.delete();
                }
            }
            // The folder itself is deleted last because File.delete only removes empty
            // directories.
            dir.delete();
        }
    }

}
