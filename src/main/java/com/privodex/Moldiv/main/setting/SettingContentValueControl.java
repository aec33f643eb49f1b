/*
 * Builds a rounded vertical panel of six setting rows, an interval stepper and five on/off
 * switches, fills them from shared preferences and writes every change back. The constructor must
 * run in order: read preferences, compute sizes, build the rows, then load stored values into the
 * controls just created. A tap on a row is forwarded to that row's switch handler. The switch
 * handler calls setSelected with the negation of the switch's on flag, logs an event tagged by
 * viewType, commits all five booleans and then tells the registered Listener which key changed.
 * Interval taps commit only the float and notify no Listener.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.RoundedLinearLayout;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;

/**
 * Size getters such as getMenuHeight and getSubViewSpacingRight are called unqualified, so they
 * come from SettingDefaults. Implementing SettingIntervalControl.Listener lets the stepper report
 * taps back here through intervalControlClicked.
 */
public class SettingContentValueControl extends SettingDefaults implements SettingIntervalControl.Listener {

    // DECLARE - View
    public RoundedLinearLayout contentLayout;
    /**
     * Each row is a RelativeLayout made by createMenuLayout, with its control added at the right
     * edge. The row itself takes clicks as well as its control.
     */
    private RelativeLayout intervalButton;
    private RelativeLayout gridButton;
    private RelativeLayout saveAsPreviewButton;
    private RelativeLayout silentModeButton;
    private RelativeLayout saveAutoButton;
    private RelativeLayout volumeShutterButton;

    // DECLARE - Data
    private SettingLayout.ViewType viewType;

    /**
     * The stepper's intervalTime field is what syncIntervalTime stores, so it must hold the latest
     * value before that call.
     */
    private SettingIntervalControl intervalControl;
    /**
     * Every switch is created with false; initToggleOns then overwrites that from preferences, and
     * syncToggleOns persists each switch's on flag.
     */
    private SettingSwitch gridSwitch;
    private SettingSwitch saveAsPreviewSwitch;
    private SettingSwitch silentModeSwitch;
    private SettingSwitch saveAutoSwitch;
    private SettingSwitch volumeShutterSwitch;

    /**
     * These sizes are computed once in initViewSize and passed to createMenuLayout, so they must
     * be set before initCameraLayout runs.
     */
    private AGSize intervalButtonSize;
    private AGSize contentButtonSize;
    private AGSize contentIconSize;
    private AGSize contentTextViewSize;
    private float intervalTextSize;
    /**
     * Right margins that keep the stepper and the switches clear of the row's right edge.
     */
    protected int menuIntervalSubViewSpacingRight;
    protected int menuSubViewSpacingRight;
    protected int menuFontSize;

    /**
     * Stores each setting under the string form of a GLIOCaptureStoreManager.Key. It is read at
     * start-up and written on every change.
     */
    private SharedPreferences pref;

    // LISTENER - Value Control Listener
    private Listener listener;

    // DECLARE - Tag
    private final String TAG = "ValueControl";

    // CONSTRUCT
    public SettingContentValueControl(Context context) {

        // Assigned first because initToggleOns reads it and every click handler writes through it.
        pref = GlobalPreferences.getSharedPreferences(context);

        // Must come before the layout is built, or createMenuLayout would receive null sizes and
        // zero font and margins.
        initViewSize();
        // The returned view is ignored; the contentLayout field already holds the panel for
        // callers.
        initCameraLayout(context);

        // Runs last because it dereferences the stepper and switches that initCameraLayout
        // creates.
        initToggleOns();

    }


    //
    // MARK: - Initialize Layout
    //

    // INIT Camera Layout
    private LinearLayout initCameraLayout(Context context) {

        // Clipping children keeps row content inside the rounded outline.
        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setClipChildren(true);

        // The final boolean is true for every row except the volume shutter row, the last one
        // added.
        intervalButton = createMenuLayout(context, "setting_interval", GlobalResource.getString("settings_photo_interval"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);

        // The stepper is centred vertically and pinned to the row's right edge, inset by
        // menuIntervalSubViewSpacingRight.
        RelativeLayout.LayoutParams intervalControlLayoutParmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        intervalControlLayoutParmas.addRule(RelativeLayout.CENTER_VERTICAL);
        intervalControlLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        intervalControlLayoutParmas.setMargins(0, 0, menuIntervalSubViewSpacingRight, 0);

        intervalControl = new SettingIntervalControl(context);
        intervalControl.setOrientation(LinearLayout.HORIZONTAL);
        intervalControl.setLayoutParams(intervalControlLayoutParmas);
        // Registering this object sends stepper taps to intervalControlClicked, which persists the
        // new value.
        intervalControl.setIntervalValueControlListener(this);

        intervalButton.addView(intervalControl);

        gridButton = createMenuLayout(context, "setting_grid", GlobalResource.getString("settings_general_grid"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        gridSwitch = new SettingSwitch(context, false);
        // The cast relies on the switch already carrying RelativeLayout.LayoutParams. They are
        // edited in place, so no setLayoutParams call follows.
        RelativeLayout.LayoutParams gridSwitchLayoutParams = (RelativeLayout.LayoutParams) gridSwitch.getLayoutParams();
        gridSwitchLayoutParams .setMargins(0, 0, menuSubViewSpacingRight, 0);
        gridSwitchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gridSwitchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        gridButton.addView(gridSwitch);

        // This is the mirror-mode row; its switch is saved under FRONT_REVERSE.
        saveAsPreviewButton = createMenuLayout(context, "setting_mirror", GlobalResource.getString("settings_general_mirror_mode"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        saveAsPreviewSwitch = new SettingSwitch(context, false);
        RelativeLayout.LayoutParams saveAsPreviewSwitchLayoutParams = (RelativeLayout.LayoutParams) saveAsPreviewSwitch.getLayoutParams();
        saveAsPreviewSwitchLayoutParams.setMargins(0, 0, menuSubViewSpacingRight, 0);
        saveAsPreviewSwitchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        saveAsPreviewSwitchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        saveAsPreviewButton.addView(saveAsPreviewSwitch);

        saveAutoButton = createMenuLayout(context, "setting_autosave", GlobalResource.getString("settings_photo_save"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        // Only this row lets its children draw beyond its own bounds.
        saveAutoButton.setClipChildren(false);
        saveAutoSwitch = new SettingSwitch(context, false);
        RelativeLayout.LayoutParams saveAutoSwitchLayoutParams = (RelativeLayout.LayoutParams) saveAutoSwitch.getLayoutParams();
        saveAutoSwitchLayoutParams.setMargins(0, 0, menuSubViewSpacingRight, 0);
        saveAutoSwitchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        saveAutoSwitchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        saveAutoButton.addView(saveAutoSwitch);

        silentModeButton = createMenuLayout(context, "setting_silent", GlobalResource.getString("settings_photo_silent_shutter"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        silentModeSwitch = new SettingSwitch(context, false);
        RelativeLayout.LayoutParams silentModeSwitchLayoutParams = (RelativeLayout.LayoutParams) silentModeSwitch.getLayoutParams();
        silentModeSwitchLayoutParams.setMargins(0, 0, menuSubViewSpacingRight, 0);
        silentModeSwitchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        silentModeSwitchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        silentModeButton.addView(silentModeSwitch);

        volumeShutterButton = createMenuLayout(context, "setting_volume", GlobalResource.getString("settings_general_volume_shutter"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, false);
        volumeShutterSwitch = new SettingSwitch(context, false);
        RelativeLayout.LayoutParams volumeShutterSwitchLayoutParams = (RelativeLayout.LayoutParams) volumeShutterSwitch.getLayoutParams();
        volumeShutterSwitchLayoutParams.setMargins(0, 0, menuSubViewSpacingRight, 0);
        volumeShutterSwitchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        volumeShutterSwitchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        volumeShutterButton.addView(volumeShutterSwitch);

        // Row clicks and switch clicks end in the same switch handler, so a tap anywhere on a row
        // toggles it once.
        intervalButton.setOnClickListener(intervalButtonClickListener);
        gridButton.setOnClickListener(gridButtonClickListener);
        saveAsPreviewButton.setOnClickListener(saveAsPreviewButtonClickListener);
        saveAutoButton.setOnClickListener(saveAutoButtonClickListener);
        silentModeButton.setOnClickListener(silentModeButtonClickListener);
        volumeShutterButton.setOnClickListener(volumeShutterButtonClickListener);

        gridSwitch.setOnClickListener(gridSwitchClickListener);
        saveAsPreviewSwitch.setOnClickListener(saveAsPreviewSwitchClickListener);
        saveAutoSwitch.setOnClickListener(saveAutoSwitchClickListener);
        silentModeSwitch.setOnClickListener(silentModeSwitchClickListener);
        volumeShutterSwitch.setOnClickListener(volumeShutterSwitchClickListener);

        // The order of these addView calls sets the on-screen order, top to bottom.
        contentLayout.addView(intervalButton);
        contentLayout.addView(gridButton);
        contentLayout.addView(saveAsPreviewButton);
        contentLayout.addView(saveAutoButton);
        contentLayout.addView(silentModeButton);
        contentLayout.addView(volumeShutterButton);

        // Panel height is the row height times the number of rows. For example, six rows of 50 px
        // give 300 px. It must follow the addView calls, because getChildCount only counts rows
        // already added.
        AGSize contentLayoutSize = new AGSize(getContentLayoutWidth(), this.contentButtonSize.height * contentLayout.getChildCount());

        // RelativeLayout params mean the panel is meant to sit in a RelativeLayout parent.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(contentLayoutSize.width, contentLayoutSize.height);
        contentLayout.setLayoutParams(contentLayoutParams);

        return contentLayout;

    }

    //
    // MARK: - Listener
    //

    // LISTENER - Value Control Listener
    public interface Listener {
        /**
         * Called after a switch change has been committed, with the key that changed. Interval
         * changes do not go through it.
         */
        void valueControlChanged(SettingContentValueControl valueControl, GLIOCaptureStoreManager.Key key);
    }


    //
    // MARK: - Initialize
    //

    public void initToggleOns() {
        // The interval is stored as a float and cut to an int here; a stored 3.0 becomes 3, and a
        // missing entry gives 0.
        intervalControl.setIntervalTime((int) pref.getFloat(GLIOCaptureStoreManager.Key.INTERVAL.toString(), 0f));
        gridSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(GLIOCaptureStoreManager.Key.GRID.toString(), false));
        // Every default here is false except mirror mode, so that switch shows on until the user
        // first saves it off.
        saveAsPreviewSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(GLIOCaptureStoreManager.Key.FRONT_REVERSE.toString(), true));
        silentModeSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(GLIOCaptureStoreManager.Key.SILENT_MODE.toString(), false));
        saveAutoSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(GLIOCaptureStoreManager.Key.SAVE_AUTO.toString(), false));
        volumeShutterSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(GLIOCaptureStoreManager.Key.VOLUM_SHUTTER.toString(), false));
    }

    /**
     * Derives every pixel size from the SettingDefaults getters; float results are truncated to
     * int.
     */
    protected void initViewSize() {

        int contentLayoutWidth = getContentLayoutWidth();

        this.intervalTextSize = getIntervalButtonTextSize();
        this.intervalButtonSize = new AGSize((int) getIntervalButtonWidth(), (int) getIntervalButtonHeight());

        this.contentButtonSize = new AGSize(contentLayoutWidth, (int) getMenuHeight());

        int contentIconLength = (int) SettingDefaults.getIconLength();
        this.contentIconSize = new AGSize(contentIconLength, contentIconLength);

        // Label width is 70% of the panel width, truncated. A 400 px panel gives a 280 px label,
        // as tall as the icon.
        this.contentTextViewSize = new AGSize((int) (contentLayoutWidth * 0.70f), contentIconLength);

        this.menuSubViewSpacingRight = getSubViewSpacingRight();
        this.menuIntervalSubViewSpacingRight = (int) getIntervalSubViewSpacingRight();

        this.menuFontSize = getMenuFontSize();

    }


    //
    // MARK: - Default Value Sync
    //

    @Override
    public void intervalControlClicked(SettingIntervalControl intervalControl, float intervalTime) {

        // If setViewType was never called, viewType is null and the event is logged as
        // HomeSettings.
        if (viewType == SettingLayout.ViewType.CAMERA) {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "Interval"));
        } else {
            GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "Interval"));
        }

        // The value is set on the stepper before syncing, because syncIntervalTime reads it back
        // from intervalControl.intervalTime.
        intervalControl.setIntervalTime(intervalTime);
        syncIntervalTime();
    }

    public void syncIntervalTime() {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        SharedPreferences.Editor editor = pref.edit();

        editor.putFloat(GLIOCaptureStoreManager.Key.INTERVAL.toString(), this.intervalControl.intervalTime);
        editor.commit();
    }

    public void syncToggleOns() {
        // All five booleans are written whichever switch changed, so each tap stores the full
        // switch state in one commit.
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(GLIOCaptureStoreManager.Key.GRID.toString(), gridSwitch.on);
        editor.putBoolean(GLIOCaptureStoreManager.Key.FRONT_REVERSE.toString(), saveAsPreviewSwitch.on);
        editor.putBoolean(GLIOCaptureStoreManager.Key.SILENT_MODE.toString(), silentModeSwitch.on);
        editor.putBoolean(GLIOCaptureStoreManager.Key.SAVE_AUTO.toString(), saveAutoSwitch.on);
        editor.putBoolean(GLIOCaptureStoreManager.Key.VOLUM_SHUTTER.toString(), volumeShutterSwitch.on);

        editor.commit();
    }


    //
    // MARK: - Layout Control
    //

    public void release() {

        // Empties the panel first, then each row, then the controls inside them. It does not
        // detach contentLayout from its own parent.
        contentLayout.removeAllViews();

        intervalButton.removeAllViews();
        gridButton.removeAllViews();
        saveAsPreviewButton.removeAllViews();
        silentModeButton.removeAllViews();
        volumeShutterButton.removeAllViews();

        // The stepper is cleared through its own release method rather than removeAllViews.
        intervalControl.release();
        gridSwitch.removeAllViews();
        saveAsPreviewSwitch.removeAllViews();
        silentModeSwitch.removeAllViews();
        volumeShutterSwitch.removeAllViews();

        // Nulled last, so any later handler call still commits preferences but skips the
        // notification.
        listener = null;

    }


    //
    // MARK: - Setter / Getter
    //

    public void setViewType(SettingLayout.ViewType viewType) { this.viewType = viewType; }

    /**
     * Only one listener is kept; a new call replaces the old one, and null is allowed because
     * every handler checks it.
     */
    public void setListener(Listener listener) { this.listener = listener; }


    //
    // MARK: - Click Event
    //

    private View.OnClickListener intervalButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Logs the tap, advances the stepper to its next interval and commits the new value.
            if (viewType == SettingLayout.ViewType.CAMERA) {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "Interval"));
            } else {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "Interval"));
            }

            intervalControl.nextIntervalTime();
            syncIntervalTime();
        }
    };

    /**
     * The switch handler field is read when the click happens, not when this field is initialised,
     * so its later declaration is fine.
     */
    private View.OnClickListener gridButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gridSwitchClickListener.onClick(gridSwitch);
        }
    };

    private View.OnClickListener gridSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // syncToggleOns below reads the on flag, so it stores whatever value setSelected
            // leaves there.
            gridSwitch.setSelected(!gridSwitch.on);

            if (viewType == SettingLayout.ViewType.CAMERA) {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "Grid"));
            } else {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "Grid"));
            }

            // Persisting comes before notification, so a listener that reads preferences sees the
            // new value.
            syncToggleOns();

            // The listener is told GRID changed; it has to read the new state itself.
            if (listener != null) {
                listener.valueControlChanged(SettingContentValueControl.this, GLIOCaptureStoreManager.Key.GRID);
            }

        }
    };

    private View.OnClickListener saveAsPreviewButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the switch, not the row, so the handler gets the same view as a direct switch
            // tap.
            saveAsPreviewSwitchClickListener.onClick(saveAsPreviewSwitch);
        }
    };

    private View.OnClickListener saveAsPreviewSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The new mirror state is the negation of the current on flag.
            saveAsPreviewSwitch.setSelected(!saveAsPreviewSwitch.on);

            if (viewType == SettingLayout.ViewType.CAMERA) {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "MirrorMode"));
            } else {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "MirrorMode"));
            }

            syncToggleOns();

            if (listener != null) {
                // Mirror mode is reported under the FRONT_REVERSE key, the same key syncToggleOns
                // writes.
                listener.valueControlChanged(SettingContentValueControl.this, GLIOCaptureStoreManager.Key.FRONT_REVERSE);
            }

        }
    };

    private View.OnClickListener geoTagButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener geoTagSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "GeoTag"));

            // Built but never run
            Runnable resultEvent = new Runnable() {
                @Override
                public void run() {

                    syncToggleOns();

                    if (listener != null) {
                        listener.valueControlChanged(SettingContentValueControl.this, GLIOCaptureStoreManager.Key.GEO_TAG);
                    }

                }
            };

        }
    };

    private View.OnClickListener silentModeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards a row tap to the silent-shutter switch handler.
            silentModeSwitchClickListener.onClick(silentModeSwitch);
        }
    };

    private View.OnClickListener silentModeSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The new silent-shutter state is the negation of the current on flag.
            silentModeSwitch.setSelected(!silentModeSwitch.on);

            if (viewType == SettingLayout.ViewType.CAMERA) {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "SilentShutter"));
            } else {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "SilentShutter"));
            }

            syncToggleOns();

            if (listener != null) {
                // Reported under SILENT_MODE once all switch states have been committed.
                listener.valueControlChanged(SettingContentValueControl.this, GLIOCaptureStoreManager.Key.SILENT_MODE);
            }

        }
    };

    private View.OnClickListener saveAutoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards a row tap to the auto-save switch handler.
            saveAutoSwitchClickListener.onClick(saveAutoSwitch);
        }
    };

    private View.OnClickListener saveAutoSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The new auto-save state is the negation of the current on flag.
            saveAutoSwitch.setSelected(!saveAutoSwitch.on);

            if (viewType == SettingLayout.ViewType.CAMERA) {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "AutoSave"));
            } else {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "AutoSave"));
            }

            syncToggleOns();

            if (listener != null) {
                // Reported under SAVE_AUTO once all switch states have been committed.
                listener.valueControlChanged(SettingContentValueControl.this, GLIOCaptureStoreManager.Key.SAVE_AUTO);
            }

        }
    };

    private View.OnClickListener volumeShutterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards a row tap to the volume-shutter switch handler.
            volumeShutterSwitchClickListener.onClick(volumeShutterSwitch);
        }
    };

    private View.OnClickListener volumeShutterSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The new volume-shutter state is the negation of the current on flag.
            volumeShutterSwitch.setSelected(!volumeShutterSwitch.on);

            if (viewType == SettingLayout.ViewType.CAMERA) {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("CameraSettings", "VolumeShutter"));
            } else {
                GlobalLog.logEvent("Settings", GlobalLog.getParams("HomeSettings", "VolumeShutter"));
            }

            syncToggleOns();

            if (listener != null) {
                // Reported under VOLUM_SHUTTER, the same key syncToggleOns writes for this switch.
                listener.valueControlChanged(SettingContentValueControl.this, GLIOCaptureStoreManager.Key.VOLUM_SHUTTER);
            }

        }
    };

}
