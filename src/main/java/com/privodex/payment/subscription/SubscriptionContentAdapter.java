/*
 * Holds state for thumbnail work (an atomic flag, a thread pool, two counters, and lists of type
 * strings, still drawables and animation drawables) plus a callback type that receives an
 * AnimationDrawable.
 */
package com.privodex.payment.subscription;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

public class SubscriptionContentAdapter {


    private AtomicReference<Boolean> mThreading;
    private ThreadPoolExecutor mAnimateThumbnailQueue;

    private int mThumbnailDefaultTypeCount = 0;
    private int mAnimationThumbnailTotalCount = 0;

    private ArrayList<String> mData = null;
    private ArrayList<String> mThumbnailTypeList = null;
    private ArrayList<Drawable> mImageThumbnailList = null;
    private ArrayList<AnimationDrawable> mAnimationThumbnailList = null;

    /**
     * Callback shape with a single method, so a lambda can implement it when an AnimationDrawable
     * is ready to hand over.
     */
    interface AnimationThumbnailRunnable {
        void run(AnimationDrawable drawable);
    }


}
