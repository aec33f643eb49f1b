/*
 * Shows the flash settings as a CloseAreaListView of four icon buttons for auto, on, off and
 * torch. The resource list and initAddition pair each button with a FlashMode by index, so both
 * lists must keep the same order. The button matching the default flash mode starts selected, and
 * setSelecteItem copies the chosen button's mode tag onto selectedView. A tap on a list item
 * notifies the listener and then stores the tapped mode through the store manager.
 * getOrientationViewValueHolder supplies rotation animations for every button and for the selected
 * view.
 */
package com.pelratec.glio.capture.ui;

import android.content.Context;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.CloseAreaListView;
import com.pelratec.glio.camera.GLIOCameraApiFeature;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;

import java.util.ArrayList;

/**
 * 플래시 설정의 컨텐츠 목록(자동, 켜기, 끄기, 토치) 리스트 뷰.
 */
public class GLIOCaptureFlashView extends CloseAreaListView {

    private final String TAG = "FlashView";
    private OnFlashViewListener listener;

    /*
    TYPE
     */

    public GLIOCaptureFlashView(Context context) {
        super(context);
    }

    public interface OnFlashViewListener {
        public void onFlashButtonClick(View mainView);
        public void onFlashListItemClick(View view);
    }


    /*
    INIT
     */

    @Override
    protected void initViewResorceList() {
        // The order here must match flashArray in initAddition, because the child at each index is
        // tagged with the mode at that index.
        viewResList = new ArrayList<>();
        viewResList.add( "camera_flash_auto" );
        viewResList.add( "camera_flash_on" );
        viewResList.add( "camera_flash_off" );
        viewResList.add( "camera_flash_torch" );
    }

    @Override
    protected void initViewSize() {
        // Icons are square, with both sides read from the same dimension.
        viewSize = new AGSize((int) GlobalResource.getDimension("capture_flash_icon_length"), (int) GlobalResource.getDimension("capture_flash_icon_length"));
        viewSpacingLength = (int) GlobalResource.getDimension("capture_flash_spacing_length");
    }

    @Override
    protected void initAddition() {
        GLIOCameraApiFeature.FlashMode[] flashArray = new GLIOCameraApiFeature.FlashMode[]{ GLIOCameraApiFeature.FlashMode.AUTO, GLIOCameraApiFeature.FlashMode.ON, GLIOCameraApiFeature.FlashMode.OFF, GLIOCameraApiFeature.FlashMode.TORCH };
        // The loop runs over the actual child count but indexes a four-entry array, so it needs no
        // more than four children.
        for (int index = 0; index < buttonsView.getChildCount(); index++) {
            buttonsView.getChildAt( index ).setTag( flashArray[index] );
            // If the default mode matches no entry, no item is selected here.
            if ( flashArray[index] == GLIOCameraApiFeature.getDefaultFlashMode() ) {
                setSelecteItem( index );
            }
        }
    }


    /*
    UI EVENT
     */

    @Override
    protected void mainChildClick(View mainView) {
        if ( listener != null ) listener.onFlashButtonClick( mainView );
    }

    @Override
    protected void childClick(View view) {
        // The listener is told first, and then the mode is stored; a null listener still lets the
        // mode be stored.
        if ( listener != null ) listener.onFlashListItemClick( view );
        // The tag cast works because initAddition put a FlashMode on each child.
        GLIOCaptureStoreManager.getManager().setFlashMode( (GLIOCameraApiFeature.FlashMode) view.getTag() );
    }


    /*
    GET, SET
     */

    public ArrayList<GlobalAnimator.ViewValuesHolder> getOrientationViewValueHolder(AGOrientation orientation) {

        // Gives one holder per button plus one for selectedView, so four buttons yield five. Each
        // holder rotates its view along the shorter direction from its current rotation to the
        // orientation angle.
        ArrayList<GlobalAnimator.ViewValuesHolder> viewValuesHolderArray = new ArrayList<>();

        for ( int index = 0; index < buttonsView.getChildCount(); index++ ) {
            viewValuesHolderArray.add( GlobalAnimator.ViewValuesHolder.get( buttonsView.getChildAt(index),
                    GlobalAnimator.getRotationHolderShortWay( buttonsView.getChildAt(index).getRotation(), orientation.asInt() ) ) );
        }

        viewValuesHolderArray.add( GlobalAnimator.ViewValuesHolder.get( selectedView,
                GlobalAnimator.getRotationHolderShortWay( selectedView.getRotation(), orientation.asInt() ) ) );

        return viewValuesHolderArray;
    }


    /*
    METHOD
     */

    @Override
    public void setSelecteItem(int index) {
        // selectedView takes the chosen child's tag, so it reports the same FlashMode as that
        // button.
        super.setSelecteItem(index);
        selectedView.setTag( buttonsView.getChildAt(index).getTag() );
    }


    /*
    GET, SET
     */

    public void setOnFlashListClickListener(OnFlashViewListener listener) {
        // The listener replaces any earlier one, and passing null stops the callbacks.
        this.listener = listener;
    }

}
