/*
 * Builds a title bar in code with a centered title text and a left-anchored time text, both white,
 * 11 dip and in the regular-300 typeface. Every constructor calls init, which gives the layout an
 * id if it has none, clones its constraints into mSet, then creates the two children and applies
 * the constraints. The title is placed through mSet in refresh, while the time view is placed
 * directly by its LayoutParams. setTitleText and setTimeText only write text into those views.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

public class PickerOrderTitleLayout extends RefConstraintLayout {

    private TextView mCenterTitleTextView;
    private TextView mLeftTimeTextView;

    /**
     * Holds the constraints cloned from this layout in init; refresh adds the title's constraints
     * to it and applies the set to the layout.
     */
    private ConstraintSet mSet;

    public PickerOrderTitleLayout(Context context) {
        super(context);
        init(context);
    }

    public PickerOrderTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PickerOrderTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //
    // Getter
    //

    private Typeface getCenterTitleTextViewTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);
    }

    //
    // Public
    //

    public float getCenterTitleTextSize() {
        // Read as a dip value, because both text views pass COMPLEX_UNIT_DIP along with it, and
        // the time view uses it too.
        return 11;
    }
    public TextView getCenterTitleTextView() {
        return mCenterTitleTextView;
    }

    //
    // Init
    //

    public void init(Context context) {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mSet = new ConstraintSet();
        // The clone is taken before the two text views are added, so the title enters the set only
        // through the connect calls in refresh.
        mSet.clone(this);

        // Must run after mSet exists, since initView ends in refresh, which writes to mSet.
        initView(context);
    }

    public void initCenterTitleView(Context context) {
        mCenterTitleTextView = new TextView(context);
        mCenterTitleTextView.setId(View.generateViewId());

        mCenterTitleTextView.setTypeface(getCenterTitleTextViewTypeface());
        mCenterTitleTextView.setTextColor(Color.WHITE);
        mCenterTitleTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mCenterTitleTextView.setGravity(Gravity.CENTER);
        mCenterTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCenterTitleTextSize());

        addView(mCenterTitleTextView);
    }

    public void initLeftTimeView(Context context) {
        mLeftTimeTextView = new TextView(context);
        mLeftTimeTextView.setId(View.generateViewId());

        // Uses the title's typeface, color, alignment and size, so the two texts match; only the
        // left gravity differs.
        mLeftTimeTextView.setTypeface(getCenterTitleTextViewTypeface());
        mLeftTimeTextView.setTextColor(Color.WHITE);
        mLeftTimeTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mLeftTimeTextView.setGravity(Gravity.LEFT);
        mLeftTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCenterTitleTextSize());

        addView(mLeftTimeTextView);

        // The time view is constrained through its own params: its left edge is bound to the
        // parent's left with a margin from GlobalResource.getPxInt(10.0f), and binding both top
        // and bottom to the parent centers it vertically.
        ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintParams.leftMargin = GlobalResource.getPxInt(10.0f);
        mLeftTimeTextView.setLayoutParams(constraintParams);
    }

    public void initView(Context context) {
        // The title is created first, and refresh runs only after both views exist because it
        // reads the title's id.
        initCenterTitleView(context);
        initLeftTimeView(context);

        refresh();
    }

    //
    // Refresh
    //

    public void refresh() {
        // Binding start to end and top to bottom against the parent centers the title both ways.
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // With both vertical edges bound, this 2-pixel top margin centers the title in the space
        // below it, so it sits about 1 pixel lower.
        mSet.setMargin(mCenterTitleTextView.getId(), ConstraintSet.TOP, 2);

        mSet.applyTo(this);
    }

    //
    // Set
    //

    public void setTimeText(String text) {
        // Writes nothing and returns quietly while the time view is null.
        if (mLeftTimeTextView == null) {
            return;
        }
        mLeftTimeTextView.setText(text);
    }

    public void setTitleText(String text) {
        if (mCenterTitleTextView == null) {
            return;
        }
        mCenterTitleTextView.setText(text);
    }

}
