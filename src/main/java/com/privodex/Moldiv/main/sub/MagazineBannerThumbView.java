package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** One magazine thumbnail in the banner row (magazine_banner_thumb_layout). */
public class MagazineBannerThumbView extends ImageView {

    public MagazineBannerThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
