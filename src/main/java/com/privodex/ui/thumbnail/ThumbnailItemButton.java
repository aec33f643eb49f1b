/*
 * Builds a fixed-size thumbnail button: a vertical column with a square thumbnail above a one-line
 * name label, plus a translucent black overlay image placed over the thumbnail that is visible
 * only while the button is selected. The static size helpers turn density-independent values into
 * pixels through GlobalResource. The constructor measures the button at the item size and caches
 * the sizes before init creates the child views. The static corner-radius flag is read inside
 * init, so changing it affects only buttons built later. getAnimateWithCompletion builds the
 * up-and-back hop that ThumbnailListLayout plays when an item or group is chosen.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

public class ThumbnailItemButton extends ControlBaseLayout {
	
	private static final String TAG = "FilterButton";
	
	/**
	 * getItemButtonScale returns a constant and does not read this field.
	 */
	public static float itemButtonScale;
	/**
	 * Checked three times in init: for the thumbnail corners, the overlay background corners and
	 * the overlay view corners.
	 */
	static public boolean staticCornerRadiusEnabled = true;

	private boolean release = false;
	
	public Object item;
	/**
	 * Root RelativeLayout added to this control. The overlay is its last child, so the overlay
	 * draws above the thumbnail and label column.
	 */
	public RelativeLayout contentLayout;
	public GLIOBorderedImageView controlIconView;
	public GLIOBorderedImageView thumbnailView;
	public TextAutoResizeLayout nameLabel;

	private AGSize itemSize;
	private AGSize thumbnailSize;
	private AGSize textSize;
	
	public ThumbnailItemButton(Context context) {
		super(context);

		// The size is fixed before measuring so the button measures at exactly thumbnail plus
		// label size: 52dp wide and 52 + 12 = 64dp tall.
		this.itemSize = getItemButtonSize();

		this.measure(MeasureSpec.makeMeasureSpec(itemSize.width, MeasureSpec.EXACTLY),
				     MeasureSpec.makeMeasureSpec(itemSize.height, MeasureSpec.EXACTLY));

		// Both sizes must be cached before init runs on the next lines, because init reads these
		// fields to size the thumbnail, label and overlay.
		this.thumbnailSize = getThumbnailSize();
		this.textSize = getTextLabelSize();
		
		// 외부에서 케어
		this.setClipChildren(false);
		
		this.init(context);
	}

	/**
	 * Takes effect only for buttons constructed after the call, since existing buttons read the
	 * flag once in init.
	 */
	static public void registerCornerRadiusEnabled(boolean enabled) {
		staticCornerRadiusEnabled = enabled;
	}

	public static float getItemButtonScale () {
		return 1.0F;
	}

	/**
	 * Width is the thumbnail width alone. The label is also 52dp wide, so the two line up when the
	 * scale is 1.
	 */
	public static AGSize getItemButtonSize() {
		return new AGSize(getThumbnailSize().width,
						  getThumbnailSize().height + getTextLabelSize().height);
	}

	public static AGSize getTextLabelSize() {
		return new AGSize(GlobalResource.getPxInt(52f),
						  GlobalResource.getPxInt(12f));
	}

	public static AGSize getThumbnailSize() {
		// The side is floor(px(52) × scale), with a scale of 1.0 here. For example, if getPx(52f)
		// returns 136.5, the square is 136 × 136.
		int thumbnailBitmapSize = (int) Math.floor(GlobalResource.getPx(52f) * ThumbnailItemButton.getItemButtonScale());

		return new AGSize(thumbnailBitmapSize, thumbnailBitmapSize);
	}
	
	private void init(Context context) {

		this.setViewAlignment(ViewAlignment.FILL);
		// 외부에서 케어
		this.setClipChildren(false);
		
		// A local LinearLayout further down is also named contentLayout and shadows this field.
		// From there on, this.contentLayout means this root and the plain name means the column.
		contentLayout = new RelativeLayout(context);
		contentLayout.setClipChildren(false);
		
		this.addView(contentLayout);

		// Content Layout
		//-------------------------------------

		// Layout
		ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(itemSize.width,
																			 itemSize.height);
		
		// Content (Thumbnail + Text)
		LinearLayout contentLayout = new LinearLayout(context);
		// The column takes the full item size and clips its children, so the thumbnail and label
		// cannot draw outside the item even though the outer layouts do not clip.
		contentLayout.setLayoutParams(itemLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setClipChildren(true);

		// Thumbnail Image
		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(thumbnailSize.width,
																			 			 thumbnailSize.height);
		
		thumbnailView = new GLIOBorderedImageView(context);
		thumbnailView.setUseAlphaValue(false);
		thumbnailView.setLayoutParams(imageViewLayoutParams);
		// CENTER_CROP fills the square with any bitmap aspect by cropping its longer side.
		thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (staticCornerRadiusEnabled) {
			thumbnailView.setCornerRadius(GlobalResource.getPxInt(3f));
		}

		// Name Text
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(textSize.width,
																			 	   textSize.height);

		// The label gets a generated view id. It is a single line with no font padding and is
		// aligned to the bottom, so the text rests on the lower edge of its 12dp strip.
		nameLabel = new TextAutoResizeLayout(context);
		nameLabel.setId(GlobalControl.generateViewId());
		nameLabel.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		nameLabel.textView.setTextSize(getNameLabelFontSize());
		nameLabel.textView.setTextColor(0xFFFFFFFF);
		nameLabel.textView.setSingleLine(true);
		nameLabel.textView.setIncludeFontPadding(false);
		nameLabel.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.BOTTOM);
		nameLabel.setLayoutParams(textLayoutParams);
		nameLabel.setClipChildren(false);
			    
		contentLayout.addView(thumbnailView);
		contentLayout.addView(nameLabel);
		
		// The column is added before the overlay so that the overlay stacks on top.
		this.contentLayout.addView(contentLayout);
				
		// Control Icon View
		//-------------------------------------
		
		GradientDrawable selectedIconDrawable = new GradientDrawable();

		if (staticCornerRadiusEnabled) {
			selectedIconDrawable.setCornerRadius(GlobalResource.getPxInt(3.0F));
		}

		selectedIconDrawable.setColor(Color.BLACK);
		// Alpha 153 of 255, about 60% opaque black, darkens the thumbnail behind the selected
		// icon.
		selectedIconDrawable.setAlpha(153);

		// The overlay has the thumbnail's size and no position rules, so it sits at the root's
		// top-left, exactly over the thumbnail at the top of the column.
		RelativeLayout.LayoutParams controlViewLayoutParams = new RelativeLayout.LayoutParams(thumbnailSize.width,
																				   			  thumbnailSize.height);
		
		// Control View
		controlIconView = new GLIOBorderedImageView(context);
		controlIconView.setLayoutParams(controlViewLayoutParams);
		// CENTER_INSIDE keeps the whole selected icon inside the thumbnail square without
		// cropping.
		controlIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		controlIconView.setBorderBounds(0, 0, thumbnailSize.width, thumbnailSize.height);
		controlIconView.setBackground(selectedIconDrawable);
		controlIconView.setUseAlphaValue(false);

		if (staticCornerRadiusEnabled) {
			controlIconView.setCornerRadius(GlobalResource.getPxInt(3f));
		}

		controlIconView.setSelected(false);
		// The overlay starts hidden to match the unselected state; setSelected controls it
		// afterwards.
		controlIconView.setVisibility(View.INVISIBLE);
		this.contentLayout.addView(controlIconView);
	}
	
	public void refreshViews() { }

	public void setLabelText(String text) {
		this.nameLabel.textView.setText(text);
	}

	private float getNameLabelFontSize() {
		return GlobalResource.getPx(9.5F);
	}

	private int getPointColor() {
		return 0xFF3FB1DC;
	}
	
	public int getNameLabelOffsetY() {
		return GlobalResource.getPxInt(0.0f);
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		
		// The thumbnail is made visible on every selection change in either direction. Only the
		// overlay follows the new selected state.
		this.thumbnailView.setVisibility(View.VISIBLE);
		
		if (this.isSelected()) {
			this.controlIconView.setVisibility(View.VISIBLE);
		} else {
			this.controlIconView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The drawable goes on the overlay view, so it appears only while the button is selected.
	 */
	public void setSelectedImageDrawable(Drawable drawable) {
		this.controlIconView.setImageDrawable(drawable);
		this.refreshViews();
	}
	
	/**
	 * Runs the completion at once, on the caller's thread, without playing any animation.
	 */
	public void animate(Runnable completion) {
		if (completion != null) completion.run();
	}

	/**
	 * Durations are given in seconds and converted to milliseconds, so 0.15 becomes 150 ms. The
	 * animation targets targetView, which need not be this button: a translationY step toward
	 * -12dp, then a step back to 0.
	 */
	public Animator getAnimateWithCompletion(final View targetView, final float moveUpDuration, final float moveDownDuration, final Runnable completion) {
		
		// 선택 시 위로 살짝 올라갔다가 돌아오는 애니메이션
		//-------------------------------------
		
		final Animator moveUpAnimation = GlobalAnimator.getObjectAnimator(targetView,
																		  new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0, -GlobalResource.getPx(12f))});
		moveUpAnimation.setDuration((long) (moveUpDuration * 1000));

		final Animator moveDownAnimation = GlobalAnimator.getObjectAnimator(targetView,
																			new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0)});


		moveDownAnimation.setDuration((long) (moveDownDuration * 1000));
		
		// Animation Sequence
		//-------------------------------------
		
		final AnimatorSet animatorSet = new AnimatorSet();
		// playSequentially starts the down step only when the up step ends. The listener sits on
		// the set, so the completion runs once, after both steps.
		animatorSet.playSequentially(moveUpAnimation, moveDownAnimation);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (completion != null) completion.run();
			}
		});
		
		return animatorSet;
	}
	
	public Animator getAnimateWithCompletion(final View targetView, final Runnable completion) {
		// Default timing is 150 ms up and 210 ms down, 360 ms in total.
		return this.getAnimateWithCompletion(targetView, 0.15F, 0.21F, completion);
	}
}
