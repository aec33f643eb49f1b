package com.privodex.Moldiv.collage.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.social.SocialSaveView;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.animation.SlotShuffleAnimation;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;
import java.util.ArrayList;

/**
 * Hosts the layout editor and acts as the delegate and listener for its slot, deco, save, social
 * and tutorial components.
 */
public class EditActivity extends ControlActivity implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener, FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener {

	public enum EditMode {
		
		Frame,
		Text,
		Stamp
	}
	
	public enum TouchBlockArea {
		
		ALL,
		BottomMenu
	}
	
	public static EditActivity globalAccess;
	public static EditMode current_main_page = EditMode.Frame;

	/**
	 * Offset of a stitch layout, restored on the next edit; 1 when the last layout was not a
	 * stitch.
	 */
	public static int cachedStitchViewOffset = 1;
	public static boolean shouldStitchScroll = true;
	public static String previousLayoutName = new String("Empty");
	
	public static SubviewController subviewController = null;
	
	private RelativeLayout edit_activity_base_layout;
	private RelativeLayout layout_area;
	
	private boolean isBackEnabled = false;
	
	public LayoutViewController controller = null;
	private BottomMenuController bottomMenuController = null;
	
	private DecoLayout deco_layout;
	private ImageView mainTouchBlockerView = null;
	
	private TextSeekbarSpoidView_Indicator spoid_indicator;

	/**
	 * Static, so it outlives this activity instance; it is recycled and cleared once the next
	 * layout has appeared.
	 */
	private static Bitmap cachedScreenShot;
		
	private boolean isPictureLoadFirst;
	
	private SocialViewManager socialViewManager;

	/**
	 * Counts slots set up for the current change animation, compared with the slot count when each
	 * animation ends.
	 */
	int completedSlotAnimationCounter = 0;

	private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
	private boolean keyboardHeightListenerCalled = false;

	// Fades in the social save view, then saves the current layout while reporting progress.
	private void addSocialSaveView(final Bitmap thumbnailImage, final LayoutSaveImageCreator.SaveQuality quality, final AGSize viewSize) 
	{
		// All events are ignored until onSaveFinished ends the ignore, including the whole fade-in
		// and the save.
		GlobalInteraction.beginIgnoringAllEvents();

		final SocialSaveView saveView = new SocialSaveView(getApplicationContext(), edit_activity_base_layout, SocialSaveView.Mode.THUMBNAIL);
		saveView.setLogRouteAndSendFlurry(controller.layout.getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage");
		
		if (quality == LayoutSaveImageCreator.SaveQuality.High)
		{
			saveView.setSubDescriptionString(GlobalResource.getString("save_wait_few_minute"));
		}

		final ArrayList<Animator> animatorList = new ArrayList<>();

		final Runnable completion = new Runnable() {
			
			@Override
            public void run() {

				LayoutSaveImageCreator.saveCurrentLayout(EditActivity.this, controller, quality, viewSize, new ProgressChangeExecutor() {
					
					@Override
					public void execute(int progress) {
						// Progress arrives as 0 to 100 and the view takes 0.0 to 1.0; 45 becomes
						// 0.45.
						saveView.setSaveProgress(progress * 0.01f, true);
					}
					
					@Override
					public void executeWithCompletion(int progress, Runnable runnable) {

						saveView.setSaveProgress(progress * 0.01f, true, runnable);
					}
				}, new LayoutSaveImageCreator.SaveCurrentLayoutCallback() {
					
					@Override
					public void onSaveFinished(Uri uri) {

                        socialViewManager.setOriginalBitmap(EditActivity.this, null, uri, null);
						
						GlobalInteraction.endIgnoringAllEvents();
					}
				});				
			}
		};
		
		new Runnable() {

			@Override
			public void run() {

				// Copies the wrap view's layout params so the save view covers the same area as
				// the layout.
				saveView.setLayoutParams(controller.wrapView.getLayoutParams());
				saveView.setProcessedThumbnail(thumbnailImage, null);
				saveView.setAlpha(0.0f);
				saveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.SHARE_MENU);
				socialViewManager = new SocialViewManager(edit_activity_base_layout, saveView, thumbnailImage);
				socialViewManager.setListener(EditActivity.this);
				
				ObjectAnimator alphaAnimator = GlobalAnimator.getObjectAnimator(saveView, new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1.0f)});
				animatorList.add(alphaAnimator);

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(animatorList);
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {

                        // Saving starts only after the save view has fully faded in.
                        completion.run();
					}
				});
                animatorSet.start();
			}
			
		}.run();
	}
	
	final void afterViewAppear(final Layout targetLayout) 
	{
		subviewController.setScreenShotViewVisibility(View.INVISIBLE);
		
		if (getIntent().hasExtra("SaveActivity")) 
		{
			// When the extra is true, the bottom menu is toggled off.
			if(getIntent().getExtras().getBoolean("SaveActivity") == true)
			{
				bottomMenuController.toggleBottomMenu(false);				
			}
		}
		
		if (cachedScreenShot != null) 
		{
			// The view drops the bitmap before it is recycled, since Android cannot draw a
			// recycled bitmap.
			subviewController.setScreenShotViewImage(null);
			
			cachedScreenShot.recycle();
			cachedScreenShot = null;
		}
		
		final Executor addDecoItem = new Executor() {
			
			@Override
			public void execute() 
			{
				deco_layout.addDecoItems(controller);				
			}
		};
			
		final Executor appearExecutor;
		
		if(isPictureLoadFirst)
		{			
			final Layout.LayoutType layoutType = targetLayout.getType();
			
			appearExecutor = new Executor() {
				
				@Override
				public void execute() {

					// Stitch layouts get their deco items only after the slots have appeared;
					// every other type gets them right after the slot animation starts, below.
					if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

						addDecoItem.execute();
					}
					
					if(layoutType != Layout.LayoutType.Stitch && layoutType != Layout.LayoutType.Collage) {

						// For types other than Stitch and Collage, the popup menu opens at the
						// first slot that holds an image.
						showPopupMenuAtSlot(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());
						PopupMenu.currentPopupMenu.setTouchEnabled(false);
						mainTouchBlock(true, TouchBlockArea.ALL);
					}

					mainTouchBlock(false, TouchBlockArea.ALL);

					if (PopupMenu.currentPopupMenu != null) {

						PopupMenu.currentPopupMenu.setTouchEnabled(true);
					}
					
					if (layoutType == Layout.LayoutType.Collage) {

						AppThread.runAsync(new Runnable() {

							@Override
							public void run() {

								showCollageTutorial(null);
							}

						}, 0.1f);
					}
					
					// The first-load state is only shown once.
					SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(EditActivity.this).edit();
					editor.putBoolean("isPictureLoadFirst", false);
					editor.commit();

					subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
				}
			};
		}
		else 
		{
			final Layout.LayoutType layoutType = targetLayout.getType();

			appearExecutor = new Executor() {
				
				@Override
				public void execute() {
					
					// runOnUiThread runs the unblock at once on the UI thread and posts it from
					// any other thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {                            
							
                            mainTouchBlock(false, TouchBlockArea.ALL);                            
						}
					});
					
					subviewController.showTapHere(getApplicationContext(), controller, true, current_main_page);

					if (layoutType == Layout.LayoutType.Stitch) {
						
						addDecoItem.execute();

					} else if (layoutType == Layout.LayoutType.Collage) {
						
						AppThread.runAsync(new Runnable() {

							@Override
							public void run() {

								showCollageTutorial(null);
							}

						}, 0.1f);
					}
				}
			};
		}
		
		SlotManager.sharedInstance().animateAppearSlotsWithNewImage(targetLayout, controller, new ProgressChangeExecutor() {
			
			@Override
			public void execute(final int progress) {
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
                        
						// Progress 0 shows the load indicator; 100 hides it 500 ms later.
						if (progress == 0)
							subviewController.setLoadProgressVisibility(View.VISIBLE);
							
						subviewController.setLoadProgressValue(progress);
						
						if (progress == 100) {
							
							Handler closeHandler = new Handler() {
								
								@Override
								public void handleMessage(Message msg) {
									
									// subviewController can already be null if cleanUp ran during
									// the delay.
									if (subviewController != null)
										subviewController.setLoadProgressVisibility(View.INVISIBLE);										
								}
							};
							
							closeHandler.sendEmptyMessageDelayed(0, 500);
						}									
					}							
				});					
			}
			
			@Override
			public void executeWithCompletion(int progress, Runnable callback) {
			}
		}, appearExecutor);
			
		// Stitch layouts are handled in appearExecutor instead, so deco items are added once
		// either way.
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {			
			
			addDecoItem.execute();
		}
	}
	
	/*
	 * Returns to the collage screen, remembering the position of the current layout.
	 */	
	private void backToMainActivity() 
	{
		// The current layout's position is written back so the collage screen reopens at the same
		// page and item.
		if(CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {

			int layoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
			// Frame layouts are numbered 20 per page, so layout 45 is item 5 on page 2.
			int selectedFramePage = layoutNumber / 20;
			int selectedFrameItem = layoutNumber % 20;
								
			CollageActivity.selectedFramePagePosition = selectedFramePage;
			CollageActivity.selectedFrameItemPosition = selectedFrameItem;
			CollageActivity.currentFramePagePosition = selectedFramePage;

		} else if(CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

			CollageActivity.shuffledMagazineItemPosition = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
		}
		
		current_main_page = EditMode.Frame;

        // cleanUp must run before finish so the static state reset there is ready for the next
        // activity.
        cleanUp();

		Intent collageIntent = new Intent(getApplicationContext(), CollageActivity.class);
		
		startActivity(collageIntent);
		finish();
		
		overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
	}
	
	/**
	 * Replaces the current layout view with one for targetLayout, blocking touches and back until
	 * the slot animations have been started.
	 */
	private void changeLayoutWithAnimation(Layout targetLayout, boolean updateVariation, boolean shuffleSlot, boolean applyRatio, boolean changeStamps, final Executor completion) 
	{
		subviewController.hideTapHere();
		
		mainTouchBlock(true, TouchBlockArea.ALL);
		
		isBackEnabled = false;
		
		Layout previousLayout = LayoutManager.sharedInstance().getCurrentLayout();
		
		// Each slot's on-screen rectangle (translation plus size) is captured before the shuffle
		// or reset below moves it, so the new layout can animate each slot from where it was.
		final ArrayList<RectF> previousRectArr = new ArrayList<RectF>();
		
		for (int i = 0; i < previousLayout.getNumberOfSlots(); i++) {            

			SlotView slotView = SlotManager.sharedInstance().getSlot(i);
			
            // Missing slots are skipped, so this list can be shorter than the slot count and its
            // indices then no longer match slot numbers.
            if (slotView == null)
                continue;
			
            float translationX = slotView.getTranslationX();
            float translationY = slotView.getTranslationY();
            
            float rectWidth = slotView.getWidth();
            float rectHeight = slotView.getHeight();
            
            previousRectArr.add(new RectF(translationX, translationY, translationX + rectWidth, translationY + rectHeight));
		}
		
		if (shuffleSlot)
			SlotManager.sharedInstance().shuffleSlot();
		else 
			SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
		
		// The deco layout is detached from the old wrap view before that wrap view leaves the
		// hierarchy; it is attached to the new controller in the layout listener below.
		controller.wrapView.removeView(deco_layout.deco_layout);
		layout_area.removeView(controller.wrapView);

		SlotManager.sharedInstance().setSlotDrawingCache(false);
			
		Layout layout = null;
		
        if (targetLayout.getType() == Layout.LayoutType.Magazine) {

			layout = LayoutManager.sharedInstance().selectMagazineLayout(targetLayout.getNumber(), applyRatio);
            
        } else {
            
			// selectLayout is given the layout number minus one, while magazine numbers at 428
			// pass through unchanged.
			layout = LayoutManager.sharedInstance().selectLayout(targetLayout.getNumber() - 1, applyRatio);
        } 
		
		controller = LayoutViewControllerCreator.createLayoutView(EditActivity.this, layout);
		controller.setDelegate(EditActivity.this);            
		controller.setEditArea(EditActivity.this);
		
		// Index 0 puts the new wrap view under every other child of layout_area.
		layout_area.addView(controller.wrapView, 0);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		controller.wrapView.setLayoutParams(lp);
		
		controller.refreshViewSize();
		
		bottomMenuController.setLayoutViewController(controller);
		
		if (updateVariation && layout.getNumberOfVariations() > 0)
			LayoutManager.sharedInstance().applyRandomVariation(layout);
		
		controller.setExecutorForSlotRefreshFinish(new Executor() {
			
			@Override
			public void execute() {

				SlotManager.sharedInstance().allSlotZoomReset();
			}
		});
		
		controller.refreshBackground();
		controller.refreshView();
		
		controller.wrapView.setEventDelegate(EditActivity.this);
		
		// Once the new layout is measured, animate each slot from its previous rectangle.
		controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {

				// The listener removes itself first so the slot animation is set up only once, on
				// the first layout pass.
				OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                deco_layout.changeController(controller);
                deco_layout.addDecoItems(controller);

                Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

                if (changeStamps) {

                    DecoLayout.stamp_layout.removeAllMagazineAttachments();

                    if (layout.getType() == Layout.LayoutType.Magazine)
                        DecoLayout.stamp_layout.addMagazineAttachments(layout.getMagazineAttachments());
                }

                int numberOfSlots = layout.getNumberOfSlots();

                AnimationSet animationSet = new AnimationSet(false);

                // The counter is reset and counted up here while slots are set up, before any
                // animation can end, so end callbacks see the full count.
                completedSlotAnimationCounter = 0;

                for (int i = 0; i < numberOfSlots; i++) {

                    SlotView slotView = SlotManager.sharedInstance().getSlot(i);

                    if(slotView != null) {

                        slotView.setVisibility(View.VISIBLE);
                        completedSlotAnimationCounter++;

                        // A slot with no previous rectangle is shown without animation and
                        // completes at once.
                        if (i >= previousRectArr.size()) {
                            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                            completion.execute();
                            continue;
                        }

                        RectF rectF = previousRectArr.get(i);

                        SlotShuffleAnimation moveAnimation = new SlotShuffleAnimation(slotView, rectF);
                        moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        moveAnimation.setDuration(500);
                        moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {

                                if (completedSlotAnimationCounter >= numberOfSlots) {

                                    subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                                    completion.execute();
                                }

                                Rect slotRect = new Rect();
                                slotView.getGlobalVisibleRect(slotRect);
                            }
                        });

                        slotView.setAnimation(moveAnimation);
                        animationSet.addAnimation(moveAnimation);
                    }
				}

                animationSet.start();

                // Touch blocking is lifted and back is enabled as soon as the animations start,
                // not when they end.
                mainTouchBlock(false, TouchBlockArea.ALL);
				DecoLayout.setInteractionEnabled(true);
				isBackEnabled = true;
			}
		});
	}
	
	
	
	private void cleanUp()
	{
		cleanUp(false);
	}
	
	/**
	 * Guarded by isBackEnabled, which is cleared at once, so a second call returns early. With
	 * changeLayout set, the ratio values in DecoParentLayout are kept.
	 */
	private void cleanUp(boolean changeLayout) {
		
		if (!isBackEnabled)
			return;
		
		isBackEnabled = false;
		
		MemCache.memCache.recycleAll();
		
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		if (layout != null && layout.getType() == Layout.LayoutType.Magazine) {
			
			for (MagazineElement element : layout.getMagazineElements()) {

				element.setIsViewMade(false);
			}
		}
		
		DecoParentLayout.setPrevClipRectHeight();
		
		// Only removed while it has not fired yet.
		if (!keyboardHeightListenerCalled)
			OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, getKeyboardHeightListener);
		
		shouldStitchScroll = true;
		// A stitch layout keeps its scroll offset for the next edit session; any other layout
		// resets it to 1.
		if (controller.layout.getType() == Layout.LayoutType.Stitch)
			cachedStitchViewOffset = controller.view.getStitchOffsetY();
		else 
			cachedStitchViewOffset = 1;
		
		if(PopupMenu.isPopupMenuShowing == true) {
			
			ViewGroup parent = (ViewGroup) PopupMenu.currentPopupMenu.getParent();
			
			if(parent != null) {

				parent.removeView(PopupMenu.currentPopupMenu);
			}			
		}

		subviewController.hideTapHere();
		
		coverWithScreenShot(false);
		
		if (PopupMenu.isPopupMenuShowing)
			PopupMenu.currentPopupMenu.hide();
				
		DecoLayout.deco_item_layout.removeAllViews();
		
		spoid_indicator.removeAllBitmap();
		
		mainTouchBlock(true, TouchBlockArea.ALL);
		
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
		// Controller cleanup runs before its views are emptied and its references are set to null
		// below; nothing may use controller after this method.
		controller.cleanUp();
		
    	controller.view.removeAllViews();
    	controller.wrapView.removeAllViews();
    	
    	// Static references are cleared so this activity is not held after it finishes.
    	globalAccess = null;

		if(LayoutManager.sharedInstance().getCurrentLayout() != null) {

			previousLayoutName = LayoutManager.sharedInstance().getCurrentLayout().getName();

		} else {

			previousLayoutName = String.format("empty");
		}
    	
    	mainTouchBlockerView = null;
    	
    	SlotManager.sharedInstance().setDelegate(null);
    	SlotManager.sharedInstance().setEditArea(null);
    	
		deco_layout.cleanUp(controller);
		deco_layout = null;

		layout_area.removeView(controller.wrapView);
		layout_area = null;
		
		controller.setDelegate(null);
		controller.setEditArea(null);
		controller.wrapView.setEventDelegate(null);
		controller.wrapView = null;
		controller.view = null;
		controller = null;

		ImageManager.sharedInstance().disposeAllPreviewImage();
		
		subviewController.cleanUp();
		subviewController = null;
		
		if (!changeLayout)
			DecoParentLayout.cleanRatioValues();
	}
	
	/**
	 * With getCachedImage false a fresh screenshot replaces the cached one, whose bitmap is
	 * recycled first; with true the cached bitmap is reused as is. A null screenshot leaves the
	 * screenshot view unchanged.
	 */
	private void coverWithScreenShot(boolean getCachedImage) 
	{
		Bitmap screenShot = getCachedImage ? cachedScreenShot : takeScreenShot(false);
		
		if (!getCachedImage) 
		{
			if (cachedScreenShot != null)
			{
				cachedScreenShot.recycle();
				cachedScreenShot = null;
			}
			
			// The blur view is hidden while the cached bitmap is swapped and shown again
			// afterwards.
			subviewController.setBlurImageViewVisibility(View.INVISIBLE);
			
			cachedScreenShot = screenShot;
			
			subviewController.setBlurImageViewVisibility(View.VISIBLE);
		}
		
		if (screenShot != null) {
			
			subviewController.setScreenShotViewImage(screenShot);
			subviewController.setScreenShotViewVisibility(View.VISIBLE);
		}
	}
    
}
