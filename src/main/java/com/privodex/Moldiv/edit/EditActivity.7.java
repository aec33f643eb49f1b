package com.privodex.Moldiv.edit;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Util.Executor;
import com.privodex.Util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.Util.animation.ViewTranslateThenScaleAnimation;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

public class EditActivity extends JBCActivity implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, TextLayout.GetKeyboardHeightDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, JBSocialViewManager.OnEventListener, JBCAbstractInAppView.OnInAppViewListener, FilterThemeLayout.EventListener, ShopView.OnListener {

    public LayoutViewController controller = null;

    public static enum TouchBlockArea {
        ALL, BottomMenu
    }


    private RelativeLayout layout_area, zoomWrapView;
    /**
     * Static, so it is shared by every instance of this activity and outlives each one.
     */
    public static SubviewController subviewController = null;

    /**
     * Shows the layout view by scaling it from 0.7 to 1.0 over 500ms. The animation flag is held
     * for that time, and afterViewAppear runs before the flag clears.
     */
    private void viewScaleAppearAnimation( final Layout currentLayout ) {

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

            // From KitKat on, the start waits 200ms. The view is then set to 0.7 and animated to
            // 1.0 at its current x and y.
            controller.view.postDelayed(new Runnable() {

                @Override
                public void run() {

                    controller.view.setVisibility( View.VISIBLE );
                    controller.view.setScaleX( 0.7F );
                    controller.view.setScaleY( 0.7F );

                    ViewScaleTranslateAnimation scaleAnim = new ViewScaleTranslateAnimation( controller.view, 1.0F, 1.0F, controller.view.getX(), controller.view.getY() );
                    scaleAnim.setDuration(500);
                    scaleAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            Common.isAnimationWorking = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            afterViewAppear(currentLayout);

                            Common.isAnimationWorking = false;
                        }
                    });

                    controller.view.startAnimation( scaleAnim );
                }
            }, 200);
        } else {

            controller.view.setVisibility( View.VISIBLE );

            // Older versions use a plain ScaleAnimation pivoted on the parent's center.
            ScaleAnimation scaleAnim = new ScaleAnimation( 0.7F, 1.0F, 0.7F, 1.0F, Animation.RELATIVE_TO_PARENT, 0.5F, Animation.RELATIVE_TO_PARENT, 0.5F );
            scaleAnim.setDuration(500);
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    afterViewAppear(currentLayout);
                    Common.isAnimationWorking = false;
                }
            });

            controller.view.startAnimation(scaleAnim);
        }
    }

    /**
     * Moves the selected slot out of the layout into a ZoomInSlotBaseView and animates it to fill
     * the current area. Collage layouts start the slot from the item's rect, scale and angle.
     * Other layouts wrap it in a fresh zoomWrapView with the border gap around it.
     */
    private void zoomInSelectedSlot() {

        // All touch stays blocked until the slot's grow animation ends.
        mainTouchBlock( true, TouchBlockArea.ALL );

        subviewController.setShuffleButtonHidden( true, true );
        subviewController.setAdjustResetButtonHidden( true, true );

        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layoutType = currentLayout.getType();

        int minWindowSize;

        int wrapWidth = controller.view.getWidth();
        int wrapHeight = controller.view.getHeight();

        if( wrapWidth < wrapHeight ) {

            minWindowSize = wrapWidth;
        }
        else {

            minWindowSize = wrapHeight;
        }

        // Long touch and single tap on slots stay disabled here.
        SlotManager.sharedInstance().setSlotLongTouchEnabled( false );
        SlotManager.sharedInstance().setSlotSingleTapEnabled( false );

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        slotView.setShadowOn(false);
        slotView.setInteractionEnabled( false );
        slotView.setDrawingCache( false );

        // If the slot has no parent, the position fields below stay 0 and the index stays 0.
        RelativeLayout slotParent = (RelativeLayout) slotView.getParent();

        float slotParentX = 0.0F, slotParentY = 0.0F, slotParentWidth = 0.0F, slotParentHeight = 0.0F;
        float slotX = 0.0F, slotY = 0.0F;
        int slotViewIndex = 0;

        if( slotView.getParent() != null ) {

            slotParentX 	= slotParent.getX();
            slotParentY 	= slotParent.getY();
            slotParentWidth = slotParent.getWidth();
            slotParentHeight = slotParent.getHeight();

            // slot views keep a 20px margin on each side
            slotX 	= slotView.getX() + 20.0F;
            slotY 	= slotView.getY() + 20.0F;

            if( layoutType == Layout.LayoutType.Stitch ) {

                Point stitchOffset = ((BaseViewStitch) controller.view).getOffset();

                slotX += stitchOffset.x;
                slotY += stitchOffset.y;
            }

            // The index is taken before removal and stored in SlotManager along with the zoomed
            // views.
            slotViewIndex = slotParent.indexOfChild(slotView);
            slotParent.removeView( slotView );
        }

        ZoomInSlotBaseView zoomInSlotBaseView = new ZoomInSlotBaseView( getApplicationContext() );

        SlotManager.sharedInstance().setZoomedSlotView( slotView );
        SlotManager.sharedInstance().setZoomedSlotBaseView( zoomInSlotBaseView );
        SlotManager.sharedInstance().setZoomedSlotIndex( slotViewIndex );

        if( layoutType == Layout.LayoutType.Collage )
        {
            final CollageControlView collageItem = slotView.getCollageSlot();

            float defaultRatio = DecoParentLayout.savedFrameRatio;
            float collageScale = collageItem.getItemLoadRatio() * defaultRatio;	// 콜라지에 나타낼 때의 relativeRatio

            float size = 20.0f * collageScale;
            // The 20px slot margin scaled to collage size and rounded up. For example, a scale of
            // 0.53 gives 10.6, which becomes 11.
            int spaceSize = (int) Math.ceil( size );	// 기본 이미지 크기를 collageRatio 비율로 변경

            float collageSculorisBorderSpace = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

            RectF collageItemRect = new RectF( collageItem.getItemRect() );

            float slotViewL = collageItemRect.left + spaceSize;
            float slotViewT = collageItemRect.top + spaceSize;
            // Both margins come off, plus 2px when the border margin is 0 or less. For example,
            // width 300, spaceSize 11 and no border give 300 - 22 - 2 = 276.
            float slotViewW = collageItemRect.width() - ( spaceSize * 2 ) - ( collageSculorisBorderSpace <= 0 ? 2 : 0 );
            float slotViewH = collageItemRect.height() - ( spaceSize * 2 ) - ( collageSculorisBorderSpace <= 0 ? 2 : 0 );

            float slotViewScale = collageItem.getScale();

            if( JBDevice.getScreenType().isTablet() ) {
                // On tablets the item scale is adjusted by the current configuration ratio.
                slotViewScale = slotViewScale * DecoParentLayout.getCurrentConfigurationRatio();
            }

            float angle = collageItem.getAngle();

            slotView.setVisibility(View.VISIBLE);
            android.widget.RelativeLayout.LayoutParams zoomViewParams = new android.widget.RelativeLayout.LayoutParams( (int)slotViewW, (int)slotViewH );
            // Negative right and bottom margins equal to the size keep RelativeLayout from
            // shrinking the view to fit the parent's edges once it is moved with setX/setY.
            zoomViewParams.rightMargin 	= - (int)slotViewW;
            zoomViewParams.bottomMargin = - (int)slotViewH;
            zoomInSlotBaseView.setLayoutParams( zoomViewParams );

            zoomInSlotBaseView.setOriginalPosition( new PointF( slotViewL, slotViewT ) );

            zoomInSlotBaseView.setBackgroundColor( Color.WHITE );
            layout_area.addView( zoomInSlotBaseView );

            zoomInSlotBaseView.setX( slotViewL );
            zoomInSlotBaseView.setY( slotViewT );

            zoomInSlotBaseView.setScaleX( slotViewScale );
            zoomInSlotBaseView.setScaleY( slotViewScale );
            zoomInSlotBaseView.setRotation( angle );

            zoomInSlotBaseView.setCollageZoomInPrevStatus( (int)slotViewL, (int)slotViewT, slotViewScale, angle );

            zoomInSlotBaseView.addView( slotView );

            // The slot view is 2 * spaceSize larger than the base view. A negative offset centers
            // it.
            slotView.setX( ( slotViewW - slotView.getWidth() ) / 2);
            slotView.setY( ( slotViewH - slotView.getHeight() ) / 2);

            slotView.setScaleX( collageScale );
            slotView.setScaleY( collageScale );

            // Shrinks the whole layout to scale 0 while the slot grows. The slot animation starts
            // in onAnimationStart, so both run together.
            final ViewScaleTranslateAnimation outWrapViewAnim = new ViewScaleTranslateAnimation( controller.wrapView, 0.0F, 0.0F, 0.0F, 0.0F );
            outWrapViewAnim.setDuration( 900 );
            outWrapViewAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;

                    collageItem.setVisibility( View.INVISIBLE );

                    Rect currentArea = getCurrentArea(true);

                    // Fit scale is the smaller of the two axis ratios, so the whole slot fits the
                    // area. For example, a 1000x800 area and a 400x200 slot give min(2.5, 4) =
                    // 2.5.
                    float outWidthPercent = currentArea.width() / slotViewW;
                    float outHeightPercent = currentArea.height() / slotViewH;
                    outWidthPercent = ( outWidthPercent < outHeightPercent ? outWidthPercent : outHeightPercent );

                    float slotViewTargetX = currentArea.left  + ( ( currentArea.width() - slotViewW ) / 2 );
                    float slotViewTargetY = currentArea.top + ( ( currentArea.height() - slotViewH ) / 2 );

                    slotView.setScaleOfOuterView( outWidthPercent );

                    ViewRotateTranslateThenScaleAnimation zoomWrapViewAnim = new ViewRotateTranslateThenScaleAnimation( zoomInSlotBaseView, 0.0F, slotViewTargetX, slotViewTargetY, outWidthPercent, outWidthPercent );

                    zoomWrapViewAnim.setInterpolator( new DecelerateInterpolator( 0.8F ) );
                    // Runs longer than the 900ms wrap shrink, so touch is unblocked only after
                    // this slower animation ends.
                    zoomWrapViewAnim.setDuration( 1350 );
                    zoomWrapViewAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            slotView.setInteractionEnabled( true );

                            slotView.invalidate();

                            mainTouchBlock( false, TouchBlockArea.ALL );
                        }
                    });

                    zoomInSlotBaseView.startAnimation( zoomWrapViewAnim );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Clears the animation flag when the 900ms shrink ends, even though the slot
                    // animation is still running.
                    controller.wrapView.setVisibility( View.INVISIBLE );
                    Common.isAnimationWorking = false;
                }
            });

            controller.wrapView.startAnimation( outWrapViewAnim );
        }
        else {

            // slot size without the 20px margin on each side
            int slotViewW = slotView.getWidth() - 40;
            int slotViewH = slotView.getHeight() - 40;

            // Gap around the slot, which grows with border spacing and the shorter wrap side. For
            // example, spacing 0.5 and minWindowSize 1000 give 0.05 * 1000 * 2 = 100, so 50 on
            // each side.
            float spaceSize = ( ( currentLayout.getBorderSpacing() * 0.1F ) * minWindowSize ) * 2;
            float halfSpaceSize = ( spaceSize / 2.0f );

            float wrapViewL = slotX - halfSpaceSize;
            float wrapViewT = slotY - halfSpaceSize;

            int wrapCoordX = (int) ( slotParentX + wrapViewL );
            int wrapCoordY = (int) ( slotParentY + wrapViewT );

            int wrapViewW = (int) ( slotViewW + spaceSize );
            int wrapViewH = (int) ( slotViewH + spaceSize );

            // With no spacing, 2px come off. Magazine layouts add 2px back below, giving a net
            // change of 0 at zero spacing and +2 otherwise.
            wrapViewW -= ( spaceSize <= 0 ? 2 : 0 );
            wrapViewH -= ( spaceSize <= 0 ? 2 : 0 );

            if( currentLayout.getType() == Layout.LayoutType.Magazine ) {

                wrapViewW += 2;
                wrapViewH += 2;

                ArrayList<MagazineElement> magazineElements = LayoutManager.sharedInstance().getCurrentLayout().getMagazineElements();
                int selectedSlotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();

                for( MagazineElement element : magazineElements ) {

                    // Uses the first element with the selected slot number. If none matches, the
                    // background color is left unchanged.
                    if( element.getSlotNumber() == selectedSlotNumber ) {

                        slotView.setSlotBackgroundColor( element.getBGColorForZoomIn() );
                        break;
                    }
                }
            }
            else {

                zoomInSlotBaseView.setBGView( controller.view );
                zoomInSlotBaseView.setBGPosition( new Point( (int)wrapViewL, (int)wrapViewT ) );

                if( currentLayout.isOutsideClipped() ) {

                    Rect clippedViewRect = controller.getViewRect();
                    float maxSize = Math.max( clippedViewRect.width(), clippedViewRect.height() );

                    int multiplySize = 2;
                    // The margin is truncated to int before doubling and halving, so it is always
                    // a whole number. For example, border margin 0.1 and maxSize 1000 give
                    // (int)15.0 * 2 / 2 = 15.
                    float clippingMargin = ( (int)( currentLayout.getBorderMargin() * 0.15f * maxSize) * multiplySize ) / 2.0F;

                    SVGSmartPath clippingPath = new SVGSmartPath( currentLayout.getOutsideClippingPath() );
                    clippingPath.fillInRect( new RectF( 0, 0, clippedViewRect.width(), clippedViewRect.height() ) );
                    // The negative offset shrinks the clip shape inward by the margin. The move
                    // then shifts it by the same amount.
                    clippingPath = clippingPath.createOffsetPath( -clippingMargin, SVGSmartPath.PathJoinType.Round, SVGSmartPath.PathEndType.Round, multiplySize );
                    clippingPath.move( -clippingMargin, -clippingMargin );

                    zoomInSlotBaseView.setClippingPath( clippingPath );
                    zoomInSlotBaseView.setClippingPathOffset( clippingMargin );
                }
            }

            // Drops any previous zoom wrapper first, so repeated zoom-ins never stack layers in
            // layout_area.
            if( zoomWrapView != null ) {

                ViewGroup parent = (ViewGroup) zoomWrapView.getParent();

                if( parent != null ) {
                    parent.removeView( zoomWrapView );
                }

                zoomWrapView = null;
            }

            zoomWrapView = new RelativeLayout(this);
            zoomWrapView.setLayerType( View.LAYER_TYPE_SOFTWARE, new Paint( Paint.FILTER_BITMAP_FLAG ) );
            RelativeLayout.LayoutParams zoomWrapViewPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            zoomWrapViewPrams.addRule( RelativeLayout.CENTER_IN_PARENT );
            zoomWrapView.setLayoutParams( zoomWrapViewPrams );

            // Starts from wrapView's current pan and zoom so the detached slot does not jump on
            // screen.
            zoomWrapView.setTranslationX( controller.wrapView.getTranslationX() );
            zoomWrapView.setTranslationY( controller.wrapView.getTranslationY() );
            zoomWrapView.setScaleX( controller.wrapView.getScaleX() );
            zoomWrapView.setScaleY( controller.wrapView.getScaleY() );
            layout_area.addView( zoomWrapView );

            android.widget.RelativeLayout.LayoutParams zoomViewParams = new android.widget.RelativeLayout.LayoutParams( wrapViewW, wrapViewH );
            zoomViewParams.rightMargin 	= - wrapViewW;
            zoomViewParams.bottomMargin = - wrapViewH;
            zoomInSlotBaseView.setLayoutParams( zoomViewParams );

            zoomWrapView.addView( zoomInSlotBaseView );

            zoomInSlotBaseView.setX( wrapCoordX );
            zoomInSlotBaseView.setY( wrapCoordY );


            // Slot position as a fraction of the parent size.
            PointF slotLocationOnWrap = new PointF( slotX / slotParentWidth, slotY / slotParentHeight );

            if( layoutType == Layout.LayoutType.Stitch ) {

                // Image scrolling is off during the animation and turned back on when it ends.
                slotView.setImageScrollingEnabled( false );
                controller.view.setStitchLocationIndicatorVisible( false );

                Point offset = ((BaseViewStitch) controller.view).getOffset();
                Rect contentRect = ((BaseViewStitch) controller.view).getContentRect();

                // Undoes the stitch offset added earlier and measures the position relative to the
                // content rect, not the parent.
                float locationX = slotX - offset.x - contentRect.left;
                float locationY = slotY - offset.y - contentRect.top;

                slotLocationOnWrap.set( locationX / contentRect.width(), locationY / contentRect.height() );
            }

            zoomInSlotBaseView.setOriginalPosition( slotLocationOnWrap );
            zoomInSlotBaseView.addView( slotView );
            // Puts the slot's own 20px margin outside the base view, so slot content starts
            // halfSpaceSize in. For example, halfSpaceSize 50 puts the view at 30.
            slotView.setX( halfSpaceSize - 20.0F );
            slotView.setY( halfSpaceSize - 20.0F );

            final ViewScaleTranslateAnimation outWrapViewAnim = new ViewScaleTranslateAnimation( controller.wrapView, 0.0f, 0.0f, 0.0f, 0.0f );
            outWrapViewAnim.setDuration( 450 );
            // Final copies so the listener can read the adjusted sizes.
            final int finalwrapViewW = wrapViewW;
            final int finalwrapViewH = wrapViewH;
            outWrapViewAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;

                    Rect currentArea = getCurrentArea( true );

                    // Fit scale is the smaller axis ratio. The casts keep integer division from
                    // truncating it, e.g. 1000 / 400 = 2.5, not 2.
                    float outWidthPercent = (float)currentArea.width() / finalwrapViewW;
                    float outHeightPercent = (float)currentArea.height() / finalwrapViewH;
                    outWidthPercent = ( outWidthPercent < outHeightPercent ? outWidthPercent : outHeightPercent );

                    // Centers the unscaled wrap rectangle inside the current area.
                    float slotViewTargetX = currentArea.left  + ( ( currentArea.width() - finalwrapViewW ) / 2.0F );
                    float slotViewTargetY = currentArea.top + ( ( currentArea.height() - finalwrapViewH ) / 2.0F );

                    slotView.setScaleOfOuterView( outWidthPercent );
                    slotView.setRotation( 0.0f );

                    if( layoutType != Layout.LayoutType.Stitch ) {

                        // The wrapper copied wrapView's transform. It is animated back to identity
                        // alongside the slot so the target computed in area coordinates lines up.
                        // Stitch layouts skip this.
                        boolean isTransformingViewScaleAndTranslate = ( zoomWrapView.getScaleX() != 1.0f || zoomWrapView.getScaleY() != 1.0f || zoomWrapView.getTranslationX() != 0.0f || zoomWrapView.getTranslationY() != 0.0f );

                        if( isTransformingViewScaleAndTranslate ) {

                            ViewScaleTranslateAnimation zoomOutSlotViewOnZoomWrapAnim = new ViewScaleTranslateAnimation( zoomWrapView, 1.0f, 1.0f, 0.0f, 0.0f );
                            zoomOutSlotViewOnZoomWrapAnim.setInterpolator( new DecelerateInterpolator( 0.8F ) );
                            zoomOutSlotViewOnZoomWrapAnim.setDuration( 900 );

                            zoomWrapView.startAnimation( zoomOutSlotViewOnZoomWrapAnim );
                        }
                    }

                    ViewTranslateThenScaleAnimation zoomInSlotBaseViewAnim = new ViewTranslateThenScaleAnimation( zoomInSlotBaseView, slotViewTargetX, slotViewTargetY, outWidthPercent, outWidthPercent );

                    zoomInSlotBaseViewAnim.setInterpolator(new DecelerateInterpolator(0.8F));
                    zoomInSlotBaseViewAnim.setDuration(900);
                    zoomInSlotBaseViewAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if( layoutType == Layout.LayoutType.Stitch ) {
                                slotView.setImageScrollingEnabled( true );
                            }

                            slotView.setInteractionEnabled( true );

                            slotView.invalidate();

                            Common.isAnimationWorking = false;

                            mainTouchBlock( false, TouchBlockArea.ALL );

                        }
                    });

                    zoomInSlotBaseView.startAnimation( zoomInSlotBaseViewAnim );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    controller.wrapView.setVisibility( View.INVISIBLE );
                }
            });

            controller.wrapView.startAnimation(outWrapViewAnim);
        }
    }

    private void zoomOutSelectedSlot() {

        // Zoom-out with no completion.
        zoomOutSelectedSlot( null );
    }

    private void zoomOutSelectedSlot( Executor completion ) {

        zoomOutSelectedSlot( true, completion );
    }
}
