/*
 * Shows the sticker presets of one tag as a grid of animated thumbnails and reports taps through
 * OnStickerListAdapterListener. Each bind resets the recycled cell, then either loads a cached
 * thumbnail at once or shows a loading image and starts a download. Thumbnails are decoded on a
 * shared thread pool, and drawables are applied on the UI thread through ImageView.post. Every
 * asynchronous step compares the holder's current preset cache key with the key it started from,
 * so a recycled holder never receives another item's thumbnail.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;

import java.net.URL;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StickerListAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    private Context mContext;
    private List<StickerPresetItem> mPresetItems;
    private StickerTagItem mTagItem;

    private Drawable mFreeIconDrawable;
    private Drawable mNewIconDrawable;
    private Drawable mLoadingDrawable;

    /**
     * Shared by all binds. Work runs off the UI thread here and must return to it before views are
     * touched.
     */
    private ThreadPoolExecutor mThumbThreadPoolExecutor;

    public interface OnStickerListAdapterListener {
        void onSelectStickerPresetItem(StickerPresetItem presetItem);
    }

    private OnStickerListAdapterListener mOnStickerListAdapterListener;
    public void setOnStickerListAdapterListener(OnStickerListAdapterListener onStickerListAdapterListener) {
        this.mOnStickerListAdapterListener = onStickerListAdapterListener;
    }

    public StickerListAdapter(Context context, StickerTagItem stickerPresetTag, List<StickerPresetItem> stickerPresetItems) {
        mContext = context;
        setItem(stickerPresetTag, stickerPresetItems);

        mLoadingDrawable = GlobalResource.getDrawable("sticker_thumb_loading");
        mFreeIconDrawable = GlobalResource.getDrawable("sticker_thumb_free");
        mNewIconDrawable = GlobalResource.getDrawable("sticker_thumb_new");

        // With ThreadPoolExecutor, 5 threads run tasks and later tasks wait in the 100-slot queue.
        // Threads 6 to 10 start only when that queue is full. Extra threads stop after being idle
        // for one minute. When 10 threads are busy and 100 tasks are queued, the default abort
        // policy makes execute throw RejectedExecutionException.
        int corePoolSize = 5;
        int maximumPoolSize = 10;

        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(100);

        mThumbThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
                                                          maximumPoolSize,
                                                          1,
                                                          TimeUnit.MINUTES,
                                                          queue);

    }

    @Override
    public int getItemCount() {
        // The count comes from the tag's own preset list, while onBindViewHolder indexes
        // mPresetItems. A null tag or null list gives 0.
        if (mTagItem != null) {
            List<StickerPresetItem> stickerPresetItems = mTagItem.getPresets();
            return stickerPresetItems != null ? stickerPresetItems.size() : 0;
        } else {
            return 0;
        }
    }

    public void loadAnimationThumbnail(StickerViewHolder holder, StickerPresetItem presetItem, Resources resources, String thumbCacheKey) {

        // Read on the calling thread before the task is submitted, so the badge check uses the
        // new-tag value from the time of the request.
        StickerTagItem stickerTagItem = StickerManager.manager().getNewTag();

        mThumbThreadPoolExecutor.execute(() -> {
            // The AnimationDrawable is built on a pool thread, so decoding the frames does not
            // block the UI.
            AnimationDrawable animationDrawable = presetItem.getThumbAnimationDrawable(resources);

            // The holder may have been rebound to another item while loading
            StickerPresetItem viewPresetItem = holder.getPresetItem();
            // If the key no longer matches, the result is dropped and the cell is left as the
            // newer bind set it.
            if (viewPresetItem.getThumbCacheKey().equals(thumbCacheKey)) {
                ImageView imageView = holder.getImageView();
                ImageView freeIconImageView = holder.getFreeIconImageView();
                ImageView newIconImageView = holder.getNewIconImageView();

                if (imageView != null) {
                    // Badge visibility and the drawable swap happen on the UI thread, posted to
                    // the image view.
                    imageView.post(() -> {
                        // The free badge is hidden when the item reports isPremium() or
                        // GlobalPayment.ownedPremium() is true, and shown otherwise.
                        if (viewPresetItem.isPremium() || GlobalPayment.ownedPremium()) {
                            freeIconImageView.setImageDrawable(null);
                            freeIconImageView.setVisibility(View.GONE);
                        } else {
                            freeIconImageView.setImageDrawable(mFreeIconDrawable);
                            freeIconImageView.setVisibility(View.VISIBLE);
                        }

                        // The new badge is shown only when the item carries the tag from
                        // getNewTag() and isUpdatingChecked() is false.
                        if (viewPresetItem.getTags().contains(stickerTagItem) && !viewPresetItem.isUpdatingChecked()) {
                            newIconImageView.setImageDrawable(mNewIconDrawable);
                            newIconImageView.setVisibility(View.VISIBLE);
                        } else {
                            newIconImageView.setImageDrawable(null);
                            newIconImageView.setVisibility(View.GONE);
                        }

                        imageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    });
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        StickerPresetItem presetItem = mPresetItems.get(position);
        holder.setPresetItem(presetItem);

        ImageView imageView = holder.getImageView();
        ImageView freeIconImageView = holder.getFreeIconImageView();
        ImageView newIconImageView = holder.getNewIconImageView();

        // Clearing all three images first stops a recycled cell from showing the previous item's
        // thumbnail or badges while the new one loads.
        imageView.setImageDrawable(null);
        freeIconImageView.setImageDrawable(null);
        newIconImageView.setImageDrawable(null);

        // A new listener is set on every bind. It forwards the holder's preset at tap time to the
        // adapter listener, if one is set.
        holder.setOnClickListener(new StickerViewHolder.OnClickPresetItemListener() {
            @Override
            public void onClickPresetItem(View view, StickerPresetItem presetItem) {
                if (mOnStickerListAdapterListener != null) {
                    mOnStickerListAdapterListener.onSelectStickerPresetItem(presetItem);
                }
            }
        });

        try {
            Resources resources = mContext.getResources();

            URL thumbUrl = WebFeature.cacheURL(presetItem.getThumbSubPath());
            String thumbCacheKey = WebFeature.cacheKeyFromURL(thumbUrl);

            // On a cache hit the thumbnail is decoded straight away, using the key stored on the
            // item just bound to the holder.
            if (WebCache.existCacheKey(thumbCacheKey)) {
                loadAnimationThumbnail(holder, presetItem, resources, holder.getPresetItem().getThumbCacheKey());
            } else {
                imageView.setImageDrawable(mLoadingDrawable);

                // Progress and failure callbacks do nothing, so a failed download leaves the
                // loading image in place.
                WebCache.requestDownloadCache(thumbUrl, thumbCacheKey, new WebCache.WebCacheRequestListener() {
                    @Override
                    public void webCacheRequestProgress(String cacheKey, double progress) {

                    }

                    @Override
                    public void webCacheRequestCompleted(String filePath, String cacheKey) {
                        // The download may finish after the holder has been rebound, so the decode
                        // starts only if the holder still shows this key.
                        if (holder.getPresetItem().getThumbCacheKey().equals(thumbCacheKey)) {
                            loadAnimationThumbnail(holder, presetItem, resources, thumbCacheKey);
                        }
                    }

                    @Override
                    public void webCacheRequestFailed(URL url, String cacheKey, Exception e) {

                    }
                });
            }
        } catch (Exception e) {
            // Any exception from building the URL or key, or from scheduling, is only printed. The
            // cell keeps whatever was set before the failure.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        StickerItemLayout layout = (StickerItemLayout) inflater.inflate(R.layout.av_sticker_item_layout, viewGroup, false);

        return new StickerViewHolder(layout);
    }

    /**
     * Only replaces the references. The caller must trigger a RecyclerView refresh for the change
     * to show.
     */
    public void setItem(StickerTagItem stickerPresetTag, List<StickerPresetItem> stickerPresetItems) {
        mTagItem = stickerPresetTag;
        mPresetItems = stickerPresetItems;
    }
}
