/*
 * Runs a camera capture screen that builds a set of singleton managers and services in onCreate,
 * registers itself as their callback and shows the view manager's root layout. Creating the camera
 * surface opens the camera on a new thread. cameraOpened then does a one-time setup that restores
 * the stored filter, layout, white balance and smoothing, and starts and configures the camera. A
 * capture goes from a control event to the camera manager, whose shoot callbacks build a preview
 * manager, pass it the bitmap and stop the camera; cancelling the preview restarts the camera. The
 * settings and shop overlays stop the camera when they appear and restart it when they close, with
 * global event ignoring wrapped around the transitions. release() tears the managers down once and
 * is called from onDestroy.
 */
package com.pelratec.glio.capture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.app.AppThread;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.function.layout.LayoutSetting;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.ui.guide.GuideManager;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.camera.GLIOCameraApiFeature.FlashMode;
import com.pelratec.glio.camera.GLIOCameraApiFeature.WhiteBalanceMode;
import com.pelratec.glio.camera.GLIOCameraBitmap;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.manager.GLIOCaptureCameraManager;
import com.pelratec.glio.capture.manager.GLIOCaptureControlManager;
import com.pelratec.glio.capture.manager.GLIOCaptureControlManager.EventType;
import com.pelratec.glio.capture.manager.GLIOCaptureLayoutManager;
import com.pelratec.glio.capture.manager.GLIOCaptureSensorManager;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;
import com.pelratec.glio.capture.service.GLIOCaptureLogService;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService.FreeType;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService.InAppType;
import com.pelratec.glio.capture.service.GLIOCaptureSettingService;
import com.pelratec.glio.capture.service.GLIOCaptureTapHereService;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureTimerView;
import com.pelratec.glio.preview.manager.GLIOCapturePreviewManager;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the single listener for camera, sensor, control, shoot, preview, setting and premium
 * events, so all cross-manager reactions are routed through this class.
 */
public class GLIOCaptureActivity extends ControlActivity implements 
		GLIOCamera.CameraOperationCallback, 
		GLIOCaptureSensorManager.OrientationCallback, 
		GLIOCaptureControlManager.OnControlListener, 
		GLIOCaptureCameraManager.ShootCallback, 
		GLIOCapturePreviewManager.OnPreviewListener, 
		GLIOCaptureSettingService.Callback, 
		GLIOCapturePremiumService.Callback {
	
	
	/**
	 * Static, so one value is shared by this class and every subclass. onCreate fills it only
	 * while it is still null, which means it is read from preferences once per process. The value
	 * stored under "<SimpleClassName>:shared" is used, or "<SimpleClassName>:imageView" when that
	 * preference is absent.
	 */
	protected static String SHARED_KEY;

    private static final String TAG = "GLCaptureActivity";
    protected boolean isCameraOpened = false;

    /**
     * Raised in onCreate and cameraSurfaceCreated, lowered in onDestroy and
     * cameraSurfaceDestroyed. It therefore counts live activities plus live camera surfaces: one
     * created activity whose surface exists reads 2. Because it is static, it sums over all
     * instances.
     */
    private static int initializeCheckCount = 0;
    public static int getInitializeCheckCount() {
        return initializeCheckCount;
    }


	/**
	 * 
	 * Preview layout for still image.
	 */
    protected GLIOCapturePreviewManager previewController;
    
    /**
     * releasing is set at the start of release() and stays true; sensorOrientationChanged checks
     * it so that queued orientation work stops touching managers that are being released. released
     * makes the teardown of the managers run only once.
     */
    protected boolean releasing = false;
    protected boolean released = false;
    /**
     * Set true when a camera start completes and false when a stop completes. Key forwarding and
     * orientation handling use it as their gate.
     */
    private boolean startedCamera = false;
    /**
     * onCreate sets it true. onResume starts the camera only while it is true, and onPause stops
     * the camera itself only while it is false. It is protected, so a subclass may change it.
     */
    protected boolean eventCameraOperatingEnabled = false;
    
    /**
     * Both interstitials are created in onCreate only when ads are enabled, and stay null
     * otherwise. onPreviewShowCheckPromotion picks one by mode, and release() destroys whichever
     * exist.
     */
    private AdInterstitial shareInterstitialAd;
    private AdInterstitial autoSaveInterstitialAd;

    
    // =================================================================================================================
    // region - ActivityLifeCycle
    // =================================================================================================================
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Incremented before any other setup, and matched by the decrement at the very end of
        // onDestroy.
        initializeCheckCount ++;
		eventCameraOperatingEnabled = true;

		super.onCreate(savedInstanceState);
        GuideManager.pushManager(this);
		
		/**
		 * 
		 * Camera activity viewing always keep On.
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The no-title feature has to be requested before setContentView, which comes later in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The store manager is created before the camera manager because the camera manager needs
		// the stored default camera position. The camera's operation callback is registered right
		// after the camera manager is created, so surface and open events reach this activity.
		GLIOCaptureThemeManager.newManager(this);
		GLIOCaptureLayoutManager.newManager(this);
		GLIOCaptureStoreManager.newManager(this);
		GLIOCaptureCameraManager.newManager(this, GLIOCaptureStoreManager.getManager().getDefaultOptionsSetDefaultCameraPosition());
		GLIOCamera.getCamera().setCameraOperationCallback(this);
		GLIOCaptureViewManager.newManager(this);
		GLIOCaptureSensorManager.newManager(this);
		GLIOCaptureControlManager.newManager(this);
		// The setting and premium services receive this activity as their callback only if
		// creation produced an instance. Later code such as onResume and onDoBackPressed calls
		// getService() without a null check.
		GLIOCaptureSettingService.newService();
		
		if (GLIOCaptureSettingService.getService() != null) {
			GLIOCaptureSettingService.getService().setServiceCallback(this);
		}
		
		GLIOCapturePremiumService.newService();
		if (GLIOCapturePremiumService.getService() != null) {
			GLIOCapturePremiumService.getService().setServiceCallback(this);
		}
		
		GLIOCaptureLogService.newService();
		GLIOCaptureTapHereService.newService();
		
		// Orientation use stays off until the first cameraOpened has shown the subviews; its
		// completion then sets the flag back to true.
		GLIOCaptureStoreManager.getManager().useOrientation = false;
		
		// The subviews must be built before the root layout is installed as the content view,
		// since that root holds them.
		GLIOCaptureViewManager.getManager().initSubViews();
		setContentView(GLIOCaptureViewManager.getManager().getRootLayout());
		GlobalControl.performRequestPermissions();

        // Only the first instance in the process reads the preference; later instances reuse the
        // static value.
        if (SHARED_KEY == null) {
            String shared = GlobalPreferences.getSharedPreferences(this).getString(this.getClass().getSimpleName() + ":shared", this.getClass().getSimpleName() + ":imageView");
            SHARED_KEY = shared;
        }
		
		// The two interstitials use different resource-named ad ids and locations: a video
		// interstitial for sharing and a plain interstitial for auto-save.
		// onPreviewShowCheckPromotion chooses between them.
		if (AdEngine.isAdEnabled()) {
			shareInterstitialAd = new AdInterstitial(this, AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_camera_full_admob"), AdLocation.INTERSTITIAL_VIDEO), true);
			autoSaveInterstitialAd = new AdInterstitial(this, AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_preview_full_admob"), AdLocation.INTERSTITIAL), true);
		}
		
	}

	@Override
	public void onDestroy() {

		// The managers and ads are released before the preview controller and before
		// super.onDestroy. From here on, releasing is true, so late orientation callbacks do
		// nothing.
		release();

		// Restores normal system UI visibility, which onResume had switched to low-profile.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		if (previewController != null) {
			previewController.release();
			previewController = null;
		}

		GuideManager.popManager(this);
        super.onDestroy();

        // Balances the increment made in onCreate once the activity is fully destroyed.
        initializeCheckCount --;
        
		Log.a("CaptureActivity onDestroy");
	}
	
	@Override
	public void onPause() {

		// Everything below is skipped while a preview is showing, because the camera has already
		// been stopped after the shot.
		if (previewController == null) {

			// The camera is stopped here only when camera operation was turned off; otherwise
			// stopping is left to the surface destruction path.
			if ( ! eventCameraOperatingEnabled ) {
				GLIOCamera.getCamera().stop();
			}
			
			GLIOCaptureViewManager viewManager = GLIOCaptureViewManager.getManager();
			
			GLIOCaptureTimerView timerView = viewManager.getTimerView();
			// The self-timer is stopped only when it has a non-zero waiting time and is actually
			// counting.
			if (timerView.waitingTime != 0 && timerView.timerCounting) {
				viewManager.getTimerView().stopTimer();
			}
			
			if ( GLIOCaptureTapHereService.getService() != null ) {
				GLIOCaptureTapHereService.getService().removeAllTapHere(null);
			}
		}
		
		super.onPause();
		Log.a("CaptureActivity onPause");
	}
	
	@Override
	public void onResume() {
		
		// Low-profile mode dims the system bars while the camera screen is visible.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		if ( previewController == null) {
		
			if (eventCameraOperatingEnabled) {
			
				// Restarts the camera only when its surface still exists. After a full surface
				// loss, starting instead goes through cameraSurfaceCreated, which reopens the
				// camera.
				if (GLIOCamera.getCamera().isSurfaceContained()) {
					startAndConfigureCamera(0f);
				}
			}

			// The tap-here hints are shown only when the theme and collage layouts both exist and
			// are hidden, no settings layout or shop view is open, and no in-app banner is
			// visible. If either layout is null, no hints are shown.
			if (GLIOCaptureViewManager.getManager().getThemeLayout() != null &&
					!GLIOCaptureViewManager.getManager().getThemeLayout().isShown() ) {

				if (GLIOCaptureViewManager.getManager().getCollageLayout() != null &&
						!GLIOCaptureViewManager.getManager().getCollageLayout().isShown()) {

                    if (GLIOCaptureSettingService.getService().settingLayout == null &&
							GLIOCapturePremiumService.getService().getShopView() == null &&
							!GLIOCapturePremiumService.getService().isInAppBannerShown()) {

						GLIOCaptureTapHereService.getService().showFilterTapHere();
						GLIOCaptureTapHereService.getService().showLayoutTapHere();
					}
				}
			}
		}
		
		// Runs on every resume, even while a preview is showing.
		GLIOCaptureControlManager.getManager().checkConfirmedInstagramFilter();

		super.onResume();
		Log.a("CaptureActivity onResume");
	}

	@Override
	protected void onPreCreate() {

		// Installs a fresh defaults object before creation. cameraOpened and onPreviewCanceled
		// later read "layoutKeys", "defaultFilterName" and "homeActivityClass" from it.
		GLIOCameraDefaults.setDefaults(new GLIOCameraDefaults());
	}
	
	@Override
	public boolean onDoBackPressed() {

		// The handlers are tried in a fixed priority order: shop or premium views, then settings,
		// then the preview, then the control manager. The first one that consumes the press ends
		// the search, and false means nothing handled it.
		if (GLIOCapturePremiumService.getService().onBackPressed()) {
			return  true;
		}

		// When settings consume back, the activity runs its own close path directly, which
		// dismisses the layout and restarts the camera.
		if (GLIOCaptureSettingService.getService().onBackPressed()) {
			// viewWillClose
			settingServiceViewWillClose(GLIOCaptureSettingService.getService(), GLIOCaptureSettingService.getService().settingLayout);
			return  true;
		}

		// Whenever a preview exists, back is always consumed and handed to the preview.
		if (previewController != null) {
			previewController.onBackPressed();
			return  true;
		}
		
		if (GLIOCaptureControlManager.getManager().onBackPressed()) {
			
			return  true;
		}
		
		return  false;
	}
	
	// endregion
	// =================================================================================================================
	
	// =================================================================================================================
	// region - Event
	// =================================================================================================================
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		GLIOCaptureControlManager controlManager = GLIOCaptureControlManager.getManager();
		
		// The superclass gets the key first. The control manager only sees keys the superclass did
		// not handle, and only after the camera has started.
		boolean onKeyDownValue = super.onKeyDown(keyCode, event);
		
		if (startedCamera) {
			
			if (!onKeyDownValue) {
				
				return controlManager.onKeyDown(keyCode, event);
			}
		}
		
		return onKeyDownValue;
	}

	// endregion
	// =================================================================================================================

    // =================================================================================================================
    // region - CameraOperationCallback
    // =================================================================================================================


    @Override
    public void cameraSurfaceCreated() {

		// The camera is opened on a new thread so that the surface callback returns without
		// waiting for it.
		AppThread.runAsync(new Runnable() {
			@Override
			public void run() {
				GLIOCamera.getCamera().openCamera();
			}
		}, AppThread.Type.NEW);

        initializeCheckCount ++;
    }

    @Override
    public void cameraSurfaceDestroyed() {


        // Exceptions are printed and swallowed, so the counter decrement below always runs even
        // when teardown fails.
        try {

            GLIOCamera.getCamera().destroyCamera();
            GLIOCamera.getCamera().destroyBuffers();

        } catch (Exception e) {
            e.printStackTrace();
        }

        initializeCheckCount --;
    }

    @Override
    public void cameraOpened() {
        
		// Captured as a final local because the start completion below runs later, after
		// isCameraOpened has been set to true. The local still says whether this call did the
		// first-time setup.
		final boolean nowIsCameraOpen = isCameraOpened;
        
		// One-time setup. Later calls, for example after the camera is reopened, skip straight to
		// starting the camera.
		if (!nowIsCameraOpen) {
            try {
                // Polls every 10 ms until isInitialized() reports true. The base method returns
                // true at once, so only an overriding subclass can make this wait. An exception
                // such as an interrupt ends the wait silently.
                while (isInitialized() == false) {

                    Thread.currentThread().sleep(10);
                }
            } catch (Exception e) {

            }

            // Sets a provisional filter: the first filter of the first theme. The stored or
            // default filter chosen below can replace it. This needs at least one theme with at
            // least one filter.
            GLIOCaptureThemeManager.getManager().setCurrentFilter((GLIOCaptureFilter) GLIOCaptureThemeManager.getThemes().get(0).getFilters().get(0));
            
            // Caps layout pixels at the largest camera capture size, width times height; for
            // example, 4000 x 3000 gives 12,000,000.
            LayoutSetting.limitPixelsCount = GlobalFeature
    				.getMaximumCameraCaptureSize().width			
    				* GlobalFeature.getMaximumCameraCaptureSize().height;
            
            // Empty entries are dropped, so a defaults array of {"A", "", "B"} yields two keys. If
            // no key remains, the layout manager falls back to its own defaults.
            List<String> layoutKeys = new ArrayList<String>();
            
            if (GLIOCameraDefaults.getStrings("layoutKeys") != null) {
                
                String[] arrayLayout = GLIOCameraDefaults.getStrings("layoutKeys");
                if(arrayLayout != null) {
                    for (String s : arrayLayout) {
                        if (!s.isEmpty()) {
                            layoutKeys.add(s);
                            Log.i("GLCaptureActivity", "s : " + s);
                        }
                    }
                }
            }
            
            if (!layoutKeys.isEmpty()) {
                
                GLIOCaptureLayoutManager.getManager().setLayoutKeys(layoutKeys);
                
            } else {
                
                GLIOCaptureLayoutManager.getManager().setDefaults();
            }
            
            // The collage and theme layouts are built only after the layout keys are fixed. The
            // capturing layout is then reset for the current screen orientation, and its views,
            // mask and button image are refreshed.
            GLIOCaptureViewManager.getManager().initCollageAndThemeLayout(this);
            GLIOCaptureControlManager.getManager().initCollageAndThemeLayout(this);

            GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            // Listeners are registered only on the first open, so control, orientation and shoot
            // events reach this activity only after that.
            GLIOCaptureControlManager.getManager().setOnControlListener(this);
            GLIOCaptureSensorManager.getManager().setOrientationCallback(this);
            GLIOCaptureCameraManager.getManager().setShootListener(this);

            /**
             * Restore the stored filter and apply it.
             */
            Map<String, String> filterSave = GLIOCaptureStoreManager.getManager().getMapStoreNamed(GLIOCaptureStoreManager.Key.FILTER);
            // The stored map holds the filter name under FILTER_NAME_KEY and one opacity string
            // per process, keyed by the process keyName. Themes are searched in order and the
            // first filter with that name wins; the labeled break leaves both loops. If the name
            // entry is absent, equals throws, the exception is caught and printed, and the flag
            // stays false, so the default path runs.
            boolean isFilterMatching = false;

            if (filterSave != null) {

                try {
                    if (filterSave.isEmpty() == false) {

                        String filterName = filterSave.get(GLIOCaptureFilter.FILTER_NAME_KEY);
                        filter_loop:
                        for (GLIOCaptureTheme theme : GLIOCaptureThemeManager.getThemes()) {

                            for (PresetFilter filterItem : theme.getFilters()) {
                                if (filterName.equals(filterItem.name)) {

                                    GLIOCaptureFilter filter = (GLIOCaptureFilter) filterItem;
                                    GLIOCaptureThemeManager.getManager().setCurrentFilter(filter);

                                    isFilterMatching = true;

                                    /**
                                     * Apply the stored opacity of each process.
                                     */
                                    GLIOProcessGroup processGroup = (GLIOProcessGroup) GLIOCaptureThemeManager.getManager().getCurrentGLProcess();
                                    // Process i of the current process group receives the stored
                                    // opacity for its keyName; a stored "0.5" becomes
                                    // setOpacity(0.5f). A missing entry makes Float.valueOf throw,
                                    // and the catch below ends the loop early. In that case the
                                    // filter stays selected with some opacities not restored,
                                    // because the flag was already set.
                                    for (int i = 0; i < filter.getProcesses().size(); i++) {

                                        GLIOProcess process = processGroup.getProcess(i);
                                        Float value = Float.valueOf(filterSave.get(process.keyName));
                                        process.setOpacity(value);
                                    }
                                    
                                    break filter_loop;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Fallback when no stored filter matched. A default name that matches no filter leaves
            // the provisional first filter in place, and no default name at all selects that first
            // filter explicitly.
            if (!isFilterMatching) {
            
                /**
                 * 
                 * Set Current Filter Using By Defaults.
                 * 
                 */
                String defaultFilterName = GLIOCameraDefaults.getString("defaultFilterName");
                if (defaultFilterName != null) {

                    filter_for_loop:
                    for (GLIOCaptureTheme theme : GLIOCaptureThemeManager.getThemes()) {

                        for (PresetFilter filterItem : theme.getFilters()) {
                            if (defaultFilterName.equals(filterItem.name)) {

                                GLIOCaptureFilter filter = (GLIOCaptureFilter) filterItem;
                                GLIOCaptureThemeManager.getManager().setCurrentFilter(filter);

                                break filter_for_loop;
                            }
                        }
                    }
                
                } else {

                    GLIOCaptureFilter filter = (GLIOCaptureFilter) GLIOCaptureThemeManager.getThemes().get(0).getFilters().get(0);
                    GLIOCaptureThemeManager.getManager().setCurrentFilter(filter);
                }
            }
            
            /**
             * 
             * Set Current Filter
             * Capturing Filter
             * 
             */
            GLIOCamera.getCamera().currentProcess = GLIOCaptureThemeManager.getManager().getCurrentGLProcess();
            GLIOCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(false, false);
            GLIOCaptureViewManager.getManager().refreshThemeViewsForCurrentFilter();
            
            /**
             * 
             * Restore the stored layout.
             * 
             */
            if ( GLIOCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {

                String collectionName = GLIOCaptureStoreManager.getManager().getString(GLIOCaptureStoreManager.Key.LAYOUT_COLLECTION);
                String layoutName = GLIOCaptureStoreManager.getManager().getString(GLIOCaptureStoreManager.Key.LAYOUT);
                Layout layoutSave = null;

                if (collectionName == null || layoutName == null || collectionName.equals("") || layoutName.equals("")) {

                    GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                
                } else {

                    // The first collection whose name matches is searched, and the first layout in
                    // it with a matching name is taken. A matching collection that lacks the
                    // layout lets the search go on to later collections.
                    collection_loop:
                    for ( LayoutCollection collection : GLIOCaptureLayoutManager.getManager().getLayoutCollections() ) {

                        if (collection.name.equals(collectionName)) {
                            for (Layout simpleLayout : collection.getLayouts()) {
                                
                                if (simpleLayout.name.equals(layoutName)) {
                                    layoutSave = simpleLayout;
                                    break collection_loop;
                                }
                            }
                        }
                    }
                    
                    // Capture caches are cleared before the restored layout becomes both the
                    // selected and the capturing layout. The collage picker is then synced to that
                    // layout's collection and button.
                    if (layoutSave != null) {
                        GLIOCamera.getCamera().clearCapturingValuesAndCaches();
                        GLIOCaptureLayoutManager.getManager().refreshAfterSettingSelectedLayoutAndCapturingLayout(layoutSave);
                        GLIOCaptureViewManager.getManager().getCollageLayout().setSelectedCollection(layoutSave.getCollection());
                        GLIOCaptureViewManager.getManager().getCollageLayout().refreshSelectedLayoutButton();
                    } else {
                        GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    }
                }

            } else {

                String layoutName = GLIOCaptureStoreManager.getManager().getString(GLIOCaptureStoreManager.Key.LAYOUT_DEFAULT);
                Layout layoutSave = null;

                if (layoutName == null || layoutName.equals("")) {

                    GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                
                } else {
                    
                    if (layoutSave == null) {
                        
                        // No early exit is used here, so when several collections hold a layout
                        // with the same name, the last one found is restored.
                        for (LayoutCollection collection : GLIOCaptureLayoutManager.getManager().getLayoutCollections()) {

                            for (Layout simpleLayout : collection.getLayouts()) {
                                
                                if ( simpleLayout.name.equals(layoutName)) {
                                    layoutSave = simpleLayout;
                                }
                            }
                        }
                    }
                    
                    if (layoutSave != null) {
                        GLIOCamera.getCamera().clearCapturingValuesAndCaches();
                        GLIOCaptureLayoutManager.getManager().refreshAfterSettingSelectedLayoutAndCapturingLayout(layoutSave);
                        GLIOCaptureViewManager.getManager().getCollageLayout().setSelectedCollection(layoutSave.getCollection());
                        GLIOCaptureViewManager.getManager().getCollageLayout().refreshSelectedLayoutButton();
                    } else {
                        GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    }
                }

            }
            
            /**
             * 
             * Set front Reverse variable
             * set whiteBalance
             * 
             */
            GLIOCaptureCameraManager.getManager().refreshFrontReverse();

            // -1 means no white balance mode is stored. The wb layout keeps the stored mode even
            // when the camera lacks white balance support, and configureCamera applies it only
            // when support exists. Without support, the camera is forced to AUTO and the button is
            // shown as AUTO and disabled.
            if ( GLIOCaptureStoreManager.getManager().getInt(GLIOCaptureStoreManager.Key.WHITE_BALANCE_MODE) != -1 ) {

                WhiteBalanceMode whiteBalance = WhiteBalanceMode.fromInt(GLIOCaptureStoreManager.getManager().getInt(GLIOCaptureStoreManager.Key.WHITE_BALANCE_MODE));
                GLIOCaptureViewManager.getManager().getWbLayout().currentType = whiteBalance;


                if (GLIOCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {

                    GLIOCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(whiteBalance);
                    GLIOCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(true);
                } else {

                    GLIOCamera.getCamera().setWhiteBalance(WhiteBalanceMode.AUTO);
                    GLIOCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(WhiteBalanceMode.AUTO);
                    GLIOCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(false);
                }
            }

            // The stored smoothing strength is applied only when present. The seek bar is always
            // synced to the camera's current strength, so it matches either the stored value or
            // the camera's own default.
            if (GLIOCaptureStoreManager.getManager().contains(GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH)) {
                
                GLIOCamera.getCamera().setSmoothingStrength(GLIOCaptureStoreManager.getManager().getFloat(GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH));
            }
            
            if (GLIOCaptureViewManager.getManager().getSmoothingLayout() != null) {
                
                GLIOCaptureViewManager.getManager().getSmoothingLayout().getSeekBar().setSeekBarValue(GLIOCamera.getCamera().getSmoothingStrength());
            }

			// Set only after the whole setup, so a later cameraOpened call skips it.
			isCameraOpened = true;
        }
        
        // The camera is not started while a preview is showing. The completion runs on the main
        // thread, as startCamera guarantees.
        if (previewController == null) {

            GLIOCamera.getCamera().currentProcess = GLIOCaptureThemeManager.getManager().getCurrentGLProcess();
            startCamera(0f, AppThread.Type.NEW, new Runnable() {
                @Override
                public void run() {
                    
                    try {
                        
                        if (!nowIsCameraOpen) {

                            // Only on the first open: the subviews are revealed, and after they
                            // appear, orientation use is turned on and the tap-here hints are
                            // shown.
                            GLIOCaptureViewManager.getManager().showSubViewsForCreate(new Runnable() {
                                @Override
                                public void run() {
                                    
                                    try {
                                        
                                        GLIOCaptureStoreManager.getManager().useOrientation = true;
                                        GLIOCaptureTapHereService.getService().showFilterTapHere();
                                        GLIOCaptureTapHereService.getService().showLayoutTapHere();
                                        
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // The focus view is enabled when the camera supports either metering or
                        // focus.
                        GLIOCaptureViewManager.getManager().getCameraInterfaceControl().setFocusViewEnabled(GLIOCamera.getCamera().getCameraFeature().isSupportedMetering() ||
                                GLIOCamera.getCamera().getCameraFeature().isSupportedFocus());
                        
                        GLIOCaptureViewManager.getManager().getBlurCircleView().setUseBlur(GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.BLUR));
                        
                        configureCamera();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void configureCamera() {

        try {

            // Runs after each camera start. It resets the focus and exposure overlay and shows the
            // filter name label only when the flash options are not expanded.
            GLIOCaptureViewManager.getManager().hideFocusExposureView();
            
            if (!GLIOCaptureViewManager.getManager().getFlashView().buttonsView.isShown()) {
                
                GLIOCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(true, true);
            }
            
            GLIOCamera.getCamera().changeToContinuousFocusMode();
            
            // Takes its white balance from the wb layout's current type, which cameraOpened
            // restored and which holds the user's selection. Unsupported cameras get AUTO.
            if (GLIOCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                
                GLIOCamera.getCamera().setWhiteBalance(GLIOCaptureViewManager.getManager().getWbLayout().currentType);
            } else {

                GLIOCamera.getCamera().setWhiteBalance(WhiteBalanceMode.AUTO);
            }

            // Places the blur circle at (0.5, 0.5) on each configuration.
            GLIOCamera.getCamera().setBlurCircleCenter(new AGPointF(0.5f, 0.5f));
            
            FlashMode flashMode = GLIOCaptureStoreManager.getManager().getFlashMode();
            // The stored flash mode is applied only when the current camera supports it; otherwise
            // the camera keeps its present flash mode.
            if (GLIOCamera.getCamera().getCameraFeature().isSupportedFlashMode(flashMode)) {
                GLIOCamera.getCamera().setFlashMode(flashMode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook polled by cameraOpened before its one-time setup; subclasses can return false to delay
     * that setup.
     */
    protected boolean isInitialized() {
        return true;
    }


    // endregion
	// =================================================================================================================
    
    public void startAndConfigureCamera(final float scale) {

		// Starts with the given scale on a new thread and then applies configureCamera on the main
		// thread. Every restart after an overlay or preview closes goes through here.
		startCamera(scale, AppThread.Type.NEW, new Runnable() {
			@Override
			public void run() {

				configureCamera();
			}
		});
    }

	public void startCamera(final float scale, AppThread.Type appThreadType, final Runnable completion) {

		// With no camera instance, nothing starts and the completion never runs.
		if (GLIOCamera.getCamera() != null) {

			GLIOCamera.getCamera().start(scale, appThreadType, new Runnable() {
				@Override
				public void run() {

					// Set before sensorOrientationChanged is called, because that method ignores
					// every change while the camera is not marked as started.
					startedCamera = true;

					try {

						sensorOrientationChanged(GLIOCaptureSensorManager.getManager().getScreenOrientation());
						
						GLIOCaptureViewManager.getManager().refreshViewsWhenInitCompleted();
						GLIOCaptureViewManager.getManager().getZoomView().refreshViews();
						
						// The caller's completion is posted to the main thread. It is skipped if
						// any refresh above throws, since the catch follows the whole block.
						AppThread.runAsyncOnMain(new Runnable() {
							@Override
							public void run() {

								if (completion != null) {
									completion.run();
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void stopCamera(float delay, AppThread.Type appThreadType, final Runnable completion) {
		
		try {
			
			// The completion is posted to the main thread, and the started flag is cleared once
			// the stop finishes. If stop throws, the exception is printed and neither happens.
			GLIOCamera.getCamera().stop(delay, appThreadType, new Runnable() {
				@Override
				public void run() {

					if (completion != null) {
						AppThread.runAsyncOnMain(completion);
					}
					
					startedCamera = false;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



    // =================================================================================================================
	// region - ShootCallback
	// =================================================================================================================
	@Override
	public void cameraFirstShootPrepared() {
		
	}

	@Override
	public void cameraFinalShootPrepared() {
		
		Log.i(TAG, "cameraFinalShootPrepared");
		
		// Builds the preview only once per shot. Hints are removed first so they do not sit above
		// the preview, and the option view and preview animate together.
		if (previewController == null) {
			
			GLIOCaptureTapHereService.getService().removeAllTapHere(null);

            previewController = new GLIOCapturePreviewManager(this);
            previewController.setOnPreviewListener(this);
			AnimatorSet previewAnimator = previewController.startShowPreviewControllerAnimatedWithOptionView(GLIOCaptureViewManager.getManager().getOptionLayout(), null);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(GLIOCaptureViewManager.getManager().showHideOptionViewAndPositionButtonWithAnimated(true, false), previewAnimator);

			// The layer-type listener is attached to the preview animator only, not to the
			// combined set.
			GlobalAnimator.addAnimatorLayerTypeListener(previewAnimator);
			
			animatorSet.start();
		}
	}
	
	@Override
	public void cameraFinalShootCompleted(GLIOCameraBitmap imageBuffer, GlobalMetadata captureMetadata) {

		// Log the capture per layout
		if (GLIOCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {

			String collectionName = GLIOCaptureLayoutManager.getManager().getCapturingLayout().getCollection().name;
			String layoutName = GLIOCaptureLayoutManager.getManager().getCapturingLayout().name;

			GLIOCaptureLogService.getService().logEventCameraCollage(GlobalLog.getParams("CollageCategory", collectionName, "All", layoutName, collectionName, layoutName));

		} else {

			String layoutName = GLIOCaptureLayoutManager.getManager().getCapturingLayout().name;
			GLIOCaptureLogService.getService().logEventCameraCollage( GlobalLog.getParams("All", layoutName));
		}

		// The preview receives the image only when the preview, bitmap and metadata are all
		// non-null. Auto-save is taken from the stored SAVE_AUTO flag.
		if (previewController != null &&
                imageBuffer != null &&
                captureMetadata != null) {
			
			previewController.setCameraBitmap(imageBuffer);
			previewController.setMetadata(captureMetadata);
			previewController.finishShowPreviewControllerAnimated(GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.SAVE_AUTO));

		}

		// The camera is stopped after every final shot, whether or not a preview received the
		// image.
		stopCamera(0f, AppThread.Type.MAIN, null);
	}
	
	@Override
	public void cameraIntervalShootingBegan(float duration) {
		
		// The interval duration is passed straight to the interval view's animation.
		GLIOCaptureViewManager.getManager().getIntervalView().startAnimation(duration);
	}

	// endregion
	// =================================================================================================================
	
	// =================================================================================================================
	// region - OnControlListener
	// =================================================================================================================
	
	private String basicCancelEventValue = "Cancel";
	
	/**
	 * The value logged for CANCEL events; it is "Cancel" unless a caller replaces it through the
	 * setter.
	 */
	public String getBasicCancelEventValue() {
		return basicCancelEventValue;
	}
	
	public void setBasicCancelEventValue(String basicCancelEventValue) {
		this.basicCancelEventValue = basicCancelEventValue;
	}
	
	@Override
	public void onControlEvent(EventType type, Object object) {
		
		// Each event type returns after its own handling. Types not listed here are ignored.
		if (GLIOCaptureControlManager.EventType.CANCEL == type) {
			
            GLIOCaptureLogService.getService().logEventFirstAction(GlobalLog.getParam("FirstAction", getBasicCancelEventValue()));
            GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParam("Camera", getBasicCancelEventValue()));
            return;
			
		} else if (GLIOCaptureControlManager.EventType.CAPTURE == type) {
            
			// Spaces are removed from the theme pack name before logging, so a pack named "My
			// Pack" is logged as "MyPack". Filters that are in the favorites category are logged a
			// second time under "FAVORITES".
			String themePackName = GLIOCaptureThemeManager.getManager().getCurrentFilter().theme.name;
			String themeItemName = GLIOCaptureThemeManager.getManager().getCurrentFilterName();
            
			themePackName = themePackName.replace(" ", "");
            
			GLIOCaptureLogService.getService().logEventCameraFilter(GlobalLog.getParams("FilterPack", themePackName, "All", themeItemName));
			
			if (GLIOCaptureViewManager.getManager().getThemeLayout().filterItemQuickLayout.isExistFavoriteCategory(GLIOCaptureThemeManager.getManager().getCurrentFilter())) {
				GLIOCaptureLogService.getService().logEventCameraFilter(GlobalLog.getParams("FilterPack", "FAVORITES"));
			}

			GLIOCaptureLogService.getService().logEventCameraFilterPack(GlobalLog.getParams(themePackName, themeItemName));

			// Log front / back camera
			if (GLIOCamera.getCamera().isFrontFacing()) {
				
				GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParam("CameraPosition", "Front"));
				
			} else {
				
				GLIOCaptureLogService.getService().logEventCameraBasic(GlobalLog.getParam("CameraPosition", "Back"));
			}
			
			// The shot starts only after the filter, pack and camera-position logs are sent.
			GLIOCaptureCameraManager.getManager().shoot();
			GLIOCaptureViewManager.getManager().refreshShutterButton();
			
			return;
			
		} else if (GLIOCaptureControlManager.EventType.STOP == type) {
			
			// STOP abandons interval shooting and rebuilds the capturing layout for the current
			// orientation, the same way the initial setup does.
			GLIOCaptureCameraManager.getManager().resetIntervalShoot();
			GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
			
			GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
			
			GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
			GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
			GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
			
			GLIOCaptureViewManager.getManager().refreshShutterButton();
			
			GLIOCaptureViewManager.getManager().resetFunctionViews();
			
			return;
		
		} else if (GLIOCaptureControlManager.EventType.SETTING == type) {
		    
            // Input stays ignored until the settings layout has finished presenting, which
            // prevents taps during the transition.
            GlobalInteraction.beginIgnoringAllEvents();
		    
			GLIOCaptureSettingService.getService().presentSettingLayout(GLIOCaptureViewManager.getManager().getRootLayout(), new Runnable() {
                @Override
                public void run() {

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
		    
			return;
		
		} else if (type == EventType.SHOP) {

		    InAppType inAppType = null;
		    
		    // The shop may be opened without a specific in-app type, in which case null is passed
		    // on.
		    if (object != null) {
                inAppType = (InAppType) object;
            }

            GlobalInteraction.beginIgnoringAllEvents();

            GLIOCapturePremiumService.getService().presentShopView(GLIOCaptureViewManager.getManager().getRootLayout(), inAppType, new Runnable() {
                @Override
                public void run() {

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
            return;
        
		} else if (type == EventType.FREE) {

		    // For FREE events, the object is cast to a String naming the filter to offer.
		    GLIOCapturePremiumService.getService().showFreeDialog(GLIOCapturePremiumService.FreeType.FILTER, (String) object);
        }
	}

	// endregion
	// =================================================================================================================
	
	// =================================================================================================================
	// region - OrientationCallback
	// =================================================================================================================
	
	@Override
	public void sensorOrientationChanged(final AGOrientation orientation) {
		
		// Checked again inside the animation completion, because the camera may stop or release
		// may begin while the 0.35f animation runs. The camera, camera manager and filter process
		// are updated only after the views have rotated.
		if (startedCamera && orientation != null && !releasing) {
			
			GLIOCaptureViewManager.getManager().refreshOrientationAnimated(orientation, 0.35f, new Runnable() {
				@Override
				public void run() {

					if (startedCamera && orientation != null && !releasing) {
						
						GLIOCamera.getCamera().setScreenOrientation(orientation);
						
						GLIOCaptureCameraManager.getManager().refreshOrientation(orientation);
						
						GLIOCaptureThemeManager.getManager().refreshCurrentGLProcess(orientation);
					}
				}
			});
		} 
	}
	
	// endregion
	// =================================================================================================================
	
	// =================================================================================================================
	// region - SettingServiceCallback
	// =================================================================================================================
	
	@Override
	public void settingServiceChanged(GLIOCaptureSettingService settingService, HashMap hashMap) {

		// The map must contain a "type" entry; "purchased" refreshes both pickers, and "value"
		// carries the changed preference in "userDefaultKey".
		if (hashMap.get("type").equals("purchased")) {

			GLIOCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
			GLIOCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();

		} else if (hashMap.get("type").equals("value")) {

            String keyString = (String) hashMap.get("userDefaultKey");
            
            // The changed key is matched against the store key names: grid refreshes the grid and
            // leveler, geo-tag starts or removes location updates based on the new stored value,
            // and front-reverse refreshes mirroring.
            if (keyString.equals(GLIOCaptureStoreManager.Key.GRID.toString())) {

                GLIOCaptureViewManager.getManager().refreshGridLevelerView();

            } else if (keyString.equals(GLIOCaptureStoreManager.Key.GEO_TAG.toString())) {

                if (GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.GEO_TAG)) {
                    
                    // location on
                    GLIOCaptureSensorManager.getManager().startUpdatingLocation();
                    
                } else {

                    // location off
                    GLIOCaptureSensorManager.getManager().removeLocation();
                }
                return;

            } else if (keyString.equals(GLIOCaptureStoreManager.Key.FRONT_REVERSE.toString()) ) {
                GLIOCaptureCameraManager.getManager().refreshFrontReverse();
            }
        }
	}

	@Override
	public void settingServiceShopOpened(final GLIOCaptureSettingService mSettingService, final View settingLayout) {
		
		// The shop is presented over the settings without animation. Only after it is up is the
		// settings layout dismissed behind it and its reference cleared. Events stay ignored here;
		// closing the shop is what restores them.
		GlobalInteraction.beginIgnoringAllEvents();
		
		mSettingService.willDismiss();

		GLIOCapturePremiumService.getService().presentShopViewWithoutAnimation(GLIOCaptureViewManager.getManager().getRootLayout(), InAppType.SETTING, new Runnable() {
			@Override
			public void run() {
				mSettingService.dismissSettingLayout(settingLayout, true, new Runnable() {
					@Override
					public void run() {
						mSettingService.settingLayout = null;
					}
				});
			}
		}, null);
	}
	
	@Override
	public void settingServiceViewWillAppear(GLIOCaptureSettingService mSettingService, View settingLayout) {
		
		// The camera is stopped while the settings overlay covers it and restarted in
		// settingServiceViewWillClose.
		stopCamera(0f, AppThread.Type.NEW, null);
	}
	
	@Override
	public void settingServiceViewWillClose(final GLIOCaptureSettingService mSettingService, final View settingLayout) {
		
		GlobalInteraction.beginIgnoringAllEvents();
		
		// Order after dismissal: restart the camera and show hints; after a 0.2f delay, clear the
		// settings reference and re-enable input; and after a further 0.1f delay, run the focus
		// animation when focus is supported. onResume's hint check relies on the reference being
		// cleared.
		mSettingService.dismissSettingLayout(settingLayout, false, new Runnable() {
			@Override
			public void run() {
				
				startAndConfigureCamera(0f);
				
				GLIOCaptureTapHereService.getService().showFilterTapHere();
		    	GLIOCaptureTapHereService.getService().showLayoutTapHere();
				
				AppThread.runAsync(new Runnable() {
					@Override
					public void run() {

						AppThread.runAsync(new Runnable() {
							@Override
							public void run() {
								
								if (GLIOCamera.getCamera().getCameraFeature().isSupportedFocus()) {
									
									GLIOCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.startAnimating();
								}
							}
						}, 0.1f);

						GLIOCaptureSettingService.getService().settingLayout = null;
                        
                        GlobalInteraction.endIgnoringAllEvents();
					}
				}, 0.2f);
			}
		});
	}
	
	
	// endregion
	// =================================================================================================================
	
	// =================================================================================================================
	// region - PremiumServiceCallback
	// =================================================================================================================

	@Override
	public void premiumServicePurchased(GLIOCapturePremiumService premiumService, GLIOCapturePremiumService.InAppType inAppType) {

		// Collage Refresh
		if (inAppType == InAppType.FULL ||
				inAppType == InAppType.LAYOUT) {
			// FULL refreshes both pickers, LAYOUT refreshes only the collage picker, and FILTER
			// refreshes only the theme picker.
			GLIOCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
		}

		// Theme Refresh
		if (inAppType == InAppType.FULL ||
				inAppType == InAppType.FILTER) {
			GLIOCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
		}
	}
	
	@Override
	public void premiumServiceFreed(GLIOCapturePremiumService premiumService, FreeType type) {

		// Only a freed filter needs a refresh; other free types change nothing here.
		if (type == FreeType.FILTER) {
			GLIOCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
		}
	}
	
	@Override
	public void premiumServiceShopWillAppear(GLIOCapturePremiumService premiumService, View shopView) {
		
		// The camera is stopped while the shop covers it and restarted when the shop closes.
		stopCamera(0f, AppThread.Type.NEW, null);
	}
	
	@Override
	public void premiumServiceShopWillClose(GLIOCapturePremiumService premiumService, View shopView) {
		
		GlobalInteraction.beginIgnoringAllEvents();
		
		// Input is ignored until the shop view is released and the camera restart has been
		// requested. Hints return only when both pickers are hidden.
		premiumService.releaseShopView(shopView, new Runnable() {
			@Override
			public void run() {
				
				startAndConfigureCamera(0f);

				if (GLIOCaptureViewManager.getManager().getThemeLayout() != null &&
						!GLIOCaptureViewManager.getManager().getThemeLayout().isShown() ) {

					if (GLIOCaptureViewManager.getManager().getCollageLayout() != null &&
							!GLIOCaptureViewManager.getManager().getCollageLayout().isShown()) {

						GLIOCaptureTapHereService.getService().showFilterTapHere();
						GLIOCaptureTapHereService.getService().showLayoutTapHere();
					}
				}

				GlobalInteraction.endIgnoringAllEvents();
			}
		});
	}
	
	
	
	// endregion
	// =================================================================================================================
	
	
	// =================================================================================================================
	// region - OnPreviewListener
	// =================================================================================================================
	
	@Override
	public void onPreviewConfirmed(GLIOCapturePreviewManager previewLayout) {

		// Confirming tears the camera down completely and frees the preview bitmap. Nothing here
		// restarts the camera.
		GLIOCamera.getCamera().destroyCamera();
		GLIOCamera.getCamera().release();
		
		previewLayout.releaseBitmap();
	}
	
	@Override
	public void onPreviewCanceled(GLIOCapturePreviewManager previewLayout, GLIOCapturePreviewManager.CancelType cancelType) {

		if ( previewController != null ) {
			
			// Leaves for the configured home activity only when the defaults name one, home cancel
			// is not disabled and the cancel type is a home cancel. The home activity is started
			// with the extra "start"="camera" and this activity finishes with a slide transition.
			// An unknown class name is printed and nothing else happens, so the preview stays.
			if ((GLIOCameraDefaults.contains("homeActivityClass") && 
					!GLIOCameraDefaults.getBoolean("homeActivityCancelDisabled")) &&
                    cancelType.isHome()) {

				try {

					Class cls = Class.forName(GLIOCameraDefaults.getString("homeActivityClass"));
					Intent intent = new Intent(this, cls);
					intent.putExtra("start", "camera");
					startActivity(intent);
					finish();
                    
                    overridePendingTransition(
                            GlobalResource.getId("anim", "control_activity_left_in"), 
                            GlobalResource.getId("anim", "control_activity_right_out"));

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
                
			} else {

                /**
                 * Cancel
                 */
				GLIOCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);

				GLIOCaptureCameraManager.getManager().resetIntervalShoot();
				GLIOCaptureViewManager.getManager().getIntervalView().stopAnimation();
				GLIOCaptureViewManager.getManager().refreshShutterButton();
				GLIOCaptureViewManager.getManager().resetFunctionViews();
				
				GLIOCamera.getCamera().clearCapturingValuesAndCaches();
				GLIOCaptureLayoutManager.getManager().resetCapturingLayout(GLIOCamera.getCamera().getScreenOrientation());
				
				GLIOCaptureLayoutManager.getManager().refreshLayoutCameraViews();
				GLIOCaptureLayoutManager.getManager().refreshLayoutCameraMask();
				GLIOCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
				
				// Runs after the hide animation and waits a further 0.1f before restarting the
				// camera and showing hints. It then releases and clears the preview; clearing it
				// lets onPause, onResume and back handling act on the camera again.
				Runnable completion = new Runnable() {
	                @Override
	                public void run() {

	        			AppThread.runAsync(new Runnable() {
	        				@Override
	        				public void run() {
	        					
	        					try {

	        						startAndConfigureCamera(0f);

	        						GLIOCaptureTapHereService.getService().showFilterTapHere();
	        						GLIOCaptureTapHereService.getService().showLayoutTapHere();

	        						// The preview is checked again because it may have been
	        						// released elsewhere during the delay.
	        						if (previewController != null) {

		        						previewController.release();
		        						previewController = null;
									}
	        						
	        					} catch (Exception e) {
	        						e.printStackTrace();
	        					}
	        				}
	        			}, 0.1f);
	                }
	            };
	            
	            Animator previewAnimator = previewController.getHideViewsAnimatedWithCompletion(completion);
	            
	            AnimatorSet animatorSet = new AnimatorSet();
	            animatorSet.playTogether(GLIOCaptureViewManager.getManager().showHideOptionViewAndPositionButtonWithAnimated(true, true), previewAnimator);

				GlobalAnimator.addAnimatorLayerTypeListener(previewAnimator);
				
	            animatorSet.start();
			}
		}
	}

	@Override
	public void onPreviewShowCheckPromotion(GLIOCapturePreviewManager previewLayout, GLIOCapturePreviewManager.CheckPromotionMode promotionMode) {

		RelativeLayout popupViewLayout = GLIOCaptureViewManager.getManager().getRootLayout();
		
		String version = InAppFree.getVersionString();
		// The promotion counter is kept per app version and mode key. Auto-save uses a cycle of 6,
		// with the premium view at remainder 2, the ad at remainder 5 and the review at an
		// absolute count of 6. Share uses a cycle of 2, with premium at remainder 1, the ad at
		// remainder 0 and the review at count 2.
		int autoSaveFreeCountUp = InAppFree.getFreeCountUp(version, promotionMode.toKey());
		boolean shareMode = promotionMode == GLIOCapturePreviewManager.CheckPromotionMode.SHARE;
		int premiumReminderCount = 2;
		int reviewReminderCount = 6;
		int adReminderCount = 5;
		int reminderCycle = 6;

		if (shareMode) {
			premiumReminderCount = 1;
			reviewReminderCount = 2;
			adReminderCount = 0;
			reminderCycle = 2;
		}

		// For example, an auto-save count of 8 gives 8 % 6 = 2 (premium), 11 gives 5 (ad), and 6
		// gives 0 (only the review check applies). In share mode, a count of 3 gives 1 (premium),
		// and 4 gives 0 (ad).
		int CNT = autoSaveFreeCountUp % reminderCycle;

		// Premium in-app view
		if (CNT == premiumReminderCount) {

			// The checks run in order and the first that acts returns. A user who already owns
			// premium falls through to the review and ad checks.
			if ( ! GlobalPayment.ownedPremium() ) {

				String eventKey = promotionMode.toLogKey();

				GlobalInteraction.beginIgnoringAllEvents();

                GLIOCapturePremiumService.getService().presentInAppView(this,
                    popupViewLayout, eventKey, null, new Runnable() {
                        @Override
                        public void run() {

                            GlobalInteraction.endIgnoringAllEvents();
                        }
                    });

				return;
			}
		}

		// Store review request
		if (autoSaveFreeCountUp == reviewReminderCount) {

			boolean isFreedReview = InAppFree.getFreedForKey(promotionMode.toKey(), version);

			if (!isFreedReview) {

				InAppFree.showReviewDialog(promotionMode.toKey(), new Runnable() {
					@Override
					public void run() {

						// Accepting marks the review as freed for this key, opens the app path
						// through an ACTION_VIEW intent and pauses the current thread for 0.5f.
						// Declining does nothing, so the review is not marked freed.
						InAppFree.setFreedForKey(true, promotionMode.toKey());
						GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath())));
						AppThread.sleepCurrentThreadUnException(0.5f);
					}
				}, new Runnable() {
					@Override
					public void run() {

					}
				});

				return;
			}
		}

		// Interstitial ad
		if (CNT == adReminderCount) {

			// The interstitial for the current mode is shown and reloaded only when ads are
			// enabled at this moment.
			if (AdEngine.isAdEnabled()) {
				
				AdInterstitial ad;
				
				if (shareMode) {
					ad = shareInterstitialAd;
					
				} else {
					ad = autoSaveInterstitialAd;
				}

				ad.showAndLoadAd();
				return;
			}
		}
	}

	// endregion
	// =================================================================================================================

	public void release() {

		// Setting releasing first makes any in-flight orientation callbacks bail out while the
		// managers and services are released in this order. released keeps a second call from
		// releasing them again.
		if (!released) {

			releasing = true;

			GLIOCaptureSensorManager.releaseManager();
			GLIOCaptureViewManager.releaseManager();
			GLIOCaptureControlManager.releaseManager();
			GLIOCaptureCameraManager.releaseManager();
			GLIOCaptureStoreManager.releaseManager();
			GLIOCaptureThemeManager.releaseManager();
			GLIOCaptureLayoutManager.releaseManager();
			GLIOCaptureSettingService.releaseService();
			GLIOCapturePremiumService.releaseService();
			GLIOCaptureLogService.releaseService();
			GLIOCaptureTapHereService.releaseService();

			released = true;
		}

		// The interstitials are destroyed on every call, outside the released guard.
		if (shareInterstitialAd != null) {
			shareInterstitialAd.destroy();
		}

		if (autoSaveInterstitialAd != null) {
			autoSaveInterstitialAd.destroy();
		}
	}
}
