/*
 * Trimmer content that stacks two full-size children: a thumbnail layer and, added after it and so
 * drawn above it, a ConstraintLayout that receives all content views. On scroll, the resizable
 * layer's margins follow the scroll range while the thumbnails keep filling the whole view.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.timeline.trimmer.layout.TrimmerContentLayout;

public class TrimmerClipContentLayout extends TrimmerContentLayout {

    private TrimmerThumbnailLayout mThumbnailLayout;
    private ConstraintLayout mResizableLayout;

    public TrimmerClipContentLayout(Context context) {
        super(context);
    }

    public TrimmerClipContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerClipContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Depends on initStyle having already created mResizableLayout.
     */
    @Override
    public void addContentLayout(ViewGroup contentView) {
        mResizableLayout.addView(contentView);
    }

    @Override
    public boolean defaultAutoScrolling() {
        return false;
    }

    public TrimmerThumbnailLayout getThumbnailLayout() {
        return mThumbnailLayout;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        // The order of addView sets drawing order: thumbnails first, with the resizable layer on
        // top.
        super.initStyle(context, attrs);

        mThumbnailLayout = new TrimmerThumbnailLayout(getContext());
        FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mThumbnailLayout.setLayoutParams(thumbnailParams);
        addView(mThumbnailLayout);

        mResizableLayout = new ConstraintLayout(getContext());
        FrameLayout.LayoutParams resizableLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mResizableLayout.setLayoutParams(resizableLayoutParams);
        addView(mResizableLayout);
    }

    @Override
    public void refreshScroll(int scrollStartX, int scrollEndX, int scrollX) {
        super.refreshScroll(scrollStartX, scrollEndX, scrollX);

        // Margins are the scroll bounds relative to the current scroll x. Example: scrollStartX
        // 100, scrollEndX 50 and scrollX 40 give left 60 and right 10.
        FrameLayout.LayoutParams resizableParams = (FrameLayout.LayoutParams) mResizableLayout.getLayoutParams();
        resizableParams.leftMargin = scrollStartX - scrollX;
        resizableParams.rightMargin = scrollEndX - scrollX;
        mResizableLayout.setLayoutParams(resizableParams);
    }

    @Override
    public void removeContentLayout() {
        // Only the resizable layer is emptied; the thumbnail layer stays.
        mResizableLayout.removeAllViews();
    }
}
