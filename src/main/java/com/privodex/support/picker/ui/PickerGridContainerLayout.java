/*
 * Frame that hosts the picker's tab bar, page pager and a bottom guideline. Construction ensures
 * the view has an id, inflation locates the three children, and setBottomGuidelineEnd later moves
 * the guideline. Subclasses can reach the children through the protected fields.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.privodex.R;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.UIUtil;

public class PickerGridContainerLayout extends RefFrameLayout {

    /**
     * The tag is taken from PickerGridFrameLayout, not from this class.
     */
    private static final String TAG = PickerGridFrameLayout.class.getSimpleName();

    // MARK: Constructor

    public PickerGridContainerLayout(@NonNull Context context) {
        this(context, null);
    }

    public PickerGridContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PickerGridContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // Gives the view a generated id when the layout supplied none, so it has a usable id from
        // construction on.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    // MARK: - View

    protected TabLayout mTabLayout;

    protected ViewPager2 mViewPager;

    protected Guideline mBottomGuideline;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, id) -> {

            // The null checks keep the first match of each kind, where the other picker layouts
            // keep the last.
            if (mTabLayout == null && child instanceof TabLayout) {
                mTabLayout = (TabLayout) child;
            }

            if (mViewPager == null && child instanceof ViewPager2) {
                mViewPager = (ViewPager2) child;
            }

            if (mBottomGuideline == null && child instanceof Guideline) {
                // Only the guideline with id av_bottom_guideline is taken; other guidelines are
                // skipped.
                if (child.getId() == R.id.av_bottom_guideline) {
                    mBottomGuideline = (Guideline) child;
                }
            }

        });
    }

    public void setBottomGuidelineEnd(int end) {
        // Does nothing if inflation found no such guideline, so a call before onFinishInflate has
        // no effect.
        if (mBottomGuideline != null) {
            mBottomGuideline.setGuidelineEnd(end);
        }
    }
}
