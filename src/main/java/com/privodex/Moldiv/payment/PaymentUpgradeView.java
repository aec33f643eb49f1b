/*
 * Shows a full-screen dimmed overlay that offers two in-app purchase options: a carousel of six
 * asset images with dot indicators, a title, two description lines, and a bottom button area where
 * either the regular or the time-limited purchase button is visible, depending on GlobalPayment's
 * countdown. Every position and size comes from private rect and size helpers scaled by
 * getContentScale, so views must be created in the order init uses. When the countdown is active,
 * an intro animation runs and is followed by a 500 ms Timer that refreshes the remaining time and
 * swaps the buttons once it expires. Purchase clicks log an event and go through
 * GlobalPayment.purchase, notifying the listener on success. Closing or releasing stops the timer
 * and pager, and release(Runnable) also fades the view out, detaches it and recycles the carousel
 * bitmaps.
 */
package com.privodex.Moldiv.payment;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.lang.OptionMap;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.view.PaymentFrameView;
import com.privodex.payment.view.PaymentView;
import com.privodex.ui.AutoViewPager;
import com.privodex.ui.text.TextAutoResizeView;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.AssetUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlTextView;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the pager callback so that page changes reach the indicator dots; the pager's adapter
 * is always the inner ImageAdapter, which both the indicator code and the release path cast to.
 */
public class PaymentUpgradeView extends PaymentFrameView implements AutoViewPager.Callback {
	
	private ImageButton closeButton;
	
	private AutoViewPager autoViewPager;

	private TextLabel contentTitleLabel;
	private PaymentButton purchaseButton;
	private PaymentButton limitedPurchaseButton;
	/**
	 * Always two labels, index 0 and 1, stacked by getContentDescriptionRect and resized together
	 * by the font-fitting step in init.
	 */
	private ControlTextView[] contentDescriptionLabel;

	private RelativeLayout closeButtonWrapView;
	private RelativeLayout contentView;
	
	private ArrayList<PaymentScrollIndicator> indicators;
	
	private LinearLayout indicatorContainer;

	/**
	 * Non-null only while a limited-time countdown is ticking; getPurchaseComparison and the
	 * purchase log treat its presence as the sign that the limited offer is on screen, and
	 * countDown and release cancel it and set it to null.
	 */
	private Timer countDownTimer;

	/**
	 * Set by release and checked at the end of the intro animation, so a countdown Timer is never
	 * started after the view has been closed.
	 */
	private boolean released;

	private View contentLineX;
	private View contentLineY;

    public PaymentUpgradeView(Context context) {
        super(context);

        // Seeds the measured size from the layout params before init, so getMeasuredWidth and
        // getMeasuredHeight already hold values while the children are built; getLayoutParams must
        // be non-null at this point.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);

        init();
    }

	/**
	 * Consumes every touch that reaches this view itself, so taps on the dimmed background do not
	 * fall through to the views underneath; child buttons still receive their own touches first.
	 */
	private OnTouchListener noneTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	private OnClickListener purchaseButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            onPurchaseButtonClick(v);
		}
	};

	private OnClickListener limitedPurchaseButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
            onLimitedPurchaseButtonClick(v);
		}
	};

	private OnClickListener closeButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
            closeButton(v);
		}

	};

	/**
	 * Builds the tree in a fixed order. The close-button wrapper comes first and is measured,
	 * because on phones getContentScale calls getCloseButtonRect, which reads that wrapper's
	 * measured width. contentView comes next and is also measured with exact specs, so every later
	 * rect helper can read its measured size before any layout pass has run.
	 */
	private void init() {
		
		setOnTouchListener(noneTouchListener);

		// Alpha 235 out of 255 gives a nearly opaque black backdrop behind the white content card.
		setBackgroundColor(Color.argb(235,0,0,0));
		setClipChildren(false);

        // 전체 컨텐츠 객체 생성.
        {
        	// The wrapper's size depends only on GlobalFeature's content size, not on the content
        	// scale, which lets it be built before the scale is known.
        	Rect rect = getCloseButtonWrapViewRect();

        	ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(rect.width(), rect.height());

			closeButtonWrapView = new RelativeLayout(getContext());
			// Measured right away so getCloseButtonRect, and through it getContentScale, get a
			// real width instead of zero.
			closeButtonWrapView.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
			closeButtonWrapView.setLayoutParams(layoutParams);
			addView(closeButtonWrapView);
        }
        // 컨텐츠 객체 생성.
        {
        	Rect rect = getContentViewRect();

        	ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(rect.width(), rect.height());
			// Constraining all four sides to the parent centres the scaled content card inside
			// this overlay.
			layoutParams.leftToLeft = 0;
			layoutParams.rightToRight = 0;
			layoutParams.topToTop = 0;
			layoutParams.bottomToBottom = 0;

			contentView = new RelativeLayout(getContext());
			contentView.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
			contentView.setLayoutParams(layoutParams);
			// Shrinks the card to 90% on the smallest screens; the scale applies around the view's
			// pivot, so the centring above still holds.
			setContentViewMatrix(contentView);
			contentView.setBackgroundColor(Color.WHITE);
			contentView.setClipChildren(false);
			addView(contentView);
		}
		// 스크롤 뷰 생성.
		{
			// The carousel area is a square as wide as the content card, placed at its top; the
			// title and everything below start under it.
			Rect rect = getScrollViewRect();
			
			ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(rect.width(), rect.height());
			layoutParams.leftToLeft = 0;
			layoutParams.rightToRight = 0;
			layoutParams.topToTop = 0;
			
			RelativeLayout scrollView = new RelativeLayout(getContext());
			scrollView.setLayoutParams(layoutParams);
			contentView.addView(scrollView);

			ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(rect.width(), rect.height());

			autoViewPager = new AutoViewPager(getContext());
			autoViewPager.setLayoutParams(layoutParams2);
			// Sets separate scroll durations for regular pages and for the first page.
			autoViewPager.setPageScrollingDuration(2.5f);
			autoViewPager.setFirstPageScrollingDuration(1.0f);
			// Routes page-change notifications to pageChanged so the indicator dots follow the
			// carousel.
			autoViewPager.setCallback(this);
			scrollView.addView(autoViewPager);
		}
		// 취소 버튼 생성.
		{
			Rect rect = getCloseButtonRect();

			ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(rect.width(), rect.height());

			closeButton = new ImageButton(getContext());
			closeButton.setLayoutParams(layoutParams);
			closeButton.setImageDrawable(GlobalResource.getDrawable("tutorial_close"));
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			// The close button is placed by absolute X/Y inside the wrapper; getCloseButtonRect
			// puts it at the wrapper's top-right corner, 3 px above the top edge.
			closeButton.setX(rect.left);
			closeButton.setY(rect.top);
			closeButton.setOnClickListener(closeButtonClickListener);
			closeButtonWrapView.addView(closeButton);
			// contentView was added after the wrapper and would otherwise be drawn over it, hiding
			// the close button.
			closeButtonWrapView.bringToFront();

		}
		// 상단 타이틀 생성.
		{
			Rect rect = getContentTitleRect();
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());

			contentTitleLabel = new TextLabel(getContext());
			contentTitleLabel.setLayoutParams(layoutParams);
			contentTitleLabel.setClipChildren(false);
			contentTitleLabel.setText(GlobalResource.getString("upgrade_pack"));
			contentTitleLabel.setTextSize(getContentTitleFontSize());
			contentTitleLabel.setTextColor(Color.argb(255, 47, 51, 53));
			contentTitleLabel.setTypeface(null, Typeface.BOLD);
			contentTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			contentTitleLabel.setGravity(Gravity.CENTER);
			contentTitleLabel.setX(rect.left);
			contentTitleLabel.setY(rect.top);
			contentView.addView(contentTitleLabel);

		}
		// 상단 설명 생성.
		contentDescriptionLabel = new ControlTextView[2];
		{
			
			// Both description labels take their rects from the title rect, so the title must
			// already exist with its final geometry.
			Rect rect = getContentDescriptionRect(0);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());

			contentDescriptionLabel[0] = new ControlTextView(getContext(), false);
			contentDescriptionLabel[0].setLayoutParams(layoutParams);
			contentDescriptionLabel[0].setText(GlobalResource.getString("iap_shop_top_message1"));
			contentDescriptionLabel[0].setTextColor(Color.argb(255, 67, 72, 70));
			// Sizes are given in raw pixels because getContentDescriptionFontSize already returns
			// a scaled pixel value.
			contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
			contentDescriptionLabel[0].setX(rect.left);
			contentDescriptionLabel[0].setY(rect.top);
			contentDescriptionLabel[0].setGravity(Gravity.CENTER);
			contentView.addView(contentDescriptionLabel[0]);

		}
		{

			Rect rect = getContentDescriptionRect(1);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());

			contentDescriptionLabel[1] = new ControlTextView(getContext(), false);
			contentDescriptionLabel[1].setLayoutParams(layoutParams);
			contentDescriptionLabel[1].setText(GlobalResource.getString("iap_shop_top_message2"));
			contentDescriptionLabel[1].setTextColor(Color.argb(255, 67, 72, 70));
			contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
			contentDescriptionLabel[1].setX(rect.left);
			contentDescriptionLabel[1].setY(rect.top);
			contentDescriptionLabel[1].setGravity(Gravity.CENTER);
			contentView.addView(contentDescriptionLabel[1]);
		}

		// 텍스트 자동 fontSize 조정
		{
			// Measures both description strings at the default font size and, if either one is
			// wider than its label, shrinks both labels by the same factor so they keep matching
			// sizes.
			Paint paint = new Paint();
			
			String message00 = GlobalResource.getString("iap_shop_top_message1");
			Rect message00Rect = new Rect();
			paint.setTextSize(getContentDescriptionFontSize());
			paint.getTextBounds(message00, 0, message00.length(), message00Rect);
			
			String message01 = GlobalResource.getString("iap_shop_top_message2");
			Rect message01Rect = new Rect();
			paint.getTextBounds(message01, 0, message01.length(), message01Rect);
			
			// Adds a small allowance so text that is only barely narrower than the label still
			// counts as overflowing.
			float paddingSize = GlobalResource.getPx(2.0f);
			float[] messageSize = new float[] { message00Rect.width() + paddingSize, message01Rect.width() + paddingSize };

			// The rect width and getContentDescriptionSize().width are the same value, since the
			// rects are built from that size.
			if (messageSize[0] > getContentDescriptionRect(0).width() || messageSize[1] > getContentDescriptionRect(1).width()) {
				AGSize size = getContentDescriptionSize();
				
				float ratio00 = (float) size.width / messageSize[0];
				float ratio01 = (float) size.width / messageSize[1];

				// Uses the smaller of the two ratios, so the longer string fits and the shorter
				// one shrinks with it.
				float ratio = 0.0f;
				if (ratio00 < ratio01) {
					ratio = ratio00;
				} else {
					ratio = ratio01;
				}
				
				// Example: with a label width of 200 and measured widths of 250 and 220, the
				// ratios are 0.8 and about 0.91, so both labels get 0.8 times the default
				// description size.
				float fontSize = getContentDescriptionFontSize() * ratio;
				contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			}
		}

		{
			// A 1 px light-grey divider across the full card width, placed just above the button
			// area (see getContentLineXRect).
			Rect rect = getContentLineXRect();

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());

			contentLineX = new View(getContext());
			contentLineX.setLayoutParams(layoutParams);
			contentLineX.setBackgroundColor(Color.argb(255,240,240,240));
			contentLineX.setX(rect.left);
			contentLineX.setY(rect.top);
			contentView.addView(contentLineX);

		}
		{
			Rect rect = getPurchaseButtonRect();

			// The regular button gets no description line, only a price and the upper-cased
			// buy-now caption; its margins and font come from the getPurchase* helpers.
			purchaseButton = new PaymentButton(getContext(),
					rect,
					getPriceString("moldiv.iap005.full2"),
					null,
					PaymentButton.getButtonAttributedString(new TextAutoResizeView(getContext()), GlobalResource.getString("iap_buy_now").toUpperCase()),
					getPurchaseDescriptionMarginTop(),
					getPurchaseActionButtonMarginBottom(),
					getPurchasePriceLabelMarginTop(),
					getPurchaseFontSize());
			purchaseButton.setX(rect.left);
			purchaseButton.setY(rect.top);
			purchaseButton.setOnClickListener(purchaseButtonClickListener);
			contentView.addView(purchaseButton);

		}
		{
			// Uses the same rect as the regular button, so the two overlap exactly;
			// refreshCountDown keeps only one of them visible at a time.
			Rect rect = getPurchaseButtonRect();

			ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(rect.width(), rect.height());

			limitedPurchaseButton = new PaymentButton(getContext(),
					rect,
					getPriceString("moldiv.iap004.full"),
					PaymentButton.getDescriptionAttributedString(new TextAutoResizeView(getContext()), " "),
					PaymentButton.getButtonAttributedString(new TextAutoResizeView(getContext()), GlobalResource.getString("iap_buy_now").toUpperCase()),
					getLimitedPurchaseDescriptionMarginTop(),
					getLimitedPurchaseActionButtonMarginBottom(),
					getLimitedPurchasePriceLabelMarginTop(),
					getLimitedPurchaseFontSize());
			limitedPurchaseButton.setLayoutParams(layoutParams);
			limitedPurchaseButton.setClipChildren(false);
			limitedPurchaseButton.setX(rect.left);
			limitedPurchaseButton.setY(rect.top);
			limitedPurchaseButton.setOnClickListener(limitedPurchaseButtonClickListener);
			contentView.addView(limitedPurchaseButton);
		}
		
		// The adapter must exist before initIndicators, which counts dots from it. The countdown
		// comes last because it toggles the visibility of both buttons and starts the pager.
		initAutoPagerView();
		initIndicators();

		initCountDown();
    }

	/**
	 * Installs the endless adapter and tells the pager how many distinct images there are, so the
	 * pager can report positions among the real images.
	 */
	private void initAutoPagerView() {
    	ImageAdapter adapter = new ImageAdapter(getContext());
    	autoViewPager.setAdapter(adapter);
    	autoViewPager.setAdapterItemCount(adapter.getRealItemCount());

		//Set viewPager Page position
		int startPosition = adapter.getCount() / 2;
		int center = (startPosition % adapter.getRealItemCount());
		autoViewPager.setStartPageIndex(startPosition - center);
    }

	/**
	 * Creates one dot per real image in a horizontal row and centres that row under the carousel;
	 * the first dot starts marked to match the start page.
	 */
	private void initIndicators() {
    	indicatorContainer = new LinearLayout(getContext());
    	indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
		contentView.addView(indicatorContainer);
		
		indicators = new ArrayList<PaymentScrollIndicator>();
		
		AGSize size = getIndicatorSize();
		int paddingWidth = getIndicatorPaddingWidth();
		
		int indicatorWidthSum = 0;
		for (int i = 0 ; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount() ; i++) {
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size.width, size.height);
			layoutParams.setMargins(0, 0, paddingWidth, 0);

			PaymentScrollIndicator indicator = new PaymentScrollIndicator(getContext());
			indicator.setLayoutParams(layoutParams);
			indicatorContainer.addView(indicator);
			indicators.add(indicator);
			
			if (i == 0) {
				indicator.setMarked(true);
			}
			
			indicatorWidthSum += (size.width+paddingWidth);
			
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, size.height);
		indicatorContainer.setLayoutParams(layoutParams);
		
		// Example: 6 dots of width 4 and gap 6 give a sum of 60; removing the trailing gap leaves
		// 54, so on a card 300 wide the row starts at x = 123.
		int indicatorX = (contentView.getMeasuredWidth()-(indicatorWidthSum-paddingWidth))/2;
		int indicatorY = getIndicatorMarginTop();
		
		indicatorContainer.setX(indicatorX);
		indicatorContainer.setY(indicatorY);
		
	}

	/**
	 * Endless carousel adapter over six fixed asset images. One ImageView per image is created up
	 * front and reused; bitmaps are cached in bitmapList so a page can be restored after
	 * destroyItem has cleared it.
	 */
	public class ImageAdapter extends PagerAdapter {
		private final String[] RESOURCE_NAME = {
				"iap/iap_upgrade_01.jpg",
				"iap/iap_upgrade_02.jpg",
				"iap/iap_upgrade_03.jpg",
				"iap/iap_upgrade_04.jpg",
				"iap/iap_upgrade_05.jpg",
				"iap/iap_upgrade_06.jpg"
		};

        private List<ImageView> imageViewList;
		private List<Bitmap> bitmapList;

        public ImageAdapter(Context context) {
            imageViewList = new ArrayList<ImageView>();
			// Pre-filled with one null per image so that set(index) works no matter the order in
			// which the asynchronous loads finish.
			bitmapList = new ArrayList<Bitmap>(Collections.nCopies(RESOURCE_NAME.length, (Bitmap) null));
            this.initImageView(context);
        }

        private void initImageView(Context context)  {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

            for (int i = 0 ; i < RESOURCE_NAME.length; i++) {
                final ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

				final int childPosition = i;
				// Each image loads through AppThread and is stored both in its view and in the
				// cache; a failed load (null bitmap) leaves the view empty and the slot null.
				AppThread.runAsync(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = AssetUtil.getBitmap(RESOURCE_NAME[childPosition]);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							bitmapList.set(childPosition, bitmap);
						}
					}
				}, AppThread.Type.MAIN);

                imageViewList.add(imageView);
            }
        }

        public int getRealItemCount() {
            return RESOURCE_NAME.length;
        }

		@Override
		public int getCount() {
			// A virtual count of Integer.MAX_VALUE lets the pager scroll practically without end;
			// positions are mapped back onto the six images with modulo in instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are the reused ImageViews themselves, so an identity check is enough.
			return view == (ImageView) o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Example: position 1073741827 gives 1073741827 % 6 = 1, so the second image view is
			// reused for that page.
			int index =  position % RESOURCE_NAME.length;
			container.addView(imageViewList.get(index), 0);

			try {
				// Restores the cached bitmap, which destroyItem cleared; before its load completes
				// the cache slot is null and the page stays blank.
				imageViewList.get(index).setImageBitmap(bitmapList.get(index));
			} catch (Exception e) {
			    e.printStackTrace();
			}

			return imageViewList.get(index);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the bitmap and detaches the view so the same ImageView can be added again
			// later for another position with the same index.
			ImageView view = (ImageView) object;
			view.setImageBitmap(null);
			container.removeView(view);
		}

		/**
		 * Recycles every loaded bitmap; after this the adapter must not instantiate pages again,
		 * so release(Runnable) detaches it from the pager right afterwards.
		 */
		public void release() {
			for (Bitmap bitmap : bitmapList) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}

	}
	
	@Override
	public void pageWillAutoChange(int position) {
	}

	@Override
	public void pageChanged(int position) {
		// Marks only the dot whose index equals position and clears all others; it is skipped once
		// the adapter has been detached during release.
		if (autoViewPager != null && autoViewPager.getAdapter() != null) {
			for (int i = 0 ; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount() ; i++) {
				PaymentScrollIndicator indicator = indicators.get(i);
				
				if (i == position) {
					indicator.setMarked(true);
				} else {
					indicator.setMarked(false);
				}
			}
		}
	}

	@Override
	public void pageWillChange(int position) {
	}
	
	private String getLocalizedFontName(String fontName) {
		return fontName;
	}
	
	/**
	 * Turns a missing currency text into an empty string, so the button labels and the
	 * priceString.length() used for the stroke span never see null.
	 */
	private String getPriceString(String plan) {
		String priceString = GlobalPayment.getPrice(plan).getCurrencyText();
		if (priceString == null) {
			return "";
		} else {
			return priceString;
		}
	}

	private double getPriceValue(String plan) {
		return GlobalPayment.getPrice(plan).getValue();
	}

	/**
	 * The carousel is square, with height equal to the content width, so the content width is also
	 * the y coordinate where the area below the carousel begins.
	 */
	private float getContentStartY() {
		return getContentViewSize().width;
	}

	private float getLineLength() {
		return GlobalResource.getPx(1.0f);
	}

	private float getButtonSizeWidth() {
		return contentView.getMeasuredWidth();
	}

	/**
	 * The button strip height scales with the content and is floored to whole pixels.
	 */
	private float getButtonSizeHeight() {
		return (float) Math.floor(GlobalResource.getPx(92.0f) * getContentScale());
	}

	/**
	 * On phones, scales the 320-wide design to the device's short side, then shrinks it if the
	 * card plus close button would be taller than the long side; tablets always use a fixed 1.4.
	 */
	private float getContentScale() {

		if (GlobalFeature.getScreenType().isPhone()) {

			float displayHeight = GlobalFeature.getContentSize().getLongLength();
			float contentScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.0f);

			// Same height formula as getContentViewSize, plus the close button height. Requires
			// closeButtonWrapView to be measured already (see getCloseButtonRect).
			float calculateHeight = Math.round(GlobalResource.getPx(510) * contentScale / 2) * 2 + getCloseButtonRect().height();

			// 화면 높이를 넘어가면 크기를 기기 사이즈에 맞춤
			if (calculateHeight > displayHeight) {
				// Example: if getPx(320) = 960, getPx(510) = 1530 and getPx(568) = 1704, a short
				// side of 1080 gives scale 1.125 and a height of 1722 + 99 = 1821. A long side of
				// 1920 keeps 1.125, while a long side of 1800 switches to 1800 / 1704, about
				// 1.056.
				contentScale = displayHeight / GlobalResource.getPx(568);
			}

			return contentScale;
		} else {
			float contentScale = 1.4f;
			return contentScale;
		}

	}

	private Point getContentViewCenter() {
		return new Point(getMeasuredWidth()/2, getMeasuredHeight()/2);
	}

	private AGSize getContentViewSize() {

		float contentScale = getContentScale();

		// Dividing by two, rounding and doubling keeps both sides even, so halving them for
		// centring gives whole pixels. Example: 1530 × 1.125 / 2 = 860.6, which rounds to 861,
		// giving 1722.
		return new AGSize(Math.round(GlobalResource.getPx(304) * contentScale / 2) * 2,
                Math.round(GlobalResource.getPx(510) * contentScale / 2) * 2);
	}

	private Rect getContentViewRect() {
		AGSize size = getContentViewSize();
		return new Rect(0, 0, size.width, size.height);
	}

	/**
	 * On phones whose short side exceeds getPx(400), the wrapper uses portrait dimensions (short
	 * by long); otherwise it uses the content size as given.
	 */
	private Rect getCloseButtonWrapViewRect() {

		int boundX = GlobalFeature.getContentSize().getShortLength();
		int boundY = GlobalFeature.getContentSize().getLongLength();

		if (boundX > GlobalResource.getPx(400) && GlobalFeature.getScreenType().isPhone()) {
			return new Rect(0, 0, boundX, boundY);
		} else {
			return new Rect(0, 0, GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);
		}
	}

	private Matrix getCloseButtonWrapViewMatrix() {

		Matrix matrix = new Matrix();

		int boundX = GlobalFeature.getContentSize().getShortLength();
		if (boundX > GlobalResource.getPx(400) && GlobalFeature.getScreenType().isPhone()) {

			int rotateRate = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
											.getDefaultDisplay().getRotation();

			float rotateDegree = 0.0f;
			switch (rotateRate) {
				case Surface.ROTATION_90:
					rotateDegree = 90;
					break;

				case Surface.ROTATION_180:
					rotateDegree = 180;
					break;

				case Surface.ROTATION_270:
					rotateDegree = -90;
					break;
			}

			rotateDegree = (float) (rotateDegree * (Math.PI / 180));

			matrix.setRotate(rotateDegree);

		}

		return matrix;
	}

	private Point getCloseButtonWrapViewCenter() {
		return new Point(getMeasuredWidth()/2, getMeasuredHeight()/2);
	}

	private AGSize getContentTitleSize() {
		AGSize viewSize = getContentViewSize();
		// The title box is 85% of the card width and one title-font-size tall; getContentTitleRect
		// adds 8 px more height.
		return new AGSize(Math.round(viewSize.width * 0.85f), (int) getContentTitleFontSize());
	}

	private float getContentTitleFontSize() {
		if (GlobalFeature.getScreenType().isPhone()) {
			return (float)Math.floor(GlobalResource.getPx(23.0f));
		} else {
			return (float)Math.floor(GlobalResource.getPx(28.0f));
		}
	}

	/**
	 * Uses a slightly smaller top margin while the limited-time countdown is available.
	 */
	private float getContentTitleMarginTop() {
		if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
			return (float)Math.floor(GlobalResource.getPx(23.0f) * getContentScale());
		} else {
			return (float)Math.floor(GlobalResource.getPx(25.5f) * getContentScale());
		}
	}

	/**
	 * The title is centred horizontally and starts just below the square carousel, pulled up by 6
	 * px. Example: with start y 340 and margin 25, y = 359.
	 */
	private Rect getContentTitleRect() {
        AGSize size = getContentTitleSize();

        int x = (contentView.getMeasuredWidth()-size.width)/2;
        int y = Math.round(getContentStartY() + getContentTitleMarginTop() -
                GlobalResource.getPx(6.0f));

        return new Rect(x, y, x+size.width, y+size.height+GlobalResource.getPxInt(8.0f));
    }

	/**
	 * Pinned to the wrapper's right edge, 33 px square, with y = -3 so it sits slightly above the
	 * top edge.
	 */
	private Rect getCloseButtonRect() {
		int x = closeButtonWrapView.getMeasuredWidth()-GlobalResource.getPxInt(33.0f);
		int y = -3;

		return new Rect(x, y, x+GlobalResource.getPxInt(33.0f), y+GlobalResource.getPxInt(33.0f));
	}

	/**
	 * Stacks the lines below the title; each step is the line height plus a padding that is
	 * negative. Example: title bottom 400, margin 6, height 23 and padding -3 give y = 406 for
	 * index 0 and y = 426 for index 1, so the lines overlap by 3 px.
	 */
	private Rect getContentDescriptionRect(int index) {
		Rect contentTitleRect = getContentTitleRect();
		AGSize size = getContentDescriptionSize();
		int x = (contentView.getMeasuredWidth()-size.width)/2;
		int y = Math.round(contentTitleRect.bottom + getContentDescriptionMarginTop() +
									(size.height + getContentDescriptionPadding()) * index);

		return new Rect(x, y, x+size.width, y+size.height);
	}

	private AGSize getContentDescriptionSize() {
		AGSize viewSize = getContentViewSize();
		// Description lines are 90% of the card width, and their height reuses the title font size
		// rather than the description size.
		return new AGSize(Math.round(viewSize.width * 0.9f), (int) getContentTitleFontSize());
	}

	private float getContentDescriptionFontSize() {
		return (float) Math.floor(GlobalResource.getPx(14.5f) * getContentScale());
	}

	private float getContentDescriptionMarginTop() {
		return (float) Math.floor(GlobalResource.getPx(6.0f) * getContentScale());
	}

	private float getContentDescriptionPadding() {
		// The negative value pulls the second description line up toward the first.
		return (float) Math.floor(GlobalResource.getPx(-3.0f) * getContentScale());
	}

	private Rect getContentLineXRect() {

		int x = 0;
		// The line's bottom edge meets the top of the button strip, which fills the bottom of the
		// card.
		int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());

		return new Rect(x, y, x + contentView.getMeasuredWidth(), (int) (y + getLineLength()));
	}

	private Rect getContentLineYRect() {

		int x = Math.round(contentView.getMeasuredWidth()/2 - GlobalResource.getPx(1.0f));
		int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());

		return new Rect(x, y, (int) (x + getLineLength()), (int) (y + getButtonSizeHeight()));
	}

	/**
	 * The purchase buttons fill the full card width along the bottom strip; both buttons use this
	 * rect.
	 */
	private Rect getPurchaseButtonRect() {
		int x = 0;
		int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight());
		return new Rect(x, y, (int) (x + getButtonSizeWidth()), (int) (y + getButtonSizeHeight()));
	}

	private float getPurchaseDescriptionMarginTop() {
		return (float) Math.floor(GlobalResource.getPx(8.0f) * getContentScale());
	}

	private float getPurchaseActionButtonMarginBottom() {
		return (float) Math.floor(GlobalResource.getPx(20.0f) * getContentScale());
	}

	private float getPurchasePriceLabelMarginTop() {
		return  (float) Math.floor(GlobalResource.getPx(18.0f) * getContentScale());
	}

	private float getPurchaseFontSize() {
		return (float) Math.floor(GlobalResource.getPx(30.0f) * getContentScale());
	}

	private float getLimitedPurchaseDescriptionMarginTop() {
		return (float) Math.floor(GlobalResource.getPx(14.0f) * getContentScale());
	}

	private float getLimitedPurchaseActionButtonMarginBottom() {
		return (float) Math.floor(GlobalResource.getPx(11.0f) * getContentScale());
	}

	private float getLimitedPurchasePriceLabelMarginTop() {
		return  (float) Math.floor(GlobalResource.getPx(27.5f) * getContentScale());
	}

	private float getLimitedPurchaseFontSize() {
		return (float) Math.floor(GlobalResource.getPx(25.0f) * getContentScale());
	}

	private float getAnimatedTextFontSize() {
		return (float) Math.floor(GlobalResource.getPx(19.0f) * getContentScale());
	}

	private float getAnimateViewOffsetY() {
		return GlobalResource.getPx(7.0f) * getContentScale();
	}

	/**
	 * The label reflects whether the limited-offer countdown timer is currently running.
	 */
	private String getPurchaseComparison() {
		if (countDownTimer != null) {
			return "PurchaseComparisonA";
		} else {
			return "PurchaseComparisonB";
		}
	}

	// 로그용 상품 키
	private String getPurchaseKey(String plan) {

		// Maps the two purchase keys used in this view to their log labels; any other key is
		// logged as "Monthly".
		if (plan.equalsIgnoreCase("moldiv.iap005.full2")) {
			return "11.99";
		} else if (plan.equalsIgnoreCase("moldiv.iap004.full")) {
			return "6.99";
		} else {
			return "Monthly";
		}

	}

	private int getIndicatorMarginTop() {
		return GlobalResource.getPxInt(9);
	}

	private int getIndicatorPaddingWidth() {
		return GlobalResource.getPxInt(6);
	}

	private AGSize getIndicatorSize() {
		return new AGSize(GlobalResource.getPxInt(4.5f), GlobalResource.getPxInt(4.5f));
	}

	/**
	 * Square carousel shifted up by 1 px.
	 */
	private Rect getScrollViewRect() {
		AGSize size = getScrollViewSize();
		return new Rect(0, -1, size.width, size.height-1);
	}

	private AGSize getScrollViewSize() {
		AGSize size = getContentViewSize();
		return new AGSize(size.width, size.width);
	}

	private void setContentViewMatrix(ViewGroup view) {
        // Compares the long side for exact equality with getPx(480), so only that exact size gets
        // the 0.9 scale.
        boolean smallScreen = GlobalFeature.getContentSize().getLongLength() == GlobalResource.getPx(480);

        if (smallScreen) {
            view.setScaleX(0.9f);
            view.setScaleY(0.9f);
        } else {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

	/**
	 * The caption plus the remaining time, formatted by GlobalPayment from the current duration.
	 */
	private String getCountDownTimeString() {
		return String.format("%1$s  %2$s", GlobalResource.getString("iap_limited_time").toUpperCase(),
				GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration()));
	}

	/**
	 * Same caption with a fixed widest-case time placeholder, passed to the tag title as bounds so
	 * its size does not jump as the digits change.
	 */
	private String getCountDownBoundsString() {
		return String.format("%1$s  |99:99:99|", GlobalResource.getString("iap_limited_time").toUpperCase());
	}

	/**
	 * Builds a plain dark, nearly opaque rectangle at the given rect.
	 */
	private View getBackGroundView(Rect rect, float radius) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());
		View backGroundView = new View(getContext());
		backGroundView.setLayoutParams(layoutParams);
		backGroundView.setX(rect.left);
		backGroundView.setY(rect.top);
		backGroundView.setBackgroundColor(Color.argb(229,6,6,6));
		return backGroundView;
	}

	/**
	 * The arrow is floored to whole pixels at the current content scale.
	 */
	private AGSize getArrowSize() {
		float contentScale = getContentScale();

		return new AGSize(
				(int) Math.floor(GlobalResource.getPx(5.5f) * contentScale),
				(int) Math.floor(GlobalResource.getPx(12.0f) * contentScale));
	}

	/**
	 * Called every 500 ms on the UI thread. While the countdown is available it rewrites the tag
	 * title with the remaining time; once it has expired it stops and clears the timer, then
	 * refreshCountDown swaps to the regular button.
	 */
	private void countDown() {

		if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
			limitedPurchaseButton.addTagTitle(getCountDownTimeString(), getCountDownBoundsString());
		} else {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer.purge();
				countDownTimer = null;
			}
			refreshCountDown();
		}

	}

	/**
	 * Shows exactly one of the two overlapping buttons, chosen by whether the countdown is still
	 * available.
	 */
	private void refreshCountDown() {
		if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
			limitedPurchaseButton.setVisibility(View.VISIBLE);
			purchaseButton.setVisibility(View.INVISIBLE);
		} else {
			limitedPurchaseButton.setVisibility(View.INVISIBLE);
			purchaseButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the countdown state, then takes one of two paths. If the countdown is available,
	 * it shows the limited button, builds a floating copy of its description and tag that fades
	 * in, pulses up and back, and is then removed, after which the real button gets the same text
	 * and the 500 ms timer starts. Otherwise it just shows the regular button and starts the
	 * pager.
	 */
	private void initCountDown() {
		// Must run first so that every countDownAvailable call below sees the current time.
		GlobalPayment.countDownNewTime();

		if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
			purchaseButton.setVisibility(View.INVISIBLE);
			limitedPurchaseButton.setVisibility(View.VISIBLE);

			refreshCountDown();

			autoViewPager.startAutoPageScroll();

			final RelativeLayout animateView = new RelativeLayout(getContext());

			double purchasePriceValue = getPriceValue("moldiv.iap005.full2");
			double limitedPriceValue = getPriceValue("moldiv.iap004.full");

			final String priceString = getPriceString("moldiv.iap005.full2");

			// Rounds the saving to the nearest ten percent. Example: a full price of 10.0 and a
			// limited price of 6.5 give 1 - 0.65 = 0.35, then 3.5, which rounds to 4, so the label
			// shows 40%.
			int discountPercent = (int) Math.round(10.0 * (1 - limitedPriceValue / purchasePriceValue)) * 10;

			final TextView textView = PaymentButton.getDescriptionAttributedString(
					new TextAutoResizeView(getContext()),
					String.format("%1$s %2$d%%", priceString, discountPercent),
					getAnimatedTextFontSize());

			// Builds a detached description view, then applies the price stroke and the arrow to
			// that copy so it looks like the button's final state while it animates.
			ControlViewGroup descriptionView = limitedPurchaseButton.getDescriptionView(textView);
			TextLabel label = (TextLabel) descriptionView.getChildAt(0);
			// Strokes the first priceString.length() characters, which covers the price at the
			// start of the formatted "price discount%" string.
			limitedPurchaseButton.addDescriptionStroke(0, priceString.length(), PaymentButton.getDescriptionPointColor(), label);
			limitedPurchaseButton.addDescriptionTailImage(GlobalResource.getDrawable("iap_arrow"),
					new Point(-GlobalResource.getPxInt(1.0f),0), getArrowSize(), descriptionView);

			String countDownTimeString = getCountDownTimeString();
			String countDownBoundsString = getCountDownBoundsString();
			TextLabel tagTitleLabel = limitedPurchaseButton.getTagTitleView(countDownTimeString, countDownBoundsString);

			// Captures the sizes the button helpers gave the detached views, then moves both rects
			// to the origin so only their widths and heights matter below.
			final Rect descriptionRect = new Rect(descriptionView.getLeft(), descriptionView.getTop(),
					descriptionView.getRight(), descriptionView.getBottom());
			final Rect tagTitleRect = new Rect(tagTitleLabel.getLeft(), tagTitleLabel.getTop(),
					tagTitleLabel.getRight(), tagTitleLabel.getBottom());

			tagTitleRect.offsetTo(0, 0);
			descriptionRect.offsetTo(0, 0);

			// The floating view is wide enough for the wider of the two parts and tall enough to
			// stack them with a small gap.
			Rect viewRect = new Rect(0, 0,
					Math.max(tagTitleRect.width(), descriptionRect.width()),
					(int) (tagTitleRect.height() + descriptionRect.height() + getAnimateViewOffsetY()));

			ConstraintLayout.LayoutParams layoutParams =
					new ConstraintLayout.LayoutParams(viewRect.width(), viewRect.height());

			// Centres the floating view horizontally and places it so the tag title straddles the
			// top edge of the limited button.
			layoutParams.setMargins((contentView.getMeasuredWidth()-viewRect.width())/2,
					contentView.getMeasuredHeight() - limitedPurchaseButton.getMeasuredHeight() - tagTitleRect.height()/2,
					0, 0);

			animateView.setLayoutParams(layoutParams);

			final View backGroundView = getBackGroundView(descriptionRect, 3.0f);

			RelativeLayout.LayoutParams layoutParamsTagTitle =
					new RelativeLayout.LayoutParams(tagTitleRect.width(), tagTitleRect.height());
			layoutParamsTagTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParamsTagTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tagTitleLabel.setLayoutParams(layoutParamsTagTitle);

			RelativeLayout.LayoutParams layoutParamsDescription =
					new RelativeLayout.LayoutParams(descriptionRect.width(), descriptionRect.height());
			layoutParamsDescription.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParamsDescription.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			descriptionView.setLayoutParams(layoutParamsDescription);

			animateView.addView(descriptionView);
			animateView.addView(tagTitleLabel);
			contentView.addView(animateView);

			// Starts invisible; the first animation step fades it in.
			animateView.setAlpha(0.0f);
			backGroundView.setAlpha(0.0f);

			// Animation chain: fade in over 0.15, scale to 1.25 over 0.25, scale back to 1.0 over
			// 0.25; each step starts only from the previous step's completion runnable.
			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					GlobalAnimator.animateView(
							animateView,
							0.15f,
							new GlobalAnimator.AnimatorCallback() {
								@Override
								public void animatorAnimateView(View view,
																List<PropertyValuesHolder> animatorList) {
									animatorList.add(GlobalAnimator.getAlphaHolder(1.0f));
								}
							},
							new Runnable() {
								@Override
								public void run() {
									GlobalAnimator.animateView(
											animateView,
											0.25f,
											new GlobalAnimator.AnimatorCallback() {
												@Override
												public void animatorAnimateView(View view,
																				List<PropertyValuesHolder> animatorList) {
													animatorList.add(GlobalAnimator.getScaleXHolder(1.25f));
													animatorList.add(GlobalAnimator.getScaleYHolder(1.25f));
												}
											},
											new Runnable() {
												@Override
												public void run() {
													GlobalAnimator.animateView(
															animateView,
															0.25f,
															new GlobalAnimator.AnimatorCallback() {
																@Override
																public void animatorAnimateView(View view,
																								List<PropertyValuesHolder> animatorList) {
																	animatorList.add(GlobalAnimator.getScaleXHolder(1.0f));
																	animatorList.add(GlobalAnimator.getScaleYHolder(1.0f));
																}
															},
															new Runnable() {
																@Override
																public void run() {
																	// The floating copy is removed and the same text,
																	// stroke and arrow are applied to the real button,
																	// so the visible result stays the same.
																	contentView.removeView(animateView);

																	limitedPurchaseButton.
																			setDescriptionAttributedString(textView);
																	limitedPurchaseButton.addDescriptionStroke(0, priceString.length(),
																			PaymentButton.getDescriptionPointColor());
																	limitedPurchaseButton.addDescriptionTailImage(
																			GlobalResource.getDrawable("iap_arrow"),
																			new Point(-GlobalResource.getPxInt(1.0f),0),
																			getArrowSize());

																	// The view may have been closed while the animation
																	// ran; starting the timer now would leave one that
																	// release can no longer cancel.
																	if (released) {
																		return;
																	}
																	countDown();
																	// java.util.Timer fires on its own background
																	// thread, so each tick posts countDown to the UI
																	// thread, where the views can be changed; the first
																	// tick comes after 500 ms, then every 500 ms.
																	countDownTimer = new Timer();
																	countDownTimer.schedule(new TimerTask() {
																		@Override
																		public void run() {
																			post(new Runnable() {
																				@Override
																				public void run() {
																					countDown();
																				}
																			});
																		}
																	}, 500, 500);
																}
															});
												}
											});
								}
							});
				}
			}, 0.3f);

		} else {
			// Non-intro path: the button choice and pager start do not wait for any animation.
			refreshCountDown();

			autoViewPager.startAutoPageScroll();

			// Re-checks the availability; if it is true here, only the tag title and the ticking
			// timer are set up, with no intro animation.
			if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
				limitedPurchaseButton.addTagTitle(getCountDownTimeString(), getCountDownBoundsString());

				countDownTimer = new Timer();
				countDownTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						post(new Runnable() {
							@Override
							public void run() {
								countDown();
							}
						});
					}
				}, 500, 500);
			}
		}
	}

	/**
	 * Logs the attempt, with the entry point and item label, before starting the purchase.
	 */
	private void onPurchaseButtonClick(View v) {
		
		{
			Map<String, String> parameters = GlobalLog.getParams(
					"RoutePurchaseTry", mAccessPoint, "ItemPurchaseTry", getPurchaseKey("moldiv.iap005.full2"));
			GlobalLog.logEvent("UpgradePack", parameters);
		}
		
		purchase("moldiv.iap005.full2");
	}

	private void onLimitedPurchaseButtonClick(View v) {
		
		{
			Map<String, String> parameters = GlobalLog.getParams(
					"RoutePurchaseTry", mAccessPoint, "ItemPurchaseTry", getPurchaseKey("moldiv.iap004.full"));
			GlobalLog.logEvent("UpgradePack", parameters);
		}
		
		purchase("moldiv.iap004.full");
	}

	/**
	 * Reads the listener first, then stops the timer and pager, and only then reports the close.
	 */
	public void closeButton(View v) {

		PaymentView.OnPaymentViewListener listener = mOnPaymentViewListener;
		
		release();
		
		if (listener != null) {
			listener.onPaymentViewClosed(this);
		}
	}
	
    /**
     * Blocks all app input while the view fades in over 0.3; the completion runs before input is
     * re-enabled.
     */
    @Override
    public void present(ViewGroup parentView, OptionMap option, final Runnable completion) {
        GlobalInteraction.beginIgnoringAllEvents();

		{
			Map<String, String> parameters = GlobalLog.getParams("Route", mAccessPoint);
			GlobalLog.logEvent("UpgradePack", parameters);
		}

        parentView.addView(this);

        setAlpha(0.0f);

        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                    animatorList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
        }, new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        completion.run();
                    }
                    GlobalInteraction.endIgnoringAllEvents();
                }
        });
    }

	/**
	 * Only event code 0 is handled, as success: it logs the route and item, adds the remaining
	 * limited time in five-minute form when the countdown timer was running, and notifies the
	 * listener; any other code is ignored here.
	 */
	@Override
	public void purchase(final String inAppKey) {
        // Captured because inside the anonymous listener "this" would refer to the listener, not
        // to this view.
        final PaymentUpgradeView blockThis = this;
		GlobalPayment.purchase(inAppKey, new BillingEvent.OnEventListener() {

            @Override
            public void onEvent(BillingEvent e) {
                if (e.getCode() == 0) {

                    String purchaseKey = getPurchaseKey(inAppKey);

                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("RoutePurchaseDone", mAccessPoint);
                    parameters.put("ItemPurchaseDone", purchaseKey);

                    if (countDownTimer != null) {
                        String countDownTime = GlobalPayment.countDownGetFiveMinuteString(GlobalPayment.countDownGetDuration());
                        parameters.put("LimitedTimePurchased", countDownTime);
                    }

                    GlobalLog.logEvent("UpgradePack", parameters);

                    if (mOnPaymentViewListener != null) {
                        mOnPaymentViewListener.onPaymentViewPurchased(blockThis, inAppKey);
                    }
                }
            }

		});
	}
	
	/**
	 * Safe to call more than once: the flag stays set and the timer is cleared only if present. It
	 * does not recycle bitmaps; that happens in release(Runnable).
	 */
	private void release() {
		released = true;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer.purge();
			countDownTimer = null;
		}

		if (autoViewPager != null) {
			autoViewPager.stopAutoPageScroll();
		}
	}

    /**
     * Stops the timer and pager at once, fades out over 0.3, and only after the fade removes the
     * view from its parent, recycles the carousel bitmaps and detaches the adapter. Recycling
     * after removal keeps recycled bitmaps from being drawn during the fade.
     */
    @Override
    public void release(final Runnable completion) {
        super.release(null);
        release();

        setAlpha(1.0f);
        final PaymentUpgradeView blockThis = this;
        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                    animatorList.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
        }, new Runnable() {
                @Override
                public void run() {

                    if (getParent() != null && getParent() instanceof ViewGroup) {
						((ViewGroup) getParent()).removeView(blockThis);
                    }

                    try {
                        // Errors while recycling or detaching are printed and swallowed, so the
                        // completion below still runs.
                        if (autoViewPager != null) {
                        	((ImageAdapter) autoViewPager.getAdapter()).release();
                            autoViewPager.setAdapter(null);
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}

                    if (completion != null) {
                        completion.run();
                    }
                }
        });

    }

}
