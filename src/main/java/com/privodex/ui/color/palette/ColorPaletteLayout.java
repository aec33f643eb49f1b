package com.privodex.ui.color.palette;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.privodex.ui.spoid.ColorSpoidView;

/**
 * {@link ColorPaletteLayout} 는 UI에 색을 고를 수 있는 파레트 UI를 구성하는 레이아웃입니다.
 *
 * @see ConstraintLayout
 */
public class ColorPaletteLayout extends ConstraintLayout implements View.OnTouchListener {

    /* variable */

    // 색을 드래그할 수 있는 파레트 뷰입니다.
    private ColorSpoidView mColorPaletteView;
    // 현재 드래그되고 있는 색을 나타내는 동그라미 인디케이터입니다.
    private ColorSpoidIndicator mColorPaletteIndicator;

    // 색 선택 이벤트 리스너
    private OnColorPaletteDragListener mOnColorPaletteDragListener;


/* =========================================================================
 *      default constructor
 * ========================================================================= */

    public ColorPaletteLayout(@NonNull Context context) {
        // Every constructor funnels into the three-argument one, which only calls super. The child
        // views are built in onFinishInflate, not here.
        this(context, null, 0);
    }

    public ColorPaletteLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPaletteLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


/* =========================================================================
 *      life cycle in constraint layout
 * ========================================================================= */

    private void initColorPaletteView() {

        // 부모에 맞게 화면을 채우기 위한 파라미터는 ConstraintHelper 를 이용해 얻습니다.
        LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams();

        // view color palette drag view 생성 후 파라미터, 이미지, 스케일타입 등을 설정합니다.
        mColorPaletteView = new ColorSpoidView(getContext(), false);
        // Fills the parent, so the palette covers the whole layout.
        mColorPaletteView.setLayoutParams(layoutParams);
        mColorPaletteView.setImageDrawable(GlobalResource.getDrawable("text_color_palette"));
        // FIT_XY stretches the palette image to the view bounds, ignoring its aspect ratio.
        mColorPaletteView.setScaleType(ImageView.ScaleType.FIT_XY);
        // This layout listens only to the palette view, which is why onTouch can cast its view to
        // ColorSpoidView.
        mColorPaletteView.setOnTouchListener(this);

        // Added before the indicator. Later children draw on top, so this order keeps the
        // indicator visible above the palette.
        addView(mColorPaletteView);
    }

    private void initPaletteIndicatorView() {

        // 현재 드래그된 색을 나타내는 동그라미 인디케이터를 생성합니다.
        mColorPaletteIndicator = new ColorSpoidIndicator(getContext(), false);
        // 인디케이터의 Y 축위치를 약간 조절합니다.
        mColorPaletteIndicator.setIndicatorExtraOffsetYScaleFactor(1);

        addView(mColorPaletteIndicator);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate runs only when inflated from XML. A ColorPaletteLayout built in code
        // gets no palette or indicator.
        super.onFinishInflate();

        // 디버깅용입니다. 테스트 중 배경색을 초록색으로 변경합니다.
        showTestBackground(false);

        // 색을 드래그할 수 있는 파레트 뷰를 초기화합니다.
        initColorPaletteView();

        // 현재 드래그되고 있는 색을 나타내는 동그라미 인디케이터를 초기화합니다.
        initPaletteIndicatorView();
    }


/* =========================================================================
 *      handle drag event
 * ========================================================================= */

    // 새로운 색이 선택되었음을 외부에 전달합니다.
    private void setSelectedColor(ColorSpoidView view, boolean isFinished) {

        OptionMap paletteInfo = new OptionMap();

        // 선택된 색
        paletteInfo.put("color", view.getSelectedColor());

        // 선택된 색의 헥스(16 진수) 표기 방식
        paletteInfo.put("hex_text", String.format("#%06X", (0xFFFFFF & view.getSelectedColor())));

        // 팰릿 색상 정보는 아니므로 -1 값 설정
        paletteInfo.put("selected_index", -1);

        // A listener must be set through setOnColorPaletteDragListener before the first touch. It
        // is called here without a null check.
        if (isFinished) {
            mOnColorPaletteDragListener.onColorPaletteDragEnded(this, paletteInfo);
        } else {
            mOnColorPaletteDragListener.onColorPaletteDragging(this, paletteInfo);
        }
    }


/* =========================================================================
 *      override methods from OnTouchListener
 * ========================================================================= */

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The cast holds because this listener is attached only to mColorPaletteView.
        ColorSpoidView colorSpoid = (ColorSpoidView) view;

        // Uses getAction rather than getActionMasked, so multi-pointer actions match no case. Any
        // unmatched action is still consumed below.
        switch (event.getAction()) {
            // UP does not pass the event to the palette, so the reported color is the one picked
            // by the last DOWN or MOVE.
            case MotionEvent.ACTION_UP: {
                mColorPaletteIndicator.toggleTouchFlag(false);

                // 새로운 색이 선택되었음을 외부에 전달합니다.
                setSelectedColor(colorSpoid, true);

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                // The palette must process the touch first, so the indicator position and color
                // below read the new point.
                colorSpoid.onTouchEventAction(event);

                mColorPaletteIndicator.setIndicatorPosition(colorSpoid);
                mColorPaletteIndicator.setCurrentColor(colorSpoid.getSelectedColor());
                // Redraws the indicator with its new position and color.
                mColorPaletteIndicator.invalidate();
                mColorPaletteIndicator.toggleTouchFlag(true);

                // 새로운 색이 선택되었음을 외부에 전달합니다.
                setSelectedColor(colorSpoid, false);

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                colorSpoid.onTouchEventAction(event);

                mColorPaletteIndicator.setIndicatorPosition(colorSpoid);
                mColorPaletteIndicator.setCurrentColor(colorSpoid.getSelectedColor());
                mColorPaletteIndicator.invalidate();

                // 새로운 색이 선택되었음을 외부에 전달합니다.
                setSelectedColor(colorSpoid, false);

                break;
            }
        }

        // Returning true consumes DOWN, which is required to keep receiving the MOVE and UP of the
        // same gesture.
        return true;
    }

/* =========================================================================
 *      (Public) setter
 * ========================================================================= */

    public void setOnColorPaletteDragListener(OnColorPaletteDragListener onColorPaletteDragListener) {
        mOnColorPaletteDragListener = onColorPaletteDragListener;
    }


/* =========================================================================
 *      (Private) helper methods
 * ========================================================================= */

    // 디버깅용입니다. 테스트 중 색확인을 위해 배경색을 초록색으로 변경합니다.
    private void showTestBackground(boolean isShowTestBackground) {
        // Always called with false, so the background is left unchanged.
        if (isShowTestBackground) {
            setBackgroundColor(Color.GREEN);
        }
    }

/* =========================================================================
 *      listener (onDragListener)
 * ========================================================================= */

    /**
     * {@link OnColorPaletteDragListener} 는 {@link ColorPaletteLayout}에서 색을 드래그 하거나 드랍했을 때의 이벤트를 전달합니다.
     *
     * @see ColorPaletteLayout
     */
    public interface OnColorPaletteDragListener {
        /**
         * {@link #onColorPaletteDragging(View, OptionMap)} 는 색을 드래그 하는 이벤트가 발생되면 호출됩니다.
         *
         * @param colorPaletteLayout {@link ColorPaletteLayout}
         * @param colorInfo          색 정보를 담은 <code>OptionMap</code>입니다.
         * @see OptionMap
         */
        void onColorPaletteDragging(@NonNull View colorPaletteLayout, @Nullable OptionMap colorInfo);


        /**
         * {@link #onColorPaletteDragEnded(View, OptionMap)} 는 색을 드랍했을 이벤트가 발생되면 호출됩니다.
         *
         * @param colorPaletteLayout {@link ColorPaletteLayout}
         * @param colorInfo          색 정보를 담은 <code>OptionMap</code>입니다.
         */
        void onColorPaletteDragEnded(@NonNull View colorPaletteLayout, @Nullable OptionMap colorInfo);

    }

}
