/*
 * Builds a shutter button from a background image view with a fixed drawable and an overlay image
 * view whose picture depends on the current shutter type and status. Both image views share one
 * match-parent, centred layout params object. Setting the type or the status stores the value and
 * redraws the overlay through refreshShutterIconView. An unchanged value skips the redraw unless
 * force is passed.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

public class JBGLCaptureShutterButtonView extends JBGLCaptureButtonView {

    private final String TAG = "ShutterButtonView";

    /**
     * Starts null until setShutterStatus is called; a null status is treated like any status other
     * than STOP.
     */
    public JBGLCaptureFeature.ShutterStatus shutterStatus;
    public JBGLCaptureFeature.ShutterType shutterType;

    public JBGLCaptureShutterButtonView(Context context, JBSize<Integer> viewSize) {
        super(context, viewSize);
    }

    @Override
    protected void initView(Context context) {
        RelativeLayout.LayoutParams iconLayoutParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView = new JBStateImageView(context);
        imageView.setImageDrawable(JBResource.getDrawable("camera_shutter_bg"));
        imageView.setLayoutParams(iconLayoutParams);

        overlayImageView = new JBStateImageView(context);
        overlayImageView.setLayoutParams(iconLayoutParams);

        // shutterType is still null here, so this call always differs from the stored value and
        // runs refreshShutterIconView; with status also null, the NONE branch leaves the overlay
        // empty.
        setShutterType(JBGLCaptureFeature.ShutterType.NONE);
    }

    public void setShutterType(JBGLCaptureFeature.ShutterType type) {
        setShutterType(type, false);
    }

    public void setShutterType(JBGLCaptureFeature.ShutterType type, boolean force) {
        // force lets a caller redraw with the same type; without it an equal type returns without
        // touching the overlay.
        if (shutterType != type || force) {
            shutterType = type;

            refreshShutterIconView();
        }
    }

    public void setShutterStatus(JBGLCaptureFeature.ShutterStatus status) {
        if (shutterStatus != status) {
            shutterStatus = status;

            refreshShutterIconView();
        }
    }

    public void refreshShutterIconView() {
        // STOP clears the overlay whatever the type. Otherwise only TIMER shows a drawable: NONE,
        // CAPTURE, SHOP and FREE all clear it, and a type outside these five leaves the overlay as
        // it was.
        if(shutterStatus == JBGLCaptureFeature.ShutterStatus.STOP) {
            overlayImageView.setImageBitmap(null);
        } else {
            if (shutterType == JBGLCaptureFeature.ShutterType.NONE) {
                overlayImageView.setImageBitmap(null);
            } else if (shutterType == JBGLCaptureFeature.ShutterType.CAPTURE) {
                overlayImageView.setImageBitmap(null);
            } else if (shutterType == JBGLCaptureFeature.ShutterType.TIMER) {
                overlayImageView.setImageDrawable(JBResource.getDrawable("camera_shutter_timer"));
            } else if (shutterType == JBGLCaptureFeature.ShutterType.SHOP) {
                overlayImageView.setImageBitmap(null);
            } else if (shutterType == JBGLCaptureFeature.ShutterType.FREE) {
                overlayImageView.setImageBitmap(null);
            }
        }
    }
}
