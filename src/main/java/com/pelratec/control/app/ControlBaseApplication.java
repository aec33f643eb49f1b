/*
 * Application that keeps a list of its live activities in creation order and forwards each
 * activity lifecycle event to registered callbacks. It registers itself for the platform's
 * lifecycle events in onCreate, appends activities on creation and drops them on destruction, so
 * the last entry is the current activity. Callbacks are stored either for all activities or for
 * one activity class, captured from the current activity at registration time. onCreate also
 * publishes the instance through a static accessor, may switch the default locale to US, and loads
 * AsyncTask before the platform's onCreate runs. finishActivityWithoutClass finishes every tracked
 * activity except instances of one exact class.
 */
package com.pelratec.control.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class ControlBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static String TAG = "ControlApplication";

    /**
     * Creation order; the last element is treated as the current activity, and an activity stays
     * listed until onActivityDestroyed or finishActivityWithoutClass removes it.
     */
    protected List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Registrations in the order added; the same callbacks object may appear more than once and
     * then gets each event once per registration.
     */
    protected List<TargetActivityCallbacks> targetCallbacksList = new ArrayList<TargetActivityCallbacks>();

    /**
     * Set in onPreCreate before super.onCreate and cleared in onTerminate; null before onCreate
     * runs.
     */
    protected static ControlBaseApplication sharedApplication;

    /**************************************************************************************
     * init
     *************************************************************************************/

    private class TargetActivityCallbacks {

        /**
         * Null means the registration applies to every activity.
         */
        public String targetActivityClassName;
        public ActivityLifecycleCallbacks callbacks;

        public TargetActivityCallbacks(ActivityLifecycleCallbacks callbacks,
                                       Activity targetActivity) {
            this.callbacks = callbacks;

            if (targetActivity != null) {
                this.targetActivityClassName = targetActivity.getClass().getName();
            }
        }

        /**
         * Identity comparison, so removal only matches the exact object that was registered.
         */
        public boolean isCallbacks(ActivityLifecycleCallbacks callbacks) {
            return this.callbacks == callbacks;
        }

        public boolean isTargetActivity(Activity activity) {
            boolean isTarget;
            if (targetActivityClassName != null) {
                // Matching is by class name, not by instance: a registration captured while one
                // MainActivity was current also fires for a second MainActivity created later.
                isTarget = targetActivityClassName.equals(activity.getClass().getName());
            } else {
                // Default callbacks for all activity
                isTarget = true;
            }
            return isTarget;
        }
    }

    public static ControlBaseApplication getSharedApplication() {
        return sharedApplication;
    }

    private void onPostCreate() {
        // Registered after super.onCreate, so tracking starts with the first activity created
        // after application creation.
        registerActivityLifecycleCallbacks(this);
    }

    private void onPreCreate() {
        sharedApplication = this;

        // Only the first character of the default locale's display name decides the direction.
        final byte directionality = Character.getDirectionality(
                Locale.getDefault().getDisplayName().charAt(0)
        );

        // Fall back to US locale when the locale name is right-to-left
        if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
            // Changes the default for the whole process; for example, a display name starting with
            // a Hebrew letter yields DIRECTIONALITY_RIGHT_TO_LEFT, and later Locale.getDefault
            // calls return US English.
            Locale.setDefault(Locale.US);
        }

        // Force load...
        try {
            // Loads and initializes the class on the thread running onCreate; any Throwable is
            // ignored, so a failure here does not stop start-up.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

    /**************************************************************************************
     * ActivityLifecycleCallbacks
     *************************************************************************************/

    public void addActivityLifeCycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        // A null target makes the registration apply to every activity.
        targetCallbacksList.add(new TargetActivityCallbacks(callbacks, null));
    }

    public void addActivityLifeCycleCallbacksCurrentActivity(ActivityLifecycleCallbacks callbacks) {
        // Binds to the class of the current activity; with no tracked activity, getCurrentActivity
        // throws IndexOutOfBoundsException.
        targetCallbacksList.add(new TargetActivityCallbacks(callbacks, getCurrentActivity()));
    }

    /**
     * Exact class comparison, so subclasses are finished too. Every matching instance stays
     * tracked.
     */
    public void finishActivityWithoutClass(Class wantActivityClass) {
        // Kept activities are gathered here and the list is rebuilt from them, so finished
        // activities leave the list at once. Example: [A1, B, A2] with class A finishes B and
        // leaves [A1, A2] in their original order.
        List<Activity> wantActivities = new ArrayList<Activity>();

        for (Iterator<Activity> iter = activityList.iterator(); iter.hasNext(); ) {
            Activity activity = iter.next();
            if (activity.getClass().equals(wantActivityClass)) {
                wantActivities.add(activity);
            } else {
                activity.finish();
            }
        }
        activityList.clear();

        if (!wantActivities.isEmpty()) {
            activityList.addAll(wantActivities);
        }
    }

    public Activity getCurrentActivity() {
        // Last created activity still tracked; with an empty list this is get(-1) and throws
        // IndexOutOfBoundsException.
        return activityList.get(activityList.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Add activity
        activityList.add(activity);

        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            // The activity is already in the list, so getCurrentActivity inside a created callback
            // returns it. The loop walks a copy of the registrations, so a callback may add or
            // remove registrations without a ConcurrentModificationException; such changes apply
            // from the next event.
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            // Callbacks run before removal, so the destroyed activity is still tracked while they
            // execute.
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityDestroyed(activity);
            }
        }

        // Delete from list
        if (activityList.contains(activity)) {
            // Removes the first entry equal to the activity; it is already absent if
            // finishActivityWithoutClass dropped it.
            activityList.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityStopped(activity);
            }
        }
    }

    /**************************************************************************************
     * Listener
     *************************************************************************************/

    @Override
    public void onCreate() {
        // onPreCreate runs before super.onCreate so the static instance and locale are set first;
        // lifecycle registration follows in onPostCreate.
        this.onPreCreate();
        super.onCreate();
        this.onPostCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // From here on getSharedApplication returns null.
        sharedApplication = null;
    }

    public void removeActivityLifeCycleCallbacks(ActivityLifecycleCallbacks targetCallbacks) {
        // Matches are collected first and removed in a second pass, since removing inside the
        // for-each would throw ConcurrentModificationException. Every registration of the object
        // is removed, both the all-activity and per-class ones.
        List<TargetActivityCallbacks> removeTargetCallbacksList = new LinkedList<>();

        // Search callbacks
        for (TargetActivityCallbacks tempCallbacks : targetCallbacksList) {
            if (tempCallbacks.isCallbacks(targetCallbacks)) {
                removeTargetCallbacksList.add(tempCallbacks);
            }
        }

        // Remove callbacks
        for (TargetActivityCallbacks tempCallbacks : removeTargetCallbacksList) {
            // TargetActivityCallbacks does not override equals, so remove deletes this exact
            // entry.
            targetCallbacksList.remove(tempCallbacks);
        }
    }
}
