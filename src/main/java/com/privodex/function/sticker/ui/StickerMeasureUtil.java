/*
 * Computes pixel sizes for sticker thumbnails. measureSizeFromAddon derives a thumbnail size from
 * a StickerAddon's size, alpha setup and aspect ratio. measureViewSize scales that size from HD
 * master coordinates to the actual render size and adds a border.
 */
package com.privodex.function.sticker.ui;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;

public class StickerMeasureUtil {

    public static final AGSize DEFAULT_STICKER_SIZE = new AGSize(500, 500);

    /**
     * Measure thumbnail image size from sticker addon.
     * @param addon {@link StickerAddon} addon
     * @return {@link AGSize} thumbnail image size
     */
    public static AGSize measureSizeFromAddon(StickerAddon addon) {
        AGSize addonSize = addon.getSize();
        AGSize thumbSize = addonSize;

        // An alpha-enabled addon with no default color halves the height using integer division,
        // so 500x1001 becomes 500x500.
        if (addon.getAlphaEnabled() && addon.getColorDefault() == null) {
            thumbSize = new AGSize(thumbSize.width, thumbSize.height / 2);
        }

        if (addon.getAssetType() == StickerAddon.Type.VIDEO) {
            AGRatio addonRatio = addon.getRatio();

            // For video, the width is kept and the other side is derived from the ratio. For
            // example, width 500 with ratio 16:9 gives 500x281 (4500/16), and 9:16 gives 281x500.
            // An equal ratio takes the else branch and gives 500x500.
            int offset = thumbSize.width;

            if (addonRatio.horizontal > addonRatio.vertical) {
                thumbSize = new AGSize(offset, (addonRatio.vertical * offset) / addonRatio.horizontal);
            } else {
                thumbSize = new AGSize((addonRatio.horizontal * offset) / addonRatio.vertical, offset);
            }
        }

        return thumbSize;
    }

    public static AGSize measureViewSize(AGSize renderSize, AGSize thumbSize, AGRatio ratio) {
        AGSize masterSize = GlobalFeature.getQualityVideoSize(ratio, GlobalFeature.Quality.HD); //FIXME: fixed quality

        // Per-axis scale is render size over HD master size. For example, a render width of 540
        // against a master width of 1080 gives 0.5, so a 500-wide thumbnail becomes 250 plus the
        // border.
        AGSizeF scaleSize = new AGSizeF((float) renderSize.width / masterSize.width,
                                        (float) renderSize.height / masterSize.height);

        int borderSize = GlobalResource.getPxInt(2.f);

        // Each side is rounded up before the border is added, so a fractional scale never shrinks
        // the view below the scaled thumbnail.
        return new AGSize((int) (Math.ceil(thumbSize.width * scaleSize.width) + borderSize),
                          (int) (Math.ceil(thumbSize.height * scaleSize.height)) + borderSize);
    }
}
