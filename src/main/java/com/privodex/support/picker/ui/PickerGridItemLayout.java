/*
 * One square cell of the picker grid. After inflation it finds its thumbnail, preview, shadow,
 * text and overlay children. It also listens to a Glide request to record whether the thumbnail
 * finished loading. attachThumbnailLoadRequest resets that flag and registers this cell as the
 * request's listener, and isThumbnailLoaded or getThumbnailBitmap then read the outcome. The cell
 * stays square by measuring with the width spec for both sides, and a press shows the overlay
 * view.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privodex.R;
import com.privodex.aimg.engine.GlideRequest;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.UIUtil;

public class PickerGridItemLayout extends RefFrameLayout implements RequestListener {

    private static final String TAG = "PickerGridItemLayout";

    // MARK: Constructor

    public PickerGridItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public PickerGridItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerGridItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* View */

    public static final long defaultNoneThumbResourceId() {
        // Returns the drawable resource id, widened from int to long.
        return R.drawable.av_picker_thumb_none;
    }

    /**
     * True only after the most recently attached request reported a ready resource; it is reset to
     * false on attach and on failure.
     */
    private boolean mThumbnailViewLoaded;
    private ImageView mThumbnailView;
    public ImageView getThumbnailView() { return mThumbnailView; }

    public void attachThumbnailLoadRequest(GlideRequest request) {
        mThumbnailViewLoaded = false;
        request.addListener(this);
    }

    public boolean isThumbnailLoaded() { return mThumbnailViewLoaded; }

    /**
     * Reads whatever drawable the thumbnail view holds now. Returns null when the view was not
     * found or the drawable is not a BitmapDrawable.
     */
    public Bitmap getThumbnailBitmap() {
        if (mThumbnailView != null) {
            Drawable drawable = mThumbnailView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    private ImageView mShadowView;
    public ImageView getShadowView() { return mShadowView; }

    private ImageView mPreviewButton;
    public ImageView getPreviewButton() { return mPreviewButton; }

    private TextView mVideoDurationTextView;
    /**
     * Returns mVideoDurationTextView, the last TextView child found during inflation.
     */
    public TextView getNameView() { return mVideoDurationTextView; }

    private View mOverlayView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, id, tag) -> {
            if (child instanceof ImageView) {
                // The tag is dereferenced with no null check, so every ImageView child needs a
                // non-null tag. Tags other than thumbnail, preview and shadow are ignored.
                if (tag.equals("thumbnail")) {
                    mThumbnailView = (ImageView) child;
                } else if (tag.equals("preview")) {
                    mPreviewButton = (ImageView) child;
                } else if (tag.equals("shadow")) {
                    mShadowView = (ImageView) child;
                }
            }
            if (child instanceof TextView) {
                // Any TextView is taken regardless of tag, so with several the last one visited
                // wins.
                mVideoDurationTextView = (TextView) child;
            }
            // The null check keeps the first child with id av_overlay_view.
            if (mOverlayView == null && id == R.id.av_overlay_view) {
                mOverlayView = child;
            }
        });
    }

    // MARK: RequestListener

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        mThumbnailViewLoaded = false;
        // Returning false leaves Glide to pass the failure on to the target as usual; the listener
        // only records the outcome.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        mThumbnailViewLoaded = true;
        // Returning false lets Glide still set the resource on the target; the listener only flips
        // the loaded flag.
        return false;
    }

    // MARK: Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width spec is used for both dimensions to keep the item square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    // MARK: Control

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // mOverlayView must have been found at inflation, or any press state change throws
        // NullPointerException.
        if (pressed) {
            mOverlayView.setVisibility(View.VISIBLE);
        } else  {
            mOverlayView.setVisibility(View.GONE);
        }
    }
}
