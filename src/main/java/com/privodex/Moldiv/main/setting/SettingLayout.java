/*
 * Builds a settings panel in code and drives how it is shown, hidden and torn down. The static
 * presentSettingLayout adds a SettingLayout to a parent view, waits for its first real layout and
 * animates it in. dismissSettingLayout animates it out and then calls didDismiss, which releases
 * the controls and detaches the view. Inside, a scroll view holds a vertical list of setting
 * controls and a brand footer, under a fixed title bar whose background fades as the list scrolls.
 * The layout listens to every control and turns their events into log events, external intents,
 * sub-pages shown inside the panel, or calls on the owner's Callback.
 */
package com.privodex.Moldiv.main.setting;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.PinkiePie;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFileProvider;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.MoldivInfo;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.main.ui.BackgroundView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.banner.AdNativeScrollBanner;
import com.privodex.payment.ad.banner.AdNativeSmallBanner;
import com.privodex.ui.ScrollView;
import com.pelratec.glio.camera.GLIOCameraDevice;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements each content control's listener interface, so taps and value changes from all
 * controls arrive at methods of this class. The owner hears only about close, shop and value
 * events, through the Callback set with setCallback.
 */
public class SettingLayout extends RelativeLayout implements ScrollView.OnScrollListener, SettingContentValueControl.Listener, SettingContentButtonControl.Listener, SettingContentDocumentControl.Listener, SettingContentInstagramControl.Listener, SettingContentBannerControl.Listener {

    //region Variable

    private static final String TAG = "RKSettingLayout";

    /**
     * Light grey fill for the content area. The outer view itself is black, so the grey shows only
     * within contentBaseLayout's bounds.
     */
    private final int SETTING_BACKGROUND_COLOR = Color.parseColor("#f2f2f2");

    /**
     * Decides the order in which initControls adds the rows and which log labels the handlers
     * send. It is read from the "type" entry of the constructor bundle.
     */
    public enum ViewType {
        CAMERA, HOME;

        /**
         * Matches the exact, case-sensitive strings returned by asString, so any other string,
         * such as "camera", gives null. The argument must not be null, because equals is called on
         * it.
         */
        public static ViewType fromString(String typeString) {
            if (typeString.equals(CAMERA.asString()))
                return CAMERA;
            else if (typeString.equals(HOME.asString()))
                return HOME;
            else
                return null;
        }

        /**
         * Inverse of fromString: fromString(v.asString()) returns v for both constants.
         */
        public String asString() {
            switch (this) {
                case CAMERA:
                    return "CAMERA";

                case HOME:
                    return "HOME";

                default:
                    return "";
            }
        }
    }

    //endregion Variable

    //region Layout Variable

    private AGSize settingLayoutSize;
    /**
     * Size of contentBaseLayout, the grey area that holds the scroll view and the title bar.
     * settingLayoutSize above sizes this view itself and gives the ad width.
     */
    private AGSize settingContentLayoutSize;

    /**
     * Full layout width by the navigation bar height. The same height is the scroll view's top
     * padding and the distance over which the title background fades.
     */
    private AGSize titleLayoutSize;
    private AGSize titleCancelSize;
    /**
     * A pixel size, so it is applied with COMPLEX_UNIT_PX.
     */
    private float titleTextFontSize;

    private AGSize brandImageViewSize;
    private int brandSpacingTop;
    private int brandSpacingBottom;
    /**
     * Its width sizes the brand footer. Its height (image plus top and bottom spacing) is
     * computed, but initBrandLayout gives the footer a fixed GlobalResource.getPxInt(44) height
     * instead.
     */
    private AGSize brandImageLayoutSize;

    /**
     * Filled from SettingDefaults in initViewSize. The spacing loop in the constructor reads
     * SettingDefaults directly rather than this field.
     */
    protected int menuLayoutMargin;

    /**
     * Falls back to HOME when the bundle has no "type" entry.
     */
    private ViewType viewType;

    /**
     * Taken from the bundle's "fullscreen" entry and false when the key is missing.
     * presentSettingLayout reads the bundle itself when it applies window insets.
     */
    private boolean fullscreen;

    //endregion Layout Variable

    //region UI Variable

    private RelativeLayout titleLayout;
    private View titleBgView;
    private RelativeLayout brandLayout;
    private ImageView brandImageView;
    private TextView brandVersionTextView;
    private RelativeLayout contentBaseLayout;
    private LinearLayout contentsLayout;
    /**
     * Holds a sub-page such as the FAQ, notice or license page. It is attached to this view only
     * while a page is shown, and backButton uses its child count to tell whether a page is open.
     */
    private FrameLayout modalLayout;
    /**
     * The content list scrolls here. Its scroll callbacks come back to this class as the
     * OnScrollListener.
     */
    private ScrollView scrollView;

    private SettingContentPremiumBannerLayout premiumBannerControl;
    private SettingContentValueControl valueControl;
    private SettingContentButtonControl buttonControl;
    private SettingContentDocumentControl documentControl;
    private SettingContentInstagramControl instagramControl;
    private SettingContentBannerControl bannerControl;

    // Ad Views
    private LinearLayout adBannerLayout;
    /**
     * Released in didDismiss and checked by loadAd. adWidth and adHeightDip below are filled in
     * initViewSize.
     */
    private AdNativeSmallBanner adBannerView;
    private AdNativeScrollBanner adScrollView;
    private int adWidth;
    private int adHeightDip;

    //endregion UI Variable

    //region Etc Variable

    private Callback callback;

    //endregion Etc Variable

    //region Initialize

    public interface Completable {
        /**
         * Receives the new layout. presentSettingLayout calls one Completable right after adding
         * the view and another after the entry animation ends.
         */
        void complete(SettingLayout view);
    }

    /**
     * The bundle must be non-null. The build order matters: sizes come first because every init
     * method reads them. initTitleWithScrollView creates contentsLayout before the controls and
     * footer are added to it. initBrandLayout runs after initControls so that the footer is the
     * last child, which the spacing loop below leaves unchanged.
     */
    public SettingLayout(Context context, HashMap<String, String> bundle) {
        super(context);

        if (bundle.get("type") != null)
            viewType = ViewType.fromString(bundle.get("type"));
        else
            viewType = ViewType.HOME;

        // parseBoolean gives true only for "true", ignoring case; any other value gives false.
        if (bundle.containsKey("fullscreen"))
            fullscreen = Boolean.parseBoolean(bundle.get("fullscreen"));

        // Data variable 초기화.
        initViewSize();

        // Layout initialize.
        initContentBaseLayout(context);
        initSettingLayout(context);
        initTitleWithScrollView(context);
        initControls(context);
        initBrandLayout(context);
        initModalLayout(context);

        // Half the menu margin is the spacing unit. With a margin of 20 px, magin is 10. The first
        // child grows by 30 and gets 20 top and 10 bottom padding. The second-to-last grows by 10
        // with 10 top padding. Each child in between grows by 20 with 10 on each side, so two
        // neighbouring rows leave a 20 px gap between them.
        int magin = SettingDefaults.getMenuLayoutMargin() / 2;

        for (int i = 0; i < contentsLayout.getChildCount(); i++) {
            View similarChild = contentsLayout.getChildAt(i);
            if (i == 0) {
                // Adds to the height in the child's current layout params, so it assumes each
                // child already has params with a fixed pixel height. premiumBannerControl gets
                // such params in initControls.
                similarChild.getLayoutParams().height += magin * 3;
                similarChild.setPadding(0, magin * 2, 0, magin);
            }
            else if (i == contentsLayout.getChildCount() - 2) {
                similarChild.getLayoutParams().height += magin;
                similarChild.setPadding(0, magin, 0, 0);
            }
            // The last child (brand layout) keeps its size.
            else if (i != contentsLayout.getChildCount() - 1) {
                similarChild.getLayoutParams().height += magin * 2;
                similarChild.setPadding(0, magin, 0, magin);
            }
        }

        // Insert children.
        contentBaseLayout.addView(scrollView);
        contentBaseLayout.addView(titleLayout);

    }

    /**
     * Reads every size from SettingDefaults and GlobalResource into fields and does no view work.
     * It must run before any init method that reads these fields.
     */
    private void initViewSize() {

        // 기본 Size
        int contentLayoutWidth = SettingDefaults.getContentLayoutWidth();

        // Scroll
        settingLayoutSize = SettingDefaults.getLayoutSize();
        settingContentLayoutSize = SettingDefaults.getContentLayoutSize();

        // Navigation Bar
        titleLayoutSize = new AGSize(settingLayoutSize.width, getNavigationBarHeight());

        int titleCancelLength = (int) SettingDefaults.getTitleCancelLength();
        titleCancelSize = new AGSize(titleCancelLength, titleCancelLength);
        titleTextFontSize = getNavigationFontSize();

        // Brand
        brandImageViewSize = new AGSize((int) SettingDefaults.getBrandViewWidth(), (int) SettingDefaults.getBrandViewHeight());
        brandSpacingTop = (int) SettingDefaults.getBrandViewSpacingTop();
        brandSpacingBottom = (int) SettingDefaults.getBrandViewSpacingBottom();

        // Brand Layout
        brandImageLayoutSize = new AGSize(contentLayoutWidth,
                brandImageViewSize.height + brandSpacingTop + brandSpacingBottom);

        // Menu space
        menuLayoutMargin = SettingDefaults.getMenuLayoutMargin();

        // Ad View Size
        adWidth = settingLayoutSize.width;
        // Looked up by resource name among the dimension resources.
        adHeightDip = GlobalResource.getDimensionInt("advertise_setting_height");

    }

    /**
     * 48 converted by GlobalResource.getPxInt. The result also sets the scroll view's top padding
     * and the fade distance in changeTitleBackgroundOpacityWithOffset.
     */
    public int getNavigationBarHeight() {
        return GlobalResource.getPxInt(48);
    }

    /**
     * Returns pixels: 18 on tablets and 16 otherwise, before conversion. That is why the title
     * text sets its size with COMPLEX_UNIT_PX.
     */
    public int getNavigationFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(18);
        }

        return GlobalResource.getPxInt(16);
    }


    /**
     * Creates the top-aligned grey area that later receives the scroll view and the title bar. It
     * is added to this view at once, so it is the first child and lies under any sub-page added
     * later.
     */
    private void initContentBaseLayout(Context context) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(settingContentLayoutSize.width, settingContentLayoutSize.height);
        params.addRule(ALIGN_PARENT_TOP);

        contentBaseLayout = new RelativeLayout(context);
        contentBaseLayout.setLayoutParams(params);
        contentBaseLayout.setBackgroundColor(SETTING_BACKGROUND_COLOR);

        addView(contentBaseLayout);

    }

    /**
     * Sets this view's own params, centered in the parent, and a black fill.
     */
    private void initSettingLayout(Context context) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(settingLayoutSize.width, settingLayoutSize.height);
        params.addRule(CENTER_IN_PARENT);

        setLayoutParams(params);
        setBackgroundColor(Color.BLACK);

        // Consume background touches.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true keeps every touch on the panel, so taps never reach views behind
                // it in the parent.
                return true;
            }
        });

    }

    /**
     * Builds the title bar and the scroll view with its vertical list, but adds neither to the
     * layout. The constructor adds them once all content is in place.
     */
    private void initTitleWithScrollView(Context context) {

        // Title Layout ==============================================================================

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(titleLayoutSize.width, titleLayoutSize.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        titleLayout = new RelativeLayout(context);
        titleLayout.setId(GlobalControl.generateViewId());
        titleLayout.setLayoutParams(params);

        titleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes touches on the title bar so the list scrolling under it does not
                // receive them.
                return true;
            }
        });

        // Title background
        titleBgView = new View(context);
        // Shares the title layout's params object, so the background covers the whole bar. Only
        // this view's alpha changes on scroll, which leaves the button and text opaque.
        titleBgView.setLayoutParams(params);
        titleBgView.setBackgroundColor(Color.BLACK);

        titleLayout.addView(titleBgView);

        // Title Cancel Button
        params = new RelativeLayout.LayoutParams(titleCancelSize.width, titleCancelSize.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView titleCancel = new ImageView(context);
        titleCancel.setImageResource(GlobalResource.getId("drawable", "top_edit_back"));
        titleCancel.setLayoutParams(params);

        titleLayout.addView(titleCancel);
        titleCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through backButton, so a tap closes an open sub-page first and only then
                // the whole panel.
                backButton();
            }
        });

        // Title Text
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, titleLayoutSize.height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // On tablets the title text moves down by one converted pixel.
        if (GlobalFeature.getScreenType().isTablet())
            params.setMargins(0, GlobalResource.getPxInt(1), 0, 0);

        // Title Text
        TextView titleText = new TextView(context);
        titleText.setIncludeFontPadding(false);
        titleText.setText(GlobalFeature.getAppName().toUpperCase());
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextFontSize);
        titleText.setLayoutParams(params);
        titleText.setGravity(Gravity.CENTER);

        titleLayout.addView(titleText);

        // Scroll View ================================================================================
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        scrollView = new ScrollView(context);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setLayoutParams(params);
        // With clipToPadding off and a top padding equal to the bar height, the list starts just
        // below the title but still draws under it when scrolled.
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, titleLayoutSize.height, 0, 0);
        // These scroll callbacks drive the title fade and pause or resume the auto-scroll of
        // instagramControl.
        scrollView.setOnScrollListener(this);

        // Contents ===================================================================================

        // Contents layout
        contentsLayout = new LinearLayout(context);
        // Reuses the scroll view's MATCH_PARENT params object.
        contentsLayout.setLayoutParams(params);
        contentsLayout.setOrientation(LinearLayout.VERTICAL);
        contentsLayout.setGravity(Gravity.CENTER);

        // Blocks focus for every row, so no child inside the scroll view can take focus.
        contentsLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        scrollView.addView(contentsLayout);

    }

    /**
     * Both view types build the same six controls. They differ only in the order of the value and
     * button rows: HOME puts the buttons first, CAMERA puts the values first. This layout is set
     * as every control's listener.
     */
    private void initControls(Context context) {

        if (viewType == ViewType.HOME) {
            // Inflated with a null parent, so the layout params from the XML root are dropped.
            // Params are set explicitly further down.
            premiumBannerControl = (SettingContentPremiumBannerLayout) LayoutInflater.from(context).inflate(R.layout.setting_content_premium_banner, null);
            buttonControl = new SettingContentButtonControl(context);
            valueControl = new SettingContentValueControl(context);
            documentControl = new SettingContentDocumentControl(context);
            instagramControl = new SettingContentInstagramControl(context);
            bannerControl = new SettingContentBannerControl(context);

            buttonControl.setListener(this);
            valueControl.setListener(this);
            documentControl.setListener(this);
            instagramControl.setListener(this);
            bannerControl.setListener(this);

            contentsLayout.addView(premiumBannerControl);
            contentsLayout.addView(buttonControl.contentLayout);
            contentsLayout.addView(valueControl.contentLayout);
            contentsLayout.addView(documentControl.contentLayout);
            contentsLayout.addView(instagramControl.instagramLayout);
            contentsLayout.addView(bannerControl.contentLayout);
        }
        else if (viewType == ViewType.CAMERA) {
            premiumBannerControl = (SettingContentPremiumBannerLayout) LayoutInflater.from(context).inflate(R.layout.setting_content_premium_banner, null);
            valueControl = new SettingContentValueControl(context);
            buttonControl = new SettingContentButtonControl(context);
            documentControl = new SettingContentDocumentControl(context);
            instagramControl = new SettingContentInstagramControl(context);
            bannerControl = new SettingContentBannerControl(context);

            valueControl.setListener(this);
            buttonControl.setListener(this);
            documentControl.setListener(this);
            instagramControl.setListener(this);
            bannerControl.setListener(this);

            contentsLayout.addView(premiumBannerControl);
            contentsLayout.addView(valueControl.contentLayout);
            contentsLayout.addView(buttonControl.contentLayout);
            contentsLayout.addView(documentControl.contentLayout);
            contentsLayout.addView(instagramControl.instagramLayout);
            contentsLayout.addView(bannerControl.contentLayout);
        }

        // Runs after both branches, so valueControl and bannerControl must already exist, which
        // holds for HOME and CAMERA.
        valueControl.setViewType(viewType);
        bannerControl.setViewType(viewType);

        // Example: with a layout width of 720 px and getPxInt(20) returning 40, the banner is 680
        // px wide.
        int contentWidth = SettingDefaults.getLayoutWidth() - GlobalResource.getPxInt(20);
        int contentHeight = GlobalResource.getPxInt(134);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentWidth, contentHeight);
        premiumBannerControl.setLayoutParams(params);
        // Tapping the banner does the same as the shop action: it logs the tap and asks the owner
        // to open the shop.
        premiumBannerControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shopControlClicked();
            }
        });

    }

    /**
     * Adds the footer as the last row of the list, with the brand image centered and the version
     * text at the right. Touches anywhere on the footer go to brandTouchListener.
     */
    private void initBrandLayout(Context context) {

        // The footer height is a fixed converted 44, independent of brandImageLayoutSize.height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(brandImageLayoutSize.width, GlobalResource.getPxInt(44));
        params.setMargins(0, 0, 0, 0);

        brandLayout = new RelativeLayout(context);
        brandLayout.setLayoutParams(params);
        brandLayout.setOnTouchListener(brandTouchListener);

        // Brand image
        params = new RelativeLayout.LayoutParams(brandImageViewSize.width, brandImageViewSize.height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, GlobalResource.getPxInt(17), 0, 0);

        brandImageView = new ImageView(context);
        brandImageView.setImageDrawable(GlobalResource.getDrawable("setting_privodex"));
        brandImageView.setLayoutParams(params);

        brandLayout.addView(brandImageView);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, brandSpacingTop, 0, 0);

        brandVersionTextView = new TextView(context);
        brandVersionTextView.setTextColor(Color.rgb(163, 163, 163));
        brandVersionTextView.setIncludeFontPadding(false);
        brandVersionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.5f);
        // Shows text of the form "version <name>(<code>)" from getVersionText.
        brandVersionTextView.setText(getVersionText());
        brandVersionTextView.setLayoutParams(params);

        brandLayout.addView(brandVersionTextView);

        contentsLayout.addView(brandLayout);

    }

    /**
     * Creates the sub-page holder without attaching it. presentModalLayout attaches it when a page
     * is shown.
     */
    private void initModalLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        modalLayout = new FrameLayout(context);
        modalLayout.setLayoutParams(params);
    }

    //endregion Initialize

    //region Etc Instance Methods

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * %d requires an integer version code. Number formatting follows the default locale.
     */
    private String getVersionText() {
        return String.format("version %s(%d)", GlobalFeature.getAppPackageVersionName(), GlobalFeature.getAppPackageVersionCode());
    }

    /**
     * Empties the holder and detaches it. modalLayout's child count then returns to zero, so the
     * next backButton reaches the Callback.
     */
    private void dismissModalLayout() {
        modalLayout.removeAllViews();
        this.removeView(modalLayout);
    }

    /**
     * Produces "<localized report title> - <app name> (Android <version name>)".
     */
    private String getEmailSubjectString() {
        String email_subject = "";
        email_subject += GlobalResource.getString("settings_report_title") + " - ";
        email_subject += GlobalFeature.getAppName();
        email_subject += " (Android " + GlobalFeature.getAppPackageVersionName() + ")";

        return email_subject;
    }

    /**
     * Builds the mail text in three groups separated by blank lines: app and locale lines, then OS
     * and model lines, then hardware and screen lines. A "---" separator and the localized report
     * text follow, ending with two newlines.
     */
    private String getEmailBodyString() {
        String email_body = "";

        email_body += "App : " + GlobalFeature.getAppName() + "\n";
        email_body += "App Version : " + GlobalFeature.getAppPackageVersionName() + "(" + GlobalFeature.getAppPackageVersionCode() + ")\n";
        email_body += "App Market : " + GlobalFeature.getAppServiceMode().asServiceName() + "\n";
        email_body += "Locale : " + GlobalFeature.getAppLocaleName() + "\n";
        email_body += "\n";
        email_body += "Android Version : " + GlobalFeature.getSystemVersionName() + "(" + GlobalFeature.getSystemVersion() + ")\n";
        email_body += "Model : " + GlobalFeature.getSystemModelName() + "(" + GlobalFeature.getSystemDeviceName() + "/" + GlobalFeature.getSystemProductName() + ")\n";
        email_body += "Manufacture : " + GlobalFeature.getSystemManufactureName() + "\n";
        email_body += "\n";
        email_body += "Hardware : " + GlobalFeature.getSystemHardwareName() + "\n";
        email_body += "CPU : " + GlobalFeature.getSystemCPUName() + "\n";
        email_body += "GPU : " + GlobalFeature.getSystemGPUName() + "(" + GlobalFeature.getSystemGPUVersionName() + ")\n";
        email_body += "Resolution : " + GlobalFeature.getScreenSize().width + "x" + GlobalFeature.getScreenSize().height + "\n";
        email_body += "Inch : " + GlobalFeature.getScreenInch() + "\n";
        email_body += "Density : " + GlobalFeature.getScreenDensity() + "\n";
        email_body += "Dpi : " + GlobalFeature.getScreenDensityDpi() + "\n";
        email_body += "\n";
        email_body += "---";
        email_body += "\n";
        email_body += GlobalResource.getString("settings_report_body");
        email_body += "\n";
        email_body += "\n";

        return email_body;
    }

    /**
     * Builds the text written to the attached file: memory, free storage and recent camera data. A
     * part that fails or has no data is left out, so the rest of the report is still produced.
     */
    private String getEmailAttachmentString() {
        String email_attachment = "";

        // Always two fraction digits, so 256 prints as "256.00". Grouping separators follow the
        // default locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        // Memory
        email_attachment += "Memory Information\n";
        email_attachment += "\n";
        email_attachment += "Name : " + GlobalFeature.getSystemMemoryName() + "\n";

        // The division runs on longs before the result is widened, so the value is whole
        // megabytes: a limit of 268435456 bytes gives 256 and prints as 256.00.
        double java_vm = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        double native_heap = Debug.getNativeHeapSize() / (1024L * 1024L);

        email_attachment += "Native Heap : " + df.format(new Double(native_heap)) + "MB" + "\n";
        email_attachment += "JVM Max : " + df.format(new Double(java_vm)) + "MB" + "\n";

        // Storage
        email_attachment += "\n";
        email_attachment += "\n";
        email_attachment += "Storage Information\n";
        email_attachment += "\n";

        // Index 0 reads the system root partition and index 1 the external storage. An exception
        // for either one is swallowed, so only that line is missing.
        for (int i = 0; i <= 1; i++) {

            try {
                StatFs stat;

                // root
                if (i == 0) {

                    File path = Environment.getRootDirectory();
                    String storageString = "Root";

                    stat = new StatFs(path.getAbsolutePath());

                    // Free space is available blocks times block size, in bytes. For example, 1000
                    // blocks of 4096 bytes is 4096000 bytes, which the integer division turns into
                    // 3 MB.
                    long root_total = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

                    double root_total_mb = root_total / (1024L * 1024L);
                    email_attachment += storageString + " Free : " + df.format(new Double(root_total_mb)) + "MB" + "\n";

                }
                // external
                else {

                    File path = Environment.getExternalStorageDirectory();
                    stat = new StatFs(path.getPath());

                    long root_total = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

                    double root_total_mb = root_total / (1024L * 1024L);
                    email_attachment += "Extra" + " Free : " + df.format(new Double(root_total_mb)) + "MB" + "\n";
                }

            } catch (Exception ex) {

            }
        }

        // Camera
        email_attachment += "\n";
        email_attachment += "\n";
        email_attachment += "Camera Information\n";
        email_attachment += "\n";

        AGSize size;
        String orientationString;
        String parameterString;

        // Capture size
        size = GLIOCameraDevice.getRecentCaptureSize();
        if (size != null) {
            email_attachment += "Capture Size : " + size.width + "x" + size.height + "\n";
        }

        // Preview size
        size = GLIOCameraDevice.getRecentPreviewSize();
        if (size != null) {
            email_attachment += "Preview Size : " + size.width + "x" + size.height + "\n";
        }

        // Orientation
        orientationString = GLIOCameraDevice.getRecentOrientationString();
        if (orientationString != null && !orientationString.equals("")) {
            email_attachment += "Orientation : " + orientationString + "\n";
        }

        // Parameters
        parameterString = GLIOCameraDevice.getRecentParameterString();
        // The parameter string is appended as it is, without a label.
        if (parameterString != null) {
            email_attachment += parameterString + "\n";
        }

        email_attachment += "\n";
        email_attachment += "\n";

        return email_attachment;
    }

    //endregion Etc Instance Methods

    //region SettingContentValueControl Listener

    @Override
    public void valueControlChanged(SettingContentValueControl control, GLIOCaptureStoreManager.Key key) {

        // Forwards the change to the owner as a bundle: "type" is "value" and "userDefaultKey" is
        // the key's string form. With no callback set, the change goes nowhere.
        if (callback != null) {
            HashMap<String, String> bundle = new HashMap<>();
            bundle.put("type", "value");
            bundle.put("userDefaultKey", key.toString());

            callback.settingLayoutChanged(SettingLayout.this, bundle);
        }
    }

    //endregion SettingContentValueControl Listener

    //region SettingContentButtonControl Listener

    @Override
    public void buttonControlChanged(SettingContentButtonControl control, GLIOCaptureStoreManager.Key key) {

        // Only logs the event. The key is not passed on to the owner, unlike in
        // valueControlChanged.
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "Notifications"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "Notifications"));
        }
    }

    @Override
    public void openSourceButtonClicked(SettingContentDocumentControl control, View view) {
        presentOpenSourceModalLayout();

        // Any view type other than HOME is logged with the camera label.
        GlobalLog.logEvent("Settings", GlobalLog.getParams((viewType == ViewType.HOME ? "HomeSetting" : "CameraSetting"), "OpenSourceLicenses"));
    }

    @Override
    public void faqClicked(SettingContentButtonControl control, View view) {
        presentFaqModalLayout();

        GlobalLog.logEvent("Settings", GlobalLog.getParams((viewType == ViewType.HOME ? "HomeSetting" : "CameraSetting"), "FAQ"));
    }

    @Override
    public void reviewClicked(SettingContentButtonControl control, View view) {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "RateReview"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "RateReview"));
        }

        // Opens the store path from GlobalFeature.getAppPath as a VIEW intent.
        openMarketReviewURL();
    }

    @Override
    public void privacyButtonClicked(SettingContentDocumentControl control, View view) {
        openPrivacyURL();

        GlobalLog.logEvent("Settings", GlobalLog.getParams((viewType == ViewType.HOME ? "HomeSetting" : "CameraSetting"), "PrivacyPolicy"));
    }

    private void openMarketReviewURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath())));
    }

    private void openPrivacyURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, GlobalFeature.getPrivacyPolicyUri()));
    }

    @Override
    public void tellFriendClicked(SettingContentButtonControl control, View view) {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "TellFriend"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "TellFriend"));
        }

        // Shares the localized invite message with the invite path after a blank line.
        GlobalControl.startActivityExternal(GlobalControl.getSendMessageIntent(
                getContext(), (GlobalResource.getString("tell_a_friend_message") + "\n\n" + MoldivInfo.getInvitePath())));
    }

    @Override
    public void sendAppInfoClicked(SettingContentButtonControl control, View view) {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "ReportProblem"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "ReportProblem"));
        }

        sendEmailWithAppInfo();
    }

    @Override
    public void supportFeedbackClicked(SettingContentButtonControl control, View view) {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "SupportFeedback"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "SupportFeedback"));
        }

        sendFacebook();
    }

    @Override
    public void termsOfUseButtonClicked(SettingContentDocumentControl control, View view) {
        openTermsOfUseURL();

        GlobalLog.logEvent("Settings", GlobalLog.getParams((viewType == ViewType.HOME ? "HomeSetting" : "CameraSetting"), "TermsOfUse"));
    }

    private void openTermsOfUseURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, GlobalFeature.getTermsUri()));
    }

    @Override
    public void noticeClicked(SettingContentButtonControl control, View view) {
        presentNoticeModalLayout();

        GlobalLog.logEvent("Settings", GlobalLog.getParams((viewType == ViewType.HOME ? "HomeSetting" : "CameraSetting"), "Notice"));
    }

    @Override
    public void tutorialClicked(SettingContentButtonControl control, View view) {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "Tutorial"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "Tutorial"));
        }

        sendTutorialVideo();
    }

    //endregion SettingContentButtonControl Listener

    //region SettingContentBannerControl Listener

    @Override
    public void bannerControlClicked(SettingContentBannerControl control) {
        // Both branches log with home labels, whatever the view type. Any app name other than
        // ROOKIE_CAM is logged under the second label.
        if (control.appName == SettingContentBannerControl.BannerAppName.ROOKIE_CAM) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "RookieCam"));
            GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "HomeSettings", "HomeSettings", "RookieCam"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "PicsPlay"));
            GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "HomeSettings", "HomeSettings", "PicsPlay"));
        }

        // Launch the app when installed, otherwise open its store page.
        GlobalControl.startActivityExternal(!GlobalFeature.getInstalledPackage(control.appName.asPackage())
                ? new Intent(Intent.ACTION_VIEW, control.appName.asUri())
                : getContext().getPackageManager().getLaunchIntentForPackage(control.appName.asPackage()));
    }

    //endregion SettingContentBannerControl Listener

    //region Open Source Licenses

    private void presentOpenSourceModalLayout() {
        // The sub-page's back action goes to backButton, which removes the page while modalLayout
        // has children.
        SettingOpenSourceLayout layout = new SettingOpenSourceLayout(modalLayout.getContext());
        layout.setBackCallback(new SettingBackCallback() {
            @Override
            public void onBack() {
                backButton();
            }
        });

        presentModalLayout(layout);
    }

    //endregion Open Source Licenses

    //region FAQ Layout

    private void presentFaqModalLayout() {
        SettingFaqLayout layout = new SettingFaqLayout(modalLayout.getContext());
        layout.setBackCallback(new SettingBackCallback() {
            @Override
            public void onBack() {
                backButton();
            }
        });

        presentModalLayout(layout);
    }

    //endregion FAQ Layout

    //region Notice Layout

    private void presentNoticeModalLayout() {
        SettingNoticeLayout layout = new SettingNoticeLayout(modalLayout.getContext());
        layout.setBackCallback(new SettingBackCallback() {
            @Override
            public void onBack() {
                backButton();
            }
        });

        presentModalLayout(layout);
    }

    //endregion Notice Layout

    //region Modal Layout

    private void presentModalLayout(ViewGroup layout) {
        // Puts the page into the holder, then attaches the holder as the last child, so it is
        // drawn over the content and the title bar. The holder is expected to be detached at this
        // point, as dismissModalLayout leaves it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        modalLayout.addView(layout);
        addView(modalLayout);
    }
    //endregion Modal Layout

    //region Action Events

    public void backButton() {
        // An open sub-page takes priority: the first back removes it. Only a back with no sub-page
        // open tells the owner to close.
        if (modalLayout.getChildCount() > 0) {
            dismissModalLayout();
            return;
        }

        if (callback != null)
            callback.settingLayoutClosed(this);
    }

    /**
     * Also reached by tapping the premium banner. Without a callback the tap is only logged.
     */
    public void shopControlClicked() {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "Shop"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "Shop"));
        }

        if (callback != null)
            callback.settingLayoutShopOpened(this);
    }

    /**
     * Writes the report file and opens the mail chooser; sendReadPermissionPerform does the work.
     */
    private void sendEmailWithAppInfo() {
        sendReadPermissionPerform();
    }

    /**
     * Writes the attachment file, finds the activities that handle a mailto link, builds one
     * ACTION_SEND intent per activity with subject, body and file, and shows them in a chooser.
     * Any exception along the way is printed, and nothing opens.
     */
    private void sendReadPermissionPerform() {

        File root;
        File file;
        FileWriter writer;

        try {
            // Uses the first external cache directory. The file name is fixed and FileWriter
            // without append truncates, so each report overwrites the previous file.
            root = ContextCompat.getExternalCacheDirs(GlobalContext.context())[0];
            file = new File(root, "info_log.txt");
            writer = new FileWriter(file);
            writer.write(getEmailAttachmentString());
            writer.flush();
            writer.close();

            // This mailto intent is used only to find which apps handle mail. The intents actually
            // started are the ACTION_SEND ones built per app below.
            Uri uri = Uri.parse("mailto:support@mail.example");
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(uri);

            final String[] receiver_list = {"support@mail.example"};
            String subject = getEmailSubjectString();
            String text = getEmailBodyString();
            // Turns the file into a content URI through GlobalFileProvider, so the receiving app
            // can read the attachment.
            GlobalFileProvider.Uris uris = GlobalFileProvider.Uris.getUrisFromFile(getContext(), file);

            List<Intent> shareIntencts = new ArrayList<Intent>();
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones
            // a plain startActivity could reach.
            List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : list) {
                Intent tempIntent = new Intent(Intent.ACTION_SEND);
                tempIntent.setType("text/plain");
                tempIntent.putExtra(Intent.EXTRA_EMAIL, receiver_list);
                tempIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                tempIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                tempIntent.putExtra(Intent.EXTRA_STREAM, uris.contentUri);
                // The package and component pin each intent to one mail activity. The chooser
                // therefore lists only apps that handle mailto, not every app that accepts
                // text/plain.
                tempIntent.setPackage(info.activityInfo.packageName);

                ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);      // queryIntentActivities 에서 얻은 패키지 명과 액티비티명으로 컴포넌트 네임 객체를 생성
                tempIntent.setComponent(cn);           // 그리고 인텐트에 컴포넌트 네임을 추가해주면 원하는 액티비티만 호출가능

                shareIntencts.add(tempIntent);
            }

            // The first intent becomes the chooser's target and the rest go in
            // EXTRA_INITIAL_INTENTS. With no matching mail app the list is empty, remove(0)
            // throws, and the catch block prints the trace.
            Intent chooserIntent = Intent.createChooser(shareIntencts.remove(0), GlobalResource.getString("settings_report_a_problem"));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntencts.toArray(new Parcelable[]{}));

            GlobalControl.startActivityExternal(chooserIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pins the first intent to the app's package. The second intent, not pinned, is passed with it
     * to startActivityCatchIntentExternal.
     */
    private void sendInstagram(Uri type, Uri alert) {
        Intent intent = new Intent(Intent.ACTION_VIEW, type);
        Intent errorIntent = new Intent(Intent.ACTION_VIEW, alert);

        intent.setPackage("com.instagram.android");
        GlobalControl.startActivityCatchIntentExternal(intent, errorIntent);
    }

    /**
     * Picks a link by the installed version of the package named in appId. A version code at or
     * above the fixed threshold gets one app link, and a lower one gets the page-id link. Any
     * exception, such as the package not being installed, gives the web address instead.
     */
    private void sendFacebook() {
        String appId = "com.faceb@@k.k@tana";

        Intent i = null;

        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(appId, 0);
            int versionCode = packageInfo.versionCode;

            if (versionCode >= 3002850) { // newer versions of fb app
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://touch.facebook.com/examplepage"));
            }
            else { // older versions of fb app
                String openUrl = "fb://page/YOUR_PAGE_ID";

                PackageManager pm = getContext().getPackageManager();
                // Looks the package up again with activity details. The result is not kept, so the
                // call's only effect is to throw when the package is missing, which leads to the
                // web fallback.
                pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
            }

        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/examplepage"));
        }

        GlobalControl.startActivityExternal(i);

    }

    /**
     * Passes both localized tutorial URIs to GlobalFeature.openExternalUrl.
     */
    private void sendTutorialVideo() {

        GlobalFeature.openExternalUrl(GlobalFeature.getTutorialLocalizedUri(), GlobalFeature.getTutorialLocalizedSubUri());

    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Only the vertical offset feeds the fade.
        changeTitleBackgroundOpacityWithOffset(y);
    }

    /**
     * Fades the title background from fully opaque at the top down to a floor of 0.7. With a 144
     * px bar, an offset of 36 gives (144 - 36) / 144 = 0.75. An offset of 72 gives 0.5, which is
     * raised to 0.7.
     */
    public void changeTitleBackgroundOpacityWithOffset(float yOffset) {

        float minCoefficient = 0.7f;
        float alphaValue = (titleLayoutSize.height - yOffset) / titleLayoutSize.height;
        alphaValue = (alphaValue < minCoefficient ? minCoefficient : alphaValue);
        titleBgView.setAlpha(alphaValue);

    }

    @Override
    public void onScrollStarted() {
        // Pauses auto-scroll while the user scrolls. Any exception is ignored, including the one
        // from calling instagramControl after didDismiss has set it to null.
        try {
            instagramControl.stopAutoScrolling();
        } catch (Exception e) {
        }
    }

    @Override
    public void onScrollEnded() {
        // Restarts auto-scroll. presentSettingLayout also calls this shortly after the entry
        // animation, to start it once the panel is shown.
        try {
            instagramControl.startAutoScrolling();
        } catch (Exception e) {
        }
    }

    /**
     * Called only from brandTouchListener on finger up. Logs the tap and opens the path from
     * GlobalFeature.getCreatedByPrivoDexPath.
     */
    private void privodexButton() {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "BottomCreatedbyPrivoDex"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "BottomCreatedbyPrivoDex"));
        }

        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getCreatedByPrivoDexPath())));
    }

    //endregion Action Events

    //region Action Events

    private View.OnTouchListener brandTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down darkens the brand image with a SRC_IN tint; up clears the tint and opens the
            // link; cancel clears it without acting. Up acts even when the finger has moved off
            // the footer, because no bounds check is made. Returning true for every event keeps
            // the rest of the gesture coming here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    brandImageView.setPressed(true);
                    brandImageView.setColorFilter(Color.parseColor("#FF5A5A5A"), PorterDuff.Mode.SRC_IN);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP: {
                    brandImageView.setPressed(false);
                    brandImageView.setColorFilter(null);

                    privodexButton();

                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    brandImageView.setPressed(false);
                    brandImageView.setColorFilter(null);
                    break;
                }
            }
            return true;
        }
    };

    //endregion Action Events

    //region Instagram Events

    @Override
    public void instagramTagClicked(SettingContentInstagramControl control) {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "InstagramHashtag"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "InstagramHashtag"));
        }

        // 인스타그램으로 이동 후 태그 상세 페이지 노출.
        Uri uriUrl = null;
        Uri uriAlertUrl = null;

        // Lowercasing with Locale.US gives the same tag on any device locale; "MyTag" becomes
        // "mytag". Both intents get the same address.
        uriUrl = Uri.parse("https://www.instagram.com/explore/tags/" + control.tagName.toLowerCase(Locale.US));
        uriAlertUrl = Uri.parse("https://www.instagram.com/explore/tags/" + control.tagName.toLowerCase(Locale.US));

        sendInstagram(uriUrl, uriAlertUrl);
    }

    @Override
    public void instagramUserClicked(SettingContentInstagramControl control) {
        if (viewType == ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "InstagramHome"));
        }
        else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "InstagramHome"));
        }

        // 인스타그램으로 이동 후 유저 페이지 상세 페이지 노출.
        Uri uriUrl = null;
        Uri uriAlertUrl = null;

        // The two addresses differ only in an extra path segment on the primary one.
        uriUrl = Uri.parse("http://instagram.com/_u/exampleaccount");
        uriAlertUrl = Uri.parse("http://instagram.com/exampleaccount");

        sendInstagram(uriUrl, uriAlertUrl);
    }

    //endregion Instagram Events

    //region Layout Actions

    public static SettingLayout presentSettingLayout(final ViewGroup targetView, HashMap<String, String> bundle, Completable listener, final Completable presentCompletion) {

        // Phones never show the background view. Tablets show it unless the bundle's
        // "ignoreBackground" is true; a missing key parses as false, so the background is shown.
        boolean ignoreBackground = true;
        if (GlobalFeature.getScreenType().isTablet())
            ignoreBackground = Boolean.parseBoolean(bundle.get("ignoreBackground"));

        if (!ignoreBackground)
            BackgroundView.addBackgroundView(targetView);

        final SettingLayout settingLayout = new SettingLayout(targetView.getContext(), bundle);
        // Stays invisible until it has been measured, so the phone slide-in can start from its
        // real height.
        settingLayout.setVisibility(View.INVISIBLE);

        targetView.addView(settingLayout);

        // A "fullscreen" value of true applies window insets to the new view. A missing or any
        // other value skips this.
        if (bundle.containsKey("fullscreen")) {
            boolean fullscreen = Boolean.parseBoolean(bundle.get("fullscreen"));
            if (fullscreen)
                GlobalFeature.applyWindowInsets(settingLayout);
        }

        // Runs at once, before any layout pass, so the caller can set the callback or other state
        // before the panel appears.
        if (listener != null)
            listener.complete(settingLayout);

        final boolean finalIgnoreBackground = ignoreBackground;
        settingLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Layout passes with zero width or height are ignored. The listener stays attached
                // until a pass with a real size arrives.
                if (v.getWidth() == 0 || v.getHeight() == 0) {
                    return;
                }

                settingLayout.setVisibility(View.VISIBLE);

                // Runs the entry animation with a duration of 0.4. Tablets fade the panel from
                // alpha 0 to 1. Phones slide it up from a translation equal to its measured height
                // to 0. The background, when shown, fades to full alpha at the same time.
                GlobalAnimator.animateViews(0.4f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> overAnims) {
                        if (GlobalFeature.getScreenType().isTablet()) {
                            settingLayout.setAlpha(0.0f);
                            vvhs.add(GlobalAnimator.getVVH(settingLayout, GlobalAnimator.getAlphaHolder(1.0f)));
                        }
                        else {
                            vvhs.add(GlobalAnimator.getVVH(settingLayout, GlobalAnimator.getTranslationYHolder(settingLayout.getMeasuredHeight(), 0.0f)));
                        }

                        if (!finalIgnoreBackground)
                            vvhs.add(GlobalAnimator.getVVH(BackgroundView.sharedView, GlobalAnimator.getAlphaHolder(1.0f)));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        if (presentCompletion != null)
                            presentCompletion.complete(settingLayout);

                        // After a 0.1 delay, starts auto-scroll through onScrollEnded and then
                        // calls PinkiePie.DianePie.
                        AppThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                settingLayout.onScrollEnded();
                                PinkiePie.DianePie();
                            }
                        }, 0.1f);
                    }
                });

                // Removing itself after the first sized pass makes the entry animation run only
                // once, even though layouts change later.
                v.removeOnLayoutChangeListener(this);

            }
        });

        return settingLayout;

    }

    /**
     * The view must be a SettingLayout, since both branches cast it. Both branches call
     * willDismiss first and hide the view when the animation ends. Tablets fade the view out and
     * phones slide it down by its own height.
     */
    public static void dismissSettingLayout(final View view, HashMap<String, String> bundle, final Runnable completion) {
        // Unlike presentSettingLayout, the default here is false. A null bundle is allowed and
        // keeps the value false.
        boolean ignoreBackground = false;
        if (GlobalFeature.getScreenType().isTablet())
            if (bundle != null)
                ignoreBackground = Boolean.parseBoolean(bundle.get("ignoreBackground"));

        final boolean finalIgnoreBackground = ignoreBackground;

        if (GlobalFeature.getScreenType().isTablet()) {

            final SettingLayout setting = (SettingLayout) view;
            setting.willDismiss();

            GlobalAnimator.animateViews(0.35f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> overAnims) {
                    // Fades the panel to transparent over 0.35, and the background with it when
                    // one is shown.
                    vvhs.add(GlobalAnimator.getVVH(view, GlobalAnimator.getAlphaHolder(0)));

                    if (!finalIgnoreBackground)
                        vvhs.add(GlobalAnimator.getVVH(BackgroundView.sharedView, GlobalAnimator.getAlphaHolder(0.0f)));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);

                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (completion != null)
                                completion.run();
                        }
                    }, 0.05f);

                    // On tablets, didDismiss runs right after the completion is scheduled, so it
                    // runs before the completion does.
                    setting.didDismiss();

                    // Removes the shared background only when this panel was showing one.
                    if (!finalIgnoreBackground)
                        BackgroundView.removeBackgroundView();
                }
            });

        }
        else {

            final SettingLayout setting = (SettingLayout) view;
            setting.willDismiss();

            GlobalAnimator.animateView(view, 0.4f, 0.05f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holders) {
                    // Moves the view from translation 0 down by its full height, fully off its own
                    // area.
                    holders.add(GlobalAnimator.getTranslationYHolder(0, setting.getHeight()));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);

                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (completion != null)
                                completion.run();

                            // On phones, didDismiss runs only after the completion, inside the
                            // same delayed task.
                            setting.didDismiss();
                        }
                    }, 0.05f);
                }
            });
        }
    }

    /**
     * Stops the banner animations and the auto-scroll before the exit animation. The null checks
     * let it run even after didDismiss.
     */
    public void willDismiss() {
        if (premiumBannerControl != null)
            premiumBannerControl.pauseAllAnimatiorSet();

        if (instagramControl != null)
            instagramControl.stopAutoScrolling();
    }

    /**
     * Tears the panel down: empties and drops the main containers, releases the controls and ad
     * views, clears the callback, and detaches this view from its parent. After this call the
     * instance holds no content and is detached.
     */
    public void didDismiss() {
        // removeAllViewsInLayout removes children without requesting a new layout pass.
        titleLayout.removeAllViewsInLayout();
        brandLayout.removeAllViewsInLayout();
        contentsLayout.removeAllViewsInLayout();
        scrollView.removeAllViewsInLayout();

        titleLayout = null;
        brandLayout = null;
        contentsLayout = null;
        scrollView = null;

        if (premiumBannerControl != null)
            premiumBannerControl.destroy();
        if (valueControl != null)
            valueControl.release();
        if (buttonControl != null)
            buttonControl.release();
        if (instagramControl != null)
            instagramControl.release();
        if (bannerControl != null)
            bannerControl.release();

        premiumBannerControl = null;
        valueControl = null;
        buttonControl = null;
        instagramControl = null;
        bannerControl = null;
        // With the callback cleared, a late value change no longer reaches the owner, because
        // valueControlChanged checks for null.
        callback = null;

        if (adScrollView != null)
            adScrollView.release();

        if (adBannerView != null)
            adBannerView.release();

        // Detaches itself. The parent is null if the view was never added or was already removed.
        ViewGroup superView = (ViewGroup) this.getParent();
        if (superView != null)
            superView.removeView(this);

        this.removeAllViewsInLayout();
    }

    /**
     * Pauses only the premium banner's animations; auto-scroll is not touched.
     */
    public void onPause() {
        if (premiumBannerControl != null)
            premiumBannerControl.pauseAllAnimatiorSet();
    }

    /**
     * Resumes the premium banner's animations paused by onPause or willDismiss.
     */
    public void onResume() {
        if (premiumBannerControl != null)
            premiumBannerControl.resumeAllAnimatorSet();
    }

    /**
     * Calls PinkiePie.DianePie once for each ad view that is present.
     */
    public void loadAd() {
        if (adScrollView != null)
            PinkiePie.DianePie();

        if (adBannerView != null)
            PinkiePie.DianePie();
    }

    //endregion Layout Actions

    //region Setting Callback

    public interface Callback {

        /**
         * Sent from backButton when no sub-page is open.
         */
        void settingLayoutClosed(SettingLayout view);
        /**
         * Sent from shopControlClicked, which tapping the premium banner also reaches.
         */
        void settingLayoutShopOpened(SettingLayout view);
        /**
         * Sent from valueControlChanged with the "type" and "userDefaultKey" entries.
         */
        void settingLayoutChanged(SettingLayout view, HashMap<String, String> bundle);
    }

    //endregion Setting Callback

}
