/*
 * Base view for one timeline track that holds the MultiTrack it shows and accepts only
 * TimelineContentParams as its layout params. measureParams sizes, measures and lays out the view
 * in a single call, widening it by a handle width on each side.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.Log;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.TimelineContentParams;
import com.privodex.ui.timeline.TimelineInterface;

public class TrackLayout extends BaseLayout implements RelayHelper.Callback, TimelineInterface.TrackInterface {

    private static final String TAG = "TrackLayout";

    protected MultiTrack mTrack;

    public TrackLayout(Context context) {
        super(context);
    }

    /**
     * Returns null when the attached params are of another type.
     */
    @Override
    public TimelineContentParams getLayoutParams() {
        if(super.getLayoutParams() instanceof TimelineContentParams) {
            return (TimelineContentParams) super.getLayoutParams();
        }
        return null;
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
    }

    @Override
    public void onRelayLayoutBack(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {

    }

    @Override
    public void onRelayLayoutFront(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {

    }

    /**
     * Needs TimelineContentParams already attached, since getLayoutParams otherwise returns null.
     * The box grows by handleWidth on both sides and shifts left by one handle, keeping the
     * content at leftMargin. Example: width 300, handle 20 and leftMargin 100 give width 340, laid
     * out from 80 to 420. Measurement uses AT_MOST, then layout is applied at once.
     */
    public void measureParams(int width, int height, int leftMargin, int topMargin, int handleWidth) {
        TimelineContentParams trackLayoutParams = getLayoutParams();
        trackLayoutParams.handleWidth = handleWidth;
        trackLayoutParams.width = width + trackLayoutParams.handleWidth*2;
        trackLayoutParams.height = height;
        trackLayoutParams.leftMargin = leftMargin - trackLayoutParams.handleWidth;
        trackLayoutParams.topMargin = topMargin;
        setLayoutParams(trackLayoutParams);

        int widthSpec = MeasureSpec.makeMeasureSpec(trackLayoutParams.width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(trackLayoutParams.height, MeasureSpec.AT_MOST);

        measure(widthSpec, heightSpec);
        layout(trackLayoutParams.leftMargin, trackLayoutParams.topMargin, trackLayoutParams.leftMargin + trackLayoutParams.width, trackLayoutParams.topMargin + trackLayoutParams.height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Params of other types are logged and dropped, which keeps the cast in getLayoutParams
        // valid.
        if(params instanceof TimelineContentParams) {
            super.setLayoutParams(params);
        } else {
            Log.logInfo("IGNORING SET LAYOUT PARAMS:" + params.getClass().getName());
        }
    }

    @Override
    public void setTrack(MultiTrack track) {
        mTrack = track;
    }
}
