/*
 * Positions two stacked guidelines by their end offsets, starting from heights read from dimension
 * resources. The content guideline sits at the content height. The control guideline sits at the
 * content height plus the control height. Each setter stores its height and then reapplies both
 * offsets.
 */
package com.privodex.av.edit.commander;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.av.edit.Commander;

public class GuidelineCommander extends Commander {

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_guideline_commander;
    }

    public int defaultContentHeightId() {
        return R.dimen.av_guideline_commander_content_height;
    }

    public int defaultControlHeightId() {
        return R.dimen.av_guideline_commander_control_height;
    }

    public int defaultContentHeight() {
        return GR.dimenInt(this.defaultContentHeightId(), this.getContext());
    }

    public int defaultControlHeight() {
        return GR.dimenInt(this.defaultControlHeightId(), this.getContext());
    }

    protected int mControlGuidelineHeight;
    protected int mContentGuidelineHeight;

    /**
     * Returns 0 when the layout has no content guideline, whatever height is stored.
     */
    public int getContentGuidelineHeight() {
        if (mContentGuideline != null) {
            return mContentGuidelineHeight;
        }

        return 0;
    }

    /**
     * Returns 0 when the layout has no control guideline.
     */
    public int getControlGuidelineHeight() {
        if (mControlGuideline != null) {
            return mControlGuidelineHeight;
        }

        return 0;
    }

    public void changeContentGuidelineHeight(int height) {
        mContentGuidelineHeight = height;
        this.refreshGuidelineHeight();
    }

    public void changeControlGuidelineHeight(int height) {
        mControlGuidelineHeight = height;
        this.refreshGuidelineHeight();
    }

    /**
     * Sets both guideline heights. The control guideline ends at the sum of
     * the content and control heights, above the content guideline.
     * */
    public void changeGuidelineHeight(int controlHeight, int contentHeight) {
        mControlGuidelineHeight = controlHeight;
        mContentGuidelineHeight = contentHeight;
        this.refreshGuidelineHeight();
    }

    /**
     * Example: a content height of 200 px and a control height of 60 px give end offsets of 200
     * and 260. A missing guideline is skipped.
     */
    protected void refreshGuidelineHeight() {
        if (mContentGuideline != null) {
            mContentGuideline.setGuidelineEnd(mContentGuidelineHeight);
        }

        if (mControlGuideline != null) {
            mControlGuideline.setGuidelineEnd(mContentGuidelineHeight + mControlGuidelineHeight);
        }
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // Each default is applied only when its guideline exists. Each call reapplies both
        // offsets, so until the second call the control guideline uses a control height of 0.
        if (mContentGuideline != null) {
            this.changeContentGuidelineHeight(this.defaultContentHeight());
        }

        if (mControlGuideline != null) {
            this.changeControlGuidelineHeight(this.defaultControlHeight());
        }
    }

}
