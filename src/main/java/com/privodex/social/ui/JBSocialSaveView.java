/*
 * A full-screen overlay reports save progress for a processed image and then turns into a share
 * screen. In the THUMBNAILS mode the original image is shown beside it with an arrow. The
 * constructor builds every child at the size of mainView, and onLayout and layoutThumbnails place
 * the children with frame getters that read viewMode, the measured size, the bitmaps and the share
 * view. setSaveProgress drives the bar and its label, and setSaveCompleted pushes both to 100 and
 * later reports SAVED. showShareViewAnimated fades out the progress views, creates the share view,
 * switches viewMode to SHARE and moves the thumbnail to its new frame; hideShareViewAnimated fades
 * that screen out again. Button clicks and share view callbacks all reach the one listener as
 * events.
 */
package com.privodex.social.ui;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.ui.JBCImageButton;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the share view's click listener so that share choices reach the same event listener
 * as the back, home and edit buttons.
 */
public class JBSocialSaveView extends ViewGroup implements JBSocialViewable, JBSocialShareView.OnShareClickedListener {

	/**
	 * THUMBNAILS lays out the normal and processed images side by side with the arrow between
	 * them. THUMBNAIL and SAVE_COMPLETED show only the processed image at full thumbnail width,
	 * and SAVE_COMPLETED also starts with the success text showing. SHARE is entered only through
	 * showShareViewAnimated.
	 */
	public enum Mode {
		THUMBNAIL, THUMBNAILS, SAVE_COMPLETED, SHARE
	}

    public enum EditButtonMode {
        NONE, THUMBNAIL, SHARE_MENU, ALL;

        /**
         * Compares the string against each constant's asString label in turn, and any other string
         * gives NONE. A null argument throws NullPointerException, because equals is called on it.
         */
        public static EditButtonMode fromString(String string) {
            if (string.equals(NONE.asString()))
                return NONE;
            else if (string.equals(THUMBNAIL.asString()))
                return THUMBNAIL;
            else if (string.equals(SHARE_MENU.asString()))
                return SHARE_MENU;
            else if (string.equals(ALL.asString()))
                return ALL;
            return NONE;
        }

        /**
         * Returns the labels that fromString matches against. The switch covers every constant, so
         * the final return exists only to satisfy the compiler.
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

    }

    public enum HomeButtonMode {
        CAMERA, HOME;

        /**
         * Matches the asString labels in the same way as EditButtonMode.fromString, and unknown
         * strings fall back to CAMERA.
         */
        public static HomeButtonMode fromString(String string) {
            if (string.equals(CAMERA.asString()))
                return CAMERA;
            else if (string.equals(HOME.asString()))
                return HOME;
            return CAMERA;
        }

        public String asString() {
            switch (this) {
                case CAMERA:
                    return "Camera";
                case HOME:
                    return "Home";
            }
            return "Camera";
        }

    }


    private final static String TAG = JBSocialSaveView.class.getSimpleName();

    /**
     * Read by almost every frame getter, so changing it changes where children go on the next
     * layout; showShareViewAnimated sets it to SHARE.
     */
    public Mode viewMode;
    /**
     * Passed to the JBSocialShareView when it is created, and decides whether
     * setShareEditButtonMode creates an edit button at all.
     */
    public EditButtonMode editButtonMode = EditButtonMode.NONE;
    /**
     * Overwritten in the constructor by getDefaultHomeButtonMode, and read only when
     * showShareViewAnimated picks the home button drawable.
     */
    protected HomeButtonMode homeButtonMode = HomeButtonMode.CAMERA;

	/**
	 * Dims the screen behind the overlay with black at alpha 128 of 255; the share transition
	 * fades it to 0.1.
	 */
	public View backgroundView;
	/**
	 * The back and home buttons are created in the constructor but added as children only in
	 * showShareViewAnimated, so they can be clicked only after that transition.
	 */
	protected JBCImageButton backButton;
	protected JBCImageButton homeButton;
	/**
	 * Stays null until the first fade of showShareViewAnimated completes, which is why onLayout
	 * and the animations check it. The SHARE-mode frame getters read its measured size without a
	 * check.
	 */
	public JBSocialShareView shareView;

    protected ImageView normalThumbnailView;
    protected ImageView processedThumbnailView;
    protected ProgressBar progressView;
    protected TextView descriptionTextView;
    protected TextView subDescriptionTextView;
    protected FrameLayout successDescriptionWrapLayout;
    protected RelativeLayout successDescriptionLayout;
    private TextView successDescriptionTextView;
    private ImageView successIconView;
    private ImageView arrowView;

    /**
     * Non-null only while editButtonMode is THUMBNAIL or ALL; it stays invisible until the share
     * transition fades it in.
     */
    protected JBCImageButton shareEditButton;
    private JBSocialViewable.OnEventListener listener;
    /**
     * Its aspect ratio drives thumbnail sizing in SHARE mode and the fit rectangles in the share
     * transition, so it must be set before either runs.
     */
    protected Bitmap processedThumbnail;
    protected Bitmap normalThumbnail;
    protected String logRoute;
    /**
     * Guards setSaveCompleted so that the progress push and the SAVED event happen only when the
     * flag actually changes.
     */
    public boolean saveCompleted;

    public JBSocialSaveView(Context context, View mainView, Mode viewMode) {

		super(context);
        this.viewMode = viewMode;

        homeButtonMode = getDefaultHomeButtonMode();

        // Copies mainView's measured size before any child is built, because the builders and
        // frame getters read getMeasuredWidth and getMeasuredHeight. mainView must therefore
        // already be measured.
        setMeasuredDimension(mainView.getMeasuredWidth(), mainView.getMeasuredHeight());

        backgroundView = new View(getContext());
		backgroundView.setBackgroundColor(Color.argb(128, 0, 0, 0));
		addView(backgroundView);

		backButton = new JBCImageButton(getContext());
		homeButton = new JBCImageButton(getContext());

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton((JBCImageButton) v);
			}
		});
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				homeButton((JBCImageButton) v);
			}
		});

        // Children draw in the order they are added, so the arrow and thumbnails sit under the
        // progress bar, the labels and the success text. The success view is built last and is
        // measured against the width copied above.
        newThumbnailViews();
        newProgressView();
        newDescriptionTextView();
        newSuccessDescriptionView();

        // When saving is already done, the progress views are hidden at once and the success text
        // is shown. The non-animated setSaveCompleted then sets the bar to 100 and schedules the
        // SAVED event.
        if (this.viewMode == Mode.SAVE_COMPLETED) {
            descriptionTextView.setAlpha(0.0f);
            subDescriptionTextView.setAlpha(0.0f);
            progressView.setAlpha(0.0f);
            successDescriptionWrapLayout.setAlpha(1.0f);
            successDescriptionWrapLayout.setVisibility(VISIBLE);
            setSaveCompleted(true, false);
        }
	}

    private String getDescriptionStringForSuccess() {
        return JBResource.getString("save_saved_to_album").toUpperCase();
    }

    /**
     * Builds a wrapper FrameLayout holding a centered RelativeLayout. The 17-wide check icon sits
     * on the left, and the text sits on the right with a 22 left margin so it clears the icon. The
     * wrapper starts transparent and invisible, so only the SAVE_COMPLETED path and the share
     * transition show it.
     */
    private void newSuccessDescriptionView() {

        final int popupWidth = getMeasuredWidth();
        final int popupHeight = JBResource.getPxInt(30.0f);

        successDescriptionWrapLayout = new FrameLayout(getContext());
        successDescriptionWrapLayout.setAlpha(0.0f);
        successDescriptionWrapLayout.setVisibility(INVISIBLE);
        addView(successDescriptionWrapLayout);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        successDescriptionLayout = new RelativeLayout(getContext());
        successDescriptionLayout.setLayoutParams(params);
        successDescriptionWrapLayout.addView(successDescriptionLayout);

        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(JBResource.getPxInt(17.0f), JBResource.getPxInt(16.0f));

        iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Pushes the icon down by 6 so that it lines up with the text's baseline area rather than
        // the exact vertical center.
        iconViewParams.topMargin = JBResource.getPxInt(6.0f);

        successIconView = new ImageView(getContext());
        successIconView.setImageDrawable(JBResource.getDrawable("save_check"));
        successIconView.setLayoutParams(iconViewParams);
        successDescriptionLayout.addView(successIconView);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewParams.leftMargin = JBResource.getPxInt(22.0f);

        successDescriptionTextView = new TextView(getContext());
        successDescriptionTextView.setTextColor(Color.WHITE);
        successDescriptionTextView.setLayoutParams(textViewParams);
        successDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        successDescriptionTextView.setText(getDescriptionStringForSuccess());
        successDescriptionLayout.addView(successDescriptionTextView);

        // Gives the wrapper the full view width and a height of 30 before placing it by its
        // center.
        JBViewUtil.measureValue(successDescriptionWrapLayout, popupWidth, popupHeight);
        layoutSuccessDescriptionLayout();

    }

    private void newThumbnailViews() {

        // Arrow view.
        arrowView = new ImageView(getContext());
        Drawable arrowDrawable = JBResource.getDrawable("save_arrow");
        arrowView.setImageDrawable(arrowDrawable);
        addView(arrowView);

        // Make normal & processed thumbnail view.
        normalThumbnailView = new ImageView(getContext());
        normalThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(normalThumbnailView);

        processedThumbnailView = new ImageView(getContext());
        processedThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(processedThumbnailView);

    }

    /**
     * The bar runs from 0 to 100. A ScaleDrawable with left gravity, a width scale of 1.0 and a
     * height scale of -1 grows the fill from the left edge as the level rises and leaves its
     * height unscaled.
     */
    private void newProgressView() {

        progressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        progressView.setProgress(0);

        progressView.setProgressDrawable(new ScaleDrawable(JBResource.getDrawable("load_progress_bar_in"), Gravity.LEFT, 1.0f, -1));
        progressView.setBackgroundResource(JBResource.getId("drawable", "load_progress_bar"));

        addView(progressView);

    }

    /**
     * Both labels span the full view width with centered text: the main label shows the saving
     * percentage, and the second label sits 29 below it.
     */
    private void newDescriptionTextView() {

        descriptionTextView = new TextView(getContext());
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
        descriptionTextView.setGravity(Gravity.CENTER);
        addView(descriptionTextView);

        subDescriptionTextView = new TextView(getContext());
        subDescriptionTextView.setTextColor(Color.WHITE);
        subDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        subDescriptionTextView.setGravity(Gravity.CENTER);
        addView(subDescriptionTextView);

    }

    public void setSubDescriptionString(String subDescriptionString) {
        // Upper-cases the text with the default locale, in the same way as the saving and saved
        // strings.
        subDescriptionTextView.setText(subDescriptionString.toUpperCase());
    }

    protected String getBackButtonDrawableName() {
		return "save_back";
	}

    /**
     * Read once, when showShareViewAnimated sets the home button image, so setShareHomeButtonMode
     * must be called before then to have any effect.
     */
    protected String getHomeButtonDrawableName() {

        if (homeButtonMode == HomeButtonMode.HOME)
            return "save_home";
        return "save_camera";

    }

    public HomeButtonMode getDefaultHomeButtonMode() {

        // The checks run on the lower-cased package name in order. A name containing the second
        // substring but not the first gives HOME, and every other name gives CAMERA.
        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie"))
            return HomeButtonMode.CAMERA;
        else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv"))
            return HomeButtonMode.HOME;
        return HomeButtonMode.CAMERA;

    }

    /**
     * Removes any existing edit button and creates a new one only for THUMBNAIL or ALL. Call it
     * before showShareViewAnimated, because the share view also receives this mode.
     */
    public void setShareEditButtonMode(EditButtonMode mode) {

        editButtonMode = mode;

        if (shareEditButton != null) {
            removeView(shareEditButton);
            shareEditButton = null;
        }

        if (editButtonMode == EditButtonMode.THUMBNAIL ||
            editButtonMode == EditButtonMode.ALL) {

            // Set share edit button.
            shareEditButton = new JBCImageButton(getContext());
            shareEditButton.setVisibility(View.INVISIBLE);
            shareEditButton.setImageDrawable(JBResource.getDrawable("save_editmore"));
            // Centered on processedThumbnailView's current layout. Before the first layout that
            // center is at 0,0, and layoutThumbnails moves the button later.
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());
            shareEditButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareEditButton((JBCImageButton) v);
                }
            });
            addView(shareEditButton);

        }

    }

    public void setShareHomeButtonMode(HomeButtonMode mode) {
        homeButtonMode = mode;
    }

	/* OVERRIDED */

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Children are placed only when this view's own bounds change. Later changes go through
		// layoutThumbnails, layoutDescriptionLabel or layoutSuccessDescriptionLayout.
		if (changed) {

			backgroundView.layout(left, top, right, bottom);

			JBViewUtil.layoutValue(backButton, getBackButtonFrame());
			JBViewUtil.layoutValue(homeButton, getHomeButtonFrame());
			if (shareView != null) {
				// Outside SHARE mode the share view is parked just below the bottom edge; in SHARE
				// mode it sits flush with the bottom.
				JBViewUtil.layoutValue(shareView, getShareViewFrame(viewMode != Mode.SHARE));
			}

            JBViewUtil.layoutValue(progressView, getProgressViewBounds(), getProgressViewCenter());
            // The description label is removed and nulled during the share transition, so every
            // use of it is guarded.
            if (descriptionTextView != null)
                JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());
            JBViewUtil.layoutValue(subDescriptionTextView, getSubDescriptionLabelBounds(), getSubDescriptionLabelCenter());

            layoutDescriptionLabel(progressView.getProgress());
            layoutThumbnails();
            // Must follow layoutThumbnails, because in SHARE mode the success text's center is
            // read from processedThumbnailView's new bottom edge.
            layoutSuccessDescriptionLayout();

		}

	}

    /**
     * Space reserved under the thumbnail for the bar and the two labels: getPx(36) + getPx(36) +
     * getPx(29). The thumbnail is centered vertically together with this space.
     */
    private float getBottomViewHeight() {
        return getProgressViewCenterMarginVertical() + getDescriptionLabelCenterMarginVertical() + getSubDescriptionLabelCenterMarginVertical();
    }

	/* FRAMES */

    private RectF getBackButtonFrame() {
        // getRectF takes x, y, width and height here, so the back button is a 42 by 46 box in the
        // top-left corner.
        return JBViewUtil.getRectF(0, 0, JBResource.getPx(42.0f), JBResource.getPx(46.0f));
    }
    private RectF getHomeButtonFrame() {
        // Mirrors the back button: the x is the view width minus 42, so the box touches the right
        // edge.
        return JBViewUtil.getRectF(getMeasuredWidth() - JBResource.getPx(42.0f), 0.0f, JBResource.getPx(42.0f), JBResource.getPx(46.0f));
    }
    /**
     * Centers the share view horizontally at its measured size. When hidden, its top edge sits at
     * the view's bottom so it is fully off-screen; when shown, its bottom edge meets the view's
     * bottom.
     */
    private RectF getShareViewFrame(boolean hidden) {

		if (hidden) {
			return JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth()) / 2.0f, getMeasuredHeight(),
					shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
		} else {
			return JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth()) / 2.0f, getMeasuredHeight() - shareView.getMeasuredHeight(),
					shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
		}

	}
    /**
     * Same as getShareViewFrame with the size multiplied by scale. For example, a view width of
     * 1080, a share width of 1000 and a scale of 0.5 give x = (1080 - 500) / 2 = 290.
     */
    private RectF getShareViewScaledFrame(boolean hidden, float scale) {

		if (hidden) {
			return JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth() * scale) / 2.0f, getMeasuredHeight(),
					shareView.getMeasuredWidth() * scale, shareView.getMeasuredHeight() * scale);
		} else {
            return JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth() * scale) / 2.0f, getMeasuredHeight() - shareView.getMeasuredHeight() * scale,
					shareView.getMeasuredWidth() * scale, shareView.getMeasuredHeight() * scale);
		}

	}

    public void layoutSuccessDescriptionLayout() {
        JBViewUtil.layoutValue(successDescriptionWrapLayout, getSuccessDescriptionViewCenter());
    }

    /* FRAMES AND COLORS AND ALPHAS */

    private float getSuccessDescriptionViewHeight() {
        return JBResource.getPx(20.0f);
    }

    /**
     * The text height of 20 plus an 11 gap: the space reserved below the thumbnail for the success
     * text in SHARE mode.
     */
    private float getSuccessDescriptionViewRealHeight() {
        return getSuccessDescriptionViewHeight() + JBResource.getPx(11.0f);
    }

    /**
     * In SHARE mode the text sits 30 below processedThumbnailView's current bottom, so that view
     * must be laid out first. Otherwise it sits 5 below the progress bar center, where the faded
     * bar used to be.
     */
    private PointF getSuccessDescriptionViewCenter() {

        PointF originalPoint;

        if (viewMode == Mode.SHARE) {

            originalPoint = new PointF(getMeasuredWidth() / 2.0f, processedThumbnailView.getBottom() + getSuccessDescriptionViewHeight() + JBResource.getPx(10.0f));

        } else {

            originalPoint = getProgressViewCenter();
            // getProgressViewCenter returns a new PointF on each call, so shifting y here changes
            // no other caller's point.
            originalPoint.y += JBResource.getPx(5.0f);

        }

        return originalPoint;

    }

    private float getThumbnailViewTotalWidth() {

        // On phones in SHARE mode the image is fitted into a box 0.67 of the width wide and 70% of
        // the height above the share view (minus the success text) tall. If the box ratio is below
        // the image ratio, the width limits; otherwise the height limits and the width follows the
        // aspect ratio.
        if (JBDevice.getScreenType().isPhone()) {

            if (viewMode == Mode.SHARE) {
                float maxThumbChatThumbnailWidth = getWidth() * 0.67f;
                float maxThumbChatThumbnailHeight = ((float) Math.floor((getMeasuredHeight() - shareView.getMeasuredHeight()) * 0.70f)) - getSuccessDescriptionViewRealHeight();
                // Example: a box of 723.6 by 893 has a ratio of 0.81, which is below a square
                // image's 1.0, so the width of 723.6 is returned.
                if (maxThumbChatThumbnailWidth / maxThumbChatThumbnailHeight < processedThumbnail.getWidth() / (float) processedThumbnail.getHeight())
                    return maxThumbChatThumbnailWidth;
                else
                    return maxThumbChatThumbnailHeight * processedThumbnail.getWidth() / (float) processedThumbnail.getHeight();
            } else {
                return getWidth() - JBResource.getPx(60.0f);
            }

        } else {

            // On larger screens, THUMBNAILS uses the display's short side minus 60 so the pair
            // fits in either orientation; other modes use a fixed 536.
            if (viewMode == Mode.THUMBNAILS)
                return JBDevice.getDisplaySize().getShortLength() - ((JBResource.getPxInt(60.0f)));
            else
                return JBResource.getPxInt(536.0f);

        }

    }

    private float getThumbnailViewTotalOriginX() {
        // Floors the left margin so the thumbnail block starts on a whole pixel.
        return (float) Math.floor((getMeasuredWidth() - getThumbnailViewTotalWidth()) / 2.0f);
    }

    private float getThumbnailArrowViewWidth() {
        return JBResource.getPx(44.0f);
    }

    private float getThumbnailWidth() {

        // In THUMBNAILS the 44 arrow gap is taken out and the rest is split in two. For example,
        // 1020 - 44 = 976 gives 488 per image.
        if (viewMode == Mode.THUMBNAILS)
            return (getThumbnailViewTotalWidth() - getThumbnailArrowViewWidth()) / 2.0f;
        else
            return getThumbnailViewTotalWidth();

    }

    private float getThumbnailHeight() {

        // The SHARE case mirrors getThumbnailViewTotalWidth. In the square example the box ratio
        // of 0.81 is not above 1.0, so the height is 723.6 * 1000 / 1000 = 723.6.
        if (viewMode == Mode.SHARE) {

            float maxThumbChatThumbnailWidth = getMeasuredWidth() * 0.67f;
            float maxThumbChatThumbnailHeight = ((float) Math.floor((getMeasuredHeight() - shareView.getMeasuredHeight()) * 0.70f)) - getSuccessDescriptionViewRealHeight();
            if (maxThumbChatThumbnailWidth / maxThumbChatThumbnailHeight > processedThumbnail.getWidth() / (float) processedThumbnail.getHeight())
                return maxThumbChatThumbnailHeight;
            else
                return maxThumbChatThumbnailWidth * processedThumbnail.getHeight() / (float) processedThumbnail.getWidth();

        } else {

            // In THUMBNAILS each image is portrait 3:4, so a width of 488 gives floor(650.67) =
            // 650. The other modes give a square.
            if (viewMode == Mode.THUMBNAILS)
                return (float) Math.floor(getThumbnailWidth() * 4.0f / 3.0f);
            else
                return getThumbnailWidth();

        }

    }

    private float getThumbnailOriginY() {

        if (viewMode == Mode.SHARE) {
            // Centers the thumbnail together with the success text in the space above the share
            // view.
            return (float) Math.floor(((getMeasuredHeight() - shareView.getMeasuredHeight() - ((getThumbnailHeight()) + getSuccessDescriptionViewRealHeight())) / 2.0f));
        } else {
            // Centers the thumbnail together with the progress bar and both labels
            // (getBottomViewHeight) in the full height.
            return (float) Math.floor(((getMeasuredHeight() - getThumbnailHeight() - getBottomViewHeight()) / 2.0f));
        }

    }

    private RectF getNormalThumbnailViewFrame() {

        // Only THUMBNAILS gives the normal image a real frame. The empty rectangle in other modes
        // is never applied, because layoutThumbnails places this view only when its alpha is 1.
        if (viewMode == Mode.THUMBNAILS) {

            float x = getThumbnailViewTotalOriginX();
            float y = getThumbnailOriginY();
            float w = getThumbnailWidth();
            float h = getThumbnailHeight();

            return new RectF(x, y, x + w, y + h);

        } else {

            return new RectF();

        }

    }

    private RectF getProcessedThumbnailViewFrame() {

        float x = getThumbnailViewTotalOriginX();
        float y = getThumbnailOriginY();
        float w = getThumbnailWidth();
        float h = getThumbnailHeight();
        float arrowWidth = getThumbnailArrowViewWidth();

        // In THUMBNAILS the processed image sits to the right of the arrow gap. For example, x =
        // 30, w = 488 and arrow 44 give a left edge of 562 and a right edge of 1050.
        if (viewMode == Mode.THUMBNAILS)
            return new RectF(x + w + arrowWidth, y, x + w + arrowWidth + w, y + h);
        return new RectF(x, y, x + w, y + h);

    }

    private RectF getArrowViewBounds() {
        return new RectF(0, 0, JBResource.getPx(22.0f), JBResource.getPx(16.0f));
    }

    private PointF getArrowViewCenter() {
        // The pair of images is centered, so the view's horizontal middle falls in the arrow gap;
        // vertically the arrow lines up with the images' centers.
        return new PointF(getMeasuredWidth() / 2.0f, getProcessedThumbnailViewFrame().centerY());
    }

    /**
     * Also acts as a switch: layoutThumbnails places the normal image only when this returns 1.
     */
    private float getNormalThumbnailViewAlpha() {

        if (viewMode == Mode.THUMBNAILS)
            return 1.0f;
        return 0.0f;

    }

    private float getArrowViewAlpha() {

        if (viewMode == Mode.THUMBNAILS)
            return 1.0f;
        return 0.0f;

    }

    /**
     * Truncates progress to an int, so 70.0 ends in "...70%".
     */
    private String getDescriptionString(float progress) {
        return JBResource.getString("save_saving_to_album").toUpperCase() + "..." + (int) progress + "%";
    }

    private float getProgressViewCenterMarginVertical() {
        return JBResource.getPx(36.0f);
    }

    private float getDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(36.0f);
    }

    private float getSubDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(29.0f);
    }

    private RectF getProgressViewBounds() {

        // Uses the shorter side, so the bar keeps the same length in portrait and landscape: the
        // short side minus 60, by 18 tall.
        float minimumLength = getMeasuredWidth() < getMeasuredHeight() ? getMeasuredWidth() : getMeasuredHeight();
        return new RectF(0, 0, minimumLength - JBResource.getPx(60.0f), JBResource.getPx(18.0f));

    }

    private PointF getProgressViewCenter() {

        RectF containerFrame = getProcessedThumbnailViewFrame();
        // The bar's center sits 36 below the processed image's bottom. Each call builds a new
        // PointF, and the label getters shift it on that basis.
        return new PointF(getMeasuredWidth() / 2.0f, containerFrame.bottom + getProgressViewCenterMarginVertical());

    }

    private RectF getDescriptionLabelBounds() {
        return new RectF(0, 0, getMeasuredWidth(), JBResource.getPx(30.0f));
    }

    private PointF getDescriptionLabelCenter() {

        PointF progressViewCenter = getProgressViewCenter();
        // The main label sits another 36 below the bar center, and the sub label 29 below that.
        progressViewCenter.y += getProgressViewCenterMarginVertical();
        return progressViewCenter;

    }

    private RectF getSubDescriptionLabelBounds() {
        return new RectF(0, 0, getMeasuredWidth(), JBResource.getPx(30.0f));
    }

    private PointF getSubDescriptionLabelCenter() {

        PointF descriptionCenter = getDescriptionLabelCenter();
        descriptionCenter.y += getSubDescriptionLabelCenterMarginVertical();
        return descriptionCenter;

    }

    private RectF getShareEditButtonBounds() {
        return new RectF(0, 0, JBResource.getPx(60.0f), JBResource.getPx(60.0f));

    }

    /**
     * Uses processedThumbnailView's current layout, so it is only meaningful after that view has
     * been laid out.
     */
    private PointF getShareEditButtonCenter() {
        return new PointF(processedThumbnailView.getLeft() + (float) processedThumbnailView.getWidth() / 2.0f,
                          processedThumbnailView.getTop() + (float) processedThumbnailView.getHeight() / 2.0f);

    }


	/* SETTERS */

	public void setProcessedThumbnail(Bitmap processedThumbnail, Bitmap normalThumbnail) {

		// Both bitmaps are stored and shown at once, and the layout is redone immediately because
		// in SHARE mode the frames depend on the processed bitmap's aspect ratio.
		this.processedThumbnail = processedThumbnail;
        this.normalThumbnail = normalThumbnail;

        processedThumbnailView.setImageBitmap(this.processedThumbnail);
        normalThumbnailView.setImageBitmap(this.normalThumbnail);

        layoutThumbnails();

	}

	@Override
	public void setOnEventListener(JBSocialViewable.OnEventListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setSaveProgress(float percent, boolean animated) {
        setSaveProgress(percent, animated, null);
	}

    public void setSaveProgress(float percent, boolean animated, Runnable completionHandler) {

        // Maps 0..1 onto the bar's 0..100 range in steps of 10. For example, 0.37 gives round(3.7)
        // = 4, so 40; 1.0 gives 100.
        final int tempProgress = Math.round(percent * 10f) * 10;

        if (animated) {

            // The curve and ease are set on JBAnimator right before animateView, so this 0.5
            // animation runs linearly from the bar's current progress to the target.
            JBAnimator.setCurrentCurveType(JBAnimator.Interpolator.CurveType.Linear);
            JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.None);
            JBAnimator.animateView(progressView, 0.5f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                    valuesHolders.add(JBAnimator.getProgressHolder(progressView.getProgress(), tempProgress));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (completionHandler != null)
                        completionHandler.run();
                }
            });

        } else {

            progressView.setProgress(tempProgress);
            if (completionHandler != null)
                completionHandler.run();

        }

        // The label shows the target percentage at once, even while the bar is still animating
        // toward it.
        layoutDescriptionLabel(tempProgress);

    }

    public void layoutDescriptionLabel(int progress) {

        // Becomes a no-op once the share transition has removed the description label.
        if (descriptionTextView == null)
            return;

        descriptionTextView.setText(getDescriptionString(progress));
        descriptionTextView.invalidate();

    }

    public void layoutThumbnails() {

        // The processed image is placed first, because the edit button's center below is read from
        // its new layout.
        JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());

        normalThumbnailView.setAlpha(getNormalThumbnailViewAlpha());
        // The normal image and the arrow are placed only when their alpha is 1, which is only in
        // THUMBNAILS mode.
        if (normalThumbnailView.getAlpha() == 1) {
            JBViewUtil.layoutValue(normalThumbnailView, getNormalThumbnailViewFrame());
        }

        if (descriptionTextView != null)
            JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());

        arrowView.setAlpha(getArrowViewAlpha());
        if (arrowView.getAlpha() == 1) {
            JBViewUtil.layoutValue(arrowView, getArrowViewBounds(), getArrowViewCenter());
        }

        if (shareEditButton != null)
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());

    }

	/* ANIMATION */

	@Override
	public void showShareViewAnimated(Runnable completionHandler) {

        // Made visible now, but the wrapper's alpha stays 0 until the second phase fades it in.
        successDescriptionLayout.setVisibility(VISIBLE);
        successDescriptionWrapLayout.setVisibility(VISIBLE);

		// First phase, 0.5 long: the background dims further, the progress views fade out and the
		// success text is brought to full alpha.
		JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
			@Override
			public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders,
                                             List<Animator> animators) {

				// Fade out the progress views and fade in the success text.
				viewValuesHolders.add(JBAnimator.getVVH(backgroundView, JBAnimator.getAlphaHolder(0.1f)));
				viewValuesHolders.add(JBAnimator.getVVH(descriptionTextView, JBAnimator.getAlphaHolder(0.0f)));
                viewValuesHolders.add(JBAnimator.getVVH(subDescriptionTextView, JBAnimator.getAlphaHolder(0.0f)));
                viewValuesHolders.add(JBAnimator.getVVH(progressView, JBAnimator.getAlphaHolder(0.0f)));
				viewValuesHolders.add(JBAnimator.getVVH(successDescriptionTextView, JBAnimator.getAlphaHolder(1.0f)));

			}

			@Override
			public void animatorsCompleted(boolean finished) {

				// Everything from here runs after the first fade. The share view is created, added
				// and parked below the bottom edge so it can slide up in the second phase.
				shareView = new JBSocialShareView(getContext(), editButtonMode);
				shareView.setOnShareClickedListener(JBSocialSaveView.this);
				addView(shareView);
				JBViewUtil.layoutValue(shareView, getShareViewFrame(true));

				// Change view mode.
				viewMode = Mode.SHARE;

				// Change back & home button.
				backButton.setImageDrawable(JBResource.getDrawable(getBackButtonDrawableName()));
				homeButton.setImageDrawable(JBResource.getDrawable(getHomeButtonDrawableName()));

				addView(backButton);
				addView(homeButton);

				backButton.setAlpha(0.0f);
				homeButton.setAlpha(0.0f);

				// Make animating image view.
				final ImageView animatingImageView = new ImageView(getContext());
				animatingImageView.setImageBitmap(processedThumbnail);
				
		        // Computed before processedThumbnailView is re-laid out, so the rectangle is the
		        // image's old on-screen position.
		        RectF fitRectFrame = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());
		        
		        processedThumbnailView.setVisibility(View.INVISIBLE);
		        addView(animatingImageView, indexOfChild(processedThumbnailView));
		        
				JBViewUtil.layoutValue(animatingImageView, fitRectFrame);
				// Now that viewMode is SHARE, the real view takes its new frame at once, and the
				// second phase aims the copy at the fit rectangle inside that frame.
				JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());
				
				if (shareEditButton != null) {
                    // The edit button starts transparent at the old image center, then moves to
                    // the new center and fades in.
                    JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), new PointF(fitRectFrame.centerX(), fitRectFrame.centerY()));
                    shareEditButton.setAlpha(0.0f);
                    shareEditButton.setVisibility(View.VISIBLE);
                }

				JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
					@Override
					public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders,
                                                     List<Animator> animators) {

                        RectF processedFitRectFrame = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());

						// Views animation.
						viewValuesHolders.add(JBAnimator.getVVH(backButton, JBAnimator.getAlphaHolder(1.0f)));
						viewValuesHolders.add(JBAnimator.getVVH(homeButton, JBAnimator.getAlphaHolder(1.0f)));
						viewValuesHolders.add(JBAnimator.getVVH(animatingImageView, JBAnimator.getRectFToRectFHolder(
								JBViewUtil.getRectFOnParent(animatingImageView), processedFitRectFrame)));
						viewValuesHolders.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getAlphaHolder(1.0f)));
                        // getSuccessDescriptionViewCenter reads processedThumbnailView's bottom,
                        // which already reflects the SHARE frame, so the text slides to a point
                        // just under the new thumbnail.
                        viewValuesHolders.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getViewToPointFOnParentHolder(successDescriptionWrapLayout,
                                getSuccessDescriptionViewCenter())));

						if (arrowView != null)
							viewValuesHolders.add(JBAnimator.getVVH(arrowView, JBAnimator.getAlphaHolder(0.0f)));
						if (normalThumbnailView != null)
							viewValuesHolders.add(JBAnimator.getVVH(normalThumbnailView, JBAnimator.getAlphaHolder(0.0f)));
						if (shareEditButton != null) {
                            viewValuesHolders.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getViewToPointFOnParentHolder(shareEditButton, new PointF(processedFitRectFrame.centerX(), processedFitRectFrame.centerY()))));
                            viewValuesHolders.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getAlphaHolder(1.0f)));
                        }

						if (shareView != null) {
							// Slides the share view from its parked frame below the edge up to its
							// shown frame.
							viewValuesHolders.add(JBAnimator.getVVH(shareView, JBAnimator.getRectFToRectFHolder(
									JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(false))));
						}

					}

					@Override
					public void animatorsCompleted(boolean finished) {
						// The real view reappears at the same place the copy arrived, and the copy
						// is removed.
						processedThumbnailView.setVisibility(View.VISIBLE);
						removeView(animatingImageView);
                        if (completionHandler != null)
                            completionHandler.run();
					}
				});

				// Runs right after the second phase starts, not after it ends; later layout code
				// treats the null label as absent.
				removeView(descriptionTextView);
				descriptionTextView = null;

			}
        });

	}

	@Override
	public void hideShareViewAnimated(final Runnable completionHandler) {

		// Fades out the buttons, the success text, the thumbnails and the edit button over 0.4
		// while the share view slides back below the bottom edge. viewMode is not changed and no
		// views are removed.
		JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
			@Override
			public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {

				viewValuesHolders.add(JBAnimator.getVVH(backButton, JBAnimator.getAlphaHolder(0.0f)));
				viewValuesHolders.add(JBAnimator.getVVH(homeButton, JBAnimator.getAlphaHolder(0.0f)));
				viewValuesHolders.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getAlphaHolder(0.0f)));

				if (processedThumbnailView != null)
					viewValuesHolders.add(JBAnimator.getVVH(processedThumbnailView, JBAnimator.getAlphaHolder(0.0f)));
				if (normalThumbnailView != null)
					viewValuesHolders.add(JBAnimator.getVVH(normalThumbnailView, JBAnimator.getAlphaHolder(0.0f)));
				if (shareEditButton != null)
					viewValuesHolders.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getAlphaHolder(0.0f)));
				if (shareView != null) {
                    viewValuesHolders.add(JBAnimator.getVVH(shareView, JBAnimator.getRectFToRectFHolder(JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(true))));
                }

			}

			@Override
			public void animatorsCompleted(boolean finished) {
				if (completionHandler != null)
                    completionHandler.run();
			}
		});

	}

	/* CALLBACKS */

	@Override
	public void onShareClicked(String key) {
		if (listener != null) {
			// The share view's key is mapped through Event.fromString and forwarded without
			// params.
			listener.onSocialViewEvented(this, JBSocialViewable.Event.fromString(key), null);
		}
	}

	@Override
	public void onSharePromotionClicked(String value) {
		if (listener != null) {
			// The promotion value is passed to the listener under the key "value" with the
			// PROMOTION event.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("value", value);
			listener.onSocialViewEvented(this, JBSocialViewable.Event.PROMOTION, params);
		}
	}

	private void backButton(JBCImageButton button) {
		if (listener != null) {
			// Forwards BACK to the listener; nothing happens if none is set.
			listener.onSocialViewEvented(this, JBSocialViewable.Event.BACK, null);
		}
	}

	private void homeButton(JBCImageButton button) {
		if (listener != null) {
			listener.onSocialViewEvented(this, JBSocialViewable.Event.HOME, null);
		}
	}

	private void shareEditButton(JBCImageButton button) {
		if (listener != null) {
            // The clicked button is passed under the key "sender" with the EDIT_MORE_PIC event.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sender", button);
            listener.onSocialViewEvented(this, Event.EDIT_MORE_PIC, params);
		}
	}

    @Override
    public boolean getSaveCompleted() {
        return saveCompleted;
    }

    @Override
    public void setSaveCompleted(boolean saveCompleted) {
        setSaveCompleted(saveCompleted, true);
    }

    public void setSaveCompleted(final boolean saveCompleted, boolean animated) {

        // Acts only on a change, in either direction. Each change pushes the bar to 100 (1.0 maps
        // to 100) and schedules the SAVED event.
        if (this.saveCompleted != saveCompleted) {

            this.saveCompleted = saveCompleted;

            setSaveProgress(1.0f, animated);
            // The SAVED event is sent through JBThread.runAsync with 0.9f as the second argument.
            // The listener is read when that runnable runs, so a listener set in the meantime
            // still receives the event.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onSocialViewEvented(JBSocialSaveView.this, JBSocialViewable.Event.SAVED, null);
                }
            }, 0.9f);

        }

    }

    public void setLogRouteAndSendFlurry(String route) {

        logRoute = route;
        // The route is always stored, but the "SaveMenu" event with its Route param is logged only
        // for a non-null route.
        if (logRoute != null)
            JBCLog.logEvent("SaveMenu", JBCLog.getParams("Route", logRoute));

    }


}
