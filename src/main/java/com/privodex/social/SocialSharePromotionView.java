/*
 * Builds a fixed-height strip of promotion cards: a centred title image flanked by two thin lines,
 * a swipeable pager of cards at the bottom, and a row of page dots beneath it. The constructor
 * creates every child and measures the pager and the strip to exact sizes, and onLayout then
 * places them. The card list is built once, when the adapter is constructed, by
 * getAvailablePromotionNames. That method also advances a stored counter, so the first card
 * rotates from one construction to the next. The pager's touch listener feeds both a gesture
 * detector and the overlay handler, and scroll callbacks redraw the dots. A single tap notifies
 * the listener and then launches an external activity for the current card.
 */
package com.privodex.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelratec.control.ui.ControlTextView;
import com.privodex.global.GlobalControl;
import com.privodex.global.GlobalDevice;
import com.privodex.GlobalFeature;
import com.pelratec.GlobalInteraction;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The constructor sets the measured size itself, from the width argument and
 * getPromotionViewHeight, and measures the pager directly, so onLayout depends on those values
 * already being in place.
 */
public class SocialSharePromotionView extends ViewGroup
{
    protected static final String TAG = "SharePromoView";

    /**
     * The two rules run from the side margins to the edges of lineTitle, so their lengths follow
     * from the title's centred position.
     */
    protected View lineLeft;
    protected View lineRight;
    /**
     * Spans from the line top to the bottom of the strip, and onViewPagerTouched switches it
     * between hidden and fully shown while a finger is down.
     */
    protected View overlayView;
    protected ImageView lineTitle;

    /**
     * Measured once in the constructor, and onLayout reads its measured width and height rather
     * than measuring it again.
     */
    protected PromotionViewPager viewPager;
    /**
     * Receives events only from the pager's touch listener, and only its single-tap callback does
     * anything.
     */
    protected GestureDetector viewPagerGestureDetector;

    /**
     * Holds one dot per available banner, and stays empty when getAvailableBannerCount is 0 or 1.
     */
    protected List<ImageView> pageViewList;
    /**
     * Can be null, and the tap handler checks it before each call.
     */
    protected OnPromotionListener promotionListener;

    /**
     * The width argument becomes the exact width of both the strip and the pager, while the
     * heights come from the static height getters.
     */
    public SocialSharePromotionView(Context context, int width)
    {
        super(context);

        lineLeft = new View(context);
        lineRight = new View(context);

        lineLeft.setBackgroundColor(0x33DDDDDD);
        lineRight.setBackgroundColor(0x33DDDDDD);

        lineTitle = new ImageView(context);
        // The second argument is passed through to GlobalResource unchanged.
        lineTitle.setImageDrawable(GlobalResource.getDrawableForTablet("save_privodex", 240));

        overlayView = new View(context);
        overlayView.setBackgroundColor(0x4C000000);
        // Starts fully transparent, so nothing darkens the cards until the first ACTION_DOWN.
        overlayView.setAlpha(0f);

        viewPagerGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent motionEvent)
            {
                // The detector is driven by hand from the touch listener, whose own return value
                // is always false, so the return values of these callbacks do not decide whether
                // the pager gets the event.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent)
            {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent)
            {
                // The cast holds because the constructor sets a PromotionViewPagerAdapter as the
                // pager's adapter.
                PromotionViewPagerAdapter pagerAdapter = ((PromotionViewPagerAdapter) viewPager.getAdapter());

                // The tap always acts on the page that is currently selected, not on the position
                // of the touch inside the pager.
                int position = viewPager.getCurrentItem();

                if(promotionListener != null)
                {
                    // The listener is told before the activity is launched, and it receives the
                    // key string, not the view.
                    promotionListener.onPromotionViewClicked(pagerAdapter.getItem(position));
                }

                // Ignoring input is switched on here and switched off from the async task below,
                // after the 0.5f delay passed to runAsync, so each tap produces one begin call and
                // one end call.
                GlobalInteraction.beginIgnoringAllEvents();

                // getIntent returns null for an unknown key, but every key comes from
                // getAvailablePromotionNames, which only produces the four keys that getIntent
                // matches.
                GlobalControl.startActivityExternal(getIntent(pagerAdapter.getItem(position)));

                GlobalThread.runAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                }, 0.5f);

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent)
            {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                return false;
            }
        });

        // View Pager
        viewPager = new PromotionViewPager(context);
        // Keeps up to three pages on each side of the current one. With at most four cards, every
        // card stays instantiated once it has been created.
        viewPager.setOffscreenPageLimit(3);
        // Measuring before setAdapter gives the pager the width and height that instantiateItem
        // reads when it sizes and places each card.
        viewPager.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) getPromotionPagerHeight(), MeasureSpec.EXACTLY));
        // Building the adapter also increments the stored rotation counter, through
        // getAvailablePromotionNames.
        viewPager.setAdapter(new PromotionViewPagerAdapter(context));
        // Returning false lets the pager handle every event as usual, so swiping keeps working
        // while the detector and the overlay handler watch the same stream.
        viewPager.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                viewPagerGestureDetector.onTouchEvent((motionEvent));
                onViewPagerTouched(motionEvent);
                return false;
            }
        });
        // Only onPageScrolled is used, so the dots are recomputed on every scroll frame, not only
        // when a page settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                onViewPagerScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // 측정
        setMeasuredDimension(width, (int) getPromotionViewHeight());

        // 뷰 추가
        addView(overlayView);
        // Children draw in the order they are added, so the overlay added just above sits behind
        // the pager, the lines, the title and the dots.
        addView(viewPager);
        addView(lineLeft);
        addView(lineRight);
        addView(lineTitle);

        // Logs the banner count at error level each time one is constructed.
        Log.e(TAG, "getAvailableBannerCount : " + getAvailableBannerCount());

        // 페이지
        pageViewList = new ArrayList<>();
        // With a count of 0 or 1 no dots are created, and the loop in onLayout then has nothing to
        // place.
        if(getAvailableBannerCount() > 1)
        {
            // The count is recomputed on every iteration. It depends only on package checks, so it
            // does not change partway through the loop.
            for(int i = 0; i < getAvailableBannerCount(); i ++)
            {
                ImageView pageView = new ImageView(context);
                pageViewList.add(pageView);

                Log.e(TAG, "------- save pagination start");

                pageView.setImageDrawable(GlobalResource.getDrawable("save_pagination"));

                Log.e(TAG, "------- save pagination fin");

                // Dot 0 starts fully opaque to match the pager's initial item, using the same 1f
                // and 0.4f values as refreshPageView.
                if(i == 0) pageView.setAlpha(1f);
                else pageView.setAlpha(0.4f);

                addView(pageView);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // All coordinates below are local to this view, so left and top only matter through the
        // width and height they produce.
        int layoutWidth = right - left;
        int layoutHeight = bottom - top;

        // This is 0 on wide content. Otherwise it is a fifth of the shortfall; for example, a
        // marginLength of 340 against a marginRange of 300 gives (340 - 300) / 5 = 8, which moves
        // the left line's start 8 pixels toward the edge.
        float marginOffset = getMarginOffset();

        //
        // Line Left / Line Title / Line Right
        //
        int lineLeftLeft, lineLeftRight;
        int lineLeftTop, lineLeftBottom;
        int lineTitleLeft, lineTitleRight;
        int lineTitleTop, lineTitleBottom;
        int lineRightLeft, lineRightRight;
        int lineRightTop, lineRightBottom;

        // 왼쪽 선 (콘텐츠 패딩만큼 띄우기)
        lineLeftLeft = (int) (getLineMarginLength() - marginOffset);
        // Centres the line within the first getLineTop pixels. For example, a top of 8 and a
        // height of 1 give (8 - 1) / 2 = 3.5, truncated to 3, with the bottom at 4.
        lineLeftTop = (int) ((getLineTop() - getLineHeight()) / 2f);
        lineLeftBottom = lineLeftTop + (int) getLineHeight();

        // 타이틀 이미지
        lineTitleLeft = (layoutWidth - getLineTitleWidth()) / 2;
        lineTitleTop = 0;
        lineTitleRight = lineTitleLeft + getLineTitleWidth();
        lineTitleBottom = getLineTitleHeight();

        // 오른쪽 선
        lineRightRight = layoutWidth - lineLeftLeft;
        lineRightTop = lineLeftTop;
        lineRightBottom = lineLeftBottom;

        // Layout
        lineLeftRight = lineTitleLeft;
        lineRightLeft = lineTitleRight;

        lineTitle.layout(lineTitleLeft, lineTitleTop, lineTitleRight, lineTitleBottom);
        lineLeft.layout(lineLeftLeft, lineLeftTop, lineLeftRight, lineLeftBottom);
        lineRight.layout(lineRightLeft, lineRightTop, lineRightRight, lineRightBottom);

        // Covers from the top of the lines to the bottom, including the whole pager area.
        overlayView.layout(0, lineLeftTop, layoutWidth, layoutHeight);

        //
        // 뷰 페이저
        //

        int viewPagerWidth = viewPager.getMeasuredWidth();
        int viewPagerHeight = viewPager.getMeasuredHeight();

        // Anchored to the bottom edge at its measured height, with its width taken from the
        // constructor's measurement, not from the current layout width.
        viewPager.layout(0, layoutHeight - viewPagerHeight, viewPagerWidth, layoutHeight);
        // Runs on every layout pass, so the pager rechecks its pages after each placement.
        viewPager.getAdapter().notifyDataSetChanged();

        //
        // 페이지 뷰
        //
        int pageViewLeft;
        int pageViewTop;
        int pageViewLength = getPageViewLength();
        // Each dot takes one length and is followed by a gap of one length, so consecutive left
        // edges are two lengths apart.
        int pageViewMargin = pageViewLength * 2;

        // The row of n dots spans (2n - 1) lengths and is centred. For example, 3 dots of length 3
        // in a width of 1080 give a row of 15 starting at 532, with dots at 532, 538 and 544.
        pageViewLeft = (layoutWidth - (pageViewList.size() * 2 - 1) * pageViewLength) / 2;
        // Measured up from the bottom edge, so the dots sit inside the lower part of the pager.
        pageViewTop = layoutHeight - getPagePaddingOffsetY();

        // 개별 페이지 뷰
        for(int i = 0; i < pageViewList.size(); i ++)
        {
            ImageView pageView = pageViewList.get(i);
            pageView.layout(pageViewLeft, pageViewTop, pageViewLeft + pageViewLength, pageViewTop + pageViewLength);
            pageViewLeft += pageViewMargin;
        }
    }

    public static boolean getAvailablePromotionView()
    {
        // True whenever at least one banner is counted, which can only happen in external mode.
        return getAvailableBannerCount() > 0;
    }

    /**
     * Outside external mode the result is always 0. Otherwise it starts at 3 if the first package
     * checked is installed, or 4 if it is not, and subtracts 1 for each of the other three
     * packages that is installed. The result therefore ranges from 0, when all four are installed,
     * to 4, when none is.
     */
    public static int getAvailableBannerCount()
    {
        int count = 0;

        // 외부 모드 (배너 모드)
        if(GlobalFeature.isAppExternalMode())
        {
            // 일반 모드
            if(GlobalFeature.getInstalledPackage(GlobalFeature.getPicsPlayPackageName()))
            {
                count += 3;
            }
            else
            {
                count += 4;
            }

            if(GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName()))
            {
                count -= 1;
            }

            if(GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName()))
            {
                count -= 1;
            }

            if(GlobalFeature.getInstalledPackage(GlobalFeature.getVideoLabPackageName()))
            {
                count -= 1;
            }
        }

        return count;
    }


    public static float getPromotionViewHeight()
    {
        // On tablets the phone base of 82 is multiplied by the tablet scale ratio, while phones
        // use 74 unscaled.
        if(GlobalDevice.getScreenType().isTablet())
        {
            return GlobalResource.getPx(82) * SocialShareView.getTabletScaleRatio();
        }
        else
        {
            return GlobalResource.getPx(74);
        }
    }

    public static float getPromotionPagerHeight()
    {
        if(GlobalDevice.getScreenType().isTablet())
        {
            // The base of 66 is the same on both device types, and only tablets scale it.
            return GlobalResource.getPx(66) * SocialShareView.getTabletScaleRatio();
        }
        else
        {
            return GlobalResource.getPx(66);
        }
    }

    /**
     * Returns how far to pull content toward the edges when the available width is smaller than
     * the reference length. It returns 0 when there is room, and otherwise a fifth of the
     * difference.
     */
    protected static float getMarginOffset()
    {
        float marginLength = 0;
        float marginRange = 0;

        if(GlobalDevice.getScreenType().isTablet())
        {
            marginLength = GlobalResource.getPx(420) * SocialShareView.getTabletScaleRatio();
            // On tablets the reference length is scaled up by the ratio and the content width is
            // scaled down by it, so both sides are compared in the same units.
            marginRange = GlobalDevice.getContentSize().width / SocialShareView.getTabletScaleRatio();
        }
        else
        {
            marginLength = GlobalResource.getPx(340);
            marginRange = GlobalDevice.getContentSize().width - GlobalResource.getPx(20);
        }

        if(marginLength < marginRange)
        {
            return 0;
        }
        else
        {
            // For example, a marginLength of 420 against a marginRange of 400 gives 20 / 5 = 4.
            return (marginLength - marginRange) / 5f;
        }
    }

    /**
     * Uses the phone figures on every device and shrinks the base of 22 by the same fifth of the
     * shortfall. For example, 340 against 300 gives 22 - 8 = 14.
     */
    protected static float getLineMarginWidth()
    {
        float marginLength = GlobalResource.getPx(340);
        float marginRange = GlobalDevice.getContentSize().width - GlobalResource.getPx(20);
        float marginBase = GlobalResource.getPx(22);

        if(marginLength < marginRange)
        {
            return marginBase;
        }
        else
        {
            return marginBase - (marginLength - marginRange) / 5f;
        }
    }

    protected float getLineTop()
    {
        if(GlobalDevice.getScreenType().isTablet())
        {
            // The tablet branch rounds to an integer pixel before scaling, so the result can be
            // fractional.
            return GlobalResource.getPxInt(8) * SocialShareView.getTabletScaleRatio();
        }
        else
        {
            return GlobalResource.getPx(8);
        }
    }

    /**
     * Keeps the hairline at least one pixel thick. For example, a scaled value of 0.75 returns 1.
     */
    private static float getLineHeight()
    {
        float result = GlobalResource.getPx(0.5f);
        if(GlobalDevice.getScreenType().isTablet())
        {
            result *= SocialShareView.getTabletScaleRatio();
        }
        if(result < 1f)
        {
            return 1f;
        }
        else
        {
            return result;
        }
    }

    protected float getLineMarginLength()
    {
        if(GlobalDevice.getScreenType().isTablet())
        {
            // On tablets the scaled value is truncated to a whole pixel even though the method
            // returns a float.
            return (int) (GlobalResource.getPxInt(22) * SocialShareView.getTabletScaleRatio());
        }
        else
        {
            return GlobalResource.getPx(22);
        }
    }

    /**
     * Like the size getters that follow, the tablet branch scales the integer pixel base by the
     * tablet ratio and truncates the result, while the phone branch returns the unscaled base.
     */
    protected int getLineTitleWidth()
    {
        if(GlobalDevice.getScreenType().isTablet())
        {
            return (int) (GlobalResource.getPxInt(98) * SocialShareView.getTabletScaleRatio());
        }
        else
        {
            return GlobalResource.getPxInt(98);
        }
    }

    protected int getLineTitleHeight()
    {
        if(GlobalDevice.getScreenType().isTablet())
        {
            return (int) (GlobalResource.getPxInt(8) * SocialShareView.getTabletScaleRatio());
        }
        else
        {
            return GlobalResource.getPxInt(8);
        }
    }

    protected int getPagePaddingOffsetY()
    {
        if(GlobalDevice.getScreenType().isTablet())
        {
            return (int) (GlobalResource.getPxInt(16) * SocialShareView.getTabletScaleRatio());
        }
        else
        {
            // Phones use a smaller base of 13 against the tablet base of 16, not just the unscaled
            // value.
            return GlobalResource.getPxInt(13);
        }
    }

    protected int getPageViewLength()
    {
        if(GlobalDevice.getScreenType().isTablet())
        {
            return (int) (GlobalResource.getPxInt(3) * SocialShareView.getTabletScaleRatio());
        }
        else
        {
            return GlobalResource.getPxInt(3);
        }
    }

    //----------------------------------------------------------------------------------------------
    // 프로모션 페이저 어댑터
    //----------------------------------------------------------------------------------------------

    public class PromotionViewPagerAdapter extends PagerAdapter
    {
        /**
         * Fixed at construction, so cards do not change if packages are installed while this
         * adapter exists.
         */
        protected List<String> promotionNames;

        /**
         * Each construction reads and increments the stored counter, so two adapters built in a
         * row start on different cards whenever there are at least two.
         */
        public PromotionViewPagerAdapter(Context context)
        {
            promotionNames = getAvailablePromotionNames(context);
        }

        /**
         * Places each card by hand at x = width × position inside the container, and returns the
         * key string as the page object.
         */
        public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // For example, a width of 1080 at position 2 gives x = 2160.
            int x = container.getMeasuredWidth() * position;
            String promotionName = promotionNames.get(position);

            PromotionView promotionView = new PromotionView(container.getContext(), promotionName);

            // The tag is the same String instance that is returned below, which is what the
            // identity checks in destroyItem and isViewFromObject depend on.
            promotionView.setTag(promotionName);
            // Inserting at index 0 puts the newest card first among the container's children.
            container.addView(promotionView, 0);

            promotionView.measure(
                    MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY));

            promotionView.layout(x, 0, x + container.getMeasuredWidth(), container.getMeasuredHeight());

            return promotionName;
        }

        /**
         * Looks up the child at the page's position and removes it only when its tag is the very
         * object returned for that page.
         */
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            PromotionView promotionView = (PromotionView) container.getChildAt(position);

            if(promotionView.getTag() == object)
            {
                container.removeView(promotionView);
            }
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            // Compares with == on purpose, because the tag and the key are the same object from
            // instantiateItem.
            return view.getTag() == object;
        }

        @Override
        public int getCount()
        {
            return promotionNames.size();
        }

        /**
         * The tap handler uses this to turn the current item into the key it passes to the
         * listener and to getIntent.
         */
        public String getItem(int position)
        {
            return promotionNames.get(position);
        }
    }

    //----------------------------------------------------------------------------------------------
    // 프로모션 뷰 페이저
    //----------------------------------------------------------------------------------------------

    public class PromotionViewPager extends ViewPager
    {
        public PromotionViewPager(@NonNull Context context)
        {
            super(context);
        }
    }

    //----------------------------------------------------------------------------------------------
    // 프로모션 뷰
    //----------------------------------------------------------------------------------------------

    public class PromotionView extends ViewGroup
    {
        private ImageView iconView;
        private ImageView adIconView;
        private Size adIconSize;
        /**
         * Field initializers run before the constructor body, so iconLength is already set when
         * the icon is measured below.
         */
        private int iconLength = getIconLength();

        private ControlTextView titleTextView;
        private ControlTextView downloadTextView;
        /**
         * Holds the text width from the last measurement. Starting at 0 makes the first layout
         * with a nonzero width measure both text views.
         */
        private int textViewWidth = 0;

        /**
         * The icon and the ad badge are measured once here at fixed sizes, while the two text
         * views are measured later in onLayout, once their width is known.
         */
        public PromotionView(Context context, String promotionName)
        {
            super(context);

            // 아이콘 뷰
            iconView = new ImageView(context);
            // getDrawable returns null for unknown keys, but the keys here always come from the
            // adapter's list.
            iconView.setImageDrawable(getDrawable(promotionName));
            iconView.measure(MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY));

            // AD 아이콘
            adIconSize = getAdIconSize();
            adIconView = new ImageView(context);
            // The badge uses the same drawable on every card.
            adIconView.setImageDrawable(getAdDrawable());
            adIconView.measure(MeasureSpec.makeMeasureSpec(adIconSize.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(adIconSize.getHeight(), MeasureSpec.EXACTLY));

            // 타이틀
            titleTextView = new ControlTextView(context);
            titleTextView.setTypeface(getDefaultTypeface());
            titleTextView.setText(getTitle(promotionName));
            titleTextView.setTextColor(0xFFE5E5E5);
            // The sizes from the getters below are in density-independent units because
            // COMPLEX_UNIT_DIP is passed here.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
            titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Turning off font padding keeps the glyphs inside the short, fixed-height box that
            // onLayout assigns.
            titleTextView.setIncludeFontPadding(false);

            // 설명
            downloadTextView = new ControlTextView(context);
            downloadTextView.setTypeface(getDefaultTypeface());
            downloadTextView.setText(GlobalResource.getString("download_now"));
            downloadTextView.setTextColor(0xFF40B1DD);
            downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDownloadTextSize());
            downloadTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            downloadTextView.setIncludeFontPadding(false);

            // 추가
            addView(iconView);
            // The badge is added after the icon, so it draws over the icon where the two overlap.
            addView(adIconView);
            addView(titleTextView);
            addView(downloadTextView);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            // Shifts the icon, and through it the title and download text, toward the left edge
            // when getMarginOffset reports a shortfall.
            float marginOffset = getMarginOffset();

            // 아이콘
            int iconLeft;
            int iconRight;
            int iconTop;
            int iconBottom;

            // AD 아이콘
            int adIconLeft;
            int adIconRight;
            int adIconTop;
            int adIconBottom;

            // 타이틀
            int titleLeft;
            int titleRight;
            int titleTop;
            int titleBottom;

            // 다운로드
            int downloadLeft;
            int downloadRight;
            int downloadTop;
            int downloadBottom;

            // 아이콘
            iconTop = (int) ((bottom - top - iconLength) / 2f - getIconPaddingOffsetY());
            // Centres the icon vertically and raises it by getIconPaddingOffsetY. For example, a
            // height of 66, an icon of 34 and an offset of 2 give a top of 14 and a bottom of 48.
            iconBottom = iconTop + iconLength;
            iconLeft = (int) (getIconPaddingOffsetX() - marginOffset);
            iconRight = iconLeft + iconLength;

            iconView.layout(iconLeft, iconTop, iconRight, iconBottom);

            // AD 아이콘
            adIconLeft = (int) (iconLeft - getAdIconPaddingOffsetX());
            adIconTop = iconTop;
            adIconRight = adIconLeft + adIconSize.getWidth();
            adIconBottom = adIconTop + adIconSize.getHeight();

            adIconView.layout(adIconLeft, adIconTop, adIconRight, adIconBottom);

            // 공통
            titleLeft = iconRight + getTitlePaddingOffsetX();
            // Measured from this card's own width, so the text area shrinks as the icon moves
            // right.
            titleRight = right - left - getTitleRight();
            titleTop = iconTop + getTitleTop();
            titleBottom = titleTop + getTitleLength();

            downloadLeft = titleLeft;
            downloadRight = titleRight;
            // Anchored to the icon's bottom edge, rising by getDownloadTop. For example, an icon
            // bottom of 48 with a value of 15 gives a top of 33, and a height of 14 brings the
            // bottom to 47.
            downloadTop = iconBottom - getDownloadTop();
            downloadBottom = downloadTop + getDownloadLength();

            // 텍스트 뷰 최적화
            if(textViewWidth != (titleRight - titleLeft))
            {
                // Skips measuring on repeat layouts at the same width. If the width is 0 on the
                // first pass, it matches the initial value and no measurement takes place.
                textViewWidth = titleRight - titleLeft;

                titleTextView.measure(
                        MeasureSpec.makeMeasureSpec(titleRight - titleLeft, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(titleBottom - titleTop, MeasureSpec.EXACTLY));
                titleTextView.adjustTextSingleLine();

                downloadTextView.measure(
                        MeasureSpec.makeMeasureSpec(textViewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(downloadBottom - downloadTop, MeasureSpec.EXACTLY));
                downloadTextView.adjustTextSingleLine();
            }

            // Both text views are placed on every pass, even when they were not measured again.
            titleTextView.layout(titleLeft, titleTop, titleRight, titleBottom);
            downloadTextView.layout(downloadLeft, downloadTop, downloadRight, downloadBottom);
        }

        private int getIconPaddingOffsetX()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return (int) (GlobalResource.getPxInt(53) * SocialShareView.getTabletScaleRatio());
            }
            else
            {
                return GlobalResource.getPxInt(36);
            }
        }

        private float getIconPaddingOffsetY()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                // On tablets the ratio scales only the extra 2, not the base 4. For example, a
                // ratio of 1.5 gives 4 + 3 = 7.
                return GlobalResource.getPx(4) + SocialShareView.getTabletScaleRatio() * GlobalResource.getPx(2);
            }
            else
            {
                return GlobalResource.getPx(2);
            }
        }

        private float getAdIconPaddingOffsetX()
        {
            // The same on both device types, and never scaled.
            return GlobalResource.getPx(3);
        }

        private int getTitlePaddingOffsetX()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return (int) (GlobalResource.getPxInt(17) * SocialShareView.getTabletScaleRatio());
            }
            else
            {
                return GlobalResource.getPxInt(11);
            }
        }

        private int getIconLength()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return (int) (GlobalResource.getPxInt(34) * SocialShareView.getTabletScaleRatio());
            }
            else
            {
                return GlobalResource.getPxInt(34);
            }
        }

        private int getTitleLength()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return (int) (GlobalResource.getPxInt(20) * SocialShareView.getTabletScaleRatio());
            }
            else
            {
                return GlobalResource.getPxInt(20);
            }
        }

        private int getDownloadLength()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return (int) (GlobalResource.getPxInt(14) * SocialShareView.getTabletScaleRatio());
            }
            else
            {
                return GlobalResource.getPxInt(14);
            }
        }

        private int getTitleRight()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return (int) (GlobalResource.getPxInt(15) * SocialShareView.getTabletScaleRatio());
            }
            else
            {
                return GlobalResource.getPxInt(15);
            }
        }

        private int getTitleTop()
        {
            // Never scaled, so the title sits one pixel below the icon top on every device.
            return GlobalResource.getPxInt(1);
        }

        private int getDownloadTop()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return (int) (GlobalResource.getPxInt(15) * SocialShareView.getTabletScaleRatio());
            }
            else
            {
                return GlobalResource.getPxInt(15);
            }
        }

        private float getTitleTextSize()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                // The dp size is multiplied on tablets. For example, a ratio of 1.5 gives 19.5.
                return 13f * SocialShareView.getTabletScaleRatio();
            }
            else
            {
                return 13;
            }
        }

        private float getDownloadTextSize()
        {
            if(GlobalDevice.getScreenType().isTablet())
            {
                return 9f * SocialShareView.getTabletScaleRatio();
            }
            else
            {
                return 9;
            }
        }

        private Size getAdIconSize()
        {
            // The badge size is not scaled on tablets.
            return new Size(GlobalResource.getPxInt(13), GlobalResource.getPxInt(8));
        }

        private Typeface getDefaultTypeface()
        {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }

    //----------------------------------------------------------------------------------------------
    // 이벤트
    //----------------------------------------------------------------------------------------------

    public interface OnPromotionListener
    {
        /**
         * Called with the key string of the tapped card, before its activity is started.
         */
        public void onPromotionViewClicked(String promotionName);
    };

    /**
     * Ignores all three arguments and recomputes every dot from the pager's current item.
     */
    public void onViewPagerScrolled(int position, final float positionOffset, int positionOffsetPixels)
    {
        refreshPageView();
    }

    public void onViewPagerTouched(final MotionEvent motionEvent)
    {
        // Only down, up and cancel change the overlay, so move events leave it as it is.
        final int eventType = motionEvent.getActionMasked();

        if(eventType == MotionEvent.ACTION_DOWN)
        {
            overlayView.setAlpha(1f);
        }
        else if(eventType == MotionEvent.ACTION_UP || eventType == MotionEvent.ACTION_CANCEL)
        {
            overlayView.setAlpha(0f);
        }
    }

    //----------------------------------------------------------------------------------------------
    // 프로모션 setter
    //----------------------------------------------------------------------------------------------

    public void setOnPromotionListener(OnPromotionListener listener)
    {
        // Passing null clears the listener, and taps then only launch the activity.
        promotionListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    // 페이지 뷰 갱신
    //----------------------------------------------------------------------------------------------

    protected void refreshPageView()
    {
        // Loops over the dots, not the pager's pages, so it does nothing when there are no dots.
        for(int i = 0; i < pageViewList.size(); i ++)
        {
            ImageView pageView = pageViewList.get(i);

            if(i == viewPager.getCurrentItem())
            {
                pageView.setAlpha(1f);
            }
            else
            {
                pageView.setAlpha(0.4f);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 기타
    //----------------------------------------------------------------------------------------------

    public static List<String> getAvailablePromotionNames(Context context)
    {
        // Outside external mode this returns an empty list and never touches the preferences.
        List<String> promotionNames = new ArrayList<>();

        // MOLDIV / VideoLab / RookieCam / PicsPlay
        if(GlobalFeature.isAppExternalMode())
        {
            // 쉐어 프로모션 창이 열린 횟수 가져오기
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The counter starts at 0 when the key has never been written.
            int promotionNameCount = sharedPreferences.getInt("promotionNameCount", 0);

            // 다음 쉐어 프로모션 창이 열릴 때 참고할 것이기 때문에 한 번 열릴 때마다 증가 시킴
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written with a synchronous commit before the list is built, so the next call sees
            // the incremented value. The boolean result of commit is not checked.
            editor.putInt("promotionNameCount", promotionNameCount +1);
            editor.commit();

            // 설치되지 않은 앱 목록
            if(!GlobalFeature.getAppPackageName().equals(GlobalFeature.getMoldivPackageName()))
            {
                if(!GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName()))
                {
                    promotionNames.add("moldiv");
                }
            }

            if(!GlobalFeature.getAppPackageName().equals(GlobalFeature.getVideoLabPackageName()))
            {
                if(!GlobalFeature.getInstalledPackage(GlobalFeature.getVideoLabPackageName()))
                {
                    promotionNames.add("videolab");
                }
            }

            if(!GlobalFeature.getAppPackageName().equals(GlobalFeature.getRookieCamPackageName()))
            {
                if(!GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName()))
                {
                    promotionNames.add("rookie");
                }
            }

            if(!GlobalFeature.getAppPackageName().equals(GlobalFeature.getPicsPlayPackageName()))
            {
                if(!GlobalFeature.getInstalledPackage(GlobalFeature.getPicsPlayPackageName()))
                {
                    promotionNames.add("picsplay");
                }
            }

            // 사이즈 구하기
            int dataSize = promotionNames.size();
            // One slot more than the data size, because CircularQueue keeps a slot empty to tell a
            // full queue from an empty one.
            int dataMax = promotionNames.size() + 1;

            // 안전장치
            if(dataSize <= 0)
            {
                // Returning here also keeps the modulo below from dividing by zero.
                return promotionNames;
            }

            // 큐 생성
            CircularQueue circularQueue = new CircularQueue(dataMax);

            // 카운트에 따른 큐 집어넣기
            for(int i = 0; i < promotionNames.size(); i++)
            {
                // Rotates the list by the counter. For example, three keys [a, b, c] with a count
                // of 4 start at 4 % 3 = 1 and enqueue b, c, a.
                int index = promotionNameCount % dataSize;
                index += i;
                index = index % dataSize;
                circularQueue.enqueue(promotionNames.get(index));
                circularQueue.toString();
            }

            // 큐를 새 리스트에 저장하기
            promotionNames = new ArrayList<>();

            // Dequeuing returns keys in the same order they were enqueued, so the new list is the
            // rotated list.
            for(int i = 0; i < dataSize; i++)
            {
                promotionNames.add(circularQueue.dequeue());
                circularQueue.toString();
            }
        }

        return promotionNames;
    }

    /**
     * Maps each of the four keys to a string resource, and returns null for any other value.
     */
    public static String getTitle(String name)
    {
        if(name.equals("picsplay"))
        {
            return GlobalResource.getString("settings_picsplay");
        }
        else if(name.equals("moldiv"))
        {
            return GlobalResource.getString("settings_moldiv");
        }
        else if(name.equals("rookie"))
        {
            return GlobalResource.getString("settings_rookie_cam");
        }
        else if(name.equals("videolab"))
        {
            return GlobalResource.getString("settings_moldiv_videolab");
        }
        else
        {
            return null;
        }
    }

    /**
     * Maps each key to its icon drawable, and returns null for any other value.
     */
    public static Drawable getDrawable(String name)
    {
        if(name.equals("picsplay"))
        {
            return GlobalResource.getDrawable("save_picsplay_i");
        }
        else if(name.equals("moldiv"))
        {
            return GlobalResource.getDrawable("save_moldiv_i");
        }
        else if(name.equals("rookie"))
        {
            return GlobalResource.getDrawable("save_rookie_i");
        }
        else if(name.equals("videolab"))
        {
            return GlobalResource.getDrawable("save_videolab_i");
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns a fixed label for each key, and null for any other value.
     */
    public static String getLogName(String name)
    {
        if(name.equals("picsplay"))
        {
            return "PicsPlay";
        }
        else if(name.equals("moldiv"))
        {
            return "Moldiv";
        }
        else if(name.equals("rookie"))
        {
            return "RookieCam";
        }
        else if(name.equals("videolab"))
        {
            return "MoldivVideoLab";
        }
        else
        {
            return null;
        }
    }

    public static Intent getIntent(String name)
    {
        GlobalFeature.ServiceMode serviceMode;

        // One service mode is replaced by another before the lookup, so both modes resolve to the
        // same path.
        if(GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.SAMSUNG)
        {
            serviceMode = GlobalFeature.ServiceMode.GOOGLE;
        }
        else
        {
            serviceMode = GlobalFeature.getAppServiceMode();
        }

        // Each known key gets an ACTION_VIEW intent for the URI that GlobalFeature returns, and
        // any other key gets null.
        if(name.equals("picsplay"))
        {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getPicsPlayPath(serviceMode)));
        }
        else if(name.equals("moldiv"))
        {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getMoldivPath(serviceMode)));
        }
        else if(name.equals("rookie"))
        {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getRookieCamPath(serviceMode)));
        }
        else if(name.equals("videolab"))
        {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getVideoLabPath(serviceMode)));
        }
        else
        {
            return null;
        }
    }

    public static Drawable getAdDrawable()
    {
        // Shared by every card's ad badge.
        return GlobalResource.getDrawable("save_ad");
    }

    //----------------------------------------------------------------------------------------------
    // 원형 큐
    //----------------------------------------------------------------------------------------------

    public static class CircularQueue
    {
        /**
         * mFront points at the slot just before the oldest element and mRear at the newest, so a
         * queue of size n holds at most n - 1 items.
         */
        private int mMaxSize;
        private String[] mQueue;
        private int mFront = 0;
        private int mRear = 0;

        /**
         * For example, a size of 4 gives room for three items.
         */
        public CircularQueue(int size)
        {
            mMaxSize = size;
            mQueue = new String[size];
        }

        /**
         * Moves mRear forward and then stores the item, so slot 0 stays unused on the first pass.
         * When the queue is full, the item is dropped without any signal.
         */
        public void enqueue(String data)
        {
            if(!isFull())
            {
                mRear = (mRear + 1) % mMaxSize;
                mQueue[mRear] = data;
            }
        }

        /**
         * Returns null when the queue is empty. Otherwise it advances mFront and returns the item
         * it now points at.
         */
        public String dequeue()
        {
            if(isEmpty())
            {
                return null;
            }
            mFront = (mFront + 1) % mMaxSize;
            return mQueue[mFront];
        }

        /**
         * The indices are equal only when every stored item has been dequeued.
         */
        public boolean isEmpty()
        {
            if(mFront == mRear)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * For example, with a size of 4 and mFront at 0, three enqueues bring mRear to 3, and (3 +
         * 1) % 4 = 0 marks the queue as full.
         */
        public boolean isFull()
        {
            if((mRear + 1) % mMaxSize == mFront)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Shows the whole backing array, including slots that have already been dequeued.
         */
        public String toString()
        {
            return "CircularQueue{" +
                    "mMaxSize=" + mMaxSize +
                    ", mFront=" + mFront +
                    ", mRear=" + mRear +
                    ", mQueue=" + Arrays.toString(mQueue) +
                    '}';
        }
    }
}
