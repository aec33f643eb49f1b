/*
 * Manages a row of CategoryButton children as a single-selection group and keeps their titles
 * within the screen width. After inflation it collects each CategoryButton child once, gives it a
 * shared click listener and runs refreshCategoryLayout. A click selects the clicked button,
 * deselects the previous one, then tells the listener, passing the button's tag as the identifier.
 * When the summed text widths exceed the screen width minus all margins, every button is narrowed
 * by the same ratio, in this layout's constraints and in the button's own title constraint.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFeature;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class CategoryLayout extends RefConstraintLayout {

    // Listener
    public interface OnEventListener {
        void onCategoryLayoutEvented(String identifier, CategoryButton button);
    }
    protected OnEventListener mEventListener;

    protected CategoryButton mSelectedButton;
    protected ArrayList<CategoryButton> mButtonList;

    public CategoryLayout(Context context) {
        super(context);
    }

    public CategoryLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CategoryLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public CategoryButton getSelectedButton() {
        return mSelectedButton;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if ( mButtonList==null ) {
            mButtonList = new ArrayList<CategoryButton>();
        }

        // Find buttons
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int currentIndex) {
                // View is CategoryButton
                if (view instanceof CategoryButton && !mButtonList.contains(view)) {
                    mButtonList.add( (CategoryButton) view );
                    view.setOnClickListener(categoryClickListener);
                }
            }
        });

        // Shrink buttons when their text doesn't fit the screen width
        refreshCategoryLayout();
    }

    public View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selection is updated before the listener runs, so getSelectedButton already returns
            // the clicked button inside the callback. The tag must be a String or null for the
            // cast to succeed.
            performButton(view);

            if ( mEventListener!=null ) {
                String identifier = (String)view.getTag();
                mEventListener.onCategoryLayoutEvented(identifier, (CategoryButton)view);
            }
        }
    };

    public void performButton(View view) {
        setSelectedButton(view);
    }

    public void refreshCategoryLayout() {
        // Calculate total text width
        int measureTextWidth = 0;
        int totalMargin = 0;
        for ( CategoryButton button : mButtonList ) {
            ConstraintLayout.LayoutParams buttonParams = (LayoutParams) button.getLayoutParams();
            // The cast requires ConstraintLayout layout params on every button.
            totalMargin += (buttonParams.leftMargin+buttonParams.rightMargin);

            measureTextWidth += button.getMeasureTextWidth();
        }

        LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
        if ( layoutParams!=null ) {
            totalMargin += (layoutParams.leftMargin+layoutParams.rightMargin);
        }

        // Get adjusted text width
        int adjustedTextWidth = GlobalFeature.getScreenSize().width;
        adjustedTextWidth -= totalMargin;

        // Text width is longer than adjusted text width
        if ( measureTextWidth>adjustedTextWidth ) {
            // Example: a 1080px screen with 80px of margins leaves 1000px. Texts of 400+400+400 =
            // 1200px give a scale of about 0.833, so each button gets (int)(400*0.833) = 333px,
            // 999px in total.
            float scale = (float)adjustedTextWidth/measureTextWidth;

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);

            for (CategoryButton button : mButtonList) {
                int constrainWidth = (int)(button.getMeasureTextWidth()*scale);
                constraintSet.constrainWidth(button.getId(), constrainWidth);

                // The button's inner title constraint gets the same width; otherwise the title
                // would keep its full text width inside the narrowed button.
                button.refreshButton(constrainWidth);
            }

            constraintSet.applyTo(this);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void setSelectedButton(View view) {
        // mSelectedButton starts null and is set only here, so buttons that select themselves
        // during their own inflation are not tracked until clicked.
        if ( mSelectedButton!=null ) {
            mSelectedButton.setSelected(false);
        }

        mSelectedButton = (CategoryButton)view;
        mSelectedButton.setSelected(true);
    }
}
