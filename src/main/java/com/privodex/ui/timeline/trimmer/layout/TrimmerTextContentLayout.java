/*
 * Shows only the first line of a text addon's text in a text view found among its children after
 * inflation. Both setItem and refresh split the text on newlines and display the first part.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalFont;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.util.UIUtil;

public class TrimmerTextContentLayout extends TrimmerContentLayout {

    private RefTextView mTextView;

    public TrimmerTextContentLayout(Context context) {
        super(context);
    }

    public TrimmerTextContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerTextContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Each RefTextView child found overwrites the field, so the last one visited is kept and
        // styled.
        UIUtil.enumerateChild(this, (child, position) -> {
            if (child instanceof RefTextView) {
                mTextView = (RefTextView) child;

                // 타입페이스 설정
                mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
        });
    }

    /*
     * Public methods
     */
    @Override
    public void refresh(TimelineItem item) {
        super.refresh(item);

        if (item instanceof TimelineAddonItem) {
            // The limit of -1 keeps trailing empty strings; index 0 always exists, e.g.
            // "Hello\nWorld" shows "Hello" and empty text shows "".
            String[] contentStrings = ((TimelineAddonItem) item).getText().split("\n", -1);

            // Requires that inflation found a RefTextView child; otherwise the field is null.
            mTextView.setText(contentStrings[0]);
        }
    }

    /**
     * Same first-line display as refresh, but without calling the superclass refresh.
     */
    public void setItem(TimelineItem item) {
        if (item instanceof TimelineAddonItem) {
            String text = ((TimelineAddonItem) item).getText();
            String [] texts = text.split("\n", -1);
            mTextView.setText(texts[0]);
        }
    }
}
