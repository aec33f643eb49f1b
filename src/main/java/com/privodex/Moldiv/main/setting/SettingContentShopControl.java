/*
 * Builds a settings block made of a horizontally scrolling strip of banner images above a shop
 * menu row, and reports a tap on either one to a Listener. The constructor computes all sizes
 * first, then builds the views that read them. startAutoScrolling runs a Timer whose task posts
 * moveScrollView to the UI thread, sliding the strip left a little each tick and wrapping it back
 * to zero. stopAutoScrolling cancels the timer, and release detaches the views and nulls their
 * fields.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.RoundedLinearLayout;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingContentShopControl {

    private final static String TAG = "Setting_ShopControl";

    private SettingContentShopBannerAdapter shopBannerAdapter;

    public RoundedLinearLayout contentLayout;
    private RelativeLayout shopButtonLayout;
    private HorizontalListView shopBannerListView;

    private AGSize shopLayoutSize, shopBannerListSize, shopButtonMenuSize, shopTextViewSize;
    private AGSize shopIconSize;

    // NOTE: Banner View Scroll
    protected Timer scrollTimer;
    protected TimerTask scrollerSchedule;
    protected float bannerScrollPos;
    protected float bannerScrollMax;

    protected int menuFontSize, menuSubViewSpacingRight;

    private Listener listener;

    //--------------------------------------------------------------------------------
    // MARK: - Constructor
    //--------------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param context Context
     */
    public SettingContentShopControl(
            Context context ) {
        super();

        // The size fields and menuFontSize are only set here, and initShopLayout reads them, so
        // this call must come first.
        this.initViewSize();
        this.initShopLayout(context);

    }

    private void initShopLayout(Context context) {

        // Shop Layout
        LayoutParams layoutParams = new LayoutParams(shopLayoutSize.width, shopLayoutSize.height);
        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(RoundedLinearLayout.VERTICAL);
        contentLayout.setClipChildren(true);
        contentLayout.setLayoutParams(layoutParams);

        // Banner Images
        ArrayList<String> bannerList = new ArrayList<String>();
        bannerList.add("iap/iap_upgrade_01.jpg");
        bannerList.add("iap/iap_upgrade_02.jpg");
        bannerList.add("iap/iap_upgrade_03.jpg");
        bannerList.add("iap/iap_upgrade_04.jpg");
        bannerList.add("iap/iap_upgrade_05.jpg");
        bannerList.add("iap/iap_upgrade_06.jpg");

        // Banner Listview
        shopBannerAdapter = new SettingContentShopBannerAdapter(context, bannerList);
        // Width is height times item count, which gives each banner a square slot; for example, a
        // height of 200 with 6 banners makes the list 1200 wide.
        shopBannerListSize.width = shopBannerListSize.height * shopBannerAdapter.getCount();
        LayoutParams listParams = new LayoutParams(shopBannerListSize.width, shopBannerListSize.height);
        shopBannerListView = new HorizontalListView(context);
        shopBannerListView.setAdapter(shopBannerAdapter);
        shopBannerListView.setLayoutParams(listParams);
        shopBannerListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setSelected(false);
                        // The shop action fires only if the finger is lifted inside the view's
                        // window rectangle. Raw Y is first reduced by the top cutout inset before
                        // the containment test.
                        if (new AGRectF(PositionUtil.getRectFInWindow(view)).contains((int) motionEvent.getRawX(), (int) (motionEvent.getRawY() - GlobalFeature.getCutoutInsetTop())))
                            shopButton();
                        break;
                    default:
                        break;
                }

                // Returning true consumes every event, so the list view's own touch handling never
                // runs and only the code above reacts to touches.
                return true;
            }
        });
        // The scroll distance after which moveScrollView wraps is one banner resource width per
        // image.
        bannerScrollMax = shopBannerAdapter.getResourceSize().width * bannerList.size();

        // Shop Button Layout
        shopButtonLayout = SettingDefaults.createMenuLayout(
                context,
                "setting_shop",
                GlobalResource.getString("settings_shop"),
                menuFontSize,
                shopButtonMenuSize, shopIconSize, shopTextViewSize, false);
        shopButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopButton();
            }
        });

        // Places the arrow icon at the right edge of the menu row, vertically centred and inset by
        // menuSubViewSpacingRight.
        LayoutParams rightButtomParams = new LayoutParams(shopIconSize.width, shopIconSize.height);
        rightButtomParams.setMargins(0, 0, menuSubViewSpacingRight, 0);
        rightButtomParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButtomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ImageView rightButtonImageView = new ImageView(context);
        rightButtonImageView.setImageDrawable(GlobalResource.getDrawable("setting_shop_go"));
        rightButtonImageView.setLayoutParams(rightButtomParams);
        shopButtonLayout.addView(rightButtonImageView);

        // Finish up content
        contentLayout.addView(shopBannerListView);
        contentLayout.addView(shopButtonLayout);

    }

    private void shopButton() {

        // Both the banner tap and the menu row click lead here. This does nothing until
        // setListener has supplied a listener.
        if (listener != null)
            listener.shopControlClicked(this);

    }

    protected void initViewSize() {

        // Base Size

        int layerWidth = SettingDefaults.getContentLayoutWidth();

        shopBannerListSize = new AGSize(layerWidth, (int) SettingDefaults.getShopBannerListHeight());
        shopButtonMenuSize = new AGSize(layerWidth, (int) SettingDefaults.getTitleMenuHeight());
        // The block height is the banner strip height plus the menu row height, matching the two
        // children added in initShopLayout.
        shopLayoutSize = new AGSize(layerWidth, shopBannerListSize.height + shopButtonMenuSize.height);

        int iconLength = (int) SettingDefaults.getIconLength();
        shopIconSize = new AGSize(iconLength, iconLength);
        shopTextViewSize = new AGSize(layerWidth, iconLength);

        // Other Size
        menuFontSize = SettingDefaults.getMenuFontSize();

        menuSubViewSpacingRight = (int) SettingDefaults.getTitleSubViewSpacingRight();

    }

    protected void moveScrollView() {

        if (shopBannerListView != null) {
            // The offset is read back from the view each tick, so any translation set elsewhere
            // carries into the next step.
            bannerScrollPos = shopBannerListView.getTranslationX();
            bannerScrollPos -= GlobalResource.getPx(0.6f);
            // The offset wraps once its size reaches the maximum. For example, with a max of 1200
            // and a step of 0.6, a position of -1199.5 becomes -1200.1 and resets to 0.
            if (Math.abs(bannerScrollPos) >= bannerScrollMax)
                bannerScrollPos = 0;

            shopBannerListView.setTranslationX(bannerScrollPos);
        }
    }

    //--------------------------------------------------------------------------------
    // MARK: - Release
    //--------------------------------------------------------------------------------

    public void release() {

        // Expects the views built by the constructor. Because they are nulled below, this should
        // be called only once.
        shopBannerListView.setAdapter(null);

        shopBannerAdapter.clearCache();
        shopButtonLayout.removeAllViews();
        contentLayout.removeAllViews();

        // Nulling contentLayout also makes any later timer tick skip posting, since the task
        // checks it first.
        contentLayout = null;
        shopBannerListView = null;
        shopBannerAdapter = null;
        shopButtonLayout = null;

        listener = null;

    }

    //--------------------------------------------------------------------------------
    // MARK: - Listener
    //--------------------------------------------------------------------------------

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //--------------------------------------------------------------------------------
    // MARK: Callback

    public interface Listener {

        /**
         * Called with this control so one listener can tell several controls apart.
         */
        public void shopControlClicked(SettingContentShopControl shopControl);

    }

    //--------------------------------------------------------------------------------
    // MARK: - Start / Stop point

    public void startAutoScrolling() {

        // While a timer exists, further calls do nothing, so only one scroll timer runs at a time.
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }
            scrollerSchedule = new TimerTask() {
                @Override
                public void run() {
                    if (contentLayout != null) {
                        ViewParent parent = contentLayout.getParent();
                        // Timer runs tasks on its own thread, so the step is posted through the
                        // parent view to run on the UI thread. While the layout has no View
                        // parent, the tick is skipped.
                        if (parent != null && parent instanceof View) {
                            ((View) parent).post(new Runnable() {
                                @Override
                                public void run() {
                                    moveScrollView();
                                }
                            });
                        }
                    }
                }
            };

            // The first step runs after 40 ms and then every 40 ms.
            scrollTimer.schedule(scrollerSchedule, 30 + 10, 30 + 10);
        }
    }

    public void stopAutoScrolling() {

        // Both fields are cancelled and nulled, because a cancelled Timer cannot schedule again
        // and startAutoScrolling only builds a new one when scrollTimer is null. Calling this
        // while stopped does nothing.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollerSchedule != null) {
            scrollerSchedule.cancel();
            scrollerSchedule = null;
        }

    }

}
