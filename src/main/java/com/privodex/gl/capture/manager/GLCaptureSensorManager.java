/*
 * Turns accelerometer readings into a screen orientation and keeps the device's latest location.
 * The constructor fetches the sensor and location services and registers for accelerometer events
 * on a new thread. Each event low-pass filters the three axes, and every third event maps the
 * filtered tilt to 0, 90, 180 or 270 degrees plus the display's default rotation, reporting
 * changes to the orientation callback on the main thread when GLCaptureStoreManager allows it.
 * startUpdatingLocation requests GPS or network fixes, and onLocationChanged stores each one and
 * hands it to the location callback on the main thread.
 */
package com.privodex.gl.capture.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalOrientation;
import com.privodex.global.GlobalThread;

public class GLCaptureSensorManager implements SensorEventListener, LocationListener {

    // MARK: - Singleton Constructor

    private static GLCaptureSensorManager sharedInstance;

    public static GLCaptureSensorManager getManager() {
        return sharedInstance;
    }

    public static void newManager(Context context) {
        sharedInstance = new GLCaptureSensorManager(context);
    }

    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }
    // END OF - Singleton Constructor


    // MARK: - Sensor Orientation

    private static final String TAG = "SensorManager";

    /**
     * Each new reading weighs 0.2 and the previous filtered value 0.8. For example, a previous
     * value of 0 and a reading of 9.8 give 1.96, so a sudden shake moves the filtered axes only
     * partway.
     */
    private static final float ACCELEROMETER_FILTERING_VALUE = 0.2f;
    /**
     * Orientation is computed when the counter is a multiple of this value. That happens on the
     * 1st, 4th, 7th event and so on, because the counter is reset to 0 and then incremented.
     */
    private static final int ACCELEROMETER_ORIENTATION_COUNT = 3;
    private static final int RAD_TO_DEG = -57;
    /**
     * The counter is static, so it carries over when newManager replaces the instance.
     */
    private static int accelerometerOrientationEventCount = 0;

    private SensorManager sensorManager;
    private Sensor sensor;

    private GlobalOrientation screenOrientation = GlobalOrientation.DEGREE_NONE;
    /**
     * Remembers the last orientation handed to the callback, so the callback runs only when the
     * orientation changes.
     */
    private GlobalOrientation callbackScreenOrientation = GlobalOrientation.DEGREE_NONE;

    private float sensorAxisX;
    private float sensorAxisY;
    private float sensorAxisZ;
    private float sensorFilteredAxisX;
    private float sensorFilteredAxisY;
    private float sensorFilteredAxisZ;

    public GlobalOrientation getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Reuse recent degree value.
        int displaySensorDegreeValue = screenOrientation.asIntDefault(0);

        // Update filtered axis X,Y,Z by hard coded k value.
        sensorAxisX = event.values[0];
        sensorAxisY = event.values[1];
        sensorAxisZ = event.values[2];
        sensorFilteredAxisX = sensorAxisX * ACCELEROMETER_FILTERING_VALUE + sensorFilteredAxisX * (1.0f - ACCELEROMETER_FILTERING_VALUE);
        sensorFilteredAxisY = sensorAxisY * ACCELEROMETER_FILTERING_VALUE + sensorFilteredAxisY * (1.0f - ACCELEROMETER_FILTERING_VALUE);
        sensorFilteredAxisZ = sensorAxisZ * ACCELEROMETER_FILTERING_VALUE + sensorFilteredAxisZ * (1.0f - ACCELEROMETER_FILTERING_VALUE);

        // Calculate orientation from accelerometer sensor.
        if (accelerometerOrientationEventCount % ACCELEROMETER_ORIENTATION_COUNT == 0) {

            // Get swing angle.
            double rad = Math.atan2(sensorFilteredAxisY, -sensorFilteredAxisX);

            // Calculate current device orientation.
            if (Math.abs(sensorFilteredAxisZ) < 8.82) {

                // Bands 1.5 rad wide pick the degree, and a boundary value goes to the first
                // branch that matches. rad is atan2(Y, -X): a filtered X of 0 and Y of 9.8 gives
                // about 1.57, which maps to 0; an X of 9.8 and Y of 0 gives about 3.14, which maps
                // to 270. These bands apply only while the absolute filtered Z is under the
                // threshold; otherwise the degree is 0.
                if (rad >= -2.25 && rad <= -0.75) {
                    displaySensorDegreeValue = 180;

                } else if (rad >= -0.75 && rad <= 0.75) {
                    displaySensorDegreeValue = 90;

                } else if (rad >= 0.75 && rad <= 2.25) {
                    displaySensorDegreeValue = 0;

                } else if (rad <= -2.25 || rad >= 2.25) {
                    displaySensorDegreeValue = 270;
                }
            } else {
                // In horizontal position.
                displaySensorDegreeValue = 0;
            }

            // 디스플레이 받향 적용.
            displaySensorDegreeValue += GlobalDevice.getDisplayDefaultRotation();

            // Refresh current renderer's orientation,
            if (screenOrientation.asInt() != displaySensorDegreeValue) {
                // The sum of the band degree and the default rotation is passed to fromInt as it
                // stands.
                screenOrientation = GlobalOrientation.fromInt(displaySensorDegreeValue);
            }

            // REFRESH UI ROTATION.
            if (GLCaptureStoreManager.getManager() != null && GLCaptureStoreManager.getManager().useOrientation) {
                // A report needs three things: a store manager with useOrientation set, a
                // registered callback, and an orientation that differs from the last one reported.
                // While useOrientation is false, callbackScreenOrientation is not updated, so the
                // current orientation is reported on the first pass after it is re-enabled.
                if (orientationCallback != null && screenOrientation != callbackScreenOrientation) {
                    // The field is updated before the call is posted, so later passes with the
                    // same orientation do not post it again.
                    callbackScreenOrientation = screenOrientation;

                    GlobalThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The runnable reads the field when it runs, not a copy taken when
                                // it was posted. Any exception from the listener is swallowed, so
                                // sensor handling goes on.
                                orientationCallback.sensorOrientationChanged(callbackScreenOrientation);

                            } catch (Exception e) {
                                // Nothing to do.
                            }
                        }
                    });
                }
            }

            // Re-init.
            accelerometerOrientationEventCount = 0;
        }

        // Count up.
        accelerometerOrientationEventCount++;
    }

    public interface OrientationCallback {

        void sensorOrientationChanged(GlobalOrientation screenOrientation);

    }
    private OrientationCallback orientationCallback;
    /**
     * Passing null stops orientation reports. release does the same.
     */
    public void setOrientationCallback(OrientationCallback orientationCallback) {
        this.orientationCallback = orientationCallback;
    }

    // END OF - Sensor Orientation


    // MARK: - Sensor Location

    private LocationManager locationManager;
    private Location location;

    /**
     * Passed to requestLocationUpdates: updates come no more often than every 30000 ms or 1000
     * metres, as those are the minimum time and distance arguments.
     */
    private static final long LOCATION_MIN_DISTANCE = 1000;
    private static final long LOCATION_MIN_TIME = 30000;

    private boolean locationGPSEnabled;
    private boolean locationNetworkEnabled;

    private LocationCallback locationCallback;

    public interface LocationCallback {

        void locationUpdated(Location location);

    }

    public void initUpdatingLocation() {
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The posted runnable reads the field, not the argument, so it can see a later fix, or
        // null if removeLocation ran before it.
        this.location = location;

        /* refresh gui */
        if (locationCallback != null) {
            GlobalThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {
                    locationCallback.locationUpdated(GLCaptureSensorManager.this.location);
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
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public Location getLocation() {
        return location;
    }

    public void removeLocation() {
        this.location = null;
    }

    /**
     * GPS updates are requested when that provider is enabled, and its last known fix seeds the
     * location. Network updates are requested only when that provider is enabled and no location
     * is stored yet, so a fix kept from earlier also skips the network provider. A
     * SecurityException, such as one from missing location permission, is caught and printed, and
     * any requests not yet made are skipped.
     */
    public void startUpdatingLocation() {
        // Get enabled state.
        locationGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Log.i(TAG, "location GPS:" + locationGPSEnabled + " NETWORK:" + locationNetworkEnabled);

        try {
            if (locationGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            if (locationNetworkEnabled && location == null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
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
    // END OF - Sensor Location


    public GLCaptureSensorManager(Context context) {

        // Initialize sensor manager.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Initialize location manager.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Registration runs on a new thread, so accelerometer events can start arriving after the
        // constructor has returned.
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                sensorManager.registerListener(GLCaptureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }, GlobalThread.Type.NEW);
    }


    /**
     * The sensor listener and orientation callback are dropped, and location updates requested
     * earlier are removed.
     */
    public void release() {
        // The stored location is kept, so getLocation still returns the last fix after release.
        orientationCallback = null;
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
    }
}
