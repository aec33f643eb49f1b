/*
 * Lists the device's photos grouped by album and, when a photo is tapped, copies it to a local
 * file and forwards it to an edit or clipping screen, chosen by the request code of this
 * instance's newest intent. register and registerRequestCodes fill static state that all instances
 * share: target activity classes, options and the code table, alongside saved album positions and
 * a single transition image view. onCreate records the launching intent and calls init, which
 * either builds new managers and starts a read-permission check that loads MediaStore images, or
 * reattaches managers that already exist. Taps arrive in onPhotoTouchEvent, which may show a
 * subscription layout first, and confirmPhoto then routes the intent. register must run before any
 * instance is created, because the routing intents are built from the classes it stores.
 */
package com.privodex.support.gallery;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.lang.IdKeyPair;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.util.SupportUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ControlIntent;
import com.pelratec.control.app.ControlActivity;
import com.pelratec.control.app.ControlApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends ControlActivity implements GalleryControlManager.OnPhotoPickUpListener, GalleryControlManager.OnCancelClickListener, SubscriptionLayout.OnSubscriptionEventListener{

    private static final String TAG = GalleryActivity.class.getSimpleName();

    /**
     * Maps request keys to numeric codes. registerRequestCodes fills it, and defaultRequestCode
     * returns 300 for any key that is not in it.
     */
    private static final HashMap<String, Integer> defaultRequestCodes = new HashMap<>();

    /**
     * Each REQ_ constant is a key into defaultRequestCodes, not a request code itself; the number
     * used in comparisons comes from defaultRequestCode.
     */
    public static final String REQ_HOME_GALLERY_INTENT = "REQ_HOME_GALLERY_INTENT";

    /**
     * The _SELECTED_PHOTO keys name the code sent to the target screen after a pick, which is
     * separate from the code that opened the gallery.
     */
    public static final String REQ_PHOTO_BG_GALLERY_INTENT = "REQ_PHOTO_BG_GALLERY_INTENT";
    public static final String REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO = "REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO";

    public static final String REQ_SOCIAL_GALLERY_INTENT = "REQ_SOCIAL_GALLERY_INTENT";

    public static final String REQ_STICKER_CLIPPING_INTENT = "REQ_STICKER_CLIPPING_INTENT";
    public static final String REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO = "REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO";

    public static final String REQ_CLIPPING_GALLERY_INTENT = "REQ_CLIPPING_GALLERY_INTENT";
    public static final String REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO = "REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO";

    public static final String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT";
    public static final String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO";

    /**
     * Held weakly so this static field does not keep the Application reachable; confirmPhoto reads
     * it to finish open edit screens.
     */
    private static WeakReference<Application> sharedApplicationRef;
    /**
     * Target screens taken from register's options; they stay null until register runs.
     */
    private static Class sharedHomeClassName;
    private static Class sharedEditClassName;
    private static Class sharedClippingClassName;
    private static int sharedRequestCode = -1;
    private static boolean sharedHasPriorityRequestCode = false;

    /**
     * Shallow copy of the options passed to register; setGalleryOptions reads its TRANSITION_KEY
     * entry.
     */
    private static HashMap<String, Object> sharedOptions = new HashMap<>();

    /**
     * Replaced by the list stored under TRANSITION_KEY in sharedOptions when that key is present.
     */
    private static ArrayList<TransitionInfo> sharedTransitionInfoList = new ArrayList<>();

    public static final String INTENT_ID = "com.privodex.PhotoEditActivity.ID";

    /**
     * Used as the shared-element transition name and as the tag of the transition view; register
     * reads it from preferences and falls back to a fixed default.
     */
    public static String SHARED_KEY;
    public static final String TRANSITION_KEY = "TRANSITION_KEY";
    /**
     * One view for all instances: a copy of the tapped thumbnail placed at the same spot, used as
     * the shared element and moved between root layouts by addTransitionView and
     * removeTransitionView.
     */
    private static ImageView sharedTransitionView;

    // saved album index and photo list offset per request code
    private static HashMap<String, Integer> sharedListOptions = new HashMap<>();
    /**
     * Live instances in creation order. The last entry supplies getLatestRequestCode, and when the
     * list empties onDestroy clears the saved list positions.
     */
    public static List<GalleryActivity> sharedGalleryActivities = new ArrayList<>();
    /**
     * Gallery instance whose listeners are currently set on the control manager.
     */
    private static GalleryActivity sharedListenerOwner;

    private GalleryViewManager galleryViewManager;
    /**
     * Refers to the GalleryPictureInfoList singleton that getBitmapInfo clears and refills.
     */
    private GalleryPictureInfoList pictureInfoList;
    private SubscriptionLayout subscriptionLayout;

    /**
     * Optional "action" extra of the launching intent; confirmPhoto passes it to one edit intent
     * and then clears it.
     */
    private String action;

    /**
     * The photo tapped while the subscription layout is up, kept so onBackButtonClicked can
     * confirm it once the layout is dismissed; the orientation then resets to -1.
     */
    private ImageView cacheImageView;
    private GalleryPictureInfo cacheInfo;
    private int cacheOrientation;
    /**
     * Static, so the subscription prompt appears at most once across all instances for as long as
     * the class stays loaded.
     */
    private static boolean hasSubscriptionShown = false;

    /**
     * Request code of the newest attached intent, or -1 when there is none; every routing decision
     * compares against this value.
     */
    public int storeRequestCode = -1;
    /**
     * Stack of intents received by this instance. onCreate and onNewIntent push, onStop pops, so
     * the request code follows the most recent launch that is still in effect.
     */
    private List<Intent> attachedIntents = new ArrayList<Intent>();

    /**
     * Must run before any gallery is created. The three classes are read by cast from the
     * "Main_Activity", "Edit_Activity" and "Clipping_Activity" keys, so a missing key leaves that
     * class null and a value of another type throws ClassCastException.
     */
    public static void register(Application application, HashMap<String, Object> options) {

        sharedApplicationRef = new WeakReference<Application>(application);
        SHARED_KEY = GlobalPreferences.getSharedPreferences(application).getString("GalleryActivity:shared", "GalleryActivity:imageView");

        sharedHomeClassName = (Class) options.get("Main_Activity");
        sharedEditClassName = (Class) options.get("Edit_Activity");
        sharedClippingClassName = (Class) options.get("Clipping_Activity");
        sharedOptions = (HashMap<String, Object>) options.clone();
    }

    /**
     * Merges codes into the table; a key that is already present takes the new code.
     */
    public static void registerRequestCodes(HashMap<String, Integer> codes) {
        defaultRequestCodes.putAll(codes);
    }

    /**
     * Example: after registering {"REQ_HOME_GALLERY_INTENT": 100}, that key yields 100 and every
     * unregistered key yields 300, so two unregistered keys compare equal in the routing checks.
     */
    public static int defaultRequestCode(String key) {
        return defaultRequestCodes.containsKey(key) ? defaultRequestCodes.get(key) : 300;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features are requested before super.onCreate and before any setContentView,
        // because requestFeature fails once content has been added. They enable the scene
        // transition that confirmPhoto starts.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setAllowReturnTransitionOverlap(true);
        getWindow().setAllowEnterTransitionOverlap(true);

        super.onCreate(savedInstanceState);

        // The launching intent is pushed first so that storeRequestCode is set before init and
        // setGalleryListMode read it.
        addIntent(getIntent());
        init();

        sharedGalleryActivities.add(this);
    }

    public void addIntent(Intent intent) {

        attachedIntents.add(intent);
        refreshRequestCode();
    }

    /**
     * Pops the newest intent if there is one; when the stack is empty, refreshRequestCode falls
     * back to getIntent().
     */
    public void removeLastIntent() {

        if (attachedIntents.size() > 0) {
            attachedIntents.remove(attachedIntents.size() - 1);
        }

        refreshRequestCode();
    }


    /**
     * Precedence is newest attached intent, then getIntent(), then -1. Example: created with code
     * 100, then onNewIntent brings 200, so the code is 200; after onStop pops, it is 100 again.
     */
    public void refreshRequestCode() {

        if (attachedIntents.size() > 0) {
            storeRequestCode = ControlIntent.Util.getRequestCode(attachedIntents.get(attachedIntents.size() - 1));
        }
        else if (getIntent() != null) {
            storeRequestCode = ControlIntent.Util.getRequestCode(getIntent());
        }
        else {
            storeRequestCode = -1;
        }
    }


    /**
     * Follows one of two paths. If galleryViewManager already exists (reentry from onRestart), it
     * takes back the shared control manager's listeners, reattaches the root layout and restores
     * the list mode. Otherwise it creates the managers, restores the saved sort mode, starts the
     * read-permission flow and resets the store manager.
     */
    private void init() {

        if (galleryViewManager != null) {
            GalleryViewManager.resumeManager(this);
            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);
            sharedListenerOwner = this;
            // A View can have only one parent, and setContentView would throw
            // IllegalStateException if the root layout were still attached to an earlier window's
            // content.
            removeRootLayoutFromParent();
            setContentView(galleryViewManager.getRootLayout());
            setGalleryListMode();
        }
        else {

            GalleryViewManager.newManager(this);
            galleryViewManager = GalleryViewManager.getManager(this);

            SharedPreferences pref = GlobalPreferences.getSharedPreferences(getApplicationContext());
            // The saved sort mode is read from preferences, with 4 as the default.
            galleryViewManager.getSortMode().asMode(pref.getInt(GalleryViewManager.PreferenceKey, 4));
            galleryViewManager.setSortButtonImage();

            Runnable onGrantedCallback = new Runnable() {
                @Override
                public void run() {
                    onGrantedReadPermission();
                }
            };
            // getBitmapInfo is reached only through this callback, so photos are loaded only after
            // the read permission is granted.
            GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), onGrantedCallback);

            // A fresh control manager is created and this instance becomes its listener owner;
            // onDestroy clears the listeners only while that ownership still holds.
            GalleryControlManager.newManger();
            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);
            sharedListenerOwner = this;

            GalleryStoreManager.getManager().resetManager();

            setContentView(galleryViewManager.getRootLayout());
            setGalleryOptions();
        }

        if (getIntent().hasExtra("action")) {
            action = getIntent().getStringExtra("action");
        }

    }

    /**
     * Rebuilds the shared picture list from MediaStore, then reloads the album list view from it.
     */
    protected void onGrantedReadPermission() {

        // get infos
        getBitmapInfo();

        // rebuilding album and photo list view
        if (galleryViewManager != null && galleryViewManager.getAlbumListView() != null) {
            galleryViewManager.getAlbumListView().load(getApplicationContext());
        }
    }

    /**
     * Home and clipping codes reopen the photo list at the album index and scroll offset that
     * confirmPhoto saved. Social, sticker, double-exposure and background codes open the album
     * list. Any other code leaves the list mode unchanged.
     */
    private void setGalleryListMode() {

        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode("REQ_HOME_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT")) {

            // set list mode
            if (sharedListOptions.containsKey("Album_Index_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListPosition(sharedListOptions.get("Album_Index_" + requestCode));
            }
            if (sharedListOptions.containsKey("Photo_List_Offset_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListOffset(sharedListOptions.get("Photo_List_Offset_" + requestCode));
            }

            // show photo list view
            GalleryControlManager.getManager().showPhotoListViewImmediately();
        }
        else if (requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_STICKER_CLIPPING_INTENT") || requestCode == defaultRequestCode("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_PHOTO_BG_GALLERY_INTENT")) {
            GalleryControlManager.getManager().showAlbumListViewImmediately();
        }
    }

    /**
     * Runs only on init's creation path, so the transition list is taken from the options once per
     * new view manager.
     */
    private void setGalleryOptions() {

        if (sharedOptions != null && !sharedOptions.isEmpty() && sharedOptions.containsKey(TRANSITION_KEY))
            sharedTransitionInfoList = (ArrayList<TransitionInfo>) sharedOptions.get(TRANSITION_KEY);
    }

    /**
     * The control manager calls this when a thumbnail is tapped. On the home flow, a user without
     * premium gets the subscription layout the first time, and the tapped photo is cached until
     * the layout's back button confirms it. All other taps go straight to confirmPhoto.
     */
    @Override
    public void onPhotoTouchEvent(ImageView imageView, GalleryPictureInfo info, int orientation) {

        int requestCode = getRequestCode();
        if (!GlobalPayment.ownedPremium() && requestCode == defaultRequestCode("REQ_HOME_GALLERY_INTENT") && !hasSubscriptionShown) {
            hasSubscriptionShown = true;
            this.cacheImageView = imageView;
            this.cacheInfo = info;
            this.cacheOrientation = orientation;
            showSubscriptionLayout("Gallery_EditNotice");
        } else {
            confirmPhoto(imageView, info, orientation);
        }
    }

    /**
     * Copies the picked image with SupportUtil.copyLegacy and, only if the resulting file exists,
     * builds an ACTION_VIEW intent that carries the file URI, photo id, orientation and shared
     * key. It then saves the list position and routes by request code: home and social go to the
     * edit screen, sticker and clipping go to the clipping screen, double exposure goes to the
     * edit class and also sets the result, and background goes to the returnClassName screen.
     */
    private void confirmPhoto(ImageView imageView, GalleryPictureInfo info, int orientation) {

        String path = SupportUtil.copyLegacy(imageView.getContext(), info.getUri());

        File file = new File(path);
        Uri fileUri = Uri.fromFile(file);

        if (file.exists()) {
            Intent intent = new Intent(this, sharedEditClassName);
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(fileUri);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
            intent.putExtra(INTENT_ID, info.getId());
            intent.putExtra("Orientation", orientation);
            intent.putExtra("SharedKey", SHARED_KEY);

            if (action != null) {
                intent.putExtra("action", action);
                action = null;
            }

            // save listmode state
            galleryViewManager.getPhotoListView().performSavePhotoListOffset();

            int requestCode = getRequestCode();
            // Sticker picks save into the clipping slot and social picks into the home slot; other
            // codes save under their own code. Example: with a home code of 100, a pick from the
            // social flow stores "Album_Index_100", which the home gallery restores later.
            if (requestCode == defaultRequestCode("REQ_STICKER_CLIPPING_INTENT") || requestCode == defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT")) {
                sharedListOptions.put("Album_Index_" + defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT"), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT"), GalleryControlManager.getManager().getSelectedPhotoListOffset());
            }
            else if (requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT")) {
                sharedListOptions.put("Album_Index_" + defaultRequestCode("REQ_HOME_GALLERY_INTENT"), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode("REQ_HOME_GALLERY_INTENT"), GalleryControlManager.getManager().getSelectedPhotoListOffset());
            }
            else {
                sharedListOptions.put("Album_Index_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListOffset());
            }

            // Only the home and social flows log the sort preference and open the edit screen with
            // a shared-element transition.
            if (requestCode == defaultRequestCode("REQ_HOME_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT")) {

                // log sort preference
                if (galleryViewManager.getSortMode().equals(GalleryViewManager.SortMode.BIG))
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "3Line"));
                else
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "4Line"));

                // check social gallery
                if (requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT")) {

                    // This instance's intent is rewritten to carry the home code.
                    // refreshRequestCode reads getIntent() once the attached stack is empty, and
                    // from that point this gallery behaves as the home gallery.
                    Intent homeIntent = getIntent();
                    homeIntent.putExtra("requestCode", defaultRequestCode("REQ_HOME_GALLERY_INTENT"));
                    setIntent(homeIntent);

                    // Open edit screens are finished before a new one starts. If the weak
                    // reference has been cleared, get() returns null and neither branch runs.
                    Application application = sharedApplicationRef.get();
                    if (application instanceof ControlApplication) {
                        ((ControlApplication) application).finishActivityClass(sharedEditClassName);
                    }
                    else if (application instanceof AppApplication) {
                        ((AppApplication) application).finishActivityClass(sharedEditClassName);
                    }
                }

                // setFlags replaces all earlier flags, so SINGLE_TOP is the only flag set on this
                // path.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(this, sharedEditClassName);

                // The shared-element transition is used only while the thumbnail is still attached
                // to a view hierarchy; otherwise the edit screen starts without animation.
                if (imageView.getParent() != null) {

                    // Any previous transition view is removed from this root before a new one is
                    // created over the tapped thumbnail.
                    removeTransitionView();
                    sharedTransitionView = getTransitionView(imageView);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            // ActivityOptions is built when the runnable runs. It pairs
                            // sharedTransitionView as it is at that moment with SHARED_KEY, or
                            // builds a plain scene transition when shared elements are not
                            // supported.
                            ActivityOptions options;
                            if (GlobalFeature.isSupportSharedElementTransition()) {
                                Pair<View, String> pair1 = Pair.create((View) sharedTransitionView, SHARED_KEY);
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this, pair1);
                            } else {
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this);
                            }

                            startActivity(intent, options.toBundle());
                        }
                    };

                    AppThread.runAsync(runnable, 0.01f);

                } else {
                    // setFlags replaces the SINGLE_TOP set above with NO_ANIMATION for this start.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            } else if (requestCode == defaultRequestCode("REQ_STICKER_CLIPPING_INTENT")) {
                // REORDER_TO_FRONT brings an existing clipping screen forward, and the
                // selected-photo code tells it a pick was made; this gallery then finishes.
                intent.setClass(this, sharedClippingClassName);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode("REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO"));
                startActivity(intent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
                finish();
            } else if (requestCode == defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT")) {
                intent.setClass(this, sharedClippingClassName);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO"));
                startActivity(intent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
                finish();
            } else if (requestCode == defaultRequestCode("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT")) {
                // The intent keeps the edit class it was constructed with, and it is also returned
                // as the result before this gallery finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO"));
                startActivity(intent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));

                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (requestCode == defaultRequestCode("REQ_PHOTO_BG_GALLERY_INTENT")) {

                // The caller may name the screen to return to by class name. If Class.forName
                // fails, the stack trace is printed and the intent keeps the edit class.
                if (this.getIntent().hasExtra("returnClassName")) {
                    String className = this.getIntent().getStringExtra("returnClassName");

                    try {
                        intent.setClass(this, Class.forName(className));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }


                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode("REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO"));

                startActivity(intent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
                finish();
            }
        }
    }

    /**
     * Each new intent is pushed, so it decides the request code until onStop pops it. A social
     * code resets the list mode and re-adds the shared transition view to this root layout.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        addIntent(intent);

        int requestCode = getRequestCode();
        if (requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT")) {

            setGalleryListMode();
            addTransitionView();
            overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
        }
    }

    /**
     * Input is blocked through GlobalInteraction from this point until the completion runnable
     * passed to presentWithOption ends the block. The layout is inflated at full size over the
     * gallery root, and this activity receives its events.
     */
    public void showSubscriptionLayout(String accessPoint) {

        GlobalInteraction.beginIgnoringAllEvents();

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("accessPoint", accessPoint);
        map.put("animate", "true");

        subscriptionLayout = (SubscriptionLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.subscription_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        subscriptionLayout.setLayoutParams(layoutParams);
        subscriptionLayout.eventListener = this;

        galleryViewManager.getRootLayout().addView(subscriptionLayout);

        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {

                if (map == null) {
                    return;
                }

                if (map.get("accessPoint") == null) {
                    return;
                }

                String accessPoint = map.get("accessPoint");

                GlobalLog.readyEvent("PremiumSubscription",
                        GlobalLog.getParams("Route", accessPoint,
                                "RoutePurchaseTry", accessPoint,
                                "RoutePurchaseDone", accessPoint));
            }
        });

        // The "animate" entry in map is passed to the layout together with the access point.
        subscriptionLayout.presentWithOption(map, new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void onPurchaseSuccess() {

    }

    /**
     * Dismisses the layout, then confirms the cached photo and clears the cache.
     * subscriptionLayout becomes null only inside the dismissal callback, so until then
     * onBackPressed keeps routing here.
     */
    @Override
    public void onBackButtonClicked() {

        subscriptionLayout.dismiss(new Runnable() {
            @Override
            public void run() {

                confirmPhoto(cacheImageView, cacheInfo, cacheOrientation);

                cacheImageView = null;
                cacheInfo = null;
                cacheOrientation = -1;

                galleryViewManager.getRootLayout().removeView(subscriptionLayout);
                subscriptionLayout = null;
            }
        });
    }

    /**
     * For home and social codes, init runs again along its reentry path, reattaching the root and
     * taking back the listeners. Home also re-adds the transition view that onStop removed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        int requestCode = getRequestCode();
        if (requestCode == defaultRequestCode("REQ_HOME_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT")) {

            // refresh album list view
            init();

            if (requestCode == defaultRequestCode("REQ_HOME_GALLERY_INTENT")) {
                addTransitionView();
            }
        }
    }

    /**
     * Popping here makes the request code fall back to the previous launch once this screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();

        removeLastIntent();
        removeTransitionView();
    }

    /**
     * Detaches the root layout, releases the transition view for home and social codes, clears the
     * control manager listeners if this instance owns them, and releases this instance's view
     * manager. The last instance to go also clears the saved positions and the transition bitmap.
     */
    @Override
    protected void onDestroy() {

        ViewGroup parent = (ViewGroup) galleryViewManager.getRootLayout().getParent();
        if (parent != null) {
            parent.removeView(galleryViewManager.getRootLayout());
        }

        int requestCode = getRequestCode();
        if (requestCode == defaultRequestCode("REQ_HOME_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT")) {
            removeTransitionView();

            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }
        }

        // The ownership check keeps a newer gallery's listeners in place when an older instance is
        // destroyed after it.
        if (sharedListenerOwner == this) {
            GalleryControlManager.getManager().setPhotoPickUpListener(null);
            GalleryControlManager.getManager().setCancelClickListener(null);
            sharedListenerOwner = null;
        }

        super.onDestroy();

        sharedGalleryActivities.remove(this);
        GalleryViewManager.releaseManager(this, galleryViewManager);
        galleryViewManager = null;

        // When no instance remains, saved album positions are dropped, so the next gallery starts
        // from default positions.
        if (sharedGalleryActivities.size() == 0) {

            sharedListOptions.clear();

            // release transition view
            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }
        }
    }

    /**
     * Routes the cancel action by request code. Home clears back to the main screen and finishes.
     * Social brings the edit screen forward with the social code and keeps this gallery open. The
     * clipping-type flows return to the returnClassName screen, or to the edit screen if that
     * class is absent or not found, and then finish.
     */
    @Override
    public void onCancelClickEvent() {

        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode("REQ_HOME_GALLERY_INTENT")) {

            Intent intent = new Intent(this, sharedHomeClassName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("start", "");
            startActivity(intent);

            finish();

            // Called after finish() so the slide animation applies to this screen closing.
            overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
        }
        else if (requestCode == defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT")) {

            Intent intent = new Intent(this, sharedEditClassName);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("requestCode", defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT"));
            startActivity(intent);
        }
        else if (requestCode == defaultRequestCode("REQ_STICKER_CLIPPING_INTENT") || requestCode == defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT") || requestCode == defaultRequestCode("REQ_PHOTO_BG_GALLERY_INTENT")) {

            Intent intent = null;

            if (this.getIntent().hasExtra("returnClassName")) {
                String className = this.getIntent().getStringExtra("returnClassName");

                try {
                    intent = new Intent(this, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    intent = new Intent(this, sharedEditClassName);
                    e.printStackTrace();
                }
            }
            else {
                intent = new Intent(this, sharedEditClassName);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Only double exposure sends its own code back; the clipping, sticker and background
            // flows all send the sticker code.
            if (requestCode == defaultRequestCode("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT")) {
                intent.putExtra("requestCode", defaultRequestCode("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT"));
            }
            else {
                intent.putExtra("requestCode", defaultRequestCode("REQ_STICKER_CLIPPING_INTENT"));
            }

            startActivity(intent);

            finish();
        }
    }

    public int getRequestCode() {
        return storeRequestCode;
    }

    /**
     * While the subscription layout is shown, back does nothing until its close button is visible,
     * and then it acts like that layout's back button.
     */
    @Override
    public void onBackPressed() {
        if (subscriptionLayout != null) {
            if (!subscriptionLayout.closeButtonShown()) {
                return;
            }
            onBackButtonClicked();
            return;
        }

        // A back press that dismisses a visible subscription layout ends there, so the list-mode
        // handling below runs only when no subscription layout is shown.
        if (galleryViewManager.getListMode().equals(GalleryViewManager.ListMode.ALBUM)) {
            onCancelClickEvent();
        }
        else {
            GalleryControlManager.getManager().onBackButtonClick();
        }
    }

    /**
     * Returns the code of the most recently created live gallery, or -1 when none is live.
     */
    public static int getLatestRequestCode() {

        if (sharedGalleryActivities.size() > 0) {
            return sharedGalleryActivities.get(sharedGalleryActivities.size() - 1).getRequestCode();
        }
        else {
            return -1;
        }
    }

    /**
     * Queries all external images, newest first, and groups them by bucket id in the order buckets
     * are first seen. The shared list is then refilled with photos from buckets whose name equals
     * the app name (ignoring case) first, then the remaining buckets in sorted order. Example:
     * buckets Camera, <app name>, Downloads give the app bucket's photos first, then Camera and
     * Downloads in IdKeyPair order.
     */
    private void getBitmapInfo() {

        pictureInfoList = GalleryPictureInfoList.getInstance();
        // The list is a shared singleton, so its old keys and map are cleared before refilling.
        pictureInfoList.removeKeyList();
        pictureInfoList.removeHashMap();

        // define list
        List<IdKeyPair> bucketIdList = new ArrayList<IdKeyPair>();
        Map<Integer, List<GalleryPictureInfo>> infoMap = new HashMap<Integer, List<GalleryPictureInfo>>();

        // get cursor
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GalleryPictureInfo.COLUMNS, null, null, "date_added DESC");

        // A null cursor or an empty result leaves the picture list empty.
        if (cursor != null && cursor.moveToFirst()) {

            do {

                // construct picture info from cursor
                GalleryPictureInfo pictureInfo = new GalleryPictureInfo(cursor);
                // Inside the loop, pictureInfoList is a local per-bucket list that shadows the
                // field.
                String bucket = pictureInfo.getBucket();
                Integer id = pictureInfo.getBucketId();

                // get list
                List<GalleryPictureInfo> pictureInfoList = infoMap.get(id);

                // for new list
                if (pictureInfoList == null) {

                    // make new empty list
                    pictureInfoList = new ArrayList<GalleryPictureInfo>();

                    // add bucket
                    bucketIdList.add(new IdKeyPair(id, bucket));
                    infoMap.put(id, pictureInfoList);
                }

                // add picture info at list
                pictureInfoList.add(pictureInfo);
            }
            while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        List<IdKeyPair> removeList = new ArrayList<IdKeyPair>();
        for (IdKeyPair idKeyPair : bucketIdList) {
            // Buckets named like the app are taken out of the sort and added ahead of all others.
            if (GlobalFeature.getAppName().equalsIgnoreCase(idKeyPair.getKey())) {
                removeList.add(idKeyPair);
            }
        }

        if (removeList.size() > 0) {

            bucketIdList.removeAll(removeList);
            for (IdKeyPair pair : removeList) {
                for (GalleryPictureInfo info : infoMap.get(pair.getId()))
                    pictureInfoList.addPictureInfo(info);
            }
        }

        // sort (for bucket)
        try {
            // Sorting uses IdKeyPair's natural ordering. If a comparison throws
            // NullPointerException, the list is used in whatever order it holds at that point.
            Collections.sort(bucketIdList);
        }
        catch (NullPointerException nullPointer) {

        }

        for (IdKeyPair pair : bucketIdList) {
            for (GalleryPictureInfo info : infoMap.get(pair.getId()))
                pictureInfoList.addPictureInfo(info);
        }
    }

    /**
     * If the transition view is already a child of this root, it is only raised; otherwise it is
     * detached from any other parent first, since a view can have only one parent.
     */
    private void addTransitionView() {

        if (sharedTransitionView != null && galleryViewManager != null) {

            RelativeLayout rootLayout = galleryViewManager.getRootLayout();
            if (rootLayout.indexOfChild(sharedTransitionView) != -1) {
                sharedTransitionView.bringToFront();
            }
            else {
                if (sharedTransitionView.getParent() != null) {
                    ((ViewGroup) sharedTransitionView.getParent()).removeView(sharedTransitionView);
                }

                rootLayout.addView(sharedTransitionView);
            }
        }
    }

    /**
     * Removes the transition view only when it belongs to this root layout, leaving it attached
     * anywhere else.
     */
    private void removeTransitionView() {

        if (sharedTransitionView != null && galleryViewManager != null) {

            RelativeLayout rootLayout = galleryViewManager.getRootLayout();
            if (rootLayout.indexOfChild(sharedTransitionView) != -1) {
                rootLayout.removeView(sharedTransitionView);
            }
        }
    }

    private void removeRootLayoutFromParent() {
        if (galleryViewManager != null) {
            RelativeLayout layout = galleryViewManager.getRootLayout();
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
        }
    }

    /**
     * Creates a new view the size of the thumbnail, placed at the thumbnail's window position
     * minus the root's, which makes the coordinates relative to the root. Example: thumbnail at
     * (120, 400) and root at (0, 80) give x=120, y=320. The fresh view has no parent, so it is
     * added to the root each time.
     */
    private ImageView getTransitionView(ImageView imageView) {

        int[] imageViewLocation = new int[2];
        int[] rootLayoutLocation = new int[2];
        ViewGroup rootLayout = galleryViewManager.getRootLayout();

        rootLayout.getLocationInWindow(rootLayoutLocation);
        imageView.getLocationInWindow(imageViewLocation);

        ImageView transitionImageView = new ImageView(this);
        transitionImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        transitionImageView.setTag(SHARED_KEY);
        transitionImageView.setTransitionName(SHARED_KEY);
        transitionImageView.setLayoutParams(new RelativeLayout.LayoutParams(imageView.getWidth(), imageView.getHeight()));
        transitionImageView.setX(imageViewLocation[0] - rootLayoutLocation[0]);
        transitionImageView.setY(imageViewLocation[1] - rootLayoutLocation[1]);

        if (rootLayout.indexOfChild(transitionImageView) == -1) {
            rootLayout.addView(transitionImageView);
        }

        return transitionImageView;
    }

    /**
     * Pairs a transition name with bounds; a list of these can be passed in register's options
     * under TRANSITION_KEY.
     */
    public static class TransitionInfo {

        private String name;
        private Rect bounds;

        public TransitionInfo(String name, Rect bounds) {
            this.name = name;
            this.bounds = bounds;
        }

        public Rect getTransitionBounds() {return bounds;}
        public String getTransitionName() {return name;}
    }

}
