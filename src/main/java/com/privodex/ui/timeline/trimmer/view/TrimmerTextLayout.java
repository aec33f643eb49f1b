package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerTextContentLayout;

/**
 * Specializes the addon trimmer for text items by supplying the text gradient background and the
 * text content layout. Each timeline item is passed to the base class first and then to the
 * content layout.
 */
public class TrimmerTextLayout extends TrimmerAddonLayout {

    public TrimmerTextLayout(Context context) {
        super(context);
    }

    public TrimmerTextLayout(Context context, int styleResId) {
        super(context, styleResId);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_text_gradient_drawable");
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_text_trimmer_content_layout");
    }

    /**
     * The cast relies on the text trimmer content layout id inflating a TrimmerTextContentLayout.
     */
    TrimmerTextContentLayout getContentLayout() {
        return (TrimmerTextContentLayout) mContentLayout;
    }

    @Override
    public void setItem(TimelineItem item) {
        super.setItem(item);

        TrimmerTextContentLayout contentLayout = getContentLayout();
        // With no content layout present, only the base class receives the item.
        if (contentLayout != null) {
            contentLayout.setItem(item);
        }
    }

}
