/*
 * A plain transition, marked in XML as type 'process', that writes its class name as an extra tag
 * and reports only its class and time range in processInfo.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

/**
 * @className : com.privodex.av.multitrack.transition.ProcessTransition.java
 */
public class ProcessTransition extends Transition {
    String TAG = ProcessTransition.class.getSimpleName();

    public ProcessTransition() {
       // do nothing
    }

    /**
     * Both arguments are ignored; the class name and time range come from the base-class setters
     * or from copying.
     */
    public ProcessTransition(String className, OptionMap optionMap) {
        // do nothing
    }

    @Override
    public void appendBeginTo(Data data) {
        // Append begin
        data.appendTabString("<!-- TRANSITION -->");
        data.appendTabFormat("<transition name='%s' category-name='%s' type='process'>", getName(), getCategoryName());
        data.appendTabCountShift(1);
    }

    @Override
    public boolean appendExtraEnabled() {
        return true;
    }

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
        data.appendTabFormat("<class-name value='%s' />", getClassName());
    }

    @Override
    public Transition clone() {
        ProcessTransition transition = new ProcessTransition();
        transition.initWithTransition(this);
        return transition;
    }

    @Override
    public OptionMap processInfo() {
        // The map has just two entries, class and time-range, without the fill, transform or mask
        // settings that the asset transition's map carries.
        TimeRange timeRange = mTimeRange;

        OptionMap options = new OptionMap();
        options.put("class", mClassName);
        options.put("time-range", timeRange);
        return options;
    }
}
