/*
 * Shows the device's images grouped by album and, when one is tapped, hands it to the edit,
 * clipping or return screen chosen by the current request code. Before launch, the static register
 * and registerRequestCodes calls supply the target classes, options and numeric request codes.
 * Each instance keeps a stack of attached intents: onCreate and onNewIntent push, onStop pops, and
 * every change recomputes storeRequestCode from the top. Instances share static state: the list of
 * live galleries, the saved album index and offset per request code, the overlay ImageView used
 * for the shared-element transition, and the instance that owns the control manager's listeners.
 */
package com.privodex.gallery;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelratec.control.ControlIntent;
import com.pelratec.control.app.ControlActivity;
import com.pelratec.control.app.ControlApplication;
import com.privodex.gallery.manager.GalleryControlManager;
import com.privodex.gallery.manager.GalleryStoreManager;
import com.privodex.gallery.manager.GalleryViewManager;
import com.privodex.gallery.model.GalleryPictureInfo;
import com.privodex.gallery.model.GalleryPictureInfoList;
import com.privodex.global.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.global.GlobalLog;
import com.privodex.global.GlobalPreferences;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalSupport;
import com.privodex.global.GlobalThread;
import com.privodex.util.SupportUtil;
import com.privodex.lang.IdKeyPair;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives photo taps and cancel clicks from GalleryControlManager; at most one instance is the
 * registered listener at a time, recorded in sharedListenerOwner.
 */
public class GalleryActivity extends ControlActivity implements GalleryControlManager.OnPhotoPickUpListener, GalleryControlManager.OnCancelClickListener {

    private static final String TAG = "GalleryActivity";

    /*
     * Intent Settings
     */

    public static final String INTENT_ID = "com.privodex.PhotoEditActivity.ID";

    /*
     * Manager Settings
     */

    private GalleryViewManager galleryViewManager;

    /*
     * Hold Activity Data
     */

    private List<Intent> attachedIntents = new ArrayList<>();
    /**
     * Cached request code of the newest attached intent, or -1 when no intent can be read;
     * refreshRequestCode is its only writer in this class.
     */
    public int storeRequestCode = -1;

    /*
     * Request Code
     */

    private static final HashMap<String, Integer> defaultRequestCodes = new HashMap<String, Integer>();

    /**
     * Request names are keys into defaultRequestCodes; the numbers they map to come from
     * registerRequestCodes, so these strings must match the keys the application registers.
     */
    public static final String REQ_HOME_GALLERY_INTENT = "REQ_HOME_GALLERY_INTENT";
    public static final String REQ_SOCIAL_GALLERY_INTENT = "REQ_SOCIAL_GALLERY_INTENT";
    public static final String REQ_CLIPPING_GALLERY_INTENT = "REQ_CLIPPING_GALLERY_INTENT";
    public static final String REQ_STICKER_CLIPPING_INTENT = "REQ_STICKER_CLIPPING_INTENT";
    public static final String REQ_PHOTO_BG_GALLERY_INTENT = "REQ_PHOTO_BG_GALLERY_INTENT";
    public static final String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT";

    /**
     * These names give the codes written into the outgoing intent's "requestCode" extra when a
     * picked photo is handed back to the caller.
     */
    public static final String REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO = "REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO";
    public static final String REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO = "REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO";
    public static final String REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO = "REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO";
    public static final String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO";

    /**
     * Looks up a registered code and falls back to 300 for any unregistered name, so two
     * unregistered names both return 300; a request code of 300 then matches whichever of them is
     * tested first in the if-chains below.
     */
    public static int defaultRequestCode(String name) {
        if (defaultRequestCodes.containsKey(name)) {
            return defaultRequestCodes.get(name);
        }

        return 300;
    }

    private static int sharedRequestCode = -1;
    private static boolean sharedHasPriorityRequestCode = false;

    /*
     * Registry Settings
     */

    public static final String TRANSITION_KEY = "TRANSITION_KEY";
    /**
     * Set by register from preferences and used as the overlay view's tag and transition name and
     * as the "SharedKey" extra, so the edit screen can match the shared element.
     */
    public static String SHARED_KEY;

    /**
     * Held weakly; onPhotoTouchEvent dereferences it with get() in the social flow.
     */
    private static WeakReference<ControlApplication> sharedApplicationRef;
    /**
     * Filled by register from the "Main_Activity", "Edit_Activity" and "Clipping_Activity" entries
     * and used as launch targets in onPhotoTouchEvent and onCancelClickEvent.
     */
    private static Class sharedHomeClassName;
    private static Class sharedEditClassName;
    private static Class sharedClippingClassName;
    /**
     * Copy of the map passed to register; setGalleryOptions reads TRANSITION_KEY from it.
     */
    private static HashMap<String, Object> sharedOptions = new HashMap<String, Object>();
    private static ArrayList<TransitionInfo> sharedTransitionInfoList = new ArrayList<GalleryActivity.TransitionInfo>();
    /**
     * Saved list position per request code under "Album_Index_<code>" and
     * "Photo_List_Offset_<code>"; it outlives single instances and is cleared in onDestroy once no
     * gallery is left.
     */
    private static HashMap<String, Integer> sharedListOptions = new HashMap<String, Integer>();

    /**
     * Live galleries in creation order; onCreate appends and onDestroy removes, so the last entry
     * is the newest.
     */
    public static List<GalleryActivity> sharedGalleryActivities = new ArrayList<GalleryActivity>();

    /**
     * ImageView used as the shared element of the transition to the edit activity.
     */
    private static ImageView sharedTransitionView;

    /**
     * Gallery instance whose listeners are currently set on the control manager.
     */
    private static GalleryActivity sharedListenerOwner;

    /**
     * Photo and album data read from the media store.
     */
    private GalleryPictureInfoList pictureInfoList;

    /*
     * Initialize
     */

    public static class TransitionInfo {

        private String name;
        private Rect bounds;

        /**
         * Pairs a transition name with its bounds; both are stored as given and returned by the
         * getters.
         */
        public TransitionInfo(String name, Rect bounds) {
            this.name = name;
            this.bounds = bounds;
        }

        public Rect getTransitionBounds() {
            return bounds;
        }

        public String getTransitionName() {
            return name;
        }

    }

    /**
     * The gallery activity shows the albums and photos stored on the device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set transition two activities
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window features must be requested before content is added, which is why these calls
            // come before super.onCreate and any setContentView.
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            // Allowing overlap lets the enter and return transitions start while the other
            // activity's transition is still running.
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setAllowEnterTransitionOverlap(true);
        }

        super.onCreate(savedInstanceState);


        // The launch intent is pushed first so storeRequestCode is set before init and later
        // lifecycle callbacks read it.
        addIntent(getIntent());
        init();
        // Registered after init so getLatestRequestCode sees this instance only once it is set up.
        sharedGalleryActivities.add(this);
    }

    /**
     * Initialize the gallery for album and photo list.
     */
    private void init() {
        // A new instance reaches here with a null manager and takes the creation branch; onRestart
        // calls init again with the manager already built and takes this resume branch.
        if (galleryViewManager != null) {

            // Resume gallery manager and set touch listener
            GalleryViewManager.resumeManager(this);
            // Another gallery instance may have taken the shared control manager's listeners, so
            // this one reclaims them and records itself as owner.
            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);
            sharedListenerOwner = this;

            // Set root layout again
            removeRootLayoutFromParent();
            setContentView(galleryViewManager.getRootLayout());

            // Set gallery list mode
            setGalleryListMode();

        } else {

            // Create gallery manager
            GalleryViewManager.newManager(this);
            // newManager must run before getManager(this) returns this activity's view manager.
            galleryViewManager = GalleryViewManager.getManager(this);

            // Check preference
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Restores the saved sort mode, using 4 when the preference key is absent, and updates
            // the sort button to match.
            galleryViewManager.getSortMode().asMode(sp.getInt(GalleryViewManager.PreferenceKey, 4));
            galleryViewManager.setSortButtonImage();

            // Check permission
            if (!GlobalControl.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The callback loads photos for a result entry that is READ_EXTERNAL_STORAGE and
                // granted; a denial leaves the lists unloaded. The request is cached first and
                // then sent by performRequestPermissions.
                GlobalControl.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new GlobalControl.OnRequestPermissionResult() {
                    @Override
                    public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                        for (int i = 0; i < permissions.length; i++) {
                            String permission = permissions[i];
                            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                onGrantedReadPermission();
                            }
                        }
                    }
                });
                GlobalControl.performRequestPermissions();
            } else {
                // With permission already held the media query runs synchronously here, before the
                // control manager is created and the root layout is set as content.
                onGrantedReadPermission();
            }

            // Create gallery control manager
            GalleryControlManager.newManger();
            // Listeners are attached after newManger so they land on the freshly created control
            // manager.
            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);
            sharedListenerOwner = this;

            // Reset store manager
            GalleryStoreManager.getManager().resetManager();

            // Set root layout again
            setContentView(galleryViewManager.getRootLayout());

            // Set gallery options
            setGalleryOptions();

        }
    }

    /**
     * Set the gallery activity.
     *
     * @param installedObject Needs to contain register key values.
     */
    public static void register(ControlApplication application, HashMap<String, Object> installedObject) {
        // The application is kept only as a weak reference, so get() can return null once it has
        // been collected.
        sharedApplicationRef = new WeakReference<>(application);

        // Set shared element key
        SharedPreferences sp = GlobalPreferences.getSharedPreferences(application);
        // Falls back to "GalleryActivity:imageView" when no key is stored in preferences.
        SHARED_KEY = sp.getString("GalleryActivity:shared", "GalleryActivity:imageView");

        // Set class name
        sharedHomeClassName = (Class) installedObject.get("Main_Activity");
        // Values are cast to Class without checks; a non-Class value under these keys throws
        // ClassCastException here.
        sharedEditClassName = (Class) installedObject.get("Edit_Activity");
        sharedClippingClassName = (Class) installedObject.get("Clipping_Activity");

        // HashMap.clone is shallow: later puts on the caller's map do not show up, but the value
        // objects themselves are shared.
        sharedOptions = (HashMap<String, Object>) installedObject.clone();
    }

    /**
     * If you register the gallery request code, the controller will process the result
     * switching according to the request code.
     *
     * @param installedRequestCodes Request codes keyed by request name.
     */
    public static void registerRequestCodes(HashMap<String, Integer> installedRequestCodes) {
        // putAll overwrites codes for names registered earlier, so the latest registration for a
        // name wins.
        defaultRequestCodes.putAll(installedRequestCodes);
    }

    /**
     * Get attached latest requestCode
     *
     * @return Attached latest requestCode
     */
    public static int getLatestRequestCode() {
        // The newest live gallery answers, or -1 when none exists.
        if (sharedGalleryActivities.size() > 0) {
            return sharedGalleryActivities.get(sharedGalleryActivities.size() - 1).getRequestCode();
        } else {
            return -1;
        }
    }

    /**
     * Reads all images from the media store and fills the picture info list,
     * grouped by album with the app's own album first.
     */
    private void getBitmapInfo() {
        // The picture list is a shared instance, so its keys and map are emptied before the refill
        // to avoid duplicates from a previous load.
        pictureInfoList = GalleryPictureInfoList.getInstance();
        pictureInfoList.removeKeyList();
        pictureInfoList.removeHashMap();

        // Albums are recorded in first-seen order; because the query sorts by DATE_ADDED
        // descending, that is the order of each album's newest photo.
        List<IdKeyPair> bucketList = new ArrayList<IdKeyPair>();
        // Maps bucket id to its photos, which are in date-descending order within each album.
        Map<Integer, List<GalleryPictureInfo>> gMap = new HashMap<Integer, List<GalleryPictureInfo>>();

        List<GalleryPictureInfo> photoList;

        // Content Resolver For MediaStore API
        ContentResolver cr = getContentResolver();

        // Real Image Query
        Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GalleryPictureInfo.COLUMNS, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // Run once if photo exist
        if (imageCursor != null && imageCursor.moveToFirst()) {
            do {
                GalleryPictureInfo photoData = new GalleryPictureInfo(imageCursor, cr);
                final String bucket = photoData.getBucket();
                final Integer id = photoData.getBucketId();
                photoList = gMap.get(id);
                // The first photo of an unseen bucket creates its list and its album entry; later
                // photos of that bucket only append.
                if (photoList == null) {
                    photoList = new ArrayList<GalleryPictureInfo>();
                    bucketList.add(new IdKeyPair(id, bucket));
                    gMap.put(id, photoList);
                }
                photoList.add(photoData);
            } while (imageCursor.moveToNext());
        }

        // The cursor is closed even when the query matched no rows.
        if (imageCursor != null) {
            imageCursor.close();
        }

        // Sort display position for current app album
        List<IdKeyPair> appList = new ArrayList<IdKeyPair>();
        for (IdKeyPair aBucketList : bucketList) {
            // Albums whose name equals the app name, ignoring case, are collected; more than one
            // bucket id can match, for example two folders with that name.
            if (GlobalFeature.getAppName().equalsIgnoreCase(aBucketList.getKey())) {
                appList.add(aBucketList);
            }
        }
        if (appList.size() > 0) {
            // Removing the app albums from bucketList keeps them from being added twice in the
            // loop below.
            bucketList.removeAll(appList);
            for (IdKeyPair list : appList) {
                for (GalleryPictureInfo gData : gMap.get(list.getId())) {
                    pictureInfoList.addPictureInfo(gData);
                }
            }
        }

        // Sort Array
        try {
            // Sorts by IdKeyPair's natural ordering; a NullPointerException during comparison is
            // swallowed, leaving the first-seen order.
            Collections.sort(bucketList);
        } catch (NullPointerException e) {
        }

        // Add the remaining albums
        for (IdKeyPair list : bucketList) {
            // Remaining albums follow the app albums. Example: buckets Camera, AppName and
            // Screenshots load as all AppName photos first, then the other two in sorted order.
            for (GalleryPictureInfo gData : gMap.get(list.getId())) {
                pictureInfoList.addPictureInfo(gData);
            }
        }
    }

    /*
     * Resume gallery
     */

    /**
     * Attaches the new intent and, for the social request, switches the list mode.
     *
     * @param intent Received intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent is pushed before the request code is read, so the check below sees this
        // intent's code; getIntent() itself stays the launch intent.
        addIntent(intent);

        // Set mode
        if (getRequestCode() == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            // The social request lands on the album list and re-attaches the overlay view, sliding
            // in from the bottom over a held background.
            setGalleryListMode();

            // Transition for social
            addTransitionView();
            overridePendingTransition(GlobalResource.getId("anim", "activity_bottomtotop"), GlobalResource.getId("anim", "activity_hold"));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        int requestCode = getRequestCode();

        // Only home and social galleries rebuild their content on restart; the home gallery also
        // re-attaches the shared overlay view to the root layout.
        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            init();

            if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT)) {
                addTransitionView();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Undoes the push made in onCreate or onNewIntent; once the stack is empty the code falls
        // back to getIntent(), including the intent rewritten in onPhotoTouchEvent's social
        // branch.
        removeLastIntent();

        removeTransitionView();
    }

    /*
     * Event
     */

    /**
     * Releases views and managers held by the activity.
     */
    @Override
    protected void onDestroy() {
        // Remove root view from window
        ViewGroup viewGroup = (ViewGroup) galleryViewManager.getRootLayout().getParent();
        // The root layout belongs to the view manager, so it is detached from the window before
        // that manager is released below.
        if (viewGroup != null) {
            viewGroup.removeView(galleryViewManager.getRootLayout());
        }

        // Home and social galleries drop the overlay's bitmap and static reference, since that
        // view was made from one of their photo cells.
        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            removeTransitionView();
            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }
        }

        // Only the owning instance clears the listeners, so destroying an older gallery does not
        // unhook a newer one.
        if (sharedListenerOwner == this) {
            GalleryControlManager.getManager().setPhotoPickUpListener(null);
            GalleryControlManager.getManager().setCancelClickListener(null);
            sharedListenerOwner = null;
        }

        super.onDestroy();

        sharedGalleryActivities.remove(this);

        // The manager is released and the field nulled after super.onDestroy and after removal
        // from the live list.
        GalleryViewManager.releaseManager(this, galleryViewManager);

        galleryViewManager = null;

        // With no gallery left, saved list positions and any overlay view are discarded, so the
        // next gallery opens without restored positions.
        if (sharedGalleryActivities.size() == 0) {
            sharedListOptions.clear();

            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }
        }
    }

    /**
     * Reloads the shared picture list and then, if the view manager and its album list exist,
     * reloads the album list from that data.
     */
    protected void onGrantedReadPermission() {
        // Set bitmap info
        getBitmapInfo();

        // Read Album
        if (galleryViewManager != null && galleryViewManager.getAlbumListView() != null) {
            galleryViewManager.getAlbumListView().load(getApplicationContext());
        }
    }

    @Override
    public void onPhotoTouchEvent(final ImageView sharedImageView, GalleryPictureInfo pictureInfo, int orientation) {
        // Nothing happens unless the file at the path returned by SupportUtil.copyLegacy exists.
        String photoPath = SupportUtil.copyLegacy(sharedImageView.getContext(), pictureInfo.getUri());

        File file = new File(photoPath);
        Uri uri = Uri.fromFile(file);

        if (file.exists()) {
            final Intent intent = new Intent(this, sharedEditClassName);
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
            // This extra key is the same string as INTENT_ID.
            intent.putExtra("com.privodex.PhotoEditActivity.ID", pictureInfo.getId());
            intent.putExtra("Orientation", orientation);
            intent.putExtra("SharedKey", SHARED_KEY);

            // cache offset
            galleryViewManager.getPhotoListView().performSavePhotoListOffset();

            int requestCode = getRequestCode();

            // Clipping and sticker galleries store their position under the clipping code, and
            // social under the home code, because setGalleryListMode restores only from home and
            // clipping keys. Example: picking in album 2 from social saves "Album_Index_<home
            // code>" as 2, which the home gallery reopens.
            if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT) || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {
                sharedListOptions.put("Album_Index_" + defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListOffset());

            } else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
                sharedListOptions.put("Album_Index_" + defaultRequestCode(REQ_HOME_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode(REQ_HOME_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListOffset());

            } else {
                sharedListOptions.put("Album_Index_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListOffset());
            }

            // Home and social galleries send the photo to the edit class and stay in the back
            // stack; the other flows below finish after handing it back.
            if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

                // Log for analytics
                if (galleryViewManager.getSortMode().equals(GalleryViewManager.SortMode.BIG)) {
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "3Line"));
                } else {
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "4Line"));
                }

                if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

                    // Rewrites the current intent's requestCode extra to the home code, so after
                    // onStop pops the stack this instance reads as a home gallery; the application
                    // is then asked to finish the edit class.
                    Intent currentIntent = getIntent();
                    currentIntent.putExtra("requestCode", defaultRequestCode(REQ_HOME_GALLERY_INTENT));
                    setIntent(currentIntent);

                    sharedApplicationRef.get().finishActivityClass(sharedEditClassName);

                }

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(this, sharedEditClassName);

                // The shared-element path needs Lollipop and the tapped cell still attached; an
                // overlay ImageView copying its position and size replaces any earlier overlay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedImageView.getParent() != null) {
                    removeTransitionView();
                    sharedTransitionView = getTransitionView(sharedImageView);

                    // Make transition animation(Lollipop)
                    GlobalThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            ActivityOptions options;
                            if (GlobalSupport.isSupportSharedElementTransition()) {
                                Pair<View, String>[] pairs = new Pair[1];
                                pairs[0] = Pair.create((View) sharedTransitionView, SHARED_KEY);
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this, pairs);
                            } else {
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this);
                            }
                            startActivity(intent, options.toBundle());
                        }
                    }, 0.01f);

                } else {
                    // setFlags replaces all flags, so SINGLE_TOP set above is dropped on this
                    // path.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }

            } else if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT)) {
                // The sticker flow returns the photo to the clipping class with its selected-photo
                // code, then closes the gallery.
                intent.setClass(this, sharedClippingClassName);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode(REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO));

                startActivity(intent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottomtotop"), GlobalResource.getId("anim", "activity_hold"));
                finish();

            } else if (requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {
                intent.setClass(this, sharedClippingClassName);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO));

                startActivity(intent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottomtotop"), GlobalResource.getId("anim", "activity_hold"));
                finish();

            } else if (requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)) {
                // Keeps the edit class set when the intent was built and marks the result with the
                // double-exposure selected-photo code.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO));

                startActivity(intent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottomtotop"), GlobalResource.getId("anim", "activity_hold"));
                finish();

            } else if (requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {
                // The target comes from the "returnClassName" extra; if that class cannot be
                // loaded, the intent keeps the edit class.
                if (getIntent().hasExtra("returnClassName")) {
                    String className = getIntent().getStringExtra("returnClassName");
                    try {
                        intent.setClass(this, Class.forName(className));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestCode", defaultRequestCode(REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO));

                startActivity(intent);
                overridePendingTransition(GlobalResource.getId("anim", "activity_bottomtotop"), GlobalResource.getId("anim", "activity_hold"));
                finish();

            }
        }
    }

    @Override
    public void onCancelClickEvent() {
        int requestCode = getRequestCode();

        // Home returns to the home class, clearing activities above it, and plays the left-in,
        // right-out animation after finishing.
        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT)) {
            Intent homeIntent = new Intent(this, sharedHomeClassName);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.putExtra("start", "");

            startActivity(homeIntent);

            finish();

            overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));

        } else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            // Social brings the edit screen forward with the social code and leaves this gallery
            // open.
            Intent intent = new Intent(this, sharedEditClassName);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("requestCode", defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT));

            startActivity(intent);

        } else if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT) || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {
            Intent intent;
            // The return target is "returnClassName" when given and loadable, otherwise the edit
            // class.
            if (getIntent().hasExtra("returnClassName")) {
                String className = getIntent().getStringExtra("returnClassName");
                try {
                    intent = new Intent(this, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    intent = new Intent(this, sharedEditClassName);
                    e.printStackTrace();
                }
            } else {
                intent = new Intent(this, sharedEditClassName);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Double exposure sends its own code; clipping, sticker and photo-background cancels
            // all send the sticker clipping code.
            if (requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)) {
                intent.putExtra("requestCode", defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT));
            } else {
                intent.putExtra("requestCode", defaultRequestCode(REQ_STICKER_CLIPPING_INTENT));
            }

            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // From the album list, back acts as cancel; in any other list mode the control manager
        // handles it.
        if (galleryViewManager.getListMode().equals(GalleryViewManager.ListMode.ALBUM)) {
            onCancelClickEvent();
        } else {
            GalleryControlManager.getManager().onBackButtonClick();
        }
    }

    /*
     * Support
     */

    private ImageView getTransitionView(ImageView view) {

        int[] viewPosition = new int[2];
        int[] parentPosition = new int[2];

        // Get root layout
        ViewGroup rootLayout = galleryViewManager.getRootLayout();

        // Get position info
        rootLayout.getLocationInWindow(parentPosition);
        // Window coordinates of the view and root are subtracted to get its offset inside the
        // root. Example: view at (40, 300) and root at (0, 80) give X 40 and Y 220.
        view.getLocationInWindow(viewPosition);

        // Create shared(transition) ImageView
        ImageView transitionView = new ImageView(this);
        transitionView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        transitionView.setTag(SHARED_KEY);
        transitionView.setTransitionName(SHARED_KEY);


        // Set size & position
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
        transitionView.setLayoutParams(lp);
        transitionView.setX(viewPosition[0] - parentPosition[0]);
        transitionView.setY(viewPosition[1] - parentPosition[1]);

        // Add transition view to root layout
        if (rootLayout.indexOfChild(transitionView) == -1) {
            // The overlay is added as the last child of the root layout, so it draws on top of the
            // photo list.
            rootLayout.addView(transitionView);
        }

        return transitionView;
    }

    /*
     * Util
     */

    private void setGalleryListMode() {
        // Home and clipping galleries restore their saved album index and offset, where present,
        // and open the photo list; social, sticker, double-exposure and photo-background open the
        // album list; any other code changes nothing.
        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {
            if (sharedListOptions.containsKey("Album_Index_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListPosition(sharedListOptions.get("Album_Index_" + requestCode));
            }

            if (sharedListOptions.containsKey("Photo_List_Offset_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListOffset(sharedListOptions.get("Photo_List_Offset_" + requestCode));
            }

            GalleryControlManager.getManager().showPhotoListViewImmediately();

        } else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT) || requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {
            GalleryControlManager.getManager().showAlbumListViewImmediately();
        }
    }

    private void setGalleryOptions() {

        // Replaces the transition info list with the one stored under TRANSITION_KEY; the value is
        // cast unchecked.
        if (sharedOptions != null && !sharedOptions.isEmpty()) {

            if (sharedOptions.containsKey(TRANSITION_KEY)) {
                sharedTransitionInfoList = (ArrayList<TransitionInfo>) sharedOptions.get(TRANSITION_KEY);
            }

        }

    }

    private void addTransitionView() {

        // Nothing happens unless an overlay exists and this instance still has its view manager.
        if (sharedTransitionView != null && galleryViewManager != null) {

            // Get root view
            RelativeLayout rootLayout = galleryViewManager.getRootLayout();

            if (rootLayout.indexOfChild(sharedTransitionView) != -1) {
                // Already a child: only raised to the top of the root's drawing order.
                sharedTransitionView.bringToFront();
            } else {
                // The overlay may still sit in another gallery's layout, and a view can have only
                // one parent, so it is detached before being added here.
                if (sharedTransitionView.getParent() != null) {
                    ((ViewGroup) sharedTransitionView.getParent()).removeView(sharedTransitionView);
                }
                rootLayout.addView(sharedTransitionView);
            }
        }
    }

    /**
     * Removes the overlay only when it is a child of this instance's root layout, leaving it alone
     * in another gallery's layout.
     */
    private void removeTransitionView() {
        if (sharedTransitionView != null && galleryViewManager != null) {
            RelativeLayout rootView = galleryViewManager.getRootLayout();
            if (rootView.indexOfChild(sharedTransitionView) != -1) {
                rootView.removeView(sharedTransitionView);
            }
        }
    }

    private void removeRootLayoutFromParent() {
        if (galleryViewManager != null) {
            RelativeLayout rootView = galleryViewManager.getRootLayout();
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    /*
     * Activity Data Management
     */

    public int getRequestCode() {
        // Returns the cached code; refreshRequestCode must have run for it to leave the initial
        // -1.
        return storeRequestCode;
    }

    public void addIntent(Intent addedIntent) {
        // Each push recomputes the request code from the new top of the stack.
        attachedIntents.add(addedIntent);
        refreshRequestCode();
    }

    public void removeLastIntent() {
        // Popping an empty stack is ignored, but the code is still recomputed.
        if (attachedIntents.size() > 0) {
            attachedIntents.remove(attachedIntents.size() - 1);
        }

        refreshRequestCode();
    }

    /**
     * Priority: newest attached intent, then getIntent(), then -1 when neither exists.
     */
    public void refreshRequestCode() {
        if (attachedIntents.size() > 0) {
            storeRequestCode = ControlIntent.Util.getRequestCode(attachedIntents.get(attachedIntents.size() - 1));
        } else if (getIntent() != null) {
            storeRequestCode = ControlIntent.Util.getRequestCode(getIntent());
        } else {
            storeRequestCode = -1;
        }
    }

}
