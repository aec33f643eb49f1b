package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerStickerContentLayout;

/**
 * Specializes the addon trimmer for stickers by supplying the sticker gradient background and the
 * sticker content layout. It also forwards each assigned timeline item to that content layout
 * after the base class has handled it.
 */
public class TrimmerStickerLayout extends TrimmerAddonLayout {

    public TrimmerStickerLayout(Context context) {
        super(context);
    }

    public TrimmerStickerLayout(Context context, int styleResId) {
        super(context, styleResId);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_sticker_gradient_drawable");
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_sticker_trimmer_content_layout");
    }

    /**
     * The cast assumes the layout inflated from the sticker layout id is a
     * TrimmerStickerContentLayout.
     */
    protected TrimmerStickerContentLayout getContentLayout() {
        return (TrimmerStickerContentLayout) mContentLayout;
    }

    @Override
    public void setItem(TimelineItem item) {
        super.setItem(item);

        TrimmerStickerContentLayout contentLayout = getContentLayout();
        // The content layout may be null, and in that case the item reaches only the base class.
        if (contentLayout != null) {
            contentLayout.setItem(item);
        }
    }

}
