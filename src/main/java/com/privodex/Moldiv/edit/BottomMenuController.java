/*
 * Runs the edit screen's bottom menus: it finds the menu views in the activity, attaches touch and
 * click listeners that pass button ids to a BottomMenuControllerDelegate, and animates whole menu
 * areas in and out by BottomMenuMode. The constructor wires the main, sub, filter and rotate
 * buttons. initSubLayout must then be called to build the frame and background panels and the
 * paged pattern grids, and setDelegate, setEditArea and setTextInfoListener supply collaborators
 * the handlers use later. A mode switch goes through changeBottomMenu, which hides the current
 * mode's menu with setMenuHidden and shows the new one when the hide animation ends. Opening or
 * closing the frame/background panel rescales the layout view to fit the edit area and blocks
 * activity touches meanwhile. Background paging and selection state sits in static fields, and the
 * static Common.isAnimationWorking flag makes several handlers ignore input while an animation
 * runs.
 */
package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.edit.EditActivity.TouchBlockArea;
import com.privodex.Moldiv.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.edit.sub.BgIndexList;
import com.privodex.Moldiv.edit.sub.EditSubLayoutBG;
import com.privodex.Moldiv.collage.edit.EditArea;
import com.privodex.Moldiv.collage.edit.sub.EditSubLayoutFrame;
import com.privodex.Moldiv.collage.edit.sub.HorizontialIndicatorBgListAdapter;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate.TextPosition;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout.LayoutBGType;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.inapp.InAppBanner.Type;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Common.DialogIndex;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.MarketValues;
import com.privodex.Moldiv.others.MarketValues.MarketType;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.SystemStringSize;
import com.privodex.util.animation.AnimationCreator;
import com.privodex.util.animation.MenuAppearAnimation;
import com.privodex.util.animation.MenuDisappearAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBAnimator.AnimatorsCallback;
import com.privodex.lib.others.JBAnimator.ViewValuesHolder;
import com.privodex.lib.others.JBDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives page-icon clicks and spoid touch-down events from EditSubLayoutBG through the two
 * interfaces it implements; initSubLayout registers this instance for both.
 */
public class BottomMenuController implements EditSubLayoutBG.PageIconListener, EditSubLayoutBG.TouchDownSpoidListener {
	
	/**
	 * The five main menu buttons; setFrameSubMenuPosition uses the centres of menu_toMain and
	 * menu_save to size the frame sub menu.
	 */
	private ImageView menu_toMain,
	 				  menu_frame, 
	 				  menu_text,
	 				  menu_stamp,
					  menu_save;
	private final static String TAG = "BottomMenuController";
	
	/**
	 * Starts at Main. changeBottomMenu, frameSubOn and frameSubOff update it, and toggleBottomMenu
	 * passes it to setMenuHidden to choose which menu area to animate.
	 */
	BottomMenuMode currentMode = BottomMenuMode.Main;
	
	private RelativeLayout menu_sub_layout,
						   edit_mainSub_frame_layout;
	
	private LinearLayout edit_mainSub_frame,
						 edit_mainSub_text,
						 edit_mainSub_stamp,
						 edit_sub_frame_frame,
						 edit_sub_frame_bg,
						 mainSub_Frame_frame_layout,
						 mainSub_Frame_bg_layout,
						 filter_apply_layout;
	
	private TextView mainSub_Frame_frame_text, mainSub_Frame_bg_text;
	
	/**
	 * The pager shows one page per GridView from either free_bg_list or premium_bg_list, depending
	 * on which MyPagerAdapter it currently holds.
	 */
	private ViewPager bg_viewPager;
	private HorizontalListView bg_indicator_list;
	private HorizontialIndicatorBgListAdapter bg_indicator_adapter;
	/**
	 * Filled by getBgList during setSubLayout or setSubLayoutForTablet; the lists only ever grow,
	 * and MyPagerAdapter reuses their grids rather than rebuilding them.
	 */
	private ArrayList<GridView> free_bg_list = new ArrayList<GridView>();
	private ArrayList<GridView> premium_bg_list = new ArrayList<GridView>();
	private RelativeLayout sub_layout;
	private MyPagerAdapter free_bg_adapter, premium_bg_adapter;
	
	/**
	 * Both are created in initSubLayout and stay null until then, so cleanUp,
	 * setConfigurationChange and setLayoutViewController need initSubLayout to have run first.
	 */
	public EditSubLayoutFrame editSubLayoutFrame = null;
	public EditSubLayoutBG editSubLayoutBG = null;
	
	/**
	 * Static, so the chosen tab outlives this controller; the sub-layout setup reads it to pick
	 * the pager's first adapter, and onPageIconClick updates it.
	 */
	public static boolean isPremiumPage = false;
	
	/**
	 * Last page viewed in each tab; onPageIconClick saves the outgoing tab's page here and
	 * restores the incoming tab's page from here.
	 */
	public static int free_page_position = 0;
	public static int premium_page_position = 0;
	
	/**
	 * Page of the most recent pattern click in each tab, written by bgItemListener.
	 */
	public static int free_page_selected_position = 0;
	public static int premium_page_selected_position = 0;
	
	/**
	 * Current page of whichever adapter the pager holds; it indexes free_bg_list or
	 * premium_bg_list and feeds the 1-based pattern number shown to the user.
	 */
	public static int selectedBgPagePosition = 0;
	
	/**
	 * -1 means nothing selected in that tab. A pattern click sets its own tab's index and resets
	 * the other to -1; onTouchSpoidDown and resetBGListAdapter clear them.
	 */
	public static int free_item_position = -1;
	public static int premium_item_position = -1;

	private Activity activity = null;
	
	private BottomMenuControllerDelegate delegate = null;
	private InAppBanner inAppBanner = null;
	/**
	 * Set while the animated hide of the banner runs, so a second animated hide during the 0.4 s
	 * slide is ignored; the completion callback clears it.
	 */
	private boolean isInAppBannerAnimating = false;
	/**
	 * True when the last pattern click came from the premium tab; frameSubOff reads it to decide
	 * whether a pattern the user does not own must be replaced on close.
	 */
	private boolean isSetPremiumItem;
	private EditArea editArea = null;
	private TextInfoDelegate textInfoDelegate = null;
	
	/*
	 * Pager Listener
	 */
	private OnPageChangeListener bgPagerListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Reads the pager's current item, refreshes the indicator, then refreshes only the
			// grid for that page, taken from the list matching the adapter the pager holds.
			selectedBgPagePosition = bg_viewPager.getCurrentItem();
			bg_indicator_adapter.notifyDataSetChanged();
			
			if (bg_viewPager.getAdapter() == free_bg_adapter) {
				((BackgroundListAdapter) free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
			} else {
				((BackgroundListAdapter) premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		
		@Override
		public void onPageScrollStateChanged(int state) { }
	};
	
	/*
	 * Touch Listener
	 */
    private OnTouchListener frameMenu_listener = new OnTouchListener() {
    	
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		// The listener sits on the parent edit_mainSub_frame, so it hit-tests raw screen
    		// coordinates against each child's global visible rect to find which of the two
    		// buttons the finger is over.
    		int touch_x = (int) event.getRawX();
			int touch_y = (int) event.getRawY();
    	
    		Rect tmp_frame = new Rect(), tmp_bg = new Rect();
    		mainSub_Frame_frame_layout.getGlobalVisibleRect(tmp_frame);
    		mainSub_Frame_bg_layout.getGlobalVisibleRect(tmp_bg);
    		
    		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				// On down, only the button under the finger is dimmed to 0.6 alpha; a touch
				// outside both buttons leaves both untouched.
				if (tmp_frame.contains(touch_x, touch_y)) {
					mainSub_Frame_frame_layout.setAlpha(0.6f);
					
				} else if (tmp_bg.contains(touch_x, touch_y)) {
					mainSub_Frame_bg_layout.setAlpha(0.6f);
				}
				
				break;

			case MotionEvent.ACTION_MOVE:
				// While moving, the button under the finger is dimmed, and leaving both rects
				// restores full alpha on both, which gives press feedback that cancels when the
				// finger slides away.
				if (tmp_frame.contains(touch_x, touch_y)) {
					mainSub_Frame_frame_layout.setAlpha(0.6f);
					
				} else if (tmp_bg.contains(touch_x, touch_y)) {
					mainSub_Frame_bg_layout.setAlpha(0.6f);
					
				} else {
					mainSub_Frame_frame_layout.setAlpha(1.0f);
					mainSub_Frame_bg_layout.setAlpha(1.0f);
				}
				
				break;

			// On up, both buttons return to full alpha first; a click fires only if the finger
			// lifted inside a button, and the delegate hears of it before frameSubOn opens the
			// matching panel.
			case MotionEvent.ACTION_UP:
				mainSub_Frame_frame_layout.setAlpha(1.0f);
				mainSub_Frame_bg_layout.setAlpha(1.0f);
				
				if (tmp_frame.contains(touch_x, touch_y)) {
					
					if (delegate != null) {
						delegate.onFrameSubMenuClick(mainSub_Frame_frame_layout.getId());
					}
					
					frameSubOn(mainSub_Frame_frame_layout.getId());	
				} else if (tmp_bg.contains(touch_x, touch_y)) {
					
					if (delegate != null) {
						delegate.onFrameSubMenuClick(mainSub_Frame_bg_layout.getId());
					}
					
					frameSubOn(mainSub_Frame_bg_layout.getId());
				}
				break;

			default:
				break;
			}
    		
    		// Consumes every event so the move and up events of the same gesture keep arriving
    		// here.
    		return true;
    	}
    };
	
	/**
	 * Hold the id of the last touched filter or rotate button. The touch listeners write them
	 * before feeding the GestureDetector, because onSingleTapUp receives no view and reads the id
	 * from here.
	 */
	private int filterMenuButtonID = 0;
    
    private int rotateMenuButtonID = 0;
	
	/**
	 * Guard flag set and cleared by frameSubOn and frameSubOff against re-entry; the public
	 * isSubMenuOn() method checks sub_layout visibility instead and does not read this field.
	 */
	private boolean isSubMenuOn = false;
	
	/**
	 * Store button and its container, looked up in the constructor; toggleIAPLayout shows and
	 * hides the container.
	 */
	private ImageView edit_buy_bg;
	private RelativeLayout edit_bg_buy_layout;
	
	/*
	 * Delegate
	 */
	public interface BottomMenuControllerDelegate {

		/*
		 * Main menu Button
		 */
		public void onMainMenuButtonClick(int id);
		
		/*
		 * Frame sub menu click
		 */
		public void onFrameSubMenuClick(int id);
		
		/*
		 * Text Remove Button Long Click
		 */
		public void onTextRemoveButtonLongClick(int id);
		
		/*
		 * Rotate
		 */
		public void onRotateMenuButtonClick(int id);
		/**
		 * Mirror the SeekBar tracking callbacks; the straighten slider calls the changed callback
		 * only for user changes and only when a delegate is set.
		 */
		public void onRotateStraigtenSliderBegin(SeekBar seekBar);
		public void onRotateStraigtenSliderChanged(SeekBar seekBar, int progress, boolean fromUser);
		public void onRotateStraigtenSliderEnd(SeekBar seekBar);
		
		/*
		 * Pattern
		 */
		public void onPatternItemClick(int pageIndex, int selectedCategoryIndex, int selectedItemIndex);
		/**
		 * The item click callback receives 100 as pageIndex for the free tab and 200 for the
		 * premium tab, followed by the page and the position within that page.
		 */
		public void onPatternCategoryClick(int pageIndex);
		
		public void onPhotoBGButtonClick();
		
		/**
		 * frameSubOn, frameSubOff, getLayoutViewScale and refreshLayoutViewScale call this to
		 * reach the layout view they lock and scale.
		 */
		public LayoutViewController getLayoutViewController();
		
		/*
		 * Filter
		 */
		public void onFilterMenuButtonClick(int id);
		public void onFilterOpacitySliderBegin(SeekBar seekBar);
		public void onFilterOpacitySliderChanged(SeekBar seekBar, int progress, boolean fromUser);
		public void onFilterOpacitySliderEnd(SeekBar seekBar);
		/**
		 * Receives the id of either the single-slot or the all-slots label, whichever the finger
		 * was lifted over.
		 */
		public void onFilterEffectTypeButtonClick(int id);
		/**
		 * Called with true when the compare button is pressed and false when it is released.
		 */
		public void onFilterCompareTouched(boolean touched);
	}
	
	/*
	 * Initialize
	 */
	public BottomMenuController(EditActivity activity) {
		// Stored first because every setup call below finds its views through it; the activity's
		// content must already contain those ids, since the found views are dereferenced at once.
		this.activity = activity;
		
		/*
		 * 메인 메뉴 버튼 설정
		 */
		setMainMenuButton();
		
		/*
		 * 메인 세부 메뉴 버튼 설정
		 */
		setMainSubButton();
		
		/*
		 * 필터 메뉴 버튼 설정
		 */
		setFilterMenuButton();
		
		/*
		 * 회전 메뉴 버튼 설정
		 */
		setRotateMenuButton();
		
		/*
		 * 저장 메뉴 버튼 설정
		 */
		setSaveMenuButton();
		
		// The buy layout consumes its touches only to toggle the pressed look of edit_buy_bg.
		edit_bg_buy_layout = (RelativeLayout)activity.findViewById(R.id.edit_bg_buy_layout);
		edit_buy_bg = (ImageView)activity.findViewById(R.id.edit_buy_bg);
		
		// 스토어 버튼
		edit_bg_buy_layout.setOnTouchListener(buy_listener);
	}
	
	private OnTouchListener buy_listener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down marks the image selected and up clears it; returning true keeps the up event
			// coming to this listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				edit_buy_bg.setSelected(true);
				break;
				
			case MotionEvent.ACTION_UP:
				Rect tmp = new Rect();
				v.getGlobalVisibleRect(tmp);
				int touch_x = (int) event.getRawX();
    			int touch_y = (int) event.getRawY();
    			
    			tmp.contains(touch_x, touch_y);
				
    			edit_buy_bg.setSelected(false);
    			
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Create Dialog
	 * @param index
	 * @return
	 */
	private Dialog createDialog(DialogIndex index){
		
	   // Only BgPack builds a dialog, a one-button notice whose button just dismisses it; every
	   // other index returns null, so callers must not call show on other results.
	   switch(index){
		
		case BgPack:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.jbiap_s_complete_service));
			builder.setMessage(activity.getString(R.string.jbiap_l_complete_service));
			builder.setPositiveButton(activity.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			return builder.create();
			
		default:
			return null;
	   } 
	}
	
	private void getBgList(int bg_menu, int col_count, int top_margin, int margin_padding, int imageWidth, int gap_lr) {
		// Builds one GridView per page of the given background menu. 100 fills free_bg_list; any
		// other value fills premium_bg_list with adapter type 200. It appends, so a second call
		// for the same menu adds duplicate pages.
		int page_count = BgIndexList.getBGpageCount(bg_menu);
		GridView bg_gridView_temp;
		
		// The two branches differ only in the adapter type passed to BackgroundListAdapter and in
		// the list they fill.
		if (bg_menu == 100) {
			for (int i = 0 ; i < page_count ; i++){
				
				bg_gridView_temp = new GridView(activity);
				bg_gridView_temp.setNumColumns(col_count);
				
				// set Selector
				StateListDrawable tmpDrawable = new StateListDrawable();
	            // An empty StateListDrawable draws nothing, so the grid shows no built-in press or
	            // selection highlight; BackgroundListAdapter is left to draw selection.
	            bg_gridView_temp.setSelector(tmpDrawable);
				
				bg_gridView_temp.setAdapter(new BackgroundListAdapter(activity, 100, i, imageWidth));
				// The side padding centres the fixed columns across the page width, and the top
				// padding places the rows vertically.
				bg_gridView_temp.setPadding(margin_padding, top_margin, margin_padding, 0);
				bg_gridView_temp.setVerticalScrollBarEnabled(false);
				bg_gridView_temp.setHorizontalScrollBarEnabled(false);
				
				bg_gridView_temp.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Consuming MOVE keeps the grid from scrolling its own content; other
						// actions return false, so taps still reach onItemClick.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							return true;
						}
						return false;
					}
				});
				
				bg_gridView_temp.setOnItemClickListener(bgItemListener);
				free_bg_list.add(bg_gridView_temp);
			}
		} else {
			for (int i = 0 ; i < page_count ; i++){
				
				bg_gridView_temp = new GridView(activity);
				bg_gridView_temp.setNumColumns(col_count);
				
				// set Selector
				StateListDrawable tmpDrawable = new StateListDrawable();
	            bg_gridView_temp.setSelector(tmpDrawable);
				
				bg_gridView_temp.setAdapter(new BackgroundListAdapter(activity, 200, i, imageWidth));
				bg_gridView_temp.setPadding(margin_padding, top_margin, margin_padding, 0);
				bg_gridView_temp.setVerticalScrollBarEnabled(false);
				bg_gridView_temp.setHorizontalScrollBarEnabled(false);
				
				bg_gridView_temp.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							return true;
						}
						return false;
					}
				});
				
				bg_gridView_temp.setOnItemClickListener(bgItemListener);
				premium_bg_list.add(bg_gridView_temp);
			}
		}
	}
	
	/**
	 * Horizontal padding for tablet sub menus: 30% of the screen width in landscape and 20% in
	 * portrait, so a 1280 px landscape width gives 384 px.
	 */
	private int getSubMenuPadding() {
		
		int padding;
		if (activity.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			
			padding = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.3f);
			
		} else {
			
			padding = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.2f);
			
		}
		
		return padding;
	}
	
	/**
	 * Fires the rotate callback on a single tap, using rotateMenuButtonID, which the touch
	 * listener set just before feeding the event in.
	 */
	class RotateButtonListener extends GestureDetector.SimpleOnGestureListener{
         
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	
        	if (delegate != null) {
        		delegate.onRotateMenuButtonClick(rotateMenuButtonID);
        	}
        	
            return true;
        }
    }
	
	/**
	 * Same pattern as the rotate listener, reporting filterMenuButtonID on a single tap.
	 */
	class FilterButtonListener extends GestureDetector.SimpleOnGestureListener{
         
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	
        	if (delegate != null) {
        		
            	delegate.onFilterMenuButtonClick(filterMenuButtonID);
            	
            }
        	
            return true;
        }
    }
	
	/**
	 * Does nothing when there is no banner. The animated path slides it down by a banner height
	 * over 0.4 s and then sets it GONE; the immediate path sets GONE right away.
	 */
	private void hideInAppBanner(boolean animated) {
		if (inAppBanner != null) {
			
			if (animated) {
				if (!isInAppBannerAnimating) {
					isInAppBannerAnimating = true;
				
					JBAnimator.animateViews(0.4f, new AnimatorsCallback() {
						
						@Override
						public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> animators) {
							// Translates from 0 to the banner height, which moves the banner down
							// out of its slot before it disappears.
							float tmpHeight = InAppBanner.getBannerHeight(Type.FILTER);
							
							vvhs.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(0, tmpHeight)));
						}
						
						@Override
						public void animatorsCompleted(boolean isCanceled) {
							super.animatorsCompleted(isCanceled);
							
							// GONE rather than INVISIBLE, so the hidden banner takes no space in
							// edit_sub_frame_bg.
							inAppBanner.setVisibility(View.GONE);
							
							// Cleared whether the animation finished or was cancelled, so later
							// hides are not blocked forever.
							isInAppBannerAnimating = false;
						}
					});
				}
			}
			else {
				inAppBanner.setVisibility(View.GONE);
			}
		}
	}
	
	private void initInAppBanner() {
		// A banner is built only when JBCInAppService reports the background product as not owned;
		// otherwise inAppBanner stays null and every banner method turns into a no-op.
		if (!JBCInAppService.getOwnedInApp("moldiv.iap003.background"))
		{
			inAppBanner = InAppBanner.getBanner(activity, Type.BACKGROUND);
			
			int bannerHeight = InAppBanner.getBannerHeight(Type.BACKGROUND); 
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					bannerHeight);
			inAppBanner.setLayoutParams(params);
			
			// Tapping the banner opens the shop for the background product, which needs activity
			// to be an EditActivity, since it is cast to one.
			inAppBanner.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((EditActivity) activity).createAndShowShopView("CollageBackgrounds", "moldiv.iap003.background");
				}
			});
			
			// Inserted at index 0, so the banner sits first in the background panel; it starts
			// hidden and a premium pattern click shows it.
			edit_sub_frame_bg.addView(inAppBanner, 0);
			
			hideInAppBanner(false);
		}
	}
	
	private void setFilterMenuButton() {
		
		// Filter menu setup: cancel and apply act as tap buttons through a GestureDetector, the
		// apply-type layout hit-tests its two labels, and the compare button reports press and
		// release.
		filter_apply_layout = (LinearLayout) activity.findViewById(R.id.filter_apply_layout);
		
		ImageView filter_menu_cancel = (ImageView) activity.findViewById(R.id.filter_menu_cancel),
				  filter_menu_apply = (ImageView) activity.findViewById(R.id.filter_menu_apply);
		
		final TextView filterTypeSingle = (TextView) activity.findViewById(R.id.filter_effect_type_single);
		
		final TextView filterTypeAll = (TextView) activity.findViewById(R.id.filter_effect_type_all);
		
		final ImageView filterCompare = (ImageView) activity.findViewById(R.id.filter_compare);
		
		filterTypeSingle.setText(activity.getString(R.string.filter_apply_single_slot).toUpperCase());
		filterTypeAll.setText(activity.getString(R.string.filter_apply_all_slot).toUpperCase());
		
		// Both labels are sized against half of filter_apply_layout's height as it is at this
		// moment.
		SystemStringSize.setEditSaveMenuSize(filterTypeSingle, filter_apply_layout.getHeight() / 2,
				activity);
		SystemStringSize.setEditSaveMenuSize(filterTypeAll, filter_apply_layout.getHeight() / 2,
				activity);
		
		// One detector serves both buttons; its single-tap callback reads filterMenuButtonID,
		// which this listener sets before each event.
		final GestureDetector gDetector = new GestureDetector(activity,
				new FilterButtonListener(),
				null,
				true);
		
		OnTouchListener filter_menu_button_listener = new OnTouchListener() {
			
			// One rect shared by both buttons and refilled on each down; it holds the bounds of
			// whichever button the current gesture started on.
			Rect tmp = new Rect();
			
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				
				switch (event.getActionMasked()) {
	    		case MotionEvent.ACTION_DOWN:
	    		{	
	    			// Blocks all other touch areas of the activity for the length of the press,
	    			// and the up case lifts the block.
	    			if (EditActivity.globalAccess != null) {
	    				EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
	    			}
	    			
	    			v.getGlobalVisibleRect(tmp);
	    			
	    			v.setSelected(true);
	    			
	    			break;
	    		}
	    			
	    		case MotionEvent.ACTION_UP:
	    		{
	    			if (EditActivity.globalAccess != null) {
	    				EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
	    			}
	    			
	    			v.setSelected(false);
	    			
	    			break;
	    		}
	    			
				// Sliding out of the pressed button's bounds clears its selected look; inside the
				// bounds the case falls through to default, which also just breaks.
				case MotionEvent.ACTION_MOVE:
				{
					int touch_x = (int) event.getRawX(),
	    				touch_y = (int) event.getRawY();
					
					// 터치 영역에서 벗어나면 false
					if (!tmp.contains(touch_x, touch_y)) {
						
						v.setSelected(false);
						
						break;
					}
				}
	    			
				default:
					break;
				}
				
				// Set before the detector sees the event, so a tap from this gesture reports this
				// button's id.
				filterMenuButtonID = v.getId();
				
				gDetector.onTouchEvent(event);
				
				return true;
			}
		};
		
		filter_menu_cancel.setOnTouchListener(filter_menu_button_listener);
		filter_menu_apply.setOnTouchListener(filter_menu_button_listener);
		
		/*
		 * Filter Apply Type Button Listener
		 */
		OnTouchListener filter_apply_type_touch_listener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a delegate nothing is pressed and the event is not consumed. With one,
				// each label's pressed state follows the finger, and lifting over a label reports
				// that label's id.
				if (delegate != null) {
					
					Rect frame1 = new Rect(),
						 frame2 = new Rect();
					
					filterTypeSingle.getGlobalVisibleRect(frame1);
					filterTypeAll.getGlobalVisibleRect(frame2);
					
					int touch_x = (int) event.getRawX(),
						touch_y = (int) event.getRawY();
					
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						
						// Btn 1
						if (frame1.contains(touch_x, touch_y)) {
							filterTypeSingle.setPressed(true);
						}
						else {
							filterTypeSingle.setPressed(false);
						}
						
						// Btn 2
						if (frame2.contains(touch_x, touch_y)) {
							filterTypeAll.setPressed(true);
						}
						else {
							filterTypeAll.setPressed(false);
						}
						
						break;
						
					case MotionEvent.ACTION_UP:
						
						filterTypeSingle.setPressed(false);
						filterTypeAll.setPressed(false);
						
						// Btn 1
						if (frame1.contains(touch_x, touch_y)) {
							delegate.onFilterEffectTypeButtonClick(filterTypeSingle.getId());
						}
						
						// Btn 2
						else if (frame2.contains(touch_x, touch_y)) {
							delegate.onFilterEffectTypeButtonClick(filterTypeAll.getId());
						}
						
						break;
						
					case MotionEvent.ACTION_MOVE:
						
						if (frame1.contains(touch_x, touch_y)) {
							filterTypeSingle.setPressed(true);
						}
						else {
							filterTypeSingle.setPressed(false);
						}
						
						if (frame2.contains(touch_x, touch_y)) {
							filterTypeAll.setPressed(true);
						}
						else {
							filterTypeAll.setPressed(false);
						}
						
						break;
					}
					
					return true;
				}
				
				return false;
			}
		};
		
		filter_apply_layout.setOnTouchListener(filter_apply_type_touch_listener);
		
		/*
		 * Filter compare button
		 */
		filterCompare.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up are turned into compare true and false while a delegate is set;
				// other actions are consumed and change nothing.
				if (delegate != null) {
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						
						filterCompare.setPressed(true);
						delegate.onFilterCompareTouched(true);
						
						break;
						
					case MotionEvent.ACTION_UP:
						
						filterCompare.setPressed(false);
						delegate.onFilterCompareTouched(false);
						
						break;
					}
					
					return true;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Sizes the frame sub menu to span from the home button to the save button once laid out.
	 */
	private void setFrameSubMenuPosition() {
		menu_toMain.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the requestLayout below cannot fire this listener again; the
                // sizing runs once, on the first layout pass.
                OSVersionException.removeOnGlobalLayoutListener(menu_toMain, this);
                LinearLayout tmp = (LinearLayout) activity.findViewById(R.id.edit_mainSub_frame);
                Rect rect = new Rect();
                menu_toMain.getGlobalVisibleRect(rect);
                int left_x = rect.centerX();
                menu_save.getGlobalVisibleRect(rect);
                int right_x = rect.centerX();
                // Width is the distance between the two button centres; with centres at x 60 and
                // 660 the frame sub menu becomes 600 px wide.
                tmp.getLayoutParams().width = right_x - left_x;
                tmp.requestLayout();
                tmp.invalidate();
                
            }
        });
	}
	
	private void setMainMenuButton() {
		
		menu_toMain = (ImageView) activity.findViewById(R.id.menu_toMain);
		menu_frame = (ImageView) activity.findViewById(R.id.menu_frame);
		menu_text = (ImageView) activity.findViewById(R.id.menu_text);
		menu_stamp = (ImageView) activity.findViewById(R.id.menu_stamp);
		menu_save = (ImageView) activity.findViewById(R.id.menu_save);
		
		// Tablets get computed button paddings, and setMainMenuButtonPosition sizes the frame sub
		// menu as well; phones only size the frame sub menu.
		if (JBDevice.getScreenType().isTablet()) {
			
			setMainMenuButtonPosition();
			setStampSubMenuButtonPosition();
			setTextSubMenuButtonPosition();
			
		} else {
			
			setFrameSubMenuPosition();
			
		}
		
		// One listener for all five main buttons; it forwards the clicked id to the delegate,
		// which decides what the button does.
		OnClickListener mainMenu_listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (delegate != null) {
					delegate.onMainMenuButtonClick(v.getId());
				}
			}
		};
		
		menu_toMain.setOnClickListener(mainMenu_listener);
		menu_frame.setOnClickListener(mainMenu_listener);
		menu_text.setOnClickListener(mainMenu_listener);
		menu_stamp.setOnClickListener(mainMenu_listener);
		menu_save.setOnClickListener(mainMenu_listener);
		
		// The frame button starts selected, so the main menu opens with frame as the active
		// choice.
		menu_frame.setSelected(true);
	}
	
	private void setMainMenuButtonPosition() {
		
		// Splits 70% of the screen width into five slots and pads each button to half the spare
		// room in its slot, capped at 20 dp. Example: 1600 px width and a 100 px icon give a 224
		// px slot and 62 px padding, capped to 40 px at density 2.
		int button_width = menu_toMain.getDrawable().getIntrinsicWidth();
		
		int screen_width = activity.getResources().getDisplayMetrics().widthPixels;
		
		float gap_width = (screen_width * 0.7f) / 5;
		
		int padding = (int) ((gap_width - button_width) / 2);
		
		int savePadding = (int) Util.changeDipToPixels(activity, 20);
		
		if (padding > savePadding) {
			padding  = savePadding;
		}
		
		menu_toMain.setPadding(padding, 0, padding, 0);
		menu_frame.setPadding(padding, 0, padding, 0);
		menu_text.setPadding(padding, 0, padding, 0);
		menu_stamp.setPadding(padding, 0, padding, 0);
		menu_save.setPadding(padding, 0, padding, 0);
		
		setFrameSubMenuPosition();
	}
	
	private void setMainSubButton() { 
		
		menu_sub_layout = (RelativeLayout) activity.findViewById(R.id.menu_sub_layout);
		edit_mainSub_frame_layout = (RelativeLayout) activity.findViewById(R.id.edit_mainSub_frame_layout);
		edit_mainSub_frame = (LinearLayout) activity.findViewById(R.id.edit_mainSub_frame);
		edit_mainSub_text = (LinearLayout) activity.findViewById(R.id.edit_mainSub_text);
		edit_mainSub_stamp = (LinearLayout) activity.findViewById(R.id.edit_mainSub_stamp);

		// The frame sub menu handles its own two buttons through frameMenu_listener; the text and
		// stamp containers get Util.none_listener.
		edit_mainSub_frame.setOnTouchListener(frameMenu_listener);
		edit_mainSub_text.setOnTouchListener(Util.none_listener);
		edit_mainSub_stamp.setOnTouchListener(Util.none_listener);
		
		/*
		 * 텍스트와 스탬프 Remove 버튼 Long Click Listener
		 */
		ImageView mainSub_Text_erase = (ImageView) activity.findViewById(R.id.mainSub_Text_erase),
		  		  mainSub_Stamp_erase = (ImageView) activity.findViewById(R.id.mainSub_Stamp_erase);
		
		// One long-click listener serves both erase buttons and forwards the pressed view's id to
		// the delegate.
		OnLongClickListener longclickListener = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				if (delegate != null) {
					delegate.onTextRemoveButtonLongClick(v.getId());
				}
				
				// Returning true consumes the long click, so no normal click follows it.
				return true;
			}
		};
		
		mainSub_Text_erase.setOnLongClickListener(longclickListener);
		mainSub_Stamp_erase.setOnLongClickListener(longclickListener);
	}
	
	private void setRotateMenuButton() {
		
		ImageView rotate_menu_cancel = (ImageView) activity.findViewById(R.id.rotate_menu_cancel),
				  rotate_menu_apply = (ImageView) activity.findViewById(R.id.rotate_menu_apply),
				  rotate_sub_menu_reset = (ImageView) activity.findViewById(R.id.rotate_sub_menu_reset),
				  rotate_sub_menu_ccw = (ImageView) activity.findViewById(R.id.rotate_sub_menu_ccw),
				  rotate_sub_menu_cw = (ImageView) activity.findViewById(R.id.rotate_sub_menu_cw),
				  rotate_sub_menu_flip_h = (ImageView) activity.findViewById(R.id.rotate_sub_menu_flip_h),
				  rotate_sub_menu_flip_v = (ImageView) activity.findViewById(R.id.rotate_sub_menu_flip_v);
		
		SeekBar rotate_sub_straigten_slider = (SeekBar) activity.findViewById(R.id.rotate_sub_straigten_slider);
		
		// Tablets inset the straighten slider by getSubMenuPadding on both sides;
		// setConfigurationChange reapplies this after a rotation.
		if (JBDevice.getScreenType().isTablet()) {
			
			int padding = getSubMenuPadding();
			
			RelativeLayout rotate_sub_straigten_slider_container = (RelativeLayout) activity.findViewById(R.id.rotate_sub_straigten_slider_container);
			
			rotate_sub_straigten_slider_container.setPadding(padding, 0, padding, 0);
		}
		
		// Reset, rotate and flip buttons are plain clicks that forward their id to the delegate.
		OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onRotateMenuButtonClick(v.getId());
				}
			}
		};
		
		final GestureDetector gestureDetector = new GestureDetector(activity,
				new RotateButtonListener(),
				null,
				true);
		
		// Cancel and apply use the same press-tracking pattern as the filter buttons: block
		// touches on down, track leaving the bounds, unblock on up, and let the detector decide
		// whether it was a tap.
		OnTouchListener rotateButtonListener = new OnTouchListener() {

			Rect tmp = new Rect();
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getActionMasked()) {
	    		case MotionEvent.ACTION_DOWN:
	    		{	
	    			if (EditActivity.globalAccess != null) {
	    				EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
	    			}
	    			
	    			v.getGlobalVisibleRect(tmp);
	    			
	    			v.setSelected(true);
	    			
	    			break;
	    		}
	    			
	    		case MotionEvent.ACTION_UP:
	    		{
					if (EditActivity.globalAccess != null) {
						EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
					}
					
					v.setSelected(false);
					
					break;
	    		}
					
	    		case MotionEvent.ACTION_MOVE:
				{
					int touch_x = (int) event.getRawX(),
						touch_y = (int) event.getRawY();
					
					// 터치 영역에서 벗어나면 false
					if (!tmp.contains(touch_x, touch_y)) {
	    				
	    				v.setSelected(false);
	    				
						break;
					}
				}
	    			
				default:
					break;
				}
				
				rotateMenuButtonID = v.getId();
				
				gestureDetector.onTouchEvent(event);
				
				return true;
			}
		};
		
		rotate_menu_cancel.setOnTouchListener(rotateButtonListener);
		rotate_menu_apply.setOnTouchListener(rotateButtonListener);
		rotate_sub_menu_reset.setOnClickListener(onClickListener);
		rotate_sub_menu_ccw.setOnClickListener(onClickListener);
		rotate_sub_menu_cw.setOnClickListener(onClickListener);
		rotate_sub_menu_flip_h.setOnClickListener(onClickListener);
		rotate_sub_menu_flip_v.setOnClickListener(onClickListener);
		
		rotate_sub_straigten_slider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (delegate != null) {
					
					// textInfoDelegate is dereferenced whenever a delegate is set, so
					// setTextInfoListener must be called before the slider can be used.
					textInfoDelegate.fadeOutTextView(700);
					
					delegate.onRotateStraigtenSliderEnd(seekBar);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (delegate != null) {
					
					textInfoDelegate.fadeInTextView();
					
					delegate.onRotateStraigtenSliderBegin(seekBar);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (delegate != null && fromUser == true) {
					
					// Maps progress around the midpoint 50 to degrees with (progress - 50) / 50 ×
					// 45, truncated toward zero: progress 0, 50 and 100 give -45°, 0° and 45°, and
					// 75 gives 22.5, shown as 22°.
					setTextInfo((int) (((float) (progress - 50) / (float) 50) * (float) 45) + "°");
					
					delegate.onRotateStraigtenSliderChanged(seekBar, progress, fromUser);
				}
			}
		});
	}
	
	private void setSaveMenuButton() {
		
	}
	
	/**
	 * Same padding rule as the main buttons but over half the screen width in four slots: a 1600
	 * px width and a 100 px icon give a 200 px slot, 50 px padding, then the 20 dp cap.
	 */
	private void setStampSubMenuButtonPosition() {
		
		ImageView mainSub_Stamp_stamp = (ImageView) activity.findViewById(R.id.mainSub_Stamp_stamp),
		  		  mainSub_Stamp_photoStamp = (ImageView) activity.findViewById(R.id.mainSub_Stamp_photoStamp),
				  mainSub_Stamp_copy = (ImageView) activity.findViewById(R.id.mainSub_Stamp_copy),
				  mainSub_Stamp_erase = (ImageView) activity.findViewById(R.id.mainSub_Stamp_erase);
		
		int button_width = mainSub_Stamp_stamp.getDrawable().getIntrinsicWidth();
		
		int screen_width = activity.getResources().getDisplayMetrics().widthPixels;
		
		float gap_width = (screen_width * 0.5f) / 4;
		
		int padding = (int) ((gap_width - button_width) / 2);
		
		int savePadding = (int) Util.changeDipToPixels(activity, 20);
		
		if (padding > savePadding) {
			padding = savePadding;
		}
		
		mainSub_Stamp_stamp.setPadding(padding, 0, padding, 0);
		mainSub_Stamp_photoStamp.setPadding(padding, 0, padding, 0);
		mainSub_Stamp_copy.setPadding(padding, 0, padding, 0);
		mainSub_Stamp_erase.setPadding(padding, 0, padding, 0);
	}
	
	/**
	 * Phone setup of the frame/background panel. It finds the views, styles the two labels, places
	 * the buy layout, sizes the pattern grids from the pager's size, builds both tabs and attaches
	 * the pager.
	 */
	private void setSubLayout() {
		
		sub_layout = (RelativeLayout) activity.findViewById(R.id.sub_layout);
		edit_sub_frame_frame = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_frame);
		edit_sub_frame_bg = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_bg);
		
		mainSub_Frame_frame_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_frame_layout);
		mainSub_Frame_bg_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_bg_layout);
		
		mainSub_Frame_frame_text = (TextView) activity.findViewById(R.id.mainSub_Frame_frame_text);
		mainSub_Frame_bg_text = (TextView) activity.findViewById(R.id.mainSub_Frame_bg_text);
		
		mainSub_Frame_frame_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		mainSub_Frame_bg_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		
		mainSub_Frame_frame_text.setTextColor(Color.parseColor("#BEBEBE"));
		mainSub_Frame_bg_text.setTextColor(Color.parseColor("#BEBEBE"));
		
		// Puts the buy layout directly above sub_layout in their RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit_bg_buy_layout.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, sub_layout.getId());
		edit_bg_buy_layout.setLayoutParams(params);
		
		bg_viewPager = (ViewPager) activity.findViewById(R.id.bg_viewPager);
		
		// These are the pager's laid-out sizes, so the grid geometry below depends on
		// initSubLayout running after the pager has been measured.
		int pagerWidth = bg_viewPager.getWidth();
		int pagerHeight = bg_viewPager.getHeight();
		
		// Indicator List
		bg_indicator_list = (HorizontalListView) activity.findViewById(R.id.bg_indicator_list);
		bg_indicator_list.setAlign(HorizontalListView.LIST_ALIGN.CENTER_SELF);
		bg_indicator_adapter = new HorizontialIndicatorBgListAdapter(activity, 5);
		bg_indicator_list.setAdapter(bg_indicator_adapter);
		// Refreshes the indicator again 500 ms after setup, on top of the adapter being set here.
		bg_indicator_list.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bg_indicator_adapter.notifyDataSetChanged();
			}
		}, 500);
		
		// margin
		int column_count = 5;
		int row_count = 2;
		float margin_ratio = 5;
		int margin_dp = 0, margin_dpMIN = 10;
		
		// Thumbnail sizes come from Util.getLayoutThumbnailSize for width and height, and the
		// smaller one is used so a square item fits both directions.
		int margin_padding = Util.getLayoutThumbnailSize(activity, pagerWidth, margin_ratio, margin_dp, margin_dpMIN);
		int margin_vertical = Util.getLayoutThumbnailSize(activity, pagerHeight, (float) margin_ratio / 2.5f, margin_dp, margin_dpMIN);
		
		int per_width = 2;
		int gap_lr = (int) Util.changeDipToPixels(activity, per_width);
		
		int imageWidth = Math.min(margin_padding, margin_vertical);
		
		int contentHeight = pagerHeight + bg_indicator_list.getHeight();
		
		int itemSize = imageWidth + gap_lr;
		// Centres five items of imageWidth plus gap_lr across the pager. Example: width 1080 and
		// itemSize 184 give (1080 - 920) / 2 = 80 px on each side.
		int actual_padding = (int) ((pagerWidth - (itemSize * column_count)) / 2);
		
		// The top padding is 40% of the height left over after two rows. Example: contentHeight
		// 500 and itemSize 184 give (500 - 368) × 0.4 = 52 px.
		margin_vertical = (int) ((contentHeight - (itemSize * row_count)) * 0.4f);
		
		// Both lists are filled before the adapters are built, because MyPagerAdapter.getCount
		// reads their sizes.
		getBgList(100, column_count, margin_vertical, actual_padding, imageWidth, gap_lr);
		getBgList(200, column_count, margin_vertical, actual_padding, imageWidth, gap_lr);
		
		free_bg_adapter = new MyPagerAdapter(100);
		premium_bg_adapter = new MyPagerAdapter(200);
		
		// The static tab flag and selectedBgPagePosition restore the tab and page that were
		// showing before this controller was built.
		if (isPremiumPage) {
			bg_viewPager.setAdapter(premium_bg_adapter);
		} else {
			bg_viewPager.setAdapter(free_bg_adapter);
		}
		
		bg_viewPager.setCurrentItem(selectedBgPagePosition);
		// cleanUp removes this listener again.
		bg_viewPager.addOnPageChangeListener(bgPagerListener);
		
		ImageView edit_bg_photo = (ImageView) activity.findViewById(R.id.bg_photo_bg_button);
		edit_bg_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing a photo background hides the premium banner before the delegate is
				// told.
				hideInAppBanner(true);
				if (delegate != null) {
					delegate.onPhotoBGButtonClick();
				}
			}
		});
	}
	
	/**
	 * Tablet version of setSubLayout, with ten columns, text size from a dimension resource in
	 * pixels, and a width taken from editSubLayoutBG instead of the pager.
	 */
	private void setSubLayoutForTablet() {
		
		sub_layout = (RelativeLayout) activity.findViewById(R.id.sub_layout);
		edit_sub_frame_frame = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_frame);
		edit_sub_frame_bg = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_bg);
		
		mainSub_Frame_frame_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_frame_layout);
		mainSub_Frame_bg_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_bg_layout);
		
		mainSub_Frame_frame_text = (TextView) activity.findViewById(R.id.mainSub_Frame_frame_text);
		mainSub_Frame_bg_text = (TextView) activity.findViewById(R.id.mainSub_Frame_bg_text);
		
		float textSize = activity.getResources().getDimension(R.dimen.main_frame_borrom_text_size);
		
		mainSub_Frame_frame_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mainSub_Frame_bg_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		mainSub_Frame_frame_text.setTextColor(Color.parseColor("#BEBEBE"));
		mainSub_Frame_bg_text.setTextColor(Color.parseColor("#BEBEBE"));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit_bg_buy_layout.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, sub_layout.getId());
		edit_bg_buy_layout.setLayoutParams(params);
		
		bg_viewPager = (ViewPager) activity.findViewById(R.id.bg_viewPager);
		
		// editSubLayoutBG must already exist here, which initSubLayout ensures by creating it
		// before calling this method.
		int pagerWidth = editSubLayoutBG.getSubMenuPadding();
		int pagerHeight = bg_viewPager.getHeight();
		
		bg_indicator_list = (HorizontalListView) activity.findViewById(R.id.bg_indicator_list);
		bg_indicator_list.setAlign(HorizontalListView.LIST_ALIGN.CENTER_SELF);
		bg_indicator_adapter = new HorizontialIndicatorBgListAdapter(activity, 10);
		bg_indicator_list.setAdapter(bg_indicator_adapter);
		bg_indicator_list.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bg_indicator_adapter.notifyDataSetChanged();
			}
		}, 500);
		
		// margin
		int column_count = 10;
		int row_count = 2;
		float margin_ratio = 10;
		int margin_dp = 2, margin_dpMIN = 3;
		
		int margin_padding = Util.getLayoutThumbnailSize(activity, pagerWidth, margin_ratio, margin_dp, margin_dpMIN);
		int margin_vertical = Util.getLayoutThumbnailSize(activity, pagerHeight, 2.0f, margin_dp, margin_dpMIN);
		
		int per_width = 2;
		int gap_lr = (int) Util.changeDipToPixels(activity, per_width);
		
		int imageWidth = Math.min(margin_padding, margin_vertical);
		
		int contentHeight = pagerHeight + bg_indicator_list.getHeight();
		
		int itemSize = imageWidth + gap_lr;
		int actual_padding = (int) ((pagerWidth - (itemSize * column_count)) / 2);
		
		// Same geometry as the phone version: fit ten columns across the given width and put 40%
		// of the spare height above the two rows.
		margin_vertical = (int) ((contentHeight - (itemSize * row_count)) * 0.4f);
		
		getBgList(100, column_count, margin_vertical, actual_padding, imageWidth, gap_lr);
		getBgList(200, column_count, margin_vertical, actual_padding, imageWidth, gap_lr);
		
		free_bg_adapter = new MyPagerAdapter(100);
		premium_bg_adapter = new MyPagerAdapter(200);
		
		if (isPremiumPage) {
			bg_viewPager.setAdapter(premium_bg_adapter);
		} else {
			bg_viewPager.setAdapter(free_bg_adapter);
		}
		
		bg_viewPager.setCurrentItem(selectedBgPagePosition);
		bg_viewPager.addOnPageChangeListener(bgPagerListener);
		
		ImageView edit_bg_photo = (ImageView) activity.findViewById(R.id.bg_photo_bg_button);
		edit_bg_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onPhotoBGButtonClick();
				}
			}
		});
	}
	
	private void setTextInfo(String text) {
		
		// Shows the text centred through textInfoDelegate, which must have been set first.
		textInfoDelegate.setTextInfo(text, TextPosition.Center);
	}
	
	private void setTextSubMenuButtonPosition() {
		
		ImageView mainSub_Text_text = (ImageView) activity.findViewById(R.id.mainSub_Text_text),
		  		  menu_stamp_straighten = (ImageView) activity.findViewById(R.id.mainSub_Text_straighten),
				  mainSub_Text_copy = (ImageView) activity.findViewById(R.id.mainSub_Text_copy),
				  mainSub_Text_erase = (ImageView) activity.findViewById(R.id.mainSub_Text_erase);
		
		// Same slot and cap rule as the stamp buttons: half the screen width in four slots,
		// padding capped at 20 dp.
		int button_width = mainSub_Text_text.getDrawable().getIntrinsicWidth();
		
		int screen_width = activity.getResources().getDisplayMetrics().widthPixels;
		
		float gap_width = (screen_width * 0.5f) / 4;
				
		int padding = (int) ((gap_width - button_width) / 2);
		
		int savePadding = (int) Util.changeDipToPixels(activity, 20);
		
		if (padding > savePadding) {
			padding = savePadding;
		}
		
		mainSub_Text_text.setPadding(padding, 0, padding, 0);
		menu_stamp_straighten.setPadding(padding, 0, padding, 0);
		mainSub_Text_copy.setPadding(padding, 0, padding, 0);
		mainSub_Text_erase.setPadding(padding, 0, padding, 0);
	}
	
	private void showInAppBannerWithAnimation() {
		
		// Runs only for an existing banner that is not on screen. It is made visible first so its
		// slide up from a banner height down to 0 is seen.
		if (inAppBanner != null && !inAppBanner.isShown()) {
			
			inAppBanner.setVisibility(View.VISIBLE);
			
			JBAnimator.animateViews(0.4f, new AnimatorsCallback() {
				
				@Override
				public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> animators) {
					float tmpHeight = InAppBanner.getBannerHeight(Type.FILTER);
					
					ViewValuesHolder vvh = JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(tmpHeight, 0));
					
					vvhs.add(vvh);
				}
			});
		}
	}
	
	private void updateBgUI() {
		// Hides the buy layout and redraws every premium grid so purchased patterns show their new
		// state.
		toggleIAPLayout(false);
		updatePremiumBgAdapter();
	}
	
	private void updatePremiumBgAdapter() {
		for (int i = 0; i < premium_bg_list.size(); i++)
			((BackgroundListAdapter) premium_bg_list.get(i).getAdapter()).notifyDataSetChanged();
	}
	
	public void bgPurchaseFinished() {
		updateBgUI();
		
		// After a background purchase the completion dialog appears unless the current market type
		// is the one excluded here; the UI refresh happens either way.
		if (MarketValues.curMarketType != MarketType.AMAZON) {
			createDialog(DialogIndex.BgPack).show();
		}
	}
	
	public void changeBottomMenu(final BottomMenuMode mode) {
		
		changeBottomMenu(mode, null);
	}
	
	/**
	 * Hides the current mode's menu with animation; when that hide ends, showNewMenu shows the new
	 * mode's menu and then runs completion once the show animation ends.
	 */
	public void changeBottomMenu(final BottomMenuMode mode, final Runnable completion) {
		
	    Executor showNewMenu = new Executor() {
	    	@Override
			public void execute() {
				
				// false selects the show branch of setMenuHidden.
				boolean animate = false;
				
				setMenuHidden(mode, animate, new Executor() {
					
					@Override
					public void execute() {
						
						if (completion != null) {
							completion.run();
						}
					}
				});
			}
	    };
	      
		setMenuHidden(currentMode, true, showNewMenu);
		
	    // Assigned right after the hide starts, so getCurrentMode already returns the new mode
	    // while the animations are still running.
	    currentMode = mode;
	}
	
	public void cleanUp() {
		
		// Detaches the listeners added during setup; it needs initSubLayout to have run, since the
		// pager and sub layouts are used without null checks.
		bg_viewPager.removeOnPageChangeListener(bgPagerListener);
		
		editSubLayoutFrame.setContext(null);
		editSubLayoutFrame.setController(null);
		
		editSubLayoutBG.setOnTouchSpoidListener(null);
	}
	
	public void closeFilterApplySubMenu(Runnable runnable) {
		// Acts only in FilterApply. It goes back to the Filter menu and turns slot interaction on
		// again, which setMenuHidden turned off for FilterApply.
		if (this.getCurrentMode() == BottomMenuMode.FilterApply) {
			changeBottomMenu(BottomMenuMode.Filter, runnable);
			
			// Slot Interaction on
			SlotManager.sharedInstance().setSlotInteractionEnabled(true);
		}
	}
	
	public void closeFrameSubMenu() {
		// Uses the visibility-based check. BG mode closes the background panel, and every other
		// mode is treated as the frame panel.
		if (this.isSubMenuOn()) {
			
			int sub_id;
			
			switch (getCurrentMode()) {
			case BG:
				sub_id = R.id.mainSub_Frame_bg_layout;
				break;
				
			case Frame:
				sub_id = R.id.mainSub_Frame_frame_layout;
				break;
				
			default:
				sub_id = R.id.mainSub_Frame_frame_layout;
				break;			
			}
			
			frameSubOff(sub_id);
		}
	}
	
	public void frameSubOff(final int id) {
		
		// Ignored while any animation is running or when the panel is not open, so repeated taps
		// cannot start a second close.
		if (Common.isAnimationWorking == true) { return; }
		
		if (!isSubMenuOn) { return; }
		
		isSubMenuOn = false;
		
		if (EditActivity.globalAccess != null) {
			// Touches stay blocked until the collapse animation ends; onAnimationEnd below lifts
			// the block.
			EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
		}
		
		if (EditActivity.globalAccess != null) {
			EditActivity.globalAccess.showTapHere();
		}
		EditActivity.subviewController.setAdjustResetButtonHidden(false, true);
		EditActivity.subviewController.setShuffleButtonHidden(false, true);
		
		// The mode goes back to Main as soon as closing starts, before any animation has run.
		currentMode = BottomMenuMode.Main;
		
		final LayoutViewController controller = this.delegate.getLayoutViewController();
		
		controller.setViewInteractionEnabled(true);
		SlotManager.sharedInstance().setSlotInteractionEnabled(true);
		
		// Layouts other than stitch animate back to scale 1 over 500 ms, and stitch layouts get
		// their add-photo button back instead.
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Stitch) {
			refreshLayoutViewScale(true, 500, true);
		}
		else {
			controller.view.setAddPhotoButtonShow(true);
		}
		
		// Frame 메뉴를 축소한다.
		Executor executor = new Executor() {
			
			@Override
			public void execute() {
				// Collapses sub_layout over 500 ms, holds the animation flag meanwhile, and sets
				// the panel INVISIBLE at the end.
				MenuDisappearAnimation animation = new MenuDisappearAnimation(sub_layout);
				animation.setDuration(500);
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;
						
						// Closing the background panel hides the buy layout as soon as the
						// collapse starts.
						if (id == R.id.mainSub_Frame_bg_layout) {
							edit_bg_buy_layout.setVisibility(View.GONE);
						}
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						sub_layout.setVisibility(View.INVISIBLE);
						if (EditActivity.globalAccess != null) {
							EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
						}
						Common.isAnimationWorking = false;
					}
				});
				sub_layout.startAnimation(animation);
				
				// Unpurchased premium pattern is replaced by a plain color background
				if (id == R.id.mainSub_Frame_bg_layout) {
					// Applies only when closing the background panel after a premium pick that is
					// not owned and the layout still uses a pattern background; that background is
					// then swapped for a colour one.
					if (isSetPremiumItem) {
						if (!JBCInAppService.getOwnedInApp("moldiv.iap003.background")) {
							
							if (controller.layout.getBackgroundType() == LayoutBGType.Pattern) {
								// Clears the pattern selection and hides the banner before the
								// background changes, so the grids no longer mark the removed
								// pattern.
								onTouchSpoidDown();
								controller.changeLayoutBackground(LayoutBGType.Color, Integer.toString(0xF6FFFFFF), Color.WHITE, null);
								controller.refreshBackground();
							}
						}
					}
				}
			}
		};
		
		// The frame panel turns the pivot off and hands the collapse to refreshView; the
		// background panel starts the collapse at once.
		if (id == R.id.mainSub_Frame_frame_layout) {
			controller.setIsPivotOn(false);
			controller.refreshView(executor);
		}
		else {
			executor.execute();
		}
		
		// The banner is removed from view at once, without animation.
		if (id == R.id.mainSub_Frame_bg_layout) {
			hideInAppBanner(false);
		}
	}
	
	public void frameSubOn(final int id) {
		
		// Needs a delegate for the layout controller. The flag is set before the globalAccess
		// check and set back if that check fails, so a failed open leaves the state closed.
		if (delegate == null) {  return;  }
		
		if (isSubMenuOn) { return; }
		
		isSubMenuOn = true;
		
		if (EditActivity.globalAccess == null) {
			isSubMenuOn = false;
			return;
		}
		
		// Touches are blocked while the panel is prepared and unblocked again before the appear
		// animation starts.
		EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
				
		// hide Tap Here
		EditActivity.globalAccess.hideTapHere();
		EditActivity.subviewController.setAdjustResetButtonHidden(true, true);
		EditActivity.subviewController.setShuffleButtonHidden(true, true);
		
		final LayoutViewController controller = this.delegate.getLayoutViewController();
		
		controller.setViewInteractionEnabled(false);
		SlotManager.sharedInstance().setSlotInteractionEnabled(false);
		
		// Shows exactly one of the two panels, sets the matching mode and loads that panel from
		// the current layout. Any id other than the frame button counts as background.
		if (id == R.id.mainSub_Frame_frame_layout) {
			currentMode = BottomMenuMode.Frame;
			
			edit_sub_frame_frame.setVisibility(LinearLayout.VISIBLE);
			edit_sub_frame_bg.setVisibility(LinearLayout.GONE);
			
			editSubLayoutFrame.initWithCurrentLayout();
		} else {
			currentMode = BottomMenuMode.BG;
			
			edit_sub_frame_frame.setVisibility(LinearLayout.GONE);
			edit_sub_frame_bg.setVisibility(LinearLayout.VISIBLE);
			
			editSubLayoutBG.initWithCurrentLayout();
		}
		
		// Layouts other than stitch shrink to fit the edit area over 500 ms. For stitch layouts
		// only the frame panel hides the add-photo button, and the background panel leaves it
		// alone.
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Stitch) {
			refreshLayoutViewScale(false, 500, true);
		}
		else if (id == R.id.mainSub_Frame_frame_layout) {
			controller.view.animateHideAddPhotoButton();
		}
		
		if (EditActivity.globalAccess != null) {
			EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
		}
		
		MenuAppearAnimation animation = new MenuAppearAnimation(sub_layout);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Common.isAnimationWorking = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				Common.isAnimationWorking = false;
				
				// When the panel has appeared, the add-photo button is hidden. For the frame panel
				// on layouts that are neither stitch nor collage, the pivot is turned on and the
				// view refreshed.
				if (controller != null) {
					
					if (controller.view != null) {
						controller.view.setAddPhotoButtonShow(false);
					}
					
					if (id == R.id.mainSub_Frame_frame_layout) {
						
						if (LayoutManager.sharedInstance().getCurrentLayout() != null) {
							if (LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Stitch &&
									LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Collage) {
								controller.setIsPivotOn(true);
								controller.refreshView();
							}
						}
					}
				}
				
				if (EditActivity.globalAccess != null) {
					EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
				}
			}
		});
		
		// The animation starts before the panel becomes visible, and onAnimationEnd clears the
		// flag set by onAnimationStart.
		sub_layout.startAnimation(animation);
		sub_layout.setVisibility(View.VISIBLE);
	}
	
	public BottomMenuMode getCurrentMode() {
		return currentMode;
	}
	
	public RectF getLayoutViewScale(boolean reset) {
		
		// Returns translation in left and top and the scale factor in right and bottom; reset
		// gives scale 1 with zero translation.
		LayoutViewController layoutViewController = delegate.getLayoutViewController();
		
		RectF scale = new RectF();
		
		if (reset) {
			
			scale.right = 1.0f;
			scale.bottom = 1.0f;
			
		} else {
			
			RectF mapRect = new RectF( (int) layoutViewController.view.getLeft() + (int) layoutViewController.view.getX(),
									(int) layoutViewController.view.getTop() + (int) layoutViewController.view.getY(),
									(int) layoutViewController.view.getRight() + (int) layoutViewController.view.getX(),
									(int) layoutViewController.view.getBottom() + (int) layoutViewController.view.getY());
			
			Rect editArea = this.editArea.getCurrentArea(true);
			
			View wrapper = (View) layoutViewController.wrapView.getParent();
			
			RectF wrapperRect = new RectF(wrapper.getLeft() + wrapper.getX(),
										wrapper.getTop() + wrapper.getY(),
										wrapper.getRight() + wrapper.getX(),
										wrapper.getBottom() + wrapper.getY());
			
			float deltaX = 0;
			float deltaY = 0;
			
			// Fits the view into the edit area by the smaller of the width and height ratios,
			// scales the view rect about the wrapper's centre, and returns the offset from the
			// scaled centre to the edit area's centre.
			float scaleRate = (float) editArea.width() / (float) mapRect.width();
			
			// Example: a 1000×800 view and a 900×600 edit area give ratios 0.9 and 0.75, so 0.75
			// is kept. With the view centred on the wrapper at (500,400) and the edit area centred
			// at (450,300), the offset is (-50,-100).
			if (scaleRate >=  (float) editArea.height() / (float) mapRect.height()) {
				
				scaleRate = (float) editArea.height() / (float) mapRect.height();
				
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				
				matrix.postScale(scaleRate, scaleRate, wrapperRect.centerX(), wrapperRect.centerY());
				
				matrix.mapRect(mapRect);
				
				deltaX = editArea.centerX() - mapRect.centerX();
				deltaY = editArea.centerY() - mapRect.centerY();
				
			} else {
				
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				
				matrix.postScale(scaleRate, scaleRate, wrapperRect.centerX(), wrapperRect.centerY());
				
				matrix.mapRect(mapRect);
				
				deltaX = editArea.centerX() - mapRect.centerX();
				deltaY = editArea.centerY() - mapRect.centerY();
				
			}

			scale.left = deltaX;
			scale.top = deltaY;
			scale.right = scaleRate;
			scale.bottom = scaleRate;
		}
		
		return scale;
	}
	
	public void initSubLayout(final EditActivity activity, LayoutViewController controller) {
		
		// The order matters: the sub layouts and their listeners come first, the grid setup uses
		// editSubLayoutBG, and initInAppBanner needs edit_sub_frame_bg, which the grid setup looks
		// up.
		editSubLayoutFrame = new EditSubLayoutFrame(activity, controller);
		editSubLayoutBG = new EditSubLayoutBG(activity, controller);
		editSubLayoutBG.setPageIconListener(this);
		// The activity itself receives spoid touches, while this controller receives the spoid
		// touch-down.
		editSubLayoutBG.setOnTouchSpoidListener(activity);
		editSubLayoutBG.setOnTouchDownSpoidListener(this);
		
		if (JBDevice.getScreenType().isTablet()) {
			
			setSubLayoutForTablet();
			
		} else {
			
			setSubLayout();
			
		}
		
		initInAppBanner();
	}
	
	public boolean isFilterApplyMenuOn() {
		// isShown is true only when the view and all its ancestors are visible, so a hidden parent
		// also counts as off.
		return (filter_apply_layout != null) && (filter_apply_layout.isShown());
	}

	public boolean isSubMenuOn() {
		// Visibility-based, unlike the isSubMenuOn field; closeFrameSubMenu uses this form.
		return (sub_layout != null) && (sub_layout.isShown());
	}
	
	
	/*
	 * Page Adapter
	 */
	public class MyPagerAdapter extends PagerAdapter {

		/**
		 * 100 pages through free_bg_list; any other value pages through premium_bg_list.
		 */
		private int bg_menu;
		
		public MyPagerAdapter(int menu){
			this.bg_menu = menu;
		}
		
		@Override
	    public Object instantiateItem(View pager, int position) {  
	        
			// Adds the prebuilt grid for the page and returns that same view as the page key,
			// which is why isViewFromObject compares by identity.
			if (bg_menu == 100) {
		        ((ViewPager) pager).addView(free_bg_list.get(position));
		        return free_bg_list.get(position);
			} else {
				((ViewPager) pager).addView(premium_bg_list.get(position));
		        return premium_bg_list.get(position);
			}
	    }
		
		@Override
		public int getCount() {
			if (bg_menu == 100) {
				return free_bg_list.size();
			} else return premium_bg_list.size();
		}
		
		@Override
		public boolean isViewFromObject(View pager, Object object) {
			return pager == object;
		}
		
		@Override
		public void destroyItem(View pager, int position, Object view) {
			// Only detaches the grid; it stays in its list and is added again when the page comes
			// back.
			if (bg_menu == 100) {
				((ViewPager) pager).removeView(free_bg_list.get(position));
			} else {
				((ViewPager) pager).removeView(premium_bg_list.get(position));
			}
		}
		
		@Override
		public void finishUpdate(View pager) {
		}
		
		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores its input; page memory lives in the
			// static position fields instead.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}	
	}
	
	
	/*
	 * Listener
	 */
	private OnItemClickListener bgItemListener = new OnItemClickListener() {
		
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
			// Ignores clicks during animations. Otherwise it tells the delegate, records the tab,
			// page and item, shows the pattern's 1-based number for 700 ms, and redraws the
			// clicked grid.
			if (Common.isAnimationWorking == true) { return; }
			
			int listItemperPageCount = JBDevice.getScreenType().isTablet() ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT;
			// Overall 1-based pattern number: page 2, position 3 gives 2 × items per page + 4.
			// Tablet and phone use different page sizes.
			int clickedIndex = (selectedBgPagePosition * listItemperPageCount) + position + 1;
			
			// The tab is identified by which adapter instance the pager holds.
			if (bg_viewPager.getAdapter().equals(free_bg_adapter)) {

				isSetPremiumItem = false;
				
				delegate.onPatternItemClick(100, selectedBgPagePosition, position);
				
				free_page_position = selectedBgPagePosition;
				free_page_selected_position = selectedBgPagePosition;
				free_item_position = position;
				
				premium_item_position = -1;
				
				textInfoDelegate.fadeInTextView();
				
				setTextInfo(activity.getString(R.string.cm_basic) + " " + clickedIndex);
				
				textInfoDelegate.fadeOutTextView(700);
				
				// A free pick hides the premium banner.
				hideInAppBanner(true);
				
			} else {
				
				isSetPremiumItem = true;
				
				delegate.onPatternItemClick(200, selectedBgPagePosition, position);
				
				premium_page_position = selectedBgPagePosition;
				premium_page_selected_position = selectedBgPagePosition;
				premium_item_position = position;
				
				free_item_position = -1;
				
				textInfoDelegate.fadeInTextView();
				
				setTextInfo(activity.getString(R.string.cm_premium) + " " + clickedIndex);
				
				textInfoDelegate.fadeOutTextView(700);
				
				// A premium pick slides the banner in when it is hidden, or calls its animate when
				// it is already showing.
				if (inAppBanner != null) {
					if (!inAppBanner.isShown()) {
						showInAppBannerWithAnimation();
					}
					else {
						inAppBanner.animate(null);
					}
				}
			}
			
			((BackgroundListAdapter) adapter.getAdapter()).notifyDataSetChanged();
		}
	};
	
	@Override
	public void onPageIconClick(int bg_menu) {
		
		// Ignored during animations. Saves the outgoing tab's page, swaps the adapter, and jumps
		// to the incoming tab's saved page without a smooth scroll.
		if (Common.isAnimationWorking == true) { return; }
		
		if (bg_menu == 100) {
			
			isPremiumPage = false;
			
			premium_page_position = bg_viewPager.getCurrentItem();
			
			bg_viewPager.setAdapter(free_bg_adapter);
			bg_viewPager.setCurrentItem(free_page_position, false);
			selectedBgPagePosition = free_page_position;
			
			// Only the switch to the free tab hides the buy layout and the banner.
			toggleIAPLayout(false);
			
			hideInAppBanner(true);
			
		} else {
			
			isPremiumPage = true;
			
			free_page_position = bg_viewPager.getCurrentItem();
			
			bg_viewPager.setAdapter(premium_bg_adapter);
			bg_viewPager.setCurrentItem(premium_page_position, false);
			selectedBgPagePosition = premium_page_position;
		}

		// The indicator is refreshed for both tabs after the switch.
		bg_indicator_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onTouchSpoidDown() {
		// Clears the selection in the active tab and redraws that tab's current page, so no
		// pattern stays marked while a colour is picked; the banner is hidden as well.
		if (isPremiumPage) {
			premium_item_position = -1;
			((BackgroundListAdapter)premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
		}
		else {
			free_item_position = -1;
			((BackgroundListAdapter)free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
		}
		
		hideInAppBanner(true);
	}
	
	public void refreshLayoutViewScale(boolean reset, long duration,
			boolean withController) {
		
		// Same fitting math as getLayoutViewScale, but applied. With withController the scale and
		// offset animate over the given duration, and without it they are set directly on
		// wrapView.
		LayoutViewController controller = delegate.getLayoutViewController();
		
		// Reset animates back to scale 1 with no translation, or sets scale 1 directly.
		if (reset) {
			
			if (withController) {
				ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0, 0);
				animation.setDuration(duration);
				
				controller.wrapView.startAnimation(animation);
			}
			else {
				controller.wrapView.setScaleX(1.0f);
				controller.wrapView.setScaleY(1.0f);
			}
			
		} else {
			
			RectF mapRect = new RectF( (int) controller.view.getLeft() + (int) controller.view.getX(),
									(int) controller.view.getTop() + (int) controller.view.getY(),
									(int) controller.view.getRight() + (int) controller.view.getX(),
									(int) controller.view.getBottom() + (int) controller.view.getY());
			
			Rect editArea = this.editArea.getCurrentArea(true);
			
			View wrapper = (View) controller.wrapView.getParent();
			
			RectF wrapperRect = new RectF(wrapper.getLeft() + wrapper.getX(),
					wrapper.getTop() + wrapper.getY(),
					wrapper.getRight() + wrapper.getX(),
					wrapper.getBottom() + wrapper.getY());
			
			float deltaX = 0;
			float deltaY = 0;
			
			float scaleRate = (float) editArea.width() / (float) mapRect.width();
			
			if (scaleRate >= ( (float) editArea.height() / (float)mapRect.height())) {
				
				scaleRate = (float) editArea.height() / (float) mapRect.height();
				
				Matrix matrix = new android.graphics.Matrix();
				
				matrix.postScale(scaleRate, scaleRate, wrapperRect.centerX(), wrapperRect.centerY());
				
				matrix.mapRect(mapRect);
				
				deltaX = editArea.centerX() - mapRect.centerX();
				deltaY = editArea.centerY() - mapRect.centerY();
				
			} else {
				
				Matrix matrix = new Matrix();
				
				matrix.postScale(scaleRate, scaleRate, wrapperRect.centerX(), wrapperRect.centerY());
				
				matrix.mapRect(mapRect);
				
				deltaX = editArea.centerX() - mapRect.centerX();
				deltaY = editArea.centerY() - mapRect.centerY();
				
			}
			if (withController) {
				ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(controller.wrapView, scaleRate, scaleRate, deltaX, deltaY);
				animation.setDuration(duration);
				
				controller.wrapView.startAnimation(animation);
			}
			else {
				controller.wrapView.setScaleX(scaleRate);
				controller.wrapView.setScaleY(scaleRate);
			
				controller.wrapView.setTranslationX(deltaX);
				controller.wrapView.setTranslationY(deltaY);
			}
		}
	}
	
	public void removeInAppBanner() {
		// After removal inAppBanner is null, so later show and hide calls do nothing.
		if (inAppBanner != null) {
			edit_sub_frame_bg.removeView(inAppBanner);
			inAppBanner = null;
		}
	}
	
	public void resetBGListAdapter() {
		// Clears both selections and redraws the current page in both lists.
		// selectedBgPagePosition must therefore exist in both the free and the premium list.
		free_item_position = -1;
		premium_item_position = -1;
		
		((BackgroundListAdapter)free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
		((BackgroundListAdapter)premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setConfigurationChange() {
		// Tablets only: the paddings come from screen width and orientation, so they are
		// recomputed after a configuration change and the pager and indicator are refreshed.
		if (!JBDevice.getScreenType().isTablet()) {  return;  }
		
		editSubLayoutFrame.setConfigurationChange();
		editSubLayoutBG.setConfigurationChange();
		
		bg_viewPager.requestLayout();
		bg_indicator_list.reset();
		bg_indicator_adapter.notifyDataSetChanged();
		
		int padding = getSubMenuPadding();
		
		RelativeLayout rotate_sub_straigten_slider_container = (RelativeLayout) activity.findViewById(R.id.rotate_sub_straigten_slider_container);
		
		rotate_sub_straigten_slider_container.setPadding(padding, 0, padding, 0);
		
		setMainMenuButtonPosition();
		setStampSubMenuButtonPosition();
		setTextSubMenuButtonPosition();
	}
	
	public void setDelegate(BottomMenuControllerDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void setEditArea(EditArea editArea) {
		this.editArea = editArea;
	}
	
	public void setFilterOpacitySliderHidden(boolean hidden) {
		
	}
	
	public void setFilterOpacitySliderHiddenWithoutAnimation() {
		
	}
	
	public void setFilterOpacitySliderValue(int value) {
		
	}
	
	public void setLayoutViewController(LayoutViewController controller) {
		// Only the frame sub layout gets the new controller.
		editSubLayoutFrame.setController(controller);
	}
	
	/**
	 * Main 메뉴에서 세부 메뉴를 설정한다.
	 * @param mode 메뉴 
	 */
	public void setMainSubMenu(int mode) {
		
		// hide is always the frame sub layout whatever the mode; show is the sub menu that matches
		// the mode.
		View hide = edit_mainSub_frame_layout,
			 show = null;
		
		switch (mode) {
		
		case R.id.menu_frame:
			show = edit_mainSub_frame_layout;
			
			break;

		case R.id.menu_text:
			show = edit_mainSub_text;
			
			break;

		case R.id.menu_stamp:
			show = edit_mainSub_stamp;
			
			break;
			
		case R.id.menu_save:
			// 저장 모드는 설정되는게 없음
			
			break;
			
		default:
			break;
		}
		
		hide.setVisibility(View.INVISIBLE);
		show.setVisibility(View.VISIBLE);
	}

	/**
	 * Main 메뉴에서 세부 메뉴의 visibility를 설정한다.
	 * @param mode 메뉴
	 * @param visibility visibility 값
	 */
	public void setMainSubMenuVisibility(int mode, int visibility) {
		
		// Only the frame case also shows the tap-here hint, and it does so whatever visibility is
		// passed.
		View show = null;
		
		switch (mode) {
				
		case R.id.menu_frame:
			show = edit_mainSub_frame_layout;
			
			if (EditActivity.globalAccess != null) {
				EditActivity.globalAccess.showTapHere();
			}
			
			break;

		case R.id.menu_text:
			show = edit_mainSub_text;
			
			break;

		case R.id.menu_stamp:
			show = edit_mainSub_stamp;
			
			break;
			
		default:
			break;
		}
		
		show.setVisibility(visibility);
	}
	
	public void setMenuHidden(BottomMenuMode mode, boolean anim, Executor completion) {
		// Picks the menu area and its sub layouts for the mode. anim true hides them and anim
		// false shows them, and completion runs when the menu area's own animation ends.
		ArrayList<View> subLayouts = new ArrayList<View>();		// Sub-menu layouts that should be shown

		View menuArea = null;
		switch (mode) {
		case Filter:
			menuArea = activity.findViewById(R.id.filter_bottom_menu);
			
			final SlotView selectedSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
			if (selectedSlot != null) {
				final int imageKey = selectedSlot.getImageKey();
				ImageManager.sharedInstance().getImage(imageKey).getFilterName();
			}
			
			subLayouts.add(activity.findViewById(R.id.filter_list_view));
			
			break;
			
		case FilterApply:
			
			// Runs on both hide and show for FilterApply; closeFilterApplySubMenu turns slot
			// interaction back on.
			SlotManager.sharedInstance().setSlotInteractionEnabled(false);
			
			menuArea = filter_apply_layout;
			
			break;
			
		case Main:
			menuArea = activity.findViewById(R.id.main_bottom_menu);
			subLayouts.add(menu_sub_layout);
			
			break;
			
		case Rotate:
			
			menuArea = activity.findViewById(R.id.rotate_bottom_menu);
			
			subLayouts.add(activity.findViewById(R.id.rotate_sub_straigten_slider_container));
			subLayouts.add(activity.findViewById(R.id.rotate_sub_menu_layout));
			
			break;
			
		// None, Frame, BG and Save all use the main menu area.
		default:
			menuArea = activity.findViewById(R.id.main_bottom_menu);
			subLayouts.add(menu_sub_layout);
			
			break;
		}
		
		if (anim) {
			/**********************
			 * Hide
			 **********************/
			
			// 필터 구매 배너 숨김
			if (menuArea.getId() == R.id.filter_bottom_menu) {
				
				// The filter buy layout disappears at once, while the compare button fades out
				// over 100 ms.
				RelativeLayout edit_filter_buy_layout = (RelativeLayout) activity.findViewById(R.id.edit_filter_buy_layout);
				edit_filter_buy_layout.setVisibility(View.INVISIBLE);
			}
			
			// 필터 비교 버튼 페이드 아웃
			if (menuArea.getId() == R.id.filter_bottom_menu) {
				
				final ImageView filterCompare = (ImageView) activity.findViewById(R.id.filter_compare);
				
				AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
				animation.setDuration(100);
				
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						filterCompare.setVisibility(View.INVISIBLE);
					}
				});
				
				filterCompare.startAnimation(animation);
			}
			
			// disappear to bottom animation
			for (int i = 0; i < subLayouts.size(); i++) {
				
				final View subLayout = subLayouts.get(i);
				
				long duration = 500;
				
				Animation animation = AnimationCreator.createDisappearToBottomAnimation(duration, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						
						subLayout.setVisibility(View.INVISIBLE);
					}});
				
				subLayout.startAnimation(animation);
			}
			
			final View menu = menuArea;
			
			// disappear to bottom main menu layout
			Animation animation = AnimationCreator.createMenuAreaHideAnimation(300, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
					Common.isAnimationWorking = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					// The area is made invisible before completion runs, so a show chained from
					// changeBottomMenu starts with the old area already hidden.
					menu.setVisibility(View.INVISIBLE);
					
					if (completion != null) {
						completion.execute();
					}
					
					Common.isAnimationWorking = false;
				}});
			
			menuArea.startAnimation(animation);
		} else {
			/**********************
			 * Show
			 **********************/
			
			final View menu = menuArea;
			
			// appear from bottom main menu layout
			Animation animation = AnimationCreator.createMenuAreaShowAnimation(300, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation menuAnimation) {
					
					// Sub layouts start their appear when the menu area starts, with shorter
					// durations down the list.
					Common.isAnimationWorking = true;
					
					// appear from bottom animation
					for (int i = 0; i < subLayouts.size(); i++) {
						
						View subLayout = subLayouts.get(i);
						
						// Durations step down by 100 ms per sub layout: the first takes 400 ms and
						// the second 300 ms.
						long duration = 500 - (i + 1) * 100;
						Animation animation = AnimationCreator.createAppearFromBottomAnimation(duration, null);
						
						subLayout.startAnimation(animation);
						subLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation menuAnimation) {
					
					if (completion != null) {
						completion.execute();
					}
					
					// After the filter menu appears, the compare button fades back in over 100 ms.
					if (menu.getId() == R.id.filter_bottom_menu) {
						
						final ImageView filterCompare = (ImageView) activity.findViewById(R.id.filter_compare);
						
						AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
						animation.setDuration(100);
						
						filterCompare.setVisibility(View.VISIBLE);
						
						filterCompare.startAnimation(animation);
						
					}
					
					Common.isAnimationWorking = false;
				}});
			
			menuArea.startAnimation(animation);
			
			menuArea.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRotateInnerDegreeSliderValue(float value) {
		SeekBar rotate_sub_straigten_slider = (SeekBar) activity.findViewById(R.id.rotate_sub_straigten_slider);
		// Inverse of the slider's degree mapping: value / 45 × 50 + 50, so -45°, 0° and 22.5° give
		// progress 0, 50 and 75.
		rotate_sub_straigten_slider.setProgress((int) (value / 45.f * 50 + 50));
	}
	
	public void setTextInfoListener(TextInfoDelegate delegate) {
		
		// Must be set before the straighten slider or a pattern click is used, since those paths
		// dereference it.
		textInfoDelegate = delegate;
	}
	
	public void startAnimationMainSubMenu(int startMode, int finishMode) {
		
		View hide = null,
			 show = null;
		
		// Hiding the frame sub menu also hides the tap-here hint, and showing it shows the hint
		// again.
		switch (startMode) {
		
		case R.id.menu_frame:
			hide = edit_mainSub_frame_layout;
			
			if (EditActivity.globalAccess != null) {
				EditActivity.globalAccess.hideTapHere();
			}
			break;

		case R.id.menu_text:
			hide = edit_mainSub_text;
			
			break;

		case R.id.menu_stamp:
			hide = edit_mainSub_stamp;
			
			break;
			
		default:
			break;
		}
		
		switch (finishMode) {
		
		case R.id.menu_frame:
			show = edit_mainSub_frame_layout;
			
			if (EditActivity.globalAccess != null) {
				EditActivity.globalAccess.showTapHere();
			}
			break;

		case R.id.menu_text:
			show = edit_mainSub_text;
			
			break;

		case R.id.menu_stamp:
			show = edit_mainSub_stamp;
			
			break;
			
		default:
			break;
		}
		
		// The outgoing sub menu animates out over 250 ms only if it is visible, and becomes
		// invisible at the end; the incoming one pushes in over 250 ms.
		if (hide.getVisibility() == View.VISIBLE) {
			
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mainsub_push_up_out);
			animation.setDuration(250);
			
			final View menu_hide = hide;
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) {
					menu_hide.setVisibility(View.INVISIBLE);
				}
			});
			
			hide.startAnimation(animation);
		}
		
		if (show != null) {
			
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mainsub_push_up_in);
			animation.setDuration(250);
			
			show.startAnimation(animation);
			
			show.setVisibility(View.VISIBLE);
		}	
	}

	public void toggleBottomMenu(boolean toShow) {
		
		// Shows or hides the current mode's menu area with no completion callback.
		if (toShow) {
			
			setMenuHidden(currentMode, false, null);
		} else {
			
			setMenuHidden(currentMode, true, null);
		}
	}
	
	public void toggleIAPLayout(boolean toShow) {
		
		// Acts only when the state would change, using the 300 ms menu animations; hiding uses
		// GONE so the layout takes no space.
		if (toShow) {
			
			if (!edit_bg_buy_layout.isShown()) {
				
				Animation animation = AnimationCreator.createMenuAreaShowAnimation(300, null);
				edit_bg_buy_layout.startAnimation(animation);
				
				edit_bg_buy_layout.setVisibility(View.VISIBLE);
			}
			
		} else {
			
			if (edit_bg_buy_layout.isShown()) {
				
				Animation animation = AnimationCreator.createMenuAreaHideAnimation(300, null);
				edit_bg_buy_layout.startAnimation(animation);
				
				edit_bg_buy_layout.setVisibility(View.GONE);	
			}
		}
	}
	
	public void updateUpgradeUI() {
		if (!JBDevice.getScreenType().isTablet()) {  return;  }
	}
	
	/**
	 * setMenuHidden gives its own menu area to Filter, FilterApply, Main and Rotate; the other
	 * modes fall back to the main menu area.
	 */
	public enum BottomMenuMode {
		None,
		Main,
		Frame,
		BG,
		Filter,
		FilterApply,
		Rotate,
		Save
	}
}
