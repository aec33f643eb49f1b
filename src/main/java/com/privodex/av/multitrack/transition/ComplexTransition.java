/*
 * Combines two child transitions: an AssetTransition that supplies mask frames under the class
 * name GLFilterTransitionMask, and a ProcessTransition that carries this transition's own class
 * name and time range. initWithOptions creates both children and copies duration, group and time
 * range into them. setData fills in the process start and duration, the start offset, and the
 * asset's file path and name from XML tags, which appendExtraTo writes back out. processInfo turns
 * the pair into an ordered process list that ends with a hue blend step.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;

/**
 * @className : com.privodex.av.multitrack.transition.ComplexTransition.java
 */
public class ComplexTransition extends Transition {

    protected String mAssetFileName;

    protected AssetTransition mAssetTransition;

    protected Time mProcessDuration;
    protected Time mProcessStart;
    protected Time mStartOffset;

    protected TimeRange mProcessTimeRange;

    protected ProcessTransition mProcessTransition;

    public ComplexTransition() {
    }

    public ComplexTransition(String className, OptionMap optionMap) {
        initWithSourcePath(className, optionMap);
    }

    @Override
    public void appendBeginTo(Data data) {
        // Append begin
        data.appendTabString("<!-- TRANSITION -->");
        data.appendTabFormat("<transition name='%s' category-name='%s' type='complex'>", getName(), getCategoryName());
        data.appendTabCountShift(1);
    }

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
        if (mAssetTransition.getFilePath() != null) {
            data.appendTabFormat("<asset data='%s' />", mAssetTransition.getFilePath());
            data.appendTabFormat("<filename data='%s' />", mAssetTransition.getFileName());
            data.appendTabFormat("<asset-class-name value='%s' />", mAssetTransition.getClassName());
        }
        if (mProcessTransition != null) {
            data.appendTabFormat("<class-name value='%s' />", mProcessTransition.getClassName());
            // Needs a process time range, which initWithOptions builds from the process start and
            // duration.
            data.appendTabFormat("<process-duration time='%s' />", getProcessTimeRange().getDuration().toXmlString());
            data.appendTabFormat("<process-start time='%s' />", getProcessTimeRange().getStart().toXmlString());
        }
        // Needs a non-null start offset, set by the "start-offset" tag or by setStartOffset.
        data.appendTabFormat("<start-offset time='%s' />", getStartOffset().toXmlString());
    }

    @Override
    public Transition clone() {
        ComplexTransition transition = new ComplexTransition();
        transition.initWithTransition(this);
        // The start offset and process start are cloned so the copy can change them independently,
        // but the process time range object is shared with the original.
        if (getStartOffset() != null) {
            transition.setStartOffset(getStartOffset().clone());
        }
        if (getProcessStart() != null) {
            transition.setProcessStart(getProcessStart().clone());
        }
        transition.setProcessTimeRange(getProcessTimeRange());
        if (getProcessTransition() != null) {
            transition.setProcessTransition((ProcessTransition) getProcessTransition().clone());
        }
        if (getAssetTransition() != null) {
            transition.setAssetTransition((AssetTransition) getAssetTransition().clone());
        }
        return transition;
    }

    public AssetTransition getAssetTransition() {
        return mAssetTransition;
    }

    public Time getProcessDuration() {
        return mProcessDuration;
    }

    public Time getProcessStart() {
        return mProcessStart;
    }

    public TimeRange getProcessTimeRange() {
        return mProcessTimeRange;
    }

    public ProcessTransition getProcessTransition() {
        return mProcessTransition;
    }

    public Time getStartOffset() {
        return mStartOffset;
    }

    @Override
    public void initWithOptions(OptionMap optionMap) {
        // setData writes into mAssetTransition for the "asset" and "filename" tags, so both
        // children are created before base initialization runs.
        mAssetTransition = new AssetTransition();
        mProcessTransition = new ProcessTransition();
        super.initWithOptions(optionMap);
        // mProcessStart and mProcessDuration are the values setData takes from the "process-start"
        // and "process-duration" tags.
        setProcessTimeRange(new TimeRange(mProcessStart, getProcessDuration()));
        // The process child gets this transition's whole time range, not the process range.
        mProcessTransition.setTimeRange(getTimeRange());
        mProcessTransition.setClassName(getClassName());
        mAssetTransition.setDuration(getDuration());
        // The asset child always uses GLFilterTransitionMask, whatever class this transition
        // itself has.
        mAssetTransition.setClassName("GLFilterTransitionMask");
        mAssetTransition.setGroupName(getGroupName());
    }

    public void initWithSourcePath(String className, OptionMap optionMap) {
        // TODO 트랜지션 로드 개발
    }

    @Override
    public OptionMap processInfo() {
        ArrayList<OptionMap> processListInfo = new ArrayList<>();
        OptionMap subInfo = mProcessTransition.processInfo();

        OptionMap currentInfo = new OptionMap();
        currentInfo.put("class", "GLFilterBlendHueBuffer");
        currentInfo.put("blendMode", mBlendMode);
        currentInfo.put("fillMode", mFillMode);
        currentInfo.put("hue", mHueValue);
        // The frame spans 0 to 1 on both axes, so the blend covers the whole picture.
        currentInfo.put("frame", new AGRectF(0f, 0f, 1f, 1f));


        // The process child's entry comes first and the hue blend step last. If the child returns
        // null, the list holds only the blend step.
        if (subInfo != null) {
            processListInfo.add(subInfo);
        }
        processListInfo.add(currentInfo);

        OptionMap transitionInfo = new OptionMap();
        transitionInfo.put("process-list", processListInfo);

        return transitionInfo;
    }

    public TimeRange processTimeRange() {
        Time start = mTimeRange.getStart();
        // The offset is added only when the start is valid and the offset is non-zero: a start of
        // 2 s with an offset of 0.5 s gives 2.5 s. The duration comes from the process child's
        // mDuration, not from mProcessDuration, and mStartOffset must be non-null.
        if (start.isValid() && !mStartOffset.isZero()) {
            start = mTimeRange.getStart().add(mStartOffset);
        }
        return new TimeRange(start, mProcessTransition.mDuration);
    }

    public void setAssetTransition(AssetTransition assetTransition) {
        mAssetTransition = assetTransition;
    }

    @Override
    public void setData(String tag, OptionMap data) {
        super.setData(tag, data);
        if (tag.equalsIgnoreCase("process-duration")) {
            // Time tags are parsed from their "time" strings, while the asset tags are forwarded
            // to the child's file path and file name.
            setProcessDuration(new Time(data.getString("time")));
        } else if (tag.equalsIgnoreCase("asset")) {
            mAssetTransition.setFilePath(data.getString("data"));
        } else if (tag.equalsIgnoreCase("process-start")) {
            mProcessStart = new Time(data.getString("time"));
        } else if (tag.equalsIgnoreCase("filename")) {
            mAssetTransition.setFileName(data.getString("data"));
        } else if (tag.equalsIgnoreCase("start-offset")) {
            setStartOffset(new Time(data.getString("time")));
        }
    }

    public void setProcessDuration(Time processDuration) {
        mProcessDuration = processDuration;
    }

    public void setProcessStart(Time processStart) {
        mProcessStart = processStart;
    }

    public void setProcessTimeRange(TimeRange processTimeRange) {
        mProcessTimeRange = processTimeRange;
    }

    public void setProcessTransition(ProcessTransition processTransition) {
        mProcessTransition = processTransition;
    }

    public void setStartOffset(Time startOffset) {
        mStartOffset = startOffset;
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // The asset child is null until initWithOptions or setAssetTransition provides it, so the
        // range is forwarded only once it exists.
        if (mAssetTransition != null) {
            mAssetTransition.setTimeRange(timeRange);
        }
    }

}
