/*
 * Static facade over Glide that forwards each call unchanged. The with(...) overloads cast Glide's
 * request manager to GlideRequests so callers receive that type, and the private constructor
 * blocks instantiation.
 */
package com.privodex.aimg.engine;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideApp {

    private GlideApp() { }

    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    public static Glide get(Context context) {

        return Glide.get(context);
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static void init(Context context, GlideBuilder builder) {

        Glide.init(context, builder);
    }

    @Deprecated
    public static void init(Glide glide) {

        Glide.init(glide);
    }

    public static void tearDown() {

        Glide.tearDown();
    }

    @Deprecated
    public static GlideRequests with(Activity activity) {
        // Each with(...) cast succeeds only if Glide returns a GlideRequests instance; any other
        // request manager type throws ClassCastException.
        return ((GlideRequests) (Glide.with(activity)));
    }

    @Deprecated
    public static GlideRequests with(Fragment fragment) {
        return ((GlideRequests) (Glide.with(fragment)));
    }

    public static GlideRequests with(Context context) {
        return ((GlideRequests) (Glide.with(context)));
    }

    public static GlideRequests with(View view) {
        return ((GlideRequests) (Glide.with(view)));
    }

    public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
        return ((GlideRequests) (Glide.with(fragment)));
    }

    public static GlideRequests with(FragmentActivity activity) {
        return ((GlideRequests) (Glide.with(activity)));
    }
}
