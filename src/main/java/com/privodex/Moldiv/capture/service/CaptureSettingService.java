/*
 * Presents the camera-route SettingLayout and relays its events to settingServiceCallback, with
 * getService() as the sender. presentSettingLayout stores the layout in settingLayout and
 * registers this service as its callback. The appear notification is posted on a new thread, while
 * presentCompletion runs from the layout's second completion. dismissSettingLayout only translates
 * its flag into an option map for SettingLayout.
 */
package com.privodex.Moldiv.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.main.setting.SettingLayout;
import com.privodex.app.AppThread;
import com.pelratec.glio.capture.service.GLIOCaptureSettingService;

import java.util.HashMap;

public class CaptureSettingService
    extends GLIOCaptureSettingService
    implements SettingLayout.Callback {

    // Log tag.
    private static final String TAG = "CaptureSettingService";

    // MARK: Setting.

    @Override
    public View presentSettingLayout(RelativeLayout superview, final Runnable presentCompletion) {

        // The options mark the Camera route and the CAMERA view type and keep the background,
        // since ignoreBackground is "false".
        HashMap<String, String> option = new HashMap<>();
        option.put("route", "Camera");
        option.put("type", SettingLayout.ViewType.CAMERA.asString());
        option.put("ignoreBackground", String.valueOf(false));

        // The first Completable posts settingServiceViewWillAppear on a new thread via
        // AppThread.Type.NEW, so the callback does not run inside the layout's own completion; the
        // second only forwards to presentCompletion.
        settingLayout = SettingLayout.presentSettingLayout(superview, option, new SettingLayout.Completable() {
            @Override
            public void complete(final SettingLayout setting) {
                // Notify the callback on a new thread.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (settingServiceCallback != null) {
                            settingServiceCallback.settingServiceViewWillAppear(getService(), setting);
                        }
                    }
                }, AppThread.Type.NEW);
            }
        }, new SettingLayout.Completable() {
            @Override
            public void complete(SettingLayout finished) {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }
            }
        });
        ((SettingLayout) settingLayout).setCallback(this);

        // The returned view is the stored field, cast to SettingLayout above so its events reach
        // the callback methods below.
        return settingLayout;
    }

    @Override
    public void dismissSettingLayout(View settingLayout, boolean isForKeepOrientation, final Runnable completion) {
        HashMap<String, String> option = new HashMap<>();
        // isForKeepOrientation becomes the ignoreBackground string; for example true gives "true",
        // so the dismissal ignores the background.
        option.put("ignoreBackground", String.valueOf(isForKeepOrientation));

        SettingLayout.dismissSettingLayout(settingLayout, option, new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    // MARK: - Layout callback.

    @Override
    public void settingLayoutChanged(SettingLayout settingLayout, HashMap infoHashMap) {
        // Callback.
        if (settingServiceCallback != null) {
            // Each layout event is relayed one to one, with getService() as the sender, and is
            // dropped when no callback is set.
            settingServiceCallback.settingServiceChanged(getService(), infoHashMap);
        }
    }

    @Override
    public void settingLayoutClosed(SettingLayout settingLayout) {
        // Callback.
        if (settingServiceCallback != null) {
            settingServiceCallback.settingServiceViewWillClose(getService(), settingLayout);
        }
    }

    @Override
    public void settingLayoutShopOpened(SettingLayout settingLayout) {
        // Callback.
        if (settingServiceCallback != null) {
            settingServiceCallback.settingServiceShopOpened(getService(), settingLayout);
        }
    }

}
