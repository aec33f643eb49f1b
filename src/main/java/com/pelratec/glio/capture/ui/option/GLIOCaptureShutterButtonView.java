/*
 * Shows a shutter button whose overlay icon follows two pieces of state, the shutter status and
 * the shutter type. Each setter stores a changed value and then calls refreshShutterIconView,
 * which picks the overlay image from both; a STOP status clears the overlay whatever the type, and
 * of the types only TIMER shows an icon.
 */
package com.pelratec.glio.capture.ui.option;

import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.StateImageView;
import com.pelratec.glio.capture.model.GLIOCaptureFeature;

public class GLIOCaptureShutterButtonView extends GLIOCaptureButtonView {

    private final String TAG = "ShutterButtonView";

    // 셔터 버튼 상태.
    public GLIOCaptureFeature.ShutterStatus shutterStatus;

    // 셔터 타입.
    public GLIOCaptureFeature.ShutterType shutterType;

    public GLIOCaptureShutterButtonView(Context context, AGSize contentSize) {
        super(context, contentSize);
    }

    @Override
    protected void initView(Context context) {

        RelativeLayout.LayoutParams imageLParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imageLParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 셔터 이미지.
        imageView = new StateImageView(context);
        imageView.setImageDrawable(GlobalResource.getDrawable("camera_shutter_bg"));
        imageView.setLayoutParams(imageLParams);

        // 오버레이 이미지.
        overlayImageView = new StateImageView(context);
        // The overlay reuses the base image's LayoutParams object, so both fill the parent and are
        // centred the same way.
        overlayImageView.setLayoutParams(imageLParams);

        // shutterType has no initializer, so while it is still null, NONE differs from it and this
        // call refreshes and clears the overlay.
        setShutterType(GLIOCaptureFeature.ShutterType.NONE);

    }

    // 현재 상태, 셔터 타입에 따른 셔터 아이콘 체크.
    public void refreshShutterIconView() {

        // Status is checked before type, so STOP with type TIMER still gives an empty overlay. A
        // type matched by no branch, such as null with a non-STOP status, leaves the overlay as it
        // was.
        if (this.shutterStatus == GLIOCaptureFeature.ShutterStatus.STOP) {

            // STOP일 때아이콘 미출력.
            this.overlayImageView.setImageBitmap(null);

            return;

        } else if (this.shutterType == GLIOCaptureFeature.ShutterType.NONE) {

            // 아이콘 미출력.
            this.overlayImageView.setImageBitmap(null);

            return;

        } else if (this.shutterType == GLIOCaptureFeature.ShutterType.CAPTURE) {

            // 아이콘 미출력.
            this.overlayImageView.setImageBitmap(null);

            return;

        } else if (this.shutterType == GLIOCaptureFeature.ShutterType.TIMER) {

            // 타이머일때는 타이머 아이콘 출력.
            this.overlayImageView.setImageDrawable(GlobalResource.getDrawable("camera_shutter_timer"));

            return;

        }else if (this.shutterType == GLIOCaptureFeature.ShutterType.SHOP) {

            // 아이콘 미출력.
            this.overlayImageView.setImageBitmap(null);

            return;

        }else if (this.shutterType == GLIOCaptureFeature.ShutterType.FREE) {

            // 아이콘 미출력.
            this.overlayImageView.setImageBitmap(null);

            return;

        }

    }

    public void setShutterStatus(GLIOCaptureFeature.ShutterStatus shutterStatus) {

        // A repeated status returns without refreshing, so only a real change redraws the icon.
        if (this.shutterStatus != shutterStatus) {

            this.shutterStatus = shutterStatus;

            refreshShutterIconView();

        }

    }

    public void setShutterType(GLIOCaptureFeature.ShutterType shutterType) {

        setShutterType(shutterType, false);

    }

    /**
     * With exception true the type is stored and the icon refreshed even if unchanged; with false
     * an unchanged type does nothing.
     */
    public void setShutterType(GLIOCaptureFeature.ShutterType shutterType, boolean exception) {

        if (this.shutterType == shutterType && exception == false)
            return;

        // 셔터 타입 설정.
        this.shutterType = shutterType;

        // 세부 레이아웃 정리.
        refreshShutterIconView();

    }

}
