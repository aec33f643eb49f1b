package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.MarketValues;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.List;

public class EditActivity extends JBCActivity implements 
                                SlotManager.SlotManagerDelegate,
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
	
	public enum TouchBlockArea {
		ALL, BottomMenu
	}
	
	public enum DetailEditMode {
		None, Filter, Rotate
	}
    
    private Intent_function intent_function;
    
    public LayoutViewController controller = null; 
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;
    
    private RelativeLayout edit_navi_text_layout;
    private RelativeLayout edit_navi_frame_layout;
    private RelativeLayout edit_navi_stamp_layout;    
    private int curID;
    
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;
    
    private RelativeLayout edit_activity_base_layout;
    
    private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
    private boolean keyboardHeightListenerCalled = false;
    
    private int chanceGetKeyboardH;
    public static int keyboard_h;

	public static SubviewController subviewController = null;

	private RelativeLayout filterListWrapperLayout;
    private FilterThemeLayout filterListLayout;

    private static Bitmap cachedScreenShot;

    private InAppBanner inAppBanner;
    private boolean inAppBannerHidden;
    private DecoLayout deco_layout;

    /**
     * cachedScreenShot is static, so it outlives this activity instance. With useCache it may be
     * null, and then the screenshot view is left untouched.
     */
    private void coverWithScreenShot(boolean useCache) {

        Bitmap screenShot;
        if (useCache)
            screenShot = cachedScreenShot;
        else {
            screenShot = takeScreenShot(false);

            // Only one cached screenshot is kept. The previous bitmap is recycled before the new
            // one replaces it.
            if (cachedScreenShot != null) {
                cachedScreenShot.recycle();
                cachedScreenShot = null;
            }
            subviewController.setBlurImageViewVisibility(View.INVISIBLE);
            cachedScreenShot = screenShot;
            subviewController.setBlurImageViewVisibility(View.VISIBLE);
        }

        if (screenShot != null) {
            subviewController.setScreenShotViewImage(screenShot);
            subviewController.setScreenShotViewVisibility(View.VISIBLE);
        }
    }

	/**
	 * Returns null for any index without a case, so callers must pass one of the five handled
	 * indexes before calling show().
	 */
	private Dialog createDialog(Common.DialogIndex index) {
		return createDialog(index, null);
	}
	
	private Dialog createDialog(Common.DialogIndex index, DialogInterface.OnClickListener confirmListener) {
		
		Dialog dialog;

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		switch (index) {
			case SDCard:
				dialog = alert.setTitle(getString(R.string.and_main_sdcard_title))
                            .setMessage(getString(R.string.and_main_sdcard_msg))
                            .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After dismissing, the app cleans up, finishes and kills its
                                    // own process, so it does not keep running without storage.
                                    dialog.dismiss();
                                    cleanUp();
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).create();
				break;
			case Save_RateReview:
				// Cancelling only closes the dialog.
				dialog = alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog)
									{
										
									}
								})
								.setMessage(getString(R.string.rate_review_message)).setPositiveButton(
										getString(R.string.jb_m_ok),
										new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog,
													int which)
											{
												Uri uri = Uri.parse(MarketValues.getRateReviewLink());
												Intent i = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(i);
												
												dialog.dismiss();
											}
										}).setNegativeButton(getString(R.string.jb_m_cancel),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										}).create();
				break;
			case UpgradePack:
				dialog = alert
							.setTitle(getString(R.string.jbiap_s_complete_service))
							.setMessage(getString(R.string.jbiap_l_complete_service))
							.setPositiveButton(getString(R.string.jb_m_ok),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									}).create();

				break;
            case FilterPack:
                dialog = alert
                            .setTitle(getString(R.string.jbiap_s_complete_service))
                            .setMessage(getString(R.string.jbiap_l_complete_service))
                            .setPositiveButton(getString(R.string.jb_m_ok),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }).create();

                break;
			case NETWORK_DISCONNECTED:
				dialog = alert.setMessage(getString(R.string.jb_l_error_service))
						.setPositiveButton(getString(R.string.jb_m_ok),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										dialog.dismiss();										
									}
						}).create();
				break;
			default:
				dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Resets the current layout, then slot positions, filters and rotations, before animating the
	 * change, so the animation starts from the reset state.
	 */
	private void doAdjustmentReset(final Executor completion) {
		
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

		int resetLayoutNumber;
		
		if ( currentLayout.getType() == Layout.LayoutType.Magazine ) {
			resetLayoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
			// A value of -1 means no reset target was recorded.
			if ( resetLayoutNumber == -1 ) {
				LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
			}
			currentLayout = LayoutManager.sharedInstance().selectMagazineLayout(resetLayoutNumber, false);
		}
		else {
			resetLayoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
			if (resetLayoutNumber == -1) {
				// The fallback passes getNumber() minus one, e.g. layout number 3 reselects with
				// 2.
				resetLayoutNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber()-1;
			}
            currentLayout = LayoutManager.sharedInstance().selectLayout(resetLayoutNumber, false);
		}

		SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
		SlotManager.sharedInstance().allSlotFilterReset();
		SlotManager.sharedInstance().allSlotRotateReset();
		changeLayoutWithAnimation(currentLayout, false, false, false, currentLayout.getType() == Layout.LayoutType.Magazine, completion);
		
		bottomMenuController.resetBGListAdapter();
		
		// If the shuffle banner is up, it is hidden and its touch block released, so the main menu
		// becomes usable again.
		if (subviewController.isInAppBannerShown()) {
			subviewController.setShuffleTouchBlockOn(false);
			subviewController.hideInAppBanner();
			subviewController.setMainBottomMenuHidden(false, true);
		}
		subviewController.resetShuffleCount();

		// There is nothing left to reset, so the button is disabled.
		subviewController.setAdjustResetButtonEnabled(false);
	}    
    
    /**
     * Input is blocked from the first line on, and this method never lifts the block itself.
     * chanceGetKeyboardH is reset on every call, so the count of oversized readings starts fresh
     * each time. Once a height is stored in the static keyboard_h, every later call, in this or
     * any other instance, skips measuring and notifies the text layout at once.
     */
    private void getKeyboardHeight() {
        
        JBCInteraction.beginIgnoringAllEvents();
        
        chanceGetKeyboardH = 0;
        
    	if (keyboard_h != 0) {
            DecoLayout.text_layout.keyboard_size_handler.sendEmptyMessage(0);
            return;
        }
        
        getKeyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	
            	// Once a height is known, the listener unregisters itself but still measures this
            	// last pass.
            	if (keyboard_h != 0) {
            		OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
            		keyboardHeightListenerCalled = true;
            	}
            	
                Rect r = new Rect();
                edit_activity_base_layout.getRootView().getWindowVisibleDisplayFrame(r);
                int screenHeight = edit_activity_base_layout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button. 
                // if keypad is shown, the r.bottom is smaller than that before. 
                int keypadHeight = screenHeight - r.height();
                
                // Readings below a quarter of the display height are ignored, e.g. under 480 on a
                // 1920 display. They mean the keyboard is not up yet, and nothing is stored.
                if (keypadHeight < getResources().getDisplayMetrics().heightPixels / 4)
                	return;
                
                // a very large value may be inaccurate; wait a few more layout passes before accepting it
                if (keypadHeight >= screenHeight * 0.7f) {
                	
                	// Readings of 70% of the screen or more are accepted only on the fifth such
                	// layout pass. Earlier passes return without storing anything.
                	chanceGetKeyboardH++;
                
                	if (chanceGetKeyboardH < 5)
                		return;
                }
                
                // Each accepted pass overwrites keyboard_h and sends another message, so the
                // handler can be notified more than once.
                keyboard_h = keypadHeight;
                
                DecoLayout.text_layout.keyboard_size_handler.sendEmptyMessage(0);
            }
        };
        
        edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(getKeyboardHeightListener);
        
    }
    
    private View getSelectedNaviView(int menuID) {
    	
    	View selectedNaviView = null;
    	
    	switch(menuID) {
    		case R.id.menu_frame:
    			selectedNaviView = edit_navi_frame_layout;
    			break;
    		case R.id.menu_text:
    			selectedNaviView = edit_navi_text_layout;
    			break;
    		case R.id.menu_stamp:
    			selectedNaviView = edit_navi_stamp_layout;
    			break;
    	}
    	
    	return selectedNaviView;
    }    
    
    
    /**
     * The hidden flag and the visibility change come only when the animation ends. While it runs,
     * inAppBannerHidden is still false.
     */
    private void hideInAppBanner(boolean useAnim) {
		
		JBAnimator.animateViews((useAnim ? 0.4f : 0.0f), new JBAnimator.AnimatorsCallback() {
					
					@Override
					public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> list) {

		                // The slide starts at the seek bar height when the bar is not visible,
		                // otherwise at 0. It ends one banner height plus the list height lower.
		                float from = filterListLayout.seekBarLayout.getHeight();
		                if (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE)
		                	from = 0.0f;
		                
		                float to = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER) + filterListLayout.getHeight();
						vvhList.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(from, to)));
					}
		}, new Runnable() {
					
					@Override
					public void run() {
						inAppBannerHidden = true;
						inAppBanner.setVisibility(View.INVISIBLE);
					}
		});	

    }
        
    /**
     * The banner is created only while the filter pack is not owned. Otherwise inAppBanner stays
     * null, and callers must check for that.
     */
    private void initInAppView() {
    	inAppBannerHidden = true;
        
		if (!JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
			inAppBanner = InAppBanner.getBanner(this, InAppBanner.Type.FILTER);
			int height = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
			RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			inAppBanner.setLayoutParams(pm);
			inAppBanner.setVisibility(View.INVISIBLE);
			inAppBanner.setOnClickListener(new View.OnClickListener() {
				
									@Override
									public void onClick(View v) {
										createAndShowShopView("Filters", "moldiv.iap002.effect");
									}
			});
			
			// Index 0 makes the banner the first child, so it is drawn beneath the filter list.
			filterListWrapperLayout.addView(inAppBanner, 0);
		}        
    }
    
    
    private void layoutAreaSetting() {
    	
    	setTopNavigation();

    	if ( JBDevice.getScreenType().isTablet() ) {
            refreshLoadProgressBarSize();
    	}
    	else {
    		Rect currentArea = getCurrentArea(false);
            // On phones the progress bar is 75% of the area width, e.g. 810 of 1080. It sits 10 dp
            // above the area's vertical center.
            RelativeLayout.LayoutParams loadProgressParam = new RelativeLayout.LayoutParams((int)(currentArea.width() * 0.75f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            loadProgressParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

            subviewController.setLoadProgressParam(loadProgressParam);
            subviewController.setLoadProgressTranslationY(currentArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
    	}

        // set the bottom menu area
        bottomMenuController = new BottomMenuController(this);
        bottomMenuController.setDelegate(this);
        bottomMenuController.setEditArea(this);
        bottomMenuController.setTextInfoListener(this);
        
        // On API 16 and up, a true SaveActivity extra opens the bottom menu at start.
        if ( Build.VERSION.SDK_INT >= 16 ) {
            if ( getIntent().hasExtra("SaveActivity") ) {
                if ( getIntent().getExtras().getBoolean("SaveActivity") ) {
                    bottomMenuController.toggleBottomMenu(true);
                }
            }
        }

        // set the deco layout(text, stamp, filter frame)
        deco_layout = new DecoLayout(getApplicationContext());        
        deco_layout.setDelegate(this);
        deco_layout.setStampUpgradeDelegate(this);
        
        // add submenus
        refreshBottomSubMenu();
    	
    	// Everything in this block is deferred. filterListLayout, filterListWrapperLayout,
    	// saveMenuController and inAppBanner stay null until it runs, so code reached earlier must
    	// not touch them.
    	JBThread.runAsync(() -> {

			// A failure in setLayoutArea is only logged, so the filter list and save menu are
			// still built.
			try {
				setLayoutArea();
			} 
			catch(Exception e) {
				e.printStackTrace();
			}

			filterListLayout = new FilterThemeLayout(EditActivity.this, EditActivity.this);
			JBSize<Integer> filterListSize = filterListLayout.getThemeLayoutSize();
			RelativeLayout.LayoutParams filterLayoutParam = new RelativeLayout.LayoutParams( filterListSize.width.intValue(), filterListSize.height.intValue());
			filterLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			filterLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			filterListLayout.setLayoutParams(filterLayoutParam);

			LinearLayout.LayoutParams filterListWrapperParam = new LinearLayout.LayoutParams(filterListSize.width.intValue(), filterListSize.height.intValue());
			filterListWrapperLayout = (RelativeLayout) findViewById(R.id.filter_list_view);
			filterListWrapperLayout.setLayoutParams(filterListWrapperParam);
			filterListWrapperLayout.addView(filterListLayout);
			
			saveMenuController = new SaveMenuController(EditActivity.this, controller);
			saveMenuController.setDelegate(EditActivity.this);
            // The empty view is hidden unless the activity was started with SaveActivity set to
            // true.
            if ( !(getIntent().hasExtra("SaveActivity") && getIntent().getBooleanExtra("SaveActivity", false)) ) {
                setToggleEmptyView(false, 0.0f, null);
            }

			// This must come after filterListWrapperLayout is looked up, because the banner is
			// added into that wrapper.
			initInAppView();
    	}, 0.001f);
    }
    

    /**
     * The tag on edit_navi_frame_layout records the last selected menu for all three menus, and
     * reselecting the same menu returns early. The tag must be non-null before the first call.
     */
    private void naviToggle(int menuID) {
    	View naviView = getSelectedNaviView(menuID);

        Layout.LayoutType currentLayoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

    	switch(menuID) {
    		case R.id.menu_frame:
    			if (edit_navi_frame_layout.getTag().equals(R.id.menu_frame))
    				return;
    			
    			edit_navi_frame_layout.setTag(R.id.menu_frame);

                if ( currentLayoutType == Layout.LayoutType.Collage ) {
                    deco_layout.changeMenuAnimation(300);
                }
    			break;
    		case R.id.menu_text:
    			if (edit_navi_frame_layout.getTag().equals(R.id.menu_text))
    				return;
    					
    			edit_navi_frame_layout.setTag(R.id.menu_text);

				if ( currentLayoutType != Layout.LayoutType.Stitch ) {
					deco_layout.changeMenuAnimation(100);
				}
    			break;
    		case R.id.menu_stamp:
    			if (edit_navi_frame_layout.getTag().equals(R.id.menu_stamp))
    				return;
    			
    			edit_navi_frame_layout.setTag(R.id.menu_stamp);

				if ( currentLayoutType != Layout.LayoutType.Stitch ) {
					deco_layout.changeMenuAnimation(200);
				}
    			break;
    	}
    	
    	// Menu IDs other than frame, text and stamp end here without any animation.
    	if (naviView == null)
    		return;
    	
    	curID = naviView.getId();
    	
		final Animation push_in = AnimationUtils.loadAnimation(this, R.anim.mainnavi_toggle);
		push_in.setDuration(400);
		push_in.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}
			public void onAnimationRepeat(Animation a) {
			}
			// The navi view is shown only for the 400 ms of the push animation, then hidden again.
			public void onAnimationEnd(Animation a) {
				push_in.setAnimationListener(null);
				naviView.setVisibility(View.INVISIBLE);
				naviView.clearAnimation();
			}
		});
		
		naviView.setVisibility(View.VISIBLE);
		naviView.startAnimation(push_in);
    }

    /**
     * Touch stays blocked until the slot has zoomed out. A slot must be selected when this is
     * called.
     */
    private void onFilterCancel() {
        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlot.restoreFilterState();
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();
        currentDetailEditMode = DetailEditMode.None;
        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });
        filterListLayout.showHideShuffleButton(false);

        // The filter list is released and the banner hidden only after the bottom menu has
        // switched back to Main.
        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {

            @Override
            public void run() {
                filterListLayout.release();

                if (inAppBanner != null && !inAppBannerHidden) {
                    inAppBanner.setVisibility(View.INVISIBLE);
                    inAppBannerHidden = true;
                }
            }
        });
    }

    private void onGrantedCameraPermission(final int slotNumberForCameraIntent) {
        if( ! Util.CheckSDCardState() ) {
            createDialog(Common.DialogIndex.SDCard).show();
        }

    	else {
    		
    		// The slot number is stored in a static field before the camera starts, so the result
    		// can be matched to its slot.
    		Intent_function.slotNumberForCameraIntent = slotNumberForCameraIntent;

            // The camera intent is requested 100 ms later, through a handler on the current
            // thread's looper.
            new Handler() {
    			@Override
    			public void handleMessage(Message msg) {

    				Intent intent = intent_function.getCameraIntent();

    				if( intent != null ) {
                        // This request code identifies the camera result when it comes back.
                        startActivityForResult(intent, 1004002);

    				} else {
    					Toast toast = Toast.makeText(getApplicationContext() , getString( R.string.and_main_camera_hasnocamera ), Toast.LENGTH_SHORT);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
    				}
    			}
    		}.sendEmptyMessageDelayed(0, 100);
    	}    	
    }

    /**
     * The preview size is passed along. This editor is then cleaned up and finished, so it does
     * not remain behind the stamp screen.
     */
    private void onGrantedReadPermission() {
        Intent newIntent = new Intent(getApplicationContext(), PhotoStampActivity.class);
        newIntent.putExtra("PreviewW", controller.view.getWidth());
        newIntent.putExtra("PreviewH", controller.view.getHeight());
        startActivity(newIntent);

        cleanUp();

        finish();
    }
}
