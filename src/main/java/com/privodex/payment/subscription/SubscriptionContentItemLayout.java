/*
 * A thumbnail tile for the subscription screen. After inflation it finds its image view and two
 * label views by resource id and styles both labels white with a black shadow. setThumbnailType
 * shows a still image for the given type and, unless the device is low-performance, asks the
 * shared loader for an animation that replaces it when ready. setTitleText fills the labels and
 * narrows their widths to fit within 86% of the parent. initDrawableMap has to run before
 * setThumbnailType, and stopDrawable and clearDrawable halt and release whatever the image view
 * holds.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionContentItemLayout extends RefConstraintLayout {


    private String mThumbnailType;

    private ImageView mImageView;
    private RefConstraintLayout mTitleWrapLayout;
    private SingleLineTextView mTopTextView;
    private SingleLineTextView mBottomTextView;

    /**
     * Supplies both still and animated drawables; assigned by initDrawableMap and dereferenced by
     * setThumbnailType without a null check.
     */
    private SubscriptionContentItemLoader mImageDrawableMap;


    public SubscriptionContentItemLayout(Context context) {
        super(context);
    }

    public SubscriptionContentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionContentItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Size in dip, applied to both labels when they are found in onFinishInflate.
     */
    private int getTextFontSize() {
        return 12;
    }


    /**
     * Compares the type case-insensitively against seven ThumbnailType names and returns a
     * localized title; any other string falls through to the no-ads title, while a null type
     * throws because equalsIgnoreCase is called on it.
     */
    private String getThumbnailTitleString(String thumbnailType) {
        if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return GlobalResource.getString("iap_features_filters");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return GlobalResource.getString("iap_features_textanimation");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return GlobalResource.getString("iap_features_transitions");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return GlobalResource.getString("iap_features_stickers");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return GlobalResource.getString("iap_features_designasset");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return GlobalResource.getString("iap_features_bgm");
        } else if (thumbnailType.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return GlobalResource.getString("iap_features_hdexport");
        }
        return GlobalResource.getString("iap_features_noads");
    }


    /**
     * Only the width changes, and it is written back through setLayoutParams so the view lays out
     * again; the height keeps its inflated value.
     */
    private void setBottomTextLayoutParams(int width) {
        ViewGroup.LayoutParams layoutParams = mBottomTextView.getLayoutParams();
        layoutParams.width = width;
        mBottomTextView.setLayoutParams(layoutParams);
    }

    private void setTopTextLayoutParams(int width) {
        ViewGroup.LayoutParams layoutParams = mTopTextView.getLayoutParams();
        layoutParams.width = width;
        mTopTextView.setLayoutParams(layoutParams);
    }


    /**
     * Does nothing if called before onFinishInflate has found the image view.
     */
    public void clearDrawable() {
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
    }


    public void initDrawableMap(SubscriptionContentItemLoader drawableMap) {
        mImageDrawableMap = drawableMap;
    }


    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 자식 레이아웃들 초기화.
        UIUtil.enumerateChild(this, (target, tag) -> {
            if (target instanceof ImageView && tag == GlobalResource.getId("id", "subscription_content_thumbnail_image")) {
                ImageView imageView = (ImageView) target;
                mImageView = imageView;

            } else if (target instanceof RefConstraintLayout && tag == GlobalResource.getId("id", "subscription_content_thumbnail_text_wrap")) {
                RefConstraintLayout layout = (RefConstraintLayout) target;
                mTitleWrapLayout = layout;

            } else if (target instanceof SingleLineTextView && tag == GlobalResource.getId("id", "subscription_content_thumbnail_top_text")) {
                SingleLineTextView textView = (SingleLineTextView) target;
                mTopTextView = textView;
                // Both labels get identical styling: white text, a medium-weight font, the fixed
                // size, and a 6px black shadow with no offset.
                mTopTextView.setTextColor(Color.WHITE);
                mTopTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                mTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextFontSize());
                mTopTextView.setShadowLayer(6f, 0f, 0f, Color.BLACK);
            } else if (target instanceof SingleLineTextView && tag == GlobalResource.getId("id", "subscription_content_thumbnail_bottom_text")) {
                SingleLineTextView textView = (SingleLineTextView) target;
                mBottomTextView = textView;
                mBottomTextView.setTextColor(Color.WHITE);
                mBottomTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                mBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextFontSize());
                mBottomTextView.setShadowLayer(6f, 0f, 0f, Color.BLACK);
            }
        });
    }


    /**
     * Requires onFinishInflate and initDrawableMap to have run, since the image view and loader
     * are used directly.
     */
    public void setThumbnailType(String thumbnailType) {
        mThumbnailType = thumbnailType;
        if (GlobalFeature.isLowPerformance()) {
            // Low-performance devices get a single still frame and never call the loader, so no
            // animation is started for this tile.
            mImageView.setImageDrawable(mImageDrawableMap.getLowPerformanceThumbnailDrawable(thumbnailType));
        } else {
            // The still frame is shown at once so the tile is not blank; the listener below swaps
            // in the animation when the loader delivers it, either right away on this thread for
            // preloaded tiles or later via a main-thread post.
            mImageView.setImageDrawable(mImageDrawableMap.getThumbnailDrawable(thumbnailType));
            mImageDrawableMap.loadAsync(thumbnailType, new SubscriptionContentItemLoader.OnLoadListener() {
                @Override
                public void onLoad(AnimationDrawable animationDrawable) {
                    mImageView.setImageDrawable(animationDrawable);
                }
            });
        }

    }


    public void setTitleText(String thumbnailType, int parentWidth) {
        // Returns only when both labels are missing.
        if (mTopTextView == null && mBottomTextView == null) return;

        float scale = 1.0f;
        // Cap for the wider label, 86% of the parent width.
        int maxWidth = (int) (parentWidth * 0.86f);
        int topTextViewWidth;
        int bottomTextViewWidth;

        String title = getThumbnailTitleString(thumbnailType);

        // A title with a newline is split, first part to the top label and second to the bottom; a
        // one-line title goes only to the bottom label and the top label's text is not touched.
        if (title.contains("\n")) {
            String[] texts = title.split("\n");
            mTopTextView.setText(texts[0]);
            mBottomTextView.setText(texts[1]);
        } else {
            mBottomTextView.setText(title);
        }

        topTextViewWidth = (int) mTopTextView.getMeasureText();
        bottomTextViewWidth = (int) mBottomTextView.getMeasureText();

        // The wider of the two measured labels decides the scale, so both lines shrink by the same
        // factor.
        int textViewWidth = topTextViewWidth < bottomTextViewWidth ? bottomTextViewWidth : topTextViewWidth;

        // Example: parentWidth 500 gives maxWidth 430; if the bottom text measures 860 and the top
        // 400, scale is 0.5, so the widths become 430 and 200.
        if (maxWidth < textViewWidth) {
            scale =  (float) maxWidth / (float) textViewWidth;
        }
        // Only the layout widths are scaled here; the text size set in onFinishInflate is left as
        // it is.
        topTextViewWidth = (int)(topTextViewWidth * scale);
        bottomTextViewWidth = (int)(bottomTextViewWidth * scale);

        setTopTextLayoutParams(topTextViewWidth);
        setBottomTextLayoutParams(bottomTextViewWidth);
    }


    /**
     * Stops the animation only if the image view currently holds an AnimationDrawable; a still
     * image is left unchanged.
     */
    public void stopDrawable() {
        if (mImageView != null) {
            Drawable drawable = mImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }


}
