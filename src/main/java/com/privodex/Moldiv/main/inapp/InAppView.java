/*
 * Builds a full-screen, touch-blocking upgrade overlay. It shows a white card centered on a dimmed
 * backdrop. The card holds an endlessly looping auto-paging image strip with page dots, a title,
 * two description lines, and two overlapping purchase buttons, of which only one is visible at a
 * time. Every size and position comes from a content scale derived from the device's content size,
 * so init measures the close wrapper and the card explicitly before the rect helpers read their
 * measured sizes. When a limited-time countdown is available, a promotional price tag pops in with
 * a fade-and-bounce animation, and a 500 ms timer then refreshes the remaining time until it
 * expires and the regular button returns. present fades the overlay in while events are ignored;
 * release(Runnable) stops the timer and paging, fades out, detaches and recycles the page bitmaps.
 */
package com.privodex.Moldiv.main.inapp;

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

import androidx.viewpager.widget.PagerAdapter;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.inapp.InAppFrameView;
import com.privodex.ui.AutoViewPager;
import com.privodex.ui.text.TextAutoResizeView;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.AssetUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlTextView;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InAppView extends InAppFrameView implements AutoViewPager.Callback {

    /**
     * Pager adapter that turns six asset images into an endless loop. getCount reports
     * Integer.MAX_VALUE, and each virtual position is folded onto one of six prebuilt ImageViews
     * with position % 6. A single view per image is therefore reused for every page that maps to
     * it.
     */
    public class ImageAdapter extends PagerAdapter {

        private final String[] RESOURCE_NAME = new String[] {
                "iap/iap_upgrade_01.jpg",
                "iap/iap_upgrade_02.jpg",
                "iap/iap_upgrade_03.jpg",
                "iap/iap_upgrade_04.jpg",
                "iap/iap_upgrade_05.jpg",
                "iap/iap_upgrade_06.jpg"
        };

        /**
         * One ImageView per asset, created up front in asset order. instantiateItem and
         * destroyItem only attach and detach these views; they never create new ones.
         */
        private List<ImageView> imageViewList = new ArrayList<>();
        /**
         * Bitmaps that loaded with a non-null result, appended as each load finishes. A failed
         * load leaves the list shorter than six. release() recycles every entry.
         */
        private List<Bitmap> bitmapList = new ArrayList<>();

        public ImageAdapter(Context context) {
            initImageView(context);
        }

        /**
         * Creates all six views synchronously but loads each bitmap through AppThread.runAsync.
         * The views therefore exist as soon as the constructor returns and gain their image later.
         * The final childPosition copy lets the runnable capture the current loop index.
         */
        private void initImageView(Context context) {

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            for (int i = 0; i < RESOURCE_NAME.length; i++) {

                final ImageView imageView = new ImageView(context);

                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                final int childPosition = i;

                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = AssetUtil.getBitmap(RESOURCE_NAME[childPosition]);
                        // A null result is skipped, so that view stays empty and bitmapList gets
                        // no entry for it.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            bitmapList.add(bitmap);
                        }
                    }
                }, AppThread.Type.MAIN);

                // Views are appended in loop order, so imageViewList.get(i) always pairs with
                // RESOURCE_NAME[i], which instantiateItem relies on.
                imageViewList.add(imageView);
            }
        }

        /**
         * Clears the bitmap before removing the view, so a detached page keeps no image reference.
         * instantiateItem sets it again from bitmapList when a position with the same remainder
         * comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ImageView imageView = (ImageView) object;

            imageView.setImageBitmap(null);

            container.removeView(imageView);
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets the pager scroll effectively without end. The true count of
            // six comes from getRealItemCount and is used for the modulo mapping and the
            // indicators.
            return Integer.MAX_VALUE;
        }

        /**
         * The real number of pages; AutoViewPager and the indicator code use this rather than
         * getCount.
         */
        public int getRealItemCount() {
            return RESOURCE_NAME.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Folds the virtual position onto an asset index. For example, 1073741825 % 6 = 5
            // selects the sixth image, while the start position 1073741820 maps to 0.
            int resPosition = position % RESOURCE_NAME.length;

            // Adds the shared view for this remainder at child index 0 of the container;
            // destroyItem removes it again before the same view can be added for another position.
            container.addView(imageViewList.get(resPosition), 0);

            // bitmapList.get throws IndexOutOfBoundsException while fewer bitmaps have loaded than
            // resPosition needs. The catch keeps the page showing whatever the async load has
            // already set on the view.
            try {
                imageViewList.get(resPosition).setImageBitmap(bitmapList.get(resPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageViewList.get(resPosition);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the exact view it added to
            // the container.
            return view == ((ImageView) object);
        }

        /**
         * Recycles every loaded bitmap. After this the ImageViews must not draw them again, which
         * is why release(Runnable) sets the pager's adapter to null right after calling this.
         */
        public void release() {
            for (Bitmap bitmap : bitmapList) {
                bitmap.recycle();
            }
        }

    };

    private final String TAG = InAppView.class.getSimpleName();

    /**
     * Non-null only while the limited-time countdown ticks. purchase adds the remaining time to
     * its log when this is set, and getPurchaseComparison picks its label from it. countDown and
     * release clear it.
     */
    private Timer countDownTimer;
    /**
     * Set once by release(). The delayed promo animation checks it before starting the timer, so
     * no timer is created after the overlay has been released.
     */
    private boolean released;

    /**
     * Wrapper that holds only the close button. It is brought to the front so the button draws
     * above the card.
     */
    private RelativeLayout closeButtonWrapView;

    /**
     * The white card. Every rect helper below measures against its measured width and height,
     * which init sets with an explicit measure call before placing any child.
     */
    private RelativeLayout contentView;
    private ImageButton closeButton;
    private TextLabel contentTitleLabel;
    /**
     * The two stacked description lines. After the width check in init they always share one font
     * size.
     */
    private ControlTextView contentDescriptionLabel[];
    private View contentLineX, contentLineY;
    /**
     * Both buttons occupy the same rect at the bottom of the card. refreshCountDown keeps exactly
     * one of them visible.
     */
    private InAppButton purchaseButton, limitedPurchaseButton;

    private LinearLayout indicatorContainer;
    private AutoViewPager autoViewPager;
    /**
     * One dot per real adapter item, in page order. pageChanged marks the entry whose index equals
     * the moved position.
     */
    private ArrayList<InAppScrollIndicator> indicators;

    /**
     * Constructor
     */

    // Initialize view.
    public InAppView(Context context) {
        // getLayoutParams() is read right after this call, so it must already be non-null once the
        // superclass constructor returns.
        super(context);

        // Set size.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);

        // Builds the whole hierarchy synchronously, so every child field is assigned by the time
        // the constructor returns.
        init();
    }

    /**
     * Private methods
     */

    private void countDown() {
        // Runs on the UI thread on each 500 ms tick, and once directly before the timer starts.
        // While the countdown is available it rewrites the tag title with the remaining time. Once
        // it is not, it stops and clears the timer and lets refreshCountDown swap the limited
        // button for the regular one.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            limitedPurchaseButton.addTagTitle(
                    String.format(
                            "%1$s  %2$s",
                            GlobalResource.getString("iap_limited_time").toUpperCase(),
                            GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration())));
        } else {
            // The null check covers a countdown that ends on the direct call before any timer
            // exists. Clearing the field also makes purchase stop logging a remaining time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.purge();
                countDownTimer = null;
            }

            refreshCountDown();
        }
    }

    private float getAnimateViewOffsetY() {
        // Vertical gap between the tag and the description inside the promo overlay, scaled with
        // the card.
        return GlobalResource.getPx(7.0f) * getContentScale();
    }

    private float getAnimatedTextFontSize() {
        // Floors the scaled size to a whole pixel value; for example, a scaled 28.5 becomes 28.
        return (float) Math.floor(GlobalResource.getPx(19.0f) * getContentScale());
    }

    /**
     * Size of the arrow image that follows the promo price text. Width and height are floored to
     * whole pixels after scaling.
     */
    private AGSize getArrowSize() {

        float contentScale = getContentScale();

        return new AGSize(
            (int) Math.floor(GlobalResource.getPx(5.5f) * contentScale),
            (int) Math.floor(GlobalResource.getPx(12.0f) * contentScale)
        );
    }

    /**
     * Builds a mostly opaque dark view (alpha 229 of 255) whose size is the rect's size and whose
     * position is the rect's top-left corner.
     */
    private View getBackGroundView(Rect rect, float cornerRadius) {

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());
        View view = new View(getContext());
        view.setLayoutParams(layoutParams);
        view.setX(rect.left);
        view.setY(rect.top);

        view.setBackgroundColor(Color.argb(229, 6, 6, 6));

        return view;
    }

    private float getButtonSizeHeight() {
        // Height of the purchase button band at the bottom of the card. The line rects use it too,
        // so they sit just above that band.
        return (float) Math.floor(GlobalResource.getPx(92.0f) * getContentScale());
    }

    private float getButtonSizeWidth() {
        // Buttons span the card's full measured width, so contentView must be measured before this
        // is called.
        return contentView.getMeasuredWidth();
    }

    private Rect getCloseButtonRect() {

        // Places a 33 px-unit square at the wrapper's top-right corner, 3 pixels above its top
        // edge. It reads the wrapper's measured width, and getContentScale calls this, so the
        // wrapper must be measured before any scaled size is computed.
        int startX = closeButtonWrapView.getMeasuredWidth() - GlobalResource.getPxInt(33.0f);
        int startY = -3;

        return new Rect(
            startX,
            startY,
            startX + GlobalResource.getPxInt(33.0f),
            startY + GlobalResource.getPxInt(33.0f)
        );
    }

    private Point getCloseButtonWrapViewCenter() {
        // Midpoint of this overlay's measured size.
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    private Matrix getCloseButtonWrapViewMatrix() {

        Matrix transform = new Matrix();

        // Only on phones whose short side exceeds 400 px-units does the display rotation matter.
        // Rotations of 90, 180 and 270 become angles of pi/2, pi and -pi/2, and any other rotation
        // stays zero. All other devices get the identity matrix.
        if (GlobalFeature.getContentSize().getShortLength() > GlobalResource.getPx(400.0f) &&
                GlobalFeature.getScreenType().isPhone()) {

            WindowManager wm = (WindowManager)
                    getContext().getSystemService(Context.WINDOW_SERVICE);
            int displayRotation = wm.getDefaultDisplay().getRotation();
            float rotateAngle = 0;

            switch (displayRotation) {
                case Surface.ROTATION_90:
                    rotateAngle = (float) Math.PI / 2.0f;
                    break;

                case Surface.ROTATION_180:
                    rotateAngle = (float) Math.PI;
                    break;

                case Surface.ROTATION_270:
                    rotateAngle = (float) Math.PI * -1.0f / 2.0f;
                    break;
                default:
                    break;
            }

            transform.setRotate(rotateAngle);
        }

        return transform;
    }

    private Rect getCloseButtonWrapViewRect() {

        // On the larger phones the wrapper takes the short side as its width and the long side as
        // its height, which gives portrait proportions in any orientation. Other devices use the
        // content size exactly as reported.
        int width = GlobalFeature.getContentSize().getShortLength();
        int height = GlobalFeature.getContentSize().getLongLength();

        // 가로 기준 길이가 400px 이상인 경우
        if ((width) > GlobalResource.getPx(400.0f) &&
                GlobalFeature.getScreenType().isPhone()) {

            return new Rect(0, 0, width, height);
        }

        // 가로 기준 400px 이하의 작은 기기인 경우
        else {
            return new Rect(0, 0, GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);
        }
    }

    private float getContentDescriptionFontSize() {
        return (float) Math.floor(GlobalResource.getPx(14.5f) * getContentScale());
    }

    private float getContentDescriptionMarginTop() {
        return (float) Math.floor(GlobalResource.getPx(6.0f) * getContentScale());
    }

    private float getContentDescriptionPadding() {
        // The base value is negative, so each description line starts slightly less than one full
        // line height below the previous one.
        return (float) Math.floor(GlobalResource.getPx(-3.0f) * getContentScale());
    }

    /**
     * Stacks rows below the title and centers them horizontally. The top edge is title bottom +
     * margin + (height + negative padding) * index; init uses index 0 and 1.
     */
    private Rect getContentDescriptionRect(int index) {

        Rect titleRect = getContentTitleRect();
        AGSize descriptionSize = getContentDescriptionSize();

        int startX = (contentView.getMeasuredWidth() - descriptionSize.width) / 2;
        int startY =
            Math.round(titleRect.bottom +
                getContentDescriptionMarginTop() +
                (descriptionSize.height + getContentDescriptionPadding()) * index);

        return new Rect(
            startX,
            startY,
            startX + descriptionSize.width,
            startY + descriptionSize.height
        );
    }

    /**
     * Each description line is 90% of the card width and as tall as the title font size, not the
     * description font size.
     */
    private AGSize getContentDescriptionSize() {

        AGSize contentViewSize = getContentViewSize();

        return new AGSize(
            Math.round(contentViewSize.width * 0.9f),
            (int) getContentTitleFontSize()
        );
    }

    /**
     * A horizontal rule one line length thick, spanning the full card width. Its top is card
     * height - button height - line length, so it ends exactly where the button band begins.
     */
    private Rect getContentLineXRect() {

        int startX = 0;
        int startY = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());

        return new Rect(
            startX,
            startY,
            contentView.getMeasuredWidth(),
            (int) (startY + getLineLength())
        );
    }

    /**
     * A vertical rule whose left edge is one px-unit left of the card's center. It starts at the
     * same top as the horizontal rule and runs for one button height.
     */
    private Rect getContentLineYRect() {

        int startX = Math.round(contentView.getMeasuredWidth() / 2 - GlobalResource.getPx(1.0f));
        int startY = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());

        return new Rect(
            startX,
            startY,
            (int) (startX + getLineLength()),
            (int) (startY + getButtonSizeHeight())
        );
    }

    /**
     * Phones start from short side / 320 px-units, so a 320-unit-wide screen gets 1.0. If the card
     * height at that scale, plus the close button height, exceeds the long side, the scale is
     * recomputed as long side / 568 units. Every non-phone screen type uses 1.4.
     */
    private float getContentScale() {

        if (GlobalFeature.getScreenType().isPhone()) {

            float screenLength = GlobalFeature.getContentSize().getLongLength();
            float defaultScaleValue = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.f);

            // Worked example: a short side of 360 units gives a scale of 1.125 and a card height
            // of round(286.875) * 2 = 574, plus 33 for the close button, totaling 607. On a long
            // side of 600 that overflows, so the scale becomes 600 / 568, about 1.056.
            float contentViewHeight = (Math.round(GlobalResource.getPx(510.0f) * defaultScaleValue / 2.0f) * 2) + getCloseButtonRect().height();

            // 기본 스케일을 적용했을 때 높이가 화면을 넘칠 경우, 화면 길이에 맞춰 스케일을 다시 계산한다.
            if (contentViewHeight > screenLength) {
                defaultScaleValue = screenLength / GlobalResource.getPx(568.0f);
            }

            return defaultScaleValue;
        } else {
            return 1.4f;
        }
    }

    private float getContentStartY() {
        // The image area is a square as wide as the card, so the content below it starts at a y
        // equal to the card width.
        return getContentViewSize().width;
    }

    private float getContentTitleFontSize() {
        // The title font is not multiplied by the content scale. Phones use 23 px-units and
        // everything else uses 28.
        return GlobalFeature.getScreenType().isPhone() ?
                (float) Math.floor(GlobalResource.getPx(23.0f)) :
                (float) Math.floor(GlobalResource.getPx(28.0f));
    }

    private float getContentTitleMarginTop() {
        // The title margin is 23 units when the countdown is available and 25.5 otherwise, both
        // scaled and floored.
        return (float) (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration()) ?
                Math.floor(GlobalResource.getPx(23.0f) * getContentScale()) :
                Math.floor(GlobalResource.getPx(25.5f) * getContentScale()));
    }

    private Rect getContentTitleRect() {

        AGSize titleSize = getContentTitleSize();

        int startX = (contentView.getMeasuredWidth() - titleSize.width) / 2;
        // The title top is the image area's bottom + title margin - 6 px-units.
        int startY =
            Math.round(
                getContentStartY() +
                getContentTitleMarginTop() -
                GlobalResource.getPx(6.0f)
            );

        // Despite its name, this 8 px-unit amount is added only to the rect's height, not to any x
        // coordinate.
        int adjustX = GlobalResource.getPxInt(8.0f);

        return new Rect(
            startX,
            startY,
            startX + titleSize.width,
            startY + titleSize.height + adjustX
        );
    }

    private AGSize getContentTitleSize() {

        AGSize contentViewSize = getContentViewSize();

        // The title box is 85% of the card width and one title font size tall.
        return new AGSize(
            Math.round(contentViewSize.width * 0.85f),
            (int) getContentTitleFontSize()
        );
    }

    private Point getContentViewCenter() {
        // Midpoint of this overlay's measured size.
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    private Rect getContentViewRect() {

        AGSize contentViewSize = getContentViewSize();

        // The card rect starts at the origin because init only reads its width and height;
        // CENTER_IN_PARENT does the centering.
        return new Rect(0, 0, contentViewSize.width, contentViewSize.height);
    }

    private AGSize getContentViewSize() {

        float contentScale = getContentScale();

        // Both sides are rounded to an even pixel count with round(x / 2) * 2, so halving them for
        // centering gives whole pixels. For example, a scaled 637.5 becomes round(318.75) * 2 =
        // 638.
        int width = Math.round(GlobalResource.getPx(304.0f) * contentScale / 2.0f) * 2;
        int height = Math.round(GlobalResource.getPx(510.0f) * contentScale / 2.0f) * 2;


        return new AGSize(width, height);
    }

    private int getIndicatorMarginTop() {
        // The indicator spacing and size values below are not multiplied by the content scale.
        return GlobalResource.getPxInt(9.0f);
    }

    private int getIndicatorPaddingWidth() {
        return GlobalResource.getPxInt(6.0f);
    }

    private AGSize getIndicatorSize() {

        int width = GlobalResource.getPxInt(4.5f);
        int height = GlobalResource.getPxInt(4.5f);

        return new AGSize(
            width,
            height
        );
    }

    private float getLimitedPurchaseActionButtonMarginBottom() {
        // The limited button uses its own spacing set; its price label sits lower (27.5 units)
        // than the regular button's (18 units).
        return (float) Math.floor(GlobalResource.getPx(11.0f) * getContentScale());
    }

    private float getLimitedPurchaseDescriptionMarginTop() {
        return (float) Math.floor(GlobalResource.getPx(14.0f) * getContentScale());
    }

    private float getLimitedPurchaseFontSize() {
        return (float) Math.floor(GlobalResource.getPx(25.0f) * getContentScale());
    }

    private float getLimitedPurchasePriceLabelMarginTop() {
        return (float) Math.floor(GlobalResource.getPx(27.5f) * getContentScale());
    }

    private float getLineLength() {
        // One px-unit; used as the thickness of both rules.
        return GlobalResource.getPx(1.0f);
    }

    private String getLocalizedFontName(String language) {
        // Returns the argument unchanged.
        return language;
    }

    private String getPriceString(String key) {
        // Currency-formatted price text for a billing key, read from GlobalPayment.
        return GlobalPayment.getPrice(key).getCurrencyText();
    }

    private float getPurchaseActionButtonMarginBottom() {
        return (float) Math.floor(GlobalResource.getPx(20.0f) * getContentScale());
    }

    private Rect getPurchaseButtonRect() {

        int startX = 0;
        // Full-width band at the bottom of the card. Its top is card height - button height, and
        // its right and bottom edges are computed as start + size.
        int startY = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight());
        int measuredWidth = (int) (startX + getButtonSizeWidth());


        int measuredHeight = (int) (startY + getButtonSizeHeight());

        return new Rect(
            startX,

            startY,
            measuredWidth,
            measuredHeight
        );
    }

    private String getPurchaseComparison() {
        // The label depends only on whether the countdown timer is currently running.
        return countDownTimer != null ? "PurchaseComparisonA" : "PurchaseComparisonB";
    }

    private float getPurchaseDescriptionMarginTop() {
        return (float) Math.floor(GlobalResource.getPx(8.0f) * getContentScale());
    }

    private float getPurchaseFontSize() {
        return (float) Math.floor(GlobalResource.getPx(30.0f) * getContentScale());
    }

    private String getPurchaseKey(String key) {
        // Maps billing keys to the labels sent in purchase logs, ignoring case. Any other key
        // falls through to "Monthly".
        if (key.equalsIgnoreCase("moldiv.iap005.full2")) {
            return "11.99";
        } else if (key.equalsIgnoreCase("moldiv.iap004.full")) {
            return "6.99";
        } else {
            return "Monthly";
        }
    }

    private float getPurchasePriceLabelMarginTop() {
        return (float) Math.floor(GlobalResource.getPx(18.0f) * getContentScale());
    }

    private Rect getScrollViewRect() {

        AGSize contentViewSize = getScrollViewSize();

        // Same square as getScrollViewSize, shifted up one pixel. Width and height stay equal to
        // the card width, and init reads only those.
        return new Rect(0, -1, contentViewSize.width, contentViewSize.height - 1);
    }

    private AGSize getScrollViewSize() {

        AGSize contentViewSize = getContentViewSize();

        // A square whose side is the card width.
        return new AGSize(contentViewSize.width, contentViewSize.width);
    }

    // Initialize this view.
    private void init() {
        // Consuming every touch on the overlay keeps taps from reaching views underneath it.
        setOnTouchListener(noneTouchListener);

        // Set background.
        setBackgroundColor(Color.argb(235, 0, 0, 0));

        // Lets direct children draw outside their own bounds.
        setClipChildren(false);

        // Wrap close view.
        Rect wrapViewRect = getCloseButtonWrapViewRect();
        RelativeLayout.LayoutParams wrapViewlayoutParams =
                new RelativeLayout.LayoutParams(wrapViewRect.width(), wrapViewRect.height());

        closeButtonWrapView = new RelativeLayout(getContext());
        // Measured explicitly because getCloseButtonRect, and through it getContentScale, reads
        // this wrapper's measured width before any layout pass has run.
        closeButtonWrapView.measure(
                MeasureSpec.makeMeasureSpec(wrapViewRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(wrapViewRect.height(), MeasureSpec.EXACTLY));
        closeButtonWrapView.setLayoutParams(wrapViewlayoutParams);

        addView(closeButtonWrapView);


        // Content view.
        Rect contentRect = getContentViewRect();
        RelativeLayout.LayoutParams contentViewlayoutParams =
                new RelativeLayout.LayoutParams(contentRect.width(), contentRect.height());

        // The card is centered by the layout rule, while its children are placed with absolute x
        // and y values inside it.
        contentViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentView = new RelativeLayout(getContext());
        // Every rect helper reads contentView's measured size, so the card must be measured
        // exactly here, before any child is sized or positioned.
        contentView.measure(
                MeasureSpec.makeMeasureSpec(contentRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentRect.height(), MeasureSpec.EXACTLY));
        contentView.setLayoutParams(contentViewlayoutParams);

        setContentViewMatrix(contentView);

        // Set background.
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setClipChildren(false);
        addView(contentView);

        // Auto scroll view.
        Rect scrollViewRect = getScrollViewRect();
        RelativeLayout.LayoutParams scrollViewPagerLayoutParams =
                new RelativeLayout.LayoutParams(scrollViewRect.width(), scrollViewRect.height());

        // The image area is pinned to the card's top and centered horizontally.
        scrollViewPagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scrollViewPagerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout scrollViewLayout = new RelativeLayout(getContext());
        scrollViewLayout.setLayoutParams(scrollViewPagerLayoutParams);

        contentView.addView(scrollViewLayout);

        RelativeLayout.LayoutParams autoViewPagerLp =
                new RelativeLayout.LayoutParams(scrollViewRect.width(), scrollViewRect.height());

        autoViewPager = new AutoViewPager(getContext());
        autoViewPager.setLayoutParams(autoViewPagerLp);
        // The first page scroll is configured shorter (1.0) than the later ones (2.5).
        autoViewPager.setPageScrollingDuration(2.5f);
        autoViewPager.setFirstPageScrollingDuration(1.0f);
        autoViewPager.setCallback(this);

        scrollViewLayout.addView(autoViewPager);

        // Close button.
        Rect closeButtonRect = getCloseButtonRect();
        RelativeLayout.LayoutParams closeButtonLayoutParams =
                new RelativeLayout.LayoutParams(closeButtonRect.width(), closeButtonRect.height());

        closeButton = new ImageButton(getContext());
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setImageDrawable(GlobalResource.getDrawable("tutorial_close"));
        closeButton.setBackgroundColor(Color.TRANSPARENT);

        closeButton.setX(closeButtonRect.left);
        closeButton.setY(closeButtonRect.top);
        closeButton.setOnClickListener(closeButtonClickListener);

        closeButtonWrapView.addView(closeButton);
        // Raises the wrapper above the card, which was added after it, so the close button stays
        // on top.
        closeButtonWrapView.bringToFront();

        // Content title label.
        Rect contentTitleRect = getContentTitleRect();
        ViewGroup.LayoutParams contentTitleLabelLayoutParams =
                new ViewGroup.LayoutParams(contentTitleRect.width(), contentTitleRect.height());

        contentTitleLabel = new TextLabel(getContext());

        contentTitleLabel.setLayoutParams(contentTitleLabelLayoutParams);
        contentTitleLabel.setClipChildren(false);
        contentTitleLabel.setText(GlobalResource.getString("upgrade_pack"));
        contentTitleLabel.setTextSize(getContentTitleFontSize());
        contentTitleLabel.setTextColor(Color.argb(255, 47, 51, 53));
        contentTitleLabel.setTypeface(null, Typeface.BOLD);
        contentTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        contentTitleLabel.setGravity(Gravity.CENTER);
        contentTitleLabel.setX(contentTitleRect.left);
        contentTitleLabel.setY(contentTitleRect.top);

        contentView.addView(contentTitleLabel);


        // Each label is sized by getContentDescriptionRect with its row index and uses raw pixel
        // sizes to match the px-based rects.
        contentDescriptionLabel = new ControlTextView[2];

        Rect firstDescriptionRect = getContentDescriptionRect(0);
        ViewGroup.LayoutParams firstDescriptionLayoutParams =
                new ViewGroup.LayoutParams(firstDescriptionRect.width(), firstDescriptionRect.height());

        contentDescriptionLabel[0] = new ControlTextView(getContext(), false);
        contentDescriptionLabel[0].setLayoutParams(firstDescriptionLayoutParams);
        contentDescriptionLabel[0].setText(GlobalResource.getString("iap_shop_top_message1"));
        contentDescriptionLabel[0].setTextColor(Color.argb(255, 67, 72, 70));
        // COMPLEX_UNIT_PX applies the floored pixel size directly instead of treating it as scaled
        // sp.
        contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());

        contentDescriptionLabel[0].setX(firstDescriptionRect.left);
        contentDescriptionLabel[0].setY(firstDescriptionRect.top);
        contentDescriptionLabel[0].setGravity(Gravity.CENTER);

        contentView.addView(contentDescriptionLabel[0]);


        Rect secondDescriptionRect = getContentDescriptionRect(1);
        ViewGroup.LayoutParams secondDescriptionLayoutParams =
                new ViewGroup.LayoutParams(secondDescriptionRect.width(), secondDescriptionRect.height());

        contentDescriptionLabel[1] = new ControlTextView(getContext(), false);
        contentDescriptionLabel[1].setLayoutParams(secondDescriptionLayoutParams);
        contentDescriptionLabel[1].setText(GlobalResource.getString("iap_shop_top_message2"));
        contentDescriptionLabel[1].setTextColor(Color.argb(255, 67, 72, 70));
        contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());

        contentDescriptionLabel[1].setX(secondDescriptionRect.left);
        contentDescriptionLabel[1].setY(secondDescriptionRect.top);
        contentDescriptionLabel[1].setGravity(Gravity.CENTER);

        contentView.addView(contentDescriptionLabel[1]);


        // 첫번째 줄 텍스트 폭 측정.
        Paint textPaint = new Paint();
        String firstLangContent = GlobalResource.getString("iap_shop_top_message1");
        Rect firstTextRect = new Rect();
        // Measures each line at the label's pixel font size. The allowance added below is 2
        // px-units per line.
        textPaint.setTextSize(getContentDescriptionFontSize());
        textPaint.getTextBounds(firstLangContent, 0, firstLangContent.length(), firstTextRect);

        // 두번째 줄 텍스트 폭 측정.
        Rect secondTextRect = new Rect();

        String secondLangContent = GlobalResource.getString("iap_shop_top_message2");

        textPaint.getTextBounds(secondLangContent, 0, secondLangContent.length(), secondTextRect);

        // Index 0 and 1 hold the measured widths of the first and second line.
        float concatLanguageRectWidth[] = new float[2];
        concatLanguageRectWidth[0] = firstTextRect.width() + GlobalResource.getPx(2.0f);
        concatLanguageRectWidth[1] = secondTextRect.width() + GlobalResource.getPx(2.0f);

        // 한개라도 내부 콘텐츠보다 큰 영역이면 계산하여 가장 적은 비율로 폰트 크기를 축소.
        if (concatLanguageRectWidth[0] > firstDescriptionRect.width() ||
            concatLanguageRectWidth[1] > secondDescriptionRect.width()) {

            // Worked example: with a label width of 270 and measured widths of 300 and 200, the
            // ratios are 0.9 and 1.35. The smaller one, 0.9, turns a font size of 14 into 12.6.
            // When both lines already fit, this block is skipped and the base size stays.
            AGSize descriptionSize = getContentDescriptionSize();

            float firstTextWidthRatio = descriptionSize.width / concatLanguageRectWidth[0];
            float secondTextWidthRatio = descriptionSize.width / concatLanguageRectWidth[1];

            // The smaller ratio fits the wider line. Both labels get that same size, so the two
            // lines always match.
            float minRatio = (firstTextWidthRatio < secondTextWidthRatio ? firstTextWidthRatio : secondTextWidthRatio);

            float fontSize = getContentDescriptionFontSize() * minRatio;

            contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        // Content line view.
        Rect contentLineRectX = getContentLineXRect();
        ViewGroup.LayoutParams contentLineXlayoutParams =
                new ViewGroup.LayoutParams(contentLineRectX.width(), contentLineRectX.height());
        // Thin light-gray rule across the card, directly above the purchase buttons.
        contentLineX = new View(getContext());
        contentLineX.setLayoutParams(contentLineXlayoutParams);
        contentLineX.setBackgroundColor(Color.argb(255, 240, 240, 240));
        contentLineX.setX(contentLineRectX.left);
        contentLineX.setY(contentLineRectX.top);

        contentView.addView(contentLineX);

        // Purchase button.
        Rect purchaseButtonRect = getPurchaseButtonRect();

        // Regular button: it shows the price of the key it purchases, has no description, and uses
        // the regular spacing helpers.
        purchaseButton =
            new InAppButton(
                getContext(),
                purchaseButtonRect,
                getPriceString("moldiv.iap005.full2"),
                null,
                InAppButton.getButtonAttributedString(
                    new TextAutoResizeView(getContext()),
                    GlobalResource.getString("iap_buy_now").toUpperCase()
                ),
                getPurchaseDescriptionMarginTop(),
                getPurchaseActionButtonMarginBottom(),
                getPurchasePriceLabelMarginTop(),
                getPurchaseFontSize()
            );

        purchaseButton.setX(purchaseButtonRect.left);
        purchaseButton.setY(purchaseButtonRect.top);
        purchaseButton.setOnClickListener(purchaseButtonClickListener);

        contentView.addView(purchaseButton);

        // The limited button reuses the same rect object, so the two buttons overlap exactly. Its
        // description starts as a single space, and the promo animation replaces it when it ends.
        Rect limitedPurchaseButtonRect = purchaseButtonRect;
        RelativeLayout.LayoutParams limitedPurchaseButtonLayoutParams =
                new RelativeLayout.LayoutParams(limitedPurchaseButtonRect.width(), limitedPurchaseButtonRect.height());

        limitedPurchaseButton =
            new InAppButton(
                getContext(),
                limitedPurchaseButtonRect,
                getPriceString("moldiv.iap004.full"),
                InAppButton.getDescriptionAttributedString(new TextAutoResizeView(getContext()), " "),
                InAppButton.getButtonAttributedString(
                    new TextAutoResizeView(getContext()),
                    GlobalResource.getString("iap_buy_now").toUpperCase()
                ),
                getLimitedPurchaseDescriptionMarginTop(),
                getLimitedPurchaseActionButtonMarginBottom(),
                getLimitedPurchasePriceLabelMarginTop(),
                getLimitedPurchaseFontSize()
            );

        limitedPurchaseButton.setLayoutParams(limitedPurchaseButtonLayoutParams);
        limitedPurchaseButton.setClipChildren(false);
        limitedPurchaseButton.setX(limitedPurchaseButtonRect.left);
        limitedPurchaseButton.setY(limitedPurchaseButtonRect.top);
        limitedPurchaseButton.setOnClickListener(limitedPurchaseButtonClickListener);

        contentView.addView(limitedPurchaseButton);

        // Init auto view pager.
        initAutoPagerView();
        // initIndicators reads the adapter that initAutoPagerView has just set, so this order is
        // required. initCountDown runs last because it toggles the two buttons and starts paging.
        initIndicators();

        // Init countdown timer.
        initCountDown();
    }

    private void initAutoPagerView() {

        // The adapter is created here; its bitmap loads finish later through AppThread.
        ImageAdapter adapter = new ImageAdapter(getContext());

        autoViewPager.setAdapter(adapter);
        autoViewPager.setAdapterItemCount(adapter.getRealItemCount());

        // Starts near the middle of the virtual range on a multiple of the real count, so page 0
        // shows first and the user can scroll both ways. Integer.MAX_VALUE / 2 = 1073741823, and
        // subtracting 1073741823 % 6 = 3 gives 1073741820.
        int startPos = adapter.getCount() / 2;
        startPos = startPos - startPos % adapter.getRealItemCount();

        autoViewPager.setStartPageIndex(startPos);
    }

    private void initCountDown() {

        // countDownNewTime runs before either availability check. The branches differ in whether
        // the animated promo tag is shown.
        GlobalPayment.countDownNewTime();

        // Available countdown: show the limited button, start paging, and build a temporary promo
        // overlay that bounces and then hands its content to the button.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            purchaseButton.setVisibility(View.INVISIBLE);
            limitedPurchaseButton.setVisibility(View.VISIBLE);

            refreshCountDown();
            autoViewPager.startAutoPageScroll();

            final GlobalPayment.Price fullPrice = GlobalPayment.getPrice("moldiv.iap005.full2");
            final GlobalPayment.Price full3Price = GlobalPayment.getPrice("moldiv.iap004.full");
            final String oriPrice = fullPrice.getCurrencyText();
            final String salePrice = full3Price.getCurrencyText();

            final RelativeLayout animateView = new RelativeLayout(getContext());

            // The discount is rounded to the nearest ten percent. For example, a regular value of
            // 10 and a sale value of 6 give (1 - 0.6) * 10 = 4, which becomes 40.
            int salePercentage = (int) Math.round(
                    (1.0 - (full3Price.getValue() / fullPrice.getValue())) * 10.0
            ) * 10;

            // The text is the regular Price object formatted with %s, then the rounded percentage
            // followed by a literal percent sign.
            final TextView animatedTextView = InAppButton.getDescriptionAttributedString(new TextAutoResizeView(getContext()), String.format("%1$s %2$d%%", fullPrice, salePercentage), getAnimatedTextFontSize());

            final ControlViewGroup descriptionView = limitedPurchaseButton.getDescriptionView(animatedTextView);
            TextLabel promotionTextLabel = (TextLabel) descriptionView.getChildAt(0);

            // The stroke covers characters 0 through the length of the regular price's currency
            // text, drawn in the description point color.
            limitedPurchaseButton.addDescriptionStroke(0, oriPrice.length(), InAppButton.getDescriptionPointColor(), promotionTextLabel);
            limitedPurchaseButton.addDescriptionTailImage(
                    GlobalResource.getDrawable("iap_arrow"),
                    new Point(-GlobalResource.getPxInt(1.0f), 0),
                    getArrowSize(),
                    descriptionView
            );

            String strContent = String.format("%1$s  %2$s",
                    GlobalResource.getString("iap_limited_time").toUpperCase(),
                    GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration())
            );

            // Same tag text that countDown later refreshes: the upper-cased label, two spaces,
            // then the remaining time.
            TextLabel textViewTitle = limitedPurchaseButton.getTagTitleView(strContent);

            Rect descriptionRect = new Rect(
                descriptionView.getLeft(),
                descriptionView.getTop(),
                descriptionView.getRight(),
                descriptionView.getBottom()
            );

            Rect tagRect = new Rect(
                textViewTitle.getLeft(),
                textViewTitle.getTop(),
                textViewTitle.getRight(),
                textViewTitle.getBottom()
            );

            // Only the sizes of these rects are needed, so both are moved to the origin.
            tagRect.offsetTo(0, 0);
            descriptionRect.offsetTo(0, 0);

            // The frame is as wide as the wider of the tag and description, and as tall as both
            // plus the scaled gap.
            Rect frameRect = new Rect(
                0,
                0,
                Math.max(tagRect.width(), descriptionRect.width()),
                (int) (tagRect.height() + descriptionRect.height() + getAnimateViewOffsetY())
            );

            RelativeLayout.LayoutParams animateViewLayoutParams =
                new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());

            // The x margin centers the frame in the card. The y margin is card height - button
            // height - half the tag height; for example, 600 - 140 - 15 = 445.
            animateViewLayoutParams.setMargins(
                // x축은 가운데로 한다.
                (contentView.getMeasuredWidth() - frameRect.width()) / 2,

                // y축은 액션 버튼 위에서 tagRect.height() / 2 위에 둔다.
                contentView.getMeasuredHeight() - limitedPurchaseButton.getMeasuredHeight() - tagRect.height() / 2,
                0,
                0
            );

            animateView.setLayoutParams(animateViewLayoutParams);

            View backGroundView = getBackGroundView(descriptionRect, 3.0f);

            RelativeLayout.LayoutParams tagRectLayoutParams =
                new RelativeLayout.LayoutParams(tagRect.width(), tagRect.height());

            // Inside the frame the tag is pinned to the top and the description to the bottom,
            // both centered horizontally.
            tagRectLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tagRectLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            textViewTitle.setLayoutParams(tagRectLayoutParams);

            RelativeLayout.LayoutParams descriptionRectLayoutParams =
                new RelativeLayout.LayoutParams(descriptionRect.width(), descriptionRect.height());

            descriptionRectLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descriptionRectLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            descriptionView.setLayoutParams(descriptionRectLayoutParams);

            animateView.addView(descriptionView);
            animateView.addView(textViewTitle);

            contentView.addView(animateView);

            // The overlay starts fully transparent; the chain below fades it in.
            animateView.setAlpha(0.0f);
            backGroundView.setAlpha(0.0f);

            // After the 0.3 delay given to runAsync, the chain fades the overlay in over 0.15. It
            // then scales it to 1.25 over 0.25 and back to 1.0 over 0.25, each step starting from
            // the previous step's completion runnable.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    final float durationTime = 0.15f;
                    GlobalAnimator.animateView(animateView, durationTime, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                            holders.add(GlobalAnimator.getAlphaHolder(1.0f));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            GlobalAnimator.animateView(animateView, 0.25f, new GlobalAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                    holders.add(GlobalAnimator.getScaleXHolder(1.25f));
                                    holders.add(GlobalAnimator.getScaleYHolder(1.25f));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    GlobalAnimator.animateView(animateView, 0.25f, new GlobalAnimator.AnimatorCallback() {
                                        @Override
                                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                            holders.add(GlobalAnimator.getScaleXHolder(1.0f));
                                            holders.add(GlobalAnimator.getScaleYHolder(1.0f));
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Once the bounce ends, the overlay is removed. The
                                            // same text view, stroke and arrow are then attached
                                            // to the button itself, so the final state is static.
                                            contentView.removeView(animateView);

                                            limitedPurchaseButton.setDescriptionAttributedString(
                                                    animatedTextView
                                            );

                                            limitedPurchaseButton.addDescriptionStroke(
                                                    0, oriPrice.length(), InAppButton.getDescriptionPointColor());

                                            limitedPurchaseButton.addDescriptionTailImage(
                                                    GlobalResource.getDrawable("iap_arrow"),
                                                    new Point(-GlobalResource.getPxInt(1.0f), 0),
                                                    getArrowSize()
                                            );

                                            // release may have run while the animation played.
                                            // Returning here avoids creating a timer that release
                                            // would never cancel.
                                            if (released) {
                                                return;
                                            }

                                            // Runs once immediately, so the tag shows the current
                                            // time before the first 500 ms tick.
                                            countDown();
                                            countDownTimer = new Timer();
                                            countDownTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // The Timer thread does no view work itself; post
                                                    // moves each tick onto this view's UI thread.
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

            // Without an available countdown at the first check, only the button state and paging
            // start here.
            refreshCountDown();
            autoViewPager.startAutoPageScroll();

            // 한정 판매 상태. 카운트 다운 시작.
            if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

                // 태그 타이틀 추가.
                limitedPurchaseButton.addTagTitle(
                    GlobalResource.getString("iap_limited_time").toUpperCase()
                );

                // 카운트다운.
                countDownTimer = new Timer();
                // This second check repeats the availability test. When it holds, a plain tag is
                // added and the same 500 ms ticks start, without the promo animation.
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

    private void initIndicators() {

        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);

        contentView.addView(indicatorContainer);

        indicators = new ArrayList<>();

        AGSize indicatorSize = getIndicatorSize();
        int paddingWidth = getIndicatorPaddingWidth();
        int indicatorWidth = 0;

        // Creates one fixed-size dot per real page. Each dot gets a right margin equal to the
        // padding, and the first dot starts marked to match the start page.
        for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                indicatorSize.width,
                indicatorSize.height
            );

            lp.setMargins(0, 0, paddingWidth, 0);

            InAppScrollIndicator indicator = new InAppScrollIndicator(getContext());
            indicator.setLayoutParams(lp);

            indicatorContainer.addView(indicator);
            indicators.add(indicator);

            if (i == 0) {
                indicator.setMarked(true);
            }

            // The running width includes a trailing padding after the last dot. For example, six
            // dots of 9 with padding 12 sum to 126.
            indicatorWidth += (indicatorSize.width + paddingWidth);
        }

        RelativeLayout.LayoutParams indicatorContaierLayoutParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                indicatorSize.height
            );

        indicatorContainer.setLayoutParams(indicatorContaierLayoutParams);

        // One padding is subtracted to remove the trailing gap before centering. With the numbers
        // above, the visible width is 114, so startX = (card width - 114) / 2.
        int startX = (contentView.getMeasuredWidth() - (indicatorWidth - paddingWidth)) / 2;
        int startY = getIndicatorMarginTop();

        indicatorContainer.setX(startX);
        indicatorContainer.setY(startY);
    }

    /**
     * Logs the purchase attempt with the access point and the logging label of the limited key,
     * then starts the purchase of the key the limited button shows.
     */
    private void onLimitedPurchaseButtonClick(View view) {

        // 로그 전송
        GlobalLog.logEvent(
            "UpgradePack",
            GlobalLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("moldiv.iap004.full")));

        purchase("moldiv.iap004.full");
    }

    /**
     * Same as the limited handler, but for the regular button's key.
     */
    private void onPurchaseButtonClick(View view) {

        // 로그 전송
        GlobalLog.logEvent(
            "UpgradePack",
            GlobalLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("moldiv.iap005.full2")));

        purchase("moldiv.iap005.full2");
    }

    private void refreshCountDown() {
        // Toggles the two overlapping buttons on availability alone, so exactly one of them is
        // visible after each call.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            limitedPurchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);
        } else {
            limitedPurchaseButton.setVisibility(View.INVISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
        }
    }

    private void release() {

        // Set before anything else, so the animation chain's check sees it even if it runs right
        // after this call.
        released = true;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }

        // Stops auto paging; the adapter and its bitmaps stay in place until release(Runnable)
        // finishes its fade-out.
        if (autoViewPager != null) {
            autoViewPager.stopAutoPageScroll();
        }
    }

    private void setContentViewMatrix(ViewGroup contentView) {
                // 긴 쪽 길이가 480px인 경우
                if ((GlobalFeature.getContentSize().getLongLength()) == GlobalResource.getPx(480.0f)) {

                    float scale = 0.9f;

                    contentView.setScaleX(scale);
                    contentView.setScaleY(scale);
                }
                // 그 외
                else {

                    float scale = 1.0f;

                    contentView.setScaleX(scale);
                    contentView.setScaleY(scale);
                }
    }

    // Close view button touch up inside event.
    public void closeButton(View view) {
        // Only stops the timer and paging. Unlike release(Runnable), no fade-out, removal or
        // bitmap recycling happens here.
        release();

        if (inAppViewListener != null) {
            inAppViewListener.onInAppViewClosed(this);
        }
    }

    /**
     * Interface
     */

    @Override
    public void pageChanged(int movedPosition) {

        // The moved position is compared directly with indexes 0 to realCount - 1. A value outside
        // that range leaves every indicator unmarked.
        if (autoViewPager != null && autoViewPager.getAdapter() != null) {

            for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {

                InAppScrollIndicator indicator = indicators.get(i);

                if (i == movedPosition) {
                    indicator.setMarked(true);
                } else {
                    indicator.setMarked(false);
                }
            }
        }
    }

    /**
     * No action is needed before an automatic page change.
     */
    @Override
    public void pageWillAutoChange(int nextPosition) {

    }

    @Override
    public void pageWillChange(int currentPosition) {

    }

    /**
     * Blocks all events, logs the route, adds the overlay to the parent and fades it in over 0.3.
     * When the fade finishes, completion runs first and events are re-enabled afterwards, so input
     * stays blocked until the completion has run.
     */
    @Override
    public void present(ViewGroup parentView, HashMap<String, String> constant, final Runnable completion) {

        // 이벤트 중지.
        GlobalInteraction.beginIgnoringAllEvents();

        // 로그 전송.
        GlobalLog.logEvent(
            "UpgradePack",
            GlobalLog.getParams("Route", accessPoint)
        );

        // Add as upside view.
        parentView.addView(this);

        // Set alpha.
        setAlpha(0.0f);

        GlobalAnimator.AnimatorCallback callback = new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        };

        GlobalAnimator.animateView(this, 0.3f, callback, new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }

                // Restart event.
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Starts the billing flow for the given key. Only an event code of 0 is treated as success; it
     * logs the purchase and notifies the listener, and every other code is ignored here.
     */
    @Override
    public void purchase(final String inAppKey) {
        GlobalPayment.purchase(inAppKey, new BillingEvent.OnEventListener() {
            @Override
            public void onEvent(BillingEvent billingEvent) {
                // 결제 성공
                if (billingEvent.getCode() == 0) {

                    // Log.
                    String itemPurchaseDone = getPurchaseKey(inAppKey);

                    // Setup param.
                    Map<String, String> constant = new HashMap<>();
                    // Purchase logs carry the access point and the key's logging label from
                    // getPurchaseKey.
                    constant.put("RoutePurchaseDone", accessPoint);
                    constant.put("ItemPurchaseDone", itemPurchaseDone);

                    // The remaining-time field is added only while the countdown timer is still
                    // running.
                    if(countDownTimer != null)
                        constant.put("LimitedTimePurchased", GlobalPayment.countDownGetFiveMinuteString(GlobalPayment.countDownGetDuration()));

                    GlobalLog.logEvent(
                        "UpgradePack",
                        constant
                    );

                    if (inAppViewListener != null) {
                        // InAppView.this is needed because this code runs inside the anonymous
                        // billing listener.
                        inAppViewListener.onInAppViewPurchased(InAppView.this, inAppKey);
                    }
                }
            }
        });
    }

    /**
     * Calls the superclass release with no completion, then stops the timer and paging and fades
     * the overlay out over 0.3. When the fade ends, it removes the overlay from its parent,
     * recycles the page bitmaps, detaches the adapter and runs completion.
     */
    @Override
    public void release(final Runnable completion) {
        super.release(null);

        release();

        // Starts from full opacity so the fade always runs from 1 to 0.
        setAlpha(1.0f);

        GlobalAnimator.AnimatorCallback callback = new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0.0f));
            }
        };

        GlobalAnimator.animateView(this, 0.3f, callback, new Runnable() {
            @Override
            public void run() {
                if (InAppView.this.getParent() != null &&
                        InAppView.this.getParent() instanceof ViewGroup) {

                    ((ViewGroup) InAppView.this.getParent()).removeView(InAppView.this);
                }

                // The cast and recycling are wrapped so a failure there is printed and cannot stop
                // the completion from running.
                try {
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

    /**
     * Listener
     */

    private OnTouchListener noneTouchListener = new OnTouchListener() {
        // Returning true consumes every touch, so nothing behind the overlay receives input.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Each click listener only forwards to its handler method, which does the logging and
     * purchasing.
     */
    private OnClickListener purchaseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onPurchaseButtonClick(v);
        }
    };

    private OnClickListener limitedPurchaseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onLimitedPurchaseButtonClick(v);
        }
    };

    /**
     * Routes the close tap to closeButton, which stops the timer and paging and informs the
     * listener.
     */
    private OnClickListener closeButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            closeButton(v);
        }
    };
}
