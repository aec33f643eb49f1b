/*
 * Shows a full-screen overlay holding a vertical column of action buttons for one collage slot,
 * with an arrow bitmap pointing from the column toward a target point. setMenuType must run first:
 * it picks the buttons for the layout type, builds the column, records the background sizes and
 * fills the order in which arrow placements are tried. setShowRect then uses those to place the
 * column inside the slot. dispatchDraw paints the arrow for the chosen placement, and onTouchEvent
 * hit-tests buttons in screen coordinates, reports a press or a cancel to the delegate and fades
 * the overlay out. The static fields record which menu is showing, from showAnimate until
 * hideAnimate's fade ends.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.JBMath;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class PopupMenu extends RelativeLayout {
	
	/**
	 * Set by showAnimate and cleared only when hideAnimate's fade ends, so they stay set during
	 * the 100 ms fade-out.
	 */
	public static PopupMenu currentPopupMenu = null;
	public static boolean isPopupMenuShowing = false;
	
	/**
	 * Actions a button can carry; NONE marks a touch that is over no button.
	 */
	public enum ButtonTag {
		
		NONE,
		LOAD_PHOTO,
		CAMERA,
		FILTER,
		ROTATE,
		SWITCH,
		REMOVE,
		PUSH;
		
		/**
		 * Gives each action a fixed number from 1 to 7, with NONE as 0. setMenuType uses it in the
		 * icon resource name and, minus one, as the index into its label array, and
		 * getButtonTagStoreKey puts it into the visited-flag key; e.g. FILTER gives 3, the icon
		 * "collage_pop_i3" and label index 2.
		 */
		public int asInteger() {
			
			if (this == LOAD_PHOTO) {
				
				return 1;
			
			} else if (this == CAMERA) {
				
				return 2;
			
			} else if (this == FILTER) {
				
				return 3;
			
			} else if (this == ROTATE) {
				
				return 4;
			
			} else if (this == SWITCH) {
				
				return 5;
			
			} else if (this == REMOVE) {
				
				return 6;
			
			} else if (this == PUSH) {
				
				return 7;
				
			} else {
				
				return 0;
				
			}
			
		}
		
	}

	/**
	 * Vertical column of MenuButtons; replaced on each setMenuType call and moved by setShowRect
	 * with setX/setY.
	 */
	private LinearLayout menuContainer = null;
	
	/**
	 * Finds the button for a tag; cleared and refilled in setMenuType, with keys equal to the
	 * entries of buttonList.
	 */
	private HashMap<ButtonTag, MenuButton> buttons = null;
	
	/**
	 * Arrow bitmaps shared by all menus and loaded when the class is first used; the size below
	 * comes from the off bitmap only and is also used to place the on bitmap.
	 */
	private static Bitmap arrowOff = BitmapResourceManager.loadBitmap(R.drawable.collage_pop_arrow_off);
	private static Bitmap arrowOn = BitmapResourceManager.loadBitmap(R.drawable.collage_pop_arrow_on);

	private static int arrowWidth = PopupMenu.arrowOff.getWidth();
	private static int arrowHeight = PopupMenu.arrowOff.getHeight();
	
	/**
	 * Receives the chosen action or a cancel; onTouchEvent sets it to null after reporting a
	 * press, so later cancels from this menu reach no one.
	 */
	private PopupMenuActionHandler delegate = null;
	
	/**
	 * Passed back unchanged in onButtonUp so the receiver knows which slot the menu was for.
	 */
	public int slotNumber = -1;
	
	private int iconLeftMargin = 0;
	private int textLeftMargin = 0;
	private int buttonTitleSize = 0;
			
	/**
	 * Width of the first background bitmap, and the heights of the three backgrounds: index 0 for
	 * the top button, 1 for middle buttons, 2 for the bottom one.
	 */
	private int menuWidth = 0;
	private ArrayList<Integer> buttonHeights = null;
	
	/**
	 * Candidate bounds of the column, in the same coordinates as the slot rect, left from the last
	 * placement setShowRect tried.
	 */
	private Rect menuRect = null;
	
	/**
	 * Buttons in top-to-bottom order; its length n sets the arrow code range 0 to 2n+1.
	 */
	private ButtonTag[] buttonList = null;
	
	/**
	 * Set by setMenuType in add-photo mode with nine or more tiles; the camera button then draws
	 * inactive and its presses do nothing.
	 */
	private boolean shouldDisableCamera = false;
	
	/**
	 * Arrow placement code for n buttons: 0 is the top edge centre, 1..n the right edge beside
	 * buttons 0..n-1, n+1 the bottom edge centre, and n+2..2n+1 the left edge running back up from
	 * button n-1 to button 0; -1 means no arrow is drawn.
	 */
	private int arrowPosition = 0;
	
	/**
	 * Arrow codes in the order setShowRect tries them, filled at the end of setMenuType.
	 */
	private int[] priority = null;
	
	private boolean touchEnabled = true;
	
	/**
	 * True when the current gesture began over no button; such a gesture never triggers an action
	 * and always closes the menu on release.
	 */
	private boolean touchStartedOutside = false;
	
	/**
	 * Cleared whenever an event lands on a button, set again on press and after a handled release;
	 * decides whether ACTION_UP fades the menu out.
	 */
	private boolean shouldHideMenu = true;
	
	/**
	 * Index in buttonList of the button under the finger, or -1; dispatchDraw lights the arrow
	 * when it sits beside this button.
	 */
	private int onButtonNum = -1;
	
	public PopupMenu(Context context) {
		
		super(context);

		// 여백 설정
		iconLeftMargin = (int) Util.changeDipToPixels(context, 7);
		textLeftMargin = (int) Util.changeDipToPixels(context, 50);
		
		buttonTitleSize = GlobalResource.getPxInt(14.5f);

		// set
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// instance
		buttons = new HashMap<ButtonTag, MenuButton>();
		buttonHeights = new ArrayList<Integer>();
		
	}
	
	/**
	 * Maps an arrow code to the arrow tip in the column's own coordinates, first x by edge, then
	 * y. Left-edge codes are mirrored with (n+1)-(value-(n+1)) onto the matching right-edge code,
	 * so both sides share the y computation. Example with n=4 and heights h0,h1,h2: code 2 gives
	 * (menuWidth, h0+h1/2), and code 8 mirrors to 2 and gives (0, h0+h1/2).
	 */
	private PointF getArrowPosition(int value) {
		
		float arrowPositionX = 0.0f;
		float arrowPositionY = 0.0f;

		if (value == 0 || value == buttonList.length + 1) {

			arrowPositionX = (float) menuWidth / 2.0f;

		} else if (value < buttonList.length + 1) {

			arrowPositionX = (float) menuWidth;

		} else {

			arrowPositionX = 0.0f;

		}

		if (value > buttonList.length + 1) {
			
			value = (buttonList.length + 1) - (value - (buttonList.length + 1));
			
		}

		if (value == 0) {

			arrowPositionY = 0.0f;

		} else if (value == buttonList.length + 1) {

			arrowPositionY = (float) getButtonHeight(buttonList.length);

		} else {

			arrowPositionY = getButtonHeight(value - 1);
			// The half height uses the bottom background height for the last button and the middle
			// height otherwise.
			arrowPositionY += (float) ((value == buttonList.length) ? buttonHeights.get(2) : buttonHeights.get(1)) / 2.0f;

		}
		
		return new PointF(arrowPositionX, arrowPositionY);
		
	}
	
	/**
	 * Sums the heights of the first count buttons, taking the top, bottom or middle background
	 * height by each one's position; e.g. n=4 and count=4 gives h0+h1+h1+h2, the full column
	 * height.
	 */
	private final int getButtonHeight(int count) {
		
		int totHeight = 0;
		
		for (int i = 0; i < count; i++) {
			
			if (i == 0) {
				
				totHeight += buttonHeights.get(0);
				
			} else if (i == buttonList.length - 1) {
				
				totHeight += buttonHeights.get(2);
				
			} else {
				
				totHeight += buttonHeights.get(1);
				
			}
		}
		
		return totHeight;
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Children draw first, so the arrow lands on top of the buttons.
		super.dispatchDraw(canvas);
		
		// setShowRect sets -1 when the column could not fit in the slot and sits centred with no
		// arrow.
		if (this.arrowPosition == -1) {
			
			return;
			
		}
		
		// get button num
		int buttonOn = -1;
		
		// Finds the index of the button the arrow sits next to: top maps to button 0, bottom to
		// button n-1, right codes to value-1 and left codes to 2n+1-value; e.g. with n=4, code 6
		// maps to 3 and code 9 to 0.
		if (arrowPosition == 0) {

			buttonOn = 0;

		} else if (arrowPosition < buttonList.length + 1) {

			buttonOn = arrowPosition - 1;

		} else if (arrowPosition > buttonList.length + 1) {

			buttonOn = (buttonList.length) - (arrowPosition - buttonList.length) + 1;
			
		} else {

			buttonOn = arrowPosition - 2;

		}
		
		// get arrow on/off type
		Bitmap arrowType = null;
		
		if (buttonOn == onButtonNum) {
			
			arrowType = PopupMenu.arrowOn;
			
		} else {
			
			arrowType = PopupMenu.arrowOff;
			
		}
		
		// get degree
		float degree = 0.0f;
		
		// The unrotated arrow image serves the top edge; each other edge turns it by a
		// quarter-turn step to face outward.
		if (arrowPosition == 0) {

			degree = 0.0f;

		} else if (arrowPosition < buttonList.length + 1) {

			degree = 90.0f;

		} else if (arrowPosition > buttonList.length + 1) {

			degree = 270.0f;

		} else {

			degree = 180.0f;

		}
		
		// set draw position
		PointF drawPosition = getArrowPosition(arrowPosition);
		
		// Shifts from column to overlay coordinates, then nudges the point away from the column:
		// by getPxInt(2f) for the top and side edges, and by half the arrow height for the bottom.
		if (arrowPosition == 0) {
			
			drawPosition.x += menuContainer.getX();
			drawPosition.y += menuContainer.getY() - GlobalResource.getPxInt(2f);
			
		} else if (arrowPosition < buttonList.length + 1) {
			
			drawPosition.x += menuContainer.getX() + GlobalResource.getPxInt(2f);
			drawPosition.y += menuContainer.getY();
			
		} else if (arrowPosition > buttonList.length + 1) {
			
			drawPosition.x += menuContainer.getX() - GlobalResource.getPxInt(2f);
			drawPosition.y += menuContainer.getY();
			
		} else {
			
			drawPosition.x += menuContainer.getX();
			drawPosition.y += menuContainer.getY() + ((float) PopupMenu.arrowHeight / 2.0f);
			
		}
		
		// draw arrow
		canvas.save();
		// Rotates about the tip point and draws the bitmap centred on it, so one image serves all
		// four edges.
		canvas.rotate(degree, drawPosition.x, drawPosition.y);
		canvas.drawBitmap(arrowType, drawPosition.x - ((float) PopupMenu.arrowWidth / 2.0f), drawPosition.y - ((float) PopupMenu.arrowHeight / 2.0f), new Paint(Paint.FILTER_BITMAP_FLAG));
		canvas.restore();
		
	}
	
	/**
	 * Key for a button's visited flag, built from the app version name and the action number, so a
	 * new version name starts with no flags set.
	 */
	public String getButtonTagStoreKey(int buttonTagValue) {
		
		return String.format("CollagePopupMenuButton_%s_%d", GlobalFeature.getAppPackageVersionName(), buttonTagValue);
		
	}
	
	/**
	 * A missing key reads as false, meaning the button was never pressed under this key.
	 */
	public boolean getButtonTagStoredValue(String buttonTagName) {
		
		SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(getContext());
		
		return sharedPreferences.getBoolean(buttonTagName, false);
		
	}
	
	/**
	 * Actions that show a badge until first pressed; the array added is empty, so this returns an
	 * empty list and setMenuType badges no button.
	 */
	public ArrayList<ButtonTag> getNewButtonTags() {
		
		ArrayList<ButtonTag> newButtonTags = new ArrayList<PopupMenu.ButtonTag>();
		
		Collections.addAll(newButtonTags, new ButtonTag[] {});
		
		return newButtonTags;
		
	}
	
	/**
	 * Closes the menu without an action: the delegate, if still set, hears cancelled before the
	 * fade starts.
	 */
	public void hide() {
		
		if (delegate != null) {
			
			delegate.cancelled();
			
		}

		hideAnimate();
		
	}
	
	/**
	 * Fades out over 100 ms; only when the fade ends is the view hidden, removed from its parent
	 * and the static state cleared, so the view stays attached during the fade.
	 */
	public void hideAnimate() {

		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(100);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				setVisibility(View.GONE);
				
				final ViewGroup superView = (ViewGroup) getParent();
				
				if (superView != null) {
					
					superView.removeView(PopupMenu.this);
					
				}

				isPopupMenuShowing = false;
				currentPopupMenu = null;
				
			}
		});
		
		startAnimation(alpha);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returning false lets the touch go to views underneath.
		if (!touchEnabled) {
			
			return false;
			
		}
		
		ButtonTag hoverButtonTag = ButtonTag.NONE;
		// Hover state is recomputed from scratch on every event.
		onButtonNum = -1;
		
		// Raw screen coordinates minus the top cutout inset from GlobalFeature, to match each
		// button's getGlobalVisibleRect in the test below.
		Point touchPoint = new Point((int) event.getRawX(), (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop()));
		
		int val = 0;
		
		// The first button whose visible screen rect holds the point wins; val counts the buttons
		// passed, so onButtonNum ends as the index within buttonList.
		for (ButtonTag tag : buttonList) {
			
			MenuButton button = buttons.get(tag);
			
			Rect globalRect = new Rect();
			
			button.getGlobalVisibleRect(globalRect);
			
			if (globalRect.contains(touchPoint.x, touchPoint.y)) {
				
				shouldHideMenu = false;
				onButtonNum = val;
				hoverButtonTag = tag;
				break;
				
			}
			
			val++;
			
		}
		
		switch (event.getAction()) {
        
			case MotionEvent.ACTION_DOWN:
				
				// A new gesture starts with hiding allowed and records whether it began on a
				// button.
				shouldHideMenu = true;
				
				if (hoverButtonTag == ButtonTag.NONE) {
					
					touchStartedOutside = true;
					
				} else {
					
					touchStartedOutside = false;
					
				}
				
		        break;
		        
	        // Release decides the outcome. A gesture that began on a button and ends on one
	        // reports onButtonUp, after saving the visited flag and dropping the badge if the
	        // button had one; ending on no button reports cancelled. Ending on a disabled camera
	        // button skips both and leaves shouldHideMenu false, so the menu stays open.
	        case MotionEvent.ACTION_UP :
	        	
	        	// a disabled camera button does nothing
	        	if (!touchStartedOutside && !(hoverButtonTag == ButtonTag.CAMERA && shouldDisableCamera)) {
	        		
	        		if (hoverButtonTag != ButtonTag.NONE) {
	        			
	        			// mark as visited
	                    if (buttons.get(hoverButtonTag).badge) {
	                    	
	                        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(getContext()).edit();
	                        
	                        editor.putBoolean(getButtonTagStoreKey(hoverButtonTag.asInteger()), true);
	                        // commit writes synchronously, so the flag is stored before the
	                        // delegate runs.
	                        editor.commit();
	                        
	                        buttons.get(hoverButtonTag).setBadge(false);
	                        
	                    }
	        			
	        			if (delegate != null) {
	        				
	    					delegate.onButtonUp(hoverButtonTag, slotNumber);
	    					// Cleared so a later hide call or outside tap on this menu cannot also
	    					// send cancelled after the press was reported.
	    					delegate = null;
	    					
	    				}
	        			
	        		} else {
	        			
	        			if (delegate != null) {
	        				
	    					delegate.cancelled();
	    					
	    				}
	        			
	        		}
	        		
	        		shouldHideMenu = true;
	        		
	        	}
	        	
	        	onButtonNum = -1;
	        		
	    		hoverButtonTag = ButtonTag.NONE;
	        	
				// Close pop up menu who touch outside.
				if (touchStartedOutside) {

					if (delegate != null) {

						delegate.cancelled();

					}

				}
	        	
	        	// Gestures that began outside always close; e.g. pressing outside and releasing on
	        	// a button sends cancelled and fades out without any action.
	        	if ((shouldHideMenu) || touchStartedOutside) {
	        		
	        		hideAnimate();
	        		
	        	}
	        	
	        	break;
	        	
	        case MotionEvent.ACTION_MOVE :
	        	
	        	// A gesture that began outside never highlights a button while moving.
	        	if (touchStartedOutside) {
	        		
	        		onButtonNum = -1;
	        		
	        		hoverButtonTag = ButtonTag.NONE;
	        		
	        	}
	        	
	            break;
	        	
		}
		
		// Lights only the hovered button, unless it is a disabled camera, and turns all others
		// off; invalidate then redraws the arrow in its on or off state.
		for (ButtonTag tag : buttonList) {
			
			MenuButton button = buttons.get(tag);
			
			if (tag == hoverButtonTag) {
				
				if (hoverButtonTag == ButtonTag.CAMERA && shouldDisableCamera) {
					
					// nothing happens.
					
				} else {
					
					button.setOn(true);
					
				}
				
			} else {
				
				button.setOn(false);
				
			}
			
		}
		
		invalidate();
		
		// Consumes every event while touch is enabled, so nothing beneath the overlay gets it.
		return true;
		
	}
	
	public void setDelegate(PopupMenuActionHandler actionDelegate) {
		
		delegate = actionDelegate;
		
	}

	/**
	 * Same as the five-argument form with isShowOnlyHasPhoto false.
	 */
	public void setMenuType(Context context, Layout.LayoutType layoutType, int tileCount, boolean isEmptyTile) {

		setMenuType(context, layoutType, tileCount, isEmptyTile, false);

	}

	/**
	 * Builds the column for the slot; call it before setShowRect, which reads buttonList, the
	 * sizes and priority set here. A layout type not listed below leaves buttonList as it was.
	 */
	public void setMenuType(Context context, Layout.LayoutType layoutType, int tileCount, boolean isEmptyTile, boolean isShowOnlyHasPhoto) {
		
		switch (layoutType) {
			
			case Polygon :
			case Shape :
			case Curve :
			case Circle :
			case Stack :
			case Magazine : {

				// 슬롯에 따라 메뉴 아이템 구분.
				if (isEmptyTile) {
					
					buttonList = new ButtonTag[] { ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA };
					
				} else {
					
					if (tileCount == 1) {
						
						buttonList = new ButtonTag[] { ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.REMOVE };
						
					} else {
						
						buttonList = new ButtonTag[] { ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.SWITCH, ButtonTag.REMOVE };
						
					}
					
				}

				break;

			}

			case Stitch : {

				// Add-photo mode offers only album and camera; with nine or more tiles the camera
				// button is drawn inactive and ignores presses.
				if (isShowOnlyHasPhoto) {

					buttonList = new ButtonTag[] { ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA };

					if (tileCount >= 9) {

						shouldDisableCamera = true;

					}

				} else if (tileCount == 1) {

					buttonList = new ButtonTag[] { ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.REMOVE };

				} else {

					buttonList = new ButtonTag[] { ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.SWITCH, ButtonTag.REMOVE };

				}

				break;

			}

			case Collage : {

				// 포토 추가로 런칭
				if (isShowOnlyHasPhoto) {

					buttonList = new ButtonTag[] { ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA };

					if (tileCount >= 9) {

						shouldDisableCamera = true;

					}

				} else {

					buttonList = new ButtonTag[] { ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.PUSH, ButtonTag.REMOVE };

				}

				break;

			}

		}
		
		// Drops the column from any earlier call before a new one is built.
		if (menuContainer != null) {
			
			removeView(menuContainer);
			menuContainer = null;
			
		}
		
		menuContainer = new LinearLayout(context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menuContainer.setOrientation(LinearLayout.VERTICAL);
		menuContainer.setLayoutParams(layoutParams);
		
		// Backgrounds for top, middle and bottom buttons, off and on; the first one's width
		// becomes the column width.
		Bitmap[] bgOffs = new Bitmap[] { 
			
			ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.collage_pop_bg1_off), 1.0f),
			ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.collage_pop_bg2_off), 1.0f),
			ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.collage_pop_bg3_off), 1.0f)
		};
		
		Bitmap[] bgOns = new Bitmap[] {
			
			ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.collage_pop_bg1_on), 1.0f),
			ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.collage_pop_bg2_on), 1.0f),
			ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.collage_pop_bg3_on), 1.0f)
		};
		
		menuWidth = bgOffs[0].getWidth();
		buttonHeights.add(bgOffs[0].getHeight());
		buttonHeights.add(bgOffs[1].getHeight());
		buttonHeights.add(bgOffs[2].getHeight());
		
		buttons.clear();
		
		// Labels in action-number order, so buttonTexts[asInteger()-1] picks the label; e.g.
		// SWITCH (5) reads index 4.
		String[] buttonTexts = new String[] {
			
			GlobalResource.getString("collage_magazine_popup_album"),
			GlobalResource.getString("collage_magazine_popup_camera"),
			GlobalResource.getString("collage_magazine_popup_filters"),
			GlobalResource.getString("collage_magazine_popup_rotate"),
			GlobalResource.getString("collage_magazine_popup_switch"),
			GlobalResource.getString("collage_magazine_popup_remove"),
			GlobalResource.getString("collage_magazine_popup_push")
			
		};

		// buttons that get a badge until first used
		ArrayList<ButtonTag> newButtonTags = getNewButtonTags();

		// set menu button
		for (int i = 0; i < buttonList.length; i++) {
			
			MenuButton button = new MenuButton(context);
			
			Bitmap icon = null;
			
			int buttonTagValue = buttonList[i].asInteger();
			
			// A disabled camera gets the "_inactive" icon and gray text through
			// MenuButton.setEnabled; Locale.US keeps the digits in the resource name ASCII
			// whatever the device locale.
			if (buttonList[i] == ButtonTag.CAMERA && shouldDisableCamera) {
				
				button.setEnabled(false);
				
				String iconName = String.format(Locale.US, "collage_pop_i%d_inactive", buttonTagValue);
				
				icon = ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(iconName), 1.0f);
				
			} else {
				
				String iconName = String.format(Locale.US, "collage_pop_i%d", buttonTagValue);
				
				icon = ImageEngine.resizeByRatio(BitmapResourceManager.loadBitmap(iconName), 1.0f);
				
			}

			button.setIcon(icon);
			
			// Same top/middle/bottom choice as getButtonHeight, so the drawn heights match the
			// arrow maths; a single button uses the top background.
			int bgIndex = 0;

			if (i == 0) {
				
				bgIndex = 0;
				
			} else if (i == buttonList.length - 1) {
				
				bgIndex = 2;
				
			} else {
				
				bgIndex = 1;
				
			}
			
			button.setBG(bgOffs[bgIndex], bgOns[bgIndex]);
			button.setText(buttonTexts[buttonTagValue - 1]);
			button.setOn(false);
			
			if (i == 0) {
				
				button.setFirstOfMenu(true);
				
			} else if (i == buttonList.length - 1) {
				
				button.setLastOfMenu(true);
				
			}
            
			// Badge only if the tag is listed as new and its visited flag under this version's key
			// is still unset.
			if (newButtonTags.contains(buttonList[i]) && !getButtonTagStoredValue(getButtonTagStoreKey(buttonList[i].asInteger()))) {

				button.setBadge(true);

			}
			
			buttons.put(buttonList[i], button);

			menuContainer.addView(button);
			
		}

		addView(menuContainer);
		
		// Lists all 2n+2 arrow codes: bottom centre first (column above the point), then top
		// centre, then right-edge codes 1..n, then left-edge codes n+2..2n+1, with p skipping n+1
		// because it is already first. Example n=4: {5,0,1,2,3,4,6,7,8,9}.
		priority = new int[2 + (buttonList.length * 2)];
		priority[0] = buttonList.length + 1;
		priority[1] = 0;
		
		int p = 1;
		
		for (int i = 2; i < priority.length; i++) {
			
			if (p == buttonList.length + 1) {
				
				p++;
				
			}
			
			priority[i] = p;
			
			p++;
			
		}
		
	}
	
	/**
	 * Places the column inside currentSlotRect near rect, with the arrow tip on a chosen point.
	 * Both rects must be in the coordinates setX/setY use, and setMenuType must have run.
	 * Rect.intersect below also shrinks rect to the overlap when the two meet; the centre used
	 * here is read before that.
	 */
	public void setShowRect(Rect rect, Rect currentSlotRect) {
		
		PointF centerPoint = new PointF(rect.centerX(), rect.centerY());
		PointF currentSlotCenter = new PointF(currentSlotRect.centerX(), currentSlotRect.centerY());
		
		PointF showPoint;
		
		// Without overlap, samples JBMath.getPointOnLine from rect's centre toward the slot centre
		// at 0.2, 0.3 up to 0.9 and keeps the first sample inside the slot, else the 0.9 one.
		if (!rect.intersect(currentSlotRect)) {
			
			showPoint = null;
			
			for (int i = 2; i < 10; i++) {
				
				showPoint = JBMath.getPointOnLine(centerPoint, currentSlotCenter, 0.1f * i);
				
				if (currentSlotRect.contains((int) showPoint.x, (int) showPoint.y)) {
					
					break;
					
				}

			}
			
		} else {
			
			// With overlap, the tip goes to the centre of the overlap region.
			SVGSmartPath intersect = (new SVGSmartPath(new RectF(rect))).createClippedPath(
					new SVGSmartPath(new RectF(currentSlotRect)),
					SVGSmartPath.PathClipType.Intersection,
					SVGSmartPath.PathFillRule.NonZero,
					SVGSmartPath.PathFillRule.NonZero);
			
			showPoint = intersect.getCenter();
			
		}
		
		boolean popupCantInsideFlag = false;
		
		int count = 2 + (buttonList.length * 2);
		
		// Up to ten rounds: each tries every arrow code in priority order, placing the column so
		// that code's tip lands on showPoint, and stops at the first placement wholly inside the
		// slot. After a failed round the point moves 0.1 of the way toward the slot centre; after
		// the tenth, popupCantInsideFlag is set.
		for (int i = 0; i < 10; i++) {
			
			for (int j = 0; j < count; j++) {
				
				PointF arrowPosition = getArrowPosition(priority[j]);
				
				int left = (int) (showPoint.x - arrowPosition.x);
				int top = (int) (showPoint.y - arrowPosition.y);

				// Top-left is the tip point minus the tip's offset inside the column; the height
				// is the full column height.
				menuRect = new Rect(left, top, left + menuWidth, top + (getButtonHeight(buttonList.length)));

				if (currentSlotRect.contains(menuRect)) {
					
					this.arrowPosition = priority[j];
					
					break;
					
				}
				
			}
			
			// Repeats the containment test to leave the outer loop too; menuRect still holds the
			// fitting candidate.
			if (currentSlotRect.contains(menuRect)) {
				
				break;
				
			}
			
			showPoint = JBMath.getPointOnLine(showPoint, currentSlotCenter, 0.1f);
			
			if (i == 9) {
				
				popupCantInsideFlag = true;
				
				showPoint = currentSlotCenter;
				
			}
			
		}
		
		// Fallback: centres the column on the slot and hides the arrow; menuRect supplies only the
		// column size here, which is the same for every candidate.
		if (popupCantInsideFlag) {
			
			// put in the center of the slot.
			
			menuContainer.setX((currentSlotCenter.x - ((float) menuRect.width() / 2.0f)));
			menuContainer.setY((currentSlotCenter.y - ((float) menuRect.height() / 2.0f)));
			
			arrowPosition = -1;
			
		} else {

			menuContainer.setX(menuRect.left);
			menuContainer.setY(menuRect.top);
			
		}
		
	}
	
	public void setSlotNumber(int num) {
		
		this.slotNumber = num;
		
	}
	
	public void setTouchEnabled(boolean touchEnabled) {
		
		this.touchEnabled = touchEnabled;
		
	}
	
	/**
	 * Marks this menu as the showing one and fades in over 100 ms; this method does not attach the
	 * view to a parent itself.
	 */
	public void showAnimate() {

		isPopupMenuShowing = true;
		currentPopupMenu = this;

		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(100);
		
		startAnimation(alpha);
		
	}

	/**
	 * Image view whose bitmap is the on or off background; onDraw paints the icon, label and badge
	 * over it.
	 */
	private class MenuButton extends AppCompatImageView {
		
		private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		private Bitmap icon = null;

		private Bitmap bgOff = null;
		private Bitmap bgOn = null;
		
		private String text = null;
		
		private boolean isOn = false;
		private boolean isFirstOfMenu = false;
		private boolean isLastOfMenu = false;
		private boolean isEnabled = true;
		private boolean isSetScaleTextSize = false;

		private boolean badge = false;
		
		public MenuButton(Context context) {
			
			super(context);

			textPaint.setColor(Color.WHITE);
			// Starting size; onDraw may shrink it once.
			textPaint.setTextSize(buttonTitleSize);

			badgePaint.setColor(getBadgeColor());
			
		}

		// Set badge color

		private int getBadgeColor() {

			return Color.argb(255, 255, 73, 73);

		}

		// Set badge size

		private int getBadgeLength() {

			return GlobalResource.getPxInt(2.5f);

		}

		// extra space kept to the right of the text

		private int getTextRightExtraMargin() {

			return GlobalResource.getPxInt(3);

		}

		@Override
		protected void onDraw(Canvas canvas) {
			
			super.onDraw(canvas);

			// gray text when disabled
			if (!isEnabled) {
				
				// The gray is set on this button's paint and never reset to white.
				textPaint.setColor(Color.rgb(176, 176, 176));
				
			}
			
			// Width left for the label: view width minus twice the icon inset, a small extra
			// margin and the text start. Example: width 300, inset 14, extra 6, text start 100
			// gives 300-(28+6+100)=166, and a label measuring 200 then scales the size by 0.83.
			float textSpace = canvas.getWidth() - ((iconLeftMargin * 2) + getTextRightExtraMargin() + textLeftMargin);
			
			// 텍스트의 길이가 공간보다 긴 경우 축소
			if ((!isSetScaleTextSize) && (textSpace < textPaint.measureText(text))) {
				
				// The flag limits the shrink to once, so later draws don't shrink the text again.
				isSetScaleTextSize = true;
				
				float percent = textSpace / textPaint.measureText(text);
				
				textPaint.setTextSize(textPaint.getTextSize() * percent);
				
			}
			
			Rect textRect = new Rect();
			
			textPaint.getTextBounds(text, 0, text.length(), textRect);
			
			float xPosition = iconLeftMargin;
			// The icon is centred vertically; the text baseline sits at the vertical centre plus
			// half the bounds height, using integer division.
			float yPosition = (getHeight() - icon.getHeight()) / 2.0f;
			float textPosition = textLeftMargin;
			float textYPosition = ((getHeight() - textRect.height()) / 2) + (textRect.height());
			
			canvas.drawBitmap(icon, xPosition, yPosition, paint);
			canvas.drawText(text, textPosition, textYPosition, textPaint);

			// draw badge
			if (badge) {

				// The badge dot sits a fixed gap after the label's measured width, on the vertical
				// centre line.
				canvas.drawCircle(textLeftMargin + textRect.width() + GlobalResource.getPx(12), getHeight() / 2, getBadgeLength(), badgePaint);

			}
			
		}
		
		public void setBG(Bitmap bgOff, Bitmap bgOn) {
			
			this.bgOff = bgOff;
			this.bgOn = bgOn;
			
		}

		public void setBadge(boolean badge) {

			this.badge = badge;

		}
		
		/**
		 * Stores only the flag onDraw reads; View's own enabled state is left unchanged because
		 * super is not called.
		 */
		@Override
		public void setEnabled(boolean enabled) {

			isEnabled = enabled;
			
		}
		
		public void setFirstOfMenu(boolean b) {
			
			isFirstOfMenu = b;
			
		}                                                  
		
		public void setIcon(Bitmap icon) {
			
			this.icon = icon;
			
		}

		public void setLastOfMenu(boolean b) {

			isLastOfMenu = b;

		}
		
		/**
		 * Swaps the displayed background between the on and off bitmaps given to setBG.
		 */
		public void setOn(boolean b) {
			
			this.isOn = b;
			
			setImageBitmap(b ? bgOn : bgOff);
			
		}
		
		public void setText(String text) {
			
			this.text = text;
			
		}
		
	}
	
	/**
	 * Result callback: onButtonUp with the pressed action and slot number, or cancelled when
	 * closed without one; onTouchEvent sends at most one onButtonUp per setDelegate call.
	 */
	public interface PopupMenuActionHandler {
		
		void onButtonUp(ButtonTag tag, int slotNumber);
		void cancelled();
		
	}

}
