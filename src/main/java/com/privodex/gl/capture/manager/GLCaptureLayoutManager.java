/*
 * Keeps the capture screen's layout state: the collection keys, the collections they resolve to,
 * the selected, capturing and caching layouts, and the index of the slot to shoot next. Setters
 * store clones, so later edits to a caller's layout never reach these fields. The slot index goes
 * up through countUpCapturingLayoutSlotIndex and back to 0 on reset. After the capturing layout or
 * index changes, the refresh methods size the camera's fit-interface layout to the current slot's
 * frame, set the camera crop and black mask path, and redraw the layout button's thumbnails and
 * pulsing overlay through GLCaptureViewManager.
 */
package com.privodex.gl.capture.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.camera.GLCamera;
import com.privodex.global.GlobalOrientation;
import com.privodex.layout.Layout;
import com.privodex.layout.LayoutCollection;
import com.privodex.layout.LayoutDrawer;
import com.privodex.layout.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class GLCaptureLayoutManager {

    // MARK: - Singleton Constructor

    private static GLCaptureLayoutManager sharedInstance;

    /**
     * Returns null before newManager has run or after releaseManager.
     */
    public static GLCaptureLayoutManager getManager() {
        return sharedInstance;
    }

    public static void newManager(Context context) {
        sharedInstance = new GLCaptureLayoutManager(context);
    }

    /**
     * Needs a live instance: release is called on it before the shared reference is dropped.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }
    // END OF - Singleton Constructor


    private final String TAG = "JBGLCaptureLayoutMan.";

    // Layout list.
    private List<String> layoutKeys = new ArrayList<>();
    /**
     * Holds only collections whose key LayoutManager resolved, so it can be shorter than
     * layoutKeys.
     */
    private List<LayoutCollection> layoutCollections = new ArrayList<>();

    // The layout selected in option.
    private Layout selectedLayout;

    // The layout capturing now.
    private Layout capturingLayout;

    // The caching layout.
    private Layout cachingLayout;

    // The slot index capturing now.
    private int capturingLayoutSlotIndex;


    /**
     * The lists start empty and every layout stays null until setDefaults or setLayoutKeys runs.
     */
    public GLCaptureLayoutManager(Context context) {
    }


    // MARK: - Layout Data Handler
    public void countUpCapturingLayoutSlotIndex() {
        // The index may pass the last slot; the refresh methods then skip all slot-frame work
        // because they first check slotCount > index.
        capturingLayoutSlotIndex++;
    }

    public Layout getCachingLayout() {
        return cachingLayout;
    }

    public Layout getCapturingLayout() {
        return capturingLayout;
    }

    public int getCapturingLayoutSlotIndex() {
        return capturingLayoutSlotIndex;
    }

    public List<LayoutCollection> getLayoutCollections() {
        return layoutCollections;
    }

    /**
     * Builds drawing options with zero line width and a pixel size limit, lets
     * LayoutDrawer.getSize fit the layout into that limit, then draws the bitmaps into the slots
     * matched by key. JOIN layouts use the first original size as the limit. Other layouts use a
     * 2048 by 2048 limit when the first shot is portrait, and a far larger one otherwise. Only
     * element 0 of originalSizes and isPortraits is read, so both lists must be non-empty.
     */
    public Bitmap getLayoutImage(Layout layout, List<String> keys, List<Bitmap> bitmaps, List<SizeF> originalSizes, List<Boolean> isPortraits) {

        LayoutDrawer.DrawingOptions drawingOptions = new LayoutDrawer.DrawingOptions();
        drawingOptions.lineWidth = 0.0f;
        drawingOptions.standardType = LayoutDrawer.StandardType.SIZE_LIMIT_PIXELS;
        if (layout.type == Layout.Type.JOIN)
            drawingOptions.size = originalSizes.get(0);

        else {
            if (isPortraits.get(0))
                drawingOptions.size.set(2048,2048);

            else
                drawingOptions.size.set(99999,99999);
        }

        // Get layout bitmap.
        return LayoutDrawer.getLayoutBitmap(layout, keys, bitmaps, LayoutDrawer.getSize(layout, drawingOptions));
    }

    public Layout getSelectedLayout() {
        return selectedLayout;
    }

    /**
     * Both layouts and the slot index must be set before the refreshes, because each refresh reads
     * capturingLayout and capturingLayoutSlotIndex.
     */
    public void refreshAfterSettingSelectedLayoutAndCapturingLayout(Layout layout) {

        setSelectedLayout(layout);
        setCapturingLayout(layout);

        resetCapturingLayoutSlotIndex();

        refreshLayoutCameraViews();
        refreshLayoutCameraMask();

        refreshLayoutButtonViewImage();
    }

    /**
     * Animations already on the button are removed first, so each call leaves at most the one
     * pulse added here.
     */
    public void refreshLayoutButtonAnimation() {

        final GLCaptureViewManager captureViewManager = GLCaptureViewManager.getManager();

        // Animation.
        captureViewManager.getOptionLayout().getLayoutView().removeAllAnimations();

        // A single-slot layout that is not MAGAZINE hides the overlay. Every other layout gets the
        // pulsing overlay.
        if (GLCaptureLayoutManager.getManager().capturingLayout.slotCount == 1
                && GLCaptureLayoutManager.getManager().capturingLayout.type != Layout.Type.MAGAZINE) {

            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.INVISIBLE);

        } else {

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setAlpha(value);
                }

            });
            // REVERSE with INFINITE repeats makes the overlay alpha run 1 to 0 and back to 1
            // without end, taking 1000 ms each way.
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setDuration(1000);

            captureViewManager.getOptionLayout().getLayoutView().addAnimation(valueAnimator);
            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the layout button for the current slot. Two thumbnails are drawn with the same
     * options: the plain one goes into imageView, and the overlay variant (last argument true)
     * goes into overlayImageView. The animation is then refreshed to match the new layout.
     */
    public void refreshLayoutButtonViewImage() {

        Layout layout = getCapturingLayout();

        LayoutDrawer.DrawingOptions buttonDrawingOptions = LayoutDrawer.getMainThumbnailDrawingOptions(layout);

        GLCaptureViewManager captureViewManager = GLCaptureViewManager.getManager();

        // Resize options depends on ratio.
        if (layout.needChangeAspect()) {
            // For layouts that need an aspect change, the button transform is turned off and
            // applied only before the first shot (index 0). After that, and for all other layouts,
            // it stays on.
            if (capturingLayoutSlotIndex == 0) {
                GLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(false);
                GLCaptureViewManager.getManager().getOptionLayout().getLayoutView().applyButtonTransform();

            } else {
                GLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
            }

        } else {
            GLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
        }

        // Get thumbnail image.
        Bitmap buttonImageBitmap = LayoutDrawer.getMainThumbnailBitmap(layout, capturingLayoutSlotIndex, false, buttonDrawingOptions);
        captureViewManager.getOptionLayout().getLayoutView().imageView.setImageBitmap(buttonImageBitmap);

        Bitmap buttonOverlayImageBitmap = LayoutDrawer.getMainThumbnailBitmap(layout, capturingLayoutSlotIndex, true, buttonDrawingOptions);
        captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setImageBitmap(buttonOverlayImageBitmap);

        // Refresh animation in button.
        refreshLayoutButtonAnimation();
    }

    public void refreshLayoutCameraMask() {
        refreshLayoutCameraMask(capturingLayout);
    }

    /**
     * Sizes everything from the black mask layout's view size in the current screen orientation.
     * When the index is past the last slot, the camera crop and mask keep their previous values.
     * The grid leveler view is refreshed in every case.
     */
    public void refreshLayoutCameraMask(Layout layout) {

        // Get view size.
        Size layoutSize = GLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLCamera.getCamera().getScreenOrientation());

        // Set capturing layout slot index.
        final int layoutIndex = capturingLayoutSlotIndex;

        // Refresh WHOLE layout path mask.
        if (layout.slotCount > capturingLayoutSlotIndex) {

            // Layout frame to get mask path at the index.
            RectF layoutFrame = LayoutDrawer.getFrame(layout, layoutIndex, layoutSize.toFloatSize());

            // Crop needed mask path if need.
            if (layout.isFullScreenLayout(layoutIndex, GLCamera.getCamera().getScreenOrientation())) {
                // Mask path.
                GLCamera.getCamera().crop = false;
                // A full-screen slot turns cropping off and clears the mask path.
                GLCamera.getCamera().cropRatio = 0.0f;
                GLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(null, false);

            } else {

                // Mask path.
                Path maskPath = LayoutDrawer.getMaskPath(layout, layoutIndex, layoutSize.toFloatSize());
                boolean useTransparentMask = LayoutDrawer.getUseTransparentMask(layout, layoutIndex);

                GLCamera.getCamera().crop = true;
                // The crop ratio is the slot frame's height over its width. For example, a frame
                // 1080 wide and 720 high gives 720 / 1080 = 0.667.
                GLCamera.getCamera().cropRatio = layoutFrame.size.height / layoutFrame.size.width;
                GLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(maskPath, useTransparentMask);
            }
        }

        GLCaptureViewManager.getManager().refreshGridLevelerView();
    }

    public void refreshLayoutCameraViews() {
        refreshLayoutCameraViews(capturingLayout);
    }

    /**
     * Returns before touching any view when either view dimension is 0.
     */
    public void refreshLayoutCameraViews(Layout layout) {

        // Get view size.
        Size layoutSize = GLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLCamera.getCamera().getScreenOrientation());

        // Set capturing layout slot index.
        final int layoutIndex = capturingLayoutSlotIndex;

        if (layoutSize.width == 0 || layoutSize.height == 0)
            return;

        // Fit interface layout to the slot frame.
        if (layout.slotCount > capturingLayoutSlotIndex) {
            // Layout frame at the index.
            RectF layoutFrame = LayoutDrawer.getFrame(layout, layoutIndex, layoutSize.toFloatSize());

            RelativeLayout previewFitInterfaceLayout = GLCamera.getCamera().previewLayout.getFitInterfaceLayout();

            // Full screen slot uses the whole preview.
            if (layout.isFullScreenLayout(layoutIndex, GLCamera.getCamera().getScreenOrientation())) {

                // A full-screen slot takes the preview layout's current width and height, with
                // zero translation.
                previewFitInterfaceLayout.getLayoutParams().width = GLCamera.getCamera().previewLayout.getWidth();
                previewFitInterfaceLayout.getLayoutParams().height = GLCamera.getCamera().previewLayout.getHeight();

                previewFitInterfaceLayout.setTranslationX(0);
                previewFitInterfaceLayout.setTranslationY(0);

                previewFitInterfaceLayout.requestLayout();

            } else {
                android.graphics.RectF viewRect = layoutFrame.toRectF();

                // In landscape the frame's axes are swapped. For example, a frame with left 0, top
                // 200, width 600 and height 400 gives params of 400 by 600 and a translation of
                // (200, 0).
                if (GLCamera.getCamera().getScreenOrientation().isLandscape()) {
                    previewFitInterfaceLayout.getLayoutParams().width = (int) viewRect.height();
                    previewFitInterfaceLayout.getLayoutParams().height = (int) viewRect.width();

                    previewFitInterfaceLayout.setTranslationX(viewRect.top);
                    previewFitInterfaceLayout.setTranslationY(viewRect.left);

                } else {
                    previewFitInterfaceLayout.getLayoutParams().width = (int) viewRect.width();
                    previewFitInterfaceLayout.getLayoutParams().height = (int) viewRect.height();

                    previewFitInterfaceLayout.setTranslationX(viewRect.left);
                    previewFitInterfaceLayout.setTranslationY(viewRect.top);
                }

                previewFitInterfaceLayout.requestLayout();
            }
        }
    }
    // END OF - Layout Data Handler


    public void release() {
        // Both lists end up null. setDefaults creates new ones, and setLayoutKeys needs them to be
        // non-null.
        setCapturingLayout(null);
        setSelectedLayout(null);
        setCachingLayout(null);
        layoutKeys = null;
        layoutCollections = null;
    }

    /**
     * Takes the layout with the same name from the capturing layout's collection (the last match
     * wins), so the aspect change starts from the collection's layout rather than the current
     * clone. capturingLayout must be non-null. If no name matches, capturingLayout becomes null
     * and the changeAspect call fails.
     */
    public void resetCapturingLayout(GlobalOrientation degree) {
        Layout appliedLayout = null;
        for (Layout layout : capturingLayout.getCollection().getLayouts()) {
            if (layout.name.equals(capturingLayout.name)) appliedLayout = layout;
        }
        setCapturingLayout(appliedLayout);
        capturingLayout.changeAspect(degree);

        resetCapturingLayoutSlotIndex();
    }

    public void resetCapturingLayoutSlotIndex() {
        capturingLayoutSlotIndex = 0;
    }

    public void setCachingLayout(Layout cachingLayout) {
        if (cachingLayout != null) {
            // A clone is stored, so changes made through getCachingLayout do not alter the
            // caller's original layout.
            this.cachingLayout = cachingLayout.clone();

        } else {
            this.cachingLayout = null;
        }
    }

    public void setCapturingLayout(Layout capturingLayout) {
        if (capturingLayout != null) {
            this.capturingLayout = capturingLayout.clone();

        } else {
            this.capturingLayout = null;
        }
    }

    /**
     * Replaces both lists with fresh ones: an empty key list, and a single collection holding the
     * default layout followed by the default square layout. Each layout is linked back to that
     * collection so resetCapturingLayout can find it by name. Selected and capturing become clones
     * of the default layout. The slot index is left as it was.
     */
    public void setDefaults() {
        if (this.layoutKeys != null) {
            this.layoutKeys.clear();
            this.layoutKeys = null;
        }
        this.layoutKeys = new ArrayList<>();

        if (this.layoutCollections != null) {
            this.layoutCollections.clear();
            this.layoutCollections = null;
        }

        List<LayoutCollection> layoutCollections = new ArrayList<>();
        LayoutCollection layoutCollection = new LayoutCollection();
        Layout defaultLayout = Layout.getDefaultLayout();
        defaultLayout.setCollection(layoutCollection);
        layoutCollection.getLayouts().add(defaultLayout);
        Layout defaultSquareLayout = Layout.getDefaultSquareLayout();
        defaultSquareLayout.setCollection(layoutCollection);
        layoutCollection.getLayouts().add(defaultSquareLayout);
        layoutCollections.add(layoutCollection);
        this.layoutCollections = layoutCollections;

        setSelectedLayout(getLayoutCollections().get(0).getLayouts().get(0));
        setCapturingLayout(getLayoutCollections().get(0).getLayouts().get(0));
    }

    /**
     * Clears both lists, copies the keys, and resolves each key through LayoutManager, skipping
     * keys that return null. A duplicate key adds the same collection twice. The first layout of
     * the first resolved collection becomes both selected and capturing. If no key resolves, or
     * that collection is empty, get(0) throws IndexOutOfBoundsException.
     */
    public void setLayoutKeys(List<String> layoutKeys) {

        this.layoutKeys.clear();
        this.layoutCollections.clear();

        this.layoutKeys.addAll(layoutKeys);

        for (String layoutCollectionKey : this.layoutKeys) {
            LayoutCollection layoutCollection = LayoutManager.getManager().getCollection(layoutCollectionKey);
            if (layoutCollection != null) {
                layoutCollections.add(layoutCollection);
            }
        }

        // Set default layout collection's first layout to selected layout.
        setSelectedLayout(this.layoutCollections.get(0).getLayouts().get(0));

        // Set default layout collection's first layout to capturing layout.
        setCapturingLayout(this.layoutCollections.get(0).getLayouts().get(0));
    }

    public void setSelectedLayout(Layout layout) {
        if (layout != null)
            this.selectedLayout = layout.clone();

        else
            this.selectedLayout = null;
    }
}
