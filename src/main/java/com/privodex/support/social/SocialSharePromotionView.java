/*
 * Shows a promotion strip of other apps, built as a ViewGroup with a thin divider line, a title
 * image, a swipeable pager of promotion pages, pagination dots and a dimming overlay, all placed
 * by hand in onLayout. At construction the pager adapter asks getAvailablePromotionNames for the
 * keys to show; that call also advances a counter in shared preferences, so each new strip starts
 * the rotation one key later. A single tap on the pager reports the current key to the
 * OnPromotionListener, then opens that key's Intent while all interaction is briefly blocked.
 * Touches also drive the overlay, and scroll callbacks refresh the dots. Every size comes from
 * static getters that scale phone values by SocialShareView's tablet ratio.
 */
package com.privodex.support.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sizes itself in the constructor and places every child in onLayout, so each child's position
 * depends on the getters below and on the pager's own measured size.
 */
public class SocialSharePromotionView extends ViewGroup {

    protected static final String TAG = "SharePromoView";

    protected OnPromotionListener promotionListener;

    protected View overlayView, lineLeft, lineRight;
    protected ImageView lineTitle;

    protected PromotionViewPager viewPager;
    protected GestureDetector viewPagerGestureDetector;

    protected List<ImageView> pageViewList;

    /**
     * viewWidth fixes both the pager's measured width and this view's measured width, so a
     * different width needs a new instance.
     */
    public SocialSharePromotionView(Context context, int viewWidth) {
        super(context);

        // Lines
        {
            lineLeft = new View(context);
            lineRight = new View(context);

            // Both divider halves share one faint colour so they read as a single line broken by
            // the title image.
            lineLeft.setBackgroundColor(0x33DDDDDD);
            lineRight.setBackgroundColor(0x33DDDDDD);

            lineTitle = new ImageView(context);
            lineTitle.setImageDrawable(GlobalResource.getDrawableForTablet("save_privodex", 240));

            // The overlay starts fully transparent and only becomes visible while a finger is down
            // on the pager (see onViewPagerTouched).
            overlayView = new View(context);
            overlayView.setBackgroundColor(0x4C000000);
            overlayView.setAlpha(0.0f);
        }

        // The detector gets every pager touch from the OnTouchListener below; only onSingleTapUp
        // acts, so swipes and long presses launch nothing.
        viewPagerGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // The page under the tap is taken from getCurrentItem at the moment of the tap,
                // and the same index is used for both the listener and the Intent.
                int currentItem = viewPager.getCurrentItem();

                PromotionViewPagerAdapter adapter = (PromotionViewPagerAdapter) viewPager.getAdapter();

                if (promotionListener != null) {
                    promotionListener.onPromotionViewClicked(adapter.getItem(currentItem));
                }

                // Input is blocked before the external activity starts, so a second tap can't
                // launch it twice; the Runnable passed to AppThread.runAsync with a 0.5 delay
                // turns it back on.
                GlobalInteraction.beginIgnoringAllEvents();

                GlobalControl.startActivityExternal(getIntent(adapter.getItem(currentItem)));

                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                }, 0.5f);

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        viewPager = new PromotionViewPager(context);
        // Keeping three pages on each side alive means every promotion page is built once and kept
        // in the container, since getAvailablePromotionNames returns at most three keys.
        viewPager.setOffscreenPageLimit(3);
        // The pager is measured here once and never again; onLayout reads
        // getMeasuredWidth/getMeasuredHeight from this call, and the adapter sizes each page from
        // the same measured values.
        viewPager.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) getPromotionPagerHeight(), MeasureSpec.EXACTLY));
        viewPager.setAdapter(new PromotionViewPagerAdapter(context));
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                viewPagerGestureDetector.onTouchEvent(event);

                onViewPagerTouched(event);

                // Returning false lets the ViewPager still handle the event itself, so swiping
                // keeps working while the detector and overlay only observe.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll callbacks arrive many times per swipe; each one re-applies the dot alphas
                // from the current item.
                onViewPagerScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the view's own size up front, from viewWidth and getPromotionViewHeight, before any
        // parent measure pass.
        setMeasuredDimension(viewWidth, (int) getPromotionViewHeight());

        // Children are added in drawing order: the overlay first so it lies behind the pager, then
        // the lines and title on top.
        addView(overlayView);
        addView(viewPager);
        addView(lineLeft);
        addView(lineRight);
        addView(lineTitle);

        Log.e(TAG, "getAvailableBannerCount : " + getAvailableBannerCount());

        pageViewList = new ArrayList<>();
        // Dots are made only when more than one banner is counted; with zero or one, pageViewList
        // stays empty and the pagination loop in onLayout places nothing.
        if (getAvailableBannerCount() > 1) {
            for (int i = 0; i < getAvailableBannerCount(); i++) {
                ImageView pageView = new ImageView(context);
                pageViewList.add(pageView);

                Log.e(TAG, "------- save pagination start");
                pageView.setImageDrawable(GlobalResource.getDrawable("save_pagination"));
                Log.e(TAG, "------- save pagination fin");

                // The first dot starts highlighted because the pager opens on item 0.
                if (i == 0) pageView.setAlpha(1.0f);
                else        pageView.setAlpha(0.4f);

                addView(pageView);
            }
        }
    }

    // Android Custom Function : override
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // dw and dh are this view's own width and height, so every child below is placed relative
        // to this view's top-left corner.
        int dw = r - l;
        int dh = b - t;

        float lineOffset = getMarginOffset();

        // Line Layout
        {
            // Centres the hairline inside the band of height getLineTop; for example a top of 8
            // and a line height of 1 gives (8 - 1) / 2 = 3.5, cut to 3.
            int topOffset = (int) ((getLineTop() - getLineHeight()) / 2);

            // The left line starts at the margin minus the narrow-screen offset, and the right
            // line ends at the mirror point dw - lineLeft, so both halves are symmetric around the
            // title.
            int lineLeft     = (int) (getLineMarginLength() - lineOffset);
            // The title image is centred horizontally; the two line halves then run from the
            // margins up to its left and right edges.
            int lineCenterLeft = (((dw - getLineTitleWidth()) / 2) - 0);
            int lineCenterRight = lineCenterLeft + getLineTitleWidth();
            int lineRight    = dw - lineLeft;

            this.lineTitle.layout(lineCenterLeft, 0, lineCenterRight, getLineTitleHeight());
            this.lineLeft.layout(lineLeft, topOffset, lineCenterLeft, topOffset + (int) getLineHeight());
            this.lineRight.layout(lineCenterRight, topOffset, lineRight, topOffset + (int) getLineHeight());

            // The overlay covers everything from the line band down to the bottom, so the
            // pressed-state dimming spans the whole strip below the title.
            this.overlayView.layout(0, topOffset, dw, dh);
        }

        // ViewPager Layout
        {
            int viewPagerWidth = viewPager.getMeasuredWidth();
            int viewPagerHeight = viewPager.getMeasuredHeight();

            // The pager sits flush with the bottom edge; the space above it holds the title line.
            this.viewPager.layout(0, dh - viewPagerHeight, viewPagerWidth, dh);
            // Notifying the adapter on every layout makes the pager re-query getCount and the page
            // objects after the size settles.
            this.viewPager.getAdapter().notifyDataSetChanged();
        }

        // Pagination Layout
        {
            int viewLength = getPageViewLength();
            // Dots and gaps have the same length L, so n dots take (2n - 1) * L; with dw 300, n 2
            // and L 3 the row is 9 wide and starts at (300 - 9) / 2 = 145, giving dots at 145 and
            // 151.
            int offset = ((dw - ((pageViewList.size() * 2 - 1) * viewLength)) / 2);
            // The dot row is placed a fixed padding up from the bottom edge, so it overlaps the
            // lower part of the pager.
            int topOffset = dh - getPagePaddingOffsetY();
            for (int i = 0; i < pageViewList.size(); i++) {
                ImageView pageView = pageViewList.get(i);
                pageView.layout(offset, topOffset, offset + viewLength, topOffset + viewLength);

                offset += 2 * viewLength;
            }
        }
    }

    /**
     * Gives press feedback: the overlay is shown on the first finger down and hidden on release or
     * cancel, and other actions such as moves leave it as is.
     */
    public void onViewPagerTouched(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                overlayView.setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                overlayView.setAlpha(0.0f);
                break;
        }
    }

    public void onViewPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshPageView();
    }

    /**
     * Highlights the dot whose index equals the pager's current item and dims the rest to 0.4, so
     * the highlight changes when the current item changes, not gradually with the scroll fraction.
     */
    protected void refreshPageView() {
        for (int i = 0; i < pageViewList.size(); i++) {
            ImageView pageView = pageViewList.get(i);
            if (i == viewPager.getCurrentItem()) {
                pageView.setAlpha(1.0f);
            } else {
                pageView.setAlpha(0.4f);
            }
        }
    }

    // Getter
    protected static float getMarginOffset() {
        // Subtracting 20 from the content width leaves a side margin before comparing it with the
        // 340 design width.
        float baseWidth = GlobalResource.getPx(340.0f);
        float screenWidth = GlobalFeature.getContentSize().width - GlobalResource.getPx(20.0f);

        // On tablets the design width grows to 420 scaled by the tablet ratio, and the content
        // width is divided by the same ratio before the comparison.
        if (GlobalFeature.getScreenType().isTablet()) {
            baseWidth = GlobalResource.getPx(420.0f) * SocialShareView.getTabletScaleRatio();
            screenWidth = GlobalFeature.getContentSize().width / SocialShareView.getTabletScaleRatio();
        }

        // Returns 0 when the content is wider than the design width; otherwise one fifth of the
        // shortfall, so a screen width of 300 against a base of 340 gives an offset of 8, which
        // pulls the lines and icons inward.
        return (baseWidth < screenWidth) ? 0.0f : ((baseWidth - screenWidth) / 5.0f);
    }

    /**
     * Uses the same shortfall rule as getMarginOffset but subtracts it from a 22 margin; with the
     * 300 vs 340 example the margin becomes 22 - 8 = 14.
     */
    protected static float getLineMarginWidth() {
        float baseWidth = GlobalResource.getPx(340.0f);
        float screenWidth = GlobalFeature.getContentSize().width - GlobalResource.getPx(20.0f);
        float marginWidth = GlobalResource.getPx(22.0f);

        return (baseWidth < screenWidth) ? marginWidth : (marginWidth - (baseWidth - screenWidth) / 5.0f);
    }

    protected float getLineMarginLength() {
        if (GlobalFeature.getScreenType().isTablet()) {
            // On tablets the scaled margin is truncated to a whole pixel before being returned as
            // a float.
            return (float) ((int) (GlobalResource.getPxInt(22.0f) * SocialShareView.getTabletScaleRatio()));
        } else {
            return GlobalResource.getPx(22.0f);
        }
    }

    protected float getLineTop() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(8.0f) * SocialShareView.getTabletScaleRatio();
        } else {
            return GlobalResource.getPx(8.0f);
        }
    }

    protected int getLineTitleWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return (int) (GlobalResource.getPxInt(98.0f) * SocialShareView.getTabletScaleRatio());
        } else {
            return GlobalResource.getPxInt(98.0f);
        }
    }

    protected int getLineTitleHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return (int) (GlobalResource.getPxInt(8.0f) * SocialShareView.getTabletScaleRatio());
        } else {
            return GlobalResource.getPxInt(8.0f);
        }
    }

    protected int getPagePaddingOffsetY() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return (int) (GlobalResource.getPxInt(16.0f) * SocialShareView.getTabletScaleRatio());
        } else {
            return GlobalResource.getPxInt(13.0f);
        }
    }

    protected int getPageViewLength() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return (int) (GlobalResource.getPxInt(3.0f) * SocialShareView.getTabletScaleRatio());
        } else {
            return GlobalResource.getPxInt(3.0f);
        }
    }

    /**
     * A 0.5 hairline scaled for tablets is raised to at least 1 pixel, so a 0.5 result on a
     * low-density screen still draws a visible line.
     */
    private static float getLineHeight() {
        float lineHeight = GlobalResource.getPx(0.5f);

        if (GlobalFeature.getScreenType().isTablet()) {
            lineHeight *= SocialShareView.getTabletScaleRatio();
        }

        lineHeight = lineHeight < 1.0f ? 1.0f : lineHeight;

        return lineHeight;
    }

    public void setOnPromotionListener(OnPromotionListener promotionListener) {
        this.promotionListener = promotionListener;
    }

    // Static Getter
    public static float getPromotionViewHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPx(82.0f) * SocialShareView.getTabletScaleRatio();
        } else {
            return GlobalResource.getPx(74.0f);
        }
    }

    public static float getPromotionPagerHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPx(66.0f) * SocialShareView.getTabletScaleRatio();
        } else {
            return GlobalResource.getPx(66.0f);
        }
    }

    /**
     * Counts promotions only in external mode. The count starts at 3, or 2 when the first checked
     * package is installed, and drops by 1 for each of the other two installed; all three
     * installed gives 0, and outside external mode it is also 0.
     */
    public static int getAvailableBannerCount() {
        if (GlobalFeature.isAppExternalMode()) {
            int availableBannerCount = GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName()) ? 2 : 3;

            if (GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName()))   availableBannerCount--;
            if (GlobalFeature.getInstalledPackage(GlobalFeature.getVideoLabPackageName()))    availableBannerCount--;

            return availableBannerCount;
        }
        return 0;
    }

    /**
     * Each call in external mode increments the stored counter and writes it with commit, which
     * blocks until the value is saved, so calling this just to read the list also moves the next
     * rotation on.
     */
    public static List<String> getAvailablePromotionNames(Context context) {

        List<String> resultList = new ArrayList<>();
        List<String> promotionList = new ArrayList<>();

        if (GlobalFeature.isAppExternalMode()) {
            SharedPreferences preferences = GlobalPreferences.getSharedPreferences(context);
            int order = preferences.getInt("promotionNameCount", 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("promotionNameCount", order + 1);
            editor.commit();

            // A key is offered only when the running app isn't that package and that package isn't
            // installed, so each key is added at most once and the list holds 0 to 3 unique keys.
            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getMoldivPackageName()) &&
                    !GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName())) {
                promotionList.add("moldiv");
            }
            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getVideoLabPackageName()) &&
                    !GlobalFeature.getInstalledPackage(GlobalFeature.getVideoLabPackageName())) {
                promotionList.add("videolab");
            }
            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getRookieCamPackageName()) &&
                    !GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName())) {
                promotionList.add("rookie");
            }

            int promotionCount = promotionList.size();
            // The queue gets one extra slot because CircularQueue keeps one slot empty to tell
            // full from empty; a size of count + 1 holds exactly count keys.
            int queueSize = promotionCount + 1;
            // With no keys the empty list returns early, which also avoids the modulo by zero
            // below.
            if (promotionCount <= 0) {
                return promotionList;
            }

            // Rotate the start of the list by the number of previous calls
            CircularQueue queue = new CircularQueue(queueSize);

            for (int i = 0; i < promotionList.size(); i++) {
                // Rotates the start by the stored counter; with three keys [a, b, c] and order 4
                // the start is 4 % 3 = 1, giving b, c, a.
                int n = (order % promotionCount + i) % promotionCount;
                queue.enqueue(promotionList.get(n));

                queue.toString();
            }

            for (int i = 0; i < promotionCount; i++) {
                resultList.add(queue.dequeue());

                queue.toString();
            }
        }

        // Outside external mode the list is empty and the counter in preferences isn't read or
        // changed.
        return resultList;
    }

    public static boolean getAvailablePromotionView() {
        return getAvailableBannerCount() > 0;
    }

    /**
     * Maps a promotion key to its log label; any other key gives null. The key must not be null,
     * because equals is called on it.
     */
    public static String getLogName(String promotionName) {
        if (promotionName.equals("picsplay")) {
            return "PicsPlay";
        } else if (promotionName.equals("moldiv")) {
            return "Moldiv";
        } else if (promotionName.equals("videolab")) {
            return "MoldivVideoLab";
        } else if (promotionName.equals("rookie")) {
            return "RookieCam";
        }
        return null;
    }

    /**
     * Looks up the localized title string for a key, with null for unknown keys; callers such as
     * PromotionView pass it straight to setText.
     */
    public static String getTitle(String promotionName) {
        if (promotionName.equals("picsplay")) {
            return GlobalResource.getString("settings_picsplay");
        } else if (promotionName.equals("moldiv")) {
            return GlobalResource.getString("settings_moldiv");
        } else if (promotionName.equals("videolab")) {
            return GlobalResource.getString("settings_moldiv_videolab");
        } else if (promotionName.equals("rookie")) {
            return GlobalResource.getString("settings_rookie_cam");
        }
        return null;
    }

    /**
     * Picks the icon drawable for a key, returning null for unknown keys, which leaves the
     * ImageView blank.
     */
    public static Drawable getDrawable(String promotionName) {
        if (promotionName.equals("picsplay")) {
            return GlobalResource.getDrawable("save_picsplay_i");
        } else if (promotionName.equals("moldiv")) {
            return GlobalResource.getDrawable("save_moldiv_i");
        } else if (promotionName.equals("videolab")) {
            return GlobalResource.getDrawable("save_videolab_i");
        } else if (promotionName.equals("rookie")) {
            return GlobalResource.getDrawable("save_rookie_i");
        }
        return null;
    }

    public static Drawable getAdDrawable() {
        return GlobalResource.getDrawable("save_ad");
    }

    public static Intent getIntent(String promotionName) {

        // One service mode is replaced by another before the path lookup, so both modes open the
        // same store path; every other mode is used as is.
        GlobalFeature.ServiceMode serviceMode = GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.SAMSUNG ? GlobalFeature.ServiceMode.GOOGLE : GlobalFeature.getAppServiceMode();

        // Each known key becomes an ACTION_VIEW Intent for its path; an unknown key gives null,
        // which onSingleTapUp passes on to GlobalControl.startActivityExternal unchanged.
        if (promotionName.equals("picsplay")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getPicsPlayPath(serviceMode)));
        } else if (promotionName.equals("moldiv")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getMoldivPath(serviceMode)));
        } else if (promotionName.equals("videolab")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getVideoLabPath(serviceMode)));
        } else if (promotionName.equals("rookie")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getRookieCamPath(serviceMode)));
        }
        return null;
    }

    // Static
    public static interface OnPromotionListener {
        /**
         * Receives the promotion key of the page that was tapped, before the store Intent is
         * started.
         */
        void onPromotionViewClicked(String promotionKey);
    }

    public class PromotionViewPager extends ViewPager {

        public PromotionViewPager(Context context) {
            super(context);
        }

    }

    /**
     * Supplies one PromotionView per promotion key. The key String itself is the page object, and
     * each page view carries the same String as its tag, so isViewFromObject and destroyItem match
     * pages by reference.
     */
    public class PromotionViewPagerAdapter extends PagerAdapter {

        protected List<String> promotionNames;

        public PromotionViewPagerAdapter(Context context) {
            // Reads the rotated key list once per adapter, which also advances the stored rotation
            // counter.
            promotionNames = getAvailablePromotionNames(context);
        }

        @Override
        public int getCount() {
            return promotionNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.getTag() == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int viewWidth = container.getMeasuredWidth();

            // The page is laid out by hand at position times the container width, because the
            // pager lays pages side by side at multiples of its own width.
            int xOffset = viewWidth * position;

            String promotionName = promotionNames.get(position);

            PromotionView promotionViewContainer = new PromotionView(container.getContext(), promotionName);
            promotionViewContainer.setTag(promotionName);

            // Adding at index 0 means child indexes don't follow page positions, which is why
            // destroyItem searches by tag.
            container.addView(promotionViewContainer, 0);

            // The page is measured and laid out here with the container's measured size, so pages
            // rely on the pager having been measured beforehand.
            promotionViewContainer.measure(MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY));
            promotionViewContainer.layout(xOffset, 0, xOffset + container.getMeasuredWidth(), container.getMeasuredHeight());

            return promotionName;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are inserted at index 0, so the page is found by its tag, not by its position.
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view.getTag() == object) {
                    container.removeView(view);
                    break;
                }
            }
        }

        /**
         * Returns the key at the given pager position; used by the tap handler to choose both the
         * listener argument and the Intent.
         */
        public String getItem(int index) {
            return promotionNames.get(index);
        }

    }

    /**
     * Lays out one promotion page: the app icon on the left with a small ad badge at its top-left
     * corner, and to its right a title line above a download line.
     */
    public class PromotionView extends ViewGroup {

        /**
         * Remembers the text width last used to measure both text views, so they are re-measured
         * only when it changes; starting at 0 makes the first non-zero width trigger a measure.
         */
        private int textViewWidth = 0;
        /**
         * Initialised before the constructor body runs; this works because getIconLength reads
         * only the global screen type and resources.
         */
        private int iconLength = getIconLength();
        private Size adIconSize;

        private ImageView iconView, adIconView;
        private ControlTextView titleTextView, downloadTextView;

        public PromotionView(Context context, String iconKey) {
            super(context);

            iconView = new ImageView(context);
            iconView.setImageDrawable(getDrawable(iconKey));
            iconView.measure(MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY));

            adIconSize = getAdIconSize();

            adIconView = new ImageView(context);
            adIconView.setImageDrawable(getAdDrawable());
            adIconView.measure(MeasureSpec.makeMeasureSpec(adIconSize.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(adIconSize.getHeight(), MeasureSpec.EXACTLY));

            // TextView
            {
                titleTextView = new ControlTextView(context);
                titleTextView.setTypeface(getDefaultTypeface());
                titleTextView.setText(getTitle(iconKey));
                titleTextView.setTextColor(0xFFE5E5E5);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
                titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleTextView.setIncludeFontPadding(false);

                downloadTextView = new ControlTextView(context);
                downloadTextView.setTypeface(getDefaultTypeface());
                downloadTextView.setText(GlobalResource.getString("download_now"));
                downloadTextView.setTextColor(0xFF40B1DD);
                downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDownloadTextSize());
                downloadTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                downloadTextView.setIncludeFontPadding(false);
            }

            addView(iconView);
            addView(adIconView);
            addView(titleTextView);
            addView(downloadTextView);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The same narrow-screen offset used for the divider lines shifts the icon left, so
            // the icon keeps its alignment with the line's left end.
            float offset = getMarginOffset();

            // Icon Layout
            {
                int iconLeft = (int) (getIconPaddingOffsetX() - offset);
                // The icon is centred vertically in the page, then raised by the Y padding.
                int iconTop = (int) (((b - t - iconLength) / 2.0f) - getIconPaddingOffsetY());
                int iconRight = iconLeft + iconLength;
                int iconBottom = iconTop + iconLength;

                iconView.layout(iconLeft, iconTop, iconRight, iconBottom);
            }

            // Ad Icon Layout
            {
                // The badge shares the icon's top edge and sticks out 3 to the left of it.
                int adIconLeft = (int) (iconView.getLeft() - getAdIconPaddingOffsetX());
                int adIconRight = adIconLeft + adIconSize.getWidth();
                int adIconTop = (iconView.getTop());
                int adIconBottom = adIconTop + adIconSize.getHeight();

                adIconView.layout(adIconLeft, adIconTop, adIconRight, adIconBottom);
            }

            // TitleTextView, DownloadTextView Layout
            {
                int textLeft = iconView.getRight() + getTitlePaddingOffsetX();
                // Text runs from just right of the icon to a fixed gap before the page's right
                // edge.
                int textRight = (r - l) - getTitleRight();
                int textWidth = textRight - textLeft;

                int titleTextTop = iconView.getTop() + getTitleTop();
                int titleTextBottom = titleTextTop + getTitleLength();

                // The download line is anchored to the icon's bottom edge rather than to the
                // title, so the two lines keep their spacing to the icon even when the title
                // height changes.
                int downloadTextTop = iconView.getBottom() - getDownloadTop();
                int downloadTextBottom = downloadTextTop + getDownloadLength();

                // Both text views are measured as a pair whenever the width changes, and
                // adjustTextSingleLine runs only after that measure.
                if (textViewWidth != textWidth) {
                    textViewWidth = textWidth;

                    titleTextView.measure(MeasureSpec.makeMeasureSpec(textViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleTextBottom - titleTextTop, MeasureSpec.EXACTLY));
                    titleTextView.adjustTextSingleLine();

                    downloadTextView.measure(MeasureSpec.makeMeasureSpec(textViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(downloadTextBottom - downloadTextTop, MeasureSpec.EXACTLY));
                    downloadTextView.adjustTextSingleLine();
                }

                titleTextView.layout(textLeft, titleTextTop, textRight, titleTextBottom);
                downloadTextView.layout(textLeft, downloadTextTop, textRight, downloadTextBottom);
            }
        }

        // Getter
        private int getIconLength() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return (int) (GlobalResource.getPxInt(34.0f) * SocialShareView.getTabletScaleRatio());
            } else {
                return GlobalResource.getPxInt(34.0f);
            }
        }

        private int getIconPaddingOffsetX() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return (int) (GlobalResource.getPxInt(53.0f) * SocialShareView.getTabletScaleRatio());
            } else {
                return GlobalResource.getPxInt(36.0f);
            }
        }

        private float getIconPaddingOffsetY() {
            if (GlobalFeature.getScreenType().isTablet()) {
                // Tablets add an extra 4 to the scaled 2, lifting the icon a little more than the
                // ratio alone would.
                return GlobalResource.getPx(2.0f) * SocialShareView.getTabletScaleRatio() + GlobalResource.getPx(4.0f);
            } else {
                return GlobalResource.getPx(2.0f);
            }
        }

        private Size getAdIconSize() {
            // The badge size is the same on phones and tablets; it isn't scaled by the tablet
            // ratio.
            return new Size(GlobalResource.getPxInt(13.0f), GlobalResource.getPxInt(8.0f));
        }

        private float getAdIconPaddingOffsetX() {
            return GlobalResource.getPx(3.0f);
        }

        private int getTitleRight() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return (int) (GlobalResource.getPxInt(15.0f) * SocialShareView.getTabletScaleRatio());
            } else {
                return GlobalResource.getPxInt(15.0f);
            }
        }

        private int getTitlePaddingOffsetX() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return (int) (GlobalResource.getPxInt(17.0f) * SocialShareView.getTabletScaleRatio());
            } else {
                return GlobalResource.getPxInt(11.0f);
            }
        }

        private int getTitleTop() {
            return GlobalResource.getPxInt(1.0f);
        }

        private int getTitleLength() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return (int) (GlobalResource.getPxInt(20.0f) * SocialShareView.getTabletScaleRatio());
            } else {
                return GlobalResource.getPxInt(20.0f);
            }
        }

        private float getTitleTextSize() {
            if (GlobalFeature.getScreenType().isTablet()) {
                // Sizes are in dip (see setTextSize above) and scaled directly by the tablet
                // ratio, without a pixel conversion.
                return 13.0f * SocialShareView.getTabletScaleRatio();
            } else {
                return 13.0f;
            }
        }

        private int getDownloadTop() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return (int) (GlobalResource.getPxInt(15.0f) * SocialShareView.getTabletScaleRatio());
            } else {
                return GlobalResource.getPxInt(15.0f);
            }
        }

        private int getDownloadLength() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return (int) (GlobalResource.getPxInt(14.0f) * SocialShareView.getTabletScaleRatio());
            } else {
                return GlobalResource.getPxInt(14.0f);
            }
        }

        private float getDownloadTextSize() {
            if (GlobalFeature.getScreenType().isTablet()) {
                return 9.0f * SocialShareView.getTabletScaleRatio();
            } else {
                return 9.0f;
            }
        }

        private Typeface getDefaultTypeface() {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        }

    }

    /**
     * Fixed-size ring buffer of strings that always leaves one slot unused, so a queue built with
     * size n holds at most n - 1 items.
     */
    public static class CircularQueue {

        private String[] mQueue;

        private int mMaxSize;
        private int mFront;
        private int mRear;

        public CircularQueue(int size) {
            mFront = 0;
            mRear = 0;
            mMaxSize = size;

            mQueue = new String[size];
        }

        public boolean isFull() {
            // Full when advancing the rear would land on the front; with size 4 that happens after
            // 3 items.
            return (mRear + 1) % mMaxSize == mFront;
        }

        public boolean isEmpty() {
            return mFront == mRear;
        }

        /**
         * New items go one slot past the rear; when the queue is full the item is dropped without
         * any error.
         */
        public void enqueue(String data) {
            if (!isFull()) {
                mRear = (mRear + 1) % mMaxSize;
                mQueue[mRear] = data;
            }
        }

        /**
         * Returns null when empty; otherwise steps the front forward and returns that slot, which
         * isn't cleared afterwards.
         */
        public String dequeue() {
            if (isEmpty()) {
                return null;
            }

            // - front 의 다음 위치에 있는 data 를 dequeue
            mFront = (mFront + 1) % mMaxSize;

            return mQueue[mFront];
        }

        @Override
        public String toString() {
            return "CircularQueue{" +
                    "mMaxSize=" + mMaxSize +
                    ", mFront=" + mFront +
                    ", mRear=" + mRear +
                    ", mQueue=" + Arrays.toString(mQueue) +
                    '}';
        }

    }

}
