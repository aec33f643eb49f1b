/*
 * Glide request manager subclass whose overrides only narrow return types, so callers get
 * GlideRequests and GlideRequest back and can chain the generated option methods without casting.
 * Every builder is created by as(), which makes a GlideRequest for the requested resource class;
 * the superclass's asX, download and load paths build through it, which is what lets each
 * unchecked cast here hold. Default options are always stored as GlideOptions by
 * setRequestOptions, and the two methods that change defaults lock on this manager while they run.
 */
package com.privodex.aimg.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A Glide extension using {@link GlideOptions} and
 * {@link GlideRequest} to expose APIs from
 * {@link com.bumptech.glide.RequestBuilder},
 * {@link RequestOptions},
 * {@link com.bumptech.glide.request.BaseRequestOptions} and generated API
 * extensions. You can also create your own and pass this in place of
 * {@link RequestManager} throughout your app to get the same behavior.
 */
public class GlideRequests extends RequestManager {

    /**
     * Arguments go unchanged to RequestManager; this subclass keeps no state of its own, so
     * construction needs nothing beyond what the superclass needs.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        // The listener joins the manager's defaults for later requests; the cast only restores
        // this subclass as the static type so calls can be chained.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    @Override @NonNull
    @CheckResult
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Locks this manager so the change to the stored defaults does not interleave with other
        // code synchronizing on the same instance; the given options are added on top of the
        // current defaults rather than replacing them.
        synchronized (this) {
            return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Keeps the stored defaults a GlideOptions: one passed in is stored as given, while any
        // other RequestOptions is applied onto a fresh GlideOptions, so builders that start from
        // the defaults still expose the generated option methods.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Ties the new GlideRequest to the Glide instance, this manager and its context; because
        // the superclass builds through this method, the asX, download and load overrides below
        // can cast its results to GlideRequest.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Bitmap> asBitmap() {
        // Same builder the superclass would return, only typed as GlideRequest; the remaining asX
        // overrides follow the same pattern.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<File> download(@Nullable Object model) {
        // Yields a File-typed request already carrying model; only the static type differs from
        // the superclass result.
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload starts from a Drawable request, so the result is a Drawable request
        // whatever the model type is.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * @deprecated Java's URL equals and hashCode cause blocking network calls. You can use a
     * {@link com.bumptech.glide.load.model.GlideUrl} to wrap a {@link URL} or simply use {@link String}
     * or {@link Uri} instead.
     */
    @Deprecated
    @NonNull
    @CheckResult
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load(URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Catch-all for model types without a dedicated overload; which loader handles the model
        // is left to Glide's registry when the load runs.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Unlike applyDefaultRequestOptions this replaces the defaults outright; the superclass
        // stores them through setRequestOptions, so they end up wrapped as GlideOptions.
        synchronized (this) {
            return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
        }
    }
}
