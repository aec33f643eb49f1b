package com.privodex.Moldiv.edit;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Util.Executor;
import com.privodex.Util.Size;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * Editing screen that answers callbacks from slots, layout, menus, deco, save, in-app and social
 * views.
 */
public class EditActivity extends JBCActivity implements SlotManager.SlotManagerDelegate,
                                                            LayoutViewController.LayoutViewControllerDelegate,
                                                            SpoidIndicatorDelegate,
                                                            BottomMenuController.BottomMenuControllerDelegate,
                                                            DecoLayoutDelegate,
                                                            EditArea,
                                                            WrapView.WrapViewEventDelegate,
                                                            SaveMenuController.SaveMenuDelegate,
                                                            TextInfoDelegate,
                                                            EmptyViewDelegate,
                                                            TextLayout.GetKeyboardHeightDelegate,
                                                            SubviewController.OnSubButtonClickListener,
                                                            StampLayout.UpgradeStampDelegate,
                                                            JBSocialViewManager.OnEventListener,
                                                            JBCAbstractInAppView.OnInAppViewListener,
                                                            FilterThemeLayout.EventListener,
                                                            ShopView.OnListener {

    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;

    /** In App Banner **/
    private InAppBanner inAppBanner;
    private boolean inAppBannerHidden;

    /** Data **/
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;
    // Static, so it outlives this activity instance and is read without a reference to it.
    public static EditMode current_main_page = EditMode.Frame;
    private Random randomGenerator = null;

    // ALL blocks every touch, and BottomMenu blocks only the bottom menu.
    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

    public enum EditMode {

        Frame, Text, Stamp
    }

    public enum DetailEditMode {

        None, Filter, Rotate
    }


    private FilterThemeLayout filterListLayout;
    private TextView text_info;
    // Static and shared by every instance of this activity.
    public static SubviewController subviewController = null;
    private ImageView empty_view;
    private DecoLayout deco_layout;
    private boolean isResume;



    @Override
    protected void onResume() {
        super.onResume();

        // On a tablet resume, the layout and zoomed slot stay hidden at alpha 0 until the
        // orientation refresh redraws them. The flag makes this run once.
        if( isResume && JBDevice.getScreenType().isTablet() && controller != null ) {

            if(controller.wrapView != null)
                controller.wrapView.setAlpha( 0.0f );

            if(SlotManager.sharedInstance().getZoomedSlotView() != null)
                SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha( 0.0f );

            EditActivity.this.refreshOrientationChanged( true );

            isResume = false;

        }

        if( current_main_page == EditMode.Text ) {

            // Handler bound to the main thread's looper. Waits 500 ms before restoring the text
            // keyboard state.
            new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    DecoLayout.text_layout.onResumeActionForKeyboardOn();
                }
            }.sendEmptyMessageDelayed(0, 500);

        }

    }


    // Handles rotate menu buttons on the selected slot. Cancel and apply leave the rotate mode.
    // Reset, flips and 90 degree turns stay in it and refresh the slot below.
    @Override
    public void onRotateMenuButtonClick(int type) {

        boolean isBlockRefresh = false;
        SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

        switch (type) {

            case R.id.rotate_menu_cancel:

                this.onRotateCancel();
                isBlockRefresh = true;

                break;

            case R.id.rotate_menu_apply:

                String category;

                if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine){
                    category= "Magazine";
                } else {
                    category= "Collage";
                }

                // Logs an event only for the adjustments that actually differ from default.
                if( currentSlotView.getInnerDegree() != 0f )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "Straighten" ) );

                if( currentSlotView.getOuterDegree() != 0f )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "Angle" ) );

                if( currentSlotView.getHorizontalFlipped() )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "HorizontalFlip" ) );

                if( currentSlotView.getVerticalFlipped() )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "VerticalFlip" ) );


                // Blocks all touches while the slot zooms out. Only the zoom-out completion
                // unblocks them.
                mainTouchBlock(true, TouchBlockArea.ALL);

                currentDetailEditMode = DetailEditMode.None;
                zoomOutSelectedSlot(true, new Executor() {

                    @Override
                    public void execute() {

                        mainTouchBlock(false,TouchBlockArea.ALL);

                    }

                });

                bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
                subviewController.setAdjustResetButtonEnabled( true );
                isBlockRefresh = true;

                break;

            case R.id.rotate_sub_menu_reset:

                currentSlotView.resetFlip();
                currentSlotView.setInnerDegree(0f);
                currentSlotView.resetOuterDegree();
                break;

            case R.id.rotate_sub_menu_flip_v:

                // Each flip and quarter turn clears the straighten angle first. The slider is set
                // back to 0 below to match.
                currentSlotView.setInnerDegree(0f);
                currentSlotView.toggleVerticalFlipped();
                break;

            case R.id.rotate_sub_menu_flip_h:

                currentSlotView.setInnerDegree(0f);
                currentSlotView.toggleHorizontalFlipped();
                break;

            case R.id.rotate_sub_menu_cw:

                currentSlotView.setInnerDegree(0f);
                currentSlotView.addOuterDegree( 90 );
                break;

            case R.id.rotate_sub_menu_ccw:

                currentSlotView.setInnerDegree(0f);
                currentSlotView.addOuterDegree( -90 );
                break;

        }

        // Reached by reset, flip, turn and any unmatched id. Every path here needs a selected
        // slot, since currentSlotView is dereferenced.
        if (isBlockRefresh == false) {
            this.bottomMenuController.setRotateInnerDegreeSliderValue(0);
            currentSlotView.resetZoomScale();
            currentSlotView.invalidate();
        }

    }


    @Override
    public void onRotateStraigtenSliderBegin( SeekBar seekBar ) {
        // Blocks all touches while the straighten slider is dragged. The end callback lifts the
        // block.
        this.mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onRotateStraigtenSliderChanged( SeekBar seekBar, int progress, boolean fromUser ) {

        SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlotView.toCenter();
        // Maps slider progress to a straighten angle of -45 to 45 degrees, assuming progress runs
        // 0 to 100. For example, 50 gives 0, 75 gives 22.5 and 0 gives -45.
        currentSlotView.setInnerDegree((progress - 50) / 50f  * 45);

        if( !currentSlotView.fitToBoundary( false ) )
            currentSlotView.invalidate();

    }


    @Override
    public void onRotateStraigtenSliderEnd( SeekBar seekBar ) {
        this.mainTouchBlock(false, TouchBlockArea.ALL);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }


    @Override
    public void onSaveSizeButtonUp(final LayoutSaveImageCreator.SaveQuality quality) {

        setSaveFlurryEvent(quality);

        if (this.controller.layout.getType() == Layout.LayoutType.Collage || this.controller.layout.getType() == Layout.LayoutType.Stitch) {
            // Collage and stitch layouts drop empty slots before saving. Other types keep every
            // slot.
            SlotManager.sharedInstance().removeEmptySlots();
        }

        // Save Prepare
        this.saveMenuController.prepareSave();

        final Size<Integer> viewSize = this.controller.getViewSizeForSave();

        // Each deco_stamp must be a BitmapDrawable, or this cast throws ClassCastException. Logs
        // each bitmap's recycled state before rendering; the callback logs it again after.
        for( int i =0; i < DecoLayout.deco_list.size(); i++ ) {
            Bitmap btm = ((BitmapDrawable) DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
            Log.w( "EditActivity" , i + ") Deco : " + btm + " / " +  btm.isRecycled() );
        }

        // Always renders a thumbnail at the on-screen view size first. The chosen quality is only
        // handed on to the social save view.
        LayoutSaveImageCreator.createSaveImage(this.controller.layout,
                LayoutSaveImageCreator.SaveQuality.Thumbnail,
                viewSize,
                this,
                null,
                new LayoutSaveImageCreator.SaveCallback() {

                    @Override
                    public void onSaveFinished(Bitmap thumbnail) {

                        addSocialSaveView( thumbnail, quality, viewSize );

                        for( int i =0; i < DecoLayout.deco_list.size(); i++ ) {
                            Bitmap btm = ((BitmapDrawable) DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
                            Log.i( "EditActivity" , i + ") Deco : " + btm + " / " +  btm.isRecycled() );
                        }


                    }

                }

        );

    }


    @Override
    public void onShuffleButtonClick( int shuffleCount, Executor callbackWhenShuffleFinished ) {


        // Owning either of these two products unlocks every shuffle pool.
        boolean isPremiumEnabled = JBCInAppService.getOwnedInApp("moldiv.iap004.full" )
                                || JBCInAppService.getOwnedInApp("moldiv.iap001.frame" );

        LayoutManager.LayoutShuffleType shuffleType = LayoutManager.LayoutShuffleType.ALL;


        if( !isPremiumEnabled ) {

            if( CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC ){

                // Free users in classic mode alternate pools by shuffle count. Even counts (0, 2,
                // 4) draw Basic layouts and odd counts draw Premium ones.
                shuffleType = (shuffleCount % 2 == 0)?
                        LayoutManager.LayoutShuffleType.Basic :
                        LayoutManager.LayoutShuffleType.Premium;

            } else if( CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ){

                // With six or more filled slots, the pool flips to the opposite category of the
                // current layout. Going back to Basic also resets the shuffle count, so the cycle
                // restarts.
                if( SlotManager.sharedInstance().getImageFilledSlotList().size() >= 6 ) {

                    if( LayoutManager.sharedInstance().getCurrentLayout().getCategory() == Layout.LayoutCategory.Basic )
                        shuffleType = LayoutManager.LayoutShuffleType.Premium;

                    else {

                        shuffleType = LayoutManager.LayoutShuffleType.Basic;
                        subviewController.resetShuffleCount();

                    }

                } else {

                    // Free users in magazine mode with fewer than six images get Basic only when
                    // the count is a multiple of 5 (0, 5, 10). Every other count draws Premium.
                    shuffleType = (shuffleCount % 5 == 0)?
                            LayoutManager.LayoutShuffleType.Basic :
                            LayoutManager.LayoutShuffleType.Premium;

                }

            }

        }


        ArrayList<Layout> layoutList = LayoutManager.sharedInstance().getShufflePool(
                LayoutManager.sharedInstance().getCurrentLayout(),
                shuffleType
        );

        // An empty pool leaves the layout unchanged. The completion callback is still run so the
        // caller is not left waiting.
        if(layoutList.size() <= 0) {

            if( callbackWhenShuffleFinished != null )
                callbackWhenShuffleFinished.execute();

            return;

        }

        this.randomGenerator.nextInt(layoutList.size());
        Layout layout = null;
        // Stays -1 when the mode is neither classic nor magazine, so the redraw loop excludes no
        // real layout number.
        int currentLayoutNumber = -1;

        if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {

            JBCLog.logEvent( "CollageFrames", JBCLog.getParams( "Shuffle", "Shuffle" ) );
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();

        } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

            JBCLog.logEvent( "Magazine", JBCLog.getParams( "Shuffle", "Shuffle" ) );
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();

        }


        // With two or more candidates, keeps drawing until the pick's number differs from the
        // current layout's. With a single candidate, the current layout may be picked again.
        if(layoutList.size() >= 2) {

            // 같은 레이아웃이 나오지 않도록
            while(true) {
                layout = layoutList.get(this.randomGenerator.nextInt(layoutList.size()));
                if (layout.getNumber() != currentLayoutNumber) {
                    break;
                }
            }

        } else {

            layout = layoutList.get(this.randomGenerator.nextInt(layoutList.size()));

        }


        // A Premium pick for a non-premium user still gets applied below. Shuffle touches are
        // blocked and the banner is shown, or refreshed if already up. Otherwise an open banner is
        // removed and the bottom menu restored.
        if( !isPremiumEnabled && layout.getCategory() == Layout.LayoutCategory.Premium ) {

            subviewController.setShuffleTouchBlockOn( true );

            if( subviewController.isInAppBannerShown() )
                subviewController.refreshInAppBanner( null );

            else {
                subviewController.showInAppBanner();
                subviewController.setMainBottomMenuHidden( true, true );
            }

        } else if( subviewController.isInAppBannerShown() ){

            subviewController.setShuffleTouchBlockOn( false );
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden( false, true );

        }



        changeLayoutWithAnimation( layout, true, true, true, true, callbackWhenShuffleFinished );
        subviewController.setAdjustResetButtonEnabled( true );

    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onTextRemoveButtonLongClick(int id) {

        if( id == R.id.mainSub_Text_erase ) {

            // -1 means no text item is selected, so there is nothing to clear and no dialog opens.
            if( deco_layout.getSelectedItemIndex( EditMode.Text ) == (int) -1 )
                return;

            DecoLayout.text_layout.createDialog( DecoControlView.TouchStatus.CLEAR ).show();

        } else if( id == R.id.mainSub_Stamp_erase ) {

            if( deco_layout.getSelectedItemIndex( EditMode.Stamp ) == (int) -1 )
                return;

            DecoLayout.stamp_layout.createDialog( DecoControlView.TouchStatus.CLEAR ).show();

        }

    }


    @Override
    public void onWrapViewTouchDown(final MotionEvent event) {
        // Paired with touch up, which lifts the block.
        this.mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onWrapViewTouchUp(final MotionEvent event) {

        this.mainTouchBlock(false, TouchBlockArea.ALL);

        SlotManager.sharedInstance().setSlotSwitchMode( false, 0 );


        if( JBDevice.getScreenType().isTablet() && deco_layout.isShownStampShop()) {
            deco_layout.setOffStampShop();
        }


        // A touch on the layout closes the save size menu in the same steps as the back button.
        if (this.saveMenuController.isSaveSizeShown()) {

            // Save Menu 없앰

             this.setToggleEmptyView( false, 0, null );
             this.bottomMenuController.toggleBottomMenu( true );
             subviewController.hideBlurImageView(controller);
             this.saveMenuController.toggleSaveSizeLayout( false );

        }

        this.bottomMenuController.closeFrameSubMenu();

    }


    @Override
    public void requestLayoutBaseViewInvalidate() {
        this.controller.view.invalidate();
    }

    @Override
    public void requestLayoutRefresh() {
        this.controller.refreshView();
    }

    @Override
    public void requestLayoutRefresh(Executor completion) {
        this.controller.refreshView( completion );
    }


    @Override
    public void requestShowPopupMenuAt( Point point, int slotIndex ) {

        // Only one popup at a time, and none while the stamp shop covers the layout.
        if( PopupMenu.isPopupMenuShowing )
            return;

        if (deco_layout.isShownStampShop()) return;


        subviewController.hideTapHere();

        Rect outRectOrigin = new Rect();
        this.controller.view.getGlobalVisibleRect( outRectOrigin );

        RectF outRect = new RectF( outRectOrigin );
        Matrix matrix = new Matrix();

        // Shrinks the visible layout rect to 90% around its center, truncated to ints. For
        // example, 0,0,1000,800 becomes 50,40,950,760.
        matrix.postScale( 0.9f, 0.9f, outRectOrigin.centerX(), outRectOrigin.centerY() );
        matrix.mapRect( outRect );

        outRectOrigin.set((int) outRect.left, (int) outRect.top, (int) outRect.right, (int) outRect.bottom );

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();


        // A slotIndex of -1 targets the whole layout rather than one slot.
        if( slotIndex == -1 ) {  // Whole Slot

            PopupMenu popupMenu = new PopupMenu( this.getApplicationContext() );
            popupMenu.setMenuType(this, layout.getType(), SlotManager.sharedInstance().countImageFilledSlot(), true, true );
            // Anchors the popup to a 20x20 box centred on the touch point.
            popupMenu.setShowRect(new Rect( point.x - 10,  point.y - 10, point.x + 10, point.y + 10 ), outRectOrigin );
            popupMenu.setDelegate( this.popupMenuActionHandler );
            popupMenu.setSlotNumber(slotIndex);
            subviewController.addViewOnPopupMenuLayer( popupMenu );
            popupMenu.showAnimate();

            return;

        }


        SlotView slot = SlotManager.sharedInstance().getSlot(slotIndex);
        SlotManager.sharedInstance().selectSlot(slotIndex );

        // Collage and stitch count only filled slots. Other layouts count every slot.
        int itemCount = ( layout.getType() == Layout.LayoutType.Stitch || layout.getType() == Layout.LayoutType.Collage )?
                SlotManager.sharedInstance().countImageFilledSlot() :
                layout.getNumberOfSlots();

        PopupMenu popupMenu = new PopupMenu( this.getApplicationContext() );
        // An image key of 0 is passed as the slot-is-empty flag.
        popupMenu.setMenuType(this.getApplicationContext(), layout.getType(), itemCount, (slot.getImageKey() == 0) );
        popupMenu.setShowRect(new Rect( point.x - 10, point.y - 10, point.x + 10, point.y + 10 ), outRectOrigin);
        popupMenu.setDelegate( this.popupMenuActionHandler );
        popupMenu.setSlotNumber(slotIndex);
        subviewController.addViewOnPopupMenuLayer( popupMenu );
        popupMenu.showAnimate();

    }


    public void saveMenuBackClicked() {

        if (this.saveMenuController.isSaveSizeShown()) {

            this.setToggleEmptyView( false, 0, null );
            this.bottomMenuController.toggleBottomMenu( true );
            subviewController.hideBlurImageView(controller);
            this.saveMenuController.toggleSaveSizeLayout( false );

        }

    }


    @Override
    public void setTextInfo( String info, TextPosition position) {

        Rect outRect = this.getCurrentArea( false );
        float y;

        // Top places the text at 40% of the area's vertical centre. For example, a centre of 1000
        // gives y 400.
        if( position.equals(TextPosition.Top) )
            y = outRect.centerY() * 0.4f;
        else if( position.equals(TextPosition.Bottom) ){

            Rect rectFilter = new Rect(outRect);

            if( inAppBanner != null && !inAppBannerHidden )
                inAppBanner.getGlobalVisibleRect( rectFilter );
            else if( filterListLayout.seekBarLayout != null )
                filterListLayout.seekBarLayout.getGlobalVisibleRect( rectFilter );

            // Sits just above the banner or seek bar at 90% of its top edge, so a top of 1500
            // gives 1350. With neither present, the copied area rect's top is used.
            y = rectFilter.top * 0.9f;

        } else
            y = outRect.centerY() - text_info.getHeight() / 2;

        this.text_info.setY( y );
        this.text_info.setText( info + " " );

    }


    @Override
    public void setToggleEmptyView(boolean visible, float opacity, View.OnTouchListener onTouchListener ) {

        if( visible ) {

            this.empty_view.setAlpha( opacity );

            // Fades in only when hidden. Repeated calls just update alpha and the touch listener,
            // which null clears.
            if( !empty_view.isShown() ) {

                empty_view.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_in ) );
                empty_view.setVisibility( View.VISIBLE );

            }

            this.empty_view.invalidate();
            this.empty_view.setOnTouchListener( onTouchListener );

        } else {

            if( empty_view.isShown() ) {

                this.empty_view.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_out ) );
                // INVISIBLE rather than GONE, so the view keeps its place in the layout.
                this.empty_view.setVisibility( View.INVISIBLE );

            }

        }

    }

}
