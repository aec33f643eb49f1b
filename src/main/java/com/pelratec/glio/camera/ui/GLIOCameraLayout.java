/*
 * Stacks the camera screen as full-screen layers inside a RelativeLayout, where each view added
 * later draws over the ones added before it. From bottom to top the layers are the camera
 * SurfaceView, an overlay layout, the fit interface layout, the black mask layout, the fill
 * interface layout, and three black covers. Getters expose each layer. The capture manager uses
 * them to fade the shutter and black covers by their alpha, and the pause cover is shown by
 * changing its visibility.
 */
package com.pelratec.glio.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

public class GLIOCameraLayout extends RelativeLayout {

    private SurfaceView surfaceView;

    /** 프리뷰 어느 사이즈에서 사용가능한 오버레이 레이아웃 */
    private RelativeLayout fillOverlayLayout;

    /** fit 인터페이스에서 사용될 레이아웃 */
    private RelativeLayout fitInterfaceLayout;
    /**
     * Added above the black mask, so controls placed here stay visible over the mask. The fit
     * interface layout sits below the mask and can be covered by it.
     */
    private RelativeLayout fillInterfaceLayout;
    private GLIOCameraBlackMaskLayout blackMaskLayout;

    private View blackView;
    private View shutterView;
    private View pauseView;

    //=================================================================================================
    // MARK: - Constructor
    //=================================================================================================

    public GLIOCameraLayout(Context context) {

        super(context);

        // 부모 사이즈에 꽉 채운다.
        RelativeLayout.LayoutParams defParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // surfaceView
        surfaceView = new SurfaceView(context);
        // One LayoutParams object is shared by most children here, so changing it for one of them
        // changes it for all that use it.
        surfaceView.setLayoutParams(defParam);
        this.addView(surfaceView);

        // 프리뷰 오버레이
        fillOverlayLayout = new RelativeLayout(context);
        fillOverlayLayout.setLayoutParams(defParam);
        this.addView(fillOverlayLayout);

        // interfaceLayout
        RelativeLayout.LayoutParams interfaceParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The fit interface layout gets its own params object, so it can be changed without
        // touching the shared one.
        fitInterfaceLayout = new RelativeLayout(context);
        fitInterfaceLayout.setLayoutParams(interfaceParam);
        this.addView(fitInterfaceLayout);

        // blackMaskLayout
        blackMaskLayout = new GLIOCameraBlackMaskLayout(context);
        blackMaskLayout.setLayoutParams(defParam);
        // The mask sits above the preview and the fit interface but below the fill interface and
        // the covers.
        this.addView(blackMaskLayout);

        // interfaceLayout
        fillInterfaceLayout = new RelativeLayout(context);
        fillInterfaceLayout.setLayoutParams(defParam);
        this.addView(fillInterfaceLayout);

        // blackView
        blackView = new View(context);
        blackView.setLayoutParams(defParam);
        blackView.setBackgroundColor(Color.BLACK);
        // Alpha 0 keeps the cover laid out but invisible; the capture manager fades it to 1 to
        // hide the preview while a capture finishes.
        blackView.setAlpha(0.0f);
        this.addView(blackView);

        // shutterView
        shutterView = new View(context);
        shutterView.setLayoutParams(defParam);
        shutterView.setBackgroundColor(Color.BLACK);
        // The shutter cover is also black at alpha 0; the capture manager flashes it by animating
        // its alpha.
        shutterView.setAlpha(0.0f);
        this.addView(shutterView);

        // pauseView
        pauseView = new View(context);
        pauseView.setLayoutParams(defParam);
        pauseView.setBackgroundColor(Color.BLACK);
        // The pause cover uses GONE instead of alpha, so it takes no part in layout until it is
        // made visible.
        pauseView.setVisibility(GONE);
        this.addView(pauseView);

    }

    //=================================================================================================
    // MARK: - Getter
    //=================================================================================================

    public GLIOCameraBlackMaskLayout getBlackMaskLayout() {
        // The getters return the same view instances built in the constructor; no layer is ever
        // replaced.
        return blackMaskLayout;
    }

    public View getBlackView() {
        return blackView;
    }

    public RelativeLayout getFillInterfaceLayout() {
        return fillInterfaceLayout;
    }

    public RelativeLayout getFillOverlayLayout() {
        return fillOverlayLayout;
    }

    public RelativeLayout getFitInterfaceLayout() {
        return fitInterfaceLayout;
    }

    public View getPauseView() {
        return pauseView;
    }

    public View getShutterView() {
        return shutterView;
    }

    public SurfaceView getSurfaceView() { return surfaceView; }

}
