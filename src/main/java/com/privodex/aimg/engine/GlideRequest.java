/*
 * Extends Glide's RequestBuilder without adding behaviour: its package-private constructor passes
 * Glide, request manager, transcode class and context unchanged, so only classes in this package
 * can create one.
 */
package com.privodex.aimg.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The typed request GlideRequests builds for every load.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
