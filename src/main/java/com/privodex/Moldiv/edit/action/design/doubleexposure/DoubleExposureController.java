/*
 * Lets the user pick a second photo, lay it over the current image on an interactive canvas, and
 * blend it in with a chosen blend mode and opacity. willShow opens the gallery. After a photo is
 * picked, initializedActionControllerAfterPickPhoto builds the top-bar buttons, the blend-mode
 * strip and the opacity seek bar. setBitmapFromGalleryPhoto then decodes the file, builds a
 * DoubleExposureCanvas and inserts it into the stage; that method reads topBar.rightButton and
 * opacitySeekBar, so the other one must run first. Every mode tap, opacity drag, straighten,
 * canvas touch or reset calls process, which renders a preview on actionQueue and posts it back on
 * the main thread. getActionOptions records the transform, mode, opacity and file, and the static
 * createProcessedImage replays that map at full size.
 */
package com.privodex.Moldiv.edit.action.design.doubleexposure;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.edit.view.HorizontalScrollItemLayout;
import com.privodex.Moldiv.others.MoldivType;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.app.AppThread;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.util.DrawUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own opacity seek-bar listener; the SeekBar callbacks below drive preview renders and
 * notices.
 */
public class DoubleExposureController extends ActionController
        implements SeekBar.OnEventListener {

    private static final String TAG = "DoubleExposureCont.";

    /**
     * Holds uri.getPath(), a file path rather than a URI string. It is decoded directly and saved
     * as "blendImagePath" for the replay.
     */
    public String blendImageUri = "";
    /**
     * Holds one entry of the blend_double_exposure string array; process and the replay turn it
     * into a mode with BlendMode.fromString.
     */
    private String blendMode = "";
    /**
     * Scale that makes the decoded blend bitmap cover the canvas fit rect. Rendering divides the
     * canvas scale by it to return to bitmap-relative units.
     */
    private float blendImageRatio;
    /**
     * Recomputed on every process run as the cover scale of the resized canvas bitmap over the
     * base image.
     */
    private float canvasBlendImageRatio;

	/**
	 * Rotation in degrees applied to the decoded blend bitmap, and passed to Image when the edit
	 * is replayed.
	 */
	public int blendImageOrientation;

    HorizontalScrollView blendScroll;
    LinearLayout blendButtonsLayout;
    /**
     * Position in this list equals each button's tag, index and child position in
     * blendButtonsLayout; the click handler relies on all four matching.
     */
    ArrayList<String> blendNames;

	private String seekBarThumbnailImage() {
		return "bar_but_dx";
	}
	private int seekBarCount() {
		return 1;
	}

	SeekBar opacitySeekBar;

	/**
	 * Stays null until setBitmapFromGalleryPhoto runs. The touch listeners, process and
	 * getActionOptions dereference it without a check.
	 */
	DoubleExposureCanvas doubleExposureCanvas;

	public DoubleExposureController(Context context, OnActionControllerListener listener, Adapter adapter) {
		super(context, listener, adapter);
	}

	public static String getActionName () {
		return GlobalResource.getString("double_exposure");
	}

	@Override
	public boolean useFunctionBar() {
		return true;
	}

	/**
	 * Builds a scrollable strip of blend-mode buttons inside functionBar, then one opacity seek
	 * bar in seek-bar slot 0.
	 */
	private void initBottomBar() {
		if (useFunctionBar()) {
			blendNames = new ArrayList<>();
			blendNames.addAll(Arrays.asList(GlobalResource.getStringArray("blend_double_exposure")));

			// The scroll view copies functionBar's own width and height so the strip fills the
			// bar.
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams((functionBar.getLayoutParams()).width, (functionBar.getLayoutParams()).height);
			scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);

			blendScroll = new HorizontalScrollView(context);
			blendScroll.setLayoutParams(scrollParams);
			blendScroll.setHorizontalScrollBarEnabled(false);

			functionBar.addView(blendScroll);

			blendButtonsLayout = new LinearLayout(context);
			blendButtonsLayout.setPadding(GlobalResource.getPxInt(9f), 0, GlobalResource.getPxInt(9f), 0);

			for(int blendBtnCount=0; blendBtnCount<blendNames.size(); blendBtnCount++) {
				LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

				// Captured as final for the button setup; the click handler reads the tag instead.
				final int currentBlendBtnCount = blendBtnCount;

				HorizontalScrollItemLayout blendLayout = new HorizontalScrollItemLayout(context, MoldivType.ActionType.ACTION_ADJUST_BLEND);
				blendLayout.setTag(currentBlendBtnCount);
				blendLayout.setIndex(currentBlendBtnCount);
				blendLayout.setBlendName(blendNames.get(currentBlendBtnCount));
				blendLayout.initLayout();
				blendLayout.setFontSize(12);
				blendLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Walks every button: the tapped one becomes blendMode, is highlighted,
						// shows a notice, triggers a preview render and is scrolled to the centre
						// over 0.3 s; every other button is un-highlighted.
						int btnTag = ((Integer) view.getTag()).intValue();
						for(int tempCount=0; tempCount<blendNames.size(); tempCount++) {
							if(tempCount == btnTag) {
								blendMode = blendNames.get(tempCount);
								((HorizontalScrollItemLayout)view).refreshTextColor(true);

                                showNotice(blendMode, getNoticeMargin(), true, true);
                                // 프리뷰 갱신
                                process(false, beforeImage, blendMode, (opacitySeekBar.getValue()));

								// Offset that would put this button's centre in the middle of the
								// visible strip, taken from its x position and width.
								int scrollOffsetX = blendScroll.getScrollOffsetXToDisplayCenter((int) view.getX(), view.getWidth());
								GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
									@Override
									public void animatorsAnimateView(@NonNull List<GlobalAnimator.ViewValuesHolder> vvhList, @NonNull List<Animator> animatorList) {
										vvhList.add(GlobalAnimator.getVVH(blendScroll, GlobalAnimator.getScrollXHolder(scrollOffsetX)));
									}
								}, null);
							} else {
								((HorizontalScrollItemLayout) blendButtonsLayout.getChildAt(tempCount)).refreshTextColor(false);
							}
						}
					}
				});

				// 18 dp gap after each button; the strip itself has 9 dp padding at both ends.
				buttonsLayoutParams.setMargins(0, 0, GlobalResource.getPxInt(18f), 0);
				blendLayout.setLayoutParams(buttonsLayoutParams);

				blendButtonsLayout.addView(blendLayout, blendBtnCount);

				// The first button starts highlighted to match the initial blendMode set after the
				// loop.
				if(blendBtnCount == 0) {
					((HorizontalScrollItemLayout)blendButtonsLayout.getChildAt(blendBtnCount)).refreshTextColor(true);
				}
			}

			blendScroll.addView(blendButtonsLayout);

			blendMode = blendNames.get(0);
		}

		// Slot 0 of a single seek-bar layout gives the bar's rectangle.
		Rect seekBarRect = getSeekBarRectWithSeekBarPosition(0, seekBarCount());

		Drawable progressDrawable = GlobalResource.getDrawable("bar_on");
		Drawable backgroundProgressDrawable = GlobalResource.getDrawable("bar_off");
		// Both bar drawables take the bar's height so the track fills the seek-bar rect
		// vertically.
		progressDrawable.setBounds(0, 0, progressDrawable.getIntrinsicWidth(), seekBarRect.height());
		backgroundProgressDrawable.setBounds(0, 0, progressDrawable.getIntrinsicWidth(), seekBarRect.height());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(seekBarRect.width(), seekBarRect.height());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Range 0 to 1, starting at 1.0, full opacity. onSeekBarReset returns to 1.0, and
		// actionSendLog reports any other value as a detail adjustment.
		opacitySeekBar = new SeekBar(context, 0, 1, 1.0f);

		Drawable thumbDrawable = GlobalResource.getDrawable(seekBarThumbnailImage());
		opacitySeekBar.setThumb(thumbDrawable);
		opacitySeekBar.setThumbOffset(0);

		opacitySeekBar.setProgressDrawable(progressDrawable, backgroundProgressDrawable);
		opacitySeekBar.setLayoutParams(layoutParams);

		opacitySeekBar.updateSeekBarValue(0, 1, 1.0f);

		opacitySeekBar.setOnEventListener(this);

		addSeekBar(opacitySeekBar);
	}

	@Override
	public int getFunctionBarHeight() {
		// The 38 dp bar height is returned only while useFunctionBar is true, which it always is
		// here.
		return useFunctionBar() ? GlobalResource.getPxInt(38f) : 0;
	}
	@Override
	public int getSeekBarCount() {
		return seekBarCount();
	}
	@Override
	public boolean useSeekBar() {
		return true;
	}
	@Override
	public boolean hasAction() {
		return true;
	}
	@Override
	public ResizeAnimationMode getResizeAnimationMode() {
		return ResizeAnimationMode.HIDE;
	}
	@Override
	public void setShowAnimators(@NonNull List<GlobalAnimator.ViewValuesHolder> vvhList, @NonNull List<Animator> animatorList) {
	}

	@Override
	public void initializedActionController() {
		super.initializedActionController();
	}

	@Override
	public void didShow() {
		super.didShow();
	}

    /**
     * Rendering waits for a picked photo. This only launches the gallery with a slide-up
     * transition.
     */
    @Override
    public void willShow() {
        // 갤러리 띄우기
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The gallery receives 1003 as its "requestCode" extra.
        intent.putExtra("requestCode", 1003);

        GlobalControl.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_up_in, com.privodex.R.anim.activity_fade_out);
    }

	public void initializedActionControllerAfterPickPhoto() {
		// Hidden while editing; the canvas added later takes its place, and willHide makes it
		// visible again.
		imageLayout.setVisibility(View.INVISIBLE);

        Rect imageViewRect = getImageLayoutRect();
        ConstraintLayout.LayoutParams viewParams =
                ConstraintLayoutHelper.getParentSideParams(imageViewRect.width(), imageViewRect.height(), Gravity.CENTER);

        // Margins pin the layout to the same rectangle getImageLayoutRect reports, so the canvas
        // and image layout line up.
        viewParams.topMargin = imageViewRect.top;
        viewParams.leftMargin = imageViewRect.left;

		imageLayout.setLayoutParams(viewParams);

		// The right button is a hold-to-compare control and the left button starts a straighten
		// animation; both use touch listeners defined below.
		topBar.setRightButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36), GlobalResource.getPxInt(36)));
		topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
		topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);

		topBar.setLeftButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36), GlobalResource.getPxInt(36)));
		topBar.leftButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_straighten_default"));
		topBar.leftButton.setOnTouchListener(topLeftButtonTouchListener);

		initBottomBar();

		shownBottomBar = true;

		// Zero duration shows the top-bar buttons immediately, without a visible transition.
		GlobalAnimator.animateViews(0.0f, new GlobalAnimator.AnimatorsCallback() {
			@Override
			public void animatorsAnimateView(@NonNull List<GlobalAnimator.ViewValuesHolder> vvhList, @NonNull List<Animator> animatorList) {
				vvhList.addAll(topBar.getShowButtonsVVH());
			}
		});
	}

    @Override
    public void willHide() {
		imageLayout.setVisibility(View.VISIBLE);

        // The canvas may not exist if the gallery was cancelled, hence the null check before
        // dismissing it.
        if (doubleExposureCanvas != null) {
            doubleExposureCanvas.dismiss();
            doubleExposureCanvas.removeAllViews();
        }

        super.willHide();
    }

    @Override
    public void actionDidCheckCancel() {
        // Notices are cleared and useCancelAlert is set before the base class handles the cancel
        // check.
        useCancelAlert = true;

        hideAllNotice();

        super.actionDidCheckCancel();
    }

	@Override
	public void didHide() {
		super.didHide();
	}

	@Override
	public void destroy() {
		// The destroyed flag and the null assignment keep the canvas from being removed twice.
		if (!destroyed && doubleExposureCanvas != null) {
			stageLayout.removeView(doubleExposureCanvas);
			doubleExposureCanvas = null;
		}

		super.destroy();
	}

    /**
     * While pressed, onBeforeShowBitmap hides the blend layers; release or cancel restores them.
     * Returning true keeps the rest of the gesture coming to this listener.
     */
    private View.OnTouchListener topRightButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setSelected(true);
                    onBeforeShowBitmap();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setSelected(false);
                    onBeforeHideBitmap();
                    break;
            }

            return true;
        }
    };

    private View.OnTouchListener topLeftButtonTouchListener = new View.OnTouchListener() {

        // Blocks new straighten presses until the animation's completion runnable has queued a
        // render and cleared the flag; the flag lives in this listener instance.
        boolean isBlendImageProcessing = false;

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isBlendImageProcessing) {
                        isBlendImageProcessing = true;

                        view.setSelected(true);

                        doubleExposureCanvas.straightenAnimation(new Runnable() {
                            @Override
                            public void run() {
                                process(false, beforeImage, blendMode, opacitySeekBar.getValue());
                                isBlendImageProcessing = false;
                            }
                        });

                    }
                    break;
                // Only the selection state is undone on release; a cancel event leaves the button
                // selected.
                case MotionEvent.ACTION_UP:
                    view.setSelected(false);
                    break;
            }

            return true;
        }
    };
    /**
     * Every event goes to the canvas for its own transform handling first. Down hides the blended
     * preview so the raw overlay moves; up queues a final render.
     */
    private View.OnTouchListener doubleExposureCanvasTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            doubleExposureCanvas.onTouchAction(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    doubleExposureCanvas.hideBlendImageView();
                    break;

                case MotionEvent.ACTION_UP:
                    process(false, beforeImage, blendMode, opacitySeekBar.getValue());
                    break;
            }

            return true;
        }
    };

    public void setBitmapFromGalleryPhoto(Uri uri, int imageOrientation) {
        // Lets the canvas draw past the stage bounds while it is scaled or moved.
        stageLayout.setClipChildren(false);

        blendImageUri = uri.getPath();

		blendImageOrientation = imageOrientation;

        ArrayList<Object> subviewHolderList = new ArrayList<>();
        subviewHolderList.addAll(getShowSubviewValueHoldersAndRefreshInAppBanner());

        // bitmap size
        int imageWidth, imageHeight;

        // A bounds-only decode reads the file's pixel size without allocating a bitmap.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(blendImageUri, option);


        imageWidth = option.outWidth;
        imageHeight = option.outHeight;

        // 이미지분석
        final Rect imageLayoutRect = getImageLayoutRect();
		float scaleImager = imageLayout.getMinimumBasedScale();

        int baseWidth = bitmapSize.width;
        int baseHeight = bitmapSize.height;

		float resizeRatio = (float) baseWidth / imageLayoutRect.width()
				> (float) baseHeight / imageLayoutRect.height() ?
				imageLayoutRect.width() : imageLayoutRect.height();

		RectF parent = imageLayout.getFitParentRect(imageLayoutRect);
		float zoomViewPadding = Math.min(imageLayout.getBasePadding().width, imageLayout.getBasePadding().height);

		// A sample size is chosen only when the image is not smaller than the fit rect on both
		// axes. It comes from the rect's longer side and is rounded up to even. Example: image
		// 4000×3000 in a 1000×800 rect gives 4; 3000 wide gives 3, which becomes 4; 900 wide gives
		// 0, which the decoder treats as 1.
		if (parent.width() > imageWidth &&
				parent.height() > imageHeight) {
			option.inJustDecodeBounds = false;
		} else {
			int sampleSize;

			if (parent.width() > parent.height()) {
				sampleSize =  (int) ((float)imageWidth / parent.width());
			} else {
				sampleSize =  (int) ((float)imageHeight / parent.height());
			}

			sampleSize = sampleSize % 2 > 0 ? sampleSize + 1 : sampleSize;

			option.inJustDecodeBounds = false;
			option.inSampleSize = sampleSize;
		}

        Bitmap bgBitmap = BitmapFactory.decodeFile(blendImageUri, option);
		// decodeFile does not apply orientation, so the bitmap is rotated here by the stored
		// degrees.
		Bitmap blendBitmap = getRotatedBitmap(bgBitmap, blendImageOrientation);

        // Measured on the rotated bitmap, so a 90-degree turn swaps the axes used for the cover
        // scale.
        blendImageRatio = getBlendImageScaleRatio(blendBitmap.getWidth(), blendBitmap.getHeight(), (int) parent.width(), (int) parent.height());

        Log.e(TAG, "blendImageRatio:" + blendImageRatio);

		doubleExposureCanvas = new DoubleExposureCanvas(context, blendBitmap, beforeImage.getBitmap(true));

		ConstraintLayout.LayoutParams viewParams =
				ConstraintLayoutHelper.getParentSideParams(imageLayoutRect.width(), imageLayoutRect.height(), Gravity.CENTER);
		doubleExposureCanvas.setLayoutParams(viewParams);

		doubleExposureCanvas.init(imageWidth, imageHeight, parent, blendImageRatio);
		// After the bounce finishes, input handling resumes and the first blended preview is
		// rendered.
		doubleExposureCanvas.startBounceAnimator(new Runnable() {
			@Override
			public void run() {
				GlobalInteraction.endIgnoringAllEvents();

				process(false, beforeImage, blendMode, opacitySeekBar.getValue());
			}
		});
		doubleExposureCanvas.setOnTouchListener(doubleExposureCanvasTouchListener);

        int topRightButtonIndex = stageLayout.indexOfChild(topBar.rightButton);
        // Inserting at that index places the canvas before the child just below the right button,
        // so both that child and the button draw above it.
        stageLayout.addView(doubleExposureCanvas, topRightButtonIndex - 1);

        // The upper layer starts at half opacity so both images are visible while arranging.
        doubleExposureCanvas.upperImageView.setAlpha(0.5f);
    }

	/**
	 * Rotates about the centre with filtering and recycles the source only when a new bitmap came
	 * back. On OutOfMemoryError, zero degrees or null, the input is returned unchanged.
	 */
	private Bitmap getRotatedBitmap(Bitmap bitmap, int orientation) {

		if (orientation != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(orientation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != bmp2) {
					bitmap.recycle();
					bitmap = bmp2;
				}
			} catch (OutOfMemoryError ex) {
				Log.i("getRotate", "OOM");
			}
		}
		return bitmap;
	}

	/**
	 * Returns the scale at which the origin covers the content on both axes, which equals the
	 * larger of the two axis ratios. Example: origin 1000×500, content 800×600: 0.8 gives height
	 * 400 < 600, so the result is 1.2, giving 1200×600.
	 */
	private static float getBlendImageScaleRatio(int originWidth, int originHeight, int contentWidth, int contentHeight) {
        float ratio = (contentWidth > contentHeight ? ((float)contentWidth / (float)originWidth) : ((float)contentHeight / (float)originHeight));

        if (contentWidth > contentHeight) {
            if ((ratio * originHeight) < contentHeight) {
                ratio = (float) contentHeight / (float) originHeight;
            }
        } else {
            if ((ratio * originWidth) < contentWidth) {
                ratio = (float) contentWidth / (float) originWidth;
            }
        }

		return ratio;
	}


	@Override
	public void onBeforeHideBitmap() {
		super.onBeforeHideBitmap();

		doubleExposureCanvas.showBlendImageView();
	}

	@Override
	public void onBeforeShowBitmap() {
		super.onBeforeShowBitmap();

		doubleExposureCanvas.hideBlendAndUpperImageView();
	}

    @Override
    protected void actionDidCancel() {
        super.actionDidCancel();
    }

	@Override
	protected void actionDidOK() {
		super.actionDidOK();
	}

	public void actionDidCancelFromGallery() {
		super.actionDidCancelFromGallery();

	}

    @Override
    protected void actionSendLog () {
        // DetailAdjust is "YES" whenever opacity was moved away from its 1.0 default.
        GlobalLog.logEvent("DoubleExposure", GlobalLog.getParams(
                "BlendingOption", blendMode,
                "DetailAdjust", opacitySeekBar.getValue() != 1.0f ? "YES" : "NO" ));
    }

	/**
	 * These keys and value types must match the casts in createProcessedImage. The scale, angle
	 * and translate values come from the canvas, so this needs a built canvas.
	 */
	@Override
	public HashMap<String, Object> getActionOptions() {
		HashMap<String, Object> actionOptions = new HashMap<String, Object>();

		actionOptions.put("scale", doubleExposureCanvas.getCurrentScale());
		actionOptions.put("angle", doubleExposureCanvas.getCurrentRotation());
		actionOptions.put("translate", doubleExposureCanvas.getCurrentPosition());
		actionOptions.put("opacity", opacitySeekBar.getValue());
		actionOptions.put("blendMode", blendMode);
		actionOptions.put("blendImagePath", blendImageUri);
        actionOptions.put("displayRect", doubleExposureCanvas.getDisplayRect());
        actionOptions.put("blendImageRatio", blendImageRatio);
		actionOptions.put("blendImageOrientation", blendImageOrientation);

		return actionOptions;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
		hideAllNotice();
	}

	/**
	 * The final callback after a drag ends renders every time. Callbacks during the drag show the
	 * value and go through the throttled drag render.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean done) {
		if(done) {
			hideAllNotice();

			// 프리뷰 갱신
			process(false, beforeImage, blendMode, (seekBar.getValue()));
		} else {
			// Example notice: progress 35 reads as the opacity label followed by "+35"; zero and
			// negative values get no plus sign.
			showNotice(String.format("%1$s %2$s%3$s", GlobalResource.getString("general_opacity1"), (progress > 0 ? "+" : ""), String.valueOf(progress)));
			process(true, beforeImage, blendMode, (seekBar.getValue()));
		}
	}

	@Override
	public void onSeekBarReset(SeekBar seekBar) {
		// Reset restores full opacity and renders right away, not through the drag path.
		seekBar.setValue(1.0f);

		process(false, beforeImage, blendMode, (seekBar.getValue()));

        showNotice(GlobalResource.getString("reset"), getNoticeMargin(), getNoticeInsets(), true, true);
	}

	protected void process(boolean isTIP, final Image backImage, final String mode, final float alpha) {
		// Each call takes a new number. A queued runnable quits if a newer call was made before it
		// started, so only the latest request renders.
		actionQueueCount++;

		final int currentActionQueueCount = actionQueueCount;

		final Runnable runnable = new Runnable() {
			public void run() {
				if (actionQueueCount != currentActionQueueCount) {
					return;
				}

				Bitmap canvasBitmap = doubleExposureCanvas.getCanvasBitmap();

				int canvasWidth = canvasBitmap.getWidth();
				int canvasHeight = canvasBitmap.getHeight();

				int baseWidth = backImage.getWidth();
				int baseHeight = backImage.getHeight();

				// Every call here passes beforeImage as backImage, so this cap is the base image's
				// longer side.
				int resizeMax = Math.max(beforeImage.getWidth(), beforeImage.getHeight());

				AGSize canvasSize;

				// 캔버스크기가 최대크기를 넘지 않았을때
				if (canvasWidth <= resizeMax &&
						canvasHeight <= resizeMax) {
					canvasSize = new AGSize(canvasWidth, canvasHeight);
				}

				// 최대크기를 넘었을때
				else {
					// 가로가 긴 경우
					if (canvasWidth > canvasHeight) {
						canvasSize = new AGSize(resizeMax, (int)((float)resizeMax / (float)canvasWidth * (float)canvasHeight));
					} else {
						canvasSize = new AGSize((int)((float)resizeMax / (float)canvasHeight * (float)canvasWidth), resizeMax);
					}
				}

				Image bitmapCanvasImage = new Image(canvasBitmap, true);
				Image resizeBitmapCanvasImage = ImageEngine.createResize(bitmapCanvasImage, canvasSize);

				bitmapCanvasImage.release();

				// 현재 캔버스 스케일
				canvasBlendImageRatio = getBlendImageScaleRatio(resizeBitmapCanvasImage.getWidth(), resizeBitmapCanvasImage.getHeight(), baseWidth, baseHeight);

				// The canvas scale is divided by blendImageRatio and multiplied by the cover scale
				// of the resized canvas over the base. Example: 1.5 / 0.5 × 2 = 6.
				float scale = doubleExposureCanvas.getCurrentScale() * (1.0f/blendImageRatio) * canvasBlendImageRatio;
				float angle = doubleExposureCanvas.getCurrentRotation();

				Matrix m = new Matrix();
				m.reset();

				// Order matters: move the bitmap centre to the origin, scale and rotate about it,
				// then move it to the base centre plus the user's offset.
				m.setTranslate(-(resizeBitmapCanvasImage.getWidth() / 2), -(resizeBitmapCanvasImage.getHeight() / 2));
				m.postScale(scale, scale, 0, 0);
				m.postRotate(angle, 0, 0);

				// 터치된 위치 가져오기
				PointF translate = doubleExposureCanvas.getCurrentPosition();

				// posX plus half the resized width equals half the base width. Example: base 2000,
				// resized 1000 gives 500 + 500 = 1000.
				float posX = ((baseWidth - resizeBitmapCanvasImage.getWidth())/2);
				float posY = ((baseHeight - resizeBitmapCanvasImage.getHeight())/2);

				// 캔버스 부터 배경이미지 까지의 스케일 (가로 기준, 세로에도 동일하게 적용)
				float resizeXScale = baseWidth / doubleExposureCanvas.getDisplayRect().width();

				m.postTranslate(translate.x * resizeXScale + ((resizeBitmapCanvasImage.getWidth()/2) + posX), translate.y * resizeXScale + ((resizeBitmapCanvasImage.getHeight()/2) + posY));

				// 이미지 가져오기
				Bitmap resultBitmap =  Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				canvas.setMatrix(m);
				canvas.drawBitmap(resizeBitmapCanvasImage.getBitmap(false), 0, 0, DrawUtil.getBitmapPaint());

				// 해제
				resizeBitmapCanvasImage.release();

				// 베이스 이미지 blend
				Image sticker = new Image(resultBitmap);
				final Image resultImage = ImageEngine.createBlend(backImage, sticker, BlendMode.fromString(mode), alpha);

				sticker.recycleExternalBitmap(resultBitmap);
				sticker.release();

				// Bitmap and view updates run on the main thread. The blended view is shown only
				// when the canvas is idle, so a running gesture keeps its raw overlay.
				AppThread.runAsyncOnMain(new Runnable() {
					@Override
					public void run() {
						doubleExposureCanvas.setCanvasBitmap(resultImage.getBitmap(true));

						if(doubleExposureCanvas.getTouchMode() == DoubleExposureCanvas.TouchState.IDLE) {
							doubleExposureCanvas.showBlendImageView();
						}

						resultImage.release();
					}
				});
			}
		};

		// With no queue, nothing renders. Drag renders are dropped once two or more tasks are
		// pending or running; final renders are always queued. Example: one running task still
		// lets a drag render in, but one running and one waiting drops it.
		if (actionQueue != null) {
			if (isTIP) {
				int taskCount = (int)(actionQueue.getTaskCount() - actionQueue.getCompletedTaskCount());
				if(taskCount <= 1) {
					actionQueue.execute(runnable);
				}
			} else {
				actionQueue.execute(runnable);
			}
		}
	}

	/**
	 * Replays an edit from the getActionOptions map against backImage and returns a new blended
	 * image. A missing key or a different value type throws on the casts and unboxing below.
	 */
	public static Image createProcessedImage(Context context, Image backImage, HashMap<String, Object> action, HashMap<String, Object> inputs) {
		float scale = ((Float)inputs.get("scale")).floatValue();
		float angle = ((Float)inputs.get("angle")).floatValue();
		float alpha = ((Float)inputs.get("opacity")).floatValue();
		float blendImageRatio = (float)(inputs.get("blendImageRatio"));
		int blendImageOrientation = (int)(inputs.get("blendImageOrientation"));
		PointF translate = (PointF)inputs.get("translate");

		RectF displayRect = ((RectF)inputs.get("displayRect"));

		String mode = (String)inputs.get("blendMode");
		String uri = (String)inputs.get("blendImagePath");

		Image blendImage = new Image(uri, null, Image.Mode.AUTO, blendImageOrientation);

		int blendImageWidth = blendImage.getWidth();
		int blendImageHeight = blendImage.getHeight();

		int baseWidth = backImage.getWidth();
		int baseHeight = backImage.getHeight();

		AGSize resizeSize;

		// 4096(최대크기) 를 넘었을 때
		if (blendImageWidth > 4096 || blendImageHeight > 4096){
			// 가로가 긴 경우
			if (blendImageWidth > blendImageHeight) {
				resizeSize = new AGSize(4096, (int)((float)4096 / (float)blendImageWidth * (float)blendImageHeight));
			} else {
				resizeSize = new AGSize((int)((float)4096 / (float)blendImageHeight * (float)blendImageWidth), 4096);
			}
			Image resizeImage = ImageEngine.createResize(blendImage, resizeSize.width, resizeSize.height);

			blendImage.release();
			blendImage = resizeImage;
		}
		else {
			resizeSize = new AGSize(blendImageWidth, blendImageHeight);
		}

		// Same cover computation as getBlendImageScaleRatio, with the base image as content and
		// the resized blend image as origin.
		float ratio = (baseWidth > baseHeight ? ((float)baseWidth / (float)resizeSize.width) : ((float)baseHeight / (float)resizeSize.height));

		if (baseWidth > baseHeight) {
			if ((ratio * (float)resizeSize.height) < (float)baseHeight) {
				ratio = (float)baseHeight / (float)resizeSize.height;
			}
		} else {
			if ((ratio * (float)resizeSize.width) < (float)baseWidth) {
				ratio = (float)baseWidth / (float)resizeSize.width;
			}
		}

		// Same scale composition as process, so the replay matches the preview geometry.
		scale = scale * (1.0f / blendImageRatio) * ratio;

		Matrix m = new Matrix();
		m.reset();
		m.setTranslate(-(resizeSize.width / 2), -(resizeSize.height / 2));
		m.postScale(scale, scale, 0, 0);
		m.postRotate(angle, 0, 0);

		float posX = ((baseWidth - resizeSize.width)/2);
		float posY = ((baseHeight - resizeSize.height)/2);

		// displayRect width maps the stored on-screen offset to base pixels, as in process.
		float resizeXScale = (float)baseWidth / displayRect.width();

		m.postTranslate(
				translate.x * resizeXScale + ((resizeSize.width / 2) + posX),
				translate.y * resizeXScale + ((resizeSize.height / 2) + posY)
		);

		// The bitmap is taken before the Image is released and recycled once drawn; backImage is
		// left for the caller, who owns the returned image.
		Bitmap bitmap = blendImage.getBitmap(true);
		blendImage.release();

		Bitmap resultBitmap =  Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.setMatrix(m);
		canvas.drawBitmap(bitmap, 0, 0, DrawUtil.getBitmapPaint());
		bitmap.recycle();

		Image sticker = new Image(resultBitmap);
		Image resultImage = ImageEngine.createBlend(backImage, sticker, BlendMode.fromString(mode), alpha);
		sticker.release();

		return resultImage;
	}
}
