/*
 * Controls text stickers on the edit screen. Touches on the deco item layout are routed through
 * deco_item_listener and a GestureDetector to drag, pinch-scale, rotate, select and reorder
 * entries of the shared DecoLayout.deco_list. The straighten, copy and erase sub buttons are
 * backed by animations that also keep the list, the layout children and the text editor in step.
 * Double-tapping a text stamp hands it to the shared static editor view (decoControlView), which
 * initTextControlView adds to the activity's base layout; onAddAnimationEnd later turns the edited
 * text back into a stamp bitmap and removes that view. The selection lives in selected_item, an
 * index into deco_list, and is mirrored by the isTempSelectedItem flag on text stamps, so any code
 * that reorders or removes entries must refresh both, for example through updateSelectedItemIndex
 * or checkSelectedItem.
 */
package com.privodex.Moldiv.deco;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.deco.text.TextStampControlView;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.main.text.TextColorLayout;
import com.privodex.Moldiv.main.text.TextFontLayout;
import com.privodex.Moldiv.main.text.TextLabelLayout;
import com.privodex.Moldiv.main.text.TextStyleLayout;
import com.privodex.Moldiv.others.Common;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoItem;
import com.privodex.function.text.TextCursorInfo;
import com.privodex.function.text.TextViewManager;
import com.privodex.function.text.ui.TextControlView;
import com.privodex.function.text.ui.TextTransformView;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.ui.Notice;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.ui.transform.TransformLegacyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Implements the editor's callback interfaces so that cursor, scroll, label, in-app banner,
 * subscription and edit-animation events from decoControlView are forwarded or handled here;
 * several of these callbacks have empty bodies.
 */
public class TextLayout implements TextViewManager.EventListener, DecoItem.DecoItemListener, TextControlView.LabelCallback, TextControlView.InAppBannerEventCallback, com.privodex.Moldiv.deco.text.TextControlView.EditTextAnimationCallback, SubscriptionLayout.OnSubscriptionEventListener {

	/**
	 * Values compared against DecoControlView.item_type: STAMP marks text stamps (cast to
	 * TextStampControlView), EDIT marks collage control views, and SCALE items are skipped by the
	 * touch hit test.
	 */
	public static final int
			STAMP= 100,
			SCALE = 200,
			EDIT = 300,
			VERTICAL = 400,
			CLEAR = 500,
			CANCEL = 600;

	private enum KEYBOARD_MENU {
		KEYBOARD,
		FONT,
		COLOR,
		STYLE,
		LABEL
	}

	/**
	 * Single static editor shared by all instances, created on first use by initTextControlView
	 * and reused afterwards; the cursor, scroll and keyboard callbacks below call it directly, so
	 * it must exist before they run.
	 */
	public static com.privodex.Moldiv.deco.text.TextControlView decoControlView;
	/**
	 * Gesture modes set on touch down: isStamp moves the item, isScale rotates it from its handle,
	 * and isEdit marks a stamp handed to the editor, which blocks two-finger gestures and detector
	 * input.
	 */
	public boolean isStamp, isScale, isEdit;

	private LongPressDelegate longPressDeletage;
	private TextInfoDelegate textInfoDelegate;
	private ClearTextDelegate clearListener;
	private LayoutViewController controller;
	private Context context;
	private DecoLayoutDelegate delegate = null;
	private RelativeLayout deco_item_layout, text_layout;
	/**
	 * Index into DecoLayout.deco_list of the selected item, or -1 when none; after any reorder or
	 * removal of list entries it must be recomputed.
	 */
	public int selected_item = -1;
	private ImageView mainSub_Text_straighten, mainSub_Text_copy, mainSub_Text_erase;
	/**
	 * Child index the stamp had in deco_item_layout before a double tap removed it for editing, so
	 * onAddAnimationEnd can reinsert it at the same depth; -1 means append on top.
	 */
	private int cacheViewIndex = -1;
	// isMulti - two-finger gesture, isRemove - item dragged onto the erase button
	private boolean isMulti, isRemove;
	// previousX, Y - object moving
	private float previousX, previousY,
			// previous_scale - stamp scaling
			previous_scale, touch_scale,
			// previous_degree - object degree
			previous_degree, touch_degree,
			// previous_gap_x, previous_gap_y - moving object x, y axis
			previous_gap_x, previous_gap_y;
	// GestureDetecotr
	protected GestureDetector mGestureDetector;
	protected GestureListener mGestureListener;

	/**
	 * successKeyboardHeight becomes true once toggleKeyboard(true, ...) has completed, after which
	 * addTextTabLayout adds a new text item instead of only resetting the editor's layout values.
	 */
	private boolean successKeyboardHeight = false, nowKeyboardOff, isKeyboardOpen, isResetFlag;

	private SubscriptionLayout subscriptionLayout;

	/**
	 * The context must be an EditActivity, because setTextLayout and later lookups cast it to find
	 * the text layout, the sub buttons and the base layout.
	 */
	public TextLayout(Context _context, RelativeLayout _deco_item_layout, LayoutViewController _controller) {
		context = _context;
		controller = _controller;
		deco_item_layout = _deco_item_layout;

		setTextLayout();
	}

	private void setTextLayout() {
		text_layout = (RelativeLayout) ((EditActivity) context).findViewById(R.id.text_layout);

		mainSub_Text_straighten = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Text_straighten);
		mainSub_Text_copy = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Text_copy);
		mainSub_Text_erase = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Text_erase);

		mGestureListener = new GestureListener();
		// The detector drives GestureListener below; deco_item_listener feeds it only while
		// neither a two-finger gesture nor edit mode is active.
		mGestureDetector = new GestureDetector(context, mGestureListener, null, true);

		// Sending the height copy as a message runs it after the current work on this thread, by
		// which point text_layout can report a laid-out height.
		view_size_handler.sendEmptyMessage(0);
	}

	/**
	 * Blocks all touch input while the keyboard opens; didKeyboardShow lifts the block once
	 * addTextTabLayout reaches it.
	 */
	private void willKeyboardShow() {
		GlobalInteraction.beginIgnoringAllEvents();
	}

	/**
	 * Refreshes the editor's bounds before resetting its defaults, so the defaults are computed
	 * against the current visible layout.
	 */
	private void didKeyboardShow() {
		setDefaultDecoLayoutValues();

		decoControlView.resetDefaultValues();

		GlobalInteraction.endIgnoringAllEvents();
	}

	/**
	 * Listener installed on decoControlView; the editor handles the event first, and the listener
	 * returns true in every case, so touches never fall through to views underneath the editor.
	 */
	private View.OnTouchListener controllerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (decoControlView.onTouchAction(event)) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						TransformLegacyView transformLegacyView = decoControlView.getSelectedTransformView();

						if (transformLegacyView != null) {
							PointF viewCenter = transformLegacyView.getViewCenter();
						}
						break;

					case MotionEvent.ACTION_UP:
						TransformLegacyView transformLegacyView_up = decoControlView.getSelectedTransformView();

						if (transformLegacyView_up != null) {
							PointF viewCenter = transformLegacyView_up.getViewCenter();
						}
						break;
				}
			}
			return true;
		}
	};

	/**
	 * Bounce for the item whose deco_list index is in msg.obj, which must be an Integer. The item
	 * scales to 115% around its center in 150 ms, then REVERSE with one repeat brings it back, 300
	 * ms in total. Touches are ignored until the end, when the guide lines fade out over 500 ms.
	 */
	public final Handler selectStamp_toFront_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GlobalInteraction.beginIgnoringAllEvents();

			final int position = (int) msg.obj;

			Animation scale_animation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, DecoLayout.deco_list.get(position).getCenterX(),  DecoLayout.deco_list.get(position).getCenterY());
			scale_animation.setDuration(150);
			scale_animation.setRepeatMode(Animation.REVERSE);
			scale_animation.setRepeatCount(1);
			scale_animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					DecoLayout.deco_list.get(position).invalidate();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					DecoLayout.deco_list.get(position).fadeOutLines(500);
					GlobalInteraction.endIgnoringAllEvents();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			DecoLayout.deco_list.get(position).startAnimation(scale_animation);
		}
	};

	/**
	 * Gives deco_item_layout the same height as text_layout by writing it into its layout params.
	 */
	private final Handler view_size_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewGroup.LayoutParams deco_params = deco_item_layout.getLayoutParams();
			deco_params.height = text_layout.getHeight();
		}
	};

	public void setController(LayoutViewController _controller) {
		controller = _controller;
	}

	public void setContext(Context _context) {
		context = _context;
	}

	public void setDelegate(DecoLayoutDelegate _delegate) {
		delegate = _delegate;
	}

	public interface LongPressDelegate {
		void onLongPress();
	}

	// long press listener
	public void setLongPressListener(LongPressDelegate _longPressDelegate) {
		this.longPressDeletage = _longPressDelegate;
	}

	/**
	 * Notified when the clear-all removal animation from showDialog finishes; it must be set
	 * before a CLEAR dialog is confirmed, because it is called directly.
	 */
	public interface ClearTextDelegate {
		void onClearText();
	}

	public void setClearTextDelegate(ClearTextDelegate _clearListener) {
		this.clearListener = _clearListener;
	}

	public interface GetKeyboardHeightDelegate {
		void onGetKeyboardHeightListener();
	}

	public interface SaveFontHisgoryListener {
		void onSaveFontHistory(String fontName);
	}

	public interface GetFontHisgoryListener {
		void onGetFontHistory();
	}

	// text info listener
	public void setTextInfoListener(TextInfoDelegate _textInfoDelegate) {
		this.textInfoDelegate = _textInfoDelegate;
	}

	// deco item touch function
	public boolean deco_item_listener(MotionEvent event) {
		if (Common.isAnimationWorking) {
			return true;
		}

		if (!DecoLayout.deco_list.isEmpty()) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger on a selected item starts a combined move, pinch and twist;
					// a rotate gesture that began on the handle is converted into a stamp gesture.
					if (selected_item != -1) {
						if (isEdit)
							return false;

						if (isScale) {
							isScale = false;
							isStamp = true;
						}

						isMulti = true;

						// Stores the offset from the two-finger midpoint to the item's top-left so
						// later moves keep it: a corner at (100, 200) with fingers at (40, 60) and
						// (80, 100) gives midpoint (60, 80) and gap (40, 120).
						previousX = DecoLayout.deco_list.get(selected_item).getItemRect().left;
						previousY = DecoLayout.deco_list.get(selected_item).getItemRect().top;

						float dx, dy, sx, sy;
						dx = event.getX(0);
						dy = event.getY(0);
						sx = event.getX(1);
						sy = event.getY(1);

						previous_gap_x = previousX - (sx + (dx - sx) * 0.5f);
						previous_gap_y = previousY - (sy + (dy - sy) * 0.5f);

						// Scale and angle at the moment the second finger lands are the bases that
						// the pinch and twist deltas are added to.
						previous_scale = DecoLayout.deco_list.get(selected_item).getScale();
						previous_degree = DecoLayout.deco_list.get(selected_item).getAngle();
						// Clipping is switched off on the shared deco layout while the item is
						// manipulated.
						DecoLayout.deco_item_layout.toggleClippingFlag(false);
					}
					break;

				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates, shifted up by the top cutout inset, are what
					// checkTouch tests against.
					float action_down_x = event.getRawX();
					float action_down_y = event.getRawY() - GlobalFeature.getCutoutInsetTop();
					// Loop for finding DECO item is touched

					for (int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {
						if (DecoLayout.deco_list.get(i).item_type == SCALE)
							continue;

						if (DecoLayout.deco_list.get(i).item_type == STAMP && EditActivity.current_main_page != EditActivity.EditMode.Text) {
							return false;
						}

						if (DecoLayout.deco_list.get(i).item_type == EDIT &&
								!((CollageControlView) DecoLayout.deco_list.get(i)).isCollageMode)
							continue;

						DecoControlView.TouchStatus checkTouch = DecoLayout.deco_list.get(i).checkTouch(action_down_x, action_down_y);

						if (checkTouch == DecoControlView.TouchStatus.STAMP) {
							// A repeated tap on the already selected and drawn stamp sets
							// isStampClick on it.
							if (selected_item == i && DecoLayout.deco_list.get(i).drawFlag) {
								DecoLayout.deco_list.get(selected_item).isStampClick = true;
							}

							// Guide lines of the previously selected item are hidden before the
							// selection moves to the hit item.
							setOffGuideLine(selected_item);
							setSelectedItemPosition(i);

							isStamp = true;
							// scale (= rotate)
						} else if (checkTouch == DecoControlView.TouchStatus.SCALE) {
							setOffGuideLine(selected_item);
							setSelectedItemPosition(i);

							isScale = true;
							// edit (= edit)
						} else if (checkTouch == DecoControlView.TouchStatus.EDIT) {
							setOffGuideLine(selected_item);
							setSelectedItemPosition(i);

							isEdit = true;
						} else {
							continue;
						}

						// check condition
						break;
					}

					// If the scan set no mode flag, the event is left unconsumed.
					if (!isTouchStamp()) return false;
					// effect deco item touch
					if (delegate != null) {
						delegate.onDecoItemTouchBegin(STAMP);
					}

					DecoLayout.deco_list.get(selected_item).fadeInLines();
					break;

				case MotionEvent.ACTION_MOVE:
					if (isMulti) {
						float dx = event.getX(0);
						float dy = event.getY(0);
						float sx = event.getX(1);
						float sy = event.getY(1);

						// The item's new corner is the current finger midpoint plus the stored
						// gap; scrolling by the difference from the previous corner makes the item
						// follow the midpoint.
						float moved_x = sx + (dx - sx) * 0.5f + previous_gap_x;
						float moved_y = sy + (dy - sy) * 0.5f + previous_gap_y;

						float x_diff = moved_x - previousX;
						float y_diff = moved_y - previousY;

						// Previous coordinates of zero skip the scroll and only record the new
						// position.
						if (previousX != 0 && previousY != 0) {
							DecoLayout.deco_list.get(selected_item).scrollBy(x_diff, y_diff);
						}

						previousX = moved_x;
						previousY = moved_y;

						// Pinch: the finger distance at the first move is kept in touch_scale, and
						// the ratio of the current distance to it, minus one, is added to the
						// starting scale; 100 px growing to 150 px adds 0.5, so a starting scale
						// of 1.0 becomes 1.5.
						float width2 = Math.abs(dx - sx) * Math.abs(dx - sx);
						float height2 = Math.abs(dy - sy) * Math.abs(dy - sy);
						float diagonal = (float) Math.sqrt(width2 + height2);

						if (touch_scale == 0) {
							touch_scale = diagonal;
						}

						float scale_diff = diagonal / touch_scale - 1f;

						DecoLayout.deco_list.get(selected_item).setScale(previous_scale + scale_diff);

						// Twist: the angle of the line between the fingers at the first move is
						// kept in touch_degree, and the change from it is added to the starting
						// angle; going from 30 to 75 degrees adds 45.
						float mRadian = (float) Math.atan2(dy - sy, dx - sx);
						float degree = (float) Math.toDegrees(mRadian);

						if (touch_degree == 0) {
							touch_degree = degree;
						}

						float rotate_diff = degree - touch_degree;

						DecoLayout.deco_list.get(selected_item).setAngle(previous_degree + rotate_diff);

						// Over the erase button the button is highlighted and isRemove makes
						// ACTION_UP delete the item; elsewhere the button is enabled only while a
						// text stamp exists.
						if(delegate.isRemovePosition(selected_item)){
							isRemove = true;
							mainSub_Text_erase.setSelected(true);
						}else{
							isRemove = false;

							if(!checkHasTextItem()) {
								mainSub_Text_erase.setEnabled(false);
							} else {
								mainSub_Text_erase.setEnabled(true);
							}
							mainSub_Text_erase.setSelected(false);
						}

						if (delegate != null) {
							// The delegate receives the raw pointer position minus the cutout
							// inset and the negated move deltas.
							delegate.onDecoItemDragging(DecoLayout.deco_list.get(selected_item), new Point((int) event.getRawX(), (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop())), (int) -x_diff, (int) -y_diff);
						}
					}

					if(!isTouchStamp()) return false;
					break;

				case MotionEvent.ACTION_UP:
					// effect deco item touch

					if (delegate != null) {
						delegate.onDecoItemTouchEnd(STAMP);
					}

					// Dropping onto the erase button removes the item; otherwise guide lines fade
					// out over 800 ms unless the item is in edit mode.
					if (isRemove) {
						itemRemoveButton();
					} else {
						if (!isEdit) {
							DecoLayout.deco_list.get(selected_item).fadeOutLines(800);
						}

					}

					// Every gesture flag except isEdit is cleared here, so edit mode lasts past
					// the touch until onAddAnimationEnd clears it.
					isStamp = false;
					isRemove = false;
					isScale = false;
					isMulti = false;
					break;

				// Lifting one of two fingers ends the two-finger gesture and zeroes the pinch and
				// twist bases, so the next two-finger gesture captures them again.
				case MotionEvent.ACTION_POINTER_UP:
					isMulti = false;
					previousX = 0;
					previousY = 0;
					touch_scale = 0;
					previous_scale = 0;
					touch_degree = 0;
					previous_degree = 0;
					break;
			}

			// Only single-finger, non-edit events reach the detector, which turns them into the
			// taps, scrolls and long presses handled below.
			if (!isMulti && !isEdit) {
				mGestureDetector.onTouchEvent(event);
			}

			return true;
		}

		return false;
	}

	private boolean isTouchStamp() {
		return isStamp || isScale || isEdit || isMulti || isRemove;
	}

	/**
	 * Interprets single-finger gestures on the item chosen by the last ACTION_DOWN.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap moves the selected item to the top of the list and the
			// layout, then bounces it at its new last index.
			if (Common.isAnimationWorking) {
				return true;
			}

			if (isEdit || isMulti) {
			} else {
				sortingDecoItem();

				final Message msg = Message.obtain();
				msg.obj = selected_item;
				selectStamp_toFront_handler.sendMessage(msg);
				return super.onSingleTapConfirmed(e);
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double-tapping a text stamp hands it to the editor. Guide lines of every entry
			// before the last are turned off. The editor's transform view copies the stamp's
			// center, angle and scale ratio, so editing starts where the stamp sits: a stamp at
			// scale 1.5 with default scale 1.0 multiplies the view scale by 1.5.
			if(DecoLayout.deco_list.get(selected_item).item_type == STAMP) {
				for(int i=0;i<DecoLayout.deco_list.size()-1;i++){
					DecoLayout.deco_list.get(i).setOffLines();
				}

				initTextControlView();
				decoControlView.createTextBitmapResource();

				TextStampControlView textStampControlView = (TextStampControlView) DecoLayout.deco_list.get(selected_item);

				TextTransformView transformLegacyView = (TextTransformView) decoControlView.getSelectedTransformView();
				transformLegacyView.setViewCenter(new PointF(textStampControlView.getStampX(), textStampControlView.getStampY()));
				transformLegacyView.setViewScale(transformLegacyView.getViewScale() * (textStampControlView.getScale() / textStampControlView.getDefaultScale()));
				transformLegacyView.setViewAngle(textStampControlView.getAngle());
				transformLegacyView.refreshViewTransform();

				// The child index is read before sortingDecoItem moves the stamp to the top, so
				// onAddAnimationEnd can restore its old depth.
				cacheViewIndex = deco_item_layout.indexOfChild(textStampControlView);

				decoControlView.transformViewDoubleTapAnimate(decoControlView.getSelectedTransformView(), null);
				sortingDecoItem();

				isStamp = false;
				isEdit = true;

				// Only the view leaves the layout; the list entry stays at selected_item so
				// onAddAnimationEnd can replace or refill it.
				deco_item_layout.removeView(DecoLayout.deco_list.get(selected_item));
				DecoLayout.deco_list.get(selected_item).isStampClick = false;
				if (delegate != null) {
					delegate.onDecoItemTouchEnd(STAMP);
				}
			} else {
				// Any other item type is reported to the delegate as a collage double tap.
				if(delegate != null) {
					delegate.onCollageDoubleTap(selected_item);
				}
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if(e1 == null || e2 == null){
				return false;
			}
			if(e1.getPointerCount()>1 || e2.getPointerCount()>1){
				return false;
			}
			if(isMulti || isEdit){
				return false;
			}

			DecoLayout.deco_list.get(selected_item).isStampClick = false;
			DecoLayout.deco_item_layout.toggleClippingFlag(false);
			// Same erase-button hover check as in the two-finger move.
			if(delegate.isRemovePosition(selected_item)){
				isRemove = true;
				mainSub_Text_erase.setSelected(true);
			}else{
				isRemove = false;

				if(!checkHasTextItem()) {
					mainSub_Text_erase.setEnabled(false);
				} else {
					mainSub_Text_erase.setEnabled(true);
				}
				mainSub_Text_erase.setSelected(false);
			}


			if (isStamp) {
				// This local shadows the static decoControlView field and refers to the dragged
				// item.
				DecoControlView decoControlView = DecoLayout.deco_list.get(selected_item);

				decoControlView.scrollBy(-distanceX, -distanceY);

				if (delegate != null) {
					delegate.onDecoItemDragging(DecoLayout.deco_list.get(selected_item), new Point((int) e2.getRawX(), (int) (e2.getRawY() - GlobalFeature.getCutoutInsetTop())), (int) -distanceX, (int) -distanceY);
				}
			} else if (isScale) {
				DecoLayout.deco_list.get(selected_item).rotate_move(e2.getX(), e2.getY());
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Long presses are reported only for EDIT items, and not during two-finger or rotate
			// gestures.
			if(DecoLayout.deco_list.get(selected_item).item_type != EDIT || isMulti || isScale){
				return;
			}
			longPressDeletage.onLongPress();
			super.onLongPress(e);
		}
	}

	public void setTextViewHeight(int height) {
		ViewGroup.LayoutParams params = text_layout.getLayoutParams();
		params.height = height;
	}

	/**
	 * Moves the selected entry to the end of deco_list and re-adds its view so it is drawn on top,
	 * then points selected_item at the last index. With five items and item 1 selected, it becomes
	 * index 4 and items 2 to 4 shift down one. For a text stamp the editor's own list is reordered
	 * to match.
	 */
	private void sortingDecoItem() {
		DecoControlView decoView = DecoLayout.deco_list.remove(selected_item);

		DecoLayout.deco_list.add(DecoLayout.deco_list.size(), decoView);
		deco_item_layout.removeView(decoView);
		deco_item_layout.addView(decoView);

		selected_item = DecoLayout.deco_list.size() - 1;

		if (DecoLayout.deco_list.get(selected_item).item_type == STAMP) {
			decoControlView.sortList();
		}
	}

	private void setOffGuideLine(int selected_item) {
		if (DecoLayout.deco_list == null || DecoLayout.deco_list.size() <= 0) {
			return;
		}

		// An index of -1 means nothing is selected, so no guide lines are hidden.
		if (selected_item > -1) {
			DecoLayout.deco_list.get(selected_item).setOffLines();
		}
	}

	private void setSelectedItemPosition(int position) {

		// The temp flag is updated first because setSelectedTempIndex reads the item at the new
		// position.
		setSelectedTempIndex(position);

		selected_item = position;

		if (DecoLayout.deco_list.get(selected_item).item_type == STAMP) {
			updateSelectedPreviewItemIndex(selected_item);
		}
	}

	// method for updated preview layout when user touch text
	public void updateSelectedPreviewItemIndex(int selectedEditTextIndex) {
		int selected_text_index = -1;
		for (int i = 0; i <= selectedEditTextIndex; i++) {
			if (DecoLayout.deco_list.get(i).item_type == TextLayout.STAMP) {
				selected_text_index++;
			}
		}

		if (decoControlView != null) {
			decoControlView.changeSelectedViews(selected_text_index);
		}
	}

	// visible rect of the deco item layout in window coordinates
	private Rect getImageViewBounds() {
		Rect viewRect = new Rect();
		deco_item_layout.getGlobalVisibleRect(viewRect);

		return viewRect;
	}

	/**
	 * gap_y is the part of the content height not covered by the visible deco layout; the editor
	 * receives it together with the visible bounds and the controller's view rect.
	 */
	private void setDefaultDecoLayoutValues() {
		Rect bound = getImageViewBounds();

		Rect viewRect = controller.getViewRect();

		int gap_y = GlobalFeature.getContentSize().height - bound.height();

		decoControlView.setDefaultValues(gap_y, new RectF(bound), new RectF(viewRect));
	}

	private void addTextTabLayout() {
		// Once the keyboard height is known, a new text item is added and edit mode is toggled on,
		// and didKeyboardShow runs only after that toggle completes.
		if (successKeyboardHeight) {
			setDefaultDecoLayoutValues();

			decoControlView.addTextItem();
			decoControlView.toggleTextEditMode(true, new Runnable() {
				@Override
				public void run() {
					didKeyboardShow();
				}
			});

		} else {
			didKeyboardShow();
		}
	}

	/**
	 * CLEAR asks for confirmation, then removes every text stamp with a combined animation; CANCEL
	 * only shows a bold discard message with no action attached.
	 */
	public void showDialog(final DecoControlView.TouchStatus status) {
		if(status == DecoControlView.TouchStatus.CLEAR) {
			String okText = GlobalResource.getString("ok");
			String cancelText = GlobalResource.getString("cancel");
			GlobalControl.showDialog(GlobalResource.getString("clear_title"), GlobalResource.getString("clear_all_message"), okText, cancelText, new Runnable() {
				@Override
				public void run() {
					GlobalInteraction.beginIgnoringAllEvents();

					// The selection is resolved and moved to the top first, so the stamp it names
					// is removed along with the rest.
					checkSelectedItem();

					sortingDecoItem();

					ArrayList<Animator> textRemoveAnimatorList = new ArrayList<>();
					// The scan runs from the end because getRemoveAnimator takes each stamp out of
					// deco_list at once, which leaves the lower indices still valid.
					for (int i = DecoLayout.deco_list.size()-1; i >= 0; i--) {
						if (DecoLayout.deco_list.get(i).item_type == TextLayout.STAMP) {
							textRemoveAnimatorList.add(getRemoveAnimator(i));
						}
					}

					AnimatorSet animatorSet = new AnimatorSet();

					animatorSet.playTogether(textRemoveAnimatorList);

					animatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);

							// Input stays blocked until every removal animation has ended and the
							// listener has been told.
							clearListener.onClearText();

							GlobalInteraction.endIgnoringAllEvents();
						}
					});

					animatorSet.start();
				}
			}, null);
		} else if (status == DecoControlView.TouchStatus.CANCEL) {
			SpannableStringBuilder titleString = new SpannableStringBuilder(GlobalResource.getString("discard_message"));
			titleString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			String okText = GlobalResource.getString("ok");
			String cancelText = GlobalResource.getString("cancel");
			GlobalControl.showDialog(null, titleString, okText, cancelText);
		}
	}

	/**
	 * Removes the stamp marked as selected, or the topmost stamp when none is marked, by flying a
	 * snapshot of it into the erase button.
	 */
	public void itemRemoveButton() {
		if (DecoLayout.deco_list.isEmpty()) {
			return;
		}

		GlobalInteraction.beginIgnoringAllEvents();

		checkSelectedItem();

		sortingDecoItem();

		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				GlobalInteraction.endIgnoringAllEvents();
			}
		});

		// getRemoveAnimator has already detached the stamp by the time the animation starts.
		animatorSet.play(getRemoveAnimator(selected_item));

		animatorSet.start();
	}

	/**
	 * Duplicates the selected stamp. A snapshot ImageView the size of the scaled item flies to a
	 * random nearby point while bouncing; at the end it is replaced by a new TextStampControlView
	 * with the same drawable, angle, scale, default scale and vertical flag, appended to deco_list
	 * and selected.
	 */
	public void itemCopyButton() {
		if (Common.isAnimationWorking || DecoLayout.deco_list.isEmpty()) {
			return;
		}

		GlobalInteraction.beginIgnoringAllEvents();

		checkSelectedItem();

		setOffGuideLine(selected_item);

		final TextStampControlView textStampControlView_from = (TextStampControlView) DecoLayout.deco_list.get(selected_item);
		final Rect controller_layout_rect = controller.getViewRect();

		final RectF fromRect = new RectF(textStampControlView_from.getItemRect());

		// A new Drawable is made from the mutated drawable's constant state so the copy has its
		// own Drawable object.
		Drawable drawable_ = textStampControlView_from.deco_stamp.mutate();
		drawable_ = drawable_.getConstantState().newDrawable();
		final Drawable stamp_drawable = drawable_;

		// Scaling the item rect about its center by the stamp scale gives its size on screen: a
		// 100 by 50 rect at scale 2 becomes 200 by 100 with the same center.
		Matrix matrix_ = new Matrix();
		matrix_.setScale(textStampControlView_from.getScale(), textStampControlView_from.getScale(), fromRect.centerX(), fromRect.centerY());
		matrix_.mapRect(fromRect);

		int w_ = (int) fromRect.width();
		int h_ = (int) fromRect.height();

		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(w_, h_);
		final ImageView animationView = new ImageView(context);
		animationView.setLayoutParams(imageLayout);

		animationView.setTranslationX(fromRect.left);
		animationView.setTranslationY(fromRect.top);

		animationView.setImageDrawable(stamp_drawable);
		animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		animationView.setRotation(textStampControlView_from.getAngle());
		deco_item_layout.addView(animationView);

		Random rand = new Random();

		// Offsets fall strictly between -copyPosition and copyPosition, where copyPosition is
		// getPxInt(60). Values closer to zero than a quarter of it are pushed out by a quarter:
		// with 120 a 10 becomes 40 and -10 becomes -40, while exactly 0 stays 0.
		int copyPosition = GlobalResource.getPxInt(60);

		int xmod = rand.nextInt() % copyPosition;
		int ymod = rand.nextInt() % copyPosition;

		if (Math.abs(xmod) < (copyPosition / 4)) {
			if (xmod < 0)
				xmod -= (copyPosition / 4);
			if (xmod > 0)
				xmod += (copyPosition / 4);
		}
		if (Math.abs(ymod) < (copyPosition / 4)) {
			if (ymod < 0)
				ymod -= (copyPosition / 4);
			if (ymod > 0)
				ymod += (copyPosition / 4);
		}
		float to_x = textStampControlView_from.getStampX();
		float to_y = textStampControlView_from.getStampY();

		// In stitch layouts stamp coordinates are offset from layout coordinates, so the stitch
		// offset is added before clamping and subtracted again in the end callback.
		if(controller.layout.getType() == Layout.LayoutType.Stitch) {
			to_x += DecoLayout.stitchOffset.x;
			to_y += DecoLayout.stitchOffset.y;
		}

		to_x += xmod;
		to_y += ymod;

		// The target is clamped into the controller's view rect.
		if (to_x <= controller_layout_rect.left) {
			to_x = controller_layout_rect.left;
		}
		if (to_y <= controller_layout_rect.top) {
			to_y = controller_layout_rect.top;
		}
		if (to_x >= controller_layout_rect.right) {
			to_x = controller_layout_rect.right;
		}
		if (to_y >= controller_layout_rect.bottom) {
			to_y = controller_layout_rect.bottom;
		}

		final float toX = to_x;
		final float toY = to_y;

		// Translation sets the snapshot's top-left, so half the item size is subtracted to center
		// it on the target.
		Animator translateAnimator = GlobalAnimator.getObjectAnimator(animationView, GlobalAnimator.getTranslationXHolder(toX - fromRect.width() / 2f), GlobalAnimator.getTranslationYHolder(toY - fromRect.height() / 2f));
		translateAnimator.setDuration(400);
		translateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				deco_item_layout.removeView(animationView);

				// Copy 되었을 때 좌표
				float target_x = toX;
				float target_y = toY;

				if(controller.layout.getType() == Layout.LayoutType.Stitch) {
					target_x -= DecoLayout.stitchOffset.x;
					target_y -= DecoLayout.stitchOffset.y;
				}

				// The copy uses the same clip size as other stamps and is sized to fill the deco
				// layout, centered, like the stamps made in onAddAnimationEnd.
				TextStampControlView deco_ = new TextStampControlView(context.getApplicationContext(), STAMP, DecoParentLayout.clipRect.width(), DecoParentLayout.clipRect.height(), stamp_drawable);

				int layoutWidth = deco_item_layout.getWidth();
				int layoutHeight = deco_item_layout.getHeight();

				final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				deco_.setLayoutParams(layoutParams);
				deco_.setAngle(textStampControlView_from.getAngle());
				deco_.setScale(textStampControlView_from.getScale());
				deco_.setDefaultScale(textStampControlView_from.getDefaultScale());
				deco_.setStampXY(target_x, target_y);
				deco_.isVertical = textStampControlView_from.isVertical;
				deco_.isViewSet = true;
				deco_.invalidate();
				deco_item_layout.addView(deco_);

				DecoLayout.deco_list.add(DecoLayout.deco_list.size(), deco_);

				deco_.fadeInLines();
				deco_.fadeOutLines(1000);
				// The editor gets its own copy entry before the selection moves to the new topmost
				// item.
				decoControlView.copyDecoItem();
				updateSelectedItemIndex(true);

				GlobalInteraction.endIgnoringAllEvents();
			}
		});

		// The 200 ms scale to 1.2 runs beside the 400 ms move, and its end starts the 200 ms scale
		// back, so the bounce finishes together with the move.
		Animator scaleUpAnimator = GlobalAnimator.getObjectAnimator(animationView, GlobalAnimator.getScaleXHolder(1.2f), GlobalAnimator.getScaleYHolder(1.2f));
		scaleUpAnimator.setDuration(200);

		final Animator scaleDownAnimator = GlobalAnimator.getObjectAnimator(animationView, GlobalAnimator.getScaleXHolder(1.0f), GlobalAnimator.getScaleYHolder(1.0f));
		scaleDownAnimator.setDuration(200);

		scaleUpAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				scaleDownAnimator.start();
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translateAnimator, scaleUpAnimator);
		animatorSet.start();

		// Button states are refreshed as soon as the animation starts, not when the copy is added.
		setInactiveSubButtons();
	}

	/**
	 * Straightens the selected stamp, or the topmost one when none is marked.
	 */
	public void itemHorizontalButton() {
		if (DecoLayout.deco_list.isEmpty()) {
			return;
		}

		GlobalInteraction.beginIgnoringAllEvents();

		checkSelectedItem();

		setOffGuideLine(selected_item);

		// An item already at angle 0 plays a 5-degree rotation over 500 ms with the R.anim.cycle_1
		// interpolator; its stored angle is not changed.
		if (DecoLayout.deco_list.get(selected_item).getAngle() == 0) {
			// already horizontal: short wobble
			RotateAnimation rotateAnimation = new RotateAnimation(0, 5, DecoLayout.deco_list.get(selected_item).getCenterX(), DecoLayout.deco_list.get(selected_item).getCenterY());
			rotateAnimation.setDuration(500);
			rotateAnimation.setInterpolator(context, R.anim.cycle_1);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					DecoLayout.deco_list.get(selected_item).invalidate();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					DecoLayout.deco_list.get(selected_item).fadeOutLines(500);

					GlobalInteraction.endIgnoringAllEvents();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			DecoLayout.deco_list.get(selected_item).startAnimation(rotateAnimation);
		} else {
			// rotate back to horizontal
			Animation rotateAnimation;
			// The angle is mapped into 0 to 360 and the rotation ends at 360 or 0, whichever is
			// nearer: -30 becomes 330 and animates to 360, while 120 animates to 0.
			float normalized_angle = DecoLayout.deco_list.get(selected_item).getAngle();

			if (normalized_angle < 0) {
				normalized_angle = 360 + normalized_angle;
			}

			if (normalized_angle > 180) {
				rotateAnimation = new RotateAnimation(normalized_angle, 360, DecoLayout.deco_list.get(selected_item).getCenterX(), DecoLayout.deco_list.get(selected_item).getCenterY());
			} else {
				rotateAnimation = new RotateAnimation(normalized_angle, 0, DecoLayout.deco_list.get(selected_item).getCenterX(), DecoLayout.deco_list.get(selected_item).getCenterY());
			}

			rotateAnimation.setDuration(500);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					DecoLayout.deco_list.get(selected_item).invalidate();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					DecoLayout.deco_list.get(selected_item).fadeOutLines(500);

					GlobalInteraction.endIgnoringAllEvents();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			// The stored angle is set to 0 before the animation starts, so the view animation
			// plays the return while the model is already final.
			DecoLayout.deco_list.get(selected_item).setAngle(0);
			DecoLayout.deco_list.get(selected_item).startAnimation(rotateAnimation);
		}
	}

	/**
	 * Prefers the stamp flagged isTempSelectedItem; without one it takes the topmost text stamp,
	 * and with no stamp at all selected_item is left as it was. The editor's preview selection is
	 * synced afterwards.
	 */
	private void checkSelectedItem() {
		if (getSelectedTempIndex() == -1) {
			for (int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {
				if (DecoLayout.deco_list.get(i).item_type == STAMP) {
					selected_item = i;
					break;
				}
			}
		} else {
			selected_item = getSelectedTempIndex();
		}

		updateSelectedPreviewItemIndex(selected_item);
	}

	/**
	 * Removes the stamp at index right away: the drawable is taken off before dispose runs, the
	 * entry leaves deco_list, the layout and the editor, and the selection moves to the topmost
	 * remaining item. It returns an unstarted animator that flies a snapshot from the scaled item
	 * rect to the erase button's center while shrinking to 1%; callers must start it.
	 */
	private Animator getRemoveAnimator(int index) {
		TextStampControlView textStampControlView = (TextStampControlView) DecoLayout.deco_list.get(index);
		final RectF textStampRectF = new RectF(textStampControlView.getItemRect());
		// The erase button's rect is read in window coordinates, matching the base layout that
		// hosts the snapshot.
		final RectF subTextEraseRectF = PositionUtil.getRectFInWindow(mainSub_Text_erase);

		Drawable stampTempDrawable = textStampControlView.deco_stamp;

		textStampControlView.deco_stamp = null;

		textStampControlView.dispose();

		DecoLayout.deco_list.remove(textStampControlView);
		deco_item_layout.removeView(textStampControlView);

		decoControlView.removeSelectedDeco();

		updateSelectedItemIndex(true);

		Matrix matrix = new Matrix();
		matrix.setScale(textStampControlView.getScale(), textStampControlView.getScale(), textStampRectF.centerX(), textStampRectF.centerY());
		matrix.mapRect(textStampRectF);

		int width = (int) textStampRectF.width();
		int height = (int) textStampRectF.height();

		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(width, height);
		final ImageView animateImageView = new ImageView(context);
		animateImageView.setLayoutParams(imageLayout);

		final float initLeftValue = textStampRectF.left;
		final float initTopValue = textStampRectF.top;

		animateImageView.setTranslationX(initLeftValue);
		animateImageView.setTranslationY(initTopValue);

		animateImageView.setImageDrawable(stampTempDrawable);
		animateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		animateImageView.setRotation(textStampControlView.getAngle());

		// The snapshot lives in the activity's base layout rather than the deco layout, so it can
		// fly to the sub button, and it is removed when the animation ends.
		final RelativeLayout baseLayout = (RelativeLayout) ((EditActivity) context).findViewById(R.id.edit_activity_base_layout);
		baseLayout.addView(animateImageView);

		float widthHalf = textStampRectF.width() / 2f;
		float heightHalf = textStampRectF.height() / 2f;

		PropertyValuesHolder translateXHolder = GlobalAnimator.getTranslationXHolder(subTextEraseRectF.centerX() - widthHalf);
		PropertyValuesHolder translateYHolder = GlobalAnimator.getTranslationYHolder(subTextEraseRectF.centerY() - heightHalf);
		PropertyValuesHolder scaleXHolder = GlobalAnimator.getScaleXHolder(0.01f);
		PropertyValuesHolder scaleYHolder = GlobalAnimator.getScaleYHolder(0.01f);

		Animator objectAnimator = GlobalAnimator.getObjectAnimator(animateImageView, translateXHolder, translateYHolder, scaleXHolder, scaleYHolder);

		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				baseLayout.removeView(animateImageView);

				setInactiveSubButtons();
			}
		});

		return objectAnimator;
	}

	// whether at least one text item exists
	public boolean checkHasTextItem() {
		for(int i=0; i<DecoLayout.deco_list.size(); i++) {
			if(DecoLayout.deco_list.get(i).item_type == STAMP) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The three sub buttons are enabled only while at least one text stamp exists, and in every
	 * case the erase highlight is cleared.
	 */
	public void setInactiveSubButtons() {
		if(!checkHasTextItem()) {
			mainSub_Text_straighten.setEnabled(false);
			mainSub_Text_copy.setEnabled(false);
			mainSub_Text_erase.setEnabled(false);
		} else {
			mainSub_Text_straighten.setEnabled(true);
			mainSub_Text_copy.setEnabled(true);
			mainSub_Text_erase.setEnabled(true);
		}
		mainSub_Text_erase.setSelected(false);
	}

	public void setConfigurationChange() {
	}

	/**
	 * Selects the topmost (fromTop) or bottommost STAMP or EDIT item, or -1 when none exists, then
	 * syncs the editor preview and the temp flags; -1 clears every temp flag.
	 */
	public void updateSelectedItemIndex(boolean fromTop) {
		selected_item = -1;
		if (fromTop) {
			for (int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {
				if (DecoLayout.deco_list.get(i).item_type == STAMP || DecoLayout.deco_list.get(i).item_type == EDIT) {
					selected_item = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
				if (DecoLayout.deco_list.get(i).item_type == STAMP || DecoLayout.deco_list.get(i).item_type == EDIT) {
					selected_item = i;
					break;
				}
			}
		}

		updateSelectedPreviewItemIndex(selected_item);

		setSelectedTempIndex(selected_item);
	}

	/**
	 * Resolves the selection first, so the returned index follows the temp flag or falls back to
	 * the topmost stamp.
	 */
	public int getSelectedItemIndex() {
		checkSelectedItem();
		return selected_item;
	}

	/**
	 * While the subscription layout is showing, a call closes it and returns true.
	 */
	public boolean isTextEditMode() {
		if(subscriptionLayout != null && subscriptionLayout.isShown()) {
			onInAppSubscriptionLayoutClosed();
			return true;
		}

		if (decoControlView != null) {

			return decoControlView.isEditMode();
		}
		return false;
	}


	/**
	 * Touch input stays blocked from the start of the dismiss until the layout has been destroyed,
	 * removed and the field cleared.
	 */
	public void onInAppSubscriptionLayoutClosed() {
		GlobalInteraction.beginIgnoringAllEvents();

		final ViewGroup rootLayout = (ViewGroup) GlobalControl.getCurrentActivity().findViewById(R.id.edit_activity_base_layout);

		subscriptionLayout.dismiss(new Runnable() {
			@Override
			public void run() {
				subscriptionLayout.destroy();
				rootLayout.removeView(subscriptionLayout);
				subscriptionLayout = null;
				GlobalInteraction.endIgnoringAllEvents();
			}
		});

	}

	/**
	 * Returns the first text stamp marked isTempSelectedItem, or -1; setSelectedTempIndex clears
	 * the other flags before it marks one.
	 */
	private int getSelectedTempIndex() {
		for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
			if (DecoLayout.deco_list.get(i).item_type == STAMP) {
				if (((TextStampControlView) DecoLayout.deco_list.get(i)).isTempSelectedItem) {
					return i;
				}
			}
		}
		return -1;
	}

	private void clearSelectedTempIndex() {
		for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
			if (DecoLayout.deco_list.get(i).item_type == STAMP) {
				((TextStampControlView)DecoLayout.deco_list.get(i)).isTempSelectedItem = false;
			}
		}
	}

	/**
	 * A non-stamp index leaves the existing flags unchanged.
	 */
	private void setSelectedTempIndex(int index) {
		if(index == -1) {
			clearSelectedTempIndex();
			return;
		}

		if (DecoLayout.deco_list.get(index).item_type == STAMP) {
			clearSelectedTempIndex();
			((TextStampControlView)DecoLayout.deco_list.get(index)).isTempSelectedItem = true;
		}
	}

	@Override
	public void showHideCursor(boolean isStartCursorShown, boolean isEndCursorShown, boolean isCursorConcealed, boolean isAddBitmap) {
		decoControlView.showHideCursor(isStartCursorShown, isEndCursorShown, isCursorConcealed, isAddBitmap);
	}

	public void cleanUp() {
		deco_item_layout = null;
		controller = null;
		context = null;
	}

	@Override
	public void onTouchScrollEvent(DecoItem view, DecoItem.ScrollState scrollState) {
		decoControlView.onTouchScrollEvent(view, scrollState);
	}

	@Override
	public void onChangeCursorPositionToCursorManager(TextCursorInfo textStartCursorInfo, TextCursorInfo textEndCursorInfo, boolean isScroll, boolean isMove, DecoItem.TouchState touchState) {
		decoControlView.onTextCursorListener(textStartCursorInfo, textEndCursorInfo, isScroll, isMove, touchState);
	}

	@Override
	public void onSingleTapListener() {

	}

	@Override
	public void onDoubleTapListener() {

	}

	@Override
	public void onLongPressListener() {

	}

	@Override
	public void onToggleKeyboardListener(boolean isOn) {

	}

	@Override
	public void onChangeCursorPositionToEditText(int finalSelectionStart, int finalSelectionEnd, boolean isMove) {
		decoControlView.setCursorPosition(finalSelectionStart, finalSelectionEnd, isMove);
	}

	@Override
	public void onTextApplyClickListener() {

	}

	@Override
	public void onTextCancelClickListener() {

	}

	/**
	 * Runs when the editor's closing animation ends. With isNewAdd, a mutable ARGB_8888 copy of
	 * the editor's text bitmap becomes a new stamp's drawable; in edit mode it replaces the entry
	 * at selected_item and returns to cacheViewIndex, otherwise it is appended and selected.
	 * Without isNewAdd, an edited stamp keeps its view, receives the new bitmap through
	 * setNewStamp and is reinserted.
	 */
	@Override
	public void onAddAnimationEnd(TransformLegacyView transformLegacyView, boolean isNewAdd) {
		TextStampControlView deco_;

		if(isNewAdd) {
			int layoutWidth = deco_item_layout.getWidth();
			int layoutHeight = deco_item_layout.getHeight();

			Bitmap bitmap = decoControlView.getSelectedTextDecoView().getBitmap();
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Drawable bitmapDrawable = new BitmapDrawable(context.getApplicationContext().getResources(), bitmap);

			deco_ = new TextStampControlView(context.getApplicationContext(), STAMP, DecoParentLayout.clipRect.width(), DecoParentLayout.clipRect.height(), bitmapDrawable);

			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			deco_.setLayoutParams(layoutParams);

			if(isEdit) {
				if(cacheViewIndex == -1) {
					deco_item_layout.addView(deco_);
				} else {
					deco_item_layout.addView(deco_, cacheViewIndex);
				}
				DecoLayout.deco_list.set(selected_item, deco_);
			} else {
				deco_item_layout.addView(deco_);
				DecoLayout.deco_list.add(DecoLayout.deco_list.size(), deco_);
				updateSelectedItemIndex(true);
			}

			// The editor's center is in layout coordinates, so in stitch layouts the stitch offset
			// is removed before it is stored.
			PointF center = new PointF(transformLegacyView.getViewCenter().x, transformLegacyView.getViewCenter().y);

			if(this.controller.layout.getType() == Layout.LayoutType.Stitch) {
				center.x -= DecoLayout.stitchOffset.x;
				center.y -= DecoLayout.stitchOffset.y;
			}

			// The scale is the on-screen width of the transform view divided by the stamp's base
			// width: 300 px over a 150 px stamp gives 2.
			deco_.setScale(PositionUtil.getRectFInWindow(transformLegacyView).width() / deco_.getStampW());

			deco_.setStampXY(center.x, center.y);

			deco_.setAngle(decoControlView.getSelectedTransformView().getViewAngle());

		} else {
			deco_ = null;
			if(isEdit) {
				try {
					Bitmap bitmap = decoControlView.getSelectedTextDecoView().getBitmap();
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					Drawable bitmapDrawable = new BitmapDrawable(context.getApplicationContext().getResources(), bitmap);
					deco_ = (TextStampControlView) DecoLayout.deco_list.get(selected_item);
					deco_.setNewStamp(bitmapDrawable, false);
					if (cacheViewIndex == -1) {
						deco_item_layout.addView(deco_);
					} else {
						deco_item_layout.addView(deco_, cacheViewIndex);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

		// The resulting scale becomes the default scale, which later double taps divide by.
		if(deco_ != null) {
			deco_.setDefaultScale(deco_.getScale());
		}

		// The selected stamp returns to move mode and edit mode ends.
		if(selected_item > -1) {
			DecoLayout.deco_list.get(selected_item).isStampClick = false;

			isStamp = true;
			isEdit = false;
		}

		setInactiveSubButtons();

		cacheViewIndex = -1;

		// Editor bitmaps and the editor view are removed on a later main-thread pass, after this
		// callback has returned.
		AppThread.runAsyncOnMain(new Runnable() {
			@Override
			public void run() {
				decoControlView.removeAllBitmap();
				ViewGroup viewGroup = (ViewGroup)decoControlView.getParent();
				viewGroup.removeView(decoControlView);
			}
		});
	}

	/**
	 * Creates the shared editor on first use after registering the manager class and the font,
	 * color, style and label view classes; otherwise it detaches the existing editor from its
	 * parent and re-registers lifecycle callbacks. In both cases this instance's callbacks are
	 * rebound and the editor is added to the base layout, once.
	 */
	public void initTextControlView() {
		if (decoControlView == null) {
			TextControlView.setTextViewManagerClass(com.privodex.Moldiv.main.text.TextViewManager.class);
			TextViewManager.setFontViewClass(TextFontLayout.class);
			TextViewManager.setColorViewClass(TextColorLayout.class);
			TextViewManager.setStyleViewClass(TextStyleLayout.class);
			TextViewManager.setLabelViewClass(TextLabelLayout.class);
			decoControlView = new com.privodex.Moldiv.deco.text.TextControlView(context);
		} else {
			if(decoControlView.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup)decoControlView.getParent();
				viewGroup.removeView(decoControlView);
			}
			decoControlView.setActivityLifeCycleCallbacks();
		}
		decoControlView.setOnDecoDelegate(this);
		decoControlView.setOnLabelEventCallback(this);
		decoControlView.setEditTextAnimationCallback(this);
		decoControlView.setOnInAppBannerEventCallback(this);
		decoControlView.setOnTouchListener(controllerTouchListener);
		((RelativeLayout) ((EditActivity) context).findViewById(R.id.edit_activity_base_layout)).addView(decoControlView);
	}

	/**
	 * Opening blocks input, and after the editor reports the keyboard shown, a task scheduled
	 * through AppThread.runAsync with 0.3f marks the height as known, refreshes the keyboard menu
	 * and calls addTextTabLayout. The completion runs straight away, before that task. Closing
	 * passes no callback.
	 */
	public void toggleKeyboard(boolean isOn, final Runnable completion) {
		if(isOn) {
			willKeyboardShow();
			decoControlView.toggleKeyboard(true, new Runnable() {
				@Override
				public void run() {

					AppThread.runAsync(new Runnable() {
						@Override
						public void run() {
							successKeyboardHeight = true;

							if (decoControlView != null) {
								decoControlView.refreshKeyboardMenu();

								addTextTabLayout();
							}
						}
					}, 0.3f);

					if(completion != null) {
						completion.run();
					}

				}

			});
		} else {
			decoControlView.toggleKeyboard(false, null);
		}
	}

	/**
	 * Plays the editor's prepare-editing animators together before toggling the keyboard.
	 */
	public void toggleKeyboard(boolean isOn) {
		AnimatorSet animatorSet = new AnimatorSet();
		ArrayList<Animator> animators = decoControlView.getTextViewPrepareEditingAnimators();
		animatorSet.playTogether(animators);
		animatorSet.start();

		toggleKeyboard(isOn, null);
	}

	public String getInAppKey() {
		return "moldiv.iap003.background";
	}

	public String getInAppAccessPointKey() {
		return "TextLabels";
	}

	/**
	 * Opens the subscription layout over the base layout with the target key and an access point
	 * prefixed by Magazine or Collage according to the current layout type; a collage gives
	 * CollageTextLabels. Input stays blocked until presentation completes.
	 */
	@Override
	public void inAppBannerEvented(TextControlView textControlView) {
		GlobalInteraction.beginIgnoringAllEvents();

		HashMap<String, String> akapParams = new HashMap<String, String>();

		akapParams.put("targetInAppKey", getInAppKey());

		String accessPoint = getInAppAccessPointKey();
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
			accessPoint = "Magazine" + accessPoint;
		} else {
			accessPoint = "Collage" + accessPoint;
		}
		akapParams.put("accessPoint", accessPoint);

		final ViewGroup rootLayout = (ViewGroup) GlobalControl.getCurrentActivity().findViewById(R.id.edit_activity_base_layout);

		subscriptionLayout = (SubscriptionLayout) LayoutInflater.from(context).inflate(com.privodex.R.layout.subscription_layout, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		subscriptionLayout.setLayoutParams(params);

		subscriptionLayout.eventListener = this;

		rootLayout.addView(subscriptionLayout);

		final String finalAccessPoint = accessPoint;
		// The same access point is logged as route, purchase-try route and purchase-done route.
		GlobalLog.performSafety(new Runnable() {
			@Override
			public void run() {
				GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams(
						"Route", finalAccessPoint,
						"RoutePurchaseTry", finalAccessPoint,
						"RoutePurchaseDone", finalAccessPoint
				));
			}
		});

		subscriptionLayout.presentWithOption(akapParams, new Runnable() {
			@Override
			public void run() {
				GlobalInteraction.endIgnoringAllEvents();
			}
		});
	}

	@Override
	public void onBackButtonClicked() {
		onInAppSubscriptionLayoutClosed();
	}

	@Override
	public void onPurchaseSuccess() {
		// The editor refreshes only when the label key is actually owned after the purchase.
		if(GlobalPayment.ownedKey(getInAppKey())) {
			decoControlView.refreshSubviewsForInApp();
		}
	}

	@Override
	public void onTextManagerEvent(com.privodex.function.text.TextViewManager textViewManager, HashMap<String, Object> eventDictionary) {

	}

	/**
	 * The notice is shifted up by 77% of the editor's height, and animated supplies both the hide
	 * and animated options.
	 */
	@Override
	public void showLabelEvent(String notice, boolean isAlignView, boolean animated) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("margin", new AGSize(0, (int) (-decoControlView.getHeight() * 0.77f)));
		parameters.put("hide", animated);
		parameters.put("animated", animated);

		Notice.showNotice((RelativeLayout) ((EditActivity) context).findViewById(R.id.edit_activity_base_layout), text_layout, notice, parameters);
	}

	@Override
	public void hideLabelEvent() {

	}
}
