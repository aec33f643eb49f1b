/*
 * Builds the bottom action bar of a capture preview: a horizontal row of two or three icon buttons
 * (cancel, optionally edit, and save) spaced to fill the display width. initViewSizeValue must run
 * before initLayout, because the margins read the icon size and spacing it computes. The bar
 * handles touches itself instead of the buttons doing so. A single listener hit-tests raw screen
 * coordinates against each child and moves the pressed look between buttons while dragging. On
 * release it dispatches through the button's tag to OnBottomListener.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCImageView;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager.BottomMenuItemType;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

import java.util.ArrayList;

public class JBGLCapturePreviewBottomLayout extends LinearLayout {

	private final String TAG = "BottomLayout";

	/**
	 * totalExtraSpacing is the display width left over after the icons and base spacings;
	 * splitExtraSpacing is one gap's share of it, added to each margin in initLayout.
	 */
	private int bottomIconSize, totalExtraSpacing, splitExtraSpacing;
	/**
	 * Base gap widths from resources, in left-to-right order: four entries when editing is on,
	 * three when it is off.
	 */
	private ArrayList<Integer> bottomIconSpacing;
	private final int bottomBackgroundColor = Color.parseColor("#D2141414");

	private JBCImageView cancelButton, editButton, shareButton;

    /**
     * Button currently shown pressed during a gesture; null between gestures.
     */
    private JBCImageView currentChildView;

    /**
     * Receiver of button actions; cleared after an edit tap and by release.
     */
    private OnBottomListener bottomListener;
    
    
    public JBGLCapturePreviewBottomLayout(Context context) {
		super(context);
		initViewSizeValue();
		initLayout(context);
	}
    
	public void initViewSizeValue() {
		bottomIconSize = (int)JBResource.getDimension("capture_preview_bottomlayout_icon_size");
		
		bottomIconSpacing = new ArrayList<Integer>();
		
		// Leftover screen width is split evenly across the gaps between icons
		if (useEditing()) {
			bottomIconSpacing.add((int)JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_1"));
			bottomIconSpacing.add((int)JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_2"));
			bottomIconSpacing.add((int)JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_3"));
			bottomIconSpacing.add((int)JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_4"));
			// Example: display width 1080, icon size 120 and four base spacings summing to 240
			// give 1080 - 360 - 240 = 480 extra, and 480 / 4 = 120 is added to each gap. Integer
			// division drops the remainder, so up to 3 px stay unused. A display narrower than the
			// icons plus base spacing gives negative values that shrink the margins.
			totalExtraSpacing = (Integer)JBDevice.getDisplaySize().width - (bottomIconSize * 3) - (bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2) + bottomIconSpacing.get(3));
			splitExtraSpacing = totalExtraSpacing / 4;
		} else {
			bottomIconSpacing.add((int)JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_1"));
			bottomIconSpacing.add((int)JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_2"));
			bottomIconSpacing.add((int)JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_3"));
			totalExtraSpacing = (Integer)JBDevice.getDisplaySize().width - (bottomIconSize * 2) - (bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2));
			// Three gaps for two icons: before cancel, between cancel and save, and after save.
			splitExtraSpacing = totalExtraSpacing / 3;
		}

		Log.i(TAG, "JBDevice.getDisplaySize().width : " + JBDevice.getDisplaySize().width);
		Log.i(TAG, "totalExtraSpacing : " + totalExtraSpacing);
		Log.i(TAG, "splitExtraSpacing : " + splitExtraSpacing);
	}
	
	public void initLayout(Context context) {
		setBackgroundColor(bottomBackgroundColor);
		// The buttons get no click listeners of their own, so every tap reaches this bar's
		// listener.
		setOnTouchListener(bottomMenuViewTouchListener);

        LayoutParams cancelButtonParams = new LayoutParams(bottomIconSize, bottomIconSize, 0.0f);
        // The left margin forms the first gap, from the screen edge to the cancel button.
        cancelButtonParams.setMargins(bottomIconSpacing.get(0) + splitExtraSpacing, 0, 0, 0);
        cancelButtonParams.gravity = Gravity.CENTER_VERTICAL;

		cancelButton = new JBCImageView(context);
		cancelButton.setLayoutParams(cancelButtonParams);
		cancelButton.setImageResource(JBResource.getId("drawable", "camera_preview_delete"));
        cancelButton.setTag(BottomMenuItemType.BACK);
		addView(cancelButton);

        if (useEditing()) {
            LayoutParams editButtonParams = new LayoutParams(bottomIconSize, bottomIconSize, 0.0f);
            // The edit button's left and right margins form the second and third gaps, so the save
            // button needs no left margin.
            editButtonParams.setMargins(bottomIconSpacing.get(1) + splitExtraSpacing, 0, bottomIconSpacing.get(2) + splitExtraSpacing, 0);
            editButtonParams.gravity = Gravity.CENTER_VERTICAL;

            editButton = new JBCImageView(context);
            editButton.setLayoutParams(editButtonParams);
            editButton.setImageResource(JBResource.getId("drawable", "camera_preview_edit"));
            editButton.setTag(BottomMenuItemType.EDIT);

            LayoutParams saveButtonParams = new LayoutParams(bottomIconSize, bottomIconSize, 0.0f);
            // The right margin forms the fourth gap, up to the right screen edge.
            saveButtonParams.setMargins(0, 0, bottomIconSpacing.get(3) + splitExtraSpacing, 0);
            saveButtonParams.gravity = Gravity.CENTER_VERTICAL;

            shareButton = new JBCImageView(context);
            shareButton.setLayoutParams(saveButtonParams);
            shareButton.setImageResource(JBResource.getId("drawable", "camera_preview_save"));
            // The tag drives dispatch in onClickButton; the SAVE tag ends in onBottomShare.
            shareButton.setTag(BottomMenuItemType.SAVE);

            addView(editButton);
            addView(shareButton);
        } else {
            LayoutParams saveButtonParams = new LayoutParams(bottomIconSize, bottomIconSize, 0.0f);
            // Without editing, the save button carries the middle gap and the right-edge gap.
            saveButtonParams.setMargins(bottomIconSpacing.get(1) + splitExtraSpacing, 0, bottomIconSpacing.get(2) + splitExtraSpacing, 0);
            saveButtonParams.gravity = Gravity.CENTER_VERTICAL;

            shareButton = new JBCImageView(context);
            shareButton.setLayoutParams(saveButtonParams);
            shareButton.setImageResource(JBResource.getId("drawable", "camera_preview_save"));
            shareButton.setTag(BottomMenuItemType.SAVE);

            addView(shareButton);
        }

	}
	
	private OnTouchListener bottomMenuViewTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
            // Raw coordinates are relative to the screen, which matches getGlobalVisibleRect in
            // the hit test.
            float touchX = event.getRawX();
            float touchY = event.getRawY();
            JBCImageView changedChild;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                // A down outside every button leaves currentChildView null, so the rest of that
                // gesture changes nothing.
                changedChild = getBottomMenuViewChild(touchX, touchY);
                if (changedChild != null) {
                    currentChildView = changedChild;
                    currentChildView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                }
				break;

            case MotionEvent.ACTION_MOVE:
                changedChild = getBottomMenuViewChild(touchX, touchY);

                // Dragging onto another button moves the pressed look to it; dragging off all
                // buttons keeps the last one pressed.
                if (changedChild != null && currentChildView != null) {
                    if (changedChild != currentChildView) {
                        currentChildView.refreshTouchEvent(JBCInteraction.Action.UP);
                        currentChildView = changedChild;
                        currentChildView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

                changedChild = getBottomMenuViewChild(touchX, touchY);
                // Holds the pressed button before currentChildView is cleared, so the click check
                // below can compare against it.
                JBCImageView pressedChild = currentChildView;

                if (currentChildView != null) {

                    if (currentChildView != getEditButton()) {
                        currentChildView.refreshTouchEvent(JBCInteraction.Action.UP);
                    }

                    currentChildView = null;
                }

                // Fires only on ACTION_UP over the button that is currently pressed. ACTION_CANCEL
                // only clears the pressed state.
                if (changedChild != null && changedChild == pressedChild
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    onClickButton(changedChild);
                }

				break;
				
			default:
				break;
			}

			// Consuming every event, even one that hits no button, keeps ACTION_MOVE and ACTION_UP
			// coming to this listener for the rest of the gesture.
			return true;
		}
	};

    /**
     * Returns the first child whose on-screen visible rectangle contains the point, or null if
     * none does. The cast holds because initLayout adds only JBCImageView children. The
     * coordinates are truncated to int before the test.
     */
    private JBCImageView getBottomMenuViewChild(float x, float y) {

        if (getChildCount() < 1) return null;

        Rect rect = new Rect();

        for (int index = 0, length = getChildCount(); index < length; index++) {
            View child = getChildAt(index);
            child.getGlobalVisibleRect(rect);

            if (rect.contains((int) x, (int) y)) {
                return (JBCImageView) child;
            }
        }

        return null;
    }

	private void onClickButton(View view) {

		// Dispatches on the tag set in initLayout; with no listener set, a tap does nothing.
		if (view.getTag().equals(BottomMenuItemType.BACK)) {

            if (bottomListener != null) bottomListener.onBottomCancel();

		} else if (view.getTag().equals(BottomMenuItemType.EDIT)) {

            if (bottomListener != null) {
                bottomListener.onBottomEdit();
                // After one edit callback the listener is dropped, so later taps on any button do
                // nothing until setOnBottomListener is called again.
                bottomListener = null;
            }

		} else if (view.getTag().equals(BottomMenuItemType.SAVE)) {

            if (bottomListener != null) bottomListener.onBottomShare();

        }

	}

    /**
     * Editing is on for every package name that does not contain the fixed marker string. Both
     * init methods call this and get the same answer, since the result depends only on the package
     * name.
     */
    private static boolean useEditing() {

        if (!JBFeature.getAppPackageName().contains("Moldiv")) {
            return true;
        }

        return false;
    }



    public JBCImageView getCancelButton() {
        return cancelButton;
    }

    public JBCImageView getEditButton() {
        return editButton;
    }

    public JBCImageView getShareButton() {
        return shareButton;
    }

	/**
	 * Drops the pressed-button and listener references; the child views stay attached.
	 */
	public void release() {
        if (currentChildView != null) {
            currentChildView = null;
        }

        if (bottomListener != null) {
            bottomListener = null;
        }
	}

    /**
     * Callbacks for the three button actions; the save button fires onBottomShare.
     */
    public interface OnBottomListener {
        public void onBottomCancel();
        public void onBottomEdit();
        public void onBottomShare();
    }

    public void setOnBottomListener(OnBottomListener listener) {
        bottomListener = listener;
    }

}
