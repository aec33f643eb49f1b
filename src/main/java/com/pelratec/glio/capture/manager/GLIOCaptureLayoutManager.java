/*
 * Holds one shared set of layout collections, three cloned layouts (selected, capturing, caching)
 * and the zero-based slot index being shot, and pushes that state into the camera preview and the
 * layout option button. setDefaults or setLayoutKeys fill the collections and select the first
 * layout of the first collection. refreshAfterSettingSelectedLayoutAndCapturingLayout clones one
 * layout into both selected and capturing, rewinds the slot to 0 and then refreshes preview
 * geometry, mask and button image. The refresh methods all read capturingLayout and
 * capturingLayoutSlotIndex, so those must be set before a refresh. newManager must run before
 * getManager returns non-null.
 */
package com.pelratec.glio.capture.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.function.layout.LayoutDrawer;
import com.privodex.function.layout.LayoutManager;
import com.pelratec.glio.camera.GLIOCamera;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureLayoutManager {
    
    /**
     * Set by newManager and cleared by releaseManager; getManager returns null outside that span.
     */
    private static GLIOCaptureLayoutManager sharedInstance;
    
    private final String TAG = "JBGLCaptureLayoutMan.";

    // 선택된 레이아웃 이름들
    private List<String> layoutKeys = new ArrayList<String>();
    /**
     * Filled by setDefaults or setLayoutKeys; null after release until setDefaults builds a new
     * list.
     */
    private List<LayoutCollection> layoutCollections = new ArrayList<LayoutCollection>();
    
    // 현재 선택된 레이아웃 정보
    private Layout selectedLayout;
    
    // 촬영되고 있는 레이아웃 정보
    private Layout capturingLayout;
    /**
     * Slot of capturingLayout being shot; the camera refresh methods only act while it is below
     * slotCount.
     */
    private int capturingLayoutSlotIndex;
    
    /**
     * Only written through setCachingLayout, which stores a clone or null.
     */
    private Layout cachingLayout;
    
    // 촬영 레이아웃 슬롯 인덱스 증가
    public void countUpCapturingLayoutSlotIndex() {
        // No upper bound is checked here; once the index reaches slotCount, the mask and preview
        // refreshes skip their geometry updates.
        capturingLayoutSlotIndex++;
    }

    public Layout getCachingLayout() {
        return cachingLayout;
    }
    
    /**
     * Only the first entry of layoutSizeList and layoutPortraitModeList is read, so whichever list
     * the layout type uses must be non-empty. The layout is drawn with the given images at the
     * size LayoutDrawer.getSize derives from these options.
     */
    public Bitmap getLayoutImage(Layout layout, List<String> resourceKeyList, List<Bitmap> imageList,
                                 List<AGSizeF> layoutSizeList, List<Boolean> layoutPortraitModeList) {

        LayoutDrawer.DrawingOptions options = new LayoutDrawer.DrawingOptions();
        options.lineWidth = 0;
        options.standardType = LayoutDrawer.StandardType.SIZE_LIMIT_PIXELS;

        if (layout.type == Layout.Type.JOIN) {
            // JOIN layouts take the caller's first size object itself as the option size rather
            // than copying values into it.
            options.size = layoutSizeList.get(0);
        } else {
            // Other types get a fixed size from the portrait flag: 2048 by 2048 when true, 99999
            // by 99999 otherwise.
            if (layoutPortraitModeList.get(0)) {
                options.size.set(2048, 2048);
            } else {
                options.size.set(99999, 99999);
            }
        }

        Bitmap layoutImage = LayoutDrawer.getLayoutBitmap(layout, resourceKeyList, imageList, LayoutDrawer.getSize(layout, options));
        
        return layoutImage;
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

    public Layout getSelectedLayout() {
        return selectedLayout;
    }
    
    /**
     * Both layouts and the slot index must be set before the refreshes, because each refresh reads
     * capturingLayout and the slot index. The button refresh runs last and also restarts the
     * button animation.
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
     * Clears the layout view's animations first, so repeated calls never leave more than this one
     * blinking animator. Single-slot layouts that are not MAGAZINE hide the overlay; all others
     * blink it.
     */
    public void refreshLayoutButtonAnimation() {
        
        final GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();
        
        captureViewManager.getOptionLayout().getLayoutView().removeAllAnimations();
        
        if (getManager().capturingLayout.slotCount == 1 && getManager().capturingLayout.type != Layout.Type.MAGAZINE) {
            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.INVISIBLE);
        } else {

            // 레이아웃 버튼 점멸 애니메이션
            ValueAnimator layoutButtonAlphaAnim = ValueAnimator.ofFloat(1f, 0f);
            layoutButtonAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Float value = (Float) animation.getAnimatedValue();

                    captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setAlpha(value);
                }

            });
            // REVERSE with INFINITE repeats makes each cycle fade the overlay from 1 to 0 over
            // 1000 ms and back over the next 1000 ms, with no end.
            layoutButtonAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            layoutButtonAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            layoutButtonAlphaAnim.setDuration(1000);

            // Registered on the view so the next removeAllAnimations call can stop it.
            captureViewManager.getOptionLayout().getLayoutView().addAnimation(layoutButtonAlphaAnim);
            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.VISIBLE);
        }
    }
    
    // 레이아웃 버튼 이미지 바꾸기
    public void refreshLayoutButtonViewImage() {
        
        Layout capturingLayout = getCapturingLayout();
        LayoutDrawer.DrawingOptions options = LayoutDrawer.getMainThumbnailDrawingOptions(capturingLayout);

        GLIOCaptureViewManager captureViewManager = GLIOCaptureViewManager.getManager();
        
        // The button transform stays on unless the layout needs an aspect change and the first
        // slot is being shot; then it is turned off and applyButtonTransform is called.
        if (!capturingLayout.needChangeAspect()) {
            GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
        } else {
            if (capturingLayoutSlotIndex == 0) {
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(false);
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().applyButtonTransform();
            } else {
                GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
            }
        }
        
        // Two thumbnails of the same slot: the false flag gives the base image, the true flag the
        // overlay that the animation blinks.
        Bitmap thumbnail = LayoutDrawer.getMainThumbnailBitmap(capturingLayout, capturingLayoutSlotIndex, false, options);
        captureViewManager.getOptionLayout().getLayoutView().imageView.setImageBitmap(thumbnail);
        
        Bitmap overlayThumnail = LayoutDrawer.getMainThumbnailBitmap(capturingLayout, capturingLayoutSlotIndex, true, options);
        captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setImageBitmap(overlayThumnail);
        
        // Runs after the overlay bitmap is set, since it shows or hides that overlay.
        refreshLayoutButtonAnimation();
    }

    public void refreshLayoutCameraMask() {
        refreshLayoutCameraMask(capturingLayout);
    }

    /**
     * If the slot index is not below slotCount, or the mask view has no size yet, crop and mask
     * keep their previous state, but the grid leveler is still refreshed.
     */
    public void refreshLayoutCameraMask(Layout layout) {

        // Mask view size in the current screen orientation; a zero side skips crop and mask
        // updates.
        AGSize size = GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLIOCamera.getCamera().getScreenOrientation());
        // Local copy of the slot index used for all frame and mask lookups below.
        int capturingLayoutSlotIndex = this.capturingLayoutSlotIndex;

        if (size.width != 0 && size.height != 0 && layout.slotCount > this.capturingLayoutSlotIndex) {

            AGRectF frame = LayoutDrawer.getFrame(layout, capturingLayoutSlotIndex, size.toFloatSize());

            // A full-screen slot turns cropping off and clears the mask path. Otherwise the crop
            // ratio is frame height over width: a frame 300 wide and 400 tall gives 400 / 300,
            // about 1.33.
            if (layout.isFullScreenLayout(capturingLayoutSlotIndex, GLIOCamera.getCamera().getScreenOrientation())) {

                GLIOCamera.getCamera().crop = false;
                GLIOCamera.getCamera().cropRatio = 0;

                GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(null, false);

            } else {

                Path path = LayoutDrawer.getMaskPath(layout, capturingLayoutSlotIndex, size.toFloatSize());
                boolean useTransparentMask = LayoutDrawer.getUseTransparentMask(layout, capturingLayoutSlotIndex);

                GLIOCamera.getCamera().crop = true;
                GLIOCamera.getCamera().cropRatio = frame.size.height / frame.size.width;

                GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(path, useTransparentMask);
            }
        }

        // Runs even when the guard above skipped the crop and mask update.
        GLIOCaptureViewManager.getManager().refreshGridLevelerView();
    }
    
    public void refreshLayoutCameraViews() {
        refreshLayoutCameraViews(capturingLayout);
    }

    /**
     * Sizes and moves the camera fit-interface layout onto the current slot's frame, under the
     * same guard as the mask refresh.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void refreshLayoutCameraViews(Layout layout) {
        
        AGSize size = GLIOCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(GLIOCamera.getCamera().getScreenOrientation());
        int capturingLayoutSlotIndex = this.capturingLayoutSlotIndex;

        if (size.width != 0 && size.height != 0 && layout.slotCount > this.capturingLayoutSlotIndex) {

            AGRectF frame = LayoutDrawer.getFrame(layout, capturingLayoutSlotIndex, size.toFloatSize());

            RelativeLayout cameraFitInterfaceLayout = GLIOCamera.getCamera().previewLayout.getFitInterfaceLayout();

            if (layout.isFullScreenLayout(capturingLayoutSlotIndex, GLIOCamera.getCamera().getScreenOrientation())) {

                // Full-screen slots fill the whole preview layout with no offset.
                cameraFitInterfaceLayout.getLayoutParams().width = GLIOCamera.getCamera().previewLayout.getWidth();
                cameraFitInterfaceLayout.getLayoutParams().height = GLIOCamera.getCamera().previewLayout.getHeight();

                cameraFitInterfaceLayout.setTranslationX(0);
                cameraFitInterfaceLayout.setTranslationY(0);

                cameraFitInterfaceLayout.requestLayout();

            } else {

                RectF screenValidRect = frame.toRectF();

                // In landscape the axes are swapped. Example: a frame with left 10, top 50, 200
                // wide and 100 tall gives width 100, height 200 and translation (50, 10).
                if (GLIOCamera.getCamera().getScreenOrientation().isLandscape()) {

                    // The int cast truncates fractional frame sizes.
                    cameraFitInterfaceLayout.getLayoutParams().width = (int) screenValidRect.height();
                    cameraFitInterfaceLayout.getLayoutParams().height = (int) screenValidRect.width();

                    cameraFitInterfaceLayout.setTranslationX(screenValidRect.top);
                    cameraFitInterfaceLayout.setTranslationY(screenValidRect.left);

                } else {

                    cameraFitInterfaceLayout.getLayoutParams().width = (int) screenValidRect.width();
                    cameraFitInterfaceLayout.getLayoutParams().height = (int) screenValidRect.height();

                    cameraFitInterfaceLayout.setTranslationX(screenValidRect.left);
                    cameraFitInterfaceLayout.setTranslationY(screenValidRect.top);
                }

                // Needed so the changed LayoutParams are applied; translation alone does not
                // require it.
                cameraFitInterfaceLayout.requestLayout();
            }
        }
    }
    
    /**
     * All three layouts and both lists end up null. setDefaults rebuilds both lists.
     */
    public void release() {
        
        // After this, setLayoutKeys needs setDefaults first, because it clears both lists without
        // a null check.
        setCapturingLayout(null);
        setSelectedLayout(null);
        setCachingLayout(null);
        
        layoutKeys = null;
        layoutCollections = null;
    }

    // 같은 이름의 레이아웃으로 다시 설정한 뒤 오리엔테이션 변경, 슬롯 인덱스 초기화
    public void resetCapturingLayout(AGOrientation screenOrientation) {

        // Takes a fresh layout with the same name from the capturing layout's collection; if
        // several share the name, the last one wins. A layout with that name must exist there,
        // since the result is used without a null check.
        Layout capturingLayout = null;

        for (Layout layout : this.capturingLayout.getCollection().getLayouts()) {
            if (layout.name.equals(this.capturingLayout.name)) {
                capturingLayout = layout;
            }
        }

        setCapturingLayout(capturingLayout);

        // The aspect change is applied to the fresh clone, then shooting restarts from slot 0.
        this.capturingLayout.changeAspect(screenOrientation);
        resetCapturingLayoutSlotIndex();
    }

    public void resetCapturingLayoutSlotIndex() {
        capturingLayoutSlotIndex = 0;
    }
    
    public void setCachingLayout(Layout layout) {
        if (layout != null) {
            cachingLayout = layout.clone();
        } else {
            cachingLayout = null;
        }
    }
    
    /**
     * Stores layout.clone() rather than the argument; null clears the field.
     */
    public void setCapturingLayout(Layout layout) {
        if (layout != null) {
            capturingLayout = layout.clone();
        } else {
            capturingLayout = null;
        }
    }

    /**
     * Builds one collection holding the default ratio layout and then the default square layout.
     * Each is linked back to that collection so resetCapturingLayout can search its siblings.
     * layoutKeys is left empty, and selected and capturing become clones of the ratio layout.
     */
    public void setDefaults() {

        // The old lists are emptied before being dropped, which also empties any list a caller got
        // from getLayoutCollections.
        if (layoutKeys != null) {
            layoutKeys.clear();
            layoutKeys = null;
        }

        if (layoutCollections != null) {
            layoutCollections.clear();
            layoutCollections = null;
        }

        List<LayoutCollection> collections = new ArrayList<LayoutCollection>();

        LayoutCollection collection = new LayoutCollection();

        Layout defaultRatioLayout = Layout.getDefaultLayout();
        defaultRatioLayout.setCollection(collection);

        collection.getLayouts().add(defaultRatioLayout);

        Layout defaultSquareLayout = Layout.getDefaultSquareLayout();
        defaultSquareLayout.setCollection(collection);

        collection.getLayouts().add(defaultSquareLayout);

        collections.add(collection);

        // set layouts.
        layoutCollections = collections;
        layoutKeys = new ArrayList<String>();

        setSelectedLayout(getLayoutCollections().get(0).getLayouts().get(0));
        setCapturingLayout(getLayoutCollections().get(0).getLayouts().get(0));
    }
    
    /**
     * Resolves each key through LayoutManager in order and silently skips keys with no collection.
     * At least one key must resolve to a non-empty collection, because the first layout of the
     * first collection is then read with get(0).
     */
    public void setLayoutKeys(List<String> layoutKeys) {
        
        this.layoutKeys.clear();
        this.layoutCollections.clear();
        
        this.layoutKeys.addAll(layoutKeys);
        
        for (String layoutKey : this.layoutKeys) {

            LayoutCollection collection = LayoutManager.getManager().getCollection(layoutKey);

            if (collection != null) {
                layoutCollections.add(collection);
            }
        }

        setSelectedLayout(layoutCollections.get(0).getLayouts().get(0));
        setCapturingLayout(layoutCollections.get(0).getLayouts().get(0));
    }

    public void setSelectedLayout(Layout layout) {
        if (layout != null) {
            selectedLayout = layout.clone();
        } else {
            selectedLayout = null;
        }
    }
    
    public GLIOCaptureLayoutManager(Context context) {}
    
    public static GLIOCaptureLayoutManager getManager() {
        
        return sharedInstance;
    }

    public static void newManager(Context context) {

        sharedInstance = new GLIOCaptureLayoutManager(context);
    }
    
    /**
     * newManager must have run first, because sharedInstance is dereferenced without a check.
     */
    public static void releaseManager() {

        sharedInstance.release();
        sharedInstance = null;
    }
}
