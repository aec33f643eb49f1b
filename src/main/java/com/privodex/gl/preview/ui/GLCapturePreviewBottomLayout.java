/*
 * A horizontal bar of delete, edit and save image buttons along the bottom of the preview, with
 * margins computed so that the buttons and gaps fill the device content width. The constructor
 * first reads the icon size and spacing dimensions, then builds the buttons from them. The bar
 * itself, not the buttons, owns the touch listener. It hit-tests raw touch coordinates against
 * each child's on-screen rectangle to move the pressed state and fire clicks. Clicks are routed by
 * each button's tag to the OnBottomListener, which is dropped after an edit tap and on release().
 */
package com.privodex.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelratec.control.ui.ControlImageView;
import com.privodex.gl.preview.manager.GLCapturePreviewManager;
import com.privodex.global.GlobalDevice;
import com.pelratec.GlobalInteraction;
import com.privodex.global.GlobalResource;

import java.util.ArrayList;

public class GLCapturePreviewBottomLayout extends LinearLayout {

    private final String TAG = "BottomLayout";
    /**
     * ARGB colour with alpha D2, so the bar stays mostly opaque over the preview.
     */
    private final int bottomBackgroundColor = Color.parseColor("#D2141414");

    private ControlImageView cancelButton;
    private ControlImageView editButton;
    private ControlImageView shareButton;

    private OnBottomListener bottomListener;
    /**
     * Child currently shown as pressed: set on DOWN, swapped on MOVE, and cleared on UP, CANCEL
     * and release().
     */
    private ControlImageView currentChildView;     // Touch / DragMove 관련
    private View.OnTouchListener bottomMenuViewTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float x = event.getRawX();
            // Raw coordinates are screen-relative. The top cutout inset is subtracted before they
            // are compared with the children's global visible rectangles in
            // getBottomMenuViewChild.
            float y = event.getRawY() - GlobalDevice.getCutoutInsetTop();

            ControlImageView selectView;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // A DOWN outside every child leaves currentChildView null, which also disables
                    // the drag tracking in MOVE for the rest of this gesture.
                    selectView = getBottomMenuViewChild(x, y);
                    if (selectView != null) {
                        currentChildView = selectView;
                        currentChildView.refreshTouchEvent(GlobalInteraction.Action.DOWN);
                    }
                    break;

                // On UP, a click fires for whichever child is under the finger at release, even if
                // the press began on another child. CANCEL only clears the pressed state.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    selectView = getBottomMenuViewChild(x, y);
                    if (currentChildView != null) {
                        // The edit button is not sent UP here, so it keeps the state its DOWN gave
                        // it.
                        if (currentChildView != getEditButton()) {
                            currentChildView.refreshTouchEvent(GlobalInteraction.Action.UP);
                        }
                        currentChildView = null;
                    }
                    if (selectView != null && event.getAction() == MotionEvent.ACTION_UP)
                        onClickButton(selectView);
                    break;
                // Pressed state follows the finger between children only once a press has started
                // on one. Moving onto empty bar space keeps the last child pressed.
                case MotionEvent.ACTION_MOVE:
                    selectView = getBottomMenuViewChild(x, y);

                    if (selectView != null) {
                        if (currentChildView != null) {
                            if (selectView != currentChildView) {
                                currentChildView.refreshTouchEvent(GlobalInteraction.Action.UP);
                                currentChildView = selectView;
                                currentChildView.refreshTouchEvent(GlobalInteraction.Action.DOWN);
                            }
                        }
                    }
                    break;
            }

            // Returning true consumes every event, so the gesture's later MOVE and UP events keep
            // arriving at this listener.
            return true;
        }
    };

    /**
     * Returns the first child whose global visible rectangle contains the point, or null if none
     * does. The cast holds because initLayout adds only ControlImageView children.
     */
    private ControlImageView getBottomMenuViewChild(float x, float y) {
        Rect outRect = new Rect();

        if (getChildCount() < 1)
            return null;

        for (int i = 0, length = getChildCount(); i < length; i++) {
            View singleview = getChildAt(i);
            singleview.getGlobalVisibleRect(outRect);

            if (outRect.contains((int) x, (int) y)) {
                return (ControlImageView) singleview;
            }
        }

        return null;
    }

    /**
     * Routes by the tag set in initLayout. For example, a tap on the save button (tag SAVE) calls
     * onBottomShare.
     */
    private void onClickButton(View v)
    {
        if (v.getTag().equals(GLCapturePreviewManager.BottomMenuItemType.BACK))
        {
            if (bottomListener != null)
                bottomListener.onBottomCancel();
        }
        else if (v.getTag().equals(GLCapturePreviewManager.BottomMenuItemType.EDIT))
        {
            if (bottomListener != null)
            {
                bottomListener.onBottomEdit();
                // The listener is dropped after one edit tap, so every later tap on any button is
                // ignored until setOnBottomListener is called again.
                bottomListener = null;
            }
        }
        else if (v.getTag().equals(GLCapturePreviewManager.BottomMenuItemType.SAVE))
        {
            if (bottomListener != null)
                bottomListener.onBottomShare();
        }
    }


    private static boolean useEditing()
    {
        // Constant true, so the three-button branches in initLayout and initViewSizeValue are the
        // ones taken.
        return true;
    }

    /**
     * ViewSize 의 값을 지정 합니다.
     */
    private int bottomIconSize;
    /**
     * Base gaps in order: before cancel, cancel to edit, edit to share, and after share. Each
     * index feeds one margin in initLayout.
     */
    private ArrayList<Integer> bottomIconSpacing;
    private int totalExtraSpacing;
    /**
     * Leftover width shared equally among the gaps and added to each base gap.
     */
    private int splitExtraSpacing;



    /**
     * getter
     */
    public ControlImageView getCancelButton()
    {
        return cancelButton;
    }
    public ControlImageView getEditButton()
    {
        return editButton;
    }
    public ControlImageView getShareButton()
    {
        return shareButton;
    }


    /**
     * Default Constructor
     */
    public GLCapturePreviewBottomLayout(Context context)
    {
        super(context);
        // Sizes must be read first, because initLayout builds its LayoutParams from bottomIconSize
        // and bottomIconSpacing, and the list is null before initViewSizeValue runs.
        initViewSizeValue();
        initLayout(context);
    }

    /**
     * Init
     */
    public void initLayout(Context context)
    {
        // Each call appends another full set of buttons; the constructor calls it once.
        setBackgroundColor(bottomBackgroundColor);
        // The buttons get no listeners of their own, so this one listener handles all touches for
        // them.
        setOnTouchListener(bottomMenuViewTouchListener);

        LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0f);
        // Only the first button's left margin forms the outer left gap; its right margin stays 0
        // so that gap is not doubled.
        cancelParam.setMargins(splitExtraSpacing + bottomIconSpacing.get(0), 0, 0, 0);
        cancelParam.gravity = Gravity.CENTER_VERTICAL;
        cancelButton = new ControlImageView(context);
        cancelButton.setLayoutParams(cancelParam);
        cancelButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_delete"));
        cancelButton.setTag(GLCapturePreviewManager.BottomMenuItemType.BACK);
        this.addView(cancelButton);

        if (GLCapturePreviewBottomLayout.useEditing())
        {
            LinearLayout.LayoutParams param_2 = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0f);
            // Edit's left and right margins form the two middle gaps. Share gets no left margin,
            // so the edit-to-share gap is counted once.
            param_2.setMargins(splitExtraSpacing + bottomIconSpacing.get(1), 0, splitExtraSpacing + bottomIconSpacing.get(2), 0);
            param_2.gravity = Gravity.CENTER_VERTICAL;
            editButton = new ControlImageView(context);
            editButton.setLayoutParams(param_2);
            editButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_edit"));
            editButton.setTag(GLCapturePreviewManager.BottomMenuItemType.EDIT);

            LinearLayout.LayoutParams param_3 = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0f);
            param_3.setMargins(0, 0, splitExtraSpacing + bottomIconSpacing.get(3), 0);
            param_3.gravity = Gravity.CENTER_VERTICAL;
            shareButton = new ControlImageView(context);
            shareButton.setLayoutParams(param_3);
            shareButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_save"));
            shareButton.setTag(GLCapturePreviewManager.BottomMenuItemType.SAVE);

            // Added after cancel, so the child order is cancel, edit, share, matching the spacing
            // order.
            this.addView(editButton);
            this.addView(shareButton);
        }
        else
        {
            LinearLayout.LayoutParams shareParam = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0f);
            shareParam.setMargins(splitExtraSpacing + bottomIconSpacing.get(1), 0, splitExtraSpacing + bottomIconSpacing.get(2), 0);
            shareParam.gravity = Gravity.CENTER_VERTICAL;
            shareButton = new ControlImageView(context);
            shareButton.setLayoutParams(shareParam);
            shareButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_save"));
            shareButton.setTag(GLCapturePreviewManager.BottomMenuItemType.SAVE);

            this.addView(shareButton);
        }
    }

    /**
     * 각 View 의 사이즈를 결정합니다.
     */
    public void initViewSizeValue()
    {
        bottomIconSize = (int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_size");

        bottomIconSpacing = new ArrayList<>();
        if (GLCapturePreviewBottomLayout.useEditing())
        {
            bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_1"));
            bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_2"));
            bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_3"));
            bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_4"));

            // Example: width 1080, icon 150 and gaps 60, 80, 80, 60 give 1080 - (450 + 280) = 350.
            // That makes split 87, cancel left margin 147, edit margins 167 and 167, and share
            // right margin 147.
            totalExtraSpacing = GlobalDevice.getContentSize().width - (bottomIconSize * 3 + (bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2) + bottomIconSpacing.get(3)));
            // Integer division drops the remainder, so up to three pixels stay unused (1078 of
            // 1080 above). If the icons and gaps exceed the width, the total is negative and every
            // margin shrinks.
            splitExtraSpacing = totalExtraSpacing / 4;
        }
        else
        {
            bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_1"));
            bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_2"));
            bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_3"));

            totalExtraSpacing = GlobalDevice.getContentSize().width - (bottomIconSize * 2 + (bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2)));
            splitExtraSpacing = totalExtraSpacing / 3;
        }

        Log.i(TAG, "GlobalDevice.getContentSize().width : " + GlobalDevice.getContentSize().width);
        Log.i(TAG, "totalExtraSpacing : " + totalExtraSpacing);
        Log.i(TAG, "splitExtraSpacing : " + splitExtraSpacing);
    }

    /**
     * Drops the pressed child and the listener. Touches still change pressed states afterwards,
     * but clicks reach no listener.
     */
    public void release()
    {
        if (currentChildView != null)
            currentChildView = null;

        if (bottomListener != null)
            bottomListener = null;
    }





    /**
     * BottomListener interface
     */
    public interface OnBottomListener {
        public void onBottomCancel();
        public void onBottomEdit();
        public void onBottomShare();
    }

    /**
     * Replaces any previous listener. Callbacks resume only through this call after an edit tap
     * has cleared the listener.
     */
    public void setOnBottomListener(OnBottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

}
