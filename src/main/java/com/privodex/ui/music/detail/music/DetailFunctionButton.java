/*
 * A constraint-layout container used as a toggle button whose alpha follows its pressed and
 * selected states: 0.5 while pressed or unselected, and 1 when selected and not pressed. Both
 * overrides call the superclass first and then set alpha, so whichever of them runs last decides
 * the opacity.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

public class DetailFunctionButton extends RefConstraintLayout {

    public DetailFunctionButton(Context context) {
        super(context);
        init();
    }

    public DetailFunctionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailFunctionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /** init **/

    protected void init() {

        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

    }


    /** override **/

    @Override
    public void setPressed(boolean pressed) {

        super.setPressed(pressed);

        // Pressing always dims to 0.5. On release, a selected button returns to 1 and an
        // unselected one stays at 0.5.
        if (pressed) {

            this.setAlpha(0.5f);

        } else {

            if (this.isSelected()) {

                this.setAlpha(1f);

            } else {

                this.setAlpha(0.5f);

            }
        }

    }

    @Override
    public void setSelected(boolean selected) {

        super.setSelected(selected);

        if (selected) {

            this.setAlpha(1f);

        } else {

            this.setAlpha(0.5f);

        }


    }
}
