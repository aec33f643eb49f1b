/*
 * Works out the size at which an image is shown in a view, scaling it by one factor on both sides
 * to fit, and keeps that size and factor; isViewSet turns true once a non-zero size has been
 * computed.
 */
package com.privodex.function.deco;

public class DecoThumbnailController {

    private int shownW;
    private int shownH;

    private float shownViewRatio;

    private boolean isViewSet;

    /**
     * Only ever sets the flag to true; nothing here resets it.
     */
    private void checkShownSetting() {

        if (shownW != 0 && shownH != 0) this.isViewSet = true;
    }

    public int getShownHeight() {
        return shownH;
    }

    public float getShownRatio() {
        return shownViewRatio;
    }

    public int getShownWidth() {
        return shownW;
    }

    public boolean isViewSet() {
        return isViewSet;
    }

    /**
     * Images smaller on both sides are enlarged unless one side already matches, e.g. 400x300 in
     * 1000x600 uses min(2.5, 2.0) = 2.0 to give 800x600. Larger images shrink, e.g. 2000x1000 in
     * 1000x800 uses 0.5 to give 1000x500.
     */
    public void setScaleShownSize(int orgShowW, int orgShowH, int viewShowW, int viewShowH) {

        float wRatio;
        float hRatio;

        if (orgShowW <= viewShowW && orgShowH <= viewShowH) {

            if (orgShowW != viewShowW && orgShowH != viewShowH) {

                wRatio = (float) viewShowW / (float) orgShowW;
                hRatio = (float) viewShowH / (float) orgShowH;

                // fit inside the view: use the smaller ratio
                if (!(wRatio < hRatio)) wRatio = hRatio;

                this.shownW = Math.round(orgShowW * wRatio);
                this.shownH = Math.round(orgShowH * wRatio);
                this.shownViewRatio = wRatio;

            } else {

                this.shownW = orgShowW;
                this.shownH = orgShowH;
                this.shownViewRatio = 1.0f;
            }

        } else {

            wRatio = (float) viewShowW / (float) orgShowW;
            hRatio = (float) viewShowH / (float) orgShowH;

            if (!(wRatio < hRatio)) wRatio = hRatio;

            this.shownW = Math.round(orgShowW * wRatio);
            this.shownH = Math.round(orgShowH * wRatio);
            this.shownViewRatio = wRatio;
        }

        checkShownSetting();
    }

    /**
     * Overwrites the shown size but leaves the ratio and isViewSet as they were.
     */
    public void sizeChange(int newViewW, int newViewH) {

        this.shownW = newViewW;
        this.shownH = newViewH;
    }
}
