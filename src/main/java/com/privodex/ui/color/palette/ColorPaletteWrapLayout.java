/*
 * Wraps a palette view and a back button, found among its inflated children by resource id, and
 * passes their events on to one OnEventListener. After inflation, drag callbacks from the child
 * palette arrive through the OnColorPaletteDragListener methods. They are forwarded with this
 * wrapper added as the first argument, and a back-button click is reported as a close.
 * animateShown fades alpha and switches visibility between VISIBLE and GONE, either immediately or
 * through GlobalAnimator. The wiring happens only in onFinishInflate, so these views must be
 * children declared in the inflated layout.
 */
package com.privodex.ui.color.palette;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.util.UIUtil;

import java.util.List;

public class ColorPaletteWrapLayout extends ConstraintLayout implements ColorPaletteLayout.OnColorPaletteDragListener {

    /* variable */

    // 색을 드래그할 수 있는 팔레트 정보입니다.
    ColorPaletteLayout mColorPaletteLayout;
    // 팔레트를 닫는 버튼
    ImageView mColorPaletteBackButton;

    /**
     * Stays null until setOnEventListener is called; every forwarding path checks for null, so
     * events raised before then are dropped.
     */
    protected OnEventListener mOnEventListener;


/* =========================================================================
 *      default constructor
 * ========================================================================= */

    public ColorPaletteWrapLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public ColorPaletteWrapLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPaletteWrapLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The touch listener set below returns true for every event, so touches that no child
        // consumes stop at this layout.
        super(context, attrs, defStyleAttr);

        // 이벤트가 다른 레이어로 전달되지 않도록 합니다.
        setOnTouchListener((v, event) -> true);
    }

    /* =========================================================================
     *      (Public) show, hide methods
     * ========================================================================= */

    /**
     * 레이아웃의 hide/show 상태를 변경합니다.
     * @param isShow 보여야 하면 true/ 숨겨야 하면 false
     * @param animated animation 여부입니다.
     */
    public void animateShown(boolean isShow, boolean animated) {

        // The target state: alpha 1 with VISIBLE for show, or alpha 0 with GONE for hide.
        float finalAlpha;
        int finalVisibility;

        if (isShow) {
            finalAlpha = 1.0f;
            finalVisibility = View.VISIBLE;
        } else {
            finalAlpha = 0.0f;
            finalVisibility = GONE;
        }

        // Nothing happens only when both alpha and visibility already match. A layout at alpha 1
        // but GONE still goes through a show.
        if (getAlpha() == finalAlpha && getVisibility() == finalVisibility) {
            return;
        }

        if (animated) {

            // For a show, the view becomes VISIBLE before the fade starts so the fade-in can be
            // seen. For a hide, GONE is applied only in the trailing lambda, so the fade-out runs
            // while the view is still laid out.
            if (isShow) {
                setVisibility(finalVisibility);
            }

            // The callback adds one alpha holder toward finalAlpha to the holder list that
            // GlobalAnimator animates on this view.
            GlobalAnimator.animateView(this,
                    23f/100f,
                    new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View layout, @NonNull List<PropertyValuesHolder> holders) {
                            holders.add(GlobalAnimator.getAlphaHolder(finalAlpha));
                        }
                    },
                    () -> {

                        if (!isShow) {
                            setVisibility(finalVisibility);
                        }

                    }
            );

        } else {

            // Without animation, both values are applied at once; alpha 0 with GONE for a hide.
            setAlpha(finalAlpha);
            setVisibility(finalVisibility);
        }
    }


/* =========================================================================
 *      (Public) override method from ColorPaletteLayout.OnColorPaletteDragListener
 * ========================================================================= */

    @Override
    public void onColorPaletteDragEnded(@NonNull View colorPaletteLayout, @Nullable OptionMap colorInfo) {
        // Only callbacks from the view with id ui_color_palette_layout are forwarded, and the id
        // is looked up on each event. Callbacks from any other view are dropped.
        if (colorPaletteLayout.getId() == GlobalResource.getId("id", "ui_color_palette_layout")) {
            if (mOnEventListener != null) {
                mOnEventListener.onColorPaletteDragEnded(this, colorPaletteLayout, colorInfo);
            }
        }
    }

    @Override
    public void onColorPaletteDragging(@NonNull View colorPaletteLayout, @Nullable OptionMap colorInfo) {

        if (colorPaletteLayout.getId() == GlobalResource.getId("id", "ui_color_palette_layout")) {

            if (mOnEventListener != null) {
                mOnEventListener.onColorPaletteDragging(this, colorPaletteLayout, colorInfo);
            }
        }
    }


/* =========================================================================
 *      life cycle in constraint layout
 * ========================================================================= */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child whose id matches one of the two resource ids is cast to the expected type and
        // wired; children with other ids are skipped.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(@NonNull View view, int viewId) {

                if (viewId == GlobalResource.getId("id", "ui_color_palette_layout")) {

                    mColorPaletteLayout = (ColorPaletteLayout) view;
                    mColorPaletteLayout.setOnColorPaletteDragListener(ColorPaletteWrapLayout.this);

                } else if (viewId == GlobalResource.getId("id", "ui_color_palette_back_button")) {

                    mColorPaletteBackButton = (ImageView) view;
                    // The click only notifies the listener; hiding the layout, for example with
                    // animateShown(false, true), is left to the listener.
                    mColorPaletteBackButton.setOnClickListener(v -> {
                        if (mOnEventListener != null) {
                            mOnEventListener.onColorPaletteClosed(ColorPaletteWrapLayout.this);
                        }
                    });
                }
            }
        });
    }



    /* =========================================================================
     *      setter
     * ========================================================================= */

    public void setOnEventListener(OnEventListener onEventListener) {
        // Replaces any earlier listener rather than adding a second one.
        this.mOnEventListener = onEventListener;
    }


    /* =========================================================================
     *      event interface
     * ========================================================================= */

    public interface OnEventListener {
        /**
         * Fired when the back button is clicked.
         */
        void onColorPaletteClosed(@NonNull ColorPaletteWrapLayout colorPaletteWrapLayout);
        /**
         * Receives the wrapper, the palette view and the OptionMap built by the palette while a
         * drag is in progress.
         */
        void onColorPaletteDragging(@NonNull ColorPaletteWrapLayout colorPaletteWrapLayout, @NonNull View colorPaletteLayout, @Nullable OptionMap colorInfo);
        void onColorPaletteDragEnded(@NonNull ColorPaletteWrapLayout colorPaletteWrapLayout, @NonNull View colorPaletteLayout, @Nullable OptionMap colorInfo);
    }
}
