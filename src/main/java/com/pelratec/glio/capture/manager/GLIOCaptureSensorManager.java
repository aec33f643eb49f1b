/*
 * Turns accelerometer readings into a screen orientation: each event updates a low-pass filtered
 * gravity vector. On every third event that vector is mapped to 0, 90, 180 or 270 degrees, then
 * offset by the display's default rotation. The result is kept in screenOrientation, and while
 * GLIOCaptureStoreManager's useOrientation flag is set, each change is posted once to the
 * orientation callback on the main thread. The listener is registered on a new background thread
 * under the instance lock, paired with the released flag, so a release that comes first prevents
 * registration. A location passed to onLocationChanged is stored and forwarded to the location
 * callback.
 */
package com.pelratec.glio.capture.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.app.AppThread;

public class GLIOCaptureSensorManager implements SensorEventListener {
    
    public interface LocationCallback {
        void locationUpdated(final Location location);
    }

    public interface OrientationCallback {
        void sensorOrientationChanged(AGOrientation screenOrientation);
    }

    /**
     * Weight of each new sample: filtered = 0.8 * old + 0.2 * new, so from 0 a reading of 9.8
     * moves the filtered value to 1.96.
     */
    private static final float ACCELEROMETER_FILTERING_VALUE = 0.2f;

    /**
     * Static, so the event counter is shared by every instance.
     */
    private static final int ACCELEROMETER_ORIENTATION_COUNT = 3;
    private static int accelerometerOrientationEventCount;

    private float sensorAxisX;
    private float sensorAxisY;
    private float sensorAxisZ;

    private float sensorFilteredAxisX;
    private float sensorFilteredAxisY;
    private float sensorFilteredAxisZ;

    private SensorManager sensorManager;
    private Sensor sensor;

    private static final int RAD_TO_DEG = -57;

    private AGOrientation screenOrientation = AGOrientation.DEGREE_NONE;
    private LocationCallback locationCallback;
    private OrientationCallback orientationCallback;

    /**
     * Last orientation delivered to the callback, so the same orientation is never posted twice in
     * a row.
     */
    private AGOrientation callbackScreenOrientation = AGOrientation.DEGREE_NONE;

    private static final String TAG = "SensorManager";
    private static final long LOCATION_MIN_TIME = 1000 * 30;  // MIN SECOND UPDATE
    private static final long LOCATION_MIN_DISTANCE = 1000;  // MIN DISTANCE UPDATE

    private boolean locationGPSEnabled;
    private boolean locationNetworkEnabled;

    private Location location;

    private static GLIOCaptureSensorManager sharedInstance;

    /**
     * Read and written only under the instance lock, together with listener registration and
     * unregistration.
     */
    private boolean released;

    public GLIOCaptureSensorManager(Context context) {

        // get sensor service.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // register listener.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (GLIOCaptureSensorManager.this) {
                    if (!released) {
                        sensorManager.registerListener(GLIOCaptureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }
            }
        }, AppThread.Type.NEW);
    }

    public static GLIOCaptureSensorManager getManager() {

        return sharedInstance;
    }

    public static void newManager(Context context) {

        sharedInstance = new GLIOCaptureSensorManager(context);
    }

    public static void releaseManager() {

        sharedInstance.release();
        sharedInstance = null;
    }

    public Location getLocation() {
        return location;
    }

    public AGOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public void initUpdatingLocation() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The posted runnable reads the field when it runs, so a newer location stored in the meantime
     * is what gets delivered.
     */
    public void onLocationChanged(final Location location) {

        this.location = location;

        if (locationCallback != null) {
            AppThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {
                    locationCallback.locationUpdated(GLIOCaptureSensorManager.this.location);
                }
            });
        }

        Log.i(TAG, location.toString());
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Starting value only; each branch below sets its own degree.
        int degree = screenOrientation.asIntDefault(0);

        // Low-pass filter
        final float ACCELEROMETER_INV_FILTERING_VALUE = 1.0f - ACCELEROMETER_FILTERING_VALUE;

        sensorAxisX = event.values[0];
        sensorAxisY = event.values[1];
        sensorAxisZ = event.values[2];

        sensorFilteredAxisX = (ACCELEROMETER_INV_FILTERING_VALUE * sensorFilteredAxisX) + (ACCELEROMETER_FILTERING_VALUE * sensorAxisX);
        sensorFilteredAxisY = (ACCELEROMETER_INV_FILTERING_VALUE * sensorFilteredAxisY) + (ACCELEROMETER_FILTERING_VALUE * sensorAxisY);
        sensorFilteredAxisZ = (ACCELEROMETER_INV_FILTERING_VALUE * sensorFilteredAxisZ) + (ACCELEROMETER_FILTERING_VALUE * sensorAxisZ);

        // The first event evaluates with count 0, the count is reset and then incremented to 1, so
        // the next evaluation comes when it reaches 3, every third event.
        if (accelerometerOrientationEventCount % ACCELEROMETER_ORIENTATION_COUNT == 0) {

            // 기울기 각도(라디안)로 화면 방향 결정
            double pitch = Math.atan2(sensorFilteredAxisY, -sensorFilteredAxisX);

            // A filtered Z at or above 8.82 in magnitude is treated as lying flat and always maps
            // to 0.
            if (Math.abs(sensorFilteredAxisZ) < 8.82) {

                // The ranges share their boundaries, and the first match wins, so exactly -0.75
                // maps to 180 and exactly 0.75 to 90.
                if (pitch >= -2.25 && pitch <= -0.75) {
                    degree = 180;
                } else if (pitch >= -0.75 && pitch <= 0.75) {
                    degree = 90;
                } else if (pitch >= 0.75 && pitch <= 2.25) {
                    degree = 0;
                } else if (pitch <= -2.25 || pitch >= 2.25) {
                    degree = 270;
                }
            } else {
                // 기기가 거의 수평이면 기본 방향
                degree = 0;
            }

            degree += GlobalFeature.getDisplayDefaultRotation();

            if (screenOrientation.asInt() != degree) {
                screenOrientation = AGOrientation.fromInt(degree);
            }

            // screenOrientation above updates regardless; only the callback depends on
            // useOrientation.
            if (GLIOCaptureStoreManager.getManager() != null
                    && GLIOCaptureStoreManager.getManager().useOrientation) {

                if (orientationCallback != null
                        && screenOrientation != callbackScreenOrientation) {

                    // Updated before posting, so later evaluations that run before the main thread
                    // catches up do not post again.
                    callbackScreenOrientation = screenOrientation;

                    AppThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception thrown by the callback is caught and dropped inside
                            // the runnable.
                            try {
                                orientationCallback.sensorOrientationChanged(callbackScreenOrientation);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

            accelerometerOrientationEventCount = 0;
        }

        ++accelerometerOrientationEventCount;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * The callback is cleared first. Setting released under the lock makes a registration thread
     * that has not yet run skip registering.
     */
    public void release() {

        orientationCallback = null;

        synchronized (this) {
            released = true;
            sensorManager.unregisterListener(this);
        }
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

    public void startUpdatingLocation() {

    }
}
