/*
 * Wires the background sub-menu of the edit screen. The constructor looks up its views in the
 * hosting EditActivity, selects the free or premium icon from BottomMenuController.isPremiumPage,
 * and widens the panels on tablets. Drags on the picker strip are forwarded to a
 * SpoidIndicatorDelegate, a TextInfoDelegate and a TouchDownSpoidListener. Taps on the two icons
 * report FREE_BG or PREMIUM_BG to a PageIconListener. The listeners call these collaborators
 * directly, so callers must set them through the setters before the user touches the views.
 */
package com.privodex.Moldiv.edit.sub;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.edit.BottomMenuController;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.others.Util;
import com.privodex.lib.others.JBDevice;

public class EditSubLayoutBG {
	
	private Context context;

	private LinearLayout edit_sub_frame_bg;
	private TextSeekbarSpoidView bg_spoidview;
	private ImageView bg_pattern_free;
	private ImageView bg_pattern_premium;
	private LinearLayout edit_bg_seekbar_layout;
	private LinearLayout edit_bg_list_layout;

	private SpoidIndicatorDelegate spoid_delegate;
	private TextInfoDelegate textInfoDelegate;
	
	/**
	 * The context must be the EditActivity itself, since it is cast and its views are looked up
	 * through it. _layout_delegate is not stored.
	 */
	public EditSubLayoutBG(Context _context, LayoutViewController _layout_delegate) {
		this.context = _context;

		EditActivity editAc = (EditActivity) context;
		edit_sub_frame_bg = (LinearLayout) editAc
				.findViewById(R.id.edit_sub_frame_bg);
		edit_sub_frame_bg.setOnTouchListener(Util.none_listener);

		bg_spoidview = (TextSeekbarSpoidView) editAc
				.findViewById(R.id.bg_spoidview);
		bg_spoidview.setOnTouchListener(style_spoid_default_listener);

		bg_pattern_free = (ImageView) editAc
				.findViewById(R.id.bg_pattern_free);
		bg_pattern_premium = (ImageView) editAc
				.findViewById(R.id.bg_pattern_premium);
		// Exactly one icon starts selected, matching which category page BottomMenuController
		// reports as current.
		if (BottomMenuController.isPremiumPage) {
			bg_pattern_premium.setSelected(true);
		} else {
			bg_pattern_free.setSelected(true);
		}

		bg_pattern_free.setOnClickListener(icon_listener);
		bg_pattern_premium.setOnClickListener(icon_listener);

		edit_bg_seekbar_layout = (LinearLayout) editAc.findViewById(R.id.edit_bg_seekbar_layout);
		edit_bg_list_layout = (LinearLayout) editAc.findViewById(R.id.edit_bg_list_layout);
		// Called last because it writes the layout params of the two layouts looked up just above.
		setConfigurationChange();
	}
	
	public void initWithCurrentLayout() {
	}
	
	/**
	 * Always places the text in the center position and depends on textInfoDelegate having been
	 * set.
	 */
	private void setTextInfo(String txt) {
		textInfoDelegate.setTextInfo(txt, TextInfoDelegate.TextPosition.Center);
	}
	
	/**
	 * Handles drags on the picker strip. DOWN blocks the main screen's touches until UP or CANCEL.
	 * spoid_delegate, textInfoDelegate and touchDownSpoidListener are called without null checks,
	 * so all three must be set before the first touch. Every event shows pixel_cur as RGB hex with
	 * alpha masked off, e.g. 0xFF3366CC becomes "#3366CC ".
	 */
	private View.OnTouchListener style_spoid_default_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    // Only the x coordinate is read, so the picker position follows horizontal movement
		    // alone.
		    float touched_x = event.getX();
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(EditActivity.globalAccess!=null)
						EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
			        ((TextSeekbarSpoidView) v).touch_move_picker(touched_x);
					spoid_delegate.onChangeIndicatorState(true);
					spoid_delegate.onChangeIndicatorPosition((TextSeekbarSpoidView) v);
					textInfoDelegate.fadeInTextView();
					touchDownSpoidListener.onTouchSpoidDown();
					break;
				case MotionEvent.ACTION_MOVE:
			        ((TextSeekbarSpoidView) v).touch_move_picker(touched_x);
					spoid_delegate.onChangeIndicatorPosition((TextSeekbarSpoidView) v);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(EditActivity.globalAccess != null)
						EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
					spoid_delegate.onChangeIndicatorState(false);
					textInfoDelegate.fadeOutTextView(700);
					break;
				default:
					break;
			}
			
			
			// 값 적용
	    	setTextInfo(String.format("#%06X", (((TextSeekbarSpoidView) v).pixel_cur & 0x00FFFFFF)) + " ");

	        // Returning true claims the gesture, so MOVE, UP and CANCEL events keep arriving here
	        // after DOWN.
	        return true;
		}
	};

	private View.OnClickListener icon_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Selects the tapped icon and clears the other, so one of the two stays selected. Any
			// view whose id is not bg_pattern_free counts as premium.
			v.setSelected(true);

			if (v.getId() == R.id.bg_pattern_free) {
				bg_pattern_premium.setSelected(false);
				page_icon_listener.onPageIconClick(BgIndexList.FREE_BG);
			} else {
				bg_pattern_free.setSelected(false);
				page_icon_listener.onPageIconClick(BgIndexList.PREMIUM_BG);
			}

		}
	};
	
	public interface TouchDownSpoidListener{
		void onTouchSpoidDown();
	}
	private TouchDownSpoidListener touchDownSpoidListener;
	public void setOnTouchDownSpoidListener(TouchDownSpoidListener _listener){
		this.touchDownSpoidListener = _listener;
	}
	
	public void setOnTouchSpoidListener(SpoidIndicatorDelegate _delegate) {
		spoid_delegate = _delegate;
	}
	
	public void setTextInfoListener(TextInfoDelegate _listener) {
		textInfoDelegate = _listener;
	}
	
	/**
	 * Returns the larger of 80% of the short side and 40% of the long side. For example, 1600 x
	 * 2560 gives max(1280, 1024) = 1280 pixels, and 800 x 2560 gives max(640, 1024) = 1024. Both
	 * sides are read, so the result is the same in either orientation.
	 */
	public int getSubMenuPadding() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int w = 0;
		int h = 0;

		w = metrics.widthPixels;
		h = metrics.heightPixels;

		int standardDevice = (int)(Math.min(w, h) * 0.8f);

		int padding = (int) (Math.max(w, h) * 0.4f);

		if(padding < standardDevice){
			padding = standardDevice;
		}

		return padding;
	}
	
	public void setConfigurationChange() {
		// Phones keep the layout widths from the layout resource; only tablets get the computed
		// width, applied to both the seekbar and list layouts.
		if (!JBDevice.getScreenType().isTablet())
			return;
		
		int padding = getSubMenuPadding();
		
		edit_bg_seekbar_layout.getLayoutParams().width = padding;
		edit_bg_list_layout.getLayoutParams().width = padding;
		
	}
	
	private PageIconListener page_icon_listener;

	public void setPageIconListener(PageIconListener _listener) {
		page_icon_listener = _listener;
	}

	/**
	 * @param category
	 *            - Free_bg and Premium bg
	 **/
	public interface PageIconListener {
		/**
		 * Receives FREE_BG or PREMIUM_BG from icon_listener, according to which icon was tapped.
		 */
		public void onPageIconClick(int category);
	}

}
