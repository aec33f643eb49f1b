/*
 * Keeps the capture screen's layout state as a process-wide singleton: a list of layout
 * collections with the keys they were loaded from, three layout copies (selected, capturing,
 * caching) and the slot index being shot in the capturing layout. setDefaults or setLayoutKeys
 * fills the collections and picks the first layout of the first one.
 * refreshAfterSettingSelectedLayoutAndCapturingLayout then resets the slot to 0. It resizes the
 * camera's fit interface layout to that slot's frame, sets the preview crop and black mask, and
 * redraws the layout button icon and its blinking overlay. newManager must run before getManager
 * returns anything but null.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureLayoutManager {
    
    private final String TAG 						= "JBGLCaptureLayoutMan.";
    
    private static JBGLCaptureLayoutManager sharedInstance    = null;
    
    private JBLayout capturingLayout               = null;
    private JBLayout cachingLayout                 = null;
    private JBLayout selectedLayout                = null;
    /**
     * Zero-based slot of the capturing layout being shot; the refresh methods only act while it is
     * below the layout's slotCount.
     */
    private int capturingLayoutSlotIndex             = 0;
    
    // Key for layout collection
    private List<String>             layoutKeys          = new ArrayList<>();
    
    // Save retrived layoutCollections from JBLayoutManager
    private List<JBLayoutCollection> layoutCollections   = new ArrayList<>();
    
    /**
     * Nothing is kept from context; an instance starts with empty lists and null layouts.
     */
    public JBGLCaptureLayoutManager(Context context) {
    	
    }
    
    public static JBGLCaptureLayoutManager getManager() {
        return sharedInstance;
    }
    
    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureLayoutManager(context);
    }
    
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    /**
     * No bound is checked here, so the index can pass slotCount; the refresh methods then leave
     * the preview as it was.
     */
    public void countUpCapturingLayoutSlotIndex() {
        this.capturingLayoutSlotIndex++;
    }

    public JBLayout getCachingLayout() {
        return cachingLayout;
    }

    public JBLayout getCapturingLayout() {
        return capturingLayout;
    }

    public int getCapturingLayoutSlotIndex() {
        return capturingLayoutSlotIndex;
    }

    /**
     * Returns the live list, so callers see it cleared and refilled in place by setLayoutKeys.
     */
    public List<JBLayoutCollection> getLayoutCollections() {
        return layoutCollections;
    }

    /**
     * Only element 0 of slotDrawingSizeList and isOnlyExportMode is read. A JOIN layout is drawn
     * at the first slot's drawing size, other types at a 2048 or 99999 pixel limit chosen by the
     * first export flag. The final size comes from JBLayoutDrawer.getSize.
     */
    public Bitmap getLayoutImage(JBLayout layout, List<String> slotStrings, List<Bitmap> slotImageList, List<JBSize<Float>> slotDrawingSizeList, List<Boolean> isOnlyExportMode) {
        JBLayoutDrawer.DrawingOptions options = new JBLayoutDrawer.DrawingOptions();
        options.lineWidth = 0;
        options.standardType = JBLayoutDrawer.StandardType.SIZE_LIMIT_PIXELS;
        if (layout.type == JBLayout.Type.JOIN){
            options.size = slotDrawingSizeList.get(0);
        } else {
        	if (isOnlyExportMode.get(0)){
                options.size.set(2048f, 2048f);
            } else {
            	options.size.set(99999f, 99999f);
            }
        }
        
        return JBLayoutDrawer.getLayoutBitmap(layout, slotStrings, slotImageList, JBLayoutDrawer.getSize(layout, options));
    }

    public JBLayout getSelectedLayout() {
        return selectedLayout;
    }

    /**
     * Both fields get their own clone of currentLayout, so later changes to one do not reach the
     * other.
     */
    public void refreshAfterSettingSelectedLayoutAndCapturingLayout(JBLayout currentLayout) {

        // Need to set selected layout for layout tab
        setSelectedLayout(currentLayout);
        setCapturingLayout(currentLayout);

        // reset layout index
        resetCapturingLayoutSlotIndex();

        // adjust af camera txture view
        refreshLayoutCameraViews();

        // adjust black masks of af
        refreshLayoutCameraMask();
        
        // Change layout button icon
        refreshLayoutButtonViewImage();

    }
    
    /**
     * Reads the capturing layout through the shared instance, not this, so it must not be null
     * there.
     */
    public void refreshLayoutButtonAnimation() {
    	
        final JBGLCaptureViewManager captureViewManager = JBGLCaptureViewManager.getManager();

        // Old animations are removed first so that repeated refreshes do not stack several fades
        // on the overlay.
        captureViewManager.getOptionLayout().getLayoutView().removeAllAnimations();

        // A single-slot layout has no next slot to hint at, so its overlay is hidden, unless it is
        // a MAGAZINE layout.
        if (getManager().capturingLayout.slotCount == 1 && getManager().capturingLayout.type != JBLayout.Type.MAGAZINE) {
        	
            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.INVISIBLE);
            
        } else {
        	
            // Alpha goes from 1 to 0 in 1000 ms and then back, repeating forever, so the overlay
            // fades out and in once every 2 seconds.
            ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setAlpha(alpha);
                }
            });
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setDuration(1000);
            captureViewManager.getOptionLayout().getLayoutView().addAnimation(anim);
            
            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.VISIBLE);
            
        }
    }

    /**
     * Both thumbnails are drawn for the current slot index with the same options, the second with
     * the overlay flag set. The animation refresh then decides whether that overlay is shown.
     */
    public void refreshLayoutButtonViewImage() {
    	
        // Change layout button icon
        JBLayout currentLayout = getCapturingLayout();
        JBLayoutDrawer.DrawingOptions drawingOptions = JBLayoutDrawer.getMainThumbnailDrawingOptions(currentLayout);

        JBGLCaptureViewManager captureViewManager = JBGLCaptureViewManager.getManager();

        // For layouts that change aspect, the button transform is switched off and applied at slot
        // 0, which resets it. From the second slot on it is switched on. Other layouts always use
        // it.
        if (currentLayout.needChangeAspect()) {

            if (capturingLayoutSlotIndex == 0) {

                // First Image
                // Reset transform
                JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(false);
                JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().applyButtonTransform();

            } else {

                // Not First Image
                // Front Transformed button
                JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);

            }
            
        } else {

            // Front Transformed button
            JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);

        }

        // Set regular layout symbol image
        Bitmap mainBitmap = JBLayoutDrawer.getMainThumbnailBitmap(currentLayout,
                                                capturingLayoutSlotIndex,
                                                false,
                                                drawingOptions);
        captureViewManager.getOptionLayout().getLayoutView().imageView.setImageBitmap(mainBitmap);

        // Set overlay layout symbol
        Bitmap overlayBitmap = JBLayoutDrawer.getMainThumbnailBitmap(currentLayout,
                                                capturingLayoutSlotIndex,
                                                true,
                                                drawingOptions);
        captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setImageBitmap(overlayBitmap);

        // Set overlay animation
        refreshLayoutButtonAnimation();
    }

    public void refreshLayoutCameraMask() { refreshLayoutCameraMask(capturingLayout); }

    /**
     * The slot frame is measured in the black mask layout's view size for the current screen
     * orientation. Nothing changes while that size is zero or the slot index is out of range, but
     * the grid leveler view is still refreshed.
     */
    public void refreshLayoutCameraMask(JBLayout layout) {

        JBSize<Integer> bounds = JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(JBGLCamera.getCamera().getScreenOrientation());
        int index = capturingLayoutSlotIndex;

        if (layout.slotCount > capturingLayoutSlotIndex && bounds.width != 0 && bounds.height != 0) {

            JBRect<Float> frame = JBLayoutDrawer.getFrame(layout, index, bounds.toFloatSize());
            // A full-screen slot turns cropping off and clears the mask path.
            if (layout.isFullScreenLayout(index, JBGLCamera.getCamera().getScreenOrientation())) {
                JBGLCamera.getCamera().crop = false;
                JBGLCamera.getCamera().cropRatio = 0f;
                JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(null, false);

            } else {

                Path path = JBLayoutDrawer.getMaskPath(layout, index, bounds.toFloatSize());
                boolean trans = JBLayoutDrawer.getUseTransparentMask(layout, index);
                JBGLCamera.getCamera().crop = true;
                // Crop ratio is the slot frame's height over its width, e.g. a 1080 by 540 frame
                // gives 0.5.
                JBGLCamera.getCamera().cropRatio = (frame.size.height / frame.size.width);
                JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(path, trans);

            }
        }
        JBGLCaptureViewManager.getManager().refreshGridLevelerView();
    }

    public void refreshLayoutCameraViews() { refreshLayoutCameraViews(capturingLayout); }

    /**
     * Sizes and moves the fit interface layout over the current slot's frame, or over the whole
     * preview for a full-screen slot. It returns early while the mask view size is zero.
     */
    public void refreshLayoutCameraViews(JBLayout layout) {

        JBSize<Integer> bounds = JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(JBGLCamera.getCamera().getScreenOrientation());
        int index = capturingLayoutSlotIndex;

        if (bounds.width == 0 || bounds.height == 0) return;

        if (layout.slotCount > capturingLayoutSlotIndex) {

            JBRect<Float> frame = JBLayoutDrawer.getFrame(layout, index, bounds.toFloatSize());

            RelativeLayout fitInterfaceLayout = JBGLCamera.getCamera().previewLayout.getFitInterfaceLayout();

            if (layout.isFullScreenLayout(index, JBGLCamera.getCamera().getScreenOrientation())) {

                fitInterfaceLayout.getLayoutParams().width = JBGLCamera.getCamera().previewLayout.getWidth();
                fitInterfaceLayout.getLayoutParams().height = JBGLCamera.getCamera().previewLayout.getHeight();

                fitInterfaceLayout.setTranslationX(0f);
                fitInterfaceLayout.setTranslationY(0f);

                // The layout params are changed in place, so requestLayout is needed for the new
                // size to take effect.
                fitInterfaceLayout.requestLayout();

            } else {

                RectF viewFrame = frame.getRectF();

                // In landscape the frame's axes are swapped: a frame at left 100, top 200, 300
                // wide and 600 high gives a 600 by 300 view moved by 200 on x and 100 on y. Sizes
                // are cut to whole pixels by the int cast.
                if (JBGLCamera.getCamera().getScreenOrientation().isLandscape()) {

                    // width and height is swapped when its landscape
                    fitInterfaceLayout.getLayoutParams().width = (int) viewFrame.height();
                    fitInterfaceLayout.getLayoutParams().height = (int) viewFrame.width();

                    fitInterfaceLayout.setTranslationX(viewFrame.top);
                    fitInterfaceLayout.setTranslationY(viewFrame.left);

                } else {

                    fitInterfaceLayout.getLayoutParams().width = (int) viewFrame.width();
                    fitInterfaceLayout.getLayoutParams().height = (int) viewFrame.height();

                    fitInterfaceLayout.setTranslationX(viewFrame.left);
                    fitInterfaceLayout.setTranslationY(viewFrame.top);

                }

                fitInterfaceLayout.requestLayout();

            }
            
        }
    }

    /**
     * Drops all three layout copies and both lists, so setLayoutKeys cannot be used afterwards
     * until setDefaults builds new lists.
     */
    public void release() {

        setCapturingLayout(null);
        setSelectedLayout(null);
        setCachingLayout(null);

        layoutKeys = null;
        layoutCollections = null;

    }

    /**
     * Finds the layout in the capturing layout's collection whose name matches; if several match,
     * the last one wins. It replaces the capturing copy with a fresh clone of it, so any state on
     * the old copy is lost. The aspect change is then applied to that clone only, not to the
     * stored layout.
     */
    public void resetCapturingLayout(JBOrientation orientation) {

        JBLayout originalLayout = null;

        for (JBLayout layout : capturingLayout.getCollection().getLayouts()) {
            if (layout.name.equals(capturingLayout.name)) {
                originalLayout = layout;
            }
        }

        setCapturingLayout(originalLayout);

        capturingLayout.changeAspect(orientation);

        // reset layout index
        resetCapturingLayoutSlotIndex();

    }

    public void resetCapturingLayoutSlotIndex() {
        capturingLayoutSlotIndex = 0;
    }

    /**
     * Stores a clone, so changes made through the caller's reference do not reach the cached copy.
     */
    public void setCachingLayout(JBLayout currentLayout) {
        if (currentLayout != null){
            cachingLayout = currentLayout.clone();
        } else {
            cachingLayout = null;
        }
    }

    public void setCapturingLayout(JBLayout currentLayout) {
        if (currentLayout != null){
            capturingLayout = currentLayout.clone();
        } else {
            capturingLayout = null;
        }
    }
    
    /**
     * The old lists are cleared before being dropped, so anyone still holding them sees them
     * empty. layoutKeys is left as a new empty list.
     */
    public void setDefaults() {

        if(layoutKeys != null) {
            layoutKeys.clear();
            layoutKeys = null;
        }

        if(layoutCollections != null) {
            layoutCollections.clear();
            layoutCollections = null;
        }

        // Set layout database reference
        List<JBLayoutCollection> cameraLayouts = new ArrayList<>();

        // Create JBLayoutCollection for camera
        JBLayoutCollection cameraCollection = new JBLayoutCollection();

        // Default layout
        JBLayout defaultLayout = JBLayout.getDefaultLayout();
        // Each default layout is linked back to its collection so that resetCapturingLayout can
        // find it through getCollection.
        defaultLayout.setCollection(cameraCollection);
        cameraCollection.getLayouts().add(defaultLayout);

        // Default square layout
        JBLayout defaultSquareLayout = JBLayout.getDefaultSquareLayout();
        defaultSquareLayout.setCollection(cameraCollection);
        cameraCollection.getLayouts().add(defaultSquareLayout);

        // Add camera layout to layoutCollection
        cameraLayouts.add(cameraCollection);

        // Default layouts
        layoutCollections = cameraLayouts;
        layoutKeys = new ArrayList<>();

        // Both fields start on the first entry, the plain default layout.
        setSelectedLayout(getLayoutCollections().get(0).getLayouts().get(0));
        setCapturingLayout(getLayoutCollections().get(0).getLayouts().get(0));
    }
    
    /**
     * Keys whose collection JBLayoutManager cannot find are skipped, so layoutCollections can be
     * shorter than layoutKeys and their indexes need not line up. At least one key must resolve to
     * a collection that holds a layout, or the get(0) calls throw.
     */
    public void setLayoutKeys(List<String> layoutKeys) {

        this.layoutKeys.clear();
        this.layoutCollections.clear();

        this.layoutKeys.addAll(layoutKeys);

        for (String layoutKey : this.layoutKeys) {
            JBLayoutCollection layoutCollection = JBLayoutManager.getManager().getCollection(layoutKey);

            if (layoutCollection != null) {
                this.layoutCollections.add(layoutCollection);
            }
        }

        setSelectedLayout(layoutCollections.get(0).getLayouts().get(0));
        setCapturingLayout(layoutCollections.get(0).getLayouts().get(0));
    }

    public void setSelectedLayout(JBLayout currentLayout) {
        if (currentLayout != null){
            selectedLayout = currentLayout.clone();
        } else {
            selectedLayout = null;
        }

    }
    
}
