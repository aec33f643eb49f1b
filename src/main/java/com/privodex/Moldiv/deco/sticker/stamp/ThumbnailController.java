/*
 * Computes the size at which a sticker is shown inside a main area, scaling it to fit while
 * keeping its aspect ratio, and reports that size and ratio. isViewSet turns true once a size with
 * no zero side has been computed.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

public class ThumbnailController {

    private int shownW, shownH;
    private boolean isViewSet;
    private float shownViewRatio;

    /**
     * Stores a size directly, without updating isViewSet or the ratio.
     */
    public void sizeChange(int w, int h) {

        shownW = w;
        shownH = h;

    }

    private void checkShownSetting() {
        if (shownW != 0 && shownH != 0) {
            // Once true, isViewSet is never cleared.
            isViewSet = true;
        }
    }

    public void setScaleShownSize(int stickerW, int stickerH, int mainW, int mainH) {

        // A sticker larger than the area on either side shrinks by the smaller ratio: 1200 by 600
        // in 600 by 600 gives 0.5, and so 600 by 300.
        if (stickerW > mainW || stickerH > mainH) {
            float scaleX = (float) mainW / (float) stickerW;
            float scaleY = (float) mainH / (float) stickerH;
            float scale = Math.min(scaleX, scaleY);

            shownW = Math.round(scale * (float) stickerW);
            shownH = Math.round(scale * (float) stickerH);
            shownViewRatio = scale;
        } else if(stickerW == mainW || stickerH == mainH) {
            shownW = stickerW;
            shownH = stickerH;
            shownViewRatio = 1f;
        } else {
            // A sticker smaller on both sides is enlarged: 200 by 100 in 800 by 600 gives min(4,
            // 6) = 4, and so 800 by 400.
            float scaleX = (float) mainW / (float) stickerW;
            float scaleY = (float) mainH / (float) stickerH;
            float scale = Math.min(scaleX, scaleY);

            shownW = Math.round(scale * (float) stickerW);
            shownH = Math.round(scale * (float) stickerH);
            shownViewRatio = scale;
        }

        checkShownSetting();
    }

    public int getShownWidth() {
        return shownW;
    }

    public int getShownHeight() {
        return shownH;
    }

    public float getShownRatio() {
        return shownViewRatio;
    }

    public boolean isViewSet() {
        return isViewSet;
    }
}
