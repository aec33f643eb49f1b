/*
 * Draws a full-screen overlay that follows an image save from a progress display to a share
 * screen. The constructor builds the background, thumbnail, progress and text views, and in the
 * completed modes hides the progress parts. Callers then supply bitmaps through
 * setProcessedThumbnail or setProcessedThumbnailWithoutProcess and progress through
 * setSaveProgress or setSaveCompleted. Every child frame is computed on demand from the measured
 * size and viewMode, and the text rows are stacked downward from the processed thumbnail frame.
 * showShareViewAnimated switches viewMode to SHARE, adds a SocialShareView and the back and home
 * buttons, and animates the thumbnail into its share layout; user actions leave through the
 * OnEventListener as Event values.
 */
package com.privodex.support.social;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalAnimator.AnimatorCallback;
import com.privodex.GlobalAnimator.AnimatorsCallback;
import com.privodex.GlobalAnimator.Interpolator.CurveType;
import com.privodex.GlobalAnimator.Interpolator.EaseType;
import com.privodex.GlobalAnimator.ViewValuesHolder;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.util.PositionUtil;
import com.pelratec.control.ui.ControlImageButton;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Children are placed by hand through PositionUtil in onLayout and the setters, so each position
 * comes from the getters below and changes whenever viewMode changes.
 */
public class SocialSaveView extends ViewGroup implements SocialViewable, SocialShareView.OnShareClickedListener {

	private static final String TAG = "JBSocialSaveView";

	/**
	 * Only THUMBNAIL and ALL create the edit button over the thumbnail (see
	 * setShareEditButtonMode); the value is also handed to SocialShareView when the share screen
	 * is built.
	 */
	public enum EditButtonMode {
		NONE,
		THUMBNAIL,
		SHARE_MENU,
		ALL;

		/**
		 * Gives the string that fromString matches. The trailing return only satisfies the
		 * compiler, since every constant has a case.
		 */
		public String asString() {
			switch (this) {
				case NONE:
					return "None";

				case THUMBNAIL:
					return "Thumbnail";

				case SHARE_MENU:
					return "ShareMenu";

				case ALL:
					return "All";
			}

			return "None";
		}

		/**
		 * Reverses asString with a case-sensitive match, and any unrecognised string falls back to
		 * NONE; for example "All" yields ALL but "all" yields NONE.
		 */
		public static EditButtonMode fromString(String buttonModeString) {
			if (buttonModeString.equals(NONE.asString())) return NONE;
			if (buttonModeString.equals(THUMBNAIL.asString())) return THUMBNAIL;
			if (buttonModeString.equals(SHARE_MENU.asString())) return SHARE_MENU;
			if (buttonModeString.equals(ALL.asString())) return ALL;

			return EditButtonMode.NONE;
		}
	}

	/**
	 * Chooses the top-right button icon in getHomeButtonDrawableName: HOME picks the home drawable
	 * and CAMERA the camera drawable.
	 */
	public enum HomeButtonMode {
		CAMERA,
		HOME;

		public String asString() {
			switch (this) {
				case CAMERA:
					return "Camera";

				case HOME:
					return "Home";
			}

			return "Camera";
		}

		/**
		 * Unrecognised strings fall back to CAMERA, which is the same default
		 * getDefaultHomeButtonMode uses.
		 */
		public static HomeButtonMode fromString(String buttonModeString) {
			if (buttonModeString.equals(CAMERA.asString())) return CAMERA;
			if (buttonModeString.equals(HOME.asString())) return HOME;

			return HomeButtonMode.CAMERA;
		}
	}

	/**
	 * Selects which layout formulas the frame getters use; showShareViewAnimated switches the view
	 * to SHARE once the share screen is built.
	 */
	public enum Mode {
		THUMBNAIL,					// 기본 Thumbnail
		THUMBNAILS,					// Arrow 포함 Thumbnail
		SAVE_COMPLETED,				// 저장 확료 move-in animation
		SAVE_COMPLETED_WITHOUT_PROGRESS,
		SHARE						// Share 고정 일때
	}

	/**
	 * Holds the last route passed to setLogRouteAndSendFlurry; it may be null.
	 */
	protected String logRoute;

	/**
	 * Single receiver for back, home, saved, edit, promotion and share events. Every dispatch
	 * checks it for null, so the view works without one.
	 */
	private OnEventListener listener;

	// Editing state.
	public boolean saveCompleted;

	/**
	 * Set by setShareEditButtonMode and passed to SocialShareView when the share screen is
	 * created.
	 */
	public EditButtonMode editButtonMode = EditButtonMode.NONE;
	protected HomeButtonMode homeButtonMode = HomeButtonMode.CAMERA;
	/**
	 * Drives every layout getter. Once it becomes SHARE, thumbnail sizing reads shareView and
	 * processedThumbnail, so both must exist by then.
	 */
	public Mode viewMode;

	public View backgroundView;

	protected ControlImageButton backButton;
	protected ControlImageButton homeButton;

	protected Bitmap normalThumbnail;
	protected ImageView normalThumbnailView;
	protected Bitmap processedThumbnail;
	protected ImageView processedThumbnailView;
	private ImageView arrowView;
	protected ControlImageButton shareEditButton;

	public SocialShareView shareView;

	protected ProgressBar progressView;

	protected FrameLayout successDescriptionWrapLayout;
	protected RelativeLayout successDescriptionLayout;
	private ImageView successIconView;
	private TextView successDescriptionTextView;

	protected TextView descriptionTextView;
	protected TextView subDescriptionTextView;

	protected TextView tagTextView;

	/**
	 * The back and home buttons get their click handlers here, but they are only added as children
	 * in showShareViewAnimated.
	 */
	public SocialSaveView(Context context, View referenceView, Mode viewerMode) {
		super(context);

		this.viewMode = viewerMode;

		this.homeButtonMode = this.getDefaultHomeButtonMode();

		// Must run before any child is created, because newDescriptionTextView and
		// newSuccessDescriptionView size their content from this measured width.
		this.setMeasuredDimension(referenceView.getMeasuredWidth(), referenceView.getMeasuredHeight());

		/**
		 * 배경
		 */
		backgroundView = new View(this.getContext());
		backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A half-transparent black scrim; showShareViewAnimated later fades this view's alpha down
		// to 0.1.
		backgroundView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
		this.addView(backgroundView);

		/**
		 * 버튼
		 */

		backButton = new ControlImageButton(getContext());
		homeButton = new ControlImageButton(getContext());
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton(backButton);
			}
		});
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				homeButton(homeButton);
			}
		});

		newThumbnailViews();

		/**
		 * 프로그래스바
		 */
		newProgressView();

		/**
		 * 설명 Textview
		 */
		newDescriptionTextView();

		newSuccessDescriptionView();

		// SAVE_COMPLETED shows the finished state at once. The saved flag starts false, so
		// setSaveCompleted(true, false) counts as a change: it jumps the bar to 100 and queues the
		// SAVED event.
		if (viewMode == Mode.SAVE_COMPLETED) {

			descriptionTextView.setAlpha(0);
			subDescriptionTextView.setAlpha(0);
			progressView.setAlpha(0);
			tagTextView.setAlpha(0);
			successDescriptionWrapLayout.setAlpha(1);
			successDescriptionWrapLayout.setVisibility(VISIBLE);

			this.setSaveCompleted(true, false);
		}
		else if (viewMode == Mode.SAVE_COMPLETED_WITHOUT_PROGRESS) {

			// Only hides the progress texts. Unlike SAVE_COMPLETED, the success row stays
			// invisible and the saved flag stays false; showShareViewAnimated reveals the row
			// later.
			descriptionTextView.setAlpha(0);
			subDescriptionTextView.setAlpha(0);
			progressView.setAlpha(0);
			tagTextView.setAlpha(0);
		}
	}

	/**
	 * Forwards a back tap to the listener as Event.BACK with no extra data.
	 */
	private void backButton(ControlImageButton backButton) {

		if (listener != null) {
			listener.onSocialViewEvented(this, Event.BACK, null);
		}
	}

	/** Subviews' frames. */

	private float getArrowViewAlpha() {

		// The arrow shows only between the two THUMBNAILS slots; when this returns 0,
		// layoutThumbnails also skips positioning it.
		if (viewMode == Mode.THUMBNAILS) {
			return 1.0f;
		}
		else {
			return 0.0f;
		}
	}

	/**
	 * Gives only the size, at the origin; layoutValue then centers it on getArrowViewCenter.
	 */
	private RectF getArrowViewBounds() {
		return new RectF(0, 0, GlobalResource.getPx(22), GlobalResource.getPx(16));
	}

	/**
	 * Centers the arrow horizontally in the view and vertically on the processed thumbnail. In
	 * THUMBNAILS the strip of two slots plus the 44px gap is centered, so this point lands in that
	 * gap.
	 */
	private PointF getArrowViewCenter() {

		float arrowX = this.getMeasuredWidth() / 2.0f;
		float arrowY = this.getProcessedThumbnailViewFrame().centerY();

		return new PointF(arrowX, arrowY);
	}

	/**
	 * Top-left slot, 42px wide and 46px tall, 1px from the top; getHomeButtonFrame uses the same
	 * size at the right edge.
	 */
	private RectF getBackButtonFrame() {
		return PositionUtil.getRectF(0, GlobalResource.getPxInt(1), GlobalResource.getPx(42), GlobalResource.getPx(46));
	}

	/**
	 * Sums the stacked thumbnail and text rows. The free height left over (measured height minus
	 * this sum) is shared out by getThumbnailOriginY and getTagTextViewCenterMarginVertical.
	 */
	private float getContentHeight() {

		return this.getThumbnailHeight()
				+ this.getProgressViewCenterMarginVertical()
				+ this.getDescriptionTextviewCenterMarginVertical()
				+ this.getSubDescriptionTextViewCenterMarginVertical()
				+ this.getTagTextViewHeight();
	}

	/**
	 * For example, a progress of 50 gives the localized saving string followed by "...50%"; the
	 * int cast drops any fraction.
	 */
	private String getDescriptionString(float progress) {

		return GlobalResource.getString("save_saving_to_album") + "..." + (int) progress + "%";
	}

	private String getDescriptionStringForSuccess() {

		return GlobalResource.getString("save_saved_to_album");
	}

	/**
	 * A full-width row at the origin; layoutValue centers it on getDescriptionTextViewCenter.
	 */
	private RectF getDescriptionTextViewBounds() {

		return new RectF(0, 0, this.getMeasuredWidth(), this.getDescriptionTextViewHeight());
	}

	/**
	 * Sits 48px below the progress bar center, which itself hangs under the processed thumbnail,
	 * so the description, sub description and tag rows all move with the thumbnail frame.
	 */
	private PointF getDescriptionTextViewCenter() {

		PointF progressViewCenter = this.getProgressViewCenter();

		return new PointF(progressViewCenter.x, progressViewCenter.y + this.getDescriptionTextviewCenterMarginVertical());
	}

	private int getDescriptionTextViewHeight() {
		return GlobalResource.getPxInt(30);
	}

	private float getDescriptionTextviewCenterMarginVertical() {
		return GlobalResource.getPx(48);
	}

	/**
	 * Same size as the back button, with its left edge 42px in from the right edge.
	 */
	private RectF getHomeButtonFrame() {
		return PositionUtil.getRectF(this.getMeasuredWidth() - GlobalResource.getPx(42), GlobalResource.getPxInt(1), GlobalResource.getPx(42), GlobalResource.getPx(46));
	}

	private float getNormalThumbnailViewAlpha() {

		if (viewMode == Mode.THUMBNAILS) {
			return 1.0f;
		}
		else {
			return 0.0f;
		}
	}

	/**
	 * In THUMBNAILS the unprocessed image takes the left slot, starting at the centered strip
	 * origin. Other modes get an empty rect, which layoutThumbnails never applies because the
	 * alpha is then 0.
	 */
	private RectF getNormalThumbnailViewFrame() {

		RectF rect;

		if (viewMode == Mode.THUMBNAILS) {

			float positionX = this.getThumbnailViewTotalOriginX();
			float positionY = this.getThumbnailOriginY();
			float width = this.getThumbnailWidth();
			float height = this.getThumbnailHeight();

			rect = new RectF(positionX, positionY, positionX + width, positionY + height);
		}
		else {
			rect = new RectF();
		}

		return rect;
	}

	/**
	 * Uses the shorter side minus 60px so the bar fits in either orientation; for example, a
	 * 1080x1920 view gives 1020 wide and 18 tall when getPx returns its argument.
	 */
	private RectF getProgressViewBounds() {

		float width;

		if (this.getMeasuredWidth() < this.getMeasuredHeight()) {
			width = this.getMeasuredWidth() - GlobalResource.getPx(60);
		}
		else {
			width = this.getMeasuredHeight() - GlobalResource.getPx(60);
		}

		float height = GlobalResource.getPx(18);

		return new RectF(0, 0, width, height);
	}

	/**
	 * Hangs the bar below the processed thumbnail's bottom edge by the mode's margin: 36px in
	 * THUMBNAILS, 30px otherwise.
	 */
	private PointF getProgressViewCenter() {

		RectF processedThumbnailViewFrame = this.getProcessedThumbnailViewFrame();

		float progressViewCenterX = this.getMeasuredWidth() / 2.0f;
		float progressViewCenterY = processedThumbnailViewFrame.bottom + this.getProgressViewCenterMarginVertical();

		return new PointF(progressViewCenterX, progressViewCenterY);
	}

	private float getProgressViewCenterMarginVertical() {

		if (viewMode == Mode.THUMBNAILS) {
			return GlobalResource.getPx(36);
		}
		else {
			return GlobalResource.getPx(30);
		}
	}

	/**
	 * Shrinks single-line text in proportion so it fits originalWidth. For example, text measuring
	 * 400 at size 11 with a limit of 300 gets 11 × 300/400 = 8.25. Text that already fits, or that
	 * contains a newline, keeps the given size. The measuring uses a copy of the view's paint, so
	 * the view itself is left unchanged.
	 */
	private float getResizedTextSize(TextView textView, int originalWidth, float textSize) {

		float newTextSize;

		TextPaint textPaint = new TextPaint(textView.getPaint());
		textPaint.setTextSize(textSize);

		String text = textView.getText().toString();
		float textWidth = textPaint.measureText(text);

		if (textWidth > originalWidth && text.contains("\n") == false) {
			newTextSize = textSize * (originalWidth / textWidth);
		}
		else {
			newTextSize = textSize * 1.0f;
		}

		return newTextSize;
	}

	private RectF getShareEditButtonBounds() {
		return new RectF(0, 0, GlobalResource.getPx(60), GlobalResource.getPx(60));
	}

	/**
	 * Reads the processed thumbnail view's last applied bounds rather than the computed frame, so
	 * the result only matches once that view has been laid out.
	 */
	private PointF getShareEditButtonCenter() {

		float x = this.processedThumbnailView.getLeft() + (this.processedThumbnailView.getWidth() / 2.0f);
		float y = this.processedThumbnailView.getTop() + (this.processedThumbnailView.getHeight() / 2.0f);

		return new PointF(x, y);
	}

	/**
	 * The hidden frame sits just below the bottom edge and the shown frame rests on it. Both are
	 * centered horizontally at the share view's measured size, and the slide animation moves
	 * between them.
	 */
	private RectF getShareViewFrame(boolean isHidden) {

		if (isHidden) {
			return PositionUtil.getRectF((this.getMeasuredWidth() - shareView.getMeasuredWidth()) / 2.0f, this.getMeasuredHeight(), shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
		}
		else {
			return PositionUtil.getRectF((this.getMeasuredWidth() - shareView.getMeasuredWidth()) / 2.0f, this.getMeasuredHeight() - shareView.getMeasuredHeight(), shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
		}
	}

	private RectF getShareViewScaledFrame(boolean isHidden, float scale) {

		if (isHidden) {
			return PositionUtil.getRectF((this.getMeasuredWidth() - (shareView.getMeasuredWidth() * scale)) / 2.0f, this.getMeasuredHeight(), (shareView.getMeasuredWidth() * scale), (shareView.getMeasuredHeight() * scale));
		}
		else {
			return PositionUtil.getRectF((this.getMeasuredWidth() - (shareView.getMeasuredWidth() * scale)) / 2.0f, this.getMeasuredHeight() - (shareView.getMeasuredHeight() * scale), (shareView.getMeasuredWidth() * scale), (shareView.getMeasuredHeight() * scale));
		}
	}

	private RectF getSubDescriptionTextViewBounds() {
		return new RectF(0, 0, this.getMeasuredWidth(), this.getSubDescriptionTextViewHeight());
	}

	private PointF getSubDescriptionTextViewCenter() {

		PointF descriptionTextViewCenter = this.getDescriptionTextViewCenter();

		return new PointF(descriptionTextViewCenter.x, descriptionTextViewCenter.y + this.getSubDescriptionTextViewCenterMarginVertical());
	}

	private float getSubDescriptionTextViewCenterMarginVertical() {
		return GlobalResource.getPx(29);
	}

	private int getSubDescriptionTextViewHeight() {
		return GlobalResource.getPxInt(30);
	}

	/**
	 * In SHARE the row sits below the thumbnail view's laid-out bottom by its own 20px height plus
	 * 10px. Otherwise it takes the progress bar's place, 5px lower, because the bar is faded out
	 * when the row appears.
	 */
	private PointF getSuccessDescriptionViewCenter() {

		PointF center;

		if (viewMode == Mode.SHARE) {
			float successViewOriginX = this.getMeasuredWidth() / 2.0f;
			float successViewOriginY =  this.processedThumbnailView.getBottom() + this.getSuccessDescriptionViewHeight() + GlobalResource.getPx(10);

			center = new PointF(successViewOriginX, successViewOriginY);
		}
		else {
			center = this.getProgressViewCenter();
			center.y += GlobalResource.getPx(5);
		}

		return center;
	}

	private float getSuccessDescriptionViewHeight() {
		return GlobalResource.getPx(20);
	}

	/**
	 * Height reserved under the thumbnail in the SHARE layout: the row's 20px plus 11px. It is
	 * subtracted from the thumbnail's maximum height and added back when centering.
	 */
	private float getSuccessDescriptionViewRealHeight() {
		return this.getSuccessDescriptionViewHeight() + GlobalResource.getPx(11);
	}

	private RectF getTagTextViewBounds() {
		return new RectF(0, 0, this.getMeasuredWidth(), this.getTagTextViewHeight());
	}

	/**
	 * Chains from the sub-description center, so the tag row is pushed down by a share of the free
	 * height rather than by a fixed margin.
	 */
	private PointF getTagTextViewCenter() {

		PointF progressViewCenter = this.getSubDescriptionTextViewCenter();

		return new PointF(progressViewCenter.x, progressViewCenter.y + this.getTagTextViewCenterMarginVertical());
	}

	/**
	 * Takes 29.7% (THUMBNAILS) or 30.7% of the height left after the content rows. For example, a
	 * 1920-tall view with 1000 of content leaves 920, giving about 273 or 282.
	 */
	private float getTagTextViewCenterMarginVertical() {

		if (viewMode == Mode.THUMBNAILS) {
			float measuredHeight = this.getMeasuredHeight() - this.getContentHeight();
			float measuredValue  = 0.297f;

			return measuredHeight * measuredValue;
		}
		else {
			float measuredHeight = this.getMeasuredHeight() - this.getContentHeight();
			float measuredValue  = 0.307f;


			return measuredHeight * measuredValue;
		}
	}

	private int getTagTextViewHeight() {
		return GlobalResource.getPxInt(30);
	}

	private float getThumbnailArrowViewWidth() {
		return GlobalResource.getPx(44);
	}

	/**
	 * In SHARE the bitmap is fitted into a box 67% of the width wide and 70% of the space above
	 * the share view tall, less the success row. Take a 1000x1600 view, a 400-tall share view and
	 * a 31px row: the box is 670x809, ratio about 0.83. A square bitmap (ratio 1) is wider, so the
	 * height is 670; a 600x1200 bitmap (ratio 0.5) is taller, so the height is the full 809.
	 */
	private float getThumbnailHeight() {

		float thumbnailHeight;

		if (viewMode == Mode.SHARE) {

			float errorMaxWidth = this.getMeasuredWidth() * 0.67f;
			float errorMaxHeight = (float) Math.floor( ( this.getMeasuredHeight() - this.shareView.getMeasuredHeight() ) * 0.7f ) - this.getSuccessDescriptionViewRealHeight();
			float errorRectRatio = errorMaxWidth / errorMaxHeight;
			float bitmapRatio = (float) this.processedThumbnail.getWidth() / (float) this.processedThumbnail.getHeight();

			if (errorRectRatio > bitmapRatio) {
				thumbnailHeight = errorMaxHeight;
			}
			else {
				thumbnailHeight = errorMaxWidth * this.processedThumbnail.getHeight() / this.processedThumbnail.getWidth();
			}

		}
		else {

			if (viewMode == Mode.THUMBNAILS) {
				// THUMBNAILS slots are 3:4 portrait; for example, a 308px-wide slot gives
				// floor(410.67) = 410. Other modes use a square.
				thumbnailHeight = (float) Math.floor(this.getThumbnailWidth() * 4.0f / 3.0f);
			}
			else {
				thumbnailHeight = this.getThumbnailWidth();
			}
		}

		return thumbnailHeight;
	}

	/** Subviews' size and position values. */
	private float getThumbnailOriginY() {

		float thumbnailOriginY;

		// SHARE centers the thumbnail plus the success row in the space above the share view; for
		// example, (1600 - 400 - (670 + 31)) / 2 = 249.5, floored to 249. Other modes place 56%
		// (THUMBNAILS) or 61.5% of the free height above the thumbnail.
		if (viewMode == Mode.SHARE) {

			thumbnailOriginY = (float) Math.floor( ( this.getMeasuredHeight() - this.shareView.getMeasuredHeight() - (this.getThumbnailHeight() + this.getSuccessDescriptionViewRealHeight()) ) / 2.0f );

		}
		else {

			if (viewMode == Mode.THUMBNAILS) {
				float measuredHeight = this.getMeasuredHeight() - this.getContentHeight();

				float measuredValue  = 0.56f;
				thumbnailOriginY = measuredHeight * measuredValue;
			}
			else {
				float measuredHeight = this.getMeasuredHeight() - this.getContentHeight();

				float measuredValue  = 0.615f;
				thumbnailOriginY = measuredHeight * measuredValue;
			}
		}

		return thumbnailOriginY;
	}

	/**
	 * Gives the left edge that centers the whole strip (in THUMBNAILS, both slots and the arrow
	 * gap); the floor keeps it on a whole pixel.
	 */
	private float getThumbnailViewTotalOriginX() {
		return (float) Math.floor((this.getMeasuredWidth() - this.getThumbnailViewTotalWidth()) / 2);
	}


	/**
	 * On phones, SHARE fits the bitmap into the same 67% by 70% box as getThumbnailHeight, with
	 * the comparison flipped so it yields the width; other phone modes use the view width minus
	 * 60px. Other screen types use the content's short side minus 60px for THUMBNAILS and a fixed
	 * 536px otherwise.
	 */
	private float getThumbnailViewTotalWidth() {

		float thumbnailViewTotalWidth;

		if (GlobalFeature.getScreenType().isPhone()) {

			if (viewMode == Mode.SHARE) {

				float errorMaxWidth = this.getWidth() * 0.67f;
				float errorMaxHeight = (float) Math.floor( ( this.getMeasuredHeight() - this.shareView.getMeasuredHeight() ) * 0.7f ) - this.getSuccessDescriptionViewRealHeight();
				float errorRectRatio = errorMaxWidth / errorMaxHeight;
				float bitmapRatio = (float) this.processedThumbnail.getWidth() / (float) this.processedThumbnail.getHeight();

				if (errorRectRatio < bitmapRatio) {
					thumbnailViewTotalWidth = errorMaxWidth;
				}
				else {
					thumbnailViewTotalWidth = errorMaxHeight * this.processedThumbnail.getWidth() / this.processedThumbnail.getHeight();
				}

			}
			else {
				thumbnailViewTotalWidth = this.getWidth() - GlobalResource.getPx(60);
			}
		}
		else {

			if (viewMode == Mode.THUMBNAILS) {
				thumbnailViewTotalWidth = GlobalFeature.getContentSize().getShortLength() - GlobalResource.getPxInt(60);
			}
			else {
				thumbnailViewTotalWidth = GlobalResource.getPxInt(536);
			}
		}

		return thumbnailViewTotalWidth;
	}

	/**
	 * THUMBNAILS splits the strip into two equal slots around the 44px arrow gap, so a 660 total
	 * gives 308 each; other modes use the whole strip.
	 */
	private float getThumbnailWidth() {

		float thumbnailWidth;

		if (viewMode == Mode.THUMBNAILS) {
			thumbnailWidth = (this.getThumbnailViewTotalWidth() - this.getThumbnailArrowViewWidth()) / 2.0f;
		}
		else {
			thumbnailWidth = this.getThumbnailViewTotalWidth();
		}

		return thumbnailWidth;
	}

	/**
	 * Forwards a home tap to the listener as Event.HOME with no extra data.
	 */
	private void homeButton(ControlImageButton homeButton) {

		if (listener != null) {
			listener.onSocialViewEvented(this, Event.HOME, null);
		}
	}

	/** Internally manages each subview. */

	private void newDescriptionTextView() {

		// Set-up Description text view.
		this.descriptionTextView = new TextView(this.getContext());
		descriptionTextView.setTextColor(Color.parseColor("#ffffff"));
		descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		descriptionTextView.setGravity(Gravity.CENTER);
		this.addView(descriptionTextView);

		// Set-up Sub-description text view.
		this.subDescriptionTextView = new TextView(this.getContext());
		subDescriptionTextView.setTextColor(Color.parseColor("#80ffffff"));
		subDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
		subDescriptionTextView.setGravity(Gravity.CENTER);
		this.addView(subDescriptionTextView);

		// Set-up Tag text view.
		this.tagTextView = new TextView(this.getContext());
		tagTextView.setTextColor(Color.parseColor("#B2B2B2"));
		tagTextView.setGravity(Gravity.CENTER);
		this.addView(tagTextView);

		// Colors the "#"-prefixed tag inside the localized tag string. The start is the earlier of
		// the first "#" and the last occurrence of the tag name, and the span covers "#" plus the
		// name. If either is missing the minimum is -1 and nothing is colored; the > 0 test also
		// leaves a match at index 0 uncolored.
		String tagString = GlobalResource.getString("processing_instagram");

		SpannableStringBuilder style=new SpannableStringBuilder(tagString);

		String tagName = String.format("%s%s", "#", GlobalFeature.getAppTagName());
		int minIndex = Math.min(tagString.indexOf("#"), tagString.lastIndexOf(GlobalFeature.getAppTagName()));

		if (minIndex > 0) {
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#1dbcfe")), minIndex, minIndex + tagName.length(),       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tagTextView.setText(style);
		// Shrinks the 11-size tag line so that it fits on one line within 90% of the measured
		// width.
		tagTextView.setTextSize(this.getResizedTextSize(tagTextView, (int)(this.getMeasuredWidth() * 0.9f), 11.0f));
	}

	private void newProgressView() {

		this.progressView = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressView.setMax(100);
		progressView.setProgress(0);
		// With LEFT gravity the ScaleDrawable fill grows from the left as the ProgressBar raises
		// its level, and a height scale of -1 leaves the height unscaled. Progress 0 to 100
		// therefore maps to an empty-to-full width.
		progressView.setProgressDrawable(new ScaleDrawable(GlobalResource.getDrawable("load_progress_bar_in"), Gravity.LEFT, 1.0f, -1.0f));
		progressView.setBackgroundResource(GlobalResource.getId("drawable", "load_progress_bar"));
		this.addView(progressView);
	}

	/**
	 * Builds a check icon and text side by side in a wrap layout that starts transparent and
	 * invisible. The wrap is measured at this view's width and 30px tall, then centered by
	 * layoutSuccessDescriptionLayout according to viewMode.
	 */
	private void newSuccessDescriptionView() {

		int successDescriptionViewWidth = this.getMeasuredWidth();
		int successDescriptionViewHeight = GlobalResource.getPxInt(30);

		// Success description wrapper.
		this.successDescriptionWrapLayout = new FrameLayout(this.getContext());
		successDescriptionWrapLayout.setAlpha(0);
		successDescriptionWrapLayout.setVisibility(INVISIBLE);
		this.addView(successDescriptionWrapLayout);

		// The inner RelativeLayout wraps its content width and is centered, so the icon and text
		// stay centered as a group whatever the text length.
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		this.successDescriptionLayout = new RelativeLayout(this.getContext());
		successDescriptionLayout.setLayoutParams(frameLayoutParam);
		successDescriptionWrapLayout.addView(successDescriptionLayout);

		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(GlobalResource.getPxInt(17), GlobalResource.getPxInt(16));
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayoutParams.topMargin = GlobalResource.getPxInt(6);

		this.successIconView = new ImageView(this.getContext());
		successIconView.setImageDrawable(GlobalResource.getDrawable("save_check"));

		successIconView.setLayoutParams(iconLayoutParams);
		successDescriptionLayout.addView(successIconView);

		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textLayoutParams.leftMargin = GlobalResource.getPxInt(22);

		this.successDescriptionTextView = new TextView(this.getContext());
		successDescriptionTextView.setTextColor(Color.parseColor("#ffffff"));
		successDescriptionTextView.setLayoutParams(textLayoutParams);
		successDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		successDescriptionTextView.setText(this.getDescriptionStringForSuccess());
		successDescriptionLayout.addView(successDescriptionTextView);

		PositionUtil.measureValue(successDescriptionWrapLayout, successDescriptionViewWidth, successDescriptionViewHeight);

		// Layout.
		this.layoutSuccessDescriptionLayout();
	}

	/**
	 * Adds the arrow, normal and processed views in that order, so the processed thumbnail draws
	 * above the other two. showShareViewAnimated uses its child index to insert the moving copy.
	 */
	private void newThumbnailViews() {

		this.arrowView = new ImageView(this.getContext());
		Drawable arrowDrawable =  GlobalResource.getDrawable("save_arrow");
		arrowView.setImageDrawable(arrowDrawable);
		this.addView(arrowView);

		this.normalThumbnailView = new ImageView(this.getContext());
		normalThumbnailView.setScaleType(ScaleType.FIT_CENTER);
		this.addView(normalThumbnailView);

		this.processedThumbnailView = new ImageView(this.getContext());
		processedThumbnailView.setScaleType(ScaleType.FIT_CENTER);
		this.addView(processedThumbnailView);

	}

	/**
	 * Sends EDIT_MORE_PIC with the tapped button stored under "sender" in the event map.
	 */
	private void shareEditButton(ControlImageButton shareEditButton) {

		if (listener != null) {

			HashMap<String, Object> referenceMap = new HashMap<String, Object>();
			referenceMap.put("sender", shareEditButton);

			listener.onSocialViewEvented(this, Event.EDIT_MORE_PIC, referenceMap);
		}
	}


	protected String getBackButtonDrawableName() {
		return "save_back";
	}

	/**
	 * Chooses the mode from substrings of the lowercased app package name. Names matching the
	 * first substring, or neither, give CAMERA; names matching only the second give HOME.
	 */
	public HomeButtonMode getDefaultHomeButtonMode() {

		if (GlobalFeature.getAppPackageName().toLowerCase(Locale.ENGLISH).contains("rookie")) {
			return HomeButtonMode.CAMERA;
		}
		else if (GlobalFeature.getAppPackageName().toLowerCase(Locale.ENGLISH).contains("moldiv")) {
			return HomeButtonMode.HOME;
		}

		return HomeButtonMode.CAMERA;
	}

	protected String getHomeButtonDrawableName() {

		if (homeButtonMode == HomeButtonMode.HOME) {
			return "top_home_default";
		}
		else {
			return "save_camera";
		}
	}


	/**
	 * THUMBNAILS puts the processed image in the right slot, after the left slot and the arrow
	 * gap; origin 0 with 308px slots gives left 352 and right 660. SAVE_COMPLETED_WITHOUT_PROGRESS
	 * uses the caller's displayRect when one has been set. Every other case uses a single slot at
	 * the centered origin. All text rows below hang from this frame.
	 */
	public RectF getProcessedThumbnailViewFrame() {

		float processedThumbnailViewOriginX = this.getThumbnailViewTotalOriginX();
		float processedThumbnailViewOriginY = this.getThumbnailOriginY();
		float processedThumbnailViewWidth = this.getThumbnailWidth();
		float processedThumbnailViewHeight = this.getThumbnailHeight();

		float arrowViewWidth = this.getThumbnailArrowViewWidth();

		RectF frame;

		if (viewMode == Mode.THUMBNAILS) {
			frame = new RectF(processedThumbnailViewOriginX + processedThumbnailViewWidth + arrowViewWidth, processedThumbnailViewOriginY, 	(processedThumbnailViewOriginX + processedThumbnailViewWidth + arrowViewWidth) + processedThumbnailViewWidth, processedThumbnailViewOriginY + processedThumbnailViewHeight);
		}
		else if (viewMode == Mode.SAVE_COMPLETED_WITHOUT_PROGRESS && displayRect != null) {
			// Returns the stored rect itself, so changing the result would change the stored
			// frame.
			frame = displayRect;
		}
		else {
			frame = new RectF(processedThumbnailViewOriginX, processedThumbnailViewOriginY, processedThumbnailViewOriginX + processedThumbnailViewWidth, processedThumbnailViewOriginY + processedThumbnailViewHeight);
		}

		return frame;
	}

	@Override
	public boolean getSaveCompleted() {
		return this.saveCompleted;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Fades the buttons, success row, thumbnails, tag, edit button and share view to transparent
	 * over 0.4. The views stay attached and only their alpha changes. The callback runs on
	 * completion whether or not the animation was cancelled.
	 */
	@Override
	public void hideShareViewAnimated(final Runnable completionCallback) {

		GlobalAnimator.animateViews(0.4f, new AnimatorsCallback() {

			@Override
			public void animatorCompleted(boolean isCancel) {

				if (completionCallback != null) {
					completionCallback.run();
				}
			}

			@Override
			public void animatorsAnimateView(List<ViewValuesHolder> vvhList, List<Animator> animators) {

				vvhList.add(GlobalAnimator.getVVH(backButton, GlobalAnimator.getAlphaHolder(0.0f)));
				vvhList.add(GlobalAnimator.getVVH(homeButton, GlobalAnimator.getAlphaHolder(0.0f)));
				vvhList.add(GlobalAnimator.getVVH(successDescriptionWrapLayout, GlobalAnimator.getAlphaHolder(0.0f)));

				if (processedThumbnailView != null) {
					vvhList.add(GlobalAnimator.getVVH(processedThumbnailView, GlobalAnimator.getAlphaHolder(0.0f)));
				}
				if (normalThumbnailView != null) {
					vvhList.add(GlobalAnimator.getVVH(normalThumbnailView, GlobalAnimator.getAlphaHolder(0.0f)));
				}
				if (tagTextView != null) {
					vvhList.add(GlobalAnimator.getVVH(tagTextView, GlobalAnimator.getAlphaHolder(0.0f)));
				}

				if (shareEditButton != null) {
					vvhList.add(GlobalAnimator.getVVH(shareEditButton, GlobalAnimator.getAlphaHolder(0.0f)));
				}
				if (shareView != null) {
					vvhList.add(GlobalAnimator.getVVH(shareView, GlobalAnimator.getAlphaHolder(0.0f)));
				}
			}
		});
	}

	/**
	 * Needs descriptionTextView, which showShareViewAnimated removes and sets to null; onLayout
	 * checks for that before calling.
	 */
	public void layoutDescriptionLabel(int progress) {
		descriptionTextView.setText(this.getDescriptionString(progress));
		descriptionTextView.invalidate();
	}

	/**
	 * Content layout 을 수행한다.
	 */
	public void layoutSuccessDescriptionLayout() {
		// Only moves the row's center; its size stays as measured in newSuccessDescriptionView.
		PositionUtil.layoutValue(successDescriptionWrapLayout, this.getSuccessDescriptionViewCenter());
	}

	/**
	 * Places the processed view from the computed frame, then shows and places the normal
	 * thumbnail and arrow only in THUMBNAILS. The edit button centers on the processed view's
	 * applied bounds, so the processed view has to be laid out first, which the order here
	 * ensures.
	 */
	public void layoutThumbnails() {

		PositionUtil.layoutValue(processedThumbnailView, this.getProcessedThumbnailViewFrame());

		// normal thumbnail.
		normalThumbnailView.setAlpha(this.getNormalThumbnailViewAlpha());
		if (normalThumbnailView.getAlpha() == 1.0f) {
			PositionUtil.layoutValue(normalThumbnailView, this.getNormalThumbnailViewFrame());
		}

		PositionUtil.layoutValue(descriptionTextView, this.getDescriptionTextViewBounds(), this.getDescriptionTextViewCenter());

		// arrow.
		arrowView.setAlpha(this.getArrowViewAlpha());
		if (arrowView.getAlpha() == 1.0f) {
			PositionUtil.layoutValue(arrowView, this.getArrowViewBounds(), this.getArrowViewCenter());
		}

		if (shareEditButton != null) {
			PositionUtil.layoutValue(shareEditButton, this.getShareEditButtonBounds(), this.getShareEditButtonCenter());
		}

		if (tagTextView != null) {
			PositionUtil.layoutValue(tagTextView, this.getTagTextViewBounds(), this.getTagTextViewCenter());
		}

	}

	/**
	 * 기본 layout 을 수행한다.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Positions are recomputed only when the bounds change, so a mode switch alone moves
		// nothing; showShareViewAnimated and the setters place their views directly. The share
		// view stays below the bottom edge unless viewMode is SHARE.
		if (changed) {

		/* Views lay-outing. */

			PositionUtil.layoutValue(backgroundView, new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()));
			PositionUtil.layoutValue(backButton, this.getBackButtonFrame());
			PositionUtil.layoutValue(homeButton, this.getHomeButtonFrame());

			if (shareView != null) {
				PositionUtil.layoutValue(shareView, this.getShareViewFrame(viewMode != Mode.SHARE));
			}
			if (progressView != null) {
				PositionUtil.layoutValue(progressView, this.getProgressViewBounds(), this.getProgressViewCenter());
			}
			if (descriptionTextView != null) {
				PositionUtil.layoutValue(descriptionTextView, this.getDescriptionTextViewBounds(), this.getDescriptionTextViewCenter());
			}
			if (subDescriptionTextView != null) {
				PositionUtil.layoutValue(subDescriptionTextView, this.getSubDescriptionTextViewBounds(), this.getSubDescriptionTextViewCenter());
			}

			// Thumbnails and the success row are relaid here only while both views exist, and that
			// stops once the share screen removes the description.
			if (progressView != null
					&& descriptionTextView != null) {

				// The bar already holds a value from 0 to 100, so the label text is rebuilt from
				// it.
				this.layoutDescriptionLabel(progressView.getProgress());
				this.layoutThumbnails();
				this.layoutSuccessDescriptionLayout();
			}

			if (tagTextView != null) {
				PositionUtil.layoutValue(tagTextView, this.getTagTextViewBounds(), this.getTagTextViewCenter());
			}

		}
	}

	@Override
	public void onShareClicked(String share) {

		// Turns the share button's string into an Event with Event.fromString and forwards it with
		// no extra data.
		if (listener != null) {
			listener.onSocialViewEvented(this, Event.fromString(share), null);
		}
	}

	@Override
	public void onSharePromotionClicked(String share) {

		// Promotion taps carry the clicked string under "value" in the event map.
		if (listener != null) {
			Map<String, Object> referenceMap = new HashMap<String, Object>();
			referenceMap.put("value", share);

			listener.onSocialViewEvented(this, Event.PROMOTION, referenceMap);
		}
	}

	/**
	 * Stores the route and, when it is non-null, logs a "SaveMenu" event with a "Route" parameter;
	 * a null route is stored but not logged.
	 */
	public void setLogRouteAndSendFlurry(String route) {

		this.logRoute = route;

		if (route != null) {
			GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("Route", route));
		}
	}


	@Override
	/** Set external delegate. */
	public void setOnEventListener(OnEventListener listener) {
		this.listener = listener;
	}

	/**
	 * 섬네일을 넣어준다.
	 */
	public void setProcessedThumbnail(Bitmap processedThumbnail, Bitmap normalThumbnail) {

		/* Thumbnail setting. */
		this.processedThumbnail = processedThumbnail;
		this.normalThumbnail = normalThumbnail;

		// The bitmaps are kept because getThumbnailHeight, getThumbnailViewTotalWidth and
		// showShareViewAnimated read processedThumbnail's size later. The views are relaid at once
		// instead of waiting for onLayout.
		processedThumbnailView.setImageBitmap(processedThumbnail);
		normalThumbnailView.setImageBitmap(this.normalThumbnail);

		// Layout.
		this.layoutThumbnails();
	}

	/**
	 * Frame for SAVE_COMPLETED_WITHOUT_PROGRESS; getProcessedThumbnailViewFrame uses it in that
	 * mode once it has been set.
	 */
	protected RectF displayRect;
	/**
	 * Copies the given rect, so later changes by the caller do not move the thumbnail;
	 * normalThumbnail is left as it was.
	 */
	public void setProcessedThumbnailWithoutProcess(Bitmap processedThumbnail, RectF displayRect) {

		this.displayRect = new RectF(displayRect);

		/* Thumbnail setting. */
		this.processedThumbnail = processedThumbnail;

		processedThumbnailView.setImageBitmap(processedThumbnail);

		// Layout.
		this.layoutThumbnails();
	}



	@Override
	/** Set the save progression as completed. */
	public void setSaveCompleted(boolean completed) {
		// Delegates with animation on.
		this.setSaveCompleted(completed, true);
	}

	/**
	 * Acts only when the flag changes, so a repeated call with the same value does nothing. On a
	 * change the bar goes to 100, animated or not, and SAVED is dispatched through
	 * AppThread.runAsync with a delay argument of 0.9.
	 */
	public void setSaveCompleted(boolean completed, boolean animated) {

		if (this.saveCompleted != completed) {

			// Update progress value.
			this.saveCompleted = completed;
			this.setSaveProgress(1.0f, animated);

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {

					// Delegate on save completed.
					if (listener != null) {
						listener.onSocialViewEvented(SocialSaveView.this, Event.SAVED, null);
					}
				}
			}, 0.9F);
		}
	}

	@Override
	/** Set the save progression. */
	public void setSaveProgress(float progression, boolean animated) {
		this.setSaveProgress(progression, animated, null);
	}

	/**
	 * Rounds to the nearest tenth, then scales to the bar's 0 to 100 range: 0.46 gives round(4.6)
	 * = 5, so 50; 0.44 gives 40; 1.0 gives 100. The callback fires once the bar reaches the value,
	 * and the label is updated right away with the target value in both paths.
	 */
	public void setSaveProgress(float progression, boolean animated, final Runnable completionCallback) {

		int progress = (Math.round(progression * 10.0f) * 10);

		if (animated) {

			// GlobalAnimator's current curve and ease are set just before animateView, so this
			// tween from the bar's current value runs linearly over 0.5.
			GlobalAnimator.setCurrentCurveType(CurveType.Linear);
			GlobalAnimator.setCurrentEaseType(EaseType.None);
			GlobalAnimator.animateView(progressView, 0.5f, new AnimatorCallback() {

				@Override
				public void animatorAnimateView(View animationView, List<PropertyValuesHolder> pvhList) {
					pvhList.add(GlobalAnimator.getProgressHolder(progressView.getProgress(), progress));
				}
			}, new Runnable() {

				@Override
				public void run() {

					if (completionCallback != null) {
						completionCallback.run();
					}
				}
			});
		}
		else {
			progressView.setProgress(progress);

			if (completionCallback != null) {
				completionCallback.run();
			}
		}

		// Update description label.
		this.layoutDescriptionLabel(progress);
	}

	/**
	 * Removes any existing edit button first, so switching modes never leaves two. For THUMBNAIL
	 * or ALL a new button is centered on the processed view's applied bounds and kept invisible;
	 * showShareViewAnimated later moves it onto the fitted image and fades it in.
	 */
	public void setShareEditButtonMode(EditButtonMode buttonMode) {

		this.editButtonMode = buttonMode;

		if (shareEditButton != null) {
			this.removeView(shareEditButton);
			shareEditButton = null;
		}

		if (editButtonMode == EditButtonMode.THUMBNAIL || editButtonMode == EditButtonMode.ALL) {

			shareEditButton = new ControlImageButton(this.getContext());
			shareEditButton.setVisibility(View.INVISIBLE);
			shareEditButton.setImageDrawable(GlobalResource.getDrawable("save_editmore"));

			PositionUtil.layoutValue(shareEditButton, this.getShareEditButtonBounds(), this.getShareEditButtonCenter());
			shareEditButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareEditButton(shareEditButton);
				}
			});

			this.addView(shareEditButton);
		}
	}

	/**
	 * Only affects the icon chosen when the share screen is built, so it must be called before
	 * showShareViewAnimated to take effect.
	 */
	public void setShareHomeButtonMode(HomeButtonMode buttonMode) {
		this.homeButtonMode = buttonMode;
	}

	public void setSubDescriptionString(String description) {
		subDescriptionTextView.setText(description);
	}

	/**
	 * Reveals the success row, then reaches showRunnable in one of two ways.
	 * SAVE_COMPLETED_WITHOUT_PROGRESS, whose progress texts already start transparent, posts it
	 * after 10ms. Other modes first dim the scrim to 0.1, fade the progress texts out and fade the
	 * success text in over 0.5.
	 */
	@Override
	public void showShareViewAnimated(final Runnable completionCallback) {

		successDescriptionLayout.setVisibility(View.VISIBLE);
		successDescriptionWrapLayout.setVisibility(View.VISIBLE);

		// Adds the share view below the bottom edge, switches viewMode to SHARE so that every
		// frame getter yields the share layout, and adds the back and home buttons transparent.
		// The visible thumbnail is then swapped for a copy placed on the image's current fitted
		// rect. The real view is hidden and relaid to the SHARE frame, and the copy flies to the
		// image's new fitted rect while the share view slides up.
		final Runnable showRunnable = new Runnable() {

			@Override
			public void run() {

				// Share View.
				shareView = new SocialShareView(SocialSaveView.this.getContext(), editButtonMode);
				shareView.setOnShareClickedListener(SocialSaveView.this);

				SocialSaveView.this.addView(shareView);
				PositionUtil.layoutValue(shareView, SocialSaveView.this.getShareViewFrame(true));

				// Must come after shareView is created, because SHARE sizing reads shareView and
				// processedThumbnail.
				viewMode = Mode.SHARE;

				// Restructurize button.
				backButton.setImageDrawable(GlobalResource.getDrawable(getBackButtonDrawableName()));
				homeButton.setImageDrawable(GlobalResource.getDrawable(getHomeButtonDrawableName()));

				SocialSaveView.this.addView(backButton);
				SocialSaveView.this.addView(homeButton);

				backButton.setAlpha(0f);
				homeButton.setAlpha(0f);

				final ImageView animatingImageView = new ImageView(SocialSaveView.this.getContext());
				animatingImageView.setImageBitmap(processedThumbnail);

				// Taken before the relayout below, so it is the starting rect of the flight
				// animation.
				final RectF fitRect = PositionUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());

				/* Play outing animation. */
				processedThumbnailView.setVisibility(View.INVISIBLE);

				// copy animation view
				SocialSaveView.this.addView(animatingImageView, SocialSaveView.this.indexOfChild(processedThumbnailView));

				// The copy was inserted at the processed view's child index, which puts it
				// directly beneath that view in drawing order; it starts exactly over the image as
				// currently shown.
				PositionUtil.layoutValue(animatingImageView, fitRect);
				PositionUtil.layoutValue(processedThumbnailView, SocialSaveView.this.getProcessedThumbnailViewFrame());

				// Starts the edit button transparent at the image's old center; the animation then
				// moves it to the new center and fades it in.
				if (shareEditButton != null) {
					PositionUtil.layoutValue(shareEditButton, SocialSaveView.this.getShareEditButtonBounds(), new PointF(fitRect.centerX(), fitRect.centerY()));
					shareEditButton.setAlpha(0f);
					shareEditButton.setVisibility(View.VISIBLE);
				}

				GlobalAnimator.animateViews(0.5f, new AnimatorsCallback() {

					@Override
					public void animatorsAnimateView(List<ViewValuesHolder> vvhList, List<Animator> animators) {

						// Computed after processedThumbnailView was relaid to the SHARE frame, so
						// this is the image's destination rect.
						final RectF toRect = PositionUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());

						vvhList.add(GlobalAnimator.getVVH(backButton, GlobalAnimator.getAlphaHolder(1)));
						vvhList.add(GlobalAnimator.getVVH(homeButton, GlobalAnimator.getAlphaHolder(1)));

						vvhList.add(GlobalAnimator.getVVH(animatingImageView, GlobalAnimator.getRectFToRectFHolder(PositionUtil.getRectFOnParent(animatingImageView), toRect)));

						vvhList.add(GlobalAnimator.getVVH(successDescriptionWrapLayout, GlobalAnimator.getAlphaHolder(1.0f)));
						vvhList.add(GlobalAnimator.getVVH(successDescriptionWrapLayout, GlobalAnimator.getViewToPointFOnParentHolder(successDescriptionWrapLayout, getSuccessDescriptionViewCenter())));

						if (arrowView != null) {
							vvhList.add(GlobalAnimator.getVVH(arrowView, GlobalAnimator.getAlphaHolder(0.0f)));
						}

						if (normalThumbnailView != null) {
							vvhList.add(GlobalAnimator.getVVH(normalThumbnailView, GlobalAnimator.getAlphaHolder(0.0f)));
						}
						if (tagTextView != null) {
							vvhList.add(GlobalAnimator.getVVH(tagTextView, GlobalAnimator.getAlphaHolder(0.0f)));
						}

						if (shareEditButton != null) {
							vvhList.add(GlobalAnimator.getVVH(shareEditButton, GlobalAnimator.getViewToPointFOnParentHolder(shareEditButton, new PointF(toRect.centerX(), toRect.centerY()))));
							vvhList.add(GlobalAnimator.getVVH(shareEditButton, GlobalAnimator.getAlphaHolder(1)));
						}

						if (shareView != null) {
							vvhList.add(GlobalAnimator.getVVH(shareView, GlobalAnimator.getRectFToRectFHolder(PositionUtil.getRectFOnParent(shareView), SocialSaveView.this.getShareViewFrame(false))));
						}
					}
				}, new Runnable() {

					@Override
					public void run() {

						// Restores the real thumbnail, which is already in its final place, and
						// removes the copy.
						processedThumbnailView.setVisibility(View.VISIBLE);
						SocialSaveView.this.removeView(animatingImageView);

						if (completionCallback != null) {
							completionCallback.run();
						}
					}
				});

				// Re-deploy the view hierarchy.
				SocialSaveView.this.removeView(descriptionTextView);
				// Runs right after the animation starts. From here on onLayout skips the thumbnail
				// and success-row relayout because descriptionTextView is null.
				descriptionTextView = null;
			}
		};

		if (viewMode == SocialSaveView.Mode.SAVE_COMPLETED_WITHOUT_PROGRESS) {
			postDelayed(showRunnable, 10);
		}
		else {
			GlobalAnimator.animateViews(0.5f, new AnimatorsCallback() {

				@Override
				public void animatorsAnimateView(List<ViewValuesHolder> vvhList, List<Animator> animators) {

					vvhList.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getAlphaHolder(0.1f)));
					vvhList.add(GlobalAnimator.getVVH(descriptionTextView, GlobalAnimator.getAlphaHolder(0.0f)));
					vvhList.add(GlobalAnimator.getVVH(subDescriptionTextView, GlobalAnimator.getAlphaHolder(0.0f)));
					vvhList.add(GlobalAnimator.getVVH(progressView, GlobalAnimator.getAlphaHolder(0.0f)));
					vvhList.add(GlobalAnimator.getVVH(tagTextView, GlobalAnimator.getAlphaHolder(0.0f)));
					vvhList.add(GlobalAnimator.getVVH(successDescriptionTextView, GlobalAnimator.getAlphaHolder(1.0f)));
				}
			}, showRunnable);
		}
	}
}
