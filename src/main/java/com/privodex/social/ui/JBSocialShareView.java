/*
 * Shows a dark, see-through panel of share buttons set four to a row, with an optional promotion
 * banner pinned to its bottom edge. Construction builds one button for each entry of three
 * parallel lists (labels, icon names, tags), chosen by the edit-button mode, and fixes the panel's
 * own measured size. The panel handles every touch itself. It hit-tests each event against the
 * buttons, highlights the one under the finger and, on release, passes that button's tag to the
 * OnShareClickedListener. Banner clicks go to the same listener. Sizes are in pixels and are
 * scaled on tablets by a ratio cached in a static field.
 */
package com.privodex.social.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCImageView;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.ArrayList;
import java.util.List;

public class JBSocialShareView extends JBCViewGroup implements JBSocialSharePromotionView.OnPromotionListener {

	//region Protected Variables
	
	protected static final String TAG = "JBSocialShareView";
	
	/**
	 * These three sizes are computed during class initialization, before the tabletScaleRatio
	 * initializer below runs. That initializer then sets the cache back to 0, so the ratio is
	 * recomputed on its next use.
	 */
	protected static final int SHARE_BUTTON_WIDTH = (int) (JBResource.getPxInt(58) * getTabletScaleRatio());
	protected static final int SHARE_BUTTON_ICON_HEIGHT = (int) (JBResource.getPxInt(42) * getTabletScaleRatio());
	protected static final int SHARE_BUTTON_TEXT_HEIGHT = (int) (JBResource.getPxInt(22) * getTabletScaleRatio());

	/**
	 * Cached tablet scale, shared by all instances; 0 means it has not been computed yet.
	 */
	protected static float tabletScaleRatio = 0;
	
	protected OnShareClickedListener onShareListener;
	
	protected JBSocialSharePromotionView promotionView;
	
	/**
	 * Buttons in creation order; a position here is both the grid slot used by onLayout and the
	 * value kept in touchedButtonViewIndex.
	 */
	protected List<ShareButtonView> buttonViewList = new ArrayList<ShareButtonView>();
	
	/**
	 * Index of the highlighted button, or -1 when no button is pressed.
	 */
	protected int touchedButtonViewIndex = -1;
	
	protected JBSocialSaveView.EditButtonMode editButtonMode = JBSocialSaveView.EditButtonMode.NONE;
	
	//endregion
	
	//region Constructor & Setup
	
	public JBSocialShareView(Context context) {
		// Defaults to SHARE_MENU, which puts the edit button first.
		super(context);
		init(context, JBSocialSaveView.EditButtonMode.SHARE_MENU);
	}
	
	public JBSocialShareView(Context context, JBSocialSaveView.EditButtonMode editButtonMode) {
		super(context);
		init(context, editButtonMode);
	}
	
	/**
	 * The three lists are read together by index, so getButtonImageNames, getButtonNames and
	 * getButtonTags must return lists of equal length in the same order. As defined here they hold
	 * seven entries (edit first) in SHARE_MENU or ALL mode, and six otherwise.
	 */
	protected void init(Context context, JBSocialSaveView.EditButtonMode editButtonMode) {
		
		// Set edit button mode
		this.editButtonMode = editButtonMode;
		
		// Init buttons from icon and names
		List<String> buttonImageNameList = getButtonImageNames();
		List<String> buttonNameList = getButtonNames();
		List<String> buttonTagList = getButtonTags();
		
		int width = (int) getButtonWidth();
		// This height already includes the promotion banner's height, through getButtonViewHeight.
		int height = (int) getButtonViewHeight();
		
		ShareButtonView buttonView = null;
		
		for (int i=0; i < buttonNameList.size(); i++) {
			
			// Add button view
			buttonView = new ShareButtonView(context, JBResource.getDrawableForTablet(buttonImageNameList.get(i), 240), buttonNameList.get(i));
			// The tag, such as "instagram", is the string later handed to onShareClicked.
			buttonView.setTag(buttonTagList.get(i));
			
			this.buttonViewList.add(buttonView);
			this.addView(buttonView);
			
		}
		
		// Add promotion view
		if (JBSocialSharePromotionView.getAvailablePromotionView() == true) {
			
			// The banner is created only when a promotion is available, so promotionView can stay
			// null; it gets the panel width to size itself.
			this.promotionView = new JBSocialSharePromotionView(context, width);
			this.promotionView.setOnPromotionListener(this);
			
			this.addView(this.promotionView);
			
		}
		
		//** Init view
		setBackgroundColor(0xa50f0f0f);
		
		//** Set measured size
		setMeasuredDimension(width, height);
		
	}
	
	//endregion

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		
		// Set button bounds
		int startCoordinateX = (int) getButtonViewMarginLeft();
		int coordinateX = 0;
		int coordinateY = 0;
		int row = 0;
		int col = 0;
		ShareButtonView buttonView = null;
		// Buttons fill rows of getButtonCount() (4) from left to right, so with seven buttons
		// index 5 lands at col 1, row 1. Each step moves by the button's measured size plus the
		// padding offset.
		for (int i=0; i < this.buttonViewList.size(); i++) {
			buttonView = this.buttonViewList.get(i);
			
			col = i % getButtonCount();
			row = i / getButtonCount();
			
			coordinateX = (int) (startCoordinateX + (buttonView.getMeasuredWidth() + getButtonPaddingOffset().x) * col);
			coordinateY = (int) (getButtonMarginTop() + (buttonView.getMeasuredHeight() + getButtonPaddingOffset().y) * row);
			buttonView.layout(coordinateX, coordinateY, coordinateX + buttonView.getMeasuredWidth(), coordinateY + buttonView.getMeasuredHeight());
		}
		
		// Set promotion bounds
		if (this.promotionView != null) {
			// The banner is centred horizontally and its bottom sits on the panel's bottom edge.
			int x = (width - this.promotionView.getMeasuredWidth()) / 2;
			this.promotionView.layout(x, height - this.promotionView.getMeasuredHeight(), x + this.promotionView.getMeasuredWidth(), height);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		
		// The first button whose rectangle contains the touch point wins; the index stays -1 when
		// the touch falls between or outside the buttons.
		int touchedIndex = -1;
		for (int i=0; i < this.buttonViewList.size(); i++) {
			if (this.buttonViewList.get(i).containsParentTouchEvent(event) == true) {
				touchedIndex = i;
				break;
			}
		}
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			
			// When a press or drag moves onto another button or off all buttons, the old highlight
			// is released before the new one is pressed, so at most one button looks pressed.
			if (this.touchedButtonViewIndex != touchedIndex) {
				
				if (this.touchedButtonViewIndex != -1) {
					this.buttonViewList.get(this.touchedButtonViewIndex).refreshTouchEvent(JBCInteraction.Action.UP);
					this.touchedButtonViewIndex = -1;
				}
				
				if (touchedIndex != -1) {
					this.touchedButtonViewIndex = touchedIndex;
					this.buttonViewList.get(this.touchedButtonViewIndex).refreshTouchEvent(JBCInteraction.Action.DOWN);
				}
				
			}
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			// Release acts on the button tracked during the last DOWN or MOVE, not on this event's
			// hit test. A cancel only clears the highlight and shares nothing.
			if (this.touchedButtonViewIndex != -1) {
				
				ShareButtonView buttonView = this.buttonViewList.get(this.touchedButtonViewIndex);
				
				if (action == MotionEvent.ACTION_UP) {
					// The click is reported before the highlight is cleared.
					onShareButtonView(buttonView, this.touchedButtonViewIndex);
				}
				
				buttonView.refreshTouchEvent(JBCInteraction.Action.UP);
				this.touchedButtonViewIndex = -1;
				
			}
			
			break;
		}
		
		// Consuming every event keeps the whole gesture, including MOVE and UP, coming to this
		// view.
		return true;
	}
	
	/**
	 * Passes the button's tag to the listener; nothing happens when no listener is set.
	 */
	public void onShareButtonView(ShareButtonView buttonView, int index) {
		if (this.onShareListener != null) {
			this.onShareListener.onShareClicked((String) buttonView.getTag());
		}
	}
	
	@Override
	public void onPromotionViewClicked(String urlString) {
		if (this.onShareListener != null) {
			this.onShareListener.onSharePromotionClicked(urlString);
		}
	}
	
	/**
	 * A fixed-size cell with the icon above its label; it draws the pressed state but leaves touch
	 * handling to the parent panel.
	 */
	protected class ShareButtonView extends JBCViewGroup {

		private JBCImageView iconView;
		private JBCTextView nameView;
		
		public ShareButtonView(Context context, Drawable iconDrawable, String name) {
			super(context);
			
			// Create subview
			this.iconView = new JBCImageView(context);
			this.nameView = new JBCTextView(context);
			
			// Set resource
			this.iconView.setImageDrawable(iconDrawable);
			this.nameView.setText(name);
			this.nameView.setTextColor(0xffffffff);
			// The size is in dp: 12 on phones, and 12 times the tablet ratio on tablets.
			this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			this.nameView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			
			// Add view
			addView(this.iconView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT);
			addView(this.nameView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_TEXT_HEIGHT);
			
			// Init view
			setMeasuredDimension(SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT + SHARE_BUTTON_TEXT_HEIGHT);
			
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			int width = r - l;
			int height = b - t;
			int offest = getNameOffset();
			
			this.iconView.layout(0, 0, width, SHARE_BUTTON_ICON_HEIGHT);
			// Both the top and bottom of the label are shifted down by getNameOffset, which moves
			// the text lower without changing its height.
			this.nameView.layout(0, SHARE_BUTTON_ICON_HEIGHT + offest, width, height + offest);
		}
		
		public boolean containsParentTouchEvent(MotionEvent event) {
			// Checks the event's x and y, which are in the panel's coordinates when called from
			// the panel's onTouchEvent, against this cell's rectangle within its parent.
			return JBViewUtil.getRectFOnParent(this).contains(event.getX(), event.getY());
		}
		
		@Override
		public void refreshTouchEvent(JBCInteraction.Action action) {
			// The pressed or released state goes to both the icon and the label.
			this.iconView.refreshTouchEvent(action);
			this.nameView.refreshTouchEvent(action);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning false leaves the touch to the parent panel.
			return false;
		}
		
		private int getNameOffset() {
			if (JBDevice.getScreenType().isTablet()) {
				// On tablets the offset is 6.5dp times the tablet ratio; on phones it is 2.5dp.
				return (int) (JBResource.getPxInt(6.5f) * getTabletScaleRatio());
			}
			
			else {
				return JBResource.getPxInt(2.5f);
			}
		}
		
		private float getTextSize() {
			if (JBDevice.getScreenType().isTablet()) {
				return getTabletScaleRatio() * 12.0f;
			}
			
			else {
				return 12.0f;
			}
		}
		
	}
	
	//region Private Getter
	
	private float getButtonViewMarginLeft() {
		// Half the width left over after four buttons and three gaps. For example, with a width of
		// 340, buttons of 58 and a gap of 20: (340 - 232 - 60) / 2 = 24.
		return (getMeasuredWidth() - SHARE_BUTTON_WIDTH * getButtonCount() - getButtonPaddingOffset().x * (getButtonCount() - 1)) / 2.0f;
	}
	
	private float getButtonMarginTop() {
		if (JBDevice.getScreenType().isTablet()) {
			// On tablets the top margin is 38dp times the tablet ratio; on phones it is 32dp.
			return JBResource.getPx(38) * getTabletScaleRatio();
		}
		else {
			return JBResource.getPx(32);
		}
	}
	
	//endregion
	
	//region Listener
	
	public void setOnShareClickedListener(OnShareClickedListener listener) {
		this.onShareListener = listener;
	}
	
	/**
	 * Implemented by the host: one callback receives the banner's URL string, the other the tapped
	 * button's tag.
	 */
	public static interface OnShareClickedListener {
		public void onSharePromotionClicked(String urlString);
		public void onShareClicked(String tag);
	}
	
	//endregion
	
	//region Protected Getter
	
	protected float getLineHeight() {
		return JBResource.getPx(1);
	}
	
	protected float getLineMargin() {
		return JBResource.getPx(17);
	}
	
	protected float getButtonMaxWidth() {
		if (JBDevice.getScreenType().isTablet()) {
			return JBResource.getPx(420) * getTabletScaleRatio();
		}
		else {
			return JBResource.getPx(340);
		}
	}
	
	/**
	 * Columns per row, used by the layout grid, the left margin and the reduction of the gap.
	 */
	private int getButtonCount() {
		return 4;
	}
	
	protected float getButtonWidth() {
		// Panel width is the smaller of the maximum width and a screen-based width. That is the
		// display width divided by the tablet ratio on tablets, or the display width minus 20dp on
		// phones.
		float maxWidth = getButtonMaxWidth();
		float actualWidth = 0;
		if (JBDevice.getScreenType().isTablet()) {
			actualWidth = (float) ((Integer) JBDevice.getDisplaySize().width).intValue() / getTabletScaleRatio();
		}
		else {
			actualWidth = ((Integer) JBDevice.getDisplaySize().width).intValue() - JBResource.getPx(20);
		}
		
		return maxWidth < actualWidth ? maxWidth : actualWidth;
	}
	
	public static float getTabletScaleRatio() {
		if (JBDevice.getScreenType().isTablet()) {
			if (tabletScaleRatio == 0) {
				// Uses the shorter side of the display. For example, a shorter side of 1600px and
				// 420dp equal to 840px give 1600 * 0.7 / 840 ≈ 1.33. Phones always get 1.
				int standard = ((Integer) JBDevice.getDisplaySize().width).intValue() < ((Integer) JBDevice.getDisplaySize().height).intValue() ? ((Integer) JBDevice.getDisplaySize().width).intValue() : ((Integer) JBDevice.getDisplaySize().height).intValue();
				tabletScaleRatio = (float) standard * 0.7f / (float) JBResource.getPx(420);
			}
		}
		
		else {
			tabletScaleRatio = 1;
		}
		
		return tabletScaleRatio;
	}
	
	protected RectF getViewBounds() {
		return new RectF(0, 0, getButtonWidth(), getButtonViewHeight());
	}
	
	protected RectF getButtonViewFrame() {
		return new RectF(0, 0, getButtonWidth(), getPromotionViewHeight());
	}
	
	protected RectF getPromotionViewFrame() {
		return new RectF(0, getButtonViewHeight(), getButtonWidth(), getPromotionViewHeight());
	}
	
	/**
	 * The horizontal gap shrinks when the panel is narrower than its maximum. For example, a
	 * maximum of 340 and an actual width of 300 give (40) / 5 = 8, so a gap of 20 becomes 12. The
	 * vertical gap is never changed.
	 */
	protected PointF getButtonPaddingOffset() {
		float maxWidth = getButtonMaxWidth();
		float actualWidth = getButtonWidth();
		
		if (maxWidth == actualWidth) {
			return new PointF(getButtonPaddingOffsetX(), getButtonPaddingOffsetY());
		}
		
		int margin = (int) ((maxWidth - actualWidth) / (getButtonCount() + 1));
		
		return new PointF(getButtonPaddingOffsetX() - margin, getButtonPaddingOffsetY());
	}
	
	protected float getButtonPaddingOffsetX() {
		if (JBDevice.getScreenType().isTablet()) {
			return JBResource.getPx(35) * getTabletScaleRatio();
		}
		else {
			return JBResource.getPx(20);
		}
	}
	
	protected float getButtonPaddingOffsetY() {
		if (JBDevice.getScreenType().isTablet()) {
			return JBResource.getPx(32.5f) * getTabletScaleRatio();
		}
		else {
			return JBResource.getPx(28);
		}
	}
	
	protected float getButtonViewHeight() {
		if (JBDevice.getScreenType().isTablet()) {
			// The total panel height is the button area (241dp scaled on tablets, 220dp on phones)
			// plus the banner height.
			return JBResource.getPx(241) * getTabletScaleRatio() + getPromotionViewHeight();
		}
		
		else {
			return JBResource.getPx(220) + getPromotionViewHeight();
		}
	}
	
	protected float getPromotionViewHeight() {
		// Zero when no promotion is available, so the panel then has no room reserved for a
		// banner.
		if (JBSocialSharePromotionView.getAvailablePromotionView() == true) {
			return JBSocialSharePromotionView.getPromotionViewHeight();
		}
		else {
			return 0;
		}
	}
	
	//endregion

	//region Protected Button Lists
	
	protected List<String> getButtonNames() {
		// Labels shown under the icons; their order must match getButtonTags and
		// getButtonImageNames.
		List<String> nameList = new ArrayList<String>();
		
		if (this.editButtonMode == JBSocialSaveView.EditButtonMode.SHARE_MENU || this.editButtonMode == JBSocialSaveView.EditButtonMode.ALL) {
			nameList.add(JBResource.getString("share_edit"));
		}
		
		nameList.add("Instagram");
		nameList.add("Facebook");
		nameList.add("Twitter");
		nameList.add("Tumblr");
		nameList.add("Flickr");
		nameList.add(JBResource.getString("share_more"));
		
		return nameList;
	}

	protected List<String> getButtonTags() {
		// These tags are the strings that JBSocialViewable.Event.fromString turns into events.
		List<String> tagList = new ArrayList<String>();
		
		if (this.editButtonMode == JBSocialSaveView.EditButtonMode.SHARE_MENU || this.editButtonMode == JBSocialSaveView.EditButtonMode.ALL) {
			tagList.add("edit");
		}
		
		tagList.add("instagram");
		tagList.add("facebook");
		tagList.add("twitter");
		tagList.add("tumblr");
		tagList.add("flickr");
		tagList.add("more");
		
		return tagList;
	}
	
	protected List<String> getButtonImageNames() {
		List<String> imageNameList = new ArrayList<String>();
		
		// Icon resource names are this prefix plus a suffix, loaded in init through
		// JBResource.getDrawableForTablet.
		String prefix = "save_";
		
		if (this.editButtonMode == JBSocialSaveView.EditButtonMode.SHARE_MENU || this.editButtonMode == JBSocialSaveView.EditButtonMode.ALL) {
			imageNameList.add(prefix + "edit");
		}
		
		imageNameList.add(prefix + "insta");
		imageNameList.add(prefix + "facebook");
		imageNameList.add(prefix + "twitter");
		imageNameList.add(prefix + "tumblr");
		imageNameList.add(prefix + "flickr");
		imageNameList.add(prefix + "more");
		
		return imageNameList;
	}
	
	//endregion

}
