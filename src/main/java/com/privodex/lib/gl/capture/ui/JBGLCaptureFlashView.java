/*
 * Shows flash mode choices as a close-area list of four buttons: auto, on, off and torch. The init
 * hooks fill viewResList and the icon size and spacing. initAddition then tags each button with
 * its FlashMode and selects the one matching the default flash mode. Clicking a list item notifies
 * the listener and stores the tagged mode through JBGLCaptureStoreManager. Clicking the main
 * button only notifies. setSelecteItem copies the chosen button's tag onto selectedView.
 * getOrientationViewValueHolder collects rotation holders for every button plus selectedView when
 * the device turns.
 */
package com.privodex.lib.gl.capture.ui;

import android.content.Context;
import android.view.View;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBCloseAreaListView;

import java.util.ArrayList;

public class JBGLCaptureFlashView extends JBCloseAreaListView {
    private final String TAG = "FlashView";

    public interface OnFlashViewListener {
        void onFlashButtonClick(View flashButton);

        void onFlashListItemClick(View itemView);
    }

    private OnFlashViewListener listener;

    public JBGLCaptureFlashView(Context context) {
        super(context);
    }

    protected void childClick(View view) {
        if (listener != null)
            listener.onFlashListItemClick(view);

        // The cast relies on the FlashMode tag set in initAddition. The listener is notified
        // before the store is updated.
        JBGLCaptureStoreManager.getManager().setFlashMode((JBGLCameraApiFeature.FlashMode) view.getTag());
    }

    protected void mainChildClick(View view) {
        if (listener != null)
            listener.onFlashButtonClick(view);
    }

    public void setOnFlashListClickListener(OnFlashViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViewResorceList() {
        viewResList = new ArrayList<>();

        // This order must match the modes array in initAddition, since child i is tagged with
        // modes[i].
        viewResList.add("camera_flash_auto");
        viewResList.add("camera_flash_on");
        viewResList.add("camera_flash_off");
        viewResList.add("camera_flash_torch");
    }

    @Override
    protected void initViewSize() {
        viewSize = new JBSize<Integer>(
                (int) JBResource.getDimension("capture_flash_icon_length"),
                (int) JBResource.getDimension("capture_flash_icon_length")
        );
        viewSpacingLength = (int) JBResource.getDimension("capture_flash_spacing_length");
    }

    @Override
    protected void initAddition() {
        JBGLCameraApiFeature.FlashMode modes[] = {
                JBGLCameraApiFeature.FlashMode.AUTO, JBGLCameraApiFeature.FlashMode.ON,
                JBGLCameraApiFeature.FlashMode.OFF, JBGLCameraApiFeature.FlashMode.TORCH};

        // Indexes modes by child position, so the child count must not exceed the four modes.
        for (int i = 0; i < buttonsView.getChildCount(); i++) {
            buttonsView.getChildAt(i).setTag(modes[i]);

            // If several modes matched, the last match would win, but each mode appears once, so
            // at most one child is selected.
            if (modes[i] == JBGLCameraApiFeature.getDefaultFlashMode())
                setSelecteItem(i);
        }
    }

    /**
     * 기기의 회전 정도에 따라 변화해야하는 뷰들을 리턴한다.
     * @param orientation 기기 방향
     * @return ArrayList<ViewValuesHolder>
     */
    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation orientation) {
        ArrayList<JBAnimator.ViewValuesHolder> orientedViewValueHolders = new ArrayList<>();

        // Each holder rotates a view from its current rotation to the orientation angle along the
        // shorter direction.
        for (int i=0; i<buttonsView.getChildCount(); i++) {
            orientedViewValueHolders.add(
                    JBAnimator.ViewValuesHolder.get(buttonsView.getChildAt(i), JBAnimator.getRotationHolderShortWay(buttonsView.getChildAt(i).getRotation(), orientation.asInt()))
            );
        }

        orientedViewValueHolders.add(
                JBAnimator.ViewValuesHolder.get(selectedView, JBAnimator.getRotationHolderShortWay(selectedView.getRotation(), orientation.asInt()))
        );

        return orientedViewValueHolders;
    }

    @Override
    public void setSelecteItem(int postison) {
        super.setSelecteItem(postison);

        // Keeps selectedView's tag equal to the chosen button's FlashMode so the selected mode can
        // be read from it.
        selectedView.setTag(buttonsView.getChildAt(postison).getTag());
    }
}
