/*
 * Builds one color-picker cell as a frame of stacked image views: a thumbnail, a selection overlay
 * shown only while selected, a small download badge, and a spinner that is created on demand.
 * Callers configure the cell through its setters and then loadColorPresetItem, which picks how to
 * draw the thumbnail from the preset's type and decides whether the badge shows by checking the
 * web cache. runProgress and stopProgress add and remove the spinner as a pair. The nested
 * Resource class maps a preset type to a cell size and to drawable names that callers can feed
 * back into the setters.
 */
package com.privodex.ui.color;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppThread;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.color.ColorPresetItem.Type;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.ref.RefFrameLayout;

public class ColorPickerItemLayout extends RefFrameLayout {

    /**
     * Written only by setSelected, which also drives the overlay's visibility from it.
     */
    protected boolean mSelected;

    /**
     * Only stored and returned for callers; nothing in this class lays itself out by this size.
     */
    private Size mItemLayoutSize;
    
    /**
     * Defaults to the string GLColorComponents gives for components (1, 1, 1, 1); getColorCode
     * adds the "#" prefix.
     */
    private String mColorString = GLColorComponents.color(1f, 1f, 1f, 1f).toColorString();
    /**
     * Null until setType or setPatternPresetItem runs.
     */
    private Type mType;

    /**
     * Read once in the constructor, before any setter can run, so the thumbnail starts from this
     * default.
     */
    private String mThumbnailResourceString = "";
    private String mSelectedResourceString = "text_color_on";

    /**
     * loadColorPresetItem reads this field, not its argument, for download state, so
     * setColorPresetItem must be called before loadColorPresetItem.
     */
    private ColorPresetItem mColorPresetItem;
    private ColorPresetItem mPatternPresetItem;

    private ImageView mColorImageView,
            mSelectedImageView,
            mDownloadImageView,
            mProgressBar;

    /**
     * Replaced on every runProgress; stopProgress acts only on the latest one.
     */
    private Animation mAnimation;

    public ColorPickerItemLayout(Context context) {
        this(context, null);
    }

    public ColorPickerItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the child views exist before any setter can touch
     * them.
     */
    public ColorPickerItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColorImageView(context);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    /**
     * Children are added in the order thumbnail, overlay, badge, so with the default drawing order
     * each later child draws over the earlier ones.
     */
    private void initColorImageView(Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mColorImageView = new ImageView(context);
        mColorImageView.setId(View.generateViewId());
        mColorImageView.setLayoutParams(layoutParams);
        mColorImageView.setImageResource(GlobalResource.getId("drawable", mThumbnailResourceString));
        addView(mColorImageView);

        ViewGroup.LayoutParams selectedLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mSelectedImageView = new ImageView(context);
        mSelectedImageView.setId(View.generateViewId());
        mSelectedImageView.setLayoutParams(selectedLayoutParams);
        mSelectedImageView.setImageResource(GlobalResource.getId("drawable", mSelectedResourceString));
        mSelectedImageView.setVisibility(INVISIBLE);
        addView(mSelectedImageView);

        // The badge is 13 units square, placed 13 + 16 = 29 units in from the left and top, with
        // every value passed through GlobalResource.getPxInt.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getDownloadIconResourceSize().getWidth(),
                getDownloadIconResourceSize().getHeight());
        params.leftMargin = GlobalResource.getPxInt(13f + 16f);
        params.topMargin = GlobalResource.getPxInt(13f + 16f);

        mDownloadImageView = new ImageView(context);
        mDownloadImageView.setLayoutParams(params);
        mDownloadImageView.setImageResource(GlobalResource.getId("drawable", "transition_download"));
        mDownloadImageView.setVisibility(VISIBLE);
        addView(mDownloadImageView);
    }

    /**
     * The name is stored either way, but a zero id leaves the current image in place.
     */
    public void setThumbnailResourceString(String thumbnailResourceString) {
        mThumbnailResourceString = thumbnailResourceString;
        int thumbnailResourceId = GlobalResource.getId("drawable", mThumbnailResourceString);

        if (thumbnailResourceId != 0) {
            mColorImageView.setImageResource(thumbnailResourceId);
        }
    }

    /**
     * Unlike setThumbnailResourceString, the looked-up id is applied without a zero check.
     */
    public void setSelectedResourceString(String selectedResourceString) {
        mSelectedResourceString = selectedResourceString;
        int selectedResourceId = GlobalResource.getId("drawable", mSelectedResourceString);

        mSelectedImageView.setImageResource(selectedResourceId);
    }

    public void setItemLayoutSize(Size itemLayoutSize) {
        mItemLayoutSize = itemLayoutSize;
    }

    public Size getItemLayoutSize() {
        return mItemLayoutSize;
    }

    public void setColorString(String colorString) {
        mColorString = colorString;
    }

    public String getColorString() {
        return mColorString;
    }

    /**
     * For example, a color string "abc123" gives "#abc123".
     */
    public String getColorCode() {
        return String.format("#%1$s", mColorString);
    }

    public void setType(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public void setColorPresetItem(ColorPresetItem colorPresetItem) {
        mColorPresetItem = colorPresetItem;
    }

    public ColorPresetItem getColorPresetItem() {
        return mColorPresetItem;
    }

    /**
     * The item must be non-null. Its thumbnail name replaces the current image and the type is
     * forced to PATTERN, overwriting any earlier setType.
     */
    public void setPatternPresetItem(ColorPresetItem patternPresetItem) {
        mPatternPresetItem = patternPresetItem;

        this.setThumbnailResourceString(mPatternPresetItem.getThumbnailName());
        this.setType(Type.PATTERN);
    }

    public ColorPresetItem getPatternPresetItem() {
        return mPatternPresetItem;
    }

    /**
     * Hidden uses INVISIBLE, so the overlay keeps its layout space; only the overlay and mSelected
     * change here.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;

        if (mSelected) {
            mSelectedImageView.setVisibility(VISIBLE);
        } else {
            mSelectedImageView.setVisibility(INVISIBLE);
        }
    }

    /**
     * A new Size is built on every call; initColorImageView calls it twice for width and height.
     */
    public Size getDownloadIconResourceSize() {
        return new Size(GlobalResource.getPxInt(13f), GlobalResource.getPxInt(13f));
    }

    /**
     * The badge can only be hidden here, never shown again, while the spinner is always stopped.
     */
    public void refreshDownloadViews(boolean hideDownloadIamgeView) {
        if (hideDownloadIamgeView) mDownloadImageView.setVisibility(GONE);
        stopProgress();
    }

    /**
     * SOLID thumbnails are drawn plainly by name. VIDEO thumbnails become a masked frame
     * animation, and any other type becomes a single bitmap masked with bg_thumb_mask. The color
     * string is set first, even when the thumbnail name is null.
     */
    public void loadColorPresetItem(ColorPresetItem colorPresetItem) {
        setColorString(colorPresetItem.getColorString());

        if (colorPresetItem.getThumbnailName() != null) {

            String thumbnailName = colorPresetItem.getThumbnailName();
            
            if (colorPresetItem.getType() == Type.SOLID) {
                mColorImageView.setImageDrawable(GlobalResource.getDrawable(thumbnailName));
            } else {
                // The mask drawable is cast to BitmapDrawable because its bitmap is what gets
                // passed to the masking calls.
                BitmapDrawable movedBackgroundDrawable = (BitmapDrawable) GlobalResource.getDrawable("bg_thumb_mask");

                if (colorPresetItem.getType() != Type.VIDEO) {
                    mColorImageView.setImageDrawable(GlobalResource.getMaskedDrawable(
                            thumbnailName, movedBackgroundDrawable.getBitmap()));
                } else {
                    setThumbnailResource(thumbnailName,
                                         colorPresetItem.getThumbnailCount(), colorPresetItem.getThumbnailFramePerSeconds(),
                                         movedBackgroundDrawable);
                }
            }
        } else {
        	// With no thumbnail name, only a log line is written and the current image stays.
        	Log.d("JBTEST", "colorPresetItem.getThumbnailName() is null");
        }

        // The download icon stays visible until the source is in the web cache
        if (mColorPresetItem.isDownloadable()) {
            // The returned path is turned into a cache key below; when the key cannot be built,
            // the badge keeps its current visibility.
            String sourceRemotePathString = mColorPresetItem.getMotionBackgroundSourcePath("jdtz");

            try {
                String cacheKeyString = WebFeature.cacheKeyFromURL(WebFeature.cacheURL(sourceRemotePathString));
                // The visibility change is posted to the view's queue. The badge hides only if
                // both the cache key and the cached source file exist.
                mDownloadImageView.post(() -> {
                    if (WebCache.existCacheKey(cacheKeyString) && colorPresetItem.isCacheSourceFileExist()) {
                        mDownloadImageView.setVisibility(GONE);
                    } else {
                        mDownloadImageView.setVisibility(VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Posting here too keeps this hide in order after any update already queued for the
            // badge.
            mDownloadImageView.post(() -> {
                mDownloadImageView.setVisibility(GONE);
            });
        }
    }

    /**
     * Computed only when the spinner view is created, so the margins reflect the measured size at
     * that moment.
     */
    private FrameLayout.LayoutParams getProgressViewLayoutParams() {
        Size progressViewSize = getProgressViewSize();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                progressViewSize.getWidth(),
                progressViewSize.getHeight());
        // The left offset comes from the measured width and the top offset from the measured
        // height. For example, width 100, height 60 and spinner 20 give margins of 40 and 20.
        // Before measurement both are 0 and the margins are negative.
        params.leftMargin = (getMeasuredWidth() - progressViewSize.getWidth()) / 2;
        params.topMargin = (getMeasuredHeight() - progressViewSize.getHeight()) / 2;

        return params;
    }

    public Size getProgressViewSize() {
        return new Size(GlobalResource.getPxInt(20f), GlobalResource.getPxInt(20f));
    }

    private Drawable getProgressDrawable() {
         return GlobalResource.getDrawable("transition_downloading");
    }

    public ImageView getProgressBar() {
        return mProgressBar;
    }

    /**
     * The view is built only if none is attached, but the animation is reloaded and restarted on
     * every call.
     */
    public void runProgress() {

        if (mProgressBar == null) {
            mProgressBar = new ImageView(getContext());
            mProgressBar.setId(View.generateViewId());
            mProgressBar.setLayoutParams(getProgressViewLayoutParams());
            mProgressBar.setImageDrawable(getProgressDrawable());
            addView(mProgressBar);
        }

        mAnimation = AnimationUtils.loadAnimation(GlobalContext.context(), R.anim.av_letter_text_edit_content_font_downloading_image_rotate);
        // The loaded interpolator is replaced with a linear one, so the rotation rate stays
        // constant.
        mAnimation.setInterpolator(new LinearInterpolator(GlobalContext.context(), null));
        mProgressBar.startAnimation(mAnimation);
    }

    /**
     * Clearing the repeat count lets a still-referenced animation end. Removing the view and
     * nulling it makes the next runProgress rebuild the view with layout params from the current
     * measured size.
     */
    public void stopProgress() {

        if (mAnimation != null) {
            mAnimation.setRepeatCount(0);
        }
        if (mProgressBar != null) {
            mProgressBar.setAnimation(null);
            mProgressBar.setVisibility(GONE);

            removeView(mProgressBar);
            mProgressBar = null;
        }
    }

    /**
     * isShown is also false when this layout or any ancestor is not visible.
     */
    public boolean isProgressShown() {
        return mProgressBar != null && mProgressBar.isShown();
    }

    /**
     * Reflects the last setSelected call, since nothing else changes the overlay's visibility.
     */
    public boolean isSelectedImageVisible() {
        return mSelectedImageView.getVisibility() == VISIBLE;
    }

    /**
     * Its values match ColorPickerLayoutResource for every type and name.
     */
    public static class Resource {
        public static Size getItemLayoutSize(Type type) {
            return getItemLayoutSize(type, "");
        }

        /**
         * The name matters only for PATTERN: "canvas_01" gives 40 × 40, and "dots" falls through
         * to 18 × 28.
         */
        public static Size getItemLayoutSize(Type type, String name) {
            switch (type) {
                case PALETTE:
                case DROPPER:
                    return new Size(GlobalResource.getPxInt(24f), GlobalResource.getPxInt(28f));
                case PATTERN:
                    if (name.contains("canvas")) {
                        return new Size(GlobalResource.getPxInt(40f), GlobalResource.getPxInt(40f));
                    }
                    return new Size(GlobalResource.getPxInt(18f), GlobalResource.getPxInt(28f));
                case VIDEO:
                case VERTICAL:
                case TEXTURE:
                    return new Size(GlobalResource.getPxInt(40f), GlobalResource.getPxInt(40f));
                case SOLID:
                default:
                    return new Size(GlobalResource.getPxInt(18f), GlobalResource.getPxInt(28f));
            }
        }

        public static String getSelectedResource(Type type) {
            return getSelectedResource(type, "");
        }

        /**
         * For PATTERN, a name containing "canvas" picks the slider overlay; any other name gets
         * the plain color overlay.
         */
        public static String getSelectedResource(Type type, String name) {
            switch (type) {
                case PALETTE:
                    return "text_style_color_palette_on";
                case DROPPER:
                    return "canvas_background_spoid_on";
                case PATTERN:
                    if (name.contains("canvas")) {
                        return "canvas_background_thumb_slider";
                    }
                    return "text_color_on";
                case VIDEO:
                case TEXTURE:
                    return "canvas_background_thumb_slider";
                case VERTICAL:
                    return "canvas_background_thumb_shuffle";
                case SOLID:
                default:
                    return "text_color_on";
            }
        }

        public static String getThumbnailResourceName(Type type) {
            return getThumbnailResourceName(type, "");
        }

        /**
         * Only PALETTE, DROPPER and PATTERN get a thumbnail name; every other type returns an
         * empty string.
         */
        public static String getThumbnailResourceName(Type type, String name) {
            switch (type) {
                case PALETTE:
                    return "text_style_color_palette";
                case DROPPER:
                    return "canvas_background_spoid_off";
                case PATTERN:
                    return "pattern_color_01_t";
                case VIDEO:
                case VERTICAL:
                case TEXTURE:
                case SOLID:
                default:
                    return "";
            }
        }
    }

    /* Video Setting */

    public void setThumbnailResource(String videoThumbnail, int videoStillFrameCount, int videoStillFramePerSecond, BitmapDrawable movedBackgroundDrawable) {
        // A null or empty name leaves the current thumbnail in place and builds no animation.
        if (videoThumbnail != null && !videoThumbnail.isEmpty()) {

            // "_##" must be replaced before "_#". Otherwise "clip_##" would become "clip_%01d#";
            // in this order it becomes "clip_%02d".
            if (videoThumbnail.contains("_##")) {
                videoThumbnail = videoThumbnail.replace("_##", "_%02d");
            }
            if (videoThumbnail.contains("_#")) {
                videoThumbnail = videoThumbnail.replace("_#", "_%01d");
            }

            // Each frame lasts 1 / fps seconds, converted to milliseconds. For example, 10 frames
            // per second gives 0.1 s, which is 100 ms.
            AnimationDrawable webpAnimationDrawable =
                    GlobalResource.getAnimationDrawable(videoThumbnail, videoStillFrameCount,
                            (int) Time.valueSecondsOf(1f / videoStillFramePerSecond).getMillis(), movedBackgroundDrawable);

            // The drawable is built on the calling thread, but setting it and starting it run on
            // the main thread.
            AppThread.runAsyncOnMain(() -> {
                mColorImageView.setImageDrawable(webpAnimationDrawable);
                webpAnimationDrawable.start();
            });
        }
    }
}
