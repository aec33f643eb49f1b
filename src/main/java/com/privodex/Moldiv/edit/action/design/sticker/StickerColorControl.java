/*
 * Builds a sticker color panel: a full-size background image that closes the panel when a touch is
 * released, and a bottom panel that stacks a seek-bar row (opacity and shadow), a divider line and
 * a palette row. The palette row shows either a color-sampling strip with a floating indicator or
 * a hue seek bar, depending on the mode. setMode switches between the two; the height getters are
 * read by refreshSubViews, onMeasure and onLayout to size the bottom panel and pin it to the
 * bottom edge. Every touch and seek event is forwarded to the delegate, so setDelegate must be
 * called before the panel gets input.
 */
package com.privodex.Moldiv.edit.action.design.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.privodex.ui.spoid.ColorSpoidView;
import com.privodex.util.AssetUtil;
import com.pelratec.control.ui.ControlBaseLayout;

import java.util.ArrayList;

public class StickerColorControl extends ControlBaseLayout {

	private static final String TAG = "RKStickerColorControl";

	private StickerColorControlDelegate delegate;

	private ImageView controlBackgroundImageView;
	private LinearLayout bottomLayout;
	private View barLineView;
	private LinearLayout seekBarLayout;
	private LinearLayout paletteLayout;

	/**
	 * Picker mode puts opacity and shadow side by side and shows the palette strip; hue-slider
	 * mode stacks them and shows the hue bar instead.
	 */
	public enum StickerColorViewMode {
		StickerColorViewModeColorPicker, StickerColorViewModeHueSlider
	}

	private Context context;

	private SeekBar opacitySeekBar;
	private SeekBar shadowSeekBar;
	private SeekBar hueSeekBar;

	private ColorSpoidView colorSpoidView;
	private ColorSpoidIndicator stickerSpoidIndicator;

	private StickerColorViewMode mode;
	private ArrayList<SeekBar> seekBars;

	/**
	 * Sums the rows for the current mode, e.g. picker mode gives px(37) + divider + px(44.5),
	 * while hue mode gives px(37)×2 + px(37) = 3×px(37) with no divider; onMeasure and onLayout
	 * use this value to size and place the bottom panel.
	 */
	public int getBottomLayoutHeight() {
		int height = 0;

		if (this.mode == StickerColorViewMode.StickerColorViewModeColorPicker) {
			height += getSeekBarLayoutHeight() + getBottomDetailLineHeight();
			height += this.getPaletteLayoutHeight();
		} else {
			height += this.getSeekBarLayoutHeight();
			height += this.getSeekBarHeight();
		}

		return height;
	}

	/**
	 * Hue mode needs twice the height because refreshSubViews stacks the opacity and shadow bars
	 * vertically; picker mode keeps them in one horizontal row.
	 */
	public int getSeekBarLayoutHeight() {
		if (this.mode == StickerColorViewMode.StickerColorViewModeColorPicker) {
			return getSeekBarHeight();
		} else {
			return this.getSeekBarHeight() * 2;
		}
	}

	private int getSeekBarHeight() {
		return GlobalResource.getPxInt(37);
	}


	/**
	 * In hue mode the palette row holds only the hue seek bar, so one seek-bar height is enough.
	 */
	private int getPaletteLayoutHeight() {
		if (this.mode == StickerColorViewMode.StickerColorViewModeColorPicker) {
			return GlobalResource.getPxInt(44.5f);
		} else {
			return this.getSeekBarHeight();
		}
	}

	public int getBottomDetailLineHeight() {
		return (int) GlobalResource.getDimension("sticker_edit_line_height");
	}

	private int getPaletteSideMargin() {
		return GlobalResource.getPxInt(16);
	}

	private int getSeekBarSidePadding() {
		return GlobalResource.getPxInt(7);
	}

	private int getPaletteHeight() {
		return GlobalResource.getPxInt(16);
	}

	/**
	 * Shared by all three seek bars; each event is passed to the delegate together with this
	 * control, so the delegate tells bars apart by reference or via getSeekBarTitle. Start-of-drag
	 * events are not forwarded.
	 */
	SeekBar.OnEventListener seekBarListener = new SeekBar.OnEventListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
			delegate.onStopTrackingTouch(StickerColorControl.this, seekBar, singleEnded);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean done) {
			delegate.onProgressChanged(StickerColorControl.this, seekBar, value, intValue, done);
		}

		@Override
		public void onSeekBarReset(SeekBar seekBar) {
			delegate.onSeekBarReset(StickerColorControl.this, seekBar);
		}
	};

	/**
	 * Matches by reference against the three bars created in init; any other bar, including null,
	 * yields an empty string.
	 */
	public String getSeekBarTitle(SeekBar seekBar) {
		if (seekBar == this.opacitySeekBar) {
			return GlobalResource.getString("general_opacity2");

		} else if (seekBar == this.shadowSeekBar) {
			return GlobalResource.getString("general_shadow1");

		} else if (seekBar == this.hueSeekBar) {
			return GlobalResource.getString("general_hue");
		}

		return "";
	}

	/**
	 * Down and move both sample the palette at the touch point, move the indicator over the
	 * sampled spot and report the color, so the delegate sees every change during a drag. Down
	 * also sets the indicator's touch flag and up clears it. Returning true consumes the down
	 * event, which keeps later move and up events coming here.
	 */
	private OnTouchListener spoidListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					colorSpoidView.onTouchEventAction(event);
					stickerSpoidIndicator.setIndicatorPosition(colorSpoidView);
					stickerSpoidIndicator.toggleTouchFlag(true);

					delegate.onSimpleColorPickerChanged(StickerColorControl.this, colorSpoidView.getSelectedColor());

					break;
				case MotionEvent.ACTION_MOVE:
					colorSpoidView.onTouchEventAction(event);
					stickerSpoidIndicator.setIndicatorPosition(colorSpoidView);

					delegate.onSimpleColorPickerChanged(StickerColorControl.this, colorSpoidView.getSelectedColor());
					break;

				case MotionEvent.ACTION_UP:
					stickerSpoidIndicator.toggleTouchFlag(false);
					break;

				default:
					break;
			}

			return true;
		}
	};


	/**
	 * The panel closes only on release. Returning true consumes the down event so the matching up
	 * event is delivered to this listener.
	 */
	private OnTouchListener controlBackgroundImageViewListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			switch (action) {
				case MotionEvent.ACTION_UP:
					delegate.onStickerColorControlClosed(StickerColorControl.this);
					break;

				default:
					break;
			}

			return true;
		}
	};

	public ImageView getControlBackgroundImageView() {
		return controlBackgroundImageView;
	}

	/**
	 * Replaces the solid dark color that init gives the bottom panel.
	 */
	public void setBottomLayoutBackgroundBitmap(Bitmap bm) {
		bottomLayout.setBackground(new BitmapDrawable(this.getResources(), bm));
	}

	public void setBackgroundBitmap(Bitmap bm) {
		controlBackgroundImageView.setImageBitmap(bm);
	}

	public LinearLayout getBottomLayout() {
		return bottomLayout;
	}


	/**
	 * Resizes the seek-bar and palette rows in place for the current mode. In picker mode the 7px
	 * side padding sits between the two bars (opacity on its right, shadow on its left). In hue
	 * mode the bars are stacked and lose that padding.
	 */
	private void refreshSubViews() {
		int seekBarLayoutHeight = getSeekBarLayoutHeight();
		int paletteLayoutHeight = getPaletteLayoutHeight();

		seekBarLayout.getLayoutParams().height = seekBarLayoutHeight;
		paletteLayout.getLayoutParams().height = paletteLayoutHeight;

		if (mode == StickerColorViewMode.StickerColorViewModeColorPicker) {
			seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);

			int padding = getSeekBarSidePadding();

			opacitySeekBar.setPadding(0, 0, padding, 0);
			shadowSeekBar.setPadding(padding, 0, 0, 0);

		} else {
			seekBarLayout.setOrientation(LinearLayout.VERTICAL);

			opacitySeekBar.setPadding(0, 0, 0, 0);
			shadowSeekBar.setPadding(0, 0, 0, 0);
		}

		// Only the two rows are counted here; the divider's height is not included.
		bottomLayout.getLayoutParams().height = seekBarLayoutHeight + paletteLayoutHeight;
	}

	// region init
	private void init(Context context) {
		// mode is still null at this point, so getPaletteLayoutHeight takes its non-picker branch
		// and returns one seek-bar height.
		int paletteLayoutHeight = getPaletteLayoutHeight();
		int sideMargin = getPaletteSideMargin();
		// The palette spans the shorter content side minus a 16px margin on each side.
		int deviceWidth = GlobalFeature.getContentSize().getShortLength();
		int paletteWidth = deviceWidth - (sideMargin * 2);
		int paletteHeight = getPaletteHeight();
		int seekBarHeight = getSeekBarHeight();
		int seekBarSidePadding = this.getSeekBarSidePadding();
		int thumbSize = (int) GlobalResource.getDimension("sticker_edit_thumb_size");

		// Starts in picker mode, which matches the horizontal row and the bar paddings set below.
		mode = StickerColorViewMode.StickerColorViewModeColorPicker;
		seekBars = new ArrayList<SeekBar>();

		//region seekBarLayout

		RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarHeight);
		seekBarLayout = new LinearLayout(context);
		seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		seekBarLayout.setGravity(Gravity.CENTER);
		seekBarLayout.setLayoutParams(seekBarLayoutParams);
		// Clipping is turned off so children may draw outside their own bounds.
		seekBarLayout.setClipChildren(false);
		seekBarLayout.setClipToPadding(false);
		seekBarLayout.setPadding(sideMargin, 0, sideMargin, 0);

		Drawable seekBarRedOnDrawable = GlobalResource.getDrawable("bar_on");
		Drawable seekBarRedOffDrawable = GlobalResource.getDrawable("bar_off");

		// thumb drawables
		Drawable redButtonOffDrawable = GlobalResource.getDrawable("bar_but_off");
		Drawable shadowButtonOffDrawable = GlobalResource.getDrawable("bar_but_shadow");
		Drawable hueButtonOffDrawable = GlobalResource.getDrawable("bar_but_hue");

		// Each thumb gets a square thumbSize bound before being handed to its seek bar.
		redButtonOffDrawable.setBounds(0, 0, thumbSize, thumbSize);
		shadowButtonOffDrawable.setBounds(0, 0, thumbSize, thumbSize);
		hueButtonOffDrawable.setBounds(0, 0, thumbSize, thumbSize);

		// sub seek bar layout params
		LinearLayout.LayoutParams subSeekBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarHeight, 1.0f);

		// Range 0–1; setOpacitySeekBarValue maps a 0–255 input onto it.
		opacitySeekBar = new SeekBar(context, 0f, 1f, 0.0f);
		opacitySeekBar.setLayoutParams(subSeekBarLayoutParams);
		opacitySeekBar.setThumb(redButtonOffDrawable);
		opacitySeekBar.setThumbOffset(0);
		opacitySeekBar.setProgressDrawable(seekBarRedOnDrawable, seekBarRedOffDrawable);
		opacitySeekBar.setPadding(0, 0, seekBarSidePadding, 0);
		opacitySeekBar.updateSeekBarValue(0f, 1f, 0f);
		opacitySeekBar.setOnEventListener(seekBarListener);
		seekBarLayout.addView(opacitySeekBar);

		shadowSeekBar = new SeekBar(context, 0f, 1f, 0.0f);
		shadowSeekBar.setLayoutParams(subSeekBarLayoutParams);
		shadowSeekBar.setThumb(shadowButtonOffDrawable);
		shadowSeekBar.setThumbOffset(0);
		shadowSeekBar.setProgressDrawable(seekBarRedOnDrawable, seekBarRedOffDrawable);
		shadowSeekBar.setPadding(seekBarSidePadding, 0, 0, 0);
		shadowSeekBar.updateSeekBarValue(0f, 1f, 0f);
		shadowSeekBar.setOnEventListener(seekBarListener);
		seekBarLayout.addView(shadowSeekBar);

		//endregion

		// controlImageView
		ViewGroup.LayoutParams controlLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		controlBackgroundImageView = new ImageView(context);
		controlBackgroundImageView.setLayoutParams(controlLayoutParams);
		controlBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		controlBackgroundImageView.setOnTouchListener(controlBackgroundImageViewListener);
		// Inserted at index 0 so it lies beneath the bottom panel and the indicator added later,
		// and only receives touches outside them.
		addView(controlBackgroundImageView, 0);

		//region bar line

		ViewGroup.LayoutParams barLineLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, this.getBottomDetailLineHeight());
		barLineView = new View(context);
		barLineView.setLayoutParams(barLineLayoutParams);
		barLineView.setBackgroundColor(0xFF2B2B2B);

		//endregion

		//region paletteLayout

		LinearLayout.LayoutParams paletteLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, paletteLayoutHeight);

		paletteLayout = new LinearLayout(context);
		paletteLayout.setLayoutParams(paletteLayoutParams);
		paletteLayout.setClipChildren(false);
		// Side margins match the seek-bar row so both rows line up.
		paletteLayout.setPadding(sideMargin, 0, sideMargin, 0);

		// colorspoid
		int leftMargin = (GlobalFeature.getContentSize().getShortLength() - (paletteWidth + (sideMargin * 2))) / 2;
		LinearLayout.LayoutParams srlp = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
		srlp.setMargins(leftMargin, 0, leftMargin, 0);
		srlp.gravity = Gravity.CENTER_VERTICAL;
		colorSpoidView = new ColorSpoidView(context, true);
		colorSpoidView.setLayoutParams(srlp);

		BitmapDrawable bd = new BitmapDrawable(getResources(), AssetUtil.getBitmap("text/text_color_palette_bar.jpg"));
		// The asset is scaled up to paletteWidth × paletteHeight only when it is narrower than the
		// palette; a wider asset is used at its own size.
		if (bd.getBitmap().getWidth() < paletteWidth) {
			Bitmap scaledBm = Bitmap.createScaledBitmap(bd.getBitmap(), paletteWidth, paletteHeight, true);
			colorSpoidView.setImageBitmap(scaledBm);
		} else {
			colorSpoidView.setImageBitmap(bd.getBitmap());
		}


		colorSpoidView.setOnTouchListener(spoidListener);
		paletteLayout.addView(colorSpoidView);

		// hueseekbar

		LinearLayout.LayoutParams hueSeekBarLayoutParams = new LinearLayout.LayoutParams(seekBarLayoutParams);
		// Range 0–3.6; setHueSeekBarValue passes its value through unscaled.
		hueSeekBar = new SeekBar(context, 0f, 3.6f, 0.0f);
		hueSeekBar.setLayoutParams(hueSeekBarLayoutParams);
		hueSeekBar.setThumb(hueButtonOffDrawable);
		hueSeekBar.setThumbOffset(0);
		hueSeekBar.setProgressDrawable(seekBarRedOffDrawable, seekBarRedOffDrawable);
		hueSeekBar.updateSeekBarValue(0f, 3.6f, 0f);
		hueSeekBar.setOnEventListener(seekBarListener);
		paletteLayout.addView(hueSeekBar);

		//endregion

		//region bottomLayout

		ViewGroup.LayoutParams bottomLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomLayout = new LinearLayout(context);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		bottomLayout.setBackgroundColor(0xFF1A1A1A);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		// The empty click listener makes the panel consume taps, so taps on it never reach the
		// background image, whose release handler would close the control.
		bottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Rows stack top to bottom in this order: seek bars, divider, palette.
		bottomLayout.addView(seekBarLayout);
		bottomLayout.addView(barLineView);
		bottomLayout.addView(paletteLayout);

		//endregion

		addView(bottomLayout);

		//region spoidView
		stickerSpoidIndicator = new ColorSpoidIndicator(context, false);
		// Added last so the indicator draws above both the background and the bottom panel.
		addView(stickerSpoidIndicator);
		//endregion

	}
	// endregion

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		controlBackgroundImageView.layout(l, t, controlBackgroundImageView.getMeasuredWidth(), controlBackgroundImageView.getMeasuredHeight());

		// The bottom panel's bottom edge is placed at this control's measured height, and its top
		// is getBottomLayoutHeight above that.
		bottomLayout.layout(l, getMeasuredHeight() - this.getBottomLayoutHeight(), bottomLayout.getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		//region measure

		controlBackgroundImageView.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));

		// AT_MOST caps the bottom panel at the height the current mode calls for.
		bottomLayout.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getBottomLayoutHeight(), MeasureSpec.AT_MOST));

		//endregion
	}


	// mode
	public void setMode(StickerColorViewMode mode) {
		// The mode is stored first because refreshSubViews reads it.
		this.mode = mode;
		this.refreshSubViews();

		// Picker mode shows the divider, palette strip and indicator and hides the hue bar; hue
		// mode does the reverse.
		if (mode == StickerColorViewMode.StickerColorViewModeColorPicker) {
			barLineView.setVisibility(View.VISIBLE);
			colorSpoidView.setVisibility(View.VISIBLE);
			stickerSpoidIndicator.setVisibility(View.VISIBLE);
			hueSeekBar.setVisibility(View.GONE);
		} else {
			barLineView.setVisibility(View.GONE);
			colorSpoidView.setVisibility(View.GONE);
			stickerSpoidIndicator.setVisibility(View.GONE);
			hueSeekBar.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Takes a 0–255 value and scales it to the bar's 0–1 range, e.g. 255 → 1.0 and 51 → 0.2.
	 */
	public void setOpacitySeekBarValue(float value) {
		opacitySeekBar.setValue(value / 255.0f);
	}


	/**
	 * Uses the same 0–255 → 0–1 scaling as opacity.
	 */
	public void setShadowSeekBarValue(float value) {
		shadowSeekBar.setValue(value / 255.0f);
	}

	/**
	 * Unlike opacity and shadow, the value is passed through unscaled, so it must already be in
	 * the hue bar's 0–3.6 range.
	 */
	public void setHueSeekBarValue(float value) {
		hueSeekBar.setValue(value);
	}


	public void setDelegate(StickerColorControlDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Implemented by the owner of the panel; every callback receives the control, so one delegate
	 * can serve several panels.
	 */
	public interface StickerColorControlDelegate {
		void onStickerColorControlClosed(StickerColorControl stickerColorControl);

		void onStartTrackingTouch(StickerColorControl stickerColorControl, SeekBar seekBar);

		void onStopTrackingTouch(StickerColorControl stickerColorControl, SeekBar seekBar, boolean singleEnded);

		void onProgressChanged(StickerColorControl stickerColorControl, SeekBar seekBar, float value, int intValue, boolean done);

		void onSimpleColorPickerChanged(StickerColorControl stickerColorControl, int color);

		void onSeekBarReset(StickerColorControl stickerColorControl, SeekBar seekBar);
	}

	/**
	 * Builds the whole view tree at once; the delegate is set later through setDelegate.
	 */
	public StickerColorControl(Context context) {
		super(context);

		this.context = context;

		init(context);
	}

	public SeekBar getOpacitySeekBar() {
		return opacitySeekBar;
	}

	public SeekBar getShadowSeekBar() {
		return shadowSeekBar;
	}

	public SeekBar getHueSeekBar() {
		return hueSeekBar;
	}


}
