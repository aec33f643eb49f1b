/*
 * Tracks device orientation from the accelerometer and, when geotagging is enabled, the device
 * location. Both are handed to registered callbacks on the main thread. Accelerometer readings are
 * smoothed with a low-pass filter and turned into a 0, 90, 180 or 270 orientation, plus the
 * display's default rotation, on every third event. A callback fires only when that value changes.
 * Location comes from the GPS provider, or from the network provider when no fix is held after the
 * GPS step. Sensor registration runs on a new thread and is guarded against release by a lock on
 * the instance.
 */
package com.privodex.lib.gl.capture.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

public class JBGLCaptureSensorManager implements SensorEventListener, LocationListener {

    private static final String     TAG                     = "SensorManager";

    private static final int        RAD_TO_DEG                      = -57;

    private static final int        ACCELEROMETER_ORIENTATION_COUNT  = 3;
    /**
     * Weight of each new reading in the filter: each filtered axis becomes 0.2 times the new value
     * plus 0.8 times the old one.
     */
    private static final float      ACCELEROMETER_FILTERING_VALUE    = 0.2f; // 0 - 1

    /**
     * Minimum time and distance between location updates, passed to requestLocationUpdates.
     */
    private static final long       LOCATION_MIN_TIME                = (long) (30000); // 30 seconds
    private static final long       LOCATION_MIN_DISTANCE            = 1000; // 1000 meters

    public interface OrientationCallback {
        public void sensorOrientationChanged(JBOrientation orientation);
    }

    public interface LocationCallback {
        public void locationUpdated(Location location);
    }

    // Singleton instance
    private static JBGLCaptureSensorManager sharedInstance = null;

    private SensorManager       sensorManager;
    private Sensor              sensor;
    private boolean             released;

    private Location            location;                               // location
    private LocationManager     locationManager;                        // location
    private boolean             locationGPSEnabled;                     // GPS status
    private boolean             locationNetworkEnabled;                 // network status

    private OrientationCallback orientationCallback;
    private LocationCallback    locationCallback;

    /**
     * screenOrientation is the latest computed value; callbackScreenOrientation is the last one
     * passed to the orientation callback, used to fire it only on change.
     */
    private JBOrientation       screenOrientation           = JBOrientation.DEGREE_NONE;
    private JBOrientation       callbackScreenOrientation   = JBOrientation.DEGREE_NONE;

    private float               sensorAxisX;
    private float               sensorAxisY;
    private float               sensorAxisZ;

    private float               sensorFilteredAxisX;
    private float               sensorFilteredAxisY;
    private float               sensorFilteredAxisZ;

    /**
     * Static, so the event count is shared by every instance.
     */
    private static int          accelerometerOrientationEventCount = 0;

    public JBGLCaptureSensorManager(Context context) {

        sensorManager                       = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor                              = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        locationManager                     = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Registration runs on a new thread, and the released check sits under the same lock as
        // release, so a release that wins the race stops the listener from being registered.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (JBGLCaptureSensorManager.this) {
                    if (!released) sensorManager.registerListener(JBGLCaptureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }, JBThread.Type.NEW);

    }

    public static JBGLCaptureSensorManager getManager() {
        return sharedInstance;
    }
    
    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureSensorManager(context);
    }
    
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public Location getLocation() {
        return location;
    }

    public JBOrientation getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Does nothing unless the stored GEO_TAG setting is true. Without fine location permission it
     * queues a request; a grant starts updates and a denial switches GEO_TAG off.
     */
    public void initUpdatingLocation() {
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {

            if (!JBFeature.isGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

                JBFeature.cacheRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new JBFeature.OnRequestPermissionResult() {
                    @Override
                    public void onRequestPermissionResult(String[] permissions, int[] results) {

                        for (int i = 0; i < permissions.length; i++) {

                            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){

                                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                                    startUpdatingLocation();
                                } else {
                                    JBGLCaptureStoreManager.getManager().setBoolean(false, JBGLCaptureStoreManager.Key.GEO_TAG);
                                }

                            }
                        }
                    }
                });

            } else {

                startUpdatingLocation();

            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onLocationChanged(final Location location) {

        // The posted task reads this field when it runs, so the callback gets whatever location is
        // stored at that time.
        this.location = location;

        if (locationCallback != null) {
            JBThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {
                    locationCallback.locationUpdated(JBGLCaptureSensorManager.this.location);
                }
            });
        }

        Log.i(TAG, location.toString());

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        JBOrientation oldScreenOrientation = screenOrientation;
        // The old orientation as an int, with 0 used as the default, is the starting value kept if
        // no angle range matches.
        int oldScreenOrientationInt = oldScreenOrientation.asIntDefault(0);

        sensorAxisX = event.values[0];
        sensorAxisY = event.values[1];
        sensorAxisZ = event.values[2];

        // Note: values are filtered
        sensorFilteredAxisX  = (ACCELEROMETER_FILTERING_VALUE * sensorAxisX) + ((1.0f - ACCELEROMETER_FILTERING_VALUE) * sensorFilteredAxisX);
        sensorFilteredAxisY  = (ACCELEROMETER_FILTERING_VALUE * sensorAxisY) + ((1.0f - ACCELEROMETER_FILTERING_VALUE) * sensorFilteredAxisY);
        sensorFilteredAxisZ  = (ACCELEROMETER_FILTERING_VALUE * sensorAxisZ) + ((1.0f - ACCELEROMETER_FILTERING_VALUE) * sensorFilteredAxisZ);

        // The counter is reset to 0 and then incremented to 1 after each evaluation, so
        // orientation is computed on the 1st, 4th, 7th and later events.
        if (accelerometerOrientationEventCount % ACCELEROMETER_ORIENTATION_COUNT == 0) {

            // atan2 gives radians in -π to π. Holding the phone upright with Y near 9.8 and X near
            // 0 gives about 1.57, which falls in the 0.75 to 2.25 range and yields 0.
            double angle = Math.atan2(sensorFilteredAxisY, -sensorFilteredAxisX);

            int orientationInt = oldScreenOrientationInt;

            if (Math.abs(sensorFilteredAxisZ) < 8.82) {   // Device is not lying flat

                if (angle >= -2.25 && angle <= -0.75) {
                    orientationInt = 180;
                } else if (angle >= -0.75 && angle <= 0.75) {
                    orientationInt = 90;
                } else if (angle >= 0.75 && angle <= 2.25) {
                    orientationInt = 0;
                } else if (angle <= -2.25 || angle >= 2.25) {
                    orientationInt = 270;
                }
            } else {
                // Lying flat always yields 0, whatever the angle.
                orientationInt = 0;
            }

            // The display's default rotation is added before the value is turned back into a
            // JBOrientation.
            orientationInt += JBDevice.getDisplayDefaultRotation();

            if (oldScreenOrientation.asInt() != orientationInt) {
                oldScreenOrientation = JBOrientation.fromInt(orientationInt);
            }

            screenOrientation = oldScreenOrientation;

            // Requires the stored useOrientation flag, a callback and a changed value.
            // callbackScreenOrientation is updated before posting, so further events with the same
            // orientation do not post again.
            if (JBGLCaptureStoreManager.getManager().useOrientation && orientationCallback != null && (screenOrientation != callbackScreenOrientation)) {

                callbackScreenOrientation = screenOrientation;

                JBThread.runSyncOnMain(new Runnable() {
                   @Override
                   public void run() {
                       // Exceptions thrown by the callback are caught and dropped on the main
                       // thread.
                       try {
                           orientationCallback.sensorOrientationChanged(callbackScreenOrientation);
                       }
                       catch (Exception e) { }
                   }
                });
            }

            accelerometerOrientationEventCount = 0;
        }

        accelerometerOrientationEventCount++;

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The orientation side and the location updates are torn down here; locationCallback is
     * untouched.
     */
    public void release() {
        orientationCallback = null;

        synchronized (this) {
            released = true;
            sensorManager.unregisterListener(this);
        }
        locationManager.removeUpdates(this);
    }

    public void removeLocation() {
        location = null;
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void setOrientationCallback(OrientationCallback orientationCallback) {
        this.orientationCallback = orientationCallback;
    }

    /**
     * Each enabled provider that is used is registered for updates and its last known fix is taken
     * as the current location.
     */
    public void startUpdatingLocation() {

        // GPS status
        locationGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // network status
        locationNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.i(TAG, "location GPS:" + locationGPSEnabled + " NETWORK:" + locationNetworkEnabled);

        try {
            if (locationGPSEnabled) {
                // Get location from GPS if it's available
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this);
                if (locationManager != null) location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is only used when the GPS step left no location, either because
            // GPS is off or has no last fix, or because none was stored from before.
            if (locationNetworkEnabled && location == null) {
                // Use network provider if GPS has failed for any reason
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this);
                if (locationManager != null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                Log.i(TAG, "location " + location.toString());
            } else {
                Log.i(TAG, "location FAILED");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

}
