/*
 * Builds a promotion banner for a sharing screen: a title image flanked by two thin lines across
 * the top, and a swipeable pager below with one page per promoted app that is neither the running
 * app nor already installed. The static helpers map each of the three promotion name strings to
 * its icon, title, log label and store intent, and the pager adapter takes its page list from
 * getAvailablePromotionNames. Each page is a PromotionView that lays out an icon, a title and a
 * download label. A tap recognized by the gesture detector reports the current page's name to the
 * OnPromotionListener and opens that app's store link, while touch down and up toggle a dark
 * overlay and page scrolls update the pagination dots. All sizes come from the helpers at the
 * bottom; on tablets they scale by the tablet ratio, and getMarginOffset, shared by both layouts,
 * pulls content inward on narrow screens.
 */
package com.privodex.social.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JBSocialSharePromotionView extends ViewGroup {

    protected static final String TAG = "SharePromoView";

    /**
     * Called once per tap, before the store page is launched; it may be null, and taps then still
     * open the store.
     */
    protected OnPromotionListener promotionListener;

    /**
     * Returns the promotions to show in display order, and increments a call counter in the
     * default shared preferences on every call in external mode. A promotion is listed only if the
     * running app is not that app and its package is not installed. The counter value read before
     * the increment sets the order: the first call reads 0 (and stores 1) and keeps the natural
     * order, and the second reads 1 and reverses it, so with two or more names the order
     * alternates from call to call. Outside external mode the list is empty and the counter is
     * left untouched.
     */
    public static List<String> getAvailablePromotionNames(Context context) {
        List<String> promotionNames = new ArrayList<String>();

        if (JBFeature.isAppExternalMode()) {
            SharedPreferences sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(context);
            int promotionNameCount = sharedPrefrences.getInt("promotionNameCount", 0);

            SharedPreferences.Editor editor = sharedPrefrences.edit();
            editor.putInt("promotionNameCount", promotionNameCount + 1);
            // commit writes synchronously, so the bumped count is stored before the method
            // returns.
            editor.commit();

            if (!JBFeature.getAppPackageName().equals(JBFeature.getPicsPlayPackageName()) &&
                !JBFeature.getInstalledPackage(JBFeature.getPicsPlayPackageName())) {
                promotionNames.add("picsplay");
            }

            if (!JBFeature.getAppPackageName().equals(JBFeature.getMoldivPackageName()) &&
                !JBFeature.getInstalledPackage(JBFeature.getMoldivPackageName())) {
                promotionNames.add("moldiv");
            }

            if (!JBFeature.getAppPackageName().equals(JBFeature.getRookieCamPackageName()) &&
                !JBFeature.getInstalledPackage(JBFeature.getRookieCamPackageName())) {
                promotionNames.add("rookie");
            }

            if (promotionNames.size() >= 2 && promotionNameCount % 2 == 1) {
                Collections.reverse(promotionNames);
            }
        }

        return promotionNames;
    }

    /**
     * True when at least one banner would be shown, judged by getAvailableBannerCount rather than
     * by the name list.
     */
    public static boolean getAvailablePromotionView() {

        return getAvailableBannerCount() > 0;
    }

    /**
     * Starts from the three promotions and subtracts one for each installed package, and gives 0
     * outside external mode. Unlike getAvailablePromotionNames, it does not check whether the
     * running app is one of the three, so the two counts are computed independently. The
     * pagination dots use this count, while the pager pages use the name list.
     */
    public static int getAvailableBannerCount() {

        int bannerCount = 0;

        if (JBFeature.isAppExternalMode()) {

            bannerCount = 3;

            if (JBFeature.getInstalledPackage(JBFeature.getPicsPlayPackageName())) {
                bannerCount--;
            }

            if (JBFeature.getInstalledPackage(JBFeature.getMoldivPackageName())) {
                bannerCount--;
            }

            if (JBFeature.getInstalledPackage(JBFeature.getRookieCamPackageName())) {
                bannerCount--;
            }
        }

        return bannerCount;
    }

    /**
     * Maps a promotion name to its banner icon. An unknown name gives null, and a null name throws
     * a NullPointerException because equals is called on it; getLogName, getTitle and getIntent
     * follow the same pattern and behave the same way.
     */
    public static Drawable getDrawable(String promotionName) {

        Drawable drawable = null;

        if (promotionName.equals("picsplay")) {
            return JBResource.getDrawable("save_picsplay_i");
        } else if (promotionName.equals("moldiv")) {
            return JBResource.getDrawable("save_moldiv_i");
        } else if (promotionName.equals("rookie")) {
            return JBResource.getDrawable("save_rookie_i");
        }

        return drawable;
    }

    /**
     * Returns the fixed label used when logging the promotion, or null for an unknown name.
     */
    public static String getLogName(String promotionName) {

        String logName = null;

        if (promotionName.equals("picsplay")) {
            return "PicsPlay";
        } else if (promotionName.equals("moldiv")) {
            return "Moldiv";
        } else if (promotionName.equals("rookie")) {
            return "RookieCam";
        }

        return logName;
    }

    /**
     * Looks up the localized title resource for the promotion, or null for an unknown name; the
     * result becomes the PromotionView's title text.
     */
    public static String getTitle(String promotionName) {

        String title = null;

        if (promotionName.equals("picsplay")) {
            return JBResource.getString("settings_picsplay");
        } else if (promotionName.equals("moldiv")) {
            return JBResource.getString("settings_moldiv");
        } else if (promotionName.equals("rookie")) {
            return JBResource.getString("settings_rookie_cam");
        }

        return title;
    }

    /**
     * Builds an ACTION_VIEW intent for the promotion's store page, choosing the link by the app's
     * service mode, or returns null for an unknown name. onSingleTapUp passes the result straight
     * to startActivityExternal.
     */
    public static Intent getIntent(String promotionName) {

        Intent result = null;

        JBFeature.ServiceMode targetServiceMode = JBFeature.getAppServiceMode();

        // Samsung builds use the Google store link here.
        if (targetServiceMode == JBFeature.ServiceMode.SAMSUNG) {
            targetServiceMode = JBFeature.ServiceMode.GOOGLE;
        }

        if (promotionName.equals("picsplay")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getPicsPlayPath(targetServiceMode)));
        } else if (promotionName.equals("moldiv")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getMoldivPath(targetServiceMode)));
        } else if (promotionName.equals("rookie")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getRookieCamPath(targetServiceMode)));
        }

        return result;
    }

    // ----------------------------------------------------------------------------------------- //
    // View
    // ----------------------------------------------------------------------------------------- //

    public class PromotionView extends ViewGroup {

        /**
         * Text width the two labels were last measured for. onLayout re-measures them only when
         * the newly computed width differs, and because it starts at 0 the first layout always
         * measures.
         */
        private int textViewWidth = 0;

        /**
         * Set when the page is created, so a later change in screen type or tablet ratio does not
         * resize the icon of an existing page.
         */
        private int iconLength = getIconLength();

        private ImageView iconView;
        private JBCTextView titleTextView;
        private JBCTextView downloadTextView;

        /**
         * Being an inner class, a page needs an outer instance to be created. It builds the three
         * children and measures the icon once at its exact square size, because onLayout never
         * measures it again; the text views are measured later in onLayout, once the available
         * width is known.
         */
        public PromotionView(Context context, String promotionName) {
            super(context);

            iconView = new ImageView(context);
            iconView.setImageDrawable(getDrawable(promotionName));
            iconView.measure(MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY));

            titleTextView = new JBCTextView(context);
            titleTextView.setText(getTitle(promotionName));
            titleTextView.setTextColor(0xFFE5E5E5);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
            titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            titleTextView.setIncludeFontPadding(false);

            downloadTextView = new JBCTextView(context);
            downloadTextView.setText(JBResource.getString("download_now"));
            downloadTextView.setTextColor(0xFF40B1DD);
            downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDownloadTextSize());
            downloadTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            downloadTextView.setIncludeFontPadding(false);

            addView(iconView);
            addView(titleTextView);
            addView(downloadTextView);
        }

        /**
         * Centers the icon vertically and lifts it by getIconPaddingOffsetY. The title is aligned
         * to the icon's top and the download label to its bottom, and both span from the icon's
         * right edge to getTitleRight short of the right edge. Example on a phone, with pixel
         * values equal to the numbers and no margin offset: a height of 66 gives iconTop (66 - 34)
         * / 2 - 2 = 14 and iconBottom 48, the title runs from 15 to 35 and the download label from
         * 33 to 47, the icon's left is 36, and the text spans from 81 to width - 15.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            float offsetX = getMarginOffset();

            int iconTop = (int) ((b - t - iconLength) / 2.f - getIconPaddingOffsetY());
            int iconBottom = iconTop + iconLength;

            // Subtracting the shared margin offset moves the icon left on narrow screens by the
            // same amount the header lines move, so the page content stays aligned with them.
            int iconLeft = (int) (getIconPaddingOffsetX() - offsetX);
            int iconRight = iconLeft + iconLength;

            iconView.layout(iconLeft, iconTop, iconRight, iconBottom);

            int textViewLeft = iconRight + getTitlePaddingOffsetX();
            int textViewRight = (r - l) - getTitleRight();

            int textViewWidth = textViewRight - textViewLeft;

            int titleViewTop = iconTop + getTitleTop();
            int titleViewBottom = titleViewTop + getTitleLength();

            int downloadViewTop = iconBottom - getDownloadTop();
            int downloadViewBottom = downloadViewTop + getDownloadLength();

            // Measuring only when the width changes avoids running adjustTextSingleLine on every
            // layout pass. Each label is measured exactly, at the height given by its length
            // helper.
            if (this.textViewWidth != textViewWidth) {

                this.textViewWidth = textViewWidth;

                titleTextView.measure(MeasureSpec.makeMeasureSpec(this.textViewWidth, MeasureSpec.EXACTLY),
                                      MeasureSpec.makeMeasureSpec(titleViewBottom - titleViewTop, MeasureSpec.EXACTLY));
                titleTextView.adjustTextSingleLine();

                downloadTextView.measure(MeasureSpec.makeMeasureSpec(this.textViewWidth, MeasureSpec.EXACTLY),
                                       MeasureSpec.makeMeasureSpec(downloadViewBottom - downloadViewTop, MeasureSpec.EXACTLY));
                downloadTextView.adjustTextSingleLine();
            }

            titleTextView.layout(textViewLeft, titleViewTop, textViewRight, titleViewBottom);
            downloadTextView.layout(textViewLeft, downloadViewTop, textViewRight, downloadViewBottom);
        }

        /**
         * Vertical lift of the icon: on tablets, 2 scaled by the ratio plus an unscaled 4, and on
         * phones just 2. Example with a ratio of 1.5: 3 + 4 = 7.
         */
        private float getIconPaddingOffsetY() {

            float padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = JBResource.getPx(2.f) * JBSocialShareView.getTabletScaleRatio() +
                        JBResource.getPx(4.f);
            } else {
                padding = JBResource.getPx(2.f);
            }

            return padding;
        }

        /**
         * Left inset of the icon: 53 scaled by the tablet ratio on tablets and 36 on phones, with
         * the (int) cast truncating the scaled value.
         */
        private int getIconPaddingOffsetX() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = (int) (JBResource.getPxInt(53) * JBSocialShareView.getTabletScaleRatio());
            } else {
                padding = JBResource.getPxInt(36);
            }

            return padding;
        }

        private int getIconLength() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = (int) (JBResource.getPxInt(34) * JBSocialShareView.getTabletScaleRatio());
            } else {
                padding = JBResource.getPxInt(34);
            }

            return padding;
        }

        /**
         * Gap between the icon and the text column: 17 scaled on tablets, 11 on phones.
         */
        private int getTitlePaddingOffsetX() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = (int) (JBResource.getPxInt(17) * JBSocialShareView.getTabletScaleRatio());
            } else {
                padding = JBResource.getPxInt(11);
            }

            return padding;
        }

        private int getTitleRight() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = (int) (JBResource.getPxInt(15) * JBSocialShareView.getTabletScaleRatio());
            } else {
                padding = JBResource.getPxInt(15);
            }

            return padding;
        }

        private int getTitleTop() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = JBResource.getPxInt(1);
            } else {
                padding = JBResource.getPxInt(1);
            }

            return padding;
        }

        /**
         * Distance from the icon's bottom up to the top of the download label. With a label length
         * of 14, the label ends one unit above the icon's bottom on phones (48 - 15 + 14 = 47).
         */
        private int getDownloadTop() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = (int) (JBResource.getPxInt(15) * JBSocialShareView.getTabletScaleRatio());
            } else {
                padding = JBResource.getPxInt(15);
            }

            return padding;
        }

        /**
         * Height of the title text box, which is also the exact height the title is measured with.
         */
        private int getTitleLength() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = (int) (JBResource.getPxInt(20) * JBSocialShareView.getTabletScaleRatio());
            } else {
                padding = JBResource.getPxInt(20);
            }

            return padding;
        }

        private int getDownloadLength() {

            int padding;

            if (JBDevice.getScreenType().isTablet()) {
                padding = (int) (JBResource.getPxInt(14) * JBSocialShareView.getTabletScaleRatio());
            } else {
                padding = JBResource.getPxInt(14);
            }

            return padding;
        }

        /**
         * Text sizes are in dip, as set by setTextSize: 13 for the title and 9 for the download
         * label, each multiplied by the tablet ratio on tablets.
         */
        private float getTitleTextSize() {

            float titleTextSize;

            if (JBDevice.getScreenType().isTablet()) {
                titleTextSize = 13.f * JBSocialShareView.getTabletScaleRatio();
            } else {
                titleTextSize = 13.f;
            }

            return titleTextSize;
        }

        private float getDownloadTextSize() {

            float titleTextSize;

            if (JBDevice.getScreenType().isTablet()) {
                titleTextSize = 9.f * JBSocialShareView.getTabletScaleRatio();
            } else {
                titleTextSize = 9.f;
            }

            return titleTextSize;
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // Page
    // ----------------------------------------------------------------------------------------- //

    public class PromotionViewPager extends ViewPager {
        /**
         * A ViewPager with no added behavior; the outer view measures and lays it out directly.
         */
        public PromotionViewPager(Context context) {
            super(context);
        }
    }

    public class PromotionViewPagerAdapter extends PagerAdapter {

        /**
         * The page keys are these name strings themselves. instantiateItem returns the name and
         * tags the page with the same String instance, and isViewFromObject and destroyItem both
         * match by reference.
         */
        protected List<String> promotionNames;

        /**
         * Constructing the adapter calls getAvailablePromotionNames, which bumps the stored
         * counter, so with two or more names each new adapter gets the opposite order from the one
         * before.
         */
        public PromotionViewPagerAdapter(Context context) {

            promotionNames = getAvailablePromotionNames(context);
        }

        @Override
        public int getCount() {
            return promotionNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Reference comparison works because the tag and the returned key are the same String
            // object taken from promotionNames.
            return view.getTag() == object;
        }

        /**
         * Besides adding the page, it measures the page to the container's measured size and
         * places it at position times the container width, so each page has a size and location
         * before the pager's own layout pass. Example: a container 360 wide puts position 2 at
         * left 720.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            int viewLeft = container.getMeasuredWidth() * position;

            String object = promotionNames.get(position);

            PromotionView promotionView = new PromotionView(container.getContext(), object);
            promotionView.setTag(object);

            // Index 0 puts the new page first among the container's children. destroyItem searches
            // by tag, so child order does not affect removal.
            container.addView(promotionView, 0);

            promotionView.measure(MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY));
            promotionView.layout(viewLeft, 0, viewLeft + container.getMeasuredWidth(), container.getMeasuredHeight());

            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The child carrying the page's name tag is removed, wherever it sits in the container.
            for (int i = 0; i < container.getChildCount(); i++) {
                View promotionView = container.getChildAt(i);
                if (promotionView.getTag() == object) {
                    container.removeView(promotionView);
                    break;
                }
            }
        }

        /**
         * The tap handler uses this to turn the pager's current item into a promotion name;
         * position must be within getCount.
         */
        public String getItem(int position) {
            return promotionNames.get(position);
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // Sharing View
    // ----------------------------------------------------------------------------------------- //

    protected ImageView lineTitle;

    protected View lineLeft;
    protected View lineRight;

    /**
     * A dark translucent layer behind the pager that starts fully transparent; onViewPagerTouched
     * shows it on press and hides it on release or cancel.
     */
    protected View overlayView;

    protected PromotionViewPager viewPager;
    protected GestureDetector viewPagerGestureDetector;

    /**
     * One pagination dot per available banner. It stays empty when there is at most one banner,
     * and refreshPageView and the dot layout then do nothing.
     */
    protected List<ImageView> pageViewList;

    /**
     * promotionWidth sets the width of both the pager and this view. Both are measured here with
     * exact specs, and setMeasuredDimension gives this view its own size before any parent measure
     * pass.
     */
    public JBSocialSharePromotionView(Context context, int promotionWidth) {
        super(context);

        lineLeft = new View(context);
        lineRight = new View(context);

        lineLeft.setBackgroundColor(0x33dddddd);
        lineRight.setBackgroundColor(0x33dddddd);

        lineTitle = new ImageView(context);
        lineTitle.setImageDrawable(JBResource.getDrawableForTablet("save_privodex", 240));

        overlayView = new View(context);
        overlayView.setBackgroundColor(0x4c000000);
        overlayView.setAlpha(0.f);

        // Recognizes taps on the pager. It is fed from the pager's touch listener, which returns
        // false, so the pager still gets the same events and can scroll.
        viewPagerGestureDetector = new android.view.GestureDetector(context, new GestureDetector.OnGestureListener() {

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // Reports the current page's name to the listener first, then starts that
                // promotion's store intent. Input is ignored from just before the launch until the
                // delayed task runs, which is scheduled with 0.5 as its delay argument. Returning
                // false leaves the tap unconsumed.
                final int position = viewPager.getCurrentItem();
                PromotionViewPagerAdapter pagerAdapter = (PromotionViewPagerAdapter) viewPager.getAdapter();

                if (promotionListener != null) {
                    promotionListener.onPromotionViewClicked(pagerAdapter.getItem(position));
                }

                // Block all input briefly while the external store page is launched.
                JBCInteraction.beginIgnoringAllEvents();
                JBFeature.startActivityExternal(getIntent(pagerAdapter.getItem(position)));
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        JBCInteraction.endIgnoringAllEvents();
                    }
                }, 0.5f);

                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return false;
            }
        });

        viewPager = new PromotionViewPager(context);
        // The pager is measured here with exact sizes, and onLayout later reuses those measured
        // sizes. instantiateItem also sizes each page from them.
        viewPager.measure(MeasureSpec.makeMeasureSpec(promotionWidth, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec((int)getPromotionPagerHeight(), MeasureSpec.EXACTLY));
        viewPager.setAdapter(new PromotionViewPagerAdapter(context));
        // Returning false lets the pager handle the event normally once the detector and the
        // overlay have seen it.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPagerGestureDetector.onTouchEvent(event);
                onViewPagerTouched(event);

                return false;
            }
        });
        // Every scroll callback refreshes all the dots from the current item, so the highlight
        // moves whenever the pager's current item changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onViewPagerScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        setMeasuredDimension(promotionWidth, (int) getPromotionViewHeight());

        // Children are added in drawing order: the overlay goes beneath the pager, and the two
        // lines and the title image are drawn on top.
        addView(overlayView);
        addView(viewPager);

        addView(lineLeft);
        addView(lineRight);

        addView(lineTitle);

        Log.e(TAG, "getAvailableBannerCount : " + getAvailableBannerCount());

        pageViewList = new ArrayList<ImageView>();

        int pageCount = getAvailableBannerCount();

        // Dots appear only when there are two or more banners. The first starts highlighted at
        // alpha 1 and the others at 0.4, matching the pager's initial item 0.
        if (pageCount > 1) {
            // The loop bound calls getAvailableBannerCount again on each iteration, so it
            // re-checks the installed packages every time.
            for (int i = 0; i < getAvailableBannerCount(); i++) {
                ImageView pageView = new ImageView(context);

                pageViewList.add(pageView);

                Log.e(TAG, "------- save pagination start");

                pageView.setImageDrawable(JBResource.getDrawable("save_pagination"));

                Log.e(TAG, "------- save pagination fin");

                if (i == 0) {
                    pageView.setAlpha(1.f);
                } else {
                    pageView.setAlpha(0.4f);
                }

                addView(pageView);
            }
        }

    }

    /**
     * Highlights the dot whose index equals the pager's current item and dims every other dot to
     * 0.4.
     */
    protected void refreshPageView() {

        for (int i = 0; i < pageViewList.size(); i++) {
            ImageView pageView = pageViewList.get(i);

            if (i == viewPager.getCurrentItem()) {
                pageView.setAlpha(1.f);
            } else {
                pageView.setAlpha(0.4f);
            }
        }
    }

    // ---

    public void onViewPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {

        refreshPageView();
    }

    /**
     * Acts as a press highlight: the overlay turns opaque on ACTION_DOWN and transparent on
     * ACTION_UP or ACTION_CANCEL, and other actions such as moves leave it unchanged.
     */
    public void onViewPagerTouched(MotionEvent e) {

        switch (e.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                overlayView.setAlpha(1);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                overlayView.setAlpha(0);
                break;
        }
    }

    // ---

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Lays out the header strip at the top and the pager at the bottom, then centers the dots.
        // The title image is centered horizontally from y 0 to getLineTitleHeight, and the two
        // lines run from the margin to the title's edges, with the right line mirroring the left
        // margin.
        int width = r - l;
        int height = b - t;

        float lineMarginOffset = getMarginOffset();

        // Example on a phone with pixel values equal to the numbers and a screen width of 320: the
        // margin offset is (340 - 300) / 5 = 8, so the left line starts at 22 - 8 = 14 and the
        // right line ends at width - 14.
        int lineLeft_left = (int) (getLineMarginLength() - lineMarginOffset);
        // Centers the line within the top band of height getLineTop. With lineTop 8 and lineHeight
        // 1, the top is (int) 3.5 = 3 and the bottom is 4.
        int lineLeft_top = (int) ((getLineTop() - getLineHeight()) / 2.f);
        int lineLeft_bottom = (int) lineLeft_top + (int) getLineHeight();

        int lineTitleViewWidth = getLineTitleWidth();
        int lineTitleViewLeft = (int) ((width - lineTitleViewWidth)/2.f);
        int lineTitleViewRight = lineTitleViewLeft + lineTitleViewWidth;

        lineTitle.layout(lineTitleViewLeft, 0, lineTitleViewRight, getLineTitleHeight());

        lineLeft.layout(lineLeft_left, lineLeft_top, lineTitleViewLeft, lineLeft_bottom);
        lineRight.layout(lineTitleViewRight, lineLeft_top, width - lineLeft_left, lineLeft_bottom);

        // The overlay spans from the line's top down to the bottom, so it darkens the whole pager
        // area and part of the header.
        overlayView.layout(0, lineLeft_top, width, height);

        int viewPagerWidth = viewPager.getMeasuredWidth();
        int viewPagerHeight = viewPager.getMeasuredHeight();

        // The pager is anchored to the bottom edge using the size measured in the constructor, not
        // the bounds passed in.
        viewPager.layout(0, height - viewPagerHeight, viewPagerWidth, height);
        // notifyDataSetChanged runs on every layout pass, but it does not reload the adapter's
        // name list.
        viewPager.getAdapter().notifyDataSetChanged();

        // ---

        int pageViewLength = getPageViewLength();

        // n dots take n dot widths plus n - 1 gaps of the same size. With 3 dots of length 3 that
        // is 15, and a width of 360 gives pageLeft (360 - 15) / 2 = 172, placing the dots at 172,
        // 178 and 184.
        int fullPageViewLength = ((pageViewList.size() * 2) - 1) * pageViewLength;

        int pageLeft = (width - fullPageViewLength) / 2;
        // The dots sit getPagePaddingOffsetY above the bottom edge, inside the pager's area.
        int pageTop = height - getPagePaddingOffsetY();

        for (int i = 0; i < pageViewList.size(); i++) {
            ImageView pageView = pageViewList.get(i);

            pageView.layout(pageLeft, pageTop, pageLeft + pageViewLength, pageTop + pageViewLength);

            pageLeft = pageLeft + pageViewLength * 2;
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // UI
    // ----------------------------------------------------------------------------------------- //

    private static float getLineHeight() {

        // Half a unit, scaled on tablets, and clamped to at least 1 so the line keeps a visible
        // height on low-density screens.
        float lineHeight = JBResource.getPx(0.5f);

        if (JBDevice.getScreenType().isTablet()) {
            lineHeight *= JBSocialShareView.getTabletScaleRatio();
        }

        if (lineHeight < 1.f) {
            lineHeight = 1.f;
        }

        return lineHeight;
    }

    /**
     * Starts from 22 and, when the 340-wide content does not fit within the screen width minus 20,
     * subtracts a fifth of the overflow. Example: a screen of 320 gives an overflow of 40 and a
     * width of 22 - 8 = 14. The outer onLayout uses getLineMarginLength with getMarginOffset for
     * its lines.
     */
    protected static float getLineMarginWidth() {

        float lineWidth;

        float promotionViewContentMeasuredWidth = JBResource.getPx(340.f);
        float screenLength = (int) JBDevice.getDisplaySize().width - JBResource.getPx(20.f);

        lineWidth = JBResource.getPx(22.f);

        if (promotionViewContentMeasuredWidth >= screenLength) {
            lineWidth -= (promotionViewContentMeasuredWidth - screenLength) / 5.f;
        }

        return lineWidth;
    }

    /**
     * Left margin of the header lines before the offset. On tablets the scaled value is truncated
     * to an int, while the phone value keeps its fraction.
     */
    protected float getLineMarginLength() {

        float lineMargin = 0.f;

        if (JBDevice.getScreenType().isTablet()) {
            lineMargin = (int) (((int)JBResource.getPxInt(22)) * JBSocialShareView.getTabletScaleRatio());
        } else {
            lineMargin = JBResource.getPx(22);
        }

        return lineMargin;
    }

    /**
     * Zero when the content width fits the available width, otherwise a fifth of the overflow. On
     * tablets the content width of 420 is multiplied by the ratio while the screen width is
     * divided by it, so a larger ratio grows the offset from both sides.
     */
    protected static float getMarginOffset() {

        float marginOffset;
        float promotionViewContentMeasuredWidth;
        float screenLength;

        if (JBDevice.getScreenType().isTablet()) {
            promotionViewContentMeasuredWidth = JBResource.getPx(420.f) * JBSocialShareView.getTabletScaleRatio();
            screenLength = (int) JBDevice.getDisplaySize().width / JBSocialShareView.getTabletScaleRatio();
        } else {
            promotionViewContentMeasuredWidth = JBResource.getPx(340.f);
            screenLength = (int) JBDevice.getDisplaySize().width - JBResource.getPx(20.f);
        }

        if (promotionViewContentMeasuredWidth < screenLength) {
            marginOffset = 0;
        } else {
            marginOffset = (promotionViewContentMeasuredWidth - screenLength) / 5.f;
        }

        return marginOffset;
    }

    protected int getLineTitleHeight() {

        int height = 0;

        if (JBDevice.getScreenType().isTablet()) {
            height = (int) (((int)JBResource.getPxInt(8)) * JBSocialShareView.getTabletScaleRatio());
        } else {
            height = JBResource.getPxInt(8);
        }

        return height;
    }

    protected int getLineTitleWidth() {

        int width = 0;

        if (JBDevice.getScreenType().isTablet()) {
            width = (int) (((int)JBResource.getPxInt(98)) * JBSocialShareView.getTabletScaleRatio());
        } else {
            width = JBResource.getPxInt(98);
        }

        return width;
    }

    /**
     * Height of the top band in which the header lines are vertically centered: 8 on phones, 8
     * scaled by the ratio on tablets.
     */
    protected float getLineTop() {

        float top = 0;

        if (JBDevice.getScreenType().isTablet()) {
            top = JBResource.getPxInt(8) * JBSocialShareView.getTabletScaleRatio();
        } else {
            top = JBResource.getPx(8);
        }

        return top;
    }

    /**
     * How far above the bottom edge the dots' top sits: 16 scaled on tablets, 13 on phones.
     */
    protected int getPagePaddingOffsetY() {

        int height = 0;

        if (JBDevice.getScreenType().isTablet()) {
            height = (int) (((int)JBResource.getPxInt(16)) * JBSocialShareView.getTabletScaleRatio());
        } else {
            height = JBResource.getPxInt(13);
        }

        return height;
    }

    protected int getPageViewLength() {

        int length = 0;

        if (JBDevice.getScreenType().isTablet()) {
            length = (int) (((int)JBResource.getPxInt(3)) * JBSocialShareView.getTabletScaleRatio());
        } else {
            length = JBResource.getPxInt(3);
        }

        return length;
    }

    /**
     * Height the pager is measured with. On phones it is 66 of the view's 74, leaving 8 at the
     * top, the same as the height of the header title.
     */
    public static float getPromotionPagerHeight() {

        float height = 0;

        if (JBDevice.getScreenType().isTablet()) {
            height = JBResource.getPx(66) * JBSocialShareView.getTabletScaleRatio();
        } else {
            height = JBResource.getPx(66);
        }

        return height;
    }

    /**
     * Total height passed to setMeasuredDimension in the constructor: 82 scaled on tablets, 74 on
     * phones.
     */
    public static float getPromotionViewHeight() {

        float height = 0;

        if (JBDevice.getScreenType().isTablet()) {
            height = JBResource.getPx(82) * JBSocialShareView.getTabletScaleRatio();
        } else {
            height = JBResource.getPx(74);
        }

        return height;
    }

    // ----------------------------------------------------------------------------------------- //
    // Listener
    // ----------------------------------------------------------------------------------------- //

    public void setOnPromotionListener(OnPromotionListener promotionListener) {
        // Replaces any earlier listener. Passing null stops the tap notifications but not the
        // store launch.
        this.promotionListener = promotionListener;
    }

    /**
     * Callback that receives the promotion name of the tapped page before its store intent is
     * started.
     */
    public interface OnPromotionListener {
        void onPromotionViewClicked(String promotionName);
    }
}
