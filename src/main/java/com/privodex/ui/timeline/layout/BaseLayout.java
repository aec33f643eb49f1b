/*
 * Base FrameLayout for the timeline layouts. It makes sure the view has an id and stores the
 * TimelineRuler that subclasses use to convert between pixels and seconds; refreshLayout is an
 * empty hook.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.model.TimelineRuler;

public class BaseLayout extends FrameLayout implements TimelineInterface.RulerInterface,
        TimelineInterface.RefreshLayoutInterface {

    private final static String TAG = "BaseLayout";

    /*
		콘스트럭터

		초기화 함수 init() 해줍니다.
	 */

    public BaseLayout(Context context) {
        super(context);
        init(null);
    }

    protected void init(AttributeSet attrs) {
        // A generated id is assigned only when none is set, so an id given earlier is kept.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    private static int requestedCount = 0;


    // MARK: - <Member Variable> 화면 길이 Pixel - Second Converting

    protected TimelineRuler mRuler;

    @Override
    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    @Override
    public void refreshLayout() {

    }
}
