/*
 * Supplies thumbnail drawables per type: still frames straight from resources, and frame
 * animations through loadAsync. The first N loadAsync calls (set by setPreloadCount) load and
 * start the animation synchronously on the caller's thread. Later calls run on one background
 * thread, which puts each loaded animation into this map under its type string and posts delivery
 * to the main thread. destroy sets a flag that the background task and the main-thread post both
 * check, and shuts the executor so later loadAsync calls return without calling back.
 */
package com.privodex.payment.subscription;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.app.AppThread;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscriptionContentItemLoader extends ConcurrentHashMap<String, AnimationDrawable> {


    /**
     * Receives the animation: on the caller's thread for preloaded requests, otherwise on the main
     * thread via AppThread.
     */
    public interface OnLoadListener {

        void onLoad(AnimationDrawable animationDrawable);
    }
    /**
     * How many upcoming loadAsync calls are served synchronously; for example, 2 means the first
     * two calls load on the caller's thread and the third goes to the executor.
     */
    private int mPreloadCount;

    /**
     * A single thread, so queued loads run one at a time in the order they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Atomic because it is written by destroy and read on the background thread and in main-thread
     * posts.
     */
    private AtomicBoolean mDestroyed = new AtomicBoolean(false);


    /**
     * The cast needs each named resource to be a frame animation, otherwise it throws
     * ClassCastException; unmatched types fall back to the no-ads sequence.
     */
    private AnimationDrawable getThumbnailAnimationDrawable(String thumbnailType) {
        if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_filter");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_text");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_transition");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_sticker");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_designasset");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_bgm");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_hd");
        }
        return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_noads");
    }


    /**
     * The flag is set before shutdown so tasks still queued, which shutdown lets run, return
     * without loading, and pending main-thread posts skip the listener; nulling the executor makes
     * later loadAsync calls return at once.
     */
    public void destroy() {
        if (!mDestroyed.get()) {
            mDestroyed.set(true);
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }

    }


    /**
     * One still image per type for devices that skip animation; for several types the resource
     * chosen here differs from getThumbnailDrawable's.
     */
    public Drawable getLowPerformanceThumbnailDrawable(String thumbnailType) {
        if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return GlobalResource.getDrawable("iap_filter_00_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return GlobalResource.getDrawable("iap_text_099_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return GlobalResource.getDrawable("iap_transition_089_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return GlobalResource.getDrawable("iap_sticker_048_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return GlobalResource.getDrawable("iap_design_16_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return GlobalResource.getDrawable("iap_bgm_45_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return GlobalResource.getDrawable("iap_hd_000_t");
        }
        return GlobalResource.getDrawable("iap_noads_t");
    }


    /**
     * Still image shown while the animation loads; any unmatched type gets the no-ads image.
     */
    public Drawable getThumbnailDrawable(String thumbnailType) {
        if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return GlobalResource.getDrawable("iap_filter_00_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return  GlobalResource.getDrawable("iap_text_000_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return GlobalResource.getDrawable("iap_transition_000_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return GlobalResource.getDrawable("iap_sticker_000_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return GlobalResource.getDrawable("iap_design_16_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return GlobalResource.getDrawable("iap_bgm_00_t");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return GlobalResource.getDrawable("iap_hd_000_t");
        }
        return GlobalResource.getDrawable("iap_noads_t");
    }


    public void loadAsync(String thumbnailType, OnLoadListener onLoadListener) {
        // The synchronous path ignores the destroyed flag and does not add to the map; the
        // listener receives the drawable before start() so the view already holds it when it
        // begins animating.
        if (mPreloadCount > 0) {
            mPreloadCount--;
            AnimationDrawable drawable = getThumbnailAnimationDrawable(thumbnailType);
            onLoadListener.onLoad(drawable);
            drawable.start();
            return;
        }
        // After destroy the executor is null, so the listener is never called.
        if (mExecutorService == null) return;

        mExecutorService.submit(() -> {
            // Checked on the background thread so loads queued before destroy do no resource work.
            if (!mDestroyed.get()) {
                if (contains(thumbnailType)) {
                    AppThread.runAsyncOnMain(() -> {
                        if (!mDestroyed.get()) {
                            onLoadListener.onLoad(get(thumbnailType));
                        }
                    });
                } else {
                    // The resource load happens here, off the main thread, and the result is
                    // stored under the exact type string.
                    AnimationDrawable drawable = getThumbnailAnimationDrawable(thumbnailType);
                    put(thumbnailType, drawable);
                    AppThread.runAsyncOnMain(() -> {
                        // Checked again on the main thread because destroy may run between posting
                        // and execution.
                        if (!mDestroyed.get()) {
                            onLoadListener.onLoad(drawable);
                            // Started after onLoad so the animation runs in the view that now
                            // displays it.
                            drawable.start();
                        }
                    });
                }
            }
        });
    }


    /**
     * Must be set before the first loadAsync calls to take effect; zero or a negative value sends
     * every call to the executor.
     */
    public void setPreloadCount(int preloadCount) {
        mPreloadCount = preloadCount;
    }


}
