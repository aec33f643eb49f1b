/*
 * Shows a sticker addon's icon in an image view found by id after inflation, scaled to fit its
 * bounds. Items that are not addon items, a missing image view or a null drawable leave the view
 * unchanged.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.R;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;

public class TrimmerStickerContentLayout extends TrimmerContentLayout {

    private ImageView mIconImageView;

    public TrimmerStickerContentLayout(Context context) {
        super(context);
    }

    public TrimmerStickerContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerStickerContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * Private methods
     */
    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
    }

    /*
     * Overrided methods
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Found only after inflation, so a layout without this id leaves the field null and
        // setItem never shows anything.
        mIconImageView = findViewById(R.id.av_editor_trimmer_content_image);
        if (mIconImageView != null) {
            // FIT_CENTER keeps the icon's aspect ratio and fits it entirely inside the view.
            mIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /*
     * Public methods
     */
    public void setItem(TimelineItem item) {
        if (item instanceof TimelineAddonItem) {
            Drawable drawable = ((TimelineAddonItem) item).getIconDrawable(getResources());

            // A null drawable keeps whatever image was shown before.
            if (mIconImageView != null && drawable != null) {
                mIconImageView.setImageDrawable(drawable);
            }
        }
    }
}
