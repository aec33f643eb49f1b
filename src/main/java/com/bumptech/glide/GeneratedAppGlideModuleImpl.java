package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.privodex.aimg.engine.GlideEngine;
import com.privodex.aimg.engine.GlideRequests;

import java.util.Collections;
import java.util.Set;

/** What Glide's annotation processor generates for the app's GlideEngine module; Glide loads it by name. */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideEngine appGlideModule = new GlideEngine();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
