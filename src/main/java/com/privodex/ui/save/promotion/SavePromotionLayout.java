/*
 * Shows a swipeable banner on the save screen that promotes other apps which are not installed,
 * with page dots and tap-to-open-store. onFinishInflate finds the ViewPager and builds its
 * adapter, page listener, gesture detector and dots, in that order. It also finds the title text
 * view. The adapter gets its list of promotion keys from getAvailablePromotionNames and inflates
 * one SavePromotionBannerItem layout per key. A single tap on the pager logs the event and opens
 * the store link for the current page. onLayout places the dots by hand along the bottom edge, and
 * page scrolls update their alpha.
 */
package com.privodex.ui.save.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppThread;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;

public class SavePromotionLayout extends RefConstraintLayout {

    protected ViewPager mPromotionViewPager;
    protected PromotionViewPagerAdapter mViewPagerAdapter;
    protected RefTextView mCompanyTitleTextView;

    /**
     * Page-dot views added straight to this layout; the list stays empty when there is at most one
     * banner, so onLayout and refreshPageView then do nothing.
     */
    protected ArrayList<ImageView> mPromotionPagingViews;

    protected GestureDetector mViewPagerGestureDetector;

    public SavePromotionLayout(Context context) {
        this(context, null);
    }

    public SavePromotionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePromotionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gives 0 outside external mode; in external mode it starts at 2 and takes one off for each
     * promoted app that is already installed, so the result is 0, 1 or 2.
     */
    public static int getAvailableBannerCount() {

        if (GlobalFeature.isAppExternalMode()) {

            int result = 2;

            // 무디브가 설치된 경우
            if (GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName())) {
                --result;
            }

            // 루키캠이 설치된 경우
            if (GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName())) {
                --result;
            }

            return result;

        } else {
            return 0;
        }
    }

    public static boolean getAvailablePromotionView() {
        return getAvailableBannerCount() > 0;
    }

    /**
     * Gives null for any key other than the two known ones.
     */
    public static Intent getIntent(String promotionName) {

        // One service mode is mapped to another before the store path is built; any other mode is
        // used as is.
        GlobalFeature.ServiceMode mode = GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.SAMSUNG ? GlobalFeature.ServiceMode.GOOGLE : GlobalFeature.getAppServiceMode();

        Intent intent = null;
        if (promotionName.equals("moldiv")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getMoldivPath(mode)));
        } else if (promotionName.equals("rookie")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getRookieCamPath(mode)));
        }

        return intent;
    }

    /**
     * An unknown key logs an empty name instead of skipping the event.
     */
    private void promotionPlatformLog(String promotionName) {

        String name = "";
        if (promotionName.equals("moldiv")) {
            name = "MOLDIV";
        } else if (promotionName.equals("rookie")) {
            name = "RookieCam";
        }

        // Promotion 접근 정보 로그 정의
        GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams(
                "Route", "Save", "Save",
                name));
    }

    /**
     * Each call adds one to the stored "promotionNameCount" and writes it at once with commit();
     * the count is not read anywhere else here.
     */
    public List<String> getAvailablePromotionNames(Context context) {
        List<String> promotionNames = new ArrayList<>();

        if (GlobalFeature.isAppExternalMode()) {

            SharedPreferences sharedPreferences = GlobalPreferences.getDefaultPreferences();

            int count = sharedPreferences.getInt("promotionNameCount", 0);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putInt("promotionNameCount", ++count);
            prefsEditor.commit();

            // A key is offered only when this app is not itself the promoted app and the promoted
            // package is not installed.
            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getMoldivPackageName()) && !GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName())) {
                promotionNames.add("moldiv");
            }

            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getRookieCamPackageName()) && !GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName())) {
                promotionNames.add("rookie");
            }

        }

        return promotionNames;
    }

    /**
     * Edge length of each page dot in pixels; onLayout also uses it as the gap between dots.
     */
    protected int getPageViewLength() {
        return GlobalResource.getPxInt(3);
    }

    /**
     * Distance of the dots' top edge above this layout's bottom edge.
     */
    protected int getPagePaddingOffsetY() {
        return GlobalResource.getPxInt(13);
    }

    protected void initAddOnPageChangeListener() {
        mPromotionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame, so the highlighted dot follows the pager's current
                // item as soon as that item changes.
                refreshPageView();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Dots are built only when more than one banner is available; the first starts fully opaque
     * and the rest at 0.4 alpha, matching refreshPageView.
     */
    protected void initPromotionPagingViews() {
        mPromotionPagingViews = new ArrayList<>();

        if (getAvailableBannerCount() > 1) {
            for(int i = 0; i < getAvailableBannerCount(); i++) {
                ImageView view = new ImageView(getContext());
                mPromotionPagingViews.add(view);

                view.setImageDrawable(GlobalResource.getDrawable("ui_temp_save_pagination"));
                if (i == 0) {
                    view.setAlpha(1.0f);
                } else {
                    view.setAlpha(0.4f);
                }

                addView(view);
            }
        }
    }

    protected void initPromotionViewPager() {
        mViewPagerAdapter = new PromotionViewPagerAdapter(getContext());
        mPromotionViewPager.setAdapter(mViewPagerAdapter);

        // Returning false passes each touch on to the ViewPager, so swiping still works while the
        // detector watches for taps. The detector is made after this listener, but that is fine
        // because the listener only uses it once touches arrive.
        mPromotionViewPager.setOnTouchListener((v, event) -> {
            mViewPagerGestureDetector.onTouchEvent(event);
            return false;
        });
    }

    protected void initViewPagerGesture() {
        mViewPagerGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap goes to whatever page is current, not to the touch position.
                int item = mPromotionViewPager.getCurrentItem();
                promotionPlatformLog(mViewPagerAdapter.getItem(item));

                // Input is blocked before the launch and unblocked by the delayed task below, so
                // fast repeated taps cannot open the store more than once.
                GlobalInteraction.beginIgnoringAllEvents();
                try {
                    // NEW_TASK is added because the activity is started from the global context
                    // rather than an Activity.
                    GlobalContext.context().startActivity(getIntent(mViewPagerAdapter.getItem(item)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException notFound) {
                    // No app can open the store link, so the tap does nothing.
                }
                // Input comes back on after the 0.5f delay whether or not the launch succeeded.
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
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The null checks make this setup run only once, even if the walk meets a matching view
        // again.
        UIUtil.enumerateChild(this, (enumerationView, enumerationId) -> {

            if (enumerationView instanceof ViewPager
                    && enumerationId == R.id.ui_save_promotion_banner_viewpager) {
                if (mPromotionViewPager == null) {
                    mPromotionViewPager = (ViewPager) enumerationView;

                    initPromotionViewPager();
                    initAddOnPageChangeListener();
                    initViewPagerGesture();
                    initPromotionPagingViews();
                }
            }

            if (enumerationView instanceof RefTextView
                    && enumerationId == R.id.ui_save_promotion_company_title_text_view) {
                if (mCompanyTitleTextView == null) {
                    mCompanyTitleTextView = (RefTextView) enumerationView;

                    // The title text from the layout is shown in upper case with the regular font.
                    String companyTitle = mCompanyTitleTextView.getText().toString();
                    mCompanyTitleTextView.setText(companyTitle.toUpperCase());

                    mCompanyTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                }
            }

        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the dots. With n dots there are 2n-1 slots of offsetX width. For example, with a
        // width of 300, two dots and offsetX 6, the start is (300 - 3*6)/2 = 141, so the dots sit
        // at x 141 and 153.
        int offsetX = getPageViewLength();
        int startPageViewX = ((right - left - (((mPromotionPagingViews.size() * 2 - 1) * offsetX))) / 2);
        // Each dot is an offsetX square, and the x step of twice offsetX leaves one dot-width gap
        // between neighbours.
        int startPageViewY = bottom - top - getPagePaddingOffsetY();
        for(int i = 0; i < mPromotionPagingViews.size(); i++) {

            ImageView promotionView = mPromotionPagingViews.get(i);

            promotionView.layout(startPageViewX, startPageViewY, startPageViewX + offsetX, startPageViewY + offsetX);
            startPageViewX += (offsetX * 2);
        }
    }

    protected void refreshPageView() {
        for(int i = 0; i < mPromotionPagingViews.size(); i++) {
            ImageView promotionView = mPromotionPagingViews.get(i);

            if (i == mPromotionViewPager.getCurrentItem()) {
                promotionView.setAlpha(1.0f);
            } else {
                promotionView.setAlpha(0.4f);
            }
        }
    }

    /**
     * Pages are keyed by their promotion name strings. instantiateItem stores the same String as
     * the view's tag and returns it, so isViewFromObject can match by reference.
     */
    public class PromotionViewPagerAdapter extends PagerAdapter {

        protected List<String> promotionNames;
        protected SavePromotionBannerItem mCurrentSavePromotionBannerItem;

        public PromotionViewPagerAdapter(Context context) {
            // Building the adapter calls getAvailablePromotionNames, which also increments the
            // stored counter, so each new adapter bumps it once.
            promotionNames = getAvailablePromotionNames(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String promotionName = promotionNames.get(position);
            // The layout file is chosen by key, and its root must be a SavePromotionBannerItem for
            // this cast to succeed.
            SavePromotionBannerItem savePromotionBannerItem = (SavePromotionBannerItem) LayoutInflater.from(getContext()).inflate(getResource(promotionName), null);
            savePromotionBannerItem.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
            savePromotionBannerItem.setTag(promotionName);

            // New pages go in at index 0 of the container.
            container.addView(savePromotionBannerItem, 0);

            return promotionName;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SavePromotionBannerItem savePromotionBannerItem = (SavePromotionBannerItem) container.getChildAt(position);

            if (savePromotionBannerItem.getTag() == object) {
                container.removeView(savePromotionBannerItem);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Uses ==, not equals, which works only because instantiateItem returns the exact
            // String instance it put in the tag.
            return view.getTag() == object;
        }

        @Override
        public int getCount() {
            return promotionNames.size();
        }

        public String getItem(int position) {
            return promotionNames.get(position);
        }

        private String getDescription(String promotionName) {
            if (promotionName.equalsIgnoreCase("moldiv")) {
                return GlobalResource.getString("settings_moldiv");
            } else {
                return GlobalResource.getString("settings_rookie_cam");
            }
        }

        /**
         * Any key other than the first promotion key, including an unknown one, gets the second
         * banner layout.
         */
        private int getResource(String promotionName) {
            if (promotionName.equalsIgnoreCase("moldiv")) {
                return R.layout.ui_save_promotion_moldiv_banner_item;
            } else {
                return R.layout.ui_save_promotion_rookie_banner_item;
            }
        }

    }
}
