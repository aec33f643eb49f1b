/*
 * Builds the promotion block of the settings screen: a vertical SettingRoundedLayout holding a
 * header strip and two app banner rows. The constructor must call initViewSize first, because
 * initBannerLayout and each factory read promotionLayoutSize and promotionTitleLayoutSize. The
 * container's height is then fixed to the header height plus two banner heights. Clicking a banner
 * row either opens a promotion link or launches the installed app. Clicking the header opens an
 * external page and logs an event chosen by viewType, and release empties the container and drops
 * the listener.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.MoldivInfo;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.RoundedLinearLayout;

import java.util.HashMap;

public class SettingContentBannerControl {

    public RoundedLinearLayout roundedLayout;
    /**
     * The container callers place in their own hierarchy; it becomes null after release.
     */
    public SettingRoundedLayout contentLayout;

    /**
     * Read from SettingDefaults in initViewSize and left for subclasses to use.
     */
    protected int menuLayoutMargin;

    private SettingAppBannerControl appBannerVideoLab;
    private SettingAppBannerControl appBannerRookieCam;
    private SettingAppBannerControl appBannerPicsPlay;

    private SettingAppBannersTitleControl appBannersTitleControl;

    private AGSize promotionLayoutSize;
    private AGSize promotionTitleLayoutSize;

    private Listener listener;

    /**
     * Set through setViewType; any value other than HOME, including null, makes a header tap log
     * under the camera settings key.
     */
    private SettingLayout.ViewType viewType;

    public BannerAppName appName;

    /**
     * Each method maps a constant to a per-app value with one branch per constant, so the trailing
     * return null is reached by none of the three constants.
     */
    public enum BannerAppName {
        VIDEO_LAB, ROOKIE_CAM, PICSPLAY;

        public String asFlurryString() {
            if (this == VIDEO_LAB) {
                return "MoldivVideoLab";
            } else if (this == ROOKIE_CAM) {
                return "RookieCam";
            } else if (this == PICSPLAY) {
                return "PicsPlay";
            }
            return null;
        }

        /**
         * Package names come from the same GlobalFeature getters that the factory methods put
         * under "packageName".
         */
        public String asPackage() {
            if (this == VIDEO_LAB) {
                return GlobalFeature.getVideoLabPackageName();
            } else if (this == ROOKIE_CAM) {
                return GlobalFeature.getRookieCamPackageName();
            } else if (this == PICSPLAY) {
                return GlobalFeature.getPicsPlayPackageName();
            }
            return null;
        }

        /**
         * Each constant picks its GlobalFeature.PackageMode before asking MoldivInfo for that
         * mode's promotion path.
         */
        public Uri asUri() {
            if (this == VIDEO_LAB) {
                return Uri.parse(MoldivInfo.getPromotionBannerPath(GlobalFeature.PackageMode.VIDEO_LAB));
            } else if (this == ROOKIE_CAM) {
                return Uri.parse(MoldivInfo.getPromotionBannerPath(GlobalFeature.PackageMode.ROOKIE_CAM));
            } else if (this == PICSPLAY) {
                return Uri.parse(MoldivInfo.getPromotionBannerPath(GlobalFeature.PackageMode.PICSPLAY));
            }
            return null;
        }
    }

    private View.OnTouchListener bannerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ViewGroup) v.getParent()).setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ViewGroup) v.getParent()).setPressed(false);
                    if (((String) v.getTag()).equalsIgnoreCase("VIDEO LAB"))
                        appName = BannerAppName.VIDEO_LAB;
                    else if (((String) v.getTag()).equalsIgnoreCase("ROOKIE CAM"))
                        appName = BannerAppName.ROOKIE_CAM;
                    else if (((String) v.getTag()).equalsIgnoreCase("PICSPLAY"))
                        appName = BannerAppName.PICSPLAY;
                    if (listener != null)
                        listener.bannerControlClicked(SettingContentBannerControl.this);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((ViewGroup) v.getParent()).setPressed(false);
                    break;
            }
            return true;
        }
    };

    //---------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------

    public SettingContentBannerControl(Context context) {

        // Must run first, because the layout and factory calls below read the sizes it sets.
        initViewSize();

        // Creates contentLayout, which the size assignments and addView calls further down need.
        initBannerLayout(context);

        appBannersTitleControl = createPromotionAppBannerTitleLayout(context);
        appBannerVideoLab = createPromotionVideoLabLayout(context);
        appBannerRookieCam = createPromotionRookieCamLayout(context);

        // The width comes from SettingAppBannerControl.appBannerControlSize applied to a rect
        // built from promotionLayoutSize.
        AGSize size = SettingAppBannerControl.appBannerControlSize(getAppBannerViewRect());
        contentLayout.getLayoutParams().width = size.width;
        // This replaces the WRAP_CONTENT height set in initBannerLayout: a 129 px header and 150
        // px banners give 129 + 2 × 150 = 429 px.
        contentLayout.getLayoutParams().height = SettingAppBannersTitleControl.appBannersTitleViewHeight() +
                SettingAppBannerControl.appBannerControlHeight() * 2;

        // In this vertical layout, add order is top-to-bottom order: header first, then the two
        // banners.
        contentLayout.addView(appBannersTitleControl);
        contentLayout.addView(appBannerVideoLab);
        contentLayout.addView(appBannerRookieCam);

    }


    //---------------------------------------------------------------------------------------------
    // Event
    //---------------------------------------------------------------------------------------------

    private void appBannerControl(SettingAppBannerControl control) {

        // The event is logged before the package check, so a banner whose packageName is null is
        // still recorded but opens nothing.
        GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "HomeSettings",
                "HomeSettings", control.name));

        Intent intent = null;
        if (control.packageName != null) {

            // A GET banner opens the promotion path for the package's PackageMode as a view
            // intent; any other type asks the package manager for the app's launch intent.
            if (control.getType() == SettingAppBannerControl.Type.GET) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        MoldivInfo.getPromotionBannerPath(GlobalFeature.PackageMode.asMode(control.packageName))));

            } else {
                intent = control.getContext().getPackageManager().getLaunchIntentForPackage(control.packageName);
            }

            GlobalControl.startActivityExternal(intent);
        }
    }


    private void appBannersTitleControl(SettingAppBannersTitleControl control) {

        // Opens the external page first, then logs which settings screen the tap came from.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getCreatedByPrivoDexPath()));
        GlobalControl.startActivityExternal(intent);

        if (viewType == SettingLayout.ViewType.HOME) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "CreatedbyPrivoDex"));
        } else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "CreatedbyPrivoDex"));
        }

    }
    //---------------------------------------------------------------------------------------------
    // Event
    //---------------------------------------------------------------------------------------------

    private View.OnClickListener appBannerControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because this listener is only attached to SettingAppBannerControl
            // instances created by the factories below.
            appBannerControl((SettingAppBannerControl) v);
        }
    };

    private View.OnClickListener appBannersTitleControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because this listener is only attached to the header control.
            appBannersTitleControl((SettingAppBannersTitleControl) v);
        }
    };

    //---------------------------------------------------------------------------------------------
    // Create
    //---------------------------------------------------------------------------------------------

    private SettingAppBannersTitleControl createPromotionAppBannerTitleLayout(Context context) {

        // appBannersTitleViewSize keeps the rect's width but substitutes the header's own phone or
        // tablet height, so promotionTitleLayoutSize.height never reaches the layout params.
        AGSize contentSize = SettingAppBannersTitleControl.appBannersTitleViewSize(new Rect(0, 0,
                promotionTitleLayoutSize.width, promotionTitleLayoutSize.height));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentSize.width, contentSize.height);
        // Zero margins keep the header flush with the banner rows beneath it.
        params.setMargins(0, 0, 0, 0);

        // The same size goes both into the frame, which fixes the control's measured size, and
        // into the layout params.
        appBannersTitleControl = new SettingAppBannersTitleControl(
                context, new Rect(0, 0, contentSize.width, contentSize.height));
        appBannersTitleControl.setLayoutParams(params);
        appBannersTitleControl.setOnClickListener(appBannersTitleControlClickListener);

        return appBannersTitleControl;

    }

    private SettingAppBannerControl createPromotionVideoLabLayout(Context context) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);

        appBannerVideoLab = new SettingAppBannerControl(
                context, new Rect(0, 0, promotionLayoutSize.width, promotionLayoutSize.height));

        // The four options configure the row through setOptions: two localized strings, an icon
        // resource name and the package name.
        HashMap<String, String> options = new HashMap<>();

        options.put("title", GlobalResource.getString("settings_moldiv_videolab_name"));
        options.put("subTitle", GlobalResource.getString("settings_moldiv_videolab"));
        options.put("iconImageName", "iap_videolab_i");
        options.put("packageName", GlobalFeature.getVideoLabPackageName());

        appBannerVideoLab.setOptions(options);
        // This name is the parameter appBannerControl sends with its logged event.
        appBannerVideoLab.name = "MoldivVideoLab";

        appBannerVideoLab.setOnClickListener(appBannerControlClickListener);
        appBannerVideoLab.setLayoutParams(params);

        return appBannerVideoLab;

    }

    private SettingAppBannerControl createPromotionRookieCamLayout(Context context) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);

        appBannerRookieCam = new SettingAppBannerControl(
                context, new Rect(0, 0, promotionLayoutSize.width, promotionLayoutSize.height));

        HashMap<String, String> options = new HashMap<>();

        options.put("title", GlobalResource.getString("settings_rookie_cam_name"));
        options.put("subTitle", GlobalResource.getString("settings_rookie_cam"));
        options.put("iconImageName", "iap_rookiecam_i");
        options.put("packageName", GlobalFeature.getRookieCamPackageName());

        appBannerRookieCam.setOptions(options);
        appBannerRookieCam.name = "ROOKIE CAM";

        appBannerRookieCam.setOnClickListener(appBannerControlClickListener);
        appBannerRookieCam.setLayoutParams(params);

        return appBannerRookieCam;

    }

    private SettingAppBannerControl createPromotionPicsPlayLayout(Context context) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);

        appBannerPicsPlay = new SettingAppBannerControl(
                context, new Rect(0, 0, promotionLayoutSize.width, promotionLayoutSize.height));

        HashMap<String, String> options = new HashMap<>();

        options.put("title", GlobalResource.getString("settings_picsplay1_name"));
        options.put("subTitle", GlobalResource.getString("settings_picsplay"));
        options.put("iconImageName", "iap_picsplay_i");
        options.put("packageName", GlobalFeature.getPicsPlayPackageName());

        appBannerPicsPlay.setOptions(options);
        appBannerPicsPlay.name = "PICSPLAY";

        appBannerPicsPlay.setOnClickListener(appBannerControlClickListener);
        appBannerPicsPlay.setLayoutParams(params);

        return appBannerPicsPlay;

    }

    //---------------------------------------------------------------------------------------------
    // Init
    //---------------------------------------------------------------------------------------------

    private void initBannerLayout(Context context) {

        // The width matches the banner width; the height starts as WRAP_CONTENT and the
        // constructor replaces it with a fixed value.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                promotionLayoutSize.width, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);

    }

    private void initRoundedLayout(Context context) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        roundedLayout = new SettingRoundedLayout(context);
        roundedLayout.setOrientation(LinearLayout.VERTICAL);
        roundedLayout.setGravity(Gravity.CENTER);
        roundedLayout.setClipChildren(true);
        roundedLayout.setLayoutParams(params);

    }

    //---------------------------------------------------------------------------------------------
    // Bounds
    //---------------------------------------------------------------------------------------------

    public Rect getAppBannerTitleViewRect() {

        return new Rect(0, 0, promotionLayoutSize.width, promotionLayoutSize.height);

    }

    public Rect getAppBannerViewRect() {

        return new Rect(0, 0, promotionLayoutSize.width, promotionLayoutSize.height);

    }

    //---------------------------------------------------------------------------------------------
    // Initialize size
    //---------------------------------------------------------------------------------------------

    protected void initViewSize() {

        // Both sizes share the content width and differ only in height; each height is cast to
        // int, which drops any fraction.
        int promotionLayoutSizeWidth = SettingDefaults.getContentLayoutWidth();
        menuLayoutMargin = SettingDefaults.getMenuLayoutMargin();
        promotionLayoutSize = new AGSize(promotionLayoutSizeWidth,
                (int) SettingDefaults.getPromotionLayoutHeight());

        promotionTitleLayoutSize = new AGSize(promotionLayoutSizeWidth,
                (int) SettingDefaults.getPromotionTitleLayoutHeight());

    }


    /**
     * Children are removed with removeAllViewsInLayout, which skips a layout request;
     * contentLayout and listener are null afterwards.
     */
    public void release() {
        contentLayout.removeAllViewsInLayout();
        contentLayout = null;
        listener = null;
    }

    //---------------------------------------------------------------------------------------------
    // Delegate
    //---------------------------------------------------------------------------------------------

    public interface Listener {

        void bannerControlClicked(SettingContentBannerControl control);

    }

    public void setListener(Listener listener) {

        this.listener = listener;

    }

    /**
     * Must be set before the header is tapped, so the logged key names the right settings screen.
     */
    public void setViewType(SettingLayout.ViewType viewType) {

        this.viewType = viewType;

    }

}
