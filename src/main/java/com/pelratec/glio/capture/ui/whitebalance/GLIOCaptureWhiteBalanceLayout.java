/*
 * Shows a horizontal strip of white-balance mode icons over a translucent dark background, with
 * one icon per mode except UNKNOWN. Sizes and spacings are read from dimension resources once, at
 * construction, and leftover width is then spread as extra margin. A click maps the icon's
 * position in whiteBalanceViewList back to a mode, reports it to the registered listener, then
 * moves the highlight through setCurrentType. setCurrentType can also be called directly to sync
 * the strip with the camera. The layout starts invisible.
 */
package com.pelratec.glio.capture.ui.whitebalance;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.StateImageView;
import com.pelratec.glio.camera.GLIOCameraApiFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GLIOCaptureWhiteBalanceLayout extends RelativeLayout {

    private final String TAG = "JBGLCaptureWhiteBalanceLayout";

    public interface OnWhiteBalanceClickListener {

        void onWhiteBalanceClick(View view, GLIOCameraApiFeature.WhiteBalanceMode mode);

    }

    private final String BG_COLOR = "#0a0a0a";
    private final float BG_OPACITY = 0.65f;
    private final float INACTIVATE_OPACIRTT = 0.3f;

    /**
     * The whole strip is the content width by the capture_sub_wb_view_height dimension, shared by
     * the background and the icon row. wbSize is the square icon size.
     */
    private AGSize wbLayoutSize;
    private AGSize wbSize;

    private LinearLayout wbListLayout;
    private ImageView bgView;
    private ArrayList<ImageView> whiteBalanceViewList = new ArrayList<>();
    /**
     * Holds six spacing dimensions. initWbView indexes them by enum position to set each icon's
     * left margin.
     */
    private ArrayList<Integer> iconSpacingList;

    private OnWhiteBalanceClickListener whiteBalanceListener;
    public GLIOCameraApiFeature.WhiteBalanceMode currentType = GLIOCameraApiFeature.WhiteBalanceMode.AUTO;

    public boolean shown = false;

    public GLIOCaptureWhiteBalanceLayout(Context context) {
        super(context);

        // Must run first, because initBgView and initWbView read the sizes and the spacing list it
        // fills.
        this.initViewSize();

        this.initBgView(context);
        this.initWbView(context);

        this.addView(bgView);
        this.addView(wbListLayout);

        this.setVisibility(INVISIBLE);

        // The listener returns true, so touches that reach the layout itself are consumed and do
        // not fall through to views below it.
        this.setOnTouchListener(noneLinstener);

    }

    private void initBgView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                wbLayoutSize.width,
                wbLayoutSize.height
        );
        bgView = new ImageView(context);
        bgView.setBackgroundColor(Color.parseColor(BG_COLOR));
        bgView.setAlpha(BG_OPACITY);
        bgView.setLayoutParams(params);
    }

    private void initViewSize() {
        wbLayoutSize = new AGSize(
                GlobalFeature.getContentSize().width,
                (int) GlobalResource.getDimension("capture_sub_wb_view_height")
        );
        wbSize = new AGSize(
                (int) GlobalResource.getDimension("capture_sub_wb_icon_length"),
                (int) GlobalResource.getDimension("capture_sub_wb_icon_length")
        );

        iconSpacingList = new ArrayList<>();
        iconSpacingList.add((int) GlobalResource.getDimension("capture_sub_wb_icon_spacing_1"));
        iconSpacingList.add((int) GlobalResource.getDimension("capture_sub_wb_icon_spacing_2"));
        iconSpacingList.add((int) GlobalResource.getDimension("capture_sub_wb_icon_spacing_3"));
        iconSpacingList.add((int) GlobalResource.getDimension("capture_sub_wb_icon_spacing_4"));
        iconSpacingList.add((int) GlobalResource.getDimension("capture_sub_wb_icon_spacing_5"));
        iconSpacingList.add((int) GlobalResource.getDimension("capture_sub_wb_icon_spacing_6"));
    }

    private void initWbView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                wbLayoutSize.width,
                wbLayoutSize.height
        );
        wbListLayout = new LinearLayout(context);
        wbListLayout.setOrientation(LinearLayout.HORIZONTAL);
        wbListLayout.setGravity(Gravity.CENTER);
        wbListLayout.setLayoutParams(params);

        StateImageView stateImageView;
        LinearLayout.LayoutParams subParams;
        // The loop index i is the constant's position in values(), not a child index. The spacing
        // lookups and the default-selection test therefore use that position even though UNKNOWN
        // gets no icon.
        List<GLIOCameraApiFeature.WhiteBalanceMode> whiteBalanceModes = Arrays.asList(GLIOCameraApiFeature.WhiteBalanceMode.values());
        for (int i = 0; i < whiteBalanceModes.size(); i++) {

            if (whiteBalanceModes.get(i) != GLIOCameraApiFeature.WhiteBalanceMode.UNKNOWN) {
                subParams = new LinearLayout.LayoutParams(
                        wbSize.width,
                        wbSize.height
                );
                stateImageView = new StateImageView(context);
                // Each icon shows its state by alpha: 0.5 when normal, 1 when selected, 0.3 when
                // pressed.
                stateImageView.setUseAlphaValue(true);
                stateImageView.setStateNormalAlpha(0.5f);
                stateImageView.setStateSelectedAlpha(1f);
                stateImageView.setStatePressedAlpha(0.3f);
                if (i == 0) {
                    subParams.leftMargin = iconSpacingList.get(i);
                } else if (i == whiteBalanceModes.size() - 2) {
                    subParams.leftMargin = iconSpacingList.get(i);
                    subParams.rightMargin = iconSpacingList.get(i+1);
                } else {
                    subParams.leftMargin = iconSpacingList.get(i);
                }

                // The initial highlight compares the default mode's integer value with the enum
                // position. It does not use currentType.
                if (i == GLIOCameraApiFeature.getDefaultWhiteBalanceMode().asInt()) {
                    stateImageView.setSelected(true);
                } else {
                    stateImageView.setSelected(false);
                }

                stateImageView.setStatePressedAlpha(0.3f);
                stateImageView.setImageDrawable((whiteBalanceModes.get(i)).asDrawable());
                stateImageView.setLayoutParams(subParams);
                stateImageView.setOnClickListener(whiteBalanceClickListener);

                whiteBalanceViewList.add(stateImageView);
                wbListLayout.addView(stateImageView);
            }

        }

        // Must run after all icons are added, because it sums their fixed widths and margins.
        this.setChildExtraSpacing(wbListLayout);

    }

    // Spreads the remaining free width evenly as extra margin around each child.
    private void setChildExtraSpacing(LinearLayout layout) {
        int view = layout.getChildCount();
        int totalWidth = 0;
        View v;
        int leftM;
        int rightM;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < view; i++) {
            v = layout.getChildAt(i);
            leftM = ((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin;
            rightM = ((LinearLayout.LayoutParams) v.getLayoutParams()).rightMargin;
            totalWidth += v.getLayoutParams().width + leftM + rightM;
        }
        int paddingW = layout.getPaddingLeft() + layout.getPaddingRight();

        // Uses the layout's fixed width from its params. No measure pass is needed, since every
        // width here was set explicitly.
        int realSize = layout.getLayoutParams().width - paddingW;

        int extraSize = realSize - totalWidth;

        // There are children plus one gaps. Example: width 1080, no padding, and five 100-px icons
        // with 20 px of margin each total 600. That leaves 480 extra, so controlSize is 480/6 = 80
        // and each icon gains 40 px on each side. A negative extra shrinks the margins instead.
        int controlSize = extraSize / (view + 1);

        // Skipped when controlSize is 0. With an odd controlSize, integer halving drops one pixel
        // per icon.
        if (controlSize != 0) {
            for (int i = 0; i < view; i++) {
                v = layout.getChildAt(i);
                params = ((LinearLayout.LayoutParams) v.getLayoutParams());
                params.leftMargin += controlSize / 2;
                params.rightMargin += controlSize / 2;
                v.setLayoutParams(params);
            }
        }
    }

    public void setOnWhiteBalanceClickListener(OnWhiteBalanceClickListener whiteBalanceListener) {
        this.whiteBalanceListener = whiteBalanceListener;
    }

    public void release() {

    }

    public GLIOCameraApiFeature.WhiteBalanceMode getCurrentType() {
        return currentType;
    }

    public AGSize getWbLayoutSize() { return wbLayoutSize; }

    public void setCurrentType(GLIOCameraApiFeature.WhiteBalanceMode type) {
        this.currentType = type;

        View view;
        List<GLIOCameraApiFeature.WhiteBalanceMode> whiteBalanceModes = Arrays.asList(GLIOCameraApiFeature.WhiteBalanceMode.values());
        // The view at list position i is compared with the enum constant at position i. The
        // matching icon is selected and every other one is cleared.
        for (int i = 0; i < whiteBalanceViewList.size(); i++) {
            view = whiteBalanceViewList.get(i);

            if (type == whiteBalanceModes.get(i)) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }

        }
    }

    private View.OnTouchListener noneLinstener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private View.OnClickListener whiteBalanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon's index in whiteBalanceViewList is turned into a mode by fromInt.
            // whiteBalanceListener is called without a null check, so it must be set before any
            // icon is clicked. It is told of the change before the highlight moves.
            GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode = GLIOCameraApiFeature.WhiteBalanceMode.fromInt(whiteBalanceViewList.indexOf(v));
            whiteBalanceListener.onWhiteBalanceClick(v, whiteBalanceMode);
            setCurrentType(whiteBalanceMode);
        }
    };

}
