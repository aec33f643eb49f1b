/*
 * Share panel for an image. The constructor builds one ShareButtonView per entry of three parallel
 * lists (image, name, tag), plus a promotion view when a banner is available, and onLayout places
 * them. The panel does its own hit-testing: onTouchEvent tracks which button is under the finger,
 * highlights it and, on UP, passes that button's tag to the listener. All sizes come from
 * GlobalResource pixel values, and on tablets they are scaled by a ratio computed once and cached
 * in a static field.
 */
package com.privodex.support.social;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlImageView;
import com.pelratec.control.ui.ControlTextView;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Share panel that lays out a grid of four buttons per row, with an optional promotion banner
 * along the bottom. Button taps reach OnShareClickedListener by tag, and banner taps by key.
 */
public class SocialShareView extends ViewGroup implements SocialSharePromotionView.OnPromotionListener {

	/**
	 * Computed once at class load; on a phone getTabletScaleRatio returns 1, so these are the
	 * plain pixel values.
	 */
	protected static final int SHARE_BUTTON_WIDTH = (int) (GlobalResource.getPxInt(58) * getTabletScaleRatio());
	protected static final int SHARE_BUTTON_ICON_HEIGHT = (int) (GlobalResource.getPxInt(42) * getTabletScaleRatio());
	protected static final int SHARE_BUTTON_TEXT_HEIGHT = (int) (GlobalResource.getPxInt(22) * getTabletScaleRatio());

	/**
	 * 0 means the ratio is not yet computed on a tablet. Non-tablet calls always set it to 1.
	 */
	protected static float tabletScaleRatio = 0;

	protected OnShareClickedListener onShareListener;

	protected SocialSharePromotionView promotionView;

	protected List<ShareButtonView> buttonViewList = new ArrayList<ShareButtonView>();

	/**
	 * Index into buttonViewList of the highlighted button, or -1 when no button is highlighted.
	 */
	protected int touchedButtonViewIndex = -1;

	protected SocialSaveView.EditButtonMode editButtonMode;

	public SocialShareView(Context context, SocialSaveView.EditButtonMode editButtonMode) {
		super(context);

		this.editButtonMode = editButtonMode;

		// The image, name and tag lists are read by the same index. The tag is what onShareClicked
		// receives, and SocialViewable.Event.fromString parses it.
		List<String> buttonImageNameList = getButtonImageNames();
		List<String> buttonNameList = getButtonNames();
		List<String> buttonTagList = getButtonTags();

		// The panel width is the grid width from getButtonWidth, and the banner is given the same
		// width.
		int width = (int) getButtonWidth();
		int height = (int) getButtonViewHeight();

		// The loop runs over the name list, so the image and tag lists must be at least as long.
		for (int i = 0; i < buttonNameList.size(); i++) {
			ShareButtonView buttonView = new ShareButtonView(context, GlobalResource.getDrawableForTablet(buttonImageNameList.get(i), 240), buttonNameList.get(i));
			buttonView.setTag(buttonTagList.get(i));

			buttonViewList.add(buttonView);
			addView(buttonView);
		}

		if (SocialSharePromotionView.getAvailablePromotionView()) {
			promotionView = new SocialSharePromotionView(context, width);
			promotionView.setOnPromotionListener(this);

			addView(promotionView);
		}

		setBackgroundColor(0xa50f0f0f);

		// Gives the panel this size before any measure pass.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		// Four buttons per row, filled left to right.
		int startCoordinateX = (int) getButtonViewMarginLeft();
		for (int i = 0; i < buttonViewList.size(); i++) {
			ShareButtonView buttonView = buttonViewList.get(i);

			// With the edit button there are seven buttons: index 5 is column 1, row 1, and the
			// second row holds three.
			int col = i % getButtonCount();
			int row = i / getButtonCount();

			// Each column step adds one button width plus the horizontal gap, which
			// getButtonPaddingOffset may narrow.
			int coordinateX = (int) (startCoordinateX + (buttonView.getMeasuredWidth() + getButtonPaddingOffset().x) * col);
			int coordinateY = (int) (getButtonMarginTop() + (buttonView.getMeasuredHeight() + getButtonPaddingOffset().y) * row);
			buttonView.layout(coordinateX, coordinateY, coordinateX + buttonView.getMeasuredWidth(), coordinateY + buttonView.getMeasuredHeight());
		}

		// The banner is centred horizontally and sits on the bottom edge.
		if (promotionView != null) {
			int x = (width - promotionView.getMeasuredWidth()) / 2;
			promotionView.layout(x, height - promotionView.getMeasuredHeight(), x + promotionView.getMeasuredWidth(), height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		// The first button whose rectangle in panel coordinates holds the event point wins; -1
		// means the point is over no button.
		int touchedIndex = -1;
		for (int i = 0; i < buttonViewList.size(); i++) {
			if (buttonViewList.get(i).containsParentTouchEvent(event)) {
				touchedIndex = i;
				break;
			}
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:

				// The highlight follows the finger from button to button.
				if (touchedButtonViewIndex != touchedIndex) {

					// Releases the old highlight before setting the new one, so at most one button
					// is highlighted at a time.
					if (touchedButtonViewIndex != -1) {
						buttonViewList.get(touchedButtonViewIndex).refreshTouchEvent(GlobalInteraction.Action.UP);
						touchedButtonViewIndex = -1;
					}

					if (touchedIndex != -1) {
						touchedButtonViewIndex = touchedIndex;
						buttonViewList.get(touchedButtonViewIndex).refreshTouchEvent(GlobalInteraction.Action.DOWN);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// The click fires only if the finger was over a button at the last DOWN or MOVE.
				if (touchedButtonViewIndex != -1) {

					ShareButtonView buttonView = buttonViewList.get(touchedButtonViewIndex);

					// CANCEL clears the highlight without a click, and the hit-test result of UP's
					// own position is not used here.
					if (action == MotionEvent.ACTION_UP) {
						onShareButtonView(buttonView);
					}

					buttonView.refreshTouchEvent(GlobalInteraction.Action.UP);
					touchedButtonViewIndex = -1;
				}
				break;
		}

		// Returning true for every action, DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	public void onShareButtonView(ShareButtonView buttonView) {
		if (onShareListener != null) {
			// The tags set in the constructor are all Strings; with no listener set, the tap is
			// dropped.
			onShareListener.onShareClicked((String) buttonView.getTag());
		}
	}

	@Override
	public void onPromotionViewClicked(String promotionKey) {
		// Forwards the banner's key unchanged, and drops it when no listener is set.
		if (onShareListener != null) {
			onShareListener.onSharePromotionClicked(promotionKey);
		}
	}

	/**
	 * A fixed-size button with an icon above a label. The parent panel handles its touches.
	 */
	protected class ShareButtonView extends ViewGroup {

		private final ControlImageView iconView;
		private final ControlTextView nameView;

		/**
		 * Sizes are fixed: the icon and label children get the static width and heights, and the
		 * button's measured size is their sum, which the panel's onLayout reads.
		 */
		public ShareButtonView(Context context, Drawable iconDrawable, String name) {
			super(context);

			iconView = new ControlImageView(context);
			nameView = new ControlTextView(context);

			iconView.setImageDrawable(iconDrawable);
			nameView.setText(name);
			nameView.setTextColor(0xffffffff);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			nameView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			addView(iconView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT);
			addView(nameView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_TEXT_HEIGHT);

			setMeasuredDimension(SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT + SHARE_BUTTON_TEXT_HEIGHT);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			int offset = getNameOffset();

			iconView.layout(0, 0, width, SHARE_BUTTON_ICON_HEIGHT);
			// The label starts offset pixels below the icon and is shifted down as a whole, so it
			// extends offset pixels past the button's bottom.
			nameView.layout(0, SHARE_BUTTON_ICON_HEIGHT + offset, width, height + offset);
		}

		public boolean containsParentTouchEvent(MotionEvent event) {
			// Compares the button's rectangle in parent coordinates with the event, whose
			// coordinates are relative to the panel that received it.
			return PositionUtil.getRectFOnParent(this).contains(event.getX(), event.getY());
		}

		public void refreshTouchEvent(GlobalInteraction.Action action) {
			iconView.refreshTouchEvent(action);
			nameView.refreshTouchEvent(action);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The panel does the hit-testing.
			return false;
		}

		private int getNameOffset() {
			if (GlobalFeature.getScreenType().isTablet()) {
				return (int) (GlobalResource.getPxInt(6.5f) * getTabletScaleRatio());
			}
			return GlobalResource.getPxInt(2.5f);
		}

		private float getTextSize() {
			if (GlobalFeature.getScreenType().isTablet()) {
				return getTabletScaleRatio() * 12.0f;
			}
			return 12.0f;
		}
	}

	/**
	 * Example: a measured width of 340, a button width of 58 and a gap of 20 give (340 - 232 - 60)
	 * / 2 = 24; it reads getMeasuredWidth, so it follows the size last set or measured.
	 */
	private float getButtonViewMarginLeft() {
		// Centres four buttons and three gaps.
		return (getMeasuredWidth() - SHARE_BUTTON_WIDTH * getButtonCount() - getButtonPaddingOffset().x * (getButtonCount() - 1)) / 2.0f;
	}

	private float getButtonMarginTop() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPx(38) * getTabletScaleRatio();
		}
		return GlobalResource.getPx(32);
	}

	public void setOnShareClickedListener(OnShareClickedListener listener) {
		this.onShareListener = listener;
	}

	/**
	 * onShareClicked receives a button tag, and onSharePromotionClicked receives the banner's key.
	 */
	public interface OnShareClickedListener {
		void onSharePromotionClicked(String share);
		void onShareClicked(String share);
	}

	/**
	 * The widest the panel may be; getButtonWidth caps it by the display width.
	 */
	protected float getButtonMaxWidth() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPx(420) * getTabletScaleRatio();
		}
		return GlobalResource.getPx(340);
	}

	/**
	 * Buttons per row; it also sets the gap count in the centring and the five-way split in
	 * getButtonPaddingOffset.
	 */
	private int getButtonCount() {
		return 4;
	}

	/**
	 * The smaller of the max width and the available display width. Phones keep getPx(20) clear.
	 */
	protected float getButtonWidth() {
		// On a phone where getPx gives 340 and 20, a 320-pixel display yields 300, which is
		// smaller and is returned.
		float maxWidth = getButtonMaxWidth();
		float actualWidth;
		if (GlobalFeature.getScreenType().isTablet()) {
			actualWidth = GlobalFeature.getDisplaySize().width / getTabletScaleRatio();
		}
		else {
			actualWidth = GlobalFeature.getDisplaySize().width - GlobalResource.getPx(20);
		}
		return maxWidth < actualWidth ? maxWidth : actualWidth;
	}

	public static float getTabletScaleRatio() {
		if (GlobalFeature.getScreenType().isTablet()) {
			// The ratio is worked out on the first tablet call and then reused, so later
			// display-size changes are not picked up.
			if (tabletScaleRatio == 0) {
				// The shorter display side is used, so the ratio does not depend on orientation.
				int standard = Math.min(GlobalFeature.getDisplaySize().width, GlobalFeature.getDisplaySize().height);
				// Example: a shorter side of 1200 px, with getPx(420) at 840, gives 1200 × 0.7 /
				// 840 = 1.0.
				tabletScaleRatio = (float) standard * 0.7f / GlobalResource.getPx(420);
			}
		}
		else {
			tabletScaleRatio = 1;
		}
		return tabletScaleRatio;
	}

	/**
	 * A narrower panel shrinks the horizontal gap by the width shortfall over five.
	 */
	protected PointF getButtonPaddingOffset() {
		float maxWidth = getButtonMaxWidth();
		float actualWidth = getButtonWidth();

		// getButtonWidth returns maxWidth itself when that is the smaller value, so this exact
		// float comparison holds when no narrowing is needed.
		if (maxWidth == actualWidth) {
			return new PointF(getButtonPaddingOffsetX(), getButtonPaddingOffsetY());
		}

		// The shortfall is split five ways and truncated: 340 against 300 gives 8, so a gap of 20
		// becomes 12, and 4 × 58 + 3 × 12 = 268 fits in 300.
		int margin = (int) ((maxWidth - actualWidth) / (getButtonCount() + 1));

		return new PointF(getButtonPaddingOffsetX() - margin, getButtonPaddingOffsetY());
	}

	protected float getButtonPaddingOffsetX() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPx(35) * getTabletScaleRatio();
		}
		return GlobalResource.getPx(20);
	}

	protected float getButtonPaddingOffsetY() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPx(32.5f) * getTabletScaleRatio();
		}
		return GlobalResource.getPx(28);
	}

	/**
	 * The whole panel height, banner included.
	 */
	protected float getButtonViewHeight() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPx(241) * getTabletScaleRatio() + getPromotionViewHeight();
		}
		return GlobalResource.getPx(220) + getPromotionViewHeight();
	}

	protected float getPromotionViewHeight() {
		// Uses the same test as the constructor, which adds the banner only when it passes, so the
		// height includes the banner exactly when it is shown.
		return SocialSharePromotionView.getAvailablePromotionView() ? SocialSharePromotionView.getPromotionViewHeight() : 0;
	}

	/**
	 * Edit comes first, and only in SHARE_MENU and ALL modes; the same test guards all three lists.
	 */
	private boolean hasEditButton() {
		return editButtonMode == SocialSaveView.EditButtonMode.SHARE_MENU || editButtonMode == SocialSaveView.EditButtonMode.ALL;
	}

	/**
	 * Entry order sets the grid order, and it must stay aligned with getButtonTags and
	 * getButtonImageNames.
	 */
	protected List<String> getButtonNames() {
		List<String> nameList = new ArrayList<String>();
		if (hasEditButton()) {
			nameList.add(GlobalResource.getString("share_edit"));
		}
		nameList.add("Instagram");
		nameList.add("Facebook");
		nameList.add("Twitter");
		nameList.add("Tumblr");
		nameList.add("Flickr");
		nameList.add(GlobalResource.getString("share_more"));
		return nameList;
	}

	protected List<String> getButtonTags() {
		List<String> tagList = new ArrayList<String>();
		if (hasEditButton()) {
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
		if (hasEditButton()) {
			imageNameList.add("save_edit");
		}
		// The Instagram icon is named "insta".
		imageNameList.add("save_insta");
		imageNameList.add("save_facebook");
		imageNameList.add("save_twitter");
		imageNameList.add("save_tumblr");
		imageNameList.add("save_flickr");
		imageNameList.add("save_more");
		return imageNameList;
	}
}
